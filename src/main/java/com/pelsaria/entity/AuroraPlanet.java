/*
 * Drives a planet projectile that a Pryzene boss or a relic-holding player throws. While flying,
 * the planet moves by its own velocity, pulls it down a little each tick and damages living things
 * along its path on the server. A block hit, or a flight longer than 140 ticks, embeds it. Once
 * embedded it sits still and fires five timed area pulses before dissolving and removing itself.
 * The embedded, ascendant, variant and spawnling values are synced to clients. A per-victim
 * immunity timestamp in persistent data is shared by path hits and pulses, so one victim is
 * damaged at most once per 20 game ticks.
 */
package com.pelsaria.entity;

import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class AuroraPlanet extends Projectile {
    // Game time stored on each victim until which further planet hits (path or pulse) are ignored.
    private static final String PLANET_DAMAGE_IMMUNITY = "PelsaRiaPryzenePlanetContactImmuneUntil";
    /**
     * Immunity length in game ticks: a victim hit at game time 1000 stores 1020 and can be hit
     * again from tick 1020.
     */
    private static final int PLANET_DAMAGE_BUFFER_TICKS = 20;
    private static final EntityDataAccessor<Boolean> DATA_EMBEDDED =
            SynchedEntityData.m_135353_(AuroraPlanet.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ASCENDANT =
            SynchedEntityData.m_135353_(AuroraPlanet.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(AuroraPlanet.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SPAWNLING =
            SynchedEntityData.m_135353_(AuroraPlanet.class, EntityDataSerializers.f_135035_);

    /**
     * Pulse spacing for the embedded phase; tick() fires a pulse whenever embeddedTicks modulo
     * this equals 12.
     */
    private static final int BURST_INTERVAL = 46;
    /**
     * Sets the lifetime 46 * 4 + 25 = 209 embedded ticks, which allows pulses at 12, 58, 104, 150
     * and 196, so five pulses rather than four.
     */
    private static final int BURST_COUNT = 4;

    /**
     * Server-only counter of ticks spent embedded; it is saved so the pulse schedule resumes after
     * a reload.
     */
    private int embeddedTicks;

    public AuroraPlanet(EntityType<? extends AuroraPlanet> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // Registers each synced value with its default; every setter and getter below relies on
        // these registrations.
        this.f_19804_.m_135372_(DATA_EMBEDDED, false);
        this.f_19804_.m_135372_(DATA_ASCENDANT, false);
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_SPAWNLING, false);
    }

    public boolean isEmbedded() {
        return this.f_19804_.m_135370_(DATA_EMBEDDED);
    }

    public boolean isAscendant() {
        return this.f_19804_.m_135370_(DATA_ASCENDANT);
    }

    public int getPlanetVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setPlanetVariant(int variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, variant);
    }

    public boolean isSpawnling() {
        return this.f_19804_.m_135370_(DATA_SPAWNLING);
    }

    public void setSpawnling(boolean spawnling) {
        this.f_19804_.m_135381_(DATA_SPAWNLING, spawnling);
    }

    public void throwFrom(Pryzene owner, Vec3 direction) {
        this.m_5602_(owner);
        // Phase two of the owner makes the planet ascendant, which changes damage, radii and
        // particle counts and lets it release spawnlings on impact.
        this.f_19804_.m_135381_(DATA_ASCENDANT, owner.isPhaseTwo());
        // A near-zero direction falls back to a fixed vector that is used without normalising, so
        // its speed is about 1.02 times the scale factor.
        Vec3 dir = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, -0.20, 1.0) : direction.m_82541_();
        this.m_20256_(dir.m_82490_(owner.isPhaseTwo() ? 0.92 : 0.78));
    }

    public void throwFromRelic(Player owner, Vec3 direction) {
        this.m_5602_(owner);
        // Relic planets are never ascendant or spawnlings, so they use the base pulse values and
        // never split.
        this.f_19804_.m_135381_(DATA_ASCENDANT, false);
        this.f_19804_.m_135381_(DATA_SPAWNLING, false);
        Vec3 dir = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, -0.20, 1.0) : direction.m_82541_();
        this.m_20256_(dir.m_82490_(0.78));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This branch runs on both sides, so clients also hold the planet still once the synced
        // embedded flag arrives.
        if (this.isEmbedded()) {
            this.m_20256_(Vec3.f_82478_);
            this.m_20242_(true);
            // Only the server counts ticks, fires pulses and removes the entity; clients only
            // mirror the removal.
            if (!this.m_9236_().f_46443_) {
                this.embeddedTicks++;
                if (this.embeddedTicks % BURST_INTERVAL == 12) {
                    // Pulse index is embeddedTicks / 46, giving 0 to 4 for ticks 12 to 196; it
                    // raises the sound pitch and particle scale.
                    this.explosionPulse(this.embeddedTicks / BURST_INTERVAL);
                }
                if (this.embeddedTicks >= BURST_INTERVAL * BURST_COUNT + 25) {
                    this.finalDissolve();
                    this.m_146870_();
                }
            }
            return;
        }

        Vec3 motion = this.m_20184_();
        Vec3 next = this.m_20182_().m_82549_(motion);
        if (!this.m_9236_().f_46443_) {
            // The ray runs from the current position to the next one against block colliders only,
            // ignoring fluids, so water does not stop the planet.
            BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                this.embed(hit.m_82450_());
                // Returning here skips the move and the drag, so the planet stays at the hit point
                // set by embed().
                return;
            }
            this.damageEntitiesAlongPath();
        }
        // Clients move by the synced velocity too, with no collision test, until the embedded flag
        // reaches them.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        // Drag then gravity: a velocity of (0, 0, 0.78) becomes about (0, -0.022, 0.774) after one
        // tick.
        this.m_20256_(motion.m_82490_(0.992).m_82520_(0.0, -0.022, 0.0));
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 140) {
            // A planet that never hits a block embeds in mid-air after 140 ticks, so it cannot fly
            // forever.
            this.embed(this.m_20182_());
        }
    }

    private void damageEntitiesAlongPath() {
        if (!(this.m_9236_() instanceof ServerLevel level) || !(this.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // The current bounding box grows by 0.45 on every side, so targets just beside the path
        // are hit.
        AABB swept = this.m_20191_().m_82400_(0.45);
        if (owner instanceof Pryzene p) {
            // For a Pryzene owner, the box is adjusted by the debug hitbox controller, keyed by
            // the planetary-crush attack slot and this entity.
            swept = com.pelsaria.debug.DebugHitboxController.adjustAabb(p, com.pelsaria.debug.BossBalanceController.attackSlot(p, Pryzene.ATTACK_PLANETARY_CRUSH), com.pelsaria.debug.DebugHitboxController.sourceKey(this), swept);
        }
        for (LivingEntity living : level.m_6443_(LivingEntity.class, swept, this::canDamage)) {
            if (hasPlanetDamageBuffer(living, level)) {
                continue;
            }
            // Clearing the hurt cooldown lets the hit land even if the victim was just damaged by
            // something else; repeat hits come from the shared planet buffer instead.
            living.f_19802_ = 0;
            int fireAmp = 0;
            float impactDamage;
            if (owner instanceof Pryzene pryzene) {
                // Boss damage: 8.75 in phase two and 6.5 otherwise; spawnlings deal 6.4 and 4.8.
                impactDamage = this.isSpawnling() ? (pryzene.isPhaseTwo() ? 6.4F : 4.8F) : (pryzene.isPhaseTwo() ? 8.75F : 6.5F);
                fireAmp = pryzene.isPhaseTwo() ? 1 : 0;
            } else {
                impactDamage = 6.5F;
            }
            // A Pryzene owner's damage is passed through the boss balance controller; the buffer
            // and the fire effect follow only when the hurt call reports success.
            if (living.m_6469_(this.m_269291_().m_269299_(this, owner), owner instanceof Pryzene p ? com.pelsaria.debug.BossBalanceController.damage(p, Pryzene.ATTACK_PLANETARY_CRUSH, impactDamage) : impactDamage)) {
                applyPlanetDamageBuffer(living, level);
                AuroraFireEffect.inflict(living, 90, fireAmp, owner);
            }
        }
    }

    private boolean canDamage(LivingEntity target) {
        // Dead targets and the owner itself are never hit.
        if (!target.m_6084_() || target == this.m_19749_()) {
            return false;
        }
        // A Pryzene is only hit by a player's planet, and never while tamed.
        if (target instanceof Pryzene tp && (!(this.m_19749_() instanceof Player) || LunarTaming.isTamed(tp))) {
            return false;
        }
        // A Pryzene owner spares any target it reports as a protected tamed ally.
        if (this.m_19749_() instanceof Pryzene pr && pr.isProtectedTamedAlly(target)) {
            return false;
        }
        // Relic planets thrown by a player spare that player's protected allies.
        if (this.m_19749_() instanceof Player relicOwner && PryzeneRelicUtil.isProtectedAlly(relicOwner, target)) {
            return false;
        }
        // Guard mobs that protect the owner are spared; an ownerless planet skips this check.
        if (target instanceof AbstractBorn guard && guard.isGuard() && this.m_19749_() != null && guard.isGuardProtected(this.m_19749_())) {
            return false;
        }
        return true;
    }

    private void embed(Vec3 position) {
        // Setting the synced flag lets tick() take the embedded branch on both sides from the next
        // tick.
        this.f_19804_.m_135381_(DATA_EMBEDDED, true);
        // The planet is lifted 0.05 above the hit point so it rests on the surface rather than
        // inside it.
        this.m_6034_(position.f_82479_, position.f_82480_ + 0.05, position.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PRYZENE_PLANET_IMPACT.get(), SoundSource.HOSTILE, 1.18F, 0.82F);
            level.m_8767_(ModParticles.NEBULA_BURST.get(), this.m_20185_(), this.m_20186_() + 0.25, this.m_20189_(), this.isAscendant() ? 16 : 12, 0.85, 0.55, 0.85, 0.12);
            this.emitNebulaBurst(level, 48, 1.25F, true);
            // Spawnlings are flagged ascendant too, so the spawnling check stops them from
            // splitting again.
            if (this.isAscendant() && !this.isSpawnling()) {
                this.releaseSpawnlingPlanets(level);
            }
            this.emitGroundTremor(level);
        }
    }

    private void emitGroundTremor(ServerLevel level) {
        // Tremor covers a disc of radius 5 for ascendant planets and 4 otherwise; cells with dx² +
        // dz² above radius² are skipped.
        int radius = this.isAscendant() ? 5 : 4;
        int baseY = Mth.m_14107_(this.m_20186_()) + 1;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist2 = (double)(dx * dx + dz * dz);
                if (dist2 > radius * radius) {
                    continue;
                }
                // About 28 percent of columns are skipped at random, so the ring looks broken up.
                if (this.f_19796_.m_188501_() < 0.28F) {
                    continue;
                }
                int x = Mth.m_14107_(this.m_20185_()) + dx;
                int z = Mth.m_14107_(this.m_20189_()) + dz;
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, baseY, z);
                // The scan starts one block above the planet and walks down through air, stopping
                // one block above the world's minimum height.
                while (pos.m_123342_() > level.m_141937_() + 1 && level.m_8055_(pos).m_60795_()) {
                    pos.m_122184_(0, -1, 0);
                }
                BlockState state = level.m_8055_(pos);
                // A column that is still air at the floor of the scan has no block to crack, so it
                // gets no particles.
                if (state.m_60795_()) {
                    continue;
                }
                double px = x + 0.5;
                double py = pos.m_123342_() + 1.03;
                double pz = z + 0.5;
                int count = this.isAscendant() ? 10 : 7;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), px, py, pz, count, 0.18, 0.10, 0.18, 0.04 + this.f_19796_.m_188500_() * 0.03);
                level.m_8767_(ParticleTypes.f_123796_, px, py, pz, 2, 0.12, 0.02, 0.12, 0.005);
            }
        }
    }

    private void explosionPulse(int pulse) {
        if (!(this.m_9236_() instanceof ServerLevel level) || !(this.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // Pulse radius ranges from 3.4 for a normal spawnling to 5.2 for an ascendant full planet.
        double radius = this.isSpawnling() ? (this.isAscendant() ? 4.15 : 3.4) : (this.isAscendant() ? 5.2 : 4.2);
        com.pelsaria.debug.DebugHitboxController.State hitboxState = owner instanceof com.pelsaria.entity.custom.Pryzene p ? com.pelsaria.debug.DebugHitboxController.get(p, com.pelsaria.debug.BossBalanceController.attackSlot(p, Pryzene.ATTACK_PLANETARY_CRUSH), com.pelsaria.debug.DebugHitboxController.sourceKey(this)) : com.pelsaria.debug.DebugHitboxController.State.defaults();
        Vec3 hitCenter = com.pelsaria.debug.DebugHitboxController.adjustCenter(this.m_20182_(), hitboxState);
        double editedRadius = com.pelsaria.debug.DebugHitboxController.adjustRadius(radius, hitboxState);
        // Pulse damage: 6.5 ascendant and 4.5 normal; spawnlings deal 4.75 and 3.5.
        float damage = this.isSpawnling() ? (this.isAscendant() ? 4.75F : 3.5F) : (this.isAscendant() ? 6.5F : 4.5F);
        // The volume and pitch rise with the pulse index: pitch runs from 0.92 at pulse 0 to 1.08
        // at pulse 4.
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PRYZENE_PLANET_PERIODIC_EXPLODE.get(), SoundSource.HOSTILE, this.isAscendant() ? 1.18F : 1.78F, 0.92F + pulse * 0.04F);

        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 7, 1.1, 0.8, 1.1, 0.10);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 30, 1.5, 0.55, 1.5, 0.14);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.35, this.m_20189_(), 14, 0.85, 0.65, 0.85, 0.04);
        level.m_8767_(ModParticles.NEBULA_BURST.get(), this.m_20185_(), this.m_20186_() + 0.36, this.m_20189_(), this.isAscendant() ? 10 : 7, 0.95, 0.70, 0.95, 0.05);
        this.emitNebulaBurst(level, 70, 1.0F + pulse * 0.12F, false);

        // The search box is only 0.7 times the radius tall, so a radius of 4.2 reaches 2.94 blocks
        // up or down.
        AABB area = new AABB(hitCenter.f_82479_ - editedRadius, hitCenter.f_82480_ - editedRadius * 0.7, hitCenter.f_82481_ - editedRadius, hitCenter.f_82479_ + editedRadius, hitCenter.f_82480_ + editedRadius * 0.7, hitCenter.f_82481_ + editedRadius);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, area, this::canDamage)) {
            // A second check against the full radius from the victim's position trims the box
            // corners to a sphere.
            if (victim.m_20182_().m_82557_(hitCenter) > editedRadius * editedRadius) continue;
            if (hasPlanetDamageBuffer(victim, level)) continue;
            victim.f_19802_ = 0;
            if (victim.m_6469_(this.m_269291_().m_269104_(this, owner), owner instanceof com.pelsaria.entity.custom.Pryzene p ? com.pelsaria.debug.BossBalanceController.damage(p, Pryzene.ATTACK_PLANETARY_CRUSH, damage) : damage)) {
                applyPlanetDamageBuffer(victim, level);
                AuroraFireEffect.inflict(victim, 85, this.isAscendant() ? 1 : 0, owner);
            }
        }
    }

    private static boolean hasPlanetDamageBuffer(LivingEntity victim, ServerLevel level) {
        // A missing key reads as 0, so victims never hit before are never buffered.
        return victim.getPersistentData().m_128454_(PLANET_DAMAGE_IMMUNITY) > level.m_46467_();
    }

    private static void applyPlanetDamageBuffer(LivingEntity victim, ServerLevel level) {
        victim.getPersistentData().m_128356_(PLANET_DAMAGE_IMMUNITY, level.m_46467_() + PLANET_DAMAGE_BUFFER_TICKS);
    }

    private void emitNebulaBurst(ServerLevel level, int count, float scale, boolean wide) {
        for (int i = 0; i < count; i++) {
            // Colour follows the index plus the tick count, so each burst sweeps through the
            // aurora colours.
            Vector3f color = Pryzene.auroraColor(i + this.f_19797_);
            double spread = wide ? 1.55 : 1.15;
            double px = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * spread;
            double py = this.m_20186_() + 0.45 + (this.f_19796_.m_188500_() - 0.5) * 0.95;
            double pz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * spread;
            double vx = (this.f_19796_.m_188500_() - 0.5) * 0.18 * scale;
            // The vertical speed is biased upward: a random value in 0 to 1 minus 0.2 is negative
            // only about one fifth of the time.
            double vy = (this.f_19796_.m_188500_() - 0.2) * 0.14 * scale;
            double vz = (this.f_19796_.m_188500_() - 0.5) * 0.18 * scale;
            level.m_8767_(new GlowParticleOptions(color, (0.70F + this.f_19796_.m_188501_() * 0.70F) * scale), px, py, pz, 1, vx, vy, vz, 0.0);
            // Every third particle adds dust and every sixth adds one more particle, so a count of
            // 48 adds 16 dust and 8 extras.
            if (i % 3 == 0) {
                level.m_8767_(new DustParticleOptions(color, 1.0F + this.f_19796_.m_188501_() * 0.70F * scale), px, py, pz, 1, vx * 0.7, vy * 0.8, vz * 0.7, 0.0);
            }
            if (i % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, px, py, pz, 1, vx * 0.3, vy * 0.3, vz * 0.3, 0.01);
            }
        }
    }

    private void releaseSpawnlingPlanets(ServerLevel level) {
        // Only a Pryzene owner releases spawnlings; a relic planet never reaches this call because
        // it is not ascendant.
        if (!(this.m_19749_() instanceof Pryzene owner)) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            AuroraPlanet child = ModEntities.AURORA_PLANET.get().m_20615_(level);
            if (child == null) {
                continue;
            }
            child.m_5602_(owner);
            child.f_19804_.m_135381_(DATA_ASCENDANT, true);
            child.setSpawnling(true);
            // Each child takes a later variant modulo 8, so a parent of variant 6 releases
            // variants 7, 0, 1 and 2.
            child.setPlanetVariant((this.getPlanetVariant() + i + 1) % 8);
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // The targets lie on a random ring 4.5 to 11 blocks from the impact point.
            double radius = 4.5 + this.f_19796_.m_188500_() * 6.5;
            double tx = this.m_20185_() + Math.cos(angle) * radius;
            double tz = this.m_20189_() + Math.sin(angle) * radius;
            double ty = this.m_20186_() + 0.25 + this.f_19796_.m_188500_() * 0.35;
            Vec3 origin = new Vec3(this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_());
            Vec3 aim = new Vec3(tx, ty, tz).m_82546_(origin).m_82541_();
            child.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, this.m_146908_(), 0.0F);
            // The aim is normalised and scaled to 0.58, then given an extra upward push of 0.16 to
            // 0.21 so the children arc outward before falling.
            child.m_20256_(aim.m_82490_(0.58).m_82520_(0.0, 0.16 + this.f_19796_.m_188500_() * 0.05, 0.0));
            level.m_7967_(child);
        }
    }

    private void finalDissolve() {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144050_, SoundSource.HOSTILE, 1.50F, 0.65F);
        this.emitNebulaBurst(level, 110, 1.30F, true);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 40, 1.20, 1.00, 1.20, 0.15);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_EMBEDDED, tag.m_128471_("Embedded"));
        this.f_19804_.m_135381_(DATA_ASCENDANT, tag.m_128471_("Ascendant"));
        this.f_19804_.m_135381_(DATA_VARIANT, tag.m_128451_("Variant"));
        this.f_19804_.m_135381_(DATA_SPAWNLING, tag.m_128471_("Spawnling"));
        // Missing keys load as false or 0, so an old save resumes as a fresh flying planet.
        this.embeddedTicks = tag.m_128451_("EmbeddedTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Embedded", this.isEmbedded());
        tag.m_128379_("Ascendant", this.isAscendant());
        tag.m_128405_("Variant", this.getPlanetVariant());
        tag.m_128379_("Spawnling", this.isSpawnling());
        tag.m_128405_("EmbeddedTicks", this.embeddedTicks);
    }


    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The spawn packet comes from Forge's network hooks so that clients can create this
        // entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

}

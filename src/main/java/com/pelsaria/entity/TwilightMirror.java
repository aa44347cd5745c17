/*
 * Creates and runs a floating mirror that a TwilightSoothsayer, or a player's relic, holds in
 * front of itself. While it exists it destroys hostile projectiles and scythes that touch it.
 * After a fixed hold it is pushed forward and explodes on the first block or valid entity it
 * reaches. The static summon methods create it on the server and record the caster's UUID. Each
 * server tick then looks the caster up again from that UUID, so the choices of what to block, whom
 * to hurt and which damage source to use follow the caster's current state. A synced relic flag
 * switches between the boss's level aim and the player's free-pitch aim, and removal tells a
 * Soothsayer caster to drop its active-mirror reference.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.JoyworksScythe;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.vampire.BloodSlashProjectile;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class TwilightMirror extends Entity {
    // Synced flag marking a mirror summoned by a player's relic rather than a Soothsayer.
    private static final EntityDataAccessor<Boolean> DATA_RELIC =
            SynchedEntityData.m_135353_(TwilightMirror.class, EntityDataSerializers.f_135035_);

    /**
     * Compared against the entity's own age counter, not launchedTicks; at the standard 20 ticks
     * per second the hold lasts 4 seconds.
     */
    public static final int HOLD_TICKS = 80;
    /**
     * Caps flight time: at LAUNCH_SPEED the mirror covers at most 0.72 × 80 = 57.6 blocks before
     * it detonates by itself.
     */
    public static final int MAX_LAUNCHED_TICKS = 80;
    public static final int RELIC_COOLDOWN_TICKS = 260;
    /**
     * Distance in blocks from the caster, along the aim direction, at which the held mirror sits.
     */
    private static final double HELD_DISTANCE = 2.25D;
    private static final double LAUNCH_SPEED = 0.72D;
    /**
     * Half-width of the cube (not a sphere) searched for blast victims, so the damage box is 6.5
     * blocks on a side, centred on the mirror's mid-height.
     */
    private static final double BLAST_RADIUS = 3.25D;
    private static final float BLAST_DAMAGE = 6.0F;
    // Base blast damage used when a TwilightSoothsayer is the caster.
    private static final float CATHERYLLA_BLAST_DAMAGE = 5.0F;
    /**
     * Launch bursts fire on the first launched tick and then on every multiple of 6: ticks 1, 6,
     * 12, 18 and so on.
     */
    private static final int BURST_INTERVAL = 6;

    @Nullable
    private UUID casterUuid;
    /**
     * Unit aim vector; the +Z default gives the burst geometry a valid axis before any aim has
     * been computed.
     */
    private Vec3 launchDirection = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Switches the tick between the hold phase and the flight phase; it is set only in launch().
     */
    private boolean launched;
    /**
     * Flight tick counter, incremented before use, so the first launched tick counts as 1.
     */
    private int launchedTicks;

    public TwilightMirror(EntityType<? extends TwilightMirror> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * Returns false without spawning when the caster is not on a server level, refuses a new
     * mirror attack, or the entity type cannot be created. On success the mirror starts at the
     * held position facing the target. The caster learns the mirror's UUID only after the mirror
     * has been added to the level.
     */
    public static boolean summon(TwilightSoothsayer caster, LivingEntity target) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.canStartMirrorAttack()) {
            return false;
        }

        TwilightMirror mirror = ModEntities.TWILIGHT_MIRROR.get().m_20615_(level);
        if (mirror == null) {
            return false;
        }
        mirror.casterUuid = caster.m_20148_();
        mirror.updateHeldPosition(caster, target);
        level.m_7967_(mirror);
        caster.setActiveMirror(mirror.m_20148_());
        level.m_6263_(null, mirror.m_20185_(), mirror.m_20186_(), mirror.m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // Eighteen separate one-particle sends, each picking its own random star colour, instead
        // of one send of 18 that would share a single colour.
        for (int i = 0; i < 18; i++) {
            level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.48F),
                    mirror.m_20185_(), mirror.m_20227_(0.5D), mirror.m_20189_(), 1, 0.75D, 1.05D, 0.25D, 0.1D);
        }
        return true;
    }

    /**
     * Spawns a player-owned relic mirror. Unlike {@link #summon}, no
     * {@code canStartMirrorAttack} check is made.
     */
    public static boolean summonForPlayer(ServerPlayer caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        TwilightMirror mirror = ModEntities.TWILIGHT_MIRROR.get().m_20615_(level);
        if (mirror == null) {
            return false;
        }
        mirror.casterUuid = caster.m_20148_();
        // Must be set before updateHeldPosition(), which depends on the relic flag.
        mirror.f_19804_.m_135381_(DATA_RELIC, true);
        mirror.updateHeldPosition(caster, null);
        level.m_7967_(mirror);
        level.m_6263_(null, mirror.m_20185_(), mirror.m_20186_(), mirror.m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.PLAYERS, 0.7F, 1.12F);
        return true;
    }

    /**
     * Also true from HOLD_TICKS onward on a tick where launch() has not yet run, so outside
     * callers see the mirror as launched as soon as its hold time is up.
     */
    public boolean isLaunched() {
        return this.launched || this.f_19797_ >= HOLD_TICKS;
    }

    @Override
    protected void m_8097_() {
        // Defaults to false; only summonForPlayer sets it. Because the value is synced,
        // client-side reads of isRelicMirror agree with the server's aim mode.
        this.f_19804_.m_135372_(DATA_RELIC, false);
    }

    public boolean isRelicMirror() {
        return this.f_19804_.m_135370_(DATA_RELIC);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only run the base update; movement, blocking and damage are all decided on the
        // server.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        // A player counts as owner only when the relic flag is set. A non-relic mirror whose UUID
        // resolves to a player therefore has no owner and is discarded while still held.
        Entity resolved = this.resolveCaster(level);
        TwilightSoothsayer caster = resolved instanceof TwilightSoothsayer soothsayer ? soothsayer : null;
        ServerPlayer relicOwner = this.isRelicMirror() && resolved instanceof ServerPlayer player ? player : null;
        LivingEntity owner = caster != null ? caster : relicOwner;
        if (!this.launched) {
            // These cancel checks run only during the hold; after launch the mirror flies on even
            // if its owner has died or vanished, and the owner is then null.
            if (owner == null || !owner.m_6084_() || (caster != null && caster.isWeakenedForTaming())) {
                this.m_146870_();
                return;
            }
            // Only a Soothsayer supplies a target, and it cancels the attack when it has no living
            // target. Relic mirrors aim along the player's look vector.
            LivingEntity target = caster != null ? caster.m_5448_() : null;
            if (caster != null && (target == null || !target.m_6084_())) {
                this.m_146870_();
                return;
            }
            this.updateHeldPosition(owner, target);
            this.blockIncomingProjectiles(level, owner);

            // On the tick the age reaches 80, the mirror is placed once more and then launched, so
            // the launch uses the freshest aim.
            if (this.f_19797_ >= HOLD_TICKS) {
                this.launch(owner, target);
            }
            return;
        }

        // Blocking continues in flight. With a null owner, shouldIgnoreProjectile returns false,
        // so every matched vanilla projectile is destroyed.
        this.blockIncomingProjectiles(level, owner);
        this.launchedTicks++;
        if (this.launchedTicks == 1 || this.launchedTicks % BURST_INTERVAL == 0) {
            this.emitLaunchBurst(level);
        }
        // The coming step is ray-traced against block collision shapes before moving, so the
        // 0.72-block step cannot carry the mirror through a thin wall between ticks; fluids are
        // ignored.
        Vec3 motion = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            // Places the blast 0.1 blocks out from the struck face along its normal. For example,
            // striking a block's top face at y=64 puts the mirror at y=64.1, keeping the blast
            // centre outside the block.
            Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_()).m_82490_(0.1D);
            Vec3 impact = blockHit.m_82450_().m_82549_(normal);
            this.m_6034_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
            this.explode(level, owner);
            return;
        }

        // Position is set directly from the velocity, which this class does not change after
        // launch, so the flight path is a straight line.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Entity contact is tested only after the move and only when no block was struck; reaching
        // 80 flight ticks also detonates.
        if (this.hitLivingEntity(owner) || this.launchedTicks >= MAX_LAUNCHED_TICKS) {
            this.explode(level, owner);
        }
    }

    private void emitAmbientGlow(ServerLevel level) {
        Vec3 direction = this.launchDirection.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : this.launchDirection.m_82541_();
        Vec3 right = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        for (int i = 0; i < 2; i++) {
            double side = (level.f_46441_.m_188500_() - 0.5D) * 2.15D;
            double up = (level.f_46441_.m_188500_() - 0.5D) * 2.45D;
            Vec3 point = this.m_20182_()
                    .m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D)
                    .m_82549_(right.m_82490_(side))
                    .m_82520_(0.0D, up, 0.0D);
            level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.13F),
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Stores the aim as launchDirection, turns the mirror to face it and places it HELD_DISTANCE
     * in front of the caster, then zeroes velocity so the held mirror does not drift between
     * ticks.
     */
    private void updateHeldPosition(LivingEntity caster, @Nullable LivingEntity target) {
        // Relic mirrors follow the full aim pitch and sit at eye height; others stay near level.
        boolean gimbal = this.isRelicMirror();
        Vec3 direction = aimDirection(caster, target, gimbal);
        this.launchDirection = direction;
        // Yaw is atan2(-x, z) in degrees; for example a direction of (1, 0, 0) gives -90. Pitch is
        // the negated elevation angle, so aiming upward gives a negative pitch, and it is applied
        // only to relic mirrors.
        this.m_146922_((float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * (180.0D / Math.PI)));
        this.m_146926_(gimbal
                ? (float) (-Mth.m_14136_(direction.f_82480_, Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * (180.0D / Math.PI))
                : 0.0F);
        if (gimbal) {
            // Relic mirrors are centred on the caster's eye height, shifted by the full vertical
            // aim. Other mirrors sit 0.55 below the caster's feet Y plus only 0.35 of the vertical
            // aim, so the largest clamped value of 0.22 raises them just 0.077.
            this.m_6034_(caster.m_20185_() + direction.f_82479_ * HELD_DISTANCE,
                    caster.m_20188_() - this.m_20206_() * 0.5D + direction.f_82480_ * HELD_DISTANCE,
                    caster.m_20189_() + direction.f_82481_ * HELD_DISTANCE);
        } else {
            this.m_6034_(caster.m_20185_() + direction.f_82479_ * HELD_DISTANCE,
                    caster.m_20186_() - 0.55D + direction.f_82480_ * 0.35D,
                    caster.m_20189_() + direction.f_82481_ * HELD_DISTANCE);
        }
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Uses the eye-to-eye vector when the target is alive and otherwise the caster's look vector;
     * a zero-length result falls back to +Z. Without full pitch, the vertical part is clamped to
     * ±0.22 and the vector renormalised. For example, (0, 0.6, 0.8) at about 37 degrees up becomes
     * (0, 0.22, 0.8), then about (0, 0.265, 0.964), roughly 15 degrees up.
     */
    private static Vec3 aimDirection(LivingEntity caster, @Nullable LivingEntity target, boolean allowFullPitch) {
        Vec3 direction = target != null && target.m_6084_()
                ? target.m_146892_().m_82546_(caster.m_146892_())
                : caster.m_20154_();
        if (direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        direction = direction.m_82541_();
        if (allowFullPitch) {
            return direction;
        }
        double y = Mth.m_14008_(direction.f_82480_, -0.22D, 0.22D);
        Vec3 flattened = new Vec3(direction.f_82479_, y, direction.f_82481_);
        return flattened.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : flattened.m_82541_();
    }

    private void launch(LivingEntity caster, @Nullable LivingEntity target) {
        // The flag is set first, so a later tick never repeats the launch, even though the age
        // counter stays at or above HOLD_TICKS.
        this.launched = true;
        if (caster instanceof TwilightSoothsayer soothsayer) {
            soothsayer.playMirrorPushAnimation();
        }
        // Aims again instead of reusing the stored direction, so the push follows where the target
        // or look vector is at this moment.
        this.launchDirection = aimDirection(caster, target, this.isRelicMirror());
        this.m_20256_(this.launchDirection.m_82490_(LAUNCH_SPEED));
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12520_, SoundSource.HOSTILE, 1.0F, 0.65F);
            level.m_8767_(ParticleTypes.f_123810_,
                    this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                    14, 0.55D, 0.8D, 0.2D, 0.08D);
            this.emitLaunchBurst(level);
        }
    }

    private void blockIncomingProjectiles(ServerLevel level, @Nullable LivingEntity caster) {
        // Collects live entities of five kinds inside the mirror's box grown by 0.35 blocks on
        // each side. Vanilla Projectile subclasses are judged by the alliance rules of
        // shouldIgnoreProjectile, while the four custom kinds are spared only when they report the
        // caster as their owner. Each kind gets its own pass, so all vanilla projectiles are
        // handled before any scythe.
        AABB shield = this.m_20191_().m_82400_(0.35D);
        List<Entity> nearby = level.m_6249_(this, shield, candidate -> candidate.m_6084_()
                && (candidate instanceof Projectile
                || candidate instanceof JoyworksScythe
                || candidate instanceof AvelationScythe
                || candidate instanceof BloodSlashProjectile
                || candidate instanceof AvelationProjectile));
        for (Entity entity : nearby) {
            if (entity instanceof Projectile projectile && !this.shouldIgnoreProjectile(projectile, caster)) {
                this.interceptProjectile(projectile);
            }
        }
        for (Entity entity : nearby) {
            if (entity instanceof JoyworksScythe scythe && !scythe.isOwnedBy(caster)) {
                this.interceptScythe(level, scythe);
            }
        }
        for (Entity entity : nearby) {
            if (entity instanceof AvelationScythe scythe && !scythe.isOwnedBy(caster)) {
                this.interceptScythe(level, scythe);
            }
        }
        for (Entity entity : nearby) {
            if (entity instanceof BloodSlashProjectile slash && !slash.isOwnedBy(caster)) {
                this.interceptCustomProjectile(level, slash);
            }
        }
        for (Entity entity : nearby) {
            if (entity instanceof AvelationProjectile projectile && !projectile.isOwnedBy(caster)) {
                this.interceptCustomProjectile(level, projectile);
            }
        }
    }

    /**
     * Removes the entity first, keeping its last position for the effects. It uses a lighter burst
     * than a scythe: 10 stars and 9 other particles, against 13 and 12.
     */
    public void interceptCustomProjectile(ServerLevel level, Entity projectile) {
        Vec3 hit = projectile.m_20182_();
        projectile.m_146870_();
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.34F),
                hit.f_82479_, hit.f_82480_, hit.f_82481_, 10, 0.23D, 0.23D, 0.23D, 0.13D);
        level.m_8767_(ParticleTypes.f_123809_, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                9, 0.2D, 0.2D, 0.2D, 0.1D);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                SoundEvents.f_276532_, SoundSource.HOSTILE, 0.72F, 1.36F);
    }

    private void interceptScythe(ServerLevel level, Entity scythe) {
        Vec3 hit = scythe.m_20182_();
        scythe.m_146870_();
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.38F),
                hit.f_82479_, hit.f_82480_, hit.f_82481_, 13, 0.28D, 0.28D, 0.28D, 0.16D);
        level.m_8767_(ParticleTypes.f_123809_, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                12, 0.24D, 0.24D, 0.24D, 0.12D);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                SoundEvents.f_276532_, SoundSource.HOSTILE, 0.78F, 1.32F);
    }

    /**
     * Defaults to blocking when not on a server, when the caster cannot be resolved, or when the
     * owner is unknown. The caster's own projectiles, those of guard Born protecting a Soothsayer
     * caster, those of a tamed Soothsayer's fellow owner and those of a player's protected allies
     * pass. Unlike shouldIgnoreProjectile, a Soothsayer caster also falls through to the final
     * alliance check.
     */
    public boolean shouldBlockCustomOwner(@Nullable Entity projectileOwner) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        Entity resolved = this.resolveCaster(level);
        LivingEntity caster = resolved instanceof LivingEntity living ? living : null;
        if (caster == null || projectileOwner == null) {
            return true;
        }
        if (projectileOwner == caster) {
            return false;
        }
        if (caster instanceof TwilightSoothsayer soothsayer) {
            if (projectileOwner instanceof AbstractBorn born && born.isGuard() && born.isGuardProtected(soothsayer)) {
                return false;
            }
            if (LunarTaming.isTamed(soothsayer) && LunarTaming.sharesOwner(soothsayer, projectileOwner)) {
                return false;
            }
        }
        if (caster instanceof Player player && PryzeneRelicUtil.isProtectedAlly(player, projectileOwner)) {
            return false;
        }
        return !caster.m_7307_(projectileOwner);
    }

    /**
     * The inverse of shouldIgnoreProjectile, using a caster looked up again; off the server it
     * always answers true.
     */
    public boolean shouldBlockProjectile(Projectile projectile) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        Entity resolved = this.resolveCaster(level);
        LivingEntity caster = resolved instanceof LivingEntity living ? living : null;
        return !this.shouldIgnoreProjectile(projectile, caster);
    }

    public void interceptProjectile(Projectile projectile) {
        // Does nothing for an already removed projectile, so one touched by two mirrors in the
        // same tick is removed, and its effects shown, only once.
        if (!(this.m_9236_() instanceof ServerLevel level) || !projectile.m_6084_()) {
            return;
        }
        Vec3 hit = projectile.m_20182_();
        projectile.m_146870_();
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.34F),
                hit.f_82479_, hit.f_82480_, hit.f_82481_, 7, 0.18D, 0.18D, 0.18D, 0.12D);
        level.m_8767_(ParticleTypes.f_123809_, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                6, 0.15D, 0.15D, 0.15D, 0.08D);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                SoundEvents.f_144245_, SoundSource.HOSTILE, 0.55F, 1.45F);
    }

    /**
     * With no caster nothing is ignored. For a Soothsayer caster, the guard and shared-owner tests
     * decide the answer completely, so the alliance check at the end applies only to casters that
     * are neither a Soothsayer nor a player. A player ignores only its protected allies.
     */
    private boolean shouldIgnoreProjectile(Projectile projectile, @Nullable LivingEntity caster) {
        if (caster == null) {
            return false;
        }
        Entity owner = projectile.m_19749_();
        if (owner == caster) {
            return true;
        }
        if (caster instanceof TwilightSoothsayer soothsayer) {
            if (owner instanceof AbstractBorn born && born.isGuard() && born.isGuardProtected(soothsayer)) {
                return true;
            }
            return owner != null && LunarTaming.isTamed(soothsayer) && LunarTaming.sharesOwner(soothsayer, owner);
        }
        if (caster instanceof Player player && owner != null) {
            return PryzeneRelicUtil.isProtectedAlly(player, owner);
        }
        return owner != null && caster.m_7307_(owner);
    }

    private boolean hitLivingEntity(@Nullable LivingEntity caster) {
        // Returns on the first living entity inside the mirror's box grown by 0.18 that canDamage
        // accepts; the entity itself is not used, because the blast does the damage.
        for (LivingEntity ignored : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(0.18D),
                entity -> this.canDamage(caster, entity))) {
            return true;
        }
        return false;
    }

    /**
     * A dead target or the caster itself is never hit. An untamed Soothsayer's mirror hits
     * everything except guard-protected Born, while a tamed one hits only what
     * isValidPetAttackTarget accepts. A player's mirror spares protected allies, and with no
     * caster every living entity is fair game.
     */
    private boolean canDamage(@Nullable LivingEntity caster, LivingEntity target) {
        if (!target.m_6084_() || target == caster) {
            return false;
        }
        if (caster instanceof TwilightSoothsayer soothsayer) {
            if (target instanceof AbstractBorn born && born.isGuard() && born.isGuardProtected(soothsayer)) {
                return false;
            }
            return !LunarTaming.isTamed(soothsayer) || LunarTaming.isValidPetAttackTarget(soothsayer, target);
        }
        if (caster instanceof Player player) {
            return !PryzeneRelicUtil.isProtectedAlly(player, target);
        }
        return caster == null || !caster.m_7307_(target);
    }

    private void emitLaunchBurst(ServerLevel level) {
        double x = this.m_20185_();
        double y = this.m_20227_(0.5D);
        double z = this.m_20189_();
        // Builds a frame perpendicular to the flight: right = worldUp × normal and up = normal ×
        // right. Flying straight up or down makes the cross product zero, so right falls back to
        // +X.
        Vec3 normal = this.launchDirection.m_82556_() > 1.0E-6D
                ? this.launchDirection.m_82541_()
                : this.m_20154_().m_82541_();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = worldUp.m_82537_(normal);
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }
        Vec3 up = normal.m_82537_(right).m_82541_();

        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        int starPoints = 14;
        for (int i = 0; i < starPoints; i++) {
            // Fourteen spokes about 25.7 degrees apart. With a count of zero, the three offset
            // arguments become the particle's motion scaled by the final speed of 1.0, so each
            // star starts 0.18 out and flies outward at 0.48 along its spoke.
            double angle = (Math.PI * 2.0D) * i / starPoints;
            Vec3 radial = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 start = radial.m_82490_(0.18D);
            Vec3 velocity = radial.m_82490_(0.48D);
            level.m_8767_(new StarParticleOptions(LunarEffects.brightenForExternalUse(LunarTier.GALAXY.starColor(level.f_46441_), 0.55F), 0.34F),
                    x + start.f_82479_, y + start.f_82480_, z + start.f_82481_,
                    0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }

        int sparkPoints = 8;
        for (int i = 0; i < sparkPoints; i++) {
            // The half-step offset places the eight sparks at 22.5, 67.5, 112.5 degrees and so on,
            // between the axis directions, each moving out at 0.26.
            double angle = (Math.PI * 2.0D) * (i + 0.5D) / sparkPoints;
            Vec3 radial = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 velocity = radial.m_82490_(0.26D);
            level.m_8767_(ParticleTypes.f_123810_,
                    x, y, z,
                    0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }
    }

    private void emitGlassShatter(ServerLevel level, double x, double y, double z) {
        // Two layers of shards: 96 spread wide and slower, then 34 in a tighter, faster cloud
        // slightly higher.
        level.m_8767_(ModParticles.GLASS_SHARD.get(), x, y + 0.12D, z,
                96, 0.82D, 0.92D, 0.82D, 0.46D);
        level.m_8767_(ModParticles.GLASS_SHARD.get(), x, y + 0.18D, z,
                34, 0.48D, 0.58D, 0.48D, 0.72D);
        level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 1.04F);
    }

    /**
     * Plays effects, damages every accepted victim in the blast cube, then discards the mirror.
     * The discard comes last, so the removal hook clears the Soothsayer's reference only after all
     * victims are processed.
     */
    private void explode(ServerLevel level, @Nullable LivingEntity caster) {
        double x = this.m_20185_();
        double y = this.m_20227_(0.5D);
        double z = this.m_20189_();
        level.m_6263_(null, x, y, z, ModSounds.SOOTHSAYER_MIRROR_EXPLOSION.get(),
                SoundSource.HOSTILE, 1.15F, 1.0F);
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.82F),
                x, y, z, 34, 0.8D, 0.9D, 0.8D, 0.28D);
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 18, 0.65D, 0.75D, 0.65D, 0.2D);
        level.m_8767_(new GlowParticleOptions(LunarEffects.brightenForExternalUse(LunarTier.GALAXY.starColor(level.f_46441_), 0.72F), 1.34F),
                x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        emitGlassShatter(level, x, y, z);
        int burstRing = 18;
        for (int i = 0; i < burstRing; i++) {
            double angle = (Math.PI * 2.0D / burstRing) * i;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            level.m_8767_(new StarParticleOptions(LunarEffects.brightenForExternalUse(LunarTier.GALAXY.starColor(level.f_46441_), 0.55F), 0.7F),
                    x + cos * 0.2D, y, z + sin * 0.2D, 0, cos * 0.78D, 0.05D, sin * 0.78D, 1.05D);
        }
        AABB area = new AABB(x - BLAST_RADIUS, y - BLAST_RADIUS, z - BLAST_RADIUS,
                x + BLAST_RADIUS, y + BLAST_RADIUS, z + BLAST_RADIUS);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, area, entity -> this.canDamage(caster, entity))) {
            // For a Soothsayer, the base damage of 5 is passed through BossBalanceController.
            // Arcana is applied only when the hit landed, and kill credit is given only when this
            // blast took a living victim to dead.
            if (caster instanceof TwilightSoothsayer soothsayer) {
                boolean wasAlive = victim.m_6084_();
                boolean damaged = victim.m_6469_(this.m_269291_().m_269333_(soothsayer),
                        BossBalanceController.damage(soothsayer, 1, CATHERYLLA_BLAST_DAMAGE));
                if (damaged) {
                    ArcanaManager.apply(victim, soothsayer, 2);
                }
                if (wasAlive && damaged && !victim.m_6084_()) {
                    soothsayer.onEnemyKilled();
                }
                continue;
            }
            // Other casters hurt with the caster as both the direct and the causing entity, using
            // a base of 6 passed through BossBalanceController. With no caster a generic source
            // deals an unscaled 6.
            if (caster != null) {
                victim.m_6469_(this.m_269291_().m_269104_(caster, caster), BossBalanceController.damage(caster, 1, BLAST_DAMAGE));
            } else {
                victim.m_6469_(this.m_269291_().m_269425_(), BLAST_DAMAGE);
            }
        }
        this.m_146870_();
    }

    @Nullable
    private Entity resolveCaster(ServerLevel level) {
        // Looks the UUID up only in this level, so a caster in another dimension, or one that has
        // unloaded, resolves to null.
        return this.casterUuid == null ? null : level.m_8791_(this.casterUuid);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_271807_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Discards from tick and explode also pass through here. The mirror's own UUID is handed
        // over so the Soothsayer can match it against the mirror it has stored before clearing it.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && this.casterUuid != null) {
            Entity caster = level.m_8791_(this.casterUuid);
            if (caster instanceof TwilightSoothsayer soothsayer) {
                soothsayer.clearActiveMirror(this.m_20148_());
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Drives a glowing arrow projectile built on the small fireball, fired either by a Pryzene or by a
 * player through a relic. A launch method sets the owner, synced rain and light-ray flags,
 * velocity and constant acceleration; the Pryzene overloads chain into the six-argument one, while
 * launchRelic sets the relic fields instead. Hit filtering drops owners, protected allies and
 * guards. On impact, entity hits apply scaled damage and aurora fire, block hits may leave a light
 * ray, and relic arrows may call lightning; every impact path that is not cut short ends in
 * impactBurst and removal. The tick method adds a server-side particle trail and ends the arrow
 * after 100 ticks.
 */
package com.pelsaria.entity;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class AuroraArrow extends SmallFireball {
    /**
     * Rain arrows skip the launch trail sound, use smaller glow particles, pick the rain attack
     * slot for balance, and are passed to the light ray as configuration.
     */
    private static final EntityDataAccessor<Boolean> DATA_RAIN_ARROW =
            SynchedEntityData.m_135353_(AuroraArrow.class, EntityDataSerializers.f_135035_);
    /**
     * Defaults to true but is overwritten on every launch; only upward block faces under a Pryzene
     * owner use it.
     */
    private static final EntityDataAccessor<Boolean> DATA_LEAVE_LIGHT_RAY =
            SynchedEntityData.m_135353_(AuroraArrow.class, EntityDataSerializers.f_135035_);

    private static final int MAX_LIFETIME = 100;
    private static final double ACCELERATION = 0.018;

    /**
     * Multiplies the Pryzene damage only; relic arrows use relicDamage, which is 6 unless
     * launchRelic sets it.
     */
    private float damageScale = 1.0f;
    private boolean relicArrow;
    private boolean relicLightning;
    private float relicDamage = 6.0f;

    public AuroraArrow(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RAIN_ARROW, false);
        this.f_19804_.m_135372_(DATA_LEAVE_LIGHT_RAY, true);
    }

    /** Launch without rain flag. */
    public void launch(Pryzene owner, Vec3 direction, double speed) {
        this.launch(owner, direction, speed, false);
    }

    public boolean isRainArrow() {
        return this.f_19804_.m_135370_(DATA_RAIN_ARROW);
    }

    /** @param rainArrow true for rain shower arrows – skips trail sound and leaves no light ray. */
    public void launch(Pryzene owner, Vec3 direction, double speed, boolean rainArrow) {
        // Light rays default to the opposite of the rain flag, so ordinary shots leave one and
        // rain shots do not.
        this.launch(owner, direction, speed, rainArrow, 1.0f, !rainArrow);
    }

    public void launch(Pryzene owner, Vec3 direction, double speed, boolean rainArrow, float damageScale) {
        this.launch(owner, direction, speed, rainArrow, damageScale, !rainArrow);
    }

    public void launch(Pryzene owner, Vec3 direction, double speed,
                       boolean rainArrow, float damageScale, boolean leaveLightRay) {
        this.m_5602_(owner);
        this.f_19804_.m_135381_(DATA_RAIN_ARROW, rainArrow);
        this.f_19804_.m_135381_(DATA_LEAVE_LIGHT_RAY, leaveLightRay);
        // Clamped so a scale of zero or less still deals 5% of base damage.
        this.damageScale = Math.max(0.05f, damageScale);
        // A near-zero direction falls back to straight down. Example: (0,0,0) with speed 1.2 gives
        // velocity (0,-1.2,0) and acceleration (0,-0.018,0); any other direction is normalised, so
        // speed alone sets the launch speed.
        Vec3 dir = direction.m_82556_() < 1.0e-6 ? new Vec3(0.0, -1.0, 0.0) : direction.m_82541_();
        this.m_20256_(dir.m_82490_(speed));
        this.f_36813_ = dir.f_82479_ * ACCELERATION;
        this.f_36814_ = dir.f_82480_ * ACCELERATION;
        this.f_36815_ = dir.f_82481_ * ACCELERATION;
    }

    public void launchRelic(Player owner, Vec3 direction, double speed,
                            boolean rainArrow, float damage, boolean summonLightning) {
        this.m_5602_(owner);
        this.f_19804_.m_135381_(DATA_RAIN_ARROW, rainArrow);
        // Relic arrows never leave light rays, since that also requires a Pryzene owner.
        this.f_19804_.m_135381_(DATA_LEAVE_LIGHT_RAY, false);
        this.relicArrow = true;
        this.relicLightning = summonLightning;
        // Relic damage has a floor of 0.5.
        this.relicDamage = Math.max(0.5f, damage);
        Vec3 dir = direction.m_82556_() < 1.0e-6 ? new Vec3(0.0, -1.0, 0.0) : direction.m_82541_();
        this.m_20256_(dir.m_82490_(speed));
        this.f_36813_ = dir.f_82479_ * ACCELERATION;
        this.f_36814_ = dir.f_82480_ * ACCELERATION;
        this.f_36815_ = dir.f_82481_ * ACCELERATION;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (target == this.m_19749_()) {
            return false;
        }
        if (target instanceof Pryzene pryzeneTarget) {
            if (!(this.m_19749_() instanceof Player) || LunarTaming.isTamed(pryzeneTarget)) {
                return false;
            }
        }
        if (this.m_19749_() instanceof Pryzene pryzene && pryzene.isProtectedTamedAlly(target)) {
            return false;
        }
        if (this.m_19749_() instanceof Player player && PryzeneRelicUtil.isProtectedAlly(player, target)) {
            return false;
        }
        if (target instanceof AbstractBorn guard && guard.isGuard()
                && this.m_19749_() != null && guard.isGuardProtected(this.m_19749_())) {
            return false;
        }
        return super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // A crystal that has finished deploying takes 1000 damage and the arrow vanishes with no
        // burst or effects; this branch runs on both sides, before the client check.
        if (result.m_82443_() instanceof AuroraCrystalHideCrystal crystal && !crystal.isDeploying()) {
            crystal.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), 1000.0f);
            this.m_146870_();
            return;
        }
        if (this.m_9236_().f_46443_) {
            return;
        }

        Entity entity = result.m_82443_();
        if (entity instanceof LivingEntity living) {
            if (this.m_19749_() instanceof Pryzene pryzene) {
                // A protected tamed ally ends the arrow silently, skipping damage, lightning and
                // the burst.
                if (pryzene.isProtectedTamedAlly(living)) {
                    this.m_146870_();
                    return;
                }
                living.f_19802_ = 0;
                // Base 6, or 8.25 in phase two, times damageScale, then balanced per attack slot.
                // Example: phase two with scale 0.5 gives 4.125 before balancing.
                float damage = BossBalanceController.damage(pryzene, isRainArrow() ? Pryzene.ATTACK_ARROW_RAIN : Pryzene.ATTACK_AURORA_ARROW,
                        (pryzene.isPhaseTwo() ? 8.25f : 6.0f) * this.damageScale);
                if (living.m_6469_(this.m_269291_().m_269299_(this, pryzene), damage)) {
                    // Aurora fire is set for 80 ticks, at amplifier 1 in phase two and 0
                    // otherwise, and only when the damage lands.
                    int amp = pryzene.isPhaseTwo() ? 1 : 0;
                    AuroraFireEffect.inflict(living, 80, amp, pryzene);
                }
            } else if (this.relicArrow && this.m_19749_() instanceof Player player
                    && !PryzeneRelicUtil.isProtectedAlly(player, living)) {
                living.f_19802_ = 0;
                if (living.m_6469_(this.m_269291_().m_269299_(this, player), this.relicDamage)) {
                    AuroraFireEffect.inflict(living, 70, 0, player);
                }
            }
        }
        // Relic lightning strikes at the impact point whatever was hit, even if it was not living
        // or no damage landed.
        if (this.relicArrow && this.relicLightning && this.m_9236_() instanceof ServerLevel level
                && this.m_19749_() instanceof Player player) {
            PryzeneRelicUtil.spawnRelicLightning(level, player, result.m_82450_());
        }
        this.impactBurst();
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (!this.m_9236_().f_46443_) {
            // A ray is spawned only on the top face of a block, 0.025 above the hit point, and
            // only for a Pryzene owner.
            if (this.f_19804_.m_135370_(DATA_LEAVE_LIGHT_RAY)
                    && result.m_82434_() == Direction.UP
                    && this.m_9236_() instanceof ServerLevel level
                    && this.m_19749_() instanceof Pryzene owner) {
                AuroraArrowLightRay ray = ModEntities.AURORA_ARROW_LIGHT_RAY.get().m_20615_(level);
                if (ray != null) {
                    Vec3 hit = result.m_82450_();
                    ray.m_7678_(hit.f_82479_, hit.f_82480_ + 0.025, hit.f_82481_, 0.0f, 0.0f);
                    ray.configure(owner, this.isRainArrow());
                    level.m_7967_(ray);
                }
            }
            if (this.relicArrow && this.relicLightning && this.m_9236_() instanceof ServerLevel level
                    && this.m_19749_() instanceof Player player) {
                PryzeneRelicUtil.spawnRelicLightning(level, player, result.m_82450_());
            }
            // The client does nothing here; the arrow is removed by the server.
            this.impactBurst();
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            if (this.m_9236_() instanceof ServerLevel level) {
                // The trail sound plays once, on the first tick, and only for non-rain arrows.
                if (this.f_19797_ == 1 && !this.isRainArrow()) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.PRYZENE_ONE_ARROW_TRAIL.get(), SoundSource.HOSTILE, 0.4f, 1.0f);
                }

                // Trail steps go 0.28 blocks opposite the velocity, or 0.16 straight up when the
                // arrow is nearly still.
                Vec3 back = this.m_20184_().m_82556_() > 1.0e-6
                        ? this.m_20184_().m_82541_().m_82490_(-0.28)
                        : new Vec3(0.0, 0.16, 0.0);
                // Four steps, where i=0 is the arrow itself; each step is offset further back,
                // rises 0.04, and grows in size and spread. Example i=3: 0.84 behind, 0.12 up,
                // spread 0.45, star size 0.285.
                for (int i = 0; i < 4; i++) {
                    double t = i * 0.14;
                    double px = this.m_20185_() + back.f_82479_ * i;
                    double py = this.m_20186_() + back.f_82480_ * i + 0.04 * i;
                    double pz = this.m_20189_() + back.f_82481_ * i;
                    Vector3f color = Pryzene.auroraColor(this.f_19797_ + i);
                    level.m_8767_(new StarParticleOptions(color, 0.18f + i * 0.035f),
                            px, py, pz, 1,
                            0.03 + t, 0.03 + t, 0.03 + t, 0.004 + i * 0.012);
                    level.m_8767_(new GlowParticleOptions(color,
                                    this.isRainArrow() ? 0.46f + i * 0.05f : 0.58f + i * 0.07f),
                            px, py, pz, 1,
                            0.01 + t * 0.08, 0.01 + t * 0.08, 0.01 + t * 0.08, 0.0);
                }
            }
            // The check is strictly greater than MAX_LIFETIME, so removal happens on the first
            // server tick after 100.
            if (this.f_19797_ > MAX_LIFETIME) {
                this.m_146870_();
            }
        }
    }

    /**
     * Fourteen star particles, coloured by index plus the current tick, and the hit sound; it does
     * nothing on the client.
     */
    private void impactBurst() {
        if (this.m_9236_() instanceof ServerLevel level) {
            for (int i = 0; i < 14; i++) {
                level.m_8767_(new StarParticleOptions(
                                Pryzene.auroraColor(i + this.f_19797_), 0.3f),
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 1,
                        0.25, 0.25, 0.25, 0.12);
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.PRYZENE_ARROW_HIT.get(), SoundSource.HOSTILE, 0.44f, 1.0f);
        }
    }

    @Override
    protected ParticleOptions m_5967_() {
        // The colour follows the tick count, so it shifts as the arrow flies.
        return new StarParticleOptions(Pryzene.auroraColor(this.f_19797_), 0.22f);
    }

    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }
}

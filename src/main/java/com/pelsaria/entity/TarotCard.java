/*
 * A card projectile built on SmallFireball that can hover for a set number of updates before
 * flying along a given direction. armDelayedLaunch stores the launch motion and a countdown in
 * synced entity data, and m_8119_ holds the card still and counts down until applyDelayedLaunch
 * fires. Which entities it can hit and how hard it strikes depend on whether the owner is a
 * TwilightSoothsayer or a Player. Any entity or block hit plays impactBurst and ends the card, as
 * does its counter reaching MAX_LIFETIME_TICKS.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.StarParticleOptions;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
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

public class TarotCard extends SmallFireball {
    /**
     * Remaining delay before launch, kept in synced data so both sides see it. It is registered as
     * 0 in m_8097_ and only counted down where f_46443_ is unset; 0 means the card is already
     * flying.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAYED_LAUNCH_TICKS =
            SynchedEntityData.m_135353_(TarotCard.class, EntityDataSerializers.f_135028_);
    private static final float DAMAGE = 4.0f;
    private static final int MAX_LIFETIME_TICKS = 80;

    /**
     * Launch motion stored by armDelayedLaunch. The zero-vector defaults mean launching without
     * arming gives no motion.
     */
    private Vec3 delayedVelocity = Vec3.f_82478_;
    private Vec3 delayedPower = Vec3.f_82478_;

    public TarotCard(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_DELAYED_LAUNCH_TICKS, 0);
    }

    private int delayedLaunchTicks() {
        return this.f_19804_.m_135370_(DATA_DELAYED_LAUNCH_TICKS);
    }

    public void armDelayedLaunch(Vec3 direction, double speed, int delayTicks) {
        // A direction whose squared length is below 1e-6 cannot be normalized, so it falls back to
        // straight down. Example: direction (3,4,0) at speed 2 normalizes to (0.6,0.8,0), giving
        // velocity (1.2,1.6,0) and power (0.009,0.012,0).
        Vec3 normalized = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, -1.0, 0.0) : direction.m_82541_();
        this.delayedVelocity = normalized.m_82490_(speed);
        this.delayedPower = normalized.m_82490_(0.015);
        // Negative delays clamp to 0, so the else branch launches at once.
        this.f_19804_.m_135381_(DATA_DELAYED_LAUNCH_TICKS, Math.max(0, delayTicks));
        if (delayedLaunchTicks() > 0) {
            this.m_20256_(Vec3.f_82478_);
            this.f_36813_ = 0.0;
            this.f_36814_ = 0.0;
            this.f_36815_ = 0.0;
        } else {
            applyDelayedLaunch();
        }
    }

    private void applyDelayedLaunch() {
        this.m_20256_(this.delayedVelocity);
        this.f_36813_ = this.delayedPower.f_82479_;
        this.f_36814_ = this.delayedPower.f_82480_;
        this.f_36815_ = this.delayedPower.f_82481_;
        this.f_19812_ = true;
    }

    /**
     * Target filter: the owner is never hit. A soothsayer's card skips other soothsayers, guards
     * protecting the caster and, when the caster is tamed, any living target LunarTaming rejects.
     * A player's card skips protected allies; everything else defers to the parent.
     */
    protected boolean m_5603_(Entity target) {
        if (target == this.m_19749_()) return false;
        if (this.m_19749_() instanceof TwilightSoothsayer caster) {
            if (target instanceof TwilightSoothsayer) return false;
            if (target instanceof AbstractBorn born) {
                if (born.isGuard() && born.isGuardProtected(caster)) return false;
            }
            if (LunarTaming.isTamed(caster) && target instanceof LivingEntity living) {
                if (!LunarTaming.isValidPetAttackTarget(caster, living)) return false;
            }
        } else if (this.m_19749_() instanceof Player player) {
            if (PryzeneRelicUtil.isProtectedAlly(player, target)) return false;
        }
        return super.m_5603_(target);
    }

    protected void m_5790_(EntityHitResult result) {
        // While f_46443_ is set on the level this returns with no damage, burst or removal.
        if (this.m_9236_().f_46443_) return;
        Entity hit = result.m_82443_();
        Entity owner = this.m_19749_();
        if (hit instanceof LivingEntity target && owner instanceof TwilightSoothsayer caster) {
            // Aliveness is captured before the hit, so onEnemyKilled fires only when this hit
            // turns m_6084_ from true to false. It does not fire for a target that was already
            // dead.
            boolean wasAlive = target.m_6084_();
            // Soothsayer damage is scaled through BossBalanceController.damage(caster, 2, 4.0).
            // Arcana is applied only when the hurt call returns true.
            if (target.m_6469_(this.m_269291_().m_269299_(this, caster), BossBalanceController.damage(caster, 2, DAMAGE))) {
                ArcanaManager.apply(target, caster, 1);
                if (wasAlive && !target.m_6084_()) caster.onEnemyKilled();
            }
        } else if (hit instanceof LivingEntity target && owner instanceof Player player) {
            if (!PryzeneRelicUtil.isProtectedAlly(player, target)) {
                // Player cards deal a flat 4.0 and no arcana. Owners of any other kind deal no
                // damage, but the card still bursts and ends.
                target.m_6469_(this.m_269291_().m_269104_(this, player), DAMAGE);
            }
        }
        this.impactBurst();
        this.m_146870_();
    }

    protected void m_8060_(BlockHitResult result) {
        if (this.m_9236_().f_46443_) return;
        this.impactBurst();
        this.m_146870_();
    }

    public void m_8119_() {
        // Hold the card in place while the launch is still delayed.
        if (delayedLaunchTicks() > 0) {
            this.m_20256_(Vec3.f_82478_);
            this.f_36813_ = 0.0;
            this.f_36814_ = 0.0;
            this.f_36815_ = 0.0;
        }
        // The parent update runs after motion is zeroed, so nothing moves while the delay lasts.
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // The countdown runs after the parent update. With delayTicks 3 it reads 2, 1, then 0,
            // and the third call launches, so motion first applies on the next parent update.
            if (delayedLaunchTicks() > 0) {
                int remaining = delayedLaunchTicks() - 1;
                this.f_19804_.m_135381_(DATA_DELAYED_LAUNCH_TICKS, remaining);
                if (remaining <= 0) applyDelayedLaunch();
            }
            // The lifetime cap is checked only where f_46443_ is unset. When f_19797_ reaches 80
            // the card ends regardless of delay.
            if (this.f_19797_ >= MAX_LIFETIME_TICKS) {
                this.m_146870_();
                return;
            }
        }
    }

    private void spawnStarHalo() {
        Vec3 forward = this.m_20184_();
        if (forward.m_82556_() < 1.0E-6) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();
        Vec3 reference = Math.abs(forward.f_82480_) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.m_82537_(reference).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();
        int points = 6;
        double radius = 0.30;
        double phase = this.f_19797_ * 0.28;
        for (int i = 0; i < points; i++) {
            double angle = phase + (Math.PI * 2.0 * i / points);
            Vec3 radial = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 pos = this.m_20182_().m_82549_(radial.m_82490_(radius));
            this.m_9236_().m_7106_(new StarParticleOptions(LunarTier.GALAXY.starColor(this.f_19796_), 0.11F),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    radial.f_82479_ * 0.004, radial.f_82480_ * 0.004, radial.f_82481_ * 0.004);
        }
    }

    /**
     * Effects come only from a ServerLevel: 8 star particles of size 0.28 and 7 of
     * ParticleTypes.f_123809_ at this position, plus a HOSTILE sound at volume 0.45, pitch 1.6.
     */
    private void impactBurst() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(serverLevel.f_46441_), 0.28F),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.18, 0.18, 0.18, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123809_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    7, 0.15, 0.15, 0.15, 0.08);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144245_, SoundSource.HOSTILE, 0.45f, 1.6f);
        }
    }

    protected boolean m_5931_() {
        return false;
    }

    public boolean m_6060_() {
        return false;
    }

    /**
     * Trail particle: a small 0.065 star whose colour LunarTier.GALAXY.starColor picks using
     * f_19796_.
     */
    protected ParticleOptions m_5967_() {
        return new StarParticleOptions(LunarTier.GALAXY.starColor(this.f_19796_), 0.065F);
    }
}

package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_ATTACK =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_GATE_BARRAGE_TICKS =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUMMON_ANIMATION_TICKS =
            SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 85;
    private int lastAttack = 0;
    private int voiceCooldownTicks;
    private boolean attackEventFired;
    private int crystalHideCooldown;
    private boolean crystalHideSpawned;
    private int tamedCrystalTargetId = -1;
    private int tamedCrystalTapTicks;

    // Ticks the boss while it is held in place by debug control.
    private void tickDebugControlled(ServerLevel level) {
        m_21557_(true);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
        syncBossPresentation();
        if (voiceCooldownTicks > 0) voiceCooldownTicks--;
        if (crystalHideCooldown > 0) crystalHideCooldown--;
        if (getSummonAnimationTicks() > 0) f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, 0);

        // Flash and gate-barrage timers keep counting down even while a transformation, supernova
        // or attack below takes over this tick.
        if (getSupernovaFlashTicks() > 0) {
            emitSupernovaAftermath(level, getSupernovaFlashTicks());
            f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, getSupernovaFlashTicks() - 1);
        }
        if (getGateBarrageTicks() > 0) tickAscendantGateBarrage(level);

        // Priority is transformation, then supernova, then attack. Each branch still pins the
        // position before returning, because the early return skips the final hold.
        if (isTransforming()) {
            if (isTamedTransforming()) tickTamedTransformation(level); else tickTransformation(level);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }
        if (isChargingSupernova()) {
            tickSupernova(level);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }

        if (getAttackState() != 0) {
            LivingEntity target = m_5448_();
            tickAttack(level, target != null && target.m_6084_() ? target : null);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }

        // Reached only when nothing is running, so the target and the boss-music flag are cleared
        // each held tick.
        m_6710_(null);
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        DebugFreezeController.holdDebugPosition(this);
    }

    private void emitBodyAura(ServerLevel level) {
        // Phase two emits 5 particles every 2nd tick; phase one emits 2 every 4th tick. That is
        // about five times the density.
        if (f_19797_ % (isPhaseTwo() ? 2 : 4) != 0) return;
        int count = isPhaseTwo() ? 5 : 2;
        for (int i = 0; i < count; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double r = 0.45 + f_19796_.m_188500_() * (isPhaseTwo() ? 1.15 : 0.55);
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), isPhaseTwo() ? 0.24f : 0.14f), m_20185_() + Math.cos(angle) * r, m_20227_(0.55) + (f_19796_.m_188500_() - 0.5) * 1.7, m_20189_() + Math.sin(angle) * r, 1, 0, 0.012, 0, 0);
        }
    }

    private void emitHaloAura(ServerLevel level) {
        // Six points 60 degrees apart turn 0.1 rad per tick count. The radius swings 0.68 ± 0.14,
        // and the height bobs ± 0.10 twice per circle.
        if (f_19797_ % 2 != 0) return;
        double y = m_20186_() + m_20206_() * 0.95;
        for (int i = 0; i < 6; i++) {
            double angle = (Math.PI * 2 * i / 6.0) + f_19797_ * 0.1;
            double r = 0.68 + 0.14 * Math.sin(f_19797_ * 0.06 + i);
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), 0.18f), m_20185_() + Math.cos(angle) * r, y + Math.sin(angle * 2.0) * 0.10, m_20189_() + Math.sin(angle) * r, 1, 0, 0.01, 0, 0);
        }
    }

    private void chooseAttack(ServerLevel level, LivingEntity target) {
        // A mutable copy is needed because conditional attacks are appended and the last attack is
        // removed.
        List<Integer> choices = new ArrayList<>(List.of(1, 2, 3, 4));
        // Attack 5 is offered only while no celestialborns of this boss exist.
        if (getPryzeneCelestialborns(level).isEmpty()) choices.add(5);
        // Attack 8 needs both an expired hide cooldown and no crystals this boss still owns.
        if (crystalHideCooldown <= 0 && !hasOwnedCrystalHideCrystals(level)) choices.add(8);
        // Integer.valueOf makes this remove by value rather than by index. lastAttack starts at 0,
        // which is never in the list, so the first pick removes nothing.
        if (choices.size() > 1) choices.remove(Integer.valueOf(lastAttack));
        int attack = choices.get(f_19796_.m_188503_(choices.size()));
        startAttack(level, attack);
    }

    private void startAttack(ServerLevel level, int attack) {
        // These conditions are checked again here so a direct call cannot start a blocked attack.
        // lastAttack stays unchanged and a retry comes 12 ticks later.
        if (attack == 5 && !getPryzeneCelestialborns(level).isEmpty()) {
            attackCooldown = 12;
            return;
        }
        if (attack == 8 && hasOwnedCrystalHideCrystals(level)) {
            attackCooldown = 12;
            return;
        }

        lastAttack = attack;
        attackEventFired = false;
        f_19804_.m_135381_(DATA_ATTACK, attack);
        // Total ticks per attack. The one-shot thresholds in tickAttack (13, 21, 29, 22) count
        // down inside these, and emitAuroraBowFlow repeats the values for attack 1.
        int ticks = switch (attack) {
            case 1 -> isPhaseTwo() ? 28 : 36;
            case 2 -> isPhaseTwo() ? 108 : 96;
            case 3 -> isPhaseTwo() ? 60 : 72;
            case 4 -> 42;
            case 5 -> isPhaseTwo() ? 46 : 56;
            case 8 -> LunarTaming.isTamed(this) ? (isPhaseTwo() ? 320 : 250) : (isPhaseTwo() ? 440 : 300);
            default -> 20;
        };
        f_19804_.m_135381_(DATA_ATTACK_TICKS, ticks);
        if (attack == 2) {
            playArrowRainVoice();
        } else if (attack == 4) {
            playLightningVoice();
        }
        if (attack == 1) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_BOW_CHARGE.get(), SoundSource.HOSTILE, 1.68f, isPhaseTwo() ? 1.10f : 1.0f);
        else if (attack == 2) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_ARROW_RAIN.get(), SoundSource.HOSTILE, 1.34f, isPhaseTwo() ? 1.08f : 1.0f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_ARROW_RAIN_START_ACCENT.get(), SoundSource.HOSTILE, 0.34f, isPhaseTwo() ? 1.08f : 1.0f);
        }
        else if (attack == 3) {
            anchorPlanetChargeCenter();
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PLANET_CHARGE.get(), SoundSource.HOSTILE, 0.68f, isPhaseTwo() ? 0.92f : 1.0f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PLANET_CREATION_ACCENT.get(), SoundSource.HOSTILE, 0.42f, isPhaseTwo() ? 0.92f : 1.0f);
        }
        else if (attack == 4) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_THUNDER_RAIN_START.get(), SoundSource.HOSTILE, 1.02f, isPhaseTwo() ? 0.96f : 1.0f);
        else if (attack == 5) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.SUMMON_CELESTIAL.get(), SoundSource.HOSTILE, 0.42f, 0.78f);
        else if (attack == 8) {
            // The hide cooldown starts when the attack starts, not when it ends, with a base of
            // 1200 ticks passed through the balance controller.
            crystalHideCooldown = BossBalanceController.cooldown(this, 8, 1200);
            crystalHideSpawned = false;
            // Tamed-crystal tap state from any earlier hide is reset before a new one begins.
            tamedCrystalTargetId = -1;
            tamedCrystalTapTicks = 0;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
            f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
            m_20256_(Vec3.f_82478_);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_CRYSTAL_MOVE_START2.get(), SoundSource.HOSTILE, LunarTaming.isTamed(this) ? 0.78f : 0.96f, 1.0f);
            if (LunarTaming.isTamed(this)) {
                playTamedCrystalVoice();
            } else {
                showCrystalStartMessage(level);
                playCrystalHideVoice();
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.35f, 0.62f);
            }
        }
    }

    private void tickAttack(ServerLevel level, @Nullable LivingEntity target) {
        int attack = getAttackState();
        // The remaining ticks are decremented and synced before the switch, so all thresholds
        // below compare against the new value.
        int ticks = getAttackTicks() - 1;
        f_19804_.m_135381_(DATA_ATTACK_TICKS, ticks);

        switch (attack) {
            case 1 -> {
                if (ticks > 13) emitAuroraBowFlow(level, target, ticks);
                // attackEventFired keeps each attack's payload to a single firing even though the
                // threshold stays true on every later tick.
                if (!attackEventFired && ticks <= 13) {
                    attackEventFired = true;
                    fireAuroraArrow(level, target);
                }
            }
            case 2 -> tickArrowRain(level, target, ticks);
            case 3 -> {
                emitPlanetCharge(level, ticks);
                if (!attackEventFired && ticks <= 21) {
                    attackEventFired = true;
                    throwPlanet(level, target);
                }
            }
            case 4 -> {
                // With no target at the threshold, the field waits and fires on a later tick once
                // a target is present, or never if none appears before the attack ends.
                if (!attackEventFired && ticks <= 29 && target != null) {
                    attackEventFired = true;
                    spawnLightningField(level, target);
                }
            }
            case 5 -> {
                if (!attackEventFired && ticks <= 22) {
                    attackEventFired = true;
                    summonCelestialborns(level, target);
                }
            }
            case 8 -> tickCrystalHide(level, target, ticks);
            default -> {}
        }

        if (ticks <= 0) {
            if (attack == 3) clearPlanetChargeCenter();
            // A spawned crystal hide returns here without clearing the attack state or setting a
            // cooldown.
            if (attack == 8 && crystalHideSpawned) {
                if (LunarTaming.isTamed(this)) {
                    finishTamedCrystalDance(level, false);
                } else if (isBossCrystalFailureDance()) {
                    finishBossCrystalFailureDance(level);
                } else {
                    resolveCrystalHide(false);
                }
                return;
            }
            f_19804_.m_135381_(DATA_ATTACK, 0);
            f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
            // Phase two uses a shorter base, 54 plus a random bonus with bound 12. Phase one uses
            // 66 plus a bonus with bound 20.
            int baseCooldown = isPhaseTwo() ? (54 + f_19796_.m_188503_(12)) : (66 + f_19796_.m_188503_(20));
            attackCooldown = BossBalanceController.cooldown(this, attack, baseCooldown);
            attackEventFired = false;
        }
    }

    private void emitAuroraBowFlow(ServerLevel level, @Nullable LivingEntity target, int ticks) {
        // This must match attack 1's durations in startAttack, or the elapsed count and charge
        // drift.
        int total = isPhaseTwo() ? 28 : 36;
        int elapsed = total - ticks;
        // charge is elapsed / (total - 13), with bounds 0.08 and 1.0. For example, with total 36
        // it is 0 at the first tick and 22/23, about 0.96, at ticks 14. Math.max avoids a zero
        // divisor.
        double charge = Mth.m_14008_((double) elapsed / Math.max(1, total - 13), 0.08, 1.0);
        Vec3 look = m_20154_().m_82541_();
        // This is the horizontal perpendicular of the look vector. It has zero length when looking
        // straight up or down, hence the fallback axis.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (right.m_82556_() < 1.0e-5) right = new Vec3(1.0, 0.0, 0.0);
        else right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        Vec3 bowCenter = m_20182_().m_82520_(0.0, 1.34, 0.0).m_82549_(right.m_82490_(0.48)).m_82549_(look.m_82490_(0.16));
        Vec3 arrowCore = m_20182_().m_82520_(0.0, 1.36, 0.0).m_82549_(right.m_82490_(0.55)).m_82549_(look.m_82490_(0.72));
        int strands = isPhaseTwo() ? 5 : 3;
        int samples = isPhaseTwo() ? 3 : 2;
        for (int strand = 0; strand < strands; strand++) {
            // Strands are spread evenly across -0.525..0.525. For 3 strands that gives -0.525, 0
            // and 0.525; the strands == 1 check avoids dividing by zero.
            double lane = strands == 1 ? 0.0 : ((double) strand / (strands - 1) - 0.5) * 1.05;
            Vec3 source = bowCenter.m_82549_(up.m_82490_(lane * 0.72)).m_82549_(right.m_82490_(Math.sin((f_19797_ + strand * 7) * 0.17) * 0.10));
            for (int sample = 0; sample < samples; sample++) {
                double t = Mth.m_14008_(0.18 + f_19796_.m_188500_() * 0.78, 0.0, 1.0);
                double wave = Math.sin(t * Math.PI) * (0.18 + 0.08 * Math.sin(f_19797_ * 0.23 + strand));
                double swirl = Math.sin(f_19797_ * 0.20 + strand * 1.4 + t * Math.PI * 3.0) * 0.12;
                Vec3 point = source.m_165921_(arrowCore, t).m_82549_(up.m_82490_(wave)).m_82549_(right.m_82490_(swirl * (1.0 - t)));
                // Each particle drifts toward the arrow core, moving faster as charge builds
                // (factor 0.075 up to 0.12).
                Vec3 velocity = arrowCore.m_82546_(point).m_82490_(0.075 + charge * 0.045);
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + strand * 3 + sample), (float) (0.20 + charge * 0.18)), point.f_82479_, point.f_82480_, point.f_82481_, 1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.0);
            }
        }
        // The core glow is emitted only on even tick counts.
        if ((f_19797_ & 1) == 0) {
            for (int i = 0; i < (isPhaseTwo() ? 3 : 2); i++) {
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + i), (float) (0.30 + charge * 0.24)), arrowCore.f_82479_, arrowCore.f_82480_, arrowCore.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
            }
        }
    }

    private void fireAuroraArrow(ServerLevel level, @Nullable LivingEntity target) {
        playArrowShotVoice();
        AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
        if (arrow == null) return;
        Vec3 look = m_20154_();
        Vec3 rawSide = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        Vec3 side = (rawSide.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : rawSide.m_82541_()).m_82490_(0.55);
        Vec3 origin = m_20182_().m_82520_(0.0, 1.35, 0.0).m_82549_(side).m_82549_(look.m_82490_(0.55));
        // Aim leads the target by 5 times its motion. Without a target, the arrow flies 12 blocks
        // along the look direction.
        Vec3 aim = target != null
                ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(5.0)).m_82546_(origin)
                : m_20154_().m_82490_(12.0);
        arrow.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        arrow.launch(this, aim, isPhaseTwo() ? 1.38 : 1.18);
        level.m_7967_(arrow);
        // Phase two adds the three gate arrows and starts a 200-tick gate barrage.
        if (isPhaseTwo()) {
            fireAscendantArrowGates(level, target, look, side);
            f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 200);
        }
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(), SoundSource.HOSTILE, 0.58f, isPhaseTwo() ? 1.10f : 1.0f);
        level.m_8767_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 18; i++) {
            level.m_8767_(new StarParticleOptions(auroraColor(i), 0.30f), origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.25, 0.25, 0.25, 0.12);
        }
    }

    private void fireAscendantArrowGates(ServerLevel level, @Nullable LivingEntity target, Vec3 look, Vec3 right) {
        // Both axes get fallbacks so a zero-length look or side vector cannot be normalized.
        Vec3 safeRight = right.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 forward = look.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : look.m_82541_();
        Vec3 base = m_20182_();
        // The three gates sit left and right, 2.05 out at height 1.72, and overhead at height
        // 3.28. origins and aimOffsets are paired by index and must stay the same length.
        Vec3[] origins = new Vec3[] {
                base.m_82520_(0.0, 1.72, 0.0).m_82549_(safeRight.m_82490_(-2.05)).m_82549_(forward.m_82490_(0.20)),
                base.m_82520_(0.0, 1.72, 0.0).m_82549_(safeRight.m_82490_(2.05)).m_82549_(forward.m_82490_(0.20)),
                base.m_82520_(0.0, 3.28, 0.0).m_82549_(forward.m_82490_(0.10))
        };
        // Gates lead the target less than the main arrow (3.2 against 5.0 times its motion).
        Vec3 targetPoint = target != null
                ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(3.2))
                : base.m_82549_(forward.m_82490_(12.0)).m_82520_(0.0, 1.4, 0.0);
        // Each gate aims at its own offset from the target point, so the three arrows converge
        // with a small spread instead of overlapping.
        Vec3[] aimOffsets = new Vec3[] {
                safeRight.m_82490_(0.72),
                safeRight.m_82490_(-0.72),
                new Vec3(0.0, 0.62, 0.0)
        };
        for (int i = 0; i < origins.length; i++) {
            AuroraArrow gateArrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            // A gate whose arrow cannot be created is skipped entirely, including its sounds and
            // particles.
            if (gateArrow == null) continue;
            Vec3 gateOrigin = origins[i];
            Vec3 gateAim = targetPoint.m_82549_(aimOffsets[i]).m_82546_(gateOrigin);
            gateArrow.m_7678_(gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, m_146908_(), m_146909_());
            gateArrow.launch(this, gateAim, 1.26, true, 0.52f, true);
            level.m_7967_(gateArrow);
            // Pitch rises per gate: 0.98, 1.015 and 1.05.
            level.m_6263_(null, gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, ModSounds.PRYZENE_GATE_OPEN.get(), SoundSource.HOSTILE, 0.78f, 0.98f + i * 0.035f);
            level.m_6263_(null, gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(), SoundSource.HOSTILE, 0.36f, 1.08f + i * 0.025f);
            level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, 2, 0.05, 0.05, 0.05, 0.02);
            for (int s = 0; s < 7; s++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i * 5 + s), 0.20f), gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, 1, 0.20, 0.20, 0.20, 0.08);
            }
        }
    }

}

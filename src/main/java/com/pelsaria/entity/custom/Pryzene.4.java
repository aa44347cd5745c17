package com.pelsaria.entity.custom;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Pryzene extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(
            Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(
            Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_GATE_BARRAGE_TICKS = SynchedEntityData.m_135353_(
            Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(
            Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(
            Pryzene.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 85;
    private boolean crystalHideSpawned;
    /**
     * -1 means no crystal is chosen.
     */
    private int tamedCrystalTargetId = -1;
    private int tamedCrystalTapTicks;

    private void tickAscendantGateBarrage(ServerLevel level) {
        int remaining = getGateBarrageTicks();
        // Leaving phase two clears the counter, so the barrage stops at once instead of pausing.
        if (remaining <= 0 || !isPhaseTwo()) {
            f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 0);
            return;
        }

        // One gate opens every 10 ticks, firing on the 5th tick of each cycle
        int elapsed = 200 - remaining;
        // Assumes the counter starts at 200. Remaining 196 gives elapsed 4, which fires volley 0,
        // and remaining 186 fires volley 1. While remaining is above 200, elapsed is negative and
        // its remainder is never 4, so nothing fires.
        int volley = elapsed / 10;
        int phase = elapsed % 10;
        // This caps the barrage at 20 gates (volleys 0 to 19), and the last one fires at remaining
        // 6.
        if (phase == 4 && volley < 20) {
            Vec3 offset = getGateBarrageOffset(volley);
            Vec3 origin = m_20182_().m_82549_(offset);
            LivingEntity target = m_5448_();
            Vec3 targetPos = target != null && target.m_6084_()
                    ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(2.2))
                    : m_20182_().m_82549_(m_20154_().m_82490_(12.0)).m_82520_(0.0, 1.5, 0.0);

            AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            if (arrow != null) {
                arrow.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
                arrow.launch(this, targetPos.m_82546_(origin), 1.3, true, 0.48F, true);
                level.m_7967_(arrow);
            }

            level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    2, 0.04, 0.04, 0.04, 0.01);
            for (int i = 0; i < 8; i++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + volley * 7 + i), 0.2F),
                        origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.18, 0.18, 0.18, 0.07);
            }
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_GATE_OPEN.get(),
                    SoundSource.HOSTILE, 0.98F, 1.02F + volley * 0.015F);
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(),
                    SoundSource.HOSTILE, 0.34F, 1.1F + volley * 0.01F);
        }

        // The counter drops on every tick, firing or not, which keeps the gates 10 ticks apart.
        f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, remaining - 1);
    }

    private void tickArrowRain(ServerLevel level, @Nullable LivingEntity target, int remaining) {
        // Without a target nothing is shown, not even the warning particles.
        if (target == null) {
            return;
        }
        int warnTicks = isPhaseTwo() ? 108 : 96;
        // Assumes remaining counts down from warnTicks. The first 34 ticks are only a warning,
        // with star scale growing from 0.32 to about 0.52.
        int elapsed = warnTicks - remaining;
        if (elapsed < 34) {
            double y = m_20186_() + 3.25;
            for (int i = 0; i < (isPhaseTwo() ? 4 : 2); i++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), 0.32F + elapsed * 0.006F),
                        m_20185_(), y, m_20189_(), 1, 0.12, 0.12, 0.12, 0.02);
            }
            if (elapsed == 28) {
                level.m_8767_(ParticleTypes.f_123747_, m_20185_(), y, m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            return;
        }
        if (elapsed == 34) {
            level.m_6263_(null, m_20185_(), m_20186_() + 3.0, m_20189_(),
                    ModSounds.PRYZENE_ARROW_RAIN_TRAIL.get(), SoundSource.HOSTILE, 0.88F, 1.0F);
        }

        int interval = isPhaseTwo() ? 3 : 5;
        // Arrows fall only while remaining is above 10 and a multiple of the interval. Phase one
        // fires at 60, 55, ... 15, which is 10 arrows. Phase two fires at 72, 69, ... 12, which is
        // 21 volleys of two.
        if (remaining <= 10 || remaining % interval != 0) {
            return;
        }
        int pairs = isPhaseTwo() ? 2 : 1;
        for (int pair = 0; pair < pairs; pair++) {
            double radius = isPhaseTwo() ? 7.0 : 5.0;
            // Start points are spread over a square of side 2 x radius centred on the target.
            double startX = target.m_20185_() + (f_19796_.m_188500_() - 0.5) * radius * 2.0;
            double startZ = target.m_20189_() + (f_19796_.m_188500_() - 0.5) * radius * 2.0;
            // The arrow starts at least 13 above the target and 9 above the mob, plus up to 5
            // more.
            double startY = Math.max(target.m_20186_() + 13.0, m_20186_() + 9.0) + f_19796_.m_188500_() * 5.0;

            AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            if (arrow != null) {
                arrow.m_7678_(startX, startY, startZ, 0.0F, 90.0F);
                // Each horizontal axis drifts by at most 0.04 against the -1 fall.
                Vec3 fallDirection = new Vec3((f_19796_.m_188500_() - 0.5) * 0.08, -1.0,
                        (f_19796_.m_188500_() - 0.5) * 0.08);
                arrow.launch(this, fallDirection, isPhaseTwo() ? 1.28 : 1.1, true, 1.0F, true);
                level.m_7967_(arrow);
            }
        }
    }

    private void emitPlanetCharge(ServerLevel level, int remaining) {
        // Only even remaining values above 22 emit, so the last 22 ticks of the charge are silent.
        if (remaining <= 22 || remaining % 2 != 0) {
            return;
        }
        Vec3 source = getPlanetChargeCenter();
        // A value under 0.001 here means no charge center is set, and a fixed offset from the mob
        // is used instead.
        if (source.m_82556_() < 0.001) {
            source = m_20182_().m_82520_(0.0, 1.66, 0.0).m_82549_(m_20154_().m_82490_(1.34));
        }

        // Total and remaining are both even, so elapsed is even here. The activation glow shows at
        // elapsed 0 to 10 and its scale grows from 1.3 to 1.85.
        int total = isPhaseTwo() ? 60 : 72;
        int elapsed = total - remaining;
        if (elapsed <= 10) {
            Vector3f activationColor = auroraColor(f_19797_ + elapsed * 5);
            float activationScale = 1.3F + elapsed * 0.055F;
            level.m_8767_(new GlowParticleOptions(activationColor, activationScale),
                    source.f_82479_, source.f_82480_, source.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }

        // Particles spawn on a ring and drift inward toward the charge center
        for (int i = 0; i < 8; i++) {
            Vector3f color = auroraColor(f_19797_ + i * 3);
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = 0.45 + f_19796_.m_188500_() * 0.95;
            double x = source.f_82479_ + Math.cos(angle) * radius;
            double y = source.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.9;
            double z = source.f_82481_ + Math.sin(angle) * radius;
            // Velocity is a fixed share of the offset back to the center (6% across, 5%
            // vertically), so particles drift inward at any ring radius from 0.45 to 1.4.
            double dx = (source.f_82479_ - x) * 0.06;
            double dy = (source.f_82480_ - y) * 0.05;
            double dz = (source.f_82481_ - z) * 0.06;
            level.m_8767_(new GlowParticleOptions(color, 0.62F + f_19796_.m_188501_() * 0.38F),
                    x, y, z, 1, dx, dy, dz, 0.0);
            // Dust spawns on even i, 4 of 8. The particle below spawns on i = 0, 3 and 6.
            if ((i & 1) == 0) {
                level.m_8767_(new DustParticleOptions(color, 0.82F + f_19796_.m_188501_() * 0.28F),
                        x, y, z, 1, dx * 0.8, dy * 0.7, dz * 0.8, 0.0);
            }
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_,
                        x, y, z, 1, dx * 0.18, dy * 0.18, dz * 0.18, 0.01);
            }
        }

        // Only even remaining values reach this point, so this fires on every third call.
        if (remaining % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, source.f_82479_, source.f_82480_, source.f_82481_, 1, 0.18, 0.18,
                    0.18, 0.01);
        }
    }

    private void throwPlanet(ServerLevel level, @Nullable LivingEntity target) {
        // The voice plays before the null check, so it is heard even when no planet is created.
        playPlanetThrowVoice();
        AuroraPlanet planet = ModEntities.AURORA_PLANET.get().m_20615_(level);
        if (planet == null) {
            return;
        }
        Vec3 launchOrigin = getPlanetChargeCenter();
        if (launchOrigin.m_82556_() < 0.001) {
            Vec3 look = m_20154_();
            launchOrigin = m_20182_().m_82549_(look.m_82490_(1.55)).m_82520_(0.0, 1.05, 0.0);
        }

        planet.m_7678_(launchOrigin.f_82479_, launchOrigin.f_82480_, launchOrigin.f_82481_, m_146908_(), 0.0F);
        planet.setPlanetVariant(getPlanetChargeVariant());
        // With a target, the aim is the target position raised 0.5 in total (0.4 plus 0.1).
        // Without one, a fixed forward vector plus 0.25 up is used.
        Vec3 travel = target != null
                ? target.m_20182_().m_82520_(0.0, 0.4, 0.0)
                        .m_82546_(launchOrigin).m_82520_(0.0, 0.1, 0.0)
                : m_20154_().m_82490_(10.0).m_82520_(0.0, 0.25, 0.0);
        planet.throwFrom(this, travel);
        level.m_6263_(null, launchOrigin.f_82479_, launchOrigin.f_82480_, launchOrigin.f_82481_,
                ModSounds.PRYZENE_PLANET_THROW.get(), SoundSource.HOSTILE, 0.98F,
                isPhaseTwo() ? 0.96F : 1.0F);
        level.m_7967_(planet);
    }

    private void tickCrystalHide(ServerLevel level, @Nullable LivingEntity target, int remaining) {
        // Order matters. Tamed handling wins over the boss failure dance, which wins over the
        // escape flourish. The wild hide below runs only when none of them apply.
        if (LunarTaming.isTamed(this)) {
            tickTamedCrystalDance(level, target, remaining);
            return;
        }
        if (isBossCrystalFailureDance()) {
            tickBossCrystalFailureDance(level, target);
            return;
        }
        if (getCrystalEscapeTicks() > 0) {
            tickCrystalEscapeFlourish(level);
            return;
        }
        int total = isPhaseTwo() ? 440 : 300;
        int elapsed = total - remaining;
        m_20256_(Vec3.f_82478_);
        // Spawning happens once, 30 ticks in. After crystalHideSpawned is true this branch is
        // skipped.
        if (!crystalHideSpawned && elapsed >= 30) {
            // Crystals from an earlier hide are still around: cancel this attack
            if (hasOwnedCrystalHideCrystals(level)) {
                f_19804_.m_135381_(DATA_ATTACK, 0);
                f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
                // Cancelling clears the attack and its ticks and sets the cooldown to 24 instead
                // of the initial 85.
                attackCooldown = 24;
                return;
            }
            crystalHideSpawned = true;
            spawnCrystalHideField(level);
            // The escape flourish and the tamed dance set both flags back to false.
            m_6842_(true);
            m_20331_(true);
        }
        if (!crystalHideSpawned) {
            for (int i = 0; i < 5; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2.0;
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + i), 0.75F),
                        m_20185_() + Math.cos(angle) * 1.1,
                        m_20227_(0.55) + (f_19796_.m_188500_() - 0.5) * 2.0,
                        m_20189_() + Math.sin(angle) * 1.1, 1, 0.0, 0.02, 0.0, 0.0);
            }
        }
    }

    private void tickCrystalEscapeFlourish(ServerLevel level) {
        int remaining = getCrystalEscapeTicks();
        if (remaining <= 0) {
            return;
        }
        m_6842_(false);
        m_20331_(false);
        m_20242_(false);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);

        if ((remaining & 1) == 0) {
            for (int i = 0; i < 3; i++) {
                // The angle advances 0.18 per tick. The three stars sit on radii 0.45, 0.61 and
                // 0.77.
                double angle = (f_19797_ + i * 17) * 0.18;
                double radius = 0.45 + i * 0.16;
                Vector3f color = auroraColor(f_19797_ + i * 9);
                level.m_8767_(new StarParticleOptions(color, 0.14F + i * 0.02F),
                        m_20185_() + Math.cos(angle) * radius,
                        m_20227_(0.46) + 0.25 + i * 0.24,
                        m_20189_() + Math.sin(angle) * radius,
                        1, 0.0, 0.012, 0.0, 0.0);
            }
        }

        // The counter drops by one per tick and is never stored below 0. Particles appear only on
        // even values.
        remaining--;
        f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, Math.max(0, remaining));
        if (remaining <= 0) {
            m_20256_(Vec3.f_82478_);
        }
    }

    private void tickTamedCrystalDance(ServerLevel level, @Nullable LivingEntity combatTarget, int remaining) {
        int total = isPhaseTwo() ? 320 : 250;
        int elapsed = total - remaining;
        m_21573_().m_26573_();
        m_6842_(false);
        m_20331_(false);
        m_20242_(true);

        // For the first 16 ticks the mob bobs in place. Horizontal motion is damped to 72% per
        // tick, and vertical speed swings between 0.007 and 0.043.
        if (!crystalHideSpawned && elapsed < 16) {
            double bubble = 0.025 + Math.sin((f_19797_ + m_19879_()) * 0.22) * 0.018;
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.72, bubble, motion.f_82481_ * 0.72);
            if ((elapsed & 1) == 0) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + elapsed), 0.18F),
                        m_20185_(), m_20227_(0.6), m_20189_(), 2, 0.36, 0.52, 0.36, 0.025);
            }
            return;
        }
        if (!crystalHideSpawned) {
            // Leftover crystals from an earlier hide end the dance with false rather than spawning
            // a second field.
            if (hasOwnedCrystalHideCrystals(level)) {
                finishTamedCrystalDance(level, false);
                return;
            }
            crystalHideSpawned = true;
            spawnTamedCrystalField(level, combatTarget);
        }

        // Only live crystals owned by this mob inside the box grown by 42, 18, 42 count. If none
        // remain, the dance ends with true.
        List<AuroraCrystalHideCrystal> crystals = level.m_6443_(AuroraCrystalHideCrystal.class,
                m_20191_().m_82377_(42.0, 18.0, 42.0),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this));
        if (crystals.isEmpty()) {
            finishTamedCrystalDance(level, true);
            return;
        }

        // Keep the current target crystal while it lives, otherwise pick the nearest one
        AuroraCrystalHideCrystal crystal = null;
        // The kept crystal is looked up by id, so it can stay targeted outside the search box as
        // long as the list is non-empty.
        if (tamedCrystalTargetId >= 0) {
            Entity current = level.m_6815_(tamedCrystalTargetId);
            if (current instanceof AuroraCrystalHideCrystal candidate
                    && candidate.m_6084_() && candidate.isOwnedBy(this)) {
                crystal = candidate;
            }
        }
        if (crystal == null) {
            // The list is non-empty here, so min always finds a crystal.
            crystal = crystals.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (crystal == null) {
                finishTamedCrystalDance(level, true);
                return;
            }
            // A new target restarts the tap counter and its synced copy.
            tamedCrystalTargetId = crystal.m_19879_();
            tamedCrystalTapTicks = 0;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        }

        Vec3 crystalCenter = crystal.m_20182_().m_82520_(0.0, 0.72, 0.0);
        Vec3 selfCenter = m_20182_().m_82520_(0.0, m_20206_() * 0.56, 0.0);
        Vec3 toCrystal = crystalCenter.m_82546_(selfCenter);
        double distance = toCrystal.m_82553_();
        m_21563_().m_24950_(crystal.m_20185_(), crystal.m_20227_(0.65), crystal.m_20189_(), 48.0F, 42.0F);

        // A tap lasts 5 ticks, pressing in at 9% of the gap. Then the crystal is exploded and
        // removed, and the id is cleared so the next tick picks the nearest remaining crystal.
        if (tamedCrystalTapTicks > 0) {
            tamedCrystalTapTicks--;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, tamedCrystalTapTicks);
            double bob = Math.sin((f_19797_ + crystal.m_19879_()) * 0.65) * 0.018;
            m_20256_(toCrystal.m_82490_(0.09).m_82520_(0.0, bob, 0.0));
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + tamedCrystalTapTicks), 0.16F),
                    crystal.m_20185_(), crystal.m_20227_(0.6), crystal.m_20189_(), 1, 0.08, 0.10, 0.08, 0.018);
            if (tamedCrystalTapTicks <= 0 && crystal.m_6084_()) {
                explodeFailedCrystal(level, crystal);
                crystal.m_146870_();
                tamedCrystalTargetId = -1;
                m_20256_(m_20184_().m_82520_(0.0, 0.10, 0.0));
            }
            return;
        }

        // Within 1.35 of the crystal center a tap starts and motion is cut to 35%.
        if (distance <= 1.35) {
            tamedCrystalTapTicks = 5;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 5);
            m_20256_(m_20184_().m_82490_(0.35));
            return;
        }

        // Fly toward the crystal with a sideways wiggle and a slight vertical bob
        Vec3 direction = distance > 0.0001 ? toCrystal.m_82490_(1.0 / distance) : Vec3.f_82478_;
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // This vector is perpendicular in the horizontal plane. It falls back to +X when the
        // direction is straight up or down.
        Vec3 side = horizontal.m_82556_() > 0.0001
                ? new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82541_()
                : new Vec3(1.0, 0.0, 0.0);
        // The wiggle shrinks near the crystal: 0.16 beyond 6.4 blocks, 0.05 at 2 blocks.
        double wiggle = Math.sin((f_19797_ + m_19879_()) * 0.22) * Math.min(0.16, distance * 0.025);
        double lift = Math.sin((f_19797_ + crystal.m_19879_()) * 0.17) * 0.045;
        double speed = isPhaseTwo() ? 0.82 : 0.68;
        Vec3 desired = direction.m_82490_(speed).m_82549_(side.m_82490_(wiggle)).m_82520_(0.0, lift, 0.0);
        // Keeping 26% of the old motion and blending in 74% of the desired one smooths turns.
        m_20256_(m_20184_().m_82490_(0.26).m_82549_(desired.m_82490_(0.74)));
        if (f_19797_ % 2 == 0) {
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + crystal.getVariant()), 0.15F),
                    m_20185_(), m_20227_(0.48), m_20189_(), 1, 0.18, 0.24, 0.18, 0.018);
        }
    }
}

package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Avelation extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_CLONE_POSE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private final Set<UUID> cloneUuids = new HashSet<>();
    @Nullable
    private UUID whipVictimUuid;
    private boolean whipSlamDone;
    private int whipSlamAge;
    private boolean cloneResolved;
    private boolean cloneCorrect;
    private int cloneResolutionAge;

    public void onChipRainImpact(ServerLevel level, Vec3 impact, float damage) {
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                ModSounds.AVELATION_SFX_CARD_HIT_GROUND.get(), SoundSource.HOSTILE, 0.62f, 0.92f);
        burstAt(level, impact, 12, 0.14f);
        AvelationVfx.impact(level, impact, 1.15, f_19797_, false);
        emitSuitExplosion(level, impact.m_82520_(0.0, 0.22, 0.0));
        spawnShockwave(level, impact, 1, 0.20f, 7.4f, damage);
    }

    private void tickWhip(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 1) {
            play(level, ModSounds.AVELATION_SFX_WHIP_START.get(), 0.88f, 1.0f);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.35, 0.0));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.12, 0.0), 1.35, getAttackSeed() * 0.02, 0.13f);
            whipVictimUuid = null;
        }
        // Even ages from 18 to 30 give seven helix bursts.
        if (age >= 18 && age < 31 && (age & 1) == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.42, 0.75), age, 0.52, 1.85, 3, 0.10f);
        }
        if (age >= 20 && age < 32) {
            // Progress runs from 0 to 11 of 12 steps, ending just before the first strike at 31.
            AvelationVfx.whipIgnition(level, m_20182_(), m_146908_(), age - 20, 12);
        }
        if (age == 31) {
            whipStrike(level, 1, 3.0f);
            AvelationVfx.slashArc(level, m_20182_(), m_146908_(), 5.35, 0.78, false, 0.15f);
            play(level, ModSounds.AVELATION_SFX_WHIP_SLASH.get(), 0.88f, 0.96f);
        }
        if (age == 44) {
            whipStrike(level, 2, 3.25f);
            AvelationVfx.slashArc(level, m_20182_(), m_146908_(), 5.75, 1.04, true, 0.16f);
            play(level, ModSounds.AVELATION_SFX_WHIP_SLASH.get(), 0.92f, 1.04f);
        }
        if (age >= 50 && age <= 58 && target != null && target.m_6084_()) {
            Vec3 away = m_20182_().m_82546_(target.m_20182_());
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // The 1.0E-5 guard keeps a zero-length vector from being normalized when both are at
            // the same spot.
            if (away.m_82556_() > 1.0E-5) {
                m_20256_(away.m_82541_().m_82490_(0.30));
            }
        }

        if (age == 61) {
            play(level, ModSounds.AVELATION_SFX_WHIP_AIR_THROW.get(), 0.88f, 1.0f);
            Vec3 start = m_20182_().m_82520_(0.0, 1.28, 0.0);
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
            AvelationVfx.ribbonLine(level, start, start.m_82549_(forward.m_82490_(8.4)), 32, 0.105f, 0.18, 1);
            AvelationVfx.ribbonLine(level, start.m_82520_(0.0, 0.22, 0.0),
                    start.m_82549_(forward.m_82490_(8.4)).m_82520_(0.0, 0.22, 0.0), 32, 0.095f, 0.18, 4);
        }
        if (age == 64) {
            LivingEntity grabbed = findWhipGrabTarget(level, target);
            if (grabbed != null) {
                grabbed.f_19802_ = 0;
                boolean damaged = grabbed.m_6469_(m_269291_().m_269333_(this),
                        BossBalanceController.damage(this, getAttackState(), 3.5f));
                // The victim is recorded only when the grab damage lands, so the pull, launch and
                // slam steps below never act on an undamaged target.
                if (damaged) {
                    OverjoyedManager.apply(grabbed, 115);
                    whipVictimUuid = grabbed.m_20148_();
                    Vec3 toward = m_20182_().m_82520_(0.0, 1.15, 0.0).m_82546_(grabbed.m_20182_());
                    if (toward.m_82556_() > 1.0E-5) {
                        Vec3 pull = toward.m_82541_().m_82490_(0.48);
                        // The upward pull is at least 0.12 so the grabbed target is lifted even
                        // from above the boss.
                        grabbed.m_20334_(pull.f_82479_, Math.max(0.12, pull.f_82480_), pull.f_82481_);
                        grabbed.f_19864_ = true;
                    }
                    playAt(level, grabbed.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.94f, 1.0f);
                    AvelationVfx.impact(level, grabbed.m_20182_().m_82520_(0.0, grabbed.m_20206_() * 0.45, 0.0),
                            0.78, age, false);
                }
            }
        }

        // The victim is looked up again every tick from the stored UUID; it stays null until a
        // grab succeeds, because age 1 clears it.
        LivingEntity victim = resolveWhipVictim(level);
        if (age >= 65 && age <= 72 && victim != null && victim.m_6084_()) {
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_());
            Vec3 desired = m_20182_().m_82549_(forward.m_82490_(2.25)).m_82520_(0.0, 1.25, 0.0);
            Vec3 pull = desired.m_82546_(victim.m_20182_());
            // 0.02 is a squared length, about 0.14 blocks; closer than that the victim is left
            // alone instead of jittering around the point.
            if (pull.m_82556_() > 0.02) {
                // Pull speed is 0.34 plus 0.075 per block of distance, capped at 0.82, which is
                // reached at 6.4 blocks.
                Vec3 motion = pull.m_82541_().m_82490_(Math.min(0.82, 0.34 + pull.m_82553_() * 0.075));
                victim.m_20256_(motion);
                victim.f_19864_ = true;
            }
        }
        if (age == 74 && victim != null && victim.m_6084_()) {
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_());
            victim.m_20334_(forward.f_82479_ * 0.12, 1.48, forward.f_82481_ * 0.12);
            victim.f_19864_ = true;
            playAt(level, victim.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.96f, 1.08f);
            burstAt(level, victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.45, 0.0), 16, 0.15f);
            AvelationVfx.revealColumn(level, victim.m_20182_(), Math.max(2.2, victim.m_20206_() + 1.1), 18, age);
        }
        if (age == 80 && victim != null && victim.m_6084_() && !whipSlamDone) {
            Vec3 motion = victim.m_20184_();
            victim.m_20334_(motion.f_82479_ * 0.16, -2.15, motion.f_82481_ * 0.16);
            victim.f_19864_ = true;
        }
        // While the victim is airborne, its fall is held at 1.55 or faster and its horizontal
        // speed is damped to 72%; the first grounded tick triggers the slam exactly once.
        if (age >= 81 && !whipSlamDone && victim != null && victim.m_6084_()) {
            if (!victim.m_20096_()) {
                Vec3 motion = victim.m_20184_();
                if (motion.f_82480_ > -1.55) {
                    victim.m_20334_(motion.f_82479_ * 0.72, -1.55, motion.f_82481_ * 0.72);
                    victim.f_19864_ = true;
                }
            } else {
                whipSlamDone = true;
                whipSlamAge = age;
                Vec3 impact = new Vec3(victim.m_20185_(), victim.m_20186_() + 0.04, victim.m_20189_());
                victim.f_19802_ = 0;
                victim.m_6469_(m_269291_().m_269333_(this),
                        BossBalanceController.damage(this, getAttackState(), 4.75f));
                OverjoyedManager.apply(victim, 155);
                level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                        ModSounds.AVELATION_SFX_WHIP_SLAM_HIT.get(), SoundSource.HOSTILE, 0.96f, 1.0f);
                burstAt(level, impact, 30, 0.20f);
                AvelationVfx.impact(level, impact, 2.15, age, true);
                spawnShockwave(level, impact, 2, 0.25f, 8.2f, 3.25f);
            }
        }
        // The fade sound plays 16 ticks after the slam, and the attack ends once more than 18
        // ticks have passed.
        if (whipSlamDone && age == whipSlamAge + 16) {
            play(level, ModSounds.AVELATION_SFX_PROP_FADE.get(), 0.74f, 1.0f);
        }
        if (whipSlamDone && age > whipSlamAge + 18) {
            finishAttack();
        } else if (age > 124) {
            finishAttack();
        }
    }

    private void whipStrike(ServerLevel level, int strike, float damage) {
        Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
        AABB broad = m_20191_().m_82377_(6.2, 3.6, 6.2);
        broad = DebugHitboxController.adjustAabb(this, BossBalanceController.attackSlot(this, 4), "boss", broad);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, broad,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e))) {
            Vec3 delta = entity.m_20191_().m_82399_().m_82546_(m_20191_().m_82399_());
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            double forwardDistance = horizontal.m_82526_(forward);
            // forwardDistance is the projection on the unit facing vector, so anything behind or
            // almost level with the boss is skipped.
            if (forwardDistance < 0.15 || forwardDistance > 5.9) {
                continue;
            }
            // The hit cone widens with distance in front of the boss.
            Vec3 lateral = horizontal.m_82546_(forward.m_82490_(forwardDistance));
            // At the far edge, 5.9 blocks ahead, the allowed side offset is 1.55 + 5.9 * 0.30 =
            // 3.32 blocks; squared lengths are compared so no square root is needed.
            double allowedSide = 1.55 + forwardDistance * 0.30;
            if (lateral.m_82556_() > allowedSide * allowedSide || Math.abs(delta.f_82480_) > 3.4) {
                continue;
            }
            entity.f_19802_ = 0;
            boolean damaged = entity.m_6469_(m_269291_().m_269333_(this),
                    BossBalanceController.damage(this, getAttackState(), damage));
            // Targets that refuse the damage get no debuff, no pull and no hit sound.
            if (!damaged) {
                continue;
            }
            // Strike 1 applies 105 and strike 2 applies 120.
            OverjoyedManager.apply(entity, 90 + strike * 15);
            Vec3 toward = m_20182_().m_82520_(0.0, 0.9, 0.0).m_82546_(entity.m_20182_());
            if (toward.m_82556_() > 1.0E-5) {
                Vec3 pull = toward.m_82541_().m_82490_(0.24);
                // This keeps 62% of the target's current motion, adds a 0.24 pull toward the boss,
                // and always adds at least 0.04 upward.
                entity.m_20256_(entity.m_20184_().m_82490_(0.62)
                        .m_82520_(pull.f_82479_, Math.max(0.04, pull.f_82480_ * 0.35), pull.f_82481_));
                entity.f_19864_ = true;
            }
            playAt(level, entity.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.88f,
                    strike == 1 ? 0.96f : 1.04f);
        }
    }

    @Nullable
    private LivingEntity findWhipGrabTarget(ServerLevel level, @Nullable LivingEntity preferred) {
        Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
        Vec3 origin = m_20191_().m_82399_();
        AABB scan = m_20191_().m_82377_(8.0, 7.0, 8.0);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, scan,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e));
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            Vec3 delta = e.m_20191_().m_82399_().m_82546_(origin);
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            double fd = horizontal.m_82526_(forward);
            if (fd < 0.35 || fd > 8.35) {
                continue;
            }
            Vec3 lateral = horizontal.m_82546_(forward.m_82490_(fd));
            // 9.9225 is 3.15 squared, so the grab lane is a fixed 3.15 blocks to each side, unlike
            // the widening strike cone.
            if (lateral.m_82556_() > 9.9225 || Math.abs(delta.f_82480_) > 6.8) {
                continue;
            }
            // The preferred target always wins; otherwise the nearest candidate is taken.
            double score = e == preferred ? -1000.0 : delta.m_82556_();
            // A preferred target outside the forward, side or height limits is never picked, since
            // it is skipped before scoring.
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    private void tickCloneGamble(ServerLevel level, int age) {
        Vec3 castCenter = getAttackAnchor().m_82520_(0.0, 1.2, 0.0);
        if (age == 1) {
            showCloneGambleTitle(level, Component.m_237113_("CLONE GAMBLE").m_130940_(ChatFormatting.RED),
                    Component.m_237113_("Find the real Avelation!").m_130940_(ChatFormatting.DARK_RED), 70);
            AvelationVfx.casinoCrown(level, getAttackAnchor().m_82520_(0.0, 0.12, 0.0), 4.25, getAttackSeed() * 0.015, 0.15f);
        }
        if (age == 10) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START.get(), 0.18f, 1.0f);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START_2.get(), 0.12f, 1.0f);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START_5.get(), 0.10f, 1.0f);
            emitStarSigil(level, visualPointInFront(1.35, 0.95));
        }
        if (age >= 10 && age < 22 && (age & 1) == 0) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.18, 0.0), age, 0.88, 2.35, 4, 0.12f);
        }
        if (age == 22) {
            // Every exit shown here calls m_6842_(false) again, either at resolution step 20 or at
            // the age-400 timeout.
            m_6842_(true);
            burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), 18, 0.14f);
            AvelationVfx.impact(level, m_20182_().m_82520_(0.0, 1.05, 0.0), 1.65, age, true);
        }
        if (age == 30) {
            spawnClones(level);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), 0.90f, 1.0f);
        }
        // Because this is an equality test, the warning plays once: at age 300 when enraged,
        // otherwise at 260.
        if (!cloneResolved && age == (isEnraged() ? 300 : 260)) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_WARNING.get(), 0.86f, 1.0f);
            playVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_WAIT_P2.get()
                    : ModSounds.AVELATION_VOICE_CLONE_WAIT_P1.get(), isEnraged() ? 84 : 73);
        }
        // With no choice made by age 330, the gamble is forced to resolve with false.
        if (!cloneResolved && age >= 330) {
            resolveCloneChoice(false, null, null);
        }

        if (cloneResolved) {
            // The counter starts only after resolution; a wrong result explodes at 18, cleans up
            // at 20 and ends after 34, while a correct one ends after 94.
            cloneResolutionAge++;
            if (!cloneCorrect && cloneResolutionAge == 18) {
                explodeWrongClones(level);
            }
            if (cloneResolutionAge == 20) {
                playAt(level, m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), 0.72f, 0.82f);
                cleanupClones(level);
                m_6842_(false);
                burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), cloneCorrect ? 12 : 18, cloneCorrect ? 0.13f : 0.16f);
            }
            if (cloneCorrect && cloneResolutionAge >= 20 && (cloneResolutionAge & 1) == 0) {
                double spin = cloneResolutionAge * 0.42;
                for (int i = 0; i < 3; i++) {
                    // Three stars spaced 120 degrees apart circle at a 0.55 radius; spin advances
                    // 0.84 radians per emission because only even counts draw.
                    double angle = spin + i * (Math.PI * 2.0 / 3.0);
                    level.m_8767_(new StarParticleOptions(new Vector3f(1.0f, 0.88f, 0.08f), 0.16f),
                            m_20185_() + Math.cos(angle) * 0.55,
                            m_20186_() + 2.15 + Math.sin(spin * 0.7 + i) * 0.08,
                            m_20189_() + Math.sin(angle) * 0.55,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            int resolutionEnd = cloneCorrect ? 94 : 34;
            if (cloneResolutionAge > resolutionEnd) {
                finishAttack();
            }
        } else if (age > 400) {
            cleanupClones(level);
            m_6842_(false);
            finishAttack();
        }
    }

    private void spawnClones(ServerLevel level) {
        // Clones from an earlier cast are cleared first, so the tracked UUID set only holds this
        // layout.
        cleanupClones(level);
        // The layout depends only on the attack seed, the clone count and the live variables;
        // adding or reordering random draws changes every placement.
        Random seeded = new Random(getAttackSeed() * 81799L);
        Vec3 center = getAttackAnchor();
        // Overrides are clamped to 2..20; otherwise 7 clones, or 15 when enraged.
        int cloneCount = LiveVariableController.overridden(this, "clone_count")
                ? Mth.m_14045_(LiveVariableController.getInt(this, "clone_count", 7), 2, 20)
                : (isEnraged() ? 15 : 7);
        int correctIndex = seeded.nextInt(cloneCount);
        // These defaults are always overwritten in the loop, because correctIndex is below
        // cloneCount, even if that clone fails to spawn.
        Vec3 correctPosition = m_20182_();
        float correctYaw = m_146908_();
        int correctPose = seeded.nextInt(8);

        for (int i = 0; i < cloneCount; i++) {
            // Clones are evenly spaced with up to 0.44 radians of jitter; with 7 clones the base
            // step is about 0.90 radians.
            double angle = Math.PI * 2.0 * i / cloneCount + seeded.nextDouble() * 0.44;
            // With the default values the radius ranges from 4.0 to 8.2 blocks around the anchor.
            double radius = LiveVariableController.get(this, "clone_radius_min", 4.0f)
                    + seeded.nextDouble() * LiveVariableController.get(this, "clone_radius_span", 4.2f);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            Vec3 pos = new Vec3(x, groundY(level, x, z) + 0.05, z);
            // The fallback uses the boss's own position rather than the anchor, and it is not
            // checked again.
            if (!isSafeBossDestination(level, pos)) {
                double fallbackX = m_20185_() + Math.cos(angle) * 4.0;
                double fallbackZ = m_20189_() + Math.sin(angle) * 4.0;
                pos = new Vec3(fallbackX, groundY(level, fallbackX, fallbackZ) + 0.05, fallbackZ);
            }
            float yaw = seeded.nextFloat() * 360.0f;
            int pose = seeded.nextInt(8);
            boolean correct = i == correctIndex;
            if (correct) {
                correctPosition = pos;
                correctYaw = yaw;
                correctPose = pose;
            }
            AvelationClone clone = ModEntities.AVELATION_CLONE.get().m_20615_(level);
            if (clone != null) {
                clone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0f);
                // Wrong clones are numbered without the correct slot so their variants stay consecutive.
                int wrongOrdinal = i < correctIndex ? i : i - 1;
                int[] variantOrder = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
                // For example, with 7 clones and correctIndex 3, wrong ordinals 0..5 get variants
                // 1..6; with 15 clones the variants wrap after 8.
                int cloneVariant = correct ? 0 : variantOrder[Math.floorMod(wrongOrdinal, variantOrder.length)];
                clone.configure(this, pose, correct, cloneVariant);
                // Only clones actually added to the level are tracked for cleanup.
                if (level.m_7967_(clone)) {
                    cloneUuids.add(clone.m_20148_());
                    AvelationVfx.revealColumn(level, pos, 2.55, 13, getAttackSeed() + i * 5);
                    AvelationVfx.ring(level, pos.m_82520_(0.0, 0.08, 0.0), 0.76, 10, angle, 0.10f);
                }
            }
        }

        // The boss itself takes the place of the correct clone.
        m_7678_(correctPosition.f_82479_, correctPosition.f_82480_, correctPosition.f_82481_, correctYaw, 0.0f);
        // Body and head yaw are set as well, so the boss faces exactly as the correct clone would.
        f_20883_ = correctYaw;
        m_5616_(correctYaw);
        // The pose is synced so the boss shows the same pose picked for the correct slot.
        f_19804_.m_135381_(DATA_CLONE_POSE, correctPose);
        burstAt(level, center.m_82520_(0.0, 1.0, 0.0), 24, 0.16f);
        AvelationVfx.casinoCrown(level, center.m_82520_(0.0, 0.10, 0.0),
                Math.max(4.2, LiveVariableController.get(this, "clone_radius_min", 4.0f)),
                getAttackSeed() * 0.01, 0.12f);
    }

}

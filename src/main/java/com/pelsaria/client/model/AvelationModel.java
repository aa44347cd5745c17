/*
 * Poses a player-shaped model for an Avelation on each call to m_6973_. The parent class first
 * sets a base pose with the walk-position argument forced to zero. An idle loop, a target-acquire
 * turn, a dash lean and one attack pose chosen by the entity's attack state are then layered on,
 * followed by snap and flinch overlays. Every step writes rotation fields on the shared parts
 * f_102810_, f_102808_, f_102811_, f_102812_, f_102813_ and f_102814_, so later steps override or
 * add to earlier ones and call order decides the result. stabilizeTorsoRig then limits f_102810_,
 * each part goes to m_104315_ on a companion field, and AnimationEditorController sees the
 * finished model last.
 */
package com.pelsaria.client.model;

import com.pelsaria.client.debug.AnimationEditorController;
import com.pelsaria.entity.custom.Avelation;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only model. All pose state lives in the inherited part fields, so values from one call
 * remain on the instance into the next unless the parent call or a later step overwrites them.
 */
@OnlyIn(Dist.CLIENT)
public class AvelationModel extends PlayerModel<Avelation> {
    public AvelationModel(ModelPart root) {
        super(root, false);
    }

    /**
     * Order matters here. Idle and reactive layers come first, attack poses replace many of those
     * values, and overlays follow. stabilizeTorsoRig must run before the parts are handed to their
     * companions, so those companions get the limited values.
     */
    @Override
    public void m_6973_(Avelation entity, float walkSpeed, float walkPos, float age, float yaw, float pitch) {
        // walkPos is replaced by 0.0F, so the parent never receives this entity's walk position;
        // walkSpeed and the other arguments pass through unchanged.
        super.m_6973_(entity, walkSpeed, 0.0F, age, yaw, pitch);

        // The idle loop plays only while the attack state is 0; states 1 to 9 pick a pose in the
        // switch below.
        boolean canRest = entity.getAttackState() == 0;
        if (canRest) {
            // act is a per-entity clock: age shifted by 13.7 times m_19879_(), so entities with
            // different values of it are out of step. seq folds it into a 240-unit loop, so act
            // 250 gives seq 10.
            float act = age + entity.m_19879_() * 13.7F;
            float seq = act % 240.0F;
            // breath and drift use different rates, 0.055 and 0.031 with a 1.4 offset, so they do
            // not move together.
            float breath = Mth.m_14031_(act * 0.055F);
            float drift = Mth.m_14031_(act * 0.031F + 1.4F);
            // Three non-overlapping windows in the 240 loop: nod over 34 to 82, flick over 104 to
            // 143 and tremble over 174 to 216, each with its own ease length. At seq 40, nod hands
            // smooth the arguments 0.5 and 3.5.
            float nod = window(seq, 34.0F, 82.0F, 12.0F);
            float flick = window(seq, 104.0F, 143.0F, 9.0F);
            float tremble = window(seq, 174.0F, 216.0F, 8.0F);

            // f_102810_ fields are assigned outright. f_102808_'s f_104203_ and f_104204_ use +=
            // so they build on what the parent call left, while its f_104205_ is assigned.
            this.f_102810_.f_104203_ = 0.035F + drift * 0.025F;
            this.f_102810_.f_104204_ = breath * 0.075F - nod * 0.130F;
            this.f_102810_.f_104205_ = breath * 0.095F + nod * 0.120F;
            this.f_102808_.f_104203_ += 0.055F + drift * 0.045F;
            this.f_102808_.f_104204_ += -breath * 0.120F + nod * 0.190F;
            this.f_102808_.f_104205_ = -breath * 0.200F - nod * 0.220F;

            this.f_102811_.f_104203_ = -0.180F + drift * 0.080F;
            this.f_102812_.f_104203_ = 0.100F - drift * 0.060F;
            this.f_102811_.f_104204_ = -0.120F + breath * 0.050F;
            this.f_102812_.f_104204_ = 0.160F - breath * 0.040F;
            this.f_102811_.f_104205_ = 0.340F + breath * 0.090F;
            this.f_102812_.f_104205_ = -0.460F + breath * 0.070F;

            // armTremble goes onto the two parts with opposite signs so they move in mirror, and
            // it is scaled by tremble, so it acts only as far as that window lets it.
            float armTremble = tremble * Mth.m_14031_(act * 0.88F) * 0.150F;
            this.f_102811_.f_104205_ += armTremble;
            this.f_102812_.f_104205_ -= armTremble;
            this.f_102808_.f_104205_ += tremble * Mth.m_14031_(act * 0.44F) * 0.055F;

            // Per unit of flick, f_102813_'s f_104203_ drops by 0.82 while f_102814_'s rises by
            // 0.12.
            this.f_102813_.f_104203_ = 0.120F + Mth.m_14031_(act * 0.070F) * 0.055F - flick * 0.820F;
            this.f_102814_.f_104203_ = 0.035F - Mth.m_14031_(act * 0.070F) * 0.050F + flick * 0.120F;
            this.f_102813_.f_104205_ = 0.075F + flick * 0.090F;
            this.f_102814_.f_104205_ = -0.095F;
        } else {
            // During an attack, f_104205_ on these four parts is reset to 0. Otherwise idle values
            // from an earlier call would carry into attack poses, which set f_104205_ only in some
            // phases.
            this.f_102810_.f_104205_ = 0.0F;
            this.f_102808_.f_104205_ = 0.0F;
            this.f_102813_.f_104205_ = 0.0F;
            this.f_102814_.f_104205_ = 0.0F;
        }

        // acquire grows toward 1 as acquireTicks falls toward 0. For example, 8 ticks gives 0.5,
        // which reaches m_14036_ as 1.6 for the f_102808_ factor and as 0.54 for the f_102810_
        // share.
        int acquireTicks = entity.getTargetAcquireTicks();
        if (acquireTicks > 0 && entity.getAttackState() == 0) {
            float acquire = 1.0F - acquireTicks / 16.0F;
            this.f_102808_.f_104204_ *= Mth.m_14036_(acquire * 3.2F, 0.25F, 1.0F);
            // f_102810_'s f_104204_ is rebuilt from the already scaled f_102808_ value, so these
            // two lines must stay in this order.
            this.f_102810_.f_104204_ = this.f_102808_.f_104204_ * Mth.m_14036_((acquire - 0.20F) * 1.8F, 0.0F, 0.65F);
        }

        // The dash overrides eight idle values, all scaled by getDashTicks() / 9. For example, 3
        // ticks gives 0.333 as the first argument to m_14036_.
        if (entity.getDashTicks() > 0 && entity.getAttackState() == 0) {
            float dash = Mth.m_14036_(entity.getDashTicks() / 9.0F, 0.0F, 1.0F);
            this.f_102810_.f_104203_ = -0.430F * dash;
            this.f_102808_.f_104203_ += 0.140F * dash;
            this.f_102811_.f_104203_ = 0.550F * dash;
            this.f_102812_.f_104203_ = 0.550F * dash;
            this.f_102811_.f_104205_ = 0.620F * dash;
            this.f_102812_.f_104205_ = -0.620F * dash;
            this.f_102813_.f_104203_ = -0.160F * dash;
            this.f_102814_.f_104203_ = 0.050F * dash;
        }

        // ticks is the attack age used by every phase table below. States outside 1 to 9 leave the
        // pose as built so far.
        int state = entity.getAttackState();
        int ticks = entity.getAttackAge();
        switch (state) {
            case 1 -> ricochetPose(entity, ticks, age);
            case 2 -> barragePose(entity, ticks, age);
            case 3 -> chipPose(ticks, age);
            case 4 -> whipPose(ticks);
            case 5 -> clonePose(entity, ticks, age);
            case 6 -> blindBoxPose(ticks, age);
            case 7 -> scythePose(ticks, age);
            case 8 -> enragePose(ticks, age);
            case 9 -> ultimatePose(entity, ticks, age);
            default -> {
            }
        }

        // The snap overlay runs after the attack switch, so on snap frames its f_102811_ values
        // replace whatever the attack pose set.
        if (isSnapFrame(entity)) {
            applySnapPose(entity.getCardCollapseAge() > 0 ? entity.getCardCollapseAge() : ticks);
        }

        // The flinch applies only when not attacking. Reaction ticks of 18, 9 and 1 give m_14031_
        // arguments of 0, π/2 and 17π/18.
        if (entity.getReactionTicks() > 0 && state == 0) {
            float flinch = Mth.m_14031_((18 - entity.getReactionTicks()) / 18.0F * (float) Math.PI);
            this.f_102808_.f_104205_ += 0.420F * flinch;
            this.f_102811_.f_104203_ = -1.150F * flinch;
            this.f_102812_.f_104203_ = -0.860F * flinch;
            this.f_102811_.f_104205_ = 0.360F * flinch;
            this.f_102812_.f_104205_ = -0.360F * flinch;
        }

        // This must follow every pose layer so that any value pushed past the limits is
        // redistributed, and it must precede the hand-off below.
        stabilizeTorsoRig();

        // Each rotated part is passed to m_104315_ on its companion field. Because this runs after
        // stabilizeTorsoRig, the companions see the final values.
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103374_.m_104315_(this.f_102812_);
        this.f_103377_.m_104315_(this.f_102813_);
        this.f_103376_.m_104315_(this.f_102814_);
        this.f_103378_.m_104315_(this.f_102810_);
        this.f_102809_.m_104315_(this.f_102808_);
        // The editor hook runs last, so it sees the fully built pose.
        AnimationEditorController.observeAndApply(entity, this);
    }

    // Clamps the body rotation and hands the clipped amount over to head and arms.
    private void stabilizeTorsoRig() {
        // The part of f_102810_ pitch beyond what m_14036_ returns is not dropped. 52% goes to
        // f_102808_ and 28% to each of f_102811_ and f_102812_. If 0.34 comes back as 0.24,
        // pitchOver is 0.10, giving +0.052 and +0.028 each.
        float bodyPitch = Mth.m_14036_(this.f_102810_.f_104203_, -0.220F, 0.240F);
        float pitchOver = this.f_102810_.f_104203_ - bodyPitch;
        this.f_102810_.f_104203_ = bodyPitch;
        this.f_102808_.f_104203_ += pitchOver * 0.520F;
        this.f_102811_.f_104203_ += pitchOver * 0.280F;
        this.f_102812_.f_104203_ += pitchOver * 0.280F;

        // The same split applies to f_104204_, with limits ±0.42 and shares of 38% and 24% each.
        // If 0.50 comes back as 0.42, yawOver is 0.08, giving +0.0304 and +0.0192.
        float bodyYaw = Mth.m_14036_(this.f_102810_.f_104204_, -0.420F, 0.420F);
        float yawOver = this.f_102810_.f_104204_ - bodyYaw;
        this.f_102810_.f_104204_ = bodyYaw;
        this.f_102808_.f_104204_ += yawOver * 0.380F;
        this.f_102811_.f_104204_ += yawOver * 0.240F;
        this.f_102812_.f_104204_ += yawOver * 0.240F;

        // For f_104205_ the limit is ±0.20 and the shares are 42% and 22%. On all three axes,
        // f_102811_ and f_102812_ receive less than f_102808_.
        float bodyRoll = Mth.m_14036_(this.f_102810_.f_104205_, -0.200F, 0.200F);
        float rollOver = this.f_102810_.f_104205_ - bodyRoll;
        this.f_102810_.f_104205_ = bodyRoll;
        this.f_102808_.f_104205_ += rollOver * 0.420F;
        this.f_102811_.f_104205_ += rollOver * 0.220F;
        this.f_102812_.f_104205_ += rollOver * 0.220F;
    }

    /**
     * Three stages by attack age: ticks 0 to 39 are a wobbling raise, 40 to 77 a held load with a
     * small wave, and from 78 throw frames that are posed only near a throw tick.
     */
    private void ricochetPose(Avelation entity, int ticks, float age) {
        if (ticks < 40) {
            float adjust = Mth.m_14031_(age * 1.05F);
            this.f_102810_.f_104203_ = 0.080F;
            this.f_102811_.f_104203_ = -1.250F + adjust * 0.160F;
            this.f_102812_.f_104203_ = -1.250F - adjust * 0.160F;
            this.f_102811_.f_104204_ = -0.540F + adjust * 0.340F;
            this.f_102812_.f_104204_ = 0.540F + adjust * 0.340F;
            this.f_102808_.f_104203_ += 0.180F;
        } else if (ticks < 78) {
            float load = Mth.m_14031_(age * 0.42F) * 0.120F;
            this.f_102811_.f_104203_ = -1.450F + load;
            this.f_102811_.f_104204_ = -0.340F;
            this.f_102812_.f_104203_ = 0.200F;
            this.f_102810_.f_104204_ = -0.160F;
        } else {
            // close is the offset from the nearest throw tick within ±7, or -99 when none is in
            // range; enraged entities also throw at 112. Only offsets 0 to 7 are posed, so tick 85
            // gives 5, while tick 75 gives -5 and is skipped.
            int close = entity.isEnraged()
                    ? nearestThrow(ticks, 80, 112)
                    : nearestThrow(ticks, 80);
            if (close >= 0) {
                // The mode is 0 for the first throw. For an enraged entity at tick 102 or later it
                // is 1, so the throw at 112 uses the mode 1 pose.
                int phase = entity.isEnraged() && ticks >= 102
                        ? (ticks >= 134 ? 2 : 1)
                        : 0;
                throwPose(close, phase);
            }
        }
    }

    /**
     * Ticks 0 to 35 crouch. Ticks 36 to 51 and any tick after 151 leave earlier layers untouched,
     * and ticks 52 to 151 cycle through 8-tick moves.
     */
    private void barragePose(Avelation entity, int ticks, float age) {
        if (ticks < 36) {
            float crouch = Mth.m_14031_(age * 1.10F);
            this.f_102811_.f_104203_ = -1.160F + crouch * 0.200F;
            this.f_102812_.f_104203_ = -1.160F - crouch * 0.200F;
            this.f_102811_.f_104204_ = -0.480F + crouch * 0.300F;
            this.f_102812_.f_104204_ = 0.480F + crouch * 0.300F;
            this.f_102808_.f_104203_ += 0.160F;
            return;
        }

        if (ticks < 52 || ticks > 151) {
            return;
        }

        // local is the position in an 8-tick slot anchored at tick 58, and wave is the slot index.
        // floorMod keeps local in 0..7 before 58, so tick 52 gives 2. Integer division truncates
        // toward zero, so ticks 52 to 65 all count as wave 0.
        int local = Math.floorMod(ticks - 58, 8);
        int wave = Math.max(0, (ticks - 58) / 8);
        // pulse passes local / 7 to m_14036_: 0 on a slot's first tick and 1 on its last.
        float pulse = Mth.m_14036_(local / 7.0F, 0.0F, 1.0F);
        // getAttackSeed() shifts the move order. floorMod keeps the case in 0..6 even for a
        // negative seed; seed 5 with wave 1 gives case 6, which is the default.
        switch (Math.floorMod(entity.getAttackSeed() + wave, 7)) {
            // local - 3 spans -3 to 4, so throwPose computes (local + 5) / 10 values from 0.2 to
            // 0.9.
            case 0 -> throwPose(local - 3, 0);
            case 1 -> throwPose(local - 3, 1);
            case 2 -> {
                this.f_102810_.f_104203_ = -0.200F * Mth.m_14031_(pulse * (float) Math.PI);
                this.f_102811_.f_104203_ = -1.350F;
                this.f_102812_.f_104203_ = -1.350F;
            }
            case 3 -> {
                this.f_102810_.f_104204_ = Mth.m_14031_(pulse * (float) Math.PI) * 0.340F;
                this.f_102811_.f_104203_ = -1.150F;
                this.f_102811_.f_104205_ = 0.680F;
            }
            case 4 -> {
                this.f_102811_.f_104203_ = -2.150F;
                this.f_102810_.f_104203_ = 0.140F;
            }
            case 5 -> {
                this.f_102810_.f_104204_ = Mth.m_14031_(pulse * (float) Math.PI) * 0.380F;
                this.f_102811_.f_104203_ = -1.200F;
            }
            default -> {
                this.f_102813_.f_104203_ = -0.850F * Mth.m_14031_(pulse * (float) Math.PI);
                this.f_102810_.f_104203_ = -0.120F;
                this.f_102811_.f_104203_ = 0.400F;
            }
        }
    }

    /**
     * Five stages: charge 0 to 17, lift 18 to 29, snap 30 to 41, hold 42 to 73 and reset from 74.
     * In the first three, each stage's starting m_14179_ values repeat the previous stage's end;
     * f_102810_'s f_104204_ goes 0 to -0.78, -0.78 to -1.08, then -1.08 to -0.46.
     */
    private void chipPose(int ticks, float age) {
        if (ticks < 18) {
            float charge = smooth(ticks / 18.0F);
            this.f_102810_.f_104204_ = Mth.m_14179_(charge, 0.0F, -0.780F);
            this.f_102808_.f_104204_ += 0.180F * charge;
            this.f_102811_.f_104203_ = Mth.m_14179_(charge, -0.550F, -1.180F);
            this.f_102811_.f_104204_ = -0.280F - 0.180F * charge;
            this.f_102812_.f_104203_ = 0.160F * charge;
            this.f_102812_.f_104204_ = 0.180F * charge;
        } else if (ticks < 30) {
            float lift = smooth((ticks - 18) / 12.0F);
            this.f_102810_.f_104204_ = Mth.m_14179_(lift, -0.780F, -1.080F);
            this.f_102810_.f_104203_ = -0.100F * lift;
            this.f_102811_.f_104203_ = Mth.m_14179_(lift, -1.180F, 0.520F);
            this.f_102811_.f_104204_ = Mth.m_14179_(lift, -0.460F, -0.200F);
            this.f_102811_.f_104205_ = Mth.m_14179_(lift, 0.0F, 0.320F);
            this.f_102812_.f_104203_ = -0.380F * lift;
            this.f_102812_.f_104204_ = 0.280F * lift;
            this.f_102808_.f_104204_ += 0.240F;
        } else if (ticks < 42) {
            float snap = smooth((ticks - 30) / 12.0F);
            float stop = Mth.m_14031_(snap * (float) Math.PI);
            this.f_102810_.f_104204_ = Mth.m_14179_(snap, -1.080F, -0.460F);
            this.f_102810_.f_104203_ = Mth.m_14179_(snap, -0.100F, 0.160F);
            this.f_102811_.f_104203_ = Mth.m_14179_(snap, 0.520F, -2.920F);
            this.f_102811_.f_104204_ = Mth.m_14179_(snap, -0.200F, -0.580F);
            this.f_102811_.f_104205_ = Mth.m_14179_(snap, 0.320F, -0.120F);
            this.f_102812_.f_104203_ = -0.620F * stop;
            this.f_102812_.f_104204_ = 0.300F * stop;
            this.f_102808_.f_104203_ -= 0.100F * stop;
        } else if (ticks < 74) {
            // cycle passes (ticks - 42) / 32 times π to m_14031_, so tick 58 gives π/2.
            float cycle = Mth.m_14031_(((ticks - 42) / 32.0F) * (float) Math.PI);
            this.f_102810_.f_104204_ = -0.320F * (1.0F - cycle);
            this.f_102811_.f_104203_ = -2.340F + cycle * 0.180F;
            this.f_102812_.f_104203_ = -2.340F + cycle * 0.180F;
            this.f_102811_.f_104204_ = -0.460F;
            this.f_102812_.f_104204_ = 0.460F;
        } else {
            // reset covers ticks 74 to 84 through (ticks - 74) / 10; later ticks pass values above
            // 1 to m_14036_.
            float reset = Mth.m_14036_((ticks - 74) / 10.0F, 0.0F, 1.0F);
            this.f_102811_.f_104203_ = Mth.m_14179_(reset, -2.300F, 0.620F);
            this.f_102812_.f_104203_ = Mth.m_14179_(reset, -2.300F, 0.620F);
            this.f_102810_.f_104203_ = 0.200F * reset;
        }
    }

    /**
     * Seven stages by attack age: windup 0 to 22, prepare 23 to 36, sweep 37 to 49, recover 50 to
     * 61, clap 62 to 73, raise 74 to 83 and lower from 84. In every stage that sets them,
     * f_102811_ and f_102812_ take opposite signs on f_104204_ and f_104205_.
     */
    private void whipPose(int ticks) {
        if (ticks < 23) {
            float windup = smooth(Mth.m_14036_(ticks / 23.0F, 0.0F, 1.0F));
            this.f_102810_.f_104203_ = 0.120F * windup;
            this.f_102811_.f_104203_ = Mth.m_14179_(windup, 0.150F, -0.920F);
            this.f_102812_.f_104203_ = Mth.m_14179_(windup, 0.150F, -0.920F);
            this.f_102811_.f_104204_ = -0.720F * windup;
            this.f_102812_.f_104204_ = 0.720F * windup;
            this.f_102811_.f_104205_ = 0.280F * windup;
            this.f_102812_.f_104205_ = -0.280F * windup;
        } else if (ticks < 37) {
            // The middle stages divide by their own length, so tick 30 gives prepare an argument
            // of 7 / 14 = 0.5.
            float prepare = smooth((ticks - 23) / 14.0F);
            this.f_102810_.f_104204_ = Mth.m_14179_(prepare, -0.240F, 0.180F);
            this.f_102811_.f_104203_ = -1.180F;
            this.f_102812_.f_104203_ = -1.180F;
            this.f_102811_.f_104204_ = Mth.m_14179_(prepare, -1.020F, 0.720F);
            this.f_102812_.f_104204_ = Mth.m_14179_(prepare, 1.020F, -0.720F);
            this.f_102811_.f_104205_ = Mth.m_14179_(prepare, 0.420F, -0.340F);
            this.f_102812_.f_104205_ = Mth.m_14179_(prepare, -0.420F, 0.340F);
        } else if (ticks < 50) {
            float sweep = smooth((ticks - 37) / 13.0F);
            this.f_102810_.f_104204_ = Mth.m_14179_(sweep, 0.180F, -0.200F);
            this.f_102811_.f_104203_ = -1.220F;
            this.f_102812_.f_104203_ = -1.220F;
            this.f_102811_.f_104204_ = Mth.m_14179_(sweep, 0.720F, -1.160F);
            this.f_102812_.f_104204_ = Mth.m_14179_(sweep, -0.720F, 1.160F);
            this.f_102811_.f_104205_ = Mth.m_14179_(sweep, -0.340F, 0.520F);
            this.f_102812_.f_104205_ = Mth.m_14179_(sweep, 0.340F, -0.520F);
        } else if (ticks < 62) {
            float recover = smooth((ticks - 50) / 12.0F);
            this.f_102810_.f_104203_ = Mth.m_14179_(recover, 0.080F, -0.240F);
            this.f_102811_.f_104203_ = Mth.m_14179_(recover, -1.150F, 0.280F);
            this.f_102812_.f_104203_ = Mth.m_14179_(recover, -1.150F, 0.280F);
            this.f_102811_.f_104204_ = -0.480F;
            this.f_102812_.f_104204_ = 0.480F;
        } else if (ticks < 74) {
            float clap = smooth((ticks - 62) / 12.0F);
            this.f_102810_.f_104203_ = Mth.m_14179_(clap, -0.240F, 0.180F);
            this.f_102811_.f_104203_ = Mth.m_14179_(clap, 0.280F, -1.580F);
            this.f_102812_.f_104203_ = Mth.m_14179_(clap, 0.280F, -1.580F);
            this.f_102811_.f_104204_ = Mth.m_14179_(clap, -0.480F, -0.100F);
            this.f_102812_.f_104204_ = Mth.m_14179_(clap, 0.480F, 0.100F);
            this.f_102811_.f_104205_ = 0.060F;
            this.f_102812_.f_104205_ = -0.060F;
        } else if (ticks < 84) {
            float raise = smooth((ticks - 74) / 10.0F);
            this.f_102810_.f_104203_ = Mth.m_14179_(raise, 0.180F, -0.340F);
            this.f_102811_.f_104203_ = Mth.m_14179_(raise, -1.580F, -3.020F);
            this.f_102812_.f_104203_ = Mth.m_14179_(raise, -1.580F, -3.020F);
            this.f_102811_.f_104204_ = -0.100F;
            this.f_102812_.f_104204_ = 0.100F;
        } else {
            float lower = smooth(Mth.m_14036_((ticks - 84) / 10.0F, 0.0F, 1.0F));
            this.f_102810_.f_104203_ = Mth.m_14179_(lower, -0.340F, 0.0F);
            this.f_102811_.f_104203_ = Mth.m_14179_(lower, -3.020F, 0.0F);
            this.f_102812_.f_104203_ = Mth.m_14179_(lower, -3.020F, 0.0F);
        }
    }

    /**
     * The first 30 ticks turn f_102810_'s f_104204_ toward 0.85. After that, getCloneResolution()
     * of 1 selects a twitching pose, and any other value selects the static clone pose from
     * getClonePose().
     */
    private void clonePose(Avelation entity, int ticks, float age) {
        if (ticks < 30) {
            float turn = smooth(ticks / 30.0F);
            this.f_102810_.f_104204_ = Mth.m_14179_(turn, 0.0F, 0.850F);
            this.f_102810_.f_104205_ = Mth.m_14031_(turn * (float) Math.PI) * 0.080F;
            this.f_102811_.f_104203_ = -1.350F;
            this.f_102811_.f_104204_ = -0.620F;
            this.f_102808_.f_104203_ += 0.100F;
        } else if (entity.getCloneResolution() == 0) {
            applyClonePose(this, entity.getClonePose(), age);
        } else if (entity.getCloneResolution() == 1) {
            float twitch = Mth.m_14031_(age * 0.70F);
            this.f_102810_.f_104203_ = -0.200F + 0.080F * twitch;
            this.f_102810_.f_104205_ = 0.160F * Mth.m_14031_(age * 0.43F);
            this.f_102808_.f_104205_ += 0.420F * Mth.m_14031_(age * 0.58F);
            this.f_102808_.f_104203_ += 0.120F;
            this.f_102811_.f_104203_ = 0.420F + 0.280F * twitch;
            this.f_102812_.f_104203_ = 0.420F - 0.280F * twitch;
            this.f_102811_.f_104205_ = 0.580F;
            this.f_102812_.f_104205_ = -0.580F;
            this.f_102813_.f_104203_ = 0.180F * Mth.m_14031_(age * 0.52F);
            // f_102814_ takes the exact negative of f_102813_, so the two swing in mirror.
            this.f_102814_.f_104203_ = -this.f_102813_.f_104203_;
        } else {
            applyClonePose(this, entity.getClonePose(), age);
        }
    }

    /**
     * Ticks 27 to 38 move f_102811_ from -1.35, the centre of the earlier jitter, toward -2.82.
     * From tick 39 this pose sets nothing, so earlier layers stay.
     */
    private void blindBoxPose(int ticks, float age) {
        if (ticks < 27) {
            float jitter = Mth.m_14031_(age * 1.35F) * 0.150F;
            this.f_102811_.f_104203_ = -1.350F + jitter;
            this.f_102811_.f_104204_ = -0.350F;
            this.f_102808_.f_104205_ += 0.230F;
            this.f_102812_.f_104203_ = 0.250F;
        } else if (ticks < 39) {
            float absorb = smooth((ticks - 27) / 12.0F);
            this.f_102811_.f_104203_ = Mth.m_14179_(absorb, -1.350F, -2.820F);
            this.f_102810_.f_104203_ = -0.120F * absorb;
        }
    }

    private void scythePose(int ticks, float age) {
        // The raise takes the current f_102811_ f_104203_ value, left by the idle or dash layers,
        // as its first end instead of a fixed angle; its argument goes from 0 at tick 0 to 1 at
        // tick 15.
        float raise = smooth(Mth.m_14036_(ticks / 15.0F, 0.0F, 1.0F));
        this.f_102811_.f_104203_ = Mth.m_14179_(raise, this.f_102811_.f_104203_, -2.720F);
        this.f_102811_.f_104204_ = -0.180F;
        this.f_102811_.f_104205_ = 0.180F + Mth.m_14031_(age * 0.55F) * 0.060F;
        this.f_102812_.f_104203_ = -0.580F;
        this.f_102808_.f_104204_ *= 0.450F;
        // After tick 42 the strike uses (ticks - 42) / 10, so tick 47 gives 0.5.
        if (ticks > 42) {
            float strike = Mth.m_14036_((ticks - 42) / 10.0F, 0.0F, 1.0F);
            this.f_102811_.f_104203_ = Mth.m_14179_(strike, -2.720F, 0.280F);
        }
    }

    /**
     * The intake argument is ticks / 35 and reaches 1 at tick 35, but this branch holds until tick
     * 54 with a small wave on top. The release then runs over 20 ticks from 0.72 and 0.28, the
     * values the intake ends at.
     */
    private void enragePose(int ticks, float age) {
        if (ticks < 55) {
            float intake = smooth(Mth.m_14036_(ticks / 35.0F, 0.0F, 1.0F));
            this.f_102810_.f_104203_ = 0.720F * intake + Mth.m_14031_(age * 0.92F) * 0.045F;
            this.f_102808_.f_104203_ += 0.360F * intake;
            this.f_102811_.f_104203_ = 0.280F + Mth.m_14031_(age * 0.85F) * 0.080F;
            this.f_102812_.f_104203_ = 0.280F - Mth.m_14031_(age * 0.85F) * 0.080F;
        } else {
            float release = smooth(Mth.m_14036_((ticks - 55) / 20.0F, 0.0F, 1.0F));
            this.f_102810_.f_104203_ = Mth.m_14179_(release, 0.720F, -0.160F);
            this.f_102811_.f_104203_ = Mth.m_14179_(release, 0.280F, -1.480F);
            this.f_102812_.f_104203_ = Mth.m_14179_(release, 0.280F, -1.480F);
            this.f_102811_.f_104204_ = -1.020F * release;
            this.f_102812_.f_104204_ = 1.020F * release;
        }
    }

    /**
     * Five stages: prepare 0 to 27, invoke 28 to 57, a long conducting loop from 58 to 461, an
     * ovation from 462 to 479 and a finale from 480.
     */
    private void ultimatePose(Avelation entity, int ticks, float age) {
        if (ticks < 28) {
            float prepare = smooth(Mth.m_14036_(ticks / 28.0F, 0.0F, 1.0F));
            this.f_102808_.f_104203_ += 0.340F * (1.0F - prepare);
            this.f_102811_.f_104203_ = -1.180F * prepare;
            this.f_102812_.f_104203_ = -1.180F * prepare;
            this.f_102811_.f_104204_ = -0.380F * prepare;
            this.f_102812_.f_104204_ = 0.380F * prepare;
        } else if (ticks < 58) {
            float invoke = smooth((ticks - 28) / 30.0F);
            this.f_102810_.f_104204_ = Mth.m_14031_(invoke * (float) Math.PI) * 0.460F;
            this.f_102811_.f_104203_ = Mth.m_14179_(invoke, -1.180F, -1.580F);
            this.f_102812_.f_104203_ = Mth.m_14179_(invoke, -1.180F, -1.580F);
            this.f_102811_.f_104204_ = Mth.m_14179_(invoke, -0.380F, -0.880F);
            this.f_102812_.f_104204_ = Mth.m_14179_(invoke, 0.380F, 0.880F);
        } else if (ticks < 462) {
            float conduct = Mth.m_14031_(age * 0.18F);
            float roll = Mth.m_14031_(age * 0.095F);
            this.f_102811_.f_104203_ = -1.460F + conduct * 0.620F;
            this.f_102812_.f_104203_ = -1.460F - conduct * 0.620F;
            this.f_102811_.f_104204_ = -0.780F + roll * 0.440F;
            this.f_102812_.f_104204_ = 0.780F + roll * 0.440F;
            this.f_102810_.f_104204_ = conduct * 0.260F;
            this.f_102808_.f_104204_ += roll * 0.160F;
        } else if (ticks < 480) {
            float ovation = Mth.m_14036_((ticks - 462) / 18.0F, 0.0F, 1.0F);
            this.f_102810_.f_104203_ = 0.900F * Mth.m_14031_(ovation * (float) Math.PI);
            this.f_102808_.f_104203_ += 0.480F * Mth.m_14031_(ovation * (float) Math.PI);
            this.f_102811_.f_104203_ = -0.380F;
            this.f_102812_.f_104203_ = -0.380F;
        } else {
            // finale passes (ticks - 480) / 35 times π to m_14031_, so tick 515 gives π.
            float finale = Mth.m_14031_(Mth.m_14036_((ticks - 480) / 35.0F, 0.0F, 1.0F) * (float) Math.PI);
            this.f_102811_.f_104203_ = -1.580F * finale;
            this.f_102812_.f_104203_ = -1.580F * finale;
            this.f_102811_.f_104204_ = -1.020F * finale;
            this.f_102812_.f_104204_ = 1.020F * finale;
        }
    }

    /**
     * Collapse ages 1 to 9 count as snap frames; 0, negatives and 10 or more do not.
     */
    private boolean isSnapFrame(Avelation entity) {
        return entity.getCardCollapseAge() > 0 && entity.getCardCollapseAge() < 10;
    }

    private void applySnapPose(int age) {
        // The argument is age / 9 times π: age 1 gives π/9 and age 9 gives π.
        float snap = Mth.m_14031_(Mth.m_14036_(age / 9.0F, 0.0F, 1.0F) * (float) Math.PI);
        this.f_102811_.f_104203_ = -1.720F * snap;
        this.f_102811_.f_104204_ = -0.380F * snap;
        this.f_102811_.f_104205_ = 0.220F * snap;
        this.f_102808_.f_104204_ -= 0.100F * snap;
    }

    /**
     * local is the offset from the throw tick, and (local + 5) / 10 maps -5 to 0, 0 to 0.5 and 5
     * to 1. Mode 1 moves f_102812_, mode 2 moves both f_102811_ and f_102812_ by wave, and any
     * other mode moves f_102811_.
     */
    private void throwPose(int local, int mode) {
        float throwCurve = smooth(Mth.m_14036_((local + 5) / 10.0F, 0.0F, 1.0F));
        float wave = Mth.m_14031_(throwCurve * (float) Math.PI);
        if (mode == 1) {
            this.f_102812_.f_104203_ = Mth.m_14179_(throwCurve, 0.720F, -1.620F);
            this.f_102812_.f_104204_ = 0.300F;
            this.f_102810_.f_104204_ = -0.220F * wave;
        } else if (mode == 2) {
            this.f_102810_.f_104204_ = Mth.m_14179_(throwCurve, -0.340F, 0.380F);
            this.f_102811_.f_104203_ = -1.100F * wave;
            this.f_102812_.f_104203_ = -0.480F * wave;
        } else {
            this.f_102810_.f_104204_ = Mth.m_14179_(throwCurve, -0.300F, 0.340F);
            this.f_102811_.f_104203_ = Mth.m_14179_(throwCurve, 0.740F, -1.880F);
            this.f_102811_.f_104204_ = -0.420F + 0.660F * throwCurve;
        }
    }

    /**
     * Returns the signed offset to first if it is within 7, else the offset to second if within 7,
     * else -99; first wins when both are in range. With 80 and 112, tick 90 gives -99 and tick 115
     * gives 3.
     */
    private static int nearestThrow(int ticks, int first, int second) {
        if (Math.abs(ticks - first) <= 7) return ticks - first;
        if (Math.abs(ticks - second) <= 7) return ticks - second;
        return -99;
    }

    private static int nearestThrow(int ticks, int first) {
        return Math.abs(ticks - first) <= 7 ? ticks - first : -99;
    }

    /**
     * Poses whatever PlayerModel it is given. floorMod maps pose into 0..7, so -1 selects case 7,
     * the default, and 9 selects case 1. Only case 0 adds to an earlier value, with += on
     * f_102808_; every other write assigns.
     */
    public static void applyClonePose(PlayerModel<?> model, int pose, float age) {
        switch (Math.floorMod(pose, 8)) {
            case 0 -> {
                model.f_102810_.f_104203_ = 0.620F;
                model.f_102808_.f_104203_ += 0.340F;
                model.f_102811_.f_104203_ = 0.280F;
                model.f_102812_.f_104203_ = 0.280F;
            }
            case 1 -> {
                model.f_102811_.f_104203_ = -2.250F;
                model.f_102811_.f_104205_ = 0.550F + Mth.m_14031_(age * 0.30F) * 0.200F;
                model.f_102808_.f_104205_ = -0.150F;
            }
            case 2 -> {
                model.f_102811_.f_104203_ = -1.280F;
                model.f_102812_.f_104203_ = -1.280F;
                model.f_102811_.f_104204_ = -1.120F;
                model.f_102812_.f_104204_ = 1.120F;
            }
            case 3 -> {
                model.f_102811_.f_104203_ = 0.520F;
                model.f_102812_.f_104203_ = 0.520F;
                model.f_102811_.f_104204_ = -0.450F;
                model.f_102812_.f_104204_ = 0.450F;
            }
            case 4 -> {
                model.f_102811_.f_104203_ = -1.550F;
                model.f_102811_.f_104204_ = -0.150F;
                model.f_102812_.f_104203_ = 0.350F;
                model.f_102810_.f_104204_ = -0.180F;
            }
            case 5 -> {
                model.f_102808_.f_104205_ = 0.520F;
                model.f_102810_.f_104205_ = -0.080F;
                model.f_102811_.f_104203_ = -0.300F;
            }
            case 6 -> {
                float clap = Mth.m_14031_(age * 0.75F) * 0.180F;
                model.f_102811_.f_104203_ = -1.280F;
                model.f_102812_.f_104203_ = -1.280F;
                model.f_102811_.f_104204_ = -0.420F + clap;
                model.f_102812_.f_104204_ = 0.420F - clap;
            }
            default -> {
                model.f_102810_.f_104204_ = Mth.m_14031_(age * 0.12F) * 0.350F;
                model.f_102811_.f_104203_ = -0.900F;
                model.f_102812_.f_104203_ = -0.350F;
                model.f_102808_.f_104205_ = 0.180F;
            }
        }
    }

    /**
     * The result is a rising edge from start times a falling edge toward end, each over ease
     * units. With start 34, end 82, ease 12 and value 76, smooth receives 3.5 and 0.5.
     */
    private static float window(float value, float start, float end, float ease) {
        return smooth((value - start) / ease) * smooth((end - value) / ease);
    }

    /**
     * After the m_14036_ step, v*v*(3-2v) maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at
     * both ends, so stage changes have no sudden jump in speed.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }
}

/*
 * Poses a client-only player-shaped model for Pryzene entities. The inherited m_6973_ pose runs
 * first, then at most one branch, chosen by the entity's integer attack state, overwrites or
 * offsets rotation fields. When no attack branch matches, a movement pose may apply instead. Most
 * timed branches turn a remaining-tick countdown into a 0..1 progress value, add the sub-tick
 * fraction so motion keeps moving between ticks, and ease it with smooth. After the chain, each
 * edited field is passed to m_104315_ on a paired field, and the finished model is handed to
 * AnimationEditorController.observeAndApply.
 */
package com.pelsaria.client.model;

import com.pelsaria.client.debug.AnimationEditorController;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Pryzene;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PryzeneModel extends PlayerModel<Pryzene> {

    public PryzeneModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(Pryzene entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This must stay first: several branches below read the inherited field values through -=,
        // += or a blend that starts from the current value.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        boolean tamed = LunarTaming.isTamed(entity);
        double horizontalSpeed = entity.m_20184_().m_165924_();
        // The movement test at the end compares this value against thresholds. With the 2.6
        // factor, tamed needs a horizontal speed above about 0.277 (0.72 / 2.6), and untamed above
        // about 0.069 (0.18 / 2.6).
        float moveBlend = Mth.m_14036_((float) horizontalSpeed * 2.6F, 0.0F, 1.0F);
        float legSway = Mth.m_14031_(ageInTicks * 0.09F) * 0.045F;

        // This untamed leg baseline is written before any attack branch, so only the state-8 and
        // movement branches replace it.
        if (!tamed) {
            f_102813_.f_104203_ = 0.08F + legSway;
            f_102814_.f_104203_ = 0.08F - legSway;
            f_102813_.f_104205_ = 0.025F;
            f_102814_.f_104205_ = -0.025F;
        }

        int attack = entity.getAttackState();
        int ticks = entity.getAttackTicks();
        // The partial tick is the gap between ageInTicks and the entity's f_19797_ tick counter.
        // Adding it to a countdown lets progress advance smoothly inside a tick.
        float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);

        if (attack == 1) {
            float total = entity.isPhaseTwo() ? 28.0F : 36.0F;
            // Example in phase two: total 28, ticks 14, partial 0.5 gives (28 - 14 + 0.5) / 28 ≈
            // 0.518. Because draw scales t by 1.55, it stops growing once t passes about 0.645.
            float t = Mth.m_14036_((total - ticks + partial) / total, 0.0F, 1.0F);
            float draw = Mth.m_14031_(Mth.m_14036_(t * 1.55F, 0.0F, 1.0F) * 3.1415927F * 0.5F);
            f_102812_.f_104203_ = -1.47F;
            f_102812_.f_104204_ = -0.10F;
            f_102812_.f_104205_ = -0.08F;
            f_102811_.f_104203_ = -1.20F - draw * 0.28F;
            f_102811_.f_104204_ = -0.95F - draw * 0.30F;
            f_102811_.f_104205_ = 0.16F;
            f_102810_.f_104204_ = -0.12F;
        } else if (attack == 2) {
            float total = entity.isPhaseTwo() ? 108.0F : 96.0F;
            float progress = Mth.m_14036_((total - ticks + partial) / total, 0.0F, 1.0F);
            // Scaling by 1.9 makes lift saturate after about 53% of the duration. Bloom is built
            // from progress * pi, so it is zero at both ends and largest at progress 0.5.
            float lift = smooth(Mth.m_14036_(progress * 1.9F, 0.0F, 1.0F));
            float bloom = Mth.m_14031_(progress * 3.1415927F);
            f_102810_.f_104203_ = -0.05F * bloom;
            f_102810_.f_104204_ = Mth.m_14031_(progress * 3.1415927F * 0.5F) * 0.10F;
            f_102808_.f_104203_ -= 0.18F * bloom;
            f_102811_.f_104203_ = Mth.m_14179_(lift, f_102811_.f_104203_, -2.82F);
            f_102812_.f_104203_ = Mth.m_14179_(lift, f_102812_.f_104203_, -2.82F);
            f_102811_.f_104204_ = Mth.m_14179_(lift, f_102811_.f_104204_, -0.44F);
            f_102812_.f_104204_ = Mth.m_14179_(lift, f_102812_.f_104204_, 0.44F);
            f_102811_.f_104205_ = 0.45F + bloom * 0.14F;
            f_102812_.f_104205_ = -0.45F - bloom * 0.14F;
        } else if (attack == 3) {
            float total = entity.isPhaseTwo() ? 60.0F : 72.0F;
            float t = Mth.m_14036_((total - ticks + partial) / total, 0.0F, 1.0F);
            // Nurture covers t from 0 to 0.74 and windup covers 0.72 to 1, so the two overlap
            // briefly. Example: t = 0.86 gives (0.86 - 0.72) / 0.28 = 0.5, and smooth(0.5) = 0.5.
            float nurture = smooth(Mth.m_14036_(t / 0.74F, 0.0F, 1.0F));
            float windup = smooth(Mth.m_14036_((t - 0.72F) / 0.28F, 0.0F, 1.0F));
            f_102810_.f_104204_ = -0.10F * Mth.m_14031_(t * 3.1415927F * 2.0F);
            f_102810_.f_104203_ = -0.08F * nurture + 0.24F * windup;
            f_102808_.f_104204_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 0.08F;
            f_102808_.f_104203_ -= 0.16F * nurture;
            f_102811_.f_104203_ = -1.12F - nurture * 0.65F + windup * 0.30F;
            f_102812_.f_104203_ = -1.12F - nurture * 0.65F + windup * 0.30F;
            f_102811_.f_104204_ = -0.86F + 0.34F * windup;
            f_102812_.f_104204_ = 0.86F - 0.34F * windup;
            f_102811_.f_104205_ = 0.24F + 0.10F * Mth.m_14031_(t * 3.1415927F * 3.0F);
            f_102812_.f_104205_ = -0.24F - 0.10F * Mth.m_14031_(t * 3.1415927F * 3.0F);
        } else if (attack == 4) {
            // No attack timer is read here, so this pose loops on ageInTicks for as long as state
            // 4 holds.
            float pulse = 0.88F + Mth.m_14031_(ageInTicks * 0.30F) * 0.08F;
            f_102811_.f_104203_ = -1.50F * pulse;
            f_102812_.f_104203_ = -1.50F * pulse;
            f_102811_.f_104204_ = -0.76F;
            f_102812_.f_104204_ = 0.76F;
            f_102811_.f_104205_ = 0.34F;
            f_102812_.f_104205_ = -0.34F;
        } else if (attack == 5) {
            // The window is fixed rather than phase-dependent: lift fills over the 16 ticks after
            // ticks = 56. Example: ticks 48 with partial 0 gives 8 / 16 = 0.5, and smooth gives
            // 0.5.
            float lift = Mth.m_14036_((56.0F - ticks + partial) / 16.0F, 0.0F, 1.0F);
            lift = smooth(lift);
            f_102811_.f_104203_ = Mth.m_14179_(lift, f_102811_.f_104203_, -2.65F);
            f_102812_.f_104203_ = Mth.m_14179_(lift, f_102812_.f_104203_, -2.65F);
            f_102811_.f_104204_ = -0.32F;
            f_102812_.f_104204_ = 0.32F;
            f_102811_.f_104205_ = 0.22F;
            f_102812_.f_104205_ = -0.22F;
        } else if (attack == 8
                && (tamed || entity.isCrystalEscapeFlourish() || entity.isBossCrystalFailureDance())) {
            float swim = Mth.m_14031_(ageInTicks * 0.34F);
            float paddle = Mth.m_14031_(ageInTicks * 0.22F + 1.2F);
            f_102810_.f_104203_ = -0.18F + Mth.m_14031_(ageInTicks * 0.12F) * 0.16F;
            f_102810_.f_104204_ = Mth.m_14031_(ageInTicks * 0.10F) * 0.12F;
            f_102808_.f_104203_ -= 0.10F + Mth.m_14031_(ageInTicks * 0.16F) * 0.10F;
            f_102808_.f_104204_ += Mth.m_14031_(ageInTicks * 0.19F) * 0.42F;
            // Tap ticks are read only when tamed or in the failure dance, so the crystal escape
            // flourish alone never taps. Example: tapTicks 6 gives tap 0, 5 gives smooth(1/3) ≈
            // 0.259, and 3 gives 1. At tap 0, the right-side fields mirror the left swim motion.
            int tapTicks = tamed || entity.isBossCrystalFailureDance()
                    ? entity.getTamedCrystalTapTicks()
                    : 0;
            float tap = tapTicks > 0
                    ? smooth(Mth.m_14036_((6.0F - tapTicks) / 3.0F, 0.0F, 1.0F))
                    : 0.0F;
            f_102811_.f_104203_ = Mth.m_14179_(tap, -1.02F + swim * 0.38F, -1.58F);
            f_102812_.f_104203_ = -1.02F - swim * 0.38F;
            f_102811_.f_104204_ = Mth.m_14179_(tap, -0.34F + paddle * 0.20F, -0.08F);
            f_102812_.f_104204_ = 0.34F - paddle * 0.20F;
            f_102811_.f_104205_ = Mth.m_14179_(tap, 0.42F + swim * 0.20F, 0.10F);
            f_102812_.f_104205_ = -0.42F - swim * 0.20F;
            f_102813_.f_104203_ = 0.22F + paddle * 0.28F;
            f_102814_.f_104203_ = 0.22F - paddle * 0.28F;
            f_102813_.f_104205_ = 0.08F + swim * 0.06F;
            f_102814_.f_104205_ = -0.08F - swim * 0.06F;
        } else if (attack == 6) {
            // Below 35 elapsed, the defeat slump eases in over the first 25 and then holds. From
            // 35, rise runs over 46 more, ending at 81. It blends from fixed start values rather
            // than the current fields.
            float elapsed = entity.getTransformationVisualElapsed(partial);
            if (elapsed < 35.0F) {
                float defeat = smooth(Mth.m_14036_(elapsed / 25.0F, 0.0F, 1.0F));
                f_102810_.f_104203_ = 0.28F * defeat;
                f_102808_.f_104203_ += 0.30F * defeat;
                f_102811_.f_104203_ = Mth.m_14179_(defeat, f_102811_.f_104203_, 0.38F);
                f_102812_.f_104203_ = Mth.m_14179_(defeat, f_102812_.f_104203_, 0.38F);
                f_102811_.f_104205_ = 0.12F;
                f_102812_.f_104205_ = -0.12F;
            } else {
                float rise = smooth(Mth.m_14036_((elapsed - 35.0F) / 46.0F, 0.0F, 1.0F));
                f_102811_.f_104203_ = Mth.m_14179_(rise, 0.35F, -1.72F);
                f_102812_.f_104203_ = Mth.m_14179_(rise, 0.35F, -1.72F);
                f_102811_.f_104204_ = -0.92F * rise;
                f_102812_.f_104204_ = 0.92F * rise;
                f_102810_.f_104203_ = Mth.m_14179_(rise, 0.25F, 0.0F);
            }
        } else if (attack == 7) {
            // The blend completes 55 ticks after the ultimate counter leaves 150, that is, at 95
            // remaining or below.
            float t = smooth(Mth.m_14036_((150 - entity.getUltimateTicks() + partial) / 55.0F, 0.0F, 1.0F));
            f_102811_.f_104203_ = Mth.m_14179_(t, f_102811_.f_104203_, -2.30F);
            f_102812_.f_104203_ = Mth.m_14179_(t, f_102812_.f_104203_, -2.30F);
            f_102811_.f_104204_ = -0.34F;
            f_102812_.f_104204_ = 0.34F;
            f_102811_.f_104205_ = 0.18F;
            f_102812_.f_104205_ = -0.18F;
        } else if ((tamed && moveBlend > 0.72F) || (!tamed && moveBlend > 0.18F)) {
            float sweep = Mth.m_14031_(ageInTicks * 0.45F) * 0.08F;
            f_102810_.f_104203_ = -0.30F * moveBlend;
            f_102808_.f_104203_ += 0.09F * moveBlend;
            f_102811_.f_104203_ = 0.42F * moveBlend - sweep;
            f_102812_.f_104203_ = 0.42F * moveBlend + sweep;
            f_102811_.f_104204_ = -0.20F * moveBlend;
            f_102812_.f_104204_ = 0.20F * moveBlend;
            f_102811_.f_104205_ = 0.55F * moveBlend;
            f_102812_.f_104205_ = -0.55F * moveBlend;
            f_102813_.f_104203_ = -0.06F * moveBlend + legSway * 0.55F;
            f_102814_.f_104203_ = -0.06F * moveBlend - legSway * 0.55F;
        }

        // These calls run after every branch, so each paired field receives the final value,
        // including the untamed leg baseline when nothing overwrote it.
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
        f_103378_.m_104315_(f_102810_);
        f_102809_.m_104315_(f_102808_);
        // The editor hook runs last, so whatever it applies is not overwritten by this method.
        AnimationEditorController.observeAndApply(entity, this);
    }

    // Smoothstep easing over [0, 1].
    private static float smooth(float t) {
        // The curve has zero slope at 0 and 1. Example: smooth(0.25) = 0.0625 * 2.5 = 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }
}

/*
 * Poses a client-only player-shaped model for TwilightSoothsayer entities. After the inherited
 * pose, it saves the three rotation components of f_102811_ and f_102812_, then applies at most
 * one pose, in priority order. The order is a phase-transform timer, then one of three short spell
 * gestures, then a summon-charge raise. Gesture and charge poses blend away from the saved values,
 * while the transform blends between fixed values. Paired fields are updated afterwards, and the
 * model goes to AnimationEditorController.
 */
package com.pelsaria.client.model;

import com.pelsaria.client.debug.AnimationEditorController;
import com.pelsaria.entity.custom.TwilightSoothsayer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TwilightSoothsayerModel extends PlayerModel<TwilightSoothsayer> {

    public TwilightSoothsayerModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(TwilightSoothsayer entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The bases are captured before any edit, so each blend starts from the inherited pose
        // even after fields are overwritten later in this call.
        float rightBaseX = f_102811_.f_104203_;
        float rightBaseY = f_102811_.f_104204_;
        float rightBaseZ = f_102811_.f_104205_;
        float leftBaseX = f_102812_.f_104203_;
        float leftBaseY = f_102812_.f_104204_;
        float leftBaseZ = f_102812_.f_104205_;

        int gesture = entity.getSpellGesture();
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
        float gestureAge = entity.getClientSpellGestureTicks() + partialTick;
        boolean appliedGesture = false;

        int transformRemaining = entity.getPhaseTransformTicks();
        if (transformRemaining > 0) {
            // Progress counts up as the 72-tick timer runs down. Example: 36 remaining with
            // partial 0 gives 1 - 0.5 = 0.5, and the inline smoothstep gives rise 0.5. The (1 -
            // progress) factor fades the pulse out by the end.
            float progress = 1.0F - Mth.m_14036_((transformRemaining - partialTick) / 72.0F, 0.0F, 1.0F);
            float rise = progress * progress * (3.0F - 2.0F * progress);
            float pulse = Mth.m_14031_(progress * 3.1415927F * 3.0F) * (1.0F - progress) * 0.08F;
            f_102810_.f_104203_ = Mth.m_14179_(rise, 0.42F, -0.08F) + pulse;
            f_102808_.f_104203_ = Mth.m_14179_(rise, 0.34F, -0.16F);
            f_102808_.f_104205_ = Mth.m_14031_(progress * 3.1415927F) * 0.10F;
            f_102811_.f_104203_ = Mth.m_14179_(rise, 0.45F, -2.56F);
            f_102812_.f_104203_ = Mth.m_14179_(rise, 0.45F, -2.56F);
            f_102811_.f_104204_ = Mth.m_14179_(rise, 0.18F, -0.24F);
            f_102812_.f_104204_ = Mth.m_14179_(rise, -0.18F, 0.24F);
            f_102811_.f_104205_ = Mth.m_14179_(rise, 0.12F, 0.20F);
            f_102812_.f_104205_ = Mth.m_14179_(rise, -0.12F, -0.20F);
            // The leg fields are scaled rather than replaced, from 0.18 at the start to 0.53 at
            // the end. This damps the inherited leg swing.
            f_102813_.f_104203_ *= 0.18F + rise * 0.35F;
            f_102814_.f_104203_ *= 0.18F + rise * 0.35F;
            appliedGesture = true;
        }

        // The age window runs one tick past the divisor (13 against 12). Amount is built from t *
        // pi, so the pose returns to the base values at both ends. The f_102812_ fields move only
        // 35% of the way.
        if (!appliedGesture && gesture == 1 && gestureAge <= 13.0F) {
            float t = Mth.m_14036_(gestureAge / 12.0F, 0.0F, 1.0F);
            float amount = Mth.m_14031_(t * 3.1415927F);
            float travel = Mth.m_14031_(Mth.m_14036_(t * 1.35F, 0.0F, 1.0F) * 3.1415927F * 0.5F);
            f_102811_.f_104203_ = Mth.m_14179_(amount, rightBaseX, -1.18F);
            f_102811_.f_104204_ = Mth.m_14179_(amount, rightBaseY, -1.15F + travel * 0.28F);
            f_102811_.f_104205_ = Mth.m_14179_(amount, rightBaseZ, 0.34F);
            f_102812_.f_104203_ = Mth.m_14179_(amount * 0.35F, leftBaseX, -0.55F);
            f_102812_.f_104204_ = Mth.m_14179_(amount * 0.35F, leftBaseY, 0.22F);
            appliedGesture = true;
        } else if (!appliedGesture && gesture == 2 && gestureAge <= 11.0F) {
            float t = Mth.m_14036_(gestureAge / 10.0F, 0.0F, 1.0F);
            float amount = Mth.m_14031_(t * 3.1415927F);
            // The square root pulls mid values up, for example 0.25 becomes 0.5, so the pose
            // reaches its targets sooner and holds them longer. Math.max keeps a negative input
            // from producing NaN.
            amount = (float) Math.sqrt(Math.max(0.0F, amount));
            f_102811_.f_104203_ = Mth.m_14179_(amount, rightBaseX, -1.62F);
            f_102811_.f_104204_ = Mth.m_14179_(amount, rightBaseY, -0.08F);
            f_102811_.f_104205_ = Mth.m_14179_(amount, rightBaseZ, 0.03F);
            f_102812_.f_104203_ = Mth.m_14179_(amount * 0.45F, leftBaseX, -0.72F);
            f_102812_.f_104204_ = Mth.m_14179_(amount * 0.45F, leftBaseY, 0.28F);
            f_102812_.f_104205_ = Mth.m_14179_(amount * 0.45F, leftBaseZ, -0.10F);
            appliedGesture = true;
        } else if (!appliedGesture && gesture == 3 && gestureAge <= 11.0F) {
            float t = Mth.m_14036_(gestureAge / 10.0F, 0.0F, 1.0F);
            float amount = Mth.m_14031_(t * 3.1415927F);
            // Scaling t by 1.60 makes the flick complete at t = 0.625, before amount has fully
            // returned to base.
            float flick = Mth.m_14031_(Mth.m_14036_(t * 1.60F, 0.0F, 1.0F) * 3.1415927F * 0.5F);
            f_102811_.f_104203_ = Mth.m_14179_(amount, rightBaseX, -1.38F - flick * 0.28F);
            f_102811_.f_104204_ = Mth.m_14179_(amount, rightBaseY, -0.72F + flick * 0.58F);
            f_102811_.f_104205_ = Mth.m_14179_(amount, rightBaseZ, 0.24F - flick * 0.18F);
            f_102812_.f_104203_ = Mth.m_14179_(amount * 0.25F, leftBaseX, -0.38F);
            f_102812_.f_104204_ = Mth.m_14179_(amount * 0.25F, leftBaseY, 0.18F);
            appliedGesture = true;
        }

        // Charge blends from the bases over 10 ticks. Example: chargeAge 5 gives 0.5, and
        // smoothstep gives 0.5. The sway is added on one side and subtracted on the other.
        if (!appliedGesture && entity.isSummonChargingAnimation()) {
            float chargeAge = entity.getClientSummonAnimationTicks() + partialTick;
            float raise = Mth.m_14036_(chargeAge / 10.0F, 0.0F, 1.0F);
            raise = raise * raise * (3.0F - 2.0F * raise);
            float magicalSway = Mth.m_14031_(ageInTicks * 0.18F) * 0.07F;
            f_102811_.f_104203_ = Mth.m_14179_(raise, rightBaseX, -2.78F + magicalSway);
            f_102812_.f_104203_ = Mth.m_14179_(raise, leftBaseX, -2.78F - magicalSway);
            f_102811_.f_104204_ = Mth.m_14179_(raise, rightBaseY, -0.18F);
            f_102812_.f_104204_ = Mth.m_14179_(raise, leftBaseY, 0.18F);
            f_102811_.f_104205_ = Mth.m_14179_(raise, rightBaseZ, 0.16F);
            f_102812_.f_104205_ = Mth.m_14179_(raise, leftBaseZ, -0.16F);
        }

        // These copies follow the pose edits, and they must come after them.
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
        AnimationEditorController.observeAndApply(entity, this);
    }
}

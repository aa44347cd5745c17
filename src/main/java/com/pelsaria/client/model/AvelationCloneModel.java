/*
 * Poses a player-shaped model for AvelationClone. It runs the parent setup with limb swing zeroed,
 * then layers an idle sway onto several parts. AvelationModel.applyClonePose then applies the
 * clone's current pose, and a resolution-specific pose follows, driven by resolution ticks. The
 * six m_104315_ calls come after every other change, so they see the final pose.
 */
package com.pelsaria.client.model;

import com.pelsaria.entity.custom.AvelationClone;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Player-shaped model for Avelation clones with an idle sway and resolution poses. */
@OnlyIn(Dist.CLIENT)
public class AvelationCloneModel extends PlayerModel<AvelationClone> {
    public AvelationCloneModel(ModelPart root) { super(root, false); }

    @Override
    public void m_6973_(AvelationClone e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float yaw, float pitch) {
        // Passing zero for limb swing and swing amount keeps walking motion out of the parent's
        // pose.
        super.m_6973_(e, 0.0F, 0.0F, ageInTicks, yaw, pitch);
        float sway = Mth.m_14031_(ageInTicks * .08f);
        f_102813_.f_104203_ = .10F + sway*.06F; f_102814_.f_104203_ = .04F - sway*.06F;
        // Adding e.m_19879_() shifts the phase, so clones with different values sway out of step.
        f_102810_.f_104205_ = Mth.m_14031_(ageInTicks*.075f + e.m_19879_()*.7f)*.035F;
        f_102808_.f_104205_ = Mth.m_14031_(ageInTicks*.041f + e.m_19879_())*.10F;
        AvelationModel.applyClonePose(this, e.getClonePose(), ageInTicks);
        if (e.getResolution() == 1) {
            // Resolution ticks are divided by 18 and bounded to 0 and 1 before being multiplied by
            // pi, so the motion spans 18 ticks; at 9 ticks the argument is pi/2.
            float p = Mth.m_14031_(Mth.m_14036_(e.getResolutionTicks()/18F,0.0F,1.0F)*3.1415927F);
            // Resolution 1 overwrites several angles set by the clone pose.
            f_102810_.f_104204_ *= .2F; f_102808_.f_104204_ = .75F*p; f_102811_.f_104203_ = -1.55F*p; f_102811_.f_104204_ = -.15F;
        } else if (e.getResolution() == 2) {
            float p = Mth.m_14031_(Mth.m_14036_(e.getResolutionTicks()/18F,0.0F,1.0F)*3.1415927F);
            // Resolution 2 adds to the existing angles instead of replacing them, so it stacks on
            // the clone pose.
            f_102811_.f_104205_ += .28F*p; f_102812_.f_104205_ -= .28F*p; f_102808_.f_104203_ -= .22F*p;
        }
        f_103375_.m_104315_(f_102811_); f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_); f_103376_.m_104315_(f_102814_);
        f_103378_.m_104315_(f_102810_); f_102809_.m_104315_(f_102808_);
    }
}

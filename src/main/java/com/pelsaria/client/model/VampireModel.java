/*
 * Poses a player-shaped model for a Vampire in four steps. It runs the base PlayerModel setup,
 * then applies either a death pose or the pose for the current combat state. It then limits how
 * far f_102808_ can turn away from f_102810_, copies the final angles onto the overlay parts, and
 * passes the model to AnimationEditorController. The pose helpers either assign or add rotations,
 * and they time their motion with phase and smoother. This order matters, because overlays copied
 * any earlier would miss the later angle changes.
 */
package com.pelsaria.client.model;

import com.pelsaria.client.debug.AnimationEditorController;
import com.pelsaria.entity.custom.Vampire;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class VampireModel extends PlayerModel<Vampire> { public VampireModel(ModelPart root) { super(root, false); }

    /**
     * Outside combat state 0 the base setup receives zero amount, so the base limb swing does not
     * fight the combat poses. Bat form keeps only the base pose. p is the part of age beyond
     * e.f_19797_, held to 0..1, and is added to the death and state counters so poses advance
     * smoothly between frames.
     */
    @Override
    public void m_6973_(Vampire e, float limb, float amount, float age, float yaw, float pitch) {
        float bodyAmount = e.getCombatState() == 0 ? amount : 0F; super.m_6973_(e, limb, bodyAmount, age, yaw, pitch); if (e.isBatForm()) return; float p = Mth.m_14036_(age - e.f_19797_, 0F, 1F);
        // A positive e.f_20919_ replaces any combat pose with the death pose, but the same
        // finishing steps still run.
        if (e.f_20919_ > 0) { deathBurstPose(e.f_20919_ + p); stabilizeHeadConnection(); copyOuterLayers(); AnimationEditorController.observeAndApply(e, this); return; }
        int state = e.getCombatState(); float sp = e.getCombatStateAge() + p;
        // The idle pose adds on top of the base pose only in state 0, which the switch then leaves
        // alone through its empty default branch.
        if (state == 0) predatoryIdle(age, amount);
        switch (state) {
            case 1 -> batWindupPose(sp); case 2 -> meleePose(e.getMeleeVariant(), sp); case 3 -> bloodHuntPose(sp); case 4 -> bloodReaperPose(sp); case 5 -> recoveryPose(sp); default -> { }
        }
        stabilizeHeadConnection(); copyOuterLayers(); AnimationEditorController.observeAndApply(e, this);
    }

    /**
     * Zeroes the offsets on f_102808_, then treats its rotation as relative to f_102810_ and
     * bounds it. Yaw is first wrapped into -π..π with atan2. For example, a relative yaw of 6.5
     * becomes about 0.217 and is kept, while a relative yaw of 1.0 is cut to 0.56.
     */
    private void stabilizeHeadConnection() { f_102808_.f_104200_ = 0F; f_102808_.f_104201_ = 0F; f_102808_.f_104202_ = 0F; float yaw = f_102808_.f_104204_ - f_102810_.f_104204_; float wrappedYaw = (float)Math.atan2(Math.sin(yaw), Math.cos(yaw)); float pitch = f_102808_.f_104203_ - f_102810_.f_104203_; float roll = f_102808_.f_104205_ - f_102810_.f_104205_; wrappedYaw = Mth.m_14036_(wrappedYaw, -.56F, .56F); pitch = Mth.m_14036_(pitch, -.48F, .48F); roll = Mth.m_14036_(roll, -.07F, .07F); f_102808_.f_104204_ = f_102810_.f_104204_ + wrappedYaw; f_102808_.f_104203_ = f_102810_.f_104203_ + pitch; f_102808_.f_104205_ = f_102810_.f_104205_ + roll; }

    /**
     * Every offset here is added to the base pose and scaled by settle, which shrinks as amount
     * grows. For example, amount 0.25 gives settle 0.55, and any amount from about 0.556 upward
     * gives settle 0, so the idle pose fades out while walking.
     */
    private void predatoryIdle(float age, float amount) { float breath = Mth.m_14031_(age * .105F) * .028F; float sway = Mth.m_14031_(age * .067F + 1.1F) * .025F; float settle = 1F - Mth.m_14036_(amount * 1.8F, 0F, 1F); f_102810_.f_104203_ += (.105F + breath) * settle; f_102810_.f_104204_ += sway * .35F * settle; f_102811_.f_104203_ += (-.34F + breath) * settle; f_102811_.f_104204_ += -.12F * settle; f_102811_.f_104205_ += (.13F + sway) * settle; f_102812_.f_104203_ += (.10F - breath * .7F) * settle; f_102812_.f_104204_ += .07F * settle; f_102808_.f_104203_ += -.035F * settle; f_102808_.f_104205_ += Mth.m_14031_(age * .041F + .37F) * .025F * settle; }
    /**
     * Copies each part's pose onto its overlay partner, which is why it must run after every other
     * pose change.
     */
    private void copyOuterLayers() { f_103375_.m_104315_(f_102811_); f_103374_.m_104315_(f_102812_); f_103377_.m_104315_(f_102813_); f_103376_.m_104315_(f_102814_); f_103378_.m_104315_(f_102810_); f_102809_.m_104315_(f_102808_); }

    /**
     * blast eases in over dt 0..3 and fall over dt 3..7. Each lerp moves from the blast-scaled
     * value toward a resting value as fall reaches 1. For example, at dt 5 blast is 1 and fall is
     * 0.5, so f_102810_ pitch is -0.24.
     */
    private void deathBurstPose(float dt) { float blast = smoother(phase(dt, 0F, 3F)); float fall = smoother(phase(dt, 3F, 7F)); f_102810_.f_104203_ = Mth.m_14179_(fall, -.30F * blast, -.18F); f_102810_.f_104204_ = Mth.m_14179_(fall, .14F * blast, .08F); f_102808_.f_104203_ = Mth.m_14179_(fall, .20F * blast, .12F); f_102808_.f_104205_ = -.11F * blast; f_102811_.f_104203_ = Mth.m_14179_(fall, -.72F * blast, -.50F); f_102811_.f_104204_ = -.14F * blast; f_102811_.f_104205_ = .28F * blast; f_102812_.f_104203_ = Mth.m_14179_(fall, -.50F * blast, -.34F); f_102812_.f_104204_ = .10F * blast; f_102812_.f_104205_ = -.25F * blast; f_102813_.f_104203_ = .09F * blast; f_102814_.f_104203_ = -.06F * blast; }

    /**
     * The windup, strike and recovery windows follow each other in sp. active drops to 0 over
     * recovery, so after sp 19 every assigned angle is 0. committed is a sine hump over sp 4..12
     * that peaks at sp 8. floorMod keeps negative variants in range, so -1 maps to the default
     * case.
     */
    private void meleePose(int variant, float sp) { float wind = smoother(phase(sp, 0F, 5.2F)); float strike = smoother(phase(sp, 5.2F, 10.4F)); float recovery = smoother(phase(sp, 10.4F, 19F)); float active = 1F - recovery; float committed = Mth.m_14031_(Mth.m_14036_(phase(sp, 4F, 12F), 0F, 1F) * 3.1415927F); switch (Math.floorMod(variant, 5)) {
        case 0 -> { f_102810_.f_104204_ = Mth.m_14179_(strike, -.62F * wind, .66F) * active; f_102810_.f_104203_ = (-.10F * wind + .13F * strike) * active; f_102811_.f_104203_ = Mth.m_14179_(strike, -1.42F, -.88F) * active; f_102811_.f_104204_ = Mth.m_14179_(strike, -1.05F, .92F) * active; f_102811_.f_104205_ = Mth.m_14179_(strike, .42F, -.20F) * active; f_102812_.f_104203_ = (-.46F + .24F * strike) * wind * active; f_102812_.f_104204_ = .26F * wind * active; braceLegs(-.22F, .18F, active); }
        case 1 -> { f_102810_.f_104204_ = Mth.m_14179_(strike, .60F * wind, -.70F) * active; f_102810_.f_104203_ = (-.08F * wind + .10F * strike) * active; f_102811_.f_104203_ = Mth.m_14179_(strike, -1.30F, -.96F) * active; f_102811_.f_104204_ = Mth.m_14179_(strike, 1.02F, -.98F) * active; f_102811_.f_104205_ = Mth.m_14179_(strike, -.32F, .24F) * active; f_102812_.f_104203_ = -.38F * wind * active; braceLegs(.18F, -.22F, active); }
        // In variants 2 and 3 the arm terms are also scaled by wind, so the raised arm only
        // appears as the windup builds.
        case 2 -> { f_102810_.f_104204_ = Mth.m_14179_(strike, -.40F * wind, .34F) * active; f_102810_.f_104203_ = Mth.m_14179_(strike, -.18F * wind, .32F) * active; f_102811_.f_104203_ = Mth.m_14179_(strike, -2.72F, .34F) * wind * active; f_102811_.f_104204_ = Mth.m_14179_(strike, -.42F, .18F) * wind * active; f_102811_.f_104205_ = Mth.m_14179_(strike, .32F, -.12F) * wind * active; f_102812_.f_104203_ = (-.72F + .35F * strike) * wind * active; f_102812_.f_104204_ = .30F * wind * active; braceLegs(-.30F, .24F, active); }
        case 3 -> { f_102810_.f_104203_ = Mth.m_14179_(strike, .30F * wind, -.24F) * active; f_102810_.f_104204_ = Mth.m_14179_(strike, -.36F * wind, .48F) * active; f_102811_.f_104203_ = Mth.m_14179_(strike, .68F, -2.46F) * wind * active; f_102811_.f_104204_ = Mth.m_14179_(strike, -.50F, .28F) * wind * active; f_102811_.f_104205_ = Mth.m_14179_(strike, .18F, -.38F) * wind * active; f_102812_.f_104203_ = -.50F * wind * active; braceLegs(.30F, -.26F, active); }
        default -> { f_102810_.f_104204_ = Mth.m_14179_(strike, -.78F * wind, .92F) * active; f_102810_.f_104203_ = (-.14F * wind + .16F * strike) * active; f_102811_.f_104203_ = (-1.44F - .18F * committed) * wind * active; f_102811_.f_104204_ = Mth.m_14179_(strike, -.98F, .88F) * wind * active; f_102811_.f_104205_ = (.38F - .54F * strike) * wind * active; f_102812_.f_104203_ = -.62F * wind * active; f_102812_.f_104204_ = .22F * wind * active; braceLegs(-.26F, .22F, active); }
    }
        // Turns the head against 42% of the body yaw so it keeps facing forward during the swing.
        f_102808_.f_104204_ += -f_102810_.f_104204_ * .42F; f_102808_.f_104203_ += -.06F * wind * active; }

    /**
     * The first 4 units of sp reuse the bat windup. Between sp 4 and 26, and from sp 59 on,
     * nothing is set, so the base pose shows. Launch, glide and descend then follow in sequence.
     */
    private void bloodHuntPose(float sp) { if (sp <= 4F) { batWindupPose(sp); return; }
        if (sp < 26F || sp >= 59F) return; float launch = smoother(phase(sp, 26F, 44F)); float glide = smoother(phase(sp, 44F, 49.5F)); float descend = smoother(phase(sp, 49.5F, 58.5F)); float active = 1F - descend; f_102810_.f_104204_ = Mth.m_14179_(glide, -.64F * launch, .78F) * active; f_102810_.f_104203_ = Mth.m_14179_(glide, -.12F * launch, .24F) * active; f_102811_.f_104203_ = Mth.m_14179_(glide, Mth.m_14179_(launch, -.50F, -2.56F), -.44F) * active; f_102811_.f_104204_ = Mth.m_14179_(glide, -.62F * launch, .96F) * active; f_102811_.f_104205_ = Mth.m_14179_(glide, .22F * launch, -.22F) * active; f_102812_.f_104203_ = Mth.m_14179_(glide, -.64F * launch, -.24F) * active; f_102812_.f_104204_ = .28F * launch * active; braceLegs(-.24F, .20F, active); f_102808_.f_104204_ += -f_102810_.f_104204_ * .48F; }

    /**
     * active ramps in over sp 0..7 and out over sp 57..68. heartbeat runs at twice the frequency
     * of the sweep. catharsis rises over sp 50..56 and falls over 58..65, and it blends f_102811_
     * from the sweep toward a fixed raised pose. At sp 57, catharsis is 1 and f_102811_ pitch is
     * -2.42.
     */
    private void bloodReaperPose(float sp) { float unfurl = smoother(phase(sp, 0F, 7F)); float finale = smoother(phase(sp, 57F, 68F)); float active = unfurl * (1F - finale); float recklessSweep = Mth.m_14031_(sp * .74F); float heartbeat = Mth.m_14031_(sp * 1.48F) * .10F; f_102810_.f_104203_ = (-.18F + heartbeat) * active; f_102810_.f_104204_ = Mth.m_14031_(sp * .52F) * .34F * active; f_102810_.f_104205_ = Mth.m_14031_(sp * .37F) * .06F * active; f_102811_.f_104203_ = (-1.56F + recklessSweep * .34F) * active; f_102811_.f_104204_ = (-.96F + Mth.m_14089_(sp * .55F) * .26F) * active; f_102811_.f_104205_ = (.31F + recklessSweep * .12F) * active; f_102812_.f_104203_ = (-.72F - recklessSweep * .23F) * active; f_102812_.f_104204_ = .30F * active; f_102812_.f_104205_ = -.18F * active; f_102813_.f_104203_ = (.24F + Mth.m_14031_(sp * .60F) * .17F) * active; f_102814_.f_104203_ = (-.18F - Mth.m_14031_(sp * .60F) * .15F) * active; f_102813_.f_104205_ = .08F * active; f_102814_.f_104205_ = -.08F * active; f_102808_.f_104204_ += -f_102810_.f_104204_ * .52F; f_102808_.f_104203_ += -.08F * active; float catharsis = smoother(phase(sp, 50F, 56F)) * (1F - smoother(phase(sp, 58F, 65F))); f_102811_.f_104203_ = Mth.m_14179_(catharsis, f_102811_.f_104203_, -2.42F); f_102811_.f_104204_ = Mth.m_14179_(catharsis, f_102811_.f_104204_, -.18F); f_102810_.f_104203_ += -.18F * catharsis; }

    /**
     * Sets absolute angles that ramp in over sp 0..4. Only the f_102808_ pitch is added, so it
     * keeps the clamped head input.
     */
    private void batWindupPose(float sp) { float p = smoother(phase(sp, 0F, 4F)); f_102810_.f_104203_ = .34F * p; f_102810_.f_104204_ = Mth.m_14031_(sp * .8F) * .07F * p; f_102811_.f_104203_ = .92F * p; f_102812_.f_104203_ = .92F * p; f_102811_.f_104204_ = -.74F * p; f_102812_.f_104204_ = .74F * p; f_102811_.f_104205_ = .50F * p; f_102812_.f_104205_ = -.50F * p; f_102813_.f_104203_ = .16F * p; f_102814_.f_104203_ = .16F * p; f_102808_.f_104203_ += .20F * p; }

    /**
     * p is sin(min(sp/8, 1)·π). It is 0 at the start, 1 at sp 4, and 0 again from sp 8 on, so
     * recovery is a single dip that returns to neutral.
     */
    private void recoveryPose(float sp) { float p = Mth.m_14031_(Mth.m_14036_(sp / 8F, 0F, 1F) * 3.1415927F); f_102810_.f_104203_ = .32F * p; f_102810_.f_104204_ = -.08F * p; f_102811_.f_104203_ = .38F * p; f_102811_.f_104205_ = .11F * p; f_102812_.f_104203_ = .28F * p; f_102808_.f_104203_ += .18F * p; }

    /**
     * Assigns opposite leg pitches and a small outward roll, all scaled by alpha so the legs relax
     * with the pose.
     */
    private void braceLegs(float right, float left, float alpha) { f_102813_.f_104203_ = right * alpha; f_102814_.f_104203_ = left * alpha; f_102813_.f_104205_ = .06F * alpha; f_102814_.f_104205_ = -.06F * alpha; }

    /**
     * Maps sp onto the window and limits the result to 0..1. For example, phase(7, 5.2, 10.4) is
     * about 0.346. An empty or reversed window acts as a step at end.
     */
    private static float phase(float sp, float start, float end) { if (end <= start) return sp >= end ? 1F : 0F; return Mth.m_14036_((sp - start) / (end - start), 0F, 1F); }
    /**
     * Returns 6t⁵−15t⁴+10t³, which starts and stops with zero slope. For example, 0.25 maps to
     * about 0.104 and 0.5 stays 0.5.
     */
    private static float smoother(float t) { t = Mth.m_14036_(t, 0F, 1F); return t * t * t * (t * (t * 6F - 15F) + 10F); }
}

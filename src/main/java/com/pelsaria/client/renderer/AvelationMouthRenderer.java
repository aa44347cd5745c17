/*
 * Draws the mouth entity as flat textured quads whose look depends on its age, stage and exit
 * time. Before age 32 a smile quad widens. After that the mouth quad fades in over 16 ticks,
 * cycles three chew textures while the stage is 3, and spins, shrinks and rises over 36 ticks once
 * an exit age is set. In stages 2 and 3 a tongue of two crossed quads stretches from a point just
 * above the mouth to the client target or the synced tongue tip, and every quad goes through
 * AvelationRenderUtil.twoSidedQuad.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AvelationMouthRenderer extends EntityRenderer<AvelationMouth> {
    private static final ResourceLocation MOUTH = PelsaRia.id("textures/entity/avelation/mouth.png");
    private static final ResourceLocation MOUTH_CHEW_1 = PelsaRia.id("textures/entity/avelation/mouth_chew_1.png");
    private static final ResourceLocation MOUTH_CHEW_2 = PelsaRia.id("textures/entity/avelation/mouth_chew_2.png");
    private static final ResourceLocation MOUTH_CHEW_3 = PelsaRia.id("textures/entity/avelation/mouth_chew_3.png");
    private static final ResourceLocation TONGUE = PelsaRia.id("textures/entity/avelation/tongue.png");
    private static final ResourceLocation SMILE = PelsaRia.id("textures/entity/avelation/smile.png");

    public AvelationMouthRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            AvelationMouth mouth,
            float yaw,
            float partialTicks,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // Adding partialTicks to the f_19797_ count keeps the animation continuous between ticks,
        // and every phase below is timed from this value.
        float age = mouth.f_19797_ + partialTicks;
        if (age < 32.0F) {
            // Opening phase: a thin smile that widens over the first 32 ticks.
            float open = Mth.m_14036_(age / 32.0F, 0.0F, 1.0F);
            pose.m_85836_();
            pose.m_85837_(0.0D, 0.035D, 0.0D);
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            // Example: age 16 gives open 0.5, so the smile is scaled 0.925 by 0.35 and drawn with
            // alpha 105.
            pose.m_85841_(0.35F + 1.15F * open, 0.24F + 0.22F * open, 1.0F);
            AvelationRenderUtil.twoSidedQuad(
                    pose, buffers, SMILE, 1.35F, 0.42F, (int) (210.0F * open), true, 0.002F
            );
            pose.m_85849_();
        } else {
            // The fade-in starts where the smile phase ends: age 40 gives scale 0.5, and full
            // alpha 235 arrives at age 48.
            float scale = Mth.m_14036_(
                    (age - 32.0F) / 16.0F,
                    0.0F,
                    1.0F
            );
            boolean chewing = mouth.getStage() == 3;
            // A negative exit age means no exit has begun. From the exit age, progress runs from 0
            // to 1 over 36 ticks and exitScale eases from 1 to 0, so at progress 0.5 the quad is
            // half size.
            boolean exiting = mouth.getExitAge() >= 0;
            float exitProgress = exiting
                    ? Mth.m_14036_((age - mouth.getExitAge()) / 36.0F, 0.0F, 1.0F)
                    : 0.0F;
            float exitScale = 1.0F - smooth(exitProgress);
            ResourceLocation texture = MOUTH;
            double verticalOffset = 0.055D;
            if (chewing) {
                // Each chew frame lasts 3 ticks, so the cycle repeats every 9 ticks. For example,
                // 7.5 ticks after the chew start gives 2.5, truncated to 2, which selects the
                // third texture, and that texture also sits higher at 0.11.
                int frame = (int) ((age - mouth.getChewStart()) / 3.0F) % 3;
                if (frame == 0) {
                    texture = MOUTH_CHEW_1;
                } else if (frame == 1) {
                    texture = MOUTH_CHEW_2;
                } else {
                    texture = MOUTH_CHEW_3;
                    verticalOffset = 0.11D;
                }
            }
            // bite swings between 0.94 and 1.06. The X scale is divided by it and the Y scale
            // multiplied, so their product stays exitScale squared and the mouth squeezes without
            // changing area.
            float bite = chewing ? 1.0F + Mth.m_14031_(age * 0.78F) * 0.06F : 1.0F;
            // The exit adds up to 900 degrees of spin, two and a half turns, on top of the chewing
            // wobble of up to 4 degrees.
            float flutter = (chewing ? Mth.m_14031_(age * 0.34F) * 4.0F : 0.0F)
                    + smooth(exitProgress) * 900.0F;
            pose.m_85836_();
            // While shrinking, the exit also lifts the mouth by up to 0.18.
            pose.m_85837_(0.0D, verticalOffset + exitProgress * 0.18D, 0.0D);
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(flutter));
            pose.m_85841_(exitScale / bite, exitScale * bite, 1.0F);
            AvelationRenderUtil.twoSidedQuad(
                    pose, buffers, texture, 1.48F, 1.06F, (int) (235.0F * scale * exitScale), false, 0.003F
            );
            pose.m_85849_();
        }

        Entity target = mouth.getClientTarget();
        // The tongue is drawn in stages 2 and 3 whichever mouth phase ran above.
        if (mouth.getStage() >= 2 && mouth.getStage() <= 3) {
            // Tongue: two crossed quads stretched from the mouth to the target (or the synced tip).
            Vec3 tailWorld = new Vec3(0.0D, 0.18D, 0.0D);
            // With a target, the tip aims 0.45 times target.m_20206_() above the target's
            // position; without one it falls back to the synced tip.
            Vec3 targetCenter = target != null
                    ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D)
                    : mouth.getClientTongueTip();
            // Subtracting the mouth position makes the tip relative to the mouth, the same frame
            // as tailWorld, which is a fixed offset 0.18 above the mouth rather than a world
            // position.
            Vec3 tipWorld = targetCenter.m_82546_(mouth.m_20182_());
            Vec3 tongue = tipWorld.m_82546_(tailWorld);
            float length = (float) tongue.m_82553_();
            // Very short tongues are skipped, which also keeps the direction vector away from a
            // zero-length normalize.
            if (length > 0.05F) {
                pose.m_85836_();
                pose.m_85837_(
                        (tailWorld.f_82479_ + tipWorld.f_82479_) * 0.5D,
                        (tailWorld.f_82480_ + tipWorld.f_82480_) * 0.5D,
                        (tailWorld.f_82481_ + tipWorld.f_82481_) * 0.5D
                );
                // rotationTo turns local +Y onto the tongue direction, so the quads' height axis
                // runs from tail to tip through the midpoint translated to above.
                Quaternionf rotation = new Quaternionf()
                        .rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f((float) tongue.f_82479_, (float) tongue.f_82480_, (float) tongue.f_82481_).normalize());
                pose.m_252781_(rotation);
                AvelationRenderUtil.twoSidedQuad(pose, buffers, TONGUE, 0.32F, length * 0.5F, 255, true, 0.002F);
                // The 90 degree turn between the two quads crosses them, so the tongue keeps some
                // width seen edge-on to either one.
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                AvelationRenderUtil.twoSidedQuad(pose, buffers, TONGUE, 0.26F, length * 0.5F, 248, true, 0.003F);
                pose.m_85849_();
            }
        }
        super.m_7392_(mouth, yaw, partialTicks, pose, buffers, packedLight);
    }

    /**
     * Smoothstep on a clamped input: 0 and 1 map to themselves with zero slope, and 0.25 maps to
     * 0.15625.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    @Override
    public ResourceLocation m_5478_(AvelationMouth entity) {
        // m_7392_ picks its textures directly, so this returns the resting mouth texture
        // regardless of state.
        return MOUTH;
    }
}

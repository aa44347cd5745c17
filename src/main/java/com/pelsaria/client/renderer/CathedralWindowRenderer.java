/*
 * Draws a staged window entity as layered two-sided quads: a lit base texture, a full-bright
 * emissive overlay, and two tinted crack overlays whose image depends on stage and progress. After
 * these it draws a crystal hand and, in stages 4 to 6, an arm ribbon. Stage 0 draws nothing, stage
 * 1 rises out of the ground and stage 7 sinks back, each over 20 ticks. The window's lift and
 * rotation live in a pushed pose that is popped before renderHand. The hand is therefore placed
 * relative to the bare entity origin. drawBoth and drawBothTint emit a front and a back face per
 * layer through face/faceTint and vertex/vertexTint.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CathedralWindowRenderer extends EntityRenderer<CathedralWindow> {
    private static final ResourceLocation WINDOW = PelsaRia.id("textures/entity/twilight_soothsayer/cathedral_window.png");
    private static final ResourceLocation WINDOW_EMISSIVE = PelsaRia.id("textures/entity/twilight_soothsayer/cathedral_window_emissive.png");
    private static final ResourceLocation CRACK_1 = PelsaRia.id("textures/entity/twilight_soothsayer/cathedral_window_crack_1.png");
    private static final ResourceLocation CRACK_2 = PelsaRia.id("textures/entity/twilight_soothsayer/cathedral_window_crack_2.png");
    private static final ResourceLocation CRACK_3 = PelsaRia.id("textures/entity/twilight_soothsayer/cathedral_window_crack_3.png");
    private static final ResourceLocation HAND = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_crystal_hand.png");
    private static final ResourceLocation ARM = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_crystal.png");

    private static final int FULL_BRIGHT = 15_728_880;
    /**
     * Half extents of the window quad, 1.93 wide and 5.8 tall in total. The draw translates up by
     * HALF_HEIGHT so the bottom edge rests on the entity origin.
     */
    private static final float HALF_WIDTH = 0.965F;
    private static final float HALF_HEIGHT = 2.9F;

    public CathedralWindowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CathedralWindow window, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        int stage = window.getStage();
        // Returning here also skips the inherited call at the end of this method.
        if (stage == 0) return;

        // Stage 1 rises out of the ground, stage 7 sinks back into it
        float emergeProgress = 1.0F;
        if (stage == 1) {
            // Progress is (stageTicks + partialTick) / 20, clamped to 0..1 and eased. At 5 ticks,
            // 0.25 becomes 0.15625; at 10 ticks, 0.5 stays 0.5.
            emergeProgress = smooth(Mth.m_14036_((window.getStageTicks() + partialTick) / 20.0F, 0.0F, 1.0F));
        } else if (stage == 7) {
            emergeProgress = 1.0F - smooth(Mth.m_14036_((window.getStageTicks() + partialTick) / 20.0F, 0.0F, 1.0F));
        }

        // Sink is the unrevealed fraction of the full 5.8 height. At progress 0 the centre sits at
        // −2.9, so the top edge is at the origin and the window is entirely below it. At 0.15625
        // the sink is 4.89375.
        double sink = (1.0F - emergeProgress) * HALF_HEIGHT * 2.0F;
        pose.m_85836_();
        pose.m_85837_(0.0D, HALF_HEIGHT - sink, 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));

        drawBoth(pose, buffers.m_6299_(RenderType.m_110473_(WINDOW)), HALF_WIDTH, HALF_HEIGHT, 0.0F, packedLight, 255);
        // The emissive layer is a little larger and 0.006 out on each side, so it covers the base
        // faces. It uses FULL_BRIGHT and alpha 155 and ignores packedLight.
        drawBoth(pose, buffers.m_6299_(RenderType.m_110473_(WINDOW_EMISSIVE)), HALF_WIDTH + 0.004F, HALF_HEIGHT + 0.004F, 0.006F, FULL_BRIGHT, 155);

        // A null crack means stages 1 and 2 (and any other stage without cracks) draw no crack
        // overlay.
        ResourceLocation crack = crackTexture(window, partialTick);
        if (crack != null) {
            // The pulse spans 0.78 to 1.0 as the absolute wave value goes from 0 to 1. The first
            // crack alpha (190 × pulse) therefore runs from 148 to 190, and the second (150 ×
            // pulse) from 117 to 150.
            float pulse = 0.78F + 0.22F * Math.abs(Mth.m_14031_((window.f_19797_ + partialTick) * 0.18F));
            // Both crack passes reuse one texture but sit at increasing depths of 0.014 and 0.022,
            // each slightly larger, and use different RGB tints.
            drawBothTint(pose, buffers.m_6299_(RenderType.m_110488_(crack)), HALF_WIDTH + 0.008F, HALF_HEIGHT + 0.008F, 0.014F, FULL_BRIGHT, (int) (190 * pulse), 116, 50, 255);
            drawBothTint(pose, buffers.m_6299_(RenderType.m_110488_(crack)), HALF_WIDTH + 0.01F, HALF_HEIGHT + 0.01F, 0.022F, FULL_BRIGHT, (int) (150 * pulse), 70, 205, 255);
        }

        // Popping first means the hand offsets, which stages 4 to 6 derive from world positions,
        // are neither lifted by HALF_HEIGHT nor turned by the window's yaw rotation.
        pose.m_85849_();
        // The hand is drawn after the window's rotated pose has been popped.
        renderHand(window, partialTick, pose, buffers);
        super.m_7392_(window, entityYaw, partialTick, pose, buffers, packedLight);
    }

    private void renderHand(CathedralWindow window, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        int stage = window.getStage();
        Vec3 handLocal;
        float handScale;
        int afterimageAlpha;

        if (stage == 3) {
            // Stage 3 uses the same 34-tick progress as crackTexture. The hand only appears from
            // 0.34, the point where CRACK_2 replaces CRACK_1.
            float crackProgress = Mth.m_14036_((window.getStageTicks() + partialTick) / 34.0F, 0.0F, 1.0F);
            if (crackProgress < 0.34F) return;
            handLocal = new Vec3(0.0D, 2.05D, 0.0D);
            // Scale grows from 0.58 to 0.80 over stage 3.
            handScale = 0.58F + crackProgress * 0.22F;
            // Alpha rises linearly from the 0.34 threshold and is clamped to 25..175. At p = 0.34
            // the raw value 0 becomes 25; at p = 0.5 it is 42; at p = 1 it is 175.
            afterimageAlpha = Mth.m_14045_((int) (((crackProgress - 0.34F) / 0.66F) * 175), 25, 175);
        } else if (stage == 4 || stage == 5 || stage == 6) {
            Vec3 handWorld = window.getHandWorldPosition(partialTick);
            // The world hand position minus the m_20182_ vector gives an offset from the entity
            // origin. This matches the pose left after the window's pop.
            handLocal = handWorld.m_82546_(window.m_20182_());
            // The scale wobbles between 0.82 and 1.02 if the wave term stays within ±1.
            handScale = 0.92F + 0.1F * Mth.m_14031_((window.f_19797_ + partialTick) * 0.55F);
            afterimageAlpha = 245;
        } else {
            return;
        }

        // Only the live stages draw the arm, a ribbon from the fixed shoulder point to the hand
        // with width scaled by handScale. Stage 3 shows the hand alone.
        if (stage == 4 || stage == 5 || stage == 6) {
            Vec3 shoulder = new Vec3(0.0D, 2.05D, 0.0D);
            pose.m_85836_();
            AvelationRenderUtil.ribbonSegment(pose, buffers, ARM, shoulder, handLocal, 0.27F * handScale, afterimageAlpha, true);
            pose.m_85849_();
        }

        pose.m_85836_();
        pose.m_85837_(handLocal.f_82479_, handLocal.f_82480_, handLocal.f_82481_);
        Vec3 shoulder = new Vec3(0.0D, 2.05D, 0.0D);
        // In stage 3 the hand points along −Z turned by the same 180-minus-yaw angle the window
        // uses. Otherwise it points from the shoulder toward the hand.
        Vec3 direction = stage == 3 ? new Vec3(0.0D, 0.0D, -1.0D).m_82524_((float) Math.toRadians(180.0F - window.m_146908_()))
                : handLocal.m_82546_(shoulder);
        // If the hand sits on the shoulder, the direction would be near zero length and could not
        // be normalised, so +Z is used instead.
        if (direction.m_82556_() < 1.0E-6D) direction = new Vec3(0.0D, 0.0D, 1.0D);
        direction = direction.m_82541_();
        // This rotates the quad's local +Y axis onto the direction, so the hand's long 1.55 side
        // lies along the arm.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_)));
        drawBoth(pose, buffers.m_6299_(RenderType.m_110488_(HAND)), 0.78F * handScale, 1.55F * handScale, 0.0F, FULL_BRIGHT, afterimageAlpha);
        pose.m_85849_();
    }

    /**
     * Stage 3 picks a crack image by 34-tick progress: CRACK_1 below 0.34 (under 11.56 ticks),
     * CRACK_2 below 0.68 (under 23.12 ticks), then CRACK_3. Stages 4 to 7 keep CRACK_3, and every
     * other stage returns null.
     */
    private static ResourceLocation crackTexture(CathedralWindow window, float partialTick) {
        int stage = window.getStage();
        if (stage == 3) {
            float p = Mth.m_14036_((window.getStageTicks() + partialTick) / 34.0F, 0.0F, 1.0F);
            if (p < 0.34F) return CRACK_1;
            if (p < 0.68F) return CRACK_2;
            return CRACK_3;
        }
        if (stage == 4 || stage == 5
                || stage == 6 || stage == 7) return CRACK_3;
        return null;
    }

    /**
     * Eases as 3v² − 2v³, mapping 0 to 0, 0.5 to 0.5 and 1 to 1 with flat ends. Callers clamp the
     * input to 0..1 first.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Reads the current pose and normal matrices once. It then writes a front face at +depth with
     * normal +1 on z and a back face at −depth with normal −1 and reversed corner order. With
     * depth 0 both faces share one plane.
     */
    private static void drawBoth(PoseStack pose, VertexConsumer buffer, float halfWidth, float halfHeight, float depth, int packedLight, int alpha) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        face(buffer, matrix, normal, halfWidth, halfHeight, depth, packedLight, alpha, false);
        face(buffer, matrix, normal, halfWidth, halfHeight, -depth, packedLight, alpha, true);
    }

    /**
     * Same as drawBoth, but passes an explicit RGB tint alongside alpha.
     */
    private static void drawBothTint(PoseStack pose, VertexConsumer buffer, float halfWidth, float halfHeight, float depth, int packedLight, int alpha, int red, int green, int blue) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        faceTint(buffer, matrix, normal, halfWidth, halfHeight, depth, packedLight, alpha, red, green, blue, false);
        faceTint(buffer, matrix, normal, halfWidth, halfHeight, -depth, packedLight, alpha, red, green, blue, true);
    }

    /**
     * Each corner keeps the same UV on both sides. The bottom corners take v = 1 and the top
     * corners v = 0, so the image's top row sits at the quad's top. Only the order of the four
     * corners flips when reverse is true.
     */
    private static void faceTint(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight, float z, int packedLight, int alpha, int red, int green, int blue, boolean reverse) {
        if (!reverse) {
            vertexTint(buffer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, packedLight, alpha, red, green, blue, 1.0F);
            vertexTint(buffer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, packedLight, alpha, red, green, blue, 1.0F);
            vertexTint(buffer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, packedLight, alpha, red, green, blue, 1.0F);
            vertexTint(buffer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, packedLight, alpha, red, green, blue, 1.0F);
        } else {
            vertexTint(buffer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, packedLight, alpha, red, green, blue, -1.0F);
            vertexTint(buffer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, packedLight, alpha, red, green, blue, -1.0F);
            vertexTint(buffer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, packedLight, alpha, red, green, blue, -1.0F);
            vertexTint(buffer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, packedLight, alpha, red, green, blue, -1.0F);
        }
    }

    private static void vertexTint(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int packedLight, int alpha, int red, int green, int blue, float nz) {
        buffer.m_252986_(matrix, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, 0.0F, 0.0F, nz)
                .m_5752_();
    }

    private static void face(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight, float z, int packedLight, int alpha, boolean reverse) {
        if (!reverse) {
            vertex(buffer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, packedLight, alpha, 1.0F);
            vertex(buffer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, packedLight, alpha, 1.0F);
            vertex(buffer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, packedLight, alpha, 1.0F);
            vertex(buffer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, packedLight, alpha, 1.0F);
        } else {
            vertex(buffer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, packedLight, alpha, -1.0F);
            vertex(buffer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, packedLight, alpha, -1.0F);
            vertex(buffer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, packedLight, alpha, -1.0F);
            vertex(buffer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, packedLight, alpha, -1.0F);
        }
    }

    /**
     * Writes one vertex with white colour and the given alpha. The normal is (0, 0, nz) passed
     * through the pose's normal matrix, and the overlay and light values are supplied by the
     * caller.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int packedLight, int alpha, float nz) {
        buffer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, 0.0F, 0.0F, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(CathedralWindow window) {
        return WINDOW;
    }
}

/*
 * Draws the Pryzene's bow as flat textured quads held in the right arm: an opaque base quad plus
 * two glow quads just in front of and behind it, each drawn from both sides. Each render pushes
 * the pose and anchors it to the arm bone. It then applies a fixed offset, debug-adjustable
 * rotations and a held transform from either a loaded project or a built-in fallback. Next it
 * captures the pose, scales for phase two and emits the quads before popping. Every vertex is
 * white, full-bright and uses the default overlay, so only texture and alpha vary.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.debug.BoneAttachmentController;
import com.pelsaria.client.debug.DebugHeldTransformController;
import com.pelsaria.client.debug.DebugTraceController;
import com.pelsaria.client.model.PryzeneModel;
import com.pelsaria.entity.custom.Pryzene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class PryzeneBowLayer extends RenderLayer<Pryzene, PryzeneModel> {
    private static final ResourceLocation BOW = PelsaRia.id("textures/entity/pryzene/aurora_bow.png");
    private static final ResourceLocation BOW_GLOW = PelsaRia.id("textures/entity/pryzene/aurora_bow_glow.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public PryzeneBowLayer(RenderLayerParent<Pryzene, PryzeneModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Pryzene entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Skipped during ATTACK_TRANSFORM, while crystal hide is active or when m_20145_ is true;
        // the return precedes the push, so no pop is needed.
        if (entity.getAttackState() == Pryzene.ATTACK_TRANSFORM || entity.isCrystalHideActive() || entity.m_20145_()) return;
        poseStack.m_85836_();

        // The right-arm anchor goes first, so the offsets and rotations that follow are relative
        // to the arm rather than the entity origin.
        BoneAttachmentController.applyAnchor(poseStack, m_117386_(), entity, "pryzene_bow", BoneAttachmentController.Bone.RIGHT_ARM);
        poseStack.m_85837_(0.18D, 0.49D, -0.18D);
        // Three rotations apply in this order, each adding an entity debug offset to a base angle
        // (-8, 0, then 174 degrees). Rotations don't commute, so reordering them changes the final
        // orientation.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-8.0F + entity.getDebugBowRotX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.getDebugBowRotY()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(174.0F + entity.getDebugBowRotZ()));
        // Exactly one held transform runs: the debug values when a project is loaded for this
        // entity, otherwise the built-in bow transform.
        if (BoneAttachmentController.hasLoadedProject(entity)) {
            DebugHeldTransformController.apply(poseStack, entity, "pryzene_bow");
        } else {
            BoneAttachmentController.applyBuiltInPryzeneBowTransform(poseStack);
        }
        // Captured after the held transform but before scaling, so the stored pose never includes
        // the phase-two size change.
        BoneAttachmentController.captureRenderedAnchor(entity, "pryzene_bow", poseStack);
        DebugTraceController.onHeldProp("pryzene_bow");

        // Phase two enlarges the bow by 24%, e.g. the base half-size of 0.34 × 1.37 becomes about
        // 0.42 × 1.70.
        float scale = entity.isPhaseTwo() ? 1.24F : 1.0F;
        poseStack.m_85841_(scale, scale, scale);

        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(BOW));
        quadTwoSided(base, pose.m_252922_(), pose.m_252943_(), 0.34F, 1.37F, 0.0F, 255);

        // The glow quads are slightly larger than the base (0.345 × 1.375) and sit 0.016 to either
        // side of its plane, enclosing it. Their alpha is 190 in phase two and 156 otherwise.
        VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(BOW_GLOW));
        int glowAlpha = entity.isPhaseTwo() ? 190 : 156;
        quadTwoSided(glow, pose.m_252922_(), pose.m_252943_(), 0.345F, 1.375F, 0.016F, glowAlpha);
        quadTwoSided(glow, pose.m_252922_(), pose.m_252943_(), 0.345F, 1.375F, -0.016F, glowAlpha);

        poseStack.m_85849_();
    }

    /**
     * Both faces share the same corners and z, but the second has reversed winding and a negated
     * normal, so the quad shows from either side.
     */
    private static void quadTwoSided(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float halfW, float halfH, float z, int alpha) {
        quadFace(c, matrix, normal, halfW, halfH, z, alpha, false);
        quadFace(c, matrix, normal, halfW, halfH, z, alpha, true);
    }

    /**
     * The front face runs counter-clockwise seen from +z, with v = 1 at -halfH, so the texture's
     * top lies at +halfH. The back face keeps the same UV at each corner, so the image appears
     * mirrored from behind.
     */
    private static void quadFace(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float halfW, float halfH, float z, int alpha, boolean backFace) {
        if (!backFace) {
            vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, 1.0F);
            vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, 1.0F);
            vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, 1.0F);
            vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, 1.0F);
            return;
        }
        vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, -1.0F);
        vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, -1.0F);
        vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, -1.0F);
        vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, -1.0F);
    }

    /**
     * The normal (0, 0, normalZ) is passed with the pose's normal matrix. The colour is always
     * white, so the texture shows as-is, scaled only by alpha.
     */
    private static void vertex(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, float normalZ) {
        c.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }
}

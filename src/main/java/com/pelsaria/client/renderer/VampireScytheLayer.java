/*
 * Draws the Vampire's scythe as two stacked flat quads, a base texture and an emissive overlay,
 * attached to the model's right-hand anchor. The render method builds the grip transform in a
 * fixed order: the anchor, then fixed rotations and offsets, then either a loaded-project
 * transform or the built-in one. The finished pose is passed to
 * BoneAttachmentController.captureRenderedAnchor before drawing, so the captured anchor matches
 * exactly what is drawn.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.debug.BoneAttachmentController;
import com.pelsaria.client.debug.DebugHeldTransformController;
import com.pelsaria.client.debug.DebugTraceController;
import com.pelsaria.client.model.VampireModel;
import com.pelsaria.entity.custom.Vampire;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public final class VampireScytheLayer extends RenderLayer<Vampire, VampireModel> {
    private static final ResourceLocation SCYTHE =
            PelsaRia.id("textures/entity/vampire/scythe.png");
    private static final ResourceLocation SCYTHE_GLOW =
            PelsaRia.id("textures/entity/vampire/scythe_emissive.png");

    public VampireScytheLayer(RenderLayerParent<Vampire, VampireModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            Vampire entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // This uses the same f_20919_ threshold at which the renderer stops drawing the body, so
        // the scythe vanishes together with it.
        if (entity.isBatForm() || entity.f_20919_ >= 8) return;
        poseStack.m_85836_();
        // Start from the right-hand anchor of the humanoid model.
        BoneAttachmentController.applyAnchor(
                poseStack,
                m_117386_(),
                entity,
                "vampire_scythe",
                BoneAttachmentController.Bone.RIGHT_HAND
        );
        // Fixed grip offsets relative to the hand frame.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
        // The order of these rotations and translations matters. Swapping any two changes the
        // grip, because each one acts in the frame left by the one before.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
        poseStack.m_85837_(0.025, 0.035, -0.045);
        poseStack.m_85837_(0.010, -0.060, 0.020);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(8F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-7F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-25F));
        // A loaded project's held transform replaces the built-in scythe transform, and the two
        // are never combined.
        if (BoneAttachmentController.hasLoadedProject(entity)) {
            DebugHeldTransformController.apply(poseStack, entity, "vampire_scythe");
        } else {
            BoneAttachmentController.applyBuiltInVampireScytheTransform(poseStack);
        }
        BoneAttachmentController.captureRenderedAnchor(entity, "vampire_scythe", poseStack);
        DebugTraceController.onHeldProp("vampire_scythe");
        AvelationRenderUtil.twoSidedQuad(
                poseStack,
                buffer,
                SCYTHE,
                1.34F,
                1.34F,
                255,
                false,
                0.001F
        );
        // The glow quad is drawn slightly larger (1.345 versus 1.34) at alpha 175, so it covers
        // the base quad's edges.
        AvelationRenderUtil.twoSidedQuad(
                poseStack,
                buffer,
                SCYTHE_GLOW,
                1.345F,
                1.345F,
                175,
                true,
                0.008F
        );
        poseStack.m_85849_();
    }

}

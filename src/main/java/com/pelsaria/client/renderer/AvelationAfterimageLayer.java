/*
 * Adds afterimages to an Avelation only while its attack state is ATTACK_CLONE_GAMBLE. In that
 * state it re-renders the parent model four times, offset by 0.12 along x or z, through a single
 * vertex buffer, with full-bright light and no overlay.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.AvelationModel;
import com.pelsaria.entity.custom.Avelation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class AvelationAfterimageLayer extends RenderLayer<Avelation, AvelationModel> {
    private static final ResourceLocation SKIN = PelsaRia.id("textures/entity/avelation/avelation.png");

    public AvelationAfterimageLayer(RenderLayerParent<Avelation, AvelationModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource bufferSource, int packedLight, Avelation entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean cloneGamble = entity.getAttackState() == Avelation.ATTACK_CLONE_GAMBLE;
        // Only the clone gamble draws afterimages, and every other state adds nothing.
        if (!cloneGamble) return;

        // One buffer is fetched and shared by all four copies.
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110473_(SKIN));
        if (cloneGamble) {
            // Four faint offset copies, each a little more transparent
            float[][] offsets = {{0.12F, 0F}, {-0.12F, 0F}, {0F, 0.12F}, {0F, -0.12F}};
            for (int i = 0; i < offsets.length; i++) {
                pose.m_85836_();
                // The offsets are applied before the model is drawn and undone after each copy, so
                // the shifts do not build up.
                pose.m_252880_(offsets[i][0], 0.0F, offsets[i][1]);
                // The last argument drops by 0.018 per copy: 0.11, 0.092, 0.074 and 0.056. The
                // light passed is 0xF000F0, not the incoming packedLight.
                this.m_117386_().m_7695_(pose, buffer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 0.1F, 0.14F, 0.11F - i * 0.018F);
                pose.m_85849_();
            }
        }
    }
}

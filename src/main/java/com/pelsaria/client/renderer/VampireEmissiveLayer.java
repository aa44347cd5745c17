/*
 * Draws an emissive overlay on the vampire model, using the female or male texture by variant. It
 * is white-tinted at alpha 0.9 and full brightness, so it glows whatever the surrounding light.
 * The overlay is skipped when m_20145_() is true, in bat form, or once f_20919_ reaches 8.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.VampireModel;
import com.pelsaria.entity.custom.Vampire;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class VampireEmissiveLayer extends RenderLayer<Vampire, VampireModel> {

    private static final ResourceLocation MALE =
            PelsaRia.id("textures/entity/vampire/vampire_male_emissive.png");
    private static final ResourceLocation FEMALE =
            PelsaRia.id("textures/entity/vampire/vampire_female_emissive.png");

    public VampireEmissiveLayer(RenderLayerParent<Vampire, VampireModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        Vampire entity, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_20145_() || entity.isBatForm() || entity.f_20919_ >= 8) {
            return;
        }
        ResourceLocation texture = entity.isFemaleVariant() ? FEMALE : MALE;
        // m_117386_() returns the parent's model, already posed for this frame, so the overlay
        // follows the body without setting up animation here.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(texture));
        // The constant replaces packedLight, keeping the overlay fully lit.
        this.m_117386_().m_7695_(poseStack, vc, 15728880,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.9F);
    }
}

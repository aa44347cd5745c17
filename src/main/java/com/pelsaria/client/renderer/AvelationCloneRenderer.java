/*
 * Draws an Avelation clone through its model, with a skin picked from getVariant and a fixed light
 * value for both the body and the Glow layer. While getResolution() is 2 the whole render grows in
 * scale. The constructor attaches Glow, which renders the same model again with an emissive
 * texture at 0.45 alpha.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.AvelationCloneModel;
import com.pelsaria.entity.custom.AvelationClone;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer for Avelation clones: full-bright, skin chosen by variant, with an emissive overlay
 * and a short swell while resolving.
 */
public class AvelationCloneRenderer extends MobRenderer<AvelationClone, AvelationCloneModel> {
    /**
     * Index 0 is the base skin and indices 1 to 8 are the variants, so nine indices are valid.
     */
    private static final ResourceLocation[] SKINS = {
            PelsaRia.id("textures/entity/avelation/avelation.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_1.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_2.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_3.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_4.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_5.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_6.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_7.png"),
            PelsaRia.id("textures/entity/avelation/avelation_clone_variant_8.png")
    };

    public AvelationCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new AvelationCloneModel(context.m_174023_(ModelLayers.f_171162_)), 0.55F);
        this.m_115326_(new Glow(this));
    }

    @Override
    public ResourceLocation m_5478_(AvelationClone clone) {
        // Out-of-range variants are clamped instead of failing: -3 gives 0 and 12 gives 8.
        int variant = clone.getVariant();
        return SKINS[Math.max(0, Math.min(variant, SKINS.length - 1))];
    }

    @Override
    public void m_7392_(AvelationClone clone, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        // Resolution 2 scales the render inside its own pose; any other resolution renders at
        // normal size.
        if (clone.getResolution() == 2) {
            // Progress reaches 1 after 18 ticks (9 ticks gives 0.5) and stays at 1 after that.
            float resolve = Mth.m_14036_((clone.getResolutionTicks() + partialTick) / 18.0F, 0.0F, 1.0F);
            // As progress goes from 0 to 1 the wave argument spans 0 to pi/2, so the scale departs
            // from 1 by up to 0.13.
            float swell = 1.0F + 0.13F * Mth.m_14031_(resolve * 3.1415927F * 0.5F);
            pose.m_85836_();
            pose.m_85841_(swell, swell, swell);
            // 15728880 replaces the incoming light in both branches.
            super.m_7392_(clone, yaw, partialTick, pose, buffer, 15728880);
            pose.m_85849_();
        } else {
            super.m_7392_(clone, yaw, partialTick, pose, buffer, 15728880);
        }
    }

    private static final class Glow extends RenderLayer<AvelationClone, AvelationCloneModel> {
        private static final ResourceLocation TEX = PelsaRia.id("textures/entity/avelation/avelation_emissive.png");
        Glow(RenderLayerParent<AvelationClone, AvelationCloneModel> parent) { super(parent); }
        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AvelationClone clone, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // This pass runs every frame with no state check, tinted white at 0.45 alpha and lit
            // with the same fixed value.
            this.m_117386_().m_7695_(pose, buffer.m_6299_(RenderType.m_110488_(TEX)), 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.45F);
        }
    }
}

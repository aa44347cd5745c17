/*
 * Renders the WitchCat entity with the vanilla cat model and one fixed texture, and draws an
 * accessory layer on top. The constructor builds the base model and attaches the Accessories
 * layer. On each frame that layer poses its own accessory model from the entity's motion values
 * and draws it with its own texture. m_6086_ raises the parent's result to at least 10.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.ModModelLayers;
import com.pelsaria.client.model.WitchCatAccessoryModel;
import com.pelsaria.entity.custom.WitchCat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.CatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class WitchCatRenderer extends MobRenderer<WitchCat, CatModel<WitchCat>> {
    private static final ResourceLocation CAT =
            new ResourceLocation("minecraft", "textures/entity/cat/all_black.png");

    public WitchCatRenderer(EntityRendererProvider.Context context) {
        // The model comes from the vanilla cat layer entry, and 0.35F is the shadow radius handed
        // to MobRenderer.
        super(context, new CatModel<>(context.m_174023_(ModelLayers.f_171272_)), 0.35F);
        m_115326_(new Accessories(this, context));
    }

    @Override
    public ResourceLocation m_5478_(WitchCat entity) {
        // Every WitchCat gets the same texture, since nothing on the entity selects a variant.
        return CAT;
    }

    @Override
    protected int m_6086_(WitchCat entity, BlockPos pos) {
        // The parent's value is kept unless it is below 10: 4 becomes 10, and 13 stays 13.
        return Math.max(10, super.m_6086_(entity, pos));
    }

    private static final class Accessories extends RenderLayer<WitchCat, CatModel<WitchCat>> {
        private static final ResourceLocation TEXTURE =
                PelsaRia.id("textures/entity/witch_cat_accessories.png");

        /**
         * Built once in the constructor and reused for every WitchCat this renderer draws.
         */
        private final WitchCatAccessoryModel model;

        private Accessories(RenderLayerParent<WitchCat, CatModel<WitchCat>> parent, EntityRendererProvider.Context context) {
            super(parent);
            this.model = new WitchCatAccessoryModel(context.m_174023_(ModModelLayers.WITCH_CAT_ACCESSORIES));
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, WitchCat entity, float limbSwing,
                           float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // The pose is set before drawing so the accessories follow this entity's limb swing,
            // age and head angles in the same frame. The four 1.0F values then draw the accessory
            // texture with no tint.
            model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // 饰品固定以全亮光照绘制
            model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)), 15728880,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}

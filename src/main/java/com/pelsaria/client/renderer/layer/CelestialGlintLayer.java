/*
 * Overlays a shimmer on any living entity whose renderer owns this layer. One glint vertex buffer
 * is fetched per frame, and the parent model is redrawn into it PASSES times, untinted and at the
 * entity's own packed light.
 */
package com.pelsaria.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 给活物加一层闪光：用闪光渲染类型把父模型多画几遍。隐身时不绘制。
 */
@OnlyIn(Dist.CLIENT)
public class CelestialGlintLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    // 父模型重复绘制的遍数
    private static final int PASSES = 4;

    public CelestialGlintLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack stack, MultiBufferSource buffers, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Returning before the buffer is fetched means an entity for which this check holds gets
        // no glint geometry at all.
        if (entity.m_20145_()) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110499_());
        // This layer sets no pose, so the glint follows whatever pose the model already holds when
        // the layer runs.
        for (int pass = 0; pass < PASSES; pass++) {
            m_117386_().m_7695_(stack, consumer, packedLight, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}

/*
 * Draws a glint over slime-shaped entities using a separate outer slime model rather than the
 * parent's. Each frame the outer model copies state from the parent model and is posed from the
 * entity's motion values. It is then drawn PASSES times into one glint buffer, untinted and at the
 * entity's packed light.
 */
package com.pelsaria.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 史莱姆的闪光层：另建一套史莱姆外层模型，用闪光渲染类型多画几遍。隐身时不绘制。
 */
@OnlyIn(Dist.CLIENT)
public class SlimeGlintLayer<T extends LivingEntity> extends RenderLayer<T, SlimeModel<T>> {
    // 外层模型重复绘制的遍数
    private static final int PASSES = 4;

    /**
     * Created once in the constructor from the model set and owned only by this layer, so the
     * per-frame sync below is what keeps it matched to the parent.
     */
    private final SlimeModel<T> outerModel;

    public SlimeGlintLayer(RenderLayerParent<T, SlimeModel<T>> parent, EntityModelSet modelSet) {
        super(parent);
        this.outerModel = new SlimeModel<>(modelSet.m_171103_(ModelLayers.f_171242_));
    }

    @Override
    public void m_6494_(PoseStack stack, MultiBufferSource buffers, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Checked before any syncing, so nothing is posed or fetched when it holds.
        if (entity.m_20145_()) {
            return;
        }
        // 从父模型同步属性，再让外层模型跟随实体姿态
        m_117386_().m_102624_(outerModel);
        // m_6839_ gets partialTick, while m_6973_ gets ageInTicks and the head angles. Both run
        // every frame before drawing, so one entity's pose does not carry over to the next.
        outerModel.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        outerModel.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110499_());
        // The buffer is fetched once, and all four passes write into it.
        for (int pass = 0; pass < PASSES; pass++) {
           outerModel.m_7695_(stack, consumer, packedLight, OverlayTexture.f_118083_,
                   1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}

/*
 * Draws a spinning projectile as two stacked two-sided quads plus two trail copies, all using the
 * same texture. The main slash and each trail copy get their own pose push and pop. Each applies
 * the renderer's f_114476_ orientation and then a spin that grows with the entity's age, so no
 * transform carries over from one copy to the next.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.vampire.BloodSlashProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class BloodSlashProjectileRenderer extends EntityRenderer<BloodSlashProjectile> {
    private static final ResourceLocation SLASH = PelsaRia.id("textures/entity/vampire/blood_slash.png");
    /**
     * GLOW names the same texture as SLASH, so the second main-pass quad differs from the first
     * only in its numeric arguments.
     */
    private static final ResourceLocation GLOW = SLASH;

    public BloodSlashProjectileRenderer(EntityRendererProvider.Context context) { super(context); this.f_114477_ = 0.0F; }

    @Override
    public void m_7392_(BloodSlashProjectile entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Adding partialTick to the tick age makes the spin advance smoothly between ticks. The
        // angle is the m_146908_ value plus 2.2 per tick of age, for example plus 41.8 at age 19
        // with no partial tick.
        float t = entity.f_19797_ + partialTick;
        pose.m_85836_(); pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252977_(entity.m_146908_() + t * 2.2F));
        AvelationRenderUtil.twoSidedQuad(pose, buffers, SLASH, 0.78F, 0.31F, 245, true, 0.002F);
        AvelationRenderUtil.twoSidedQuad(pose, buffers, GLOW, 0.79F, 0.32F, 155, true, 0.008F);
        pose.m_85849_();
        // Fading trail copies behind the slash, offset against its motion
        for (int i = 1; i <= 2; i++) {
            // Copy i is pushed back along the negated motion vector by i × 0.38 of it, so 0.38 and
            // then 0.76. Its integer argument 90 / i gives 90 and then 45.
            pose.m_85836_(); pose.m_85837_(-entity.m_20184_().f_82479_ * i * 0.38, -entity.m_20184_().f_82480_ * i * 0.38, -entity.m_20184_().f_82481_ * i * 0.38);
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(entity.m_146908_() + t * 2.2F));
            AvelationRenderUtil.twoSidedQuad(pose, buffers, SLASH, 0.72F, 0.27F, 90 / i, true, 0.001F);
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override public ResourceLocation m_5478_(BloodSlashProjectile entity) { return SLASH; }
}

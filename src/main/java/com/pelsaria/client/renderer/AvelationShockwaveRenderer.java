/*
 * Renders the shockwave entity as an expanding flat ring whose radius comes from the entity each
 * frame and whose alpha fades as it grows toward its maximum radius.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationShockwave;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AvelationShockwaveRenderer extends EntityRenderer<AvelationShockwave> {
    private static final ResourceLocation CARD = PelsaRia.id("textures/entity/avelation/shockwave.png");
    private static final ResourceLocation CHIP = PelsaRia.id("textures/entity/avelation/chip_shockwave.png");

    public AvelationShockwaveRenderer(EntityRendererProvider.Context c) {
        super(c);
        this.f_114477_ = 0.0F;
        this.f_114478_ = 0.0F;
    }

    @Override
    public void m_7392_(AvelationShockwave e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        float r = e.getRadius(partial);
        // fade is 1 at radius 0 and 0 from the maximum radius on; for example, r=3 of a maximum of
        // 6 gives 0.5 and alpha (int)(235*0.5)=117.
        float fade = Mth.m_14036_(1.0F - r / e.getMaxRadius(), 0.0F, 1.0F);
        // Style 1 draws the chip texture and any other style the card texture, as a 0.22-wide ring
        // 0.05 above the entity origin.
        AvelationRenderUtil.ring(pose, buffer, e.getStyle() == 1 ? CHIP : CARD, r, 0.22F,
                (int) (235.0F * fade), 0.05F);
        super.m_7392_(e, yaw, partial, pose, buffer, light);
    }

    /**
     * Reports the card texture for every style.
     */
    @Override public ResourceLocation m_5478_(AvelationShockwave e) { return CARD; }
}

/*
 * Renders the scythe entity as a flat spinning blade with a glowing copy, plus a cross of two line
 * tiles at the target point that pulse and dim after a time threshold. All geometry goes through
 * AvelationRenderUtil.twoSidedQuad inside pose push/pop pairs, so each rotation or scale stays
 * local to its shape.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AvelationScytheRenderer extends EntityRenderer<AvelationScythe> {
    private static final ResourceLocation SCYTHE = PelsaRia.id("textures/entity/avelation/scythe.png");
    /**
     * The glow pass reuses the blade texture; only its size, alpha, emissive flag and depth set it
     * apart.
     */
    private static final ResourceLocation SCYTHE_GLOW = SCYTHE;
    private static final ResourceLocation LINE = PelsaRia.id("textures/entity/avelation/danger_line.png");

    public AvelationScytheRenderer(EntityRendererProvider.Context c) {
        super(c);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AvelationScythe e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // The entity's tick counter plus the partial tick, so the pulse moves smoothly between
        // ticks.
        float time = e.f_19797_ + partial;

        // Center marker at the target point, relative to the entity origin.
        pose.m_85836_();
        pose.m_85837_(
                e.getTargetX() - e.m_20185_(),
                e.getBladeY() - e.m_20186_(),
                e.getTargetZ() - e.m_20189_()
        );
        // pulse swings between 0.74 and 1.02 and scales only the length of marker 1.
        float pulse = 0.88F + Mth.m_14031_(time * 0.65F) * 0.14F;
        // Marker 1: a line tile that pulses along x.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        pose.m_85841_(pulse, 1.0F, 1.0F);
        // The tile is 10.1 long and 0.22 thick before scaling; alpha drops from 220 to 95 once
        // time reaches 43.
        AvelationRenderUtil.twoSidedQuad(
                pose,
                buffer,
                LINE,
                5.05F,
                0.11F,
                time < 43.0F ? 220 : 95,
                true,
                0.002F
        );
        pose.m_85849_();
        // Marker 2: the crossing tile, turned a further 90 degrees.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        // The crossing tile is fainter than the first, 150 and then 70 after time 43, and is not
        // pulsed.
        AvelationRenderUtil.twoSidedQuad(
                pose,
                buffer,
                LINE,
                5.05F,
                0.11F,
                time < 43.0F ? 150 : 70,
                true,
                0.002F
        );
        pose.m_85849_();
        // Closes the target translation, so the blade below is drawn at the entity origin.
        pose.m_85849_();

        pose.m_85836_();
        // The later 90-degree turn applies to the quad first, laying it flat, and the spin then
        // turns it by getSpinDegrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(e.getSpinDegrees(partial)));
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        AvelationRenderUtil.twoSidedQuad(pose, buffer, SCYTHE, 4.48F, 2.04F,
                245, false, 0.0F);
        // The glow quad is 0.03 larger in each half-extent and sits at depth 0.009, so its faces
        // lie just outside the blade's faces on both sides.
        AvelationRenderUtil.twoSidedQuad(pose, buffer, SCYTHE_GLOW, 4.51F, 2.07F,
                170, true, 0.009F);
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(AvelationScythe e) {
        return SCYTHE;
    }
}

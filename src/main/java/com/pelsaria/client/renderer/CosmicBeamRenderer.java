/*
 * Draws a beacon-style vertical beam for a CosmicBeam entity, fading its brightness in over the
 * first 12% of the entity's progress and out over the rest. The squared fade value scales both the
 * tier's colour and the beam radii, and drawing stops once the beam is nearly invisible.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.entity.CosmicBeam;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CosmicBeamRenderer extends EntityRenderer<CosmicBeam> {

    /**
     * Passed as the height argument to the beacon beam drawer.
     */
    private static final int BEAM_HEIGHT = 256;

    public CosmicBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CosmicBeam entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float progress = entity.getProgress(partialTicks);
        float alpha;

        // Linear ramp: progress 0.06 gives alpha 0.5; past 0.12 it falls linearly, e.g. progress
        // 0.56 gives 1 - 0.44/0.88 = 0.5.
        if (progress < 0.12F) {
            alpha = progress / 0.12F;
        } else {
            alpha = 1.0F - (progress - 0.12F) / 0.88F;
        }

        alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // Squaring makes the fade ease in and out, so 0.5 becomes 0.25.
        alpha *= alpha;

        // The cutoff of 0.01 after squaring corresponds to a raw alpha of about 0.1.
        if (alpha <= 0.01F) {
            return;
        }

        float time = entity.f_19797_ + partialTicks;
        float[] color = entity.getTier().beamColor(time);
        // Colour is multiplied by alpha rather than blended, so the beam darkens toward black as
        // it fades.
        float[] fadedColor = {
                color[0] * alpha,
                color[1] * alpha,
                color[2] * alpha
        };

        pose.m_85836_();

        BeaconRenderer.m_112184_(
                pose,
                buffer,
                BeaconRenderer.f_112102_,
                partialTicks,
                1.0F,
                entity.m_9236_().m_46467_(),
                0,
                BEAM_HEIGHT,
                fadedColor,
                0.16F * alpha,
                0.22F * alpha
        );

        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(CosmicBeam entity) {
        return BeaconRenderer.f_112102_;
    }
}

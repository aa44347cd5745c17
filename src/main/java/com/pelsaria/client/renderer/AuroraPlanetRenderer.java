/*
 * Positions and turns a planet entity, then hands the drawing to
 * AuroraBlockPlanetRender.renderAttackPlanet with a scale chosen from the entity's flags. An
 * embedded planet sits at 0.31 of the entity height with a fixed tilt; any other planet is centred
 * at half height and tumbles about three axes at rates tied to its tick age.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraPlanet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class AuroraPlanetRenderer extends EntityRenderer<AuroraPlanet> {
    private static final ResourceLocation FALLBACK = PelsaRia.id("textures/entity/pryzene/aurora_planet.png");

    public AuroraPlanetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.95f;
    }

    @Override
    public void m_7392_(AuroraPlanet entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource bufferSource, int packedLight) {
        pose.m_85836_();
        pose.m_85837_(0.0D, entity.m_20206_() * (entity.isEmbedded() ? 0.31D : 0.5D), 0.0D);
        float ticks = entity.f_19797_ + partialTick;
        if (entity.isEmbedded()) {
            pose.m_252781_(Axis.f_252529_.m_252977_(18f));
            pose.m_252781_(Axis.f_252403_.m_252977_(12f));
        } else {
            // The rates are 3.1, 4.4 and 2.3 degrees per tick, so the tumble does not repeat on a
            // short cycle.
            pose.m_252781_(Axis.f_252529_.m_252977_(ticks * 3.1f));
            pose.m_252781_(Axis.f_252436_.m_252977_(ticks * 4.4f));
            pose.m_252781_(Axis.f_252403_.m_252977_(ticks * 2.3f));
        }
        // The spawnling flag is checked first, so a spawnling that is also ascendant still gets
        // 0.46.
        float scale = entity.isSpawnling() ? 0.46f : entity.isAscendant() ? 0.92f : 0.58f;
        AuroraBlockPlanetRender.renderAttackPlanet(pose, bufferSource, scale, entity.getPlanetVariant(), entity.isAscendant());
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AuroraPlanet entity) {
        return FALLBACK;
    }
}

/*
 * Draws a short-lived halo facing the camera that fades in over four ticks and is gone by tick 17.
 * It stacks three square quads (halo body, glow and a small star), each emitted on both faces by
 * draw and pushed slightly forward by its z offset. The whole stack spins and gently breathes in
 * size with age.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraRelicGate;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class AuroraRelicGateRenderer extends EntityRenderer<AuroraRelicGate> {
    private static final ResourceLocation HALO = PelsaRia.id("textures/entity/pryzene/ascendant_halo.png");
    private static final ResourceLocation HALO_GLOW = PelsaRia.id("textures/entity/pryzene/ascendant_halo_glow.png");
    private static final ResourceLocation STAR = PelsaRia.id("textures/particle/star.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public AuroraRelicGateRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(AuroraRelicGate entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float fadeIn = Mth.m_14036_(age / 4.0F, 0.0F, 1.0F);
        // The visibility is fadeIn * fadeOut: age 2 gives 0.5, ages 4 to 12 give 1, age 14.5 gives
        // 0.5, and age 17 or more gives 0.
        float fadeOut = Mth.m_14036_((17.0F - age) / 5.0F, 0.0F, 1.0F);
        float alpha = fadeIn * fadeOut;
        // This early return also skips the super call, so nothing else is drawn once the halo has
        // faded.
        if (alpha <= 0.01F) return;

        pose.m_85836_();
        pose.m_85837_(0.0D, 0.85D, 0.0D);
        pose.m_252781_(this.f_114476_.m_253208_());
        // The halo spins 2 degrees per tick about Axis.f_252403_, after the rotation taken from
        // f_114476_.
        pose.m_252781_(Axis.f_252403_.m_252977_(age * 2.0F));
        PoseStack.Pose entry = pose.m_85850_();
        // The size breathes between 0.9 and 1.0 of 0.82, a half-extent of roughly 0.738 to 0.82.
        float size = 0.82F * (0.95F + 0.05F * Mth.m_14031_(age * 0.5F));

        VertexConsumer body = buffer.m_6299_(RenderType.m_110473_(HALO));
        // The peak alphas are 190 for the body, 255 for the glow and 210 for the star, each scaled
        // by the shared fade.
        draw(body, entry.m_252922_(), entry.m_252943_(), size, (int) (190 * alpha), 0f);

        VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(HALO_GLOW));
        // Offsets of 0.009 and 0.016 place the glow and star in front of the body at z 0.
        draw(glow, entry.m_252922_(), entry.m_252943_(), size * 1.08F, (int) (255 * alpha), 0.009f);

        VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
        draw(star, entry.m_252922_(), entry.m_252943_(), size * 0.18F, (int) (210 * alpha), 0.016f);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * The radius is a half-extent, so the quad is 2 * radius square. The first four vertices are
     * the front face with normal +z, and the last four repeat the corners in reverse order with
     * normal -z.
     */
    private static void draw(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float radius, int alpha, float z) {
        pos(consumer, pose, normal, -radius, -radius, z, 0f, 1f, alpha, 1f);
        pos(consumer, pose, normal, radius, -radius, z, 1f, 1f, alpha, 1f);
        pos(consumer, pose, normal, radius, radius, z, 1f, 0f, alpha, 1f);
        pos(consumer, pose, normal, -radius, radius, z, 0f, 0f, alpha, 1f);
        pos(consumer, pose, normal, -radius, radius, z, 0f, 0f, alpha, -1f);
        pos(consumer, pose, normal, radius, radius, z, 1f, 0f, alpha, -1f);
        pos(consumer, pose, normal, radius, -radius, z, 1f, 1f, alpha, -1f);
        pos(consumer, pose, normal, -radius, -radius, z, 0f, 1f, alpha, -1f);
    }

    private static void pos(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, float normalZ) {
        consumer.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0f, 0f, normalZ).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(AuroraRelicGate entity) {
        return HALO;
    }
}

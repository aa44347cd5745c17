/*
 * Renders the light ray as a vertical beam of three crossed quad planes. Each plane has a wide
 * soft-glow layer and a narrower star-textured core. Size depends on whether the ray is a rain ray
 * and whether it is ascendant, and alpha follows a two-tick fade-in and a 24-tick fade-out.
 * drawAtZ emits each quad in both windings through drawOneSide and v, so every plane has a face on
 * each side.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraArrowLightRay;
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

public final class AuroraArrowLightRayRenderer extends EntityRenderer<AuroraArrowLightRay> {
    private static final ResourceLocation STAR = PelsaRia.id("textures/particle/star.png");
    private static final ResourceLocation SOFT_GLOW = PelsaRia.id("textures/entity/soft_glow.png");
    private static final int FULL_BRIGHT = 0x00f000f0;

    public AuroraArrowLightRayRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AuroraArrowLightRay ray, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float age = ray.f_19797_ + partialTick;
        // life falls from 1 at age 0 to 0 at age 24, and appear climbs to 1 over the first two
        // ticks. Their product, fade, scales every alpha; for example, it is 0.5 at age 12.
        float life = Mth.m_14036_(1.0F - age / 24.0F, 0.0F, 1.0F);
        float appear = Mth.m_14036_(age / 2.0F, 0.0F, 1.0F);
        float fade = life * appear;
        // pulse wobbles between 0.84 and 1.00 and affects only the core width, not the height.
        float pulse = 0.92F + Mth.m_14031_(age * 1.25F) * 0.08F;
        float halfHeight;
        float coreWidth;
        // Rain rays are shorter and thinner than normal ones, and ascendant rays of either kind
        // are taller and wider. The half-heights are 2.30 and 2.55 for rain rays versus 3.65 and
        // 4.20 for normal rays.
        if (ray.isRainRay()) {
            halfHeight = ray.isAscendant() ? 2.55F : 2.30F;
            coreWidth = (ray.isAscendant() ? 0.090F : 0.078F) * pulse;
        } else {
            halfHeight = ray.isAscendant() ? 4.20F : 3.65F;
            coreWidth = (ray.isAscendant() ? 0.175F : 0.150F) * pulse;
        }
        VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
        pose.m_85836_();
        // Raising the pose by halfHeight puts the bottom edge of each quad, which spans
        // -halfHeight..halfHeight, at the entity origin.
        pose.m_85837_(0.0D, halfHeight, 0.0D);
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // The three planes sit 60 degrees apart and turn together by 0.38 degrees per tick of
            // age.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 60.0F + age * 0.38F));
            PoseStack.Pose p = pose.m_85850_();
            float bloomWidth = ray.isRainRay() ? 4.0F : 5.4F;
            int bloomAlpha = ray.isRainRay() ? 78 : 104;
            // The soft glow is 4 times (rain) or 5.4 times the core width. With fade at 0.5, a
            // non-rain bloom alpha is (int)(104*0.5) = 52. The z offsets 0.010 and 0.018 keep the
            // bloom and core layers from sharing one depth.
            drawAtZ(soft, p.m_252922_(), p.m_252943_(), coreWidth * bloomWidth, halfHeight, (int)(bloomAlpha * fade), 0.010F);
            drawAtZ(star, p.m_252922_(), p.m_252943_(), coreWidth * (ray.isRainRay() ? 1.10F : 1.28F), halfHeight * 0.98F, (int)(250.0F * fade), 0.018F);
            pose.m_85849_();
        }
        pose.m_85849_();
        super.m_7392_(ray, yaw, partialTick, pose, buffer, packedLight);
    }

    private static void drawAtZ(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight, int alpha, float z) {
        drawOneSide(consumer, matrix, normal, halfWidth, halfHeight, alpha, z, false);
        drawOneSide(consumer, matrix, normal, halfWidth, halfHeight, alpha, z, true);
    }

    /**
     * The back face lists the same corners in reverse order with a -Z normal, so the plane can be
     * seen from either side.
     */
    private static void drawOneSide(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight, int alpha, float z, boolean back) {
        if (!back) {
            v(consumer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, alpha, 1.0F);
            v(consumer, matrix, normal,  halfWidth, -halfHeight, z, 1.0F, 1.0F, alpha, 1.0F);
            v(consumer, matrix, normal,  halfWidth,  halfHeight, z, 1.0F, 0.0F, alpha, 1.0F);
            v(consumer, matrix, normal, -halfWidth,  halfHeight, z, 0.0F, 0.0F, alpha, 1.0F);
        } else {
            v(consumer, matrix, normal, -halfWidth,  halfHeight, z, 0.0F, 0.0F, alpha, -1.0F);
            v(consumer, matrix, normal,  halfWidth,  halfHeight, z, 1.0F, 0.0F, alpha, -1.0F);
            v(consumer, matrix, normal,  halfWidth, -halfHeight, z, 1.0F, 1.0F, alpha, -1.0F);
            v(consumer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, alpha, -1.0F);
        }
    }

    /**
     * Every vertex is white with the given alpha, full-bright light and a normal of (0, 0,
     * normalZ).
     */
    private static void v(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, float normalZ) {
        consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0.0F, 0.0F, normalZ).m_5752_();
    }

    /**
     * Returns the star texture; the drawing above binds its textures through its own render types.
     */
    @Override
    public ResourceLocation m_5478_(AuroraArrowLightRay entity) { return STAR; }
}

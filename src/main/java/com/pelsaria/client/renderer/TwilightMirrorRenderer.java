/*
 * Draws a mirror entity as a large double-sided textured panel, centred at half its height and
 * yawed to the entity's facing. The relic variant is also pitched and drawn in another render type
 * at low alpha. An unlaunched mirror breathes with a small sine scale; a launched one stays at
 * scale 1 and gains a second panel that grows and fades on a 6-tick loop. quadBoth builds each
 * panel from a front face and an opposite-wound back face, and quad and vertex emit the corners.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.TwilightMirror;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class TwilightMirrorRenderer extends EntityRenderer<TwilightMirror> {
    private static final ResourceLocation SURFACE = PelsaRia.id("textures/entity/twilight_soothsayer/twilight_mirror_surface.png");
    private static final int FULL_BRIGHT = 15728880;

    public TwilightMirrorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero shadow radius, so the mirror casts no shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(TwilightMirror mirror, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        pose.m_85837_(0.0D, mirror.m_20206_() * 0.5D, 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        if (mirror.isRelicMirror()) {
            // Only relic mirrors also tilt by m_146909_(), after the yaw turn.
            pose.m_252781_(Axis.f_252529_.m_252977_(mirror.m_146909_()));
        }
        // Scales by 1 ± 0.025 over a period of about 52 ticks (2π / 0.12); when sin is 1 the scale
        // is 1.025.
        float pulse = mirror.isLaunched() ? 1.0F : 1.0F + (float) Math.sin((mirror.f_19797_ + partialTick) * 0.12F) * 0.025F;
        pose.m_85841_(pulse, pulse, pulse);

        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        // The same isRelicMirror check picks both the render type and baseAlpha, so relic mirrors
        // always pair m_110488_ with alpha 42.
        VertexConsumer base = buffer.m_6299_(mirror.isRelicMirror()
                ? RenderType.m_110488_(SURFACE)
                : RenderType.m_110473_(SURFACE));
        int baseAlpha = mirror.isRelicMirror() ? 42 : 255;
        // With half-extents 1.36 by 1.58 the panel is 2.72 by 3.16 before the pulse; z = 0 puts
        // both faces in one plane.
        quadBoth(base, matrix, normal, 1.36F, 1.58F, 0.0F, FULL_BRIGHT, baseAlpha);
        if (mirror.isLaunched()) {
            // Wave time starts at tick 80 and is clamped at 0, so before then the wave holds at
            // scale 1.03 and full wave alpha. At tick 83 with partialTick 0.5, travelAge is 3.5,
            // phase about 0.583, scale about 1.508 and non-relic alpha 62.
            float travelAge = Math.max(0.0F, mirror.f_19797_ - 80 + partialTick);
            float phase = (travelAge % 6.0F) / 6.0F;
            float waveScale = 1.03F + phase * 0.82F;
            int waveAlpha = Math.max(0, (int) ((1.0F - phase) * (mirror.isRelicMirror() ? 28.0F : 150.0F)));
            // A nested push keeps the wave scale from leaking into anything drawn after the inner
            // pop.
            pose.m_85836_();
            pose.m_85841_(waveScale, waveScale, waveScale);
            PoseStack.Pose wavePose = pose.m_85850_();
            VertexConsumer wave = buffer.m_6299_(mirror.isRelicMirror()
                    ? RenderType.m_110488_(SURFACE)
                    : RenderType.m_110473_(SURFACE));
            // z = -0.026 puts the wave's front face at -0.026 and its back at +0.026, just off the
            // base panel's plane.
            quadBoth(wave, wavePose.m_252922_(), wavePose.m_252943_(), 1.36F, 1.58F, -0.026F, FULL_BRIGHT, waveAlpha);
            pose.m_85849_();
        }
        pose.m_85849_();
        super.m_7392_(mirror, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * The front face sits at z with a +Z normal. The back face sits at -z with reversed corner
     * order and a -Z normal, so each side gets its own face.
     */
    private static void quadBoth(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight,
                                 float z, int light, int alpha) {
        quad(consumer, matrix, normal, halfWidth, halfHeight, z, light, alpha, false);
        quad(consumer, matrix, normal, halfWidth, halfHeight, -z, light, alpha, true);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float w, float h, float z,
                             int light, int alpha, boolean reverse) {
        // Both branches give each corner the same UV. Only the corner order and the sign of the
        // normal change.
        if (!reverse) {
            vertex(consumer, matrix, normal, -w, -h, z, 0.0F, 1.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, w, -h, z, 1.0F, 1.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, w, h, z, 1.0F, 0.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, -w, h, z, 0.0F, 0.0F, light, alpha, 1.0F);
        } else {
            vertex(consumer, matrix, normal, -w, h, z, 0.0F, 0.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, w, h, z, 1.0F, 0.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, w, -h, z, 1.0F, 1.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, -w, -h, z, 0.0F, 1.0F, light, alpha, -1.0F);
        }
    }

    /**
     * nz sets only the sign of the normal along Z; x and y of the normal stay 0.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z,
                               float u, float v, int light, int alpha, float nz) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TwilightMirror mirror) {
        return SURFACE;
    }
}

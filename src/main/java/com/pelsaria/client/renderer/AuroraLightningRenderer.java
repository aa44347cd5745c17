/*
 * Draws a strike entity in one of two phases, chosen by hasStruck. Before the strike it draws a
 * flat, pulsing marker from four stacked textured quads that grow with charge progress. After the
 * strike it draws three crossed planes for the bolt, a ground flash and a seeded burst of rays,
 * all faded out over nine ticks after getStrikeAt. Every quad goes through drawAtZ, which emits
 * the rectangle on both faces, and small z offsets keep the stacked layers apart. Each vertex is
 * white with full-bright light, and only alpha carries the fade.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraLightningStrike;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class AuroraLightningRenderer extends EntityRenderer<AuroraLightningStrike> {
    private static final ResourceLocation INDICATOR = PelsaRia.id("textures/entity/pryzene/aurora_indicator.png");
    private static final ResourceLocation BOLT = PelsaRia.id("textures/entity/pryzene/aurora_lightning.png");
    private static final ResourceLocation STAR = PelsaRia.id("textures/particle/star.png");
    private static final ResourceLocation SOFT_GLOW = PelsaRia.id("textures/entity/soft_glow.png");
    /**
     * Passed to every vertex in pos through m_85969_, so the packedLight given to m_7392_ never
     * reaches these quads.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public AuroraLightningRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(AuroraLightningStrike strike, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Only the phase-specific drawing branches here; the super call below runs in both phases.
        if (!strike.hasStruck()) {
            renderIndicator(strike, partialTicks, pose, buffer);
        } else {
            renderBolt(strike, partialTicks, pose, buffer);
        }
        super.m_7392_(strike, yaw, partialTicks, pose, buffer, packedLight);
    }

    private void renderIndicator(AuroraLightningStrike strike, float partialTicks, PoseStack pose, MultiBufferSource buffer) {
        float charge = strike.getChargeProgress(partialTicks);
        // The sine term swings the pulse between 0.84 and 1.08 around 0.96.
        float pulse = 0.96F + Mth.m_14031_((strike.f_19797_ + partialTicks) * 0.55F) * 0.12F;
        // For example, an ascendant strike at charge 1 with pulse 1 gives 2.35 * 1.08 = 2.538, and
        // a normal one at charge 0 gives 1.95 * 0.82 = 1.599.
        float size = (strike.isAscendant() ? 2.35F : 1.95F) * (0.82F + 0.26F * charge) * pulse;

        pose.m_85836_();
        // The marker is lifted 0.035 above the entity origin before it is rotated 90 degrees.
        pose.m_85837_(0.0D, 0.035D, 0.0D);
        pose.m_252781_(Axis.f_252529_.m_252977_(90f));
        PoseStack.Pose entry = pose.m_85850_();

        // The width and height passed to draw are half-extents, because drawOneSide spans
        // -width..width, so this glow is 2 * 1.08 * size across.
        VertexConsumer softGlow = buffer.m_6299_(RenderType.m_110473_(INDICATOR));
        // Alpha grows with charge, from 180 at charge 0 to 210 at charge 1.
        draw(softGlow, entry.m_252922_(), entry.m_252943_(), size * 1.08F, size * 1.08F, 180 + (int) (30 * charge));

        VertexConsumer ring = buffer.m_6299_(RenderType.m_110488_(INDICATOR));
        // The ring is drawn twice, at z +0.006 and -0.006, bracketing the glow layer at z 0.
        drawAtZ(ring, entry.m_252922_(), entry.m_252943_(), size * 1.46F, size * 1.46F, 170 + (int) (25 * charge), 0.006f);
        drawAtZ(ring, entry.m_252922_(), entry.m_252943_(), size * 1.46F, size * 1.46F, 170 + (int) (25 * charge), -0.006f);

        VertexConsumer halo = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        // The halo and star sit at larger offsets (0.012, 0.014), so the layers keep a fixed
        // front-to-back order.
        drawAtZ(halo, entry.m_252922_(), entry.m_252943_(), size * 1.9F, size * 1.9F, 55 + (int) (22 * charge), 0.012f);

        VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
        drawAtZ(star, entry.m_252922_(), entry.m_252943_(), size * 0.66F, size * 0.66F, 115 + (int) (45 * charge), 0.014f);
        pose.m_85849_();
    }

    private void renderBolt(AuroraLightningStrike strike, float partialTicks, PoseStack pose, MultiBufferSource buffer) {
        // Age counts ticks since the strike, so fade falls linearly from 1 at the strike to 0 nine
        // ticks later; for example, age 4.5 gives 0.5.
        float age = strike.f_19797_ + partialTicks - strike.getStrikeAt();
        float fade = Mth.m_14036_(1.0F - age / 9.0F, 0.0F, 1.0F);
        // The sine wobble scales the base width by 0.88 to 1.08.
        float width = (strike.isAscendant() ? 1.92F : 1.58F) * (0.98F + 0.10F * Mth.m_14031_((strike.f_19797_ + partialTicks) * 1.7F));
        // Height is used both for the upward shift and as the quad half-height, so the body quads
        // span from the origin up to 2 * height.
        float height = strike.isAscendant() ? 11.8F : 9.8F;

        VertexConsumer softGlow = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        VertexConsumer emissive = buffer.m_6299_(RenderType.m_110488_(BOLT));
        VertexConsumer body = buffer.m_6299_(RenderType.m_110473_(BOLT));
        VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));

        pose.m_85836_();
        pose.m_252880_(0.0F, height, 0.0F);
        pose.m_252781_(this.f_114476_.m_253208_());
        // The tilt depends on the entity id: (id * 37) % 17 - 8 lies in -8..8 degrees for
        // non-negative products, and id 1 gives 3 - 8 = -5.
        pose.m_252781_(Axis.f_252403_.m_252977_((strike.m_19879_() * 37) % 17 - 8));
        // Three crossed planes give the bolt volume from any angle
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // The planes sit at 0, 60 and 120 degrees about Axis.f_252436_.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 60F));
            PoseStack.Pose entry = pose.m_85850_();
            drawAtZ(body, entry.m_252922_(), entry.m_252943_(), width * 0.98F, height, (int) (182 * fade), 0f);
            // The emissive layer is 1.04 times taller, so it reaches slightly below the origin and
            // above the body.
            drawAtZ(emissive, entry.m_252922_(), entry.m_252943_(), width * 1.16F, height * 1.04F, (int) (175 * fade), 0.006f);
            drawAtZ(emissive, entry.m_252922_(), entry.m_252943_(), width * 1.16F, height * 1.04F, (int) (175 * fade), -0.006f);
            drawAtZ(softGlow, entry.m_252922_(), entry.m_252943_(), width * 1.68F, height * 1.10F, (int) (58 * fade), 0.012f);
            // The narrow star core (0.24 of the width) is drawn on the first plane only, so it
            // appears once rather than three times.
            if (i == 0) drawAtZ(star, entry.m_252922_(), entry.m_252943_(), width * 0.24F, height * 0.92F, (int) (96 * fade), 0.014f);
            pose.m_85849_();
        }
        pose.m_85849_();

        pose.m_85836_();
        // The ground flash is a square of half-size width * 0.82, built in its own pose 0.18 above
        // the origin.
        pose.m_85837_(0.0D, 0.18D, 0.0D);
        pose.m_252781_(this.f_114476_.m_253208_());
        PoseStack.Pose ground = pose.m_85850_();
        drawAtZ(body, ground.m_252922_(), ground.m_252943_(), width * 0.82F, width * 0.82F, (int) (176 * fade), 0f);
        drawAtZ(emissive, ground.m_252922_(), ground.m_252943_(), width * 1.02F, width * 1.02F, (int) (158 * fade), 0.006f);
        drawAtZ(softGlow, ground.m_252922_(), ground.m_252943_(), width * 1.46F, width * 1.46F, (int) (64 * fade), 0.012f);
        drawAtZ(star, ground.m_252922_(), ground.m_252943_(), width * 0.40F, width * 0.40F, (int) (116 * fade), 0.014f);
        pose.m_85849_();
        // Called after the bolt pose is restored, so the rays start from the entity origin plus
        // their own 0.18 lift.
        renderRadianceBurst(strike, partialTicks, pose, buffer, fade, width, height);
    }

    private void renderRadianceBurst(AuroraLightningStrike strike, float partialTicks, PoseStack pose, MultiBufferSource buffer, float fade, float width, float height) {
        // Since fade = 1 - age / 9, this skips the burst from age 8.82 onward.
        if (fade <= 0.02F) return;
        VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        VertexConsumer core = buffer.m_6299_(RenderType.m_110488_(STAR));
        // Seeded per entity so the ray layout stays stable between frames
        Random random = new Random(strike.m_19879_() * 131L + 19L);
        int rays = strike.isAscendant() ? 16 : 12;
        float age = strike.f_19797_ + partialTicks - strike.getStrikeAt();
        // The burst stays at its full value (1 before fade) until age 1.2 and reaches 0 at age
        // 8.7; for example, age 3 gives (1.16 - 0.4) * (1 - 3/9) = 0.76 * 0.667 ≈ 0.507.
        float burst = Mth.m_14036_(1.16F - age / 7.5F, 0.0F, 1.0F) * fade;

        for (int i = 0; i < rays; i++) {
            // Azimuth drifts with age at 0.95 + (i % 5) * 0.12 degrees per tick, so the rays turn
            // at five different speeds.
            float azimuth = random.nextFloat() * 360.0F + age * (0.95F + (i % 5) * 0.12F);
            // Elevation is spread uniformly over -72..72 degrees.
            float elevation = -72.0F + random.nextFloat() * 144.0F;
            float spin = random.nextFloat() * 360.0F;
            float length = (strike.isAscendant() ? 3.8F : 2.9F) * (0.72F + random.nextFloat() * 0.62F) * burst;
            float rayWidth = (strike.isAscendant() ? 0.25F : 0.20F) * (0.82F + random.nextFloat() * 0.48F);
            // The glow alpha runs from 58 at burst 0 to 156 at burst 1, and the core alpha from
            // 140 to 236.
            int alpha = Math.min(255, (int) (58.0F + 98.0F * burst));
            int coreAlpha = Math.min(255, (int) (140.0F + 96.0F * burst));

            pose.m_85836_();
            pose.m_85837_(0.0D, 0.18D, 0.0D);
            pose.m_252781_(Axis.f_252436_.m_252977_(azimuth));
            pose.m_252781_(Axis.f_252529_.m_252977_(elevation));
            pose.m_252781_(Axis.f_252403_.m_252977_(spin));
            // The quad half-height is length, so after this half-length shift each ray spans -0.5
            // to 1.5 times length along its own axis.
            pose.m_85837_(0.0D, length * 0.5D, 0.0D);
            PoseStack.Pose entry = pose.m_85850_();
            drawAtZ(glow, entry.m_252922_(), entry.m_252943_(), rayWidth * 2.5F, length, alpha, 0.012f);
            drawAtZ(core, entry.m_252922_(), entry.m_252943_(), rayWidth, length * 0.95F, coreAlpha, 0.018f);
            pose.m_85849_();
        }
    }

    private static void draw(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float width, float height, int alpha) {
        drawAtZ(consumer, pose, normal, width, height, alpha, 0f);
    }

    /**
     * Writes the same rectangle twice with opposite winding and opposite normals, so it shows from
     * either face.
     */
    private static void drawAtZ(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float width, float height, int alpha, float z) {
        drawOneSide(consumer, pose, normal, width, height, alpha, z, false);
        drawOneSide(consumer, pose, normal, width, height, alpha, z, true);
    }

    /**
     * Corners run from (-w,-h) counter-clockwise with normal +z, and the reverse pass takes the
     * same corners in the opposite order with normal -z; v is 1 at -height, so the top of the
     * texture maps to +height.
     */
    private static void drawOneSide(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float width, float height, int alpha, float z, boolean reverse) {
        if (!reverse) {
            pos(consumer, pose, normal, -width, -height, z, 0f, 1f, alpha, 1f);
            pos(consumer, pose, normal, width, -height, z, 1f, 1f, alpha, 1f);
            pos(consumer, pose, normal, width, height, z, 1f, 0f, alpha, 1f);
            pos(consumer, pose, normal, -width, height, z, 0f, 0f, alpha, 1f);
        } else {
            pos(consumer, pose, normal, -width, height, z, 0f, 0f, alpha, -1f);
            pos(consumer, pose, normal, width, height, z, 1f, 0f, alpha, -1f);
            pos(consumer, pose, normal, width, -height, z, 1f, 1f, alpha, -1f);
            pos(consumer, pose, normal, -width, -height, z, 0f, 1f, alpha, -1f);
        }
    }

    /**
     * Every vertex gets a white tint, the caller's alpha, overlay OverlayTexture.f_118083_,
     * FULL_BRIGHT light, and a normal along z with sign normalZ.
     */
    private static void pos(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, float normalZ) {
        consumer.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0f, 0f, normalZ).m_5752_();
    }

    /**
     * BOLT is returned for every entity, whatever its phase.
     */
    @Override
    public ResourceLocation m_5478_(AuroraLightningStrike entity) {
        return BOLT;
    }
}

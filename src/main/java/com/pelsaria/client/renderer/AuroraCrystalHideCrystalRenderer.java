/*
 * Renders a crystal entity as a large soft glow quad plus a cluster of spinning shard quads. Shard
 * count, placement, size and lean come from a Random recreated every frame from the same seed, so
 * those values repeat from frame to frame, while time (tick count plus partial tick) drives the
 * spin and a small lean wobble. Each shard is a solid textured quad with two slightly larger glow
 * copies just in front of and behind it, all double-sided through quadAtZ.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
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

public final class AuroraCrystalHideCrystalRenderer extends EntityRenderer<AuroraCrystalHideCrystal> {
    private static final ResourceLocation SHARD = PelsaRia.id("textures/entity/pryzene/aurora_crystal_shard.png");
    private static final ResourceLocation SHARD_GLOW = PelsaRia.id("textures/entity/pryzene/aurora_crystal_shard_glow.png");
    private static final ResourceLocation GLOW = PelsaRia.id("textures/entity/soft_glow_clean.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public AuroraCrystalHideCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AuroraCrystalHideCrystal crystal, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Adding partialTick lets spin and wobble advance smoothly between ticks.
        float time = crystal.f_19797_ + partialTick;
        float phaseScale = crystal.isAscendant() ? 1.20F : 1.0F;
        // seeded per entity so the shard layout stays stable between frames
        Random random = new Random(13084017L + crystal.getVariant() * 997L + crystal.m_19879_() * 31L);
        // Gives 3 to 5 shards normally and 5 to 7 when ascendant; variant 4 yields 3 + 1 = 4, or 6
        // when ascendant.
        int shardCount = crystal.isAscendant() ? 5 + Math.floorMod(crystal.getVariant(), 3) : 3 + Math.floorMod(crystal.getVariant(), 3);
        VertexConsumer solid = buffer.m_6299_(RenderType.m_110473_(SHARD));
        VertexConsumer emissive = buffer.m_6299_(RenderType.m_110488_(SHARD_GLOW));
        VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(GLOW));
        pose.m_85836_();
        pose.m_85837_(0.0D, 1.02D, 0.0D);
        pose.m_252781_(this.f_114476_.m_253208_());
        PoseStack.Pose p = pose.m_85850_();
        // Half extents of the glow quad, larger when ascendant.
        quad(soft, p.m_252922_(), p.m_252943_(), (crystal.isAscendant() ? 1.72F : 1.42F), (crystal.isAscendant() ? 2.16F : 1.82F), 88);
        pose.m_85849_();
        for (int i = 0; i < shardCount; i++) {
            // Each shard makes seven nextFloat calls in a fixed order; adding or moving one shifts
            // the values seen by every later shard.
            float side = (random.nextFloat() - 0.5F) * (crystal.isAscendant() ? 1.25F : 0.92F);
            float vertical = 0.52F + random.nextFloat() * (crystal.isAscendant() ? 1.28F : 1.02F);
            float depth = (random.nextFloat() - 0.5F) * 0.45F;
            // phaseScale makes ascendant shards 20% larger in both width and height.
            float width = (0.16F + random.nextFloat() * 0.17F) * phaseScale;
            float height = (0.58F + random.nextFloat() * 0.58F) * phaseScale;
            // Lean spans -28 to 28 degrees, with the sine term below adding a wobble of up to 3.5
            // degrees.
            float lean = -28.0F + random.nextFloat() * 56.0F;
            // Later shards turn faster: shard 0 gains 0.32 per tick and shard 2 gains 0.41, plus a
            // random starting offset.
            float spin = time * (0.32F + i * 0.045F) + random.nextFloat() * 360.0F;
            pose.m_85836_();
            pose.m_252880_(side, vertical, depth);
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(lean + Mth.m_14031_(time * 0.035F + i) * 3.5F));
            pose.m_252781_(Axis.f_252436_.m_252977_(spin));
            PoseStack.Pose p2 = pose.m_85850_();
            quadAtZ(solid, p2.m_252922_(), p2.m_252943_(), width, height, 238, 0.0F);
            // Glow copies are 1.8% larger and sit 0.004 in front of and behind the solid face so
            // they do not share its plane; the rear copy uses alpha 210.
            quadAtZ(emissive, p2.m_252922_(), p2.m_252943_(), width * 1.018F, height * 1.018F, 238, 0.004F);
            quadAtZ(emissive, p2.m_252922_(), p2.m_252943_(), width * 1.018F, height * 1.018F, 210, -0.004F);
            pose.m_85849_();
        }
        super.m_7392_(crystal, yaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * Draws the double-sided quad at z 0; halfW and halfH are half extents.
     */
    private static void quad(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float halfW, float halfH, int alpha) {
        quadAtZ(c, matrix, normal, halfW, halfH, alpha, 0.0F);
    }

    /**
     * Emits the front face with normal +z, then the same rectangle in reverse winding with normal
     * -z, so it is visible from both sides; v is 1 on the bottom edge.
     */
    private static void quadAtZ(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float halfW, float halfH, int alpha, float z) {
        vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, 1.0F);
        vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, 1.0F);
        vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, 1.0F);
        vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, 1.0F);
        vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, -1.0F);
        vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, -1.0F);
        vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, -1.0F);
        vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, -1.0F);
    }

    private static void vertex(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, float normalZ) {
        c.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(AuroraCrystalHideCrystal entity) {
        // Returns the solid shard texture for this entity.
        return SHARD;
    }
}

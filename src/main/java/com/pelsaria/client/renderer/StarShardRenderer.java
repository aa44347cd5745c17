/*
 * Draws a star shard as two flat, full-bright quads. The pose is raised to half the shard's
 * m_20206_, turned by the rotation from this.f_114476_.m_253208_(), then spun by 6 degrees per
 * tick. A larger halo quad and a core quad go into one buffer from the same texture. That texture
 * is chosen per shard from its LunarTier key.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.LunarTier;
import com.pelsaria.entity.StarShard;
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
public class StarShardRenderer extends EntityRenderer<StarShard> {
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Quads sample only the middle 0.125–0.875 of the texture, leaving an unused border of one
     * eighth on each side.
     */
    private static final float UV_MIN = 0.125F;
    private static final float UV_MAX = 0.875F;

    public StarShardRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(StarShard shard, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, shard.m_20206_() / 2.0F, 0.0D);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The angle is (f_19797_ + partialTick) × 6 and never wraps, e.g. tick 10 with partialTick
        // 0.5 gives 63 degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((shard.f_19797_ + partialTick) * 6.0F));

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();
        ResourceLocation texture = this.m_5478_(shard);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110488_(texture));
        // scale is a half-extent, so a quad spans 2 × scale. A m_20205_ of 1.0 gives 2.15, which
        // is raised to the 2.85 minimum, and the halo is then 3.705.
        float coreScale = Math.max(2.85F, shard.m_20205_() * 2.15F);
        float haloScale = coreScale * 1.30F;
        // The halo is emitted before the core into the same consumer; both lie in the plane z = 0.
        quad(consumer, matrix4f, matrix3f, haloScale);
        quad(consumer, matrix4f, matrix3f, coreScale);

        // Popped before the super call, so the base render pass never sees the lift or rotations.
        poseStack.m_85849_();
        super.m_7392_(shard, yaw, partialTick, poseStack, buffer, light);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, float scale) {
        vertex(consumer, matrix4f, matrix3f, -scale, -scale, UV_MIN, UV_MAX);
        vertex(consumer, matrix4f, matrix3f, scale, -scale, UV_MAX, UV_MAX);
        vertex(consumer, matrix4f, matrix3f, scale, scale, UV_MAX, UV_MIN);
        vertex(consumer, matrix4f, matrix3f, -scale, scale, UV_MIN, UV_MIN);
    }

    /**
     * Every vertex is opaque white and full-bright with normal (0, 1, 0), so the texture alone
     * decides the look.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, float x, float y, float u, float v) {
        consumer.m_252986_(matrix4f, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(matrix3f, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(StarShard shard) {
        // The path is rebuilt on each call; a tier whose key is k yields
        // textures/entity/star_k.png.
        LunarTier tier = shard.getTier();
        return PelsaRia.id("textures/entity/star_" + tier.getKey() + ".png");
    }
}

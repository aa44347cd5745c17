/*
 * Draws a tarot card entity as one flat textured quad. The quad is centred at half the entity's
 * height, rotated by the orientation from f_114476_, and spun about Z as the entity ages. It is
 * emitted at full brightness with a fixed alpha, so packedLight only reaches the superclass call.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.TarotCard;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class TarotCardRenderer extends EntityRenderer<TarotCard> {
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/twilight_soothsayer/tarot_card.png");
    private static final int FULL_BRIGHT = 15728880;

    public TarotCardRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius is zeroed so the card casts no shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(TarotCard card, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        pose.m_85837_(0.0D, card.m_20206_() * 0.5D, 0.0D);
        pose.m_252781_(this.f_114476_.m_253208_());
        // Spins 2.2 degrees per tick, and partialTick smooths the motion between ticks; at age 100
        // with partialTick 0.5 the card sits at 221.1 degrees.
        pose.m_252781_(Axis.f_252403_.m_252977_((card.f_19797_ + partialTick) * 2.2F));

        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        // These are half-extents, so the card spans 0.58 by 0.88 blocks.
        float w = 0.29F;
        float h = 0.44F;
        VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // Alpha 242 of 255 leaves the card slightly see-through.
        quad(base, matrix, normal, w, h, 242);

        // The pose is popped before the superclass call, so that call works in the unrotated,
        // unlifted frame.
        pose.m_85849_();
        super.m_7392_(card, yaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * Emits a single face, with corners bottom-left, bottom-right, top-right, top-left. v is 1 at
     * the bottom edge and 0 at the top, which keeps the texture upright.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float w, float h, int alpha) {
        vertex(consumer, matrix, normal, -w, -h, 0.0F, 1.0F, alpha);
        vertex(consumer, matrix, normal, w, -h, 1.0F, 1.0F, alpha);
        vertex(consumer, matrix, normal, w, h, 1.0F, 0.0F, alpha);
        vertex(consumer, matrix, normal, -w, h, 0.0F, 0.0F, alpha);
    }

    /**
     * Every vertex is white-tinted with no overlay, full brightness and a +Z normal, lying in the
     * z = 0 plane.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v, int alpha) {
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TarotCard card) {
        return TEXTURE;
    }
}

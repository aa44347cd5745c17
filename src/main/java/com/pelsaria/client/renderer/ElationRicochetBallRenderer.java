/*
 * Draws a ricochet ball entity together with its card planes, a ring around its field, and a
 * danger line to its target point. World positions are turned into offsets from the entity's
 * partial-tick interpolated position, since the pose is relative to the entity. During a shuffle a
 * card can blend from its slot in a previous layout, arcing sideways and upward while its normal
 * and roll interpolate. Each card, the ring, the line and the ball get their own push/pop pair so
 * transforms do not leak between them.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.ElationRicochetBall;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ElationRicochetBallRenderer extends EntityRenderer<ElationRicochetBall> {
    private static final ResourceLocation BALL = PelsaRia.id("textures/entity/avelation/ball.png");
    private static final ResourceLocation LINE = PelsaRia.id("textures/entity/avelation/danger_line.png");
    private static final ResourceLocation RING = PelsaRia.id("textures/entity/avelation/danger_line.png");
    private static final ResourceLocation HEART = PelsaRia.id("textures/entity/avelation/card_heart.png");
    private static final ResourceLocation CLUB = PelsaRia.id("textures/entity/avelation/card_club.png");
    private static final ResourceLocation BLACK = PelsaRia.id("textures/entity/avelation/card_spade.png");

    public ElationRicochetBallRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(ElationRicochetBall entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Interpolated between the previous-tick and current position; every world-space point
        // below is subtracted from this origin.
        Vec3 renderOrigin = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        var cards = entity.getCards();
        var previousCards = java.util.List.<AvelationCardField.CardPlane>of();
        // When shuffle ticks equal SHUFFLE_DURATION the age is just partialTick; at zero shuffle
        // ticks blend reaches 1.
        float shuffleAge = ElationRicochetBall.SHUFFLE_DURATION - entity.getShuffleTicks() + partialTick;
        float blend = smooth(Mth.m_14036_(shuffleAge / ElationRicochetBall.SHUFFLE_DURATION, 0F, 1F));
        for (var card : cards) {
            Vec3 cardCenter = card.center();
            Vec3 cardNormal = card.normal();
            float cardRoll = card.roll();
            // Only cards whose index falls inside the previous layout are blended; others render
            // at their current plane.
            if (!previousCards.isEmpty() && card.index() >= 0 && card.index() < previousCards.size()) {
                var previous = previousCards.get(card.index());
                Vec3 travel = card.center().m_82546_(previous.center());
                // Horizontal perpendicular to the travel, normalized only when nonzero so purely
                // vertical or zero travel does not divide by zero.
                Vec3 sideways = new Vec3(-travel.f_82481_, 0D, travel.f_82479_);
                if (sideways.m_82556_() > 1.0E-6D) sideways = sideways.m_82541_();
                // sin(blend·π) is 0 at both ends and 1 mid-shuffle, so the arc offsets vanish at
                // start and finish. Sideways bulge is 0.34 plus 0.035 per block travelled (extra
                // capped at 0.75): travel 10 gives 0.69 at the peak.
                double arc = Math.sin(blend * Math.PI);
                cardCenter = previous.center().m_82549_(travel.m_82490_(blend)).m_82549_(sideways.m_82490_(arc * (0.34D + Math.min(0.75D, travel.m_82553_() * 0.035D)))).m_82520_(0D, arc * (0.50D + Math.min(0.82D, travel.m_82553_() * 0.045D)), 0D);
                // Lerped normals are renormalized; nearly opposite normals can cancel to near zero
                // and are then left as they are.
                cardNormal = previous.normal().m_82490_(1F - blend).m_82549_(card.normal().m_82490_(blend));
                if (cardNormal.m_82556_() > 1.0E-6D) cardNormal = cardNormal.m_82541_();
                cardRoll = Mth.m_14189_(blend, previous.roll(), card.roll());
            }
            poseStack.m_85836_();
            poseStack.m_85837_(cardCenter.f_82479_ - renderOrigin.f_82479_, cardCenter.f_82480_ - renderOrigin.f_82480_, cardCenter.f_82481_ - renderOrigin.f_82481_);
            // Turns the quad's +Z facing onto the card normal.
            poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0F, 0F, 1F), new Vector3f((float) cardNormal.f_82479_, (float) cardNormal.f_82480_, (float) cardNormal.f_82481_)));
            // During a shuffle adds a sine wobble of up to 7 degrees, phase-shifted by card index
            // so the cards do not move in unison.
            float shuffleFlip = entity.getShuffleTicks() > 0 ? Mth.m_14031_((7F - entity.getShuffleTicks() + partialTick) * 1.18F + card.index() * 0.72F) * 7F : 0F;
            // Roll also gets a steady idle sway of up to ±4 degrees driven by the tick count.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(cardRoll + Mth.m_14031_((entity.f_19797_ + partialTick + card.index()) * 0.16F) * 4F + shuffleFlip));
            ResourceLocation texture = switch (card.suit()) {
                case HEART -> HEART;
                case CLUB -> CLUB;
                case SPADE, DIAMOND -> BLACK;
            };
            AvelationRenderUtil.twoSidedQuad(poseStack, buffer, texture, 0.72F, 1.02F, 245, false, 0f);
            // A second quad, 0.008 larger in each dimension, is drawn with different arguments
            // layered on the first.
            AvelationRenderUtil.twoSidedQuad(poseStack, buffer, texture, 0.72800004F, 1.028F, 135, true, 0.008f);
            poseStack.m_85849_();
        }
        poseStack.m_85836_();
        Vec3 fieldOffset = entity.getFieldCenter().m_82546_(renderOrigin);
        // Raised 0.045 above the field centre.
        poseStack.m_85837_(fieldOffset.f_82479_, fieldOffset.f_82480_ + 0.045D, fieldOffset.f_82481_);
        AvelationRenderUtil.ring(poseStack, buffer, RING, 7.45F, 0.12F, 165, 0f);
        poseStack.m_85849_();
        poseStack.m_85836_();
        // Runs from the pose origin, which is the entity itself, to the target point in
        // entity-relative coordinates.
        AvelationRenderUtil.ribbonSegment(poseStack, buffer, LINE, Vec3.f_82478_, entity.getTargetPoint().m_82546_(renderOrigin), 0.036F, 220, true);
        poseStack.m_85849_();
        poseStack.m_85836_();
        // Faces the camera first, then spins 7 degrees per tick in that plane.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 7F));
        // Bounce flash over 5 stretches width and squashes height: a flash of 5 gives scale 1.2 by
        // 0.84.
        float bounce = entity.getBounceFlash() / 5F;
        poseStack.m_85841_(1F + bounce * 0.20F, 1F - bounce * 0.16F, 1F);
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BALL, 0.58F, 0.58F, 250, false, 0f);
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BALL, 0.60F, 0.60F, 170, true, 0.007f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Smoothstep: clamps to 0..1, then computes 3v² − 2v³, so 0.25 maps to 0.15625.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0F, 1F);
        return value * value * (3F - 2F * value);
    }

    @Override
    public ResourceLocation m_5478_(ElationRicochetBall entity) {
        return BALL;
    }
}

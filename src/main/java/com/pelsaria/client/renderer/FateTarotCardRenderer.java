/*
 * Draws a floating tarot card as one textured square, shown only to the client player whose UUID
 * matches the card's player UUID. The render method builds the transform from the card's time and
 * card index (lift, bob, spin, pulse), then quad and vertex emit four vertices for TEXTURE, each
 * using FULL_BRIGHT instead of the packedLight argument.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FateTarotCardRenderer extends EntityRenderer<FateTarotCard> {
	private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/twilight_soothsayer/tarot_card.png");
	private static final int FULL_BRIGHT = 15728880;

	public FateTarotCardRenderer(EntityRendererProvider.Context context) {
		super(context);
		f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(FateTarotCard card, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
		// Returns before the owner check when the client's f_91074_ is null, so the UUID
		// comparison below never dereferences null; a card whose player UUID is null is hidden
		// too.
		if (Minecraft.m_91087_().f_91074_ == null) {
			return;
		}

		// Only the owning player sees the card
		UUID owner = card.getPlayerUuid();
		if (owner == null || !owner.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
			return;
		}

		// Example: f_19797_ of 40 and partialTick 0.5 give time 40.5; with card index 2 the spin
		// angle is 40.5 * 1.65 + 2 * 21 = 108.825, and the 0.9-per-index bob phase keeps cards of
		// different index out of step.
		float time = card.f_19797_ + partialTick;
		float bob = Mth.m_14031_(time * 0.12F + card.getCardIndex() * 0.9F) * 0.10F;
		float pulse = 1.0F + Mth.m_14031_(time * 0.18F) * 0.045F;

		pose.m_85836_();
		pose.m_85837_(0.0D, 0.58D + bob, 0.0D);
		pose.m_252781_(f_114476_.m_253208_());
		pose.m_252781_(Axis.f_252403_.m_252977_(time * 1.65F + card.getCardIndex() * 21.0F));
		pose.m_85841_(pulse, pulse, pulse);

		PoseStack.Pose current = pose.m_85850_();
		VertexConsumer c = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		// Half-extents 0.33 by 0.50 make a 0.66 by 1.0 card before the pulse scale; alpha 238 is
		// just under 255.
		quad(c, current.m_252922_(), current.m_252943_(), 0.33F, 0.50F, 238);

		pose.m_85849_();
		super.m_7392_(card, yaw, partialTick, pose, buffer, packedLight);
	}

	/**
	 * Corners go counter-clockwise from (-w, -h); v is 1 at -h and 0 at +h, so the texture's top
	 * row sits at the card's top edge.
	 */
	private static void quad(VertexConsumer c, Matrix4f m, Matrix3f n, float w, float h, int alpha) {
		vertex(c, m, n, -w, -h, 0.0F, 1.0F, alpha);
		vertex(c, m, n, w, -h, 1.0F, 1.0F, alpha);
		vertex(c, m, n, w, h, 1.0F, 0.0F, alpha);
		vertex(c, m, n, -w, h, 0.0F, 0.0F, alpha);
	}

	private static void vertex(VertexConsumer c, Matrix4f m, Matrix3f n, float x, float y, float u, float v, int alpha) {
		c.m_252986_(m, x, y, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0.0F, 0.0F, 1.0F).m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(FateTarotCard card) {
		return TEXTURE;
	}
}

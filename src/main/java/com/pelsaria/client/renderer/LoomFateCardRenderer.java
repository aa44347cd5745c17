/*
 * Draws a fading, spinning card with a reddish glow layer behind it, faded by the card's visual
 * alpha. Rendering is skipped when that alpha is near zero; otherwise both layers share one spin
 * transform and pulse scale, and quad and vertex emit four vertices per layer. FULL_BRIGHT is used
 * on every vertex and passed to the parent render call instead of packedLight.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.LoomFateCard;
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

public final class LoomFateCardRenderer extends EntityRenderer<LoomFateCard> {
	private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/twilight_soothsayer/loom_fates_caprice_popup.png");
	private static final int FULL_BRIGHT = 15728880;

	public LoomFateCardRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(LoomFateCard card, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
		float alpha = card.getVisualAlpha(partialTick);
		// Alpha at or below 0.001 skips all drawing, including the parent render call.
		if (alpha <= 0.001F) {
			return;
		}

		pose.m_85836_();
		pose.m_252781_(this.f_114476_.m_253208_());
		// Spin advances 0.35 per tick, smoothed by partialTick; both layers share this one
		// transform.
		pose.m_252781_(Axis.f_252403_.m_252977_((card.f_19797_ + partialTick) * 0.35F));
		PoseStack.Pose last = pose.m_85850_();
		// The pulse swings between 0.965 and 1.035; the sine argument grows 0.24 per tick, so one
		// cycle takes about 26.2 ticks.
		float pulse = 1.0F + (float) Math.sin((card.f_19797_ + partialTick) * 0.24F) * 0.035F;

		VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		// Example: alpha 0.5 gives base alpha (int) 127.5 = 127 and glow alpha (int) 75 = 75; base
		// half-extents are 0.52 by 0.78 times the pulse.
		quad(base, last.m_252922_(), last.m_252943_(), 0.52F * pulse, 0.78F * pulse, 255, 255, 255, (int) (alpha * 255.0F), 0.0F);

		// Slightly larger red glow layer behind the card
		VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(TEXTURE));
		// The -0.006 z offset places the glow just behind the base along the -z direction,
		// opposite the (0, 0, 1) normal.
		quad(glow, last.m_252922_(), last.m_252943_(), 0.57F * pulse, 0.86F * pulse, 255, 42, 42, (int) (alpha * 150.0F), -0.006F);

		pose.m_85849_();
		// FULL_BRIGHT replaces packedLight here, so the parent call gets the same light value as
		// the quads.
		super.m_7392_(card, yaw, partialTick, pose, buffer, FULL_BRIGHT);
	}

	/**
	 * Corners go counter-clockwise from (-w, -h) at depth z, with v = 1 at the bottom so the
	 * texture appears upright.
	 */
	private static void quad(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float w, float h, int r, int g, int b, int a, float z) {
		vertex(c, matrix, normal, -w, -h, z, 0.0F, 1.0F, r, g, b, a);
		vertex(c, matrix, normal, w, -h, z, 1.0F, 1.0F, r, g, b, a);
		vertex(c, matrix, normal, w, h, z, 1.0F, 0.0F, r, g, b, a);
		vertex(c, matrix, normal, -w, h, z, 0.0F, 0.0F, r, g, b, a);
	}

	private static void vertex(VertexConsumer c, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int r, int g, int b, int a) {
		c.m_252986_(matrix, x, y, z)
				.m_6122_(r, g, b, Math.max(0, Math.min(255, a)))
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(FULL_BRIGHT)
				.m_252939_(normal, 0.0F, 0.0F, 1.0F)
				.m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(LoomFateCard card) {
		return TEXTURE;
	}
}

/*
 * Draws the spinning scythe as two stacked two-sided quads through AvelationRenderUtil, turned by
 * the scythe's spin angle for the current partialTick. A fixed texture, SCYTHE, is used for both
 * layers and for the texture lookup.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.JoyworksScythe;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class JoyworksScytheRenderer extends EntityRenderer<JoyworksScythe> {
	private static final ResourceLocation SCYTHE = PelsaRia.id("textures/entity/avelation/scythe.png");

	public JoyworksScytheRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(JoyworksScythe scythe, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		pose.m_85836_();
		// The spin is pushed before the fixed 90-degree turn, so the turn acts on the quad first
		// and the spin then rotates the turned quad; swapping the two lines changes the axis the
		// blade spins around.
		pose.m_252781_(Axis.f_252436_.m_252977_(scythe.getSpinDegrees(partialTick)));
		pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
		AvelationRenderUtil.twoSidedQuad(pose, buffers, SCYTHE, 2.62F, 1.20F, 250, false, 0.0F);
		// The second layer's size arguments are 0.03 larger each, with 165 instead of 250, the
		// true flag and a 0.008 last argument, so it sits just over the first layer.
		AvelationRenderUtil.twoSidedQuad(pose, buffers, SCYTHE, 2.65F, 1.23F, 165, true, 0.008F);
		pose.m_85849_();
		super.m_7392_(scythe, yaw, partialTick, pose, buffers, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(JoyworksScythe scythe) {
		return SCYTHE;
	}
}

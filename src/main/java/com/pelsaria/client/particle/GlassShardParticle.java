/*
 * Defines a client-side sprite particle that takes one of four fixed colours and a random size and
 * lifetime from its own f_107223_. Each tick runs the parent update first and then reads life as
 * f_107224_ divided by f_107225_. The size shrinks slowly over the whole life. f_107230_ holds its
 * starting value of 0.96 until life passes 0.58 and then falls toward zero. Instances come only
 * from the nested Provider, which hands every particle the same SpriteSet.
 */
package com.pelsaria.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GlassShardParticle extends TextureSheetParticle {
	private final float baseSize;

	protected GlassShardParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
		super(level, x, y, z, xd, yd, zd);

		// Each row is one colour as three floats, and the row index comes from
		// m_188503_(palette.length), so adding a row widens the choice with no other change.
		float[][] palette = {
			{0.66F, 0.30F, 0.95F},
			{0.96F, 0.32F, 0.86F},
			{0.24F, 0.40F, 0.98F},
			{0.36F, 0.78F, 1.00F}
		};
		float[] color = palette[this.f_107223_.m_188503_(palette.length)];
		this.m_107253_(color[0], color[1], color[2]);
		// If m_188501_ returns 0.5, baseSize is 0.23 + 0.08 = 0.31.
		this.baseSize = 0.23F + this.f_107223_.m_188501_() * 0.16F;
		this.f_107663_ = baseSize;
		this.f_107225_ = 48 + this.f_107223_.m_188503_(24);
		this.f_107226_ = 0.34F;
		this.f_172258_ = 0.93F;
		this.f_107219_ = true;
		this.f_107230_ = 0.96F;
		this.m_108335_(sprites);
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// Unlike the nebula particles, this ratio is not bounded, so the Math.max below is what
		// keeps f_107230_ from going negative.
		float life = (float) this.f_107224_ / this.f_107225_;
		// Fade out over the last part of the lifetime.
		if (life > 0.58F) {
			// At life 0.79, (0.79 − 0.58) / 0.42 = 0.5, so f_107230_ is 0.48, and it reaches 0 at
			// life 1.
			this.f_107230_ = Math.max(0.0F, 0.96F * (1.0F - (life - 0.58F) / 0.42F));
		}
		// The factor goes from 1.0 to 0.82, so a baseSize of 0.31 ends near 0.254.
		this.f_107663_ = baseSize * (1.0F - life * 0.18F);
	}

	// Full brightness regardless of world light.
	@Override
	public int m_6355_(float partialTick) {
		return 0xF000F0;
	}

	@Override
	public ParticleRenderType m_7556_() {
		return ParticleRenderType.f_107431_;
	}

	@OnlyIn(Dist.CLIENT)
	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
			return new GlassShardParticle(level, x, y, z, xd, yd, zd, sprites);
		}
	}
}

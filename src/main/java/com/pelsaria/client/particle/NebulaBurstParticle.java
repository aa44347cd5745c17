/*
 * Defines a client-side sprite particle that starts at a random size, lifetime and angle drawn
 * from level.f_46441_. After the parent update, each tick sets f_107230_ and f_107663_ from the
 * ratio of f_107224_ to f_107225_, which is first passed through Mth.m_14036_ with bounds 0 and 1.
 * The angle also advances by a fixed step. The curves have the same shape as the crystal nebula
 * burst, with a smaller base size, a shorter minimum lifetime and a faster turn.
 */
package com.pelsaria.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NebulaBurstParticle extends TextureSheetParticle {
	private final float baseSize;

	private NebulaBurstParticle(ClientLevel level, double x, double y, double z,
			double xd, double yd, double zd, SpriteSet sprites) {
		super(level, x, y, z, xd, yd, zd);
		// If m_188501_ returns 0.5, baseSize is 1.15 + 0.425 = 1.575.
		this.baseSize = 1.15F + level.f_46441_.m_188501_() * 0.85F;
		this.f_107663_ = baseSize;
		this.f_107225_ = 18 + level.f_46441_.m_188503_(10);
		this.f_107230_ = 0.78F;
		this.f_172258_ = 0.94F;
		this.f_107226_ = -0.008F;
		this.f_107219_ = false;
		this.m_108335_(sprites);
		this.f_107231_ = level.f_46441_.m_188501_() * ((float) Math.PI * 2.0F);
		this.f_107204_ = f_107231_;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
		// Goes from 0.78 at life 0 down to 0.78 × 0.08 = 0.0624 at life 1.
		this.f_107230_ = 0.78F * (1.0F - life * 0.92F);
		// The factor runs from 0.58 to 1.80, so at life 0.5 it is 1.19, about 1.87 for a baseSize
		// of 1.575.
		this.f_107663_ = baseSize * (0.58F + life * 1.22F);
		// Copied before the 0.025 step, so after each tick f_107204_ lags f_107231_ by exactly
		// 0.025.
		this.f_107204_ = f_107231_;
		this.f_107231_ += 0.025F;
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
	public static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double xd, double yd, double zd) {
			return new NebulaBurstParticle(level, x, y, z, xd, yd, zd, sprites);
		}
	}
}

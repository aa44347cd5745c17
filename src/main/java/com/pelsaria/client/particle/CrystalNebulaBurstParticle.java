/*
 * Defines a client-side sprite particle whose Provider builds each instance with a random size,
 * lifetime and starting angle, all drawn from level.f_46441_. Each tick, m_5989_ runs the parent
 * update first and then recomputes f_107230_ and f_107663_ from the ratio of f_107224_ to
 * f_107225_, so both follow a fixed curve over the lifetime. baseSize is the one field the class
 * adds, and the per-tick size is scaled from it.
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
public final class CrystalNebulaBurstParticle extends TextureSheetParticle {
	private final float baseSize;

	private CrystalNebulaBurstParticle(ClientLevel level, double x, double y, double z,
			double xd, double yd, double zd, SpriteSet sprites) {
		super(level, x, y, z, xd, yd, zd);
		// If m_188501_ returns 0.5, baseSize is 2.05 + 0.625 = 2.675, and f_107663_ keeps that
		// value until the first tick rescales it.
		this.baseSize = 2.05F + level.f_46441_.m_188501_() * 1.25F;
		this.f_107663_ = baseSize;
		this.f_107225_ = 20 + level.f_46441_.m_188503_(10);
		this.f_107230_ = 0.8F;
		this.f_172258_ = 0.94F;
		this.f_107226_ = -0.006F;
		this.f_107219_ = false;
		this.m_108335_(sprites);
		this.f_107231_ = level.f_46441_.m_188501_() * ((float) Math.PI * 2.0F);
		// f_107204_ starts equal to f_107231_, so the two match before any tick runs.
		this.f_107204_ = f_107231_;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
		// Falls linearly from 0.80 at life 0 to 0.80 × 0.08 = 0.064 at life 1.
		this.f_107230_ = 0.80F * (1.0F - life * 0.92F);
		// The factor grows from 0.62 to 2.0, so at life 0.5 it is 1.31, which gives about 3.5 for
		// a baseSize of 2.675.
		this.f_107663_ = baseSize * (0.62F + life * 1.38F);
		// Copied before the 0.018 step, so after each tick f_107204_ trails f_107231_ by exactly
		// 0.018.
		this.f_107204_ = f_107231_;
		this.f_107231_ += 0.018F;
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
			// The constructor is private, so instances can only be made from inside this class,
			// and this factory passes its one stored SpriteSet to each of them.
			return new CrystalNebulaBurstParticle(level, x, y, z, xd, yd, zd, sprites);
		}
	}
}

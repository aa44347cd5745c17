/*
 * Defines a client-side sprite particle that flies off with the caller's velocity, turns faster as
 * its horizontal speed grows, and fades and shrinks as its life counts down. The constructor takes
 * no SpriteSet, so the Provider applies the sprites right after construction. Each tick runs the
 * parent update first, copies the angle, steps it, and then derives f_107230_ and f_107663_ from
 * the fraction of life left.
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

public final class VampireBloodDropParticle extends TextureSheetParticle {
	private final float startSize;

	private VampireBloodDropParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
		super(level, x, y, z, xd, yd, zd);
		this.f_107215_ = xd;
		this.f_107216_ = yd;
		this.f_107217_ = zd;
		this.f_172258_ = 0.91F;
		this.f_107226_ = 0.20F;
		this.f_107219_ = false;
		this.f_107225_ = 13 + this.f_107223_.m_188503_(9);
		this.startSize = 0.18F + this.f_107223_.m_188501_() * 0.13F;
		this.f_107663_ = startSize;
		this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
		this.f_107204_ = f_107231_;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// Copied after the parent update and before the step below, so f_107204_ holds the angle
		// from before this tick's increment.
		this.f_107204_ = f_107231_;
		// Spin faster the more horizontal speed the drop has.
		this.f_107231_ += 0.055F + (float) (Math.abs(f_107215_) + Math.abs(f_107217_)) * 0.035F;
		// Counts down from 1 toward 0, and Math.max keeps the divisor at least 1 so a zero
		// f_107225_ cannot divide by zero.
		float life = 1.0F - (float) this.f_107224_ / Math.max(1, this.f_107225_);
		// Scaling by 1.35 keeps the value above 1 until the remaining life drops below about 0.74,
		// and at half life it is 0.675 before m_14036_.
		this.f_107230_ = Mth.m_14036_(life * 1.35F, 0.0F, 1.0F);
		// The factor is 1.10 at the start and 0.72 at the end, so a startSize of 0.245 goes from
		// about 0.27 down to about 0.18.
		this.f_107663_ = startSize * (0.72F + life * 0.38F);
	}

	// Full brightness regardless of world light.
	@Override
	protected int m_6355_(float partialTick) {
		return 0xF000F0;
	}

	@Override
	public ParticleRenderType m_7556_() {
		return ParticleRenderType.f_107431_;
	}

	public static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
			VampireBloodDropParticle particle = new VampireBloodDropParticle(level, x, y, z, xd, yd, zd);
			// Must follow construction because the constructor never receives or sets the sprites.
			particle.m_108335_(sprites);
			return particle;
		}
	}
}

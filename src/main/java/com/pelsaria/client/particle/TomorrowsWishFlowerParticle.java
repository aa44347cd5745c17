/*
 * Defines a client-side sprite particle that drifts with a small extra upward push, turns at a
 * random speed in a random direction, and fades in and out at the ends of its life. Randomness
 * comes from level.f_46441_. Each tick copies f_107231_ into f_107204_ before the parent update
 * rather than after it, and then advances the angle by spinSpeed. f_107230_ is then taken as the
 * smaller of two fade ramps, and f_107663_ swells slightly around the middle of the life.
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
public final class TomorrowsWishFlowerParticle extends TextureSheetParticle {
	private final float baseSize;
	private final float spinSpeed;

	private TomorrowsWishFlowerParticle(ClientLevel level, double x, double y, double z,
			double xd, double yd, double zd, SpriteSet sprites) {
		super(level, x, y, z, xd, yd, zd);
		this.f_107215_ = xd;
		// The extra 0.008 is added once here, on top of the vertical speed given by the caller.
		this.f_107216_ = yd + 0.008D;
		this.f_107217_ = zd;
		this.baseSize = 0.105F + level.f_46441_.m_188501_() * 0.075F;
		this.f_107663_ = baseSize;
		// The sign comes from m_188499_ and the size from m_188501_, so a roll of 0.5 gives ±0.022
		// per tick.
		this.spinSpeed = (level.f_46441_.m_188499_() ? 1.0F : -1.0F) * (0.012F + level.f_46441_.m_188501_() * 0.020F);
		this.f_107231_ = level.f_46441_.m_188501_() * ((float) Math.PI * 2.0F);
		this.f_107204_ = f_107231_;
		this.f_107225_ = 24 + level.f_46441_.m_188503_(15);
		this.f_107230_ = 0.95F;
		this.f_172258_ = 0.94F;
		this.f_107226_ = -0.003F;
		this.f_107219_ = false;
		this.m_108335_(sprites);
	}

	@Override
	public void m_5989_() {
		// Set before super.m_5989_ runs, so during the parent update f_107204_ already equals the
		// current angle, and f_107231_ moves ahead by spinSpeed only afterward.
		this.f_107204_ = f_107231_;
		super.m_5989_();
		this.f_107231_ += spinSpeed;
		float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
		// Reaches its upper bound of 1 once f_107224_ is 5, so the first five ticks form the ramp
		// up.
		float fadeIn = Mth.m_14036_((float) this.f_107224_ / 5.0F, 0.0F, 1.0F);
		// Based on the ticks left: with f_107225_ at 30 and f_107224_ at 26, it is 4 / 8 = 0.5.
		float fadeOut = Mth.m_14036_((float) (this.f_107225_ - this.f_107224_) / 8.0F, 0.0F, 1.0F);
		// With f_107225_ at 30, tick 2 gives 0.95 × min(0.4, 1) = 0.38, and tick 26 gives 0.95 ×
		// min(1, 0.5) = 0.475.
		this.f_107230_ = 0.95F * Math.min(fadeIn, fadeOut);
		// At life 0 and life 1 the factor is 0.92 plus 0.12 times m_14031_ of 0 and of π, while
		// life 0.5 uses m_14031_(π / 2).
		this.f_107663_ = baseSize * (0.92F + 0.12F * Mth.m_14031_(life * (float) Math.PI));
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
			return new TomorrowsWishFlowerParticle(level, x, y, z, xd, yd, zd, sprites);
		}
	}
}

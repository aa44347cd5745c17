/*
 * Defines a client-side sprite particle configured by a StarParticleOptions, whose colour and
 * scale set the starting look. The scale is multiplied by a random factor to give baseSize. Each
 * tick runs the parent update, then lowers f_107230_ linearly with life while adding a periodic
 * flicker term, and shrinks f_107663_ to 40 percent of baseSize by the end. The nested Provider
 * passes the options and a shared SpriteSet into the constructor.
 */
package com.pelsaria.client.particle;

import com.pelsaria.particle.StarParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StarParticle extends TextureSheetParticle {
	private final float baseSize;

	protected StarParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, StarParticleOptions options, SpriteSet sprites) {
		// super receives zeros for the three motion arguments, and xd, yd and zd are written into
		// f_107215_, f_107216_ and f_107217_ afterward, so those fields end up holding exactly the
		// caller's values.
		super(level, x, y, z, 0, 0, 0);
		this.m_107253_(options.getColor().x(), options.getColor().y(), options.getColor().z());
		// With a scale of 2 and m_188501_ returning 0.5, baseSize is 2 × (0.55 + 0.275) = 1.65.
		this.baseSize = options.getScale() *(0.55F + this.f_107223_.m_188501_() * 0.55F);
		this.f_107663_ = baseSize;
		this.f_107225_ = 24 + this.f_107223_.m_188503_(22);
		this.f_107215_ = xd;
		this.f_107216_ = yd;
		this.f_107217_ = zd;
		this.f_107219_ = false;
		this.f_107226_ = -0.008F;
		this.f_172258_ = 0.94F;
		this.m_108335_(sprites);
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		float life = (float) this.f_107224_ / this.f_107225_;
		// Fade out over the lifetime with a twinkle.
		this.f_107230_ = (1.0F - life) * (0.75F + 0.25F * Mth.m_14031_(this.f_107224_ * 0.7F));
		// A baseSize of 1.65 goes down to 1.65 × 0.4 = 0.66 at life 1.
		this.f_107663_ = baseSize * (1.0F - life * 0.6F);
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
	public static class Provider implements ParticleProvider<StarParticleOptions> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle m_6966_(StarParticleOptions options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
			return new StarParticle(level, x, y, z, xd, yd, zd, options, sprites);
		}
	}
}

/*
 * Defines a short-lived glow particle that takes its colour and scale from GlowParticleOptions.
 * Provider builds one per spawn request, sharing its SpriteSet. The constructor fixes f_107225_ at
 * 4 and sets the starting values. Each m_5989_ call runs the superclass update first, then
 * re-derives f_107230_ and f_107663_ from how far f_107224_ has run through f_107225_.
 */
package com.pelsaria.client.particle;

import com.pelsaria.particle.GlowParticleOptions;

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
public final class AuraGlowParticle extends TextureSheetParticle {

    private final float baseSize;

    private AuraGlowParticle(ClientLevel level, double x, double y, double z,
                             double vx, double vy, double vz,
                             GlowParticleOptions options, SpriteSet spriteSet) {
        // The superclass gets zero velocity, and the supplied vx, vy and vz are written straight
        // into f_107215_ to f_107217_ below.
        super(level, x, y, z, 0.0, 0.0, 0.0);

        this.m_107253_(options.getColor().x(), options.getColor().y(), options.getColor().z());

        // Scale is floored at 0.02, so a zero or negative option scale becomes 0.02.
        this.baseSize = Math.max(0.02F, options.getScale());
        this.f_107663_ = this.baseSize;
        this.f_107225_ = 4;
        this.f_107230_ = 0.82F;

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_172258_ = 0.80F;
        this.f_107219_ = false;

        this.m_108335_(spriteSet);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // With f_107225_ at 4, an f_107224_ of 2 gives progress 0.5, f_107230_ 0.41 and size 0.97
        // times baseSize. At progress 1, f_107230_ reaches 0 and size reaches 1.02 times baseSize.
        // The clamp keeps progress within 0 to 1 if f_107224_ passes f_107225_.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        this.f_107230_ = (1.0F - progress) * 0.82F;
        this.f_107663_ = this.baseSize * (0.92F + progress * 0.10F);
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<GlowParticleOptions> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(GlowParticleOptions options, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new AuraGlowParticle(level, x, y, z, vx, vy, vz, options, this.spriteSet);
        }
    }
}

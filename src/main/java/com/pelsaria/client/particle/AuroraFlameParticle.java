/*
 * Defines a small flame particle with random size and f_107225_. Provider creates one per spawn
 * with the shared SpriteSet. The constructor sets a negative f_107226_, whereas the other
 * particles in this package use 0 or a positive value. Each m_5989_ call runs the superclass
 * update, then fades f_107230_ quadratically and slowly grows the size.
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
public final class AuroraFlameParticle extends TextureSheetParticle {

    private final float baseSize;

    private AuroraFlameParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        // baseSize is 0.28 plus up to 0.20 from a random draw, and f_107225_ is 13 plus
        // m_188503_(8).
        this.baseSize = 0.28f + level.f_46441_.m_188501_() * 0.20f;
        this.f_107663_ = baseSize;
        this.f_107225_ = 13 + level.f_46441_.m_188503_(8);
        this.f_107230_ = 0.88f;
        this.f_172258_ = 0.90f;
        this.f_107226_ = -0.025f;
        this.f_107219_ = false;
        this.m_108335_(spriteSet);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0f, 1.0f);
        // The fade is quadratic: t of 0.5 gives 0.88 × 0.75 = 0.66, so opacity drops slowly early
        // and quickly at the end. Size grows linearly from 0.92 to 1.28 times baseSize.
        this.f_107230_ = 0.88f * (1.0f - t * t);
        this.f_107663_ = baseSize * (0.92f + t * 0.36f);
    }

    @Override
    public int m_6355_(float partialTick) { return 0xF000F0; }

    @Override
    public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }

    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) { this.spriteSet = spriteSet; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new AuroraFlameParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }
}

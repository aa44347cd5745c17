/*
 * Defines an expanding, spinning burst particle. Provider creates one per spawn with the shared
 * SpriteSet. The constructor randomises baseSize, f_107225_ and spin, and starts the size small.
 * Each m_5989_ call runs the superclass update, then grows the size along an ease-out curve, fades
 * f_107230_ to zero and advances the rotation pair.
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
public final class AuroraExplosionParticle extends TextureSheetParticle {

    private final float baseSize;
    private final float spinSpeed;

    private AuroraExplosionParticle(ClientLevel level, double x, double y, double z,
                                    double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        // baseSize is 0.82 plus up to 0.52 from a random draw. The drawn size is only reached
        // after scaling, since f_107663_ starts at 36 percent of it.
        this.baseSize = 0.82f + level.f_46441_.m_188501_() * 0.52f;
        this.f_107663_ = baseSize * 0.36f;
        this.f_107225_ = 15 + level.f_46441_.m_188503_(7);
        this.f_107230_ = 0.98f;
        this.f_172258_ = 0.88f;
        this.f_107226_ = 0.0f;
        this.f_107219_ = false;

        this.spinSpeed = (level.f_46441_.m_188499_() ? 1.0f : -1.0f) * (0.045f + level.f_46441_.m_188501_() * 0.055f);
        this.f_107231_ = level.f_46441_.m_188501_() * 6.2831855f;
        this.f_107204_ = this.f_107231_;

        this.m_108335_(spriteSet);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0f, 1.0f);
        // ease is 1 minus (1 minus t) squared, so growth is fast early and flat late. At t of 0.5,
        // ease is 0.75 and size is about 1.97 times baseSize; at t of 1, size is 2.51 times
        // baseSize.
        float ease = 1.0f - (1.0f - t) * (1.0f - t);
        this.f_107663_ = baseSize * (0.36f + ease * 2.15f);
        // Both factors shrink together: at t of 0.5, f_107230_ is 0.98 × 0.5 × 0.825, about 0.40,
        // and at t of 1 it is 0.
        this.f_107230_ = 0.98f * (1.0f - t) * (1.0f - t * 0.35f);
        this.f_107204_ = this.f_107231_;
        // f_107204_ keeps the angle from before the increment. The spin step eases to 55 percent
        // of spinSpeed at the end.
        this.f_107231_ += this.spinSpeed * (1.0f - t * 0.45f);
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
            return new AuroraExplosionParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }
}

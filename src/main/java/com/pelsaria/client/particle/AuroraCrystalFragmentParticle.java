/*
 * Defines a spinning crystal fragment particle with a random size, a random f_107225_ and a random
 * spin direction and speed. Provider creates one per spawn using the shared SpriteSet. Each
 * m_5989_ call runs the superclass update, then advances the rotation pair, and derives f_107230_
 * and size from progress t. Opacity holds until late in the life and then fades.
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
public final class AuroraCrystalFragmentParticle extends TextureSheetParticle {

    private final float baseSize;
    private final float spinSpeed;

    private AuroraCrystalFragmentParticle(ClientLevel level, double x, double y, double z,
                                          double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        // baseSize is 0.48 plus 0.46 times a random draw; a draw of 0.5 gives 0.71. f_107225_ is
        // 28 plus m_188503_(15).
        this.baseSize = 0.48f + level.f_46441_.m_188501_() * 0.46f;
        this.f_107663_ = baseSize;
        this.f_107225_ = 28 + level.f_46441_.m_188503_(15);
        this.f_107230_ = 1.0f;
        this.f_107226_ = 0.010f;
        this.f_172258_ = 0.998f;
        this.f_107219_ = false;

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        // m_188499_ picks the spin sign, and the magnitude is 0.07 plus 0.11 times a draw.
        // f_107231_ starts at a draw times 2π, and f_107204_ copies it so both start equal.
        this.spinSpeed = (level.f_46441_.m_188499_() ? 1.0f : -1.0f) * (0.07f + level.f_46441_.m_188501_() * 0.11f);
        this.f_107231_ = level.f_46441_.m_188501_() * 6.2831855f;
        this.f_107204_ = this.f_107231_;

        this.m_108335_(spriteSet);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0f, 1.0f);
        // f_107204_ takes f_107231_ before the increment, so after each tick the pair holds the
        // previous and the new angle. The spin step eases to 68 percent of spinSpeed at t equals
        // 1.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spinSpeed * (1.0f - t * 0.32f);

        // f_107230_ stays at 1 until t reaches 0.68, then falls linearly: t of 0.84 gives 0.5 and
        // t of 1 gives 0. Size shrinks to 85 percent of baseSize by the end.
        this.f_107230_ = t < 0.68f ? 1.0f : Mth.m_14036_((1.0f - t) / 0.32f, 0.0f, 1.0f);
        this.f_107663_ = this.baseSize * (1.0f - t * 0.15f);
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
            return new AuroraCrystalFragmentParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }
}

/*
 * Defines a ring particle whose size comes from BrightGlowParticleOptions. Provider builds one per
 * spawn with its shared SpriteSet. The constructor fixes f_107225_ at 9, and unlike
 * AuraGlowParticle it reads only a scale from the options, with no colour call. Each m_5989_ call
 * runs the superclass update, then linearly dims f_107230_ and grows the size as f_107224_
 * approaches f_107225_.
 */
package com.pelsaria.client.particle;

import com.pelsaria.particle.BrightGlowParticleOptions;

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
public final class BrightAuraRingParticle extends TextureSheetParticle {

    private final float baseSize;

    private BrightAuraRingParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz,
                                   BrightGlowParticleOptions options, SpriteSet spriteSet) {
        // The superclass gets zero velocity, and vx, vy and vz are assigned to f_107215_ to
        // f_107217_ directly below.
        super(level, x, y, z, 0.0, 0.0, 0.0);

        // Scale is floored at 0.08, so a zero or negative option scale becomes 0.08.
        this.baseSize = Math.max(0.08F, options.getScale());
        this.f_107663_ = this.baseSize;
        this.f_107225_ = 9;
        this.f_107230_ = 0.96F;

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_172258_ = 0.88F;
        this.f_107219_ = false;

        this.m_108335_(spriteSet);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // An f_107224_ of 3 gives progress of about 0.333, f_107230_ of about 0.71 and size 1.04
        // times baseSize. At progress 1, f_107230_ is 0.96 × 0.22, about 0.21, so this formula
        // never reaches 0.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        this.f_107230_ = 0.96F * (1.0F - progress * 0.78F);
        // Size grows linearly from 0.88 to 1.36 times baseSize.
        this.f_107663_ = this.baseSize * (0.88F + progress * 0.48F);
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
    public static final class Provider implements ParticleProvider<BrightGlowParticleOptions> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(BrightGlowParticleOptions options, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new BrightAuraRingParticle(level, x, y, z, vx, vy, vz, options, this.spriteSet);
        }
    }
}

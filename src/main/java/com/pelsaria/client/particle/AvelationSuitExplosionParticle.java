/*
 * Defines a large, fixed-size burst particle lasting an f_107225_ of 8, with almost no motion.
 * Provider creates one per spawn with the shared SpriteSet. The SpriteSet is also stored so
 * m_5989_ can reselect the sprite through m_108339_ each tick. Each update runs the superclass
 * first, then grows the size linearly and fades f_107230_ only in the last quarter.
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
public final class AvelationSuitExplosionParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;

    private AvelationSuitExplosionParticle(ClientLevel level, double x, double y, double z,
                                           double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = spriteSet;
        // Incoming velocity is scaled to 2 percent, so a vy of 0.5 becomes 0.01.
        this.f_107215_ = vx * 0.02D;
        this.f_107216_ = vy * 0.02D;
        this.f_107217_ = vz * 0.02D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.94F;
        this.f_107225_ = 8;
        // Unlike the other bursts in this package, baseSize is fixed rather than randomised.
        this.baseSize = 1.78F;
        this.f_107663_ = this.baseSize;
        this.f_107230_ = 1.0F;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once the superclass update has set f_107220_, the sprite and fade steps are skipped.
        if (this.f_107220_) {
            return;
        }

        this.m_108339_(this.sprites);

        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Size grows linearly from 0.88 to 1.12 times 1.78, that is, from about 1.57 to about
        // 1.99.
        this.f_107663_ = this.baseSize * (0.88F + 0.24F * t);
        // f_107230_ stays at 1 until t reaches 0.76, then falls linearly: t of 0.88 gives 0.5, and
        // t of 1 gives 0.
        this.f_107230_ = t < 0.76F ? 1.0F : Mth.m_14036_((1.0F - t) / 0.24F, 0.0F, 1.0F);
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
            return new AvelationSuitExplosionParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }
}

/*
 * Defines a sigil particle that can pin itself to a nearby Avelation. On creation it searches a
 * cube of 2.6 blocks in each direction for the closest Avelation that passes m_6084_. If one is
 * found, it stores that entity's id and the spawn offset and clears its own velocity. Each m_5989_
 * call re-looks up that id, repositions the particle at entity position plus offset, and reselects
 * the sprite from the stored SpriteSet. It then pulses the size and fades f_107230_ over an
 * f_107225_ of 8.
 */
package com.pelsaria.client.particle;

import com.pelsaria.entity.custom.Avelation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class AvelationStarSigilParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    /**
     * -1 means not attached. Only an id of 0 or more triggers the follow step in m_5989_.
     */
    private int attachedAvelationId = -1;
    private double attachOffsetX;
    private double attachOffsetY;
    private double attachOffsetZ;

    private AvelationStarSigilParticle(ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = spriteSet;
        // Incoming velocity is scaled to 5 percent, so a vx of 1.0 becomes 0.05. It is zeroed
        // again if an Avelation is found.
        this.f_107215_ = vx * 0.05D;
        this.f_107216_ = vy * 0.05D;
        this.f_107217_ = vz * 0.05D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.96F;
        this.f_107225_ = 8;
        this.baseSize = 0.92F;
        this.f_107663_ = this.baseSize;
        this.f_107230_ = 0.96F;
        this.m_108339_(this.sprites);

        // Attach to the nearest living Avelation so the sigil follows it
        AABB search = new AABB(x - 2.6D, y - 2.6D, z - 2.6D, x + 2.6D, y + 2.6D, z + 2.6D);
        Avelation closest = null;
        double closestDistance = Double.MAX_VALUE;
        // Only candidates passing LivingEntity::m_6084_ are kept. m_20275_ is compared with a
        // strict less-than, so on a tie the first candidate found wins.
        for (Avelation candidate : level.m_6443_(Avelation.class, search, LivingEntity::m_6084_)) {
            double distance = candidate.m_20275_(x, y, z);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = candidate;
            }
        }
        if (closest != null) {
            this.attachedAvelationId = closest.m_19879_();
            // The offset is the spawn position minus the Avelation's position; m_5989_ adds it
            // back to that entity's later position.
            this.attachOffsetX = x - closest.m_20185_();
            this.attachOffsetY = y - closest.m_20186_();
            this.attachOffsetZ = z - closest.m_20189_();
            this.f_107217_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107215_ = 0.0D;
        }
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once the superclass update has set f_107220_, the attachment, sprite and fade steps are
        // skipped.
        if (this.f_107220_) {
            return;
        }

        if (this.attachedAvelationId >= 0) {
            // The entity is looked up by id every tick rather than kept as a reference. If the id
            // no longer resolves to an Avelation passing m_6084_, the particle keeps its current
            // position and velocity.
            Entity attachedEntity = this.f_107208_.m_6815_(this.attachedAvelationId);
            if (attachedEntity instanceof Avelation attached && attached.m_6084_()) {
                this.f_107212_ = attached.m_20185_() + this.attachOffsetX;
                this.f_107213_ = attached.m_20186_() + this.attachOffsetY;
                this.f_107214_ = attached.m_20189_() + this.attachOffsetZ;
                this.f_107217_ = 0.0D;
                this.f_107216_ = 0.0D;
                this.f_107215_ = 0.0D;
            }
        }

        // The sprite is reselected every tick from the stored SpriteSet through m_108339_.
        this.m_108339_(this.sprites);

        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Size follows sin(πt): 0.92 times baseSize at both ends and 1.06 times at t of 0.5.
        this.f_107663_ = this.baseSize * (0.92F + 0.14F * Mth.m_14031_(t * 3.1415927F));
        // f_107230_ holds at 0.96 until t reaches 0.72, then falls linearly; t of 0.86 gives 0.5,
        // and t of 1 gives 0.
        this.f_107230_ = t < 0.72F ? 0.96F : Mth.m_14036_((1.0F - t) / 0.28F, 0.0F, 0.96F);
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
            return new AvelationStarSigilParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }
}

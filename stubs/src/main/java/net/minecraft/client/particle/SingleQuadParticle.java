/** Stand-in for Minecraft's SingleQuadParticle: only what this mod uses, plain behaviour. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** A camera-facing quad of size f_107663_; drawing does nothing. */
public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_ = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    @Override public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) { m_5902_(partialTick); }

    public float m_5902_(float partialTick) { return f_107663_; }
}

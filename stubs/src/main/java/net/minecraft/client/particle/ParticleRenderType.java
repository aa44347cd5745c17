/** Stand-in for Minecraft's ParticleRenderType: only what this mod uses, plain behaviour. */
package net.minecraft.client.particle;

/** How a particle sheet is drawn; the stand-in keeps only the name. */
public interface ParticleRenderType {
    ParticleRenderType f_107431_ = () -> "PARTICLE_SHEET_TRANSLUCENT";

    String hostName();
}

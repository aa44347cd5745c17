/** Stand-in for Minecraft's ContainerListener: only what this mod uses, plain behaviour. */
package net.minecraft.world;

public interface ContainerListener {
    void m_5757_(Container container);
}

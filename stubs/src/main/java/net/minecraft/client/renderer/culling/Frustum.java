/** Stand-in for Minecraft's Frustum: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** No view volume: everything counts as visible. */
public class Frustum {
    public boolean m_113029_(AABB box) { return true; }
}

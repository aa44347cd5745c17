/** Stand-in for Minecraft's WorldBorder: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A fixed square border of the default size around 0,0. */
public class WorldBorder {
    private static final double HALF_SIZE = 29999984.0;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}

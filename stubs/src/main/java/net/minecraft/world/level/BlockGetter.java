/** Stand-in for Minecraft's BlockGetter: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    default int m_141937_() { return -64; }

    default int m_151558_() { return 320; }
}

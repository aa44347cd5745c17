/** Stand-in for Minecraft's LevelReader: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int m_6924_(Heightmap.Types type, int x, int z);

    boolean m_5776_();

    boolean m_45527_(BlockPos pos);
}

/** Stand-in for Minecraft's NaturalSpawner: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;

public final class NaturalSpawner {
    private NaturalSpawner() { }

    /** Plain: on the ground = solid below and two free blocks; there is no water, so IN_WATER/IN_LAVA fail. */
    public static boolean m_47051_(SpawnPlacements.Type type, LevelReader level, BlockPos pos, @Nullable EntityType<?> entityType) {
        if (type == SpawnPlacements.Type.NO_RESTRICTIONS) return true;
        if (type != SpawnPlacements.Type.ON_GROUND) return false;
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() + 1 >= level.m_151558_()) return false;
        BlockPos below = pos.m_7495_(), above = pos.m_7494_();
        return !level.m_8055_(below).m_60812_(level, below).m_83281_()
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(above).m_60812_(level, above).m_83281_();
    }
}

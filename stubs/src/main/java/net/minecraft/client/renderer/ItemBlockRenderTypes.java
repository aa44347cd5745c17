/** Stand-in for Minecraft's ItemBlockRenderTypes: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

/** Block -> chunk render type (solid unless set). */
public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPES = new HashMap<>();

    public static void setRenderLayer(Block block, RenderType type) { TYPES.put(block, type); }

    public static RenderType hostType(Block block) { return TYPES.getOrDefault(block, RenderType.m_110451_()); }
}

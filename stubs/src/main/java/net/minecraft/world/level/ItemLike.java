/** Stand-in for Minecraft's ItemLike: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}

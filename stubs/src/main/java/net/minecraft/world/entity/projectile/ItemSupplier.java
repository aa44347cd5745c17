/** Stand-in for Minecraft's ItemSupplier: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack m_7846_();
}

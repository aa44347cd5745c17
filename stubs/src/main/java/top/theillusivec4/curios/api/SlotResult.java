/** Stand-in for Curios' SlotResult: only what this mod uses, plain behaviour. */
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {}

/** Stand-in for Minecraft's DyeItem: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(Item.Properties properties) { super(properties); }
}

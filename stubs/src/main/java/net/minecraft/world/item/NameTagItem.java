/** Stand-in for Minecraft's NameTagItem: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public class NameTagItem extends Item {
    public NameTagItem(Item.Properties properties) { super(properties); }
}

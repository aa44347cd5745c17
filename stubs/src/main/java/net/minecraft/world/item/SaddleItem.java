/** Stand-in for Minecraft's SaddleItem: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public class SaddleItem extends Item {
    public SaddleItem(Item.Properties properties) { super(properties); }
}

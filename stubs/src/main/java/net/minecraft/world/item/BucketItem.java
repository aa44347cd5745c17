/** Stand-in for Minecraft's BucketItem: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) { super(properties); }
}

package com.pelsaria.item;

import net.minecraft.world.item.Item;

/**
 * Material dropped once by Avelation on death. No behaviour beyond the properties passed.
 */
public final class FinalJokeItem extends Item {
    public FinalJokeItem(Properties properties) { super(properties); }
}

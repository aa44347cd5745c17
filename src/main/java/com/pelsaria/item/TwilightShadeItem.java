package com.pelsaria.item;

import net.minecraft.world.item.Item;

/**
 * Material dropped once by Catherylla on death. No behaviour beyond the properties passed.
 */
public final class TwilightShadeItem extends Item {
    public TwilightShadeItem(Properties properties) { super(properties); }
}

package com.pelsaria.item;

import net.minecraft.world.item.Item;

/**
 * Material dropped by Avelation (2 to 4 per death). No behaviour beyond the properties passed.
 */
public final class ChaosEnergyItem extends Item {
    public ChaosEnergyItem(Properties properties) { super(properties); }
}

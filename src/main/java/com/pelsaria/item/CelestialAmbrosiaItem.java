package com.pelsaria.item;

import net.minecraft.world.item.Item;

/**
 * Material dropped by Pryzene (2 to 4 per death). No behaviour beyond the properties passed.
 */
public final class CelestialAmbrosiaItem extends Item {
    public CelestialAmbrosiaItem(Properties properties) { super(properties); }
}

/*
 * A Forge spawn egg for a supplied mob type. Both of its tint colours are white, and the colour
 * lookup returns white for every tint index, so the egg texture shows untinted.
 */
package com.pelsaria.item;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;

public class LunarSpawnEggItem extends ForgeSpawnEggItem {
    public LunarSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, Properties properties) {
        super(type, 0xffffff, 0xffffff, properties);
    }

    @Override
    public int m_43211_(int tintIndex) {
        return 0xffffff;
    }
}

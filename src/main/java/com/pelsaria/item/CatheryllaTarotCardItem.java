package com.pelsaria.item;

import net.minecraft.world.item.Item;

/**
 * The tarot_card material, dropped by Catherylla (2 to 4 per death). Not the thrown TarotCard
 * entity. No behaviour beyond the properties passed.
 */
public final class CatheryllaTarotCardItem extends Item {
    public CatheryllaTarotCardItem(Properties properties) { super(properties); }
}

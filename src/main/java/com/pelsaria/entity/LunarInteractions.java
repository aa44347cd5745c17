/*
 * Decides whether a held stack is a plain item for Lunar mobs. It returns false for dyes, buckets,
 * shears, saddles, name tags, any item for which m_41472_ is true, two vanilla items and four mod
 * items, and true for anything else.
 */
package com.pelsaria.entity;

import com.pelsaria.item.ModItems;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.NameTagItem;
import net.minecraft.world.item.SaddleItem;
import net.minecraft.world.item.ShearsItem;

/**
 * Tells apart held items that have no special interaction with Lunar mobs.
 */
public final class LunarInteractions {

    private LunarInteractions() {}

    /**
     * Every check compares the item only, so the stack size makes no difference to the result.
     */
    public static boolean isPlainItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return !(item instanceof DyeItem)
                && !(item instanceof BucketItem)
                && !(item instanceof ShearsItem)
                && !(item instanceof SaddleItem)
                && !(item instanceof NameTagItem)
                && !item.m_41472_()
                && !stack.m_150930_(Items.f_42655_)
                && !stack.m_150930_(Items.f_42399_)
                && !stack.m_150930_(ModItems.LUNAR_WAND.get())
                && !stack.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())
                && !stack.m_150930_(ModItems.STARBORN_SOUL.get())
                && !stack.m_150930_(ModItems.STAR_EGG.get());
    }
}

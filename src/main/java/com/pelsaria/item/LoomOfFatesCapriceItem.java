/*
 * Declares a Curios item that adds no behaviour beyond the base item and the interface's defaults.
 * Its only override appends four fixed tooltip lines describing an Inscription-slot effect that
 * stacks Arcana into a burst.
 */
package com.pelsaria.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class LoomOfFatesCapriceItem extends Item implements ICurioItem {
    public LoomOfFatesCapriceItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // These are literal strings, not translation keys, so every language shows the same
        // English text.
        tooltip.add(Component.m_237113_("Curios: Inscription slot.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Attacks inflict Arcana.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("At 5 Arcana: triggers Arcana Burst.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Burst: 16 base damage, 50% armor ignored.").m_130940_(ChatFormatting.DARK_AQUA));
    }
}

/*
 * Curios-compatible item whose only behaviour shown here is its tooltip; every other curio hook
 * falls to ICurioItem's defaults.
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

public final class JestersGarbItem extends Item implements ICurioItem {
    public JestersGarbItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Literal text states the slot, the decoy effect, its 10-second duration and its 10-second
        // recovery; changing those values means editing these strings by hand.
        tooltip.add(Component.m_237113_("Curios: Inscription slot.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("When struck: create 2 decoys for 10 seconds.").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Decoys steal your attackers' attention and explode when killed.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("10 second recovery.").m_130940_(ChatFormatting.GRAY));
    }
}

/*
 * Plain item with no behaviour beyond the base Item except its tooltip. It adds three translated
 * lines in light purple, aqua and grey, read from numbered language keys.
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

public final class EternalEarringsItem extends Item {
    public EternalEarringsItem(Properties properties) { super(properties); }
    /**
     * Line order follows the key suffix, so the language file alone decides the text of lines one
     * to three.
     */
    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237115_("tooltip.pelsaria.eternal_earrings.1").m_130940_(ChatFormatting.LIGHT_PURPLE)); tooltip.add(Component.m_237115_("tooltip.pelsaria.eternal_earrings.2").m_130940_(ChatFormatting.AQUA)); tooltip.add(Component.m_237115_("tooltip.pelsaria.eternal_earrings.3").m_130940_(ChatFormatting.GRAY)); }
}

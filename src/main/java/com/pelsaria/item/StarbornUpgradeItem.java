/*
 * Base item for starborn upgrades that tints its name and a single tooltip line with its
 * Category's color. Subclasses pass a translation key and a category, and can append tooltip lines
 * after calling super, as SiphonageItem does.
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

public class StarbornUpgradeItem extends Item {
    /**
     * Translation key shown as the only tooltip line of this class.
     */
    private final String tooltipKey;
    private final Category category;

    public StarbornUpgradeItem(Properties properties, String tooltipKey, Category category) {
        super(properties);
        this.tooltipKey = tooltipKey;
        this.category = category;
    }

    /**
     * The category color is styled onto m_6881_ of the inherited name, so an OFFENSE upgrade's
     * name shows red.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        return super.m_7626_(stack).m_6881_().m_130940_(category.color());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        // The tooltip key is drawn in the same category color as the name.
        tooltip.add(Component.m_237115_(tooltipKey).m_130940_(category.color()));
    }

    /**
     * Each category fixes one ChatFormatting color: UTILITY blue, SURVIVABILITY light purple,
     * OFFENSE red.
     */
    public enum Category {
        UTILITY(ChatFormatting.BLUE),
        SURVIVABILITY(ChatFormatting.LIGHT_PURPLE),
        OFFENSE(ChatFormatting.RED);

        private final ChatFormatting color;
        Category(ChatFormatting color) { this.color = color; }
        public ChatFormatting color() { return color; }
    }
}

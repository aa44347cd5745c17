/*
 * Offense-category starborn upgrade that keeps a kill counter in the stack's tag. getKills and
 * setKills are the only access path. They ignore null stacks, stacks where m_41619_ is true and
 * stacks that are not the registered SIPHONAGE item, and they clamp values to 0..MAX_KILLS. The
 * tooltip adds the counter to the base line and shows a red charged line at the cap.
 */
package com.pelsaria.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SiphonageItem extends StarbornUpgradeItem {
    /**
     * Upper bound for the stored counter; reaching it changes the tooltip.
     */
    public static final int MAX_KILLS = 50;
    public static final String TAG_KILLS = "SiphonageKills";

    public SiphonageItem(Properties properties) {
        super(properties, "item.pelsaria.starborn_upgrade_siphonage.tooltip", Category.OFFENSE);
    }

    /**
     * Returns 0 for any stack that fails the checks, so callers need no null or type test.
     */
    public static int getKills(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(ModItems.SIPHONAGE.get())) return 0;
        // Clamping on read also bounds values stored outside setKills: a stored 73 reads as 50 and
        // a stored -4 reads as 0.
        return Mth.m_14045_(stack.m_41784_().m_128451_(TAG_KILLS), 0, MAX_KILLS);
    }

    public static void setKills(ItemStack stack, int kills) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(ModItems.SIPHONAGE.get())) return;
        // setKills(stack, 60) stores 50; a stack failing the checks is left untouched.
        stack.m_41784_().m_128405_(TAG_KILLS, Mth.m_14045_(kills, 0, MAX_KILLS));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        super.m_7373_(stack, level, tooltip, tooltipFlag);
        int kills = getKills(stack);
        // The counter line turns gold instead of gray once kills reaches MAX_KILLS, e.g.
        // "50/50"-style arguments of 50 and 50.
        tooltip.add(Component.m_237110_("item.pelsaria.starborn_upgrade_siphonage.kills", kills, MAX_KILLS)
                .m_130940_(kills >= MAX_KILLS ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (kills >= MAX_KILLS) {
            tooltip.add(Component.m_237115_("item.pelsaria.starborn_upgrade_siphonage.charged")
                    .m_130940_(ChatFormatting.RED));
        }
    }
}

/*
 * Throws a returning scythe entity on right click, paid for with a fraction of an experience
 * level. The server checks the item's own cooldown and the shared relic cooldown, then whether the
 * player can afford it. It then spawns the scythe, and only after that takes the experience and
 * starts both cooldowns.
 */
package com.pelsaria.item;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.JoyworksScythe;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class UnlimitedJoyworksItem extends Item {
    public static final double XP_COST = 0.15;
    /**
     * Item cooldown in ticks: 150 ticks is 7.5 seconds.
     */
    public static final int COOLDOWN = 150;

    public UnlimitedJoyworksItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client reports success without acting so the hand animation plays; the server
        // decides the real outcome.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player.m_36335_().m_41519_(this) || !RelicGlobalCooldown.canCast(player, this, true)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!RelicExperienceUtil.canAfford(player, XP_COST)) {
            player.m_5661_(
                    Component.m_237113_("Unlimited Joyworks requires 15% of an experience level."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // If the entity type yields no instance, the use fails before any experience or cooldown
        // is spent.
        JoyworksScythe scythe = ModEntities.JOYWORKS_SCYTHE.get().m_20615_(serverLevel);
        if (scythe == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Configured with the thrower before being added, so the scythe enters the world already
        // tied to the player.
        scythe.configure(player);
        serverLevel.m_7967_(scythe);
        RelicExperienceUtil.consume(player, XP_COST);
        player.m_36335_().m_41524_(this, COOLDOWN);
        RelicGlobalCooldown.markCast(player, this);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237113_(
                "Use: throw a rapidly spinning scythe that returns like a boomerang.")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Can strike 3 times and applies Overjoyed.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Cost: 15% of an experience level.")
                .m_130940_(ChatFormatting.GRAY));
    }
}

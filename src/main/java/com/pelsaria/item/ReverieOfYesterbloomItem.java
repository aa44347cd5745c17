/*
 * Spawns a Pryzene boss in front of the player when the item is used. It consumes one item unless
 * the player's f_35937_ ability flag is set. Spawning only runs when level.f_46443_ is false.
 * Before the entity is added to the level, it is placed, checked for obstruction, tagged and
 * started on its summon animation. Any failure sends a message and leaves the stack unchanged.
 */
package com.pelsaria.item;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ReverieOfYesterbloomItem extends Item {

    public ReverieOfYesterbloomItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is true nothing is spawned; the holder is built from the unchanged
        // stack with true.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        Pryzene pryzene = ModEntities.PRYZENE.get().m_20615_(level);
        // A null entity from the registered type gives a failed result with no message.
        if (pryzene == null) return InteractionResultHolder.m_19100_(stack);

        // Place the boss seven blocks in front of the player, facing back toward them.
        double facingRadians = Math.toRadians(player.m_146908_());
        // With yaw 0, sin is 0 and cos is 1, so x is unchanged and z grows by 7. With yaw 90, x
        // drops by 7 and z is unchanged.
        double x = player.m_20185_() - Math.sin(facingRadians) * 7.0;
        double z = player.m_20189_() + Math.cos(facingRadians) * 7.0;
        // Adding 180 to the player's yaw turns the boss back toward the player, and pitch is level
        // at 0.
        pryzene.m_7678_(x, player.m_20186_(), z, player.m_146908_() + 180.0F, 0.0F);

        // The space test runs on the boss's box at its final position, so this check must stay
        // after the placement above.
        if (!level.m_45756_(pryzene, pryzene.m_20191_())) {
            player.m_5661_(Component.m_237113_("Pryzene cannot awaken there; the space is obstructed."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The marker is written before the entity is added, so it is already in its persistent
        // data when m_7967_ runs.
        pryzene.getPersistentData().m_128379_("SummonedByReverie", true);
        pryzene.beginSummonAnimation();
        // If m_7967_ returns false, the entity never joins the level and the stack is kept.
        if (!level.m_7967_(pryzene)) {
            player.m_5661_(Component.m_237113_("Pryzene could not enter the world here."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Consumption happens only after every check and the add have succeeded.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        tooltip.add(Component.m_237113_("Summons Pryzene, The Elysian Empress, to fight.")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("  Dreams of a past long forgotten, awaken the memories within and turn the page of an eternal epic with she who rewrote reality.")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Consumed on use.").m_130940_(ChatFormatting.DARK_PURPLE));
    }
}

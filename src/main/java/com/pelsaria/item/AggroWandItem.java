/*
 * A two-click wand that makes two mobs fight each other. The first mob's UUID is stored in the
 * held stack's tag under FIRST_UUID, and the next click compares the new mob against it. Clicking
 * the same mob again drops the pick. Clicking a different mob, on a ServerLevel, resolves the
 * stored UUID and sets each mob on the other through forceFight. After a second pick the key is
 * removed whatever the outcome, and a sneak use clears it early.
 */
package com.pelsaria.item;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Mobs only: click one mob, then another, to force a fight between that
 *  exact pair. Clicking the same one again clears a half-made pairing. */
public final class AggroWandItem extends Item {
    /**
     * Tag key holding the first pick's UUID; its presence alone marks a pending pairing, which the
     * m_5812_ override also reads.
     */
    private static final String FIRST_UUID = "PelsaRiaAggroFirstUuid";

    public AggroWandItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-mob targets get a red message, the tag is left alone, and any pending first pick
        // survives.
        if (!(target instanceof Mob mob)) {
            player.m_5661_(Component.m_237113_("Aggro Wand only selects mobs.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }

        // The held stack is written, not the copy the game hands in for a creative player.
        CompoundTag tag = player.m_21120_(hand).m_41784_();
        // No stored UUID means this is the first click of a pair.
        if (!tag.m_128403_(FIRST_UUID)) {
            // First pick: remember this mob.
            tag.m_128362_(FIRST_UUID, mob.m_20148_());
            player.m_5661_(Component.m_237113_("First fighter: ").m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(mob.m_5446_().m_6881_().m_130940_(ChatFormatting.RED)), true);
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }

        UUID first = tag.m_128342_(FIRST_UUID);
        // Compared by UUID rather than by reference, so the same mob matches even if the stack tag
        // was reloaded.
        if (mob.m_20148_().equals(first)) {
            // Clicking the same one again clears the selection.
            tag.m_128473_(FIRST_UUID);
            player.m_5661_(Component.m_237113_("Aggro selection cleared.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }

        // Second pick: resolve the stored UUID to its live entity and set both mobs on each other.
        if (!player.m_9236_().f_46443_ && player.m_9236_() instanceof ServerLevel server) {
            // If the lookup yields nothing that is a Mob, or either mob fails m_6084_, the else
            // branch reports that the first pick is gone.
            Entity firstEntity = server.m_8791_(first);
            if (firstEntity instanceof Mob firstMob && firstMob.m_6084_() && mob.m_6084_()) {
                // Called once in each direction so that both mobs are aimed at each other, not
                // just the second at the first.
                forceFight(firstMob, mob);
                forceFight(mob, firstMob);
                player.m_5661_(
                        Component.m_237113_("Fight started: ").m_130940_(ChatFormatting.DARK_RED)
                                .m_7220_(firstMob.m_5446_().m_6881_().m_130940_(ChatFormatting.RED))
                                .m_7220_(Component.m_237113_(" vs ").m_130940_(ChatFormatting.GRAY))
                                .m_7220_(mob.m_5446_().m_6881_().m_130940_(ChatFormatting.RED)),
                        true);
            } else {
                player.m_5661_(
                        Component.m_237113_("The first selected mob is no longer available.").m_130940_(ChatFormatting.RED), true);
            }
        }
        // Reached after every second pick, success or failure, so a failed pairing never leaves a
        // stale first pick behind.
        tag.m_128473_(FIRST_UUID);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    /**
     * Hands the same target to both m_6710_ and m_6703_ on the aggressor, then calls m_26573_ on
     * its m_21573_ object.
     */
    private static void forceFight(Mob aggressor, LivingEntity target) {
        aggressor.m_6710_(target);
        aggressor.m_6703_(target);
        aggressor.m_21573_().m_26573_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneak + right-click clears a pending selection.
        if (player.m_6144_() && stack.m_41784_().m_128403_(FIRST_UUID)) {
            stack.m_41784_().m_128473_(FIRST_UUID);
            // The tag is cleared on both sides, but the message is sent only where f_46443_ is
            // false.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("Aggro selection cleared.").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * True exactly while a first pick is stored, so the stack's look follows the pending state.
     */
    @Override public boolean m_5812_(ItemStack stack) { return stack.m_41784_().m_128403_(FIRST_UUID); }
}

/*
 * Debug wand that stores one chosen living entity on the stack and opens a client-side inspector
 * for it. Clicking an entity while sneaking, or while nothing is stored, saves the entity's
 * numeric id and UUID to the stack's tag. Plain use, and clicking a block, read those values back
 * and open the inspector on the client only. Clicking an entity without sneaking, once a target is
 * stored, also just reopens the inspector.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.InspectorWandClient;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class InspectorWandItem extends Item {
    /**
     * Two keys are kept because the numeric id is only valid for the current world session, while
     * the UUID survives reloads.
     */
    private static final String SELECTED_ID = "PelsaRiaInspectorEntityId";
    private static final String SELECTED_UUID = "PelsaRiaInspectorEntityUuid";

    public InspectorWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Without sneaking, an already saved target is reopened instead of being replaced
        if (hasStoredTarget(stack) && !player.m_6144_()) {
            // Delegates to the plain-use path and turns its holder into a bare result.
            return m_7203_(player.m_9236_(), player, hand).m_19089_();
        }
        // Both id and UUID are written on each selection, so a reopen can use either.
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(SELECTED_ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(SELECTED_UUID, target.m_20148_());
        player.m_5661_(Component.m_237113_("Inspector target set: ")
                .m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  (Sneak-right-click another entity to change)").m_130940_(ChatFormatting.GRAY)), true);
        // Only the client opens the screen, and the Dist check keeps the client class from loading
        // on a server.
        if (player.m_9236_().f_46443_) {
            int id = target.m_19879_();
            UUID uuid = target.m_20148_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InspectorWandClient.open(id, uuid));
        }
        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // -1 and null mark missing values, so a target is usable if either was saved.
        int id = stack.m_41784_().m_128441_(SELECTED_ID) ? stack.m_41784_().m_128451_(SELECTED_ID) : -1;
        UUID uuid = stack.m_41784_().m_128403_(SELECTED_UUID) ? stack.m_41784_().m_128342_(SELECTED_UUID) : null;
        if (level.f_46443_) {
            // Both missing means nothing was ever selected, so the player is prompted instead.
            if (id < 0 && uuid == null) {
                player.m_5661_(Component.m_237113_("Sneak-right-click a living entity first."), true);
            } else {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InspectorWandClient.open(id, uuid));
            }
        }
        // The server side returns consume and does nothing else, so opening is purely a client
        // action.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Clicking a block acts as plain use. Without a player there is nothing to open, so the
        // click passes.
        return player == null ? InteractionResult.PASS : m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_();
    }

    private static boolean hasStoredTarget(ItemStack stack) {
        // True if either key is present, matching the reopen check in use.
        return stack.m_41784_().m_128441_(SELECTED_ID) || stack.m_41784_().m_128403_(SELECTED_UUID);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack regardless of its tag.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: reopen the saved inspector target.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Sneak-right-click an entity: set or change the saved target.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Focused visual inspector for textures, sounds, and hitboxes.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

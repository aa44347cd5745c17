/*
 * Binds a wand stack to one supported entity and opens a client-side live-variable editor for it.
 * Using the wand on a supported entity stores that entity's int id and UUID in the held stack's
 * tag. It also opens the editor right away. Using it in the air or on a block reads those two keys
 * back and reopens the editor, but only on the client. Once a target is stored, only a sneaking
 * use on a supported entity replaces it. Any other use on an entity falls through to the reopen
 * path.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.LiveVariableWandClient;
import com.pelsaria.debug.LiveVariableController;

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

public final class LiveVariableWandItem extends Item {
    /**
     * Tag key for the entity's int id. When the key is absent, the reopen path reads it as -1.
     */
    private static final String ID = "PelsaRiaLiveVariableEntityId";
    private static final String UUID_KEY = "PelsaRiaLiveVariableEntityUuid";

    public LiveVariableWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // An unsupported entity still reopens the saved target when one exists, so clicking the
        // wrong mob keeps the binding instead of showing the support message.
        if (!LiveVariableController.supports(target)) {
            if (hasStoredTarget(stack)) return m_7203_(player.m_9236_(), player, hand).m_19089_();
            player.m_5661_(Component.m_237113_("Live Variable Wand supports Avelation, Pryzene, and Catherylla."), true);
            return InteractionResult.PASS;
        }

        // Without sneaking, a stored target is kept and reopened. Only a sneak-use, or the first
        // use on a blank stack, reaches the overwrite below.
        if (hasStoredTarget(stack) && !player.m_6144_()) return m_7203_(player.m_9236_(), player, hand).m_19089_();

        // Both keys are overwritten together, so the int and the UUID always refer to the same
        // entity.
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(UUID_KEY, target.m_20148_());
        player.m_5661_(Component.m_237113_("Live-variable target set: ")
                .m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  (Sneak-right-click another boss to change)").m_130940_(ChatFormatting.GRAY)), true);

        // The editor opens only on the logical client. The id and UUID are copied into locals so
        // the lambda captures plain values. DistExecutor keeps the client class from being loaded
        // on a dedicated server.
        if (player.m_9236_().f_46443_) {
            int id = target.m_19879_();
            UUID targetUuid = target.m_20148_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LiveVariableWandClient.open(id, targetUuid));
        }

        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A missing key yields -1 for the id and null for the UUID. The editor opens when either
        // one is present, so a stack holding only a UUID still opens with id -1.
        int id = stack.m_41784_().m_128441_(ID) ? stack.m_41784_().m_128451_(ID) : -1;
        UUID uuid = stack.m_41784_().m_128403_(UUID_KEY) ? stack.m_41784_().m_128342_(UUID_KEY) : null;

        if (level.f_46443_) {
            if (id < 0 && uuid == null) {
                player.m_5661_(Component.m_237113_("Sneak-right-click a supported boss first."), true);
            } else {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LiveVariableWandClient.open(id, uuid));
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Without a player there is no hand to read the stack from, so the block click is passed
        // on. Otherwise it is handled exactly like a use in the air.
        if (player == null) return InteractionResult.PASS;
        return m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_();
    }

    private static boolean hasStoredTarget(ItemStack stack) {
        // True if either key is present, matching the either-or test the reopen path uses before
        // opening the editor.
        return stack.m_41784_().m_128441_(ID) || stack.m_41784_().m_128403_(UUID_KEY);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: reopen the saved live-variable target.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Sneak-right-click a boss: set or change the saved target.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Search and edit curated boss runtime variables live.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

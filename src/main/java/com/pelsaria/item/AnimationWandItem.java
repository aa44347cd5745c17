/*
 * Saves one living entity on the wand and opens the AnimationWandClient editor for it. The target
 * is stored as both an int id and a UUID under two tag keys, and either one counts as a saved
 * target. A non-sneaking click on an entity while a target is saved goes through the plain use
 * path, which reopens the editor for the saved target. Otherwise the click overwrites both keys.
 * The editor opens only where f_46443_ is true, and DistExecutor keeps the client class off any
 * other dist. A use on a block goes through the same use path.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.AnimationWandClient;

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

/** Right-click opens this wand's Animation Editor for one saved entity target.
 *  Sneak-right-click a different LivingEntity to overwrite that saved target. */
public final class AnimationWandItem extends Item {
    /**
     * Int entity id from m_19879_; use paths read -1 when it is absent.
     */
    private static final String SELECTED_ID = "PelsaRiaAnimationEntityId";
    /**
     * Entity UUID; use paths read null when it is absent.
     */
    private static final String SELECTED_UUID = "PelsaRiaAnimationEntityUuid";

    public AnimationWandItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Without a saved target any click selects, sneaking or not; sneaking is only needed to
        // replace an existing target.
        if (hasStoredTarget(stack) && !player.m_6144_()) {
            // Delegates to the use path and unwraps its holder with m_19089_, so an entity click
            // reopens exactly as an air click does.
            return m_7203_(player.m_9236_(), player, hand).m_19089_();
        }
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(SELECTED_ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(SELECTED_UUID, target.m_20148_());
        player.m_5661_(Component.m_237113_("Animation target set: ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  (Sneak-right-click another entity to change)").m_130940_(ChatFormatting.GRAY)), true);
        // The target's id and UUID are copied into final locals because the lambda passed to
        // DistExecutor must capture effectively-final values.
        if (player.m_9236_().f_46443_) {
            final int targetId = target.m_19879_();
            final UUID targetUuid = target.m_20148_();
            // The nested supplier delays loading AnimationWandClient until DistExecutor confirms
            // the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AnimationWandClient.open(targetId, targetUuid));
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A missing key becomes -1 or null, so a stack that holds only one of the two still opens
        // with the half it has.
        int targetId = stack.m_41784_().m_128441_(SELECTED_ID) ? stack.m_41784_().m_128451_(SELECTED_ID) : -1;
        UUID targetUuid = stack.m_41784_().m_128403_(SELECTED_UUID) ? stack.m_41784_().m_128342_(SELECTED_UUID) : null;
        if (level.f_46443_) {
            // The hint is shown only when both keys are missing; any one stored value opens the
            // editor.
            if (targetId < 0 && targetUuid == null) {
                player.m_5661_(Component.m_237113_("Sneak-right-click a living entity to choose an Animation Wand target first."), true);
            } else {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AnimationWandClient.open(targetId, targetUuid));
            }
        }
        // Returns m_19092_ with the same f_46443_ flag that gated the editor, and the stack is
        // returned unchanged.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use with no player passes; otherwise it behaves like an air use and ignores the
        // clicked block.
        return player == null ? InteractionResult.PASS : m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_();
    }

    private static boolean hasStoredTarget(ItemStack stack) {
        return stack.m_41784_().m_128441_(SELECTED_ID) || stack.m_41784_().m_128403_(SELECTED_UUID);
    }

    /**
     * Always true, unlike the aggro wand, whose m_5812_ follows its pending state.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Static tooltip lines; none of them depends on whether a target is saved.
        tooltip.add(Component.m_237113_("Right-click: reopen the saved animation target.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Sneak-right-click an entity: set or change the saved target.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Pose limbs, edit keyframes, tune assets, then export the project.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

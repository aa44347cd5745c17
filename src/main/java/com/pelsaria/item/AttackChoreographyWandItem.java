/*
 * Saves one living entity on the wand and opens the AttackChoreographyWandClient timeline editor
 * for it. The flow matches the animation wand, with different tag keys and a different client
 * class. An entity click writes the target's int id and UUID unless a target is already saved and
 * the player is not sneaking. In that case the click reopens the saved target instead. Block and
 * air uses read the stored pair and open the editor only where f_46443_ is true.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.AttackChoreographyWandClient;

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

public final class AttackChoreographyWandItem extends Item {
    /**
     * Int entity id from m_19879_; reads as -1 when it is absent.
     */
    private static final String ID = "PelsaRiaChoreographyEntityId";
    /**
     * Entity UUID; reads as null when it is absent.
     */
    private static final String UUID_KEY = "PelsaRiaChoreographyEntityUuid";

    public AttackChoreographyWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Sneaking is needed only to replace an existing target; with nothing saved, any entity
        // click selects it, boss or not, since no type check is made.
        if (hasStoredTarget(stack) && !player.m_6144_()) return m_7203_(player.m_9236_(), player, hand).m_19089_();
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(UUID_KEY, target.m_20148_());
        player.m_5661_(Component.m_237113_("Choreography target set: ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  (Sneak-right-click another boss to change)").m_130940_(ChatFormatting.GRAY)), true);
        // The editor opens only where f_46443_ is true, using final copies captured by the
        // DistExecutor lambda.
        if (player.m_9236_().f_46443_) {
            final int targetId = target.m_19879_();
            final UUID targetUuid = target.m_20148_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AttackChoreographyWandClient.open(targetId, targetUuid));
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A missing key gives -1 or null; the editor still opens if either one is present.
        int targetId = stack.m_41784_().m_128441_(ID) ? stack.m_41784_().m_128451_(ID) : -1;
        UUID targetUuid = stack.m_41784_().m_128403_(UUID_KEY) ? stack.m_41784_().m_128342_(UUID_KEY) : null;
        if (level.f_46443_) {
            // The hint appears only when neither key exists.
            if (targetId < 0 && targetUuid == null) {
                player.m_5661_(Component.m_237113_("Sneak-right-click a boss first."), true);
            } else {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AttackChoreographyWandClient.open(targetId, targetUuid));
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use with no player passes; otherwise it ignores the block and runs the same path
        // as an air use.
        return player == null ? InteractionResult.PASS : m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_();
    }

    private static boolean hasStoredTarget(ItemStack stack) {
        // Either key alone counts as a saved target, so a stack with only one key still reopens on
        // a plain click.
        return stack.m_41784_().m_128441_(ID) || stack.m_41784_().m_128403_(UUID_KEY);
    }

    /**
     * Always true, whether or not a target is saved.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: reopen the saved choreography target.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Sneak-right-click a boss: set or change the saved target.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Capture a move into a multi-track timeline and export it with the Development Pack.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

/*
 * Saves a boss as the wand's target in the stack tag and opens BossBalanceWandClient for it, but
 * only for entities that BossBalanceController.supports accepts. Using it on an unsupported entity
 * reopens an existing target, or shows a hint and passes when none is saved. On a supported
 * entity, sneaking or an empty wand stores the entity id and UUID, while a plain use reopens the
 * saved target. Item, block and entity use all end in the same use handler, which reads both tag
 * keys and opens the client panel through DistExecutor.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.BossBalanceWandClient;
import com.pelsaria.debug.BossBalanceController;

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

public final class BossBalanceWandItem extends Item {
    /**
     * Tag keys holding the selected boss's numeric id and UUID.
     */
    private static final String ID = "PelsaRiaBalanceEntityId";
    private static final String UUID_KEY = "PelsaRiaBalanceEntityUuid";
    public BossBalanceWandItem(Properties props) { super(props); }
    @Override public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The support check runs before the sneak check, so clicking a non-boss can never replace
        // a saved target, even while sneaking.
        if (!BossBalanceController.supports(target)) {
            // With a saved target, clicking any unsupported entity acts as a plain reopen rather
            // than an error.
            if (hasStoredTarget(stack)) return m_7203_(player.m_9236_(), player, hand).m_19089_();
            player.m_5661_(Component.m_237113_("Boss Balance Wand supports Avelation, Pryzene, and Catherylla."), true);
            // PASS leaves the click unhandled, so other interaction handling for this click still
            // runs.
            return InteractionResult.PASS;
        }
        // A plain click with a saved target reopens it. Sneaking, or a wand with nothing saved,
        // falls through and overwrites both keys.
        if (hasStoredTarget(stack) && !player.m_6144_()) return m_7203_(player.m_9236_(), player, hand).m_19089_();
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(UUID_KEY, target.m_20148_());
        player.m_5661_(Component.m_237113_("Balance target set: ").m_130940_(ChatFormatting.GOLD).m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237113_("  (Sneak-right-click another boss to change)").m_130940_(ChatFormatting.GRAY)), true);
        // The panel opens immediately only on the client, using effectively final copies of the id
        // and UUID for the lambda.
        if (player.m_9236_().f_46443_) {
            final int entityId = target.m_19879_();
            final UUID uuid = target.m_20148_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BossBalanceWandClient.open(entityId, uuid));
        }
        // The result is SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Absent keys read as -1 and null, so a tag with only one of the two keys still counts as
        // a target in the check below.
        ItemStack stack = player.m_21120_(hand); int id = stack.m_41784_().m_128441_(ID) ? stack.m_41784_().m_128451_(ID) : -1; UUID uuid = stack.m_41784_().m_128403_(UUID_KEY) ? stack.m_41784_().m_128342_(UUID_KEY) : null;
        // On the server this handler only returns the result. The hint and the panel are
        // client-side.
        if (level.f_46443_) { if (id < 0 && uuid == null) player.m_5661_(Component.m_237113_("Sneak-right-click a supported boss first."), true); else DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BossBalanceWandClient.open(id, uuid)); }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    /**
     * Right-clicking a block behaves like right-clicking air. A context without a player passes.
     */
    @Override public InteractionResult m_6225_(UseOnContext context) { Player player = context.m_43723_(); return player == null ? InteractionResult.PASS : m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_(); }
    /**
     * Either key alone is enough to treat the wand as already having a target.
     */
    private static boolean hasStoredTarget(ItemStack stack) { return stack.m_41784_().m_128441_(ID) || stack.m_41784_().m_128403_(UUID_KEY); }
    /**
     * The stack always shows the enchantment glint.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237113_("Right-click: reopen the saved boss balance target.").m_130940_(ChatFormatting.GOLD)); tooltip.add(Component.m_237113_("Sneak-right-click a boss: set or change the saved target.").m_130940_(ChatFormatting.GRAY)); tooltip.add(Component.m_237113_("Live boss stats, per-attack damage, and cooldown tuning.").m_130940_(ChatFormatting.DARK_GRAY)); }
}

/*
 * Selects one boss for a debug mode. The wand keeps the selection in its stack tag, and
 * DebugFreezeController marks that boss as debug-controlled on the server. Sneak-using it on a
 * boss accepted by isDebugBoss moves control from the previously stored boss to the new one, calls
 * setServerFrozen(false) and saves the new id and UUID; any other use reopens the client panel. On
 * the server the stored target is resolved by UUID first and numeric id second, and both the
 * select and reopen paths re-apply debug control to the boss they find.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.DebugWandClient;
import com.pelsaria.debug.DebugFreezeController;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class DebugWandItem extends Item {
    private static final String SELECTED_ID = "PelsaRiaDebugBossId";
    private static final String SELECTED_UUID = "PelsaRiaDebugBossUuid";
    public DebugWandItem(Properties properties) { super(properties); }
    /**
     * A plain click on any entity reopens the panel even when nothing is saved. Setting a target
     * always needs sneaking.
     */
    @Override public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!player.m_6144_()) return m_7203_(player.m_9236_(), player, hand).m_19089_();
        // A non-boss gets a hint and a sided success result, so the click counts as handled and
        // the saved target stays as it was.
        if (!DebugFreezeController.isDebugBoss(target)) { player.m_5661_(Component.m_237113_("Sneak-right-click Pryzene, Catherylla, Avelation, or Vampire to set the Boss Debug Wand target."), true); return InteractionResult.m_19078_(player.m_9236_().f_46443_); }
        // Control changes only on the server. The instanceof both confirms the side and supplies
        // the ServerLevel for the lookup.
        if (!player.m_9236_().f_46443_ && player.m_9236_() instanceof ServerLevel server) {
            Entity previous = resolveStoredServerBoss(server, stack);
            // The old boss is released before the new one is marked, so this wand leaves only the
            // new choice debug-controlled. Reselecting the same boss skips the release, which
            // avoids turning control off and then on again.
            if (previous != null && previous != target) DebugFreezeController.setDebugControlled(previous, false);
            DebugFreezeController.setDebugControlled(target, true);
            DebugFreezeController.setServerFrozen(false);
        }
        // The tags are overwritten only after the server block above has read the previous target
        // from them. Writing them first would make the old boss resolve to the new one and never
        // be released.
        stack.m_41784_().m_128405_(SELECTED_ID, target.m_19879_());
        stack.m_41784_().m_128362_(SELECTED_UUID, target.m_20148_());
        player.m_5661_(Component.m_237113_("Debug target set: ").m_130940_(ChatFormatting.DARK_PURPLE).m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE)).m_7220_(Component.m_237113_("  (saved until you explicitly change it)").m_130940_(ChatFormatting.GRAY)), true);
        if (player.m_9236_().f_46443_) {
            final int id = target.m_19879_();
            final UUID uuid = target.m_20148_();
            // On the client the panel switches to the new boss using the captured id and UUID.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DebugWandClient.selectNewTarget(id, uuid));
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Absent keys read as -1 and null, and the client branch below tests them as a pair.
        int selectedId = stack.m_41784_().m_128441_(SELECTED_ID) ? stack.m_41784_().m_128451_(SELECTED_ID) : -1;
        UUID selectedUuid = stack.m_41784_().m_128403_(SELECTED_UUID) ? stack.m_41784_().m_128342_(SELECTED_UUID) : null;
        // The server refreshes the stored numeric id from the resolved entity and marks it as
        // debug-controlled again. After a reload the UUID can still find the boss while the old
        // numeric id no longer matches it.
        if (!level.f_46443_ && level instanceof ServerLevel server) {
            Entity selected = resolveStoredServerBoss(server, stack);
            if (selected != null) { stack.m_41784_().m_128405_(SELECTED_ID, selected.m_19879_()); DebugFreezeController.setDebugControlled(selected, true); }
        }
        // The client prefers a target the panel already remembers over the stack's tags. With no
        // remembered target and no stored keys it also calls openRemembered, so only a stack with
        // a key and no remembered target opens by id and UUID.
        if (level.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (DebugWandClient.hasRememberedTarget()) DebugWandClient.openRemembered();
            else if (selectedId < 0 && selectedUuid == null) DebugWandClient.openRemembered();
            else DebugWandClient.open(selectedId, selectedUuid);
        });
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    /**
     * Using the wand on a block is treated as a plain use. A context without a player passes.
     */
    @Override public InteractionResult m_6225_(UseOnContext context) { Player player = context.m_43723_(); if (player == null) return InteractionResult.PASS; return m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_(); }
    /**
     * Returns null when neither stored key leads to an entity that still passes isDebugBoss.
     */
    @Nullable private static Entity resolveStoredServerBoss(ServerLevel level, ItemStack stack) {
        // The UUID is tried first, and the numeric id is the fallback, for example for a tag that
        // has the id but no UUID.
        if (stack.m_41784_().m_128403_(SELECTED_UUID)) {
            Entity byUuid = level.m_8791_(stack.m_41784_().m_128342_(SELECTED_UUID));
            if (byUuid != null && DebugFreezeController.isDebugBoss(byUuid)) return byUuid;
        }
        if (stack.m_41784_().m_128441_(SELECTED_ID)) {
            Entity byId = level.m_6815_(stack.m_41784_().m_128451_(SELECTED_ID));
            // The id lookup is checked again with isDebugBoss, so an id that now belongs to some
            // other entity is ignored.
            if (byId != null && DebugFreezeController.isDebugBoss(byId)) return byId;
        }
        return null;
    }
    /**
     * The enchantment glint is always shown.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237113_("Right-click anywhere: reopen the globally saved boss target.").m_130940_(ChatFormatting.LIGHT_PURPLE)); tooltip.add(Component.m_237113_("Sneak-right-click a boss: explicitly set or change that saved target.").m_130940_(ChatFormatting.DARK_AQUA)); tooltip.add(Component.m_237113_("A debug-controlled boss stays stationary and only executes previewed abilities.").m_130940_(ChatFormatting.GRAY)); }
}

/*
 * Saves one living entity as the wand's target in the stack's tag and opens a client-side bone
 * attachment editor for it. Using the wand on an entity while sneaking, or while nothing is saved
 * yet, stores that entity's numeric id and UUID. Any other use reads those tags back and opens the
 * editor with them. Entity, item and block use all reach the same reopen path, and the editor is
 * opened only on the client, through DistExecutor.
 */
package com.pelsaria.item;

import com.pelsaria.client.debug.BoneAttachmentWandClient;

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

public final class BoneAttachmentWandItem extends Item {
    /**
     * Tag keys under which the saved target's numeric entity id and UUID are kept on the stack.
     */
    private static final String ID = "PelsaRiaBoneAttachmentEntityId";
    private static final String UUID_KEY = "PelsaRiaBoneAttachmentEntityUuid";
    public BoneAttachmentWandItem(Properties props) { super(props); }
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // A wand that already holds a target reopens it instead of overwriting it, unless the
        // player sneaks. An empty wand accepts any entity without sneaking, so the first plain
        // right-click sets the target.
        if (hasStoredTarget(stack) && !player.m_6144_()) return m_7203_(player.m_9236_(), player, hand).m_19089_();
        // Both keys are written together so the id and the UUID in the tag always describe the
        // same entity.
        // The held stack is written, not the copy the game hands in for a creative player.
        player.m_21120_(hand).m_41784_().m_128405_(ID, target.m_19879_());
        player.m_21120_(hand).m_41784_().m_128362_(UUID_KEY, target.m_20148_());
        player.m_5661_(Component.m_237113_("Bone editor target set: ").m_130940_(ChatFormatting.DARK_AQUA).m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237113_("  (Sneak-right-click another entity to change)").m_130940_(ChatFormatting.GRAY)), true);
        // The editor opens at once only on the client. The final locals give the lambda fixed
        // copies of the id and UUID.
        if (player.m_9236_().f_46443_) {
            final int entityId = target.m_19879_();
            final UUID uuid = target.m_20148_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BoneAttachmentWandClient.open(entityId, uuid));
        }
        // The client gets SUCCESS and the server gets CONSUME, so either side ends the interaction
        // here.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Missing keys become -1 and null, which the next line tests. For example, a tag holding
        // only the UUID yields entityId -1 with a non-null stored value, and that still opens the
        // editor.
        ItemStack stack = player.m_21120_(hand); int entityId = stack.m_41784_().m_128441_(ID) ? stack.m_41784_().m_128451_(ID) : -1; UUID stored = stack.m_41784_().m_128403_(UUID_KEY) ? stack.m_41784_().m_128342_(UUID_KEY) : null;
        // The server only returns the result. The hint and the editor both happen on the client.
        if (level.f_46443_) { if (entityId < 0 && stored == null) player.m_5661_(Component.m_237113_("Sneak-right-click a supported boss first."), true); else DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BoneAttachmentWandClient.open(entityId, stored)); }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    /**
     * Using the wand on a block acts like a plain right-click. With no player in the context there
     * is nothing to open, so it passes.
     */
    @Override public InteractionResult m_6225_(UseOnContext ctx) { Player player = ctx.m_43723_(); return player == null ? InteractionResult.PASS : m_7203_(ctx.m_43725_(), player, ctx.m_43724_()).m_19089_(); }
    /**
     * Either key alone counts as a saved target, which matches the use handler: it opens the
     * editor when just one of id or UUID is present.
     */
    private static boolean hasStoredTarget(ItemStack stack) { return stack.m_41784_().m_128441_(ID) || stack.m_41784_().m_128403_(UUID_KEY); }
    /**
     * The stack always renders with the enchantment glint.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: reopen the saved bone-attachment target.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Sneak-right-click a boss: set or change the saved target.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Use this to attach and offset held objects on specific bones.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

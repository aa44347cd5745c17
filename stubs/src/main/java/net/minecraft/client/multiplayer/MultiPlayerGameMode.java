/** Stand-in for Minecraft's MultiPlayerGameMode: only what this mod uses, plain behaviour. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Passes menu button clicks to the server player's open menu (same JVM). */
public class MultiPlayerGameMode {
    private Player serverPlayer;

    /** Host: the server-side player that receives this client's actions. */
    public void hostBind(Player serverPlayer) { this.serverPlayer = serverPlayer; }

    /**
     * Host: right click on an entity as the game does: first on this client (its player, its copy of
     * the entity: EntityInteract, the entity's interact, then the held item's interactLivingEntity),
     * then on the server player, whose sneaking follows this client's.
     */
    public net.minecraft.world.InteractionResult hostInteract(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer local = mc.f_91074_;
        net.minecraft.world.entity.Entity mine = mc.f_91073_.m_6815_(target.m_19879_());
        net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;
        if (mine != null) {
            var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(local, hand, mine);
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) result = event.getCancellationResult();
            else {
                net.minecraft.world.item.ItemStack stack = local.m_21120_(hand);
                result = mine.m_6096_(local, hand);
                if (!result.m_19077_() && !stack.m_41619_() && mine instanceof net.minecraft.world.entity.LivingEntity living)
                    result = stack.m_41720_().m_6880_(local.m_150110_().f_35937_ ? stack.m_41777_() : stack, local, living, hand);
            }
        }
        net.minecraft.world.entity.Entity theirs = serverPlayer.m_9236_().m_6815_(target.m_19879_());
        serverPlayer.hostSetShiftKeyDown(local.m_6144_());
        if (theirs != null && serverPlayer instanceof net.minecraft.server.level.ServerPlayer sp) sp.hostInteract(theirs, hand);
        return result;
    }

    /** Host: right click in the air as the game does: the held item's use on this client, then on the server player. */
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> hostUseItem(net.minecraft.world.InteractionHand hand) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer local = mc.f_91074_;
        net.minecraft.world.item.ItemStack stack = local.m_21120_(hand);
        var result = net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        if (!stack.m_41619_() && !local.m_36335_().m_41519_(stack.m_41720_())) result = stack.m_41720_().m_7203_(mc.f_91073_, local, hand);
        serverPlayer.hostSetShiftKeyDown(local.m_6144_());
        if (serverPlayer instanceof net.minecraft.server.level.ServerPlayer sp) sp.hostUseItem(hand);
        return result;
    }

    public void m_105208_(int containerId, int buttonId) {
        if (serverPlayer == null) return;
        AbstractContainerMenu menu = serverPlayer.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6366_(serverPlayer, buttonId)) menu.m_38946_();
    }
}

/** Stand-in for Minecraft's MultiPlayerGameMode: only what this mod uses, plain behaviour. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Passes menu button clicks to the server player's open menu (same JVM). */
public class MultiPlayerGameMode {
    private Player serverPlayer;

    /** Host: the server-side player that receives this client's actions. */
    public void hostBind(Player serverPlayer) { this.serverPlayer = serverPlayer; }

    public void m_105208_(int containerId, int buttonId) {
        if (serverPlayer == null) return;
        AbstractContainerMenu menu = serverPlayer.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6366_(serverPlayer, buttonId)) menu.m_38946_();
    }
}

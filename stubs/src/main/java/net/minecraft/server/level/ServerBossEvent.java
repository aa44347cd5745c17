/** Stand-in for Minecraft's ServerBossEvent: only what this mod uses, plain behaviour. */
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Keeps the players who see the bar and whether it is visible; there is no client to send updates to. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) { players.add(player); }

    public void m_6539_(ServerPlayer player) { players.remove(player); }

    public boolean m_8323_() { return visible; }

    public void m_8321_(boolean visible) { this.visible = visible; }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableCollection(players); }
}

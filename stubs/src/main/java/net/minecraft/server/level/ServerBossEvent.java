/** Stand-in for Minecraft's ServerBossEvent: only what this mod uses, plain behaviour. */
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Keeps the players who see the bar and whether it is visible; the host shows a player's bars on its client. */
public class ServerBossEvent extends BossEvent {
    private static final Set<ServerBossEvent> ALL = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
        ALL.add(this);
    }

    /** Host: the visible bars this player sees. */
    public static List<ServerBossEvent> hostSeenBy(ServerPlayer player) {
        return ALL.stream().filter(e -> e.visible && e.players.contains(player)).toList();
    }

    public void m_6543_(ServerPlayer player) { players.add(player); }

    public void m_6539_(ServerPlayer player) { players.remove(player); }

    public boolean m_8323_() { return visible; }

    public void m_8321_(boolean visible) { this.visible = visible; }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableCollection(players); }
}

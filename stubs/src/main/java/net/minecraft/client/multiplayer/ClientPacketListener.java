/** Stand-in for Minecraft's ClientPacketListener: only what this mod uses, plain behaviour. */
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Keeps the tab list (player infos by UUID). */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** Host: add a player to the tab list. */
    public void hostAddPlayer(PlayerInfo info) { players.put(info.hostId(), info); }

    public PlayerInfo m_104949_(UUID id) { return players.get(id); }
}

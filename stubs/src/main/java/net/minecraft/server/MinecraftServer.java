/** Stand-in for Minecraft's MinecraftServer: only what this mod uses, plain behaviour. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The integrated server: its levels (overworld first) and its player list. */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer() {}

    public void hostAddLevel(ServerLevel level) { levels.add(level); }

    public PlayerList m_6846_() { return playerList; }
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableList(levels); }
}

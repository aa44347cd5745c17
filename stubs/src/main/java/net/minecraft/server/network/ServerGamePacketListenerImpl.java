/** Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this mod uses, plain behaviour. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server end of one player's connection: packets are kept in order (nothing is on the wire). */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }

    /** Stand-in only: the packets sent so far. */
    public List<Packet<?>> hostSent() { return Collections.unmodifiableList(sent); }
}

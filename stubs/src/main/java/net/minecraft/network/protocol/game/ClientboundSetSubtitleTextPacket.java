/** Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: only what this mod uses, plain behaviour. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}

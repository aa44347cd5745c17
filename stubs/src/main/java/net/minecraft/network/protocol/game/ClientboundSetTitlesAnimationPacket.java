/** Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: only what this mod uses, plain behaviour. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}

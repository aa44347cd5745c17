/** Stand-in for Minecraft's PacketListener: only what this mod uses, plain behaviour. */
package net.minecraft.network;

public interface PacketListener {
}

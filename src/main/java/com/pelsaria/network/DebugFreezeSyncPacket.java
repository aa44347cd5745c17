/*
 * Broadcasts the debug freeze flag and the affected entity id from the server to clients, where
 * the handler applies them on the main thread through DebugFreezeController.setClientFrozen.
 */
package com.pelsaria.network;

import com.pelsaria.debug.DebugFreezeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record DebugFreezeSyncPacket(boolean frozen, int entityId) {
    public static void encode(DebugFreezeSyncPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.frozen);
        // A negative id is written as 0, so the receiver never sees a value below 0.
        buf.m_130130_(Math.max(0, packet.entityId));
    }

    public static DebugFreezeSyncPacket decode(FriendlyByteBuf buf) {
        return new DebugFreezeSyncPacket(buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(DebugFreezeSyncPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DebugFreezeController.setClientFrozen(packet.frozen, packet.entityId));
        context.setPacketHandled(true);
    }
}

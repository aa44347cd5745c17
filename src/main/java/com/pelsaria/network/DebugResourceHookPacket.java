/*
 * Sends a resource hook event from the server to the client's DebugTraceController. The event
 * carries its kind, resource and hook identifiers, a label, a position and an optional source
 * entity.
 */
package com.pelsaria.network;

import com.pelsaria.client.debug.DebugTraceController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DebugResourceHookPacket(String kind, String resourceId, String hookId,
                                      String hookLabel, double x, double y, double z,
                                      int sourceEntityId) {
    public static void encode(DebugResourceHookPacket message, FriendlyByteBuf buffer) {
        // Each string has its own length limit (16, 256, 512, 256), and decode repeats these
        // limits in the same order.
        buffer.m_130072_(message.kind, 16);
        buffer.m_130072_(message.resourceId, 256);
        buffer.m_130072_(message.hookId, 512);
        buffer.m_130072_(message.hookLabel, 256);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        // Shifted by one so that -1 (no source entity) fits in a VarInt
        buffer.m_130130_(message.sourceEntityId + 1);
    }

    public static DebugResourceHookPacket decode(FriendlyByteBuf buffer) {
        return new DebugResourceHookPacket(
                buffer.m_130136_(16), buffer.m_130136_(256), buffer.m_130136_(512),
                buffer.m_130136_(256), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.m_130242_() - 1);
    }

    public static void handle(DebugResourceHookPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The client-only receiver is reached only through DistExecutor on Dist.CLIENT, and runs
        // on the main thread through enqueueWork.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DebugTraceController.receiveServerHook(
                        message.kind, message.resourceId, message.hookId, message.hookLabel,
                        message.x, message.y, message.z, message.sourceEntityId)));
        ctx.setPacketHandled(true);
    }
}

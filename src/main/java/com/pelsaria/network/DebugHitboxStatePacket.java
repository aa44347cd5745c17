/*
 * Returns one hitbox override state from the server to the requesting client, using the same
 * layout as DebugHitboxActionPacket minus the action field.
 */
package com.pelsaria.network;

import com.pelsaria.client.debug.DebugHitboxClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DebugHitboxStatePacket(int entityId, int attackSlot, String sourceKey, float scale, double x, double y, double z) {
    public static void encode(DebugHitboxStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.attackSlot);
        buf.m_130072_(packet.sourceKey, 256);
        buf.writeFloat(packet.scale);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
    }

    public static DebugHitboxStatePacket decode(FriendlyByteBuf buf) {
        return new DebugHitboxStatePacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(256), buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(DebugHitboxStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor.unsafeRunWhenOn runs the inner supplier only on Dist.CLIENT, so
        // DebugHitboxClientState is referenced only inside that nested lambda and is not reached
        // on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DebugHitboxClientState.accept(packet)));
        context.setPacketHandled(true);
    }
}

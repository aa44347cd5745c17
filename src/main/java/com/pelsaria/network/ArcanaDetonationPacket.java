/*
 * Sends an empty message to a client, which then calls ClientArcanaHandler.trigger() on its main
 * thread; when the handler runs on a dedicated server, the client call is skipped.
 */
package com.pelsaria.network;

import com.pelsaria.client.network.ClientArcanaHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the victim player's client that an Arcana detonation is armed, for the card popup. No
 * payload.
 */
public record ArcanaDetonationPacket() {

    /**
     * Nothing is written, so decode reads nothing and only builds a new instance.
     */
    public static void encode(ArcanaDetonationPacket msg, FriendlyByteBuf buf) {
    }

    public static ArcanaDetonationPacket decode(FriendlyByteBuf buf) {
        return new ArcanaDetonationPacket();
    }

    public static void handle(ArcanaDetonationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientArcanaHandler.trigger()));
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread.
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Sends an empty message that starts CatheryllaFatePreludeEffect on the receiving client, after
 * the work is queued onto that side's main thread; DistExecutor keeps the client-only effect class
 * from being touched when this runs on a server.
 */
package com.pelsaria.network;

import com.pelsaria.client.hud.CatheryllaFatePreludeEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts the fate prelude on a client captured by Change Your Fate without immediate entry. No
 * payload.
 */
public record CatheryllaFateDistortionPacket() {

    public static void encode(CatheryllaFateDistortionPacket msg, FriendlyByteBuf buf) {
    }

    public static CatheryllaFateDistortionPacket decode(FriendlyByteBuf buf) {
        return new CatheryllaFateDistortionPacket();
    }

    public static void handle(CatheryllaFateDistortionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps the client effect class from loading until the side is
        // confirmed as Dist.CLIENT.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> CatheryllaFatePreludeEffect.trigger()));
        ctx.get().setPacketHandled(true);
    }
}

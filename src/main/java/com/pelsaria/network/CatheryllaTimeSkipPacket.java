/*
 * Sends one int, variant, to a client, which passes it on the main thread to
 * ClientCatheryllaTimeSkipHandler.trigger; nothing here checks the value, so any int reaches the
 * handler as sent.
 */
package com.pelsaria.network;

import com.pelsaria.client.network.ClientCatheryllaTimeSkipHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Time-skip cue for clients near Catherylla. variant is 0 for the tarot wave, 1 for the rain.
 */
public record CatheryllaTimeSkipPacket(int variant) {

    public static void encode(CatheryllaTimeSkipPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.variant);
    }

    /**
     * Reads back the single int that encode writes, so the two methods must keep the same field,
     * type and order.
     */
    public static CatheryllaTimeSkipPacket decode(FriendlyByteBuf buf) {
        return new CatheryllaTimeSkipPacket(buf.m_130242_());
    }

    public static void handle(CatheryllaTimeSkipPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientCatheryllaTimeSkipHandler.trigger(msg.variant)));
        ctx.get().setPacketHandled(true);
    }
}

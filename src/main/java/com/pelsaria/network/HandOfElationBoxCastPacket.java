package com.pelsaria.network;

import com.pelsaria.item.HandOfElationItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Left click with the Hand of Elation in hand. The server-side relic method checks the held item,
 * cooldowns and cost itself. No payload.
 */
public record HandOfElationBoxCastPacket() {

    public static void encode(HandOfElationBoxCastPacket packet, FriendlyByteBuf buf) {
    }

    public static HandOfElationBoxCastPacket decode(FriendlyByteBuf buf) {
        return new HandOfElationBoxCastPacket();
    }

    public static void handle(HandOfElationBoxCastPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> HandOfElationItem.castMysteryBoxes(sender));
        context.setPacketHandled(true);
    }
}

package com.pelsaria.network;

import com.pelsaria.item.AsIveWrittenItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Left click with the As I've Written in hand. The server-side relic method checks the held item,
 * cooldowns and cost itself. No payload.
 */
public record RelicPlanetCastPacket() {

    public static void encode(RelicPlanetCastPacket packet, FriendlyByteBuf buf) {
    }

    public static RelicPlanetCastPacket decode(FriendlyByteBuf buf) {
        return new RelicPlanetCastPacket();
    }

    public static void handle(RelicPlanetCastPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> AsIveWrittenItem.tryThrowPlanet(sender));
        context.setPacketHandled(true);
    }
}

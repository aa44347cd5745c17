package com.pelsaria.network;

import com.pelsaria.item.PlumeOfLegendaryBalladsItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Left click with the Plume of Legendary Ballads in hand. The server-side relic method checks the
 * held item, cooldowns and cost itself. No payload.
 */
public record RelicAscensionPacket() {

    public static void encode(RelicAscensionPacket packet, FriendlyByteBuf buf) {
    }

    public static RelicAscensionPacket decode(FriendlyByteBuf buf) {
        return new RelicAscensionPacket();
    }

    public static void handle(RelicAscensionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> PlumeOfLegendaryBalladsItem.tryAscendOwnedPryzene(sender));
        context.setPacketHandled(true);
    }
}

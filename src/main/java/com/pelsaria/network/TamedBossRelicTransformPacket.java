package com.pelsaria.network;

import com.pelsaria.item.TamedBossRelicItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Left click with the Lunar Dial or Puppeteer's Doll in hand. The server-side relic method checks
 * the held item, cooldowns and cost itself. No payload.
 */
public record TamedBossRelicTransformPacket() {

    public static void encode(TamedBossRelicTransformPacket packet, FriendlyByteBuf buf) {
    }

    public static TamedBossRelicTransformPacket decode(FriendlyByteBuf buf) {
        return new TamedBossRelicTransformPacket();
    }

    public static void handle(TamedBossRelicTransformPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> TamedBossRelicItem.tryTransformOwnedBoss(sender));
        context.setPacketHandled(true);
    }
}

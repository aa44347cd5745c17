package com.pelsaria.network;

import com.pelsaria.item.ViscerasDisquietItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Left click with the Viscera's Disquiet in hand. The server-side relic method checks the held
 * item, cooldowns and cost itself. No payload.
 */
public record ViscerasMirrorCastPacket() {

    public static void encode(ViscerasMirrorCastPacket packet, FriendlyByteBuf buf) {
    }

    public static ViscerasMirrorCastPacket decode(FriendlyByteBuf buf) {
        return new ViscerasMirrorCastPacket();
    }

    public static void handle(ViscerasMirrorCastPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> ViscerasDisquietItem.castMirror(sender, sender.m_21205_()));
        context.setPacketHandled(true);
    }
}

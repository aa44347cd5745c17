/*
 * Sends a pet entity's tamed, staying and wandering flags and its optional owner UUID to the
 * client, where ClientPetStateHandler applies them.
 */
package com.pelsaria.network;

import com.pelsaria.client.network.ClientPetStateHandler;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LunarPetStatePacket(int entityId, boolean tamed, @Nullable UUID ownerUUID,
                                  boolean staying, boolean wandering) {

    public static void encode(LunarPetStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.tamed);
        // A presence flag precedes the owner UUID, so a null owner costs one boolean and no UUID
        // bytes.
        buf.writeBoolean(msg.ownerUUID != null);
        if (msg.ownerUUID != null) buf.m_130077_(msg.ownerUUID);
        buf.writeBoolean(msg.staying);
        buf.writeBoolean(msg.wandering);
    }

    public static LunarPetStatePacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        boolean tamed = buf.readBoolean();
        // The flag must be read before the UUID. When it is false, no UUID bytes are consumed and
        // owner stays null.
        UUID owner = buf.readBoolean() ? buf.m_130259_() : null;
        boolean staying = buf.readBoolean();
        boolean wandering = buf.readBoolean();
        return new LunarPetStatePacket(id, tamed, owner, staying, wandering);
    }

    public static void handle(LunarPetStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientPetStateHandler.handle(msg)));
        ctx.get().setPacketHandled(true);
    }
}

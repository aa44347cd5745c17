/*
 * Lets a permitted player set, reset or reset all live variables of a supported living entity by
 * string id. It then replies to that player with a LiveVariableStatePacket built after the change.
 * REQUEST and unknown actions change nothing and only trigger the reply.
 */
package com.pelsaria.network;

import com.pelsaria.debug.LiveVariableController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record LiveVariableActionPacket(int entityId, int action, String variableId, float value) {
    public static final int REQUEST = 0;
    public static final int SET = 1;
    public static final int RESET = 2;
    public static final int RESET_ALL = 3;

    public static void encode(LiveVariableActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.action);
        // variableId is limited to 96 here and in decode, the same limit that
        // LiveVariableStatePacket uses for ids.
        buf.m_130072_(packet.variableId, 96);
        buf.writeFloat(packet.value);
    }

    public static LiveVariableActionPacket decode(FriendlyByteBuf buf) {
        return new LiveVariableActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(96), buf.readFloat());
    }

    public static void handle(LiveVariableActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }

        context.enqueueWork(() -> {
            // The work is dropped silently, with no reply, unless the sender passes m_7500_ or
            // m_20310_(2).
            if (!sender.m_7500_() && !sender.m_20310_(2)) {
                return;
            }
            Entity raw = sender.m_9236_().m_6815_(packet.entityId);
            // Targets are filtered by LiveVariableController.supports rather than
            // BossBalanceController.
            if (!(raw instanceof LivingEntity boss) || !LiveVariableController.supports(boss)) {
                return;
            }
            switch (packet.action) {
                case SET -> LiveVariableController.set(boss, packet.variableId, packet.value);
                // RESET uses only variableId, and RESET_ALL uses neither variableId nor value.
                case RESET -> LiveVariableController.reset(boss, packet.variableId);
                case RESET_ALL -> LiveVariableController.resetAll(boss);
                default -> {
                }
            }
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), LiveVariableStatePacket.from(boss));
        });
        context.setPacketHandled(true);
    }
}

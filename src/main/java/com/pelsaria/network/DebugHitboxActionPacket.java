/*
 * Reads, sets or resets a debug hitbox override for one attack slot and source key on a supported
 * living entity, and answers the sender with the resulting state in a DebugHitboxStatePacket. The
 * handler runs the same sender and entity checks as the balance packets and applies SET or RESET
 * through DebugHitboxController. It then reads the state back with get, so REQUEST and unknown
 * actions act as plain reads.
 */
package com.pelsaria.network;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record DebugHitboxActionPacket(int entityId, int attackSlot, String sourceKey, int action, float scale, double x, double y, double z) {
    public static final int REQUEST = 0;
    public static final int SET = 1;
    public static final int RESET = 2;

    public static void encode(DebugHitboxActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.attackSlot);
        // sourceKey is written with a limit of 256, which decode must repeat; the field order must
        // match decode exactly.
        buf.m_130072_(packet.sourceKey, 256);
        buf.m_130130_(packet.action);
        buf.writeFloat(packet.scale);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
    }

    public static DebugHitboxActionPacket decode(FriendlyByteBuf buf) {
        return new DebugHitboxActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(256), buf.m_130242_(), buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(DebugHitboxActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> {
            if (!sender.m_7500_() && !sender.m_20310_(2)) {
                return;
            }
            Entity raw = sender.m_9236_().m_6815_(packet.entityId);
            // Eligibility comes from BossBalanceController.supports, so only entities that support
            // balance tuning accept hitbox edits.
            if (!(raw instanceof LivingEntity living) || !BossBalanceController.supports(living)) {
                return;
            }
            if (packet.action == SET) {
                // scale and the x, y, z values are stored as one State for this slot and key;
                // REQUEST and RESET ignore them.
                DebugHitboxController.set(living, packet.attackSlot, packet.sourceKey,
                        new DebugHitboxController.State(packet.scale, packet.x, packet.y, packet.z));
            } else if (packet.action == RESET) {
                DebugHitboxController.reset(living, packet.attackSlot, packet.sourceKey);
            }
            // The state is read back after any change, so the reply shows what get now returns,
            // whether or not anything was written.
            DebugHitboxController.State state = DebugHitboxController.get(living, packet.attackSlot, packet.sourceKey);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender),
                    new DebugHitboxStatePacket(living.m_19879_(), packet.attackSlot, packet.sourceKey, state.scale(), state.x(), state.y(), state.z()));
        });
        context.setPacketHandled(true);
    }
}

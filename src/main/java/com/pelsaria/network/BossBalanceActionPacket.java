/*
 * Carries a balance-tuning request from a client to the server for one supported living entity,
 * and answers the sender with a fresh BossBalanceStatePacket. On the main thread the handler
 * checks the sender, resolves the target from entityId, and dispatches on action to
 * BossBalanceController or DebugFreezeController. It replies after every accepted request, so
 * REQUEST, or any unknown action, works as a plain read of the current state. field, attackId and
 * value are read only by the actions that need them.
 */
package com.pelsaria.network;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record BossBalanceActionPacket(int entityId, int action, int field, int attackId, float value) {
    public static final int REQUEST = 0;
    public static final int SET_GLOBAL = 1;
    public static final int SET_ATTACK = 2;
    public static final int RESET_ATTACK = 3;
    public static final int RESET_ALL = 4;
    public static final int RELEASE_DEBUG_CONTROL = 5;

    /**
     * Field order here must match decode exactly: four ints through m_130130_, then the float.
     */
    public static void encode(BossBalanceActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.action);
        buf.m_130130_(packet.field);
        buf.m_130130_(packet.attackId);
        buf.writeFloat(packet.value);
    }

    public static BossBalanceActionPacket decode(FriendlyByteBuf buf) {
        return new BossBalanceActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readFloat());
    }

    public static void handle(BossBalanceActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        // getSender is null when the packet did not come from a server player, so the packet is
        // marked handled and dropped without queuing any work.
        if (sender == null) {
            context.setPacketHandled(true);
            return;
        }

        context.enqueueWork(() -> {
            // The work is dropped, with no reply, unless the sender passes m_7500_ or m_20310_(2).
            if (!sender.m_7500_() && !sender.m_20310_(2)) {
                return;
            }
            Entity raw = sender.m_9236_().m_6815_(packet.entityId);
            // An unknown entity id, a non-living entity, or one that
            // BossBalanceController.supports rejects ends here without a reply.
            if (!(raw instanceof LivingEntity boss) || !BossBalanceController.supports(boss)) {
                return;
            }

            switch (packet.action) {
                case SET_GLOBAL -> BossBalanceController.setGlobal(boss, packet.field, packet.value);
                case SET_ATTACK -> BossBalanceController.setAttack(boss, packet.attackId, packet.field, packet.value);
                case RESET_ATTACK -> BossBalanceController.resetAttack(boss, packet.attackId);
                case RESET_ALL -> BossBalanceController.resetAll(boss);
                case RELEASE_DEBUG_CONTROL -> DebugFreezeController.setDebugControlled(boss, false);
                // REQUEST lands here and changes nothing, but the reply below still sends the
                // state.
                default -> {
                }
            }
            // The reply goes only to the sender and is built after the change, so it reflects the
            // new values.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), BossBalanceStatePacket.from(boss));
        });
        context.setPacketHandled(true);
    }
}

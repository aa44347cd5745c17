/*
 * Lets a permitted player drive a debug boss from the client: force an ability, shift or set its
 * health, adjust a Pryzene bow rotation, freeze it, or toggle debug control. After the same sender
 * and entity checks as the other action packets, the handler treats ACTION_DEBUG_CONTROL_SET
 * separately and puts the boss under debug control for every other action. It applies
 * ACTION_FREEZE_SET and broadcasts it with DebugFreezeSyncPacket. The remaining actions run only
 * while the server is not frozen. No state reply goes back to the sender.
 */
package com.pelsaria.network;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * arg is passed to the boss as the ability or bow argument, or read as a flag (non-zero means on)
 * for the freeze and control actions; value feeds the health and bow actions.
 */
public record DebugBossActionPacket(int entityId, int action, int arg, float value) {
    public static final int ACTION_ABILITY = 0;
    public static final int ACTION_HEALTH_DELTA = 1;
    public static final int ACTION_HEALTH_SET_PERCENT = 2;
    public static final int ACTION_BOW_ROTATION = 3;
    public static final int ACTION_FREEZE_SET = 4;
    public static final int ACTION_DEBUG_CONTROL_SET = 5;
    public static void encode(DebugBossActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.action);
        buf.m_130130_(packet.arg);
        buf.writeFloat(packet.value);
    }
    public static DebugBossActionPacket decode(FriendlyByteBuf buf) {
        return new DebugBossActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readFloat());
    }
    public static void handle(DebugBossActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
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
            // The target must be living and accepted by DebugFreezeController.isDebugBoss,
            // otherwise nothing happens.
            if (!(raw instanceof LivingEntity living) || !DebugFreezeController.isDebugBoss(raw)) {
                return;
            }
            if (packet.action == ACTION_DEBUG_CONTROL_SET) {
                boolean enabled = packet.arg != 0;
                // Turning debug control off first lifts any freeze on the server and the client
                // and tells every client, so the boss is not left frozen once control is released.
                if (!enabled) {
                    DebugFreezeController.setServerFrozen(false);
                    DebugFreezeController.setClientFrozen(false, living.m_19879_());
                    ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new DebugFreezeSyncPacket(false, living.m_19879_()));
                }
                DebugFreezeController.setDebugControlled(living, enabled);
                DebugFreezeController.setClientDebugControlled(enabled);
                return;
            }
            // Every action other than the control toggle takes debug control, even one that the
            // freeze check below then skips.
            DebugFreezeController.setDebugControlled(living, true);
            if (packet.action == ACTION_FREEZE_SET) {
                boolean frozen = packet.arg != 0;
                DebugFreezeController.setServerFrozen(frozen);
                DebugFreezeController.setClientFrozen(frozen, living.m_19879_());
                ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new DebugFreezeSyncPacket(frozen, living.m_19879_()));
                return;
            }
            // While frozen, ability, health and bow actions are ignored; only the freeze and
            // control changes above get through.
            if (DebugFreezeController.isServerFrozen()) {
                return;
            }
            switch (packet.action) {
                case ACTION_ABILITY -> {
                    // Only these four boss types accept ability requests; any other debug boss
                    // ignores ACTION_ABILITY.
                    if (living instanceof Avelation avelation) {
                        avelation.debugForceAbility(packet.arg, sender);
                    } else if (living instanceof Pryzene pryzene) {
                        pryzene.debugForceAbility(packet.arg, sender);
                    } else if (living instanceof TwilightSoothsayer catherylla) {
                        catherylla.debugForceAbility(packet.arg, sender);
                    } else if (living instanceof Vampire vampire) {
                        vampire.debugForceAbility(packet.arg, sender);
                    }
                }
                case ACTION_HEALTH_DELTA -> {
                    // value is a fraction of m_21233_: with 200 and a value of -0.25 the delta is
                    // -50, and the sum with m_21223_ is passed to Mth.m_14036_ along with 1.0F and
                    // m_21233_.
                    float delta = living.m_21233_() * packet.value;
                    living.m_21153_(Mth.m_14036_(living.m_21223_() + delta, 1.0F, living.m_21233_()));
                }
                case ACTION_HEALTH_SET_PERCENT -> {
                    // value is first passed to Mth.m_14036_ with 0.01F and 1.0F. Math.max then
                    // keeps the set health at 1.0F or above; for example, an m_21233_ of 50 times
                    // 0.01 gives 0.5, which is raised to 1.0.
                    float percent = Mth.m_14036_(packet.value, 0.01F, 1.0F);
                    living.m_21153_(Math.max(1.0F, living.m_21233_() * percent));
                }
                case ACTION_BOW_ROTATION -> {
                    if (living instanceof Pryzene pryzene) {
                        pryzene.debugAdjustBowRotation(packet.arg, packet.value);
                    }
                }
                // Unknown actions do nothing.
                default -> {
                }
            }
        });
        context.setPacketHandled(true);
    }
}

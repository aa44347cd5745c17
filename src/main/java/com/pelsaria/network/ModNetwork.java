/*
 * Builds one Forge SimpleChannel, registers the mod's packet classes on it, and sends lunar pet
 * state to clients. register() has to run before anything is sent on CHANNEL, and a second call
 * does nothing. snapshot reads the current taming state of a mob through LunarTaming. The two send
 * methods deliver that snapshot either to every player tracking the mob or to one chosen player.
 */
package com.pelsaria.network;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.LunarTaming;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * The channel supplies this string as its version and accepts a peer only when that peer's
     * version equals it, through the two equals predicates.
     */
    private static final String PROTOCOL = "3";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(PelsaRia.id("main"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);
    /**
     * Each registerMessage call takes the next value as its packet's wire id, so both sides must
     * register the same classes in the same order for ids to line up.
     */
    private static int nextId = 0;
    /**
     * Stops a repeated register() from registering every class a second time under new, higher
     * ids.
     */
    private static boolean registered = false;

    private ModNetwork() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Ids follow call order: this packet gets 0, the next gets 1, and so on, so inserting a
        // line above any entry shifts the ids of every entry after it.
        CHANNEL.registerMessage(nextId++, LunarPetStatePacket.class, LunarPetStatePacket::encode,
                LunarPetStatePacket::decode, LunarPetStatePacket::handle);
        CHANNEL.registerMessage(nextId++, ArcanaDetonationPacket.class, ArcanaDetonationPacket::encode,
                ArcanaDetonationPacket::decode, ArcanaDetonationPacket::handle);
        CHANNEL.registerMessage(nextId++, CatheryllaTimeSkipPacket.class, CatheryllaTimeSkipPacket::encode,
                CatheryllaTimeSkipPacket::decode, CatheryllaTimeSkipPacket::handle);
        CHANNEL.registerMessage(nextId++, CatheryllaFateDistortionPacket.class, CatheryllaFateDistortionPacket::encode,
                CatheryllaFateDistortionPacket::decode, CatheryllaFateDistortionPacket::handle);
        CHANNEL.registerMessage(nextId++, RelicPlanetCastPacket.class, RelicPlanetCastPacket::encode,
                RelicPlanetCastPacket::decode, RelicPlanetCastPacket::handle);
        CHANNEL.registerMessage(nextId++, RelicAscensionPacket.class, RelicAscensionPacket::encode,
                RelicAscensionPacket::decode, RelicAscensionPacket::handle);
        CHANNEL.registerMessage(nextId++, TamedBossRelicTransformPacket.class, TamedBossRelicTransformPacket::encode,
                TamedBossRelicTransformPacket::decode, TamedBossRelicTransformPacket::handle);
        CHANNEL.registerMessage(nextId++, ViscerasMirrorCastPacket.class, ViscerasMirrorCastPacket::encode,
                ViscerasMirrorCastPacket::decode, ViscerasMirrorCastPacket::handle);
        CHANNEL.registerMessage(nextId++, HandOfElationBoxCastPacket.class, HandOfElationBoxCastPacket::encode,
                HandOfElationBoxCastPacket::decode, HandOfElationBoxCastPacket::handle);
        // Debug and developer-tool packets, appended so the ids above stay stable.
        CHANNEL.registerMessage(nextId++, DebugBossActionPacket.class, DebugBossActionPacket::encode,
                DebugBossActionPacket::decode, DebugBossActionPacket::handle);
        CHANNEL.registerMessage(nextId++, DebugFreezeSyncPacket.class, DebugFreezeSyncPacket::encode,
                DebugFreezeSyncPacket::decode, DebugFreezeSyncPacket::handle);
        CHANNEL.registerMessage(nextId++, BossBalanceActionPacket.class, BossBalanceActionPacket::encode,
                BossBalanceActionPacket::decode, BossBalanceActionPacket::handle);
        CHANNEL.registerMessage(nextId++, BossBalanceStatePacket.class, BossBalanceStatePacket::encode,
                BossBalanceStatePacket::decode, BossBalanceStatePacket::handle);
        CHANNEL.registerMessage(nextId++, LiveVariableActionPacket.class, LiveVariableActionPacket::encode,
                LiveVariableActionPacket::decode, LiveVariableActionPacket::handle);
        CHANNEL.registerMessage(nextId++, LiveVariableStatePacket.class, LiveVariableStatePacket::encode,
                LiveVariableStatePacket::decode, LiveVariableStatePacket::handle);
        CHANNEL.registerMessage(nextId++, DebugHitboxActionPacket.class, DebugHitboxActionPacket::encode,
                DebugHitboxActionPacket::decode, DebugHitboxActionPacket::handle);
        CHANNEL.registerMessage(nextId++, DebugHitboxStatePacket.class, DebugHitboxStatePacket::encode,
                DebugHitboxStatePacket::decode, DebugHitboxStatePacket::handle);
        CHANNEL.registerMessage(nextId++, DebugResourceHookPacket.class, DebugResourceHookPacket::encode,
                DebugResourceHookPacket::decode, DebugResourceHookPacket::handle);
    }

    /**
     * The packet holds the values read at call time: the mob's m_19879_ value, the tamed flag, the
     * owner UUID, and the staying and wandering flags. Any later change only reaches clients when
     * a new snapshot is sent.
     */
    public static LunarPetStatePacket snapshot(Mob mob) {
        return new LunarPetStatePacket(mob.m_19879_(), LunarTaming.isTamed(mob), LunarTaming.getOwnerUUID(mob),
                LunarTaming.isStaying(mob), LunarTaming.isWandering(mob));
    }

    public static void sendPetStateToTracking(Mob mob) {
        // TRACKING_ENTITY delivers the packet to every player currently tracking this mob.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob), snapshot(mob));
    }

    public static void sendPetState(ServerPlayer player, Mob mob) {
        // Delivers only to the given player, whether or not that player is tracking the mob.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), snapshot(mob));
    }
}

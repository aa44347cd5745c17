/*
 * Two Forge handlers filter sound events and share send. send resolves the calling mod frame
 * through DebugResourceHookResolver and sends a DebugResourceHookPacket of kind "sound".
 * Position-based events carry source id -1; entity events carry the entity's m_19879_ value and
 * its m_20182_ position.
 */
package com.pelsaria.debug;

import com.pelsaria.PelsaRia;
import com.pelsaria.network.DebugResourceHookPacket;
import com.pelsaria.network.ModNetwork;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Reports pelsaria sounds played on the server while a debug session is active, to clients within
 * 192 blocks in the sound's dimension.
 */
@Mod.EventBusSubscriber(modid = "pelsaria")
public final class DebugResourceSoundEvents {
    private DebugResourceSoundEvents() {
    }

    @SubscribeEvent
    public static void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        // Levels that fail the ServerLevel pattern are ignored, and so is every event while no
        // boss is in a debug session.
        if (!(event.getLevel() instanceof ServerLevel level) || !DebugFreezeController.hasActiveDebugSessions()) {
            return;
        }
        Holder<SoundEvent> holder = event.getSound();
        if (holder == null) {
            return;
        }
        ResourceLocation id = holder.m_203334_().m_11660_();
        // Only sounds whose id namespace equals PelsaRia.MOD_ID are reported.
        if (!PelsaRia.MOD_ID.equals(id.m_135827_())) {
            return;
        }
        send(level, id, event.getPosition(), -1);
    }

    @SubscribeEvent
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !DebugFreezeController.hasActiveDebugSessions()) {
            return;
        }
        Holder<SoundEvent> holder = event.getSound();
        if (holder == null) {
            return;
        }
        ResourceLocation id = holder.m_203334_().m_11660_();
        if (!PelsaRia.MOD_ID.equals(id.m_135827_())) {
            return;
        }
        Entity entity = event.getEntity();
        // A null entity falls back to Vec3.f_82478_ with source id -1, the same no-entity value
        // the position handler sends.
        Vec3 p = entity == null ? Vec3.f_82478_ : entity.m_20182_();
        send(level, id, p, entity == null ? -1 : entity.m_19879_());
    }

    private static void send(ServerLevel level, ResourceLocation id, Vec3 p, int sourceEntityId) {
        // The fallback "sound:" plus the sound id is used as the hook when no qualifying mod frame
        // is on the stack.
        var hook = DebugResourceHookResolver.resolve("sound:" + id);
        var packet = new DebugResourceHookPacket("sound", id.toString(), hook.id(), hook.label(), p.f_82479_, p.f_82480_, p.f_82481_, sourceEntityId);
        ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(p.f_82479_, p.f_82480_, p.f_82481_, 192.0D, level.m_46472_())), packet);
    }
}

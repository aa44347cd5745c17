package com.pelsaria.debug;

import com.pelsaria.network.DebugResourceHookPacket;
import com.pelsaria.network.ModNetwork;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.PacketDistributor;

public final class DebugResourceHookBroadcaster {
    private DebugResourceHookBroadcaster() {
    }

    /**
     * Sends only while a debug session is active and only for pelsaria particles, to clients
     * within 192 blocks in the same dimension. A source id of -1 means no entity.
     */
    public static void particle(ServerLevel level, ParticleOptions options, double x, double y, double z) {
        if (level == null || options == null || !DebugFreezeController.hasActiveDebugSessions()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(options.m_6012_());
        if (id == null || !"pelsaria".equals(id.m_135827_())) {
            return;
        }
        var hook = DebugResourceHookResolver.resolve("particle:" + id);
        var packet = new DebugResourceHookPacket("particle", id.toString(), hook.id(), hook.label(), x, y, z, -1);
        ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, 192.0D, level.m_46472_())), packet);
    }
}

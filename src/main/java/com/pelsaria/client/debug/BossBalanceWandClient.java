/*
 * Opens the boss balance console for a stored target and remembers the last ability picked for
 * each boss UUID. open resolves the entity, asks the server for its state, then shows the screen,
 * which reads and writes the remembered index.
 */
package com.pelsaria.client.debug;

import com.pelsaria.network.BossBalanceActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BossBalanceWandClient {
    private static final Map<UUID, Integer> LAST_ATTACK = new ConcurrentHashMap<>();
    private BossBalanceWandClient() {}

    public static int rememberedAttack(UUID uuid) {
        return LAST_ATTACK.getOrDefault(uuid, 0);
    }

    public static void rememberAttack(UUID uuid, int index) {
        // Null UUIDs are ignored and negative indexes are stored as 0; the screen wraps values
        // above the ability count.
        if (uuid != null) LAST_ATTACK.put(uuid, Math.max(0, index));
    }

    public static void open(int entityId, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        LivingEntity selected = null;
        // A negative id skips the id lookup and goes straight to the UUID scan.
        if (mc.f_91073_ != null && entityId >= 0 && mc.f_91073_.m_6815_(entityId) instanceof LivingEntity living) selected = living;
        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity e : mc.f_91073_.m_104735_()) if (uuid.equals(e.m_20148_()) && e instanceof LivingEntity living) { selected = living; break; }
        }
        if (selected == null) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("The stored balance target is not currently loaded."), true);
            return;
        }
        int id = selected.m_19879_();
        // Uses the resolved entity's current id and is sent before the screen opens, so the reply
        // can fill the snapshot the screen waits for.
        ModNetwork.CHANNEL.sendToServer(new BossBalanceActionPacket(id, BossBalanceActionPacket.REQUEST, 0, 0, 0));
        mc.m_91152_(new BossBalanceScreen(id, selected.m_20148_()));
    }
}

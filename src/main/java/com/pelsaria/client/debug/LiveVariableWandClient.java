/*
 * Resolves which entity the live-variable console should open for, asks the server for that
 * entity's current state and shows LiveVariableScreen. It also keeps the last variable chosen for
 * each entity UUID so a later screen can restore it.
 */
package com.pelsaria.client.debug;

import com.pelsaria.network.LiveVariableActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side handling for opening the live variable screen.
 */
public final class LiveVariableWandClient {

    /**
     * Last selected variable id per UUID, written by LiveVariableScreen when a row is picked and
     * read when a screen is constructed.
     */
    private static final Map<UUID, String> LAST_VARIABLE = new ConcurrentHashMap<>();

    private LiveVariableWandClient() {}

    public static String remembered(UUID uuid) {
        // An empty string means no variable has been remembered for this UUID.
        return LAST_VARIABLE.getOrDefault(uuid, "");
    }

    public static void remember(UUID uuid, String id) {
        // A null UUID or id is ignored rather than stored, since ConcurrentHashMap rejects null
        // keys and values.
        if (uuid != null && id != null) {
            LAST_VARIABLE.put(uuid, id);
        }
    }

    /** Opens the live variable screen for the specified entity. */
    public static void open(int entityId, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        LivingEntity selected = null;

        // A negative id skips the direct lookup and relies on the UUID scan below.
        if (mc.f_91073_ != null && entityId >= 0) {
            Entity baseEntity = mc.f_91073_.m_6815_(entityId);
            if (baseEntity instanceof LivingEntity living) selected = living;
        }

        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (uuid.equals(entity.m_20148_()) && entity instanceof LivingEntity living) {
                    selected = living;
                    break;
                }
            }
        }

        if (selected == null) {
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("The stored live-variable target is not currently loaded."), true);
            }
            return;
        }

        // The id found in the world is used for both the request and the screen. It can differ
        // from entityId when the match came from the UUID scan.
        int id = selected.m_19879_();
        // The REQUEST is sent before the screen opens, so the screen first shows defaults until
        // the state packet fills LiveVariableClientState.
        ModNetwork.CHANNEL.sendToServer(new LiveVariableActionPacket(id, LiveVariableActionPacket.REQUEST, "", 0F));
        mc.m_91152_(new LiveVariableScreen(id, selected.m_20148_()));
    }
}

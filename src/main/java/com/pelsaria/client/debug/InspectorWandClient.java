/*
 * Opens the inspector screen for an entity given by id or UUID, looking it up in the client level
 * by id first and then by scanning for the UUID. If neither finds a living entity, it shows the
 * player a status message and stops. Otherwise it selects the entity in InspectorController,
 * points DebugFreezeController at it, starts a DebugTraceController selection only for a new
 * target, and shows an InspectorWandScreen.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class InspectorWandClient {
    private InspectorWandClient() {
    }

    public static void open(int entityId, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();

        LivingEntity selected = null;

        if (mc.f_91073_ != null && entityId >= 0 && mc.f_91073_.m_6815_(entityId) instanceof LivingEntity living) {
            selected = living;
        }

        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (uuid.equals(e.m_20148_()) && e instanceof LivingEntity living) {
                    selected = living;
                    break;
                }
            }
        }

        if (selected == null) {
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                    Component.m_237113_("The stored Inspector target is not currently loaded."),
                    true
                );
            }
            return;
        }

        // This is computed before select, so reopening on the entity already being traced does not
        // restart its trace selection.
        boolean changedTarget = com.pelsaria.client.debug.DebugTraceController.selectedEntityId() != selected.m_19879_();
        InspectorController.select(selected);
        DebugFreezeController.setClientDebugTarget(selected.m_19879_());

        if (changedTarget) {
            com.pelsaria.client.debug.DebugTraceController.beginSelection(selected.m_19879_());
        }

        mc.m_91152_(new InspectorWandScreen(selected.m_19879_(), selected.m_20148_()));
    }
}

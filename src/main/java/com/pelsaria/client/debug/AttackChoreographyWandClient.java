/*
 * Opens the attack choreography screen for an entity given by id, or by UUID when the id doesn't
 * resolve to a living entity. It shows a status message and stops if neither is found. It follows
 * the same selection order as the animation wand, but selects the entity in the choreography
 * controller and sets no attack index.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AttackChoreographyWandClient {
    private AttackChoreographyWandClient() {
    }

    public static void open(int entityId, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        LivingEntity selected = null;
        if (mc.f_91073_ != null && entityId >= 0 && mc.f_91073_.m_6815_(entityId) instanceof LivingEntity living) selected = living;
        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity entity : mc.f_91073_.m_104735_()) if (uuid.equals(entity.m_20148_()) && entity instanceof LivingEntity match) { selected = match; break; }
        }
        if (selected == null) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("The stored choreography target is not loaded."), true);
            return;
        }
        // Read before select and the freeze call, so beginSelection runs only when the traced
        // entity actually changes.
        boolean changedTarget = DebugTraceController.selectedEntityId() != selected.m_19879_();
        AttackChoreographyController.select(selected);
        DebugFreezeController.setClientDebugTarget(selected.m_19879_());
        if (changedTarget) DebugTraceController.beginSelection(selected.m_19879_());
        mc.m_91152_(new AttackChoreographyScreen(selected.m_19879_(), selected.m_20148_()));
    }
}

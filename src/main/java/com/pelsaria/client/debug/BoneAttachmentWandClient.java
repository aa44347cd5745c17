/*
 * Finds a living entity in the client level by network id, and if that fails scans every loaded
 * entity for a matching UUID. If none is found it shows a "not loaded" message in the action bar
 * and stops. Otherwise it selects the entity in the attachment controller, makes it the freeze
 * debug target, starts a new trace selection only when the traced entity changed, and opens the
 * editor screen.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BoneAttachmentWandClient {
    private BoneAttachmentWandClient() {}

    public static void open(int id, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        LivingEntity selected = null;
        if (mc.f_91073_ != null && id >= 0 && mc.f_91073_.m_6815_(id) instanceof LivingEntity living) {
            selected = living;
        }
        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (uuid.equals(e.m_20148_()) && e instanceof LivingEntity living) { selected = living; break; }
            }
        }
        if (selected == null) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("The stored bone target is not loaded."), true);
            return;
        }
        // Compared before select so a new trace starts only when the target actually changes.
        boolean changedTarget = DebugTraceController.selectedEntityId() != selected.m_19879_();
        BoneAttachmentController.select(selected);
        DebugFreezeController.setClientDebugTarget(selected.m_19879_());
        if (changedTarget) DebugTraceController.beginSelection(selected.m_19879_());
        mc.m_91152_(new BoneAttachmentScreen(selected.m_19879_(), selected.m_20148_()));
    }
}

/*
 * Opens the animation editor for an entity given by id, falling back to a UUID scan of the client
 * level's entity list when the id doesn't resolve to a living entity. If neither finds one, the
 * player gets a status message and nothing else changes. Otherwise it selects the entity in the
 * editor controller, stores the current ability's index in the session, sets the freeze debug
 * target, starts a trace selection only for a new target, and shows the editor screen.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AnimationWandClient {
    private AnimationWandClient() {
    }

    public static void open(int entityId, @Nullable UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        LivingEntity selected = null;
        // A negative id skips the id lookup and goes straight to the UUID scan.
        if (mc.f_91073_ != null && entityId >= 0 && mc.f_91073_.m_6815_(entityId) instanceof LivingEntity living) selected = living;
        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity entity : mc.f_91073_.m_104735_()) if (uuid.equals(entity.m_20148_()) && entity instanceof LivingEntity match) { selected = match; break; }
        }
        if (selected == null) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("The stored Animation Wand entity is not currently loaded."), true);
            return;
        }
        // Captured before any selection calls so it compares against the previously traced entity.
        boolean changedTarget = DebugTraceController.selectedEntityId() != selected.m_19879_();
        AnimationEditorController.select(selected);
        AnimationEditorController.Session session = AnimationEditorController.session();
        if (session != null) {
            // Skipped when select leaves no session; the current ability is normalized for this
            // entity before its index is looked up.
            String ability = AbilityAssetCatalog.normalizedAbility(selected, DebugTraceController.currentAbility());
            session.selectedAttackIndex = AbilityAssetCatalog.abilityIndex(selected, ability);
        }
        DebugFreezeController.setClientDebugTarget(selected.m_19879_());
        if (changedTarget) DebugTraceController.beginSelection(selected.m_19879_());
        mc.m_91152_(new AnimationEditorScreen(selected.m_19879_(), selected.m_20148_()));
    }
}

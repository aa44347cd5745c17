/*
 * Handlers register automatically on the Forge bus for the client dist of mod "pelsaria". Each
 * handler passes the event's entity to DebugTraceController only after a level check.
 */
package com.pelsaria.client.debug;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forwards client-side entity join/leave events to the debug trace. */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class DebugTraceEntityCapture {
    /**
     * The private constructor prevents instances, because only the static handlers are used.
     */
    private DebugTraceEntityCapture() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Levels without f_46443_ set are skipped, and onLeave applies the same check.
        if (!event.getLevel().f_46443_) return;
        DebugTraceController.onEntitySpawn(event.getEntity());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_) return;
        DebugTraceController.onEntityDespawn(event.getEntity());
    }
}

/*
 * Connects Forge lifecycle events to DebugFreezeController. Entities joining a level whose
 * f_46443_ flag is false go through onDebugBossLoaded, which holds or releases bosses according to
 * their persistent markers. Server shutdown ends every session so the static state is reset.
 */
package com.pelsaria.debug;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria")
public final class DebugSessionEvents {
    private DebugSessionEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // onDebugBossLoaded repeats this check on the entity's own level; filtering here skips the
        // call for every other join.
        if (!event.getLevel().f_46443_) {
            DebugFreezeController.onDebugBossLoaded(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Releases bosses that are still loaded, then resets the static sets and the client flags.
        DebugFreezeController.endAllSessions(event.getServer());
    }
}

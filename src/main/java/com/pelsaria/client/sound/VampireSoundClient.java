/*
 * Starts one bat-travel sound for each Vampire in bat form on the client. onEntityJoin adds
 * vampires joining a level whose f_46443_ flag is set to a weak set. Once per tick, at the END
 * phase, onClientTick drops finished sounds from a UUID-keyed map and prunes the tracked set. It
 * then queues a new sound for each remaining vampire that passes m_6084_, is in bat form and has
 * no running sound. When f_91073_ is null, every stored sound goes to m_120399_ and both
 * collections are emptied.
 */
package com.pelsaria.client.sound;

import com.pelsaria.entity.custom.Vampire;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Small client-side manager for sound states that do not naturally belong to a vanilla loop. */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VampireSoundClient {
    /**
     * Keyed by the vampire's m_20148_ UUID, so each vampire holds at most one stored sound.
     */
    private static final Map<UUID, VampireBatTravelSound> BAT_TRAVEL = new HashMap<>();
    /**
     * A weak-keyed set lets the garbage collector drop vampires that nothing else references, even
     * if the tick loop never removes them.
     */
    private static final Set<Vampire> TRACKED_VAMPIRES =
            Collections.newSetFromMap(new WeakHashMap<>());

    private VampireSoundClient() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ && event.getEntity() instanceof Vampire vampire) {
            TRACKED_VAMPIRES.add(vampire);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per client tick and not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        SoundManager soundManager = minecraft.m_91106_();
        if (minecraft.f_91073_ == null) {
            for (VampireBatTravelSound sound : BAT_TRAVEL.values()) {
                soundManager.m_120399_(sound);
            }
            BAT_TRAVEL.clear();
            TRACKED_VAMPIRES.clear();
            return;
        }

        Iterator<Map.Entry<UUID, VampireBatTravelSound>> soundIterator =
                BAT_TRAVEL.entrySet().iterator();
        while (soundIterator.hasNext()) {
            Map.Entry<UUID, VampireBatTravelSound> entry = soundIterator.next();
            // Entries whose sound reports m_7801_ are removed, which keeps the map limited to
            // sounds still in play.
            if (entry.getValue().m_7801_()) {
                soundIterator.remove();
            }
        }

        Iterator<Vampire> vampireIterator = TRACKED_VAMPIRES.iterator();
        while (vampireIterator.hasNext()) {
            Vampire vampire = vampireIterator.next();
            // Vampires that are m_213877_ or whose level differs from the client's current
            // f_91073_ stop being tracked for good.
            if (vampire.m_213877_() || vampire.m_9236_() != minecraft.f_91073_) {
                vampireIterator.remove();
                continue;
            }
            if (!vampire.m_6084_() || !vampire.isBatForm()) {
                continue;
            }

            VampireBatTravelSound existing = BAT_TRAVEL.get(vampire.m_20148_());
            // A finished sound does not block a new one. The put below replaces it under the same
            // UUID.
            if (existing != null && !existing.m_7801_()) {
                continue;
            }

            VampireBatTravelSound sound = new VampireBatTravelSound(vampire);
            BAT_TRAVEL.put(vampire.m_20148_(), sound);
            soundManager.m_120367_(sound);
        }
    }
}

/*
 * Drives the night spawner only by posting server-side END-phase level tick events on the Forge
 * bus, then checking which lunar mobs exist afterwards. levelTicks posts up to n events but stops
 * as soon as any live lunar mob is present, so each call answers whether a visit happened within
 * that budget. lunarMobs keeps the host's LunarMob entities for which m_213877_ is false. Tests
 * first set the level time with m_8615_, and one test moves it on by 24000 to reach the following
 * night.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.item.LunarWandItem;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 26: the night visit spawner, through LunarSpawner.onLevelTick on the server level's END tick. */
class NightSpawnerTest {

    /** Posts the level's END tick event up to n times (without moving time), stopping once a lunar mob is there. */
    private static List<Mob> levelTicks(Host host, int n) {
        // The guard is checked before every post, so if a lunar mob already exists no event is
        // posted at all; callers that must tick past an existing mob post the events themselves.
        for (int i = 0; i < n && lunarMobs(host).isEmpty(); i++)
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, host.level, () -> true));
        return lunarMobs(host);
    }

    private static List<Mob> lunarMobs(Host host) {
        return host.level.hostEntities().stream().filter(e -> e instanceof LunarMob && !e.m_213877_()).map(e -> (Mob) e).toList();
    }

    @Test
    void aNightVisitPlacesOneLunarMobInTheRingOncePerNight() {
        Host host = Host.boot(true);
        host.level.m_8615_(14000L);
        // 3000 posts at a fixed time of 14000 give the spawner room to act; the loop ends early
        // once the single mob appears.
        List<Mob> mobs = levelTicks(host, 3000);
        assertEquals(1, mobs.size());
        Mob mob = mobs.get(0);
        double dx = mob.m_20185_() - host.player.m_20185_(), dz = mob.m_20189_() - host.player.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // dx and dz give a planar distance that must lie in the closed range 15 to 33; for example
        // dx 20 and dz 15 give 25, which passes.
        assertTrue(dist >= 15 && dist <= 33, "distance " + dist);
        assertEquals(64.0, mob.m_20186_());
        // The visit is recorded in the player's persistent data under LunarLastSpawnNight, and the
        // value must equal LunarWandItem.nightIndex for the current level time.
        assertEquals(LunarWandItem.nightIndex(host.level), host.player.getPersistentData().m_128454_("LunarLastSpawnNight"));

        // Gone from the area: still no second visit this night, but one the next night.
        mob.m_146870_();
        // With the mob dropped, lunarMobs is empty again, so the next levelTicks call really posts
        // its 1000 events and must still produce nothing.
        host.level.hostDropRemoved();
        assertTrue(levelTicks(host, 1000).isEmpty());
        // Adding 24000 keeps the same time of day one day later, where exactly one new visit is
        // expected.
        host.level.m_8615_(14000L + 24000L);
        assertEquals(1, levelTicks(host, 3000).size());
    }

    @Test
    void noVisitByDayOffTheIntervalOrNearAWildLunarMob() {
        Host host = Host.boot(true);
        // A freshly booted host is at a time where no visit happens ("by day").
        assertTrue(levelTicks(host, 1000).isEmpty(), "by day");

        host.level.m_8615_(14000L);
        // One host tick moves game time off the 300-tick step; 299 more bring it back onto the
        // step, e.g. 300 if counting started at 0.
        host.tick(1);
        assertTrue(levelTicks(host, 1000).isEmpty(), "game time not a multiple of 300");

        host.tick(299);
        // A lunar cow at x 90 counts as nearby ("within 96 blocks"); the events are posted
        // directly because levelTicks would stop at once with a lunar mob present.
        Mob wild = ModEntities.LUNAR_COW.get().m_20615_(host.level);
        wild.m_6034_(90, 64, 0);
        host.level.m_7967_(wild);
        for (int i = 0; i < 1000; i++)
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, host.level, () -> true));
        assertEquals(List.of(wild), lunarMobs(host), "a wild lunar mob within 96 blocks");
        // At x 200 the wild mob no longer blocks visits; the loop runs until a second lunar mob
        // joins it, or 3000 posts.
        wild.m_6034_(200, 64, 0);
        for (int i = 0; i < 3000 && lunarMobs(host).size() == 1; i++)
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, host.level, () -> true));
        assertEquals(2, lunarMobs(host).size());
    }
}

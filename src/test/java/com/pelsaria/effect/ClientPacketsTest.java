/*
 * Checks that server-side state changes reach the client through packets on a booted host. The
 * first test changes a Lunarborn's tame, owner, stay and wander state on the server copy. It then
 * reads each value through LunarTaming from the separate client copy, found by entity id. The
 * second test forces abilities by index on a debug-controlled Twilight Soothsayer. It reads the
 * client time-skip handler's timer and variant, and the field of view that fov computes.
 */
package com.pelsaria.effect;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.hud.CatheryllaFatePreludeEffect;
import com.pelsaria.client.network.ClientCatheryllaTimeSkipHandler;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Lunarborn;
import com.pelsaria.entity.custom.TwilightSoothsayer;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 59 (LunarPetStatePacket) and 60 (Catherylla's time-skip and fate-distortion packets). */
class ClientPacketsTest {
    @Test
    void petStatePacketsCarryTameOwnerStayAndWanderToTheClientMob() {
        Host host = Host.boot(true);
        Lunarborn born = spawn(host.level, ModEntities.LUNARBORN.get(), 3, 64, 0);
        host.tick(1);
        // After one tick the server entity has been sent to the client, and its copy is found by
        // the same id.
        Mob client = (Mob) host.clientLevel.m_6815_(born.m_19879_());
        assertNotSame(born, client);
        assertFalse(LunarTaming.isTamed(client));

        LunarTaming.tame(born, host.player);
        assertTrue(LunarTaming.isTamed(client));
        assertEquals(host.player.m_20148_(), LunarTaming.getOwnerUUID(client));
        LunarTaming.toggleStay(born, host.player);
        assertTrue(LunarTaming.isStaying(client));
        // Setting wander also clears stay, as the next assert checks.
        LunarTaming.setWandering(born, true);
        assertTrue(LunarTaming.isWandering(client));
        assertFalse(LunarTaming.isStaying(client));

        // A null owner goes across as no owner, and the client then also reports the mob as
        // untamed.
        LunarTaming.setOwnerUUID(born, null);
        assertNull(LunarTaming.getOwnerUUID(client), "a missing owner goes across as none");
        assertFalse(LunarTaming.isTamed(client));
    }

    @Test
    void catheryllaTimeSkipAndFateDistortionReachTheClient() {
        Host host = Host.boot(true);
        TwilightSoothsayer boss = spawn(host.level, ModEntities.TWILIGHT_SOOTHSAYER.get(), 8, 64, 0);
        host.tick(1);
        // Ability 4 puts the boss in phase-two form before abilities 1 and 5 are forced.
        DebugFreezeController.setDebugControlled(boss, true);
        boss.debugForceAbility(4, host.player);
        assertTrue(boss.isPhaseTwoForm());

        boss.debugForceAbility(1, host.player);
        assertEquals(ClientCatheryllaTimeSkipHandler.DURATION, ClientCatheryllaTimeSkipHandler.getTicks());
        int first = ClientCatheryllaTimeSkipHandler.getVariant();
        host.tick(3);
        assertEquals(ClientCatheryllaTimeSkipHandler.DURATION - 3, ClientCatheryllaTimeSkipHandler.getTicks());
        // Forcing the time skip again restarts the full duration and flips the variant between 0
        // and 1.
        boss.debugForceAbility(1, host.player);
        assertEquals(1 - first, ClientCatheryllaTimeSkipHandler.getVariant(), "wave and rain alternate");
        assertEquals(ClientCatheryllaTimeSkipHandler.DURATION, ClientCatheryllaTimeSkipHandler.getTicks());

        boss.m_6469_(boss.m_269291_().m_269075_(host.player), 1.0F);
        boss.debugForceAbility(5, host.player);
        host.tick(CatheryllaFatePreludeEffect.DURATION / 2);
        // Halfway through the prelude the view should be 78% of 70, which is 54.6, give or take
        // 2.1.
        assertEquals(70.0 * 0.78, fov(host), 70.0 * 0.03, "the fate prelude squeezes the client's view");
    }

    /** The field of view the client's renderer would get for a 70-degree setting. */
    static double fov(Host host) {
        // Posts a ComputeFov event with partial tick 0 and a 70-degree base on the Forge bus.
        // Every registered handler can change it, and the final value is returned.
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(host.minecraft.f_91063_, host.minecraft.f_91063_.m_109153_(), 0.0, 70.0, true);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }
}

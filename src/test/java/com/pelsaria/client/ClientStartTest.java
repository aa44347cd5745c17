/*
 * Runs Host.main with the argument "5" while capturing System.out and checks the printed start-up
 * report. It then boots a separate host and checks that an entity added on the server is mirrored
 * in the client level and disappears there after it is removed.
 */
package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.LunarCat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The start: client and server boot together, tick, and the client sees the server's world. */
class ClientStartTest {

    @Test
    void theStartRunsServerAndClientAndTheClientMirrorsTheWorld() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capture stream flushes automatically, and the finally block puts the console back
        // even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Host.main(new String[] {"5"});
        } finally {
            System.setOut(console);
        }
        String out = printed.toString();
        // The report must list renderers including pelsaria:twilight_soothsayer, name the packets
        // on pelsaria, and describe the world after 5 ticks.
        assertTrue(out.contains("Renderers: [") && out.contains("pelsaria:twilight_soothsayer"), out);
        assertTrue(out.contains("Packets on pelsaria:"), out);
        assertTrue(out.contains("World after 5 ticks"), out);

        Host host = Host.boot(true);
        LunarCat cat = ModEntities.LUNAR_CAT.get().m_20615_(host.level);
        cat.m_6034_(3.5, 64, 4.5);
        host.level.m_7967_(cat);
        host.tick(3);
        // After three ticks the client level must hold a different LunarCat object under the same
        // id, with the same m_20148_ and m_20182_ values, and both levels must agree on m_46467_.
        Entity mirror = host.clientLevel.m_6815_(cat.m_19879_());
        assertTrue(mirror instanceof LunarCat && mirror != cat);
        assertTrue(mirror.m_9236_().f_46443_);
        assertEquals(cat.m_20148_(), mirror.m_20148_());
        assertEquals(cat.m_20182_(), mirror.m_20182_());
        assertEquals(host.level.m_46467_(), host.clientLevel.m_46467_());

        // One tick after m_146870_ on the server cat, the client lookup by id must return null.
        cat.m_146870_();
        host.tick(1);
        assertNull(host.clientLevel.m_6815_(cat.m_19879_()));
    }
}

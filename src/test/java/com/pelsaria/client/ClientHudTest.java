/*
 * Sends packets over ModNetwork.CHANNEL to the host player and watches the client handlers'
 * counters, together with the last FOV and camera roll recorded by LOWEST-priority viewport
 * listeners. Each packet starts an effect counted in ticks; the tests check its starting value,
 * how host ticks wind it down, and the return to normal.
 */
package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsaria.client.network.ClientArcanaHandler;
import com.pelsaria.client.network.ClientCatheryllaTimeSkipHandler;
import com.pelsaria.network.ArcanaDetonationPacket;
import com.pelsaria.network.CatheryllaFateDistortionPacket;
import com.pelsaria.network.CatheryllaTimeSkipPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 62: the Arcana popup, the time-skip overlay and the fate prelude, started by their packets. */
class ClientHudTest {
    private static final List<SoundInstance> SOUNDS = new ArrayList<>();
    private static double fov;
    private static float roll;

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, PlaySoundEvent.class, e -> SOUNDS.add(e.getSound()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ViewportEvent.ComputeFov.class, e -> fov = e.getFOV());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ViewportEvent.ComputeCameraAngles.class, e -> roll = e.getRoll());
    }

    private final Host host = Host.boot(true);

    private void send(Object packet) {
        // PacketDistributor.PLAYER sends the packet to host.player alone.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), packet);
    }

    @Test
    void arcanaPacketShowsTheCardPopupThatCountsDownUnlessPaused() {
        send(new ArcanaDetonationPacket());
        // The popup starts at 32 and five ticks leave 27; three paused ticks leave it at 27, and
        // 40 more end at 0 rather than going below it.
        assertEquals(32, ClientArcanaHandler.getPopupTicks());
        host.tick(5);
        assertEquals(27, ClientArcanaHandler.getPopupTicks());
        host.minecraft.hostSetPaused(true);
        host.tick(3);
        host.minecraft.hostSetPaused(false);
        assertEquals(27, ClientArcanaHandler.getPopupTicks());
        host.tick(40);
        assertEquals(0, ClientArcanaHandler.getPopupTicks());
    }

    @Test
    void timeSkipPacketPlaysTheTimestopAndRunsItsVariantOverlay() {
        // SOUNDS is cleared so the single entry after the packet must be the timestop sound.
        SOUNDS.clear();
        send(new CatheryllaTimeSkipPacket(1));
        // The packet's variant 1 is kept, the overlay runs for 8 ticks, and 8 host ticks bring it
        // to 0.
        assertEquals(8, ClientCatheryllaTimeSkipHandler.getTicks());
        assertEquals(1, ClientCatheryllaTimeSkipHandler.getVariant());
        assertEquals(1, SOUNDS.size());
        assertEquals(ModSounds.CATHERYLLA_TIMESTOP.get().m_11660_(), SOUNDS.get(0).m_7904_());
        host.tick(8);
        assertEquals(0, ClientCatheryllaTimeSkipHandler.getTicks());
    }

    @Test
    void fatePreludeSqueezesTheFovAndRollsTheCameraForThirtyTicks() {
        // One tick first, so fov and roll hold a normal frame's values as the baseline.
        host.tick(1);
        double normalFov = fov;
        float normalRoll = roll;
        send(new CatheryllaFateDistortionPacket());
        host.tick(15);
        // Fifteen ticks in, the FOV must be under 85% of normal, e.g. under 59.5 for 70, and the
        // roll must differ by more than 0.5.
        assertTrue(fov < normalFov * 0.85, () -> fov + " vs " + normalFov);
        assertTrue(Math.abs(roll - normalRoll) > 0.5F, () -> roll + " vs " + normalRoll);
        // the frame after the thirtieth tick is back to normal
        host.tick(16);
        assertEquals(normalFov, fov);
        assertEquals(normalRoll, roll);
    }
}

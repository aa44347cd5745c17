/*
 * Checks boss client effects through Forge events observed at LOWEST priority, so the recorders
 * see what is left after every other listener. STARTED collects non-null sound instances, BARS
 * maps each boss bar title to a signed row increment, and roll keeps the last camera roll. Each
 * test spawns a boss with boss(), aims it at the player and ticks the host. playing() returns the
 * newest started instance of a sound that the sound manager's m_120403_ still accepts. STARTED is
 * static and never cleared, so the search runs from the newest entry back.
 */
package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 64-67: the boss clients (music, custom bars, camera) and the Vampire's bat-travel loop. */
class BossClientTest {
    /** Sounds that started playing (after every listener had its say). */
    private static final List<SoundInstance> STARTED = new ArrayList<>();
    /** Last frame's boss bars: title -> row height, negative when drawn by vanilla. */
    private static final Map<String, Integer> BARS = new HashMap<>();
    private static float roll;

    static {
        // Cancelled sound events are not received, and a null sound (one a listener suppressed) is
        // not recorded.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, PlaySoundEvent.class, e -> {
            if (e.getSound() != null) STARTED.add(e.getSound());
        });
        // Cancelled events are received on purpose: a cancelled bar keeps its increment, an
        // uncancelled one is negated, e.g. 29 or -29.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, CustomizeGuiOverlayEvent.BossEventProgress.class,
                e -> BARS.put(e.getBossEvent().m_18861_().getString(), e.isCanceled() ? e.getIncrement() : -e.getIncrement()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ViewportEvent.ComputeCameraAngles.class, e -> roll = e.getRoll());
    }

    /**
     * JUnit makes a new instance for each test, so each test boots its own host.
     */
    private final Host host = Host.boot(true);

    private <T extends Mob> T boss(EntityType<T> type, double z) {
        T boss = type.m_20615_(host.level);
        // Bosses stand at x 0.5 and y 64, at the given z.
        boss.m_6034_(0.5, 64, z);
        host.level.m_7967_(boss);
        return boss;
    }

    private SoundInstance playing(SoundEvent sound) {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            SoundInstance s = STARTED.get(i);
            // An instance matches when its location equals the sound's and the manager's m_120403_
            // holds for it.
            if (s.m_7904_().equals(sound.m_11660_()) && host.minecraft.m_91106_().m_120403_(s)) return s;
        }
        return null;
    }

    /** Ticks until the sound plays: a track of the last world may still be fading out first. */
    private SoundInstance awaitPlaying(SoundEvent sound) {
        // At most 20 ticks are spent waiting; null comes back if the sound never starts.
        for (int i = 0; i < 20 && playing(sound) == null; i++) host.tick(1);
        return playing(sound);
    }

    @Test
    void pryzeneMusicBarAndTransformationShake() {
        Pryzene pryzene = boss(ModEntities.PRYZENE.get(), 8.5);
        pryzene.m_6710_(host.player);
        assertNotNull(awaitPlaying(ModSounds.PRYZENE_PHASE1_THEME.get()));
        // A positive 29 means the Pryzene bar is custom-drawn with a row height of 29.
        assertEquals(29, BARS.get("bossbar.pelsaria.pryzene"));

        // Forcing ability 6 must give a camera roll above 0.5 at some point in 125 ticks; two
        // ticks later the boss is in phase two, with the phase-two theme playing instead of phase
        // one.
        pryzene.debugForceAbility(6, host.player);
        float maxRoll = 0F;
        for (int i = 0; i < 125; i++) {
            host.tick(1);
            maxRoll = Math.max(maxRoll, Math.abs(roll));
        }
        assertTrue(maxRoll > 0.5F, "shake " + maxRoll);
        host.tick(2);
        assertTrue(pryzene.isPhaseTwo());
        assertNotNull(playing(ModSounds.PRYZENE_PHASE2_THEME.get()));
        assertNull(playing(ModSounds.PRYZENE_PHASE1_THEME.get()));
    }

    @Test
    void avelationMusicBarAndTheExecutionCamera() {
        Avelation avelation = boss(ModEntities.AVELATION.get(), 12.5);
        avelation.m_6710_(host.player);
        assertNotNull(awaitPlaying(ModSounds.AVELATION_PHASE1_THEME.get()));
        assertEquals(31, BARS.get("bossbar.pelsaria.avelation"));

        // a lethal hit from Avelation puts the player on the strings instead of killing them
        host.player.m_6469_(host.player.m_269291_().m_269333_(avelation), 100.0F);
        // A 100-point hit from a source built with Avelation must create an AvelationExecution
        // that targets the player's id.
        AvelationExecution execution = host.level.hostEntities().stream().filter(AvelationExecution.class::isInstance)
                .map(AvelationExecution.class::cast).findFirst().orElseThrow();
        assertEquals(host.player.m_19879_(), execution.getTargetId());
        // 20 ticks in, the camera is third person back and rolled; 45 ticks later it is back in
        // first person.
        host.tick(20);
        assertEquals(CameraType.THIRD_PERSON_BACK, host.minecraft.f_91066_.m_92176_());
        assertTrue(Math.abs(roll) > 0.01F);
        host.tick(45);
        assertEquals(CameraType.FIRST_PERSON, host.minecraft.f_91066_.m_92176_());
    }

    @Test
    void catheryllaMusicAndItsTwoBars() {
        TwilightSoothsayer catherylla = boss(ModEntities.TWILIGHT_SOOTHSAYER.get(), 8.5);
        catherylla.m_6710_(host.player);
        assertNotNull(awaitPlaying(ModSounds.CATHERYLLA_BOSS_THEME.get()));
        // The first Catherylla bar is custom-drawn at 26.
        assertEquals(26, BARS.get("bossbar.pelsaria.catherylla"));

        catherylla.debugForceAbility(4, host.player);
        // BARS is cleared after forcing ability 4, so the phase-two entry of 32 has to come from
        // the ticks that follow.
        BARS.clear();
        host.tick(3);
        assertEquals(32, BARS.get("bossbar.pelsaria.catherylla_phase_two"));
        assertNotNull(awaitPlaying(ModSounds.CATHERYLLA_PHASE2_THEME.get()));
    }

    @Test
    void vampireInBatFormLoopsTheBatTravelSoundUntilItLands() {
        Vampire vampire = boss(ModEntities.VAMPIRE.get(), 14.5);
        // One tick lets the Vampire settle before ability 0 is forced; six ticks later it is in
        // bat form with a bat-travel sound whose m_7775_ is true.
        host.tick(1);
        vampire.debugForceAbility(0, host.player);
        host.tick(6);
        assertTrue(vampire.isBatForm());
        SoundInstance loop = playing(ModSounds.VAMPIRE_SFX_BAT_TRAVEL.get());
        assertNotNull(loop);
        assertTrue(loop.m_7775_());
        // Twenty more ticks end bat form, and the loop instance must no longer pass m_120403_.
        host.tick(20);
        assertFalse(vampire.isBatForm());
        assertFalse(host.minecraft.m_91106_().m_120403_(loop));
    }
}

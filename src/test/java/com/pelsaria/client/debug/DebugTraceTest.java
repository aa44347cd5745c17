/*
 * Runs the boss debug tools end to end on a DevWorld. previewAuroraArrow picks a freshly spawned
 * Pryzene with the Boss Debug Wand and presses GO. The tests then read the cues
 * DebugTraceController collected (sounds, helper entities, particles) and check their hook id,
 * source entity and chat line. A static Forge listener, registered once for the class, records
 * into STARTED every sound that really starts on the client. The editor tests open their screens
 * through the lmdebug_edit client command, tune values by pressing buttons, and check the JSON
 * written under config. They then pick a second Pryzene with the wand and confirm it loads the
 * same per-type file.
 */
package com.pelsaria.client.debug;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelsaria.client.particle.AuroraFlameParticle;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.DebugResourceHookBroadcaster;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.ModItems;
import com.pelsaria.particle.StarParticleOptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.Particle;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 83, 84, 86: boss sounds and spawns reach the debug trace with their server hooks; /lmdebug_edit opens the event editor and from there the Particle Animator. */
class DebugTraceTest {
    /**
     * Sound event id of the bow charge. It is used both to find the cue in the trace and to check
     * in STARTED that the sound really played.
     */
    private static final String BOW_CHARGE = "pelsaria:pryzene_bow_charge";
    /** Sounds that really started on the client (after every edit), by id. */
    private static final List<String> STARTED = new ArrayList<>();

    static {
        // The listener runs at LOWEST priority with receiveCanceled false, so it runs after the
        // other handlers and never sees a cancelled event. A sound dropped or changed by an edit
        // is therefore recorded as it finally stands. Events that carry a null sound are skipped.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, PlaySoundEvent.class, e -> {
            if (e.getSound() != null) STARTED.add(e.getSound().m_7904_().toString());
        });
    }

    /**
     * Each test instance gets its own DevWorld, whose cleanUp puts guarded files back and
     * unfreezes the client.
     */
    private final DevWorld w = new DevWorld();

    @AfterEach
    void cleanUp() { w.cleanUp(); }

    /** Selects the Pryzene with the Boss Debug Wand and previews Aurora Arrow from the hub. */
    private Pryzene previewAuroraArrow() {
        // The wand's saved target file starts absent, and cleanUp restores whatever was there
        // before.
        w.guard("config/pelsaria_debug_wand_target.txt");
        Pryzene boss = spawn(w.host.level, ModEntities.PRYZENE.get(), 0.5, 64, 6.5);
        w.host.tick(1);
        w.hold(ModItems.DEBUG_WAND.get());
        // The sneak-use chooses the boss as the wand's target. After one more tick,
        // DebugWandScreen must be the open screen.
        w.sneakUseOn(boss);
        w.host.tick(1);
        w.screen(DebugWandScreen.class);
        // Cleared right before GO, so STARTED holds only the sounds this preview started.
        STARTED.clear();
        w.press("GO");
        return boss;
    }

    /** The traced bow charge's chat-link command, then the event editor's Particle Editor button. */
    private void openParticleAnimatorFromTheEditLink() throws CommandSyntaxException {
        // The command carries the bow charge cue's sequence number, just as its chat link would.
        // bowCharge must find a cue at this point.
        w.host.clientCommands.execute("lmdebug_edit sound " + bowCharge().sequence(), new CommandSourceStack());
        w.host.tick(1);
        w.screen(DebugResourceEventScreen.class);
        w.press("Particle Editor");
        w.screen(ParticleAnimatorScreen.class);
        // Layer is pressed only when it is shown, so the helper works whichever animator page
        // comes up first.
        if (w.shows("Layer")) w.press("Layer");
    }

    /**
     * Returns the first traced sound cue with the bow charge id, or null when the trace has none.
     * Callers check the result with assertNotNull.
     */
    private DebugTraceController.SoundCue bowCharge() {
        return DebugTraceController.soundCues().stream().filter(c -> c.eventId().equals(BOW_CHARGE)).findFirst().orElse(null);
    }

    @Test
    void soundsAndHelpersOfTheDebugBossReachTheTimelineWithTheServerHookAndAnEditLink() {
        Pryzene boss = previewAuroraArrow();
        // After GO, the freeze controller must report at least one active debug session.
        assertTrue(DebugFreezeController.hasActiveDebugSessions());
        DebugTraceController.SoundCue cue = bowCharge();
        assertNotNull(cue, "traced: " + DebugTraceController.soundCues());
        // the hook is the server code that played it, sent along by DebugResourceHookPacket
        assertTrue(cue.hookId().startsWith("com.pelsaria.entity.custom.Pryzene#"), cue.hookId());
        assertEquals("pelsaria:pryzene", cue.sourceEntityType());
        // The cue's source must be this exact boss, matched by entity id as well as by type.
        assertEquals(boss.m_19879_(), cue.sourceEntityId());
        assertTrue(STARTED.contains(BOW_CHARGE));
        // The chat trace line is matched by its prefix: ability name, tick 0, the SOUND tag, the
        // id, two spaces, then the source entity name.
        assertTrue(w.messages().stream().anyMatch(m -> m.startsWith("[Boss Debug Aurora Arrow t=0] SOUND: " + BOW_CHARGE + "  @ Pryzene.")), w.messages().toString());

        // the arrow the boss looses is captured as a helper entity on the timeline
        for (int i = 0; i < 80 && DebugTraceController.entityCues().isEmpty(); i++) w.host.tick(1);
        // The loop above ticks at most 80 times and stops as soon as any entity cue exists. The
        // arrow is then searched for among all entity cues by its type id.
        assertTrue(DebugTraceController.entityCues().stream().anyMatch(c -> c.entityType.equals("pelsaria:aurora_arrow")));
    }

    /** What the server-side particle mixin does for a boss's sendParticles. */
    private void serverBurst(StarParticleOptions star, Pryzene boss) {
        // Spawns at the boss position one block up. The hook is recorded from the calling code, so
        // the particle's cue is filed under DebugTraceTest#serverBurst, not under Pryzene.
        DebugResourceHookBroadcaster.particle(w.host.level, star, boss.m_20185_(), boss.m_20186_() + 1, boss.m_20189_());
    }

    @Test
    void aParticleAtTheDebugBossIsTracedUnderItsServerHookAndADisabledEditDropsIt() {
        Pryzene boss = previewAuroraArrow();
        // The same options object goes both to the server hook and to the client runtime, so both
        // sides refer to one particle.
        StarParticleOptions star = new StarParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
        serverBurst(star, boss);
        w.host.tick(1);
        // the client level's particle add, as its mixin wraps it
        double x = boss.m_20185_(), y = boss.m_20186_() + 1, z = boss.m_20189_();
        // begin returning false means the spawn goes ahead with no edit applied. Each begin is
        // paired with end, the way the client mixin wraps the add.
        assertFalse(DebugResourceParticleRuntime.begin(w.host.clientLevel, star, x, y, z, 0, 0, 0));
        DebugResourceParticleRuntime.end();
        DebugTraceController.ParticleCue cue = DebugTraceController.particleCues().stream()
                .filter(c -> c.particleId().equals("pelsaria:star")).findFirst().orElse(null);
        assertNotNull(cue, "traced: " + DebugTraceController.particleCues().size());
        // The hook id begins with this class and serverBurst, the method that called
        // DebugResourceHookBroadcaster.
        assertTrue(cue.hookId().startsWith(DebugTraceTest.class.getName() + "#serverBurst"), cue.hookId());
        assertEquals(boss.m_19879_(), cue.sourceEntityId());

        // Disables the edit stored under this hook and particle id, so the next matching client
        // spawn should be dropped.
        DebugResourceEditController.edit(cue.hookId(), DebugResourceEditController.Kind.PARTICLE, cue.particleId()).enabled = false;
        serverBurst(star, boss);
        w.host.tick(1);
        assertTrue(DebugResourceParticleRuntime.begin(w.host.clientLevel, star, x, y, z, 0, 0, 0), "a disabled edit drops the spawn");
        // Once begin has dropped the spawn, no edit is left current.
        assertNull(DebugResourceParticleRuntime.currentEdit());
    }

    @Test
    void lmdebugEditOpensTheEventEditorWhoseTuningIsSavedForTheBossTypeAndReloaded() throws CommandSyntaxException {
        // Resource edits are saved once per boss type, in a file named after pelsaria:pryzene. The
        // guard makes the test start without it.
        Path edits = w.guard("config/pelsaria_resource_events/pelsaria_pryzene.json");
        previewAuroraArrow();
        DebugTraceController.SoundCue cue = bowCharge();
        assertNotNull(cue);
        // a sequence the trace never printed opens nothing
        w.host.clientCommands.execute("lmdebug_edit sound 99999", new CommandSourceStack());
        w.host.tick(1);
        // The reply to the unknown sequence is read from the newest chat message.
        assertTrue(w.messages().get(w.messages().size() - 1).contains("no longer available"));
        // the chat link's command
        assertEquals(1, w.host.clientCommands.execute("lmdebug_edit sound " + cue.sequence(), new CommandSourceStack()));
        w.host.tick(1);
        w.screen(DebugResourceEventScreen.class);
        assertFalse(w.shows("Sounds"), "opened on the sounds of the event");
        w.press("Browse + add sound");
        // Picks the first catalog entry and clicks it by the friendly name AbilityAssetCatalog
        // gives it, so the test does not depend on which sound that is.
        String pick = DebugResourceEditController.soundCatalog().get(0);
        w.press(AbilityAssetCatalog.friendlyResourceName(pick));
        // first row of steppers: the time offset, one tick later per click
        w.press("+");
        w.press("+");
        // The file is read straight after the presses, with no Save button pressed. Two clicks
        // should give time_offset_ticks 2.
        JsonObject saved = JsonParser.parseString(w.read(edits)).getAsJsonObject();
        assertEquals("pelsaria:pryzene", saved.get("entity_type").getAsString());
        JsonObject tuned = saved.getAsJsonArray("added").get(0).getAsJsonObject();
        assertEquals(pick, tuned.get("resource").getAsString());
        assertEquals(2, tuned.get("time_offset_ticks").getAsInt());
        // The hook the added sound is stored under, used further down to look the addition up
        // again.
        String hook = tuned.get("hook").getAsString();

        // another Pryzene chosen with the wand reads the type file back
        Pryzene other = spawn(w.host.level, ModEntities.PRYZENE.get(), 6.5, 64, 6.5);
        w.host.tick(1);
        // Choosing a second Pryzene reloads the pryzene type file. The added sound comes back
        // under the same hook with its offset of 2.
        w.sneakUseOn(other);
        w.host.tick(1);
        assertEquals(2, DebugResourceEditController.addedFor(hook, DebugResourceEditController.Kind.SOUND).get(0).timeOffsetTicks);
    }

    @Test
    void particleAnimatorLayersPlayOnTheTimelineAndAreSavedForTheBossType() throws CommandSyntaxException {
        // Particle Animator projects are likewise saved once per boss type.
        Path project = w.guard("config/pelsaria_particle_animator/pelsaria_pryzene.json");
        Pryzene boss = previewAuroraArrow();
        openParticleAnimatorFromTheEditLink();
        // The animator session is bound to the chosen boss by UUID and starts with a single layer.
        assertEquals(boss.m_20148_(), ParticleAnimatorController.session().entityUuid);
        assertEquals(1, ParticleAnimatorController.session().layers.size());
        w.press("+ Layer");
        assertEquals(2, ParticleAnimatorController.session().layers.size());
        // The particle list is taken once, then AuroraFlameParticle is counted before Play and
        // again after three ticks.
        List<Particle> particles = w.host.minecraft.f_91061_.hostParticles();
        long flames = particles.stream().filter(AuroraFlameParticle.class::isInstance).count();
        w.press("Play");
        w.host.tick(3);
        // two layers of 40 particles a second each, from the emitters at the boss
        assertTrue(particles.stream().filter(AuroraFlameParticle.class::isInstance).count() >= flames + 8);
        // The playhead advances by one for each tick while playing.
        assertEquals(3, ParticleAnimatorController.session().playhead);

        // Going back from the animator writes the project, and the saved file must hold both
        // layers.
        w.press("← Back");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        assertEquals(2, saved.getAsJsonArray("layers").size());

        Pryzene other = spawn(w.host.level, ModEntities.PRYZENE.get(), 6.5, 64, 6.5);
        w.host.tick(1);
        w.sneakUseOn(other);
        w.host.tick(1);
        // GO previews again for the newly chosen boss, so the edit link is followed from this
        // boss's trace.
        w.press("GO");
        openParticleAnimatorFromTheEditLink();
        assertEquals(other.m_20148_(), ParticleAnimatorController.session().entityUuid);
        // The session now follows the second boss and has loaded the two layers saved for the
        // type.
        assertEquals(2, ParticleAnimatorController.session().layers.size());
    }
}

/*
 * Drives the Animation Wand's editor on a spawned vampire boss through DevWorld. The first test
 * opens the Particle Painter, bursts and saves its emitter, then checks that the saved settings
 * reach a second boss of the same type. The second test saves a move preset over an unreadable
 * presets file, then exports a development pack and opens the zip to recheck its manifest and
 * checksum file against SHA-256 digests of the packed bytes. Each path a test writes is first
 * passed to w.guard or w.guardDir, and cleanUp runs after every test.
 */
package com.pelsaria.client.debug;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.client.particle.AuroraFlameParticle;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.item.ModItems;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.particle.Particle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 85 and 87: the Particle Painter and the before/after presets with the development export pack, reached from
 * the Animation Wand's editor through its Particles and Export pages.
 */
class PainterAndExportTest {
    /**
     * JUnit builds a new test instance for each test method by default, so every test gets its own
     * DevWorld.
     */
    private final DevWorld w = new DevWorld();

    /**
     * Runs after every test, failing ones included, so whatever the DevWorld set up is torn down
     * before the next test.
     */
    @AfterEach
    void cleanUp() { w.cleanUp(); }

    /** Sneak-uses the Animation Wand on the boss and switches its editor to the given page. */
    private void openEditorPage(Vampire vampire, String page) {
        w.hold(ModItems.ANIMATION_WAND.get());
        w.sneakUseOn(vampire);
        w.screen(AnimationEditorScreen.class);
        // The page button is pressed only when the screen shows it; otherwise the editor stays on
        // whichever page it opened.
        if (w.shows(page)) w.press(page);
    }

    @Test
    void particlePainterBurstsItsEmitterAtTheBossAndKeepsItPerBossType() {
        // The painter project file is named per boss type, which is why the second vampire below
        // finds the shape saved for the first.
        Path project = w.guard("config/pelsaria_particle_painter/pelsaria_vampire.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        openEditorPage(vampire, "Particles");
        w.press("Open Particle Painter");
        w.screen(ParticlePainterScreen.class);
        if (w.shows("Emitter")) w.press("Emitter");
        ParticlePainterController.Settings emitter = ParticlePainterController.session().settings;
        // The emitter starts at the boss: its y is the boss's m_20186_ plus 0.55 times its
        // m_20206_, within 1e-6.
        assertEquals(vampire.m_20186_() + vampire.m_20206_() * 0.55, emitter.y, 1e-6);
        // The shape button is labelled with the current shape, and pressing it moves POINT to
        // LINE; the settings object fetched above changes in place, so no re-read of the session
        // is needed.
        w.press("Shape: POINT");
        assertEquals(ParticlePainterController.Shape.LINE, emitter.shape);
        // The particle list is held as a reference, so its size is read once before and once after
        // Burst.
        List<Particle> particles = w.host.minecraft.f_91061_.hostParticles();
        int before = particles.size();
        w.press("Burst");
        // One Burst adds exactly 48 particles, and every added one must be an AuroraFlameParticle.
        assertEquals(before + 48, particles.size());
        assertTrue(particles.subList(before, particles.size()).stream().allMatch(AuroraFlameParticle.class::isInstance));

        w.press("Save");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        // The shape is stored lower-case under the settings object.
        assertEquals("line", saved.getAsJsonObject("settings").get("shape").getAsString());

        // A new session opens on this boss's UUID but already carries LINE, loaded from the
        // per-type file saved above.
        Vampire other = spawn(w.host.level, ModEntities.VAMPIRE.get(), 4.5, 64, 4.5);
        w.host.tick(1);
        openEditorPage(other, "Particles");
        w.press("Open Particle Painter");
        assertEquals(other.m_20148_(), ParticlePainterController.session().entityUuid);
        assertEquals(ParticlePainterController.Shape.LINE, ParticlePainterController.session().settings.shape);
    }

    @Test
    void presetIsSavedAndTheExportPackIsAValidatedZipWithManifestAndChecksums() throws IOException {
        Path presets = w.guard("pelsaria_debug_exports/presets/pelsaria_vampire_presets.json");
        // The .bak path is guarded as well, because Save creates it beside the presets file.
        Path keptAside = w.guard("pelsaria_debug_exports/presets/pelsaria_vampire_presets.json.bak");
        // A presets file that cannot be read is copied aside before Save replaces it.
        Files.createDirectories(presets.getParent());
        Files.writeString(presets, "{\"moves\": {");
        Path packs = w.guardDir("pelsaria_debug_exports/development_packs");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        // The move name is read from the client-side copy of the boss.
        Vampire seen = w.client(vampire);
        openEditorPage(vampire, "Export");
        w.press("Presets");
        w.screen(DevelopmentPresetScreen.class);
        w.press("Save");
        String move = DevelopmentPresetController.currentMoveName(seen);
        // Presets are keyed by move name under moves; Save adds a preset named "<move> Variant",
        // marks it selected and keeps original and working entries beside it.
        JsonObject saved = JsonParser.parseString(w.read(presets)).getAsJsonObject().getAsJsonObject("moves").getAsJsonObject(move);
        assertEquals(move + " Variant", saved.get("selected").getAsString());
        assertTrue(saved.getAsJsonObject("presets").has(move + " Variant"));
        assertTrue(saved.has("original") && saved.has("working"));
        // The kept-aside copy must hold the broken text exactly as written.
        assertEquals("{\"moves\": {", w.read(keptAside));

        // The preset screen is replaced through m_91152_(null) before the editor is reopened on
        // the Export page.
        w.host.minecraft.m_91152_(null);
        openEditorPage(vampire, "Export");
        w.press("Validate + Export Dev Pack");
        Path zip = Path.of(DevelopmentExportController.lastExportPath());
        // The zip must lie inside the guarded packs directory; lastStatus serves as the failure
        // message so a refused export shows its reason.
        assertTrue(zip.startsWith(packs.toAbsolutePath()) && Files.isRegularFile(zip), DevelopmentExportController.lastStatus());
        assertTrue(DevelopmentExportController.lastStatus().startsWith("VALIDATED"));
        try (ZipFile pack = new ZipFile(zip.toFile())) {
            JsonObject manifest = JsonParser.parseString(text(pack, "manifest.json")).getAsJsonObject();
            // The manifest ties the pack to the exported boss by UUID.
            assertEquals(vampire.m_20148_().toString(), manifest.get("entity_uuid").getAsString());
            // every manifested payload and every checksum line matches the packed bytes
            for (String name : manifest.getAsJsonObject("payload_files").keySet())
                assertEquals(manifest.getAsJsonObject("payload_files").getAsJsonObject(name).get("sha256").getAsString(), sha256(pack, name), name);
            List<String> lines = text(pack, "checksums.sha256").lines().toList();
            // The checksum file lists every entry but itself, hence pack.size() - 1 lines.
            assertEquals(pack.size() - 1, lines.size());
            // Each line is 64 hex digits, two separator characters, then the entry name, so
            // substring(0, 64) is the hash and substring(66) the name; a line ending in "
            // manifest.json" yields the name manifest.json.
            for (String line : lines) assertEquals(line.substring(0, 64), sha256(pack, line.substring(66)), line);
            // The exported presets carry the variant saved earlier in this test.
            assertTrue(text(pack, "development_presets.json").contains(move + " Variant"));
        }
    }

    private static String text(ZipFile zip, String name) throws IOException {
        return new String(bytes(zip, name), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        // A missing entry fails with its name as the message instead of a NullPointerException
        // further on.
        assertNotNull(entry, name);
        try (var in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }

    private static String sha256(ZipFile zip, String name) throws IOException {
        try {
            // HexFormat.of() gives lower-case hex, the form compared against the manifest and
            // checksum lines.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes(zip, name)));
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Keeps a static in-memory set of resource-event edits and added events for one selected entity
 * type, loaded lazily from that type's JSON file and rewritten in full on every saveNow call.
 * select switches the active type and forces a reload through ensureLoaded, which every lookup
 * calls first. edit hands out live Edit objects that callers change in place and must persist with
 * saveNow, because selecting another entity clears memory and rereads the file. The find methods
 * try the exact hook key, then a catalog hook derived from the current boss and ability;
 * findRuntimeByResource finally accepts a single match by kind and resource. The value and tick
 * step sizes travel in the same file, and the sound, voice and particle id lists are built once
 * and cached.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side store of resource-event edits for the selected entity type. State is static and
 * covers one type at a time, persisted to config/pelsaria_resource_events/<type>.json.
 */
public final class DebugResourceEditController {
    /**
     * Stored in JSON by name(), so renaming a constant makes older entries of that kind load as
     * SOUND through parseKind.
     */
    public enum Kind { SOUND, VOICE, PARTICLE }

    /**
     * EDITS lookups rely on record equality over all three fields; callers pass hook and resource
     * through safe so null becomes "", while loaded keys use "unknown" for a missing hook.
     */
    public record Key(String hookId, Kind kind, String originalResource) {
        /**
         * Fields are joined with "|", e.g. hookId "h1", SOUND and "pelsaria:x" give
         * "h1|SOUND|pelsaria:x".
         */
        public String stableId() { return hookId + "|" + kind.name() + "|" + originalResource; }
    }

    /**
     * One mutable set of overrides per Key, handed out by reference, so UI changes land in EDITS
     * directly and reach disk only when saveNow runs.
     */
    public static final class Edit {
        public boolean enabled = true;
        public String replacementResource = "";
        // 0 = no time offset.
        public int timeOffsetTicks = 0;
        // 1.0 = unchanged.
        public float volume = 1.0F;
        // 1.0 = unchanged.
        public float pitch = 1.0F;
        public float count = 1.0F;
        public float spread = 1.0F;
        public float speed = 1.0F;
        public float glow = 0.0F;
        public float alpha = 1.0F;

        /**
         * A null or blank replacement, such as "  ", means keep the original; any other string
         * replaces it.
         */
        public String effectiveResource(String original) {
            return replacementResource == null || replacementResource.isBlank() ? original : replacementResource;
        }

        /**
         * Restores the same values as the field initialisers; a new field needs adding here, in
         * writeEdit and in readEdit.
         */
        public void reset() {
            enabled = true;
            replacementResource = "";
            timeOffsetTicks = 0;
            volume = 1.0F;
            pitch = 1.0F;
            count = 1.0F;
            spread = 1.0F;
            speed = 1.0F;
            glow = 0.0F;
            alpha = 1.0F;
        }
    }

    /**
     * An extra event attached to a hook rather than an override of an existing one; it is matched
     * by kind and hookId, and id is what removeAdded uses to find it.
     */
    public static final class AddedEvent {
        public String id = "";
        public String hookId = "";
        public Kind kind = Kind.SOUND;
        public String resource = "";
        public int timeOffsetTicks = 0;
        public float volume = 1.0F;
        public float pitch = 1.0F;
        public float count = 1.0F;
        public float spread = 1.0F;
        public float speed = 1.0F;
        public float glow = 0.0F;
        public float alpha = 1.0F;
        public boolean enabled = true;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Insertion order is kept, so the saved "edits" array follows the order in which entries were
     * created or loaded.
     */
    private static final Map<Key, Edit> EDITS = new LinkedHashMap<>();
    private static final List<AddedEvent> ADDED = new ArrayList<>();
    private static UUID selectedUuid;
    /**
     * Starts as "unknown", so a saveNow before any select writes unknown.json.
     */
    private static String selectedEntityType = "unknown";
    /**
     * Reset by select on a change; ensureLoaded sets it before reading, so a missing or unreadable
     * file is not reread on each lookup.
     */
    private static boolean loaded;
    /**
     * Filled on first request and never reset in this class.
     */
    private static List<String> lunarSounds;
    private static List<String> lunarVoices;
    private static List<String> lunarParticles;
    /**
     * Global rather than per type, but saved into whichever type file is active and restored from
     * it; a file without them leaves the current values.
     */
    private static float valueStep = 0.05F;
    private static int tickStep = 1;

    private DebugResourceEditController() {}

    public static void select(LivingEntity entity) {
        if (entity == null) return;
        // When the registry lookup yields null, the type string falls back to toString of the same
        // value.
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String nextType = type == null ? entity.m_6095_().toString() : type.toString();
        // Same UUID and type: nothing is cleared and ensureLoaded returns at once. A different
        // entity of the same type still clears memory and rereads the same file, dropping changes
        // not yet saved.
        boolean changed = selectedUuid == null || !selectedUuid.equals(entity.m_20148_()) || !nextType.equals(selectedEntityType);
        selectedUuid = entity.m_20148_();
        selectedEntityType = nextType;
        if (changed) { loaded = false; EDITS.clear(); ADDED.clear(); }
        ensureLoaded();
    }

    public static float valueStep() { return valueStep; }
    public static int tickStep() { return tickStep; }
    public static void cycleValueStep() {
        float[] steps = {0.01F, 0.05F, 0.10F, 0.25F, 0.50F, 1.00F};
        int current = 0;
        // The tolerance absorbs float rounding from JSON. A value not in the list, such as 0.3
        // loaded from a file, leaves current at 0, so the next step is 0.05. 1.00 wraps to 0.01.
        for (int i = 0; i < steps.length; i++) if (Math.abs(steps[i] - valueStep) < 0.0001F) { current = i; break; }
        // Example: 0.25 sits at index 3, so the next step is 0.50.
        valueStep = steps[(current + 1) % steps.length];
        // The new step is written to the active type's file straight away.
        saveNow();
    }
    public static void cycleTickStep() {
        int[] steps = {1, 2, 5, 10, 20};
        int current = 0;
        // A value not in the list, such as 3 from a file, leaves current at 0, so the next step is
        // 2; 20 wraps to 1.
        for (int i = 0; i < steps.length; i++) if (steps[i] == tickStep) { current = i; break; }
        tickStep = steps[(current + 1) % steps.length];
        saveNow();
    }

    /**
     * Example: "pelsaria:soothsayer_line2" gives VOICE, "pelsaria:boss_roar" gives SOUND; null is
     * treated as SOUND.
     */
    public static Kind soundKind(String id) {
        if (id == null) return Kind.SOUND;
        String p = id.toLowerCase(Locale.ROOT);
        // Spoken soothsayer lines and numbered line ids count as voice assets;
        // everything else stays a plain sound.
        boolean catheryllaVoice = p.contains("soothsayer_") && (p.contains("_line"));
        catheryllaVoice = catheryllaVoice || p.contains("soothsayer_idle")
                || p.contains("soothsayer_hurt")
                || p.contains("soothsayer_star_summon1")
                || p.contains("soothsayer_star_summon2")
                || p.contains("soothsayer_star_summon3")
                || p.contains("soothsayer_mirror_summon_line");
        catheryllaVoice = catheryllaVoice || p.contains("_line1") || p.contains("_line2") || p.contains("_line3") || p.contains("_line4") || p.contains("_line5");
        // Any id containing "voice" also counts as VOICE, whatever the other checks say.
        return p.contains("voice") || p.contains("voiceline") || catheryllaVoice ? Kind.VOICE : Kind.SOUND;
    }

    public static Edit edit(String hookId, Kind kind, String originalResource) {
        ensureLoaded();
        Key key = new Key(safe(hookId), kind, safe(originalResource));
        // The first request creates and stores a default Edit without saving, so merely asking for
        // an event adds an entry that the next saveNow writes.
        return EDITS.computeIfAbsent(key, ignored -> new Edit());
    }

    /**
     * Read-only lookup. It does not create empty edits for events that were
     * never touched in the editor. Tries the exact hook first, then falls back
     * to the catalog hook resolved against the current ability.
     */
    @Nullable
    public static Edit find(String hookId, Kind kind, String originalResource) {
        ensureLoaded();
        Edit exact = EDITS.get(new Key(safe(hookId), kind, safe(originalResource)));
        if (exact != null) return exact;
        // The catalog fallback only runs while a boss is available; otherwise an unmatched exact
        // key gives null.
        LivingEntity boss = MoveWorkspaceController.boss();
        if (boss == null) return null;
        String catalogHook = AbilityAssetCatalog.catalogHookId(boss, DebugTraceController.currentAbility(), kind, originalResource);
        return EDITS.get(new Key(catalogHook, kind, safe(originalResource)));
    }

    /**
     * Lookup by resource alone. First resolves the catalog hook, then allows a
     * unique same-kind/same-resource edit anywhere in the active entity edit
     * file; returns null if several different edits match.
     */
    @Nullable
    public static Edit findRuntimeByResource(Kind kind, String originalResource) {
        ensureLoaded();
        String resource = safe(originalResource);
        LivingEntity boss = MoveWorkspaceController.boss();
        if (boss != null) {
            String catalogHook = AbilityAssetCatalog.catalogHookId(boss, DebugTraceController.currentAbility(), kind, resource);
            Edit catalog = EDITS.get(new Key(catalogHook, kind, resource));
            if (catalog != null) return catalog;
        }
        // Each key owns its own Edit instance, so a second matching key always returns null; no
        // match also gives null.
        Edit only = null;
        for (Map.Entry<Key, Edit> entry : EDITS.entrySet()) {
            Key key = entry.getKey();
            if (key.kind() != kind || !resource.equals(key.originalResource())) continue;
            if (only != null && only != entry.getValue()) return null;
            only = entry.getValue();
        }
        return only;
    }

    public static List<AddedEvent> addedFor(String hookId, Kind kind) {
        ensureLoaded();
        // A new list, but its elements are the live AddedEvent objects, so changing them changes
        // the stored state.
        ArrayList<AddedEvent> out = new ArrayList<>();
        String requested = safe(hookId);
        for (AddedEvent e : ADDED) if (e.kind == kind && requested.equals(e.hookId)) out.add(e);
        return out;
    }

    public static List<AddedEvent> addedForRuntime(String hookId, Kind kind, String originalResource) {
        ensureLoaded();
        // Exact-hook events come first; catalog-hook events are appended after them. contains
        // compares by identity, since AddedEvent has no equals of its own.
        ArrayList<AddedEvent> out = new ArrayList<>(addedFor(hookId, kind));
        LivingEntity boss = MoveWorkspaceController.boss();
        if (boss != null) {
            String catalogHook = AbilityAssetCatalog.catalogHookId(boss, DebugTraceController.currentAbility(), kind, originalResource);
            // When the catalog hook equals the given hook, the first pass already covered it.
            if (!catalogHook.equals(hookId)) {
                for (AddedEvent e : ADDED) {
                    if (e.kind == kind && catalogHook.equals(e.hookId) && !out.contains(e)) out.add(e);
                }
            }
        }
        return out;
    }

    /**
     * Unlike edit, this saves at once; the resource is stored as given, without safe.
     */
    public static AddedEvent addEvent(String hookId, Kind kind, String resource) {
        AddedEvent e = new AddedEvent();
        e.id = UUID.randomUUID().toString();
        e.hookId = safe(hookId);
        e.kind = kind;
        e.resource = resource;
        ADDED.add(e);
        saveNow();
        return e;
    }

    public static void removeAdded(String id) {
        // Matches by id string; a null id matches no event.
        ADDED.removeIf(e -> e.id.equals(id));
        saveNow();
    }

    public static List<String> soundCatalog() {
        // Sounds and voices split the same registry, so each pelsaria sound id appears in exactly
        // one of the two lists.
        if (lunarSounds == null) lunarSounds = buildSoundCatalog(false);
        return lunarSounds;
    }

    public static List<String> voiceCatalog() {
        if (lunarVoices == null) lunarVoices = buildSoundCatalog(true);
        return lunarVoices;
    }

    public static List<String> particleCatalog() {
        if (lunarParticles == null) {
            ArrayList<String> ids = new ArrayList<>();
            for (String id : ParticlePainterController.supportedParticleIds()) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                // Only ids in the pelsaria namespace are listed.
                if (rl != null && "pelsaria".equals(rl.m_135827_())) ids.add(id);
            }
            // Sorted, then copied into an unmodifiable list so callers cannot change the cached
            // catalog.
            ids.sort(Comparator.naturalOrder());
            lunarParticles = List.copyOf(ids);
        }
        return lunarParticles;
    }

    private static List<String> buildSoundCatalog(boolean voiceOnly) {
        ArrayList<String> ids = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_256894_.m_6566_()) {
            if (!"pelsaria".equals(id.m_135827_())) continue;
            // soundKind only returns VOICE or SOUND, which is why the voiceOnly flag splits the
            // ids cleanly.
            boolean voice = soundKind(id.toString()) == Kind.VOICE;
            if (voice == voiceOnly) ids.add(id.toString());
        }
        ids.sort(Comparator.naturalOrder());
        return List.copyOf(ids);
    }

    public static void saveNow() {
        if (selectedEntityType == null || selectedEntityType.isBlank()) return;
        // Any failure is logged and swallowed; the caller is not told and memory keeps the unsaved
        // state.
        try {
            Path path = path();
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("format", "pelsaria_resource_event_edits_v1");
            root.addProperty("entity_type", selectedEntityType);
            root.addProperty("value_step", valueStep);
            root.addProperty("tick_step", tickStep);
            JsonArray edits = new JsonArray();
            for (Map.Entry<Key, Edit> en : EDITS.entrySet()) {
                Key k = en.getKey(); Edit e = en.getValue();
                JsonObject o = new JsonObject();
                o.addProperty("hook", k.hookId());
                o.addProperty("kind", k.kind().name());
                o.addProperty("original", k.originalResource());
                writeEdit(o, e);
                edits.add(o);
            }
            root.add("edits", edits);
            JsonArray added = new JsonArray();
            for (AddedEvent e : ADDED) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id); o.addProperty("hook", e.hookId); o.addProperty("kind", e.kind.name());
                o.addProperty("resource", e.resource); o.addProperty("enabled", e.enabled);
                o.addProperty("time_offset_ticks", e.timeOffsetTicks);
                o.addProperty("volume", e.volume); o.addProperty("pitch", e.pitch); o.addProperty("count", e.count);
                o.addProperty("spread", e.spread); o.addProperty("speed", e.speed); o.addProperty("glow", e.glow); o.addProperty("alpha", e.alpha);
                added.add(o);
            }
            root.add("added", added);
            // The whole state is written each time, and TRUNCATE_EXISTING removes any longer old
            // content.
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (Exception ex) { PelsaRia.LOGGER.warn("Could not save resource-event edits", ex); }
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Clearing before reading keeps entries from the previous type out of the new one.
        loaded = true; EDITS.clear(); ADDED.clear();
        Path path = path();
        // With no file the type starts empty, and the step sizes stay as they were.
        if (!Files.isRegularFile(path)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // Loaded steps are not checked against the cycle lists; the next cycle call moves an
            // unlisted value to the list's second entry.
            if (root.has("value_step")) valueStep = root.get("value_step").getAsFloat();
            if (root.has("tick_step")) tickStep = root.get("tick_step").getAsInt();
            if (root.has("edits")) {
                for (JsonElement el : root.getAsJsonArray("edits")) {
                    JsonObject o = el.getAsJsonObject();
                    Kind kind = parseKind(o, "kind", Kind.SOUND);
                    // A missing hook becomes "unknown", and a missing original becomes "".
                    Key k = new Key(get(o, "hook", "unknown"), kind, get(o, "original", ""));
                    Edit e = new Edit(); readEdit(o, e); EDITS.put(k, e);
                }
            }
            if (root.has("added")) {
                for (JsonElement el : root.getAsJsonArray("added")) {
                    JsonObject o = el.getAsJsonObject(); AddedEvent e = new AddedEvent();
                    // An entry without an id gets a fresh random one on each load until a save
                    // writes it back, after which it stays the same.
                    e.id = get(o, "id", UUID.randomUUID().toString()); e.hookId = get(o, "hook", "unknown");
                    e.kind = parseKind(o, "kind", Kind.SOUND); e.resource = get(o, "resource", "");
                    if (o.has("enabled")) e.enabled = o.get("enabled").getAsBoolean();
                    if (o.has("time_offset_ticks")) e.timeOffsetTicks = o.get("time_offset_ticks").getAsInt();
                    if (o.has("volume")) e.volume = o.get("volume").getAsFloat(); if (o.has("pitch")) e.pitch = o.get("pitch").getAsFloat();
                    if (o.has("count")) e.count = o.get("count").getAsFloat(); if (o.has("spread")) e.spread = o.get("spread").getAsFloat();
                    if (o.has("speed")) e.speed = o.get("speed").getAsFloat(); if (o.has("glow")) e.glow = o.get("glow").getAsFloat();
                    if (o.has("alpha")) e.alpha = o.get("alpha").getAsFloat();
                    ADDED.add(e);
                }
            }
        } catch (Exception ex) {
            PelsaRia.LOGGER.warn("Could not load resource-event edits {}", path, ex);
            // The unread file is copied aside, so the next save cannot lose the edits it holds.
            DevelopmentExportController.keepUnreadableCopy(path);
        }
    }

    /**
     * Key names must match readEdit exactly; a renamed key would be silently ignored on load.
     */
    private static void writeEdit(JsonObject o, Edit e) {
        o.addProperty("enabled", e.enabled); o.addProperty("replacement", e.replacementResource);
        o.addProperty("time_offset_ticks", e.timeOffsetTicks);
        o.addProperty("volume", e.volume); o.addProperty("pitch", e.pitch); o.addProperty("count", e.count);
        o.addProperty("spread", e.spread); o.addProperty("speed", e.speed); o.addProperty("glow", e.glow); o.addProperty("alpha", e.alpha);
    }
    /**
     * Only fields present in the JSON are overwritten, so missing ones keep the Edit defaults,
     * such as volume 1.0.
     */
    private static void readEdit(JsonObject o, Edit e) {
        if (o.has("enabled")) e.enabled = o.get("enabled").getAsBoolean();
        if (o.has("replacement")) e.replacementResource = o.get("replacement").getAsString();
        if (o.has("time_offset_ticks")) e.timeOffsetTicks = o.get("time_offset_ticks").getAsInt();
        if (o.has("volume")) e.volume = o.get("volume").getAsFloat(); if (o.has("pitch")) e.pitch = o.get("pitch").getAsFloat();
        if (o.has("count")) e.count = o.get("count").getAsFloat(); if (o.has("spread")) e.spread = o.get("spread").getAsFloat();
        if (o.has("speed")) e.speed = o.get("speed").getAsFloat(); if (o.has("glow")) e.glow = o.get("glow").getAsFloat();
        if (o.has("alpha")) e.alpha = o.get("alpha").getAsFloat();
    }
    /**
     * A missing field yields the fallback's name; an unknown name makes valueOf throw, which also
     * returns the fallback.
     */
    private static Kind parseKind(JsonObject o, String name, Kind fallback) { try { return Kind.valueOf(get(o, name, fallback.name())); } catch (Exception ex) { return fallback; } }
    private static String get(JsonObject o, String name, String fallback) { return o.has(name) ? o.get(name).getAsString() : fallback; }
    private static String safe(String s) { return s == null ? "" : s; }
    private static Path path() {
        // Runs of characters outside a-z, 0-9, dot, underscore and dash collapse to one "_", so
        // "pelsaria:Big Boss" becomes "pelsaria_big_boss.json".
        String safe = selectedEntityType == null ? "unknown" : selectedEntityType.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("pelsaria_resource_events").resolve(safe + ".json");
    }
}

/*
 * Keeps inspector tuning sessions in memory, one per entity UUID, and stores each session as a
 * pretty-printed JSON project file. select creates or reuses a session, reads its file once, and
 * marks the inspector open. The accessors then act on the session of the current selection; when
 * nothing is selected or the inspector is closed, they return neutral values such as 1.0
 * multipliers, null, or fresh objects that are not stored. saveNow and applyPresetSnapshotFor
 * write sessions through toJson, and load and applyPresetSnapshotFor read the same keys back. All
 * state is held in static fields, so every caller shares one selection, one session map and one
 * texture cache.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsaria.PelsaRia;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class InspectorController {
    /**
     * Material render tweaks for one material key; material(String) hands out a new, unstored
     * instance of this when no session exists.
     */
    public static final class MaterialTuning {
        public boolean enabled = true;
        public float alpha = 1.0F;
        public float scale = 1.0F;
        public boolean fullbright = false;
        public boolean noCull = false;
        public boolean shadow = true;
        public float zOffset = 0.0F;

        /**
         * Restores the same values the field initializers give, so a reset instance serializes
         * exactly like a new one.
         */
        public void reset() {
            enabled = true;
            alpha = 1.0F;
            scale = 1.0F;
            fullbright = false;
            noCull = false;
            shadow = true;
            zOffset = 0.0F;
        }
    }

    /**
     * A value of 1.0 matches what soundVolumeMultiplier and soundPitchMultiplier return when no
     * tuning is stored for a sound.
     */
    public static final class SoundTuning {
        public float volume = 1.0F;
        public float pitch = 1.0F;

        public void reset() {
            volume = 1.0F;
            pitch = 1.0F;
        }
    }

    public static final class HitboxOptions {
        public boolean attacks = true;
        public boolean entities = true;
        public boolean targets = true;
        public boolean labels = true;
        public boolean arenas = true;
        public boolean throughWalls = true;
    }

    /**
     * A null or blank error counts as no error. textureInfo stores "" on success, and on both
     * failure paths it stores a message with a 0x0 size, so valid() is false for either.
     */
    public record TextureInfo(int width, int height, boolean hasTransparency, String error) {
        public boolean valid() {
            return width > 0 && height > 0 && (error == null || error.isBlank());
        }
    }

    /**
     * Sessions are created on demand and looked up by UUID in SESSIONS. The loaded flag makes the
     * project file be read at most once per session, even when that read fails.
     */
    public static final class Session {
        public int entityId;
        public UUID entityUuid;
        public String entityType = "unknown";
        public String entityName = "entity";
        public final LinkedHashMap<String, MaterialTuning> materials = new LinkedHashMap<>();
        public final LinkedHashMap<String, SoundTuning> sounds = new LinkedHashMap<>();
        public final HitboxOptions hitboxes = new HitboxOptions();
        public int materialIndex;
        /**
         * Unlike the two index fields, load copies this value without clamping, so -1 survives a
         * save and load round trip.
         */
        public int selectedSoundSequence = -1;
        public int selectedAttackIndex;
        public boolean loaded;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Nothing in this class removes an entry, so a session's tuning survives reselection for as
     * long as the class stays loaded.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * Failures are cached the same way as successes, and an entry is never replaced, so an id that
     * once failed keeps reporting that error.
     */
    private static final Map<ResourceLocation, TextureInfo> TEXTURE_INFO = new LinkedHashMap<>();
    private static int selectedEntityId = -1;
    private static UUID selectedEntityUuid;
    /**
     * Together with lastUuidResolveTick, this throttles the UUID scan in selectedEntity. A null
     * level combined with Long.MIN_VALUE means that no scan has run yet.
     */
    private static ClientLevel lastResolveLevel;
    private static long lastUuidResolveTick = Long.MIN_VALUE;
    private static boolean open;

    private InspectorController() {
    }

    public static void select(LivingEntity entity) {
        selectedEntityId = entity.m_19879_();
        selectedEntityUuid = entity.m_20148_();
        // Clearing the throttle lets the next selectedEntity call scan by UUID, even if a scan for
        // the old target already ran in this tick.
        lastResolveLevel = null;
        lastUuidResolveTick = Long.MIN_VALUE;
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), id -> new Session());
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        s.entityName = entity.m_5446_().getString();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // Falls back to the type's toString when the registry returns null. This string also
        // becomes part of the project file name.
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        // The name and type are refreshed on every select, but the file is read only on the first
        // select of a UUID. The order matters because projectPath needs the type and UUID set just
        // above.
        if (!s.loaded) {
            load(s);
            s.loaded = true;
        }
        open = true;
    }

    public static void setOpen(boolean value) {
        open = value;
    }

    public static boolean isOpen() {
        return open;
    }

    public static int selectedEntityId() {
        return selectedEntityId;
    }

    @Nullable
    public static UUID selectedEntityUuid() {
        return selectedEntityUuid;
    }

    @Nullable
    public static Session session() {
        // Sessions are keyed only by UUID, so with a null UUID this returns null even when
        // selectedEntityId is set.
        return selectedEntityUuid == null ? null : SESSIONS.get(selectedEntityUuid);
    }

    @Nullable
    public static LivingEntity selectedEntity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return null;
        }
        Entity byId = selectedEntityId < 0 ? null : mc.f_91073_.m_6815_(selectedEntityId);
        if (byId instanceof LivingEntity living && (selectedEntityUuid == null || selectedEntityUuid.equals(living.m_20148_()))) {
            return living;
        }
        if (selectedEntityUuid != null) {
            // Scan by UUID at most once per game tick per level
            long tick = mc.f_91073_.m_46467_();
            // A second call in the same tick and level returns null without scanning, so an absent
            // entity costs at most one full scan per tick rather than one per call.
            if (lastResolveLevel == mc.f_91073_ && lastUuidResolveTick == tick) {
                return null;
            }
            lastResolveLevel = mc.f_91073_;
            lastUuidResolveTick = tick;
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (selectedEntityUuid.equals(e.m_20148_()) && e instanceof LivingEntity living) {
                    // The entity was found under a different id. Caching that id in both the
                    // controller and the session lets the next call take the fast path.
                    selectedEntityId = living.m_19879_();
                    Session s = session();
                    if (s != null) s.entityId = selectedEntityId;
                    return living;
                }
            }
        }
        return null;
    }

    public static boolean isSelected(Entity entity) {
        if (entity == null) return false;
        // The UUID decides whenever it is known. The id comparison only applies when no UUID is
        // set, in which case the id is -1 unless something else assigned it.
        return selectedEntityUuid != null ? selectedEntityUuid.equals(entity.m_20148_()) : entity.m_19879_() == selectedEntityId;
    }

    /**
     * Creates and stores an entry on first access, so just opening a material adds it to the saved
     * project. With no session, a throwaway instance is returned and changes made to it are not
     * kept.
     */
    public static MaterialTuning material(String id) {
        Session s = session();
        if (s == null) return new MaterialTuning();
        return s.materials.computeIfAbsent(id, unused -> new MaterialTuning());
    }

    @Nullable
    public static MaterialTuning material(@Nullable ResourceLocation id) {
        if (!open || id == null) return null;
        Session s = session();
        return s == null ? null : s.materials.get(id.toString());
    }

    /**
     * Like material(String): the entry is created on first access, and with no session the
     * returned object is not stored.
     */
    public static SoundTuning sound(String eventId) {
        Session s = session();
        if (s == null) return new SoundTuning();
        return s.sounds.computeIfAbsent(eventId, unused -> new SoundTuning());
    }

    /**
     * Example: a stored volume of 0.5 returns 0.5. A closed inspector, no session, or no entry for
     * the id each return 1.0.
     */
    public static float soundVolumeMultiplier(@Nullable ResourceLocation id) {
        if (!open || id == null) return 1.0F;
        Session s = session();
        if (s == null) return 1.0F;
        SoundTuning t = s.sounds.get(id.toString());
        return t == null ? 1.0F : t.volume;
    }

    public static float soundPitchMultiplier(@Nullable ResourceLocation id) {
        if (!open || id == null) return 1.0F;
        Session s = session();
        if (s == null) return 1.0F;
        SoundTuning t = s.sounds.get(id.toString());
        return t == null ? 1.0F : t.pitch;
    }

    /**
     * With no session, this returns a new HitboxOptions with every flag true, and toggling it has
     * no lasting effect.
     */
    public static HitboxOptions hitboxes() {
        Session s = session();
        return s == null ? new HitboxOptions() : s.hitboxes;
    }

    @Nullable
    public static ResourceLocation baseTexture() {
        LivingEntity entity = selectedEntity();
        if (entity == null) return null;
        try {
            net.minecraft.client.renderer.entity.EntityRenderer renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            return renderer.m_5478_(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static MaterialTuning selectedBaseMaterial(Entity entity) {
        // Returns a tuning only when three things hold: the inspector is open, the entity is the
        // selection, and the session already has an entry for its base texture.
        if (!open || !isSelected(entity)) return null;
        ResourceLocation base = baseTexture();
        return base == null ? null : material(base);
    }

    /**
     * Each id is read and decoded once; every later call, including one for an id that failed, is
     * answered from the cache.
     */
    public static TextureInfo textureInfo(ResourceLocation id) {
        TextureInfo cached = TEXTURE_INFO.get(id);
        if (cached != null) return cached;
        Minecraft mc = Minecraft.m_91087_();
        try {
            Optional<Resource> resource = mc.m_91098_().m_213713_(id);
            if (resource.isEmpty()) {
                TextureInfo info = new TextureInfo(0, 0, false, "resource not found");
                TEXTURE_INFO.put(id, info);
                return info;
            }
            // The try-with-resources block closes both the stream and the image, including when
            // the labelled break leaves the scan early.
            try (InputStream in = resource.get().m_215507_(); NativeImage image = NativeImage.m_85058_(in)) {
                boolean transparent = false;
                // Stops at the first pixel whose top byte, bits 24 to 31, is below 255. For
                // example, 0x80FFFFFF has a top byte of 128, so it marks the image transparent. A
                // fully opaque image is scanned to the last pixel.
                rows:
                for (int y = 0; y < image.m_85084_(); y++) {
                    for (int x = 0; x < image.m_84982_(); x++) {
                        int rgba = image.m_84985_(x, y);
                        if (((rgba >>> 24) & 0xFF) < 255) {
                            transparent = true;
                            break rows;
                        }
                    }
                }
                TextureInfo result = new TextureInfo(image.m_84982_(), image.m_85084_(), transparent, "");
                TEXTURE_INFO.put(id, result);
                return result;
            }
        } catch (Exception ex) {
            // Only the exception's simple class name is kept as the error. The entry is cached, so
            // the read is never retried for this id.
            TextureInfo info = new TextureInfo(0, 0, false, ex.getClass().getSimpleName());
            TEXTURE_INFO.put(id, info);
            return info;
        }
    }

    /**
     * The file is replaced in full, and only then is DevelopmentPresetController told to update
     * its working copy. That update is skipped if the write throws or if no entity resolves, and
     * any failure is logged, not rethrown.
     */
    public static void saveNow() {
        Session s = session();
        if (s == null) return;
        try {
            Path path = projectPath(s);
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(toJson(s)), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            LivingEntity e = selectedEntity();
            if (e != null) {
                com.pelsaria.client.debug.DevelopmentPresetController.updateWorkingIfInitialized(e, com.pelsaria.client.debug.DevelopmentPresetController.currentMoveName(e));
            }
        } catch (Exception ex) {
            PelsaRia.LOGGER.warn("Could not save Inspector Wand project", ex);
        }
    }

    /**
     * Builds the layout that load and applyPresetSnapshotFor read back. Because the maps are
     * LinkedHashMaps, materials and sounds are written in first-insertion order. A null UUID is
     * written as an empty string.
     */
    private static JsonObject toJson(Session s) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "pelsaria_inspector_v1");
        root.addProperty("entity_type", s.entityType);
        root.addProperty("entity_name", s.entityName);
        root.addProperty("entity_uuid", s.entityUuid == null ? "" : s.entityUuid.toString());
        root.addProperty("selected_attack_index", s.selectedAttackIndex);
        root.addProperty("material_index", s.materialIndex);
        root.addProperty("selected_sound_sequence", s.selectedSoundSequence);
        JsonObject materials = new JsonObject();
        for (Map.Entry<String, MaterialTuning> e : s.materials.entrySet()) {
            MaterialTuning t = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("enabled", t.enabled);
            o.addProperty("alpha", t.alpha);
            o.addProperty("scale", t.scale);
            o.addProperty("fullbright", t.fullbright);
            o.addProperty("no_cull", t.noCull);
            o.addProperty("shadow", t.shadow);
            o.addProperty("z_offset", t.zOffset);
            materials.add(e.getKey(), o);
        }
        root.add("materials", materials);
        JsonObject sounds = new JsonObject();
        for (Map.Entry<String, SoundTuning> e : s.sounds.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("volume", e.getValue().volume);
            o.addProperty("pitch", e.getValue().pitch);
            sounds.add(e.getKey(), o);
        }
        root.add("sounds", sounds);
        JsonObject hit = new JsonObject();
        hit.addProperty("attacks", s.hitboxes.attacks);
        hit.addProperty("entities", s.hitboxes.entities);
        hit.addProperty("targets", s.hitboxes.targets);
        hit.addProperty("labels", s.hitboxes.labels);
        hit.addProperty("arenas", s.hitboxes.arenas);
        hit.addProperty("through_walls", s.hitboxes.throughWalls);
        root.add("hitbox_viewer", hit);
        return root;
    }


    /**
     * Works on the given entity's session and leaves the current selection unchanged. The stored
     * file is merged in first, so categories not chosen keep their saved values. A malformed entry
     * throws partway through, leaving the in-memory session partly changed and the file unwritten,
     * and the method then returns false.
     */
    public static boolean applyPresetSnapshotFor(LivingEntity entity, JsonObject root, boolean materials, boolean sounds, boolean hitboxes) {
        if (entity == null || root == null) return false;
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), id -> new Session());
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        s.entityName = entity.m_5446_().getString();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        if (!s.loaded) {
            load(s);
            s.loaded = true;
        }
        try {
            if (materials) {
                // Clearing before copying means a chosen category is replaced, not merged:
                // materials missing from the snapshot are dropped, and keys missing inside an
                // entry take defaults.
                s.materials.clear();
                if (root.has("materials")) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("materials").entrySet()) {
                        JsonObject o = e.getValue().getAsJsonObject();
                        MaterialTuning t = s.materials.computeIfAbsent(e.getKey(), k -> new MaterialTuning());
                        if (o.has("enabled")) t.enabled = o.get("enabled").getAsBoolean();
                        if (o.has("alpha")) t.alpha = o.get("alpha").getAsFloat();
                        if (o.has("scale")) t.scale = o.get("scale").getAsFloat();
                        if (o.has("fullbright")) t.fullbright = o.get("fullbright").getAsBoolean();
                        if (o.has("no_cull")) t.noCull = o.get("no_cull").getAsBoolean();
                        if (o.has("shadow")) t.shadow = o.get("shadow").getAsBoolean();
                        if (o.has("z_offset")) t.zOffset = o.get("z_offset").getAsFloat();
                    }
                }
            }
            if (sounds) {
                s.sounds.clear();
                if (root.has("sounds")) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("sounds").entrySet()) {
                        JsonObject o = e.getValue().getAsJsonObject();
                        SoundTuning t = s.sounds.computeIfAbsent(e.getKey(), k -> new SoundTuning());
                        if (o.has("volume")) t.volume = o.get("volume").getAsFloat();
                        if (o.has("pitch")) t.pitch = o.get("pitch").getAsFloat();
                    }
                }
            }
            // Hitbox flags are not reset first, so each key missing from the snapshot keeps the
            // session's current value.
            if (hitboxes && root.has("hitbox_viewer")) {
                JsonObject o = root.getAsJsonObject("hitbox_viewer");
                if (o.has("attacks")) s.hitboxes.attacks = o.get("attacks").getAsBoolean();
                if (o.has("entities")) s.hitboxes.entities = o.get("entities").getAsBoolean();
                if (o.has("targets")) s.hitboxes.targets = o.get("targets").getAsBoolean();
                if (o.has("labels")) s.hitboxes.labels = o.get("labels").getAsBoolean();
                if (o.has("arenas")) s.hitboxes.arenas = o.get("arenas").getAsBoolean();
                if (o.has("through_walls")) s.hitboxes.throughWalls = o.get("through_walls").getAsBoolean();
            }
            // The merged session is saved right away to the path derived from the type and UUID
            // refreshed above.
            Path path = projectPath(s);
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(toJson(s)), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            return true;
        } catch (Exception ex) {
            PelsaRia.LOGGER.error("Could not apply Inspector preset snapshot", ex);
            return false;
        }
    }

    /**
     * Prefers the in-memory session, then the file on disk, then an object with available set to
     * false; snapshot_source says which of the first two was used. It never creates a session and
     * never loads a file into SESSIONS.
     */
    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        if (entity == null) {
            JsonObject missing = new JsonObject();
            missing.addProperty("available", false);
            missing.addProperty("reason", "no target entity");
            return missing;
        }

        Session live = SESSIONS.get(entity.m_20148_());
        if (live != null) {
            JsonObject out = toJson(live);
            out.addProperty("snapshot_source", "live_inspector_session");
            return out;
        }

        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String entityType = type == null ? entity.m_6095_().toString() : type.toString();
        Path path = projectPathFor(entityType, entity.m_20148_());
        // If reading or parsing fails, the error is logged and the method falls through to the
        // not-available result.
        if (Files.isRegularFile(path)) {
            try {
                JsonObject out = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
                if (out != null) {
                    out.addProperty("snapshot_source", "persisted_inspector_project");
                    return out;
                }
            } catch (Exception ex) {
                PelsaRia.LOGGER.warn("Could not read persisted Inspector project for development export {}", path, ex);
            }
        }

        JsonObject missing = new JsonObject();
        missing.addProperty("available", false);
        missing.addProperty("entity_type", entityType);
        missing.addProperty("reason", "no Inspector project exists for this entity yet");
        return missing;
    }

    /**
     * Merges file values into the existing session rather than replacing it, so any key missing
     * from the file leaves the current value in place.
     */
    private static void load(Session s) {
        Path path = projectPath(s);
        if (!Files.exists(path)) return;
        try {
            JsonObject root = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            if (root == null) return;
            // Both indexes are clamped to at least 0; for example, a stored selected_attack_index
            // of -3 loads as 0.
            if (root.has("selected_attack_index")) s.selectedAttackIndex = Math.max(0, root.get("selected_attack_index").getAsInt());
            if (root.has("material_index")) s.materialIndex = Math.max(0, root.get("material_index").getAsInt());
            if (root.has("selected_sound_sequence")) s.selectedSoundSequence = root.get("selected_sound_sequence").getAsInt();
            if (root.has("materials")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("materials").entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    MaterialTuning t = s.materials.computeIfAbsent(e.getKey(), k -> new MaterialTuning());
                    if (o.has("enabled")) t.enabled = o.get("enabled").getAsBoolean();
                    if (o.has("alpha")) t.alpha = o.get("alpha").getAsFloat();
                    if (o.has("scale")) t.scale = o.get("scale").getAsFloat();
                    if (o.has("fullbright")) t.fullbright = o.get("fullbright").getAsBoolean();
                    if (o.has("no_cull")) t.noCull = o.get("no_cull").getAsBoolean();
                    if (o.has("shadow")) t.shadow = o.get("shadow").getAsBoolean();
                    if (o.has("z_offset")) t.zOffset = o.get("z_offset").getAsFloat();
                }
            }
            if (root.has("sounds")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("sounds").entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    SoundTuning t = s.sounds.computeIfAbsent(e.getKey(), k -> new SoundTuning());
                    if (o.has("volume")) t.volume = o.get("volume").getAsFloat();
                    if (o.has("pitch")) t.pitch = o.get("pitch").getAsFloat();
                }
            }
            if (root.has("hitbox_viewer")) {
                JsonObject o = root.getAsJsonObject("hitbox_viewer");
                if (o.has("attacks")) s.hitboxes.attacks = o.get("attacks").getAsBoolean();
                if (o.has("entities")) s.hitboxes.entities = o.get("entities").getAsBoolean();
                if (o.has("targets")) s.hitboxes.targets = o.get("targets").getAsBoolean();
                if (o.has("labels")) s.hitboxes.labels = o.get("labels").getAsBoolean();
                if (o.has("arenas")) s.hitboxes.arenas = o.get("arenas").getAsBoolean();
                if (o.has("through_walls")) s.hitboxes.throughWalls = o.get("through_walls").getAsBoolean();
            }
        } catch (Exception ex) {
            // On failure, fields read before the error stay applied. The caller still marks the
            // session as loaded. The unread file is copied aside so the next save cannot lose it.
            PelsaRia.LOGGER.warn("Could not load Inspector Wand project {}", path, ex);
            DevelopmentExportController.keepUnreadableCopy(path);
        }
    }

    private static Path projectPath(Session s) {
        return projectPathFor(s.entityType, s.entityUuid);
    }

    /**
     * Each type/UUID pair gets one file. For example, "pelsaria:moon_wolf" becomes
     * "pelsaria_moon_wolf_<uuid>.json". A null UUID maps to "unknown", so such sessions of one
     * type share a file.
     */
    private static Path projectPathFor(String entityType, @Nullable UUID uuid) {
        // The colon is replaced first, then any other character outside letters, digits, dot,
        // underscore and hyphen; for example, "a/b:c" becomes "a_b_c".
        String safeType = entityType.replace(':', '_').replaceAll("[^a-zA-Z0-9._-]", "_");
        String id = uuid == null ? "unknown" : uuid.toString();
        // Both saving and reading use this same directory under f_91069_, so a path computed here
        // is the one the other methods find.
        return Minecraft.m_91087_().f_91069_.toPath()
            .resolve("pelsaria_debug_exports")
            .resolve("inspector_projects")
            .resolve(safeType + "_" + id + ".json");
    }
}

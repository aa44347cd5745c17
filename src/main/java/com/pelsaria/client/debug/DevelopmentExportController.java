/*
 * Builds a development handoff package for one living entity: it gathers JSON snapshots from the
 * editor, inspector, choreography, bone, preset, balance, live-variable and particle-painter
 * controllers, adds runtime, held-object and attack-capture data built here, checks the values,
 * and writes everything as a folder and a ZIP. exportForEntity drives the whole path in a fixed
 * order: gather, check semantics, round-trip each JSON text, stage files under temporary names,
 * hash them, zip, re-read the ZIP, and then move both results to their final names. Any exception
 * on the way becomes a "FAILED • ..." status through fail. The two volatile fields hold the
 * outcome of the latest call for the accessors.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** File-validated development handoff package. */
public final class DevelopmentExportController {
    /**
     * Written into manifest.json as the format value, next to EXPORTER_BUILD; the nested
     * validation block carries its own separate format string.
     */
    public static final String FORMAT = "pelsaria_development_export_v5";
    public static final String EXPORTER_BUILD = "v162";
    /**
     * Pretty-printing Gson shared by payload serialization and validateJsonRoundTrip, so the
     * canonical text a round-trip compares against is produced with the same settings as the files
     * written.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Timestamp used both in the folder and ZIP stem and as created_local; the SSS millisecond
     * field keeps two exports made in the same second from sharing a stem.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS", Locale.ROOT);
    /**
     * Set only after a fully verified export; a failed export leaves the previous path in place,
     * so this value belongs to the latest success, not necessarily to the latest attempt.
     */
    private static volatile String lastExportPath = "";
    /**
     * Replaced by every export attempt: "VALIDATED • ..." on success, "FAILED • ..." through fail
     * otherwise. Both fields are volatile, so the accessors see the latest write even from another
     * thread.
     */
    private static volatile String lastStatus = "No development package exported yet.";
    private DevelopmentExportController() {}
    public static String lastExportPath() { return lastExportPath; }
    public static String lastStatus() { return lastStatus; }

    /**
     * Takes the first non-null selection in the order inspector, animation editor, choreography,
     * bone attachments; if all four return null, exportForEntity reports the failure.
     */
    public static String exportSelectedTarget() {
        LivingEntity entity = InspectorController.selectedEntity();
        if (entity == null) entity = AnimationEditorController.selectedEntity();
        if (entity == null) entity = AttackChoreographyController.selectedEntity();
        if (entity == null) entity = BoneAttachmentController.selectedEntity();
        return exportForEntity(entity);
    }

    /**
     * Returns the absolute path of the validated ZIP on success, or the "FAILED • ..." status
     * string from fail; callers tell the two apart only by content. Every check inside the try
     * throws into the single catch, so the VALIDATED status is set only after all checks have
     * passed.
     */
    public static String exportForEntity(@Nullable LivingEntity entity) {
        if (entity == null) return fail("No loaded development target is selected.", null);
        try {
            JsonObject animation = AnimationEditorController.exportSnapshotFor(entity);
            JsonObject inspector = InspectorController.exportSnapshotFor(entity);
            JsonObject runtime = buildRuntime(entity);
            JsonObject held = buildHeld(entity);
            JsonObject choreography = AttackChoreographyController.exportSnapshotFor(entity);
            JsonObject bones = BoneAttachmentController.exportSnapshotFor(entity);
            JsonObject presets = DevelopmentPresetController.exportSnapshotFor(entity);
            JsonObject balance = BossBalanceClientState.exportSnapshotFor(entity);
            JsonObject liveVariables = LiveVariableClientState.exportSnapshotFor(entity);
            // The live-variable and particle-painter snapshots are checked right after they are
            // fetched, so a bad one stops the export before any capture, schema or file work.
            validateLiveVariableSnapshot(liveVariables);
            JsonObject particlePainter = ParticlePainterController.exportSnapshotFor(entity);
            validateParticlePainterSnapshot(particlePainter);
            // Attack capture looks up per-sound, per-texture and per-particle overrides in the
            // animation and inspector snapshots, so those two must be built first.
            JsonObject capture = buildAttackCapture(entity, animation, inspector);
            JsonObject schema = buildSchema();
            // Semantic checks cover runtime, animation, inspector, held, capture, choreography,
            // bones and presets; balance, live-variable and particle data are not passed here. The
            // returned counts end up under semantic_value_checks in validation.json.
            JsonObject semanticChecks = validateSemantics(entity, runtime, animation, inspector, held, capture, choreography, bones, presets);
            // Marked passed without a check here because validateParticlePainterSnapshot would
            // already have thrown on a bad snapshot.
            semanticChecks.addProperty("particle_painter_snapshot", "passed");

            // LinkedHashMap keeps insertion order, which fixes the order of payload_files in the
            // manifest and of the writes in the staging loop.
            LinkedHashMap<String, String> payload = new LinkedHashMap<>();
            payload.put("target_runtime.json", GSON.toJson(runtime));
            payload.put("animation_editor.json", GSON.toJson(animation));
            payload.put("inspector.json", GSON.toJson(inspector));
            payload.put("attack_capture.json", GSON.toJson(capture));
            payload.put("held_objects.json", GSON.toJson(held));
            payload.put("attack_choreography.json", GSON.toJson(choreography));
            payload.put("bone_attachments.json", GSON.toJson(bones));
            payload.put("development_presets.json", GSON.toJson(presets));
            payload.put("boss_balance.json", GSON.toJson(balance));
            payload.put("live_variables.json", GSON.toJson(liveVariables));
            payload.put("particle_painter.json", GSON.toJson(particlePainter));
            payload.put("schema.json", GSON.toJson(schema));
            // The readme is the one non-JSON payload entry, so it is hashed and written but left
            // out of jsonFiles and of every round-trip check.
            payload.put("README_FOR_CHATGPT.txt", buildReadme(entity, capture));
            // Twelve JSON payloads, each round-tripped here in memory and again after writing to
            // disk; validation.json and manifest.json are added later and checked on disk
            // separately.
            List<String> jsonFiles = List.of("target_runtime.json", "animation_editor.json", "inspector.json", "attack_capture.json", "held_objects.json", "attack_choreography.json", "bone_attachments.json", "development_presets.json", "boss_balance.json", "live_variables.json", "particle_painter.json", "schema.json");
            for (String name : jsonFiles) validateJsonRoundTrip(name, payload.get(name));

            // Random pack id; its first 8 characters tag the staging folder, so the staging name
            // differs between runs even when the stem is identical.
            String packId = UUID.randomUUID().toString();
            String timestamp = STAMP.format(LocalDateTime.now());
            // entity_type always comes from buildRuntime; ability_name is "no_matching_capture"
            // when the active trace belongs to another entity.
            String type = runtime.get("entity_type").getAsString();
            String ability = capture.get("ability_name").getAsString();
            // Example: entity_type "minecraft:zombie" becomes "minecraft_zombie" and ability "Slam
            // Attack!" becomes "slam_attack_", giving "minecraft_zombie__slam_attack___" followed
            // by the timestamp.
            String stem = sanitize(type.replace(':', '_')) + "__" + sanitize(ability) + "__" + timestamp;
            Path root = Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports").resolve("development_packs");
            // Staging and ZIP temp names start with a dot and differ from the final folder and ZIP
            // names; the final names are produced only by the moves at the end.
            Path staging = root.resolve("." + stem + ".tmp-" + packId.substring(0, 8));
            Path finalFolder = root.resolve(stem);
            Path zipTmp = root.resolve("." + stem + ".zip.tmp");
            Path finalZip = root.resolve(stem + ".zip");
            Files.createDirectories(root);
            // Clears anything left at all four paths by an earlier attempt with the same stem, so
            // the later moves never merge into old content and the ZIP is written fresh.
            deleteRecursively(staging); deleteRecursively(finalFolder); Files.deleteIfExists(zipTmp); Files.deleteIfExists(finalZip);
            Files.createDirectories(staging);

            JsonObject manifest = new JsonObject();
            manifest.addProperty("format", FORMAT);
            manifest.addProperty("exporter_build", EXPORTER_BUILD);
            manifest.addProperty("pack_id", packId);
            manifest.addProperty("created_local", timestamp);
            manifest.addProperty("minecraft_version", SharedConstants.m_183709_().m_132493_());
            manifest.addProperty("entity_type", type);
            manifest.addProperty("entity_uuid", entity.m_20148_().toString());
            manifest.addProperty("ability_name", ability);
            manifest.addProperty("source_of_truth", "JSON files in this package; latest.log is not required");
            manifest.addProperty("coordinate_policy", "Never infer coordinate spaces. Read schema.json before applying values.");
            manifest.addProperty("preset_policy", "development_presets.json contains protected ORIGINAL, WORKING, named presets, A/B selection, and exact authored-value comparison data.");
            manifest.addProperty("live_variable_policy", "live_variables.json contains only curated variables wired into real runtime code paths; overridden=false means the source-code default is still active.");
            manifest.addProperty("particle_painter_policy", "particle_painter.json uses absolute world XYZ blocks, XYZ Euler degrees, explicit tick timing, and explicit over-life interpolation values.");
            manifest.addProperty("validation_policy", "Export is reported successful only after JSON round-trip, disk read-back, checksums, and ZIP read-back pass.");
            // Hashes the 13 entries present at this point (12 JSON files plus the readme) as UTF-8
            // bytes, the same encoding writeAtomic uses, so the on-disk check after writing can
            // compare them directly. validation.json and manifest.json are added after this loop,
            // so the manifest does not hash itself.
            JsonObject payloadHashes = new JsonObject();
            for (Map.Entry<String,String> e : payload.entrySet()) {
                byte[] bytes = e.getValue().getBytes(StandardCharsets.UTF_8);
                JsonObject meta = new JsonObject(); meta.addProperty("sha256", sha256(bytes)); meta.addProperty("bytes", bytes.length); payloadHashes.add(e.getKey(), meta);
            }
            manifest.add("payload_files", payloadHashes);
            // These flags are written as true before the disk and ZIP checks run; if one of those
            // later checks throws, the moves to the final names are never reached.
            JsonObject validation = new JsonObject();
            validation.addProperty("format", "pelsaria_development_export_validation_v3");
            validation.addProperty("in_memory_json_roundtrip", true);
            validation.addProperty("disk_readback_json_roundtrip", true);
            validation.addProperty("sha256_manifested", true);
            validation.addProperty("zip_readback_required_before_success_message", true);
            validation.add("semantic_value_checks", semanticChecks);
            validation.addProperty("warning", "This package records exact authored/runtime values; it does not automatically rewrite boss source code.");
            payload.put("validation.json", GSON.toJson(validation));
            // deepCopy gives the manifest its own copy of the validation tree, so the manifest and
            // validation.json are serialized from separate objects.
            manifest.add("validation", validation.deepCopy());
            payload.put("manifest.json", GSON.toJson(manifest));

            // Each file goes through a .tmp sibling and a move; at this point payload holds 15
            // entries.
            for (Map.Entry<String,String> e : payload.entrySet()) writeAtomic(staging.resolve(e.getKey()), e.getValue());
            // Re-reading from disk catches anything lost or changed by the write, using the same
            // round-trip test as the in-memory pass.
            for (String name : jsonFiles) validateJsonRoundTrip(name + " (disk)", Files.readString(staging.resolve(name), StandardCharsets.UTF_8));
            validateJsonRoundTrip("validation.json (disk)", Files.readString(staging.resolve("validation.json"), StandardCharsets.UTF_8));
            validateJsonRoundTrip("manifest.json (disk)", Files.readString(staging.resolve("manifest.json"), StandardCharsets.UTF_8));
            // Only the 13 hashed entries are compared here; a mismatch throws before any ZIP is
            // made.
            for (Map.Entry<String,com.google.gson.JsonElement> e : payloadHashes.entrySet()) {
                String expected = e.getValue().getAsJsonObject().get("sha256").getAsString();
                String actual = sha256(Files.readAllBytes(staging.resolve(e.getKey())));
                if (!expected.equals(actual)) throw new IOException("Payload checksum mismatch before ZIP: " + e.getKey());
            }
            // checksums.sha256 has one line per staged file, "<64 hex chars>  <relative path>"
            // with forward slashes, in the sorted order of listRegularFiles. The list is taken
            // before this file exists, so it does not list itself, but it is then staged and so
            // lands in the ZIP.
            StringBuilder checksumText = new StringBuilder();
            List<Path> stagedFiles = listRegularFiles(staging);
            for (Path file : stagedFiles) {
                String relative = staging.relativize(file).toString().replace('\\', '/');
                checksumText.append(sha256(Files.readAllBytes(file))).append("  ").append(relative).append('\n');
            }
            writeAtomic(staging.resolve("checksums.sha256"), checksumText.toString());
            // Order matters: the ZIP is built from the finished staging folder and verified
            // against it, and only then are the folder and the ZIP moved to their final names. If
            // verification throws, neither move runs.
            zipDirectory(staging, zipTmp);
            verifyZip(zipTmp, staging);
            moveAtomic(staging, finalFolder);
            moveAtomic(zipTmp, finalZip);
            lastExportPath = finalZip.toAbsolutePath().toString();
            // Example: 15 payload entries give "VALIDATED • 15 files • " plus the first 12 hex
            // characters of the final ZIP's SHA-256; checksums.sha256 is not in payload, so it is
            // not counted.
            lastStatus = "VALIDATED • " + payload.size() + " files • " + shortHash(sha256(Files.readAllBytes(finalZip)));
            PelsaRia.LOGGER.info("[PELSARIA_DEV_EXPORT] validated package {}", lastExportPath);
            // The chat line is sent only when Minecraft.m_91087_().f_91074_ is non-null; the
            // export result does not depend on it.
            if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Development package validated: " + finalZip.getFileName()), false);
            return lastExportPath;
        } catch (Exception ex) {
            return fail("Development export failed validation: " + ex.getMessage(), ex);
        }
    }

    /**
     * Position and velocity go through vec as three-element arrays, which validateSemantics later
     * requires to hold exactly three finite values.
     */
    private static JsonObject buildRuntime(LivingEntity entity) {
        JsonObject root = new JsonObject();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // Falls back to the entity type's toString when the registry lookup returns null, so
        // entity_type is always present for the stem and the manifest.
        root.addProperty("format", "pelsaria_target_runtime_v1"); root.addProperty("entity_type", type == null ? entity.m_6095_().toString() : type.toString());
        root.addProperty("entity_name", entity.m_5446_().getString()); root.addProperty("entity_uuid", entity.m_20148_().toString());
        root.addProperty("entity_id_runtime_only", entity.m_19879_()); root.addProperty("tick_count", entity.f_19797_);
        root.addProperty("health", entity.m_21223_()); root.addProperty("max_health", entity.m_21233_());
        root.addProperty("captured_move", AnimationEditorController.currentMoveDescriptor(entity));
        root.add("position_world_blocks", vec(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        root.add("velocity_blocks_per_tick", vec(entity.m_20184_().f_82479_, entity.m_20184_().f_82480_, entity.m_20184_().f_82481_));
        JsonObject rotation = new JsonObject(); rotation.addProperty("body_yaw_deg", entity.f_20883_); rotation.addProperty("head_yaw_deg", entity.m_6080_()); rotation.addProperty("entity_yaw_deg", entity.m_146908_()); rotation.addProperty("entity_pitch_deg", entity.m_146909_());
        root.add("rotation", rotation);
        root.addProperty("client_scene_frozen", DebugFreezeController.isClientFrozen());
        // Both debug values are read without reference to the exported entity, so this id can
        // differ from entity_id_runtime_only.
        root.addProperty("debug_target_entity_id", DebugFreezeController.getClientDebugEntityId());
        root.addProperty("debug_wand_selected_ability_index", DebugWandClient.rememberedAbility(entity.m_20148_()));
        return root;
    }

    /**
     * Props are looked up by the same runtime id that is written as entity_id_runtime_only.
     * validateSemantics later requires each prop's position and XYZ rotation to be finite and its
     * uniform scale to be finite and above 0.
     */
    private static JsonObject buildHeld(LivingEntity entity) {
        JsonObject root = new JsonObject(); root.addProperty("format", "pelsaria_held_object_transforms_v1"); root.addProperty("entity_uuid", entity.m_20148_().toString());
        root.addProperty("coordinate_space", "PoseStack local render space after the prop's normal attachment transform");
        root.addProperty("position_units", "render-space blocks/local translation units"); root.addProperty("rotation_units", "degrees; applied X then Y then Z"); root.addProperty("scale_units", "uniform multiplier");
        JsonObject props = new JsonObject();
        for (Map.Entry<String, DebugHeldTransformController.Transform> e : DebugHeldTransformController.snapshotForEntity(entity.m_19879_()).entrySet()) {
            var t = e.getValue(); JsonObject o = new JsonObject(); o.add("position_local", vec(t.x, t.y, t.z)); o.add("rotation_degrees_xyz", vec(t.rx, t.ry, t.rz)); o.addProperty("uniform_scale", t.scale); props.add(e.getKey(), o);
        }
        root.add("objects", props); return root;
    }

    /**
     * Combines the trace in DebugTraceController with override values from the animation and
     * inspector snapshots. The trace is used only when its selected entity id equals this entity's
     * runtime id; otherwise every timeline is empty, the ability is "no_matching_capture" and
     * elapsed ticks are 0.
     */
    private static JsonObject buildAttackCapture(LivingEntity entity, JsonObject animation, JsonObject inspector) {
        JsonObject root = new JsonObject(); root.addProperty("format", "pelsaria_attack_capture_v1"); root.addProperty("entity_uuid", entity.m_20148_().toString());
        boolean traceMatches = DebugTraceController.selectedEntityId() == entity.m_19879_();
        root.addProperty("trace_target_matches_export_target", traceMatches);
        root.addProperty("ability_name", traceMatches ? DebugTraceController.currentAbility() : "no_matching_capture");
        root.addProperty("captured_elapsed_ticks", traceMatches ? DebugTraceController.elapsedTicks() : 0);
        root.addProperty("single_print_chat_mode", DebugTraceController.isSinglePrint());
        root.addProperty("timing_origin", "tick 0 is DebugTraceController.beginAbility / Force + Capture");
        if (!traceMatches) root.addProperty("capture_warning", "A trace from another entity was active and was intentionally excluded to prevent cross-boss contamination.");
        else {
            String warning = DebugTraceController.captureWarning();
            // A non-blank trace warning marks the capture as truncated; a blank one writes
            // capture_truncated=false and no warning field.
            root.addProperty("capture_truncated", !warning.isBlank());
            if (!warning.isBlank()) root.addProperty("capture_warning", warning);
        }
        // childObject returns an empty object when a section is absent, so the lookups below fall
        // back to their defaults instead of failing.
        JsonObject animSounds = childObject(animation, "sound_overrides");
        JsonObject inspectorSounds = childObject(inspector, "sounds");
        JsonArray soundTimeline = new JsonArray();
        // When traceMatches is false the loop runs over an empty list and adds nothing; the typed
        // List.of keeps the loop variable's type.
        for (DebugTraceController.SoundCue cue : traceMatches ? DebugTraceController.soundCues() : List.<DebugTraceController.SoundCue>of()) {
            JsonObject o = new JsonObject(); o.addProperty("sequence", cue.sequence()); o.addProperty("tick", cue.tick());
            o.addProperty("sound_event", cue.eventId()); o.addProperty("concrete_asset", cue.assetId()); o.addProperty("source", cue.source());
            o.addProperty("raw_volume", cue.volume()); o.addProperty("raw_pitch", cue.pitch()); o.add("origin_world_blocks", vec(cue.x(), cue.y(), cue.z()));
            // Multipliers default to 1 when neither snapshot has an entry for the cue's sound
            // event, so a sound with no overrides keeps its raw values.
            float av = number(animSounds, cue.eventId(), "volume_multiplier", 1f); float ap = number(animSounds, cue.eventId(), "pitch_multiplier", 1f);
            float iv = number(inspectorSounds, cue.eventId(), "volume", 1f); float ip = number(inspectorSounds, cue.eventId(), "pitch", 1f);
            // Effective volume is raw × editor × inspector: raw 0.8 with editor 1.5 and inspector
            // 0.5 gives a combined 0.75 and an effective 0.6. Pitch is derived the same way on the
            // next line.
            o.addProperty("animation_editor_volume_multiplier", av); o.addProperty("inspector_volume_multiplier", iv); o.addProperty("combined_volume_multiplier", av * iv); o.addProperty("effective_volume_at_capture", cue.volume() * av * iv);
            o.addProperty("animation_editor_pitch_multiplier", ap); o.addProperty("inspector_pitch_multiplier", ip); o.addProperty("combined_pitch_multiplier", ap * ip); o.addProperty("effective_pitch_at_capture", cue.pitch() * ap * ip);
            soundTimeline.add(o);
        }
        root.add("sound_timeline", soundTimeline);
        JsonObject inspectorMaterials = childObject(inspector, "materials"); JsonObject animationEffects = childObject(animation, "effect_texture_overrides");
        JsonArray textures = new JsonArray();
        for (DebugTraceController.TextureCue cue : traceMatches ? DebugTraceController.textureCues() : List.<DebugTraceController.TextureCue>of()) {
            JsonObject o = new JsonObject(); o.addProperty("first_seen_tick", cue.tick()); o.addProperty("texture", cue.textureId());
            // Overrides are copied with deepCopy, so the capture tree shares no nodes with the
            // inspector and animation snapshots that are serialized separately.
            if (inspectorMaterials.has(cue.textureId())) o.add("inspector_material_override", inspectorMaterials.get(cue.textureId()).deepCopy());
            if (animationEffects.has(cue.textureId())) o.add("animation_effect_override", animationEffects.get(cue.textureId()).deepCopy());
            textures.add(o);
        }
        root.add("textures_first_seen", textures);
        JsonObject particleOverrides = childObject(animation, "particle_overrides"); JsonArray particles = new JsonArray();
        // Each discovered particle id gets an entry; the editor override is attached only when the
        // animation snapshot has one under the same id.
        for (String id : traceMatches ? DebugTraceController.discoveredParticles() : List.<String>of()) {
            JsonObject o = new JsonObject(); o.addProperty("particle", id); if (particleOverrides.has(id)) o.add("animation_editor_override", particleOverrides.get(id).deepCopy()); particles.add(o);
        }
        root.add("particles_seen", particles);
        JsonArray heldTimeline = new JsonArray();
        for (DebugTraceController.HeldCue cue : traceMatches ? DebugTraceController.heldCues() : List.<DebugTraceController.HeldCue>of()) {
            // end_tick is inclusive: tick 10 with duration 5 covers ticks 10 to 14.
            JsonObject o = new JsonObject(); o.addProperty("tick", cue.tick()); o.addProperty("duration_ticks", cue.durationTicks()); o.addProperty("end_tick", cue.tick() + cue.durationTicks() - 1); o.addProperty("prop_id", cue.propId()); heldTimeline.add(o);
        }
        root.add("held_prop_render_timeline", heldTimeline);
        JsonArray helperEntities = new JsonArray();
        for (DebugTraceController.EntityCue cue : traceMatches ? DebugTraceController.entityCues() : List.<DebugTraceController.EntityCue>of()) {
            // The spawn position is the cue's x, y, z in world blocks, and the helper's id is
            // exported as runtime-only, like the target's own id.
            JsonObject o = new JsonObject(); o.addProperty("entity_id_runtime_only", cue.entityId); o.addProperty("spawn_tick", cue.spawnTick); o.addProperty("despawn_tick", cue.despawnTick); o.addProperty("duration_ticks", cue.durationTicks()); o.addProperty("entity_type", cue.entityType); o.addProperty("class_name", cue.className); o.add("spawn_world_blocks", vec(cue.x, cue.y, cue.z)); helperEntities.add(o);
        }
        root.add("helper_entity_timeline", helperEntities);
        // The unique sound and texture id lists are copied in the order the trace returns them.
        root.add("unique_sounds_seen", strings(traceMatches ? DebugTraceController.discoveredSounds() : List.<String>of())); root.add("unique_textures_seen", strings(traceMatches ? DebugTraceController.discoveredTextures() : List.<String>of()));
        return root;
    }

    /**
     * Throws an IOException through require on the first failed check, which aborts the export; on
     * success it returns counts of what was checked. Animation and choreography sections marked
     * available=false, an absent bone props object, and null or absent preset moves are skipped
     * and report 0.
     */
    private static JsonObject validateSemantics(LivingEntity entity, JsonObject runtime, JsonObject animation, JsonObject inspector, JsonObject held, JsonObject capture, JsonObject choreography, JsonObject bones, JsonObject presets) throws IOException {
        JsonObject result = new JsonObject();
        // The runtime snapshot must carry the same UUID as the entity being exported.
        require(runtime.has("entity_uuid") && entity.m_20148_().toString().equals(runtime.get("entity_uuid").getAsString()), "runtime target UUID mismatch");
        finiteArray(runtime.getAsJsonArray("position_world_blocks"), 3, "runtime position"); finiteArray(runtime.getAsJsonArray("velocity_blocks_per_tick"), 3, "runtime velocity");
        require(finite(runtime.get("health")) && finite(runtime.get("max_health")), "runtime health is non-finite");
        result.addProperty("runtime_target_identity", "passed");

        int clipCount = 0; int keyframeCount = 0; int keyframesBeyondClip = 0;
        // The animation section is checked when "available" is missing or true; available=false
        // skips it and leaves all three counts at 0.
        if (!animation.has("available") || animation.get("available").getAsBoolean()) {
            require(animation.has("entity_type"), "animation snapshot missing entity_type");
            require(animation.has("animations") && animation.get("animations").isJsonArray(), "animation snapshot missing animations array");
            JsonArray clips = animation.getAsJsonArray("animations"); clipCount = clips.size();
            String activeClip = null;
            if (animation.has("editor_state") && animation.getAsJsonObject("editor_state").has("active_clip")) activeClip = animation.getAsJsonObject("editor_state").get("active_clip").getAsString();
            // When no active clip is saved it counts as found; otherwise the loop must meet a clip
            // whose name equals it.
            boolean activeFound = activeClip == null || activeClip.isBlank();
            for (JsonElement el : clips) {
                JsonObject clip = el.getAsJsonObject(); String name = clip.has("name") ? clip.get("name").getAsString() : "";
                if (name.equals(activeClip)) activeFound = true;
                int length = clip.has("length_ticks") ? clip.get("length_ticks").getAsInt() : -1;
                // A clip without length_ticks gets -1 and fails here; valid lengths are 1 to 2400
                // ticks.
                require(length >= 1 && length <= 2400, "animation clip length out of range: " + name + "=" + length);
                JsonArray frames = clip.has("keyframes") ? clip.getAsJsonArray("keyframes") : new JsonArray(); int previousTick = -1;
                for (JsonElement frameEl : frames) {
                    JsonObject frame = frameEl.getAsJsonObject(); int tick = frame.get("tick").getAsInt();
                    // Keyframe ticks may run past the clip length, up to 2400; those are counted
                    // in keyframesBeyondClip rather than rejected. Example: length 40 with a key
                    // at 45 passes and adds 1.
                    require(tick >= 0 && tick <= 2400, "keyframe tick outside editor bounds: " + name + " t=" + tick);
                    if (tick > length) keyframesBeyondClip++;
                    // Sorted means non-decreasing, so two keys on the same tick pass.
                    require(tick >= previousTick, "keyframes are not sorted: " + name); previousTick = tick; keyframeCount++;
                    if (!frame.has("parts")) continue;
                    for (Map.Entry<String,com.google.gson.JsonElement> part : frame.getAsJsonObject("parts").entrySet()) {
                        JsonObject transform = part.getValue().getAsJsonObject();
                        if (transform.has("position_pixels")) finiteArray(transform.getAsJsonArray("position_pixels"), 3, "animation " + name + " " + part.getKey() + " position");
                        if (transform.has("rotation_degrees")) finiteArray(transform.getAsJsonArray("rotation_degrees"), 3, "animation " + name + " " + part.getKey() + " rotation");
                    }
                }
            }
            require(activeFound, "saved active animation clip does not exist: " + activeClip);
        }
        result.addProperty("animation_clips_checked", clipCount); result.addProperty("animation_keyframes_checked", keyframeCount); result.addProperty("animation_keyframes_beyond_clip_length", keyframesBeyondClip);

        int heldCount = 0; JsonObject props = childObject(held, "objects");
        // Each held object needs three finite position values, three finite rotation values and a
        // finite scale above 0; a scale of 0 or a missing scale fails.
        for (Map.Entry<String,JsonElement> e : props.entrySet()) { JsonObject o = e.getValue().getAsJsonObject(); finiteArray(o.getAsJsonArray("position_local"), 3, "held " + e.getKey() + " position"); finiteArray(o.getAsJsonArray("rotation_degrees_xyz"), 3, "held " + e.getKey() + " rotation"); require(finite(o.get("uniform_scale")) && o.get("uniform_scale").getAsDouble() > 0.0, "held scale invalid: " + e.getKey()); heldCount++; }
        result.addProperty("held_objects_checked", heldCount);

        int materialCount = 0; int inspectorSoundCount = 0; JsonObject materials = childObject(inspector, "materials");
        // Materials need finite alpha, scale and z_offset, an alpha within 0..1 inclusive and a
        // scale above 0.
        for (Map.Entry<String,JsonElement> e : materials.entrySet()) { JsonObject o = e.getValue().getAsJsonObject(); require(finiteField(o, "alpha") && finiteField(o, "scale") && finiteField(o, "z_offset"), "material contains non-finite value: " + e.getKey()); require(o.get("alpha").getAsDouble() >= 0.0 && o.get("alpha").getAsDouble() <= 1.0, "material alpha outside 0..1: " + e.getKey()); require(o.get("scale").getAsDouble() > 0.0, "material scale must be positive: " + e.getKey()); materialCount++; }
        JsonObject inspectSounds = childObject(inspector, "sounds");
        // Inspector sounds allow a volume of 0 but require a pitch strictly above 0.
        for (Map.Entry<String,JsonElement> e : inspectSounds.entrySet()) { JsonObject o = e.getValue().getAsJsonObject(); require(finiteField(o, "volume") && finiteField(o, "pitch"), "inspector sound contains non-finite value: " + e.getKey()); require(o.get("volume").getAsDouble() >= 0.0 && o.get("pitch").getAsDouble() > 0.0, "inspector sound value invalid: " + e.getKey()); inspectorSoundCount++; }
        result.addProperty("inspector_materials_checked", materialCount); result.addProperty("inspector_sounds_checked", inspectorSoundCount);

        int soundCueCount = 0;
        // Each sound cue needs a tick of at least 0, non-blank event and asset ids, finite raw,
        // combined and effective values, and a finite three-value origin.
        if (capture.has("sound_timeline")) for (JsonElement el : capture.getAsJsonArray("sound_timeline")) { JsonObject cue = el.getAsJsonObject(); require(cue.get("tick").getAsInt() >= 0, "sound cue has negative tick"); require(!cue.get("sound_event").getAsString().isBlank() && !cue.get("concrete_asset").getAsString().isBlank(), "sound cue missing IDs"); for (String field : List.of("raw_volume","raw_pitch","combined_volume_multiplier","effective_volume_at_capture","combined_pitch_multiplier","effective_pitch_at_capture")) require(finiteField(cue, field), "sound cue non-finite " + field); finiteArray(cue.getAsJsonArray("origin_world_blocks"), 3, "sound cue origin"); soundCueCount++; }
        result.addProperty("sound_timeline_cues_checked", soundCueCount);

        int heldRenderCues = 0;
        // Held prop cues must be sorted and lie in 0..elapsed+1: with 40 captured ticks, a cue at
        // tick 41 passes and one at 42 fails. A negative elapsed value is clamped to 0.
        if (capture.has("held_prop_render_timeline")) { int elapsed = capture.has("captured_elapsed_ticks") ? Math.max(0, capture.get("captured_elapsed_ticks").getAsInt()) : 0; int previous = -1; for (JsonElement cueEl : capture.getAsJsonArray("held_prop_render_timeline")) { JsonObject cue = cueEl.getAsJsonObject(); int tick = cue.get("tick").getAsInt(); require(tick >= 0 && tick <= elapsed + 1, "held prop cue tick outside capture"); require(tick >= previous, "held prop render timeline is not sorted"); require(cue.has("prop_id") && !cue.get("prop_id").getAsString().isBlank(), "held prop cue missing prop_id"); previous = tick; heldRenderCues++; } }
        result.addProperty("held_prop_render_cues_checked", heldRenderCues);

        // Each move needs a length of 1..2400; each edited event needs a tick in 0..length and a
        // duration of at least 1 that ends by length+1. With length 20, tick 18 and duration 3
        // pass (21 ≤ 21), while duration 4 fails. scale, intensity, volume and pitch must all be
        // present and finite.
        int choreographyEvents = 0; if ((!choreography.has("available") || choreography.get("available").getAsBoolean()) && choreography.has("moves")) for (JsonElement moveEl : choreography.getAsJsonArray("moves")) { JsonObject move = moveEl.getAsJsonObject(); int length = move.has("length_ticks") ? move.get("length_ticks").getAsInt() : -1; require(length >= 1 && length <= 2400, "choreography move length out of range"); if (!move.has("edited_events")) continue; for (JsonElement eventEl : move.getAsJsonArray("edited_events")) { JsonObject event = eventEl.getAsJsonObject(); int tick = event.get("tick").getAsInt(); int duration = event.get("duration_ticks").getAsInt(); require(tick >= 0 && tick <= length, "choreography event tick outside move"); require(duration >= 1 && tick + duration <= length + 1, "choreography duration outside move"); if (event.has("world_position_blocks")) finiteArray(event.getAsJsonArray("world_position_blocks"), 3, "choreography event world position"); for (String f : List.of("scale","intensity","volume","pitch")) require(finiteField(event, f), "choreography non-finite " + f); choreographyEvents++; } }
        result.addProperty("choreography_events_checked", choreographyEvents);

        // Each bone prop needs bone and default_bone names, a finite three-value position and
        // rotation, and a finite scale above 0. When timed_keys is present it must be an array of
        // keys with non-negative, non-decreasing ticks that follow the same transform rules.
        int boneProps = 0; if ((!bones.has("available") || bones.get("available").getAsBoolean()) && bones.has("props")) for (Map.Entry<String,JsonElement> entry : bones.getAsJsonObject("props").entrySet()) { JsonObject prop = entry.getValue().getAsJsonObject(); require(prop.has("bone") && prop.has("default_bone"), "bone attachment missing bone name: " + entry.getKey()); finiteArray(prop.getAsJsonArray("position_local"), 3, "bone prop position"); finiteArray(prop.getAsJsonArray("rotation_degrees_xyz"), 3, "bone prop rotation"); require(finiteField(prop, "uniform_scale") && prop.get("uniform_scale").getAsDouble() > 0.0, "bone prop invalid scale"); if (prop.has("timed_keys")) { require(prop.get("timed_keys").isJsonArray(), "bone prop timed_keys must be an array"); int previousTick = -1; for (JsonElement keyEl : prop.getAsJsonArray("timed_keys")) { JsonObject key = keyEl.getAsJsonObject(); require(key.has("tick") && key.get("tick").getAsInt() >= 0, "bone timed key missing/invalid tick"); int tick = key.get("tick").getAsInt(); require(tick >= previousTick, "bone timed keys are not sorted"); previousTick = tick; finiteArray(key.getAsJsonArray("position_local"), 3, "bone timed key position"); finiteArray(key.getAsJsonArray("rotation_degrees_xyz"), 3, "bone timed key rotation"); require(finiteField(key, "uniform_scale") && key.get("uniform_scale").getAsDouble() > 0.0, "bone timed key invalid scale"); } } boneProps++; }
        result.addProperty("bone_attachments_checked", boneProps);

        int presetMoves = 0; int namedPresets = 0;
        // Each preset move needs object-valued original and working entries, each with a
        // categories object, and every named preset needs categories too. The selected, a and b
        // fields, when present, must be ORIGINAL, WORKING or a named preset key, so a reference to
        // an absent preset fails the export.
        if (presets != null && presets.has("moves") && presets.get("moves").isJsonObject()) for (Map.Entry<String,JsonElement> moveEntry : presets.getAsJsonObject("moves").entrySet()) { JsonObject move = moveEntry.getValue().getAsJsonObject(); require(move.has("original") && move.get("original").isJsonObject(), "preset move missing protected ORIGINAL: " + moveEntry.getKey()); require(move.has("working") && move.get("working").isJsonObject(), "preset move missing WORKING copy: " + moveEntry.getKey()); for (String stateName : List.of("original", "working")) { JsonObject state = move.getAsJsonObject(stateName); require(state.has("categories") && state.get("categories").isJsonObject(), "preset state missing categories: " + moveEntry.getKey() + "/" + stateName); } JsonObject named = move.has("presets") && move.get("presets").isJsonObject() ? move.getAsJsonObject("presets") : new JsonObject(); for (Map.Entry<String,JsonElement> presetEntry : named.entrySet()) { require(presetEntry.getValue().isJsonObject() && presetEntry.getValue().getAsJsonObject().has("categories"), "named preset missing categories: " + presetEntry.getKey()); namedPresets++; } for (String ref : List.of("selected","a","b")) if (move.has(ref)) { String value = move.get(ref).getAsString(); require(value.equals("ORIGINAL") || value.equals("WORKING") || named.has(value), "preset " + ref + " references missing version: " + value); } presetMoves++; }
        // preset_references_valid is written as a constant; reaching this line means every
        // reference check above passed.
        result.addProperty("preset_moves_checked", presetMoves); result.addProperty("named_presets_checked", namedPresets); result.addProperty("preset_references_valid", true);
        result.addProperty("all_checks", "passed");
        return result;
    }
    /**
     * A null array (a missing field) fails the size check, and require then throws before the loop
     * can dereference it.
     */
    private static void finiteArray(JsonArray array, int expectedSize, String label) throws IOException { require(array != null && array.size() == expectedSize, label + " expected " + expectedSize + " values"); for (JsonElement value : array) require(finite(value), label + " contains non-finite value"); }
    private static boolean finiteField(JsonObject object, String field) { return object.has(field) && finite(object.get(field)); }
    /**
     * Only JSON number primitives count: a numeric string, a null or an object is rejected, and
     * NaN or infinity fails Double.isFinite. Any runtime error during conversion also yields
     * false.
     */
    private static boolean finite(JsonElement element) { if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) return false; try { return Double.isFinite(element.getAsDouble()); } catch (RuntimeException ignored) { return false; } }
    /**
     * Uses IOException so semantic failures take the same checked path as file errors up to the
     * catch in exportForEntity, with a fixed prefix on the message.
     */
    private static void require(boolean condition, String message) throws IOException { if (!condition) throw new IOException("Semantic validation failed: " + message); }

    /**
     * Checks the snapshot against fixed sets: shape must be one of six names, curve one of four,
     * and particle_id must be accepted by ParticlePainterController.supportsParticle.
     */
    private static void validateParticlePainterSnapshot(JsonObject snapshot) throws IOException {
        require(snapshot != null && snapshot.has("settings") && snapshot.get("settings").isJsonObject(), "particle painter snapshot missing settings");
        JsonObject settings = snapshot.getAsJsonObject("settings");
        require(settings.has("particle_id") && !settings.get("particle_id").getAsString().isBlank(), "particle painter missing particle_id");
        require(ParticlePainterController.supportsParticle(settings.get("particle_id").getAsString()), "particle painter references unsupported particle_id: " + settings.get("particle_id").getAsString());
        require(settings.has("shape") && !settings.get("shape").getAsString().isBlank(), "particle painter missing shape");
        require(List.of("point","line","ring","sphere","cone","burst").contains(settings.get("shape").getAsString()), "particle painter invalid shape");
        require(settings.has("curve") && List.of("linear","smooth","ease_in","ease_out").contains(settings.get("curve").getAsString()), "particle painter invalid interpolation curve");
        require(settings.has("world_transform") && settings.get("world_transform").isJsonObject(), "particle painter missing world_transform");
        JsonObject transform = settings.getAsJsonObject("world_transform");
        for (String field : List.of("x","y","z","rot_x_deg","rot_y_deg","rot_z_deg")) require(finiteField(transform, field), "particle painter non-finite transform field: " + field);
        for (String field : List.of("radius","length","cone_angle_deg","particles_per_second","speed","velocity_spread_deg","gravity","drag","turbulence")) require(finiteField(settings, field), "particle painter non-finite numeric field: " + field);
        // burst_count and duration_ticks must be at least 1; a missing field fails the has check
        // before getAsInt runs.
        require(settings.has("burst_count") && settings.get("burst_count").getAsInt() >= 1, "particle painter invalid burst_count");
        require(settings.has("duration_ticks") && settings.get("duration_ticks").getAsInt() >= 1, "particle painter invalid duration_ticks");
        // All four over-life groups must be objects before the per-field checks below read them,
        // so getAsJsonObject returns a real object there.
        for (String group : List.of("color_over_life", "alpha_over_life", "glow_over_life", "size_over_life")) require(settings.has(group) && settings.get(group).isJsonObject(), "particle painter missing " + group);
        JsonObject color = settings.getAsJsonObject("color_over_life");
        for (String field : List.of("start_r", "start_g", "start_b", "end_r", "end_g", "end_b")) require(finiteField(color, field), "particle painter non-finite color field: " + field);
        for (String group : List.of("alpha_over_life", "glow_over_life", "size_over_life")) { JsonObject values = settings.getAsJsonObject(group); require(finiteField(values, "start") && finiteField(values, "end"), "particle painter non-finite " + group); }
    }

    /**
     * Each variable needs a non-blank id, finite value, default, min, max and step, and min ≤ max.
     */
    private static void validateLiveVariableSnapshot(JsonObject snapshot) throws IOException {
        require(snapshot != null && snapshot.has("variables") && snapshot.get("variables").isJsonArray(), "live variable snapshot missing variables array");
        for (JsonElement el : snapshot.getAsJsonArray("variables")) {
            require(el.isJsonObject(), "live variable entry is not an object");
            JsonObject o = el.getAsJsonObject();
            require(o.has("id") && !o.get("id").getAsString().isBlank(), "live variable missing id");
            require(finite(o.get("value")) && finite(o.get("default")) && finite(o.get("min")) && finite(o.get("max")) && finite(o.get("step")), "live variable contains non-finite numeric data");
            float value = o.get("value").getAsFloat();
            float min = o.get("min").getAsFloat();
            float max = o.get("max").getAsFloat();
            // The 0.0001 tolerance absorbs float rounding at the ends: with min 0 and max 1, a
            // value of 1.00005 passes and 1.001 fails. default and step are checked only for being
            // finite.
            require(min <= max && value >= min - 0.0001f && value <= max + 0.0001f, "live variable out of declared range: " + o.get("id").getAsString());
        }
    }

    /**
     * Fixed text describing the units and spaces of each payload file; it carries no entity data,
     * so it is the same for every export.
     */
    private static JsonObject buildSchema() {
        JsonObject root = new JsonObject(); root.addProperty("format", "pelsaria_development_export_schema_v6");
        root.addProperty("rule_1", "Numbers are exported at full Java/Gson numeric precision available to the editor; do not estimate from screenshots.");
        root.addProperty("rule_2", "Fields named *_multiplier are relative multipliers, not absolute source values.");
        root.addProperty("rule_3", "Sound effective values equal raw captured value × Animation Editor multiplier × Inspector multiplier.");
        root.addProperty("rule_4", "Animation limb positions are Minecraft model pixels. Limb rotations are exported in degrees even though the renderer stores radians internally.");
        root.addProperty("rule_5", "Held-object translations are local PoseStack translations after the normal attachment transform, not world coordinates.");
        root.addProperty("rule_6", "World positions are block coordinates. Velocity is blocks per tick.");
        root.addProperty("rule_7", "Texture/material values are renderer overrides. INSPECT-only textures may appear in exported snapshots without a live override object.");
        root.addProperty("rule_8", "Sound timeline tick 0 is the selected ability preview start. Repeated runtime cues remain repeated in the supplemental live timeline.");
        root.addProperty("rule_9", "entity_id_runtime_only is not stable across reloads; entity_uuid and entity_type identify the authored target.");
        root.addProperty("rule_10", "The development ZIP is a handoff snapshot, not an auto-import patch. Source-code implementation should follow these explicit units/spaces.");
        root.addProperty("rule_11", "attack_choreography.json stores ORIGINAL and EDITED event timelines separately. Never replace original source timing with an event unless it appears in edited_events.");
        root.addProperty("rule_12", "Choreography world_position_blocks is absolute authored world space for spatial events; timing is integer Minecraft ticks.");
        root.addProperty("rule_13", "bone_attachments.json bone chooses the model anchor. position_local/rotation_degrees_xyz/uniform_scale are applied AFTER that bone's normal transform and the renderer's normal grip/orientation offsets.");
        root.addProperty("rule_14", "attack_capture.json held_prop_render_timeline is optional supplemental runtime data from held-prop render passes. Consecutive ticks are converted into Held Items spans by the choreography importer.");
        root.addProperty("rule_15", "development_presets.json ORIGINAL is protected once first established for that boss/move; WORKING is the autosaved editor state; named presets are immutable snapshots until explicitly renamed/deleted. A/B diff lines are descriptive only—the nested category JSON is the source of truth.");
        root.addProperty("rule_16", "animation_editor.json editor_state.selected_parts is the exact limb multi-selection. transform_space=global means one group centered on the selection; transform_space=local means each selected limb is transformed around/along its own pivot and orientation.");
        root.addProperty("rule_17", "live_variables.json contains curated runtime overrides that are wired into explicit boss code paths. overridden=false means use the exported default/source value; overridden=true means implement the exported value if promoting the test into source.");
        root.addProperty("rule_18", "particle_painter.json world_transform is absolute world XYZ in blocks with XYZ Euler rotation degrees. delay/duration/loop_delay are Minecraft ticks; particles_per_second is an emission rate, while burst_count is an exact one-shot count.");
        root.addProperty("rule_19", "particle_painter.json color/alpha/glow/size_over_life values interpolate from start to end using the exported curve. These values apply only to particles spawned by the Particle Painter preview/export profile.");
        root.addProperty("rule_20", "bone_attachments.json timed_keys are attack-tick transform overrides. A key applies from its tick forward until a later key replaces it; before the first key, the prop uses its base transform. This allows a whip opening grip and final slam to use different rotations.");
        return root;
    }

    /**
     * The body is fixed; only the target name, the UUID and the captured ability are filled in,
     * and the ability reads "no_matching_capture" when the trace belonged to another entity.
     */
    private static String buildReadme(LivingEntity entity, JsonObject capture) {
        return """
                PELSARIA DEVELOPMENT EXPORT PACKAGE
                ====================================

                This ZIP is the preferred file to send back to ChatGPT for an implementation pass.
                Do not use latest.log as the primary source when this package is available.

                IMPORTANT ROUND-TRIP RULES
                - Read schema.json before translating any transform or timing into source code.
                - Do not infer positions/rotations from screenshots when an exact exported value exists.
                - Do not confuse multipliers with absolute values.
                - Held-object coordinates are local render/PoseStack coordinates, not world XYZ.
                - Animation limb position is in Minecraft model pixels; animation rotation is degrees.
                - Sound timeline keeps repeated cues. Single Print only changes chat spam, not this export.
                - The real concrete layered sound asset and the SoundEvent are both included in the trace.
                - Held-prop timing is measured from actual render passes rather than guessed from attack names.

                FILES
                manifest.json          Pack identity, format, source-of-truth rules and payload hashes.
                validation.json        Validation guarantees performed before the package is accepted.
                target_runtime.json    Exact boss/runtime context at export time.
                animation_editor.json  Full Animation Wand project snapshot, including unsaved live work.
                inspector.json         Full Material/Sound/Hitbox Inspector settings.
                attack_capture.json    Current ability assets plus any supplemental live sound timeline data.
                held_objects.json      Exact held-object local transforms.
                attack_choreography.json Multi-track original/edited attack sequence authoring.
                bone_attachments.json  Held-object bone anchors plus exact local transforms.
                development_presets.json Protected ORIGINAL/WORKING/named presets plus A/B selection and exact diffs.
                boss_balance.json      Persistent boss stat and per-attack balance overrides.
                live_variables.json    Searchable runtime AI/movement/timing variables and exact overrides.
                particle_painter.json  Full emitter, world transform, physics, timing and over-life Particle Painter project snapshot.
                schema.json            Unit/coordinate interpretation contract.
                checksums.sha256       Integrity hashes for the staged package files.

                TARGET
                %s
                UUID: %s
                CAPTURED ABILITY: %s
                """.formatted(entity.m_5446_().getString(), entity.m_20148_(), capture.get("ability_name").getAsString());
    }
    /**
     * Never returns null: a missing parent, a missing key or a non-object value all give a fresh
     * empty object, which callers can iterate or query without null checks.
     */
    private static JsonObject childObject(JsonObject parent, String key) { return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject(); }
    /**
     * Returns fallback unless parent holds an object under entry that has field; a present field
     * that is not numeric would throw from getAsFloat.
     */
    private static float number(JsonObject parent, String entry, String field, float fallback) { if (parent == null || !parent.has(entry) || !parent.get(entry).isJsonObject()) return fallback; JsonObject o = parent.getAsJsonObject(entry); return o.has(field) ? o.get(field).getAsFloat() : fallback; }
    /**
     * Values are stored as doubles in x, y, z order, matching the three-value arrays that
     * finiteArray expects.
     */
    private static JsonArray vec(double x, double y, double z) { JsonArray array = new JsonArray(); array.add(x); array.add(y); array.add(z); return array; }
    private static JsonArray strings(List<String> values) { JsonArray array = new JsonArray(); for (String value : values) array.add(value); return array; }

    /**
     * Parses the text, prints it back with GSON, parses again and compares the two trees; a
     * difference or a parse error becomes an IOException naming the file. The IOException thrown
     * inside the try is not a RuntimeException, so it passes through the catch unchanged.
     */
    private static void validateJsonRoundTrip(String name, String json) throws IOException {
        if (json == null) throw new IOException(name + " was null");
        try { JsonElement first = JsonParser.parseString(json); String canonical = GSON.toJson(first); JsonElement second = JsonParser.parseString(canonical); if (!first.equals(second)) throw new IOException(name + " changed during JSON round-trip"); }
        catch (RuntimeException ex) { throw new IOException(name + " is not valid round-trippable JSON", ex); }
    }

    /**
     * Writes to a sibling ending in .tmp and moves it over the target, so "schema.json" is first
     * written as "schema.json.tmp" and the target name never holds a half-written file. The parent
     * directory is created if it is missing.
     */
    private static void writeAtomic(Path path, String text) throws IOException {
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(tmp, text, StandardCharsets.UTF_8);
        moveAtomic(tmp, path);
    }

    /**
     * Copies a developer file that failed to load aside as "<name>.bak", so the next save cannot
     * lose what it holds. A failed copy is only logged.
     */
    static void keepUnreadableCopy(Path path) {
        // A destination such as "presets.json.bak" is replaced if it already exists, so only the
        // latest unreadable copy is kept.
        try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException ex) { PelsaRia.LOGGER.warn("Could not copy unreadable file {} aside", path, ex); }
    }

    /**
     * Tries an atomic replace first and falls back to a plain replacing move only when the file
     * system reports atomic moves as unsupported; other failures propagate.
     */
    private static void moveAtomic(Path from, Path to) throws IOException {
        try { Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException ex) { Files.move(from, to, StandardCopyOption.REPLACE_EXISTING); }
    }

    /**
     * Walks the whole tree and sorts files by their relative path string, giving the fixed order
     * used for checksums.sha256, the ZIP entries and verification.
     */
    private static List<Path> listRegularFiles(Path root) throws IOException {
        try (Stream<Path> stream = Files.walk(root)) { return stream.filter(Files::isRegularFile).sorted(Comparator.comparing(p -> root.relativize(p).toString())).toList(); }
    }

    /**
     * Entries use forward-slash relative paths and a time of 0, so entry timestamps don't depend
     * on when the export ran.
     */
    private static void zipDirectory(Path directory, Path zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipPath)))) {
            for (Path file : listRegularFiles(directory)) {
                String relative = directory.relativize(file).toString().replace('\\', '/');
                ZipEntry entry = new ZipEntry(relative); entry.setTime(0L); out.putNextEntry(entry); Files.copy(file, out); out.closeEntry();
            }
        }
    }

    /**
     * Recomputes hashes from the staging folder and requires the ZIP to hold exactly as many
     * entries, each present with matching SHA-256 bytes; .json entries are also round-tripped,
     * while checksums.sha256 and the readme are checked by hash only.
     */
    private static void verifyZip(Path zipPath, Path sourceDirectory) throws IOException {
        Map<String,String> expected = new LinkedHashMap<>();
        for (Path file : listRegularFiles(sourceDirectory)) expected.put(sourceDirectory.relativize(file).toString().replace('\\','/'), sha256(Files.readAllBytes(file)));
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            if (zip.size() != expected.size()) throw new IOException("ZIP entry count mismatch: expected " + expected.size() + " got " + zip.size());
            for (Map.Entry<String,String> e : expected.entrySet()) {
                ZipEntry entry = zip.getEntry(e.getKey()); if (entry == null) throw new IOException("ZIP missing " + e.getKey());
                try (InputStream in = new BufferedInputStream(zip.getInputStream(entry)); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                    in.transferTo(bytes); String actual = sha256(bytes.toByteArray()); if (!e.getValue().equals(actual)) throw new IOException("ZIP checksum mismatch: " + e.getKey());
                    if (e.getKey().endsWith(".json")) validateJsonRoundTrip(e.getKey() + " (ZIP)", bytes.toString(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Lowercase hex with two digits per byte, 64 characters in all; b & 0xff keeps negative bytes
     * from being formatted as sign-extended values.
     */
    private static String sha256(byte[] bytes) throws IOException { try { MessageDigest digest = MessageDigest.getInstance("SHA-256"); byte[] hash = digest.digest(bytes); StringBuilder out = new StringBuilder(hash.length * 2); for (byte b : hash) out.append(String.format(Locale.ROOT, "%02x", b & 0xff)); return out.toString(); } catch (NoSuchAlgorithmException ex) { throw new IOException("SHA-256 unavailable", ex); } }
    /**
     * Returns null, or any string shorter than 12 characters, unchanged.
     */
    private static String shortHash(String hash) { return hash == null || hash.length() < 12 ? hash : hash.substring(0, 12); }
    /**
     * Null or blank input becomes "capture". Otherwise the value is lowercased, each run of
     * characters outside a-z, 0-9, ".", "_" and "-" becomes one underscore, and the result is cut
     * to 64 characters.
     */
    private static String sanitize(String value) { if (value == null || value.isBlank()) return "capture"; String s = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_"); return s.length() > 64 ? s.substring(0, 64) : s; }
    /**
     * Deletes in reverse path order, so files and subfolders go before the folder that holds them;
     * a missing path does nothing.
     */
    private static void deleteRecursively(Path path) throws IOException { if (!Files.exists(path)) return; try (Stream<Path> stream = Files.walk(path)) { for (Path p : stream.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p); } }
    /**
     * Sets the FAILED status, logs it with the stack trace when an error is given or as a warning
     * otherwise, sends it to chat when Minecraft.m_91087_().f_91074_ is non-null, and returns it
     * so exportForEntity can hand it back; lastExportPath is left unchanged.
     */
    private static String fail(String message, @Nullable Throwable error) { lastStatus = "FAILED • " + message; if (error != null) PelsaRia.LOGGER.error(message, error); else PelsaRia.LOGGER.warn(message); if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(lastStatus), false); return lastStatus; }
}

/*
 * Keeps one JSON file per entity type that maps each move name to a protected original baseline, a
 * working copy, named presets, the two comparison slots "a" and "b", and a "selected" version.
 * Every public method reads the file from disk again, and each method that changes anything writes
 * the whole tree back, so no state is cached between calls. captureState builds a state from the
 * four editor controllers' exports. apply sends the category sections of a stored state back to
 * those controllers. Comparisons walk two states recursively and return readable difference lines.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Captures, compares, and applies named/original/working preset sets using the existing category exporters. */
public final class DevelopmentPresetController {
    /**
     * Reserved version names that refer to the move's "original" and "working" entries. uniqueName
     * never hands them out as preset keys.
     */
    public static final String ORIGINAL = "ORIGINAL";
    public static final String WORKING = "WORKING";
    /**
     * Written into each newly created root; loadRoot does not check it when reading an existing
     * file.
     */
    public static final String FORMAT = "pelsaria_development_presets_v1";

    /**
     * The flags that apply turns into the per-controller booleans. The label is the short display
     * text.
     */
    public enum Category {
        CHOREOGRAPHY("Choreo"), ANIMATION("Animation"), PARTICLES("Particles"),
        MATERIALS("Materials"), SOUNDS("Sounds"), HITBOXES("Hitboxes"),
        BONE_ATTACHMENTS("Bones"), HELD_TRANSFORMS("Held");
        public final String label;
        Category(String label) { this.label = label; }
    }

    /**
     * Pretty-printed output, so the saved preset files stay readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    /**
     * Per-boss move names in selection order. Session indices are mapped onto these arrays, so
     * their order has to match the editors' attack indices.
     */
    private static final String[] AVELATION = {"Ricochet Ball", "Chaos Barrage", "House Always Wins", "Whip", "Clone Gamble", "Blind Box", "Scythe", "Enrage", "Chaos Theater", "Devouring Mouth"};
    private static final String[] PRYZENE = {"Aurora Arrow", "Arrow Rain", "Planetary Crush", "Aurora Lightning", "Celestialborn Summon", "Crystal Hide", "Transformation", "Supernova"};
    private static final String[] CATHERYLLA = {"Twilight Mirror", "Tarot Throw", "Lunarborn Summon", "Crystal Hand / Arcana Ritual", "Enter Phase Two", "Change Your Fate"};
    private static final String[] VAMPIRE = {"Bat Approach", "Scythe Combo", "Blood Hunt", "Blood Reaper"};

    private DevelopmentPresetController() {}

    /**
     * Takes the selected index from the first open session that targets this entity's UUID,
     * checked in the order choreography, inspector, animation editor; with no such session, index
     * 0 is used. floorMod wraps any index, so for a Vampire, -1 gives "Blood Reaper" and 5 gives
     * "Scythe Combo".
     */
    public static String currentMoveName(LivingEntity entity) {
        String[] names = abilities(entity);
        if (names == null || names.length == 0) return "General";
        int index = 0;
        AttackChoreographyController.Session chore = AttackChoreographyController.session();
        if (chore != null && entity.m_20148_().equals(chore.entityUuid)) index = chore.selectedMove;
        else {
            InspectorController.Session insp = InspectorController.session();
            if (insp != null && entity.m_20148_().equals(insp.entityUuid)) index = insp.selectedAttackIndex;
            else {
                AnimationEditorController.Session anim = AnimationEditorController.session();
                if (anim != null && entity.m_20148_().equals(anim.entityUuid)) index = anim.selectedAttackIndex;
            }
        }
        return names[Math.floorMod(index, names.length)];
    }

    public static String moveNameFor(LivingEntity entity, int index) {
        String[] names = abilities(entity);
        return names == null || names.length == 0 ? "General" : names[Math.floorMod(index, names.length)];
    }

    /**
     * Returns null for entity types without a list, and callers then fall back to "General".
     */
    @Nullable private static String[] abilities(LivingEntity entity) {
        if (entity instanceof Avelation) return AVELATION;
        if (entity instanceof Pryzene) return PRYZENE;
        if (entity instanceof TwilightSoothsayer) return CATHERYLLA;
        if (entity instanceof Vampire) return VAMPIRE;
        return null;
    }

    /**
     * The original is captured only the first time; the working copy is recaptured on every call.
     * The slot and selection defaults are set only when missing, so they don't overwrite choices
     * already saved.
     */
    public static void openMove(LivingEntity entity, String move) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        if (!m.has("original")) m.add("original", captureState(entity, move, ORIGINAL, "protected_original_baseline"));
        m.add("working", captureState(entity, move, WORKING, "working_copy"));
        if (!m.has("a")) m.addProperty("a", ORIGINAL);
        if (!m.has("b")) m.addProperty("b", WORKING);
        if (!m.has("selected")) m.addProperty("selected", WORKING);
        saveRoot(entity, root);
    }

    /**
     * Same baseline and working capture as openMove, but it leaves a, b and selected unset.
     */
    public static void captureWorking(LivingEntity entity, String move) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        if (!m.has("original")) m.add("original", captureState(entity, move, ORIGINAL, "protected_original_baseline"));
        m.add("working", captureState(entity, move, WORKING, "working_copy"));
        saveRoot(entity, root);
    }

    /**
     * ORIGINAL and WORKING always come first, even before they have been captured. Preset names
     * follow in the JSON object's key order.
     */
    public static List<String> versions(LivingEntity entity, String move) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        List<String> out = new ArrayList<>();
        out.add(ORIGINAL);
        out.add(WORKING);
        if (m != null && m.has("presets")) out.addAll(m.getAsJsonObject("presets").keySet());
        return out;
    }

    public static String selected(LivingEntity entity, String move) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        return m != null && m.has("selected") ? m.get("selected").getAsString() : WORKING;
    }

    /**
     * A version with no stored state falls back to WORKING. The move entry is created and saved
     * even when it didn't exist yet.
     */
    public static void setSelected(LivingEntity entity, String move, String version) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        m.addProperty("selected", validVersion(m, version) ? version : WORKING);
        saveRoot(entity, root);
    }

    public static String slotA(LivingEntity entity, String move) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        return m != null && m.has("a") ? m.get("a").getAsString() : ORIGINAL;
    }

    public static String slotB(LivingEntity entity, String move) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        return m != null && m.has("b") ? m.get("b").getAsString() : WORKING;
    }

    /**
     * An invalid version is ignored, but the file is still saved, which can create an empty move
     * entry.
     */
    public static void setSlot(LivingEntity entity, String move, boolean first, String version) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        if (validVersion(m, version)) m.addProperty(first ? "a" : "b", version);
        saveRoot(entity, root);
    }

    /**
     * A blank cleaned name becomes "Preset", and a taken name gets a suffix, so a second "Preset"
     * is stored as "Preset (2)". The returned name is the key actually used and becomes the
     * selected version.
     */
    public static String saveNamed(LivingEntity entity, String move, String requestedName) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        JsonObject presets = m.has("presets") ? m.getAsJsonObject("presets") : new JsonObject();
        // Re-adding attaches a newly created presets object when the entry had none; for an
        // existing one it is a no-op.
        m.add("presets", presets);
        String name = cleanName(requestedName);
        if (name.isBlank()) name = "Preset";
        name = uniqueName(presets, name);
        presets.add(name, captureState(entity, move, name, "saved_preset"));
        m.addProperty("selected", name);
        saveRoot(entity, root);
        return name;
    }

    /**
     * Returns "" when the source version has no stored state. deepCopy keeps the copy's categories
     * separate from the source, and the metadata is restamped. For example, duplicating WORKING
     * gives "Copy of WORKING", then "Copy of WORKING (2)".
     */
    public static String duplicate(LivingEntity entity, String move, String source) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        JsonObject state = state(m, source);
        if (state == null) return "";
        JsonObject presets = m.has("presets") ? m.getAsJsonObject("presets") : new JsonObject();
        m.add("presets", presets);
        String name = uniqueName(presets, "Copy of " + source);
        JsonObject copy = state.deepCopy();
        copy.addProperty("name", name);
        copy.addProperty("kind", "saved_preset");
        copy.addProperty("created_local", STAMP.format(LocalDateTime.now()));
        presets.add(name, copy);
        m.addProperty("selected", name);
        saveRoot(entity, root);
        return name;
    }

    /**
     * Reserved names, unknown presets and blank new names all return oldName without saving.
     * Otherwise the returned name is the final key after any suffix was added.
     */
    public static String rename(LivingEntity entity, String move, String oldName, String requestedName) {
        if (ORIGINAL.equals(oldName) || WORKING.equals(oldName)) return oldName;
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        JsonObject presets = m.has("presets") ? m.getAsJsonObject("presets") : new JsonObject();
        if (!presets.has(oldName)) return oldName;
        String name = cleanName(requestedName);
        if (name.isBlank()) return oldName;
        // uniqueNameExcept lets oldName count as free, so renaming a preset to its own name
        // doesn't gain a suffix.
        if (!name.equals(oldName)) name = uniqueNameExcept(presets, name, oldName);
        // Removing and re-adding moves the preset to the end of the key order, so it moves to the
        // end of versions().
        JsonElement value = presets.remove(oldName);
        presets.add(name, value);
        value.getAsJsonObject().addProperty("name", name);
        // Updates every place that refers to the preset so selected and slots a and b don't point
        // to a key that no longer exists.
        replaceRef(m, "selected", oldName, name);
        replaceRef(m, "a", oldName, name);
        replaceRef(m, "b", oldName, name);
        saveRoot(entity, root);
        return name;
    }

    /**
     * Slot references to the deleted preset fall back to the same defaults slotA, slotB and
     * selected use when unset.
     */
    public static boolean delete(LivingEntity entity, String move, String version) {
        if (ORIGINAL.equals(version) || WORKING.equals(version)) return false;
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, true);
        if (!m.has("presets") || m.getAsJsonObject("presets").remove(version) == null) return false;
        replaceRef(m, "selected", version, WORKING);
        replaceRef(m, "a", version, ORIGINAL);
        replaceRef(m, "b", version, WORKING);
        saveRoot(entity, root);
        return true;
    }

    /**
     * Returns false without touching anything when the version has no stored state. Choreography
     * is applied only when its category is chosen; each of the other three sections is always
     * passed on, with the category flags deciding which parts take effect. The &= is not
     * short-circuiting, so every section is applied even after one fails.
     */
    public static boolean apply(LivingEntity entity, String move, String version, EnumSet<Category> categories) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, false);
        JsonObject state = state(m, version);
        if (state == null || !state.has("categories")) return false;
        JsonObject cats = state.getAsJsonObject("categories");
        boolean ok = true;
        if (categories.contains(Category.CHOREOGRAPHY) && cats.has("choreography")) ok &= AttackChoreographyController.applyPresetMove(entity, cats.getAsJsonObject("choreography"), move);
        JsonObject animation = cats.has("animation") ? cats.getAsJsonObject("animation") : null;
        if (animation != null) ok &= AnimationEditorController.applyPresetSnapshotFor(entity, animation, categories.contains(Category.ANIMATION), categories.contains(Category.PARTICLES), categories.contains(Category.MATERIALS), categories.contains(Category.SOUNDS), categories.contains(Category.HELD_TRANSFORMS));
        JsonObject inspector = cats.has("inspector") ? cats.getAsJsonObject("inspector") : null;
        if (inspector != null) ok &= InspectorController.applyPresetSnapshotFor(entity, inspector, categories.contains(Category.MATERIALS), categories.contains(Category.SOUNDS), categories.contains(Category.HITBOXES));
        JsonObject bones = cats.has("bones") ? cats.getAsJsonObject("bones") : null;
        if (bones != null) ok &= BoneAttachmentController.applyPresetSnapshotFor(entity, bones, categories.contains(Category.BONE_ATTACHMENTS), categories.contains(Category.HELD_TRANSFORMS));
        // Reloads from disk before writing selected, so this save starts from the file as it
        // stands after the apply calls rather than the copy read at the top. Selected is set even
        // when ok is false.
        root = loadRoot(entity);
        m = moveObject(root, move, true);
        m.addProperty("selected", version);
        saveRoot(entity, root);
        return ok;
    }

    public static List<String> compare(LivingEntity entity, String move, String a, String b) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        return compareStates(state(m, a), state(m, b));
    }

    /**
     * Compares the stored version with a fresh capture of the live state. Only the single "No
     * authored-value differences." line counts as a match; "One comparison side is missing." does
     * not. The name, kind and timestamp differ but sit outside categories, so they are never
     * compared.
     */
    public static boolean currentMatchesVersion(LivingEntity entity, String move, String version) {
        JsonObject m = moveObject(loadRoot(entity), move, false);
        JsonObject saved = state(m, version);
        if (saved == null) return false;
        JsonObject current = captureState(entity, move, "CURRENT", "comparison_only");
        List<String> diff = compareStates(saved, current);
        return diff.size() == 1 && diff.get(0).startsWith("No authored");
    }

    /**
     * Does nothing until openMove or captureWorking has created the original, and it never creates
     * a move entry.
     */
    public static void updateWorkingIfInitialized(LivingEntity entity, String move) {
        JsonObject root = loadRoot(entity);
        JsonObject m = moveObject(root, move, false);
        if (m == null || !m.has("original")) return;
        m.add("working", captureState(entity, move, WORKING, "working_copy"));
        saveRoot(entity, root);
    }

    /**
     * Returns the loaded tree with extra comparison fields for the active move. The additions are
     * never saved back to the file. The a-vs-b diff is included only when the move has an entry.
     */
    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        JsonObject root = loadRoot(entity);
        root.addProperty("snapshot_source", "development_preset_store");
        JsonObject ab = new JsonObject();
        String move = currentMoveName(entity);
        JsonObject m = moveObject(root, move, false);
        ab.addProperty("active_move", move);
        ab.addProperty("selected", m != null && m.has("selected") ? m.get("selected").getAsString() : WORKING);
        ab.addProperty("a", m != null && m.has("a") ? m.get("a").getAsString() : ORIGINAL);
        ab.addProperty("b", m != null && m.has("b") ? m.get("b").getAsString() : WORKING);
        if (m != null) {
            JsonObject sa = state(m, ab.get("a").getAsString());
            JsonObject sb = state(m, ab.get("b").getAsString());
            JsonArray diff = new JsonArray();
            for (String line : compareStates(sa, sb)) diff.add(line);
            ab.add("a_vs_b_diff", diff);
        }
        root.add("active_comparison", ab);
        return root;
    }

    /**
     * Each call stores full exports from all four controllers, whatever categories are later
     * applied.
     */
    private static JsonObject captureState(LivingEntity entity, String move, String name, String kind) {
        JsonObject state = new JsonObject();
        state.addProperty("name", name);
        state.addProperty("kind", kind);
        state.addProperty("move", move);
        state.addProperty("created_local", STAMP.format(LocalDateTime.now()));
        JsonObject categories = new JsonObject();
        categories.add("choreography", AttackChoreographyController.exportSnapshotFor(entity));
        categories.add("animation", AnimationEditorController.exportSnapshotFor(entity));
        categories.add("inspector", InspectorController.exportSnapshotFor(entity));
        categories.add("bones", BoneAttachmentController.exportSnapshotFor(entity));
        state.add("categories", categories);
        return state;
    }

    /**
     * Both sides' categories are diffed from the top, and at most 240 lines are produced.
     */
    private static List<String> compareStates(@Nullable JsonObject a, @Nullable JsonObject b) {
        List<String> out = new ArrayList<>();
        if (a == null || b == null) {
            out.add("One comparison side is missing.");
            return out;
        }
        JsonObject ca = a.has("categories") ? a.getAsJsonObject("categories") : new JsonObject();
        JsonObject cb = b.has("categories") ? b.getAsJsonObject("categories") : new JsonObject();
        diff("", ca, cb, out, 240);
        if (out.isEmpty()) out.add("No authored-value differences.");
        return out;
    }

    /**
     * Equal subtrees produce no output. Objects are walked over the union of both key sets, a's
     * keys first. Arrays are compared index by index, and a side that is too short reads as
     * JsonNull. Anything else, including a type mismatch, gives one line. For example, {"x":[1,2]}
     * against {"x":[1]} gives "x[1]: 2  ->  <missing>". The limit is checked before and after each
     * child so the output never passes it.
     */
    private static void diff(String path, JsonElement a, JsonElement b, List<String> out, int limit) {
        if (out.size() >= limit) return;
        if (a == null) a = JsonNull.INSTANCE;
        if (b == null) b = JsonNull.INSTANCE;
        if (a.equals(b)) return;
        if (a.isJsonObject() && b.isJsonObject()) {
            JsonObject ao = a.getAsJsonObject();
            JsonObject bo = b.getAsJsonObject();
            Map<String, Boolean> seen = new LinkedHashMap<>();
            for (String k : ao.keySet()) seen.put(k, true);
            for (String k : bo.keySet()) seen.put(k, true);
            for (String k : seen.keySet()) {
                // Skipped keys are ignored at any depth, including their whole subtrees.
                if (ignoreDiffKey(k)) continue;
                diff(path.isEmpty() ? k : path + "." + k, ao.get(k), bo.get(k), out, limit);
                if (out.size() >= limit) return;
            }
            return;
        }
        if (a.isJsonArray() && b.isJsonArray()) {
            JsonArray aa = a.getAsJsonArray();
            JsonArray bb = b.getAsJsonArray();
            int n = Math.max(aa.size(), bb.size());
            for (int i = 0; i < n; i++) {
                diff(path + "[" + i + "]", i < aa.size() ? aa.get(i) : JsonNull.INSTANCE,
                        i < bb.size() ? bb.get(i) : JsonNull.INSTANCE, out, limit);
                if (out.size() >= limit) return;
            }
            return;
        }
        out.add(friendly(path) + ": " + shortValue(a) + "  ->  " + shortValue(b));
    }

    /**
     * These keys hold playback, selection, runtime and timestamp data, so differences in them
     * don't count as authored changes.
     */
    private static boolean ignoreDiffKey(String key) {
        return key.equals("entity_uuid") || key.equals("snapshot_source") || key.equals("created_local")
                || key.equals("entity_id_runtime_only") || key.equals("selected_sound_sequence")
                || key.equals("material_index") || key.equals("selected_keyframes")
                || key.equals("playhead_tick") || key.equals("playhead") || key.equals("selected_attack_index")
                || key.equals("selected_part_index") || key.equals("playing") || key.equals("loop")
                || key.equals("preview_enabled") || key.equals("playback_speed") || key.equals("gizmo_mode")
                || key.equals("active_clip") || key.equals("selected_move")
                || key.equals("next_event_id") || key.equals("track_states");
    }

    /**
     * Shortens a diff path for display; for example, "animation.edited_events[0].position_local"
     * becomes "animation.events[0].position".
     */
    private static String friendly(String path) {
        return path.replace("categories.", "")
                .replace("edited_events", "events")
                .replace("rotation_degrees_xyz", "rotation")
                .replace("position_local", "position")
                .replace('_', ' ');
    }

    /**
     * Long values are cut to 51 characters plus "...", keeping each at 54 characters at most.
     */
    private static String shortValue(JsonElement value) {
        if (value == null || value.isJsonNull()) return "<missing>";
        String text = value.toString();
        return text.length() <= 54 ? text : text.substring(0, 51) + "...";
    }

    /**
     * Maps the two reserved names to their fixed entries and any other name to a preset key. It
     * returns null when the move entry or that version is absent.
     */
    @Nullable private static JsonObject state(@Nullable JsonObject move, String version) {
        if (move == null) return null;
        if (ORIGINAL.equals(version)) return move.has("original") ? move.getAsJsonObject("original") : null;
        if (WORKING.equals(version)) return move.has("working") ? move.getAsJsonObject("working") : null;
        return move.has("presets") && move.getAsJsonObject("presets").has(version)
                ? move.getAsJsonObject("presets").getAsJsonObject(version) : null;
    }

    private static boolean validVersion(JsonObject move, String version) {
        return state(move, version) != null;
    }

    /**
     * Changes a reference only when it currently names the old version.
     */
    private static void replaceRef(JsonObject move, String key, String old, String replacement) {
        if (move.has(key) && old.equals(move.get(key).getAsString())) move.addProperty(key, replacement);
    }

    /**
     * Appends " (2)", " (3)", and so on until the name is free, so a request for "WORKING" becomes
     * "WORKING (2)".
     */
    private static String uniqueName(JsonObject presets, String base) {
        String name = base;
        int i = 2;
        while (presets.has(name) || ORIGINAL.equals(name) || WORKING.equals(name)) name = base + " (" + i++ + ")";
        return name;
    }

    private static String uniqueNameExcept(JsonObject presets, String base, String except) {
        String name = base;
        int i = 2;
        while ((presets.has(name) && !name.equals(except)) || ORIGINAL.equals(name) || WORKING.equals(name)) name = base + " (" + i++ + ")";
        return name;
    }

    /**
     * Tabs and line breaks become spaces and runs of whitespace collapse, so "  My\tPreset  "
     * becomes "My Preset".
     */
    private static String cleanName(String text) {
        if (text == null) return "";
        return text.trim().replaceAll("[\\r\\n\\t]+", " ").replaceAll("\\s{2,}", " ");
    }

    /**
     * A missing or unreadable file gives a fresh in-memory root. In the unreadable case the file
     * is handed to keepUnreadableCopy first, because the next saveRoot will replace it.
     */
    private static JsonObject loadRoot(LivingEntity entity) {
        Path path = path(entity);
        if (Files.isRegularFile(path)) {
            try {
                // A root without "moves" gets an empty one, so later moveObject calls always find
                // it.
                JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!root.has("moves")) root.add("moves", new JsonObject());
                return root;
            } catch (Exception exception) {
                PelsaRia.LOGGER.warn("Could not load development presets {}", path, exception);
                DevelopmentExportController.keepUnreadableCopy(path);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        root.addProperty("entity_type", type == null ? entity.m_6095_().toString() : type.toString());
        root.add("moves", new JsonObject());
        return root;
    }

    /**
     * Writes the full JSON to a sibling .tmp file, then moves it over the target, using an atomic
     * move when the filesystem supports one. IOExceptions are only logged, so callers are not told
     * that a save failed.
     */
    private static void saveRoot(LivingEntity entity, JsonObject root) {
        Path path = path(entity);
        try {
            Files.createDirectories(path.getParent());
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(root), StandardCharsets.UTF_8);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            PelsaRia.LOGGER.error("Could not save development presets", exception);
        }
    }

    /**
     * With create false, it returns null for an unknown move instead of adding one. A missing
     * "moves" object is attached to the root either way.
     */
    @Nullable private static JsonObject moveObject(JsonObject root, String move, boolean create) {
        JsonObject moves = root.has("moves") ? root.getAsJsonObject("moves") : new JsonObject();
        if (!root.has("moves")) root.add("moves", moves);
        if (!moves.has(move)) {
            if (!create) return null;
            JsonObject entry = new JsonObject();
            entry.add("presets", new JsonObject());
            moves.add(move, entry);
        }
        return moves.getAsJsonObject(move);
    }

    /**
     * Derives the id the same way loadRoot does, so the saved entity_type matches the file name.
     */
    private static Path path(LivingEntity entity) {
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String id = type == null ? entity.m_6095_().toString() : type.toString();
        // For example, "pelsaria:vampire" becomes "pelsaria_vampire_presets.json" under
        // pelsaria_debug_exports/presets.
        String safe = id.toLowerCase(Locale.ROOT).replace(':', '_').replaceAll("[^a-z0-9._-]+", "_");
        return Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports/presets")
                .resolve(safe + "_presets.json");
    }
}

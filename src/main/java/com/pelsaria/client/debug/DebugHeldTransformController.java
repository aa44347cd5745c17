/*
 * Keeps per-entity, per-prop pose offsets for held or attached props and applies them to a
 * PoseStack while rendering. Each entity and prop pair has a base Transform and can also have a
 * timeline of keyed Transforms indexed by attack tick. During rendering, the timeline entry at or
 * before the current tick wins, and the base is used when there is none. Edits, copy and paste,
 * and resets go either to the base or to a tick key, and a new key starts as a copy of whatever
 * was in effect at that tick. The migrate, clear and snapshot methods find an entity's entries by
 * the "id|" prefix of the shared string keys.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Vampire;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DebugHeldTransformController {
    /**
     * Mutable pose record: offset, rotations in degrees-style units passed to Axis, and a uniform
     * scale. A fresh instance is the identity pose (all zeros, scale 1). Instances are handed out
     * by reference, so callers edit the stored value in place.
     */
    public static final class Transform {
        public double x;
        public double y;
        public double z;
        public float rx;
        public float ry;
        public float rz;
        public float scale = 1.0F;
    }

    /**
     * Base transform per "entityId|prop" key.
     */
    private static final Map<String, Transform> TRANSFORMS = new HashMap<>();
    /**
     * Per-key timeline: attack tick mapped to the Transform keyed at that tick, kept sorted so
     * floor lookups find the latest key not after a tick.
     */
    private static final Map<String, NavigableMap<Integer, Transform>> TIMED_TRANSFORMS = new HashMap<>();
    /**
     * Single clipboard shared by every entity and prop; null until the first copy.
     */
    private static Transform clipboard;

    private DebugHeldTransformController() {
    }

    /**
     * The "|" separator keeps prefixes unambiguous, so entity 1's "1|" never matches keys of
     * entity 12 ("12|...").
     */
    private static String key(int entityId, String prop) {
        return entityId + "|" + prop;
    }

    /**
     * "avelation_box" is the only prop without a timeline; every timed method then falls back to
     * the base transform.
     */
    public static boolean supportsTimedKeys(String prop) {
        return !"avelation_box".equals(prop);
    }

    public static Transform get(int entityId, String prop) {
        // Creates and stores an identity Transform on first access, so even read-only callers such
        // as summary leave an entry behind.
        return TRANSFORMS.computeIfAbsent(key(entityId, prop), k -> new Transform());
    }

    /**
     * Tick lookup: with keys at 0 and 10, tick 7 resolves to key 0 and tick 12 to key 10. Negative
     * ticks clamp to 0. If the only key is at 5, tick 3 finds no floor entry and returns the base.
     */
    public static Transform getEffective(int entityId, String prop, int attackTick) {
        if (!supportsTimedKeys(prop)) return get(entityId, prop);
        NavigableMap<Integer, Transform> timeline = TIMED_TRANSFORMS.get(key(entityId, prop));
        if (timeline == null || timeline.isEmpty()) return get(entityId, prop);

        Map.Entry<Integer, Transform> e = timeline.floorEntry(Math.max(0, attackTick));
        return e != null ? e.getValue() : get(entityId, prop);
    }

    /**
     * Returns the key at exactly this tick. If there is none, it either returns null (create
     * false) or inserts a copy of the transform currently in effect, so a new key starts from the
     * inherited pose instead of jumping to identity.
     */
    public static Transform timedKey(int entityId, String prop, int attackTick, boolean create) {
        if (!supportsTimedKeys(prop)) return get(entityId, prop);
        String k = key(entityId, prop);
        NavigableMap<Integer, Transform> timeline = TIMED_TRANSFORMS.computeIfAbsent(k, x -> new TreeMap<>());
        int tick = Math.max(0, attackTick);
        Transform exact = timeline.get(tick);
        if (exact == null && create) {
            Transform source = getEffective(entityId, prop, tick);
            Transform copy = copyOf(source);
            timeline.put(tick, copy);
            return copy;
        }
        return exact;
    }

    public static boolean hasTimedKey(int entityId, String prop, int attackTick) {
        if (!supportsTimedKeys(prop)) return false;
        NavigableMap<Integer, Transform> timeline = TIMED_TRANSFORMS.get(key(entityId, prop));
        return timeline != null && timeline.containsKey(Math.max(0, attackTick));
    }

    public static int timedKeyCount(int entityId, String prop) {
        if (!supportsTimedKeys(prop)) return 0;
        NavigableMap<Integer, Transform> timeline = TIMED_TRANSFORMS.get(key(entityId, prop));
        return timeline == null ? 0 : timeline.size();
    }

    /**
     * Removing the last key also removes the timeline, so getEffective goes back to the base
     * transform.
     */
    public static void deleteTimedKey(int entityId, String prop, int attackTick) {
        NavigableMap<Integer, Transform> timeline = TIMED_TRANSFORMS.get(key(entityId, prop));
        if (timeline == null) return;
        timeline.remove(Math.max(0, attackTick));
        if (timeline.isEmpty()) TIMED_TRANSFORMS.remove(key(entityId, prop));
    }

    public static void clearTimedKeys(int entityId, String prop) {
        TIMED_TRANSFORMS.remove(key(entityId, prop));
    }

    public static void adjustPosition(int entityId, String prop, int axis, double delta) {
        adjustPosition(get(entityId, prop), axis, delta);
    }

    public static void adjustPositionAtTick(int entityId, String prop, int attackTick, int axis, double delta) {
        adjustPosition(timedKey(entityId, prop, attackTick, true), axis, delta);
    }

    /**
     * Axis 0, 1 and 2 map to x, y and z; any other value is ignored without error.
     */
    private static void adjustPosition(Transform t, int axis, double delta) {
        if (axis == 0) t.x += delta;
        else if (axis == 1) t.y += delta;
        else if (axis == 2) t.z += delta;
    }

    public static void adjustRotation(int entityId, String prop, int axis, float delta) {
        adjustRotation(get(entityId, prop), axis, delta);
    }

    public static void adjustRotationAtTick(int entityId, String prop, int attackTick, int axis, float delta) {
        adjustRotation(timedKey(entityId, prop, attackTick, true), axis, delta);
    }

    private static void adjustRotation(Transform t, int axis, float delta) {
        if (axis == 0) t.rx += delta;
        else if (axis == 1) t.ry += delta;
        else if (axis == 2) t.rz += delta;
    }

    public static void adjustScale(int entityId, String prop, float delta) {
        adjustScale(get(entityId, prop), delta);
    }

    public static void adjustScaleAtTick(int entityId, String prop, int attackTick, float delta) {
        adjustScale(timedKey(entityId, prop, attackTick, true), delta);
    }

    /**
     * Scale is clamped to 0.10 through 4.0: 3.9 + 0.5 gives 4.0, and 0.15 - 0.1 stays at about
     * 0.10.
     */
    private static void adjustScale(Transform t, float delta) {
        t.scale = Math.max(0.10F, Math.min(4.0F, t.scale + delta));
    }

    public static void reset(int entityId, String prop) {
        // Replaces the stored object, so references obtained earlier from get no longer affect
        // rendering.
        TRANSFORMS.put(key(entityId, prop), new Transform());
    }

    public static void resetAtTick(int entityId, String prop, int attackTick) {
        if (!supportsTimedKeys(prop)) {
            reset(entityId, prop);
            return;
        }
        // Writes an identity key at the tick, which overrides any earlier key from this tick
        // onward instead of deleting it.
        TIMED_TRANSFORMS.computeIfAbsent(key(entityId, prop), k -> new TreeMap<>()).put(Math.max(0, attackTick), new Transform());
    }

    public static void copy(int entityId, String prop) {
        // Stores a copy, so later edits to the source do not change what paste writes.
        clipboard = copyOf(get(entityId, prop));
    }

    public static void copyAtTick(int entityId, String prop, int attackTick) {
        clipboard = copyOf(getEffective(entityId, prop, attackTick));
    }

    public static boolean paste(int entityId, String prop) {
        if (clipboard == null) return false;
        // Copies field by field into the existing target, so holders of that reference see the
        // pasted values.
        copyInto(clipboard, get(entityId, prop));
        return true;
    }

    public static boolean pasteAtTick(int entityId, String prop, int attackTick) {
        if (clipboard == null) return false;
        copyInto(clipboard, timedKey(entityId, prop, attackTick, true));
        return true;
    }

    /**
     * Uses only the base transform and no loaded-project flag, so it draws only while the entity
     * is the debug target or open in the animation editor.
     */
    public static void apply(PoseStack pose, int entityId, String prop) {
        applyTransform(pose, get(entityId, prop), entityId, false);
    }

    public static void apply(PoseStack pose, Entity entity, String prop) {
        if (entity == null) return;

        // The tick source depends on the entity type; all other entities use tick 0 and so resolve
        // to the earliest key or the base.
        int attackTick =
                entity instanceof Avelation avelation ? avelation.getAttackAge() :
                entity instanceof Vampire vampire ? vampire.getCombatStateAge() :
                0;

        boolean loadedProject = entity instanceof LivingEntity living && BoneAttachmentController.hasLoadedProject(living);
        applyTransform(pose, getEffective(entity.m_19879_(), prop, attackTick), entity.m_19879_(), loadedProject);
    }

    /**
     * Without a loaded project, the pose is left untouched unless this entity is the debug-freeze
     * target or the animation editor is active for it. The order is offset, then rotations about
     * three axes in rx, ry, rz order, then scale; each later step works in the frame left by the
     * earlier ones.
     */
    private static void applyTransform(PoseStack pose, Transform t, int entityId, boolean loadedProject) {
        if (!loadedProject && DebugFreezeController.getClientDebugEntityId() != entityId && !AnimationEditorController.isActiveForEntityId(entityId)) return;
        pose.m_85837_(t.x, t.y, t.z);
        pose.m_252781_(Axis.f_252529_.m_252977_(t.rx));
        pose.m_252781_(Axis.f_252436_.m_252977_(t.ry));
        pose.m_252781_(Axis.f_252403_.m_252977_(t.rz));
        pose.m_85841_(t.scale, t.scale, t.scale);
    }

    /**
     * Rewrites every key from the old id prefix to the new one, for example "12|sword" to
     * "40|sword". The moves are collected first, then the old keys removed, then the new ones
     * added, because changing a HashMap while iterating it would throw. Existing entries under the
     * new id with the same prop are overwritten, and Transform objects move by reference.
     */
    public static void migrateEntityId(int oldEntityId, int newEntityId) {
        // Negative ids and same-id calls are no-ops.
        if (oldEntityId < 0 || newEntityId < 0 || oldEntityId == newEntityId) return;

        String oldPrefix = oldEntityId + "|";
        String newPrefix = newEntityId + "|";

        Map<String, Transform> baseMoves = new HashMap<>();
        for (Map.Entry<String, Transform> e : TRANSFORMS.entrySet()) {
            if (e.getKey().startsWith(oldPrefix)) {
                baseMoves.put(newPrefix + e.getKey().substring(oldPrefix.length()), e.getValue());
            }
        }
        TRANSFORMS.keySet().removeIf(k -> k.startsWith(oldPrefix));
        TRANSFORMS.putAll(baseMoves);

        Map<String, NavigableMap<Integer, Transform>> timedMoves = new HashMap<>();
        for (Map.Entry<String, NavigableMap<Integer, Transform>> e : TIMED_TRANSFORMS.entrySet()) {
            if (e.getKey().startsWith(oldPrefix)) {
                timedMoves.put(newPrefix + e.getKey().substring(oldPrefix.length()), e.getValue());
            }
        }
        TIMED_TRANSFORMS.keySet().removeIf(k -> k.startsWith(oldPrefix));
        TIMED_TRANSFORMS.putAll(timedMoves);
    }

    public static void clearForEntity(int entityId) {
        String prefix = entityId + "|";
        TRANSFORMS.keySet().removeIf(k -> k.startsWith(prefix));
        TIMED_TRANSFORMS.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /**
     * Returns deep copies keyed by bare prop name, so callers can keep or change them without
     * affecting live state. Order follows HashMap iteration.
     */
    public static Map<String, Transform> snapshotForEntity(int entityId) {
        Map<String, Transform> out = new LinkedHashMap<>();
        String prefix = entityId + "|";
        for (Map.Entry<String, Transform> e : TRANSFORMS.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            out.put(e.getKey().substring(prefix.length()), copyOf(e.getValue()));
        }
        return out;
    }

    public static Map<String, NavigableMap<Integer, Transform>> timedSnapshotForEntity(int entityId) {
        Map<String, NavigableMap<Integer, Transform>> out = new LinkedHashMap<>();
        String prefix = entityId + "|";
        for (Map.Entry<String, NavigableMap<Integer, Transform>> e : TIMED_TRANSFORMS.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            NavigableMap<Integer, Transform> copy = new TreeMap<>();
            for (Map.Entry<Integer, Transform> frame : e.getValue().entrySet()) {
                copy.put(frame.getKey(), copyOf(frame.getValue()));
            }
            out.put(e.getKey().substring(prefix.length()), copy);
        }
        return out;
    }

    /**
     * For a prop without timed keys, the source becomes the base transform and any leftover
     * timeline is dropped.
     */
    public static void loadTimedKey(int entityId, String prop, int tick, Transform source) {
        if (!supportsTimedKeys(prop)) {
            copyInto(source, get(entityId, prop));
            clearTimedKeys(entityId, prop);
            return;
        }
        TIMED_TRANSFORMS.computeIfAbsent(key(entityId, prop), k -> new TreeMap<>()).put(Math.max(0, tick), copyOf(source));
    }

    public static String summary(int entityId, String prop) {
        Transform t = get(entityId, prop);
        return format(t) + "   Keys " + timedKeyCount(entityId, prop);
    }

    public static String summaryAtTick(int entityId, String prop, int attackTick) {
        Transform t = getEffective(entityId, prop, attackTick);
        return format(t) + "   t=" + Math.max(0, attackTick) + (hasTimedKey(entityId, prop, attackTick) ? " [KEY]" : " [inherited]");
    }

    /**
     * Locale.ROOT keeps "." as the decimal separator; rotations print without decimals.
     */
    private static String format(Transform t) {
        return String.format(Locale.ROOT,
                "Pos %.2f %.2f %.2f   Rot %.0f %.0f %.0f   Scale %.2f",
                t.x, t.y, t.z, t.rx, t.ry, t.rz, t.scale);
    }

    private static Transform copyOf(Transform src) {
        Transform c = new Transform();
        copyInto(src, c);
        return c;
    }

    private static void copyInto(Transform src, Transform dst) {
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
        dst.rx = src.rx;
        dst.ry = src.ry;
        dst.rz = src.rz;
        dst.scale = src.scale;
    }
}

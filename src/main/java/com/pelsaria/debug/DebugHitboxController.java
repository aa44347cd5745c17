/*
 * Stores per-boss, per-attack hitbox adjustments (a scale plus an x/y/z offset) in the boss's
 * persistent data under ROOT, and applies them to boxes, centres and radii. Entries are keyed by
 * entryKey from an attack slot and a source id, usually produced by sourceKey. get returns
 * State.defaults (scale 1, no offset) when the boss, the ROOT tag or the entry is missing. set
 * writes a whole new entry, reset deletes one, and adjustAabb reads an entry and rebuilds the box
 * around its shifted centre.
 */
package com.pelsaria.debug;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DebugHitboxController {
    private static final String ROOT = "PelsaRiaDebugHitboxes";

    /**
     * scale multiplies box half-extents and radii; x, y and z shift the centre.
     */
    public record State(float scale, double x, double y, double z) {
        public static State defaults() {
            return new State(1.0F, 0.0D, 0.0D, 0.0D);
        }
    }

    private DebugHitboxController() {
    }

    /**
     * A null entity gives "boss", the same default that entryKey and set use. An entity type with
     * no registry id falls back to the class name.
     */
    public static String sourceKey(Entity entity) {
        if (entity == null) {
            return "boss";
        }
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return id == null ? entity.getClass().getName() : id.toString();
    }

    public static State get(LivingEntity boss, int attackSlot, String sourceKey) {
        if (boss == null) {
            return State.defaults();
        }
        CompoundTag root = boss.getPersistentData().m_128469_(ROOT);
        String key = entryKey(attackSlot, sourceKey);
        // Defaults are returned unless the key holds a tag of type 10. An entry without "scale"
        // reads as 1.0.
        if (!root.m_128425_(key, 10)) {
            return State.defaults();
        }
        CompoundTag t = root.m_128469_(key);
        return new State(
                t.m_128441_("scale") ? t.m_128457_("scale") : 1.0F,
                t.m_128459_("x"),
                t.m_128459_("y"),
                t.m_128459_("z"));
    }

    public static void set(LivingEntity boss, int attackSlot, String sourceKey, State state) {
        if (boss == null || state == null) {
            return;
        }
        // Reuses the existing ROOT tag when it is present with type 10, else starts a new one.
        // Putting the root back at the end is what attaches a new root to the persistent data.
        CompoundTag root = boss.getPersistentData().m_128425_(ROOT, 10)
                ? boss.getPersistentData().m_128469_(ROOT)
                : new CompoundTag();
        // A new tag replaces the whole entry, so nothing from the previous entry is carried over.
        // "source" is written, but get never reads it.
        CompoundTag t = new CompoundTag();
        t.m_128359_("source", sourceKey == null ? "boss" : sourceKey);
        t.m_128350_("scale", Mth.m_14036_(state.scale(), 0.1F, 6.0F));
        t.m_128347_("x", Mth.m_14008_(state.x(), -16.0D, 16.0D));
        t.m_128347_("y", Mth.m_14008_(state.y(), -16.0D, 16.0D));
        t.m_128347_("z", Mth.m_14008_(state.z(), -16.0D, 16.0D));
        root.m_128365_(entryKey(attackSlot, sourceKey), t);
        boss.getPersistentData().m_128365_(ROOT, root);
    }

    public static void reset(LivingEntity boss, int attackSlot, String sourceKey) {
        if (boss == null || !boss.getPersistentData().m_128425_(ROOT, 10)) {
            return;
        }
        CompoundTag root = boss.getPersistentData().m_128469_(ROOT);
        root.m_128473_(entryKey(attackSlot, sourceKey));
        boss.getPersistentData().m_128365_(ROOT, root);
    }

    public static AABB adjustAabb(LivingEntity boss, int attackSlot, String sourceKey, AABB box) {
        if (box == null) {
            return null;
        }
        State s = get(boss, attackSlot, sourceKey);
        return adjustAabb(box, s);
    }

    public static AABB adjustAabb(AABB box, State s) {
        if (box == null || s == null) {
            return box;
        }
        Vec3 c = box.m_82399_().m_82520_(s.x(), s.y(), s.z());
        // Example: if m_82362_ gives 4 and scale is 1.5, hx = 4 × 0.5 × 1.5 = 3, so the new box
        // spans c.x - 3 to c.x + 3 around the shifted centre.
        double hx = box.m_82362_() * 0.5D * s.scale();
        double hy = box.m_82376_() * 0.5D * s.scale();
        double hz = box.m_82385_() * 0.5D * s.scale();
        return new AABB(c.f_82479_ - hx, c.f_82480_ - hy, c.f_82481_ - hz,
                c.f_82479_ + hx, c.f_82480_ + hy, c.f_82481_ + hz);
    }

    public static Vec3 adjustCenter(Vec3 center, State s) {
        return s == null ? center : center.m_82520_(s.x(), s.y(), s.z());
    }

    public static double adjustRadius(double radius, State s) {
        // Example: radius 2 with scale 0.1 gives 0.2, while radius 0 gives 0.01 because of the
        // floor.
        return s == null ? radius : Math.max(0.01D, radius * s.scale());
    }

    // Key is the attack slot plus a base-36 hash of the source id.
    private static String entryKey(int attackSlot, String sourceKey) {
        String source = sourceKey == null ? "boss" : sourceKey;
        // Slots below 1 map to 1, so slots 0 and 1 share an entry. A null source hashes "boss".
        return "a" + Math.max(1, attackSlot) + "_" + Integer.toUnsignedString(source.hashCode(), 36);
    }
}

/*
 * Intercepts client particle spawns, looks up a debug edit for each spawn's hook, and then lets
 * the spawn proceed, suppresses it, multiplies it, swaps its particle type, or queues it for a
 * later tick. begin and end bracket one spawn, and a per-thread depth counter means only the
 * outermost spawn is edited while nested spawns pass through. Spawns that this class makes itself
 * set a replay flag so begin ignores them, and currentEdit and currentOrigin expose the active
 * edit and hook position during a spawn. onAbilityStart clears shared state and schedules
 * negative-offset spawns ahead of time, and the client tick handler drains the delayed queue when
 * entries fall due.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class DebugResourceParticleRuntime {
    /**
     * Counts nested begin calls on this thread; edit handling runs only when begin is entered at
     * depth 0.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * True while this class re-spawns a particle itself, so begin and end do nothing for those
     * spawns and the copies are not edited a second time.
     */
    private static final ThreadLocal<Boolean> REPLAY = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private static final ThreadLocal<DebugResourceEditController.Edit> CURRENT_EDIT = new ThreadLocal<>();
    /** Hook position of the particle currently being spawned or replayed. */
    private static final ThreadLocal<double[]> CURRENT_ORIGIN = new ThreadLocal<>();
    /**
     * Keyed by "hookId|tick" so the added events for one hook at one tick fire only once until the
     * map is cleared.
     */
    private static final Map<String, Integer> ADDED_HOOK_TICK = new HashMap<>();
    /**
     * Holds absolute game-time due ticks; entries are removed in onClientTick once due, or all at
     * once in onAbilityStart.
     */
    private static final List<PendingSpawn> DELAYED = new ArrayList<>();

    private DebugResourceParticleRuntime() {
    }

    /**
     * Clearing first drops anything queued for a previous ability, even when there is no level and
     * the method returns early.
     */
    public static void onAbilityStart(String moveName) {
        ADDED_HOOK_TICK.clear();
        DELAYED.clear();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        HashSet<String> addedHookTicks = new HashSet<>();
        // Cue ticks are relative to this game time, so start plus a cue tick gives an absolute due
        // tick.
        long start = level.m_46467_();
        for (DebugTraceController.ParticleReplayTemplate cue : DebugTraceController.replayParticleTemplate(moveName)) {
            DebugResourceEditController.Edit edit = DebugResourceEditController.find(cue.hookId(), DebugResourceEditController.Kind.PARTICLE, cue.particleId());
            // Only negative offsets are scheduled here, because begin suppresses the live spawn
            // for them. Example: cue tick 10 with offset -4 is due at start+6, while tick 2 with
            // offset -5 clamps to start.
            if (edit != null && edit.enabled && edit.timeOffsetTicks < 0) {
                String effective = edit.effectiveResource(cue.particleId());
                // A cue count of zero or less still counts as one original spawn.
                int originalCount = Math.max(1, cue.count());
                for (int original = 0; original < originalCount; original++) {
                    int copies = sampleCopies(edit.count);
                    for (int i = 0; i < copies; i++) {
                        DELAYED.add(new PendingSpawn(start + Math.max(0, cue.tick() + edit.timeOffsetTicks), effective, cue.x(), cue.y(), cue.z(), 0, 0, 0, cue.hookX(), cue.hookY(), cue.hookZ(), copy(edit)));
                    }
                }
            }
            // Schedule negative-offset added events once per hook and tick.
            String hookTick = cue.hookId() + "|" + cue.tick();
            if (addedHookTicks.add(hookTick)) scheduleEarlyAdded(level, start, cue.hookId(), cue.tick(), cue.hookX(), cue.hookY(), cue.hookZ());
            // The catalog hook also schedules its negative-offset added events when it differs from the cue's hook.
            String catalogHook = com.pelsaria.client.debug.AbilityAssetCatalog.catalogHookId(com.pelsaria.client.debug.MoveWorkspaceController.boss(), com.pelsaria.client.debug.DebugTraceController.currentAbility(), DebugResourceEditController.Kind.PARTICLE, cue.particleId());
            if (!catalogHook.isBlank() && !catalogHook.equals(cue.hookId()) && addedHookTicks.add(catalogHook + "|" + cue.tick())) scheduleEarlyAdded(level, start, catalogHook, cue.tick(), cue.hookX(), cue.hookY(), cue.hookZ());
        }
        // Sound cues share the same set, so a hook and tick seen in both particle and sound
        // templates is scheduled only once.
        for (DebugTraceController.SoundCue cue : DebugTraceController.replaySoundTemplate(moveName)) {
            String hookTick = cue.hookId() + "|" + cue.tick();
            if (addedHookTicks.add(hookTick)) scheduleEarlyAdded(level, start, cue.hookId(), cue.tick(), cue.x(), cue.y(), cue.z());
        }
    }

    /**
     * Returns true when the caller should cancel the original spawn and false to let it go ahead.
     */
    public static boolean begin(ClientLevel level, ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        if (level == null || options == null || REPLAY.get() || ParticlePainterController.isEditorPreviewSpawn()) return false;
        int depth = DEPTH.get();
        // The depth is raised before the early returns below, so an end call has to follow to
        // bring it back down.
        DEPTH.set(depth + 1);
        if (depth > 0) return false; // Nested spawns pass through unchanged.

        DebugTraceController.ParticleCue cue = DebugTraceController.onParticle(options, x, y, z);
        if (cue == null) return false;
        DebugResourceEditController.Edit edit = DebugResourceEditController.find(cue.hookId(), DebugResourceEditController.Kind.PARTICLE, cue.particleId());
        CURRENT_EDIT.set(edit);
        CURRENT_ORIGIN.set(new double[]{cue.hookX(), cue.hookY(), cue.hookZ()});
        // Added events fire before the edit checks, so they still fire when the particle has no
        // edit or its edit is disabled.
        fireAdded(level, cue);
        if (edit == null) return false;
        if (!edit.enabled) { abortOuter(); return true; }
        String effective = edit.effectiveResource(cue.particleId());
        boolean replaced = !effective.equals(cue.particleId());

        // A positive offset queues every sampled copy at now plus the offset, keeping the original
        // velocity, and cancels the live spawn.
        if (edit.timeOffsetTicks > 0) {
            int copies = sampleCopies(edit.count);
            for (int i = 0; i < copies; i++) DELAYED.add(new PendingSpawn(level.m_46467_() + edit.timeOffsetTicks, effective, x, y, z, dx, dy, dz, cue.hookX(), cue.hookY(), cue.hookZ(), copy(edit)));
            abortOuter();
            return true;
        }
        if (edit.timeOffsetTicks < 0) {
            // Negative-offset particles were already scheduled at ability start;
            // suppress the live spawn.
            abortOuter();
            return true;
        }
        int copies = sampleCopies(edit.count);
        // A count below 1 can sample zero copies. For example, count 0.3 gives zero about 70% of
        // the time, which cancels the spawn.
        if (copies <= 0) { abortOuter(); return true; }
        if (replaced) {
            ParticleOptions replacement = ParticlePainterController.createOptionsForId(effective);
            // If no options can be built for the replacement id, this falls through and spawns the
            // original type instead.
            if (replacement != null) {
                for (int i = 0; i < copies; i++) replay(level, replacement, x, y, z, dx, dy, dz, edit, cue.hookX(), cue.hookY(), cue.hookZ());
                abortOuter();
                return true;
            }
        }
        // The original spawn continues as the first copy; extra copies are replayed.
        for (int i = 1; i < copies; i++) replay(level, options, x, y, z, dx, dy, dz, edit, cue.hookX(), cue.hookY(), cue.hookZ());
        return false;
    }

    /**
     * Replays never raise the depth, so end skips them. The thread-locals are cleared only when
     * the outermost spawn finishes.
     */
    public static void end() {
        if (REPLAY.get()) return;
        int d = Math.max(0, DEPTH.get() - 1);
        DEPTH.set(d);
        if (d == 0) {
            CURRENT_EDIT.remove();
            CURRENT_ORIGIN.remove();
        }
    }

    /**
     * Drops the depth straight to 0 whatever the nesting. A later end then stays at 0 because of
     * the clamp in end.
     */
    private static void abortOuter() {
        DEPTH.set(0);
        CURRENT_EDIT.remove();
        CURRENT_ORIGIN.remove();
    }

    /**
     * Null outside a spawn, or when the spawning particle has no edit.
     */
    @Nullable
    public static DebugResourceEditController.Edit currentEdit() { return CURRENT_EDIT.get(); }

    /** Hook position of the particle being spawned, or null. */
    @Nullable
    public static double[] currentOrigin() { return CURRENT_ORIGIN.get(); }

    /**
     * Stochastic rounding keeps the average equal to the multiplier. For example, 1.25 gives 1,
     * and 2 with a 25% chance; a negative value gives 0.
     */
    private static int sampleCopies(float multiplier) {
        float m = Math.max(0f, multiplier);
        int whole = (int) Math.floor(m);
        float fraction = m - whole;
        if (ThreadLocalRandom.current().nextFloat() < fraction) whole++;
        return whole;
    }

    /**
     * Saves the previous flag, edit and origin and restores them in finally, so a replay nested
     * inside begin puts the outer state back even if the spawn throws.
     */
    private static void replay(ClientLevel level, ParticleOptions options, double x, double y, double z, double dx, double dy, double dz, DebugResourceEditController.Edit edit, double originX, double originY, double originZ) {
        boolean old = REPLAY.get();
        DebugResourceEditController.Edit oldEdit = CURRENT_EDIT.get();
        double[] oldOrigin = CURRENT_ORIGIN.get();
        REPLAY.set(true);
        CURRENT_EDIT.set(edit);
        CURRENT_ORIGIN.set(new double[]{originX, originY, originZ});
        try {
            level.m_7106_(options, x, y, z, dx, dy, dz);
        } finally {
            REPLAY.set(old);
            if (oldEdit == null) CURRENT_EDIT.remove(); else CURRENT_EDIT.set(oldEdit);
            if (oldOrigin == null) CURRENT_ORIGIN.remove(); else CURRENT_ORIGIN.set(oldOrigin);
        }
    }

    /**
     * Fires added events for the cue's own hook and, when it differs and is not blank, for the
     * catalog hook as well.
     */
    private static void fireAdded(ClientLevel level, DebugTraceController.ParticleCue cue) {
        fireAddedAtHook(level, cue.hookId(), cue.tick(), cue.hookX(), cue.hookY(), cue.hookZ());
        LivingEntity boss = com.pelsaria.client.debug.MoveWorkspaceController.boss();
        String catalogHook = com.pelsaria.client.debug.AbilityAssetCatalog.catalogHookId(boss, com.pelsaria.client.debug.DebugTraceController.currentAbility(), DebugResourceEditController.Kind.PARTICLE, cue.particleId());
        if (!catalogHook.isBlank() && !catalogHook.equals(cue.hookId())) fireAddedAtHook(level, catalogHook, cue.tick(), cue.hookX(), cue.hookY(), cue.hookZ());
    }

    /**
     * Fires a hook's added particle events once per hook and tick, spawning or queuing each
     * event's copies at the hook position with zero velocity.
     */
    public static void fireAddedAtHook(ClientLevel level, String hookId, int tick, double x, double y, double z) {
        if (level == null || hookId == null || hookId.isBlank()) return;
        String key = hookId + "|" + tick;
        // put returns the earlier value for a key already seen, so a repeated hook and tick
        // returns here.
        if (ADDED_HOOK_TICK.put(key, tick) != null) return;
        for (DebugResourceEditController.AddedEvent added : DebugResourceEditController.addedFor(hookId, DebugResourceEditController.Kind.PARTICLE)) {
            // Negative offsets are skipped because scheduleEarlyAdded queued them at ability
            // start.
            if (!added.enabled || added.resource == null || added.resource.isBlank() || added.timeOffsetTicks < 0) continue;
            DebugResourceEditController.Edit edit = new DebugResourceEditController.Edit();
            edit.count = added.count; edit.spread = added.spread; edit.speed = added.speed; edit.glow = added.glow; edit.alpha = added.alpha;
            edit.timeOffsetTicks = added.timeOffsetTicks;
            int copies = sampleCopies(added.count); if (copies <= 0) continue;
            if (added.timeOffsetTicks > 0) {
                // Positive offsets are queued for a later tick.
                for (int i = 0; i < copies; i++) DELAYED.add(new PendingSpawn(level.m_46467_() + added.timeOffsetTicks, added.resource, x, y, z, 0, 0, 0, x, y, z, edit));
            } else {
                ParticleOptions options = ParticlePainterController.createOptionsForId(added.resource); if (options == null) continue;
                for (int i = 0; i < copies; i++) replay(level, options, x, y, z, 0, 0, 0, edit, x, y, z);
            }
        }
        // Bound the size of the hook/tick dedup map.
        if (ADDED_HOOK_TICK.size() > 512) ADDED_HOOK_TICK.clear();
    }

    /**
     * Queues negative-offset added events relative to the ability start. The edit gets count 1 and
     * offset 0 because the copies are sampled and the delay applied here.
     */
    private static void scheduleEarlyAdded(ClientLevel level, long start, String hookId, int baseTick, double x, double y, double z) {
        for (DebugResourceEditController.AddedEvent added : DebugResourceEditController.addedFor(hookId, DebugResourceEditController.Kind.PARTICLE)) {
            if (!added.enabled || added.timeOffsetTicks >= 0 || added.resource == null || added.resource.isBlank()) continue;
            DebugResourceEditController.Edit edit = new DebugResourceEditController.Edit();
            edit.count = 1f; edit.spread = added.spread; edit.speed = added.speed; edit.glow = added.glow; edit.alpha = added.alpha; edit.timeOffsetTicks = 0;
            int copies = sampleCopies(added.count); if (copies <= 0) continue;
            // A due time before start clamps to start. For example, base tick 3 with offset -8 is
            // due at start.
            long due = start + Math.max(0, baseTick + added.timeOffsetTicks);
            for (int i = 0; i < copies; i++) DELAYED.add(new PendingSpawn(due, added.resource, x, y, z, 0, 0, 0, x, y, z, edit));
        }
    }

    /**
     * Runs at END phase. An entry due at or before now is spawned and removed, and it is removed
     * even when no options can be built for its resource. With no level, the queue is kept.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || DELAYED.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<PendingSpawn> it = DELAYED.iterator();
        while (it.hasNext()) {
            PendingSpawn p = it.next();
            if (p.dueTick > now) continue;
            ParticleOptions options = ParticlePainterController.createOptionsForId(p.resource);
            if (options != null) replay(level, options, p.x, p.y, p.z, p.dx, p.dy, p.dz, p.edit, p.originX, p.originY, p.originZ);
            it.remove();
        }
    }

    /**
     * Resets count to 1 and offset to 0, so the copy carries the visual settings without the
     * multiplier or delay already applied when it was queued.
     */
    private static DebugResourceEditController.Edit copy(DebugResourceEditController.Edit source) {
        DebugResourceEditController.Edit result = new DebugResourceEditController.Edit();
        result.enabled = source.enabled;
        result.replacementResource = source.replacementResource;
        result.timeOffsetTicks = 0;
        result.volume = source.volume;
        result.pitch = source.pitch;
        result.count = 1f;
        result.spread = source.spread;
        result.speed = source.speed;
        result.glow = source.glow;
        result.alpha = source.alpha;
        return result;
    }

    /**
     * The origin is stored apart from the spawn position because begin and onAbilityStart queue
     * the cue's position but the hook position as origin.
     */
    private record PendingSpawn(long dueTick, String resource, double x, double y, double z, double dx, double dy, double dz, double originX, double originY, double originZ, DebugResourceEditController.Edit edit) {
    }
}

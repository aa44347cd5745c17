/*
 * Builds a client-side timeline of the sounds, particles, textures, held props and spawned
 * entities around one selected entity, but only while DebugFreezeController reports that entity as
 * the debug target. Each event hook filters by namespace and by a 192-block radius around the
 * selected entity. It stamps the event with the ticks elapsed since the last capture reset and
 * appends a cue to a capped list that callers read through live read-only views. Hook descriptions
 * received from the server wait in a short queue and are matched to the next sound or particle
 * with the same kind and resource; when none matches, DebugResourceHookResolver names the hook
 * instead. beginSelection and beginAbility reset all capture state, and beginAbility first saves
 * the finished ability's sound and particle cues as replay templates.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.DebugResourceHookResolver;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.WitchCat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Records a timeline of the sounds, particles, textures, held props and spawned
 * entities produced around the selected boss while it is being debugged, and
 * prints clickable edit links for them to chat.
 */
public final class DebugTraceController {
    /**
     * Capture state shared by every hook below. selectedEntityId is -1 when nothing is selected,
     * which keeps isActive false. abilityStartTick is the selected entity's f_19797_ value at the
     * last reset. sequence numbers sound and particle cues from one common counter, so a sequence
     * value identifies a single cue of either kind.
     */
    private static int selectedEntityId = -1; private static String ability = "scene"; private static int abilityStartTick; private static int sequence;
    private static boolean singlePrint; // when set, each hook/asset pair is printed to chat only once

    /**
     * One captured sound. eventId and assetId hold the same string, and sequence is the number
     * that the chat edit link passes back to soundCue.
     */
    public record SoundCue(int sequence, int tick, String eventId, String assetId, float volume, float pitch, double x, double y, double z, String source, String hookId, String hookLabel, int sourceEntityId, String sourceEntityType, boolean voice) {}
    /**
     * Keys that have already been printed or recorded. SEEN_SOUNDS and SEEN_PARTICLES feed
     * shouldPrint, and SEEN_TEXTURES makes onTexture record each key only once.
     */
    private static final Set<String> SEEN_SOUNDS = new HashSet<>(); private static final Set<String> SEEN_TEXTURES = new HashSet<>(); private static final Set<String> SEEN_PARTICLES = new HashSet<>();
    /**
     * Each set rejects duplicate ids, and the matching list below keeps the first-seen order,
     * because discover* appends to the list only when the set add succeeds.
     */
    private static final Set<String> DISCOVERED_SOUNDS = new LinkedHashSet<>(); private static final Set<String> DISCOVERED_TEXTURES = new LinkedHashSet<>(); private static final Set<String> DISCOVERED_PARTICLES = new LinkedHashSet<>();
    private static final List<String> DISCOVERED_SOUNDS_ORDER = new ArrayList<>(); private static final List<String> DISCOVERED_TEXTURES_ORDER = new ArrayList<>(); private static final List<String> DISCOVERED_PARTICLES_ORDER = new ArrayList<>();
    /**
     * These views wrap the live order lists, so callers see later additions and cannot modify the
     * lists.
     */
    private static final List<String> DISCOVERED_SOUNDS_VIEW = Collections.unmodifiableList(DISCOVERED_SOUNDS_ORDER); private static final List<String> DISCOVERED_TEXTURES_VIEW = Collections.unmodifiableList(DISCOVERED_TEXTURES_ORDER); private static final List<String> DISCOVERED_PARTICLES_VIEW = Collections.unmodifiableList(DISCOVERED_PARTICLES_ORDER);
    private static final List<SoundCue> SOUND_CUES = new ArrayList<>(); private static final List<SoundCue> SOUND_CUES_VIEW = Collections.unmodifiableList(SOUND_CUES);
    /**
     * Upper bound on stored sound cues. Once it is reached, onSound still builds and returns cues
     * but no longer stores them, and it sets soundLimitHit.
     */
    private static final int MAX_SOUND_CUES = 8192;
    // Incremented whenever the sound cue list is reset or a cue is added.
    private static long soundRevision;
    /**
     * Keyed by object identity, so one SoundInstance reported again in the same elapsed tick
     * returns its earlier cue instead of creating a new one.
     */
    private static final Map<SoundInstance, Integer> LAST_SOUND_TICK_BY_INSTANCE = new IdentityHashMap<>();
    private static final Map<SoundInstance, SoundCue> LAST_SOUND_CUE_BY_INSTANCE = new IdentityHashMap<>();
    /**
     * Texture cues carry no sequence number, so they have no chat edit link.
     */
    public record TextureCue(int tick, String textureId, String hookId, String hookLabel, int sourceEntityId, String sourceEntityType, String sourceClassName) {}
    private static final List<TextureCue> TEXTURE_CUES = new ArrayList<>(); private static final List<TextureCue> TEXTURE_CUES_VIEW = Collections.unmodifiableList(TEXTURE_CUES); private static final int MAX_TEXTURE_CUES = 2048;
    /**
     * Per-tick aggregate of identical particles. The constructor stores the first position as the
     * running sums with count 1, and add increases count and the sums. x(), y() and z() therefore
     * return mean positions: particles at x=1 and x=3 give count 2 and x()=2. The hook coordinates
     * are fixed by the first particle.
     */
    public static final class ParticleCue { private final int sequence; private final int tick; private final String particleId; private final String hookId; private final String hookLabel; private final String sourceEntityType; private final int sourceEntityId; private final double hookX; private final double hookY; private final double hookZ; private int count = 1; private double sumX; private double sumY; private double sumZ; ParticleCue(int sequence, int tick, String particleId, double x, double y, double z, String hookId, String hookLabel, int sourceEntityId, String sourceEntityType, double hookX, double hookY, double hookZ) { this.sequence = sequence; this.tick = tick; this.particleId = particleId; this.sumX = x; this.sumY = y; this.sumZ = z; this.hookId = hookId; this.hookLabel = hookLabel; this.sourceEntityId = sourceEntityId; this.sourceEntityType = sourceEntityType; this.hookX = hookX; this.hookY = hookY; this.hookZ = hookZ; } void add(double x, double y, double z) { count++; sumX += x; sumY += y; sumZ += z; } public int sequence() { return sequence; } public int tick() { return tick; } public String particleId() { return particleId; } public int count() { return count; } public double x() { return sumX / count; } public double y() { return sumY / count; } public double z() { return sumZ / count; } public double hookX() { return hookX; } public double hookY() { return hookY; } public double hookZ() { return hookZ; } public String hookId() { return hookId; } public String hookLabel() { return hookLabel; } public int sourceEntityId() { return sourceEntityId; } public String sourceEntityType() { return sourceEntityType; } }

    private static final List<ParticleCue> PARTICLE_CUES = new ArrayList<>(); private static final List<ParticleCue> PARTICLE_CUES_VIEW = Collections.unmodifiableList(PARTICLE_CUES);

    /** Snapshot of a particle cue from a finished ability, kept for replay. */
    public record ParticleReplayTemplate(int tick, String particleId, int count, double x, double y, double z, String hookId, String hookLabel, int sourceEntityId, String sourceEntityType, double hookX, double hookY, double hookZ) {}
    // Templates are keyed by the selected boss type and ability name, never by a spawned Entity instance.
    private static final Map<String, List<SoundCue>> SOUND_REPLAY_TEMPLATES = new HashMap<>();
    /**
     * Particle cues are flattened into immutable records here, because ParticleCue's count and
     * sums keep changing while a capture is running.
     */
    private static final Map<String, List<ParticleReplayTemplate>> PARTICLE_REPLAY_TEMPLATES = new HashMap<>();

    // Particles with the same id, hook and source entity within one tick are merged into one cue.
    private static final Map<String, ParticleCue> PARTICLE_CUES_THIS_TICK = new HashMap<>();
    /**
     * Integer.MIN_VALUE never equals an elapsed tick, which is always 0 or more, so the first
     * particle after a reset always clears the per-tick merge map.
     */
    private static int particleAggregateTick = Integer.MIN_VALUE;
    private static final int MAX_PARTICLE_CUES = 8192;
    /**
     * One held prop over a run of ticks. endTick starts at the first tick and only moves forward,
     * so durationTicks is endTick - tick + 1 with a minimum of 1: a cue started at 10 and extended
     * to 12 lasts 3 ticks.
     */
    public static final class HeldCue { private final int tick; private int endTick; private final String propId; HeldCue(int tick, String propId) { this.tick = tick; this.endTick = tick; this.propId = propId; } void extendTo(int tick) { if (tick > endTick) endTick = tick; } public int tick() { return tick; } public String propId() { return propId; } public int durationTicks() { return Math.max(1, endTick - tick + 1); } }
    /**
     * LATEST_HELD_CUE keeps the most recent cue for each prop id, so onHeldProp can extend it
     * rather than append a new one.
     */
    private static final List<HeldCue> HELD_CUES = new ArrayList<>(); private static final List<HeldCue> HELD_CUES_VIEW = Collections.unmodifiableList(HELD_CUES); private static final Map<String, HeldCue> LATEST_HELD_CUE = new HashMap<>(); private static final int MAX_HELD_CUES = 4096;
    /**
     * A despawnTick of -1 means the entity has not despawned. durationTicks is then 1. Otherwise
     * it is despawnTick - spawnTick with a minimum of 1, so spawn 20 and despawn 25 give 5.
     */
    public static final class EntityCue { public final int entityId; public final int spawnTick; public int despawnTick = -1; public final String entityType; public final String className; public final double x; public final double y; public final double z; EntityCue(int entityId, int spawnTick, String entityType, String className, double x, double y, double z) { this.entityId = entityId; this.spawnTick = spawnTick; this.entityType = entityType; this.className = className; this.x = x; this.y = y; this.z = z; } public int durationTicks() { return despawnTick >= spawnTick ? Math.max(1, despawnTick - spawnTick) : 1; } }
    /**
     * OPEN_ENTITY_CUES maps entity id to the cue still waiting for its despawn tick.
     */
    private static final List<EntityCue> ENTITY_CUES = new ArrayList<>(); private static final List<EntityCue> ENTITY_CUES_VIEW = Collections.unmodifiableList(ENTITY_CUES); private static final Map<Integer, EntityCue> OPEN_ENTITY_CUES = new HashMap<>(); private static final int MAX_ENTITY_CUES = 4096;
    /**
     * The limit flags are set when a list is full and cleared only by resetCaptureLimits.
     * captureWarning reads them.
     */
    private static boolean soundLimitHit; private static boolean textureLimitHit; private static boolean particleLimitHit; private static boolean heldLimitHit; private static boolean entityLimitHit;

    // Hooks sent by the server wait here for a few ticks until the matching particle/sound instance arrives.
    private static final class PendingHook { final String kind; final String resource; final String hookId; final String hookLabel; final double x; final double y; final double z; final int sourceEntityId; final long receivedGameTick; PendingHook(String kind, String resource, String hookId, String hookLabel, double x, double y, double z, int sourceEntityId, long tick) { this.kind = kind; this.resource = resource; this.hookId = hookId; this.hookLabel = hookLabel; this.x = x; this.y = y; this.z = z; this.sourceEntityId = sourceEntityId; this.receivedGameTick = tick; } }
    /**
     * When the queue grows past 512 entries the oldest are dropped first, and prunePending also
     * drops entries older than 8 game ticks.
     */
    private static final Deque<PendingHook> PENDING_HOOKS = new ArrayDeque<>(); private static final int MAX_PENDING_HOOKS = 512;

    // Entities currently being rendered on this thread, innermost on top.
    private static final ThreadLocal<Deque<Entity>> RENDER_ENTITY_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * pushRenderEntity and popRenderEntity must be called in pairs around rendering. A null entity
     * is not pushed, so a push of null followed by a pop would pop the enclosing entity.
     */
    public static void pushRenderEntity(Entity entity) { if (entity != null) RENDER_ENTITY_STACK.get().push(entity); }
    /**
     * The ThreadLocal is removed once the stack empties, and the next get creates a fresh deque.
     */
    public static void popRenderEntity() { Deque<Entity> s = RENDER_ENTITY_STACK.get(); if (!s.isEmpty()) s.pop(); if (s.isEmpty()) RENDER_ENTITY_STACK.remove(); }
    @Nullable private static Entity renderEntity() { Deque<Entity> s = RENDER_ENTITY_STACK.get(); return s.isEmpty() ? null : s.peek(); }
    /**
     * Static utility only; it is never instantiated.
     */
    private DebugTraceController() {}
    /**
     * The id is assigned before resetCapture, so resetTimelineClock reads the clock of the newly
     * selected entity. The ability is set to "scene", which snapshotReplayTemplate skips.
     */
    public static void beginSelection(int entityId) { selectedEntityId = entityId; ability = "scene"; resetCapture(); }
    /** Sets the current ability name without resetting the capture. */
    public static void selectAbility(String name) { ability = name == null || name.isBlank() ? "ability" : name; }

    /**
     * The order is required. The snapshot must read the old ability name and its cues before the
     * name changes and resetCapture clears the lists. A null or blank name becomes "ability".
     */
    public static void beginAbility(String name) {
        snapshotReplayTemplate();
        ability = name == null || name.isBlank() ? "ability" : name;
        resetCapture();
        DebugResourceSoundRuntime.onAbilityStart(ability);
        DebugResourceParticleRuntime.onAbilityStart(ability);
    }
    /**
     * Clears every capture list, map and flag and restarts the clock. The sequence counter starts
     * again at 0, so sequence numbers from an earlier capture can match new cues. soundRevision is
     * bumped so observers notice the emptied list.
     */
    private static void resetCapture() { clearSeenAssets(); clearDiscoveredAssets(); resetTimelineClock(); SOUND_CUES.clear(); soundRevision++; LAST_SOUND_TICK_BY_INSTANCE.clear(); LAST_SOUND_CUE_BY_INSTANCE.clear(); TEXTURE_CUES.clear(); PARTICLE_CUES.clear(); PARTICLE_CUES_THIS_TICK.clear(); particleAggregateTick = Integer.MIN_VALUE; HELD_CUES.clear(); LATEST_HELD_CUE.clear(); ENTITY_CUES.clear(); OPEN_ENTITY_CUES.clear(); PENDING_HOOKS.clear(); resetCaptureLimits(); sequence = 0; }
    public static void clearTimeline() { resetCapture(); }
    /**
     * Capture is on only while this entity is selected and DebugFreezeController reports the same
     * id as its client debug entity.
     */
    public static boolean isActive() { return selectedEntityId >= 0 && DebugFreezeController.getClientDebugEntityId() == selectedEntityId; }
    public static int selectedEntityId() { return selectedEntityId; }
    public static boolean isSinglePrint() { return singlePrint; }
    public static void setSinglePrint(boolean enabled) { singlePrint = enabled; }
    public static boolean toggleSinglePrint() { singlePrint = !singlePrint; return singlePrint; }
    public static String currentAbility() { return ability; }
    /**
     * Elapsed ticks are clamped at 0, so a clock that reads lower than abilityStartTick gives 0.
     * With no selected entity the result is also 0.
     */
    public static int elapsedTicks() { Entity e = selected(); return e == null ? 0 : Math.max(0, e.f_19797_ - abilityStartTick); }
    private static int elapsedTicks(Entity e) { return e == null ? 0 : Math.max(0, e.f_19797_ - abilityStartTick); }
    /**
     * With no selected entity the start tick becomes 0, so elapsed time would then count from the
     * entity's raw clock value.
     */
    private static void resetTimelineClock() { Entity e = selected(); abilityStartTick = e == null ? 0 : e.f_19797_; }
    public static List<String> discoveredSounds() { return DISCOVERED_SOUNDS_VIEW; }
    public static List<String> discoveredTextures() { return DISCOVERED_TEXTURES_VIEW; }
    public static List<String> discoveredParticles() { return DISCOVERED_PARTICLES_VIEW; }
    public static List<SoundCue> soundCues() { return SOUND_CUES_VIEW; }
    public static long soundRevision() { return soundRevision; }
    public static List<TextureCue> textureCues() { return TEXTURE_CUES_VIEW; }
    public static List<ParticleCue> particleCues() { return PARTICLE_CUES_VIEW; }
    public static List<HeldCue> heldCues() { return HELD_CUES_VIEW; }
    public static List<EntityCue> entityCues() { return ENTITY_CUES_VIEW; }
    /**
     * Linear search, because cue sequences increase but are not contiguous. This returns null for
     * a sequence that was never stored or was cleared by a reset.
     */
    @Nullable public static SoundCue soundCue(int seq) { for (SoundCue c : SOUND_CUES) if (c.sequence() == seq) return c; return null; }
    @Nullable public static ParticleCue particleCue(int seq) { for (ParticleCue c : PARTICLE_CUES) if (c.sequence() == seq) return c; return null; }
    /**
     * The key is built from the entity selected now, so a template saved under one boss type is
     * not found while another type is selected. A missing key gives an empty immutable list.
     */
    public static List<SoundCue> replaySoundTemplate(String move) { return SOUND_REPLAY_TEMPLATES.getOrDefault(templateKey(move), List.of()); }
    public static List<ParticleReplayTemplate> replayParticleTemplate(String move) { return PARTICLE_REPLAY_TEMPLATES.getOrDefault(templateKey(move), List.of()); }
    private static void snapshotReplayTemplate() {
        // Nothing is saved for the "scene" pseudo-ability, for a blank name, or when there are no
        // sound or particle cues at all.
        if ((SOUND_CUES.isEmpty() && PARTICLE_CUES.isEmpty()) || ability == null || ability.isBlank() || "scene".equals(ability)) return;
        String key = templateKey(ability);
        // List.copyOf keeps the SoundCue records, which are already immutable, so later clearing
        // of SOUND_CUES does not affect the template.
        if (!SOUND_CUES.isEmpty()) SOUND_REPLAY_TEMPLATES.put(key, List.copyOf(SOUND_CUES));
        if (!PARTICLE_CUES.isEmpty()) {
            ArrayList<ParticleReplayTemplate> out = new ArrayList<>(PARTICLE_CUES.size());
            for (ParticleCue c : PARTICLE_CUES) out.add(new ParticleReplayTemplate(c.tick(), c.particleId(), c.count(), c.x(), c.y(), c.z(), c.hookId(), c.hookLabel(), c.sourceEntityId(), c.sourceEntityType(), c.hookX(), c.hookY(), c.hookZ()));
            PARTICLE_REPLAY_TEMPLATES.put(key, List.copyOf(out));
        }
        // Each map is cleared completely once it holds more than 64 keys, which bounds memory at
        // the cost of every saved template.
        if (SOUND_REPLAY_TEMPLATES.size() > 64) SOUND_REPLAY_TEMPLATES.clear();
        if (PARTICLE_REPLAY_TEMPLATES.size() > 64) PARTICLE_REPLAY_TEMPLATES.clear();
    }
    /**
     * The key is bossType + "|" + move. bossType is the entity type's registry id, or the class
     * name when there is no registry id, or "unknown" when nothing is selected. A null move
     * becomes "move", so no selection and a null move give "unknown|move".
     */
    private static String templateKey(String move) { Entity e = selected(); ResourceLocation type = e == null ? null : BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()); String bossType = type == null ? (e == null ? "unknown" : e.getClass().getName()) : type.toString(); return bossType + "|" + (move == null ? "move" : move); }
    /**
     * Returns "" when no limit was hit. If sounds and particles both hit their limits, the result
     * is "Capture limit reached for sounds, particles; later events were truncated."
     */
    public static String captureWarning() { if (!soundLimitHit && !textureLimitHit && !particleLimitHit && !heldLimitHit && !entityLimitHit) return ""; StringBuilder b = new StringBuilder("Capture limit reached for "); boolean comma=false; if(soundLimitHit){b.append("sounds");comma=true;} if(textureLimitHit){if(comma)b.append(", ");b.append("textures");comma=true;} if(particleLimitHit){if(comma)b.append(", ");b.append("particles");comma=true;} if(heldLimitHit){if(comma)b.append(", ");b.append("held props");comma=true;} if(entityLimitHit){if(comma)b.append(", ");b.append("entities");} return b.append("; later events were truncated.").toString(); }

    /**
     * Queues a server-described hook stamped with the client game time, which is 0 when f_91073_
     * is null. It then trims the queue by size and by age.
     */
    public static void receiveServerHook(String kind, String resource, String hookId, String hookLabel, double x, double y, double z, int sourceEntityId) {
        Minecraft mc = Minecraft.m_91087_();
        long tick = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        PENDING_HOOKS.addLast(new PendingHook(kind, resource, hookId, hookLabel, x, y, z, sourceEntityId, tick));
        while (PENDING_HOOKS.size() > MAX_PENDING_HOOKS) PENDING_HOOKS.removeFirst();
        prunePending(tick);
    }
    /**
     * Searches newest first, accepting hooks of the same kind and resource within squared distance
     * 64, which is 8 blocks. The comparison is strict, so on a tie the newer hook wins. Hooks at
     * distances 2 and 5 give d=4 and d=25, and the first is chosen. The matched hook stays in the
     * queue, so it can match later events too.
     */
    @Nullable private static PendingHook matchHook(String kind, String resource, double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_(); long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_(); prunePending(now);
        PendingHook best = null; double bestD = Double.MAX_VALUE;
        Iterator<PendingHook> it = PENDING_HOOKS.descendingIterator(); while (it.hasNext()) { PendingHook h = it.next(); if (!h.kind.equals(kind) || !h.resource.equals(resource)) continue; double dx=h.x-x, dy=h.y-y, dz=h.z-z; double d=dx*dx+dy*dy+dz*dz; if (d <= 64.0 && d < bestD - 1.0e-7) { bestD=d; best=h; } }
        return best;
    }
    /**
     * The queue is in arrival order, so pruning from the front stops at the first fresh entry. A
     * hook received at 100 survives through time 108 and is dropped at 109.
     */
    private static void prunePending(long now) { while (!PENDING_HOOKS.isEmpty() && now - PENDING_HOOKS.peekFirst().receivedGameTick > 8L) PENDING_HOOKS.removeFirst(); }

    /**
     * Returns the cue for a sound near the active selection, or null when the sound is filtered
     * out. The returned cue may not be stored once the cue limit has been reached.
     */
    public static SoundCue onSound(SoundInstance sound) {
        if (sound == null) return null; Entity target = activeSelected(); if (target == null) return null;
        // When the sound implements DebugSoundOverrideAccess, its raw location, volume and pitch
        // are used instead of the values reported by the SoundInstance.
        ResourceLocation id = sound instanceof DebugSoundOverrideAccess access ? access.pelsaria$getRawLocation() : sound.m_7904_(); if (id == null) return null;
        boolean lunar = "pelsaria".equals(id.m_135827_()); SoundSource source = sound.m_8070_();
        // Sounds outside the pelsaria namespace are kept only from the hostile or neutral source.
        if (!lunar && source != SoundSource.HOSTILE && source != SoundSource.NEUTRAL) return null;
        // Relative sounds are always kept; positioned ones only near the selected boss.
        if (!sound.m_7796_() && !near(target, sound.m_7772_(), sound.m_7780_(), sound.m_7778_())) return null;
        // Two reports of the same instance within one elapsed tick produce one cue. The second
        // report returns the first cue, or null if that cue was never stored.
        int tick = elapsedTicks(target);
        Integer previous = LAST_SOUND_TICK_BY_INSTANCE.put(sound, tick);
        if (previous != null && previous == tick) return LAST_SOUND_CUE_BY_INSTANCE.get(sound);
        // The sound is recorded as discovered before the duplicate and limit checks that follow.
        String eventId = id.toString(); discoverSound(eventId);
        PendingHook pending = matchHook("sound", eventId, sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        // The "sound:" + eventId string is used as the resolver key only when no pending server
        // hook matches.
        HookInfo hook = hookInfo(pending, "sound:" + eventId, sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        boolean voice = DebugResourceEditController.soundKind(eventId) == DebugResourceEditController.Kind.VOICE;
        String asset = eventId;
        float volume = sound instanceof DebugSoundOverrideAccess volumeAccess ? volumeAccess.pelsaria$getRawVolume() : sound.m_7769_();
        float pitch = sound instanceof DebugSoundOverrideAccess pitchAccess ? pitchAccess.pelsaria$getRawPitch() : sound.m_7783_();
        // The sequence number is consumed even when the list is full and the cue is dropped.
        SoundCue cue = new SoundCue(++sequence, tick, eventId, asset, volume, pitch, sound.m_7772_(), sound.m_7780_(), sound.m_7778_(), sound.m_8070_().m_12676_(), hook.hookId, hook.hookLabel, hook.sourceEntityId, hook.sourceEntityType, voice);
        if (SOUND_CUES.size() < MAX_SOUND_CUES) {
            SOUND_CUES.add(cue);
            soundRevision++;
            LAST_SOUND_CUE_BY_INSTANCE.put(sound, cue);
        }
        else soundLimitHit = true;
        // A sound at an add hook also fires any particle bound to the same hook.
        Minecraft mc = Minecraft.m_91087_();
        // This runs even when the cue was not stored, so particle hooks still fire after the sound
        // limit is reached.
        if (mc.f_91073_ != null) {
            DebugResourceParticleRuntime.fireAddedAtHook(mc.f_91073_, hook.hookId, tick, sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        }
        // The print key joins hook id and asset, so the same sound at two different hooks prints
        // once per hook when single-print is on.
        String seenKey = hook.hookId + "|" + asset;
        if (shouldPrint(SEEN_SOUNDS, seenKey))
            printEditable(voice ? "VOICE" : "SOUND", asset + "  @ " + hook.hookLabel + (hook.sourceEntityType.isBlank() ? "" : "  [" + hook.sourceEntityType + ']'), voice ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA, "sound", cue.sequence(), cue.tick());
        return cue;
    }
    /**
     * Particles are merged per tick into aggregate cues. The returned cue is shared by every
     * particle of the same id, hook and source entity within the tick.
     */
    public static ParticleCue onParticle(ParticleOptions options, double x, double y, double z) {
        if (options == null) return null;
        Entity target = activeSelected();
        if (target == null || !near(target, x, y, z)) return null;
        // When the particle type has no registry id, its toString value is used as the key.
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(options.m_6012_());
        String key = id == null ? options.m_6012_().toString() : id.toString(); discoverParticle(key);
        int tick = elapsedTicks(target);
        PendingHook pending = matchHook("particle", key, x, y, z);
        HookInfo hook = hookInfo(pending, "particle:" + key, x, y, z);
        // The merge map holds only the current elapsed tick, so identical particles in different
        // ticks become separate cues.
        if (particleAggregateTick != tick) { particleAggregateTick = tick; PARTICLE_CUES_THIS_TICK.clear(); }
        String aggregateKey = key + '|' + hook.hookId + '|' + hook.sourceEntityId;
        ParticleCue cue = PARTICLE_CUES_THIS_TICK.get(aggregateKey);
        // A merged particle only changes the averaged position. It takes no new sequence number
        // and does not count toward MAX_PARTICLE_CUES.
        if (cue != null) cue.add(x, y, z);
        else if (PARTICLE_CUES.size() < MAX_PARTICLE_CUES) { cue = new ParticleCue(++sequence, tick, key, x, y, z, hook.hookId, hook.hookLabel, hook.sourceEntityId, hook.sourceEntityType, hook.x, hook.y, hook.z); PARTICLE_CUES.add(cue); PARTICLE_CUES_THIS_TICK.put(aggregateKey, cue); }
        else particleLimitHit = true;
        // This runs for new and merged particles, so sound hooks fire for every particle. The
        // position passed is the cue's hook position, not the particle's.
        if (cue != null) {
            DebugResourceSoundRuntime.fireAddedAtHook(hook.hookId, tick,
                cue.hookX(), cue.hookY(), cue.hookZ());
        }
        // At the limit cue is null, so nothing prints and the method returns null.
        if (cue != null && shouldPrint(SEEN_PARTICLES, hook.hookId + '|' + key))
            printEditable("PARTICLE", key + "  @ " + hook.hookLabel + (hook.sourceEntityType.isBlank() ? "" : "  [" + hook.sourceEntityType + ']'), ChatFormatting.LIGHT_PURPLE, "particle", cue.sequence(), cue.tick());
        return cue;
    }
    /**
     * The resolved hook for one event. x, y and z are the server hook's position when one matched,
     * otherwise the event's position.
     */
    private record HookInfo(String hookId, String hookLabel, int sourceEntityId, String sourceEntityType, double x, double y, double z) {}
    /**
     * A matched pending hook supplies the id, label and source entity id. Otherwise the resolver
     * names the hook and the source id starts at -1. The source type is the registry id, then the
     * simple class name, and "" when no source entity is found.
     */
    private static HookInfo hookInfo(@Nullable PendingHook pending, String fallback, double x, double y, double z) { String hookId; String hookLabel; int sourceId = -1; if (pending != null) { hookId = pending.hookId; hookLabel = pending.hookLabel; sourceId = pending.sourceEntityId; } else { DebugResourceHookResolver.Hook h = DebugResourceHookResolver.resolve(fallback); hookId = h.id(); hookLabel = h.label(); } Entity source = resolveSourceEntity(sourceId, x, y, z); if (source != null) sourceId = source.m_19879_(); ResourceLocation type = source == null ? null : BuiltInRegistries.f_256780_.m_7981_(source.m_6095_()); String typeName = type == null ? (source == null ? "" : source.getClass().getSimpleName()) : type.toString(); double hx = pending == null ? x : pending.x; double hy = pending == null ? y : pending.y; double hz = pending == null ? z : pending.z; return new HookInfo(hookId, hookLabel, sourceId, typeName, hx, hy, hz); }
    /**
     * Looks up the given id first. Failing that, it takes the nearest boss-scene entity inside a
     * 6-block cube centred on the event, or null if there is none.
     */
    @Nullable private static Entity resolveSourceEntity(int sourceId, double x, double y, double z) { Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null) return null; if (sourceId >= 0) { Entity e = mc.f_91073_.m_6815_(sourceId); if (e != null) return e; } AABB box = new AABB(x-3, y-3, z-3, x+3, y+3, z+3); List<Entity> nearby = mc.f_91073_.m_6249_((Entity) null, box, candidate -> DebugFreezeController.isBossSceneEntity(candidate)); Entity best = null; double bd = Double.MAX_VALUE; for (Entity e : nearby) { double d=e.m_20275_(x,y,z); if (d < bd) { bd=d; best=e; } } return best; }

    /**
     * A prop seen again within one tick after its cue's end extends that cue: a cue spanning 10 to
     * 12 extends at tick 13 but starts a new cue at 14. Once the list is full, new props are
     * dropped but existing cues still extend.
     */
    public static void onHeldProp(String propId) { if (propId == null || propId.isBlank()) return; Entity target = activeSelected(); if (target == null) return; int tick=elapsedTicks(target); HeldCue previous = LATEST_HELD_CUE.get(propId); if (previous != null && tick <= previous.tick() + previous.durationTicks()) { previous.extendTo(tick); return; } if (HELD_CUES.size() >= MAX_HELD_CUES) { heldLimitHit=true; return; } HeldCue cue=new HeldCue(tick, propId); HELD_CUES.add(cue); LATEST_HELD_CUE.put(propId, cue); }
    /**
     * Only pelsaria textures under the entity, particle or item texture folders are recorded, and
     * only while capture is active.
     */
    public static void onTexture(ResourceLocation texture) {
        if (!isActive() || texture == null || !"pelsaria".equals(texture.m_135827_())) return;
        String path=texture.m_135815_();
        if(!path.startsWith("textures/entity/") && !path.startsWith("textures/particle/") && !path.startsWith("textures/item/")) return;
        String key=texture.toString(); discoverTexture(key);
        // Use the active render root. Restricting this to the selected entity
        // would suppress ability textures used by added boss companions.
        Entity source = renderEntity();
        // A render entity that is not part of the boss scene falls back to the selected entity.
        if (source != null && !DebugFreezeController.isBossSceneEntity(source)) {
            source = null;
        }
        if (source == null) {
            source = selected();
        }
        // When there is no source, sourceId is -1, the type is "" and the class name is "world".
        int sourceId = source == null ? -1 : source.m_19879_();
        ResourceLocation type = source == null ? null : BuiltInRegistries.f_256780_.m_7981_(source.m_6095_());
        String sourceType = type == null ? (source == null ? "" : source.getClass().getName()) : type.toString();
        String className = source == null ? "world" : source.getClass().getSimpleName();
        String hookId="render:" + className + ':' + key; String hookLabel="Render " + className;
        // Each texture is recorded once per source type and renderer class.
        String seenKey = sourceType + '|' + className + '|' + key;
        // The texture is marked as seen before the limit check. A texture dropped at the limit is
        // therefore not retried, and single-print has no effect on textures.
        if (!SEEN_TEXTURES.add(seenKey)) return;
        // The timestamp uses the selected entity's clock even when the texture came from a
        // companion entity.
        if (TEXTURE_CUES.size() < MAX_TEXTURE_CUES) TEXTURE_CUES.add(new TextureCue(elapsedTicks(), key, hookId, hookLabel, sourceId, sourceType, className));
        else textureLimitHit=true;
    }
    /**
     * The selected boss itself, AbstractBorn and WitchCat are never recorded. Only
     * pelsaria-registered boss scene entities within range of the selected boss count.
     */
    public static void onEntitySpawn(Entity entity) { if (entity == null || entity.m_19879_() == selectedEntityId) return; if (entity instanceof AbstractBorn || entity instanceof WitchCat) return; Entity target=activeSelected(); if (target==null || !near(target,entity.m_20185_(),entity.m_20186_(),entity.m_20189_())) return; ResourceLocation type=BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()); if (type == null || !"pelsaria".equals(type.m_135827_()) || !DebugFreezeController.isBossSceneEntity(entity)) return; if (ENTITY_CUES.size() < MAX_ENTITY_CUES) { EntityCue cue=new EntityCue(entity.m_19879_(), elapsedTicks(target), type.toString(), entity.getClass().getSimpleName(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_()); ENTITY_CUES.add(cue); OPEN_ENTITY_CUES.put(entity.m_19879_(), cue); } else entityLimitHit=true; }
    /**
     * The cue is taken out of the open map, so only the first despawn of an entity id sets its
     * despawnTick.
     */
    public static void onEntityDespawn(Entity entity) { if (entity == null || !isActive()) return; EntityCue cue = OPEN_ENTITY_CUES.remove(entity.m_19879_()); if (cue != null && cue.despawnTick < 0) cue.despawnTick = elapsedTicks(selected()); }
    /** Posts the captured sound and particle hooks to chat as clickable edit links. */
    public static void printCapturedAssets() {
        // The header and every line below need f_91074_; without it nothing prints.
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null) return;
        mc.f_91074_.m_5661_(Component.m_237113_("[Boss Debug " + ability + "] CLICK AN EVENT TO EDIT").m_130940_(ChatFormatting.GOLD), false);
        // The "s|" and "p|" prefixes keep a sound and a particle with the same hook and id from
        // hiding each other. This listing ignores the single-print setting and the SEEN sets.
        LinkedHashSet<String> printed = new LinkedHashSet<>();
        for (SoundCue cue : SOUND_CUES) { String k=cue.hookId()+'|'+cue.eventId(); if (printed.add("s|"+k)) printEditable(cue.voice()?"VOICE":"SOUND", cue.eventId() + "  @ " + cue.hookLabel(), cue.voice()?ChatFormatting.LIGHT_PURPLE:ChatFormatting.AQUA, "sound", cue.sequence(), cue.tick()); }
        for (ParticleCue cue : PARTICLE_CUES) { String k=cue.hookId()+'|'+cue.particleId(); if (printed.add("p|"+k)) printEditable("PARTICLE", cue.particleId() + "  @ " + cue.hookLabel(), ChatFormatting.LIGHT_PURPLE, "particle", cue.sequence(), cue.tick()); }
        // An empty set means no sound or particle cues were stored.
        if (printed.isEmpty()) mc.f_91074_.m_5661_(Component.m_237113_("  No supplemental live hook data is available.").m_130940_(ChatFormatting.GRAY), false);
        String warning = captureWarning(); if (!warning.isBlank()) mc.f_91074_.m_5661_(Component.m_237113_("  " + warning).m_130940_(ChatFormatting.RED), false);
    }
    /**
     * The clickable text runs "/lmdebug_edit <kind> <seq>", for example "/lmdebug_edit sound 12",
     * which later resolves through soundCue or particleCue.
     */
    private static void printEditable(String kind, String value, ChatFormatting color, String commandKind, int seq, int tick) {
        Minecraft mc = Minecraft.m_91087_();
        if(mc.f_91074_==null) return;
        Style clickable=Style.f_131099_.m_131140_(ChatFormatting.WHITE)
            .m_131162_(true)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lmdebug_edit " + commandKind + ' ' + seq))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to open this exact event/hook in the editor.")));
        // The prefix shows the current ability name and the cue's elapsed tick, for example "[Boss
        // Debug scene t=40] ".
        Component message=Component.m_237113_("[Boss Debug " + ability + " t=" + tick + "] ").m_130940_(ChatFormatting.DARK_GRAY)
            .m_7220_(Component.m_237113_(kind + ": ").m_130940_(color))
            .m_7220_(Component.m_237113_(value).m_6270_(clickable));
        mc.f_91074_.m_5661_(message,false);
    }
    /**
     * The key is always added, even when single-print is off, so turning single-print on later
     * suppresses keys that were already printed.
     */
    private static boolean shouldPrint(Set<String> seen, String assetKey) { boolean first = seen.add(assetKey); return !singlePrint || first; }
    private static void clearSeenAssets() { SEEN_SOUNDS.clear(); SEEN_TEXTURES.clear(); SEEN_PARTICLES.clear(); }
    private static void clearDiscoveredAssets() { DISCOVERED_SOUNDS.clear(); DISCOVERED_TEXTURES.clear(); DISCOVERED_PARTICLES.clear(); DISCOVERED_SOUNDS_ORDER.clear(); DISCOVERED_TEXTURES_ORDER.clear(); DISCOVERED_PARTICLES_ORDER.clear(); }
    private static void discoverSound(String id) { if (DISCOVERED_SOUNDS.add(id)) DISCOVERED_SOUNDS_ORDER.add(id); }
    private static void discoverTexture(String id) { if (DISCOVERED_TEXTURES.add(id)) DISCOVERED_TEXTURES_ORDER.add(id); }
    private static void discoverParticle(String id) { if (DISCOVERED_PARTICLES.add(id)) DISCOVERED_PARTICLES_ORDER.add(id); }
    private static void resetCaptureLimits() { soundLimitHit=textureLimitHit=particleLimitHit=heldLimitHit=entityLimitHit=false; }
    /**
     * Returns null when f_91073_ is null or no id is selected, and otherwise looks the id up on
     * every call.
     */
    private static Entity selected() { Minecraft mc = Minecraft.m_91087_(); return mc.f_91073_ == null || selectedEntityId < 0 ? null : mc.f_91073_.m_6815_(selectedEntityId); }
    private static Entity activeSelected() { return isActive() ? selected() : null; }
    /**
     * Squared distance is compared with 192 squared, which is 36864, to avoid a square root. A
     * point 192 blocks away is still inside.
     */
    private static boolean near(Entity e, double x, double y, double z) { double dx=e.m_20185_()-x, dy=e.m_20186_()-y, dz=e.m_20189_()-z; return dx*dx + dy*dy + dz*dz <= 192.0*192.0; }
}

/*
 * Intercepts each client sound play, matches it to a traced cue or, failing that, to its resource,
 * and applies resource edits by cancelling the play, swapping its resource, scaling volume and
 * pitch, or re-queueing it later. When a move starts, it plays negative-offset edited sounds and
 * ADDED events ahead of time, scheduled from the move's recorded sound and particle templates; the
 * originals are then cancelled when they reach the play seam. Every instance this class queues is
 * marked in an identity set, so that when it passes the seam it skips editing once. A
 * hook/tick/kind map keeps ADDED events from firing twice in the same burst.
 */
package com.pelsaria.client.debug;

import com.pelsaria.PelsaRia;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies sound/voice resource edits to sounds passing the PlaySoundEvent seam.
 * A disabled edit cancels the play; a positive time offset re-schedules the instance
 * through the sound engine's delayed queue, flagged so it is not processed twice.
 * ADDED events are fired from the hooks of the sounds that play.
 */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class DebugResourceSoundRuntime {
    /**
     * Holds instances re-queued for a positive offset. Their second pass through onPlaySound
     * removes them and plays them unedited, so the offset is not added again. Identity comparison
     * keeps each instance separate even when two are equal by value.
     */
    private static final Set<SoundInstance> DELAYED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Holds synthetic instances created here and any passed to bypassOnce. Each one skips editing
     * on exactly one pass through onPlaySound.
     */
    private static final Set<SoundInstance> ADDED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Keys are "hookId|tick|kind". The map is cleared at ability start and once it holds more than
     * 512 entries, so a hook/tick/kind triple is deduplicated only until the next clear.
     */
    private static final Map<String, Integer> ADDED_HOOK_TICK = new HashMap<>();
    /**
     * Limits the warning to the first interception failure so that a sound which keeps failing
     * does not flood the log.
     */
    private static boolean interceptionFailureLogged;

    private DebugResourceSoundRuntime() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // The bypass check consumes the mark, so an instance that is played again later is
        // intercepted again.
        if (sound == null || consumeBypass(sound)) return;
        try {
            DebugTraceController.SoundCue cue = DebugTraceController.onSound(sound);
            // apply returns false for a null cue, so untraced sounds are decided only by
            // applyUntraced. Setting the sound to null cancels the original play.
            if (apply(sound, cue) || (cue == null && applyUntraced(sound))) {
                event.setSound(null);
            }
        } catch (RuntimeException failure) {
            // setSound was not reached, so on a failure the sound plays unedited.
            if (!interceptionFailureLogged) {
                interceptionFailureLogged = true;
                PelsaRia.LOGGER.warn("Sound editor skipped an unresolved sound instance; original playback was preserved", failure);
            }
        }
    }

    public static boolean consumeBypass(SoundInstance sound) {
        // The check short-circuits: an instance found in ADDED leaves any DELAYED entry in place.
        return sound != null && (ADDED.remove(sound) || DELAYED.remove(sound));
    }

    public static void bypassOnce(SoundInstance sound) {
        if (sound != null) ADDED.add(sound);
    }

    /** At ability start: schedules negative-offset edited sounds and the negative-offset
     * added events of every hook the move's recorded sounds and particles touch. */
    public static void onAbilityStart(String moveName) {
        // Clearing here lets ADDED events from an earlier cast at the same hook and tick fire
        // again for this cast.
        ADDED_HOOK_TICK.clear();
        // Deduplicates early scheduling by hook and tick across both templates, so a hook hit by
        // several sounds or particles at one tick is scheduled once.
        Set<String> addedHookTicks = new HashSet<>();
        for (DebugTraceController.SoundCue cue : DebugTraceController.replaySoundTemplate(moveName)) {
            DebugResourceEditController.Kind kind = cue.voice()
                    ? DebugResourceEditController.Kind.VOICE
                    : DebugResourceEditController.Kind.SOUND;
            DebugResourceEditController.Edit edit = DebugResourceEditController.find(cue.hookId(), kind, cue.eventId());
            // Only negative offsets are handled here; apply cancels the matching original later.
            // For example, tick 10 with offset -4 gives a delay of 6, while offset -15 clamps to 0
            // and plays at once.
            if (edit != null && edit.enabled && edit.timeOffsetTicks < 0) {
                ResourceLocation id = ResourceLocation.m_135820_(edit.effectiveResource(cue.eventId()));
                if (id != null) {
                    scheduleSynthetic(id, source(cue.source()), cue.volume() * edit.volume
                                    * animationVolume(cue.eventId()),
                            cue.pitch() * edit.pitch
                                    * animationPitch(cue.eventId()), cue.x(), cue.y(), cue.z(),
                            Math.max(0, cue.tick() + edit.timeOffsetTicks));
                }
            }
            // Early ADDED scheduling runs for every cue, whether or not it has an edit.
            String hookTick = cue.hookId() + "|" + cue.tick();
            if (addedHookTicks.add(hookTick)) {
                scheduleEarlyAdded(cue.hookId(), cue.tick(), cue.x(), cue.y(), cue.z());
            }
        }
        for (DebugTraceController.ParticleReplayTemplate cue
                : DebugTraceController.replayParticleTemplate(moveName)) {
            String hookTick = cue.hookId() + "|" + cue.tick();
            if (addedHookTicks.add(hookTick)) {
                scheduleEarlyAdded(cue.hookId(), cue.tick(),
                        cue.hookX(), cue.hookY(), cue.hookZ());
            }
        }
    }

    /** Applies the resource edit to a traced sound cue: returns true when the original
     * play should be cancelled (muted, delayed or already scheduled early). */
    public static boolean apply(SoundInstance sound, DebugTraceController.SoundCue cue) {
        if (sound == null || cue == null) return false;
        DebugResourceEditController.Kind kind = cue.voice()
                ? DebugResourceEditController.Kind.VOICE : DebugResourceEditController.Kind.SOUND;
        DebugResourceEditController.Edit edit = DebugResourceEditController.find(
                cue.hookId(), kind, cue.eventId());
        float volumeMultiplier = animationVolume(cue.eventId());
        float pitchMultiplier = animationPitch(cue.eventId());
        if (edit != null) {
            // A disabled edit returns before any ADDED events fire for this cue.
            if (!edit.enabled) return true;
            ResourceLocation replacement = ResourceLocation.m_135820_(edit.effectiveResource(cue.eventId()));
            volumeMultiplier *= edit.volume;
            pitchMultiplier *= edit.pitch;
            // The override is applied before the offset check, so a delayed instance already
            // carries the replacement and the scaled values when it returns.
            if (sound instanceof DebugSoundOverrideAccess access) {
                access.pelsaria$applyResourceEventOverride(
                        replacement, volumeMultiplier, pitchMultiplier);
            }
            if (edit.timeOffsetTicks > 0) {
                DELAYED.add(sound);
                Minecraft.m_91087_().m_91106_().m_120369_(sound, edit.timeOffsetTicks);
                fireAdded(cue);
                return true;
            }
            // The replacement was already scheduled at ability start, so only the original is
            // cancelled; ADDED events still fire at the hook's real time.
            if (edit.timeOffsetTicks < 0) {
                fireAdded(cue);
                return true;
            }
        } else if (sound instanceof DebugSoundOverrideAccess access
                && (volumeMultiplier != 1f || pitchMultiplier != 1f)) {
            access.pelsaria$applyResourceEventOverride(
                    null, volumeMultiplier, pitchMultiplier);
        }
        // Zero-offset edits and unedited cues reach here and let the original play.
        fireAdded(cue);
        return false;
    }

    /** Fallback for sounds without a trace cue: edits are looked up by the sound's resource. */
    public static boolean applyUntraced(SoundInstance sound) {
        if (sound == null) return false;
        // The raw location is preferred, so the lookup uses the original resource even after an
        // override has replaced it.
        ResourceLocation location = sound instanceof DebugSoundOverrideAccess raw
                ? raw.pelsaria$getRawLocation() : sound.m_7904_();
        if (location == null) return false;
        String id = location.toString();
        DebugResourceEditController.Kind kind = DebugResourceEditController.soundKind(id);
        DebugResourceEditController.Edit edit =
                DebugResourceEditController.findRuntimeByResource(kind, id);
        float volumeMultiplier = animationVolume(id);
        float pitchMultiplier = animationPitch(id);
        if (edit == null) {
            if (sound instanceof DebugSoundOverrideAccess access
                    && (volumeMultiplier != 1f || pitchMultiplier != 1f)) {
                access.pelsaria$applyResourceEventOverride(
                        null, volumeMultiplier, pitchMultiplier);
            }
            return false;
        }
        if (!edit.enabled) return true;
        ResourceLocation replacement = ResourceLocation.m_135820_(edit.effectiveResource(id));
        if (sound instanceof DebugSoundOverrideAccess access) {
            access.pelsaria$applyResourceEventOverride(replacement,
                    edit.volume * volumeMultiplier, edit.pitch * pitchMultiplier);
        }
        if (edit.timeOffsetTicks > 0) {
            DELAYED.add(sound);
            Minecraft.m_91087_().m_91106_().m_120369_(sound, edit.timeOffsetTicks);
            return true;
        }
        // A negative offset cancels the play without scheduling anything, since an untraced sound
        // has no cue tick to schedule from.
        return edit.timeOffsetTicks < 0;
    }

    /** Fires the sound and voice ADDED events of a hook, at most once per hook, tick and kind. */
    public static void fireAddedAtHook(String hookId, int tick, double x, double y,
                                       double z) {
        fireAddedKind(hookId, tick, x, y, z, DebugResourceEditController.Kind.SOUND);
        fireAddedKind(hookId, tick, x, y, z, DebugResourceEditController.Kind.VOICE);
        // The map is cleared once it grows past 512 entries, which bounds its size but lets later
        // repeats through.
        if (ADDED_HOOK_TICK.size() > 512) ADDED_HOOK_TICK.clear();
    }

    private static void fireAdded(DebugTraceController.SoundCue cue) {
        fireAddedAtHook(cue.hookId(), cue.tick(), cue.x(), cue.y(), cue.z());
        DebugResourceEditController.Kind kind = cue.voice()
                ? DebugResourceEditController.Kind.VOICE
                : DebugResourceEditController.Kind.SOUND;
        LivingEntity boss = MoveWorkspaceController.boss();
        // The catalog may link the cue's event to a different hook; that hook's ADDED events also
        // fire, at the cue's tick and position.
        String catalogHook = AbilityAssetCatalog
                .catalogHookId(boss, DebugTraceController.currentAbility(),
                        kind, cue.eventId());
        // Only the cue's kind fires for the catalog hook.
        if (!catalogHook.isBlank() && !catalogHook.equals(cue.hookId())) {
            fireAddedKind(catalogHook, cue.tick(), cue.x(), cue.y(), cue.z(), kind);
        }
    }

    private static void fireAddedKind(String hookId, int tick, double x, double y, double z,
                                      DebugResourceEditController.Kind kind) {
        // A non-null previous value means this hook already fired this kind at this tick.
        if (ADDED_HOOK_TICK.put(hookId + "|" + tick + "|" + kind, tick) != null) return;
        for (DebugResourceEditController.AddedEvent added
                : DebugResourceEditController.addedFor(hookId, kind)) {
            // Negative-offset ADDED events are skipped here because scheduleEarlyAdded has already
            // queued them at ability start.
            if (!added.enabled || added.resource == null || added.resource.isBlank()
                    || added.timeOffsetTicks < 0) continue;
            ResourceLocation id = ResourceLocation.m_135820_(added.resource);
            if (id == null) continue;
            // Volume is clamped at 0 and pitch at 0.01, so negative or zero edit values cannot
            // produce invalid playback.
            SimpleSoundInstance instance = new SimpleSoundInstance(id, SoundSource.HOSTILE,
                    Math.max(0f, added.volume * animationVolume(added.resource)),
                    Math.max(0.01f, added.pitch * animationPitch(added.resource)),
                    RandomSource.m_216327_(), false, 0,
                    SoundInstance.Attenuation.LINEAR, x, y, z, false);
            // The mark is set before queueing, so this instance skips editing when it reaches
            // onPlaySound.
            ADDED.add(instance);
            int delay = Math.max(0, added.timeOffsetTicks);
            if (delay > 0) {
                // A positive offset goes to the delayed play queue; zero plays immediately.
                Minecraft.m_91087_().m_91106_().m_120369_(instance, delay);
            } else {
                Minecraft.m_91087_().m_91106_().m_120367_(instance);
            }
        }
    }

    /** A negative-offset ADDED sound plays before its hook, so it is scheduled from the
     * ability start relative to the hook's tick. */
    private static void scheduleEarlyAdded(String hookId, int baseTick,
                                           double x, double y, double z) {
        for (DebugResourceEditController.Kind kind : new DebugResourceEditController.Kind[] {
                DebugResourceEditController.Kind.SOUND,
                DebugResourceEditController.Kind.VOICE }) {
            for (DebugResourceEditController.AddedEvent added
                    : DebugResourceEditController.addedFor(hookId, kind)) {
                // This is the mirror of fireAddedKind's filter: only enabled, non-blank,
                // negative-offset events are scheduled here.
                if (!added.enabled || added.timeOffsetTicks >= 0
                        || added.resource == null || added.resource.isBlank()) continue;
                ResourceLocation id = ResourceLocation.m_135820_(added.resource);
                if (id == null) continue;
                // The delay is counted from ability start. For example, hook tick 12 with offset
                // -5 plays at tick 7, and offset -20 clamps to 0.
                scheduleSynthetic(id, SoundSource.HOSTILE,
                        Math.max(0f, added.volume * animationVolume(added.resource)),
                        Math.max(0.01f, added.pitch
                                * animationPitch(added.resource)), x, y, z,
                        Math.max(0, baseTick + added.timeOffsetTicks));
            }
        }
    }

    private static void scheduleSynthetic(ResourceLocation id, SoundSource src,
                                          float volume, float pitch, double x, double y,
                                          double z, int delayTicks) {
        // Builds a non-looping instance with linear attenuation at the given position. Volume is
        // floored at 0 and pitch at 0.01.
        SimpleSoundInstance instance = new SimpleSoundInstance(id, src,
                Math.max(0f, volume), Math.max(0.01f, pitch), RandomSource.m_216327_(),
                false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
        // The mark lets the synthetic sound pass the play seam without being edited or cancelled
        // again.
        ADDED.add(instance);
        if (delayTicks > 0) {
            Minecraft.m_91087_().m_91106_().m_120369_(instance, delayTicks);
        } else {
            Minecraft.m_91087_().m_91106_().m_120367_(instance);
        }
    }

    /**
     * Matches the recorded source by the enum's name string. A null or unknown name falls back to
     * HOSTILE.
     */
    private static SoundSource source(String name) {
        if (name != null) {
            for (SoundSource source : SoundSource.values()) {
                if (source.m_12676_().equals(name)) return source;
            }
        }
        return SoundSource.HOSTILE;
    }

    /**
     * Returns the product of the animation editor's and the inspector's volume multipliers for the
     * resource; a null id is passed to both as a null resource.
     */
    private static float animationVolume(String id) {
        ResourceLocation resource = id == null ? null : ResourceLocation.m_135820_(id);
        return AnimationEditorController.soundVolumeMultiplier(resource)
                * InspectorController.soundVolumeMultiplier(resource);
    }

    /**
     * Returns the product of the animation editor's and the inspector's pitch multipliers,
     * resolved the same way as animationVolume.
     */
    private static float animationPitch(String id) {
        ResourceLocation resource = id == null ? null : ResourceLocation.m_135820_(id);
        return AnimationEditorController.soundPitchMultiplier(resource)
                * InspectorController.soundPitchMultiplier(resource);
    }

}

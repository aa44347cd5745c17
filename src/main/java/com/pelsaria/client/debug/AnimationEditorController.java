/*
 * Keeps one animation editor Session per entity UUID on the client and runs keyframe editing,
 * playback and saving for the single selected entity. select finds or creates the session, loads
 * the type-level project from disk once and opens the editor; nearly every other public method
 * goes through session(), which yields null until something is selected. tick advances the
 * playhead and autosaves dirty state, while observeAndApply records the live model pose and writes
 * evaluated clip poses back onto the model. Edits call markDirty, and beginEdit/endEdit bracket
 * changes so undo and redo can swap whole deep copies of the clip map. Projects are stored as one
 * pretty-printed JSON file per entity type, which loadProjectIfPresent and applyPresetSnapshotFor
 * read back.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * All state is static, so every caller shares one selection, one open flag and one SESSIONS map;
 * the private constructor stops instantiation.
 */
public final class AnimationEditorController {
    /**
     * Order matters: part indices are stored in selectedPart and selectedParts and saved as
     * selected_part_index, and evaluate, clipToJson and clipFromJson walk parts in this order, so
     * reordering would remap saved selections.
     */
    public static final String[] PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Export file names have one-second resolution, so two exports of the same entity type within
     * one second resolve to the same path and the later write replaces the earlier file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);

    /**
     * Tween is the easing from a key to the next key in evaluate; next() steps by ordinal modulo
     * the constant count, so LINEAR goes to SMOOTH, SMOOTH to STEP, and STEP wraps back to LINEAR.
     */
    public enum Tween { LINEAR, SMOOTH, STEP; public Tween next(){ return values()[(ordinal()+1)%values().length]; } }
    public enum GizmoMode { ROTATE, TRANSLATE; public GizmoMode toggle(){ return this==ROTATE?TRANSLATE:ROTATE; } }
    public enum TransformSpace { GLOBAL, LOCAL; public TransformSpace toggle(){ return this==GLOBAL?LOCAL:GLOBAL; } }
    /**
     * Holds positions in model pixels and rotations in radians while in memory; the JSON code
     * converts rotations to and from degrees at the file boundary.
     */
    public static final class PartTransform {
        public float x, y, z, rx, ry, rz;
        public PartTransform copy(){ PartTransform p=new PartTransform(); p.x=x;p.y=y;p.z=z;p.rx=rx;p.ry=ry;p.rz=rz; return p; }
        /**
         * Returns a fresh transform built field by field from a, b and t, so neither input
         * keyframe pose is changed; evaluate passes the already-eased t for each part.
         */
        public static PartTransform lerp(PartTransform a, PartTransform b, float t){ PartTransform p=new PartTransform(); p.x=Mth.m_14179_(t,a.x,b.x); p.y=Mth.m_14179_(t,a.y,b.y); p.z=Mth.m_14179_(t,a.z,b.z); p.rx=Mth.m_14179_(t,a.rx,b.rx); p.ry=Mth.m_14179_(t,a.ry,b.ry); p.rz=Mth.m_14179_(t,a.rz,b.rz); return p; }
    }

    /**
     * A part missing from the map means the pose has no data for it, and applyPose then leaves
     * that model part as it was; copy is deep, so stored keyframe poses never alias the observed
     * pose.
     */
    public static final class PoseSnapshot { public final Map<String, PartTransform> parts = new LinkedHashMap<>(); public PoseSnapshot copy(){ PoseSnapshot p=new PoseSnapshot(); for(Map.Entry<String,PartTransform> e:parts.entrySet()) p.parts.put(e.getKey(), e.getValue().copy()); return p; } }
    /**
     * The tick field duplicates the key under which the keyframe sits in Clip.keyframes;
     * moveSelectedKeyframes and pasteKeyframesAtPlayhead keep the two equal.
     */
    public static final class Keyframe { public int tick; public Tween tween=Tween.SMOOTH; public PoseSnapshot pose=new PoseSnapshot(); public Keyframe copy(){ Keyframe k=new Keyframe(); k.tick=tick; k.tween=tween; k.pose=pose.copy(); return k; } }
    /**
     * A clip starts at 60 ticks long, controls every part and is unbound, with sourceMove
     * "unbound" and state and tick -1; keyframes are a TreeMap sorted by tick so evaluate can use
     * floor and ceiling lookups, and copy duplicates every keyframe deeply.
     */
    public static final class Clip { public String name; public int length=60; public String sourceMove="unbound"; public int sourceState=-1; public int sourceTick=-1; public final TreeSet<String> controlledParts=new TreeSet<>(); public boolean enabled=true; public final TreeMap<Integer, Keyframe> keyframes=new TreeMap<>(); public Clip(String name){ this.name=name; for(String part:PARTS) controlledParts.add(part); } public Clip copy(){ Clip c=new Clip(name); c.length=length; c.sourceMove=sourceMove; c.sourceState=sourceState; c.sourceTick=sourceTick; c.enabled=enabled; c.controlledParts.clear(); c.controlledParts.addAll(controlledParts); for(Map.Entry<Integer,Keyframe> e:keyframes.entrySet()) c.keyframes.put(e.getKey(), e.getValue().copy()); return c; } }
    /**
     * Multipliers default to 1 and glow to 0, so a freshly created entry changes nothing until
     * edited.
     */
    public static final class ParticleTuning { public float speed=1f, spread=1f, size=1f, lifetime=1f, glow=0f; }
    public static final class EffectTuning { public boolean enabled=true; public float alpha=1f, scale=1f, glow=0f; }
    public static final class SoundTuning { public float volume=1f, pitch=1f; }
    /**
     * Key and display label for the prop that currentHeldProp reports for the selected entity's
     * current attack.
     */
    public record HeldProp(String key, String label) {}

    /**
     * Undo snapshot holding deep copies of all clips plus the active clip name, keyframe selection
     * and playhead; part selection, tunings and playback flags are not captured, so undo leaves
     * them as they are.
     */
    private static final class HistoryState {
        final LinkedHashMap<String, Clip> clips=new LinkedHashMap<>();
        String activeClip; final TreeSet<Integer> selection=new TreeSet<>(); int playhead;
    }

    public static final class Session {
        /**
         * The live entity id, refreshed by select, selectedEntity and applyPresetSnapshotFor;
         * held-prop transforms are stored under this id, so it has to stay current for
         * snapshotForEntity and get to find them.
         */
        public int entityId;
        public UUID entityUuid;
        public String entityType = "unknown";
        public String entityName = "entity";
        public final LinkedHashMap<String, Clip> clips = new LinkedHashMap<>();
        /**
         * clip() creates an empty clip under this name if none exists, so the name always resolves
         * to some clip.
         */
        public String activeClip = "clip_1";
        public int playhead;
        /**
         * selectedPart is the primary part index; selectedParts is the multi-selection, and the
         * getters re-add the primary whenever the set becomes empty.
         */
        public int selectedPart;
        public final TreeSet<Integer> selectedParts = new TreeSet<>();
        public TransformSpace transformSpace = TransformSpace.GLOBAL;
        public int selectedAttackIndex;
        public boolean playing, loop = true;
        public GizmoMode gizmoMode = GizmoMode.ROTATE;
        /**
         * Filled by observeAndApply on each render of the selected entity before any clip pose is
         * written; it stays null until the first render.
         */
        public PoseSnapshot observedPose;
        public boolean previewEnabled = true;
        public float playbackSpeed = 1f;
        /**
         * Step size shown to the editor; adjustEditStep keeps it between 0.05 and 45.
         */
        public float editStep = 2f;
        /**
         * Collects fractional playback ticks so speeds below 1 advance the playhead only every few
         * game ticks.
         */
        private float playbackAccumulator;
        public boolean dirty;
        /**
         * Counts ticks since the last markDirty; tick saves once it reaches 100.
         */
        private int autosaveTicks;
        public final TreeSet<Integer> selectedKeyframes=new TreeSet<>();
        /**
         * undo and redo hold at most 64 snapshots each side of the current state; pendingHistory
         * is the snapshot taken by beginEdit and waiting for endEdit; clipboardBaseTick is the
         * earliest copied tick, used to keep offsets when pasting.
         */
        private final Deque<HistoryState> undo=new ArrayDeque<>(); private final Deque<HistoryState> redo=new ArrayDeque<>(); private HistoryState pendingHistory; private final List<Keyframe> keyClipboard=new ArrayList<>(); private int clipboardBaseTick;
        public final LinkedHashMap<String, ParticleTuning> particles = new LinkedHashMap<>();
        public final LinkedHashMap<String, EffectTuning> effects = new LinkedHashMap<>();
        public final LinkedHashMap<String, SoundTuning> sounds = new LinkedHashMap<>();
        /**
         * Set after the first disk load so the project file is read only once for the life of a
         * session.
         */
        public boolean loadedDiskProject;
        /**
         * Never returns null: if activeClip names no clip, a new empty one is inserted under that
         * name.
         */
        public Clip clip(){ return clips.computeIfAbsent(activeClip, Clip::new); }
    }

    /**
     * Sessions are keyed by UUID rather than entity id so edits survive the entity being seen
     * under a different id; the shown code never removes entries.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * -1 means no selection; selectedEntity returns null and isActiveForEntityId returns false
     * while it holds.
     */
    private static int selectedEntityId = -1;
    private static UUID selectedEntityUuid;
    private static boolean editorOpen;
    /**
     * These two fields limit the UUID scan in selectedEntity to once per level and game tick.
     */
    private static ClientLevel lastResolveLevel;
    private static long lastUuidResolveTick = Long.MIN_VALUE;
    private AnimationEditorController() {}

    public static void select(LivingEntity entity) {
        selectedEntityId = entity.m_19879_();
        selectedEntityUuid = entity.m_20148_();
        // Resetting the throttle lets the next selectedEntity call scan immediately for the new
        // selection.
        lastResolveLevel = null;
        lastUuidResolveTick = Long.MIN_VALUE;
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), id -> createSession(entity));
        // Held transforms are moved from the session's old id to the new one before entityId is
        // overwritten, because migrateEntityId needs the old value; a brand-new session has
        // nothing stored yet.
        if (s.loadedDiskProject) DebugHeldTransformController.migrateEntityId(s.entityId, entity.m_19879_());
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        s.entityName = entity.m_5446_().getString();
        // Falls back to the entity type's toString when the registry returns null; the result
        // names the project file through projectPathForType.
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        // The disk project replaces the default clip_1 only when its animations array is
        // non-empty.
        if (!s.loadedDiskProject) { loadProjectIfPresent(s); s.loadedDiskProject = true; }
        editorOpen = true;
    }

    /**
     * Builds a session with one empty clip_1 and part 0 selected; it does not touch the disk,
     * which select and applyPresetSnapshotFor do after it.
     */
    private static Session createSession(LivingEntity entity) {
        Session s = new Session();
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        s.entityName = entity.m_5446_().getString();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        s.clips.put("clip_1", new Clip("clip_1"));
        s.selectedParts.add(0);
        return s;
    }

    public static void setEditorOpen(boolean open) { editorOpen = open; }
    public static boolean isEditorOpen() { return editorOpen; }

    /**
     * particle(id) creates an entry on first access, so simply querying a particle id is enough
     * for this to return true while the editor is open.
     */
    public static boolean hasActiveParticleOverrides() {
        if (!editorOpen) return false;
        Session s = session();
        return s != null && !s.particles.isEmpty();
    }

    public static int selectedEntityId() { return selectedEntityId; }
    @Nullable public static UUID selectedEntityUuid() { return selectedEntityUuid; }
    /**
     * The cached id is checked first and accepted only if the UUID still matches, because ids can
     * be reused by another entity. Otherwise all entities are scanned by UUID, and a hit refreshes
     * both the cached id and the session's id, and the held-prop transforms move to the new id.
     */
    @Nullable public static LivingEntity selectedEntity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || selectedEntityId < 0) return null;
        Entity e = mc.f_91073_.m_6815_(selectedEntityId);
        // The cached id is accepted when no UUID is recorded or when the UUIDs match.
        if (e instanceof LivingEntity living && (selectedEntityUuid == null || selectedEntityUuid.equals(living.m_20148_()))) return living;
        if (selectedEntityUuid != null) {
            // Resolve by UUID at most once per game tick when the cached id went stale
            long tick = mc.f_91073_.m_46467_();
            // Repeat calls within the same level and tick return null without scanning; for
            // example, three lookups in one tick with a stale id cost a single scan.
            if (lastResolveLevel == mc.f_91073_ && lastUuidResolveTick == tick) return null;
            lastResolveLevel = mc.f_91073_;
            lastUuidResolveTick = tick;
            for (Entity candidate : mc.f_91073_.m_104735_()) {
                // A match updates both the static cached id and the session id, moving held
                // transforms first so they stay attached to the entity.
                if (selectedEntityUuid.equals(candidate.m_20148_()) && candidate instanceof LivingEntity living) { selectedEntityId = living.m_19879_(); Session s = SESSIONS.get(selectedEntityUuid); if (s != null) { DebugHeldTransformController.migrateEntityId(s.entityId, selectedEntityId); s.entityId = selectedEntityId; } return living; }
            }
        }
        return null;
    }
    /**
     * Unlike isActiveForEntityId this does no level lookup; it compares the given entity's id and
     * UUID against the selection directly.
     */
    public static boolean isActiveFor(Entity entity) { return editorOpen && entity != null && entity.m_19879_() == selectedEntityId && (selectedEntityUuid == null || selectedEntityUuid.equals(entity.m_20148_())); }

    /**
     * Looks the id up in the current level so a reused id that now belongs to another entity is
     * rejected by the UUID check; negative ids, a closed editor or no level all give false.
     */
    public static boolean isActiveForEntityId(int entityId) {
        if (!editorOpen || entityId < 0 || entityId != selectedEntityId) return false;
        Minecraft mc = Minecraft.m_91087_();
        Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
        return entity != null && (selectedEntityUuid == null || selectedEntityUuid.equals(entity.m_20148_()));
    }
    @Nullable public static Session session() { return selectedEntityUuid == null ? null : SESSIONS.get(selectedEntityUuid); }
    /**
     * Throws rather than returning null, so callers must know a session exists first; the instance
     * Session.clip() never fails.
     */
    public static Clip clip() { Session s=session(); if(s==null) throw new IllegalStateException("No Animation Wand entity selected"); return s.clip(); }
    /**
     * Also repairs state as a side effect: the index is wrapped with floorMod, so -1 becomes 5,
     * which is left_leg, and an empty multi-selection gets the primary re-added.
     */
    public static String selectedPart() { Session s=session(); if(s==null) return PARTS[0]; s.selectedPart=Math.floorMod(s.selectedPart, PARTS.length); if(s.selectedParts.isEmpty()) s.selectedParts.add(s.selectedPart); return PARTS[s.selectedPart]; }
    /**
     * Wraps in both directions and collapses any multi-selection down to the new single part.
     */
    public static void cyclePart(int direction) { Session s=session(); if(s==null)return; s.selectedPart=Math.floorMod(s.selectedPart+direction, PARTS.length); s.selectedParts.clear(); s.selectedParts.add(s.selectedPart); }
    /**
     * Additive mode toggles a part but never removes the last one left; if the removed part was
     * primary, the lowest remaining index takes over. With {0,2} selected, additively clicking 2
     * leaves {0} and primary 0.
     */
    public static void selectPart(int index, boolean additive) {
        Session s = session(); if (s == null) return;
        int part = Math.floorMod(index, PARTS.length);
        s.selectedPart = part;
        if (!additive) { s.selectedParts.clear(); s.selectedParts.add(part); }
        else if (s.selectedParts.contains(part) && s.selectedParts.size() > 1) { s.selectedParts.remove(part); if (!s.selectedParts.contains(s.selectedPart)) s.selectedPart = s.selectedParts.first(); }
        else s.selectedParts.add(part);
    }
    public static void selectAllParts() { Session s=session(); if(s==null)return; s.selectedParts.clear(); for(int i=0;i<PARTS.length;i++) s.selectedParts.add(i); }
    public static boolean isPartSelected(int index) { Session s=session(); return s!=null && s.selectedParts.contains(Math.floorMod(index, PARTS.length)); }
    /**
     * Returns an ascending copy, so callers can modify it freely; with no session it reports part
     * 0.
     */
    public static List<Integer> selectedPartIndices() { Session s=session(); if(s==null) return List.of(0); if(s.selectedParts.isEmpty()) s.selectedParts.add(Math.floorMod(s.selectedPart, PARTS.length)); return new ArrayList<>(s.selectedParts); }
    public static List<String> selectedPartNames() { List<String> names=new ArrayList<>(); for(Integer i: selectedPartIndices()) names.add(PARTS[Math.floorMod(i, PARTS.length)]); return names; }
    /**
     * Shows the primary part name for a single selection, otherwise a count such as "3 parts".
     */
    public static String partSelectionLabel() { Session s=session(); if(s==null) return PARTS[0]; int n=selectedPartIndices().size(); return n==1?selectedPart():n+" parts"; }
    public static void toggleTransformSpace() { Session s=session(); if(s!=null) s.transformSpace=s.transformSpace.toggle(); }
    public static void toggleGizmoMode() { Session s=session(); if(s!=null) s.gizmoMode=s.gizmoMode.toggle(); }

    /**
     * Must be called once per game tick: both the autosave countdown and playback are counted in
     * calls to this method.
     */
    public static void tick() {
        Session s=session(); if(s==null || !editorOpen) return;
        // Saves after 100 consecutive ticks without a markDirty, because markDirty resets the
        // counter; on failure the counter resets too and dirty stays true, so the save is retried
        // 100 ticks later.
        if (s.dirty && ++s.autosaveTicks >= 100) {
            // After a successful autosave the working preset for the current move is refreshed, so
            // presets pick up the edited project.
            try { saveProject(s); s.dirty=false; s.autosaveTicks=0; LivingEntity e=selectedEntity(); if(e!=null) DevelopmentPresetController.updateWorkingIfInitialized(e, DevelopmentPresetController.currentMoveName(e)); }
            catch (IOException ex) { PelsaRia.LOGGER.warn("Animation Wand autosave failed", ex); s.autosaveTicks=0; }
        }
        if (!s.playing) return;
        // At speed 0.25 the accumulator reaches 1 every fourth tick and the playhead moves once;
        // at speed 2 the loop runs twice per tick.
        Clip c=s.clip(); s.playbackAccumulator += s.playbackSpeed;
        while (s.playbackAccumulator >= 1f && s.playing) {
            s.playbackAccumulator -= 1f; s.playhead++;
            // The playhead may rest on the last tick, length; with length 60, tick 60 is shown and
            // the step to 61 then wraps to 0 when looping, or else stays at 60 and stops playback
            // with the accumulator cleared.
            if(s.playhead>Math.max(1,c.length)) { if(s.loop) s.playhead=0; else { s.playhead=c.length; s.playing=false; s.playbackAccumulator=0f; } }
        }
    }
    /**
     * The Mth call receives 0 and max(1, length) as bounds, the same ones tick uses for wrapping,
     * so the playhead may sit on the final tick.
     */
    public static void setPlayhead(int tick){ Session s=session(); if(s==null)return; s.playhead=Mth.m_14045_(tick,0,Math.max(1,s.clip().length)); }
    public static void changePlayhead(int delta){ Session s=session(); if(s!=null) setPlayhead(s.playhead+delta); }
    /**
     * The length is passed through the Mth call with bounds 1 and 2400, and the playhead is pulled
     * back with Math.min so it never lies past the new end.
     */
    public static void changeLength(int delta){ Session s=session(); if(s==null)return; s.clip().length = Mth.m_14045_(s.clip().length+delta,1,2400); s.playhead=Math.min(s.playhead,s.clip().length); markDirty(); }
    public static void jumpToStart(){ setPlayhead(0); }
    public static void jumpToEnd(){ Session s=session(); if(s!=null) setPlayhead(s.clip().length); }
    /**
     * Finds the current speed in the list with a 0.01 tolerance and moves to the next, so 1 goes
     * to 2 and 2 wraps to 0.25; a speed not in the list, such as 3 loaded from a project, leaves
     * best at 0 and becomes 0.5. Clearing the accumulator avoids a burst of steps after a change.
     */
    public static void cyclePlaybackSpeed(){ Session s=session(); if(s==null) return; float[] speeds={0.25f,0.5f,1f,2f}; int best=0; for(int i=0;i<speeds.length;i++) if (Math.abs(s.playbackSpeed-speeds[i])<0.01f) { best=i; break; } s.playbackSpeed=speeds[(best+1)%speeds.length]; s.playbackAccumulator=0f; }
    /**
     * Compares floats exactly; any speed outside the four list values is labelled 1x.
     */
    public static String playbackSpeedLabel(){ Session s=session(); if(s==null) return "1x"; return s.playbackSpeed==0.25f?"0.25x":s.playbackSpeed==0.5f?"0.5x":s.playbackSpeed==2f?"2x":"1x"; }
    public static void togglePlaying(){ Session s=session(); if(s!=null) s.playing=!s.playing; }
    public static void toggleLoop(){ Session s=session(); if(s!=null) s.loop=!s.loop; }

    public static void togglePreview(){ Session s=session(); if(s!=null) s.previewEnabled=!s.previewEnabled; }

    /**
     * Reads the model before writing anything, so observedPose holds the unedited pose even when
     * preview is on; turning preview off keeps the observation but skips every write.
     */
    public static void observeAndApply(LivingEntity entity, PlayerModel<?> model) {
        if(!isActiveFor(entity)) return; PoseSnapshot observed=readPose(model); Session s=session(); if(s==null)return; s.observedPose=observed; if(!s.previewEnabled) return;
        Clip active=s.clip();
        // Other enabled tracks that match the entity's current move are applied first, each
        // evaluated at the playhead but no further than its own length; the active clip is applied
        // last, so it wins on any part it shares with them.
        for(Clip clip:s.clips.values()) if(clip!=active && clip.enabled && !clip.keyframes.isEmpty() && trackMatchesCurrentMove(entity, clip)) applyPose(model, evaluate(clip, Math.min(s.playhead, clip.length)), clip.controlledParts);
        if(active.enabled && !active.keyframes.isEmpty()) applyPose(model, evaluate(active, s.playhead), active.controlledParts);
        // Keep the outer layers in sync with the edited limbs
        model.f_103375_.m_104315_(model.f_102811_); model.f_103374_.m_104315_(model.f_102812_); model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_); model.f_103378_.m_104315_(model.f_102810_); model.f_102809_.m_104315_(model.f_102808_);
    }

    private static boolean trackMatchesCurrentMove(LivingEntity entity, Clip clip) {
        // Clips bound to an ability with the case-insensitive "ability:" prefix are matched only
        // by ability name and never by attack state or move text.
        if (clip.sourceMove != null && clip.sourceMove.regionMatches(true, 0, "ability:", 0, 8)) {
            return clipBoundToAbility(clip, AbilityAssetCatalog.normalizedAbility(entity, DebugTraceController.currentAbility()));
        }
        // The state check applies only to the three entity classes listed; any other entity falls
        // through to the text match below even when sourceState is set.
        if (clip.sourceState >= 0) {
            if (entity instanceof Avelation a) return a.getAttackState() == clip.sourceState;
            if (entity instanceof Pryzene p) return p.getAttackState() == clip.sourceState;
            if (entity instanceof Vampire v) return v.getCombatState() == clip.sourceState;
        }
        // Otherwise the move text must appear inside the entity's move descriptor, ignoring case;
        // for example "vampire_combat_state=3" matches the descriptor "vampire_combat_state=3
        // age=12". Blank or "unbound" clips never match.
        return clip.sourceMove != null && !clip.sourceMove.isBlank() && !"unbound".equalsIgnoreCase(clip.sourceMove) && currentMoveDescriptor(entity).toLowerCase(Locale.ROOT).contains(clip.sourceMove.toLowerCase(Locale.ROOT));
    }

    /**
     * Captures all six parts, so an observed pose is always complete and can seed a new keyframe
     * without gaps.
     */
    private static PoseSnapshot readPose(PlayerModel<?> model) { PoseSnapshot p=new PoseSnapshot(); p.parts.put("head", readPart(model.f_102808_)); p.parts.put("body", readPart(model.f_102810_)); p.parts.put("right_arm", readPart(model.f_102811_)); p.parts.put("left_arm", readPart(model.f_102812_)); p.parts.put("right_leg", readPart(model.f_102813_)); p.parts.put("left_leg", readPart(model.f_102814_)); return p; }
    private static PartTransform readPart(ModelPart part){ PartTransform p=new PartTransform(); p.x=part.f_104200_; p.y=part.f_104201_; p.z=part.f_104202_; p.rx=part.f_104203_; p.ry=part.f_104204_; p.rz=part.f_104205_; return p; }
    /**
     * A null transform leaves the model part untouched, which is how parts absent from a pose keep
     * the pose the model already had.
     */
    private static void writePart(ModelPart part, @Nullable PartTransform p){ if(p==null)return; part.f_104200_=p.x; part.f_104201_=p.y; part.f_104202_=p.z; part.f_104203_=p.rx; part.f_104204_=p.ry; part.f_104205_=p.rz; }
    private static void applyPose(PlayerModel<?> model, PoseSnapshot p){ applyPose(model, p, Set.of(PARTS)); }
    /**
     * Only parts named in the controlled set are written, so a track limited to the arms leaves
     * the head and legs to other tracks or to the model's own pose.
     */
    private static void applyPose(PlayerModel<?> model, PoseSnapshot p, Set<String> controlled){ if(controlled.contains("head")) writePart(model.f_102808_,p.parts.get("head")); if(controlled.contains("body")) writePart(model.f_102810_,p.parts.get("body")); if(controlled.contains("right_arm")) writePart(model.f_102811_,p.parts.get("right_arm")); if(controlled.contains("left_arm")) writePart(model.f_102812_,p.parts.get("left_arm")); if(controlled.contains("right_leg")) writePart(model.f_102813_,p.parts.get("right_leg")); if(controlled.contains("left_leg")) writePart(model.f_102814_,p.parts.get("left_leg")); }

    /**
     * Returns a new snapshot, empty for a clip with no keys; before the first key or after the
     * last it holds that key's pose, and on a key its exact pose. Between keys t is the fraction
     * of the gap, and the lower key's tween decides easing: STEP holds the lower pose and SMOOTH
     * uses t*t*(3-2t). With keys at 10 and 20, tick 15 gives t 0.5 either way, while tick 12 gives
     * linear 0.2 but smooth 0.104. A part present on only one side is copied unchanged.
     */
    public static PoseSnapshot evaluate(Clip c, int tick){ if(c.keyframes.isEmpty()) return new PoseSnapshot(); Map.Entry<Integer,Keyframe> lo=c.keyframes.floorEntry(tick), hi=c.keyframes.ceilingEntry(tick); if(lo==null) return c.keyframes.firstEntry().getValue().pose.copy(); if(hi==null) return c.keyframes.lastEntry().getValue().pose.copy(); if(lo.getKey().equals(hi.getKey())) return lo.getValue().pose.copy(); float t=(float)(tick-lo.getKey())/Math.max(1,hi.getKey()-lo.getKey()); if(lo.getValue().tween==Tween.STEP) t=0f; else if(lo.getValue().tween==Tween.SMOOTH) t=t*t*(3f-2f*t); PoseSnapshot out=new PoseSnapshot(); for(String part:PARTS){ PartTransform a=lo.getValue().pose.parts.get(part), b=hi.getValue().pose.parts.get(part); if(a==null&&b==null)continue; if(a==null) out.parts.put(part,b.copy()); else if(b==null) out.parts.put(part,a.copy()); else out.parts.put(part,PartTransform.lerp(a,b,t)); } return out; }

    /**
     * Throws without a session, and binds an unbound active clip to the current ability first. An
     * existing key at the playhead is returned as is without marking dirty; a new key takes the
     * interpolated pose if the clip has keys, else the observed pose, else six zero transforms.
     */
    public static Keyframe ensureKeyframe(){ Session s=session(); if(s==null) throw new IllegalStateException("No session"); Clip c=s.clip(); if(c.sourceMove==null || c.sourceMove.isBlank() || "unbound".equalsIgnoreCase(c.sourceMove)) bindClipToCurrentMove(c); Keyframe existing=c.keyframes.get(s.playhead); if(existing!=null)return existing; Keyframe k=new Keyframe(); k.tick=s.playhead; if(!c.keyframes.isEmpty()) k.pose=evaluate(c,s.playhead); else if(s.observedPose!=null) k.pose=s.observedPose.copy(); else for(String p:PARTS) k.pose.parts.put(p,new PartTransform()); c.keyframes.put(k.tick,k); markDirty(); return k; }
    /**
     * Selects the key at the playhead, or leaves the selection empty when there is none, so
     * follow-up edits apply only to that tick.
     */
    private static void selectOnlyCurrentKeyframe(Session s){ s.selectedKeyframes.clear(); if(s.clip().keyframes.containsKey(s.playhead)) s.selectedKeyframes.add(s.playhead); }
    /**
     * Replaces any key at the playhead with the live observed pose and always rebinds the clip to
     * the current ability, unlike ensureKeyframe, which binds only unbound clips; it does nothing
     * before the first render.
     */
    public static void captureLivePose(){ Session s=session(); if(s==null||s.observedPose==null)return; Keyframe k=new Keyframe(); k.tick=s.playhead; k.pose=s.observedPose.copy(); bindClipToCurrentMove(s.clip()); s.clip().keyframes.put(k.tick,k); selectOnlyCurrentKeyframe(s); markDirty(); }
    /**
     * An existing key at the playhead is kept as is, so this only adds a key when the tick is
     * empty.
     */
    public static void addInterpolatedKeyframe(){ Session s=session(); if(s==null)return; ensureKeyframe(); selectOnlyCurrentKeyframe(s); markDirty(); }
    /**
     * A non-empty keyframe selection takes precedence; only without one is the key at the playhead
     * removed.
     */
    public static void deleteCurrentKeyframe(){ Session s=session(); if(s==null)return; if(!s.selectedKeyframes.isEmpty()){ for(Integer tick:new ArrayList<>(s.selectedKeyframes)) s.clip().keyframes.remove(tick); s.selectedKeyframes.clear(); } else s.clip().keyframes.remove(s.playhead); markDirty(); }
    /**
     * With no selection a key is created at the playhead first, so cycling the tween on an empty
     * tick also adds a key there.
     */
    public static void cycleTween(){ Session s=session(); if(s==null)return; if(s.selectedKeyframes.isEmpty()){ Keyframe k=ensureKeyframe(); k.tween=k.tween.next(); markDirty(); return; } for(Integer tick:s.selectedKeyframes){ Keyframe k=s.clip().keyframes.get(tick); if(k!=null) k.tween=k.tween.next(); } markDirty(); }
    /**
     * Reports the lowest selected tick's tween, or the key at the playhead; missing keys read as
     * SMOOTH.
     */
    public static Tween currentTween(){ Session s=session(); if(s==null) return Tween.SMOOTH; if(!s.selectedKeyframes.isEmpty()){ Integer first=s.selectedKeyframes.first(); Keyframe k=s.clip().keyframes.get(first); return k==null?Tween.SMOOTH:k.tween; } Keyframe k=s.clip().keyframes.get(s.playhead); return k==null?Tween.SMOOTH:k.tween; }
    /**
     * Scans the selected keys and reports MIXED as soon as two tweens differ; selected ticks
     * without a key are skipped.
     */
    public static String selectedTweenLabel(){ Session s=session(); if(s==null) return Tween.SMOOTH.name(); if(!s.selectedKeyframes.isEmpty()){ Tween first=null; for(Integer tick:s.selectedKeyframes){ Keyframe k=s.clip().keyframes.get(tick); if(k==null) continue; if(first==null) first=k.tween; else if(first!=k.tween) return "MIXED"; } return first==null?Tween.SMOOTH.name():first.name(); } return currentTween().name(); }
    /**
     * Returns an immutable copy, so the caller cannot change the session's selection through it.
     */
    public static Set<Integer> selectedKeyframes(){ Session s=session(); return s==null?Set.of():Set.copyOf(s.selectedKeyframes); }
    public static boolean isKeyframeSelected(int tick){ Session s=session(); return s!=null&&s.selectedKeyframes.contains(tick); }
    public static int selectedKeyframeCount(){ Session s=session(); return s==null?0:s.selectedKeyframes.size(); }
    public static void clearKeyframeSelection(){ Session s=session(); if(s!=null)s.selectedKeyframes.clear(); }
    /**
     * Ticks without a key are ignored. Plain selection narrows to this key, and additive selection
     * toggles it; either way the playhead jumps to the tick, even when the key was just
     * deselected.
     */
    public static void selectKeyframe(int tick, boolean additiveToggle){ Session s=session(); if(s==null||!s.clip().keyframes.containsKey(tick))return; if(!additiveToggle){ if(s.selectedKeyframes.size()!=1 || !s.selectedKeyframes.contains(tick)){s.selectedKeyframes.clear();s.selectedKeyframes.add(tick);} } else if(!s.selectedKeyframes.remove(tick)) s.selectedKeyframes.add(tick); s.playhead=tick; }
    /**
     * Selects every key and puts the playhead on the earliest one.
     */
    public static void selectAllKeyframes(){ Session s=session(); if(s==null)return; s.selectedKeyframes.clear(); s.selectedKeyframes.addAll(s.clip().keyframes.keySet()); if(!s.selectedKeyframes.isEmpty()) s.playhead=s.selectedKeyframes.first(); }
    /**
     * With no selection the key at the playhead is adopted. The delta goes to the Mth call with
     * bounds -min and length-max so the block stays inside 0..length, and the whole move is
     * refused with 0 if any target lands on an unselected key. All moving keys are removed before
     * any are reinserted, so shifts within the selection cannot overwrite each other. With {5,10}
     * selected and -8 requested, the bounds give -5 and the keys land on {0,5}. The return value
     * is the delta actually applied.
     */
    public static int moveSelectedKeyframes(int requestedDelta){ Session s=session(); if(s==null||requestedDelta==0)return 0; Clip c=s.clip(); if(s.selectedKeyframes.isEmpty()){ if(!c.keyframes.containsKey(s.playhead))return 0; s.selectedKeyframes.add(s.playhead); } int min=s.selectedKeyframes.first(), max=s.selectedKeyframes.last(); int delta=Mth.m_14045_(requestedDelta,-min,c.length-max); if(delta==0)return 0; TreeSet<Integer> targets=new TreeSet<>(); for(Integer tick:s.selectedKeyframes) targets.add(tick+delta); for(Integer target:targets) if(c.keyframes.containsKey(target)&&!s.selectedKeyframes.contains(target))return 0; List<Keyframe> moving=new ArrayList<>(); for(Integer tick:s.selectedKeyframes){ Keyframe k=c.keyframes.remove(tick); if(k!=null)moving.add(k); } TreeSet<Integer> nextSelection=new TreeSet<>(); for(Keyframe k:moving){ k.tick+=delta; c.keyframes.put(k.tick,k); nextSelection.add(k.tick); } boolean playheadWasSelected=s.selectedKeyframes.contains(s.playhead); s.selectedKeyframes.clear(); s.selectedKeyframes.addAll(nextSelection); if(playheadWasSelected) s.playhead=Mth.m_14045_(s.playhead+delta,0,c.length); else if(!nextSelection.isEmpty()) s.playhead=nextSelection.first(); markDirty(); return delta; }
    /**
     * Only the first call before endEdit takes a snapshot, so a drag that calls this repeatedly
     * undoes back to where the drag began.
     */
    public static void beginEdit(){ Session s=session(); if(s!=null&&s.pendingHistory==null)s.pendingHistory=captureHistory(s); }
    /**
     * Pushes the pending snapshot, drops the oldest beyond 64 entries and clears redo, because a
     * new edit invalidates the redo chain.
     */
    public static void endEdit(){ Session s=session(); if(s==null||s.pendingHistory==null)return; s.undo.addLast(s.pendingHistory); while(s.undo.size()>64)s.undo.removeFirst(); s.pendingHistory=null; s.redo.clear(); markDirty(); }
    public static boolean canUndo(){ Session s=session(); return s!=null&&!s.undo.isEmpty(); }
    public static boolean canRedo(){ Session s=session(); return s!=null&&!s.redo.isEmpty(); }
    /**
     * An unfinished edit is committed first, so this undo reverts that in-progress edit; the
     * current state goes to redo before the older one is restored.
     */
    public static void undo(){ Session s=session(); if(s==null||s.undo.isEmpty())return; if(s.pendingHistory!=null)endEdit(); s.redo.addLast(captureHistory(s)); restoreHistory(s,s.undo.removeLast()); markDirty(); }
    public static void redo(){ Session s=session(); if(s==null||s.redo.isEmpty())return; s.undo.addLast(captureHistory(s)); restoreHistory(s,s.redo.removeLast()); markDirty(); }
    /**
     * Clips are deep-copied so later edits cannot reach back into the stored history entry.
     */
    private static HistoryState captureHistory(Session s){ HistoryState h=new HistoryState(); for(Map.Entry<String,Clip> e:s.clips.entrySet())h.clips.put(e.getKey(),e.getValue().copy()); h.activeClip=s.activeClip; h.selection.addAll(s.selectedKeyframes); h.playhead=s.playhead; return h; }
    /**
     * Copies again while restoring so the entry itself stays unchanged; playback stops and the
     * playhead is re-bounded to the restored active clip's length.
     */
    private static void restoreHistory(Session s,HistoryState h){ s.clips.clear(); for(Map.Entry<String,Clip> e:h.clips.entrySet())s.clips.put(e.getKey(),e.getValue().copy()); s.activeClip=h.activeClip; s.selectedKeyframes.clear(); s.selectedKeyframes.addAll(h.selection); s.playhead=Mth.m_14045_(h.playhead,0,Math.max(1,s.clip().length)); s.playing=false; }
    /**
     * The range is inclusive at both ends and works in either direction; the playhead moves to the
     * target tick, not the anchor.
     */
    public static void selectKeyframeRange(int anchorTick,int targetTick,boolean additive){ Session s=session(); if(s==null)return; int lo=Math.min(anchorTick,targetTick),hi=Math.max(anchorTick,targetTick); if(!additive)s.selectedKeyframes.clear(); for(Integer tick:s.clip().keyframes.keySet()) if(tick>=lo&&tick<=hi)s.selectedKeyframes.add(tick); s.playhead=targetTick; }
    /**
     * Copies from the selection, or else from the key at the playhead, and records the earliest
     * tick so pasting keeps the relative spacing; with nothing to copy the old clipboard is left
     * in place.
     */
    public static void copySelectedKeyframes(){ Session s=session(); if(s==null)return; TreeSet<Integer> source=new TreeSet<>(s.selectedKeyframes); if(source.isEmpty()&&s.clip().keyframes.containsKey(s.playhead))source.add(s.playhead); if(source.isEmpty())return; s.keyClipboard.clear(); s.clipboardBaseTick=source.first(); for(Integer tick:source){ Keyframe k=s.clip().keyframes.get(tick); if(k!=null)s.keyClipboard.add(k.copy()); } }
    /**
     * Keys keep their offsets relative to the playhead: clipboard {10,14} pasted at 30 lands on 30
     * and 34. Each tick goes through the Mth call with bounds 0 and 2400, existing keys at the
     * targets are overwritten, the pasted keys become the selection, and the clip grows to fit up
     * to 2400 but never shrinks.
     */
    public static int pasteKeyframesAtPlayhead(){ Session s=session(); if(s==null||s.keyClipboard.isEmpty())return 0; int delta=s.playhead-s.clipboardBaseTick; s.selectedKeyframes.clear(); int count=0,maxTick=s.clip().length; for(Keyframe copied:s.keyClipboard){ Keyframe k=copied.copy(); k.tick=Mth.m_14045_(copied.tick+delta,0,2400); s.clip().keyframes.put(k.tick,k); s.selectedKeyframes.add(k.tick); maxTick=Math.max(maxTick,k.tick); count++; } s.clip().length=Math.min(2400,maxTick); markDirty(); return count; }
    /**
     * Searches for the smallest offset from 1 at which no source key lands on an existing key,
     * selected or not. A single key at 10 with another key at 11 gets offset 2, so the copy goes
     * to 12. This also replaces the keyframe clipboard, because copySelectedKeyframes is reused.
     */
    public static int duplicateSelectedKeyframes(){ Session s=session(); if(s==null)return 0; TreeSet<Integer> source=new TreeSet<>(s.selectedKeyframes); if(source.isEmpty()&&s.clip().keyframes.containsKey(s.playhead))source.add(s.playhead); if(source.isEmpty())return 0; copySelectedKeyframes(); int delta=1; outer: while(delta<2400){ for(Integer tick:source) if(s.clip().keyframes.containsKey(tick+delta)){delta++;continue outer;} break; } s.playhead=Math.min(2400,source.first()+delta); return pasteKeyframesAtPlayhead(); }
    /**
     * For each selected key, every selected part is overwritten with a copy of the observed pose;
     * parts missing from the observation are left alone. With no selection a key at the playhead
     * is created first.
     */
    public static void resetSelectedPartToObserved(){ Session s=session(); if(s==null||s.observedPose==null)return; if(s.selectedKeyframes.isEmpty()){ ensureKeyframe(); selectOnlyCurrentKeyframe(s); } for(Integer tick:s.selectedKeyframes){ Keyframe k=s.clip().keyframes.get(tick); if(k==null)continue; for(String part:selectedPartNames()){ PartTransform base=s.observedPose.parts.get(part); if(base!=null)k.pose.parts.put(part,base.copy()); } } markDirty(); }
    /**
     * Restarting the autosave countdown means saving waits for 100 quiet ticks after the last
     * edit.
     */
    public static void markDirty(){ Session s=session(); if(s!=null){ s.dirty=true; s.autosaveTicks=0; } }
    public static boolean isDirty(){ Session s=session(); return s!=null&&s.dirty; }
    /**
     * Wraps from the first key to the last, and leaves just that key selected.
     */
    public static void previousKeyframe(){ Session s=session(); if(s==null||s.clip().keyframes.isEmpty())return; Integer key=s.clip().keyframes.lowerKey(s.playhead); if(key==null)key=s.clip().keyframes.lastKey(); s.playhead=key; s.selectedKeyframes.clear(); s.selectedKeyframes.add(key); }
    /**
     * Wraps from the last key back to the first, and leaves just that key selected.
     */
    public static void nextKeyframe(){ Session s=session(); if(s==null||s.clip().keyframes.isEmpty())return; Integer key=s.clip().keyframes.higherKey(s.playhead); if(key==null)key=s.clip().keyframes.firstKey(); s.playhead=key; s.selectedKeyframes.clear(); s.selectedKeyframes.add(key); }
    /**
     * Adds a zero transform when the key has no data for the part, so editing a part a key lacks
     * makes that key start controlling it.
     */
    private static PartTransform ensurePart(Keyframe k,String part){ return k.pose.parts.computeIfAbsent(part, unused -> new PartTransform()); }
    /**
     * Averages the positions of the parts; through ensurePart this also adds zero transforms for
     * any part the key lacked.
     */
    private static float[] selectionCenter(Keyframe k, List<String> parts){ float x=0,y=0,z=0; int n=0; for(String part:parts){ PartTransform p=ensurePart(k,part); x+=p.x; y+=p.y; z+=p.z; n++; } return n==0?new float[]{0,0,0}:new float[]{x/n,y/n,z/n}; }
    /**
     * Rotates the offset by the part's X, then Y, then Z angle. With rz at 90 degrees and the
     * others 0, the vector (1,0,0) becomes (0,1,0).
     */
    private static float[] rotateVectorLocal(float x,float y,float z,PartTransform p){ float cx=(float)Math.cos(p.rx), sx=(float)Math.sin(p.rx), cy=(float)Math.cos(p.ry), sy=(float)Math.sin(p.ry), cz=(float)Math.cos(p.rz), sz=(float)Math.sin(p.rz); float y1=y*cx-z*sx, z1=y*sx+z*cx, x1=x; float x2=x1*cy+z1*sy, z2=-x1*sy+z1*cy, y2=y1; return new float[]{x2*cz-y2*sz,x2*sz+y2*cz,z2}; }
    /**
     * Axis 0 turns in the Y-Z plane, axis 1 in the X-Z plane and any other value in the X-Y plane.
     * A point one unit along X from the center, turned 90 degrees on axis 2, ends one unit along
     * Y.
     */
    private static void rotatePointAroundAxis(PartTransform p,float[] center,int axis,float angle){ float x=p.x-center[0],y=p.y-center[1],z=p.z-center[2],c=(float)Math.cos(angle),si=(float)Math.sin(angle),nx=x,ny=y,nz=z; if(axis==0){ny=y*c-z*si; nz=y*si+z*c;} else if(axis==1){nx=x*c+z*si; nz=-x*si+z*c;} else {nx=x*c-y*si; ny=x*si+y*c;} p.x=center[0]+nx;p.y=center[1]+ny;p.z=center[2]+nz; }
    /**
     * Degrees are turned into radians before being added. In GLOBAL space with several parts, each
     * part's position also orbits the average center of that key's parts, computed before any part
     * moves, so a group turns as one; otherwise only each part's own angle changes.
     */
    public static void adjustSelectedRotation(int axis,float degrees){ Session s=session(); if(s==null)return; if(s.selectedKeyframes.isEmpty()){ ensureKeyframe(); selectOnlyCurrentKeyframe(s); } float delta=degrees*0.017453292F; List<String> parts=selectedPartNames(); for(Integer tick:s.selectedKeyframes){ Keyframe k=s.clip().keyframes.get(tick); if(k==null)continue; float[] center=s.transformSpace==TransformSpace.GLOBAL?selectionCenter(k,parts):null; for(String part:parts){ PartTransform p=ensurePart(k,part); if(center!=null&&parts.size()>1) rotatePointAroundAxis(p,center,axis,delta); if(axis==0)p.rx+=delta; else if(axis==1)p.ry+=delta; else if(axis==2)p.rz+=delta; } } markDirty(); }
    /**
     * In LOCAL space the step is first turned by the part's own rotation, so each part moves along
     * its own axes; GLOBAL adds it straight to x, y or z.
     */
    public static void adjustSelectedPosition(int axis,float pixels){ Session s=session(); if(s==null)return; if(s.selectedKeyframes.isEmpty()){ ensureKeyframe(); selectOnlyCurrentKeyframe(s); } List<String> parts=selectedPartNames(); for(Integer tick:s.selectedKeyframes){ Keyframe k=s.clip().keyframes.get(tick); if(k==null)continue; for(String part:parts){ PartTransform p=ensurePart(k,part); float dx=axis==0?pixels:0f, dy=axis==1?pixels:0f, dz=axis==2?pixels:0f; if(s.transformSpace==TransformSpace.LOCAL){ float[] d=rotateVectorLocal(dx,dy,dz,p); dx=d[0]; dy=d[1]; dz=d[2]; } p.x+=dx; p.y+=dy; p.z+=dz; } } markDirty(); }
    /**
     * Prefers the evaluated clip pose over the live observation, so the gizmo shows edited values;
     * it is null before any render when the clip has no keys.
     */
    @Nullable public static PoseSnapshot currentPoseForGizmo(){ Session s=session(); if(s==null)return null; if(!s.clip().keyframes.isEmpty())return evaluate(s.clip(),s.playhead); return s.observedPose==null?null:s.observedPose.copy(); }
    /**
     * Rotations are shown in degrees; the call to selectedPart may repair the stored part index as
     * a side effect.
     */
    public static String selectedTransformSummary(){ Session s=session(); if(s==null)return "No session"; PoseSnapshot pose=s.clip().keyframes.isEmpty()?s.observedPose:evaluate(s.clip(),s.playhead); if(pose==null)return "Waiting for entity render..."; PartTransform p=pose.parts.get(selectedPart()); if(p==null)return "No pose"; String selection=selectedPartIndices().size()==1?selectedPart():selectedPartIndices().size()+" parts"; return String.format(Locale.ROOT,"%s | %s  primary=%s  pos %.2f %.2f %.2f  rot %.1f %.1f %.1f deg",selection,s.transformSpace.name(),selectedPart(),p.x,p.y,p.z,p.rx*57.295776F,p.ry*57.295776F,p.rz*57.295776F); }
    public static List<String> clipNames() { Session s=session(); return s==null?List.of():new ArrayList<>(s.clips.keySet()); }
    /**
     * Clips bound to this ability come first, then unbound clips and clips bound to a move instead
     * of an ability; clips bound to a different ability are left out. Each group keeps insertion
     * order.
     */
    public static List<String> clipNamesForAbility(String ability) {
        Session s=session(); if(s==null)return List.of(); ArrayList<String>bound=new ArrayList<>(); ArrayList<String>unbound=new ArrayList<>();
        for(Map.Entry<String,Clip> entry:s.clips.entrySet()){ Clip clip=entry.getValue(); if(clipBoundToAbility(clip,ability))bound.add(entry.getKey()); else if(clip.sourceMove==null||clip.sourceMove.isBlank()||"unbound".equalsIgnoreCase(clip.sourceMove)||!clip.sourceMove.regionMatches(true,0,"ability:",0,8))unbound.add(entry.getKey()); }
        bound.addAll(unbound); return bound;
    }
    /**
     * Unknown names and the already-active clip are ignored, so re-selecting the current clip
     * keeps its playhead.
     */
    public static void setActiveClip(String name){ Session s=session(); if(s==null||name==null||!s.clips.containsKey(name))return; if(name.equals(s.activeClip))return; s.activeClip=name; s.playhead=0; s.playing=false; s.selectedKeyframes.clear(); }
    public static String activeClipName(){ Session s=session(); return s==null?"":s.activeClip; }
    /**
     * If the active name is not in the map, indexOf gives -1 and the search starts from index 0.
     */
    public static void cycleClip(int direction) { Session s=session(); if(s==null||s.clips.isEmpty())return; List<String> names=new ArrayList<>(s.clips.keySet()); int idx=Math.max(0,names.indexOf(s.activeClip)); s.activeClip=names.get(Math.floorMod(idx+direction,names.size())); s.playhead=0; s.playing=false; s.selectedKeyframes.clear(); }
    /**
     * Name clashes get a numbered suffix: if "jump" exists the new clip is "jump_2", then
     * "jump_3". The new track controls the selected parts, or all parts if none, and is bound to
     * the current ability when an entity is selected.
     */
    public static void createClip(String requestedName) { Session s=session(); if(s==null)return; String base=sanitizeName((requestedName==null||requestedName.isBlank())?"animation_track":requestedName); String name=base; int i=2; while(s.clips.containsKey(name))name=base+"_"+i++; Clip c=new Clip(name); c.controlledParts.clear(); for(String part:selectedPartNames())c.controlledParts.add(part); if(c.controlledParts.isEmpty())for(String part:PARTS)c.controlledParts.add(part); s.clips.put(name,c); s.activeClip=name; s.playhead=0; s.playing=false; s.selectedKeyframes.clear(); bindClipToCurrentMove(c); markDirty(); }
    /**
     * The last remaining clip cannot be deleted. The clip now at the deleted position becomes
     * active, or the new last one: deleting c from [a, b, c] makes b active.
     */
    public static void deleteActiveTrack() { Session s=session(); if(s==null||s.clips.size()<=1)return; String old=s.activeClip; List<String> names=new ArrayList<>(s.clips.keySet()); int idx=Math.max(0,names.indexOf(old)); s.clips.remove(old); names=new ArrayList<>(s.clips.keySet()); s.activeClip=names.get(Math.min(idx,names.size()-1)); s.playhead=0; s.selectedKeyframes.clear(); markDirty(); }
    public static void toggleActiveTrackEnabled() { Session s=session(); if(s==null)return; s.clip().enabled=!s.clip().enabled; markDirty(); }
    /**
     * Sets the track to the selected parts; an empty result falls back to all parts so the track
     * never controls nothing.
     */
    public static void setActiveTrackPartsToSelection() { Session s=session(); if(s==null)return; Clip c=s.clip(); c.controlledParts.clear(); c.controlledParts.addAll(selectedPartNames()); if(c.controlledParts.isEmpty())for(String part:PARTS)c.controlledParts.add(part); markDirty(); }
    public static String activeTrackPartsLabel() { Session s=session(); if(s==null)return "none"; Clip c=s.clip(); return c.controlledParts.size()==PARTS.length?"all parts":String.join(", ", c.controlledParts); }
    public static float editStep(){ Session s=session(); return s==null?2f:s.editStep; }
    /**
     * The Mth call receives 0.05 and 45 as bounds, and the change marks the project dirty so it is
     * saved.
     */
    public static void adjustEditStep(float delta){ Session s=session(); if(s==null)return; s.editStep=Mth.m_14036_(s.editStep+delta,0.05f,45f); markDirty(); }
    /**
     * Rejects blank names, the current name and names already in use; the renamed clip is moved to
     * the end of the clip order.
     */
    public static void renameActiveClip(String requestedName) { Session s=session(); if(s==null)return; String next=sanitizeName(requestedName); if(next.isBlank()||next.equals(s.activeClip)||s.clips.containsKey(next))return; Clip c=s.clips.remove(s.activeClip); if(c==null)return; c.name=next; LinkedHashMap<String,Clip> reordered=new LinkedHashMap<>(); for(Map.Entry<String,Clip> entry:s.clips.entrySet())reordered.put(entry.getKey(),entry.getValue()); reordered.put(next,c); s.clips.clear(); s.clips.putAll(reordered); s.activeClip=next; markDirty(); }
    /**
     * Clearing state and tick makes trackMatchesCurrentMove use only the ability branch for this
     * clip; nothing happens when no entity is selected.
     */
    public static void bindClipToCurrentMove(Clip clip){ LivingEntity e=selectedEntity(); if(e==null||clip==null)return; String ability=AbilityAssetCatalog.normalizedAbility(e,DebugTraceController.currentAbility()); clip.sourceMove="ability:"+ability; clip.sourceState=-1; clip.sourceTick=-1; markDirty(); }
    /**
     * The prefix is matched ignoring case and the remainder is trimmed and compared ignoring case,
     * so "ABILITY: Dash " is bound to "dash".
     */
    public static boolean clipBoundToAbility(Clip clip,String ability){ if(clip==null||ability==null||clip.sourceMove==null)return false; String source=clip.sourceMove.trim(); return source.regionMatches(true,0,"ability:",0,8)&&source.substring(8).trim().equalsIgnoreCase(ability.trim()); }
    /**
     * This text is what non-ability clips are matched against by substring and what is saved as
     * captured_move.
     */
    public static String currentMoveDescriptor(LivingEntity e) { if(e instanceof Avelation a)return "avelation_attack_state="+a.getAttackState()+" age="+a.getAttackAge(); if(e instanceof Pryzene p)return "pryzene_attack_state="+p.getAttackState()+" remaining_ticks="+p.getAttackTicks(); if(e instanceof TwilightSoothsayer c)return "catherylla_gesture="+c.getSpellGesture()+" gesture_ticks="+c.getClientSpellGestureTicks(); if(e instanceof Vampire v)return "vampire_combat_state="+v.getCombatState()+" age="+v.getCombatStateAge(); return "entity_tick="+e.f_19797_; }
    /**
     * Without a session a detached default is returned and edits to it are not kept; with one, the
     * entry is created on first access.
     */
    public static ParticleTuning particle(String id) { Session s=session(); if(s==null)return new ParticleTuning(); return s.particles.computeIfAbsent(id, unused -> new ParticleTuning()); }
    public static EffectTuning effect(String id) { Session s=session(); if(s==null)return new EffectTuning(); return s.effects.computeIfAbsent(id, unused -> new EffectTuning()); }
    public static SoundTuning sound(String id) { Session s=session(); if(s==null)return new SoundTuning(); return s.sounds.computeIfAbsent(id, unused -> new SoundTuning()); }
    /**
     * Returns the neutral multiplier 1 when the editor is closed or the sound has no entry.
     */
    public static float soundVolumeMultiplier(@Nullable ResourceLocation id){ Session s=session(); if(!editorOpen||s==null||id==null)return 1f; SoundTuning t=s.sounds.get(id.toString()); return t==null?1f:t.volume; }
    public static float soundPitchMultiplier(@Nullable ResourceLocation id){ Session s=session(); if(!editorOpen||s==null||id==null)return 1f; SoundTuning t=s.sounds.get(id.toString()); return t==null?1f:t.pitch; }
    /**
     * Particles farther than 192 units from the selected entity, measured as a squared distance,
     * get no override; null also covers a closed editor and ids without an entry.
     */
    @Nullable public static ParticleTuning particleTuning(String id,double x,double y,double z){ Session s=session(); LivingEntity e=selectedEntity(); if(!editorOpen||s==null||e==null)return null; double dx=e.m_20185_()-x,dy=e.m_20186_()-y,dz=e.m_20189_()-z; if(dx*dx+dy*dy+dz*dz>192D*192D)return null; return s.particles.get(id); }
    /**
     * Conditions are tested in order and the first match wins; an entity matching none of the
     * attack windows gets null.
     */
    @Nullable public static HeldProp currentHeldProp() { LivingEntity entity=selectedEntity(); if(entity instanceof Pryzene p&&(p.getAttackState()!=6&&!p.isCrystalHideActive()&&!p.m_20145_()))return new HeldProp("pryzene_bow","Pryzene Bow"); if(entity instanceof Avelation a){ int attack=a.getAttackState(); int t=a.getAttackAge(); if(attack==4&&t>=20&&t<=94)return new HeldProp("avelation_whip","Avelation Whip"); if(attack==1){ int[]launches=a.isEnraged()?new int[]{80,112}:new int[]{80}; for(int launch:launches) if(t>=launch-22&&t<launch)return new HeldProp("avelation_ball","Ricochet Ball"); } if(attack==3&&t<34)return new HeldProp("avelation_coin","Coin"); if(attack==6&&t<39)return new HeldProp("avelation_box","Blind Box"); if(attack==2&&t>=50&&t<=151)return new HeldProp("avelation_chaos_object","Chaos Held Object / Block"); } if(entity instanceof Vampire v&&(!v.isBatForm()&&v.f_20919_<8))return new HeldProp("vampire_scythe","Vampire Scythe"); return null; }

    /**
     * Writes a timestamped export, also saves the type-level project and clears dirty, then
     * reports the path in chat. The return value is the absolute path, or an error message
     * starting with "Export failed:".
     */
    public static String exportProject(boolean mirrorToLog) {
        Session s=session(); if(s==null)return "No editor session"; String pretty=GSON.toJson(toJson(s));
        String base=sanitizeName(s.entityType.replace(':','_')); Path dir=Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports"); Path file=dir.resolve(base+"_animation_editor_"+STAMP.format(LocalDateTime.now())+".json");
        // With log mirroring, newlines are escaped so the whole JSON lands in one log entry
        // between the begin and end markers.
        try { Files.createDirectories(dir); Files.writeString(file,pretty,StandardCharsets.UTF_8); saveProject(s); s.dirty=false; s.autosaveTicks=0; if(mirrorToLog){ PelsaRia.LOGGER.info("[PELSARIA_ANIMATION_EXPORT_BEGIN] {}",file.toAbsolutePath()); PelsaRia.LOGGER.info(pretty.replace("\n","\\n")); PelsaRia.LOGGER.info("[PELSARIA_ANIMATION_EXPORT_END]"); } if(Minecraft.m_91087_().f_91074_!=null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Animation export: ").m_130940_(ChatFormatting.AQUA).m_7220_(Component.m_237113_(file.toAbsolutePath().toString()).m_130940_(ChatFormatting.WHITE)),false); return file.toAbsolutePath().toString(); }
        catch(IOException ex){ PelsaRia.LOGGER.error("Failed to export Animation Wand project", ex); return "Export failed: "+ex.getMessage(); }
    }
    /**
     * Returns "{}" without a session, so callers always get valid JSON text.
     */
    public static String exportJsonString(){ Session s=session(); return s==null?"{}":GSON.toJson(toJson(s)); }
    /**
     * Same steps as autosave in tick, plus a chat confirmation; failures are only logged.
     */
    public static void saveProjectNow(){ Session s=session(); if(s==null)return; try { saveProject(s); s.dirty=false; s.autosaveTicks=0; LivingEntity e=selectedEntity(); if(e!=null) DevelopmentPresetController.updateWorkingIfInitialized(e, DevelopmentPresetController.currentMoveName(e)); if(Minecraft.m_91087_().f_91074_!=null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Animation project saved.").m_130940_(ChatFormatting.GREEN), true); } catch(IOException ex){ PelsaRia.LOGGER.error("Failed to save Animation Wand project", ex); } }
    private static Path projectPath(Session s){ return projectPathForType(s.entityType); }
    /**
     * Overwrites the single project file for the session's entity type, creating the directory
     * first.
     */
    private static void saveProject(Session s) throws IOException { Path path=projectPath(s); Files.createDirectories(path.getParent()); Files.writeString(path,GSON.toJson(toJson(s)),StandardCharsets.UTF_8); }
    /**
     * The active clip is chosen before the playhead is read, because the playhead is bounded by
     * that clip's length. Saved keyframe selections are kept only for ticks that exist in the
     * active clip, and tunings are merged into the existing entries. Any exception is logged and a
     * copy of the file is kept through keepUnreadableCopy; fields applied before the failure stay
     * applied.
     */
    private static void loadProjectIfPresent(Session s){ Path path=projectPath(s); if(!Files.isRegularFile(path))return; try { JsonObject root=JsonParser.parseString(Files.readString(path,StandardCharsets.UTF_8)).getAsJsonObject(); JsonArray clips=root.has("animations")?root.getAsJsonArray("animations"):new JsonArray(); if(clips.size()>0){ s.clips.clear(); for(JsonElement el:clips){ Clip clip=clipFromJson(el.getAsJsonObject()); s.clips.put(clip.name,clip); } s.activeClip=s.clips.keySet().iterator().next(); } if(root.has("editor_state")){ JsonObject editorState=root.getAsJsonObject("editor_state"); if(editorState.has("selected_attack_index")) s.selectedAttackIndex=Math.max(0,editorState.get("selected_attack_index").getAsInt()); if(editorState.has("active_clip")){ String requested=editorState.get("active_clip").getAsString(); if(s.clips.containsKey(requested)) s.activeClip=requested; } if(editorState.has("playhead_tick")) s.playhead=Mth.m_14045_(editorState.get("playhead_tick").getAsInt(),0,Math.max(1,s.clip().length)); if(editorState.has("selected_part_index")) s.selectedPart=Math.floorMod(editorState.get("selected_part_index").getAsInt(),PARTS.length); s.selectedParts.clear(); if(editorState.has("selected_parts")) for(JsonElement el:editorState.getAsJsonArray("selected_parts")){int i=Math.floorMod(el.getAsInt(),PARTS.length); s.selectedParts.add(i);} if(s.selectedParts.isEmpty())s.selectedParts.add(s.selectedPart); if(editorState.has("transform_space")) try{s.transformSpace=TransformSpace.valueOf(editorState.get("transform_space").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){} if(editorState.has("playing")) s.playing=editorState.get("playing").getAsBoolean(); if(editorState.has("loop")) s.loop=editorState.get("loop").getAsBoolean(); if(editorState.has("preview_enabled")) s.previewEnabled=editorState.get("preview_enabled").getAsBoolean(); if(editorState.has("playback_speed")) s.playbackSpeed=Mth.m_14036_(editorState.get("playback_speed").getAsFloat(),0.05f,8f); if(editorState.has("gizmo_mode")) try{s.gizmoMode=GizmoMode.valueOf(editorState.get("gizmo_mode").getAsString().toUpperCase(Locale.ROOT));}catch(IllegalArgumentException ignored){s.gizmoMode=GizmoMode.ROTATE;} s.selectedKeyframes.clear(); if(editorState.has("selected_keyframes")) for(JsonElement el:editorState.getAsJsonArray("selected_keyframes")){ int tick=el.getAsInt(); if(s.clip().keyframes.containsKey(tick))s.selectedKeyframes.add(tick); } } readTunings(root,s); }
        catch(Exception ex){ PelsaRia.LOGGER.warn("Could not load Animation Wand project {}", path, ex); DevelopmentExportController.keepUnreadableCopy(path); }
    }

    /**
     * captured_move describes the currently selected entity, or reads "unloaded" when none
     * resolves.
     */
    private static JsonObject toJson(Session s){ return toJson(s, selectedEntity()); }
    private static JsonObject toJson(Session s,@Nullable LivingEntity entity) {
        // The units string documents that rotations are written in degrees; clipToJson converts
        // them from the radians used in memory.
        JsonObject root=new JsonObject(); root.addProperty("format","pelsaria_animation_editor_v1"); root.addProperty("entity_type",s.entityType); root.addProperty("entity_name",s.entityName); root.addProperty("entity_uuid",s.entityUuid==null?"":s.entityUuid.toString()); root.addProperty("captured_move",entity==null?"unloaded":currentMoveDescriptor(entity)); root.addProperty("units","limb position=model pixels; limb rotation=degrees; held position=render-space blocks; held rotation=degrees");
        // selected_parts falls back to the primary index when the set is empty, so the saved
        // selection is never empty; enum names are written lowercase and upper-cased again on
        // load.
        JsonObject editorState=new JsonObject(); editorState.addProperty("selected_attack_index",s.selectedAttackIndex); editorState.addProperty("active_clip",s.activeClip); editorState.addProperty("playhead_tick",s.playhead); editorState.addProperty("selected_part_index",s.selectedPart); JsonArray selectedParts=new JsonArray(); if(s.selectedParts.isEmpty())selectedParts.add(Math.floorMod(s.selectedPart,PARTS.length)); else for(Integer i:s.selectedParts)selectedParts.add(i); editorState.add("selected_parts",selectedParts); editorState.addProperty("transform_space",s.transformSpace.name().toLowerCase(Locale.ROOT)); editorState.addProperty("playing",s.playing); editorState.addProperty("loop",s.loop); editorState.addProperty("preview_enabled",s.previewEnabled); editorState.addProperty("playback_speed",s.playbackSpeed); editorState.addProperty("edit_step",s.editStep); editorState.addProperty("gizmo_mode",s.gizmoMode.name().toLowerCase(Locale.ROOT)); JsonArray selectedKeys=new JsonArray(); for(Integer tick:s.selectedKeyframes)selectedKeys.add(tick); editorState.add("selected_keyframes",selectedKeys); root.add("editor_state",editorState);
        JsonArray clips=new JsonArray(); for(Clip c:s.clips.values())clips.add(clipToJson(c)); root.add("animations",clips);
        JsonObject particleRoot=new JsonObject(); for(Map.Entry<String,ParticleTuning> e:s.particles.entrySet()){ ParticleTuning t=e.getValue(); JsonObject o=new JsonObject(); o.addProperty("speed_multiplier",t.speed); o.addProperty("spread_multiplier",t.spread); o.addProperty("size_multiplier",t.size); o.addProperty("lifetime_multiplier",t.lifetime); o.addProperty("glow",t.glow); particleRoot.add(e.getKey(),o); } root.add("particle_overrides",particleRoot);
        JsonObject effectRoot=new JsonObject(); for(Map.Entry<String,EffectTuning> e:s.effects.entrySet()){ EffectTuning t=e.getValue(); JsonObject o=new JsonObject(); o.addProperty("enabled",t.enabled); o.addProperty("alpha_multiplier",t.alpha); o.addProperty("scale_multiplier",t.scale); o.addProperty("glow",t.glow); effectRoot.add(e.getKey(),o); } root.add("effect_texture_overrides",effectRoot);
        JsonObject soundRoot=new JsonObject(); for(Map.Entry<String,SoundTuning> e:s.sounds.entrySet()){ SoundTuning t=e.getValue(); JsonObject o=new JsonObject(); o.addProperty("volume_multiplier",t.volume); o.addProperty("pitch_multiplier",t.pitch); soundRoot.add(e.getKey(),o); } root.add("sound_overrides",soundRoot);
        // Held transforms are fetched by the session's entityId, so they are only found if that id
        // was kept current by the migrations.
        JsonObject heldRoot=new JsonObject(); for(Map.Entry<String,DebugHeldTransformController.Transform>e:DebugHeldTransformController.snapshotForEntity(s.entityId).entrySet()){DebugHeldTransformController.Transform t=e.getValue();JsonObject o=new JsonObject();o.addProperty("x",t.x);o.addProperty("y",t.y);o.addProperty("z",t.z);o.addProperty("rot_x_deg",t.rx);o.addProperty("rot_y_deg",t.ry);o.addProperty("rot_z_deg",t.rz);o.addProperty("scale",t.scale);heldRoot.add(e.getKey(),o);} root.add("held_object_overrides",heldRoot);
        // The assets recorded by DebugTraceController are saved alongside the project.
        JsonObject discovered=new JsonObject(); discovered.add("particles",strings(DebugTraceController.discoveredParticles())); discovered.add("sounds",strings(DebugTraceController.discoveredSounds())); discovered.add("textures",strings(DebugTraceController.discoveredTextures())); root.add("assets_seen_in_current_attack",discovered); return root;
    }
    private static JsonArray strings(List<String>values){JsonArray a=new JsonArray();for(String s:values)a.add(s);return a;}
    /**
     * Parts are written in PARTS order and parts absent from a key are skipped; rotations are
     * converted to degrees and the tween name is lowercased.
     */
    private static JsonObject clipToJson(Clip c){JsonObject o=new JsonObject();o.addProperty("name",c.name);o.addProperty("length_ticks",c.length);o.addProperty("source_move",c.sourceMove);o.addProperty("source_state",c.sourceState);o.addProperty("source_tick",c.sourceTick);o.addProperty("enabled",c.enabled);JsonArray channels=new JsonArray();for(String part:c.controlledParts)channels.add(part);o.add("controlled_parts",channels);JsonArray frames=new JsonArray();for(Keyframe k:c.keyframes.values()){JsonObject f=new JsonObject();f.addProperty("tick",k.tick);f.addProperty("tween_to_next",k.tween.name().toLowerCase(Locale.ROOT));JsonObject parts=new JsonObject();for(String part:PARTS){PartTransform t=k.pose.parts.get(part);if(t==null)continue;JsonObject p=new JsonObject();JsonArray pos=new JsonArray();pos.add(t.x);pos.add(t.y);pos.add(t.z);JsonArray rot=new JsonArray();rot.add(t.rx*57.295776F);rot.add(t.ry*57.295776F);rot.add(t.rz*57.295776F);p.add("position_pixels",pos);p.add("rotation_degrees",rot);parts.add(part,p);}f.add("parts",parts);frames.add(f);}o.add("keyframes",frames);return o;}
    /**
     * A missing name becomes "animation" and lengths below 1 become 1. Unknown part names are
     * dropped and an empty list means all parts. Each keyframe needs a tick, since a missing one
     * throws and aborts the caller's load; unknown tweens fall back to SMOOTH, and a later key
     * with the same tick replaces an earlier one.
     */
    private static Clip clipFromJson(JsonObject o){String name=o.has("name")?o.get("name").getAsString():"animation";Clip c=new Clip(name);if(o.has("length_ticks"))c.length=Math.max(1,o.get("length_ticks").getAsInt());if(o.has("source_move"))c.sourceMove=o.get("source_move").getAsString();if(o.has("source_state"))c.sourceState=o.get("source_state").getAsInt();if(o.has("source_tick"))c.sourceTick=o.get("source_tick").getAsInt();if(o.has("enabled"))c.enabled=o.get("enabled").getAsBoolean();if(o.has("controlled_parts")){c.controlledParts.clear();for(JsonElement part:o.getAsJsonArray("controlled_parts")){String v=part.getAsString();for(String known:PARTS)if(known.equals(v))c.controlledParts.add(v);}if(c.controlledParts.isEmpty())for(String part:PARTS)c.controlledParts.add(part);}if(o.has("keyframes"))for(JsonElement el:o.getAsJsonArray("keyframes")){JsonObject f=el.getAsJsonObject();Keyframe k=new Keyframe();k.tick=f.get("tick").getAsInt();if(f.has("tween_to_next"))try{k.tween=Tween.valueOf(f.get("tween_to_next").getAsString().toUpperCase(Locale.ROOT));}catch(IllegalArgumentException ignored){k.tween=Tween.SMOOTH;}JsonObject parts=f.has("parts")?f.getAsJsonObject("parts"):new JsonObject();for(String part:PARTS){if(!parts.has(part))continue;JsonObject po=parts.getAsJsonObject(part);PartTransform t=new PartTransform();if(po.has("position_pixels")){JsonArray a=po.getAsJsonArray("position_pixels");t.x=a.get(0).getAsFloat();t.y=a.get(1).getAsFloat();t.z=a.get(2).getAsFloat();}if(po.has("rotation_degrees")){JsonArray a=po.getAsJsonArray("rotation_degrees");t.rx=a.get(0).getAsFloat()*0.017453292F;t.ry=a.get(1).getAsFloat()*0.017453292F;t.rz=a.get(2).getAsFloat()*0.017453292F;}k.pose.parts.put(part,t);}c.keyframes.put(k.tick,k);}return c;}
    /**
     * Values are merged onto existing entries and only fields present in the file are set, so
     * entries missing from the file keep their current values.
     */
    private static void readTunings(JsonObject root,Session s){
        if(root.has("particle_overrides"))for(Map.Entry<String,JsonElement>e:root.getAsJsonObject("particle_overrides").entrySet()){JsonObject o=e.getValue().getAsJsonObject();ParticleTuning t=s.particles.computeIfAbsent(e.getKey(), unused -> new ParticleTuning());if(o.has("speed_multiplier"))t.speed=o.get("speed_multiplier").getAsFloat();if(o.has("spread_multiplier"))t.spread=o.get("spread_multiplier").getAsFloat();if(o.has("size_multiplier"))t.size=o.get("size_multiplier").getAsFloat();if(o.has("lifetime_multiplier"))t.lifetime=o.get("lifetime_multiplier").getAsFloat();if(o.has("glow"))t.glow=o.get("glow").getAsFloat();}
        if(root.has("effect_texture_overrides"))for(Map.Entry<String,JsonElement>e:root.getAsJsonObject("effect_texture_overrides").entrySet()){JsonObject o=e.getValue().getAsJsonObject();EffectTuning t=s.effects.computeIfAbsent(e.getKey(), unused -> new EffectTuning());if(o.has("enabled"))t.enabled=o.get("enabled").getAsBoolean();if(o.has("alpha_multiplier"))t.alpha=o.get("alpha_multiplier").getAsFloat();if(o.has("scale_multiplier"))t.scale=o.get("scale_multiplier").getAsFloat();if(o.has("glow"))t.glow=o.get("glow").getAsFloat();}
        if(root.has("sound_overrides"))for(Map.Entry<String,JsonElement>e:root.getAsJsonObject("sound_overrides").entrySet()){JsonObject o=e.getValue().getAsJsonObject();SoundTuning t=s.sounds.computeIfAbsent(e.getKey(), unused -> new SoundTuning());if(o.has("volume_multiplier"))t.volume=o.get("volume_multiplier").getAsFloat();if(o.has("pitch_multiplier"))t.pitch=o.get("pitch_multiplier").getAsFloat();}
        // Fields are written onto the object that DebugHeldTransformController.get returns for the
        // session's entityId and key.
        if(root.has("held_object_overrides"))for(Map.Entry<String,JsonElement>e:root.getAsJsonObject("held_object_overrides").entrySet()){JsonObject o=e.getValue().getAsJsonObject();DebugHeldTransformController.Transform t=DebugHeldTransformController.get(s.entityId,e.getKey());if(o.has("x"))t.x=o.get("x").getAsDouble();if(o.has("y"))t.y=o.get("y").getAsDouble();if(o.has("z"))t.z=o.get("z").getAsDouble();if(o.has("rot_x_deg"))t.rx=o.get("rot_x_deg").getAsFloat();if(o.has("rot_y_deg"))t.ry=o.get("rot_y_deg").getAsFloat();if(o.has("rot_z_deg"))t.rz=o.get("rot_z_deg").getAsFloat();if(o.has("scale"))t.scale=o.get("scale").getAsFloat();}
    }

    /**
     * Sets up the session like select but does not change the selection or open the editor. Each
     * flag replaces one category, and the result is saved to disk at once; any exception is logged
     * and yields false.
     */
    public static boolean applyPresetSnapshotFor(LivingEntity entity,JsonObject root,boolean animations,boolean particles,boolean effects,boolean sounds,boolean held){
        if(entity==null||root==null)return false; Session s=SESSIONS.computeIfAbsent(entity.m_20148_(), id -> createSession(entity)); if(s.loadedDiskProject)DebugHeldTransformController.migrateEntityId(s.entityId,entity.m_19879_()); s.entityId=entity.m_19879_(); s.entityUuid=entity.m_20148_(); s.entityName=entity.m_5446_().getString(); ResourceLocation type=BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()); s.entityType=type==null?entity.m_6095_().toString():type.toString(); if(!s.loadedDiskProject){loadProjectIfPresent(s);s.loadedDiskProject=true;}
        // Differs from loadProjectIfPresent: an empty animations array leaves a fresh clip_1,
        // playing is not restored and playback is always stopped, and edit_step is not read.
        try{ if(animations&&root.has("animations")){ s.clips.clear(); for(JsonElement el:root.getAsJsonArray("animations")){ Clip c=clipFromJson(el.getAsJsonObject()); s.clips.put(c.name,c); } if(s.clips.isEmpty())s.clips.put("clip_1",new Clip("clip_1")); s.activeClip=s.clips.keySet().iterator().next(); if(root.has("editor_state")){ JsonObject state=root.getAsJsonObject("editor_state"); if(state.has("active_clip")&&s.clips.containsKey(state.get("active_clip").getAsString()))s.activeClip=state.get("active_clip").getAsString(); if(state.has("playhead_tick"))s.playhead=Mth.m_14045_(state.get("playhead_tick").getAsInt(),0,Math.max(1,s.clip().length)); if(state.has("selected_part_index"))s.selectedPart=Math.floorMod(state.get("selected_part_index").getAsInt(),PARTS.length); s.selectedParts.clear(); if(state.has("selected_parts"))for(JsonElement el:state.getAsJsonArray("selected_parts"))s.selectedParts.add(Math.floorMod(el.getAsInt(),PARTS.length)); if(s.selectedParts.isEmpty())s.selectedParts.add(s.selectedPart); if(state.has("transform_space"))try{s.transformSpace=TransformSpace.valueOf(state.get("transform_space").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){} if(state.has("selected_attack_index"))s.selectedAttackIndex=Math.max(0,state.get("selected_attack_index").getAsInt()); if(state.has("loop"))s.loop=state.get("loop").getAsBoolean(); if(state.has("preview_enabled"))s.previewEnabled=state.get("preview_enabled").getAsBoolean(); if(state.has("playback_speed"))s.playbackSpeed=Mth.m_14036_(state.get("playback_speed").getAsFloat(),0.05f,8f); if(state.has("gizmo_mode"))try{s.gizmoMode=GizmoMode.valueOf(state.get("gizmo_mode").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){} s.selectedKeyframes.clear(); if(state.has("selected_keyframes"))for(JsonElement el:state.getAsJsonArray("selected_keyframes")){int tick=el.getAsInt(); if(s.clip().keyframes.containsKey(tick))s.selectedKeyframes.add(tick);} } s.playing=false; }
            // Each enabled category is cleared before reading, so entries missing from the
            // snapshot are removed rather than kept.
            if(particles){s.particles.clear(); if(root.has("particle_overrides"))readParticleTunings(root.getAsJsonObject("particle_overrides"),s);} if(effects){s.effects.clear(); if(root.has("effect_texture_overrides"))readEffectTunings(root.getAsJsonObject("effect_texture_overrides"),s);} if(sounds){s.sounds.clear(); if(root.has("sound_overrides"))readSoundTunings(root.getAsJsonObject("sound_overrides"),s);} if(held){DebugHeldTransformController.clearForEntity(s.entityId); if(root.has("held_object_overrides"))readHeldTunings(root.getAsJsonObject("held_object_overrides"),s);} saveProject(s); s.dirty=false; s.autosaveTicks=0; return true;
        }catch(Exception ex){PelsaRia.LOGGER.error("Could not apply Animation Wand preset snapshot",ex);return false;}
    }

    /**
     * Reads one override section; like readTunings it merges onto existing entries, so callers
     * clear first when they need a replacement.
     */
    private static void readParticleTunings(JsonObject values,Session s){for(Map.Entry<String,JsonElement>e:values.entrySet()){JsonObject o=e.getValue().getAsJsonObject();ParticleTuning t=s.particles.computeIfAbsent(e.getKey(), k -> new ParticleTuning());if(o.has("speed_multiplier"))t.speed=o.get("speed_multiplier").getAsFloat();if(o.has("spread_multiplier"))t.spread=o.get("spread_multiplier").getAsFloat();if(o.has("size_multiplier"))t.size=o.get("size_multiplier").getAsFloat();if(o.has("lifetime_multiplier"))t.lifetime=o.get("lifetime_multiplier").getAsFloat();if(o.has("glow"))t.glow=o.get("glow").getAsFloat();}}
    private static void readEffectTunings(JsonObject values,Session s){for(Map.Entry<String,JsonElement>e:values.entrySet()){JsonObject o=e.getValue().getAsJsonObject();EffectTuning t=s.effects.computeIfAbsent(e.getKey(), k -> new EffectTuning());if(o.has("enabled"))t.enabled=o.get("enabled").getAsBoolean();if(o.has("alpha_multiplier"))t.alpha=o.get("alpha_multiplier").getAsFloat();if(o.has("scale_multiplier"))t.scale=o.get("scale_multiplier").getAsFloat();if(o.has("glow"))t.glow=o.get("glow").getAsFloat();}}
    private static void readSoundTunings(JsonObject values,Session s){for(Map.Entry<String,JsonElement>e:values.entrySet()){JsonObject o=e.getValue().getAsJsonObject();SoundTuning t=s.sounds.computeIfAbsent(e.getKey(), k -> new SoundTuning());if(o.has("volume_multiplier"))t.volume=o.get("volume_multiplier").getAsFloat();if(o.has("pitch_multiplier"))t.pitch=o.get("pitch_multiplier").getAsFloat();}}
    private static void readHeldTunings(JsonObject values,Session s){for(Map.Entry<String,JsonElement>e:values.entrySet()){JsonObject o=e.getValue().getAsJsonObject();DebugHeldTransformController.Transform t=DebugHeldTransformController.get(s.entityId,e.getKey());if(o.has("x"))t.x=o.get("x").getAsDouble();if(o.has("y"))t.y=o.get("y").getAsDouble();if(o.has("z"))t.z=o.get("z").getAsDouble();if(o.has("rot_x_deg"))t.rx=o.get("rot_x_deg").getAsFloat();if(o.has("rot_y_deg"))t.ry=o.get("rot_y_deg").getAsFloat();if(o.has("rot_z_deg"))t.rz=o.get("rot_z_deg").getAsFloat();if(o.has("scale"))t.scale=o.get("scale").getAsFloat();}}

    /**
     * Development preset creation snapshots. Prefers the live editor session
     * for the entity when one exists, and otherwise falls back to the
     * persisted Animation Wand project stored for its entity type.
     */
    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        // A null entity gets a stub with available=false instead of an exception.
        if (entity == null) { JsonObject missing = new JsonObject(); missing.addProperty("available", false); missing.addProperty("reason", "no target entity"); return missing; }
        Session live = SESSIONS.get(entity.m_20148_());
        // toJson is given this entity, so captured_move describes it even when another entity is
        // selected.
        if (live != null) { JsonObject out = toJson(live, entity); out.addProperty("snapshot_source", "live_editor_session"); return out; }
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String entityType = type == null ? entity.m_6095_().toString() : type.toString();
        Path path = projectPathForType(entityType);
        if (Files.isRegularFile(path)) {
            // The stored project is returned with the uuid and name of this entity, while the uuid
            // that was saved is kept in project_authored_entity_uuid.
            try { JsonObject out = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                String authoredUuid=out.has("entity_uuid")?out.get("entity_uuid").getAsString():"";
                out.addProperty("project_authored_entity_uuid", authoredUuid);
                out.addProperty("entity_uuid", entity.m_20148_().toString());
                out.addProperty("entity_name", entity.m_5446_().getString());
                out.addProperty("snapshot_source", "persisted_type_level_editor_project");
                out.addProperty("snapshot_note","Animation projects are stored by entity type; project_authored_entity_uuid is provenance only."); return out;
            } catch (Exception ex) { PelsaRia.LOGGER.warn("Could not read persisted Animation Wand project for development export {}", path, ex); }
        }
        // Also reached when the stored file cannot be read, since that failure is only logged.
        JsonObject missing = new JsonObject(); missing.addProperty("available", false); missing.addProperty("entity_type", entityType); missing.addProperty("reason", "no Animation Wand project exists for this entity type yet"); return missing;
    }

    /**
     * Every entity of a type shares one file: a type "a:b_c" maps to "a_b_c_editor_project.json"
     * in the same directory as the timestamped exports.
     */
    private static Path projectPathForType(String entityType) {
        String base = sanitizeName(entityType.replace(':', '_'));
        return Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports").resolve(base + "_editor_project.json");
    }

    /**
     * Trims, lowercases and turns each run of characters outside a-z, 0-9, '.', '_' and '-' into
     * one underscore, so "My Clip!" becomes "my_clip_"; null or blank input gives "animation".
     */
    private static String sanitizeName(String in) {
        if (in == null) return "animation";
        String s = in.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        return s.isBlank() ? "animation" : s;
    }
}

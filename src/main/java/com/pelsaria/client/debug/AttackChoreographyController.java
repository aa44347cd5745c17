/*
 * Keeps attack choreography sessions in memory, one per entity UUID, each holding named move
 * projects whose events sit on typed tracks. select makes an entity the target, creates its
 * session, and loads the type-level JSON file the first time. move and resetFromAbilityCatalog
 * seed a project from AbilityAssetCatalog hooks, and captureTrace rebuilds one from
 * DebugTraceController cues. Editing methods change a project's edited event list and then call
 * markDirty. tick advances the current move's playhead and autosaves once 40 calls pass without
 * another markDirty. Most methods go through session(), so they do nothing or return neutral
 * values until select has set the selected UUID.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Timeline editing for attack choreography, seeded from the ability catalog or captured debug traces. */
public final class AttackChoreographyController {
    /**
     * Both saveNow and applyPresetMove write through this instance, so the saved project file is
     * always indented JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A constant's ordinal is the tie-break within a tick in EVENT_ORDER. Its lowercased name is
     * the key for an event's track and for track_states in JSON. Reordering constants therefore
     * changes sort order, and renaming one makes saved events with the old name load as ANIMATION.
     */
    public enum TrackType {
        ANIMATION("Animation"), MOVEMENT("Movement"), HELD("Held Items"), PROJECTILE("Projectiles"),
        PARTICLE("Particles"), MATERIAL("FX / Materials"), SOUND("Sounds"), VOICE("Voice"),
        HITBOX("Hitboxes / Damage"), TELEGRAPH("Indicators"), ARENA("Arena Events");
        /**
         * Display text; addEvent builds new event labels from it, for example "New Held Items".
         */
        public final String label;
        TrackType(String label) { this.label = label; }
    }

    /**
     * Of these flags, only locked is read by this class. It blocks adding, moving, resizing,
     * deleting, pasting, duplicating and position edits on its track. The other three flags are
     * only saved and loaded.
     */
    public static final class TrackState {
        public boolean muted;
        public boolean solo;
        public boolean locked;
        public boolean collapsed;
    }

    /**
     * One timeline entry, starting at tick and lasting duration ticks. make and eventFromJson keep
     * the duration at 1 or more. x, y and z go with hasWorldPosition, which captureTrace, addEvent
     * and adjustWorldPosition set whenever they fill the coordinates.
     */
    public static final class Event {
        public long id;
        public TrackType track = TrackType.ANIMATION;
        public int tick;
        public int duration = 1;
        public String label = "event";
        public String resource = "";
        /**
         * Saved as sound_event_resource. Catalog seeding fills it only for sound and voice assets,
         * and captureTrace fills it from every sound cue's event id.
         */
        public String eventResource = "";
        public boolean enabled = true;
        public double x, y, z;
        public boolean hasWorldPosition;
        public float scale = 1.0f;
        public float intensity = 1.0f;
        public float volume = 1.0f;
        public float pitch = 1.0f;
        public int count = 1;
        public String notes = "";

        /**
         * The copy keeps the id. paste, duplicate and revertToOriginal add a copy as a new event,
         * so they draw a fresh id afterwards. Baseline snapshots deliberately keep the same id.
         */
        public Event copy() {
            Event e = new Event();
            e.id = id; e.track = track; e.tick = tick; e.duration = duration; e.label = label;
            e.resource = resource; e.eventResource = eventResource; e.enabled = enabled;
            e.x = x; e.y = y; e.z = z; e.hasWorldPosition = hasWorldPosition;
            e.scale = scale; e.intensity = intensity; e.volume = volume; e.pitch = pitch;
            e.count = count; e.notes = notes;
            return e;
        }
    }

    /**
     * events is the edited timeline and originalEvents the baseline that revertToOriginal
     * restores. selectedEvents keeps ids in insertion order, and its first id is both the primary
     * event and the anchor for range selection.
     */
    public static final class MoveProject {
        public String name;
        public int length = 200;
        public final List<Event> events = new ArrayList<>();
        public final List<Event> originalEvents = new ArrayList<>();
        public final LinkedHashMap<TrackType, TrackState> tracks = new LinkedHashMap<>();
        public int playhead;
        public double zoom = 1.0;
        public double center = -1.0;
        public TrackType selectedTrack = TrackType.ANIMATION;
        public final LinkedHashSet<Long> selectedEvents = new LinkedHashSet<>();
        /**
         * Chooses which list visibleEvents returns: the edited events when true, the baseline when
         * false.
         */
        public boolean editedView = true;
        public boolean playing;
        public boolean loop = true;
        public float playbackSpeed = 1.0f;
        /**
         * Stops move from reseeding from the catalog. It is saved as catalog_seeded.
         */
        public boolean catalogSeeded;
        /**
         * Fractional playback progress. tick adds playbackSpeed and advances the playhead once per
         * whole unit, so a speed of 0.5 moves it on every second call.
         */
        private float accumulator;

        MoveProject(String name) {
            this.name = name;
            // Every TrackType gets a state here, so m.tracks.get(track) is non-null for every
            // constant. All the lock checks depend on that.
            for (TrackType t : TrackType.values()) tracks.put(t, new TrackState());
        }
    }

    /**
     * All editor state for one entity UUID. The save file is chosen by entity type, so sessions of
     * different entities of one type write to the same file.
     */
    public static final class Session {
        public int entityId;
        public UUID entityUuid;
        public String entityType = "unknown";
        /**
         * Index into moves in insertion order. currentMove wraps it with floorMod, so any int
         * picks a move.
         */
        public int selectedMove;
        public final LinkedHashMap<String, MoveProject> moves = new LinkedHashMap<>();
        public boolean loaded;
        public boolean dirty;
        public int autosaveTicks;
        /**
         * One counter shared by all moves of the session, so event ids are unique within it. load
         * raises it past every edited-event id it reads, and applyPresetMove raises it past the
         * ids in both lists.
         */
        public long nextEventId = 1;
        /**
         * One copied event per session, so a copy made in one move can be pasted into another move
         * of the same entity.
         */
        public Event clipboard;
    }

    /**
     * Insertion-ordered map of all sessions. Nothing in this class removes entries.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * -1 means no cached id. The id is only a fast path, and selectedUuid is the identity that
     * counts.
     */
    private static int selectedId = -1;
    private static UUID selectedUuid;
    private static boolean open;
    /**
     * Together with lastUuidResolveTick, remembers when the last UUID scan ran, so a scan that
     * keeps failing costs one entity-list pass per level tick.
     */
    private static ClientLevel lastResolveLevel;
    private static long lastUuidResolveTick = Long.MIN_VALUE;

    private AttackChoreographyController() {}

    /**
     * Makes the entity the editor target and opens the editor. Clearing the resolve cache lets
     * selectedEntity scan again at once. entityType is the ResourceLocation string when one is
     * found, and otherwise the toString of m_6095_. The file is loaded only on a session's first
     * selection, so reselecting keeps the in-memory edits.
     */
    public static void select(LivingEntity entity) {
        selectedId = entity.m_19879_(); selectedUuid = entity.m_20148_(); open = true;
        lastResolveLevel = null; lastUuidResolveTick = Long.MIN_VALUE;
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), u -> new Session());
        s.entityId = entity.m_19879_(); s.entityUuid = entity.m_20148_();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        if (!s.loaded) { load(s); s.loaded = true; }
    }

    public static void setOpen(boolean value) { open = value; }
    public static boolean isOpen() { return open; }
    /**
     * Returns null until select has run, even if applyPresetMove has already created sessions.
     */
    @Nullable public static Session session() { return selectedUuid == null ? null : SESSIONS.get(selectedUuid); }

    /**
     * Returns null when there is no level. It first tries the cached id and accepts that entity
     * only if its UUID still matches. Otherwise it scans m_104735_ for the UUID; a hit refreshes
     * selectedId and the session's entityId, so the next call takes the fast path.
     */
    @Nullable
    public static LivingEntity selectedEntity() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return null;
        if (selectedId >= 0 && level.m_6815_(selectedId) instanceof LivingEntity living
            && (selectedUuid == null || selectedUuid.equals(living.m_20148_()))) return living;
        if (selectedUuid == null) return null;
        long tick = level.m_46467_();
        // UUID lookup runs at most once per level tick
        if (level == lastResolveLevel && tick == lastUuidResolveTick) return null;
        lastResolveLevel = level; lastUuidResolveTick = tick;
        for (Entity e : level.m_104735_()) {
            if (selectedUuid.equals(e.m_20148_()) && e instanceof LivingEntity l) {
                selectedId = l.m_19879_();
                Session s = session(); if (s != null) s.entityId = selectedId;
                return l;
            }
        }
        return null;
    }

    /**
     * Returns the named project, creating it on first use and seeding it from the catalog. Without
     * a session it returns a fresh project that is not stored, so edits to it are lost. Seeding
     * needs a resolvable entity; if none resolves, the project stays unseeded and a later call
     * tries again.
     */
    public static MoveProject move(String name) {
        Session s = session();
        if (s == null) return new MoveProject(name);
        MoveProject project = s.moves.computeIfAbsent(name, MoveProject::new);
        if (!project.catalogSeeded) seedFromAbilityCatalog(s, project, name, false);
        return project;
    }

    /**
     * Rebuilds the baseline timeline from the ability catalog.
     */
    public static int resetFromAbilityCatalog(String abilityName) {
        // replace is true, so even a seeded project loses its edits, baseline and selection.
        // Returns 0 with no session or no resolvable entity.
        Session s = session(); if (s == null) return 0;
        MoveProject project = s.moves.computeIfAbsent(abilityName, MoveProject::new);
        return seedFromAbilityCatalog(s, project, abilityName, true);
    }

    /**
     * Returns the event count. Each catalog hook supplies a tick from its order value, passed
     * through Mth.m_14045_ with 0 and 2300. Every asset of a hook becomes one 1-tick event on the
     * track mapped from its kind, so a hook with several assets stacks events on the same tick.
     */
    private static int seedFromAbilityCatalog(Session s, MoveProject project, String abilityName, boolean replace) {
        LivingEntity entity = selectedEntity(); if (entity == null) return 0;
        // Returning before catalogSeeded is set keeps this call free of side effects for a seeded
        // project.
        if (!replace && project.catalogSeeded) return project.events.size();
        // Clearing the selection along with both lists keeps stale ids from pointing at removed
        // events.
        project.events.clear(); project.originalEvents.clear(); project.selectedEvents.clear();
        int maxTick = 0;
        for (AbilityAssetCatalog.Hook hook : AbilityAssetCatalog.hooks(entity, abilityName)) {
            int tick = Mth.m_14045_(hook.order(), 0, 2300);
            for (AbilityAssetCatalog.Asset asset : hook.assets()) {
                // The switch expression has no default, so it must name every Kind constant.
                TrackType track = switch (asset.kind()) {
                    case ANIMATION -> TrackType.ANIMATION;
                    case SOUND -> TrackType.SOUND;
                    case VOICE -> TrackType.VOICE;
                    case PARTICLE -> TrackType.PARTICLE;
                    case EFFECT -> TrackType.MATERIAL;
                };
                Event event = make(s, track, tick, 1, asset.displayName(), asset.resourceId());
                if (asset.kind() == AbilityAssetCatalog.Kind.SOUND || asset.kind() == AbilityAssetCatalog.Kind.VOICE) {
                    event.eventResource = asset.resourceId();
                }
                event.notes = "Ability event hook: " + hook.name();
                project.events.add(event);
                maxTick = Math.max(maxTick, tick + 1);
            }
        }
        // Length is the larger of 120 and the last event end plus 20. Hooks at ticks 0, 40 and 150
        // give 151 + 20 = 171. Animation events are then stretched to end at the length.
        project.length = Mth.m_14045_(Math.max(120, maxTick + 20), 20, 2400);
        // Continuing the example above, an animation at tick 40 gets a duration of 171 - 40 = 131,
        // and Math.max keeps the duration at least 1.
        for (Event event : project.events) if (event.track == TrackType.ANIMATION) event.duration = Math.max(1, project.length - event.tick);
        // The list is sorted before the baseline is copied, so both lists hold the same order and
        // ids and a revert restores this exact layout.
        project.events.sort(EVENT_ORDER);
        for (Event event : project.events) project.originalEvents.add(event.copy());
        project.catalogSeeded = true; markDirty();
        return project.events.size();
    }

    /**
     * markDirty runs only when the index changes. Repeated calls with the same index would
     * otherwise keep resetting the autosave countdown.
     */
    public static void setSelectedMove(int index) { Session s = session(); if (s != null && s.selectedMove != index) { s.selectedMove = index; markDirty(); } }
    public static int selectedMove() { Session s = session(); return s == null ? 0 : s.selectedMove; }

    /**
     * Replaces a move's events and baseline with a timeline built from the trace cues. Returns 0
     * when there is no session or entity. Returns -1, leaving the project untouched, when the
     * trace belongs to another ability or entity.
     */
    public static int captureTrace(String moveName) {
        Session s = session(); LivingEntity entity = selectedEntity(); if (s == null || entity == null) return 0;
        if (!moveName.equals(DebugTraceController.currentAbility()) || DebugTraceController.selectedEntityId() != entity.m_19879_()) return -1;
        // move may seed from the catalog and set catalogSeeded first. The clear then discards
        // those events, but the flag stays set, so later move calls do not reseed over the trace.
        MoveProject m = move(moveName); m.events.clear(); m.originalEvents.clear(); m.selectedEvents.clear();
        // The elapsed trace time, at least 1, sets the span of the animation and movement events
        // and the smallest length before cues extend it.
        int maxTick = Math.max(1, DebugTraceController.elapsedTicks());
        Event anim = make(s, TrackType.ANIMATION, 0, Math.max(1, maxTick), "Boss animation / pose", ""); m.events.add(anim);
        Event movement = make(s, TrackType.MOVEMENT, 0, Math.max(1, maxTick), "Movement authoring span", "");
        movement.notes = "Debug-controlled bosses are intentionally stationary while forced. This is an editable movement track span, not a falsely reconstructed path.";
        m.events.add(movement);

        for (DebugTraceController.SoundCue cue : DebugTraceController.soundCues()) {
            // A cue becomes VOICE when its event id contains "voice" in any case, and SOUND
            // otherwise.
            TrackType track = cue.eventId().toLowerCase(Locale.ROOT).contains("voice") ? TrackType.VOICE : TrackType.SOUND;
            Event e = make(s, track, cue.tick(), 1, shortId(cue.assetId()), cue.assetId());
            e.eventResource = cue.eventId(); e.volume = cue.volume(); e.pitch = cue.pitch(); e.x = cue.x(); e.y = cue.y(); e.z = cue.z(); e.hasWorldPosition = true; m.events.add(e); maxTick = Math.max(maxTick, cue.tick() + 1);
        }
        for (DebugTraceController.ParticleCue cue : DebugTraceController.particleCues()) {
            Event e = make(s, TrackType.PARTICLE, cue.tick(), 1, shortId(cue.particleId()), cue.particleId()); e.count = cue.count(); e.x = cue.x(); e.y = cue.y(); e.z = cue.z(); e.hasWorldPosition = true; m.events.add(e); maxTick = Math.max(maxTick, cue.tick() + 1);
        }
        for (DebugTraceController.TextureCue cue : DebugTraceController.textureCues()) {
            m.events.add(make(s, TrackType.MATERIAL, cue.tick(), 1, shortId(cue.textureId()), cue.textureId())); maxTick = Math.max(maxTick, cue.tick() + 1);
        }
        for (DebugTraceController.HeldCue cue : DebugTraceController.heldCues()) {
            // Held cues extend maxTick by their full duration. Other point cues extend it by one
            // tick.
            m.events.add(make(s, TrackType.HELD, cue.tick(), cue.durationTicks(), shortId(cue.propId()), cue.propId())); maxTick = Math.max(maxTick, cue.tick() + cue.durationTicks());
        }
        for (DebugTraceController.EntityCue cue : DebugTraceController.entityCues()) {
            TrackType track = classifyEntityCue(cue.className);
            Event e = make(s, track, cue.spawnTick, cue.durationTicks(), cue.className, cue.entityType);
            e.x = cue.x; e.y = cue.y; e.z = cue.z; e.hasWorldPosition = true; m.events.add(e); maxTick = Math.max(maxTick, cue.spawnTick + cue.durationTicks());
        }
        // The value given to Mth.m_14045_ is maxTick plus 10, raised to 20, with 20 and 2400 as
        // bounds. A 30-tick trace whose last cue is a 1-tick sound at tick 45 has maxTick 46 and
        // gives 56.
        m.length = Mth.m_14045_(Math.max(20, maxTick + 10), 20, 2400);
        // Unlike catalog seeding, this step does not set catalogSeeded itself; the flag comes only
        // from the earlier move call.
        m.events.sort(EVENT_ORDER); for (Event e : m.events) m.originalEvents.add(e.copy()); markDirty();
        return m.events.size();
    }

    /**
     * Matches lowercase substrings in group order, so the first matching group wins.
     * "MoonScytheShockwave" contains both "scythe" and "shockwave" and becomes PROJECTILE. Null or
     * unmatched names fall back to MATERIAL.
     */
    private static TrackType classifyEntityCue(String className) {
        String n = className == null ? "" : className.toLowerCase(Locale.ROOT);
        if (n.contains("projectile") || n.contains("arrow") || n.contains("tarot") || n.contains("planet") || n.contains("scythe")) return TrackType.PROJECTILE;
        if (n.contains("shockwave") || n.contains("mouth") || n.contains("ritual") || n.contains("lightning")) return TrackType.HITBOX;
        if (n.contains("indicator") || n.contains("telegraph")) return TrackType.TELEGRAPH;
        if (n.contains("domain") || n.contains("field") || n.contains("window") || n.contains("anchor") || n.contains("blindbox") || n.contains("blind_box")) return TrackType.ARENA;
        return TrackType.MATERIAL;
    }

    /**
     * Draws the next session id and raises bad inputs: a tick of -3 with duration 0 becomes tick 0
     * with duration 1.
     */
    private static Event make(Session s, TrackType track, int tick, int duration, String label, String resource) {
        Event e = new Event(); e.id = s.nextEventId++; e.track = track; e.tick = Math.max(0, tick);
        e.duration = Math.max(1, duration); e.label = label; e.resource = resource; return e;
    }

    /**
     * Adds a 1-tick event at the playhead and makes it the only selection. Returns null with no
     * session or when the track is locked. When an entity resolves, the event takes a world
     * position derived from it; otherwise its position stays zero and unflagged.
     */
    public static Event addEvent(MoveProject m, TrackType track) {
        Session s = session(); LivingEntity entity = selectedEntity(); if (s == null || m.tracks.get(track).locked) return null;
        Event e = make(s, track, m.playhead, 1, "New " + track.label, "");
        if (entity != null) {
            Vec3 p = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.55, 0);
            e.x = p.f_82479_; e.y = p.f_82480_; e.z = p.f_82481_; e.hasWorldPosition = true;
        }
        m.events.add(e); m.selectedEvents.clear(); m.selectedEvents.add(e.id); m.selectedTrack = track; markDirty(); return e;
    }

    /**
     * With range and an existing anchor, the selection is replaced by every event on the clicked
     * event's track whose tick lies between the anchor's tick and the clicked tick, inclusive. For
     * example, anchor tick 10 and click tick 30 select ticks 10 to 30. An anchor on another track
     * drops out, and the first match in list order becomes the next anchor. toggle flips
     * membership. In every case the playhead jumps to the clicked event.
     */
    public static void selectEvent(MoveProject m, long id, boolean toggle, boolean range) {
        Event e = find(m, id); if (e == null) return;
        if (range && !m.selectedEvents.isEmpty()) {
            Event anchor = find(m, m.selectedEvents.iterator().next());
            if (anchor != null) { int lo = Math.min(anchor.tick, e.tick), hi = Math.max(anchor.tick, e.tick); m.selectedEvents.clear(); for (Event x : m.events) if (x.track == e.track && x.tick >= lo && x.tick <= hi) m.selectedEvents.add(x.id); }
        } else if (toggle) { if (!m.selectedEvents.remove(id)) m.selectedEvents.add(id); }
        else { m.selectedEvents.clear(); m.selectedEvents.add(id); }
        m.selectedTrack = e.track; m.playhead = e.tick;
    }

    /**
     * Returns the first-inserted selected id's event, or null when that id no longer exists in
     * events.
     */
    @Nullable public static Event primary(MoveProject m) {
        if (m.selectedEvents.isEmpty()) return null;
        return find(m, m.selectedEvents.iterator().next());
    }

    /**
     * Linear scan, so each lookup costs one pass over the events.
     */
    @Nullable public static Event find(MoveProject m, long id) { for (Event e : m.events) if (e.id == id) return e; return null; }

    /**
     * Returns the live list, not a copy, so changes to it change the project.
     */
    public static List<Event> visibleEvents(MoveProject m) {
        return m.editedView ? m.events : m.originalEvents;
    }

    /**
     * Shifts every unlocked selected event by one shared delta. min is the earliest start and max
     * the latest end among them, and delta goes through Mth.m_14045_ with -min and length - max.
     * Events at tick 5 (duration 3) and tick 20 (duration 10) with length 40 give bounds -5 and
     * 10. Events on locked tracks neither move nor count toward the bounds.
     */
    public static void moveSelected(MoveProject m, int delta) {
        if (delta == 0) return;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (long id : m.selectedEvents) { Event e = find(m, id); if (e != null && !m.tracks.get(e.track).locked) { min = Math.min(min, e.tick); max = Math.max(max, e.tick + e.duration); } }
        // When no selected event is movable, it returns without marking dirty.
        if (min == Integer.MAX_VALUE) return; delta = Mth.m_14045_(delta, -min, m.length - max);
        for (long id : m.selectedEvents) { Event e = find(m, id); if (e != null && !m.tracks.get(e.track).locked) e.tick += delta; }
        // The playhead moves with the events, and the list is resorted so EVENT_ORDER still holds.
        m.playhead = Mth.m_14045_(m.playhead + delta, 0, m.length); m.events.sort(EVENT_ORDER); markDirty();
    }

    public static void adjustDuration(MoveProject m, int delta) {
        // Each new duration goes through Mth.m_14045_ with 1 and the remaining room, length -
        // tick, itself at least 1. An event at tick 150 in a 171-tick move gets bounds 1 and 21.
        for (long id : m.selectedEvents) { Event e = find(m, id); if (e != null && !m.tracks.get(e.track).locked) e.duration = Mth.m_14045_(e.duration + delta, 1, Math.max(1, m.length - e.tick)); }
        markDirty();
    }

    public static void deleteSelected(MoveProject m) {
        if (m.selectedEvents.isEmpty()) return;
        // Events on locked tracks survive and stay selected. The next line drops only the ids
        // whose events are gone.
        m.events.removeIf(e -> m.selectedEvents.contains(e.id) && !m.tracks.get(e.track).locked);
        m.selectedEvents.removeIf(id -> find(m, id) == null); markDirty();
    }

    public static void copySelected(MoveProject m) { Session s = session(); Event e = primary(m); if (s != null && e != null) s.clipboard = e.copy(); }
    /**
     * The clipboard is copied again with a new id, so it can be pasted many times. The paste lands
     * at the playhead, and the target track's lock is checked in this move.
     */
    public static void paste(MoveProject m) {
        Session s = session(); if (s == null || s.clipboard == null || m.tracks.get(s.clipboard.track).locked) return;
        Event e = s.clipboard.copy(); e.id = s.nextEventId++; e.tick = m.playhead; m.events.add(e); m.selectedEvents.clear(); m.selectedEvents.add(e.id); m.events.sort(EVENT_ORDER); markDirty();
    }
    public static void duplicate(MoveProject m) {
        Session s = session(); Event src = primary(m); if (s == null || src == null || m.tracks.get(src.track).locked) return;
        // The copy starts where the source ends: tick 10 with duration 5 gives tick 15. Math.min
        // stops the start from passing length.
        Event e = src.copy(); e.id = s.nextEventId++; e.tick = Math.min(m.length, src.tick + Math.max(1, src.duration)); m.events.add(e); m.selectedEvents.clear(); m.selectedEvents.add(e.id); m.events.sort(EVENT_ORDER); markDirty();
    }
    /**
     * Copies get fresh ids when a session exists, so the edited events no longer share ids with
     * the baseline. The selection is cleared because the old ids are gone.
     */
    public static void revertToOriginal(MoveProject m) { m.events.clear(); for (Event e : m.originalEvents) { Event c = e.copy(); Session s = session(); if (s != null) c.id = s.nextEventId++; m.events.add(c); } m.selectedEvents.clear(); markDirty(); }
    /**
     * The copies keep their ids, so the baseline matches the edited list id for id.
     */
    public static void commitEditedAsBaseline(MoveProject m) { m.originalEvents.clear(); for (Event e : m.events) m.originalEvents.add(e.copy()); markDirty(); }
    public static void adjustWorldPosition(MoveProject m, int axis, double delta) {
        // Axis 0 edits x, axis 1 edits y, and any other value edits z. Any edited event is flagged
        // as having a world position.
        for (long id : m.selectedEvents) { Event e = find(m, id); if (e != null && !m.tracks.get(e.track).locked) { e.hasWorldPosition = true; if (axis == 0) e.x += delta; else if (axis == 1) e.y += delta; else e.z += delta; } }
        markDirty();
    }

    /**
     * Meant to run once per client tick. Playback adds playbackSpeed to the accumulator: at 1.5
     * the first call steps once and leaves 0.5, and the next call reaches 2.0 and steps twice.
     * Past length, looping wraps to 0, and otherwise the playhead stops at length and playing
     * turns off.
     */
    public static void tick() {
        Session s = session(); if (s == null) return;
        MoveProject m = currentMove(s);
        if (m != null && m.playing) { m.accumulator += m.playbackSpeed; while (m.accumulator >= 1f) { m.accumulator -= 1f; m.playhead++; if (m.playhead > m.length) { if (m.loop) m.playhead = 0; else { m.playhead = m.length; m.playing = false; break; } } } }
        // autosaveTicks counts calls since the last markDirty, so saving waits for 40 calls
        // without an edit.
        if (s.dirty && ++s.autosaveTicks >= 40) saveNow();
    }

    /**
     * Resetting the countdown on every edit delays the autosave until edits pause.
     */
    public static void markDirty() { Session s = session(); if (s != null) { s.dirty = true; s.autosaveTicks = 0; } }
    public static boolean dirty() { Session s = session(); return s != null && s.dirty; }

    public static void saveNow() {
        Session s = session(); if (s == null) return;
        // Writes the whole session over the type file. On failure, dirty stays true and the
        // countdown restarts, so tick retries 40 calls later.
        try { Path p = path(s.entityType); Files.createDirectories(p.getParent()); Files.writeString(p, GSON.toJson(toJson(s)), StandardCharsets.UTF_8); s.dirty = false; s.autosaveTicks = 0;
            // Runs only after a successful write, so preset working copies follow what is saved on
            // disk.
            LivingEntity e = selectedEntity(); if (e != null) DevelopmentPresetController.updateWorkingIfInitialized(e, DevelopmentPresetController.currentMoveName(e));
        } catch (IOException ex) { s.autosaveTicks = 0; PelsaRia.LOGGER.error("Could not save choreography project", ex); }
    }

    @Nullable private static MoveProject currentMove(Session s) {
        // floorMod maps any index into range: with 3 moves, -1 picks the third and 4 picks the
        // second.
        if (s.moves.isEmpty()) return null; int index = Math.floorMod(s.selectedMove, s.moves.size());
        Iterator<MoveProject> it = s.moves.values().iterator(); while (index-- > 0) it.next(); return it.next();
    }

    private static void load(Session s) {
        // A missing file leaves the session empty, and the first move call seeds from the catalog.
        Path p = path(s.entityType); if (!Files.isRegularFile(p)) return;
        try { JsonObject root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("selected_move")) s.selectedMove = root.get("selected_move").getAsInt(); if (root.has("next_event_id")) s.nextEventId = Math.max(1, root.get("next_event_id").getAsLong());
            // Each loaded move replaces any same-named move. A parse error partway through keeps
            // the moves already read, logs a warning, and hands the file to keepUnreadableCopy.
            if (root.has("moves")) for (JsonElement el : root.getAsJsonArray("moves")) { MoveProject m = moveFromJson(el.getAsJsonObject()); s.moves.put(m.name, m); for (Event e : m.events) s.nextEventId = Math.max(s.nextEventId, e.id + 1); }
        } catch (Exception ex) { PelsaRia.LOGGER.warn("Could not load choreography project {}", p, ex); DevelopmentExportController.keepUnreadableCopy(p); }
    }

    /**
     * One file per entity type, so every entity of a type shares one saved project. The type is
     * lowercased, ':' becomes '_', and any other run of characters outside a-z, 0-9, '.', '_' and
     * '-' becomes one '_'. For example, "pelsaria:moon_boss" becomes
     * "pelsaria_moon_boss_choreography.json".
     */
    private static Path path(String type) { String n = type.toLowerCase(Locale.ROOT).replace(':', '_').replaceAll("[^a-z0-9._-]+", "_"); return Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports/choreography_projects").resolve(n + "_choreography.json"); }

    /** Applies a preset-owned move to the open editor and its type-level persistence file. */
    public static boolean applyPresetMove(LivingEntity entity, JsonObject snapshot, String moveName) {
        // Prepares the entity's session as select does, without changing the selection or opening
        // the editor. It restores the first snapshot move with the matching name, replacing the
        // same-named move, and writes the whole session at once rather than waiting for autosave.
        // It returns true once a match is found, even if the write fails.
        if (entity == null || snapshot == null || moveName == null || moveName.isBlank() || !snapshot.has("moves")) return false;
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), u -> new Session());
        s.entityId = entity.m_19879_(); s.entityUuid = entity.m_20148_();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        if (!s.loaded) { load(s); s.loaded = true; }
        for (JsonElement el : snapshot.getAsJsonArray("moves")) {
            JsonObject obj = el.getAsJsonObject();
            if (!obj.has("name") || !moveName.equals(obj.get("name").getAsString())) continue;
            MoveProject restored = moveFromJson(obj.deepCopy());
            // Selection and playback state are reset so the restored move starts stopped with
            // nothing selected.
            restored.selectedEvents.clear(); restored.playing = false; restored.accumulator = 0;
            s.moves.put(moveName, restored);
            // Both lists raise the counter, so later events cannot reuse a restored id.
            for (Event e : restored.events) s.nextEventId = Math.max(s.nextEventId, e.id + 1);
            for (Event e : restored.originalEvents) s.nextEventId = Math.max(s.nextEventId, e.id + 1);
            try { Path p = path(s.entityType); Files.createDirectories(p.getParent());
                Files.writeString(p, GSON.toJson(toJson(s)), StandardCharsets.UTF_8);
                s.dirty = false; s.autosaveTicks = 0;
            } catch (IOException ex) { PelsaRia.LOGGER.error("Could not persist choreography preset restore", ex); }
            return true;
        }
        return false;
    }

    /** Returns the choreography snapshot for the entity, from the live session or the saved type-level project. */
    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        // The sources are tried in order: any live session for this UUID (selected or not), then
        // the saved type file, and finally an object with available set to false.
        if (entity == null) { JsonObject o = new JsonObject(); o.addProperty("available", false); return o; }
        Session s = SESSIONS.get(entity.m_20148_());
        if (s != null) { JsonObject o = toJson(s); o.addProperty("snapshot_source", "live_choreography_session"); return o; }
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String t = type == null ? entity.m_6095_().toString() : type.toString(); Path p = path(t);
        if (Files.isRegularFile(p)) {
            // The saved file is returned as parsed, with only snapshot_source added. A read
            // failure falls through to the unavailable object.
            try { JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject(); o.addProperty("snapshot_source", "persisted_type_level_choreography_project"); return o; }
            catch (Exception ex) { PelsaRia.LOGGER.warn("Could not read choreography snapshot", ex); }
        }
        JsonObject o = new JsonObject(); o.addProperty("available", false); o.addProperty("entity_type", t); o.addProperty("reason", "no choreography project saved yet"); return o;
    }

    private static JsonObject toJson(Session s) {
        // entity_uuid is written as an empty string when the session has no UUID.
        JsonObject root = new JsonObject(); root.addProperty("format", "pelsaria_attack_choreography_v1"); root.addProperty("entity_type", s.entityType); root.addProperty("entity_uuid", s.entityUuid == null ? "" : s.entityUuid.toString()); root.addProperty("selected_move", s.selectedMove); root.addProperty("next_event_id", s.nextEventId);
        JsonArray moves = new JsonArray(); for (MoveProject m : s.moves.values()) moves.add(moveToJson(m)); root.add("moves", moves); return root;
    }
    private static JsonObject moveToJson(MoveProject m) {
        // Zoom, center, selected track, selection, playing, loop, playback speed and accumulator
        // are not written, so they return to their defaults on load.
        JsonObject o = new JsonObject(); o.addProperty("name", m.name); o.addProperty("length_ticks", m.length); o.addProperty("playhead", m.playhead); o.addProperty("edited_view", m.editedView); o.addProperty("catalog_seeded", m.catalogSeeded);
        JsonArray ev = new JsonArray(); for (Event e : m.events) ev.add(eventToJson(e)); o.add("edited_events", ev); JsonArray orig = new JsonArray(); for (Event e : m.originalEvents) orig.add(eventToJson(e)); o.add("original_events", orig);
        JsonObject tracks = new JsonObject(); for (var x : m.tracks.entrySet()) { JsonObject t = new JsonObject(); t.addProperty("muted", x.getValue().muted); t.addProperty("solo", x.getValue().solo); t.addProperty("locked", x.getValue().locked); t.addProperty("collapsed", x.getValue().collapsed); tracks.add(x.getKey().name().toLowerCase(Locale.ROOT), t); } o.add("track_states", tracks); return o;
    }
    private static JsonObject eventToJson(Event e) {
        // The position array is always written with three numbers, even when has_world_position is
        // false.
        JsonObject o = new JsonObject(); o.addProperty("id", e.id); o.addProperty("track", e.track.name().toLowerCase(Locale.ROOT)); o.addProperty("tick", e.tick); o.addProperty("duration_ticks", e.duration); o.addProperty("label", e.label); o.addProperty("resource", e.resource); o.addProperty("sound_event_resource", e.eventResource); o.addProperty("enabled", e.enabled); o.addProperty("has_world_position", e.hasWorldPosition); JsonArray pos = new JsonArray(); pos.add(e.x); pos.add(e.y); pos.add(e.z); o.add("world_position_blocks", pos); o.addProperty("scale", e.scale); o.addProperty("intensity", e.intensity); o.addProperty("volume", e.volume); o.addProperty("pitch", e.pitch); o.addProperty("count", e.count); o.addProperty("notes", e.notes); return o;
    }
    private static MoveProject moveFromJson(JsonObject o) {
        // name is required: a missing one throws, which load catches for the whole file and
        // applyPresetMove avoids by checking name first. The playhead is bounded by the
        // already-read length.
        MoveProject m = new MoveProject(o.get("name").getAsString()); if (o.has("length_ticks")) m.length = Mth.m_14045_(o.get("length_ticks").getAsInt(), 1, 2400); if (o.has("playhead")) m.playhead = Mth.m_14045_(o.get("playhead").getAsInt(), 0, m.length); if (o.has("edited_view")) m.editedView = o.get("edited_view").getAsBoolean(); if (o.has("catalog_seeded")) m.catalogSeeded = o.get("catalog_seeded").getAsBoolean();
        if (o.has("edited_events")) for (JsonElement e : o.getAsJsonArray("edited_events")) m.events.add(eventFromJson(e.getAsJsonObject()));
        if (o.has("original_events")) for (JsonElement e : o.getAsJsonArray("original_events")) m.originalEvents.add(eventFromJson(e.getAsJsonObject()));
        // The check tests whether the flag is present, so a flag saved as false is kept as false.
        if (!o.has("catalog_seeded") && (!m.events.isEmpty() || !m.originalEvents.isEmpty())) {
            // Projects saved without the flag but holding events count as already seeded.
            m.catalogSeeded = true;
        }
        // Track keys that match no constant are ignored, and missing flags keep their defaults.
        if (o.has("track_states")) { JsonObject ts = o.getAsJsonObject("track_states"); for (TrackType t : TrackType.values()) { String k = t.name().toLowerCase(Locale.ROOT); if (ts.has(k)) { JsonObject j = ts.getAsJsonObject(k); TrackState st = m.tracks.get(t); if (j.has("muted")) st.muted = j.get("muted").getAsBoolean(); if (j.has("solo")) st.solo = j.get("solo").getAsBoolean(); if (j.has("locked")) st.locked = j.get("locked").getAsBoolean(); if (j.has("collapsed")) st.collapsed = j.get("collapsed").getAsBoolean(); } } }
        return m;
    }
    private static Event eventFromJson(JsonObject o) {
        // id, tick and duration_ticks are required, and a missing one throws. An unreadable or
        // unknown track name leaves ANIMATION. A position array with fewer than three elements
        // leaves zeros.
        Event e = new Event(); e.id = o.get("id").getAsLong(); try { e.track = TrackType.valueOf(o.get("track").getAsString().toUpperCase(Locale.ROOT)); } catch (Exception ignored) {} e.tick = o.get("tick").getAsInt(); e.duration = Math.max(1, o.get("duration_ticks").getAsInt()); if (o.has("label")) e.label = o.get("label").getAsString(); if (o.has("resource")) e.resource = o.get("resource").getAsString(); if (o.has("sound_event_resource")) e.eventResource = o.get("sound_event_resource").getAsString(); if (o.has("enabled")) e.enabled = o.get("enabled").getAsBoolean(); if (o.has("has_world_position")) e.hasWorldPosition = o.get("has_world_position").getAsBoolean(); if (o.has("world_position_blocks")) { JsonArray a = o.getAsJsonArray("world_position_blocks"); if (a.size() >= 3) { e.x = a.get(0).getAsDouble(); e.y = a.get(1).getAsDouble(); e.z = a.get(2).getAsDouble(); } } if (o.has("scale")) e.scale = o.get("scale").getAsFloat(); if (o.has("intensity")) e.intensity = o.get("intensity").getAsFloat(); if (o.has("volume")) e.volume = o.get("volume").getAsFloat(); if (o.has("pitch")) e.pitch = o.get("pitch").getAsFloat(); if (o.has("count")) e.count = o.get("count").getAsInt(); if (o.has("notes")) e.notes = o.get("notes").getAsString(); return e;
    }
    /**
     * Keeps the part after the last '/' or ':'. "pelsaria:boss/roar" gives "roar". An id ending
     * in a separator is returned whole.
     */
    private static String shortId(String id) { int slash = Math.max(id.lastIndexOf('/'), id.lastIndexOf(':')); return slash >= 0 && slash + 1 < id.length() ? id.substring(slash + 1) : id; }
    /**
     * Orders by tick, then TrackType ordinal, then id, so same-tick events follow the track order
     * and their creation order. It is declared last but read only inside methods, so it is set
     * before any sort runs.
     */
    private static final Comparator<Event> EVENT_ORDER = Comparator.comparingInt((Event e) -> e.tick).thenComparing(e -> e.track.ordinal()).thenComparingLong(e -> e.id);
}

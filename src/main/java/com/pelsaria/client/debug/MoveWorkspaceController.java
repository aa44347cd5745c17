/*
 * Builds the read-only lists that the Move Workspace widgets show: a list of source nodes and, for
 * each node, its events, sounds, particles and effects. The first node is the selected boss; each
 * other node is a helper entity type and class found in trace cues. The root node's content comes
 * from the ability catalogue for the selected ability. Every other node's content comes from live
 * cues recorded by DebugTraceController, filtered by the node key that sourceKey derives from each
 * cue's source entity type. Each call recomputes from current selection and cue state, and nothing
 * is cached between calls.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Stable data model for the Move Workspace widgets. */
public final class MoveWorkspaceController {
    /**
     * Node key of the boss itself; events, sounds, particles and effects treat this key, null and
     * blank keys alike as a request for catalogue data.
     */
    public static final String ROOT = "boss";

    /**
     * Snapshot of one source: child keys take the form built by childKey, firstTick and lastTick
     * span the cues attributed to it, and instances is at least 1 after freeze.
     */
    public record Node(String key, String label, String entityType, String className, int instances, int firstTick, int lastTick, boolean root) {}
    /**
     * Per-hook summary holding a count for each asset kind and the position of the cue that first
     * created it, or the boss position for catalogue hooks.
     */
    public record Event(String hookId, String label, int tick, String sourceKey, int animations, int sounds, int voices, int particles, int effects, double x, double y, double z) {
        public int contents() { return animations + sounds + voices + particles + effects; }
    }

    private MoveWorkspaceController() {}

    /**
     * Prefers the entity the current level (f_91073_) returns for the trace controller's selected
     * id, if that entity is living; otherwise falls back to the animation editor's selection,
     * which may be null.
     */
    @Nullable public static LivingEntity boss() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            Entity entity = mc.f_91073_.m_6815_(DebugTraceController.selectedEntityId());
            if (entity instanceof LivingEntity living) return living;
        }
        return AnimationEditorController.selectedEntity();
    }

    /**
     * Registry id of the boss's entity type as text, or the boss's full class name when the lookup
     * yields null; with no boss the result is empty.
     */
    public static String bossType() {
        LivingEntity boss = boss();
        if (boss == null) return "";
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(boss.m_6095_());
        return id == null ? boss.getClass().getName() : id.toString();
    }

    public static String[] abilities() { return AbilityAssetCatalog.abilityNames(boss()); }
    public static String selectedAbility() { return AbilityAssetCatalog.normalizedAbility(boss(), DebugTraceController.currentAbility()); }

    /**
     * Normalizes the name against the boss's catalogue before storing it as the trace selection.
     * The normalized ability's index is remembered under the boss's m_20148_ value, and without a
     * boss only the trace selection changes.
     */
    public static void selectAbility(String ability) {
        LivingEntity boss = boss();
        String selected = AbilityAssetCatalog.normalizedAbility(boss, ability);
        DebugTraceController.selectAbility(selected);
        if (boss != null) DebugWandClient.rememberAbility(boss.m_20148_(), AbilityAssetCatalog.abilityIndex(boss, selected));
    }

    /**
     * The root is inserted first and the sort skips index 0, so the boss always stays at the head
     * while helpers are ordered by firstTick, then label. Root lastTick is the latest sound,
     * particle or texture tick, or the latest entity end (spawnTick plus durationTicks). For
     * example, a sound at 40 and an entity spawned at 10 lasting 50 give 60.
     */
    public static List<Node> nodes() {
        LinkedHashMap<String, MutableNode> map = new LinkedHashMap<>();
        LivingEntity boss = boss();
        String bossLabel = boss == null ? "Boss" : boss.m_5446_().getString();
        int rootLast = 0;
        for (var cue : DebugTraceController.soundCues()) rootLast = Math.max(rootLast, cue.tick());
        for (var cue : DebugTraceController.particleCues()) rootLast = Math.max(rootLast, cue.tick());
        for (var cue : DebugTraceController.textureCues()) rootLast = Math.max(rootLast, cue.tick());
        for (var cue : DebugTraceController.entityCues()) rootLast = Math.max(rootLast, cue.spawnTick + cue.durationTicks());
        map.put(ROOT, new MutableNode(ROOT, bossLabel, bossType(), boss == null ? "Boss" : boss.getClass().getSimpleName(), 1, 0, rootLast, true));
        // Entity cues with the same type and class fold into one node; instances counts them and
        // the tick range widens. For example, spawns at 30 lasting 20 and at 12 lasting 5 give
        // firstTick 12 and lastTick 50.
        for (var cue : DebugTraceController.entityCues()) {
            String key = childKey(cue.entityType, cue.className);
            MutableNode node = map.get(key);
            if (node == null) {
                node = new MutableNode(key, readable(cue.className), cue.entityType, cue.className, 0, cue.spawnTick, cue.spawnTick + cue.durationTicks(), false);
                map.put(key, node);
            }
            node.instances++;
            node.firstTick = Math.min(node.firstTick, cue.spawnTick);
            node.lastTick = Math.max(node.lastTick, cue.spawnTick + cue.durationTicks());
        }
        // Sound and particle sources that no entity cue covered still get a node, so they can be
        // selected.
        for (var cue : DebugTraceController.soundCues()) ensureSourceNode(map, cue.sourceEntityType(), cue.tick());
        for (var cue : DebugTraceController.particleCues()) ensureSourceNode(map, cue.sourceEntityType(), cue.tick());
        ArrayList<Node> out = new ArrayList<>();
        for (MutableNode n : map.values()) out.add(n.freeze());
        // Sorting the subList reorders the backing list in place and leaves the root at index 0.
        if (out.size() > 1) out.subList(1, out.size()).sort(Comparator.comparingInt(Node::firstTick).thenComparing(Node::label));
        return out;
    }

    /**
     * A root, null or blank key lists only catalogue hooks. Any other key lists only live cues
     * whose source maps to that key, merged into one event per non-blank hook id.
     */
    public static List<Event> events(String sourceKey) {
        LinkedHashMap<String, MutableEvent> map = new LinkedHashMap<>();
        boolean rootRequested = ROOT.equals(sourceKey) || sourceKey == null || sourceKey.isBlank();
        if (rootRequested) {
            // Root events come from the ability catalogue, so they are listed
            // even before any live cue has fired for the selected ability.
            LivingEntity b = boss();
            int i = 0;
            for (var hook : AbilityAssetCatalog.hooks(b, selectedAbility())) {
                MutableEvent e = new MutableEvent(hook.id(), hook.name(), hook.order(), ROOT,
                        b == null ? 0 : b.m_20185_(), b == null ? 0 : b.m_20186_(), b == null ? 0 : b.m_20189_());
                for (var a : hook.assets()) switch (a.kind()) {
                    case ANIMATION -> e.animations++;
                    case SOUND -> e.sounds++;
                    case VOICE -> e.voices++;
                    case PARTICLE -> e.particles++;
                    case EFFECT -> e.effects++;
                }
                // The tick is at least the hook's index in the catalogue list, so equal orders
                // still spread out. For example, orders 0, 0, 5 become ticks 0, 1, 5.
                e.tick = Math.max(i++, hook.order());
                // A repeated hook id replaces the earlier event but keeps its original insertion
                // slot.
                map.put(hook.id(), e);
            }
        }
        if (!rootRequested) for (var cue : DebugTraceController.soundCues()) {
            String key = sourceKey(cue.sourceEntityType());
            if (!matches(sourceKey, key)) continue;
            String id = safeLiveHook(cue.hookId()); if (id == null) continue;
            // The first cue for a hook fixes its label, source and position; later cues only lower
            // the tick to the earliest one and add to the counts.
            MutableEvent e = map.computeIfAbsent(id, ignored -> new MutableEvent(id, friendlyHook(cue.hookLabel()), cue.tick(), key, cue.x(), cue.y(), cue.z()));
            e.tick = Math.min(e.tick, cue.tick());
            if (cue.voice()) e.voices++; else e.sounds++;
        }
        if (!rootRequested) for (var cue : DebugTraceController.particleCues()) {
            String key = sourceKey(cue.sourceEntityType());
            if (!matches(sourceKey, key)) continue;
            String id = safeLiveHook(cue.hookId()); if (id == null) continue;
            // Particle events take the cue's hook position, not the particle's own coordinates.
            MutableEvent e = map.computeIfAbsent(id, ignored -> new MutableEvent(id, friendlyHook(cue.hookLabel()), cue.tick(), key, cue.hookX(), cue.hookY(), cue.hookZ()));
            e.tick = Math.min(e.tick, cue.tick());
            e.particles++;
        }
        if (!rootRequested) for (var cue : DebugTraceController.textureCues()) {
            String key = sourceKey(cue.sourceEntityType());
            // Renderer-tagged texture cues are skipped. Texture events carry an all-zero position,
            // so entitiesForEvent matches them by tick alone.
            if (!matches(sourceKey, key) || isRendererNoise(cue.hookId(), cue.hookLabel())) continue;
            String id = safeLiveHook(cue.hookId()); if (id == null) continue;
            MutableEvent e = map.computeIfAbsent(id, ignored -> new MutableEvent(id, friendlyHook(cue.hookLabel()), cue.tick(), key, 0, 0, 0));
            e.tick = Math.min(e.tick, cue.tick());
            e.effects++;
        }
        ArrayList<Event> out = new ArrayList<>();
        for (MutableEvent e : map.values()) out.add(e.freeze());
        // Ties on tick are broken by label.
        out.sort(Comparator.comparingInt(Event::tick).thenComparing(Event::label));
        return out;
    }

    /**
     * For the root, builds SoundCue values from catalogue assets of the requested kind, keyed by
     * hook id and resource id so that a later duplicate replaces the earlier one. For other keys,
     * keeps the first live cue per hook id and event id. Built cues take a first argument counting
     * up from -100000, the boss position, and -1 as entity id when there is no boss.
     */
    public static List<DebugTraceController.SoundCue> sounds(String sourceKey, boolean voices) {
        LinkedHashMap<String, DebugTraceController.SoundCue> unique = new LinkedHashMap<>();
        if (ROOT.equals(sourceKey) || sourceKey == null || sourceKey.isBlank()) {
            LivingEntity b = boss(); int seq=-100000;
            Map<String, String> hookLabels = catalogHookLabels(b, selectedAbility());
            for (var a : AbilityAssetCatalog.assets(b, selectedAbility())) {
                // With voices set only VOICE assets pass, otherwise only SOUND assets; every other
                // kind is skipped.
                if (voices ? a.kind() != AbilityAssetCatalog.Kind.VOICE : a.kind() != AbilityAssetCatalog.Kind.SOUND) continue;
                // The catalogue hook name wins over the asset's own hookName whenever the hook id
                // appears in the hooks list.
                var c = new DebugTraceController.SoundCue(seq++, a.order(), a.resourceId(), a.resourceId(), 1f, 1f, b == null ? 0 : b.m_20185_(), b == null ? 0 : b.m_20186_(), b == null ? 0 : b.m_20189_(), "HOSTILE", a.hookId(), hookLabels.getOrDefault(a.hookId(), a.hookName()), b == null ? -1 : b.m_19879_(), bossType(), voices);
                unique.put(a.hookId()+"|"+a.resourceId(), c);
            }
        }
        if (!ROOT.equals(sourceKey) && sourceKey != null && !sourceKey.isBlank()) {
            for (var cue : DebugTraceController.soundCues()) if (cue.voice()==voices && matches(sourceKey, sourceKey(cue.sourceEntityType()))) unique.putIfAbsent(cue.hookId()+"|"+cue.eventId(), cue);
        }
        ArrayList<DebugTraceController.SoundCue> out = new ArrayList<>(unique.values());
        // Ties on tick are broken by the friendly resource name.
        out.sort(Comparator.comparingInt(DebugTraceController.SoundCue::tick).thenComparing(c -> AbilityAssetCatalog.friendlyResourceName(c.eventId())));
        return out;
    }

    /**
     * Follows the same split as sounds: PARTICLE assets for the root, and the first live cue per
     * hook and particle id otherwise. The boss position fills both coordinate triples of each
     * built cue.
     */
    public static List<DebugTraceController.ParticleCue> particles(String sourceKey) {
        LinkedHashMap<String, DebugTraceController.ParticleCue> unique = new LinkedHashMap<>();
        if (ROOT.equals(sourceKey) || sourceKey == null || sourceKey.isBlank()) {
            LivingEntity b = boss(); int seq=-100000;
            Map<String, String> hookLabels = catalogHookLabels(b, selectedAbility());
            for (var a : AbilityAssetCatalog.assets(b, selectedAbility())) {
                if (a.kind()!=AbilityAssetCatalog.Kind.PARTICLE) continue; var c = new DebugTraceController.ParticleCue(seq++, a.order(), a.resourceId(), b == null ? 0 : b.m_20185_(), b == null ? 0 : b.m_20186_(), b == null ? 0 : b.m_20189_(), a.hookId(), hookLabels.getOrDefault(a.hookId(), a.hookName()), b == null ? -1 : b.m_19879_(), bossType(), b == null ? 0 : b.m_20185_(), b == null ? 0 : b.m_20186_(), b == null ? 0 : b.m_20189_()); unique.put(a.hookId()+"|"+a.resourceId(), c);
            }
        }
        if (!ROOT.equals(sourceKey) && sourceKey != null && !sourceKey.isBlank()) for (var cue : DebugTraceController.particleCues()) if (matches(sourceKey, sourceKey(cue.sourceEntityType()))) unique.putIfAbsent(cue.hookId()+"|"+cue.particleId(), cue);
        ArrayList<DebugTraceController.ParticleCue> out = new ArrayList<>(unique.values());
        out.sort(Comparator.comparingInt(DebugTraceController.ParticleCue::tick).thenComparing(c -> AbilityAssetCatalog.friendlyResourceName(c.particleId())));
        return out;
    }

    /**
     * Root effects come from EFFECT assets and carry the boss's simple class name. Live texture
     * cues are filtered by source key and renderer noise before being deduplicated on hook and
     * texture id.
     */
    public static List<DebugTraceController.TextureCue> effects(String sourceKey) {
        LinkedHashMap<String, DebugTraceController.TextureCue> unique = new LinkedHashMap<>();
        if (ROOT.equals(sourceKey) || sourceKey == null || sourceKey.isBlank()) {
            LivingEntity b = boss();
            Map<String, String> hookLabels = catalogHookLabels(b, selectedAbility());
            for (var a : AbilityAssetCatalog.assets(b, selectedAbility())) {
                if (a.kind() != AbilityAssetCatalog.Kind.EFFECT) continue;
                var c = new DebugTraceController.TextureCue(a.order(), a.resourceId(), a.hookId(), hookLabels.getOrDefault(a.hookId(), a.hookName()), b == null ? -1 : b.m_19879_(), bossType(), b == null ? "" : b.getClass().getSimpleName());
                unique.put(a.hookId()+"|"+a.resourceId(), c);
            }
        }
        if (!ROOT.equals(sourceKey) && sourceKey != null && !sourceKey.isBlank()) {
            for (var cue : DebugTraceController.textureCues()) {
                if (matches(sourceKey, sourceKey(cue.sourceEntityType())) && !isRendererNoise(cue.hookId(), cue.hookLabel())) unique.putIfAbsent(cue.hookId()+"|"+cue.textureId(), cue);
            }
        }
        ArrayList<DebugTraceController.TextureCue> out = new ArrayList<>(unique.values());
        out.sort(Comparator.comparingInt(DebugTraceController.TextureCue::tick).thenComparing(c -> AbilityAssetCatalog.friendlyResourceName(c.textureId())));
        return out;
    }

    /**
     * Maps hook id to display name; if an id repeats, the last name is kept.
     */
    private static Map<String, String> catalogHookLabels(LivingEntity boss, String ability) {
        LinkedHashMap<String, String> labels = new LinkedHashMap<>();
        for (var hook : AbilityAssetCatalog.hooks(boss, ability)) labels.put(hook.id(), hook.name());
        return labels;
    }

    /**
     * Reads only root catalogue sounds, so a hook id that exists only in live cues yields an empty
     * list; hookId must not be null.
     */
    public static List<DebugTraceController.SoundCue> soundsForEvent(String hookId, boolean voices) {
        ArrayList<DebugTraceController.SoundCue> out = new ArrayList<>();
        for (var c : sounds(ROOT, voices)) if (hookId.equals(c.hookId())) out.add(c);
        return out;
    }

    public static List<DebugTraceController.ParticleCue> particlesForEvent(String hookId) {
        ArrayList<DebugTraceController.ParticleCue> out = new ArrayList<>();
        for (var c : particles(ROOT)) if (hookId.equals(c.hookId())) out.add(c);
        return out;
    }

    public static List<DebugTraceController.TextureCue> effectsForEvent(String hookId) {
        ArrayList<DebugTraceController.TextureCue> out = new ArrayList<>();
        for (var c : effects(ROOT)) if (hookId.equals(c.hookId())) out.add(c);
        return out;
    }

    /**
     * Searches catalogue events first, then each helper node's live events in node order, and
     * returns the first match. A hook id found in both resolves to the catalogue event.
     */
    @Nullable public static Event event(String hookId) {
        if (hookId == null || hookId.isBlank()) return null;
        for (Event e : events(ROOT)) if (hookId.equals(e.hookId())) return e;
        for (Node n : nodes()) if (!n.root()) for (Event e : events(n.key())) if (hookId.equals(e.hookId())) return e;
        return null;
    }

    /**
     * Collects helper nodes linked to an event: its own source when that is not the root, plus the
     * source of each entity cue spawned within 2 ticks of the event and, when it has a position,
     * within 16 units of it. For example, an event at tick 40 at (0,64,0) picks a cue at tick 42
     * at (3,64,4), distance 5, but not one at tick 43.
     */
    public static List<Node> entitiesForEvent(String hookId) {
        Event event = event(hookId);
        if (event == null) return List.of();
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (!ROOT.equals(event.sourceKey())) keys.add(event.sourceKey());
        // An all-zero position counts as none, which covers texture events and catalogue events
        // without a boss.
        boolean hasPosition = Math.abs(event.x()) + Math.abs(event.y()) + Math.abs(event.z()) > 0.000001;
        for (var cue : DebugTraceController.entityCues()) {
            if (Math.abs(cue.spawnTick - event.tick()) > 2) continue;
            if (hasPosition) {
                double dx = cue.x - event.x(), dy = cue.y - event.y(), dz = cue.z - event.z();
                if (dx*dx + dy*dy + dz*dz > 16*16) continue;
            }
            keys.add(childKey(cue.entityType, cue.className));
        }
        ArrayList<Node> out = new ArrayList<>();
        // Output follows the order of nodes(), and keys with no matching node are dropped.
        for (Node n : nodes()) if (!n.root() && keys.contains(n.key())) out.add(n);
        return out;
    }

    /**
     * The root counts as one. Otherwise this counts entity cues whose type and class produce this
     * key, so keys created only from sound or particle sources give 0.
     */
    public static int helperInstances(String nodeKey) {
        if (ROOT.equals(nodeKey)) return 1;
        int c=0; for (var e : DebugTraceController.entityCues()) if (nodeKey.equals(childKey(e.entityType, e.className))) c++; return c;
    }

    /**
     * Blank types and the boss's own type map to the root. Otherwise the first entity cue with
     * this type supplies the class; without one, the class is shortId of the type, so "mod:spike"
     * gives "entity:mod:spike|spike", the same key ensureSourceNode builds.
     */
    public static String sourceKey(String sourceType) {
        if (sourceType == null || sourceType.isBlank() || sourceType.equals(bossType())) return ROOT;
        for (var c : DebugTraceController.entityCues()) if (sourceType.equals(c.entityType)) return childKey(c.entityType, c.className);
        return childKey(sourceType, shortId(sourceType));
    }

    /**
     * Null parts become empty strings, and the parts are joined by '|', which entityTypeFromKey
     * and classNameFromKey split on.
     */
    public static String childKey(String entityType, String className) { return "entity:" + (entityType == null ? "" : entityType) + "|" + (className == null ? "" : className); }

    /**
     * Returns the text between the "entity:" prefix and the first '|', or the whole remainder when
     * there is no '|'. Root, null and other keys give an empty string.
     */
    public static String entityTypeFromKey(String nodeKey) {
        if (nodeKey == null || ROOT.equals(nodeKey)) return "";
        if (!nodeKey.startsWith("entity:")) return "";
        String body = nodeKey.substring("entity:".length());
        int split = body.indexOf('|');
        return split < 0 ? body : body.substring(0, split);
    }

    /**
     * Takes everything after the first '|'; without one it returns shortId of the whole key, so
     * "entity:mod:spike" gives "spike".
     */
    public static String classNameFromKey(String nodeKey) {
        if (nodeKey == null || !nodeKey.startsWith("entity:")) return "";
        int split = nodeKey.indexOf('|');
        return split < 0 ? shortId(nodeKey) : nodeKey.substring(split + 1);
    }

    /**
     * The root keeps its own key; a helper gets its type and class joined by '|' without the
     * prefix.
     */
    public static String helperAnimationKey(String nodeKey) {
        return ROOT.equals(nodeKey) ? ROOT : entityTypeFromKey(nodeKey) + "|" + classNameFromKey(nodeKey);
    }

    /**
     * Null, blank and root requests match every source.
     */
    private static boolean matches(String requested, String actual) { return requested == null || requested.isBlank() || ROOT.equals(requested) || requested.equals(actual); }
    /**
     * Case-insensitive check of hook id and label for a render prefix, renderer call names and a
     * few specific render labels.
     */
    private static boolean isRendererNoise(String id, String label) {
        String idLower = id == null ? "" : id.toLowerCase();
        String labelLower = label == null ? "" : label.toLowerCase();
        return idLower.startsWith("render:") || labelLower.startsWith("render ")
                || idLower.contains("renderer#render") || labelLower.contains("renderer.render")
                || labelLower.contains("render avelation") || labelLower.contains("render pryzene")
                || labelLower.contains("render twilight");
    }
    /**
     * Null and blank hook ids become null, so callers skip the cue.
     */
    @Nullable private static String safeLiveHook(String id) { return id == null || id.isBlank() ? null : id; }
    private static String friendlyHook(String label) { return AbilityAssetCatalog.friendlyResourceName(label == null ? "Event" : label); }
    /**
     * A node that already has this entity type only widens its tick range. Otherwise a node keyed
     * by the type and its shortId is added with one instance and a zero-length range at the tick.
     * Blank types and the boss type are ignored because they belong to the root.
     */
    private static void ensureSourceNode(Map<String, MutableNode> map, String sourceType, int tick) {
        if (sourceType == null || sourceType.isBlank() || sourceType.equals(bossType())) return;
        for (MutableNode n : map.values()) if (sourceType.equals(n.entityType)) { n.firstTick=Math.min(n.firstTick,tick); n.lastTick=Math.max(n.lastTick,tick); return; }
        String className = shortId(sourceType); String key=childKey(sourceType,className); map.putIfAbsent(key, new MutableNode(key, readable(className), sourceType, className, 1, tick, tick, false));
    }
    private static String readable(String raw) { return AbilityAssetCatalog.friendlyResourceName(raw == null ? "Ability Entity" : raw); }
    /**
     * Keeps the text after the last ':' or '.', so "a.b.Spike" gives "Spike"; null gives "entity".
     */
    private static String shortId(String text) { if (text == null) return "entity"; int i = Math.max(text.lastIndexOf(':'), text.lastIndexOf('.')); return i >= 0 ? text.substring(i + 1) : text; }

    /**
     * Accumulator for nodes(); freeze raises instances to at least 1, so an entity-cue node
     * created with 0 reports its real count.
     */
    private static final class MutableNode { final String key; final String label; final String entityType; final String className; int instances; int firstTick; int lastTick; final boolean root; MutableNode(String k,String l,String e,String cls,int inst,int ft,int lt,boolean r){key=k;label=l;entityType=e;className=cls;instances=inst;firstTick=ft;lastTick=lt;root=r;} Node freeze(){return new Node(key,label,entityType,className,Math.max(1,instances),firstTick,lastTick,root);} }
    /**
     * Accumulator for events(); only the tick and the counts change after construction.
     */
    private static final class MutableEvent { final String hookId; final String label; int tick; final String sourceKey; int animations; int sounds; int voices; int particles; int effects; final double x; final double y; final double z; MutableEvent(String h,String l,int t,String s,double xx,double yy,double zz){hookId=h;label=l;tick=t;sourceKey=s;x=xx;y=yy;z=zz;} Event freeze(){return new Event(hookId,label,tick,sourceKey,animations,sounds,voices,particles,effects,x,y,z);} }
}

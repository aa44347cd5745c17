/*
 * Keeps editable render-pose offsets for rigs keyed "entityType|className": one base transform and
 * an optional tick-sorted set of keyed transforms per rig. Selection walks DebugTraceController's
 * entity cues, collapsing cues that share a key into one rig. Edits go to the base or to a tick
 * key, and each edit rewrites the whole JSON file under the game directory. Loading is lazy and
 * happens once on first use. apply applies the transform in effect at the entity's tick to the
 * pose, but only for boss scene entities while a debug entity id is set.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.debug.DebugFreezeController;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Helper-only animation transform data.
 *
 * This only transforms the render pose of boss scene entities; base transforms
 * and per-tick keys are stored per entity type and class.
 */
public final class DebugEntityAnimationController {
    /**
     * Toggling always flips between the two modes.
     */
    public enum Mode { TRANSLATE, ROTATE; public Mode toggle(){ return this==TRANSLATE?ROTATE:TRANSLATE; } }
    /**
     * Mutable and shared by reference. With scale defaulting to 1, a fresh instance is the
     * identity: no offset, no rotation.
     */
    public static final class Transform { public double x,y,z; public float rx,ry,rz; public float scale=1F; }
    private static final Gson GSON=new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Transform> BASE=new HashMap<>();
    /**
     * Tick maps are sorted, so floorEntry finds the latest key at or before a tick.
     */
    private static final Map<String, NavigableMap<Integer,Transform>> KEYS=new HashMap<>();
    /**
     * Set true on the first ensureLoaded call, even if the read fails.
     */
    private static boolean loaded=false;
    private static int selectedCueIndex=0;
    /**
     * An empty string means no rig is chosen yet. selectedCue fills it in from selectedCueIndex.
     */
    private static String selectedHelperKey="";
    private static Mode mode=Mode.ROTATE;
    /**
     * Kept within 0.05 to 45 by adjustStep and persisted as edit_step.
     */
    private static float editStep=5F;
    private DebugEntityAnimationController(){}

    public static int selectedCueIndex(){return selectedCueIndex;}
    public static Mode mode(){return mode;}
    public static void toggleMode(){mode=mode.toggle();saveNow();}
    public static float editStep(){return editStep;}
    /**
     * Clamped: 44 + 5 gives 45, and 0.1 - 0.1 gives 0.05.
     */
    public static void adjustStep(float d){editStep=Math.max(0.05F,Math.min(45F,editStep+d));saveNow();}
    /**
     * LinkedHashSet removes duplicate rig keys and keeps the order in which each key first
     * appears.
     */
    private static List<String> uniqueCueKeys(){LinkedHashSet<String> keys=new LinkedHashSet<>();for(DebugTraceController.EntityCue cue:DebugTraceController.entityCues())keys.add(cue.entityType+"|"+cue.className);return new ArrayList<>(keys);}
    /** Cycle unique helper rigs, not raw cues. Two simultaneous instances of one mob stay one selectable helper. */
    public static void cycleCue(int d){List<String> keys=uniqueCueKeys();if(keys.isEmpty())return;int idx=selectedHelperKey.isBlank()?-1:keys.indexOf(selectedHelperKey);if(idx<0)idx=0;else idx=Math.floorMod(idx+d,keys.size());selectedHelperKey=keys.get(idx);List<DebugTraceController.EntityCue> list=DebugTraceController.entityCues();for(int i=0;i<list.size();i++){if((list.get(i).entityType+"|"+list.get(i).className).equals(selectedHelperKey)){selectedCueIndex=i;break;}}}
    /** Select an explicit helper rig by key. */
    public static void selectKey(String key){if(key==null||key.isBlank())return;selectedHelperKey=key;List<DebugTraceController.EntityCue> list=DebugTraceController.entityCues();for(int i=0;i<list.size();i++){DebugTraceController.EntityCue cue=list.get(i);String cueKey=cue.entityType+"|"+cue.className;if(cueKey.equals(key)){selectedCueIndex=i;return;}}}
    /**
     * With no key chosen, the index is wrapped into range and that cue's key is adopted. Otherwise
     * the index moves to the first cue matching the key. If no cue matches any more, the selection
     * falls back to the first cue and the key is cleared.
     */
    @Nullable public static DebugTraceController.EntityCue selectedCue(){ensureLoaded();List<DebugTraceController.EntityCue> list=DebugTraceController.entityCues();if(list.isEmpty())return null;if(selectedHelperKey.isBlank()){selectedCueIndex=Math.floorMod(selectedCueIndex,list.size());DebugTraceController.EntityCue cue=list.get(selectedCueIndex);selectedHelperKey=cue.entityType+"|"+cue.className;return cue;}for(int i=0;i<list.size();i++){DebugTraceController.EntityCue cue=list.get(i);if((cue.entityType+"|"+cue.className).equals(selectedHelperKey)){selectedCueIndex=i;return cue;}}selectedHelperKey="";selectedCueIndex=0;return list.get(0);}
    /**
     * Returns the first cue with the selected key whose entityId resolves in mc.f_91073_, so a
     * second instance of the same rig can stand in when the first is gone.
     */
    @Nullable public static Entity selectedEntity(){DebugTraceController.EntityCue selected=selectedCue();Minecraft mc=Minecraft.m_91087_();if(selected==null||mc.f_91073_==null)return null;String key=selectedKey();for(DebugTraceController.EntityCue cue:DebugTraceController.entityCues())if((cue.entityType+"|"+cue.className).equals(key)){Entity entity=mc.f_91073_.m_6815_(cue.entityId);if(entity!=null)return entity;}return null;}
    /**
     * Returns an empty string when there are no cues.
     */
    public static String selectedKey(){if(!selectedHelperKey.isBlank())return selectedHelperKey;DebugTraceController.EntityCue cue=selectedCue();return cue==null?"":cue.entityType+"|"+cue.className;}
    /**
     * Uses the selected entity's f_19797_, floored at 0. The result is 0 when no entity resolves.
     */
    public static int currentTick(){Entity e=selectedEntity();return e==null?0:Math.max(0,e.f_19797_);}
    /**
     * Builds a key of the same "type|SimpleClassName" shape as the cue keys. It falls back to the
     * type's toString when the registry returns no id.
     */
    private static String key(Entity entity){ResourceLocation id=BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());return (id==null?entity.m_6095_().toString():id.toString())+"|"+entity.getClass().getSimpleName();}
    /**
     * Creates and stores an identity base on first access, so a later save writes it out.
     */
    public static Transform base(String key){return BASE.computeIfAbsent(key,k->new Transform());}
    /**
     * Keys at ticks 10 and 30 give tick 25 the key from tick 10, while tick 5 falls back to the
     * base. The live object is returned, not a copy.
     */
    public static Transform effective(String key,int tick){NavigableMap<Integer,Transform> map=KEYS.get(key);if(map!=null){Map.Entry<Integer,Transform> e=map.floorEntry(Math.max(0,tick));if(e!=null)return e.getValue();}return base(key);}
    /**
     * A new key starts as a copy of whatever is in effect at that tick, so editing it changes
     * nothing until a delta is added. The copy also keeps the new key from sharing an object with
     * the base or an earlier key.
     */
    private static Transform keyAt(String key,int tick){NavigableMap<Integer,Transform> map=KEYS.computeIfAbsent(key,k->new TreeMap<>());int t=Math.max(0,tick);return map.computeIfAbsent(t,k->copy(effective(key,t)));}
    public static boolean hasKey(String key,int tick){NavigableMap<Integer,Transform> m=KEYS.get(key);return m!=null&&m.containsKey(Math.max(0,tick));}
    public static int keyCount(String key){NavigableMap<Integer,Transform> m=KEYS.get(key);return m==null?0:m.size();}
    /**
     * An empty tick map is removed, so keyCount reads 0 and the rig no longer counts as having
     * keys. The file is saved only if the rig had a tick map.
     */
    public static void deleteKey(String key,int tick){NavigableMap<Integer,Transform> m=KEYS.get(key);if(m!=null){m.remove(Math.max(0,tick));if(m.isEmpty())KEYS.remove(key);saveNow();}}
    /**
     * Timed edits create or modify the key at this tick; untimed edits go to the base. Any axis
     * other than 0 or 1 goes to z.
     */
    public static void adjustPosition(String key,int tick,boolean timed,int axis,double delta){Transform t=timed?keyAt(key,tick):base(key);if(axis==0)t.x+=delta;else if(axis==1)t.y+=delta;else t.z+=delta;saveNow();}
    public static void adjustRotation(String key,int tick,boolean timed,int axis,float delta){Transform t=timed?keyAt(key,tick):base(key);if(axis==0)t.rx+=delta;else if(axis==1)t.ry+=delta;else t.rz+=delta;saveNow();}
    /**
     * Scale is clamped to 0.1 to 4.
     */
    public static void adjustScale(String key,int tick,boolean timed,float delta){Transform t=timed?keyAt(key,tick):base(key);t.scale=Math.max(.1F,Math.min(4F,t.scale+delta));saveNow();}
    /**
     * Resets to the identity. In timed mode this creates a key even where none existed, which
     * overrides the base from this tick onward.
     */
    public static void reset(String key,int tick,boolean timed){if(timed)KEYS.computeIfAbsent(key,k->new TreeMap<>()).put(Math.max(0,tick),new Transform());else BASE.put(key,new Transform());saveNow();}
    /**
     * Locale.ROOT keeps decimal points independent of the user's locale.
     */
    public static String summary(String key,int tick){Transform t=effective(key,tick);return String.format(Locale.ROOT,"Pos %.2f %.2f %.2f  Rot %.1f %.1f %.1f  Scale %.2f  Keys %d",t.x,t.y,t.z,t.rx,t.ry,t.rz,t.scale,keyCount(key));}
    /**
     * Rigs with no stored base or keys are left untouched. The order is translate, then rotations
     * rx, ry, rz, then uniform scale, so the offset is not scaled or rotated by the rig's own
     * values.
     */
    public static void apply(PoseStack pose,Entity entity){if(entity==null||DebugFreezeController.getClientDebugEntityId()<0||!DebugFreezeController.isBossSceneEntity(entity))return;ensureLoaded();String key=key(entity);if(!BASE.containsKey(key)&&!KEYS.containsKey(key))return;Transform t=effective(key,Math.max(0,entity.f_19797_));pose.m_85837_(t.x,t.y,t.z);pose.m_252781_(Axis.f_252529_.m_252977_(t.rx));pose.m_252781_(Axis.f_252436_.m_252977_(t.ry));pose.m_252781_(Axis.f_252403_.m_252977_(t.rz));pose.m_85841_(t.scale,t.scale,t.scale);}

    /**
     * Resolved under the directory from mc.f_91069_.
     */
    private static Path path(){Minecraft mc=Minecraft.m_91087_();return mc.f_91069_.toPath().resolve("pelsaria_debug_exports/helper_animation_projects/helper_animation_tracks.json");}
    private static JsonObject transformJson(Transform t){JsonObject o=new JsonObject();o.addProperty("x",t.x);o.addProperty("y",t.y);o.addProperty("z",t.z);o.addProperty("rx",t.rx);o.addProperty("ry",t.ry);o.addProperty("rz",t.rz);o.addProperty("scale",t.scale);return o;}
    /**
     * Missing fields keep their defaults, so an entry without "scale" loads with scale 1.
     */
    private static Transform transformFrom(JsonObject o){Transform t=new Transform();if(o.has("x"))t.x=o.get("x").getAsDouble();if(o.has("y"))t.y=o.get("y").getAsDouble();if(o.has("z"))t.z=o.get("z").getAsDouble();if(o.has("rx"))t.rx=o.get("rx").getAsFloat();if(o.has("ry"))t.ry=o.get("ry").getAsFloat();if(o.has("rz"))t.rz=o.get("rz").getAsFloat();if(o.has("scale"))t.scale=o.get("scale").getAsFloat();return t;}
    /**
     * loaded is set before reading, so a failed parse is never retried. Entries read before an
     * exception stay, and the unread file is copied aside so a later save cannot lose it. A
     * repeated tick keeps the later entry. Empty key arrays are dropped.
     */
    private static void ensureLoaded(){if(loaded)return;loaded=true;Path p=path();if(!Files.isRegularFile(p))return;try{JsonObject r=JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();if(r.has("edit_step"))editStep=r.get("edit_step").getAsFloat();if(r.has("tracks"))for(Map.Entry<String,JsonElement> e:r.getAsJsonObject("tracks").entrySet()){JsonObject o=e.getValue().getAsJsonObject();if(o.has("base"))BASE.put(e.getKey(),transformFrom(o.getAsJsonObject("base")));if(o.has("keys")){NavigableMap<Integer,Transform> map=new TreeMap<>();for(JsonElement el:o.getAsJsonArray("keys")){JsonObject k=el.getAsJsonObject();map.put(k.get("tick").getAsInt(),transformFrom(k));}if(!map.isEmpty())KEYS.put(e.getKey(),map);}}}catch(Exception failed){DevelopmentExportController.keepUnreadableCopy(p);}}
    /**
     * Loads first so a save before any read cannot replace the file with empty maps. Rig names are
     * the union of both maps, sorted for stable output. Every rig gets a base entry, and keys are
     * written in tick order with a "tick" field. Write failures are ignored, so the in-memory
     * edits remain.
     */
    public static void saveNow(){ensureLoaded();try{JsonObject r=new JsonObject();r.addProperty("format","pelsaria_helper_animation_v1");r.addProperty("edit_step",editStep);JsonObject tracks=new JsonObject();Set<String> names=new TreeSet<>();names.addAll(BASE.keySet());names.addAll(KEYS.keySet());for(String key:names){JsonObject o=new JsonObject();o.add("base",transformJson(base(key)));NavigableMap<Integer,Transform> map=KEYS.get(key);if(map!=null&&!map.isEmpty()){JsonArray arr=new JsonArray();for(Map.Entry<Integer,Transform> e:map.entrySet()){JsonObject k=transformJson(e.getValue());k.addProperty("tick",e.getKey());arr.add(k);}o.add("keys",arr);}tracks.add(key,o);}r.add("tracks",tracks);Path p=path();Files.createDirectories(p.getParent());Files.writeString(p,GSON.toJson(r), StandardCharsets.UTF_8);}catch(Exception ignored){}}
    /**
     * Field-by-field copy, so edits to the copy leave the source unchanged.
     */
    private static Transform copy(Transform s){Transform t=new Transform();t.x=s.x;t.y=s.y;t.z=s.z;t.rx=s.rx;t.ry=s.ry;t.rz=s.rz;t.scale=s.scale;return t;}
}

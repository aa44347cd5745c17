/*
 * Keeps per-entity tuning overrides for three boss entity types. Each type maps to a fixed table
 * of Variable definitions holding defaults and bounds, and overrides are stored as floats under
 * one compound tag in the entity's persistent data. Reads go through get, which falls back to the
 * table default when nothing is stored, and writes go through set, which clamps to the
 * definition's range. get, set, reset and overridden all reach the storage through a helper that
 * creates the compound tag when it is absent, so even a read leaves an empty tag behind. snapshot
 * merges the table with the current values into JSON.
 */
package com.pelsaria.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static-only holder; every method takes the entity whose persistent data is read or written.
 */
public final class LiveVariableController {
    /**
     * One tunable value. id is the storage key, defaultValue applies when no override is stored,
     * and min..max is the range set clamps to; label, category, description, step and unit are
     * only copied into snapshot output here.
     */
    public record Variable(String id,String label,String category,String description,float defaultValue,float min,float max,float step,String unit){}
    /**
     * Name of the compound tag inside persistent data that holds every override; resetAll removes
     * it as a whole.
     */
    private static final String ROOT="PelsaRiaLiveVariables";
    /**
     * Positional factory that keeps the tables short; its arguments follow the record's field
     * order. Ids such as dash_speed repeat across tables, but each entity only resolves its own
     * table, so stored keys never mix between types.
     */
    private static Variable v(String id,String label,String cat,String desc,float def,float min,float max,float step,String unit){return new Variable(id,label,cat,desc,def,min,max,step,unit);}    private static final List<Variable> AVELATION=List.of(
 v("hover_distance","Hover Distance","Movement","Preferred horizontal distance from the target.",7.3f,1f,18f,.25f,"blocks"),
 v("hover_distance_enraged","Enraged Hover Distance","Movement","Preferred horizontal distance while enraged.",6.2f,1f,18f,.25f,"blocks"),
 v("hover_height","Hover Height","Movement","Vertical offset above the target during normal combat.",1.9f,-1f,8f,.1f,"blocks"),
 v("hover_height_enraged","Enraged Hover Height","Movement","Vertical offset above the target while enraged.",2.25f,-1f,8f,.1f,"blocks"),
 v("hover_follow_strength","Hover Follow Strength","Movement","How aggressively hovering corrects toward its desired point.",.055f,.005f,.25f,.005f,"factor"),
 v("hover_max_speed","Hover Max Speed","Movement","Maximum non-dash hover velocity.",.48f,.05f,2f,.05f,"blocks/tick"),
 v("dash_speed","Dash Speed","Movement","Normal lateral dash velocity.",1.1f,.1f,3f,.05f,"blocks/tick"),
 v("dash_speed_enraged","Enraged Dash Speed","Movement","Lateral dash velocity while enraged.",1.28f,.1f,3f,.05f,"blocks/tick"),
 v("dash_chance","Dash Chance","AI","Chance checked when dash cooldown is ready.",.12f,0f,1f,.01f,"probability"),
 v("dash_chance_enraged","Enraged Dash Chance","AI","Dash chance while enraged.",.19f,0f,1f,.01f,"probability"),
 v("dash_side_min","Dash Side Min","Movement","Minimum sideways displacement chosen for a dash.",4.2f,0f,16f,.25f,"blocks"),
 v("dash_side_span","Dash Side Random Span","Movement","Random amount added to Dash Side Min.",2.6f,0f,16f,.25f,"blocks"),
 v("dash_cooldown_min","Dash Cooldown Min","Timing","Normal minimum delay after a dash.",34f,1f,200f,1f,"ticks"),
 v("dash_cooldown_span","Dash Cooldown Random Span","Timing","Random ticks added to the normal dash delay.",34f,0f,200f,1f,"ticks"),
 v("dash_cooldown_enraged_min","Enraged Dash Cooldown Min","Timing","Enraged minimum delay after a dash.",24f,1f,200f,1f,"ticks"),
 v("dash_cooldown_enraged_span","Enraged Dash Cooldown Span","Timing","Random ticks added to the enraged dash delay.",22f,0f,200f,1f,"ticks"),
 v("clone_count","Clone Count Override","Attack","Optional Clone Gamble override. Unset runtime defaults are 7 in phase 1 and 15 in phase 2.",7f,2f,20f,1f,"count"),
 v("clone_radius_min","Clone Radius Min","Attack","Minimum Clone Gamble ring radius.",4f,1f,16f,.25f,"blocks"),
 v("clone_radius_span","Clone Radius Random Span","Attack","Random radius added to Clone Radius Min.",4.2f,0f,16f,.25f,"blocks"),
 v("mouth_cooldown_min","Mouth Cooldown Min","Hazard","Minimum delay after a Devouring Mouth is created.",50f,1f,240f,1f,"ticks"),
 v("mouth_cooldown_span","Mouth Cooldown Span","Hazard","Random ticks added to mouth cooldown.",27f,0f,240f,1f,"ticks"),
 v("ultimate_duration","Ultimate Duration","Timing","Maximum Chaos Theater choreography duration.",525f,60f,1200f,5f,"ticks"));
    /**
     * Table for Pryzene entities; most movement and timing values come in separate phase-one and
     * phase-two entries, while dash_cooldown_random and the radius and height random spans are
     * shared by both phases.
     */
    private static final List<Variable> PRYZENE=List.of(
 v("hover_height_p1","Phase I Hover Height","Movement","Normal desired height above the target.",2.8f,-1f,10f,.1f,"blocks"),
 v("hover_height_p2","Phase II Hover Height","Movement","Ascendant desired height above the target.",3.5f,-1f,12f,.1f,"blocks"),
 v("hover_ground_ceiling_p1","Phase I Ground Ceiling","Movement","Maximum phase-I height above local ground.",9f,1f,30f,.25f,"blocks"),
 v("hover_target_ceiling_p1","Phase I Target Ceiling","Movement","Maximum phase-I height above target Y.",5.5f,1f,20f,.25f,"blocks"),
 v("dash_speed_p1","Phase I Dash Speed","Movement","Phase-I dash velocity.",.82f,.1f,3f,.05f,"blocks/tick"),
 v("dash_speed_p2","Phase II Dash Speed","Movement","Ascendant dash velocity.",1.02f,.1f,3f,.05f,"blocks/tick"),
 v("dash_duration_p1","Phase I Dash Duration","Timing","Maximum phase-I dash duration.",9f,1f,40f,1f,"ticks"),
 v("dash_duration_p2","Phase II Dash Duration","Timing","Maximum phase-II dash duration.",7f,1f,40f,1f,"ticks"),
 v("dash_cooldown_p1","Phase I Dash Cooldown","Timing","Base cooldown after a phase-I dash.",31f,1f,200f,1f,"ticks"),
 v("dash_cooldown_p2","Phase II Dash Cooldown","Timing","Base cooldown after a phase-II dash.",20f,1f,200f,1f,"ticks"),
 v("dash_cooldown_random","Dash Cooldown Random","Timing","Random ticks added after either dash.",16f,0f,200f,1f,"ticks"),
 v("dash_radius_p1","Phase I Dash Radius","Movement","Minimum target orbit radius chosen for phase-I dash destinations.",6f,1f,20f,.25f,"blocks"),
 v("dash_radius_p2","Phase II Dash Radius","Movement","Minimum target orbit radius chosen for phase-II dash destinations.",5f,1f,20f,.25f,"blocks"),
 v("dash_radius_random","Dash Radius Random","Movement","Random radius added to dash destinations.",5f,0f,20f,.25f,"blocks"),
 v("dash_vertical_min","Dash Height Min","Movement","Minimum vertical offset of a dash destination.",2.5f,-2f,12f,.25f,"blocks"),
 v("dash_vertical_random","Dash Height Random","Movement","Random vertical offset added to dash destinations.",2.5f,0f,12f,.25f,"blocks"),
 v("planet_orbit_speed_p1","Planet Orbit Follow P1","Attack","How quickly phase-I Pryzene follows her planet orbit point.",.42f,.05f,1.5f,.02f,"factor"),
 v("planet_orbit_speed_p2","Planet Orbit Follow P2","Attack","How quickly phase-II Pryzene follows her planet orbit point.",.48f,.05f,1.5f,.02f,"factor"),
 v("planet_orbit_cap_p1","Planet Orbit Speed Cap P1","Attack","Maximum movement speed during phase-I planet orbit.",.62f,.05f,2f,.02f,"blocks/tick"),
 v("planet_orbit_cap_p2","Planet Orbit Speed Cap P2","Attack","Maximum movement speed during phase-II planet orbit.",.78f,.05f,2f,.02f,"blocks/tick"));
    /**
     * Table returned for TwilightSoothsayer entities.
     */
    private static final List<Variable> CATHERYLLA=List.of(
 v("hover_clearance","Hover Clearance","Movement","Desired height above local ground while casting.",2.35f,-1f,10f,.1f,"blocks"),
 v("hover_ground_ceiling","Ground Height Ceiling","Movement","Maximum combat height above local ground.",10.5f,1f,30f,.25f,"blocks"),
 v("hover_target_ceiling","Target Height Ceiling","Movement","Maximum combat height above target Y.",6.5f,1f,24f,.25f,"blocks"),
 v("dash_speed","Dash Speed","Movement","Lateral repositioning velocity.",.76f,.1f,3f,.05f,"blocks/tick"),
 v("dash_duration","Dash Duration","Timing","Maximum duration of a reposition dash.",8f,1f,40f,1f,"ticks"),
 v("dash_cooldown_min","Dash Cooldown Min","Timing","Minimum delay after a successful dash.",34f,1f,200f,1f,"ticks"),
 v("dash_cooldown_span","Dash Cooldown Random Span","Timing","Random ticks added to successful dash cooldown.",24f,0f,200f,1f,"ticks"),
 v("dash_radius_min","Dash Radius Min","Movement","Minimum radius around target used for repositioning.",4.5f,1f,20f,.25f,"blocks"),
 v("dash_radius_span","Dash Radius Random Span","Movement","Random radius added to Dash Radius Min.",3.5f,0f,20f,.25f,"blocks"),
 v("hover_vertical_gain","Hover Vertical Gain","Movement","Strength of vertical correction while hovering.",.10f,.01f,.5f,.01f,"factor"),
 v("hover_vertical_down_cap","Hover Down Speed Cap","Movement","Maximum downward correction speed.",.18f,.02f,1f,.02f,"blocks/tick"),
 v("hover_vertical_up_cap","Hover Up Speed Cap","Movement","Maximum upward correction speed.",.14f,.02f,1f,.02f,"blocks/tick"));
    private LiveVariableController(){}
    /**
     * Mirrors the three instanceof checks in definitions; if the two drift apart, an entity could
     * be reported as supported yet resolve to an empty table.
     */
    public static boolean supports(LivingEntity e){return e instanceof Avelation||e instanceof Pryzene||e instanceof TwilightSoothsayer;}
    /**
     * Unsupported entities get an empty list, so loops over it, including snapshot's, run zero
     * times rather than failing.
     */
    public static List<Variable>definitions(LivingEntity e){if(e instanceof Avelation)return AVELATION;if(e instanceof Pryzene)return PRYZENE;if(e instanceof TwilightSoothsayer)return CATHERYLLA;return List.of();}
    /**
     * Linear scan returning the first match. Returns null both for an unknown id and for an
     * unsupported entity, and callers treat null as "no definition".
     */
    public static Variable definition(LivingEntity e,String id){for(Variable v:definitions(e))if(v.id.equals(id))return v;return null;}
    // 10 is the NBT compound tag type
    private static CompoundTag root(LivingEntity e){CompoundTag data=e.getPersistentData();if(!data.m_128425_(ROOT,10))data.m_128365_(ROOT,new CompoundTag());return data.m_128469_(ROOT);}
    /**
     * The fallback only matters when the id has no definition; for a known id the table default
     * wins. Example: get(e,"dash_speed",5f) on an Avelation with nothing stored returns 1.1, while
     * get(e,"unknown",5f) returns 5. Stored values are returned as-is, without clamping on read.
     */
    public static float get(LivingEntity e,String id,float fallback){Variable d=definition(e,id);float def=d==null?fallback:d.defaultValue;CompoundTag r=root(e);return r.m_128441_(id)?r.m_128457_(id):def;}
    /**
     * An unknown id with nothing stored yields 0.
     */
    public static float get(LivingEntity e,String id){Variable d=definition(e,id);return get(e,id,d==null?0f:d.defaultValue);}
    /**
     * Rounds to the nearest integer for tick and count values. Example: a stored dash_cooldown_min
     * of 33.5 gives 34, and 33.4 gives 33.
     */
    public static int getInt(LivingEntity e,String id,int fallback){return Math.round(get(e,id,fallback));}
    /**
     * Unknown ids are dropped silently, so nothing is written for them. Known ids are clamped
     * before storing. Example: setting Avelation hover_distance to 25 stores 18, and setting it to
     * 0 stores 1.
     */
    public static void set(LivingEntity e,String id,float value){Variable d=definition(e,id);if(d==null)return;root(e).m_128350_(id,Mth.m_14036_(value,d.min,d.max));}
    /**
     * Removing the key makes get fall back to the default again, and overridden turns false for
     * that id.
     */
    public static void reset(LivingEntity e,String id){root(e).m_128473_(id);}
    /**
     * Drops the whole tag instead of going through root; the next access through root recreates it
     * empty.
     */
    public static void resetAll(LivingEntity e){e.getPersistentData().m_128473_(ROOT);}
    /**
     * Presence of the key alone counts as an override, even when the stored value equals the
     * default.
     */
    public static boolean overridden(LivingEntity e,String id){return root(e).m_128441_(id);}
    /**
     * Produces one JSON object per definition in table order, pairing the effective value from get
     * with the static metadata and the overridden flag. Since get and overridden both touch root,
     * taking a snapshot also creates the storage tag if it was missing.
     */
    public static JsonObject snapshot(LivingEntity e){JsonObject out=new JsonObject();out.addProperty("format","pelsaria_live_variables_v1");out.addProperty("entity_uuid",e.m_20148_().toString());out.addProperty("persistence","per-entity NBT; values survive world reload");JsonArray vars=new JsonArray();for(Variable d:definitions(e)){JsonObject o=new JsonObject();o.addProperty("id",d.id);o.addProperty("label",d.label);o.addProperty("category",d.category);o.addProperty("description",d.description);o.addProperty("value",get(e,d.id));o.addProperty("default",d.defaultValue);o.addProperty("min",d.min);o.addProperty("max",d.max);o.addProperty("step",d.step);o.addProperty("unit",d.unit);o.addProperty("overridden",overridden(e,d.id));vars.add(o);}out.add("variables",vars);return out;}
}

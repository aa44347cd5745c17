/*
 * Keeps client-side debug editing sessions that decide which humanoid model bone each prop of the
 * Avelation, Pryzene and Vampire entities is rendered on, and saves them as one JSON project per
 * entity type. Sessions are keyed by UUID and live in static state; only one entity is selected at
 * a time, and the editing methods act on that selection through session() and selectedEntity().
 * Prop position, rotation and scale live in DebugHeldTransformController under the entity's
 * numeric id, so this class moves them whenever that id changes. Edits call markDirty, and tick
 * autosaves 40 calls later. Render code calls applyAnchor and captureRenderedAnchor, while
 * worldAnchor gives the editor a world position for the prop.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.Vampire;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * All state is static and the constructor is private, so every caller shares one selection, one
 * set of sessions and one anchor cache.
 */
public final class BoneAttachmentController {
    /**
     * The gizmo mode is kept only in the session and toJson does not write it, so each new session
     * starts in TRANSLATE.
     */
    public enum GizmoMode { TRANSLATE, ROTATE; public GizmoMode toggle(){ return this == TRANSLATE ? ROTATE : TRANSLATE; } }
    /**
     * Declaration order matters because cycleBone steps by ordinal and wraps. ENTITY falls to the
     * no-op branch in applyAnchor, so a prop on it stays in the entity's root space. label() turns
     * RIGHT_HAND into "right hand".
     */
    public enum Bone { ENTITY, HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_HAND, LEFT_HAND, RIGHT_LEG, LEFT_LEG; public String label(){ return name().toLowerCase(Locale.ROOT).replace('_', ' '); } }
    /**
     * Entries are only ever added to SESSIONS here, so a session stays for as long as the class is
     * loaded, and reselecting a UUID reuses it. Pretty printing keeps the saved project files
     * readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create(); private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * A prop's position in this list is the value stored in Session.propIndex and saved as
     * selected_prop. The keys must match the strings used in propForAbility, the seed methods and
     * builtInAvelationPropTransform.
     */
    private static final List<PropDefinition> AVELATION_PROPS = List.of(new PropDefinition("avelation_ball", "Ricochet Ball", Bone.RIGHT_HAND, 0), new PropDefinition("avelation_chaos_object", "Chaos Object", Bone.RIGHT_HAND, 1), new PropDefinition("avelation_coin", "Coin", Bone.RIGHT_HAND, 2), new PropDefinition("avelation_whip", "Right Whip", Bone.RIGHT_HAND, 3), new PropDefinition("avelation_whip_left", "Left Whip", Bone.LEFT_HAND, 3), new PropDefinition("avelation_box", "Blind Box", Bone.RIGHT_HAND, 5));
    private static final List<PropDefinition> PRYZENE_PROPS = List.of(new PropDefinition("pryzene_bow", "Aurora Bow", Bone.RIGHT_ARM, 0));
    private static final List<PropDefinition> VAMPIRE_PROPS = List.of(new PropDefinition("vampire_scythe", "Vampire Scythe", Bone.RIGHT_HAND, 1));
    /**
     * RENDERED_ANCHORS is keyed by "uuid|propKey". A selectedId of -1 means no id is known yet.
     * lastResolveLevel and lastUuidResolveTick limit the UUID search in selectedEntity to one per
     * level tick.
     */
    private static final Map<String, RenderedAnchor> RENDERED_ANCHORS = new LinkedHashMap<>(); private static int selectedId=-1; private static UUID selectedUuid; private static boolean open; private static ClientLevel lastResolveLevel; private static long lastUuidResolveTick=Long.MIN_VALUE; private BoneAttachmentController(){}
    /**
     * Prop attachments are created before load so every known prop has an entry even if the file
     * lacks it. The file check happens before load because built-in values are seeded only when no
     * project file existed. Each session loads from disk once; selecting the same UUID again keeps
     * its in-memory state, and its held-prop transforms move to the entity's new id.
     */
    public static void select(LivingEntity e){ selectedId=e.m_19879_(); selectedUuid=e.m_20148_(); open=true; lastResolveLevel=null; lastUuidResolveTick=Long.MIN_VALUE; Session s=SESSIONS.computeIfAbsent(e.m_20148_(), u->new Session()); if(s.loaded)DebugHeldTransformController.migrateEntityId(s.entityId,e.m_19879_()); s.entityId=e.m_19879_(); s.entityUuid=e.m_20148_(); ResourceLocation id=BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()); s.entityType=id==null?e.m_6095_().toString():id.toString(); for(PropDefinition p:props(e))s.attachments.computeIfAbsent(p.key(),k->new Attachment(p.defaultBone())); if(!s.loaded){ boolean hadProject=Files.isRegularFile(path(s.entityType)); load(s); if(!hadProject){ if(e instanceof Avelation) seedBuiltInAvelationPropProject(s); else if(e instanceof Pryzene) seedBuiltInPryzenePropProject(s); else if(e instanceof Vampire) seedBuiltInVampirePropProject(s); } s.loaded=true; } }
    /**
     * hasLoadedProject is true only for the selected entity, matched by UUID when one is known and
     * otherwise by id, and only once its session has loaded. Every other entity therefore renders
     * with its props' default bones.
     */
    public static void setOpen(boolean b){open=b;} public static boolean isOpen(){return open;} @Nullable public static Session session(){return selectedUuid==null?null:SESSIONS.get(selectedUuid);} public static boolean hasLoadedProject(LivingEntity entity){ if(entity==null) return false; Session s=SESSIONS.get(entity.m_20148_()); return s!=null&&s.loaded&&(selectedUuid!=null?selectedUuid.equals(entity.m_20148_()):selectedId==entity.m_19879_()); }
    /**
     * Editing counts as active only while the open flag is set and the current screen is a
     * BoneAttachmentScreen, so closing that screen stops it even if open is still true.
     */
    public static boolean isActivelyEditing(LivingEntity entity){ return open&&entity!=null&&Minecraft.m_91087_().f_91080_ instanceof BoneAttachmentScreen&&(selectedUuid!=null?selectedUuid.equals(entity.m_20148_()):selectedId==entity.m_19879_()); }
    // Falls back to a UUID search (at most once per game tick) when the entity id changed, e.g. after reloading.
    @Nullable public static LivingEntity selectedEntity(){ Minecraft mc=Minecraft.m_91087_(); ClientLevel level=mc.f_91073_; if(level==null) return null; if(selectedId>=0&&level.m_6815_(selectedId) instanceof LivingEntity l&&(selectedUuid==null||selectedUuid.equals(l.m_20148_()))) return l; if(selectedUuid==null) return null; long tick=level.m_46467_(); if(level==lastResolveLevel&&tick==lastUuidResolveTick) return null; lastResolveLevel=level; lastUuidResolveTick=tick; for(Entity e:level.m_104735_()) if(selectedUuid.equals(e.m_20148_())&&e instanceof LivingEntity l){ int oldId=selectedId; selectedId=l.m_19879_(); Session s=session(); if(s!=null){ DebugHeldTransformController.migrateEntityId(s.entityId,selectedId); s.entityId=selectedId; } else DebugHeldTransformController.migrateEntityId(oldId,selectedId); return l; } return null; }
    /**
     * The shared immutable lists are returned. Any other entity gets an empty list, which turns
     * currentProp, cycleProp and cycleBone into no-ops.
     */
    public static List<PropDefinition> props(LivingEntity e){ if(e instanceof Avelation) return AVELATION_PROPS; if(e instanceof Pryzene) return PRYZENE_PROPS; if(e instanceof Vampire) return VAMPIRE_PROPS; return List.of(); }

    /**
     * Maps an ability's display name to a prop key, then returns the matching shared definition
     * from props(e). For example, a Pryzene with "Arrow Rain" gives pryzene_bow, the first
     * PRYZENE_PROPS entry. Avelation's "Whip" maps only to the right whip, and an unknown name
     * gives null.
     */
    @Nullable
    public static PropDefinition propForAbility(LivingEntity e, String ability) {
        if (e == null || ability == null) return null;
        String key = null;
        if (e instanceof Avelation) {
            key = switch (ability) {
                case "Ricochet Ball" -> "avelation_ball";
                case "Chaos Barrage" -> "avelation_chaos_object";
                case "House Always Wins" -> "avelation_coin";
                case "Whip" -> "avelation_whip";
                case "Blind Box" -> "avelation_box";
                default -> null;
            };
        } else if (e instanceof Pryzene) {
            if (ability.equals("Aurora Arrow") || ability.equals("Arrow Rain")) {
                key = "pryzene_bow";
            }
        } else if (e instanceof Vampire && (ability.equals("Scythe Combo") || ability.equals("Blood Hunt") || ability.equals("Blood Reaper"))) {
            key = "vampire_scythe";
        }
        if (key == null) return null;
        // The key is looked up through props(e) again, so a key that is missing from the entity's
        // list gives null rather than a new definition.
        for (PropDefinition p : props(e)) if (p.key().equals(key)) return p;
        return null;
    }

    /**
     * Selects by key instead of by index. Returns false when there is no selected entity or
     * session, when key is null, or when the key is not one of the entity's props.
     */
    public static boolean selectProp(String key) {
        LivingEntity e = selectedEntity();
        Session s = session();
        if (e == null || s == null || key == null) return false;
        List<PropDefinition> list = props(e);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key().equals(key)) {
                s.propIndex = i;
                // A prop that cannot hold timed key frames has any leftover frames removed when it
                // is selected, so only its static transform remains.
                if (!DebugHeldTransformController.supportsTimedKeys(key)) DebugHeldTransformController.clearTimedKeys(s.entityId, key);
                markDirty();
                return true;
            }
        }
        return false;
    }

    /**
     * floorMod keeps a stored index in range even after a file or preset wrote an out-of-range
     * value. With six Avelation props, 7 becomes 1 and -1 becomes 5. The wrapped value is written
     * back, and timed keys are cleared for a prop that does not support them on every call.
     */
    @Nullable public static PropDefinition currentProp(){ LivingEntity e=selectedEntity(); Session s=session(); if(e==null||s==null) return null; List<PropDefinition> p=props(e); if(p.isEmpty()) return null; s.propIndex=Math.floorMod(s.propIndex,p.size()); PropDefinition current=p.get(s.propIndex); if(!DebugHeldTransformController.supportsTimedKeys(current.key())) DebugHeldTransformController.clearTimedKeys(s.entityId,current.key()); return current; }
    /**
     * Steps and wraps in both directions. With six props, index 0 and d = -1 gives 5.
     */
    public static void cycleProp(int d){ LivingEntity e=selectedEntity(); Session s=session(); if(e==null||s==null) return; List<PropDefinition> p=props(e); if(p.isEmpty()) return; s.propIndex=Math.floorMod(s.propIndex+d,p.size()); markDirty(); }
    /**
     * Without a session this returns a fresh Attachment that is not stored, so changes made to it
     * are lost. Otherwise it creates the entry on first use.
     */
    public static Attachment attachment(String prop, Bone defaultBone){ Session s=session(); if(s==null) return new Attachment(defaultBone); return s.attachments.computeIfAbsent(prop,k->new Attachment(defaultBone)); }
    /**
     * Cycles through all nine bones, ENTITY included. For example, LEFT_LEG + 1 wraps to ENTITY.
     */
    public static void cycleBone(int d){ PropDefinition p=currentProp(); if(p==null) return; Attachment a=attachment(p.key(),p.defaultBone()); Bone[] v=Bone.values(); a.bone=v[Math.floorMod(a.bone.ordinal()+d,v.length)]; markDirty(); }
    /**
     * Restores the default from the prop definition, not Attachment.defaultBone, which load may
     * have taken from the file.
     */
    public static void resetBone(){ PropDefinition p=currentProp(); if(p==null) return; attachment(p.key(),p.defaultBone()).bone=p.defaultBone(); markDirty(); }
    /**
     * No markDirty here, because the gizmo mode is not part of what gets saved.
     */
    public static void toggleMode(){ Session s=session(); if(s!=null) s.gizmoMode=s.gizmoMode.toggle(); }
    /**
     * Returns 2, the same as a new Session, when nothing is selected.
     */
    public static float editStep(){ Session s=session(); return s==null?2f:s.editStep; }
    /**
     * The step is clamped to [0.05, 45]. For example, 44 + 5 gives 45, and 0.1 - 1 gives 0.05.
     */
    public static void adjustEditStep(float delta){ Session s=session(); if(s==null) return; s.editStep=Math.max(0.05f,Math.min(45f,s.editStep+delta)); markDirty(); }
    /**
     * Setting autosaveTicks back to zero restarts the countdown, so a save happens 40 tick calls
     * after the last edit, not after the first.
     */
    public static void markDirty(){ Session s=session(); if(s!=null){s.dirty=true;s.autosaveTicks=0;} }
    /**
     * Only the selected session counts down. A session left dirty when another entity is selected
     * is not saved by this method.
     */
    public static void tick(){ Session s=session(); if(s!=null&&s.dirty&&++s.autosaveTicks>=40) saveNow(); }
    /**
     * Writes the whole session to the type-level file, which every entity of that type shares. On
     * an IOException dirty stays set and the counter restarts, so tick tries again 40 calls later.
     * After a successful write, the selected entity and its current move name are passed to
     * DevelopmentPresetController.updateWorkingIfInitialized.
     */
    public static void saveNow(){ Session s=session(); if(s==null) return; try{ Path p=path(s.entityType); Files.createDirectories(p.getParent()); Files.writeString(p,GSON.toJson(toJson(s)),StandardCharsets.UTF_8); s.dirty=false; s.autosaveTicks=0; LivingEntity e=selectedEntity(); if(e!=null) DevelopmentPresetController.updateWorkingIfInitialized(e, DevelopmentPresetController.currentMoveName(e)); }catch(IOException ex){ s.autosaveTicks=0; PelsaRia.LOGGER.error("Could not save bone attachment project",ex); } }

    /**
     * The saved bone is used only when hasLoadedProject holds for this entity; otherwise
     * defaultBone is used. Head, body, arm and leg bones apply that model part's pose. The two
     * hands go through the model's per-arm method, and ENTITY leaves the pose unchanged. The
     * entity must not be null, since its UUID is read first.
     */
    public static void applyAnchor(PoseStack pose, HumanoidModel<?> model, LivingEntity entity, String prop, Bone defaultBone){ Bone bone=defaultBone; Session s=SESSIONS.get(entity.m_20148_()); if(s!=null&&hasLoadedProject(entity)){ Attachment a=s.attachments.get(prop); if(a!=null) bone=a.bone; } switch(bone){ case HEAD->model.f_102808_.m_104299_(pose); case BODY->model.f_102810_.m_104299_(pose); case RIGHT_ARM->model.f_102811_.m_104299_(pose); case LEFT_ARM->model.f_102812_.m_104299_(pose); case RIGHT_HAND->model.m_6002_(HumanoidArm.RIGHT,pose); case LEFT_HAND->model.m_6002_(HumanoidArm.LEFT,pose); case RIGHT_LEG->model.f_102813_.m_104299_(pose); case LEFT_LEG->model.f_102814_.m_104299_(pose); default -> { } } }

    /**
     * Translates, then rotates about X, Y and Z in degrees, then scales evenly. Each step acts in
     * the frame left by the previous one, so the rotations turn about the translated point and
     * changing the order moves the prop.
     */
    public static void applyBuiltInAvelationPropTransform(PoseStack pose, String propKey, int attackTick) {
        DebugHeldTransformController.Transform t = builtInAvelationPropTransform(propKey, attackTick);
        // There is no built-in transform for unknown keys or for a whip before attack tick 21, and
        // in those cases the pose is left unchanged.
        if (t == null) return;
        pose.m_85837_(t.x, t.y, t.z);
        pose.m_252781_(Axis.f_252529_.m_252977_(t.rx));
        pose.m_252781_(Axis.f_252436_.m_252977_(t.ry));
        pose.m_252781_(Axis.f_252403_.m_252977_(t.rz));
        pose.m_85841_(t.scale, t.scale, t.scale);
    }

    /**
     * Uses the same translate, rotate, scale order as the Avelation version. The scythe transform
     * is never null, so there is no early return.
     */
    public static void applyBuiltInVampireScytheTransform(PoseStack pose) {
        DebugHeldTransformController.Transform t = builtInVampireScytheTransform();
        pose.m_85837_(t.x, t.y, t.z);
        pose.m_252781_(Axis.f_252529_.m_252977_(t.rx));
        pose.m_252781_(Axis.f_252436_.m_252977_(t.ry));
        pose.m_252781_(Axis.f_252403_.m_252977_(t.rz));
        pose.m_85841_(t.scale, t.scale, t.scale);
    }

    /**
     * Writes the built-in values into the live transform held for the current entity id and forces
     * the attachment to RIGHT_HAND, even when an entry already existed.
     */
    private static void seedBuiltInVampirePropProject(Session s) {
        copyTransform(builtInVampireScytheTransform(), DebugHeldTransformController.get(s.entityId, "vampire_scythe"));
        Attachment attachment = s.attachments.computeIfAbsent("vampire_scythe", key -> new Attachment(Bone.RIGHT_HAND));
        attachment.bone = Bone.RIGHT_HAND;
    }

    /**
     * Builds a new instance on each call, so a caller that keeps or changes the result cannot
     * affect later calls.
     */
    private static DebugHeldTransformController.Transform builtInVampireScytheTransform() {
        DebugHeldTransformController.Transform t = new DebugHeldTransformController.Transform();
        t.x = -0.09999999999999983;
        t.y = 0.22999999999999993;
        t.z = -1.0000000000000002;
        t.rx = 0.0f;
        t.ry = 99.0f;
        t.rz = 15.0f;
        t.scale = 0.95f;
        return t;
    }

    public static void applyBuiltInPryzeneBowTransform(PoseStack pose) {
        DebugHeldTransformController.Transform t = builtInPryzeneBowTransform();
        pose.m_85837_(t.x, t.y, t.z);
        pose.m_252781_(Axis.f_252529_.m_252977_(t.rx));
        pose.m_252781_(Axis.f_252436_.m_252977_(t.ry));
        pose.m_252781_(Axis.f_252403_.m_252977_(t.rz));
        pose.m_85841_(t.scale, t.scale, t.scale);
    }

    /**
     * The bow is forced onto RIGHT_ARM, matching its PropDefinition, not onto a hand.
     */
    private static void seedBuiltInPryzenePropProject(Session s) {
        copyTransform(builtInPryzeneBowTransform(), DebugHeldTransformController.get(s.entityId, "pryzene_bow"));
        Attachment attachment = s.attachments.computeIfAbsent("pryzene_bow", key -> new Attachment(Bone.RIGHT_ARM));
        attachment.bone = Bone.RIGHT_ARM;
    }

    /**
     * As with the scythe, each call returns a new instance.
     */
    private static DebugHeldTransformController.Transform builtInPryzeneBowTransform() {
        DebugHeldTransformController.Transform t = new DebugHeldTransformController.Transform();
        t.x = 0.20;
        t.y = -0.28;
        t.z = 0.22;
        t.rx = -96.0f;
        t.ry = -92.0f;
        t.rz = 0.0f;
        t.scale = 1.0f;
        return t;
    }

    /**
     * Static props are seeded from their attack-tick-0 transform. The box takes Transform's own
     * default fields, because its case sets nothing.
     */
    private static void seedBuiltInAvelationPropProject(Session s) {
        for (String prop : List.of("avelation_ball", "avelation_chaos_object", "avelation_coin", "avelation_box")) {
            DebugHeldTransformController.Transform builtIn = builtInAvelationPropTransform(prop, 0);
            if (builtIn == null) continue;
            copyTransform(builtIn, DebugHeldTransformController.get(s.entityId, prop));
        }
        // Both whips have their timed frames cleared before seeding, so the result holds only the
        // built-in frames and no frames left from earlier.
        for (String prop : List.of("avelation_whip", "avelation_whip_left")) {
            DebugHeldTransformController.clearTimedKeys(s.entityId, prop);
            // Every listed tick is at least 21, so none of them gives null. Only 58, for the left
            // whip, and 63 change the pose. For example, the right whip keeps rx 114, ry 30 from
            // tick 21 to 58 and switches to rx 132, ry -102 at 63 and 73.
            for (int tick : new int[]{21, 23, 29, 43, 58, 63, 73}) {
                DebugHeldTransformController.Transform t = builtInAvelationPropTransform(prop, tick);
                if (t != null) DebugHeldTransformController.loadTimedKey(s.entityId, prop, tick, t);
            }
        }
    }

    /**
     * Writes the fields into dst in place, so dst keeps its identity and the object obtained from
     * DebugHeldTransformController.get receives the values.
     */
    private static void copyTransform(DebugHeldTransformController.Transform src, DebugHeldTransformController.Transform dst) {
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
        dst.rx = src.rx;
        dst.ry = src.ry;
        dst.rz = src.rz;
        dst.scale = src.scale;
    }

    /**
     * Gives null for keys it does not know and for whips before tick 21. Any field a case does not
     * set keeps the default from Transform's constructor.
     */
    @Nullable
    private static DebugHeldTransformController.Transform builtInAvelationPropTransform(String propKey, int attackTick) {
        DebugHeldTransformController.Transform t = new DebugHeldTransformController.Transform();
        switch (propKey) {
            case "avelation_ball" -> {
                t.x = 0.21;
                t.z = -0.56;
                return t;
            }
            case "avelation_chaos_object" -> {
                t.y = 0.31;
                t.z = -0.49;
                return t;
            }
            case "avelation_coin" -> {
                t.y = 0.3079979818365289;
                t.z = -0.51;
                return t;
            }
            case "avelation_box" -> { return t; }
            case "avelation_whip", "avelation_whip_left" -> {
                // Before tick 21 no whip transform exists, so the callers either skip applying one
                // or skip storing a frame.
                if (attackTick < 21) return null;
                t.z = -0.54;
                t.scale = 1.9799991f;
                // From tick 63 both whips share one pose, and from 58 to 62 only the left whip
                // turns. For example, at tick 60 the left whip has ry -48 and the right whip has
                // ry 30.
                if (attackTick >= 63) {
                    t.rx = 132.0f;
                    t.ry = -102.0f;
                    t.rz = -110.0f;
                } else if ("avelation_whip_left".equals(propKey) && attackTick >= 58) {
                    t.rx = 132.0f;
                    t.ry = -48.0f;
                    t.rz = -110.0f;
                } else {
                    t.rx = 114.0f;
                    t.ry = 30.0f;
                    t.rz = -110.0f;
                }
                return t;
            }
            default -> { return null; }
        }
    }

    /**
     * Records only for the entity that DebugFreezeController reports as the debug entity. The
     * pose's current origin is transformed by its matrix and then offset by the camera position,
     * giving a world position. That position is stored with the entity's tick count.
     */
    public static void captureRenderedAnchor(LivingEntity e, String prop, PoseStack pose) {
        if (e == null || prop == null || pose == null || DebugFreezeController.getClientDebugEntityId() != e.m_19879_()) return;
        // Any failure is swallowed so that a capture problem cannot break rendering; the caller
        // then falls back to the estimate in worldAnchor.
        try { Vector4f v = new Vector4f(0.0f,0.0f,0.0f,1.0f).mul(pose.m_85850_().m_252922_()); Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_(); RENDERED_ANCHORS.put(e.m_20148_()+"|"+prop, new RenderedAnchor(cam.m_82520_(v.x(),v.y(),v.z()), e.f_19797_)); } catch (Throwable ignored) { }
    }
    /**
     * A captured anchor for the current prop is used if it is at most two entity ticks old.
     * Otherwise a fixed offset for bone b is rotated by the body yaw and added to the entity
     * position, together with the prop's effective transform offset rotated the same way. At a yaw
     * of 90°, c = 0 and si = -1, so RIGHT_HAND (-0.5, 1.08, 0) becomes x 0, z 0.5. The attack tick
     * comes from Avelation's attack age or Vampire's combat state age, and is 0 for other
     * entities.
     */
    public static Vec3 worldAnchor(LivingEntity e, Bone b){ PropDefinition p=currentProp(); if(p!=null){ RenderedAnchor exact=RENDERED_ANCHORS.get(e.m_20148_()+"|"+p.key()); if(exact!=null&&e.f_19797_-exact.entityTick()<=2) return exact.position(); } Vec3 local=switch(b){ case HEAD->new Vec3(0,1.72,0); case BODY->new Vec3(0,1.22,0); case RIGHT_ARM->new Vec3(-0.43,1.36,0); case LEFT_ARM->new Vec3(0.43,1.36,0); case RIGHT_HAND->new Vec3(-0.50,1.08,0); case LEFT_HAND->new Vec3(0.50,1.08,0); case RIGHT_LEG->new Vec3(-0.18,0.66,0); case LEFT_LEG->new Vec3(0.18,0.66,0); default->new Vec3(0,1,0); }; double yaw=Math.toRadians(-e.f_20883_); double c=Math.cos(yaw),si=Math.sin(yaw); double x=local.f_82479_*c-local.f_82481_*si,z=local.f_82479_*si+local.f_82481_*c; if(p!=null){ int attackTick=e instanceof Avelation a?a.getAttackAge():e instanceof Vampire v?v.getCombatStateAge():0; DebugHeldTransformController.Transform t=DebugHeldTransformController.getEffective(e.m_19879_(),p.key(),attackTick); x+=t.x*c-t.z*si; z+=t.x*si+t.z*c; return e.m_20182_().m_82520_(x,local.f_82480_+t.y,z);} return e.m_20182_().m_82520_(x,local.f_82480_,z); }
    /**
     * bone is the current choice. defaultBone is fixed when the attachment is created and is saved
     * as default_bone.
     */
    public static final class Attachment{ public Bone bone,defaultBone; public Attachment(Bone d){bone=d;defaultBone=d;} }
    /**
     * entityId is updated whenever the entity is found again under a new id. loaded ensures the
     * file is read only once per session, and dirty with autosaveTicks drives the autosave in
     * tick.
     */
    public static final class Session{ public int entityId; public UUID entityUuid; public String entityType="unknown"; public int propIndex; public GizmoMode gizmoMode=GizmoMode.TRANSLATE; public float editStep=2f; public final LinkedHashMap<String,Attachment> attachments=new LinkedHashMap<>(); public boolean loaded,dirty; public int autosaveTicks; }
    /**
     * key is the identifier that links an attachment, its DebugHeldTransformController entries and
     * its entry under "props" in the file.
     */
    public record PropDefinition(String key,String label,Bone defaultBone,int relatedAttack){}
    /**
     * Lower-cases the type and replaces ':' and other unsafe characters with '_', e.g.
     * "pelsaria:avelation" becomes "pelsaria_avelation_bone_attachments.json".
     */
    private static Path path(String type){String n=type.toLowerCase(Locale.ROOT).replace(':','_').replaceAll("[^a-z0-9._-]+","_");return Minecraft.m_91087_().f_91069_.toPath().resolve("pelsaria_debug_exports/bone_projects").resolve(n+"_bone_attachments.json");}
    /**
     * Writes position as position_local [x, y, z], rotation as rotation_degrees_xyz [rx, ry, rz]
     * in degrees, and scale as uniform_scale. transformFromJson reads the same names back.
     */
    private static JsonObject transformJson(DebugHeldTransformController.Transform t){JsonObject o=new JsonObject();JsonArray pos=new JsonArray();pos.add(t.x);pos.add(t.y);pos.add(t.z);o.add("position_local",pos);JsonArray rot=new JsonArray();rot.add(t.rx);rot.add(t.ry);rot.add(t.rz);o.add("rotation_degrees_xyz",rot);o.addProperty("uniform_scale",t.scale);return o;}
    /**
     * Accepts partial input. A missing key, or an array with fewer than three elements, leaves
     * those fields at Transform's defaults. For example, a two-element position is ignored
     * completely.
     */
    private static DebugHeldTransformController.Transform transformFromJson(JsonObject o){DebugHeldTransformController.Transform t=new DebugHeldTransformController.Transform();if(o.has("position_local")){JsonArray v=o.getAsJsonArray("position_local");if(v.size()>=3){t.x=v.get(0).getAsDouble();t.y=v.get(1).getAsDouble();t.z=v.get(2).getAsDouble();}}if(o.has("rotation_degrees_xyz")){JsonArray v=o.getAsJsonArray("rotation_degrees_xyz");if(v.size()>=3){t.rx=v.get(0).getAsFloat();t.ry=v.get(1).getAsFloat();t.rz=v.get(2).getAsFloat();}}if(o.has("uniform_scale"))t.scale=o.get("uniform_scale").getAsFloat();return t;}
    /**
     * The revision numbers written here (grip 3, bow 1, scythe 1) are what load compares against.
     * For Avelation, a grip revision below 2 reseeds everything, and one below 3 resets only the
     * blind box. A null UUID is written as an empty string. Transforms are read under the
     * session's current entityId, and timed_keys appear only for props that support them and have
     * at least one frame.
     */
    private static JsonObject toJson(Session s){JsonObject r=new JsonObject();r.addProperty("format","pelsaria_bone_attachments_v3");r.addProperty("entity_type",s.entityType);r.addProperty("entity_uuid",s.entityUuid==null?"":s.entityUuid.toString());r.addProperty("avelation_grip_revision",3);r.addProperty("pryzene_bow_revision",1);r.addProperty("vampire_scythe_revision",1);r.addProperty("selected_prop",s.propIndex);r.addProperty("edit_step",s.editStep);JsonObject propsJson=new JsonObject();Map<String,NavigableMap<Integer,DebugHeldTransformController.Transform>> timed=DebugHeldTransformController.timedSnapshotForEntity(s.entityId);for(Map.Entry<String,Attachment> e:s.attachments.entrySet()){JsonObject o=transformJson(DebugHeldTransformController.get(s.entityId,e.getKey()));o.addProperty("bone",e.getValue().bone.name().toLowerCase(Locale.ROOT));o.addProperty("default_bone",e.getValue().defaultBone.name().toLowerCase(Locale.ROOT));NavigableMap<Integer,DebugHeldTransformController.Transform> keys=DebugHeldTransformController.supportsTimedKeys(e.getKey())?timed.get(e.getKey()):null;if(keys!=null&&!keys.isEmpty()){JsonArray frames=new JsonArray();for(Map.Entry<Integer,DebugHeldTransformController.Transform> frame:keys.entrySet()){JsonObject f=transformJson(frame.getValue());f.addProperty("tick",frame.getKey());frames.add(f);}o.add("timed_keys",frames);}propsJson.add(e.getKey(),o);}r.add("props",propsJson);return r;}
    // Older project revisions are replaced by the built-in transforms instead of being read.
    private static void load(Session s){Path p=path(s.entityType);if(!Files.isRegularFile(p))return;try{JsonObject r=JsonParser.parseString(Files.readString(p,StandardCharsets.UTF_8)).getAsJsonObject();int gripRevision=r.has("avelation_grip_revision")?r.get("avelation_grip_revision").getAsInt():0;int pryzeneBowRevision=r.has("pryzene_bow_revision")?r.get("pryzene_bow_revision").getAsInt():0;int vampireScytheRevision=r.has("vampire_scythe_revision")?r.get("vampire_scythe_revision").getAsInt():0;boolean migrateBlindBox="pelsaria:avelation".equals(s.entityType)&&gripRevision<3;if("pelsaria:avelation".equals(s.entityType)&&gripRevision<2){seedBuiltInAvelationPropProject(s);s.dirty=true;return;}if("pelsaria:pryzene".equals(s.entityType)&&pryzeneBowRevision<1){seedBuiltInPryzenePropProject(s);s.dirty=true;return;}if("pelsaria:vampire".equals(s.entityType)&&vampireScytheRevision<1){seedBuiltInVampirePropProject(s);s.dirty=true;return;}if(r.has("selected_prop"))s.propIndex=r.get("selected_prop").getAsInt();if(r.has("edit_step"))s.editStep=Math.max(0.05f,Math.min(45f,r.get("edit_step").getAsFloat()));if(r.has("props"))for(Map.Entry<String,JsonElement> entry:r.getAsJsonObject("props").entrySet()){JsonObject o=entry.getValue().getAsJsonObject();Bone defaultBone=Bone.RIGHT_HAND;try{if(o.has("default_bone"))defaultBone=Bone.valueOf(o.get("default_bone").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){}Bone defaultForEntry=defaultBone;Attachment a=s.attachments.computeIfAbsent(entry.getKey(),k->new Attachment(defaultForEntry));try{if(o.has("bone"))a.bone=Bone.valueOf(o.get("bone").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){}DebugHeldTransformController.Transform loaded=transformFromJson(o);if(migrateBlindBox&&"avelation_box".equals(entry.getKey())){a.bone=Bone.RIGHT_HAND;loaded=new DebugHeldTransformController.Transform();s.dirty=true;}DebugHeldTransformController.Transform t=DebugHeldTransformController.get(s.entityId,entry.getKey());t.x=loaded.x;t.y=loaded.y;t.z=loaded.z;t.rx=loaded.rx;t.ry=loaded.ry;t.rz=loaded.rz;t.scale=loaded.scale;DebugHeldTransformController.clearTimedKeys(s.entityId,entry.getKey());if(DebugHeldTransformController.supportsTimedKeys(entry.getKey())&&o.has("timed_keys")&&o.get("timed_keys").isJsonArray())for(JsonElement element:o.getAsJsonArray("timed_keys")){JsonObject f=element.getAsJsonObject();if(!f.has("tick"))continue;DebugHeldTransformController.loadTimedKey(s.entityId,entry.getKey(),f.get("tick").getAsInt(),transformFromJson(f));}}}catch(Exception ex){PelsaRia.LOGGER.warn("Could not load bone attachment project {}",p,ex);DevelopmentExportController.keepUnreadableCopy(p);}}

    /** Applies the requested channels (bones and/or transforms) of a preset snapshot and saves the project. */
    public static boolean applyPresetSnapshotFor(LivingEntity e, JsonObject root, boolean bones, boolean transforms) {
        // Returns false on null arguments. It sets up the session the same way select does, but it
        // never seeds built-in values when no project file exists.
        if (e == null || root == null) return false;
        Session s = SESSIONS.computeIfAbsent(e.m_20148_(), u -> new Session());
        // Transforms are moved from the entity's old id before entityId is overwritten, or they
        // would be left under the old id.
        if (s.loaded) DebugHeldTransformController.migrateEntityId(s.entityId, e.m_19879_());
        s.entityId = e.m_19879_();
        s.entityUuid = e.m_20148_();
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        s.entityType = id == null ? e.m_6095_().toString() : id.toString();
        for (PropDefinition p : props(e)) s.attachments.computeIfAbsent(p.key(), k -> new Attachment(p.defaultBone()));
        if (!s.loaded) { load(s); s.loaded = true; }
        try {
            // Revisions are read from the snapshot, not from the file, so an old snapshot is
            // migrated even if the saved project is current. There is no bow revision check here.
            int gripRevision = root.has("avelation_grip_revision") ? root.get("avelation_grip_revision").getAsInt() : 0;
            int vampireScytheRevision = root.has("vampire_scythe_revision") ? root.get("vampire_scythe_revision").getAsInt() : 0;
            boolean migrateBlindBox = "pelsaria:avelation".equals(s.entityType) && gripRevision < 3;
            boolean migrateVampireScythe = "pelsaria:vampire".equals(s.entityType) && vampireScytheRevision < 1;
            // The index is copied without a range check; currentProp wraps it later.
            if (root.has("selected_prop")) s.propIndex = root.get("selected_prop").getAsInt();
            if (root.has("props")) {
                // When transforms are requested, all of the entity's held transforms are cleared
                // first, so a prop missing from the snapshot loses its transform.
                if (transforms) DebugHeldTransformController.clearForEntity(s.entityId);
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("props").entrySet()) {
                    JsonObject o = entry.getValue().getAsJsonObject();
                    Bone def = Bone.RIGHT_HAND;
                    try { if (o.has("default_bone")) def = Bone.valueOf(o.get("default_bone").getAsString().toUpperCase(Locale.ROOT)); } catch(Exception ignored) {}
                    Bone finalDef = def;
                    Attachment a = s.attachments.computeIfAbsent(entry.getKey(), k -> new Attachment(finalDef));
                    // Bone names that are unknown or malformed are ignored and the current bone is
                    // kept; the default bone falls back to RIGHT_HAND the same way.
                    if (bones) try { if (o.has("bone")) a.bone = Bone.valueOf(o.get("bone").getAsString().toUpperCase(Locale.ROOT)); } catch(Exception ignored) {}
                    if (transforms) {
                        DebugHeldTransformController.Transform loaded = transformFromJson(o);
                        // Both migrations run only inside the transforms branch, so a bones-only
                        // apply does not reset the box or the scythe.
                        if (migrateBlindBox && "avelation_box".equals(entry.getKey())) {
                            a.bone = Bone.RIGHT_HAND;
                            loaded = new DebugHeldTransformController.Transform();
                        }
                        if (migrateVampireScythe && "vampire_scythe".equals(entry.getKey())) {
                            a.bone = Bone.RIGHT_HAND;
                            loaded = builtInVampireScytheTransform();
                        }
                        DebugHeldTransformController.Transform t = DebugHeldTransformController.get(s.entityId, entry.getKey());
                        t.x = loaded.x; t.y = loaded.y; t.z = loaded.z;
                        t.rx = loaded.rx; t.ry = loaded.ry; t.rz = loaded.rz; t.scale = loaded.scale;
                        // Timed frames are replaced for each prop, not merged, so frames that
                        // exist only in memory are discarded.
                        DebugHeldTransformController.clearTimedKeys(s.entityId, entry.getKey());
                        if (DebugHeldTransformController.supportsTimedKeys(entry.getKey()) && o.has("timed_keys") && o.get("timed_keys").isJsonArray())
                            for (JsonElement element : o.getAsJsonArray("timed_keys")) {
                                JsonObject f = element.getAsJsonObject();
                                if (!f.has("tick")) continue;
                                DebugHeldTransformController.loadTimedKey(s.entityId, entry.getKey(), f.get("tick").getAsInt(), transformFromJson(f));
                            }
                    }
                }
            }
            // The type-level file is written whatever the flags were, and it overwrites the shared
            // project. Any exception, including malformed snapshot JSON, is logged and returns
            // false, and the in-memory changes made before the failure stay in place.
            Path p = path(s.entityType);
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(toJson(s)), StandardCharsets.UTF_8);
            s.dirty = false; s.autosaveTicks = 0;
            return true;
        } catch (Exception ex) { PelsaRia.LOGGER.error("Could not apply bone preset snapshot", ex); return false; }
    }

    /**
     * The order is: the live session first, then the saved type-level file, then an object marked
     * unavailable. snapshot_source tells the reader which of the first two was used. An entity
     * that has no session by UUID gets the type's file, and an unreadable file also leads to the
     * unavailable object.
     */
    public static JsonObject exportSnapshotFor(LivingEntity e) {
        if (e == null) { JsonObject o = new JsonObject(); o.addProperty("available", false); return o; }
        Session s = SESSIONS.get(e.m_20148_());
        if (s != null) { JsonObject o = toJson(s); o.addProperty("snapshot_source", "live_bone_session"); return o; }
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        String type = id == null ? e.m_6095_().toString() : id.toString();
        Path p = path(type);
        if (Files.isRegularFile(p)) {
            try { JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject(); o.addProperty("snapshot_source", "persisted_type_level_bone_project"); return o; }
            catch (Exception ex) { PelsaRia.LOGGER.warn("Could not read bone snapshot", ex); }
        }
        JsonObject o = new JsonObject(); o.addProperty("available", false); o.addProperty("entity_type", type); o.addProperty("reason", "no bone attachment project saved yet"); return o;
    }

    /**
     * entityTick is the entity's tick count when the anchor was captured, and worldAnchor compares
     * it to decide whether the anchor is still fresh.
     */
    private record RenderedAnchor(Vec3 position, int entityTick) {}
}

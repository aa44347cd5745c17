/*
 * Exercises the Animation, Choreography, Bone Attachment and Inspector wands on a DevWorld, all in
 * one pattern. Each test spawns a boss, holds the wand and sneak-uses it on the boss to open its
 * editor. It then changes values through button presses, checks the live effect on the model or
 * controller state, and saves. Most tests then select a second boss of the same type to confirm
 * the project is read back from disk. Every project path is guarded, so each test starts without
 * it and cleanUp restores it. Two tests rebuild a boss from its saved tag to show held-prop edits
 * follow it to a new entity id. One test freezes an attack midway to check bone edits keyed to a
 * single attack tick.
 */
package com.pelsaria.client.debug;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.client.model.VampireModel;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 79-82: the Animation, Choreography, Bone Attachment and Inspector wands open their editors, which save and reload. */
class EditorWandsTest {
    /**
     * Each test gets its own DevWorld. cleanUp, run after every test, closes any screen, stops the
     * host and puts guarded files back.
     */
    private final DevWorld w = new DevWorld();

    @AfterEach
    void cleanUp() { w.cleanUp(); }

    /**
     * Finds the renderer the dispatcher uses for the client vampire and casts its model to
     * VampireModel. The head rotation the renderer applies can then be compared with the keyframe.
     */
    private VampireModel vampireModel(Vampire clientVampire) {
        return (VampireModel) ((LivingEntityRenderer<?, ?>) w.host.minecraft.m_91290_().m_114382_(clientVampire)).m_7200_();
    }

    @Test
    void animationWandPosesAKeyframeThatDrivesTheModelAndIsReloadedFromTheTypeProject() {
        // Animation projects are saved once per type, named after pelsaria:vampire.
        Path project = w.guard("pelsaria_debug_exports/pelsaria_vampire_editor_project.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.ANIMATION_WAND.get());
        // no saved target yet: a plain click only asks for one
        w.useInAir();
        // With no saved target, using the wand in the air opens no screen and only sends a chat
        // hint.
        assertNull(w.host.minecraft.f_91080_);
        assertTrue(w.messages().get(w.messages().size() - 1).contains("choose an Animation Wand target first"));

        w.sneakUseOn(vampire);
        w.screen(AnimationEditorScreen.class);
        assertEquals("pelsaria:vampire", AnimationEditorController.session().entityType);
        w.host.tick(1);
        // The observed head rotation is read a tick after the editor opens. It is the base the X+
        // nudge adds to.
        float observed = AnimationEditorController.session().observedPose.parts.get("head").rx;
        // Anim and Pose are pressed only when shown, so the test reaches the pose page whichever
        // page the editor opens on.
        if (w.shows("Anim")) w.press("Anim");
        if (w.shows("Pose")) w.press("Pose");
        // a new session has the head selected
        w.press("* Head");
        w.press("X+");
        w.host.tick(1);
        AnimationEditorController.Keyframe key = AnimationEditorController.clip().keyframes.get(0);
        assertNotNull(key);
        // One X+ press turns the head by 2 degrees. The keyframe's rx must equal the observed
        // value plus toRadians(2), about 0.0349 radians.
        assertEquals(observed + Math.toRadians(2), key.pose.parts.get("head").rx, 1e-4);
        // duplicating keys on adjacent ticks puts the copies after them and keeps both originals
        w.press("Tick +");
        w.press("Add KF");
        w.press("X+");
        // After Tick + and Add KF, the key at tick 1 gets its own X+ nudge. Its value is kept to
        // check that duplication leaves it untouched.
        float second = AnimationEditorController.clip().keyframes.get(1).pose.parts.get("head").rx;
        w.press("Keys");
        w.press("All");
        w.press("Dup");
        // Duplicating all keys, at ticks 0 and 1, yields copies at 2 and 3. The key set is
        // compared in order as 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), List.copyOf(AnimationEditorController.clip().keyframes.keySet()));
        assertEquals(second, AnimationEditorController.clip().keyframes.get(1).pose.parts.get("head").rx, 1e-6);
        w.press("Pose");
        // the keyframe overrides the live pose of the rendered boss
        assertEquals(key.pose.parts.get("head").rx, vampireModel(w.client(vampire)).f_102808_.f_104203_, 1e-5);

        w.press("Save");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        // The saved project names the entity type it belongs to.
        assertEquals("pelsaria:vampire", saved.get("entity_type").getAsString());

        // a second vampire opens the same type project from disk
        Vampire other = spawn(w.host.level, ModEntities.VAMPIRE.get(), 4.5, 64, 4.5);
        w.host.tick(1);
        w.sneakUseOn(other);
        // Selecting another vampire rebinds the session to that vampire's UUID. The clip is loaded
        // from the saved type project.
        assertEquals(other.m_20148_(), AnimationEditorController.session().entityUuid);
        AnimationEditorController.Keyframe loaded = AnimationEditorController.clip().keyframes.get(0);
        assertNotNull(loaded);
        assertEquals(key.pose.parts.get("head").rx, loaded.pose.parts.get("head").rx, 1e-4);
        // the editor's other pages tune the ability's resources
        w.press("Sound");
        // The same editor has a Sound page, shown by its Reset sound button.
        assertTrue(w.shows("Reset sound"));
    }

    @Test
    void choreographyWandSeedsTheAbilityTimelineSavesItForTheTypeAndPreviewsTheAttackOnTheServer() {
        // Choreography projects are also saved per type, in their own folder.
        Path project = w.guard("pelsaria_debug_exports/choreography_projects/pelsaria_vampire_choreography.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.ATTACK_CHOREOGRAPHY_WAND.get());
        w.sneakUseOn(vampire);
        w.screen(AttackChoreographyScreen.class);
        // After one > press the saved selected_move is 1. Scythe Combo is then looked up by name.
        w.press(">");
        AttackChoreographyController.MoveProject move = AttackChoreographyController.move("Scythe Combo");
        int events = move.events.size();
        // A new move is seeded from the ability catalog, so it already has events, among them the
        // scythe slash sound.
        assertTrue(events > 0, "seeded from the ability catalog");
        assertTrue(move.events.stream().anyMatch(e -> e.resource.equals("pelsaria:vampire_sfx_scythe_slash")));
        // Two +1 presses move the playhead to 2, which the reload below reads back.
        w.press("+1");
        w.press("+1");
        w.press("Save");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        assertEquals(1, saved.get("selected_move").getAsInt());

        // the preview forces the same attack through the debug packet
        w.press("Preview Ability");
        // Preview Ability puts the server vampire into its melee state, and the trace names Scythe
        // Combo as the current ability.
        assertEquals(Vampire.STATE_MELEE, vampire.getCombatState());
        assertEquals("Scythe Combo", DebugTraceController.currentAbility());

        Vampire other = spawn(w.host.level, ModEntities.VAMPIRE.get(), 4.5, 64, 4.5);
        w.host.tick(1);
        w.sneakUseOn(other);
        // The second vampire gets the saved selection back, plus the move with the same number of
        // events and playhead 2.
        assertEquals(1, AttackChoreographyController.selectedMove());
        AttackChoreographyController.MoveProject loaded = AttackChoreographyController.session().moves.get("Scythe Combo");
        assertEquals(events, loaded.events.size());
        assertEquals(2, loaded.playhead);
    }

    @Test
    void boneWandNudgesTheScytheGripThatTheHeldPropLayerDrawsAndReloadsItForTheType() {
        // Bone attachment projects are saved per type.
        Path project = w.guard("pelsaria_debug_exports/bone_projects/pelsaria_vampire_bone_attachments.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.BONE_ATTACHMENT_WAND.get());
        w.sneakUseOn(vampire);
        w.screen(BoneAttachmentScreen.class);
        // The wand opens on the vampire_scythe prop.
        assertEquals("vampire_scythe", BoneAttachmentController.currentProp().key());
        Vampire seen = w.client(vampire);
        // no project yet: the built-in scythe grip is the starting point
        DebugHeldTransformController.Transform grip = DebugHeldTransformController.get(seen.m_19879_(), "vampire_scythe");
        // With no project, the built-in grip has ry 99. Its x is kept as the base for the nudge.
        assertEquals(99.0F, grip.ry);
        double x = grip.x;
        // A tick is run so the anchor is sampled after the prop has been drawn once with the
        // unchanged grip.
        w.host.tick(1);
        Vec3 before = BoneAttachmentController.worldAnchor(seen, BoneAttachmentController.Bone.RIGHT_HAND);

        w.press("X+");
        // One X+ press adds 0.02 to x. The grip object fetched earlier shows the change, because
        // the controller returns the live transform.
        assertEquals(x + 0.02, grip.x, 1e-6);
        w.host.tick(1);
        // the scythe layer drew the prop with the nudged grip
        Vec3 after = BoneAttachmentController.worldAnchor(seen, BoneAttachmentController.Bone.RIGHT_HAND);
        // After one tick of drawing with the nudged grip, m_82554_ between the anchors before and
        // after must exceed 0.005.
        assertTrue(before.m_82554_(after) > 0.005, before + " -> " + after);

        w.press("Save Held Item Project  (Ctrl+S)");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        // The saved x sits at index 0 of position_local under props.vampire_scythe.
        assertEquals(x + 0.02, saved.getAsJsonObject("props").getAsJsonObject("vampire_scythe").getAsJsonArray("position_local").get(0).getAsDouble(), 1e-6);

        Vampire other = spawn(w.host.level, ModEntities.VAMPIRE.get(), 4.5, 64, 4.5);
        w.host.tick(1);
        w.sneakUseOn(other);
        // The second vampire is given the same nudged x from the type file.
        assertEquals(x + 0.02, DebugHeldTransformController.get(other.m_19879_(), "vampire_scythe").x, 1e-6);
    }

    /** Saves the boss and loads it again, as a chunk reload does: same UUID, new id. */
    private Vampire reload(Vampire vampire) {
        // A new vampire of the same type is loaded from the tag saved from the old one. m_146870_
        // is called on the old boss and a tick passes before the copy is added with m_7967_. The
        // copy must end up with a different id.
        Vampire reloaded = ModEntities.VAMPIRE.get().m_20615_(w.host.level);
        reloaded.m_20258_(vampire.m_20240_(new CompoundTag()));
        vampire.m_146870_();
        w.host.tick(1);
        w.host.level.m_7967_(reloaded);
        w.host.tick(1);
        assertNotEquals(vampire.m_19879_(), reloaded.m_19879_());
        return reloaded;
    }

    @Test
    void boneEditsFollowTheBossWhenItIsReloadedUnderANewId() {
        w.guard("pelsaria_debug_exports/bone_projects/pelsaria_vampire_bone_attachments.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.BONE_ATTACHMENT_WAND.get());
        w.sneakUseOn(vampire);
        w.press("X+");
        // x after one nudge, read under the first boss's id.
        double x = DebugHeldTransformController.get(vampire.m_19879_(), "vampire_scythe").x;
        // m_7379_ is called on the open screen before the boss is rebuilt.
        w.host.minecraft.f_91080_.m_7379_();
        Vampire reloaded = reload(vampire);
        w.sneakUseOn(reloaded);
        // Selecting the rebuilt boss finds the nudged x under its new id, so bone edits follow the
        // boss rather than its id.
        assertEquals(x, DebugHeldTransformController.get(reloaded.m_19879_(), "vampire_scythe").x, 1e-6);
    }

    @Test
    void animationWandHeldPropEditsFollowTheBossWhenItIsReloadedUnderANewId() {
        w.guard("pelsaria_debug_exports/pelsaria_vampire_editor_project.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.ANIMATION_WAND.get());
        w.sneakUseOn(vampire);
        // On the Held page, X+ is expected to change the scythe's rx, which must then be non-zero.
        w.press("Held");
        w.press("X+");
        float rx = DebugHeldTransformController.get(vampire.m_19879_(), "vampire_scythe").rx;
        assertNotEquals(0.0F, rx);
        w.host.minecraft.f_91080_.m_7379_();
        Vampire reloaded = reload(vampire);
        w.sneakUseOn(reloaded);
        assertEquals(rx, DebugHeldTransformController.get(reloaded.m_19879_(), "vampire_scythe").rx, 1e-6);
    }

    @Test
    void boneEditsWhileTheBossIsFrozenMidAttackKeyOnlyThatAttackTick() {
        w.guard("pelsaria_debug_exports/bone_projects/pelsaria_vampire_bone_attachments.json");
        Vampire vampire = spawn(w.host.level, ModEntities.VAMPIRE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        w.hold(ModItems.BONE_ATTACHMENT_WAND.get());
        w.sneakUseOn(vampire);
        // Force Related Ability starts the melee attack on the server. Four ticks later, Perfect
        // Freeze must have frozen both server and client.
        w.press("Force Related Ability");
        assertEquals(Vampire.STATE_MELEE, vampire.getCombatState());
        w.host.tick(4);
        w.press("Perfect Freeze");
        assertTrue(DebugFreezeController.isServerFrozen() && DebugFreezeController.isClientFrozen());
        // The attack tick is the client vampire's combat state age, which must be positive after
        // those ticks.
        int tick = w.client(vampire).getCombatStateAge();
        assertTrue(tick > 0);
        int id = vampire.m_19879_();
        double base = DebugHeldTransformController.get(id, "vampire_scythe").x;
        // X+ while frozen mid-attack keys only that tick. For example, the base x stays as it was,
        // while the effective x at tick+10 is base+0.02 and at tick-1 it is the base.
        w.press("X+");
        assertTrue(DebugHeldTransformController.hasTimedKey(id, "vampire_scythe", tick));
        assertEquals(base, DebugHeldTransformController.get(id, "vampire_scythe").x, 1e-9);
        assertEquals(base + 0.02, DebugHeldTransformController.getEffective(id, "vampire_scythe", tick + 10).x, 1e-6);
        assertEquals(base, DebugHeldTransformController.getEffective(id, "vampire_scythe", tick - 1).x, 1e-9);
        // Resume Scene unfreezes the scene before cleanup.
        w.press("Resume Scene");
    }

    @Test
    void inspectorWandTunesTheBaseMaterialAndHitboxViewWhileOpenAndSavesThemForThatBoss() {
        Pryzene pryzene = spawn(w.host.level, ModEntities.PRYZENE.get(), 0.5, 64, 4.5);
        w.host.tick(1);
        // Inspector projects are saved per boss, named by type and this Pryzene's UUID, so the
        // path can only be guarded after spawning.
        Path project = w.guard("pelsaria_debug_exports/inspector_projects/pelsaria_pryzene_" + pryzene.m_20148_() + ".json");
        w.hold(ModItems.INSPECTOR_WAND.get());
        w.sneakUseOn(pryzene);
        w.screen(InspectorWandScreen.class);
        // Materials is pressed only when shown, so the test reaches that page whichever page the
        // inspector opens on.
        if (w.shows("Materials")) w.press("Materials");
        ResourceLocation skin = InspectorController.baseTexture();
        assertNotNull(skin);
        // After one - press and the Fullbright: OFF button, the skin's material must have alpha
        // 0.95 and fullbright on.
        w.press("-");
        w.press("Fullbright: OFF");
        // what the boss renderer reads for its skin while the inspector is open
        assertEquals(0.95F, InspectorController.material(skin).alpha, 1e-6);
        assertTrue(InspectorController.material(skin).fullbright);
        w.press("Hitboxes");
        // Pressing Labels: ON turns hitbox labels off.
        w.press("Labels: ON");
        assertFalse(InspectorController.hitboxes().labels);

        w.press("Save");
        JsonObject saved = JsonParser.parseString(w.read(project)).getAsJsonObject();
        assertEquals("pelsaria:pryzene", saved.get("entity_type").getAsString());
        // Materials are saved keyed by the skin's resource location string.
        JsonObject material = saved.getAsJsonObject("materials").getAsJsonObject(skin.toString());
        assertEquals(0.95F, material.get("alpha").getAsFloat(), 1e-6);
        assertTrue(material.get("fullbright").getAsBoolean());
        assertFalse(saved.getAsJsonObject("hitbox_viewer").get("labels").getAsBoolean());

        // closed, the renderers draw the skin untouched again
        w.press("Close Inspector");
        assertNull(w.host.minecraft.f_91080_);
        // Once the inspector is closed, material returns null for the skin, so renderers get no
        // override.
        assertNull(InspectorController.material(skin));
    }
}

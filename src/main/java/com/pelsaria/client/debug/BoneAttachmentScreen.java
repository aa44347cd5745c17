/*
 * Client-side editor panel for attaching and posing a held prop on a boss's bones. Its buttons
 * read and change static state in BoneAttachmentController (current prop, bone, gizmo mode, edit
 * step) and send transform edits to DebugHeldTransformController; after each change the widgets
 * are rebuilt so every label shows fresh values. Transform edits go to a per-tick key when
 * frameMode() holds and to the prop's base transform otherwise. Dragging outside the panel on a
 * picked gizmo axis also nudges position or rotation. Freeze and ability requests go to the server
 * as DebugBossActionPacket, and leaving or closing saves the project and marks the editor closed.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class BoneAttachmentScreen extends Screen {
    /**
     * Upper bound for the panel width; the build step clamps the width to 246..286 from screen
     * width minus 12, e.g. width 200 gives max(246, 188) = 246 and width 400 gives min(286, 388) =
     * 286.
     */
    private static final int BASE_PANEL_W = 286;
    /**
     * Static so the hidden/shown choice carries over to the next instance of this screen, which
     * seeds uiVisible from it.
     */
    private static boolean lastUiVisible = true;
    private final int entityId;
    private final UUID entityUuid;
    private final Screen parent;
    /**
     * -1 means no drag is active; otherwise it holds the axis index returned by pickAxis, set on
     * click and cleared on release.
     */
    private int draggingAxis = -1;
    private boolean uiVisible = lastUiVisible;
    private int panelW;
    /**
     * Refilled on every widget build, which clears it first so rebuilds don't stack duplicate
     * tooltip entries.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    public BoneAttachmentScreen(int id, UUID uuid) { this(id, uuid, null); }

    public BoneAttachmentScreen(int id, UUID uuid, Screen parent) {
        super(Component.m_237113_("PelsaRia Held Item Editor"));
        this.entityId = id;
        this.entityUuid = uuid;
        this.parent = parent;
    }

    /**
     * Re-runs the widget build, which re-reads controller state; button callbacks call this after
     * a change so labels such as the bone name and step value update.
     */
    private void rebuild() { this.m_232761_(); }

    /**
     * Registers the button as a widget and records its tooltip text in the shared list in one
     * step.
     */
    private Button addTipButton(Button button, String action, String effect) {
        return this.m_142416_(DevScreenTooltipHelper.add(tooltips, button, action, effect));
    }

    @Override
    protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        if (selected() instanceof LivingEntity living) {
            BoneAttachmentController.select(living);
        }
        this.m_169413_();
        tooltips.clear();
        // The panel width is recomputed here because the screen size may differ on each rebuild.
        this.panelW = Math.min(BASE_PANEL_W, Math.max(246, this.f_96543_ - 12));
        if (!uiVisible) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Show UI"), b -> {
                uiVisible = true;
                lastUiVisible = true;
                rebuild();
            }).m_252987_(8, 6, 72, 19).m_253136_());
            return;
        }
        int x = 8;
        int y = 38;
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();
        BoneAttachmentController.Session s = BoneAttachmentController.session();

        // With no session the screen has no widgets at all, so closing it is the only way out.
        if (s == null) {
            return;
        }

        addTipButton(Button.m_253074_(Component.m_237113_(parent != null ? "← Ability" : "← Hub"), b -> leaveEditor()).m_252987_(x, 6, 82, 19).m_253136_(),
                "Back", "Returns without losing the current held-item project.");

        this.m_142416_(Button.m_253074_(Component.m_237113_("Hide UI"), b -> {
            uiVisible = false;
            lastUiVisible = false;
            rebuild();
        }).m_252987_(panelW - 70, 6, 62, 19).m_253136_());

        addTipButton(Button.m_253074_(Component.m_237113_("< Item"), b -> {
            BoneAttachmentController.cycleProp(-1);
            rebuild();
        }).m_252987_(x, y, 58, 18).m_253136_(),
                "Previous held item", "Cycles to the previous supported held item on the boss.");

        Button propLabel = Button.m_253074_(Component.m_237113_(p == null ? "No supported held items" : p.label()), b -> { })
                .m_252987_(x + 62, y, panelW - 132, 18).m_253136_();
        // Inactive buttons act as read-only labels between the arrow buttons.
        propLabel.f_93623_ = false;
        addTipButton(propLabel, "Current held item", "Shows which held item you are editing right now.");

        addTipButton(Button.m_253074_(Component.m_237113_("Item >"), b -> {
            BoneAttachmentController.cycleProp(1);
            rebuild();
        }).m_252987_(panelW - 66, y, 58, 18).m_253136_(),
                "Next held item", "Cycles to the next supported held item on the boss.");

        y += 28;
        if (p == null) {
            return;
        }
        // Looks up the attachment for this prop by key, passing the prop's default bone along with
        // it; its bone label is shown below.
        BoneAttachmentController.Attachment a = BoneAttachmentController.attachment(p.key(), p.defaultBone());

        addTipButton(Button.m_253074_(Component.m_237113_("< Bone"), b -> {
            BoneAttachmentController.cycleBone(-1);
            rebuild();
        }).m_252987_(x, y, 58, 18).m_253136_(),
                "Previous bone", "Moves the attachment to the previous available bone.");

        Button boneLabel = Button.m_253074_(Component.m_237113_(a.bone.label()), b -> { })
                .m_252987_(x + 62, y, panelW - 132, 18).m_253136_();
        boneLabel.f_93623_ = false;
        addTipButton(boneLabel, "Current bone", "Shows which bone the current object is attached to.");

        addTipButton(Button.m_253074_(Component.m_237113_("Bone >"), b -> {
            BoneAttachmentController.cycleBone(1);
            rebuild();
        }).m_252987_(panelW - 66, y, 58, 18).m_253136_(),
                "Next bone", "Moves the attachment to the next available bone.");

        y += 24;
        addTipButton(Button.m_253074_(Component.m_237113_("Gizmo: " + s.gizmoMode.name()), b -> {
            BoneAttachmentController.toggleMode();
            rebuild();
        }).m_252987_(x, y, 104, 18).m_253136_(),
                "Switch gizmo mode", "Changes the gizmo between position and rotation editing.");

        addTipButton(Button.m_253074_(Component.m_237113_("Reset Bone"), b -> {
            BoneAttachmentController.resetBone();
            rebuild();
        }).m_252987_(x + 108, y, 78, 18).m_253136_(),
                "Reset bone choice", "Moves this object back to its default recommended bone.");

        addTipButton(Button.m_253074_(Component.m_237113_("Reset Transform"), b -> {
            resetCurrentTransform(p);
            BoneAttachmentController.markDirty();
            rebuild();
        }).m_252987_(x + 190, y, panelW - 198, 18).m_253136_(),
                "Reset transform", "Clears this frame's transform while frozen, or the base transform when not editing a frame.");

        y += 24;
        int stepSide = 66;
        int stepGap = 4;
        // The middle label takes what is left after both side buttons and gaps, e.g. panelW 286
        // gives 286 - 16 - 132 - 8 = 130, and panelW 246 gives 90, never below 58.
        int stepMid = Math.max(58, panelW - 16 - stepSide * 2 - stepGap * 2);
        addTipButton(Button.m_253074_(Component.m_237113_("Step -"), b -> {
            BoneAttachmentController.adjustEditStep(-stepDelta());
            rebuild();
        }).m_252987_(x, y, stepSide, 18).m_253136_(),
                "Decrease universal step", "Changes the amount used by every X/Y/Z and scale adjustment. Rotation uses degrees; position/scale use step divided by 100.");

        Button stepLabel = Button.m_253074_(Component.m_237113_(String.format(Locale.ROOT, "Step %.2f", BoneAttachmentController.editStep())), b -> { })
                .m_252987_(x + stepSide + stepGap, y, stepMid, 18).m_253136_();
        stepLabel.f_93623_ = false;
        addTipButton(stepLabel, "Current universal step", "One shared increment is used for all axes. There are no separate X/Y/Z increments.");

        addTipButton(Button.m_253074_(Component.m_237113_("Step +"), b -> {
            BoneAttachmentController.adjustEditStep(stepDelta());
            rebuild();
        }).m_252987_(x + stepSide + stepGap + stepMid + stepGap, y, stepSide, 18).m_253136_(),
                "Increase universal step", "Changes the amount used by every X/Y/Z and scale adjustment.");

        y += 24;
        // The frame row only exists for these two boss types; when shown it pushes the rows below
        // it down by 24.
        if ((selected() instanceof Avelation) || selected() instanceof Vampire) {
            int tick = currentAttackTick();
            boolean timedSupported = DebugHeldTransformController.supportsTimedKeys(p.key());
            String frameText = !timedSupported
                    ? "Global grip (entire hold)"
                    : (frameMode() ? "Frame edit t=" + tick + " (active)" : "Frame edit: freeze an ability");
            Button frame = Button.m_253074_(Component.m_237113_(frameText), b -> { })
                    .m_252987_(x, y, panelW - 112, 18).m_253136_();
            frame.f_93623_ = false;
            addTipButton(frame, timedSupported ? "Time-specific prop transform" : "Whole-hold prop transform",
                    timedSupported
                            ? "While the boss is frozen, position/rotation/scale edits create a key at this exact ability tick. This lets the held-item grip change cleanly during multi-stage attacks."
                            : "Blind Box uses one grip for its entire held lifetime. Position/rotation/scale changes always edit the global grip so an old frame key cannot override them.");

            Button delete = Button.m_253074_(Component.m_237113_("Delete Key"), b -> {
                DebugHeldTransformController.deleteTimedKey(currentEntityId(), p.key(), currentAttackTick());
                BoneAttachmentController.markDirty();
                rebuild();
            }).m_252987_(panelW - 106, y, 98, 18).m_253136_();
            // Delete is enabled only when this prop supports timed keys, frame mode is active, and
            // a key already exists at the current tick.
            delete.f_93623_ = timedSupported && frameMode() && DebugHeldTransformController.hasTimedKey(currentEntityId(), p.key(), tick);
            addTipButton(delete, "Delete frame key", "Removes the transform key at this exact ability tick so the previous key/base transform is inherited again.");
            y += 24;
        }

        addAxisButtons(x, y, p);
        y += 24;
        addTipButton(Button.m_253074_(Component.m_237113_("Scale -"), b -> {
            // Scale moves by step / 100, so a step of 1.00 changes scale by 0.01 per click.
            adjustScale(p, -BoneAttachmentController.editStep() / 100.0f);
            BoneAttachmentController.markDirty();
            rebuild();
        }).m_252987_(x, y, 64, 18).m_253136_(),
                "Decrease scale", "Makes the current held item a little smaller.");

        addTipButton(Button.m_253074_(Component.m_237113_("Scale +"), b -> {
            adjustScale(p, BoneAttachmentController.editStep() / 100.0f);
            BoneAttachmentController.markDirty();
            rebuild();
        }).m_252987_(x + 68, y, 64, 18).m_253136_(),
                "Increase scale", "Makes the current held item a little larger.");

        addTipButton(Button.m_253074_(Component.m_237113_("Copy"), b -> copyCurrentTransform(p))
                .m_252987_(x + 136, y, 52, 18).m_253136_(),
                "Copy transform", "Copies this held item's current offset, rotation, and scale.");

        addTipButton(Button.m_253074_(Component.m_237113_("Paste"), b -> {
            // Only a successful paste marks the project dirty, but the widgets are rebuilt either
            // way.
            if (pasteCurrentTransform(p)) {
                BoneAttachmentController.markDirty();
            }
            rebuild();
        }).m_252987_(x + 192, y, 52, 18).m_253136_(),
                "Paste transform", "Applies the most recently copied held-object transform.");

        y += 28;
        addTipButton(Button.m_253074_(Component.m_237113_("Force Related Ability"), b -> forceRelated(p))
                .m_252987_(x, y, 126, 18).m_253136_(),
                "Force related ability", "Plays the ability that normally shows this prop so you can edit it live.");

        addTipButton(Button.m_253074_(
                Component.m_237113_(DebugFreezeController.isClientFrozen() ? "Resume Scene" : "Perfect Freeze"), b -> toggleFreeze())
                .m_252987_(x + 130, y, panelW - 138, 18).m_253136_(),
                "Freeze or resume scene", "Freezes the boss at an exact frame for precise attachment editing.");

        y += 24;
        addTipButton(Button.m_253074_(Component.m_237113_("Save Held Item Project  (Ctrl+S)"), b -> BoneAttachmentController.saveNow())
                .m_252987_(x, y, panelW - 16, 18).m_253136_(),
                "Save project", "Writes the current held-item attachment project to disk immediately.");
        // Hands the collected tooltips and the current children to the helper once all widgets
        // exist.
        DevScreenTooltipHelper.auto(tooltips, this.m_6702_());
    }

    /**
     * Lays out six equal cells in one row, one minus/plus pair per axis; each click applies one
     * step in the current gizmo mode.
     */
    private void addAxisButtons(int x, int y, BoneAttachmentController.PropDefinition p) {
        String[] labels = { "X-", "X+", "Y-", "Y+", "Z-", "Z+" };
        int gap = 3;
        // Cell width splits the panel after margins and five gaps, e.g. panelW 286 gives (286 - 16
        // - 15) / 6 = 42, with a floor of 32.
        int cell = Math.max(32, (panelW - 16 - gap * 5) / 6);
        for (int i = 0; i < labels.length; i++) {
            // Index pairs map to axes and parity to sign, e.g. i = 3 gives axis 1 (Y) and sign +1,
            // matching the "Y+" label.
            final int axis = i / 2;
            final int sign = (i & 1) == 0 ? -1 : 1;
            String axisName = axis == 0 ? "X" : (axis == 1 ? "Y" : "Z");
            addTipButton(Button.m_253074_(Component.m_237113_(labels[i]), b -> {
                BoneAttachmentController.Session s = BoneAttachmentController.session();
                if (s == null) return;
                float step = BoneAttachmentController.editStep();
                // Rotation uses the step as degrees directly, while position uses step / 100, e.g.
                // step 0.50 moves 0.005.
                if (s.gizmoMode == BoneAttachmentController.GizmoMode.ROTATE) adjustRotation(p, axis, sign * step);
                else adjustPosition(p, axis, sign * step / 100.0D);
                BoneAttachmentController.markDirty();
                rebuild();
            }).m_252987_(x + (i * (cell + gap)), y, cell, 18).m_253136_(),
                    "Nudge " + axisName + (sign < 0 ? " negative" : " positive"), "Applies a small precise adjustment to the current object on this axis.");
        }
    }

    /**
     * The step increment depends on the current step: below 1 it is 0.1, below 5 it is 0.5,
     * otherwise 1, e.g. step 3.0 changes by 0.5 and step 7.0 by 1.
     */
    private float stepDelta() { float s = BoneAttachmentController.editStep(); return s < 1.0f ? 0.1f : (s < 5.0f ? 0.5f : 1.0f); }
    /**
     * Reads the boss's attack or combat-state age clamped to at least 0; any other entity gives 0.
     */
    private int currentAttackTick() {
        Entity e = selected();
        return e instanceof Avelation avelation ? Math.max(0, avelation.getAttackAge())
                : e instanceof Vampire vampire ? Math.max(0, vampire.getCombatStateAge())
                : 0;
    }
    /**
     * Frame mode needs a current prop with timed-key support, one of the two boss types, a
     * client-side freeze and a tick above 0, so edits at tick 0 go to the base transform.
     */
    private boolean frameMode() {
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();
        return p != null && DebugHeldTransformController.supportsTimedKeys(p.key())
                && (selected() instanceof Avelation || selected() instanceof Vampire)
                && DebugFreezeController.isClientFrozen() && currentAttackTick() > 0;
    }

    /**
     * Each of these helpers re-checks frameMode() at call time, so freezing or resuming changes
     * where the next edit lands without a rebuild.
     */
    private void adjustPosition(BoneAttachmentController.PropDefinition p, int axis, double delta) {
        if (frameMode()) DebugHeldTransformController.adjustPositionAtTick(currentEntityId(), p.key(), currentAttackTick(), axis, delta);
        else DebugHeldTransformController.adjustPosition(currentEntityId(), p.key(), axis, delta);
    }
    private void adjustRotation(BoneAttachmentController.PropDefinition p, int axis, float delta) {
        if (frameMode()) DebugHeldTransformController.adjustRotationAtTick(currentEntityId(), p.key(), currentAttackTick(), axis, delta);
        else DebugHeldTransformController.adjustRotation(currentEntityId(), p.key(), axis, delta);
    }
    private void adjustScale(BoneAttachmentController.PropDefinition p, float delta) {
        if (frameMode()) DebugHeldTransformController.adjustScaleAtTick(currentEntityId(), p.key(), currentAttackTick(), delta);
        else DebugHeldTransformController.adjustScale(currentEntityId(), p.key(), delta);
    }
    private void resetCurrentTransform(BoneAttachmentController.PropDefinition p) {
        if (frameMode()) DebugHeldTransformController.resetAtTick(currentEntityId(), p.key(), currentAttackTick());
        else DebugHeldTransformController.reset(currentEntityId(), p.key());
    }

    private void copyCurrentTransform(BoneAttachmentController.PropDefinition p) {
        if (frameMode()) DebugHeldTransformController.copyAtTick(currentEntityId(), p.key(), currentAttackTick());
        else DebugHeldTransformController.copy(currentEntityId(), p.key());
    }
    /**
     * Returns the controller's result so the caller can skip marking dirty when nothing was
     * pasted.
     */
    private boolean pasteCurrentTransform(BoneAttachmentController.PropDefinition p) {
        return frameMode() ? DebugHeldTransformController.pasteAtTick(currentEntityId(), p.key(), currentAttackTick())
                : DebugHeldTransformController.paste(currentEntityId(), p.key());
    }

    /**
     * Does nothing while frozen or for a non-living target; otherwise starts a trace labelled with
     * the prop and asks the server to play the prop's related attack index.
     */
    private void forceRelated(BoneAttachmentController.PropDefinition p) {
        Entity e = selected();
        if (!(e instanceof LivingEntity) || DebugFreezeController.isClientFrozen()) return;
        DebugTraceController.beginAbility(p.label());
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(e.m_19879_(), DebugBossActionPacket.ACTION_ABILITY, p.relatedAttack(), 0.0f));
    }

    /**
     * Sends the flipped freeze state as 1 or 0, sets the client flag straight away for the same
     * entity, then rebuilds so the button reads Resume Scene or Perfect Freeze.
     */
    private void toggleFreeze() {
        Entity e = selected();
        if (!(e instanceof LivingEntity)) return;
        boolean next = !DebugFreezeController.isClientFrozen();
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(e.m_19879_(), DebugBossActionPacket.ACTION_FREEZE_SET, next ? 1 : 0, 0.0f));
        DebugFreezeController.setClientFrozen(next, e.m_19879_());
        rebuild();
    }

    private Entity selected() { return BoneAttachmentController.selectedEntity(); }
    /**
     * Falls back to the id given to the constructor when there is no session.
     */
    private int currentEntityId() { BoneAttachmentController.Session s = BoneAttachmentController.session(); return s == null ? this.entityId : s.entityId; }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first. Clicks inside the visible panel area never start a gizmo drag.
        if (super.m_6375_(mx, my, button)) return true;
        // Returning false here keeps empty panel space from picking a gizmo axis behind it.
        if (uiVisible && mx <= panelW) return false;
        // Axis picking uses the full screen size, as the gizmo is drawn in screen space.
        int axis = BoneAttachmentGizmoRenderer.pickAxis(mx, my, this.f_96543_, this.f_96544_);
        if (axis >= 0) {
            draggingAxis = axis;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingAxis < 0) return super.m_7979_(mx, my, button, dx, dy);
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();
        BoneAttachmentController.Session s = BoneAttachmentController.session();
        // The drag stays consumed even when there is no prop or session, so it doesn't fall
        // through to other handlers.
        if (p == null || s == null) return true;
        // Uses whichever mouse delta is larger, with dy negated so dragging up counts as positive,
        // e.g. dx = 2, dy = -5 gives 5.
        double amount = Math.abs(dx) > Math.abs(dy) ? dx : -dy;
        // The first modifier scales by 0.25 and the second by 3.0, matching the footer's fine and
        // coarse hints; both together give 0.75.
        if (Screen.m_96638_()) amount *= 0.25;
        if (Screen.m_96637_()) amount *= 3.0;
        // One unit of drag is 0.65 degrees or 0.004 position units, e.g. amount 5 gives 3.25
        // degrees or 0.02 units.
        if (s.gizmoMode == BoneAttachmentController.GizmoMode.ROTATE) adjustRotation(p, draggingAxis, (float) amount * 0.65f);
        else adjustPosition(p, draggingAxis, amount * 0.004D);
        // Unlike the buttons, dragging does not rebuild the widgets.
        BoneAttachmentController.markDirty();
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // A release ends any drag and is consumed only when a drag was active.
        boolean used = draggingAxis >= 0;
        draggingAxis = -1;
        return used || super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Shortcuts are checked before the default key handling so these keys aren't passed on.
        if (key == GLFW.GLFW_KEY_H) {
            uiVisible = !uiVisible;
            lastUiVisible = uiVisible;
            rebuild();
            return true;
        }
        if (key == GLFW.GLFW_KEY_G) {
            BoneAttachmentController.toggleMode();
            rebuild();
            return true;
        }
        if (Screen.m_96637_() && key == GLFW.GLFW_KEY_S) {
            BoneAttachmentController.saveNow();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Advances the attachment controller once per screen tick while this editor is open.
        BoneAttachmentController.tick();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // With the UI hidden only the Show UI button and tooltips are drawn, leaving the scene
        // unobstructed.
        if (!uiVisible) {
            super.m_88315_(g, mx, my, pt);
            DevScreenTooltipHelper.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mx, my, tooltips);
            return;
        }
        DevUiStyle.panel(g, 0, 0, panelW, this.f_96544_);
        g.m_280509_(0, 27, panelW, 29, 0xFF8B63A0);
        g.m_280653_(this.f_96547_, this.f_96539_, panelW / 2, 19, 0xFFF2F3F7);
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();
        if (p != null) {
            BoneAttachmentController.Attachment a = BoneAttachmentController.attachment(p.key(), p.defaultBone());
            Entity entity = selected();
            String[] abilities = entity instanceof LivingEntity living ? AbilityAssetCatalog.abilityNames(living) : new String[0];
            // Clamps the related attack index into the ability list, e.g. index 7 with 5 names
            // gives 4; an empty list falls back to the prop label.
            int ai = Math.max(0, Math.min(p.relatedAttack(), Math.max(0, abilities.length - 1)));
            String ability = abilities.length == 0 ? p.label() : abilities[ai];
            // The info box sits 96 pixels above the bottom but never above y = 220, so it doesn't
            // cover the buttons on short screens.
            int infoTop = Math.max(220, this.f_96544_ - 96);
            DevUiStyle.section(g, 6, infoTop - 5, panelW - 6, infoTop + 57);
            g.m_280056_(this.f_96547_, "Ability: " + DevUiStyle.trim(ability, 32), 10, infoTop, 0xFFBFE7FF, false);
            g.m_280056_(this.f_96547_, "Held item: " + p.label(), 10, infoTop + 12, 0xFFF2F3F7, false);
            g.m_280056_(this.f_96547_, "Attachment: " + a.bone.label(), 10, infoTop + 24, 0xFF9DA4AF, false);
            g.m_280056_(this.f_96547_,
                    frameMode() ? "Edit scope: FRAME OVERRIDE  t=" + currentAttackTick() : "Edit scope: GLOBAL BASE",
                    10, infoTop + 36, frameMode() ? 0xFFFFC66D : 0xFF80FF9C, false);
            g.m_280056_(this.f_96547_, DevUiStyle.trim(frameMode()
                            ? DebugHeldTransformController.summaryAtTick(currentEntityId(), p.key(), currentAttackTick())
                            : DebugHeldTransformController.summary(currentEntityId(), p.key()), 46),
                    10, infoTop + 48, 0xFFBFE7FF, false);
            // The footer goes at least 61 pixels below the info box top, otherwise 24 pixels from
            // the bottom.
            int footer = Math.max(infoTop + 61, this.f_96544_ - 24);
            DevUiStyle.footer(g, 0, footer, panelW, this.f_96544_);
            g.m_280056_(this.f_96547_, "H hide UI • G move/rotate • Shift fine • Ctrl coarse • Ctrl+S save", 8, footer + 7, 0xFF9DA4AF, false);
        }
        super.m_88315_(g, mx, my, pt);
        DevScreenTooltipHelper.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mx, my, tooltips);
    }

    /**
     * Saves and marks the editor closed before switching, then returns to the parent screen if
     * there is one, or else opens the hub for the current entity.
     */
    private void leaveEditor() {
        BoneAttachmentController.saveNow();
        BoneAttachmentController.setOpen(false);
        if (this.f_96541_ != null && parent != null) {
            this.f_96541_.m_91152_(parent);
        } else {
            DebugWandClient.openHub(currentEntityId(), entityUuid);
        }
    }

    @Override
    public void m_7379_() {
        BoneAttachmentController.saveNow();
        BoneAttachmentController.setOpen(false);
        // Unlike leaveEditor, this remembers the screen against the wand's current target UUID
        // rather than this screen's own.
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        if (this.f_96541_ != null && parent != null) {
            this.f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}

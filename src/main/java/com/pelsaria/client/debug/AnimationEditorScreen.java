/*
 * Client screen for editing a boss's animation tracks, with extra pages for per-ability particle,
 * effect, sound and held-prop tuning and for export. The entity is chosen by the id and UUID given
 * to the constructor. Each build in m_7856_ reads its state from the AnimationEditorController
 * session, which holds the clip, playhead, selection and dirty flag, and lays out the left panel
 * from the top down. Most button actions, and the key and drag handlers, call that controller and
 * then rebuild, so labels are recomputed from its state. Pose and keyframe changes are wrapped in
 * beginEdit/endEdit, while tuning changes only call markDirty. Tab, animation page and UI
 * visibility also live in static fields, so a new instance opens where the last one was, and the
 * project is saved in m_7379_.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/**
 * Keyframe-first client animation editor with a pose page, a keyframe timeline
 * and a track list for the selected boss ability.
 */
public final class AnimationEditorScreen extends Screen {
    /**
     * Entity id this screen was built for; currentEntityId returns the session's entity id instead
     * whenever a session exists, and uses this only as the fallback.
     */
    private final int entityId;
    /**
     * UUID passed to DebugWandClient.rememberScreen on build and in m_7379_, and to the hub when
     * the back button is pressed.
     */
    private final UUID entityUuid;

    /**
     * Both start from the static last-used values, so a new screen instance resumes the same tab
     * and animation page; the page buttons, tab buttons and number keys write the field and the
     * static together.
     */
    private Tab tab = lastTab;
    private AnimPage animPage = lastAnimPage;
    /**
     * Index into the selected boss's ability array. It may hold any int because every read wraps
     * it with floorMod, and addBossTransport replaces it with the session's selectedAttackIndex
     * whenever a session exists.
     */
    private int attackIndex;
    /**
     * Asset cursors for the particle, effect and sound tabs. The < and > buttons change them by
     * one with no bounds check, and the next build wraps them back into the list with clampIndex,
     * so -1 becomes the last asset.
     */
    private int particleIndex;
    private int effectIndex;
    private int soundIndex;
    /**
     * Axis index returned by AnimationGizmoRenderer.pickAxis for the drag in progress, or -1 when
     * no gizmo drag is active; the release handler always resets it to -1.
     */
    private int draggingAxis = -1;
    /**
     * True when the current gizmo drag edits the held prop rather than the pose. Held drags never
     * call beginEdit, so the release handler skips endEdit for them.
     */
    private boolean draggingHeld;
    /**
     * Set by clicking empty timeline space; drag events then move the playhead to the pointer's
     * tick until the button is released.
     */
    private boolean timelineScrubbing;
    /**
     * Set only when the clicked keyframe is still selected after the click's selection change;
     * drag events then shift the whole selection.
     */
    private boolean timelineDraggingKeyframes;
    /**
     * Tick of the keyframe the drag started on, and the number of ticks the selection has actually
     * moved so far. Each drag event asks the controller only for the difference between the wanted
     * offset and this applied total.
     */
    private int timelineDragOriginTick;
    private int timelineDragAppliedDelta;
    /**
     * Timeline zoom factor. zoomTimeline keeps it between 1, where the whole clip is visible, and
     * 64; fitTimeline resets it to 1.
     */
    private double timelineZoom = 1.0D;
    /**
     * Tick shown at the centre of the timeline window. A negative value means unset, and
     * timelineViewStart then centres the window on the clip's midpoint.
     */
    private double timelineCenter = -1.0D;
    /**
     * Track-name box. It is created only on the Tracks page, so the Enter-key check tests it for
     * null. Rename, New and Enter read its text when they run, not when it is built.
     */
    private EditBox clipName;
    /**
     * Kept so toggleFreeze can change the caption in place without rebuilding the panel.
     */
    private Button freezeButton;
    /**
     * Left panel width in pixels, recomputed on each build. The timeline bounds, the gizmo click
     * test and the wheel test use it to tell where the panel ends.
     */
    private int panelW = 270;
    private boolean uiVisible = lastUiVisible;
    /**
     * First track row shown on the Tracks page. trackRowsVisible stores how many rows the last
     * build showed, and the wheel handler uses it to bound scrolling.
     */
    private int trackScroll;
    private int trackRowsVisible = 3;
    /**
     * Tooltip entries for buttons added through addTipButton. They are cleared at the start of
     * every build and drawn after all widgets in the render method.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    /**
     * Only stores the entity id and UUID; layout and controller selection happen in m_7856_.
     */
    public AnimationEditorScreen(int entityId, UUID entityUuid) {
        super(Component.m_237113_("PelsaRia Animation Wand"));
        this.entityId = entityId;
        this.entityUuid = entityUuid;
    }

    @Override
    protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        if (this.selected() instanceof LivingEntity living) {
            AnimationEditorController.select(living);
        }
        this.m_169413_();
        this.tooltips.clear();
        // Width is a fifth of f_96543_, held between 182 and 220, and then capped so at least 170
        // pixels stay to the right. With f_96543_ 1000 this gives 200; with 800, 160 rises to 182;
        // with 300 the cap max(170, 130) = 170 wins.
        this.panelW = Math.min(220, Math.max(182, this.f_96543_ / 5));
        this.panelW = Math.min(this.panelW, Math.max(170, this.f_96543_ - 170));
        int y = 6;

        if (!this.uiVisible) {
            // UI hidden: only a restore button is shown.
            this.addTipButton(Button.m_253074_(Component.m_237113_("Show UI"), b -> {
                // Writes the static as well, so the next screen instance also starts with the UI
                // shown.
                this.uiVisible = true; lastUiVisible = true; this.rebuild();
            }).m_252987_(6, y, 66, 18).m_253136_(),
                    "Show animation UI",
                    "Restores the compact animation controls and timeline.");
            DevScreenTooltipHelper.auto(this.tooltips, this.m_6702_());
            // Returning here leaves out the tabs and panels, and the render method then draws only
            // the small backdrop for this button.
            return;
        }

        int backW = 78;
        this.addTipButton(Button.m_253074_(Component.m_237113_("← Debug Hub"),
                        b -> DebugWandClient.openHub(this.currentEntityId(), this.entityUuid))
                .m_252987_(6, y, backW, 18).m_253136_(),
                "Back to Debug Hub",
                "Returns to the central Boss Debug Wand menu without clearing your selected ability or editor state.");
        // The title is a button with an empty action. f_93623_ is set false on it, as on the other
        // label-only buttons in this file.
        Button titleButton = Button.m_253074_(Component.m_237113_("Animation Editor"), b -> {})
                .m_252987_(88, y, this.panelW - 94, 18).m_253136_();
        titleButton.f_93623_ = false;
        this.addTipButton(titleButton, "Animation Editor",
                "Pose/keyframe editor with direct draggable arrows and rotation rings.");
        y += 23;

        int hideW = 52; int saveW = 44; int gap = 4;
        this.addTipButton(Button.m_253074_(Component.m_237113_("Hide"), b -> {
                    // Hiding writes the static too; the H key toggles the same pair of fields.
                    this.uiVisible = false; lastUiVisible = false; this.rebuild();
                }).m_252987_(6, y, hideW, 18).m_253136_(),
                "Hide animation UI",
                "Hides all editor panels and timeline so only the model and draggable gizmo remain. Press H to restore it.");
        this.addTipButton(Button.m_253074_(Component.m_237113_("Save"), b -> AnimationEditorController.saveProjectNow())
                .m_252987_(6 + hideW + gap, y, saveW, 18).m_253136_(),
                "Save animation project",
                "Immediately saves the current animation project. Ctrl+S does the same thing.");
        // The Freeze button takes the rest of the row. With panelW 200 it starts at x 6+52+4+44+4
        // = 110 and is 200-110-6 = 84 wide.
        this.freezeButton = this.addTipButton(Button.m_253074_(this.freezeShortLabel(), b -> this.toggleFreeze())
                .m_252987_(6 + hideW + gap + saveW + gap, y, this.panelW - (6 + hideW + gap + saveW + gap) - 6, 18).m_253136_(),
                "Freeze / resume ability",
                "Freezes the boss and ability helpers on the exact current frame while you edit.");
        y += 26;

        // The 24 pixels for the ability row are added even when addBossTransport adds nothing
        // because the entity has no ability list.
        this.addBossTransport(y); y += 24;
        // Six tabs are laid out three per row: i % 3 is the column and i / 3 the row. With panelW
        // 200 each cell is 61 wide, and the two 22-pixel rows fit in the following y += 48.
        int tabW = (this.panelW - 16) / 3;
        for (int i = 0; i < Tab.values().length; i++) {
            Tab t = Tab.values()[i];
            Button button = Button.m_253074_(Component.m_237113_(shortTab(t)), b -> { tab = t; lastTab = t; rebuild(); })
                    .m_252987_(8 + i % 3 * tabW, y + i / 3 * 22, tabW - 4, 18).m_253136_();
            // f_93623_ is false only on the current tab's button.
            button.f_93623_ = t != tab;
            this.addTipButton(button, "Switch editor page",
                    "Animation, particle, effect, held-prop, sound and export tuning for the selected ability.");
        }
        y += 48;
        switch (this.tab) {
            case ANIMATION -> this.buildAnimationTab(y);
            case PARTICLES -> this.buildParticlesTab(y);
            case EFFECTS -> this.buildEffectsTab(y);
            case HELD -> this.buildHeldTab(y);
            case SOUND -> this.buildSoundTab(y);
            case EXPORT -> this.buildExportTab(y);
        }
        DevScreenTooltipHelper.auto(this.tooltips, this.m_6702_());
    }

    /**
     * Every button in this file refreshes through this method after changing state, instead of
     * updating its own caption.
     */
    private void rebuild() { this.m_232761_(); }

    /**
     * Adds the tooltip entry first, then registers the button through m_142416_. It returns that
     * call's result, which is how freezeButton is kept.
     */
    private Button addTipButton(Button button, String action, String effect) {
        return this.m_142416_(DevScreenTooltipHelper.add(this.tooltips, button, action, effect));
    }

    /**
     * Used for pose, keyframe and track changes. The change runs between beginEdit and endEdit,
     * the same bracket that gizmo drags, keyframe drags and arrow-key moves use. The rebuild
     * afterwards refreshes captions and enabled flags from the new state.
     */
    private void editAction(Runnable action) {
        AnimationEditorController.beginEdit();
        action.run();
        AnimationEditorController.endEdit();
        this.rebuild();
    }

    /**
     * Used for particle, effect and sound values. There is no edit bracket; the controller is only
     * marked dirty so autosave picks the change up, and then the panel is rebuilt.
     */
    private void tuningAction(Runnable action) {
        action.run();
        AnimationEditorController.markDirty();
        this.rebuild();
    }
    /**
     * This switch expression has no default, so every Tab constant needs a caption here for the
     * file to compile.
     */
    private static String shortTab(Tab tab) {
        return switch (tab) {
            case ANIMATION -> "Anim";
            case PARTICLES -> "Particles";
            case EFFECTS -> "Effects";
            case HELD -> "Held";
            case SOUND -> "Sound";
            case EXPORT -> "Export";
        };
    }

    private Entity selected() { return AnimationEditorController.selectedEntity(); }

    /**
     * Uses the session's entity id when a session exists, because the session's entity can differ
     * from the one this screen was built for.
     */
    private int currentEntityId() {
        AnimationEditorController.Session s = AnimationEditorController.session();
        return s == null ? this.entityId : s.entityId;
    }

    /**
     * Adds the row "<", ability name, ">" and Preview. The index comes from the session when there
     * is one, so the focus survives rebuilds and new screen instances. For example, 8 abilities
     * and a stored index of 9 give floorMod 1. Without an ability list nothing is added.
     */
    private void addBossTransport(int y) {
        Entity e = this.selected();
        String[] abilities = abilityList(e);
        if (abilities == null || abilities.length == 0) return;
        AnimationEditorController.Session session = AnimationEditorController.session();
        if (session != null) this.attackIndex = Math.floorMod(session.selectedAttackIndex, abilities.length);
        else this.attackIndex = Math.floorMod(this.attackIndex, abilities.length);
        int left = 8;
        int gap = 3;
        int cycleW = 22;
        int forceW = 48;
        // The name button gets what the other three buttons and gaps leave. With panelW 200 that
        // is 200-16-44-48-9 = 83, and it is never below 72.
        int nameW = Math.max(72, this.panelW - 16 - cycleW * 2 - forceW - gap * 3);
        this.addTipButton(Button.m_253074_(Component.m_237113_("<"), b -> {
            this.setAttackIndex(this.attackIndex - 1, abilities.length); this.rebuild(); }).m_252987_(left, y, cycleW, 18).m_253136_(),
                "Previous ability",
                "Changes which boss ability the editor is focused on.");
        // The name is cut to 22 characters for the caption, while the tooltip shows it in full.
        // Clicking the name opens the workspace instead of cycling.
        Button name = Button.m_253074_(Component.m_237113_(trim(abilities[this.attackIndex], 22)),
                b -> this.openAbilityWorkspace()
        ).m_252987_(left + cycleW + gap, y, nameW, 18).m_253136_();
        this.addTipButton(name, "Current ability: " + abilities[this.attackIndex],
                "Opens the Ability Workspace for this exact ability. The animation editor state is preserved.");
        this.addTipButton(Button.m_253074_(Component.m_237113_(">"), b -> {
            this.setAttackIndex(this.attackIndex + 1, abilities.length); this.rebuild(); }).m_252987_(left + cycleW + gap + nameW + gap, y, cycleW, 18).m_253136_(),
                "Next ability",
                "Changes which boss ability the editor is focused on.");
        this.addTipButton(Button.m_253074_(Component.m_237113_("Preview"), b -> this.forceAttack())
                .m_252987_(left + cycleW * 2 + nameW + gap * 3, y, forceW, 18).m_253136_(),
                "Preview ability",
                "Immediately triggers the selected ability for visual preview; browsing/editing does not require previewing it.");
    }

    /**
     * Wraps the index into range, for example -1 with 6 abilities gives 5. It stores the index in
     * the session and marks the project dirty only when the value changed. It also tells
     * MoveWorkspaceController which ability is selected.
     */
    private void setAttackIndex(int index, int abilityCount) {
        if (abilityCount <= 0) return;
        this.attackIndex = Math.floorMod(index, abilityCount);
        AnimationEditorController.Session session = AnimationEditorController.session();
        if (session != null && session.selectedAttackIndex != this.attackIndex) {
            session.selectedAttackIndex = this.attackIndex;
            AnimationEditorController.markDirty();
        }
        Entity selected = this.selected();
        String[] abilities = abilityList(selected);
        if (abilities != null && abilities.length > 0) {
            String ability = abilities[this.attackIndex];
            MoveWorkspaceController.selectAbility(ability);
            List<String> visibleTracks = AnimationEditorController.clipNamesForAbility(ability);
            // If the active clip does not belong to the newly focused ability, the first clip
            // listed for that ability becomes active. When the ability has no clips, the active
            // clip is left as it was.
            if (!visibleTracks.isEmpty() && !visibleTracks.contains(AnimationEditorController.activeClipName()))
                AnimationEditorController.setActiveClip(visibleTracks.get(0));
        }
    }

    /**
     * Needs a living entity and a non-null f_96541_. The ability is selected in
     * MoveWorkspaceController before the workspace screen opens, and the new DebugWandScreen is
     * given the entity's own id and UUID.
     */
    private void openAbilityWorkspace() {
        Entity e = this.selected();
        if (!(e instanceof LivingEntity living) || this.f_96541_ == null) return;
        String[] abilities = abilityList(e);
        if (abilities != null && abilities.length > 0)
            MoveWorkspaceController.selectAbility(abilities[Math.floorMod(this.attackIndex, abilities.length)]);
        this.f_96541_.m_91152_(new MoveWorkspaceScreen(new DebugWandScreen(living.m_19879_(), living.m_20148_())));
    }

    private Component freezeShortLabel() {
        return Component.m_237113_(DebugFreezeController.isClientFrozen() ? "Resume" : "Freeze");
    }

    /**
     * Does nothing while the client is frozen or the entity has no ability list. setAttackIndex
     * runs first, so the session, workspace and active clip match the ability before the trace
     * begins. attackIndex is the value sent to the server.
     */
    private void forceAttack() {
        Entity e = this.selected();
        String[] list = abilityList(e);
        if (!(e instanceof LivingEntity) || list == null || DebugFreezeController.isClientFrozen()) return;
        this.setAttackIndex(this.attackIndex, list.length);
        DebugTraceController.beginAbility(list[this.attackIndex]);
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(e.m_19879_(), DebugBossActionPacket.ACTION_ABILITY, this.attackIndex, 0.0F));
    }

    /**
     * The new state is the opposite of the client flag. It is sent to the server as 1 or 0 and
     * then applied on the client with the entity id. After that only the freeze button's caption
     * changes.
     */
    private void toggleFreeze() {
        Entity e = this.selected();
        if (!(e instanceof LivingEntity) || abilityList(e) == null) return;
        boolean next = !DebugFreezeController.isClientFrozen();
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(e.m_19879_(), DebugBossActionPacket.ACTION_FREEZE_SET, next ? 1 : 0, 0.0F));
        DebugFreezeController.setClientFrozen(next, e.m_19879_());
        if (this.freezeButton != null) this.freezeButton.m_93666_(this.freezeShortLabel());
    }


    private Component freezeLabel() {
        return Component.m_237113_(DebugFreezeController.isClientFrozen() ? "Resume Boss Scene" : "Freeze Boss Scene");
    }

    /**
     * Picks the name array by the entity's class. Any other entity gets null, and the callers then
     * skip the ability row, Preview, Freeze and asset lists. The arrays are shared statics, so a
     * caller that changed one would change it for every screen.
     */
    private static String[] abilityList(Entity e) {
        if (e instanceof Avelation) return AVELATION;
        if (e instanceof Pryzene) return PRYZENE;
        if (e instanceof TwilightSoothsayer) return CATHERYLLA;
        if (e instanceof Vampire) return VAMPIRE;
        return null;
    }
    /**
     * Collects resource ids of one kind for the focused ability, keeping the catalogue order and
     * dropping repeats. It returns an empty list when the entity is not living or has no ability
     * list, and the callers then show their "No registered ..." placeholder.
     */
    private List<String> abilityResourceIds(AbilityAssetCatalog.Kind kind) {
        Entity e = this.selected();
        if (!(e instanceof LivingEntity living)) return List.of();
        String[] abilities = abilityList(e);
        if (abilities == null || abilities.length == 0) return List.of();
        int idx = Math.floorMod(this.attackIndex, abilities.length);
        ArrayList<String> ids = new ArrayList<>();
        for (AbilityAssetCatalog.Asset asset : AbilityAssetCatalog.assets(living, abilities[idx])) {
            if (asset.kind() != kind) continue;
            if (!ids.contains(asset.resourceId())) ids.add(asset.resourceId());
        }
        return List.copyOf(ids);
    }

    /**
     * Does nothing without a session. The first row holds one button per AnimPage constant; the
     * rows below depend on the page, and any page other than POSE or TIMELINE shows the track
     * list.
     */
    private void buildAnimationTab(int y) {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null) return;
        s.clip();

        int pageW = (this.panelW - 16) / 3;
        for (int i = 0; i < AnimPage.values().length; i++) {
            AnimPage page = AnimPage.values()[i];
            Button button = Button.m_253074_(Component.m_237113_(page == AnimPage.POSE ? "Pose" : page == AnimPage.TIMELINE ? "Keys" : "Tracks"), b -> { animPage = page; lastAnimPage = page; rebuild(); })
                    .m_252987_(8 + i * pageW, y, pageW - 4, 18).m_253136_();
            // f_93623_ is false only on the current page's button.
            button.f_93623_ = page != animPage;
            this.addTipButton(button, "Switch animation page",
                    "Shows a smaller group of controls so the editor stays readable.");
        }
        y += 24;

        // Pose page rows, in order: part grid, selection and mode, playhead and play, keyframe
        // edits, step size, hint, then the fine nudge grid. Each row moves y down by 22 to 24
        // pixels.
        if (animPage == AnimPage.POSE) {
            int inner = this.panelW - 16;
            int gap = 4;
            int colW = (inner - gap * 2) / 3;
            // The array position is the part index passed to isPartSelected and selectPart, so
            // reordering the labels changes which part each button selects. Selected parts get a
            // "* " prefix.
            String[] limbLabels = {"Head", "Body", "R Arm", "L Arm", "R Leg", "L Leg"};
            for (int i = 0; i < limbLabels.length; i++) {
                int partIndex = i;
                boolean selectedPart = AnimationEditorController.isPartSelected(i);
                int col = i % 3, row = i / 3;
                this.addTipButton(Button.m_253074_(Component.m_237113_((selectedPart ? "* " : "") + limbLabels[i]), b -> {
                            // The second argument is true when either modifier is held, and then
                            // the part is added to the selection or removed from it rather than
                            // replacing it.
                            AnimationEditorController.selectPart(partIndex, Screen.m_96638_() || Screen.m_96637_());
                            this.rebuild();
                        })
                        .m_252987_(8 + col * (colW + gap), y + row * 22, colW, 18).m_253136_(),
                        "Select body part",
                        "Shift/Ctrl-click adds or removes a part from the multi-selection.");
            }
            y += 48;
            this.addTipButton(Button.m_253074_(Component.m_237113_("All"), b -> { AnimationEditorController.selectAllParts(); rebuild(); })
                    .m_252987_(8, y, colW, 18).m_253136_(),
                    "Select all parts",
                    "Select every body part for a group transform.");
            this.addTipButton(Button.m_253074_(Component.m_237113_(s.transformSpace.name()), b -> { AnimationEditorController.toggleTransformSpace(); rebuild(); })
                    .m_252987_(8 + colW + gap, y, colW, 18).m_253136_(),
                    "Transform space",
                    "GLOBAL uses the group center; LOCAL uses each part's own axes.");
            this.addTipButton(Button.m_253074_(Component.m_237113_(s.gizmoMode == AnimationEditorController.GizmoMode.ROTATE ? "Rotate" : "Move"), b -> { AnimationEditorController.toggleGizmoMode(); rebuild(); })
                    .m_252987_(8 + (colW + gap) * 2, y, colW, 18).m_253136_(),
                    "Gizmo mode",
                    "Switch between draggable arrows and rotation rings.");
            y += 24;

            int quarterW = (inner - gap * 3) / 4;
            this.addTipButton(Button.m_253074_(Component.m_237113_("Tick -"), b -> { AnimationEditorController.changePlayhead(-1); rebuild(); })
                    .m_252987_(8, y, quarterW, 18).m_253136_(),
                    "Previous tick",
                    "Step backward one tick.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Tick +"), b -> { AnimationEditorController.changePlayhead(1); rebuild(); })
                    .m_252987_(8 + quarterW + gap, y, quarterW, 18).m_253136_(),
                    "Next tick",
                    "Step forward one tick.");
            this.addTipButton(Button.m_253074_(Component.m_237113_(s.playing ? "Pause" : "Play"), b -> { AnimationEditorController.togglePlaying(); rebuild(); })
                    .m_252987_(8 + (quarterW + gap) * 2, y, quarterW, 18).m_253136_(),
                    "Preview",
                    "Play or pause the animation.");
            // Captures the live pose inside editAction, so it gets the same beginEdit/endEdit
            // bracket as the keyframe add, delete and reset buttons below it.
            this.addTipButton(Button.m_253074_(Component.m_237113_("Use Pose"), b -> this.editAction(AnimationEditorController::captureLivePose))
                    .m_252987_(8 + (quarterW + gap) * 3, y, quarterW, 18).m_253136_(),
                    "Use current pose",
                    "Store the boss's current pose at this keyframe.");
            y += 24;

            int third = (inner - gap * 2) / 3;
            this.addTipButton(Button.m_253074_(Component.m_237113_("Add KF"), b -> this.editAction(AnimationEditorController::addInterpolatedKeyframe))
                    .m_252987_(8, y, third, 18).m_253136_(),
                    "Add keyframe",
                    "Create a keyframe at the playhead.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Delete KF"), b -> this.editAction(AnimationEditorController::deleteCurrentKeyframe))
                    .m_252987_(8 + third + gap, y, third, 18).m_253136_(),
                    "Delete keyframe",
                    "Delete the current/selected keyframe.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Reset"), b -> this.editAction(AnimationEditorController::resetSelectedPartToObserved))
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Reset selected parts",
                    "Restore selected parts to their observed pose.");
            y += 24;

            // The nudge size changes by an amount that depends on its current value; see
            // animationStepDelta. The label between the two buttons shows the value with two
            // decimals, using Locale.ROOT so the decimal separator does not follow the user's
            // locale.
            this.addTipButton(Button.m_253074_(Component.m_237113_("Step -"), b -> { AnimationEditorController.adjustEditStep(-this.animationStepDelta()); rebuild(); })
                    .m_252987_(8, y, third, 18).m_253136_(),
                    "Decrease step",
                    "Decrease transform nudge size.");
            Button stepLabel = Button.m_253074_(Component.m_237113_(String.format(Locale.ROOT, "Step %.2f", AnimationEditorController.editStep())), b -> {})
                    .m_252987_(8 + third + gap, y, third, 18).m_253136_();
            stepLabel.f_93623_ = false; this.m_142416_(stepLabel);
            this.addTipButton(Button.m_253074_(Component.m_237113_("Step +"), b -> { AnimationEditorController.adjustEditStep(this.animationStepDelta()); rebuild(); })
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Increase step",
                    "Increase transform nudge size.");
            y += 24;

            Button hint = Button.m_253074_(Component.m_237113_("Drag arrows / rings directly"), b -> {})
                    .m_252987_(8, y, inner, 18).m_253136_();
            hint.f_93623_ = false; this.m_142416_(hint);
            y += 22;
            // false selects the pose branch of fineAdjust; the held tab passes true.
            this.addFineTransformButtons(y, false);
        } else if (animPage == AnimPage.TIMELINE) {
            // The float edit step is also used as a whole-tick step: it is rounded and kept at
            // least 1. A step of 0.4 rounds to 0 and becomes 1, and 2.5 rounds to 3.
            int timeStep = java.lang.Math.max(1, java.lang.Math.round(AnimationEditorController.editStep()));
            int inner = this.panelW - 16;
            int gap = 4;
            int third = (inner - gap * 2) / 3;
            this.addTipButton(Button.m_253074_(Component.m_237113_("<< KF"), b -> { AnimationEditorController.previousKeyframe(); rebuild(); })
                    .m_252987_(8, y, third, 18).m_253136_(),
                    "Previous keyframe",
                    "Jump to previous keyframe.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("KF >>"), b -> { AnimationEditorController.nextKeyframe(); rebuild(); })
                    .m_252987_(8 + third + gap, y, third, 18).m_253136_(),
                    "Next keyframe",
                    "Jump to next keyframe.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Tween"), b -> this.editAction(AnimationEditorController::cycleTween))
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Tween: " + AnimationEditorController.selectedTweenLabel(),
                    "Cycle interpolation mode.");
            y += 24;

            this.addTipButton(Button.m_253074_(Component.m_237113_("Step -"), b -> { AnimationEditorController.adjustEditStep(-this.animationStepDelta()); rebuild(); })
                    .m_252987_(8, y, third, 18).m_253136_(),
                    "Decrease timeline step",
                    "Decrease tick step.");
            Button ts = Button.m_253074_(Component.m_237113_("Ticks " + timeStep), b -> {}).m_252987_(8 + third + gap, y, third, 18).m_253136_();
            ts.f_93623_ = false; this.m_142416_(ts);
            this.addTipButton(Button.m_253074_(Component.m_237113_("Step +"), b -> { AnimationEditorController.adjustEditStep(this.animationStepDelta()); rebuild(); })
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Increase timeline step",
                    "Increase tick step.");
            y += 24;

            int fifthW = (inner - gap * 4) / 5;
            String[] labs = {"All", "Clear", "Copy", "Paste", "Dup"};
            // Select-all, clear and copy run directly without an edit bracket. Paste and duplicate
            // go through editAction, which rebuilds, and the click handler then rebuilds once
            // more.
            Runnable[] acts = {() -> AnimationEditorController.selectAllKeyframes(), () -> AnimationEditorController.clearKeyframeSelection(), () -> AnimationEditorController.copySelectedKeyframes(), () -> this.editAction(AnimationEditorController::pasteKeyframesAtPlayhead), () -> this.editAction(AnimationEditorController::duplicateSelectedKeyframes)};
            for (int l = 0; l < 5; l++) { int n = l; this.addTipButton(Button.m_253074_(Component.m_237113_(labs[l]), b -> { acts[n].run(); rebuild(); }).m_252987_(8 + l * (fifthW + gap), y, fifthW, 18).m_253136_(),
                    labs[l] + " keyframes",
                    "Keyframe selection/edit command."); }
            y += 24;

            // timeStep is fixed when the page is built, so the caption and the amount moved agree
            // until the next rebuild.
            this.addTipButton(Button.m_253074_(Component.m_237113_("Move -" + timeStep), b -> this.editAction(() -> AnimationEditorController.moveSelectedKeyframes(-timeStep))).m_252987_(8, y, third, 18).m_253136_(),
                    "Move earlier",
                    "Move selected keys earlier.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Move +" + timeStep), b -> this.editAction(() -> AnimationEditorController.moveSelectedKeyframes(timeStep))).m_252987_(8 + third + gap, y, third, 18).m_253136_(),
                    "Move later",
                    "Move selected keys later.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Delete"), b -> this.editAction(AnimationEditorController::deleteCurrentKeyframe)).m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Delete keys",
                    "Delete selected keyframes.");
            y += 24;

            this.addTipButton(Button.m_253074_(Component.m_237113_("Len -"), b -> this.editAction(() -> AnimationEditorController.changeLength(-timeStep))).m_252987_(8, y, third, 18).m_253136_(),
                    "Shorten track",
                    "Shorten track.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Len +"), b -> this.editAction(() -> AnimationEditorController.changeLength(timeStep))).m_252987_(8 + third + gap, y, third, 18).m_253136_(),
                    "Lengthen track",
                    "Lengthen track.");
            this.addTipButton(Button.m_253074_(Component.m_237113_("Loop " + (s.loop ? "ON" : "OFF")), b -> { AnimationEditorController.toggleLoop(); rebuild(); })
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_(),
                    "Loop",
                    "Toggle looping.");
            y += 24;

            this.addTipButton(Button.m_253074_(Component.m_237113_("Speed " + AnimationEditorController.playbackSpeedLabel()), b -> { AnimationEditorController.cyclePlaybackSpeed(); rebuild(); })
                    .m_252987_(8, y, third, 18).m_253136_(),
                    "Speed",
                    "Preview speed.");
            Button undo = Button.m_253074_(Component.m_237113_("Undo"), b -> { AnimationEditorController.undo(); rebuild(); })
                    .m_252987_(8 + third + gap, y, third, 18).m_253136_();
            // The Undo and Redo buttons take their f_93623_ from canUndo and canRedo at build
            // time; the rebuild after each action updates them.
            undo.f_93623_ = AnimationEditorController.canUndo(); this.addTipButton(undo, "Undo", "Undo edit.");
            Button redo = Button.m_253074_(Component.m_237113_("Redo"), b -> { AnimationEditorController.redo(); rebuild(); })
                    .m_252987_(8 + (third + gap) * 2, y, third, 18).m_253136_();
            redo.f_93623_ = AnimationEditorController.canRedo(); this.addTipButton(redo, "Redo", "Redo edit.");
        } else {
            // Uses the focused boss ability when the entity has a list; otherwise it uses the
            // ability MoveWorkspaceController last selected.
            String abilityName = abilityList(this.selected()) == null ? MoveWorkspaceController.selectedAbility() : abilityList(this.selected())[Math.floorMod(this.attackIndex, abilityList(this.selected()).length)];
            List<String> tracks = AnimationEditorController.clipNamesForAbility(abilityName);
            String activeName = AnimationEditorController.activeClipName();
            // The number of rows comes from the height left below y, kept between 3 and 7. With
            // f_96544_ 480 and y 150, (480-150-128)/22 = 9, so 7 rows are shown.
            int visibleTracks = Math.max(3, Math.min(7, (this.f_96544_ - y - 128) / 22));
            this.trackRowsVisible = visibleTracks;
            // Re-clamps the scroll on every build, so a shrinking list cannot leave it past the
            // end.
            this.trackScroll = Math.max(0, Math.min(this.trackScroll, Math.max(0, tracks.size() - visibleTracks)));

            Button listTitle = Button.m_253074_(Component.m_237113_("Animation Tracks  " + tracks.size()), b -> {}).m_252987_(8, y, this.panelW - 16, 18).m_253136_();
            listTitle.f_93623_ = false; this.addTipButton(listTitle, "All animation tracks", "Scroll this list to view every saved animation track. Click a track to make it active for editing.");
            y += 22;
            if (tracks.isEmpty()) {
                Button none = Button.m_253074_(Component.m_237113_("No tracks yet"), b -> {}).m_252987_(8, y, this.panelW - 16, 18).m_253136_(); none.f_93623_ = false; this.m_142416_(none); y += 22;
            } else {
                // Shows only the window [trackScroll, trackScroll + visibleTracks). With 10 tracks
                // and 7 rows the largest scroll is 3, which shows tracks 3 to 9.
                for (int i = this.trackScroll; i < Math.min(tracks.size(), this.trackScroll + visibleTracks); i++) {
                    String track = tracks.get(i);
                    AnimationEditorController.Clip clip = s.clips.get(track);
                    // The active track is marked with a prefix and gets f_93623_ false. Disabled
                    // tracks get an [OFF] suffix, and a name not found in s.clips gets no suffix.
                    String prefix = track.equals(activeName) ? "▶ " : "  ";
                    String suffix = clip != null && !clip.enabled ? "  [OFF]" : "";
                    Button row = Button.m_253074_(Component.m_237113_(trim(prefix + AbilityAssetCatalog.friendlyResourceName(track) + suffix, 38)), b -> { AnimationEditorController.setActiveClip(track); this.rebuild(); })
                            .m_252987_(8, y, this.panelW - 16, 18).m_253136_();
                    row.f_93623_ = !track.equals(activeName);
                    this.addTipButton(row, "Edit this animation track",
                            "Selects this exact track. Its keyframes, body-part channels and ability binding can then be edited on the Pose and Keys pages.");
                    y += 22;
                }
            }
            if (tracks.size() > visibleTracks) {
                int half = (this.panelW - 20) / 2;
                // Up stops at 0, and down stops at tracks.size() minus the visible rows, the same
                // bound the build applies above.
                this.addTipButton(Button.m_253074_(Component.m_237113_("▲ Tracks"), b -> { this.trackScroll = Math.max(0, this.trackScroll - 1); this.rebuild(); })
                        .m_252987_(8, y, half, 18).m_253136_(),
                        "Scroll tracks up",
                        "Shows earlier animation tracks.");
                this.addTipButton(Button.m_253074_(Component.m_237113_("Tracks ▼"), b -> { this.trackScroll = Math.min(Math.max(0, tracks.size() - visibleTracks), this.trackScroll + 1); this.rebuild(); })
                        .m_252987_(12 + half, y, half, 18).m_253136_(),
                        "Scroll tracks down",
                        "Shows later animation tracks.");
                y += 22;
            }

            AnimationEditorController.Clip current = s.clip();
            // The box is prefilled with the active clip's name. Rename and New read the text when
            // clicked, so unsaved typing is used as it stands.
            this.clipName = new EditBox(this.f_96547_, 8, y, Math.max(92, this.panelW - 90), 18, Component.m_237113_("Track name"));
            this.clipName.m_94199_(48); this.clipName.m_94144_(current.name); this.m_142416_(this.clipName);
            this.addTipButton(Button.m_253074_(Component.m_237113_("Rename"), b -> this.editAction(() -> AnimationEditorController.renameActiveClip(this.clipName.m_94155_())))
                    .m_252987_(this.panelW - 78, y, 70, 18).m_253136_(), "Rename active track", "Renames only the currently selected animation track.");
            y += 22;

            int third = (this.panelW - 24) / 3;
            this.addTipButton(Button.m_253074_(Component.m_237113_("New"), b -> this.editAction(() -> AnimationEditorController.createClip(this.clipName.m_94155_()))).m_252987_(8, y, third, 18).m_253136_(), "Create animation track", "Creates a new track using the current Pose-page body-part selection.");
            this.addTipButton(Button.m_253074_(Component.m_237113_(current.enabled ? "Enabled" : "Disabled"), b -> { AnimationEditorController.toggleActiveTrackEnabled(); rebuild(); })
                    .m_252987_(12 + third, y, third, 18).m_253136_(), "Enable / disable track", "Disabled tracks remain saved but do not override live animation.");
            Button deleteTrack = Button.m_253074_(Component.m_237113_("Delete"), b -> this.editAction(AnimationEditorController::deleteActiveTrack))
                    .m_252987_(16 + third * 2, y, Math.max(42, this.panelW - 24 - third * 2), 18).m_253136_();
            // Delete gets f_93623_ true only when the ability has more than one track, matching
            // its tooltip's rule that one track is always kept.
            deleteTrack.f_93623_ = tracks.size() > 1;
            this.addTipButton(deleteTrack, "Delete active track", "Removes this track. At least one animation track is always kept.");
            y += 22;

            int half = (this.panelW - 20) / 2;
            this.addTipButton(Button.m_253074_(Component.m_237113_("Use Selected Parts"), b -> { AnimationEditorController.setActiveTrackPartsToSelection(); rebuild(); })
                    .m_252987_(8, y, half, 18).m_253136_(), "Set track body parts", "Makes this track control only the body parts selected on the Pose page.");
            // s.clip() is read at click time, so the binding applies to whichever clip is active
            // then, not the one active at build time.
            this.addTipButton(Button.m_253074_(Component.m_237113_("Bind Current Ability"), b -> this.editAction(() -> AnimationEditorController.bindClipToCurrentMove(s.clip())))
                    .m_252987_(12 + half, y, half, 18).m_253136_(), "Bind track to current ability", "Makes this track layer automatically when the current boss ability is playing.");
            y += 22;
            Button parts = Button.m_253074_(Component.m_237113_(trim("Parts: " + AnimationEditorController.activeTrackPartsLabel(), 38)), b -> {})
                    .m_252987_(8, y, this.panelW - 16, 18).m_253136_(); parts.f_93623_ = false;
            this.addTipButton(parts, "Track body-part channels", "Shows which body parts this track is allowed to override.");
            y += 22;
            this.addTipButton(Button.m_253074_(Component.m_237113_("Save Tracks"), b -> AnimationEditorController.saveProjectNow()).m_252987_(8, y, this.panelW - 16, 18).m_253136_(), "Save animation tracks", "Writes every animation track and keyframe to disk immediately.");
        }
    }

    /**
     * Lays out six nudge buttons in a 3x2 grid. Button i uses axis i / 2 and a sign that
     * alternates from negative, so i = 3 is axis 1 ("Y") positive, placed in column 0 of row 1.
     * The labels array follows that same order.
     */
    private void addFineTransformButtons(int y, boolean held) {
        String[] labels = {"X-", "X+", "Y-", "Y+", "Z-", "Z+"};
        int inner = this.panelW - 16;
        int gap = 4;
        int cellW = (inner - gap * 2) / 3;
        for (int i = 0; i < 6; i++) {
            int axis = i / 2;
            int sign = (i & 1) == 0 ? -1 : 1;
            int col = i % 3;
            int row = i / 3;
            String axisName = axis == 0 ? "X" : axis == 1 ? "Y" : "Z";
            this.addTipButton(Button.m_253074_(Component.m_237113_(labels[i]), b -> fineAdjust(axis, sign, held))
                    .m_252987_(8 + col * (cellW + gap), y + row * 22, cellW, 18).m_253136_(),
                    (held ? "Nudge held prop " : "Nudge pose ") + axisName + (sign < 0 ? " negative" : " positive"),
                    held ? "Applies a small precise transform to the held object." : "Applies a small precise transform to selected body parts.");
        }
    }

    /**
     * Nudges by one edit step in the current gizmo mode. For the held prop a position step is
     * divided by 100, so a step of 0.5 moves it 0.005 while a rotation turns it 0.5; then the
     * project is marked dirty. Pose nudges are wrapped in beginEdit/endEdit.
     */
    private void fineAdjust(int axis, int sign, boolean held) {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null) return;
        if (held) {
            AnimationEditorController.HeldProp p = AnimationEditorController.currentHeldProp();
            if (p == null) return;
            float step = AnimationEditorController.editStep();
            if (s.gizmoMode == AnimationEditorController.GizmoMode.ROTATE) DebugHeldTransformController.adjustRotation(this.currentEntityId(), p.key(), axis, sign * step);
            else DebugHeldTransformController.adjustPosition(this.currentEntityId(), p.key(), axis, sign * step / 100.0D);
            AnimationEditorController.markDirty();
        } else {
            AnimationEditorController.beginEdit();
            float step = AnimationEditorController.editStep();
            if (s.gizmoMode == AnimationEditorController.GizmoMode.ROTATE) AnimationEditorController.adjustSelectedRotation(axis, sign * step);
            else AnimationEditorController.adjustSelectedPosition(axis, sign * step);
            AnimationEditorController.endEdit();
        }
    }
    /**
     * Examples: a step of 0.5 changes by 0.1, a step of 2 changes by 0.5, and from 5 upwards it
     * changes by 1.0.
     */
    private float animationStepDelta() {
        // Larger edit steps change in larger increments.
        float step = AnimationEditorController.editStep();
        return step < 1.0F ? 0.1F : step < 5.0F ? 0.5F : 1.0F;
    }

    /**
     * Shows the particle cursor row, then one tuning block for the current particle. With no
     * particles only the cursor row with its placeholder is shown.
     */
    private void buildParticlesTab(int y) {
        List<String> ids = this.abilityResourceIds(AbilityAssetCatalog.Kind.PARTICLE);
        String id = current(ids, this.particleIndex, "No registered particles for this ability");
        this.particleIndex = clampIndex(this.particleIndex, ids);
        // The cycle lambdas change particleIndex without bounds; the clampIndex call at the next
        // build wraps it, so stepping past either end loops around.
        this.addAssetCycle(y, id, this.particleIndex, ids.size(), () -> { this.particleIndex--; this.rebuild(); }, () -> { this.particleIndex++; this.rebuild(); });
        if (ids.isEmpty()) return;
        // The tuning object is fetched once per build, and all buttons below capture it. Each step
        // is 0.1, clamped to the range in its lambda; for example, Size stops at 0.05 and 8.0.
        AnimationEditorController.ParticleTuning t = AnimationEditorController.particle(ids.get(this.particleIndex));
        y += 28;
        this.addFloatPair(y, "Speed", () -> t.speed = clamp(t.speed - 0.1F, 0.0F, 5.0F), () -> t.speed = clamp(t.speed + 0.1F, 0.0F, 5.0F)); y += 23;
        this.addFloatPair(y, "Spread", () -> t.spread = clamp(t.spread - 0.1F, 0.0F, 5.0F), () -> t.spread = clamp(t.spread + 0.1F, 0.0F, 5.0F)); y += 23;
        this.addFloatPair(y, "Size", () -> t.size = clamp(t.size - 0.1F, 0.05F, 8.0F), () -> t.size = clamp(t.size + 0.1F, 0.05F, 8.0F)); y += 23;
        this.addFloatPair(y, "Lifetime", () -> t.lifetime = clamp(t.lifetime - 0.1F, 0.05F, 8.0F), () -> t.lifetime = clamp(t.lifetime + 0.1F, 0.05F, 8.0F)); y += 23;
        this.addFloatPair(y, "Glow", () -> t.glow = clamp(t.glow - 0.1F, 0.0F, 1.0F), () -> t.glow = clamp(t.glow + 0.1F, 0.0F, 1.0F)); y += 26;
        int half = (this.panelW - 20) / 2;
        // Reset restores 1.0 for lifetime, size, spread and speed and 0.0 for glow. Reset all
        // applies the same values to every particle in the session, not just those of this
        // ability.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset particle"), b -> tuningAction(() -> { t.lifetime = 1.0F; t.size = 1.0F; t.spread = 1.0F; t.speed = 1.0F; t.glow = 0.0F; })).m_252987_(8, y, half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset all"), b -> tuningAction(() -> { AnimationEditorController.Session session = AnimationEditorController.session(); if (session != null) for (AnimationEditorController.ParticleTuning v : session.particles.values()) { v.lifetime = 1.0F; v.size = 1.0F; v.spread = 1.0F; v.speed = 1.0F; v.glow = 0.0F; } })).m_252987_(12 + half, y, half, 18).m_253136_());
        y += 26;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Particle Painter"), b -> {
            LivingEntity entity = AnimationEditorController.selectedEntity();
            // This screen is passed to the painter, presumably so it can come back here.
            if (entity != null && this.f_96541_ != null) this.f_96541_.m_91152_(new ParticlePainterScreen(entity, this));
        }).m_252987_(8, y, this.panelW - 16, 22).m_253136_());
    }

    /**
     * Same layout as the particle tab, for effects. The enable toggle marks the project dirty
     * itself instead of using tuningAction. Alpha runs from 0 to 2, scale from 0.05 to 8 and glow
     * from 0 to 1.
     */
    private void buildEffectsTab(int y) {
        List<String> ids = this.abilityResourceIds(AbilityAssetCatalog.Kind.EFFECT);
        String id = current(ids, this.effectIndex, "No registered effects for this ability");
        this.effectIndex = clampIndex(this.effectIndex, ids);
        this.addAssetCycle(y, id, this.effectIndex, ids.size(), () -> { this.effectIndex--; this.rebuild(); }, () -> { this.effectIndex++; this.rebuild(); });
        if (ids.isEmpty()) return;
        AnimationEditorController.EffectTuning t = AnimationEditorController.effect(ids.get(this.effectIndex));
        y += 28;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Enabled: " + (t.enabled ? "YES" : "NO")), b -> { t.enabled = !t.enabled; AnimationEditorController.markDirty(); this.rebuild(); }).m_252987_(8, y, 122, 18).m_253136_()); y += 23;
        this.addFloatPair(y, "Alpha", () -> t.alpha = clamp(t.alpha - 0.1F, 0.0F, 2.0F), () -> t.alpha = clamp(t.alpha + 0.1F, 0.0F, 2.0F)); y += 23;
        this.addFloatPair(y, "Scale", () -> t.scale = clamp(t.scale - 0.1F, 0.05F, 8.0F), () -> t.scale = clamp(t.scale + 0.1F, 0.05F, 8.0F)); y += 23;
        this.addFloatPair(y, "Glow", () -> t.glow = clamp(t.glow - 0.1F, 0.0F, 1.0F), () -> t.glow = clamp(t.glow + 0.1F, 0.0F, 1.0F)); y += 26;
        int half = (this.panelW - 20) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset effect"), b -> tuningAction(() -> { t.enabled = true; t.alpha = 1.0F; t.scale = 1.0F; t.glow = 0.0F; })).m_252987_(8, y, half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset all"), b -> tuningAction(() -> { AnimationEditorController.Session session = AnimationEditorController.session(); if (session != null) for (AnimationEditorController.EffectTuning v : session.effects.values()) { v.enabled = true; v.alpha = 1.0F; v.scale = 1.0F; v.glow = 0.0F; } })).m_252987_(12 + half, y, half, 18).m_253136_());
    }

    /**
     * Without a session nothing is shown. Without a current held prop only the gizmo mode button
     * is shown. Every change below marks the project dirty; Copy does not.
     */
    private void buildHeldTab(int y) {
        AnimationEditorController.Session s = AnimationEditorController.session(); AnimationEditorController.HeldProp p = AnimationEditorController.currentHeldProp();
        if (s == null) return;
        int half = (this.panelW - 20) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Gizmo: " + s.gizmoMode.name()), b -> { AnimationEditorController.toggleGizmoMode(); rebuild(); }).m_252987_(8, y, half, 18).m_253136_());
        if (p == null) return;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset " + trim(p.label(), 12)), b -> { DebugHeldTransformController.reset(this.currentEntityId(), p.key()); AnimationEditorController.markDirty(); this.rebuild(); }).m_252987_(12 + half, y, half, 18).m_253136_());
        y += 28;
        this.addFineTransformButtons(y, true);
        y += 46;

        // Four buttons share the row. With panelW 200 each is (200-28)/4 = 43 wide, and Paste's
        // width is widened to whatever is left before an 8-pixel margin.
        int quarterW = (this.panelW - 28) / 4;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Scale -"), b -> { DebugHeldTransformController.adjustScale(this.currentEntityId(), p.key(), -0.05F); AnimationEditorController.markDirty(); this.rebuild(); }).m_252987_(8, y, quarterW, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Scale +"), b -> { DebugHeldTransformController.adjustScale(this.currentEntityId(), p.key(), 0.05F); AnimationEditorController.markDirty(); this.rebuild(); }).m_252987_(12 + quarterW, y, quarterW, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b -> DebugHeldTransformController.copy(this.currentEntityId(), p.key())).m_252987_(16 + quarterW * 2, y, quarterW, 18).m_253136_());
        // The project is marked dirty only when paste reports success; the panel is rebuilt either
        // way.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b -> { if (DebugHeldTransformController.paste(this.currentEntityId(), p.key())) AnimationEditorController.markDirty(); this.rebuild(); }).m_252987_(20 + quarterW * 3, y, Math.max(24, this.panelW - (20 + quarterW * 3) - 8), 18).m_253136_());
    }

    /**
     * Same layout as the particle tab, for sounds, with 0.05 steps. Volume stays in 0 to 4 and
     * pitch in 0.25 to 4; both reset to 1.0.
     */
    private void buildSoundTab(int y) {
        List<String> ids = this.abilityResourceIds(AbilityAssetCatalog.Kind.SOUND);
        String id = current(ids, this.soundIndex, "No registered sounds for this ability");
        this.soundIndex = clampIndex(this.soundIndex, ids);
        this.addAssetCycle(y, id, this.soundIndex, ids.size(), () -> { this.soundIndex--; this.rebuild(); }, () -> { this.soundIndex++; this.rebuild(); });
        if (ids.isEmpty()) return;
        AnimationEditorController.SoundTuning t = AnimationEditorController.sound(ids.get(this.soundIndex));
        y += 28; this.addFloatPair(y, "Volume", () -> t.volume = clamp(t.volume - 0.05F, 0.0F, 4.0F), () -> t.volume = clamp(t.volume + 0.05F, 0.0F, 4.0F)); y += 23;
        this.addFloatPair(y, "Pitch", () -> t.pitch = clamp(t.pitch - 0.05F, 0.25F, 4.0F), () -> t.pitch = clamp(t.pitch + 0.05F, 0.25F, 4.0F)); y += 26;
        int half = (this.panelW - 20) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset sound"), b -> tuningAction(() -> { t.volume = 1.0F; t.pitch = 1.0F; })).m_252987_(8, y, half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset all"), b -> tuningAction(() -> { AnimationEditorController.Session session = AnimationEditorController.session(); if (session != null) for (AnimationEditorController.SoundTuning v : session.sounds.values()) { v.volume = 1.0F; v.pitch = 1.0F; } })).m_252987_(12 + half, y, half, 18).m_253136_());
    }

    /**
     * Export page: validate-and-export, then Save, Presets and JSON, then the two copy buttons.
     * The presets screen receives the entity's current move name and this screen.
     */
    private void buildExportTab(int y) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("Validate + Export Dev Pack"), b -> {
            DevelopmentExportController.exportForEntity(AnimationEditorController.selectedEntity());
        }).m_252987_(8, y, this.panelW - 16, 22).m_253136_());
        y += 27;

        int third = (this.panelW - 24) / 3;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> AnimationEditorController.saveProjectNow())
                .m_252987_(8, y, third, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Presets"), b -> {
            LivingEntity entity = AnimationEditorController.selectedEntity();
            if (entity != null && this.f_96541_ != null) {
                this.f_96541_.m_91152_(new DevelopmentPresetScreen(entity, DevelopmentPresetController.currentMoveName(entity), this));
            }
        }).m_252987_(12 + third, y, third, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("JSON"), b -> AnimationEditorController.exportProject(true))
                .m_252987_(16 + third * 2, y, Math.max(32, this.panelW - (16 + third * 2) - 8), 20).m_253136_());
        y += 25;

        int half = (this.panelW - 20) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy Pack Path"), b -> {
            // Nothing is passed to m_90911_ when the last export path is blank.
            if (this.f_96541_ != null && !DevelopmentExportController.lastExportPath().isBlank()) this.f_96541_.f_91068_.m_90911_(DevelopmentExportController.lastExportPath());
        }).m_252987_(8, y, half, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy Editor JSON"), b -> {
            if (this.f_96541_ != null) this.f_96541_.f_91068_.m_90911_(AnimationEditorController.exportJsonString());
        }).m_252987_(12 + half, y, half, 20).m_253136_());
    }

    /**
     * Draws "<", a caption and ">". The label is either a resource id or a placeholder. With total
     * 0 the placeholder is shown as is and clicking does nothing. Otherwise the caption gets a
     * wrapped counter, so index 5 of 4 reads "[2/4]", and clicking passes the raw id to m_90911_
     * and shows a chat-formatted confirmation.
     */
    private void addAssetCycle(int y, String label, int index, int total, Runnable previous, Runnable next) {
        int left = 8;
        int cycleW = 24;
        int rightW = 24;
        int labelW = Math.max(96, this.panelW - 16 - cycleW - rightW);
        this.addTipButton(Button.m_253074_(Component.m_237113_("<"), b -> previous.run()).m_252987_(left, y, cycleW, 18).m_253136_(), "Previous asset", "Cycles to the previous registered asset for this ability.");
        String display = total <= 0 ? label : AbilityAssetCatalog.friendlyResourceName(label);
        String counted = total <= 0 ? display : "[" + (Math.floorMod(index, total) + 1) + "/" + total + "] " + display;
        this.addTipButton(Button.m_253074_(Component.m_237113_(trim(counted, 32)), b -> {
            if (this.f_96541_ != null && total > 0) {
                this.f_96541_.f_91068_.m_90911_(label);
                if (this.f_96541_.f_91074_ != null) this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Copied asset ID: " + label).m_130940_(ChatFormatting.AQUA), true);
            }
        }).m_252987_(left + cycleW + 4, y, labelW, 18).m_253136_(), "Copy asset ID", "Copies the exact resource ID for the current particle, effect, or sound.");
        this.addTipButton(Button.m_253074_(Component.m_237113_(">"), b -> next.run()).m_252987_(left + cycleW + 8 + labelW, y, rightW, 18).m_253136_(), "Next asset", "Cycles to the next registered asset for this ability.");
    }
    /**
     * The minus button is at least 36 wide, and the plus button fills the rest of the panel minus
     * an 8-pixel margin. Both run through tuningAction, so each click marks the project dirty and
     * rebuilds.
     */
    private void addFloatPair(int y, String label, Runnable minus, Runnable plus) {
        int half = Math.max(36, (this.panelW - 20) / 2);
        this.m_142416_(Button.m_253074_(Component.m_237113_(label + " -"), b -> tuningAction(minus)).m_252987_(8, y, half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(label + " +"), b -> tuningAction(plus)).m_252987_(12 + half, y, Math.max(36, this.panelW - (12 + half) - 8), 18).m_253136_());
    }

    /**
     * Returns 0 for an empty list; otherwise floorMod wraps the index, for example -1 with 4
     * entries gives 3.
     */
    private static int clampIndex(int i, List<?> list) { return list.isEmpty() ? 0 : Math.floorMod(i, list.size()); }
    /**
     * Uses the same wrap as clampIndex, so it picks the same element even though the particle,
     * effect and sound tabs call it before storing the clamped index.
     */
    private static String current(List<String> list, int index, String none) { return list.isEmpty() ? none : list.get(Math.floorMod(index, list.size())); }
    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
    /**
     * Cuts long strings to max characters including a "..." ending; for example, 30 characters
     * with max 22 give the first 19 characters plus "...".
     */
    private static String trim(String s, int max) { return s.length() <= max ? s : s.substring(0, Math.max(0, max - 3)) + "..."; }

    /**
     * The position of a name in these arrays is the attackIndex that forceAttack sends in its
     * packet, so reordering an array changes which index a name is sent as.
     */
    private static final String[] AVELATION = {"Ricochet Ball", "Chaos Barrage", "House Always Wins", "Whip", "Clone Gamble", "Blind Box", "Scythe", "Enrage", "Chaos Theater", "Devouring Mouth"};
    private static final String[] PRYZENE = {"Aurora Arrow", "Arrow Rain", "Planetary Crush", "Aurora Lightning", "Celestialborn Summon", "Crystal Hide", "Transformation", "Supernova"};
    private static final String[] CATHERYLLA = {"Twilight Mirror", "Tarot Throw", "Lunarborn Summon", "Crystal Hand / Arcana Ritual", "Enter Phase Two", "Change Your Fate"};
    private static final String[] VAMPIRE = {"Bat Approach", "Scythe Combo", "Blood Hunt", "Blood Reaper"};

    private int timelineLeft() { return (this.uiVisible ? this.panelW : 0) + 12; }
    private int timelineRight() { return Math.min(this.f_96543_ - 12, this.timelineLeft() + 520); }
    private int timelineTop() { return Math.max(92, this.f_96544_ - 70); }
    private int timelineBottom() { return this.f_96544_ - 24; }
    private int timelineTrackY() { return this.timelineTop() + 36; }

    /**
     * Uses the same width test as renderTimeline, so clicks and wheel events go to the timeline
     * only when it is drawn.
     */
    private boolean isInsideTimeline(double mouseX, double mouseY) {
        return this.f_96543_ > (this.uiVisible ? this.panelW : 0) + 145
                && mouseX >= this.timelineLeft() && mouseX <= this.timelineRight()
                && mouseY >= this.timelineTop() && mouseY <= this.timelineBottom();
    }

    /**
     * Ticks visible in the window: the clip length divided by the zoom, but at least 4. A length
     * of 100 at zoom 4 shows 25; at zoom 64 it gives 1.56, which becomes 4.
     */
    private double timelineViewLength() {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null) return 1.0D;
        return Math.max(4.0D, Math.max(1, s.clip().length) / Math.max(1.0D, this.timelineZoom));
    }

    /**
     * Also clamps timelineCenter in place, which is why the zoom and pan methods call it and
     * discard the result. With length 100 and a window of 25 the centre stays within 12.5 to 87.5;
     * starting from unset, it becomes 50 and the window starts at 37.5.
     */
    private double timelineViewStart() {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null) return 0.0D;
        int length = Math.max(1, s.clip().length);
        double view = Math.min(length, this.timelineViewLength());
        if (this.timelineCenter < 0.0D) this.timelineCenter = length * 0.5D;
        this.timelineCenter = Math.max(view * 0.5D, Math.min(length - view * 0.5D, this.timelineCenter));
        return Math.max(0.0D, this.timelineCenter - view * 0.5D);
    }

    /**
     * The end is the start plus the window length, capped at the clip length, so a short clip
     * gives a window that ends at the clip's end.
     */
    private double timelineViewEnd() {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null) return 1.0D;
        return Math.min(Math.max(1, s.clip().length), this.timelineViewStart() + this.timelineViewLength());
    }

    private void fitTimeline() { this.timelineZoom = 1.0D; this.timelineCenter = -1.0D; }

    /**
     * Keeps the tick under the pointer in place. For example, with length 100, zoom goes from 1 to
     * 1.25 with the pointer a quarter of the way across, on tick 25. The new window is 80, so the
     * centre becomes 25 + 0.25 × 80 = 45 and the window starts at 5, which puts tick 25 a quarter
     * of the way across again.
     */
    private void zoomTimeline(double factor, double anchorMouseX) {
        AnimationEditorController.Session s = AnimationEditorController.session(); if (s == null) return;
        double anchorTick = this.timelineXToTickPrecise(anchorMouseX);
        double ratio = Math.max(0.0D, Math.min(1.0D, (anchorMouseX - this.timelineLeft()) / Math.max(1.0D, this.timelineRight() - this.timelineLeft())));
        this.timelineZoom = Math.max(1.0D, Math.min(64.0D, this.timelineZoom * factor));
        double newView = Math.min(Math.max(1, s.clip().length), this.timelineViewLength());
        this.timelineCenter = anchorTick + (0.5D - ratio) * newView;
        this.timelineViewStart();
    }

    /**
     * Does nothing at zoom 1, when the whole clip fits. Otherwise it moves the centre by a
     * fraction of the window and clamps it.
     */
    private void panTimeline(double fraction) {
        if (this.timelineZoom <= 1.001D) return;
        this.timelineCenter += this.timelineViewLength() * fraction;
        this.timelineViewStart();
    }

    /**
     * Linear map from the visible tick range to the timeline's pixel span. With the window 37.5 to
     * 62.5, tick 50 lands at the middle of the span.
     */
    private int timelineTickToX(int tick) {
        double start = this.timelineViewStart(); double end = this.timelineViewEnd();
        double f = (tick - start) / Math.max(1.0D, end - start);
        return this.timelineLeft() + (int) Math.round(f * Math.max(1, this.timelineRight() - this.timelineLeft()));
    }

    /**
     * The pointer's x is clamped to the timeline first, so positions outside it give the first or
     * last visible tick.
     */
    private double timelineXToTickPrecise(double mouseX) {
        double width = Math.max(1.0D, this.timelineRight() - this.timelineLeft());
        double f = Math.max(0.0D, Math.min(1.0D, (mouseX - this.timelineLeft()) / width));
        return this.timelineViewStart() + f * Math.max(1.0D, this.timelineViewEnd() - this.timelineViewStart());
    }

    /**
     * Rounds to the nearest whole tick and clamps it to 0 through the clip length, which is at
     * least 1.
     */
    private int timelineXToTick(double mouseX) {
        AnimationEditorController.Session s = AnimationEditorController.session(); if (s == null) return 0;
        return Mth.m_14045_((int) Math.round(this.timelineXToTickPrecise(mouseX)), 0, Math.max(1, s.clip().length));
    }

    /**
     * A key is hit only within 12 pixels of the track line vertically and strictly closer than 8
     * pixels horizontally. When two keys are equally close, the one that comes first in the key
     * set wins. Returns null when nothing is hit, and the click handler then treats the click as a
     * scrub.
     */
    private Integer timelineKeyAt(double mouseX, double mouseY) {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null || Math.abs(mouseY - this.timelineTrackY()) > 12.0D) return null;
        Integer nearest = null; double best = 8.0D;
        double start = this.timelineViewStart(); double end = this.timelineViewEnd();
        for (Integer tick : s.clip().keyframes.keySet()) {
            if (tick < start || tick > end) continue;
            double d = Math.abs(mouseX - this.timelineTickToX(tick));
            if (d < best) { best = d; nearest = tick; }
        }
        return nearest;
    }

    /**
     * Grid spacing in ticks: aims for a line every 72 pixels and rounds up to the next value in
     * the list. For example, 100 visible ticks over 520 pixels give 7 lines, a rough step of 14,
     * and a spacing of 20.
     */
    private static int timelineGridStep(int length, int pixelWidth) {
        int targetLines = Math.max(2, pixelWidth / 72);
        int rough = Math.max(1, length / targetLines);
        int[] nice = {1, 2, 5, 10, 20, 25, 50, 100, 200, 250, 500, 1000};
        for (int value : nice) if (value >= rough) return value;
        return 1000;
    }

    /**
     * Draws nothing without a session or when the area right of the panel is too narrow. Otherwise
     * it draws the frame, header, hint line, grid, keyframes, playhead, overview bar and hover
     * tick, in that order.
     */
    private void renderTimeline(GuiGraphics g, int mouseX, int mouseY) {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s == null || this.f_96543_ <= (this.uiVisible ? this.panelW : 0) + 145) return;
        AnimationEditorController.Clip c = s.clip();
        int left = this.timelineLeft(); int right = this.timelineRight(); int top = this.timelineTop(); int bottom = this.timelineBottom(); int trackY = this.timelineTrackY();
        g.m_280509_(left, top, right, bottom, -334162660);
        g.m_280509_(left, top, right, top + 1, -8824693);
        g.m_280509_(left, bottom - 1, right, bottom, -11912364);
        g.m_280509_(left, top, left + 1, bottom, -11912364);
        g.m_280509_(right - 1, top, right, bottom, -11912364);
        String header = "TIMELINE  " + AbilityAssetCatalog.friendlyResourceName(c.name) + "   tick " + s.playhead + "/" + c.length + "   |   zoom " + (int) Math.round(this.timelineZoom * 100.0D) + "%   •   Shift=range   Ctrl=toggle";
        g.m_280056_(this.f_96547_, trim(header, Math.max(30, (right - left) / 6)), left + 7, top + 6, 16771830, false);
        g.m_280056_(this.f_96547_, "Wheel zoom • Shift+wheel pan • F fit • Ctrl+Z/Y undo/redo • Ctrl+C/V/D copy/paste/dup", left + 7, top + 18, -5593420, false);
        g.m_280509_(left + 6, trackY, right - 6, trackY + 1, -9344647);
        double viewStart = this.timelineViewStart(); double viewEnd = this.timelineViewEnd();
        // While playing and zoomed in, a playhead outside the window recentres the view on it, and
        // the window bounds are read again before drawing.
        if (s.playing && this.timelineZoom > 1.001D && (s.playhead < viewStart || s.playhead > viewEnd)) { this.timelineCenter = s.playhead; viewStart = this.timelineViewStart(); viewEnd = this.timelineViewEnd(); }
        int visibleLength = Math.max(1, (int) Math.ceil(viewEnd - viewStart));
        int step = timelineGridStep(visibleLength, Math.max(1, right - left));
        // The first grid line is the multiple of step at or below the window start; lines before
        // the start are skipped in the loop. The loop stops at the clip length.
        int firstGrid = Math.max(0, (int) Math.floor(viewStart / step) * step);
        for (int tick = firstGrid; tick <= c.length && tick <= viewEnd + step; tick += step) {
            if (tick < viewStart) continue; int x = this.timelineTickToX(tick);
            g.m_280509_(x, trackY - 9, x + 1, trackY + 10, 1431062098);
            g.m_280056_(this.f_96547_, Integer.toString(tick), x + 2, trackY + 13, -7370345, false);
        }
        for (Integer tick : c.keyframes.keySet()) {
            // Keyframes outside the window are not drawn; selected ones get a different colour and
            // an inner mark.
            if (tick < viewStart || tick > viewEnd) continue; int x = this.timelineTickToX(tick); boolean selected = AnimationEditorController.isKeyframeSelected(tick);
            int color = selected ? -14229 : -1591297;
            g.m_280509_(x - 2, trackY - 5, x + 3, trackY + 6, color); g.m_280509_(x - 4, trackY - 3, x + 5, trackY + 4, color);
            if (selected) g.m_280509_(x - 1, trackY - 2, x + 2, trackY + 3, -1);
        }
        if (s.playhead >= viewStart && s.playhead <= viewEnd) { int playX = this.timelineTickToX(s.playhead); g.m_280509_(playX, top + 31, playX + 1, bottom - 4, -9185281); g.m_280509_(playX - 3, top + 30, playX + 4, top + 33, -9185281); }
        int overviewY = bottom - 4; g.m_280509_(left + 6, overviewY, right - 6, overviewY + 2, -13620427);
        // The overview bar maps the whole clip onto the strip and highlights the visible part, at
        // least 2 pixels wide even when fully zoomed in.
        int ox1 = left + 6 + (int) Math.round(viewStart / Math.max(1.0D, c.length) * Math.max(1, right - left - 12));
        int ox2 = left + 6 + (int) Math.round(viewEnd / Math.max(1.0D, c.length) * Math.max(1, right - left - 12));
        g.m_280509_(ox1, overviewY, Math.max(ox1 + 2, ox2), overviewY + 2, -6721361);
        if (this.isInsideTimeline(mouseX, mouseY)) {
            // The hover caption follows the pointer but is clamped to stay inside the timeline's
            // edges.
            int hoverTick = this.timelineXToTick(mouseX); String hover = "tick " + hoverTick; int hx = Math.max(left + 4, Math.min(right - this.f_96547_.m_92895_(hover) - 5, mouseX + 8));
            g.m_280056_(this.f_96547_, hover, hx, bottom - 12, -1, false);
        }
    }

    @Override
    public void m_86600_() { super.m_86600_(); AnimationEditorController.tick(); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.uiVisible && button == 0 && this.tab == Tab.ANIMATION && this.isInsideTimeline(mouseX, mouseY)) {
            Integer keyTick = this.timelineKeyAt(mouseX, mouseY);
            boolean shift = Screen.m_96638_(); boolean ctrl = Screen.m_96637_();
            if (keyTick != null) {
                AnimationEditorController.Session session = AnimationEditorController.session();
                // A range selection runs from the playhead to the clicked key. The second modifier
                // makes it add to the current selection; it falls back to the key itself without a
                // session.
                int anchorTick = session == null ? keyTick : session.playhead;
                if (shift) AnimationEditorController.selectKeyframeRange(anchorTick, keyTick, ctrl);
                else if (ctrl) AnimationEditorController.selectKeyframe(keyTick, true);
                else AnimationEditorController.selectKeyframe(keyTick, false);
                // A modifier click can deselect the key, in which case no drag starts. A started
                // drag opens an edit bracket that the release handler closes.
                if (AnimationEditorController.isKeyframeSelected(keyTick)) {
                    this.timelineDraggingKeyframes = true; this.timelineDragOriginTick = keyTick; this.timelineDragAppliedDelta = 0; AnimationEditorController.beginEdit();
                }
            } else {
                // Clicking empty timeline clears the key selection unless the range modifier is
                // held. It then jumps the playhead and starts scrubbing.
                if (!shift) AnimationEditorController.clearKeyframeSelection();
                AnimationEditorController.setPlayhead(this.timelineXToTick(mouseX)); this.timelineScrubbing = true;
            }
            return true;
        }
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button == 0 && mouseX > (this.uiVisible ? this.panelW : 0) && (this.tab == Tab.ANIMATION || this.tab == Tab.HELD)) {
            AnimationEditorController.Session s = AnimationEditorController.session(); if (s == null) return false;
            int axis = AnimationGizmoRenderer.pickAxis(mouseX, mouseY, this.f_96543_, this.f_96544_, s.gizmoMode, this.tab == Tab.HELD);
            // Only pose drags open an edit bracket here; held-prop drags mark the project dirty on
            // each movement instead.
            if (axis >= 0) { this.draggingAxis = axis; this.draggingHeld = this.tab == Tab.HELD; if (!this.draggingHeld) AnimationEditorController.beginEdit(); return true; }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.timelineDraggingKeyframes) {
            // The controller reports how many ticks it actually moved, and that is added to the
            // applied total. For example, with origin 10 and the pointer on 14 it asks for 4; if
            // only 3 are applied, the next event asks for the remaining 1.
            int targetTick = this.timelineXToTick(mouseX); int desiredDelta = targetTick - this.timelineDragOriginTick; int step = desiredDelta - this.timelineDragAppliedDelta;
            if (step != 0) this.timelineDragAppliedDelta += AnimationEditorController.moveSelectedKeyframes(step);
            return true;
        }
        if (button == 0 && this.timelineScrubbing) { AnimationEditorController.setPlayhead(this.timelineXToTick(mouseX)); return true; }
        if (this.draggingAxis >= 0 && button == 0) {
            AnimationEditorController.Session s = AnimationEditorController.session(); if (s == null) return true;
            double amount = AnimationGizmoRenderer.dragAmount(this.draggingAxis, mouseX, mouseY, dragX, dragY, this.f_96543_, this.f_96544_, s.gizmoMode, this.draggingHeld);
            // The first modifier makes the drag slower (×0.25) and the second faster (×3), checked
            // in that order.
            double sensitivity = Screen.m_96638_() ? 0.25D : (Screen.m_96637_() ? 3.0D : 1.0D); amount *= sensitivity;
            if (this.draggingHeld) {
                AnimationEditorController.HeldProp p = AnimationEditorController.currentHeldProp(); if (p == null) return true;
                // Scale factors from gizmo amount to change: rotation ×0.65 for both kinds of
                // drag, held position ×0.004, pose position ×0.06.
                if (s.gizmoMode == AnimationEditorController.GizmoMode.ROTATE) DebugHeldTransformController.adjustRotation(this.currentEntityId(), p.key(), this.draggingAxis, (float)amount * 0.65F);
                else DebugHeldTransformController.adjustPosition(this.currentEntityId(), p.key(), this.draggingAxis, amount * 0.004D);
                AnimationEditorController.markDirty();
            } else {
                if (s.gizmoMode == AnimationEditorController.GizmoMode.ROTATE) AnimationEditorController.adjustSelectedRotation(this.draggingAxis, (float)amount * 0.65F);
                else AnimationEditorController.adjustSelectedPosition(this.draggingAxis, (float)amount * 0.06F);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean timelineWasActive = this.timelineScrubbing || this.timelineDraggingKeyframes; boolean animationGizmoWasActive = this.draggingAxis >= 0 && !this.draggingHeld;
        boolean keysWereDragged = this.timelineDraggingKeyframes;
        if (this.timelineDraggingKeyframes || animationGizmoWasActive) AnimationEditorController.endEdit();
        this.draggingAxis = -1; this.draggingHeld = false; this.timelineScrubbing = false; this.timelineDraggingKeyframes = false; this.timelineDragAppliedDelta = 0;
        if (keysWereDragged) this.rebuild();
        if (timelineWasActive) return true;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_S) { AnimationEditorController.saveProjectNow(); return true; }
        if (this.clipName != null && this.clipName.m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) { this.editAction(() -> AnimationEditorController.renameActiveClip(this.clipName.m_94155_())); return true; }
        if (this.clipName != null && this.clipName.m_93696_()) return super.m_7933_(keyCode, scanCode, modifiers);
        // H toggles the panel and writes the static too, so the choice carries over to the next
        // screen instance.
        if (keyCode == GLFW.GLFW_KEY_H) { this.uiVisible = !this.uiVisible; lastUiVisible = this.uiVisible; this.rebuild(); return true; }
        if (this.tab == Tab.ANIMATION) {
            // Keys 1 to 3 pick AnimPage by position, so the enum's order decides which page each
            // key opens.
            if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_3) { animPage = AnimPage.values()[keyCode - GLFW.GLFW_KEY_1]; lastAnimPage = animPage; this.rebuild(); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_Z) { AnimationEditorController.undo(); this.rebuild(); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_Y) { AnimationEditorController.redo(); this.rebuild(); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_C) { AnimationEditorController.copySelectedKeyframes(); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_V) { this.editAction(AnimationEditorController::pasteKeyframesAtPlayhead); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_D) { this.editAction(AnimationEditorController::duplicateSelectedKeyframes); return true; }
            if (keyCode == GLFW.GLFW_KEY_HOME) { AnimationEditorController.jumpToStart(); return true; }
            if (keyCode == GLFW.GLFW_KEY_END) { AnimationEditorController.jumpToEnd(); return true; }
            if (keyCode == GLFW.GLFW_KEY_F) { this.fitTimeline(); return true; }
            if (keyCode == GLFW.GLFW_KEY_G) { AnimationEditorController.toggleGizmoMode(); this.rebuild(); return true; }
            if (keyCode == GLFW.GLFW_KEY_P) { AnimationEditorController.togglePreview(); this.rebuild(); return true; }
            if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_A) { AnimationEditorController.selectAllKeyframes(); this.rebuild(); return true; }
            if (keyCode == GLFW.GLFW_KEY_O) { AnimationEditorController.togglePlaying(); this.rebuild(); return true; }
            // With the first modifier the arrows move the selected keyframes by 1, or by 5 with
            // Ctrl, inside an edit bracket. Without it they move the playhead by 1, or by 5 with
            // Ctrl.
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) { int v = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1; if (Screen.m_96638_()) { int amount = Screen.m_96637_() ? v * 5 : v; AnimationEditorController.beginEdit(); AnimationEditorController.moveSelectedKeyframes(amount); AnimationEditorController.endEdit(); } else AnimationEditorController.changePlayhead(Screen.m_96637_() ? v * 5 : v); return true; }
            if (keyCode == GLFW.GLFW_KEY_DELETE) { this.editAction(AnimationEditorController::deleteCurrentKeyframe); return true; }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.uiVisible && this.animPage == AnimPage.TRACKS && mouseX >= 0 && mouseX <= this.panelW) {
            String[] abilities = abilityList(this.selected());
            String abilityName = abilities == null || abilities.length == 0 ? MoveWorkspaceController.selectedAbility() : abilities[Math.floorMod(this.attackIndex, abilities.length)];
            List<String> tracks = AnimationEditorController.clipNamesForAbility(abilityName);
            // Uses the row count from the last build; the build re-clamps trackScroll afterwards.
            int max = Math.max(0, tracks.size() - this.trackRowsVisible);
            // A negative delta moves the list one row down, and a positive one moves it one row
            // up.
            this.trackScroll = Mth.m_14045_(this.trackScroll + (delta < 0 ? 1 : -1), 0, max);
            this.rebuild();
            return true;
        }
        if (this.uiVisible && this.tab == Tab.ANIMATION && this.isInsideTimeline(mouseX, mouseY)) {
            if (Screen.m_96638_()) this.panTimeline(delta > 0 ? -0.12D : 0.12D); else this.zoomTimeline(delta > 0 ? 1.25D : 0.80D, mouseX); return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (this.uiVisible) {
            g.m_280509_(0, 0, this.panelW, this.f_96544_, -267053798); g.m_280509_(this.panelW - 1, 0, this.panelW, this.f_96544_, -9612676);
        } else {
            g.m_280509_(0, 0, 78, 26, -401271526);
        }
        // The notice stays up while the controller reports unsaved changes.
        if (this.uiVisible && AnimationEditorController.isDirty()) g.m_280056_(this.f_96547_, "AUTOSAVE PENDING", this.panelW + 8, 8, -14229, false);
        if (this.uiVisible) {
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (s != null && this.tab == Tab.ANIMATION) {
            AnimationEditorController.Clip c = s.clip();
            // The caption sits 12 pixels above the timeline but never above y 54, so it does not
            // overlap the header rows.
            int labelY = Math.max(54, this.timelineTop() - 12);
            g.m_280056_(this.f_96547_, trim("Track: " + AbilityAssetCatalog.friendlyResourceName(c.name) + "  tick " + s.playhead + "/" + c.length + "  keys " + c.keyframes.size(), 52), this.timelineLeft(), labelY, 14544639, false);
        }
        }
        if (this.uiVisible && this.tab == Tab.ANIMATION) {
            this.renderTimeline(g, mouseX, mouseY);
            int footerTop = Math.max(0, this.f_96544_ - 20);
            g.m_280509_(this.panelW, footerTop, this.f_96543_, this.f_96544_, -401995248);
            g.m_280056_(this.f_96547_, "H UI • 1 Pose • 2 Keys • 3 Tracks • G gizmo • P preview • O play • Ctrl+S save • F fit", this.panelW + 8, footerTop + 6, -3814443, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mouseX, mouseY, this.tooltips);
    }

    @Override
    public void m_7379_() {
        AnimationEditorController.saveProjectNow();
        AnimationEditorController.setEditorOpen(false);
        DebugWandClient.rememberScreen(this, this.entityUuid);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * The order of the constants sets both the page button order and the 1 to 3 key mapping.
     */
    private enum AnimPage { POSE, TIMELINE, TRACKS }
    /**
     * Statics shared by every instance, so the last page and UI visibility carry over to the next
     * screen opened.
     */
    private static AnimPage lastAnimPage = AnimPage.POSE;
    private static boolean lastUiVisible = true;

    private enum Tab { ANIMATION, PARTICLES, EFFECTS, HELD, SOUND, EXPORT }
    private static Tab lastTab = Tab.ANIMATION;
    /**
     * Package-private check that is true only while the Held tab is open.
     */
    boolean isHeldTabForGizmo() { return this.tab == Tab.HELD; }
}

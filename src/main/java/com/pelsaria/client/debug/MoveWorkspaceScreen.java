/*
 * Builds a debug workspace for browsing one boss ability's assets. A scrollable ability list sits
 * on the left, a grid of section buttons on the right, and below them a content area filled by the
 * chosen section. m_7856_ rebuilds every widget from the instance fields (selectedAbility,
 * section, abilityOffset, contentOffset) and from MoveWorkspaceController, so each click, wheel or
 * key handler only changes those fields and then calls m_232761_. Text rows are disabled buttons,
 * action buttons open other editors, and each action button registers a tooltip in tips.
 * Previewing sends a DebugBossActionPacket to the server carrying the ability's slot.
 */
package com.pelsaria.client.debug;

import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class MoveWorkspaceScreen extends Screen {
    /**
     * Order matters: buildSections lays the buttons out row by row in this order, and cycleSection
     * walks it by ordinal. A new constant needs a case in sectionCount, shortLabel, label and
     * help, because those switch expressions have no default.
     */
    private enum Section { OVERVIEW, ANIMATIONS, SOUNDS, VOICES, PARTICLES, EFFECTS, EVENTS, HELD_ITEM, HITBOXES, DAMAGE }

    /**
     * Static, so it is shared by every instance. It is written on each section change and in
     * m_7379_, and it seeds the section field of the next screen opened.
     */
    private static Section lastSection = Section.OVERVIEW;
    private final Screen parent;
    /**
     * Read from MoveWorkspaceController at construction and written back on every selection. When
     * a boss exists, m_7856_ also normalizes it against that boss.
     */
    private String selectedAbility;
    private Section section = lastSection;
    /**
     * Index of the first ability row shown. buildAbilityList and the scroll handlers clamp it to
     * 0..(abilities - visible rows).
     */
    private int abilityOffset;
    /**
     * Index of the first row in the current section's list. It is reset to 0 whenever the ability
     * or the section changes, because the new list has different contents.
     */
    private int contentOffset;
    /**
     * The layout values below are recomputed in each m_7856_. contentTop starts at 84 and
     * buildSections may push it further down.
     */
    private int leftW;
    private int rightX;
    private int rightW;
    private int contentTop;
    /**
     * Filled while the widgets are built. It is cleared at the start of m_7856_ so tooltips from
     * an earlier layout do not linger.
     */
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();

    public MoveWorkspaceScreen(Screen parent) { this(parent, null); }

    /**
     * The second argument is not used; both constructors behave the same.
     */
    public MoveWorkspaceScreen(Screen parent, String ignoredNode) {
        super(Component.m_237113_("Ability Workspace"));
        this.parent = parent;
        selectedAbility = MoveWorkspaceController.selectedAbility();
    }

    /**
     * Registers the tooltip for the button, adds the button returned by the helper through
     * m_142416_, and returns it.
     */
    private Button tip(Button button, String action, String effect) {
        return m_142416_(DevScreenTooltipHelper.add(tips, button, action, effect));
    }

    /**
     * Step order matters. tips is cleared before any button is added. The ability is normalized
     * before the list is built, because the list marks and disables the selected row. buildContent
     * runs after buildSections because it reads contentTop, which buildSections may have raised.
     */
    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        m_169413_();
        tips.clear();
        LivingEntity boss = MoveWorkspaceController.boss();
        if (boss != null) {
            AnimationEditorController.select(boss);
            AnimationEditorController.setEditorOpen(false);
            // The normalized name is pushed back so this screen and the controller agree on the
            // selection.
            selectedAbility = AbilityAssetCatalog.normalizedAbility(boss, selectedAbility);
            MoveWorkspaceController.selectAbility(selectedAbility);
        }

        // Left column width is f_96543_/5 clamped to 132..196. For f_96543_ = 800: leftW 160,
        // rightX 168, rightW 624. For f_96543_ = 500: 100 clamps up to 132, giving rightX 140 and
        // rightW 352.
        leftW = Math.min(196, Math.max(132, f_96543_ / 5));
        rightX = leftW + 8;
        rightW = Math.max(1, f_96543_ - rightX - 8);
        contentTop = 84;

        // With leftW 160: backW = max(54, 53) = 54 and hubW = max(42, 40) = 42. The title then
        // starts at 8+54+4+42+4 = 112 with width 160-54-42-16 = 48, so it ends exactly at leftW.
        int backW = Math.max(54, Math.min(70, leftW / 3));
        int hubW = Math.max(42, Math.min(54, leftW / 4));
        tip(Button.m_253074_(Component.m_237113_("← Back"), b -> goBack()).m_252987_(8, 8, backW, 20).m_253136_(),
                "Back", "Returns to the previous debug screen without changing the selected ability.");
        tip(Button.m_253074_(Component.m_237113_("Hub"), b -> goHub()).m_252987_(12 + backW, 8, hubW, 20).m_253136_(),
                "Debug Hub", "Jumps directly to the main Boss Debug Wand screen.");
        Button title = Button.m_253074_(Component.m_237113_("Abilities"), b -> { }).m_252987_(8 + backW + 4 + hubW + 4, 8, Math.max(20, leftW - backW - hubW - 16), 20).m_253136_();
        // An empty handler plus f_93623_ = false makes this button a static label. info uses the
        // same pattern.
        title.f_93623_ = false;
        m_142416_(title);

        buildAbilityList(8, 38);
        buildSections(rightX, 8);
        buildContent(rightX, contentTop);
        DevScreenTooltipHelper.auto(tips, m_6702_());
    }

    /**
     * Rows fit into f_96544_ minus the header and footer, clamped to 4..12. f_96544_ = 400 gives
     * 326/22 = 14, which clamps to 12. f_96544_ = 150 gives 3, which is raised to 4.
     */
    private int abilityVisibleRows() { return Math.max(4, Math.min(12, (f_96544_ - 74) / 22)); }

    private void buildAbilityList(int x, int y) {
        String[] names = MoveWorkspaceController.abilities();
        int visible = abilityVisibleRows();
        // Re-clamped on each build, so a list that shrank pulls the offset back. With 20 names and
        // 12 visible rows the offset stays within 0..8.
        abilityOffset = Math.max(0, Math.min(abilityOffset, Math.max(0, names.length - visible)));
        for (int i = abilityOffset; i < Math.min(names.length, abilityOffset + visible); i++) {
            final String name = names[i];
            Button button = Button.m_253074_(Component.m_237113_((name.equals(selectedAbility) ? "◆ " : "  ") + trim(name, 24)),
                    b -> selectAbility(name)).m_252987_(x, y, leftW - 8, 20).m_253136_();
            // The selected ability's row is disabled, so clicking it cannot re-select it and reset
            // contentOffset.
            button.f_93623_ = !name.equals(selectedAbility);
            tip(button, "Select " + name, "Keeps the current resource section open so you can compare the same kind of asset across abilities.");
            y += 22;
        }
        // Arrows appear only when the list overflows, placed just below the last row. With leftW
        // 160, half is 74: the up arrow spans x..x+74 and the down arrow starts at x+78 with width
        // 74.
        if (names.length > visible) {
            int half = (leftW - 12) / 2;
            tip(Button.m_253074_(Component.m_237113_("▲"), b -> { abilityOffset = Math.max(0, abilityOffset - 1); m_232761_(); }).m_252987_(x, y, half, 18).m_253136_(),
                    "Earlier abilities", "Scrolls the ability list up without changing the current selection.");
            tip(Button.m_253074_(Component.m_237113_("▼"), b -> { abilityOffset = Math.min(Math.max(0, names.length - visible), abilityOffset + 1); m_232761_(); }).m_252987_(x + half + 4, y, leftW - half - 12, 18).m_253136_(),
                    "Later abilities", "Scrolls the ability list down without changing the current selection.");
        }
    }

    /**
     * keepSelectedAbilityVisible runs before the rebuild, so a selection made with the arrow keys
     * scrolls the list to the new row.
     */
    private void selectAbility(String name) {
        selectedAbility = name;
        MoveWorkspaceController.selectAbility(name);
        contentOffset = 0;
        keepSelectedAbilityVisible();
        m_232761_();
    }

    /**
     * Moves the window only as far as needed. With 12 visible rows, offset 0 and the selection at
     * index 15, the offset becomes 4, making index 15 the last row. A name not in the list leaves
     * the offset unchanged.
     */
    private void keepSelectedAbilityVisible() {
        String[] names = MoveWorkspaceController.abilities();
        int index = -1;
        for (int i = 0; i < names.length; i++) if (names[i].equals(selectedAbility)) { index = i; break; }
        if (index < 0) return;
        int visible = abilityVisibleRows();
        if (index < abilityOffset) abilityOffset = index;
        else if (index >= abilityOffset + visible) abilityOffset = Math.max(0, index - visible + 1);
    }

    /**
     * If the current name is not found, index stays 0, so DOWN selects names[1] and UP wraps to
     * the last entry. floorMod handles the wrap: index 0, direction -1, length 5 gives 4.
     */
    private void cycleAbility(int direction) {
        String[] names = MoveWorkspaceController.abilities();
        if (names.length == 0) return;
        int index = 0;
        for (int i = 0; i < names.length; i++) if (names[i].equals(selectedAbility)) { index = i; break; }
        selectAbility(names[Math.floorMod(index + direction, names.length)]);
    }

    private void buildSections(int x, int y) {
        Section[] all = Section.values();
        // Two columns below 330 pixels of width, otherwise three. With rightW 624: w = 616/3 =
        // 205, ten sections make 4 rows, and contentTop becomes max(84, 8+88+8) = 104. With two
        // columns there are 5 rows and contentTop becomes 126.
        int cols = rightW < 330 ? 2 : 3;
        int w = Math.max(48, (rightW - 8) / cols);
        for (int i = 0; i < all.length; i++) {
            Section s = all[i];
            int col = i % cols, row = i / cols;
            Button b = Button.m_253074_(Component.m_237113_(sectionButtonLabel(s)), btn -> { section = s; lastSection = s; contentOffset = 0; m_232761_(); })
                    .m_252987_(x + col * w, y + row * 22, w - 4, 19).m_253136_();
            // The open section's button is disabled, which also marks which one is active.
            b.f_93623_ = s != section;
            tip(b, "Open " + label(s), help(s));
        }
        int rows = (all.length + cols - 1) / cols;
        contentTop = Math.max(contentTop, y + rows * 22 + 8);
    }

    private String sectionButtonLabel(Section s) {
        int count = sectionCount(s);
        String base = shortLabel(s);
        // A count of -1 means the section has no list, so the bare label is shown.
        return count >= 0 ? base + " " + count : base;
    }

    /**
     * Queried on every rebuild, so the counts follow the current controller state. HELD_ITEM
     * reports 0 or 1 depending on whether a prop is defined for this ability.
     */
    private int sectionCount(Section s) {
        return switch (s) {
            case ANIMATIONS -> AnimationEditorController.clipNamesForAbility(selectedAbility).size();
            case SOUNDS -> MoveWorkspaceController.sounds("boss", false).size();
            case VOICES -> MoveWorkspaceController.sounds("boss", true).size();
            case PARTICLES -> MoveWorkspaceController.particles("boss").size();
            case EFFECTS -> MoveWorkspaceController.effects("boss").size();
            case EVENTS -> MoveWorkspaceController.events("boss").size();
            case HELD_ITEM -> BoneAttachmentController.propForAbility(MoveWorkspaceController.boss(), selectedAbility) == null ? 0 : 1;
            case OVERVIEW, HITBOXES, DAMAGE -> -1;
        };
    }

    private void buildContent(int x, int y) {
        switch (section) {
            case OVERVIEW -> overview(x, y);
            case ANIMATIONS -> animations(x, y);
            case SOUNDS -> sounds(x, y, false);
            case VOICES -> sounds(x, y, true);
            case PARTICLES -> particles(x, y);
            case EFFECTS -> effects(x, y);
            case EVENTS -> events(x, y);
            case HELD_ITEM -> heldItem(x, y);
            case HITBOXES -> hitboxes(x, y);
            case DAMAGE -> damage(x, y);
        }
    }

    /**
     * The counts line reuses the same controller queries as the section buttons, so the two views
     * agree.
     */
    private void overview(int x, int y) {
        int events = MoveWorkspaceController.events("boss").size();
        int sounds = MoveWorkspaceController.sounds("boss", false).size();
        int voices = MoveWorkspaceController.sounds("boss", true).size();
        int particles = MoveWorkspaceController.particles("boss").size();
        int effects = MoveWorkspaceController.effects("boss").size();
        info(x, y, "Ability: " + selectedAbility); y += 24;
        info(x, y, "Available immediately — previewing is optional."); y += 24;
        info(x, y, "Events " + events + "   Sounds " + sounds + "   Voices " + voices + "   Particles " + particles + "   Effects " + effects); y += 28;
        int gap = 4;
        // Under 250 pixels the three buttons stack at full width, 26 apart. Otherwise they share
        // one row: with rightW 352, w = max(72, 344/3) = 114, and the last button starts at 236
        // and takes the remaining 116 pixels.
        if (rightW < 250) {
            tip(Button.m_253074_(Component.m_237113_("Animation"), b -> openAnimation()).m_252987_(x, y, rightW, 22).m_253136_(),
                    "Open ability animation", "Opens the animation editor with this ability already selected."); y += 26;
            // Switches sections the same way the E key does, and also updates lastSection so the
            // choice persists.
            tip(Button.m_253074_(Component.m_237113_("Event Hooks"), b -> { section = Section.EVENTS; lastSection = section; contentOffset = 0; m_232761_(); }).m_252987_(x, y, rightW, 22).m_253136_(),
                    "Open event hooks", "Shows the named logical hooks and all resources attached to them."); y += 26;
            tip(Button.m_253074_(Component.m_237113_("Preview"), b -> forceAbility()).m_252987_(x, y, rightW, 22).m_253136_(),
                    "Preview / force ability", "Runs the ability for visual testing only; it is not required to reveal editor content.");
        } else {
            int w = Math.max(72, (rightW - gap * 2) / 3);
            tip(Button.m_253074_(Component.m_237113_("Animation"), b -> openAnimation()).m_252987_(x, y, w, 22).m_253136_(),
                    "Open ability animation", "Opens the animation editor with this ability already selected.");
            tip(Button.m_253074_(Component.m_237113_("Event Hooks"), b -> { section = Section.EVENTS; lastSection = section; contentOffset = 0; m_232761_(); }).m_252987_(x + w + gap, y, w, 22).m_253136_(),
                    "Open event hooks", "Shows the named logical hooks and all resources attached to them.");
            tip(Button.m_253074_(Component.m_237113_("Preview"), b -> forceAbility()).m_252987_(x + (w + gap) * 2, y, Math.max(1, rightW - (w + gap) * 2), 22).m_253136_(),
                    "Preview / force ability", "Runs the ability for visual testing only; it is not required to reveal editor content.");
        }
        BoneAttachmentController.PropDefinition held = BoneAttachmentController.propForAbility(MoveWorkspaceController.boss(), selectedAbility);
        // The held-item shortcut appears only when a prop is registered for this ability; it sits
        // 30 pixels below the action row.
        if (held != null) {
            y += 30;
            tip(Button.m_253074_(Component.m_237113_("Held Item: " + held.label()), b -> openHeldItem()).m_252987_(x, y, Math.min(260, rightW), 22).m_253136_(),
                    "Edit held item", "Adjusts this ability's held prop bone, position, rotation and scale. Avelation props can also use frozen-frame transform keys.");
        }
    }

    private void animations(int x, int y) {
        info(x, y, selectedAbility + " • Animation Tracks"); y += 24;
        tip(Button.m_253074_(Component.m_237113_("Open Animation Editor"), b -> openAnimation()).m_252987_(x, y, Math.min(220, rightW), 22).m_253136_(),
                "Open animation editor", "Opens the compact pose/keyframe editor for this ability."); y += 28;
        // The track that AnimationEditorController reports as active is prefixed with an arrow.
        // Clicking a row makes that track active before opening the editor.
        List<String> tracks = AnimationEditorController.clipNamesForAbility(selectedAbility);
        if (tracks.isEmpty()) { empty(x, y, "No custom animation tracks yet. Open the Animation Editor to create one."); return; }
        // Visible rows are derived from the current y, so the header and the editor button shorten
        // the list. currentVisibleRows repeats this arithmetic for wheel scrolling.
        int visible = visibleRows(y);
        contentOffset = clampOffset(contentOffset, tracks.size(), visible);
        for (int i = contentOffset; i < Math.min(tracks.size(), contentOffset + visible); i++) {
            String track = tracks.get(i);
            String name = AbilityAssetCatalog.friendlyResourceName(track);
            Button b = Button.m_253074_(Component.m_237113_((track.equals(AnimationEditorController.activeClipName()) ? "▶ " : "  ") + trim(name, 52)), btn -> { AnimationEditorController.setActiveClip(track); openAnimation(); }).m_252987_(x, y, rightW, 20).m_253136_();
            tip(b, "Edit " + name, "Makes this track active and opens the Animation Editor.");
            y += 22;
        }
        addScroll(x, y, tracks.size(), visible);
    }

    /**
     * Serves both the Sounds and the Voices sections; the flag selects which cue list is read and
     * which wording is shown.
     */
    private void sounds(int x, int y, boolean voices) {
        List<DebugTraceController.SoundCue> cues = MoveWorkspaceController.sounds("boss", voices);
        info(x, y, (voices ? "Voicelines" : "Sounds") + " • " + selectedAbility + " • " + cues.size()); y += 24;
        if (cues.isEmpty()) { empty(x, y, "No " + (voices ? "voicelines" : "sounds") + " are registered for this ability."); return; }
        int visible = visibleRows(y);
        contentOffset = clampOffset(contentOffset, cues.size(), visible);
        for (int i = contentOffset; i < Math.min(cues.size(), contentOffset + visible); i++) {
            DebugTraceController.SoundCue cue = cues.get(i);
            String name = AbilityAssetCatalog.friendlyResourceName(cue.eventId());
            // The hook label is appended only when it is non-blank, so unhooked cues show just
            // their name.
            String hook = cue.hookLabel() == null || cue.hookLabel().isBlank() ? "" : "  •  " + cue.hookLabel();
            Button b = Button.m_253074_(Component.m_237113_(trim(name + hook, 68)), btn -> DebugResourceEventScreen.openCue(this, cue)).m_252987_(x, y, rightW, 20).m_253136_();
            tip(b, "Edit " + name, "Edits this exact resource at its named ability hook.");
            y += 22;
        }
        addScroll(x, y, cues.size(), visible);
    }

    private void particles(int x, int y) {
        List<DebugTraceController.ParticleCue> cues = MoveWorkspaceController.particles("boss");
        info(x, y, "Particles • " + selectedAbility + " • " + cues.size()); y += 24;
        LivingEntity boss = MoveWorkspaceController.boss();
        // The editor button appears only when a boss is present and pushes the list down by 24.
        // currentVisibleRows always adds those 24 for this section.
        if (boss != null) {
            tip(Button.m_253074_(Component.m_237113_("Open Particle Editor"), b -> { if (f_96541_ != null) f_96541_.m_91152_(new ParticleAnimatorScreen(boss, this)); }).m_252987_(x, y, Math.min(190, rightW), 20).m_253136_(),
                    "Open particle editor", "Opens the compact layered particle editor; H hides or restores its UI."); y += 24;
        }
        if (cues.isEmpty()) { empty(x, y, "No particles are registered for this ability."); return; }
        int visible = visibleRows(y);
        contentOffset = clampOffset(contentOffset, cues.size(), visible);
        for (int i = contentOffset; i < Math.min(cues.size(), contentOffset + visible); i++) {
            DebugTraceController.ParticleCue cue = cues.get(i);
            String name = AbilityAssetCatalog.friendlyResourceName(cue.particleId());
            String hook = cue.hookLabel() == null || cue.hookLabel().isBlank() ? "" : "  •  " + cue.hookLabel();
            Button b = Button.m_253074_(Component.m_237113_(trim(name + hook, 68)), btn -> DebugResourceEventScreen.openCue(this, cue)).m_252987_(x, y, rightW, 20).m_253136_();
            tip(b, "Edit " + name, "Edits this particle at its named ability hook.");
            y += 22;
        }
        addScroll(x, y, cues.size(), visible);
    }

    private void effects(int x, int y) {
        List<DebugTraceController.TextureCue> cues = MoveWorkspaceController.effects("boss");
        info(x, y, "Effects • " + selectedAbility + " • " + cues.size()); y += 24;
        if (cues.isEmpty()) { empty(x, y, "No effect textures are registered for this ability."); return; }
        int visible = visibleRows(y);
        contentOffset = clampOffset(contentOffset, cues.size(), visible);
        for (int i = contentOffset; i < Math.min(cues.size(), contentOffset + visible); i++) {
            DebugTraceController.TextureCue cue = cues.get(i);
            String name = AbilityAssetCatalog.friendlyResourceName(cue.textureId());
            String hook = cue.hookLabel() == null || cue.hookLabel().isBlank() ? "" : "  •  " + cue.hookLabel();
            // Unlike sounds and particles, an effect row opens MoveEventScreen at the cue's hook
            // instead of a per-cue editor.
            Button b = Button.m_253074_(Component.m_237113_(trim(name + hook, 68)), btn -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveEventScreen(this, cue.hookId())); }).m_252987_(x, y, rightW, 20).m_253136_();
            tip(b, "Open " + name, "Opens the exact event hook containing this visual effect."); y += 22;
        }
        addScroll(x, y, cues.size(), visible);
    }

    private void events(int x, int y) {
        List<MoveWorkspaceController.Event> events = MoveWorkspaceController.events("boss");
        info(x, y, "Event Hooks • " + selectedAbility + " • " + events.size()); y += 24;
        if (events.isEmpty()) { empty(x, y, "No logical event hooks are registered for this ability."); return; }
        int visible = visibleRows(y);
        contentOffset = clampOffset(contentOffset, events.size(), visible);
        for (int i = contentOffset; i < Math.min(events.size(), contentOffset + visible); i++) {
            MoveWorkspaceController.Event event = events.get(i);
            // Per-hook counts in compact form: A animations, S sounds, V voices, P particles, FX
            // effects.
            String summary = "A" + event.animations() + " S" + event.sounds() + " V" + event.voices() + " P" + event.particles() + " FX" + event.effects();
            Button b = Button.m_253074_(Component.m_237113_(trim(event.label(), 46) + "   [" + summary + "]"), btn -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveEventScreen(this, event.hookId())); }).m_252987_(x, y, rightW, 20).m_253136_();
            tip(b, "Open " + event.label(), "Shows only the resources assigned to this named ability event hook."); y += 22;
        }
        addScroll(x, y, events.size(), visible);
    }

    private void heldItem(int x, int y) {
        LivingEntity boss = MoveWorkspaceController.boss();
        BoneAttachmentController.PropDefinition held = BoneAttachmentController.propForAbility(boss, selectedAbility);
        info(x, y, "Held Item • " + selectedAbility); y += 26;
        // Both a boss and a prop definition are required; otherwise only the explanatory row is
        // shown.
        if (boss == null || held == null) { empty(x, y, "This ability has no bone-attached held prop registered for direct transform editing."); return; }
        info(x, y, "Object: " + held.label()); y += 22;
        info(x, y, "Edit bone attachment, position, rotation and scale with buttons or the world gizmo."); y += 24;
        // The extra hint is shown only for these two entity types.
        if (boss instanceof Avelation || boss instanceof Vampire) { info(x, y, "Perfect Freeze also lets you key different held-item transforms at exact ability ticks."); y += 24; }
        tip(Button.m_253074_(Component.m_237113_("Open Held Item Editor"), b -> openHeldItem()).m_252987_(x, y, Math.min(220, rightW), 22).m_253136_(),
                "Open held item editor", "Opens the Bone Attachment Editor already focused on " + held.label() + ".");
    }

    /**
     * The boss and then the prop are selected on BoneAttachmentController before the screen opens,
     * so the editor starts focused on this ability's prop. Missing boss, prop or f_96541_ makes
     * this a no-op.
     */
    private void openHeldItem() {
        LivingEntity boss = MoveWorkspaceController.boss();
        BoneAttachmentController.PropDefinition held = BoneAttachmentController.propForAbility(boss, selectedAbility);
        if (boss == null || held == null || f_96541_ == null) return;
        BoneAttachmentController.select(boss);
        BoneAttachmentController.selectProp(held.key());
        f_96541_.m_91152_(new BoneAttachmentScreen(boss.m_19879_(), boss.m_20148_(), this));
    }

    private void hitboxes(int x, int y) {
        LivingEntity boss = MoveWorkspaceController.boss();
        info(x, y, "Hitbox • " + selectedAbility); y += 26;
        // The hitbox and damage editors receive the 1-based slot from currentAttackSlot, and the
        // boss is captured when the button is built.
        if (boss != null) tip(Button.m_253074_(Component.m_237113_("Open Hitbox Editor"), b -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveHitboxScreen(this, boss, currentAttackSlot(), "boss", selectedAbility)); }).m_252987_(x, y, Math.min(210, rightW), 22).m_253136_(),
                "Open hitbox editor", "Adjusts only this ability's hitbox size and offset.");
    }

    private void damage(int x, int y) {
        LivingEntity boss = MoveWorkspaceController.boss();
        info(x, y, "Damage • " + selectedAbility); y += 26;
        if (boss != null) tip(Button.m_253074_(Component.m_237113_("Open Ability Damage"), b -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveDamageScreen(this, boss, currentAttackSlot(), selectedAbility)); }).m_252987_(x, y, Math.min(210, rightW), 22).m_253136_(),
                "Open ability damage", "Adjusts only this ability's damage multiplier.");
    }

    /**
     * Uses the 0-based catalog index as the slot, unlike the 1-based currentAttackSlot.
     * DebugTraceController.beginAbility is called before the packet is sent.
     */
    private void forceAbility() {
        LivingEntity boss = MoveWorkspaceController.boss();
        if (boss == null) return;
        int slot = AbilityAssetCatalog.abilityIndex(boss, selectedAbility);
        DebugTraceController.beginAbility(selectedAbility);
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_ABILITY, slot, 0.0F));
    }

    private void openAnimation() { LivingEntity boss = MoveWorkspaceController.boss(); if (boss != null) AnimationWandClient.open(boss.m_19879_(), boss.m_20148_()); }
    private void goBack() { if (f_96541_ == null) return; if (parent != null) f_96541_.m_91152_(parent); else DebugWandClient.openRemembered(); }
    private void goHub() { LivingEntity boss = MoveWorkspaceController.boss(); if (boss != null) DebugWandClient.openHub(boss.m_19879_(), boss.m_20148_()); else DebugWandClient.openRemembered(); }
    /**
     * Returns the catalog index plus one, or 1 when there is no boss.
     */
    private int currentAttackSlot() { LivingEntity boss = MoveWorkspaceController.boss(); return boss == null ? 1 : AbilityAssetCatalog.abilityIndex(boss, selectedAbility) + 1; }

    /**
     * Leaves 28 pixels under the list for the scroll buttons, then clamps to 2..12. f_96544_ 400
     * with y 128 gives 244/22 = 11 rows.
     */
    private int visibleRows(int y) { return Math.max(2, Math.min(12, (f_96544_ - y - 28) / 22)); }
    /**
     * Each case must read the same source as its section's builder. The default of 0 covers
     * sections without lists, so wheel events there fall through to the superclass.
     */
    private int currentContentSize() { return switch (section) { case ANIMATIONS -> AnimationEditorController.clipNamesForAbility(selectedAbility).size(); case SOUNDS -> MoveWorkspaceController.sounds("boss", false).size(); case VOICES -> MoveWorkspaceController.sounds("boss", true).size(); case PARTICLES -> MoveWorkspaceController.particles("boss").size(); case EFFECTS -> MoveWorkspaceController.effects("boss").size(); case EVENTS -> MoveWorkspaceController.events("boss").size(); default -> 0; }; }
    /**
     * Mirrors the header heights used by the builders: 24 for the info row, plus 28 for the
     * Animations editor button or 24 for the Particles editor button. If a builder's header
     * changes, change this too, or the wheel clamps to a different row count than is drawn.
     */
    private int currentVisibleRows() { int y = contentTop + 24; if (section == Section.ANIMATIONS) y += 28; if (section == Section.PARTICLES) y += 24; return visibleRows(y); }
    /**
     * Wraps in both directions; for example LEFT from OVERVIEW goes to DAMAGE. It also resets the
     * list offset and persists the choice.
     */
    private void cycleSection(int direction) { Section[] values = Section.values(); int index = Math.floorMod(section.ordinal() + direction, values.length); section = values[index]; lastSection = section; contentOffset = 0; m_232761_(); }
    /**
     * Text is trimmed to rightW/6 characters but never below 36. rightW 624 allows 104 characters.
     */
    private void info(int x, int y, String text) { Button b = Button.m_253074_(Component.m_237113_(trim(text, Math.max(36, rightW / 6))), btn -> { }).m_252987_(x, y, rightW, 20).m_253136_(); b.f_93623_ = false; m_142416_(b); }
    private void empty(int x, int y, String text) { info(x, y, text); }
    /**
     * Keeps value within 0..(size - visible). size 5 with visible 12 gives 0; value 9 with size 15
     * and visible 12 gives 3.
     */
    private int clampOffset(int value, int size, int visible) { return Math.max(0, Math.min(value, Math.max(0, size - visible))); }
    /**
     * Button width is (rightW - 4)/2 clamped to 74..100. The down button's limit is captured from
     * size and visible when the button is built.
     */
    private void addScroll(int x, int y, int size, int visible) { if (size <= visible) return; int half = Math.max(74, Math.min(100, (rightW - 4) / 2)); tip(Button.m_253074_(Component.m_237113_("▲ Earlier"), b -> { contentOffset = Math.max(0, contentOffset - 1); m_232761_(); }).m_252987_(x, y, half, 20).m_253136_(), "Earlier entries", "Scrolls this resource list up one row."); tip(Button.m_253074_(Component.m_237113_("Later ▼"), b -> { contentOffset = Math.min(Math.max(0, size - visible), contentOffset + 1); m_232761_(); }).m_252987_(x + half + 4, y, half, 20).m_253136_(), "Later entries", "Scrolls this resource list down one row."); }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A negative delta scrolls down (offset +1) and a positive one scrolls up.
        int direction = delta < 0 ? 1 : -1;
        // Any pointer at or left of leftW+4 scrolls the ability list, even over its header
        // buttons.
        if (mouseX <= leftW + 4) { String[] names = MoveWorkspaceController.abilities(); int visible = abilityVisibleRows(); abilityOffset = Math.max(0, Math.min(Math.max(0, names.length - visible), abilityOffset + direction)); m_232761_(); return true; }
        int size = currentContentSize();
        // When the section has no entries, the event goes to the superclass.
        if (size > 0) { int visible = currentVisibleRows(); contentOffset = Math.max(0, Math.min(Math.max(0, size - visible), contentOffset + direction)); m_232761_(); return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_UP) { cycleAbility(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { cycleAbility(1); return true; }
        if (keyCode == GLFW.GLFW_KEY_LEFT) { cycleSection(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { cycleSection(1); return true; }
        if (keyCode == GLFW.GLFW_KEY_P) { forceAbility(); return true; }
        if (keyCode == GLFW.GLFW_KEY_G) { openAnimation(); return true; }
        if (keyCode == GLFW.GLFW_KEY_E) { section = Section.EVENTS; lastSection = section; contentOffset = 0; m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_I) { section = Section.HELD_ITEM; lastSection = section; contentOffset = 0; m_232761_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Always returns false.
     */
    @Override public boolean m_7043_() { return false; }

    /**
     * Panels are filled before the superclass draws the widgets so the buttons appear on top.
     * Tooltips are drawn last so they cover everything.
     */
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, leftW + 4, f_96544_, 0xF014141A);
        g.m_280509_(leftW + 3, 0, leftW + 4, f_96544_, 0xFF775A89);
        g.m_280509_(rightX - 4, 0, f_96543_, f_96544_, 0xEC0C0C12);
        g.m_280614_(f_96547_, f_96539_, rightX, contentTop - 16, 0xFFFFFFFF, false);
        // The breadcrumb starts 92 pixels right of the title on the same baseline.
        g.m_280056_(f_96547_, trim(selectedAbility, 36) + "  ›  " + label(section), rightX + 92, contentTop - 16, 0xFFBFE7FF, false);
        // The footer band covers the bottom 20 pixels of the right panel, with 0 as the floor on
        // tiny heights.
        int footerTop = Math.max(0, f_96544_ - 20);
        g.m_280509_(rightX - 4, footerTop, f_96543_, f_96544_, 0xF0090910);
        g.m_280056_(f_96547_, "↑/↓ ability   ←/→ section   G animation   E events   I held item   P preview", rightX, footerTop + 6, 0xFFC5CBD5, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tips);
    }

    /**
     * Saves the section and remembers this screen before the superclass call.
     */
    @Override public void m_7379_() { lastSection = section; DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }

    private static String shortLabel(Section s) { return switch (s) { case OVERVIEW -> "Overview"; case ANIMATIONS -> "Anim"; case SOUNDS -> "Sounds"; case VOICES -> "Voices"; case PARTICLES -> "Particles"; case EFFECTS -> "Effects"; case EVENTS -> "Events"; case HELD_ITEM -> "Held"; case HITBOXES -> "Hitbox"; case DAMAGE -> "Damage"; }; }
    private static String label(Section s) { return switch (s) { case OVERVIEW -> "Overview"; case ANIMATIONS -> "Animations"; case SOUNDS -> "Sounds"; case VOICES -> "Voicelines"; case PARTICLES -> "Particles"; case EFFECTS -> "Effects"; case EVENTS -> "Event Hooks"; case HELD_ITEM -> "Held Item"; case HITBOXES -> "Hitboxes"; case DAMAGE -> "Damage"; }; }
    private static String help(Section s) { return switch (s) { case OVERVIEW -> "Ability summary and fast links."; case ANIMATIONS -> "All animation tracks for this ability."; case SOUNDS -> "All registered sounds for this ability."; case VOICES -> "All registered voicelines for this ability."; case PARTICLES -> "All registered particles plus the layered particle editor."; case EFFECTS -> "All matched visual effects and textures."; case EVENTS -> "Logical event hooks with their attached resources."; case HELD_ITEM -> "Adjust the held prop used by this ability: bone, position, rotation, scale and supported frozen-frame keys."; case HITBOXES -> "Edit this ability's hitbox."; case DAMAGE -> "Edit this ability's damage multiplier."; }; }
    /**
     * Returns "" for null. Strings longer than n keep n-1 characters plus an ellipsis, so the
     * result is n long: a 30-character name with n = 24 becomes 23 characters plus "…". Math.max
     * keeps at least one character when n is 1 or less.
     */
    private static String trim(String s, int n) { return s == null ? "" : s.length() <= n ? s : s.substring(0, Math.max(1, n - 1)) + "…"; }
}

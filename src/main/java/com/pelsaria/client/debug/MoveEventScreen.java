/*
 * Client debug screen that lists the resources attached to one ability event hook, split into six
 * tabs: animations, sounds, voicelines, particles, effects and helper entities. Each init queries
 * MoveWorkspaceController, and AbilityAssetCatalog for animations, afresh. It then builds the
 * header, the tabs with their counts, and one page of rows for the active tab. Tab changes and
 * scrolling adjust section and offset and then rebuild. Clicking a row hands off to another editor
 * or inspector screen. The active tab and scroll offset are kept in static fields, so the next
 * instance reopens where this one closed.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/** Debug-screen-only event workspace. It shows exactly the resources assigned to one logical hook. */
public final class MoveEventScreen extends Screen {
    /**
     * Declaration order sets the tab order, the left/right cycling order and the fallback order
     * used when choosing the first tab.
     */
    private enum Section { ANIMATIONS, SOUNDS, VOICES, PARTICLES, EFFECTS, ENTITIES }
    /**
     * Static, so they outlive this instance: lastSection is written on each tab change, lastOffset
     * only on close.
     */
    private static Section lastSection = Section.ANIMATIONS;
    private static int lastOffset;
    private final Screen parent;
    private final String hookId;
    private Section section;
    private int offset = lastOffset;
    /**
     * Both are computed in init and read by render, scrolling and key handling, so those rely on
     * init having run first.
     */
    private int panelW;
    private int rowsVisible;
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();

    public MoveEventScreen(Screen parent, String hookId) {
        super(Component.m_237113_("Ability Event Hook"));
        this.parent = parent;
        // A null hook id becomes empty, so the controller lookups always get a non-null id.
        this.hookId = hookId == null ? "" : hookId;
        this.section = chooseInitialSection();
    }

    /**
     * Prefers the last tab if it still has entries for this hook, then the first non-empty tab in
     * declaration order, then Animations. Each check runs a fresh controller lookup.
     */
    private Section chooseInitialSection() {
        if (sectionSize(lastSection) > 0) return lastSection;
        for (Section candidate : Section.values()) if (sectionSize(candidate) > 0) return candidate;
        return Section.ANIMATIONS;
    }

    private Button tip(Button button, String action, String effect) { return m_142416_(DevScreenTooltipHelper.add(tips, button, action, effect)); }

    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        m_169413_(); tips.clear();
        // Width minus 16, clamped to 320..570: width 854 gives 570 with left = 142, and width 300
        // gives 320 with left = -10.
        panelW = Math.max(320, Math.min(570, f_96543_ - 16));
        int left = (f_96543_ - panelW) / 2;
        int y = 8;
        tip(Button.m_253074_(Component.m_237113_("← Ability"), b -> goBack()).m_252987_(left, y, 84, 20).m_253136_(), "Back to ability workspace", "Returns to the selected ability and keeps your workspace section intact.");
        tip(Button.m_253074_(Component.m_237113_("Hub"), b -> goHub()).m_252987_(left + 88, y, 46, 20).m_253136_(), "Debug Hub", "Jumps directly to the main Boss Debug Wand screen.");
        var event = MoveWorkspaceController.event(hookId);
        String eventName = event == null ? "Event Hook" : event.label();
        // A missing event falls back to a generic title; the name button is disabled, so it acts
        // only as a label.
        Button name = Button.m_253074_(Component.m_237113_(trim(eventName, 72)), b -> {}).m_252987_(left + 138, y, panelW - 138, 20).m_253136_(); name.f_93623_ = false; m_142416_(name);
        y += 30;
        Button abilityContext = Button.m_253074_(Component.m_237113_("Ability: " + trim(MoveWorkspaceController.selectedAbility(), 62)), b -> {}).m_252987_(left, y, panelW, 20).m_253136_(); abilityContext.f_93623_ = false; m_142416_(abilityContext);
        y += 25;
        // Tabs split the panel evenly with a 48px floor: at 570 each tab is 95 wide, drawn 92 wide
        // to leave a 3px gap. The current tab is disabled to mark it. Picking another tab resets
        // the offset because the new list has its own length.
        int tabW = Math.max(48, panelW / Section.values().length);
        for (int i = 0; i < Section.values().length; i++) {
            final Section candidate = Section.values()[i];
            Button b = Button.m_253074_(Component.m_237113_(tabLabel(candidate)), btn -> { section = candidate; lastSection = candidate; offset = 0; m_232761_(); }).m_252987_(left + i * tabW, y, Math.max(1, tabW - 3), 20).m_253136_();
            b.f_93623_ = candidate != section;
            tip(b, "Open " + label(candidate), "Shows only the " + label(candidate).toLowerCase() + " assigned to this exact event hook.");
        }
        y += 31;
        // The header ends at y = 94, so at height 480 (480 - 94 - 30) / 23 = 15 rows fit and the
        // cap gives 12; at height 240 it gives 5. Rows are 20px tall with a 3px gap.
        rowsVisible = Math.max(3, Math.min(12, (f_96544_ - y - 30) / 23));
        buildEntries(left, y);
        DevScreenTooltipHelper.auto(tips, m_6702_());
    }

    private void buildEntries(int left, int y) {
        switch (section) {
            case ANIMATIONS -> buildAnimationRows(left, y);
            case SOUNDS -> buildSoundRows(left, y, MoveWorkspaceController.soundsForEvent(hookId, false));
            case VOICES -> buildSoundRows(left, y, MoveWorkspaceController.soundsForEvent(hookId, true));
            case PARTICLES -> buildParticleRows(left, y, MoveWorkspaceController.particlesForEvent(hookId));
            case EFFECTS -> buildEffectRows(left, y, MoveWorkspaceController.effectsForEvent(hookId));
            case ENTITIES -> buildEntityRows(left, y, MoveWorkspaceController.entitiesForEvent(hookId));
        }
    }

    /**
     * Keeps only animation-kind assets from the catalog's list for this boss, selected ability and
     * hook; with no boss the list is empty.
     */
    private List<AbilityAssetCatalog.Asset> animations() {
        LivingEntity boss = MoveWorkspaceController.boss(); if (boss == null) return List.of();
        ArrayList<AbilityAssetCatalog.Asset> out = new ArrayList<>();
        for (AbilityAssetCatalog.Asset asset : AbilityAssetCatalog.assetsForHook(boss, MoveWorkspaceController.selectedAbility(), hookId))
            if (asset.kind() == AbilityAssetCatalog.Kind.ANIMATION) out.add(asset);
        return out;
    }

    private void buildAnimationRows(int left, int y) {
        List<AbilityAssetCatalog.Asset> rows = animations();
        if (rows.isEmpty()) { empty(left, y); return; }
        // Clamping repairs an offset restored from a longer list: with 10 rows and 5 visible, a
        // saved offset of 8 is pulled back to 5.
        offset = clamp(rows.size());
        for (int i = offset; i < Math.min(rows.size(), offset + rowsVisible); i++) {
            AbilityAssetCatalog.Asset asset = rows.get(i);
            // Every animation row opens the animation editor for the boss as a whole; the asset
            // only supplies the row's label and tooltip.
            tip(Button.m_253074_(Component.m_237113_(trim(asset.displayName(), 70)), b -> openAnimation()).m_252987_(left, y, panelW, 20).m_253136_(), "Edit " + asset.displayName(), "Opens the Animation Editor with this ability already selected. Drag its arrows or rings directly in the world view.");
            y += 23;
        }
        scroll(left, y, rows.size());
    }

    private void buildSoundRows(int left, int y, List<DebugTraceController.SoundCue> cues) {
        if (cues.isEmpty()) { empty(left, y); return; }
        offset = clamp(cues.size());
        for (int i = offset; i < Math.min(cues.size(), offset + rowsVisible); i++) {
            DebugTraceController.SoundCue cue = cues.get(i); String name = AbilityAssetCatalog.friendlyResourceName(cue.eventId());
            // Two decimals with Locale.ROOT, so the separator is always a dot.
            String row = name + "   vol " + fmt(cue.volume()) + "   pitch " + fmt(cue.pitch());
            tip(Button.m_253074_(Component.m_237113_(trim(row, 72)), b -> DebugResourceEventScreen.openCue(this, cue)).m_252987_(left, y, panelW, 20).m_253136_(), "Edit " + name, "Edits this sound or voiceline only at this named ability hook.");
            y += 23;
        }
        scroll(left, y, cues.size());
    }

    private void buildParticleRows(int left, int y, List<DebugTraceController.ParticleCue> cues) {
        if (cues.isEmpty()) { empty(left, y); return; }
        offset = clamp(cues.size());
        for (int i = offset; i < Math.min(cues.size(), offset + rowsVisible); i++) {
            DebugTraceController.ParticleCue cue = cues.get(i); String name = AbilityAssetCatalog.friendlyResourceName(cue.particleId());
            tip(Button.m_253074_(Component.m_237113_(trim(name, 72)), b -> DebugResourceEventScreen.openCue(this, cue)).m_252987_(left, y, panelW, 20).m_253136_(), "Edit " + name, "Opens this particle at its exact logical event hook.");
            y += 23;
        }
        scroll(left, y, cues.size());
    }

    private void buildEffectRows(int left, int y, List<DebugTraceController.TextureCue> cues) {
        if (cues.isEmpty()) { empty(left, y); return; }
        offset = clamp(cues.size());
        for (int i = offset; i < Math.min(cues.size(), offset + rowsVisible); i++) {
            DebugTraceController.TextureCue cue = cues.get(i); String name = AbilityAssetCatalog.friendlyResourceName(cue.textureId());
            // As with animations, the row opens the boss's Effects inspector, not an editor for
            // this texture.
            tip(Button.m_253074_(Component.m_237113_(trim(name, 72)), b -> openEffects()).m_252987_(left, y, panelW, 20).m_253136_(), "Inspect " + name, "Opens the Effects inspector for this ability; exact resource IDs remain available by clicking the readable texture name there.");
            y += 23;
        }
        scroll(left, y, cues.size());
    }

    private void buildEntityRows(int left, int y, List<MoveWorkspaceController.Node> nodes) {
        if (nodes.isEmpty()) { empty(left, y); return; }
        offset = clamp(nodes.size());
        for (int i = offset; i < Math.min(nodes.size(), offset + rowsVisible); i++) {
            MoveWorkspaceController.Node node = nodes.get(i);
            String row = node.label() + "  ×" + node.instances() + "  • ability entity";
            // The helper key is selected before the editor screen is created and shown.
            tip(Button.m_253074_(Component.m_237113_(trim(row, 68)), b -> { DebugEntityAnimationController.selectKey(MoveWorkspaceController.helperAnimationKey(node.key())); if (f_96541_ != null) f_96541_.m_91152_(new HelperAnimationScreen(this)); }).m_252987_(left, y, panelW, 20).m_253136_(), "Open " + node.label(), "Opens the reusable helper-entity animation editor for this event.");
            y += 23;
        }
        scroll(left, y, nodes.size());
    }

    private void openAnimation() { LivingEntity boss = MoveWorkspaceController.boss(); if (boss != null) AnimationWandClient.open(boss.m_19879_(), boss.m_20148_()); }
    private void openEffects() { LivingEntity boss = MoveWorkspaceController.boss(); if (boss != null) InspectorWandScreen.openEffects(boss); }
    /**
     * With no parent, a fresh workspace screen is opened instead.
     */
    private void goBack() { if (f_96541_ == null) return; if (parent != null) f_96541_.m_91152_(parent); else f_96541_.m_91152_(new MoveWorkspaceScreen(null)); }
    /**
     * Without a boss, falls back to the screen DebugWandClient remembered.
     */
    private void goHub() { LivingEntity boss = MoveWorkspaceController.boss(); if (boss != null) DebugWandClient.openHub(boss.m_19879_(), boss.m_20148_()); else DebugWandClient.openRemembered(); }
    /**
     * Keeps the offset within 0..size - rowsVisible, or at 0 when the list fits. It reads the
     * field, so callers assign the result back.
     */
    private int clamp(int size) { return Math.max(0, Math.min(offset, Math.max(0, size - rowsVisible))); }

    /**
     * Buttons appear only when the list overflows, and sit right under the last row. Each button
     * is at most 104 wide. The Later lambda captures size, so its bound matches the list as it was
     * when built.
     */
    private void scroll(int left, int y, int size) {
        if (size <= rowsVisible) return;
        int half = Math.min(104, (panelW - 4) / 2);
        tip(Button.m_253074_(Component.m_237113_("▲ Earlier"), b -> { offset = Math.max(0, offset - 1); m_232761_(); }).m_252987_(left, y, half, 20).m_253136_(), "Earlier entries", "Scrolls this event resource list up one row.");
        tip(Button.m_253074_(Component.m_237113_("Later ▼"), b -> { offset = Math.min(Math.max(0, size - rowsVisible), offset + 1); m_232761_(); }).m_252987_(left + half + 4, y, half, 20).m_253136_(), "Later entries", "Scrolls this event resource list down one row.");
    }

    /**
     * Disabled placeholder row naming the active tab, shown in place of an empty list.
     */
    private void empty(int left, int y) { Button b = Button.m_253074_(Component.m_237113_("No " + label(section).toLowerCase() + " assigned to this event hook."), btn -> {}).m_252987_(left, y, panelW, 20).m_253136_(); b.f_93623_ = false; m_142416_(b); }
    private int sectionSize() { return sectionSize(section); }

    private int sectionSize(Section candidate) {
        return switch (candidate) {
            case ANIMATIONS -> animations().size();
            case SOUNDS -> MoveWorkspaceController.soundsForEvent(hookId, false).size();
            case VOICES -> MoveWorkspaceController.soundsForEvent(hookId, true).size();
            case PARTICLES -> MoveWorkspaceController.particlesForEvent(hookId).size();
            case EFFECTS -> MoveWorkspaceController.effectsForEvent(hookId).size();
            case ENTITIES -> MoveWorkspaceController.entitiesForEvent(hookId).size();
        };
    }

    /**
     * Labels carry the entry count, such as Sound 3, fetched again on every rebuild.
     */
    private String tabLabel(Section candidate) { return shortLabel(candidate) + " " + sectionSize(candidate); }

    private void cycleSection(int direction) {
        Section[] values = Section.values();
        // floorMod wraps both ways: Animations with -1 goes to Entities, and Entities with +1 goes
        // to Animations.
        section = values[Math.floorMod(section.ordinal() + direction, values.length)];
        lastSection = section; offset = 0; m_232761_();
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int size = sectionSize();
        // Wheel down (negative delta) moves one row later and wheel up one earlier, within 0..size
        // - rowsVisible. The event is consumed only when the list overflows.
        if (size > rowsVisible) { offset = Math.max(0, Math.min(Math.max(0, size - rowsVisible), offset + (delta < 0 ? 1 : -1))); m_232761_(); return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT) { cycleSection(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { cycleSection(1); return true; }
        // Up and down scroll only when the list overflows and otherwise fall through to default
        // handling; left and right always switch tabs.
        if (keyCode == GLFW.GLFW_KEY_UP && sectionSize() > rowsVisible) { offset = Math.max(0, offset - 1); m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN && sectionSize() > rowsVisible) { offset = Math.min(Math.max(0, sectionSize() - rowsVisible), offset + 1); m_232761_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = (f_96543_ - panelW) / 2;
        // The panel spans the full height, with the footer in the bottom 21 pixels. Both are drawn
        // before super so the buttons sit over them, and tooltips come last.
        DevUiStyle.panel(g, left - 6, 3, left + panelW + 6, f_96544_ - 4);
        int footerTop = Math.max(0, f_96544_ - 21);
        DevUiStyle.footer(g, left - 4, footerTop, left + panelW + 4, f_96544_ - 4);
        g.m_280056_(f_96547_, "←/→ resource type • wheel or ↑/↓ list • click a resource to edit it", left, footerTop + 7, 0xFF9DA4AF, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tips);
    }

    private static String label(Section section) {
        return switch (section) { case ANIMATIONS -> "Animations"; case SOUNDS -> "Sounds"; case VOICES -> "Voicelines"; case PARTICLES -> "Particles"; case EFFECTS -> "Effects"; case ENTITIES -> "Entities"; };
    }
    private static String shortLabel(Section section) {
        return switch (section) { case ANIMATIONS -> "Anim"; case SOUNDS -> "Sound"; case VOICES -> "Voice"; case PARTICLES -> "Part"; case EFFECTS -> "FX"; case ENTITIES -> "Entity"; };
    }
    /**
     * Null gives an empty string. Longer text keeps max - 1 characters plus an ellipsis, so max 72
     * on 80 characters yields 72. The floor of 1 keeps one character even for a very small max.
     */
    private static String trim(String text, int max) { return text == null ? "" : text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…"; }
    private static String fmt(float value) { return String.format(Locale.ROOT, "%.2f", value); }
    /**
     * Saves tab and offset for the next instance, and remembers this screen against the wand's
     * current target, before closing.
     */
    @Override public void m_7379_() { lastSection = section; lastOffset = offset; DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }
    /**
     * Returning false keeps the game running behind this screen.
     */
    @Override public boolean m_7043_() { return false; }
}

/*
 * Builds a two-panel debug screen for one living entity and one move. The left panel lists the
 * move's stored preset versions and has save, copy, rename, delete and A/B slot buttons; the right
 * panel has apply buttons, category toggles and an A/B difference listing. All preset storage,
 * comparison and applying goes through DevelopmentPresetController, while the screen keeps only
 * the list position, the checked categories and a status line. Each action updates that state and
 * then calls rebuild, so init reads the versions and selection from the controller again each
 * time. The four editor controllers' open flags are saved at construction and written back on
 * construction, back and close.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class DevelopmentPresetScreen extends Screen {
    private final int entityId;
    private final UUID entityUuid;
    private final String move;
    private final Screen parent;
    /**
     * Categories checked for applying; every category starts checked, and apply refuses to run
     * when the set is empty.
     */
    private final EnumSet<DevelopmentPresetController.Category> categories = EnumSet.allOf(DevelopmentPresetController.Category.class);
    private List<String> versions = new ArrayList<>();
    /**
     * Index into versions, not a name; current() clamps it, so a stale index left after a delete
     * still resolves to a valid entry.
     */
    private int selectedIndex;
    /**
     * First list row shown; init clamps it to 0..versions.size()-visibleRows and then moves it so
     * the selected row stays visible.
     */
    private int listOffset;
    private int visibleRows = 6;
    private int leftW;
    private EditBox nameBox;
    private String status = "";
    /**
     * Recomputed on each init; when false, render replaces the state label with a MODIFIED
     * warning.
     */
    private boolean currentMatchesSelected = true;
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();
    /**
     * Captured before the select calls in the constructor, so restoreEditorFlags can return each
     * editor to the state it had before this screen opened.
     */
    private final boolean previousAnimationOpen;
    private final boolean previousInspectorOpen;
    private final boolean previousBoneOpen;
    private final boolean previousChoreographyOpen;

    public DevelopmentPresetScreen(LivingEntity entity, String move, Screen parent) {
        super(Component.m_237113_("PelsaRia Before / After Presets"));
        this.entityId = entity.m_19879_();
        this.entityUuid = entity.m_20148_();
        this.move = move;
        this.parent = parent;
        previousAnimationOpen = AnimationEditorController.isEditorOpen();
        previousInspectorOpen = InspectorController.isOpen();
        previousBoneOpen = BoneAttachmentController.isOpen();
        previousChoreographyOpen = AttackChoreographyController.isOpen();
        // Select the entity in every editor, then restore each editor's previous open state.
        AnimationEditorController.select(entity);
        InspectorController.select(entity);
        BoneAttachmentController.select(entity);
        AttackChoreographyController.select(entity);
        restoreEditorFlags();
        DevelopmentPresetController.openMove(entity, move);
    }

    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        m_169413_();
        tooltips.clear();
        // The entity is looked up again rather than kept, because it may have left the world; when
        // it is gone, no widgets are built.
        LivingEntity e = selected();
        if (e == null) return;
        // Left panel width is a third of the screen width, clamped to 176..230: 600 gives 200, 480
        // gives 176, 900 gives 230.
        leftW = Math.min(230, Math.max(176, f_96543_ / 3));
        // Rows that fit below the list start: height 300 gives (300-164)/20 = 6; height 200 gives
        // 1, raised to the minimum of 3.
        visibleRows = Math.max(3, Math.min(8, (f_96544_ - 164) / 20));
        versions = DevelopmentPresetController.versions(e, move);
        String selected = DevelopmentPresetController.selected(e, move);
        selectedIndex = Math.max(0, versions.indexOf(selected));
        currentMatchesSelected = DevelopmentPresetController.currentMatchesVersion(e, move, selected);
        // With 10 versions and 6 rows the offset can be at most 4; then, for example,
        // selectedIndex 7 at offset 0 fails the second check below and the offset becomes 7-6+1 =
        // 2.
        listOffset = Math.max(0, Math.min(listOffset, Math.max(0, versions.size() - visibleRows)));
        if (selectedIndex < listOffset) listOffset = selectedIndex;
        if (selectedIndex >= listOffset + visibleRows) listOffset = Math.max(0, selectedIndex - visibleRows + 1);
        int left = 8;
        int top = 8;
        int inner = leftW - 16;
        m_142416_(Button.m_253074_(Component.m_237113_("< Back"), b -> back()).m_252987_(left, top, 56, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh Working"), b -> {
            DevelopmentPresetController.captureWorking(e, move); status = "Working copy refreshed from current editor state."; rebuild();
        }).m_252987_(left + 60, top, Math.max(80, inner - 60), 18).m_253136_());
        nameBox = new EditBox(f_96547_, left, 36, inner, 18, Component.m_237113_("Preset name"));
        nameBox.m_94199_(64); nameBox.m_94144_(defaultName()); m_142416_(nameBox);
        // Four buttons share the row with 2-pixel gaps: with leftW 200, inner is 184 and each
        // button is (184-6)/4 = 44 wide.
        int bw = Math.max(42, (inner - 6) / 4);
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> { String n = DevelopmentPresetController.saveNamed(e, move, nameBox.m_94155_()); status = "Saved " + n; rebuild(); }).m_252987_(left, 58, bw, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b -> { String n = DevelopmentPresetController.duplicate(e, move, current()); status = n.isBlank() ? "Nothing to duplicate" : "Created " + n; rebuild(); }).m_252987_(left + bw + 2, 58, bw, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Rename"), b -> { String n = DevelopmentPresetController.rename(e, move, current(), nameBox.m_94155_()); status = "Version is now " + n; rebuild(); }).m_252987_(left + (bw + 2) * 2, 58, bw, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Delete"), b -> { status = DevelopmentPresetController.delete(e, move, current()) ? "Preset deleted." : "ORIGINAL and WORKING are protected."; rebuild(); }).m_252987_(left + (bw + 2) * 3, 58, bw, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Set A"), b -> { DevelopmentPresetController.setSlot(e, move, true, current()); status = "A = " + current(); rebuild(); }).m_252987_(left, 80, (inner - 2) / 2, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Set B"), b -> { DevelopmentPresetController.setSlot(e, move, false, current()); status = "B = " + current(); rebuild(); }).m_252987_(left + (inner - 2) / 2 + 2, 80, (inner - 2) / 2, 18).m_253136_());
        int y = 106;
        for (int i = listOffset; i < Math.min(versions.size(), listOffset + visibleRows); i++) {
            int idx = i; String v = versions.get(i);
            String prefix = v.equals("ORIGINAL") ? "[ORIGINAL] " : v.equals("WORKING") ? "[WORKING] " : "";
            // Labels are trimmed to about inner/6 characters, 30 for inner 184, but never fewer
            // than 12.
            Button b = Button.m_253074_(Component.m_237113_(trim(prefix + v, Math.max(12, inner / 6))), btn -> {
                selectedIndex = idx; DevelopmentPresetController.setSelected(e, move, current());
                // Selecting a protected version puts the default name back in the box instead of
                // its own name, so Save or Rename does not reuse ORIGINAL or WORKING.
                nameBox.m_94144_(v.equals("ORIGINAL") || v.equals("WORKING") ? defaultName() : v);
                rebuild();
            }).m_252987_(left, y, inner, 18).m_253136_();
            // The selected row is made inactive, which marks it and stops it being clicked again.
            b.f_93623_ = i != selectedIndex; m_142416_(b); y += 20;
        }
        m_142416_(Button.m_253074_(Component.m_237113_("▲"), b -> { listOffset = Math.max(0, listOffset - 1); rebuild(); }).m_252987_(left, y + 2, 32, 18).m_253136_());
        // The down arrow stops at the same upper bound used in init, so the last page always shows
        // a full set of rows when enough versions exist.
        m_142416_(Button.m_253074_(Component.m_237113_("▼"), b -> { listOffset = Math.min(Math.max(0, versions.size() - visibleRows), listOffset + 1); rebuild(); }).m_252987_(left + 36, y + 2, 32, 18).m_253136_());

        int rx = leftW + 8; int rw = Math.max(150, f_96543_ - rx - 8); int cy = 38;
        int applyW = Math.max(50, (rw - 8) / 3);
        m_142416_(Button.m_253074_(Component.m_237113_("Apply Selected"), b -> apply(e, current())).m_252987_(rx, cy, applyW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Apply A [1]"), b -> apply(e, DevelopmentPresetController.slotA(e, move))).m_252987_(rx + applyW + 4, cy, applyW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Apply B [2]"), b -> apply(e, DevelopmentPresetController.slotB(e, move))).m_252987_(rx + (applyW + 4) * 2, cy, Math.max(50, rw - (applyW + 4) * 2), 20).m_253136_());
        cy += 28;
        // Four columns once the right panel is at least 340 wide: rw 380 gives catW (380-12)/4 =
        // 92.
        int cols = rw >= 340 ? 4 : 2; int gap = 4; int catW = Math.max(62, (rw - gap * (cols - 1)) / cols);
        int i = 0;
        for (DevelopmentPresetController.Category c : DevelopmentPresetController.Category.values()) {
            int bx = rx + (i % cols) * (catW + gap); int by = cy + (i / cols) * 22;
            m_142416_(Button.m_253074_(Component.m_237113_((categories.contains(c) ? "✓ " : "○ ") + c.label), b -> {
                // Toggle: remove returns false when the category was not checked, and in that case
                // it is added.
                if (!categories.remove(c)) categories.add(c); rebuild();
            }).m_252987_(bx, by, catW, 18).m_253136_()); i++;
        }
        // Ceiling division, so a partly filled last row still counts: 5 categories in 4 columns
        // make 2 rows.
        int rows = (DevelopmentPresetController.Category.values().length + cols - 1) / cols;
        int actionY = cy + rows * 22 + 2;
        int tiny = Math.min(54, Math.max(42, rw / 7));
        m_142416_(Button.m_253074_(Component.m_237113_("All"), b -> { categories.addAll(EnumSet.allOf(DevelopmentPresetController.Category.class)); rebuild(); }).m_252987_(rx, actionY, tiny, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("None"), b -> { categories.clear(); rebuild(); }).m_252987_(rx + tiny + 4, actionY, tiny, 18).m_253136_());
        int remainX = rx + (tiny + 4) * 2; int remainW = Math.max(72, rw - (tiny + 4) * 2);
        // Applies ORIGINAL through the same path as the other apply buttons, so only checked
        // categories are reverted.
        m_142416_(Button.m_253074_(Component.m_237113_("Revert selected categories from ORIGINAL"), b -> apply(e, "ORIGINAL")).m_252987_(remainX, actionY, remainW, 18).m_253136_());
        // An inactive button with an empty action, used only as a notice.
        Button exportNote = Button.m_253074_(Component.m_237113_("Export from Debug Hub"), b -> {}).m_252987_(rx, actionY + 22, rw, 18).m_253136_();
        exportNote.f_93623_ = false;
        m_142416_(exportNote);
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    private void apply(LivingEntity e, String version) {
        // Stops here so that applying with nothing checked changes nothing and the status explains
        // why.
        if (categories.isEmpty()) { status = "Choose at least one category."; return; }
        boolean ok = DevelopmentPresetController.apply(e, move, version, categories);
        // A false result from the controller still counts as applied; the status names it a
        // partial apply.
        status = (ok ? "Applied " : "Applied with unavailable section(s): ") + version + (DebugFreezeController.isClientFrozen() ? " • scene stays frozen" : "");
        // The applied version becomes the selection, so the list, the A/B listing and the MODIFIED
        // check follow it after rebuild.
        DevelopmentPresetController.setSelected(e, move, version);
        rebuild();
    }

    /**
     * An empty list yields WORKING; otherwise the index is clamped, so selectedIndex 5 with 3
     * versions returns the entry at index 2.
     */
    private String current() { return versions.isEmpty() ? "WORKING" : versions.get(Math.max(0, Math.min(selectedIndex, versions.size() - 1))); }
    private String defaultName() { return move + " Variant"; }
    private LivingEntity selected() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        // Tries the numeric id first; if that does not resolve to a living entity, the scan below
        // matches by UUID instead.
        Entity e = f_96541_.f_91073_.m_6815_(entityId);
        if (e instanceof LivingEntity living) return living;
        for (Entity x : f_96541_.f_91073_.m_104735_()) if (entityUuid.equals(x.m_20148_()) && x instanceof LivingEntity match) return match;
        return null;
    }
    private void rebuild() { m_232761_(); }
    /**
     * Flags are restored before the parent screen is shown, matching what closing does.
     */
    private void back() { restoreEditorFlags(); if (f_96541_ != null) f_96541_.m_91152_(parent); }
    private void restoreEditorFlags() {
        AnimationEditorController.setEditorOpen(previousAnimationOpen);
        InspectorController.setOpen(previousInspectorOpen);
        BoneAttachmentController.setOpen(previousBoneOpen);
        AttackChoreographyController.setOpen(previousChoreographyOpen);
    }

    @Override public boolean m_6050_(double mx, double my, double delta) {
        // Wheel scrolling only counts over the left panel from y 102 down, where the list starts
        // at 106; a positive delta moves one row up. Elsewhere the event goes to the superclass.
        if (mx <= leftW && my >= 102) { listOffset = Math.max(0, Math.min(Math.max(0, versions.size() - visibleRows), listOffset + (delta > 0 ? -1 : 1))); rebuild(); return true; }
        return super.m_6050_(mx, my, delta);
    }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        LivingEntity e = selected();
        if (e != null) {
            // While the name box has focus, every key goes to the superclass, so typing 1, 2 or
            // Enter edits the name and does not apply a preset.
            if (nameBox != null && nameBox.m_93696_()) return super.m_7933_(key, scan, mods);
            if (key == GLFW.GLFW_KEY_1) { apply(e, DevelopmentPresetController.slotA(e, move)); return true; }
            if (key == GLFW.GLFW_KEY_2) { apply(e, DevelopmentPresetController.slotB(e, move)); return true; }
            // Moving the selection is also stored in the controller right away, so it survives the
            // rebuild that init does.
            if (key == GLFW.GLFW_KEY_UP) { selectedIndex = Math.max(0, selectedIndex - 1); DevelopmentPresetController.setSelected(e, move, current()); rebuild(); return true; }
            if (key == GLFW.GLFW_KEY_DOWN) { selectedIndex = Math.min(Math.max(0, versions.size() - 1), selectedIndex + 1); DevelopmentPresetController.setSelected(e, move, current()); rebuild(); return true; }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { apply(e, current()); return true; }
            // Ctrl+S refreshes the working copy without a rebuild; the status line reads the new
            // text on the next frame.
            if (Screen.m_96637_() && key == GLFW.GLFW_KEY_S) { DevelopmentPresetController.captureWorking(e, move); status = "Working copy refreshed."; return true; }
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Widths are worked out again each frame with the same formulas as init, so the panels and
        // the widgets agree.
        leftW = Math.min(230, Math.max(176, f_96543_ / 3)); int rx = leftW + 8; int rw = Math.max(150, f_96543_ - rx - 8);
        g.m_280509_(0, 0, leftW, f_96544_, 0xF0191922); g.m_280509_(leftW - 1, 0, leftW, f_96544_, 0xFF6B526F);
        int rightBottom = Math.min(f_96544_ - 5, Math.max(160, f_96544_ - 4));
        g.m_280509_(rx - 5, 4, f_96543_ - 4, rightBottom, 0xEC121219);
        g.m_280614_(f_96547_, f_96539_, rx, 8, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "Ability: " + trim(move, Math.max(20, rw / 6)), rx, 21, 0xFFD7F3, false);
        LivingEntity e = selected(); if (e != null) {
            String slotA = DevelopmentPresetController.slotA(e, move); String slotB = DevelopmentPresetController.slotB(e, move);
            // The difference block starts at y 184, or higher on short screens, 94 pixels above
            // the bottom.
            int diffY = Math.min(f_96544_ - 94, 184);
            g.m_280056_(f_96547_, "A: " + trim(slotA, 22) + "    B: " + trim(slotB, 22), rx, diffY, 0xE6E6F2, false);
            // The controller reports "no differences" as a single entry starting with "No
            // authored", so that case is shown as identical and not as 1 entry.
            List<String> diff = DevelopmentPresetController.compare(e, move, slotA, slotB); boolean same = diff.size() == 1 && diff.get(0).startsWith("No authored");
            g.m_280056_(f_96547_, "A / B DIFFERENCES  (" + (same ? "identical" : diff.size() + " entries") + ")", rx, diffY + 14, 0xFFFFCF73, false);
            // Lines that fit above a 42-pixel margin: height 360 gives y 212 and (360-212-42)/11 =
            // 9 lines, never fewer than 2.
            int y = diffY + 28; int maxLines = Math.max(2, (f_96544_ - y - 42) / 11); int chars = Math.max(24, rw / 6);
            for (int i = 0; i < Math.min(maxLines, diff.size()); i++) { g.m_280056_(f_96547_, trim(diff.get(i), chars), rx, y, 0xC9CED8, false); y += 11; }
            if (diff.size() > maxLines) g.m_280056_(f_96547_, "… " + (diff.size() - maxLines) + " more differences preserved in export", rx, y, 0x999FA9, false);
        }
        // Placed below the list and its arrow buttons; with 6 rows that is 112+120+26 = 258, or
        // height-42 if that is larger.
        int sy = Math.max(112 + visibleRows * 20 + 26, f_96544_ - 42);
        g.m_280056_(f_96547_, "Selected: " + trim(current(), Math.max(12, (leftW - 18) / 6)), 8, sy, 0xFFFFFF, false);
        String stateLabel = current().equals("ORIGINAL") ? "ORIGINAL • protected" : current().equals("WORKING") ? "WORKING • autosave copy" : "SAVED PRESET";
        // A mismatch with the stored version takes precedence over the protected, autosave or
        // saved label and switches the text color.
        if (!currentMatchesSelected) stateLabel = "MODIFIED from " + trim(current(), Math.max(10, (leftW - 24) / 6));
        g.m_280056_(f_96547_, stateLabel, 8, sy + 12, currentMatchesSelected ? 0xBFD9FF : 0xFFFFC36D, false);
        int footerTop = Math.max(0, f_96544_ - 21);
        g.m_280509_(rx - 5, footerTop, f_96543_ - 4, f_96544_ - 4, 0xF0090910);
        if (!status.isBlank()) g.m_280056_(f_96547_, trim(status, Math.max(28, rw / 6)), rx, Math.max(4, footerTop - 12), 0xAEE8B8, false);
        g.m_280056_(f_96547_, "1/2 = A/B • only checked categories are restored", rx, footerTop + 6, 0xC5CBD5, false);
        // Widgets are drawn after the panels so they appear on top, and tooltips last so they
        // cover everything.
        super.m_88315_(g, mx, my, partial); DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tooltips);
    }
    /**
     * Keeps n-1 characters plus an ellipsis: "Heavy Slash Variant" with n 12 becomes its first 11
     * characters and "…"; at least one character is kept even for tiny n, and null becomes an
     * empty string.
     */
    private static String trim(String s, int n) { if (s == null) return ""; return s.length() <= n ? s : s.substring(0, Math.max(1, n - 1)) + "…"; }
    @Override public boolean m_7043_() { return false; }
    /**
     * Closing goes through the same restore-then-show-parent steps as Back.
     */
    @Override public void m_7379_() { DebugWandClient.rememberScreen(this, entityUuid); restoreEditorFlags(); if (f_96541_ != null) f_96541_.m_91152_(parent); }
}

/*
 * Builds a left-side debug panel for adjusting the position, rotation and scale of the helper
 * entities tied to the selected ability event, with all state held in
 * DebugEntityAnimationController and DebugFreezeController. The widget-building method reads the
 * selected helper, key, tick and freeze state once, lays out the controls, and captures those
 * values in each button action. Every action changes controller state and then calls rebuild so
 * the captured values and labels are built again. The render method draws the panel backdrop, a
 * transform summary, the widgets and finally the hover tooltips collected in tips.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Ability-owned helper editor for the helper entities of the selected ability event.
 */
public final class HelperAnimationScreen extends Screen {
    /**
     * Screen that the back button returns to.
     */
    private final Screen parent;
    /**
     * Panel width, recomputed on every layout and also read when rendering the backdrop and
     * summary.
     */
    private int panelW = 260;
    /**
     * Tooltip entries for the current widgets, cleared at the start of each layout so entries for
     * discarded buttons do not pile up.
     */
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();
    public HelperAnimationScreen(Screen parent) {
        super(Component.m_237113_("Ability Helper Animation"));
        this.parent = parent;
    }

    /**
     * Registers the button's tooltip and then hands the button to m_142416_, so every control
     * built through here has an explanation.
     */
    private Button tip(Button button, String title, String description) {
        return m_142416_(DevScreenTooltipHelper.add(tips, button, title, description));
    }

    /**
     * Called after every edit because key, tick, timed and all labels are read only while the
     * widgets are built.
     */
    private void rebuild() { m_232761_(); }

    @Override protected void m_7856_() {
        m_169413_();
        tips.clear();
        // Panel width is a third of the screen clamped to 230..310, then capped to leave at least
        // 120 pixels; for a 900-wide screen 900/3 gives 300, and for a 300-wide screen the first
        // clamp gives 230, which the cap lowers to 180.
        panelW = Math.min(310, Math.max(230, f_96543_ / 3));
        panelW = Math.min(panelW, Math.max(180, f_96543_ - 120));
        int x = 8, y = 8, w = panelW;
        tip(Button.m_253074_(Component.m_237113_("← Ability Event"), b -> { if (f_96541_ != null) f_96541_.m_91152_(parent); })
                .m_252987_(x, y, 90, 18).m_253136_(), "Back to Ability Event", "Returns to the ability event that opened this helper editor."); y += 26;

        DebugTraceController.EntityCue cue = DebugEntityAnimationController.selectedCue();
        tip(Button.m_253074_(Component.m_237113_("<"), b -> { DebugEntityAnimationController.cycleCue(-1); rebuild(); })
                .m_252987_(x, y, 26, 18).m_253136_(), "Previous helper", "Selects the previous currently available helper entity.");
        Button label = Button.m_253074_(Component.m_237113_(cue == null ? "No helper available" : trim(cue.className, 30)), b -> {})
                .m_252987_(x + 30, y, w - 68, 18).m_253136_();
        // Display-only button: it shows the helper's class name but is switched off so it cannot
        // be pressed.
        label.f_93623_ = false;
        tip(label, "Current helper", "This is a reusable helper entity associated with the selected ability. Random Mystery Box rewards are excluded.");
        tip(Button.m_253074_(Component.m_237113_(">"), b -> { DebugEntityAnimationController.cycleCue(1); rebuild(); })
                .m_252987_(x + w - 34, y, 26, 18).m_253136_(), "Next helper", "Selects the next currently available helper entity.");
        y += 26;
        // Without a selected helper only the back and cycle buttons are laid out.
        if (cue == null) { return; }

        Entity entity = DebugEntityAnimationController.selectedEntity();
        String key = DebugEntityAnimationController.selectedKey();
        int tick = DebugEntityAnimationController.currentTick();
        // Edits are keyed to the current tick only while the scene is frozen; otherwise they change the base transform.
        boolean timed = DebugFreezeController.isClientFrozen() && entity != null;
        Button frame = Button.m_253074_(Component.m_237113_(timed ? "Frame key: t=" + tick : "Freeze scene to edit exact frame"), b -> {})
                .m_252987_(x, y, w, 18).m_253136_();
        frame.f_93623_ = false;
        tip(frame, "Time-specific helper animation", "When the scene is frozen, edits create a key at this helper's exact animation tick. Without freeze, edits change its base transform.");
        y += 24;

        tip(Button.m_253074_(Component.m_237113_("Mode: " + DebugEntityAnimationController.mode()), b -> { DebugEntityAnimationController.toggleMode(); rebuild(); })
                .m_252987_(x, y, 94, 18).m_253136_(), "Move / rotate mode", "Switches the XYZ buttons between translation and rotation.");
        tip(Button.m_253074_(Component.m_237113_("Step -"), b -> { DebugEntityAnimationController.adjustStep(-stepDelta()); rebuild(); })
                .m_252987_(x + 98, y, 60, 18).m_253136_(), "Decrease universal step", "Changes how much every XYZ button moves or rotates. One step is shared across all axes.");
        tip(Button.m_253074_(Component.m_237113_("Step +"), b -> { DebugEntityAnimationController.adjustStep(stepDelta()); rebuild(); })
                .m_252987_(x + 162, y, 60, 18).m_253136_(), "Increase universal step", "Changes how much every XYZ button moves or rotates. One step is shared across all axes.");
        Button sv = Button.m_253074_(Component.m_237113_(String.format(Locale.ROOT, "%.2f", DebugEntityAnimationController.editStep())), b -> {})
                .m_252987_(x + 226, y, w - 226, 18).m_253136_();
        sv.f_93623_ = false;
        tip(sv, "Current step", "Rotation uses this many degrees. Translation uses this value divided by 100 blocks.");
        y += 24;

        String[] names = {"X-", "X+", "Y-", "Y+", "Z-", "Z+"};
        for (int i = 0; i < 6; i++) {
            // Buttons run in pairs per axis: i=3 gives axis 1, sign +1, column 0, row 1, labelled
            // "Y+".
            final int axis = i / 2, sign = i % 2 == 0 ? -1 : 1;
            int col = i % 3, row = i / 3;
            tip(Button.m_253074_(Component.m_237113_(names[i]), b -> {
                float step = DebugEntityAnimationController.editStep();
                if (DebugEntityAnimationController.mode() == DebugEntityAnimationController.Mode.ROTATE)
                    DebugEntityAnimationController.adjustRotation(key, tick, timed, axis, sign * step);
                else DebugEntityAnimationController.adjustPosition(key, tick, timed, axis, sign * step / 100.0);
                rebuild();
            }).m_252987_(x + col * 82, y + row * 22, 76, 18).m_253136_(), "Adjust " + names[i], "Applies one universal editor step on this axis at the current helper frame.");
        }
        // Skips the two rows of axis buttons, each 22 pixels apart, plus spacing.
        y += 48;
        // Scale uses the same divide-by-100 rule, so a step of 2.00 changes scale by 0.02.
        tip(Button.m_253074_(Component.m_237113_("Scale -"), b -> { DebugEntityAnimationController.adjustScale(key, tick, timed, -DebugEntityAnimationController.editStep() / 100.0f); rebuild(); })
                .m_252987_(x, y, 74, 18).m_253136_(), "Decrease scale", "Makes this ability helper slightly smaller at the current frame/base track.");
        tip(Button.m_253074_(Component.m_237113_("Scale +"), b -> { DebugEntityAnimationController.adjustScale(key, tick, timed, DebugEntityAnimationController.editStep() / 100.0f); rebuild(); })
                .m_252987_(x + 78, y, 74, 18).m_253136_(), "Increase scale", "Makes this ability helper slightly larger at the current frame/base track.");
        tip(Button.m_253074_(Component.m_237113_("Reset"), b -> { DebugEntityAnimationController.reset(key, tick, timed); rebuild(); })
                .m_252987_(x + 156, y, 68, 18).m_253136_(), "Reset transform", "Resets the current frame key when frozen, otherwise resets the base transform.");
        Button del = Button.m_253074_(Component.m_237113_("Delete Key"), b -> { DebugEntityAnimationController.deleteKey(key, tick); rebuild(); })
                .m_252987_(x + 228, y, w - 228, 18).m_253136_();
        // Deleting is only possible while frozen and when a key already exists at exactly this
        // tick.
        del.f_93623_ = timed && DebugEntityAnimationController.hasKey(key, tick);
        tip(del, "Delete current key", "Removes the helper transform key at this exact frame.");
        y += 26;

        tip(Button.m_253074_(Component.m_237113_(DebugFreezeController.isClientFrozen() ? "Resume Scene" : "Freeze Full Ability"), b -> toggleFreeze())
                .m_252987_(x, y, w, 20).m_253136_(), "Freeze or resume full ability", "Freezes the boss and its ability helper entities at the exact current frame for editing.");
        DevScreenTooltipHelper.auto(tips, m_6702_());
    }

    /**
     * Step increment grows with the step size: a step of 0.5 moves by 0.1, 3.0 by 0.5, and 5.0 or
     * more by 1.0.
     */
    private float stepDelta() { float step = DebugEntityAnimationController.editStep(); return step < 1.0f ? 0.1f : (step < 5.0f ? 0.5f : 1.0f); }
    private void toggleFreeze() {
        // Does nothing when no debug entity id has been set, signalled by a negative id.
        int id = DebugFreezeController.getClientDebugEntityId(); if (id < 0) return;
        boolean next = !DebugFreezeController.isClientFrozen();
        // Sends the new freeze state to the server and then mirrors it locally, so the next
        // rebuild shows the flipped button label and frame-key mode at once.
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(id, DebugBossActionPacket.ACTION_FREEZE_SET, next ? 1 : 0, 0.0f));
        DebugFreezeController.setClientFrozen(next, id); rebuild();
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dark panel backdrop one column wider than panelW, with a one-pixel coloured edge on its
        // right side.
        g.m_280509_(0, 0, panelW + 8, f_96544_, 0xF015151C); g.m_280509_(panelW + 7, 0, panelW + 8, f_96544_, 0xFF725887);
        g.m_280614_(f_96547_, f_96539_, 108, 9, 0xFFFFFF, false);
        String key = DebugEntityAnimationController.selectedKey();
        if (!key.isBlank()) {
            // Summary sits 46 pixels above the bottom but never above y=190, so on short screens
            // it cannot overlap the controls.
            int y = Math.max(190, f_96544_ - 46);
            g.m_280056_(f_96547_, trim(DebugEntityAnimationController.summary(key, DebugEntityAnimationController.currentTick()), Math.max(30, panelW / 6)), 8, y, 0xFFDDF3FF, false);
            g.m_280509_(4, y + 8, panelW + 4, Math.min(f_96544_ - 4, y + 24), 0xF0090910);
            g.m_280056_(f_96547_, "Hover every control for an explanation.", 8, y + 12, 0xFFC8CBD1, false);
        }
        // Tooltips are drawn after the widgets so they appear on top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick); DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tips);
    }
    /**
     * Cuts text longer than max to max-1 characters plus an ellipsis, keeping the total at max; 40
     * characters with max 30 become 29 plus "…", and null yields an empty string.
     */
    private static String trim(String text, int max) { return text == null ? "" : (text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…"); }

    /**
     * Stores this screen against the current wand target before the base class handles closing.
     */
    @Override public void m_7379_() { DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }
    @Override public boolean m_7043_() { return false; }
}

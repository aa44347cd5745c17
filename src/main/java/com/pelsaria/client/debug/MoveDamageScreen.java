/*
 * Client debug panel that edits one boss ability's damage multiplier by sending balance packets to
 * the server and showing the value held in BossBalanceClientState. Init builds the buttons from
 * the current snapshot and sends one initial request. Tick watches the client state's version and
 * rebuilds whenever it changes, so the label and the +/- targets follow server updates. Step size
 * and UI visibility are kept in static fields, so they survive reopening the screen.
 */
package com.pelsaria.client.debug;

import com.pelsaria.network.BossBalanceActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class MoveDamageScreen extends Screen {
    private final Screen parent;
    private final LivingEntity boss;
    private final int attackSlot;
    private final String moveName;
    /**
     * Static, so the last chosen step and shown/hidden state carry into the next instance; each
     * instance copies them when constructed and writes them back when they change.
     */
    private static float rememberedStep = 0.05f;
    private static boolean lastUiVisible = true;
    private float step = rememberedStep;
    /**
     * Starts at -1, so the first tick that reads any other version triggers a rebuild.
     */
    private long seenVersion = -1L;
    /**
     * Guards the initial request, so rebuilding or resizing the screen does not send it again.
     */
    private boolean requested;
    private boolean uiVisible = lastUiVisible;
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();
    /**
     * The slot is raised to at least 1 because current() reads the array at slot - 1; a null name
     * falls back to a generic label.
     */
    public MoveDamageScreen(Screen parent, LivingEntity boss, int attackSlot, String moveName) { super(Component.m_237113_("Ability Damage")); this.parent = parent; this.boss = boss; this.attackSlot = Math.max(1, attackSlot); this.moveName = moveName == null ? "Ability" : moveName; }
    private Button tip(Button button, String action, String effect) { return m_142416_(DevScreenTooltipHelper.add(tips, button, action, effect)); }
    /**
     * Layout is centred: at width 400 the panel is min(360, max(260, 376)) = 360 wide with left =
     * 20, and at height 300 top = 55. The +/- lambdas capture value as read during this build, so
     * each press sends that value ± step, clamped to 0..6 (0.03 - 0.05 sends 0). The label changes
     * only after a new version arrives and the screen rebuilds.
     */
    @Override protected void m_7856_() { DebugWandClient.rememberScreen(this, boss.m_20148_()); m_169413_(); tips.clear(); if (!uiVisible) { m_142416_(Button.m_253074_(Component.m_237113_("Show UI"), b -> { uiVisible = true; lastUiVisible = true; m_232761_(); }).m_252987_(8, 6, 72, 19).m_253136_()); return; } int w = Math.min(360, Math.max(260, f_96543_ - 24)); int left = (f_96543_ - w) / 2; int top = Math.max(16, (f_96544_ - 190) / 2); int y = top + 50; m_142416_(Button.m_253074_(Component.m_237113_("Hide UI"), b -> { uiVisible = false; lastUiVisible = false; m_232761_(); }).m_252987_(left + w - 68, top + 5, 62, 18).m_253136_()); tip(Button.m_253074_(Component.m_237113_("← Ability Panel"), b -> { if (f_96541_ != null) f_96541_.m_91152_(parent); }).m_252987_(left, y, 112, 20).m_253136_(), "Back to ability panel", "Returns to the selected ability workspace."); tip(Button.m_253074_(Component.m_237113_("Step " + fmt(step)), b -> { cycleStep(); m_232761_(); }).m_252987_(left + w - 104, y, 104, 20).m_253136_(), "Change damage step", "Changes the universal increment used by the damage +/- buttons."); y += 32; float value = current(); tip(Button.m_253074_(Component.m_237113_("Damage -"), b -> set(Math.max(0f, value - step))).m_252987_(left, y, 94, 22).m_253136_(), "Decrease ability damage", "Reduces only this ability's damage multiplier by the current step."); Button mid = Button.m_253074_(Component.m_237113_("Damage × " + fmt(value)), b -> {}).m_252987_(left + 100, y, w - 200, 22).m_253136_(); mid.f_93623_ = false; m_142416_(mid); tip(Button.m_253074_(Component.m_237113_("Damage +"), b -> set(Math.min(6f, value + step))).m_252987_(left + w - 94, y, 94, 22).m_253136_(), "Increase ability damage", "Increases only this ability's damage multiplier by the current step."); y += 30; tip(Button.m_253074_(Component.m_237113_("Reset this ability damage"), b -> ModNetwork.CHANNEL.sendToServer(new BossBalanceActionPacket(boss.m_19879_(), 3, 0, attackSlot, 0f))).m_252987_(left, y, w, 22).m_253136_(), "Reset ability damage", "Returns this ability's damage multiplier to the code-authored default."); if (!requested) { requested = true; request(); } DevScreenTooltipHelper.auto(tips, m_6702_()); }
    /**
     * Returns the multiplier for this 1-based slot from the boss's snapshot, or 1 when there is no
     * snapshot or the slot lies past the end of its array.
     */
    private float current() { var snapshot = BossBalanceClientState.get(boss.m_19879_()); if (snapshot != null && attackSlot <= snapshot.attackDamage().length) return snapshot.attackDamage()[attackSlot - 1]; return 1f; }
    private void set(float value) { ModNetwork.CHANNEL.sendToServer(new BossBalanceActionPacket(boss.m_19879_(), 2, 0, attackSlot, value)); }
    private void request() { ModNetwork.CHANNEL.sendToServer(new BossBalanceActionPacket(boss.m_19879_(), 0, 0, 0, 0f)); }
    /**
     * Moves to the next preset and wraps: 0.05 becomes 0.1, and 1 becomes 0.01. Matching uses a
     * tolerance instead of exact float equality; a step not in the list counts as index 0 and
     * becomes 0.05.
     */
    private void cycleStep() { float[] steps = { .01f, .05f, .1f, .25f, .5f, 1f }; int index = 0; for (int k = 0; k < steps.length; k++) if (Math.abs(steps[k] - step) < .0001f) { index = k; break; } step = steps[(index + 1) % steps.length]; rememberedStep = step; }
    /**
     * Rebuilds only when the shared version changes, so widgets refresh after server replies
     * without being rebuilt every frame.
     */
    @Override public void m_86600_() { super.m_86600_(); long version = BossBalanceClientState.version(); if (version != seenVersion) { seenVersion = version; m_232761_(); } }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        if (!uiVisible) { super.m_88315_(g, mx,my,pt); return; }
        // Repeats init's width, left and top formulas so the panel and text line up with the
        // buttons; backgrounds are drawn before super so widgets sit over them, and tooltips come
        // last.
        int w = Math.min(360, Math.max(260, f_96543_ - 24)); int left = (f_96543_ - w) / 2; int top = Math.max(16, (f_96544_ - 190) / 2); DevUiStyle.panel(g, left - 6, top - 8, left + w + 6, top + 158); g.m_280614_(f_96547_, f_96539_, left + 6, top + 8, 0xFFF2F3F7, false); g.m_280056_(f_96547_, "Ability: " + DevUiStyle.trim(moveName, 30) + " • slot " + attackSlot, left + 6, top + 23, 0xFFBFE7FF, false); g.m_280056_(f_96547_, "LIVE OVERRIDE • multiplier applies only to this ability", left + 6, top + 36, 0xFF80FF9C, false); DevUiStyle.footer(g, left, top + 126, left + w, top + 152); g.m_280056_(f_96547_, "H hide UI • Reset returns to the code-authored default", left + 6, top + 135, 0xFF9DA4AF, false); super.m_88315_(g, mx, my, pt); DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tips);
    }
    private static String fmt(float value) { return String.format(Locale.ROOT, "%.2f", value); }
    /**
     * H toggles visibility and stores it statically; every other key goes to the default handling.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) { if (key == GLFW.GLFW_KEY_H) { uiVisible = !uiVisible; lastUiVisible = uiVisible; m_232761_(); return true; } return super.m_7933_(key, scan, mods); }
    /**
     * Saves visibility, then remembers this screen against the wand's current target rather than
     * this boss's UUID.
     */
    @Override public void m_7379_() { lastUiVisible = uiVisible; DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }
    @Override public boolean m_7043_() { return false; }
}

/*
 * Shows an editor for one hitbox override (a scale plus X, Y and Z offsets) belonging to a boss
 * entity, an attack slot and a source scope. Values are read from DebugHitboxClientState, written
 * back to it at once, and sent to the server as DebugHitboxActionPacket actions. The tick compares
 * the client-state version and rebuilds the widgets when it changes, so replies from the server
 * appear on screen. The viewer flag is switched on each time the widgets are built and switched
 * off on leaving or closing. Static fields carry the step size and UI visibility over to the next
 * screen that is opened.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.network.DebugHitboxActionPacket;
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

public final class MoveHitboxScreen extends Screen {
    private final Screen parent;
    private final LivingEntity boss;
    private final int attackSlot;
    private final String nodeKey;
    private final String nodeLabel;
    /**
     * These statics are shared by every instance, so a newly opened editor starts with the last
     * chosen step and visibility.
     */
    private static float rememberedStep = 0.05F;
    private static boolean lastUiVisible = true;
    private float step = rememberedStep;
    /**
     * Last client-state version the tick acted on; it starts at -1, and any different version
     * triggers a rebuild.
     */
    private long seenVersion = -1L;
    /**
     * Widget setup runs again on every rebuild, so this flag keeps the initial REQUEST to one per
     * screen instance.
     */
    private boolean requested;
    private boolean uiVisible = lastUiVisible;
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();

    public MoveHitboxScreen(Screen parent, LivingEntity boss, int attackSlot, String nodeKey, String nodeLabel) {
        super(Component.m_237113_("Ability Hitbox Editor"));
        this.parent = parent;
        this.boss = boss;
        // Slots below 1 are clamped, so 0 or -3 becomes slot 1.
        this.attackSlot = Math.max(1, attackSlot);
        this.nodeKey = nodeKey == null ? "boss" : nodeKey;
        this.nodeLabel = nodeLabel == null ? "Ability" : nodeLabel;
    }

    private String sourceKey() {
        // Null, blank or "boss" keys map to the "boss" scope. Other keys map to their entity type,
        // or to the raw key when no type can be extracted.
        if (nodeKey == null || nodeKey.isBlank() || "boss".equals(nodeKey)) return "boss";
        String type = MoveWorkspaceController.entityTypeFromKey(nodeKey);
        return type.isBlank() ? nodeKey : type;
    }

    private Button tip(Button button, String title, String text) {
        return this.m_142416_(DevScreenTooltipHelper.add(this.tips, button, title, text));
    }

    /**
     * Widgets and tips are cleared first because this runs again on each rebuild; otherwise
     * buttons and tooltips would pile up.
     */
    protected void m_7856_() {
        DebugWandClient.rememberScreen(this, this.boss.m_20148_());
        this.m_169413_();
        this.tips.clear();
        DebugHitboxClientState.setViewer(true, this.boss.m_19879_(), this.attackSlot, this.sourceKey());
        if (!this.requested) {
            this.requested = true;
            this.request();
        }
        // In hidden mode only a small "Show UI" button is built, and nothing else is laid out.
        if (!this.uiVisible) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Show UI"), b -> {
                this.uiVisible = true;
                lastUiVisible = true;
                this.m_232761_();
            }).m_252987_(8, 6, 72, 19).m_253136_());
            return;
        }
        // Width is clamped to 260..380; a 300-pixel-wide screen gives w = 276 and left = 12. The
        // top edge never sits above y = 12.
        int w = Math.min(380, Math.max(260, this.f_96543_ - 24));
        int left = (this.f_96543_ - w) / 2;
        int top = Math.max(12, (this.f_96544_ - 270) / 2);
        int y = top + 52;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Hide UI"), b -> {
            this.uiVisible = false;
            lastUiVisible = false;
            this.m_232761_();
        }).m_252987_(left + w - 68, top + 5, 62, 18).m_253136_());
        this.tip(Button.m_253074_(Component.m_237113_("← Ability Panel"), b -> {
            DebugHitboxClientState.setViewer(false, this.boss.m_19879_(), this.attackSlot, this.sourceKey());
            if (f_96541_ != null) f_96541_.m_91152_(this.parent);
        }).m_252987_(left, y, 112, 20).m_253136_(), "Back to ability panel", "Returns to the selected ability workspace.");
        this.tip(Button.m_253074_(Component.m_237113_("Step " + fmt(this.step)), b -> {
            this.cycleStep(); this.m_232761_();
        }).m_252987_(left + w - 104, y, 104, 20).m_253136_(), "Change hitbox step", "One universal increment controls XYZ offsets and size changes.");
        y += 32;
        // Each row captures its own snapshot of the state. A change rebuilds a full State, copying
        // the other three components from that snapshot.
        var sx = this.state();
        this.row(left, y, w, "X offset", (float) sx.x(), v -> this.set(new DebugHitboxController.State(sx.scale(), v, sx.y(), sx.z())));
        y += 28;
        var sy = this.state();
        this.row(left, y, w, "Y offset", (float) sy.y(), v -> this.set(new DebugHitboxController.State(sy.scale(), sy.x(), v, sy.z())));
        y += 28;
        var sz = this.state();
        this.row(left, y, w, "Z offset", (float) sz.z(), v -> this.set(new DebugHitboxController.State(sz.scale(), sz.x(), sz.y(), v)));
        y += 28;
        var ss = this.state();
        // Scale is kept at 0.1 or above, so stepping down from 0.1 with a 0.05 step sends 0.1
        // rather than 0.05.
        this.row(left, y, w, "Size ×", ss.scale(), v -> this.set(new DebugHitboxController.State(Math.max(0.1F, v), ss.x(), ss.y(), ss.z())));
        y += 32;
        this.tip(Button.m_253074_(Component.m_237113_("Reset this hitbox"), b -> this.reset()).m_252987_(left, y, w, 22).m_253136_(), "Reset hitbox", "Restores default size and position for only this ability/source scope.");
        DevScreenTooltipHelper.auto(this.tips, this.m_6702_());
    }

    private interface Setter { void set(float v); }

    /**
     * The +/- handlers add to the value captured when the row was built. This works only because
     * set() rebuilds the screen after each click; without the rebuild, repeated clicks would send
     * the same value again.
     */
    private void row(int left, int y, int w, String label, float value, Setter setter) {
        this.tip(Button.m_253074_(Component.m_237113_("-"), b -> setter.set(value - this.step)).m_252987_(left, y, 34, 22).m_253136_(), "Decrease " + label, "Changes by the current universal hitbox step.");
        Button mid = Button.m_253074_(Component.m_237113_(label + " = " + fmt(value)), b -> {}).m_252987_(left + 40, y, w - 80, 22).m_253136_();
        // The middle button is made inactive so it serves only as a label showing the current
        // value.
        mid.f_93623_ = false;
        this.m_142416_(mid);
        this.tip(Button.m_253074_(Component.m_237113_("+"), b -> setter.set(value + this.step)).m_252987_(left + w - 34, y, 34, 22).m_253136_(), "Increase " + label, "Changes by the current universal hitbox step.");
    }

    private DebugHitboxController.State state() {
        return DebugHitboxClientState.get(this.boss.m_19879_(), this.attackSlot, this.sourceKey());
    }

    // Action 1: apply the given hitbox override
    private void set(DebugHitboxController.State next) {
        // The local state is updated before the packet is sent, so the rows show the new value
        // without waiting for the server.
        DebugHitboxClientState.optimistic(this.boss.m_19879_(), this.attackSlot, this.sourceKey(), next);
        ModNetwork.CHANNEL.sendToServer(new DebugHitboxActionPacket(this.boss.m_19879_(), this.attackSlot, this.sourceKey(), DebugHitboxActionPacket.SET, next.scale(), next.x(), next.y(), next.z()));
        this.m_232761_();
    }

    // Action 2: reset the override to defaults
    private void reset() {
        DebugHitboxController.State d = DebugHitboxController.State.defaults();
        DebugHitboxClientState.optimistic(this.boss.m_19879_(), this.attackSlot, this.sourceKey(), d);
        // The RESET action is sent with the fixed values 1.0 scale and zero offsets, while the
        // local copy takes State.defaults().
        ModNetwork.CHANNEL.sendToServer(new DebugHitboxActionPacket(this.boss.m_19879_(), this.attackSlot, this.sourceKey(), DebugHitboxActionPacket.RESET, 1.0F, 0.0, 0.0, 0.0));
        this.m_232761_();
    }

    // Action 0: ask the server for the current state
    private void request() {
        // The REQUEST carries whatever the client currently holds for this scope, together with
        // the entity id, slot and source key.
        var s = this.state();
        ModNetwork.CHANNEL.sendToServer(new DebugHitboxActionPacket(this.boss.m_19879_(), this.attackSlot, this.sourceKey(), DebugHitboxActionPacket.REQUEST, s.scale(), s.x(), s.y(), s.z()));
    }

    private void cycleStep() {
        float[] all = {0.01F, 0.05F, 0.1F, 0.25F, 0.5F, 1.0F};
        int idx = 0;
        // The current step is matched with a tolerance so that float rounding still finds it. An
        // unmatched step leaves idx at 0, so the next step becomes 0.05.
        for (int i = 0; i < all.length; i++) if (Math.abs(all[i] - this.step) < .0001F) { idx = i; break; }
        // The cycle moves to the next entry and wraps around, for example 0.25 becomes 0.5, and
        // 1.0 becomes 0.01.
        this.step = all[(idx + 1) % all.length];
        rememberedStep = this.step;
    }

    public void m_86600_() {
        super.m_86600_();
        long version = DebugHitboxClientState.version();
        // A version change from any source, including a server answer to REQUEST, triggers a
        // rebuild so that the rows show fresh values.
        if (version != this.seenVersion) {
            this.seenVersion = version;
            this.m_232761_();
        }
    }

    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // When hidden, only the base rendering runs, which draws the "Show UI" button without the
        // panel or tooltips.
        if (!this.uiVisible) {
            super.m_88315_(g, mx, my, pt);
            return;
        }
        int w = Math.min(380, Math.max(260, this.f_96543_ - 24));
        int left = (this.f_96543_ - w) / 2;
        int top = Math.max(12, (this.f_96544_ - 270) / 2);
        // The panel is drawn from top - 8 to top + 262, wrapping the rows laid out in setup.
        DevUiStyle.panel(g, left - 6, top - 8, left + w + 6, top + 262);
        g.m_280614_(this.f_96547_, this.f_96539_, left + 6, top + 8, 0xFFF2F3F7, false);
        g.m_280056_(this.f_96547_, "Ability: " + DevUiStyle.trim(this.nodeLabel, 30) + "  •  slot " + this.attackSlot, left + 6, top + 23, 0xFFBFE7FF, false);
        g.m_280056_(this.f_96547_, "LIVE OVERRIDE • viewer remains active while this screen is open", left + 6, top + 36, 0xFF80FF9C, false);
        DevUiStyle.footer(g, left, top + 229, left + w, top + 256);
        g.m_280056_(this.f_96547_, "H hide UI • red/green/blue overlay = authored collision volume", left + 6, top + 238, 0xFF9DA4AF, false);
        super.m_88315_(g, mx, my, pt);
        // Tooltips are drawn after the widgets so they appear over them.
        DevScreenTooltipHelper.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mx, my, this.tips);
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // H toggles UI visibility.
        if (keyCode == GLFW.GLFW_KEY_H) {
            this.uiVisible = !this.uiVisible;
            lastUiVisible = this.uiVisible;
            this.m_232761_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public void m_7379_() {
        // On close the visibility is saved, the viewer is switched off for this scope, and the
        // remembered screen is re-registered under the current target's UUID instead of the
        // boss's.
        lastUiVisible = this.uiVisible;
        DebugHitboxClientState.setViewer(false, this.boss.m_19879_(), this.attackSlot, this.sourceKey());
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        super.m_7379_();
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, so 0.05F is always shown as "0.05".
     */
    private static String fmt(float v) { return String.format(Locale.ROOT, "%.2f", v); }
    public boolean m_7043_() { return false; }
}

/*
 * A side-panel screen for editing the particle emitter settings held by ParticlePainterController
 * for one living entity. Each click handler changes a field of the shared Settings object, then
 * calls changed (or a controller action) followed by m_232761_, so labels that embed current
 * values come from m_7856_ again. The widget set depends on the current tab, on uiVisible, and on
 * whether the controller has a session. The last tab and visibility are held in static fields, so
 * a new instance opens where the previous one left off. Closing saves the project through the
 * controller and marks it closed.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class ParticlePainterScreen extends Screen {
    /**
     * The declaration order of these constants sets the left-to-right order of the tab buttons,
     * and each constant needs a case in label and in the switch in m_7856_.
     */
    private enum Tab { EMITTER, MOTION, OVER_LIFE, TIMING }

    /**
     * These statics outlive the screen instance, and each instance copies them into tab and
     * uiVisible when it is constructed.
     */
    private static Tab lastTab = Tab.EMITTER;
    private static boolean lastUiVisible = true;

    private final Screen parent;
    private final LivingEntity target;
    private final UUID targetUuid;
    private Tab tab = lastTab;
    private int panelW;
    private boolean uiVisible = lastUiVisible;
    /**
     * Filled by addTip during each build and cleared at the start of m_7856_, so it only ever
     * holds entries for the current buttons.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    /**
     * The target must be non-null here because its UUID is read at once; that UUID is then reused
     * by rememberScreen in both m_7856_ and m_7379_.
     */
    public ParticlePainterScreen(LivingEntity target, Screen parent) {
        super(Component.m_237113_("PelsaRia Particle Painter"));
        this.target = target;
        this.targetUuid = target.m_20148_();
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        if (target != null) ParticlePainterController.select(target);
        DebugWandClient.rememberScreen(this, targetUuid);
        m_169413_();
        tooltips.clear();
        // Worked example: f_96543_ = 1000 gives 200, raised to 252 and under the 286 cap. At
        // f_96543_ = 200 the first step also gives 252, but the second step cuts it to 192 so the
        // panel keeps an 8-pixel margin.
        panelW = Math.min(286, Math.max(252, this.f_96543_ / 5)); panelW = Math.min(panelW, Math.max(1, this.f_96543_ - 8));
        // With the UI hidden, only a Show UI button is built. The early return skips the tabs, the
        // page widgets and the tooltip setup, and it also skips clearing f_93623_ on any button.
        if (!uiVisible) {
            m_142416_(Button.m_253074_(Component.m_237113_("Show UI"), b -> { uiVisible = true; lastUiVisible = true; m_232761_(); }).m_252987_(8, 6, 72, 19).m_253136_());
            return;
        }
        addTip(
                Button.m_253074_(Component.m_237113_("← Debug Hub"), b -> {
                            if (target != null) DebugWandClient.openHub(target.m_19879_(), target.m_20148_());
                        })
                        .m_252987_(8, 6, 78, 19)
                        .m_253136_(),
                "Back to Debug Hub",
                "Returns to the central tool menu without clearing your current particle edits."
        );
        // The x position is panelW - 70 but never less than 100. With panelW = 252 that puts it at
        // 182, so it stays to the right of the 78-wide hub button.
        m_142416_(Button.m_253074_(Component.m_237113_("Hide UI"), b -> { uiVisible = false; lastUiVisible = false; m_232761_(); }).m_252987_(Math.max(100, panelW - 70), 6, 62, 19).m_253136_());

        int x = 8, y = 64;
        for (Tab t : Tab.values()) {
            // Width per tab for panelW = 252 is (252 - 20) / 4 = 58. Each button is 55 wide,
            // leaving a 3-pixel gap, and starts at x = 8, 66, 124 and 182.
            int w = Math.max(55, (panelW - 20) / Tab.values().length);
            Button b = Button.m_253074_(Component.m_237113_(label(t)), btn -> {
                        tab = t;
                        lastTab = t;
                        m_232761_();
                    })
                    .m_252987_(x, y, w - 3, 19)
                    .m_253136_();
            // The button for the tab already shown has f_93623_ cleared, the same flag used on the
            // read-only display buttons below.
            b.f_93623_ = t != tab;
            addTip(
                    b,
                    "Switch Particle Painter page",
                    "Emitter chooses shape/position; Motion controls movement; Over Life controls appearance; Timing controls playback."
            );
            x += w;
        }

        ParticlePainterController.Session session = ParticlePainterController.session();
        // Without a session, only the header and tab buttons exist. The page, action buttons and
        // auto tooltips are not built.
        if (session == null) return;
        ParticlePainterController.Settings s = session.settings;
        y = 92;
        switch (tab) {
            case EMITTER -> buildEmitter(s, y);
            case MOTION -> buildMotion(s, y);
            case OVER_LIFE -> buildOverLife(s, y);
            case TIMING -> buildTiming(session, s, y);
        }
        int bottom = Math.max(4, this.f_96544_ - 48);
        int actionCount = 4;
        // For panelW = 252: (252 - 8 - 3 * 4) / 4 = 58, so the four buttons sit at ax = 4, 66, 128
        // and 190 with 4-pixel gaps. The 48 minimum can push them past a narrow panel.
        int actionW = Math.max(48, (panelW - 8 - (actionCount - 1) * 4) / actionCount);
        int ax = 4;
        addTip(
                Button.m_253074_(Component.m_237113_("Snap"), b -> { ParticlePainterController.snapToEntity(); m_232761_(); })
                        .m_252987_(ax, bottom, actionW, 20)
                        .m_253136_(),
                "Snap emitter to boss",
                "Moves the emitter origin to the selected boss so you can start editing from a useful position."
        );
        ax += actionW + 4;
        addTip(
                Button.m_253074_(Component.m_237113_("Restart"), b -> { ParticlePainterController.restartPreview(); m_232761_(); })
                        .m_252987_(ax, bottom, actionW, 20)
                        .m_253136_(),
                "Restart preview",
                "Restarts the current emitter timing from tick zero."
        );
        ax += actionW + 4;
        addTip(
                Button.m_253074_(Component.m_237113_("Burst"), b -> ParticlePainterController.emitBurstNow())
                        .m_252987_(ax, bottom, actionW, 20)
                        .m_253136_(),
                "Emit one burst",
                "Spawns exactly the configured burst_count immediately."
        );
        ax += actionW + 4;
        addTip(
                Button.m_253074_(Component.m_237113_("Save"), b -> { ParticlePainterController.saveNow(); ParticlePainterController.notifySaved(); })
                        .m_252987_(ax, bottom, actionW, 20)
                        .m_253136_(),
                "Save Particle Painter",
                "Writes the current emitter project to disk. Export is handled from the Debug Hub."
        );
        // Runs last so that tooltips already holds every entry added by this build.
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    /**
     * Records the tooltip text with DevScreenTooltipHelper, then passes the button on to m_142416_
     * and returns its result.
     */
    private Button addTip(Button button, String action, String effect) {
        return m_142416_(DevScreenTooltipHelper.add(tooltips, button, action, effect));
    }

    private void buildEmitter(ParticlePainterController.Settings s, int y) {
        List<String> ids = ParticlePainterController.supportedParticleIds();
        // A particle id not in the supported list gives indexOf -1, which is clamped to 0. The
        // arrows then step from the first entry.
        int idx = Math.max(0, ids.indexOf(s.particleId));
        // idx is captured when the widgets are built, and the click handler rebuilds them, so each
        // press moves exactly one entry from the shown particle.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> setParticle(ids, idx - 1)).m_252987_(8, y, 26, 20).m_253136_());
        Button pickName = m_142416_(Button.m_253074_(Component.m_237113_(trim(AbilityAssetCatalog.friendlyResourceName(s.particleId), 30)), b -> {}).m_252987_(38, y, panelW - 84, 20).m_253136_());
        pickName.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> setParticle(ids, idx + 1)).m_252987_(panelW - 42, y, 26, 20).m_253136_());
        y += 28;
        int half = (panelW - 20) / 2;
        // Shape, particle and loop changes pass true to changed, which the controller receives as
        // its restart flag. The plain value steps and the emitter toggle pass false.
        m_142416_(Button.m_253074_(Component.m_237113_("Shape: " + s.shape), b -> { s.shape = s.shape.next(); changed(true); }).m_252987_(8, y, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Emitter " + (s.enabled ? "ON" : "OFF")), b -> { s.enabled = !s.enabled; changed(false); }).m_252987_(12 + half, y, panelW - half - 20, 20).m_253136_());
        y += 30;

        // Each row only adds or subtracts a fixed step on the Settings field, and no bounds are
        // applied here. World coordinates move 0.25 per click and rotations move 5 degrees.
        row(y, "World X", fmt(s.x), () -> s.x -= 0.25, () -> s.x += 0.25); y += 25;
        row(y, "World Y", fmt(s.y), () -> s.y -= 0.25, () -> s.y += 0.25); y += 25;
        row(y, "World Z", fmt(s.z), () -> s.z -= 0.25, () -> s.z += 0.25); y += 25;
        row(y, "Rot X", fmt(s.rotX) + "°", () -> s.rotX -= 5, () -> s.rotX += 5); y += 25;
        row(y, "Rot Y", fmt(s.rotY) + "°", () -> s.rotY -= 5, () -> s.rotY += 5); y += 25;
        row(y, "Rot Z", fmt(s.rotZ) + "°", () -> s.rotZ -= 5, () -> s.rotZ += 5); y += 25;
        row(y, "Radius", fmt(s.radius), () -> s.radius -= 0.1F, () -> s.radius += 0.1F); y += 25;
        row(y, "Length", fmt(s.length), () -> s.length -= 0.25F, () -> s.length += 0.25F); y += 25;
        row(y, "Cone angle", fmt(s.coneAngle) + "°", () -> s.coneAngle -= 2F, () -> s.coneAngle += 2F);
    }

    private void buildMotion(ParticlePainterController.Settings s, int y) {
        // Burst count moves by 4 and can go below zero from this screen. Any clamping must happen
        // in the controller.
        row(y, "Particles/sec", fmt(s.particlesPerSecond), () -> s.particlesPerSecond -= 5F, () -> s.particlesPerSecond += 5F); y += 27;
        row(y, "Burst count", Integer.toString(s.burstCount), () -> s.burstCount -= 4, () -> s.burstCount += 4); y += 27;
        row(y, "Speed", fmt(s.speed), () -> s.speed -= 0.02F, () -> s.speed += 0.02F); y += 27;
        row(y, "Velocity spread", fmt(s.velocitySpread) + "°", () -> s.velocitySpread -= 2F, () -> s.velocitySpread += 2F); y += 27;
        row(y, "Gravity", fmt(s.gravity), () -> s.gravity -= 0.02F, () -> s.gravity += 0.02F); y += 27;
        row(y, "Drag", fmt(s.drag), () -> s.drag -= 0.01F, () -> s.drag += 0.01F); y += 27;
        row(y, "Turbulence", fmt(s.turbulence), () -> s.turbulence -= 0.02F, () -> s.turbulence += 0.02F);
    }

    private void buildOverLife(ParticlePainterController.Settings s, int y) {
        // The start and end colour channels move 0.05 per click. The values shown use two
        // decimals.
        m_142416_(Button.m_253074_(Component.m_237113_("Curve: " + s.curve), b -> { s.curve = s.curve.next(); changed(false); }).m_252987_(8, y, 170, 20).m_253136_()); y += 29;
        channelRow(y, "Start RGB", s.startR, s.startG, s.startB, () -> s.startR -= 0.05F, () -> s.startR += 0.05F, () -> s.startG -= 0.05F, () -> s.startG += 0.05F, () -> s.startB -= 0.05F, () -> s.startB += 0.05F); y += 28;
        channelRow(y, "End RGB", s.endR, s.endG, s.endB, () -> s.endR -= 0.05F, () -> s.endR += 0.05F, () -> s.endG -= 0.05F, () -> s.endG += 0.05F, () -> s.endB -= 0.05F, () -> s.endB += 0.05F); y += 31;
        dualRow(y, "Alpha", s.startAlpha, s.endAlpha, () -> s.startAlpha -= 0.05F, () -> s.startAlpha += 0.05F, () -> s.endAlpha -= 0.05F, () -> s.endAlpha += 0.05F); y += 29;
        dualRow(y, "Glow", s.startGlow, s.endGlow, () -> s.startGlow -= 0.05F, () -> s.startGlow += 0.05F, () -> s.endGlow -= 0.05F, () -> s.endGlow += 0.05F); y += 29;
        dualRow(y, "Size", s.startSize, s.endSize, () -> s.startSize -= 0.1F, () -> s.startSize += 0.1F, () -> s.endSize -= 0.1F, () -> s.endSize += 0.1F);
    }

    private void buildTiming(ParticlePainterController.Session session, ParticlePainterController.Settings s, int y) {
        int half = (panelW - 20) / 2;
        // The preview state lives on the session, not on Settings, so the controller toggles it
        // rather than the handler flipping a field. The handler does not call changed.
        m_142416_(Button.m_253074_(Component.m_237113_("Preview: " + (session.preview ? "ON" : "OFF")), b -> { ParticlePainterController.togglePreview(); m_232761_(); }).m_252987_(8, y, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Loop: " + (s.loop ? "ON" : "OFF")), b -> { s.loop = !s.loop; changed(true); }).m_252987_(12 + half, y, panelW - half - 20, 20).m_253136_()); y += 32;
        // Delay and loop gap move one tick per click, while duration moves five.
        row(y, "Delay ticks", Integer.toString(s.delayTicks), () -> s.delayTicks--, () -> s.delayTicks++); y += 28;
        row(y, "Duration ticks", Integer.toString(s.durationTicks), () -> s.durationTicks -= 5, () -> s.durationTicks += 5); y += 28;
        row(y, "Loop gap ticks", Integer.toString(s.loopDelayTicks), () -> s.loopDelayTicks--, () -> s.loopDelayTicks++); y += 32;
        m_142416_(Button.m_253074_(Component.m_237113_("Burst Now uses exact burst_count"), b -> ParticlePainterController.emitBurstNow()).m_252987_(8, y, panelW - 16, 20).m_253136_());
    }

    private void setParticle(List<String> ids, int index) {
        if (ids.isEmpty()) return;
        ParticlePainterController.Session ss = ParticlePainterController.session();
        if (ss == null) return;
        // floorMod wraps in both directions. With 5 ids, index -1 gives 4 and index 5 gives 0.
        ss.settings.particleId = ids.get(Math.floorMod(index, ids.size()));
        changed(true);
    }

    private void row(int y, String label, String value, Runnable minus, Runnable plus) {
        addTip(
                Button.m_253074_(Component.m_237113_("-"), b -> { minus.run(); changed(false); })
                        .m_252987_(8, y, 30, 20)
                        .m_253136_(),
                "Decrease " + label,
                "Lowers this Particle Painter value by one editor step."
        );
        // For panelW = 252 the display is 164 wide, so the + button sits at 46 + 164 = 210 and
        // ends at 240.
        int displayW = Math.max(120, panelW - 88);
        Button display = Button.m_253074_(Component.m_237113_(label + ": " + value), b -> {}).m_252987_(42, y, displayW, 20).m_253136_();
        // The display is a button with an empty handler and f_93623_ cleared. It is used only to
        // show the label and value and to carry a tooltip.
        display.f_93623_ = false;
        addTip(display, label, "Current value for " + label + ". Use the - and + buttons to adjust it.");
        addTip(
                Button.m_253074_(Component.m_237113_("+"), b -> { plus.run(); changed(false); })
                        .m_252987_(46 + displayW, y, 30, 20)
                        .m_253136_(),
                "Increase " + label,
                "Raises this Particle Painter value by one editor step."
        );
    }

    private void channelRow(int y, String label, float r, float g, float bl, Runnable rm, Runnable rp, Runnable gm, Runnable gp, Runnable bm, Runnable bp) {
        // For panelW = 252: available = 252 - 16 - 60 - 3 = 173, cell = 57, and each channel gets
        // w = 55.
        int labelW = 60, gap = 3, available = panelW - 16 - labelW - gap, cell = available / 3;
        Button labelButton = m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {}).m_252987_(8, y, labelW, 20).m_253136_()); labelButton.f_93623_ = false;
        compactChannel(8 + labelW + gap, y, "R", r, rm, rp, cell - 2);
        compactChannel(8 + labelW + gap + cell, y, "G", g, gm, gp, cell - 2);
        compactChannel(8 + labelW + gap + cell * 2, y, "B", bl, bm, bp, cell - 2);
    }

    private void compactChannel(int x, int y, String c, float value, Runnable minus, Runnable plus, int w) {
        // With w = 55, 55 - 26 = 29 is raised to 34. The + button then takes max(22, 55 - 36) =
        // 22, so the channel is 58 wide, not 55.
        int minusW = Math.max(34, w - 26);
        // The minus button's label also shows the channel letter and its current value, which
        // saves space that a separate display would need.
        m_142416_(Button.m_253074_(Component.m_237113_(c + "- " + fmt(value)), b -> { minus.run(); changed(false); }).m_252987_(x, y, minusW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { plus.run(); changed(false); }).m_252987_(x + minusW + 2, y, Math.max(22, w - minusW - 2), 20).m_253136_());
    }

    private void dualRow(int y, String label, float start, float end, Runnable sm, Runnable sp, Runnable em, Runnable ep) {
        // For panelW = 252: pairW = (252 - 16 - 54 - 4) / 2 = 89, minusW = max(44, 61) = 61, and
        // each + button is 89 - 63 = 26 wide.
        int labelW = 54, gap = 4, pairW = (panelW - 16 - labelW - gap) / 2;
        Button labelButton = m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {}).m_252987_(8, y, labelW, 20).m_253136_());
        labelButton.f_93623_ = false;
        int x = 8 + labelW + gap, minusW = Math.max(44, pairW - 28);
        m_142416_(Button.m_253074_(Component.m_237113_("S- " + fmt(start)), b -> { sm.run(); changed(false); }).m_252987_(x, y, minusW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { sp.run(); changed(false); }).m_252987_(x + minusW + 2, y, pairW - minusW - 2, 20).m_253136_());
        // Moves past the start pair plus a 2-pixel gap, so the end pair begins at x = 66 + 91 =
        // 157 for panelW = 252.
        x += pairW + 2;
        m_142416_(Button.m_253074_(Component.m_237113_("E- " + fmt(end)), b -> { em.run(); changed(false); }).m_252987_(x, y, minusW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { ep.run(); changed(false); }).m_252987_(x + minusW + 2, y, pairW - minusW - 2, 20).m_253136_());
    }

    /**
     * The controller is told about the change before the rebuild, so the new labels read the
     * updated settings.
     */
    private void changed(boolean restart) { ParticlePainterController.changed(restart); m_232761_(); }
    private static String label(Tab t) { return switch (t) { case EMITTER -> "Emitter"; case MOTION -> "Motion"; case OVER_LIFE -> "Over Life"; case TIMING -> "Timing"; }; }
    private static String fmt(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    /**
     * Longer strings are cut to n - 1 characters plus an ellipsis, so the result is exactly n
     * long. For example, n = 30 keeps 29 characters.
     */
    private static String trim(String s, int n) { return s.length() <= n ? s : s.substring(0, Math.max(0, n - 1)) + "…"; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // When hidden, only super draws, which leaves the Show UI button with no panel behind it.
        if (!uiVisible) { super.m_88315_(g, mouseX, mouseY, partialTick); return; }
        DevUiStyle.panel(g, 0, 0, panelW, this.f_96544_);
        ParticlePainterController.Session s = ParticlePainterController.session();
        g.m_280137_(this.f_96547_, "Particle Painter", panelW / 2, 31, 0xFFF2F3F7);
        if (s != null) {
            DevUiStyle.context(
                    g,
                    this.f_96547_,
                    Component.m_237113_("Particle:"),
                    Component.m_237113_(trim(AbilityAssetCatalog.friendlyResourceName(s.settings.particleId), 26)),
                    6,
                    42,
                    panelW - 6
            );

            // The footer band is the bottom 23 pixels, but its top is never above y = 34 on very
            // short screens.
            int footerTop = Math.max(34, this.f_96544_ - 23);
            DevUiStyle.footer(g, 0, footerTop, panelW, this.f_96544_);
            g.m_280056_(this.f_96547_, "H hide • P preview • B burst • N snap • Ctrl+S save", 8, footerTop + 7, 0xFF9DA4AF, false);
            // A warning is drawn in red 12 pixels above the footer and trimmed to 42 characters.
            // It appears only when the session reports a non-blank warning.
            if (!s.warning.isBlank()) g.m_280056_(this.f_96547_, trim(s.warning, 42), 8, Math.max(28, footerTop - 12), 0xFFFF7777, false);
        }
        // The panel and text are drawn before super, so the widgets paint over them. Tooltips are
        // drawn after everything else, so they appear on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(g, this.f_96547_, this.f_96543_, this.f_96544_, mouseX, mouseY, tooltips);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // H works whether or not the UI is shown, and it updates the static field so the next
        // screen opens the same way.
        if (key == GLFW.GLFW_KEY_H) { uiVisible = !uiVisible; lastUiVisible = uiVisible; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_P) { ParticlePainterController.togglePreview(); m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_B) { ParticlePainterController.emitBurstNow(); return true; }
        if (key == GLFW.GLFW_KEY_N) { ParticlePainterController.snapToEntity(); m_232761_(); return true; }
        // A plain S without the control modifier falls through to super. Only Ctrl+S saves and
        // shows the saved notice.
        if (key == GLFW.GLFW_KEY_S && (mods & GLFW.GLFW_MOD_CONTROL) != 0) { ParticlePainterController.saveNow(); ParticlePainterController.notifySaved(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_7379_() {
        DebugWandClient.rememberScreen(this, targetUuid);
        ParticlePainterController.saveNow();
        ParticlePainterController.setOpen(false);
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Saves only if the painter is still marked open, which covers a screen removal that did
        // not go through m_7379_.
        if (ParticlePainterController.isOpen()) {
            ParticlePainterController.saveNow();
            ParticlePainterController.setOpen(false);
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}

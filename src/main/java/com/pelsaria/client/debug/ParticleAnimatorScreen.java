/*
 * Builds a debug editor panel for particle layers tied to a living entity, with a scrollable
 * property column on the left and a layer timeline to its right. m_7856_ rebuilds every button
 * from the current ParticleAnimatorController session and layer, and each handler that changes
 * what a label shows then calls m_232761_ so the labels are rebuilt. Mouse wheel, clicks and keys
 * edit the same controller state or move this screen's page and scroll offsets. On leaving, goBack
 * or m_7379_ copy the page and scroll offsets into static fields, save through the controller and
 * mark it closed, so the next instance reopens where this one left off.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class ParticleAnimatorScreen extends Screen {
    /**
     * Tab order matters: key 1 to 4 and the tab row index into values(), so reordering constants
     * changes both.
     */
    private enum Page { LAYERS, MOTION, LIFE, LIBRARY }

    /**
     * These static copies outlive the screen; they seed the instance fields below and are written
     * back on leaving and on each page or visibility change.
     */
    private static Page lastPage = Page.LAYERS;
    private static boolean lastUiVisible = true;
    private static int lastPropertyScroll;
    private static int lastLibraryScroll;
    private static int lastTimelineLaneScroll;

    /**
     * The edited entity, passed to the controller's select and used for rememberScreen when
     * widgets are built.
     */
    private final LivingEntity target;
    /**
     * The screen goBack switches to.
     */
    private final Screen parent;
    /**
     * Tooltip entries for the current widget set; cleared and refilled on every rebuild so they
     * never point at stale buttons.
     */
    private final List<DevScreenTooltipHelper.Entry> tips = new ArrayList<>();
    private Page page = lastPage;
    /**
     * Left panel width in pixels; it also bounds the wheel and click areas and places the timeline
     * to its right.
     */
    private int panelW;
    /**
     * Vertical band for property rows; visibleRows divides its height by the 22-pixel row pitch.
     */
    private int bodyTop;
    private int bodyBottom;
    private int propertyScroll = lastPropertyScroll;
    private int libraryScroll = lastLibraryScroll;
    /**
     * First layer lane shown in the timeline; clamped again on each render and on wheel input.
     */
    private int timelineLaneScroll = lastTimelineLaneScroll;
    private boolean uiVisible = lastUiVisible;

    public ParticleAnimatorScreen(LivingEntity target, Screen parent) {
        super(Component.m_237113_("Particle Animator"));
        this.target = target;
        this.parent = parent;
    }

    /**
     * Registers the button's tooltip and adds it to the screen in one step, returning the added
     * button.
     */
    private Button tip(Button button, String action, String effect) {
        return m_142416_(DevScreenTooltipHelper.add(tips, button, action, effect));
    }

    /**
     * Runs on every rebuild, so it clears old widgets and tips first, then lays rows out top-down,
     * moving y by 22 per 18-pixel row.
     */
    @Override
    protected void m_7856_() {
        DebugWandClient.rememberScreen(this, target.m_20148_());
        // Selecting the target before reading session() ensures the session below belongs to this
        // entity.
        ParticleAnimatorController.select(target);
        m_169413_();
        tips.clear();
        // Clamps f_96543_ minus 150 into 176..208; for example f_96543_ of 300 gives 150, raised
        // to 176, and 400 gives 250, lowered to 208.
        panelW = Math.max(176, Math.min(208, f_96543_ - 150));
        bodyTop = 102;
        // Keeps at least 44 pixels (two rows) of body; with f_96544_ of 240 the body spans 102 to
        // 212.
        bodyBottom = Math.max(bodyTop + 44, f_96544_ - 28);
        ParticleAnimatorController.Session session = ParticleAnimatorController.session();
        ParticleAnimatorController.Layer layer = ParticleAnimatorController.layer();
        // With no session or layer nothing is built and the tooltip list stays empty.
        if (session == null || layer == null) return;

        int x = 6;
        int y = 6;
        int gap = 3;

        // Hidden mode shows only a Show UI button, which clears the flag in both this instance and
        // the static copy.
        if (!uiVisible) {
            tip(Button.m_253074_(Component.m_237113_("Show UI"), b -> { uiVisible = true; lastUiVisible = true; m_232761_(); })
                            .m_252987_(6, 6, 66, 18).m_253136_(), "Show particle UI",
                    "Restores the compact particle controls and timeline.");
            DevScreenTooltipHelper.auto(tips, m_6702_());
            return;
        }

        int inner = panelW - 12;
        int backW = 42;
        int playW = 36;
        int burstW = 36;
        // The hide button takes what is left of the inner width; with panelW 176, inner is 164 and
        // 164-42-36-36-9 gives 41.
        int hideW = Math.max(38, inner - backW - playW - burstW - gap * 3);
        tip(Button.m_253074_(Component.m_237113_("← Back"), b -> goBack())
                        .m_252987_(x, y, backW, 18).m_253136_(), "Back",
                "Returns to the ability/event screen without losing particle changes.");
        // The label reflects session.playing at build time, hence the rebuild after toggling.
        tip(Button.m_253074_(Component.m_237113_(session.playing ? "Pause" : "Play"), b -> { ParticleAnimatorController.togglePlaying(); m_232761_(); })
                        .m_252987_(x + backW + gap, y, playW, 18).m_253136_(), "Play / pause",
                "Previews all enabled particle layers.");
        // No rebuild here because a burst leaves no label changed.
        tip(Button.m_253074_(Component.m_237113_("Burst"), b -> ParticleAnimatorController.previewBurst())
                        .m_252987_(x + backW + playW + gap * 2, y, burstW, 18).m_253136_(), "Preview selected layer",
                "Emits only the selected layer immediately.");
        tip(Button.m_253074_(Component.m_237113_("Hide UI"), b -> { uiVisible = false; lastUiVisible = false; m_232761_(); })
                        .m_252987_(x + backW + playW + burstW + gap * 3, y, hideW, 18).m_253136_(), "Hide particle UI",
                "Hides all particle panels and the timeline while keeping the editor active.");

        y += 22;
        // Two columns with a 4-pixel gap; panelW 176 gives 80 per half.
        int half = (panelW - 16) / 2;
        tip(Button.m_253074_(Component.m_237113_("Value step " + fmt(session.valueStep)), b -> { ParticleAnimatorController.cycleValueStep(); m_232761_(); })
                        .m_252987_(6, y, half, 18).m_253136_(), "Change value step",
                "One universal numeric increment is used for all particle value controls.");
        tip(Button.m_253074_(Component.m_237113_("Tick step " + session.tickStep), b -> { ParticleAnimatorController.cycleTickStep(); m_232761_(); })
                        .m_252987_(10 + half, y, panelW - (10 + half), 18).m_253136_(), "Change tick step",
                "One universal timing increment is used for all particle timeline controls.");

        y += 22;
        // Four tabs with 2-pixel gaps; panelW 176 gives 39 each.
        int tabW = (panelW - 18) / 4;
        for (int i = 0; i < Page.values().length; i++) {
            // Each lambda captures its own p, so every tab switches to its own page.
            Page p = Page.values()[i];
            String label = switch (p) {
                case LAYERS -> "Layer";
                case MOTION -> "Motion";
                case LIFE -> "Life";
                case LIBRARY -> "Library";
            };
            // Switching pages resets the property scroll, which is shared by all three property
            // pages.
            Button b = Button.m_253074_(Component.m_237113_(label), button -> { page = p; lastPage = p; propertyScroll = 0; m_232761_(); })
                    .m_252987_(6 + i * (tabW + 2), y, tabW, 18).m_253136_();
            // The tab of the page already open is disabled through f_93623_.
            b.f_93623_ = p != page;
            String openTitle = "Open " + label + " page";
            String openDescription = switch (p) {
                case LAYERS -> "Choose layers, particle type, shape and emitter position/size.";
                case MOTION -> "Adjust particle count, speed, spread, gravity, drag, turbulence and rotation.";
                case LIFE -> "Adjust layer timing, alpha, glow and size over life.";
                case LIBRARY -> "Scroll the full PelsaRia particle library and choose a particle for this layer.";
            };
            tip(b, openTitle, openDescription);
        }

        // Any page other than the three named falls through to the library.
        if (page == Page.LAYERS) buildLayerPage(session, layer);
        else if (page == Page.MOTION) buildMotionPage(session, layer);
        else if (page == Page.LIFE) buildLifePage(session, layer);
        else buildLibraryPage(layer);

        DevScreenTooltipHelper.auto(tips, m_6702_());
    }

    /**
     * At least two rows even in a tiny window; with a 110-pixel body this gives 110/22 = 5.
     */
    private int visibleRows() {
        return Math.max(2, (bodyBottom - bodyTop) / 22);
    }

    /**
     * The selector and action rows take fixed space, then ten scrollable property rows follow,
     * built by buildLayerRow.
     */
    private void buildLayerPage(ParticleAnimatorController.Session session, ParticleAnimatorController.Layer layer) {
        int y = bodyTop;
        int side = 48;
        int nameW = Math.max(72, panelW - side * 2 - 22);
        tip(Button.m_253074_(Component.m_237113_("<"), b -> { ParticleAnimatorController.cycleLayer(-1); m_232761_(); })
                        .m_252987_(6, y, side, 18).m_253136_(), "Previous layer",
                "Selects the previous particle layer.");
        // Shows the 1-based selected index over the layer count, e.g. "[2/3] ", then the name cut
        // to 18 characters.
        Button name = Button.m_253074_(Component.m_237113_("[" + (session.selectedLayer + 1) + "/" + session.layers.size() + "] " + trim(layer.name, 18)), b -> {})
                .m_252987_(10 + side, y, nameW, 18).m_253136_();
        // Display-only: f_93623_ is false and the handler does nothing.
        name.f_93623_ = false;
        m_142416_(name);
        tip(Button.m_253074_(Component.m_237113_(">"), b -> { ParticleAnimatorController.cycleLayer(1); m_232761_(); })
                        .m_252987_(14 + side + nameW, y, panelW - (14 + side + nameW), 18).m_253136_(), "Next layer",
                "Selects the next particle layer.");
        y += 22;
        // Three columns with 4-pixel gaps; the last one absorbs the remainder of the width.
        int third = (panelW - 18) / 3;
        tip(Button.m_253074_(Component.m_237113_("+ Layer"), b -> { ParticleAnimatorController.addLayer(); m_232761_(); })
                        .m_252987_(6, y, third, 18).m_253136_(), "Add layer",
                "Adds a new independent particle layer to this effect.");
        tip(Button.m_253074_(Component.m_237113_("Duplicate"), b -> { ParticleAnimatorController.duplicateLayer(); m_232761_(); })
                        .m_252987_(10 + third, y, third, 18).m_253136_(), "Duplicate layer",
                "Copies the selected layer and all of its settings.");
        tip(Button.m_253074_(Component.m_237113_("Delete"), b -> { ParticleAnimatorController.removeLayer(); m_232761_(); })
                        .m_252987_(14 + third * 2, y, panelW - (14 + third * 2), 18).m_253136_(), "Delete layer",
                "Deletes only the selected layer.");
        y += 22;

        // Must match the case count in buildLayerRow and the total used in m_6050_.
        int total = 10;
        // Two rows are taken by the layer selector and layer actions above.
        int visible = Math.max(1, visibleRows() - 2);
        // Clamps the offset so the last window still fills; with 5 visible rows, 3 remain here and
        // the offset ranges 0..7.
        propertyScroll = Mth.m_14045_(propertyScroll, 0, Math.max(0, total - visible));
        for (int row = 0; row < visible; row++) {
            int index = propertyScroll + row;
            if (index >= total) break;
            buildLayerRow(index, y, layer);
            y += 22;
        }
        addScrollButtons(y, total, visible);
    }

    /**
     * Maps a property index to its row; the setters clamp input, e.g. radius and length never go
     * below 0.01 and cone angle stays in 0..89.
     */
    private void buildLayerRow(int index, int y, ParticleAnimatorController.Layer layer) {
        switch (index) {
            // Jumps to the library page rather than cycling ids in place.
            case 0 -> tip(Button.m_253074_(Component.m_237113_("Particle: " + shortId(layer.settings.particleId)), b -> { page = Page.LIBRARY; lastPage = page; m_232761_(); })
                            .m_252987_(6, y, panelW - 12, 18).m_253136_(), "Choose particle",
                    "Opens the full scrollable PelsaRia particle library for this layer.");
            case 1 -> {
                int half = (panelW - 16) / 2;
                // Cycles via the shape's next() and marks the session dirty so the change is
                // saved.
                tip(Button.m_253074_(Component.m_237113_("Shape: " + layer.settings.shape), b -> { layer.settings.shape = layer.settings.shape.next(); ParticleAnimatorController.markDirty(); m_232761_(); })
                        .m_252987_(6, y, half, 18).m_253136_(), "Emitter shape",
                        "Cycles point, line, ring, sphere, cone and burst shapes.");
                tip(Button.m_253074_(Component.m_237113_(layer.settings.enabled ? "Layer ON" : "Layer OFF"), b -> { layer.settings.enabled = !layer.settings.enabled; ParticleAnimatorController.markDirty(); m_232761_(); })
                                .m_252987_(10 + half, y, panelW - (10 + half), 18).m_253136_(), "Enable layer",
                        "Temporarily enables or disables only this layer.");
            }
            case 2 -> tip(Button.m_253074_(Component.m_237113_("Snap emitter to boss"), b -> { ParticleAnimatorController.snapLayer(); m_232761_(); })
                            .m_252987_(6, y, panelW - 12, 18).m_253136_(), "Snap to boss",
                    "Moves this emitter origin to the selected boss.");
            // Coordinates are shown and stepped as floats, then stored through the setter with no
            // clamp.
            case 3 -> valueRow(y, "World X", (float) layer.settings.x, v -> layer.settings.x = v);
            case 4 -> valueRow(y, "World Y", (float) layer.settings.y, v -> layer.settings.y = v);
            case 5 -> valueRow(y, "World Z", (float) layer.settings.z, v -> layer.settings.z = v);
            case 6 -> valueRow(y, "Radius", layer.settings.radius, v -> layer.settings.radius = Math.max(0.01F, v));
            case 7 -> valueRow(y, "Length", layer.settings.length, v -> layer.settings.length = Math.max(0.01F, v));
            case 8 -> valueRow(y, "Cone °", layer.settings.coneAngle, v -> layer.settings.coneAngle = Mth.m_14036_(v, 0.0F, 89.0F));
            // Burst count is rounded to an int and kept at least 1, so stepping down from 1 stays
            // at 1.
            case 9 -> valueRow(y, "Burst", layer.settings.burstCount, v -> layer.settings.burstCount = Math.max(1, Math.round(v)));
            default -> {
            }
        }
    }

    /**
     * Nine motion properties in the same scrolled-row scheme as the layer page, but using the
     * whole body height.
     */
    private void buildMotionPage(ParticleAnimatorController.Session session, ParticleAnimatorController.Layer layer) {
        int total = 9;
        int visible = visibleRows();
        propertyScroll = Mth.m_14045_(propertyScroll, 0, Math.max(0, total - visible));
        int y = bodyTop;
        for (int row = 0; row < visible; row++) {
            int index = propertyScroll + row;
            if (index >= total) break;
            switch (index) {
                // Emission rate, speed and turbulence only floor at zero; spread is held to 0..180
                // and drag to 0..1.
                case 0 -> valueRow(y, "Particles/sec", layer.settings.particlesPerSecond, v -> layer.settings.particlesPerSecond = Math.max(0.0F, v));
                case 1 -> valueRow(y, "Speed", layer.settings.speed, v -> layer.settings.speed = Math.max(0.0F, v));
                case 2 -> valueRow(y, "Spread °", layer.settings.velocitySpread, v -> layer.settings.velocitySpread = Mth.m_14036_(v, 0.0F, 180.0F));
                // Gravity and rotations accept any value, including negatives.
                case 3 -> valueRow(y, "Gravity", layer.settings.gravity, v -> layer.settings.gravity = v);
                case 4 -> valueRow(y, "Drag", layer.settings.drag, v -> layer.settings.drag = Mth.m_14036_(v, 0.0F, 1.0F));
                case 5 -> valueRow(y, "Turbulence", layer.settings.turbulence, v -> layer.settings.turbulence = Math.max(0.0F, v));
                case 6 -> valueRow(y, "Rot X", layer.settings.rotX, v -> layer.settings.rotX = v);
                case 7 -> valueRow(y, "Rot Y", layer.settings.rotY, v -> layer.settings.rotY = v);
                case 8 -> valueRow(y, "Rot Z", layer.settings.rotZ, v -> layer.settings.rotZ = v);
                default -> {
                }
            }
            y += 22;
        }
        addScrollButtons(y, total, visible);
    }

    /**
     * Timing rows step by the tick step; the remaining rows step by the value step.
     */
    private void buildLifePage(ParticleAnimatorController.Session session, ParticleAnimatorController.Layer layer) {
        int total = 10;
        int visible = visibleRows();
        propertyScroll = Mth.m_14045_(propertyScroll, 0, Math.max(0, total - visible));
        int y = bodyTop;
        for (int row = 0; row < visible; row++) {
            int index = propertyScroll + row;
            if (index >= total) break;
            switch (index) {
                // Start tick floors at 0, while duration and timeline length floor at 1, which
                // also keeps the timeline divisors non-zero.
                case 0 -> timeRow(y, "Start tick", layer.startTick, v -> layer.startTick = Math.max(0, v));
                case 1 -> timeRow(y, "Duration", layer.durationTicks, v -> layer.durationTicks = Math.max(1, v));
                case 2 -> timeRow(y, "Timeline", session.length, v -> session.length = Math.max(1, v));
                // Loop flag toggles on the session, not the layer, so it applies to the whole
                // effect.
                case 3 -> tip(Button.m_253074_(Component.m_237113_("Loop timeline: " + (session.loop ? "ON" : "OFF")), b -> { session.loop = !session.loop; ParticleAnimatorController.markDirty(); m_232761_(); })
                                .m_252987_(6, y, panelW - 12, 18).m_253136_(), "Loop timeline",
                        "Repeats the particle animation while previewing.");
                // Alpha and glow are clamped to 0..1; sizes only floor at 0.01.
                case 4 -> valueRow(y, "Start alpha", layer.settings.startAlpha, v -> layer.settings.startAlpha = Mth.m_14036_(v, 0.0F, 1.0F));
                case 5 -> valueRow(y, "End alpha", layer.settings.endAlpha, v -> layer.settings.endAlpha = Mth.m_14036_(v, 0.0F, 1.0F));
                case 6 -> valueRow(y, "Start glow", layer.settings.startGlow, v -> layer.settings.startGlow = Mth.m_14036_(v, 0.0F, 1.0F));
                case 7 -> valueRow(y, "End glow", layer.settings.endGlow, v -> layer.settings.endGlow = Mth.m_14036_(v, 0.0F, 1.0F));
                case 8 -> valueRow(y, "Start size", layer.settings.startSize, v -> layer.settings.startSize = Math.max(0.01F, v));
                case 9 -> valueRow(y, "End size", layer.settings.endSize, v -> layer.settings.endSize = Math.max(0.01F, v));
                default -> {
                }
            }
            y += 22;
        }
        addScrollButtons(y, total, visible);
    }

    /**
     * Lists the catalog one id per row from libraryScroll; an empty catalog builds no rows and no
     * scroll buttons.
     */
    private void buildLibraryPage(ParticleAnimatorController.Layer layer) {
        List<String> ids = DebugResourceEditController.particleCatalog();
        int visible = visibleRows();
        libraryScroll = Mth.m_14045_(libraryScroll, 0, Math.max(0, ids.size() - visible));
        int y = bodyTop;
        // The upper bound stops at the list end when fewer than a full window remain.
        for (int i = libraryScroll; i < Math.min(ids.size(), libraryScroll + visible); i++) {
            String id = ids.get(i);
            boolean selected = id.equals(layer.settings.particleId);
            // Picking an id assigns it to the selected layer, marks the session dirty and returns
            // to the layer page.
            Button row = Button.m_253074_(Component.m_237113_((selected ? "▶ " : "  ") + trim(shortId(id), 36)), b -> {
                layer.settings.particleId = id;
                ParticleAnimatorController.markDirty();
                page = Page.LAYERS;
                lastPage = page;
                m_232761_();
            }).m_252987_(6, y, panelW - 12, 18).m_253136_();
            // The current particle's row is disabled and marked with an arrow prefix.
            row.f_93623_ = !selected;
            tip(row, "Use " + shortId(id), "Sets only the selected layer to " + AbilityAssetCatalog.friendlyResourceName(id) + ".");
            y += 22;
        }
        addLibraryScrollButtons(y, ids.size(), visible);
    }

    /**
     * Setters let one row builder write back to any float or int field, each applying its own
     * clamp.
     */
    private interface FloatSetter { void set(float value); }
    private interface IntSetter { void set(int value); }

    /**
     * Builds a minus, readout and plus row; the handlers use the value captured at build time,
     * which stays current because every click triggers a rebuild.
     */
    private void valueRow(int y, String label, float value, FloatSetter setter) {
        ParticleAnimatorController.Session session = ParticleAnimatorController.session();
        // Falls back to 0.05 when no session exists.
        float step = session == null ? 0.05F : session.valueStep;
        int side = 50;
        // The readout keeps at least 86 pixels; panelW 208 gives 208-100-20 = 88.
        int mid = Math.max(86, panelW - side * 2 - 20);
        tip(Button.m_253074_(Component.m_237113_("-"), b -> { setter.set(value - step); ParticleAnimatorController.markDirty(); m_232761_(); })
                        .m_252987_(6, y, side, 18).m_253136_(), "Decrease " + label,
                "Changes this value by the universal Value Step.");
        Button valueButton = Button.m_253074_(Component.m_237113_(trim(label + "  " + fmt(value), 28)), b -> {}).m_252987_(10 + side, y, mid, 18).m_253136_();
        valueButton.f_93623_ = false;
        m_142416_(valueButton);
        tip(Button.m_253074_(Component.m_237113_("+"), b -> { setter.set(value + step); ParticleAnimatorController.markDirty(); m_232761_(); })
                        .m_252987_(14 + side + mid, y, panelW - (14 + side + mid), 18).m_253136_(), "Increase " + label,
                "Changes this value by the universal Value Step.");
    }

    /**
     * Integer twin of valueRow, stepping by the session's tick step, or 1 with no session.
     */
    private void timeRow(int y, String label, int value, IntSetter setter) {
        ParticleAnimatorController.Session session = ParticleAnimatorController.session();
        int step = session == null ? 1 : session.tickStep;
        int side = 50;
        int mid = Math.max(86, panelW - side * 2 - 20);
        tip(Button.m_253074_(Component.m_237113_("-"), b -> { setter.set(value - step); ParticleAnimatorController.markDirty(); m_232761_(); })
                        .m_252987_(6, y, side, 18).m_253136_(), "Decrease " + label,
                "Changes timing by the universal Tick Step.");
        Button valueButton = Button.m_253074_(Component.m_237113_(trim(label + "  " + value, 28)), b -> {}).m_252987_(10 + side, y, mid, 18).m_253136_();
        valueButton.f_93623_ = false;
        m_142416_(valueButton);
        tip(Button.m_253074_(Component.m_237113_("+"), b -> { setter.set(value + step); ParticleAnimatorController.markDirty(); m_232761_(); })
                        .m_252987_(14 + side + mid, y, panelW - (14 + side + mid), 18).m_253136_(), "Increase " + label,
                "Changes timing by the universal Tick Step.");
    }

    /**
     * Adds the arrows only when rows overflow and the arrow row would end at least 4 pixels above
     * f_96544_.
     */
    private void addScrollButtons(int y, int total, int visible) {
        if (total <= visible || y + 18 > f_96544_ - 4) return;
        int half = (panelW - 16) / 2;
        tip(Button.m_253074_(Component.m_237113_("▲"), b -> { propertyScroll = Math.max(0, propertyScroll - 1); m_232761_(); })
                        .m_252987_(6, y, half, 18).m_253136_(), "Scroll up",
                "Shows earlier settings on this page.");
        // Upper bound mirrors the clamp in the page builders, so scrolling down stops once the
        // last row is shown.
        tip(Button.m_253074_(Component.m_237113_("▼"), b -> { propertyScroll = Math.min(Math.max(0, total - visible), propertyScroll + 1); m_232761_(); })
                        .m_252987_(10 + half, y, panelW - (10 + half), 18).m_253136_(), "Scroll down",
                "Shows later settings on this page.");
    }

    /**
     * Same rule as addScrollButtons, but it moves libraryScroll, which page switches leave
     * untouched.
     */
    private void addLibraryScrollButtons(int y, int total, int visible) {
        if (total <= visible || y + 18 > f_96544_ - 4) return;
        int half = (panelW - 16) / 2;
        tip(Button.m_253074_(Component.m_237113_("▲ Library"), b -> { libraryScroll = Math.max(0, libraryScroll - 1); m_232761_(); })
                        .m_252987_(6, y, half, 18).m_253136_(), "Scroll particle library up",
                "Shows earlier PelsaRia particle resources.");
        tip(Button.m_253074_(Component.m_237113_("Library ▼"), b -> { libraryScroll = Math.min(Math.max(0, total - visible), libraryScroll + 1); m_232761_(); })
                        .m_252987_(10 + half, y, panelW - (10 + half), 18).m_253136_(), "Scroll particle library down",
                "Shows later PelsaRia particle resources.");
    }

    /**
     * Stores the view state in the statics and saves before switching screens, so no edits are
     * lost on the way back.
     */
    private void goBack() {
        lastPage = page;
        lastPropertyScroll = propertyScroll;
        lastLibraryScroll = libraryScroll;
        lastTimelineLaneScroll = timelineLaneScroll;
        ParticleAnimatorController.saveNow();
        ParticleAnimatorController.setOpen(false);
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    /**
     * Over the panel the wheel scrolls the page; elsewhere, while the UI is shown with a session,
     * it scrolls timeline lanes.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (uiVisible && mouseX <= panelW) {
            // Negative delta (wheel down) moves one row later; positive moves one earlier.
            int direction = delta < 0 ? 1 : -1;
            if (page == Page.LIBRARY) {
                int max = Math.max(0, DebugResourceEditController.particleCatalog().size() - visibleRows());
                libraryScroll = Mth.m_14045_(libraryScroll + direction, 0, max);
            } else {
                // Totals and visible counts repeat the page builders' values; they must change
                // together or the wheel and the buttons will clamp differently.
                int total = page == Page.LAYERS ? 10 : page == Page.MOTION ? 9 : 10;
                int visible = page == Page.LAYERS ? Math.max(1, visibleRows() - 2) : visibleRows();
                propertyScroll = Mth.m_14045_(propertyScroll + direction, 0, Math.max(0, total - visible));
            }
            m_232761_();
            return true;
        }
        ParticleAnimatorController.Session session = ParticleAnimatorController.session();
        // Lane scrolling consumes the event without a rebuild, since lanes are only drawn, not
        // built as widgets.
        if (uiVisible && session != null) {
            int visible = timelineVisibleLanes();
            timelineLaneScroll = Mth.m_14045_(timelineLaneScroll + (delta < 0 ? 1 : -1), 0,
                    Math.max(0, session.layers.size() - visible));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (!uiVisible || button != 0 || mouseX <= panelW + 8) return false;
        ParticleAnimatorController.Session session = ParticleAnimatorController.session();
        if (session == null) return false;
        int left = panelW + 12;
        int right = Math.min(f_96543_ - 12, left + 500);
        // Ignores narrow timelines and clicks above the timeline top or below f_96544_ minus 24.
        if (right <= left + 80 || mouseY < timelineTop() || mouseY > f_96544_ - 24) return false;
        // The track starts 78px into the timeline, after the lane labels.
        double ratio = Mth.m_14008_((mouseX - (left + 78)) / Math.max(1.0, right - left - 88), 0.0, 1.0);
        // The ratio times the timeline length is rounded; at 0.5 of length 40 the playhead becomes
        // tick 20.
        ParticleAnimatorController.setPlayhead((int) Math.round(ratio * session.length));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (uiVisible) {
            DevUiStyle.panel(graphics, 0, 0, panelW, f_96544_);
            ParticleAnimatorController.Session session = ParticleAnimatorController.session();
            ParticleAnimatorController.Layer layer = ParticleAnimatorController.layer();
            graphics.m_280137_(f_96547_, "Particle Animator", panelW / 2, 69, -855049);
            if (session != null && layer != null) {
                String context = "Layer " + (session.selectedLayer + 1) + "/" + session.layers.size()
                        + " • " + trim(AbilityAssetCatalog.friendlyResourceName(layer.settings.particleId), 18);
                DevUiStyle.context(graphics, f_96547_, Component.m_237113_("Selected:"), Component.m_237113_(context),
                        6, 80, panelW - 6);
                renderTimeline(graphics, session);
            }
            int footerTop = Math.max(0, f_96544_ - 21);
            DevUiStyle.footer(graphics, panelW, footerTop, f_96543_, f_96544_);
            graphics.m_280056_(f_96547_, "H hide • P play • B burst • N snap • Ctrl+S save • 1-4 pages",
                    panelW + 10, footerTop + 7, -6445905, false);
        } else {
            // In hidden mode only a small backdrop is drawn behind the Show UI button.
            graphics.m_280509_(0, 0, 78, 26, -233565158);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(graphics, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tips);
    }

    /**
     * Sits 138 pixels above f_96544_ but never above 92; f_96544_ of 240 gives 102.
     */
    private int timelineTop() {
        return Math.max(92, f_96544_ - 138);
    }

    /**
     * Lanes are 16 pixels after a 36-pixel header; with f_96544_ 240 the band gives
     * (240-24-102-36)/16 = 4 lanes.
     */
    private int timelineVisibleLanes() {
        return Math.max(1, (f_96544_ - 24 - timelineTop() - 36) / 16);
    }

    /**
     * Draws each visible layer as a bar from start tick to start plus duration, scaled to the
     * track width, and a one-pixel playhead line.
     */
    private void renderTimeline(GuiGraphics graphics, ParticleAnimatorController.Session session) {
        int left = panelW + 12;
        int right = Math.min(f_96543_ - 12, left + 500);
        int top = timelineTop();
        int bottom = f_96544_ - 24;
        // Skips the timeline when fewer than 130 pixels are available.
        if (right - left < 130) return;
        DevUiStyle.section(graphics, left, top, right, bottom);
        graphics.m_280056_(f_96547_, "PARTICLE TIMELINE   tick " + session.playhead + " / " + session.length,
                left + 6, top + 5, -4200449, false);
        graphics.m_280056_(f_96547_, "Wheel = scroll layers • click timeline = playhead", left + 6, top + 17, -6445905, false);
        int visible = timelineVisibleLanes();
        // Clamped here too because layers may have been added or removed since the last wheel
        // event.
        timelineLaneScroll = Mth.m_14045_(timelineLaneScroll, 0, Math.max(0, session.layers.size() - visible));
        int laneY = top + 32;
        for (int row = 0; row < visible; row++) {
            int idx = timelineLaneScroll + row;
            if (idx >= session.layers.size()) break;
            ParticleAnimatorController.Layer layer = session.layers.get(idx);
            int y = laneY + row * 16;
            // Same track mapping as the click handler; dividing by at least 1 avoids a zero
            // timeline length.
            int x1 = left + 78 + (int) ((right - left - 88) * ((double) layer.startTick / Math.max(1, session.length)));
            int x2 = left + 78 + (int) ((right - left - 88) * ((double) (layer.startTick + layer.durationTicks) / Math.max(1, session.length)));
            graphics.m_280056_(f_96547_, trim(layer.name, 10), left + 4, y, idx == session.selectedLayer ? -10118 : -4668724, false);
            // Bars keep at least 2 pixels of width, so very short or reversed spans stay visible.
            graphics.m_280509_(x1, y, Math.max(x1 + 2, x2), y + 9, idx == session.selectedLayer ? -4617217 : -9348474);
        }
        int px = left + 78 + (int) ((right - left - 88) * ((double) session.playhead / Math.max(1, session.length)));
        graphics.m_280509_(px, top + 29, px + 1, bottom - 4, -10036737);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These keys are checked before super, so they never reach the default handling.
        if (keyCode == GLFW.GLFW_KEY_H) { uiVisible = !uiVisible; lastUiVisible = uiVisible; m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_P) { ParticleAnimatorController.togglePlaying(); m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_B) { ParticleAnimatorController.previewBurst(); return true; }
        if (keyCode == GLFW.GLFW_KEY_N) { ParticleAnimatorController.snapLayer(); m_232761_(); return true; }
        // Save needs the modifier check from m_96637_, so a bare S falls through to super.
        if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_S) { ParticleAnimatorController.saveNow(); return true; }
        // Keys 1 to 4 map in order to LAYERS, MOTION, LIFE and LIBRARY and reset the property
        // scroll.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_4) { page = Page.values()[keyCode - GLFW.GLFW_KEY_1]; lastPage = page; propertyScroll = 0; m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_LEFT) { ParticleAnimatorController.cycleLayer(-1); m_232761_(); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { ParticleAnimatorController.cycleLayer(1); m_232761_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        lastPage = page;
        lastPropertyScroll = propertyScroll;
        lastLibraryScroll = libraryScroll;
        lastTimelineLaneScroll = timelineLaneScroll;
        ParticleAnimatorController.saveNow();
        ParticleAnimatorController.setOpen(false);
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        super.m_7379_();
    }

    @Override public boolean m_7043_() { return false; }

    private static String fmt(float value) { return String.format(Locale.ROOT, "%.2f", value); }
    private static String shortId(String id) { return AbilityAssetCatalog.friendlyResourceName(id); }
    /**
     * Cuts over-long text to n-1 characters plus an ellipsis, e.g. "abcdefghij" with n 5 gives
     * "abcd…"; null becomes an empty string and n of 1 or less still keeps one character.
     */
    private static String trim(String text, int n) { return text == null ? "" : text.length() <= n ? text : text.substring(0, Math.max(1, n - 1)) + "…"; }
}

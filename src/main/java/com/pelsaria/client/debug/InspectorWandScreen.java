/*
 * Client screen that edits InspectorController's session for one entity across three tabs:
 * per-texture material settings, per-sound volume and pitch, and hitbox viewer switches. Each
 * button changes a session field in place and then calls m_232761_, which runs m_7856_ again, so
 * every label is rebuilt from the new values. Texture and sound choices come from
 * DebugTraceController's cues, filtered to this entity's id, and are stepped through by wrapping
 * indices. Rendering re-reads the session on every frame to show texture details and empty-tab
 * notices. Number keys switch tabs and S saves.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.lwjgl.glfw.GLFW;

/**
 * Effects inspector over InspectorController's session for one entity: material tuning per
 * texture, volume and pitch per traced sound, and the hitbox viewer toggles. Every edit goes into
 * the session and is written to the project file with Save.
 */
public final class InspectorWandScreen extends Screen {
    /**
     * The constant order matches the tab buttons left to right and keys 1 to 3.
     */
    private enum Tab { MATERIALS, SOUNDS, HITBOXES }

    /**
     * Static, so the chosen tab carries over to the next inspector opened.
     */
    private static Tab lastTab = Tab.MATERIALS;

    /**
     * The id filters the traced cues to this entity. The UUID is what DebugWandClient stores when
     * remembering the screen or returning to the hub.
     */
    private final int entityId;
    private final UUID entityUuid;
    private Tab tab = lastTab;
    /**
     * Cleared and refilled on each rebuild, so tooltips never point at widgets that were
     * discarded.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    public InspectorWandScreen(int entityId, UUID uuid) {
        super(Component.m_237113_("PelsaRia Effects Inspector"));
        this.entityId = entityId;
        this.entityUuid = uuid;
    }

    /**
     * Selects the boss and opens the inspector on it, as the Inspector wand does.
     */
    public static void openEffects(LivingEntity boss) {
        // Selecting first means the session already exists when the new screen's m_7856_ runs and
        // builds the tab contents.
        InspectorController.select(boss);
        Minecraft.m_91087_().m_91152_(new InspectorWandScreen(boss.m_19879_(), boss.m_20148_()));
    }

    /**
     * Width 1000 gives min(500, 169) = 169, so on wide windows the 322-pixel panel sits near the
     * left edge, from x 8 to 330.
     */
    private int panelCenter() { return Math.min(f_96543_ / 2, 169); }
    /**
     * Height 400 gives (400 - 304) / 2 = 48. Height 300 gives -2, which the floor raises to 12 so
     * the title stays on screen.
     */
    private int top() { return Math.max(12, (f_96544_ - 304) / 2); }

    /**
     * The base texture comes first, then every texture traced for this entity, without repeats.
     */
    private List<String> materialIds() {
        // List positions are what materialIndex points at, so the order here is the order the
        // arrows step through.
        List<String> ids = new ArrayList<>();
        ResourceLocation base = InspectorController.baseTexture();
        if (base != null) ids.add(base.toString());
        for (DebugTraceController.TextureCue cue : DebugTraceController.textureCues()) {
            if (cue.sourceEntityId() == entityId && !ids.contains(cue.textureId())) ids.add(cue.textureId());
        }
        return ids;
    }

    /**
     * Trace order is kept, and buildSounds relies on it for its previous and next steps.
     */
    private List<DebugTraceController.SoundCue> soundCues() {
        List<DebugTraceController.SoundCue> cues = new ArrayList<>();
        for (DebugTraceController.SoundCue cue : DebugTraceController.soundCues()) if (cue.sourceEntityId() == entityId) cues.add(cue);
        return cues;
    }

    /**
     * Each rebuild repeats this registration and reopening, so the inspector stays marked open
     * after any button press.
     */
    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        InspectorController.setOpen(true);
        m_169413_(); tooltips.clear();
        int cx = panelCenter();
        int top = top();
        // The three buttons are 98 wide with 6-pixel gaps: cx-153 to cx-55, cx-49 to cx+49, and
        // cx+55 to cx+153, a 306-wide row. The current tab's button is made inactive.
        m_142416_(Button.m_253074_(Component.m_237113_("Materials"), b -> switchTab(Tab.MATERIALS)).m_252987_(cx - 153, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.MATERIALS;
        m_142416_(Button.m_253074_(Component.m_237113_("Sounds"), b -> switchTab(Tab.SOUNDS)).m_252987_(cx - 49, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.SOUNDS;
        m_142416_(Button.m_253074_(Component.m_237113_("Hitboxes"), b -> switchTab(Tab.HITBOXES)).m_252987_(cx + 55, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.HITBOXES;
        // With no session, only the tab, Save, Close and Back buttons are built.
        if (InspectorController.session() != null) {
            switch (tab) { case MATERIALS -> buildMaterials(cx, top + 62); case SOUNDS -> buildSounds(cx, top + 62); case HITBOXES -> buildHitboxes(cx, top + 62); }
        }
        DevScreenTooltipHelper.add(tooltips, m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> InspectorController.saveNow()).m_252987_(cx - 153, top + 224, 150, 20).m_253136_()), "Save", "Writes this entity's inspector edits to its project file.");
        // Unlike Escape, which reaches m_7379_ directly, this button also clears the open flag
        // before closing.
        DevScreenTooltipHelper.add(tooltips, m_142416_(Button.m_253074_(Component.m_237113_("Close Inspector"), b -> { InspectorController.setOpen(false); m_7379_(); }).m_252987_(cx + 3, top + 224, 150, 20).m_253136_()), "Close", "Stops applying the edits while rendering and closes this screen.");
        m_142416_(Button.m_253074_(Component.m_237113_("← Back to Debug Hub"), b -> DebugWandClient.openHub(entityId, entityUuid)).m_252987_(cx - 153, top + 250, 306, 20).m_253136_());
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    /**
     * Both the instance and the static field are written, so the next inspector opens on this tab.
     */
    private void switchTab(Tab next) { tab = lastTab = next; m_232761_(); }

    private void buildMaterials(int cx, int y) {
        List<String> ids = materialIds();
        // With no known textures no widgets are built, and m_88315_ shows the empty notice
        // instead.
        if (ids.isEmpty()) return;
        InspectorController.Session s = InspectorController.session();
        // floorMod pulls a stored index into range when fewer textures are known this time.
        s.materialIndex = Math.floorMod(s.materialIndex, ids.size());
        String id = ids.get(s.materialIndex);
        // Stepping back from index 0 with 3 textures gives floorMod(-1, 3) = 2, which wraps to the
        // last entry.
        selector(cx, y, DevUiStyle.trim(AbilityAssetCatalog.friendlyResourceName(id), 36), () -> s.materialIndex = Math.floorMod(s.materialIndex - 1, ids.size()), () -> s.materialIndex = Math.floorMod(s.materialIndex + 1, ids.size()));
        // The lambdas below capture this tuning object and change it directly. The rebuild that
        // follows each press shows the new value.
        InspectorController.MaterialTuning m = InspectorController.material(id);
        toggle(cx - 153, y + 26, "Enabled", m.enabled, () -> m.enabled = !m.enabled);
        toggle(cx - 49, y + 26, "Fullbright", m.fullbright, () -> m.fullbright = !m.fullbright);
        toggle(cx + 55, y + 26, "No Cull", m.noCull, () -> m.noCull = !m.noCull);
        // Alpha moves in steps of 0.05 within 0 to 1, so 0.98 plus a step clamps to 1.00. Scale
        // uses the same step within 0.1 to 4. Z Offset moves by 0.01 and has no bound.
        stepper(cx, y + 52, "Alpha", m.alpha, v -> m.alpha = Math.max(0.0F, Math.min(1.0F, m.alpha + v * 0.05F)));
        stepper(cx, y + 78, "Scale", m.scale, v -> m.scale = Math.max(0.1F, Math.min(4.0F, m.scale + v * 0.05F)));
        stepper(cx, y + 104, "Z Offset", m.zOffset, v -> m.zOffset = m.zOffset + v * 0.01F);
        toggle(cx - 153, y + 130, "Shadow", m.shadow, () -> m.shadow = !m.shadow);
        m_142416_(Button.m_253074_(Component.m_237113_("Reset Material"), b -> { m.reset(); m_232761_(); }).m_252987_(cx - 49, y + 130, 202, 20).m_253136_());
    }

    private void buildSounds(int cx, int y) {
        List<DebugTraceController.SoundCue> cues = soundCues();
        if (cues.isEmpty()) return;
        InspectorController.Session s = InspectorController.session();
        int index = 0;
        // If no cue matches the stored sequence, index stays 0 and the first cue is picked. If
        // several match, the last one wins.
        for (int i = 0; i < cues.size(); i++) if (cues.get(i).sequence() == s.selectedSoundSequence) index = i;
        // A final copy of the index, so the selector lambdas can capture it.
        int current = index;
        DebugTraceController.SoundCue cue = cues.get(current);
        // The chosen sequence is written back, so a stale selection becomes the first cue from
        // here on.
        s.selectedSoundSequence = cue.sequence();
        selector(cx, y, DevUiStyle.trim("#" + cue.sequence() + " " + AbilityAssetCatalog.friendlyResourceName(cue.eventId()), 36),
                () -> s.selectedSoundSequence = cues.get(Math.floorMod(current - 1, cues.size())).sequence(),
                () -> s.selectedSoundSequence = cues.get(Math.floorMod(current + 1, cues.size())).sequence());
        // Tuning is keyed by event id, not by sequence, so every traced cue of the same sound
        // shares one volume and pitch.
        InspectorController.SoundTuning t = InspectorController.sound(cue.eventId());
        stepper(cx, y + 26, "Volume", t.volume, v -> t.volume = Math.max(0.0F, Math.min(4.0F, t.volume + v * 0.05F)));
        // Pitch keeps a floor of 0.05, so it never reaches zero the way volume can.
        stepper(cx, y + 52, "Pitch", t.pitch, v -> t.pitch = Math.max(0.05F, Math.min(4.0F, t.pitch + v * 0.05F)));
        m_142416_(Button.m_253074_(Component.m_237113_("Reset Sound"), b -> { t.reset(); m_232761_(); }).m_252987_(cx - 153, y + 78, 306, 20).m_253136_());
    }

    private void buildHitboxes(int cx, int y) {
        // These switches come from InspectorController.hitboxes(), not from the session's
        // per-texture or per-sound data.
        InspectorController.HitboxOptions h = InspectorController.hitboxes();
        toggle(cx - 153, y, "Attacks", h.attacks, () -> h.attacks = !h.attacks);
        toggle(cx - 49, y, "Entities", h.entities, () -> h.entities = !h.entities);
        toggle(cx + 55, y, "Targets", h.targets, () -> h.targets = !h.targets);
        toggle(cx - 153, y + 26, "Labels", h.labels, () -> h.labels = !h.labels);
        toggle(cx - 49, y + 26, "Arenas", h.arenas, () -> h.arenas = !h.arenas);
        toggle(cx + 55, y + 26, "Through Walls", h.throughWalls, () -> h.throughWalls = !h.throughWalls);
    }

    /**
     * The middle label is an inactive button used only for display. The arrows run their action
     * and then rebuild, so the label shows the new choice.
     */
    private void selector(int cx, int y, String label, Runnable previous, Runnable next) {
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { previous.run(); m_232761_(); }).m_252987_(cx - 153, y, 30, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_()).f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { next.run(); m_232761_(); }).m_252987_(cx + 123, y, 30, 20).m_253136_());
    }

    private void toggle(int x, int y, String label, boolean value, Runnable flip) {
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + (value ? "ON" : "OFF")), b -> { flip.run(); m_232761_(); }).m_252987_(x, y, 98, 20).m_253136_());
    }

    /**
     * step receives -1 or +1. Each caller multiplies that by its own increment and applies its own
     * limits.
     */
    private void stepper(int cx, int y, String label, float value, java.util.function.IntConsumer step) {
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> { step.accept(-1); m_232761_(); }).m_252987_(cx - 153, y, 30, 20).m_253136_());
        // Locale.ROOT keeps a dot as the decimal point whatever the user's locale, so 0.05 never
        // shows as 0,05.
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + String.format(Locale.ROOT, "%.2f", value)), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_()).f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { step.accept(1); m_232761_(); }).m_252987_(cx + 123, y, 30, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        int cx = panelCenter();
        int top = top();
        // The panel's bottom is clamped so it stays 6 pixels above the window's lower edge on
        // short windows.
        DevUiStyle.panel(g, cx - 161, top - 6, cx + 161, Math.min(f_96544_ - 6, top + 278));
        g.m_280653_(f_96547_, f_96539_, cx, top, DevUiStyle.PRIMARY);
        LivingEntity entity = InspectorController.selectedEntity();
        if (entity != null) g.m_280653_(f_96547_, entity.m_5446_(), cx, top + 15, DevUiStyle.CONTEXT);
        else g.m_280137_(f_96547_, "Stored target is not loaded", cx, top + 15, DevUiStyle.DANGER);
        if (tab == Tab.MATERIALS) {
            List<String> ids = materialIds();
            InspectorController.Session s = InspectorController.session();
            if (ids.isEmpty() || s == null) g.m_280056_(f_96547_, "No textures known for this entity yet.", cx - 153, top + 66, DevUiStyle.WARN, false);
            else {
                // m_135820_ returns null for a string it cannot parse, which leads to the
                // "Unreadable texture id" text.
                ResourceLocation id = ResourceLocation.m_135820_(ids.get(Math.floorMod(s.materialIndex, ids.size())));
                InspectorController.TextureInfo info = id == null ? null : InspectorController.textureInfo(id);
                // A valid texture shows, for example, "64×32 • transparent". An invalid one shows
                // the error that textureInfo reports.
                String text = info == null ? "Unreadable texture id" : info.valid() ? info.width() + "×" + info.height() + (info.hasTransparency() ? " • transparent" : " • opaque") : info.error();
                g.m_280056_(f_96547_, text, cx - 153, top + 218, info != null && info.valid() ? DevUiStyle.GOOD : DevUiStyle.WARN, false);
            }
        } else if (tab == Tab.SOUNDS && soundCues().isEmpty()) {
            g.m_280056_(f_96547_, "No sounds traced for this entity yet.", cx - 153, top + 66, DevUiStyle.WARN, false);
        }
        int footerY = Math.min(f_96544_ - 22, top + 272);
        DevUiStyle.footer(g, cx - 153, footerY - 3, cx + 153, footerY + 15);
        g.m_280137_(f_96547_, "1 Materials • 2 Sounds • 3 Hitboxes • S save", cx, footerY + 3, DevUiStyle.MUTED);
        // Widgets draw after the panel and text so they sit on top. Tooltips are drawn last so
        // they cover everything.
        super.m_88315_(g, mx, my, partial);
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tooltips);
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Returning true consumes the key so the parent screen does not handle it as well.
        if (key == GLFW.GLFW_KEY_1) { switchTab(Tab.MATERIALS); return true; }
        if (key == GLFW.GLFW_KEY_2) { switchTab(Tab.SOUNDS); return true; }
        if (key == GLFW.GLFW_KEY_3) { switchTab(Tab.HITBOXES); return true; }
        if (key == GLFW.GLFW_KEY_S) { InspectorController.saveNow(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override public void m_7379_() {
        // The screen is stored under the wand's current target, which is read at close time,
        // rather than this screen's own entity UUID.
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        super.m_7379_();
    }

    /**
     * Returning false keeps the world ticking while the screen is open, so the entity keeps moving
     * and new cues keep being traced.
     */
    @Override public boolean m_7043_() { return false; }
}

/*
 * Shows and edits the sounds, voicelines and particles attached to one ability event hook. Hooks
 * and their original cues come from MoveWorkspaceController, and per-hook edits and added events
 * go through DebugResourceEditController. Each click changes state on this screen or on an
 * Edit/AddedEvent object, saves when values change, and then rebuilds the whole layout, so every
 * button and tooltip is recreated from the current state. The layout has two modes: an editor for
 * one selected entry that scrolls by pixels, and a catalog browser that scrolls by rows. Static
 * fields carry the section, entry index and scroll offset from one instance to the next.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/** Visual event-resource inspector for the exact sound/voice/particle event currently attached to a hook. */
public final class DebugResourceEventScreen extends Screen {
    /**
     * Declaration order sets the left-to-right order of the tab buttons, because the layout
     * iterates Section.values().
     */
    private enum Section { SOUNDS, VOICES, PARTICLES }
    /**
     * Snapshot of one workspace event; firstTick and then label are the sort keys used by hooks().
     */
    private record HookView(String hookId, String label, int firstTick, String source, double x, double y, double z) {}
    /**
     * One row of a section list: an original cue (added is null, sequence taken from the cue) or
     * an added event (added is non-null, sequence -1). resource is the id as listed, before any
     * swap is applied.
     */
    private record Entry(String resource, int sequence, DebugResourceEditController.AddedEvent added) {
        boolean isAdded() { return added != null; }
    }

    /**
     * Shared by every instance, so a newly opened screen starts on the section, entry and scroll
     * offset the previous one left. The tab handlers, key handlers and close all write these
     * fields.
     */
    private static Section lastSection = Section.SOUNDS;
    private static int lastEntryIndex;
    private static int lastScreenScroll;
    private final Screen parent;
    /**
     * May be replaced during layout by the earliest hook when it is null or no longer in the hook
     * list.
     */
    private String selectedHook;
    private Section section = lastSection;
    /**
     * May be out of range for the current list; buildEditor wraps it with floorMod before use.
     */
    private int entryIndex = lastEntryIndex;
    private int panelW;
    /**
     * One-shot hint, cleared the first time buildEditor runs with a non-empty list, whether or not
     * a match was found.
     */
    private String preferredResource;
    private boolean browsing;
    /**
     * Index of the first catalog id shown in browse mode.
     */
    private int catalogScroll;
    private int screenScroll = lastScreenScroll;
    /**
     * Recomputed on every layout; 0 hides the scrollbar and lets wheel events fall through to the
     * base screen.
     */
    private int maxScreenScroll;
    /**
     * Emptied at the start of each layout and refilled as buttons are created, so tooltips always
     * match the live widgets.
     */
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    public DebugResourceEventScreen(Screen parent, String selectedHook) {
        super(Component.m_237113_("Ability Event Resource"));
        this.parent = parent;
        this.selectedHook = selectedHook;
    }

    /**
     * A kind of "particle", in any case, resolves a particle cue by sequence. Any other kind
     * resolves a sound cue, whose voice flag picks the Voicelines or Sounds tab. If no cue exists,
     * it shows a message to the local player and opens nothing.
     */
    public static void openFromPrint(String kind, int sequence) {
        Minecraft mc = Minecraft.m_91087_();
        String hook = null;
        Section section = Section.SOUNDS;
        if ("particle".equalsIgnoreCase(kind)) {
            DebugTraceController.ParticleCue cue = DebugTraceController.particleCue(sequence);
            if (cue != null) { hook = cue.hookId(); section = Section.PARTICLES; }
        } else {
            DebugTraceController.SoundCue cue = DebugTraceController.soundCue(sequence);
            if (cue != null) {
                hook = cue.hookId();
                section = cue.voice() ? Section.VOICES : Section.SOUNDS;
            }
        }
        if (hook == null) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("That legacy live hook is no longer available."), true);
            return;
        }
        // A null parent makes Back open the debug hub instead of returning to a previous screen.
        DebugResourceEventScreen screen = new DebugResourceEventScreen(null, hook);
        screen.section = section;
        lastSection = section;
        mc.m_91152_(screen);
    }

    /**
     * preferredResource lets the first editor layout select the entry whose resource equals the
     * cue's event id. If none matches, the remembered index is kept.
     */
    public static void openCue(Screen parent, DebugTraceController.SoundCue cue) {
        if (cue == null) return;
        DebugResourceEventScreen screen = new DebugResourceEventScreen(parent, cue.hookId());
        screen.section = cue.voice() ? Section.VOICES : Section.SOUNDS;
        lastSection = screen.section;
        screen.preferredResource = cue.eventId();
        Minecraft.m_91087_().m_91152_(screen);
    }

    /**
     * Same as the sound overload, but always opens the Particles tab and matches entries by
     * particle id.
     */
    public static void openCue(Screen parent, DebugTraceController.ParticleCue cue) {
        if (cue == null) return;
        DebugResourceEventScreen screen = new DebugResourceEventScreen(parent, cue.hookId());
        screen.section = Section.PARTICLES;
        lastSection = screen.section;
        screen.preferredResource = cue.particleId();
        Minecraft.m_91087_().m_91152_(screen);
    }

    /**
     * Registers the tooltip, adds the button as a child of this screen, and returns it.
     */
    private Button tip(Button button, String title, String description) {
        return m_142416_(DevScreenTooltipHelper.add(tooltips, button, title, description));
    }

    /**
     * Rebuilds every widget from scratch in this order: clear widgets and tooltips, choose the
     * hook, compute the scroll limit, then lay out the header rows, the tabs and either the editor
     * or the catalog.
     */
    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        m_169413_();
        tooltips.clear();
        // Screen width minus a 24 px margin, kept within 300..520. For example, width 400 gives
        // 376, and width 250 gives 226, which is raised to 300.
        panelW = Math.max(300, Math.min(520, f_96543_ - 24));
        List<HookView> hooks = hooks();
        // With no hooks, nothing is added, not even the Back button.
        if (hooks.isEmpty()) return;
        if (selectedHook == null || hooks.stream().noneMatch(h -> h.hookId.equals(selectedHook))) selectedHook = hooks.get(0).hookId;
        HookView current = hook(hooks, selectedHook);
        if (current == null) return;
        // Pixel scrolling applies only in editor mode; the catalog has its own row scroll, so its
        // widgets start at a fixed y.
        if (browsing) maxScreenScroll = 0;
        else {
            // Example: for the particle editor, editorContentBottom is 337. At height 240 the
            // limit is 337 - 213 = 124 px.
            maxScreenScroll = Math.max(0, editorContentBottom(current) - (f_96544_ - 27));
            screenScroll = Mth.m_14045_(screenScroll, 0, maxScreenScroll);
            lastScreenScroll = screenScroll;
        }
        int left = (f_96543_ - panelW) / 2;
        // Every widget is shifted up by the scroll offset. The scissor region in the render method
        // clips whatever moves above the panel or into the footer.
        int y = 7 - (browsing ? 0 : screenScroll);
        // Three columns separated by two 4 px gaps; for panelW 376 each column is 122 px, and the
        // last column takes the leftover width.
        int third = (panelW - 8) / 3;
        tip(Button.m_253074_(Component.m_237113_("← Back"), b -> goBack()).m_252987_(left, y, third, 18).m_253136_(), "Back", "Returns to the ability/event panel.");
        Button heading = Button.m_253074_(Component.m_237113_("Event Resources"), b -> {}).m_252987_(left + third + 4, y, third, 18).m_253136_();
        // An inactive button serves as a heading label.
        heading.f_93623_ = false; m_142416_(heading);
        tip(Button.m_253074_(Component.m_237113_("Particle Editor"), b -> openParticleAnimator())
                .m_252987_(left + (third + 4) * 2, y, panelW - (third + 4) * 2, 18).m_253136_(), "Particle editor", "Opens the compact multi-layer particle editor.");
        y += 22;
        int half = (panelW - 4) / 2;
        tip(Button.m_253074_(Component.m_237113_("Value step " + fmt(DebugResourceEditController.valueStep())), b -> {
            DebugResourceEditController.cycleValueStep(); m_232761_();
        }).m_252987_(left, y, half, 18).m_253136_(), "Change value step", "Sets the universal numeric increment.");
        tip(Button.m_253074_(Component.m_237113_("Tick step " + DebugResourceEditController.tickStep()), b -> {
            DebugResourceEditController.cycleTickStep(); m_232761_();
        }).m_252987_(left + half + 4, y, panelW - half - 4, 18).m_253136_(), "Change tick step", "Sets the universal timing increment.");
        y += 24;
        Button hookLabel = Button.m_253074_(Component.m_237113_("Event: " + trim(current.label, 54)), b -> {}).m_252987_(left, y, panelW, 18).m_253136_();
        hookLabel.f_93623_ = false; m_142416_(hookLabel); y += 20;
        Button abilityLabel = Button.m_253074_(Component.m_237113_("Ability: " + trim(MoveWorkspaceController.selectedAbility(), 52)), b -> {}).m_252987_(left, y, panelW, 18).m_253136_();
        abilityLabel.f_93623_ = false; m_142416_(abilityLabel); y += 24;
        int secW = (panelW - 8) / 3;
        for (int i = 0; i < Section.values().length; i++) {
            Section value = Section.values()[i];
            String text = value == Section.SOUNDS ? "Sounds" : value == Section.VOICES ? "Voicelines" : "Particles";
            Button b = Button.m_253074_(Component.m_237113_(text), button -> {
                // Switching tabs resets the entry, browse mode, catalog scroll and screen scroll,
                // because these are only meaningful within one section.
                section = value; lastSection = value; entryIndex = 0; browsing = false; catalogScroll = 0; lastScreenScroll = 0; screenScroll = 0; m_232761_();
            }).m_252987_(left + i * secW, y, secW - 4, 18).m_253136_();
            // The tab for the current section is inactive, which marks it as selected.
            b.f_93623_ = value != section;
            tip(b, "Open " + text, "Shows only " + text.toLowerCase(Locale.ROOT) + " attached to this exact event hook.");
        }
        y += 24;
        if (browsing) buildCatalog(left, y, current); else buildEditor(left, y, current);
        // Called after all buttons exist, so it sees the full child list.
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    /**
     * The rows and their 22 px steps must stay in step with editorContentBottom. Otherwise the
     * scroll limit no longer matches the real content height, and lower rows can become
     * unreachable.
     */
    private void buildEditor(int left, int y, HookView hook) {
        List<Entry> entries = entries(hook.hookId, section);
        Button type = Button.m_253074_(Component.m_237113_("Resource type: " + sectionName(section) + "  •  " + entries.size() + " assigned"), b -> {}).m_252987_(left, y, panelW, 18).m_253136_(); type.f_93623_ = false; m_142416_(type); y += 22;
        if (preferredResource != null && !entries.isEmpty()) {
            // Picks the first entry whose listed resource equals the hint; duplicates after it are
            // ignored.
            for (int i = 0; i < entries.size(); i++) if (preferredResource.equals(entries.get(i).resource)) { entryIndex = i; break; }
            preferredResource = null;
        }
        // Example: index -1 with 3 entries becomes 2, and index 5 becomes 2.
        entryIndex = entries.isEmpty() ? 0 : Math.floorMod(entryIndex, entries.size());
        // Captured here for the Browse scroll start and the Add Another guard below.
        List<String> catalog = catalog(section);
        if (entries.isEmpty()) {
            Button none = Button.m_253074_(Component.m_237113_("No " + sectionName(section) + " assigned to this event"), b -> {}).m_252987_(left, y, panelW, 18).m_253136_();
            none.f_93623_ = false; m_142416_(none); y += 22;
            tip(Button.m_253074_(Component.m_237113_("Browse + add " + singular(section)), b -> {
                browsing = true; catalogScroll = 0; m_232761_();
            }).m_252987_(left, y, panelW, 18).m_253136_(), "Browse resources", "Opens the complete PelsaRia " + singular(section) + " library. Choosing one adds it only to this hook.");
            // The empty layout is a label row plus one button, which matches editorContentBottom's
            // early return.
            return;
        }
        Entry entry = entries.get(entryIndex);
        // Only original entries have an Edit. Every later read and write branches on isAdded, so
        // added entries never touch the null edit.
        DebugResourceEditController.Edit edit = entry.isAdded() ? null : DebugResourceEditController.edit(hook.hookId, kind(section), entry.resource);
        DebugResourceEditController.AddedEvent added = entry.added;
        // The resource that actually plays: the added event's own id, or the original id resolved
        // through the hook's Edit.
        String effective = entry.isAdded() ? added.resource : edit.effectiveResource(entry.resource);
        tip(Button.m_253074_(Component.m_237113_("<"), b -> { entryIndex = Math.floorMod(entryIndex - 1, entries.size()); m_232761_(); })
                .m_252987_(left, y, 28, 18).m_253136_(), "Previous hook resource", "Selects the previous resource attached to this hook.");
        // The position is shown 1-based, and a trailing "+" marks an added event.
        Button current = Button.m_253074_(Component.m_237113_("[" + (entryIndex + 1) + "/" + entries.size() + "] " + trim(AbilityAssetCatalog.friendlyResourceName(effective), 44) + (entry.isAdded() ? "  +" : "")), b -> {}).m_252987_(left + 32, y, panelW - 64, 18).m_253136_();
        current.f_93623_ = false; m_142416_(current);
        tip(Button.m_253074_(Component.m_237113_(">"), b -> { entryIndex = Math.floorMod(entryIndex + 1, entries.size()); m_232761_(); })
                .m_252987_(left + panelW - 28, y, 28, 18).m_253136_(), "Next hook resource", "Selects the next resource attached to this hook.");
        y += 22;
        // Two-thirds of the row, at least 126 px; for panelW 376 this is 372 * 2 / 3 = 248.
        int browseW = Math.max(126, (panelW - 4) * 2 / 3);
        tip(Button.m_253074_(Component.m_237113_("Browse / swap resource"), b -> {
            // Starts the list two rows above the current resource, so it appears third. If the
            // resource is not in the catalog, indexOf returns -1 and max(0, -3) gives 0.
            browsing = true; catalogScroll = Math.max(0, catalog.indexOf(effective) - 2); m_232761_();
        }).m_252987_(left, y, browseW, 18).m_253136_(), "Browse resource library", "Scroll every PelsaRia resource in this section and click one to swap only this hook occurrence.");
        String previewLabel = section == Section.PARTICLES ? "Particle Editor" : "Preview";
        // These values are captured at layout time. This is still current because every value
        // change rebuilds the layout.
        float previewVolume = entry.isAdded() ? added.volume : edit.volume;
        float previewPitch = entry.isAdded() ? added.pitch : edit.pitch;
        tip(Button.m_253074_(Component.m_237113_(previewLabel), b -> {
            if (section == Section.PARTICLES) openParticleAnimator();
            else previewResource(effective, previewVolume, previewPitch);
        }).m_252987_(left + browseW + 4, y, panelW - browseW - 4, 18).m_253136_(),
                section == Section.PARTICLES ? "Open Particle Editor" : "Preview selected audio",
                section == Section.PARTICLES ? "Opens the multi-layer particle editor for visual authoring." : "Plays this exact selected sound or voiceline once at the edited volume and pitch.");
        y += 22;
        int third = (panelW - 8) / 3;
        boolean enabled = entry.isAdded() ? added.enabled : edit.enabled;
        tip(Button.m_253074_(Component.m_237113_(enabled ? "Enabled" : "REMOVED"), b -> {
            // Flips the flag on the live Edit or AddedEvent, then saves and rebuilds.
            if (entry.isAdded()) added.enabled = !added.enabled; else edit.enabled = !edit.enabled; saveAndRebuild();
        }).m_252987_(left, y, third, 18).m_253136_(), "Enable / remove event", "Disables only this exact hook occurrence.");
        tip(Button.m_253074_(Component.m_237113_(entry.isAdded() ? "Delete Added" : "Reset Edit"), b -> {
            if (entry.isAdded()) DebugResourceEditController.removeAdded(added.id); else edit.reset();
            // Resets to the first entry, because deleting an added event shortens the list.
            entryIndex = 0; saveAndRebuild();
        }).m_252987_(left + third + 4, y, third, 18).m_253136_(), entry.isAdded() ? "Delete added event" : "Reset hook edit", entry.isAdded() ? "Deletes this extra event from the hook." : "Restores this occurrence to its original resource and values.");
        tip(Button.m_253074_(Component.m_237113_("Add Another"), b -> {
            // Added events are listed after all original cues, so the old list size is the index
            // the new event takes. Nothing happens when the section's catalog is empty.
            if (!catalog.isEmpty()) { DebugResourceEditController.addEvent(hook.hookId, kind(section), effective); entryIndex = entries.size(); saveAndRebuild(); }
        }).m_252987_(left + (third + 4) * 2, y, panelW - (third + 4) * 2, 18).m_253136_(), "Add another event", "Adds another independent resource event to this same hook.");
        y += 22;
        int time = entry.isAdded() ? added.timeOffsetTicks : edit.timeOffsetTicks;
        // The setter writes to whichever object owns the entry, AddedEvent or Edit.
        timeRow(left, y, "Time offset", time, v -> { if (entry.isAdded()) added.timeOffsetTicks = v; else edit.timeOffsetTicks = v; }); y += 22;
        float step = DebugResourceEditController.valueStep();
        if (section == Section.SOUNDS || section == Section.VOICES) {
            float volume = entry.isAdded() ? added.volume : edit.volume;
            float pitch = entry.isAdded() ? added.pitch : edit.pitch;
            // Volume is kept in 0..4 and pitch in 0.05..4; the pitch floor matches the one applied
            // in previewResource.
            valueRow(left, y, "Volume", volume, v -> { if (entry.isAdded()) added.volume = v; else edit.volume = v; }, step, 0f, 4f);
            y += 22;
            valueRow(left, y, "Pitch", pitch, v -> { if (entry.isAdded()) added.pitch = v; else edit.pitch = v; }, step, 0.05f, 4f);
        } else {
            float count = entry.isAdded() ? added.count : edit.count;
            float spread = entry.isAdded() ? added.spread : edit.spread;
            float speed = entry.isAdded() ? added.speed : edit.speed;
            float glow = entry.isAdded() ? added.glow : edit.glow;
            float alpha = entry.isAdded() ? added.alpha : edit.alpha;
            // Count is a multiplier in 0.05..8, spread and speed are in 0..8, and glow and alpha
            // are in 0..1.
            valueRow(left, y, "Count ×", count, v -> { if (entry.isAdded()) added.count = v; else edit.count = v; }, step, 0.05f, 8f);
            y += 22;
            valueRow(left, y, "Spread ×", spread, v -> { if (entry.isAdded()) added.spread = v; else edit.spread = v; }, step, 0f, 8f);
            y += 22;
            valueRow(left, y, "Speed ×", speed, v -> { if (entry.isAdded()) added.speed = v; else edit.speed = v; }, step, 0f, 8f);
            y += 22;
            valueRow(left, y, "Glow", glow, v -> { if (entry.isAdded()) added.glow = v; else edit.glow = v; }, step, 0f, 1f);
            y += 22;
            valueRow(left, y, "Alpha", alpha, v -> { if (entry.isAdded()) added.alpha = v; else edit.alpha = v; }, step, 0f, 1f);
        }
    }

    /**
     * The first row of the page is the Back button, so only visible - 1 ids are listed. Example:
     * at height 240, y is 121, so visible is max(3, 77 / 22) = 3 and two ids are shown per page.
     */
    private void buildCatalog(int left, int y, HookView hook) {
        List<String> ids = catalog(section);
        int visible = Math.max(3, (f_96544_ - y - 42) / 22);
        // The upper bound lets the last page end exactly at the final id.
        catalogScroll = Mth.m_14045_(catalogScroll, 0, Math.max(0, ids.size() - (visible - 1)));
        tip(Button.m_253074_(Component.m_237113_("← Back to selected event"), b -> { browsing = false; m_232761_(); })
                .m_252987_(left, y, panelW, 18).m_253136_(), "Back to event values", "Returns to timing/volume/particle-value editing."); y += 22;
        List<Entry> entries = entries(hook.hookId, section);
        // Resolved with the same wrap as the editor, so a pick targets the entry that was being
        // edited.
        Entry selected = entries.isEmpty() ? null : entries.get(Math.floorMod(entryIndex, entries.size()));
        for (int i = catalogScroll; i < Math.min(ids.size(), catalogScroll + visible - 1); i++) {
            String id = ids.get(i);
            Button b = Button.m_253074_(Component.m_237113_(trim(AbilityAssetCatalog.friendlyResourceName(id), 58)), button -> {
                // There are three cases. With no entries, a new added event is created. An added
                // entry has its resource replaced directly. An original entry gets a replacement
                // on its Edit.
                if (selected == null) {
                    DebugResourceEditController.addEvent(hook.hookId, kind(section), id);
                    entryIndex = entries.size();
                } else if (selected.isAdded()) selected.added.resource = id;
                else {
                    DebugResourceEditController.Edit edit = DebugResourceEditController.edit(hook.hookId, kind(section), selected.resource);
                    // Stores an empty replacement when the original id is picked again, and the
                    // picked id otherwise.
                    edit.replacementResource = id.equals(selected.resource) ? "" : id;
                }
                // Saves, leaves browse mode and rebuilds, so the editor shows the new resource.
                DebugResourceEditController.saveNow(); browsing = false; m_232761_();
            }).m_252987_(left, y, panelW, 18).m_253136_();
            tip(b, "Use " + AbilityAssetCatalog.friendlyResourceName(id), "Assigns this resource only to the selected ability event.");
            y += 22;
        }
        // The scroll arrows appear only when the ids do not fit on one page, and they apply the
        // same bounds as the clamp above.
        if (ids.size() > visible - 1) {
            int half = (panelW - 4) / 2;
            tip(Button.m_253074_(Component.m_237113_("▲ Library"), b -> { catalogScroll = Math.max(0, catalogScroll - 1); m_232761_(); })
                    .m_252987_(left, y, half, 18).m_253136_(), "Scroll library up", "Shows earlier resources.");
            tip(Button.m_253074_(Component.m_237113_("Library ▼"), b -> { catalogScroll = Math.min(Math.max(0, ids.size() - (visible - 1)), catalogScroll + 1); m_232761_(); })
                    .m_252987_(left + half + 4, y, panelW - half - 4, 18).m_253136_(), "Scroll library down", "Shows later resources.");
        }
    }

    /**
     * Recomputes the editor's content height without creating widgets, mirroring the y steps of
     * the layout method and buildEditor. The header adds up to 7+22+24+20+24+24 = 121, and the
     * type row brings it to 143.
     */
    private int editorContentBottom(HookView hook) {
        int y = 7 + 22 + 24 + 20 + 24 + 24;
        List<Entry> entries = entries(hook.hookId, section);
        y += 22;
        // Example: 143 + 22 + 18 = 187 when nothing is assigned.
        if (entries.isEmpty()) return y + 22 + 18;
        y += 22; // resource selector
        y += 22; // browse/preview row
        y += 22; // state row
        y += 22; // time offset
        // Example: 143 + 4 * 22 = 231, then 231 + 88 + 18 = 337 for the five particle rows.
        if (section == Section.PARTICLES) return y + 22 * 4 + 18;
        // Example: 231 + 22 + 18 = 271 for the volume and pitch rows.
        return y + 22 + 18; // volume + pitch
    }

    /**
     * Creates a minus button, a read-only label and a plus button. Both buttons start from the
     * value captured at layout time and clamp the result; for example, 3.9 plus a step of 0.25
     * with max 4 stores 4.0.
     */
    private void valueRow(int left, int y, String label, float value, FloatSetter setter, float step, float min, float max) {
        int side = 54;
        int mid = panelW - side * 2 - 8;
        tip(Button.m_253074_(Component.m_237113_("-"), b -> { setter.set(Mth.m_14036_(value - step, min, max)); saveAndRebuild(); })
                .m_252987_(left, y, side, 18).m_253136_(), "Decrease " + label, "Changes only this hook by the Value Step.");
        Button m = Button.m_253074_(Component.m_237113_(label + "  " + fmt(value)), b -> {}).m_252987_(left + side + 4, y, mid, 18).m_253136_(); m.f_93623_ = false; m_142416_(m);
        tip(Button.m_253074_(Component.m_237113_("+"), b -> { setter.set(Mth.m_14036_(value + step, min, max)); saveAndRebuild(); })
                .m_252987_(left + side + mid + 8, y, side, 18).m_253136_(), "Increase " + label, "Changes only this hook by the Value Step.");
    }

    /**
     * Unlike valueRow, this has no clamp, so repeated presses can make the offset negative: value
     * 0 with a tick step of 2 becomes -2.
     */
    private void timeRow(int left, int y, String label, int value, IntSetter setter) {
        int step = DebugResourceEditController.tickStep();
        int side = 54;
        int mid = panelW - side * 2 - 8;
        tip(Button.m_253074_(Component.m_237113_("-"), b -> { setter.set(value - step); saveAndRebuild(); })
                .m_252987_(left, y, side, 18).m_253136_(), "Move event earlier", "Moves this resource earlier relative to the selected ability event.");
        Button m = Button.m_253074_(Component.m_237113_(label + "  " + value + " ticks"), b -> {}).m_252987_(left + side + 4, y, mid, 18).m_253136_(); m.f_93623_ = false; m_142416_(m);
        tip(Button.m_253074_(Component.m_237113_("+"), b -> { setter.set(value + step); saveAndRebuild(); })
                .m_252987_(left + side + mid + 8, y, side, 18).m_253136_(), "Move event later", "Moves this hook event later by the Tick Step.");
    }

    private interface FloatSetter { void set(float value); }
    private interface IntSetter { void set(int value); }

    private void saveAndRebuild() { DebugResourceEditController.saveNow(); m_232761_(); }

    /**
     * Clicks in the bottom 21 px footer strip are consumed, so widgets scrolled underneath the
     * footer cannot be pressed.
     */
    @Override public boolean m_6375_(double mx, double my, int button) { if (my >= f_96544_ - 21) return true; return super.m_6375_(mx, my, button); }
    /**
     * In browse mode, each wheel notch moves one catalog row. The page size here is estimated with
     * 155 as the list top, so at height 240 it is max(3, 43 / 22) = 3. In editor mode, each notch
     * moves 22 px, one row, when the content overflows.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) {
        if (browsing) {
            int visible = Math.max(3, (f_96544_ - 155 - 42) / 22);
            int max = Math.max(0, catalog(section).size() - (visible - 1));
            catalogScroll = Mth.m_14045_(catalogScroll + (delta < 0 ? 1 : -1), 0, max); m_232761_(); return true;
        }
        if (maxScreenScroll > 0) {
            screenScroll = Mth.m_14045_(screenScroll + (delta < 0 ? 22 : -22), 0, maxScreenScroll);
            lastScreenScroll = screenScroll; m_232761_(); return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Lists the workspace's "boss" events ordered by tick and then label; the layout falls back to
     * the first of these.
     */
    private List<HookView> hooks() {
        ArrayList<HookView> out = new ArrayList<>();
        for (MoveWorkspaceController.Event e : MoveWorkspaceController.events("boss")) out.add(new HookView(e.hookId(), e.label(), e.tick(), e.sourceKey(), e.x(), e.y(), e.z()));
        out.sort(Comparator.comparingInt(HookView::firstTick).thenComparing(HookView::label));
        return out;
    }

    /**
     * Linear search by hook id; returns null when the id is absent.
     */
    private HookView hook(List<HookView> hooks, String id) { for (HookView h : hooks) if (h.hookId.equals(id)) return h; return null; }
    /**
     * Original cues come first and added events last; Add Another and catalog adds rely on this
     * order for their new index.
     */
    private List<Entry> entries(String hookId, Section section) {
        ArrayList<Entry> out = new ArrayList<>();
        if (section == Section.PARTICLES) for (DebugTraceController.ParticleCue c : MoveWorkspaceController.particlesForEvent(hookId)) out.add(new Entry(c.particleId(), c.sequence(), null));
        else for (DebugTraceController.SoundCue c : MoveWorkspaceController.soundsForEvent(hookId, section == Section.VOICES)) out.add(new Entry(c.eventId(), c.sequence(), null));
        for (DebugResourceEditController.AddedEvent added : DebugResourceEditController.addedFor(hookId, kind(section))) out.add(new Entry(added.resource, -1, added));
        return out;
    }
    private static DebugResourceEditController.Kind kind(Section s) { return s == Section.PARTICLES ? DebugResourceEditController.Kind.PARTICLE : s == Section.VOICES ? DebugResourceEditController.Kind.VOICE : DebugResourceEditController.Kind.SOUND; }
    private static List<String> catalog(Section s) { return s == Section.PARTICLES ? DebugResourceEditController.particleCatalog() : s == Section.VOICES ? DebugResourceEditController.voiceCatalog() : DebugResourceEditController.soundCatalog(); }
    private static String singular(Section s) { return s == Section.PARTICLES ? "particle" : s == Section.VOICES ? "voiceline" : "sound"; }
    private static String sectionName(Section s) { return s == Section.PARTICLES ? "particles" : s == Section.VOICES ? "voicelines" : "sounds"; }
    /**
     * Returns without sound when there is no client, the id is blank or unparseable, or the id is
     * not a registered sound event. Pitch is floored at 0.05 and volume at 0. The instance is
     * handed to DebugResourceSoundRuntime.bypassOnce before it is played.
     */
    private void previewResource(String id, float volume, float pitch) {
        if (f_96541_ == null || id == null || id.isBlank()) return;
        ResourceLocation rl = ResourceLocation.m_135820_(id); if (rl == null) return;
        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(rl); if (sound == null) return;
        SimpleSoundInstance preview = SimpleSoundInstance.m_119755_(sound, Math.max(0.05f, pitch), Math.max(0f, volume));
        DebugResourceSoundRuntime.bypassOnce(preview);
        f_96541_.m_91106_().m_120367_(preview);
    }
    private void openParticleAnimator() { ParticleAnimatorLauncher.openParticleAnimator(this); }
    /**
     * Returns to the parent if there is one; otherwise it opens the hub for the selected entity
     * and target.
     */
    private void goBack() { if (parent != null && f_96541_ != null) f_96541_.m_91152_(parent); else DebugWandClient.openHub(DebugTraceController.selectedEntityId(), DebugWandClient.currentTargetUuid()); }
    /**
     * The widgets are drawn inside a scissor region running from the panel top to just above the
     * footer, so scrolled rows are clipped. The footer, the scrollbar and then the tooltips are
     * drawn after the scissor is released, so they stay on top and unclipped.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        int left = (f_96543_ - panelW) / 2;
        DevUiStyle.panel(g, left - 6, 2, left + panelW + 6, f_96544_ - 3);
        int footerTop = Math.max(0, f_96544_ - 21);
        g.m_280588_(left - 4, 2, left + panelW + 4, Math.max(3, footerTop - 1));
        super.m_88315_(g, mx, my, pt);
        g.m_280618_();
        DevUiStyle.footer(g, left - 4, footerTop, left + panelW + 4, f_96544_ - 4);
        g.m_280137_(f_96547_, "Wheel scroll • PgUp/PgDn • 1/2/3 tabs • ←/→ resource", f_96543_ / 2, footerTop + 7, 0xFF9DA4AF);
        if (maxScreenScroll > 0 && !browsing) {
            int trackTop = 5, trackBottom = Math.max(trackTop + 18, footerTop - 4), trackH = trackBottom - trackTop;
            // Example: at height 240, footerTop is 219 and the track runs 5..215, so trackH is
            // 210. With a limit of 124, thumbH is 210 * 210 / 334 = 132 and travel is 78. A scroll
            // of 62 puts the thumb at 5 + 39 = 44.
            int thumbH = Math.max(12, (int) (trackH * ((float) trackH / (trackH + maxScreenScroll))));
            int travel = Math.max(1, trackH - thumbH);
            int thumbY = trackTop + Math.round(travel * ((float) screenScroll / maxScreenScroll));
            g.m_280509_(left + panelW + 2, trackTop, left + panelW + 4, trackBottom, 0x8845454D);
            g.m_280509_(left + panelW + 1, thumbY, left + panelW + 5, thumbY + thumbH, 0xFFD4A7E8);
        }
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tooltips);
    }
    /**
     * Keys 1, 2 and 3 switch tabs with the same resets as the tab buttons. Up and Down move the
     * catalog by one row only while browsing, and Page Up and Page Down move the editor by 88 px,
     * which is four rows.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_1) { section = lastSection = Section.SOUNDS; entryIndex = 0; browsing = false; catalogScroll = 0; lastScreenScroll = 0; screenScroll = 0; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_2) { section = lastSection = Section.VOICES; entryIndex = 0; browsing = false; catalogScroll = 0; lastScreenScroll = 0; screenScroll = 0; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_3) { section = lastSection = Section.PARTICLES; entryIndex = 0; browsing = false; catalogScroll = 0; lastScreenScroll = 0; screenScroll = 0; m_232761_(); return true; }
        if (browsing && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            int visible = Math.max(3, (f_96544_ - 155 - 42) / 22);
            int max = Math.max(0, catalog(section).size() - (visible - 1));
            catalogScroll = Mth.m_14045_(catalogScroll + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1), 0, max);
            m_232761_(); return true;
        }
        if (!browsing && (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)) {
            screenScroll = Mth.m_14045_(screenScroll + (key == GLFW.GLFW_KEY_PAGE_DOWN ? 88 : -88), 0, maxScreenScroll);
            lastScreenScroll = screenScroll; m_232761_(); return true;
        }
        if (!browsing && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT)) {
            List<Entry> entries = entries(selectedHook, section);
            // With no entries, the arrow keys fall through to the base handler.
            if (!entries.isEmpty()) { entryIndex = Math.floorMod(entryIndex + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1), entries.size()); m_232761_(); return true; }
        }
        return super.m_7933_(key, scan, mods);
    }
    @Override public boolean m_7043_() { return false; }
    /**
     * Saves the section, entry and scroll into the static fields, flushes pending edits and
     * records this screen before closing.
     */
    @Override public void m_7379_() { lastSection = section; lastEntryIndex = entryIndex; lastScreenScroll = screenScroll; DebugResourceEditController.saveNow(); DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }
    private static String fmt(float v) { return String.format(Locale.ROOT, "%.2f", v); }
    /**
     * Example: trim("abcdefgh", 5) returns "abcd…", keeping n - 1 characters plus the ellipsis.
     */
    private static String trim(String s, int n) { if (s == null) return ""; return s.length() <= n ? s : s.substring(0, Math.max(1, n - 1)) + "…"; }
    /**
     * Drops any namespace before the first colon and any path before the last slash: "a:b/c"
     * becomes "c".
     */
    private static String shortId(String s) { if (s == null) return ""; int colon = s.indexOf(':'); String p = colon >= 0 ? s.substring(colon + 1) : s; int slash = p.lastIndexOf('/'); return slash >= 0 ? p.substring(slash + 1) : p; }
    private static final class ParticleAnimatorLauncher {
        /**
         * Opens the particle animator for the selected entity only if it is a living entity in the
         * loaded client level; otherwise it shows a message to the local player.
         */
        static void openParticleAnimator(Screen parent) {
            Minecraft mc = Minecraft.m_91087_();
            Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(DebugTraceController.selectedEntityId());
            if (e instanceof LivingEntity living) mc.m_91152_(new ParticleAnimatorScreen(living, parent));
            else if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("Selected boss is not loaded."), true);
        }
    }
}

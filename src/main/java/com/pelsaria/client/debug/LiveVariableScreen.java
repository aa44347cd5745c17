/*
 * Lays out a two-column console for one entity: a searchable, category-filtered list of up to
 * seven variable rows on the left, and details and editing controls for the chosen variable on the
 * right. Displayed values come from LiveVariableClientState. Every edit is sent to the server as a
 * LiveVariableActionPacket and nothing is changed locally, so the display changes only after a new
 * state packet raises the cache version, which the tick method watches. Search text, category,
 * nudge multiplier and scroll are static so they survive reopening, while the selected variable is
 * stored per entity UUID in LiveVariableWandClient.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.network.LiveVariableActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.lwjgl.glfw.GLFW;

/**
 * Interactive screen for real-time variable tuning.
 */
public final class LiveVariableScreen extends Screen {

    /**
     * Static so the next screen instance starts with the same search, category, multiplier and
     * scroll. stepMultiplierIndex values 0, 1 and 2 stand for ×0.1, ×1 and ×10.
     */
    private static String lastSearch = "";
    private static String lastCategory = "ALL";
    private static int stepMultiplierIndex = 1;
    private static int lastScroll = 0;

    private final int entityId; private final UUID entityUuid;
    /**
     * scroll is the filtered-list index of the first visible row; an empty selectedId means
     * nothing has been chosen yet.
     */
    private EditBox search, valueBox; private int scroll = lastScroll; private String selectedId = "";
    /**
     * seenVersion starts at -1, so the first tick after opening always sees a newer cache version.
     * confirmResetAll arms the two-press reset of all variables.
     */
    private long seenVersion = -1L; private boolean filterDirty; private boolean confirmResetAll;
    private static final int ROWS = 7; private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    public LiveVariableScreen(int entityId, UUID uuid) {
        super(Component.m_237113_("PelsaRia Live Variable Console")); this.entityId = entityId; this.entityUuid = uuid;
        this.selectedId = LiveVariableWandClient.remembered(uuid);
    }

    /**
     * Tries the numeric id first and then scans for an entity with a matching UUID. Returns null
     * while either the client or its world is unset.
     */
    private LivingEntity selected() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        Entity found = f_96541_.f_91073_.m_6815_(entityId);
        if (found instanceof LivingEntity living) return living;
        for (Entity entity : f_96541_.f_91073_.m_104735_())
            if (entityUuid.equals(entity.m_20148_()) && entity instanceof LivingEntity living) return living;
        return null;
    }
    private List<LiveVariableController.Variable> all() {
        LivingEntity target = selected(); return target == null ? List.of() : LiveVariableController.definitions(target);
    }
    /**
     * Always starts with ALL, followed by each category once in definition order.
     */
    private List<String> categories() { Set<String> set = new LinkedHashSet<>(); set.add("ALL"); for (var var : all()) set.add(var.category()); return new ArrayList<>(set); }
    /**
     * Until m_7856_ has created the search box, the saved lastSearch is used. A non-empty query
     * matches case-insensitively against label, id or description, so "spd" matches a variable
     * whose id contains it even when the label does not.
     */
    private List<LiveVariableController.Variable> filtered() {
        String query = search == null ? lastSearch : search.m_94155_(); String lower = query.trim().toLowerCase(Locale.ROOT);
        List<LiveVariableController.Variable> out = new ArrayList<>();
        for (var var : all()) {
            if (!"ALL".equals(lastCategory) && !var.category().equals(lastCategory)) continue;
            if (!lower.isEmpty() && !var.label().toLowerCase(Locale.ROOT).contains(lower) && !var.id().toLowerCase(Locale.ROOT).contains(lower) && !var.description().toLowerCase(Locale.ROOT).contains(lower)) continue;
            out.add(var);
        }
        return out;
    }
    /**
     * selectedId is looked up among all definitions, so it stays chosen even when the current
     * filter hides it. Otherwise the fallback is the filtered row at scroll, capped to the last
     * row.
     */
    private LiveVariableController.Variable chosen() {
        for (var var : all()) if (var.id().equals(selectedId)) return var;
        List<LiveVariableController.Variable> rows = filtered(); return rows.isEmpty() ? null : rows.get(Math.min(scroll, rows.size() - 1));
    }
    /**
     * Both helpers read the cache by this screen's numeric entity id. With no cached entry the
     * value is the definition default and overridden is false.
     */
    private float value(LiveVariableController.Variable definition) {
        LiveVariableClientState.Value value = LiveVariableClientState.get(entityId, definition.id()); return value == null ? definition.defaultValue() : value.value();
    }
    private boolean overridden(LiveVariableController.Variable definition) {
        LiveVariableClientState.Value value = LiveVariableClientState.get(entityId, definition.id()); return value != null && value.overridden();
    }
    /**
     * Layout example: at a screen width of 1000, panelWidth is 520 and listWidth is min(245,
     * max(190, 260)) = 245, so the right column starts at 6 + 245 + 12 = 263 with width 263. At
     * width 400, panelWidth 382 gives listWidth 191.
     */
    private int panelWidth() { return Math.min(520, f_96543_ - 18); }
    private int panelLeft() { return 6; } private int panelTop() { return Math.max(8, (f_96544_ - 326) / 2); }
    private int listWidth() { return Math.min(245, Math.max(190, panelWidth() / 2)); }

    /**
     * Every widget is built from the current state, so the category, selection, multiplier and
     * confirm labels are fixed at the moment they are built.
     */
    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid); m_169413_(); tooltips.clear();
        int width = panelWidth(); int left = panelLeft(); int top = panelTop(); int listW = listWidth();
        int interactionLeft = left + listW + 12; int interactionW = width - listW - 12;
        search = new EditBox(f_96547_, left + 8, top + 34, listW - 16, 20, Component.m_237113_("Search variables"));
        search.m_94144_(lastSearch); search.m_257771_(Component.m_237113_("Search label, ID, or description..."));
        // The responder only marks filterDirty; the widget work happens on the next tick rather
        // than inside the text callback.
        search.m_94151_(value -> { lastSearch = value; scroll = 0; filterDirty = true; }); m_142416_(search);

        List<String> categories = categories();
        // A saved category that the current target lacks falls back to ALL, so the indexOf calls
        // below never return -1.
        if (!categories.contains(lastCategory)) lastCategory = "ALL";
        // floorMod wraps backwards, so from ALL at index 0 with four categories this moves to
        // index 3. The middle button and ">" both step forward, with % wrapping the last category
        // back to ALL.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> { int i = categories.indexOf(lastCategory); lastCategory = categories.get(Math.floorMod(i - 1, categories.size())); scroll = 0; m_232761_(); }).m_252987_(left + 8, top + 59, 25, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Category: " + lastCategory), button -> { int i = categories.indexOf(lastCategory); lastCategory = categories.get((i + 1) % categories.size()); scroll = 0; m_232761_(); }).m_252987_(left + 37, top + 59, listW - 74, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> { int i = categories.indexOf(lastCategory); lastCategory = categories.get((i + 1) % categories.size()); scroll = 0; m_232761_(); }).m_252987_(left + listW - 33, top + 59, 25, 18).m_253136_());

        // With 10 rows and 7 visible, scroll is clamped to 0..3; with 7 or fewer rows it is 0.
        List<LiveVariableController.Variable> rows = filtered(); scroll = Mth.m_14045_(scroll, 0, Math.max(0, rows.size() - ROWS));
        int y = top + 84;
        for (int i = 0; i < ROWS; i++) {
            int index = scroll + i; if (index >= rows.size()) break;
            LiveVariableController.Variable var = rows.get(index); boolean active = var.id().equals(selectedId);
            // Row text example: an overridden value of 2.5 shows as "* Label  2.5", and a
            // non-overridden one starts with two spaces so labels stay aligned.
            String line = (overridden(var) ? "* " : "  ") + var.label() + "  " + format(value(var));
            Button button = Button.m_253074_(Component.m_237113_(line), b -> { selectedId = var.id(); LiveVariableWandClient.remember(entityUuid, selectedId); m_232761_(); }).m_252987_(left + 8, y + i * 27, listW - 16, 22).m_253136_();
            // The button for the selected row is built with f_93623_ false, and all other rows
            // with true.
            button.f_93623_ = !active; m_142416_(button);
        }

        LiveVariableController.Variable chosen = chosen();
        if (chosen != null) {
            // When nothing was remembered, the fallback row becomes the selection and is
            // remembered for this entity.
            if (selectedId.isEmpty()) { selectedId = chosen.id(); LiveVariableWandClient.remember(entityUuid, selectedId); }
            int info = top + 54; float cur = value(chosen);
            valueBox = new EditBox(f_96547_, interactionLeft, info + 79, interactionW, 20, Component.m_237113_("Exact value"));
            valueBox.m_94144_(trim(cur)); valueBox.m_94199_(24); m_142416_(valueBox);
            m_142416_(Button.m_253074_(Component.m_237113_("- Step"), b -> nudge(chosen, -1)).m_252987_(interactionLeft, info + 105, (interactionW - 6) / 2, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("+ Step"), b -> nudge(chosen, 1)).m_252987_(interactionLeft + (interactionW + 6) / 2, info + 105, (interactionW - 6) / 2, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Apply Exact Value"), b -> applyBox(chosen)).m_252987_(interactionLeft, info + 131, interactionW, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Reset to Code Default"), b -> send(LiveVariableActionPacket.RESET, chosen.id(), 0F)).m_252987_(interactionLeft, info + 157, interactionW, 20).m_253136_());
            // Cycles the multiplier index 0 → 1 → 2 → 0.
            m_142416_(Button.m_253074_(Component.m_237113_("Nudge Step ×" + stepMultiplierLabel()), b -> { stepMultiplierIndex = (stepMultiplierIndex + 1) % 3; m_232761_(); }).m_252987_(interactionLeft, info + 183, interactionW, 20).m_253136_());
        }

        int small = (listW - 20) / 2;
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> send(LiveVariableActionPacket.REQUEST, "", 0F)).m_252987_(left + 8, top + 286, small, 20).m_253136_());
        // The first press only arms confirmation and relabels the button. The second press sends
        // RESET_ALL and disarms it.
        m_142416_(Button.m_253074_(Component.m_237113_(confirmResetAll ? "Confirm Reset ALL" : "Reset ALL"), b -> { if (confirmResetAll) { confirmResetAll = false; send(LiveVariableActionPacket.RESET_ALL, "", 0F); } else { confirmResetAll = true; m_232761_(); } }).m_252987_(left + 12 + small, top + 286, listW - 20 - small, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("← Debug Hub"), b -> DebugWandClient.openHub(entityId, entityUuid)).m_252987_(interactionLeft, top + 286, interactionW, 20).m_253136_());
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    /**
     * Works from the cached value, not the box text. For example, with step 0.05, the ×10
     * multiplier and m_96638_ true, one "+ Step" press adds 0.05 × 10 × 10 = 5, then the result is
     * clamped to min..max before SET is sent.
     */
    private void nudge(LiveVariableController.Variable variable, int direction) {
        float multiplier = stepMultiplier() * (m_96638_() ? 10F : 1F);
        send(LiveVariableActionPacket.SET, variable.id(), Mth.m_14036_(value(variable) + direction * variable.step() * multiplier, variable.min(), variable.max()));
    }
    private static float stepMultiplier() { return stepMultiplierIndex == 0 ? 0.1F : stepMultiplierIndex == 2 ? 10F : 1F; }
    private static String stepMultiplierLabel() { return stepMultiplierIndex == 0 ? "0.1" : stepMultiplierIndex == 2 ? "10" : "1"; }
    /**
     * Trims and parses the box text. NaN or infinite input is dropped without a message, finite
     * input is clamped to the variable's range before sending, and unparseable text produces a red
     * "Invalid number" message through f_91074_.m_5661_.
     */
    private void applyBox(LiveVariableController.Variable variable) {
        if (valueBox == null) return;
        try { float parsed = Float.parseFloat(valueBox.m_94155_().trim()); if (Float.isFinite(parsed)) send(LiveVariableActionPacket.SET, variable.id(), Mth.m_14036_(parsed, variable.min(), variable.max())); }
        catch (NumberFormatException ignored) { if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237113_("Invalid number: " + valueBox.m_94155_()).m_130940_(ChatFormatting.RED), true); }
    }
    private void send(int action, String id, float value) { ModNetwork.CHANNEL.sendToServer(new LiveVariableActionPacket(entityId, action, id, value)); }
    @Override public boolean m_7043_() { return false; }
    /**
     * A pending filter change takes priority over cache updates on that tick, and the search box
     * is focused again afterwards. A newer cache version is acted on only while the exact-value
     * box is unfocused, so a server update cannot replace text being typed; seenVersion catches up
     * on a later tick.
     */
    @Override public void m_86600_() { super.m_86600_(); if (filterDirty) { filterDirty = false; m_232761_(); if (search != null) search.m_93692_(true); } else { long version = LiveVariableClientState.version(); if (version != seenVersion && (valueBox == null || !valueBox.m_93696_())) { seenVersion = version; m_232761_(); } } }
    /**
     * Only the left list column scrolls. Each wheel event moves one row against the sign of delta
     * and is clamped the same way as in m_7856_.
     */
    @Override public boolean m_6050_(double x, double y, double delta) { List<LiveVariableController.Variable> rows = filtered(); if (x >= panelLeft() && x <= panelLeft() + listWidth()) { scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, Math.max(0, rows.size() - ROWS)); m_232761_(); return true; } return super.m_6050_(x, y, delta); }
    /**
     * Ctrl+F focuses search. Enter applies the exact value only while that box has focus.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_F && (mods & GLFW.GLFW_MOD_CONTROL) != 0 && search != null) { search.m_93692_(true); return true; }
        if (key == GLFW.GLFW_KEY_ENTER && valueBox != null && valueBox.m_93696_()) { LiveVariableController.Variable chosen = chosen(); if (chosen != null) applyBox(chosen); return true; }
        // If the selection is not in the filtered list, current stays 0, so Down selects row 1 and
        // Up selects row 0. Afterwards scroll shifts just enough to keep the new row among the
        // seven visible; for example, moving to row 9 with scroll 2 sets scroll to 3.
        if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && !search.m_93696_() && (valueBox == null || !valueBox.m_93696_())) { List<LiveVariableController.Variable> rows = filtered(); if (!rows.isEmpty()) { int current = 0; for (int i = 0; i < rows.size(); i++) if (rows.get(i).id().equals(selectedId)) { current = i; break; } current = Mth.m_14045_(current + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1), 0, rows.size() - 1); selectedId = rows.get(current).id(); LiveVariableWandClient.remember(entityUuid, selectedId); if (current < scroll) scroll = current; if (current >= scroll + ROWS) scroll = current - ROWS + 1; m_232761_(); return true; } }
        return super.m_7933_(key, scan, mods);
    }
    /**
     * Draws the panel, divider and text first and the widgets afterwards through super, with
     * tooltips last so they appear above both.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        int width = panelWidth(); int left = panelLeft(); int top = panelTop(); int listW = listWidth(); int interactionLeft = left + listW + 12; int interactionW = width - listW - 12;
        DevUiStyle.panel(g, left, top, left + width, Math.min(f_96544_ - 4, top + 316));
        g.m_280509_(left + listW + 5, top + 28, left + listW + 6, top + 278, 0xFF8B63A0);
        g.m_280614_(f_96547_, f_96539_, left + 8, top + 9, 0xFFF2F3F7, false);
        LivingEntity target = selected(); g.m_280614_(f_96547_, target == null ? Component.m_237113_("Target unloaded") : target.m_5446_(), left + 8, top + 21, target == null ? 0xFFFF7777 : 0xFFBFE7FF, false);
        // The count is the number of filtered rows, not the number of all definitions.
        List<LiveVariableController.Variable> rows = filtered(); g.m_280056_(f_96547_, rows.size() + " variables  |  * = overridden", left + 8, top + 275, 0xA0A0A0, false);
        LiveVariableController.Variable chosen = chosen();
        if (chosen != null) {
            g.m_280056_(f_96547_, chosen.label(), interactionLeft, top + 36, 0xFFFFFF, false);
            g.m_280056_(f_96547_, chosen.category() + "  •  " + chosen.id(), interactionLeft, top + 48, 0xA9A9C5, false);
            int y = top + 62; for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(chosen.description()), interactionW)) { g.m_280649_(f_96547_, line, interactionLeft, y, 0xCFCFD8, false); y += 10; }
            float cur = value(chosen); g.m_280056_(f_96547_, "LIVE: " + format(cur) + " " + chosen.unit(), interactionLeft, top + 174, overridden(chosen) ? 0x80FF9C : 0xD0D0D0, false);
            g.m_280056_(f_96547_, "Default: " + format(chosen.defaultValue()) + "   Range: " + format(chosen.min()) + " .. " + format(chosen.max()), interactionLeft, top + 186, 0xA0A0A0, false);
            g.m_280056_(f_96547_, "Base step: " + format(chosen.step()) + " • Nudge ×" + stepMultiplierLabel() + " • Shift = another ×10", interactionLeft, top + 198, 0xA0A0A0, false);
            g.m_280056_(f_96547_, overridden(chosen) ? "OVERRIDE ACTIVE" : "USING CODE DEFAULT", interactionLeft, top + 216, overridden(chosen) ? 0xFF80FF9C : 0xFFBFE7FF, false);
        }
        int footerY = Math.min(f_96544_ - 20, top + 310); DevUiStyle.footer(g, left, footerY - 3, left + width, Math.min(f_96544_ - 4, footerY + 15)); g.m_280056_(f_96547_, "Ctrl+F search • wheel list • ↑/↓ select • Enter exact • Shift coarse", left + 8, footerY + 3, 0xFF9DA4AF, false);

        super.m_88315_(g, mx, my, partial); DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tooltips);
    }
    /**
     * Values within 0.0001 of an integer print as that integer (2.00004 → "2"). Others use three
     * decimals with trailing zeros and a bare dot removed, so 1.25 prints as "1.25" and 0.1 as
     * "0.1".
     */
    private static String format(float value) { return Math.abs(value - Math.round(value)) < 0.0001F ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", ""); }
    private static String trim(float value) { return format(value); }
    /**
     * Saves scroll into lastScroll so reopening starts at the same place. It then reports the
     * screen to DebugWandClient with DebugWandClient's current target UUID rather than this
     * screen's own.
     */
    @Override public void m_7379_() { lastScroll = scroll; DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid()); super.m_7379_(); }
}

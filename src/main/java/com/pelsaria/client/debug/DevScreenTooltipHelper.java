/*
 * Keeps per-screen lists of (widget, action, effect) tooltip entries and draws one tooltip a
 * frame, for the first visible hovered entry. add() records authored text, and auto() fills in an
 * entry for each remaining active Button by matching keywords in its label. Hover timing is kept
 * in static fields shared by every screen that uses this class, and render() resets it whenever
 * nothing listed is hovered.
 */
package com.pelsaria.client.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared tooltip helper for development screens.
 *
 * Tooltips are rendered manually by the screen after its widgets. They appear immediately while Shift is held.
 * Otherwise the same hovered widget must stay hovered for about 0.35 seconds, measured with System.nanoTime().
 */
public final class DevScreenTooltipHelper {
    private static final long HOVER_DELAY_NS = 350_000_000L;
    /**
     * Compared by identity: a rebuilt screen creates new widgets, so hovering one restarts the
     * delay.
     */
    private static AbstractWidget lastHoveredWidget;
    private static long hoverStartNanos;

    public record Entry(AbstractWidget widget, String action, String effect) {}

    private DevScreenTooltipHelper() {}

    /**
     * A null or blank action drops the entry, which leaves the widget open to a generated tip from
     * auto(). A null effect becomes "", which render() treats as having no effect lines.
     */
    public static <T extends AbstractWidget> T add(List<Entry> entries, T widget, String action, String effect) {
        if (action != null && !action.isBlank()) {
            entries.add(new Entry(widget, action, effect == null ? "" : effect));
        }
        return widget;
    }

    /**
     * Existing authored tips win; every other active button gets a generic description based on its label.
     */
    public static void auto(List<Entry> entries, Iterable<? extends GuiEventListener> children) {
        // Skips non-Button children and buttons whose f_93623_ is false. Existing entries are
        // matched by identity, so only buttons without an entry get one, and a blank label becomes
        // "Button".
        for (GuiEventListener child : children) {
            if (!(child instanceof Button button) || !button.f_93623_) continue;
            boolean exists = false;
            for (Entry entry : entries) if (entry.widget() == button) { exists = true; break; }
            if (exists) continue;
            String label = button.m_6035_().getString();
            entries.add(new Entry(button, label.isBlank() ? "Button" : label, autoEffect(label)));
        }
    }

    /**
     * The first match wins, so order matters: "reset all" must come before "reset", and "Save
     * Presets" gets the save text. " on" and " off" need a leading space, so "Sound off" matches
     * but a bare "on" does not.
     */
    private static String autoEffect(String label) {
        String s = label == null ? "" : label.toLowerCase(Locale.ROOT);
        if (s.contains("hub")) return "Returns to the central Boss Debug Wand tool menu.";
        if (s.contains("force") || s.contains("trace") || s.contains("capture")) return "Runs the selected boss action for preview/testing; registered ability hooks are already available without playing it.";
        if (s.contains("save")) return "Saves the current tool's authored values to its development project.";
        if (s.contains("export")) return "Exports the current authored data through the development-pack workflow.";
        if (s.contains("reset all")) return "Restores every value in this tool to its default state.";
        if (s.contains("reset")) return "Restores this value or selection to its default state.";
        if (s.contains("refresh")) return "Requests the latest live values so the screen matches the loaded boss.";
        if (s.contains("copy")) return "Copies the selected value or resource so it can be reused.";
        if (s.contains("paste")) return "Applies the most recently copied value here.";
        if (s.contains("apply")) return "Applies the value shown by this control.";
        if (s.contains("play")) return "Starts preview playback.";
        if (s.contains("pause")) return "Pauses preview playback at the current frame.";
        if (s.contains("loop")) return "Controls whether this preview repeats when it reaches the end.";
        if (s.contains("enabled") || s.contains(" on") || s.contains(" off")) return "Turns this option on or off.";
        if (s.equals("<") || s.contains("previous") || s.startsWith("< ")) return "Moves to the previous item in this tool.";
        if (s.equals(">") || s.contains("next") || s.endsWith(" >")) return "Moves to the next item in this tool.";
        if (s.startsWith("-") || s.endsWith(" -") || s.contains("- step")) return "Decreases this value by one editor step.";
        if (s.startsWith("+") || s.endsWith(" +") || s.contains("+ step")) return "Increases this value by one editor step.";
        if (s.contains("category")) return "Changes which group of values is shown.";
        if (s.contains("presets")) return "Opens saved before/after development states for comparison.";
        return "Uses this control in the current development tool. Hover the focused controls for more specific guidance.";
    }

    public static void render(GuiGraphics g, Font font, int screenWidth, int screenHeight, int mouseX, int mouseY,
            List<Entry> entries) {
        Entry hovered = null;
        // List order decides which entry shows when widgets overlap.
        for (Entry entry : entries) {
            AbstractWidget widget = entry.widget();
            if (widget.f_93624_ && widget.m_5953_(mouseX, mouseY)) {
                hovered = entry;
                break;
            }
        }
        if (hovered == null) {
            lastHoveredWidget = null;
            hoverStartNanos = 0L;
            return;
        }

        long now = System.nanoTime();
        // A newly hovered widget starts the timer and shows only if m_96638_() is true. The same
        // widget then waits until 350 ms have passed.
        if (lastHoveredWidget != hovered.widget()) {
            lastHoveredWidget = hovered.widget();
            hoverStartNanos = now;
            if (!Screen.m_96638_()) return;
        } else if (!Screen.m_96638_() && now - hoverStartNanos < HOVER_DELAY_NS) {
            return;
        }

        // Clamped to 120..260, so a 200 px screen wraps at 164.
        int wrapWidth = Math.max(120, Math.min(260, screenWidth - 36));
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(font.m_92923_(Component.m_237113_(hovered.action()), wrapWidth));
        // Marks where the action lines end, so they can be coloured apart from the effect lines.
        int actionLines = lines.size();
        if (!hovered.effect().isBlank()) {
            lines.addAll(font.m_92923_(Component.m_237113_(hovered.effect()), wrapWidth));
        }

        int maxWidth = 0;
        for (FormattedCharSequence line : lines) maxWidth = Math.max(maxWidth, font.m_92724_(line));
        int lineHeight = 10;
        int boxW = maxWidth + 10;
        // Ten px per line plus 8 of padding: two lines give a height of 28.
        int boxH = lines.size() * lineHeight + 8;

        int preferredX = mouseX + 12;
        // If the box would cross the right edge with a 6 px margin, it flips to the left of the
        // cursor. The next check does the same vertically.
        if (preferredX + boxW + 6 > screenWidth) preferredX = mouseX - boxW - 16;
        int preferredY = mouseY + 12;
        if (preferredY + boxH + 6 > screenHeight) preferredY = mouseY - boxH - 16;
        // After flipping, the box is clamped to a 6 px margin. If it is wider than the screen, the
        // max(6, …) wins and it sits at the left edge.
        int x = Math.max(6, Math.min(preferredX, screenWidth - boxW - 6));
        int y = Math.max(6, Math.min(preferredY, screenHeight - boxH - 6));

        // The push and the 500 shift on the third axis are undone by m_85849_ at the end, so only
        // this tooltip is drawn above the widgets.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0f, 0.0f, 500.0f);
        // Two outer frames, the fill, then 1 px accent lines along the top and bottom.
        g.m_280509_(x - 3, y - 3, x + boxW + 3, y + boxH + 3, 0xFF09090D);
        g.m_280509_(x - 2, y - 2, x + boxW + 2, y + boxH + 2, 0xFF342A3B);
        g.m_280509_(x, y, x + boxW, y + boxH, 0xFF111118);
        g.m_280509_(x, y, x + boxW, y + 1, 0xFFB783CC);
        g.m_280509_(x, y + boxH - 1, x + boxW, y + boxH, 0xFF654C73);

        int yy = y + 4;
        for (int i = 0; i < lines.size(); i++) {
            // Action lines are white and effect lines a muted grey, split at actionLines.
            g.m_280649_(font, lines.get(i), x + 5, yy, i < actionLines ? 0xFFFFFFFF : 0xFFD5D0DB, true);
            yy += lineHeight;
        }
        g.m_280168_().m_85849_();
    }
}

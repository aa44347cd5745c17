/*
 * Holds the shared colour constants and drawing helpers that the development panels use. The
 * helpers only issue calls on the given GuiGraphics and Font, so they keep no state of their own.
 */
package com.pelsaria.client.debug;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** One small palette/helper set shared by the development panels. */
public final class DevUiStyle {
    public static final int PANEL = 0xF214141A;
    public static final int PANEL_ALT = 0xF0191921;
    public static final int HEADER = 0xF022222C;
    public static final int FOOTER = 0xF0090910;
    public static final int ACCENT = 0xFF8B63A0;
    public static final int PRIMARY = 0xFFF2F3F7;
    public static final int MUTED = 0xFF9DA4AF;
    public static final int CONTEXT = 0xFFBFE7FF;
    public static final int GOOD = 0xFF80FF9C;
    public static final int WARN = 0xFFFFC66D;
    public static final int DANGER = 0xFFFF7777;

    private DevUiStyle() {}

    /**
     * Fills the whole box with PANEL, then draws 2-pixel ACCENT strips along the inner left and
     * right edges. The strips are drawn second so they paint over the fill.
     */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, PANEL);
        g.m_280509_(x0, y0, x0 + 2, y1, ACCENT);
        g.m_280509_(x1 - 2, y0, x1, y1, ACCENT);
    }

    public static void section(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, PANEL_ALT);
    }

    public static void footer(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, FOOTER);
    }

    /**
     * Draws an 18-pixel-high HEADER strip with the label in MUTED at x+6. The value goes in
     * CONTEXT at x+8 plus the label's width, which leaves a 2-pixel gap after the label.
     */
    public static void context(GuiGraphics g, Font font, Component label, Component value,
                               int x, int y, int right) {
        g.m_280509_(x, y, right, y + 18, HEADER);
        g.m_280614_(font, label, x + 6, y + 5, MUTED, false);
        int valueX = x + 8 + font.m_92852_(label);
        g.m_280614_(font, value, valueX, y + 5, CONTEXT, false);
    }

    /**
     * Keeps the result at or under maxChars by turning the last kept character into "…". For
     * example, trim("abcdef", 4) gives "abc…". Math.max(1, …) keeps at least one character, so a
     * maxChars of 0 or 1 on longer text gives two characters, such as "a…".
     */
    public static String trim(String text, int maxChars) {
        if (text == null) return "";
        return text.length() <= maxChars ? text : text.substring(0, Math.max(1, maxChars - 1)) + "…";
    }
}

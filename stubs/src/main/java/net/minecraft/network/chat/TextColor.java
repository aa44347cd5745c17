/** Stand-in for Minecraft's TextColor: only what this mod uses, plain behaviour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }

    /** The colour of a colour format (null for the other formats). */
    static TextColor hostOf(ChatFormatting format) { return format.m_126665_() == null ? null : new TextColor(format.m_126665_()); }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}

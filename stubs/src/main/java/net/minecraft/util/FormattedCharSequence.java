/** Stand-in for Minecraft's FormattedCharSequence: only what this mod uses, plain behaviour. */
package net.minecraft.util;

/** A piece of display text; the stand-in keeps just its characters. */
public interface FormattedCharSequence {
    String hostText();

    static FormattedCharSequence hostOf(String text) { return () -> text; }
}

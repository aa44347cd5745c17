/** Stand-in for Minecraft's Font: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Fixed-width text measure: every character is 6 pixels wide. */
public class Font {
    public static final int HOST_CHAR_WIDTH = 6;

    /**
     * Each character counts six pixels, unlike Minecraft, which sums each glyph's own width.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * HOST_CHAR_WIDTH; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.hostText()); }

    /** Word wrap at the width; a word longer than the width is cut. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        // Wrapping counts characters, not measured glyph widths as Minecraft does.
        int per = Math.max(1, width / HOST_CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > per) {
                    if (line.length() > 0) { out.add(FormattedCharSequence.hostOf(line.toString())); line.setLength(0); }
                    out.add(FormattedCharSequence.hostOf(word.substring(0, per)));
                    word = word.substring(per);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > per) {
                    out.add(FormattedCharSequence.hostOf(line.toString())); line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(FormattedCharSequence.hostOf(line.toString()));
        }
        return out;
    }
}

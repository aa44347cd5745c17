/** Stand-in for Minecraft's EditBox: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Keeps its text (up to the max length) and tells the responder of changes; a click focuses it. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(value);
    }
    public String m_94155_() { return value; }
    public void m_94199_(int max) { maxLength = max; if (value.length() > max) m_94144_(value.substring(0, max)); }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_257771_(Component hint) { this.hint = hint; }

    @Override public void m_5716_(double mx, double my) { m_93692_(true); }
}

/** Stand-in for Minecraft's AbstractWidget: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A box with a message; a left click inside an active, visible widget runs onClick. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int x, y;
    private Component message;
    private boolean focused;
    protected boolean f_93622_;
    public boolean f_93624_ = true;
    public boolean f_93623_ = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    @Override public boolean m_93696_() { return focused; }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // Only the hover flag is tracked; Minecraft also draws the widget here.
        f_93622_ = m_5953_(mouseX, mouseY);
    }

    @Override
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mx, my)) return false;
        // Minecraft plays the click sound first; this stub does not.
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mx, double my) { }
}

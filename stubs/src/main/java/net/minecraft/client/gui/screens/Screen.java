/** Stand-in for Minecraft's Screen: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Keeps its widgets; init runs with the window's fixed size; clicks and keys go to the widgets. */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }


    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        this.focused = null;
        m_7856_();
    }


    protected void m_7856_() { }
    protected void m_232761_() { m_169413_(); m_7856_(); }
    public void m_86600_() { }
    public void m_7861_() { }
    public boolean m_7043_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected void m_169413_() { children.clear(); renderables.clear(); }

    public List<? extends GuiEventListener> m_6702_() { return children; }
    public GuiEventListener m_7222_() { return focused; }
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }
    @Override public void m_93692_(boolean focused) { }
    @Override public boolean m_93696_() { return true; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(x, y, button)) { m_7522_(child); return true; }
        }
        return false;
    }
    /**
     * Release and drag go to the focused child; Minecraft sends release to the child under the
     * mouse and drags only with button 0 while dragging.
     */
    @Override public boolean m_6348_(double x, double y, int button) { return focused != null && focused.m_6348_(x, y, button); }
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { return focused != null && focused.m_7979_(x, y, button, dx, dy); }
    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Every child under the mouse is tried in turn; Minecraft asks only the first.
        for (GuiEventListener child : new ArrayList<>(children)) if (child.m_5953_(x, y) && child.m_6050_(x, y, delta)) return true;
        return false;
    }
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape always closes and no key moves focus; Minecraft checks shouldCloseOnEsc and moves
        // focus with Tab and the arrows.
        if (key == GLFW.GLFW_KEY_ESCAPE) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scan, mods);
    }

    public static boolean m_96638_() { return InputConstants.HOST_DOWN.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.HOST_DOWN.contains(GLFW.GLFW_KEY_RIGHT_SHIFT); }
    public static boolean m_96637_() { return InputConstants.HOST_DOWN.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.HOST_DOWN.contains(GLFW.GLFW_KEY_RIGHT_CONTROL); }
}

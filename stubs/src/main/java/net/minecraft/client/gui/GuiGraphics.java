/** Stand-in for Minecraft's GuiGraphics: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Draws nothing; keeps a real pose stack and answers text widths like the font. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.minecraft = minecraft; this.buffers = buffers; }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    /**
     * Fill, scissor, flush, text and texture calls draw nothing here, unlike Minecraft, which
     * renders them; the text calls just return x plus the font width.
     */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) { }
    public void m_280588_(int x0, int y0, int x1, int y1) { }
    public void m_280618_() { }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.m_92724_(text); }
    public void m_280137_(Font font, String text, int x, int y, int color) { }
    public void m_280653_(Font font, Component text, int x, int y, int color) { }
    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) { }
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int tw, int th) { }
}

/** Stand-in for Minecraft's KeyboardHandler: only what this mod uses, plain behaviour. */
package net.minecraft.client;

/** Keeps the clipboard text (there is no system clipboard here). */
public class KeyboardHandler {
    private String clipboard = "";
    public void m_90911_(String text) { this.clipboard = text == null ? "" : text; }
    public String hostClipboard() { return clipboard; }
}

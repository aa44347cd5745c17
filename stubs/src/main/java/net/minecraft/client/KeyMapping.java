/** Stand-in for Minecraft's KeyMapping: only what this mod uses, plain behaviour. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name; this.category = category; this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
    }

    public void m_7249_(boolean down) { this.down = down; }
    public boolean m_90857_() { return down; }
    /**
     * Ignores scanCode; Minecraft matches by scan code when keyCode is unknown.
     */
    public boolean m_90832_(int keyCode, int scanCode) { return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode; }
    public InputConstants.Key getKey() { return key; }
}

/** Stand-in for Minecraft's Window: only what this mod uses, plain behaviour. */
package com.mojang.blaze3d.platform;

/** A fixed 1920x1080 window at GUI scale 4 (480x270 scaled); there is no real window. */
public final class Window {
    public long m_85439_() { return 0L; }
    public int m_85445_() { return 480; }
    public int m_85446_() { return 270; }
}

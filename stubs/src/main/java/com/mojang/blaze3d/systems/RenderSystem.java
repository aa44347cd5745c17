/** Stand-in for Minecraft's RenderSystem: only what this mod uses, plain behaviour. */
package com.mojang.blaze3d.systems;

/** Render state calls; the stand-in has no GPU, so they do nothing. */
public final class RenderSystem {
    private RenderSystem() { }
    public static void disableDepthTest() { }
    public static void enableDepthTest() { }
    public static void depthMask(boolean flag) { }
}

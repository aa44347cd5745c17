/*
 * Plays a short client effect once trigger() sets a shared tick counter to DURATION. The tick
 * handler counts it down once per client tick in the END phase, and three render hooks read it to
 * sway the camera, narrow the field of view and draw a tinted veil with moving rectangular frames.
 * Each hook returns early once the counter reaches zero. Calling trigger() again during a run
 * restarts the full 30 ticks.
 */
package com.pelsaria.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Short camera sway, FOV squeeze and screen veil played after {@link #trigger()}. */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class CatheryllaFatePreludeEffect {
    public static final int DURATION = 30;
    /**
     * Remaining ticks of the effect, where zero means idle; only trigger() and tick() write it.
     */
    private static int ticks;

    private CatheryllaFatePreludeEffect() {
    }

    public static void trigger() {
        ticks = DURATION;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !Minecraft.m_91087_().m_91104_() && ticks > 0) {
            ticks--;
        }
    }

    private static float progress(double partial) {
        // Example: with 20 ticks left and a partial tick of 0.5, the ratio is (30 - 20 + 0.5) / 30
        // = 0.35, which is then passed to Mth.m_14008_ with bounds 0 and 1.
        return (float) Mth.m_14008_((DURATION - ticks + partial) / DURATION, 0.0, 1.0);
    }

    private static float envelope(float p) {
        // All three hooks multiply their strength by this value, so it sets how the whole effect
        // builds and fades over time.
        return Mth.m_14031_(p * 3.1415927F);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (ticks <= 0) return;
        float p = progress(event.getPartialTick());
        float e = envelope(p);
        // Each axis oscillates at its own frequency (0.72, 0.55, 0.47), so yaw, pitch and roll do
        // not move in lockstep.
        double age = DURATION - ticks + event.getPartialTick();
        event.setYaw((float) (event.getYaw() + Math.sin(age * 0.72D) * 5.8D * e));
        // The downward tilt grows from 5 to 23 degrees as p goes from 0 to 1, and a 3.6 degree
        // cosine wobble is added on top.
        event.setPitch((float) (event.getPitch() - (5.0D + 18.0D * p) * e
                + Math.cos(age * 0.55D) * 3.6D * e));
        event.setRoll((float) (event.getRoll() + Math.sin(age * 0.47D) * 10.5D * e));
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        if (ticks <= 0) return;
        // Progress is sampled at partial 0 and the pulse uses whole ticks, so the FOV changes once
        // per tick rather than once per frame.
        float p = progress(0.0D);
        float e = envelope(p);
        double pulse = Math.sin((DURATION - ticks) * 0.58D) * 0.028D * e;
        // Example: with e at 1 and no pulse, the FOV is multiplied by 0.78.
        double fovScale = 1.0D - 0.22D * e + pulse;
        event.setFOV(event.getFOV() * fovScale);
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        if (ticks <= 0) return;
        float p = progress(event.getPartialTick());
        float e = envelope(p);
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();
        // The veil's alpha is 82 times e, passed through Mth.m_14045_ with bounds 0 and 92.
        int veil = Mth.m_14045_((int) (82.0F * e), 0, 92);
        g.m_280509_(0, 0, w, h, (veil << 24) | 0x140624);

        for (int i = 0; i < 5; i++) {
            // Frames are spaced 0.18 apart in phase, and each one wraps back to the edge every
            // time p advances by about 0.65. Example: at p = 0.5, frame 2 has phase 1.135 % 1 =
            // 0.135.
            float phase = (p * 1.55F + i * 0.18F) % 1.0F;
            // The inset on each side reaches up to 36 percent of the width or height.
            int insetX = (int) (phase * w * 0.36F);
            int insetY = (int) (phase * h * 0.36F);
            // Frames fade as they move inward, because alpha falls with (1 - phase).
            int alpha = Mth.m_14045_((int) ((1.0F - phase) * e * 70.0F), 0, 72);
            int color = (alpha << 24) | 0x7B22D8;
            // Even frames are 2 pixels thick and odd frames are 3.
            int thickness = 2 + (i & 1);
            // The four fills draw the top, bottom, left and right edges, and Math.max stops a far
            // coordinate from falling below the near one.
            g.m_280509_(insetX, insetY, Math.max(insetX, w - insetX), insetY + thickness, color);
            g.m_280509_(insetX, Math.max(insetY, h - insetY - thickness), Math.max(insetX, w - insetX),
                    Math.max(insetY, h - insetY), color);
            g.m_280509_(insetX, insetY, insetX + thickness, Math.max(insetY, h - insetY), color);
            g.m_280509_(Math.max(insetX, w - insetX - thickness), insetY,
                    Math.max(insetX, w - insetX), Math.max(insetY, h - insetY), color);
        }
    }
}

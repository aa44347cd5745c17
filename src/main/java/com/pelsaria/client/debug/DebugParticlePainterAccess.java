package com.pelsaria.client.debug;

/**
 * Painter setup and per-tick shaping (gravity, drag, turbulence, colour, alpha, glow and size over
 * life), supplied by the particle painter.
 */
public interface DebugParticlePainterAccess {
    void pelsaria$configurePainter(float gravity, float drag, float turbulence,
                                   float startR, float startG, float startB,
                                   float endR, float endG, float endB,
                                   float startAlpha, float endAlpha,
                                   float startGlow, float endGlow,
                                   float startSize, float endSize, int curve);
    void pelsaria$painterAfterTick();
    float pelsaria$painterSizeMultiplier(float partialTick);
}

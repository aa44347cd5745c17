/*
 * Particle hooks for applying editor and resource-event tuning and for reading a resource alpha
 * multiplier.
 */
package com.pelsaria.client.debug;

public interface DebugParticleAccess {
    void pelsaria$applyEditorTuning(float overallSize, float sizeAdd, float alpha);
    void pelsaria$applyResourceEventTuning(float overallSize, float sizeAdd, float alpha);
    float pelsaria$resourceAlphaMultiplier();
}

/*
 * Lets a particle accept a quad size set by the editor.
 */
package com.pelsaria.client.debug;

public interface DebugTextureParticleAccess {
    void pelsaria$applyEditorSize(float quadSize);
}

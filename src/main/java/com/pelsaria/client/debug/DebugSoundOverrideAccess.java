package com.pelsaria.client.debug;

import net.minecraft.resources.ResourceLocation;

/**
 * Access to a sound instance's raw values and to the resource-edit override applied to it.
 */
public interface DebugSoundOverrideAccess {
    /**
     * The instance's own location, ignoring any override applied through this interface.
     */
    ResourceLocation pelsaria$getRawLocation();

    float pelsaria$getRawVolume();

    float pelsaria$getRawPitch();

    /** Sets a replacement location (or null to keep the original) plus a volume and
     * pitch multiplier. */
    void pelsaria$applyResourceEventOverride(ResourceLocation replacementLocation,
                                              float volumeMultiplier, float pitchMultiplier);
}

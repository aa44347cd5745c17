/*
 * Exposes a sound instance's stored location, volume and pitch through DebugSoundOverrideAccess,
 * and lets the debug resource editor swap the location and scale the volume and pitch in place.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugSoundOverrideAccess;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(AbstractSoundInstance.class)
public abstract class AbstractSoundInstanceEditorMixin implements DebugSoundOverrideAccess {
    @Shadow @Final @Mutable protected ResourceLocation location;
    @Shadow protected float volume;
    @Shadow protected float pitch;

    @Override public ResourceLocation pelsaria$getRawLocation() { return location; }
    @Override public float pelsaria$getRawVolume() { return volume; }
    @Override public float pelsaria$getRawPitch() { return pitch; }

    @Override
    public void pelsaria$applyResourceEventOverride(ResourceLocation replacement, float volumeMultiplier, float pitchMultiplier) {
        // A null replacement keeps the original location. The field is final in the target class,
        // and @Mutable is what allows this assignment.
        if (replacement != null) location = replacement;
        // Multipliers are floored rather than rejected: volume 1.0 with multiplier -2 becomes 0,
        // and pitch 1.0 with multiplier 0 becomes 0.01.
        volume *= Math.max(0f, volumeMultiplier);
        pitch *= Math.max(0.01f, pitchMultiplier);
    }
}

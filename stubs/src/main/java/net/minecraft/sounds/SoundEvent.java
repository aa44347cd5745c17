/** Stand-in for Minecraft's SoundEvent: only what this mod uses, plain behaviour. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Variable-range events keep a fixed range of 16 here, while Minecraft's variable-range events
 * grow their range with volume above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 16.0F); }

    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range); }

    public ResourceLocation m_11660_() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}

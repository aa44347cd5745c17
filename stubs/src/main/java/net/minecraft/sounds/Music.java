/** Stand-in for Minecraft's Music: only what this mod uses, plain behaviour. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A background music choice (its sound event). */
public class Music {
    private static final Music GAME = new Music(SoundEvent.m_262824_(new ResourceLocation("music.game")));
    private final SoundEvent event;

    public Music(SoundEvent event) { this.event = event; }

    /** Stand-in only: the in-game music the client picks when nothing else applies. */
    public static Music hostDefault() { return GAME; }

    @Override public String toString() { return "Music[" + event.m_11660_() + "]"; }
}

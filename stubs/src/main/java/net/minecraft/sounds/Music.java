/** Stand-in for Minecraft's Music: only what this mod uses, plain behaviour. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A background music choice. */
public class Music {
    private static final Music GAME = new Music(SoundEvent.m_262824_(new ResourceLocation("music.game")), 12000, 24000, false);
    private final SoundEvent event;
    private final int minDelay, maxDelay;
    private final boolean replaceCurrentMusic;

    public Music(SoundEvent event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event; this.minDelay = minDelay; this.maxDelay = maxDelay; this.replaceCurrentMusic = replaceCurrentMusic;
    }

    /** Stand-in only: the in-game music the client picks when nothing else applies. */
    public static Music hostDefault() { return GAME; }

    public SoundEvent m_11631_() { return event; }
    public int m_11636_() { return minDelay; }
    public int m_11639_() { return maxDelay; }
    public boolean m_11642_() { return replaceCurrentMusic; }
}

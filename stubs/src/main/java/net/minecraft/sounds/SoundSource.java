/** Stand-in for Minecraft's SoundSource: only what this mod uses, plain behaviour. */
package net.minecraft.sounds;

import java.util.Locale;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

    public String m_12676_() { return name().toLowerCase(Locale.ROOT); }
}

/** Stand-in for Minecraft's MusicManager: only what this mod uses, plain behaviour. */
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

/** Remembers which background music is "playing"; nothing is heard. */
public class MusicManager {
    private Music current;
    public void m_120184_(Music music) { this.current = music; }
    public void m_120186_() { this.current = null; }
}

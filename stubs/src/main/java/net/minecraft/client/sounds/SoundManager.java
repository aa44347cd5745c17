/** Stand-in for Minecraft's SoundManager: only what this mod uses, plain behaviour. */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final SoundEngine engine = new SoundEngine();

    public void m_120367_(SoundInstance sound) { engine.m_120312_(sound); }
    public void m_120369_(SoundInstance sound, int delay) { engine.m_120276_(sound, delay); }
    public void m_120399_(SoundInstance sound) { engine.m_120399_(sound); }
    public boolean m_120403_(SoundInstance sound) { return engine.hostIsActive(sound); }
    public void m_120386_(ResourceLocation id, SoundSource source) { engine.m_120299_(id, source); }
    /** Host: one client tick of sound. */
    public void hostTick(boolean paused) { engine.hostTick(paused); }
}

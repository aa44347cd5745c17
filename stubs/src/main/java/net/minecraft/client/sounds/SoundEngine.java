/** Stand-in for Minecraft's SoundEngine: only what this mod uses, plain behaviour. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Keeps which sounds are "playing" (nothing is heard): tickable sounds play until they stop,
 * others until the next sound tick unless looping; delayed sounds start after their delay.
 */
public class SoundEngine {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();
    private final List<SoundInstance> fresh = new ArrayList<>();

    public void m_120312_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance actual = event.getSound();
        if (actual == null || playing.contains(actual)) return;
        playing.add(actual);
        fresh.add(actual);
    }

    public void m_120276_(SoundInstance sound, int delay) { delayed.put(sound, delay); }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); delayed.remove(sound); }

    public boolean hostIsActive(SoundInstance sound) { return playing.contains(sound) || delayed.containsKey(sound); }

    public void m_120299_(ResourceLocation id, SoundSource source) {
        playing.removeIf(s -> (id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    /** Sound tick: tickables tick, finished sounds stop, delays count down. */
    public void hostTick(boolean paused) {
        if (paused) return;
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (s instanceof TickableSoundInstance t) {
                t.m_7788_();
                if (t.m_7801_()) playing.remove(s);
            } else if (!s.m_7775_() && !fresh.contains(s)) {
                playing.remove(s);
            }
        }
        fresh.clear();
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> e = it.next();
            if (e.getValue() <= 1) { it.remove(); m_120312_(e.getKey()); } else e.setValue(e.getValue() - 1);
        }
    }
}

/*
 * Looping, non-attenuated music track for one Avelation phase, with its volume driven each tick by
 * AvelationBossClient's encounter flag. While the encounter is active it rises by 0.035 per tick
 * up to 0.26, reaching full volume after 7 ticks. Once the flag drops it falls by 0.045 per tick
 * and stops itself at zero, about 6 ticks from full volume.
 */
package com.pelsaria.client.boss;

import com.pelsaria.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class AvelationBossSound extends AbstractTickableSoundInstance {
    private static final float FADE_IN = 0.035F;
    private static final float FADE_OUT = 0.045F;
    private static final float MAX_VOLUME = 0.26F;

    private final boolean phaseTwo;

    AvelationBossSound(boolean phaseTwo) {
        super(phaseTwo ? ModSounds.AVELATION_PHASE2_THEME.get() : ModSounds.AVELATION_PHASE1_THEME.get(), SoundSource.MUSIC, SoundInstance.m_235150_());
        this.phaseTwo = phaseTwo;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119580_ = Attenuation.NONE;
        this.f_119582_ = true;
        // Starts at the first fade-in step rather than at full volume.
        this.f_119573_ = Math.min(FADE_IN, MAX_VOLUME);
        this.f_119574_ = 1.0F;
    }

    boolean isPhaseTwoTrack() {
        return phaseTwo;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        if (AvelationBossClient.isEncounterActive()) {
            this.f_119573_ = Math.min(MAX_VOLUME, this.f_119573_ + FADE_IN);
        } else {
            this.f_119573_ = Math.max(0.0F, this.f_119573_ - FADE_OUT);
            if (this.f_119573_ <= 0.0F) this.m_119609_();
        }
    }
}

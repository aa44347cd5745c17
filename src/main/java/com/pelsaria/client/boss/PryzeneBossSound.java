/*
 * Looping, unattenuated boss theme whose track is fixed at construction. Each tick it gains
 * FADE_IN volume up to MAX_VOLUME while PryzeneBossClient reports an encounter. Otherwise it loses
 * FADE_OUT and calls m_119609_ once volume reaches zero.
 */
package com.pelsaria.client.boss;

import com.pelsaria.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class PryzeneBossSound extends AbstractTickableSoundInstance {
    private static final float FADE_IN = 0.035F;
    private static final float FADE_OUT = 0.045F;
    private static final float MAX_VOLUME = 0.26F;

    private final boolean phaseTwo;

    PryzeneBossSound(boolean phaseTwo) {
        super(phaseTwo ? ModSounds.PRYZENE_PHASE2_THEME.get() : ModSounds.PRYZENE_PHASE1_THEME.get(),
                SoundSource.MUSIC, SoundInstance.m_235150_());
        this.phaseTwo = phaseTwo;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119582_ = true;
        // Starts one fade step above silence; 0.035 per tick reaches the 0.26 cap on the seventh
        // step up.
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
        if (PryzeneBossClient.isEncounterActive()) {
            f_119573_ = Math.min(MAX_VOLUME, f_119573_ + FADE_IN);
        } else {
            // From 0.26, six ticks of 0.045 bring volume to zero.
            f_119573_ = Math.max(0.0F, f_119573_ - FADE_OUT);
            if (f_119573_ <= 0.0F) m_119609_();
        }
    }
}

/*
 * Plays the looping, non-attenuated Catherylla theme on the MUSIC source, choosing the phase-two
 * track at construction and starting at volume 0.05. Each tick it fades in while
 * CatheryllaBossClient reports an active encounter and fades out otherwise, calling m_119609_ once
 * the volume reaches zero.
 */
package com.pelsaria.client.boss;

import com.pelsaria.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class CatheryllaBossSound extends AbstractTickableSoundInstance {
    private static final float FADE_IN_STEP = 0.05F;
    private static final float FADE_OUT_STEP = 0.04F;
    private final boolean phaseTwo;

    CatheryllaBossSound(boolean phaseTwo) {
        super(phaseTwo ? ModSounds.CATHERYLLA_PHASE2_THEME.get()
            : ModSounds.CATHERYLLA_BOSS_THEME.get(),
            SoundSource.MUSIC, SoundInstance.m_235150_());
        this.phaseTwo = phaseTwo;
        f_119578_ = true;
        f_119579_ = 0;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119582_ = true;
        f_119573_ = 0.05F;
        f_119574_ = 1.0F;
    }

    /**
     * CatheryllaBossClient compares this with the wanted phase to decide whether to restart the
     * track.
     */
    boolean isPhaseTwoTrack() {
        return phaseTwo;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        // From the starting 0.05, full volume takes 19 ticks; fading out from 1.0 takes 25 ticks.
        if (CatheryllaBossClient.isEncounterActive()) {
            f_119573_ = Math.min(1.0F, f_119573_ + FADE_IN_STEP);
        } else {
            f_119573_ = Math.max(0.0F, f_119573_ - FADE_OUT_STEP);
            if (f_119573_ <= 0.0F) m_119609_();
        }
    }
}

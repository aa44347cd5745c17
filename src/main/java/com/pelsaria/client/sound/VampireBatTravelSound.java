/*
 * Plays a sound that follows one Vampire while it is in bat form. The constructor sets the sound's
 * starting fields and places it at the vampire. Each m_7788_ call either moves the sound to the
 * vampire's current position or calls m_119609_ once the vampire fails its checks.
 */
package com.pelsaria.client.sound;

import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class VampireBatTravelSound extends AbstractTickableSoundInstance {
    private final Vampire vampire;

    VampireBatTravelSound(Vampire vampire) {
        // The sound event comes from ModSounds and plays in the HOSTILE category.
        super(ModSounds.VAMPIRE_SFX_BAT_TRAVEL.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.vampire = vampire;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119580_ = Attenuation.LINEAR;
        this.f_119582_ = false;
        this.f_119573_ = 0.32F;
        this.f_119574_ = 1.0F;
        // Places the sound before the sound manager receives it, so it starts at the vampire and
        // not at the fields' default coordinates.
        updatePosition();
    }

    @Override
    public void m_7788_() {
        // Stops if any check fails: m_213877_ is true, m_6084_ is false, or the vampire has left
        // bat form. On the stop path the position is left unchanged.
        if (vampire.m_213877_() || !vampire.m_6084_() || !vampire.isBatForm()) {
            m_119609_();
            return;
        }
        updatePosition();
    }

    private void updatePosition() {
        f_119575_ = vampire.m_20185_();
        // Slight lift places the sound around the body instead of at the feet.
        f_119576_ = vampire.m_20186_() + vampire.m_20206_() * 0.55D;
        f_119577_ = vampire.m_20189_();
    }
}

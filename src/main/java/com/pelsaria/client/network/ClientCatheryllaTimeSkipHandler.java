/*
 * Keeps a shared countdown and move variant for the client. trigger resets the countdown to
 * DURATION, stores the variant and plays CATHERYLLA_TIMESTOP at the coordinates of mc.f_91074_.
 * tick counts down to zero, and the two getters read the current values.
 */
package com.pelsaria.client.network;

import com.pelsaria.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

/**
 * Client-side handler for Catherylla's time skip move.
 */
public final class ClientCatheryllaTimeSkipHandler {

    public static final int DURATION = 8;

    private static int ticks = 0;
    private static int variant = 0;

    private ClientCatheryllaTimeSkipHandler() {
    }

    public static void trigger(int moveVariant) {
        ticks = DURATION;
        variant = moveVariant;

        Minecraft mc = Minecraft.m_91087_();
        // If either mc.f_91073_ or mc.f_91074_ is null, the sound is skipped, but the countdown
        // and variant are still set above.
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            mc.f_91073_.m_7785_(
                    mc.f_91074_.m_20185_(),
                    mc.f_91074_.m_20186_(),
                    mc.f_91074_.m_20189_(),
                    ModSounds.CATHERYLLA_TIMESTOP.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F,
                    false);
        }
    }

    public static void tick() {
        if (ticks > 0) {
            ticks--;
        }
    }

    public static int getTicks() {
        return ticks;
    }

    public static int getVariant() {
        return variant;
    }
}

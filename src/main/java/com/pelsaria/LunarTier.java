package com.pelsaria;

import com.pelsaria.sound.ModSounds;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * The four Lunar tiers and the per-tier data each one owns — star particle color, the summon
 * beam RGB, the Celestial rainbow rule, burst size, beam duration and summon sound.
 */
public enum LunarTier {

    /**
     * The columns are key, star RGB, beam RGB, glint, burst count, beam ticks, volume and sound.
     * The sound is read through a supplier so the enum can load before the sound registry is
     * filled.
     */
    LUNAR("lunar", 0xFFF0A0, 0xFFE9A0, false, 18, 26, 2.2f, () -> ModSounds.SUMMON_LUNAR.get()),
    GALAXY("galaxy", 0xDCBBFF, 0xA46FE6, false, 26, 32, 2.4f, () -> ModSounds.SUMMON_GALAXY.get()),
    STELLAR("stellar", 0x8FFFF0, 0x46D9E0, false, 36, 40, 2.6f, () -> ModSounds.SUMMON_STELLAR.get()),
    /**
     * The white RGB values here are never read, because isRainbow sends Celestial down the hue
     * path in starColor and beamColor.
     */
    CELESTIAL("celestial", 0xFFFFFF, 0xFFFFFF, true, 52, 52, 3.0f, () -> ModSounds.SUMMON_CELESTIAL.get());

    private final String key;
    private final int starRgb;
    private final int beamRgb;
    private final boolean glint;
    private final int burstCount;
    private final int beamTicks;
    private final float summonVolume;
    private final Supplier<SoundEvent> summonSound;

    LunarTier(String key, int starRgb, int beamRgb, boolean glint, int burstCount, int beamTicks,
              float summonVolume, Supplier<SoundEvent> summonSound) {
        this.key = key;
        this.starRgb = starRgb;
        this.beamRgb = beamRgb;
        this.glint = glint;
        this.burstCount = burstCount;
        this.beamTicks = beamTicks;
        this.summonVolume = summonVolume;
        this.summonSound = summonSound;
    }

    /** Lowercase name of the tier. */
    public String getKey() {
        return key;
    }

    /** Whether this tier carries the enchantment glint; only Celestial does. */
    public boolean hasGlint() {
        return glint;
    }

    public int getBurstCount() {
        return burstCount;
    }

    /** How long (ticks) the summon beam lasts. */
    public int getBeamTicks() {
        return beamTicks;
    }

    public float getSummonVolume() {
        return summonVolume;
    }

    public SoundEvent getSummonSound() {
        return summonSound.get();
    }

    public boolean isRainbow() {
        return this == CELESTIAL;
    }

    /** Star color — Celestials roll a random hue. */
    public Vector3f starColor(RandomSource random) {
        if (isRainbow()) {
            // Each call draws from random, so stars in one Celestial burst can each get a
            // different color.
            return unpack(Mth.m_14169_(random.m_188501_(), 0.72f, 1.0f));
        }
        return unpack(starRgb);
    }

    /** Beam color for a given tick. Celestials hue-cycle in place of their fixed white. */
    public float[] beamColor(float ticks) {
        if (isRainbow()) {
            // The phase is ticks × 0.012 wrapped into [0,1), giving one full cycle about every
            // 83.3 ticks. For example, tick 50 gives 0.6.
            Vector3f v = unpack(Mth.m_14169_((ticks * 0.012f) % 1.0f, 0.45f, 1.0f));
            return new float[]{v.x(), v.y(), v.z()};
        }
        Vector3f v = unpack(beamRgb);
        return new float[]{v.x(), v.y(), v.z()};
    }

    /**
     * Splits 0xRRGGBB into floats from 0 to 1; bits above the low 24 are dropped. For example,
     * 0xA46FE6 gives about (0.643, 0.435, 0.902).
     */
    public static Vector3f unpack(int rgb) {
        return new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    /**
     * Relative spawn weight — higher tiers are far rarer.
     */
    public int getSpawnWeight() {
        // The weights sum to 15. Picked proportionally, Lunar comes up 8/15 (about 53%) of the
        // time and Celestial 1/15 (about 7%).
        return switch (this) {
            case LUNAR -> 8;
            case GALAXY -> 4;
            case STELLAR -> 2;
            case CELESTIAL -> 1;
        };
    }

    /** Maps an ordinal back to a tier, clamped so out-of-range values never throw. */
    public static LunarTier byOrdinal(int ordinal) {
        // This depends on declaration order. Reordering the constants changes which tier a stored
        // ordinal maps back to.
        LunarTier[] values = values();
        return values[Mth.m_14045_(ordinal, 0, values.length - 1)];
    }
}

/*
 * Particle and sound effects for mobs implementing LunarMob, driven by the mob's LunarTier. tick
 * splits the work by side. Clients spawn occasional ambient stars, and the server plays the
 * one-off summon effect when the mob reports pending spawn effects. The summon combines a sound, a
 * star burst, a second particle burst, a ring of stars and a CosmicBeam. Star sizes scale with the
 * mob's largest dimension, within clamped ranges.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.particle.StarParticleOptions;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public final class LunarEffects {
    private LunarEffects() {
    }

    private static final float IDLE_STAR_SIZE = 0.19F;   // small — ambient flicker
    private static final float BURST_STAR_SIZE = 1.2F;   // big — the summon pop
    private static final float RING_STAR_SIZE = 0.75F;   // mid — the ring

    /**
     * Scales a base star size by the mob's largest dimension, clamped to a fixed range.
     */
    private static float starSize(Mob mob, float base) {
        float largestDimension = Math.max(mob.m_20205_(), mob.m_20206_());
        // Example: a mob 0.6 wide and 1.8 tall gives 0.35 + 1.8 × 0.45 = 1.16, so an idle star is
        // 0.19 × 1.16 ≈ 0.22. The factor caps at 1.30 from about 2.1 blocks.
        return base * Mth.m_14036_(0.35F + largestDimension * 0.45F, 0.35F, 1.30F);
    }

    private static float burstSize(Mob mob, float base) {
        float largestDimension = Math.max(mob.m_20205_(), mob.m_20206_());
        // A narrower range than starSize with a floor of 0.75. The same 1.8-tall mob gives 0.75 +
        // 0.27 = 1.02, and the cap of 1.15 is reached at about 2.7 blocks.
        return base * Mth.m_14036_(0.75F + largestDimension * 0.15F, 0.75F, 1.15F);
    }

    public static <T extends Mob & LunarMob> void tick(T mob) {
        if (mob.m_9236_().f_46443_) {
            spawnIdleStars(mob);
        } else if (mob.consumePendingSpawnEffects()) {
            playSummon(mob);
        }
    }

    public static <T extends Mob & LunarMob> void playSummon(T mob) {
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        LunarTier tier = mob.getLunarTier();
        RandomSource random = serverLevel.f_46441_;
        double x = mob.m_20185_();
        // Particles centre on mid-height, while the sound and the beam start at the feet.
        double y = mob.m_20186_() + mob.m_20206_() * 0.5;
        double z = mob.m_20189_();

        serverLevel.m_6263_(null, x, mob.m_20186_(), z, tier.getSummonSound(), mob.m_5720_(),
                tier.getSummonVolume(), 1.0F);

        double spread = 0.25 + mob.m_20205_() * 0.4;
        float burstSize = burstSize(mob, BURST_STAR_SIZE);
        if (tier.isRainbow()) {
            // Rainbow tiers roll a fresh colour for every star.
            for (int i = 0; i < tier.getBurstCount(); i++) {
                serverLevel.m_8767_(new StarParticleOptions(tier.starColor(random), burstSize),
                        x, y, z, 1, spread, spread, spread, 0.42);
            }
        } else {
            // A single call with the full count, so every star in this burst shares one colour.
            serverLevel.m_8767_(new StarParticleOptions(tier.starColor(random), burstSize),
                    x, y, z, tier.getBurstCount(), spread, spread, spread, 0.42);
        }
        // Secondary particle burst shared by every tier.
        serverLevel.m_8767_(ParticleTypes.f_123810_,
                x, y, z, Math.max(6, tier.getBurstCount() / 3), spread * 0.6, spread * 0.6, spread * 0.6, 0.16);

        // The second burst above uses burstCount / 3 particles but never fewer than 6, e.g. 6 for
        // 12 stars and 20 for 60.
        serverLevel.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);

        // Ring of stars around the mob's feet, in a brightened tier star colour.
        int ringPoints = 12;
        float ringSize = burstSize(mob, RING_STAR_SIZE);
        for (int i = 0; i < ringPoints; i++) {
            // 12 points at 30° steps on a 0.35-block radius. A count of 0 makes the offsets act as
            // a direction scaled by 0.55, so each star moves outward along its angle and slightly
            // up.
            double angle = (Math.PI * 2.0 / ringPoints) * i;
            serverLevel.m_8767_(
                    new StarParticleOptions(brightenForExternalUse(tier.starColor(random), 0.35F), ringSize),
                    x + Math.cos(angle) * 0.35, mob.m_20186_() + 0.1, z + Math.sin(angle) * 0.35,
                    0, Math.cos(angle) * 0.45, 0.12, Math.sin(angle) * 0.45, 0.55);
        }

        // The beam takes its duration from the same tier as the rest of the effect.
        CosmicBeam.shoot(serverLevel, x, mob.m_20186_(), z, tier);
    }

    private static <T extends Mob & LunarMob> void spawnIdleStars(T mob) {
        // Runs only on the client, reached through tick, and draws from the mob's own random
        // source.
        RandomSource random = mob.m_217043_();
        int chance = Math.max(1, mob.getStarParticleChance());
        // One attempt in chance calls: a value of 20 gives 5% per call, and zero or negative
        // values become 1, meaning every call.
        if (random.m_188503_(chance) != 0) {
            return;
        }
        // Only spawn with a player within 48 blocks; beyond 24 blocks half the stars are skipped.
        Player viewer = mob.m_9236_().m_45930_(mob, 48.0);
        if (viewer == null) {
            return;
        }
        double distanceSq = viewer.m_20280_(mob);
        if (distanceSq > 24.0 * 24.0 && random.m_188499_()) {
            return;
        }
        LunarTier tier = mob.getLunarTier();
        // Spawn stars anywhere inside a slightly inflated bounding volume.
        float w = mob.m_20205_();
        float h = mob.m_20206_();
        // Horizontal offsets span ±(w + 0.5) / 2 and the vertical offset runs 0 to h + 0.25 above
        // the feet. The motion rises 0.015 to 0.027 with a slight sideways jitter.
        double px = mob.m_20185_() + (random.m_188500_() - 0.5) * (w + 0.5);
        double py = mob.m_20186_() + random.m_188500_() * (h + 0.25);
        double pz = mob.m_20189_() + (random.m_188500_() - 0.5) * (w + 0.5);
        Vector3f color = tier.starColor(random);
        mob.m_9236_().m_7106_(new StarParticleOptions(color, starSize(mob, IDLE_STAR_SIZE)),
                px, py, pz,
                (random.m_188500_() - 0.5) * 0.01,
                0.015 + random.m_188500_() * 0.012,
                (random.m_188500_() - 0.5) * 0.01);
    }

    public static Vector3f brightenForExternalUse(Vector3f colour, float amount) {
        // Moves each channel toward 1 by amount, e.g. (0.2, 0.4, 1.0) at 0.35 becomes (0.48, 0.61,
        // 1.0). A new vector is returned and the input is left as it was.
        return new Vector3f(
                colour.x() + (1.0F - colour.x()) * amount,
                colour.y() + (1.0F - colour.y()) * amount,
                colour.z() + (1.0F - colour.z()) * amount);
    }

    public static <T extends Mob & LunarMob> void playAmbient(T mob) {
        // Plays at a fixed pitch of 1.0 with the sound and volume the mob supplies.
        mob.m_5496_(mob.getLunarAmbientSound(), mob.getLunarAmbientVolume(), 1.0F);
    }
}

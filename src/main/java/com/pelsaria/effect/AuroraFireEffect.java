/*
 * Aurora fire is a harmful periodic effect that banks small damage pulses and pays them out in
 * bursts. inflict applies the effect and records in the victim's persistent data which Pryzene, if
 * any, caused it. On a fresh ignition it also schedules the first hit and the first damage sound.
 * Each effect tick adds a pulse to the bank, pays the bank out once the scheduled hit time is
 * reached, and plays throttled sounds and flame particles. Celestialborn are stripped of the
 * effect at both entry points. A timestamp under PryzeneSupernovaGraceUntil stops a payout from
 * taking health below one point.
 */
package com.pelsaria.effect;

import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Celestialborn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AuroraFireEffect extends MobEffect {
    /**
     * The victim's persistent data holds game-time stamps and the banked damage total under these
     * keys, so inflict and the tick method share state per entity across ticks.
     */
    private static final String NEXT_DAMAGE_SOUND_KEY = "PelsaRiaAuroraFireNextDamageSound";
    private static final String NEXT_DAMAGE_HIT_KEY = "PelsaRiaAuroraFireNextDamageHit";
    private static final String BANKED_DAMAGE_KEY = "PelsaRiaAuroraFireBankedDamage";
    private static final String PRYZENE_SOURCE_KEY = "PelsaRiaAuroraFirePryzeneSource";

    public AuroraFireEffect() {
        super(MobEffectCategory.HARMFUL, 0x72F0D5);
    }

    public static void inflict(LivingEntity entity, int duration, int amplifier, Entity source) {
        // Celestialborn are immune: strip the effect instead of applying it.
        if (entity instanceof com.pelsaria.entity.custom.Celestialborn) {
            entity.m_21195_(ModEffects.AURORA_FIRE.get());
            return;
        }
        // This is read before the effect is applied, so only a new ignition resets the schedule
        // and the bank. Reapplying to a burning entity keeps its pending damage and timers.
        boolean alreadyBurning = entity.m_21023_(ModEffects.AURORA_FIRE.get());
        entity.m_147207_(new MobEffectInstance(ModEffects.AURORA_FIRE.get(), duration, amplifier, false, true, true), source);
        // The last inflicter wins. A source that is not a Pryzene clears the stored UUID, so a
        // later kill is not credited to an earlier Pryzene.
        if (source instanceof Pryzene pryzene) {
            entity.getPersistentData().m_128362_(PRYZENE_SOURCE_KEY, pryzene.m_20148_());
        } else {
            entity.getPersistentData().m_128473_(PRYZENE_SOURCE_KEY);
        }
        if (!alreadyBurning && entity.m_9236_() instanceof ServerLevel level) {
            // Example: ignited at game time 1000, the first hit is due at 1005 and the first
            // damage sound at 1014.
            entity.getPersistentData().m_128356_(NEXT_DAMAGE_SOUND_KEY, level.m_46467_() + 14L);
            entity.getPersistentData().m_128356_(NEXT_DAMAGE_HIT_KEY, level.m_46467_() + 5L);
            entity.getPersistentData().m_128350_(BANKED_DAMAGE_KEY, 0.0F);
            level.m_6263_(null, entity.m_20185_(), entity.m_20227_(0.50D), entity.m_20189_(), ModSounds.PRYZENE_AURORA_FIRE_START.get(), SoundSource.HOSTILE, 0.16F, 1.0F);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // At amplifier 0 the effect pulses every 5 ticks of remaining duration, and at amplifier 1
        // and higher every 4 ticks. The max keeps the divisor at 4 or more, so the modulo can
        // never be by zero.
        int interval = Math.max(4, 5 - amplifier);
        return duration % interval == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof com.pelsaria.entity.custom.Celestialborn) {
            entity.m_21195_(ModEffects.AURORA_FIRE.get());
            return;
        }
        // Example: amplifier 0 banks 0.42 per pulse and amplifier 2 banks 0.86.
        float pulseDamage = 0.42F + 0.22F * amplifier;
        // A missing key reads as 0, which means no grace. An expired timestamp is deleted here.
        long graceUntil = entity.getPersistentData().m_128454_("PryzeneSupernovaGraceUntil");
        boolean supernovaGrace = graceUntil > entity.m_9236_().m_46467_();
        if (graceUntil > 0L && !supernovaGrace) {
            entity.getPersistentData().m_128473_("PryzeneSupernovaGraceUntil");
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            float bankedDamage = entity.getPersistentData().m_128457_(BANKED_DAMAGE_KEY) + pulseDamage;
            long now = level.m_46467_();
            long nextHit = entity.getPersistentData().m_128454_(NEXT_DAMAGE_HIT_KEY);
            // A missing schedule reads as 0. In that case the first tick sets the hit 5 ticks
            // ahead instead of firing at once.
            if (nextHit <= 0L) {
                nextHit = now + 5L;
                entity.getPersistentData().m_128356_(NEXT_DAMAGE_HIT_KEY, nextHit);
            }
            // Example: at amplifier 0, pulsing every 5 ticks, about four pulses build up between
            // hits 20 ticks apart, so roughly 1.68 damage lands in one burst.
            if (now >= nextHit && bankedDamage > 0.0F) {
                float damage = bankedDamage;
                // Under grace the hit is capped so that 1 health is left. At 1.5 health a 1.68 hit
                // becomes 0.5. At 1.0 health or less it becomes 0 and nothing is dealt, but the
                // bank is still cleared.
                if (supernovaGrace && entity.m_21223_() - damage < 1.0F) {
                    damage = Math.max(0.0F, entity.m_21223_() - 1.0F);
                }
                if (damage > 0.0F) {
                    entity.f_19802_ = 0;
                    boolean hurt = entity.m_6469_(entity.m_269291_().m_269425_(), damage);
                    // Kill credit goes only to a Pryzene that is tamed and still found in this
                    // level by the stored UUID, and only when the hit registered and the victim is
                    // no longer alive afterwards.
                    if (hurt && !entity.m_6084_() && entity.getPersistentData().m_128403_(PRYZENE_SOURCE_KEY)) {
                        Entity source = level.m_8791_(entity.getPersistentData().m_128342_(PRYZENE_SOURCE_KEY));
                        if (source instanceof Pryzene pryzene && LunarTaming.isTamed(pryzene)) {
                            pryzene.onEnemyKilled();
                        }
                    }
                }
                // The bank is cleared and the next hit is moved 20 ticks ahead even when grace cut
                // the damage to zero.
                bankedDamage = 0.0F;
                entity.getPersistentData().m_128356_(NEXT_DAMAGE_HIT_KEY, now + 20L);
            }
            entity.getPersistentData().m_128350_(BANKED_DAMAGE_KEY, bankedDamage);
            long soundNow = level.m_46467_();
            long nextSound = entity.getPersistentData().m_128454_(NEXT_DAMAGE_SOUND_KEY);
            // A missing sound stamp makes the damage sound play at once.
            if (nextSound <= 0L) {
                nextSound = soundNow;
            }
            if (soundNow >= nextSound) {
                level.m_6263_(null, entity.m_20185_(), entity.m_20227_(0.50D), entity.m_20189_(), ModSounds.PRYZENE_AURORA_FIRE_DAMAGE.get(), SoundSource.HOSTILE, 0.12F, 0.96F + (entity.m_217043_().m_188501_() - 0.5F) * 0.08F);
                // Damage sounds are throttled to one per 18 ticks, whatever the pulse rate. The
                // pitch varies by up to 0.04 either side of 0.96.
                entity.getPersistentData().m_128356_(NEXT_DAMAGE_SOUND_KEY, soundNow + 18L);
            }
            // Five flames per pulse are spawned at a random angle. The radius is scaled by the
            // entity's size, and the height span never falls below 0.55 blocks.
            for (int i = 0; i < 5; i++) {
                double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0D;
                double radius = entity.m_20205_() * (0.25D + entity.m_217043_().m_188500_() * 0.42D);
                double y = entity.m_20186_() + entity.m_217043_().m_188500_() * Math.max(0.55D, entity.m_20206_() * 0.85D);
                level.m_8767_(ModParticles.AURORA_FLAME.get(), entity.m_20185_() + Math.cos(angle) * radius, y, entity.m_20189_() + Math.sin(angle) * radius, 1, (entity.m_217043_().m_188500_() - 0.5D) * 0.025D, 0.025D + entity.m_217043_().m_188500_() * 0.035D, (entity.m_217043_().m_188500_() - 0.5D) * 0.025D, 0.0D);
            }
        }
    }
}

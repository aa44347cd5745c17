/*
 * Drives the descending-skull effect on the server. begin spawns the opening burst, tick is called
 * with a countdown from DESCENT_TICKS to emit particles along the skull's path, and impact or
 * impactRelic ends it. The path comes from localPosition, which tick samples at partial tick 0 and
 * which is public for other callers. It hovers about 31 blocks above the anchor for the first
 * CHARGE_TICKS ticks, then spirals down to 3 blocks above it. impact deals lethal boss-sourced
 * damage and forces death if a victim survives, while impactRelic hands each victim to
 * ArcanaManager.
 */
package com.pelsaria.entity.catherylla;

import com.pelsaria.LunarTier;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.Collection;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Visual progression and impact of Catherylla's descending skull. */
public final class FateSkullDescent {

    /**
     * Length of the whole countdown; tick and localPosition expect ticksRemaining to count down
     * from this value, so elapsed is 196 minus ticksRemaining.
     */
    public static final int DESCENT_TICKS = 196;
    /**
     * Ticks spent hovering before the descent starts; the descent itself then takes 196 - 70 = 126
     * ticks.
     */
    public static final int CHARGE_TICKS = 70;

    private FateSkullDescent() {}

    public static void begin(ServerLevel server, Vec3 anchor) {
        // Both bursts sit 30 to 31 blocks above the anchor, the height localPosition uses while
        // the skull hovers.
        server.m_8767_(ParticleTypes.f_123747_, anchor.f_82479_, anchor.f_82480_ + 31.0, anchor.f_82481_, 4, 0.80, 0.80, 0.80, 0.0);
        server.m_8767_(ParticleTypes.f_235898_, anchor.f_82479_, anchor.f_82480_ + 30.0, anchor.f_82481_,
                45, 6.0, 3.0, 6.0, 0.10);
    }

    public static void tick(ServerLevel server, Vec3 anchor, int ticksRemaining) {
        int elapsed = DESCENT_TICKS - ticksRemaining;
        // Fires once, on the tick the charge phase ends: elapsed exactly 70, which is
        // ticksRemaining 126.
        if (elapsed == CHARGE_TICKS) {
            server.m_8767_(ParticleTypes.f_235902_, anchor.f_82479_, anchor.f_82480_ + 31.0, anchor.f_82481_,
                    6, 3.0, 1.0, 3.0, 0.0);
        }

        Vec3 local = localPosition(ticksRemaining, 0.0F);
        Vec3 skull = anchor.m_82549_(local);
        double progress = descentProgress(ticksRemaining, 0.0F);
        // Bursts are denser once the descent has begun.
        int count = elapsed < CHARGE_TICKS ? 10 : 18;

        // Emits only on even elapsed ticks, which halves particle traffic. The spread widens with
        // progress; at progress 0.5 the star spread is 7.05 horizontally and 3.3 vertically.
        if ((elapsed & 1) == 0) {
            for (int i = 0; i < count; i++) {
                // Each star is sent one at a time, so each gets its own colour from starColor
                // instead of one colour for the batch.
                server.m_8767_(
                        new StarParticleOptions(LunarTier.GALAXY.starColor(server.f_46441_), 0.34F),
                        skull.f_82479_, skull.f_82480_, skull.f_82481_,
                        1,
                        4.8 + progress * 4.5,
                        2.4 + progress * 1.8,
                        4.8 + progress * 4.5,
                        0.08 + progress * 0.16
                );
            }
            server.m_8767_(elapsed < CHARGE_TICKS ? ParticleTypes.f_123789_ : ParticleTypes.f_123760_,
                    skull.f_82479_, skull.f_82480_, skull.f_82481_,
                    elapsed < CHARGE_TICKS ? 8 : 18,
                    5.0 + progress * 3.0, 2.0, 5.0 + progress * 3.0,
                    0.12 + progress * 0.16);
        }

        // During the descent, a pulse is added at the skull on every 8th elapsed tick. Since 70 is
        // not a multiple of 8, the first pulse comes at elapsed 72, then 80, 88 and so on.
        if (elapsed >= CHARGE_TICKS && elapsed % 8 == 0) {
            server.m_8767_(ParticleTypes.f_235902_, skull.f_82479_, skull.f_82480_, skull.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            server.m_8767_(ParticleTypes.f_123745_, skull.f_82479_, skull.f_82480_, skull.f_82481_,
                    20, 5.5, 2.2, 5.5, 0.08);
        }
    }

    /**
     * Returns the skull's offset from the anchor. While progress is 0, the offset bobs within 0.55
     * horizontally and 0.45 vertically around 31 blocks up, driven by the fractional elapsed tick.
     */
    public static Vec3 localPosition(int ticksRemaining, float partialTick) {
        double progress = descentProgress(ticksRemaining, partialTick);
        if (progress <= 0.0) {
            double chargeTick = (DESCENT_TICKS - Math.max(0, ticksRemaining - partialTick));
            return new Vec3(
                    Math.sin(chargeTick * 0.12) * 0.55,
                    31.0 + Math.sin(chargeTick * 0.08) * 0.45,
                    Math.cos(chargeTick * 0.10) * 0.55
            );
        }

        // Smoothstep easing keeps 0, 0.5 and 1 fixed and starts and ends slowly; for example,
        // progress 0.25 gives 0.15625.
        double eased = progress * progress * (3.0 - 2.0 * progress);
        // The radius shrinks from 3.4 to 0 while the angle turns 3.5 full circles (7π), so the
        // spiral closes onto the anchor's axis. The height falls from 31 to 3, and its wobble
        // fades to 0 as well.
        double radius = (1.0 - eased) * 3.4;
        double angle = progress * Math.PI * 7.0;
        return new Vec3(
                Math.sin(angle) * radius,
                31.0 - eased * 28.0 + Math.sin(angle * 0.65) * (1.0 - eased) * 0.65,
                Math.cos(angle) * radius
        );
    }

    private static double descentProgress(int ticksRemaining, float partialTick) {
        // Clamps ticksRemaining - partialTick at 0, and clamps the ratio to 0..1. Example:
        // ticksRemaining 133 gives elapsed 63, and (63-70)/126 clamps to 0. ticksRemaining 7 gives
        // elapsed 189, and (189-70)/126 ≈ 0.944. Values above 196 also give 0.
        double elapsed = DESCENT_TICKS - Math.max(0, ticksRemaining - partialTick);
        return Math.max(0.0, Math.min(1.0, (elapsed - CHARGE_TICKS)
                / (double) (DESCENT_TICKS - CHARGE_TICKS)));
    }

    public static void impact(ServerLevel server, TwilightSoothsayer boss, Vec3 anchor,
                              Collection<? extends LivingEntity> condemned) {
        // The impact effects are centred on the anchor itself, where the descent path ends 3
        // blocks up.
        server.m_6263_(null, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.20F, 0.58F);
        server.m_8767_(ParticleTypes.f_123747_, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                12, 6.0, 3.0, 6.0, 0.0);
        server.m_8767_(ParticleTypes.f_123812_, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                8, 8.0, 3.5, 8.0, 0.0);
        server.m_8767_(ParticleTypes.f_123813_, anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                90, 12.0, 5.0, 12.0, 0.38);
        server.m_8767_(ParticleTypes.f_235902_, anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                14, 9.0, 3.0, 9.0, 0.0);
        server.m_8767_(ParticleTypes.f_123799_, anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                180, 10.0, 4.0, 10.0, 0.32);
        server.m_8767_(ParticleTypes.f_123789_, anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                240, 12.0, 6.0, 12.0, 0.55);
        server.m_8767_(ParticleTypes.f_123745_, anchor.f_82479_, anchor.f_82480_ + 1.5, anchor.f_82481_,
                160, 10.0, 3.0, 10.0, 0.30);
        server.m_8767_(ParticleTypes.f_123755_, anchor.f_82479_, anchor.f_82480_ + 1.5, anchor.f_82481_,
                120, 11.0, 3.5, 11.0, 0.22);
        server.m_8767_(ModParticles.GLASS_SHARD.get(), anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                420, 12.0, 6.0, 12.0, 0.72);
        for (int i = 0; i < 280; i++) {
            server.m_8767_(
                    new StarParticleOptions(LunarTier.GALAXY.starColor(server.f_46441_), 0.50F),
                    anchor.f_82479_, anchor.f_82480_ + 1.2, anchor.f_82481_,
                    1, 13.0, 5.0, 13.0, 0.48);
        }

        for (LivingEntity victim : condemned) {
            // Skips null entries and victims that are already dead, so the collection may hold
            // stale members.
            if (victim == null || !victim.m_6084_()) continue;
            // Clear the hurt cooldown so the hit always lands.
            victim.f_19802_ = 0;
            // Deal at least the full health pool; if the victim still survives, force its death.
            float lethal = Math.max(victim.m_21233_(), victim.m_21223_() + victim.m_6103_());
            // lethal is the larger of the two sums; for example, 20 against 8 + 30 gives 38. The
            // damage source is built from the boss, the same one used for the forced death below.
            victim.m_6469_(boss.m_269291_().m_287172_(), lethal);
            // If the victim is still alive after the hit, its health is set to 0 and death is
            // triggered with the same source.
            if (victim.m_6084_()) {
                victim.m_21153_(0.0F);
                victim.m_6667_(boss.m_269291_().m_287172_());
            }
        }
    }

    public static void impactRelic(ServerLevel server, TwilightSoothsayer boss, Vec3 anchor,
                                   Collection<? extends LivingEntity> victims) {
        // A lighter set of effects than impact, with pitch 0.62 instead of 0.58. Victims are not
        // killed here; each living one goes to ArcanaManager.detonateFateSkull, which decides what
        // happens to it.
        server.m_6263_(null, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.20F, 0.62F);
        server.m_8767_(ParticleTypes.f_123747_, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                10, 5.0, 3.0, 5.0, 0.0);
        server.m_8767_(ParticleTypes.f_123812_, anchor.f_82479_, anchor.f_82480_ + 1.0, anchor.f_82481_,
                6, 7.0, 3.0, 7.0, 0.0);
        server.m_8767_(ParticleTypes.f_123799_, anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                150, 10.0, 4.0, 10.0, 0.30);
        server.m_8767_(ModParticles.GLASS_SHARD.get(), anchor.f_82479_, anchor.f_82480_ + 2.0, anchor.f_82481_,
                280, 11.0, 5.0, 11.0, 0.62);

        for (LivingEntity victim : victims) {
            if (victim == null || !victim.m_6084_()) continue;
            ArcanaManager.detonateFateSkull(victim, boss);
        }
    }
}

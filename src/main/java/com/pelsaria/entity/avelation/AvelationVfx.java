/*
 * Spawns server-side particle patterns for Avelation effects using star particles tinted crimson,
 * black or gold, plus four card-suit particles. Each pattern method takes a ServerLevel and a
 * position, steps evenly through angles or a 0-to-1 parameter, and sends every particle through
 * the level. color and suit map any integer, negative ones included, onto the palette and suits,
 * so callers add a seed, tick or age to a loop index to rotate colors. impact and casinoCrown only
 * layer the simpler rings, orbits and bursts at small height offsets, and no state is kept between
 * calls.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Particle helpers for Avelation effects: crimson, black and gold star particles, card suits, rings and star bursts.
 */
public final class AvelationVfx {
    /**
     * The shared palette tints used by color and by whipIgnition; callers must not mutate these
     * shared vectors.
     */
    public static final Vector3f CRIMSON = new Vector3f(1.0F, 0.018F, 0.035F);
    public static final Vector3f BLACK = new Vector3f(0.025F, 0.006F, 0.014F);
    public static final Vector3f GOLD = new Vector3f(1.0F, 0.62F, 0.08F);

    private AvelationVfx() {
    }

    /**
     * floorMod keeps negative indexes in range, so the cycle runs crimson, black, gold twice per
     * six. For example, 7 gives 1 (BLACK) and -1 gives 5 (GOLD).
     */
    public static Vector3f color(int index) {
        return switch (Math.floorMod(index, 6)) {
            case 0, 3 -> CRIMSON;
            case 1, 4 -> BLACK;
            default -> GOLD;
        };
    }

    /**
     * Cycles heart, diamond, club, spade; floorMod sends -1 to 3, the spade.
     */
    public static ParticleOptions suit(int index) {
        return switch (Math.floorMod(index, 4)) {
            case 0 -> ModParticles.AVELATION_HEART.get();
            case 1 -> ModParticles.AVELATION_DIAMOND.get();
            case 2 -> ModParticles.AVELATION_CLUB.get();
            default -> ModParticles.AVELATION_SPADE.get();
        };
    }

    /**
     * Places samples evenly around a horizontal circle at the center's height, one particle each
     * with no spread. For example, samples 4 with phase 0 gives angles 0, π/2, π and 3π/2.
     * Non-positive samples return early, which also avoids dividing by zero.
     */
    public static void ring(ServerLevel level, Vec3 center, double radius, int samples, double phase, float size) {
        if (level == null || center == null || samples <= 0) {
            return;
        }

        for (int i = 0; i < samples; i++) {
            double angle = phase + Math.PI * 2.0D * i / samples;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(new StarParticleOptions(color(i), size), x, center.f_82480_, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Outer ring of 20 stars, then an inner ring 0.10 higher at 62% radius with 12 smaller stars
     * turning the opposite way 1.35 times as fast, then a suit orbit 0.16 up, a quarter of π
     * ahead.
     */
    public static void casinoCrown(ServerLevel level, Vec3 center, double radius, double phase, float size) {
        ring(level, center, radius, 20, phase, size);
        ring(level, center.m_82520_(0.0D, 0.10D, 0.0D), radius * 0.62D, 12, -phase * 1.35D, size * 0.78F);
        suitOrbit(level, center.m_82520_(0.0D, 0.16D, 0.0D), radius * 0.82D, phase + Math.PI * 0.25D, 1);
    }

    /**
     * One suit per quarter turn. Even indexes (heart, club) sit 0.12 above center and odd ones
     * 0.06 below, which staggers the suits. A perSuit of zero or less still emits one.
     */
    public static void suitOrbit(ServerLevel level, Vec3 center, double radius, double phase, int perSuit) {
        if (level == null || center == null) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            double angle = phase + i * Math.PI * 0.5D;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + ((i & 1) == 0 ? 0.12D : -0.06D);
            level.m_8767_(suit(i), x, y, z, Math.max(1, perSuit), 0.035D, 0.045D, 0.035D, 0.015D);
        }
    }

    /**
     * Meant to be called with a rising tick count. Each call turns the arms 0.34 radians. The
     * height fraction steps by 3/24 per tick and wraps every 8 ticks. For example, ticks 5 and arm
     * 1 give (15 + 11) mod 24 = 2, so 2/24 of height.
     */
    public static void helixTick(ServerLevel level, Vec3 center, int ticks, double radius, double height, int arms, float size) {
        if (level == null || center == null || arms <= 0) {
            return;
        }

        for (int arm = 0; arm < arms; arm++) {
            double angle = ticks * 0.34D + Math.PI * 2.0D * arm / arms;
            double progress = Math.floorMod(ticks * 3 + arm * 11, 24) / 24.0D;
            double y = center.f_82480_ + progress * height;
            level.m_8767_(new StarParticleOptions(color(ticks + arm), size), center.f_82479_ + Math.cos(angle) * radius, y,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.015D, 0.025D, 0.015D, 0.0D);
        }
    }

    /**
     * Emits samples + 1 points, so both endpoints are drawn.
     */
    public static void ribbonLine(ServerLevel level, Vec3 from, Vec3 to, int samples, float size, double spread, int colorOffset) {
        if (level == null || from == null || to == null || samples <= 0) {
            return;
        }

        Vec3 delta = to.m_82546_(from);
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        // side is the horizontal unit normal to the line. A nearly vertical line has no horizontal
        // part, so a fixed axis is used instead of normalizing a zero vector.
        Vec3 side = horizontal.m_82556_() < 0.000001D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_();
        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            // Two full sine waves along the line, scaled by sin(πt), which is zero at t = 0 and t
            // = 1, so the ribbon stays pinned to both endpoints. colorOffset also shifts the
            // wave's phase.
            double wave = Math.sin(t * Math.PI * 4.0D + colorOffset) * spread * Math.sin(Math.PI * t);
            Vec3 point = from.m_82549_(delta.m_82490_(t)).m_82549_(side.m_82490_(wave));
            level.m_8767_(new StarParticleOptions(color(i + colorOffset), size), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * No null checks here, unlike the other patterns. The facing comes from zero pitch, so the arc
     * stays horizontal.
     */
    public static void slashArc(ServerLevel level, Vec3 origin, float yaw, double reach, double height, boolean reverse, float size) {
        Vec3 facing = Vec3.m_82498_(0.0F, yaw).m_82541_();
        Vec3 side = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
        int points = 28;
        for (int i = 0; i < points; i++) {
            double t = i / (double) (points - 1);
            // Sweeps from -1.18 to +1.18 radians across the facing direction; reverse mirrors the
            // sweep and shifts colors by two.
            double angle = -1.18D + t * 2.36D;
            if (reverse) {
                angle = -angle;
            }
            // The radius runs from 72% of reach at the ends to the full reach at mid-sweep, where
            // the arc also rises an extra 0.34.
            double radius = reach * (0.72D + 0.28D * Math.sin(Math.PI * t));
            Vec3 arc = origin.m_82549_(facing.m_82490_(Math.cos(angle) * radius)).m_82549_(side.m_82490_(Math.sin(angle) * radius)).m_82520_(0.0D, height + Math.sin(Math.PI * t) * 0.34D, 0.0D);
            Vec3 chest = origin.m_82520_(0.0D, 1.18D, 0.0D);
            Vec3 motion = arc.m_82546_(chest);
            if (motion.m_82556_() > 0.000001D) {
                // Normalizing a near-zero vector is skipped. Speed runs from 0.24 at the ends to
                // 0.40 at the middle.
                motion = motion.m_82541_().m_82490_(0.24D + 0.16D * Math.sin(Math.PI * t));
            }
            // Every particle starts at chest height. With count 0 the offset triple is used as a
            // direction scaled by the last argument, so each star flies toward its arc point.
            level.m_8767_(new StarParticleOptions(color(i + (reverse ? 2 : 0)), size), chest.f_82479_, chest.f_82480_, chest.f_82481_, 0, motion.f_82479_, motion.f_82480_, motion.f_82481_, 1.0D);
            // Bit 4 clear selects i 0–3, 8–11, 16–19 and 24–27: 16 of the 28 points also throw a
            // card at 72% speed.
            if ((i & 4) == 0) {
                Vec3 cardVelocity = motion.m_82490_(0.72D);
                level.m_8767_(suit(i), chest.f_82479_, chest.f_82480_, chest.f_82481_, 0, cardVelocity.f_82479_, cardVelocity.f_82480_, cardVelocity.f_82481_, 1.0D);
            }
        }
    }

    public static void whipIgnition(ServerLevel level, Vec3 origin, float yaw, int tick, int duration) {
        if (level == null || origin == null || duration <= 0) {
            return;
        }
        // The clamp keeps ticks beyond duration at full extension. For example, tick 9 of 20 gives
        // 9.65 / 20 = 0.4825.
        double progress = Mth.m_14008_((tick + 0.65D) / duration, 0.0D, 1.0D);
        Vec3 facing = Vec3.m_82498_(0.0F, yaw).m_82541_();
        Vec3 side = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
        for (int branch = -1; branch <= 1; branch += 2) {
            // Two embers mirrored by branch -1 and +1. They move forward from 0.35 to 3.70 and
            // apart from 0.34 to 0.76 as progress rises, at 1.22 above origin.
            Vec3 ember = origin.m_82520_(0.0D, 1.22D, 0.0D).m_82549_(facing.m_82490_(0.35D + progress * 3.35D)).m_82549_(side.m_82490_(branch * (0.34D + progress * 0.42D)));
            level.m_8767_(new StarParticleOptions(CRIMSON, 0.105F + (float) progress * 0.045F), ember.f_82479_, ember.f_82480_, ember.f_82481_, 5,
                    0.09D, 0.12D, 0.09D, 0.045D);
            level.m_8767_(ParticleTypes.f_123744_, ember.f_82479_, ember.f_82480_, ember.f_82481_, 2, 0.055D, 0.080D, 0.055D, 0.012D);
        }
    }

    public static void radialBurst(ServerLevel level, Vec3 center, int rays, double speed, float size, int seed) {
        if (level == null || center == null || rays <= 0) {
            return;
        }

        for (int i = 0; i < rays; i++) {
            // seed rotates the whole burst by 0.13 radians per unit.
            double angle = Math.PI * 2.0D * i / rays + seed * 0.13D;
            // Vertical velocity cycles -0.11, -0.055, 0, 0.055, 0.11 over i mod 5, and the speed
            // factor cycles 0.72 to 1.02 over i mod 4, so neighboring rays differ.
            double vertical = ((i % 5) - 2) * 0.055D;
            double magnitude = speed * (0.72D + (i % 4) * 0.10D);
            level.m_8767_(new StarParticleOptions(color(i + seed), size), center.f_82479_, center.f_82480_, center.f_82481_, 0,
                    Math.cos(angle) * magnitude, vertical, Math.sin(angle) * magnitude, 1.0D);
        }
    }

    public static void fireworkBloom(ServerLevel level, Vec3 center, int seed) {
        if (level == null || center == null) {
            return;
        }

        int points = 58;
        double turn = seed * 0.071D;
        for (int i = 0; i < points; i++) {
            // y steps evenly from just under 1 to just over -1, and ring is the matching
            // horizontal radius, so each ray direction is a unit vector. The max guards against
            // tiny negative rounding before the square root.
            double y = 1.0D - (2.0D * (i + 0.5D) / points);
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            // golden-angle spacing spreads the rays evenly over the sphere
            double angle = turn + i * 2.399963229728653D;
            double speed = 0.28D + Math.floorMod(i + seed, 5) * 0.035D;
            double x = Math.cos(angle) * ring;
            double z = Math.sin(angle) * ring;
            Vector3f shade = color(i + seed);
            level.m_8767_(new StarParticleOptions(shade, 0.14F + (i % 3) * 0.018F), center.f_82479_, center.f_82480_, center.f_82481_, 0,
                    x * speed, y * speed, z * speed, 1.0D);
            // Indexes 0, 5, …, 55 add a smaller echo at 56% speed, which gives 12 inner stars.
            if ((i % 5) == 0) {
                level.m_8767_(new StarParticleOptions(shade, 0.095F), center.f_82479_, center.f_82480_, center.f_82481_, 0,
                        x * speed * 0.56D, y * speed * 0.56D, z * speed * 0.56D, 1.0D);
            }
        }

        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    public static void impact(ServerLevel level, Vec3 center, double radius, int seed, boolean heavy) {
        // heavy raises crown and ray size, turns 16 rays into 28 and speed 0.26 into 0.42, and
        // adds one vanilla particle above.
        casinoCrown(level, center.m_82520_(0.0D, 0.06D, 0.0D), radius, seed * 0.17D, heavy ? 0.18F : 0.13F);
        radialBurst(level, center.m_82520_(0.0D, 0.18D, 0.0D), heavy ? 28 : 16, heavy ? 0.42D : 0.26D, heavy ? 0.19F : 0.13F, seed);
        if (heavy) {
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 0.22D, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void projectileRibbon(ServerLevel level, Vec3 from, Vec3 to, int age, boolean secondary) {
        if (level == null || from == null || to == null) {
            return;
        }

        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 0.000001D) {
            return;
        }
        Vec3 side = new Vec3(-delta.f_82481_, 0.0D, delta.f_82479_);
        // A purely vertical path leaves side as the zero vector, so the weave then has no effect.
        if (side.m_82556_() > 0.000001D) {
            side = side.m_82541_();
        }

        int samples = secondary ? 4 : 2;
        for (int i = 0; i < samples; i++) {
            // t stays below 1, so points sit at 0 and 0.5 of the path, or at quarters when
            // secondary, and none at the to end.
            double t = i / (double) samples;
            double weave = Math.sin(age * 0.72D + i * 1.9D) * (secondary ? 0.11D : 0.065D);
            Vec3 point = from.m_82549_(delta.m_82490_(t)).m_82549_(side.m_82490_(weave));
            level.m_8767_(new StarParticleOptions(color(age + i), secondary ? 0.18F : 0.115F), point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.012D, 0.012D, 0.012D, 0.0D);
        }
    }

    public static void revealColumn(ServerLevel level, Vec3 base, double height, int points, int seed) {
        if (level == null || base == null || points <= 0) {
            return;
        }
        for (int i = 0; i < points; i++) {
            // The max keeps a single point from dividing by zero; it then sits at progress 0.
            double progress = i / (double) Math.max(1, points - 1);
            double angle = seed * 0.21D + i * 1.37D;
            // The spiral widens from 0.18 at base and top to 0.74 at mid-height, where stars also
            // peak at size 0.165. Every fourth point adds a suit chosen from i + seed.
            double radius = 0.18D + Math.sin(Math.PI * progress) * 0.56D;
            Vec3 point = base.m_82520_(Math.cos(angle) * radius, progress * height, Math.sin(angle) * radius);
            level.m_8767_(new StarParticleOptions(color(i + seed), 0.11F + (float) Math.sin(Math.PI * progress) * 0.055F),
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.025D, 0.015D, 0.0D);
            if ((i % 4) == 0) {
                level.m_8767_(suit(i + seed), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.04D, 0.02D, 0.01D);
            }
        }
    }
}

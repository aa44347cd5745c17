/*
 * Holds the static helpers that the Pryzene relics share. `findOwnedPryzene` picks the companion
 * nearest to the player, and `isProtectedAlly` decides which entities relic attacks must spare.
 * The spawn helpers position and add aurora arrows, lightning, gates and planets on the server.
 * `spawnArrowRain` and `spawnLegendaryPlume` build patterns by firing several relic arrows through
 * `fireRelicArrow`. `spawnRelicLightning` drops its bolt onto the first solid ground it finds
 * beneath the given point.
 */
package com.pelsaria.item;

import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.AuroraRelicGate;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.JesterDecoy;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Targeting and projectile spawning shared by the bow and plume. */
public final class PryzeneRelicUtil {

    private PryzeneRelicUtil() {}

    /**
     * Returns true for anything a relic attack should leave alone. A null entity also counts as
     * protected, so callers skip it without a separate null check.
     */
    public static boolean isProtectedAlly(Player owner, Entity entity) {
        if (entity == null || entity == owner) {
            return true;
        }
        if (entity instanceof JesterDecoy decoy && owner.m_20148_().equals(decoy.getOwnerUuid())) {
            return true;
        }
        // Any tamed Pryzene is spared, whoever her owner is.
        if (entity instanceof Pryzene pryzene && LunarTaming.isTamed(pryzene)) {
            return true;
        }
        if (LunarTaming.belongsToOwner(owner.m_20148_(), entity)) {
            return true;
        }
        if (AvelationEvents.isOwnedSummonOf(owner.m_20148_(), entity)) {
            return true;
        }
        // Falls back to the game's own team alliance test after the mod's ownership checks.
        return owner.m_7307_(entity);
    }

    @Nullable
    public static Pryzene findOwnedPryzene(Player owner, double radius) {
        Pryzene best = null;
        // Starting from the squared radius drops entities in the corners of the inflated box,
        // which can lie up to radius times √3 away. With radius 64 only squared distances under
        // 4096 count.
        double bestDistance = radius * radius;
        for (Pryzene pryzene : owner.m_9236_().m_6443_(
                Pryzene.class,
                owner.m_20191_().m_82400_(radius),
                p -> p.m_6084_() && LunarTaming.isTamed(p) && LunarTaming.isOwner(p, owner))) {
            // Squared distances are compared, which avoids a square root and still ranks entities
            // correctly.
            double distance = owner.m_20280_(pryzene);
            if (distance < bestDistance) {
                best = pryzene;
                bestDistance = distance;
            }
        }
        return best;
    }

    public static void spawnRelicLightning(ServerLevel level, Player owner, Vec3 at) {
        AuroraLightningStrike bolt = ModEntities.AURORA_LIGHTNING.get().m_20615_(level);
        if (bolt == null) {
            return;
        }
        // Starts scanning 4 blocks above the point, so a strike aimed slightly inside terrain
        // still lands on its top surface.
        double groundY = findGroundY(level, at.f_82479_, at.f_82480_ + 4.0D, at.f_82481_);
        // Sits 0.02 above the surface found.
        bolt.m_7678_(at.f_82479_, groundY + 0.02D, at.f_82481_, 0.0F, 0.0F);
        bolt.configureRelic(owner, 1);
        level.m_7967_(bolt);
    }

    public static void fireRelicArrow(ServerLevel level, Player owner, Vec3 origin, Vec3 target,
            boolean rainVisual, float damage, boolean summonLightning) {
        AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
        if (arrow == null) {
            return;
        }
        arrow.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, owner.m_146908_(), owner.m_146909_());
        // The direction is left unnormalized; `launchRelic` receives the raw offset together with
        // the speed.
        Vec3 direction = target.m_82546_(origin);
        // Rain-style arrows fly at 1.55 and straight shots at 2.05.
        arrow.launchRelic(owner, direction, rainVisual ? 1.55D : 2.05D, rainVisual, damage,
                summonLightning);
        level.m_7967_(arrow);
    }

    public static void spawnRelicGate(ServerLevel level, Vec3 origin, float yaw) {
        AuroraRelicGate gate = ModEntities.AURORA_RELIC_GATE.get().m_20615_(level);
        if (gate == null) {
            return;
        }
        gate.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
        level.m_7967_(gate);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_GATE_OPEN.get(),
                SoundSource.PLAYERS, 0.34F, 1.05F);
    }

    public static void spawnArrowRain(ServerLevel level, Player owner, LivingEntity target) {
        // Spaces 11 arrows evenly around the target, each about 0.571 radians apart plus up to
        // 0.28 radians of random jitter.
        int arrows = 11;
        for (int i = 0; i < arrows; i++) {
            double angle = (Math.PI * 2.0D) * i / arrows
                    + owner.m_217043_().m_188500_() * 0.28D;
            // Each arrow spawns 0.8 to 4.0 blocks out horizontally and 8 to 11 blocks above the
            // target's feet.
            double radius = 0.8D + owner.m_217043_().m_188500_() * 3.2D;
            Vec3 origin = new Vec3(
                    target.m_20185_() + Math.cos(angle) * radius,
                    target.m_20186_() + 8.0D + owner.m_217043_().m_188500_() * 3.0D,
                    target.m_20189_() + Math.sin(angle) * radius);
            // Aims at 35% of the target's height, with up to 0.7 blocks of horizontal scatter.
            Vec3 aim = target.m_20182_().m_82520_(
                    (owner.m_217043_().m_188500_() - 0.5D) * 1.4D,
                    target.m_20206_() * 0.35D,
                    (owner.m_217043_().m_188500_() - 0.5D) * 1.4D);
            fireRelicArrow(level, owner, origin, aim, true, 4.8F, false);
        }
        level.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(owner.f_19797_), 1.35F),
                target.m_20185_(), target.m_20186_() + target.m_20206_() + 3.2D, target.m_20189_(), 2,
                0.25D, 0.25D, 0.25D, 0.0D);
        // Offsetting the colour index by i gives each of the 14 stars a different step of the
        // aurora colour cycle.
        for (int i = 0; i < 14; i++) {
            level.m_8767_(
                    new StarParticleOptions(Pryzene.auroraColor(i + owner.f_19797_), 0.2F),
                    target.m_20185_(), target.m_20186_() + target.m_20206_() + 3.0D, target.m_20189_(), 1,
                    1.2D, 0.35D, 1.2D, 0.02D);
        }
    }

    public static void spawnLegendaryPlume(ServerLevel level, Player owner, LivingEntity target) {
        // Drops a single 7-damage arrow from 9 blocks above the top of the target's head, aimed at
        // 45% of its height.
        Vec3 origin = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() + 9.0D,
                target.m_20189_());
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D);
        fireRelicArrow(level, owner, origin, aim, true, 7.0F, false);
        level.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(owner.f_19797_), 1.45F),
                origin.f_82479_, origin.f_82480_ - 0.5D, origin.f_82481_, 1, 0.12D, 0.18D, 0.12D, 0.0D);
        for (int i = 0; i < 8; i++) {
            level.m_8767_(
                    new StarParticleOptions(Pryzene.auroraColor(i + owner.f_19797_), 0.2F),
                    origin.f_82479_, origin.f_82480_ - 0.6D, origin.f_82481_, 1, 0.55D, 0.25D, 0.55D, 0.015D);
        }
    }

    public static void throwPhaseOnePlanet(ServerLevel level, Player owner) {
        AuroraPlanet planet = ModEntities.AURORA_PLANET.get().m_20615_(level);
        if (planet == null) {
            return;
        }
        Vec3 look = owner.m_20154_();
        // Spawns the planet 1.25 blocks along the look direction from the eyes and 0.35 below eye
        // level.
        Vec3 origin = owner.m_146892_().m_82549_(look.m_82490_(1.25D)).m_82520_(0.0D, -0.35D, 0.0D);
        planet.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, owner.m_146908_(), owner.m_146909_());
        // Picks one of four variants, 0 to 3.
        planet.setPlanetVariant(owner.m_217043_().m_188503_(4));
        // Tilts the throw direction up by 0.04 so the planet starts with a slight lift.
        planet.throwFromRelic(owner, look.m_82520_(0.0D, 0.04D, 0.0D));
        level.m_7967_(planet);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_PLANET_THROW.get(),
                SoundSource.PLAYERS, 0.62F, 1.0F);
    }

    /** Scans up to 32 blocks down for a collidable block; falls back to 5 below the start. */
    private static double findGroundY(ServerLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Example: a start of 68.3 floors to 68. If the first solid block below is at y 63, the
        // result is 64.0, the top face of that block.
        int y = Mth.m_14107_(startY);
        for (int i = 0; i < 32; i++) {
            pos.m_122178_(Mth.m_14107_(x), y - i, Mth.m_14107_(z));
            // Tests collision shapes rather than air, so plants and other non-solid blocks are
            // passed through.
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos.m_123342_() + 1.0D;
            }
        }
        // Without ground within 32 blocks, the result is the start minus 5, which is 1 below the
        // original point for lightning.
        return startY - 5.0D;
    }
}

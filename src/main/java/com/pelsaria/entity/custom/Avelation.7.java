package com.pelsaria.entity.custom;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Avelation extends Monster implements LunarMob {
    /* Synched state of the active card field. */
    private static final EntityDataAccessor<Boolean> DATA_CARDS_ACTIVE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_CARD_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_CARD_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_CARD_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_CARD_COLLAPSE_AGE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    /* Synched state of the domain arena; its players are kept inside its bounds. */
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_SERIAL =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks before the first mouth appears.
     */
    private int mouthCooldown = 55;

    /* Membership is fixed when an arena starts. */
    private final Set<UUID> cardFieldPlayers = new HashSet<>();
    private final Set<UUID> domainPlayers = new HashSet<>();

    /* Cleared whenever a new card field starts. */
    private final Set<Integer> collapsedCardImpacts = new HashSet<>();

    private void emitTheaterChaosEffects(ServerLevel level, Vec3 center, int age) {
        /* Offsets are derived from the age only, without random numbers. */
        if ((age & 1) == 0) {
            for (int i = 0; i < 6; i++) {
                // Even particles turn 0.19 rad per tick and odd ones 0.235, starting 60 degrees
                // apart.
                double angle = age * (0.19D + (i % 2) * 0.045D) + i * Math.PI / 3.0D;
                // Base radii are 3.0, 6.25 and 9.5 for i % 3 = 0, 1, 2, each wobbling by up to
                // 0.55.
                double radius = 3.0D + (i % 3) * 3.25D + Math.sin(age * 0.075D + i) * 0.55D;
                // floorMod keeps the value in 0..204 even for negative sums, so the height runs
                // from 2.15 below the center to 8.05 above it.
                double y = -2.15D + Math.floorMod(age * 3 + i * 37, 205) / 20.0D;
                Vector3f tint = ((age / 2 + i) & 1) == 0 ? red() : black();
                level.m_8767_(new StarParticleOptions(tint, 0.11F + (i % 3) * 0.025F),
                        center.f_82479_ + Math.cos(angle) * radius,
                        center.f_82480_ + y,
                        center.f_82481_ + Math.sin(angle) * radius,
                        1, 0.06D, 0.08D, 0.06D, 0.025D);
            }
        }

        // Java's % keeps the sign, but a result of zero still means divisibility, so this also
        // fires before age 60. Since 60 is a multiple of 10, it runs at ages 0, 10, 20 and so on.
        if ((age - 60) % 10 == 0) {
            for (int i = 0; i < 4; i++) {
                double angle = age * 0.11D + i * Math.PI * 0.5D;
                double spread = 4.5D + (i & 1) * 5.2D;
                double x = center.f_82479_ + Math.cos(angle) * spread;
                double z = center.f_82481_ + Math.sin(angle) * spread;
                double y = center.f_82480_ - 1.6D + Math.floorMod(age + i * 29, 100) / 10.0D;
                SimpleParticleType suit = switch (Math.floorMod(age / 10 + i, 4)) {
                    case 0 -> ModParticles.AVELATION_HEART.get();
                    case 1 -> ModParticles.AVELATION_DIAMOND.get();
                    case 2 -> ModParticles.AVELATION_CLUB.get();
                    default -> ModParticles.AVELATION_SPADE.get();
                };
                level.m_8767_(suit, x, y, z, 6, 0.35D, 0.45D, 0.35D, 0.09D);
            }
        }

        // 60 is a multiple of 6, so this fires at every age divisible by 6.
        if ((age - 60) % 6 == 0) {
            double floorY = getDomainY() + 0.18D;
            // The ring radius cycles 4.0, 6.35, 8.7, 11.05, one step per 6 ticks.
            double radius = 4.0D + Math.floorMod(age / 6, 4) * 2.35D;
            AvelationVfx.ring(level, new Vec3(center.f_82479_, floorY, center.f_82481_),
                    radius, 28, age * 0.12D, 0.105F);
            AvelationVfx.suitOrbit(level, new Vec3(center.f_82479_, floorY + 0.18D, center.f_82481_),
                    5.6D + Math.floorMod(age / 12, 2) * 4.2D, -age * 0.16D, 2);
        }

        if ((age & 3) == 0) {
            /* Particles rising along each of the four walls. */
            for (int wall = 0; wall < 4; wall++) {
                double lateral = Math.sin(age * 0.095D + wall * 1.7D) * 11.0D;
                double sideOffset = Math.floorMod(age * 5 + wall * 31, 120) / 10.0D;
                // Walls 0 and 1 sit at x -12.45 and +12.45, walls 2 and 3 at z -12.45 and +12.45.
                // The lateral term of up to 11 slides the emitter along the wall, and the spread
                // below is wider along the wall than across it.
                double x = wall < 2 ? getDomainX() + (wall == 0 ? -12.45D : 12.45D) : getDomainX() + lateral;
                double z = wall >= 2 ? getDomainZ() + (wall == 2 ? -12.45D : 12.45D) : getDomainZ() + lateral;
                level.m_8767_(new StarParticleOptions(AvelationVfx.color(age + wall), 0.13F),
                        x, getDomainY() + 0.25D + sideOffset, z,
                        3, wall < 2 ? 0.05D : 0.34D, 0.2D, wall < 2 ? 0.34D : 0.05D, 0.02D);
                // Ages here are multiples of 4, so each wall's suit burst comes every 16 ticks,
                // staggered by 4 ticks between walls.
                if ((age + wall * 4) % 16 == 0) {
                    level.m_8767_(AvelationVfx.suit(wall), x, getDomainY() + 0.35D + sideOffset, z,
                            2, 0.08D, 0.16D, 0.08D, 0.025D);
                }
            }
        }

        // 60 is not a multiple of 18, so this fires when age is 6 more than a multiple of 18, e.g.
        // 24, 42, 60, 78, including ages before 60.
        if ((age - 60) % 18 == 0) {
            double rise = getDomainY() + 2.0D + Math.floorMod(age * 7, 82) / 10.0D;
            // The ribbon switches axis every 18-tick block. It rises 1.6 along its length,
            // starting 2.0 to 10.1 above the floor.
            boolean alongX = ((age / 18) & 1) == 0;
            Vec3 from = alongX
                    ? new Vec3(getDomainX() - 13.0D + 0.8D, rise, getDomainZ() - 5.0D)
                    : new Vec3(getDomainX() - 5.0D, rise, getDomainZ() - 13.0D + 0.8D);
            Vec3 to = alongX
                    ? new Vec3(getDomainX() + 13.0D - 0.8D, rise + 1.6D, getDomainZ() + 5.0D)
                    : new Vec3(getDomainX() + 5.0D, rise + 1.6D, getDomainZ() + 13.0D - 0.8D);
            AvelationVfx.ribbonLine(level, from, to, 34, 0.105F, 0.34D, age / 6);
        }
    }

    private void activateDomain(ServerLevel level, Vec3 near) {
        // The ground height is taken before the previous floor is restored and the new one built.
        // That restore also runs before the synched position is overwritten.
        double y = groundY(level, near.f_82479_, near.f_82481_);
        restoreDomainFloor(level);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, true);
        f_19804_.m_135381_(DATA_DOMAIN_X, (float) near.f_82479_);
        f_19804_.m_135381_(DATA_DOMAIN_Y, (float) y);
        f_19804_.m_135381_(DATA_DOMAIN_Z, (float) near.f_82481_);
        f_19804_.m_135381_(DATA_DOMAIN_SEED, f_19796_.m_188502_());
        buildDomainFloor(level, near.f_82479_, y, near.f_82481_);
        domainPlayers.clear();
        // Players within 38 blocks of the bounding box, alive and not spectating. When tamed, only
        // those m_6779_ accepts.
        List<ServerPlayer> participants = level.m_6443_(ServerPlayer.class,
                m_20191_().m_82400_(38.0),
                p -> p.m_6084_() && !p.m_5833_()
                        && (!LunarTaming.isTamed(this) || m_6779_(p)));
        int i = 0;
        for (ServerPlayer player : participants) {
            domainPlayers.add(player.m_20148_());
            /* Place the players in a ring around the domain center. */
            double angle = Math.PI * 2.0D * i / Math.max(1, participants.size());
            // One player stands 3 blocks out, three stand 5, and four or more stand 6.
            double radius = Math.min(6.0D, 2.0D + participants.size());
            double x = near.f_82479_ + Math.cos(angle) * radius;
            double z = near.f_82481_ + Math.sin(angle) * radius;
            double safeY = y + 0.05D;
            player.m_6021_(x, safeY, z);
            i++;
        }
    }

    private void containDomainPlayers(ServerLevel level) {
        if (!isDomainActive()) {
            return;
        }
        // The box is 13 blocks each way less a 0.8 margin, so players stay within 12.2 of the
        // center on x and z. Height is capped at 11.5 above the floor, with no lower bound.
        double minX = getDomainX() - 13.0D + 0.8D;
        double maxX = getDomainX() + 13.0D - 0.8D;
        double minZ = getDomainZ() - 13.0D + 0.8D;
        double maxZ = getDomainZ() + 13.0D - 0.8D;
        Iterator<UUID> it = domainPlayers.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            Entity e = level.m_8791_(uuid);
            if (e instanceof ServerPlayer player && player.m_6084_()) {
                double x = Mth.m_14008_(player.m_20185_(), minX, maxX);
                double z = Mth.m_14008_(player.m_20189_(), minZ, maxZ);
                double y = Math.min(player.m_20186_(), getDomainY() + 12.0D - 0.5D);
                // Players already inside are not teleported, so no position is resent every tick.
                if (x == player.m_20185_() && z == player.m_20189_()
                        && y == player.m_20186_()) {
                    continue;
                }
                player.m_6021_(x, y, z);
            } else {
                // Players who are gone, dead or no longer a ServerPlayer are dropped for good.
                // Only a new activation refills the set.
                it.remove();
            }
        }
    }

    private void launchUltimateProjectile(ServerLevel level, @Nullable LivingEntity target,
                                          int kind, int index, Random seeded) {
        AvelationProjectile projectile = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
        if (projectile == null) {
            return;
        }

        /* Start from a random point on a ring above the domain. */
        double angle = seeded.nextDouble() * Math.PI * 2.0D;
        Vec3 origin = new Vec3(
                getDomainX() + Math.cos(angle) * 3.2D,
                getDomainY() + 5.0D + seeded.nextDouble() * 2.5D,
                getDomainZ() + Math.sin(angle) * 3.2D);
        /* Spread the projectiles over the card planes. */
        int theaterCard = hasActiveCardField()
                ? Math.floorMod(index * 7, Math.max(1, getCardPlanes().size()))
                : 0;
        Vec3 cardAim = getCardTargetPoint(theaterCard);
        Vec3 aim = cardAim != null ? cardAim.m_82546_(origin)
                : target != null ? target.m_146892_().m_82546_(origin)
                : new Vec3(getDomainX(), getDomainY() + 1.3D, getDomainZ()).m_82546_(origin);
        // A near-zero aim cannot be normalized. It is replaced by a direction pointing inward from
        // the ring point and slightly down.
        if (aim.m_82556_() < 0.02D) {
            aim = new Vec3(-Math.cos(angle), -0.1D, -Math.sin(angle));
        }
        // Adds up to 0.14 rad of yaw jitter each way. Kind 0 flies at 0.90 per tick, other kinds
        // at 0.78.
        Vec3 velocity = aim.m_82541_().m_82524_((seeded.nextFloat() - 0.5F) * 0.28F)
                .m_82490_(kind == 0 ? 0.90D : 0.78D);
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, 0.0F, 0.0F);

        /* One scripted bounce per card plane while a card field is active. */
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : 11;
        projectile.configure(this, kind, seeded.nextInt(10), velocity,
                kind == 0 ? 4.25F : 3.40F, 270, scriptedBounces);
        if (hasActiveCardField()) {
            projectile.enableShuffledRicochetRoute(theaterCard,
                    getAttackSeed() ^ (((long) index + 11L) * 1779033703L));
        }

        // Only projectiles the level accepts are tracked.
        if (level.m_7967_(projectile)) {
            trackProjectile(projectile);
        }
        AvelationVfx.radialBurst(level, origin, kind == 0 ? 16 : 10,
                kind == 0 ? 0.30D : 0.20D,
                kind == 0 ? 0.14F : 0.10F, index);
        if (cardAim != null && (index % 2 == 0)) {
            AvelationVfx.ribbonLine(level, origin,
                    cardAim, 9, 0.078F, 0.08D, index);
        }
        if (index % 3 == 0) {
            playAt(level, origin,
                    kind == 0 ? ModSounds.AVELATION_SFX_RICOCHET_THROW.get()
                            : ModSounds.AVELATION_SFX_THROW_OBJECT.get(),
                    0.72F, 1.0F);
        }
    }

    private void tickDevouringMouthHazard(ServerLevel level) {
        if (isUltimateActive()) {
            /* No mouths during the ultimate. */
            mouthCooldown = Math.max(mouthCooldown, 20);
            return;
        }
        if (mouthCooldown > 0) {
            mouthCooldown--;
            return;
        }

        LivingEntity focus = m_5448_();
        Vec3 center = focus != null && focus.m_6084_()
                ? focus.m_20182_() : m_20182_();
        Vec3 spawn = null;
        // Up to 12 tries, each 3 to 11.5 blocks from the target, or from the boss when it has no
        // living target.
        for (int attempt = 0; attempt < 12 && spawn == null; attempt++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = 3.0D + f_19796_.m_188500_() * 8.5D;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double ground = groundY(level, x, z);
            /* Skip spots where a living entity stands in the column above the ground. */
            AABB column = new AABB(x - 1.55D, ground + 0.05D, z - 1.55D,
                    x + 1.55D, ground + 7.0D, z + 1.55D);
            boolean occupied = !level.m_6443_(LivingEntity.class, column,
                    e -> e.m_6084_() && e != this && !isOwnedTemporary(e)).isEmpty();
            if (!occupied) {
                spawn = new Vec3(x, ground + 0.035D, z);
            }
        }

        if (spawn == null) {
            // When every try is blocked, the search runs again after 18 ticks.
            mouthCooldown = 18;
            return;
        }

        AvelationMouth mouth = ModEntities.AVELATION_MOUTH.get().m_20615_(level);
        if (mouth != null) {
            mouth.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
            mouth.configure(this);
            level.m_7967_(mouth);
        }
        /* Next cooldown is the minimum plus a random span. */
        int mouthMin = LiveVariableController.getInt(this, "mouth_cooldown_min", 50);
        int mouthSpan = LiveVariableController.getInt(this, "mouth_cooldown_span", 27);
        // With defaults the cooldown is 50 to 76 ticks. A span of zero or less gives exactly the
        // minimum and skips the random call.
        mouthCooldown = mouthMin + (mouthSpan <= 0 ? 0 : f_19796_.m_188503_(mouthSpan));
    }

    private void startCardField(ServerLevel level, Vec3 around) {
        double ground = groundY(level, around.f_82479_, around.f_82481_);
        /* The ultimate's field starts on the ground. */
        double centerY = isUltimateActive() ? ground : Math.max(ground, around.f_82480_);
        Vec3 center = new Vec3(around.f_82479_, centerY, around.f_82481_);
        f_19804_.m_135381_(DATA_CARDS_ACTIVE, true);
        f_19804_.m_135381_(DATA_CARD_SEED, f_19796_.m_188502_());
        f_19804_.m_135381_(DATA_CARD_X, (float) center.f_82479_);
        f_19804_.m_135381_(DATA_CARD_Y, (float) center.f_82480_);
        f_19804_.m_135381_(DATA_CARD_Z, (float) center.f_82481_);
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, 0);
        // The cache is dropped only after the new seed, center and counters are written.
        invalidateCardCache();
        /* Rebuild the card plane cache right away. */
        getCardPlanes();
        collapsedCardImpacts.clear();
        cardFieldPlayers.clear();
        double boundary = AvelationCardField.boundaryRadius(isUltimateActive());
        /* Only the regular card field builds a floor. */
        if (!isUltimateActive()) {
            buildCardFieldFloor(level, center.f_82479_, center.f_82480_,
                    center.f_82481_, boundary);
        }
        AABB participantArea = new AABB(
                center.f_82479_ - boundary, center.f_82480_ - 8.0D,
                center.f_82481_ - boundary,
                center.f_82479_ + boundary, center.f_82480_ + 28.0D,
                center.f_82481_ + boundary);
        double boundarySq = boundary * boundary;
        // Any living entity qualifies here, not only players, despite the set's name. The box is
        // square, but the squared-distance check below makes the area round, from 8 below to 28
        // above the center.
        for (LivingEntity participant : level.m_6443_(LivingEntity.class, participantArea,
                entity -> entity.m_6084_() && entity != this
                        && !isOwnedTemporary(entity)
                        && !(entity instanceof ServerPlayer player && player.m_5833_())
                        && (!LunarTaming.isTamed(this) || m_6779_(entity)))) {
            double dx = participant.m_20185_() - center.f_82479_;
            double dz = participant.m_20189_() - center.f_82481_;
            if (dx * dx + dz * dz <= boundarySq) {
                cardFieldPlayers.add(participant.m_20148_());
            }
        }
        level.m_6263_(null, center.f_82479_, center.f_82480_ + 1.7, center.f_82481_,
                ModSounds.AVELATION_SFX_CARD_THROW.get(), SoundSource.HOSTILE,
                0.90F, 1.0F);
        AvelationVfx.casinoCrown(level, center.m_82520_(0.0D, 0.14D, 0.0D),
                Math.max(3.2D, boundary * 0.92D), getCardSeed() * 0.012D,
                isUltimateActive() ? 0.16F : 0.14F);
        AvelationVfx.revealColumn(level, center.m_82520_(0.0D, 0.06D, 0.0D),
                isUltimateActive() ? 11.4D : 5.8D, isUltimateActive() ? 38 : 24,
                getCardSeed());
    }

    private void snapCards(ServerLevel level) {
        // Does nothing without an active card field, so the collapse age is never set for a
        // missing field.
        if (!hasActiveCardField()) {
            return;
        }
        doSnap(level);
        // startCardField resets the collapse age to 0, and a snap sets it to 1.
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 1);
    }

    /* Snap sound and a red spark in front of the boss. */
    private void doSnap(ServerLevel level) {
        level.m_6263_(null, m_20185_(), m_20186_() + 1.5, m_20189_(),
                ModSounds.AVELATION_SFX_SNAP.get(), SoundSource.HOSTILE, 0.92F, 1.0F);
        // The spark sits 0.42 blocks out along the boss's yaw, at head height.
        level.m_8767_(new StarParticleOptions(red(), 0.20F),
                m_20185_() + Math.cos(Math.toRadians(m_146908_())) * 0.42,
                m_20186_() + 1.65,
                m_20189_() + Math.sin(Math.toRadians(m_146908_())) * 0.42,
                5, 0.035, 0.035, 0.035, 0.03);
    }
}

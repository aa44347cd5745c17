package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 85;
    private int voiceCooldownTicks;
    private boolean ultimateUsed;
    private boolean attackEventFired;
    private double domainX;
    private double domainY;
    private double domainZ;
    /**
     * Long.MIN_VALUE marks that no day time has been saved.
     */
    private long savedDomainDayTime = Long.MIN_VALUE;
    private final Set<UUID> domainPlayers = new HashSet<>();
    private int noLivingTargetsTicks;
    /** Prevents summoning duplicate Aurora Crystal Hide crystals. */
    private boolean crystalHideSpawned;
    /**
     * -1 means no crystal target.
     */
    private int tamedCrystalTargetId = -1;
    private int tamedCrystalTapTicks;
    private int tamedAscendantGraceTicks;
    private boolean tamedDeathSupernovaPending;
    private boolean tamedRelicSupernova;

    private void completeTransformation(ServerLevel level) {
        f_19804_.m_135381_(DATA_PHASE, 2);
        if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
        f_19804_.m_135381_(DATA_ATTACK, 0);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        m_20331_(false);
        m_6842_(false);
        // Cleared so that crystals can be summoned again in phase 2.
        crystalHideSpawned = false;
        m_20242_(false);
        // The maximum health was raised above, so this heals to the new 320 maximum. Reordering
        // these steps would heal to the old maximum.
        m_21153_(m_21233_());
        attackCooldown = BossBalanceController.cooldown(this, 6, 82);
        ultimateUsed = false;
        createDomain(level);
        voiceCooldownTicks = 45;
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_VOICE_ENTER_PHASE2.get(), voiceSource(), 1.02F, 1.0F);
        syncBossPresentation();
        level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.6D), m_20189_(), 4, 0.0D, 0.0D, 0.0D, 0.0D);
        for (int i = 0; i < 120; i++) {
            level.m_8767_(new StarParticleOptions(auroraColor(i), 0.48F), m_20185_(), m_20227_(0.55D), m_20189_(), 1, 1.7D, 1.7D, 1.7D, 0.3D);
        }
    }

    private void createDomain(ServerLevel level) {
        domainX = m_20185_();
        domainZ = m_20189_();
        double originalY = m_20186_();
        int platformBlockY = findDomainPlatformY(level);
        // The platform blocks sit at platformBlockY, so domainY is the surface entities stand on.
        domainY = platformBlockY + 1.0D;
        f_19804_.m_135381_(DATA_DOMAIN_X, (float) domainX);
        f_19804_.m_135381_(DATA_DOMAIN_Y, (float) domainY);
        f_19804_.m_135381_(DATA_DOMAIN_Z, (float) domainZ);
        f_19804_.m_135381_(DATA_DOMAIN_SEED, f_19796_.m_188502_());
        // Recorded before the next line overwrites the time.
        savedDomainDayTime = level.m_46468_();
        // floorDiv keeps the current day even for negative day times. For example, dayTime 30500
        // gives dayBase 24000, so the new time is 42000.
        long dayBase = Math.floorDiv(level.m_46468_(), 24000L) * 24000L;
        level.m_8615_(dayBase + 18000L);
        // The box reaches 5 blocks past the 29-block ring. Its vertical range uses the boss's
        // height before the move, because the platform may sit far above it.
        AABB capture = new AABB(domainX - 29.0D - 5.0D, originalY - 24.0D, domainZ - 29.0D - 5.0D,
                domainX + 29.0D + 5.0D, originalY + 28.0D, domainZ + 29.0D + 5.0D);
        // The capture list is copied before the platform is built and before anything is
        // teleported. That way, moving entities cannot change which ones get captured.
        List<Entity> captured = new ArrayList<>(level.m_6249_(this, capture, Entity::m_6084_));
        buildDomainPlatform(level);
        domainPlayers.clear();
        for (Entity living : captured) {
            double dx = living.m_20185_() - domainX;
            double dz = living.m_20189_() - domainZ;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Entities are clamped to 26.6 blocks, inside the ring. For example, an entity 33
            // blocks out is scaled by 26.6/33 ≈ 0.806.
            if (distance > 26.6D) {
                double scale = 26.6D / Math.max(0.001D, distance);
                dx *= scale;
                dz *= scale;
            }
            living.m_6021_(domainX + dx, domainY + 0.08D, domainZ + dz);
            living.m_20256_(Vec3.f_82478_);
            if (living instanceof ServerPlayer player && !player.m_5833_()) domainPlayers.add(player.m_20148_());
        }
        // The target is recorded as a participant even when it is dead, a spectator, or in another
        // level. It is only teleported if it is alive and in this level.
        if (m_5448_() instanceof ServerPlayer player) {
            domainPlayers.add(player.m_20148_());
            if (player.m_9236_() == level && player.m_6084_() && !player.m_5833_()) {
                double dx = player.m_20185_() - domainX;
                double dz = player.m_20189_() - domainZ;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > 26.6D) {
                    double scale = 26.6D / Math.max(0.001D, d);
                    dx *= scale;
                    dz *= scale;
                }
                player.m_6021_(domainX + dx, domainY + 0.08D, domainZ + dz);
                player.m_20256_(Vec3.f_82478_);
            }
        }
        // The boss moves last, 3.1 above the platform surface, after all captured entities have
        // been placed.
        m_6021_(domainX, domainY + 3.1D, domainZ);
        m_20256_(Vec3.f_82478_);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, true);
        // Ten pillars stand 36 degrees apart on the 29-block ring, each facing its own angle.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * i / 10.0D;
            double x = domainX + Math.cos(angle) * 29.0D;
            double z = domainZ + Math.sin(angle) * 29.0D;
            AuroraDomainPillar pillar = ModEntities.AURORA_DOMAIN_PILLAR.get().m_20615_(level);
            if (pillar != null) {
                pillar.m_7678_(x, domainY, z, (float) Math.toDegrees(-angle), 0.0F);
                pillar.setOwner(this);
                level.m_7967_(pillar);
            }
        }
    }

    /** Places the platform 23 blocks above the highest terrain in the arena circle, clamped to the build limits. */
    private int findDomainPlatformY(ServerLevel level) {
        int radius = Mth.m_14165_(27.5D);
        int highest = level.m_141937_() + 8;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            // ceil(27.5) is 28, so this scan uses 784 as the squared radius. The platform uses
            // 756.25, so the height check covers a slightly wider circle than the blocks placed.
            if (dx * dx + dz * dz > radius * radius) continue;
            highest = Math.max(highest, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(domainX) + dx, Mth.m_14107_(domainZ) + dz));
        }
        int desired = highest + 23;
        // The height is clamped between the build floor + 8 and the build ceiling − 20, whatever
        // the terrain.
        return Mth.m_14045_(desired, level.m_141937_() + 8, level.m_151558_() - 20);
    }

    private void buildDomainPlatform(ServerLevel level) {
        int y = Mth.m_14107_(domainY) - 1;
        int radius = Mth.m_14165_(27.5D);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double radiusSq = 27.5D * 27.5D;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radiusSq) continue;
            pos.m_122178_(Mth.m_14107_(domainX) + dx, y, Mth.m_14107_(domainZ) + dz);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 2);
        }
    }

    private void clearDomainPlatform(ServerLevel level) {
        int y = Mth.m_14107_(domainY) - 1;
        int radius = Mth.m_14165_(27.5D);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double radiusSq = 27.5D * 27.5D;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radiusSq) continue;
            pos.m_122178_(Mth.m_14107_(domainX) + dx, y, Mth.m_14107_(domainZ) + dz);
            // Only blocks of the platform type are removed, so other blocks placed on that layer
            // survive. This must run with the same domain centre and height used to build the
            // platform.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50375_)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    private void tickDomain(ServerLevel level) {
        long dayTime = level.m_46468_();
        long dayBase = Math.floorDiv(dayTime, 24000L) * 24000L;
        long timeOfDay = Math.floorMod(dayTime, 24000L);
        long anchor = 18000L;
        // The time is only rewritten when it drifts more than 400 ticks from 18000. The same
        // in-game day is kept, so the time is not reset on every tick.
        if (timeOfDay < 17600L || timeOfDay > 18400L) level.m_8615_(dayBase + anchor);
        if (domainPlayers.isEmpty()) {
            for (ServerPlayer player : level.m_6907_()) if (player.m_6084_() && !player.m_5833_()
                    && horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), domainX, domainZ) <= 841.0D) {
                domainPlayers.add(player.m_20148_());
            }
        }
        int livingParticipants = 0;
        for (UUID id : new HashSet<>(domainPlayers)) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            // Offline, dead, spectating or other-level participants stay in the set but do not
            // count as living.
            if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_()) continue;
            livingParticipants++;
            keepInsideDomain(player);
        }
        // Outsiders are only pushed out within 1 below to 22 above the surface.
        AABB arena = new AABB(domainX - 29.0D, domainY - 1.0D, domainZ - 29.0D,
                domainX + 29.0D, domainY + 22.0D, domainZ + 29.0D);
        for (ServerPlayer player : level.m_6443_(ServerPlayer.class, arena, p -> p.m_6084_() && !p.m_5833_()
                && !domainPlayers.contains(p.m_20148_()))) {
            double d2 = horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), domainX, domainZ);
            // 723.61 is 26.9 squared. A player who is not a participant and comes within 26.9
            // blocks of the centre is pushed out to 30.6 blocks, just beyond the 29-block pillar
            // ring. The player's height is left unchanged.
            if (d2 < 723.6099999999999D) {
                Vec3 out = horizontalDirection(player.m_20185_(), player.m_20189_(), domainX, domainZ).m_82490_(30.6D);
                player.m_6021_(domainX + out.f_82479_, player.m_20186_(), domainZ + out.f_82481_);
            }
        }
        if (f_19797_ % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2.0D;
                double r = 3.0D + f_19796_.m_188500_() * 24.0D;
                double y = domainY + 1.0D + f_19796_.m_188500_() * 14.0D;
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), 0.13F + f_19796_.m_188501_() * 0.15F),
                        domainX + Math.cos(a) * r, y, domainZ + Math.sin(a) * r, 1, 0.0D, 0.008D, 0.0D, 0.0D);
            }
        }
        if (f_19797_ % 7 == 0) {
            double a = f_19796_.m_188500_() * Math.PI * 2.0D;
            double r = 2.0D + f_19796_.m_188500_() * 25.0D;
            level.m_8767_(ParticleTypes.f_123810_, domainX + Math.cos(a) * r, domainY + 0.5D + f_19796_.m_188500_() * 16.0D,
                    domainZ + Math.sin(a) * r, 1, 0.18D, 0.18D, 0.18D, 0.006D);
        }
        if (livingParticipants == 0) {
            noLivingTargetsTicks++;
            // The encounter resets after 20 ticks without living participants. If no participants
            // were ever recorded, it waits 40 ticks instead.
            int resetDelay = domainPlayers.isEmpty() ? 40 : 20;
            if (noLivingTargetsTicks >= resetDelay) resetEncounter(level);
        } else noLivingTargetsTicks = 0;
    }

    private void keepInsideDomain(ServerPlayer player) {
        double dx = player.m_20185_() - domainX;
        double dz = player.m_20189_() - domainZ;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        double innerRadius = 27.15D;
        if (distance > innerRadius) {
            // Players past 27.15 are pulled back to 26.7 (27.15 − 0.45). This margin keeps them
            // from re-triggering the correction on the very next tick.
            double scale = (innerRadius - 0.45D) / Math.max(0.001D, distance);
            x = domainX + dx * scale;
            z = domainZ + dz * scale;
        }
        // Falling 1.1 below the surface returns a player to the platform. Rising above 19 caps the
        // player at that height.
        if (player.m_20186_() < domainY - 1.1D) y = domainY + 0.08D;
        else if (player.m_20186_() > domainY + 19.0D) y = domainY + 19.0D;
        // The player is only teleported when a coordinate actually changed.
        if (x != player.m_20185_() || y != player.m_20186_() || z != player.m_20189_()) player.m_6021_(x, y, z);
    }

    @Nullable
    private LivingEntity pickDomainTarget(ServerLevel level) {
        ServerPlayer best = null;
        double bestD2 = Double.MAX_VALUE;
        for (UUID id : domainPlayers) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_()) continue;
            double d2 = m_20280_(player);
            if (d2 < bestD2) {
                bestD2 = d2;
                best = player;
            }
        }
        return best;
    }

    /** Keeps a tamed Ascendant's grace window open for at least 8 more ticks. */
    public void holdTamedAscendantForPlume() {
        if (!LunarTaming.isTamed(this) || !isTamedAscendant()) return;
        // Math.max keeps a longer remaining window from being shortened.
        tamedAscendantGraceTicks = Math.max(tamedAscendantGraceTicks, 8);
    }

    /** Starts an owner-triggered supernova for a tamed Ascendant; returns whether it started. */
    public boolean triggerRelicSupernova(Player owner) {
        if (!(m_9236_() instanceof ServerLevel level) || !LunarTaming.isTamed(this)
                || !LunarTaming.isOwner(this, owner) || !isTamedAscendant()
                || isChargingSupernova() || isTransforming() || tamedDeathSupernovaPending) return false;
        // State 8 leaves crystals and tap state behind. Here, this Pryzene's crystals are removed
        // and the tap state is cleared before the supernova starts.
        if (getAttackState() == 8) {
            for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class,
                    m_20191_().m_82377_(64.0D, 34.0D, 64.0D), crystal -> crystal.isOwnedBy(this))) {
                crystal.m_146870_();
            }
            crystalHideSpawned = false;
            f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
            tamedCrystalTargetId = -1;
            tamedCrystalTapTicks = 0;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        }
        clearPlanetChargeCenter();
        f_19804_.m_135381_(DATA_ATTACK, 0);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        m_6842_(false);
        m_20331_(false);
        m_20242_(false);
        tamedRelicSupernova = true;
        beginSupernova(level);
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
        return true;
    }

    /** Forces the Ascendant phase if needed and starts the supernova for a tamed Pryzene's death. */
    private void beginTamedDeathSupernova(ServerLevel level) {
        // The pending flag is set first, so triggerRelicSupernova refuses to run while this is in
        // progress.
        tamedDeathSupernovaPending = true;
        if (!isPhaseTwo()) {
            f_19804_.m_135381_(DATA_PHASE, 2);
            f_19804_.m_135381_(DATA_TAMED_ASCENDANT, true);
            // Max health is raised here without healing. Healing is left to the health line below.
            if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
        }
        // Health is kept at least 1 so the entity survives the 150-tick charge.
        m_21153_(Math.max(1.0F, m_21223_()));
        beginSupernova(level);
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
    }

    private void beginSupernova(ServerLevel level) {
        // When tamed, the supernova is centred on the current position instead of the arena. The
        // position is re-synced with a fresh seed.
        if (LunarTaming.isTamed(this)) {
            domainX = m_20185_();
            domainY = m_20186_();
            domainZ = m_20189_();
            f_19804_.m_135381_(DATA_DOMAIN_X, (float) domainX);
            f_19804_.m_135381_(DATA_DOMAIN_Y, (float) domainY);
            f_19804_.m_135381_(DATA_DOMAIN_Z, (float) domainZ);
            f_19804_.m_135381_(DATA_DOMAIN_SEED, f_19796_.m_188502_());
        }
        ultimateUsed = true;
        attackEventFired = false;
        f_19804_.m_135381_(DATA_ATTACK, 7);
        // This is a 150-tick countdown. tickSupernova derives elapsed = 150 − remaining, plays the
        // voice line at 12, and detonates at 0 or below.
        f_19804_.m_135381_(DATA_ATTACK_TICKS, 150);
        f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 150);
        m_20331_(true);
        m_21573_().m_26573_();
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_SUPERNOVA_CHARGE.get(), SoundSource.HOSTILE, 1.42F, 1.0F);
    }

    private void tickSupernova(ServerLevel level) {
        int remaining = getUltimateTicks() - 1;
        f_19804_.m_135381_(DATA_ULTIMATE_TICKS, remaining);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, remaining);
        m_20242_(true);
        m_21573_().m_26573_();
        Vec3 center = new Vec3(domainX, domainY + 3.0D, domainZ);
        Vec3 difference = center.m_82546_(m_20182_());
        // 0.35 is a squared distance of about 0.59 blocks. Speed is distance × 0.12, capped at
        // 0.42. For example, 2 blocks away gives 0.24 per tick, and 5 blocks away hits the cap.
        if (difference.m_82556_() > 0.35D) m_20256_(difference.m_82541_().m_82490_(Math.min(0.42D, difference.m_82553_() * 0.12D)));
        else m_20256_(Vec3.f_82478_);
        int elapsed = 150 - remaining;
        if (elapsed == 12) {
            // A tamed supernova that is not relic-triggered, such as the death one, gets its own
            // voice line and a longer cooldown.
            if (LunarTaming.isTamed(this) && !tamedRelicSupernova) {
                voiceCooldownTicks = 96;
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_VOICE_TAMED_SUPERNOVA.get(), voiceSource(), 2.2F, 1.0F);
            } else {
                voiceCooldownTicks = 86;
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_VOICE_SUPERNOVA.get(), voiceSource(), 2.2F, 1.0F);
            }
        }
        emitSupernovaChargeSpectacle(level, elapsed);
        if (remaining <= 0) detonateSupernova(level);
    }

}

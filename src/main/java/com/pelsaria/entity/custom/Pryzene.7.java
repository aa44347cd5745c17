package com.pelsaria.entity.custom;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.joml.Vector3f;

public class Pryzene extends Monster implements LunarMob {

    // Synced state shared with the client: current attack, its tick counter, transformation countdown
    // and the support field's visual ticks and age.
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_TICKS = SynchedEntityData.m_135353_(Pryzene.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_AGE = SynchedEntityData.m_135353_(Pryzene.class,
            EntityDataSerializers.f_135028_);

    private double domainX;
    private double domainY;
    private double domainZ;

    // Tamed combat tracking. supportCombatTicks counts up while in combat; after 300 ticks Pryzene
    // places a support field around the owner. tamedCombatExitTicks keeps combat alive briefly after
    // the last enemy is gone.
    private int supportCombatTicks;
    private int tamedCombatExitTicks;
    private int supportFieldCooldown;
    private boolean emergencyUsedThisCombat;
    private int tamedAscendantGraceTicks;

    // Follow behaviour for a tamed Pryzene: stays put, wanders, or keeps close to its owner.
    private void tickTamedFollow() {
        if (!LunarTaming.isTamed(this)) return;
        if (LunarTaming.isWandering(this)) return;
        if (LunarTaming.isStaying(this)) {
            this.m_21573_().m_26573_();
            if (!this.isMovementLocked()) {
                this.m_20242_(false);
                Vec3 motion = this.m_20184_();
                // Staying keeps vertical motion but cuts horizontal motion to 35% each tick.
                this.m_20334_(motion.f_82479_ * 0.35D, motion.f_82480_, motion.f_82481_ * 0.35D);
            }
            return;
        }

        if (this.m_5448_() != null || this.isMovementLocked()) {
            return;
        }
        Player owner = LunarTaming.getOwner(this);
        if (owner == null || !owner.m_6084_()) {
            this.m_21573_().m_26573_();
            return;
        }

        this.m_20242_(false);
        double distance = this.m_20280_(owner);
        if (distance > 36.0D) {
            // Beyond 400 a faster speed is used to catch up.
            this.m_21573_().m_5624_(owner, distance > 400.0D ? 1.28D : 1.05D);
            this.m_21563_().m_24960_(owner, 24.0F, 24.0F);
        } else if (distance < 16.0D) {
            this.m_21573_().m_26573_();
            Vec3 motion = this.m_20184_();
            this.m_20334_(motion.f_82479_ * 0.72D, motion.f_82480_, motion.f_82481_ * 0.72D);
        }
    }

    // Tracks whether Pryzene or her owner is in combat. After 300 ticks of sustained combat she
    // deploys an ally field around the owner. Once combat has been clear for a while the field fades
    // and a tamed ascension is reverted after its grace ticks run out.
    private void tickTamedSupport(ServerLevel level, @Nullable LivingEntity target) {
        Player owner = LunarTaming.getOwner(this);
        boolean hasActiveEnemy = target != null
                && target.m_6084_()
                && LunarTaming.isValidPetAttackTarget(this, target);
        // With no own enemy, borrow the owner's target, except while wandering. It must be within
        // 1600 of the owner.
        if (!hasActiveEnemy && owner != null && !LunarTaming.isWandering(this)) {
            LivingEntity ownerTarget = owner.m_21214_();
            if (ownerTarget == null || !ownerTarget.m_6084_()) {
                ownerTarget = owner.m_21188_();
            }
            if (ownerTarget != null
                    && ownerTarget.m_6084_()
                    && LunarTaming.isValidPetAttackTarget(this, ownerTarget)
                    && owner.m_20280_(ownerTarget) < 1600.0D) {
                this.m_6710_(ownerTarget);
                target = ownerTarget;
                hasActiveEnemy = true;
            }
        }
        if (hasActiveEnemy) {
            // Any tick with an enemy refills the 200-tick window, so combat lasts 200 ticks after
            // the last enemy.
            tamedCombatExitTicks = 200;
        } else if (tamedCombatExitTicks > 0) {
            tamedCombatExitTicks--;
        }
        boolean inCombat = hasActiveEnemy || tamedCombatExitTicks > 0;
        if (!inCombat) {
            // Out of combat the field fades one visual tick per tick. Its age is cleared only once
            // the visual ticks reach 0.
            supportCombatTicks = 0;
            int visualTicks = getSupportFieldTicks();
            if (visualTicks > 0) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, visualTicks - 1);
            } else if (getSupportFieldAge() != 0) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, 0);
            }
            supportFieldCooldown = 0;
            emergencyUsedThisCombat = false;
            // Ascension is reverted only after the grace ticks have run out while out of combat.
            if (tamedAscendantGraceTicks > 0) {
                tamedAscendantGraceTicks--;
            } else if (isTamedAscendant()) {
                resetTamedAscension();
            }
            return;
        }

        // Capped at 12000 so it cannot overflow during long fights. It only needs to reach 300.
        supportCombatTicks = Math.min(12_000, supportCombatTicks + 1);
        int fieldVisual = getSupportFieldTicks();
        // Once placed, the field keeps running. It ramps its visual to 24, ages, and returns
        // before the placement step, so the voice and burst fire only once per combat.
        if (fieldVisual > 0) {
            if (fieldVisual < 24) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, fieldVisual + 1);
            }
            this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, Math.min(12_000, getSupportFieldAge() + 1));
            applySupportField(level, owner);
            return;
        }

        if (supportCombatTicks < 300) {
            return;
        }

        // Setting both values to 1 sends every later tick into the branch above.
        this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, 1);
        this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, 1);
        playVoice(ModSounds.PRYZENE_VOICE_LIGHTNING_ANY_WISH.get(), 49, voiceSource());
        if (owner != null) {
            emitSupportFieldPlacement(level, owner);
        }
        applySupportField(level, owner);
    }

    // Every 10 ticks grants Tomorrow's Wish to Pryzene and to the owner's allies around the owner.
    private void applySupportField(ServerLevel level, @Nullable Player owner) {
        UUID ownerId = LunarTaming.getOwnerUUID(this);
        // Does nothing without both an owner UUID and a living owner. An untamed Pryzene never
        // grants the field.
        if (ownerId == null || owner == null || !owner.m_6084_()) return;
        // The effect lasts 30 ticks but is renewed every 10, so it does not lapse between
        // refreshes.
        if (f_19797_ % 10 != 0) return;
        boolean ascendant = isTamedAscendant() || isPhaseTwo();
        // Ascendant or phase two: radius 9.6 and amplifier 1, otherwise 8.0 and 0.
        double radius = ascendant ? 9.6D : 8.0D;
        int amplifier = ascendant ? 1 : 0;
        AABB box = owner.m_20191_().m_82377_(radius, 4.5D, radius);
        for (LivingEntity ally : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!LunarTaming.belongsToOwner(ownerId, ally)) continue;
            ally.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 30, amplifier,
                    false, false, true));
        }
        m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 30, amplifier, false, false, true));
    }

    private void emitSupportFieldPlacement(ServerLevel level, Player owner) {
        double cx = owner.m_20185_();
        double cy = owner.m_20186_() + 0.12D;
        double cz = owner.m_20189_();
        boolean ascendant = isTamedAscendant() || isPhaseTwo();
        double radius = ascendant ? 9.6D : 8.0D;

        level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_), ascendant ? 3.8F : 3.2F),
                cx, cy + 0.12D, cz, 2, 0.06D, 0.04D, 0.06D, 0.0D);
        level.m_8767_((SimpleParticleType) ModParticles.AURORA_EXPLOSION.get(),
                cx, cy + 0.35D, cz, ascendant ? 7 : 5, 0.55D, 0.22D, 0.55D, 0.08D);

        int ringSamples = ascendant ? 72 : 60;
        for (int i = 0; i < ringSamples; i++) {
            double a = Math.PI * 2.0D * i / ringSamples;
            // The radius wobbles between 0.84 and 0.96 of the field radius, e.g. 6.72 to 7.68 at
            // 8.0.
            double r = radius * (0.9D + 0.06D * Math.sin(i * 1.7D));
            Vector3f color = auroraColor(i + f_19797_);
            double px = cx + Math.cos(a) * r;
            double pz = cz + Math.sin(a) * r;
            level.m_8767_(new StarParticleOptions(color, ascendant ? 0.34F : 0.28F),
                    px, cy + 0.05D + (i % 3) * 0.035D, pz,
                    1, Math.cos(a) * 0.025D, 0.055D, Math.sin(a) * 0.025D, 0.0D);
            // Glow particles go only on every other ring sample.
            if ((i & 1) == 0) {
                level.m_8767_(new GlowParticleOptions(color, ascendant ? 0.72F : 0.58F),
                        px, cy + 0.16D, pz,
                        1, Math.cos(a) * 0.018D, 0.075D + (i % 4) * 0.01D, Math.sin(a) * 0.018D, 0.0D);
            }
        }

        // Four pillars at 90 degree steps, at 78% of the radius (6.24 at 8.0), each 10 particles
        // stacked 0.11 apart.
        for (int p = 0; p < 4; p++) {
            double a = p * (Math.PI / 2.0D);
            double px = cx + Math.cos(a) * radius * 0.78D;
            double pz = cz + Math.sin(a) * radius * 0.78D;
            for (int j = 0; j < 10; j++) {
                Vector3f color = auroraColor(f_19797_ + p * 13 + j);
                level.m_8767_(new GlowParticleOptions(color, 0.44F + j * 0.025F),
                        px, cy + j * 0.11D, pz, 1, 0.0D, 0.12D + j * 0.004D, 0.0D, 0.0D);
            }
        }
    }

    private void tickDomainAuroraBloom(ServerLevel level) {
        // Every other tick, 10 points on a 29-block circle, each in two layers 6 apart.
        if (f_19797_ % 2 != 0) return;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * i / 10.0D;
            double px = domainX + Math.cos(angle) * 29.0D;
            double pz = domainZ + Math.sin(angle) * 29.0D;
            for (int sample = 0; sample < 2; sample++) {
                double py = domainY + 4.6D + sample * 6.0D + Math.sin(f_19797_ * 0.045D + i * 0.73D + sample) * 0.32D;
                Vector3f color = auroraColor(f_19797_ + i * 5 + sample * 11);
                level.m_8767_(new GlowParticleOptions(color, 1.18F + sample * 0.2F),
                        px, py, pz, 1, 0.1D, 0.16D, 0.1D, 0.0D);
            }
        }
    }

    private static Vec3 domainRibbonBloomPoint(Vec3 start, Vec3 end, double t, double sag,
                                               double sway, float time, float phase) {
        Vec3 line = end.m_82546_(start);
        Vec3 horizontal = new Vec3(line.f_82479_, 0.0, line.f_82481_);
        // When start and end differ by almost nothing horizontally there is no usable side
        // direction, so the X axis is used instead.
        Vec3 side = horizontal.m_82556_() < 0.0001
                ? new Vec3(1.0, 0.0, 0.0)
                : horizontal.m_82541_().m_82524_((float) (Math.PI / 2.0));
        double x = Mth.m_14139_(t, start.f_82479_, end.f_82479_);
        double y = Mth.m_14139_(t, start.f_82480_, end.f_82480_) - Math.sin(Math.PI * t) * sag;
        double z = Mth.m_14139_(t, start.f_82481_, end.f_82481_);
        // Both sag and sway are scaled by sin(PI * t), so they are zero at t = 0 and t = 1 and
        // largest at t = 0.5. The ribbon ends always stay on start and end.
        double wave = Math.sin(t * Math.PI * 2.0D + time * 0.055D + phase) * sway
                * Math.sin(Math.PI * t);
        return new Vec3(x + side.f_82479_ * wave, y, z + side.f_82481_ * wave);
    }

    // Seeded aurora ribbons inside the domain; anything touching one is slowed and set on aurora fire.
    private void tickAuroraLattice(ServerLevel level) {
        // Runs every 5 ticks, and the slow (50) and fire (70) durations outlast that gap, so
        // standing in a ribbon keeps both effects on.
        if (!isPhaseTwo() || !isDomainActive() || LunarTaming.isTamed(this) || (f_19797_ % 5) != 0) return;
        // The seed is the domain seed XORed with a fixed constant, so every call rebuilds the same
        // twelve ribbons for a given domain and only the time-based sway moves them. Adding,
        // removing or reordering any seeded.nextDouble() draw reshuffles every ribbon after it.
        Random seeded = new Random(getDomainSeed() ^ 0xA17A5EEDL);
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double angle = seeded.nextDouble() * Math.PI * 2.0D;
            // Ranges: radius 5.5 to 24.5, base height 4.4 to 8.0, half length 2.2 to 4.6.
            double radius = 5.5D + seeded.nextDouble() * 19.0D;
            double baseHeight = 4.4D + seeded.nextDouble() * 3.6D;
            double halfLen = 2.2D + seeded.nextDouble() * 2.4D;
            double phase = seeded.nextDouble() * Math.PI * 2.0D;
            double sideways = Math.sin(f_19797_ * 0.045D + phase) * 1.55D;
            double radialX = Math.cos(angle);
            double radialZ = Math.sin(angle);
            // The tangent is the radial direction turned 90 degrees, so each ribbon lies along the
            // circle rather than pointing at the centre.
            double tangentX = -radialZ;
            double tangentZ = radialX;
            double centerX = domainX + radialX * (radius + sideways);
            double centerZ = domainZ + radialZ * (radius + sideways);
            double centerY = domainY + baseHeight + Math.sin(f_19797_ * 0.018D + phase) * 0.18D;
            double x0 = centerX - tangentX * halfLen;
            double x1 = centerX + tangentX * halfLen;
            double z0 = centerZ - tangentZ * halfLen;
            double z1 = centerZ + tangentZ * halfLen;
            // The box is padded 0.58 on each horizontal side and spans 0.55 below to 0.72 above
            // the ribbon centre, so touching a ribbon counts, not only crossing its axis.
            AABB ribbonBox = new AABB(
                    Math.min(x0, x1) - 0.58D, centerY - 0.55D, Math.min(z0, z1) - 0.58D,
                    Math.max(x0, x1) + 0.58D, centerY + 0.72D, Math.max(z0, z1) + 0.58D);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, ribbonBox,
                    e -> e.m_6084_() && e != this)) {
                if (isProtectedTamedAlly(victim)) continue;
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, true, true));
                AuroraFireEffect.inflict(victim, 70, 0, this);
            }
        }
    }

    private void spawnLightningField(ServerLevel level, LivingEntity target) {
        int strikeCount = isPhaseTwo() ? 8 : 5;
        for (int i = 0; i < strikeCount; i++) {
            // Strikes are spaced evenly, then jittered by up to 0.55 radians. Radius is 2.4 to 9.9
            // in phase two, 2.4 to 8.4 otherwise.
            double angle = Math.PI * 2.0D * i / strikeCount + f_19796_.m_188500_() * 0.55D;
            double radius = 2.4D + f_19796_.m_188500_() * (isPhaseTwo() ? 7.5D : 6.0D);
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            double y = findGroundY(level, x, target.m_20186_() + 4.0D, z);
            AuroraLightningStrike strike = ModEntities.AURORA_LIGHTNING.get().m_20615_(level);
            if (strike != null) {
                double telegraphLift = isDomainActive() ? 0.18D : 0.02D;
                strike.m_7678_(x, y + telegraphLift, z, 0.0F, 0.0F);
                // Delay is 20 to 61 ticks in phase two, 28 to 85 otherwise.
                int delay = (isPhaseTwo() ? 20 : 28) + f_19796_.m_188503_(isPhaseTwo() ? 42 : 58);
                strike.configure(this, delay);
                level.m_7967_(strike);
            }
        }
    }

    private List<Celestialborn> getPryzeneCelestialborns(ServerLevel level) {
        return level.m_6443_(Celestialborn.class, m_20191_().m_82400_(512.0D), born -> {
            UUID summoner = born.getGuardSummonerUUID();
            return born.m_6084_() && born.isGuard() && summoner != null && summoner.equals(m_20148_());
        });
    }

    private boolean hasOwnedCrystalHideCrystals(ServerLevel level) {
        AABB search = m_20191_().m_82377_(160.0D, 48.0D, 160.0D);
        return !level.m_6443_(AuroraCrystalHideCrystal.class, search,
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)).isEmpty();
    }

    // Keeps only the youngest summons up to the cap and discards the rest.
    private void enforceCelestialbornCap(ServerLevel level) {
        int cap = isPhaseTwo() ? 3 : 2;
        List<Celestialborn> summons = getPryzeneCelestialborns(level);
        // Highest f_19797_ comes first. Entries from index cap onward are discarded.
        summons.sort((a, b) -> Integer.compare(b.f_19797_, a.f_19797_));
        for (int i = cap; i < summons.size(); i++) {
            summons.get(i).m_146870_();
        }
    }

    private void summonCelestialborns(ServerLevel level, @Nullable LivingEntity target) {
        int cap = isPhaseTwo() ? 3 : 2;
        List<Celestialborn> existing = getPryzeneCelestialborns(level);
        // Summons only when none are left, so it never tops up a partial group.
        if (!existing.isEmpty()) return;
        int toSummon = cap;
        int lifetime = isPhaseTwo() ? 480 : 400;
        int spawnedCount = 0;
        for (int i = 0; i < toSummon; i++) {
            Celestialborn born = ModEntities.CELESTIALBORN.get().m_20615_(level);
            if (born == null) continue;
            // existing is always empty here, so two summons stand opposite each other and three
            // sit 120 degrees apart.
            double angle = Math.toRadians(this.m_146908_()) + Math.PI * 2.0D * (existing.size() + i) / Math.max(1, cap);
            double x = m_20185_() + Math.cos(angle) * 2.2D;
            double z = m_20189_() + Math.sin(angle) * 2.2D;
            BlockPos pos = BlockPos.m_274561_(x, m_20186_(), z);
            born.m_7678_(x, m_20186_() + 2.4D, z, m_146908_(), 0.0F);
            // A blocked spot is skipped, not retried, so fewer than cap can appear.
            if (!level.m_45756_(born, born.m_20191_())) continue;
            ForgeEventFactory.onFinalizeSpawn(born, level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            // The owner UUID is passed only when this Pryzene is tamed.
            born.markAsGuard(lifetime,
                    LunarTaming.isTamed(this) ? LunarTaming.getOwnerUUID(this) : null,
                    m_20148_());
            LunarSpawner.markSummonedBy(born, "pryzene");
            if (target != null) {
                born.m_6710_(target);
            }
            if (level.m_8860_(born)) {
                spawnedCount++;
            }
        }
        // Voice and particles play only if at least one summon was added.
        if (spawnedCount <= 0) return;
        playSummonVoice();
        for (int i = 0; i < 30; i++) {
            level.m_8767_(new StarParticleOptions(auroraColor(i), 0.42F),
                    m_20185_(), m_20227_(0.55D), m_20189_(), 1, 0.8D, 0.8D, 0.8D, 0.2D);
        }
    }

    private void beginTransformation() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_20331_(true);
        // Attack ticks and transformation ticks both start at 126 and are counted down together in
        // tickTransformation.
        this.f_19804_.m_135381_(DATA_ATTACK, 6);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 126);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 126);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_TRANSFORM.get(), SoundSource.HOSTILE, 0.86F, 1.0F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_PHASE2_START_ACCENT.get(), SoundSource.HOSTILE, 0.14F, 1.0F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_DOMAIN.get(), SoundSource.HOSTILE, 1.06F, 1.0F);
    }

    private void tickTransformation(ServerLevel level) {
        int remaining = getTransformationTicks() - 1;
        // elapsed runs from 1 up to 126. The 126 must match the value set in beginTransformation,
        // or elapsed is offset.
        int elapsed = 126 - remaining;
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, remaining);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, remaining);
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        // For the first 35 ticks the motion is damped to a quarter and pulled slightly down. After
        // that it is held at zero.
        if (elapsed < 35) {
            this.m_20256_(this.m_20184_().m_82490_(0.25D).m_82520_(0.0D, -0.035D, 0.0D));
        } else {
            this.m_20256_(Vec3.f_82478_);
            // Particle count rises by one every 7 ticks: elapsed 35 gives 8, and from elapsed 105
            // on it stays at 18.
            int count = Math.min(18, 3 + elapsed / 7);
            for (int i = 0; i < count; i++) {
                // The spread radius grows with elapsed, up to 0.7 + 2.0 + 126 * 0.018 = 4.968 at
                // the end.
                double radius = 0.7D + f_19796_.m_188500_() * (2.0D + elapsed * 0.018D);
                double a = f_19796_.m_188500_() * Math.PI * 2.0D;
                level.m_8767_(new StarParticleOptions(auroraColor(elapsed + i), 0.20F + elapsed * 0.0025F),
                        m_20185_() + Math.cos(a) * radius,
                        m_20227_(0.55D) + (f_19796_.m_188500_() - 0.5D) * 3.5D,
                        m_20189_() + Math.sin(a) * radius,
                        1, 0.0D, 0.02D, 0.0D, 0.0D);
            }
            if ((elapsed % 14) == 0) {
                level.m_8767_(ParticleTypes.f_123747_,
                        m_20185_(), m_20227_(0.60D), m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Completion runs once, on the tick remaining reaches 0.
        if (remaining <= 0) {
            completeTransformation(level);
        }
    }

}

package com.pelsaria.entity.custom;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Boss monster whose phase, attack, supernova and domain state live in synced entity data; the
 * domain centre, the players inside it and the voice history are kept in server-side fields.
 */
public class Pryzene extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
        SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);

    private int attackCooldown = 85;
    private int combatWarmup = 30;
    private int combatMusicTicks;
    private int voiceCooldownTicks;
    private boolean ultimateUsed;
    private double domainX;
    private double domainY;
    private double domainZ;
    /**
     * Long.MIN_VALUE means no day time is saved.
     */
    private long savedDomainDayTime = Long.MIN_VALUE;
    private final Set<UUID> domainPlayers = new HashSet<>();
    private int noLivingTargetsTicks;
    private boolean crystalHideSpawned;
    private boolean tamedDeathSupernovaPending;
    private boolean tamedRelicSupernova;
    /**
     * One slot per voice category for 9 categories. Both arrays start at zero.
     */
    private final int[] recentVoiceChoices = new int[9];
    private final int[] previousVoiceChoices = new int[9];

    private void emitSupernovaChargeSpectacle(ServerLevel level, int elapsed) {
        // t ramps from 0 to 1 over the first 150 ticks and then stays at 1. Example: elapsed 75
        // gives t 0.5 and 18 streams, in a range of 9 to 27.
        double t = Mth.m_14008_(elapsed / 150.0, 0.0, 1.0);
        double coreX = this.m_20185_();
        double coreY = this.m_20186_() + 2.35;
        double coreZ = this.m_20189_();
        int streamCount = 9 + (int) (t * 18.0);

        for (int i = 0; i < streamCount; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0 + elapsed * 0.035;
            // Streams start on a ring 8 to 27 blocks around the domain centre, not the boss, and
            // fly toward a core 2.35 above the boss.
            double outer = 8.0 + this.f_19796_.m_188500_() * 19.0;
            double px = this.domainX + Math.cos(angle) * outer;
            double py = this.domainY + 0.18 + this.f_19796_.m_188500_() * 0.55;
            double pz = this.domainZ + Math.sin(angle) * outer;
            Vector3f color = auroraColor(elapsed + i * 5);

            Vec3 toward = new Vec3(coreX - px, coreY - py, coreZ - pz);
            // Avoids normalising a near-zero vector when a start point sits on the core.
            Vec3 velocity = toward.m_82556_() < 1.0E-5
                ? Vec3.f_82478_
                : toward.m_82541_().m_82490_(0.30 + t * 0.24);

            level.m_8767_(
                new StarParticleOptions(color, 0.24F + (float) t * 0.34F),
                px, py, pz, 0,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0
            );
            // Parity with elapsed alternates which half of the streams gets a glow each tick.
            if ((i + elapsed) % 2 == 0) {
                level.m_8767_(
                    new GlowParticleOptions(color, 0.64F + (float) t * 0.72F),
                    px, py, pz, 0,
                    velocity.f_82479_ * 0.82,
                    velocity.f_82480_ * 0.82,
                    velocity.f_82481_ * 0.82,
                    1.0
                );
            }
        }

        // Mist begins after tick 55 and comes every third tick, rising from 2 to 6 particles.
        if (elapsed > 55 && elapsed % 3 == 0) {
            int mist = 2 + (int) (t * 4.0);
            level.m_8767_(
                (SimpleParticleType) ModParticles.NEBULA_BURST.get(), coreX, coreY, coreZ,
                mist, 0.65 + t * 1.35, 0.55 + t * 0.90, 0.65 + t * 1.35, 0.025
            );
        }

        // Pulse rings come every 10 ticks from tick 100. The radius is 3 plus 0.21 per tick past
        // 92: 4.68 at tick 100 and 15.18 at tick 150.
        if (elapsed > 92 && elapsed % 10 == 0) {
            double pulseRadius = 3.0 + (elapsed - 92) * 0.21;
            int samples = 24;
            for (int i = 0; i < samples; i++) {
                double a = Math.PI * 2.0 * i / samples + elapsed * 0.035;
                Vector3f color = auroraColor(i + elapsed);
                level.m_8767_(
                    new StarParticleOptions(color, 0.26F + (float) t * 0.18F),
                    coreX + Math.cos(a) * pulseRadius,
                    coreY + Math.sin(a * 2.0) * 0.45,
                    coreZ + Math.sin(a) * pulseRadius,
                    1,
                    0.0, 0.025, 0.0, 0.0
                );
            }
        }
    }

    private void emitSupernovaDetonationParticles(ServerLevel level) {
        double cx = this.domainX;
        double cy = this.domainY + 3.0;
        double cz = this.domainZ;
        level.m_8767_((SimpleParticleType) ModParticles.NEBULA_BURST.get(), cx, cy, cz, 72, 4.8, 3.6, 4.8, 0.18);
        level.m_8767_((SimpleParticleType) ModParticles.NEBULA_BURST.get(), cx, cy, cz, 54, 8.0, 5.2, 8.0, 0.28);

        // Four shells with radii 6.5, 12.8, 19.1 and 25.4 and with 64, 82, 100 and 118 points.
        // Latitude is limited to asin(±0.72), about ±46°, and height is squashed to 0.62.
        for (int shell = 0; shell < 4; shell++) {
            double radius = 6.5 + shell * 6.3;
            int samples = 64 + shell * 18;
            for (int i = 0; i < samples; i++) {
                double theta = Math.PI * 2.0 * i / samples + shell * 0.61;
                double phi = Math.asin(Mth.m_14008_((this.f_19796_.m_188500_() * 2.0 - 1.0) * 0.72, -1.0, 1.0));
                double horizontal = Math.cos(phi) * radius;
                double px = cx + Math.cos(theta) * horizontal;
                double py = cy + Math.sin(phi) * radius * 0.62;
                double pz = cz + Math.sin(theta) * horizontal;
                Vector3f color = auroraColor(i + shell * 17);
                double speed = 0.08 + shell * 0.025;
                double vx = Math.cos(theta) * Math.cos(phi) * speed;
                double vy = Math.sin(phi) * speed * 0.75;
                double vz = Math.sin(theta) * Math.cos(phi) * speed;
                level.m_8767_(new GlowParticleOptions(color, 0.72F + shell * 0.12F), px, py, pz, 1, vx, vy, vz, 0.0);
                if (i % 2 == 0) {
                    level.m_8767_(new StarParticleOptions(color, 0.32F + shell * 0.045F), px, py, pz, 1, vx * 1.8, vy * 1.8, vz * 1.8, 0.0);
                }
            }
        }

        // 18 spiral strands of 9 steps each. They rise 7.6 blocks while the radius shrinks from
        // 20.3 to 15.34.
        for (int strand = 0; strand < 18; strand++) {
            double a = Math.PI * 2.0 * strand / 18.0;
            double radius = 20.299999999999997;
            for (int step = 0; step < 9; step++) {
                double rise = step * 0.95;
                double twist = a + step * 0.18;
                double rr = radius - step * 0.62;
                Vector3f color = auroraColor(strand + step);
                level.m_8767_(
                    new GlowParticleOptions(color, 0.76F),
                    cx + Math.cos(twist) * rr,
                    this.domainY + 0.45 + rise,
                    cz + Math.sin(twist) * rr,
                    1,
                    0.0, 0.10, 0.0, 0.0
                );
            }
        }
    }

    private void emitSupernovaAftermath(ServerLevel level, int flashTicks) {
        // flashTicks 26 maps to age 0. flashTicks 0, or anything above 26, draws nothing.
        int age = 26 - flashTicks;
        if (age < 0 || age > 25) {
            return;
        }

        double cx = this.domainX;
        double cy = this.domainY + 3.0;
        double cz = this.domainZ;
        // The ring grows 1.28 blocks per tick, for example 15.8 at age 10. From age 21 (29.88) it
        // is held at 29, the same reach the domain cleanup box uses.
        double radius = Math.min(29.0, 3.0 + age * 1.28);
        int samples = 42;

        for (int i = 0; i < samples; i++) {
            double a = Math.PI * 2.0 * i / samples + age * 0.055;
            Vector3f color = auroraColor(i + age * 3);
            double px = cx + Math.cos(a) * radius;
            double pz = cz + Math.sin(a) * radius;
            level.m_8767_(
                new GlowParticleOptions(color, 0.68F + flashTicks * 0.012F),
                px,
                this.domainY + 0.5 + Math.sin(a * 3.0) * 0.25,
                pz,
                1,
                Math.cos(a) * 0.035, 0.035, Math.sin(a) * 0.035, 0.0
            );
            if (i % 3 == 0) {
                level.m_8767_(
                    new StarParticleOptions(color, 0.28F),
                    px,
                    cy + Math.sin(a * 2.0) * 2.0,
                    pz,
                    1,
                    Math.cos(a) * 0.06, 0.04, Math.sin(a) * 0.06, 0.0
                );
            }
        }

        if (age % 3 == 0) {
            level.m_8767_(
                (SimpleParticleType) ModParticles.NEBULA_BURST.get(), cx, cy, cz,
                8, radius * 0.38, 3.0, radius * 0.38, 0.08
            );
        }
    }

    /**
     * Plays the blast at the domain centre and applies damage by tame state. It then clears the
     * ultimate and attack timers and starts the flash.
     */
    private void detonateSupernova(ServerLevel level) {
        level.m_6263_(
            null,
            this.domainX,
            this.domainY + 2.0,
            this.domainZ,
            (SoundEvent) ModSounds.PRYZENE_SUPERNOVA.get(),
            SoundSource.HOSTILE,
            4.25F,
            0.92F
        );
        level.m_8767_(ParticleTypes.f_123747_, this.domainX, this.domainY + 3.0, this.domainZ, 12, 0.0, 0.0, 0.0, 0.0);
        emitSupernovaDetonationParticles(level);

        // Untamed: only players recorded in domainPlayers are hit, looked up by UUID and required
        // to be in this same level.
        if (!LunarTaming.isTamed(this)) {
            for (UUID id : this.domainPlayers) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                if (player != null && player.m_9236_() == level && player.m_6084_() && !player.m_5833_()) {
                    float damage = player.m_21233_() * 0.75F;
                    // The value passed is floored at 1.0. Example: 20 with a maximum of 20 becomes
                    // 20 - 15 = 5.
                    player.m_21153_(Math.max(1.0F, player.m_21223_() - damage));
                    // Stores a tick 70 past m_46467_ under this key in the player's persistent
                    // data.
                    player.getPersistentData().m_128356_("PryzeneSupernovaGraceUntil", level.m_46467_() + 70L);
                    AuroraFireEffect.inflict(player, 48, 1, this);
                }
            }
        } else if (this.tamedDeathSupernovaPending || this.tamedRelicSupernova) {
            // Tamed detonations hit everything alive except this boss and entities accepted by
            // isProtectedTamedAlly. They do so only for a pending death supernova or a relic one.
            double blastRadius = 20.0;
            AABB blast = new AABB(
                this.domainX - blastRadius,
                this.domainY - 5.0,
                this.domainZ - blastRadius,
                this.domainX + blastRadius,
                this.domainY + 15.0,
                this.domainZ + blastRadius
            );
            for (LivingEntity victim : level.m_6443_(
                LivingEntity.class,
                blast,
                living -> living.m_6084_() && living != this && !isProtectedTamedAlly(living)
            )) {
                // The box is a prism, so its corners reach past the radius. This sphere check,
                // measured from 2 above the domain centre, skips them.
                double distance = Math.sqrt(victim.m_20275_(this.domainX, this.domainY + 2.0, this.domainZ));
                if (distance > blastRadius) {
                    continue;
                }
                // Falloff: distance 0 gives 1.08, clamped to 1.0; distance 10 gives 0.905;
                // distance 20 gives 0.73. The scale stays at 1.0 out to about 4.6 blocks.
                float scale = (float) Mth.m_14008_(1.08 - distance / blastRadius * 0.35, 0.72, 1.0);
                // Example: with m_21223_ at 100 and scale 1.0 this is 100 * 0.40 + 24 = 64 before
                // BossBalanceController.damage applies id 7, the same id used for the cooldown
                // below.
                float damage = (victim.m_21223_() * 0.40F + 24.0F) * scale;
                victim.f_19802_ = 0;
                DamageSource supernovaSource =
                    this.m_269291_().m_269104_(this, this);
                if (OverjoyedManager.hurtBypassingDamageReduction(victim, supernovaSource, BossBalanceController.damage(this, 7, damage))) {
                    AuroraFireEffect.inflict(victim, 120, 1, this);
                }
            }
        }
        // The relic supernova is one-shot and is cleared after every detonation.
        // tamedDeathSupernovaPending stays set.
        this.tamedRelicSupernova = false;

        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        // 26 starts the aftermath countdown that emitSupernovaAftermath reads as age 0..25.
        this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, 26);
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.m_20331_(this.tamedDeathSupernovaPending);
        this.m_20242_(false);
        // A pending death supernova gets a 9999-tick cooldown. Otherwise the cooldown uses id 7
        // with base 82.
        this.attackCooldown = this.tamedDeathSupernovaPending ? 9999 : BossBalanceController.cooldown(this, 7, 82);
    }
    /**
     * Returns the boss to phase 1 with attack state, flags and counters cleared. collapseDomain
     * runs first so it still sees the domain coordinates and active flag, and it also removes
     * summoned guards.
     */
    private void resetEncounter(ServerLevel level) {
        collapseDomain(true);
        this.f_19804_.m_135381_(DATA_PHASE, 1);
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(200.0);
        }
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, 0);
        this.m_20331_(false);
        this.m_6842_(false);
        this.m_20242_(false);
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        this.m_20331_(false);
        this.m_6842_(false);
        this.crystalHideSpawned = false;
        this.m_20242_(false);
        this.m_21153_(this.m_21233_());
        this.m_6710_(null);
        this.ultimateUsed = false;
        // 95 rather than the field's initial 85.
        this.attackCooldown = 95;
        this.combatWarmup = 30;
        this.combatMusicTicks = 0;
        this.voiceCooldownTicks = 0;
        this.noLivingTargetsTicks = 0;
        syncBossPresentation();
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 0.35F, 0.72F);
    }

    private void collapseDomain(boolean removeGuards) {
        // This is read before anything is cleared, because the drop to the surface below depends
        // on it.
        boolean hadDomain = isDomainActive();
        if (this.m_9236_() instanceof ServerLevel level) {
            // A zero coordinate counts as unset and takes the boss position instead. A domain
            // centred exactly on x=0, z=0, or at y=0, takes this path too.
            double cx = this.domainX == 0.0 && this.domainZ == 0.0 ? this.m_20185_() : this.domainX;
            double cy = this.domainY == 0.0 ? this.m_20186_() : this.domainY;
            double cz = this.domainZ == 0.0 && this.domainX == 0.0 ? this.m_20189_() : this.domainZ;
            // The box reaches 37 blocks sideways (29 plus 8), 12 below the centre and 26 above it.
            AABB cleanup = new AABB(
                cx - 29.0 - 8.0, cy - 12.0, cz - 29.0 - 8.0,
                cx + 29.0 + 8.0, cy + 26.0, cz + 29.0 + 8.0
            );
            // Pillars, strikes and crystals in the box are removed whoever made them. Planets are
            // removed only when m_19749_ is this boss.
            for (AuroraDomainPillar pillar : level.m_45976_(AuroraDomainPillar.class, cleanup)) {
                pillar.m_146870_();
            }
            for (AuroraLightningStrike strike : level.m_45976_(AuroraLightningStrike.class, cleanup)) {
                strike.m_146870_();
            }
            for (AuroraPlanet planet : level.m_6443_(AuroraPlanet.class, cleanup, p -> p.m_19749_() == this)) {
                planet.m_146870_();
            }
            for (AuroraCrystalHideCrystal crystal : level.m_45976_(AuroraCrystalHideCrystal.class, cleanup)) {
                crystal.m_146870_();
            }

            // When the domain collapses, every entity still alive inside it, and the boss itself,
            // is dropped back onto the surface below it.
            if (hadDomain) {
                // The snapshot is taken before clearDomainPlatform, so the list stays fixed while
                // the platform is removed.
                List<Entity> returning =
                    new ArrayList<>(level.m_6249_(this, cleanup, Entity::m_6084_));
                clearDomainPlatform(level);
                for (Entity living : returning) {
                    int ground = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.m_14107_(living.m_20185_()),
                        Mth.m_14107_(living.m_20189_())
                    );
                    living.m_6021_(living.m_20185_(), ground + 0.08, living.m_20189_());
                    living.m_20256_(Vec3.f_82478_);
                }
                if (this.m_6084_()) {
                    int bossGround = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.m_14107_(this.m_20185_()),
                        Mth.m_14107_(this.m_20189_())
                    );
                    this.m_6021_(this.m_20185_(), bossGround + 0.08, this.m_20189_());
                    this.m_20256_(Vec3.f_82478_);
                }
            }

            // Long.MIN_VALUE means no day time is saved. Restoring resets the marker, so a second
            // collapse leaves time alone.
            if (this.savedDomainDayTime != Long.MIN_VALUE) {
                level.m_8615_(this.savedDomainDayTime);
                this.savedDomainDayTime = Long.MIN_VALUE;
            }
            if (removeGuards) {
                // Guards are searched 192 blocks around the boss, well past the domain box. Only
                // those whose summoner UUID equals this boss's are removed.
                AABB guardCleanup = this.m_20191_().m_82400_(192.0);
                for (AbstractBorn born : level.m_45976_(AbstractBorn.class, guardCleanup)) {
                    UUID summoner = born.getGuardSummonerUUID();
                    if (summoner != null && summoner.equals(this.m_20148_())) {
                        born.m_146870_();
                    }
                }
            }

            this.f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
            this.domainPlayers.clear();
        } else {
            // Off the server only the synced flag is cleared. domainPlayers is left as is.
            this.f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
        }
    }

    private SoundSource voiceSource() {
        return LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
    }

    /**
     * Returns false, with no sound and no cooldown change, while a cooldown runs or off the
     * server.
     */
    private boolean playVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (this.voiceCooldownTicks > 0 || !(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Block further voice lines for the length of this one plus padding.
        this.voiceCooldownTicks = durationWithPaddingTicks;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, source, 0.90F, 1.0F);
        return true;
    }

    /**
     * Plays even while a cooldown runs and restarts the cooldown with this line's length.
     */
    private void playForcedVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        this.voiceCooldownTicks = durationWithPaddingTicks;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, source, 0.90F, 1.0F);
    }

    /**
     * Picks a variant for a voice category, avoiding the last pick and, when there are more than
     * two variants, the one before it. Both history arrays start at zero, so the first pick in a
     * category never returns 0. With exactly two variants the picks strictly alternate. category
     * must be 0 to 8 to fit the arrays.
     */
    private int chooseVoiceVariant(int category, int variantCount) {
        // Zero or one variant returns 0 without touching the history.
        if (variantCount <= 1) {
            return 0;
        }
        List<Integer> choices = new ArrayList<>();
        int recent = this.recentVoiceChoices[category];
        int previous = this.previousVoiceChoices[category];
        for (int i = 0; i < variantCount; i++) {
            if (i == recent) {
                continue;
            }
            if (variantCount > 2 && i == previous) {
                continue;
            }
            choices.add(i);
        }
        // These fallbacks keep the list non-empty before an index is drawn from choices.size().
        if (choices.isEmpty()) {
            for (int i = 0; i < variantCount; i++) {
                if (i != recent) {
                    choices.add(i);
                }
            }
        }
        if (choices.isEmpty()) {
            for (int i = 0; i < variantCount; i++) {
                choices.add(i);
            }
        }
        int pick = choices.get(this.f_19796_.m_188503_(choices.size()));
        // The history shifts only after a pick, keeping a two-deep window per category.
        this.previousVoiceChoices[category] = this.recentVoiceChoices[category];
        this.recentVoiceChoices[category] = pick;
        return pick;
    }

    private void playIdleVoice() {
        SoundSource source = voiceSource();
        if (LunarTaming.isTamed(this)) {
            // Category 0 is shared with the untamed pool below. A pick of 5 or more recorded here
            // lies outside 0..4 there and excludes nothing.
            switch (chooseVoiceVariant(0, 12)) {
                case 0 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE1.get(), 89, source);
                case 1 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE2.get(), 66, source);
                case 2 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE3.get(), 72, source);
                case 3 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, source);
                case 4 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE7.get(), 128, source);
                case 5 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE1.get(), 81, source);
                case 6 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE2.get(), 68, source);
                case 7 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE3.get(), 85, source);
                case 8 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE4.get(), 105, source);
                case 9 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE5.get(), 87, source);
                case 10 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE6.get(), 96, source);
                default -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_TAMED_IDLE_SHARED.get(), 49, source);
            }
            return;
        }
        // The untamed pool is the first five tamed lines. Each case passes that line's own
        // cooldown in ticks.
        switch (chooseVoiceVariant(0, 5)) {
            case 0 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE1.get(), 89, source);
            case 1 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE2.get(), 66, source);
            case 2 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE3.get(), 72, source);
            case 3 -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, source);
            default -> playVoice((SoundEvent) ModSounds.PRYZENE_VOICE_IDLE7.get(), 128, source);
        }
    }
}

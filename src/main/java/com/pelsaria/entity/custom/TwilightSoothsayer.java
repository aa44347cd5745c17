/*
 * Runs a two-phase boss monster whose server-side fields drive attacks, a fate ultimate and boss
 * bars, and whose synced data carries gesture, phase and fate state to clients for animation.
 * Server code changes a private field first and then copies it into the matching synced accessor,
 * and the public getters read only the synced copy. A tamed boss's owner can use the relic
 * triggers, which must run in order: the transformation sets the phase-two flag, and the fate
 * skull is refused until that form is active. Debug hooks clear any running action and then either
 * freeze the entity or force one chosen ability.
 */
package com.pelsaria.entity.custom;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.catherylla.FateSkullDescent;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Hostile mob that also implements LunarMob, which supplies the lunar tier whose star colour tints
 * the transformation particles.
 */
public class TwilightSoothsayer extends Monster implements LunarMob {
    /**
     * Cooldowns, windows and delays from here down are tick counts, counted down by the entity's
     * own tick logic.
     */
    private static final int SUMMON_COOLDOWN = 400;
    private static final int GUARD_LIFETIME = 320;
    private static final int WEAKENED_WINDOW = 100;
    private static final int MIRROR_COOLDOWN = 280;
    private static final int FIRST_MIRROR_DELAY = 20;
    private static final int MIRROR_SUMMON_DELAY_TICKS = 8;
    private static final int SUMMON_CHARGE_TICKS = 30;
    private static final int TAROT_COOLDOWN = 40;
    private static final int RITUAL_COOLDOWN = 160;
    private static final int FIRST_RITUAL_DELAY = 100;
    private static final int COMBAT_WARMUP_TICKS = 20;
    private static final int COMBAT_MUSIC_GRACE_TICKS = 200;
    private static final int ACTION_BUFFER_TICKS = 20;
    private static final int PHASE_TWO_TIMESKIP_COOLDOWN = 64;
    private static final int TIME_SKIP_CARD_DELAY_TICKS = 12;
    /**
     * The transform length is public, presumably so other classes can read the same duration that
     * the synced transform counter counts against.
     */
    public static final int PHASE_TRANSFORM_TICKS = 72;
    /**
     * Phase-one values feed createAttributes; the phase-two values are the targets for
     * applyPhaseTwoStats, which adds armour toughness that phase one sets to zero.
     */
    private static final double PHASE_ONE_MAX_HEALTH = 150.0;
    private static final double PHASE_TWO_MAX_HEALTH = 200.0;
    private static final double PHASE_ONE_ARMOR = 15.0;
    private static final double PHASE_TWO_ARMOR = 20.0;
    private static final double PHASE_TWO_TOUGHNESS = 8.0;
    private static final int CATHEDRAL_WINDOW_COUNT = 3;
    /**
     * Six cards are required, which matches the six entries of FATE_CARD_ROUTE_INDICES.
     */
    public static final int FATE_REQUIRED_CARDS = 6;
    public static final int FATE_DURATION_TICKS = 1200;
    /**
     * Fate stage ids are plain ints so they can travel through DATA_FATE_STAGE; the relic skull
     * path sets SKULL_DESCENT directly and skips TRIAL and PRELUDE.
     */
    public static final int FATE_STAGE_NONE = 0;
    public static final int FATE_STAGE_TRIAL = 1;
    public static final int FATE_STAGE_SKULL_DESCENT = 2;
    public static final int FATE_STAGE_PRELUDE = 3;
    private static final int FATE_PRELUDE_TICKS = 30;
    public static final double FATE_DOMAIN_HALF_SIZE = 21.5;
    public static final double FATE_DOMAIN_HEIGHT = 44.0;
    private static final int FATE_AIR_CLEARANCE = 24;
    private static final double FATE_FALL_RESET = 4.0;
    private static final double FATE_CAPTURE_RADIUS = 34.0;
    /**
     * Sixteen integer {x, y, z} offsets, indexed 0 to 15.
     */
    private static final int[][] FATE_ROUTE = {{0, 0, 0}, {-4, 0, 0}, {-10, 1, 0}, {-14, 2, -5}, {-14, 3, -12},
            {-8, 2, -14}, {-2, 4, -14}, {4, 5, -14}, {10, 3, -12}, {14, 4, -7}, {14, 6, 0}, {10, 5, 6}, {6, 7, 12},
            {0, 8, 14}, {-7, 6, 12}, {-14, 9, 9}};
    /**
     * Each index picks one FATE_ROUTE entry, and all of them lie in 0 to 15; for example, index 15
     * selects {-14, 9, 9}.
     */
    private static final int[] FATE_CARD_ROUTE_INDICES = {2, 4, 7, 10, 13, 15};
    /**
     * Gesture ids are sent through DATA_GESTURE; startSpellGesture maps each one to a duration,
     * and NONE and SWIPE share the default of 12 ticks.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_MIRROR_SWIPE = 1;
    public static final int GESTURE_MIRROR_PUSH = 2;
    public static final int GESTURE_TAROT_THROW = 3;
    public static final int GESTURE_DODGE = 4;
    public static final int MIRROR_SWIPE_TICKS = 12;
    public static final int MIRROR_PUSH_TICKS = 10;
    public static final int TAROT_THROW_TICKS = 10;
    public static final int DODGE_TICKS = 10;

    /**
     * Each accessor is registered against this class and gets its default in m_8097_, which the
     * entity-data registration rules require before any get or set.
     */
    private static final EntityDataAccessor<Boolean> DATA_SUMMON_CHARGING =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_GESTURE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_PHASE_TRANSFORM_TICKS =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FATE_REMAINING =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * The fate centre is synced as floats while the server keeps doubles, so clients see it
     * rounded to float precision.
     */
    private static final EntityDataAccessor<Float> DATA_FATE_X =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Y =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Z =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_FATE_SEED =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    /**
     * Keys for saved entity data; the Soothsayer and Catherylla prefixes only keep the keys
     * distinct and are not read anywhere else in this class.
     */
    private static final String TAG_SUMMON_COOLDOWN = "SoothsayerSummonCooldown";
    private static final String TAG_WEAKENED_TICKS = "SoothsayerWeakenedTicks";
    private static final String TAG_MIRROR_COOLDOWN = "SoothsayerMirrorCooldown";
    private static final String TAG_SUMMON_CHARGE = "SoothsayerSummonCharge";
    private static final String TAG_VOICE_COOLDOWN = "SoothsayerVoiceCooldown";
    private static final String TAG_ACTION_BUFFER = "SoothsayerActionBuffer";
    private static final String TAG_RITUAL_COOLDOWN = "SoothsayerRitualCooldown";
    private static final String TAG_PHASE_TWO = "CatheryllaPhaseTwo";
    private static final String TAG_PHASE_TRANSFORM_TICKS = "CatheryllaPhaseTransformTicks";
    private static final String TAG_FATE_USED = "CatheryllaFateUsed";
    private static final String TAG_FATE_ACTIVE = "CatheryllaFateActive";
    private static final String TAG_FATE_STAGE = "CatheryllaFateStage";
    private static final String TAG_FATE_REMAINING = "CatheryllaFateRemaining";
    private static final String TAG_FATE_SKULL_TICKS = "CatheryllaFateSkullTicks";
    private static final String TAG_FATE_X = "CatheryllaFateX";
    private static final String TAG_FATE_Y = "CatheryllaFateY";
    private static final String TAG_FATE_Z = "CatheryllaFateZ";
    private static final String TAG_FATE_SEED = "CatheryllaFateSeed";
    private static final String TAG_FATE_ANY_SUCCESS = "CatheryllaFateAnySuccess";
    private static final String TAG_FATE_PLAYERS = "CatheryllaFatePlayers";
    private static final String TAG_RELIC_FATE_SKULL = "CatheryllaRelicFateSkull";
    /**
     * Public so that code outside this class can read and write the same player tag.
     */
    public static final String PLAYER_FATE_RETURN_TAG = "PelsaRiaCatheryllaFateReturn";

    /**
     * Server-side combat state; only values that clients must render are mirrored into synced
     * data.
     */
    private boolean pendingSpawnEffects;
    /**
     * Summons start on a full cooldown, while the mirror starts at 20 and rituals at
     * FIRST_RITUAL_DELAY, so a fresh boss opens with mirror and tarot attacks first.
     */
    private int summonCooldown = SUMMON_COOLDOWN;
    private int weakenedTicks;
    private int mirrorCooldown = 20;
    private int summonChargeTicks;
    private int voiceCooldownTicks;
    private int tarotCooldown = TAROT_COOLDOWN;
    private boolean nextTimeSkipRain;
    private int ritualCooldown = FIRST_RITUAL_DELAY;
    /**
     * The mirror is tracked by UUID rather than by reference, so the link survives the entity
     * unloading.
     */
    @Nullable
    private UUID activeMirrorUuid;
    @Nullable
    private UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    /**
     * Ritual entities currently in play, kept as a set so the same UUID is never counted twice.
     */
    private final java.util.Set<UUID> activeRitualUuids = new java.util.HashSet<>();
    private int spellGestureTicks;
    /**
     * Client-only counters; getClientSpellGestureTicks pairs clientGestureTicks with
     * clientLastGesture so that a counter left from an earlier gesture is not reported.
     */
    private int clientGestureTicks;
    private int clientLastGesture = GESTURE_NONE;
    private int clientSummonAnimationTicks;
    private boolean clientWasSummonCharging;
    private boolean forcingDeath;
    private boolean deathVoicePlayed;

    private int combatWarmupTicks;
    private boolean wasInCombat;
    private int combatMusicTicks;
    private int actionBufferTicks;
    /**
     * Set together with DATA_PHASE_TWO and checked by debug case 4, so the phase-two entry runs at
     * most once through that path.
     */
    private boolean phaseTwoTriggered;
    private int phaseTransformTicks;
    /**
     * Used marks that the ultimate has been spent; active marks that it is running now and blocks
     * the relic triggers and forced abilities.
     */
    private boolean fateUltimateUsed;
    private boolean fateUltimateActive;
    private boolean fateAnySuccess;
    private int fateStage;
    private int fateTicksRemaining;
    /**
     * Countdown for the skull descent, separate from fateTicksRemaining, which the relic path sets
     * to zero.
     */
    private int fateSkullTicks;
    private double fateX;
    private double fateY;
    private double fateZ;
    private int fateSeed;
    private boolean fateRecoveryPending;
    private boolean relicFateSkull;
    private boolean fateTimeCaptured;
    private long fatePreviousDayTime;
    @Nullable
    private UUID fateAnchorUuid;
    /**
     * Per-player fate state keyed by UUID.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();

    private static final Component BOSS_NAME_PHASE_ONE = Component.m_237115_("bossbar.pelsaria.catherylla");
    private static final Component BOSS_NAME_PHASE_TWO = Component.m_237115_("bossbar.pelsaria.catherylla_phase_two");

    /**
     * Main bar, created with the phase-one name; the fate bar is a separate red bar whose
     * translated label is given the argument 60.
     */
    private final ServerBossEvent bossEvent =
            new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    private final ServerBossEvent fateBossEvent =
            new ServerBossEvent(Component.m_237110_("bossbar.pelsaria.change_your_fate", 60),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Both bars are made invisible at construction, so nothing shows until later code turns them
     * on.
     */
    public TwilightSoothsayer(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.bossEvent.m_8321_(false);
        this.fateBossEvent.m_8321_(false);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SUMMON_CHARGING, false);
        this.f_19804_.m_135372_(DATA_GESTURE, GESTURE_NONE);
        this.f_19804_.m_135372_(DATA_BOSS_MUSIC_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_PHASE_TWO, false);
        this.f_19804_.m_135372_(DATA_PHASE_TRANSFORM_TICKS, 0);
        this.f_19804_.m_135372_(DATA_FATE_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_FATE_STAGE, FATE_STAGE_NONE);
        this.f_19804_.m_135372_(DATA_FATE_REMAINING, 0);
        this.f_19804_.m_135372_(DATA_FATE_X, 0.0F);
        this.f_19804_.m_135372_(DATA_FATE_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_FATE_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_FATE_SEED, 0);
    }

    public boolean isSummonChargingAnimation() {
        return this.f_19804_.m_135370_(DATA_SUMMON_CHARGING);
    }

    public int getSpellGesture() {
        return this.f_19804_.m_135370_(DATA_GESTURE);
    }

    public boolean isBossMusicActive() {
        return this.f_19804_.m_135370_(DATA_BOSS_MUSIC_ACTIVE);
    }

    /**
     * Unlike isPhaseTwoForm, this also reports false while tamed, so a tame boss can look
     * phase-two without counting as the phase-two boss.
     */
    public boolean isPhaseTwoBoss() {
        return !LunarTaming.isTamed(this)
                && this.f_19804_.m_135370_(DATA_PHASE_TWO)
                && this.weakenedTicks <= 0;
    }

    /**
     * Any positive weakenedTicks hides the phase-two form even after DATA_PHASE_TWO is set.
     */
    public boolean isPhaseTwoForm() {
        return this.f_19804_.m_135370_(DATA_PHASE_TWO) && this.weakenedTicks <= 0;
    }

    public int getPhaseTransformTicks() {
        return this.f_19804_.m_135370_(DATA_PHASE_TRANSFORM_TICKS);
    }

    public boolean isChangeYourFateActive() {
        return this.f_19804_.m_135370_(DATA_FATE_ACTIVE);
    }

    public int getFateStage() {
        return this.f_19804_.m_135370_(DATA_FATE_STAGE);
    }

    /**
     * During the relic skull descent this synced value holds the skull countdown, because
     * triggerRelicFateSkull writes fateSkullTicks into it.
     */
    public int getFateTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_FATE_REMAINING);
    }

    /**
     * Returns the synced float widened to double, so the value differs slightly from the server's
     * fateX.
     */
    public double getFateX() {
        return this.f_19804_.m_135370_(DATA_FATE_X);
    }

    public double getFateY() {
        return this.f_19804_.m_135370_(DATA_FATE_Y);
    }

    public double getFateZ() {
        return this.f_19804_.m_135370_(DATA_FATE_Z);
    }

    public int getFateSeed() {
        return this.f_19804_.m_135370_(DATA_FATE_SEED);
    }

    /**
     * Lets the owner of a tamed Catherylla force her into her Phase Two form.
     */
    public boolean triggerRelicTransformation(net.minecraft.world.entity.player.Player owner) {
        // Proceeds only on the server, for the owner of a tamed boss that is not yet in phase two
        // and is not running the fate ultimate.
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
                || !LunarTaming.isTamed(this)
                || !LunarTaming.isOwner(this, owner)
                || this.isPhaseTwoForm()
                || this.fateUltimateActive) {
            return false;
        }
        // Sets the flag, the synced form and the stats together so that server logic and client
        // rendering switch at the same moment.
        this.phaseTwoTriggered = true;
        this.f_19804_.m_135381_(DATA_PHASE_TWO, true);
        this.applyPhaseTwoStats(true);
        // Caps the tarot cooldown at 64 without raising it; a cooldown of 40 stays 40, and a
        // cooldown of 100 drops to 64.
        this.tarotCooldown = Math.min(this.tarotCooldown, PHASE_TWO_TIMESKIP_COOLDOWN);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(),
                ModSounds.ARCANA_BURST_WINDUP.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.9F, 0.82F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.78F, 0.68F);
        level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20227_(0.62D), this.m_20189_(),
                2, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ModParticles.GLASS_SHARD.get(), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(),
                36, 0.95D, 1.15D, 0.95D, 0.18D);
        // Each of the 34 star particles takes its own colour from the level random, so the burst
        // is multicoloured.
        for (int i = 0; i < 34; i++) {
            level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.38F),
                    this.m_20185_(), this.m_20227_(0.58D), this.m_20189_(), 1,
                    0.88D, 1.0D, 0.88D, 0.14D);
        }
        return true;
    }

    /**
     * Lets the owner of a tamed Phase Two Catherylla start the fate skull descent
     * on her target, or ahead of where the owner is looking.
     */
    public boolean triggerRelicFateSkull(net.minecraft.world.entity.player.Player owner) {
        // Requires the phase-two form, so triggerRelicTransformation must have succeeded first; it
        // also refuses while a fate ultimate is running.
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
                || !LunarTaming.isTamed(this)
                || !LunarTaming.isOwner(this, owner)
                || !this.isPhaseTwoForm()
                || this.fateUltimateActive) {
            return false;
        }
        // Prefers the boss's own target, then an entity taken from the owner, and checks each one
        // with canDamageWithCatheryllaHazard.
        LivingEntity target = this.m_5448_();
        if (target == null || !this.canDamageWithCatheryllaHazard(target)) {
            target = owner.m_21214_();
        }
        // With no valid target, the skull aims 18 blocks along the owner's look direction from eye
        // height.
        Vec3 aimed = target != null && this.canDamageWithCatheryllaHazard(target)
                ? target.m_20182_()
                : owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(18.0D));
        // Snaps to the block centre; an x of -3.2 floors to -4 and becomes -3.5.
        this.fateX = Math.floor(aimed.f_82479_) + 0.5D;
        this.fateZ = Math.floor(aimed.f_82481_) + 0.5D;
        // The ground search starts 10 blocks above the aim point, so a target standing under a low
        // overhang still finds the floor near it.
        this.fateY = findRelicSkullGround(level, this.fateX, aimed.f_82480_ + 10.0D,
                this.fateZ);
        this.fateSeed = this.f_19796_.m_188502_();
        this.fateStage = FATE_STAGE_SKULL_DESCENT;
        // The skull runs for 196 ticks through fateSkullTicks while fateTicksRemaining stays 0;
        // relicFateSkull marks that this ultimate came from the relic.
        this.fateSkullTicks = 196;
        this.fateTicksRemaining = 0;
        this.fateUltimateActive = true;
        this.fateUltimateUsed = true;
        this.relicFateSkull = true;
        this.fateRecoveryPending = false;
        // Synced values are written only after every field is final, and the anchor and descent
        // start last, so they read a complete state.
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, true);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, this.fateStage);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);
        this.f_19804_.m_135381_(DATA_FATE_X, (float) this.fateX);
        this.f_19804_.m_135381_(DATA_FATE_Y, (float) this.fateY);
        this.f_19804_.m_135381_(DATA_FATE_Z, (float) this.fateZ);
        this.f_19804_.m_135381_(DATA_FATE_SEED, this.fateSeed);
        this.spawnFateDomainAnchor(level);
        FateSkullDescent.begin(level, new Vec3(this.fateX, this.fateY, this.fateZ));
        return true;
    }

    private double findRelicSkullGround(net.minecraft.server.level.ServerLevel level, double x,
            double startY, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Capped at two below the build limit so the scan never starts above the world.
        int top = Math.min(level.m_151558_() - 2, net.minecraft.util.Mth.m_14107_(startY));
        int bottom = level.m_141937_();
        for (int y = top; y >= bottom; y--) {
            cursor.m_122178_(net.minecraft.util.Mth.m_14107_(x), y,
                    net.minecraft.util.Mth.m_14107_(z));
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return y + 1.0D;
            }
        }
        // If the whole column down to the minimum build height is empty, the result falls back to
        // the heightmap surface.
        return aimedSurface(level, x, z);
    }

    private static double aimedSurface(net.minecraft.server.level.ServerLevel level,
            double x, double z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.m_14107_(x), net.minecraft.util.Mth.m_14107_(z));
    }

    
    /**
     * Ends all hazards and any fate domain, resets the charge, mirror and gesture state, clears
     * the target and navigation, stops motion and turns the AI off, leaving the boss idle under
     * direct control.
     */
    public void debugEnterControlMode() {
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            this.cleanupCatheryllaCombatHazards(level);
            if (this.fateUltimateActive) {
                this.cleanupFateDomain(level, true);
            }
        }
        this.actionBufferTicks = 0;
        this.summonChargeTicks = 0;
        this.mirrorSummonDelayTicks = 0;
        this.pendingMirrorTargetUuid = null;
        this.setSummonChargingAnimation(false);
        this.f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        this.spellGestureTicks = 0;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_21557_(true);
    }

    
    /**
     * Ability index 0 is the mirror, 1 is tarot (or the time move in phase two), 2 is the summon
     * charge, 3 is the ritual, 4 is phase two and 5 is fate; any other index does nothing. It does
     * nothing off the server or while a fate ultimate is running.
     */
    public void debugForceAbility(int abilityIndex, @Nullable LivingEntity target) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }
        if (this.fateUltimateActive) {
            return;
        }
        // Clear any running action and the action buffer so the forced ability starts at once.
        this.cleanupCatheryllaCombatHazards(level);
        this.actionBufferTicks = 0;
        this.summonChargeTicks = 0;
        this.mirrorSummonDelayTicks = 0;
        this.pendingMirrorTargetUuid = null;
        this.setSummonChargingAnimation(false);
        this.f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        this.spellGestureTicks = 0;
        // A dead or null target leaves the current target unchanged, and debugTarget then falls
        // back to that current target.
        if (target != null && target.m_6084_()) {
            this.m_6710_(target);
        }
        LivingEntity debugTarget = target != null && target.m_6084_() ? target : this.m_5448_();
        switch (abilityIndex) {
            case 0 -> {
                // Abilities that need a target are skipped when none is available, while the
                // summon charge runs without one.
                if (debugTarget != null) {
                    this.startMirrorSummon(debugTarget);
                }
            }
            case 1 -> {
                if (debugTarget != null) {
                    // The phase-two form swaps the tarot throw for the time move, matching the
                    // phase-two tarot cooldown cap.
                    if (this.isPhaseTwoForm()) {
                        this.castPhaseTwoTimeMove(debugTarget);
                    } else {
                        this.throwTarotCard(debugTarget);
                    }
                }
            }
            case 2 -> this.startSummonCharge();
            case 3 -> {
                if (debugTarget != null) {
                    this.startArcanaRitual(debugTarget);
                }
            }
            case 4 -> {
                // Enters phase two only once and only for a wild boss, guarded by
                // phaseTwoTriggered.
                if (!this.phaseTwoTriggered && !LunarTaming.isTamed(this)) {
                    this.enterCatheryllaPhaseTwo(level);
                }
            }
            case 5 -> {
                if (!LunarTaming.isTamed(this)) {
                    // The fate ultimate is started with a damage source taken from the entity's
                    // own damage sources.
                    this.beginChangeYourFate(level, this.m_269291_().m_269264_());
                }
            }
            default -> {
            }
        }
    }

    
    public int getClientSummonAnimationTicks() {
        return this.clientSummonAnimationTicks;
    }

    
    public int getClientSpellGestureTicks() {
        // Returns 0 when the synced gesture differs from the last one the client saw, so a new
        // gesture never inherits an old count.
        return this.getSpellGesture() == this.clientLastGesture ? this.clientGestureTicks : 0;
    }

    private void setSummonChargingAnimation(boolean charging) {
        this.f_19804_.m_135381_(DATA_SUMMON_CHARGING, charging);
    }

    private void startSpellGesture(int gesture) {
        // Sets the synced id and the matching server duration together; for example, TAROT_THROW
        // gives 10 ticks, and NONE or SWIPE gives 12.
        this.f_19804_.m_135381_(DATA_GESTURE, gesture);
        this.spellGestureTicks = switch (gesture) {
            case GESTURE_MIRROR_PUSH -> MIRROR_PUSH_TICKS;
            case GESTURE_TAROT_THROW -> TAROT_THROW_TICKS;
            case GESTURE_DODGE -> DODGE_TICKS;
            default -> MIRROR_SWIPE_TICKS;
        };
    }

    
    public void playMirrorPushAnimation() {
        // Only the server starts gestures, because the synced id travels from the server to
        // clients.
        if (!this.m_9236_().f_46443_) {
            this.startSpellGesture(GESTURE_MIRROR_PUSH);
        }
    }

    
    public static AttributeSupplier.Builder createAttributes() {
        // Phase-one base attributes: max health 150, armour 15 and armour toughness 0;
        // applyPhaseTwoStats later raises these to 200, 20 and 8.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, PHASE_ONE_MAX_HEALTH)
                .m_22268_(Attributes.f_22284_, PHASE_ONE_ARMOR)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }
}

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
import com.pelsaria.LunarTier;
import com.pelsaria.block.ModBlocks;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.catherylla.FateSkullDescent;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.item.ModItems;
import com.pelsaria.network.CatheryllaFateDistortionPacket;
import com.pelsaria.network.CatheryllaTimeSkipPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;
import org.joml.Vector3f;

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
     * selects {-14, 9, 9}. Maps card index 0..5 to a route point index, so card 3 sits on route
     * point 10; its length of 6 matches the six-bit cardMask and the fixed 6 in the card loops.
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
    /**
     * Synced gesture id; cleared to 0 when spellGestureTicks runs out, on weakening and on taming.
     * The transformation and the ultimate reset it to 0 together with spellGestureTicks, and the
     * load method writes it back to 0 together with spellGestureTicks as well.
     *
     * Synced accessors registered against this class; each accessor's generic type must match the
     * serializer passed beside it.
     */
    private static final EntityDataAccessor<Integer> DATA_GESTURE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * Synced music flag, rewritten every normal server tick from combatMusicTicks and forced false
     * while debug-controlled, weakened or tamed; beginChangeYourFate forces it on and sets
     * combatMusicTicks to 200.
     */
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    // Syncs whether phase two is active; set in enterCatheryllaPhaseTwo.
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    /**
     * Synced copy of the transition countdown (it mirrors the server-side phase transformation
     * countdown), zeroed whenever the boss is weakened or tamed.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_TRANSFORM_TICKS =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * Client-visible mirror of the fate fields. The load method copies them across, narrowing the
     * position doubles to floats, and DATA_FATE_REMAINING carries fateSkullTicks in stage 2 and
     * fateTicksRemaining in every other stage. DATA_FATE_ACTIVE, DATA_FATE_STAGE and
     * DATA_FATE_REMAINING are written whenever fateUltimateActive, fateStage and fateTicksRemaining
     * change in beginChangeYourFate and enterFateTrial.
     *
     * DATA_FATE_ACTIVE is the synced boolean for whether fate is active; idle voice checks read it
     * alongside the server-side fateUltimateActive field, and either one being set mutes idle lines.
     */
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * DATA_FATE_REMAINING is shared by the stages: stage 1 and stage 3 write fateTicksRemaining
     * into it, while stage 2 and the relic skull write fateSkullTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_FATE_REMAINING =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * Float copies of the double domain centre fateX, fateY and fateZ, so clients receive narrowed
     * values: the fate centre is synced as floats while the server keeps doubles, so clients see it
     * rounded to float precision.
     */
    private static final EntityDataAccessor<Float> DATA_FATE_X =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Y =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Z =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    /**
     * Synced copy of fateSeed, drawn once per ultimate so clients share the same random value.
     */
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
     *
     * Starting cooldowns in ticks, so each move is unavailable for a while after spawn (400 ticks
     * is 20 seconds at the standard 20 ticks per second); tryStartCombatMove treats a value of
     * zero or below as ready. These initial values are the same fallbacks the load method uses
     * when a cooldown key is absent, so a fresh mob and one loaded from an older tag start alike.
     *
     * summonCooldown: ticks before a guard summon may start; counted down only on normal ticks. It
     * starts at 400 ticks and is reset through BossBalanceController (BossBalanceController.cooldown)
     * on spawn, whenever a summon charge begins and after each completed summon.
     */
    private int summonCooldown = SUMMON_COOLDOWN;
    /**
     * While above zero, incoming damage is refused and the tick holds health at 1; the tick that
     * brings it to zero forces death. A positive value blocks both beginCatheryllaPhaseTransition
     * and enterCatheryllaPhaseTwo.
     */
    private int weakenedTicks;
    private int mirrorCooldown = FIRST_MIRROR_DELAY;
    /**
     * Set to 30 when a charge starts; while nonzero it also blocks card throws and new charges.
     * Set to 0 whenever the transformation or the ultimate starts, which drops any charge in
     * progress.
     */
    private int summonChargeTicks;
    /**
     * Holds the padded length of the last voice line, in ticks, so playVoice refuses to start
     * another line until it runs out.
     */
    private int voiceCooldownTicks;
    /** Ticks until the next tarot attack; capped at 64 on entering phase two. */
    private int tarotCooldown = TAROT_COOLDOWN;
    /**
     * Flips on every phase-two time move; it starts false, so the first cast is a wave and the
     * next is rain.
     */
    private boolean nextTimeSkipRain;
    private int ritualCooldown = FIRST_RITUAL_DELAY;
    /**
     * UUID of the mirror this mob spawned, i.e. of the currently active mirror projection (null =
     * none); hasActiveMirror clears it once that entity can no longer be found or is dead. The
     * mirror is tracked by UUID rather than by reference, so the link survives the entity
     * unloading.
     */
    @Nullable
    private UUID activeMirrorUuid;
    /**
     * Mirror-selected target to watch after the charge ends: the target remembered during the
     * delay between startMirrorSummon and finishMirrorSummon. Not saved: the load method nulls this
     * target and zeroes mirrorSummonDelayTicks, so a pending mirror summon never survives a reload.
     */
    @Nullable
    private UUID pendingMirrorTargetUuid;
    /** Ticks remaining before the mirror summon effect starts. */
    private int mirrorSummonDelayTicks;
    /**
     * UUIDs of active arcana ritual entities: the ritual entities currently in play, kept as a set
     * so the same UUID is never counted twice. Several rituals can be live at once, because phase
     * two summons up to four of them together. Cleared on every load, so no tracked ritual UUIDs
     * carry over between sessions.
     */
    private final java.util.Set<UUID> activeRitualUuids = new java.util.HashSet<>();
    /** Ticks until gesture returns to idle. */
    private int spellGestureTicks;
    /**
     * Client-only counters of how many ticks the current spell gesture and summon charge have
     * lasted; getClientSpellGestureTicks pairs clientGestureTicks with clientLastGesture so that a
     * counter left from an earlier gesture is not reported.
     */
    private int clientGestureTicks;
    private int clientLastGesture = GESTURE_NONE;
    private int clientSummonAnimationTicks;
    private boolean clientWasSummonCharging;
    /**
     * True only inside forceFinalDeath, while the soothsayer forces her own death through m_6469_,
     * so every damage guard lets that hit through.
     */
    private boolean forcingDeath;
    /**
     * Keeps the death line to one playback even if the death callback runs again.
     */
    private boolean deathVoicePlayed;

    /**
     * Set to 20 when a valid target first appears; combat moves wait until it reaches zero.
     * beginChangeYourFate zeroes the warm-up, clears wasInCombat and sets the music countdown to
     * 200.
     */
    private int combatWarmupTicks;
    private boolean wasInCombat;
    /**
     * Refreshed to 200 on each tick with a valid target or on each damaging hit, then decremented,
     * so music lingers for 200 ticks after combat stops.
     */
    private int combatMusicTicks;
    /**
     * Gap (pause) after an action, before the next combat action: a short lockout after an action
     * ends or fails. tryStartCombatMove runs only when this is zero, and while it is positive no
     * new mirror, ritual or time move can start.
     */
    private int actionBufferTicks;
    /**
     * Phase 2: whether phase two has been entered. Set together with DATA_PHASE_TWO and checked by
     * debug case 4, so the phase-two entry runs at most once through that path.
     */
    private boolean phaseTwoTriggered;
    /** Remaining ticks of the invulnerable phase transformation. */
    private int phaseTransformTicks;
    /**
     * Change your fate. Used is the one-shot guard for the Fate ultimate: it marks that the
     * ultimate has been spent; active marks that it is running now and blocks the relic triggers
     * and forced abilities.
     */
    private boolean fateUltimateUsed;
    /**
     * fateUltimateActive blocks re-entry into beginChangeYourFate; fateAnySuccess starts false on
     * each run.
     */
    private boolean fateUltimateActive;
    private boolean fateAnySuccess;
    /**
     * fateStage is 3 while the ultimate opens, 1 after enterFateTrial and 0 when the run ends
     * without participants; fateTicksRemaining starts at 30 and becomes 1200 for the trial.
     * Card spawning and card collection both refuse to act unless fateStage is exactly 1.
     */
    private int fateStage;
    private int fateTicksRemaining;
    /**
     * Countdown for the skull descent, separate from fateTicksRemaining, which the relic path sets
     * to zero.
     */
    private int fateSkullTicks;
    /**
     * Domain centre (origin), block-centred on X and Z; fateY sits one block above the height
     * returned by findFatePlatformY. Every maze and route block offset is added to its floored
     * value, and the block layer at floor(fateY) is offset 1 from baseY.
     */
    private double fateX;
    private double fateY;
    private double fateZ;
    /**
     * Passed unchanged to the anchor's initialize or initializeRelicSkull.
     */
    private int fateSeed;
    /**
     * Derived rather than read: the load method sets it when fate was active and fateStage is not
     * 3.
     */
    private boolean fateRecoveryPending;
    /**
     * When this is true, tickChangeYourFate takes only the relic path, and cleanupFateDomain
     * delegates to cleanupRelicFateSkull.
     */
    private boolean relicFateSkull;
    /**
     * Together with fatePreviousDayTime, this holds the level time from before the first forced
     * night, so restoreFateTime can put it back once.
     */
    private boolean fateTimeCaptured;
    private long fatePreviousDayTime;
    /**
     * Not persisted; the load method always nulls it.
     */
    @Nullable
    private UUID fateAnchorUuid;
    /**
     * Per-player fate state keyed by UUID: the players caught in the fate ultimate (participants).
     * A player who starts tracking the boss joins the fate bar only if listed here. The map is
     * emptied at the start of each ultimate and cleared by cleanupFateDomain; entries stay here
     * after logout so resumeFateParticipant can find them. An entry whose success flag is set is
     * skipped by enterFateTrial and by the stage loops. A second capture of the same player
     * replaces the earlier state. Save iterates the map's values, so the order in the saved list
     * follows HashMap order; on load each state is keyed by its playerUuid, so if the saved list
     * holds a UUID twice, the later entry replaces the earlier one.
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
    /**
     * Red progress boss bar built from a translatable key with the argument 60; the title is built
     * once and is shown only to players in fatePlayers, who are added and removed one by one as
     * they resume or park. The initial name argument of 60 is the value that updateFateBossBar
     * computes for a full stage 1 timer: (1200 + 19) / 20 = 60 seconds.
     */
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

    /*
     * Runs a boss monster with two health phases, a one-time "change your fate" ultimate, and a
     * weakened state that allows taming instead of death. Damage handling intercepts lethal hits.
     * While phase two has not been triggered, a lethal hit starts the phase transition. After that,
     * the first lethal hit starts the fate ultimate, and any later one leaves the boss weakened at 1
     * health, counting down to a forced death unless it is tamed. The server tick handles several
     * states as early-returning branches: debug freeze, phase transition, fate ultimate and weakened
     * countdown. Otherwise it counts down cooldowns, drives combat music and warmup, advances summon
     * charging and tries a combat move. Synced data fields mirror gesture, music, phase and fate state
     * to clients, and two server boss bars show health and fate progress.
     */

    /**
     * Player targeting that neither starts nor continues while the boss is tamed or weakened, so
     * those states never pick a player target through this goal, and taming or weakening mid-fight
     * drops the current player target.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final TwilightSoothsayer soothsayer;

        WildPlayerTargetGoal(TwilightSoothsayer soothsayer) {
            super(soothsayer, Player.class, false);
            this.soothsayer = soothsayer;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(this.soothsayer)
                    && !this.soothsayer.isWeakenedForTaming()
                    && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.soothsayer)
                    && !this.soothsayer.isWeakenedForTaming()
                    && super.m_8045_();
        }
    }

    /**
     * Sets base phase-one values, then lets BossBalanceController adjust them, then heals against
     * the resulting maximum. With fullHeal false, health above the new maximum is clamped: for
     * example, 180 health drops to 150 if balancing leaves the maximum at 150.
     */
    private void applyPhaseOneStats(boolean fullHeal) {
        AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = m_21051_(Attributes.f_22285_);
        if (maxHealth != null) {
            maxHealth.m_22100_(PHASE_ONE_MAX_HEALTH);
        }
        if (armor != null) {
            armor.m_22100_(PHASE_ONE_ARMOR);
        }
        if (toughness != null) {
            toughness.m_22100_(0.0);
        }
        // Balancing must come before healing so the heal uses the final maximum health rather than
        // the base value.
        BossBalanceController.ensureApplied(this);
        if (fullHeal) {
            m_21153_(m_21233_());
        } else if (m_21223_() > m_21233_()) {
            m_21153_(m_21233_());
        }
    }

    /**
     * Same sequence as phase one with stronger base values of 200 health, 20 armor and 8
     * toughness.
     */
    private void applyPhaseTwoStats(boolean fullHeal) {
        AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = m_21051_(Attributes.f_22285_);
        if (maxHealth != null) {
            maxHealth.m_22100_(PHASE_TWO_MAX_HEALTH);
        }
        if (armor != null) {
            armor.m_22100_(PHASE_TWO_ARMOR);
        }
        if (toughness != null) {
            toughness.m_22100_(PHASE_TWO_TOUGHNESS);
        }
        BossBalanceController.ensureApplied(this);
        if (fullHeal) {
            m_21153_(m_21233_());
        } else if (m_21223_() > m_21233_()) {
            m_21153_(m_21233_());
        }
    }

    /**
     * Floating outranks CombatHoverGoal, which outranks wandering and looking, so combat movement
     * wins over idle behaviour.
     */
    protected void m_8099_() {
        f_21345_.m_25352_(1, new FloatGoal(this));
        f_21345_.m_25352_(2, new CombatHoverGoal(this));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
    }

    /**
     * Always returns false, so this distance-based damage call never hurts the boss.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }

    @Override
    public void markPendingSpawnEffects() {
        pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        boolean pending = pendingSpawnEffects;
        pendingSpawnEffects = false;
        return pending;
    }

    /**
     * Requires all three conditions: wild, the weakened timer still running, and health at most 1.
     */
    public boolean isWeakenedForTaming() {
        return !LunarTaming.isTamed(this) && weakenedTicks > 0 && m_21223_() <= 1.0F;
    }

    /**
     * Runs cleanup while fateUltimateActive is still true, so the fate domain is torn down before
     * the flags below are cleared.
     */
    public void onTamedBy(Player player) {
        if (m_9236_() instanceof ServerLevel level) {
            cleanupCathedralWindows(level);
            if (fateUltimateActive) {
                cleanupFateDomain(level, true);
            }
        }
        phaseTwoTriggered = false;
        phaseTransformTicks = 0;
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, 0);
        fateUltimateUsed = false;
        fateUltimateActive = false;
        fateStage = FATE_STAGE_NONE;
        f_19804_.m_135381_(DATA_PHASE_TWO, false);
        f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_NONE);
        weakenedTicks = 0;
        summonChargeTicks = 0;
        setSummonChargingAnimation(false);
        f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        spellGestureTicks = 0;
        // Cooldowns are raised rather than set, so a boss tamed right after weakening, with
        // cooldowns at 0, waits 40 ticks to summon and 20 to mirror or begin a ritual.
        summonCooldown = Math.max(summonCooldown, 40);
        mirrorCooldown = Math.max(mirrorCooldown, 20);
        mirrorSummonDelayTicks = 0;
        pendingMirrorTargetUuid = null;
        ritualCooldown = Math.max(ritualCooldown, 20);
        m_6710_(null);
        wasInCombat = false;
        combatWarmupTicks = 0;
        combatMusicTicks = 0;
        actionBufferTicks = 0;
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        bossEvent.m_8321_(false);
        m_21573_().m_26573_();
        m_21557_(false);
        m_20331_(false);
        // Restores phase-one stats with a full heal, so a boss tamed at 1 health returns at full
        // phase-one health.
        applyPhaseOneStats(true);
        playVoice(ModSounds.SOOTHSAYER_TAMED_LINE.get(), 37, SoundSource.NEUTRAL);
        player.m_5661_(Component.m_237115_("message.pelsaria.catherylla_tamed"), false);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the server, no damage lands during the phase transition except the forced final hit.
        if (!m_9236_().f_46443_ && phaseTransformTicks > 0 && !forcingDeath) {
            return false;
        }
        // During the fate ultimate, damage lands only when relicFateSkull is set.
        if (!m_9236_().f_46443_ && fateUltimateActive && !relicFateSkull && !forcingDeath) {
            return false;
        }
        if (!m_9236_().f_46443_ && !forcingDeath && !LunarTaming.isTamed(this)) {
            if (weakenedTicks > 0) {
                return false;
            }
            // Lethal hits trigger phase two, then the fate ultimate, then the weakened state instead of death
            if (amount >= m_21223_()) {
                // Example: at 30 health a 45 damage hit with phase two untriggered starts the
                // transition and returns true, and the damage is never applied.
                if (!phaseTwoTriggered && m_9236_() instanceof ServerLevel level) {
                    beginCatheryllaPhaseTransition(level);
                    syncBossPresentation();
                    return true;
                }
                // Health is set to 1 before branching, so both the fate ultimate and the weakened
                // state start from 1 health.
                m_21153_(1.0F);
                if (!fateUltimateUsed && m_9236_() instanceof ServerLevel fateLevel) {
                    beginChangeYourFate(fateLevel, source);
                } else {
                    enterWeakenedState(source);
                }
                syncBossPresentation();
                return true;
            }
        }
        // Non-lethal hits, client-side calls, tamed bosses and forced deaths reach the normal
        // damage path.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_9236_().f_46443_) {
            syncBossPresentation();
            if (m_6084_()) {
                if (!LunarTaming.isTamed(this) && weakenedTicks <= 0) {
                    // A damaging hit on a living wild boss starts music even before a target is
                    // acquired.
                    combatMusicTicks = COMBAT_MUSIC_GRACE_TICKS;
                    f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
                }
                playHurtVoice();
            }
        }
        return hurt;
    }

    /**
     * Does nothing on the client or if already dead. The flag lets the hit pass every guard, and
     * the invulnerability flags are cleared first.
     */
    private void forceFinalDeath(DamageSource source) {
        if (!m_9236_().f_46443_ && m_6084_()) {
            forcingDeath = true;
            m_20331_(false);
            m_21557_(false);
            boolean accepted = super.m_6469_(source, Float.MAX_VALUE);
            // If normal damage still refuses the hit, health is zeroed and the death callback is
            // called directly so the boss always dies.
            if (!accepted && m_6084_()) {
                m_21153_(0.0F);
                m_6667_(source);
            }
            forcingDeath = false;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().f_46443_) {
            combatMusicTicks = 0;
            f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
            if (m_9236_() instanceof ServerLevel level) {
                cleanupCathedralWindows(level);
                if (fateUltimateActive) {
                    cleanupFateDomain(level, true);
                }
            }
        }
        if (!m_9236_().f_46443_ && !deathVoicePlayed) {
            deathVoicePlayed = true;
            playForcedVoice(ModSounds.SOOTHSAYER_DEATH_LINE.get(), 65,
                    LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        }
        super.m_6667_(source);
    }

    /**
     * Clears the phase, gesture, target and combat state, and sets every ability cooldown to 0,
     * before syncing the bar, which then hides because weakenedTicks is positive.
     */
    private void enterWeakenedState(@Nullable DamageSource source) {
        m_21153_(1.0F);
        weakenedTicks = WEAKENED_WINDOW;
        phaseTwoTriggered = false;
        f_19804_.m_135381_(DATA_PHASE_TWO, false);
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, 0);
        summonCooldown = 0;
        mirrorCooldown = 0;
        tarotCooldown = 0;
        ritualCooldown = 0;
        summonChargeTicks = 0;
        setSummonChargingAnimation(false);
        f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        spellGestureTicks = 0;
        m_6710_(null);
        wasInCombat = false;
        combatWarmupTicks = 0;
        combatMusicTicks = 0;
        actionBufferTicks = 0;
        m_21573_().m_26573_();
        m_21557_(false);
        m_20331_(false);
        syncBossPresentation();
        enterWeakenedEffect();
        notifyWeakenedPlayers(source);
    }

    /**
     * Messages every living non-spectator player within the squared-distance limit. Only if none
     * qualify does it fall back to the attacker, or to the owner of an attacking mob found through
     * LunarTaming.getOwner.
     */
    private void notifyWeakenedPlayers(@Nullable DamageSource source) {
        if (m_9236_() instanceof ServerLevel level) {
            boolean sent = false;
            for (ServerPlayer nearby : level.m_6907_()) {
                if (nearby.m_6084_() && !nearby.m_5833_() && !(nearby.m_20280_(this) > 1600.0)) {
                    nearby.m_5661_(Component.m_237115_("entity.pelsaria.twilight_soothsayer.weakened")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
                    sent = true;
                }
            }
            // Nobody nearby: fall back to the attacker or the owner of the attacking pet
            if (!sent && source != null) {
                Player player = source.m_7639_() instanceof Player direct ? direct : null;
                if (player == null && source.m_7639_() instanceof Mob pet) {
                    player = LunarTaming.getOwner(pet);
                }
                if (player != null) {
                    player.m_5661_(Component.m_237115_("entity.pelsaria.twilight_soothsayer.weakened")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
                }
            }
        }
    }

    private void enterWeakenedEffect() {
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.0F,
                    0.65F);
            // Sends 22 separate star particle bursts, each with a freshly chosen tier colour.
            for (int i = 0; i < 22; i++) {
                level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.55F), m_20185_(),
                        m_20227_(0.55), m_20189_(), 1, 0.45, 0.7, 0.45, 0.2);
            }
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20188_(), m_20189_(), 10, 0.3, 0.45, 0.3, 0.05);
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossEvent.m_6543_(player);
        if (fateUltimateActive && fatePlayers.containsKey(player.m_20148_())) {
            fateBossEvent.m_6543_(player);
        }
        syncBossPresentation();
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
        fateBossEvent.m_6539_(player);
    }

    /**
     * Uses the phase-two name during phase two or the fate ultimate. Progress divides by at least
     * 1 to avoid dividing by zero, so 75 of 150 health gives 0.5. The bar is visible only while
     * the boss is alive, wild and not weakened.
     */
    private void syncBossPresentation() {
        bossEvent.m_6456_(!isPhaseTwoBoss() && !fateUltimateActive ? BOSS_NAME_PHASE_ONE : BOSS_NAME_PHASE_TWO);
        float maximum = Math.max(1.0F, m_21233_());
        bossEvent.m_142711_(Mth.m_14036_(m_21223_() / maximum, 0.0F, 1.0F));
        bossEvent.m_8321_(m_6084_() && !LunarTaming.isTamed(this) && weakenedTicks <= 0);
    }

    @Override
    public void m_8119_() {
        // A frozen entity stops navigating, zeroes its velocity and skips even the parent tick on
        // that side.
        if (m_9236_().f_46443_ && DebugFreezeController.shouldFreezeClient(this)
                || !m_9236_().f_46443_ && DebugFreezeController.shouldFreezeServer(this)) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            return;
        }
        if (!m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
        }
        super.m_8119_();
        // Balance is reapplied once every 20 ticks, so later changes to it take effect within a
        // second.
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {
            BossBalanceController.ensureApplied(this);
        }
        LunarEffects.tick(this);
        // Clients only advance animation timers; all logic below is server-only.
        if (m_9236_().f_46443_) {
            tickClientAnimationTimers();
            return;
        }
        boolean debugControlled = DebugFreezeController.isDebugControlled(this);
        if (debugControlled) {
            m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
            f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        }
        if (!debugControlled && weakenedTicks <= 0) {
            LunarTaming.prioritizeWildPlayer(this, m_21133_(Attributes.f_22277_));
        }
        if (voiceCooldownTicks > 0) {
            voiceCooldownTicks--;
        }
        if (!debugControlled && LunarTaming.isTamed(this)) {
            LunarTaming.tickTameableBossRegen(this);
        }
        // During the transition, cooldowns, music and targeting logic are all paused.
        if (!debugControlled && phaseTransformTicks > 0 && m_9236_() instanceof ServerLevel level) {
            tickCatheryllaPhaseTransition(level);
            syncBossPresentation();
            return;
        }
        // The fate ultimate also skips the weakened and cooldown logic, and holds the debug
        // position on its own because the shared hold at the end is never reached.
        if (fateUltimateActive) {
            if (m_9236_() instanceof ServerLevel fateLevel) {
                tickChangeYourFate(fateLevel);
            }
            syncBossPresentation();
            if (debugControlled) {
                DebugFreezeController.holdDebugPosition(this);
            }
            return;
        }
        // Windows are checked on ticks where the count modulo 20 is 1, one tick after the balance
        // check.
        if (!debugControlled && isPhaseTwoBoss() && m_9236_() instanceof ServerLevel windowLevel && f_19797_ % 20 == 1) {
            ensureCathedralWindows(windowLevel);
        }
        syncBossPresentation();
        // Weakened: hold still at 1 HP until tamed or the timer runs out
        if (!debugControlled && weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            combatMusicTicks = 0;
            f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
            m_20331_(false);
            m_21557_(false);
            // Health is reset each tick, so regeneration or healing cannot lift the boss out of
            // the weakened threshold.
            if (m_21223_() != 1.0F) {
                m_21153_(1.0F);
            }
            weakenedTicks--;
            m_6710_(null);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            // Starting from 100, particles appear at 96, 90, and so on down to 0.
            if (weakenedTicks % 6 == 0 && m_9236_() instanceof ServerLevel particleLevel) {
                particleLevel.m_8767_(new StarParticleOptions(getLunarTier().starColor(particleLevel.f_46441_), 0.3F),
                        m_20185_(), m_20227_(0.6), m_20189_(), 2, 0.28, 0.45, 0.28, 0.03);
            }
            if (weakenedTicks <= 0) {
                forceFinalDeath(m_269291_().m_287172_());
            }
            return;
        }
        // Cooldowns only run on normal ticks, so they stay frozen during the transition, the fate
        // ultimate and the weakened state.
        if (summonCooldown > 0) {
            summonCooldown--;
        }
        if (mirrorCooldown > 0) {
            mirrorCooldown--;
        }
        if (tarotCooldown > 0) {
            tarotCooldown--;
        }
        if (ritualCooldown > 0) {
            ritualCooldown--;
        }
        if (actionBufferTicks > 0) {
            actionBufferTicks--;
        }
        // The mirror summon finishes exactly on the tick its delay reaches zero.
        if (mirrorSummonDelayTicks > 0) {
            mirrorSummonDelayTicks--;
            if (mirrorSummonDelayTicks == 0) {
                finishMirrorSummon();
            }
        }
        if (spellGestureTicks > 0) {
            spellGestureTicks--;
            if (spellGestureTicks <= 0) {
                f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
            }
        }
        LivingEntity target = m_5448_();
        // A target counts only if it is alive and passes LunarTaming's pet-target rule; this
        // single result drives music, warmup, summoning and moves.
        boolean validTarget = target != null && target.m_6084_() && LunarTaming.isValidPetAttackTarget(this, target);
        if (!debugControlled && !LunarTaming.isTamed(this) && weakenedTicks <= 0) {
            if (validTarget) {
                combatMusicTicks = COMBAT_MUSIC_GRACE_TICKS;
            } else if (combatMusicTicks > 0) {
                combatMusicTicks--;
            }
        } else {
            combatMusicTicks = 0;
        }
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, !debugControlled && combatMusicTicks > 0);
        if (validTarget) {
            // The combat-start line plays once per engagement, because wasInCombat is only cleared
            // after the target stops being valid.
            if (!wasInCombat) {
                wasInCombat = true;
                combatWarmupTicks = COMBAT_WARMUP_TICKS;
                playVoice(ModSounds.SOOTHSAYER_COMBAT_INITIATES.get(), 69,
                        LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
            } else if (combatWarmupTicks > 0) {
                combatWarmupTicks--;
            }
        } else {
            wasInCombat = false;
            combatWarmupTicks = 0;
            mirrorSummonDelayTicks = 0;
            pendingMirrorTargetUuid = null;
        }
        // A charge continues only with a valid target and no active mirror; otherwise it is
        // cancelled silently. Particles appear every 5 ticks, and at zero the guards are summoned,
        // the cooldown is reset and the action buffer begins.
        if (summonChargeTicks > 0) {
            summonChargeTicks--;
            if (validTarget && !hasActiveMirror()) {
                if (summonChargeTicks % 5 == 0 && m_9236_() instanceof ServerLevel chargeLevel) {
                    chargeLevel.m_8767_(new StarParticleOptions(getLunarTier().starColor(chargeLevel.f_46441_), 0.38F),
                            m_20185_(), m_20227_(0.62), m_20189_(), 3, 0.55, 0.65, 0.55, 0.04);
                }
                if (summonChargeTicks == 0) {
                    setSummonChargingAnimation(false);
                    summonLunarbornGuards(target);
                    summonCooldown = BossBalanceController.cooldown(this, 3, SUMMON_COOLDOWN);
                    beginActionBuffer();
                }
            } else {
                summonChargeTicks = 0;
                setSummonChargingAnimation(false);
            }
        }
        // A move is attempted only after the warmup and action buffer are both over.
        if (!debugControlled && validTarget && combatWarmupTicks <= 0 && actionBufferTicks <= 0) {
            tryStartCombatMove(target);
        }
        if (debugControlled) {
            DebugFreezeController.holdDebugPosition(this);
            // Debug control clears the target only when no summon, mirror, gesture or fate action
            // is still in progress.
            if (summonChargeTicks <= 0 && mirrorSummonDelayTicks <= 0 && spellGestureTicks <= 0 && !fateUltimateActive) {
                m_6710_(null);
            }
        }
    }

    /*
     * Runs a scripted two-phase boss fight that ends in a one-shot ultimate, with the server fields
     * holding the real counters and the DATA_ accessors mirroring phase, transformation and Fate state
     * to clients. A 72-tick transformation, started by beginCatheryllaPhaseTransition and advanced by
     * tickCatheryllaPhaseTransition, freezes her and then enters phase two. Phase two raises stats,
     * shortens the tarot cooldown and spawns three indexed cathedral windows, which
     * ensureCathedralWindows replaces when they are missing. beginChangeYourFate clears the windows
     * and combat hazards, fixes a block-centred domain high above the nearby terrain and captures
     * participants; if there are none, she is killed at once. enterFateTrial then builds the enclosed
     * cathedral and moves every unfinished participant to the route start.
     */

    /**
     * Starts the phase transformation: drops health to 1, freezes the
     * soothsayer and makes her invulnerable until it ends.
     */
    private void beginCatheryllaPhaseTransition(ServerLevel level) {
        // Returns early if phase two already happened, a countdown is running, or she is tamed or
        // weakened, so the 72-tick countdown cannot restart while one is in progress.
        if (phaseTwoTriggered || phaseTransformTicks > 0
                || LunarTaming.isTamed(this) || weakenedTicks > 0) return;
        m_21153_(1.0F);
        // The full 72 is also written to DATA_PHASE_TRANSFORM_TICKS, so clients start from the
        // same value.
        phaseTransformTicks = PHASE_TRANSFORM_TICKS;
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, phaseTransformTicks);
        // Any pending summon charge, the gesture and its timer, and the action buffer are cleared,
        // so none of them carries into the frozen period.
        summonChargeTicks = 0;
        setSummonChargingAnimation(true);
        f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        spellGestureTicks = 0;
        actionBufferTicks = 0;
        // These four calls are repeated every tick in tickCatheryllaPhaseTransition, and m_21557_
        // and m_20331_ are called with false when the countdown ends.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_21557_(true);
        m_20331_(true);
        level.m_6263_(null, m_20185_(), m_20227_(0.55), m_20189_(),
                ModSounds.ARCANA_BURST_WINDUP.get(), SoundSource.HOSTILE, 1.0F, 0.72F);
        level.m_6263_(null, m_20185_(), m_20227_(0.55), m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 0.8F, 0.62F);
    }

    /** Advances the transformation and enters phase two when it ends. */
    private void tickCatheryllaPhaseTransition(ServerLevel level) {
        // Does nothing once the countdown is spent, so callers may invoke it every tick whatever
        // the phase.
        if (phaseTransformTicks <= 0) return;
        // age runs from 1 to 72: with 72 ticks left it is 1, and with 1 tick left it is 72.
        int age = PHASE_TRANSFORM_TICKS - phaseTransformTicks + 1;
        // The freeze calls and the target clear are reapplied on every tick rather than only once
        // at the start.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_6710_(null);
        m_21557_(true);
        m_20331_(true);
        setSummonChargingAnimation(true);

        // Three star particles per tick for ages 1 to 39 and six from age 40; the X/Z spread grows
        // from 0.556 at age 1 to 0.982 at age 72.
        int particles = age < 40 ? 3 : 6;
        for (int i = 0; i < particles; i++) {
            // Because 7 mod 3 is 1, successive i values cycle through the three purple shades, and
            // the starting shade shifts each tick; for example, age 5 gives steps 2, 0, 1.
            float hueStep = (age + i * 7) % 3;
            Vector3f color = hueStep == 0 ? new Vector3f(0.60F, 0.10F, 0.95F)
                    : hueStep == 1 ? new Vector3f(0.86F, 0.18F, 1.00F)
                    : new Vector3f(0.38F, 0.05F, 0.72F);
            level.m_8767_(new StarParticleOptions(color, 0.22F + f_19796_.m_188501_() * 0.13F),
                    m_20185_(), m_20186_() + 0.8, m_20189_(), 1,
                    0.55 + age * 0.006, 0.75, 0.55 + age * 0.006, 0.035);
        }
        // Fires at ages 8, 16 and so on up to 72, nine bursts in all.
        if (age % 8 == 0) {
            level.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 0.95,
                    m_20189_(), 12, 0.62, 0.85, 0.62, 0.04);
        }
        // A single mid-transformation sound, played when 25 ticks remain before the decrement.
        if (age == 48) {
            level.m_6263_(null, m_20185_(), m_20227_(0.55), m_20189_(),
                    ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 0.95F, 0.78F);
        }

        phaseTransformTicks--;
        // The synced value is clamped at zero so clients never receive a negative count.
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, Math.max(0, phaseTransformTicks));
        // The freeze is lifted before enterCatheryllaPhaseTwo, which can still return early if she
        // is tamed or weakened and leave her in phase one; the 30-tick action buffer is set either
        // way.
        if (phaseTransformTicks <= 0) {
            setSummonChargingAnimation(false);
            m_21557_(false);
            m_20331_(false);
            enterCatheryllaPhaseTwo(level);
            actionBufferTicks = 30;
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.62),
                    m_20189_(), 2, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Enters phase two once and spawns the three cathedral windows. */
    private void enterCatheryllaPhaseTwo(ServerLevel level) {
        // Same guards as the transition apart from the running-countdown check; setting
        // phaseTwoTriggered makes this one-shot.
        if (phaseTwoTriggered || LunarTaming.isTamed(this)
                || weakenedTicks > 0) return;
        phaseTwoTriggered = true;
        f_19804_.m_135381_(DATA_PHASE_TWO, true);
        applyPhaseTwoStats(true);
        // Can only shorten the cooldown: 40 stays 40, while 120 becomes 64.
        tarotCooldown = Math.min(tarotCooldown, PHASE_TWO_TIMESKIP_COOLDOWN);
        level.m_6263_(null, m_20185_(), m_20227_(0.55), m_20189_(),
                ModSounds.ARCANA_BURST_WINDUP.get(), SoundSource.HOSTILE, 0.85F, 0.82F);
        level.m_6263_(null, m_20185_(), m_20227_(0.55), m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 0.72F, 0.68F);
        level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.62),
                m_20189_(), 2, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 34; i++) {
            level.m_8767_(new StarParticleOptions(new Vector3f(0.65F, 0.12F, 0.95F), 0.34F),
                    m_20185_(), m_20227_(0.58), m_20189_(),
                    1, 0.88, 1.0, 0.88, 0.14);
        }

        // Stagger the window spawns with a random delay each.
        for (int i = 0; i < CATHEDRAL_WINDOW_COUNT; i++) {
            // Base delays are 6, 30 and 54 ticks for indexes 0, 1 and 2, each plus a random
            // offset, so the three appear staggered.
            int delay = 6 + i * 24 + f_19796_.m_188503_(15);
            CathedralWindow.create(level, this, i, delay);
        }
    }

    /** Respawns any of the three cathedral windows that is missing while in phase two. */
    private void ensureCathedralWindows(ServerLevel level) {
        // Only acts while isPhaseTwoBoss() holds; each window found marks its index as present.
        if (!isPhaseTwoBoss()) return;
        boolean[] present = new boolean[CATHEDRAL_WINDOW_COUNT];
        // Windows outside this 72 by 36 by 72 expansion count as missing, so a new one is created
        // even if the old one still exists farther away.
        AABB search = m_20191_().m_82377_(72.0, 36.0, 72.0);
        for (CathedralWindow window : level.m_6443_(
                CathedralWindow.class, search, w -> w.belongsTo(this))) {
            int index = window.getWindowIndex();
            // Indexes outside 0 to 2 are ignored, and two windows with the same index simply mark
            // it twice.
            if (index >= 0 && index < present.length) present[index] = true;
        }
        for (int i = 0; i < present.length; i++) {
            if (!present[i]) {
                // A replacement waits 10 ticks plus a random offset instead of appearing on the
                // same tick.
                CathedralWindow.create(level, this, i,
                        10 + f_19796_.m_188503_(38));
            }
        }
    }

    /** Discards all cathedral windows belonging to this soothsayer. */
    private void cleanupCathedralWindows(ServerLevel level) {
        // Uses a wider box than ensureCathedralWindows (96 by 48 by 96), so windows that search
        // misses are still discarded.
        AABB search = m_20191_().m_82377_(96.0, 48.0, 96.0);
        for (CathedralWindow window : level.m_6443_(
                CathedralWindow.class, search, w -> w.belongsTo(this))) {
            window.m_146870_();
        }
    }

    /** Whether a cathedral hazard of this soothsayer may damage the target. */
    public boolean canDamageWithCatheryllaHazard(LivingEntity target) {
        // Rejects null, a target failing m_6084_, and the soothsayer herself.
        if (target == null || !target.m_6084_() || target == this) return false;
        // Guards that are protected from this soothsayer are exempt.
        if (target instanceof AbstractBorn guard
                && guard.isGuard() && guard.isGuardProtected(this)) return false;
        // Untamed, every remaining target is valid; tamed, only targets that LunarTaming accepts
        // as pet attack targets.
        return !LunarTaming.isTamed(this) || LunarTaming.isValidPetAttackTarget(this, target);
    }

    /**
     * Starts CHANGE YOUR FATE: freezes the boss, clears her hazards and
     * captures the participating players. Without participants she dies instead.
     */
    private void beginChangeYourFate(ServerLevel level, DamageSource triggerSource) {
        // The check reads fateUltimateActive and taming only; fateUltimateUsed is set here but not
        // tested.
        if (fateUltimateActive || LunarTaming.isTamed(this)) return;
        fateUltimateUsed = true;
        fateUltimateActive = true;
        fateAnySuccess = false;
        // The opening stage is 3 with 30 ticks, and the seed is drawn once and synced for clients.
        fateStage = FATE_STAGE_PRELUDE;
        fateTicksRemaining = FATE_PRELUDE_TICKS;
        fateSkullTicks = 0;
        fateSeed = f_19796_.m_188502_();
        fatePlayers.clear();
        f_19804_.m_135381_(DATA_FATE_ACTIVE, true);
        f_19804_.m_135381_(DATA_FATE_STAGE, fateStage);
        f_19804_.m_135381_(DATA_FATE_REMAINING, fateTicksRemaining);
        f_19804_.m_135381_(DATA_FATE_SEED, fateSeed);
        // Every combat timer and the mirror summon state are cleared, so nothing queued from the
        // fight carries into the ultimate.
        summonChargeTicks = 0; setSummonChargingAnimation(false);
        f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE); spellGestureTicks = 0;
        mirrorSummonDelayTicks = 0; pendingMirrorTargetUuid = null;
        actionBufferTicks = 0; m_6710_(null); wasInCombat = false;
        combatWarmupTicks = 0; combatMusicTicks = COMBAT_MUSIC_GRACE_TICKS;
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
        // Unlike the transformation, this also calls m_20242_(true), which the no-participant
        // branch below undoes.
        m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); m_20242_(true);
        // Windows and hazards are removed before the domain position is chosen.
        m_21557_(true); m_20331_(true); cleanupCathedralWindows(level);
        cleanupCatheryllaCombatHazards(level);

        // Centres on the block: X 12.3 gives 12.5, and X -3.7 gives -4 + 0.5 = -3.5.
        fateX = Math.floor(m_20185_()) + 0.5;
        fateZ = Math.floor(m_20189_()) + 0.5;
        // Must come after fateX and fateZ, because findFatePlatformY samples the terrain around
        // them.
        fateY = findFatePlatformY(level) + 1.0;
        f_19804_.m_135381_(DATA_FATE_X, (float) fateX);
        f_19804_.m_135381_(DATA_FATE_Y, (float) fateY);
        f_19804_.m_135381_(DATA_FATE_Z, (float) fateZ);

        // Called with false as its third argument; the capture fills fatePlayers, which decides
        // the branch below.
        captureFateParticipants(level, triggerSource, false);
        // With no participants, everything set above is undone, fateUltimateUsed stays true, and
        // she is hit with Float.MAX_VALUE through m_6469_; forcingDeath is true only for the
        // duration of that call.
        if (fatePlayers.isEmpty()) {
            // No participants: end the ultimate and let her die.
            phaseTwoTriggered = false;
            fateUltimateUsed = true; fateUltimateActive = false;
            fateStage = FATE_STAGE_NONE;
            f_19804_.m_135381_(DATA_PHASE_TWO, false);
            f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
            f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_NONE);
            f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
            m_20331_(false); m_21557_(false); m_20242_(false);
            forcingDeath = true;
            // Falls back to m_269291_().m_287172_() when no trigger source was given.
            m_6469_(triggerSource == null
                    ? m_269291_().m_287172_() : triggerSource, Float.MAX_VALUE);
            forcingDeath = false;
            return;
        }
        // Only reached when at least one participant was captured.
        playForcedVoice(ModSounds.SOOTHSAYER_ULTIMATE_LINE.get(), 157, SoundSource.HOSTILE);
        level.m_6263_(null, m_20185_(), m_20227_(0.6), m_20189_(),
                ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.15F, 0.62F);
        updateFateBossBar();
    }

    /** Builds the Fate domain and moves each unfinished participant to the route start. */
    private void enterFateTrial(ServerLevel level) {
        // Stage 1 lasts 1200 ticks; the night capture and the domain build run before any player
        // is moved, so the destination exists first.
        fateStage = FATE_STAGE_TRIAL; fateTicksRemaining = FATE_DURATION_TICKS;
        f_19804_.m_135381_(DATA_FATE_STAGE, fateStage);
        f_19804_.m_135381_(DATA_FATE_REMAINING, fateTicksRemaining);
        captureFateNight(level); buildFateDomain(level);
        // ordinal counts only players who are actually moved, so start offsets stay contiguous
        // when some players are skipped.
        int ordinal = 0;
        for (FatePlayerState state : fatePlayers.values()) {
            // Players who already succeeded, are offline (null lookup), are in another level, or
            // fail the m_6084_ or m_5833_ checks stay where they are.
            if (state.success) continue;
            ServerPlayer player = level.m_7654_().m_6846_()
                    .m_11259_(state.playerUuid);
            if (player == null || player.m_9236_() != level
                    || !player.m_6084_() || player.m_5833_()) continue;
            // The start is route point 0 plus this player's offset, and the teleport adds 0.12 to
            // its height.
            Vec3 start = fateRoutePosition(0).m_82549_(participantStartOffset(ordinal++));
            player.m_6021_(start.f_82479_, start.f_82480_ + 0.12, start.f_82481_);
            // Motion and f_19789_ are zeroed after the teleport.
            player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0.0F;
            sendFateTitle(player, Component.m_237113_("CHANGE YOUR FATE."),
                    Component.m_237113_("Collect all the tarots of fate!"), 70);
            level.m_6263_(null, player.m_20185_(), player.m_20227_(0.6),
                    player.m_20189_(), ModSounds.SOOTHSAYER_MIRROR_SFX.get(),
                    SoundSource.PLAYERS, 0.62F, 1.18F);
            // Allies are sent to the same start, and then this player's cards are ensured.
            moveFateAlliesToDomain(level, state, start);
            ensureFateCardsFor(level, state);
        }
        // The anchor, sound and 56 particles come once, after all players have been handled,
        // centred above the domain.
        spawnFateDomainAnchor(level);
        level.m_6263_(null, fateX, fateY + 6.0, fateZ,
                ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 1.05F, 0.7F);
        for (int i = 0; i < 56; i++) {
            level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_),
                    0.42F), fateX, fateY + 5.0, fateZ, 1, 5.8, 4.5, 5.8, 0.18);
        }
        updateFateBossBar();
    }

    /** Remove the mirror projection, rituals, cards and guards of this soothsayer, not the soothsayer herself. */
    private void cleanupCatheryllaCombatHazards(ServerLevel level) {
        // The UUID is cleared whether or not the entity was found, so a mirror that is not loaded
        // is forgotten.
        if (activeMirrorUuid != null) {
            Entity mirror = level.m_8791_(activeMirrorUuid);
            if (mirror != null) mirror.m_146870_();
            activeMirrorUuid = null;
        }
        AABB search = m_20191_().m_82377_(72.0, 40.0, 72.0);
        for (ArcanaRitual ritual : level.m_45976_(ArcanaRitual.class, search)) {
            // Only rituals recorded in activeRitualUuids are discarded, and the set is cleared
            // afterwards even if some of them lay outside the box.
            if (activeRitualUuids.contains(ritual.m_20148_())) ritual.m_146870_();
        }
        activeRitualUuids.clear();
        // Cards whose m_19749_() is this soothsayer, and guards whose summoner UUID matches hers,
        // are discarded.
        for (TarotCard card : level.m_6443_(
                TarotCard.class, search, tarot -> tarot.m_19749_() == this)) {
            card.m_146870_();
        }
        for (AbstractBorn guard : level.m_6443_(AbstractBorn.class, search,
                born -> born.isGuard()
                        && m_20148_().equals(born.getGuardSummonerUUID()))) {
            guard.m_146870_();
        }
    }

    private int findFatePlatformY(ServerLevel level) {
        // Samples every second column in a square of radius Mth.m_14165_(23.5) around the centre,
        // starting from m_141937_() plus 8 so that an empty area still yields a height.
        int radius = Mth.m_14165_(23.5);
        int highest = level.m_141937_() + 8;
        int cx = Mth.m_14107_(fateX), cz = Mth.m_14107_(fateZ);
        for (int dx = -radius; dx <= radius; dx += 2) {
            for (int dz = -radius; dz <= radius; dz += 2) {
                highest = Math.max(highest, level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx + dx, cz + dz));
            }
        }
        // The upper bound subtracts the same Mth.m_14165_(44.0) that buildFateDomain adds for
        // topY, plus 5, leaving room for the roof and its sealing layer.
        int maximum = level.m_151558_() - Mth.m_14165_(FATE_DOMAIN_HEIGHT) - 5;
        // The platform is 24 above the highest sample (highest 70 gives 94), bounded by
        // m_141937_()+12 and maximum through Mth.m_14045_.
        return Mth.m_14045_(highest + FATE_AIR_CLEARANCE, level.m_141937_() + 12, maximum);
    }

    /** Builds the enclosed cathedral: floor, walls, roof, maze walls, pillars, chandeliers and the parkour route. */
    private void buildFateDomain(ServerLevel level) {
        // baseBlockY equals the platform height, because fateY is one above it.
        int centerX = Mth.m_14107_(fateX), centerZ = Mth.m_14107_(fateZ);
        int baseBlockY = Mth.m_14107_(fateY) - 1;
        // Walls sit at plus and minus half, while the floor covers only the interior from -half+1
        // to half-1.
        int half = Mth.m_14165_(FATE_DOMAIN_HALF_SIZE);
        int topY = baseBlockY + Mth.m_14165_(FATE_DOMAIN_HEIGHT);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Sealed underside plus a patterned floor.
        for (int dx = -half + 1; dx < half; dx++) {
            for (int dz = -half + 1; dz < half; dz++) {
                pos.m_122178_(centerX + dx, baseBlockY - 1, centerZ + dz);
                level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 2);
                // The accent floor goes where both offsets are multiples of 8 or where |dx|+|dz|
                // is a multiple of 17; (8,-8), (17,0) and the centre (0,0) all qualify.
                BlockState floor = Math.floorMod(dx, 8) == 0 && Math.floorMod(dz, 8) == 0
                        || (Math.abs(dx) + Math.abs(dz)) % 17 == 0
                        ? Blocks.f_50723_.m_49966_() : Blocks.f_50080_.m_49966_();
                pos.m_122178_(centerX + dx, baseBlockY, centerZ + dz);
                level.m_7731_(pos, floor, 2);
            }
        }

        // Outer walls; the top layer is sealed.
        int visibleWallTop = topY - 1;
        // Corner columns are set by two of the four calls with the same state.
        for (int y = baseBlockY; y <= topY; y++) {
            for (int d = -half; d <= half; d++) {
                // Below and at visibleWallTop the pattern from fateCathedralWallState applies;
                // only the topY layer uses the sealing block.
                BlockState wall = y <= visibleWallTop
                        ? fateCathedralWallState(d, y - baseBlockY) : Blocks.f_50375_.m_49966_();
                level.m_7731_(pos.m_122178_(centerX - half, y, centerZ + d), wall, 2);
                level.m_7731_(pos.m_122178_(centerX + half, y, centerZ + d), wall, 2);
                level.m_7731_(pos.m_122178_(centerX + d, y, centerZ - half), wall, 2);
                level.m_7731_(pos.m_122178_(centerX + d, y, centerZ + half), wall, 2);
            }
        }

        // Ribbed roof with a sealed layer above it.
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                pos.m_122178_(centerX + dx, topY, centerZ + dz);
                // Ribs run along the border and every eighth row and column, and their shade
                // switches with bit 8 of |dx|+|dz| (5 gives f_50080_, 12 gives f_50723_); other
                // cells form a 4 by 4 checkerboard by floorDiv, so dx -1 and dx 3 fall in
                // different tiles.
                boolean rib = Math.abs(dx) == half || Math.abs(dz) == half
                        || Math.floorMod(dx, 8) == 0 || Math.floorMod(dz, 8) == 0;
                BlockState roof = rib
                        ? (((Math.abs(dx) + Math.abs(dz)) & 8) == 0
                                ? Blocks.f_50080_ : Blocks.f_50723_).m_49966_()
                        : (((Math.floorDiv(dx, 4) + Math.floorDiv(dz, 4)) & 1) == 0
                                ? Blocks.f_50210_ : Blocks.f_50211_).m_49966_();
                level.m_7731_(pos, roof, 2);
                level.m_7731_(pos.m_122178_(centerX + dx, topY + 1, centerZ + dz),
                        Blocks.f_50375_.m_49966_(), 2);
            }
        }

        // Ten maze walls in interior offsets, each with a different number of trailing arguments.
        placeFateMazeWall(level, -15, -17, -15, 17, -11, 0, 10);
        placeFateMazeWall(level, -8, -17, -8, 5, -8, 0);
        placeFateMazeWall(level, -8, 9, -8, 17, 13);
        placeFateMazeWall(level, 8, -17, 8, -9, -13);
        placeFateMazeWall(level, 8, -5, 8, 17, 1, 11);
        placeFateMazeWall(level, 15, -17, 15, 17, -8, 4, 14);
        placeFateMazeWall(level, -17, -15, 17, -15, -12, -3, 9);
        placeFateMazeWall(level, -15, -8, 15, -8, -10, 0, 12);
        placeFateMazeWall(level, -15, 8, 15, 8, -12, 0, 10);
        placeFateMazeWall(level, -17, 15, 17, 15, -8, 3, 13);
        // Outer pillars stand at x plus or minus 19 for z from -18 to 18 in steps of 6 (14
        // pillars, last argument 17), then six inner ones at x plus or minus 11 with last argument
        // 14.
        for (int z = -18; z <= 18; z += 6) {
            placeFatePillar(level, -19, z, 17);
            placeFatePillar(level, 19, z, 17);
        }
        for (int z : new int[]{-18, -2, 18}) {
            placeFatePillar(level, -11, z, 14);
            placeFatePillar(level, 11, z, 14);
        }
        // Five chandeliers at z -16, -8, 0, 8 and 16; the parkour route is placed last.
        for (int z = -16; z <= 16; z += 8) {
            placeFateChandelier(level, z);
        }
        placeFateParkourRoute(level);
    }

    /** Wall block for a position along the wall and a height above the floor. */
    private BlockState fateCathedralWallState(int along, int height) {
        // height is y minus baseBlockY and is never negative; heights 0, 1, 9, 18, 27 and so on
        // use the f_50723_ bands.
        if (height <= 1 || height % 9 == 0) return Blocks.f_50723_.m_49966_();
        // Every sixth position along the wall becomes an f_50080_ column.
        if (Math.floorMod(along, 6) == 0) return Blocks.f_50080_.m_49966_();
        // Remaining cells alternate in blocks 3 wide and 4 tall: along 4 with height 5 gives
        // 1+1=2, which is even, so f_50210_.
        return ((Math.floorDiv(along, 3) + height / 4) & 1) == 0
                ? Blocks.f_50210_.m_49966_() : Blocks.f_50211_.m_49966_();
    }

    /*
     * Builds and runs a fate-domain challenge around a stored origin (fateX, fateY, fateZ): it places
     * maze walls, pillars, a chandelier and a platform route as world blocks, then clears them by
     * scanning for the block types it owns. Nearby players, plus the killer and the last attacker, are
     * recorded as participants in fatePlayers, with their position, rotation and owned mobs. Each
     * participant is teleported to the start of the route and given six tarot cards placed at fixed
     * route points. Collecting a card sets a bit in the player's cardMask. When all six bits are set,
     * the player's run is completed and they are returned. Card spawning and collection only happen
     * while fateStage is 1, so the domain must be set up before cards matter.
     */

    /**
     * Walls are axis-aligned: equal x ends make a wall that runs along z, otherwise it runs along
     * x; equal ends on both axes give a single column because length and step are both 0.
     */
    private void placeFateMazeWall(ServerLevel level, int x0, int z0, int x1, int z1, int... doors) {
        boolean xWall = x0 == x1;
        int length = xWall ? Math.abs(z1 - z0) : Math.abs(x1 - x0);
        int step = xWall ? Integer.signum(z1 - z0) : Integer.signum(x1 - x0);
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= length; i++) {
            int x = xWall ? x0 : x0 + i * step;
            int z = xWall ? z0 + i * step : z0;
            int axial = xWall ? z : x;
            boolean door = false;
            // A door value opens a 3-block gap centred on it, so doors = {4} skips offsets 3, 4
            // and 5 along the wall's axis.
            for (int d : doors) {
                if (Math.abs(axial - d) <= 1) {
                    door = true;
                    break;
                }
            }
            if (door) {
                continue;
            }
            // Five layers, from floor(fateY) up; the bottom layer and every sixth column (i = 0,
            // 6, 12...) use the trim blocks, and the rest alternate by (i + y) & 1, since + binds
            // tighter than &, which gives a checkerboard.
            for (int y = 1; y <= 5; y++) {
                BlockState state = y == 1 || i % 6 == 0
                        ? (y == 1 ? Blocks.f_50723_ : Blocks.f_50080_).m_49966_()
                        : ((i + y & 1) == 0 ? Blocks.f_50210_ : Blocks.f_50211_).m_49966_();
                level.m_7731_(pos.m_122178_(Mth.m_14107_(this.fateX) + x, baseY + y, Mth.m_14107_(this.fateZ) + z),
                        state, 2);
            }
        }
    }

    /**
     * Stacks height blocks from floor(fateY) upward, switching block type on every fifth layer (5,
     * 10, ...).
     */
    private void placeFatePillar(ServerLevel level, int offX, int offZ, int height) {
        int x = Mth.m_14107_(this.fateX) + offX;
        int z = Mth.m_14107_(this.fateZ) + offZ;
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 1; y <= height; y++) {
            BlockState state = y % 5 == 0 ? Blocks.f_50723_.m_49966_()
                    : Blocks.f_50080_.m_49966_();
            level.m_7731_(pos.m_122178_(x, baseY + y, z), state, 2);
        }
    }

    /**
     * Builds an 11-wide bar along x at 18 above baseY, with different blocks at both ends and the
     * centre, a chain of blocks from 14 to 17 below the centre, and a lantern at 13 with its
     * LanternBlock property set true.
     */
    private void placeFateChandelier(ServerLevel level, int offZ) {
        int cx = Mth.m_14107_(this.fateX);
        int cz = Mth.m_14107_(this.fateZ) + offZ;
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -5; x <= 5; x++) {
            BlockState state = Math.abs(x) == 5 || x == 0
                    ? Blocks.f_50723_.m_49966_()
                    : Blocks.f_50080_.m_49966_();
            level.m_7731_(pos.m_122178_(cx + x, baseY + 18, cz), state, 2);
        }
        for (int y = 14; y <= 17; y++) {
            level.m_7731_(pos.m_122178_(cx, baseY + y, cz), Blocks.f_50184_.m_49966_(), 2);
        }
        level.m_7731_(pos.m_122178_(cx, baseY + 13, cz),
                Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true), 2);
    }

    /**
     * Walks each consecutive pair of route points, laying a 3x3 platform at every step between
     * them, then a landing on the later point, so the first point gets no landing of its own.
     */
    private void placeFateParkourRoute(ServerLevel level) {
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int originX = Mth.m_14107_(this.fateX);
        int originZ = Mth.m_14107_(this.fateZ);
        Set<BlockPos> routeCells = new HashSet<>();

        for (int i = 1; i < FATE_ROUTE.length; i++) {
            int[] a = FATE_ROUTE[i - 1];
            int[] b = FATE_ROUTE[i];
            // The step count is the larger of the x and z gaps (Chebyshev distance), so steps
            // along the longer axis are one block apart; y is interpolated but does not add steps.
            int span = Math.max(Math.abs(b[0] - a[0]), Math.abs(b[2] - a[2]));
            for (int step = 0; step <= span; step++) {
                double t = span == 0 ? 1.0D : (double) step / (double) span;
                // Adding 0.5 before flooring rounds to the nearest block. For a = (0,1,0) and b =
                // (4,3,2), span is 4 and step 2 gives t = 0.5, so x = 2, y = 2 and z = 1.
                int x = Mth.m_14107_(Mth.m_14139_(t, a[0], b[0]) + 0.5D);
                int z = Mth.m_14107_(Mth.m_14139_(t, a[2], b[2]) + 0.5D);
                int y = Mth.m_14107_(Mth.m_14139_(t, a[1], b[1]) + 0.5D);

                // Clear earlier domain blocks around the path so the jump stays open
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        // Only block types this class owns are removed, from 1 up to at least 13
                        // or 4 above the platform, so walls and the chandelier cannot block the
                        // jump while other terrain and route cells already laid are kept.
                        for (int dy = 1; dy <= Math.max(13, y + 4); dy++) {
                            BlockPos clearPos = pos.m_122178_(originX + x + dx, baseY + dy, originZ + z + dz);
                            if (!routeCells.contains(clearPos) && this.isFateOwnedBlock(level.m_8055_(clearPos))) {
                                level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 2);
                            }
                        }
                    }
                }

                // Centre and corners get their own blocks, and the four edge cells get
                // FATE_PLATFORM.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        boolean center = dx == 0 && dz == 0;
                        boolean corner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                        BlockState state = center
                                ? Blocks.f_50723_.m_49966_()
                                : corner
                                ? Blocks.f_50080_.m_49966_()
                                : ModBlocks.FATE_PLATFORM.get().m_49966_();
                        level.m_7731_(pos.m_122178_(originX + x + dx, baseY + y, originZ + z + dz), state, 2);
                        routeCells.add(new BlockPos(originX + x + dx, baseY + y, originZ + z + dz));
                    }
                }
            }

            this.placeFateRouteLanding(level, b[0], b[1], b[2]);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    routeCells.add(new BlockPos(originX + b[0] + dx, baseY + b[1], originZ + b[2] + dz));
                }
            }
        }
    }

    /**
     * Unlike the path platforms, every non-centre cell, corners included, becomes FATE_PLATFORM,
     * so it overwrites the path's corner blocks at that point.
     */
    private void placeFateRouteLanding(ServerLevel level, int offX, int offY, int offZ) {
        int baseY = Mth.m_14107_(this.fateY) - 1;
        int cx = Mth.m_14107_(this.fateX) + offX;
        int cz = Mth.m_14107_(this.fateZ) + offZ;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockState state = dx == 0 && dz == 0
                        ? Blocks.f_50723_.m_49966_()
                        : ModBlocks.FATE_PLATFORM.get().m_49966_();
                level.m_7731_(pos.m_122178_(cx + dx, baseY + offY, cz + dz), state, 2);
            }
        }
    }

    private void clearFateDomainBlocks(ServerLevel level) {
        // A fateY of exactly 0 is treated as no origin recorded, and nothing is cleared.
        if (this.fateY == 0.0D) {
            return;
        }

        int originX = Mth.m_14107_(this.fateX);
        int originZ = Mth.m_14107_(this.fateZ);
        int baseY = Mth.m_14107_(this.fateY) - 1;
        // Ceil gives a radius of 22 (a 45x45 area) and a top of baseY + 45, scanned from baseY -
        // 2, so every structure above fits inside; only owned block types are removed.
        int radius = Mth.m_14165_(FATE_DOMAIN_HALF_SIZE);
        int maxY = baseY + Mth.m_14165_(FATE_DOMAIN_HEIGHT) + 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = baseY - 2; y <= maxY; y++) {
                    this.clearFateOwnedBlock(level, pos.m_122178_(originX + x, y, originZ + z));
                }
            }
        }
    }

    /**
     * Defines which block types the domain counts as its own; clearing relies on this list, so any
     * block type added to the builders must also be added here or it will stay in the world.
     */
    private boolean isFateOwnedBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50080_)
                || state.m_60713_(Blocks.f_50723_)
                || state.m_60713_(Blocks.f_50210_)
                || state.m_60713_(Blocks.f_50211_)
                || state.m_60713_(Blocks.f_50184_)
                || state.m_60713_(Blocks.f_50682_)
                || state.m_60713_(ModBlocks.FATE_PLATFORM.get());
    }

    private void clearFateOwnedBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (this.isFateOwnedBlock(state)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Participants must be alive and neither spectators nor creative players; a Set removes
     * duplicates when the killer or last attacker is also in the 34x18x34 box.
     */
    private void captureFateParticipants(ServerLevel level, DamageSource source, boolean enterImmediately) {
        Set<ServerPlayer> participants = new HashSet<>();
        AABB box = this.m_20191_().m_82377_(FATE_CAPTURE_RADIUS, 18.0D, FATE_CAPTURE_RADIUS);
        participants.addAll(level.m_6443_(ServerPlayer.class, box, player ->
                player.m_6084_() && !player.m_5833_() && !player.m_7500_()));

        Player killer = null;
        if (source != null && source.m_7639_() instanceof Player player) {
            killer = player;
        } else if (source != null && source.m_7639_() instanceof Mob mob) {
            killer = LunarTaming.getOwner(mob);
        }
        if (killer instanceof ServerPlayer sp && sp.m_9236_() == level && sp.m_6084_()
                && !sp.m_5833_() && !sp.m_7500_()) {
            participants.add(sp);
        }

        if (this.m_21188_() instanceof ServerPlayer last && last.m_9236_() == level && last.m_6084_()
                && !last.m_5833_() && !last.m_7500_()) {
            participants.add(last);
        }

        int group = 0;
        for (ServerPlayer player : participants) {
            FatePlayerState state = new FatePlayerState(player.m_20148_(), player.m_20182_(),
                    player.m_146908_(), player.m_146909_());
            state.allies.addAll(this.findFateAllies(level, player));
            this.fatePlayers.put(player.m_20148_(), state);
            // The return backup is written before any teleport, so it holds the pre-domain
            // position stored in state.
            this.writeFateReturnBackup(player, state);
            this.fateBossEvent.m_6543_(player);

            // Without immediate entry, players are only registered and sent the distortion packet;
            // no teleport and no cards happen, and group is not advanced.
            if (!enterImmediately) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new CatheryllaFateDistortionPacket());
                continue;
            }

            // group counts only players who actually enter, so the first enters at the route start
            // and later ones spiral out from it.
            Vec3 start = this.fateRoutePosition(0).m_82549_(this.participantStartOffset(group++));
            player.m_6021_(start.f_82479_, start.f_82480_ + 0.12D, start.f_82481_);
            // Velocity and fall distance are reset so the teleport does not carry motion or build
            // into fall damage.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            this.sendFateTitle(player, Component.m_237113_("CHANGE YOUR FATE."),
                    Component.m_237113_("Collect all the tarots of fate!"), 70);
            level.m_6263_(null, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(),
                    ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.PLAYERS, 0.62F, 1.18F);
            this.moveFateAlliesToDomain(level, state, start);
            this.ensureFateCardsFor(level, state);
        }
    }

    /**
     * Collects mobs in a 44x24x44 box that LunarTaming says belong to this player, excluding the
     * soothsayer itself; only UUIDs are kept, and they are looked up again later.
     */
    private List<UUID> findFateAllies(ServerLevel level, ServerPlayer player) {
        List<UUID> result = new ArrayList<>();
        AABB box = this.m_20191_().m_82377_(44.0D, 24.0D, 44.0D);
        for (Mob mob : level.m_6443_(Mob.class, box, entity ->
                entity != this && LunarTaming.belongsToOwner(player.m_20148_(), entity))) {
            result.add(mob.m_20148_());
        }
        return result;
    }

    private Vec3 participantStartOffset(int index) {
        // Index 0 stays on the route start; later radii grow by 0.22 up to a cap of 2.0, for
        // example 0.87 at index 1 and 2.0 from index 7 on.
        if (index <= 0) {
            return Vec3.f_82478_;
        }
        // Golden-angle spiral keeps participants from overlapping
        double angle = index * 2.399963229728653D;
        double radius = Math.min(2.0D, 0.65D + index * 0.22D);
        return new Vec3(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }

    private void moveFateAlliesToDomain(ServerLevel level, FatePlayerState state, Vec3 playerPos) {
        int index = 0;
        // Allies that are not found or are dead are skipped without using up a spiral slot; the
        // rest are placed on a 1.4-block ring and have their target cleared so they arrive idle.
        for (UUID allyId : state.allies) {
            Entity entity = level.m_8791_(allyId);
            if (entity instanceof Mob mob && mob.m_6084_()) {
                double angle = index++ * 2.399963229728653D;
                Vec3 offset = new Vec3(Math.cos(angle) * 1.4D, 0.0D, Math.sin(angle) * 1.4D);
                mob.m_6021_(playerPos.f_82479_ + offset.f_82479_, playerPos.f_82480_ + 0.12D,
                        playerPos.f_82481_ + offset.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                mob.f_19789_ = 0.0F;
                mob.m_6710_(null);
            }
        }
    }

    private void spawnFateDomainAnchor(ServerLevel level) {
        // Returns early while the tracked anchor still exists and is alive, so repeated calls do
        // not stack anchors.
        if (this.fateAnchorUuid != null) {
            Entity existing = level.m_8791_(this.fateAnchorUuid);
            if (existing instanceof FateDomainAnchor && existing.m_6084_()) {
                return;
            }
        }

        FateDomainAnchor anchor = ModEntities.FATE_DOMAIN_ANCHOR.get().m_20615_(level);
        if (anchor == null) {
            return;
        }
        anchor.m_7678_(this.fateX, this.fateY, this.fateZ, 0.0F, 0.0F);
        if (this.relicFateSkull) {
            anchor.initializeRelicSkull(this, this.fateSeed);
        } else {
            anchor.initialize(this, this.fateSeed);
        }
        // The UUID is updated only when the anchor was added, so after a failed add the next call
        // checks the old UUID and tries again.
        if (level.m_7967_(anchor)) {
            this.fateAnchorUuid = anchor.m_20148_();
        }
    }

    /**
     * Safe to call more than once: existing cards for this player inside the domain box, grown by
     * 5, are found first, and only cards neither collected nor present are spawned.
     */
    private void ensureFateCardsFor(ServerLevel level, FatePlayerState state) {
        if (state.success || this.fateStage != FATE_STAGE_TRIAL) {
            return;
        }

        boolean[] present = new boolean[FATE_REQUIRED_CARDS];
        AABB box = this.fateDomainAabb(5.0D);
        for (FateTarotCard card : level.m_6443_(FateTarotCard.class, box, entity ->
                entity.belongsTo(this) && state.playerUuid.equals(entity.getPlayerUuid()))) {
            int index = card.getCardIndex();
            if (index >= 0 && index < present.length) {
                present[index] = true;
            }
        }

        for (int index = 0; index < FATE_REQUIRED_CARDS; index++) {
            // For cardMask 0b000101, cards 0 and 2 are collected and skipped, and the other four
            // are spawned unless already found.
            if ((state.cardMask & 1 << index) != 0 || present[index]) {
                continue;
            }
            // Cards float 0.78 above their route point, looked up through FATE_CARD_ROUTE_INDICES.
            Vec3 pos = this.fateRoutePosition(FATE_CARD_ROUTE_INDICES[index]).m_82520_(0.0D, 0.78D, 0.0D);
            FateTarotCard card = ModEntities.FATE_TAROT_CARD.get().m_20615_(level);
            if (card == null) {
                continue;
            }
            card.initialize(this.m_20148_(), state.playerUuid, index);
            card.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
            level.m_7967_(card);
        }
    }

    /**
     * Returns false without side effects when the domain is not active, not at stage 1, the index
     * is outside 0..5, the player is not a participant or is already finished, or the card was
     * already taken; true means the bit was newly set.
     */
    public boolean collectFateTarotCard(ServerPlayer player, int cardIndex) {
        if (!this.fateUltimateActive || this.fateStage != FATE_STAGE_TRIAL
                || cardIndex < 0 || cardIndex >= FATE_REQUIRED_CARDS) {
            return false;
        }

        FatePlayerState state = this.fatePlayers.get(player.m_20148_());
        if (state == null || state.success) {
            return false;
        }

        int bit = 1 << cardIndex;
        if ((state.cardMask & bit) != 0) {
            return false;
        }

        state.cardMask |= bit;
        // The collected card's route point becomes the player's checkpoint, so later cards move
        // the checkpoint further along the route.
        state.checkpointRouteIndex = Math.max(state.checkpointRouteIndex, FATE_CARD_ROUTE_INDICES[cardIndex]);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.ARCANA_DOT_TICK.get(), SoundSource.PLAYERS, 0.92F, 1.35F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.PLAYERS, 0.48F, 1.42F);
            for (int i = 0; i < 18; i++) {
                level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 0.27F),
                        player.m_20185_(), player.m_20227_(0.55D), player.m_20189_(), 1,
                        0.38D, 0.62D, 0.38D, 0.10D);

            }
        }

        // Only the low six bits are counted. A mask of 0b011111 plus card 5 becomes 0b111111, a
        // count of 6, which completes the run.
        int count = Integer.bitCount(state.cardMask & 0x3F);
        player.m_5661_(Component.m_237110_("message.pelsaria.fate_progress", count, FATE_REQUIRED_CARDS), true);
        if (count >= FATE_REQUIRED_CARDS) {
            this.completeFateForPlayer(player, state);
        }
        return true;
    }

    /**
     * The success check makes completion happen only once per player, even if it is reached twice.
     */
    private void completeFateForPlayer(ServerPlayer player, FatePlayerState state) {
        if (!(this.m_9236_() instanceof ServerLevel level) || state.success) {
            return;
        }

        state.success = true;
        this.fateAnySuccess = true;

        AABB box = this.fateDomainAabb(5.0D);
        // The player's cards still in the world are discarded so they cannot be picked up after
        // completion.
        for (FateTarotCard card : level.m_6443_(FateTarotCard.class, box, entity ->
                entity.belongsTo(this) && state.playerUuid.equals(entity.getPlayerUuid()))) {
            card.m_146870_();
        }

        level.m_6263_(null, player.m_20185_(), player.m_20227_(0.5D), player.m_20189_(),
                ModSounds.ARCANA_BURST.get(), SoundSource.PLAYERS, 0.9F, 1.28F);
        level.m_6263_(null, player.m_20185_(), player.m_20227_(0.5D), player.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.1F, 1.45F);
        level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(),
                2, 0.0D, 0.0D, 0.0D, 0.0D);
        for (int i = 0; i < 42; i++) {
            level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 0.38F),
                    player.m_20185_(), player.m_20227_(0.55D), player.m_20189_(),
                    1, 0.65D, 0.95D, 0.65D, 0.18D);

        }

        // Draws 24 particles from the player's upper body to 31 above the origin, growing from
        // 0.18 to 0.28 in size along the way.
        Vec3 cutStart = new Vec3(player.m_20185_(), player.m_20227_(0.82D), player.m_20189_());
        Vec3 cutEnd = new Vec3(this.fateX, this.fateY + 31.0D, this.fateZ);
        for (int i = 1; i <= 24; i++) {
            double t = i / 24.0D;
            Vec3 pos = cutStart.m_165921_(cutEnd, t);
            level.m_8767_(new StarParticleOptions(
                            this.getLunarTier().starColor(level.f_46441_), 0.18F + (float) t * 0.10F),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.012D);
        }

        player.m_5661_(Component.m_237115_("message.pelsaria.fate_cut"), false);
        this.sendFateTitle(player, Component.m_237113_("You changed your fate!"), Component.m_237119_(), 54);
        // The player is returned first and then removed from the boss bar, so the bar stays
        // visible until the return has happened.
        this.returnFateParticipant(level, player, state);
        this.fateBossEvent.m_6539_(player);
    }

    /*
     * Runs the server-side "change your fate" ultimate of the TwilightSoothsayer boss as a staged
     * state machine that is driven once per tick by tickChangeYourFate. In stage 1 a countdown runs
     * while tracked players and their allies are held inside a domain centred on fateX, fateY and
     * fateZ, and each player gets a saved return point. In stage 2 a skull falls, and when it lands
     * the players who did not succeed are condemned; stage 3 counts down to enterFateTrial. Both
     * outcomes go through cleanupFateDomain, which removes cards and anchors, restores the saved time
     * of day and resets the synced fate fields. A separate relic mode runs only the skull, with its
     * own impact box and its own cleanup.
     */

    /**
     * Each tick, the calls to m_20256_, m_21573_, m_20331_, m_20242_ and m_21557_ are made again
     * with the same arguments, and the music flag is forced on. Stage 3 returns before night is
     * enforced or the domain is repaired, so that stage only counts down toward enterFateTrial.
     */
    private void tickChangeYourFate(ServerLevel level) {
        if (this.relicFateSkull) {
            this.tickRelicFateSkull(level);
            return;
        } else {
            this.m_20256_(Vec3.f_82478_);
            this.m_21573_().m_26573_();
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            this.m_20331_(true);
            this.m_20242_(true);
            this.m_21557_(true);
            if (this.fateStage == FATE_STAGE_PRELUDE) {
                if (this.fateTicksRemaining > 0) {
                    this.fateTicksRemaining--;
                }

                // The remaining value is sent every tick, even when it is already zero, so the
                // synced field follows the local counter.
                this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateTicksRemaining);
                if (this.fateTicksRemaining <= 0) {
                    this.enterFateTrial(level);
                }

                this.updateFateBossBar();
                return;
            } else {
                this.enforceFateNight(level);
                // After a pending recovery, the domain, the anchor and the cards of every player
                // are rebuilt once, and the flag is then cleared. Without that flag, only a
                // missing or unresolvable anchor UUID causes a respawn.
                if (this.fateRecoveryPending) {
                    this.buildFateDomain(level);
                    this.spawnFateDomainAnchor(level);

                    for (FatePlayerState state : this.fatePlayers.values()) {
                        this.ensureFateCardsFor(level, state);
                    }

                    this.fateRecoveryPending = false;
                } else if (this.fateAnchorUuid == null || level.m_8791_(this.fateAnchorUuid) == null) {
                    this.spawnFateDomainAnchor(level);
                }

                if (this.fateStage == FATE_STAGE_TRIAL) {
                    if (this.fateTicksRemaining > 0) {
                        this.fateTicksRemaining--;
                    }

                    this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateTicksRemaining);

                    for (FatePlayerState state : this.fatePlayers.values()) {
                        if (!state.success) {
                            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                            // Players the server cannot find, players in another level, and
                            // players who fail either state check are treated as offline. In that
                            // case only their allies are held, at the player's checkpoint.
                            if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_()) {
                                this.keepOfflineFateAlliesInside(level, state);
                            } else {
                                this.keepFatePlayerInside(player, state);
                                // The backup is written only when the check on the return key
                                // fails, so a present backup is not rewritten every tick. A backup
                                // that was removed gets written again on the next tick.
                                if (!player.getPersistentData().m_128425_(PLAYER_FATE_RETURN_TAG, 10)) {
                                    this.writeFateReturnBackup(player, state);
                                }

                                this.fateBossEvent.m_6543_(player);
                                // Cards are checked only when f_19797_ is a multiple of 40, not on
                                // every tick.
                                if (this.f_19797_ % 40 == 0) {
                                    this.ensureFateCardsFor(level, state);
                                }

                                this.keepFateAlliesInside(level, player, state);
                            }
                        }
                    }

                    // Success is checked before the timeout, so if every player succeeds on the
                    // tick the timer reaches zero, the result is a success and not the skull.
                    if (!this.fatePlayers.isEmpty() && this.allFatePlayersSucceeded()) {
                        this.finishFateSuccess(level);
                        return;
                    }

                    if (this.fateTicksRemaining <= 0) {
                        this.beginFateSkullDescent(level);
                    }
                } else if (this.fateStage == FATE_STAGE_SKULL_DESCENT) {
                    if (this.fateSkullTicks > 0) {
                        this.fateSkullTicks--;
                    }

                    // In stage 2 the synced remaining value switches to the skull countdown, which
                    // starts at 196 from beginFateSkullDescent.
                    this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);
                    FateSkullDescent.tick(level, new Vec3(this.fateX, this.fateY, this.fateZ), this.fateSkullTicks);
                    // The title fires on the one tick where fateSkullTicks is 20. With a 5-tick
                    // fade-in and a 38-tick stay, it is still on screen when the skull lands 20
                    // ticks later.
                    if (this.fateSkullTicks == 20) {
                        for (FatePlayerState state : this.fatePlayers.values()) {
                            if (!state.success) {
                                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                                if (player != null && player.m_9236_() == level && player.m_6084_()) {
                                    this.sendFateTitle(
                                            player, Component.m_237113_("DOOMED TO DEATH!"), Component.m_237119_(), 38
                                    );
                                }
                            }
                        }
                    }

                    for (FatePlayerState state : this.fatePlayers.values()) {
                        if (!state.success) {
                            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                            if (player != null && player.m_9236_() == level && player.m_6084_()) {
                                this.keepFatePlayerInside(player, state);
                                if (!player.getPersistentData().m_128425_(PLAYER_FATE_RETURN_TAG, 10)) {
                                    this.writeFateReturnBackup(player, state);
                                }

                                this.keepFateAlliesInside(level, player, state);
                            }
                        }
                    }

                    // The impact resolves on the tick the counter reaches zero, and
                    // resolveFateSkullImpact then moves the fight to a success or a failure.
                    if (this.fateSkullTicks <= 0) {
                        this.resolveFateSkullImpact(level);
                    }
                }

                this.updateFateBossBar();
            }
        }
    }

    /**
     * Moves from stage 1 to stage 2. Every tarot card that belongs to this boss inside the domain
     * box, padded by 5, is removed, so cards cannot be used during the descent.
     */
    private void beginFateSkullDescent(ServerLevel level) {
        this.fateStage = FATE_STAGE_SKULL_DESCENT;
        this.fateSkullTicks = 196;
        this.f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_SKULL_DESCENT);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);

        for (FateTarotCard card : level.m_6443_(
                FateTarotCard.class, this.fateDomainAabb(5.0), entity -> entity.belongsTo(this)
        )) {
            card.m_146870_();
        }

        FateSkullDescent.begin(level, new Vec3(this.fateX, this.fateY, this.fateZ));
    }

    /**
     * Only players who did not succeed are condemned. Their return backup key is removed, so no
     * later return step applies to them. Allies of a failed player are condemned even when that
     * player is not in this level, because the ally loop is outside the player check.
     */
    private void resolveFateSkullImpact(ServerLevel level) {
        List<LivingEntity> condemned = new ArrayList<>();

        for (FatePlayerState state : this.fatePlayers.values()) {
            if (!state.success) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                if (player != null && player.m_9236_() == level && player.m_6084_()) {
                    player.getPersistentData().m_128473_(PLAYER_FATE_RETURN_TAG);
                    condemned.add(player);
                }

                for (UUID allyUuid : state.allies) {
                    Entity ally = level.m_8791_(allyUuid);
                    if (ally instanceof LivingEntity living && living.m_6084_()) {
                        condemned.add(living);
                    }
                }
            }
        }

        FateSkullDescent.impact(level, this, new Vec3(this.fateX, this.fateY, this.fateZ), condemned);
        // If any player succeeded, the whole fight resolves as a success, even though the others
        // were still condemned to the impact.
        if (this.fateAnySuccess) {
            this.finishFateSuccess(level);
        } else {
            this.finishFateFailure(level);
        }
    }

    /**
     * Relic mode does not use the player states. It keeps the anchor present, counts
     * fateSkullTicks down, and on reaching zero hits every living entity in a fixed box that
     * passes canDamageWithCatheryllaHazard.
     */
    private void tickRelicFateSkull(ServerLevel level) {
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        if (this.fateAnchorUuid == null || level.m_8791_(this.fateAnchorUuid) == null) {
            this.spawnFateDomainAnchor(level);
        }

        if (this.fateSkullTicks > 0) {
            this.fateSkullTicks--;
        }

        this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);
        Vec3 impactPos = new Vec3(this.fateX, this.fateY, this.fateZ);
        FateSkullDescent.tick(level, impactPos, this.fateSkullTicks);
        if (this.fateSkullTicks <= 0) {
            // The impact box reaches 13 blocks out on the X and Z axes, 5 blocks below fateY and
            // 13 blocks above it. For example, with fateY at 64 it spans Y from 59 to 77.
            AABB impact = new AABB(
                    this.fateX - 13.0, this.fateY - 5.0, this.fateZ - 13.0, this.fateX + 13.0, this.fateY + 13.0, this.fateZ + 13.0
            );
            List<LivingEntity> victims = level.m_6443_(LivingEntity.class, impact, this::canDamageWithCatheryllaHazard);
            FateSkullDescent.impactRelic(level, this, impactPos, victims);
            this.cleanupRelicFateSkull(level);
        }
    }

    private void sendFateTitle(ServerPlayer player, Component title, Component subtitle, int stay) {
        // The three packets set the timing first, with a 5-tick fade-in, the given stay and a
        // 10-tick fade-out, then the title and the subtitle.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, stay, 10));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * An empty map returns false, so a fight with no tracked players never counts as succeeded.
     */
    private boolean allFatePlayersSucceeded() {
        if (this.fatePlayers.isEmpty()) {
            return false;
        } else {
            for (FatePlayerState state : this.fatePlayers.values()) {
                if (!state.success) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Success marks the ultimate as used and clears phase two, so the fate sequence does not start
     * again. It then calls enterWeakenedState with null.
     */
    private void finishFateSuccess(ServerLevel level) {
        this.cleanupFateDomain(level, false);
        this.phaseTwoTriggered = false;
        this.f_19804_.m_135381_(DATA_PHASE_TWO, false);
        this.fateUltimateUsed = true;
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.enterWeakenedState(null);
    }

    /**
     * Failure leaves fateUltimateUsed false and turns phase two on with its stats. It resets every
     * attack cooldown, mirror state and ritual set, and starts 200 ticks of combat music, so the
     * boss comes back into combat with a 12-tick action buffer.
     */
    private void finishFateFailure(ServerLevel level) {
        this.cleanupFateDomain(level, false);
        this.phaseTwoTriggered = true;
        this.fateUltimateUsed = false;
        this.fateUltimateActive = false;
        this.fateAnySuccess = false;
        this.fateStage = FATE_STAGE_NONE;
        this.fateTicksRemaining = 0;
        this.fateSkullTicks = 0;
        this.f_19804_.m_135381_(DATA_PHASE_TWO, true);
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_NONE);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
        this.applyPhaseTwoStats(true);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        // The summon cooldown comes from BossBalanceController with 400 as the base value passed
        // in; the other cooldowns are set to fixed values.
        this.summonCooldown = BossBalanceController.cooldown(this, 3, SUMMON_COOLDOWN);
        this.mirrorCooldown = FIRST_MIRROR_DELAY;
        this.tarotCooldown = TAROT_COOLDOWN;
        this.ritualCooldown = FIRST_RITUAL_DELAY;
        this.summonChargeTicks = 0;
        this.mirrorSummonDelayTicks = 0;
        this.actionBufferTicks = 12;
        this.pendingMirrorTargetUuid = null;
        this.activeMirrorUuid = null;
        this.activeRitualUuids.clear();
        this.weakenedTicks = 0;
        this.m_6710_(null);
        this.wasInCombat = false;
        this.combatWarmupTicks = 0;
        this.combatMusicTicks = COMBAT_MUSIC_GRACE_TICKS;
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
        this.syncBossPresentation();
        level.m_6263_(
                null,
                this.m_20185_(),
                this.m_20227_(0.5),
                this.m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_EXPLOSION.get(),
                SoundSource.HOSTILE,
                0.82F,
                0.63F
        );
    }

    /**
     * The allowed space for players runs to 23.5 blocks from the centre on the X and Z axes, and
     * from fateY − 4 up to fateY + 46. For example, a player 24 blocks east is sent back to the
     * route point at their checkpoint index, 0.16 above it, with motion and f_19789_ reset.
     */
    private void keepFatePlayerInside(ServerPlayer player, FatePlayerState state) {
        double dx = player.m_20185_() - this.fateX;
        double dz = player.m_20189_() - this.fateZ;
        double y = player.m_20186_();
        boolean outside = y < this.fateY - 4.0
                || Math.abs(dx) > 23.5
                || Math.abs(dz) > 23.5
                || y > this.fateY + FATE_DOMAIN_HEIGHT + 2.0;
        if (outside) {
            Vec3 safe = this.fateRoutePosition(state.checkpointRouteIndex);
            player.m_6021_(safe.f_82479_, safe.f_82480_ + 0.16, safe.f_82481_);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        }
    }

    /**
     * Allies get a smaller box of 20 blocks on each side, and an upper limit of fateY + 42.8. An
     * ally that leaves it is placed on its player, 0.15 higher. m_6710_(null) is called every tick
     * for each ally found.
     */
    private void keepFateAlliesInside(ServerLevel level, ServerPlayer player, FatePlayerState state) {
        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof Mob ally && ally.m_6084_()) {
                ally.m_6710_(null);
                double dx = ally.m_20185_() - this.fateX;
                double dz = ally.m_20189_() - this.fateZ;
                if (Math.abs(dx) > 20.0
                        || Math.abs(dz) > 20.0
                        || ally.m_20186_() < this.fateY - 4.0
                        || ally.m_20186_() > this.fateY + FATE_DOMAIN_HEIGHT - 1.2) {
                    ally.m_6021_(player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_());
                    ally.m_20256_(Vec3.f_82478_);
                    ally.f_19789_ = 0.0F;
                }
            }
        }
    }

    private void keepOfflineFateAlliesInside(ServerLevel level, FatePlayerState state) {
        // The checkpoint index is first raised to at least 0. fateRoutePosition also clamps the
        // index, so the fallback always comes from FATE_ROUTE.
        Vec3 fallback = this.fateRoutePosition(Math.max(0, state.checkpointRouteIndex));

        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof Mob ally && ally.m_6084_()) {
                ally.m_6710_(null);
                double dx = ally.m_20185_() - this.fateX;
                double dz = ally.m_20189_() - this.fateZ;
                if (Math.abs(dx) > 20.0
                        || Math.abs(dz) > 20.0
                        || ally.m_20186_() < this.fateY - 4.0) {
                    ally.m_6021_(fallback.f_82479_, fallback.f_82480_ + 0.15, fallback.f_82481_);
                    ally.m_20256_(Vec3.f_82478_);
                    ally.f_19789_ = 0.0F;
                }
            }
        }
    }

    /**
     * The index is clamped to the bounds of FATE_ROUTE. Each entry holds whole-number X, Y and Z
     * offsets from the domain centre.
     */
    private Vec3 fateRoutePosition(int index) {
        int safeIndex = Mth.m_14045_(index, 0, FATE_ROUTE.length - 1);
        int[] offset = FATE_ROUTE[safeIndex];
        return new Vec3(this.fateX + offset[0], this.fateY + offset[1], this.fateZ + offset[2]);
    }

    /**
     * The box is 21.5 + padding on each side horizontally, and reaches up to fateY + 44 + padding.
     * The lower edge is always fateY − 8, so padding never extends it downward. With padding 5,
     * the box runs 26.5 blocks out and up to fateY + 49.
     */
    private AABB fateDomainAabb(double padding) {
        return new AABB(
                this.fateX - FATE_DOMAIN_HALF_SIZE - padding,
                this.fateY - 8.0,
                this.fateZ - FATE_DOMAIN_HALF_SIZE - padding,
                this.fateX + FATE_DOMAIN_HALF_SIZE + padding,
                this.fateY + FATE_DOMAIN_HEIGHT + padding,
                this.fateZ + FATE_DOMAIN_HALF_SIZE + padding
        );
    }

    /**
     * Puts the player back at the saved position, yaw and pitch, and removes the backup key so it
     * does not apply again. Living allies are then placed around that point.
     */
    private void returnFateParticipant(ServerLevel level, ServerPlayer player, FatePlayerState state) {
        player.m_6021_(state.returnPosition.f_82479_, state.returnPosition.f_82480_, state.returnPosition.f_82481_);
        player.m_146922_(state.returnYaw);
        player.m_146926_(state.returnPitch);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.getPersistentData().m_128473_(PLAYER_FATE_RETURN_TAG);
        int index = 0;

        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof LivingEntity ally && ally.m_6084_()) {
                // Spread allies around the return point along a golden-angle spiral
                double angle = index++ * 2.399963229728653;
                // index has already been incremented here, so the first ally uses angle 0 with
                // radius 1.45, the second uses angle 2.4 with radius 1.0, and the radius keeps
                // alternating.
                double radius = 1.0 + (index % 2) * 0.45;
                ally.m_6021_(
                        state.returnPosition.f_82479_ + Math.cos(angle) * radius,
                        state.returnPosition.f_82480_ + 0.1,
                        state.returnPosition.f_82481_ + Math.sin(angle) * radius
                );
                ally.m_20256_(Vec3.f_82478_);
                ally.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * Removal of cards and anchors runs only when fateY is nonzero. Returning players happens only
     * when returnToStart is set, and only for players who did not succeed; both current callers
     * pass false.
     */
    private void cleanupFateDomain(ServerLevel level, boolean returnToStart) {
        if (this.relicFateSkull) {
            this.cleanupRelicFateSkull(level);
        } else {
            if (this.fateY != 0.0) {
                AABB search = this.fateDomainAabb(8.0);

                for (FateTarotCard card : level.m_6443_(FateTarotCard.class, search, entity -> entity.belongsTo(this))) {
                    card.m_146870_();
                }

                for (FateDomainAnchor anchor : level.m_6443_(FateDomainAnchor.class, search, entity -> entity.belongsTo(this))) {
                    anchor.m_146870_();
                }
            }

            if (returnToStart) {
                for (FatePlayerState state : this.fatePlayers.values()) {
                    if (!state.success) {
                        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                        if (player != null && player.m_9236_() == level && player.m_6084_()) {
                            this.returnFateParticipant(level, player, state);
                        }
                    }
                }
            }

            // Restoring the time and removing every player from the boss event happen after the
            // participants have been moved, and before the player map is cleared.
            this.clearFateDomainBlocks(level);
            this.restoreFateTime(level);

            for (ServerPlayer player : level.m_6907_()) {
                this.fateBossEvent.m_6539_(player);
            }

            this.fateBossEvent.m_8321_(false);
            this.fatePlayers.clear();
            this.fateAnchorUuid = null;
            this.fateUltimateActive = false;
            this.fateStage = FATE_STAGE_NONE;
            this.fateTicksRemaining = 0;
            this.fateSkullTicks = 0;
            this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
            this.f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_NONE);
            this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
            this.m_21557_(false);
            this.m_20242_(false);
            this.m_20331_(false);
        }
    }

    /**
     * Uses a wider search box than cleanupFateDomain: 40 blocks on each side, from 10 below to 55
     * above. It removes only anchors and resets the fate fields; it does not touch the time of day
     * or the boss event.
     */
    private void cleanupRelicFateSkull(ServerLevel level) {
        AABB search = new AABB(
                this.fateX - 40.0,
                this.fateY - 10.0,
                this.fateZ - 40.0,
                this.fateX + 40.0,
                this.fateY + 55.0,
                this.fateZ + 40.0
        );

        for (FateDomainAnchor anchor : level.m_6443_(
                FateDomainAnchor.class, search, entity -> entity.belongsTo(this)
        )) {
            anchor.m_146870_();
        }

        this.fateAnchorUuid = null;
        this.fateUltimateActive = false;
        this.relicFateSkull = false;
        this.fateStage = FATE_STAGE_NONE;
        this.fateTicksRemaining = 0;
        this.fateSkullTicks = 0;
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, FATE_STAGE_NONE);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
    }

    /**
     * The time is recorded only on the first call, so repeated captures keep the earliest time.
     * Both this method and restoreFateTime skip when level.m_6042_().f_223549_() is false, which
     * keeps capture and restore paired.
     */
    private void captureFateNight(ServerLevel level) {
        if (!level.m_6042_().f_223549_()) {
            return;
        } else {
            if (!this.fateTimeCaptured) {
                this.fatePreviousDayTime = level.m_46468_();
                this.fateTimeCaptured = true;
            }

            this.enforceFateNight(level);
        }
    }

    private void enforceFateNight(ServerLevel level) {
        if (!level.m_6042_().f_223549_()) {
            return;
        } else {
            // floorDiv and floorMod keep the day and the time of day correct even when the level
            // time is negative.
            long day = Math.floorDiv(level.m_46468_(), 24000L) * 24000L;
            long timeOfDay = Math.floorMod(level.m_46468_(), 24000L);
            // Any time outside 13000 to 22000 is moved to 18000 of the same day. For example, a
            // time of 30500 gives day 24000 and time of day 6500, so it becomes 42000, while a
            // time of day of 13500 is left as it is.
            if (timeOfDay < 13000L || timeOfDay > 22000L) {
                level.m_8615_(day + 18000L);
            }
        }
    }

    private void restoreFateTime(ServerLevel level) {
        if (this.fateTimeCaptured && level.m_6042_().f_223549_()) {
            level.m_8615_(this.fatePreviousDayTime);
            this.fateTimeCaptured = false;
        }
    }

    /**
     * Each stage shows its own bar. Stage 3 fills over 30 ticks, stage 1 over 1200 ticks, and any
     * other stage over the 196 skull ticks; the fill is clamped to the range 0 to 1.
     */
    private void updateFateBossBar() {
        if (!this.fateUltimateActive) {
            this.fateBossEvent.m_8321_(false);
        } else {
            if (this.fateStage == FATE_STAGE_PRELUDE) {
                this.fateBossEvent.m_6456_(Component.m_237113_("PERCEPTION UNRAVELING..."));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateTicksRemaining / (float) FATE_PRELUDE_TICKS, 0.0F, 1.0F));
            } else if (this.fateStage == FATE_STAGE_TRIAL) {
                // The value is rounded up to whole seconds: 1199 ticks show 60, 1 tick shows 1,
                // and 0 ticks show 0.
                int seconds = Math.max(0, (this.fateTicksRemaining + 19) / 20);
                this.fateBossEvent.m_6456_(Component.m_237110_("bossbar.pelsaria.change_your_fate", new Object[] {seconds}));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateTicksRemaining / (float) FATE_DURATION_TICKS, 0.0F, 1.0F));
            } else {
                this.fateBossEvent.m_6456_(Component.m_237115_("bossbar.pelsaria.fate_sealed"));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateSkullTicks / 196.0F, 0.0F, 1.0F));
            }

            this.fateBossEvent.m_8321_(true);
        }
    }

    /**
     * Saves the boss UUID, the return coordinates and the facing angles under one player key.
     * returnFateParticipant and resolveFateSkullImpact remove that key.
     */
    private void writeFateReturnBackup(ServerPlayer player, FatePlayerState state) {
        CompoundTag backup = new CompoundTag();
        backup.m_128362_("Boss", this.m_20148_());
        backup.m_128347_("X", state.returnPosition.f_82479_);
        backup.m_128347_("Y", state.returnPosition.f_82480_);
        backup.m_128347_("Z", state.returnPosition.f_82481_);
        backup.m_128350_("Yaw", state.returnYaw);
        backup.m_128350_("Pitch", state.returnPitch);
        player.getPersistentData().m_128365_(PLAYER_FATE_RETURN_TAG, backup);
    }

    /*
     * Runs a hostile boss mob that picks attacks and tracks the entities those attacks spawn.
     * tryStartCombatMove chooses at random among the mirror, tarot, summon and ritual moves whose
     * cooldowns have run out. All moves are blocked while summonChargeTicks, mirrorSummonDelayTicks,
     * actionBufferTicks or a live mirror is in play, so only one action runs at a time. In phase two
     * the tarot move becomes a teleport that alternates between a fanned wave of cards and a grid of
     * falling cards. Per-player fate trial state is kept in fatePlayers and can be saved to tags, so a
     * participant can be parked at logout and later resumed at a checkpoint.
     */

    /**
     * Refuses when no trial is running, when fateStage is 3, off the server, or for a player with
     * no state or one who already succeeded. Otherwise it moves the player 0.16 above their saved
     * checkpoint on the route. It zeroes their velocity and fall distance so no momentum or fall
     * damage carries over, then re-adds them to the boss bar and makes sure their cards exist.
     */
    public boolean resumeFateParticipant(ServerPlayer player) {
        if (!fateUltimateActive || fateStage == FATE_STAGE_PRELUDE || !(m_9236_() instanceof ServerLevel serverLevel)) return false;
        FatePlayerState state = fatePlayers.get(player.m_20148_());
        if (state == null || state.success) return false;
        Vec3 checkpoint = fateRoutePosition(state.checkpointRouteIndex);
        player.m_6021_(checkpoint.f_82479_, checkpoint.f_82480_ + 0.16, checkpoint.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        writeFateReturnBackup(player, state);
        fateBossEvent.m_6543_(player);
        ensureFateCardsFor(serverLevel, state);
        return true;
    }

    // Sends an unfinished participant back to where the trial started before logging out.
    public boolean parkFateParticipantForLogout(ServerPlayer player) {
        if (!fateUltimateActive) return false;
        FatePlayerState state = fatePlayers.get(player.m_20148_());
        if (state == null || state.success) return false;

        // Restores the exact saved position and view angles and clears motion and fall distance.
        // The state entry is kept rather than removed, so a later resume still knows the
        // checkpoint.
        player.m_6021_(state.returnPosition.f_82479_, state.returnPosition.f_82480_, state.returnPosition.f_82481_);
        player.m_146922_(state.returnYaw);
        player.m_146926_(state.returnPitch);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        fateBossEvent.m_6539_(player);
        return true;
    }

    /**
     * Snapshot of one trial participant: where they stood before the trial, which cards they hold
     * as a bit mask, the route checkpoint they reached, and their allies.
     */
    private static final class FatePlayerState {
        private final UUID playerUuid;
        private final Vec3 returnPosition;
        private final float returnYaw;
        private final float returnPitch;
        private final List<UUID> allies = new ArrayList<>();
        private int cardMask;
        private int checkpointRouteIndex;
        private boolean success;

        private FatePlayerState(UUID playerUuid, Vec3 returnPosition, float returnYaw, float returnPitch) {
            this.playerUuid = playerUuid;
            this.returnPosition = returnPosition;
            this.returnYaw = returnYaw;
            this.returnPitch = returnPitch;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Player", playerUuid);
            tag.m_128347_("ReturnX", returnPosition.f_82479_);
            tag.m_128347_("ReturnY", returnPosition.f_82480_);
            tag.m_128347_("ReturnZ", returnPosition.f_82481_);
            tag.m_128350_("ReturnYaw", returnYaw);
            tag.m_128350_("ReturnPitch", returnPitch);
            tag.m_128405_("CardMask", cardMask);
            tag.m_128405_("Checkpoint", checkpointRouteIndex);
            tag.m_128379_("Success", success);
            ListTag allyList = new ListTag();
            for (UUID ally : allies) {
                CompoundTag allyTag = new CompoundTag();
                allyTag.m_128362_("Id", ally);
                allyList.add(allyTag);
            }
            tag.m_128365_("Allies", allyList);
            return tag;
        }

        @Nullable
        private static FatePlayerState load(CompoundTag tag) {
            // A tag with no player UUID cannot identify anyone, so it yields null instead of a
            // half-filled state.
            if (!tag.m_128403_("Player")) return null;
            FatePlayerState state = new FatePlayerState(tag.m_128342_("Player"),
                new Vec3(tag.m_128459_("ReturnX"), tag.m_128459_("ReturnY"), tag.m_128459_("ReturnZ")),
                tag.m_128457_("ReturnYaw"), tag.m_128457_("ReturnPitch"));
            // Only the low six bits are kept, so bits beyond the six card flags in a saved tag are
            // dropped.
            state.cardMask = tag.m_128451_("CardMask") & 0x3F;
            // Clamped into the route's index range so a stale or edited value can never index past
            // FATE_ROUTE.
            state.checkpointRouteIndex = Mth.m_14045_(tag.m_128451_("Checkpoint"), 0, FATE_ROUTE.length - 1);
            state.success = tag.m_128471_("Success");
            // Type 10 selects compound entries; elements without an Id are skipped rather than
            // failing the load.
            ListTag allyList = tag.m_128437_("Allies", 10);
            for (int i = 0; i < allyList.size(); i++) {
                CompoundTag allyTag = allyList.m_128728_(i);
                if (allyTag.m_128403_("Id")) state.allies.add(allyTag.m_128342_("Id"));
            }
            return state;
        }
    }

    /**
     * Counts ticks since the gesture last changed: a new gesture restarts at 0, an unchanged
     * non-zero gesture adds one per tick, and gesture 0 stays at 0. For example, gesture 1 held
     * for three ticks reads 0, 1, 2.
     */
    private void tickClientAnimationTimers() {
        int gesture = getSpellGesture();
        if (gesture != clientLastGesture) {
            clientLastGesture = gesture;
            clientGestureTicks = 0;
        } else if (gesture != GESTURE_NONE) {
            clientGestureTicks += 1;
        } else {
            clientGestureTicks = 0;
        }

        boolean charging = isSummonChargingAnimation();
        if (charging) {
            // The first charging tick resets to 0 and later ones count up; comparing with last
            // tick's state is what marks that first tick.
            if (!clientWasSummonCharging) {
                clientSummonAnimationTicks = 0;
            } else {
                clientSummonAnimationTicks += 1;
            }
        } else {
            clientSummonAnimationTicks = 0;
        }
        clientWasSummonCharging = charging;
    }

    public void setActiveMirror(UUID mirrorUuid) {
        this.activeMirrorUuid = mirrorUuid;
    }

    /**
     * Ignores UUIDs of older mirrors, so a stale mirror finishing cannot clear the current one's
     * slot or start a buffer.
     */
    public void clearActiveMirror(UUID mirrorUuid) {
        if (activeMirrorUuid != null && activeMirrorUuid.equals(mirrorUuid)) {
            activeMirrorUuid = null;
            beginActionBuffer();
        }
    }

    public boolean hasActiveMirror() {
        // Off the server this always reports false, since the mirror can only be looked up in a
        // ServerLevel.
        if (activeMirrorUuid == null || !(m_9236_() instanceof ServerLevel serverLevel)) return false;
        var entity = serverLevel.m_8791_(activeMirrorUuid);
        // A vanished or dead mirror counts as finished: the slot is freed and a buffer starts,
        // just as an explicit clear would.
        if (entity == null || !entity.m_6084_()) {
            activeMirrorUuid = null;
            beginActionBuffer();
            return false;
        }
        return entity instanceof TwilightMirror;
    }

    public void setActiveRitual(UUID ritualUuid) {
        if (ritualUuid != null) activeRitualUuids.add(ritualUuid);
    }

    public void clearActiveRitual(UUID ritualUuid) {
        if (ritualUuid != null) activeRitualUuids.remove(ritualUuid);
    }

    public boolean hasActiveRitual() {
        if (activeRitualUuids.isEmpty()) return false;
        // Without a server level the stored UUIDs cannot be checked, so any stored ritual counts
        // as active.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return true;

        // Drops UUIDs whose entity is missing, dead or not a ritual before answering.
        activeRitualUuids.removeIf(id -> {
            var entity = serverLevel.m_8791_(id);
            return !(entity instanceof ArcanaRitual) || !entity.m_6084_();
        });
        return !activeRitualUuids.isEmpty();
    }

    public boolean canStartMirrorAttack() {
        // hasActiveMirror comes last because it may clear the slot and start a buffer;
        // short-circuiting means that lookup only runs when every timer is already clear.
        return actionBufferTicks <= 0
                && summonChargeTicks <= 0
                && mirrorSummonDelayTicks <= 0
                && !hasActiveMirror();
    }

    private void beginActionBuffer() {
        // Only raises the buffer to at least 20 ticks and never shortens a longer one.
        actionBufferTicks = Math.max(actionBufferTicks, ACTION_BUFFER_TICKS);
    }

    // Picks a random move among those whose cooldown has run out.
    private void tryStartCombatMove(LivingEntity target) {
        // ready holds at most four move ids; one is picked uniformly among the first count
        // entries. If only mirror (0) and ritual (3) are ready, count is 2 and nextInt(2) chooses
        // either with equal odds.
        if (summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) return;

        int[] ready = new int[4];
        int count = 0;
        if (mirrorCooldown <= 0) ready[count++] = 0;
        if (tarotCooldown <= 0) ready[count++] = 1;
        if (summonCooldown <= 0) ready[count++] = 2;
        if (ritualCooldown <= 0 && !hasActiveRitual()) ready[count++] = 3;
        if (count <= 0) return;

        int move = ready[f_19796_.m_188503_(count)];
        switch (move) {
            case 0 -> {
                // The cooldown is only set when the summon actually starts, so a refused attempt
                // leaves the move ready for the next call.
                if (startMirrorSummon(target)) mirrorCooldown = BossBalanceController.cooldown(this, 1, MIRROR_COOLDOWN);
            }
            case 1 -> {
                boolean started = isPhaseTwoForm() ? castPhaseTwoTimeMove(target) : throwTarotCard(target);
                if (started) {
                    // The cooldown is chosen after the move, so it uses the current form: a base
                    // of 64 in phase two and 40 otherwise, passed to BossBalanceController along
                    // with this mob and move index 2.
                    tarotCooldown = BossBalanceController.cooldown(this, 2, isPhaseTwoForm() ? PHASE_TWO_TIMESKIP_COOLDOWN : TAROT_COOLDOWN);
                    beginActionBuffer();
                }
            }
            // Neither the summon nor the ritual branch sets a cooldown here; startArcanaRitual
            // sets its own, and only on success.
            case 2 -> startSummonCharge();
            case 3 -> startArcanaRitual(target);
            default -> {
            }
        }
    }

    private boolean startMirrorSummon(LivingEntity target) {
        if (!canStartMirrorAttack() || target == null || !target.m_6084_()) return false;
        this.pendingMirrorTargetUuid = target.m_20148_();
        // The mirror is not spawned yet; after this 8-tick wind-up with the spell gesture,
        // finishMirrorSummon resolves the stored target.
        this.mirrorSummonDelayTicks = MIRROR_SUMMON_DELAY_TICKS;
        startSpellGesture(GESTURE_MIRROR_SWIPE);
        playMirrorSummonVoice();
        return true;
    }

    private void finishMirrorSummon() {
        // The pending target is cleared before any check, so a failed lookup runs only once
        // instead of retrying every tick.
        UUID targetId = pendingMirrorTargetUuid;
        pendingMirrorTargetUuid = null;
        if (!(m_9236_() instanceof ServerLevel serverLevel) || targetId == null) return;
        var entity = serverLevel.m_8791_(targetId);
        // The target is checked again because it may have died, left or become invalid during the
        // wind-up; every failure path starts the action buffer.
        if (!(entity instanceof LivingEntity target) || !target.m_6084_() || !LunarTaming.isValidPetAttackTarget(this, target)) {
            beginActionBuffer();
            return;
        }
        if (!TwilightMirror.summon(this, target)) {
            beginActionBuffer();
        }
    }

    private void startArcanaRitual(LivingEntity target) {
        // Repeats the timer and mirror checks, since this can be reached without
        // canStartMirrorAttack; only one set of rituals may be live.
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror() || hasActiveRitual()) return;
        boolean started = false;
        // Phase two places one ritual on the target and three more on a 5.25-block circle 120
        // degrees apart at a random starting angle; started is true if any of the four spawns.
        if (isPhaseTwoForm()) {
            Vec3 center = target.m_20182_();
            started |= ArcanaRitual.summonAt(this, center);
            double offset = f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = 5.25D;
            for (int i = 0; i < 3; i++) {
                double angle = offset + i * (Math.PI * 2.0D / 3.0D);
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                started |= ArcanaRitual.summonAt(this, pos);
            }
        } else {
            started = ArcanaRitual.summon(this, target);
        }
        if (started) {
            ritualCooldown = BossBalanceController.cooldown(this, 4, RITUAL_COOLDOWN);
            beginActionBuffer();
        }
    }

    private boolean castPhaseTwoTimeMove(LivingEntity target) {
        // Needs a server level and a living target and blocks the same way as the other moves, so
        // a refused cast leaves the tarot cooldown untouched.
        if (!(m_9236_() instanceof ServerLevel level)
                || target == null
                || !target.m_6084_()
                || actionBufferTicks > 0
                || summonChargeTicks > 0
                || mirrorSummonDelayTicks > 0
                || hasActiveMirror()) {
            return false;
        }

        // The variant is read before toggling so that casts alternate wave, rain, wave.
        boolean rain = nextTimeSkipRain;
        nextTimeSkipRain = !nextTimeSkipRain;
        startSpellGesture(GESTURE_TAROT_THROW);
        // The cue goes out before the teleport so nearby clients get it for the departure as well.
        sendTimeSkipCue(level, target, rain ? 1 : 0);

        Vec3 oldPos = m_20182_().m_82520_(0.0D, m_20206_() * 0.55D, 0.0D);
        timeSkipBurst(level, oldPos, false);
        level.m_6263_(null, oldPos.f_82479_, oldPos.f_82480_, oldPos.f_82481_, SoundEvents.f_11852_,
                SoundSource.HOSTILE, 0.72F, 1.42F);

        Vec3 destination = findTimeSkipPosition(level, target, rain);
        // After the move, velocity is zeroed and navigation stopped so the old path does not walk
        // the mob back; it then faces the target for the volley.
        this.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        orientToTarget(target);

        Vec3 newPos = m_20182_().m_82520_(0.0D, m_20206_() * 0.55D, 0.0D);
        timeSkipBurst(level, newPos, true);
        level.m_6263_(null, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, SoundEvents.f_11852_,
                SoundSource.HOSTILE, 0.88F, 1.68F);
        level.m_6263_(null, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, SoundEvents.f_144243_,
                SoundSource.HOSTILE, 0.82F, rain ? 0.78F : 1.16F);

        if (rain) {
            throwTarotRain(level, target);
        } else {
            throwTarotWave(level, target);
        }
        return true;
    }

    private void sendTimeSkipCue(ServerLevel level, LivingEntity target, int variant) {
        // 72 squared is 5184; a non-spectator within 72 blocks of either the boss or the target
        // gets the packet once, even if near both.
        double radiusSqr = 72.0D * 72.0D;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            if (player.m_20280_(this) <= radiusSqr || player.m_20280_(target) <= radiusSqr) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CatheryllaTimeSkipPacket(variant));
            }
        }
    }

    private Vec3 findTimeSkipPosition(ServerLevel level, LivingEntity target, boolean rain) {
        // Wave mode tries nine spots in front of where the target is looking: distances 9.5, 11
        // and 12.5 blocks, each centered and 2.25 blocks to either side, 0.85 up. The first spot
        // where the mob's box has no collision wins.
        if (!rain) {
            Vec3 facing = target.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
            // A target looking straight up or down has no horizontal facing, so +Z is used instead
            // of normalizing a zero vector.
            if (facing.m_82556_() < 1.0e-6D) facing = new Vec3(0.0D, 0.0D, 1.0D);
            facing = facing.m_82541_();
            Vec3 right = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
            double[] distances = new double[]{9.5D, 11.0D, 12.5D};
            double[] sides = new double[]{0.0D, 2.25D, -2.25D};
            for (double distance : distances) {
                for (double side : sides) {
                    Vec3 candidate = target.m_20182_()
                            .m_82549_(facing.m_82490_(distance))
                            .m_82549_(right.m_82490_(side))
                            .m_82520_(0.0D, 0.85D, 0.0D);
                    // Height is clamped to between 2 above the build floor and 3 below the
                    // ceiling.
                    candidate = new Vec3(candidate.f_82479_, Mth.m_14008_(candidate.f_82480_, level.m_141937_() + 2.0D, level.m_151558_() - 3.0D), candidate.f_82481_);
                    // The mob's own bounding box is shifted to the candidate so the collision test
                    // matches its real size.
                    AABB shifted = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
                    if (level.m_45756_(this, shifted)) return candidate;
                }
            }
            // When all nine spots collide, it falls back to 10.5 blocks ahead without any
            // collision check.
            return target.m_20182_().m_82549_(facing.m_82490_(10.5D)).m_82520_(0.0D, 0.85D, 0.0D);
        }

        double baseDistance = 5.20D;
        double heightOffset = 5.40D;
        double start = f_19796_.m_188500_() * Math.PI * 2.0D;
        // Rain mode hovers above the target: 12 angles 30 degrees apart from a random start, with
        // distance cycling 5.2, 5.85, 6.5 and height 5.4 above the target, clamped like the wave
        // spots.
        for (int i = 0; i < 12; i++) {
            double angle = start + i * Math.PI * 2.0D / 12.0D;
            double distance = baseDistance + (i % 3) * 0.65D;
            Vec3 candidate = new Vec3(
                    target.m_20185_() + Math.cos(angle) * distance,
                    Mth.m_14008_(target.m_20186_() + heightOffset, level.m_141937_() + 2.0D, level.m_151558_() - 3.0D),
                    target.m_20189_() + Math.sin(angle) * distance
            );
            AABB shifted = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
            if (level.m_45756_(this, shifted)) return candidate;
        }
        // This fallback is a fixed spot offset toward negative Z and is not collision-checked.
        return target.m_20182_().m_82520_(0.0D, 5.50D, -baseDistance);
    }

    private void throwTarotWave(ServerLevel level, LivingEntity target) {
        Vec3 origin = m_20182_().m_82520_(0.0D, m_20206_() * 0.62D, 0.0D);
        Vec3 aim = target.m_146892_().m_82546_(origin);
        // If the origin coincides with the target's eyes, the mob's look direction is used so
        // normalization has something to work with.
        if (aim.m_82556_() < 1.0e-6D) aim = m_20154_();
        Vec3 base = aim.m_82541_();
        Vec3 right = new Vec3(-base.f_82481_, 0.0D, base.f_82479_);
        // right is horizontal, so a straight-up or straight-down aim gives zero length; +X is then
        // used.
        if (right.m_82556_() < 1.0e-6D) right = new Vec3(1.0D, 0.0D, 0.0D);
        else right = right.m_82541_();

        // Six cards in a fan: side runs -2.5 to 2.5, giving -20 to +20 degrees in 8-degree steps.
        // They are spread 0.16 blocks apart sideways and lifted along a sine arc that is 0 at both
        // ends and about 0.19 at the middle pair.
        int count = 6;
        for (int i = 0; i < count; i++) {
            double side = (i - (count - 1) / 2.0D);
            double degrees = side * 8.0D;
            Vec3 cardOrigin = origin.m_82549_(right.m_82490_(side * 0.16D)).m_82520_(0.0D, Math.sin(i * Math.PI / (count - 1)) * 0.20D, 0.0D);
            Vec3 direction = rotateTimeSkipY(base, Math.toRadians(degrees));
            spawnTimeSkipTarot(level, cardOrigin, direction, 0.98D);
        }

        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.MAGIC_SHOOT.get(),
                SoundSource.HOSTILE, 1.05F, 1.18F);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.34F),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, 22, 0.46D, 0.42D, 0.46D, 0.10D);
    }

    private void throwTarotRain(ServerLevel level, LivingEntity target) {
        // A 6 by 6 grid of 36 cards 2.05 apart, centered on the target: the offset 2.5 gives
        // columns from -5.125 to +5.125, each jittered up to 0.17. Cards start 8.2 to 11 blocks
        // above the target.
        int side = 6;
        double spacing = 2.05D;
        double centerOffset = (side - 1) / 2.0D;
        for (int x = 0; x < side; x++) {
            for (int z = 0; z < side; z++) {
                double ox = (x - centerOffset) * spacing + (f_19796_.m_188500_() - 0.5D) * 0.34D;
                double oz = (z - centerOffset) * spacing + (f_19796_.m_188500_() - 0.5D) * 0.34D;
                double y = target.m_20186_() + 8.20D + f_19796_.m_188500_() * 2.80D;
                Vec3 origin = new Vec3(target.m_20185_() + ox, y, target.m_20189_() + oz);
                // Nearly vertical; the sideways parts are at most about 0.0275 before normalizing,
                // so cards barely drift.
                Vec3 direction = new Vec3((f_19796_.m_188500_() - 0.5D) * 0.055D, -1.0D, (f_19796_.m_188500_() - 0.5D) * 0.055D).m_82541_();
                spawnTimeSkipTarot(level, origin, direction, 0.82D);
            }
        }

        Vec3 cue = target.m_20182_().m_82520_(0.0D, 7.0D, 0.0D);
        level.m_6263_(null, cue.f_82479_, cue.f_82480_, cue.f_82481_, ModSounds.MAGIC_SHOOT.get(),
                SoundSource.HOSTILE, 1.10F, 0.82F);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.30F),
                cue.f_82479_, cue.f_82480_, cue.f_82481_, 34, 5.30D, 1.40D, 5.30D, 0.045D);
    }

    private void spawnTimeSkipTarot(ServerLevel level, Vec3 origin, Vec3 direction, double speed) {
        TarotCard card = ModEntities.TAROT_CARD.get().m_20615_(level);
        if (card == null) return;
        // A zero direction falls back to straight down instead of being normalized.
        Vec3 normalized = direction.m_82556_() < 1.0e-6D ? new Vec3(0.0D, -1.0D, 0.0D) : direction.m_82541_();
        // The card is owned by this mob and placed with its rotation; it is handed its direction,
        // speed and the value 12 before being added to the level.
        card.m_5602_(this);
        card.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, this.m_146908_(), this.m_146909_());
        card.armDelayedLaunch(normalized, speed, TIME_SKIP_CARD_DELAY_TICKS);
        level.m_7967_(card);
    }

    /**
     * The arrival burst uses more and larger particles than the departure (28 and 20 against 18
     * and 12) so the destination stands out.
     */
    private void timeSkipBurst(ServerLevel level, Vec3 at, boolean arrival) {
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_, at.f_82481_, arrival ? 28 : 18,
                0.75D, 0.95D, 0.75D, 0.13D);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), arrival ? 0.34F : 0.26F),
                at.f_82479_, at.f_82480_, at.f_82481_, arrival ? 20 : 12, 0.72D, 0.90D, 0.72D, 0.12D);
    }

    private void orientToTarget(LivingEntity target) {
        Vec3 delta = target.m_20182_().m_82546_(m_20182_());
        // Yaw is set only when there is horizontal distance, since atan2 of zero is meaningless.
        // The body and head rotation are set too, so the model faces the target at once.
        if (delta.m_165925_() > 1.0e-6D) {
            float yaw = (float) (Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)));
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        this.m_21563_().m_24960_(target, 60.0F, 55.0F);
    }

    /**
     * Rotates about the Y axis and keeps Y, then normalizes. For example, (0, 0, 1) turned by 90
     * degrees gives (1, 0, 0).
     */
    private static Vec3 rotateTimeSkipY(Vec3 vector, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
                vector.f_82479_ * cos + vector.f_82481_ * sin,
                vector.f_82480_,
                -vector.f_82479_ * sin + vector.f_82481_ * cos
        ).m_82541_();
    }

    /*
     * A hostile caster mob with lunar-tier star effects that throws tarot card projectiles, charges
     * and summons two Lunarborn guards, plays voice lines under a shared cooldown, and can be tamed
     * once weakened. The three attack paths share one busy gate: a nonzero action buffer, summon
     * charge, mirror summon delay, or an active mirror blocks both the card throw and the start of a
     * summon charge. Voice methods all go through one countdown, so only one line plays at a time
     * unless a forced line overrides it. Idle chatter stops while the fate ultimate is active, whether
     * that is seen through the server field or the synced flag. Spawn setup resets the attack
     * cooldowns, and saving writes most counters plus every tracked player's fate state into the
     * entity tag.
     */

    /**
     * Returns true only when a card was actually created and added to the level; every early exit
     * returns false so the caller can retry later.
     */
    private boolean throwTarotCard(LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Same busy gate as startSummonCharge, so a throw never overlaps a charge, a pending
        // mirror summon or a live mirror.
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) {
            return false;
        }

        TarotCard card = ModEntities.TAROT_CARD.get().m_20615_(serverLevel);
        if (card == null) {
            return false;
        }

        startSpellGesture(GESTURE_TAROT_THROW);
        Vec3 look = m_20154_();
        // Horizontal vector at right angles to the look direction, built as (-z, 0, x) and
        // normalized; for a look of (1, 0, 0) it is (0, 0, 1). A straight-up look gives a
        // zero-length vector here, so the side offset drops out.
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
        // Spawn point at 56% of body height, 0.38 blocks forward and 0.28 blocks along the
        // negative side vector.
        Vec3 spawn = new Vec3(m_20185_(), m_20227_(0.56), m_20189_())
                .m_82549_(look.m_82490_(0.38))
                .m_82549_(side.m_82490_(-0.28));
        // Aims at the target's eye position rather than its feet.
        Vec3 aim = target.m_146892_().m_82546_(spawn);
        // Squared length below 1e-6 means the target's eyes are within 0.001 blocks of the spawn
        // point, so there is no direction to normalize and the throw is abandoned.
        if (aim.m_82556_() < 1.0E-6) {
            return false;
        }
        Vec3 direction = aim.m_82541_();
        card.m_5602_(this);
        card.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, m_146908_(), m_146909_());
        // Launch speed of 0.86 blocks per tick along the aim.
        card.m_20256_(direction.m_82490_(0.86));
        // Small steady acceleration along the throw direction
        card.f_36813_ = direction.f_82479_ * 0.015;
        card.f_36814_ = direction.f_82480_ * 0.015;
        card.f_36815_ = direction.f_82481_ * 0.015;
        serverLevel.m_7967_(card);
        serverLevel.m_6263_(null, m_20185_(), m_20188_(), m_20189_(), ModSounds.MAGIC_SHOOT.get(), SoundSource.HOSTILE, 0.75F, 1.45F);
        // A single burst of 6 star particles, spread 0.12 on each axis and tinted by the lunar
        // tier's colour.
        serverLevel.m_8767_(new StarParticleOptions(getLunarTier().starColor(serverLevel.f_46441_), 0.25F), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 6, 0.12, 0.12, 0.12, 0.07);
        return true;
    }

    /**
     * Starts the 30-tick charge. The summon cooldown is reset here, when charging begins, not when
     * the guards appear.
     */
    private void startSummonCharge() {
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) {
            return;
        }
        summonChargeTicks = SUMMON_CHARGE_TICKS;
        setSummonChargingAnimation(true);
        summonCooldown = BossBalanceController.cooldown(this, 3, SUMMON_COOLDOWN);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.SOOTHSAYER_STAR_CHARGEUP.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
        }
    }

    public void onEnemyKilled() {
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (LunarTaming.isTamed(this)) {
            if (f_19796_.m_188499_()) {
                playVoice(ModSounds.SOOTHSAYER_TAMED_LINE.get(), 31 + 6, source);
            } else {
                playVoice(ModSounds.SOOTHSAYER_TAMED_ENEMY_KILLED_NEW.get(), 80 + 6, source);
            }
            return;
        }

        // A roll of 0–2 picks a numbered line and 3 falls to the default, giving each line a 25%
        // chance.
        switch (f_19796_.m_188503_(4)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_1.get(), 59 + 6, source);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_2.get(), 55 + 6, source);
            case 2 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_3.get(), 51 + 6, source);
            default -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_NEW.get(), 77 + 6, source);
        }
    }

    /**
     * Fifty-fifty between two mirror-summon lines; the second holds the voice cooldown much longer
     * (119 ticks against 67).
     */
    public void playMirrorSummonVoice() {
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_MIRROR_SUMMON_1.get(), 61 + 6, source);
        } else {
            playVoice(ModSounds.SOOTHSAYER_MIRROR_SUMMON_2.get(), 113 + 6, source);
        }
    }

    private void playStarSummonVoice() {
        switch (f_19796_.m_188503_(3)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_1.get(), 51 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_2.get(), 54 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
            default -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_3.get(), 30 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        }
    }

    private void playHurtVoice() {
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_HURT_1.get(), 35 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        } else {
            playVoice(ModSounds.SOOTHSAYER_HURT_2.get(), 65 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        }
    }

    private void playIdleVoice() {
        if (fateUltimateActive || f_19804_.m_135370_(DATA_FATE_ACTIVE)) {
            return;
        }
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (LunarTaming.isTamed(this)) {
            // Tamed idle: a 1-in-5 chance of the short line, otherwise the longer one.
            if (f_19796_.m_188503_(5) == 0) {
                playVoice(ModSounds.SOOTHSAYER_TAMED_IDLE_LINE.get(), 96 + 6, source);
            } else {
                playVoice(ModSounds.SOOTHSAYER_TAMED_IDLE_NEW.get(), 244 + 6, source);
            }
            return;
        }

        // Wild idle: half the time the long line; otherwise one of five lines chosen evenly, so
        // each numbered line has a 10% overall chance.
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_IDLE_NEW.get(), 256 + 6, source);
            return;
        }

        switch (f_19796_.m_188503_(5)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_IDLE_1.get(), 67 + 6, source);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_IDLE_2.get(), 69 + 6, source);
            case 2 -> playVoice(ModSounds.SOOTHSAYER_IDLE_3.get(), 65 + 6, source);
            case 3 -> playVoice(ModSounds.SOOTHSAYER_IDLE_4.get(), 71 + 6, source);
            default -> playVoice(ModSounds.SOOTHSAYER_IDLE_5.get(), 39 + 6, source);
        }
    }

    public void playArcanaBurstWindupVoice() {
        playVoice(ModSounds.SOOTHSAYER_ARCANA_BURST_WINDUP_VOICE.get(), 60 + 6,
                LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
    }

    /**
     * Returns false without playing when another line still holds the cooldown or when running
     * client-side. On success the cooldown is set to the padded duration, e.g. 65 ticks for a
     * 59-tick line.
     */
    private boolean playVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (voiceCooldownTicks > 0 || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        voiceCooldownTicks = durationWithPaddingTicks;
        serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, 1.22F, 1.0F);
        return true;
    }

    /**
     * Ignores and overwrites any running voice cooldown, so it can start over a line that is still
     * playing.
     */
    private void playForcedVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        voiceCooldownTicks = durationWithPaddingTicks;
        serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, 1.22F, 1.0F);
    }

    /**
     * Places two guards 1.7 blocks away at the body yaw minus and plus 0.9 radians. Voice and
     * effects run only if at least one guard enters the world.
     */
    private void summonLunarbornGuards(LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Passed to each guard as the owner it protects; null when the mob is wild.
        UUID protectedOwner = LunarTaming.isTamed(this) ? LunarTaming.getOwnerUUID(this) : null;
        int spawned = 0;
        for (int i = 0; i < 2; i++) {
            Lunarborn guard = ModEntities.LUNARBORN.get().m_20615_(serverLevel);
            if (guard == null) {
                continue;
            }
            double angle = Math.toRadians(m_146908_()) + (i == 0 ? -0.9 : 0.9);
            double x = m_20185_() + Math.cos(angle) * 1.7;
            double z = m_20189_() + Math.sin(angle) * 1.7;
            BlockPos pos = BlockPos.m_274561_(x, m_20186_(), z);
            guard.m_7678_(x, m_20186_() + 0.35, z, m_146908_(), 0.0F);
            // Skips a guard whose bounding box would collide at its chosen spot; the other guard
            // is still tried.
            if (!serverLevel.m_45756_(guard, guard.m_20191_())) {
                continue;
            }
            // Finalizes spawn data before marking and adding the guard, so the guard markings are
            // applied after spawn setup has run.
            ForgeEventFactory.onFinalizeSpawn(guard, serverLevel, serverLevel.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            guard.markAsGuard(GUARD_LIFETIME, protectedOwner, m_20148_());
            LunarSpawner.markSummonedBy(guard, "twilight_soothsayer");
            // Leaves a protected target alone, so tamed guards do not turn on what they guard.
            if (!guard.isGuardProtected(target)) {
                guard.m_6710_(target);
            }
            // Counts only guards the level actually accepted.
            if (serverLevel.m_8860_(guard)) {
                spawned++;
            }
        }
        if (spawned > 0) {
            playStarSummonVoice();
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PROJECTILE_SUMMON.get(), SoundSource.HOSTILE, 0.75F, 0.78F);
            // Eighteen separate single-particle sends around mid-body, each with its own random
            // tier colour.
            for (int i = 0; i < 18; i++) {
                serverLevel.m_8767_(
                        new StarParticleOptions(getLunarTier().starColor(serverLevel.f_46441_), 0.48F),
                        m_20185_(), m_20227_(0.55), m_20189_(), 1, 0.55, 0.55, 0.55, 0.22
                );
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Wild mobs that are not weakened ignore interaction. Otherwise the plain stay command
        // goes first, then the inherited handling, and the stay fallback runs only when both pass.
        if (!LunarTaming.isTamed(this) && !isWeakenedForTaming()) {
            return InteractionResult.PASS;
        }
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) {
            return command;
        }
        InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != InteractionResult.PASS) {
            return vanilla;
        }
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    protected @Nullable SoundEvent m_7515_() {
        // No automatic ambient sound; idle lines come from m_8032_ through the voice cooldown
        // instead.
        return null;
    }

    @Override
    public void m_8032_() {
        // Voice playback runs only on the server, and is suppressed while fate is active.
        if (!m_9236_().f_46443_) {
            if (fateUltimateActive || f_19804_.m_135370_(DATA_FATE_ACTIVE)) {
                return;
            }
            LivingEntity target = this.m_5448_();
            // Idle chatter only when there is no target or the target is dead.
            if (target == null || !target.m_6084_()) {
                playIdleVoice();
            }
        }
    }

    @Override
    public float m_6100_() {
        return 1.0F;
    }

    @Override
    public int m_8100_() {
        // Ambient trigger interval of 180 ticks.
        return 180;
    }

    @Override
    protected @Nullable SoundEvent m_7975_(DamageSource damageSource) {
        // Returns no default hurt sound.
        return null;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData groupData,
            @Nullable CompoundTag dataTag
    ) {
        // Runs the inherited spawn setup first, then resets every attack timer to its starting
        // value and clears any pending mirror target.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, dataTag);
        markPendingSpawnEffects();
        this.summonCooldown = BossBalanceController.cooldown(this, 3, SUMMON_COOLDOWN);
        this.mirrorCooldown = FIRST_MIRROR_DELAY;
        this.mirrorSummonDelayTicks = 0;
        this.pendingMirrorTargetUuid = null;
        this.tarotCooldown = TAROT_COOLDOWN;
        this.ritualCooldown = FIRST_RITUAL_DELAY;
        return data;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Inherited data and pet data come first, then the counters and fate fields under their
        // own keys; each fate player state writes its own entry into the list.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
        tag.m_128405_(TAG_SUMMON_COOLDOWN, summonCooldown);
        tag.m_128405_(TAG_WEAKENED_TICKS, weakenedTicks);
        tag.m_128405_(TAG_MIRROR_COOLDOWN, mirrorCooldown);
        tag.m_128405_(TAG_SUMMON_CHARGE, summonChargeTicks);
        tag.m_128405_(TAG_VOICE_COOLDOWN, voiceCooldownTicks);
        tag.m_128405_(TAG_ACTION_BUFFER, actionBufferTicks);
        tag.m_128405_(TAG_RITUAL_COOLDOWN, ritualCooldown);
        tag.m_128379_(TAG_PHASE_TWO, phaseTwoTriggered);
        tag.m_128405_(TAG_PHASE_TRANSFORM_TICKS, phaseTransformTicks);
        tag.m_128379_(TAG_FATE_USED, fateUltimateUsed);
        tag.m_128379_(TAG_FATE_ACTIVE, fateUltimateActive);
        tag.m_128405_(TAG_FATE_STAGE, fateStage);
        tag.m_128405_(TAG_FATE_REMAINING, fateTicksRemaining);
        tag.m_128405_(TAG_FATE_SKULL_TICKS, fateSkullTicks);
        tag.m_128347_(TAG_FATE_X, fateX);
        tag.m_128347_(TAG_FATE_Y, fateY);
        tag.m_128347_(TAG_FATE_Z, fateZ);
        tag.m_128405_(TAG_FATE_SEED, fateSeed);
        tag.m_128379_(TAG_FATE_ANY_SUCCESS, fateAnySuccess);
        tag.m_128379_(TAG_RELIC_FATE_SKULL, this.relicFateSkull);
        tag.m_128379_("CatheryllaFateTimeCaptured", this.fateTimeCaptured);
        tag.m_128356_("CatheryllaFatePreviousDayTime", this.fatePreviousDayTime);
        ListTag fatePlayerTags = new ListTag();
        for (FatePlayerState state : fatePlayers.values()) {
            fatePlayerTags.add(state.save());
        }
        tag.m_128365_(TAG_FATE_PLAYERS, fatePlayerTags);
    }

    /*
     * Restores and runs a hostile, two-phase flying soothsayer mob with a timed "fate" ultimate. The
     * save-loading method reads raw fields from the tag and reconciles them with taming and
     * relic-skull state. It then pushes the results into the synced data accessors so clients see the
     * same phase and fate values, and resets transient ritual and mirror bookkeeping that is never
     * persisted. CombatHoverGoal steers the mob while it has a living target, alternating short dashes
     * to points around the target with hovering held between ground clearance and a ceiling.
     * WildPlayerTargetGoal hands it player targets only while it is untamed and not weakened. Removal
     * runs window and fate-domain cleanup, and death drops loot and ends fate state.
     */

    @Override
    public void m_7378_(CompoundTag tag) {
        // The super call and pet data come first, because every branch below asks
        // LunarTaming.isTamed and needs the restored taming state.
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        // A missing key falls back to 400 instead of reading a value, and a stored negative is
        // floored to 0, e.g. -5 becomes 0.
        summonCooldown = tag.m_128441_(TAG_SUMMON_COOLDOWN) ? Math.max(0, tag.m_128451_(TAG_SUMMON_COOLDOWN)) : SUMMON_COOLDOWN;
        weakenedTicks = Math.max(0, tag.m_128451_(TAG_WEAKENED_TICKS));
        mirrorCooldown = tag.m_128441_(TAG_MIRROR_COOLDOWN) ? Math.max(0, tag.m_128451_(TAG_MIRROR_COOLDOWN)) : FIRST_MIRROR_DELAY;
        summonChargeTicks = Math.max(0, tag.m_128451_(TAG_SUMMON_CHARGE));
        voiceCooldownTicks = Math.max(0, tag.m_128451_(TAG_VOICE_COOLDOWN));
        actionBufferTicks = Math.max(0, tag.m_128451_(TAG_ACTION_BUFFER));
        ritualCooldown = tag.m_128441_(TAG_RITUAL_COOLDOWN) ? Math.max(0, tag.m_128451_(TAG_RITUAL_COOLDOWN)) : FIRST_RITUAL_DELAY;
        phaseTwoTriggered = tag.m_128471_(TAG_PHASE_TWO);
        phaseTransformTicks = Math.max(0, tag.m_128451_(TAG_PHASE_TRANSFORM_TICKS));
        fateUltimateUsed = tag.m_128471_(TAG_FATE_USED);
        fateUltimateActive = tag.m_128471_(TAG_FATE_ACTIVE);
        // The stage is passed through Mth.m_14045_ with bounds 0 and 3, the same range the sync
        // and recovery logic below assumes.
        fateStage = Mth.m_14045_(tag.m_128451_(TAG_FATE_STAGE), 0, 3);
        fateTicksRemaining = Math.max(0, tag.m_128451_(TAG_FATE_REMAINING));
        fateSkullTicks = Math.max(0, tag.m_128451_(TAG_FATE_SKULL_TICKS));
        fateX = tag.m_128459_(TAG_FATE_X);
        fateY = tag.m_128459_(TAG_FATE_Y);
        fateZ = tag.m_128459_(TAG_FATE_Z);
        fateSeed = tag.m_128451_(TAG_FATE_SEED);
        fateTimeCaptured = tag.m_128471_("CatheryllaFateTimeCaptured");
        fatePreviousDayTime = tag.m_128454_("CatheryllaFatePreviousDayTime");
        fateAnySuccess = tag.m_128471_(TAG_FATE_ANY_SUCCESS);
        relicFateSkull = tag.m_128471_(TAG_RELIC_FATE_SKULL);
        // Cleared before reading so a second load into the same entity does not merge with stale
        // player entries.
        fatePlayers.clear();
        // 10 is the compound tag type id
        ListTag players = tag.m_128437_(TAG_FATE_PLAYERS, 10);
        for (int i = 0; i < players.size(); i++) {
            FatePlayerState state = FatePlayerState.load(players.m_128728_(i));
            // Entries that FatePlayerState.load returns as null are skipped instead of failing the
            // whole load.
            if (state != null) fatePlayers.put(state.playerUuid, state);
        }
        // A tamed soothsayer keeps fate state only when bound to the relic skull; a wild one drops the relic flag
        if (LunarTaming.isTamed(this) && !relicFateSkull) {
            fateUltimateUsed = false;
            fateUltimateActive = false;
            fateAnySuccess = false;
            fateStage = FATE_STAGE_NONE;
            fateTicksRemaining = 0;
            fateSkullTicks = 0;
            fatePlayers.clear();
        } else if (!LunarTaming.isTamed(this) && relicFateSkull) {
            relicFateSkull = false;
            fateUltimateActive = false;
            fateStage = FATE_STAGE_NONE;
            fateTicksRemaining = 0;
            fateSkullTicks = 0;
        }
        // A tamed mob is always put back to phase one with any transformation cancelled, whatever
        // the tag said about phase two.
        if (LunarTaming.isTamed(this)) {
            phaseTransformTicks = 0;
            phaseTwoTriggered = false;
            applyPhaseOneStats(false);
            m_20331_(false);
        } else if (phaseTwoTriggered) {
            applyPhaseTwoStats(false);
        } else {
            applyPhaseOneStats(false);
        }
        if (phaseTransformTicks > 0 && !LunarTaming.isTamed(this)) {
            // Math.min(health, 1) is at most 1, so the outer Math.max always yields 1.0F: health
            // 40 gives 1.0, and health 0.5 also gives 1.0.
            m_21153_(Math.max(1.0F, Math.min(m_21223_(), 1.0F)));
            m_21557_(true);
            m_20331_(true);
            setSummonChargingAnimation(true);
        }
        // Copies the reconciled fields into the synced data so clients render the loaded phase and
        // fate stage, not the defaults.
        this.f_19804_.m_135381_(DATA_PHASE_TWO, phaseTwoTriggered);
        this.f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, Math.max(0, phaseTransformTicks));
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, fateUltimateActive);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, fateStage);
        // Example: stage 2 with fateSkullTicks 60 and fateTicksRemaining 200 publishes 60; stage 1
        // with the same values publishes 200.
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, fateStage == FATE_STAGE_SKULL_DESCENT ? fateSkullTicks : fateTicksRemaining);
        this.f_19804_.m_135381_(DATA_FATE_X, (float) fateX);
        this.f_19804_.m_135381_(DATA_FATE_Y, (float) fateY);
        this.f_19804_.m_135381_(DATA_FATE_Z, (float) fateZ);
        this.f_19804_.m_135381_(DATA_FATE_SEED, fateSeed);
        fateRecoveryPending = fateUltimateActive && fateStage != FATE_STAGE_PRELUDE;
        fateAnchorUuid = null;
        activeRitualUuids.clear();
        mirrorSummonDelayTicks = 0;
        pendingMirrorTargetUuid = null;
        // This later call decides the final charging animation and overrides the true set above
        // for a pending transform. It stays on only while charge ticks remain and no fate domain
        // is active.
        setSummonChargingAnimation(summonChargeTicks > 0 && !fateUltimateActive);
        this.f_19804_.m_135381_(DATA_GESTURE, GESTURE_NONE);
        spellGestureTicks = 0;
        // With fate active, the three flags are set to the opposite of relicFateSkull, so a
        // relic-bound mob gets all three cleared. A weakened wild mob instead gets them cleared
        // and health set to 1.0F, overriding the transform block above.
        if (fateUltimateActive) {
            m_21557_(!relicFateSkull);
            m_20242_(!relicFateSkull);
            m_20331_(!relicFateSkull);
        } else if (weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            m_21557_(false);
            m_20242_(false);
            m_20331_(false);
            m_21153_(1.0F);
        }
    }

    /**
     * Holds MOVE, LOOK and JUMP so other goals cannot steer the mob while it fights. Each tick it
     * either continues a dash or applies proportional vertical hover control, and horizontal drift
     * is damped in both cases.
     */
    private static final class CombatHoverGoal extends Goal {
        /**
         * Defaults only; every distance and speed here is read through LiveVariableController
         * under a named key, with these values as fallbacks.
         */
        private static final double DESIRED_CLEARANCE = 2.35D;
        private static final double MAX_COMBAT_HEIGHT_ABOVE_GROUND = 10.5D;
        private static final double MAX_COMBAT_HEIGHT_ABOVE_TARGET = 6.5D;
        private static final int GROUND_SCAN = 16;
        private static final int DASH_DURATION = 8;
        private static final double DASH_SPEED = 0.76D;

        private final TwilightSoothsayer soothsayer;
        /**
         * dashTicks above zero means a dash toward dashDestination is in progress; dashCooldown
         * counts down only while not dashing.
         */
        private int dashCooldown;
        private int dashTicks;
        @Nullable private Vec3 dashDestination;

        CombatHoverGoal(TwilightSoothsayer soothsayer) {
            this.soothsayer = soothsayer;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = soothsayer.m_5448_();
            return target != null && target.m_6084_() && !soothsayer.isWeakenedForTaming() && !LunarTaming.isStaying(soothsayer);
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            // Stops path navigation and sets m_20242_(true) for the goal's duration; stopping the
            // goal reverses the flag. The first dash waits 12 ticks plus a random draw bounded by
            // 12.
            soothsayer.m_21573_().m_26573_();
            soothsayer.m_20242_(true);
            this.dashCooldown = 12 + soothsayer.m_217043_().m_188503_(12);
            this.dashTicks = 0;
            this.dashDestination = null;
        }

        @Override
        public void m_8041_() {
            soothsayer.m_20242_(false);
            this.dashTicks = 0;
            this.dashDestination = null;
            Vec3 motion = soothsayer.m_20184_();
            // Keeps 20% of horizontal speed and only downward vertical speed: an upward 0.3
            // becomes 0, while -0.4 is kept.
            soothsayer.m_20334_(motion.f_82479_ * 0.20D, Math.min(0.0D, motion.f_82480_), motion.f_82481_ * 0.20D);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = soothsayer.m_5448_();
            if (target == null) return;
            soothsayer.m_21573_().m_26573_();
            soothsayer.m_21563_().m_24960_(target, 40.0F, 35.0F);
            if (dashTicks > 0 && dashDestination != null) {
                Vec3 difference = dashDestination.m_82546_(soothsayer.m_20182_());
                // Compares squared distance against 0.7 squared to avoid a square root; inside 0.7
                // blocks the dash counts as arrived.
                if (difference.m_82556_() < 0.7D * 0.7D) finishDash();
                else {
                    // Velocity is the unit direction times dash_speed, with the vertical part
                    // limited to ±0.32. Example: a destination straight above at speed 0.76 gives
                    // a vertical speed of 0.32.
                    Vec3 velocity = difference.m_82541_().m_82490_(LiveVariableController.get(soothsayer, "dash_speed", (float) DASH_SPEED));
                    velocity = new Vec3(velocity.f_82479_, Mth.m_14008_(velocity.f_82480_, -0.32D, 0.32D), velocity.f_82481_);
                    soothsayer.m_20256_(velocity);
                    dashTicks--;
                    // The dash ends on arrival or when its tick budget runs out, whichever comes
                    // first.
                    if (dashTicks <= 0) finishDash();
                }
                // Returning here skips hover steering so it cannot fight the dash velocity.
                return;
            }
            if (dashCooldown > 0) dashCooldown--;
            else {
                if (chooseDashDestination(target)) {
                    dashTicks = LiveVariableController.getInt(soothsayer, "dash_duration", DASH_DURATION);
                    int baseCooldown = LiveVariableController.getInt(soothsayer, "dash_cooldown_min", 34);
                    int randomCooldown = LiveVariableController.getInt(soothsayer, "dash_cooldown_span", 24);
                    // A span of zero or less skips the random draw, leaving just the base. With
                    // the defaults the cooldown is 34 plus a draw bounded by 24.
                    dashCooldown = baseCooldown + (randomCooldown <= 0 ? 0 : soothsayer.m_217043_().m_188503_(randomCooldown));
                    if (soothsayer.m_9236_() instanceof ServerLevel level) level.m_8767_(new StarParticleOptions(soothsayer.getLunarTier().starColor(level.f_46441_), 0.30F), soothsayer.m_20185_(), soothsayer.m_20227_(0.55D), soothsayer.m_20189_(), 9, 0.35D, 0.55D, 0.35D, 0.10D);
                    return;
                }
                // When all eight candidates fail, the search retries after 12 ticks instead of the
                // full cooldown.
                dashCooldown = 12;
            }
            // The ground scan starts 4 blocks above the higher of mob and target, so a target on a
            // ledge above still finds floor.
            double groundTop = findGroundTopAt(soothsayer.m_20185_(), soothsayer.m_20189_(), Mth.m_14107_(Math.max(soothsayer.m_20186_(), target.m_20186_()) + 4.0D));
            // With no ground within the scan range, the mob holds its current height.
            double desiredY = Double.isNaN(groundTop) ? soothsayer.m_20186_() : groundTop + LiveVariableController.get(soothsayer, "hover_clearance", (float) DESIRED_CLEARANCE);
            desiredY = Math.min(desiredY, getCombatCeilingY(target));
            double error = desiredY - soothsayer.m_20186_();
            double bob = Math.sin(soothsayer.f_19797_ * 0.12D) * 0.012D;
            double verticalGain = LiveVariableController.get(soothsayer, "hover_vertical_gain", 0.10F);
            double downCap = LiveVariableController.get(soothsayer, "hover_vertical_down_cap", 0.18F);
            double upCap = LiveVariableController.get(soothsayer, "hover_vertical_up_cap", 0.14F);
            // Proportional control plus a small sine bob, clamped asymmetrically. Example: 3
            // blocks below the desired height gives 3 × 0.10 = 0.30, capped at 0.14; 5 blocks
            // above gives -0.5, capped at -0.18.
            double vy = Mth.m_14008_(error * verticalGain + bob, -downCap, upCap);
            // More than 0.25 above the ceiling forces a descent of at least 0.22 per tick, which
            // is faster than the normal down cap.
            if (soothsayer.m_20186_() > getCombatCeilingY(target) + 0.25D) vy = Math.min(vy, -0.22D);
            Vec3 old = soothsayer.m_20184_();
            // Horizontal motion keeps 22% each tick, so knockback fades quickly while hovering.
            soothsayer.m_20334_(old.f_82479_ * 0.22D, vy, old.f_82481_ * 0.22D);
        }

        private boolean chooseDashDestination(LivingEntity target) {
            // Up to eight random points on a ring 4.5 to 8 blocks around the target, at default
            // values. Each point's height is ground plus clearance, or target Y + 2 without
            // ground, and is never above the combat ceiling.
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = soothsayer.m_217043_().m_188500_() * Math.PI * 2.0D;
                double radius = LiveVariableController.get(soothsayer, "dash_radius_min", 4.5F) + soothsayer.m_217043_().m_188500_() * LiveVariableController.get(soothsayer, "dash_radius_span", 3.5F);
                double x = target.m_20185_() + Math.cos(angle) * radius;
                double z = target.m_20189_() + Math.sin(angle) * radius;
                int scanY = Mth.m_14107_(Math.max(target.m_20186_() + 5.0D, soothsayer.m_20186_() + 3.0D));
                double groundTop = findGroundTopAt(x, z, scanY);
                double y = Double.isNaN(groundTop) ? Math.min(target.m_20186_() + 2.0D, getCombatCeilingY(target)) : Math.min(groundTop + LiveVariableController.get(soothsayer, "hover_clearance", (float) DESIRED_CLEARANCE), getCombatCeilingY(target));
                Vec3 candidate = new Vec3(x, y, z);
                Vec3 offset = candidate.m_82546_(soothsayer.m_20182_());
                // Rejects candidates within 3 blocks of the mob, since 9 is the squared distance,
                // so every dash covers real distance.
                if (offset.m_82556_() < 9.0D) continue;
                // Rejects a candidate when the level's m_45756_ check fails for the mob's bounding
                // box moved by the full offset.
                if (!soothsayer.m_9236_().m_45756_(soothsayer, soothsayer.m_20191_().m_82383_(offset))) continue;
                this.dashDestination = candidate;
                return true;
            }
            this.dashDestination = null;
            return false;
        }

        private void finishDash() {
            this.dashTicks = 0;
            this.dashDestination = null;
            Vec3 old = soothsayer.m_20184_();
            // Keeps 18% of velocity on all axes so the mob stops short, not sliding past the
            // destination.
            soothsayer.m_20334_(old.f_82479_ * 0.18D, old.f_82480_ * 0.18D, old.f_82481_ * 0.18D);
            if (soothsayer.m_9236_() instanceof ServerLevel level) level.m_8767_(new StarParticleOptions(soothsayer.getLunarTier().starColor(level.f_46441_), 0.24F), soothsayer.m_20185_(), soothsayer.m_20227_(0.55D), soothsayer.m_20189_(), 6, 0.25D, 0.40D, 0.25D, 0.06D);
        }

        private double getCombatCeilingY(LivingEntity target) {
            double groundTop = findGroundTopAt(target.m_20185_(), target.m_20189_(), Mth.m_14107_(Math.max(target.m_20186_(), soothsayer.m_20186_()) + 6.0D));
            // Example: with the target's ground top at 64 and the target at Y 64, the ground
            // ceiling is 74.5 and the target ceiling is 70.5, so 70.5 wins. With no ground found,
            // the ground term becomes the mob's Y + 2.
            double groundCeiling = Double.isNaN(groundTop) ? soothsayer.m_20186_() + 2.0D : groundTop + LiveVariableController.get(soothsayer, "hover_ground_ceiling", (float) MAX_COMBAT_HEIGHT_ABOVE_GROUND);
            return Math.min(groundCeiling, target.m_20186_() + LiveVariableController.get(soothsayer, "hover_target_ceiling", (float) MAX_COMBAT_HEIGHT_ABOVE_TARGET));
        }

        private double findGroundTopAt(double worldX, double worldZ, int startY) {
            int x = Mth.m_14107_(worldX);
            int z = Mth.m_14107_(worldZ);
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // Checks 17 positions, startY down to startY - 16, and returns the top face (Y + 1) of
            // the first block whose m_60812_ shape fails m_83281_. It returns NaN if none is
            // found, which every caller checks.
            for (int down = 0; down <= GROUND_SCAN; down++) {
                cursor.m_122178_(x, startY - down, z);
                if (!soothsayer.m_9236_().m_8055_(cursor).m_60812_(soothsayer.m_9236_(), cursor).m_83281_()) return cursor.m_123342_() + 1.0D;
            }
            return Double.NaN;
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleanup runs only on the server and not when the entity is merely unloaded with its
        // chunk, so saved mobs keep their windows and fate domain. It runs before super, while the
        // level reference is still used.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            cleanupCathedralWindows(level);
            if (fateUltimateActive) cleanupFateDomain(level, true);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Tamed mobs drop only the base loot. A wild one adds one shade and 2 plus
        // f_19796_.m_188503_(3) tarot cards, and each of the four rare items gets its own
        // independent roll against 0.25F.
        super.m_7472_(source, looting, recentlyHit);
        if (LunarTaming.isTamed(this)) return;
        this.m_19983_(new ItemStack(ModItems.TWILIGHT_SHADE.get(), 1));
        this.m_19983_(new ItemStack(ModItems.TAROT_CARD.get(), 2 + f_19796_.m_188503_(3)));
        if (f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.LOOM_OF_FATES_CAPRICE.get());
        if (f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.VISCERAS_DISQUIET.get());
        if (f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.ILLUSORY_EPIPHANY.get());
        if (f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.LUNAR_DIAL.get());
    }

    private boolean tryCatheryllaDodge(DamageSource source) {
        // Runs only on the server and passes the 0.18F chance gate first. Both source entities
        // must be non-null, because the direction is taken from m_7639_.
        if (this.m_9236_().f_46443_ || f_19796_.m_188501_() >= 0.18F) return false;
        if (source.m_7640_() == null || source.m_7639_() == null) return false;
        // Sidestep perpendicular to the attacker, to a random side
        Vec3 away = this.m_20182_().m_82546_(source.m_7639_().m_20182_()).m_82541_();
        // Example: an attacker due west gives away = (1, 0, 0), so side = (0, 0, ±1.15), a
        // sidestep along Z with a 0.22 hop. Returning true reports that the dodge took place.
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82490_(f_19796_.m_188499_() ? 1.15D : -1.15D);
        this.m_20334_(side.f_82479_, 0.22D, side.f_82481_);
        this.f_19864_ = true;
        startSpellGesture(GESTURE_DODGE);
        return true;
    }
}

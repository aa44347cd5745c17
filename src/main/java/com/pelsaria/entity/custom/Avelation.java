/*
 * Runs a boss fight as a chain of timed attacks. m_8119_ resolves targets, advances the synced
 * counters, and then either ticks the running attack through tickAttack or, when idle, hovers,
 * dashes and picks the next attack in chooseAttack. Renderers need the attack id, age, seed and
 * anchor, the card field, the domain, and the clone and spawn timers, so these live in synced
 * data; both sides rebuild the same deterministic card layout from the same seeds. m_6469_
 * intercepts lethal damage and moves the fight through three stages: a phase-two enrage, a
 * one-time ultimate inside a walled domain, and a short weakened window that ends in taming or a
 * forced death. Clones, projectiles and summons are tracked by UUID, temporary floor blocks are
 * tracked by position, and cleanupEncounter tears them all down on weakening, taming, death or
 * removal.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.AvelationCardField.CardPlane;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.AvelationShockwave;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.item.ModItems;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/**
 * Boss driven by one attack at a time. Attack ids 1 to 9 select a tick routine in tickAttack, and
 * 0 means no attack is running.
 *
 * Attack ids are stored in DATA_ATTACK, so the same numbers are shared by both sides. ATTACK_NONE
 * must stay 0 because that is the synced default and isMovementLocked treats any other value as an
 * attack in progress.
 */
public class Avelation extends Monster implements LunarMob {
    public static final int ATTACK_NONE = 0;
    public static final int ATTACK_RICOCHET_BALL = 1;
    public static final int ATTACK_CHAOS_BARRAGE = 2;
    public static final int ATTACK_HOUSE_ALWAYS_WINS = 3;
    public static final int ATTACK_WHIP = 4;
    public static final int ATTACK_CLONE_GAMBLE = 5;
    public static final int ATTACK_BLIND_BOX = 6;
    public static final int ATTACK_SCYTHE = 7;
    public static final int ATTACK_ENRAGE = 8;
    public static final int ATTACK_ULTIMATE = 9;

    /**
     * Length of one shuffle in ticks. triggerCardShuffle refuses while DATA_CARD_SHUFFLE_TICKS is
     * above zero, and tickSyncedCounters drains that counter by one per tick before tickAttack
     * runs. The ultimate shuffles at ages 82, 100, 118 and so on, so each new shuffle arrives
     * exactly when the previous counter has just reached 0. A larger value would make every other
     * scheduled shuffle be skipped.
     */
    public static final int CARD_SHUFFLE_DURATION = 18; // 0.9 seconds
    /**
     * Card count for the enraged field outside the ultimate. The ultimate always uses 20 cards and
     * phase one uses AvelationCardField.DEFAULT_CARD_COUNT. getCardPlanes and
     * getPreviousCardPlanes both derive the count from synced flags, so both sides see the same
     * change.
     */
    public static final int PHASE_TWO_CARD_COUNT = 24;
    /**
     * Half the side of the square domain. containDomainPlayers keeps players 0.8 inside each wall,
     * so 13 leaves a 24.4-block square of free movement. buildDomainFloor covers center ±12, and
     * the theater particles run along walls at ±12.45.
     */
    public static final double DOMAIN_HALF_SIZE = 13.0D;
    /**
     * Vertical cap of the domain. containDomainPlayers limits player Y to the domain floor plus
     * this value minus 0.5, which is 11.5 blocks above the floor with 12.
     */
    public static final double DOMAIN_HEIGHT = 12.0D;
    /**
     * Starting value of DATA_SPAWN_TICKS. tickWickedAppearance counts it down once per tick, and
     * no attack can start until it reaches 0. Mystery box summons, tamed loads, taming and debug
     * control set it straight to 0 to skip the presentation.
     */
    public static final int SPAWN_PRESENTATION_TICKS = 72;
    /**
     * Default age at which tickUltimate may end. LiveVariableController can override it under
     * "ultimate_duration". The scripted events run up to age 520 (coin rain end sound), so a
     * smaller value cuts them off.
     */
    public static final int ULTIMATE_DURATION = 525;
    /**
     * Age at which a clone gamble that nobody has solved is resolved as a wrong guess with no
     * chosen position; this shows "Time ran out.". The warning sound and voice fire earlier, at
     * age 260, or at 300 when enraged.
     */
    private static final int CLONE_GAMBLE_CHOICE_END = 330;
    /**
     * Length of the weakened window. m_8119_ pins health at 1 for these 100 ticks and then calls
     * forceFinalDeath, unless the boss is tamed first.
     */
    private static final int WEAKENED_TAMING_TICKS = 100;

    /**
     * These are written as attribute base values by applyPhaseOneStats and applyPhaseTwoStats.
     * BossBalanceController.ensureApplied runs right after, so the effective values can differ
     * from these constants.
     */
    private static final double PHASE_ONE_MAX_HEALTH = 150.0D;
    private static final double PHASE_TWO_MAX_HEALTH = 200.0D;
    private static final double PHASE_ONE_ARMOR = 15.0D;
    private static final double PHASE_TWO_ARMOR = 20.0D;
    private static final double PHASE_TWO_TOUGHNESS = 8.0D;

    /**
     * Translation keys for the boss bar title. syncBossPresentation switches between them
     * according to the synced enraged flag.
     */
    private static final Component BOSS_NAME = Component.m_237115_("bossbar.pelsaria.avelation");
    private static final Component BOSS_NAME_PHASE_TWO =
            Component.m_237115_("bossbar.pelsaria.avelation_phase_two");

    /**
     * Every accessor below must get a default in m_8097_ before anything reads it; the getters
     * read these synced values rather than server-only fields.
     *
     * DATA_ATTACK is set to 0 by finishAttack. Any id without a tickAttack case finishes on the
     * next tick.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks since the current attack started. tickAttack writes age + 1 before dispatching, so
     * every attack routine sees 1 on its first tick. finishAttack resets it to 0.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_AGE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Random seed chosen in startAttack. Every seeded java.util.Random in the attack routines
     * (chips, clones, scythes, blind boxes, barrage kinds) is built from it, so reading the same
     * seed reproduces the same pattern.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Position of the target at attack start, or the boss's own position without a target, stored
     * as three floats. Attacks with no live target fall back to it.
     */
    private static final EntityDataAccessor<Float> DATA_ANCHOR_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    /**
     * Phase-two flag. It feeds the card count, the hover and dash tuning, the attack timings and
     * the boss bar title. m_6469_ and triggerRelicTransformation set it; onTamedBy and
     * markMysteryBoxSummon clear it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    /* Synched state of the active card field. */
    private static final EntityDataAccessor<Boolean> DATA_CARDS_ACTIVE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    /**
     * Seed of the current card field, drawn in startCardField. getCardPlanes XORs it with a
     * constant through cardLayoutSeed before generating planes.
     */
    private static final EntityDataAccessor<Integer> DATA_CARD_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_CARD_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_CARD_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_CARD_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    /**
     * 0 means the field is standing. Any value of 1 or more means snapCards has started the
     * collapse, and tickCardCollapse advances it once per tick until clearCardField resets it.
     */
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
    /**
     * Seed drawn in activateDomain. It drives the domain visuals and, XORed with 0x777, the
     * ultimate's final chip impact points.
     */
    private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 9 for each dash in tickHoverAndDash and counted down by tickSyncedCounters.
     */
    private static final EntityDataAccessor<Integer> DATA_DASH_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 16 by trackTargetChange whenever a new live target appears, then counted down by
     * tickSyncedCounters.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ACQUIRE_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Pose index in 0..7. startAttack rolls it for the clone gamble, and spawnClones replaces it
     * with the pose of the slot the boss takes.
     */
    private static final EntityDataAccessor<Integer> DATA_CLONE_POSE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * 0 while the gamble is open, 1 after a correct guess, 2 after a wrong one. It is set in
     * resolveCloneChoice and cleared in startAttack.
     */
    private static final EntityDataAccessor<Integer> DATA_CLONE_RESOLUTION =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 18 by onScytheDodged and counted down by tickSyncedCounters.
     */
    private static final EntityDataAccessor<Integer> DATA_REACTION_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_COMBAT_ACTIVE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MYSTERY_BOX_SUMMON =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Number of shuffles applied to the current field. shuffledCardLayout composes this many
     * seeded permutations, and the value resets to 0 whenever a field starts or clears.
     */
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_SERIAL =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    /**
     * Starts hidden (the constructor calls m_8321_(false)). syncBossPresentation recomputes
     * visibility, and m_6457_ adds a watching player only when the boss is neither a mystery box
     * summon nor tamed.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BOSS_NAME,
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * Counts down whether or not a target exists, and chooseAttack runs once it reaches 0. It
     * starts at 70, becomes 42 at the end of the spawn presentation, and becomes 55 on taming or
     * on a load without a saved value. finishAttack sets it through
     * BossBalanceController.cooldown.
     */
    private int attackCooldown = 70;
    /**
     * Id of the latest started attack. chooseAttack removes it from the pool, so chooseAttack
     * never picks the same attack twice in a row unless the pool is otherwise empty. Debug and
     * relic triggers call startAttack directly and do not consult the pool.
     */
    private int lastAttack = 0;
    private boolean enrageTriggered;
    private boolean ultimateUsed;
    /**
     * Ticks until the next dash roll. tickHoverAndDash resets it after every roll, whether or not
     * the dash happened.
     */
    private int dashCooldown = 34;
    /**
     * Ticks until tickDevouringMouthHazard may place a mouth; it only counts down while enraged.
     */
    private int mouthCooldown = 55;
    /**
     * Kept equal to the number of UUIDs in projectileUuids. trackProjectile increments it, and
     * onOwnedProjectileFinished decrements it only when the UUID was actually removed, so a
     * repeated finish report for the same projectile does not count twice. The ricochet and
     * barrage attacks wait for 0 before snapping the cards.
     */
    private int activeAttackProjectiles;
    private final Set<UUID> projectileUuids = new HashSet<>();
    /**
     * Filled from outside through trackBlindBoxSummon. tickSummonCleanup expires entries and drops
     * dead or missing ones; cleanupUltimateProjectilesAndSummons fades all of them.
     */
    private final Set<UUID> blindBoxSummons = new HashSet<>();
    /**
     * Clones spawned by spawnClones. cleanupClones removes every tracked entity and clears the
     * set.
     */
    private final Set<UUID> cloneUuids = new HashSet<>();
    /* Membership is fixed when an arena starts. */
    private final Set<UUID> cardFieldPlayers = new HashSet<>();
    /**
     * Filled once in activateDomain. containDomainPlayers only removes dead or missing players, so
     * nobody joins after the domain starts.
     */
    private final Set<UUID> domainPlayers = new HashSet<>();
    /**
     * Original block state for each position replaced by buildDomainFloor. restoreDomainFloor
     * writes a state back only where the temporary block still stands.
     */
    private final Map<BlockPos, BlockState> domainFloorRestores = new HashMap<>();
    /**
     * Same bookkeeping for the circular card field floor from buildCardFieldFloor.
     */
    private final Map<BlockPos, BlockState> cardFieldFloorRestores = new HashMap<>();
    /* Cleared whenever a new card field starts. */
    private final Set<Integer> collapsedCardImpacts = new HashSet<>();
    @Nullable
    private UUID attackTargetUuid;
    @Nullable
    private UUID whipVictimUuid;
    /**
     * Becomes true on the tick the whipped victim is first found on the ground. It stops further
     * downward forcing and starts the 18-tick wind-down to finishAttack.
     */
    private boolean whipSlamDone;
    private int whipSlamAge;
    /**
     * Clone gamble outcome. cloneResolved blocks a second resolution. cloneCorrect selects the 94-
     * or 34-tick ending and the 1.15 damage window in m_6469_.
     */
    private boolean cloneResolved;
    private boolean cloneCorrect;
    /**
     * Counts ticks since resolution on the server only; it is not synced data, so
     * getCloneResolutionAge on the client returns 0.
     */
    private int cloneResolutionAge;
    /**
     * Card layout cache. getCardPlanes rebuilds it when any key (layout seed, shuffle serial,
     * center, ultimate flag, phase-two flag) differs. Integer.MIN_VALUE and a null center act as
     * "never built".
     */
    private List<AvelationCardField.CardPlane> cachedCards = List.of();
    private int cachedCardSeed = Integer.MIN_VALUE;
    private int cachedCardShuffleSerial = Integer.MIN_VALUE;
    @Nullable
    private Vec3 cachedCardCenter;
    private boolean cachedCardUltimate;
    private boolean cachedCardEnraged;
    /**
     * Per-card ground height, indexed by card index and filled lazily by getCardGroundY. NaN marks
     * an entry not yet looked up, and every rebuild allocates a fresh array of NaN.
     */
    private double[] cachedCardGroundY = new double[0];
    @Nullable
    private UUID previousTargetUuid;

    /**
     * All voice lines play at volume 3. Each voice cooldown gets VOICE_BUFFER_TICKS added so
     * consecutive lines keep 12 ticks of silence between them, except death.
     */
    private static final float VOICE_VOLUME = 3.0F;
    private static final int VOICE_BUFFER_TICKS = 12;
    private int voiceCooldownTicks;
    /**
     * At most one pending voice line. A newer queueVoice call overwrites an older pending one, and
     * tickVoiceController plays it once the cooldown expires.
     */
    @Nullable
    private SoundEvent queuedVoice;
    private int queuedVoiceCooldown;
    /**
     * Ticks until the first idle line may play. After each idle line it is reset to a random
     * 360..619.
     */
    private int idleVoiceDelay = 260;

    /**
     * Each flag allows one claim per blind box attack. startAttack and spawnBlindBoxes reset both
     * when a blind box attack begins.
     */
    private boolean mysteryHealthUsed;
    private boolean mysteryHarmUsed;

    /**
     * One-shot flag. consumePendingSpawnEffects returns it and clears it, so only the first caller
     * sees true.
     */
    private boolean pendingSpawnEffects;

    /**
     * Greater than 0 while the boss is weakened and not tamed. m_8119_ decrements it, and reaching
     * 0 triggers forceFinalDeath. m_6469_ refuses damage meanwhile unless forcingDeath is set.
     */
    private int weakenedTicks;
    private boolean forcingDeath;
    /**
     * Set when the second lethal hit starts the ultimate. When the ultimate ends, or when the
     * entity loads from a save, a true value is turned into the weakened state.
     */
    private boolean pendingWeakenAfterUltimate;

    /**
     * Creates the boss with its boss bar hidden; syncBossPresentation decides visibility later.
     * m_20242_(true) is also reapplied on every call of m_8119_.
     */
    public Avelation(EntityType<? extends Avelation> type, Level level) {
        super(type, level);
        this.f_21364_ = 150;
        this.f_19811_ = true;
        this.m_20242_(true);
        this.m_21530_();
        this.bossEvent.m_8321_(false);
    }

    /**
     * Base attributes match phase one. Attributes.f_22276_ and Attributes.f_22284_ use the
     * phase-one constants; Attributes.f_22277_ is 76, which ensureWildPlayerTarget and
     * updateTamedOwnerTarget use as their search range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, PHASE_ONE_MAX_HEALTH)
                .m_22268_(Attributes.f_22284_, PHASE_ONE_ARMOR)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22280_, 0.5D)
                .m_22268_(Attributes.f_22277_, 76.0D);
    }

    /**
     * Mystery box summons keep the 20-health setup from markMysteryBoxSummon, so this returns
     * early for them. Otherwise it writes base values, runs the balance controller, and then
     * either heals to the new maximum or only lowers health that exceeds it; taming from phase two
     * at 180 of 200 with fullHeal false would end at 150.
     */
    private void applyPhaseOneStats(boolean fullHeal) {
        if (this.isMysteryBoxSummon()) return;
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = this.m_21051_(Attributes.f_22285_);

        if (maxHealth != null) {
            maxHealth.m_22100_(PHASE_ONE_MAX_HEALTH);
        }
        if (armor != null) {
            armor.m_22100_(PHASE_ONE_ARMOR);
        }
        if (toughness != null) {
            toughness.m_22100_(0.0D);
        }

        BossBalanceController.ensureApplied(this);
        if (fullHeal) {
            this.m_21153_(this.m_21233_());
        } else if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * The enraged counterpart of applyPhaseOneStats. m_6469_ and triggerRelicTransformation call
     * it with fullHeal true. tickEnrage calls it again at age 1 with false, so the earlier heal
     * stands and only the balance pass and the health clamp repeat.
     */
    private void applyPhaseTwoStats(boolean fullHeal) {
        if (this.isMysteryBoxSummon()) return;
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = this.m_21051_(Attributes.f_22285_);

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
            this.m_21153_(this.m_21233_());
        } else if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Registers WildPlayerTargetGoal at priority 1. m_8119_ also picks the nearest player itself
     * through ensureWildPlayerTarget, so targeting does not rely on this goal alone.
     */
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
    }

    /**
     * Player targeting for the untamed boss. It drops out whenever the boss is tamed or weakened
     * for taming. Both the start and continue checks fail once tamed or weakened, so an existing
     * player target is also dropped.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Avelation avelation;

        private WildPlayerTargetGoal(Avelation avelation) {
            super(avelation, Player.class, false);
            this.avelation = avelation;
        }

        @Override
        public boolean m_8036_() {
            // Same three checks as the method below, so the goal neither starts nor keeps running
            // while tamed or weakened.
            return !LunarTaming.isTamed(this.avelation)
                    && !this.avelation.isWeakenedForTaming()
                    && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.avelation)
                    && !this.avelation.isWeakenedForTaming()
                    && super.m_8045_();
        }
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }

    @Override
    public void markPendingSpawnEffects() {
        // Set from outside; the boss itself never reads it.
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Reads the flag and clears it, so the spawn effects are reported as pending once only.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    protected void m_8097_() {
        // Each synced value needs a default here before any getter reads it. DATA_SPAWN_TICKS
        // starts at SPAWN_PRESENTATION_TICKS, so a newly created boss plays the spawn presentation
        // unless something resets it.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135372_(DATA_ATTACK_AGE, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_SEED, 0);
        this.f_19804_.m_135372_(DATA_ANCHOR_X, 0.0F);
        this.f_19804_.m_135372_(DATA_ANCHOR_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_ANCHOR_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_ENRAGED, false);
        this.f_19804_.m_135372_(DATA_CARDS_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_CARD_SEED, 0);
        this.f_19804_.m_135372_(DATA_CARD_X, 0.0F);
        this.f_19804_.m_135372_(DATA_CARD_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_CARD_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_CARD_COLLAPSE_AGE, 0);
        this.f_19804_.m_135372_(DATA_DOMAIN_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_DOMAIN_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_SEED, 0);
        this.f_19804_.m_135372_(DATA_SPAWN_TICKS, SPAWN_PRESENTATION_TICKS);
        this.f_19804_.m_135372_(DATA_DASH_TICKS, 0);
        this.f_19804_.m_135372_(DATA_TARGET_ACQUIRE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_CLONE_POSE, 0);
        this.f_19804_.m_135372_(DATA_CLONE_RESOLUTION, 0);
        this.f_19804_.m_135372_(DATA_REACTION_TICKS, 0);
        this.f_19804_.m_135372_(DATA_COMBAT_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_MYSTERY_BOX_SUMMON, false);
        this.f_19804_.m_135372_(DATA_CARD_SHUFFLE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_CARD_SHUFFLE_SERIAL, 0);
    }

    public int getAttackState() {
        return this.f_19804_.m_135370_(DATA_ATTACK);
    }

    public int getAttackAge() {
        return this.f_19804_.m_135370_(DATA_ATTACK_AGE);
    }

    public int getAttackSeed() {
        return this.f_19804_.m_135370_(DATA_ATTACK_SEED);
    }

    /**
     * Rebuilt from three synced floats, so the anchor carries float precision rather than the
     * exact double position.
     */
    public Vec3 getAttackAnchor() {
        return new Vec3(
                this.f_19804_.m_135370_(DATA_ANCHOR_X),
                this.f_19804_.m_135370_(DATA_ANCHOR_Y),
                this.f_19804_.m_135370_(DATA_ANCHOR_Z)
        );
    }

    public boolean isEnraged() {
        return this.f_19804_.m_135370_(DATA_ENRAGED);
    }

    public boolean isCardFieldVisible() {
        return this.f_19804_.m_135370_(DATA_CARDS_ACTIVE);
    }

    /**
     * A field that is collapsing is still visible but no longer active. Damage reduction,
     * projectile reflection, shuffles and player containment all require this stricter state.
     */
    public boolean hasActiveCardField() {
        return this.isCardFieldVisible() && this.getCardCollapseAge() == 0;
    }

    public int getCardSeed() {
        return this.f_19804_.m_135370_(DATA_CARD_SEED);
    }

    public Vec3 getCardCenter() {
        return new Vec3(
                this.f_19804_.m_135370_(DATA_CARD_X),
                this.f_19804_.m_135370_(DATA_CARD_Y),
                this.f_19804_.m_135370_(DATA_CARD_Z)
        );
    }

    public int getCardCollapseAge() {
        return this.f_19804_.m_135370_(DATA_CARD_COLLAPSE_AGE);
    }

    public boolean isDomainActive() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_ACTIVE);
    }

    public double getDomainX() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_X);
    }

    public double getDomainY() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_Y);
    }

    public double getDomainZ() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_Z);
    }

    public int getDomainSeed() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_SEED);
    }

    public int getSpawnPresentationTicks() {
        return this.f_19804_.m_135370_(DATA_SPAWN_TICKS);
    }

    public int getDashTicks() {
        return this.f_19804_.m_135370_(DATA_DASH_TICKS);
    }

    public int getTargetAcquireTicks() {
        return this.f_19804_.m_135370_(DATA_TARGET_ACQUIRE_TICKS);
    }

    public int getClonePose() {
        return this.f_19804_.m_135370_(DATA_CLONE_POSE);
    }

    public int getCloneResolution() {
        return this.f_19804_.m_135370_(DATA_CLONE_RESOLUTION);
    }

    /**
     * Server-side counter; see cloneResolutionAge.
     */
    public int getCloneResolutionAge() {
        return this.cloneResolutionAge;
    }

    public int getReactionTicks() {
        return this.f_19804_.m_135370_(DATA_REACTION_TICKS);
    }

    public boolean isCombatActive() {
        return this.f_19804_.m_135370_(DATA_COMBAT_ACTIVE);
    }

    public boolean isMysteryBoxSummon() {
        return this.f_19804_.m_135370_(DATA_MYSTERY_BOX_SUMMON);
    }

    public int getCardShuffleTicks() {
        return this.f_19804_.m_135370_(DATA_CARD_SHUFFLE_TICKS);
    }

    public int getCardShuffleSerial() {
        return this.f_19804_.m_135370_(DATA_CARD_SHUFFLE_SERIAL);
    }

    /**
     * Requires all five conditions: alive, not a mystery box summon, not tamed, not weakened, and
     * in combat. DATA_COMBAT_ACTIVE is recomputed each tick in m_8119_.
     */
    public boolean isBossMusicActive() {
        return this.m_6084_()
                && !this.isMysteryBoxSummon()
                && !LunarTaming.isTamed(this)
                && this.weakenedTicks <= 0
                && this.isCombatActive();
    }

    /**
     * Any nonzero attack id locks movement; tickAttack also zeroes the velocity each tick before
     * the attack routine may set its own.
     */
    public boolean isMovementLocked() {
        return this.getAttackState() != ATTACK_NONE;
    }

    public boolean isUltimateActive() {
        return this.getAttackState() == ATTACK_ULTIMATE;
    }

    /**
     * Server only. Ends the running attack first so startAttack begins from a clean state. Ability
     * indices 0..8 map to attack ids 1..9 (index + 1); index 9 spawns a mouth and starts nothing.
     * An unknown index only ends the running attack and optionally retargets.
     */
    public void debugForceAbility(int abilityIndex, @Nullable LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }
        if (this.getAttackState() != ATTACK_NONE) {
            this.finishAttack();
        }
        if (target != null && target.m_6084_()) {
            this.m_6710_(target);
        }
        int attack = switch (abilityIndex) {
            case 0 -> ATTACK_RICOCHET_BALL;
            case 1 -> ATTACK_CHAOS_BARRAGE;
            case 2 -> ATTACK_HOUSE_ALWAYS_WINS;
            case 3 -> ATTACK_WHIP;
            case 4 -> ATTACK_CLONE_GAMBLE;
            case 5 -> ATTACK_BLIND_BOX;
            case 6 -> ATTACK_SCYTHE;
            case 7 -> ATTACK_ENRAGE;
            case 8 -> ATTACK_ULTIMATE;
            case 9 -> {
                this.debugSpawnMouth(target);
                yield ATTACK_NONE;
            }
            default -> ATTACK_NONE;
        };
        if (attack != ATTACK_NONE) {
            this.startAttack(attack, target);
        }
    }


	private void debugSpawnMouth(@Nullable LivingEntity target) {
		// Does nothing during the ultimate. The mouth is placed at ground level under the live
		// target, or under the attack anchor when there is none, 0.035 above the heightmap top.
		if (!(this.m_9236_() instanceof ServerLevel level) || isUltimateActive()) {
			return;
		}
		Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor();
		double ground = groundY(level, center.f_82479_, center.f_82481_);
		com.pelsaria.entity.avelation.AvelationMouth mouth = ModEntities.AVELATION_MOUTH.get().m_20615_(level);
		if (mouth == null) {
			return;
		}
		mouth.m_7678_(center.f_82479_, ground + 0.035, center.f_82481_, 0.0F, 0.0F);
		// The two-argument configure is used only for a live target; otherwise the mouth gets only
		// the owner.
		if (target != null && target.m_6084_()) {
			mouth.configure(this, target);
		} else {
			mouth.configure(this);
		}
		level.m_7967_(mouth);
	}

	/** Debug entry that ends any attack, clears clones and cards, resets fight state and disables the AI. */
	public void debugEnterControlMode() {
		// Ends the attack and clones, drops the card field and zeroes every synced timer.
		// m_21557_(true) is the last step.
		if (getAttackState() != ATTACK_NONE) {
			finishAttack();
		}
		if (this.m_9236_() instanceof ServerLevel level) {
			cleanupClones(level);
		}
		clearCardField();
		f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
		f_19804_.m_135381_(DATA_DASH_TICKS, 0);
		f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, 0);
		f_19804_.m_135381_(DATA_REACTION_TICKS, 0);
		f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
		m_6842_(false);
		m_6710_(null);
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_21557_(true);
	}

    /**
     * Returns the cached card layout, rebuilding it when the seed, shuffle serial, center or phase changes.
     */
	public List<CardPlane> getCardPlanes() {
		// All inputs are synced, so client and server compute the same layout. The phase-two flag
		// is false during the ultimate, so an enraged ultimate still uses the ultimate layout.
		int seed = getCardSeed();
		int shuffleSerial = getCardShuffleSerial();
		Vec3 center = getCardCenter();
		boolean ultimate = isUltimateActive();
		boolean phaseTwo = isEnraged() && !ultimate;
		// The cache is keyed by the derived layout seed, not the raw card seed. Both values change
		// together, since cardLayoutSeed is a fixed XOR.
		int layoutSeed = cardLayoutSeed(seed);
		// A center move of more than 0.001 blocks (squared distance above 1.0E-6) counts as a new
		// field.
		if (cachedCards.isEmpty()
				|| cachedCardSeed != layoutSeed
				|| cachedCardShuffleSerial != shuffleSerial
				|| cachedCardCenter == null
				|| cachedCardCenter.m_82557_(center) > 1.0E-6
				|| cachedCardUltimate != ultimate
				|| cachedCardEnraged != phaseTwo) {
			// 20 cards in the ultimate, PHASE_TWO_CARD_COUNT when enraged outside it, and the
			// field default otherwise.
			int cardCount = ultimate ? 20 : phaseTwo ? PHASE_TWO_CARD_COUNT : AvelationCardField.DEFAULT_CARD_COUNT;
			List<CardPlane> base = AvelationCardField.generate(layoutSeed, center, cardCount, ultimate, phaseTwo);
			// The shuffle is applied to the freshly generated base before terrain clamping, so
			// jittered cards are also lifted clear of the ground.
			cachedCards = clampCardsAboveTerrain(shuffledCardLayout(base, shuffleSerial, seed));
			cachedCardSeed = layoutSeed;
			cachedCardShuffleSerial = shuffleSerial;
			cachedCardCenter = center;
			cachedCardUltimate = ultimate;
			cachedCardEnraged = phaseTwo;
			// A rebuild invalidates every cached ground height, since cards may have moved to new
			// columns.
			cachedCardGroundY = new double[cachedCards.size()];
			java.util.Arrays.fill(cachedCardGroundY, Double.NaN);
		}
		return cachedCards;
	}

    /** Rebuilds the layout as it was before the most recent shuffle. */
	public List<CardPlane> getPreviousCardPlanes() {
		// Rebuilds the layout with one fewer shuffle round, without touching the cache. A serial
		// of 0 means no shuffle has happened, so the current layout is returned.
		int serial = getCardShuffleSerial();
		if (serial <= 0) {
			return getCardPlanes();
		}
		boolean ultimate = isUltimateActive();
		boolean phaseTwo = isEnraged() && !ultimate;
		int cardCount = ultimate ? 20 : phaseTwo ? PHASE_TWO_CARD_COUNT : AvelationCardField.DEFAULT_CARD_COUNT;
		Vec3 center = getCardCenter();
		List<CardPlane> base = AvelationCardField.generate(cardLayoutSeed(getCardSeed()), center, cardCount, ultimate, phaseTwo);
		return clampCardsAboveTerrain(shuffledCardLayout(base, serial - 1, getCardSeed()));
	}

	/** Applies one seeded slot permutation per shuffle round, then jitters each card's pose at its new slot. */
	private static List<CardPlane> shuffledCardLayout(List<CardPlane> source, int shuffleSerial, int baseSeed) {
		// Serial 0 is the unshuffled base layout, and an empty list has nothing to permute.
		if (shuffleSerial <= 0 || source.isEmpty()) {
			return source;
		}
		// destinationSlots[i] holds the slot card i occupies after the rounds applied so far; it
		// starts as the identity.
		int[] destinationSlots = new int[source.size()];
		for (int i = 0; i < destinationSlots.length; i++) {
			destinationSlots[i] = i;
		}
		for (int round = 1; round <= shuffleSerial; round++) {
			int[] nextSlot = new int[source.size()];
			for (int i = 0; i < nextSlot.length; i++) {
				nextSlot[i] = i;
			}
			// Each round gets its own Random from fixed constants mixed with the base seed and the
			// round number. Round r is therefore the same permutation on both sides and in every
			// recomputation.
			Random permutation = new Random(0xD1B54A32D192ED03L ^ ((long)baseSeed * -7046029254386353131L)
					^ ((long)round * -7723592293110705685L));
			// j is drawn from 0..i-1, never i itself, so each round's permutation is a single
			// cycle and every card leaves its slot in that round; with 2 cards the round always
			// swaps them.
			for (int i = nextSlot.length - 1; i > 0; i--) {
				int j = permutation.nextInt(i);
				int swap = nextSlot[i];
				nextSlot[i] = nextSlot[j];
				nextSlot[j] = swap;
			}
			// Composes the new round onto the previous ones. If card 0 sat in slot 3 after round 1
			// and round 2 maps slot 3 to slot 5, card 0 ends in slot 5.
			for (int i = 0; i < destinationSlots.length; i++) {
				destinationSlots[i] = nextSlot[destinationSlots[i]];
			}
		}
		ArrayList<CardPlane> moved = new ArrayList<>(source.size());
		for (int cardIndex = 0; cardIndex < source.size(); cardIndex++) {
			CardPlane card = source.get(cardIndex);
			// The card keeps its own identity (index, suit) but takes the pose of the card that
			// originally held its destination slot.
			CardPlane destination = source.get(destinationSlots[cardIndex]);
			// The jitter seed depends on base seed, serial and card index. The same card gets a
			// different jitter in each shuffle, while both sides agree on it.
			long mix = 0x9E3779B97F4A7C15L
					^ ((long)baseSeed * -4658895280553007687L)
					^ ((long)shuffleSerial * -7723592293110705685L)
					^ ((long)card.index() * 7146057691288625177L);
			Random random = new Random(mix);
            // Offsets up to ±0.95 horizontally and ±0.675 vertically around the destination
            // center.
            Vec3 offset = new Vec3(
					(random.nextDouble() - 0.5) * 1.9,
					(random.nextDouble() - 0.5) * 1.35,
					(random.nextDouble() - 0.5) * 1.9
			);
			float yaw = destination.yaw() + (random.nextFloat() - 0.5F) * 70.0F;
			// Yaw varies by up to ±35 degrees, pitch by ±22 degrees clamped to ±74, and roll by
			// ±50 degrees.
			float pitch = Mth.m_14036_(destination.pitch() + (random.nextFloat() - 0.5F) * 44.0F, -74.0F, 74.0F);
			float roll = destination.roll() + (random.nextFloat() - 0.5F) * 100.0F;
			moved.add(AvelationCardField.withPose(card, destination.center().m_82549_(offset), yaw, pitch, roll));
		}
		return moved;
	}

	/** Lifts cards so they stay above both the terrain height and the field center. */
	private List<CardPlane> clampCardsAboveTerrain(List<CardPlane> source) {
		if (source.isEmpty()) {
			return source;
		}
		ArrayList<CardPlane> clamped = new ArrayList<>(source.size());
		Vec3 fieldCenter = getCardCenter();
		for (CardPlane card : source) {
			// Reads the heightmap column under the card center, so this depends on the level and
			// can differ if terrain differs between the two sides.
			double ground = this.m_9236_().m_6924_(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					Mth.m_14107_(card.center().f_82479_),
					Mth.m_14107_(card.center().f_82481_)
			);
			// Half the card's vertical span: the vertical components of its right and up axes
			// scaled by the half width and half height. A card standing upright with a vertical up
			// axis contributes exactly CARD_HALF_HEIGHT.
			double verticalExtent = Math.abs(card.right().f_82480_) * AvelationCardField.CARD_HALF_WIDTH
					+ Math.abs(card.up().f_82480_) * AvelationCardField.CARD_HALF_HEIGHT;
			// The bottom edge must clear both the ground and the field center by 0.14. With ground
			// 64, field center 65 and an extent of 0.7, any card center below 65.84 is raised to
			// 65.84.
			double minimumY = Math.max(ground + verticalExtent + 0.14, fieldCenter.f_82480_ + verticalExtent + 0.14);
			// Cards already high enough are kept as the same object; lower ones keep their pose
			// but get a new Y.
			if (card.center().f_82480_ >= minimumY) {
				clamped.add(card);
			} else {
				clamped.add(AvelationCardField.withPose(
						card,
						new Vec3(card.center().f_82479_, minimumY, card.center().f_82481_),
						card.yaw(),
						card.pitch(),
						card.roll()
				));
			}
		}
		return clamped;
	}

	private static int cardLayoutSeed(int baseSeed) {
		// Fixed XOR so the card layout seed differs from the raw synced card seed; the same input
		// always gives the same layout seed.
		return baseSeed ^ 0x6d2b79f5;
	}

	private void syncBossPresentation() {
		// Runs on every tick and on every health change. Max health is floored at 1 so the
		// division cannot fail, and the progress fraction is clamped to 0..1.
		bossEvent.m_6456_(isEnraged() ? BOSS_NAME_PHASE_TWO : BOSS_NAME);
		float max = Math.max(1.0F, m_21233_());
		float health = Mth.m_14036_(m_21223_(), 0.0F, max);
		bossEvent.m_142711_(Mth.m_14036_(health / max, 0.0F, 1.0F));
		// The bar shows only for a living, wild, non-summoned boss that is not weakened, which
		// mirrors the conditions in isBossMusicActive minus the combat check.
		bossEvent.m_8321_(m_6084_() && !isMysteryBoxSummon() && !LunarTaming.isTamed(this) && weakenedTicks <= 0);
	}

	/** Center of the card at the given (wrapped) index, or null when no card field is active. */
	@Nullable
	public Vec3 getCardTargetPoint(int index) {
		// The index wraps with floorMod, so any integer maps to a card; with 20 cards, index 23
		// gives card 3 and index -1 gives card 19.
		if (!hasActiveCardField()) {
			return null;
		}
		List<CardPlane> cards = getCardPlanes();
		if (cards.isEmpty()) {
			return null;
		}
		return cards.get(Math.floorMod(index, cards.size())).center();
	}

	public double getCardGroundY(CardPlane card) {
		// Called first so the cache and the ground array match the current layout before indexing.
		getCardPlanes();
		int index = card.index();
		// Cards outside the cached array's range, such as ones from a different layout, get a
		// fresh uncached heightmap lookup.
		if (index >= 0 && index < cachedCardGroundY.length) {
			double ground = cachedCardGroundY[index];
			if (Double.isNaN(ground)) {
				ground = this.m_9236_().m_6924_(
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						Mth.m_14107_(card.center().f_82479_),
						Mth.m_14107_(card.center().f_82481_)
				);
				cachedCardGroundY[index] = ground;
			}
			return ground;
		}
		return this.m_9236_().m_6924_(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Mth.m_14107_(card.center().f_82479_),
				Mth.m_14107_(card.center().f_82481_)
		);
	}

	private void invalidateCardCache() {
		// Resets every cache key to its "never built" value, so the next getCardPlanes call always
		// rebuilds.
		cachedCards = List.of();
		cachedCardSeed = Integer.MIN_VALUE;
		cachedCardShuffleSerial = Integer.MIN_VALUE;
		cachedCardCenter = null;
		cachedCardUltimate = false;
		cachedCardEnraged = false;
		cachedCardGroundY = new double[0];
	}

	/** Reflects a projectile's movement off the active card field, or returns null without a field or hit. */
	@Nullable
	public AvelationCardField.Reflection reflectOnCards(Vec3 from, Vec3 to, Vec3 velocity) {
		// Only a standing field reflects; during collapse projectiles pass through.
		if (!hasActiveCardField()) {
			return null;
		}
		// The cache is used as it stands; only an empty cache is rebuilt through getCardPlanes
		// here.
		if (cachedCards.isEmpty()) {
			cachedCards = getCardPlanes();
		}
		return AvelationCardField.reflect(cachedCards, from, to, velocity);
	}

	public void onCardBounce(CardPlane card, Vec3 point, int projectileKind) {
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// Only kind 0 projectiles during the ricochet attack reshuffle the field; other kinds and
		// other attacks just get the bounce effects.
		if (projectileKind == 0 && getAttackState() == ATTACK_RICOCHET_BALL) {
			triggerCardShuffle();
		}
		// Kind 0 bounces are louder and lower pitched (0.78 volume, 1.12 pitch) than other kinds
		// (0.65, 1.2).
		level.m_6263_(
				null,
				point.f_82479_,
				point.f_82480_,
				point.f_82481_,
				ModSounds.AVELATION_SFX_BALL_BOUNCE.get(),
				SoundSource.HOSTILE,
				projectileKind == 0 ? 0.78F : 0.65F,
				projectileKind == 0 ? 1.12F : 1.2F
		);
		// Eight star bursts alternating red and black by parity.
		for (int i = 0; i < 8; i++) {
			level.m_8767_(new StarParticleOptions((i & 1) == 0 ? red() : black(), 0.13F), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.22, 0.22, 0.22, 0.08);
		}
		AvelationVfx.ring(level, point, projectileKind == 0 ? 0.82 : 0.58, projectileKind == 0 ? 12 : 8, f_19797_ * 0.21, projectileKind == 0 ? 0.15F : 0.11F);
		if (projectileKind == 0) {
			AvelationVfx.radialBurst(level, point, 10, 0.22, 0.13F, card.index());
		}
		// The suit particle follows the card that was hit, so each bounce shows the card's suit.
		net.minecraft.core.particles.SimpleParticleType suitParticle = switch (card.suit()) {
			case HEART -> ModParticles.AVELATION_HEART.get();
			case DIAMOND -> ModParticles.AVELATION_DIAMOND.get();
			case CLUB -> ModParticles.AVELATION_CLUB.get();
			case SPADE -> ModParticles.AVELATION_SPADE.get();
		};
		level.m_8767_(suitParticle, point.f_82479_, point.f_82480_, point.f_82481_, 7, 0.22, 0.22, 0.22, 0.06);
	}

	private void triggerCardShuffle() {
		// No shuffle while the field is collapsing, missing, or still in a running shuffle.
		if (!hasActiveCardField() || getCardCollapseAge() > 0 || getCardShuffleTicks() > 0) {
			return;
		}
		f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, CARD_SHUFFLE_DURATION);
		// Increments the synced serial, then drops the cache so the next getCardPlanes composes
		// one more permutation round.
		f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, f_19804_.m_135370_(DATA_CARD_SHUFFLE_SERIAL) + 1);
		invalidateCardCache();
	}

	public void onOwnedProjectileFinished(UUID uuid) {
		// Only UUIDs this boss tracked are counted, which keeps the counter from going negative or
		// counting foreign projectiles.
		if (projectileUuids.remove(uuid)) {
			activeAttackProjectiles = Math.max(0, activeAttackProjectiles - 1);
		}
	}

	public void trackBlindBoxSummon(UUID uuid) {
		blindBoxSummons.add(uuid);
	}

	public boolean triggerRelicTransformation(Player owner) {
		// Server only, and only for the owner of a tamed boss that is not a mystery box summon and
		// still in phase one. Returns false without side effects otherwise.
		if (!(this.m_9236_() instanceof ServerLevel)
				|| !LunarTaming.isTamed(this)
				|| !LunarTaming.isOwner(this, owner)
				|| isMysteryBoxSummon()
				|| isEnraged()) {
			return false;
		}
		if (getAttackState() != ATTACK_NONE) {
			finishAttack();
		}
		// Mirrors the first lethal-hit branch of m_6469_. It clears the pending weaken, so an
		// ultimate later started by the relic does not weaken a tamed boss.
		enrageTriggered = true;
		ultimateUsed = false;
		pendingWeakenAfterUltimate = false;
		f_19804_.m_135381_(DATA_ENRAGED, true);
		applyPhaseTwoStats(true);
		startAttack(ATTACK_ENRAGE, m_5448_());
		return true;
	}

	public boolean triggerRelicChaosTheater(Player owner) {
		// Needs an enraged, tamed boss owned by the caller and no running ultimate.
		if (!(this.m_9236_() instanceof ServerLevel level)
				|| !LunarTaming.isTamed(this)
				|| !LunarTaming.isOwner(this, owner)
				|| isMysteryBoxSummon()
				|| !isEnraged()
				|| isUltimateActive()) {
			return false;
		}
		// Target fallback chain: the boss's own target, then owner.m_21188_(), then
		// owner.m_21214_(), then the nearest valid living entity within 32 blocks of the owner.
		// The final target may still be null, and tickUltimate then centers on the boss.
		LivingEntity target = m_5448_();
		if (target == null || !m_6779_(target)) {
			target = owner.m_21188_();
		}
		if (target == null || !m_6779_(target)) {
			target = owner.m_21214_();
		}
		if (target == null || !m_6779_(target)) {
			target = level.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(32.0), living -> living.m_6084_()
					&& living != owner
					&& m_6779_(living)).stream().min(Comparator.comparingDouble(owner::m_20280_)).orElse(null);
		}
		if (getAttackState() != ATTACK_NONE) {
			finishAttack();
		}
		// Marks the ultimate as used without setting pendingWeakenAfterUltimate, so this relic
		// ultimate ends without the weakened state.
		ultimateUsed = true;
		startAttack(ATTACK_ULTIMATE, target);
		return true;
	}

	public void markMysteryBoxSummon() {
		// Turns the boss into a small summon: phase two and domain flags are cleared, the bar is
		// hidden, maximum health and health become 20, and ultimateUsed is set true so the
		// lethal-hit chain in m_6469_ is skipped.
		f_19804_.m_135381_(DATA_MYSTERY_BOX_SUMMON, true);
		enrageTriggered = false;
		ultimateUsed = true;
		f_19804_.m_135381_(DATA_ENRAGED, false);
		f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
		f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
		f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
		bossEvent.m_8321_(false);
		AttributeInstance hp = m_21051_(Attributes.f_22276_);
		if (hp != null) {
			hp.m_22100_(20.0);
		}
		m_21153_(20.0F);
		f_21364_ = 0;
	}

	public boolean claimMysteryPotion(boolean healing) {
		// Each potion kind can be claimed once per blind box attack. The first claim returns true
		// and flips its flag, and later claims return false until a new blind box attack resets
		// them.
		if (healing) {
			if (mysteryHealthUsed) {
				return false;
			}
			mysteryHealthUsed = true;
			return true;
		}
		if (mysteryHarmUsed) {
			return false;
		}
		mysteryHarmUsed = true;
		return true;
	}

	public void onScytheDodged() {
		// The 18 ticks run down in tickSyncedCounters.
		f_19804_.m_135381_(DATA_REACTION_TICKS, 18);
	}

    @Override
    public void m_8119_() {
        // && binds tighter than ||, so this reads (client and client-frozen) or (server and
        // server-frozen). A frozen boss stops navigating and moving and skips the rest of the
        // update entirely.
        if (m_9236_().f_46443_ && DebugFreezeController.shouldFreezeClient(this)
                || !m_9236_().f_46443_ && DebugFreezeController.shouldFreezeServer(this)) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            return;
        }
        // Debug-controlled bosses are pinned before and after super.m_8119_, so movement applied
        // in between cannot carry them away.
        if (!m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
        }
        super.m_8119_();
        // Re-applies the balance controller once every 20 ticks of f_19797_; mystery box summons
        // keep their own stats.
        if (!m_9236_().f_46443_ && !isMysteryBoxSummon() && f_19797_ % 20 == 0) {
            BossBalanceController.ensureApplied(this);
        }
        if (!m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            DebugFreezeController.holdDebugPosition(this);
        }
        // Reapplied every update, and f_19789_ is zeroed, before the client returns; the rest runs
        // only on the server.
        m_20242_(true);
        f_19789_ = 0.0F;
        if (m_9236_().f_46443_) {
            return;
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Target selection runs before the weakened and tamed branches, and ensureWildPlayerTarget
        // itself returns early for tamed, weakened or summoned bosses.
        LunarTaming.prioritizeWildPlayer(this, m_21133_(Attributes.f_22277_));
        ensureWildPlayerTarget(level);

        // Weakened state: held at one health point, passive, until the final death fires.
        if (weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            m_20331_(false);
            m_21557_(false);
            // Health is pinned to exactly 1 each tick, and combat, target, navigation and velocity
            // are cleared. When weakenedTicks reaches 0 after the decrement, forceFinalDeath runs
            // on this same tick.
            if (m_21223_() != 1.0F) {
                m_21153_(1.0F);
            }
            weakenedTicks--;
            f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
            m_6710_(null);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            syncBossPresentation();
            // Particles every fourth tick, when the low two bits of the counter are zero.
            if ((weakenedTicks & 3) == 0) {
                level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 2.0D, m_20189_(), 2, 0.35D, 0.32D, 0.35D, 0.02D);
                level.m_8767_(new StarParticleOptions(red(), 0.18F), m_20185_(), m_20227_(0.65D), m_20189_(), 3, 0.38D, 0.58D, 0.38D, 0.04D);
            }
            if (weakenedTicks <= 0) {
                forceFinalDeath(m_269291_().m_287172_());
            }
            return;
        }
        if (LunarTaming.isTamed(this)) {
            // Tamed upkeep runs first and the update then continues, so a tamed boss can still
            // attack a target chosen by updateTamedOwnerTarget.
            LunarTaming.tickTameableBossRegen(this);
            updateTamedOwnerTarget();
            tickTamedStringExecution(level);
        }

        // Under debug control the running attack still advances, but no new attack is chosen and
        // spawn presentation is skipped. The boss is pinned again before returning.
        if (DebugFreezeController.isDebugControlled(this)) {
            m_21557_(true);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            tickVoiceController();
            syncBossPresentation();
            tickSyncedCounters();
            tickSummonCleanup(level);
            tickCardCollapse(level);
            containCardFieldPlayers(level);
            if (getSpawnPresentationTicks() > 0) {
                f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            }
            if (getAttackState() != ATTACK_NONE) {
                LivingEntity committed = resolveAttackTarget(level);
                // During the hidden phase of the clone gamble the boss does not turn toward the
                // target, so its yaw does not give away the correct clone.
                if (committed != null && committed.m_6084_() && (getAttackState() != ATTACK_CLONE_GAMBLE || !m_20145_())) {
                    faceTarget(committed);
                }
                tickAttack(level, committed);
            } else {
                m_6710_(null);
                f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
            }
            DebugFreezeController.holdDebugPosition(this);
            return;
        }
        tickVoiceController();
        if (idleVoiceDelay > 0) {
            idleVoiceDelay--;
        }
        // Combat means presentation, an attack in progress, or a live target. The synced flag is
        // written only when this value changes.
        boolean combatNow = getSpawnPresentationTicks() > 0 || getAttackState() != ATTACK_NONE
                || m_5448_() != null && m_5448_().m_6084_();
        if (f_19804_.m_135370_(DATA_COMBAT_ACTIVE) != combatNow) {
            f_19804_.m_135381_(DATA_COMBAT_ACTIVE, combatNow);
        }
        // Sparkles every fourth tick once the presentation is over.
        if (combatNow && getSpawnPresentationTicks() <= 0 && (f_19797_ & 3) == 0) {
            emitCombatSparkles(level);
        }
        syncBossPresentation();
        tickSyncedCounters();
        tickSummonCleanup(level);
        tickCardCollapse(level);
        containCardFieldPlayers(level);
        trackTargetChange();

        // While presenting, the boss stays still and nothing else runs, including attack choice.
        if (getSpawnPresentationTicks() > 0) {
            tickWickedAppearance(level);
            m_20334_(0.0D, 0.0D, 0.0D);
            return;
        }
        // Mouths spawn only in phase two and regardless of whether an attack is running.
        if (isEnraged()) {
            tickDevouringMouthHazard(level);
        }

        LivingEntity committed = resolveAttackTarget(level);
        // An attack in progress owns the rest of the update; hover, dash and attack choice wait
        // until finishAttack clears the state.
        if (getAttackState() != ATTACK_NONE) {
            if (committed != null && committed.m_6084_() && (getAttackState() != ATTACK_CLONE_GAMBLE || !m_20145_())) {
                faceTarget(committed);
            }
            tickAttack(level, committed);
            return;
        }

        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            faceTarget(target);
            tickHoverAndDash(level, target);
            // The cooldown counts down only in the branches below; it is frozen while an attack
            // runs.
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (attackCooldown <= 0) {
                chooseAttack(level, target);
            }
        } else {
            if (LunarTaming.isTamed(this)) {
                tickTamedFollow();
            } else {
                tickIdleFloat();
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            // Idle lines play only in phase one, only without a target, and only when no other
            // voice is cooling down or queued.
            if (!isEnraged() && idleVoiceDelay <= 0 && voiceCooldownTicks <= 0) {
                playVoice(ModSounds.AVELATION_VOICE_IDLE_P1.get(), 83);
                idleVoiceDelay = 360 + f_19796_.m_188503_(260);
            }
        }
    }

    /**
     * Decrements each positive synced timer by one, so each one stops at 0.
     */
    private void tickSyncedCounters() {
        if (f_19804_.m_135370_(DATA_DASH_TICKS) > 0) {
            f_19804_.m_135381_(DATA_DASH_TICKS, f_19804_.m_135370_(DATA_DASH_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_TARGET_ACQUIRE_TICKS) > 0) {
            f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, f_19804_.m_135370_(DATA_TARGET_ACQUIRE_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_REACTION_TICKS) > 0) {
            f_19804_.m_135381_(DATA_REACTION_TICKS, f_19804_.m_135370_(DATA_REACTION_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_CARD_SHUFFLE_TICKS) > 0) {
            f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, f_19804_.m_135370_(DATA_CARD_SHUFFLE_TICKS) - 1);
        }
    }

    private void trackTargetChange() {
        LivingEntity target = m_5448_();
        UUID now = target != null && target.m_6084_() ? target.m_20148_() : null;
        // Only a change to a new non-null target starts the 16-tick acquire timer; losing a target
        // updates the stored UUID silently.
        if (!Objects.equals(now, previousTargetUuid)) {
            previousTargetUuid = now;
            if (now != null) {
                f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, 16);
            }
        }
    }

    private void tickWickedAppearance(ServerLevel level) {
        int remaining = getSpawnPresentationTicks();
        // elapsed runs from 0 on the first tick to 71 on the last with the 72-tick default, so the
        // start sounds play once.
        int elapsed = SPAWN_PRESENTATION_TICKS - remaining;
        if (elapsed == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_SPAWN_START.get(), SoundSource.HOSTILE, 0.58F, 0.62F);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_SCYTHE_SPAWN.get(), SoundSource.HOSTILE, 0.82F, 1.0F);
        }
        if ((elapsed & 1) == 0) {
            // Particle bursts on even elapsed ticks: 4 stars each during the first 30 ticks, then
            // 8.
            int count = elapsed < 30 ? 4 : 8;
            for (int i = 0; i < count; i++) {
                boolean useRed = ((elapsed + i) & 1) == 0;
                double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
                double radius = 0.5D + f_19796_.m_188500_() * 2.9D;
                level.m_8767_(new StarParticleOptions(useRed ? red() : black(), 0.15F + f_19796_.m_188501_() * 0.11F),
                        m_20185_() + Math.cos(angle) * radius,
                        m_20186_() + 0.20D + f_19796_.m_188500_() * 3.30D,
                        m_20189_() + Math.sin(angle) * radius,
                        1, 0.015D, 0.025D, 0.015D, 0.0D);
            }
        }
        f_19804_.m_135381_(DATA_SPAWN_TICKS, Math.max(0, remaining - 1));
        // remaining == 1 is the final tick: the end sound plays and the first attack waits 42
        // ticks.
        if (remaining == 1) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_SPAWN_END.get(), SoundSource.HOSTILE, 0.58F, 0.68F);
            attackCooldown = 42;
        }
    }

    private void tickHoverAndDash(ServerLevel level, LivingEntity target) {
        if (dashCooldown > 0) {
            dashCooldown--;
        }
        // dx and dz point from the target to the boss, so the boss hovers on its current side of
        // the target.
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // A boss directly above its target has no horizontal direction; +X is used so the division
        // below is safe.
        if (horizontal < 0.01D) {
            dx = 1.0D;
            dz = 0.0D;
            horizontal = 1.0D;
        }
        double preferred = isEnraged()
                ? LiveVariableController.get(this, "hover_distance_enraged", 6.2F)
                : LiveVariableController.get(this, "hover_distance", 7.3F);
        // The desired point lies on the target-to-boss line at the preferred distance. With the
        // boss 10 blocks east and a preferred 7.3, it is 7.3 blocks east, and the correction is
        // 2.7 × 0.055 ≈ 0.15 per tick westward.
        double desiredX = target.m_20185_() + dx / horizontal * preferred;
        double desiredZ = target.m_20189_() + dz / horizontal * preferred;
        // Height above the target plus a slow ±0.22 bob; the entity id offsets the phase so
        // several bosses do not bob in sync.
        double desiredY = target.m_20186_() + (isEnraged()
                ? LiveVariableController.get(this, "hover_height_enraged", 2.25F)
                : LiveVariableController.get(this, "hover_height", 1.9F))
                + Math.sin((f_19797_ + m_19879_()) * 0.075D) * 0.22D;
        double followStrength = LiveVariableController.get(this, "hover_follow_strength", 0.055F);
        double maxHoverSpeed = LiveVariableController.get(this, "hover_max_speed", 0.48F);
        Vec3 correction = new Vec3(desiredX - m_20185_(), desiredY - m_20186_(), desiredZ - m_20189_())
                .m_82490_(followStrength);
        // Keeps 78% of the previous velocity and adds the correction, then caps the speed at
        // hover_max_speed (default 0.48).
        Vec3 current = m_20184_().m_82490_(0.78D).m_82549_(correction);
        if (current.m_82553_() > maxHoverSpeed) {
            current = current.m_82541_().m_82490_(maxHoverSpeed);
        }
        m_20256_(current);

        // Occasional sideways dash around the target.
        float dashChance = isEnraged()
                ? LiveVariableController.get(this, "dash_chance_enraged", 0.19F)
                : LiveVariableController.get(this, "dash_chance", 0.12F);
        // The dash roll happens on every tick once the cooldown is 0, at 12% per tick in phase one
        // or 19% enraged by default.
        if (dashCooldown <= 0 && f_19796_.m_188501_() < dashChance) {
            double side = f_19796_.m_188499_() ? 1.0D : -1.0D;
            Vec3 radial = new Vec3(dx / horizontal, 0.0D, dz / horizontal);
            // Perpendicular to the radial direction, on a random side.
            Vec3 tangent = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_).m_82490_(side);
            double sideMin = LiveVariableController.get(this, "dash_side_min", 4.2F);
            double sideSpan = LiveVariableController.get(this, "dash_side_span", 2.6F);
            // Destination: the preferred hover point, shifted sideways 4.2 to 6.8 blocks by
            // default and raised 1.65 to 2.5 blocks above the target.
            Vec3 destination = target.m_20182_()
                    .m_82549_(radial.m_82490_(preferred))
                    .m_82549_(tangent.m_82490_(sideMin + f_19796_.m_188500_() * sideSpan))
                    .m_82520_(0.0D, 1.65D + f_19796_.m_188500_() * 0.85D, 0.0D);
            // A blocked destination cancels the dash, but the cooldown below is still reset.
            if (isSafeBossDestination(level, destination)) {
                Vec3 dash = destination.m_82546_(m_20182_());
                if (dash.m_82556_() > 0.1D) {
                    double dashSpeed = isEnraged()
                            ? LiveVariableController.get(this, "dash_speed_enraged", 1.28F)
                            : LiveVariableController.get(this, "dash_speed", 1.1F);
                    m_20256_(dash.m_82541_().m_82490_(dashSpeed));
                    f_19804_.m_135381_(DATA_DASH_TICKS, 9);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_DASH.get(), SoundSource.HOSTILE, 0.42F, 0.84F);
                }
            }
            int dashMin = LiveVariableController.getInt(this, isEnraged() ? "dash_cooldown_enraged_min" : "dash_cooldown_min", isEnraged() ? 24 : 34);
            int dashSpan = LiveVariableController.getInt(this, isEnraged() ? "dash_cooldown_enraged_span" : "dash_cooldown_span", isEnraged() ? 22 : 34);
            // Default cooldown is 34..67 ticks in phase one and 24..45 enraged; a span of 0 or
            // less gives exactly the minimum.
            dashCooldown = dashMin + (dashSpan <= 0 ? 0 : f_19796_.m_188503_(dashSpan));
        }
    }

    private void ensureWildPlayerTarget(ServerLevel level) {
        if (isMysteryBoxSummon() || LunarTaming.isTamed(this) || weakenedTicks > 0) {
            return;
        }
        LivingEntity current = m_5448_();
        // A current target that is a live player passing the m_5833_ and m_7500_ checks is kept;
        // any other current target is dropped before the search.
        if (current instanceof Player player && player.m_6084_() && !player.m_5833_() && !player.m_7500_()) {
            return;
        }
        if (current != null) {
            m_6710_(null);
        }
        Player nearest = null;
        double best = m_21133_(Attributes.f_22277_);
        // best holds a squared distance so it can be compared with m_20280_ directly. With the
        // base range of 76, players within 76 blocks qualify.
        best *= best;
        for (Player player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                continue;
            }
            double d = m_20280_(player);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest != null) {
            m_6710_(nearest);
        }
    }

    private void tickIdleFloat() {
        // A tiny vertical push (up to ±0.018 per tick) on 82% of the previous velocity, which
        // damps drift into a gentle bob.
        double targetY = 0.018D * Math.sin((f_19797_ + m_19879_()) * 0.09D);
        m_20256_(m_20184_().m_82490_(0.82D).m_82520_(0.0D, targetY, 0.0D));
    }

    private void updateTamedOwnerTarget() {
        if (!LunarTaming.isTamed(this)) {
            return;
        }
        // A staying pet drops its target; a wandering one keeps whatever target it has.
        if (LunarTaming.isStaying(this)) {
            m_6710_(null);
            return;
        }
        if (LunarTaming.isWandering(this)) {
            return;
        }

        LivingEntity current = m_5448_();
        if (current != null && !m_6779_(current)) {
            m_6710_(null);
        }

        Player owner = LunarTaming.getOwner(this);
        if (owner == null) {
            return;
        }
        // Prefers owner.m_21188_(), then owner.m_21214_(). A candidate is set only if valid and
        // within the range attribute; otherwise the current target stays.
        LivingEntity candidate = owner.m_21188_();
        if (candidate == null || !m_6779_(candidate)) {
            candidate = owner.m_21214_();
        }
        if (candidate != null && m_6779_(candidate) && candidate.m_20280_(this) <= m_21133_(Attributes.f_22277_) * m_21133_(Attributes.f_22277_)) {
            m_6710_(candidate);
        }
    }

    private void tickTamedStringExecution(ServerLevel level) {
        // Runs every tenth tick, outside the ultimate and not while wandering.
        if (f_19797_ % 10 != 0 || isUltimateActive() || LunarTaming.isWandering(this)) {
            return;
        }
        Player owner = LunarTaming.getOwner(this);
        if (owner == null || !owner.m_6084_()) {
            return;
        }
        // Nearest weak mob currently targeting the owner.
        Mob candidate = level.m_6443_(Mob.class, owner.m_20191_().m_82377_(18.0D, 10.0D, 18.0D),
                        mob -> mob.m_6084_()
                                && mob != this
                                && mob.m_5448_() == owner
                                && mob.m_21233_() <= 15.0F
                                && !(mob instanceof LunarMob)
                                && m_6779_(mob)
                                && !AvelationEvents.isSummon(mob)
                                && !mob.getPersistentData().m_128471_("PelsaRiaAvelationExecutionActive")).stream()
                .min(Comparator.comparingDouble(owner::m_20280_))
                .orElse(null);
        // At most one execution starts per check; a mob whose persistent data shows an active
        // execution is skipped, so the same mob is not picked twice.
        if (candidate != null) {
            AvelationExecution.start(level, candidate, this, false);
        }
    }

    private void tickTamedFollow() {
        // A wandering pet is left alone. With no owner, or while staying, velocity just decays to
        // 55% per tick.
        if (LunarTaming.isWandering(this)) {
            return;
        }
        Player owner = LunarTaming.getOwner(this);
        if (owner == null || LunarTaming.isStaying(this)) {
            m_20256_(m_20184_().m_82490_(0.55D));
            return;
        }
        double distance = m_20270_(owner);
        // Beyond 40 blocks the boss teleports 1.8 blocks opposite owner.m_20154_() and 1.4 up,
        // with no velocity.
        if (distance > 40.0D) {
            Vec3 destination = owner.m_20182_()
                    .m_82549_(owner.m_20154_().m_82490_(-1.8D))
                    .m_82520_(0.0D, 1.4D, 0.0D);
            m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            m_20256_(Vec3.f_82478_);
        } else if (distance > 5.0D) {
            Vec3 destination = owner.m_20182_().m_82520_(0.0D, 1.75D, 0.0D);
            Vec3 motion = destination.m_82546_(m_20182_());
            if (motion.m_82556_() > 0.01D) {
                // Between 5 and 40 blocks it flies toward a point 1.75 above the owner at
                // min(0.62, distance × 0.065); at 8 blocks that is 0.52, and the cap applies from
                // about 9.5 blocks.
                m_20256_(motion.m_82541_().m_82490_(Math.min(0.62D, distance * 0.065D)));
            }
        } else {
            tickIdleFloat();
        }
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Tamed: wandering limits targets to LunarGoals.isValidWanderHostile, and the owner,
        // allies of the owner (owner.m_7307_), pets sharing the owner and the owner's own
        // Avelation summons are excluded.
        if (LunarTaming.isTamed(this)) {
            Player owner = LunarTaming.getOwner(this);
            if (LunarTaming.isWandering(this) && !LunarGoals.isValidWanderHostile(this, target)) {
                return false;
            }
            return LunarTaming.isValidPetAttackTarget(this, target)
                    && !LunarTaming.sharesOwner(this, target)
                    && (owner == null || !AvelationEvents.isOwnedSummonOf(owner.m_20148_(), target))
                    && (owner == null || (target != owner && !owner.m_7307_(target)));
        }
        // A wild boss only targets live players that pass the m_5833_ and m_7500_ checks and the
        // superclass check. A mystery box summon uses only the superclass check.
        if (!isMysteryBoxSummon()) {
            return target instanceof Player player
                    && player.m_6084_()
                    && !player.m_5833_()
                    && !player.m_7500_()
                    && super.m_6779_(target);
        }
        return super.m_6779_(target);
    }

    private boolean isSafeBossDestination(ServerLevel level, Vec3 position) {
        // Moves this entity's bounding box to the candidate position, grows it by 0.15 sideways
        // and 0.02 vertically, and asks the level whether that box is free for this entity.
        AABB moved = m_6972_(m_20089_()).m_20384_(position.f_82479_, position.f_82480_, position.f_82481_).m_82377_(0.15D, 0.02D, 0.15D);
        return level.m_45756_(this, moved);
    }

    private void faceTarget(LivingEntity target) {
        // The look controller is aimed first; then the body yaw is blended toward the target with
        // factor 0.35 each call, so a full turn takes several ticks.
        m_21563_().m_24960_(target, 35.0F, 30.0F);
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        if (dx * dx + dz * dz > 0.001D) {
            // Yaw from atan2 of the horizontal offset minus 90 degrees. Targets within about 0.03
            // blocks horizontally are skipped to avoid an undefined angle.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / Math.PI)) - 90.0F;
            m_146922_(Mth.m_14189_(0.35F, m_146908_(), yaw));
            f_20883_ = m_146908_();
            m_5616_(m_146908_());
        }
    }

    private void chooseAttack(ServerLevel level, LivingEntity target) {
        List<Integer> choices = new ArrayList<Integer>(List.of(
                ATTACK_RICOCHET_BALL,
                ATTACK_CHAOS_BARRAGE,
                ATTACK_HOUSE_ALWAYS_WINS,
                ATTACK_WHIP,
                ATTACK_CLONE_GAMBLE,
                ATTACK_BLIND_BOX,
                ATTACK_SCYTHE
        ));
        // A mystery box summon only draws from house-always-wins, whip and scythe. Excluding the
        // last attack usually leaves two, e.g. house-always-wins and scythe after a whip.
        if (isMysteryBoxSummon()) {
            choices.remove(Integer.valueOf(ATTACK_RICOCHET_BALL));
            choices.remove(Integer.valueOf(ATTACK_CHAOS_BARRAGE));
            choices.remove(Integer.valueOf(ATTACK_CLONE_GAMBLE));
            choices.remove(Integer.valueOf(ATTACK_BLIND_BOX));
        }
        if (LunarTaming.isTamed(this)) choices.remove(Integer.valueOf(ATTACK_CLONE_GAMBLE));
        choices.remove(Integer.valueOf(lastAttack));
        // If exclusions emptied the pool, scythe is used, which also keeps the random index below
        // from failing on size 0.
        if (choices.isEmpty()) choices.add(ATTACK_SCYTHE);
        int selected = choices.get(f_19796_.m_188503_(choices.size()));
        startAttack(selected, target);
    }

    private void startAttack(int attack, @Nullable LivingEntity target) {
        // Attacks a tamed or summoned boss must not use are remapped to scythe, so debug and relic
        // callers cannot bypass these limits.
        if (LunarTaming.isTamed(this) && attack == ATTACK_CLONE_GAMBLE) attack = ATTACK_SCYTHE;
        if (isMysteryBoxSummon() && (attack == ATTACK_RICOCHET_BALL
                || attack == ATTACK_CHAOS_BARRAGE
                || attack == ATTACK_CLONE_GAMBLE
                || attack == ATTACK_BLIND_BOX
                || attack == ATTACK_ENRAGE
                || attack == ATTACK_ULTIMATE)) attack = ATTACK_SCYTHE;
        // A leftover field from the previous attack is removed, restoring its floor, before any
        // new state is written.
        if (hasActiveCardField() || getCardCollapseAge() > 0) clearCardField();
        if (attack == ATTACK_BLIND_BOX) {
            mysteryHealthUsed = false;
            mysteryHarmUsed = false;
        }
        f_19804_.m_135381_(DATA_ATTACK, attack);
        f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        // A fresh seed per attack; all seeded patterns of this attack derive from it.
        int seed = f_19796_.m_188502_();
        f_19804_.m_135381_(DATA_ATTACK_SEED, seed);
        attackTargetUuid = target != null ? target.m_20148_() : null;
        Vec3 anchor = target != null ? target.m_20182_() : m_20182_();
        f_19804_.m_135381_(DATA_ANCHOR_X, (float) anchor.f_82479_);
        f_19804_.m_135381_(DATA_ANCHOR_Y, (float) anchor.f_82480_);
        f_19804_.m_135381_(DATA_ANCHOR_Z, (float) anchor.f_82481_);
        // The boss stops for the attack start, and all per-attack bookkeeping (projectile
        // tracking, whip, clone) is reset so nothing leaks from the previous attack.
        m_20256_(Vec3.f_82478_);
        lastAttack = attack;
        activeAttackProjectiles = 0;
        projectileUuids.clear();
        whipVictimUuid = null;
        whipSlamDone = false;
        whipSlamAge = 0;
        cloneResolved = false;
        cloneCorrect = false;
        cloneResolutionAge = 0;
        f_19804_.m_135381_(DATA_CLONE_RESOLUTION, 0);
        if (attack == ATTACK_CLONE_GAMBLE) {
            // Starts visible; tickCloneGamble hides the boss at age 22.
            m_6842_(false);
            f_19804_.m_135381_(DATA_CLONE_POSE, f_19796_.m_188503_(8));
        }
        // Enrage and ultimate have their own voice handling inside their tick routines.
        if (attack != ATTACK_ENRAGE && attack != ATTACK_ULTIMATE) playAttackVoice(attack);
    }

    private void finishAttack() {
        int finished = getAttackState();
        // A field still up or collapsing is removed; for the clone gamble, clones are removed and
        // the boss is unhidden.
        if (hasActiveCardField() || getCardCollapseAge() > 0) clearCardField();
        if (finished == ATTACK_CLONE_GAMBLE) {
            m_6842_(false);
            if (m_9236_() instanceof ServerLevel server) cleanupClones(server);
        }
        f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        attackTargetUuid = null;
        whipVictimUuid = null;
        // Base cooldowns: 40..61 enraged or 55..84 otherwise; clone gamble 105..135 or 125..160;
        // blind box adds 60; enrage 28; ultimate 50. The balance controller gets the final say.
        int baseCooldown = isEnraged() ? 40 + f_19796_.m_188503_(22) : 55 + f_19796_.m_188503_(30);
        if (finished == ATTACK_CLONE_GAMBLE) baseCooldown = isEnraged() ? 105 + f_19796_.m_188503_(31) : 125 + f_19796_.m_188503_(36);
        if (finished == ATTACK_BLIND_BOX) baseCooldown += 60;
        if (finished == ATTACK_ENRAGE) baseCooldown = 28;
        if (finished == ATTACK_ULTIMATE) baseCooldown = 50;
        attackCooldown = BossBalanceController.cooldown(this, finished, baseCooldown);
    }

    private void tickAttack(ServerLevel level, @Nullable LivingEntity target) {
        // The age is advanced and stored before dispatch, so the routines see 1 on their first
        // tick. Velocity is zeroed here, and any routine that moves sets it again afterward.
        int age = getAttackAge() + 1;
        f_19804_.m_135381_(DATA_ATTACK_AGE, age);
        m_20256_(Vec3.f_82478_);
        switch (getAttackState()) {
            case ATTACK_RICOCHET_BALL -> tickRicochetBall(level, target, age);
            case ATTACK_CHAOS_BARRAGE -> tickChaosBarrage(level, target, age);
            case ATTACK_HOUSE_ALWAYS_WINS -> tickHouseAlwaysWins(level, age);
            case ATTACK_WHIP -> tickWhip(level, target, age);
            case ATTACK_CLONE_GAMBLE -> tickCloneGamble(level, age);
            case ATTACK_BLIND_BOX -> tickBlindBox(level, target, age);
            case ATTACK_SCYTHE -> tickScythe(level, target, age);
            case ATTACK_ENRAGE -> tickEnrage(level, age);
            case ATTACK_ULTIMATE -> tickUltimate(level, target, age);
            // Unknown ids end at once.
            default -> finishAttack();
        }
    }

    private void tickRicochetBall(ServerLevel level, @Nullable LivingEntity target, int age) {
        // Timeline: wind-up at 8, field at 38, throw at 80 (and 112 enraged), card snap once
        // projectiles are gone after the last throw + 98, finish after + 100, and a hard stop
        // after 340.
        if (age == 8) { play(level, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.78F, 1.0F); emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0)); }
        if (age >= 8 && age < 38 && age % 3 == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.82, 0.92), age, 0.44 + age * 0.008, 1.05, 3, 0.11F);
        }
        if (age == 38) {
            startCardField(level, target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor());
            AvelationVfx.casinoCrown(level, getCardCenter().m_82520_(0.0, 0.16, 0.0), AvelationCardField.boundaryRadius(false) * 0.78, getAttackSeed() * 0.01, 0.15F);
        }
        // Enraged bosses throw a second ball 32 ticks after the first, with personality 1.
        int[] launches = isEnraged() ? new int[]{80, 112} : new int[]{80};
        for (int i = 0; i < launches.length; ++i) {
            if (age == launches[i] - 12) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.78F, 1.0F);
            if (age >= launches[i] - 10 && age < launches[i] && (age & 1) == 0) {
                // On even ages in the ten ticks before a launch, the ring shrinks toward the boss:
                // radius 1.54 at age 70 and 0.62 at age 78 for the launch at 80.
                double radius = 0.38 + (launches[i] - age) * 0.12;
                AvelationVfx.ring(level, m_20182_().m_82520_(0.0, 1.7, 0.0), radius, 12, age * 0.27, 0.11F);
            }
            if (age == launches[i]) {
                playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.72F, 1.0F);
                launchBall(level, target, i);
            }
        }
        int lastLaunch = launches[launches.length - 1];
        // The field collapses only after every tracked ball has reported finished; the 340 cap
        // ends the attack even if one never does.
        if (age > lastLaunch + 98 && activeAttackProjectiles <= 0 && hasActiveCardField()) snapCards(level);
        // Finishes only once the collapse has cleared the field.
        if (age > lastLaunch + 100 && !isCardFieldVisible()) finishAttack();
        if (age > 340) { clearCardField(); finishAttack(); }
    }

    private void launchBall(ServerLevel level, @Nullable LivingEntity target, int personality) {
        AvelationProjectile projectile = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
        if (projectile == null) return;
        Vec3 origin = m_20182_().m_82520_(0.0, 1.45 + (personality == 2 ? 0.65 : 0.25), 0.0);
        int cardCount = hasActiveCardField() ? getCardPlanes().size() : 0;
        // Each ball first aims at card (personality × 3) mod count: card 0 for the first ball,
        // card 3 for the second. Without a field it aims at the target's m_146892_ point or 1
        // block above the anchor.
        int initialCard = cardCount <= 0 ? 0 : Math.floorMod(personality * 3, cardCount);
        Vec3 cardAim = getCardTargetPoint(initialCard);
        Vec3 aim = cardAim != null ? cardAim.m_82546_(origin)
                : target != null && target.m_6084_() ? target.m_146892_().m_82546_(origin)
                : getAttackAnchor().m_82520_(0.0, 1.0, 0.0).m_82546_(origin);
        // A degenerate aim falls back to m_20154_().
        if (aim.m_82556_() < 0.01) aim = m_20154_();
        double speed = isEnraged() ? 0.88 : 0.74;
        Vec3 velocity = aim.m_82541_().m_82490_(speed);
        // Personality 1 is tilted slightly upward and renormalized to the same speed.
        if (personality == 1) velocity = velocity.m_82520_(0.0, 0.1, 0.0).m_82541_().m_82490_(speed);
        if (personality == 2) velocity = velocity.m_82524_(0.1F).m_82541_().m_82490_(speed * 1.04);
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        // With a field, one scripted bounce per card; without one, 9 bounces, or 12 when enraged.
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : (isEnraged() ? 12 : 9);
        projectile.configure(this, 0, personality, velocity, isEnraged() ? 4.5F : 3.75F, 170, scriptedBounces);
        // Each ball gets its own route seed from the attack seed and personality, so two balls
        // take different card routes.
        projectile.enableShuffledRicochetRoute(initialCard, getAttackSeed() ^ ((personality + 1) * 1597463007));
        // Only a projectile that was actually added is counted, so activeAttackProjectiles matches
        // what can later report back.
        if (level.m_7967_(projectile)) trackProjectile(projectile);
        AvelationVfx.impact(level, origin, 0.72, getAttackSeed() + personality, false);
        if (cardAim != null) AvelationVfx.ribbonLine(level, origin, cardAim, 13, 0.105F, 0.1, personality);
        playAt(level, origin, ModSounds.AVELATION_SFX_RICOCHET_THROW.get(), 0.92F, 1.0F);
    }

    private void tickChaosBarrage(ServerLevel level, @Nullable LivingEntity target, int age) {
        // Timeline: wind-up 7..33, field at 34, indicator sounds at 46 and 58, nine objects every
        // 10 ticks from 58 to 138, rings every 12 ticks up to 148, snap after 218 once projectiles
        // are gone, finish after 220, hard stop after 350.
        if (age == 7) { play(level, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.72F, 1.0F); emitStarSigil(level, m_20182_().m_82520_(0.0, 1.4, 0.0)); }
        if (age >= 7 && age < 34 && age % 3 == 1) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.35, 0.0), age, 0.72, 2.25, 4, 0.1F);
        }
        if (age == 34) startCardField(level, target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor());
        if (age == 46) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.78F, 1.0F);
        if (age == 58) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.72F, 1.0F);
        if (age >= 58 && age <= 138 && (age - 58) % 10 == 0) {
            // Launch index 0 at age 58 up to 8 at age 138.
            int index = (age - 58) / 10;
            launchChaosObject(level, target, index);
        }
        if (age >= 58 && age <= 148 && age % 12 == 0) {
            AvelationVfx.ring(level, getCardCenter().m_82520_(0.0, 0.18, 0.0), 2.4 + (age % 36) * 0.11, 18, -age * 0.16, 0.095F);
        }
        if (age > 218 && activeAttackProjectiles <= 0 && hasActiveCardField()) snapCards(level);
        if (age > 220 && !isCardFieldVisible()) finishAttack();
        if (age > 350) { clearCardField(); finishAttack(); }
    }

    private void launchChaosObject(ServerLevel level, @Nullable LivingEntity target, int index) {
        // The seed depends on attack seed and index, so each object's kind and variant are fixed
        // once the attack starts.
        Random seeded = new Random(getAttackSeed() * 31L + index * 99877L);
        int roll = seeded.nextInt(100);
        // Roll 0..99: below 8 gives kind 2, 8..14 kind 3, 15..22 kind 4, and the remaining 77
        // values kind 1.
        int kind = roll < 8 ? 2
                : roll < 15 ? 3
                : roll < 23 ? 4
                : 1;
        int variant = seeded.nextInt(10);
        AvelationProjectile projectile = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
        if (projectile == null) return;
        // Launch height cycles through 1.1, 1.38 and 1.66 by index.
        Vec3 origin = m_20182_().m_82520_(0.0, 1.1 + (index % 3) * 0.28, 0.0);
        int cardCount = hasActiveCardField() ? getCardPlanes().size() : 0;
        // Each object starts at a different step of the field's bounce order, offset by 5 per
        // launch from a seed-based start.
        int routeStep = cardCount <= 0 ? 0 : Math.floorMod(getAttackSeed() + index * 5, cardCount);
        int initialCard = cardCount <= 0 ? 0 : AvelationCardField.bounceOrder(cardCount)[routeStep];
        Vec3 cardAim = getCardTargetPoint(initialCard);
        Vec3 aimPoint = cardAim != null ? cardAim : target != null && target.m_6084_() ? target.m_146892_() : getAttackAnchor().m_82520_(0.0, 1.0, 0.0);
        Vec3 direction = aimPoint.m_82546_(origin);
        if (direction.m_82556_() < 0.01) direction = m_20154_();
        // Random spread of up to ±0.09 radians of yaw and ±0.06 vertical before renormalizing.
        direction = direction.m_82541_().m_82524_((seeded.nextFloat() - 0.5F) * 0.18F).m_82520_(0.0, (seeded.nextFloat() - 0.5) * 0.12, 0.0).m_82541_();
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : 8;
        // Kind 1 objects use 3.0 and the other kinds 3.5 in the configure call.
        projectile.configure(this, kind, variant, direction.m_82490_(0.74), kind == 1 ? 3.0F : 3.5F, 180, scriptedBounces);
        projectile.beginScriptedCardRouteAt(routeStep);
        if (level.m_7967_(projectile)) trackProjectile(projectile);
        AvelationVfx.radialBurst(level, origin, 12, 0.23, 0.115F, index);
        if (cardAim != null) AvelationVfx.ribbonLine(level, origin, cardAim, 8, 0.085F, 0.08, index);
        playAt(level, origin, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.76F, 0.96F + (index % 3) * 0.03F);
    }

    private void tickHouseAlwaysWins(ServerLevel level, int age) {
        // Sounds are placed 1.6 above the anchor captured at attack start; the boss does not
        // follow a moving target here.
        Vec3 castCenter = getAttackAnchor().m_82520_(0.0, 1.6, 0.0);
        if (age == 18) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_CHARGE.get(), 0.92F, 1.0F);
            emitStarSigil(level, visualPointInFront(1.4, 0.95));
        }
        if (age >= 18 && age < 40 && (age & 1) == 0) {
            Vec3 focus = visualPointInFront(1.12, 1.08);
            AvelationVfx.helixTick(level, focus.m_82520_(0.0, -0.52, 0.0), age, 0.48, 1.25, 3, 0.11F);
            if (age % 6 == 0) AvelationVfx.suitOrbit(level, focus, 0.72, age * 0.24, 1);
        }
        if (age == 40) {
            doSnap(level);
            AvelationVfx.impact(level, visualPointInFront(1.28, 0.62), 1.55, getAttackSeed(), true);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_START.get(), 0.92F, 1.0F);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_AMBIENCE.get(), 0.84F, 1.0F);
        }
        // Three blooms at ages 40, 44 and 48: offset sideways by -1.75, 0 and +1.75 and at heights
        // 2.55, 3.27 and 2.55 above the boss.
        if (age == 40 || age == 44 || age == 48) {
            int beat = (age - 40) / 4;
            Vec3 forward = Vec3.m_82498_(0.0F, f_20883_).m_82541_();
            Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            Vec3 bloom = m_20182_().m_82549_(forward.m_82490_(-0.35 + beat * 0.22)).m_82549_(right.m_82490_((beat - 1) * 1.75)).m_82520_(0.0, 2.55 + (beat & 1) * 0.72, 0.0);
            AvelationVfx.fireworkBloom(level, bloom, getAttackSeed() + beat * 31);
        }
        if (age == 54) playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_FALLING.get(), 0.84F, 1.0F);
        if (age >= 42 && age <= 96 && age % 3 == 0) {
            double angle = age * 0.31 + getAttackSeed() * 0.01;
            // Sparkle radius cycles through 3.0..10.9 blocks.
            double radius = 3.0 + Math.floorMod(age * 7, 80) / 10.0;
            Vec3 high = getAttackAnchor().m_82520_(Math.cos(angle) * radius, 8.8 + (age % 5) * 0.45, Math.sin(angle) * radius);
            level.m_8767_(new StarParticleOptions((age & 2) == 0 ? AvelationVfx.GOLD : red(), 0.12F), high.f_82479_, high.f_82480_, high.f_82481_, 3, 0.18, 0.35, 0.18, 0.035);
            if (age % 9 == 0) level.m_8767_(AvelationVfx.suit(age / 3), high.f_82479_, high.f_82480_, high.f_82481_, 2, 0.16, 0.22, 0.16, 0.03);
        }
        if (age == 142) playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_END.get(), 0.88F, 1.0F);
        // Chip drops: every 3 ticks from 54 through 93 gives 14 chips (indices 0..13). A mystery
        // box summon drops every 9 ticks through 90, giving 5 chips.
        int coinInterval = isMysteryBoxSummon() ? 9 : 3;
        int coinEnd = isMysteryBoxSummon() ? 90 : 93;
        if (age >= 54 && age <= coinEnd && (age - 54) % coinInterval == 0) {
            int index = (age - 54) / coinInterval;
            Vec3 impact = chipImpactPoint(level, getAttackSeed(), index, getAttackAnchor());
            AvelationProjectile chip = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
            if (chip != null) {
                chip.m_7678_(impact.f_82479_, impact.f_82480_ + 9.6, impact.f_82481_, f_19796_.m_188501_() * 360.0F, f_19796_.m_188501_() * 40.0F - 20.0F);
                // Enraged stacks: indices with bit 2 set get 3 + index mod 3 chips. Index 2 gets
                // 5, index 3 gets 3, and index 4 gets 1.
                int stackSize = isEnraged() && (index & 2) != 0 ? 3 + Math.floorMod(index, 3) : 1;
                // Chip style alternates by index parity; the chip is given the ground height at
                // its impact point.
                chip.configureChip(this, index & 1, impact.f_82480_, stackSize);
                if (level.m_7967_(chip)) trackProjectile(chip);
            }
        }
        if (age > 145) finishAttack();
    }

    /**
     * Callback for a landed chip; the given damage is passed on to the style 1 shockwave of radius
     * 7.4.
     */
    public void onChipRainImpact(ServerLevel level, Vec3 impact, float damage) {
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                ModSounds.AVELATION_SFX_CARD_HIT_GROUND.get(), SoundSource.HOSTILE, 0.62f, 0.92f);
        burstAt(level, impact, 12, 0.14f);
        AvelationVfx.impact(level, impact, 1.15, f_19797_, false);
        emitSuitExplosion(level, impact.m_82520_(0.0, 0.22, 0.0));
        spawnShockwave(level, impact, 1, 0.20f, 7.4f, damage);
    }

    private void tickWhip(ServerLevel level, @Nullable LivingEntity target, int age) {
        // Timeline: start at 1, ignition 20..31, cone strikes at 31 and 44, back-off 50..58,
        // thrown ribbon at 61, grab at 64, pull 65..72, launch up at 74, slam down from 80 until
        // the victim lands, finish 18 ticks after the slam or after age 124.
        if (age == 1) {
            play(level, ModSounds.AVELATION_SFX_WHIP_START.get(), 0.88f, 1.0f);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.35, 0.0));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.12, 0.0), 1.35, getAttackSeed() * 0.02, 0.13f);
            whipVictimUuid = null;
        }
        if (age >= 18 && age < 31 && (age & 1) == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.42, 0.75), age, 0.52, 1.85, 3, 0.10f);
        }
        if (age >= 20 && age < 32) {
            AvelationVfx.whipIgnition(level, m_20182_(), m_146908_(), age - 20, 12);
        }
        if (age == 31) {
            whipStrike(level, 1, 3.0f);
            AvelationVfx.slashArc(level, m_20182_(), m_146908_(), 5.35, 0.78, false, 0.15f);
            play(level, ModSounds.AVELATION_SFX_WHIP_SLASH.get(), 0.88f, 0.96f);
        }
        if (age == 44) {
            whipStrike(level, 2, 3.25f);
            AvelationVfx.slashArc(level, m_20182_(), m_146908_(), 5.75, 1.04, true, 0.16f);
            play(level, ModSounds.AVELATION_SFX_WHIP_SLASH.get(), 0.92f, 1.04f);
        }
        // tickAttack zeroed the velocity earlier this tick, so this horizontal 0.30 retreat from
        // the target replaces it.
        if (age >= 50 && age <= 58 && target != null && target.m_6084_()) {
            Vec3 away = m_20182_().m_82546_(target.m_20182_());
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            if (away.m_82556_() > 1.0E-5) {
                m_20256_(away.m_82541_().m_82490_(0.30));
            }
        }

        if (age == 61) {
            play(level, ModSounds.AVELATION_SFX_WHIP_AIR_THROW.get(), 0.88f, 1.0f);
            Vec3 start = m_20182_().m_82520_(0.0, 1.28, 0.0);
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
            AvelationVfx.ribbonLine(level, start, start.m_82549_(forward.m_82490_(8.4)), 32, 0.105f, 0.18, 1);
            AvelationVfx.ribbonLine(level, start.m_82520_(0.0, 0.22, 0.0),
                    start.m_82549_(forward.m_82490_(8.4)).m_82520_(0.0, 0.22, 0.0), 32, 0.095f, 0.18, 4);
        }
        if (age == 64) {
            LivingEntity grabbed = findWhipGrabTarget(level, target);
            if (grabbed != null) {
                // f_19802_ is zeroed before each hit here, in whipStrike, and in radialDamage.
                grabbed.f_19802_ = 0;
                boolean damaged = grabbed.m_6469_(m_269291_().m_269333_(this),
                        BossBalanceController.damage(this, getAttackState(), 3.5f));
                // Only a grab that deals damage records the victim; otherwise the rest of the
                // combo does nothing and the attack runs out at age 124.
                if (damaged) {
                    OverjoyedManager.apply(grabbed, 115);
                    whipVictimUuid = grabbed.m_20148_();
                    Vec3 toward = m_20182_().m_82520_(0.0, 1.15, 0.0).m_82546_(grabbed.m_20182_());
                    if (toward.m_82556_() > 1.0E-5) {
                        Vec3 pull = toward.m_82541_().m_82490_(0.48);
                        // Pulls toward a point 1.15 above the boss at 0.48, with at least 0.12
                        // upward so the victim leaves the ground; f_19864_ is set whenever this
                        // method sets a victim's motion.
                        grabbed.m_20334_(pull.f_82479_, Math.max(0.12, pull.f_82480_), pull.f_82481_);
                        grabbed.f_19864_ = true;
                    }
                    playAt(level, grabbed.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.94f, 1.0f);
                    AvelationVfx.impact(level, grabbed.m_20182_().m_82520_(0.0, grabbed.m_20206_() * 0.45, 0.0),
                            0.78, age, false);
                }
            }
        }

        // Re-resolved each tick by UUID, so a victim that dies or unloads ends the combo's
        // effects.
        LivingEntity victim = resolveWhipVictim(level);
        if (age >= 65 && age <= 72 && victim != null && victim.m_6084_()) {
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_());
            Vec3 desired = m_20182_().m_82549_(forward.m_82490_(2.25)).m_82520_(0.0, 1.25, 0.0);
            Vec3 pull = desired.m_82546_(victim.m_20182_());
            if (pull.m_82556_() > 0.02) {
                // Holds the victim 2.25 blocks in front of the boss and 1.25 up; speed grows with
                // the gap, from 0.34 plus 0.075 per block, capped at 0.82.
                Vec3 motion = pull.m_82541_().m_82490_(Math.min(0.82, 0.34 + pull.m_82553_() * 0.075));
                victim.m_20256_(motion);
                victim.f_19864_ = true;
            }
        }
        if (age == 74 && victim != null && victim.m_6084_()) {
            Vec3 forward = Vec3.m_82498_(0.0f, m_146908_());
            // Throws the victim straight up at 1.48 with a small forward drift.
            victim.m_20334_(forward.f_82479_ * 0.12, 1.48, forward.f_82481_ * 0.12);
            victim.f_19864_ = true;
            playAt(level, victim.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.96f, 1.08f);
            burstAt(level, victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.45, 0.0), 16, 0.15f);
            AvelationVfx.revealColumn(level, victim.m_20182_(), Math.max(2.2, victim.m_20206_() + 1.1), 18, age);
        }
        // At age 80 the victim is driven down at 2.15, keeping 16% of its horizontal motion.
        if (age == 80 && victim != null && victim.m_6084_() && !whipSlamDone) {
            Vec3 motion = victim.m_20184_();
            victim.m_20334_(motion.f_82479_ * 0.16, -2.15, motion.f_82481_ * 0.16);
            victim.f_19864_ = true;
        }
        // Each tick while airborne, downward speed is kept at no less than 1.55; the first tick
        // victim.m_20096_() holds counts as the slam, which then lands exactly once through
        // whipSlamDone.
        if (age >= 81 && !whipSlamDone && victim != null && victim.m_6084_()) {
            if (!victim.m_20096_()) {
                Vec3 motion = victim.m_20184_();
                if (motion.f_82480_ > -1.55) {
                    victim.m_20334_(motion.f_82479_ * 0.72, -1.55, motion.f_82481_ * 0.72);
                    victim.f_19864_ = true;
                }
            } else {
                whipSlamDone = true;
                whipSlamAge = age;
                Vec3 impact = new Vec3(victim.m_20185_(), victim.m_20186_() + 0.04, victim.m_20189_());
                victim.f_19802_ = 0;
                victim.m_6469_(m_269291_().m_269333_(this),
                        BossBalanceController.damage(this, getAttackState(), 4.75f));
                OverjoyedManager.apply(victim, 155);
                level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                        ModSounds.AVELATION_SFX_WHIP_SLAM_HIT.get(), SoundSource.HOSTILE, 0.96f, 1.0f);
                burstAt(level, impact, 30, 0.20f);
                AvelationVfx.impact(level, impact, 2.15, age, true);
                // The slam adds a style 2 shockwave of radius 8.2 on top of the 4.75 direct
                // damage.
                spawnShockwave(level, impact, 2, 0.25f, 8.2f, 3.25f);
            }
        }
        if (whipSlamDone && age == whipSlamAge + 16) {
            play(level, ModSounds.AVELATION_SFX_PROP_FADE.get(), 0.74f, 1.0f);
        }
        // The wind-down is measured from the slam age, so an early landing shortens the attack;
        // age 124 is the cap when no slam happens.
        if (whipSlamDone && age > whipSlamAge + 18) {
            finishAttack();
        } else if (age > 124) {
            finishAttack();
        }
    }

    private void whipStrike(ServerLevel level, int strike, float damage) {
        Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
        AABB broad = m_20191_().m_82377_(6.2, 3.6, 6.2);
        // The broad search box may be adjusted by the debug hitbox controller for this attack's
        // slot.
        broad = DebugHitboxController.adjustAabb(this, BossBalanceController.attackSlot(this, ATTACK_WHIP), "boss", broad);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, broad,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e))) {
            Vec3 delta = entity.m_20191_().m_82399_().m_82546_(m_20191_().m_82399_());
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            double forwardDistance = horizontal.m_82526_(forward);
            // Only entities whose center lies 0.15 to 5.9 blocks ahead along the facing direction
            // are considered.
            if (forwardDistance < 0.15 || forwardDistance > 5.9) {
                continue;
            }
            // The hit cone widens with distance in front of the boss.
            Vec3 lateral = horizontal.m_82546_(forward.m_82490_(forwardDistance));
            double allowedSide = 1.55 + forwardDistance * 0.30;
            // The allowed sideways distance is 1.55 + 0.30 × forward distance, so 3.05 at 5 blocks
            // ahead; vertical offset must stay within 3.4.
            if (lateral.m_82556_() > allowedSide * allowedSide || Math.abs(delta.f_82480_) > 3.4) {
                continue;
            }
            entity.f_19802_ = 0;
            boolean damaged = entity.m_6469_(m_269291_().m_269333_(this),
                    BossBalanceController.damage(this, getAttackState(), damage));
            if (!damaged) {
                continue;
            }
            // Overjoyed lasts 105 ticks for the first strike and 120 for the second.
            OverjoyedManager.apply(entity, 90 + strike * 15);
            Vec3 toward = m_20182_().m_82520_(0.0, 0.9, 0.0).m_82546_(entity.m_20182_());
            if (toward.m_82556_() > 1.0E-5) {
                Vec3 pull = toward.m_82541_().m_82490_(0.24);
                // Keeps 62% of the entity's motion and adds a 0.24 pull toward the boss, with at
                // least 0.04 upward.
                entity.m_20256_(entity.m_20184_().m_82490_(0.62)
                        .m_82520_(pull.f_82479_, Math.max(0.04, pull.f_82480_ * 0.35), pull.f_82481_));
                entity.f_19864_ = true;
            }
            playAt(level, entity.m_20182_(), ModSounds.AVELATION_SFX_WHIP_HIT.get(), 0.88f,
                    strike == 1 ? 0.96f : 1.04f);
        }
    }

    @Nullable
    private LivingEntity findWhipGrabTarget(ServerLevel level, @Nullable LivingEntity preferred) {
        Vec3 forward = Vec3.m_82498_(0.0f, m_146908_()).m_82541_();
        Vec3 origin = m_20191_().m_82399_();
        AABB scan = m_20191_().m_82377_(8.0, 7.0, 8.0);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, scan,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e));
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            Vec3 delta = e.m_20191_().m_82399_().m_82546_(origin);
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            double fd = horizontal.m_82526_(forward);
            // Grab reach: 0.35 to 8.35 blocks ahead, at most 3.15 blocks sideways (9.9225 is 3.15
            // squared) and 6.8 vertically.
            if (fd < 0.35 || fd > 8.35) {
                continue;
            }
            Vec3 lateral = horizontal.m_82546_(forward.m_82490_(fd));
            if (lateral.m_82556_() > 9.9225 || Math.abs(delta.f_82480_) > 6.8) {
                continue;
            }
            // The preferred target always wins; otherwise the nearest candidate is taken.
            double score = e == preferred ? -1000.0 : delta.m_82556_();
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    private void tickCloneGamble(ServerLevel level, int age) {
        Vec3 castCenter = getAttackAnchor().m_82520_(0.0, 1.2, 0.0);
        // Timeline: title at 1, sounds at 10, hide at 22, clones at 30, warning at 260 (300
        // enraged), forced timeout at 330. After resolution: wrong clones explode at resolution
        // age 18, cleanup and unhide at 20, and the attack ends after 34 (wrong) or 94 (correct).
        if (age == 1) {
            showCloneGambleTitle(level, Component.m_237113_("CLONE GAMBLE").m_130940_(ChatFormatting.RED),
                    Component.m_237113_("Find the real Avelation!").m_130940_(ChatFormatting.DARK_RED), 70);
            AvelationVfx.casinoCrown(level, getAttackAnchor().m_82520_(0.0, 0.12, 0.0), 4.25, getAttackSeed() * 0.015, 0.15f);
        }
        if (age == 10) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START.get(), 0.18f, 1.0f);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START_2.get(), 0.12f, 1.0f);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_GAME_START_5.get(), 0.10f, 1.0f);
            emitStarSigil(level, visualPointInFront(1.35, 0.95));
        }
        if (age >= 10 && age < 22 && (age & 1) == 0) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.18, 0.0), age, 0.88, 2.35, 4, 0.12f);
        }
        if (age == 22) {
            m_6842_(true);
            burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), 18, 0.14f);
            AvelationVfx.impact(level, m_20182_().m_82520_(0.0, 1.05, 0.0), 1.65, age, true);
        }
        if (age == 30) {
            spawnClones(level);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), 0.90f, 1.0f);
        }
        // The !cloneResolved check keeps the warning from playing after a guess.
        if (!cloneResolved && age == (isEnraged() ? 300 : 260)) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_CLONE_WARNING.get(), 0.86f, 1.0f);
            playVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_WAIT_P2.get()
                    : ModSounds.AVELATION_VOICE_CLONE_WAIT_P1.get(), isEnraged() ? 84 : 73);
        }
        if (!cloneResolved && age >= CLONE_GAMBLE_CHOICE_END) {
            resolveCloneChoice(false, null, null);
        }

        if (cloneResolved) {
            // The counter starts on the tick after resolution, because resolveCloneChoice sets it
            // to 0 and the first increment happens here.
            cloneResolutionAge++;
            if (!cloneCorrect && cloneResolutionAge == 18) {
                explodeWrongClones(level);
            }
            if (cloneResolutionAge == 20) {
                playAt(level, m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), 0.72f, 0.82f);
                cleanupClones(level);
                m_6842_(false);
                burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), cloneCorrect ? 12 : 18, cloneCorrect ? 0.13f : 0.16f);
            }
            // The gold orbit on even ticks from 20 to 94 matches the window in which m_6469_
            // raises damage by 15%.
            if (cloneCorrect && cloneResolutionAge >= 20 && (cloneResolutionAge & 1) == 0) {
                double spin = cloneResolutionAge * 0.42;
                for (int i = 0; i < 3; i++) {
                    double angle = spin + i * (Math.PI * 2.0 / 3.0);
                    level.m_8767_(new StarParticleOptions(new Vector3f(1.0f, 0.88f, 0.08f), 0.16f),
                            m_20185_() + Math.cos(angle) * 0.55,
                            m_20186_() + 2.15 + Math.sin(spin * 0.7 + i) * 0.08,
                            m_20189_() + Math.sin(angle) * 0.55,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            int resolutionEnd = cloneCorrect ? 94 : 34;
            if (cloneResolutionAge > resolutionEnd) {
                finishAttack();
            }
        } else if (age > 400) {
            cleanupClones(level);
            m_6842_(false);
            finishAttack();
        }
    }

    private void spawnClones(ServerLevel level) {
        // Leftover clones from an earlier gamble are removed first, so cloneUuids only holds this
        // round's clones.
        cleanupClones(level);
        Random seeded = new Random(getAttackSeed() * 81799L);
        Vec3 center = getAttackAnchor();
        // 7 clones in phase one and 15 enraged by default; a live override is clamped to 2..20.
        int cloneCount = LiveVariableController.overridden(this, "clone_count")
                ? Mth.m_14045_(LiveVariableController.getInt(this, "clone_count", 7), 2, 20)
                : (isEnraged() ? 15 : 7);
        int correctIndex = seeded.nextInt(cloneCount);
        Vec3 correctPosition = m_20182_();
        float correctYaw = m_146908_();
        int correctPose = seeded.nextInt(8);

        for (int i = 0; i < cloneCount; i++) {
            // Clones are spread evenly around the anchor with up to 0.44 radians of jitter, 4.0 to
            // 8.2 blocks out by default, standing on the heightmap.
            double angle = Math.PI * 2.0 * i / cloneCount + seeded.nextDouble() * 0.44;
            double radius = LiveVariableController.get(this, "clone_radius_min", 4.0f)
                    + seeded.nextDouble() * LiveVariableController.get(this, "clone_radius_span", 4.2f);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            Vec3 pos = new Vec3(x, groundY(level, x, z) + 0.05, z);
            // A blocked spot falls back to 4 blocks from the boss in the same direction, which is
            // not checked again.
            if (!isSafeBossDestination(level, pos)) {
                double fallbackX = m_20185_() + Math.cos(angle) * 4.0;
                double fallbackZ = m_20189_() + Math.sin(angle) * 4.0;
                pos = new Vec3(fallbackX, groundY(level, fallbackX, fallbackZ) + 0.05, fallbackZ);
            }
            float yaw = seeded.nextFloat() * 360.0f;
            int pose = seeded.nextInt(8);
            boolean correct = i == correctIndex;
            if (correct) {
                correctPosition = pos;
                correctYaw = yaw;
                correctPose = pose;
            }
            AvelationClone clone = ModEntities.AVELATION_CLONE.get().m_20615_(level);
            if (clone != null) {
                clone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0f);
                // Wrong clones are numbered without the correct slot so their variants stay consecutive.
                int wrongOrdinal = i < correctIndex ? i : i - 1;
                int[] variantOrder = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
                // Variant 0 marks the correct slot.
                int cloneVariant = correct ? 0 : variantOrder[Math.floorMod(wrongOrdinal, variantOrder.length)];
                clone.configure(this, pose, correct, cloneVariant);
                // Only clones actually added are tracked, and only they get reveal effects.
                if (level.m_7967_(clone)) {
                    cloneUuids.add(clone.m_20148_());
                    AvelationVfx.revealColumn(level, pos, 2.55, 13, getAttackSeed() + i * 5);
                    AvelationVfx.ring(level, pos.m_82520_(0.0, 0.08, 0.0), 0.76, 10, angle, 0.10f);
                }
            }
        }

        // The boss itself takes the place of the correct clone.
        m_7678_(correctPosition.f_82479_, correctPosition.f_82480_, correctPosition.f_82481_, correctYaw, 0.0f);
        // The boss then stands at the correct slot with that slot's yaw and pose.
        f_20883_ = correctYaw;
        m_5616_(correctYaw);
        f_19804_.m_135381_(DATA_CLONE_POSE, correctPose);
        burstAt(level, center.m_82520_(0.0, 1.0, 0.0), 24, 0.16f);
        AvelationVfx.casinoCrown(level, center.m_82520_(0.0, 0.10, 0.0),
                Math.max(4.2, LiveVariableController.get(this, "clone_radius_min", 4.0f)),
                getAttackSeed() * 0.01, 0.12f);
    }

    public void resolveCloneChoice(boolean correct, @Nullable Vec3 chosenPosition, @Nullable Player solver) {
        // Accepted once, on the server, during the clone gamble; later calls return early. The
        // synced resolution is 1 for correct and 2 for wrong.
        if (!(m_9236_() instanceof ServerLevel level) || getAttackState() != ATTACK_CLONE_GAMBLE || cloneResolved) return;
        cloneResolved = true;
        cloneCorrect = correct;
        cloneResolutionAge = 0;
        f_19804_.m_135381_(DATA_CLONE_RESOLUTION, correct ? 1 : 2);
        if (correct) {
            if (solver != null) OverjoyedManager.cleanup(solver);
            // A correct guess costs Avelation 5% of its maximum health, never dropping below 1.
            m_21153_(Math.max(1.0F, m_21223_() - m_21233_() * 0.05F));
            // The outcome voice is queued rather than played, so an earlier line such as the wait
            // warning is not interrupted.
            queueVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_WIN_P2.get() : ModSounds.AVELATION_VOICE_CLONE_WIN_P1.get(), isEnraged() ? 72 : 47);
            showCloneGambleTitle(level, Component.m_237113_("SUCCESS").m_130940_(ChatFormatting.GREEN),
                    Component.m_237113_("You found the real Avelation.").m_130940_(ChatFormatting.GOLD), 58);
        } else {
            queueVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_LOSE_P2.get() : ModSounds.AVELATION_VOICE_CLONE_LOSE_P1.get(), isEnraged() ? 49 : 82);
            showCloneGambleTitle(level, Component.m_237113_("FAILURE").m_130940_(ChatFormatting.DARK_RED),
                    Component.m_237113_(chosenPosition == null ? "Time ran out." : "That was the wrong clone.").m_130940_(ChatFormatting.RED), 58);
        }
        // Tell every clone how the gamble ended.
        for (UUID id : new ArrayList<>(cloneUuids)) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof AvelationClone clone) {
                if (correct) clone.resolveCorrect();
                else clone.resolveWrong();
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), correct ? ModSounds.AVELATION_SFX_CLONE_CORRECT.get() : ModSounds.AVELATION_SFX_CLONE_WRONG.get(), SoundSource.HOSTILE, 0.96F, 1.0F);
        Vec3 resolutionPoint = m_20182_().m_82520_(0.0, 1.05, 0.0);
        AvelationVfx.impact(level, resolutionPoint, correct ? 1.45 : 2.15, getAttackSeed() + (correct ? 3 : 9), true);
        if (correct) AvelationVfx.suitOrbit(level, resolutionPoint.m_82520_(0.0, 0.85, 0.0), 0.92, getAttackSeed() * 0.02, 2);
    }

    private void showCloneGambleTitle(ServerLevel level, Component title, Component subtitle, int stayTicks) {
        for (ServerPlayer player : level.m_6443_(ServerPlayer.class, m_20191_().m_82400_(48.0), p -> p.m_6084_() && !p.m_5833_())) {
            // Title timing for players within 48 blocks of the boss: 5 ticks in, stayTicks held,
            // 10 ticks out.
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, stayTicks, 10));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        }
    }

    private void explodeWrongClones(ServerLevel level) {
        // Every tracked clone that still exists explodes: 4 damage in a 3.5 radius sphere and 130
        // ticks of overjoyed for each entity hit.
        for (UUID id : new ArrayList<>(cloneUuids)) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof AvelationClone clone) {
                Vec3 point = clone.m_20182_().m_82520_(0.0, 1.0, 0.0);
                burstAt(level, point, 22, 0.18F);
                emitSuitExplosion(level, point);
                level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.48F, 1.08F + (clone.m_19879_() & 3) * 0.035F);
                radialDamage(level, point, 3.5, 4.0F, 130);
            }
        }
    }

    private void tickBlindBox(ServerLevel level, @Nullable LivingEntity target, int age) {
        // The cast point follows the live target each tick, otherwise the anchor, 1.5 blocks up.
        Vec3 castCenter = (target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor()).m_82520_(0.0, 1.5, 0.0);

        if (age == 9) {
            play(level, ModSounds.AVELATION_SFX_BLIND_BOX_START.get(), 0.88F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0));
        }
        if (age >= 9 && age < 44 && age % 3 == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.42, 0.95), age, 0.66, 2.10, 4, 0.105F);
        }
        if (age == 29) play(level, ModSounds.AVELATION_SFX_BLIND_BOX_THROW.get(), 0.90F, 1.0F);
        if (age == 42) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_INDICATORS.get(), 0.84F, 1.0F);
            AvelationVfx.casinoCrown(level, castCenter.m_82520_(0.0, -1.38, 0.0), 4.4, getAttackSeed() * 0.018, 0.14F);
        }
        if (age == 44) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_WINDUP.get(), 0.82F, 1.0F);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_FALL_AMBIENCE.get(), 0.78F, 1.0F);
            // The boxes drop at age 44; the attack runs on to 166, and finishAttack adds 60 ticks
            // to the cooldown afterward.
            spawnBlindBoxes(level, target);
        }
        if (age > 166) finishAttack();
    }

    private void spawnBlindBoxes(ServerLevel level, @Nullable LivingEntity target) {
        // Resets the one-claim potion flags again at the moment the boxes appear.
        mysteryHealthUsed = false;
        mysteryHarmUsed = false;
        Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor();
        Random seeded = new Random(getAttackSeed() * 126_271L);
        // 4 boxes, or 5 enraged, spread evenly with up to 0.55 radians jitter, 2.2 to 8.7 blocks
        // out, released 11.5 to 15.5 blocks above the ground.
        int count = isEnraged() ? 5 : 4;
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / count + seeded.nextDouble() * 0.55;
            double radius = 2.2 + seeded.nextDouble() * 6.5;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double ground = groundY(level, x, z);
            AvelationBlindBox box = ModEntities.AVELATION_BLIND_BOX.get().m_20615_(level);
            if (box == null) continue;
            box.m_7678_(x, ground + 11.5 + seeded.nextDouble() * 4.0, z, seeded.nextFloat() * 360.0F, 0.0F);
            // The first box (i == 0) gets true for the last configure argument.
            box.configure(this, ground, isEnraged(), i == 0);
            // The reveal column stretches from the ground to the box's release height.
            if (level.m_7967_(box)) AvelationVfx.revealColumn(level, new Vec3(x, ground + 0.08, z), box.m_20186_() - ground, 16, getAttackSeed() + i * 7);
        }
    }

    private void tickScythe(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 1) {
            emitStarSigil(level, visualPointInFront(1.42, 0.92));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.14, 0.0), 1.55, getAttackSeed() * 0.02, 0.13F);
        }
        // Wind-up particles last until age 18, or 66 enraged so they cover the whole scythe
        // sequence.
        if (age >= 2 && age <= (isEnraged() ? 66 : 18) && age % 3 == 0) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.12, 0.0), age, 0.72, 2.40, 3, 0.10F);
        }
        // Without a live target no scythe spawns and the attack just runs out its timer.
        if (target != null && target.m_6084_()) {
            if (!isEnraged()) {
                // Phase one drops a single scythe.
                if (age == 8) spawnScytheRainBlade(level, target, 0);
            } else {
                // Phase two drops five scythes on seeded ticks.
                for (int i = 0; i < 5; i++) {
                    if (age == phaseTwoScytheTick(i)) spawnScytheRainBlade(level, target, i);
                }
            }
        }
        // Ends after age 94, or 118 enraged.
        if (age > (isEnraged() ? 118 : 94)) finishAttack();
    }

    private int phaseTwoScytheTick(int index) {
        // Rebuilds the same seeded Random on every call, so the tick for each index is stable
        // across calls. Index 0 is age 8, and each later scythe comes 9 to 15 ticks after the
        // previous one: index 1 at 17..23, and index 4 at 44..68 at most.
        Random random = new Random(getAttackSeed() * 2_654_435_769L);
        int tick = 8;
        for (int i = 0; i < index; i++) tick += 9 + random.nextInt(7);
        return tick;
    }

    private void spawnScytheRainBlade(ServerLevel level, LivingEntity target, int index) {
        AvelationScythe scythe = ModEntities.AVELATION_SCYTHE.get().m_20615_(level);
        if (scythe == null) return;
        // Each scythe's offset and yaw depend only on attack seed and index. Phase two scatters
        // scythes up to ±2.2 blocks around the target; phase one drops exactly on it.
        Random random = new Random(getAttackSeed() * 341_873_128_712L + index * 132_897_987_541L);
        double ox = isEnraged() ? (random.nextDouble() - 0.5) * 4.4 : 0.0;
        double oz = isEnraged() ? (random.nextDouble() - 0.5) * 4.4 : 0.0;
        scythe.configure(this, target, ox, oz);
        scythe.m_146922_(random.nextFloat() * 360.0F);
        level.m_7967_(scythe);
    }


    private void tickEnrage(ServerLevel level, int age) {
        // Timeline: stats, voice and sigil at 1, helix and rings 8..76, bursts 22..78, finale at
        // 72, finish after 96. m_6469_ cuts incoming damage to 1% during this attack.
        if (age == 1) {
            applyPhaseTwoStats(false);
            // Stop all motion as the transformation begins.
            m_20256_(Vec3.f_82478_);
            // The transition voice clears any queued line and ignores the current cooldown, so it
            // always plays.
            playPhaseTransitionVoice(ModSounds.AVELATION_VOICE_ENTER_PHASE2.get(), 71);
            play(level, ModSounds.AVELATION_SFX_PHASE2_START.get(), 0.96F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.25, 0.0));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.12, 0.0), 2.35, getAttackSeed() * 0.02, 0.15F);
        }
        if (age >= 8 && age <= 76) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, -0.25, 0.0), age, 0.85 + age * 0.012, 3.65, 4, 0.12F);
            if (age % 8 == 0) AvelationVfx.ring(level, m_20182_().m_82520_(0.0, 0.12 + age * 0.018, 0.0), 1.15 + age * 0.035, 24, age * 0.22, 0.12F);
        }
        if (age >= 22 && age <= 78 && age % 3 == 0) {
            // Bursts every third tick grow from 3 to 7 stars after age 58, and their scale grows
            // with age.
            burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), age > 58 ? 7 : 3, 0.13F + age * 0.0012F);
        }
        if (age == 72) {
            Vec3 center = m_20182_().m_82520_(0.0, 1.25, 0.0);
            burstAt(level, center, 48, 0.23F);
            AvelationVfx.impact(level, center, 4.2, getAttackSeed(), true);
            AvelationVfx.revealColumn(level, m_20182_().m_82520_(0.0, -0.20, 0.0), 5.2, 34, getAttackSeed());
            emitSuitExplosion(level, center);
        }
        if (age > 96) finishAttack();
    }

    private void tickUltimate(ServerLevel level, @Nullable LivingEntity target, int age) {
        // Timeline: domain at 1, voice at 12, glide 18..52, gather at 28, field at 46, projectiles
        // every 5 ticks 64..430, shuffles 82..442, snap at 462, cleanup at 480, chip rain
        // 486..504, end at ULTIMATE_DURATION once the field has collapsed.
        if (age == 1) {
            // Centers on the live target, otherwise on the boss; activateDomain drops the center
            // to ground level.
            Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : m_20182_();
            activateDomain(level, center);
            Vec3 theaterCenter = new Vec3(getDomainX(), getDomainY() + 3.0, getDomainZ());
            playAt(level, theaterCenter, ModSounds.AVELATION_SFX_ULTIMATE_START.get(), 0.96F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0));
            AvelationVfx.casinoCrown(level, new Vec3(getDomainX(), getDomainY() + 0.12, getDomainZ()), 11.8, getDomainSeed() * 0.01, 0.17F);
            AvelationVfx.ring(level, new Vec3(getDomainX(), getDomainY() + 0.20, getDomainZ()), 7.539999999999999, 36, -getDomainSeed() * 0.014, 0.14F);
        }
        if (age == 12) queueVoice(ModSounds.AVELATION_VOICE_ULTIMATE.get(), 138);
        // Runs every tick of the ultimate, including the waiting tail.
        containDomainPlayers(level);
        if (age >= 18 && age <= 52) {
            Vec3 center = new Vec3(getDomainX(), getDomainY() + 5.6, getDomainZ());
            Vec3 to = center.m_82546_(m_20182_());
            // Glides 10.5% of the remaining gap per tick toward a point 5.6 above the domain
            // center.
            if (to.m_82556_() > 0.03) m_20256_(to.m_82490_(0.105));
            AvelationVfx.helixTick(level, new Vec3(getDomainX(), getDomainY() + 0.05, getDomainZ()), age, 2.20 + age * 0.055, 8.40, 6, 0.13F);
        }
        Vec3 ultimateCenter = new Vec3(getDomainX(), getDomainY() + 3.0, getDomainZ());
        if (age == 28) {
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_ULTIMATE_GATHER.get(), 0.92F, 1.0F);
            AvelationVfx.revealColumn(level, new Vec3(getDomainX(), getDomainY() + 0.05, getDomainZ()), 11.2, 48, getDomainSeed());
            AvelationVfx.impact(level, ultimateCenter, 3.4, getDomainSeed(), true);
        }
        // Ambience plays every 54 ticks: 8 times, at 28, 82, ... 406.
        if (age >= 28 && age <= 448 && (age - 28) % 54 == 0) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_ULTIMATE_AMBIENCE.get(), 0.72F, 1.0F);
        if (age == 46) {
            // startCardField runs while the attack id is the ultimate, so the field sits on the
            // ground, uses 20 cards and builds no floor.
            startCardField(level, new Vec3(getDomainX(), getDomainY(), getDomainZ()));
            AvelationVfx.casinoCrown(level, new Vec3(getDomainX(), getDomainY() + 0.18, getDomainZ()), 12.15, age * 0.12, 0.16F);
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.76F, 1.0F);
        }
        if (age == 58) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.68F, 1.0F);
        if (age >= 60 && age <= 452) emitTheaterChaosEffects(level, ultimateCenter, age);
        // Shuffle the cards every 18 ticks while the field is up.
        if (age >= 82 && age <= 442 && (age - 82) % 18 == 0) triggerCardShuffle();

        if (age >= 64 && age <= 430 && (age - 64) % 5 == 0) {
            // 74 launches, indices 0..73.
            int index = (age - 64) / 5;
            Random seeded = new Random(getAttackSeed() * 7_717L + index * 92_821L + 51_717L);
            List<LivingEntity> targets = new ArrayList<>();
            // Targets cycle through the living domain players by index; with no players the attack
            // target is used, and with neither the projectile aims at cards or the domain center.
            for (UUID uuid : domainPlayers) {
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof LivingEntity living && living.m_6084_()) targets.add(living);
            }
            if (targets.isEmpty() && target != null && target.m_6084_()) targets.add(target);
            LivingEntity chosen = targets.isEmpty() ? null : targets.get(Math.floorMod(index, targets.size()));
            // Every fourth launch is kind 0; the others are rolled from the seeded table.
            int roll = seeded.nextInt(100);
            int kind = index % 4 == 0 ? 0 : roll < 10 ? 2 : roll < 18 ? 3 : roll < 38 ? 4 : 1;
            launchUltimateProjectile(level, chosen, kind, index, seeded);
        }

        if (age == 462) {
            if (hasActiveCardField()) snapCards(level);
        }
        // At age 480 every tracked projectile is removed and every tracked summon fades, before
        // the final chip rain.
        if (age == 480) cleanupUltimateProjectilesAndSummons(level);
        if (age == 486) {
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_FALLING.get(), 0.92F, 0.94F);
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_RAIN_AMBIENCE.get(), 0.72F, 0.92F);
        }
        if (age >= 486 && age <= 504 && (age & 1) == 0) {
            // Ten waves of two chips on even ages 486..504, giving 20 chips with indices 0..19;
            // every third index drops a 4-stack.
            int wave = (age - 486) / 2;
            for (int lane = 0; lane < 2; lane++) {
                int index = wave * 2 + lane;
                // Chip impact points use their own seed derived from the domain seed.
                Vec3 arenaFloor = new Vec3(getDomainX(), getDomainY(), getDomainZ());
                Vec3 impact = chipImpactPoint(level, getDomainSeed() ^ 0x777, index, arenaFloor);
                AvelationProjectile chip = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
                if (chip == null) continue;
                chip.m_7678_(impact.f_82479_, impact.f_82480_ + 7.4 + index % 3 * 0.42, impact.f_82481_,
                        f_19796_.m_188501_() * 360.0F, f_19796_.m_188501_() * 40.0F - 20.0F);
                chip.configureChip(this, index & 1, impact.f_82480_, index % 3 == 0 ? 4 : 1);
                if (level.m_7967_(chip)) {
                    trackProjectile(chip);
                }
            }
        }
        if (age == 520) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_RAIN_END.get(), 0.94F, 0.92F);

        if (age >= LiveVariableController.getInt(this, "ultimate_duration", ULTIMATE_DURATION)) {
            if (isCardFieldVisible()) {
                // Wait for the card field to finish collapsing before ending the attack.
                if (getCardCollapseAge() <= 0) snapCards(level);
                return;
            }
            // The domain goes before finishAttack, and the weakened state comes last so its
            // cleanup finds no attack in progress.
            deactivateDomain();
            finishAttack();
            if (pendingWeakenAfterUltimate && !LunarTaming.isTamed(this) && !isMysteryBoxSummon()) {
                pendingWeakenAfterUltimate = false;
                enterWeakenedTamingState(null);
            }
        }
    }

    private void emitTheaterChaosEffects(ServerLevel level, Vec3 center, int age) {
        /* Offsets are derived from the age only, without random numbers. */
        if ((age & 1) == 0) {
            for (int i = 0; i < 6; i++) {
                double angle = age * (0.19D + (i % 2) * 0.045D) + i * Math.PI / 3.0D;
                // Six stars on even ticks, on rings of 3.0, 6.25 and 9.5 blocks with a small
                // wobble, each rising through about 10 blocks.
                double radius = 3.0D + (i % 3) * 3.25D + Math.sin(age * 0.075D + i) * 0.55D;
                double y = -2.15D + Math.floorMod(age * 3 + i * 37, 205) / 20.0D;
                Vector3f tint = ((age / 2 + i) & 1) == 0 ? red() : black();
                level.m_8767_(new StarParticleOptions(tint, 0.11F + (i % 3) * 0.025F),
                        center.f_82479_ + Math.cos(angle) * radius,
                        center.f_82480_ + y,
                        center.f_82481_ + Math.sin(angle) * radius,
                        1, 0.06D, 0.08D, 0.06D, 0.025D);
            }
        }

        // Suit bursts every 10 ticks from age 60 at four points 4.5 or 9.7 blocks out, the suit
        // rotating by age and point.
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

        if ((age - 60) % 6 == 0) {
            double floorY = getDomainY() + 0.18D;
            // Floor ring radius steps through 4.0, 6.35, 8.7 and 11.05 as age advances in 6-tick
            // steps.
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
                // Walls 0 and 1 sit at x = ±12.45 and walls 2 and 3 at z = ±12.45 from the domain
                // center; the lateral position sweeps ±11 along each wall.
                double x = wall < 2 ? getDomainX() + (wall == 0 ? -12.45D : 12.45D) : getDomainX() + lateral;
                double z = wall >= 2 ? getDomainZ() + (wall == 2 ? -12.45D : 12.45D) : getDomainZ() + lateral;
                level.m_8767_(new StarParticleOptions(AvelationVfx.color(age + wall), 0.13F),
                        x, getDomainY() + 0.25D + sideOffset, z,
                        3, wall < 2 ? 0.05D : 0.34D, 0.2D, wall < 2 ? 0.34D : 0.05D, 0.02D);
                if ((age + wall * 4) % 16 == 0) {
                    level.m_8767_(AvelationVfx.suit(wall), x, getDomainY() + 0.35D + sideOffset, z,
                            2, 0.08D, 0.16D, 0.08D, 0.025D);
                }
            }
        }

        if ((age - 60) % 18 == 0) {
            double rise = getDomainY() + 2.0D + Math.floorMod(age * 7, 82) / 10.0D;
            // Ribbons cross the domain every 18 ticks, alternating between a line across x and one
            // across z.
            boolean alongX = ((age / 18) & 1) == 0;
            Vec3 from = alongX
                    ? new Vec3(getDomainX() - DOMAIN_HALF_SIZE + 0.8D, rise, getDomainZ() - 5.0D)
                    : new Vec3(getDomainX() - 5.0D, rise, getDomainZ() - DOMAIN_HALF_SIZE + 0.8D);
            Vec3 to = alongX
                    ? new Vec3(getDomainX() + DOMAIN_HALF_SIZE - 0.8D, rise + 1.6D, getDomainZ() + 5.0D)
                    : new Vec3(getDomainX() + 5.0D, rise + 1.6D, getDomainZ() + DOMAIN_HALF_SIZE - 0.8D);
            AvelationVfx.ribbonLine(level, from, to, 34, 0.105F, 0.34D, age / 6);
        }
    }

    private void activateDomain(ServerLevel level, Vec3 near) {
        // The floor height is taken from the heightmap at the chosen point, so an airborne target
        // still gets a ground-level domain.
        double y = groundY(level, near.f_82479_, near.f_82481_);
        // A leftover domain floor is restored before a new one is built, so its originals are not
        // lost.
        restoreDomainFloor(level);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, true);
        f_19804_.m_135381_(DATA_DOMAIN_X, (float) near.f_82479_);
        f_19804_.m_135381_(DATA_DOMAIN_Y, (float) y);
        f_19804_.m_135381_(DATA_DOMAIN_Z, (float) near.f_82481_);
        f_19804_.m_135381_(DATA_DOMAIN_SEED, f_19796_.m_188502_());
        buildDomainFloor(level, near.f_82479_, y, near.f_82481_);
        domainPlayers.clear();
        // Players within 38 blocks of the boss are pulled in, excluding any failing the m_5833_
        // check. A tamed boss takes only players it could target.
        List<ServerPlayer> participants = level.m_6443_(ServerPlayer.class,
                m_20191_().m_82400_(38.0),
                p -> p.m_6084_() && !p.m_5833_()
                        && (!LunarTaming.isTamed(this) || m_6779_(p)));
        int i = 0;
        for (ServerPlayer player : participants) {
            domainPlayers.add(player.m_20148_());
            /* Place the players in a ring around the domain center. */
            double angle = Math.PI * 2.0D * i / Math.max(1, participants.size());
            // Players are placed evenly on a circle of radius min(6, 2 + count): 3 players go 5
            // blocks out at 0°, 120° and 240°, and 4 or more go 6 blocks out.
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
        double minX = getDomainX() - DOMAIN_HALF_SIZE + 0.8D;
        double maxX = getDomainX() + DOMAIN_HALF_SIZE - 0.8D;
        double minZ = getDomainZ() - DOMAIN_HALF_SIZE + 0.8D;
        double maxZ = getDomainZ() + DOMAIN_HALF_SIZE - 0.8D;
        Iterator<UUID> it = domainPlayers.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            Entity e = level.m_8791_(uuid);
            if (e instanceof ServerPlayer player && player.m_6084_()) {
                double x = Mth.m_14008_(player.m_20185_(), minX, maxX);
                double z = Mth.m_14008_(player.m_20189_(), minZ, maxZ);
                // Only the upper bound is enforced vertically; the horizontal bounds are clamped
                // on both sides.
                double y = Math.min(player.m_20186_(), getDomainY() + DOMAIN_HEIGHT - 0.5D);
                // A player already inside is not touched, so a teleport happens only when a bound
                // was exceeded.
                if (x == player.m_20185_() && z == player.m_20189_()
                        && y == player.m_20186_()) {
                    continue;
                }
                player.m_6021_(x, y, z);
            } else {
                // Dead or missing players leave the set for good.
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
        // Each projectile starts on a 3.2-block circle 5 to 7.5 blocks above the domain floor.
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
        if (aim.m_82556_() < 0.02D) {
            // A degenerate aim points back toward the domain center from the spawn angle, slightly
            // downward.
            aim = new Vec3(-Math.cos(angle), -0.1D, -Math.sin(angle));
        }
        // Spread of up to ±0.14 radians; kind 0 flies at 0.90, the others at 0.78.
        Vec3 velocity = aim.m_82541_().m_82524_((seeded.nextFloat() - 0.5F) * 0.28F)
                .m_82490_(kind == 0 ? 0.90D : 0.78D);
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, 0.0F, 0.0F);

        /* One scripted bounce per card plane while a card field is active. */
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : 11;
        // Kind 0 uses 4.25 and the other kinds 3.40 in the configure call.
        projectile.configure(this, kind, seeded.nextInt(10), velocity,
                kind == 0 ? 4.25F : 3.40F, 270, scriptedBounces);
        if (hasActiveCardField()) {
            // The shuffled route is enabled only with a field, seeded per index, starting at this
            // projectile's first card.
            projectile.enableShuffledRicochetRoute(theaterCard,
                    getAttackSeed() ^ (((long) index + 11L) * 1779033703L));
        }

        if (level.m_7967_(projectile)) {
            trackProjectile(projectile);
        }
        AvelationVfx.radialBurst(level, origin, kind == 0 ? 16 : 10,
                kind == 0 ? 0.30D : 0.20D,
                kind == 0 ? 0.14F : 0.10F, index);
        // Ribbons on even indices and throw sounds on every third keep the effects below one per
        // launch.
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
        // Up to 12 tries at 3 to 11.5 blocks from the target or boss. A spot is rejected when a
        // living entity other than the boss or its clones and summons is in a 3.1-wide, 6.95-tall
        // column above the ground there.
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
            // If every try fails, the next attempt comes after 18 ticks.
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
        // Default cooldown is 50..76 ticks, or exactly the minimum when the span is 0 or less.
        mouthCooldown = mouthMin + (mouthSpan <= 0 ? 0 : f_19796_.m_188503_(mouthSpan));
    }

    private void startCardField(ServerLevel level, Vec3 around) {
        double ground = groundY(level, around.f_82479_, around.f_82481_);
        /* The ultimate's field starts on the ground. */
        double centerY = isUltimateActive() ? ground : Math.max(ground, around.f_82480_);
        Vec3 center = new Vec3(around.f_82479_, centerY, around.f_82481_);
        f_19804_.m_135381_(DATA_CARDS_ACTIVE, true);
        // A new card seed and zeroed collapse and shuffle state start the field fresh.
        f_19804_.m_135381_(DATA_CARD_SEED, f_19796_.m_188502_());
        f_19804_.m_135381_(DATA_CARD_X, (float) center.f_82479_);
        f_19804_.m_135381_(DATA_CARD_Y, (float) center.f_82480_);
        f_19804_.m_135381_(DATA_CARD_Z, (float) center.f_82481_);
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, 0);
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
        // Participants are living entities within the boundary circle around the center, from 8
        // below to 28 above, excluding the boss, its clones and summons, and players failing the
        // m_5833_ check. A tamed boss includes only valid targets.
        AABB participantArea = new AABB(
                center.f_82479_ - boundary, center.f_82480_ - 8.0D,
                center.f_82481_ - boundary,
                center.f_82479_ + boundary, center.f_82480_ + 28.0D,
                center.f_82481_ + boundary);
        double boundarySq = boundary * boundary;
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
        // Only a standing field can be snapped, so repeated calls during collapse do nothing.
        if (!hasActiveCardField()) {
            return;
        }
        doSnap(level);
        // Collapse age 1 starts tickCardCollapse on the following ticks.
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 1);
    }

    /* Snap sound and a red spark in front of the boss. */
    private void doSnap(ServerLevel level) {
        level.m_6263_(null, m_20185_(), m_20186_() + 1.5, m_20189_(),
                ModSounds.AVELATION_SFX_SNAP.get(), SoundSource.HOSTILE, 0.92F, 1.0F);
        level.m_8767_(new StarParticleOptions(red(), 0.20F),
                m_20185_() + Math.cos(Math.toRadians(m_146908_())) * 0.42,
                m_20186_() + 1.65,
                m_20189_() + Math.sin(Math.toRadians(m_146908_())) * 0.42,
                5, 0.035, 0.035, 0.035, 0.03);
    }

    private void tickCardCollapse(ServerLevel level) {
        if (!isCardFieldVisible()) {
            return;
        }
        int age = getCardCollapseAge();
        // Nothing happens until snapCards sets a collapse age.
        if (age <= 0) {
            return;
        }
        if (age == 1) {
            playAt(level, getCardCenter().m_82520_(0.0, 1.4, 0.0), ModSounds.AVELATION_SFX_CARD_FALL.get(), 0.82F, 1.0F);
        }

        List<AvelationCardField.CardPlane> cards = getCardPlanes();
        int latestFallTicks = 0;
        for (AvelationCardField.CardPlane card : cards) {
            double terrain = getCardGroundY(card);
            double verticalExtent = Math.abs(card.right().f_82480_) * AvelationCardField.CARD_HALF_WIDTH
                    + Math.abs(card.up().f_82480_) * AvelationCardField.CARD_HALF_HEIGHT;
            double contactCenterY = terrain + verticalExtent + 0.04;
            // A card lands fallDelay + max(3, ceil(drop / max(0.12, fallSpeed))) ticks into the
            // collapse. A 2.4-block drop at speed 0.3 with delay 5 lands at age 13, and a card
            // already at contact height still waits 3 ticks.
            int fallTicks = card.fallDelay() + Math.max(3, (int) Math.ceil(Math.max(0.0, card.center().f_82480_ - contactCenterY)
                    / Math.max(0.12F, card.fallSpeed())));
            latestFallTicks = Math.max(latestFallTicks, fallTicks);
            // Cards impact in their own order; each impact plays once, thanks to
            // collapsedCardImpacts.
            if (age < fallTicks || !collapsedCardImpacts.add(card.index())) continue;
            Vec3 impact = new Vec3(card.center().f_82479_, terrain + 0.035, card.center().f_82481_);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    ModSounds.AVELATION_SFX_CARD_HIT_GROUND.get(), SoundSource.HOSTILE, 0.62F,
                    0.96F + (card.index() % 3) * 0.03F);
            burstAt(level, impact, 8, 0.12F);
            AvelationVfx.ring(level, impact, isUltimateActive() ? 1.05 : 0.78,
                    isUltimateActive() ? 12 : 9, card.index() * 0.41, 0.11F);
            AvelationVfx.radialBurst(level, impact.m_82520_(0.0, 0.12, 0.0),
                    isUltimateActive() ? 10 : 7, isUltimateActive() ? 0.23 : 0.17, 0.105F, card.index());
            if (isUltimateActive() && (card.index() & 1) == 0) {
                emitSuitExplosion(level, impact.m_82520_(0.0, 0.22, 0.0));
            }
            // Every landed card adds a small shockwave: radius 4.35, with 2.75 as the damage
            // argument.
            spawnShockwave(level, impact, 0, 0.19F, 4.35F, 2.75F);
        }
        age++;
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, age);
        // The field clears 18 ticks after the latest card has landed, once every card has
        // impacted; an empty layout clears at once.
        if (cards.isEmpty() || (collapsedCardImpacts.size() >= cards.size() && age > latestFallTicks + 18)) {
            clearCardField();
        }
    }
    private void clearCardField() {
        // The floor is restored before the synced state is cleared, on the server only.
        if (m_9236_() instanceof ServerLevel level) {
            restoreCardFieldFloor(level);
        }
        f_19804_.m_135381_(DATA_CARDS_ACTIVE, false);
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, 0);
        invalidateCardCache();
        collapsedCardImpacts.clear();
        cardFieldPlayers.clear();
    }
    private void containCardFieldPlayers(ServerLevel level) {
        // Runs every tick while the field stands. New entities found inside the circle are added
        // on each call, and anyone already recorded is kept in even after leaving the search box.
        if (!hasActiveCardField()) return;
        Vec3 center = getCardCenter();
        double boundary = AvelationCardField.boundaryRadius(isUltimateActive());
        double boundarySq = boundary * boundary;
        AABB inside = new AABB(center.f_82479_ - boundary, center.f_82480_ - 8.0,
                center.f_82481_ - boundary, center.f_82479_ + boundary, center.f_82480_ + 28.0,
                center.f_82481_ + boundary);
        for (LivingEntity participant : level.m_6443_(LivingEntity.class, inside,
                candidate -> candidate.m_6084_()
                        && candidate != this
                        && !isOwnedTemporary(candidate)
                        && !(candidate instanceof ServerPlayer serverPlayer && serverPlayer.m_5833_())
                        && (!LunarTaming.isTamed(this) || m_6779_(candidate)))) {
            double dx = participant.m_20185_() - center.f_82479_;
            double dz = participant.m_20189_() - center.f_82481_;
            if (dx * dx + dz * dz <= boundarySq) {
                cardFieldPlayers.add(participant.m_20148_());
            }
        }
        Iterator<UUID> iterator = cardFieldPlayers.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);
            // Dead or missing entities are removed from the set here.
            if (!(entity instanceof LivingEntity participant) || !participant.m_6084_()) {
                iterator.remove();
                continue;
            }
            double dx = participant.m_20185_() - center.f_82479_;
            double dz = participant.m_20189_() - center.f_82481_;
            double horizontalSq = dx * dx + dz * dz;
            double clampedX = participant.m_20185_();
            double clampedZ = participant.m_20189_();
            // Someone outside the circle is placed just inside it, 0.38 short of the boundary (at
            // least 0.5 from center): with a boundary of 8, a player 10 blocks out lands 7.62 out
            // on the same bearing.
            if (horizontalSq > boundarySq && horizontalSq > 1.0e-6) {
                double length = Math.sqrt(horizontalSq);
                double radius = Math.max(0.5, boundary - 0.38);
                clampedX = center.f_82479_ + dx / length * radius;
                clampedZ = center.f_82481_ + dz / length * radius;
            }
            double minimumY = center.f_82480_ - 0.28;
            // Height is clamped between 0.28 below the center and 10.5 above it, or 11.35 during
            // the ultimate.
            double maximumY = center.f_82480_ + (isUltimateActive() ? 11.35 : 10.5);
            double clampedY = Mth.m_14008_(participant.m_20186_(), minimumY, maximumY);
            if (clampedX == participant.m_20185_() && clampedY == participant.m_20186_()
                    && clampedZ == participant.m_20189_()) {
                continue;
            }

            if (participant instanceof ServerPlayer player) {
                // Players are moved through their connection with their own yaw and pitch; other
                // entities move with m_6021_.
                player.f_8906_.m_9774_(clampedX, clampedY, clampedZ, player.m_146908_(), player.m_146909_());
            } else {
                participant.m_6021_(clampedX, clampedY, clampedZ);
            }
            Vec3 inward = new Vec3(center.f_82479_ - clampedX, 0.0, center.f_82481_ - clampedZ);
            inward = inward.m_82556_() < 1.0e-6 ? Vec3.f_82478_
                    : inward.m_82541_().m_82490_(isUltimateActive() ? 0.72 : 0.58);
            // After a correction the participant is pushed inward at 0.58, or 0.72 in the
            // ultimate. At the ceiling it is pushed down at 0.52; otherwise it keeps 18% of its
            // vertical motion, with at least 0.04 up.
            participant.m_20256_(inward.m_82520_(0.0,
                    clampedY >= maximumY ? -0.52 : Math.max(0.04, participant.m_20184_().f_82480_ * 0.18),
                    0.0));
            participant.f_19864_ = true;
            participant.f_19789_ = 0.0F;
            if ((participant.f_19797_ & 3) == 0) {
                level.m_8767_(new StarParticleOptions(red(), 0.13F), participant.m_20185_(),
                        participant.m_20186_() + 0.90, participant.m_20189_(), 5, 0.16, 0.35, 0.16, 0.04);
            }
        }
    }
    private void spawnShockwave(ServerLevel level, Vec3 point, int style, float speed, float maxRadius,
                                float damage) {
        // Does nothing when the entity cannot be created; otherwise it places the wave 0.025 above
        // the point and plays the shockwave sound, lower pitched for style 1.
        AvelationShockwave wave = ModEntities.AVELATION_SHOCKWAVE.get().m_20615_(level);
        if (wave == null) return;
        wave.m_7678_(point.f_82479_, point.f_82480_ + 0.025, point.f_82481_, 0.0F, 0.0F);
        wave.configure(this, style, speed, maxRadius, damage);
        level.m_7967_(wave);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_,
                ModSounds.AVELATION_SFX_SHOCKWAVE.get(), SoundSource.HOSTILE, 0.82F,
                style == 1 ? 0.94F : 1.0F);
    }
    private void trackProjectile(AvelationProjectile projectile) {
        projectileUuids.add(projectile.m_20148_());
        activeAttackProjectiles++;
    }
    private void radialDamage(ServerLevel level, Vec3 center, double radius, float damage, int overjoyedTicks) {
        // Uses a cube for the search, then a sphere test against each target's mid-height point,
        // so corners of the cube are excluded.
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e))) {
            if (target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82557_(center) > radius * radius) continue;
            target.f_19802_ = 0;
            // Damage goes through the balance controller with the current attack id, and overjoyed
            // is applied only when the hit lands.
            if (target.m_6469_(m_269291_().m_269104_(this, this), BossBalanceController.damage(this, getAttackState(), damage))) {
                OverjoyedManager.apply(target, overjoyedTicks);
            }
        }
    }
    private boolean isOwnedTemporary(LivingEntity entity) {
        // The boss's clones and Avelation summons are excluded from every damage, grab and
        // containment search.
        return entity instanceof AvelationClone || AvelationEvents.isSummon(entity);
    }
    private void tickSummonCleanup(ServerLevel level) {
        // Summons past their expiry game time are force-expired. An entry leaves the set once its
        // entity is gone, removed or dead, even on the same pass that expired it.
        blindBoxSummons.removeIf(uuid -> {
            Entity e = level.m_8791_(uuid);
            if (e instanceof LivingEntity living && living.m_6084_() && AvelationEvents.isSummon(living)) {
                long expires = living.getPersistentData().m_128454_("PelsaRiaAvelationSummonExpires");
                if (expires > 0 && level.m_46467_() >= expires) {
                    AvelationEvents.forceExpireSummon(living);
                }
            }
            return e == null || e.m_213877_()
                    || e instanceof LivingEntity other && !other.m_6084_();
        });
    }
    private void cleanupUltimateProjectilesAndSummons(ServerLevel level) {
        // Iterates over a copy; every tracked projectile is removed and the counter zeroed, so the
        // ricochet and barrage waits see no leftovers.
        for (UUID uuid : new ArrayList<>(projectileUuids)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) e.m_146870_();
        }
        projectileUuids.clear();
        activeAttackProjectiles = 0;
        for (UUID uuid : new ArrayList<>(blindBoxSummons)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) AvelationEvents.beginSummonFade(e);
        }
        blindBoxSummons.clear();
    }
    private void cleanupClones(ServerLevel level) {
        for (UUID uuid : new ArrayList<>(cloneUuids)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) e.m_146870_();
        }
        cloneUuids.clear();
    }
    /**
     * Full teardown: unhide, projectiles, summons, clones, and any shockwave, mouth, blind box or
     * scythe within 48 blocks, then the card field and domain with their floors.
     */
    private void cleanupEncounter(ServerLevel level) {
        m_6842_(false);
        cleanupUltimateProjectilesAndSummons(level);
        cleanupClones(level);
        AABB area = m_20191_().m_82400_(48.0);
        for (Entity e : level.m_6249_(this, area,
                candidate -> candidate instanceof AvelationShockwave
                        || candidate instanceof AvelationMouth
                        || candidate instanceof AvelationBlindBox
                        || candidate instanceof AvelationScythe)) {
            e.m_146870_();
        }
        clearCardField();
        deactivateDomain();
    }
    private void deactivateDomain() {
        if (m_9236_() instanceof ServerLevel level) restoreDomainFloor(level);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
        domainPlayers.clear();
    }
    // Replaces the solid blocks under the circular field with a temporary floor, remembering the originals.
    private void buildCardFieldFloor(ServerLevel level, double centerX, double floorY, double centerZ, double radius) {
        // Any previous card floor is restored first, so the restore map only covers this field.
        restoreCardFieldFloor(level);
        // The floor layer is the block row just below the field center.
        int y = Mth.m_14107_(floorY) - 1;
        int minX = Mth.m_14107_(centerX - radius);
        int maxX = Mth.m_14107_(centerX + radius);
        int minZ = Mth.m_14107_(centerZ - radius);
        int maxZ = Mth.m_14107_(centerZ + radius);
        // Only columns whose block center lies within radius - 0.25 (at least 1) of the field
        // center are replaced.
        double r2 = Math.max(1.0, radius - 0.25);
        r2 *= r2;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            double dx = x + 0.5 - centerX, dz = z + 0.5 - centerZ;
            if (dx * dx + dz * dz > r2) continue;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            // Blocks already of the floor type are skipped so their state is not recorded as an
            // original; so are positions where state.m_60812_(level, pos).m_83281_() holds.
            if (state.m_60713_(Blocks.f_50375_) || !state.m_60812_(level, pos).m_83281_()) continue;
            cardFieldFloorRestores.put(pos.m_7949_(), state);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 3);
        }
    }
    private void restoreCardFieldFloor(ServerLevel level) {
        for (Map.Entry<BlockPos, BlockState> entry : cardFieldFloorRestores.entrySet()) {
            // A position is restored only if it still holds the floor block, so anything placed
            // there since is left as is.
            if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50375_)) level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        cardFieldFloorRestores.clear();
    }
    private void buildDomainFloor(ServerLevel level, double centerX, double floorY, double centerZ) {
        int y = Mth.m_14107_(floorY) - 1;
        // The domain floor is a square from center - 12 to center + 12, floored to block
        // coordinates, on the row below the domain floor height.
        int minX = Mth.m_14107_(centerX - DOMAIN_HALF_SIZE + 1.0);
        int maxX = Mth.m_14107_(centerX + DOMAIN_HALF_SIZE - 1.0);
        int minZ = Mth.m_14107_(centerZ - DOMAIN_HALF_SIZE + 1.0);
        int maxZ = Mth.m_14107_(centerZ + DOMAIN_HALF_SIZE - 1.0);
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50375_) || !state.m_60812_(level, pos).m_83281_()) continue;
            domainFloorRestores.put(pos.m_7949_(), state);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 3);
        }
    }
    private void restoreDomainFloor(ServerLevel level) {
        for (Map.Entry<BlockPos, BlockState> entry : domainFloorRestores.entrySet()) {
            if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50375_)) level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        domainFloorRestores.clear();
    }
    @Nullable private LivingEntity resolveAttackTarget(ServerLevel level) {
        // Returns null for no stored target, a missing entity, or a dead one; callers treat null
        // as "no target".
        if (attackTargetUuid == null) return null;
        Entity e = level.m_8791_(attackTargetUuid);
        return e instanceof LivingEntity living && living.m_6084_() ? living : null;
    }
    @Nullable private LivingEntity resolveWhipVictim(ServerLevel level) {
        if (whipVictimUuid == null) return null;
        Entity e = level.m_8791_(whipVictimUuid);
        return e instanceof LivingEntity living && living.m_6084_() ? living : null;
    }
    private Vec3 chipImpactPoint(ServerLevel level, int seed, int index, Vec3 center) {
        // Impact points are seeded by seed and index, landing 2 to 12 blocks from the center on
        // the heightmap plus 0.03.
        Random random = new Random(seed * 19_260_817L + index * 71_191L);
        double angle = random.nextDouble() * Math.PI * 2.0;
        double radius = 2.0 + random.nextDouble() * 10.0;
        double x = center.f_82479_ + Math.cos(angle) * radius;
        double z = center.f_82481_ + Math.sin(angle) * radius;
        return new Vec3(x, groundY(level, x, z) + 0.03, z);
    }
    private static double groundY(ServerLevel level, double x, double z) {
        // Top of the heightmap column containing the point; leaves are ignored.
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(x), Mth.m_14107_(z));
    }
    private void emitCombatSparkles(ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            // The red/black pattern flips every 4 ticks of f_19797_ and differs between the two
            // sparkles.
            boolean useRed = ((f_19797_ >> 2) + i) % 2 == 0;
            double ox = (f_19796_.m_188500_() - 0.5) * 1.15;
            double oy = 0.35 + f_19796_.m_188500_() * 1.75;
            double oz = (f_19796_.m_188500_() - 0.5) * 0.72;
            level.m_8767_(new StarParticleOptions(useRed ? red() : black(), 0.085F + f_19796_.m_188501_() * 0.035F),
                    m_20185_() + ox, m_20186_() + oy, m_20189_() + oz, 1, 0.015, 0.025, 0.015, 0.0);
        }
    }
    private void burstAt(ServerLevel level, Vec3 point, int count, float scale) {
        for (int i = 0; i < count; i++) {
            level.m_8767_(new StarParticleOptions((i & 1) == 0 ? red() : black(), scale),
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.46, 0.46, 0.46, 0.11);
        }
    }

    public static void emitStarSigil(ServerLevel level, Vec3 point) {
        // Null inputs are ignored.
        if (level == null || point == null) return;
        level.m_8767_(ModParticles.AVELATION_STAR_SIGIL.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private Vec3 visualPointInFront(double height, double distance) {
        // A point the given distance ahead along the boss yaw and the given height above its feet.
        Vec3 forward = Vec3.m_82498_(0.0F, m_146908_()).m_82490_(distance);
        return m_20182_().m_82549_(forward).m_82520_(0.0, height, 0.0);
    }

    public static void emitSuitExplosion(ServerLevel level, Vec3 point) {
        if (level == null || point == null) return;
        level.m_8767_(ModParticles.AVELATION_SUIT_EXPLOSION.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }
    private boolean playVoice(SoundEvent sound, int cooldownTicks) {
        // Refuses while a line is cooling down or queued, so a queued line is never overtaken. The
        // cooldown becomes the line's tick count plus the 12-tick buffer: playVoice(idle, 83)
        // blocks voices for 95 ticks.
        if (voiceCooldownTicks > 0 || queuedVoice != null || !(m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        voiceCooldownTicks = cooldownTicks + VOICE_BUFFER_TICKS;
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, VOICE_VOLUME, 1.0F);
        return true;
    }

    private void queueVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel)) return;
        // Plays at once when free; otherwise it replaces any earlier queued line.
        if (this.voiceCooldownTicks <= 0 && this.queuedVoice == null) {
            this.playVoice(sound, cooldownTicks);
        } else {
            this.queuedVoice = sound;
            this.queuedVoiceCooldown = cooldownTicks;
        }
    }

    private void playPhaseTransitionVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Drops the queue and overrides the cooldown, so the transition line always plays.
        this.queuedVoice = null;
        this.queuedVoiceCooldown = 0;
        this.voiceCooldownTicks = cooldownTicks + VOICE_BUFFER_TICKS;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, VOICE_VOLUME, 1.0F);
    }

    private void playDeathVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        this.queuedVoice = null;
        this.queuedVoiceCooldown = 0;
        // No buffer is added for the death line.
        this.voiceCooldownTicks = cooldownTicks;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, VOICE_VOLUME, 1.0F);
    }

    private void tickVoiceController() {
        if (this.voiceCooldownTicks > 0) {
            this.voiceCooldownTicks--;
        }
        // A queued line plays on the first tick the cooldown is 0 and gets its own cooldown plus
        // the buffer.
        if (this.voiceCooldownTicks <= 0 && this.queuedVoice != null && this.m_9236_() instanceof ServerLevel level) {
            SoundEvent sound = this.queuedVoice;
            int cooldown = this.queuedVoiceCooldown;
            this.queuedVoice = null;
            this.queuedVoiceCooldown = 0;
            this.voiceCooldownTicks = cooldown + VOICE_BUFFER_TICKS;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, VOICE_VOLUME, 1.0F);
        }
    }

    private void playAttackVoice(int attack) {
        boolean phaseTwo = this.isEnraged();
        // Lines use playVoice, so an attack voice is skipped rather than queued when another line
        // is active.
        switch (attack) {
            case ATTACK_RICOCHET_BALL, ATTACK_CHAOS_BARRAGE -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CARD_THROW_P2.get() : ModSounds.AVELATION_VOICE_CARD_THROW_P1.get(), phaseTwo ? 89 : 62);
            case ATTACK_HOUSE_ALWAYS_WINS -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CHIP_RAIN_P2.get() : ModSounds.AVELATION_VOICE_CHIP_RAIN_P1.get(), phaseTwo ? 89 : 65);
            case ATTACK_WHIP -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_WHIP_P2.get() : ModSounds.AVELATION_VOICE_WHIP_P1.get(), phaseTwo ? 52 : 43);
            case ATTACK_CLONE_GAMBLE -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CLONE_START_P2.get() : ModSounds.AVELATION_VOICE_CLONE_START_P1.get(), phaseTwo ? 108 : 83);
            case ATTACK_BLIND_BOX -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_MYSTERY_BOX_P2.get() : ModSounds.AVELATION_VOICE_MYSTERY_BOX_P1.get(), phaseTwo ? 76 : 65);
            case ATTACK_SCYTHE -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_SCYTHE_P2.get() : ModSounds.AVELATION_VOICE_SCYTHE_P1.get(), phaseTwo ? 48 : 43);
            default -> {
            }
        }
    }

    private void play(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void playAt(ServerLevel level, Vec3 point, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    public static Vector3f red() { return new Vector3f(0.970F, 0.018F, 0.030F); }
    public static Vector3f black() { return new Vector3f(0.022F, 0.008F, 0.014F); }

    @Override
    public void m_21153_(float health) {
        // bossEvent is null while the superclass constructor runs, since field initializers run
        // after it; the null check covers any call made then. The bar is synced on every health
        // change on the server.
        super.m_21153_(health);
        if (this.bossEvent != null && !this.m_9236_().f_46443_) this.syncBossPresentation();
    }

    @Override public boolean m_6087_() {
        // Returns false while hidden during the clone gamble.
        if (this.getAttackState() == ATTACK_CLONE_GAMBLE && this.m_20145_()) {
            return false;
        }
        return super.m_6087_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The ultimate is immune to all damage, and a weakened wild boss is immune unless
        // forcingDeath is set.
        if (this.isUltimateActive()) return false;
        if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.weakenedTicks > 0) return false;

        // Cannot be hurt while hidden during the clone attack.
        if (!this.m_9236_().f_46443_ && this.getAttackState() == ATTACK_CLONE_GAMBLE && this.m_20145_()) {
            return false;
        }

        // The 1% cut applies before the lethal check, so enrage is very hard to interrupt.
        if (this.getAttackState() == ATTACK_ENRAGE) amount *= 0.01F;

        // Lethal check on the server for a wild, non-summoned boss, using the amount after the
        // enrage cut but before the card field cut. At 3 health, a 10-point hit during a field
        // triggers the transition even though only 2 would land.
        if (!this.m_9236_().f_46443_ && !this.forcingDeath && !this.isMysteryBoxSummon() && !LunarTaming.isTamed(this) && amount >= this.m_21223_()) {
            LivingEntity transitionTarget = this.m_5448_();
            Entity possibleAttacker = source.m_7639_();
            // The transition attack targets the current target, or the attacker when there is
            // none.
            if ((transitionTarget == null || !transitionTarget.m_6084_()) && possibleAttacker instanceof LivingEntity candidate) {
                transitionTarget = candidate;
            }

            // First lethal hit: phase two with full heal, the enrage attack starts, and the hit is
            // reported as accepted without dealing damage.
            if (!this.enrageTriggered) {
                this.enrageTriggered = true;
                this.ultimateUsed = false;
                this.pendingWeakenAfterUltimate = false;
                this.f_19804_.m_135381_(DATA_ENRAGED, true);
                this.applyPhaseTwoStats(true);
                if (this.getAttackState() != ATTACK_NONE) this.finishAttack();
                this.startAttack(ATTACK_ENRAGE, transitionTarget);
                this.syncBossPresentation();
                return true;
            }

            // Second lethal hit: health drops to 1 and the ultimate starts, which marks the weaken
            // for afterward.
            if (!this.ultimateUsed) {
                this.m_21153_(1.0F);
                this.ultimateUsed = true;
                this.pendingWeakenAfterUltimate = true;
                if (this.getAttackState() != ATTACK_NONE) this.finishAttack();
                this.startAttack(ATTACK_ULTIMATE, transitionTarget);
                this.syncBossPresentation();
                return true;
            }

            // Any later lethal hit goes straight to the weakened state.
            this.enterWeakenedTamingState(source);
            return true;
        }

        // A standing card field cuts damage to 20%, and the 1.15 bonus applies during the correct
        // clone resolution window; the two multiply, so 10 damage becomes 2.3 during both.
        if (this.hasActiveCardField()) amount *= 0.2F;
        if (this.getAttackState() == ATTACK_CLONE_GAMBLE && this.cloneResolved && this.cloneCorrect && this.cloneResolutionAge >= 20 && this.cloneResolutionAge <= 94) {
            amount *= 1.15F;
        }

        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !this.m_9236_().f_46443_) this.syncBossPresentation();
        // Hurt voices are skipped during enrage and go through playVoice's cooldown.
        if (hurt && !this.m_9236_().f_46443_ && this.m_6084_() && this.getAttackState() != ATTACK_ENRAGE) {
            this.playVoice(this.isEnraged() ? ModSounds.AVELATION_VOICE_HURT_P2.get() : ModSounds.AVELATION_VOICE_HURT_P1.get(), this.isEnraged() ? 58 : 56);
        }
        return hurt;
    }

    public boolean isWeakenedForTaming() {
        // Requires health of 1 or less in addition to the active timer.
        return !LunarTaming.isTamed(this) && !this.isMysteryBoxSummon() && this.weakenedTicks > 0 && this.m_21223_() <= 1.0F;
    }

    private void enterWeakenedTamingState(@Nullable DamageSource source) {
        // Health goes to 1 and the 100-tick timer starts. cleanupEncounter removes all fight
        // entities, floors, card field and domain.
        this.m_21153_(1.0F);
        this.weakenedTicks = WEAKENED_TAMING_TICKS;

        if (this.m_9236_() instanceof ServerLevel level) {
            this.cleanupEncounter(level);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.0F, 0.72F);
            level.m_8767_(ParticleTypes.f_123750_, this.m_20185_(), this.m_20186_() + 1.8, this.m_20189_(), 10, 0.45D, 0.55D, 0.45D, 0.08D);
        }

        // The attack is cleared directly rather than through finishAttack, so no cooldown is
        // computed.
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
        this.m_6842_(false);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20331_(false);

        Entity attacker = source != null ? source.m_7639_() : null;
        Player player = attacker instanceof Player direct ? direct : (attacker instanceof Mob petMob ? LunarTaming.getOwner(petMob) : null);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (ServerPlayer nearbyPlayer : serverLevel.m_6907_()) {
                // The message goes to living players within 32 blocks (1024 is 32 squared).
                if (!nearbyPlayer.m_6084_() || nearbyPlayer.m_20280_(this) > 1024.0D) continue;
                nearbyPlayer.m_5661_(Component.m_237115_("entity.pelsaria.avelation.weakened").m_130940_(ChatFormatting.RED), false);
            }
        } else if (player != null) {
            player.m_5661_(Component.m_237115_("entity.pelsaria.avelation.weakened").m_130940_(ChatFormatting.RED), false);
        }

        this.syncBossPresentation();
    }

    public void onTamedBy(Player player) {
        // Taming clears the whole encounter and every phase flag, returns to phase one stats with
        // full health, hides the bar and sets a 55-tick cooldown.
        if (this.m_9236_() instanceof ServerLevel level) this.cleanupEncounter(level);

        this.weakenedTicks = 0;
        this.enrageTriggered = false;
        this.ultimateUsed = false;
        this.pendingWeakenAfterUltimate = false;
        this.f_19804_.m_135381_(DATA_ENRAGED, false);
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(true);
        this.m_6710_(null);
        this.attackCooldown = 55;

        this.applyPhaseOneStats(true);
        this.bossEvent.m_8321_(false);

        player.m_5661_(Component.m_237115_("message.pelsaria.avelation_tamed").m_130940_(ChatFormatting.GOLD), false);
        this.syncBossPresentation();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Wild bosses that are not weakened pass every interaction. Otherwise the stay command is
        // tried first, then the superclass handler, then the stay fallback.
        if (!LunarTaming.isTamed(this) && !this.isWeakenedForTaming()) return InteractionResult.PASS;

        InteractionResult stayResult = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (stayResult != InteractionResult.PASS) return stayResult;

        InteractionResult vanillaResult = super.m_6071_(player, hand);
        if (vanillaResult != InteractionResult.PASS) return vanillaResult;

        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity victim) {
        boolean result = super.m_214076_(level, victim);
        // Voice after the superclass result, subject to playVoice's cooldown.
        this.playVoice(this.isEnraged() ? ModSounds.AVELATION_VOICE_KILL_P2.get() : ModSounds.AVELATION_VOICE_KILL_P1.get(), this.isEnraged() ? 72 : 91);
        return result;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);

        // Mystery box summons and tamed bosses drop only what the superclass drops.
        if (this.isMysteryBoxSummon() || LunarTaming.isTamed(this)) return;

        this.m_19983_(new ItemStack(ModItems.FINAL_JOKE.get(), 1));
        // Always one FINAL_JOKE and 2..4 CHAOS_ENERGY; each of the four extra items rolls its own
        // 25% chance.
        this.m_19983_(new ItemStack(ModItems.CHAOS_ENERGY.get(), 2 + this.f_19796_.m_188503_(3)));

        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.JESTERS_GARB.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.HAND_OF_ELATION.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.UNLIMITED_JOYWORKS.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.PUPPETEERS_DOLL.get());
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // The bar is offered only to players watching a wild, non-summoned boss; m_6452_ removes a
        // player whatever the state.
        if (!this.isMysteryBoxSummon() && !LunarTaming.isTamed(this)) this.bossEvent.m_6543_(player);
        this.syncBossPresentation();
    }

    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); this.bossEvent.m_6539_(player); }

    private void forceFinalDeath(DamageSource source) {
        // Server only and only for a living boss. The forcingDeath flag lets the weakened and
        // lethal-transition guards in m_6469_ pass for the duration of this call.
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;
        this.forcingDeath = true;
        this.m_20331_(false);
        this.m_21557_(false);
        boolean accepted = super.m_6469_(source, Float.MAX_VALUE);
        // If the maximal hit is not accepted, health is set to 0 and m_6667_ is called directly.
        if (!accepted && this.m_6084_()) {
            this.m_21153_(0.0F);
            this.m_6667_(source);
        }
        this.forcingDeath = false;
    }

    @Override public void m_6667_(DamageSource source) {
        // A mystery box summon whose fade starts does not die normally.
        if (!this.m_9236_().f_46443_ && this.isMysteryBoxSummon() && AvelationEvents.beginSummonFade(this)) return;
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
            // The death line overrides any queued voice, and the encounter is cleaned up before
            // the superclass handles death.
            this.playDeathVoice(ModSounds.AVELATION_VOICE_DEATH.get(), 47);
            this.cleanupEncounter(level);
        }
        super.m_6667_(source);
    }

    /**
     * Cleanup runs only if the boss was not already marked removed, so teardown after a death is
     * not repeated.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && !this.m_213877_()) this.cleanupEncounter(level); super.m_142687_(reason); }

    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        // Returns true for any level and reason.
        return true;
    }

    public boolean m_6914_(LevelReader level) {
        // Returns true for any level.
        return true;
    }

    // Never takes fall damage.
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only phase flags, cooldowns, the summon flag and the weakened timer are saved; the
        // running attack, card field and domain are not.
        super.m_7380_(tag);
        tag.m_128379_("AvelationEnrageTriggered", this.enrageTriggered);
        tag.m_128379_("AvelationUltimateUsed", this.ultimateUsed);
        tag.m_128379_("AvelationPendingWeakenAfterUltimate", this.pendingWeakenAfterUltimate);
        tag.m_128405_("AvelationAttackCooldown", this.attackCooldown);
        tag.m_128405_("AvelationVoiceCooldown", this.voiceCooldownTicks);
        tag.m_128405_("AvelationIdleVoiceDelay", this.idleVoiceDelay);
        tag.m_128379_("AvelationMysteryBoxSummon", this.isMysteryBoxSummon());
        tag.m_128405_("AvelationWeakenedTicks", this.weakenedTicks);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        this.enrageTriggered = tag.m_128471_("AvelationEnrageTriggered");
        this.ultimateUsed = tag.m_128471_("AvelationUltimateUsed");
        this.pendingWeakenAfterUltimate = tag.m_128471_("AvelationPendingWeakenAfterUltimate");
        // A missing cooldown key defaults to 55; negative voice, idle and weakened values are
        // floored at 0.
        this.attackCooldown = tag.m_128441_("AvelationAttackCooldown") ? tag.m_128451_("AvelationAttackCooldown") : 55;
        this.voiceCooldownTicks = Math.max(0, tag.m_128451_("AvelationVoiceCooldown"));
        this.idleVoiceDelay = tag.m_128441_("AvelationIdleVoiceDelay") ? Math.max(0, tag.m_128451_("AvelationIdleVoiceDelay")) : 260;
        this.f_19804_.m_135381_(DATA_MYSTERY_BOX_SUMMON, tag.m_128471_("AvelationMysteryBoxSummon"));
        this.weakenedTicks = Math.max(0, tag.m_128451_("AvelationWeakenedTicks"));

        // Load-time precedence: summon setup first, then tamed reset, then phase two if the enrage
        // was triggered, else phase one; the health clamp keeps health within the restored
        // maximum.
        if (this.isMysteryBoxSummon()) {
            this.enrageTriggered = false;
            this.ultimateUsed = true;
            this.pendingWeakenAfterUltimate = false;
            this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(20.0);
            if (this.m_21223_() > 20.0F) this.m_21153_(20.0F);
        } else if (LunarTaming.isTamed(this)) {
            this.weakenedTicks = 0;
            this.enrageTriggered = false;
            this.ultimateUsed = false;
            this.pendingWeakenAfterUltimate = false;
            this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            this.applyPhaseOneStats(false);
        } else if (this.enrageTriggered) {
            this.applyPhaseTwoStats(false);
        } else {
            this.applyPhaseOneStats(false);
        }

        // A saved pending weaken after the ultimate becomes the weakened, tamable state.
        if (this.pendingWeakenAfterUltimate && !LunarTaming.isTamed(this) && !this.isMysteryBoxSummon()) {
            this.pendingWeakenAfterUltimate = false;
            this.weakenedTicks = Math.max(this.weakenedTicks, WEAKENED_TAMING_TICKS);
            this.m_21153_(1.0F);
        }

        if (this.weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            this.m_21153_(1.0F);
            this.m_20331_(false);
            this.m_21557_(false);
        } else {
            this.m_20331_(false);
        }

        this.f_19804_.m_135381_(DATA_ENRAGED, this.enrageTriggered);
        // Any saved attack is dropped: state is reset, and the card field and domain are cleared
        // with their floors restored.
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.clearCardField();
        this.deactivateDomain();
        if (!this.m_9236_().f_46443_) this.syncBossPresentation();
    }
}

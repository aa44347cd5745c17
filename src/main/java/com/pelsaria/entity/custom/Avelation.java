package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.avelation.AvelationCardField;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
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
     * At 20 ticks per second, 18 ticks gives the 0.9 seconds noted here.
     */
    public static final int CARD_SHUFFLE_DURATION = 18; // 0.9 seconds
    public static final int PHASE_TWO_CARD_COUNT = 24;
    /**
     * Half of the square's side length: the domain spans 26 blocks across, centred on the synced
     * domain position.
     */
    public static final double DOMAIN_HALF_SIZE = 13.0D;
    public static final double DOMAIN_HEIGHT = 12.0D;
    /**
     * DATA_SPAWN_TICKS starts at this value, so a fresh entity begins in its presentation window
     * (3.6 seconds).
     */
    public static final int SPAWN_PRESENTATION_TICKS = 72;
    /**
     * 525 ticks is 26.25 seconds at 20 ticks per second.
     */
    public static final int ULTIMATE_DURATION = 525;
    private static final int CLONE_GAMBLE_CHOICE_END = 330;
    private static final int WEAKENED_TAMING_TICKS = 100;

    /**
     * The phase-one values match the defaults in createAttributes (150 and 15). Change them
     * together or phase one will differ from a freshly built entity.
     */
    private static final double PHASE_ONE_MAX_HEALTH = 150.0D;
    private static final double PHASE_TWO_MAX_HEALTH = 200.0D;
    private static final double PHASE_ONE_ARMOR = 15.0D;
    private static final double PHASE_TWO_ARMOR = 20.0D;
    private static final double PHASE_TWO_TOUGHNESS = 8.0D;

    private static final Component BOSS_NAME = Component.m_237115_("bossbar.pelsaria.avelation");
    private static final Component BOSS_NAME_PHASE_TWO =
            Component.m_237115_("bossbar.pelsaria.avelation_phase_two");

    /**
     * Every accessor below must get a default in m_8097_ before anything reads it; the getters
     * read these synced values rather than server-only fields.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_AGE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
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
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DASH_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TARGET_ACQUIRE_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CLONE_POSE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CLONE_RESOLUTION =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_REACTION_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_COMBAT_ACTIVE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MYSTERY_BOX_SUMMON =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_SERIAL =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    /**
     * Starts with the phase-one name; BOSS_NAME_PHASE_TWO is the alternative title.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BOSS_NAME,
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );

    private int attackCooldown = 70;
    private int lastAttack = 0;
    private boolean enrageTriggered;
    private boolean ultimateUsed;
    private int dashCooldown = 34;
    private int mouthCooldown = 55;
    private int activeAttackProjectiles;
    private final Set<UUID> projectileUuids = new HashSet<>();
    private final Set<UUID> blindBoxSummons = new HashSet<>();
    private final Set<UUID> cloneUuids = new HashSet<>();
    private final Set<UUID> cardFieldPlayers = new HashSet<>();
    private final Set<UUID> domainPlayers = new HashSet<>();
    private final Map<BlockPos, BlockState> domainFloorRestores = new HashMap<>();
    private final Map<BlockPos, BlockState> cardFieldFloorRestores = new HashMap<>();
    private final Set<Integer> collapsedCardImpacts = new HashSet<>();
    @Nullable
    private UUID attackTargetUuid;
    @Nullable
    private UUID whipVictimUuid;
    private boolean whipSlamDone;
    private int whipSlamAge;
    private boolean cloneResolved;
    private boolean cloneCorrect;
    private int cloneResolutionAge;
    /**
     * Card-plane cache, rebuilt from the synced card seed, shuffle serial, centre and flags.
     */
    private List<AvelationCardField.CardPlane> cachedCards = List.of();
    /**
     * Integer.MIN_VALUE differs from the synced default of 0, so the first comparison against a
     * synced seed or serial can never match a stale cache.
     */
    private int cachedCardSeed = Integer.MIN_VALUE;
    private int cachedCardShuffleSerial = Integer.MIN_VALUE;
    @Nullable
    private Vec3 cachedCardCenter;
    private boolean cachedCardUltimate;
    private boolean cachedCardEnraged;
    private double[] cachedCardGroundY = new double[0];
    @Nullable
    private UUID previousTargetUuid;

    private static final float VOICE_VOLUME = 3.0F;
    private static final int VOICE_BUFFER_TICKS = 12;
    private int voiceCooldownTicks;
    @Nullable
    private SoundEvent queuedVoice;
    private int queuedVoiceCooldown;
    private int idleVoiceDelay = 260;

    private boolean mysteryHealthUsed;
    private boolean mysteryHarmUsed;

    private boolean pendingSpawnEffects;

    private int weakenedTicks;
    private boolean forcingDeath;
    private boolean pendingWeakenAfterUltimate;

    public Avelation(EntityType<? extends Avelation> type, Level level) {
        super((EntityType) type, level);
        this.f_21364_ = 150;
        this.f_19811_ = true;
        this.m_20242_(true);
        this.m_21530_();
        this.bossEvent.m_8321_(false);
    }

    /**
     * Max health, armor and toughness here are the same attributes the phase methods overwrite, so
     * these defaults only hold until a phase is applied.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 150.0D)
                .m_22268_(Attributes.f_22284_, 15.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22280_, 0.5D)
                .m_22268_(Attributes.f_22277_, 76.0D);
    }

    /**
     * Mystery-box summons keep whatever stats they were given and are never moved between phases.
     */
    private void applyPhaseOneStats(boolean fullHeal) {
        if (this.isMysteryBoxSummon()) return;
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = this.m_21051_(Attributes.f_22285_);

        // Each attribute instance is null-checked, and a missing one is simply left unchanged.
        if (maxHealth != null) {
            maxHealth.m_22100_(PHASE_ONE_MAX_HEALTH);
        }
        if (armor != null) {
            armor.m_22100_(PHASE_ONE_ARMOR);
        }
        if (toughness != null) {
            toughness.m_22100_(0.0D);
        }

        // Runs after the base values are set and before the heal or clamp, so m_21233_ below
        // already reflects any balance adjustment.
        BossBalanceController.ensureApplied(this);
        // With fullHeal false, the current value only changes when it is above the new maximum.
        // Dropping from 200 to 150 with 180 current leaves 150.
        if (fullHeal) {
            this.m_21153_(this.m_21233_());
        } else if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Same order as applyPhaseOneStats, with higher maximum and armor and non-zero toughness.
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

    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
    }

    /**
     * Player targeting for the untamed boss. It drops out whenever the boss is tamed or weakened
     * for taming.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Avelation avelation;

        private WildPlayerTargetGoal(Avelation avelation) {
            super(avelation, Player.class, false);
            this.avelation = avelation;
        }

        @Override
        public boolean m_8036_() {
            // The same three conditions guard both overrides. The base check runs last, so it is
            // skipped once the boss is tamed or weakened.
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
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-and-clear: each mark yields true at most once, and later calls return false until
        // marked again.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACK, 0);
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
        // Starts at the full presentation length rather than 0, unlike the other counters.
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
     * A collapsing field is still visible but no longer active; only a collapse age of 0 counts as
     * active.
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

    /**
     * Domain and anchor coordinates are synced as floats, so the doubles returned here carry float
     * precision.
     */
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
     * Unlike the neighbouring getters, this reads a plain field, not synced data, so only the side
     * that updates it sees a change.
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
     * All five conditions must hold: alive, not a mystery-box summon, not tamed, not weakened, and
     * combat active.
     */
    public boolean isBossMusicActive() {
        return this.m_6084_()
                && !this.isMysteryBoxSummon()
                && !LunarTaming.isTamed(this)
                && this.weakenedTicks <= 0
                && this.isCombatActive();
    }

    /**
     * Every attack state other than ATTACK_NONE locks movement, including ATTACK_ENRAGE and
     * ATTACK_ULTIMATE.
     */
    public boolean isMovementLocked() {
        return this.getAttackState() != ATTACK_NONE;
    }

    public boolean isUltimateActive() {
        return this.getAttackState() == ATTACK_ULTIMATE;
    }

    /**
     * abilityIndex is zero-based and one below the attack ids: 0 starts ATTACK_RICOCHET_BALL and 8
     * starts ATTACK_ULTIMATE. Index 9 calls debugSpawnMouth instead of starting an attack. Any
     * other index starts nothing, but a running attack is still finished and a live target still
     * assigned.
     */
    public void debugForceAbility(int abilityIndex, @Nullable LivingEntity target) {
        // Does nothing off the server level.
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }
        // The running attack is finished before another starts, so the two never overlap.
        if (this.getAttackState() != ATTACK_NONE) {
            this.finishAttack();
        }
        // A null or dead target is not assigned, but it is still passed on to startAttack or
        // debugSpawnMouth as given.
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

}

/*
 * Implements a tameable hostile mob whose server tick runs a small combat state machine. While no
 * state is committed, tickDecision picks bat approach, melee, blood hunt or blood reaper from
 * distance, cooldowns and random rolls. tickCommittedState then advances that script one frame per
 * tick until finishState or forceHumanoidRecovery returns it to STATE_NONE. Variant, bat form,
 * state, state age, melee variant, spawn and flash timers and the elder flag are synced entity
 * data that clients can read, while cooldowns, the committed target and emergency-feeding
 * bookkeeping stay in server fields. Damage dealt through the scythe and spin hits heals the
 * vampire via siphonDamage, and each kill raises max health up to twice a recorded baseline;
 * reaching that cap sets the elder flag.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.vampire.BloodSlashProjectile;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Besides the LunarMob tier and the pending-spawn-effects flag pair, every combat and growth
 * routine below runs only on the server: the per-tick override m_8119_ returns right after super
 * on the client side, and sounds are broadcast only from the server.
 */
public class Vampire extends Monster implements LunarMob {
    /**
     * Variant ids are clamped into this 0..1 range whenever they are read from a spawn or save
     * tag, so any stored integer maps to one of these two values.
     */
    public static final int VARIANT_MALE = 0;
    public static final int VARIANT_FEMALE = 1;

    /**
     * Combat state ids stored in DATA_STATE. STATE_NONE hands each tick to tickDecision. Any other
     * value is advanced by tickCommittedState, and an id with no handler is ended at once through
     * its default branch.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_BAT_APPROACH = 1;
    public static final int STATE_MELEE = 2;
    public static final int STATE_BLOOD_HUNT = 3;
    public static final int STATE_BLOOD_REAPER = 4;
    public static final int STATE_RECOVERY = 5;

    /**
     * The tick loop holds the vampire still while more than 10 of these ticks remain. Starting
     * from 62 and counting down one per tick, combat can begin 52 ticks after spawning.
     */
    public static final int SPAWN_PRESENTATION_TICKS = 62;

    /**
     * Each accessor gets its default in m_8097_. Values written on the server through the synced
     * data reach clients, which is what lets rendering react to variant, form and state.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * Changes to this flag also reach the m_7350_ callback, which copies it into
     * batDimensionsActive and resizes the bounding box on whichever side sees the change.
     */
    private static final EntityDataAccessor<Boolean> DATA_BAT_FORM =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * Frames elapsed in the current state. tickCommittedState increments it before dispatch, so
     * the first committed tick sees age 1 and every script frame number is 1-based.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE_AGE =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * Chosen at random from 0..4 whenever melee starts; tickMelee maps it to a hit frame between 9
     * and 12.
     */
    private static final EntityDataAccessor<Integer> DATA_MELEE_VARIANT =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * Counted down by tickSpawnPresentation, saved to disk, and forced to 0 by
     * debugEnterControlMode so a debug-controlled vampire skips the intro.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * Set to 8 on every form switch in setBatForm and counted down by one per tick, but only after
     * the spawn hold has ended.
     */
    private static final EntityDataAccessor<Integer> DATA_TRANSFORM_FLASH =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135028_);

    /**
     * True once growthHealthEarned reaches twice originalSpawnMaxHealth. It scales outgoing damage
     * by 1.5 through elderDamage and changes the default display name.
     */
    private static final EntityDataAccessor<Boolean> DATA_ELDER =
            SynchedEntityData.m_135353_(Vampire.class, EntityDataSerializers.f_135035_);

    // Keep the final SFX attenuation centralized so every script callsite stays consistent.
    private static final float VAMPIRE_SFX_VOLUME_SCALE = 0.48F;
    /**
     * Not multiplied by VAMPIRE_SFX_VOLUME_SCALE: the three death-explosion sounds pass it to
     * playAtSelf directly.
     */
    private static final float VAMPIRE_EXPLOSION_VOLUME = 1.58F;

    /**
     * Length of the siphon trail: the dust point takes this many ticks to travel from the victim
     * to the vampire.
     */
    private static final int SIPHON_VISUAL_TICKS = 18;
    /**
     * Horizontal half-extent, in blocks, of the box searched for animal prey; the vertical
     * half-extent is fixed at 8.
     */
    private static final int EMERGENCY_FEED_RANGE = 18;

    /**
     * Target locked when a state starts. resolveCommittedTarget prefers it over the current
     * target, so a running script keeps acting on the entity it began with. It is cleared by
     * finishState, by debug reset and when emergency feeding begins.
     */
    @Nullable
    private UUID committedTargetUuid;

    /**
     * Per-ability cooldowns in ticks, decremented once per tick after the spawn hold. The initial
     * values delay each ability after spawning, and finishing an ability refills its counter from
     * BossBalanceController.cooldown.
     */
    private int meleeCooldown = 12;
    private int bloodHuntCooldown = 95;
    private int bloodReaperCooldown = 125;
    private int batApproachCooldown = 16;

    // Delay between combat decisions so the vampire does not re-decide on every tick.
    private int decisionDelay = 12;

    /**
     * Guards the blood-hunt volley so it is released at most once per state; startState,
     * finishState and forceHumanoidRecovery all reset it.
     */
    private boolean huntSlashReleased;
    /**
     * Index into the blood-reaper frame table: the number of spin hits already applied in the
     * current state, 0 to 4.
     */
    private int reaperHitsDone;

    /**
     * Ticks before another voice line may play. tryVoice sets it to the clip length plus 10; it is
     * saved and restored with the entity.
     */
    private int voiceCooldownTicks;

    // Server-side spawn and growth bookkeeping.
    private boolean pendingSpawnEffects;
    /**
     * Growth baseline. A value of 0 means not yet recorded, and ensureGrowthBaseline then fills it
     * from the current max health, never below 1.
     */
    private double originalSpawnMaxHealth;
    /**
     * Max health gained from kills so far, kept between 0 and twice the baseline; the elder flag
     * turns on when it reaches that cap.
     */
    private double growthHealthEarned;

    /**
     * Start point of the current siphon trail; null when no trail is running. siphonDamage sets it
     * together with siphonVisualTicks.
     */
    @Nullable
    private Vec3 siphonOrigin;
    private int siphonVisualTicks;

    /**
     * Emergency-feeding bookkeeping: the target to return to, the animal being chased, the
     * remaining feed ticks, and a 30-tick delay between prey searches. None of it is saved;
     * loading clears all four.
     */
    @Nullable
    private UUID emergencyOriginalTargetUuid;
    @Nullable
    private UUID emergencyPreyUuid;
    private int emergencyFeedTicks;
    private int emergencyFeedScanCooldown;

    // Runtime-only pose state; it is not written into save files.
    private boolean batDimensionsActive;

    public Vampire(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 32;
    }

    /**
     * Attribute values layered over the Monster defaults. The 48.0 entry is the attribute
     * tickWildPlayerPriority reads to size its player search, the second 7.0 entry is the base
     * melee damage read in tickMelee, and the 20.0 entry is the attribute
     * increaseMaxHealthFromKill raises.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22284_, 7.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.22D);
    }

    @Override
    protected void m_8099_() {
        // Only floating, wandering and looking live in the goal selector; chasing and attacking
        // come from tickDecision and the state scripts, which drive navigation and movement
        // directly.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new RandomStrollGoal(this, 0.82D));
        this.f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));

        // Wild Vampires are intentionally predatory. They do not need to be provoked
        // first; the wild target goals stand down while the vampire is tamed.
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
        // This goal has no tamed or health check of its own, unlike the two wild goals around it;
        // the tick loop still drops any target that validTarget rejects for a tamed vampire.
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(3, new WildMobTargetGoal(this));
    }

    @Override
    protected void m_8097_() {
        // Spawn ticks default to the full 62 so a newly created vampire plays the intro, unless
        // loading overwrites the value; every other key starts neutral.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, VARIANT_MALE);
        this.f_19804_.m_135372_(DATA_BAT_FORM, false);
        this.f_19804_.m_135372_(DATA_STATE, STATE_NONE);
        this.f_19804_.m_135372_(DATA_STATE_AGE, 0);
        this.f_19804_.m_135372_(DATA_MELEE_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_SPAWN_TICKS, SPAWN_PRESENTATION_TICKS);
        this.f_19804_.m_135372_(DATA_TRANSFORM_FLASH, 0);
        this.f_19804_.m_135372_(DATA_ELDER, false);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public boolean isFemaleVariant() {
        return this.getVariant() == VARIANT_FEMALE;
    }

    public boolean isBatForm() {
        return this.f_19804_.m_135370_(DATA_BAT_FORM);
    }

    public int getCombatState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    public int getCombatStateAge() {
        return this.f_19804_.m_135370_(DATA_STATE_AGE);
    }

    public int getMeleeVariant() {
        return this.f_19804_.m_135370_(DATA_MELEE_VARIANT);
    }

    public int getSpawnPresentationTicks() {
        return this.f_19804_.m_135370_(DATA_SPAWN_TICKS);
    }

    public int getTransformFlashTicks() {
        return this.f_19804_.m_135370_(DATA_TRANSFORM_FLASH);
    }

    public boolean isElderVampire() {
        return this.f_19804_.m_135370_(DATA_ELDER);
    }

    @Override
    public Component m_7755_() {
        // The literal "Elder Vampire" replaces the default name only while the elder flag is set
        // and m_8077_ returns false; otherwise the superclass result is used.
        return isElderVampire() && !m_8077_() ? Component.m_237113_("Elder Vampire") : super.m_7755_();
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
        // Read-and-clear: returns true once per markPendingSpawnEffects call, and false on every
        // later call until the flag is marked again.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // super runs first so the base class handles its own keys before the bat flag is mirrored.
        super.m_7350_(key);
        // Keep the local bounding box in step with the synced bat-form flag.
        if (DATA_BAT_FORM.equals(key)) {
            // Mirroring the synced flag into batDimensionsActive before m_6210_ makes m_6972_ and
            // m_6431_ return bat sizes. Clients learn about form changes this way, while the
            // server sets the field directly in setBatForm.
            this.batDimensionsActive = this.f_19804_.m_135370_(DATA_BAT_FORM);
            this.m_6210_();
        }
    }

    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            @Nullable SpawnGroupData spawnData,
            @Nullable CompoundTag dataTag
    ) {
        // super runs before the variant is chosen; the spawn timer is reset to the full 62
        // afterwards for every spawn reason.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);

        // A "Variant" int in the supplied tag wins, clamped to 0..1, so 7 becomes female and -3
        // male; without it a random boolean picks each variant with equal odds.
        if (dataTag != null && dataTag.m_128441_("Variant")) {
            this.f_19804_.m_135381_(DATA_VARIANT, Mth.m_14045_(dataTag.m_128451_("Variant"), VARIANT_MALE, VARIANT_FEMALE));
        } else {
            this.f_19804_.m_135381_(DATA_VARIANT, this.f_19796_.m_188499_() ? VARIANT_MALE : VARIANT_FEMALE);
        }

        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, SPAWN_PRESENTATION_TICKS);
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_ && consumePendingSpawnEffects()) {
            // Pending spawn effects are consumed without any extra visual.
        }

        // Everything after this line is server-only and skipped once the vampire is dead.
        if (this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The baseline must exist before any kill can grow max health; calling this each tick
        // covers entities loaded without one.
        ensureGrowthBaseline();
        tickWickedSparkles(serverLevel);
        tickSiphonVisual(serverLevel);

        // A tamed vampire drops a current target that validTarget no longer accepts under the
        // wander or pet rules.
        if (LunarTaming.isTamed(this) && !validTarget(this.m_5448_())) {
            this.m_6710_(null);
        }

        tickSpawnPresentation(serverLevel);

        // The presentation is ticked first, so this compares the already-decremented value. While
        // it is above 10 the vampire stands still and skips cooldowns, targeting and combat
        // entirely.
        if (this.getSpawnPresentationTicks() > 10) {
            this.m_21573_().m_26573_();
            return;
        }

        int transformFlash = this.f_19804_.m_135370_(DATA_TRANSFORM_FLASH);
        if (transformFlash > 0) {
            this.f_19804_.m_135381_(DATA_TRANSFORM_FLASH, transformFlash - 1);
        }

        // All cooldowns count down only after the spawn hold and only on live server ticks, and
        // each stops at 0.
        if (meleeCooldown > 0) {
            meleeCooldown--;
        }
        if (bloodHuntCooldown > 0) {
            bloodHuntCooldown--;
        }
        if (bloodReaperCooldown > 0) {
            bloodReaperCooldown--;
        }
        if (batApproachCooldown > 0) {
            batApproachCooldown--;
        }
        if (decisionDelay > 0) {
            decisionDelay--;
        }
        if (voiceCooldownTicks > 0) {
            voiceCooldownTicks--;
        }
        if (emergencyFeedScanCooldown > 0) {
            emergencyFeedScanCooldown--;
        }

        // Refresh player priority and emergency feeding before the combat/debug-control branches.
        tickWildPlayerPriority(serverLevel);
        tickEmergencyFeeding(serverLevel);

        // Debug control freezes only an idle vampire. A state started by debugForceAbility is no
        // longer STATE_NONE, so it still runs to completion.
        if (this.getCombatState() == STATE_NONE && DebugFreezeController.isDebugControlled(this)) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        if (this.getCombatState() == STATE_NONE) {
            tickDecision(serverLevel);
        } else {
            tickCommittedState(serverLevel);
        }
    }

    private void tickSpawnPresentation(ServerLevel level) {
        // elapsed is derived from the value before decrementing. Starting at 62, the first call
        // sees elapsed 0, so the two summon sounds fire on the second call, at elapsed 1.
        int remaining = this.f_19804_.m_135370_(DATA_SPAWN_TICKS);
        if (remaining <= 0) {
            return;
        }

        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, remaining - 1);
        int elapsed = SPAWN_PRESENTATION_TICKS - remaining;

        if (elapsed == 1) {
            level.m_5594_(null, this.m_20183_(), ModSounds.SUMMON_CELESTIAL.get(), SoundSource.HOSTILE, 0.90F, 0.55F);
            level.m_5594_(null, this.m_20183_(), ModSounds.PRYZENE_TRANSFORM.get(), SoundSource.HOSTILE, 0.45F, 0.62F);
        }

        // Particles are emitted on every fourth elapsed tick below 46, that is elapsed 0, 4, ...,
        // 44: twelve bursts in all, each of three stars and a dust cloud.
        if ((elapsed & 3) != 0 || elapsed >= 46) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            // Because elapsed is a multiple of 4 here, the three stars in every burst come out
            // red, dark, red.
            boolean red = ((elapsed + i) & 1) == 0;
            // Alternate crimson and near-black stars during the spawn presentation.
            Vector3f c = red ? new Vector3f(0.82F, 0.015F, 0.025F) : new Vector3f(0.018F, 0.006F, 0.010F);
            level.m_8767_(new StarParticleOptions(c, 0.18F + this.f_19796_.m_188501_() * 0.11F),
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 2.6D,
                    this.m_20186_() + 0.20D + this.f_19796_.m_188500_() * 2.3D,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 2.6D,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(0.58F, 0.005F, 0.012F), 0.58F),
                this.m_20185_(), this.m_20186_() + 0.90D, this.m_20189_(),
                2, 0.42D, 0.55D, 0.42D, 0.012D);
    }

    private void ensureGrowthBaseline() {
        // Returns at once when a positive baseline already exists, so calling it every tick costs
        // nothing.
        if (this.originalSpawnMaxHealth > 0.0D) {
            return;
        }

        // Without a recorded baseline, the current max health is treated as the permanent original baseline.
        this.originalSpawnMaxHealth = Math.max(1.0D, this.m_21233_());
        // Growth earned before the baseline existed is clamped to the new cap. Example: a
        // 20-health vampire loaded with 50 growth and no baseline ends at 40, which also turns the
        // elder flag on.
        this.growthHealthEarned = Math.max(0.0D, Math.min(this.growthHealthEarned, this.originalSpawnMaxHealth * 2.0D));
        updateElderState();
    }

    private void tickWickedSparkles(ServerLevel level) {
        // Continuously leak a little black/crimson starlight. Keep the volume modest:
        // it should read as cursed animation attached to the model, not turn Vampires into particle fountains.
        if ((this.f_19797_ & 3) != 0) {
            return;
        }

        // Height is random within the vampire's height, but at least 0.55 tall, so the smaller bat
        // form still shows a visible band of sparkles.
        double y = this.m_20186_() + 0.20D + this.f_19796_.m_188500_() * Math.max(0.55D, this.m_20206_());
        for (int i = 0; i < 2; i++) {
            boolean red = (((this.f_19797_ >> 2) + i) % 2) == 0;
            Vector3f color = red ? new Vector3f(0.88F, 0.006F, 0.018F) : new Vector3f(0.010F, 0.002F, 0.006F);
            level.m_8767_(new StarParticleOptions(color, red ? 0.105F : 0.085F),
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * (this.m_20205_() + 0.65D),
                    y + (this.f_19796_.m_188500_() - 0.5D) * 0.28D,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * (this.m_20205_() + 0.65D),
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void tickSiphonVisual(ServerLevel level) {
        if (siphonVisualTicks <= 0 || siphonOrigin == null) {
            return;
        }

        // progress is (elapsed + 1) / 18: the first tick draws at 1/18 of the way and the last,
        // with one tick remaining, exactly at the destination.
        int elapsed = SIPHON_VISUAL_TICKS - siphonVisualTicks;
        double progress = Mth.m_14008_((elapsed + 1.0D) / (double) SIPHON_VISUAL_TICKS, 0.0D, 1.0D);
        // The destination, 62% up the vampire's body, is recomputed every tick, so the trail
        // follows a moving vampire rather than its old position.
        Vec3 destination = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.62D, 0.0D);
        Vec3 path = siphonOrigin.m_165921_(destination, progress);
        Vec3 toward = destination.m_82546_(path);
        // The direction is normalised only above a tiny length, avoiding a zero vector; near the
        // end of the trail it stays close to zero, so the drifting particles barely move.
        if (toward.m_82556_() > 1.0E-5D) {
            toward = toward.m_82541_().m_82490_(0.10D);
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(0.88F, 0.005F, 0.016F), 0.72F),
                path.f_82479_, path.f_82480_, path.f_82481_,
                2, 0.08D, 0.08D, 0.08D, 0.008D);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.012F, 0.002F, 0.006F), 0.10F),
                path.f_82479_, path.f_82480_, path.f_82481_,
                1, toward.f_82479_, toward.f_82480_, toward.f_82481_, 0.10D);
        level.m_8767_(ModParticles.VAMPIRE_BLOOD_DROP.get(),
                path.f_82479_, path.f_82480_, path.f_82481_,
                0, toward.f_82479_ * 1.45D, toward.f_82480_ * 1.45D + 0.015D, toward.f_82481_ * 1.45D, 1.0D);

        // On even elapsed ticks a second star trails 0.22 behind along the same line, clamped to
        // the origin during the first steps.
        if ((elapsed & 1) == 0) {
            double secondaryProgress = Math.max(0.0D, progress - 0.22D);
            Vec3 secondary = siphonOrigin.m_165921_(destination, secondaryProgress);
            level.m_8767_(new StarParticleOptions(new Vector3f(0.72F, 0.004F, 0.014F), 0.085F),
                    secondary.f_82479_, secondary.f_82480_, secondary.f_82481_,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        siphonVisualTicks--;
        // After the last step the trail ends with a burst at the destination, and clearing
        // siphonOrigin makes the early return skip until siphonDamage starts a new trail.
        if (siphonVisualTicks <= 0) {
            bloodBurst(level, destination, 14, 0.11F);
            siphonOrigin = null;
        }
    }

    /**
     * Unless the current target is already a living, attackable player, retarget the closest
     * attackable player in range.
     */
    private void tickWildPlayerPriority(ServerLevel level) {
        // Skipped for tamed vampires, at or below 25% health (where emergency feeding may start),
        // while feeding, and while a state is committed, so a running script keeps its target.
        if (LunarTaming.isTamed(this) || this.m_21223_() <= this.m_21233_() * 0.25F
                || this.emergencyPreyUuid != null) {
            return;
        }
        if (this.getCombatState() != STATE_NONE) {
            return;
        }

        LivingEntity current = this.m_5448_();
        // A living player that m_6779_ accepts is kept, so this only retargets when the vampire is
        // idle on a non-player or invalid target.
        if (current instanceof Player player && player.m_6084_() && m_6779_(player)) {
            return;
        }

        // The search box is the follow-range attribute horizontally, at least 12, with 45% of it
        // vertically capped at 12. With the default 48 that gives half-extents of 48, 12 and 48
        // around the bounding box.
        double follow = Math.max(12.0D, this.m_21133_(Attributes.f_22277_));
        AABB search = this.m_20191_().m_82377_(follow, Math.min(12.0D, follow * 0.45D), follow);
        Player closest = null;
        double best = Double.MAX_VALUE;
        // The filter drops spectators, players for which m_7500_ is true, and any candidate
        // m_6779_ rejects. The nearest by squared distance wins, and the first one found wins a
        // tie.
        for (Player player : level.m_6443_(Player.class, search,
                candidate -> candidate.m_6084_() && !candidate.m_5833_() && !candidate.m_7500_()
                        && m_6779_(candidate))) {
            double d = this.m_20280_(player);
            if (d < best) {
                best = d;
                closest = player;
            }
        }
        if (closest != null) {
            this.m_6710_(closest);
        }
    }

    /**
     * At low health a wild vampire temporarily switches from its current target to the closest
     * attackable animal in range, then returns to the original target once the feeding ends.
     */
    private void tickEmergencyFeeding(ServerLevel level) {
        if (LunarTaming.isTamed(this)) {
            // Taming cancels any feed without restoring the old target.
            clearEmergencyFeeding(level, false);
            return;
        }

        if (emergencyPreyUuid != null) {
            // While feeding, the prey is re-resolved by UUID every tick. The feed ends, and the
            // original target is restored, when the prey is gone or dead or when the 200-tick
            // counter runs out; the counter is decremented only here.
            Entity entity = level.m_8791_(emergencyPreyUuid);
            LivingEntity prey = entity instanceof LivingEntity living && living.m_6084_() ? living : null;
            if (prey == null || --emergencyFeedTicks <= 0) {
                clearEmergencyFeeding(level, true);
                return;
            }
            // Re-asserts the prey every tick, so a target set by any other goal is overwritten on
            // the next tick for the whole feed.
            if (this.m_5448_() != prey) {
                this.m_6710_(prey);
            }
            return;
        }

        // A new feed needs an idle state, an expired scan cooldown and health at or below 25% of
        // max.
        if (this.getCombatState() != STATE_NONE || emergencyFeedScanCooldown > 0
                || this.m_21223_() > this.m_21233_() * 0.25F) {
            return;
        }
        LivingEntity original = this.m_5448_();
        // Only a valid non-animal current target triggers a search, so a vampire with no target,
        // or one already chasing an animal, never starts feeding.
        if (!validTarget(original) || original instanceof Animal) {
            return;
        }

        // The cooldown is set before searching, so a search that finds nothing is not repeated for
        // 30 ticks.
        emergencyFeedScanCooldown = 30;
        AABB search = this.m_20191_().m_82377_(EMERGENCY_FEED_RANGE, 8.0D, EMERGENCY_FEED_RANGE);
        Animal best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Animal animal : level.m_6443_(Animal.class, search,
                candidate -> candidate.m_6084_() && m_6779_(candidate))) {
            double distance = this.m_20280_(animal);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = animal;
            }
        }
        if (best == null) {
            return;
        }

        // Clearing the committed target and decision delay lets tickDecision act on the prey in
        // this same tick, because the tick loop calls it right after this method while the state
        // is STATE_NONE.
        emergencyOriginalTargetUuid = original.m_20148_();
        emergencyPreyUuid = best.m_20148_();
        emergencyFeedTicks = 200;
        committedTargetUuid = null;
        decisionDelay = 0;
        this.m_6710_(best);
    }

    private void clearEmergencyFeeding(ServerLevel level, boolean restoreOriginal) {
        // All feeding fields are cleared before the restore check, so calling this with no feed in
        // progress only resets them. The saved target is restored only if it still resolves in
        // this level and passes validTarget.
        UUID originalUuid = emergencyOriginalTargetUuid;
        emergencyOriginalTargetUuid = null;
        emergencyPreyUuid = null;
        emergencyFeedTicks = 0;
        if (!restoreOriginal || originalUuid == null) {
            return;
        }
        Entity originalEntity = level.m_8791_(originalUuid);
        if (originalEntity instanceof LivingEntity original && validTarget(original)) {
            this.m_6710_(original);
        }
    }

    private void tickDecision(ServerLevel level) {
        LivingEntity target = this.m_5448_();
        // With no valid target the vampire simply stops its navigation; there is no wandering
        // fallback in this path.
        if (!validTarget(target)) {
            this.m_21573_().m_26573_();
            return;
        }

        faceTarget(target);
        // Checks run in priority order: reaper, hunt, bat approach, melee, then walking. The
        // squared thresholds 15.2, 7 to 150, 34 and 10.6 are about 3.9, 2.6 to 12.2, 5.8 and 3.3
        // blocks.
        double distanceSq = this.m_20280_(target);

        // Only the reaper and hunt wait on decisionDelay and a random roll each tick (34% and
        // 30%). Bat approach and melee depend only on their own cooldowns and distance.
        if (decisionDelay <= 0 && bloodReaperCooldown <= 0 && distanceSq <= 15.2D && this.f_19796_.m_188501_() < 0.34F) {
            startState(STATE_BLOOD_REAPER, target);
            return;
        }

        if (decisionDelay <= 0 && bloodHuntCooldown <= 0 && distanceSq >= 7.0D && distanceSq <= 150.0D && this.f_19796_.m_188501_() < 0.30F) {
            startState(STATE_BLOOD_HUNT, target);
            return;
        }

        // Example: at 5 blocks (squared 25) with the hunt ready, the reaper fails its range check
        // and the hunt rolls 30%. On a failed roll, 25 is neither above 34 nor within 10.6, so the
        // vampire falls through to walking.
        if (distanceSq > 34.0D && batApproachCooldown <= 0) {
            startState(STATE_BAT_APPROACH, target);
            return;
        }

        if (distanceSq <= 10.6D && meleeCooldown <= 0) {
            this.f_19804_.m_135381_(DATA_MELEE_VARIANT, this.f_19796_.m_188503_(5));
            startState(STATE_MELEE, target);
            return;
        }

        // Fallback: return to humanoid form silently and path toward the target at speed 1.16.
        setBatForm(false, false);
        this.m_21573_().m_5624_(target, 1.16D);
    }

    private void tickCommittedState(ServerLevel level) {
        int state = this.getCombatState();
        // The age is written back before dispatch, so the client's synced age matches the frame
        // the script is acting on.
        int age = this.getCombatStateAge() + 1;
        this.f_19804_.m_135381_(DATA_STATE_AGE, age);

        // The target may be null here; every handler checks it through validTarget before using
        // it.
        LivingEntity target = resolveCommittedTarget(level);

        switch (state) {
            case STATE_BAT_APPROACH -> tickBatApproach(level, target, age);
            case STATE_MELEE -> tickMelee(level, target, age);
            case STATE_BLOOD_HUNT -> tickBloodHunt(level, target, age);
            case STATE_BLOOD_REAPER -> tickBloodReaper(level, target, age);
            case STATE_RECOVERY -> tickRecovery(target, age);
            default -> finishState(8);
        }
    }

    /**
     * Ages 1 to 3 face the target and age 4 turns into a bat with sound. After that each tick
     * flies 0.62 blocks toward a point 0.35 below the target's eyes, until squared distance 7.2
     * (about 2.7 blocks) or age 52, whichever comes first.
     */
    private void tickBatApproach(ServerLevel level, @Nullable LivingEntity target, int age) {
        this.m_21573_().m_26573_();

        if (!validTarget(target)) {
            forceHumanoidRecovery(7);
            return;
        }

        if (age <= 3) {
            faceTarget(target);
            return;
        }

        if (age == 4) {
            setBatForm(true, true);
        }

        // Covers bat form having been cleared by another path; the script then hands over to a
        // recovery state instead of flying in humanoid form.
        if (!isBatForm()) {
            forceHumanoidRecovery(7);
            return;
        }

        flyToward(target.m_146892_().m_82520_(0.0D, -0.35D, 0.0D), 0.62D);

        if (this.m_20280_(target) <= 7.2D || age >= 52) {
            setBatForm(false, true);
            faceTarget(target);
            // The cooldown is refilled only on a normal finish; a forced recovery instead raises
            // it to at least the 32-based value.
            batApproachCooldown = BossBalanceController.cooldown(this, STATE_BAT_APPROACH, 34);
            finishState(5);
        }
    }

    private void tickMelee(ServerLevel level, @Nullable LivingEntity target, int age) {
        this.m_21573_().m_26573_();

        if (!validTarget(target)) {
            finishState(6);
            return;
        }

        faceTarget(target);

        int variant = this.getMeleeVariant();
        // Hit frame by variant: 1 gives 9, 2 gives 12, 3 gives 11, and 0 or 4 give 10. The state
        // lasts until age 20 whichever variant was rolled.
        int hitFrame = switch (variant) {
            case 1 -> 9;
            case 2 -> 12;
            case 3 -> 11;
            case 4 -> 10;
            default -> 10;
        };

        if (age == 2) {
            playAttackVoice();
        }

        // The slash sound and particles lead the hit by three ticks. The smallest hit frame is 9,
        // so this lands at age 6 to 9 and the floor of 2 is never reached.
        if (age == Math.max(2, hitFrame - 3)) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_SCYTHE_SLASH.get(), 1.10F, 1.0F);
            emitScytheChaos(level, this.m_20182_().m_82520_(0.0D, 1.05D, 0.0D), 36, false);
        }

        if (age == hitFrame) {
            // Damage runs attack attribute, then BossBalanceController.damage, then the elder
            // factor. The hit needs the target within 3.15 blocks and 82 degrees of facing, both
            // possibly adjusted by the hitbox controller.
            float damage = elderDamage(BossBalanceController.damage(this, STATE_MELEE, (float) this.m_21133_(Attributes.f_22281_)));
            if (tryScytheHit(target, 3.15D, 82.0D, damage)) {
                level.m_6263_(null, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                        ModSounds.VAMPIRE_SFX_SCYTHE_HIT.get(), SoundSource.HOSTILE,
                        1.05F * VAMPIRE_SFX_VOLUME_SCALE, 1.0F);
                Vec3 impact = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                bloodBurst(level, impact, 16, 0.13F);
                bloodSplatter(level, impact, 18, 0.36D, 0.20D);
                emitScytheChaos(level, impact, 44, false);
            }
        }

        if (age >= 20) {
            // The base cooldown is a random 13 to 19 before BossBalanceController adjusts it.
            meleeCooldown = BossBalanceController.cooldown(this, STATE_MELEE, 13 + this.f_19796_.m_188503_(7));
            finishState(5);
        }
    }

    /**
     * Phases by age: 1 to 3 aim; 4 to 25 retreat as a bat; 26 to 58 stand in humanoid form, with
     * the windup sound at 31 and a three-slash volley at 47; 59 to 86 dive back as a bat; past 86
     * a forced landing.
     */
    private void tickBloodHunt(ServerLevel level, @Nullable LivingEntity target, int age) {
        this.m_21573_().m_26573_();

        if (!validTarget(target)) {
            forceHumanoidRecovery(9);
            return;
        }

        if (age <= 3) {
            faceTarget(target);
            return;
        }

        if (age == 4) {
            setBatForm(true, true);
        }

        if (age <= 25) {
            if (!isBatForm()) {
                forceHumanoidRecovery(9);
                return;
            }

            // The vertical part of the away vector is damped to 35% so the retreat point stays
            // mostly level; a near-zero vector falls back to +X so normalising still has a
            // direction.
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0D, 0.35D, 1.0D);
            if (away.m_82556_() < 0.01D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            }

            // The retreat point sits 8.6 blocks from the target on the vampire's side and 1.15
            // above, and is recomputed every tick as either party moves.
            Vec3 retreat = target.m_20182_().m_82549_(away.m_82541_().m_82490_(8.6D)).m_82520_(0.0D, 1.15D, 0.0D);
            flyToward(retreat, 0.52D);
            return;
        }

        if (age == 26) {
            setBatForm(false, true);
            faceTarget(target);
        }

        if (age >= 26 && age <= 58) {
            faceTarget(target);
        }

        if (age == 31) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_BLOOD_SLASH_WINDUP.get(), 1.0F, 1.0F);
        }

        // The flag guards the volley in addition to the frame check, keeping it to one release per
        // state.
        if (age == 47 && !huntSlashReleased) {
            huntSlashReleased = true;
            releaseBloodSlashes(level, target);
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_BLOOD_SLASH_CREATED.get(), 1.08F, 1.0F);
            playBloodHuntVoice();
            Vec3 at = this.m_20182_().m_82520_(0.0D, 1.35D, 0.0D);
            bloodBurst(level, at, 24, 0.15F);
            bloodSplatter(level, at, 24, 0.44D, 0.24D);
            emitScytheChaos(level, at, 58, true);
        }

        if (age == 59) {
            setBatForm(true, true);
        }

        if (age >= 59 && age <= 86) {
            if (!isBatForm()) {
                forceHumanoidRecovery(9);
                return;
            }

            flyToward(target.m_146892_().m_82520_(0.0D, -0.45D, 0.0D), 0.66D);

            // The dive ends early within about 2.8 blocks (squared 8). Both endings use the same
            // random 150 to 194 base cooldown.
            if (this.m_20280_(target) <= 8.0D) {
                setBatForm(false, true);
                faceTarget(target);
                bloodHuntCooldown = BossBalanceController.cooldown(this, STATE_BLOOD_HUNT, 150 + this.f_19796_.m_188503_(45));
                finishState(7);
            }
        } else if (age > 86) {
            setBatForm(false, true);
            bloodHuntCooldown = BossBalanceController.cooldown(this, STATE_BLOOD_HUNT, 150 + this.f_19796_.m_188503_(45));
            finishState(7);
        }
    }

    private void tickBloodReaper(ServerLevel level, @Nullable LivingEntity target, int age) {
        // The spin's hits land on fixed frames through a short-range hitbox around the vampire.
        this.m_21573_().m_26573_();
        // Humanoid form is enforced every tick without sound; setBatForm returns early when
        // nothing changes.
        setBatForm(false, false);

        if (validTarget(target)) {
            faceTarget(target);
        }

        if (age == 3) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_SPIN_SLASH_START.get(), 1.05F, 1.0F);
            playSpinVoice();
        }
        if (age == 6) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_SPINNING_SLASHES.get(), 1.52F, 1.0F);
        }

        // Hits land at ages 15, 28, 41 and 55, and the fourth is the finisher. The loop applies
        // every frame at or before the current age in order, so a missed frame is still applied
        // once on a later tick.
        int[] frames = {15, 28, 41, 55};
        while (reaperHitsDone < frames.length && age >= frames[reaperHitsDone]) {
            boolean finisher = reaperHitsDone == 3;
            doReaperHit(level, finisher);
            reaperHitsDone++;
        }

        if (age >= 68) {
            // The state ends at age 68 with a random 185 to 239 base cooldown.
            bloodReaperCooldown = BossBalanceController.cooldown(this, STATE_BLOOD_REAPER, 185 + this.f_19796_.m_188503_(55));
            finishState(10);
        }
    }

    private void tickRecovery(@Nullable LivingEntity target, int age) {
        this.m_21573_().m_26573_();
        setBatForm(false, false);

        if (validTarget(target)) {
            faceTarget(target);
        }

        // finishState only ever raises decisionDelay, so a larger delay set by
        // forceHumanoidRecovery is kept.
        if (age >= 8) {
            finishState(5);
        }
    }

    private void startState(int state, LivingEntity target) {
        this.m_21573_().m_26573_();
        // Locking the UUID here lets resolveCommittedTarget keep the script on this entity even if
        // the current target changes during the state.
        this.committedTargetUuid = target.m_20148_();
        this.f_19804_.m_135381_(DATA_STATE, state);
        this.f_19804_.m_135381_(DATA_STATE_AGE, 0);
        this.huntSlashReleased = false;
        this.reaperHitsDone = 0;

        // Bat approach and blood hunt keep the current form because their scripts switch to a bat
        // with sound at age 4; every other state goes humanoid silently.
        if (state != STATE_BAT_APPROACH && state != STATE_BLOOD_HUNT) {
            setBatForm(false, false);
        }
    }

    private void finishState(int nextDecisionDelay) {
        this.f_19804_.m_135381_(DATA_STATE, STATE_NONE);
        this.f_19804_.m_135381_(DATA_STATE_AGE, 0);
        this.committedTargetUuid = null;
        this.huntSlashReleased = false;
        this.reaperHitsDone = 0;
        // decisionDelay is max(current, requested), so finishing never shortens a longer pending
        // delay.
        this.decisionDelay = Math.max(this.decisionDelay, nextDecisionDelay);
        setBatForm(false, false);
    }

    /**
     * Drops back to humanoid form and enters a short recovery state through one authoritative path.
     */
    private void forceHumanoidRecovery(int ticks) {
        int interruptedState = this.getCombatState();
        setBatForm(false, true);
        // An interrupted blood hunt still gets at least a 105-based cooldown, so it is not retried
        // straight away.
        if (interruptedState == STATE_BLOOD_HUNT) {
            bloodHuntCooldown = Math.max(bloodHuntCooldown, BossBalanceController.cooldown(this, STATE_BLOOD_HUNT, 105));
        }
        this.f_19804_.m_135381_(DATA_STATE, STATE_RECOVERY);
        // Preloading the age makes recovery last 'ticks' frames, because tickRecovery ends at age
        // 8. A request for 7 starts at 1 and finishes after 7 increments; any request of 8 or more
        // clamps to 0 and lasts 8.
        this.f_19804_.m_135381_(DATA_STATE_AGE, Math.max(0, 8 - ticks));
        this.huntSlashReleased = false;
        this.reaperHitsDone = 0;
        this.batApproachCooldown = Math.max(this.batApproachCooldown, BossBalanceController.cooldown(this, STATE_BAT_APPROACH, 32));
        this.decisionDelay = Math.max(this.decisionDelay, 10);
        // Keeps only 20% of the current velocity, damping any flight momentum at the moment of
        // interruption.
        this.m_20256_(this.m_20184_().m_82490_(0.2D));
    }

    private void setBatForm(boolean bat, boolean playSound) {
        // No-op when already in the requested form, so repeated calls replay neither the flash nor
        // the sound.
        if (this.f_19804_.m_135370_(DATA_BAT_FORM) == bat) {
            return;
        }

        // Apply the size for the current server frame immediately. The synced-data callback
        // completes the client handoff; this keeps collision in the same physical shape.
        this.batDimensionsActive = bat;
        this.f_19804_.m_135381_(DATA_BAT_FORM, bat);
        this.f_19804_.m_135381_(DATA_TRANSFORM_FLASH, 8);
        this.m_6210_();
        // Bat form turns gravity off; humanoid form turns it back on, matching the load path.
        this.m_20242_(bat);
        // Reset the fall-distance accumulator during the shape change.
        this.f_19789_ = 0.0F;
        if (!bat) {
            // Leaving bat form keeps 30% of horizontal and 10% of vertical velocity, so the
            // landing does not carry the flight speed.
            this.m_20256_(this.m_20184_().m_82542_(0.3D, 0.1D, 0.3D));
        }

        if (playSound && !this.m_9236_().f_46443_) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_BAT_TRANSFORM.get(), 0.92F, 1.0F);
            if (bat) {
                playBatVoice();
            }
            if (this.m_9236_() instanceof ServerLevel level) {
                Vec3 at = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D);
                // Transformation particles are a dark smoke/mist family, not red blood.
                level.m_8767_(new StarParticleOptions(new Vector3f(0.010F, 0.001F, 0.004F), 0.24F),
                        at.f_82479_, at.f_82480_, at.f_82481_, 22, 0.46D, 0.54D, 0.46D, 0.12D);
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.38D, 0.42D, 0.38D, 0.035D);
            }
        }
    }

    /**
     * Steers the entity directly toward a point instead of going through path navigation.
     */
    private void flyToward(Vec3 destination, double speed) {
        Vec3 delta = destination.m_82546_(this.m_20182_());
        // Within 0.05 blocks (squared 0.0025) it neither moves nor turns, which avoids normalising
        // a near-zero vector.
        if (delta.m_82556_() < 0.0025D) {
            return;
        }

        Vec3 direction = delta.m_82541_();
        Vec3 motion = direction.m_82490_(speed);
        // Velocity is zeroed and the step applied through m_6478_ with MoverType.SELF, so each
        // call moves along direction by at most speed blocks and no momentum builds up between
        // ticks.
        this.m_20256_(Vec3.f_82478_);
        this.m_6478_(MoverType.SELF, motion);
        this.f_19789_ = 0.0F;

        // atan2(-x, z) turns the direction into a yaw: +Z gives 0 degrees and +X gives -90. Body
        // and head yaw are set the same so the model turns at once.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;

        // Dust trails on even ticks and a dark star on every fourth tick, so the trail density
        // does not depend on speed.
        if (this.m_9236_() instanceof ServerLevel level && this.f_19797_ % 2 == 0) {
            level.m_8767_(new DustParticleOptions(new Vector3f(0.66F, 0.008F, 0.015F), 0.46F),
                    this.m_20185_(), this.m_20186_() + 0.55D, this.m_20189_(),
                    2, 0.19D, 0.13D, 0.19D, 0.008D);
            if (this.f_19797_ % 4 == 0) {
                level.m_8767_(new StarParticleOptions(new Vector3f(0.012F, 0.004F, 0.008F), 0.08F),
                        this.m_20185_(), this.m_20186_() + 0.62D, this.m_20189_(), 1, 0.10D, 0.10D, 0.10D, 0.0D);
            }
        }
    }

    private void releaseBloodSlashes(ServerLevel level, LivingEntity target) {
        // Slashes start 1.35 above the feet and aim at the target's eye position; each gets speed
        // 0.86, a 5.5 base damage balanced and elder-scaled, and the values 52 and 42.0.
        Vec3 origin = this.m_20182_().m_82520_(0.0D, 1.35D, 0.0D);
        Vec3 aim = target.m_146892_().m_82546_(origin);
        // When the target's eyes coincide with the origin, the vampire's look vector stands in for
        // the aim.
        if (aim.m_82556_() < 1.0E-3D) {
            aim = this.m_20154_();
        }
        Vec3 base = aim.m_82541_();

        // The three directions are fanned -8.5, 0 and +8.5 degrees about the vertical axis. A null
        // from m_20615_ skips only that slash.
        for (double degrees : new double[]{-8.5D, 0.0D, 8.5D}) {
            BloodSlashProjectile slash = ModEntities.BLOOD_SLASH_PROJECTILE.get().m_20615_(level);
            if (slash == null) {
                continue;
            }

            Vec3 direction = rotateY(base, Math.toRadians(degrees));
            slash.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, this.m_146908_(), 0.0F);
            slash.configure(this, direction.m_82490_(0.86D), elderDamage(BossBalanceController.damage(this, STATE_BLOOD_HUNT, 5.5F)), 52, 42.0D);
            level.m_7967_(slash);
        }
    }

    private void doReaperHit(ServerLevel level, boolean finisher) {
        DebugHitboxController.State hitbox = DebugHitboxController.get(this, STATE_BLOOD_REAPER, "boss");
        Vec3 center = DebugHitboxController.adjustCenter(this.m_20182_(), hitbox);
        // The candidate box is widened by the same radius, 3.15 or 3.55 for the finisher, then
        // each victim must lie within that horizontal radius plus half its width of the hitbox
        // centre. Height is bounded only by the box.
        double radius = DebugHitboxController.adjustRadius(finisher ? 3.55D : 3.15D, hitbox);
        AABB baseBox = this.m_20191_().m_82377_(finisher ? 3.55D : 3.15D, 1.0D, finisher ? 3.55D : 3.15D);
        AABB box = DebugHitboxController.adjustAabb(baseBox, hitbox);
        boolean hitAnything = false;

        emitScytheChaos(level, center.m_82520_(0.0D, 0.95D, 0.0D), finisher ? 88 : 62, finisher);

        // Every valid entity in range is hit, not only the committed target; for a wild vampire
        // validTarget accepts any living non-spectator.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                candidate -> candidate.m_6084_() && candidate != this && validTarget(candidate))) {
            double dx = victim.m_20185_() - center.f_82479_;
            double dz = victim.m_20189_() - center.f_82481_;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (horizontal > radius + victim.m_20205_() * 0.50D) {
                continue;
            }

            victim.f_19802_ = 0;
            float damage = elderDamage(BossBalanceController.damage(this, STATE_BLOOD_REAPER, finisher ? 6.5F : 4.5F));
            // Health and absorption are captured just before the damage call so siphonDamage can
            // measure what was actually removed.
            float healthBefore = victim.m_21223_();
            float absorptionBefore = victim.m_6103_();
            if (victim.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                siphonDamage(victim, healthBefore, absorptionBefore);
                hitAnything = true;
                Vec3 impact = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.55D, 0.0D);
                bloodBurst(level, impact, finisher ? 30 : 16, finisher ? 0.19F : 0.13F);
                bloodSplatter(level, impact, finisher ? 34 : 18, finisher ? 0.56D : 0.38D, finisher ? 0.32D : 0.22D);
                emitScytheChaos(level, impact, finisher ? 76 : 52, finisher);

                // The finisher knocks the victim 1.15 outward and 0.48 up; the three earlier hits
                // pull it 0.62 inward so it stays inside the spin.
                if (finisher) {
                    Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
                    if (away.m_82556_() < 0.01D) {
                        away = new Vec3(1.0D, 0.0D, 0.0D);
                    }
                    Vec3 knock = away.m_82541_().m_82490_(1.15D);
                    victim.m_5997_(knock.f_82479_, 0.48D, knock.f_82481_);
                    victim.f_19864_ = true;
                } else {
                    // Non-finishing hits pull the victim slightly inward.
                    Vec3 toward = this.m_20182_().m_82546_(victim.m_20182_());
                    if (toward.m_82556_() > 1.0E-2D) {
                        Vec3 pull = toward.m_82541_().m_82490_(0.62D);
                        victim.m_5997_(pull.f_82479_, 0.10D, pull.f_82481_);
                        victim.f_19864_ = true;
                    }
                }
            }
        }

        // The hit sound plays once per spin frame if at least one victim accepted damage, not once
        // per victim.
        if (hitAnything) {
            playVampireSfxAtSelf(ModSounds.VAMPIRE_SFX_SPINNING_SLASHES_HIT.get(),
                    finisher ? 1.28F : 1.08F, 1.0F);
        }
    }

    /**
     * Two gates: the distance from the possibly adjusted origin to the target's feet must be
     * within range, then the flat direction must fall inside a cone. cos(82 degrees) is about
     * 0.139, so targets up to 82 degrees either side of facing pass.
     */
    private boolean tryScytheHit(LivingEntity target, double range, double halfAngleDegrees, float damage) {
        DebugHitboxController.State hitbox = DebugHitboxController.get(this, STATE_MELEE, "boss");
        Vec3 attackOrigin = DebugHitboxController.adjustCenter(this.m_20182_(), hitbox);
        double editedRange = DebugHitboxController.adjustRadius(range, hitbox);

        if (target.m_20182_().m_82557_(attackOrigin) > editedRange * editedRange) {
            return false;
        }

        Vec3 flatToTarget = target.m_20182_().m_82546_(attackOrigin).m_82542_(1.0D, 0.0D, 1.0D);
        Vec3 flatLook = this.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        // When either flat vector is nearly zero, as with a target straight above or a look
        // straight up or down, the cone check is skipped and only range applies.
        if (flatToTarget.m_82556_() > 1.0E-4D && flatLook.m_82556_() > 1.0E-4D) {
            double dot = flatToTarget.m_82541_().m_82526_(flatLook.m_82541_());
            double minDot = Math.cos(Math.toRadians(halfAngleDegrees));
            if (dot < minDot) {
                return false;
            }
        }

        target.f_19802_ = 0;
        float healthBefore = target.m_21223_();
        float absorptionBefore = target.m_6103_();
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) {
            siphonDamage(target, healthBefore, absorptionBefore);
        }
        // Returns the damage call's own result, so siphon and impact effects follow only hits that
        // were accepted.
        return hurt;
    }

    private void faceTarget(LivingEntity target) {
        // Look control and body and head yaw are all set, so the turn shows immediately instead of
        // easing over several ticks.
        this.m_21563_().m_24960_(target, 34.0F, 34.0F);
        Vec3 delta = target.m_20182_().m_82546_(this.m_20182_());
        // A near-zero horizontal offset keeps the old yaw, since atan2 gives no meaningful angle
        // there.
        if (delta.m_165925_() > 1.0E-5D) {
            float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    private static Vec3 rotateY(Vec3 v, double radians) {
        // Rotates about the vertical axis and renormalises. For a positive angle (0, 0, 1) becomes
        // (sin, 0, cos); 8.5 degrees gives about (0.148, 0, 0.989).
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        return new Vec3(v.f_82479_ * c + v.f_82481_ * s, v.f_82480_, -v.f_82479_ * s + v.f_82481_ * c).m_82541_();
    }

    private float elderDamage(float damage) {
        // Example: a balanced 7.0 becomes 10.5 for an elder.
        return isElderVampire() ? damage * 1.5F : damage;
    }

    /**
     * Apply 75% of a moment-in/moment-out Vanilla health+absorption delta. Armor, enchantments,
     * potion resistance, and invulnerability frames are deliberately represented by the actual damage.
     */
    public void siphonDamage(LivingEntity victim, float healthBefore, float absorptionBefore) {
        if (victim == null || this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }
        // Negative health or absorption counts as zero. Example: 10 health plus 4 absorption
        // before and 6 plus 0 after gives 8 dealt, which heals 6.
        float before = Math.max(0.0F, healthBefore) + Math.max(0.0F, absorptionBefore);
        float after = Math.max(0.0F, victim.m_21223_()) + Math.max(0.0F, victim.m_6103_());
        float dealt = Math.max(0.0F, before - after);
        // Hits that changed nothing, including blocked or fully absorbed ones, neither heal nor
        // start a trail.
        if (dealt <= 0.001F) {
            return;
        }

        this.m_5634_(dealt * 0.75F);
        if (this.m_9236_() instanceof ServerLevel level) {
            // The trail starts 55% up the victim's body, at least 0.2 blocks, and restarts at 18
            // ticks if a trail is already running.
            siphonOrigin = victim.m_20182_().m_82520_(0.0D, Math.max(0.2D, victim.m_20206_() * 0.55D), 0.0D);
            siphonVisualTicks = SIPHON_VISUAL_TICKS;
            level.m_8767_(ModParticles.VAMPIRE_BLOOD_DROP.get(),
                    siphonOrigin.f_82479_, siphonOrigin.f_82480_, siphonOrigin.f_82481_,
                    5, 0.18D, 0.16D, 0.18D, 0.10D);
        }
    }

    private void emitScytheChaos(ServerLevel level, Vec3 at, int sparkCount, boolean heavy) {
        // Warped dark-star fragments with crimson flecks and hot red impact sparks.
        for (int i = 0; i < sparkCount; i++) {
            // Even indices and odd multiples of 7 are near-black; of the rest, i % 4 == 1 is
            // bright red and the others dark red. For 36 sparks that gives 21 black, 8 bright and
            // 7 dark.
            boolean black = (i % 2 == 0) || (i % 7 == 0);
            Vector3f color;
            if (black) {
                // Mostly pure black, rather than a gray "star". Keep the crimson in reserved
                // accent roles instead of letting red dominate the effect.
                color = new Vector3f(0.004F, 0.0005F, 0.002F);
            } else if ((i & 3) == 1) {
                color = new Vector3f(0.98F, 0.004F, 0.012F);
            } else {
                color = new Vector3f(0.48F, 0.001F, 0.008F);
            }

            // Black sparks are about twice the size of red ones. Heavy bursts add more random
            // size, a wider spread (1.05 against 0.76) and faster particles.
            float size = (black ? 0.34F : 0.17F) + this.f_19796_.m_188501_() * (heavy ? (black ? 0.28F : 0.20F) : (black ? 0.20F : 0.14F));
            double spread = heavy ? 1.05D : 0.76D;
            level.m_8767_(new StarParticleOptions(color, size),
                    at.f_82479_ + (this.f_19796_.m_188500_() - 0.5D) * spread,
                    at.f_82480_ + (this.f_19796_.m_188500_() - 0.5D) * spread * 0.78D,
                    at.f_82481_ + (this.f_19796_.m_188500_() - 0.5D) * spread,
                    1,
                    heavy ? 0.34D : 0.24D,
                    heavy ? 0.26D : 0.18D,
                    heavy ? 0.34D : 0.24D,
                    heavy ? 0.14D : 0.09D);
        }
    }

    private void bloodBurst(ServerLevel level, Vec3 at, int count, float scale) {
        // Three layers from one count: bright dust times count, dark dust times count/2 and stars
        // times count/3, each at least 2. Example: count 14 and scale 0.11 give 14 dust of size
        // 0.77, 7 of 0.594 and 4 stars.
        level.m_8767_(new DustParticleOptions(new Vector3f(0.78F, 0.015F, 0.025F), Math.max(0.35F, scale * 7.0F)),
                at.f_82479_, at.f_82480_, at.f_82481_, count, 0.32D, 0.28D, 0.32D, 0.035D);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.20F, 0.002F, 0.008F), Math.max(0.28F, scale * 5.4F)),
                at.f_82479_, at.f_82480_, at.f_82481_, Math.max(2, count / 2), 0.38D, 0.24D, 0.38D, 0.028D);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.025F, 0.005F, 0.010F), 0.10F),
                at.f_82479_, at.f_82480_, at.f_82481_, Math.max(2, count / 3), 0.24D, 0.24D, 0.24D, 0.01D);
    }

    private void bloodSplatter(ServerLevel level, Vec3 at, int count, double horizontalSpeed, double verticalSpeed) {
        for (int i = 0; i < count; i++) {
            // Each particle gets a random horizontal angle, 0.35 to 1.25 times horizontalSpeed,
            // and a vertical speed from -0.18 to 0.82 times verticalSpeed, so most of the spray
            // rises.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double speed = horizontalSpeed * (0.35D + this.f_19796_.m_188500_() * 0.9D);
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = (this.f_19796_.m_188500_() - 0.18D) * verticalSpeed;

            // (i & 2) switches colour every two particles, giving bright, bright, dark, dark along
            // the loop.
            Vector3f color = (i & 2) == 0
                    ? new Vector3f(0.88F, 0.008F, 0.018F)
                    : new Vector3f(0.26F, 0.002F, 0.008F);
            // Sent with count 0 and the velocity in the offset slots, the form this class uses
            // wherever one particle needs its own velocity.
            level.m_8767_(new DustParticleOptions(color, 0.40F + this.f_19796_.m_188501_() * 0.28F),
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, vx, vy, vz, 1.0D);

            // Blood drops follow every even index, or every particle when count is 10 or less, so
            // small splatters still show drops.
            if ((i & 1) == 0 || count <= 10) {
                level.m_8767_(ModParticles.VAMPIRE_BLOOD_DROP.get(),
                        at.f_82479_, at.f_82480_, at.f_82481_, 0, vx * 1.10D, vy + 0.025D, vz * 1.10D, 1.0D);
            }
        }
    }

    private void playAttackVoice() {
        // Each clip is passed with its own tick count, which tryVoice uses to hold later voices
        // until the clip is over.
        if (isFemaleVariant()) {
            if (this.f_19796_.m_188499_()) {
                tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_ATTACK_1.get(), 21);
            } else {
                tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_ATTACK_2.get(), 6);
            }
        } else {
            switch (this.f_19796_.m_188503_(3)) {
                case 0 -> tryVoice(ModSounds.VAMPIRE_VOICE_MALE_ATTACK_1.get(), 15);
                case 1 -> tryVoice(ModSounds.VAMPIRE_VOICE_MALE_ATTACK_2.get(), 17);
                default -> tryVoice(ModSounds.VAMPIRE_VOICE_MALE_ATTACK_3.get(), 25);
            }
        }
    }

    private void playBatVoice() {
        if (isFemaleVariant()) {
            tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_BAT_TRANSFORM.get(), 29);
        } else {
            tryVoice(ModSounds.VAMPIRE_VOICE_MALE_BAT_TRANSFORM.get(), 20);
        }
    }

    private void playBloodHuntVoice() {
        if (isFemaleVariant()) {
            tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_BLOOD_SLASH_THROW.get(), 44);
        } else {
            if (this.f_19796_.m_188499_()) {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_BLOOD_SLASH_THROW_1.get(), 54);
            } else {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_BLOOD_SLASH_THROW_2.get(), 35);
            }
        }
    }

    private void playSpinVoice() {
        if (isFemaleVariant()) {
            tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_SPIN_SLASH.get(), 30);
        } else {
            if (this.f_19796_.m_188499_()) {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_SPIN_SLASH_1.get(), 33);
            } else {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_SPIN_SLASH_2.get(), 34);
            }
        }
    }

    private void playHurtVoice() {
        if (isFemaleVariant()) {
            if (this.f_19796_.m_188499_()) {
                tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_HURT_1.get(), 19);
            } else {
                tryVoice(ModSounds.VAMPIRE_VOICE_FEMALE_HURT_2.get(), 21);
            }
        } else {
            if (this.f_19796_.m_188499_()) {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_HURT_1.get(), 15);
            } else {
                tryVoice(ModSounds.VAMPIRE_VOICE_MALE_HURT_2.get(), 23);
            }
        }
    }

    private boolean tryVoice(SoundEvent sound, int clipTicks) {
        // One voice at a time: after a clip of 21 ticks no other line plays for 31 ticks. Dead
        // vampires stay silent here; the death voice bypasses this gate through playAtSelf.
        if (voiceCooldownTicks > 0 || !this.m_6084_()) {
            return false;
        }
        voiceCooldownTicks = Math.max(1, clipTicks) + 10;
        playAtSelf(sound, 2.15F, 1.0F);
        return true;
    }

    private void playDeathVoice() {
        playAtSelf(isFemaleVariant() ? ModSounds.VAMPIRE_VOICE_FEMALE_DEATH.get() : ModSounds.VAMPIRE_VOICE_MALE_DEATH.get(), 2.25F, 1.0F);
    }

    private boolean validTarget(@Nullable LivingEntity target) {
        // A shared filter for targeting, state scripts and area hits; a null, dead or m_213877_
        // target and any spectator player are rejected first.
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            return false;
        }
        if (target instanceof Player player && player.m_5833_()) {
            return false;
        }
        if (!LunarTaming.isTamed(this)) {
            // Wild vampires accept any living, non-spectator target.
            return true;
        }
        // Tamed vampires use the wander rules when wandering and the pet rules otherwise, the same
        // split m_6779_ makes.
        return LunarTaming.isWandering(this)
                ? LunarGoals.isValidWanderHostile(this, target)
                : LunarTaming.isValidPetAttackTarget(this, target);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Only the tamed branch matches validTarget; a wild vampire defers to super here, while
        // validTarget accepts any living non-spectator without consulting this method.
        if (LunarTaming.isTamed(this)) {
            return LunarTaming.isWandering(this)
                    ? LunarGoals.isValidWanderHostile(this, target)
                    : LunarTaming.isValidPetAttackTarget(this, target);
        }
        return super.m_6779_(target);
    }

    @Override
    protected boolean m_8028_() {
        // Tamed vampires are kept when the difficulty is peaceful.
        return !LunarTaming.isTamed(this);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Taming's plain stay command gets the first chance; any result other than PASS is
        // returned without calling super.
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) {
            return command;
        }
        return super.m_6071_(player, hand);
    }

    @Nullable
    private LivingEntity resolveCommittedTarget(ServerLevel level) {
        // When a committed UUID is set it wins outright: a missing or invalid entity gives null
        // rather than falling back to the current target, which makes each state handler finish or
        // recover.
        if (committedTargetUuid != null) {
            Entity e = level.m_8791_(committedTargetUuid);
            return e instanceof LivingEntity living && validTarget(living) ? living : null;
        }

        LivingEntity current = this.m_5448_();
        return validTarget(current) ? current : null;
    }

    private void playAtSelf(SoundEvent sound, float volume, float pitch) {
        if (!this.m_9236_().f_46443_) {
            // Broadcast from the server only, so the same entity event is never also played client-side.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.55D, this.m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    /** Script-authored combat SFX, multiplied by the Vampire-wide SFX attenuation factor once. */
    private void playVampireSfxAtSelf(SoundEvent sound, float volume, float pitch) {
        playAtSelf(sound, volume * VAMPIRE_SFX_VOLUME_SCALE, pitch);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The form is captured before super, so the effects and reaction match the form at impact
        // even if later code changes it.
        boolean wasBat = isBatForm();
        boolean accepted = super.m_6469_(source, amount);
        if (accepted && this.m_6084_() && !this.m_9236_().f_46443_) {
            if (this.m_9236_() instanceof ServerLevel level) {
                Vec3 impact = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D);
                // Hits on a bat draw larger blood effects than hits on the humanoid form.
                bloodBurst(level, impact, wasBat ? 14 : 8, wasBat ? 0.12F : 0.08F);
                bloodSplatter(level, impact, wasBat ? 12 : 7, wasBat ? 0.34D : 0.23D, 0.14D);
            }
            playHurtVoice();
            // Any accepted hit on a bat forces an 8-tick humanoid recovery, cancelling bat
            // approach or hunt flight mid-script.
            if (wasBat) {
                forceHumanoidRecovery(8);
            }
        }
        return accepted;
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity victim) {
        // For each victim passed in, the death point gets blood effects, max health grows, and a
        // feed on that victim ends with the original target restored.
        boolean result = super.m_214076_(level, victim);
        ensureGrowthBaseline();
        Vec3 deathPoint = victim.m_20182_().m_82520_(0.0D, Math.max(0.2D, victim.m_20206_() * 0.55D), 0.0D);
        bloodBurst(level, deathPoint, 12, 0.10F);
        bloodSplatter(level, deathPoint, 12, 0.24D, 0.15D);
        increaseMaxHealthFromKill(victim);
        if (emergencyPreyUuid != null && emergencyPreyUuid.equals(victim.m_20148_())) {
            clearEmergencyFeeding(level, true);
        }
        return result;
    }

    private void increaseMaxHealthFromKill(LivingEntity victim) {
        ensureGrowthBaseline();
        // The cap is twice the baseline; once it is reached the call only re-checks the elder
        // flag.
        double growthCap = originalSpawnMaxHealth * 2.0D;
        if (growthHealthEarned >= growthCap - 0.0001D) {
            growthHealthEarned = growthCap;
            updateElderState();
            return;
        }

        // Use total prey max health rather than only this hit's damage. Constants are clear growth
        // increments, not a hidden formula players cannot reason about.
        double preyBasedIncrease = Mth.m_14008_(victim.m_21233_() * 0.25D, 0.5D, 8.0D);
        double increase = Math.min(preyBasedIncrease, growthCap - growthHealthEarned);

        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        if (maxHealth != null && increase > 1.0E-6D) {
            // Measure how the final value responds to +1 base instead of assuming a base change
            // maps one-to-one onto the final value, so modifiers and clamping are accounted for.
            double baseBefore = maxHealth.m_22115_();
            double valueBefore = maxHealth.m_22135_();
            maxHealth.m_22100_(baseBefore + 1.0D);
            double response = maxHealth.m_22135_() - valueBefore;
            // The base is restored before the final write, so the probe adds nothing of its own.
            maxHealth.m_22100_(baseBefore);
            double baseDelta = Math.abs(response) > 1.0E-6D ? increase / response : increase;
            maxHealth.m_22100_(Math.max(1.0D, baseBefore + baseDelta));
        }
        // growthHealthEarned still grows when the attribute is missing, so the elder state follows
        // kills either way.
        growthHealthEarned = Math.min(growthCap, growthHealthEarned + increase);
        updateElderState();
    }

    private void updateElderState() {
        // Without a baseline nothing is written; the flag is set only when it differs from the
        // computed value.
        if (originalSpawnMaxHealth <= 0.0D) {
            return;
        }
        double growthCap = originalSpawnMaxHealth * 2.0D;
        boolean elder = growthHealthEarned >= growthCap - 0.001D;
        if (this.f_19804_.m_135370_(DATA_ELDER) != elder) {
            this.f_19804_.m_135381_(DATA_ELDER, elder);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Dropping bat form and stopping navigation before super means the death sequence always
        // starts in humanoid form.
        setBatForm(false, false);
        this.m_21573_().m_26573_();
        super.m_6667_(source);
    }

    @Override
    protected void m_6153_() {
        // Replaces vanilla's death smoke with blood bursts and a delayed explosion, without
        // scheduling removal any earlier.
        this.f_20919_++;
        if (this.m_9236_() instanceof ServerLevel level) {
            if (this.f_20919_ == 1) {
                playDeathVoice();
                Vec3 at = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
                bloodBurst(level, at, 18, 0.12F);
                bloodSplatter(level, at, 14, 0.34D, 0.20D);
            }
            if (this.f_20919_ == 8) {
                level.m_8767_(new DustParticleOptions(new Vector3f(0.92F, 0.01F, 0.02F), 1.35F),
                        this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                        46, 0.75D, 0.95D, 0.75D, 0.12D);
                level.m_8767_(new StarParticleOptions(new Vector3f(0.012F, 0.004F, 0.007F), 0.17F),
                        this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 18, 0.70D, 0.80D, 0.70D, 0.08D);

                Vec3 at = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
                bloodBurst(level, at, 54, 0.20F);
                bloodSplatter(level, at, 72, 0.86D, 0.54D);
                level.m_8767_(new StarParticleOptions(new Vector3f(0.004F, 0.0005F, 0.002F), 0.44F),
                        at.f_82479_, at.f_82480_, at.f_82481_, 34, 0.92D, 0.92D, 0.92D, 0.18D);
                level.m_8767_(new StarParticleOptions(new Vector3f(0.98F, 0.004F, 0.012F), 0.27F),
                        at.f_82479_, at.f_82480_, at.f_82481_, 42, 0.88D, 0.82D, 0.88D, 0.20D);

                // Victims in the box must also be within 4.9 blocks. scale is clamp(1 - d / 5.2,
                // 0.3, 1): at 2 blocks it is 0.615, giving 4.92 damage (7.38 elder), 0.48
                // horizontal knockback and 0.39 upward.
                AABB blast = this.m_20191_().m_82377_(4.6D, 3.2D, 4.6D);
                for (LivingEntity victim : level.m_6443_(LivingEntity.class, blast,
                        candidate -> candidate.m_6084_() && candidate != this && validTarget(candidate))) {
                    double distance = Math.sqrt(this.m_20280_(victim));
                    if (distance > 4.9D) {
                        continue;
                    }

                    float scale = (float) Mth.m_14008_(1.0D - distance / 5.2D, 0.30D, 1.0D);
                    victim.f_19802_ = 0;
                    // A tamed vampire credits its owner before dealing the blast damage to each
                    // victim.
                    if (LunarTaming.isTamed(this)) {
                        LunarTaming.creditOwnerForPetDamage(this, victim);
                    }
                    victim.m_6469_(this.m_269291_().m_269425_(), elderDamage(8.0F * scale));
                    Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
                    if (away.m_82556_() > 1.0E-2D) {
                        Vec3 knock = away.m_82541_().m_82490_(0.78D * scale);
                        victim.m_5997_(knock.f_82479_, 0.28D + 0.18D * scale, knock.f_82481_);
                        victim.f_19864_ = true;
                    }
                }

                // The death explosion is deliberately much louder than ordinary combat SFX.
                playAtSelf(ModSounds.VAMPIRE_SFX_DEATH_EXPLOSION_1.get(), VAMPIRE_EXPLOSION_VOLUME, 1.0F);
                playAtSelf(ModSounds.VAMPIRE_SFX_DEATH_EXPLOSION_2.get(), VAMPIRE_EXPLOSION_VOLUME, 1.0F);
                playAtSelf(ModSounds.VAMPIRE_SFX_DEATH_EXPLOSION_3.get(), VAMPIRE_EXPLOSION_VOLUME, 1.0F);
            }
            if (this.f_20919_ >= 58) {
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
            return;
        }
        if (this.f_20919_ >= 58) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return batDimensionsActive
                ? EntityDimensions.m_20395_(0.58F, 0.55F)
                : super.m_6972_(pose);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return batDimensionsActive ? 0.31F : super.m_6431_(pose, dimensions);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return isBatForm() ? false : super.m_142535_(distance, multiplier, source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
        tag.m_128405_("Variant", getVariant());
        tag.m_128405_("SpawnPresentationTicks", getSpawnPresentationTicks());
        tag.m_128405_("VoiceCooldown", voiceCooldownTicks);
        // The baseline is written only once recorded, so an entity saved before its first server
        // tick loads without one and records it on the next tick.
        if (originalSpawnMaxHealth > 0.0D) {
            tag.m_128347_("VampireOriginalMaxHealth", originalSpawnMaxHealth);
        }
        tag.m_128347_("VampireGrowthHealth", Math.max(0.0D, growthHealthEarned));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        // The variant is clamped to 0..1; a missing key reads as 0, giving male.
        this.f_19804_.m_135381_(DATA_VARIANT, Mth.m_14045_(tag.m_128451_("Variant"), VARIANT_MALE, VARIANT_FEMALE));
        // Saves without presentation ticks load with the spawn presentation already finished.
        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, tag.m_128441_("SpawnPresentationTicks")
                ? Math.max(0, tag.m_128451_("SpawnPresentationTicks")) : 0);
        // Combat and form are reset on load: every loaded vampire starts idle in humanoid form,
        // and cooldowns keep their field initial values.
        this.batDimensionsActive = false;
        this.f_19804_.m_135381_(DATA_BAT_FORM, false);
        this.f_19804_.m_135381_(DATA_STATE, STATE_NONE);
        this.f_19804_.m_135381_(DATA_STATE_AGE, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORM_FLASH, 0);
        this.voiceCooldownTicks = Math.max(0, tag.m_128451_("VoiceCooldown"));
        // A saved baseline clamps growth to its cap and recomputes the elder flag; without one the
        // flag is cleared and the next server tick records a baseline.
        this.originalSpawnMaxHealth = tag.m_128441_("VampireOriginalMaxHealth")
                ? Math.max(1.0D, tag.m_128459_("VampireOriginalMaxHealth")) : 0.0D;
        this.growthHealthEarned = tag.m_128441_("VampireGrowthHealth")
                ? Math.max(0.0D, tag.m_128459_("VampireGrowthHealth")) : 0.0D;
        if (this.originalSpawnMaxHealth > 0.0D) {
            this.growthHealthEarned = Math.min(this.growthHealthEarned, this.originalSpawnMaxHealth * 2.0D);
            updateElderState();
        } else {
            this.f_19804_.m_135381_(DATA_ELDER, false);
        }
        // Siphon and emergency-feeding state is not saved, so it is cleared here.
        this.siphonOrigin = null;
        this.siphonVisualTicks = 0;
        this.emergencyOriginalTargetUuid = null;
        this.emergencyPreyUuid = null;
        this.emergencyFeedTicks = 0;
        this.emergencyFeedScanCooldown = 0;
        // Loaded vampires always start in humanoid form with gravity.
        this.m_20242_(false);
    }

    public void debugEnterControlMode() {
        // Server-only reset to an idle humanoid with the spawn presentation skipped; cooldowns are
        // left as they are. With DebugFreezeController in the tick loop, an idle controlled
        // vampire then holds still.
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        setBatForm(false, false);
        this.f_19804_.m_135381_(DATA_STATE, STATE_NONE);
        this.f_19804_.m_135381_(DATA_STATE_AGE, 0);
        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
        this.committedTargetUuid = null;
        this.huntSlashReleased = false;
        this.reaperHitsDone = 0;
        this.decisionDelay = 0;
    }

    public void debugForceAbility(int abilityIndex, LivingEntity target) {
        if (this.m_9236_().f_46443_ || target == null || !target.m_6084_() || this.m_21224_()) {
            return;
        }

        // Entering control mode first clears any running state, so the forced ability always
        // starts from age 0.
        debugEnterControlMode();
        this.m_6710_(target);
        this.decisionDelay = 0;

        // floorMod maps any index into 0..3, so -1 selects the reaper. Cooldowns, random rolls and
        // range checks from tickDecision are all bypassed.
        switch (Math.floorMod(abilityIndex, 4)) {
            case 0 -> startState(STATE_BAT_APPROACH, target);
            case 1 -> {
                this.f_19804_.m_135381_(DATA_MELEE_VARIANT, this.f_19796_.m_188503_(5));
                startState(STATE_MELEE, target);
            }
            case 2 -> startState(STATE_BLOOD_HUNT, target);
            case 3 -> startState(STATE_BLOOD_REAPER, target);
            default -> { }
        }
    }

    /**
     * The nearest-player goal, but inactive when tamed or at or below 25% health, so a hurt wild
     * vampire stops acquiring players while emergency feeding may run.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Vampire vampire;

        WildPlayerTargetGoal(Vampire vampire) {
            super(vampire, Player.class, true);
            this.vampire = vampire;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(this.vampire)
                    && this.vampire.m_21223_() > this.vampire.m_21233_() * 0.25F
                    && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.vampire)
                    && this.vampire.m_21223_() > this.vampire.m_21233_() * 0.25F
                    && super.m_8045_();
        }
    }

    /**
     * Targets any Mob while wild; unlike the player goal it has no health gate, so a low-health
     * wild vampire may still pick up mob targets.
     */
    private static final class WildMobTargetGoal extends NearestAttackableTargetGoal<Mob> {
        private final Vampire vampire;

        WildMobTargetGoal(Vampire vampire) {
            super(vampire, Mob.class, 10, true, false,
                    living -> living instanceof Mob);
            this.vampire = vampire;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(this.vampire) && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.vampire) && super.m_8045_();
        }
    }
}

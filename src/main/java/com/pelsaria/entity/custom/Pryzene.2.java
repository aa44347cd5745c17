package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;
import java.util.Random;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Pryzene extends Monster implements LunarMob {
    private static final Component BOSS_NAME_PHASE_ONE = Component.m_237115_("bossbar.pelsaria.pryzene");
    private static final Component BOSS_NAME_PHASE_TWO = Component.m_237115_("bossbar.pelsaria.pryzene_ascendant");

    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_PLANET_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PLANET_VARIANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_TRANSFORMING = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SUMMON_ANIMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    private int attackCooldown = 85;
    private int combatWarmup = 30;
    // In-combat music counter, refreshed while the target is close.
    private int combatMusicTicks = 0; private int voiceCooldownTicks = 0;
    private boolean ultimateUsed = false;
    private boolean attackEventFired = false;
    // CrystalHide state; the cooldown counts down each tick.
    private int crystalHideCooldown = 0;
    private boolean crystalHideSpawned = false;
    // Ticks left in the weakened taming state, during which the boss is held at 1 HP.
    private int weakenedTicks = 0;
    /**
     * Set only around scripted deaths.
     */
    private boolean forcingDeath = false;
    private boolean tamedDeathSupernovaPending = false;
    private boolean pendingSpawnEffects = false;

    public void debugForceAbility(int abilityIndex, @Nullable LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Crystals owned by this boss are removed first when state 8 is active. The synced
        // counters and flags are then reset before the forced ability starts.
        if (getAttackState() == 8) {
            for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class,
                    this.m_20191_().m_82377_(72.0D, 40.0D, 72.0D), c -> c.isOwnedBy(this))) {
                crystal.m_146870_();
            }
        }
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.attackEventFired = false;
        this.crystalHideSpawned = false;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.m_21573_().m_26573_();
        if (target != null && target.m_6084_()) this.m_6710_(target);
        // Indices 0 to 4 start attack states 1 to 5, and index 5 starts state 8. Unknown indices
        // perform only the reset.
        switch (abilityIndex) {
            case 0 -> startAttack(level, 1);
            case 1 -> startAttack(level, 2);
            case 2 -> startAttack(level, 3);
            case 3 -> startAttack(level, 4);
            case 4 -> startAttack(level, 5);
            case 5 -> startAttack(level, 8);
            case 6 -> beginTransformation();
            case 7 -> beginSupernova(level);
            default -> { }
        }
    }

    public Vec3 getGateBarrageOffset(int cycle) {
        // Operator precedence means the three products are XORed together. The same entity id,
        // domain seed and cycle always produce the same offset. Radius falls in 3.2 to 6.3 and
        // height in 1.25 to 4.85; a draw of 0.5 gives radius 4.75 and height 3.05.
        long seed = this.m_19879_() * 341873128712L ^ getDomainSeed() * 132897987541L ^ cycle * 42317861L;
        Random seeded = new Random(seed);
        double angle = seeded.nextDouble() * Math.PI * 2.0D;
        double radius = 3.2D + seeded.nextDouble() * 3.1D;
        double y = 1.25D + seeded.nextDouble() * 3.6D;
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    public boolean isTamedAscendant() { return this.f_19804_.m_135370_(DATA_TAMED_ASCENDANT); }
    public boolean isTamedTransforming() { return this.f_19804_.m_135370_(DATA_TAMED_TRANSFORMING); }

    public float getTransformationVisualElapsed(float partialTick) {
        if (isTamedTransforming()) {
            // The shorter tamed transformation is mapped onto a slice of the full animation.
            float progressed = 32 - getTransformationTicks() + partialTick;
            float normalized = Mth.m_14036_(progressed / 32.0F, 0.0F, 1.0F);
            return 35.0F + normalized * 46.0F;
        }
        return 126 - getTransformationTicks() + partialTick;
    }

    public boolean isWeakenedForTaming() {
        return !LunarTaming.isTamed(this) && this.weakenedTicks > 0 && this.m_21223_() <= 1.0F;
    }

    @Override public LunarTier getLunarTier() { return LunarTier.CELESTIAL; }
    @Override public void markPendingSpawnEffects() { this.pendingSpawnEffects = true; }
    /**
     * Reading the flag clears it, so the spawn effects fire only once.
     */
    @Override public boolean consumePendingSpawnEffects() { boolean v = this.pendingSpawnEffects; this.pendingSpawnEffects = false; return v; }

    public void beginSummonAnimation() {
        this.f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, 50);
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    public int getSummonAnimationTicks() { return this.f_19804_.m_135370_(DATA_SUMMON_ANIMATION_TICKS); }
    public boolean isSummoning() { return getSummonAnimationTicks() > 0; }
    public boolean isTransforming() { return getTransformationTicks() > 0; }
    public boolean isChargingSupernova() { return getUltimateTicks() > 0; }
    public boolean isMovementLocked() { return isTransforming() || isChargingSupernova() || isCrystalHideActive(); }
    /**
     * floorMod keeps negative seeds in the range 0 to 2.
     */
    public static Vector3f auroraColor(int seed) { return switch (Math.floorMod(seed, 3)) { case 0 -> new Vector3f(1.0f, 0.34f, 0.80f); case 1 -> new Vector3f(0.25f, 1.0f, 0.92f); default -> new Vector3f(0.72f, 1.0f, 0.70f); }; }

    private void anchorPlanetChargeCenter() {
        double forward = this.isPhaseTwo() ? 1.72D : 1.38D;
        double height = this.isPhaseTwo() ? 1.92D : 1.66D;
        Vec3 c = this.m_20182_().m_82549_(this.m_20154_().m_82490_(forward)).m_82520_(0.0D, height, 0.0D);
        this.f_19804_.m_135381_(DATA_PLANET_X, (float) c.f_82479_);
        this.f_19804_.m_135381_(DATA_PLANET_Y, (float) c.f_82480_);
        this.f_19804_.m_135381_(DATA_PLANET_Z, (float) c.f_82481_);
        // The variant bound is 6 in phase two and 4 otherwise.
        this.f_19804_.m_135381_(DATA_PLANET_VARIANT, this.isPhaseTwo() ? this.f_19796_.m_188503_(6) : this.f_19796_.m_188503_(4));
    }

    private void clearPlanetChargeCenter() {
        this.f_19804_.m_135381_(DATA_PLANET_X, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_Y, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_Z, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_VARIANT, 0);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // This always returns false.
        return false;
    }

    /**
     * Returns false while CrystalHide is active and otherwise defers to the parent.
     */
    @Override public boolean m_5801_() { return isCrystalHideActive() ? false : super.m_5801_(); }
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only tamed or weakened Pryzenes react to interaction.
        if (!LunarTaming.isTamed(this) && !isWeakenedForTaming()) return InteractionResult.PASS;
        InteractionResult plain = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (plain.m_19077_()) return plain;
        return super.m_6071_(player, hand);
    }
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (LunarTaming.isTamed(this)) {
            if (LunarTaming.isWandering(this)) {
                // While wandering, only hostile mobs are valid targets.
                if (!LunarGoals.isValidWanderHostile(this, target)) return false;
            }
            return LunarTaming.isValidPetAttackTarget(this, target) && !isProtectedTamedAlly(target);
        }
        return super.m_6779_(target);
    }
    public boolean isProtectedTamedAlly(@Nullable Entity target) {
        if (!LunarTaming.isTamed(this) || target == null) return false;
        if (target == this || LunarTaming.sharesOwner(this, target)) return true;
        Player owner = LunarTaming.getOwner(this);
        // The owner and the owner's allies are protected as well.
        if (owner != null && (target == owner || owner.m_7307_(target))) return true;
        return this.m_7307_(target);
    }

    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); this.bossEvent.m_6543_(player); syncBossPresentation(); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); this.bossEvent.m_6539_(player); }

    private void syncBossPresentation() {
        this.bossEvent.m_6456_(isPhaseTwo() ? BOSS_NAME_PHASE_TWO : BOSS_NAME_PHASE_ONE);
        // Max health is floored at 1 to avoid division by zero. For example, 150 of 300 shows 0.5.
        float max = Math.max(1.0F, this.m_21233_());
        this.bossEvent.m_142711_(Mth.m_14036_(this.m_21223_() / max, 0.0F, 1.0F));
        this.bossEvent.m_7003_(isPhaseTwo());
        // The bar is hidden when the boss is dead, tamed, or weakened.
        this.bossEvent.m_8321_(this.m_6084_() && !LunarTaming.isTamed(this) && weakenedTicks <= 0);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // These intercepts run only on the server, and forcingDeath skips all of them so that
        // scripted kills still go through. The client always falls through to the parent handler.
        if (!this.m_9236_().f_46443_) {
            // No damage is taken while hidden inside CrystalHide.
            if (isBossHiddenInsideCrystalHide()) {
                this.m_20095_();
                return false;
            }
            // Ordinary damage is ignored while the boss is in the weakened taming state.
            if (this.weakenedTicks > 0 && !this.forcingDeath) {
                return false;
            }
            // A tamed Pryzene cannot be hurt while transforming.
            if (LunarTaming.isTamed(this) && isTamedTransforming() && !forcingDeath) {
                return false;
            }
            // A tamed Pryzene treats any hit that would leave it below 1 HP as lethal. For
            // example, at 10 HP a hit of 9 counts. It first tries a one-time ascension, then a
            // single death supernova, and health is held at 1 or more in both cases.
            if (LunarTaming.isTamed(this) && amount >= this.m_21223_() - 1.0F && !forcingDeath) {
                if (!isTamedAscendant() && !isTamedTransforming() && triggerTamedAscension(null)) {
                    this.m_21153_(Math.max(1.0F, this.m_21223_()));
                    return true;
                }
                if (!tamedDeathSupernovaPending && this.m_9236_() instanceof ServerLevel death) {
                    this.m_21153_(1.0F);
                    beginTamedDeathSupernova(death);
                    return true;
                }
            }
            // A lethal hit in phase one does not kill. Health is pinned at 1 and the
            // transformation starts instead.
            if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.getPhase() == 1 && !isTransforming() && amount >= this.m_21223_()) {
                this.m_21153_(1.0F);
                beginTransformation();
                syncBossPresentation();
                return true;
            }
            // A lethal hit in phase two leaves the boss at 1 HP and puts it into the weakened
            // taming state instead of killing it.
            if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.getPhase() == 2 && !isTransforming() && amount >= this.m_21223_()) {
                this.m_21153_(1.0F);
                enterWeakenedTamingState();
                syncBossPresentation();
                return true;
            }
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !this.m_9236_().f_46443_) {
            syncBossPresentation();
            playHurtVoice();
        }
        return hurt;
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            playDeathVoice();
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
            collapseDomain(true);
            this.bossEvent.m_8321_(false);
        }
        super.m_6667_(source);
    }

    @Override
    public void m_8119_() {
        // && binds tighter than ||, so the client and the server each check only their own freeze.
        // A frozen tick skips the parent tick entirely.
        if (this.m_9236_().f_46443_ && DebugFreezeController.shouldFreezeClient(this)
                || !this.m_9236_().f_46443_ && DebugFreezeController.shouldFreezeServer(this)) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // The debug position is held both before and after the parent tick, so that parent
        // movement cannot displace it.
        if (!this.m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            this.m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
        }
        super.m_8119_();
        if (!this.m_9236_().f_46443_) syncPhaseArmor();
        // Balance is rechecked once every 20 ticks.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ % 20) == 0) BossBalanceController.ensureApplied(this);
        if (!this.m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) DebugFreezeController.holdDebugPosition(this);
        // Particles appear every 12 ticks while weakened, and the colour advances every 4 ticks.
        if (!this.m_9236_().f_46443_ && isWeakenedForTaming() && (this.f_19797_ % 12) == 0 && this.m_9236_() instanceof ServerLevel weakened) {
            weakened.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.35D, this.m_20189_(), 5, 0.28D, 0.12D, 0.28D, 0.0D);
            weakened.m_8767_(new StarParticleOptions(auroraColor(this.f_19797_ / 4), 0.24F), this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.55D, this.m_20189_(), 4, 0.35D, 0.10D, 0.35D, 0.02D);
        }
        // Everything below runs on the server only.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (DebugFreezeController.isDebugControlled(this)) {
            tickDebugControlled(level);
            return;
        }
        // Let a wild Pryzene prioritize players within its follow range.
        LunarTaming.prioritizeWildPlayer(this, this.m_21133_(Attributes.f_22277_));

        // During the 50-tick summon, the target, navigation, velocity and flags are reapplied
        // every tick. Stars appear on even ticks only. k rises from 0 to 1 while the radius
        // shrinks from 1.70 to 0.90; at t=25, k is 0.5 and the radius is 1.30.
        if (getSummonAnimationTicks() > 0) {
            int t = getSummonAnimationTicks() - 1;
            this.f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, Math.max(0, t));
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_21557_(true);
            this.m_20331_(true);
            this.m_20242_(true);
            if ((t & 1) == 0) {
                double k = 1.0D - (t / 50.0D);
                double radius = 1.70D - k * 0.80D;
                for (int i = 0; i < 5; i++) {
                    double ang = this.f_19797_ * 0.22D + i * (Math.PI * 2.0D / 5.0D);
                    level.m_8767_(new StarParticleOptions(auroraColor(this.f_19797_ + i * 9), 0.28F), this.m_20185_() + Math.cos(ang) * radius, this.m_20186_() + 0.15D + k * this.m_20206_() + i * 0.12D, this.m_20189_() + Math.sin(ang) * radius, 1, 0.0D, 0.04D, 0.0D, 0.0D);
                }
            }
            // At the end of the summon the flags are released, and warmup is raised to at least 30
            // so that the first attack is delayed.
            if (t <= 0) {
                this.m_21557_(false);
                this.m_20242_(false);
                this.m_20331_(false);
                this.combatWarmup = Math.max(this.combatWarmup, 30);
            }
            syncBossPresentation();
            return;
        }
        // Cooldowns do not count down while the summon is running.
        if (voiceCooldownTicks > 0) voiceCooldownTicks--;
        if (crystalHideCooldown > 0) crystalHideCooldown--;
        syncBossPresentation();
        if (this.isBossHiddenInsideCrystalHide()) {
            this.m_6842_(true);
            this.m_20331_(true);
            this.m_20095_();
            this.m_7311_(0);
        }
        // Keep the number of Celestialborn under its cap.
        if ((this.f_19797_ % 20) == 0) enforceCelestialbornCap(level);
        if (getSupernovaFlashTicks() > 0) {
            emitSupernovaAftermath(level, getSupernovaFlashTicks());
            this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, getSupernovaFlashTicks() - 1);
        }
        if (getGateBarrageTicks() > 0) tickAscendantGateBarrage(level);
        // The tamed death supernova waits until the charge has finished and the flash has drained.
        // forcingDeath is set only around the kill so that the damage intercepts do not block it.
        if (this.tamedDeathSupernovaPending && !this.isChargingSupernova()) {
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_20331_(true);
            if (getSupernovaFlashTicks() <= 0) {
                this.tamedDeathSupernovaPending = false;
                this.forcingDeath = true;
                this.m_20331_(false);
                this.m_21153_(0.0F);
                this.m_6667_(this.m_269291_().m_287172_());
                this.forcingDeath = false;
            }
            return;
        }
        if (this.weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            this.weakenedTicks--;
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            // Scaling velocity by 0.15 each tick damps any drift while weakened.
            this.m_20256_(this.m_20184_().m_82490_(0.15D));
            if ((this.weakenedTicks % 2) == 0) {
                level.m_8767_(new GlowParticleOptions(auroraColor(this.f_19797_), 0.62F), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 2, 0.35D, 0.55D, 0.35D, 0.03D);
            }
            // When the weakened countdown ends, the boss is killed with forcingDeath set. If the
            // damage call leaves it alive, health is zeroed and the death handler is called
            // directly.
            if (this.weakenedTicks <= 0) {
                this.forcingDeath = true;
                this.m_20331_(false);
                this.m_6469_(this.m_269291_().m_287172_(), Float.MAX_VALUE);
                if (this.m_6084_()) {
                    this.m_21153_(0.0F);
                    this.m_6667_(this.m_269291_().m_287172_());
                }
                this.forcingDeath = false;
            }
            return;
        }
        // Transformation takes precedence over the domain, the supernova and attacks.
        if (isTransforming()) {
            if (isTamedTransforming()) tickTamedTransformation(level);
            else tickTransformation(level);
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            return;
        }
        if (isPhaseTwo() && isDomainActive() && !LunarTaming.isTamed(this)) {
            tickDomain(level);
            tickAuroraLattice(level);
            tickDomainAuroraBloom(level);
            // The domain ticks can kill the boss, so the tick stops here if it died.
            if (!this.m_6084_()) return;
        }
        if (isChargingSupernova()) {
            tickSupernova(level);
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            return;
        }

        LivingEntity target = this.m_5448_();
        if (LunarTaming.isTamed(this)) {
            LunarTaming.tickTameableBossRegen(this);
            // A target that fails the tamed targeting rules is dropped.
            if (target != null && !this.m_6779_(target)) { this.m_6710_(null); target = null; }
            tickTamedSupport(level, target);
            target = this.m_5448_();
        } else if (isPhaseTwo() && (target == null || !target.m_6084_())) {
            target = pickDomainTarget(level);
            this.m_6710_(target);
        }
        // While CrystalHide is active, the attack keeps ticking, but music and auras are skipped.
        if (this.isCrystalHideActive()) {
            tickAttack(level, target);
            return;
        }
        // The 96-block range is compared squared. Combat music lingers for 200 ticks after the
        // target leaves that range.
        boolean combatMusic = target != null && target.m_6084_() && this.m_20280_(target) < 96.0D * 96.0D;
        if (combatMusic) this.combatMusicTicks = 200;
        else if (this.combatMusicTicks > 0) this.combatMusicTicks--;
        // Precedence: a tamed ascendant always has music. Otherwise music plays only when untamed
        // and either in phase two or within the lingering window.
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, this.isTamedAscendant() || !LunarTaming.isTamed(this) && (this.isPhaseTwo() || this.combatMusicTicks > 0));
        // An attack already in progress runs before warmup and cooldown. A dead target is passed
        // as null.
        if (getAttackState() != 0) {
            tickAttack(level, target != null && target.m_6084_() ? target : null);
            return;
        }
        if (combatMusic) {
            emitBodyAura(level);
            if (this.isPhaseTwo()) emitHaloAura(level);
        } else {
            // Leaving combat resets warmup, so each engagement starts with a 30-tick delay.
            this.combatWarmup = 30;
            return;
        }
        // The supernova triggers at 25% of max health or less, guarded by ultimateUsed. For
        // example, with a max of 400 it triggers at 100.
        if (this.isPhaseTwo() && !LunarTaming.isTamed(this) && !this.ultimateUsed && this.m_21223_() <= this.m_21233_() * 0.25F) {
            beginSupernova(level);
            return;
        }
        // Order: warmup first, then cooldown, then an attack is chosen.
        if (this.combatWarmup > 0) {
            this.combatWarmup--;
            return;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
            return;
        }
        chooseAttack(level, target);
    }

}

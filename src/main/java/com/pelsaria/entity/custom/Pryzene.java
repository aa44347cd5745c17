package com.pelsaria.entity.custom;

import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {

    // Targets players only while Pryzene is still wild.
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Pryzene pryzene;

        private WildPlayerTargetGoal(Pryzene pryzene) {
            // The false argument means a player does not have to stay in line of sight to be
            // chosen.
            super(pryzene, Player.class, false);
            this.pryzene = pryzene;
        }

        @Override
        public boolean m_8036_() {
            // The tamed check comes first, so the inherited search is skipped entirely once tamed.
            return !LunarTaming.isTamed(this.pryzene) && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.pryzene) && super.m_8045_();
        }
    }

    /**
     * Phases start at 1, and DATA_PHASE defaults to PHASE_ONE.
     */
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;

    /**
     * Attack ids travel through DATA_ATTACK, so client and server must share these numbers. 0
     * means no attack.
     */
    public static final int ATTACK_NONE = 0;
    public static final int ATTACK_AURORA_ARROW = 1;
    public static final int ATTACK_ARROW_RAIN = 2;
    public static final int ATTACK_PLANETARY_CRUSH = 3;
    public static final int ATTACK_LIGHTNING = 4;
    public static final int ATTACK_SUMMON = 5;
    public static final int ATTACK_TRANSFORM = 6;
    public static final int ATTACK_SUPERNOVA = 7;
    public static final int ATTACK_CRYSTAL_HIDE = 8;

    /**
     * 126 ticks is 6.3 seconds at 20 ticks per second. The tamed transformation takes 32 ticks.
     */
    public static final int TRANSFORMATION_TICKS = 126;
    public static final int TAMED_TRANSFORMATION_TICKS = 32;
    /**
     * 24,000 ticks is one in-game day, so this cooldown lasts 48,000 ticks, or two days. The long
     * literals keep the product in long arithmetic.
     */
    private static final long TAMED_RESCUE_COOLDOWN_TICKS = 24_000L * 2L;
    /**
     * 150 ticks is 7.5 seconds.
     */
    public static final int SUPERNOVA_CHARGE_TICKS = 150;
    /**
     * 200 ticks is 10 seconds.
     */
    private static final int COMBAT_MUSIC_GRACE_TICKS = 200;
    public static final double DOMAIN_RADIUS = 29.0D;
    private static final int DOMAIN_PILLARS = 10;
    /**
     * The platform radius of 27.5 sits 1.5 blocks inside DOMAIN_RADIUS (29).
     */
    private static final double DOMAIN_PLATFORM_RADIUS = 27.5D;
    private static final int DOMAIN_AIR_CLEARANCE = 23;
    /**
     * 1,200 ticks is one minute.
     */
    private static final int CRYSTAL_HIDE_COOLDOWN = 20 * 60;
    /**
     * Phase one lasts 300 ticks (15 s), and phase two lasts 440 ticks (22 s).
     */
    public static final int CRYSTAL_HIDE_PHASE_ONE_TICKS = 15 * 20;
    public static final int CRYSTAL_HIDE_PHASE_TWO_TICKS = 22 * 20;
    private static final int CRYSTAL_SUCCESS_STUN_TICKS = 3 * 20;
    private static final int CRYSTAL_HIDE_PHASE_ONE_COUNT = 10;
    private static final int CRYSTAL_HIDE_PHASE_TWO_COUNT = 18;
    /**
     * 12 * 20 + 10 = 250 ticks, which is 12.5 seconds.
     */
    private static final int TAMED_CRYSTAL_PHASE_ONE_TICKS = 12 * 20 + 10;
    private static final int TAMED_CRYSTAL_PHASE_TWO_TICKS = 16 * 20;
    private static final int TAMED_CRYSTAL_PHASE_ONE_COUNT = 8;
    private static final int TAMED_CRYSTAL_PHASE_TWO_COUNT = 12;
    /**
     * 240 ticks is 12 seconds.
     */
    private static final int WEAKENED_TAMING_TICKS = 12 * 20;
    public static final int TAMED_FIELD_FADE_TICKS = 24;
    /**
     * 200 ticks is 10 seconds.
     */
    private static final int TAMED_COMBAT_EXIT_BUFFER_TICKS = 200;
    private static final double TAMED_FIELD_RADIUS = 8.0D;
    /**
     * 9.6 is 1.2 times TAMED_FIELD_RADIUS (8.0).
     */
    private static final double TAMED_FIELD_RADIUS_ASCENDANT = 9.6D;
    private static final int VOICE_IDLE = 0;
    private static final int VOICE_HURT = 1;
    private static final int VOICE_KILL = 2;
    private static final int VOICE_ARROW_SHOT = 3;
    private static final int VOICE_ARROW_RAIN = 4;
    private static final int VOICE_PLANET_THROW = 5;
    private static final int VOICE_LIGHTNING = 6;
    private static final int VOICE_SUMMON = 7;
    private static final int VOICE_CRYSTAL = 8;
    private static final Component BOSS_NAME_PHASE_ONE = Component.m_237115_("bossbar.pelsaria.pryzene");
    private static final Component BOSS_NAME_PHASE_TWO = Component.m_237115_("bossbar.pelsaria.pryzene_ascendant");

    /**
     * Each accessor registered here takes the next id for this class, so client and server must
     * agree on this declaration order. Add new accessors at the end rather than between existing
     * ones.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_PLANET_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PLANET_VARIANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_AGE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_GATE_BARRAGE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_TRANSFORMING = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUMMON_ANIMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);

    public static final int SUMMON_ANIMATION_TICKS = 50;
    /**
     * The bar starts under the phase-one name.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    private int attackCooldown = 85;
    private int lastAttack = ATTACK_NONE;
    private int combatWarmup = 30;
    private int combatMusicTicks;
    private int voiceCooldownTicks;
    private boolean ultimateUsed;
    private boolean attackEventFired;
    private double domainX;
    private double domainY;
    private double domainZ;
    /**
     * Starts at Long.MIN_VALUE rather than 0, so a saved day time of 0 can be told apart from the
     * initial value.
     */
    private long savedDomainDayTime = Long.MIN_VALUE;
    private final Set<UUID> domainPlayers = new HashSet<>();
    private int noLivingTargetsTicks;
    private int crystalHideCooldown;
    private boolean crystalHideSpawned;
    /**
     * Starts at -1 rather than 0.
     */
    private int tamedCrystalTargetId = -1;
    private int tamedCrystalTapTicks;
    private int weakenedTicks;
    private boolean forcingDeath;
    private int supportCombatTicks;
    private int tamedCombatExitTicks;
    private int supportFieldCooldown;
    private boolean emergencyUsedThisCombat;
    private long tamedRescueCooldownUntil;
    private int tamedAscendantGraceTicks;
    private boolean tamedDeathSupernovaPending;
    private boolean tamedRelicSupernova;
    @Nullable
    private UUID pendingRescueOwnerUuid;
    private boolean pendingSpawnEffects;
    /**
     * Nine slots, one for each voice id from VOICE_IDLE (0) to VOICE_CRYSTAL (8).
     */
    private final int[] recentVoiceChoices = new int[9];
    private final int[] previousVoiceChoices = new int[9];
    private int lastPlayedPhaseOneLightning = -1;

    public Pryzene(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 120;
        this.f_19811_ = true;
        this.m_21530_();
        this.bossEvent.m_8321_(false);
        // Both arrays start at -1 rather than 0, because 0 is a valid choice.
        Arrays.fill(this.recentVoiceChoices, -1);
        Arrays.fill(this.previousVoiceChoices, -1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22280_, 0.48D)
                .m_22268_(Attributes.f_22277_, 72.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_ONE);
        this.f_19804_.m_135372_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135372_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135372_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135372_(DATA_ULTIMATE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SUPERNOVA_FLASH, 0);
        this.f_19804_.m_135372_(DATA_DOMAIN_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_BOSS_MUSIC_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_DOMAIN_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_DOMAIN_SEED, 0);
        this.f_19804_.m_135372_(DATA_PLANET_X, 0.0F);
        this.f_19804_.m_135372_(DATA_PLANET_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_PLANET_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_PLANET_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_SUPPORT_FIELD_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SUPPORT_FIELD_AGE, 0);
        this.f_19804_.m_135372_(DATA_GATE_BARRAGE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_TAMED_ASCENDANT, false);
        this.f_19804_.m_135372_(DATA_TAMED_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_TAMED_CRYSTAL_TAP, 0);
        this.f_19804_.m_135372_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SUMMON_ANIMATION_TICKS, 0);
        this.f_19804_.m_135372_(DATA_DEBUG_BOW_ROT_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DEBUG_BOW_ROT_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DEBUG_BOW_ROT_Z, 0.0F);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers run first, so floating (0) and RadiantHoverGoal (1) come before looking at
        // players (7) or looking around (8).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new RadiantHoverGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // The only target goal, so a tamed Pryzene never selects a player target on its own.
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean isPhaseTwo() {
        return getPhase() == PHASE_TWO;
    }

    /**
     * Armor is pinned at 20 in both phases, and toughness goes from 8 in phase one to 12 in phase
     * two. Each value is only written when it differs from the current one.
     */
    private void syncPhaseArmor() {
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22115_() != 20.0D) {
            armor.m_22100_(20.0D);
        }
        AttributeInstance toughness = m_21051_(Attributes.f_22285_);
        double desiredToughness = isPhaseTwo() ? 12.0D : 8.0D;
        if (toughness != null && toughness.m_22115_() != desiredToughness) {
            toughness.m_22100_(desiredToughness);
        }
    }

    public int getAttackState() {
        return this.f_19804_.m_135370_(DATA_ATTACK);
    }

    public int getAttackTicks() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TICKS);
    }

    public int getTamedCrystalTapTicks() {
        return this.f_19804_.m_135370_(DATA_TAMED_CRYSTAL_TAP);
    }

    public int getTransformationTicks() {
        return this.f_19804_.m_135370_(DATA_TRANSFORMATION_TICKS);
    }

    public int getUltimateTicks() {
        return this.f_19804_.m_135370_(DATA_ULTIMATE_TICKS);
    }

    public int getSupernovaFlashTicks() {
        return this.f_19804_.m_135370_(DATA_SUPERNOVA_FLASH);
    }

    public boolean isDomainActive() {
        return this.f_19804_.m_135370_(DATA_DOMAIN_ACTIVE);
    }

    public boolean isBossMusicActive() {
        return this.f_19804_.m_135370_(DATA_BOSS_MUSIC_ACTIVE);
    }

    /**
     * Domain coordinates are synced as floats and widened here, so clients only see float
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

    /**
     * Built from three synced floats, so the centre has float precision on the client.
     */
    public Vec3 getPlanetChargeCenter() {
        return new Vec3(
                this.f_19804_.m_135370_(DATA_PLANET_X),
                this.f_19804_.m_135370_(DATA_PLANET_Y),
                this.f_19804_.m_135370_(DATA_PLANET_Z)
        );
    }

    public int getPlanetChargeVariant() {
        return this.f_19804_.m_135370_(DATA_PLANET_VARIANT);
    }

    public boolean isCrystalHideActive() {
        return getAttackState() == ATTACK_CRYSTAL_HIDE;
    }

    /**
     * The sign of this value carries three states. Positive means the escape flourish, negative
     * means the failure dance while hide is active, and zero while crystals are spawned means
     * Pryzene is hidden.
     */
    public int getCrystalEscapeTicks() {
        return this.f_19804_.m_135370_(DATA_CRYSTAL_ESCAPE_TICKS);
    }

    public boolean isCrystalEscapeFlourish() {
        // Always false once tamed.
        return !LunarTaming.isTamed(this) && getCrystalEscapeTicks() > 0;
    }

    public boolean isBossCrystalFailureDance() {
        return !LunarTaming.isTamed(this) && isCrystalHideActive() && getCrystalEscapeTicks() < 0;
    }

    /**
     * All four conditions must hold, and a tamed Pryzene is never treated as hidden.
     */
    private boolean isBossHiddenInsideCrystalHide() {
        return !LunarTaming.isTamed(this)
                && isCrystalHideActive()
                && this.crystalHideSpawned
                && getCrystalEscapeTicks() == 0;
    }

    public int getSupportFieldAge() {
        return this.f_19804_.m_135370_(DATA_SUPPORT_FIELD_AGE);
    }

    public int getSupportFieldTicks() {
        return this.f_19804_.m_135370_(DATA_SUPPORT_FIELD_TICKS);
    }

    public int getGateBarrageTicks() {
        return this.f_19804_.m_135370_(DATA_GATE_BARRAGE_TICKS);
    }

    public float getDebugBowRotX() {
        return this.f_19804_.m_135370_(DATA_DEBUG_BOW_ROT_X);
    }

    public float getDebugBowRotY() {
        return this.f_19804_.m_135370_(DATA_DEBUG_BOW_ROT_Y);
    }

    public float getDebugBowRotZ() {
        return this.f_19804_.m_135370_(DATA_DEBUG_BOW_ROT_Z);
    }

    /**
     * Axes 0, 1 and 2 adjust X, Y and Z, 3 resets all three, and any other value changes nothing.
     * Each sum passes through Mth.m_14177_ before it is synced.
     */
    public void debugAdjustBowRotation(int axis, float delta) {
        if (axis == 3) {
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_X, 0.0F);
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_Y, 0.0F);
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_Z, 0.0F);
        } else if (axis == 0) {
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_X, Mth.m_14177_(getDebugBowRotX() + delta));
        } else if (axis == 1) {
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_Y, Mth.m_14177_(getDebugBowRotY() + delta));
        } else if (axis == 2) {
            this.f_19804_.m_135381_(DATA_DEBUG_BOW_ROT_Z, Mth.m_14177_(getDebugBowRotZ() + delta));
        }
    }

    public void debugEnterControlMode() {
        // Owned crystals are removed before DATA_ATTACK is cleared below, because this check reads
        // the attack state. Only the server side removes them, from a box grown by 72, 40 and 72
        // blocks around Pryzene.
        if (this.m_9236_() instanceof ServerLevel level && getAttackState() == ATTACK_CRYSTAL_HIDE) {
            for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, m_20191_().m_82377_(72.0D, 40.0D, 72.0D), candidate -> candidate.isOwnedBy(this))) {
                crystal.m_146870_();
            }
        }
        // This reset runs on both sides, whether or not crystal hide was active.
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        this.attackEventFired = false;
        // With this false, isBossHiddenInsideCrystalHide stays false even if crystal hide starts
        // again before new crystals spawn.
        this.crystalHideSpawned = false;
        m_6842_(false);
        m_20331_(false);
        m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_21557_(true);
    }
}

/*
 * Implements a two-phase flying boss mob that can later be tamed and fight for its owner. Nearly
 * all of its behaviour runs from the server tick in m_8119_. State that clients render from, such
 * as the attack id, countdowns, domain center, planet anchor and field ticks, lives in synced
 * DATA_ accessors. Server-only counters live in plain fields; m_7380_ saves part of them and
 * m_7378_ reads them back. The tick walks a priority chain (debug freeze, summon animation, death
 * supernova, weakened window, transformation, domain upkeep, supernova charge, then attacks), and
 * most stages return early so later ones do not run that tick. Attacks begin in startAttack and
 * advance in tickAttack as DATA_ATTACK_TICKS counts down, while m_6469_ turns lethal hits into
 * transformation, the weakened taming window, tamed ascension or the death supernova.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.effect.ModEffects;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import org.joml.Vector3f;

public class Pryzene extends Monster implements LunarMob {

    // Targets players only while Pryzene is still wild. The check is in both the start and continue
    // tests, so taming mid-fight drops the target.
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Pryzene pryzene;

        private WildPlayerTargetGoal(Pryzene pryzene) {
            super(pryzene, Player.class, false);
            this.pryzene = pryzene;
        }

        @Override
        public boolean m_8036_() {
            // Taming is tested before the superclass test, so a tamed Pryzene never reaches the
            // nearest-player search at all.
            return !LunarTaming.isTamed(this.pryzene) && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.pryzene) && super.m_8045_();
        }
    }

    /**
     * Values stored in DATA_PHASE. m_7378_ maps any saved value other than PHASE_TWO back to
     * PHASE_ONE, so only these two values can ever be active.
     */
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;

    /**
     * Attack ids stored in DATA_ATTACK. chooseAttack never picks ATTACK_TRANSFORM or
     * ATTACK_SUPERNOVA; only the transformation, ascension and supernova paths set those two, or
     * debugForceAbility through the same entry points.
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
     * Length of the wild transformation countdown. getTransformationVisualElapsed maps the shorter
     * tamed run onto elapsed values 35 to 81 of this 126-tick scale, so both forms share one
     * animation timeline.
     */
    public static final int TRANSFORMATION_TICKS = 126;
    public static final int TAMED_TRANSFORMATION_TICKS = 32;
    /**
     * Added to the level's game time when an owner rescue starts; beginTamedAscension refuses
     * another rescue until the stored time has passed. The product is 48000 ticks.
     */
    private static final long TAMED_RESCUE_COOLDOWN_TICKS = 24_000L * 2L;
    /**
     * Charge length written to both DATA_ULTIMATE_TICKS and DATA_ATTACK_TICKS by beginSupernova;
     * tickSupernova detonates on the tick the countdown reaches zero.
     */
    public static final int SUPERNOVA_CHARGE_TICKS = 150;
    /**
     * Ticks that combat music stays on after the target drops out of the 96-block range; m_8119_
     * refills it to this value on every tick a live target is in range.
     */
    private static final int COMBAT_MUSIC_GRACE_TICKS = 200;
    /**
     * Radius of the pillar ring, the aurora bloom columns and the aftermath ring cap. Player
     * clamping in keepInsideDomain uses its own 27.15 value.
     */
    public static final double DOMAIN_RADIUS = 29.0D;
    /**
     * Pillars are spaced evenly on the DOMAIN_RADIUS circle, so ten of them sit 36 degrees apart.
     */
    private static final int DOMAIN_PILLARS = 10;
    /**
     * Radius of the block disc that buildDomainPlatform places and clearDomainPlatform removes.
     * The integer loop bound comes from Mth.m_14165_ of it, while the squared test uses the exact
     * 27.5, so corner cells of the scanned square are skipped.
     */
    private static final double DOMAIN_PLATFORM_RADIUS = 27.5D;
    /**
     * Gap kept between the highest terrain under the arena and the platform; findDomainPlatformY
     * adds it before clamping to the build range.
     */
    private static final int DOMAIN_AIR_CLEARANCE = 23;
    /**
     * Crystal hide cooldown of 1200 ticks. startAttack passes it through
     * BossBalanceController.cooldown, and m_8119_ counts it down once per normal tick.
     */
    private static final int CRYSTAL_HIDE_COOLDOWN = 20 * 60;
    /**
     * Wild hide durations: 300 ticks in phase one and 440 in phase two. The crystal field appears
     * after 30 elapsed ticks, so players get 270 or 410 ticks to break the crystals.
     */
    public static final int CRYSTAL_HIDE_PHASE_ONE_TICKS = 15 * 20;
    public static final int CRYSTAL_HIDE_PHASE_TWO_TICKS = 22 * 20;
    /**
     * Written into DATA_ATTACK_TICKS by resolveCrystalHide on success, so the hide attack stays
     * active for 60 more ticks while the boss plays its escape flourish.
     */
    private static final int CRYSTAL_SUCCESS_STUN_TICKS = 3 * 20;
    /**
     * Number of crystals in a wild hide field, chosen by phase in spawnCrystalHideField.
     */
    private static final int CRYSTAL_HIDE_PHASE_ONE_COUNT = 10;
    private static final int CRYSTAL_HIDE_PHASE_TWO_COUNT = 18;
    /**
     * Tamed dance durations: 250 ticks in phase one and 320 in phase two. Reaching zero ends the
     * dance through finishTamedCrystalDance without the completion sparkle.
     */
    private static final int TAMED_CRYSTAL_PHASE_ONE_TICKS = 12 * 20 + 10;
    private static final int TAMED_CRYSTAL_PHASE_TWO_TICKS = 16 * 20;
    /**
     * Number of crystals spawnTamedCrystalField scatters around the combat target or the owner.
     */
    private static final int TAMED_CRYSTAL_PHASE_ONE_COUNT = 8;
    private static final int TAMED_CRYSTAL_PHASE_TWO_COUNT = 12;
    /**
     * Length of the weakened taming window, 240 ticks. If it runs out while the boss is still
     * wild, m_8119_ forces its death.
     */
    private static final int WEAKENED_TAMING_TICKS = 12 * 20;
    /**
     * Upper bound for DATA_SUPPORT_FIELD_TICKS during combat. The value climbs by one per
     * in-combat tick up to this bound and falls by one per tick out of combat, so it acts as a
     * fade level for the field.
     */
    public static final int TAMED_FIELD_FADE_TICKS = 24;
    /**
     * Ticks a tamed Pryzene keeps counting as in combat after its last valid enemy;
     * tickTamedSupport refills it whenever an enemy is present.
     */
    private static final int TAMED_COMBAT_EXIT_BUFFER_TICKS = 200;
    /**
     * Half-widths of the support field box around the owner. The larger one applies when the tamed
     * form is ascendant or in phase two.
     */
    private static final double TAMED_FIELD_RADIUS = 8.0D;
    private static final double TAMED_FIELD_RADIUS_ASCENDANT = 9.6D;
    /**
     * Category indexes into recentVoiceChoices and previousVoiceChoices; each category keeps its
     * own history so different kinds of lines never block each other's variety.
     */
    private static final int VOICE_IDLE = 0;
    private static final int VOICE_HURT = 1;
    private static final int VOICE_KILL = 2;
    private static final int VOICE_ARROW_SHOT = 3;
    private static final int VOICE_ARROW_RAIN = 4;
    private static final int VOICE_PLANET_THROW = 5;
    private static final int VOICE_LIGHTNING = 6;
    private static final int VOICE_SUMMON = 7;
    private static final int VOICE_CRYSTAL = 8;
    /**
     * Translation keys for the boss bar title; syncBossPresentation picks the ascendant one
     * whenever isPhaseTwo holds.
     */
    private static final Component BOSS_NAME_PHASE_ONE = Component.m_237115_("bossbar.pelsaria.pryzene");
    private static final Component BOSS_NAME_PHASE_TWO = Component.m_237115_("bossbar.pelsaria.pryzene_ascendant");

    /**
     * Synced phase read by getPhase and isPhaseTwo. It selects armor toughness, attack timings,
     * voice lists and the boss bar title.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    // Synced state shared with the client: current attack, its tick counter, transformation countdown
    // and the support field's visual ticks and age.
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Afterglow countdown set to 26 on detonation. Each tick emitSupernovaAftermath draws a ring
     * sized from 26 minus this value, then the value drops by one.
     */
    private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Whether the phase-two arena exists. m_7378_ restores it only when the saved phase is
     * PHASE_TWO, so a phase-one save can never come back with an active domain.
     */
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    /**
     * Domain center mirrored as floats for the client. The server keeps double copies in domainX,
     * domainY and domainZ and uses those for every calculation.
     */
    private static final EntityDataAccessor<Float> DATA_DOMAIN_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DOMAIN_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    /**
     * Random seed for the domain. tickAuroraLattice and getGateBarrageOffset each build a
     * java.util.Random from it, so every call reproduces the same layout for the same seed.
     */
    private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Planet charge anchor. All three at zero means no anchor; emitPlanetCharge, throwPlanet and
     * tickPlanetOrbit detect that with a squared length under 0.001 and substitute a point in
     * front of the boss.
     */
    private static final EntityDataAccessor<Float> DATA_PLANET_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PLANET_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    /**
     * Planet variant picked by anchorPlanetChargeCenter, 0 to 3 in phase one and 0 to 5 in phase
     * two; throwPlanet hands it to the AuroraPlanet so the thrown body matches the charge.
     */
    private static final EntityDataAccessor<Integer> DATA_PLANET_VARIANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_AGE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining ticks of the phase-two gate barrage. fireAuroraArrow sets it to 200 and
     * tickAscendantGateBarrage lowers it by one each tick.
     */
    private static final EntityDataAccessor<Integer> DATA_GATE_BARRAGE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Tamed ascendant flags. m_7378_ always writes DATA_TAMED_TRANSFORMING back as false, so a
     * reload during the tamed transformation drops it.
     */
    private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_TAMED_TRANSFORMING = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
    /**
     * Client-visible copy of tamedCrystalTapTicks, the countdown of the current tap on a crystal
     * during the tamed dance or the wild failure dance.
     */
    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Crystal escape state: positive counts down the flourish after the final crystal broke, -1
     * marks the failure dance after the hide timed out, and 0 means neither.
     */
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Summon animation countdown set by beginSummonAnimation. While it is above zero, m_8119_ only
     * pins the boss and emits the rising stars.
     */
    private static final EntityDataAccessor<Integer> DATA_SUMMON_ANIMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    /**
     * Bow rotation offsets edited by debugAdjustBowRotation. Each new value is the old one plus
     * the delta passed through Mth.m_14177_, and axis 3 zeroes all three.
     */
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_X = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_Y = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DEBUG_BOW_ROT_Z = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135029_);

    public static final int SUMMON_ANIMATION_TICKS = 50;
    /**
     * Boss bar for tracking players. syncBossPresentation passes m_8321_ a flag that is true only
     * while the boss passes m_6084_, is wild and has no weakened ticks left, so this initial
     * setting lasts only until the first sync.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Ticks before chooseAttack may run again. It starts at 85 and is reassigned after each
     * attack, mostly from BossBalanceController.cooldown.
     */
    private int attackCooldown = 85;
    /**
     * Last started attack id. chooseAttack removes it from the candidates when more than one
     * remains, so an attack repeats back to back only when it is the sole option.
     */
    private int lastAttack = ATTACK_NONE;
    /**
     * Idle delay before attacks once a target is in range. m_8119_ resets it to 30 on every tick
     * the range test fails, and after the summon animation ends.
     */
    private int combatWarmup = 30;
    // In-combat music counter, refreshed while the target is close.
    private int combatMusicTicks;
    /**
     * While above zero, playVoice refuses new lines. Playing a line sets it to that line's padded
     * length, and the normal and debug ticks count it down.
     */
    private int voiceCooldownTicks;
    /**
     * Whether the wild supernova has fired. It triggers once at or below a quarter of m_21233_,
     * and completeTransformation and resetEncounter clear it.
     */
    private boolean ultimateUsed;
    /**
     * One-shot latch for attack events. tickAttack's trigger conditions stay true for every tick
     * below the threshold, so this flag makes each event fire once per attack.
     */
    private boolean attackEventFired;
    /**
     * Server-side domain center. beginSupernova also reuses these fields as the supernova center,
     * moving them to the boss's position when it is tamed.
     */
    private double domainX;
    private double domainY;
    private double domainZ;
    /**
     * Starts at Long.MIN_VALUE rather than 0, so a saved day time of 0 can be told apart from the
     * initial value. Long.MIN_VALUE means no day time is saved. That value is never written to the
     * tag, so an absent key stands for no saved time.
     */
    private long savedDomainDayTime = Long.MIN_VALUE;
    /**
     * UUIDs of players bound to the arena. createDomain fills it; if it is still empty, tickDomain
     * adds players within DOMAIN_RADIUS, and collapseDomain clears it.
     */
    private final Set<UUID> domainPlayers = new HashSet<>();
    /**
     * Consecutive domain ticks with no living participant. Reaching 20, or 40 when no participant
     * was ever recorded, triggers resetEncounter.
     */
    private int noLivingTargetsTicks;
    // CrystalHide state; the cooldown counts down each tick.
    private int crystalHideCooldown;
    /** Prevents summoning duplicate Aurora Crystal Hide crystals. */
    private boolean crystalHideSpawned;
    /**
     * Starts at -1 rather than 0. -1 means no crystal is chosen (no crystal target).
     */
    private int tamedCrystalTargetId = -1;
    /**
     * Server copy of the tap countdown. The tamed dance starts taps at 5 ticks and the failure
     * dance at 2, and DATA_TAMED_CRYSTAL_TAP mirrors every change.
     */
    private int tamedCrystalTapTicks;
    // Ticks left in the weakened taming state, during which the boss is held at 1 HP.
    private int weakenedTicks;
    /**
     * Raised around the internal kill calls so m_6469_ skips all of its intercepts and lets the
     * forced damage through.
     */
    private boolean forcingDeath;
    // Tamed combat tracking. supportCombatTicks counts up while in combat; after 300 ticks Pryzene
    // places a support field around the owner. tamedCombatExitTicks keeps combat alive briefly after
    // the last enemy is gone.
    private int supportCombatTicks;
    private int tamedCombatExitTicks;
    private int supportFieldCooldown;
    /**
     * Limits the automatic ascension to one per combat. tickTamedSupport clears it once combat
     * ends; commanded relic ascensions ignore it.
     */
    private boolean emergencyUsedThisCombat;
    /**
     * Game time before which no owner rescue may start; onTamedBy resets it to 0 so a freshly
     * tamed Pryzene can rescue at once.
     */
    private long tamedRescueCooldownUntil;
    /**
     * Ticks the ascendant form survives after combat ends before resetTamedAscension reverts it.
     * Relic ascension raises it to at least 200, and holdTamedAscendantForPlume to at least 8.
     */
    private int tamedAscendantGraceTicks;
    /**
     * Set when a lethal hit on a tamed Pryzene cannot become an ascension. m_8119_ then waits for
     * the charge and flash to finish before forcing death.
     */
    private boolean tamedDeathSupernovaPending;
    /**
     * Marks a supernova started through the owner's relic. It selects the untamed voice line,
     * enables the area blast, and detonateSupernova clears it.
     */
    private boolean tamedRelicSupernova;
    @Nullable
    private UUID pendingRescueOwnerUuid;
    /**
     * Set by m_6518_ and read-and-cleared by consumePendingSpawnEffects, so spawn effects are
     * reported to one caller only.
     */
    private boolean pendingSpawnEffects;
    /**
     * Nine slots, one for each voice id from VOICE_IDLE (0) to VOICE_CRYSTAL (8): one slot per
     * voice category for 9 categories. Both arrays start at zero here; the constructor then fills
     * them with -1.
     */
    private final int[] recentVoiceChoices = new int[9];
    private final int[] previousVoiceChoices = new int[9];
    /**
     * Index of the last phase-one lightning line. -1 makes the first pick index 0, and
     * playLightningVoice then cycles 0, 1, 2 in order.
     */
    private int lastPlayedPhaseOneLightning = -1;

    public Pryzene(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 120;
        this.f_19811_ = true;
        this.m_21530_();
        // This m_8321_(false) only covers the time before syncBossPresentation first runs, which
        // recomputes the flag on every tick and when a player is added.
        this.bossEvent.m_8321_(false);
        Arrays.fill(this.recentVoiceChoices, -1);
        Arrays.fill(this.previousVoiceChoices, -1);
    }

    /**
     * Base attribute values. The first is later rebased to 200 or 320 by phase, the second and
     * third are re-forced each tick by syncPhaseArmor, and the last, 72, is read back in m_8119_
     * as the range for LunarTaming.prioritizeWildPlayer.
     */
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
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new RadiantHoverGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean isPhaseTwo() {
        return getPhase() == PHASE_TWO;
    }

    /**
     * Re-applies armor 20 and toughness 8, or 12 in phase two, on every server tick. Bases are
     * written only when they differ, and any other change to them lasts at most until the next
     * tick.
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

    public int getCrystalEscapeTicks() {
        return this.f_19804_.m_135370_(DATA_CRYSTAL_ESCAPE_TICKS);
    }

    /**
     * A positive escape value means the post-success flourish; a tamed Pryzene never reports it,
     * because its dance uses different end paths.
     */
    public boolean isCrystalEscapeFlourish() {
        return !LunarTaming.isTamed(this) && getCrystalEscapeTicks() > 0;
    }

    /**
     * Negative escape ticks while the hide attack is still running identify the failure dance that
     * follows a timeout.
     */
    public boolean isBossCrystalFailureDance() {
        return !LunarTaming.isTamed(this) && isCrystalHideActive() && getCrystalEscapeTicks() < 0;
    }

    /**
     * True while the wild boss is inside its spawned crystal field: hide active, crystals spawned,
     * and neither flourish nor failure dance started. m_6469_ rejects every hit in this state, and
     * m_8119_ keeps the boss hidden.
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
     * Axis 0, 1 and 2 adjust X, Y or Z, 3 zeroes all three, and any other value changes nothing.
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

    /**
     * Cancels whatever the boss is doing so debug control starts from idle. Owned hide crystals
     * within 72 by 40 by 72 are removed only when a hide is active; then attack, transformation,
     * supernova and barrage counters are zeroed and the target is cleared.
     */
    public void debugEnterControlMode() {
        if (this.m_9236_() instanceof ServerLevel level && getAttackState() == ATTACK_CRYSTAL_HIDE) {
            for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, m_20191_().m_82377_(72.0D, 40.0D, 72.0D), candidate -> candidate.isOwnedBy(this))) {
                crystal.m_146870_();
            }
        }
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        this.attackEventFired = false;
        this.crystalHideSpawned = false;
        m_6842_(false);
        m_20331_(false);
        m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_21557_(true);
    }

    /**
     * Clears the current attack as debugEnterControlMode does, optionally sets a target, then
     * starts an ability by index. 0 to 5 map to arrow, rain, crush, lightning, summon and crystal
     * hide, 6 to beginTransformation and 7 to beginSupernova; other indexes only clear.
     * startAttack can still refuse summon or hide when guards or crystals remain.
     */
    public void debugForceAbility(int abilityIndex, @Nullable LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (getAttackState() == ATTACK_CRYSTAL_HIDE) {
            for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class,
                    this.m_20191_().m_82377_(72.0D, 40.0D, 72.0D), c -> c.isOwnedBy(this))) {
                crystal.m_146870_();
            }
        }
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.attackEventFired = false;
        this.crystalHideSpawned = false;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.m_21573_().m_26573_();
        // A null or dead target leaves the current target as it is, since this method never clears
        // it.
        if (target != null && target.m_6084_()) this.m_6710_(target);
        switch (abilityIndex) {
            case 0 -> startAttack(level, ATTACK_AURORA_ARROW);
            case 1 -> startAttack(level, ATTACK_ARROW_RAIN);
            case 2 -> startAttack(level, ATTACK_PLANETARY_CRUSH);
            case 3 -> startAttack(level, ATTACK_LIGHTNING);
            case 4 -> startAttack(level, ATTACK_SUMMON);
            case 5 -> startAttack(level, ATTACK_CRYSTAL_HIDE);
            case 6 -> beginTransformation();
            case 7 -> beginSupernova(level);
            default -> { }
        }
    }

    /**
     * Deterministic offset for barrage gate number cycle: the same entity id, domain seed and
     * cycle always give the same point. It lies 3.2 to 6.3 blocks out horizontally at any angle
     * and 1.25 to 4.85 blocks up.
     */
    public Vec3 getGateBarrageOffset(int cycle) {
        long seed = this.m_19879_() * 341873128712L ^ getDomainSeed() * 132897987541L ^ cycle * 42317861L;
        Random seeded = new Random(seed);
        double angle = seeded.nextDouble() * Math.PI * 2.0D;
        double radius = 3.2D + seeded.nextDouble() * 3.1D;
        double y = 1.25D + seeded.nextDouble() * 3.6D;
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    public boolean isTamedAscendant() { return this.f_19804_.m_135370_(DATA_TAMED_ASCENDANT); }
    public boolean isTamedTransforming() { return this.f_19804_.m_135370_(DATA_TAMED_TRANSFORMING); }

    /**
     * Example for the tamed case: with 16 of 32 ticks left and partialTick 0, progressed is 16,
     * normalized 0.5, and the result is 35 + 23 = 58. For the wild case, 100 ticks left gives 26
     * plus partialTick.
     */
    public float getTransformationVisualElapsed(float partialTick) {
        if (isTamedTransforming()) {
            // The shorter tamed transformation is mapped onto a slice of the full animation.
            float progressed = TAMED_TRANSFORMATION_TICKS - getTransformationTicks() + partialTick;
            float normalized = Mth.m_14036_(progressed / (float) TAMED_TRANSFORMATION_TICKS, 0.0F, 1.0F);
            return 35.0F + normalized * 46.0F;
        }
        return TRANSFORMATION_TICKS - getTransformationTicks() + partialTick;
    }

    /**
     * All three conditions must hold; m_6071_ uses this to let players interact with the boss
     * before it is tamed.
     */
    public boolean isWeakenedForTaming() {
        return !LunarTaming.isTamed(this) && this.weakenedTicks > 0 && this.m_21223_() <= 1.0F;
    }

    @Override public LunarTier getLunarTier() { return LunarTier.CELESTIAL; }
    @Override public void markPendingSpawnEffects() { this.pendingSpawnEffects = true; }
    /**
     * Read-and-clear, so only the first caller after a spawn sees true.
     */
    @Override public boolean consumePendingSpawnEffects() { boolean v = this.pendingSpawnEffects; this.pendingSpawnEffects = false; return v; }

    /**
     * Freezes the boss for SUMMON_ANIMATION_TICKS. m_8119_ re-applies these settings every tick of
     * the animation and undoes them when the countdown reaches zero.
     */
    public void beginSummonAnimation() {
        this.f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, SUMMON_ANIMATION_TICKS);
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    public int getSummonAnimationTicks() { return this.f_19804_.m_135370_(DATA_SUMMON_ANIMATION_TICKS); }
    public boolean isSummoning() { return getSummonAnimationTicks() > 0; }
    public boolean isTransforming() { return getTransformationTicks() > 0; }
    public boolean isChargingSupernova() { return getUltimateTicks() > 0; }
    /**
     * Any of the three states locks movement. RadiantHoverGoal will not start or continue while
     * this holds, because those sequences drive the boss's motion themselves.
     */
    public boolean isMovementLocked() { return isTransforming() || isChargingSupernova() || isCrystalHideActive(); }
    /**
     * Picks one of three colors from the seed modulo 3. floorMod keeps negative seeds in 0 to 2;
     * callers pass tick-based seeds so the colors cycle over time.
     */
    public static Vector3f auroraColor(int seed) { return switch (Math.floorMod(seed, 3)) { case 0 -> new Vector3f(1.0f, 0.34f, 0.80f); case 1 -> new Vector3f(0.25f, 1.0f, 0.92f); default -> new Vector3f(0.72f, 1.0f, 0.70f); }; }

    /**
     * Fixes the planet charge point once at attack start, 1.38 ahead along the view and 1.66 up,
     * or 1.72 and 1.92 in phase two, so the planet stays put while the hover goal orbits the boss
     * around it.
     */
    private void anchorPlanetChargeCenter() {
        double forward = this.isPhaseTwo() ? 1.72D : 1.38D;
        double height = this.isPhaseTwo() ? 1.92D : 1.66D;
        Vec3 c = this.m_20182_().m_82549_(this.m_20154_().m_82490_(forward)).m_82520_(0.0D, height, 0.0D);
        this.f_19804_.m_135381_(DATA_PLANET_X, (float) c.f_82479_);
        this.f_19804_.m_135381_(DATA_PLANET_Y, (float) c.f_82480_);
        this.f_19804_.m_135381_(DATA_PLANET_Z, (float) c.f_82481_);
        this.f_19804_.m_135381_(DATA_PLANET_VARIANT, this.isPhaseTwo() ? this.f_19796_.m_188503_(6) : this.f_19796_.m_188503_(4));
    }

    /**
     * Zeroes the anchor, which every consumer reads as no anchor.
     */
    private void clearPlanetChargeCenter() {
        this.f_19804_.m_135381_(DATA_PLANET_X, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_Y, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_Z, 0.0F);
        this.f_19804_.m_135381_(DATA_PLANET_VARIANT, 0);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override public boolean m_5801_() { return isCrystalHideActive() ? false : super.m_5801_(); }
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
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
    /**
     * Returns false for a wild boss or a null target. Itself, anything sharing its owner, the
     * owner, and entities that the owner or Pryzene accept through m_7307_ count as protected;
     * crystal blasts, lattice ribbons and the tamed supernova skip them.
     */
    public boolean isProtectedTamedAlly(@Nullable Entity target) {
        if (!LunarTaming.isTamed(this) || target == null) return false;
        if (target == this || LunarTaming.sharesOwner(this, target)) return true;
        Player owner = LunarTaming.getOwner(this);
        // The owner and the owner's allies are protected as well.
        if (owner != null && (target == owner || owner.m_7307_(target))) return true;
        return this.m_7307_(target);
    }

    /**
     * Adds the player to the boss bar and syncs name, progress and flags at once rather than
     * waiting for the next tick; m_6452_ removes the player again.
     */
    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); this.bossEvent.m_6543_(player); syncBossPresentation(); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); this.bossEvent.m_6539_(player); }

    /**
     * Example: at 80 of 320 in phase two the progress is 0.25 and the ascendant name shows.
     * Math.max(1, ...) keeps the division away from zero.
     */
    private void syncBossPresentation() {
        this.bossEvent.m_6456_(isPhaseTwo() ? BOSS_NAME_PHASE_TWO : BOSS_NAME_PHASE_ONE);
        float max = Math.max(1.0F, this.m_21233_());
        this.bossEvent.m_142711_(Mth.m_14036_(this.m_21223_() / max, 0.0F, 1.0F));
        this.bossEvent.m_7003_(isPhaseTwo());
        this.bossEvent.m_8321_(this.m_6084_() && !LunarTaming.isTamed(this) && weakenedTicks <= 0);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_) {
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
            // The tamed threshold is one below the current value, so a hit that would leave less
            // than 1 also counts. Example: at 10, a hit of 9.5 qualifies.
            if (LunarTaming.isTamed(this) && amount >= this.m_21223_() - 1.0F && !forcingDeath) {
                if (!isTamedAscendant() && !isTamedTransforming() && triggerTamedAscension(null)) {
                    // Math.max keeps at least 1 without lowering the current value, so ascending
                    // does not reduce health; completeTamedAscension later fills it.
                    this.m_21153_(Math.max(1.0F, this.m_21223_()));
                    return true;
                }
                // Runs at most once per pending death supernova, because
                // tamedDeathSupernovaPending is set inside beginTamedDeathSupernova.
                if (!tamedDeathSupernovaPending && this.m_9236_() instanceof ServerLevel serverLevel) {
                    this.m_21153_(1.0F);
                    beginTamedDeathSupernova(serverLevel);
                    return true;
                }
            }
            // The wild lethal test uses the full current value. The isTransforming check keeps a
            // second transformation from starting during the first.
            if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.getPhase() == PHASE_ONE && !isTransforming() && amount >= this.m_21223_()) {
                this.m_21153_(1.0F);
                beginTransformation();
                syncBossPresentation();
                return true;
            }
            if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.getPhase() == PHASE_TWO && !isTransforming() && amount >= this.m_21223_()) {
                this.m_21153_(1.0F);
                enterWeakenedTamingState();
                syncBossPresentation();
                return true;
            }
        }
        // Hits that pass the intercepts reach the superclass. The bar and the hurt voice update
        // only when it reports the hit landed.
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
        if (this.m_9236_().f_46443_ && DebugFreezeController.shouldFreezeClient(this)
                || !this.m_9236_().f_46443_ && DebugFreezeController.shouldFreezeServer(this)) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // Debug-controlled bosses are held before and again after the superclass tick, so its
        // movement cannot shift them.
        if (!this.m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            this.m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
        }
        super.m_8119_();
        if (!this.m_9236_().f_46443_) syncPhaseArmor();
        // Balance settings are re-checked every 20 ticks rather than every tick.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ % 20) == 0) BossBalanceController.ensureApplied(this);
        if (!this.m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) DebugFreezeController.holdDebugPosition(this);
        // Weakened-state markers appear above the head every 12 ticks, on the server only, so
        // every tracking client sees them.
        if (!this.m_9236_().f_46443_ && isWeakenedForTaming() && (this.f_19797_ % 12) == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.35D, this.m_20189_(), 5, 0.28D, 0.12D, 0.28D, 0.0D);
            serverLevel.m_8767_(new StarParticleOptions(auroraColor(this.f_19797_ / 4), 0.24F), this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.55D, this.m_20189_(), 4, 0.35D, 0.10D, 0.35D, 0.02D);
        }
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (DebugFreezeController.isDebugControlled(this)) {
            tickDebugControlled(level);
            return;
        }
        // Let a wild Pryzene prioritize players within its follow range.
        LunarTaming.prioritizeWildPlayer(this, this.m_21133_(Attributes.f_22277_));

        // During the summon animation the boss is re-pinned each tick so goals cannot move it, and
        // the rest of the tick is skipped.
        if (getSummonAnimationTicks() > 0) {
            int t = getSummonAnimationTicks() - 1;
            this.f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, Math.max(0, t));
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_21557_(true);
            this.m_20331_(true);
            this.m_20242_(true);
            // Stars appear on even counts only. k rises from 0 to 1 as t falls, so the ring
            // shrinks from 1.70 toward 0.90 while climbing the body. Example: t 24 gives k 0.52
            // and radius about 1.28.
            if ((t & 1) == 0) {
                double k = 1.0D - (t / (double) SUMMON_ANIMATION_TICKS);
                double radius = 1.70D - k * 0.80D;
                for (int i = 0; i < 5; i++) {
                    double ang = this.f_19797_ * 0.22D + i * (Math.PI * 2.0D / 5.0D);
                    level.m_8767_(new StarParticleOptions(auroraColor(this.f_19797_ + i * 9), 0.28F), this.m_20185_() + Math.cos(ang) * radius, this.m_20186_() + 0.15D + k * this.m_20206_() + i * 0.12D, this.m_20189_() + Math.sin(ang) * radius, 1, 0.0D, 0.04D, 0.0D, 0.0D);
                }
            }
            if (t <= 0) {
                this.m_21557_(false);
                this.m_20242_(false);
                this.m_20331_(false);
                // Keeps chooseAttack waiting at least 30 more in-range ticks after the animation
                // ends.
                this.combatWarmup = Math.max(this.combatWarmup, 30);
            }
            syncBossPresentation();
            return;
        }
        if (voiceCooldownTicks > 0) voiceCooldownTicks--;
        if (crystalHideCooldown > 0) crystalHideCooldown--;
        syncBossPresentation();
        // The hidden state is re-applied on every tick while it holds, so it stays in force for
        // the whole hide.
        if (this.isBossHiddenInsideCrystalHide()) {
            this.m_6842_(true);
            this.m_20331_(true);
            this.m_20095_();
            this.m_7311_(0);
        }
        // Keep the number of Celestialborn under its cap.
        if ((this.f_19797_ % 20) == 0) enforceCelestialbornCap(level);
        // The afterglow also runs while other stages are active, because it sits before all the
        // early returns.
        if (getSupernovaFlashTicks() > 0) {
            emitSupernovaAftermath(level, getSupernovaFlashTicks());
            this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, getSupernovaFlashTicks() - 1);
        }
        if (getGateBarrageTicks() > 0) tickAscendantGateBarrage(level);
        // Once the charge is over the boss waits in place until the 26-tick flash has run out,
        // then dies with forcingDeath set so m_6469_ does not intercept. Nothing after this block
        // runs while the death is pending.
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
        // Each weakened tick drops the target, stops pathing and keeps 15% of the motion, so the
        // boss drifts to a halt. If the window expires untamed, a forced kill runs first through
        // m_6469_ with Float.MAX_VALUE, then directly through m_6667_ if the boss still passes
        // m_6084_.
        if (this.weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            this.weakenedTicks--;
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82490_(0.15D));
            if ((this.weakenedTicks % 2) == 0) {
                level.m_8767_(new GlowParticleOptions(auroraColor(this.f_19797_), 0.62F), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 2, 0.35D, 0.55D, 0.35D, 0.03D);
            }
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
        // Music is forced on for the whole transformation, and the return keeps attacks and
        // targeting from running during it.
        if (isTransforming()) {
            if (isTamedTransforming()) tickTamedTransformation(level);
            else tickTransformation(level);
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            return;
        }
        // Domain upkeep runs only for a wild phase-two boss; this is also where resetEncounter can
        // fire when no participant is left.
        if (isPhaseTwo() && isDomainActive() && !LunarTaming.isTamed(this)) {
            tickDomain(level);
            tickAuroraLattice(level);
            tickDomainAuroraBloom(level);
            if (!this.m_6084_()) return;
        }
        if (isChargingSupernova()) {
            tickSupernova(level);
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            return;
        }

        // Tamed: regenerate, drop an invalid target, let tickTamedSupport adopt the owner's fight,
        // then read back the target it may have set. Wild phase two with no live target falls back
        // to the nearest domain participant.
        LivingEntity target = this.m_5448_();
        if (LunarTaming.isTamed(this)) {
            LunarTaming.tickTameableBossRegen(this);
            if (target != null && !this.m_6779_(target)) { this.m_6710_(null); target = null; }
            tickTamedSupport(level, target);
            target = this.m_5448_();
        } else if (isPhaseTwo() && (target == null || !target.m_6084_())) {
            target = pickDomainTarget(level);
            this.m_6710_(target);
        }
        // Crystal hide runs before the music and range checks, so it keeps advancing even with no
        // target in range.
        if (this.isCrystalHideActive()) {
            tickAttack(level, target);
            return;
        }
        // Combat means a live target within 96 blocks, compared as the squared distance 9216.
        boolean combatMusic = target != null && target.m_6084_() && this.m_20280_(target) < 96.0D * 96.0D;
        if (combatMusic) this.combatMusicTicks = COMBAT_MUSIC_GRACE_TICKS;
        else if (this.combatMusicTicks > 0) this.combatMusicTicks--;
        // Music stays on for a tamed ascendant. A wild boss has it for all of phase two, or in
        // phase one while the grace counter runs; a tamed non-ascendant never gets it here.
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, this.isTamedAscendant() || !LunarTaming.isTamed(this) && (this.isPhaseTwo() || this.combatMusicTicks > 0));
        if (getAttackState() != ATTACK_NONE) {
            tickAttack(level, target != null && target.m_6084_() ? target : null);
            return;
        }
        // Out of combat the warmup is restored to 30, so each new engagement waits again before
        // its first attack.
        if (combatMusic) {
            emitBodyAura(level);
            if (this.isPhaseTwo()) emitHaloAura(level);
        } else {
            this.combatWarmup = 30;
            return;
        }
        // A wild phase-two boss at or below a quarter of m_21233_ fires the supernova once.
        // Example: with 320 the threshold is 80.
        if (this.isPhaseTwo() && !LunarTaming.isTamed(this) && !this.ultimateUsed && this.m_21223_() <= this.m_21233_() * 0.25F) {
            beginSupernova(level);
            return;
        }
        // The warmup must run out before the attack cooldown starts counting, so the first attack
        // after engaging waits for both in sequence.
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

    // Ticks the boss while it is held in place by debug control.
    private void tickDebugControlled(ServerLevel level) {
        m_21557_(true);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
        syncBossPresentation();
        if (voiceCooldownTicks > 0) voiceCooldownTicks--;
        if (crystalHideCooldown > 0) crystalHideCooldown--;
        // The summon animation is cut short instead of played out under debug control.
        if (getSummonAnimationTicks() > 0) f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, 0);

        if (getSupernovaFlashTicks() > 0) {
            emitSupernovaAftermath(level, getSupernovaFlashTicks());
            f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, getSupernovaFlashTicks() - 1);
        }
        if (getGateBarrageTicks() > 0) tickAscendantGateBarrage(level);

        // Only sequences already in progress are advanced; debug control never chooses a new
        // attack.
        if (isTransforming()) {
            if (isTamedTransforming()) tickTamedTransformation(level); else tickTransformation(level);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }
        if (isChargingSupernova()) {
            tickSupernova(level);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }

        if (getAttackState() != ATTACK_NONE) {
            LivingEntity target = m_5448_();
            tickAttack(level, target != null && target.m_6084_() ? target : null);
            DebugFreezeController.holdDebugPosition(this);
            return;
        }

        // When idle under debug control, the target and the music are cleared every tick.
        m_6710_(null);
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        DebugFreezeController.holdDebugPosition(this);
    }

    /**
     * Phase two emits 5 stars every 2 ticks, phase one 2 stars every 4 ticks, at random angles
     * 0.45 to 1.6 or 0.45 to 1.0 blocks out.
     */
    private void emitBodyAura(ServerLevel level) {
        if (f_19797_ % (isPhaseTwo() ? 2 : 4) != 0) return;
        int count = isPhaseTwo() ? 5 : 2;
        for (int i = 0; i < count; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double r = 0.45 + f_19796_.m_188500_() * (isPhaseTwo() ? 1.15 : 0.55);
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), isPhaseTwo() ? 0.24f : 0.14f), m_20185_() + Math.cos(angle) * r, m_20227_(0.55) + (f_19796_.m_188500_() - 0.5) * 1.7, m_20189_() + Math.sin(angle) * r, 1, 0, 0.012, 0, 0);
        }
    }

    /**
     * Six stars on a rotating ring near 95% of the body height. The radius wobbles between 0.54
     * and 0.82, and the height by 0.10 at twice the angular rate.
     */
    private void emitHaloAura(ServerLevel level) {
        if (f_19797_ % 2 != 0) return;
        double y = m_20186_() + m_20206_() * 0.95;
        for (int i = 0; i < 6; i++) {
            double angle = (Math.PI * 2 * i / 6.0) + f_19797_ * 0.1;
            double r = 0.68 + 0.14 * Math.sin(f_19797_ * 0.06 + i);
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), 0.18f), m_20185_() + Math.cos(angle) * r, y + Math.sin(angle * 2.0) * 0.10, m_20189_() + Math.sin(angle) * r, 1, 0, 0.01, 0, 0);
        }
    }

    /**
     * The four ranged attacks are always candidates. Summon needs no living guards of this boss,
     * and crystal hide needs its cooldown done and no owned crystals in range. Integer.valueOf
     * makes remove drop the element rather than an index. Example: five candidates with last
     * attack ARROW_RAIN leave four, each picked with equal chance.
     */
    private void chooseAttack(ServerLevel level, LivingEntity target) {
        List<Integer> choices = new ArrayList<>(List.of(ATTACK_AURORA_ARROW, ATTACK_ARROW_RAIN, ATTACK_PLANETARY_CRUSH, ATTACK_LIGHTNING));
        if (getPryzeneCelestialborns(level).isEmpty()) choices.add(ATTACK_SUMMON);
        if (crystalHideCooldown <= 0 && !hasOwnedCrystalHideCrystals(level)) choices.add(ATTACK_CRYSTAL_HIDE);
        if (choices.size() > 1) choices.remove(Integer.valueOf(lastAttack));
        int attack = choices.get(f_19796_.m_188503_(choices.size()));
        startAttack(level, attack);
    }

    /**
     * Re-checks the summon and hide conditions because debugForceAbility reaches this method
     * without chooseAttack's filtering; a refusal sets a 12-tick retry cooldown and leaves the
     * attack state untouched.
     */
    private void startAttack(ServerLevel level, int attack) {
        if (attack == ATTACK_SUMMON && !getPryzeneCelestialborns(level).isEmpty()) {
            attackCooldown = 12;
            return;
        }
        if (attack == ATTACK_CRYSTAL_HIDE && hasOwnedCrystalHideCrystals(level)) {
            attackCooldown = 12;
            return;
        }

        lastAttack = attack;
        attackEventFired = false;
        f_19804_.m_135381_(DATA_ATTACK, attack);
        // Total duration per attack. tickAttack fires each one-shot at a fixed remaining count, so
        // a longer total means a longer windup. Example: the aurora arrow fires at 13 remaining,
        // after 15 ticks in phase two and 23 in phase one.
        int ticks = switch (attack) {
            case ATTACK_AURORA_ARROW -> isPhaseTwo() ? 28 : 36;
            case ATTACK_ARROW_RAIN -> isPhaseTwo() ? 108 : 96;
            case ATTACK_PLANETARY_CRUSH -> isPhaseTwo() ? 60 : 72;
            case ATTACK_LIGHTNING -> 42;
            case ATTACK_SUMMON -> isPhaseTwo() ? 46 : 56;
            case ATTACK_CRYSTAL_HIDE -> LunarTaming.isTamed(this) ? (isPhaseTwo() ? TAMED_CRYSTAL_PHASE_TWO_TICKS : TAMED_CRYSTAL_PHASE_ONE_TICKS) : (isPhaseTwo() ? CRYSTAL_HIDE_PHASE_TWO_TICKS : CRYSTAL_HIDE_PHASE_ONE_TICKS);
            default -> 20;
        };
        f_19804_.m_135381_(DATA_ATTACK_TICKS, ticks);
        if (attack == ATTACK_ARROW_RAIN) {
            playArrowRainVoice();
        } else if (attack == ATTACK_LIGHTNING) {
            playLightningVoice();
        }
        if (attack == ATTACK_AURORA_ARROW) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_BOW_CHARGE.get(), SoundSource.HOSTILE, 1.68f, isPhaseTwo() ? 1.10f : 1.0f);
        else if (attack == ATTACK_ARROW_RAIN) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_ARROW_RAIN.get(), SoundSource.HOSTILE, 1.34f, isPhaseTwo() ? 1.08f : 1.0f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_ARROW_RAIN_START_ACCENT.get(), SoundSource.HOSTILE, 0.34f, isPhaseTwo() ? 1.08f : 1.0f);
        }
        else if (attack == ATTACK_PLANETARY_CRUSH) {
            anchorPlanetChargeCenter();
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PLANET_CHARGE.get(), SoundSource.HOSTILE, 0.68f, isPhaseTwo() ? 0.92f : 1.0f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PLANET_CREATION_ACCENT.get(), SoundSource.HOSTILE, 0.42f, isPhaseTwo() ? 0.92f : 1.0f);
        }
        else if (attack == ATTACK_LIGHTNING) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_THUNDER_RAIN_START.get(), SoundSource.HOSTILE, 1.02f, isPhaseTwo() ? 0.96f : 1.0f);
        else if (attack == ATTACK_SUMMON) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.SUMMON_CELESTIAL.get(), SoundSource.HOSTILE, 0.42f, 0.78f);
        else if (attack == ATTACK_CRYSTAL_HIDE) {
            // The hide cooldown starts when the attack starts, not when it ends, and the tap and
            // escape state is cleared here so no earlier hide leaks into this one.
            crystalHideCooldown = BossBalanceController.cooldown(this, ATTACK_CRYSTAL_HIDE, CRYSTAL_HIDE_COOLDOWN);
            crystalHideSpawned = false;
            tamedCrystalTargetId = -1;
            tamedCrystalTapTicks = 0;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
            f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
            m_20256_(Vec3.f_82478_);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_CRYSTAL_MOVE_START2.get(), SoundSource.HOSTILE, LunarTaming.isTamed(this) ? 0.78f : 0.96f, 1.0f);
            if (LunarTaming.isTamed(this)) {
                playTamedCrystalVoice();
            } else {
                showCrystalStartMessage(level);
                playCrystalHideVoice();
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.35f, 0.62f);
            }
        }
    }

    /**
     * Decrements DATA_ATTACK_TICKS first, dispatches with the new value, and finalizes when it
     * reaches zero. Each one-shot uses attackEventFired together with a remaining-count threshold.
     */
    private void tickAttack(ServerLevel level, @Nullable LivingEntity target) {
        int attack = getAttackState();
        int ticks = getAttackTicks() - 1;
        f_19804_.m_135381_(DATA_ATTACK_TICKS, ticks);

        switch (attack) {
            case ATTACK_AURORA_ARROW -> {
                // The bow flow particles stop on the same tick the arrow can first fire, which
                // keeps the two from overlapping.
                if (ticks > 13) emitAuroraBowFlow(level, target, ticks);
                if (!attackEventFired && ticks <= 13) {
                    attackEventFired = true;
                    fireAuroraArrow(level, target);
                }
            }
            case ATTACK_ARROW_RAIN -> tickArrowRain(level, target, ticks);
            case ATTACK_PLANETARY_CRUSH -> {
                emitPlanetCharge(level, ticks);
                if (!attackEventFired && ticks <= 21) {
                    attackEventFired = true;
                    throwPlanet(level, target);
                }
            }
            case ATTACK_LIGHTNING -> {
                // Lightning needs a target at the trigger point. Without one the check simply
                // repeats on later ticks; if none appears before the attack ends, no field is
                // spawned.
                if (!attackEventFired && ticks <= 29 && target != null) {
                    attackEventFired = true;
                    spawnLightningField(level, target);
                }
            }
            case ATTACK_SUMMON -> {
                if (!attackEventFired && ticks <= 22) {
                    attackEventFired = true;
                    summonCelestialborns(level, target);
                }
            }
            case ATTACK_CRYSTAL_HIDE -> tickCrystalHide(level, target, ticks);
            default -> {}
        }

        // A hide that spawned crystals ends through the matching finish path, which sets its own
        // cooldown and state, so the generic reset below is skipped for it.
        if (ticks <= 0) {
            if (attack == ATTACK_PLANETARY_CRUSH) clearPlanetChargeCenter();
            if (attack == ATTACK_CRYSTAL_HIDE && crystalHideSpawned) {
                if (LunarTaming.isTamed(this)) {
                    finishTamedCrystalDance(level, false);
                } else if (isBossCrystalFailureDance()) {
                    finishBossCrystalFailureDance(level);
                } else {
                    // A wild hide that times out without the final crystal found goes to
                    // resolveCrystalHide(false), which starts the failure dance and extends the
                    // attack.
                    resolveCrystalHide(false);
                }
                return;
            }
            f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
            f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
            // Base cooldown is 54 to 65 in phase two and 66 to 85 in phase one, before
            // BossBalanceController adjusts it per attack.
            int baseCooldown = isPhaseTwo() ? (54 + f_19796_.m_188503_(12)) : (66 + f_19796_.m_188503_(20));
            attackCooldown = BossBalanceController.cooldown(this, attack, baseCooldown);
            attackEventFired = false;
        }
    }

    /**
     * charge ramps from 0.08 to 1 over the ticks before release at 13 remaining. Example in phase
     * one: 36 total and 20 remaining give elapsed 16 of 23, so charge is about 0.70. Particles
     * travel from points stacked on the bow toward the arrow tip, with a sine bulge and a swirl
     * that fades near the tip.
     */
    private void emitAuroraBowFlow(ServerLevel level, @Nullable LivingEntity target, int ticks) {
        int total = isPhaseTwo() ? 28 : 36;
        int elapsed = total - ticks;
        double charge = Mth.m_14008_((double) elapsed / Math.max(1, total - 13), 0.08, 1.0);
        Vec3 look = m_20154_().m_82541_();
        // right is the horizontal perpendicular of the look vector. Looking straight up or down
        // makes it nearly zero, so the fixed X axis stands in.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (right.m_82556_() < 1.0e-5) right = new Vec3(1.0, 0.0, 0.0);
        else right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        Vec3 bowCenter = m_20182_().m_82520_(0.0, 1.34, 0.0).m_82549_(right.m_82490_(0.48)).m_82549_(look.m_82490_(0.16));
        Vec3 arrowCore = m_20182_().m_82520_(0.0, 1.36, 0.0).m_82549_(right.m_82490_(0.55)).m_82549_(look.m_82490_(0.72));
        int strands = isPhaseTwo() ? 5 : 3;
        int samples = isPhaseTwo() ? 3 : 2;
        for (int strand = 0; strand < strands; strand++) {
            // Spreads strands evenly from -0.525 to 0.525; with three strands they sit at -0.525,
            // 0 and 0.525.
            double lane = strands == 1 ? 0.0 : ((double) strand / (strands - 1) - 0.5) * 1.05;
            Vec3 source = bowCenter.m_82549_(up.m_82490_(lane * 0.72)).m_82549_(right.m_82490_(Math.sin((f_19797_ + strand * 7) * 0.17) * 0.10));
            for (int sample = 0; sample < samples; sample++) {
                double t = Mth.m_14008_(0.18 + f_19796_.m_188500_() * 0.78, 0.0, 1.0);
                double wave = Math.sin(t * Math.PI) * (0.18 + 0.08 * Math.sin(f_19797_ * 0.23 + strand));
                double swirl = Math.sin(f_19797_ * 0.20 + strand * 1.4 + t * Math.PI * 3.0) * 0.12;
                Vec3 point = source.m_165921_(arrowCore, t).m_82549_(up.m_82490_(wave)).m_82549_(right.m_82490_(swirl * (1.0 - t)));
                Vec3 velocity = arrowCore.m_82546_(point).m_82490_(0.075 + charge * 0.045);
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + strand * 3 + sample), (float) (0.20 + charge * 0.18)), point.f_82479_, point.f_82480_, point.f_82481_, 1, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 0.0);
            }
        }
        if ((f_19797_ & 1) == 0) {
            for (int i = 0; i < (isPhaseTwo() ? 3 : 2); i++) {
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + i), (float) (0.30 + charge * 0.24)), arrowCore.f_82479_, arrowCore.f_82480_, arrowCore.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
            }
        }
    }

    /**
     * The aim leads the target by five times its current motion from its m_146892_ point; with no
     * target the arrow flies 12 blocks along the look direction. Phase two also opens three gate
     * arrows and starts the 200-tick barrage.
     */
    private void fireAuroraArrow(ServerLevel level, @Nullable LivingEntity target) {
        playArrowShotVoice();
        AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
        // When no arrow entity is created, the method returns before the phase-two gates, the
        // sound and the particles.
        if (arrow == null) return;
        Vec3 look = m_20154_();
        Vec3 rawSide = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        Vec3 side = (rawSide.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : rawSide.m_82541_()).m_82490_(0.55);
        Vec3 origin = m_20182_().m_82520_(0.0, 1.35, 0.0).m_82549_(side).m_82549_(look.m_82490_(0.55));
        Vec3 aim = target != null
                ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(5.0)).m_82546_(origin)
                : m_20154_().m_82490_(12.0);
        arrow.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        arrow.launch(this, aim, isPhaseTwo() ? 1.38 : 1.18);
        level.m_7967_(arrow);
        if (isPhaseTwo()) {
            fireAscendantArrowGates(level, target, look, side);
            f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 200);
        }
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(), SoundSource.HOSTILE, 0.58f, isPhaseTwo() ? 1.10f : 1.0f);
        level.m_8767_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 18; i++) {
            level.m_8767_(new StarParticleOptions(auroraColor(i), 0.30f), origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.25, 0.25, 0.25, 0.12);
        }
    }

    /**
     * Three gates: left and right at 2.05 to each side and 1.72 up, and one at 3.28 straight
     * above. Each aims at the target point plus a mirrored offset, so the side arrows cross toward
     * the opposite side and the top one aims 0.62 high. The target lead here is 3.2 times its
     * motion.
     */
    private void fireAscendantArrowGates(ServerLevel level, @Nullable LivingEntity target, Vec3 look, Vec3 right) {
        Vec3 safeRight = right.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 forward = look.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : look.m_82541_();
        Vec3 base = m_20182_();
        Vec3[] origins = new Vec3[] {
                base.m_82520_(0.0, 1.72, 0.0).m_82549_(safeRight.m_82490_(-2.05)).m_82549_(forward.m_82490_(0.20)),
                base.m_82520_(0.0, 1.72, 0.0).m_82549_(safeRight.m_82490_(2.05)).m_82549_(forward.m_82490_(0.20)),
                base.m_82520_(0.0, 3.28, 0.0).m_82549_(forward.m_82490_(0.10))
        };
        Vec3 targetPoint = target != null
                ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(3.2))
                : base.m_82549_(forward.m_82490_(12.0)).m_82520_(0.0, 1.4, 0.0);
        Vec3[] aimOffsets = new Vec3[] {
                safeRight.m_82490_(0.72),
                safeRight.m_82490_(-0.72),
                new Vec3(0.0, 0.62, 0.0)
        };
        for (int i = 0; i < origins.length; i++) {
            AuroraArrow gateArrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            if (gateArrow == null) continue;
            Vec3 gateOrigin = origins[i];
            Vec3 gateAim = targetPoint.m_82549_(aimOffsets[i]).m_82546_(gateOrigin);
            gateArrow.m_7678_(gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, m_146908_(), m_146909_());
            gateArrow.launch(this, gateAim, 1.26, true, 0.52f, true);
            level.m_7967_(gateArrow);
            level.m_6263_(null, gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, ModSounds.PRYZENE_GATE_OPEN.get(), SoundSource.HOSTILE, 0.78f, 0.98f + i * 0.035f);
            level.m_6263_(null, gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(), SoundSource.HOSTILE, 0.36f, 1.08f + i * 0.025f);
            level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, 2, 0.05, 0.05, 0.05, 0.02);
            for (int s = 0; s < 7; s++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i * 5 + s), 0.20f), gateOrigin.f_82479_, gateOrigin.f_82480_, gateOrigin.f_82481_, 1, 0.20, 0.20, 0.20, 0.08);
            }
        }
    }

    /**
     * Stops at once, clearing the counter, if the phase is no longer two. Example: remaining 156
     * gives elapsed 44, volley 4 and phase 4, so gate 4 fires; a 200-tick barrage yields exactly
     * 20 volleys, each aimed with a lead of 2.2 times the target's motion.
     */
    private void tickAscendantGateBarrage(ServerLevel level) {
        int remaining = getGateBarrageTicks();
        if (remaining <= 0 || !isPhaseTwo()) {
            f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, 0);
            return;
        }

        // One gate opens every 10 ticks, firing on the 5th tick of each cycle
        int elapsed = 200 - remaining;
        int volley = elapsed / 10;
        int phase = elapsed % 10;
        if (phase == 4 && volley < 20) {
            Vec3 offset = getGateBarrageOffset(volley);
            Vec3 origin = m_20182_().m_82549_(offset);
            LivingEntity target = m_5448_();
            Vec3 targetPos = target != null && target.m_6084_()
                    ? target.m_146892_().m_82549_(target.m_20184_().m_82490_(2.2))
                    : m_20182_().m_82549_(m_20154_().m_82490_(12.0)).m_82520_(0.0, 1.5, 0.0);

            AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            if (arrow != null) {
                arrow.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
                arrow.launch(this, targetPos.m_82546_(origin), 1.3, true, 0.48F, true);
                level.m_7967_(arrow);
            }

            level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    2, 0.04, 0.04, 0.04, 0.01);
            for (int i = 0; i < 8; i++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + volley * 7 + i), 0.2F),
                        origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.18, 0.18, 0.18, 0.07);
            }
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_GATE_OPEN.get(),
                    SoundSource.HOSTILE, 0.98F, 1.02F + volley * 0.015F);
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.PRYZENE_BOW_RELEASE.get(),
                    SoundSource.HOSTILE, 0.34F, 1.1F + volley * 0.01F);
        }

        f_19804_.m_135381_(DATA_GATE_BARRAGE_TICKS, remaining - 1);
    }

    /**
     * With no target nothing happens, not even the warning glow. The first 34 elapsed ticks show a
     * growing glow 3.25 above the boss with a flash at 28, the trail sound plays at 34, and then
     * arrows drop every 5 ticks, or every 3 in phase two, while more than 10 remain.
     */
    private void tickArrowRain(ServerLevel level, @Nullable LivingEntity target, int remaining) {
        if (target == null) {
            return;
        }
        int warnTicks = isPhaseTwo() ? 108 : 96;
        int elapsed = warnTicks - remaining;
        if (elapsed < 34) {
            double y = m_20186_() + 3.25;
            for (int i = 0; i < (isPhaseTwo() ? 4 : 2); i++) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + i), 0.32F + elapsed * 0.006F),
                        m_20185_(), y, m_20189_(), 1, 0.12, 0.12, 0.12, 0.02);
            }
            if (elapsed == 28) {
                level.m_8767_(ParticleTypes.f_123747_, m_20185_(), y, m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            return;
        }
        if (elapsed == 34) {
            level.m_6263_(null, m_20185_(), m_20186_() + 3.0, m_20189_(),
                    ModSounds.PRYZENE_ARROW_RAIN_TRAIL.get(), SoundSource.HOSTILE, 0.88F, 1.0F);
        }

        int interval = isPhaseTwo() ? 3 : 5;
        // Example in phase one: arrows drop at remaining 60, 55, down to 15, which is ten volleys
        // of one arrow. Phase two drops two arrows at 72, 69, down to 12, which is 21 volleys and
        // 42 arrows.
        if (remaining <= 10 || remaining % interval != 0) {
            return;
        }
        int pairs = isPhaseTwo() ? 2 : 1;
        for (int pair = 0; pair < pairs; pair++) {
            double radius = isPhaseTwo() ? 7.0 : 5.0;
            double startX = target.m_20185_() + (f_19796_.m_188500_() - 0.5) * radius * 2.0;
            double startZ = target.m_20189_() + (f_19796_.m_188500_() - 0.5) * radius * 2.0;
            // Arrows start at least 13 above the target and 9 above the boss, plus up to 5 more,
            // inside a square of 10 or 14 blocks around the target.
            double startY = Math.max(target.m_20186_() + 13.0, m_20186_() + 9.0) + f_19796_.m_188500_() * 5.0;

            AuroraArrow arrow = ModEntities.AURORA_ARROW.get().m_20615_(level);
            if (arrow != null) {
                arrow.m_7678_(startX, startY, startZ, 0.0F, 90.0F);
                // Nearly straight down, with at most 0.04 sideways drift on each horizontal axis.
                Vec3 fallDirection = new Vec3((f_19796_.m_188500_() - 0.5) * 0.08, -1.0,
                        (f_19796_.m_188500_() - 0.5) * 0.08);
                arrow.launch(this, fallDirection, isPhaseTwo() ? 1.28 : 1.1, true, 1.0F, true);
                level.m_7967_(arrow);
            }
        }
    }

    /**
     * Draws particles every other tick while more than 22 remain, stopping just before the throw
     * at 21. The first 10 elapsed ticks also add a glow core that grows each tick.
     */
    private void emitPlanetCharge(ServerLevel level, int remaining) {
        if (remaining <= 22 || remaining % 2 != 0) {
            return;
        }
        Vec3 source = getPlanetChargeCenter();
        if (source.m_82556_() < 0.001) {
            source = m_20182_().m_82520_(0.0, 1.66, 0.0).m_82549_(m_20154_().m_82490_(1.34));
        }

        int total = isPhaseTwo() ? 60 : 72;
        int elapsed = total - remaining;
        if (elapsed <= 10) {
            Vector3f activationColor = auroraColor(f_19797_ + elapsed * 5);
            float activationScale = 1.3F + elapsed * 0.055F;
            level.m_8767_(new GlowParticleOptions(activationColor, activationScale),
                    source.f_82479_, source.f_82480_, source.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }

        // Particles spawn on a ring and drift inward toward the charge center
        for (int i = 0; i < 8; i++) {
            Vector3f color = auroraColor(f_19797_ + i * 3);
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = 0.45 + f_19796_.m_188500_() * 0.95;
            double x = source.f_82479_ + Math.cos(angle) * radius;
            double y = source.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.9;
            double z = source.f_82481_ + Math.sin(angle) * radius;
            double dx = (source.f_82479_ - x) * 0.06;
            double dy = (source.f_82480_ - y) * 0.05;
            double dz = (source.f_82481_ - z) * 0.06;
            level.m_8767_(new GlowParticleOptions(color, 0.62F + f_19796_.m_188501_() * 0.38F),
                    x, y, z, 1, dx, dy, dz, 0.0);
            if ((i & 1) == 0) {
                level.m_8767_(new DustParticleOptions(color, 0.82F + f_19796_.m_188501_() * 0.28F),
                        x, y, z, 1, dx * 0.8, dy * 0.7, dz * 0.8, 0.0);
            }
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_,
                        x, y, z, 1, dx * 0.18, dy * 0.18, dz * 0.18, 0.01);
            }
        }

        if (remaining % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, source.f_82479_, source.f_82480_, source.f_82481_, 1, 0.18, 0.18,
                    0.18, 0.01);
        }
    }

    /**
     * The planet launches from the anchored charge point. travel aims 0.5 above the target's
     * position relative to that point, or 10 blocks forward and slightly up with no target, and
     * throwFrom receives that vector.
     */
    private void throwPlanet(ServerLevel level, @Nullable LivingEntity target) {
        playPlanetThrowVoice();
        AuroraPlanet planet = ModEntities.AURORA_PLANET.get().m_20615_(level);
        if (planet == null) {
            return;
        }
        Vec3 launchOrigin = getPlanetChargeCenter();
        if (launchOrigin.m_82556_() < 0.001) {
            Vec3 look = m_20154_();
            launchOrigin = m_20182_().m_82549_(look.m_82490_(1.55)).m_82520_(0.0, 1.05, 0.0);
        }

        planet.m_7678_(launchOrigin.f_82479_, launchOrigin.f_82480_, launchOrigin.f_82481_, m_146908_(), 0.0F);
        planet.setPlanetVariant(getPlanetChargeVariant());
        Vec3 travel = target != null
                ? target.m_20182_().m_82520_(0.0, 0.4, 0.0)
                        .m_82546_(launchOrigin).m_82520_(0.0, 0.1, 0.0)
                : m_20154_().m_82490_(10.0).m_82520_(0.0, 0.25, 0.0);
        planet.throwFrom(this, travel);
        level.m_6263_(null, launchOrigin.f_82479_, launchOrigin.f_82480_, launchOrigin.f_82481_,
                ModSounds.PRYZENE_PLANET_THROW.get(), SoundSource.HOSTILE, 0.98F,
                isPhaseTwo() ? 0.96F : 1.0F);
        level.m_7967_(planet);
    }

    /**
     * Tamed, failure-dance and flourish states are routed off first. The plain wild path waits 30
     * elapsed ticks, spawns the field exactly once under crystalHideSpawned, and keeps the boss
     * still throughout.
     */
    private void tickCrystalHide(ServerLevel level, @Nullable LivingEntity target, int remaining) {
        if (LunarTaming.isTamed(this)) {
            tickTamedCrystalDance(level, target, remaining);
            return;
        }
        if (isBossCrystalFailureDance()) {
            tickBossCrystalFailureDance(level, target);
            return;
        }
        if (getCrystalEscapeTicks() > 0) {
            tickCrystalEscapeFlourish(level);
            return;
        }
        int total = isPhaseTwo() ? CRYSTAL_HIDE_PHASE_TWO_TICKS : CRYSTAL_HIDE_PHASE_ONE_TICKS;
        int elapsed = total - remaining;
        m_20256_(Vec3.f_82478_);
        if (!crystalHideSpawned && elapsed >= 30) {
            // Crystals from an earlier hide are still around: cancel this attack
            if (hasOwnedCrystalHideCrystals(level)) {
                f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
                f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
                attackCooldown = 24;
                return;
            }
            crystalHideSpawned = true;
            spawnCrystalHideField(level);
            m_6842_(true);
            m_20331_(true);
        }
        if (!crystalHideSpawned) {
            for (int i = 0; i < 5; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2.0;
                level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + i), 0.75F),
                        m_20185_() + Math.cos(angle) * 1.1,
                        m_20227_(0.55) + (f_19796_.m_188500_() - 0.5) * 2.0,
                        m_20189_() + Math.sin(angle) * 1.1, 1, 0.0, 0.02, 0.0, 0.0);
            }
        }
    }

    /**
     * Counts DATA_CRYSTAL_ESCAPE_TICKS down from 60 with the boss visible and still. The attack
     * itself ends through the stun ticks resolveCrystalHide wrote, via tickAttack's generic reset.
     */
    private void tickCrystalEscapeFlourish(ServerLevel level) {
        int remaining = getCrystalEscapeTicks();
        if (remaining <= 0) {
            return;
        }
        m_6842_(false);
        m_20331_(false);
        m_20242_(false);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);

        if ((remaining & 1) == 0) {
            for (int i = 0; i < 3; i++) {
                double angle = (f_19797_ + i * 17) * 0.18;
                double radius = 0.45 + i * 0.16;
                Vector3f color = auroraColor(f_19797_ + i * 9);
                level.m_8767_(new StarParticleOptions(color, 0.14F + i * 0.02F),
                        m_20185_() + Math.cos(angle) * radius,
                        m_20227_(0.46) + 0.25 + i * 0.24,
                        m_20189_() + Math.sin(angle) * radius,
                        1, 0.0, 0.012, 0.0, 0.0);
            }
        }

        remaining--;
        f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, Math.max(0, remaining));
        if (remaining <= 0) {
            m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * The dance spends 16 ticks bobbing, then spawns its crystals once and flies to the nearest
     * one in turn, tapping each for 5 ticks before it explodes. Emptying the field finishes early
     * with a sparkle; running out of time ends it without one.
     */
    private void tickTamedCrystalDance(ServerLevel level, @Nullable LivingEntity combatTarget, int remaining) {
        int total = isPhaseTwo() ? TAMED_CRYSTAL_PHASE_TWO_TICKS : TAMED_CRYSTAL_PHASE_ONE_TICKS;
        int elapsed = total - remaining;
        m_21573_().m_26573_();
        m_6842_(false);
        m_20331_(false);
        m_20242_(true);

        if (!crystalHideSpawned && elapsed < 16) {
            double bubble = 0.025 + Math.sin((f_19797_ + m_19879_()) * 0.22) * 0.018;
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.72, bubble, motion.f_82481_ * 0.72);
            if ((elapsed & 1) == 0) {
                level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + elapsed), 0.18F),
                        m_20185_(), m_20227_(0.6), m_20189_(), 2, 0.36, 0.52, 0.36, 0.025);
            }
            return;
        }
        if (!crystalHideSpawned) {
            if (hasOwnedCrystalHideCrystals(level)) {
                finishTamedCrystalDance(level, false);
                return;
            }
            crystalHideSpawned = true;
            spawnTamedCrystalField(level, combatTarget);
        }

        List<AuroraCrystalHideCrystal> crystals = level.m_6443_(AuroraCrystalHideCrystal.class,
                m_20191_().m_82377_(42.0, 18.0, 42.0),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this));
        if (crystals.isEmpty()) {
            finishTamedCrystalDance(level, true);
            return;
        }

        // Keep the current target crystal while it lives, otherwise pick the nearest one
        AuroraCrystalHideCrystal crystal = null;
        if (tamedCrystalTargetId >= 0) {
            Entity current = level.m_6815_(tamedCrystalTargetId);
            if (current instanceof AuroraCrystalHideCrystal candidate
                    && candidate.m_6084_() && candidate.isOwnedBy(this)) {
                crystal = candidate;
            }
        }
        if (crystal == null) {
            // The nearest crystal is found by squared distance through this::m_20280_, and
            // choosing it resets the tap.
            crystal = crystals.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (crystal == null) {
                finishTamedCrystalDance(level, true);
                return;
            }
            tamedCrystalTargetId = crystal.m_19879_();
            tamedCrystalTapTicks = 0;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        }

        Vec3 crystalCenter = crystal.m_20182_().m_82520_(0.0, 0.72, 0.0);
        Vec3 selfCenter = m_20182_().m_82520_(0.0, m_20206_() * 0.56, 0.0);
        Vec3 toCrystal = crystalCenter.m_82546_(selfCenter);
        double distance = toCrystal.m_82553_();
        m_21563_().m_24950_(crystal.m_20185_(), crystal.m_20227_(0.65), crystal.m_20189_(), 48.0F, 42.0F);

        // During a tap the boss is pushed toward the crystal at 9% of the offset per tick. On the
        // last tap tick the crystal explodes, the target id is released and the boss hops up 0.10.
        if (tamedCrystalTapTicks > 0) {
            tamedCrystalTapTicks--;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, tamedCrystalTapTicks);
            double bob = Math.sin((f_19797_ + crystal.m_19879_()) * 0.65) * 0.018;
            m_20256_(toCrystal.m_82490_(0.09).m_82520_(0.0, bob, 0.0));
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + tamedCrystalTapTicks), 0.16F),
                    crystal.m_20185_(), crystal.m_20227_(0.6), crystal.m_20189_(), 1, 0.08, 0.10, 0.08, 0.018);
            if (tamedCrystalTapTicks <= 0 && crystal.m_6084_()) {
                explodeFailedCrystal(level, crystal);
                crystal.m_146870_();
                tamedCrystalTargetId = -1;
                m_20256_(m_20184_().m_82520_(0.0, 0.10, 0.0));
            }
            return;
        }

        // Within 1.35 blocks of the crystal center, a 5-tick tap begins and speed drops to 35%.
        if (distance <= 1.35) {
            tamedCrystalTapTicks = 5;
            f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 5);
            m_20256_(m_20184_().m_82490_(0.35));
            return;
        }

        // Fly toward the crystal with a sideways wiggle and a slight vertical bob
        Vec3 direction = distance > 0.0001 ? toCrystal.m_82490_(1.0 / distance) : Vec3.f_82478_;
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        Vec3 side = horizontal.m_82556_() > 0.0001
                ? new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82541_()
                : new Vec3(1.0, 0.0, 0.0);
        // The sideways wiggle is capped at 0.16 and shrinks near the crystal. Example: 4 blocks
        // away allows at most 0.10.
        double wiggle = Math.sin((f_19797_ + m_19879_()) * 0.22) * Math.min(0.16, distance * 0.025);
        double lift = Math.sin((f_19797_ + crystal.m_19879_()) * 0.17) * 0.045;
        double speed = isPhaseTwo() ? 0.82 : 0.68;
        Vec3 desired = direction.m_82490_(speed).m_82549_(side.m_82490_(wiggle)).m_82520_(0.0, lift, 0.0);
        // Blends 26% of the old motion with 74% of the desired velocity, so steering changes
        // smoothly over a few ticks.
        m_20256_(m_20184_().m_82490_(0.26).m_82549_(desired.m_82490_(0.74)));
        if (f_19797_ % 2 == 0) {
            level.m_8767_(new StarParticleOptions(auroraColor(f_19797_ + crystal.getVariant()), 0.15F),
                    m_20185_(), m_20227_(0.48), m_20189_(), 1, 0.18, 0.24, 0.18, 0.018);
        }
    }

    /**
     * The same nearest-crystal tour as the tamed dance, but faster and harsher: speed 1.62 or
     * 1.92, reach 1.65, 2-tick taps and an 86% blend. Every shattered crystal goes through
     * explodeFailedCrystal, so each one damages nearby unprotected entities.
     */
    private void tickBossCrystalFailureDance(ServerLevel level, @Nullable LivingEntity combatTarget) {
        this.m_21573_().m_26573_();
        this.m_6842_(false);
        this.m_20242_(true);

        List<AuroraCrystalHideCrystal> crystals = level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(58.0D, 30.0D, 58.0D),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)
        );

        if (crystals.isEmpty()) {
            finishBossCrystalFailureDance(level);
            return;
        }

        AuroraCrystalHideCrystal crystal = null;

        if (this.tamedCrystalTargetId >= 0) {
            Entity current = level.m_6815_(this.tamedCrystalTargetId);

            if (current instanceof AuroraCrystalHideCrystal candidate
                    && candidate.m_6084_()
                    && candidate.isOwnedBy(this)) {
                crystal = candidate;
            }
        }

        if (crystal == null) {
            crystal = crystals.stream()
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(null);

            if (crystal == null) {
                finishBossCrystalFailureDance(level);
                return;
            }

            this.tamedCrystalTargetId = crystal.m_19879_();
            this.tamedCrystalTapTicks = 0;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        }

        Vec3 crystalCenter = crystal.m_20182_().m_82520_(0.0D, 0.72D, 0.0D);
        Vec3 selfCenter = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.56D, 0.0D);
        Vec3 toCrystal = crystalCenter.m_82546_(selfCenter);

        double distance = toCrystal.m_82553_();

        this.m_21563_().m_24950_(
                crystal.m_20185_(),
                crystal.m_20227_(0.65D),
                crystal.m_20189_(),
                95.0F,
                75.0F
        );

        // While tapping, keep pushing into the crystal; it shatters once the tap runs out.
        if (this.tamedCrystalTapTicks > 0) {
            this.tamedCrystalTapTicks--;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, this.tamedCrystalTapTicks);

            this.m_20256_(toCrystal.m_82490_(0.16D));

            if (this.tamedCrystalTapTicks <= 0 && crystal.m_6084_()) {
                explodeFailedCrystal(level, crystal);
                crystal.m_146870_();
                this.tamedCrystalTargetId = -1;
                this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.14D, 0.0D));
            }

            return;
        }

        // The reach here is wider than the tamed dance's 1.35, and the tap lasts only 2 ticks, so
        // crystals burst in quick succession.
        if (distance <= 1.65D) {
            this.tamedCrystalTapTicks = 2;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 2);
            this.m_20256_(this.m_20184_().m_82490_(0.22D));
            return;
        }

        Vec3 direction = distance > 0.0001D
                ? toCrystal.m_82490_(1.0D / distance)
                : Vec3.f_82478_;

        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        Vec3 side = horizontal.m_82556_() > 0.0001D
                ? new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_()
                : new Vec3(1.0D, 0.0D, 0.0D);

        double wiggle = Math.sin((this.f_19797_ + this.m_19879_()) * 0.38D) * 0.20D;
        double lift = Math.sin((this.f_19797_ + crystal.m_19879_()) * 0.31D) * 0.075D;
        double speed = this.isPhaseTwo() ? 1.92D : 1.62D;

        Vec3 desired = direction.m_82490_(speed)
                .m_82549_(side.m_82490_(wiggle))
                .m_82520_(0.0D, lift, 0.0D);

        this.m_20256_(this.m_20184_().m_82490_(0.14D).m_82549_(desired.m_82490_(0.86D)));

        level.m_8767_(
                new StarParticleOptions(auroraColor(this.f_19797_ + crystal.getVariant()), 0.17F),
                this.m_20185_(),
                this.m_20227_(0.48D),
                this.m_20189_(),
                2,
                0.20D,
                0.28D,
                0.20D,
                0.025D
        );
    }

    /**
     * Explodes every owned crystal left within 64 by 34 by 64, then clears the hide state and sets
     * a base cooldown of 72 or 82. It runs when the failure dance empties the field or its time
     * runs out.
     */
    private void finishBossCrystalFailureDance(ServerLevel level) {
        for (AuroraCrystalHideCrystal crystal : level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(64.0D, 34.0D, 64.0D),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)
        )) {
            explodeFailedCrystal(level, crystal);
            crystal.m_146870_();
        }

        this.crystalHideSpawned = false;
        this.tamedCrystalTargetId = -1;
        this.tamedCrystalTapTicks = 0;

        this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.attackEventFired = false;
        this.attackCooldown = BossBalanceController.cooldown(this, ATTACK_CRYSTAL_HIDE, this.isPhaseTwo() ? 72 : 82);
    }

    /**
     * Centers on a live combat target, else the owner, else the boss. Crystals take even angle
     * slots with up to 0.38 radians of jitter, radius 3.8 to 9.5 (4.5 to 12.5 in phase two), and
     * height 0.2 to 6.45 above the center's feet (up to 7.7 in phase two). They appear in place
     * instead of flying out.
     */
    private void spawnTamedCrystalField(ServerLevel level, @Nullable LivingEntity combatTarget) {
        Player owner = LunarTaming.getOwner(this);
        LivingEntity centerEntity = combatTarget != null && combatTarget.m_6084_() ? combatTarget : owner;

        double cx = centerEntity != null ? centerEntity.m_20185_() : this.m_20185_();
        double cz = centerEntity != null ? centerEntity.m_20189_() : this.m_20189_();
        double baseY = centerEntity != null ? centerEntity.m_20186_() + 0.75D : this.m_20186_() + 0.75D;

        int count = this.isPhaseTwo() ? TAMED_CRYSTAL_PHASE_TWO_COUNT : TAMED_CRYSTAL_PHASE_ONE_COUNT;

        double minRadius = this.isPhaseTwo() ? 4.5D : 3.8D;
        double maxRadius = this.isPhaseTwo() ? 12.5D : 9.5D;

        SoundSource source = voiceSource();
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON1.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON2.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON3.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON4.get(), source, 0.74F, 1.06F);

        for (int i = 0; i < count; i++) {
            AuroraCrystalHideCrystal crystal = ModEntities.AURORA_CRYSTAL_HIDE_CRYSTAL.get().m_20615_(level);

            if (crystal == null) {
                continue;
            }

            double angle = (Math.PI * 2.0D * i / count) + this.f_19796_.m_188500_() * 0.38D;
            double radius = minRadius + this.f_19796_.m_188500_() * (maxRadius - minRadius);
            double y = baseY - 0.55D + this.f_19796_.m_188500_() * (this.isPhaseTwo() ? 7.5D : 6.25D);

            crystal.m_7678_(
                    cx + Math.cos(angle) * radius,
                    y,
                    cz + Math.sin(angle) * radius,
                    this.f_19796_.m_188501_() * 360.0F,
                    0.0F
            );

            crystal.configure(this, false, this.f_19796_.m_188503_(6));
            level.m_7967_(crystal);
        }
    }

    /**
     * Removes every owned crystal in range without exploding it, so ending the dance deals no
     * damage; completed only decides the final sparkle. The filter does not check m_6084_, so
     * crystals in any state are removed.
     */
    private void finishTamedCrystalDance(ServerLevel level, boolean completed) {
        for (AuroraCrystalHideCrystal crystal : level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(48.0D, 22.0D, 48.0D),
                crystal -> crystal.isOwnedBy(this)
        )) {
            crystal.m_146870_();
        }

        this.crystalHideSpawned = false;
        this.tamedCrystalTargetId = -1;
        this.tamedCrystalTapTicks = 0;

        this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.attackEventFired = false;
        this.attackCooldown = BossBalanceController.cooldown(this, ATTACK_CRYSTAL_HIDE, this.isPhaseTwo() ? 68 : 80);

        if (completed) {
            level.m_8767_(
                    new StarParticleOptions(auroraColor(this.f_19797_), 0.20F),
                    this.m_20185_(),
                    this.m_20227_(0.55D),
                    this.m_20189_(),
                    8,
                    0.50D,
                    0.55D,
                    0.50D,
                    0.04D
            );
        }
    }



	/**
	 * In phase two with the domain active the ring centers on the domain, 2.2 above its floor,
	 * otherwise on the boss. Example in phase two: 18 crystals 20 degrees apart, radius 7 to 19.5,
	 * height 0.4 to 11.2 above the floor. Phase one puts 10 crystals 36 degrees apart at radius 5
	 * to 12.5.
	 */
	private void spawnCrystalHideField(ServerLevel level) {
        if (hasOwnedCrystalHideCrystals(level)) {
            return;
        }

		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON1.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON2.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON3.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON4.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

		int count = this.isPhaseTwo() ? CRYSTAL_HIDE_PHASE_TWO_COUNT : CRYSTAL_HIDE_PHASE_ONE_COUNT;
		double cx = this.isPhaseTwo() && this.isDomainActive() ? this.domainX : this.m_20185_();
		double cz = this.isPhaseTwo() && this.isDomainActive() ? this.domainZ : this.m_20189_();
		double baseY = this.isPhaseTwo() && this.isDomainActive() ? this.domainY + 2.2D : this.m_20186_() + 0.5D;
		double minRadius = this.isPhaseTwo() ? 7.0D : 5.0D;
		double maxRadius = this.isPhaseTwo() ? 19.5D : 12.5D;

		for (int i = 0; i < count; i++) {
			AuroraCrystalHideCrystal crystal = ModEntities.AURORA_CRYSTAL_HIDE_CRYSTAL.get().m_20615_(level);

			if (crystal == null) {
				continue;
			}

			double angle = (Math.PI * 2.0D * i / count) + this.f_19796_.m_188500_() * 0.30D;
			double radius = minRadius + this.f_19796_.m_188500_() * (maxRadius - minRadius);
			double y = baseY - (this.isPhaseTwo() ? 1.8D : 0.4D) + this.f_19796_.m_188500_() * (this.isPhaseTwo() ? 10.8D : 7.0D);
			double destinationX = cx + Math.cos(angle) * radius;
			double destinationZ = cz + Math.sin(angle) * radius;

			// Crystals start at the boss and fly out to their spot in the field.
			crystal.m_7678_(this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), this.f_19796_.m_188501_() * 360.0F, 0.0F);
			crystal.configure(this, false, this.f_19796_.m_188503_(6));
			crystal.deployTo(destinationX, y, destinationZ);
			level.m_7967_(crystal);
		}

	}

	/**
	 * found true with no crystal keeps the boss where it is; found false starts the failure dance.
	 */
	public void resolveCrystalHide(boolean found) {
		this.resolveCrystalHide(found, null);
	}

	/**
	 * Passes the broken final crystal, so the boss reappears at that crystal's position.
	 */
	public void resolveCrystalHideFrom(AuroraCrystalHideCrystal finalCrystal) {
		this.resolveCrystalHide(true, finalCrystal);
	}

	/**
	 * Does nothing unless on the server and the hide attack is still active, so late calls after
	 * it ended are ignored. Success costs 10% of m_21233_ with a floor of 1 and sets a 60-tick
	 * stun plus flourish. Failure passes 5% of m_21233_ to m_5634_ and starts a 105 or 150 tick
	 * failure dance with escape ticks at -1.
	 */
	private void resolveCrystalHide(boolean found, @Nullable AuroraCrystalHideCrystal foundCrystal) {
		if (!(this.m_9236_() instanceof ServerLevel level) || !this.isCrystalHideActive()) {
			return;
		}

		this.m_6842_(false);
		if (found) {
			this.crystalHideSpawned = false;
		}

		if (found && foundCrystal != null) {
			// The boss emerges with its feet 0.42 of its height below the crystal's position.
			double emergeY = foundCrystal.m_20186_() - this.m_20206_() * 0.42D;
			this.m_6021_(foundCrystal.m_20185_(), emergeY, foundCrystal.m_20189_());
			this.m_20256_(Vec3.f_82478_);
		}

		if (found) {
			this.discardCrystalHideCrystals(level, false);
                showCrystalOutcomeMessage(level, true);

			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUCCESS.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			float loss = this.m_21233_() * 0.1F;
			this.m_21153_(Math.max(1.0F, this.m_21223_() - loss));
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144050_, SoundSource.HOSTILE, 1.35F, 1.22F);

			for (int i = 0; i < 40; i++) {
				level.m_8767_(new GlowParticleOptions(auroraColor(i + this.f_19797_), 0.92F), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 1, 0.75D, 1.0D, 0.75D, 0.18D);
			}

			this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 60);
			int staggerTicks = CRYSTAL_SUCCESS_STUN_TICKS;
			this.f_19804_.m_135381_(DATA_ATTACK_TICKS, staggerTicks);
			this.m_20331_(false);
			this.m_20242_(false);
			this.m_20256_(Vec3.f_82478_);
			this.attackEventFired = true;
			this.syncBossPresentation();
			return;

		}

		this.m_20331_(false);
		showCrystalOutcomeMessage(level, false);
		this.m_5634_(this.m_21233_() * 0.05F);
		level.m_8767_(ModParticles.NEBULA_BURST.get(), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 18, 1.5D, 1.2D, 1.5D, 0.2D);
		this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, -1);
		int victoryTicks = this.isPhaseTwo() ? 150 : 105;
		this.f_19804_.m_135381_(DATA_ATTACK_TICKS, victoryTicks);
		this.tamedCrystalTargetId = -1;
		this.tamedCrystalTapTicks = 0;
		this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
		// crystalHideSpawned stays true on this path, so when the extended timer runs out
		// tickAttack routes the end through finishBossCrystalFailureDance.
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		this.attackEventFired = true;
		this.syncBossPresentation();

	}

	/**
	 * Sends the title to every player in the level that passes m_6084_ and fails m_5833_ within 72
	 * blocks horizontally, with no height limit; the fade timings are 5, 50 and 10.
	 */
	private void showCrystalStartMessage(ServerLevel level) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title = Component.m_237113_("Stop ").m_130938_(style -> style.m_131148_(teal).m_131136_(true))
				.m_7220_(Component.m_237113_("Pryzene").m_130938_(style -> style.m_131148_(pink).m_131136_(true)));
		Component subtitle = Component.m_237113_("Destroy every crystal!").m_130938_(style -> style.m_131148_(pink));

		for (ServerPlayer player : level.m_6907_()) {
			if (player.m_6084_() && !player.m_5833_() && horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), this.m_20185_(), this.m_20189_()) <= 72.0D * 72.0D) {
				player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
				player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
				player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
			}
		}
	}

	private void showCrystalOutcomeMessage(ServerLevel level, boolean found) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title;
		Component subtitle;
                if (found) {
                        title = Component.m_237113_("Pryzene stunned!").m_130938_(style -> style.m_131148_(teal).m_131136_(true));
                        subtitle = Component.m_237113_("The final crystal shattered \u2014 ").m_130938_(style -> style.m_131148_(pink))
                                        .m_7220_(Component.m_237113_("strike now!").m_130938_(style -> style.m_131148_(teal)));
                } else {
                        title = Component.m_237113_("Too late!").m_130938_(style -> style.m_131148_(pink).m_131136_(true));
                        subtitle = Component.m_237113_("The cycles of ").m_130938_(style -> style.m_131148_(teal))
                                        .m_7220_(Component.m_237113_("destruction converge!").m_130938_(style -> style.m_131148_(pink)));
                }

		// Unlike the start message, this audience is a box reaching 80 out horizontally and 32
		// vertically around the boss, so height does matter here.
		AABB audience = this.m_20191_().m_82377_(80.0D, 32.0D, 80.0D);
		for (ServerPlayer player : level.m_6443_(ServerPlayer.class, audience, p -> p.m_6084_() && !p.m_5833_())) {
			player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 44, 12));
			player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
			player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
		}
	}

	/**
	 * Searches 24 out, or 38 in phase two, and 18 vertically. With explode true each crystal runs
	 * explodeFailedCrystal first; the success path passes false, so the remaining crystals vanish
	 * without damage.
	 */
	private void discardCrystalHideCrystals(ServerLevel level, boolean explode) {
		double radius = this.isPhaseTwo() ? 38.0D : 24.0D;
		AABB box = this.m_20191_().m_82377_(radius, 18.0D, radius);
		for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, box, c -> c.isOwnedBy(this))) {
			if (explode) {
				this.explodeFailedCrystal(level, crystal);
			}

			crystal.m_146870_();
		}

	}

	/**
	 * Fragment particles use count 0 with speed 1.0, so each velocity is sent as one direction.
	 * Spreading y uniformly and the yaw randomly covers the sphere evenly. Damage reaches
	 * unprotected entities within the horizontal radius of 12 or 15.5, from 5 below to 10 above,
	 * and skips guards protected against this boss.
	 */
	private void explodeFailedCrystal(ServerLevel level, AuroraCrystalHideCrystal crystal) {
		double cx = crystal.m_20185_();
		double cy = crystal.m_20227_(0.55D);
		double cz = crystal.m_20189_();
		double radius = isPhaseTwo() ? 15.5D : 12.0D;
		float damage = isPhaseTwo() ? 6.5F : 5.0F;
		level.m_6263_(null, cx, cy, cz, ModSounds.PRYZENE_CRYSTAL_EXPLOSION.get(), SoundSource.HOSTILE, isPhaseTwo() ? 0.46F : 0.52F, 0.96F + f_19796_.m_188501_() * 0.08F);

		int fragments = isPhaseTwo() ? 76 : 54;
		for (int i = 0; i < fragments; i++) {
			double yaw = f_19796_.m_188500_() * Math.PI * 2.0D;
			double y = f_19796_.m_188500_() * 2.0D - 1.0D;
			double xz = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
			net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(Math.cos(yaw) * xz, y, Math.sin(yaw) * xz);
			double speed = (isPhaseTwo() ? 0.92D : 0.76D) + f_19796_.m_188500_() * (isPhaseTwo() ? 0.58D : 0.50D);
			net.minecraft.world.phys.Vec3 velocity = direction.m_82490_(speed);
			double inset = 0.12D + f_19796_.m_188500_() * 0.36D;
			net.minecraft.world.phys.Vec3 spawn = direction.m_82490_(inset);
			level.m_8767_(ModParticles.AURORA_CRYSTAL_FRAGMENT.get(), cx + spawn.f_82479_, cy + 0.30D + spawn.f_82480_, cz + spawn.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
		}

		level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + crystal.m_19879_()), isPhaseTwo() ? 2.45F : 2.05F), cx, cy + 0.12D, cz, 1, 0.02D, 0.02D, 0.02D, 0.0D);
		level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), cx, cy + 0.08D, cz, isPhaseTwo() ? 10 : 8, 0.82D, 0.68D, 0.82D, 0.14D);
		level.m_8767_(ModParticles.CRYSTAL_NEBULA_BURST.get(), cx, cy, cz, isPhaseTwo() ? 6 : 5, 0.72D, 0.56D, 0.72D, 0.08D);

		int rainbow = isPhaseTwo() ? 30 : 26;
		for (int i = 0; i < rainbow; i++) {
			double angle = Math.PI * 2.0D * i / rainbow;
			Vector3f color = auroraColor(i + crystal.m_19879_());
			level.m_8767_(new GlowParticleOptions(color, isPhaseTwo() ? 0.86F : 0.74F), cx + Math.cos(angle) * 0.34D, cy + 0.12D + (i % 4) * 0.10D, cz + Math.sin(angle) * 0.34D, 1, Math.cos(angle) * 0.32D, 0.12D + (i % 3) * 0.04D, Math.sin(angle) * 0.32D, 0.0D);
		}
		for (int i = 0; i < (isPhaseTwo() ? 28 : 24); i++) {
			level.m_8767_(new StarParticleOptions(auroraColor(i + crystal.m_19879_()), 0.36F), cx, cy + 0.18D, cz, 1, 0.92D, 0.78D, 0.92D, 0.22D);
		}

		AABB area = new AABB(cx - radius, cy - 5.0D, cz - radius, cx + radius, cy + 10.0D, cz + radius);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != this && !(entity instanceof Pryzene))) {
			if (isProtectedTamedAlly(target)) continue;
			if (target instanceof AbstractBorn guard && guard.isGuard() && guard.isGuardProtected(this)) continue;
			double dx = target.m_20185_() - cx;
			double dz = target.m_20189_() - cz;
			double distance = Math.sqrt(dx * dx + dz * dz);
			if (distance > radius) continue;
			// Falloff is 1.16 minus 0.34 times the distance fraction, clamped to 0.80 to 1.06.
			// Example in phase one at 6 of 12 blocks: 1.16 - 0.17 = 0.99, so 4.95 before
			// balancing; at the center the clamp caps it at 1.06.
			float damageAtEdge = damage * (float) Mth.m_14008_(1.16D - distance / radius * 0.34D, 0.80D, 1.06D);
			target.f_19802_ = 0;
			if (target.m_6469_(target.m_269291_().m_269333_(this), BossBalanceController.damage(this, getAttackState(), damageAtEdge))) {
				AuroraFireEffect.inflict(target, isPhaseTwo() ? 100 : 80, isPhaseTwo() ? 1 : 0, this);
				net.minecraft.world.phys.Vec3 away = target.m_20182_().m_82492_(cx, target.m_20186_(), cz);
				// Knockback applies only when the target is off the blast's vertical axis; it
				// pushes outward horizontally with a fixed 0.24 lift.
				if (away.m_165925_() > 1.0E-5D) {
					net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_().m_82490_(isPhaseTwo() ? 0.92D : 0.72D);
					target.m_5997_(push.f_82479_, 0.24D, push.f_82481_);
				}
			}
		}
	}

	/**
	 * Entered from m_6469_ instead of dying in phase two: for 240 ticks the domain is collapsed,
	 * players within 32 get the tame-ready message, and syncBossPresentation hides the bar because
	 * weakenedTicks is positive.
	 */
	private void enterWeakenedTamingState() {
		weakenedTicks = WEAKENED_TAMING_TICKS;
		m_6842_(false);
		crystalHideSpawned = false;
		m_6710_(null);
		m_21573_().m_26573_();
		m_20331_(true);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
		collapseDomain(true);
		if (m_9236_() instanceof ServerLevel level) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.25F, 1.18F);
			level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + m_20206_() * 0.72D, m_20189_(), 8, 0.42D, 0.55D, 0.42D, 0.03D);
			for (int i = 0; i < 24; i++) {
				level.m_8767_(new StarParticleOptions(auroraColor(i), 0.4F), m_20185_(), m_20227_(0.55D), m_20189_(), 1, 0.55D, 0.8D, 0.55D, 0.12D);
			}
			for (ServerPlayer player : level.m_6443_(ServerPlayer.class, m_20191_().m_82400_(32.0D), candidate -> true)) {
				player.m_5661_(Component.m_237115_("message.pelsaria.pryzene_tame_ready").m_130940_(ChatFormatting.LIGHT_PURPLE), false);
			}
		}
		syncBossPresentation();
	}

	/**
	 * Turns the boss into a phase-one companion: domain gone, attribute base 200 at full m_21233_,
	 * no attack, and every tamed combat counter cleared so the first fight starts fresh.
	 */
	public void onTamedBy(Player player) {
		weakenedTicks = 0;
		m_20331_(false);
		m_6842_(false);
		collapseDomain(true);
		f_19804_.m_135381_(DATA_PHASE, PHASE_ONE);
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, false);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(200.0D);
		m_21153_(m_21233_());
		f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
		f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
		bossEvent.m_8321_(false);
		m_6710_(null);
		attackCooldown = 60;
		supportCombatTicks = 0;
		tamedCombatExitTicks = 0;
		supportFieldCooldown = 0;
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, 0);
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, 0);
		emergencyUsedThisCombat = false;
		tamedRescueCooldownUntil = 0L;
		tamedAscendantGraceTicks = 0;
		tamedDeathSupernovaPending = false;
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		syncBossPresentation();
	}

	/**
	 * Automatic path with an optional rescued owner; returns whether the ascension started.
	 */
	public boolean triggerTamedAscension(@Nullable Player rescuedOwner) {
		return beginTamedAscension(rescuedOwner, false);
	}

	/**
	 * Only the owner may trigger it. A commanded ascension skips the once-per-combat limit and
	 * keeps the form at least 200 ticks after combat ends.
	 */
	public boolean triggerRelicAscension(Player owner) {
		if (!LunarTaming.isOwner(this, owner)) return false;
		boolean started = beginTamedAscension(null, true);
		if (started) {
			tamedAscendantGraceTicks = Math.max(tamedAscendantGraceTicks, 200);
		}
		return started;
	}

	/**
	 * Refuses if wild, already ascended or transforming. A rescue is limited by the game-time
	 * cooldown and an automatic non-rescue by the once-per-combat flag. Any running crystal hide
	 * is torn down, then a TAMED_TRANSFORMATION_TICKS countdown starts that
	 * tickTamedTransformation finishes.
	 */
	private boolean beginTamedAscension(@Nullable Player rescuedOwner, boolean commanded) {
		if (!LunarTaming.isTamed(this) || isTamedAscendant() || isTamedTransforming()) return false;
		if (!(m_9236_() instanceof ServerLevel level)) return false;

		if (rescuedOwner != null) {
			// Example: a rescue at game time 10000 blocks the next rescue until 58000.
			if (level.m_46467_() < tamedRescueCooldownUntil) return false;
			tamedRescueCooldownUntil = level.m_46467_() + TAMED_RESCUE_COOLDOWN_TICKS;
		} else if (!commanded && emergencyUsedThisCombat) {
			return false;
		}
		// A rescue also uses up the once-per-combat allowance, since it is not commanded.
		if (!commanded) emergencyUsedThisCombat = true;
		pendingRescueOwnerUuid = rescuedOwner != null ? rescuedOwner.m_20148_() : null;

		if (getAttackState() == ATTACK_CRYSTAL_HIDE) {
			for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, m_20191_().m_82377_(64.0D, 34.0D, 64.0D), owned -> owned.isOwnedBy(this))) {
				crystal.m_146870_();
			}
			crystalHideSpawned = false;
			tamedCrystalTargetId = -1;
			tamedCrystalTapTicks = 0;
			f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
			f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
			m_6842_(false);
			m_20242_(false);
		}

		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, true);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
		f_19804_.m_135381_(DATA_ATTACK, ATTACK_TRANSFORM);
		f_19804_.m_135381_(DATA_ATTACK_TICKS, TAMED_TRANSFORMATION_TICKS);
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, TAMED_TRANSFORMATION_TICKS);
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, getSupportFieldTicks());
		supportCombatTicks = 0;
		supportFieldCooldown = 0;
		m_6710_(null);
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_20331_(true);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_TRANSFORM.get(), SoundSource.HOSTILE, 0.72F, 1.08F);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PHASE2_START_ACCENT.get(), SoundSource.HOSTILE, 0.12F, 1.08F);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_DOMAIN.get(), SoundSource.HOSTILE, 1.34F, 1.08F);
		level.m_8767_(ModParticles.NEBULA_BURST.get(), m_20185_(), m_20227_(0.55D), m_20189_(), 14, 0.8D, 1.0D, 0.8D, 0.12D);
		// The rescued player is restored to full m_21233_ and gets at least 30 in f_19802_ before
		// the title is shown.
		if (rescuedOwner != null) {
			rescuedOwner.m_21153_(rescuedOwner.m_21233_());
			rescuedOwner.f_19802_ = Math.max(rescuedOwner.f_19802_, 30);
			if (rescuedOwner instanceof ServerPlayer player) showRealityRewriteMessage(player);
		}
		return true;
	}

	/**
	 * The per-tick star count grows from 4 to 14 across the 32 ticks, and a flash appears every 8;
	 * completion runs on the tick remaining reaches zero.
	 */
	private void tickTamedTransformation(ServerLevel level) {
		int remaining = getTransformationTicks() - 1;
		int elapsed = TAMED_TRANSFORMATION_TICKS - remaining;
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, Math.max(0, remaining));
		f_19804_.m_135381_(DATA_ATTACK_TICKS, Math.max(0, remaining));
		m_21573_().m_26573_();
		m_20242_(true);
		m_20256_(Vec3.f_82478_);

		int count = 4 + elapsed / 3;
		for (int i = 0; i < count; i++) {
			double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
			double radius = 0.55D + f_19796_.m_188500_() * (0.90D + elapsed * 0.045D);
			Vector3f color = auroraColor(elapsed + i);
			level.m_8767_(new StarParticleOptions(color, 0.22F + elapsed * 0.006F), m_20185_() + Math.cos(angle) * radius, m_20227_(0.55D) + (f_19796_.m_188500_() - 0.5D) * 2.8D, m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.035D, 0.0D, 0.0D);
		}
		if (elapsed % 8 == 0) {
			level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.60D), m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		if (remaining <= 0) {
			completeTamedAscension(level);
		}
	}

	/**
	 * Becomes phase two at base 320 with full health and music on. Unless wandering, it then
	 * targets whoever last attacked the rescued player, or the owner, when the pet target rule
	 * allows it.
	 */
	private void completeTamedAscension(ServerLevel level) {
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, true);
		f_19804_.m_135381_(DATA_PHASE, PHASE_TWO);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
		m_21153_(m_21233_());
		f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
		f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
		f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, 0);
		m_20331_(false);
		m_6842_(false);
		m_20242_(false);
		m_21557_(false);
		attackCooldown = 36;
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);

		Player owner = null;
		if (pendingRescueOwnerUuid != null) {
			owner = level.m_7654_().m_6846_().m_11259_(pendingRescueOwnerUuid);
		}
		if (owner == null) owner = LunarTaming.getOwner(this);
		if (owner != null && owner.m_6084_() && !LunarTaming.isWandering(this)) {
			LivingEntity attacker = owner.m_21188_();
			if (attacker != null && attacker.m_6084_() && LunarTaming.isValidPetAttackTarget(this, attacker)) {
				m_6710_(attacker);
			}
		}
		pendingRescueOwnerUuid = null;

		voiceCooldownTicks = 45;
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_VOICE_ENTER_PHASE2.get(), voiceSource(), 1.04F, 1.0F);
		level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.6D), m_20189_(), 3, 0.0D, 0.0D, 0.0D, 0.0D);
		level.m_8767_(ModParticles.NEBULA_BURST.get(), m_20185_(), m_20227_(0.55D), m_20189_(), 26, 1.35D, 1.60D, 1.35D, 0.20D);
	}

	private void showRealityRewriteMessage(ServerPlayer player) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title = Component.m_237113_("Pryzene ").m_130938_(style -> style.m_131148_(teal).m_131136_(true))
				.m_7220_(Component.m_237113_("rewrites").m_130938_(style -> style.m_131148_(pink).m_131136_(true)));
		Component subtitle = Component.m_237113_("reality ").m_130938_(style -> style.m_131148_(pink))
				.m_7220_(Component.m_237113_("to save you!").m_130938_(style -> style.m_131148_(teal).m_131136_(true)));
		// Title shown only to the rescued player, with fade timings 4, 46 and 12.
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(4, 46, 12));
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(title));
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(subtitle));
	}

	/**
	 * Reverts the ascendant form to phase one at base 200; the m_21153_ call keeps the current
	 * value but no higher than m_21233_.
	 */
	private void resetTamedAscension() {
		if (!isTamedAscendant()) return;
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, false);
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		tamedAscendantGraceTicks = 0;
		f_19804_.m_135381_(DATA_PHASE, PHASE_ONE);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(200.0D);
		m_21153_(Math.min(m_21223_(), m_21233_()));
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
	}

    // Follow behaviour for a tamed Pryzene: stays put, wanders, or keeps close to its owner.
    private void tickTamedFollow() {
        if (!LunarTaming.isTamed(this)) return;
        if (LunarTaming.isWandering(this)) return;
        if (LunarTaming.isStaying(this)) {
            this.m_21573_().m_26573_();
            if (!this.isMovementLocked()) {
                this.m_20242_(false);
                Vec3 motion = this.m_20184_();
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
        // With no enemy of its own, Pryzene adopts the owner's m_21214_ target, falling back to
        // the owner's m_21188_, when it is live, allowed by the pet target rule, and within 40
        // blocks of the owner (squared 1600).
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
            tamedCombatExitTicks = TAMED_COMBAT_EXIT_BUFFER_TICKS;
        } else if (tamedCombatExitTicks > 0) {
            tamedCombatExitTicks--;
        }
        boolean inCombat = hasActiveEnemy || tamedCombatExitTicks > 0;
        // On leaving combat the field fades by one per tick, its age resets only once the fade
        // ends, the once-per-combat ascension is re-armed, and the grace counter runs down before
        // the ascension is reverted.
        if (!inCombat) {
            supportCombatTicks = 0;
            int visualTicks = getSupportFieldTicks();
            if (visualTicks > 0) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, visualTicks - 1);
            } else if (getSupportFieldAge() != 0) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, 0);
            }
            supportFieldCooldown = 0;
            emergencyUsedThisCombat = false;
            if (tamedAscendantGraceTicks > 0) {
                tamedAscendantGraceTicks--;
            } else if (isTamedAscendant()) {
                resetTamedAscension();
            }
            return;
        }

        // Capped at 12000 so the counter stays bounded in very long fights.
        supportCombatTicks = Math.min(12_000, supportCombatTicks + 1);
        int fieldVisual = getSupportFieldTicks();
        if (fieldVisual > 0) {
            if (fieldVisual < TAMED_FIELD_FADE_TICKS) {
                this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, fieldVisual + 1);
            }
            this.f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, Math.min(12_000, getSupportFieldAge() + 1));
            applySupportField(level, owner);
            return;
        }

        // The first field needs 300 in-combat ticks. Once placed, fieldVisual stays above zero, so
        // later ticks take the branch above, which ages the field and applies it.
        if (supportCombatTicks < 300) {
            return;
        }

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
        if (ownerId == null || owner == null || !owner.m_6084_()) return;
        if (f_19797_ % 10 != 0) return;
        boolean ascendant = isTamedAscendant() || isPhaseTwo();
        double radius = ascendant ? TAMED_FIELD_RADIUS_ASCENDANT : TAMED_FIELD_RADIUS;
        int amplifier = ascendant ? 1 : 0;
        AABB box = owner.m_20191_().m_82377_(radius, 4.5D, radius);
        // belongsToOwner keeps only the owner's own entities in the box. Pryzene gets the effect
        // on itself regardless of distance. The 30-tick duration outlasts the 10-tick refresh, so
        // refreshes overlap.
        for (LivingEntity ally : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!LunarTaming.belongsToOwner(ownerId, ally)) continue;
            ally.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 30, amplifier,
                    false, false, true));
        }
        m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 30, amplifier, false, false, true));
    }

    /**
     * A one-time burst when the field is placed: a ring of 60 or 72 samples at about 90% of the
     * field radius, plus four rising columns at 78% on the cardinal offsets.
     */
    private void emitSupportFieldPlacement(ServerLevel level, Player owner) {
        double cx = owner.m_20185_();
        double cy = owner.m_20186_() + 0.12D;
        double cz = owner.m_20189_();
        boolean ascendant = isTamedAscendant() || isPhaseTwo();
        double radius = ascendant ? TAMED_FIELD_RADIUS_ASCENDANT : TAMED_FIELD_RADIUS;

        level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_), ascendant ? 3.8F : 3.2F),
                cx, cy + 0.12D, cz, 2, 0.06D, 0.04D, 0.06D, 0.0D);
        level.m_8767_(ModParticles.AURORA_EXPLOSION.get(),
                cx, cy + 0.35D, cz, ascendant ? 7 : 5, 0.55D, 0.22D, 0.55D, 0.08D);

        int ringSamples = ascendant ? 72 : 60;
        for (int i = 0; i < ringSamples; i++) {
            double a = Math.PI * 2.0D * i / ringSamples;
            double r = radius * (0.9D + 0.06D * Math.sin(i * 1.7D));
            Vector3f color = auroraColor(i + f_19797_);
            double px = cx + Math.cos(a) * r;
            double pz = cz + Math.sin(a) * r;
            level.m_8767_(new StarParticleOptions(color, ascendant ? 0.34F : 0.28F),
                    px, cy + 0.05D + (i % 3) * 0.035D, pz,
                    1, Math.cos(a) * 0.025D, 0.055D, Math.sin(a) * 0.025D, 0.0D);
            if ((i & 1) == 0) {
                level.m_8767_(new GlowParticleOptions(color, ascendant ? 0.72F : 0.58F),
                        px, cy + 0.16D, pz,
                        1, Math.cos(a) * 0.018D, 0.075D + (i % 4) * 0.01D, Math.sin(a) * 0.018D, 0.0D);
            }
        }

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

    /**
     * Ten columns on the pillar circle, each with glows at 4.6 and 10.6 above the floor, emitted
     * every other tick.
     */
    private void tickDomainAuroraBloom(ServerLevel level) {
        if (f_19797_ % 2 != 0) return;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * i / 10.0D;
            double px = domainX + Math.cos(angle) * DOMAIN_RADIUS;
            double pz = domainZ + Math.sin(angle) * DOMAIN_RADIUS;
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
        Vec3 side = horizontal.m_82556_() < 0.0001
                ? new Vec3(1.0, 0.0, 0.0)
                : horizontal.m_82541_().m_82524_((float) (Math.PI / 2.0));
        double x = Mth.m_14139_(t, start.f_82479_, end.f_82479_);
        double y = Mth.m_14139_(t, start.f_82480_, end.f_82480_) - Math.sin(Math.PI * t) * sag;
        double z = Mth.m_14139_(t, start.f_82481_, end.f_82481_);
        double wave = Math.sin(t * Math.PI * 2.0D + time * 0.055D + phase) * sway
                * Math.sin(Math.PI * t);
        return new Vec3(x + side.f_82479_ * wave, y, z + side.f_82481_ * wave);
    }

    // Seeded aurora ribbons inside the domain; anything touching one is slowed and set on aurora fire.
    private void tickAuroraLattice(ServerLevel level) {
        // Runs only every 5 ticks and only for a wild phase-two boss with an active domain.
        if (!isPhaseTwo() || !isDomainActive() || LunarTaming.isTamed(this) || (f_19797_ % 5) != 0) return;
        // A fresh Random from the synced seed regenerates the same 12 segments on every call; only
        // their sway and bob change with the tick count.
        Random seeded = new Random(getDomainSeed() ^ 0xA17A5EEDL);
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double angle = seeded.nextDouble() * Math.PI * 2.0D;
            double radius = 5.5D + seeded.nextDouble() * 19.0D;
            double baseHeight = 4.4D + seeded.nextDouble() * 3.6D;
            double halfLen = 2.2D + seeded.nextDouble() * 2.4D;
            double phase = seeded.nextDouble() * Math.PI * 2.0D;
            double sideways = Math.sin(f_19797_ * 0.045D + phase) * 1.55D;
            double radialX = Math.cos(angle);
            double radialZ = Math.sin(angle);
            double tangentX = -radialZ;
            double tangentZ = radialX;
            double centerX = domainX + radialX * (radius + sideways);
            double centerZ = domainZ + radialZ * (radius + sideways);
            double centerY = domainY + baseHeight + Math.sin(f_19797_ * 0.018D + phase) * 0.18D;
            double x0 = centerX - tangentX * halfLen;
            double x1 = centerX + tangentX * halfLen;
            double z0 = centerZ - tangentZ * halfLen;
            double z1 = centerZ + tangentZ * halfLen;
            // The hit box is the segment's footprint padded 0.58 on each side, from 0.55 below to
            // 0.72 above its center height.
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

    /**
     * Strikes are spread evenly around the target with jitter, 2.4 to 8.4 blocks out (to 9.9 in
     * phase two), on ground found by scanning down from 4 above the target. Each gets its own
     * delay of 28 to 85 ticks, or 20 to 61 in phase two, so the strikes land staggered.
     */
    private void spawnLightningField(ServerLevel level, LivingEntity target) {
        int strikeCount = isPhaseTwo() ? 8 : 5;
        for (int i = 0; i < strikeCount; i++) {
            double angle = Math.PI * 2.0D * i / strikeCount + f_19796_.m_188500_() * 0.55D;
            double radius = 2.4D + f_19796_.m_188500_() * (isPhaseTwo() ? 7.5D : 6.0D);
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            double y = findGroundY(level, x, target.m_20186_() + 4.0D, z);
            AuroraLightningStrike strike = ModEntities.AURORA_LIGHTNING.get().m_20615_(level);
            if (strike != null) {
                double telegraphLift = isDomainActive() ? 0.18D : 0.02D;
                strike.m_7678_(x, y + telegraphLift, z, 0.0F, 0.0F);
                int delay = (isPhaseTwo() ? 20 : 28) + f_19796_.m_188503_(isPhaseTwo() ? 42 : 58);
                strike.configure(this, delay);
                level.m_7967_(strike);
            }
        }
    }

    /**
     * Counts only living guards whose summoner UUID is this boss within 512 blocks; it gates the
     * summon attack and feeds the cap check.
     */
    private List<Celestialborn> getPryzeneCelestialborns(ServerLevel level) {
        return level.m_6443_(Celestialborn.class, m_20191_().m_82400_(512.0D), born -> {
            UUID summoner = born.getGuardSummonerUUID();
            return born.m_6084_() && born.isGuard() && summoner != null && summoner.equals(m_20148_());
        });
    }

    /**
     * Searches 160 out horizontally and 48 vertically, wider than any spawn radius, so
     * far-deployed crystals still count.
     */
    private boolean hasOwnedCrystalHideCrystals(ServerLevel level) {
        AABB search = m_20191_().m_82377_(160.0D, 48.0D, 160.0D);
        return !level.m_6443_(AuroraCrystalHideCrystal.class, search,
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)).isEmpty();
    }

    // Keeps only the youngest summons up to the cap and discards the rest.
    private void enforceCelestialbornCap(ServerLevel level) {
        int cap = isPhaseTwo() ? 3 : 2;
        List<Celestialborn> summons = getPryzeneCelestialborns(level);
        // Sorts by f_19797_ from highest to lowest and discards every entry past the cap. Example:
        // four guards in phase two with cap 3 discard the one with the lowest f_19797_.
        summons.sort((a, b) -> Integer.compare(b.f_19797_, a.f_19797_));
        for (int i = cap; i < summons.size(); i++) {
            summons.get(i).m_146870_();
        }
    }

    /**
     * Summons the full cap only when none exist. Each guard goes 2.2 blocks out at an even angle
     * from the boss's yaw and 2.4 up, and a spot that fails m_45756_ is skipped. The voice and
     * burst play only if at least one joined the level.
     */
    private void summonCelestialborns(ServerLevel level, @Nullable LivingEntity target) {
        int cap = isPhaseTwo() ? 3 : 2;
        List<Celestialborn> existing = getPryzeneCelestialborns(level);
        if (!existing.isEmpty()) return;
        int toSummon = cap;
        int lifetime = isPhaseTwo() ? 480 : 400;
        int spawnedCount = 0;
        for (int i = 0; i < toSummon; i++) {
            Celestialborn born = ModEntities.CELESTIALBORN.get().m_20615_(level);
            if (born == null) continue;
            // existing is always empty here, so the angle reduces to the yaw plus i over cap of a
            // full turn.
            double angle = Math.toRadians(this.m_146908_()) + Math.PI * 2.0D * (existing.size() + i) / Math.max(1, cap);
            double x = m_20185_() + Math.cos(angle) * 2.2D;
            double z = m_20189_() + Math.sin(angle) * 2.2D;
            BlockPos pos = BlockPos.m_274561_(x, m_20186_(), z);
            born.m_7678_(x, m_20186_() + 2.4D, z, m_146908_(), 0.0F);
            if (!level.m_45756_(born, born.m_20191_())) continue;
            ForgeEventFactory.onFinalizeSpawn(born, level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            born.markAsGuard(lifetime,
                    LunarTaming.isTamed(this) ? LunarTaming.getOwnerUUID(this) : null,
                    m_20148_());
            LunarSpawner.markSummonedBy(born, LunarSpawner.SOURCE_PRYZENE);
            if (target != null) {
                born.m_6710_(target);
            }
            if (level.m_8860_(born)) {
                spawnedCount++;
            }
        }
        if (spawnedCount <= 0) return;
        playSummonVoice();
        for (int i = 0; i < 30; i++) {
            level.m_8767_(new StarParticleOptions(auroraColor(i), 0.42F),
                    m_20185_(), m_20227_(0.55D), m_20189_(), 1, 0.8D, 0.8D, 0.8D, 0.2D);
        }
    }

    /**
     * Locks the boss and starts the 126-tick countdown in both DATA_ATTACK_TICKS and
     * DATA_TRANSFORMATION_TICKS; isTransforming then sends m_8119_ into tickTransformation.
     */
    private void beginTransformation() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_20331_(true);
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_TRANSFORM);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, TRANSFORMATION_TICKS);
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, TRANSFORMATION_TICKS);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_TRANSFORM.get(), SoundSource.HOSTILE, 0.86F, 1.0F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_PHASE2_START_ACCENT.get(), SoundSource.HOSTILE, 0.14F, 1.0F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.PRYZENE_DOMAIN.get(), SoundSource.HOSTILE, 1.06F, 1.0F);
    }

    /**
     * The first 35 ticks sink slowly, with motion damped to 25% plus a small downward push. After
     * that the boss holds still while the star count grows to a cap of 18. Example: elapsed 70
     * gives 3 + 10 = 13 stars.
     */
    private void tickTransformation(ServerLevel level) {
        int remaining = getTransformationTicks() - 1;
        int elapsed = TRANSFORMATION_TICKS - remaining;
        this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, remaining);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, remaining);
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        if (elapsed < 35) {
            this.m_20256_(this.m_20184_().m_82490_(0.25D).m_82520_(0.0D, -0.035D, 0.0D));
        } else {
            this.m_20256_(Vec3.f_82478_);
            int count = Math.min(18, 3 + elapsed / 7);
            for (int i = 0; i < count; i++) {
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

        if (remaining <= 0) {
            completeTransformation(level);
        }
    }

    /**
     * Enters phase two at base 320 with full health, the ultimate re-armed and the domain created;
     * the cooldown after transforming is 82 before balancing.
     */
    private void completeTransformation(ServerLevel level) {
        f_19804_.m_135381_(DATA_PHASE, PHASE_TWO);
        if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
        f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
        m_20331_(false);
        m_6842_(false);
        crystalHideSpawned = false;
        m_20242_(false);
        m_21153_(m_21233_());
        attackCooldown = BossBalanceController.cooldown(this, ATTACK_TRANSFORM, 82);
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

    /**
     * Entities in the capture box are collected before the platform is built, then moved onto it
     * within 26.6 blocks of the center. The target player is added even from outside the box. The
     * day time is saved and pinned to 18000 within the current cycle; example: 30500 becomes
     * 42000, and collapseDomain restores the saved value.
     */
    private void createDomain(ServerLevel level) {
        domainX = m_20185_();
        domainZ = m_20189_();
        double originalY = m_20186_();
        int platformBlockY = findDomainPlatformY(level);
        domainY = platformBlockY + 1.0D;
        f_19804_.m_135381_(DATA_DOMAIN_X, (float) domainX);
        f_19804_.m_135381_(DATA_DOMAIN_Y, (float) domainY);
        f_19804_.m_135381_(DATA_DOMAIN_Z, (float) domainZ);
        f_19804_.m_135381_(DATA_DOMAIN_SEED, f_19796_.m_188502_());
        savedDomainDayTime = level.m_46468_();
        long dayBase = Math.floorDiv(level.m_46468_(), 24000L) * 24000L;
        level.m_8615_(dayBase + 18000L);
        AABB capture = new AABB(domainX - DOMAIN_RADIUS - 5.0D, originalY - 24.0D, domainZ - DOMAIN_RADIUS - 5.0D,
                domainX + DOMAIN_RADIUS + 5.0D, originalY + 28.0D, domainZ + DOMAIN_RADIUS + 5.0D);
        List<Entity> captured = new ArrayList<>(level.m_6249_(this, capture, Entity::m_6084_));
        buildDomainPlatform(level);
        domainPlayers.clear();
        for (Entity entity : captured) {
            double dx = entity.m_20185_() - domainX;
            double dz = entity.m_20189_() - domainZ;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Example: an entity 40 blocks out is scaled by 26.6 / 40 = 0.665 along the same
            // direction.
            if (distance > 26.6D) {
                double scale = 26.6D / Math.max(0.001D, distance);
                dx *= scale;
                dz *= scale;
            }
            entity.m_6021_(domainX + dx, domainY + 0.08D, domainZ + dz);
            entity.m_20256_(Vec3.f_82478_);
            if (entity instanceof ServerPlayer player && !player.m_5833_()) domainPlayers.add(player.m_20148_());
        }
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
        m_6021_(domainX, domainY + 3.1D, domainZ);
        m_20256_(Vec3.f_82478_);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, true);
        for (int i = 0; i < DOMAIN_PILLARS; i++) {
            double angle = Math.PI * 2.0D * i / (double) DOMAIN_PILLARS;
            double x = domainX + Math.cos(angle) * DOMAIN_RADIUS;
            double z = domainZ + Math.sin(angle) * DOMAIN_RADIUS;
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
        int radius = Mth.m_14165_(DOMAIN_PLATFORM_RADIUS);
        // Starts from 8 above the level's minimum, so flat or empty terrain still yields a valid
        // floor. Example: highest terrain 80 puts the platform at 103 unless the upper clamp is
        // lower.
        int highest = level.m_141937_() + 8;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radius * radius) continue;
            highest = Math.max(highest, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(domainX) + dx, Mth.m_14107_(domainZ) + dz));
        }
        int desired = highest + DOMAIN_AIR_CLEARANCE;
        return Mth.m_14045_(desired, level.m_141937_() + 8, level.m_151558_() - 20);
    }

    private void buildDomainPlatform(ServerLevel level) {
        // The disc lies one below domainY, which is the platform y plus 1, so it sits exactly at
        // the height findDomainPlatformY returned.
        int y = Mth.m_14107_(domainY) - 1;
        int radius = Mth.m_14165_(DOMAIN_PLATFORM_RADIUS);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double radiusSq = DOMAIN_PLATFORM_RADIUS * DOMAIN_PLATFORM_RADIUS;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radiusSq) continue;
            pos.m_122178_(Mth.m_14107_(domainX) + dx, y, Mth.m_14107_(domainZ) + dz);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 2);
        }
    }

    /**
     * Only blocks that are still f_50375_ are removed, so anything else placed in the disc stays.
     */
    private void clearDomainPlatform(ServerLevel level) {
        int y = Mth.m_14107_(domainY) - 1;
        int radius = Mth.m_14165_(DOMAIN_PLATFORM_RADIUS);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double radiusSq = DOMAIN_PLATFORM_RADIUS * DOMAIN_PLATFORM_RADIUS;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radiusSq) continue;
            pos.m_122178_(Mth.m_14107_(domainX) + dx, y, Mth.m_14107_(domainZ) + dz);
            if (level.m_8055_(pos).m_60713_(Blocks.f_50375_)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Re-pins the time whenever it drifts more than 400 from 18000 either way. Example: dayTime
     * 66500 has time of day 18500 and is set back to 66000.
     */
    private void tickDomain(ServerLevel level) {
        long dayTime = level.m_46468_();
        long dayBase = Math.floorDiv(dayTime, 24000L) * 24000L;
        long timeOfDay = Math.floorMod(dayTime, 24000L);
        long anchor = 18000L;
        if (timeOfDay < 17600L || timeOfDay > 18400L) level.m_8615_(dayBase + anchor);
        if (domainPlayers.isEmpty()) {
            for (ServerPlayer player : level.m_6907_()) if (player.m_6084_() && !player.m_5833_()
                    && horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), domainX, domainZ) <= DOMAIN_RADIUS * DOMAIN_RADIUS) {
                domainPlayers.add(player.m_20148_());
            }
        }
        int livingParticipants = 0;
        // Each participant who is online, in this level and passes the m_6084_ and m_5833_ checks
        // counts as living and is clamped back inside.
        for (UUID id : new HashSet<>(domainPlayers)) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_()) continue;
            livingParticipants++;
            keepInsideDomain(player);
        }
        AABB arena = new AABB(domainX - DOMAIN_RADIUS, domainY - 1.0D, domainZ - DOMAIN_RADIUS,
                domainX + DOMAIN_RADIUS, domainY + 22.0D, domainZ + DOMAIN_RADIUS);
        // Players outside the participant set who come too close are pushed out to 30.6 blocks
        // from the center at their current height.
        for (ServerPlayer player : level.m_6443_(ServerPlayer.class, arena, p -> p.m_6084_() && !p.m_5833_()
                && !domainPlayers.contains(p.m_20148_()))) {
            double d2 = horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), domainX, domainZ);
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
        // Reset comes quickly once every participant is gone: 20 ticks, or 40 when the set is
        // empty.
        if (livingParticipants == 0) {
            noLivingTargetsTicks++;
            int resetDelay = domainPlayers.isEmpty() ? 40 : 20;
            if (noLivingTargetsTicks >= resetDelay) resetEncounter(level);
        } else noLivingTargetsTicks = 0;
    }

    /**
     * Beyond 27.15 blocks the player is pulled in to 26.7; more than 1.1 below the floor puts them
     * just above it, and above 19 they are capped. The teleport runs only if something changed.
     * Example: 30 blocks out scales by 26.7 / 30 = 0.89.
     */
    private void keepInsideDomain(ServerPlayer player) {
        double dx = player.m_20185_() - domainX;
        double dz = player.m_20189_() - domainZ;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        double innerRadius = 27.15D;
        if (distance > innerRadius) {
            double scale = (innerRadius - 0.45D) / Math.max(0.001D, distance);
            x = domainX + dx * scale;
            z = domainZ + dz * scale;
        }
        if (player.m_20186_() < domainY - 1.1D) y = domainY + 0.08D;
        else if (player.m_20186_() > domainY + 19.0D) y = domainY + 19.0D;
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
        tamedAscendantGraceTicks = Math.max(tamedAscendantGraceTicks, 8);
    }

    /** Starts an owner-triggered supernova for a tamed Ascendant; returns whether it started. */
    public boolean triggerRelicSupernova(Player owner) {
        if (!(m_9236_() instanceof ServerLevel level) || !LunarTaming.isTamed(this)
                || !LunarTaming.isOwner(this, owner) || !isTamedAscendant()
                || isChargingSupernova() || isTransforming() || tamedDeathSupernovaPending) return false;
        // Any crystal hide and planet charge are torn down first, so beginSupernova starts from a
        // clean attack state.
        if (getAttackState() == ATTACK_CRYSTAL_HIDE) {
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
        f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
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
        tamedDeathSupernovaPending = true;
        if (!isPhaseTwo()) {
            f_19804_.m_135381_(DATA_PHASE, PHASE_TWO);
            f_19804_.m_135381_(DATA_TAMED_ASCENDANT, true);
            if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
        }
        // The supernova runs even when the boss was already phase two; health is kept at no less
        // than 1 until the forced death.
        m_21153_(Math.max(1.0F, m_21223_()));
        beginSupernova(level);
        f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
    }

    /**
     * A tamed boss has no domain, so the supernova center moves to the boss's current position
     * with a fresh seed. ultimateUsed is set on every path.
     */
    private void beginSupernova(ServerLevel level) {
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
        f_19804_.m_135381_(DATA_ATTACK, ATTACK_SUPERNOVA);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, SUPERNOVA_CHARGE_TICKS);
        f_19804_.m_135381_(DATA_ULTIMATE_TICKS, SUPERNOVA_CHARGE_TICKS);
        m_20331_(true);
        m_21573_().m_26573_();
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_SUPERNOVA_CHARGE.get(), SoundSource.HOSTILE, 1.42F, 1.0F);
    }

    /**
     * The boss flies toward the point 3 above the center at up to 0.42 per tick, slowing near it
     * at 12% of the gap; example: 2 blocks away gives 0.24. The voice plays at elapsed 12 and
     * overrides the voice cooldown.
     */
    private void tickSupernova(ServerLevel level) {
        int remaining = getUltimateTicks() - 1;
        f_19804_.m_135381_(DATA_ULTIMATE_TICKS, remaining);
        f_19804_.m_135381_(DATA_ATTACK_TICKS, remaining);
        m_20242_(true);
        m_21573_().m_26573_();
        Vec3 center = new Vec3(domainX, domainY + 3.0D, domainZ);
        Vec3 difference = center.m_82546_(m_20182_());
        if (difference.m_82556_() > 0.35D) m_20256_(difference.m_82541_().m_82490_(Math.min(0.42D, difference.m_82553_() * 0.12D)));
        else m_20256_(Vec3.f_82478_);
        int elapsed = SUPERNOVA_CHARGE_TICKS - remaining;
        if (elapsed == 12) {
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

    /**
     * t runs from 0 to 1 over the charge. Streams grow from 9 to 27 per tick, nebula mist starts
     * after 55, and rings pulse every 10 ticks after 92, reaching radius 15.18 at 150. Count 0
     * with speed 1.0 sends each velocity as a direction.
     */
    private void emitSupernovaChargeSpectacle(ServerLevel level, int elapsed) {
        double t = Mth.m_14008_(elapsed / (double) SUPERNOVA_CHARGE_TICKS, 0.0, 1.0);
        double coreX = this.m_20185_();
        double coreY = this.m_20186_() + 2.35;
        double coreZ = this.m_20189_();
        int streamCount = 9 + (int) (t * 18.0);

        for (int i = 0; i < streamCount; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0 + elapsed * 0.035;
            double outer = 8.0 + this.f_19796_.m_188500_() * 19.0;
            double px = this.domainX + Math.cos(angle) * outer;
            double py = this.domainY + 0.18 + this.f_19796_.m_188500_() * 0.55;
            double pz = this.domainZ + Math.sin(angle) * outer;
            Vector3f color = auroraColor(elapsed + i * 5);

            Vec3 toward = new Vec3(coreX - px, coreY - py, coreZ - pz);
            Vec3 velocity = toward.m_82556_() < 1.0E-5
                ? Vec3.f_82478_
                : toward.m_82541_().m_82490_(0.30 + t * 0.24);

            level.m_8767_(
                new StarParticleOptions(color, 0.24F + (float) t * 0.34F),
                px, py, pz, 0,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0
            );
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

        if (elapsed > 55 && elapsed % 3 == 0) {
            int mist = 2 + (int) (t * 4.0);
            level.m_8767_(
                ModParticles.NEBULA_BURST.get(), coreX, coreY, coreZ,
                mist, 0.65 + t * 1.35, 0.55 + t * 0.90, 0.65 + t * 1.35, 0.025
            );
        }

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

    /**
     * Four shells of radius 6.5, 12.8, 19.1 and 25.4 with 64, 82, 100 and 118 samples. phi comes
     * from the asin of a value within 0.72 of zero, which keeps points away from the poles, and
     * heights are flattened to 62%.
     */
    private void emitSupernovaDetonationParticles(ServerLevel level) {
        double cx = this.domainX;
        double cy = this.domainY + 3.0;
        double cz = this.domainZ;
        level.m_8767_(ModParticles.NEBULA_BURST.get(), cx, cy, cz, 72, 4.8, 3.6, 4.8, 0.18);
        level.m_8767_(ModParticles.NEBULA_BURST.get(), cx, cy, cz, 54, 8.0, 5.2, 8.0, 0.28);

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

    /**
     * age is 26 minus the flash ticks, so the ring grows 1.28 per tick from 3, capped at
     * DOMAIN_RADIUS. Example: flash 16 gives age 10 and radius 15.8.
     */
    private void emitSupernovaAftermath(ServerLevel level, int flashTicks) {
        int age = 26 - flashTicks;
        if (age < 0 || age > 25) {
            return;
        }

        double cx = this.domainX;
        double cy = this.domainY + 3.0;
        double cz = this.domainZ;
        double radius = Math.min(DOMAIN_RADIUS, 3.0 + age * 1.28);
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
                ModParticles.NEBULA_BURST.get(), cx, cy, cz,
                8, radius * 0.38, 3.0, radius * 0.38, 0.08
            );
        }
    }

    /**
     * Wild: each living participant in this level loses 75% of m_21233_ but keeps at least 1, and
     * gets a grace timestamp 70 ticks ahead plus aurora fire. Tamed: only death or relic
     * supernovas hit others within 20 blocks, scaled by distance. The death path then keeps
     * m_20331_ set with a 9999 cooldown until m_8119_ finishes it.
     */
    private void detonateSupernova(ServerLevel level) {
        level.m_6263_(
            null,
            this.domainX,
            this.domainY + 2.0,
            this.domainZ,
            ModSounds.PRYZENE_SUPERNOVA.get(),
            SoundSource.HOSTILE,
            4.25F,
            0.92F
        );
        level.m_8767_(ParticleTypes.f_123747_, this.domainX, this.domainY + 3.0, this.domainZ, 12, 0.0, 0.0, 0.0, 0.0);
        emitSupernovaDetonationParticles(level);

        if (!LunarTaming.isTamed(this)) {
            for (UUID id : this.domainPlayers) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                if (player != null && player.m_9236_() == level && player.m_6084_() && !player.m_5833_()) {
                    float damage = player.m_21233_() * 0.75F;
                    player.m_21153_(Math.max(1.0F, player.m_21223_() - damage));
                    player.getPersistentData().m_128356_("PryzeneSupernovaGraceUntil", level.m_46467_() + 70L);
                    AuroraFireEffect.inflict(player, 48, 1, this);
                }
            }
        } else if (this.tamedDeathSupernovaPending || this.tamedRelicSupernova) {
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
                double distance = Math.sqrt(victim.m_20275_(this.domainX, this.domainY + 2.0, this.domainZ));
                if (distance > blastRadius) {
                    continue;
                }
                // Example: a victim at 100 standing 10 blocks out gives scale 1.08 - 0.175 = 0.905
                // and damage (40 + 24) × 0.905 = 57.92 before balancing.
                float scale = (float) Mth.m_14008_(1.08 - distance / blastRadius * 0.35, 0.72, 1.0);
                float damage = (victim.m_21223_() * 0.40F + 24.0F) * scale;
                victim.f_19802_ = 0;
                DamageSource supernovaSource =
                    this.m_269291_().m_269104_(this, this);
                if (OverjoyedManager.hurtBypassingDamageReduction(victim, supernovaSource, BossBalanceController.damage(this, ATTACK_SUPERNOVA, damage))) {
                    AuroraFireEffect.inflict(victim, 120, 1, this);
                }
            }
        }
        this.tamedRelicSupernova = false;

        this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, 26);
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
        this.m_20331_(this.tamedDeathSupernovaPending);
        this.m_20242_(false);
        this.attackCooldown = this.tamedDeathSupernovaPending ? 9999 : BossBalanceController.cooldown(this, ATTACK_SUPERNOVA, 82);
    }
    /**
     * Called from tickDomain when no participant remains: restores phase one at base 200 with full
     * health, clears every attack and timer, and re-arms the ultimate, so the fight starts over
     * from before the transformation.
     */
    private void resetEncounter(ServerLevel level) {
        collapseDomain(true);
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_ONE);
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(200.0);
        }
        this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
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
        this.attackCooldown = 95;
        this.combatWarmup = 30;
        this.combatMusicTicks = 0;
        this.voiceCooldownTicks = 0;
        this.noLivingTargetsTicks = 0;
        syncBossPresentation();
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 0.35F, 0.72F);
    }

    /**
     * With no stored center (x and z both zero) the cleanup box centers on the boss. Pillars,
     * strikes and hide crystals in the box are removed regardless of owner, but planets only if
     * m_19749_ is this boss. Guard removal covers summons of this boss within 192. On a client
     * level only the flag is cleared.
     */
    private void collapseDomain(boolean removeGuards) {
        boolean hadDomain = isDomainActive();
        if (this.m_9236_() instanceof ServerLevel level) {
            double cx = this.domainX == 0.0 && this.domainZ == 0.0 ? this.m_20185_() : this.domainX;
            double cy = this.domainY == 0.0 ? this.m_20186_() : this.domainY;
            double cz = this.domainZ == 0.0 && this.domainX == 0.0 ? this.m_20189_() : this.domainZ;
            AABB cleanup = new AABB(
                cx - DOMAIN_RADIUS - 8.0, cy - 12.0, cz - DOMAIN_RADIUS - 8.0,
                cx + DOMAIN_RADIUS + 8.0, cy + 26.0, cz + DOMAIN_RADIUS + 8.0
            );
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
                // Entities are gathered before the platform is cleared, then set onto the
                // heightmap surface measured after removal, so they land on the terrain below
                // instead of the vanished disc.
                List<Entity> returning =
                    new ArrayList<>(level.m_6249_(this, cleanup, Entity::m_6084_));
                clearDomainPlatform(level);
                for (Entity entity : returning) {
                    int ground = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.m_14107_(entity.m_20185_()),
                        Mth.m_14107_(entity.m_20189_())
                    );
                    entity.m_6021_(entity.m_20185_(), ground + 0.08, entity.m_20189_());
                    entity.m_20256_(Vec3.f_82478_);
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

            // The saved day time is restored once and then marked absent, so a second collapse
            // leaves the time alone.
            if (this.savedDomainDayTime != Long.MIN_VALUE) {
                level.m_8615_(this.savedDomainDayTime);
                this.savedDomainDayTime = Long.MIN_VALUE;
            }
            if (removeGuards) {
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
            this.f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
        }
    }

    private SoundSource voiceSource() {
        return LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
    }

    /**
     * Returns false without playing while the cooldown runs, so overlapping triggers are dropped
     * rather than queued.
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
     * Ignores and overwrites the cooldown; the death lines and the phase-one lightning lines use
     * it.
     */
    private void playForcedVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        this.voiceCooldownTicks = durationWithPaddingTicks;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, source, 0.90F, 1.0F);
    }

    /**
     * Avoids the last pick and, with more than two variants, the one before it as well. Example: 5
     * variants with recent 2 and previous 4 leave 0, 1 and 3. With two variants it alternates
     * strictly; the fallback lists cover the case where exclusion leaves nothing.
     */
    private int chooseVoiceVariant(int category, int variantCount) {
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
        this.previousVoiceChoices[category] = this.recentVoiceChoices[category];
        this.recentVoiceChoices[category] = pick;
        return pick;
    }

    /**
     * Tamed and wild lists share the VOICE_IDLE history, so after taming the stored indexes point
     * into the longer 12-entry list.
     */
    private void playIdleVoice() {
        SoundSource source = voiceSource();
        if (LunarTaming.isTamed(this)) {
            switch (chooseVoiceVariant(VOICE_IDLE, 12)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE1.get(), 89, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE2.get(), 66, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE3.get(), 72, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, source);
                case 4 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE7.get(), 128, source);
                case 5 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE1.get(), 81, source);
                case 6 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE2.get(), 68, source);
                case 7 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE3.get(), 85, source);
                case 8 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE4.get(), 105, source);
                case 9 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE5.get(), 87, source);
                case 10 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE6.get(), 96, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_IDLE_SHARED.get(), 49, source);
            }
            return;
        }
        switch (chooseVoiceVariant(VOICE_IDLE, 5)) {
            case 0 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE1.get(), 89, source);
            case 1 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE2.get(), 66, source);
            case 2 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE3.get(), 72, source);
            case 3 -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, source);
            default -> playVoice(ModSounds.PRYZENE_VOICE_IDLE7.get(), 128, source);
        }
    }

    private void playHurtVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_HURT, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_HURT1.get(), 46, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_HURT2.get(), 35, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_HURT_ASCENDANT.get(), 41, source);
            }
        } else {
            switch (chooseVoiceVariant(VOICE_HURT, 2)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_HURT1.get(), 46, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_HURT2.get(), 35, source);
            }
        }
    }

    private void playDeathVoice() {
        if (LunarTaming.isTamed(this)) {
            playForcedVoice(ModSounds.PRYZENE_VOICE_TAMED_DEATH.get(), 47, voiceSource());
            Player owner = LunarTaming.getOwner(this);
            if (owner != null) {
                TextColor teal = TextColor.m_131266_(0x63F4E5);
                TextColor pink = TextColor.m_131266_(0xFF67D8);
                Component farewell = Component.m_237113_("See you tomorrow, ")
                        .m_130938_(style -> style.m_131148_(teal))
                        .m_7220_(owner.m_7755_().m_6881_()
                        .m_130938_(style -> style.m_131148_(pink).m_131136_(true)))
                        .m_7220_(Component.m_237113_("...")
                        .m_130938_(style -> style.m_131148_(teal)));
                owner.m_213846_(farewell);
            }
        } else {
            playForcedVoice(ModSounds.PRYZENE_VOICE_DEATH.get(), 58, voiceSource());
        }
    }

    public void onEnemyKilled() {
        SoundSource source = voiceSource();
        if (LunarTaming.isTamed(this)) {
            switch (chooseVoiceVariant(VOICE_KILL, 7)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_KILL1.get(), 48, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_KILL5.get(), 72, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL1.get(), 85, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL2.get(), 54, source);
                case 4 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL6.get(), 61, source);
                case 5 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL8.get(), 82, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL_SHARED.get(), 49, source);
            }
        } else {
            switch (chooseVoiceVariant(VOICE_KILL, 2)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_KILL1.get(), 48, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_KILL5.get(), 72, source);
            }
        }
    }

    private void playArrowShotVoice() {
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_ARROW_SHOT, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_SHOT2.get(), 37, voiceSource());
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT1.get(), 35, voiceSource());
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY_FORM.get(), 67, voiceSource());
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY6.get(), 46, voiceSource());
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY7.get(), 25, voiceSource());
            }
        } else {
            switch (chooseVoiceVariant(VOICE_ARROW_SHOT, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT1.get(), 35, voiceSource());
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT3.get(), 43, voiceSource());
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY_FORM.get(), 67, voiceSource());
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY6.get(), 46, voiceSource());
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY7.get(), 25, voiceSource());
            }
        }
    }

    private void playArrowRainVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_ARROW_RAIN, 4)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN1.get(), 50, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN2.get(), 60, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN4.get(), 76, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN1.get(), 46, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN1.get(), 50, source);
            }
        } else {
            switch (chooseVoiceVariant(VOICE_ARROW_RAIN, 4)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN1.get(), 46, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN3.get(), 70, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN4.get(), 42, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN7.get(), 60, source);
            }
        }
    }

    private void playPlanetThrowVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_PLANET_THROW, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_PLANET_THROW3.get(), 89, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_PLANET_THROW6.get(), 73, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW1.get(), 50, source);
            }
        } else {
            switch (chooseVoiceVariant(VOICE_PLANET_THROW, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW1.get(), 50, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW2.get(), 44, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW7.get(), 72, source);
            }
        }
    }

    private void playLightningVoice() {
        SoundSource source = voiceSource();
        // Phase two picks randomly through the variant history; phase one plays forced lines, so
        // it interrupts any line already playing.
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_LIGHTNING, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING2.get(), 49, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING5.get(), 86, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING6.get(), 76, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING_NEW.get(), 42, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_LIGHTNING_ANY_WISH.get(), 49, source);
            }
        } else {
            // Phase one cycles through its lightning lines in a fixed order
            int next = (lastPlayedPhaseOneLightning + 1) % 3;
            if (next == 0) {
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING1.get(), 69, source);
            } else if (next == 1) {
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING5.get(), 62, source);
            } else {
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING_ANY_WISH.get(), 49, source);
            }
            lastPlayedPhaseOneLightning = next;
        }
    }

    private void playSummonVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(VOICE_SUMMON, 7)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON1.get(), 74, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON2.get(), 70, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON3.get(), 67, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON4.get(), 42, source);
                case 4 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON6.get(), 74, source);
                case 5 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON7.get(), 76, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON_ANY.get(), 70, source);
            }
        } else {
            switch (chooseVoiceVariant(VOICE_SUMMON, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON1.get(), 66, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON2.get(), 48, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON3.get(), 45, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON8.get(), 70, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON_ANY.get(), 70, source);
            }
        }
    }

    private void playCrystalHideVoice() {
        switch (chooseVoiceVariant(VOICE_CRYSTAL, 2)) {
            case 0 -> playVoice(ModSounds.PRYZENE_VOICE_CRYSTAL1.get(), 126, voiceSource());
            default -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, voiceSource());
        }
    }

    private void playTamedCrystalVoice() {
        switch (chooseVoiceVariant(VOICE_CRYSTAL, 2)) {
            case 0 -> playVoice(ModSounds.PRYZENE_VOICE_CRYSTAL1_TAMED.get(), 126, SoundSource.NEUTRAL);
            default -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_TAMED.get(), 83, SoundSource.NEUTRAL);
        }
    }

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        return null; // handled by playIdleVoice()
    }

    @Override
    public void m_8032_() {
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (isTransforming() || isChargingSupernova() || this.getAttackState() != ATTACK_NONE) {
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            return;
        }

        playIdleVoice();
    }

    @Override
    public float m_6100_() {
        return 1.0F;
    }

    @Override
    public int m_8100_() {
        return 220;
    }

    @Override
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null; // handled by playHurtVoice()
    }

    /**
     * Scans up to 28 blocks down from startY for the first block whose shape is not empty and
     * returns the height just above it; with nothing found it returns startY minus 4.
     */
    private double findGroundY(ServerLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int iy = Mth.m_14107_(startY);
        for (int down = 0; down < 28; down++) {
            cursor.m_122178_(Mth.m_14107_(x), iy - down, Mth.m_14107_(z));
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return cursor.m_123342_() + 1.0D;
            }
        }
        return startY - 4.0D;
    }

    /**
     * Squared XZ distance; callers compare it against squared radii to avoid a square root.
     */
    private static double horizontalDistanceSqr(double x1, double z1, double x2, double z2) {
        double dx = x1 - x2;
        double dz = z1 - z2;
        return dx * dx + dz * dz;
    }

    /**
     * Unit XZ vector from the center to the point. A point exactly at the center gets +X, so
     * callers always receive a direction.
     */
    private static Vec3 horizontalDirection(double x, double z, double cx, double cz) {
        Vec3 v = new Vec3(x - cx, 0.0D, z - cz);
        return v.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : v.m_82541_();
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.m_21153_(this.m_21233_());
        markPendingSpawnEffects();
        return data;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("PryzenePhase", this.getPhase());
        tag.m_128379_("PryzeneUltimateUsed", ultimateUsed);
        tag.m_128379_("PryzeneDomain", isDomainActive());
        tag.m_128347_("PryzeneDomainX", domainX);
        tag.m_128347_("PryzeneDomainY", domainY);
        tag.m_128347_("PryzeneDomainZ", domainZ);
        tag.m_128405_("PryzeneDomainSeed", this.getDomainSeed());
        if (savedDomainDayTime != Long.MIN_VALUE) {
            tag.m_128356_("PryzeneSavedDayTime", savedDomainDayTime);
        }
        Vec3 planetCenter = this.getPlanetChargeCenter();
        tag.m_128347_("PryzenePlanetX", planetCenter.f_82479_);
        tag.m_128347_("PryzenePlanetY", planetCenter.f_82480_);
        tag.m_128347_("PryzenePlanetZ", planetCenter.f_82481_);
        tag.m_128405_("PryzenePlanetVariant", this.getPlanetChargeVariant());
        tag.m_128405_("PryzeneVoiceCooldown", voiceCooldownTicks);
        tag.m_128405_("PryzeneCrystalHideCooldown", crystalHideCooldown);
        tag.m_128405_("PryzeneWeakenedTicks", weakenedTicks);
        tag.m_128405_("PryzeneSupportFieldCooldown", supportFieldCooldown);
        tag.m_128405_("PryzeneSupportCombatTicks", supportCombatTicks);
        tag.m_128405_("PryzeneTamedCombatExitTicks", tamedCombatExitTicks);
        tag.m_128379_("PryzeneTamedAscendant", isTamedAscendant());
        tag.m_128379_("PryzeneEmergencyUsed", emergencyUsedThisCombat);
        tag.m_128356_("PryzeneTamedRescueCooldownUntil", tamedRescueCooldownUntil);
        tag.m_128405_("PryzeneTamedAscendantGrace", tamedAscendantGraceTicks);
        tag.m_128379_("PryzeneTamedDeathSupernova", tamedDeathSupernovaPending);
        tag.m_128379_("PryzeneTamedRelicSupernova", tamedRelicSupernova);
        LunarTaming.writePetSaveData(this, tag);
    }

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Any saved phase other than 2 is treated as phase 1.
		int savedPhase = tag.m_128451_("PryzenePhase");
		this.f_19804_.m_135381_(DATA_PHASE, savedPhase == PHASE_TWO ? PHASE_TWO : PHASE_ONE);
		this.ultimateUsed = tag.m_128471_("PryzeneUltimateUsed");
		// A saved domain flag is honored only when the restored phase is two.
		this.f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, tag.m_128471_("PryzeneDomain") && isPhaseTwo());
		this.domainX = tag.m_128459_("PryzeneDomainX");
		this.domainY = tag.m_128459_("PryzeneDomainY");
		this.domainZ = tag.m_128459_("PryzeneDomainZ");
		this.f_19804_.m_135381_(DATA_DOMAIN_X, (float) domainX);
		this.f_19804_.m_135381_(DATA_DOMAIN_Y, (float) domainY);
		this.f_19804_.m_135381_(DATA_DOMAIN_Z, (float) domainZ);
		this.f_19804_.m_135381_(DATA_DOMAIN_SEED, tag.m_128441_("PryzeneDomainSeed") ? tag.m_128451_("PryzeneDomainSeed") : this.f_19796_.m_188502_());
		this.savedDomainDayTime = tag.m_128441_("PryzeneSavedDayTime") ? tag.m_128454_("PryzeneSavedDayTime") : Long.MIN_VALUE;
		this.f_19804_.m_135381_(DATA_PLANET_X, tag.m_128441_("PryzenePlanetX") ? (float) tag.m_128459_("PryzenePlanetX") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_Y, tag.m_128441_("PryzenePlanetY") ? (float) tag.m_128459_("PryzenePlanetY") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_Z, tag.m_128441_("PryzenePlanetZ") ? (float) tag.m_128459_("PryzenePlanetZ") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_VARIANT, tag.m_128441_("PryzenePlanetVariant") ? tag.m_128451_("PryzenePlanetVariant") : 0);
		this.voiceCooldownTicks = Math.max(0, tag.m_128451_("PryzeneVoiceCooldown"));
		this.crystalHideCooldown = Math.max(0, tag.m_128451_("PryzeneCrystalHideCooldown"));
		this.weakenedTicks = Math.max(0, tag.m_128451_("PryzeneWeakenedTicks"));
		this.supportFieldCooldown = Math.max(0, tag.m_128451_("PryzeneSupportFieldCooldown"));
		this.supportCombatTicks = Math.max(0, tag.m_128451_("PryzeneSupportCombatTicks"));
		this.tamedCombatExitTicks = Math.max(0, tag.m_128451_("PryzeneTamedCombatExitTicks"));
		this.f_19804_.m_135381_(DATA_TAMED_ASCENDANT, tag.m_128471_("PryzeneTamedAscendant"));
		this.emergencyUsedThisCombat = tag.m_128471_("PryzeneEmergencyUsed");
		this.tamedRescueCooldownUntil = tag.m_128454_("PryzeneTamedRescueCooldownUntil");
		this.tamedAscendantGraceTicks = Math.max(0, tag.m_128451_("PryzeneTamedAscendantGrace"));
		this.tamedDeathSupernovaPending = tag.m_128471_("PryzeneTamedDeathSupernova");
		this.tamedRelicSupernova = tag.m_128471_("PryzeneTamedRelicSupernova");
		this.f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		LunarTaming.readPetSaveData(this, tag);
		double savedMax = getPhase() == PHASE_TWO ? 320.0D : 200.0D;
		if (this.m_21051_(Attributes.f_22276_) != null) {
			this.m_21051_(Attributes.f_22276_).m_22100_(savedMax);
		}
		// Transient attack and cinematic state is not restored from saves.
		this.f_19804_.m_135381_(DATA_ATTACK, ATTACK_NONE);
		this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
		this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
		this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, 0);
		this.m_20331_(false);
		this.m_6842_(false);
		this.m_20242_(false);
	}

	/**
	 * Movement goal while a live target exists: it hovers above the target under a ceiling, dashes
	 * to random points around it on a cooldown, and orbits the planet anchor while a planetary
	 * crush charges. Tuning values come from LiveVariableController with the defaults shown.
	 */
	private static final class RadiantHoverGoal extends Goal {
		// Phase I combat height is capped relative to the ground near the target and to the target itself.
		private static final double PHASE_ONE_MAX_HEIGHT_ABOVE_GROUND = 9.0D;
		private static final double PHASE_ONE_MAX_HEIGHT_ABOVE_TARGET = 5.5D;

		private final Pryzene pryzene;
		private int dashCooldown;
		private int dashTicks;
		@Nullable
		private Vec3 dashDestination;

		private RadiantHoverGoal(Pryzene pryzene) {
			this.pryzene = pryzene;
			// Claims the move, look and jump flags, so lower-priority goals using them cannot run
			// at the same time.
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity target = pryzene.m_5448_();
			return target != null
					&& target.m_6084_()
					&& !pryzene.isMovementLocked()
					&& !LunarTaming.isStaying(pryzene)
					&& (!LunarTaming.isTamed(pryzene) || LunarTaming.isValidPetAttackTarget(pryzene, target));
		}

		@Override
		public boolean m_8045_() {
			// Re-evaluates the start test each tick, so a new lock, a stay order or a lost target
			// ends the goal.
			return this.m_8036_();
		}

		@Override
		public boolean m_183429_() {
			return true;
		}

		@Override
		public void m_8056_() {
			pryzene.m_21573_().m_26573_();
			pryzene.m_20242_(true);
			this.dashCooldown = pryzene.isPhaseTwo() ? 10 : 17;
		}

		@Override
		public void m_8041_() {
			if (!pryzene.isMovementLocked()) {
				pryzene.m_20242_(false);
			}
			this.dashTicks = 0;
			this.dashDestination = null;
		}

		@Override
		public void m_8037_() {
			LivingEntity target = pryzene.m_5448_();
			if (target == null) {
				return;
			}

			pryzene.m_21573_().m_26573_();
			// While the supernova planet is charging, orbit it instead of dashing.
			boolean nurturingPlanet = pryzene.getAttackState() == ATTACK_PLANETARY_CRUSH
					&& pryzene.getAttackTicks() > 21;
			if (nurturingPlanet) {
				dashTicks = 0;
				dashDestination = null;
				tickPlanetOrbit(target);
				return;
			}

			facePoint(target.m_146892_());
			pryzene.m_21563_().m_24960_(target, 90.0F, 70.0F);

			if (dashTicks > 0 && dashDestination != null) {
				Vec3 delta = dashDestination.m_82546_(pryzene.m_20182_());
				if (delta.m_82556_() < 0.55D) {
					finishDash();
				} else {
					// The velocity points at the destination at dashSpeed, with horizontal parts
					// boosted 3% and the vertical damped to 45% plus a sine arc, clamped to 0.22
					// either way. The dash ends within about 0.74 blocks (squared 0.55) or when
					// dashTicks runs out.
					double dashSpeed = pryzene.isPhaseTwo()
							? LiveVariableController.get(pryzene, "dash_speed_p2", 1.02F)
							: LiveVariableController.get(pryzene, "dash_speed_p1", 0.82F);
					Vec3 velocity = delta.m_82541_().m_82490_(dashSpeed);
					int dashDuration = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_duration_p2" : "dash_duration_p1", pryzene.isPhaseTwo() ? 7 : 9);
					// Example in phase one with 9 dash ticks and dashTicks 5: progress is 1 - 5/9
					// = 0.44, so the arc is sin(0.44π) × 0.10, about 0.098.
					double arc = Math.sin((1.0D - dashTicks / (double) Math.max(1, dashDuration)) * Math.PI) * 0.10D;
					velocity = new Vec3(velocity.f_82479_ * 1.03D, Mth.m_14008_(velocity.f_82480_ * 0.45D + arc, -0.22D, 0.22D), velocity.f_82481_ * 1.03D);
					pryzene.m_20256_(velocity);
					facePoint(target.m_146892_());
					pryzene.m_21563_().m_24960_(target, 90.0F, 70.0F);
					if (pryzene.m_9236_() instanceof ServerLevel level) {
						level.m_8767_(new StarParticleOptions(auroraColor(pryzene.f_19797_), 0.25F),
								pryzene.m_20185_(), pryzene.m_20227_(0.55D), pryzene.m_20189_(),
								pryzene.isPhaseTwo() ? 5 : 3, 0.30D, 0.45D, 0.30D, 0.04D);
					}
					if (--dashTicks <= 0) {
						finishDash();
					}
				}
				return;
			}

			pryzene.m_21563_().m_24960_(target, 55.0F, 45.0F);
			// Post-decrement, so a dash starts when the cooldown was already 0 or below. A failed
			// search retries after 10 ticks. Default cooldowns after a dash are 31 plus 0 to 15 in
			// phase one and 20 plus 0 to 15 in phase two.
			if (dashCooldown-- <= 0) {
				if (chooseDestination(target)) {
					dashTicks = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_duration_p2" : "dash_duration_p1", pryzene.isPhaseTwo() ? 7 : 9);
					int base = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_cooldown_p2" : "dash_cooldown_p1", pryzene.isPhaseTwo() ? 20 : 31);
					int randomRange = LiveVariableController.getInt(pryzene, "dash_cooldown_random", 16);
					dashCooldown = base + (randomRange <= 0 ? 0 : pryzene.f_19796_.m_188503_(randomRange));
					if (pryzene.m_9236_() instanceof ServerLevel level) {
						level.m_6263_(null, pryzene.m_20185_(), pryzene.m_20186_(), pryzene.m_20189_(), ModSounds.PRYZENE_DASH.get(),
								SoundSource.HOSTILE, 0.72F, pryzene.isPhaseTwo() ? 1.08F : 1.0F);
					}
					return;
				} else {
					dashCooldown = 10;
				}
			}

			// Example in phase one: a target at y 64 gives a desired 66.8 unless the ceiling is
			// lower. From 3 blocks below, the vertical step is 0.24 plus wobble, clamped to 0.17.
			double desiredY = target.m_20186_() + (pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "hover_height_p2", 3.5F)
					: LiveVariableController.get(pryzene, "hover_height_p1", 2.8F));
			desiredY = Math.min(desiredY, getCombatCeilingY(target));
			double yDelta = desiredY - pryzene.m_20186_();
			double vertical = yDelta * 0.08D + Math.sin(pryzene.f_19797_ * 0.10D) * 0.025D;
			vertical = Mth.m_14008_(vertical, -0.20D, 0.17D);
			// More than 0.25 above the ceiling forces a descent of at least 0.25 per tick,
			// overriding the clamp above.
			if (pryzene.m_20186_() > getCombatCeilingY(target) + 0.25D) {
				vertical = Math.min(vertical, -0.25D);
			}
			Vec3 oldVelocity = pryzene.m_20184_();
			// Horizontal motion keeps only 25% each tick, so the boss settles in place between
			// dashes.
			pryzene.m_20334_(oldVelocity.f_82479_ * 0.25D, vertical, oldVelocity.f_82481_ * 0.25D);
		}

		/**
		 * Traces an ellipse around the anchor, 1.66 below it, widening from 0.95 by 0.78 to 3.55
		 * by 2.85 in phase one. Example: t 15 gives intensity 0.5, eased 0.5 and rx about 2.25.
		 * The velocity is the error times the follow factor, capped at 0.62 or 0.78.
		 */
		private void tickPlanetOrbit(LivingEntity target) {
			Vec3 center = pryzene.getPlanetChargeCenter();
			if (center.m_82556_() < 0.001D) {
				center = pryzene.m_20182_()
						.m_82549_(pryzene.m_20154_().m_82490_(1.38D))
						.m_82520_(0.0D, 1.66D, 0.0D);
			}
			// Orbit radius grows with a smoothstep over the first 30 ticks of the charge.
			int maxTicks = pryzene.isPhaseTwo() ? 60 : 72;
			double t = maxTicks - pryzene.getAttackTicks();
			double angle = t * (pryzene.isPhaseTwo() ? 0.34D : 0.30D);
			double intensity = Mth.m_14008_(t / 30.0D, 0.0D, 1.0D);
			double eased = intensity * intensity * (3.0D - 2.0D * intensity);
			double rx = pryzene.isPhaseTwo()
					? Mth.m_14139_(eased, 1.48D, 5.55D)
					: Mth.m_14139_(eased, 0.95D, 3.55D);
			double rz = pryzene.isPhaseTwo()
					? Mth.m_14139_(eased, 1.18D, 4.48D)
					: Mth.m_14139_(eased, 0.78D, 2.85D);
			double desiredX = center.f_82479_ + Math.cos(angle) * rx;
			double desiredY = center.f_82480_ - 1.66D + Math.sin(angle * 2.0D) * 0.06D;
			double desiredZ = center.f_82481_ + Math.sin(angle) * rz;
			Vec3 desired = new Vec3(desiredX, desiredY, desiredZ);
			Vec3 error = desired.m_82546_(pryzene.m_20182_());
			double follow = pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "planet_orbit_speed_p2", 0.48F)
					: LiveVariableController.get(pryzene, "planet_orbit_speed_p1", 0.42F);
			double maxSpeed = pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "planet_orbit_cap_p2", 0.78F)
					: LiveVariableController.get(pryzene, "planet_orbit_cap_p1", 0.62F);
			Vec3 velocity = error.m_82490_(follow);
			double speed = velocity.m_82553_();
			if (speed > maxSpeed) {
				velocity = velocity.m_82541_().m_82490_(maxSpeed);
			}
			pryzene.m_20256_(velocity);
			// Beyond 14 blocks from the target it re-applies the same target through m_6710_.
			if (target.m_20280_(pryzene) > 14.0D * 14.0D) {
				pryzene.m_6710_(target);
			}
		}

		private void facePoint(Vec3 pos) {
			faceVector(pos.m_82546_(pryzene.m_146892_()));
		}

		/**
		 * Yaw is atan2 of z over x in degrees minus 90, and pitch the negative vertical angle
		 * clamped to 50 either way; the same yaw goes to three setters. Example: a vector along +Z
		 * gives yaw 0.
		 */
		private void faceVector(Vec3 lookVec) {
			if (lookVec.m_82556_() < 0.0001D) {
				return;
			}
			double horizontal = Math.sqrt(lookVec.f_82479_ * lookVec.f_82479_ + lookVec.f_82481_ * lookVec.f_82481_);
			float yaw = (float) (Mth.m_14136_(lookVec.f_82481_, lookVec.f_82479_) * (180.0D / Math.PI)) - 90.0F;
			float pitch = (float) -(Mth.m_14136_(lookVec.f_82480_, horizontal) * (180.0D / Math.PI));
			pryzene.m_146922_(yaw);
			pryzene.m_5616_(yaw);
			pryzene.m_5618_(yaw);
			pryzene.m_146926_(Mth.m_14036_(pitch, -50.0F, 50.0F));
		}

		/**
		 * Makes up to 10 random tries around the target at radius 6 to 11, or 5 to 10 in phase
		 * two, and 2.5 to 5 above it, capped by the ceiling. A try is dropped if it lies within 3
		 * blocks of the boss (squared 9), fails the domain limit, or the boss's box moved there
		 * fails m_45756_.
		 */
		private boolean chooseDestination(LivingEntity target) {
			for (int attempt = 0; attempt < 10; attempt++) {
				double angle = pryzene.f_19796_.m_188500_() * Math.PI * 2.0D;
				double baseRadius = pryzene.isPhaseTwo()
						? LiveVariableController.get(pryzene, "dash_radius_p2", 5.0F)
						: LiveVariableController.get(pryzene, "dash_radius_p1", 6.0F);
				double radius = baseRadius + pryzene.f_19796_.m_188500_() * LiveVariableController.get(pryzene, "dash_radius_random", 5.0F);
				double x = target.m_20185_() + Math.cos(angle) * radius;
				double z = target.m_20189_() + Math.sin(angle) * radius;
				double y = target.m_20186_() + LiveVariableController.get(pryzene, "dash_vertical_min", 2.5F) + pryzene.f_19796_.m_188500_() * LiveVariableController.get(pryzene, "dash_vertical_random", 2.5F);
				y = Math.min(y, getCombatCeilingY(target));
				Vec3 dest = new Vec3(x, y, z);
				Vec3 offset = dest.m_82546_(pryzene.m_20182_());
				if (offset.m_82556_() < 9.0D) {
					continue;
				}
				// Inside the domain, stay within 25 blocks horizontally of its center.
				if (pryzene.isPhaseTwo() && pryzene.isDomainActive()
						&& horizontalDistanceSqr(x, z, pryzene.domainX, pryzene.domainZ) > 625.0D) {
					continue;
				}
				if (!pryzene.m_9236_().m_45756_(pryzene, pryzene.m_20191_().m_82383_(offset))) {
					continue;
				}
				dashDestination = dest;
				return true;
			}
			return false;
		}

		/**
		 * Keeps 18% of the velocity so the boss coasts to a stop, then bursts 14 stars.
		 */
		private void finishDash() {
			dashTicks = 0;
			dashDestination = null;
			pryzene.m_20256_(pryzene.m_20184_().m_82490_(0.18D));
			if (pryzene.m_9236_() instanceof ServerLevel level) {
				for (int i = 0; i < 14; i++) {
					level.m_8767_(new StarParticleOptions(auroraColor(i + pryzene.f_19797_), 0.28F),
							pryzene.m_20185_(), pryzene.m_20227_(0.55D), pryzene.m_20189_(), 1,
							0.45D, 0.65D, 0.45D, 0.10D);
				}
			}
		}

		/**
		 * Inside the domain the ceiling is 12.5 above the floor. Otherwise it is the lower of 9
		 * above the ground under the target and 5.5 above the target. Example: a target at 70 on
		 * ground at 70 gives min(79, 75.5) = 75.5.
		 */
		private double getCombatCeilingY(LivingEntity target) {
			if (pryzene.isPhaseTwo() && pryzene.isDomainActive()) {
				return pryzene.domainY + 12.5D;
			}

			// Phase I: cap the height by the terrain under the target, falling back to the heightmap.
			double groundTop = findPhaseOneGroundTopAt(target.m_20185_(), target.m_20189_(),
					Mth.m_14107_(Math.max(target.m_20186_(), pryzene.m_20186_()) + 8.0D));
			if (Double.isNaN(groundTop)) {
				groundTop = pryzene.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						Mth.m_14107_(target.m_20185_()), Mth.m_14107_(target.m_20189_()));
			}
			double groundCeiling = groundTop + LiveVariableController.get(pryzene, "hover_ground_ceiling_p1", (float) PHASE_ONE_MAX_HEIGHT_ABOVE_GROUND);
			return Math.min(groundCeiling, target.m_20186_() + LiveVariableController.get(pryzene, "hover_target_ceiling_p1", (float) PHASE_ONE_MAX_HEIGHT_ABOVE_TARGET));
		}

		/**
		 * Returns NaN when nothing solid is found, which makes the caller fall back to the
		 * heightmap.
		 */
		private double findPhaseOneGroundTopAt(double worldX, double worldZ, int startY) {
			int x = Mth.m_14107_(worldX);
			int z = Mth.m_14107_(worldZ);
			BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
			int minY = pryzene.m_9236_().m_141937_();
			// Scan at most 128 blocks downward.
			int checks = 0;
			for (int y = startY; y >= minY && checks < 128; y--) {
				checks++;
				cursor.m_122178_(x, y, z);
				if (!pryzene.m_9236_().m_8055_(cursor).m_60812_(pryzene.m_9236_(), cursor).m_83281_()) {
					return y + 1.0D;
				}
			}
			return Double.NaN;
		}
	}
}

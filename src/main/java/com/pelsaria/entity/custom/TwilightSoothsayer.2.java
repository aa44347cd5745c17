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
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class TwilightSoothsayer extends Monster implements LunarMob {
    /**
     * Synced gesture id; cleared to 0 when spellGestureTicks runs out, on weakening and on taming.
     */
    private static final EntityDataAccessor<Integer> DATA_GESTURE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    /**
     * Synced music flag, rewritten every normal server tick from combatMusicTicks and forced false
     * while debug-controlled, weakened or tamed.
     */
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);

    /**
     * Synced copy of the transition countdown, zeroed whenever the boss is weakened or tamed.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_TRANSFORM_TICKS =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    private boolean pendingSpawnEffects;
    /**
     * Ticks before a guard summon may start; counted down only on normal ticks and reset from
     * BossBalanceController.cooldown after each completed summon.
     */
    private int summonCooldown = 400;
    /**
     * While above zero, incoming damage is refused and the tick holds health at 1; the tick that
     * brings it to zero forces death.
     */
    private int weakenedTicks;
    private int mirrorCooldown = 20;
    private int summonChargeTicks;
    private int voiceCooldownTicks;
    private int tarotCooldown = 40;
    private int ritualCooldown = 100;
    @Nullable
    private UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    private int spellGestureTicks;
    /**
     * True only inside forceFinalDeath, so every damage guard lets that hit through.
     */
    private boolean forcingDeath;
    /**
     * Keeps the death line to one playback even if the death callback runs again.
     */
    private boolean deathVoicePlayed;
    /**
     * Set to 20 when a valid target first appears; combat moves wait until it reaches zero.
     */
    private int combatWarmupTicks;
    private boolean wasInCombat;
    /**
     * Refreshed to 200 on each tick with a valid target or on each damaging hit, then decremented,
     * so music lingers for 200 ticks after combat stops.
     */
    private int combatMusicTicks;
    /**
     * Gap after an action; tryStartCombatMove runs only when this is zero.
     */
    private int actionBufferTicks;

    /* Phase 2 */
    private boolean phaseTwoTriggered;
    private int phaseTransformTicks;

    /* change your fate */
    private boolean fateUltimateUsed;
    private boolean fateUltimateActive;
    private int fateStage;
    private boolean relicFateSkull;
    /**
     * Players caught in the fate ultimate, keyed by UUID; a player who starts tracking the boss
     * joins the fate bar only if listed here.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();

    private static final Component BOSS_NAME_PHASE_ONE =
            Component.m_237115_("bossbar.pelsaria.catherylla");
    private static final Component BOSS_NAME_PHASE_TWO =
            Component.m_237115_("bossbar.pelsaria.catherylla_phase_two");

    private final ServerBossEvent bossEvent =
            new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * The fate bar title is built once with the argument 60 and is shown only to players in
     * fatePlayers.
     */
    private final ServerBossEvent fateBossEvent =
            new ServerBossEvent(Component.m_237110_("bossbar.pelsaria.change_your_fate", new Object[]{60}),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Player targeting that neither starts nor continues while the boss is tamed or weakened, so
     * those states never pick a player target through this goal.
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
            maxHealth.m_22100_(150.0);
        }
        if (armor != null) {
            armor.m_22100_(15.0);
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
            maxHealth.m_22100_(200.0);
        }
        if (armor != null) {
            armor.m_22100_(20.0);
        }
        if (toughness != null) {
            toughness.m_22100_(8.0);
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
        fateStage = 0;
        f_19804_.m_135381_(DATA_PHASE_TWO, false);
        f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        f_19804_.m_135381_(DATA_FATE_STAGE, 0);
        weakenedTicks = 0;
        summonChargeTicks = 0;
        setSummonChargingAnimation(false);
        f_19804_.m_135381_(DATA_GESTURE, 0);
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
                    combatMusicTicks = 200;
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
        weakenedTicks = 100;
        phaseTwoTriggered = false;
        f_19804_.m_135381_(DATA_PHASE_TWO, false);
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, 0);
        summonCooldown = 0;
        mirrorCooldown = 0;
        tarotCooldown = 0;
        ritualCooldown = 0;
        summonChargeTicks = 0;
        setSummonChargingAnimation(false);
        f_19804_.m_135381_(DATA_GESTURE, 0);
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
                f_19804_.m_135381_(DATA_GESTURE, 0);
            }
        }
        LivingEntity target = m_5448_();
        // A target counts only if it is alive and passes LunarTaming's pet-target rule; this
        // single result drives music, warmup, summoning and moves.
        boolean validTarget = target != null && target.m_6084_() && LunarTaming.isValidPetAttackTarget(this, target);
        if (!debugControlled && !LunarTaming.isTamed(this) && weakenedTicks <= 0) {
            if (validTarget) {
                combatMusicTicks = 200;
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
                combatWarmupTicks = 20;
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
                    summonCooldown = BossBalanceController.cooldown(this, 3, 400);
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
}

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
package com.pelsaria.entity.custom;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class TwilightSoothsayer extends Monster implements LunarMob {

    /**
     * Synced gesture id; the transformation and the ultimate reset it to 0 together with
     * spellGestureTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_GESTURE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * Synced boss-music flag; beginChangeYourFate forces it on and sets combatMusicTicks to 200.
     */
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    // Syncs whether phase two is active; set in enterCatheryllaPhaseTwo.
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    // Mirrors the server-side phase transformation countdown.
    private static final EntityDataAccessor<Integer> DATA_PHASE_TRANSFORM_TICKS =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * DATA_FATE_ACTIVE, DATA_FATE_STAGE and DATA_FATE_REMAINING are written whenever
     * fateUltimateActive, fateStage and fateTicksRemaining change in the methods here.
     */
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FATE_REMAINING =
            SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * Float copies of the double domain centre fateX, fateY and fateZ, so clients receive narrowed
     * values.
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
     * A positive value blocks both beginCatheryllaPhaseTransition and enterCatheryllaPhaseTwo.
     */
    private int weakenedTicks = 0;
    /**
     * Set to 0 whenever the transformation or the ultimate starts, which drops any charge in
     * progress.
     */
    private int summonChargeTicks = 0;

    /** Ticks until the next tarot attack; capped at 64 on entering phase two. */
    private int tarotCooldown = 40;

    /** UUID of the currently active mirror projection (null = none). */
    @Nullable
    private UUID activeMirrorUuid;

    /** Mirror-selected target to watch after the charge ends. */
    @Nullable
    private UUID pendingMirrorTargetUuid;

    /** Ticks remaining before the mirror summon effect starts. */
    private int mirrorSummonDelayTicks;

    /** UUIDs of active arcana ritual entities. */
    private final Set<UUID> activeRitualUuids = new HashSet<>();

    /** Ticks until gesture returns to idle. */
    private int spellGestureTicks;

    /** Set while the soothsayer forces her own death through m_6469_. */
    private boolean forcingDeath;
    /**
     * beginChangeYourFate zeroes the warm-up, clears wasInCombat and sets the music countdown to
     * 200.
     */
    private int combatWarmupTicks;
    private boolean wasInCombat;
    private int combatMusicTicks;
    /** Pause before the next combat action. */
    private int actionBufferTicks;
    /** Whether phase two has been entered. */
    private boolean phaseTwoTriggered;
    /** Remaining ticks of the invulnerable phase transformation. */
    private int phaseTransformTicks;
    // One-shot guard for the Fate ultimate.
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
     */
    private int fateStage;
    private int fateTicksRemaining;
    private int fateSkullTicks;
    /**
     * Domain centre, block-centred on X and Z; fateY sits one block above the height returned by
     * findFatePlatformY.
     */
    private double fateX;
    private double fateY;
    private double fateZ;
    private int fateSeed;
    /**
     * Participants keyed by player UUID and emptied at the start of each ultimate; an entry whose
     * success flag is set is skipped by enterFateTrial.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();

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
        phaseTransformTicks = 72;
        f_19804_.m_135381_(DATA_PHASE_TRANSFORM_TICKS, phaseTransformTicks);
        // Any pending summon charge, the gesture and its timer, and the action buffer are cleared,
        // so none of them carries into the frozen period.
        summonChargeTicks = 0;
        setSummonChargingAnimation(true);
        f_19804_.m_135381_(DATA_GESTURE, 0);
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
        int age = 72 - phaseTransformTicks + 1;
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
        tarotCooldown = Math.min(tarotCooldown, 64);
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
        for (int i = 0; i < 3; i++) {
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
        boolean[] present = new boolean[3];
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
        fateStage = 3;
        fateTicksRemaining = 30;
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
        f_19804_.m_135381_(DATA_GESTURE, 0); spellGestureTicks = 0;
        mirrorSummonDelayTicks = 0; pendingMirrorTargetUuid = null;
        actionBufferTicks = 0; m_6710_(null); wasInCombat = false;
        combatWarmupTicks = 0; combatMusicTicks = 200;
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
            fateStage = 0;
            f_19804_.m_135381_(DATA_PHASE_TWO, false);
            f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
            f_19804_.m_135381_(DATA_FATE_STAGE, 0);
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
        fateStage = 1; fateTicksRemaining = 1200;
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
        int maximum = level.m_151558_() - Mth.m_14165_(44.0) - 5;
        // The platform is 24 above the highest sample (highest 70 gives 94), bounded by
        // m_141937_()+12 and maximum through Mth.m_14045_.
        return Mth.m_14045_(highest + 24, level.m_141937_() + 12, maximum);
    }

    /** Builds the enclosed cathedral: floor, walls, roof, maze walls, pillars, chandeliers and the parkour route. */
    private void buildFateDomain(ServerLevel level) {
        // baseBlockY equals the platform height, because fateY is one above it.
        int centerX = Mth.m_14107_(fateX), centerZ = Mth.m_14107_(fateZ);
        int baseBlockY = Mth.m_14107_(fateY) - 1;
        // Walls sit at plus and minus half, while the floor covers only the interior from -half+1
        // to half-1.
        int half = Mth.m_14165_(21.5);
        int topY = baseBlockY + Mth.m_14165_(44.0);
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

}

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
package com.pelsaria.entity.custom;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.item.ModItems;
import com.pelsaria.particle.StarParticleOptions;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class TwilightSoothsayer extends Monster implements LunarMob {
    /**
     * Synced accessors registered against this class; each accessor's generic type must match the
     * serializer passed beside it. The load method writes DATA_GESTURE back to 0 together with
     * spellGestureTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_GESTURE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_PHASE_TRANSFORM_TICKS = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    /**
     * Client-visible mirror of the fate fields. The load method copies them across, narrowing the
     * position doubles to floats, and DATA_FATE_REMAINING carries fateSkullTicks in stage 2 and
     * fateTicksRemaining in every other stage.
     */
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FATE_REMAINING = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_FATE_X = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Y = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_FATE_Z = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_FATE_SEED = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);

    /**
     * These initial values are the same fallbacks the load method uses when a cooldown key is
     * absent, so a fresh mob and one loaded from an older tag start alike.
     */
    private int summonCooldown = 400;
    private int weakenedTicks;
    private int mirrorCooldown = 20;
    private int summonChargeTicks;
    private int voiceCooldownTicks;
    private int ritualCooldown = 100;
    /**
     * Not saved: the load method nulls this target and zeroes mirrorSummonDelayTicks, so a pending
     * mirror summon never survives a reload.
     */
    @Nullable private UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    /**
     * Cleared on every load, so no tracked ritual UUIDs carry over between sessions.
     */
    private final Set<UUID> activeRitualUuids = new HashSet<>();
    private int spellGestureTicks;
    private int actionBufferTicks;
    private boolean phaseTwoTriggered;
    private int phaseTransformTicks;
    private boolean fateUltimateUsed;
    private boolean fateUltimateActive;
    private boolean fateAnySuccess;
    private int fateStage;
    private int fateTicksRemaining;
    private int fateSkullTicks;
    private double fateX;
    private double fateY;
    private double fateZ;
    private int fateSeed;
    /**
     * Derived rather than read: the load method sets it when fate was active and fateStage is not
     * 3.
     */
    private boolean fateRecoveryPending;
    private boolean relicFateSkull;
    private boolean fateTimeCaptured;
    private long fatePreviousDayTime;
    /**
     * Not persisted; the load method always nulls it.
     */
    @Nullable private UUID fateAnchorUuid;
    /**
     * Keyed by each state's playerUuid, so if the saved list holds a UUID twice, the later entry
     * replaces the earlier one.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();

    @Override
    public void m_7378_(CompoundTag tag) {
        // The super call and pet data come first, because every branch below asks
        // LunarTaming.isTamed and needs the restored taming state.
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        // A missing key falls back to 400 instead of reading a value, and a stored negative is
        // floored to 0, e.g. -5 becomes 0.
        summonCooldown = tag.m_128441_("SoothsayerSummonCooldown") ? Math.max(0, tag.m_128451_("SoothsayerSummonCooldown")) : 400;
        weakenedTicks = Math.max(0, tag.m_128451_("SoothsayerWeakenedTicks"));
        mirrorCooldown = tag.m_128441_("SoothsayerMirrorCooldown") ? Math.max(0, tag.m_128451_("SoothsayerMirrorCooldown")) : 20;
        summonChargeTicks = Math.max(0, tag.m_128451_("SoothsayerSummonCharge"));
        voiceCooldownTicks = Math.max(0, tag.m_128451_("SoothsayerVoiceCooldown"));
        actionBufferTicks = Math.max(0, tag.m_128451_("SoothsayerActionBuffer"));
        ritualCooldown = tag.m_128441_("SoothsayerRitualCooldown") ? Math.max(0, tag.m_128451_("SoothsayerRitualCooldown")) : 100;
        phaseTwoTriggered = tag.m_128471_("CatheryllaPhaseTwo");
        phaseTransformTicks = Math.max(0, tag.m_128451_("CatheryllaPhaseTransformTicks"));
        fateUltimateUsed = tag.m_128471_("CatheryllaFateUsed");
        fateUltimateActive = tag.m_128471_("CatheryllaFateActive");
        // The stage is passed through Mth.m_14045_ with bounds 0 and 3, the same range the sync
        // and recovery logic below assumes.
        fateStage = Mth.m_14045_(tag.m_128451_("CatheryllaFateStage"), 0, 3);
        fateTicksRemaining = Math.max(0, tag.m_128451_("CatheryllaFateRemaining"));
        fateSkullTicks = Math.max(0, tag.m_128451_("CatheryllaFateSkullTicks"));
        fateX = tag.m_128459_("CatheryllaFateX");
        fateY = tag.m_128459_("CatheryllaFateY");
        fateZ = tag.m_128459_("CatheryllaFateZ");
        fateSeed = tag.m_128451_("CatheryllaFateSeed");
        fateTimeCaptured = tag.m_128471_("CatheryllaFateTimeCaptured");
        fatePreviousDayTime = tag.m_128454_("CatheryllaFatePreviousDayTime");
        fateAnySuccess = tag.m_128471_("CatheryllaFateAnySuccess");
        relicFateSkull = tag.m_128471_("CatheryllaRelicFateSkull");
        // Cleared before reading so a second load into the same entity does not merge with stale
        // player entries.
        fatePlayers.clear();
        // 10 is the compound tag type id
        ListTag players = tag.m_128437_("CatheryllaFatePlayers", 10);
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
            fateStage = 0;
            fateTicksRemaining = 0;
            fateSkullTicks = 0;
            fatePlayers.clear();
        } else if (!LunarTaming.isTamed(this) && relicFateSkull) {
            relicFateSkull = false;
            fateUltimateActive = false;
            fateStage = 0;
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
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, fateStage == 2 ? fateSkullTicks : fateTicksRemaining);
        this.f_19804_.m_135381_(DATA_FATE_X, (float) fateX);
        this.f_19804_.m_135381_(DATA_FATE_Y, (float) fateY);
        this.f_19804_.m_135381_(DATA_FATE_Z, (float) fateZ);
        this.f_19804_.m_135381_(DATA_FATE_SEED, fateSeed);
        fateRecoveryPending = fateUltimateActive && fateStage != 3;
        fateAnchorUuid = null;
        activeRitualUuids.clear();
        mirrorSummonDelayTicks = 0;
        pendingMirrorTargetUuid = null;
        // This later call decides the final charging animation and overrides the true set above
        // for a pending transform. It stays on only while charge ticks remain and no fate domain
        // is active.
        setSummonChargingAnimation(summonChargeTicks > 0 && !fateUltimateActive);
        this.f_19804_.m_135381_(DATA_GESTURE, 0);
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

    /**
     * Player targeting gated on both start and continue, so taming or weakening mid-fight drops
     * the current player target.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final TwilightSoothsayer soothsayer;

        WildPlayerTargetGoal(TwilightSoothsayer soothsayer) {
            super(soothsayer, Player.class, false);
            this.soothsayer = soothsayer;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(soothsayer) && !soothsayer.isWeakenedForTaming() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(soothsayer) && !soothsayer.isWeakenedForTaming() && super.m_8045_();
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
        startSpellGesture(4);
        return true;
    }

}

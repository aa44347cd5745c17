/*
 * Runs a server-side hazard entity that shows as a window on the ground, sends a hand toward a
 * point, grabs the first living entity it touches and then bursts for area damage. A
 * TwilightSoothsayer-owned window loops through waiting, rising, stable, cracking, hand rush,
 * latch or retreat, and descent, and picks a new spot on each loop. A relic window owned by a
 * player starts directly in the rush and discards itself after a short descent. The tick method
 * returns on the client and sends each window to the boss branch or the relic branch. Stage, stage
 * ticks, index, hand target and relic flag live in synced entity data, so the client can draw the
 * hand through getHandWorldPosition. Every stage change goes through setStage, which zeroes the
 * tick counter that the stage handlers compare against.
 */
package com.pelsaria.entity.catherylla;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

// Window hazard cast by the soothsayer or the relic; it rises, cracks and sends out a grabbing hand.
public class CathedralWindow extends Entity {
    /**
     * Stored for both kinds of owner; resolveOwner and resolveRelicOwner each accept it only if
     * the entity behind it is of their type, so a window whose owner is gone or of the other kind
     * is discarded on its next tick.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Countdown used only in STAGE_WAITING; each server tick decrements it and relocateAndRise
     * runs once it reaches zero. It is not synced, so clients never see it.
     */
    private int waitingTicks;
    /**
     * Length of STAGE_STABLE in ticks, rolled as 38 plus nextInt(43), giving 38 to 80.
     */
    private int stableTicks;
    /**
     * Stage ids stored in DATA_STAGE; an unknown value falls to the default branch of each switch,
     * which resets a boss window to waiting and discards a relic window.
     */
    public static final int STAGE_WAITING = 0;
    public static final int STAGE_RISING = 1;
    public static final int STAGE_STABLE = 2;
    public static final int STAGE_CRACKING = 3;
    public static final int STAGE_HAND_RUSH = 4;
    public static final int STAGE_HAND_LATCH = 5;
    public static final int STAGE_HAND_RETREAT = 6;
    public static final int STAGE_DESCENDING = 7;
    /**
     * Stage lengths in ticks, compared against DATA_STAGE_TICKS after it has been incremented, so
     * a stage of N ticks ends on its N-th tick. Relic windows rush in 10 ticks instead of 26 and
     * may reach 42 blocks instead of 10.
     */
    public static final int RISE_TICKS = 20;
    public static final int CRACK_TICKS = 34;
    public static final int RUSH_TICKS = 26;
    public static final double HAND_MAX_RANGE = 10.0D;
    public static final int RELIC_RUSH_TICKS = 10;
    public static final double RELIC_HAND_MAX_RANGE = 42.0D;
    public static final int LATCH_TICKS = 12;
    public static final int RETREAT_TICKS = 8;
    public static final int DESCEND_TICKS = 20;
    // Catheryllaの標準窓ハンドは被ダメ5.0相当。
    public static final float HAND_DAMAGE = 5.0F;

    /**
     * Synced accessors read by the getters below; values set on the server reach the client, which
     * never runs the stage logic itself.
     */
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STAGE_TICKS =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WINDOW_INDEX =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135028_);

    /**
     * The hand target is stored as three floats and is the world point the hand travels toward;
     * rush, latch, impact and explosion code all rewrite it, so it tracks where the hand currently
     * ends.
     */
    private static final EntityDataAccessor<Float> DATA_TARGET_X =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_Y =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_Z =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_RELIC_CAST =
            SynchedEntityData.m_135353_(CathedralWindow.class, EntityDataSerializers.f_135035_);

    /**
     * Network ids of entities already handled during the current rush, so an entity that stays
     * inside the hitbox on consecutive ticks is processed once; cleared whenever a rush begins.
     */
    private final Set<Integer> hitEntityIds = new HashSet<>();
    /**
     * Entity held during STAGE_HAND_LATCH, looked up by UUID on each tick; null outside a latch.
     */
    @Nullable private UUID latchedTargetUuid;
    /**
     * Optional living entity that a relic hand keeps homing on during its rush; cleared once it
     * dies, disappears or counts as a protected ally of the owner.
     */
    @Nullable private UUID relicTargetUuid;

    public CathedralWindow(EntityType<? extends CathedralWindow> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // All synced values start at zero or false; create and createRelic overwrite them after
        // construction.
        this.f_19804_.m_135372_(DATA_STAGE, STAGE_WAITING);
        this.f_19804_.m_135372_(DATA_STAGE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_WINDOW_INDEX, 0);
        this.f_19804_.m_135372_(DATA_TARGET_X, 0.0F);
        this.f_19804_.m_135372_(DATA_TARGET_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_TARGET_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_RELIC_CAST, false);
    }

    /**
     * Spawns a boss window at the owner's feet in STAGE_WAITING and returns null if the entity
     * cannot be built or added. With initialDelay of zero or less it is placed at once with
     * firstPlacement true. Otherwise it waits that many ticks, and its first relocateAndRise runs
     * with firstPlacement false, which requires the new spot to be at least 4.5 blocks from that
     * starting point.
     */
    @Nullable
    public static CathedralWindow create(ServerLevel level, TwilightSoothsayer owner, int windowIndex, int initialDelay) {
        CathedralWindow window = ModEntities.CATHEDRAL_WINDOW.get().m_20615_(level);
        if (window == null) return null;

        window.ownerUuid = owner.m_20148_();
        window.f_19804_.m_135381_(DATA_WINDOW_INDEX, windowIndex);
        window.waitingTicks = Math.max(0, initialDelay);
        window.f_19804_.m_135381_(DATA_STAGE, STAGE_WAITING);
        window.f_19804_.m_135381_(DATA_STAGE_TICKS, 0);
        window.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0.0F, 0.0F);

        // Placement runs only after the entity has been added; if adding fails, null is returned
        // and nothing else happens.
        if (!level.m_7967_(window)) return null;
        if (initialDelay <= 0) window.relocateAndRise(level, owner, true);
        return window;
    }

    @Nullable
    public static CathedralWindow createRelic(ServerLevel level,
                                              Player owner,
                                              Vec3 ground,
                                              Vec3 target,
                                              int windowIndex) {
        return createRelic(level, owner, ground, target, windowIndex, null);
    }

    /**
     * Spawns a player-owned relic window at ground, facing the target, and launches its hand at
     * once; autoTarget, when given, makes the hand keep homing on that entity during the rush.
     */
    @Nullable
    public static CathedralWindow createRelic(ServerLevel level,
                                              Player owner,
                                              Vec3 ground,
                                              Vec3 target,
                                              int windowIndex,
                                              @Nullable LivingEntity autoTarget) {
        CathedralWindow window = ModEntities.CATHEDRAL_WINDOW.get().m_20615_(level);
        if (window == null) return null;

        window.ownerUuid = owner.m_20148_();
        window.relicTargetUuid = autoTarget == null ? null : autoTarget.m_20148_();
        window.f_19804_.m_135381_(DATA_RELIC_CAST, true);
        window.f_19804_.m_135381_(DATA_WINDOW_INDEX, windowIndex);

        // Yaw comes from atan2(-dx, dz) in degrees: a target straight along +x gives atan2(-1, 0),
        // which is -90 degrees. When ground and target are within a thousandth of a block
        // horizontally the direction is undefined, so the owner's own yaw is used instead.
        Vec3 horizontal = target.m_82546_(ground);
        float yaw = horizontal.m_165925_() < 1.0E-6D
                ? owner.m_146908_()
                : (float) Math.toDegrees(Math.atan2(-horizontal.f_82479_, horizontal.f_82481_));
        window.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, yaw, 0.0F);

        // As on the boss path, the hand is set up only after the window has been added to the
        // level.
        if (!level.m_7967_(window)) return null;
        window.beginRelicHandRush(level, owner, target);
        return window;
    }

    public int getStage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }

    public int getStageTicks() {
        return this.f_19804_.m_135370_(DATA_STAGE_TICKS);
    }

    public int getWindowIndex() {
        return this.f_19804_.m_135370_(DATA_WINDOW_INDEX);
    }

    public boolean isRelicCast() {
        return this.f_19804_.m_135370_(DATA_RELIC_CAST);
    }

    /**
     * Both the rendered progress and the rush-to-retreat check use this value, so relic hands
     * cover their path in 10 ticks and boss hands in 26.
     */
    public int getRushDurationTicks() {
        return isRelicCast() ? RELIC_RUSH_TICKS : RUSH_TICKS;
    }

    public Vec3 getHandTarget() {
        return new Vec3(
                this.f_19804_.m_135370_(DATA_TARGET_X),
                this.f_19804_.m_135370_(DATA_TARGET_Y),
                this.f_19804_.m_135370_(DATA_TARGET_Z));
    }

    /**
     * Fraction of the way from the hand's start to the hand target. During the rush it follows the
     * smoothstep t*t*(3-2t) of elapsed stage time: in a 26-tick boss rush, tick 13 gives t 0.5 and
     * progress 0.5, while t 0.25 gives 0.15625, so the hand starts and ends slowly. Latch holds it
     * at 1, retreat falls linearly from 1 to 0 over 8 ticks (0.5 at tick 4), and every other stage
     * returns 0, leaving the hand at its start.
     */
    public float getHandRushProgress(float partialTick) {
        if (getStage() == STAGE_HAND_RUSH) {
            float t = Mth.m_14036_((getStageTicks() + partialTick) / getRushDurationTicks(), 0.0F, 1.0F);
            return t * t * (3.0F - 2.0F * t);
        }
        if (getStage() == STAGE_HAND_RETREAT) {
            float t = Mth.m_14036_((getStageTicks() + partialTick) / RETREAT_TICKS, 0.0F, 1.0F);
            return 1.0F - t;
        }
        if (getStage() == STAGE_HAND_LATCH) return 1.0F;
        return 0.0F;
    }

    /**
     * The hand starts 2.05 blocks above the window's base and is interpolated from there toward
     * the hand target; partialTick smooths frames between ticks on the client, and the server
     * passes 0.
     */
    public Vec3 getHandWorldPosition(float partialTick) {
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        return start.m_165921_(getHandTarget(), getHandRushProgress(partialTick));
    }

    /**
     * Per-tick driver. After the base entity update it returns on the client, discards itself if
     * the level is not a server level, and otherwise sends relic windows to tickRelicCast. A boss
     * window is discarded as soon as its owner is missing, dead, not in phase two, or reports
     * isChangeYourFateActive.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        if (isRelicCast()) {
            Player relicOwner = resolveRelicOwner(level);
            if (relicOwner == null || !relicOwner.m_6084_()) {
                this.m_146870_();
                return;
            }
            tickRelicCast(level, relicOwner);
            return;
        }

        TwilightSoothsayer owner = resolveOwner(level);
        if (owner == null || !owner.m_6084_() || !owner.isPhaseTwoBoss() || owner.isChangeYourFateActive()) {
            this.m_146870_();
            return;
        }

        // Waiting does not advance DATA_STAGE_TICKS; it only counts waitingTicks down and then
        // tries relocateAndRise, which may leave the window in waiting with a fresh short delay.
        int stage = getStage();
        if (stage == STAGE_WAITING) {
            if (waitingTicks > 0) {
                waitingTicks--;
                return;
            }
            relocateAndRise(level, owner, false);
            return;
        }

        // Every other stage first increments the shared stage counter, so the handlers below see 1
        // on the first tick after setStage.
        int ticks = getStageTicks() + 1;
        this.f_19804_.m_135381_(DATA_STAGE_TICKS, ticks);

        switch (stage) {
            case STAGE_RISING -> {
                // ticks & 3 is zero on every fourth tick, so rising and descending each puff dust
                // five times over their 20 ticks.
                if ((ticks & 3) == 0) emitBaseDust(level, 2);
                if (ticks >= RISE_TICKS) {
                    setStage(STAGE_STABLE);
                    // Rerolled here when stable begins, so the 38 to 80 tick wait counts from the
                    // end of the rise.
                    stableTicks = 38 + this.f_19796_.m_188503_(43);
                }
            }
            case STAGE_STABLE -> {
                // A single dust particle on every sixteenth tick.
                if ((ticks & 15) == 0) emitBaseDust(level, 1);
                if (ticks >= stableTicks) {
                    setStage(STAGE_CRACKING);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.3D, this.m_20189_(), ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 0.72F, 1.18F);
                }
            }
            case STAGE_CRACKING -> {
                // A glass sound plays on every fifth tick, with a pitch that climbs by 0.006 per
                // tick: 0.95 at tick 5, rising to 1.10 at tick 30.
                if ((ticks % 5) == 0) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.2D, this.m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.38F, 0.92F + ticks * 0.006F);
                }
                if (ticks >= CRACK_TICKS) {
                    beginHandRush(level, owner);
                }
            }
            case STAGE_HAND_RUSH -> {
                tickHandRush(level, owner, ticks);
                // The stage check matters because tickHandRush may already have switched to latch
                // or retreat on this tick; without it, a fresh latch would be overwritten by
                // retreat once the rush time ran out.
                if (getStage() == STAGE_HAND_RUSH && ticks >= getRushDurationTicks()) {
                    setStage(STAGE_HAND_RETREAT);
                }
            }
            case STAGE_HAND_LATCH -> {
                tickHandLatch(level, owner, ticks);
                // Same guard: tickHandLatch may have dropped to retreat because the victim
                // vanished, and then no explosion happens. A victim held for all 12 ticks is hit
                // by explodeHand.
                if (getStage() == STAGE_HAND_LATCH && ticks >= LATCH_TICKS) {
                    explodeHand(level, owner);
                    latchedTargetUuid = null;
                    setStage(STAGE_HAND_RETREAT);
                }
            }
            case STAGE_HAND_RETREAT -> {
                if (ticks >= RETREAT_TICKS) {
                    setStage(STAGE_DESCENDING);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(), ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 0.55F, 0.68F);
                }
            }
            case STAGE_DESCENDING -> {
                if ((ticks & 3) == 0) emitBaseDust(level, 2);
                // After descending, the window stays in waiting for 28 to 95 ticks before
                // relocateAndRise picks a new spot and starts the loop again.
                if (ticks >= DESCEND_TICKS) {
                    setStage(STAGE_WAITING);
                    waitingTicks = 28 + this.f_19796_.m_188503_(68);
                }
            }
            // An unknown stage id resets to waiting without touching waitingTicks.
            default -> setStage(STAGE_WAITING);
        }
    }

    /**
     * Chooses where a boss hand goes and enters STAGE_HAND_RUSH. With a target, the hand aims at
     * 58 percent of the target's height, capped at HAND_MAX_RANGE from the hand start: a target 16
     * blocks away yields a point 10 blocks along the same line. With no target, the hand thrusts 7
     * blocks directly away from the owner.
     */
    private void beginHandRush(ServerLevel level, TwilightSoothsayer owner) {
        LivingEntity target = pickTarget(level, owner);
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        Vec3 destination;
        if (target != null) {
            Vec3 desired = new Vec3(target.m_20185_(), target.m_20227_(0.58D), target.m_20189_());
            Vec3 delta = desired.m_82546_(start);
            destination = delta.m_82556_() > HAND_MAX_RANGE * HAND_MAX_RANGE
                    ? start.m_82549_(delta.m_82541_().m_82490_(HAND_MAX_RANGE))
                    : desired;
        } else {
            Vec3 away = owner.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // When window and owner stand at the same spot, the direction normalises to a zero
            // vector; a fixed +z direction is used then, and the negative scale turns it into 7
            // blocks toward -z.
            if (away.m_82556_() < 1.0E-5D) away = new Vec3(0.0D, 0.0D, 1.0D);
            destination = start.m_82549_(away.m_82490_(-Math.min(7.0D, HAND_MAX_RANGE)));
        }
        this.f_19804_.m_135381_(DATA_TARGET_X, (float) destination.f_82479_);
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) destination.f_82480_);
        this.f_19804_.m_135381_(DATA_TARGET_Z, (float) destination.f_82481_);
        // Resetting the hit set and any old latch makes each rush start fresh.
        hitEntityIds.clear();
        latchedTargetUuid = null;
        setStage(STAGE_HAND_RUSH);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), SoundEvents.f_144242_, SoundSource.HOSTILE, 0.82F, 0.92F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), ModSounds.CRYSTAL_HANDS_EMERGE.get(), SoundSource.HOSTILE, 0.95F, 0.93F);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.42F, 0.80F, 1.0F), 0.34F), this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 34, 0.95D, 2.35D, 0.38D, 0.24D);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.72F, 0.12F, 1.0F), 0.34F), this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 34, 0.95D, 2.35D, 0.38D, 0.24D);
    }

    /**
     * Advances the hand by one tick and resolves the first thing it meets, in this order: blocks,
     * then a TwilightMirror that accepts the owner, then a living entity. The segment from last
     * tick's progress to this tick's is ray-cast against block colliders, so a fast hand cannot
     * pass through a wall between two samples. A block hit snaps the target to the impact point
     * and starts the retreat.
     */
    private void tickHandRush(ServerLevel level, TwilightSoothsayer owner, int ticks) {
        Vec3 hand = getHandWorldPosition(0.0F);
        // Recomputes the previous tick's smoothstep progress; on tick 1 this is 0, which is the
        // hand start.
        float previousTick = Math.max(0.0F, ticks - 1.0F);
        float previousT = Mth.m_14036_(previousTick / getRushDurationTicks(), 0.0F, 1.0F);
        float previousP = previousT * previousT * (3.0F - 2.0F * previousT);
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        Vec3 previous = start.m_165921_(getHandTarget(), previousP);
        BlockHitResult blockHit = level.m_45547_(new ClipContext(previous, hand, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            Vec3 impact = blockHit.m_82450_();
            this.f_19804_.m_135381_(DATA_TARGET_X, (float) impact.f_82479_);
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) impact.f_82480_);
            this.f_19804_.m_135381_(DATA_TARGET_Z, (float) impact.f_82481_);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_144245_, SoundSource.HOSTILE, 0.72F, 0.86F);
            setStage(STAGE_HAND_RETREAT);
            return;
        }

        // Mirrors are tested against a box around the whole segment, grown by 0.72 on each side;
        // the first accepted mirror moves the target 0.7 above its base and ends the rush.
        AABB sweep = new AABB(previous, hand).m_82400_(0.72D);
        for (TwilightMirror mirror : level.m_6443_(TwilightMirror.class, sweep, m -> m.m_6084_() && m.shouldBlockCustomOwner(owner))) {
            Vec3 impact = mirror.m_20182_();
            this.f_19804_.m_135381_(DATA_TARGET_X, (float) impact.f_82479_);
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) (impact.f_82480_ + 0.7D));
            this.f_19804_.m_135381_(DATA_TARGET_Z, (float) impact.f_82481_);
            level.m_8767_(ModParticles.GLASS_SHARD.get(), impact.f_82479_, impact.f_82480_ + 0.7D, impact.f_82481_, 18, 0.32D, 0.45D, 0.32D, 0.16D);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_276532_, SoundSource.HOSTILE, 0.78F, 1.34F);
            setStage(STAGE_HAND_RETREAT);
            return;
        }

        if ((ticks & 1) == 0) {
            level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.22F), hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.18D, 0.18D, 0.18D, 0.018D);
        }
        // The launch sound plays once, on the second rush tick.
        if (ticks == 2) {
            level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, ModSounds.MAGIC_SHOOT.get(), SoundSource.HOSTILE, 0.72F, 0.72F);
        }
        AABB hitbox = new AABB(
                hand.f_82479_ - 0.68D, hand.f_82480_ - 0.68D, hand.f_82481_ - 0.68D,
                hand.f_82479_ + 0.68D, hand.f_82480_ + 0.68D, hand.f_82481_ + 0.68D);
        // The box around the hand, 0.68 blocks in each direction, passes through the debug hitbox
        // controller before use, keyed by this entity and the balance controller's attack slot 4.
        hitbox = DebugHitboxController.adjustAabb(owner,
                BossBalanceController.attackSlot(owner, 4),
                DebugHitboxController.sourceKey(this),
                hitbox);
        // Only the first entity not yet in hitEntityIds is handled, and the return after it allows
        // one contact per tick. A victim counts as facing the hand when the dot product of its
        // view vector with the direction from its eyes to the hand is above 0.05, or when the hand
        // is at its eyes. A facing victim for which m_21254_ is true deflects the hand into
        // retreat; any other victim is grabbed.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, hitbox, owner::canDamageWithCatheryllaHazard)) {
            if (!hitEntityIds.add(victim.m_19879_())) continue;
            Vec3 towardHand = hand.m_82546_(victim.m_146892_());
            boolean facingHand = towardHand.m_82556_() < 1.0E-6D
                    || victim.m_20252_(1.0F).m_82526_(towardHand.m_82541_()) > 0.05D;
            if (victim.m_21254_() && facingHand) {
                level.m_6263_(null, victim.m_20185_(), victim.m_20227_(0.6D), victim.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.95F, 1.04F);
                setStage(STAGE_HAND_RETREAT);
            } else {
                latchedTargetUuid = victim.m_20148_();
                this.f_19804_.m_135381_(DATA_TARGET_X, (float) victim.m_20185_());
                this.f_19804_.m_135381_(DATA_TARGET_Y, (float) victim.m_20227_(0.58D));
                this.f_19804_.m_135381_(DATA_TARGET_Z, (float) victim.m_20189_());
                // Grabbing keeps only 20 percent of the victim's velocity and flags the change so
                // it is sent to the client.
                victim.m_20256_(victim.m_20184_().m_82490_(0.2D));
                victim.f_19864_ = true;
                level.m_6263_(null, victim.m_20185_(), victim.m_20227_(0.58D), victim.m_20189_(), SoundEvents.f_11744_, SoundSource.HOSTILE, 0.84F, 1.24F);
                setStage(STAGE_HAND_LATCH);
            }
            return;
        }
    }

    /**
     * Holds a latched victim. On each tick the target follows the victim's position at 58 percent
     * of its height, and its velocity is cut to 12 percent, which pins it in place. A victim that
     * is gone, dead or no longer passes the owner's hazard check ends the latch early with no
     * explosion.
     */
    private void tickHandLatch(ServerLevel level, TwilightSoothsayer owner, int ticks) {
        Entity entity = latchedTargetUuid == null ? null : level.m_8791_(latchedTargetUuid);
        if (!(entity instanceof LivingEntity victim) || !victim.m_6084_() || !owner.canDamageWithCatheryllaHazard(victim)) {
            latchedTargetUuid = null;
            setStage(STAGE_HAND_RETREAT);
            return;
        }
        this.f_19804_.m_135381_(DATA_TARGET_X, (float) victim.m_20185_());
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) victim.m_20227_(0.58D));
        this.f_19804_.m_135381_(DATA_TARGET_Z, (float) victim.m_20189_());
        victim.m_20256_(victim.m_20184_().m_82490_(0.12D));
        victim.f_19864_ = true;
        if ((ticks & 1) == 0) {
            Vec3 point = getHandTarget();
            level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.36D, 0.42D, 0.36D, 0.09D);
            level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.30F), point.f_82479_, point.f_82480_, point.f_82481_, 4, 0.28D, 0.32D, 0.28D, 0.06D);
        }
    }

    /**
     * Area burst at the hand target, covering a cube 2.65 blocks each way from that point and
     * hitting every entity that passes the owner's hazard check. Each victim's hurt cooldown is
     * cleared first, so the hit lands even right after other damage. The amount is HAND_DAMAGE
     * passed through the balance controller for slot 4.
     */
    private void explodeHand(ServerLevel level, TwilightSoothsayer owner) {
        Vec3 point = getHandTarget();
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.18F, 0.92F);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, ModSounds.SOOTHSAYER_MIRROR_EXPLOSION.get(), SoundSource.HOSTILE, 0.82F, 1.18F);
        level.m_8767_(ModParticles.GLASS_SHARD.get(), point.f_82479_, point.f_82480_, point.f_82481_, 112, 1.05D, 1.05D, 1.05D, 0.42D);
        level.m_8767_(ModParticles.GLASS_SHARD.get(), point.f_82479_, point.f_82480_, point.f_82481_, 34, 0.55D, 0.55D, 0.55D, 0.68D);

        AABB blast = new AABB(
                point.f_82479_ - 2.65D, point.f_82480_ - 2.65D, point.f_82481_ - 2.65D,
                point.f_82479_ + 2.65D, point.f_82480_ + 2.65D, point.f_82481_ + 2.65D);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, blast, owner::canDamageWithCatheryllaHazard)) {
            // Liveness is read before the hit, so onEnemyKilled runs only for a victim this blast
            // actually killed, not for one that was already dead.
            boolean alive = victim.m_6084_();
            victim.f_19802_ = 0;
            boolean hurt = victim.m_6469_(this.m_269291_().m_269104_(this, owner), BossBalanceController.damage(owner, 4, HAND_DAMAGE));
            if (hurt) {
                // Arcana and the 60-tick effect at amplifier 0 are applied only when the damage
                // went through.
                ArcanaManager.apply(victim, owner, 2);
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 0));
            }
            if (alive && hurt && !victim.m_6084_()) {
                owner.onEnemyKilled();
            }
        }
    }

    /**
     * Relic counterpart of beginHandRush: the caller supplies the target, capped at 42 blocks from
     * the hand start, so a point 60 blocks off becomes one 42 blocks along the same line. Sounds
     * play in the player category.
     */
    private void beginRelicHandRush(ServerLevel level, Player owner, Vec3 desiredTarget) {
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        Vec3 delta = desiredTarget.m_82546_(start);
        Vec3 destination = delta.m_82556_() > RELIC_HAND_MAX_RANGE * RELIC_HAND_MAX_RANGE
                ? start.m_82549_(delta.m_82541_().m_82490_(RELIC_HAND_MAX_RANGE))
                : desiredTarget;
        this.f_19804_.m_135381_(DATA_TARGET_X, (float) destination.f_82479_);
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) destination.f_82480_);
        this.f_19804_.m_135381_(DATA_TARGET_Z, (float) destination.f_82481_);
        hitEntityIds.clear();
        latchedTargetUuid = null;
        setStage(STAGE_HAND_RUSH);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.88F, 1.03F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), ModSounds.CRYSTAL_HANDS_EMERGE.get(), SoundSource.PLAYERS, 0.95F, 1.06F);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.42F, 0.80F, 1.0F), 0.34F), this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 24, 0.78D, 1.85D, 0.34D, 0.22D);
        level.m_8767_(new StarParticleOptions(new Vector3f(1.0F, 0.18F, 0.72F), 0.34F), this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 24, 0.78D, 1.85D, 0.34D, 0.22D);
    }

    /**
     * Relic windows run only rush, latch, retreat and a shortened descent; any other stage,
     * including the waiting value they start with, discards them. Descent ends after 14 ticks, the
     * smaller of 14 and DESCEND_TICKS, with a discard instead of a new loop.
     */
    private void tickRelicCast(ServerLevel level, Player owner) {
        int stage = getStage();
        int ticks = getStageTicks() + 1;
        this.f_19804_.m_135381_(DATA_STAGE_TICKS, ticks);
        switch (stage) {
            case STAGE_HAND_RUSH -> {
                tickRelicHandRush(level, owner, ticks);
                if (getStage() == STAGE_HAND_RUSH && ticks >= RELIC_RUSH_TICKS) setStage(STAGE_HAND_RETREAT);
            }
            case STAGE_HAND_LATCH -> {
                tickRelicHandLatch(level, owner, ticks);
                // A latch held for 12 ticks ends in explodeRelicHand, followed by the normal
                // retreat and descent.
                if (ticks >= LATCH_TICKS) {
                    explodeRelicHand(level, owner);
                    latchedTargetUuid = null;
                    setStage(STAGE_HAND_RETREAT);
                }
            }
            case STAGE_HAND_RETREAT -> {
                if (ticks >= RETREAT_TICKS) setStage(STAGE_DESCENDING);
            }
            case STAGE_DESCENDING -> {
                if (ticks >= Math.min(14, DESCEND_TICKS)) this.m_146870_();
            }
            default -> this.m_146870_();
        }
    }

    /**
     * Same order of checks as tickHandRush, but with the 10-tick rush, a hitbox of 0.72 blocks
     * each way, and the owner's protected allies skipped in place of the boss hazard check. The
     * auto-target is updated first, so both ends of the tested segment use this tick's target.
     */
    private void tickRelicHandRush(ServerLevel level, Player owner, int ticks) {
        updateRelicAutoTarget(level, owner);
        Vec3 hand = getHandWorldPosition(0.0F);
        float previousTick = Math.max(0.0F, ticks - 1.0F);
        float previousT = Mth.m_14036_(previousTick / RELIC_RUSH_TICKS, 0.0F, 1.0F);
        float previousP = previousT * previousT * (3.0F - 2.0F * previousT);
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        Vec3 previous = start.m_165921_(getHandTarget(), previousP);
        BlockHitResult blockHit = level.m_45547_(new ClipContext(previous, hand, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            Vec3 impact = blockHit.m_82450_();
            this.f_19804_.m_135381_(DATA_TARGET_X, (float) impact.f_82479_);
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) impact.f_82480_);
            this.f_19804_.m_135381_(DATA_TARGET_Z, (float) impact.f_82481_);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_144245_, SoundSource.PLAYERS, 0.72F, 0.92F);
            setStage(STAGE_HAND_RETREAT);
            return;
        }

        // Mirrors are tested with the player as owner, and the relic hand stops with no particles
        // or sound.
        AABB sweep = new AABB(previous, hand).m_82400_(0.72D);
        for (TwilightMirror mirror : level.m_6443_(TwilightMirror.class, sweep, m -> m.m_6084_() && m.shouldBlockCustomOwner(owner))) {
            Vec3 impact = mirror.m_20182_();
            this.f_19804_.m_135381_(DATA_TARGET_X, (float) impact.f_82479_);
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) (impact.f_82480_ + 0.7D));
            this.f_19804_.m_135381_(DATA_TARGET_Z, (float) impact.f_82481_);
            setStage(STAGE_HAND_RETREAT);
            return;
        }

        if ((ticks & 1) == 0) {
            level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.24F), hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.18D, 0.18D, 0.18D, 0.02D);
        }
        AABB hitbox = new AABB(
                hand.f_82479_ - 0.72D, hand.f_82480_ - 0.72D, hand.f_82481_ - 0.72D,
                hand.f_82479_ + 0.72D, hand.f_82480_ + 0.72D, hand.f_82481_ + 0.72D);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, hitbox,
                v -> v.m_6084_() && !PryzeneRelicUtil.isProtectedAlly(owner, v))) {
            if (!hitEntityIds.add(victim.m_19879_())) continue;
            Vec3 towardHand = hand.m_82546_(victim.m_146892_());
            boolean facingHand = towardHand.m_82556_() < 1.0E-6D
                    || victim.m_20252_(1.0F).m_82526_(towardHand.m_82541_()) > 0.05D;
            if (victim.m_21254_() && facingHand) {
                level.m_6263_(null, victim.m_20185_(), victim.m_20227_(0.6D), victim.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.95F, 1.04F);
                setStage(STAGE_HAND_RETREAT);
            } else {
                latchedTargetUuid = victim.m_20148_();
                this.f_19804_.m_135381_(DATA_TARGET_X, (float) victim.m_20185_());
                this.f_19804_.m_135381_(DATA_TARGET_Y, (float) victim.m_20227_(0.58D));
                this.f_19804_.m_135381_(DATA_TARGET_Z, (float) victim.m_20189_());
                victim.m_20256_(victim.m_20184_().m_82490_(0.2D));
                victim.f_19864_ = true;
                setStage(STAGE_HAND_LATCH);
            }
            return;
        }
    }

    /**
     * Retargets the relic hand on each rush tick toward where the tracked entity will be, by
     * adding 1.75 ticks of its current velocity: at 0.4 blocks per tick along x, the aim sits 0.7
     * blocks ahead. The point is capped at 42 blocks like the first target. A dead, missing or
     * protected entity is dropped for the rest of the cast, and the last target stays in place.
     */
    private void updateRelicAutoTarget(ServerLevel level, Player owner) {
        if (relicTargetUuid == null) return;
        Entity entity = level.m_8791_(relicTargetUuid);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()
                || PryzeneRelicUtil.isProtectedAlly(owner, target)) {
            relicTargetUuid = null;
            return;
        }
        Vec3 start = this.m_20182_().m_82520_(0.0D, 2.05D, 0.0D);
        Vec3 desired = new Vec3(target.m_20185_(), target.m_20227_(0.58D), target.m_20189_())
                .m_82549_(target.m_20184_().m_82490_(1.75D));
        Vec3 delta = desired.m_82546_(start);
        Vec3 destination = delta.m_82556_() > RELIC_HAND_MAX_RANGE * RELIC_HAND_MAX_RANGE
                ? start.m_82549_(delta.m_82541_().m_82490_(RELIC_HAND_MAX_RANGE))
                : desired;
        this.f_19804_.m_135381_(DATA_TARGET_X, (float) destination.f_82479_);
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) destination.f_82480_);
        this.f_19804_.m_135381_(DATA_TARGET_Z, (float) destination.f_82481_);
    }

    /**
     * Relic latch hold: the same pin as tickHandLatch, with no particles, ended early when the
     * victim is gone, dead or a protected ally.
     */
    private void tickRelicHandLatch(ServerLevel level, Player owner, int ticks) {
        Entity entity = latchedTargetUuid == null ? null : level.m_8791_(latchedTargetUuid);
        if (!(entity instanceof LivingEntity victim) || !victim.m_6084_()
                || PryzeneRelicUtil.isProtectedAlly(owner, victim)) {
            latchedTargetUuid = null;
            setStage(STAGE_HAND_RETREAT);
            return;
        }
        this.f_19804_.m_135381_(DATA_TARGET_X, (float) victim.m_20185_());
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) victim.m_20227_(0.58D));
        this.f_19804_.m_135381_(DATA_TARGET_Z, (float) victim.m_20189_());
        victim.m_20256_(victim.m_20184_().m_82490_(0.12D));
        victim.f_19864_ = true;
    }

    /**
     * The relic burst uses the same cube of 2.65 blocks each way but deals a flat 5.0 damage, adds
     * no arcana and no kill callback, and skips the owner's protected allies.
     */
    private void explodeRelicHand(ServerLevel level, Player owner) {
        Vec3 point = getHandTarget();
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.12F, 0.96F);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, ModSounds.SOOTHSAYER_MIRROR_EXPLOSION.get(), SoundSource.PLAYERS, 0.78F, 1.22F);
        level.m_8767_(ModParticles.GLASS_SHARD.get(), point.f_82479_, point.f_82480_, point.f_82481_, 86, 0.95D, 0.95D, 0.95D, 0.38D);
        AABB blast = new AABB(
                point.f_82479_ - 2.65D, point.f_82480_ - 2.65D, point.f_82481_ - 2.65D,
                point.f_82479_ + 2.65D, point.f_82480_ + 2.65D, point.f_82481_ + 2.65D);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, blast,
                v -> v.m_6084_() && !PryzeneRelicUtil.isProtectedAlly(owner, v))) {
            victim.f_19802_ = 0;
            if (victim.m_6469_(this.m_269291_().m_269104_(this, owner), 5.0F)) {
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 0));
            }
        }
    }

    /**
     * Picks a new spot for a boss window and starts the rise. The anchor is a random living player
     * within 34 blocks of the owner's box who is neither a spectator nor in creative mode, or the
     * owner when no such player is found. Up to 20 random points on a ring 5.5 to 12 blocks around
     * the anchor are tried at surface height.
     */
    private void relocateAndRise(ServerLevel level, TwilightSoothsayer owner, boolean firstPlacement) {
        Vec3 anchor = owner.m_20182_();
        List<ServerPlayer> players = level.m_6443_(ServerPlayer.class, owner.m_20191_().m_82400_(34.0D),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        if (!players.isEmpty()) {
            anchor = players.get(this.f_19796_.m_188503_(players.size())).m_20182_();
        }

        Vec3 chosen = null;
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = 5.5D + this.f_19796_.m_188500_() * 6.5D;
            double x = anchor.f_82479_ + Math.cos(angle) * radius;
            double z = anchor.f_82481_ + Math.sin(angle) * radius;
            // Surface height comes from the motion-blocking heightmap that ignores leaves; the
            // window sits 0.02 above it.
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(x), Mth.m_14107_(z));
            Vec3 candidate = new Vec3(x, ground + 0.02D, z);
            if (!isValidWindowPosition(level, candidate)) continue;
            // Except on the first placement, a point within 4.5 blocks of the current position
            // (20.25 squared) is rejected, so the window visibly moves between loops.
            if (!firstPlacement && candidate.m_82557_(this.m_20182_()) < 4.5D * 4.5D) continue;
            // Spacing box 6 blocks wide and 8 tall around the point; any other window of the same
            // owner inside it rejects the point, which keeps one owner's windows apart.
            AABB spacing = new AABB(x - 3.0D, ground - 1.0D, z - 3.0D, x + 3.0D, ground + 7.0D, z + 3.0D);
            boolean occupied = !level.m_6443_(CathedralWindow.class, spacing,
                    other -> other != this && other.ownerUuid != null && other.ownerUuid.equals(owner.m_20148_())).isEmpty();
            if (!occupied) {
                chosen = candidate;
                break;
            }
        }

        // After 20 failures, a fixed direction per window index is tried 8 blocks from the owner
        // itself: index 0 lies at 120 degrees, index 1 at 240 and index 2 at 360, each with up to
        // 0.35 radians of jitter. The same height, spacing and distance checks apply.
        if (chosen == null) {
            double angle = ((getWindowIndex() + 1) * Math.PI * 2.0D / 3.0D)
                    + this.f_19796_.m_188500_() * 0.35D;
            double x = owner.m_20185_() + Math.cos(angle) * 8.0D;
            double z = owner.m_20189_() + Math.sin(angle) * 8.0D;
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(x), Mth.m_14107_(z));
            Vec3 fallback = new Vec3(x, ground + 0.02D, z);
            AABB spacing = new AABB(x - 3.0D, ground - 1.0D, z - 3.0D, x + 3.0D, ground + 7.0D, z + 3.0D);
            boolean occupied = !level.m_6443_(CathedralWindow.class, spacing,
                    other -> other != this && other.ownerUuid != null && other.ownerUuid.equals(owner.m_20148_())).isEmpty();
            if (isValidWindowPosition(level, fallback) && !occupied
                    && (firstPlacement || fallback.m_82557_(this.m_20182_()) >= 4.5D * 4.5D)) {
                chosen = fallback;
            }
        }

        // With no usable spot, the window stays in waiting and retries after 12 to 28 ticks.
        if (chosen == null) {
            setStage(STAGE_WAITING);
            waitingTicks = 12 + this.f_19796_.m_188503_(17);
            return;
        }

        // On success the window moves with a random yaw and begins rising; stableTicks is rolled
        // here and again when stable starts.
        this.m_7678_(chosen.f_82479_, chosen.f_82480_, chosen.f_82481_, this.f_19796_.m_188501_() * 360.0F, 0.0F);
        setStage(STAGE_RISING);
        stableTicks = 38 + this.f_19796_.m_188503_(43);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.HOSTILE, 0.52F, 0.82F + this.f_19796_.m_188501_() * 0.12F);
        emitBaseDust(level, 8);
    }

    /**
     * A spot is usable only if it is at least one block above the build floor, its top 5.9 blocks
     * up stays below the build limit, and a column 2.3 blocks wide from 0.02 to 5.85 above it has
     * no collisions.
     */
    private boolean isValidWindowPosition(ServerLevel level, Vec3 position) {
        if (position.f_82480_ < level.m_141937_() + 1 || position.f_82480_ + 5.9D >= level.m_151558_()) {
            return false;
        }
        AABB space = new AABB(
                position.f_82479_ - 1.15D, position.f_82480_ + 0.02D, position.f_82481_ - 1.15D,
                position.f_82479_ + 1.15D, position.f_82480_ + 5.85D, position.f_82481_ + 1.15D);
        return level.m_45772_(space);
    }

    /**
     * Small star particles at the window base, spread wider on x than on z.
     */
    private void emitBaseDust(ServerLevel level, int count) {
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.16F),
                this.m_20185_(), this.m_20186_() + 0.12D, this.m_20189_(), count, 0.55D, 0.08D, 0.28D, 0.025D);
    }

    /**
     * Prefers the owner's current target when it is alive and passes the hazard check. Otherwise
     * it returns the nearest living player within 32 blocks of the window who is neither a
     * spectator nor in creative mode, or null when there is none.
     */
    @Nullable
    private LivingEntity pickTarget(ServerLevel level, TwilightSoothsayer owner) {
        LivingEntity current = owner.m_5448_();
        if (current != null && current.m_6084_() && owner.canDamageWithCatheryllaHazard(current)) {
            return current;
        }
        List<ServerPlayer> players = level.m_6443_(ServerPlayer.class, this.m_20191_().m_82400_(32.0D),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        ServerPlayer closest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : players) {
            double d = this.m_20280_(player);
            if (d < best) {
                best = d;
                closest = player;
            }
        }
        return closest;
    }

    /**
     * The only way stages change: writing the stage and zeroing its counter together keeps every
     * ticks comparison measured from the start of the current stage.
     */
    private void setStage(int stage) {
        this.f_19804_.m_135381_(DATA_STAGE, stage);
        this.f_19804_.m_135381_(DATA_STAGE_TICKS, 0);
    }

    /**
     * Looks up the owner UUID in this server level; anything that is not a TwilightSoothsayer,
     * including a relic window's player, yields null.
     */
    @Nullable
    private TwilightSoothsayer resolveOwner(ServerLevel level) {
        if (ownerUuid == null) return null;
        Entity entity = level.m_8791_(ownerUuid);
        return entity instanceof TwilightSoothsayer catherylla ? catherylla : null;
    }

    @Nullable
    private Player resolveRelicOwner(ServerLevel level) {
        if (ownerUuid == null) return null;
        Entity entity = level.m_8791_(ownerUuid);
        return entity instanceof Player player ? player : null;
    }

    /**
     * True only for a window whose stored owner UUID matches the given soothsayer.
     */
    public boolean belongsTo(TwilightSoothsayer owner) {
        return ownerUuid != null && ownerUuid.equals(owner.m_20148_());
    }

    @Override public boolean m_142391_() { return false; }
    /**
     * The two tag hooks are empty, so the owner, timers and targets are never written to or read
     * from a tag.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge builds the spawn packet that modded entity types need for clients to create the
        // entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Runs a grab-and-chew attack for an Avelation owner on the server. A ground mouth telegraphs for
 * 32 ticks and forms. From tick 50 it searches a tall column above itself for a living target,
 * pulls it in, bites it on a fixed rhythm, and then either spits it out or fades empty. Progress
 * is driven by the entity's tick count plus capture and exit ages, which are written to synced
 * data with a stage number and tongue-tip position for clients to render. The owner must be set
 * through configure before ticking, and both beginExit and removal restore any mob AI switched off
 * at capture.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class AvelationMouth extends Entity {
    /**
     * Ages in ticks: the telegraph ends at 32, the mouth finishes forming at 48, and the tongue
     * and grab hitbox go live at 50. The search runs while age minus 50 is at most 80; after a
     * capture, pulling lasts 24 ticks and chewing 110, and the fade lasts 36.
     */
    public static final int TELEGRAPH_END = 32;
    public static final int MOUTH_FORM_TICKS = 16;
    public static final int MOUTH_FULLY_FORMED = 48;
    public static final int TONGUE_START = 50;
    public static final int TARGET_SEARCH_DURATION = 80;
    public static final int PULL_DURATION = 24;
    public static final int CHEW_DURATION = 110;
    public static final int FADE_DURATION = 36;
    /**
     * Horizontal half-width and height of the grab column, giving a box 2.6 blocks wide that
     * reaches 24 blocks above the mouth.
     */
    public static final double GRAB_HALF_WIDTH = 1.3;
    public static final double GRAB_HEIGHT = 24.0;

    /**
     * Synced so clients can look up the target by network id; -1 means no target yet.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135028_);
    /**
     * Stage seen by clients: 0 telegraph, 1 forming (set at tick 32), 2 pulling, 3 chewing, 4
     * exiting.
     */
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135028_);
    /**
     * Tongue-tip world position, refreshed from the target each tick while it is held.
     */
    private static final EntityDataAccessor<Float> DATA_TONGUE_X =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TONGUE_Y =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TONGUE_Z =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135029_);
    /**
     * Capture tick and exit-start tick; -1 means not reached yet, which the tick logic and
     * getChewStart test for.
     */
    private static final EntityDataAccessor<Integer> DATA_CAPTURE_AGE =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_EXIT_AGE =
            SynchedEntityData.m_135353_(AvelationMouth.class, EntityDataSerializers.f_135028_);
    /**
     * Key of a game-time long in the target's persistent data; until that time passes,
     * isValidTarget rejects the entity for any mouth.
     */
    public static final String REGRAB_IMMUNITY = "PelsaRiaAvelationMouthImmuneUntil";

    /**
     * Resolved by UUID every tick; a mouth that was never configured has no owner and discards
     * itself on its first server tick.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Intended target from configure, replaced by whatever entity is actually captured.
     */
    @Nullable private UUID targetUuid;
    /**
     * UUID of the mob whose AI was turned off at capture, plus whether it already had AI off, so
     * release undoes only what lockTargetAi changed.
     */
    @Nullable private UUID aiLockedTargetUuid;
    private boolean targetWasNoAi;

    public AvelationMouth(EntityType<? extends AvelationMouth> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TARGET, -1);
        this.f_19804_.m_135372_(DATA_STAGE, 0);
        this.f_19804_.m_135372_(DATA_TONGUE_X, 0.0F);
        this.f_19804_.m_135372_(DATA_TONGUE_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_TONGUE_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_CAPTURE_AGE, -1);
        this.f_19804_.m_135372_(DATA_EXIT_AGE, -1);
    }

    /**
     * Must be called before the entity ticks; without an owner the mouth discards itself.
     */
    public void configure(Avelation owner) {
        this.ownerUuid = owner.m_20148_();
    }

    /**
     * Also names a target that the search tries before the nearest candidate, provided it passes
     * isValidTarget with a 25-block limit.
     */
    public void configure(Avelation owner, LivingEntity intendedTarget) {
        this.ownerUuid = owner.m_20148_();
        this.targetUuid = intendedTarget.m_20148_();
    }

    public int getTargetId() { return this.f_19804_.m_135370_(DATA_TARGET); }
    public int getStage() { return this.f_19804_.m_135370_(DATA_STAGE); }
    public int getCaptureAge() { return this.f_19804_.m_135370_(DATA_CAPTURE_AGE); }
    /**
     * Chewing starts 24 ticks after capture; with no capture it returns Integer.MAX_VALUE, so any
     * check of an age below it holds.
     */
    public int getChewStart() { return this.getCaptureAge() < 0 ? Integer.MAX_VALUE : this.getCaptureAge() + PULL_DURATION; }
    public int getExitAge() { return this.f_19804_.m_135370_(DATA_EXIT_AGE); }
    /**
     * The hitbox is live from tick 50 until an exit sets stage 4.
     */
    public boolean isGrabHitboxActive() { return this.f_19797_ >= TONGUE_START && this.getStage() < 4; }

    @Nullable
    public Entity getClientTarget() {
        // Looks the target up by its synced network id in the local level, so it can return null
        // when that entity is not present there.
        return this.getTargetId() < 0 ? null : this.m_9236_().m_6815_(this.getTargetId());
    }

    public Vec3 getClientTongueTip() {
        return new Vec3(
                this.f_19804_.m_135370_(DATA_TONGUE_X),
                this.f_19804_.m_135370_(DATA_TONGUE_Y),
                this.f_19804_.m_135370_(DATA_TONGUE_Z)
        );
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All behaviour runs on the server; clients only read the synced values.
        if (this.m_9236_().f_46443_) return;

        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        Avelation owner = resolveOwner(level);
        // A missing or dead owner ends the attack at once, before any stage logic runs.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        if (this.f_19797_ == 1) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.AVELATION_SFX_MOUTH_SUMMON.get(), SoundSource.HOSTILE, 0.18F, 1.0F);
        }

        // Telegraph phase: every fourth tick emits stars and a ring whose radius grows from 0.62
        // toward about 1.77, and every eighth tick adds an orbit. Returning here keeps the search
        // from starting early.
        if (this.f_19797_ < TELEGRAPH_END) {
            if ((this.f_19797_ & 3) == 0) {
                emitStars(level, 2, 0.09F);
                double progress = this.f_19797_ / (double) TELEGRAPH_END;
                AvelationVfx.ring(level, this.m_20182_().m_82520_(0.0, 0.10, 0.0),
                        0.62 + progress * 1.15, 16, this.f_19797_ * 0.24, 0.10F);
                if (this.f_19797_ % 8 == 0) {
                    AvelationVfx.suitOrbit(level, this.m_20182_().m_82520_(0.0, 0.24, 0.0),
                            0.72 + progress * 0.78, -this.f_19797_ * 0.19, 1);
                }
            }
            return;
        }

        // Stage 1 marks the mouth forming; the helix runs through ticks 32 to 49, with an impact
        // burst at 48.
        if (this.f_19797_ == TELEGRAPH_END) this.f_19804_.m_135381_(DATA_STAGE, 1);

        if (this.f_19797_ >= TELEGRAPH_END && this.f_19797_ < TONGUE_START) {
            AvelationVfx.helixTick(level, this.m_20182_().m_82520_(0.0, 0.04, 0.0), this.f_19797_,
                    1.22, 2.65, 4, 0.12F);
            if (this.f_19797_ == MOUTH_FULLY_FORMED) {
                AvelationVfx.impact(level, this.m_20182_().m_82520_(0.0, 0.18, 0.0),
                        1.72, this.m_19879_(), true);
            }
        }

        // Once an exit has begun nothing else runs. The fade sound plays 12 ticks in and the
        // entity is discarded after 36: an exit at tick 184 plays the sound at 196 and discards at
        // 221.
        int exitAge = this.getExitAge();
        if (exitAge >= 0) {
            if (this.f_19797_ == exitAge + FADE_DURATION / 3) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.AVELATION_SFX_MOUTH_FADE.get(), SoundSource.HOSTILE, 0.12F, 1.0F);
            }
            if (this.f_19797_ > exitAge + FADE_DURATION) this.m_146870_();
            return;
        }

        int captureAge = this.getCaptureAge();
        // Search window: with no capture, candidates are checked every fourth tick at ages 50 to
        // 130. The configured target is tried first, and the nearest valid entity in the grab
        // column otherwise.
        if (captureAge < 0 && this.f_19797_ >= TONGUE_START) {
            int searchAge = this.f_19797_ - TONGUE_START;
            if (searchAge <= TARGET_SEARCH_DURATION && searchAge % 4 == 0) {
                LivingEntity candidate = resolveTarget(level);
                if (!isValidTarget(level, owner, candidate, 25.0)) candidate = findTarget(level, owner);
                if (candidate != null) {
                    // Capture records the target, capture age and tongue tip, moves to stage 2 and
                    // freezes mob AI; updating the local captureAge lets pulling begin on this
                    // same tick.
                    this.targetUuid = candidate.m_20148_();
                    this.f_19804_.m_135381_(DATA_TARGET, candidate.m_19879_());
                    this.f_19804_.m_135381_(DATA_CAPTURE_AGE, this.f_19797_);
                    captureAge = this.f_19797_;
                    syncTongueTip(candidate);
                    this.f_19804_.m_135381_(DATA_STAGE, 2);
                    lockTargetAi(candidate);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.AVELATION_SFX_MOUTH_GRAB.get(), SoundSource.HOSTILE, 0.68F, 1.0F);
                }
            }
            if (captureAge < 0) {
                // With no target by age 131, the attack ends with an empty fade.
                if (searchAge > TARGET_SEARCH_DURATION) {
                    beginExit(level, null, false);
                }
                return;
            }
        }
        // Only the forming ticks 32 to 49 reach this point without a capture, and they have
        // nothing further to do.
        if (captureAge < 0) return;

        LivingEntity target = resolveTarget(level);
        // Losing the target, by death or by no longer resolving, ends the attack without a spit.
        if (target == null || !target.m_6084_()) {
            beginExit(level, null, false);
            return;
        }

        // With a capture at tick 50, pulling runs ticks 50 to 73, chewing runs 74 to 183, and the
        // spit happens at 184.
        int chewStart = captureAge + PULL_DURATION;
        int spitAt = chewStart + CHEW_DURATION;
        if (this.f_19797_ < spitAt) syncTongueTip(target);

        // Pull phase: the target's velocity is damped to 42%, then a pull toward a point 0.22
        // above the mouth is added, growing from 0.18 to about 0.60 per tick. The vertical part is
        // capped at -0.12, so the target is always driven downward.
        if (this.f_19797_ < chewStart) {
            Vec3 mouth = new Vec3(this.m_20185_(), this.m_20186_() + 0.22, this.m_20189_());
            Vec3 delta = mouth.m_82546_(target.m_20182_());
            double progress = (this.f_19797_ - captureAge) / (double) PULL_DURATION;
            Vec3 pull = delta.m_82541_().m_82490_(0.18 + progress * 0.44);
            target.m_20256_(target.m_20184_().m_82490_(0.42)
                    .m_82520_(pull.f_82479_, Math.min(-0.12, pull.f_82480_), pull.f_82481_));
            // A mob held more than 0.48 above the mouth is also moved straight down by 0.42 to
            // about 1.17 blocks per tick, never below 0.32 above the mouth, and 5.5% of the way
            // inward horizontally.
            if (target instanceof Mob && target.m_20186_() > this.m_20186_() + 0.48) {
                double step = 0.42 + progress * 0.78;
                double y = Math.max(this.m_20186_() + 0.32, target.m_20186_() - step);
                target.m_6021_(target.m_20185_() + delta.f_82479_ * 0.055, y,
                        target.m_20189_() + delta.f_82481_ * 0.055);
            }
            // Clearing fall distance keeps the drag from causing fall damage, and marking the
            // target hurt sends the new velocity to clients.
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            // Stars appear on ticks whose age mod 4 is 0 or 1, and the ribbon on even ticks.
            if ((this.f_19797_ & 2) == 0) emitStars(level, 1, 0.12F);
            if ((this.f_19797_ & 1) == 0) {
                AvelationVfx.ribbonLine(level, this.m_20182_().m_82520_(0.0, 0.36, 0.0),
                        target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0),
                        18, 0.085F, 0.11, this.f_19797_);
            }
            return;
        }

        // Chew phase: velocity is reset each tick to 16% of the offset to a point 0.42 above the
        // mouth, which holds the target there.
        if (this.f_19797_ == chewStart) this.f_19804_.m_135381_(DATA_STAGE, 3);
        if (this.f_19797_ < spitAt) {
            Vec3 center = new Vec3(this.m_20185_(), this.m_20186_() + 0.42, this.m_20189_());
            Vec3 delta = center.m_82546_(target.m_20182_());
            target.m_20256_(delta.m_82490_(0.16));
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            // Bites fall every eighth tick, starting four ticks after chewing begins: a capture at
            // 50 gives bites at 78, 86 and so on to 182, fourteen in all. Zeroing the
            // invulnerability time lets each bite land despite the hurt cooldown.
            if (this.f_19797_ >= chewStart + 4 && (this.f_19797_ - (chewStart + 4)) % 8 == 0) {
                target.f_19802_ = 0;
                target.m_6469_(this.m_269291_().m_269104_(this, owner),
                        BossBalanceController.damage(owner, 0, 0.65F));
                OverjoyedManager.apply(target, 130);
                // Pitch alternates between bites: age 78 gives 78/8 = 9, which is odd, so 1.02;
                // age 86 gives 10, which is even, so 0.98.
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.AVELATION_SFX_MOUTH_BITE.get(), SoundSource.HOSTILE, 0.38F,
                        0.98F + ((this.f_19797_ / 8) & 1) * 0.04F);
                emitStars(level, 6, 0.15F);
                AvelationVfx.impact(level, this.m_20182_().m_82520_(0.0, 0.42, 0.0),
                        0.92, this.f_19797_, false);
            }
            if (this.f_19797_ % 6 == 0) {
                AvelationVfx.suitOrbit(level, this.m_20182_().m_82520_(0.0, 0.48, 0.0),
                        0.82, this.f_19797_ * 0.28, 1);
            }
        }

        // At the spit age the target is thrown out, and stage 4 from beginExit switches off the
        // grab hitbox.
        if (this.f_19797_ >= spitAt) beginExit(level, target, true);
    }

    /**
     * Returns at once if an exit already began, so a second call keeps the first exit age.
     */
    private void beginExit(ServerLevel level, @Nullable LivingEntity target, boolean spitTarget) {
        if (this.getExitAge() >= 0) return;
        this.f_19804_.m_135381_(DATA_STAGE, 4);
        this.f_19804_.m_135381_(DATA_EXIT_AGE, this.f_19797_);
        // Only a live target is spat: it is launched horizontally away from the mouth at 1.12,
        // plus 0.78 upward.
        if (spitTarget && target != null && target.m_6084_()) {
            Vec3 offset = target.m_20182_().m_82546_(this.m_20182_());
            Vec3 away = new Vec3(offset.f_82479_, 0.0, offset.f_82481_);
            // A target within 0.1 blocks of the centre horizontally falls back to +X so normalising
            // never divides by zero.
            if (away.m_82556_() < 0.01) away = new Vec3(1.0, 0.0, 0.0);
            away = away.m_82541_();
            target.m_20256_(away.m_82490_(1.12).m_82520_(0.0, 0.78, 0.0));
            target.f_19864_ = true;
            // Grants 65 game ticks of immunity from being grabbed again, which isValidTarget
            // checks.
            target.getPersistentData().m_128356_(REGRAB_IMMUNITY,
                    level.m_46467_() + 65L);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.AVELATION_SFX_MOUTH_SPIT.get(), SoundSource.HOSTILE, 0.24F, 1.0F);
        }
        // AI is restored on every exit, whether or not the target was spat.
        releaseTargetAi(level);
        emitStars(level, spitTarget ? 16 : 10, spitTarget ? 0.22F : 0.15F);
        AvelationVfx.impact(level, this.m_20182_().m_82520_(0.0, 0.28, 0.0),
                spitTarget ? 1.85 : 1.25, this.f_19797_, spitTarget);
    }

    public AABB getGrabHitbox() {
        // While inactive, returns a point-sized box at the mouth rather than null.
        if (!this.isGrabHitboxActive()) {
            return new AABB(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        return new AABB(
                this.m_20185_() - GRAB_HALF_WIDTH,
                this.m_20186_() + 0.08,
                this.m_20189_() - GRAB_HALF_WIDTH,
                this.m_20185_() + GRAB_HALF_WIDTH,
                this.m_20186_() + GRAB_HEIGHT,
                this.m_20189_() + GRAB_HALF_WIDTH
        );
    }

    @Nullable
    private LivingEntity findTarget(ServerLevel level, Avelation owner) {
        // Candidates come from the current grab column and are filtered by isValidTarget; the one
        // closest to the mouth by squared distance wins, or null if none qualify.
        AABB area = this.getGrabHitbox();
        final double maxGrabRange = 25.0;
        return level.m_6443_(LivingEntity.class, area,
                        entity -> this.isValidTarget(level, owner, entity, maxGrabRange)).stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
    }

    private boolean isValidTarget(ServerLevel level, Avelation owner,
                                  @Nullable LivingEntity entity, double maxDistance) {
        // Rejects the owner, clones and summons. It then requires owner.m_6779_ to accept the
        // entity, skips boss-bar types while the owner is tamed, honours regrab immunity, requires
        // overlap with an active grab column, and caps distance to the mouth.
        if (entity == null || !entity.m_6084_() || entity == owner || entity instanceof AvelationClone
                || AvelationEvents.isSummon(entity)) return false;
        if (!owner.m_6779_(entity)) return false;
        if (LunarTaming.isTamed(owner) && hasBossBar(entity)) return false;
        if (entity.getPersistentData().m_128454_(REGRAB_IMMUNITY) > level.m_46467_()) return false;
        if (!this.isGrabHitboxActive() || !entity.m_20191_().m_82381_(this.getGrabHitbox())) return false;
        return entity.m_20270_(this) <= maxDistance;
    }

    /**
     * Types counted as having a boss bar; a tamed owner's mouth leaves them alone.
     */
    private static boolean hasBossBar(LivingEntity entity) {
        return entity instanceof Avelation || entity instanceof Pryzene
                || entity instanceof TwilightSoothsayer || entity instanceof WitherBoss
                || entity instanceof EnderDragon;
    }

    /**
     * The tip sits at 45% of the target's height above its feet, the same point the ribbon ends
     * at.
     */
    private void syncTongueTip(LivingEntity target) {
        Vec3 tip = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
        this.f_19804_.m_135381_(DATA_TONGUE_X, (float) tip.f_82479_);
        this.f_19804_.m_135381_(DATA_TONGUE_Y, (float) tip.f_82480_);
        this.f_19804_.m_135381_(DATA_TONGUE_Z, (float) tip.f_82481_);
    }


    private void lockTargetAi(LivingEntity target) {
        // Only mobs are frozen, and only the first one while a lock is held. The earlier no-AI
        // flag is saved, so a mob that already had no AI stays that way on release, and its
        // current navigation is halted.
        if (!(target instanceof Mob mob) || this.aiLockedTargetUuid != null) return;
        this.aiLockedTargetUuid = mob.m_20148_();
        this.targetWasNoAi = mob.m_21525_();
        if (!this.targetWasNoAi) mob.m_21557_(true);
        mob.m_21573_().m_26573_();
    }

    private void releaseTargetAi(ServerLevel level) {
        if (this.aiLockedTargetUuid == null) return;
        // The lock is cleared even if the mob no longer resolves or has died, so a later capture
        // can lock again.
        Entity entity = level.m_8791_(this.aiLockedTargetUuid);
        if (entity instanceof Mob mob && mob.m_6084_() && !this.targetWasNoAi) mob.m_21557_(false);
        this.aiLockedTargetUuid = null;
        this.targetWasNoAi = false;
    }

    @Nullable
    private LivingEntity resolveTarget(ServerLevel level) {
        // Resolves by UUID on each call instead of holding a reference, and returns null for
        // entities that are not living or do not resolve.
        if (this.targetUuid == null) return null;
        Entity entity = level.m_8791_(this.targetUuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Nullable
    private Avelation resolveOwner(ServerLevel level) {
        if (this.ownerUuid == null) return null;
        Entity entity = level.m_8791_(this.ownerUuid);
        return entity instanceof Avelation owner ? owner : null;
    }

    private void emitStars(ServerLevel level, int count, float scale) {
        for (int i = 0; i < count; i++) {
            // Colours alternate between red and near-black by the parity of age plus index, and
            // each particle is spread around a point 0.25 above the mouth.
            boolean red = ((this.f_19797_ + i) & 1) == 0;
            level.m_8767_(new StarParticleOptions(
                            red ? new Vector3f(0.95F, 0.02F, 0.03F) : new Vector3f(0.02F, 0.01F, 0.015F), scale),
                    this.m_20185_(), this.m_20186_() + 0.25, this.m_20189_(),
                    1, 1.1, 0.45, 1.1, 0.08);
        }
    }

    @Override public boolean m_142391_() { return false; }
    /**
     * Nothing is saved or loaded, so a reloaded mouth has no owner and discards itself on its
     * first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public void m_142687_(RemovalReason reason) {
        // Removal on the server also releases the AI lock, covering discards that skip beginExit,
        // such as when the owner dies.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) this.releaseTargetAi(level);
        super.m_142687_(reason);
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Runs a server-side, 60-tick staged execution of one living target: it freezes and lifts the
 * target, plays timed sounds and particle effects, and then either removes a summoned target or
 * hits it for Float.MAX_VALUE. start validates the target, fills the synced fields (target id,
 * seed, summon flag, base center), spawns this entity and records the target's prior flags. Each
 * server tick re-resolves the target, re-applies the hold and pins the target along a lifted,
 * later jittered path. Effects fire at ages derived from the timeline constants. The persistent
 * tag PelsaRiaAvelationExecutionActive marks a target as taken so a second start fails, and
 * finish, release and an early removal all clear it.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class AvelationExecution extends Entity
{
    /**
     * Timeline in ticks of this entity's age: the revive check runs through 9, strings launch at
     * 17, 21, 25, 29, 33 and 37 and land 5 ticks later (22 to 42), the tear phase starts at 49 and
     * finish runs at 60.
     */
    public static final int REVIVE_CHECK_TICKS = 9;
    public static final int STRING_COUNT = 6;
    public static final int FIRST_STRING_TICK = REVIVE_CHECK_TICKS + 8;
    public static final int STRING_INTERVAL = 4;
    public static final int STRING_TRAVEL_TICKS = 5;
    public static final int TEAR_TICK = 49;
    public static final int FINISH_TICK = 60;
    /**
     * Synced values are written once in start and read back through the getters below; the target
     * id stays -1 until start sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SUMMON_ONLY =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_BASE_X =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_BASE_Y =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_BASE_Z =
            SynchedEntityData.m_135353_(AvelationExecution.class, EntityDataSerializers.f_135029_);
    /**
     * Server-side lookup keys; when targetUuid is set, resolveTarget uses it instead of the synced
     * id.
     */
    @Nullable private UUID ownerUuid;
    @Nullable private UUID targetUuid;
    /**
     * The target's flags before capture, which release restores; capturedState tells release
     * whether these hold real values.
     */
    private boolean oldInvulnerable;
    private boolean oldNoGravity;
    private boolean oldNoAi;
    private boolean capturedState;
    /**
     * Set when finish begins, so finish runs once and the removal hook skips release afterwards.
     */
    private boolean finished;
    /**
     * Target's feet position at start; the lift and the jitter are offsets from it.
     */
    private double holdX;
    private double holdY;
    private double holdZ;

    public AvelationExecution(EntityType<? extends AvelationExecution> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135372_(DATA_SEED, 0);
        this.f_19804_.m_135372_(DATA_SUMMON_ONLY, false);
        this.f_19804_.m_135372_(DATA_BASE_X, 0.0F);
        this.f_19804_.m_135372_(DATA_BASE_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_BASE_Z, 0.0F);
    }

    @Nullable
    public static AvelationExecution start(ServerLevel level, LivingEntity target, @Nullable Avelation owner, boolean summonOnly)
    {
        // Refuses a removed target or one already carrying the active tag, so one target never
        // gets two executions.
        if (target.m_213877_() || target.getPersistentData().m_128471_("PelsaRiaAvelationExecutionActive"))
            return null;
        // Outside summon mode, a target whose m_21233_ value is above 100.0 is refused.
        if (!summonOnly && target.m_21233_() > 100.0F)
            return null;
        AvelationExecution execution = ModEntities.AVELATION_EXECUTION.get().m_20615_(level);
        if (execution == null)
            return null;
        execution.ownerUuid = owner == null ? null : owner.m_20148_();
        execution.targetUuid = target.m_20148_();
        execution.f_19804_.m_135381_(DATA_TARGET_ID, target.m_19879_());
        // The seed from the target's random source feeds every jitter and effect variant, so all
        // patterns of one execution share it.
        execution.f_19804_.m_135381_(DATA_SEED, target.m_217043_().m_188502_());
        execution.f_19804_.m_135381_(DATA_SUMMON_ONLY, summonOnly);
        execution.f_19804_.m_135381_(DATA_BASE_X, (float) target.m_20185_());
        // The base center's Y sits at 0.52 of the target's height measure, while holdY keeps the
        // plain Y.
        execution.f_19804_.m_135381_(DATA_BASE_Y, (float) target.m_20227_(0.52D));
        execution.f_19804_.m_135381_(DATA_BASE_Z, (float) target.m_20189_());
        execution.holdX = target.m_20185_();
        execution.holdY = target.m_20186_();
        execution.holdZ = target.m_20189_();
        execution.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0.0F, 0.0F);
        // Spawning must succeed before the target is touched; on failure the target is left as it
        // was and null is returned.
        if (!level.m_7967_(execution))
            return null;
        execution.captureAndHold(target);
        target.getPersistentData().m_128379_("PelsaRiaAvelationExecutionActive", true);
        return execution;
    }

    private void captureAndHold(LivingEntity target)
    {
        // Flags are recorded before being overwritten; otherwise release would restore the forced
        // values.
        this.oldInvulnerable = target.m_20147_();
        this.oldNoGravity = target.m_20068_();
        this.oldNoAi = target instanceof Mob mob && mob.m_21525_();
        this.capturedState = true;
        // Health is raised to at least 1 but never lowered: 0.4 becomes 1.0 and 7.0 stays 7.0.
        target.m_21153_(Math.max(1.0F, target.m_21223_()));
        target.m_20331_(true);
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.m_7311_(0);
        if (target instanceof Mob mob)
        {
            mob.m_6710_(null);
            mob.m_6703_(null);
            mob.m_21573_().m_26573_();
            mob.m_21557_(true);
        }
    }

    public int getTargetId()
    {
        return this.f_19804_.m_135370_(DATA_TARGET_ID);
    }

    public int getExecutionSeed()
    {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    public boolean isSummonOnly()
    {
        return this.f_19804_.m_135370_(DATA_SUMMON_ONLY);
    }

    public Vec3 getBaseCenter()
    {
        return new Vec3(this.f_19804_.m_135370_(DATA_BASE_X), this.f_19804_.m_135370_(DATA_BASE_Y), this.f_19804_.m_135370_(DATA_BASE_Z));
    }

    @Nullable
    public LivingEntity getTargetEntity()
    {
        // Looks up by the synced numeric id, so it works on either side; returns null unless that
        // id names a living entity.
        Entity target = this.m_9236_().m_6815_(this.getTargetId());
        return target instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Client copies run only the base tick, and every hold and effect comes from the server.
        if (this.m_9236_().f_46443_)
            return;
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            this.m_146870_();
            return;
        }
        LivingEntity target = this.resolveTarget(level);
        // With no target left there is nothing to restore, so the entity is discarded without
        // release.
        if (target == null || target.m_213877_())
        {
            this.m_146870_();
            return;
        }
        // A target that regained health during the opening ticks is let go
        if (this.f_19797_ <= REVIVE_CHECK_TICKS && target.m_21223_() > 1.01F)
        {
            // finished stays false here, so the removal hook triggered by discarding calls release
            // a second time, which repeats the same restores.
            this.release(target);
            this.m_146870_();
            return;
        }

        // hold repeats most of captureAndHold each tick but records no old flags.
        this.hold(target);
        // Smoothstep lift of the target after the revive check
        double liftProgress = Math.max(0.0D, Math.min(1.0D, (this.f_19797_ - REVIVE_CHECK_TICKS) / 14.0D));
        // Example: at age 16 the raw progress is (16-9)/14 = 0.5, smoothstep keeps 0.5 and the
        // target sits 1.125 above holdY; from age 23 it stays at the full 2.25.
        liftProgress = liftProgress * liftProgress * (3.0D - 2.0D * liftProgress);
        double anchoredY = this.holdY + liftProgress * 2.25D;
        double jitterX = 0.0D;
        double jitterY = 0.0D;
        double jitterZ = 0.0D;
        if (this.f_19797_ >= TEAR_TICK)
        {
            // Deterministic per-tick shake derived from the seed
            int tearAge = this.f_19797_ - TEAR_TICK;
            // Multiplication binds tighter than ^, so mix is (seed*31) XOR (tearAge*2654435769);
            // each axis reads its 8 bits at a different shift.
            long mix = this.getExecutionSeed() * 31L ^ tearAge * 2654435769L;
            // The 8-bit value 0..255 maps to about -0.5..0.5, so X and Z shake by at most 0.09 and
            // Y by at most 0.06.
            jitterX = (((mix >>> 9) & 0xFFL) / 255.0D - 0.5D) * 0.18D;
            jitterY = (((mix >>> 17) & 0xFFL) / 255.0D - 0.5D) * 0.12D;
            jitterZ = (((mix >>> 25) & 0xFFL) / 255.0D - 0.5D) * 0.18D;
        }
        this.pinTarget(target, this.holdX + jitterX, anchoredY + jitterY, this.holdZ + jitterZ);
        // The entity follows the target, so the 160-block search box in parallelExecutionVolume is
        // centred on the target's current spot.
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());

        // Age 9 is the last revive-check tick, and the reveal sound and effects fire once there.
        if (this.f_19797_ == REVIVE_CHECK_TICKS)
        {
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    ModSounds.AVELATION_SFX_BLIND_BOX_ENTITIES_DISAPPEAR.get(),
                    SoundSource.HOSTILE, 0.42F, 0.82F);
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
            AvelationVfx.casinoCrown(level, target.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), Math.max(1.25D, target.m_20205_() * 1.8D), this.getExecutionSeed() * 0.01D, 0.12F);
            AvelationVfx.revealColumn(level, target.m_20182_(), Math.max(2.4D, target.m_20206_() + 1.2D), 20, this.getExecutionSeed());
            AvelationVfx.radialBurst(level, center, 14, 0.20D, 0.115F, this.getExecutionSeed());
        }
        // The helix runs on ages 10 through 25 and receives the current age.
        if (this.f_19797_ > REVIVE_CHECK_TICKS && this.f_19797_ <= REVIVE_CHECK_TICKS + 16)
            AvelationVfx.helixTick(level, target.m_20182_().m_82520_(0.0D, 0.05D, 0.0D), this.f_19797_,
                    Math.max(0.52D, target.m_20205_() * 0.72D), target.m_20206_() + 0.8D, 3, 0.10F);

        // String i launches at 17 + 4i and lands 5 ticks later; for example, string 2 launches at
        // 25 with throw pitch 0.72 + 2*0.055 = 0.83 and lands at 30.
        for (int string = 0; string < STRING_COUNT; string++)
        {
            int launch = FIRST_STRING_TICK + string * STRING_INTERVAL;
            if (this.f_19797_ == launch)
            {
                float overlap = this.parallelExecutionVolume(level);
                level.m_6263_(null, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                        ModSounds.AVELATION_SFX_THROW_OBJECT.get(), SoundSource.HOSTILE, 0.92F * overlap, 0.72F + string * 0.055F);
            }
            if (this.f_19797_ == launch + STRING_TRAVEL_TICKS)
            {
                float overlap = this.parallelExecutionVolume(level);
                level.m_6263_(null, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                        ModSounds.AVELATION_SFX_WHIP_HIT.get(), SoundSource.HOSTILE, 0.58F * overlap, 0.88F + string * 0.035F);
                this.emitLatchBurst(level, target, string);
            }
        }

        if (this.f_19797_ >= TEAR_TICK)
        {
            int tearAge = this.f_19797_ - TEAR_TICK;
            // From age 49 the yaw gains 31 degrees each tick and the pitch flips between 24 and
            // -24; small tear bursts fire on even tear ages.
            target.m_146922_(target.m_146908_() + 31.0F);
            target.m_146926_((tearAge & 1) == 0 ? 24.0F : -24.0F);
            if ((tearAge & 1) == 0)
                this.emitTearParticles(level, target, 5);
            if (this.f_19797_ == TEAR_TICK)
            {
                float overlap = this.parallelExecutionVolume(level);
                level.m_6263_(null, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                        ModSounds.AVELATION_SFX_SCYTHE_HIT.get(), SoundSource.HOSTILE, 1.38F * overlap, 0.74F);
                this.emitTearParticles(level, target, 28);
                Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
                AvelationVfx.impact(level, center, Math.max(2.1D, target.m_20205_() * 2.6D), this.getExecutionSeed(), true);
                AvelationVfx.suitOrbit(level, center, Math.max(1.1D, target.m_20205_() * 1.5D), this.getExecutionSeed() * 0.02D, 2);
            }
            // The target is hidden from age 58, two ticks before finish.
            if (this.f_19797_ >= FINISH_TICK - 2)
                target.m_6842_(true);
        }

        if (this.f_19797_ >= FINISH_TICK)
            this.finish(level, target);
    }

    // Only the execution with the lowest id plays at full volume when several run nearby
    private float parallelExecutionVolume(ServerLevel level)
    {
        int leadId = this.m_19879_();
        boolean parallel = false;
        // Counts other living executions in this entity's box grown by 160; with ids 40 and 52
        // nearby, 40 plays at 1.0 and 52 at 0.24.
        for (AvelationExecution execution : level.m_6443_(AvelationExecution.class, this.m_20191_().m_82400_(160.0D), Entity::m_6084_))
        {
            if (execution == this)
                continue;
            parallel = true;
            leadId = Math.min(leadId, execution.m_19879_());
        }
        if (!parallel)
            return 1.0F;
        return this.m_19879_() == leadId ? 1.0F : 0.24F;
    }

    /**
     * Unlike captureAndHold, this records nothing and leaves the last attacker as it is.
     */
    private void hold(LivingEntity target)
    {
        target.m_20331_(true);
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;
        target.m_7311_(0);
        if (target instanceof Mob mob)
        {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            mob.m_21557_(true);
        }
    }

    private void pinTarget(LivingEntity target, double x, double y, double z)
    {
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        // Players are moved through their connection's teleport, keeping their current rotation,
        // and other entities by a direct teleport; velocity is zeroed both before and after the
        // move.
        if (target instanceof ServerPlayer player)
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        else
            target.m_6021_(x, y, z);
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
    }

    private void finish(ServerLevel level, LivingEntity target)
    {
        if (this.finished)
            return;
        this.finished = true;
        this.emitTearParticles(level, target, 46);
        Vec3 finishCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        AvelationVfx.radialBurst(level, finishCenter, 34, 0.48D, 0.18F, this.getExecutionSeed() + 7);
        AvelationVfx.revealColumn(level, target.m_20182_(), Math.max(3.0D, target.m_20206_() + 1.8D), 30, this.getExecutionSeed() + 13);
        // The tag is cleared before the branch, so both outcomes leave the target untagged.
        target.getPersistentData().m_128473_("PelsaRiaAvelationExecutionActive");

        // Summon mode removes the target outright after AvelationEvents.forgetSummon instead of
        // damaging it.
        if (this.isSummonOnly())
        {
            AvelationEvents.forgetSummon(target);
            target.m_146870_();
            this.m_146870_();
            return;
        }

        // Visibility, gravity and AI come back before the hit, but invulnerability is forced off
        // rather than set to oldInvulnerable.
        target.m_6842_(false);
        target.m_20331_(false);
        target.m_20242_(this.oldNoGravity);
        if (target instanceof Mob mob)
            mob.m_21557_(this.oldNoAi);
        target.m_21153_(Math.max(1.0F, target.m_21223_()));
        target.f_19802_ = 0;
        // The bypass tag exists only around the hurt call, so code reading it sees it during that
        // call alone.
        target.getPersistentData().m_128379_("PelsaRiaAvelationExecutionBypass", true);
        Avelation owner = this.resolveOwner(level);
        if (owner != null && owner.m_6084_())
            target.m_6469_(target.m_269291_().m_269333_(owner), Float.MAX_VALUE);
        else
            target.m_6469_(target.m_269291_().m_269264_(), Float.MAX_VALUE);
        target.getPersistentData().m_128473_("PelsaRiaAvelationExecutionBypass");
        // A target that survives the hit gets its saved flags back, including oldInvulnerable.
        if (target.m_6084_())
            this.release(target);
        this.m_146870_();
    }

    private void release(LivingEntity target)
    {
        // The active tag is cleared even when nothing was captured; flags are restored only after
        // captureAndHold ran, and position is never restored.
        target.getPersistentData().m_128473_("PelsaRiaAvelationExecutionActive");
        if (!this.capturedState)
            return;
        target.m_6842_(false);
        target.m_20331_(this.oldInvulnerable);
        target.m_20242_(this.oldNoGravity);
        if (target instanceof Mob mob)
            mob.m_21557_(this.oldNoAi);
    }

    private void emitLatchBurst(ServerLevel level, LivingEntity target, int index)
    {
        // Even strings burst red and odd ones near black; the ring phase is index * 0.72, for
        // example 3.6 for string 5.
        Vector3f color = (index & 1) == 0
                ? new Vector3f(0.96F, 0.015F, 0.025F)
                : new Vector3f(0.025F, 0.008F, 0.014F);
        level.m_8767_(new StarParticleOptions(color, 0.14F),
                target.m_20185_(), target.m_20227_(0.52D), target.m_20189_(), 7,
                target.m_20205_() * 0.36D, target.m_20206_() * 0.26D, target.m_20205_() * 0.36D, 0.075D);
        Vec3 latch = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        AvelationVfx.ring(level, latch, Math.max(0.58D, target.m_20205_() * 0.72D), 10, index * 0.72D, 0.105F);
        level.m_8767_(AvelationVfx.suit(index), latch.f_82479_, latch.f_82480_, latch.f_82481_, 3,
                target.m_20205_() * 0.18D, target.m_20206_() * 0.14D, target.m_20205_() * 0.18D, 0.035D);
    }

    private void emitTearParticles(ServerLevel level, LivingEntity target, int count)
    {
        // The extra burst uses count/9, at least 1: a count of 5 gives 1, 28 gives 3 and 46 gives
        // 5.
        level.m_8767_(ParticleTypes.f_123766_,
                target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                Math.max(1, count / 9), target.m_20205_() * 0.52D, target.m_20206_() * 0.38D, target.m_20205_() * 0.52D, 0.12D);
        for (int i = 0; i < count; i++)
        {
            // Stars alternate red and dark, and their size cycles 0.12, 0.138, 0.156 and 0.174
            // with i % 4.
            Vector3f color = (i & 1) == 0
                    ? new Vector3f(0.98F, 0.015F, 0.025F)
                    : new Vector3f(0.018F, 0.006F, 0.012F);
            level.m_8767_(new StarParticleOptions(color, 0.12F + (i % 4) * 0.018F),
                    target.m_20185_(), target.m_20227_(0.52D), target.m_20189_(), 1,
                    target.m_20205_() * 0.72D, target.m_20206_() * 0.56D, target.m_20205_() * 0.72D, 0.18D);
        }
    }

    @Nullable
    private LivingEntity resolveTarget(ServerLevel level)
    {
        // When no UUID is held, the synced id is used instead.
        if (this.targetUuid == null)
            return this.getTargetEntity();
        Entity target = level.m_8791_(this.targetUuid);
        return target instanceof LivingEntity living ? living : null;
    }

    @Nullable
    private Avelation resolveOwner(ServerLevel level)
    {
        if (this.ownerUuid == null)
            return null;
        Entity owner = level.m_8791_(this.ownerUuid);
        return owner instanceof Avelation avelation ? avelation : null;
    }

    @Override
    public void m_142687_(RemovalReason reason)
    {
        // An unfinished execution removed for any reason gives the target back its flags, and a
        // summon-mode target also gets PelsaRiaAvelationSummonExpires set to the next game tick.
        if (!this.m_9236_().f_46443_ && !this.finished && this.m_9236_() instanceof ServerLevel level)
        {
            LivingEntity target = this.resolveTarget(level);
            if (target != null && !target.m_213877_())
            {
                this.release(target);
                if (this.isSummonOnly())
                    target.getPersistentData().m_128356_("PelsaRiaAvelationSummonExpires", level.m_46467_() + 1L);
            }
        }
        super.m_142687_(reason);
    }

    /**
     * This returns false and both save hooks below are empty, so ownerUuid, targetUuid and the
     * captured flags live only in memory.
     */
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

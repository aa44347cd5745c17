/*
 * Turns a blaze into a Stellar-tier mob whose inherited fireball goals are swapped for
 * StarBoltAttackGoal, which fires spread volleys of StarBolt entities and switches to a
 * close-range branch when the target is near. The entity itself keeps a read-and-clear
 * spawn-effects flag and a tick stamp that throttles the shot sound. Per-tick effects, ambient
 * sound, interaction and pet save data are handed to LunarEffects and LunarTaming, around the
 * inherited calls.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.StarBolt;
import com.pelsaria.sound.ModSounds;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Stellar Blaze — replaces the vanilla fireball attack with bursts of
 * {@link com.pelsaria.entity.StarBolt}s, three per shot.
 */
public class StellarBlaze extends Blaze implements LunarMob {
    private boolean pendingSpawnEffects;
    /**
     * Starts at -100 so the first playStarShotSound call passes the 6-tick gap check whenever
     * f_19797_ is at least -94.
     */
    private int lastShotSoundTick = -100;

    public StellarBlaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32238_() {
        return Blaze.m_32238_();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Blaze adds its fireball goals as inner classes of net.minecraft.world.entity.monster.Blaze.
        this.f_21345_.m_148105_().removeIf(wrapped -> wrapped.m_26015_().getClass().getEnclosingClass() == Blaze.class);
        // Added only after the removal above; StarBoltAttackGoal is nested in StellarBlaze, not
        // Blaze, so the filter would not match it anyway.
        this.f_21345_.m_25352_(4, new StarBoltAttackGoal(this));
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public double m_20187_() {
        return this.m_20186_() - 4096.0;
    }

    @Override
    public int getStarParticleChance() {
        return 1;
    }

    /**
     * Plays at most once per 6 steps of f_19797_: with the last sound stamped at 100, a call at
     * 104 returns early and a call at 106 plays and stamps 106.
     */
    public void playStarShotSound() {
        if (this.f_19797_ - this.lastShotSoundTick < 6) {
            return;
        }
        this.lastShotSoundTick = this.f_19797_;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20188_(), this.m_20189_(),
                ModSounds.MAGIC_SHOOT.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.STELLAR;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-and-clear: true once after each mark, then false until markPendingSpawnEffects runs
        // again.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    @Override
    public SoundEvent m_7515_() {
        return getLunarAmbientSound();
    }

    @Override
    public void m_8032_() {
        LunarEffects.playAmbient(this);
    }

    @Override
    public int m_8100_() {
        return getLunarAmbientInterval();
    }

    /**
     * Holds the volley state: attackStep walks the burst cycle, attackTime counts down once per
     * m_8037_ call, and lastSeen counts consecutive calls without sight of the target.
     */
    static class StarBoltAttackGoal extends Goal {
        private final StellarBlaze blaze;
        private int attackStep;
        private int attackTime;
        private int lastSeen;

        StarBoltAttackGoal(StellarBlaze blaze) {
            this.blaze = blaze;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.blaze.m_5448_();
            return target != null && target.m_6084_() && this.blaze.m_6779_(target);
        }

        @Override
        public void m_8056_() {
            // Restarts the cycle at the windup step; attackTime is left as it was, so a countdown
            // from an earlier run still applies.
            this.attackStep = 0;
        }

        @Override
        public void m_8041_() {
            this.lastSeen = 0;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // Decremented before the null check, so the countdown keeps running even on calls that
            // return early.
            this.attackTime--;
            LivingEntity target = this.blaze.m_5448_();
            if (target == null) {
                return;
            }

            boolean canSee = this.blaze.m_21574_().m_148306_(target);
            this.lastSeen = canSee ? 0 : this.lastSeen + 1;
            double distanceSq = this.blaze.m_20280_(target);

            // distanceSq is squared, so 4.0 means a distance below 2.0; here m_7327_ is called at
            // most once every 20 calls, and only while the target is visible.
            if (distanceSq < 4.0) {
                if (!canSee) {
                    return;
                }
                if (this.attackTime <= 0) {
                    this.attackTime = 20;
                    this.blaze.m_7327_(target);
                }
                this.blaze.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
            } else if (distanceSq < this.followRange() * this.followRange() && canSee) {
                double dx = target.m_20185_() - this.blaze.m_20185_();
                double dy = target.m_20227_(0.5) - this.blaze.m_20227_(0.5);
                double dz = target.m_20189_() - this.blaze.m_20189_();
                // Cycle: step 1 waits 60 and fires nothing, steps 2 to 4 fire and wait 6 each, and
                // the fifth increment waits 100 and resets to 0 before the fire check, so it fires
                // nothing. That gives three volleys of three bolts, then 100 plus 60 calls before
                // the next volley.
                if (this.attackTime <= 0) {
                    this.attackStep++;
                    if (this.attackStep == 1) {
                        this.attackTime = 60;
                    } else if (this.attackStep <= 4) {
                        this.attackTime = 6;
                    } else {
                        this.attackTime = 100;
                        this.attackStep = 0;
                    }

                    if (this.attackStep > 1) {
                        // Grows with the square root of distance: distanceSq 256 gives sqrt(16) *
                        // 0.5 = 2.0, and each bolt gets its own offset on x and z only, with dy
                        // unchanged.
                        double spread = Math.sqrt(Math.sqrt(distanceSq)) * 0.5;
                        this.blaze.playStarShotSound();
                        for (int i = 0; i < 3; i++) {
                            this.fire(dx + this.blaze.m_217043_().m_188583_() * spread,
                                    dy,
                                    dz + this.blaze.m_217043_().m_188583_() * spread);
                        }
                    }
                }
                this.blaze.m_21563_().m_24960_(target, 10.0F, 10.0F);
            } else if (this.lastSeen < 5) {
                this.blaze.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
            }

            super.m_8037_();
        }

        private void fire(double dx, double dy, double dz) {
            // If m_20615_ yields no bolt, this call fires nothing and the volley has fewer bolts.
            StarBolt bolt = ModEntities.STAR_BOLT.get().m_20615_(this.blaze.m_9236_());
            if (bolt == null) {
                return;
            }
            bolt.m_5602_(this.blaze);
            bolt.m_7678_(this.blaze.m_20185_(), this.blaze.m_20227_(0.5) + 0.5, this.blaze.m_20189_(),
                    this.blaze.m_146908_(), this.blaze.m_146909_());

            // Stores the aim scaled to length 0.1: dx 3, dy 0, dz 4 give length 5 and values 0.06,
            // 0.0, 0.08. A zero vector leaves the three fields untouched.
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length != 0.0) {
                bolt.f_36813_ = dx / length * 0.1;
                bolt.f_36814_ = dy / length * 0.1;
                bolt.f_36815_ = dz / length * 0.1;
            }
            this.blaze.m_9236_().m_7967_(bolt);
        }

        private double followRange() {
            return this.blaze.m_21133_(Attributes.f_22277_);
        }
    }
    @Override
    public InteractionResult m_6071_(Player player,
                                     InteractionHand hand) {
        // The stay command is tried first, then the inherited handling, and
        // handleStayAfterVanillaPass runs only when both return PASS.
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) {
            return command;
        }
        InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != InteractionResult.PASS) {
            return vanilla;
        }
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Pet data goes into the same tag after the inherited fields; m_7378_ reads it back in the
        // same order.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

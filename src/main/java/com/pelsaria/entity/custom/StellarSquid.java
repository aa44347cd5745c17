/*
 * Builds a Stellar-tier flyer on a PathfinderMob base: a FlyingMoveControl and a
 * FlyingPathNavigation drive movement, and four goals handle hovering, wandering and looking. On
 * each tick where the level's f_46443_ flag is false, LunarGoals.nudgeAboveGround runs after the
 * inherited update and LunarEffects. Spawn effects, ambient sound, interaction and pet save data
 * follow the same pattern as the other Stellar mobs, delegating to LunarEffects and LunarTaming.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stellar Squid — a gravity-free flyer that hovers a little above the ground
 * and takes no fall damage.
 */
public class StellarSquid extends PathfinderMob implements LunarMob {
    private boolean pendingSpawnEffects;

    public StellarSquid(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Overwrites the move control assigned during super, so the flying control is the one in
        // place once construction ends.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Mob's base builder, not Monster's, and sets four attributes explicitly.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22280_, 0.40)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Replaces the inherited navigation with a FlyingPathNavigation, with m_26440_ off and
        // m_7008_ on.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        return navigation;
    }

    @Override
    protected void m_8099_() {
        // No super call, so any goals the parent would add here are skipped; the hover goal gets
        // 0, ahead of wandering and looking.
        this.f_21345_.m_25352_(0, new LunarGoals.HoverAboveGroundGoal(this));
        this.f_21345_.m_25352_(1, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    public boolean m_6040_() {
        return true;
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
        boolean pending = this.pendingSpawnEffects;
        // Read-and-clear: true once per mark, then false until marked again.
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LunarEffects.tick(this);
        // Runs only when f_46443_ is false, after the inherited tick and LunarEffects, passing
        // 1.65 to nudgeAboveGround.
        if (!this.m_9236_().f_46443_) {
            LunarGoals.nudgeAboveGround(this, 1.65);
        }
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Marks only after the inherited spawn setup has returned; its data passes through
        // unchanged.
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
    @Override
    public InteractionResult m_6071_(Player player,
                                     InteractionHand hand) {
        // The stay command is checked before the inherited handling; handleStayAfterVanillaPass
        // runs only if both return PASS.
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
        // Written after the inherited fields and read back the same way in m_7378_; the two must
        // stay paired.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

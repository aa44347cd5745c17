/*
 * PathfinderMob at the GALAXY tier that moves as a flier: a FlyingMoveControl, a
 * FlyingPathNavigation and a goal list led by LunarGoals.HoverAboveGroundGoal. Fixed overrides
 * make m_20068_ and m_6040_ return true, make m_142535_ return false for any input, and give
 * m_7840_ an empty body. On each m_8119_, when the level's f_46443_ flag is false,
 * LunarGoals.nudgeAboveGround is called with 1.65 after the lunar effects tick. Spawn flag,
 * sounds, interaction and pet save data follow the same LunarMob pattern as the other lunar mobs.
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

public class GalaxySquid extends PathfinderMob implements LunarMob {
    /**
     * One-shot marker set in m_6518_ and cleared by consumePendingSpawnEffects.
     */
    private boolean pendingSpawnEffects;

    public GalaxySquid(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Replaces the move control that super assigned to f_21342_, so movement goes through
        // FlyingMoveControl from construction on.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base Mob builder rather than a squid builder; each chained call sets one
        // attribute on the same builder.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22280_, 0.4)
                .m_22268_(Attributes.f_22279_, 0.2)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    protected PathNavigation m_6037_(Level level) {
        // Returns a flying navigation in place of the inherited one, with one flag turned off and
        // the other turned on before it is handed back.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        return navigation;
    }

    protected void m_8099_() {
        // Four goals at priorities 0 to 3, with the hover goal registered first at 0.
        this.f_21345_.m_25352_(0, new LunarGoals.HoverAboveGroundGoal(this));
        this.f_21345_.m_25352_(1, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * Returns false whatever the distance, multiplier or damage source.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Empty body: the inherited m_7840_ never runs for this mob.
     */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    public boolean m_6040_() {
        return true;
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-then-clear, so one mark gives exactly one true result.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Effects tick on every update; the nudge below is gated by the level flag.
        LunarEffects.tick(this);
        if (!this.m_9236_().f_46443_) {
            // Called with 1.65 as the height argument, after the inherited update and lunar
            // effects on the same update.
            LunarGoals.nudgeAboveGround(this, 1.65);
        }
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // Mob spawn handling runs first, and its group data is returned unchanged.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    public SoundEvent m_7515_() {
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        // No super call, so the inherited m_8032_ body is skipped.
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // First non-PASS result wins: the plain stay command, then the inherited interaction, then
        // the after-pass stay handler.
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
        // Lunar pet data is written after the base fields and read back in the same order in
        // m_7378_.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

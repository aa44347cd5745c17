package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * IronGolem subclass that joins the lunar mob system at the GALAXY tier. It keeps the golem's
 * attributes and behaviour, and after the inherited work in its update, spawn, interaction and
 * save hooks it calls LunarEffects or LunarTaming on itself. A one-shot flag armed at spawn is
 * handed out once through consumePendingSpawnEffects, and ambient sound and its interval come from
 * LunarMob.
 */
public class GalaxyGolem extends IronGolem implements LunarMob {
    /**
     * One-shot marker: false at construction, set by markPendingSpawnEffects, cleared by
     * consumePendingSpawnEffects.
     */
    private boolean pendingSpawnEffects;

    public GalaxyGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_28883_() {
        // Same builder as IronGolem, with no values added or changed.
        return IronGolem.m_28883_();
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
        // A second call after a single mark returns false, because the first call has already
        // cleared the field.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Armed only after the IronGolem spawn handling has run, and the group data from super is
        // returned untouched.
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    public SoundEvent m_7515_() {
        // getLunarAmbientSound and getLunarAmbientInterval are not declared in this class or
        // IronGolem, so they come from LunarMob.
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Three stages in order, stopping at the first non-PASS result: the plain stay command,
        // then IronGolem's interaction, then the stay fallback that runs only after the inherited
        // handling passes.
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
        // The lunar pet fields are appended after the golem's own fields, and the matching read in
        // m_7378_ follows the same order.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

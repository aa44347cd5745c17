/*
 * Defines a LUNAR-tier slime that keeps the inherited slime behaviour and adds the shared lunar
 * hooks. The tick, spawn setup, save and load overrides call the inherited method first, then
 * LunarEffects or LunarTaming. Spawn setup raises a one-shot pendingSpawnEffects flag that
 * consumePendingSpawnEffects clears as it reads it. Interaction goes from a stay command, to the
 * inherited handling, to a stay fallback.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class LunarSlime extends Slime implements LunarMob {
    /**
     * Default false and never saved, so it holds only until consumed or until the entity is
     * unloaded.
     */
    private boolean pendingSpawnEffects;

    public LunarSlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    /**
     * Builds from Monster.m_33035_ rather than a slime-specific builder, so any attributes the
     * slime needs must come from this base or be added by the caller.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_();
    }

    public LunarTier getLunarTier() {
        return LunarTier.LUNAR;
    }

    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    /**
     * Read-and-clear gives true once per mark and false on any later call until the next mark.
     */
    public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    public void m_8119_() {
        super.m_8119_();
        // Effects tick after the inherited update, with no side check.
        LunarEffects.tick(this);
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Set after the inherited setup so the mark follows a finished spawn; the inherited data
        // is returned untouched.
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
    public int m_8100_()    { return getLunarAmbientInterval(); }

    @Override
    public net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // A non-PASS stay result returns at once and skips the inherited interaction.
        net.minecraft.world.InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != net.minecraft.world.InteractionResult.PASS) return command;

        net.minecraft.world.InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != net.minecraft.world.InteractionResult.PASS) return vanilla;

        // Used only when the inherited interaction also passed.
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Pet data is stored after the inherited fields; m_7378_ must read the same keys.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

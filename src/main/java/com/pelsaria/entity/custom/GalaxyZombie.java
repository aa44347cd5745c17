/*
 * Defines a GALAXY-tier zombie that keeps the inherited zombie behaviour and adds the shared lunar
 * hooks on top. The tick, spawn setup, save and load overrides each call the inherited method
 * first and then hand off to LunarEffects or LunarTaming. Spawn setup raises a one-shot
 * pendingSpawnEffects flag, which consumePendingSpawnEffects reads and clears. The ambient-sound
 * overrides return getLunarAmbientSound and getLunarAmbientInterval and route playback to
 * LunarEffects.playAmbient. Interaction tries a stay command first, then the inherited handling,
 * then a stay fallback.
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
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class GalaxyZombie extends Zombie implements LunarMob {
    /**
     * Starts false and is not written by m_7380_, so it does not survive a save and reload.
     */
    private boolean pendingSpawnEffects;

    public GalaxyZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_();
    }

    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }

    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    /**
     * Read-and-clear: it returns true at most once per markPendingSpawnEffects call, and a second
     * call right after returns false.
     */
    public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    public void m_8119_() {
        // Lunar effects run after the inherited update, with no side check around them.
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // The flag is set only after the inherited setup returns, and the inherited result is
        // passed back unchanged.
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
    public int m_8100_()    { return getLunarAmbientInterval(); }

    @Override public boolean m_21527_()    { return false; }

    @Override
    public net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // The stay command is checked before the inherited interaction, so any result other than
        // PASS ends the call here.
        net.minecraft.world.InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != net.minecraft.world.InteractionResult.PASS) return command;

        net.minecraft.world.InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != net.minecraft.world.InteractionResult.PASS) return vanilla;

        // Reached only when both earlier handlers returned PASS.
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Inherited fields are written first and pet data is added to the same tag. m_7378_ reads
        // in the same order, so any key added here must also be read there.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

/*
 * Defines a LUNAR-tier spider that reuses the inherited spider behaviour and attributes and adds
 * the shared lunar hooks. The tick, spawn setup, save and load overrides run the inherited method
 * first, then LunarEffects or LunarTaming. A one-shot flag set at spawn setup is read and cleared
 * through consumePendingSpawnEffects. Ambient sound comes from the lunar helpers, and interaction
 * checks a stay command, the inherited handling and a stay fallback in that order.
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
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class LunarSpider extends Spider implements LunarMob {
    /**
     * Not written by m_7380_, so it is lost on save and reload.
     */
    private boolean pendingSpawnEffects;

    public LunarSpider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33815_() {
        return Spider.m_33815_();
    }

    public LunarTier getLunarTier() {
        return LunarTier.LUNAR;
    }

    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    /**
     * Clears the flag as it returns it; two calls in a row after one mark yield true, then false.
     */
    public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    public void m_8119_() {
        super.m_8119_();
        // Lunar effects follow the inherited update every call, on whichever side runs it.
        LunarEffects.tick(this);
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Marked once the inherited setup has returned; its data is passed through unchanged.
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
        // A non-PASS stay command wins before the inherited interaction is tried.
        net.minecraft.world.InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != net.minecraft.world.InteractionResult.PASS) return command;

        net.minecraft.world.InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != net.minecraft.world.InteractionResult.PASS) return vanilla;

        // Falls back to stay handling only if the inherited interaction passed.
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Inherited save first, then pet data in the same tag; m_7378_ mirrors this order.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

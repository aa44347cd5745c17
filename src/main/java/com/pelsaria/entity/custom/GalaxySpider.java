/*
 * Spider subclass at the GALAXY tier, otherwise matching the Celestial spider: Spider behaviour
 * runs first in each overridden hook, then LunarEffects or LunarTaming act on this mob. A flag
 * armed in the spawn hook is returned true once by consumePendingSpawnEffects. The ambient hooks
 * defer to LunarMob and LunarEffects, and interaction tries a plain stay command, then Spider,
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class GalaxySpider extends Spider implements LunarMob {
    /**
     * Set only through markPendingSpawnEffects; reset on every consume.
     */
    private boolean pendingSpawnEffects;

    public GalaxySpider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33815_() {
        // Same builder as Spider, with nothing added.
        return Spider.m_33815_();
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
        // Two consumes after one mark return true and then false.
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
        // Spider's spawn handling and its group data come first; the flag is only armed
        // afterwards.
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    public SoundEvent m_7515_() {
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        // The inherited m_8032_ is not called, so only LunarEffects.playAmbient runs.
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A non-PASS result at any stage returns immediately, so Spider's handling is skipped when
        // the plain stay command acts.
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
        // Lunar pet data follows Spider's fields and must match what readPetSaveData expects in
        // m_7378_.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

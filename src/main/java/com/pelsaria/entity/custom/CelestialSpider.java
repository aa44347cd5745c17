/*
 * Spider subclass that takes part in the lunar mob system at the CELESTIAL tier. Each overridden
 * hook runs the inherited Spider behaviour first where it calls super, then passes this mob to
 * LunarEffects or LunarTaming. The spawn hook arms a one-shot flag that consumePendingSpawnEffects
 * reads and clears. Ambient sound, its interval and pet save data all go through the shared lunar
 * helpers.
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

public class CelestialSpider extends Spider implements LunarMob {
    /**
     * Starts false and becomes true only through markPendingSpawnEffects, which here is called
     * from m_6518_.
     */
    private boolean pendingSpawnEffects;

    public CelestialSpider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33815_() {
        // Returns the Spider builder as is and adds no attribute values of its own.
        return Spider.m_33815_();
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.CELESTIAL;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-then-clear: after one mark, the first call returns true and every later call
        // returns false until the flag is marked again.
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
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    public SoundEvent m_7515_() {
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        // Has no super call, so the inherited m_8032_ body never runs and only
        // LunarEffects.playAmbient acts.
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A non-PASS result from the plain stay command ends the interaction before Spider sees
        // it. Otherwise Spider's own handling gets the next chance, and handleStayAfterVanillaPass
        // runs only when that also returns PASS.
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
        // Pet data goes into the same tag after the Spider fields, and m_7378_ reads it in the
        // same order, so keys written here must match readPetSaveData.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

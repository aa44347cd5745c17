/*
 * Adds a Wolf that reports the GALAXY tier, takes its ambient sound and interval from LunarMob,
 * and runs LunarEffects after each inherited m_8119_ and on ambient playback. pendingSpawnEffects
 * is a one-shot flag: m_6518_ raises it, and the first consumePendingSpawnEffects call returns it
 * and lowers it. m_6071_ tries LunarTaming's plain stay command, then inherited Wolf handling,
 * then LunarTaming's after-pass stay handling, stopping at the first result other than PASS. Save
 * and load put LunarTaming's pet data after the wolf's own fields in one tag.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Wolf of the GALAXY tier. Every breeding path below is disabled. Breeding food is not a plain
 * command item, so it reaches the inherited m_6071_, where vanilla taming can set the native owner.
 */
public class GalaxyWolf extends Wolf implements LunarMob {
    /**
     * False until m_6518_ calls markPendingSpawnEffects; within this class nothing else raises it.
     */
    private boolean pendingSpawnEffects;

    public GalaxyWolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /**
     * Static, so it hides the Wolf method of the same name instead of overriding it.
     */
    public static AttributeSupplier.Builder m_30425_() {
        // Attributes come straight from Wolf.m_30425_.
        return Wolf.m_30425_();
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    /**
     * Copy, then reset: with one mark outstanding, the first call returns true and the next
     * returns false.
     */
    @Override
    public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        // LunarEffects.tick always follows the inherited step, so it works on what that step just
        // updated.
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // The superclass decides the returned group data; this method only adds the flag after
        // that call completes.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.markPendingSpawnEffects();
        return data;
    }

    /**
     * Sound and interval come from the LunarMob methods, and playback goes through LunarEffects
     * rather than the inherited wolf behaviour.
     */
    @Nullable
    public SoundEvent m_7515_() {
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    /**
     * This method, m_27595_ and m_27593_ answer false or do nothing for any input, the same as
     * m_7848_.
     */
    public boolean m_5957_() {
        return false;
    }

    public void m_27595_(@Nullable Player player) {
    }

    /**
     * False for every other Animal, including another GalaxyWolf.
     */
    public boolean m_7848_(Animal other) {
        return false;
    }

    public boolean m_27593_() {
        return false;
    }

    /**
     * Narrows the result to GalaxyWolf and always returns null; m_142606_ depends on it.
     */
    @Nullable
    public GalaxyWolf getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    /**
     * A non-PASS result from any stage is returned at once. LunarTaming's command check runs
     * before the inherited handling, so a stay command it accepts never reaches Wolf logic. The
     * after-pass handling runs only when both earlier stages returned PASS.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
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

    /**
     * The wolf's own fields are written first, and LunarTaming's pet data then goes into the same
     * tag.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    /**
     * Reads in the same order as writing: superclass fields first, then the pet data.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }

    /**
     * Because it returns getBreedOffspring, the result is always null.
     */
    @Nullable
    public Wolf m_142606_(ServerLevel level, AgeableMob partner) {
        return this.getBreedOffspring(level, partner);
    }
}

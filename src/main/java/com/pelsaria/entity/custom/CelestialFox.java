/*
 * Adds a Fox of the CELESTIAL tier whose ambient sound and interval come from LunarMob, with
 * LunarEffects running after the inherited m_8119_ and on ambient playback. A one-shot
 * pendingSpawnEffects flag is raised at the end of m_6518_ and cleared by whoever first calls
 * consumePendingSpawnEffects. Interaction is a three-stage chain of LunarTaming, inherited Fox
 * handling, then LunarTaming again. Save and load append LunarTaming's pet data after the
 * superclass fields.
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
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Celestial-tier fox that cannot breed. Its interaction and save data also carry the shared pet
 * stay behaviour.
 */
public class CelestialFox extends Fox implements LunarMob {

    /**
     * Default false; in this class only m_6518_ sets it, and only consumePendingSpawnEffects
     * clears it.
     */
    private boolean pendingSpawnEffects;

    public CelestialFox(EntityType<? extends Fox> type, Level level) { super(type, level); }

    /**
     * Static, so this hides Fox.m_28553_ instead of overriding it, and returns the fox attributes
     * as they are.
     */
    public static AttributeSupplier.Builder m_28553_() { return Fox.m_28553_(); }

    @Override public LunarTier getLunarTier() { return LunarTier.CELESTIAL; }
    @Override public void markPendingSpawnEffects() { this.pendingSpawnEffects = true; }
    /**
     * Returns the flag and resets it in one call, so a mark followed by two calls gives true, then
     * false.
     */
    @Override public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        // Ordering matters: the lunar tick runs on the state produced by the inherited step in the
        // same call.
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // The flag is raised only after the superclass has finished, and that call's group data is
        // returned as is.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    @Override
    public SoundEvent m_7515_() { return this.getLunarAmbientSound(); }

    @Override
    public void m_8032_() { LunarEffects.playAmbient(this); }

    @Override
    public int m_8100_() { return this.getLunarAmbientInterval(); }

    /**
     * This and the next three methods reject every case with false or no action, and
     * getBreedOffspring returns null.
     */
    @Override
    public boolean m_5957_() { return false; }

    @Override
    public void m_27595_(@Nullable Player player) { }

    @Override
    public boolean m_7848_(Animal other) { return false; }

    @Override
    public boolean m_27593_() { return false; }

    /**
     * Narrows the result type to CelestialFox and always returns null; m_142606_ relies on it.
     */
    @Nullable
    public CelestialFox getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    /**
     * The first non-PASS result is returned immediately: a plain stay command, then inherited Fox
     * handling, and then LunarTaming's after-pass handling only when both earlier stages passed.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) { return command; }
        InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != InteractionResult.PASS) { return vanilla; }
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    /**
     * Pet data is written and read after the superclass fields, in the same tag and in matching
     * order.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); LunarTaming.writePetSaveData(this, tag); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); LunarTaming.readPetSaveData(this, tag); }
    /**
     * Delegates to getBreedOffspring, so no offspring is ever produced.
     */
    @Nullable @Override public Fox m_142606_(ServerLevel level, AgeableMob mob) { return this.getBreedOffspring(level, mob); }
}

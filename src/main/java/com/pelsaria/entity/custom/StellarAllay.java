/*
 * Defines a STELLAR-tier allay that keeps the inherited allay behaviour and adds the shared lunar
 * hooks. The tick, spawn setup, save and load overrides call the inherited method first, then
 * LunarEffects or LunarTaming. Spawn setup sets a one-shot flag that consumePendingSpawnEffects
 * reads and clears. Interaction differs from the other lunar mobs: after the stay command, one
 * held item goes straight to the stay fallback and bypasses the inherited allay handling.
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
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class StellarAllay extends Allay implements LunarMob {
    /**
     * Starts false and is not saved by m_7380_.
     */
    private boolean pendingSpawnEffects;

    public StellarAllay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    /**
     * Passes the inherited allay attribute builder through unchanged.
     */
    public static AttributeSupplier.Builder m_218388_() {
        return Allay.m_218388_();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Checked before the held item, so a stay command takes priority even when that item is in
        // hand.
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) return command;

        // This held item skips the vanilla allay interaction entirely.
        ItemStack held = player.m_21120_(hand);
        // For this item only the stay fallback answers, whatever it returns.
        if (held.m_150930_(Items.f_151049_)) {
            return LunarTaming.handleStayAfterVanillaPass(this, player);
        }

        InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != InteractionResult.PASS) return vanilla;

        // Reached only when the item check did not match and the inherited interaction passed.
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.STELLAR;
    }

    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    /**
     * Returns true once per mark; the flag is cleared as it is read.
     */
    public boolean consumePendingSpawnEffects() {
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Lunar effects run after the inherited update, with no side check.
        LunarEffects.tick(this);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Marked after the inherited setup returns; the inherited data is returned unchanged.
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
    public void m_7380_(CompoundTag tag) {
        // Pet data is added after the inherited fields; m_7378_ reads it back in the same order.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

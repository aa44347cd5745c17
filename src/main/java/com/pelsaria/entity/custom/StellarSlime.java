/*
 * Gives a plain slime the Stellar tier: per-tick effects and ambient sound go through
 * LunarEffects, while interaction and pet save data go through LunarTaming, each combined with the
 * inherited call. A spawn-effects flag is set once the inherited spawn setup finishes and is
 * cleared the first time consumePendingSpawnEffects reads it.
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Stellar Slime — a vanilla slime with the Stellar tier's effects, ambient
 * sounds and pet commands.
 */
public class StellarSlime extends Slime implements LunarMob {
    private boolean pendingSpawnEffects;

    public StellarSlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the Monster base attribute set, not a slime-specific one.
        return Monster.m_33035_();
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.STELLAR;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-and-clear: true once per mark, then false until markPendingSpawnEffects runs again.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LunarEffects.tick(this);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        // Marks only after super returns; the spawn data it produced passes through unchanged.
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
    public int m_8100_() {
        return getLunarAmbientInterval();
    }
    @Override
    public InteractionResult m_6071_(Player player,
                                     InteractionHand hand) {
        // The stay command has first say; the inherited handling runs only on PASS, and
        // handleStayAfterVanillaPass only when that also passes.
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
        // Appended after the inherited fields; must stay paired with readPetSaveData in m_7378_ so
        // both use the same tag layout.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

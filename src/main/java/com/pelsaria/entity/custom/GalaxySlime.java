/*
 * Slime subclass at the GALAXY tier that joins the shared lunar helpers. Its update, spawn,
 * interaction and save hooks run the Slime behaviour first, then call LunarEffects or LunarTaming.
 * Its attribute builder comes from Monster rather than Slime. A spawn-time flag is handed out once
 * through consumePendingSpawnEffects, and ambient sound and its timing come from LunarMob.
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

public class GalaxySlime extends Slime implements LunarMob {
    /**
     * One-shot marker, false until markPendingSpawnEffects runs.
     */
    private boolean pendingSpawnEffects;

    public GalaxySlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Takes the base Monster builder and adds nothing, so the attribute set equals that
        // builder's defaults.
        return Monster.m_33035_();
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
        // After a mark, only the first call returns true; the field is cleared before returning.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the inherited m_8119_, so LunarEffects.tick sees the state left by that
        // update.
        LunarEffects.tick(this);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Marked only after Slime's spawn handling completes, and its group data is returned as
        // given.
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    public SoundEvent m_7515_() {
        return this.getLunarAmbientSound();
    }

    public void m_8032_() {
        // No super call, so the inherited m_8032_ body is skipped and LunarEffects.playAmbient
        // alone acts.
        LunarEffects.playAmbient(this);
    }

    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Order matters: the plain stay command can claim the interaction before Slime sees it,
        // and handleStayAfterVanillaPass runs only when both earlier stages return PASS.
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
        // Pet fields are written after Slime's and read back in the same order by m_7378_.
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

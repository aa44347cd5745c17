/*
 * Contract for Lunar mobs: their tier, a pending spawn-effects flag, ambient sound defaults, a
 * per-tier star particle value, and Forge spawn-data sync of taming state. Both spawn-data
 * defaults cast this to Mob, so implementers must be Mob subclasses. writeSpawnData and
 * readSpawnData must keep the same order: tamed, owner-present flag, the UUID only when present,
 * staying, wandering.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public interface LunarMob extends IEntityAdditionalSpawnData {

    LunarTier getLunarTier();

    void markPendingSpawnEffects();

    boolean consumePendingSpawnEffects();

    default float getLunarAmbientVolume() {
        return 0.35F;
    }

    default SoundEvent getLunarAmbientSound() {
        return ModSounds.COSMIC_AMBIENT.get();
    }

    default int getLunarAmbientInterval() {
        return 400;
    }

    default int getStarParticleChance() {
        // A switch expression over the enum with no default, so a new tier without a case fails to
        // compile.
        return switch (getLunarTier()) {
            case LUNAR -> 7;
            case STELLAR -> 5;
            case GALAXY -> 6;
            case CELESTIAL -> 3;
        };
    }

    @Override
    default void writeSpawnData(FriendlyByteBuf buf) {
        Mob mob = (Mob) this;
        buf.writeBoolean(LunarTaming.isTamed(mob));
        UUID owner = LunarTaming.getOwnerUUID(mob);
        buf.writeBoolean(owner != null);
        if (owner != null) {
            buf.m_130077_(owner);
        }
        buf.writeBoolean(LunarTaming.isStaying(mob));
        buf.writeBoolean(LunarTaming.isWandering(mob));
    }

    @Override
    default void readSpawnData(FriendlyByteBuf buf) {
        boolean tamed = buf.readBoolean();
        // The UUID is read only when the preceding flag was true, matching the write side.
        UUID owner = buf.readBoolean() ? buf.m_130259_() : null;
        boolean staying = buf.readBoolean();
        boolean wandering = buf.readBoolean();
        // The decoded state goes to LunarTaming.applyClientState on the receiving side.
        LunarTaming.applyClientState((Mob) this, tamed, owner, staying, wandering);
    }
}

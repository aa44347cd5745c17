/*
 * Mirrors the boss's fate-domain state into synced entity data, so clients can read the stage,
 * remaining ticks, a visual seed and a skull-only flag without looking up the boss. A caller calls
 * initialize or initializeRelicSkull to bind a boss UUID. Each server tick then finds that boss by
 * UUID and copies its stage and remaining ticks through syncFromBoss. The anchor discards itself
 * once the UUID is unset, the boss is not found in this level, or the boss's change-your-fate
 * state is no longer active.
 */
package com.pelsaria.entity.catherylla;

import com.pelsaria.entity.custom.TwilightSoothsayer;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Anchor entity that mirrors Twilight Soothsayer's fate domain state. */
public class FateDomainAnchor extends Entity {

    /**
     * Synced keys registered for this class. The empty Optional default means no boss is bound
     * yet, and the server tick treats that as a reason to discard.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_BOSS_UUID =
            SynchedEntityData.m_135353_(FateDomainAnchor.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(FateDomainAnchor.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_REMAINING =
            SynchedEntityData.m_135353_(FateDomainAnchor.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.m_135353_(FateDomainAnchor.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SKULL_ONLY =
            SynchedEntityData.m_135353_(FateDomainAnchor.class, EntityDataSerializers.f_135035_);

    public FateDomainAnchor(EntityType<? extends FateDomainAnchor> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // Gives every synced key a default before any initialize call: stage 0, 0 ticks, seed 0
        // and skull-only false until the server sets real values.
        this.f_19804_.m_135372_(DATA_BOSS_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_STAGE, 0);
        this.f_19804_.m_135372_(DATA_REMAINING, 0);
        this.f_19804_.m_135372_(DATA_SEED, 0);
        this.f_19804_.m_135372_(DATA_SKULL_ONLY, false);
    }

    /**
     * Binds the boss and seed, then copies the boss's current state at once, so the first synced
     * values are correct before the next tick runs.
     */
    public void initialize(TwilightSoothsayer boss, int seed) {
        this.f_19804_.m_135381_(DATA_BOSS_UUID, Optional.of(boss.m_20148_()));
        this.f_19804_.m_135381_(DATA_SEED, seed);
        syncFromBoss(boss);
    }

    /**
     * Sets the flag after the ordinary initialize, so the relic variant has the same binding, seed
     * and state plus skull-only; initialize alone leaves the flag false.
     */
    public void initializeRelicSkull(TwilightSoothsayer boss, int seed) {
        initialize(boss, seed);
        this.f_19804_.m_135381_(DATA_SKULL_ONLY, true);
    }

    /**
     * Refreshes only stage and remaining ticks; the boss UUID and seed keep the values set by
     * initialize.
     */
    public void syncFromBoss(TwilightSoothsayer boss) {
        this.f_19804_.m_135381_(DATA_STAGE, boss.getFateStage());
        this.f_19804_.m_135381_(DATA_REMAINING, boss.getFateTicksRemaining());
    }

    public int getFateStage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }

    public int getRemainingTicks() {
        return this.f_19804_.m_135370_(DATA_REMAINING);
    }

    public int getVisualSeed() {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    public boolean isSkullOnly() {
        return this.f_19804_.m_135370_(DATA_SKULL_ONLY);
    }

    @Nullable
    public UUID getBossUuid() {
        // Unwraps the Optional so callers can test for null, which means initialize has not run.
        return this.f_19804_.m_135370_(DATA_BOSS_UUID).orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Returns early on the client, which only reads the last synced values; the lookup and
        // discard logic run on the server.
        if (m_9236_().f_46443_) return;

        if (!(m_9236_() instanceof ServerLevel server)) {
            m_146870_();
            return;
        }

        UUID uuid = getBossUuid();
        if (uuid == null) {
            m_146870_();
            return;
        }

        Entity found = server.m_8791_(uuid);
        if (!(found instanceof TwilightSoothsayer boss) || !boss.isChangeYourFateActive()) {
            m_146870_();
            return;
        }

        // The anchor only publishes the boss's state.
        syncFromBoss(boss);
    }

    /**
     * Returns false while unbound, so an uninitialized anchor belongs to no boss.
     */
    public boolean belongsTo(TwilightSoothsayer boss) {
        UUID uuid = getBossUuid();
        return uuid != null && uuid.equals(boss.m_20148_());
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with a squared value, so the cutoff is 512 blocks.
        return distance < 512.0 * 512.0;
    }

    @Override
    public boolean m_142391_() {
        // Returns false, and both save hooks below are empty. If an anchor is reloaded, its boss
        // UUID is back to empty, and the next server tick discards it.
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

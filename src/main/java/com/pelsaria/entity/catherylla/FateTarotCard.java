/*
 * A pickup that only one player can collect, which lasts only while its boss's change-your-fate
 * state is active. initialize stores the boss UUID, the player UUID and a card index in synced
 * data. Each server tick discards the card if either UUID is unset or if the boss is missing or
 * inactive. Otherwise, when the bound player is in this level, alive and within 1.45 blocks, the
 * tick offers the card index to the boss's collectFateTarotCard. The card is discarded only if the
 * boss accepts it.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Collectible tarot card bound to a boss and the player who may pick it up. */
public class FateTarotCard extends Entity {

    /**
     * Both UUIDs default to empty, and an unset one makes the next server tick discard the card.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_PLAYER_UUID =
            SynchedEntityData.m_135353_(FateTarotCard.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_BOSS_UUID =
            SynchedEntityData.m_135353_(FateTarotCard.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_CARD_INDEX =
            SynchedEntityData.m_135353_(FateTarotCard.class, EntityDataSerializers.f_135028_);

    public FateTarotCard(EntityType<? extends FateTarotCard> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_PLAYER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_BOSS_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_CARD_INDEX, 0);
    }

    /**
     * Must run before the card's first server tick; until then the card has no owner or boss and
     * is discarded.
     */
    public void initialize(UUID boss, UUID player, int cardIndex) {
        this.f_19804_.m_135381_(DATA_BOSS_UUID, Optional.of(boss));
        this.f_19804_.m_135381_(DATA_PLAYER_UUID, Optional.of(player));
        this.f_19804_.m_135381_(DATA_CARD_INDEX, cardIndex);
    }

    @Nullable
    public UUID getPlayerUuid() {
        return this.f_19804_.m_135370_(DATA_PLAYER_UUID).orElse(null);
    }

    @Nullable
    public UUID getBossUuid() {
        return this.f_19804_.m_135370_(DATA_BOSS_UUID).orElse(null);
    }

    public int getCardIndex() {
        // The index is handed to the boss unchanged on pickup; no range check is done here.
        return this.f_19804_.m_135370_(DATA_CARD_INDEX);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel server)) {
            m_146870_();
            return;
        }

        UUID bossUuid = getBossUuid();
        UUID playerUuid = getPlayerUuid();
        if (bossUuid == null || playerUuid == null) {
            m_146870_();
            return;
        }

        Entity foundBoss = server.m_8791_(bossUuid);
        if (!(foundBoss instanceof TwilightSoothsayer boss) || !boss.isChangeYourFateActive()) {
            m_146870_();
            return;
        }

        // The player is looked up across the whole server and then required to be in this level. A
        // missing, dead or excluded player leaves the card waiting instead of discarding it.
        ServerPlayer player = server.m_7654_().m_6846_().m_11259_(playerUuid);
        if (player == null || player.m_9236_() != server || !player.m_6084_() || player.m_5833_()) return;

        // Pick-up radius of 1.45 blocks, compared squared.
        if (player.m_20280_(this) <= 2.1025 && boss.collectFateTarotCard(player, getCardIndex())) {
            // Discards the card only after the boss accepts it; a refused collection leaves it in
            // place to be tried again next tick.
            m_146870_();
        }
    }

    /**
     * Returns false while unbound, so an uninitialized card belongs to no boss.
     */
    public boolean belongsTo(TwilightSoothsayer boss) {
        UUID uuid = getBossUuid();
        return uuid != null && uuid.equals(boss.m_20148_());
    }

    @Override
    public boolean m_142391_() {
        // Returns false, and the save hooks below are empty. After any reload both UUIDs are
        // empty, and the first server tick discards the card.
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

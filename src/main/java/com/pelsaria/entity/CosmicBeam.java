/*
 * Short-lived visual entity placed at a point by shoot and discarded on the server once its tier's
 * beam duration has passed. The tier is held in synced entity data as an ordinal. This lets the
 * client read the same duration and compute getProgress when drawing.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class CosmicBeam extends Entity {
    /**
     * Holds the LunarTier ordinal, which getTier maps back with byOrdinal; it defaults to LUNAR
     * until setTier runs.
     */
    private static final EntityDataAccessor<Integer> DATA_TIER =
            SynchedEntityData.m_135353_(CosmicBeam.class, EntityDataSerializers.f_135028_);

    public CosmicBeam(EntityType<? extends CosmicBeam> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public static void shoot(Level level, double x, double y, double z, LunarTier tier) {
        // Spawning only happens on the server; clients receive the beam through the spawn packet
        // built in m_5654_.
        if (level.f_46443_) return;
        CosmicBeam beam = ModEntities.COSMIC_BEAM.get().m_20615_(level);
        if (beam == null) return;
        beam.m_6034_(x, y, z);
        beam.setTier(tier);
        level.m_7967_(beam);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TIER, LunarTier.LUNAR.ordinal());
    }

    public void setTier(LunarTier tier) {
        this.f_19804_.m_135381_(DATA_TIER, tier.ordinal());
    }

    public LunarTier getTier() {
        return LunarTier.byOrdinal(this.f_19804_.m_135370_(DATA_TIER));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Example: with 20 beam ticks, the beam is discarded on the first server tick where
        // f_19797_ reaches 21.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > getTier().getBeamTicks()) {
            this.m_146870_();
        }
    }

    public float getProgress(float partialTick) {
        // Capped at 1. Example: with 20 beam ticks, age 10 and partial tick 0.5 give 10.5 / 20 =
        // 0.525.
        return Math.min(1.0F, (this.f_19797_ + partialTick) / getTier().getBeamTicks());
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6783_(double distanceSq) {
        // The argument is a squared distance, so the cutoff is 256 blocks.
        return distanceSq < 65536.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Saved as the ordinal by m_7380_ and mapped back with byOrdinal, the same way as the
        // synced value.
        setTier(LunarTier.byOrdinal(tag.m_128451_("Tier")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Tier", getTier().ordinal());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

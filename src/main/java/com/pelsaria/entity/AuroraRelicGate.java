package com.pelsaria.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Short-lived marker entity that removes itself on the server after {@link #LIFETIME} ticks
 * and is never saved.
 */
public final class AuroraRelicGate extends Entity {
    /**
     * Number of ticks the gate exists before it is discarded.
     */
    public static final int LIFETIME = 16;

    /**
     * Has no saved or synced state; its only job is to exist for a short time and then remove
     * itself.
     */
    public AuroraRelicGate(EntityType<? extends AuroraRelicGate> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // No synced data.
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check uses >, so removal happens on the tick where the count first exceeds 16, not
        // on tick 16 itself. Removal runs on the server only.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFETIME) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Intentionally stateless across chunk unloads.
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Intentionally stateless across chunk unloads.
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

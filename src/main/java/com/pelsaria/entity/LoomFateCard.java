/*
 * Marker entity that follows another entity through that entity's synced id, kept 0.85 blocks
 * above the target's top for LIFETIME_TICKS. follow sets the id and snaps the position. Each tick
 * re-snaps on both sides, and the server removes the card once the target is gone or dead, or the
 * lifetime runs out. getVisualAlpha gives the fade curve used when it is drawn.
 */
package com.pelsaria.entity;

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

/** Short-lived card that hovers above a target entity and fades in and out. */
public final class LoomFateCard extends Entity {
    public static final int WARNING_TICKS = 30;
    public static final int FADE_IN_TICKS = 8;
    public static final int FADE_OUT_TICKS = 10;
    /**
     * 30 + 10 = 40 ticks, so the fade-out ends exactly at removal; the fade-in runs inside the
     * warning span.
     */
    public static final int LIFETIME_TICKS = WARNING_TICKS + FADE_OUT_TICKS;

    /**
     * Holds the target's entity id, synced so clients can look up the same entity; it stays -1
     * until follow is called.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(LoomFateCard.class, EntityDataSerializers.f_135028_);

    public LoomFateCard(EntityType<? extends LoomFateCard> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public void follow(Entity target) {
        this.f_19804_.m_135381_(DATA_TARGET_ID, target.m_19879_());
        snapToTarget(target);
    }

    private void snapToTarget(Entity target) {
        this.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.85, target.m_20189_());
        this.m_20334_(0.0, 0.0, 0.0);
    }

    public int getTargetId() { return this.f_19804_.m_135370_(DATA_TARGET_ID); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The target is found again by id each tick rather than held as a reference, which works
        // the same on client and server.
        Entity target = this.m_9236_().m_6815_(getTargetId());
        // On the client a missing target only skips the snap; removal is left to the server.
        if (target != null && target.m_6084_()) {
            snapToTarget(target);
        } else if (!this.m_9236_().f_46443_) {
            m_146870_();
            return;
        }
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= LIFETIME_TICKS) m_146870_();
    }

    public float getVisualAlpha(float partialTick) {
        float age = this.f_19797_ + partialTick;
        if (age < FADE_IN_TICKS) return Math.max(0.0F, Math.min(1.0F, age / FADE_IN_TICKS));
        // Example: at age 35 the alpha is 1 - (35 - 30) / 10 = 0.5, reaching 0 at 40. During
        // fade-in, age 4 gives 4 / 8 = 0.5.
        if (age > WARNING_TICKS) return Math.max(0.0F, Math.min(1.0F, 1.0F - (age - WARNING_TICKS) / FADE_OUT_TICKS));
        return 1.0F;
    }

    @Override public boolean m_142391_() { return false; }
    /**
     * No state is written or read; the target id lives only in synced data.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * A marker entity whose server update keeps it only while its owner condition holds. In default
 * mode it stays while the owning Pryzene is found, passes m_6084_ and reports isDomainActive. In
 * relic mode, set by setRelicOwner, it counts down relicTicks and, every tenth f_19797_ value,
 * gives TOMORROWS_WISH to nearby living entities that belong to or are allied with the owning
 * player.
 */
package com.pelsaria.entity;

import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.custom.Pryzene;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class AuroraDomainPillar extends Entity {
    /**
     * Synced mode flag, false by default; only setRelicOwner sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_RELIC = SynchedEntityData.m_135353_(AuroraDomainPillar.class, EntityDataSerializers.f_135035_);
    @Nullable private UUID ownerUuid;
    /**
     * Remaining relic updates; unused in default mode.
     */
    private int relicTicks;

    public AuroraDomainPillar(EntityType<? extends AuroraDomainPillar> type, Level level) { super(type, level); this.f_19794_ = true; this.f_19811_ = true; }
    public void setOwner(Pryzene owner) { this.ownerUuid = owner.m_20148_(); }
    /**
     * Durations below 20 are raised to 20, so a request of 5 still lasts 20 updates.
     */
    public void setRelicOwner(Player owner, int duration) { this.ownerUuid = owner.m_20148_(); this.relicTicks = Math.max(20, duration); this.f_19804_.m_135381_(DATA_RELIC, true); }
    public boolean isRelicPillar() { return this.f_19804_.m_135370_(DATA_RELIC); }
    @Override protected void m_8097_() { this.f_19804_.m_135372_(DATA_RELIC, false); }
    @Override public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Without an owner UUID there is nothing to follow, so the pillar is removed at once.
        if (!(this.m_9236_() instanceof ServerLevel server) || this.ownerUuid == null) { this.m_146870_(); return; }
        Entity owner = server.m_8791_(this.ownerUuid);
        if (this.isRelicPillar()) {
            // Pre-decrement: starting from 20, the value reaches 0 on the twentieth relic update,
            // which removes the pillar.
            if (!(owner instanceof Player player) || !player.m_6084_() || --this.relicTicks <= 0) { this.m_146870_(); return; }
            if (this.f_19797_ % 10 == 0) {
                // The box is grown by 7 horizontally and 3 vertically. The 30-tick effect is
                // reapplied every 10 ticks, so it stays on while an entity remains in range.
                for (LivingEntity e : server.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(7.0D, 3.0D, 7.0D), LivingEntity::m_6084_)) {
                    if (LunarTaming.belongsToOwner(player.m_20148_(), e) || player.m_7307_(e)) e.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 30, 0, false, false, true));
                }
            }
            return;
        }
        // Default mode applies no effects; it only removes the pillar once the owner is missing,
        // fails m_6084_ or ends its domain.
        if (!(owner instanceof Pryzene pryzene) || !pryzene.m_6084_() || !pryzene.isDomainActive()) this.m_146870_();
    }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

/*
 * An entity that follows a living target by entity id and copies the target's position on each
 * m_8119_. It discards itself on the server once the target is gone, fails m_6084_ or reports
 * m_213877_. While the target is one AvelationEvents.isSummon recognises, it also compares the
 * expiry stored in the target's persistent data with m_46467_ and calls forceExpireSummon when
 * that time arrives. attach sets the target; until then the id is −1 and the first server-side
 * pass discards the strings.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.event.AvelationEvents;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class MysteryPuppetStrings extends Entity {
    /**
     * The target is stored as its m_19879_ id, so both sides can resolve it with m_6815_. −1 means
     * no target.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(MysteryPuppetStrings.class, EntityDataSerializers.f_135028_);

    public MysteryPuppetStrings(EntityType<? extends MysteryPuppetStrings> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
    }

    public void attach(LivingEntity target) {
        this.f_19804_.m_135381_(DATA_TARGET_ID, target.m_19879_());
        this.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0.0F, 0.0F);
    }

    public int getTargetId() {
        return this.f_19804_.m_135370_(DATA_TARGET_ID);
    }

    @Nullable
    public LivingEntity getTargetEntity() {
        // Returns null when no entity has that id or when the entity is not a LivingEntity.
        net.minecraft.world.entity.Entity entity = this.m_9236_().m_6815_(this.getTargetId());
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = getTargetEntity();
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            // Only the server discards the strings; the client just skips the update.
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }
        if (!this.m_9236_().f_46443_ && AvelationEvents.isSummon(target)) {
            long expires = target.getPersistentData().m_128454_("PelsaRiaAvelationSummonExpires");
            // Values of 0 or below are ignored, so only a positive expiry can trigger
            // forceExpireSummon. The check runs again on every server pass while the target
            // remains.
            if (expires > 0L && this.m_9236_().m_46467_() >= expires) {
                AvelationEvents.forceExpireSummon(target);
            }
        }
        // The position is copied after the expiry check, so the strings still follow the target
        // during this pass.
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * The tag is ignored, so the target id is not stored.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

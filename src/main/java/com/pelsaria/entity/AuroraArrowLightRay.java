/*
 * Keeps a narrow vertical box above the ray's position and, on the server, hits the living
 * entities inside it with a timed effect and aurora fire, while sending particles. One of
 * configure or configureRelic should be called after construction: they store the owner's UUID and
 * set the two synced flags that size the box and scale the fire. The owner is looked up again by
 * UUID on every update rather than held as a reference. With no owner UUID, the first server
 * update calls m_146870_.
 */
package com.pelsaria.entity;

import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;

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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

/**
 * Vertical aurora beam that slows and burns living entities standing inside its column
 * for a short lifetime.
 */
public final class AuroraArrowLightRay extends Entity {
    /**
     * Synced flag, false by default: when set, a non-rain ray gets an 8.2-tall box and stronger
     * fire.
     */
    private static final EntityDataAccessor<Boolean> DATA_ASCENDANT =
            SynchedEntityData.m_135353_(AuroraArrowLightRay.class, EntityDataSerializers.f_135035_);
    /**
     * Synced flag, false by default: when set, the box is 0.8 wide and 5.0 tall whatever
     * DATA_ASCENDANT says.
     */
    private static final EntityDataAccessor<Boolean> DATA_RAIN_RAY =
            SynchedEntityData.m_135353_(AuroraArrowLightRay.class, EntityDataSerializers.f_135035_);

    /**
     * Once f_19797_ exceeds 24 the server update calls m_146870_, so the values 0 through 24 are
     * the last to reach the sampling code.
     */
    public static final int LIFETIME = 24;
    @Nullable
    private UUID ownerUuid;

    public AuroraArrowLightRay(EntityType<? extends AuroraArrowLightRay> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * The ascendant flag copies the owner's isPhaseTwo at the moment of the call; later phase
     * changes do not reach this ray.
     */
    public void configure(Pryzene owner, boolean rainRay) {
        this.ownerUuid = owner.m_20148_();
        this.f_19804_.m_135381_(DATA_ASCENDANT, owner.isPhaseTwo());
        this.f_19804_.m_135381_(DATA_RAIN_RAY, rainRay);
    }


    /**
     * For any living owner the ascendant flag is forced false, so these rays use the 7.2 or 5.0
     * height and the weaker fire.
     */
    public void configureRelic(LivingEntity owner, boolean rainRay) {
        this.ownerUuid = owner.m_20148_();
        this.f_19804_.m_135381_(DATA_ASCENDANT, false);
        this.f_19804_.m_135381_(DATA_RAIN_RAY, rainRay);
    }

    public boolean isAscendant() { return this.f_19804_.m_135370_(DATA_ASCENDANT); }

    public boolean isRainRay() { return this.f_19804_.m_135370_(DATA_RAIN_RAY); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ASCENDANT, false);
        this.f_19804_.m_135372_(DATA_RAIN_RAY, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Owner lookup and particle sending need a ServerLevel, so any other level type removes
        // the ray.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) { this.m_146870_(); return; }
        LivingEntity owner = this.resolveOwner(serverLevel);
        // Removal happens if the owner cannot be found, is not a living entity, fails m_6084_, or
        // the ray is past LIFETIME.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > LIFETIME) { this.m_146870_(); return; }

        // Example: a normal ray spans 1.36 by 1.36 horizontally and 7.2 up (8.2 when ascendant); a
        // rain ray spans 0.8 by 0.8 and 5.0 up.
        double radius = this.isRainRay() ? 0.40D : 0.68D;
        double height = this.isRainRay() ? 5.0D : this.isAscendant() ? 8.2D : 7.2D;
        // Sample the column every four ticks and hit the creatures inside it.
        if ((this.f_19797_ & 3) == 0) {
            AABB beam = new AABB(this.m_20185_() - radius, this.m_20186_(), this.m_20189_() - radius,
                    this.m_20185_() + radius, this.m_20186_() + height, this.m_20189_() + radius);
            // The filter keeps only entities passing m_6084_ and leaves out the owner itself.
            for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, beam, e -> e.m_6084_() && e != owner)) {
                // A Pryzene target is spared when the owner is not a Player, or when it is tamed;
                // so player-owned rays hit only untamed Pryzene. Protected allies of either kind
                // of owner, and guards protecting the owner, are also skipped.
                if (target instanceof Pryzene targetPryzene && (!(owner instanceof Player) || LunarTaming.isTamed(targetPryzene))
                        || owner instanceof Pryzene pryzene && pryzene.isProtectedTamedAlly(target)
                        || owner instanceof Player p && PryzeneRelicUtil.isProtectedAlly(p, target)
                        || target instanceof AbstractBorn guard && guard.isGuard() && guard.isGuardProtected(owner)) continue;
                // Lasts 36 ticks at amplifier 1 and is credited to the owner; since it is
                // reapplied every four ticks, a target that stays in the column never loses it.
                target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 36, 1, false, true, true), owner);
                // Ascendant rays pass 65 and level 1 to inflict, other rays 55 and level 0.
                AuroraFireEffect.inflict(target, this.isAscendant() ? 65 : 55, this.isAscendant() ? 1 : 0, owner);
            }
        }

        // Particles run on a cadence of three, apart from the four-tick hit cadence, centred 2.6
        // up with a 2.1 vertical spread; the star colour is offset by 7 from the glow.
        if (this.f_19797_ % 3 == 0) {
            serverLevel.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(this.f_19797_), this.isAscendant() ? 0.48F : 0.42F),
                    this.m_20185_(), this.m_20186_() + 2.6D, this.m_20189_(), 2, 0.10D, 2.1D, 0.10D, 0.01D);
            serverLevel.m_8767_(new StarParticleOptions(Pryzene.auroraColor(this.f_19797_ + 7), 0.16F),
                    this.m_20185_(), this.m_20186_() + 2.6D, this.m_20189_(), 2, 0.08D, 2.0D, 0.08D, 0.015D);
        }
    }

    /**
     * Returns null when no UUID is set, no entity has it, or the entity is not living; each case
     * removes the ray in the update.
     */
    @Nullable
    private LivingEntity resolveOwner(ServerLevel serverLevel) {
        if (this.ownerUuid == null) return null;
        Entity entity = serverLevel.m_8791_(this.ownerUuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    /**
     * Uses NetworkHooks so the client receives a Forge spawn packet for this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

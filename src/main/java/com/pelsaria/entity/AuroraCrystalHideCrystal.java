/*
 * A crystal tied by UUID to an owning Pryzene. configure records the owner and the synced flags,
 * and deployTo starts a flight, after which each server update either steers the crystal toward
 * its destination or pins it at anchorY. While not deploying, a hit, a player touch, or a living
 * entity overlapping it breaks it. A broken crystal vanishes with particles unless no other
 * crystal of the same owner remains nearby, in which case the owner's resolveCrystalHideFrom is
 * called instead. The crystal removes itself when the owner is gone, fails m_6084_, or stops
 * reporting isCrystalHideActive; a tamed owner makes it ignore hits, touches and blockers.
 */
package com.pelsaria.entity;

import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Crystal spawned by a Pryzene's crystal hide; the last one broken resolves the hide. */
public final class AuroraCrystalHideCrystal extends Entity {
    /**
     * Synced flag that adds the orbiting star particles in the update.
     */
    private static final EntityDataAccessor<Boolean> DATA_TRUE_CRYSTAL =
            SynchedEntityData.m_135353_(AuroraCrystalHideCrystal.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ASCENDANT =
            SynchedEntityData.m_135353_(AuroraCrystalHideCrystal.class, EntityDataSerializers.f_135035_);
    /**
     * Synced integer offsetting particle colours, so different variants cycle out of step.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(AuroraCrystalHideCrystal.class, EntityDataSerializers.f_135028_);

    @Nullable private UUID ownerUuid;
    /**
     * Height the crystal is held at once it is not deploying; 0.0 is treated as unset and replaced
     * by the current Y on the next update.
     */
    private double anchorY;
    /**
     * While true, hits return false, touches are ignored and m_6087_ and m_5829_ report false, so
     * a crystal in flight cannot be broken.
     */
    private boolean deploying;
    private double destinationX;
    private double destinationY;
    private double destinationZ;

    public AuroraCrystalHideCrystal(EntityType<? extends AuroraCrystalHideCrystal> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TRUE_CRYSTAL, false);
        this.f_19804_.m_135372_(DATA_ASCENDANT, false);
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
    }

    /**
     * anchorY is taken from the current position, so call this after the crystal has been placed,
     * or it will be pinned at the wrong height.
     */
    public void configure(Pryzene owner, boolean trueCrystal, int variant) {
        this.ownerUuid = owner.m_20148_();
        this.f_19804_.m_135381_(DATA_TRUE_CRYSTAL, trueCrystal);
        this.f_19804_.m_135381_(DATA_ASCENDANT, owner.isPhaseTwo());
        this.f_19804_.m_135381_(DATA_VARIANT, variant);
        this.anchorY = this.m_20186_();
    }

    /**
     * anchorY is set to the target y here, so after arrival the crystal is held at the destination
     * height.
     */
    public void deployTo(double x, double y, double z) {
        this.destinationX = x;
        this.destinationY = y;
        this.destinationZ = z;
        this.deploying = true;
        this.anchorY = y;
    }

    public boolean isDeploying() { return this.deploying; }
    public boolean isTrueCrystal() { return this.f_19804_.m_135370_(DATA_TRUE_CRYSTAL); }
    public boolean isAscendant() { return this.f_19804_.m_135370_(DATA_ASCENDANT); }
    public int getVariant() { return this.f_19804_.m_135370_(DATA_VARIANT); }
    /**
     * False when either UUID side is missing, so an unconfigured crystal is never counted as a
     * sibling.
     */
    public boolean isOwnedBy(@Nullable Pryzene owner) {
        return this.ownerUuid != null && owner != null && this.ownerUuid.equals(owner.m_20148_());
    }

    @Override public boolean m_6087_() { return !this.deploying; }
    @Override public boolean m_5829_() { return !this.deploying; }

    @Override
    public void m_6123_(Player player) {
        // A touch is ignored while deploying, on the client, or by a player failing m_6084_ or
        // passing m_5833_; otherwise it deals 1.0 through m_6469_ with a source built from the
        // player.
        if (this.deploying || this.m_9236_().f_46443_ || !player.m_6084_() || player.m_5833_()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        Pryzene owner = this.resolveOwner(serverLevel);
        if (owner != null && LunarTaming.isTamed(owner)) return;
        this.m_6469_(this.m_269291_().m_269075_(player), 1.0F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Reports true without acting on the client or when m_213877_ already holds, so repeat
        // hits do nothing.
        if (this.m_9236_().f_46443_ || this.m_213877_()) return true;
        if (this.deploying) return false;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return false;
        Pryzene owner = this.resolveOwner(serverLevel);
        // A crystal whose owner is gone or fails m_6084_ is simply removed when hit.
        if (owner == null || !owner.m_6084_()) { this.m_146870_(); return true; }
        if (LunarTaming.isTamed(owner)) return false;
        // Counts other live crystals of the same owner within the owner's box grown by 64
        // horizontally and 34 vertically; crystals further away are not counted, so this one can
        // be treated as the last.
        java.util.List<AuroraCrystalHideCrystal> siblings = serverLevel.m_6443_(
                AuroraCrystalHideCrystal.class,
                owner.m_20191_().m_82377_(64.0D, 34.0D, 64.0D),
                crystal -> crystal.m_6084_() && !crystal.m_213877_() && crystal != this && crystal.isOwnedBy(owner));
        // Breaking the last remaining crystal ends the owner's hide.
        if (siblings.isEmpty()) {
            // In this branch the crystal does not call m_146870_ itself; what happens to it is
            // left to the owner's resolveCrystalHideFrom.
            owner.resolveCrystalHideFrom(this);
        } else {
            // Ten star particles, each with its colour offset by i, then five glow particles
            // before removal.
            for (int i = 0; i < 10; i++) {
                serverLevel.m_8767_(new StarParticleOptions(Pryzene.auroraColor(this.f_19797_ + i), 0.22F),
                        this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 1, 0.28D, 0.42D, 0.28D, 0.06D);
            }
            serverLevel.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(this.f_19797_), 0.72F),
                    this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 5, 0.22D, 0.35D, 0.22D, 0.03D);
            this.m_146870_();
        }
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Worked example: at distance 10 the speed is min(1.15, 0.42 + 0.55) = 0.97, and at
        // distance 20 it is capped at 1.15. A step that overshoots slightly, such as 0.442 from
        // 0.40 away, leaves the crystal within 0.38 of the target, so the next update snaps it
        // there.
        if (this.deploying) {
            double dx = this.destinationX - this.m_20185_();
            double dy = this.destinationY - this.m_20186_();
            double dz = this.destinationZ - this.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance <= 0.38D) {
                this.m_6034_(this.destinationX, this.destinationY, this.destinationZ);
                this.anchorY = this.destinationY;
                this.deploying = false;
                this.m_20334_(0.0D, 0.0D, 0.0D);
            } else {
                double speed = Math.min(1.15D, 0.42D + distance * 0.055D);
                this.m_20334_(dx / distance * speed, dy / distance * speed, dz / distance * speed);
                this.m_6478_(MoverType.SELF, this.m_20184_());
            }
        } else {
            // Each update resets the position to anchorY and clears the velocity, so nothing can
            // push a settled crystal off its height.
            if (this.anchorY == 0.0D) this.anchorY = this.m_20186_();
            this.m_6034_(this.m_20185_(), this.anchorY, this.m_20189_());
            this.m_20334_(0.0D, 0.0D, 0.0D);
        }

        // Owner checks run after movement, so a crystal whose hide has ended is removed on its
        // next update even mid-flight.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        Pryzene owner = this.resolveOwner(serverLevel);
        if (owner == null || !owner.m_6084_() || !owner.isCrystalHideActive()) {
            this.m_146870_();
            return;
        }
        if (!LunarTaming.isTamed(owner)) {
            // Grows the crystal's box by 0.08 and looks for any entity passing m_6084_, failing
            // m_5833_ and not a Pryzene; the first such overlap breaks the crystal with 1.0 and
            // skips the particles.
            List<LivingEntity> blockers = serverLevel.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(0.08D),
                    living -> living.m_6084_() && !living.m_5833_() && !(living instanceof Pryzene));
            if (!blockers.isEmpty()) { this.m_6469_(this.m_269291_().m_269264_(), 1.0F); return; }
        }
        if (this.f_19797_ % 4 == 0) {
            serverLevel.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(this.getVariant() + this.f_19797_), 0.50F),
                    this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 1, 0.05D, 0.08D, 0.05D, 0.0D);
        }
        // Four stars a quarter turn apart, rotating 0.16 rad per counter step; radii alternate
        // 0.30 and 0.42, and the height offsets for i = 0..3 are 0, 0.28, 0.56 and 0.
        if (this.isTrueCrystal() && this.f_19797_ % 4 == 0) {
            for (int i = 0; i < 4; i++) {
                double theta = this.f_19797_ * 0.16D + i * (Math.PI * 0.5D);
                double radius = 0.30D + (i % 2) * 0.12D;
                serverLevel.m_8767_(new StarParticleOptions(Pryzene.auroraColor(this.getVariant() * 7 + this.f_19797_ + i * 11), 0.20F),
                        this.m_20185_() + Math.cos(theta) * radius, this.m_20227_(0.52D) + 0.14D + (i % 3) * 0.28D,
                        this.m_20189_() + Math.sin(theta) * radius, 1, 0.0D, 0.018D, 0.0D, 0.0D);
            }
        }
    }

    @Nullable
    private Pryzene resolveOwner(ServerLevel serverLevel) {
        // Only a Pryzene counts as the owner; any other entity with the UUID yields null, which
        // removes the crystal.
        if (this.ownerUuid == null) return null;
        Entity entity = serverLevel.m_8791_(this.ownerUuid);
        return entity instanceof Pryzene pryzene ? pryzene : null;
    }

    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

/*
 * A clone entity tied to a separate Avelation owner. configure records the owner's UUID and syncs
 * pose, correctness and variant; a qualifying player hit then passes the choice to the owner
 * through resolveCloneChoice. All shared state sits in five synced data keys, and resolution moves
 * from 0 to 1 through resolveCorrect or to 2 through resolveWrong. While the clone is unresolved,
 * m_8119_ emits idle helix and orbit effects on the server. Once it is resolved, m_8119_ counts
 * ticks, plays an impact and widening rings, then calls m_146870_. Pose, variant and correctness
 * also travel in the spawn packet so a client copy starts with them.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.entity.avelation.AvelationVfx;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class AvelationClone extends Monster implements IEntityAdditionalSpawnData {

    /**
     * Synced integer pose index, written only by configure or readSpawnData and read through
     * getClonePose.
     */
    private static final EntityDataAccessor<Integer> DATA_POSE =
            SynchedEntityData.m_135353_(AvelationClone.class, EntityDataSerializers.f_135028_);
    /**
     * Resolution state: 0 while open, 1 after resolveCorrect, 2 after resolveWrong; both m_8119_
     * and m_6469_ branch on whether it is 0.
     */
    private static final EntityDataAccessor<Integer> DATA_RESOLUTION =
            SynchedEntityData.m_135353_(AvelationClone.class, EntityDataSerializers.f_135028_);
    /**
     * Counts m_8119_ calls since resolution, reset to 0 by each resolve method; the end threshold
     * in m_8119_ compares against it.
     */
    private static final EntityDataAccessor<Integer> DATA_RESOLUTION_TICKS =
            SynchedEntityData.m_135353_(AvelationClone.class, EntityDataSerializers.f_135028_);
    /**
     * Whether this clone is the right pick; it is passed unchanged to resolveCloneChoice on a hit.
     */
    private static final EntityDataAccessor<Boolean> DATA_CORRECT =
            SynchedEntityData.m_135353_(AvelationClone.class, EntityDataSerializers.f_135035_);
    /**
     * Clamped to at least 0 wherever it is written; it offsets the phase of the idle effects.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(AvelationClone.class, EntityDataSerializers.f_135028_);

    /**
     * Stays null unless configure runs, and then resolveOwner returns null and every hit is
     * refused.
     */
    @Nullable
    private UUID ownerUuid;

    public AvelationClone(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_20242_(true);
        this.f_19811_ = true;
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every key starts at 0 or false, so a fresh clone is unresolved and counts as a wrong
        // clone until configure sets DATA_CORRECT.
        this.f_19804_.m_135372_(DATA_POSE, 0);
        this.f_19804_.m_135372_(DATA_RESOLUTION, 0);
        this.f_19804_.m_135372_(DATA_RESOLUTION_TICKS, 0);
        this.f_19804_.m_135372_(DATA_CORRECT, false);
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
    }

    /**
     * Without this call ownerUuid stays null and hits cannot reach an owner; a negative variant
     * such as -3 is stored as 0.
     */
    public void configure(Avelation owner, int pose, boolean correct, int variant) {
        this.ownerUuid = owner.m_20148_();
        this.f_19804_.m_135381_(DATA_POSE, pose);
        this.f_19804_.m_135381_(DATA_CORRECT, correct);
        this.f_19804_.m_135381_(DATA_VARIANT, Math.max(0, variant));
    }

    public int getClonePose() {
        return this.f_19804_.m_135370_(DATA_POSE);
    }

    public boolean isCorrectClone() {
        return this.f_19804_.m_135370_(DATA_CORRECT);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public int getResolution() {
        return this.f_19804_.m_135370_(DATA_RESOLUTION);
    }

    public int getResolutionTicks() {
        return this.f_19804_.m_135370_(DATA_RESOLUTION_TICKS);
    }

    /**
     * Resetting the counter to 0 makes the next m_8119_ call see t == 1 and fire the impact effect
     * exactly once.
     */
    public void resolveCorrect() {
        this.f_19804_.m_135381_(DATA_RESOLUTION, 1);
        this.f_19804_.m_135381_(DATA_RESOLUTION_TICKS, 0);
    }

    /**
     * Same as resolveCorrect but with state 2, which gives a larger impact and a lifetime two
     * calls shorter.
     */
    public void resolveWrong() {
        this.f_19804_.m_135381_(DATA_RESOLUTION, 2);
        this.f_19804_.m_135381_(DATA_RESOLUTION_TICKS, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        // Idle effects run only on a ServerLevel while unresolved; the helix phase adds variant *
        // 7, so variant 2 runs 14 ahead of variant 0, and the orbit angle grows 0.18 per count
        // plus the variant.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && this.getResolution() == 0) {
            if (this.f_19797_ % 6 == 0) {
                AvelationVfx.helixTick(level, this.m_20182_().m_82520_(0.0D, 0.12D, 0.0D), this.f_19797_ + this.getVariant() * 7, 0.48D, 2.35D, 2, 0.085F);
            }
            if (this.f_19797_ % 18 == 0) {
                AvelationVfx.suitOrbit(level, this.m_20182_().m_82520_(0.0D, 1.12D, 0.0D), 0.58D, this.f_19797_ * 0.18D + this.getVariant(), 1);
            }
        }
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && this.getResolution() != 0) {
            // t includes this call and is stored back, so the first resolved call sees t == 1.
            int t = this.getResolutionTicks() + 1;
            this.f_19804_.m_135381_(DATA_RESOLUTION_TICKS, t);
            if (t == 1) {
                // Impact radius is 1.15 for a correct clone and 1.65 for a wrong one; the final
                // flag is true only for state 2.
                AvelationVfx.impact(level, this.m_20182_().m_82520_(0.0D, 1.05D, 0.0D), this.getResolution() == 1 ? 1.15D : 1.65D, this.m_19879_() + this.getResolution(), this.getResolution() == 2);
            }
            // On each even t a ring rises 0.035 and widens 0.045 per count: at t == 2 it sits 0.17
            // up with radius 0.71, and at t == 20 it sits 0.80 up with radius 1.52.
            if ((t & 1) == 0) {
                AvelationVfx.ring(level, this.m_20182_().m_82520_(0.0D, 0.10D + t * 0.035D, 0.0D), 0.62D + t * 0.045D, 10, t * 0.33D, 0.09F);
            }
            // A correct clone ends at t == 29 and a wrong one at t == 27.
            if (t > (this.getResolution() == 1 ? 28 : 26)) {
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A hit counts only if the source has damage type f_268464_, m_7640_ is a Player that
        // m_7639_ also returns, m_5833_ is false for that player, and the clone is still
        // unresolved.
        if (!source.m_276093_(DamageTypes.f_268464_) || !(source.m_7640_() instanceof Player player) || source.m_7639_() != player || player.m_5833_() || this.getResolution() != 0) {
            return false;
        }
        // The client copy reports the hit as taken without resolving anything; only the server
        // contacts the owner.
        if (this.m_9236_().f_46443_) {
            return true;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        Avelation owner = this.resolveOwner(level);
        if (owner == null || !owner.m_6084_()) {
            return false;
        }
        // The clone does not change its own resolution here; it passes its correctness, its
        // position and the hitting player to the owner.
        owner.resolveCloneChoice(this.isCorrectClone(), this.m_20182_(), player);
        return true;
    }

    @Nullable
    private Avelation resolveOwner(ServerLevel level) {
        if (this.ownerUuid == null) {
            return null;
        }
        // The lookup covers only this level, and an entity of another type with that UUID also
        // yields null.
        Entity e = level.m_8791_(this.ownerUuid);
        return e instanceof Avelation avelation ? avelation : null;
    }

    /**
     * The write order here must match readSpawnData: pose, then variant, then the boolean.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.getClonePose());
        buffer.m_130130_(this.getVariant());
        buffer.writeBoolean(this.isCorrectClone());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.f_19804_.m_135381_(DATA_POSE, buffer.m_130242_());
        this.f_19804_.m_135381_(DATA_VARIANT, Math.max(0, buffer.m_130242_()));
        this.f_19804_.m_135381_(DATA_CORRECT, buffer.readBoolean());
    }

    @Override
    public boolean m_20151_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Both save hooks are empty, so nothing of this entity, ownerUuid included, goes into or comes
     * out of the tag.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * A spinning entity thrown out along the owner's look direction and drawn back again. Its reach
 * follows a sine curve that peaks at 13.5 blocks and is measured from a point just below the
 * owner's m_146892_ position, so the path moves with the owner. configure must run first to set
 * the owner, direction and start position; the direction is synced as three floats. The outbound
 * pass (f_19797_ up to 22) and the return pass each strike a given target at most twice, once on
 * contact and once about three ticks later, with separate maps per pass. At LIFETIME it calls
 * m_41527_ on the owner's m_36335_ with UNLIMITED_JOYWORKS and removes itself.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.item.ModItems;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class JoyworksScythe extends Entity {
    /**
     * Sets the length of the whole path. Half of it, 22, separates the outbound pass from the
     * return pass.
     */
    public static final int LIFETIME = 44;

    /**
     * Direction components are stored as synced floats so both sides read the same vector. They
     * default to (0, 0, 1).
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X =
            SynchedEntityData.m_135353_(JoyworksScythe.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Y =
            SynchedEntityData.m_135353_(JoyworksScythe.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Z =
            SynchedEntityData.m_135353_(JoyworksScythe.class, EntityDataSerializers.f_135029_);

    @Nullable
    private UUID ownerUuid;
    /**
     * Maps keyed by target UUID. The count maps hold 1 after the first strike and 2 after the
     * second. The next-hit maps hold the f_19797_ value from which the second strike is allowed.
     * They are never cleared.
     */
    private final Map<UUID, Integer> forwardHitCount = new HashMap<>();
    private final Map<UUID, Integer> backwardHitCount = new HashMap<>();
    private final Map<UUID, Integer> forwardNextHitTick = new HashMap<>();
    private final Map<UUID, Integer> backwardNextHitTick = new HashMap<>();

    public JoyworksScythe(EntityType<? extends JoyworksScythe> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DIR_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Z, 1.0F);
    }

    /**
     * Normalises the owner's m_20154_ vector and falls back to (0, 0, 1) when its squared length
     * is below 1e-6. The start point is 0.35 along the direction and 0.28 lower, the same −0.28
     * offset that m_8119_ uses.
     */
    public void configure(Player owner) {
        this.ownerUuid = owner.m_20148_();
        Vec3 direction = owner.m_20154_().m_82541_();
        if (direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        this.f_19804_.m_135381_(DATA_DIR_X, (float) direction.f_82479_);
        this.f_19804_.m_135381_(DATA_DIR_Y, (float) direction.f_82480_);
        this.f_19804_.m_135381_(DATA_DIR_Z, (float) direction.f_82481_);
        Vec3 start = owner.m_146892_().m_82549_(direction.m_82490_(0.35D)).m_82520_(0.0D, -0.28D, 0.0D);
        this.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    /**
     * Turns 76 degrees per f_19797_ step, interpolated by partialTick. For example, f_19797_ 10
     * with partialTick 0.5 gives 798 degrees. The value is not wrapped to 360.
     */
    public float getSpinDegrees(float partialTick) {
        return (this.f_19797_ + partialTick) * 76.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        Player owner = resolveOwner(level);
        // Removal here skips the m_41527_ call made at the normal end.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        Vec3 previous = this.m_20182_();
        float phase = this.f_19797_ / (float) LIFETIME;
        // The distance is 13.5 × sin(π × f_19797_ / 44): 0 at 0, 13.5 at 22, and back to 0 at 44.
        // The most it moves in one step is about 13.5π/44 ≈ 0.96.
        double distance = Math.sin(Math.PI * phase) * 13.5D;
        Vec3 direction = new Vec3(this.f_19804_.m_135370_(DATA_DIR_X),
                this.f_19804_.m_135370_(DATA_DIR_Y), this.f_19804_.m_135370_(DATA_DIR_Z)).m_82541_();
        Vec3 next = owner.m_146892_().m_82520_(0.0D, -0.28D, 0.0D).m_82549_(direction.m_82490_(distance));
        // After m_6478_ moves it, m_6034_ pins the position to the computed point whatever the
        // move produced.
        this.m_20256_(next.m_82546_(previous));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        // The box spans both the previous and the next point, enlarged by 1.35 sideways and 1.05
        // vertically, so targets between two steps are still caught.
        AABB sweep = new AABB(
                Math.min(previous.f_82479_, next.f_82479_), Math.min(previous.f_82480_, next.f_82480_), Math.min(previous.f_82481_, next.f_82481_),
                Math.max(previous.f_82479_, next.f_82479_), Math.max(previous.f_82480_, next.f_82480_), Math.max(previous.f_82481_, next.f_82481_))
                .m_82377_(1.35D, 1.05D, 1.35D);
        // f_19797_ 22 still belongs to the outbound pass; the return pass starts at 23.
        boolean returning = this.f_19797_ > LIFETIME / 2;
        Map<UUID, Integer> passHits = returning ? backwardHitCount : forwardHitCount;
        Map<UUID, Integer> passNextHit = returning ? backwardNextHitTick : forwardNextHitTick;
        // The second-strike time is capped at the end of the pass. A target first hit at 21 is due
        // at min(22, 24) = 22. One first hit at 22 is due at 22, so the loop below strikes it
        // again in the same call.
        int passEndTick = returning ? LIFETIME : LIFETIME / 2;

        boolean hit = false;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, sweep, candidate -> candidate.m_6084_())) {
            // Targets already recorded for this pass are skipped here; their second strike comes
            // only from the loop below.
            if (PryzeneRelicUtil.isProtectedAlly(owner, target) || passHits.containsKey(target.m_20148_())) {
                continue;
            }
            hit |= strike(target, owner);
            // Recorded as 1 even when strike returned false, so a failed first contact still
            // counts.
            passHits.put(target.m_20148_(), 1);
            passNextHit.put(target.m_20148_(), Math.min(passEndTick, this.f_19797_ + 3));
        }
        // Loops over a copy of the key set while it writes counts back into passHits.
        for (UUID uuid : List.copyOf(passHits.keySet())) {
            int count = passHits.getOrDefault(uuid, 0);
            // A target first hit at 5 becomes due at 8. If m_8791_ then finds it alive and not a
            // protected ally, it is struck and set to 2. Otherwise it stays at 1 and is tried
            // again on later calls.
            if (count < 2 && this.f_19797_ >= passNextHit.getOrDefault(uuid, Integer.MAX_VALUE)) {
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof LivingEntity target && (target.m_6084_() && !PryzeneRelicUtil.isProtectedAlly(owner, target))) {
                    hit |= strike(target, owner);
                    passHits.put(uuid, 2);
                }
            }
        }
        // One hit sound per call, however many strikes landed.
        if (hit) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.AVELATION_SFX_SCYTHE_HIT.get(), SoundSource.PLAYERS, 0.58F, 1.12F);
        }
        // At 44 the strikes above still happen before the m_41527_ call and the removal.
        if (this.f_19797_ >= LIFETIME) {
            owner.m_36335_().m_41527_(ModItems.UNLIMITED_JOYWORKS.get());
            this.m_146870_();
            return;
        }

        // The launch sound plays at 1. The spin sound plays at 2, 15, 28 and 41.
        if (this.f_19797_ == 1) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12520_, SoundSource.PLAYERS, 0.75F, 1.28F);
        }
        if (this.f_19797_ % 13 == 2) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.AVELATION_SFX_SCYTHE_SPIN.get(), SoundSource.PLAYERS, 0.42F, 1.25F);
        }
        // Particles appear on even values. Multiples of four are red and the others near-black.
        if ((this.f_19797_ & 1) == 0) {
            Vector3f color = (this.f_19797_ & 3) == 0
                    ? new Vector3f(0.98F, 0.015F, 0.03F)
                    : new Vector3f(0.025F, 0.007F, 0.014F);
            level.m_8767_(new StarParticleOptions(color, 0.15F), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    3, 0.62D, 0.18D, 0.62D, 0.06D);
        }
    }

    /**
     * f_19802_ is reset so that both strikes, about three ticks apart, can land. The 6 damage is
     * credited to the owner through the scythe. OverjoyedManager.apply with 175 runs only when
     * m_6469_ returns true.
     */
    private boolean strike(LivingEntity target, Player owner) {
        target.f_19802_ = 0;
        boolean damaged = target.m_6469_(target.m_269291_().m_269104_(this, owner), 6.0F);
        if (damaged) {
            OverjoyedManager.apply(target, 175, owner);
        }
        return damaged;
    }

    @Nullable
    private Player resolveOwner(ServerLevel level) {
        return this.ownerUuid == null ? null : level.m_46003_(this.ownerUuid);
    }

    /**
     * True only when both UUIDs exist and are equal, so null input or no owner gives false.
     */
    public boolean isOwnedBy(@Nullable net.minecraft.world.entity.Entity entity) {
        return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.m_20148_());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * The tag is ignored, so the owner UUID and the hit maps are not stored.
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

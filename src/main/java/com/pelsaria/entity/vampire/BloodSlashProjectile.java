/*
 * Runs a blood slash that a Vampire fires, almost entirely on the server. configure stores the
 * owner's UUID, velocity, damage, lifetime and range. Each update then checks life and distance,
 * lets a TwilightMirror on the path take the slash, stops at the first block collider, and
 * otherwise strikes the nearest valid living entity. If none of these happens, it moves and leaves
 * a particle trail. The owner is looked up again from its UUID on every update, so the slash dies
 * as soon as that Vampire is gone or dead.
 */
package com.pelsaria.entity.vampire;

import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class BloodSlashProjectile extends Entity {

    @Nullable
    private UUID ownerUuid;
    /**
     * These defaults apply until configure replaces them. Range is kept squared so it can be
     * compared with a squared distance without a square root: 42 becomes 1764.
     */
    private float damage = 5.5F;
    private int maxLife = 52;
    private double maxDistanceSqr = 42.0D * 42.0D;
    private Vec3 origin = Vec3.f_82478_;


    public BloodSlashProjectile(EntityType<? extends BloodSlashProjectile> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * The origin is read from the current position here, so call this after the slash is placed.
     * Otherwise the range is measured from wherever it stood at that moment. A maxDistance of 30
     * is stored as 900.
     */
    public void configure(Vampire owner, Vec3 velocity, float damage, int maxLife, double maxDistance) {
        this.ownerUuid = owner.m_20148_();
        this.m_20256_(velocity);
        this.damage = damage;
        this.maxLife = maxLife;
        this.maxDistanceSqr = maxDistance * maxDistance;
        this.origin = this.m_20182_();
    }






    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies do nothing here; every hit test and effect is done on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_146870_();
            return;
        }

        Vampire owner = this.resolveOwner(serverLevel);
        // The age test uses a strict greater-than, so with maxLife 52 the slash still acts at age
        // 52 and is removed at 53. The range test compares squared distance from the origin with
        // maxDistanceSqr.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > this.maxLife || this.m_20182_().m_82557_(this.origin) > this.maxDistanceSqr) {
            this.m_146870_();
            return;
        }

        Vec3 motion = this.m_20184_();
        Vec3 next = this.m_20182_().m_82549_(motion);
        // Box spanning this tick's path, used to find mirrors that can intercept the slash
        AABB mirrorSweep = new AABB(
                Math.min(this.m_20185_(), next.f_82479_),
                Math.min(this.m_20186_(), next.f_82480_),
                Math.min(this.m_20189_(), next.f_82481_),
                Math.max(this.m_20185_(), next.f_82479_),
                Math.max(this.m_20186_(), next.f_82480_),
                Math.max(this.m_20189_(), next.f_82481_)
        ).m_82400_(0.38D);
        // The first mirror whose shouldBlockCustomOwner accepts the owner takes over through
        // interceptCustomProjectile. Returning here skips the block and entity checks, so the
        // slash's fate is left to the mirror.
        for (TwilightMirror mirror : serverLevel.m_6443_(TwilightMirror.class, mirrorSweep, Entity::m_6084_)) {
            if (mirror.shouldBlockCustomOwner(owner)) {
                mirror.interceptCustomProjectile(serverLevel, this);
                return;
            }
        }
        // The block ray runs from the current to the next position and ignores fluids. Because it
        // comes first, a block anywhere on this step's segment wins over any entity in the swept
        // box.
        BlockHitResult blockHit = serverLevel.m_45547_(new ClipContext(this.m_20182_(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            serverLevel.m_6263_(null, blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_, blockHit.m_82450_().f_82481_,
                    ModSounds.VAMPIRE_SFX_BLOOD_SLASH_HIT.get(), SoundSource.HOSTILE, 0.4F, 1.0F);

            this.bloodImpact(serverLevel, blockHit.m_82450_(), 9, false);
            this.m_146870_();
            return;
        }

        // The current box is stretched along the motion and padded by 0.32. DebugHitboxController
        // may then reshape it.
        AABB swept = this.m_20191_().m_82369_(motion).m_82400_(0.32D);
        swept = DebugHitboxController.adjustAabb(owner, Vampire.STATE_BLOOD_HUNT, "boss", swept);
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // The owner and dead entities are excluded. When the owner is tamed under LunarTaming,
        // only targets that LunarTaming accepts for a pet attack count. Only the closest target by
        // squared distance is hit.
        for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, swept, e -> e.m_6084_() && e != owner && (!LunarTaming.isTamed(owner) || LunarTaming.isValidPetAttackTarget(owner, e)))) {
            double d = this.m_20280_(target);
            if (d < nearestDist) {
                nearest = target;
                nearestDist = d;
            }
        }
        if (nearest != null) {
            nearest.f_19802_ = 0;
            // Health and absorption are read before the damage call so siphonDamage can work out
            // what was actually lost.
            float healthBefore = nearest.m_21223_();
            float absorptionBefore = nearest.m_6103_();
            // The siphon and impact effects happen only when the damage call returns true. The
            // slash is discarded whether or not it landed.
            if (nearest.m_6469_(this.m_269291_().m_269104_(this, owner), this.damage)) {
                owner.siphonDamage(nearest, healthBefore, absorptionBefore);
                serverLevel.m_6263_(null, nearest.m_20185_(), nearest.m_20186_(), nearest.m_20189_(),
                        ModSounds.VAMPIRE_SFX_BLOOD_SLASH_HIT.get(), SoundSource.HOSTILE, 0.55F, 1.0F);
                this.bloodImpact(serverLevel, new Vec3(nearest.m_20185_(), nearest.m_20227_(0.55D), nearest.m_20189_()), 25, true);
            }
            this.m_146870_();
            return;
        }

        this.m_6478_(MoverType.SELF, motion);
        // Yaw comes from atan2(-x, z), so motion (0,0,1) gives 0 and (-1,0,0) gives 90. Pitch is
        // the negated elevation, so (1,1,0) gives -45. Near-zero motion keeps the previous
        // rotation.
        if (motion.m_82556_() > 1.0E-5D) {
            this.m_146922_((float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_)));
            this.m_146926_((float) -Math.toDegrees(Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_))));
        }
        // The trail is spawned only on even tick counts, halving the particle traffic.
        if ((this.f_19797_ & 1) == 0) {
            serverLevel.m_8767_(new StarParticleOptions(new Vector3f(0.920F, 0.006F, 0.016F), 0.190F), this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.11D, 0.07D, 0.11D, 0.025D);
            serverLevel.m_8767_(new StarParticleOptions(new Vector3f(0.008F, 0.001F, 0.004F), 0.230F), this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.13D, 0.08D, 0.13D, 0.020D);
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.720F, 0.006F, 0.014F), 0.580F), this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 0.10D, 0.065D, 0.10D, 0.018D);
        }
    }


    /**
     * count sets the main burst and the other layers use floors. With 9: 9, 4, 6 and 5 particles.
     * With 25: 25, 12, 12 and 8, plus 12 drops when bloodDrops is true.
     */
    private void bloodImpact(ServerLevel serverLevel, Vec3 at, int count, boolean bloodDrops) {
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.900F, 0.008F, 0.018F), 0.820F), at.f_82479_, at.f_82480_, at.f_82481_, count, 0.38D, 0.34D, 0.38D, 0.075D);
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.220F, 0.001F, 0.006F), 0.550F), at.f_82479_, at.f_82480_, at.f_82481_, Math.max(4, count / 2), 0.46D, 0.28D, 0.46D, 0.055D);
        serverLevel.m_8767_(new StarParticleOptions(new Vector3f(0.940F, 0.004F, 0.014F), 0.200F), at.f_82479_, at.f_82480_, at.f_82481_, Math.max(6, count / 2), 0.42D, 0.36D, 0.42D, 0.055D);
        serverLevel.m_8767_(new StarParticleOptions(new Vector3f(0.008F, 0.001F, 0.004F), 0.250F), at.f_82479_, at.f_82480_, at.f_82481_, Math.max(5, count / 3), 0.48D, 0.38D, 0.48D, 0.050D);
        if (bloodDrops) {
            serverLevel.m_8767_(ModParticles.VAMPIRE_BLOOD_DROP.get(), at.f_82479_, at.f_82480_, at.f_82481_, Math.max(8, count / 2), 0.38D, 0.32D, 0.38D, 0.12D);
        }
    }

    /**
     * Returns false for a null entity or for a slash that was never configured.
     */
    public boolean isOwnedBy(@Nullable Entity entity) {
        return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.m_20148_());
    }

    /**
     * Returns null when no UUID is set, or when the UUID finds nothing or an entity that is not a
     * Vampire.
     */
    @Nullable
    private Vampire resolveOwner(ServerLevel serverLevel) {
        if (this.ownerUuid == null) {
            return null;
        }
        Entity e = serverLevel.m_8791_(this.ownerUuid);
        return e instanceof Vampire vampire ? vampire : null;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Neither tag hook writes or reads anything, so a slash restored from a tag has no ownerUuid.
     * It is discarded on its first server update.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawn packet lets clients create their copy of this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Spawns a short-lived ground sigil that warns for a fixed number of ticks, then erupts to damage
 * living entities inside a circle, then shatters and removes itself. It is placed by one of three
 * static summon methods, which record the caster's UUID and drop the sigil onto the floor found by
 * findFloorY. Each server tick, the tick method looks up that owner by UUID and ends the ritual if
 * it is missing, dead or weakened for taming. Otherwise the tick count against the phase getters
 * picks the warning ring, erupt, shatter or removal. A synced relic flag makes the player-cast
 * variant run on a shorter schedule with its own damage and target rules.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class ArcanaRitual extends Entity {
    /**
     * Normal schedule in ticks: the warning ring runs until 48, the hit lands at 48, shatter
     * effects at 66, and removal from 72. The RELIC_ constants shift each step 24 ticks earlier,
     * while keeping the same 18-tick gap between erupt and shatter and the same 6-tick gap before
     * removal.
     */
    public static final int ERUPT_TICK = 48;
    public static final int SHATTER_TICK = 66;
    public static final int REMOVE_TICK = 72;
    public static final int RELIC_ERUPT_TICK = 24;
    public static final int RELIC_SHATTER_TICK = 42;
    public static final int RELIC_REMOVE_TICK = 48;
    /**
     * DAMAGE is the base for a player relic cast and CATHERYLLA_DAMAGE the base for a
     * TwilightSoothsayer cast; both pass through BossBalanceController.damage with attack slot 4
     * before they are applied.
     */
    public static final float DAMAGE = 6.0f;
    public static final float CATHERYLLA_DAMAGE = 5.0f;
    /**
     * Horizontal hit radius in blocks, also used to size the warning ring; the debug hitbox state
     * can scale it at erupt time.
     */
    public static final double RADIUS = 2.65;
    /**
     * Synced so both sides see whether this is a player relic cast; it defaults to false and only
     * the ServerPlayer summonAt sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_RELIC_CAST = SynchedEntityData.m_135353_(ArcanaRitual.class, EntityDataSerializers.f_135035_);

    /**
     * Owner lookup key; nothing is read from or written to the tag methods, so it exists only in
     * memory, and while it is null resolveOwner returns null and the next tick removes the ritual.
     */
    @Nullable
    private UUID casterUuid;

    public ArcanaRitual(EntityType<? extends ArcanaRitual> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * Places the ritual under a living target; on a client-side caster level or a failed create it
     * returns false without side effects.
     */
    public static boolean summon(TwilightSoothsayer caster, LivingEntity target) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        ArcanaRitual ritual = ModEntities.ARCANA_RITUAL.get().m_20615_(level);
        if (ritual == null) {
            return false;
        }

        ritual.casterUuid = caster.m_20148_();
        double floorY = findFloorY(level, target.m_20183_(), target.m_20186_());
        // The sigil sits 0.035 above the detected floor surface, at the target's x and z.
        ritual.m_7678_(target.m_20185_(), floorY + 0.035, target.m_20189_(), 0.0f, 0.0f);
        level.m_7967_(ritual);
        caster.setActiveRitual(ritual.m_20148_());

        level.m_6263_(null, ritual.m_20185_(), ritual.m_20186_(), ritual.m_20189_(),
                ModSounds.DANGER_RING.get(), SoundSource.HOSTILE, 1.0f, 1.0f);

        return true;
    }

    /**
     * Same as summon but aimed at a point and turned to the caster's yaw; if the level refuses the
     * entity it returns false before registering it as the caster's active ritual.
     */
    public static boolean summonAt(TwilightSoothsayer caster, Vec3 targetPos) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        ArcanaRitual ritual = ModEntities.ARCANA_RITUAL.get().m_20615_(level);
        if (ritual == null) {
            return false;
        }

        ritual.casterUuid = caster.m_20148_();
        BlockPos targetBlock = BlockPos.m_274446_(targetPos);
        double floorY = findFloorY(level, targetBlock, targetPos.f_82480_);
        ritual.m_7678_(targetPos.f_82479_, floorY + 0.035, targetPos.f_82481_, caster.m_146908_(), 0.0f);
        if (!level.m_7967_(ritual)) {
            return false;
        }
        caster.setActiveRitual(ritual.m_20148_());

        level.m_6263_(null, ritual.m_20185_(), ritual.m_20186_(), ritual.m_20189_(),
                ModSounds.DANGER_RING.get(), SoundSource.HOSTILE, 1.0f, 1.0f);

        return true;
    }

    /**
     * Player relic variant: it sets the relic flag, does not register an active ritual, and plays
     * the warning sound under the player category at 0.85 volume and 1.05 pitch.
     */
    public static boolean summonAt(ServerPlayer caster, Vec3 targetPos) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        ArcanaRitual ritual = ModEntities.ARCANA_RITUAL.get().m_20615_(level);
        if (ritual == null) {
            return false;
        }

        ritual.casterUuid = caster.m_20148_();
        // Set before the entity enters the level, so from its first tick the getters already
        // return the shorter relic timings.
        ritual.f_19804_.m_135381_(DATA_RELIC_CAST, true);
        BlockPos targetBlock = BlockPos.m_274446_(targetPos);
        double floorY = findFloorY(level, targetBlock, targetPos.f_82480_);
        ritual.m_7678_(targetPos.f_82479_, floorY + 0.035, targetPos.f_82481_, caster.m_146908_(), 0.0f);
        level.m_7967_(ritual);

        level.m_6263_(null, ritual.m_20185_(), ritual.m_20186_(), ritual.m_20189_(),
                ModSounds.DANGER_RING.get(), SoundSource.PLAYERS, 0.85f, 1.05f);

        return true;
    }

    /**
     * Scans 11 positions straight down, from two blocks above start to eight below, and returns
     * the top face (y + 1) of the first block whose shape test passes. Example: start y=64 checks
     * 66 down to 56; a hit at 63 returns 64.0, and with no hit fallbackY is returned unchanged.
     */
    private static double findFloorY(ServerLevel level, BlockPos start, double fallbackY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int down = 0; down <= 10; down++) {
            cursor.m_122178_(start.m_123341_(), start.m_123342_() + 2 - down, start.m_123343_());
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return cursor.m_123342_() + 1.0;
            }
        }
        return fallbackY;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RELIC_CAST, false);
    }

    public boolean isRelicCast() {
        return this.f_19804_.m_135370_(DATA_RELIC_CAST);
    }

    /**
     * Each phase getter reads the synced flag on every call, so the schedule follows the flag
     * rather than a value cached at spawn.
     */
    public int getEruptTick() {
        return this.isRelicCast() ? RELIC_ERUPT_TICK : ERUPT_TICK;
    }

    public int getShatterTick() {
        return this.isRelicCast() ? RELIC_SHATTER_TICK : SHATTER_TICK;
    }

    public int getRemoveTick() {
        return this.isRelicCast() ? RELIC_REMOVE_TICK : REMOVE_TICK;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All of the ritual's logic runs on the server; the client only draws the entity.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        // The owner is resolved fresh every tick; it counts as a soothsayer caster, or as a relic
        // owner only when the relic flag is set and the owner is a ServerPlayer.
        Entity ownerEntity = this.resolveOwner(level);
        TwilightSoothsayer caster = ownerEntity instanceof TwilightSoothsayer soothsayer ? soothsayer : null;
        ServerPlayer relicOwner = this.isRelicCast() && ownerEntity instanceof ServerPlayer player ? player : null;
        if (ownerEntity == null || !ownerEntity.m_6084_() || (caster != null && caster.isWeakenedForTaming())) {
            this.m_146870_();
            return;
        }

        // Warning ring: before eruption, every third tick, 18 particles spaced 20 degrees apart
        // outline the hit circle.
        if (this.f_19797_ < this.getEruptTick() && this.f_19797_ % 3 == 0) {
            int points = 18;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0 * i / points;
                // The radius pulses between 0.895 and 0.965 of RADIUS, about 2.37 to 2.56 blocks,
                // following sin(tick * 0.22).
                double r = RADIUS * (0.93 + 0.035 * Math.sin(this.f_19797_ * 0.22));
                level.m_8767_(new StarParticleOptions(new Vector3f(1.0f, 0.025f, 0.015f), 0.15f),
                        this.m_20185_() + Math.cos(angle) * r,
                        this.m_20186_() + 0.08,
                        this.m_20189_() + Math.sin(angle) * r,
                        1, 0.0, 0.012, 0.0, 0.0);
            }
        }

        // Exact-tick tests make erupt and shatter fire once each; removal uses >= so a ritual past
        // its end is still removed.
        if (this.f_19797_ == this.getEruptTick()) {
            this.erupt(level, caster, relicOwner);
        } else if (this.f_19797_ == this.getShatterTick()) {
            this.shatter(level);
        } else if (this.f_19797_ >= this.getRemoveTick()) {
            this.m_146870_();
        }
    }

    /**
     * Exactly one of caster and relicOwner is used to choose the target filter and damage source;
     * if both are null, canRelicDamage rejects every entity, so only sound and particles happen.
     */
    private void erupt(ServerLevel level, @Nullable TwilightSoothsayer caster, @Nullable ServerPlayer relicOwner) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.CRYSTAL_HANDS_EMERGE.get(), SoundSource.HOSTILE, 1.15f, 1.0f);
        level.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(level.f_46441_), 0.52f),
                this.m_20185_(), this.m_20186_() + 0.45, this.m_20189_(), 34, 1.7, 0.8, 1.7, 0.17);

        // Relic casts have no caster and use default hitbox values; soothsayer casts read any
        // per-boss adjustment for attack slot 4 keyed to this entity.
        DebugHitboxController.State hitboxState = caster != null
                ? DebugHitboxController.get(caster, BossBalanceController.attackSlot(caster, 4), DebugHitboxController.sourceKey(this))
                : DebugHitboxController.State.defaults();
        Vec3 hitCenter = DebugHitboxController.adjustCenter(this.m_20182_(), hitboxState);
        double editedRadius = DebugHitboxController.adjustRadius(RADIUS, hitboxState);
        // The box reaches editedRadius on x and z, 0.5 below the centre and 3.3 above it (both
        // times scale), which gives a cylinder once the circle test below is applied.
        AABB area = new AABB(
                hitCenter.f_82479_ - editedRadius, hitCenter.f_82480_ - 0.5 * hitboxState.scale(), hitCenter.f_82481_ - editedRadius,
                hitCenter.f_82479_ + editedRadius, hitCenter.f_82480_ + 3.3 * hitboxState.scale(), hitCenter.f_82481_ + editedRadius);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, area,
                entity -> caster != null ? canDamage(caster, entity) : canRelicDamage(relicOwner, entity))) {
            double dx = victim.m_20185_() - hitCenter.f_82479_;
            double dz = victim.m_20189_() - hitCenter.f_82481_;
            // Corners of the box lie outside the circle: with radius 2.65, a victim at dx=2, dz=2
            // gives 8 > 7.0225 and is skipped.
            if (dx * dx + dz * dz > editedRadius * editedRadius) {
                continue;
            }
            boolean wasAlive = victim.m_6084_();
            victim.f_19802_ = 0;
            if (caster != null) {
                // Arcana stacks are applied only when this hit call reports success.
                boolean damaged = victim.m_6469_(this.m_269291_().m_269104_(caster, caster),
                        BossBalanceController.damage(caster, 4, CATHERYLLA_DAMAGE));
                if (damaged) {
                    ArcanaManager.apply(victim, caster, 2);
                }
                // A kill is credited only when this hit took the victim from alive to dead, so a
                // victim that was already dead is never counted.
                if (wasAlive && damaged && !victim.m_6084_()) {
                    caster.onEnemyKilled();
                }
            } else if (relicOwner != null) {
                victim.m_6469_(this.m_269291_().m_269104_(relicOwner, relicOwner),
                        BossBalanceController.damage(relicOwner, 4, DAMAGE));
            }
        }
    }

    /**
     * Purely cosmetic: a sound and two particle bursts, with no effect on entities.
     */
    private void shatter(ServerLevel level) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0f, 0.8f);
        level.m_8767_(ModParticles.GLASS_SHARD.get(),
                this.m_20185_(), this.m_20186_() + 1.15, this.m_20189_(),
                72, 1.45, 1.0, 1.45, 0.36);
        level.m_8767_(ParticleTypes.f_123747_,
                this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Excludes dead targets, the caster itself and guards that protect this caster; a tamed caster
     * may only hit targets LunarTaming allows for pets.
     */
    private static boolean canDamage(TwilightSoothsayer caster, LivingEntity target) {
        if (!target.m_6084_() || target == caster) {
            return false;
        }
        if (target instanceof AbstractBorn guard && guard.isGuard() && guard.isGuardProtected(caster)) {
            return false;
        }
        return !LunarTaming.isTamed(caster) || LunarTaming.isValidPetAttackTarget(caster, target);
    }

    /**
     * A null owner fails every target, and allies protected for the owner are spared.
     */
    private static boolean canRelicDamage(@Nullable ServerPlayer owner, LivingEntity target) {
        return owner != null && target.m_6084_() && !PryzeneRelicUtil.isProtectedAlly(owner, target);
    }

    @Nullable
    private Entity resolveOwner(ServerLevel level) {
        return this.casterUuid == null ? null : level.m_8791_(this.casterUuid);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Before removal, a soothsayer owner is told to clear this ritual's UUID so it stops
        // tracking it; this runs on the server only and only when the owner can still be found.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && this.casterUuid != null) {
            Entity caster = level.m_8791_(this.casterUuid);
            if (caster instanceof TwilightSoothsayer soothsayer) {
                soothsayer.clearActiveRitual(this.m_20148_());
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so clients create this custom entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

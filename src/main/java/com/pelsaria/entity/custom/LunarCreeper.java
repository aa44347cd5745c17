/*
 * Implements a LUNAR-tier creeper that keeps its fuse reset and attacks with a timed star burst
 * instead. Inside the server-side branch of each update, burstCooldown counts down. When a live
 * target is within range and the cooldown has run out, starBurst plays a sound, sprays particles
 * and damages eligible entities in a box around the creeper. LunarTaming state decides who is
 * spared and whether the owner is credited. Spawn marking, ambient sound, interaction and
 * save/load use the same delegation as the other lunar mobs.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public class LunarCreeper extends Creeper implements LunarMob {
    private boolean pendingSpawnEffects;
    /**
     * BURST_RANGE is the trigger distance and is squared for the comparison. BURST_RADIUS is the
     * half-width of the damage box, so the two can be tuned separately.
     */
    private static final double BURST_RANGE = 3.0D;
    private static final double BURST_RADIUS = 3.0D;
    private static final float BURST_DAMAGE = 8.0F;
    /**
     * Counted in calls to m_8119_. After a burst, the next one can fire no sooner than 140 calls
     * later, when the counter steps from 1 to 0 and the check passes in that same call.
     */
    private static final int BURST_COOLDOWN = 140;
    private int burstCooldown;

    public LunarCreeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32318_() {
        return Creeper.m_32318_();
    }

    public LunarTier getLunarTier() {
        return LunarTier.LUNAR;
    }

    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    public boolean consumePendingSpawnEffects() {
        // Returns true once per mark; a second call right after returns false.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    public void m_8119_() {
        super.m_8119_();
        // The burst stays inside this branch because starBurst casts the level to ServerLevel.
        if (!this.m_9236_().f_46443_) {
            if (this.burstCooldown > 0) {
                this.burstCooldown--;
            }
            // Keep the fuse from building up every tick.
            this.m_32283_(-1);
            LivingEntity target = this.m_5448_();
            // This is a squared-distance check with a limit of 9.0 (3.0 × 3.0). A target 2.9 away
            // gives 8.41 and triggers the burst; one 3.1 away gives 9.61 and does not.
            if (this.burstCooldown <= 0 && target != null && target.m_6084_() && this.m_20280_(target) <= BURST_RANGE * BURST_RANGE) {
                this.starBurst();
                this.burstCooldown = BURST_COOLDOWN;
            }
        }
        // Runs outside the branch, so lunar effects tick without any side restriction.
        LunarEffects.tick(this);
    }

    private void starBurst() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        double x = this.m_20185_();
        double y = this.m_20227_(0.5D);
        double z = this.m_20189_();
        level.m_6263_(null, x, y, z, ModSounds.PROJECTILE_EXPLODE.get(), SoundSource.HOSTILE, 1.4F, 0.9F);
        // starColor is called once per particle with the level's random source, so the 70
        // particles can differ in colour.
        for (int i = 0; i < 70; i++) {
            level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 1.0F), x, y, z, 1, 0.9D, 0.9D, 0.9D, 0.45D);
        }
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 24, 0.6D, 0.6D, 0.6D, 0.2D);
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // The box is a cube of half-width 3, not a sphere, so an entity near a corner up to about
        // 5.2 blocks away (the square root of 27) can still be hit.
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, new AABB(x - BURST_RADIUS, y - BURST_RADIUS, z - BURST_RADIUS, x + BURST_RADIUS, y + BURST_RADIUS, z + BURST_RADIUS))) {
            // Spares itself, its owner, every other lunar mob except TwilightSoothsayer, and, when
            // tamed, anything that shares its owner; an untamed creeper skips the shared-owner
            // test.
            if (victim != this && (!(victim instanceof LunarMob) || victim instanceof TwilightSoothsayer) && victim != LunarTaming.getOwner(this) && (!LunarTaming.isTamed(this) || !LunarTaming.sharesOwner(this, victim))) {
                victim.f_19802_ = 0;
                // Credit is recorded only for a tamed creeper, and before the damage call.
                if (LunarTaming.isTamed(this)) {
                    LunarTaming.creditOwnerForPetDamage(this, victim);
                }
                victim.m_6469_(this.m_269291_().m_269425_(), BURST_DAMAGE);
            }
        }
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // Marked only after the inherited setup returns.
        this.markPendingSpawnEffects();
        return data;
    }

    @Nullable
    @Override
    public SoundEvent m_7515_() {
        return getLunarAmbientSound();
    }
    @Override
    public void m_8032_() {
        LunarEffects.playAmbient(this);
    }
    @Override
    public int m_8100_()    { return getLunarAmbientInterval(); }

    @Override
    public net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // The stay command has priority; the inherited interaction runs only if it passes, and the
        // fallback runs only if both pass.
        net.minecraft.world.InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != net.minecraft.world.InteractionResult.PASS) return command;

        net.minecraft.world.InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != net.minecraft.world.InteractionResult.PASS) return vanilla;

        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Pet data is appended after the inherited fields and read back in the same order by
        // m_7378_.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
    }
}

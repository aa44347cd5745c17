/*
 * A Monster that stands in for its owning player. It keeps the owner's UUID in synced data and
 * redirects mobs that are aiming at that owner onto itself. It vanishes with sound and particles
 * when the owner cannot be found or fails m_6084_, or once f_19797_ reaches LIFETIME. configure is
 * expected right after creation; until then there is no owner, and the first server-side m_8119_
 * makes it vanish. On m_6667_ it fires a one-time star burst that damages nearby non-allied living
 * entities, scaled by distance and credited to the owner.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class JesterDecoy extends Monster {
    /**
     * m_8119_ compares this against f_19797_, and the decoy vanishes once f_19797_ reaches 200.
     */
    public static final int LIFETIME = 200;

    /**
     * Held as an Optional so the synced slot can start empty. getOwnerUuid, the damage filter in
     * m_6469_ and resolveOwner all read it.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(JesterDecoy.class, EntityDataSerializers.f_135041_);

    /**
     * Lets explode run only once, however many times m_6667_ is entered. The tag methods below are
     * empty, so the flag is never stored.
     */
    private boolean exploded;

    public JesterDecoy(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.f_19811_ = true;
    }

    /**
     * Sets base values for five attributes. The f_22276_ entry is the one configure later
     * replaces, so its 20 only holds until configure runs.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22281_, 0.0D);
    }

    /**
     * Empty body. The decoy's behaviour comes only from m_8119_ and stealTargets.
     */
    protected void m_8099_() {}

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the owner slot as empty, so getOwnerUuid returns null until configure fills
        // it.
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    /**
     * Stores the owner's UUID and sets both the f_22276_ base value and the current value through
     * m_21153_, with a floor of 8. For example, health 5 gives 8 and health 30 gives 30. If the
     * attribute instance is null, only the m_21153_ call happens.
     */
    public void configure(Player owner, float health) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            maxHealth.m_22100_(Math.max(8.0D, health));
        }
        this.m_21153_((float) Math.max(8.0D, health));
    }

    public void playSpawnEffects() {
        // Does nothing unless the level is a ServerLevel. It plays the appear sound at pitch 1.04,
        // higher than the 0.82 used by vanish.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), SoundSource.PLAYERS, 0.62F, 1.04F);
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                    18, 0.34D, 0.62D, 0.34D, 0.045D);
            spawnSuitStars(level, 22, 0.13F);
        }
    }

    @Nullable
    public UUID getOwnerUuid() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clears the first and third components of the m_20184_ vector and keeps the second. This
        // runs before the side check, so the client does it too.
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        // When f_46443_ is set, the rest is skipped, so targeting and expiry run only on a
        // ServerLevel. A level that is neither flagged nor a ServerLevel discards the decoy
        // outright.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        Player owner = resolveOwner(level);
        // The owner counts as missing if no UUID is set or m_46003_ finds no match in this level.
        // A missing owner, or one failing m_6084_, makes the decoy vanish at once.
        if (owner == null || !owner.m_6084_()) {
            vanish(level);
            return;
        }

        // Runs only when f_19797_ is a multiple of four (0, 4, 8, ...), which limits the entity
        // queries.
        if ((this.f_19797_ & 3) == 0) {
            stealTargets(level, owner);
        }
        // This check comes after the steal, so at f_19797_ 200 the decoy still redirects mobs
        // before it vanishes.
        if (this.f_19797_ >= LIFETIME) {
            vanish(level);
        }
    }

    /**
     * Plays the appear sound quieter and lower, two particle bursts and 24 stars, then calls
     * m_146870_. It never calls explode, because explode is reached only through m_6667_.
     */
    private void vanish(ServerLevel level) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.AVELATION_SFX_CLONES_APPEAR.get(), SoundSource.PLAYERS, 0.52F, 0.82F);
        level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(),
                20, 0.40D, 0.72D, 0.40D, 0.045D);
        level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                12, 0.36D, 0.58D, 0.36D, 0.04D);
        spawnSuitStars(level, 24, 0.15F);
        this.m_146870_();
    }

    /**
     * Even i gives bright red stars and odd i gives near-black ones. Size cycles 0.14, 0.165, 0.19
     * as i % 3 goes 0, 1, 2. Each m_8767_ call sends a single particle with the given spread and
     * speed.
     */
    private void spawnSuitStars(ServerLevel level, int count, float speed) {
        for (int i = 0; i < count; i++) {
            Vector3f color = (i & 1) == 0
                    ? new Vector3f(0.97F, 0.015F, 0.03F)
                    : new Vector3f(0.12F, 0.006F, 0.018F);
            level.m_8767_(new StarParticleOptions(color, 0.14F + (i % 3) * 0.025F),
                    this.m_20185_(), this.m_20227_(0.52D), this.m_20189_(),
                    1, 0.5D, 0.72D, 0.5D, speed);
        }
    }

    private void stealTargets(ServerLevel level, Player owner) {
        // Searches the bounding box inflated by 24. Only mobs whose m_5448_ is the exact owner
        // instance are given the decoy through m_6710_; mobs aiming at anyone else are left alone.
        AABB area = this.m_20191_().m_82400_(24.0D);
        for (Mob mob : level.m_6443_(Mob.class, area, candidate -> candidate.m_6084_() && candidate != this)) {
            LivingEntity target = mob.m_5448_();
            if (target == owner) {
                mob.m_6710_(this);
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        UUID owner = getOwnerUuid();
        // If the m_7639_ entity of the source has the owner's UUID, the damage is refused with
        // false, so the owner cannot set off the burst. Sources with no m_7639_ entity go to the
        // parent.
        if (owner != null && source.m_7639_() != null && owner.equals(source.m_7639_().m_20148_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The parent m_6667_ runs on every call, but the flag limits the burst to the first
        // server-side call.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && !exploded) {
            exploded = true;
            explode(level);
        }
        super.m_6667_(source);
    }

    /**
     * Sound and particles play even without an owner. Damage needs the owner to be resolved,
     * because the damage source credits the owner.
     */
    private void explode(ServerLevel level) {
        Player owner = resolveOwner(level);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.82F, 1.12F);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                4, 0.38D, 0.48D, 0.38D, 0.05D);
        // 24 stars alternate red and an even darker shade than spawnSuitStars, at a fixed speed of
        // 0.15.
        for (int i = 0; i < 24; i++) {
            Vector3f color = (i & 1) == 0
                    ? new Vector3f(0.97F, 0.015F, 0.03F)
                    : new Vector3f(0.02F, 0.006F, 0.012F);
            level.m_8767_(new StarParticleOptions(color, 0.14F + (i % 3) * 0.025F),
                    this.m_20185_(), this.m_20227_(0.52D), this.m_20189_(),
                    1, 0.55D, 0.72D, 0.55D, 0.15D);
        }
        if (owner == null) {
            return;
        }

        // The box reaches farther than 3.25 at its corners, so the distance is checked again
        // below.
        AABB area = this.m_20191_().m_82400_(3.25D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            // Skips the decoy itself, entities that LunarTaming ties to the owner's UUID, and
            // those that owner.m_7307_ accepts.
            if (target == this || LunarTaming.belongsToOwner(owner.m_20148_(), target) || owner.m_7307_(target)) {
                continue;
            }
            double distance = target.m_20270_(this);
            if (distance > 3.25D) {
                continue;
            }
            // f_19802_ is set to 0 before each hit, so a target hurt moments ago can still take
            // the burst.
            target.f_19802_ = 0;
            // Damage is 7 × max(0.25, 1 − d/4). At d 0 this gives 7, at d 2 it gives 3.5, and at d
            // 3.25 the factor 0.1875 is floored to 0.25, giving 1.75.
            target.m_6469_(target.m_269291_().m_269104_(this, owner),
                    (float) (7.0D * Math.max(0.25D, 1.0D - distance / 4.0D)));
        }
    }

    @Nullable
    private Player resolveOwner(ServerLevel level) {
        UUID uuid = getOwnerUuid();
        return uuid == null ? null : level.m_46003_(uuid);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Both tag methods ignore the tag, so the owner UUID and the exploded flag are never written
     * to it or read back.
     */
    @Override
    public void m_7380_(CompoundTag tag) {}

    @Override
    public void m_7378_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

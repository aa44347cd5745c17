/*
 * A delayed lightning strike entity that a Pryzene boss or a relic-wielding entity places at a
 * spot. Until its strike tick it sends rotating charge particles; on that tick it plays sounds,
 * bursts particles, spawns an aurora light ray and damages living entities in a vertical cylinder.
 * After that it shows a bolt column for a few ticks and then removes itself. The strike tick,
 * struck flag and ascendant flag live in synced entity data so client code can read them. All
 * logic runs on the server, and the owner is looked up again by UUID on every tick.
 */
package com.pelsaria.entity;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class AuroraLightningStrike extends Entity {
   /**
    * Tick count at which the strike fires; it defaults to 40 until a configure call overrides it.
    */
   private static final EntityDataAccessor<Integer> DATA_STRIKE_AT = SynchedEntityData.m_135353_(AuroraLightningStrike.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Boolean> DATA_STRUCK = SynchedEntityData.m_135353_(AuroraLightningStrike.class, EntityDataSerializers.f_135035_);
   /**
    * Ascendant strikes use a wider radius, a taller bolt, more particles, more damage and stronger
    * fire.
    */
   private static final EntityDataAccessor<Boolean> DATA_ASCENDANT = SynchedEntityData.m_135353_(AuroraLightningStrike.class, EntityDataSerializers.f_135035_);
   @Nullable
   private UUID ownerUuid;

   public AuroraLightningStrike(EntityType<? extends AuroraLightningStrike> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(DATA_STRIKE_AT, 40);
      this.f_19804_.m_135372_(DATA_STRUCK, false);
      this.f_19804_.m_135372_(DATA_ASCENDANT, false);
   }

   /**
    * Ascendant is copied from the boss's phase at configure time, so a later phase change does not
    * alter a strike that is already placed.
    */
   public void configure(Pryzene owner, int strikeAt) {
      this.ownerUuid = owner.m_20148_();
      this.f_19804_.m_135381_(DATA_STRIKE_AT, strikeAt);
      this.f_19804_.m_135381_(DATA_ASCENDANT, owner.isPhaseTwo());
   }

   /**
    * Relic strikes are never ascendant, whatever the owner is.
    */
   public void configureRelic(LivingEntity owner, int strikeAt) {
      this.ownerUuid = owner.m_20148_();
      this.f_19804_.m_135381_(DATA_STRIKE_AT, strikeAt);
      this.f_19804_.m_135381_(DATA_ASCENDANT, false);
   }

   public int getStrikeAt() {
      return this.f_19804_.m_135370_(DATA_STRIKE_AT);
   }

   public boolean hasStruck() {
      return this.f_19804_.m_135370_(DATA_STRUCK);
   }

   public boolean isAscendant() {
      return this.f_19804_.m_135370_(DATA_ASCENDANT);
   }

   /**
    * Divides the tick count plus partial tick by the strike tick and caps the result at 1. With
    * strikeAt 40, tick 20 and partial 0.5, the progress is 20.5/40 = 0.5125. The max(1, …) stops a
    * strikeAt of 0 from dividing by zero.
    */
   public float getChargeProgress(float partialTick) {
      return Math.min(1.0F, (this.f_19797_ + partialTick) / Math.max(1.0F, this.getStrikeAt()));
   }

   public void m_8119_() {
      super.m_8119_();
      // Clients skip all of this and only read the synced fields.
      if (!this.m_9236_().f_46443_) {
         if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
         } else {
            LivingEntity owner = this.resolveOwner(level);
            // A missing or dead owner discards the entity, whether or not it has struck yet.
            if (owner != null && owner.m_6084_()) {
               if (!this.hasStruck()) {
                  this.emitChargeParticles(level);
                  if (this.f_19797_ >= this.getStrikeAt()) {
                     // The struck flag is set before strike() runs, so the strike fires only once
                     // even though the tick count keeps passing strikeAt.
                     this.f_19804_.m_135381_(DATA_STRUCK, true);
                     this.strike(level, owner);
                  }
               } else {
                  this.emitBoltParticles(level);
               }

               // With strikeAt 40, the strike fires on tick 40, bolt particles show on ticks 41 to
               // 49, and the entity is discarded on tick 49.
               if (this.hasStruck() && this.f_19797_ >= this.getStrikeAt() + 9) {
                  this.m_146870_();
               }

            } else {
               this.m_146870_();
            }
         }
      }
   }

   private void emitChargeParticles(ServerLevel level) {
      // Runs on even ticks only. The six points advance 0.09 rad per tick, which makes the ring
      // appear to rotate.
      if (this.f_19797_ % 2 == 0) {
         double radius = this.isAscendant() ? 1.8D : 1.45D;

         for(int i = 0; i < 6; ++i) {
            double angle = (Math.PI * 2D) * i / 6.0D + this.f_19797_ * 0.09D;
            level.m_8767_(new StarParticleOptions(Pryzene.auroraColor(this.f_19797_ + i), 0.18F), this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + 0.1D, this.m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.01D, 0.0D, 0.0D);
         }

      }
   }

   private void emitBoltParticles(ServerLevel level) {
      for(int i = 0; i < 8; ++i) {
         // Stacks eight particles upward. The top one sits at 0.55 + 7 × 1.05 = 7.9 blocks, or 9.3
         // blocks when ascendant.
         double y = this.m_20186_() + 0.55D + i * (this.isAscendant() ? 1.25D : 1.05D);
         double swirl = this.f_19797_ * 0.18D + i * 0.65D;
         level.m_8767_(new StarParticleOptions(Pryzene.auroraColor(this.f_19797_ + i), 0.22F), this.m_20185_() + Math.cos(swirl) * 0.35D, y, this.m_20189_() + Math.sin(swirl) * 0.35D, 1, 0.0D, 0.03D, 0.0D, 0.0D);
      }

   }

   private void strike(ServerLevel level, LivingEntity owner) {
      double sx = this.m_20185_();
      double sy = this.m_20186_() + 0.18D;
      double sz = this.m_20189_();
      level.m_6263_(null, sx, this.m_20186_(), sz, ModSounds.PRYZENE_LIGHTNING.get(), SoundSource.HOSTILE, 0.82F, this.isAscendant() ? 0.92F : 1.0F);
      level.m_6263_(null, sx, this.m_20186_(), sz, ModSounds.PRYZENE_EXPLOSION_TWINKLE.get(), SoundSource.HOSTILE, 0.16F, 1.0F);
      level.m_8767_(ParticleTypes.f_123747_, sx, sy, sz, 3, 0.0D, 0.0D, 0.0D, 0.0D);
      level.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(this.f_19797_), this.isAscendant() ? 2.85F : 2.25F), sx, sy, sz, 1, 0.01D, 0.01D, 0.01D, 0.0D);
      level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), sx, sy, sz, this.isAscendant() ? 16 : 11, 0.42D, 0.22D, 0.42D, 0.08D);

      for(int i = 0; i < (this.isAscendant() ? 76 : 54); ++i) {
         double a = (Math.PI * 2D) * i / (this.isAscendant() ? 76 : 54);
         // The i % 5 term spreads the burst over five ring widths from 0.18 to 0.42, and i % 4
         // gives four upward values from 0.18 to 0.45.
         double ring = 0.18D + (i % 5) * 0.06D;
         level.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(i + this.f_19797_), this.isAscendant() ? 1.18F : 1.02F), sx, sy, sz, 1, Math.cos(a) * ring, 0.18D + (i % 4) * 0.09D, Math.sin(a) * ring, 0.0D);
      }

      for(int i = 0; i < (this.isAscendant() ? 74 : 54); ++i) {
         level.m_8767_(new StarParticleOptions(Pryzene.auroraColor(i + this.f_19797_), 0.34F), sx, sy, sz, 1, 1.1D, 0.82D, 1.1D, 0.28D);
      }

      AuroraArrowLightRay ray = ModEntities.AURORA_ARROW_LIGHT_RAY.get().m_20615_(level);
      if (ray != null) {
         ray.m_7678_(this.m_20185_(), this.m_20186_() + 0.025D, this.m_20189_(), 0.0F, 0.0F);
         // The ray is set up through the boss path or the relic path to match the owner's type.
         if (owner instanceof Pryzene pryzene) {
            ray.configure(pryzene, true);
         } else {
            ray.configureRelic(owner, true);
         }

         level.m_7967_(ray);
      }

      double radius = this.isAscendant() ? 2.45D : 2.0D;
      // Only boss-owned strikes look up debug hitbox overrides, keyed by the lightning attack slot
      // and this entity; any other owner uses the default state.
      DebugHitboxController.State hitboxState = owner instanceof Pryzene ownerPryzene ? DebugHitboxController.get(ownerPryzene, BossBalanceController.attackSlot(ownerPryzene, Pryzene.ATTACK_LIGHTNING), DebugHitboxController.sourceKey(this)) : DebugHitboxController.State.defaults();
      Vec3 hitCenter = DebugHitboxController.adjustCenter(this.m_20182_(), hitboxState);
      double editedRadius = DebugHitboxController.adjustRadius(radius, hitboxState);
      // The box runs from 0.4 below to 6 above the centre, both scaled. It is only a coarse
      // filter; the circle test below trims its corners.
      AABB box = new AABB(hitCenter.f_82479_ - editedRadius, hitCenter.f_82480_ - 0.4D * hitboxState.scale(), hitCenter.f_82481_ - editedRadius, hitCenter.f_82479_ + editedRadius, hitCenter.f_82480_ + 6.0D * hitboxState.scale(), hitCenter.f_82481_ + editedRadius);

      for (LivingEntity target : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != owner)) {
         // Pryzene targets are skipped unless the owner is a player and the target is untamed.
         // Tamed allies of a boss owner and protected allies of a player owner are skipped as
         // well.
         if (target instanceof Pryzene targetPryzene && (!(owner instanceof Player) || LunarTaming.isTamed(targetPryzene))
                 || owner instanceof Pryzene ownerPryzene && ownerPryzene.isProtectedTamedAlly(target)
                 || owner instanceof Player player && PryzeneRelicUtil.isProtectedAlly(player, target)) {
            continue;
         }
         double dx = target.m_20185_() - hitCenter.f_82479_;
         double dz = target.m_20189_() - hitCenter.f_82481_;
         // Horizontal circle test. With a radius of 2, a target 1.5 blocks off on both x and z
         // gives 4.5 > 4, so it is missed even though it is inside the box.
         if (dx * dx + dz * dz <= editedRadius * editedRadius) {
            // Guards that are protected from this owner take no damage.
            if (!(target instanceof AbstractBorn guard) || !guard.isGuard() || !guard.isGuardProtected(owner)) {
               // Zeroed before the hurt call so a recent hit on the target does not block this
               // one.
               target.f_19802_ = 0;
               if (target.m_6469_(this.m_269291_().m_269104_(this, owner), BossBalanceController.damage(owner, Pryzene.ATTACK_LIGHTNING, this.isAscendant() ? 8.75F : 6.5F))) {
                  // Fire is applied only when the hurt call reports damage, for 90 ticks at level
                  // 0, or level 1 when ascendant.
                  AuroraFireEffect.inflict(target, 90, this.isAscendant() ? 1 : 0, owner);
               }
            }
         }
      }

   }

   @Nullable
   private LivingEntity resolveOwner(ServerLevel level) {
      if (this.ownerUuid == null) {
         return null;
      } else {
         // Returns null when the UUID matches no entity or matches one that is not living; the
         // tick then discards the strike.
         Entity entity = level.m_8791_(this.ownerUuid);
         return entity instanceof LivingEntity ? (LivingEntity)entity : null;
      }
   }

   public boolean m_142391_() {
      return false;
   }

   /**
    * The two tag hooks read and write nothing, so ownerUuid never goes into saved data.
    */
   protected void m_7378_(CompoundTag tag) {
   }

   protected void m_7380_(CompoundTag tag) {
   }

   /**
    * Uses Forge's spawn packet so the client builds this custom entity type.
    */
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}

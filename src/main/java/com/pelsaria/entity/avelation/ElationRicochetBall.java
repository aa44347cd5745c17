/*
 * A projectile that, once configure places it in front of a player, ricochets among a field of
 * card planes rebuilt from a synced seed and centre, first diving at one chosen living target if
 * there is one. Each tick on the server it counts down its synced flash and shuffle timers and
 * steers at constant speed toward the target or the current card. On reaching a card it plays
 * effects and picks the next card with chooseDramaticCard. Anything swept along its path goes
 * through damage, which keeps a per-victim cooldown; the ball removes itself after MAX_BOUNCES
 * card hits, after 180 ticks, or when its owner is gone or dead.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.avelation.AvelationCardField.CardPlane;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class ElationRicochetBall extends Entity {
   public static final int CARD_COUNT = 12;
   public static final int MAX_BOUNCES = 12;
   public static final int SHUFFLE_DURATION = 16;
   /**
    * The seed and the three centre floats are the only inputs to the card layout besides terrain
    * height, so the layout is rebuilt from these synced values rather than stored.
    */
   private static final EntityDataAccessor<Integer> DATA_SEED;
   private static final EntityDataAccessor<Integer> DATA_LAYOUT_SERIAL;
   /**
    * Index of the card being flown toward; readers wrap it with floorMod against the card list
    * size, so an out-of-range value still selects a card.
    */
   private static final EntityDataAccessor<Integer> DATA_TARGET_CARD;
   private static final EntityDataAccessor<Integer> DATA_BOUNCE_FLASH;
   private static final EntityDataAccessor<Integer> DATA_SHUFFLE_TICKS;
   private static final EntityDataAccessor<Float> DATA_CENTER_X;
   private static final EntityDataAccessor<Float> DATA_CENTER_Y;
   private static final EntityDataAccessor<Float> DATA_CENTER_Z;
   @Nullable
   private UUID ownerUuid;
   @Nullable
   private UUID intendedTargetUuid;
   /**
    * Maps each victim's UUID to the tick count before which it cannot be damaged again; entries
    * are written only after a hurt call succeeds.
    */
   private final Map<UUID, Integer> nextDamageTick = new HashMap<>();
   private boolean reachedIntendedTarget;
   /**
    * Index of the card hit before the current one, excluded from the next choice; -1 means none is
    * excluded yet.
    */
   private int previousCard = -1;
   /**
    * Counts card contacts; reaching MAX_BOUNCES discards the ball.
    */
   private int bounces;

   public ElationRicochetBall(EntityType<? extends ElationRicochetBall> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(DATA_SEED, 0);
      this.f_19804_.m_135372_(DATA_LAYOUT_SERIAL, 0);
      this.f_19804_.m_135372_(DATA_TARGET_CARD, 0);
      this.f_19804_.m_135372_(DATA_BOUNCE_FLASH, 0);
      this.f_19804_.m_135372_(DATA_SHUFFLE_TICKS, 0);
      this.f_19804_.m_135372_(DATA_CENTER_X, 0.0F);
      this.f_19804_.m_135372_(DATA_CENTER_Y, 0.0F);
      this.f_19804_.m_135372_(DATA_CENTER_Z, 0.0F);
   }

   public void configure(Player owner, Vec3 fieldCenter) {
      this.configure(owner, fieldCenter, null);
   }

   /**
    * Must run before the first server tick: with no owner UUID, resolveOwner returns null and the
    * tick discards the ball. A null target marks the target as already reached, so the ball goes
    * straight to the cards.
    */
   public void configure(Player owner, Vec3 fieldCenter, @Nullable LivingEntity intendedTarget) {
      this.ownerUuid = owner.m_20148_();
      this.intendedTargetUuid = intendedTarget == null ? null : intendedTarget.m_20148_();
      this.reachedIntendedTarget = intendedTarget == null;
      // The seed comes from the owner's random source, so each ball gets its own layout around the
      // same centre.
      this.f_19804_.m_135381_(DATA_SEED, owner.m_217043_().m_188502_());
      this.f_19804_.m_135381_(DATA_CENTER_X, (float)fieldCenter.f_82479_);
      this.f_19804_.m_135381_(DATA_CENTER_Y, (float)fieldCenter.f_82480_);
      this.f_19804_.m_135381_(DATA_CENTER_Z, (float)fieldCenter.f_82481_);
      // Spawns 0.75 blocks along the owner's look direction from eye height, then aims the first
      // velocity at card 0 at the cruise speed of 0.92 used by the tick.
      Vec3 start = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(0.75D));
      this.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, owner.m_146908_(), owner.m_146909_());
      Vec3 first = this.getCards().get(0).center().m_82546_(this.m_20182_());
      this.m_20256_(first.m_82541_().m_82490_(0.92D));
   }

   public Vec3 getFieldCenter() {
      return new Vec3(this.f_19804_.m_135370_(DATA_CENTER_X), this.f_19804_.m_135370_(DATA_CENTER_Y), this.f_19804_.m_135370_(DATA_CENTER_Z));
   }

   public int getBounceFlash() {
      return this.f_19804_.m_135370_(DATA_BOUNCE_FLASH);
   }

   public int getLayoutSerial() {
      return this.f_19804_.m_135370_(DATA_LAYOUT_SERIAL);
   }

   public int getTargetCard() {
      return this.f_19804_.m_135370_(DATA_TARGET_CARD);
   }

   public int getShuffleTicks() {
      return this.f_19804_.m_135370_(DATA_SHUFFLE_TICKS);
   }

   /**
    * Each call rebuilds the whole list and queries the heightmap for every card, so the tick keeps
    * the result in a local variable instead of calling this repeatedly.
    */
   public List<CardPlane> getCards() {
      return this.cardsForSerial(this.getLayoutSerial());
   }

   public List<CardPlane> getPreviousCards() {
      return this.getCards();
   }

   private List<CardPlane> cardsForSerial(int serial) {
      int mixedSeed = this.f_19804_.m_135370_(DATA_SEED);
      // The serial argument is not read here; the layout depends only on the synced seed, the
      // synced centre and the terrain heights queried below.
      List<CardPlane> source = AvelationCardField.generate(mixedSeed, this.getFieldCenter(), CARD_COUNT, false, true);
      List<CardPlane> result = new ArrayList<>(source.size());

      for(CardPlane card : source) {
         // Lift each card so its lower edge stays above both the terrain and the field center.
         double ground = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(card.center().f_82479_), Mth.m_14107_(card.center().f_82481_));
         // Vertical reach of the card from its centre, from the y-parts of its right and up axes.
         // For an upright card (right.y 0, up.y 1) it is 1.02.
         double verticalExtent = Math.abs(card.right().f_82480_) * 0.72D + Math.abs(card.up().f_82480_) * 1.02D;
         // Example: ground 64, field centre y 70, extent 1.02 gives minY = max(65.16, 71.16) =
         // 71.16, so a card centred at 70.5 is raised to 71.16 while one at 72 stays put.
         double minY = Math.max(ground + verticalExtent + 0.14D, this.getFieldCenter().f_82480_ + verticalExtent + 0.14D);
         Vec3 center = card.center().f_82480_ < minY ? new Vec3(card.center().f_82479_, minY, card.center().f_82481_) : card.center();
         result.add(AvelationCardField.withPose(card, center, card.yaw(), card.pitch(), card.roll()));
      }

      return result;
   }

   public Vec3 getTargetPoint() {
      List<CardPlane> cards = this.getCards();
      return cards.get(Math.floorMod(this.getTargetCard(), cards.size())).center();
   }

   /**
    * Runs only on the server side and only in a ServerLevel; otherwise it discards the ball. The
    * 180-tick cap bounds the ball's lifetime even if it never reaches MAX_BOUNCES.
    */
   public void m_8119_() {
      super.m_8119_();
      if (!this.m_9236_().f_46443_) {
         if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
         } else {
            Player owner = this.resolveOwner(level);
            if (owner != null && owner.m_6084_() && this.f_19797_ <= 180) {
               int flash = this.getBounceFlash();
               // Both synced timers count down by one per tick and stop at zero.
               if (flash > 0) {
                  this.f_19804_.m_135381_(DATA_BOUNCE_FLASH, flash - 1);
               }

               int shuffleTicks = this.getShuffleTicks();
               if (shuffleTicks > 0) {
                  this.f_19804_.m_135381_(DATA_SHUFFLE_TICKS, shuffleTicks - 1);
               }

               List<CardPlane> cards = this.getCards();
               LivingEntity intendedTarget = this.resolveIntendedTarget(level);
               // The chase lasts until the first close pass; if the target dies or can no longer
               // be found, the ball falls back to the cards without touching
               // reachedIntendedTarget.
               boolean chasingTarget = !this.reachedIntendedTarget && intendedTarget != null && intendedTarget.m_6084_();
               Vec3 targetPoint = chasingTarget ? intendedTarget.m_20191_().m_82399_() : cards.get(Math.floorMod(this.getTargetCard(), cards.size())).center();
               Vec3 toTarget = targetPoint.m_82546_(this.m_20182_());
               double speed = 0.92D;
               // 1.8225 is 1.35 squared, so the target is hit within 1.35 blocks of its
               // bounding-box centre. The target point is then switched to the current card in the
               // same tick, so steering turns away at once.
               if (chasingTarget && toTarget.m_82556_() <= 1.8225000000000002D) {
                  this.damage(intendedTarget, owner, level);
                  this.reachedIntendedTarget = true;
                  targetPoint = cards.get(Math.floorMod(this.getTargetCard(), cards.size())).center();
                  toTarget = targetPoint.m_82546_(this.m_20182_());
               } else if (!chasingTarget && toTarget.m_82556_() <= 1.3224999999999998D) {
                  int current = Math.floorMod(this.getTargetCard(), cards.size());
                  ++this.bounces;
                  this.f_19804_.m_135381_(DATA_BOUNCE_FLASH, 5);
                  level.m_6263_(null, targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_, ModSounds.AVELATION_SFX_BALL_BOUNCE.get(), SoundSource.PLAYERS, 0.78F, 1.12F);
                  Avelation.emitSuitExplosion(level, targetPoint);
                  this.spawnCardFirework(level, targetPoint);
                  AvelationVfx.ring(level, targetPoint, 0.82D, 12, this.f_19797_ * 0.21D, 0.15F);
                  AvelationVfx.radialBurst(level, targetPoint, 10, 0.22D, 0.13F, current);
                  // The bounce is counted and its effects play before this check, so the twelfth
                  // hit still shows its burst before removal.
                  if (this.bounces >= MAX_BOUNCES) {
                     this.m_146870_();
                     return;
                  }

                  this.f_19804_.m_135381_(DATA_SHUFFLE_TICKS, 7);
                  // The layout is read again after the shuffle timer is set; the next card index
                  // is chosen from this list and its position becomes this tick's target.
                  List<CardPlane> moved = this.getCards();
                  int next = this.chooseDramaticCard(moved, this.m_20182_(), current);
                  this.previousCard = current;
                  this.f_19804_.m_135381_(DATA_TARGET_CARD, next);
                  targetPoint = moved.get(next).center();
                  toTarget = targetPoint.m_82546_(this.m_20182_());
               }

               // Skips steering when already at the target point, where normalising a near-zero
               // vector would be meaningless.
               if (toTarget.m_82556_() > 1.0E-6D) {
                  // Steer gradually toward the target while keeping a constant speed.
                  Vec3 desired = toTarget.m_82541_().m_82490_(speed);
                  // Example: velocity (0.92,0,0) with the target along +z blends to
                  // (0.478,0,0.442), which is rescaled to length 0.92 as about (0.676,0,0.624), so
                  // the turn is spread over several ticks.
                  Vec3 blended = this.m_20184_().m_82490_(0.52D).m_82549_(desired.m_82490_(0.48D));
                  this.m_20256_(blended.m_82541_().m_82490_(speed));
               }

               Vec3 from = this.m_20182_();
               this.m_6478_(MoverType.SELF, this.m_20184_());
               Vec3 now = this.m_20182_();
               // The box spans the start and end of this tick's move, grown by 0.92 on every side,
               // so entities passed mid-move are caught as well as those at the end.
               AABB sweep = (new AABB(Math.min(from.f_82479_, now.f_82479_), Math.min(from.f_82480_, now.f_82480_), Math.min(from.f_82481_, now.f_82481_), Math.max(from.f_82479_, now.f_82479_), Math.max(from.f_82480_, now.f_82480_), Math.max(from.f_82481_, now.f_82481_))).m_82400_(0.92D);

               // An intended target already hit this tick is hit again here only if its cooldown
               // entry was not written, which happens only when the hurt call failed.
               for(LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, LivingEntity::m_6084_)) {
                  this.damage(victim, owner, level);
               }

               // Movement sound on ticks 1, 19, 37 and so on.
               if (this.f_19797_ % 18 == 1) {
                  level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.AVELATION_SFX_RICOCHET_MOVE.get(), SoundSource.PLAYERS, 0.16F, 1.12F);
               }

               // A trail particle on even ticks, dark on multiples of four and red on the other
               // even ticks.
               if ((this.f_19797_ & 1) == 0) {
                  Vector3f color = (this.f_19797_ & 3) == 0 ? new Vector3f(0.02F, 0.007F, 0.014F) : new Vector3f(0.97F, 0.015F, 0.03F);
                  level.m_8767_(new StarParticleOptions(color, 0.16F), this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.04D, 0.04D, 0.04D, 0.0D);
               }

            } else {
               this.m_146870_();
            }
         }
      }
   }

   /**
    * Returns false with no side effects for protected allies, victims still on cooldown, or a hurt
    * call that fails; only a successful hit records the cooldown.
    */
   private boolean damage(LivingEntity victim, Player owner, ServerLevel level) {
      if (!PryzeneRelicUtil.isProtectedAlly(owner, victim) && this.f_19797_ >= this.nextDamageTick.getOrDefault(victim.m_20148_(), 0)) {
         // Zeroed on the victim before the hurt call; the nextDamageTick map supplies this ball's
         // own 6-tick spacing between hits.
         victim.f_19802_ = 0;
         if (!victim.m_6469_(victim.m_269291_().m_269104_(this, owner), 6.0F)) {
            return false;
         } else {
            // Example: a hit at tick 40 blocks further hits on that victim until tick 46.
            this.nextDamageTick.put(victim.m_20148_(), this.f_19797_ + 6);
            OverjoyedManager.apply(victim, 165, owner);
            level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), ModSounds.AVELATION_SFX_RICOCHET_HIT.get(), SoundSource.PLAYERS, 0.58F, 1.08F);
            AvelationVfx.impact(level, victim.m_20191_().m_82399_(), 0.92D, this.f_19797_ + victim.m_19879_(), false);
            return true;
         }
      } else {
         return false;
      }
   }

   // Picks the card farthest away, weighting vertical distance heavily, skipping the current and previous card.
   private int chooseDramaticCard(List<CardPlane> cards, Vec3 from, int current) {
      int best = 0;
      double bestScore = Double.NEGATIVE_INFINITY;

      for(int i = 0; i < cards.size(); ++i) {
         if (i != current && i != this.previousCard) {
            Vec3 point = cards.get(i).center();
            double vertical = Math.abs(point.f_82480_ - from.f_82480_);
            double score = point.m_82557_(from) + vertical * vertical * 3.2D;
            if (score > bestScore) {
               bestScore = score;
               best = i;
            }
         }
      }

      return best;
   }

   private void spawnCardFirework(ServerLevel level, Vec3 point) {
      Vector3f[] palette = new Vector3f[]{new Vector3f(1.0F, 0.04F, 0.06F), new Vector3f(1.0F, 0.28F, 0.04F), new Vector3f(1.0F, 0.86F, 0.12F), new Vector3f(0.16F, 0.95F, 0.42F), new Vector3f(0.1F, 0.72F, 1.0F), new Vector3f(0.62F, 0.16F, 1.0F), new Vector3f(1.0F, 0.12F, 0.72F), new Vector3f(1.0F, 0.92F, 0.94F)};
      int type = this.f_19796_.m_188503_(4);
      // One of four burst shapes chosen at random, each with its own ray count; type 3 also gets
      // the higher base speed, 0.357 against 0.2448.
      int rays = type == 0 ? 56 : type == 1 ? 68 : type == 2 ? 48 : 76;
      double baseSpeed = (type == 3 ? 1.05D : 0.72D) * 0.34D;

      for(int i = 0; i < rays; ++i) {
         Vector3f color = palette[this.f_19796_.m_188503_(palette.length)];
         double angle = Math.PI * 2.0D * i / rays;
         double dx;
         double dy;
         double dz;
         if (type == 0) {
            // Type 0 spreads rays over a sphere: u runs evenly from near -1 to near 1 for height,
            // while the angle wraps three times around the vertical axis.
            double u = (i + 0.5D) / rays * 2.0D - 1.0D;
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - u * u));
            dx = Math.cos(angle * 3.0D) * ring;
            dy = u;
            dz = Math.sin(angle * 3.0D) * ring;
         } else if (type == 1) {
            dx = Math.cos(angle);
            // Type 1 is a flat horizontal ring with up to 0.16 of vertical jitter either way.
            dy = (this.f_19796_.m_188500_() - 0.5D) * 0.32D;
            dz = Math.sin(angle);
         } else if (type == 2) {
            // The absolute cosine of five times the angle gives ten lobes, with radius between
            // 0.45 and 1.0, and all rays lean upward with dy from 0.3 to 1.25.
            double lobes = 0.45D + 0.55D * Math.abs(Math.cos(angle * 5.0D));
            dx = Math.cos(angle) * lobes;
            dy = 0.3D + this.f_19796_.m_188500_() * 0.95D;
            dz = Math.sin(angle) * lobes;
         } else {
            dx = this.f_19796_.m_188583_();
            // Type 3 takes a random Gaussian direction with its vertical part scaled by 0.82
            // before normalising; the length guard avoids dividing by a near-zero length.
            dy = this.f_19796_.m_188583_() * 0.82D;
            dz = this.f_19796_.m_188583_();
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length < 1.0E-5D) {
               length = 1.0D;
            }

            dx /= length;
            dy /= length;
            dz /= length;
         }

         // Each ray's speed is 0.72 to 1.5 times the base speed.
         double speed = baseSpeed * (0.72D + this.f_19796_.m_188500_() * 0.78D);
         // With a count of 0, sendParticles treats the offset arguments as a velocity scaled by
         // the final argument, so each star flies along its ray.
         level.m_8767_(new StarParticleOptions(color, 0.16F + this.f_19796_.m_188501_() * 0.11F), point.f_82479_, point.f_82480_ + 0.15D, point.f_82481_, 0, dx * speed, dy * speed, dz * speed, 1.0D);
         // Every fourth ray also sends a smaller star at 0.58 of the speed, giving an inner layer
         // to the burst.
         if ((i & 3) == 0) {
            level.m_8767_(new StarParticleOptions(color, 0.1F), point.f_82479_, point.f_82480_ + 0.15D, point.f_82481_, 0, dx * speed * 0.58D, dy * speed * 0.58D, dz * speed * 0.58D, 1.0D);
         }
      }

      level.m_8767_(ParticleTypes.f_123815_, point.f_82479_, point.f_82480_ + 0.15D, point.f_82481_, 20, 0.42D, 0.42D, 0.42D, 0.061D);
      level.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_ + 0.15D, point.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.0D);
   }

   @Nullable
   private Player resolveOwner(ServerLevel level) {
      return this.ownerUuid == null ? null : level.m_46003_(this.ownerUuid);
   }

   @Nullable
   private LivingEntity resolveIntendedTarget(ServerLevel level) {
      if (this.intendedTargetUuid == null) {
         return null;
      } else {
         // Looks the target up by UUID in this level; any entity that is not living is treated as
         // absent.
         Entity entity = level.m_8791_(this.intendedTargetUuid);
         return entity instanceof LivingEntity living ? living : null;
      }
   }

   public boolean m_142391_() {
      return false;
   }

   protected void m_7378_(CompoundTag tag) {
   }

   protected void m_7380_(CompoundTag tag) {
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   static {
      DATA_SEED = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135028_);
      DATA_LAYOUT_SERIAL = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135028_);
      DATA_TARGET_CARD = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135028_);
      DATA_BOUNCE_FLASH = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135028_);
      DATA_SHUFFLE_TICKS = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135028_);
      DATA_CENTER_X = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135029_);
      DATA_CENTER_Y = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135029_);
      DATA_CENTER_Z = SynchedEntityData.m_135353_(ElationRicochetBall.class, EntityDataSerializers.f_135029_);
   }
}

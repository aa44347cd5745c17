/*
 * A hostile projectile launched for an Avelation owner, run entirely on the server, in three
 * behaviours. Non-chip kinds fly straight, or steer from card to card while the owner has an
 * active card field. Chips fall straight down to a ground height. Each server tick resolves the
 * owner by UUID, moves the projectile, sweeps the space it covered for living targets and damages
 * each target at most once through the hit set. The bounce flash and trajectory indicator sit in
 * synced entity data so clients can draw them, and the server counts them down. configure or
 * configureChip must run before the first tick; without an owner UUID that tick finishes the
 * projectile.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class AvelationProjectile extends Entity {
	/**
	 * Kind codes stored in DATA_KIND. CHIP takes the falling-chip path. BLOCK, TNT and FIREWORK
	 * also burst a firework on every successful hit and every card bounce.
	 */
	public static final int BALL = 0;
	public static final int BLOCK = 1;
	public static final int TNT = 2;
	public static final int CREEPER = 3;
	public static final int FIREWORK = 4;
	public static final int CHIP = 5;
	/**
	 * Kind and variant choose behaviour and look. The bounce flash counts down after a card
	 * bounce, and the chip stack is clamped to 1..6. The indicator fields hold a tick counter plus
	 * a from and a to point, stored as floats, for a line from the card just hit to the next card.
	 */
	private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_BOUNCE_FLASH = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_CHIP_STACK = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_INDICATOR_TICKS = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_FROM_X = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_FROM_Y = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_FROM_Z = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_TO_X = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_TO_Y = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_INDICATOR_TO_Z = SynchedEntityData.m_135353_(AvelationProjectile.class, EntityDataSerializers.f_135029_);

	@Nullable
	private UUID ownerUuid;
	/**
	 * Lifetime in ticks, compared with the entity's tick count. maxBounces limits card bounces
	 * only.
	 */
	private int maxLife = 100;
	private int maxBounces = 9;
	private int bounces;
	/**
	 * Step in the fixed card route. On a shuffled route it only counts bounces.
	 */
	private int scriptedCardIndex;
	/**
	 * When set, steerThroughCards picks cards through chooseShuffledCard instead of
	 * AvelationCardField.bounceOrder. The previous card is kept so the route never returns
	 * straight to it.
	 */
	private boolean shuffledRicochetRoute;
	private int shuffledTargetCard;
	private int shuffledPreviousCard = -1;
	private long shuffledRouteState;
	private float damage = 6.0F;
	private int debugAttackSlot = 1;
	/**
	 * NaN means no ground height was given, and a chip in that state finishes on its next tick.
	 */
	private double chipGroundY = Double.NaN;
	/**
	 * UUIDs of targets already struck. An entry is added before damage is tried, so a target whose
	 * damage was refused is not tried again by this projectile.
	 */
	private final Set<UUID> hit = new HashSet<>();
	/**
	 * Guards finish so the owner is told about the end of this projectile once.
	 */
	private boolean notifiedOwner;

	public AvelationProjectile(EntityType<? extends AvelationProjectile> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_KIND, BALL);
		this.f_19804_.m_135372_(DATA_VARIANT, 0);
		this.f_19804_.m_135372_(DATA_BOUNCE_FLASH, 0);
		this.f_19804_.m_135372_(DATA_CHIP_STACK, 1);
		this.f_19804_.m_135372_(DATA_INDICATOR_TICKS, 0);
		this.f_19804_.m_135372_(DATA_INDICATOR_FROM_X, 0.0F);
		this.f_19804_.m_135372_(DATA_INDICATOR_FROM_Y, 0.0F);
		this.f_19804_.m_135372_(DATA_INDICATOR_FROM_Z, 0.0F);
		this.f_19804_.m_135372_(DATA_INDICATOR_TO_X, 0.0F);
		this.f_19804_.m_135372_(DATA_INDICATOR_TO_Y, 0.0F);
		this.f_19804_.m_135372_(DATA_INDICATOR_TO_Z, 0.0F);
	}

	/**
	 * Damage and the debug attack slot come from BossBalanceController using the owner's current
	 * attack state, so call this while that state is the one the shot belongs to. The route resets
	 * to the fixed route at step 0, so call enableShuffledRicochetRoute or
	 * beginScriptedCardRouteAt after this, not before.
	 */
	public void configure(Avelation owner, int kind, int variant, Vec3 velocity, float damage, int maxLife, int maxBounces) {
		this.ownerUuid = owner.m_20148_();
		this.f_19804_.m_135381_(DATA_KIND, kind);
		this.f_19804_.m_135381_(DATA_VARIANT, variant);
		this.m_20256_(velocity);
		this.damage = BossBalanceController.damage(owner, owner.getAttackState(), damage);
		this.debugAttackSlot = BossBalanceController.attackSlot(owner, owner.getAttackState());
		this.maxLife = maxLife;
		this.maxBounces = maxBounces;
		this.scriptedCardIndex = 0;
		this.shuffledRicochetRoute = false;
		this.shuffledTargetCard = 0;
		this.shuffledPreviousCard = -1;
		this.shuffledRouteState = 0L;
		this.bounces = 0;
		this.f_19804_.m_135381_(DATA_INDICATOR_TICKS, 0);
	}

	public void configureChip(Avelation owner, int variant, double groundY) {
		this.configureChip(owner, variant, groundY, 1);
	}

	/**
	 * An oversized stack is clamped, for example 9 becomes 6. Damage and slot always use attack
	 * state 3. Chips never bounce, so the unbounded bounce limit leaves the 70-tick life and
	 * ground contact as the only ways to end. The chip starts falling at 0.25 blocks per tick.
	 */
	public void configureChip(Avelation owner, int variant, double groundY, int stackSize) {
		this.ownerUuid = owner.m_20148_();
		this.f_19804_.m_135381_(DATA_KIND, CHIP);
		this.f_19804_.m_135381_(DATA_VARIANT, variant);
		this.f_19804_.m_135381_(DATA_CHIP_STACK, Mth.m_14045_(stackSize, 1, 6));
		this.damage = BossBalanceController.damage(owner, 3, 3F);
		this.debugAttackSlot = BossBalanceController.attackSlot(owner, 3);
		this.maxLife = 70;
		this.maxBounces = Integer.MAX_VALUE;
		this.chipGroundY = groundY;
		this.m_20334_(0.0, -0.25, 0.0);
	}

	/**
	 * False when either the entity or the stored owner UUID is null.
	 */
	public boolean isOwnedBy(@Nullable Entity entity) {
		return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.m_20148_());
	}

	public int getKind() {
		return this.f_19804_.m_135370_(DATA_KIND);
	}

	public int getVariant() {
		return this.f_19804_.m_135370_(DATA_VARIANT);
	}

	public int getChipStackSize() {
		return this.f_19804_.m_135370_(DATA_CHIP_STACK);
	}

	public int getBounceFlash() {
		return this.f_19804_.m_135370_(DATA_BOUNCE_FLASH);
	}

	public int getBounces() {
		return this.bounces;
	}

	public int getTrajectoryIndicatorTicks() {
		return this.f_19804_.m_135370_(DATA_INDICATOR_TICKS);
	}

	public Vec3 getTrajectoryIndicatorFrom() {
		return new Vec3(this.f_19804_.m_135370_(DATA_INDICATOR_FROM_X), this.f_19804_.m_135370_(DATA_INDICATOR_FROM_Y),
				this.f_19804_.m_135370_(DATA_INDICATOR_FROM_Z));
	}

	public Vec3 getTrajectoryIndicatorTo() {
		return new Vec3(this.f_19804_.m_135370_(DATA_INDICATOR_TO_X), this.f_19804_.m_135370_(DATA_INDICATOR_TO_Y),
				this.f_19804_.m_135370_(DATA_INDICATOR_TO_Z));
	}

	/**
	 * A negative start card becomes 0, and the card is later wrapped by the card count. A zero
	 * seed is swapped for a nonzero constant because the xorshift step in chooseShuffledCard never
	 * leaves a zero state.
	 */
	public void enableShuffledRicochetRoute(int initialCard, long seed) {
		this.shuffledRicochetRoute = true;
		this.shuffledTargetCard = Math.max(0, initialCard);
		this.shuffledPreviousCard = -1;
		this.shuffledRouteState = seed == 0L ? 0x9E3779B97F4A7C15L : seed;
		this.scriptedCardIndex = 0;
	}

	/**
	 * Negative steps become 0. Large steps wrap modulo the route length when used.
	 */
	public void beginScriptedCardRouteAt(int routeStep) {
		this.scriptedCardIndex = Math.max(0, routeStep);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Only the server decrements the synced counters; clients just read them.
		int flash = this.f_19804_.m_135370_(DATA_BOUNCE_FLASH);
		if (flash > 0 && !this.m_9236_().f_46443_)
			this.f_19804_.m_135381_(DATA_BOUNCE_FLASH, flash - 1);
		int indicatorTicks = this.f_19804_.m_135370_(DATA_INDICATOR_TICKS);
		if (indicatorTicks > 0 && !this.m_9236_().f_46443_)
			this.f_19804_.m_135381_(DATA_INDICATOR_TICKS, indicatorTicks - 1);
		if (this.m_9236_().f_46443_)
			return;
		// A non-server level discards the entity without notifying the owner.
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			this.m_146870_();
			return;
		}
		Avelation owner = this.resolveOwner(level);
		// A missing or dead owner ends the projectile through finish, so the owner's bookkeeping
		// still runs if it can be resolved.
		if (owner == null || !owner.m_6084_()) {
			this.finish();
			return;
		}
		// Plays the movement sound on ticks 1, 19, 37 and so on, louder for balls.
		if (this.getKind() != CHIP && this.f_19797_ % 18 == 1) {
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.AVELATION_SFX_RICOCHET_MOVE.get(),
					SoundSource.HOSTILE, this.getKind() == BALL ? 0.46F : 0.24F, 1.05F);
		}
		if (this.getKind() == CHIP) {
			this.tickFallingChip(level, owner);
			return;
		}
		// With maxLife 100 the projectile still moves on tick 100 and ends on tick 101.
		if (this.f_19797_ > this.maxLife || this.bounces >= this.maxBounces) {
			this.finish();
			return;
		}
		Vec3 velocity = this.m_20184_();
		Vec3 from = this.m_20182_();
		Vec3 to = from.m_82549_(velocity);
		// Steering may use up the last bounce and finish the projectile, hence the early return.
		// It also replaces the velocity, so the path is rebuilt from the new velocity.
		if (owner.hasActiveCardField()) {
			this.steerThroughCards(owner, velocity);
			if (this.bounces >= this.maxBounces)
				return;
			velocity = this.m_20184_();
			from = this.m_20182_();
			to = from.m_82549_(velocity);
		}

		// The box covers the segment this tick's move will cross, grown by 0.4. The first live
		// mirror that blocks this owner takes the projectile over, and the tick stops before any
		// movement or damage.
		AABB mirrorSweep = new AABB(Math.min(from.f_82479_, to.f_82479_), Math.min(from.f_82480_, to.f_82480_), Math.min(from.f_82481_, to.f_82481_),
				Math.max(from.f_82479_, to.f_82479_), Math.max(from.f_82480_, to.f_82480_), Math.max(from.f_82481_, to.f_82481_)).m_82400_(0.4);
		for (TwilightMirror mirror : level.m_6443_(TwilightMirror.class, mirrorSweep, Entity::m_6084_)) {
			if (mirror.shouldBlockCustomOwner(owner)) {
				mirror.interceptCustomProjectile(level, this);
				return;
			}
		}

		this.m_6478_(MoverType.SELF, this.m_20184_());
		Vec3 movedTo = this.m_20182_();
		// Ribbon effects are drawn on even ticks only.
		if ((this.f_19797_ & 1) == 0)
			AvelationVfx.projectileRibbon(level, from, movedTo, this.f_19797_, this.getKind() == BALL);
		// Yaw and pitch follow the velocity. For example, (-1, 0, 0) gives yaw 90. Rising motion
		// gives negative pitch.
		this.m_146922_((float) Math.toDegrees(Math.atan2(-this.m_20184_().f_82479_, this.m_20184_().f_82481_)));
		this.m_146926_(
				(float) -Math.toDegrees(Math.atan2(this.m_20184_().f_82480_, Math.sqrt(this.m_20184_().f_82479_ * this.m_20184_().f_82479_
						+ this.m_20184_().f_82481_ * this.m_20184_().f_82481_))));
		// The hit box spans the start and end of the move just made, so fast shots cannot skip a
		// target. It is padded 0.48 for balls and 0.30 for other kinds, then passed to the debug
		// hitbox controller, which may adjust it.
		double hitPad = this.getKind() == BALL ? 0.48 : 0.30;
		Vec3 now = this.m_20182_();
		AABB hitBox = new AABB(Math.min(from.f_82479_, now.f_82479_), Math.min(from.f_82480_, now.f_82480_), Math.min(from.f_82481_, now.f_82481_),
				Math.max(from.f_82479_, now.f_82479_), Math.max(from.f_82480_, now.f_82480_), Math.max(from.f_82481_, now.f_82481_)).m_82400_(hitPad);
		hitBox = DebugHitboxController.adjustAabb(owner, this.debugAttackSlot, DebugHitboxController.sourceKey(this), hitBox);
		// Excludes the owner, clones, summons and any entity that fails the owner's m_6779_ check.
		for (LivingEntity target : level.m_6443_(LivingEntity.class, hitBox, e -> e.m_6084_() && e != owner
				&& !(e instanceof AvelationClone) && !AvelationEvents.isSummon(e) && owner.m_6779_(e))) {
			if (!this.hit.add(target.m_20148_()))
				continue;
			// Zeroing this field before damage means a recent hit from another source does not
			// absorb this one.
			target.f_19802_ = 0;
			boolean damaged = target.m_6469_(this.m_269291_().m_269104_(this, owner), this.damage);
			if (damaged) {
				OverjoyedManager.apply(target, this.getKind() == BALL ? 150 : 110);
				level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.AVELATION_SFX_RICOCHET_HIT.get(),
						SoundSource.HOSTILE, 0.86F, this.getKind() == BALL ? 1.0F : 0.94F);
				AvelationVfx.impact(level, target.m_20182_().m_82520_(0, target.m_20206_() * 0.48, 0), this.getKind() == BALL ? 1.25 : 0.86,
						this.f_19797_ + this.getKind(), this.getKind() == BALL);
				Avelation.emitSuitExplosion(level, target.m_20182_().m_82520_(0, target.m_20206_() * 0.48, 0));
				if (this.usesFireworkBurst())
					this.spawnRandomFirework(level, target.m_20182_().m_82520_(0, target.m_20206_() * 0.45, 0), 1.0);
				// Without a card field the first successful hit ends the shot. While cards are
				// active it pierces and can hit further targets.
				if (!owner.hasActiveCardField()) {
					this.finish();
					return;
				}
			}
		}

		// Emits a star every 6 ticks, dark when (tick + kind) & 3 is 0 and red otherwise. A ball
		// on tick 12 is dark; on tick 18 it is red.
		if (this.f_19797_ % 6 == 0) {
			Vector3f color = (this.f_19797_ + this.getKind() & 3) == 0 ? new Vector3f(0.025F, 0.010F, 0.015F)
					: new Vector3f(0.950F, 0.015F, 0.025F);
			level.m_8767_(new StarParticleOptions(color, this.getKind() == BALL ? 0.19F : 0.13F), this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	/**
	 * Returns true when the projectile reached its target card this tick, otherwise bends its
	 * velocity toward that card. An empty card list leaves the velocity untouched.
	 */
	private boolean steerThroughCards(Avelation owner, Vec3 currentVelocity) {
		List<AvelationCardField.CardPlane> cards = owner.getCardPlanes();
		if (cards.isEmpty())
			return false;
		int[] fixedRoute;
		int targetIndex;
		if (this.shuffledRicochetRoute) {
			fixedRoute = null;
			// floorMod keeps the stored index valid even if the card count shrank since it was
			// chosen.
			targetIndex = Math.floorMod(this.shuffledTargetCard, cards.size());
		} else {
			fixedRoute = AvelationCardField.bounceOrder(cards.size());
			int routeIndex = Math.floorMod(this.scriptedCardIndex, fixedRoute.length);
			targetIndex = fixedRoute[routeIndex];
		}
		AvelationCardField.CardPlane targetCard = cards.get(targetIndex);
		Vec3 targetPoint = targetCard.center();
		Vec3 toTarget = targetPoint.m_82546_(this.m_20182_());
		// Speed never drops below 0.42. For a ball at speed 0.6 the reach is 0.6 * 0.88 + 0.18 =
		// 0.708. Other kinds at that speed reach 0.768, and 0.48 is the floor.
		double speed = Math.max(0.42, currentVelocity.m_82553_());
		double reach = Math.max(0.48, speed * 0.88 + (this.getKind() == BALL ? 0.18 : 0.24));
		// Compares squared lengths, which avoids a square root.
		if (toTarget.m_82556_() <= reach * reach) {
			this.bounces++;
			this.f_19804_.m_135381_(DATA_BOUNCE_FLASH, 5);
			owner.onCardBounce(targetCard, targetPoint, this.getKind());
			// The card list is read again after onCardBounce in this case, so the next card is
			// chosen from the owner's current list.
			if (this.shuffledRicochetRoute && this.getKind() == BALL && owner.getAttackState() == 1)
				cards = owner.getCardPlanes();
			boolean ricochetBallImpact = this.getKind() == BALL && owner.getAttackState() == 1;
			// Firework bursts are smaller at card bounces: 0.34 for a ricochet-state ball, 0.42
			// for burst kinds.
			if (this.usesFireworkBurst() || ricochetBallImpact)
				this.spawnRandomFirework((ServerLevel) this.m_9236_(), targetPoint.m_82520_(0, 0.15, 0), ricochetBallImpact ? 0.34 : 0.42);
			if (this.bounces >= this.maxBounces) {
				this.finish();
				return true;
			}
			int nextIndex;
			// Recording the card just hit as previous keeps the next choice from going straight
			// back to it.
			if (this.shuffledRicochetRoute) {
				nextIndex = this.chooseShuffledCard(cards, targetIndex);
				this.shuffledPreviousCard = targetIndex;
				this.shuffledTargetCard = nextIndex;
				this.scriptedCardIndex++;
			} else {
				this.scriptedCardIndex++;
				nextIndex = fixedRoute[Math.floorMod(this.scriptedCardIndex, fixedRoute.length)];
			}
			Vec3 nextPoint = cards.get(nextIndex).center();
			// Shows a 10-tick line from the card just hit to the next one, with a cue sound, only
			// for balls on a shuffled route in attack state 1.
			if (this.shuffledRicochetRoute && this.getKind() == BALL && owner.getAttackState() == 1
					&& this.m_9236_() instanceof ServerLevel server) {
				this.setTrajectoryIndicator(targetPoint, nextPoint, 10);
				server.m_6263_(null, targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_,
						ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), SoundSource.HOSTILE, 0.52F, 1.12F);
			}
			// On a bounce the turn is sharp, 20% old velocity and 80% toward the next card,
			// rescaled to speed. For example, old (0.5, 0, 0) and desired (0, 0, 0.5) blend to
			// (0.1, 0, 0.4), which rescales to about (0.121, 0, 0.485).
			Vec3 nextDesired = nextPoint.m_82546_(this.m_20182_());
			if (nextDesired.m_82556_() > 1.0E-6) {
				Vec3 desired = nextDesired.m_82541_().m_82490_(speed);
				Vec3 blended = currentVelocity.m_82490_(0.20).m_82549_(desired.m_82490_(0.80));
				this.m_20256_(blended.m_82556_() > 1.0E-6 ? blended.m_82541_().m_82490_(speed) : desired);
			}
			return true;
		}
		// Between bounces the turn is gentle, 68% old and 32% new. If the two cancel to zero, the
		// desired vector is used directly.
		if (toTarget.m_82556_() > 1.0E-6) {
			Vec3 desired = toTarget.m_82541_().m_82490_(speed);
			Vec3 blended = currentVelocity.m_82490_(0.68).m_82549_(desired.m_82490_(0.32));
			this.m_20256_(blended.m_82556_() > 1.0E-6 ? blended.m_82541_().m_82490_(speed) : desired);
		}
		return false;
	}

	/**
	 * Draws min(2n, 12) pseudo-random candidates and skips the current and previous cards. Each
	 * remaining candidate scores its squared distance plus 2.75 times its squared height
	 * difference, so distant and vertically offset cards win. From y 0, a card at (3, 0, 0) scores
	 * 9, while one at (0, 2, 0) scores 4 + 11 = 15 and wins.
	 */
	private int chooseShuffledCard(List<AvelationCardField.CardPlane> cards, int current) {
		int cardCount = cards.size();
		if (cardCount <= 1)
			return 0;
		int best = -1;
		double bestScore = Double.NEGATIVE_INFINITY;
		Vec3 from = cards.get(Math.floorMod(current, cardCount)).center();
		int samples = Math.min(cardCount * 2, 12);
		for (int i = 0; i < samples; i++) {
			// xorshift step on the route state
			long x = this.shuffledRouteState;
			x ^= x << 13;
			x ^= x >>> 7;
			x ^= x << 17;
			this.shuffledRouteState = x;
			// Folds the 64-bit state into an int; floorMod keeps the result non-negative.
			int candidate = Math.floorMod((int) (x ^ (x >>> 32)), cardCount);
			if (candidate == current || candidate == this.shuffledPreviousCard)
				continue;
			Vec3 to = cards.get(candidate).center();
			double vertical = Math.abs(to.f_82480_ - from.f_82480_);
			double score = to.m_82557_(from) + vertical * vertical * 2.75;
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		if (best >= 0)
			return best;
		// Used when every sample hit an excluded card. It walks forward from the current card to
		// the first card that is not the previous one. With two cards, current 0 and previous 1,
		// the loop finds nothing and the line below returns 1.
		for (int offset = 1; offset < cardCount; offset++) {
			int candidate = Math.floorMod(current + offset, cardCount);
			if (candidate != this.shuffledPreviousCard)
				return candidate;
		}
		return Math.floorMod(current + 1, cardCount);
	}

	private void setTrajectoryIndicator(Vec3 from, Vec3 to, int ticks) {
		this.f_19804_.m_135381_(DATA_INDICATOR_FROM_X, (float) from.f_82479_);
		this.f_19804_.m_135381_(DATA_INDICATOR_FROM_Y, (float) from.f_82480_);
		this.f_19804_.m_135381_(DATA_INDICATOR_FROM_Z, (float) from.f_82481_);
		this.f_19804_.m_135381_(DATA_INDICATOR_TO_X, (float) to.f_82479_);
		this.f_19804_.m_135381_(DATA_INDICATOR_TO_Y, (float) to.f_82480_);
		this.f_19804_.m_135381_(DATA_INDICATOR_TO_Z, (float) to.f_82481_);
		this.f_19804_.m_135381_(DATA_INDICATOR_TICKS, Math.max(0, ticks));
	}

	/**
	 * A chip falls straight down, damages what it passes through, and hands off to the owner's
	 * chip-rain impact when it reaches the ground height.
	 */
	private void tickFallingChip(ServerLevel level, Avelation owner) {
		if (this.f_19797_ > this.maxLife || Double.isNaN(this.chipGroundY)) {
			this.finish();
			return;
		}
		Vec3 from = this.m_20182_();
		Vec3 velocity = this.m_20184_();
		// Gravity adds 0.025 per tick, capped at a fall speed of 0.92. Starting from 0.25 the cap
		// is reached after about 27 ticks. Horizontal motion is always zero.
		velocity = new Vec3(0.0, Math.max(-0.92, velocity.f_82480_ - 0.025), 0.0);
		this.m_20256_(velocity);
		this.m_6478_(MoverType.SELF, velocity);
		Vec3 now = this.m_20182_();
		// The radius grows 0.035 per extra chip, so a stack of 6 gives 0.795. The vertical pad is
		// 0.32 + 0.07 per chip, giving 0.39 for 1 and 0.74 for 6.
		double coinRadius = 0.62 + (this.getChipStackSize() - 1) * 0.035;
		AABB sweep = new AABB(Math.min(from.f_82479_, now.f_82479_), Math.min(from.f_82480_, now.f_82480_), Math.min(from.f_82481_, now.f_82481_),
				Math.max(from.f_82479_, now.f_82479_), Math.max(from.f_82480_, now.f_82480_), Math.max(from.f_82481_, now.f_82481_))
				.m_82377_(coinRadius, 0.32 + this.getChipStackSize() * 0.07, coinRadius);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, entity -> entity.m_6084_() && entity != owner
				&& owner.m_6779_(entity) && !(entity instanceof AvelationClone) && !AvelationEvents.isSummon(entity))) {
			if (!this.hit.add(victim.m_20148_()))
				continue;
			victim.f_19802_ = 0;
			// Airborne hits scale by 1 + 0.25 per extra chip, capped at 2. A stack of 3 deals 1.5
			// times damage; stacks of 5 and 6 deal double.
			float airborneDamage = this.damage * Math.min(2.0F, 1.0F + (this.getChipStackSize() - 1) * 0.25F);
			if (victim.m_6469_(this.m_269291_().m_269104_(this, owner), airborneDamage)) {
				OverjoyedManager.apply(victim, 90);
				level.m_6263_(null, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), ModSounds.AVELATION_SFX_RICOCHET_HIT.get(),
						SoundSource.HOSTILE, 0.62F, 1.24F);
				AvelationVfx.impact(level, victim.m_20191_().m_82399_(), 0.82, this.m_19879_() + victim.m_19879_(), false);
			}
		}
		if ((this.f_19797_ & 1) == 0)
			AvelationVfx.projectileRibbon(level, from, this.m_20182_(), this.f_19797_, false);
		// Spins the chip 24 degrees of yaw and 18 of pitch per tick.
		this.m_146922_(this.m_146908_() + 24.0F);
		this.m_146926_(this.m_146909_() + 18.0F);
		// The colour follows the variant's parity. Because 6 is even, the suit particle check
		// inside this block fires every sixth tick.
		if ((this.f_19797_ & 1) == 0) {
			Vector3f color = (this.getVariant() & 1) == 0 ? new Vector3f(0.970F, 0.018F, 0.030F) : new Vector3f(0.022F, 0.008F, 0.014F);
			level.m_8767_(new StarParticleOptions(color, 0.1F), this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.03, 0.03, 0.03, 0.0);
			if (this.f_19797_ % 6 == 0)
				level.m_8767_(AvelationVfx.suit(this.f_19797_ / 2 + this.getVariant()), this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.025, 0.025, 0.025, 0.0);
		}
		// On the tick the chip crosses ground height + 0.12 it is snapped there. The owner then
		// gets the impact just above the ground with the base (unscaled) damage, and the chip
		// ends.
		if (this.m_20186_() <= this.chipGroundY + 0.12) {
			this.m_6034_(this.m_20185_(), this.chipGroundY + 0.12, this.m_20189_());
			owner.onChipRainImpact(level, new Vec3(this.m_20185_(), this.chipGroundY + 0.04, this.m_20189_()), this.damage);
			this.finish();
		}
	}

	private boolean isBlockLike() {
		return this.getKind() == BLOCK || this.getKind() == TNT;
	}

	private boolean usesFireworkBurst() {
		return this.isBlockLike() || this.getKind() == FIREWORK;
	}

	/**
	 * Picks one of four shapes at random. Type 0 spirals over a sphere, type 1 is a flat ring with
	 * slight jitter, type 2 is a rising ten-lobed crown, and type 3 is a random scatter flattened
	 * vertically. Each ray's speed is the base times a random 0.72 to 1.50.
	 */
	private void spawnRandomFirework(ServerLevel level, Vec3 pos, double spreadScale) {
		Vector3f[] palette = new Vector3f[] {
			new Vector3f(1.00F, 0.04F, 0.06F),
			new Vector3f(1.00F, 0.28F, 0.04F),
			new Vector3f(1.00F, 0.86F, 0.12F),
			new Vector3f(0.16F, 0.95F, 0.42F),
			new Vector3f(0.10F, 0.72F, 1.00F),
			new Vector3f(0.62F, 0.16F, 1.00F),
			new Vector3f(1.00F, 0.12F, 0.72F),
			new Vector3f(1.00F, 0.92F, 0.94F)
		};
		int type = this.f_19796_.m_188503_(4);
		int rays = type == 0 ? 56 : type == 1 ? 68 : type == 2 ? 48 : 76;
		double baseSpeed = (type == 3 ? 1.05 : 0.72) * spreadScale;
		for (int i = 0; i < rays; i++) {
			Vector3f color = palette[this.f_19796_.m_188503_(palette.length)];
			double angle = Math.PI * 2.0 * i / rays;
			double vx;
			double vy;
			double vz;
			if (type == 0) {
				double u = ((i + 0.5) / rays) * 2.0 - 1.0;
				double ring = Math.sqrt(Math.max(0.0, 1.0 - u * u));
				vx = Math.cos(angle * 3.0) * ring;
				vy = u;
				vz = Math.sin(angle * 3.0) * ring;
			} else if (type == 1) {
				vx = Math.cos(angle);
				vy = (this.f_19796_.m_188500_() - 0.5) * 0.32;
				vz = Math.sin(angle);
			} else if (type == 2) {
				double lobes = 0.45 + 0.55 * Math.abs(Math.cos(angle * 5.0));
				vx = Math.cos(angle) * lobes;
				vy = 0.30 + this.f_19796_.m_188500_() * 0.95;
				vz = Math.sin(angle) * lobes;
			} else {
				vx = this.f_19796_.m_188583_();
				vy = this.f_19796_.m_188583_() * 0.82;
				vz = this.f_19796_.m_188583_();
				double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
				if (len < 1.0E-5)
					len = 1.0;
				vx /= len;
				vy /= len;
				vz /= len;
			}
			double speed = baseSpeed * (0.72 + this.f_19796_.m_188500_() * 0.78);
			// With a count of 0, the offset arguments act as the particle's direction, multiplied
			// by the final speed argument.
			level.m_8767_(new StarParticleOptions(color, 0.16F + this.f_19796_.m_188501_() * 0.11F), pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
					vx * speed, vy * speed, vz * speed, 1.0);
			// Every fourth ray adds a smaller trailing particle at 58% of that ray's speed.
			if (i % 4 == 0) {
				double trail = speed * 0.58;
				level.m_8767_(new StarParticleOptions(color, 0.10F), pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
						vx * trail, vy * trail, vz * trail, 1.0);
			}
		}
		level.m_8767_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.42, 0.42, 0.42, 0.18 * spreadScale);
		level.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
	}

	/**
	 * Safe to call more than once. The owner is told only on the first call, and the entity is
	 * discarded every time.
	 */
	private void finish() {
		if (!this.m_9236_().f_46443_ && !this.notifiedOwner && this.m_9236_() instanceof ServerLevel server) {
			Avelation owner = this.resolveOwner(server);
			if (owner != null)
				owner.onOwnedProjectileFinished(this.m_20148_());
			this.notifiedOwner = true;
		}
		this.m_146870_();
	}

	/**
	 * Returns null when no UUID is set, or when the entity with that UUID is not found in this
	 * level or is not an Avelation.
	 */
	@Nullable
	public Avelation resolveOwner(ServerLevel level) {
		if (this.ownerUuid == null)
			return null;
		Entity e = level.m_8791_(this.ownerUuid);
		return e instanceof Avelation a ? a : null;
	}

	public boolean m_142391_() {
		return false;
	}

	/**
	 * Nothing is read or written, so after a reload the owner UUID is null and the first tick
	 * finishes the projectile.
	 */
	@Override
	protected void m_7378_(CompoundTag compound) {
	}

	@Override
	protected void m_7380_(CompoundTag compound) {
	}

	/**
	 * Uses Forge's spawning packet so the client creates this entity type.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}

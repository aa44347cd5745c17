package com.pelsaria.entity.custom;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.EnumSet;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ULTIMATE_TICKS = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_SUPERNOVA_FLASH = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Float> DATA_DOMAIN_X = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DOMAIN_Y = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DOMAIN_Z = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_DOMAIN_SEED = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_PLANET_X = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_PLANET_Y = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_PLANET_Z = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_PLANET_VARIANT = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_TAMED_TRANSFORMING = SynchedEntityData.m_135353_(
			Pryzene.class, EntityDataSerializers.f_135035_);

	private int voiceCooldownTicks;
	private boolean ultimateUsed;
	private double domainX;
	private double domainY;
	private double domainZ;
	private long savedDomainDayTime = Long.MIN_VALUE;
	private int crystalHideCooldown;
	private int weakenedTicks;
	private int supportCombatTicks;
	private int tamedCombatExitTicks;
	private int supportFieldCooldown;
	private boolean emergencyUsedThisCombat;
	private long tamedRescueCooldownUntil;
	private int tamedAscendantGraceTicks;
	private boolean tamedDeathSupernovaPending;
	private boolean tamedRelicSupernova;

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Any saved phase other than 2 is treated as phase 1.
		int savedPhase = tag.m_128451_("PryzenePhase");
		this.f_19804_.m_135381_(DATA_PHASE, savedPhase == 2 ? 2 : 1);
		this.ultimateUsed = tag.m_128471_("PryzeneUltimateUsed");
		// The saved domain flag only holds together with isPhaseTwo(), so it comes after the phase
		// is written.
		this.f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, tag.m_128471_("PryzeneDomain") && isPhaseTwo());
		this.domainX = tag.m_128459_("PryzeneDomainX");
		this.domainY = tag.m_128459_("PryzeneDomainY");
		this.domainZ = tag.m_128459_("PryzeneDomainZ");
		this.f_19804_.m_135381_(DATA_DOMAIN_X, (float) domainX);
		this.f_19804_.m_135381_(DATA_DOMAIN_Y, (float) domainY);
		this.f_19804_.m_135381_(DATA_DOMAIN_Z, (float) domainZ);
		// An absent seed gets a fresh random value rather than 0.
		this.f_19804_.m_135381_(DATA_DOMAIN_SEED, tag.m_128441_("PryzeneDomainSeed") ? tag.m_128451_("PryzeneDomainSeed") : this.f_19796_.m_188502_());
		// Long.MIN_VALUE marks that no day time was saved, the same as the field default.
		this.savedDomainDayTime = tag.m_128441_("PryzeneSavedDayTime") ? tag.m_128454_("PryzeneSavedDayTime") : Long.MIN_VALUE;
		this.f_19804_.m_135381_(DATA_PLANET_X, tag.m_128441_("PryzenePlanetX") ? (float) tag.m_128459_("PryzenePlanetX") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_Y, tag.m_128441_("PryzenePlanetY") ? (float) tag.m_128459_("PryzenePlanetY") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_Z, tag.m_128441_("PryzenePlanetZ") ? (float) tag.m_128459_("PryzenePlanetZ") : 0.0F);
		this.f_19804_.m_135381_(DATA_PLANET_VARIANT, tag.m_128441_("PryzenePlanetVariant") ? tag.m_128451_("PryzenePlanetVariant") : 0);
		// Saved counters are clamped so a negative value reads as 0.
		this.voiceCooldownTicks = Math.max(0, tag.m_128451_("PryzeneVoiceCooldown"));
		this.crystalHideCooldown = Math.max(0, tag.m_128451_("PryzeneCrystalHideCooldown"));
		this.weakenedTicks = Math.max(0, tag.m_128451_("PryzeneWeakenedTicks"));
		this.supportFieldCooldown = Math.max(0, tag.m_128451_("PryzeneSupportFieldCooldown"));
		this.supportCombatTicks = Math.max(0, tag.m_128451_("PryzeneSupportCombatTicks"));
		this.tamedCombatExitTicks = Math.max(0, tag.m_128451_("PryzeneTamedCombatExitTicks"));
		this.f_19804_.m_135381_(DATA_TAMED_ASCENDANT, tag.m_128471_("PryzeneTamedAscendant"));
		this.emergencyUsedThisCombat = tag.m_128471_("PryzeneEmergencyUsed");
		this.tamedRescueCooldownUntil = tag.m_128454_("PryzeneTamedRescueCooldownUntil");
		this.tamedAscendantGraceTicks = Math.max(0, tag.m_128451_("PryzeneTamedAscendantGrace"));
		this.tamedDeathSupernovaPending = tag.m_128471_("PryzeneTamedDeathSupernova");
		this.tamedRelicSupernova = tag.m_128471_("PryzeneTamedRelicSupernova");
		// A transformation is never resumed from a save.
		this.f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		LunarTaming.readPetSaveData(this, tag);
		// Max health comes from the loaded phase: 320 in phase two, 200 otherwise. Current health
		// is not touched here.
		double savedMax = getPhase() == 2 ? 320.0D : 200.0D;
		if (this.m_21051_(Attributes.f_22276_) != null) {
			this.m_21051_(Attributes.f_22276_).m_22100_(savedMax);
		}
		// Transient attack and cinematic state is not restored from saves.
		this.f_19804_.m_135381_(DATA_ATTACK, 0);
		this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		this.f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
		this.f_19804_.m_135381_(DATA_ULTIMATE_TICKS, 0);
		this.f_19804_.m_135381_(DATA_SUPERNOVA_FLASH, 0);
		this.m_20331_(false);
		this.m_6842_(false);
		// This is the same flag RadiantHoverGoal turns on when it starts. It is cleared on every
		// load so it is never left set by a save.
		this.m_20242_(false);
	}

	/**
	 * Players are targeted only while untamed. The check is in both the start and continue tests,
	 * so taming mid-fight drops the target.
	 */
	private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
		private final Pryzene pryzene;

		private WildPlayerTargetGoal(Pryzene pryzene) {
			super(pryzene, Player.class, false);
			this.pryzene = pryzene;
		}

		@Override
		public boolean m_8036_() {
			return !LunarTaming.isTamed(pryzene) && super.m_8036_();
		}

		@Override
		public boolean m_8045_() {
			return !LunarTaming.isTamed(pryzene) && super.m_8045_();
		}
	}

	private static final class RadiantHoverGoal extends Goal {
		// Phase I combat height is capped relative to the ground near the target and to the target itself.
		private static final double PHASE_ONE_MAX_HEIGHT_ABOVE_GROUND = 9.0D;
		private static final double PHASE_ONE_MAX_HEIGHT_ABOVE_TARGET = 5.5D;

		private final Pryzene pryzene;
		private int dashCooldown;
		private int dashTicks;
		@Nullable
		private Vec3 dashDestination;

		private RadiantHoverGoal(Pryzene pryzene) {
			this.pryzene = pryzene;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity target = pryzene.m_5448_();
			return target != null
					&& target.m_6084_()
					&& !pryzene.isMovementLocked()
					&& !LunarTaming.isStaying(pryzene)
					&& (!LunarTaming.isTamed(pryzene) || LunarTaming.isValidPetAttackTarget(pryzene, target));
		}

		@Override
		public boolean m_8045_() {
			// The goal continues under the same conditions it starts with. Losing the target, a
			// movement lock, staying, or an invalid pet target ends it.
			return this.m_8036_();
		}

		@Override
		public boolean m_183429_() {
			// Cooldowns and dash ticks below assume one call per game tick.
			return true;
		}

		@Override
		public void m_8056_() {
			pryzene.m_21573_().m_26573_();
			pryzene.m_20242_(true);
			// The first dash waits 10 ticks in phase two and 17 otherwise.
			this.dashCooldown = pryzene.isPhaseTwo() ? 10 : 17;
		}

		@Override
		public void m_8041_() {
			// While movement is locked, the no-gravity flag is left as it is.
			if (!pryzene.isMovementLocked()) {
				pryzene.m_20242_(false);
			}
			this.dashTicks = 0;
			this.dashDestination = null;
		}

		@Override
		public void m_8037_() {
			LivingEntity target = pryzene.m_5448_();
			if (target == null) {
				return;
			}

			pryzene.m_21573_().m_26573_();
			// While the supernova planet is charging, orbit it instead of dashing.
			boolean nurturingPlanet = pryzene.getAttackState() == 3
					&& pryzene.getAttackTicks() > 21;
			if (nurturingPlanet) {
				dashTicks = 0;
				dashDestination = null;
				tickPlanetOrbit(target);
				return;
			}

			facePoint(target.m_146892_());
			pryzene.m_21563_().m_24960_(target, 90.0F, 70.0F);

			if (dashTicks > 0 && dashDestination != null) {
				Vec3 delta = dashDestination.m_82546_(pryzene.m_20182_());
				// This compares squared length, so a dash ends within about 0.74 blocks of its
				// destination.
				if (delta.m_82556_() < 0.55D) {
					finishDash();
				} else {
					double dashSpeed = pryzene.isPhaseTwo()
							? LiveVariableController.get(pryzene, "dash_speed_p2", 1.02F)
							: LiveVariableController.get(pryzene, "dash_speed_p1", 0.82F);
					Vec3 velocity = delta.m_82541_().m_82490_(dashSpeed);
					int dashDuration = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_duration_p2" : "dash_duration_p1", pryzene.isPhaseTwo() ? 7 : 9);
					// The arc is 0 at the start and end of a dash and peaks at 0.10 halfway; with
					// duration 9, dashTicks 4.5 gives sin(0.5 * PI) * 0.10 = 0.10. Math.max(1,
					// ...) keeps a live value of 0 from dividing by zero.
					double arc = Math.sin((1.0D - dashTicks / (double) Math.max(1, dashDuration)) * Math.PI) * 0.10D;
					velocity = new Vec3(velocity.f_82479_ * 1.03D, Mth.m_14008_(velocity.f_82480_ * 0.45D + arc, -0.22D, 0.22D), velocity.f_82481_ * 1.03D);
					pryzene.m_20256_(velocity);
					facePoint(target.m_146892_());
					pryzene.m_21563_().m_24960_(target, 90.0F, 70.0F);
					if (pryzene.m_9236_() instanceof ServerLevel level) {
						level.m_8767_(new StarParticleOptions(auroraColor(pryzene.f_19797_), 0.25F),
								pryzene.m_20185_(), pryzene.m_20227_(0.55D), pryzene.m_20189_(),
								pryzene.isPhaseTwo() ? 5 : 3, 0.30D, 0.45D, 0.30D, 0.04D);
					}
					// A dash also ends when its ticks run out, even if the destination is not
					// reached.
					if (--dashTicks <= 0) {
						finishDash();
					}
				}
				return;
			}

			pryzene.m_21563_().m_24960_(target, 55.0F, 45.0F);
			// Post-decrement means a cooldown of 10 fires on the 11th tick: the check sees 10, 9,
			// ... 0 before a dash is tried.
			if (dashCooldown-- <= 0) {
				if (chooseDestination(target)) {
					dashTicks = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_duration_p2" : "dash_duration_p1", pryzene.isPhaseTwo() ? 7 : 9);
					int base = LiveVariableController.getInt(pryzene, pryzene.isPhaseTwo() ? "dash_cooldown_p2" : "dash_cooldown_p1", pryzene.isPhaseTwo() ? 20 : 31);
					int randomRange = LiveVariableController.getInt(pryzene, "dash_cooldown_random", 16);
					// The random call needs a positive bound, so a range of 0 or less adds
					// nothing.
					dashCooldown = base + (randomRange <= 0 ? 0 : pryzene.f_19796_.m_188503_(randomRange));
					if (pryzene.m_9236_() instanceof ServerLevel level) {
						level.m_6263_(null, pryzene.m_20185_(), pryzene.m_20186_(), pryzene.m_20189_(), ModSounds.PRYZENE_DASH.get(),
								SoundSource.HOSTILE, 0.72F, pryzene.isPhaseTwo() ? 1.08F : 1.0F);
					}
					return;
				} else {
					// After a failed search, the next search is 10 ticks later.
					dashCooldown = 10;
				}
			}

			double desiredY = target.m_20186_() + (pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "hover_height_p2", 3.5F)
					: LiveVariableController.get(pryzene, "hover_height_p1", 2.8F));
			desiredY = Math.min(desiredY, getCombatCeilingY(target));
			double yDelta = desiredY - pryzene.m_20186_();
			// The pull toward the hover height is proportional, 0.08 of the gap, plus a small bob
			// from the tick count.
			double vertical = yDelta * 0.08D + Math.sin(pryzene.f_19797_ * 0.10D) * 0.025D;
			vertical = Mth.m_14008_(vertical, -0.20D, 0.17D);
			// Above the ceiling, the descent is forced to at least 0.25, which goes past the -0.20
			// clamp above.
			if (pryzene.m_20186_() > getCombatCeilingY(target) + 0.25D) {
				vertical = Math.min(vertical, -0.25D);
			}
			Vec3 oldVelocity = pryzene.m_20184_();
			// Horizontal drift is damped to a quarter each tick while hovering.
			pryzene.m_20334_(oldVelocity.f_82479_ * 0.25D, vertical, oldVelocity.f_82481_ * 0.25D);
		}

		private void tickPlanetOrbit(LivingEntity target) {
			Vec3 center = pryzene.getPlanetChargeCenter();
			// A planet center that is still all zero counts as unset, which is what loading gives
			// when the planet keys are absent.
			if (center.m_82556_() < 0.001D) {
				center = pryzene.m_20182_()
						.m_82549_(pryzene.m_20154_().m_82490_(1.38D))
						.m_82520_(0.0D, 1.66D, 0.0D);
			}
			// Orbit radius grows with a smoothstep over the first 30 ticks of the charge.
			int maxTicks = pryzene.isPhaseTwo() ? 60 : 72;
			// t counts up as the attack ticks count down. In phase one at t = 15, intensity is
			// 0.5, eased is 0.5 and rx = 0.95 + 0.5 * 2.6 = 2.25.
			double t = maxTicks - pryzene.getAttackTicks();
			double angle = t * (pryzene.isPhaseTwo() ? 0.34D : 0.30D);
			double intensity = Mth.m_14008_(t / 30.0D, 0.0D, 1.0D);
			double eased = intensity * intensity * (3.0D - 2.0D * intensity);
			double rx = pryzene.isPhaseTwo()
					? Mth.m_14139_(eased, 1.48D, 5.55D)
					: Mth.m_14139_(eased, 0.95D, 3.55D);
			double rz = pryzene.isPhaseTwo()
					? Mth.m_14139_(eased, 1.18D, 4.48D)
					: Mth.m_14139_(eased, 0.78D, 2.85D);
			double desiredX = center.f_82479_ + Math.cos(angle) * rx;
			// The orbit runs 1.66 below the center, the same offset the fallback center adds above
			// the body.
			double desiredY = center.f_82480_ - 1.66D + Math.sin(angle * 2.0D) * 0.06D;
			double desiredZ = center.f_82481_ + Math.sin(angle) * rz;
			Vec3 desired = new Vec3(desiredX, desiredY, desiredZ);
			Vec3 error = desired.m_82546_(pryzene.m_20182_());
			double follow = pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "planet_orbit_speed_p2", 0.48F)
					: LiveVariableController.get(pryzene, "planet_orbit_speed_p1", 0.42F);
			double maxSpeed = pryzene.isPhaseTwo()
					? LiveVariableController.get(pryzene, "planet_orbit_cap_p2", 0.78F)
					: LiveVariableController.get(pryzene, "planet_orbit_cap_p1", 0.62F);
			Vec3 velocity = error.m_82490_(follow);
			double speed = velocity.m_82553_();
			// Speed is capped by rescaling, keeping the direction toward the orbit point.
			if (speed > maxSpeed) {
				velocity = velocity.m_82541_().m_82490_(maxSpeed);
			}
			pryzene.m_20256_(velocity);
			// 14 * 14 compares against the squared distance, so this means beyond 14 blocks.
			if (target.m_20280_(pryzene) > 14.0D * 14.0D) {
				pryzene.m_6710_(target);
			}
		}

		private void facePoint(Vec3 pos) {
			faceVector(pos.m_82546_(pryzene.m_146892_()));
		}

		private void faceVector(Vec3 lookVec) {
			// A point at the eye leaves the rotation unchanged instead of snapping it.
			if (lookVec.m_82556_() < 0.0001D) {
				return;
			}
			double horizontal = Math.sqrt(lookVec.f_82479_ * lookVec.f_82479_ + lookVec.f_82481_ * lookVec.f_82481_);
			// Subtracting 90 degrees maps the atan2 angle to Minecraft's yaw. Pitch is clamped to
			// ±50 below.
			float yaw = (float) (Mth.m_14136_(lookVec.f_82481_, lookVec.f_82479_) * (180.0D / Math.PI)) - 90.0F;
			float pitch = (float) -(Mth.m_14136_(lookVec.f_82480_, horizontal) * (180.0D / Math.PI));
			pryzene.m_146922_(yaw);
			pryzene.m_5616_(yaw);
			pryzene.m_5618_(yaw);
			pryzene.m_146926_(Mth.m_14036_(pitch, -50.0F, 50.0F));
		}

		private boolean chooseDestination(LivingEntity target) {
			// Up to 10 random points are tried. If none passes, this returns false and no dash
			// starts.
			for (int attempt = 0; attempt < 10; attempt++) {
				double angle = pryzene.f_19796_.m_188500_() * Math.PI * 2.0D;
				double baseRadius = pryzene.isPhaseTwo()
						? LiveVariableController.get(pryzene, "dash_radius_p2", 5.0F)
						: LiveVariableController.get(pryzene, "dash_radius_p1", 6.0F);
				double radius = baseRadius + pryzene.f_19796_.m_188500_() * LiveVariableController.get(pryzene, "dash_radius_random", 5.0F);
				double x = target.m_20185_() + Math.cos(angle) * radius;
				double z = target.m_20189_() + Math.sin(angle) * radius;
				double y = target.m_20186_() + LiveVariableController.get(pryzene, "dash_vertical_min", 2.5F) + pryzene.f_19796_.m_188500_() * LiveVariableController.get(pryzene, "dash_vertical_random", 2.5F);
				y = Math.min(y, getCombatCeilingY(target));
				Vec3 dest = new Vec3(x, y, z);
				Vec3 pos = dest.m_82546_(pryzene.m_20182_());
				// Destinations closer than 3 blocks (9 squared) are rejected.
				if (pos.m_82556_() < 9.0D) {
					continue;
				}
				// Inside the domain, stay within 25 blocks horizontally of its center.
				if (pryzene.isPhaseTwo() && pryzene.isDomainActive()
						&& horizontalDistanceSqr(x, z, pryzene.domainX, pryzene.domainZ) > 625.0D) {
					continue;
				}
				// Only the box moved to the destination is tested for collision, not the path
				// there.
				if (!pryzene.m_9236_().m_45756_(pryzene, pryzene.m_20191_().m_82383_(pos))) {
					continue;
				}
				dashDestination = dest;
				return true;
			}
			return false;
		}

		private void finishDash() {
			dashTicks = 0;
			dashDestination = null;
			pryzene.m_20256_(pryzene.m_20184_().m_82490_(0.18D));
			if (pryzene.m_9236_() instanceof ServerLevel level) {
				for (int i = 0; i < 14; i++) {
					level.m_8767_(new StarParticleOptions(auroraColor(i + pryzene.f_19797_), 0.28F),
							pryzene.m_20185_(), pryzene.m_20227_(0.55D), pryzene.m_20189_(), 1,
							0.45D, 0.65D, 0.45D, 0.10D);
				}
			}
		}

		private double getCombatCeilingY(LivingEntity target) {
			if (pryzene.isPhaseTwo() && pryzene.isDomainActive()) {
				// Inside the domain, the ceiling is a fixed 12.5 above the domain center and
				// ignores the terrain.
				return pryzene.domainY + 12.5D;
			}

			// Phase I: cap the height by the terrain under the target, falling back to the heightmap.
			double groundTop = findPhaseOneGroundTopAt(target.m_20185_(), target.m_20189_(),
					Mth.m_14107_(Math.max(target.m_20186_(), pryzene.m_20186_()) + 8.0D));
			// NaN means the scan found no solid block, so the heightmap is used instead.
			if (Double.isNaN(groundTop)) {
				groundTop = pryzene.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						Mth.m_14107_(target.m_20185_()), Mth.m_14107_(target.m_20189_()));
			}
			double groundCeiling = groundTop + LiveVariableController.get(pryzene, "hover_ground_ceiling_p1", (float) PHASE_ONE_MAX_HEIGHT_ABOVE_GROUND);
			// The lower of the two ceilings wins. With ground at 64 and the target at 66, that is
			// min(73, 71.5) = 71.5.
			return Math.min(groundCeiling, target.m_20186_() + LiveVariableController.get(pryzene, "hover_target_ceiling_p1", (float) PHASE_ONE_MAX_HEIGHT_ABOVE_TARGET));
		}

		private double findPhaseOneGroundTopAt(double worldX, double worldZ, int startY) {
			int x = Mth.m_14107_(worldX);
			int z = Mth.m_14107_(worldZ);
			BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
			int minY = pryzene.m_9236_().m_141937_();
			// Scan at most 128 blocks downward.
			int checks = 0;
			for (int y = startY; y >= minY && checks < 128; y--) {
				checks++;
				cursor.m_122178_(x, y, z);
				// The first block with a non-empty collision shape is taken as ground. Its top
				// face is one above its y.
				if (!pryzene.m_9236_().m_8055_(cursor).m_60812_(pryzene.m_9236_(), cursor).m_83281_()) {
					return y + 1.0D;
				}
			}
			return Double.NaN;
		}
	}

}

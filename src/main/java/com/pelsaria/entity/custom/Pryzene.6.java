package com.pelsaria.entity.custom;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Pryzene extends Monster implements LunarMob {
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_TRANSFORMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_SUPPORT_FIELD_AGE = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_TAMED_ASCENDANT = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_TAMED_TRANSFORMING = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_SUMMON_ANIMATION_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

	private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME_PHASE_ONE, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);

	private int attackCooldown = 85;
	private int voiceCooldownTicks;
	private boolean crystalHideSpawned;
	private int tamedCrystalTargetId = -1;
	private int tamedCrystalTapTicks;
	private int weakenedTicks;
	private int supportCombatTicks;
	private int tamedCombatExitTicks;
	private int supportFieldCooldown;
	private boolean emergencyUsedThisCombat;
	private long tamedRescueCooldownUntil;
	private int tamedAscendantGraceTicks;
	private boolean tamedDeathSupernovaPending;
	@Nullable private UUID pendingRescueOwnerUuid;

	/**
	 * Blasts a crystal that was not dealt with in time. Phase two widens the radius (15.5 vs 12),
	 * raises base damage (6.5 vs 5) and lengthens the fire (100 vs 80 ticks, level 1 vs 0).
	 */
	private void explodeFailedCrystal(ServerLevel level, AuroraCrystalHideCrystal crystal) {
		double cx = crystal.m_20185_();
		double cy = crystal.m_20227_(0.55D);
		double cz = crystal.m_20189_();
		double radius = isPhaseTwo() ? 15.5D : 12.0D;
		float damage = isPhaseTwo() ? 6.5F : 5.0F;
		level.m_6263_(null, cx, cy, cz, ModSounds.PRYZENE_CRYSTAL_EXPLOSION.get(), SoundSource.HOSTILE, isPhaseTwo() ? 0.46F : 0.52F, 0.96F + f_19796_.m_188501_() * 0.08F);

		int fragments = isPhaseTwo() ? 76 : 54;
		for (int i = 0; i < fragments; i++) {
			// y is uniform in [-1, 1] and yaw uniform around the circle, so the fragment
			// directions spread evenly over a sphere; max(0, ...) keeps rounding from giving a
			// negative root.
			double yaw = f_19796_.m_188500_() * Math.PI * 2.0D;
			double y = f_19796_.m_188500_() * 2.0D - 1.0D;
			double xz = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
			net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(Math.cos(yaw) * xz, y, Math.sin(yaw) * xz);
			double speed = (isPhaseTwo() ? 0.92D : 0.76D) + f_19796_.m_188500_() * (isPhaseTwo() ? 0.58D : 0.50D);
			net.minecraft.world.phys.Vec3 velocity = direction.m_82490_(speed);
			double inset = 0.12D + f_19796_.m_188500_() * 0.36D;
			net.minecraft.world.phys.Vec3 spawn = direction.m_82490_(inset);
			level.m_8767_(ModParticles.AURORA_CRYSTAL_FRAGMENT.get(), cx + spawn.f_82479_, cy + 0.30D + spawn.f_82480_, cz + spawn.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
		}

		level.m_8767_(new GlowParticleOptions(auroraColor(f_19797_ + crystal.m_19879_()), isPhaseTwo() ? 2.45F : 2.05F), cx, cy + 0.12D, cz, 1, 0.02D, 0.02D, 0.02D, 0.0D);
		level.m_8767_(ModParticles.AURORA_EXPLOSION.get(), cx, cy + 0.08D, cz, isPhaseTwo() ? 10 : 8, 0.82D, 0.68D, 0.82D, 0.14D);
		level.m_8767_(ModParticles.CRYSTAL_NEBULA_BURST.get(), cx, cy, cz, isPhaseTwo() ? 6 : 5, 0.72D, 0.56D, 0.72D, 0.08D);

		int rainbow = isPhaseTwo() ? 30 : 26;
		for (int i = 0; i < rainbow; i++) {
			double angle = Math.PI * 2.0D * i / rainbow;
			Vector3f color = auroraColor(i + crystal.m_19879_());
			level.m_8767_(new GlowParticleOptions(color, isPhaseTwo() ? 0.86F : 0.74F), cx + Math.cos(angle) * 0.34D, cy + 0.12D + (i % 4) * 0.10D, cz + Math.sin(angle) * 0.34D, 1, Math.cos(angle) * 0.32D, 0.12D + (i % 3) * 0.04D, Math.sin(angle) * 0.32D, 0.0D);
		}
		for (int i = 0; i < (isPhaseTwo() ? 28 : 24); i++) {
			level.m_8767_(new StarParticleOptions(auroraColor(i + crystal.m_19879_()), 0.36F), cx, cy + 0.18D, cz, 1, 0.92D, 0.78D, 0.92D, 0.22D);
		}

		// The box reaches 5 below and 10 above the crystal but is trimmed to a horizontal circle
		// by the distance check below. Height never lowers the damage.
		AABB area = new AABB(cx - radius, cy - 5.0D, cz - radius, cx + radius, cy + 10.0D, cz + radius);
		// Other Pryzene and this entity are never hit, so several bosses cannot chain-damage each
		// other.
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != this && !(entity instanceof Pryzene))) {
			if (isProtectedTamedAlly(target)) continue;
			if (target instanceof AbstractBorn guard && guard.isGuard() && guard.isGuardProtected(this)) continue;
			double dx = target.m_20185_() - cx;
			double dz = target.m_20189_() - cz;
			double distance = Math.sqrt(dx * dx + dz * dz);
			if (distance > radius) continue;
			// The scaled term falls from 1.16 at the centre to 0.82 at the edge. Example: radius
			// 12 at distance 6 gives 1.16 - 0.17 = 0.99, so 5 * 0.99 = 4.95 before
			// BossBalanceController.
			float damageAtEdge = damage * (float) Mth.m_14008_(1.16D - distance / radius * 0.34D, 0.80D, 1.06D);
			target.f_19802_ = 0;
			if (target.m_6469_(target.m_269291_().m_269333_(this), BossBalanceController.damage(this, getAttackState(), damageAtEdge))) {
				// Fire and knockback follow only a hit that landed; a blocked or cancelled hit
				// leaves the target unmoved.
				AuroraFireEffect.inflict(target, isPhaseTwo() ? 100 : 80, isPhaseTwo() ? 1 : 0, this);
				net.minecraft.world.phys.Vec3 away = target.m_20182_().m_82492_(cx, target.m_20186_(), cz);
				// A target almost exactly above the crystal has no horizontal direction to push
				// along, so it gets no push.
				if (away.m_165925_() > 1.0E-5D) {
					net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_().m_82490_(isPhaseTwo() ? 0.92D : 0.72D);
					target.m_5997_(push.f_82479_, 0.24D, push.f_82481_);
				}
			}
		}
	}

	/**
	 * Opens a 240-tick window for taming. It clears the crystal-hide flag and target, drops the
	 * boss music and collapses the domain before the boss presentation is re-synced.
	 */
	private void enterWeakenedTamingState() {
		weakenedTicks = 240;
		m_6842_(false);
		crystalHideSpawned = false;
		m_6710_(null);
		m_21573_().m_26573_();
		m_20331_(true);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
		collapseDomain(true);
		if (m_9236_() instanceof ServerLevel level) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.25F, 1.18F);
			level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + m_20206_() * 0.72D, m_20189_(), 8, 0.42D, 0.55D, 0.42D, 0.03D);
			for (int i = 0; i < 24; i++) {
				level.m_8767_(new StarParticleOptions(auroraColor(i), 0.4F), m_20185_(), m_20227_(0.55D), m_20189_(), 1, 0.55D, 0.8D, 0.55D, 0.12D);
			}
			// Only server players within 32 blocks of the bounding box get the ready message.
			for (ServerPlayer player : level.m_6443_(ServerPlayer.class, m_20191_().m_82400_(32.0D), candidate -> true)) {
				player.m_5661_(Component.m_237115_("message.pelsaria.pryzene_tame_ready").m_130940_(ChatFormatting.LIGHT_PURPLE), false);
			}
		}
		syncBossPresentation();
	}

	/**
	 * Resets to a phase-one pet with a 200 base value. The refill comes after that value is set,
	 * and every combat and ascension counter is cleared so nothing carries over from the boss
	 * fight.
	 */
	public void onTamedBy(Player player) {
		weakenedTicks = 0;
		m_20331_(false);
		m_6842_(false);
		collapseDomain(true);
		f_19804_.m_135381_(DATA_PHASE, 1);
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, false);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(200.0D);
		m_21153_(m_21233_());
		f_19804_.m_135381_(DATA_ATTACK, 0);
		f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
		bossEvent.m_8321_(false);
		m_6710_(null);
		attackCooldown = 60;
		supportCombatTicks = 0;
		tamedCombatExitTicks = 0;
		supportFieldCooldown = 0;
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, 0);
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_AGE, 0);
		emergencyUsedThisCombat = false;
		// Zero makes the first rescue available at once after taming.
		tamedRescueCooldownUntil = 0L;
		tamedAscendantGraceTicks = 0;
		tamedDeathSupernovaPending = false;
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		syncBossPresentation();
	}

	public boolean triggerTamedAscension(@Nullable Player rescuedOwner) {
		return beginTamedAscension(rescuedOwner, false);
	}

	/**
	 * Only the owner can trigger this. Unlike the emergency path it ignores and does not use up
	 * the once-per-combat limit, and it keeps at least 200 grace ticks.
	 */
	public boolean triggerRelicAscension(Player owner) {
		if (!LunarTaming.isOwner(this, owner)) return false;
		boolean started = beginTamedAscension(null, true);
		if (started) {
			tamedAscendantGraceTicks = Math.max(tamedAscendantGraceTicks, 200);
		}
		return started;
	}

	/**
	 * Fails if the entity is untamed, already ascendant or mid-transformation, or not on the
	 * server. A rescue is gated by a 48000-tick level-time cooldown. Any non-commanded start,
	 * rescue included, marks the emergency as used for this combat.
	 */
	private boolean beginTamedAscension(@Nullable Player rescuedOwner, boolean commanded) {
		if (!LunarTaming.isTamed(this) || isTamedAscendant() || isTamedTransforming()) return false;
		if (!(m_9236_() instanceof ServerLevel level)) return false;

		if (rescuedOwner != null) {
			if (level.m_46467_() < tamedRescueCooldownUntil) return false;
			// The cooldown starts before the transformation is set up, and it counts even if the
			// rescue is the first use this combat.
			tamedRescueCooldownUntil = level.m_46467_() + 48000L;
		} else if (!commanded && emergencyUsedThisCombat) {
			return false;
		}
		if (!commanded) emergencyUsedThisCombat = true;
		// The rescued player's UUID is kept so that completion can aim at that player's attacker
		// rather than the registered owner's.
		pendingRescueOwnerUuid = rescuedOwner != null ? rescuedOwner.m_20148_() : null;

		// Attack state 8 is the crystal-hide attack. Its owned crystals (within 64/34/64) and the
		// tap state are removed so none outlive the interrupted attack.
		if (getAttackState() == 8) {
			for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, m_20191_().m_82377_(64.0D, 34.0D, 64.0D), owned -> owned.isOwnedBy(this))) {
				crystal.m_146870_();
			}
			crystalHideSpawned = false;
			tamedCrystalTargetId = -1;
			tamedCrystalTapTicks = 0;
			f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
			f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
			m_6842_(false);
			m_20242_(false);
		}

		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, true);
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
		f_19804_.m_135381_(DATA_ATTACK, 6);
		// These 32-tick counts must match the 32 used to derive elapsed in
		// tickTamedTransformation.
		f_19804_.m_135381_(DATA_ATTACK_TICKS, 32);
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 32);
		f_19804_.m_135381_(DATA_SUPPORT_FIELD_TICKS, getSupportFieldTicks());
		supportCombatTicks = 0;
		supportFieldCooldown = 0;
		m_6710_(null);
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_20331_(true);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_TRANSFORM.get(), SoundSource.HOSTILE, 0.72F, 1.08F);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_PHASE2_START_ACCENT.get(), SoundSource.HOSTILE, 0.12F, 1.08F);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_DOMAIN.get(), SoundSource.HOSTILE, 1.34F, 1.08F);
		level.m_8767_(ModParticles.NEBULA_BURST.get(), m_20185_(), m_20227_(0.55D), m_20189_(), 14, 0.8D, 1.0D, 0.8D, 0.12D);
		if (rescuedOwner != null) {
			rescuedOwner.m_21153_(rescuedOwner.m_21233_());
			rescuedOwner.f_19802_ = Math.max(rescuedOwner.f_19802_, 30);
			if (rescuedOwner instanceof ServerPlayer player) showRealityRewriteMessage(player);
		}
		return true;
	}

	private void tickTamedTransformation(ServerLevel level) {
		// The first call gives remaining 31 and elapsed 1. Completion runs on the call that brings
		// remaining to 0, at elapsed 32.
		int remaining = getTransformationTicks() - 1;
		int elapsed = 32 - remaining;
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, Math.max(0, remaining));
		f_19804_.m_135381_(DATA_ATTACK_TICKS, Math.max(0, remaining));
		m_21573_().m_26573_();
		m_20242_(true);
		m_20256_(Vec3.f_82478_);

		// The effect intensifies over time: 4 stars at the start, 14 at elapsed 32. At that point
		// the ring reaches up to 0.55 + 2.34 = 2.89 out and the star size is 0.412.
		int count = 4 + elapsed / 3;
		for (int i = 0; i < count; i++) {
			double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
			double radius = 0.55D + f_19796_.m_188500_() * (0.90D + elapsed * 0.045D);
			Vector3f color = auroraColor(elapsed + i);
			level.m_8767_(new StarParticleOptions(color, 0.22F + elapsed * 0.006F), m_20185_() + Math.cos(angle) * radius, m_20227_(0.55D) + (f_19796_.m_188500_() - 0.5D) * 2.8D, m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.035D, 0.0D, 0.0D);
		}
		// Extra bursts fire at elapsed 8, 16, 24 and 32.
		if (elapsed % 8 == 0) {
			level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.60D), m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		if (remaining <= 0) {
			completeTamedAscension(level);
		}
	}

	/**
	 * Ends as phase two with a 320 base value. The refill comes after that value is set.
	 */
	private void completeTamedAscension(ServerLevel level) {
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, true);
		f_19804_.m_135381_(DATA_PHASE, 2);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(320.0D);
		m_21153_(m_21233_());
		f_19804_.m_135381_(DATA_ATTACK, 0);
		f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);
		f_19804_.m_135381_(DATA_TRANSFORMATION_TICKS, 0);
		f_19804_.m_135381_(DATA_SUMMON_ANIMATION_TICKS, 0);
		m_20331_(false);
		m_6842_(false);
		m_20242_(false);
		m_21557_(false);
		attackCooldown = 36;
		tamedAscendantGraceTicks = 0;
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);

		Player owner = null;
		if (pendingRescueOwnerUuid != null) {
			owner = level.m_7654_().m_6846_().m_11259_(pendingRescueOwnerUuid);
		}
		// Falls back to the registered owner when the rescued player is offline or none was
		// recorded.
		if (owner == null) owner = LunarTaming.getOwner(this);
		if (owner != null && owner.m_6084_() && !LunarTaming.isWandering(this)) {
			LivingEntity attacker = owner.m_21188_();
			if (attacker != null && attacker.m_6084_() && LunarTaming.isValidPetAttackTarget(this, attacker)) {
				m_6710_(attacker);
			}
		}
		// Cleared whether or not a target was found, so a later ascension cannot reuse a stale
		// rescue owner.
		pendingRescueOwnerUuid = null;

		// Set before the entry voice line plays, so another voice line cannot overlap it.
		voiceCooldownTicks = 45;
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PRYZENE_VOICE_ENTER_PHASE2.get(), voiceSource(), 1.04F, 1.0F);
		level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.6D), m_20189_(), 3, 0.0D, 0.0D, 0.0D, 0.0D);
		level.m_8767_(ModParticles.NEBULA_BURST.get(), m_20185_(), m_20227_(0.55D), m_20189_(), 26, 1.35D, 1.60D, 1.35D, 0.20D);
	}

	private void showRealityRewriteMessage(ServerPlayer player) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title = Component.m_237113_("Pryzene ").m_130938_(style -> style.m_131148_(teal).m_131136_(true))
				.m_7220_(Component.m_237113_("rewrites").m_130938_(style -> style.m_131148_(pink).m_131136_(true)));
		Component subtitle = Component.m_237113_("reality ").m_130938_(style -> style.m_131148_(pink))
				.m_7220_(Component.m_237113_("to save you!").m_130938_(style -> style.m_131148_(teal).m_131136_(true)));
		// The timing packet (fade in 4, stay 46, fade out 12 ticks) goes first so it applies to
		// the title and subtitle that follow.
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(4, 46, 12));
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(title));
		player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(subtitle));
	}

	/**
	 * Does nothing unless ascendant. A pet that is only transforming keeps that state.
	 */
	private void resetTamedAscension() {
		if (!isTamedAscendant()) return;
		f_19804_.m_135381_(DATA_TAMED_ASCENDANT, false);
		f_19804_.m_135381_(DATA_TAMED_TRANSFORMING, false);
		tamedAscendantGraceTicks = 0;
		f_19804_.m_135381_(DATA_PHASE, 1);
		if (m_21051_(Attributes.f_22276_) != null) m_21051_(Attributes.f_22276_).m_22100_(200.0D);
		// The base value drops from 320 to 200. Current health is capped to the new maximum
		// instead of being refilled.
		m_21153_(Math.min(m_21223_(), m_21233_()));
		f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
	}

}

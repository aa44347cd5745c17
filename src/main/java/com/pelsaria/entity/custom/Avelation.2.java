package com.pelsaria.entity.custom;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationCardField.CardPlane;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class Avelation extends Monster implements LunarMob {
	private static final Component BOSS_NAME = Component.m_237115_("bossbar.pelsaria.avelation");
	private static final Component BOSS_NAME_PHASE_TWO = Component.m_237115_("bossbar.pelsaria.avelation_phase_two");

	private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_DASH_TICKS =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_TARGET_ACQUIRE_TICKS =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_REACTION_TICKS =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_COMBAT_ACTIVE =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_MYSTERY_BOX_SUMMON =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_SERIAL =
			SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

	private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
	private boolean enrageTriggered;
	private boolean ultimateUsed;
	private int activeAttackProjectiles;
	private final Set<UUID> projectileUuids = new HashSet<>();
	private final Set<UUID> blindBoxSummons = new HashSet<>();
	private List<CardPlane> cachedCards = List.of();
	private int cachedCardSeed = Integer.MIN_VALUE;
	private int cachedCardShuffleSerial = Integer.MIN_VALUE;
	@Nullable private Vec3 cachedCardCenter;
	private boolean cachedCardUltimate;
	private boolean cachedCardEnraged;
	private double[] cachedCardGroundY = new double[0];
	private boolean mysteryHealthUsed;
	private boolean mysteryHarmUsed;
	private int weakenedTicks;
	private boolean pendingWeakenAfterUltimate;

	private void debugSpawnMouth(@Nullable LivingEntity target) {
		// Skipped during the ultimate and on any level that is not a ServerLevel.
		if (!(this.m_9236_() instanceof ServerLevel level) || isUltimateActive()) {
			return;
		}
		Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor();
		double ground = groundY(level, center.f_82479_, center.f_82481_);
		com.pelsaria.entity.avelation.AvelationMouth mouth = ModEntities.AVELATION_MOUTH.get().m_20615_(level);
		if (mouth == null) {
			return;
		}
		// The 0.035 lift places the mouth just above the ground surface at the target, or at the
		// attack anchor without a live target.
		mouth.m_7678_(center.f_82479_, ground + 0.035, center.f_82481_, 0.0F, 0.0F);
		if (target != null && target.m_6084_()) {
			mouth.configure(this, target);
		} else {
			mouth.configure(this);
		}
		level.m_7967_(mouth);
	}

	/** Debug entry that ends any attack, clears clones and cards, resets fight state and disables the AI. */
	public void debugEnterControlMode() {
		// An attack in progress is finished before clones and cards are cleared and the synced
		// timers are zeroed.
		if (getAttackState() != 0) {
			finishAttack();
		}
		if (this.m_9236_() instanceof ServerLevel level) {
			cleanupClones(level);
		}
		clearCardField();
		f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
		f_19804_.m_135381_(DATA_DASH_TICKS, 0);
		f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, 0);
		f_19804_.m_135381_(DATA_REACTION_TICKS, 0);
		f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
		m_6842_(false);
		m_6710_(null);
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_21557_(true);
	}

    /**
     * Returns the cached card layout, rebuilding it when the seed, shuffle serial, center or phase changes.
     */
	public List<CardPlane> getCardPlanes() {
		int seed = getCardSeed();
		int shuffleSerial = getCardShuffleSerial();
		Vec3 center = getCardCenter();
		boolean ultimate = isUltimateActive();
		boolean phaseTwo = isEnraged() && !ultimate;
		int layoutSeed = cardLayoutSeed(seed);
		if (cachedCards.isEmpty()
				|| cachedCardSeed != layoutSeed
				|| cachedCardShuffleSerial != shuffleSerial
				|| cachedCardCenter == null
				|| cachedCardCenter.m_82557_(center) > 1.0E-6
				|| cachedCardUltimate != ultimate
				|| cachedCardEnraged != phaseTwo) {
			// Ultimate uses 20 cards, phase two 24, and otherwise 8.
			int cardCount = ultimate ? 20 : phaseTwo ? 24 : 8;
			List<CardPlane> base = AvelationCardField.generate(layoutSeed, center, cardCount, ultimate, phaseTwo);
			cachedCards = clampCardsAboveTerrain(shuffledCardLayout(base, shuffleSerial, seed));
			cachedCardSeed = layoutSeed;
			cachedCardShuffleSerial = shuffleSerial;
			cachedCardCenter = center;
			cachedCardUltimate = ultimate;
			cachedCardEnraged = phaseTwo;
			cachedCardGroundY = new double[cachedCards.size()];
			// NaN marks "not yet sampled" for getCardGroundY. The array is resized to match each
			// new layout.
			java.util.Arrays.fill(cachedCardGroundY, Double.NaN);
		}
		return cachedCards;
	}

    /** Rebuilds the layout as it was before the most recent shuffle. */
	public List<CardPlane> getPreviousCardPlanes() {
		int serial = getCardShuffleSerial();
		// With no shuffle yet there is no previous layout, so the current one is returned. The
		// rebuilt list is not cached.
		if (serial <= 0) {
			return getCardPlanes();
		}
		boolean ultimate = isUltimateActive();
		boolean phaseTwo = isEnraged() && !ultimate;
		int cardCount = ultimate ? 20 : phaseTwo ? 24 : 8;
		Vec3 center = getCardCenter();
		List<CardPlane> base = AvelationCardField.generate(cardLayoutSeed(getCardSeed()), center, cardCount, ultimate, phaseTwo);
		return clampCardsAboveTerrain(shuffledCardLayout(base, serial - 1, getCardSeed()));
	}

	/** Applies one seeded slot permutation per shuffle round, then jitters each card's pose at its new slot. */
	private static List<CardPlane> shuffledCardLayout(List<CardPlane> source, int shuffleSerial, int baseSeed) {
		if (shuffleSerial <= 0 || source.isEmpty()) {
			return source;
		}
		int[] destinationSlots = new int[source.size()];
		for (int i = 0; i < destinationSlots.length; i++) {
			destinationSlots[i] = i;
		}
		for (int round = 1; round <= shuffleSerial; round++) {
			int[] nextSlot = new int[source.size()];
			for (int i = 0; i < nextSlot.length; i++) {
				nextSlot[i] = i;
			}
			// Seeded from the base seed and the round number only, so the same synced seed and
			// serial always give the same permutation.
			Random permutation = new Random(0xD1B54A32D192ED03L ^ ((long)baseSeed * -7046029254386353131L)
					^ ((long)round * -7723592293110705685L));
			// Each round picks j from [0, i), never i itself, so that round's permutation is a
			// single cycle and every card leaves its slot in that round.
			for (int i = nextSlot.length - 1; i > 0; i--) {
				int j = permutation.nextInt(i);
				int swap = nextSlot[i];
				nextSlot[i] = nextSlot[j];
				nextSlot[j] = swap;
			}
			// Composes this round onto the previous rounds. Replaying every round from 1 makes the
			// result depend only on the serial, which is what lets getPreviousCardPlanes rebuild
			// serial - 1. The cost grows linearly with the serial.
			for (int i = 0; i < destinationSlots.length; i++) {
				destinationSlots[i] = nextSlot[destinationSlots[i]];
			}
		}
		ArrayList<CardPlane> moved = new ArrayList<>(source.size());
		for (int cardIndex = 0; cardIndex < source.size(); cardIndex++) {
			CardPlane card = source.get(cardIndex);
			CardPlane destination = source.get(destinationSlots[cardIndex]);
			// The jitter seed mixes the base seed, serial and card index, so each card's offset is
			// fixed for a given shuffle but changes on the next one.
			long mix = 0x9E3779B97F4A7C15L
					^ ((long)baseSeed * -4658895280553007687L)
					^ ((long)shuffleSerial * -7723592293110705685L)
					^ ((long)card.index() * 7146057691288625177L);
			Random random = new Random(mix);
            // Offsets span ±0.95 on x and z and ±0.675 on y around the destination center.
            Vec3 offset = new Vec3(
					(random.nextDouble() - 0.5) * 1.9,
					(random.nextDouble() - 0.5) * 1.35,
					(random.nextDouble() - 0.5) * 1.9
			);
			// Yaw moves up to ±35 degrees, pitch ±22 clamped to [-74, 74], and roll ±50.
			float yaw = destination.yaw() + (random.nextFloat() - 0.5F) * 70.0F;
			float pitch = Mth.m_14036_(destination.pitch() + (random.nextFloat() - 0.5F) * 44.0F, -74.0F, 74.0F);
			float roll = destination.roll() + (random.nextFloat() - 0.5F) * 100.0F;
			// The card keeps its own identity (index, suit) but takes the destination slot's
			// center and the jittered pose.
			moved.add(AvelationCardField.withPose(card, destination.center().m_82549_(offset), yaw, pitch, roll));
		}
		return moved;
	}

	/** Lifts cards so they stay above both the terrain height and the field center. */
	private List<CardPlane> clampCardsAboveTerrain(List<CardPlane> source) {
		if (source.isEmpty()) {
			return source;
		}
		ArrayList<CardPlane> clamped = new ArrayList<>(source.size());
		Vec3 fieldCenter = getCardCenter();
		for (CardPlane card : source) {
			double ground = this.m_9236_().m_6924_(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					Mth.m_14107_(card.center().f_82479_),
					Mth.m_14107_(card.center().f_82481_)
			);
			// Approximate vertical half-height of the tilted card. For example, right.y = 0 and
			// up.y = 1 give 1.02. With ground 64 and a center at 62, the card must sit at 65.16 or
			// higher.
			double verticalExtent = Math.abs(card.right().f_82480_) * 0.72
					+ Math.abs(card.up().f_82480_) * 1.02;
			// The card is kept above whichever is higher, the terrain or the field center, plus a
			// 0.14 margin.
			double minimumY = Math.max(ground + verticalExtent + 0.14, fieldCenter.f_82480_ + verticalExtent + 0.14);
			if (card.center().f_82480_ >= minimumY) {
				clamped.add(card);
			} else {
				clamped.add(AvelationCardField.withPose(
						card,
						new Vec3(card.center().f_82479_, minimumY, card.center().f_82481_),
						card.yaw(),
						card.pitch(),
						card.roll()
				));
			}
		}
		return clamped;
	}

	private static int cardLayoutSeed(int baseSeed) {
		// XOR keeps the layout seed distinct from the raw seed that drives the shuffle
		// permutations.
		return baseSeed ^ 0x6d2b79f5;
	}

	private void syncBossPresentation() {
		bossEvent.m_6456_(isEnraged() ? BOSS_NAME_PHASE_TWO : BOSS_NAME);
		// Treating max health as at least 1 keeps the progress division defined.
		float max = Math.max(1.0F, m_21233_());
		float health = Mth.m_14036_(m_21223_(), 0.0F, max);
		bossEvent.m_142711_(Mth.m_14036_(health / max, 0.0F, 1.0F));
		// The bar is hidden for mystery box summons, tamed mobs and while weakened.
		bossEvent.m_8321_(m_6084_() && !isMysteryBoxSummon() && !LunarTaming.isTamed(this) && weakenedTicks <= 0);
	}

	/** Center of the card at the given (wrapped) index, or null when no card field is active. */
	@Nullable
	public Vec3 getCardTargetPoint(int index) {
		if (!hasActiveCardField()) {
			return null;
		}
		List<CardPlane> cards = getCardPlanes();
		if (cards.isEmpty()) {
			return null;
		}
		return cards.get(Math.floorMod(index, cards.size())).center();
	}

	public double getCardGroundY(CardPlane card) {
		// Rebuilds the layout first so the ground cache matches the current card list. An index
		// outside that range falls back to an uncached height lookup.
		getCardPlanes();
		int index = card.index();
		if (index >= 0 && index < cachedCardGroundY.length) {
			double ground = cachedCardGroundY[index];
			if (Double.isNaN(ground)) {
				ground = this.m_9236_().m_6924_(
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						Mth.m_14107_(card.center().f_82479_),
						Mth.m_14107_(card.center().f_82481_)
				);
				cachedCardGroundY[index] = ground;
			}
			return ground;
		}
		return this.m_9236_().m_6924_(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Mth.m_14107_(card.center().f_82479_),
				Mth.m_14107_(card.center().f_82481_)
		);
	}

	private void invalidateCardCache() {
		// Integer.MIN_VALUE sentinels make the next getCardPlanes call rebuild.
		cachedCards = List.of();
		cachedCardSeed = Integer.MIN_VALUE;
		cachedCardShuffleSerial = Integer.MIN_VALUE;
		cachedCardCenter = null;
		cachedCardUltimate = false;
		cachedCardEnraged = false;
		cachedCardGroundY = new double[0];
	}

	/** Reflects a projectile's movement off the active card field, or returns null without a field or hit. */
	@Nullable
	public AvelationCardField.Reflection reflectOnCards(Vec3 from, Vec3 to, Vec3 velocity) {
		if (!hasActiveCardField()) {
			return null;
		}
		// Only rebuilds when the list is empty. Otherwise the list from the last getCardPlanes
		// call is used as is.
		if (cachedCards.isEmpty()) {
			cachedCards = getCardPlanes();
		}
		return AvelationCardField.reflect(cachedCards, from, to, velocity);
	}

	public void onCardBounce(CardPlane card, Vec3 point, int projectileKind) {
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// Only kind 0 projectiles bouncing during attack state 1 start a shuffle. Every bounce
		// still plays sound and particles.
		if (projectileKind == 0 && getAttackState() == 1) {
			triggerCardShuffle();
		}
		level.m_6263_(
				null,
				point.f_82479_,
				point.f_82480_,
				point.f_82481_,
				ModSounds.AVELATION_SFX_BALL_BOUNCE.get(),
				SoundSource.HOSTILE,
				projectileKind == 0 ? 0.78F : 0.65F,
				projectileKind == 0 ? 1.12F : 1.2F
		);
		for (int i = 0; i < 8; i++) {
			level.m_8767_(new StarParticleOptions((i & 1) == 0 ? red() : black(), 0.13F), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.22, 0.22, 0.22, 0.08);
		}
		AvelationVfx.ring(level, point, projectileKind == 0 ? 0.82 : 0.58, projectileKind == 0 ? 12 : 8, f_19797_ * 0.21, projectileKind == 0 ? 0.15F : 0.11F);
		if (projectileKind == 0) {
			AvelationVfx.radialBurst(level, point, 10, 0.22, 0.13F, card.index());
		}
		net.minecraft.core.particles.SimpleParticleType suitParticle = switch (card.suit()) {
			case HEART -> ModParticles.AVELATION_HEART.get();
			case DIAMOND -> ModParticles.AVELATION_DIAMOND.get();
			case CLUB -> ModParticles.AVELATION_CLUB.get();
			case SPADE -> ModParticles.AVELATION_SPADE.get();
		};
		level.m_8767_(suitParticle, point.f_82479_, point.f_82480_, point.f_82481_, 7, 0.22, 0.22, 0.22, 0.06);
	}

	private void triggerCardShuffle() {
		// Only one shuffle runs at a time, and none starts while the field is collapsing.
		if (!hasActiveCardField() || getCardCollapseAge() > 0 || getCardShuffleTicks() > 0) {
			return;
		}
		f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, 18);
		// Bumping the serial changes the layout. The cache is dropped so the next read reshuffles.
		f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, f_19804_.m_135370_(DATA_CARD_SHUFFLE_SERIAL) + 1);
		invalidateCardCache();
	}

	public void onOwnedProjectileFinished(UUID uuid) {
		// Decrements only for tracked UUIDs, so finishing the same projectile twice cannot lower
		// the count twice. The count never goes below zero.
		if (projectileUuids.remove(uuid)) {
			activeAttackProjectiles = Math.max(0, activeAttackProjectiles - 1);
		}
	}

	public void trackBlindBoxSummon(UUID uuid) {
		blindBoxSummons.add(uuid);
	}

	public boolean triggerRelicTransformation(Player owner) {
		if (!(this.m_9236_() instanceof ServerLevel)
				|| !LunarTaming.isTamed(this)
				|| !LunarTaming.isOwner(this, owner)
				|| isMysteryBoxSummon()
				|| isEnraged()) {
			return false;
		}
		if (getAttackState() != 0) {
			finishAttack();
		}
		enrageTriggered = true;
		// Entering phase two this way allows the ultimate to be used again.
		ultimateUsed = false;
		pendingWeakenAfterUltimate = false;
		f_19804_.m_135381_(DATA_ENRAGED, true);
		applyPhaseTwoStats(true);
		startAttack(8, m_5448_());
		return true;
	}

	public boolean triggerRelicChaosTheater(Player owner) {
		if (!(this.m_9236_() instanceof ServerLevel level)
				|| !LunarTaming.isTamed(this)
				|| !LunarTaming.isOwner(this, owner)
				|| isMysteryBoxSummon()
				|| !isEnraged()
				|| isUltimateActive()) {
			return false;
		}
		LivingEntity target = m_5448_();
		// Target fallback order is the current target, then two entities taken from the owner,
		// then the living entity nearest the owner within 32 blocks. Each candidate must pass
		// m_6779_. Target can still be null here.
		if (target == null || !m_6779_(target)) {
			target = owner.m_21188_();
		}
		if (target == null || !m_6779_(target)) {
			target = owner.m_21214_();
		}
		if (target == null || !m_6779_(target)) {
			target = level.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(32.0), living -> living.m_6084_()
					&& living != owner
					&& m_6779_(living)).stream().min(Comparator.comparingDouble(owner::m_20280_)).orElse(null);
		}
		if (getAttackState() != 0) {
			finishAttack();
		}
		// Marks the ultimate as used before starting attack 9.
		ultimateUsed = true;
		startAttack(9, target);
		return true;
	}

	public void markMysteryBoxSummon() {
		f_19804_.m_135381_(DATA_MYSTERY_BOX_SUMMON, true);
		enrageTriggered = false;
		// Mystery box summons start with the ultimate marked used, phase two off and 20 max
		// health, and their boss bar is hidden.
		ultimateUsed = true;
		f_19804_.m_135381_(DATA_ENRAGED, false);
		f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
		f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
		f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
		bossEvent.m_8321_(false);
		AttributeInstance hp = m_21051_(Attributes.f_22276_);
		if (hp != null) {
			hp.m_22100_(20.0);
		}
		m_21153_(20.0F);
		f_21364_ = 0;
	}

	/**
	 * Each potion kind can be claimed only once. Later claims of that kind return false.
	 */
	public boolean claimMysteryPotion(boolean healing) {
		if (healing) {
			if (mysteryHealthUsed) {
				return false;
			}
			mysteryHealthUsed = true;
			return true;
		}
		if (mysteryHarmUsed) {
			return false;
		}
		mysteryHarmUsed = true;
		return true;
	}

	public void onScytheDodged() {
		f_19804_.m_135381_(DATA_REACTION_TICKS, 18);
	}
}

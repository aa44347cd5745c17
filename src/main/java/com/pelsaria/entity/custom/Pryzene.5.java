package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_TAMED_CRYSTAL_TAP = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CRYSTAL_ESCAPE_TICKS = SynchedEntityData.m_135353_(Pryzene.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 85;
    private boolean attackEventFired;

    private double domainX;
    private double domainY;
    private double domainZ;

    private boolean crystalHideSpawned;

    private int tamedCrystalTargetId = -1;
    private int tamedCrystalTapTicks;

    private void tickBossCrystalFailureDance(ServerLevel level, @Nullable LivingEntity combatTarget) {
        this.m_21573_().m_26573_();
        this.m_6842_(false);
        this.m_20242_(true);

        // Only crystals this boss owns, inside a box grown 58 blocks sideways and 30 up and down,
        // count for the dance. An empty list ends the dance at once.
        List<AuroraCrystalHideCrystal> crystals = level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(58.0D, 30.0D, 58.0D),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)
        );

        if (crystals.isEmpty()) {
            finishBossCrystalFailureDance(level);
            return;
        }

        AuroraCrystalHideCrystal crystal = null;

        // Keep the crystal picked on an earlier tick while it still passes both checks, so the
        // boss doesn't switch targets halfway there.
        if (this.tamedCrystalTargetId >= 0) {
            Entity current = level.m_6815_(this.tamedCrystalTargetId);

            if (current instanceof AuroraCrystalHideCrystal candidate
                    && candidate.m_6084_()
                    && candidate.isOwnedBy(this)) {
                crystal = candidate;
            }
        }

        // Otherwise take the nearest owned crystal and restart the tap count, so a stale tap value
        // from the old target can't carry over.
        if (crystal == null) {
            crystal = crystals.stream()
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(null);

            if (crystal == null) {
                finishBossCrystalFailureDance(level);
                return;
            }

            this.tamedCrystalTargetId = crystal.m_19879_();
            this.tamedCrystalTapTicks = 0;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        }

        Vec3 crystalCenter = crystal.m_20182_().m_82520_(0.0D, 0.72D, 0.0D);
        Vec3 selfCenter = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.56D, 0.0D);
        Vec3 toCrystal = crystalCenter.m_82546_(selfCenter);

        double distance = toCrystal.m_82553_();

        this.m_21563_().m_24950_(
                crystal.m_20185_(),
                crystal.m_20227_(0.65D),
                crystal.m_20189_(),
                95.0F,
                75.0F
        );

        // While tapping, keep pushing into the crystal; it shatters once the tap runs out.
        if (this.tamedCrystalTapTicks > 0) {
            this.tamedCrystalTapTicks--;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, this.tamedCrystalTapTicks);

            this.m_20256_(toCrystal.m_82490_(0.16D));

            // The crystal is exploded only if it still passes m_6084_ when the tap runs out.
            // Clearing the target id makes the next tick choose the nearest remaining crystal.
            if (this.tamedCrystalTapTicks <= 0 && crystal.m_6084_()) {
                explodeFailedCrystal(level, crystal);
                crystal.m_146870_();
                this.tamedCrystalTargetId = -1;
                this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.14D, 0.0D));
            }

            return;
        }

        // Within 1.65 blocks, brake to 22% of the current speed and start a two-tick tap. Tap 2
        // pushes on the next tick and drops to 1. Tap 1 drops to 0 on the tick after, and the
        // crystal shatters.
        if (distance <= 1.65D) {
            this.tamedCrystalTapTicks = 2;
            this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 2);
            this.m_20256_(this.m_20184_().m_82490_(0.22D));
            return;
        }

        // Guard against dividing by a near-zero distance when the boss already sits on the
        // crystal's centre point.
        Vec3 direction = distance > 0.0001D
                ? toCrystal.m_82490_(1.0D / distance)
                : Vec3.f_82478_;

        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        // (-z, 0, x) is the heading turned 90 degrees. It is used for side-to-side weaving. When
        // the heading is straight up or down, it falls back to +X.
        Vec3 side = horizontal.m_82556_() > 0.0001D
                ? new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_()
                : new Vec3(1.0D, 0.0D, 0.0D);

        // Wiggle swings 0.20 blocks sideways, with a period of about 2π/0.38 ≈ 16.5 ticks. Lift
        // swings 0.075 blocks, about every 20.3 ticks. The entity ids offset the phases.
        double wiggle = Math.sin((this.f_19797_ + this.m_19879_()) * 0.38D) * 0.20D;
        double lift = Math.sin((this.f_19797_ + crystal.m_19879_()) * 0.31D) * 0.075D;
        double speed = this.isPhaseTwo() ? 1.92D : 1.62D;

        Vec3 desired = direction.m_82490_(speed)
                .m_82549_(side.m_82490_(wiggle))
                .m_82520_(0.0D, lift, 0.0D);

        // Keeps 14% of the old velocity and adds 86% of the desired one. Speed therefore settles
        // at the desired value. Starting from rest in phase one, the first tick gives about 0.86 ×
        // 1.62 ≈ 1.39 forward.
        this.m_20256_(this.m_20184_().m_82490_(0.14D).m_82549_(desired.m_82490_(0.86D)));

        level.m_8767_(
                new StarParticleOptions(auroraColor(this.f_19797_ + crystal.getVariant()), 0.17F),
                this.m_20185_(),
                this.m_20227_(0.48D),
                this.m_20189_(),
                2,
                0.20D,
                0.28D,
                0.20D,
                0.025D
        );
    }

    /**
     * This box is larger than the 58/30 search box, so crystals just outside the dance range are
     * also exploded. All synced attack state is zeroed before the cooldown is set.
     */
    private void finishBossCrystalFailureDance(ServerLevel level) {
        for (AuroraCrystalHideCrystal crystal : level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(64.0D, 34.0D, 64.0D),
                crystal -> crystal.m_6084_() && crystal.isOwnedBy(this)
        )) {
            explodeFailedCrystal(level, crystal);
            crystal.m_146870_();
        }

        this.crystalHideSpawned = false;
        this.tamedCrystalTargetId = -1;
        this.tamedCrystalTapTicks = 0;

        this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.attackEventFired = false;
        this.attackCooldown = BossBalanceController.cooldown(this, 8, this.isPhaseTwo() ? 72 : 82);
    }

    /**
     * The field centres on the combat target if one is given and passes m_6084_, then on the
     * owner, then on the boss itself.
     */
    private void spawnTamedCrystalField(ServerLevel level, @Nullable LivingEntity combatTarget) {
        Player owner = LunarTaming.getOwner(this);
        LivingEntity centerEntity = combatTarget != null && combatTarget.m_6084_() ? combatTarget : owner;

        double cx = centerEntity != null ? centerEntity.m_20185_() : this.m_20185_();
        double cz = centerEntity != null ? centerEntity.m_20189_() : this.m_20189_();
        double baseY = centerEntity != null ? centerEntity.m_20186_() + 0.75D : this.m_20186_() + 0.75D;

        int count = this.isPhaseTwo() ? 12 : 8;

        double minRadius = this.isPhaseTwo() ? 4.5D : 3.8D;
        double maxRadius = this.isPhaseTwo() ? 12.5D : 9.5D;

        SoundSource source = voiceSource();
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON1.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON2.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON3.get(), source, 0.74F, 1.06F);
        level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON4.get(), source, 0.74F, 1.06F);

        for (int i = 0; i < count; i++) {
            AuroraCrystalHideCrystal crystal = ModEntities.AURORA_CRYSTAL_HIDE_CRYSTAL.get().m_20615_(level);

            // When the factory returns null, that slot is skipped, so fewer than count crystals
            // can appear.
            if (crystal == null) {
                continue;
            }

            // Slots are 2π/count apart, and each gets up to 0.38 rad of jitter. With 8 crystals
            // the spacing is 0.785 rad, and with 12 it is 0.524 rad. Both exceed the jitter, so
            // neighbours never swap slots.
            double angle = (Math.PI * 2.0D * i / count) + this.f_19796_.m_188500_() * 0.38D;
            double radius = minRadius + this.f_19796_.m_188500_() * (maxRadius - minRadius);
            double y = baseY - 0.55D + this.f_19796_.m_188500_() * (this.isPhaseTwo() ? 7.5D : 6.25D);

            crystal.m_7678_(
                    cx + Math.cos(angle) * radius,
                    y,
                    cz + Math.sin(angle) * radius,
                    this.f_19796_.m_188501_() * 360.0F,
                    0.0F
            );

            crystal.configure(this, false, this.f_19796_.m_188503_(6));
            level.m_7967_(crystal);
        }
    }

    /**
     * Owned crystals are removed here without any explosion, whatever their state. Star particles
     * play only when the dance was completed.
     */
    private void finishTamedCrystalDance(ServerLevel level, boolean completed) {
        for (AuroraCrystalHideCrystal crystal : level.m_6443_(
                AuroraCrystalHideCrystal.class,
                this.m_20191_().m_82377_(48.0D, 22.0D, 48.0D),
                crystal -> crystal.isOwnedBy(this)
        )) {
            crystal.m_146870_();
        }

        this.crystalHideSpawned = false;
        this.tamedCrystalTargetId = -1;
        this.tamedCrystalTapTicks = 0;

        this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_20242_(false);
        this.attackEventFired = false;
        this.attackCooldown = BossBalanceController.cooldown(this, 8, this.isPhaseTwo() ? 68 : 80);

        if (completed) {
            level.m_8767_(
                    new StarParticleOptions(auroraColor(this.f_19797_), 0.20F),
                    this.m_20185_(),
                    this.m_20227_(0.55D),
                    this.m_20189_(),
                    8,
                    0.50D,
                    0.55D,
                    0.50D,
                    0.04D
            );
        }
    }



	private void spawnCrystalHideField(ServerLevel level) {
        // Spawning is skipped if owned crystals already exist, so a repeated call can't stack a
        // second field.
        if (hasOwnedCrystalHideCrystals(level)) {
            return;
        }

		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON1.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON2.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON3.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		level.m_6263_(null, this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUMMON4.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

		int count = this.isPhaseTwo() ? 18 : 10;
		// In phase two with the domain active, the field centres on the stored domain point,
		// raised 2.2 blocks. Otherwise it centres on the boss.
		double cx = this.isPhaseTwo() && this.isDomainActive() ? this.domainX : this.m_20185_();
		double cz = this.isPhaseTwo() && this.isDomainActive() ? this.domainZ : this.m_20189_();
		double baseY = this.isPhaseTwo() && this.isDomainActive() ? this.domainY + 2.2D : this.m_20186_() + 0.5D;
		double minRadius = this.isPhaseTwo() ? 7.0D : 5.0D;
		double maxRadius = this.isPhaseTwo() ? 19.5D : 12.5D;

		for (int i = 0; i < count; i++) {
			AuroraCrystalHideCrystal crystal = ModEntities.AURORA_CRYSTAL_HIDE_CRYSTAL.get().m_20615_(level);

			if (crystal == null) {
				continue;
			}

			// Spacing is 0.628 rad for 10 crystals and 0.349 rad for 18. Both exceed the 0.30 rad
			// jitter, so neighbours keep their order.
			double angle = (Math.PI * 2.0D * i / count) + this.f_19796_.m_188500_() * 0.30D;
			double radius = minRadius + this.f_19796_.m_188500_() * (maxRadius - minRadius);
			// Heights span baseY - 0.4 to baseY + 6.6 in phase one, and baseY - 1.8 to baseY + 9.0
			// in phase two.
			double y = baseY - (this.isPhaseTwo() ? 1.8D : 0.4D) + this.f_19796_.m_188500_() * (this.isPhaseTwo() ? 10.8D : 7.0D);
			double destinationX = cx + Math.cos(angle) * radius;
			double destinationZ = cz + Math.sin(angle) * radius;

			// Crystals start at the boss and fly out to their spot in the field.
			crystal.m_7678_(this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), this.f_19796_.m_188501_() * 360.0F, 0.0F);
			crystal.configure(this, false, this.f_19796_.m_188503_(6));
			crystal.deployTo(destinationX, y, destinationZ);
			level.m_7967_(crystal);
		}

	}

	public void resolveCrystalHide(boolean found) {
		this.resolveCrystalHide(found, null);
	}

	/**
	 * Passing the crystal lets the boss reappear at that crystal instead of where it stood.
	 */
	public void resolveCrystalHideFrom(AuroraCrystalHideCrystal finalCrystal) {
		this.resolveCrystalHide(true, finalCrystal);
	}

	private void resolveCrystalHide(boolean found, @Nullable AuroraCrystalHideCrystal foundCrystal) {
		// Runs only on the server, and only while the hide is active.
		if (!(this.m_9236_() instanceof ServerLevel level) || !this.isCrystalHideActive()) {
			return;
		}

		this.m_6842_(false);
		if (found) {
			this.crystalHideSpawned = false;
		}

		if (found && foundCrystal != null) {
			// The boss is placed so that 42% of its height sits below the crystal's y.
			double emergeY = foundCrystal.m_20186_() - this.m_20206_() * 0.42D;
			this.m_6021_(foundCrystal.m_20185_(), emergeY, foundCrystal.m_20189_());
			this.m_20256_(Vec3.f_82478_);
		}

		if (found) {
			this.discardCrystalHideCrystals(level, false);
                showCrystalOutcomeMessage(level, true);

			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PRYZENE_CRYSTAL_SUCCESS.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			// Success costs 10% of max health but never drops below 1, so it can't kill. For
			// example, with max 400 and 30 current health, the result is 1.
			float loss = this.m_21233_() * 0.1F;
			this.m_21153_(Math.max(1.0F, this.m_21223_() - loss));
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144050_, SoundSource.HOSTILE, 1.35F, 1.22F);

			for (int i = 0; i < 40; i++) {
				level.m_8767_(new GlowParticleOptions(auroraColor(i + this.f_19797_), 0.92F), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 1, 0.75D, 1.0D, 0.75D, 0.18D);
			}

			// Success marks escape with 60 ticks and staggers for 60 attack ticks.
			this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, 60);
			int staggerTicks = 60;
			this.f_19804_.m_135381_(DATA_ATTACK_TICKS, staggerTicks);
			this.m_20331_(false);
			this.m_20242_(false);
			this.m_20256_(Vec3.f_82478_);
			this.attackEventFired = true;
			this.syncBossPresentation();
			return;

		}

		this.m_20331_(false);
		showCrystalOutcomeMessage(level, false);
		// On failure the boss heals 5% of max health. Escape ticks are set to -1 to tell failure
		// apart from success (60). The victory animation holds 105 ticks, or 150 in phase two.
		this.m_5634_(this.m_21233_() * 0.05F);
		level.m_8767_((SimpleParticleType) ModParticles.NEBULA_BURST.get(), this.m_20185_(), this.m_20227_(0.55D), this.m_20189_(), 18, 1.5D, 1.2D, 1.5D, 0.2D);
		this.f_19804_.m_135381_(DATA_CRYSTAL_ESCAPE_TICKS, -1);
		int victoryTicks = this.isPhaseTwo() ? 150 : 105;
		this.f_19804_.m_135381_(DATA_ATTACK_TICKS, victoryTicks);
		this.tamedCrystalTargetId = -1;
		this.tamedCrystalTapTicks = 0;
		this.f_19804_.m_135381_(DATA_TAMED_CRYSTAL_TAP, 0);
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		this.attackEventFired = true;
		this.syncBossPresentation();

	}

	private void showCrystalStartMessage(ServerLevel level) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title = Component.m_237113_("Stop ").m_130938_(style -> style.m_131148_(teal).m_131136_(true))
				.m_7220_(Component.m_237113_("Pryzene").m_130938_(style -> style.m_131148_(pink).m_131136_(true)));
		Component subtitle = Component.m_237113_("Destroy every crystal!").m_130938_(style -> style.m_131148_(pink));

		for (ServerPlayer player : level.m_6907_()) {
			// Only players within 72 blocks horizontally get the start title, at any height. The
			// outcome title instead uses an 80 × 32 box.
			if (player.m_6084_() && !player.m_5833_() && horizontalDistanceSqr(player.m_20185_(), player.m_20189_(), this.m_20185_(), this.m_20189_()) <= 72.0D * 72.0D) {
				player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
				player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
				player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
			}
		}
	}

	private void showCrystalOutcomeMessage(ServerLevel level, boolean found) {
		TextColor teal = TextColor.m_131266_(0x63F4E5);
		TextColor pink = TextColor.m_131266_(0xFF67D8);
		Component title;
		Component subtitle;
                if (found) {
                        title = Component.m_237113_("Pryzene stunned!").m_130938_(style -> style.m_131148_(teal).m_131136_(true));
                        subtitle = Component.m_237113_("The final crystal shattered \u2014 ").m_130938_(style -> style.m_131148_(pink))
                                        .m_7220_(Component.m_237113_("strike now!").m_130938_(style -> style.m_131148_(teal)));
                } else {
                        title = Component.m_237113_("Too late!").m_130938_(style -> style.m_131148_(pink).m_131136_(true));
                        subtitle = Component.m_237113_("The cycles of ").m_130938_(style -> style.m_131148_(teal))
                                        .m_7220_(Component.m_237113_("destruction converge!").m_130938_(style -> style.m_131148_(pink)));
                }

		AABB audience = this.m_20191_().m_82377_(80.0D, 32.0D, 80.0D);
		for (ServerPlayer player : level.m_6443_(ServerPlayer.class, audience, p -> p.m_6084_() && !p.m_5833_())) {
			player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 44, 12));
			player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
			player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
		}
	}

	private void discardCrystalHideCrystals(ServerLevel level, boolean explode) {
		// The discard range is 24 blocks sideways in phase one and 38 in phase two, and 18 blocks
		// vertically. The explosion, when asked for, plays before removal.
		double radius = this.isPhaseTwo() ? 38.0D : 24.0D;
		AABB box = this.m_20191_().m_82377_(radius, 18.0D, radius);
		for (AuroraCrystalHideCrystal crystal : level.m_6443_(AuroraCrystalHideCrystal.class, box, c -> c.isOwnedBy(this))) {
			if (explode) {
				this.explodeFailedCrystal(level, crystal);
			}

			crystal.m_146870_();
		}

	}

}

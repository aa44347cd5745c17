package com.pelsaria.entity.custom;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.phys.Vec3;

public class Avelation extends Monster implements LunarMob {
    private final Set<UUID> cloneUuids = new HashSet<>();
    private final Set<UUID> domainPlayers = new HashSet<>();
    private boolean cloneResolved;
    private boolean cloneCorrect;
    private int cloneResolutionAge;
    private boolean mysteryHealthUsed;
    private boolean mysteryHarmUsed;
    private boolean pendingWeakenAfterUltimate;

    private static final EntityDataAccessor<Integer> DATA_CLONE_RESOLUTION = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    public void resolveCloneChoice(boolean correct, @Nullable Vec3 chosenPosition, @Nullable Player solver) {
        // Runs only on the server, only during attack state 5, and only once per gamble; later
        // calls return before changing anything.
        if (!(m_9236_() instanceof ServerLevel level) || getAttackState() != 5 || cloneResolved) return;
        cloneResolved = true;
        cloneCorrect = correct;
        cloneResolutionAge = 0;
        // Synced as 1 for a correct pick and 2 for a wrong one, so clients can see the outcome.
        f_19804_.m_135381_(DATA_CLONE_RESOLUTION, correct ? 1 : 2);
        if (correct) {
            if (solver != null) OverjoyedManager.cleanup(solver);
            // A correct guess costs Avelation 5% of its maximum health, never dropping below 1.
            m_21153_(Math.max(1.0F, m_21223_() - m_21233_() * 0.05F));
            queueVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_WIN_P2.get() : ModSounds.AVELATION_VOICE_CLONE_WIN_P1.get(), isEnraged() ? 72 : 47);
            showCloneGambleTitle(level, Component.m_237113_("SUCCESS").m_130940_(ChatFormatting.GREEN),
                    Component.m_237113_("You found the real Avelation.").m_130940_(ChatFormatting.GOLD), 58);
        } else {
            queueVoice(isEnraged() ? ModSounds.AVELATION_VOICE_CLONE_LOSE_P2.get() : ModSounds.AVELATION_VOICE_CLONE_LOSE_P1.get(), isEnraged() ? 49 : 82);
            showCloneGambleTitle(level, Component.m_237113_("FAILURE").m_130940_(ChatFormatting.DARK_RED),
                    Component.m_237113_(chosenPosition == null ? "Time ran out." : "That was the wrong clone.").m_130940_(ChatFormatting.RED), 58);
        }
        // Tell every clone how the gamble ended.
        for (UUID id : new ArrayList<>(cloneUuids)) {
            // Clones that are unloaded or gone are not found and get skipped by the instanceof
            // check.
            Entity entity = level.m_8791_(id);
            if (entity instanceof AvelationClone clone) {
                if (correct) clone.resolveCorrect();
                else clone.resolveWrong();
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), correct ? ModSounds.AVELATION_SFX_CLONE_CORRECT.get() : ModSounds.AVELATION_SFX_CLONE_WRONG.get(), SoundSource.HOSTILE, 0.96F, 1.0F);
        Vec3 resolutionPoint = m_20182_().m_82520_(0.0, 1.05, 0.0);
        AvelationVfx.impact(level, resolutionPoint, correct ? 1.45 : 2.15, getAttackSeed() + (correct ? 3 : 9), true);
        if (correct) AvelationVfx.suitOrbit(level, resolutionPoint.m_82520_(0.0, 0.85, 0.0), 0.92, getAttackSeed() * 0.02, 2);
    }

    private void showCloneGambleTitle(ServerLevel level, Component title, Component subtitle, int stayTicks) {
        // Only living, non-spectator players within 48 blocks of the bounding box see the title.
        for (ServerPlayer player : level.m_6443_(ServerPlayer.class, m_20191_().m_82400_(48.0), p -> p.m_6084_() && !p.m_5833_())) {
            // The timing is sent before the text: a 5-tick fade-in, stayTicks on screen, and a
            // 10-tick fade-out.
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, stayTicks, 10));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        }
    }

    private void explodeWrongClones(ServerLevel level) {
        // Iterates over a copy, so cloneUuids can change during the loop without breaking the
        // iteration.
        for (UUID id : new ArrayList<>(cloneUuids)) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof AvelationClone clone) {
                Vec3 point = clone.m_20182_().m_82520_(0.0, 1.0, 0.0);
                burstAt(level, point, 22, 0.18F);
                emitSuitExplosion(level, point);
                // Pitch varies with the low two bits of the clone's entity id, from 1.08 up to
                // 1.185, so simultaneous blasts don't sound identical.
                level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.48F, 1.08F + (clone.m_19879_() & 3) * 0.035F);
                radialDamage(level, point, 3.5, 4.0F, 130);
            }
        }
    }

    private void tickBlindBox(ServerLevel level, @Nullable LivingEntity target, int age) {
        // The cast follows a living target and otherwise falls back to the attack anchor.
        Vec3 castCenter = (target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor()).m_82520_(0.0, 1.5, 0.0);

        if (age == 9) {
            play(level, ModSounds.AVELATION_SFX_BLIND_BOX_START.get(), 0.88F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0));
        }
        // This plays on ages 9, 12, and so on through 42, covering the windup before the boxes
        // spawn at 44.
        if (age >= 9 && age < 44 && age % 3 == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.42, 0.95), age, 0.66, 2.10, 4, 0.105F);
        }
        if (age == 29) play(level, ModSounds.AVELATION_SFX_BLIND_BOX_THROW.get(), 0.90F, 1.0F);
        if (age == 42) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_INDICATORS.get(), 0.84F, 1.0F);
            AvelationVfx.casinoCrown(level, castCenter.m_82520_(0.0, -1.38, 0.0), 4.4, getAttackSeed() * 0.018, 0.14F);
        }
        if (age == 44) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_WINDUP.get(), 0.82F, 1.0F);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_BLIND_BOX_FALL_AMBIENCE.get(), 0.78F, 1.0F);
            spawnBlindBoxes(level, target);
        }
        if (age > 166) finishAttack();
    }

    private void spawnBlindBoxes(ServerLevel level, @Nullable LivingEntity target) {
        // Both flags are reset every time a set of boxes is spawned.
        mysteryHealthUsed = false;
        mysteryHarmUsed = false;
        Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor();
        // The layout depends only on the attack seed, so the same seed places the boxes the same
        // way.
        Random seeded = new Random(getAttackSeed() * 126_271L);
        int count = isEnraged() ? 5 : 4;
        for (int i = 0; i < count; i++) {
            // Boxes are evenly spaced around the center (90 degrees apart for 4, 72 degrees for
            // 5), each nudged by up to 0.55 rad. Their distance from the center ranges from 2.2 to
            // 8.7 blocks.
            double angle = 6.283185307179586 * i / count + seeded.nextDouble() * 0.55;
            double radius = 2.2 + seeded.nextDouble() * 6.5;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double ground = groundY(level, x, z);
            AvelationBlindBox box = ModEntities.AVELATION_BLIND_BOX.get().m_20615_(level);
            if (box == null) continue;
            // Boxes start 11.5 to 15.5 blocks above the ground and face a random yaw.
            box.m_7678_(x, ground + 11.5 + seeded.nextDouble() * 4.0, z, seeded.nextFloat() * 360.0F, 0.0F);
            box.configure(this, ground, isEnraged(), i == 0);
            // The reveal column is drawn only for boxes that actually joined the world, and it
            // spans from the ground up to the box.
            if (level.m_7967_(box)) AvelationVfx.revealColumn(level, new Vec3(x, ground + 0.08, z), box.m_20186_() - ground, 16, getAttackSeed() + i * 7);
        }
    }

    private void tickScythe(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 1) {
            emitStarSigil(level, visualPointInFront(1.42, 0.92));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.14, 0.0), 1.55, getAttackSeed() * 0.02, 0.13F);
        }
        if (age >= 2 && age <= (isEnraged() ? 66 : 18) && age % 3 == 0) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.12, 0.0), age, 0.72, 2.40, 3, 0.10F);
        }
        if (target != null && target.m_6084_()) {
            if (!isEnraged()) {
                // Phase one drops a single scythe.
                if (age == 8) spawnScytheRainBlade(level, target, 0);
            } else {
                // Phase two drops five scythes on seeded ticks.
                for (int i = 0; i < 5; i++) {
                    if (age == phaseTwoScytheTick(i)) spawnScytheRainBlade(level, target, i);
                }
            }
        }
        if (age > (isEnraged() ? 118 : 94)) finishAttack();
    }

    private int phaseTwoScytheTick(int index) {
        // Every call rebuilds the generator from the same seed, so index i always sums the same
        // first i gaps and the ticks strictly increase. The first scythe lands at tick 8, and each
        // gap is 9 to 15 ticks, so index 4 lands between tick 44 and tick 68, before the attack
        // ends after 118.
        Random random = new Random(getAttackSeed() * 2_654_435_769L);
        int tick = 8;
        for (int i = 0; i < index; i++) tick += 9 + random.nextInt(7);
        return tick;
    }

    private void spawnScytheRainBlade(ServerLevel level, LivingEntity target, int index) {
        AvelationScythe scythe = ModEntities.AVELATION_SCYTHE.get().m_20615_(level);
        if (scythe == null) return;
        Random random = new Random(getAttackSeed() * 341_873_128_712L + index * 132_897_987_541L);
        // Phase one drops the blade straight over the target. Phase two offsets it by up to 2.2
        // blocks on each of x and z.
        double ox = isEnraged() ? (random.nextDouble() - 0.5) * 4.4 : 0.0;
        double oz = isEnraged() ? (random.nextDouble() - 0.5) * 4.4 : 0.0;
        scythe.configure(this, target, ox, oz);
        scythe.m_146922_(random.nextFloat() * 360.0F);
        level.m_7967_(scythe);
    }


    private void tickEnrage(ServerLevel level, int age) {
        if (age == 1) {
            applyPhaseTwoStats(false);
            // Stop all motion as the transformation begins.
            m_20256_(Vec3.f_82478_);
            playPhaseTransitionVoice(ModSounds.AVELATION_VOICE_ENTER_PHASE2.get(), 71);
            play(level, ModSounds.AVELATION_SFX_PHASE2_START.get(), 0.96F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.25, 0.0));
            AvelationVfx.casinoCrown(level, m_20182_().m_82520_(0.0, 0.12, 0.0), 2.35, getAttackSeed() * 0.02, 0.15F);
        }
        if (age >= 8 && age <= 76) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, -0.25, 0.0), age, 0.85 + age * 0.012, 3.65, 4, 0.12F);
            // Every 8 ticks the ring rises and widens. For example, its radius is 1.43 at age 8
            // and 3.67 at age 72.
            if (age % 8 == 0) AvelationVfx.ring(level, m_20182_().m_82520_(0.0, 0.12 + age * 0.018, 0.0), 1.15 + age * 0.035, 24, age * 0.22, 0.12F);
        }
        if (age >= 22 && age <= 78 && age % 3 == 0) {
            // The burst grows from 3 to 7 particles per emission after age 58.
            burstAt(level, m_20182_().m_82520_(0.0, 1.2, 0.0), age > 58 ? 7 : 3, 0.13F + age * 0.0012F);
        }
        if (age == 72) {
            Vec3 center = m_20182_().m_82520_(0.0, 1.25, 0.0);
            burstAt(level, center, 48, 0.23F);
            AvelationVfx.impact(level, center, 4.2, getAttackSeed(), true);
            AvelationVfx.revealColumn(level, m_20182_().m_82520_(0.0, -0.20, 0.0), 5.2, 34, getAttackSeed());
            emitSuitExplosion(level, center);
        }
        if (age > 96) finishAttack();
    }

    private void tickUltimate(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 1) {
            // The domain is centered on a living target, or on Avelation itself when there is
            // none; everything after this reads the stored domain coordinates.
            Vec3 center = target != null && target.m_6084_() ? target.m_20182_() : m_20182_();
            activateDomain(level, center);
            Vec3 theaterCenter = new Vec3(getDomainX(), getDomainY() + 3.0, getDomainZ());
            playAt(level, theaterCenter, ModSounds.AVELATION_SFX_ULTIMATE_START.get(), 0.96F, 1.0F);
            emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0));
            AvelationVfx.casinoCrown(level, new Vec3(getDomainX(), getDomainY() + 0.12, getDomainZ()), 11.8, getDomainSeed() * 0.01, 0.17F);
            AvelationVfx.ring(level, new Vec3(getDomainX(), getDomainY() + 0.20, getDomainZ()), 7.539999999999999, 36, -getDomainSeed() * 0.014, 0.14F);
        }
        if (age == 12) queueVoice(ModSounds.AVELATION_VOICE_ULTIMATE.get(), 138);
        containDomainPlayers(level);
        if (age >= 18 && age <= 52) {
            Vec3 center = new Vec3(getDomainX(), getDomainY() + 5.6, getDomainZ());
            Vec3 to = center.m_82546_(m_20182_());
            // Moves toward a point 5.6 above the domain floor at 10.5% of the remaining offset per
            // tick. Motion stops being set once the offset is shorter than about 0.17 blocks
            // (squared length 0.03).
            if (to.m_82556_() > 0.03) m_20256_(to.m_82490_(0.105));
            AvelationVfx.helixTick(level, new Vec3(getDomainX(), getDomainY() + 0.05, getDomainZ()), age, 2.20 + age * 0.055, 8.40, 6, 0.13F);
        }
        Vec3 ultimateCenter = new Vec3(getDomainX(), getDomainY() + 3.0, getDomainZ());
        if (age == 28) {
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_ULTIMATE_GATHER.get(), 0.92F, 1.0F);
            AvelationVfx.revealColumn(level, new Vec3(getDomainX(), getDomainY() + 0.05, getDomainZ()), 11.2, 48, getDomainSeed());
            AvelationVfx.impact(level, ultimateCenter, 3.4, getDomainSeed(), true);
        }
        // The ambience repeats every 54 ticks, at ages 28, 82, and so on through 406.
        if (age >= 28 && age <= 448 && (age - 28) % 54 == 0) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_ULTIMATE_AMBIENCE.get(), 0.72F, 1.0F);
        if (age == 46) {
            startCardField(level, new Vec3(getDomainX(), getDomainY(), getDomainZ()));
            AvelationVfx.casinoCrown(level, new Vec3(getDomainX(), getDomainY() + 0.18, getDomainZ()), 12.15, age * 0.12, 0.16F);
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.76F, 1.0F);
        }
        if (age == 58) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.68F, 1.0F);
        if (age >= 60 && age <= 452) emitTheaterChaosEffects(level, ultimateCenter, age);
        // Shuffle the cards every 18 ticks while the field is up.
        if (age >= 82 && age <= 442 && (age - 82) % 18 == 0) triggerCardShuffle();

        // Fires every 5 ticks from age 64 through 429, giving indexes 0 to 73. Each index has its
        // own seed, so a given launch is reproducible from the attack seed.
        if (age >= 64 && age <= 430 && (age - 64) % 5 == 0) {
            int index = (age - 64) / 5;
            Random seeded = new Random(getAttackSeed() * 7_717L + index * 92_821L + 51_717L);
            List<LivingEntity> targets = new ArrayList<>();
            for (UUID uuid : domainPlayers) {
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof LivingEntity living && living.m_6084_()) targets.add(living);
            }
            if (targets.isEmpty() && target != null && target.m_6084_()) targets.add(target);
            // Targets are picked round-robin by index among living domain players, falling back to
            // the current target. chosen is null when no one is available.
            LivingEntity chosen = targets.isEmpty() ? null : targets.get(Math.floorMod(index, targets.size()));
            // Every fourth launch is kind 0; the others are rolled from the seeded table.
            int roll = seeded.nextInt(100);
            // With roll from 0 to 99: 0-9 gives kind 2 (10%), 10-17 kind 3 (8%), 18-37 kind 4
            // (20%), and the remaining 62% kind 1. The roll is drawn even for kind-0 launches, so
            // the generator is in the same state when it reaches launchUltimateProjectile.
            int kind = index % 4 == 0 ? 0 : roll < 10 ? 2 : roll < 18 ? 3 : roll < 38 ? 4 : 1;
            launchUltimateProjectile(level, chosen, kind, index, seeded);
        }

        if (age == 462) {
            if (hasActiveCardField()) snapCards(level);
        }
        if (age == 480) cleanupUltimateProjectilesAndSummons(level);
        if (age == 486) {
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_FALLING.get(), 0.92F, 0.94F);
            playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_RAIN_AMBIENCE.get(), 0.72F, 0.92F);
        }
        if (age >= 486 && age <= 504 && (age & 1) == 0) {
            // Even ages from 486 through 504 give waves 0 to 9. With two lanes each, that makes 20
            // chips, indexed 0 to 19.
            int wave = (age - 486) / 2;
            for (int lane = 0; lane < 2; lane++) {
                int index = wave * 2 + lane;
                // Chip impact points use their own seed derived from the domain seed.
                Vec3 arenaFloor = new Vec3(getDomainX(), getDomainY(), getDomainZ());
                Vec3 impact = chipImpactPoint(level, getDomainSeed() ^ 0x777, index, arenaFloor);
                AvelationProjectile chip = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
                if (chip == null) continue;
                // Chips start 7.4 to 8.24 blocks above their impact point. Rotation comes from the
                // entity's own random, not from the seed.
                chip.m_7678_(impact.f_82479_, impact.f_82480_ + 7.4 + index % 3 * 0.42, impact.f_82481_,
                        f_19796_.m_188501_() * 360.0F, f_19796_.m_188501_() * 40.0F - 20.0F);
                chip.configureChip(this, index & 1, impact.f_82480_, index % 3 == 0 ? 4 : 1);
                if (level.m_7967_(chip)) {
                    // Only chips that actually spawned are tracked.
                    trackProjectile(chip);
                }
            }
        }
        if (age == 520) playAt(level, ultimateCenter, ModSounds.AVELATION_SFX_COIN_RAIN_END.get(), 0.94F, 0.92F);

        // The length of the ultimate can be changed at runtime, with a default of 525 ticks.
        if (age >= LiveVariableController.getInt(this, "ultimate_duration", 525)) {
            if (isCardFieldVisible()) {
                // Wait for the card field to finish collapsing before ending the attack.
                if (getCardCollapseAge() <= 0) snapCards(level);
                // Returning here keeps the attack and the domain alive, so this block runs again
                // every tick past the duration until the card field is no longer visible.
                return;
            }
            deactivateDomain();
            finishAttack();
            // The flag is cleared only when the weakened state is actually entered; a tamed
            // Avelation or a mystery-box summon keeps it set and is never weakened here.
            if (pendingWeakenAfterUltimate && !LunarTaming.isTamed(this) && !isMysteryBoxSummon()) {
                pendingWeakenAfterUltimate = false;
                enterWeakenedTamingState(null);
            }
        }
    }

}

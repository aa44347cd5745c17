package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

/**
 * Boss driven by one attack at a time. Attack ids 1 to 9 select a tick routine in tickAttack, and
 * 0 means no attack is running.
 */
public class Avelation extends Monster implements LunarMob {
    /**
     * Set to 0 by finishAttack. Any id without a tickAttack case finishes on the next tick.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_AGE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * Redrawn in every startAttack. Card routes, chaos objects and effects derive from it, so one
     * attack's pieces stay consistent with each other.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_SEED =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    /**
     * The target's position when the attack starts, or this entity's own position when there is no
     * target. It is stored as floats, so some precision is lost.
     */
    private static final EntityDataAccessor<Float> DATA_ANCHOR_X =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Y =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ANCHOR_Z =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_CLONE_POSE =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CLONE_RESOLUTION =
            SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 70;
    /**
     * Starts at 0, which is not a valid choice, so the first pick excludes nothing.
     */
    private int lastAttack = 0;
    private int activeAttackProjectiles;
    private final Set<UUID> projectileUuids = new HashSet<UUID>();
    @Nullable private UUID attackTargetUuid;
    @Nullable private UUID whipVictimUuid;

    private boolean whipSlamDone;
    private int whipSlamAge;

    private boolean cloneResolved;
    private boolean cloneCorrect;
    private int cloneResolutionAge;

    private boolean mysteryHealthUsed;
    private boolean mysteryHarmUsed;

    /**
     * Attacks 8 and 9 are never picked here, only 1 to 7. Mystery box summons are left with 3, 4
     * and 7, and tamed ones lose 5.
     */
    private void chooseAttack(ServerLevel level, LivingEntity target) {
        List<Integer> choices = new ArrayList<Integer>(List.of(
                1,
                2,
                3,
                4,
                5,
                6,
                7
        ));
        if (isMysteryBoxSummon()) {
            // Integer.valueOf makes List.remove drop the value rather than the element at that
            // index.
            choices.remove(Integer.valueOf(1));
            choices.remove(Integer.valueOf(2));
            choices.remove(Integer.valueOf(5));
            choices.remove(Integer.valueOf(6));
        }
        if (LunarTaming.isTamed(this)) choices.remove(Integer.valueOf(5));
        // Removing the previous attack prevents the same attack twice in a row.
        choices.remove(Integer.valueOf(lastAttack));
        // Keeps the random bound above zero if every choice was removed.
        if (choices.isEmpty()) choices.add(7);
        int selected = choices.get(f_19796_.m_188503_(choices.size()));
        startAttack(selected, target);
    }

    /**
     * Repeats the tamed and mystery box restrictions because callers may pass any id, including 8
     * and 9.
     */
    private void startAttack(int attack, @Nullable LivingEntity target) {
        if (LunarTaming.isTamed(this) && attack == 5) attack = 7;
        if (isMysteryBoxSummon() && (attack == 1
                || attack == 2
                || attack == 5
                || attack == 6
                || attack == 8
                || attack == 9)) attack = 7;
        // Clears a card field that is still active or collapsing from the previous attack before a
        // new one can start.
        if (hasActiveCardField() || getCardCollapseAge() > 0) clearCardField();
        if (attack == 6) {
            mysteryHealthUsed = false;
            mysteryHarmUsed = false;
        }
        f_19804_.m_135381_(DATA_ATTACK, attack);
        f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        int seed = f_19796_.m_188502_();
        f_19804_.m_135381_(DATA_ATTACK_SEED, seed);
        attackTargetUuid = target != null ? target.m_20148_() : null;
        Vec3 anchor = target != null ? target.m_20182_() : m_20182_();
        f_19804_.m_135381_(DATA_ANCHOR_X, (float) anchor.f_82479_);
        f_19804_.m_135381_(DATA_ANCHOR_Y, (float) anchor.f_82480_);
        f_19804_.m_135381_(DATA_ANCHOR_Z, (float) anchor.f_82481_);
        m_20256_(Vec3.f_82478_);
        // Records the attack after remapping, so chooseAttack excludes the attack that actually
        // ran.
        lastAttack = attack;
        // Per-attack projectile and phase state is reset here. Otherwise the end checks would see
        // the previous attack's counts.
        activeAttackProjectiles = 0;
        projectileUuids.clear();
        whipVictimUuid = null;
        whipSlamDone = false;
        whipSlamAge = 0;
        cloneResolved = false;
        cloneCorrect = false;
        cloneResolutionAge = 0;
        f_19804_.m_135381_(DATA_CLONE_RESOLUTION, 0);
        if (attack == 5) {
            m_6842_(false);
            // Pose index is in the range 0 to 7.
            f_19804_.m_135381_(DATA_CLONE_POSE, f_19796_.m_188503_(8));
        }
        // Attacks 8 and 9 start without a voice line.
        if (attack != 8 && attack != 9) playAttackVoice(attack);
    }

    private void finishAttack() {
        // Read before the state is zeroed, because the cooldown depends on which attack ended.
        int finished = getAttackState();
        if (hasActiveCardField() || getCardCollapseAge() > 0) clearCardField();
        if (finished == 5) {
            m_6842_(false);
            if (m_9236_() instanceof ServerLevel server) cleanupClones(server);
        }
        f_19804_.m_135381_(DATA_ATTACK, 0);
        f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        attackTargetUuid = null;
        whipVictimUuid = null;
        // The base cooldown is 40 to 61 ticks when enraged and 55 to 84 otherwise. Attack 5
        // replaces it with 105 to 135 or 125 to 160. Attack 6 adds 60 ticks. Attacks 8 and 9
        // override it with fixed values.
        int baseCooldown = isEnraged() ? 40 + f_19796_.m_188503_(22) : 55 + f_19796_.m_188503_(30);
        if (finished == 5) baseCooldown = isEnraged() ? 105 + f_19796_.m_188503_(31) : 125 + f_19796_.m_188503_(36);
        if (finished == 6) baseCooldown += 60;
        if (finished == 8) baseCooldown = 28;
        if (finished == 9) baseCooldown = 50;
        attackCooldown = BossBalanceController.cooldown(this, finished, baseCooldown);
    }

    private void tickAttack(ServerLevel level, @Nullable LivingEntity target) {
        // Age is incremented before dispatch, so the first tick after startAttack sees age 1.
        int age = getAttackAge() + 1;
        f_19804_.m_135381_(DATA_ATTACK_AGE, age);
        m_20256_(Vec3.f_82478_);
        switch (getAttackState()) {
            case 1 -> tickRicochetBall(level, target, age);
            case 2 -> tickChaosBarrage(level, target, age);
            case 3 -> tickHouseAlwaysWins(level, age);
            case 4 -> tickWhip(level, target, age);
            case 5 -> tickCloneGamble(level, age);
            case 6 -> tickBlindBox(level, target, age);
            case 7 -> tickScythe(level, target, age);
            case 8 -> tickEnrage(level, age);
            case 9 -> tickUltimate(level, target, age);
            default -> finishAttack();
        }
    }

    /**
     * Timeline: throw at 8, card field at 38, and a launch at 80, plus 112 when enraged. Cards
     * snap once all projectiles are gone after the last launch plus 98. The attack ends once the
     * field is hidden after the last launch plus 100, and is force-ended after 340.
     */
    private void tickRicochetBall(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 8) { play(level, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.78F, 1.0F); emitStarSigil(level, m_20182_().m_82520_(0.0, 1.45, 0.0)); }
        if (age >= 8 && age < 38 && age % 3 == 0) {
            AvelationVfx.helixTick(level, visualPointInFront(0.82, 0.92), age, 0.44 + age * 0.008, 1.05, 3, 0.11F);
        }
        if (age == 38) {
            startCardField(level, target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor());
            AvelationVfx.casinoCrown(level, getCardCenter().m_82520_(0.0, 0.16, 0.0), AvelationCardField.boundaryRadius(false) * 0.78, getAttackSeed() * 0.01, 0.15F);
        }
        int[] launches = isEnraged() ? new int[]{80, 112} : new int[]{80};
        for (int i = 0; i < launches.length; ++i) {
            if (age == launches[i] - 12) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.78F, 1.0F);
            // A ring shrinks over the 10 ticks before each launch, on even ages only. At 80 that
            // is 0.38 + 10 × 0.12 = 1.58 at age 70, down to 0.62 at age 78.
            if (age >= launches[i] - 10 && age < launches[i] && (age & 1) == 0) {
                double radius = 0.38 + (launches[i] - age) * 0.12;
                AvelationVfx.ring(level, m_20182_().m_82520_(0.0, 1.7, 0.0), radius, 12, age * 0.27, 0.11F);
            }
            if (age == launches[i]) {
                playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.72F, 1.0F);
                launchBall(level, target, i);
            }
        }
        int lastLaunch = launches[launches.length - 1];
        if (age > lastLaunch + 98 && activeAttackProjectiles <= 0 && hasActiveCardField()) snapCards(level);
        if (age > lastLaunch + 100 && !isCardFieldVisible()) finishAttack();
        if (age > 340) { clearCardField(); finishAttack(); }
    }

    private void launchBall(ServerLevel level, @Nullable LivingEntity target, int personality) {
        AvelationProjectile projectile = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
        if (projectile == null) return;
        Vec3 origin = m_20182_().m_82520_(0.0, 1.45 + (personality == 2 ? 0.65 : 0.25), 0.0);
        int cardCount = hasActiveCardField() ? getCardPlanes().size() : 0;
        // Spreads the starting card by personality. With 5 cards, personality 1 starts at card 3.
        int initialCard = cardCount <= 0 ? 0 : Math.floorMod(personality * 3, cardCount);
        Vec3 cardAim = getCardTargetPoint(initialCard);
        Vec3 aim = cardAim != null ? cardAim.m_82546_(origin)
                : target != null && target.m_6084_() ? target.m_146892_().m_82546_(origin)
                : getAttackAnchor().m_82520_(0.0, 1.0, 0.0).m_82546_(origin);
        // Replaces an aim too short to give a direction.
        if (aim.m_82556_() < 0.01) aim = m_20154_();
        double speed = isEnraged() ? 0.88 : 0.74;
        Vec3 velocity = aim.m_82541_().m_82490_(speed);
        if (personality == 1) velocity = velocity.m_82520_(0.0, 0.1, 0.0).m_82541_().m_82490_(speed);
        if (personality == 2) velocity = velocity.m_82524_(0.1F).m_82541_().m_82490_(speed * 1.04);
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        // One scripted bounce per card plane, at least 1. Without a field it is 12 when enraged,
        // otherwise 9.
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : (isEnraged() ? 12 : 9);
        projectile.configure(this, 0, personality, velocity, isEnraged() ? 4.5F : 3.75F, 170, scriptedBounces);
        // Gives each ball a different route from the same attack seed. The int product wraps on
        // overflow but stays deterministic.
        projectile.enableShuffledRicochetRoute(initialCard, getAttackSeed() ^ ((personality + 1) * 1597463007));
        // Only successfully added projectiles are tracked, so the end checks do not wait on failed
        // spawns.
        if (level.m_7967_(projectile)) trackProjectile(projectile);
        AvelationVfx.impact(level, origin, 0.72, getAttackSeed() + personality, false);
        if (cardAim != null) AvelationVfx.ribbonLine(level, origin, cardAim, 13, 0.105F, 0.1, personality);
        playAt(level, origin, ModSounds.AVELATION_SFX_RICOCHET_THROW.get(), 0.92F, 1.0F);
    }

    /**
     * Nine objects launch at ages 58, 68, ..., 138 (index 0 to 8). Cards snap after 218, the
     * attack ends after 220, and it is force-ended after 350.
     */
    private void tickChaosBarrage(ServerLevel level, @Nullable LivingEntity target, int age) {
        if (age == 7) { play(level, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.72F, 1.0F); emitStarSigil(level, m_20182_().m_82520_(0.0, 1.4, 0.0)); }
        if (age >= 7 && age < 34 && age % 3 == 1) {
            AvelationVfx.helixTick(level, m_20182_().m_82520_(0.0, 0.35, 0.0), age, 0.72, 2.25, 4, 0.1F);
        }
        if (age == 34) startCardField(level, target != null && target.m_6084_() ? target.m_20182_() : getAttackAnchor());
        if (age == 46) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_INDICATOR.get(), 0.78F, 1.0F);
        if (age == 58) playAt(level, getCardCenter().m_82520_(0.0, 1.0, 0.0), ModSounds.AVELATION_SFX_LINE_FADE.get(), 0.72F, 1.0F);
        if (age >= 58 && age <= 138 && (age - 58) % 10 == 0) {
            int index = (age - 58) / 10;
            launchChaosObject(level, target, index);
        }
        if (age >= 58 && age <= 148 && age % 12 == 0) {
            AvelationVfx.ring(level, getCardCenter().m_82520_(0.0, 0.18, 0.0), 2.4 + (age % 36) * 0.11, 18, -age * 0.16, 0.095F);
        }
        if (age > 218 && activeAttackProjectiles <= 0 && hasActiveCardField()) snapCards(level);
        if (age > 220 && !isCardFieldVisible()) finishAttack();
        if (age > 350) { clearCardField(); finishAttack(); }
    }

    private void launchChaosObject(ServerLevel level, @Nullable LivingEntity target, int index) {
        // The long arithmetic avoids int overflow. The same seed and index always yield the same
        // kind and variant.
        Random seeded = new Random(getAttackSeed() * 31L + index * 99877L);
        int roll = seeded.nextInt(100);
        // Rolls 0 to 7 give kind 2 (8%), 8 to 14 give kind 3 (7%), 15 to 22 give kind 4 (8%), and
        // the remaining 77% give kind 1.
        int kind = roll < 8 ? 2
                : roll < 15 ? 3
                : roll < 23 ? 4
                : 1;
        int variant = seeded.nextInt(10);
        AvelationProjectile projectile = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
        if (projectile == null) return;
        // Launch height cycles through 1.10, 1.38 and 1.66.
        Vec3 origin = m_20182_().m_82520_(0.0, 1.1 + (index % 3) * 0.28, 0.0);
        int cardCount = hasActiveCardField() ? getCardPlanes().size() : 0;
        // floorMod keeps the step non-negative for negative seeds. The projectile is started at
        // the same step, so its route begins at the card it is aimed at.
        int routeStep = cardCount <= 0 ? 0 : Math.floorMod(getAttackSeed() + index * 5, cardCount);
        int initialCard = cardCount <= 0 ? 0 : AvelationCardField.bounceOrder(cardCount)[routeStep];
        Vec3 cardAim = getCardTargetPoint(initialCard);
        Vec3 aimPoint = cardAim != null ? cardAim : target != null && target.m_6084_() ? target.m_146892_() : getAttackAnchor().m_82520_(0.0, 1.0, 0.0);
        Vec3 direction = aimPoint.m_82546_(origin);
        if (direction.m_82556_() < 0.01) direction = m_20154_();
        // Seeded jitter: a turn argument within ±0.09, then a vertical offset within ±0.06.
        direction = direction.m_82541_().m_82524_((seeded.nextFloat() - 0.5F) * 0.18F).m_82520_(0.0, (seeded.nextFloat() - 0.5) * 0.12, 0.0).m_82541_();
        projectile.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, m_146908_(), m_146909_());
        int scriptedBounces = hasActiveCardField() ? Math.max(1, getCardPlanes().size()) : 8;
        projectile.configure(this, kind, variant, direction.m_82490_(0.74), kind == 1 ? 3.0F : 3.5F, 180, scriptedBounces);
        projectile.beginScriptedCardRouteAt(routeStep);
        if (level.m_7967_(projectile)) trackProjectile(projectile);
        AvelationVfx.radialBurst(level, origin, 12, 0.23, 0.115F, index);
        if (cardAim != null) AvelationVfx.ribbonLine(level, origin, cardAim, 8, 0.085F, 0.08, index);
        playAt(level, origin, ModSounds.AVELATION_SFX_THROW_OBJECT.get(), 0.76F, 0.96F + (index % 3) * 0.03F);
    }

    private void tickHouseAlwaysWins(ServerLevel level, int age) {
        Vec3 castCenter = getAttackAnchor().m_82520_(0.0, 1.6, 0.0);
        if (age == 18) {
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_CHARGE.get(), 0.92F, 1.0F);
            emitStarSigil(level, visualPointInFront(1.4, 0.95));
        }
        if (age >= 18 && age < 40 && (age & 1) == 0) {
            Vec3 focus = visualPointInFront(1.12, 1.08);
            AvelationVfx.helixTick(level, focus.m_82520_(0.0, -0.52, 0.0), age, 0.48, 1.25, 3, 0.11F);
            if (age % 6 == 0) AvelationVfx.suitOrbit(level, focus, 0.72, age * 0.24, 1);
        }
        if (age == 40) {
            doSnap(level);
            AvelationVfx.impact(level, visualPointInFront(1.28, 0.62), 1.55, getAttackSeed(), true);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_START.get(), 0.92F, 1.0F);
            playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_AMBIENCE.get(), 0.84F, 1.0F);
        }
        // Three blooms, one per beat 0, 1 and 2. They are placed left, centre and right (offsets
        // -1.75, 0, +1.75), and the middle one is raised 0.72.
        if (age == 40 || age == 44 || age == 48) {
            int beat = (age - 40) / 4;
            Vec3 forward = Vec3.m_82498_(0.0F, f_20883_).m_82541_();
            Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            Vec3 bloom = m_20182_().m_82549_(forward.m_82490_(-0.35 + beat * 0.22)).m_82549_(right.m_82490_((beat - 1) * 1.75)).m_82520_(0.0, 2.55 + (beat & 1) * 0.72, 0.0);
            AvelationVfx.fireworkBloom(level, bloom, getAttackSeed() + beat * 31);
        }
        if (age == 54) playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_FALLING.get(), 0.84F, 1.0F);
        if (age >= 42 && age <= 96 && age % 3 == 0) {
            double angle = age * 0.31 + getAttackSeed() * 0.01;
            // Radius ranges from 3.0 to 10.9.
            double radius = 3.0 + Math.floorMod(age * 7, 80) / 10.0;
            Vec3 high = getAttackAnchor().m_82520_(Math.cos(angle) * radius, 8.8 + (age % 5) * 0.45, Math.sin(angle) * radius);
            level.m_8767_(new StarParticleOptions((age & 2) == 0 ? AvelationVfx.GOLD : red(), 0.12F), high.f_82479_, high.f_82480_, high.f_82481_, 3, 0.18, 0.35, 0.18, 0.035);
            if (age % 9 == 0) level.m_8767_(AvelationVfx.suit(age / 3), high.f_82479_, high.f_82480_, high.f_82481_, 2, 0.16, 0.22, 0.16, 0.03);
        }
        if (age == 142) playAt(level, castCenter, ModSounds.AVELATION_SFX_COIN_RAIN_END.get(), 0.88F, 1.0F);
        // Chips fall every 3 ticks from 54 to 93, which is 14 chips. Mystery box summons get a
        // chip every 9 ticks to 90, which is 5 chips.
        int coinInterval = isMysteryBoxSummon() ? 9 : 3;
        int coinEnd = isMysteryBoxSummon() ? 90 : 93;
        if (age >= 54 && age <= coinEnd && (age - 54) % coinInterval == 0) {
            int index = (age - 54) / coinInterval;
            Vec3 impact = chipImpactPoint(level, getAttackSeed(), index, getAttackAnchor());
            AvelationProjectile chip = ModEntities.AVELATION_PROJECTILE.get().m_20615_(level);
            if (chip != null) {
                // Spawned 9.6 above the impact point.
                chip.m_7678_(impact.f_82479_, impact.f_82480_ + 9.6, impact.f_82481_, f_19796_.m_188501_() * 360.0F, f_19796_.m_188501_() * 40.0F - 20.0F);
                // When enraged, indices 2, 3, 6, 7, 10 and 11 stack 3 to 5. For example, index 2
                // gives 5 and index 7 gives 4.
                int stackSize = isEnraged() && (index & 2) != 0 ? 3 + Math.floorMod(index, 3) : 1;
                chip.configureChip(this, index & 1, impact.f_82480_, stackSize);
                if (level.m_7967_(chip)) trackProjectile(chip);
            }
        }
        if (age > 145) finishAttack();
    }

}

/*
 * Defines a flying cat mob that attacks players while wild and, once LunarTaming reports it tamed,
 * fights only targets that LunarTaming approves and periodically drops wiccan essence. Each server
 * tick, m_8119_ checks the current target with isValidCombatTarget and turns the cat toward it.
 * WitchCatCombatGoal uses that same check to circle the target and alternate star shards with fans
 * of WitchCatPotion throws. WitchCatWanderGoal takes over movement only while the cat is wild and
 * has no target, and WildPlayerTargetGoal supplies player targets only while wild. The
 * spawn-effects flag is set during spawn setup and cleared by the first consumePendingSpawnEffects
 * call.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.StarShard;
import com.pelsaria.item.ModItems;
import com.pelsaria.potion.WiccanPotionUtil;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WitchCat extends Cat implements LunarMob, Enemy {
    /**
     * Number of random spots tried per refresh in WitchCatWanderGoal before it falls back to
     * hovering at the current position.
     */
    private static final int WANDER_ATTEMPTS = 8;
    /**
     * Half-width of the wander square: offsets are (random − 0.5) × 6 × 2, so each new x and z
     * lies within ±6 blocks of the cat.
     */
    private static final int WANDER_RADIUS = 6;

    /**
     * Set by m_6518_ and cleared on the first read, so a consumer sees true at most once per
     * marking; it is not written by m_7380_, so a reload loses it.
     */
    private boolean pendingSpawnEffects;
    /**
     * Countdown in ticks to the next essence drop, decremented only on the server while tamed; 20
     * × 60 × 10 = 12000 ticks is ten minutes at 20 ticks per second.
     */
    private int wiccanEssenceTime = 20 * 60 * 10;

    public WitchCat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
        // Installs a FlyingMoveControl, so the destinations the goals pass to m_21566_ are
        // followed in the air.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        // m_8119_ repeats this call at the start of every tick, so the flag is re-asserted each
        // tick and not only here.
        this.m_20242_(true);
        this.f_21364_ = 8;
    }

    public static AttributeSupplier.Builder m_28168_() {
        // The 20.0 given to f_22276_ is the value m_7378_ restores after loading, and the 32.0 for
        // f_22277_ is read back in m_8119_ for wild target selection.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22280_, 0.38D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22281_, 3.0D);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Uses flying navigation instead of the ground navigation the superclass would build,
        // matching the flying move control set in the constructor.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        return navigation;
    }

    @Override
    protected void m_8099_() {
        // Both the combat goal and the wander goal claim the MOVE flag, and the lower number wins,
        // so combat replaces wandering whenever it can start; the wander goal also refuses to
        // start while any target is set.
        this.f_21345_.m_25352_(1, new WitchCatCombatGoal(this));
        this.f_21345_.m_25352_(4, new WitchCatWanderGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Wild player targeting comes before retaliation, and the tamed check inside
        // WildPlayerTargetGoal leaves HurtByTargetGoal as the only source of targets here once the
        // cat is tamed.
        this.f_21346_.m_25352_(1, new WildPlayerTargetGoal(this));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.LUNAR;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        boolean result = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return result;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, @javax.annotation.Nullable SpawnGroupData groupData,
                                  @javax.annotation.Nullable CompoundTag tag) {
        // The inherited setup runs first; the two calls after it then set their flags to false
        // whatever super chose, and the cat is marked for one round of spawn effects.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        this.m_7105_(false);
        this.m_21839_(false);
        this.markPendingSpawnEffects();
        return data;
    }

    @Override
    public void m_8119_() {
        this.m_20242_(true);
        super.m_8119_();
        LunarEffects.tick(this);

        // Targeting, essence drops and facing run only on the server side.
        if (!this.m_9236_().f_46443_) {
            if (LunarTaming.isTamed(this)) {
                LivingEntity activeTarget = this.m_5448_();
                // A tamed cat drops any target that fails the pet rules, for example one kept from
                // before taming.
                if (!isValidCombatTarget(activeTarget)) {
                    this.m_6710_(null);
                }
                if (--this.wiccanEssenceTime <= 0) {
                    this.m_19998_(ModItems.WICCAN_ESSENCE.get());
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.65F, 1.35F);
                    // Resets to 12000 plus a random value from 0 to 12000 inclusive, so the next
                    // drop comes 10 to 20 minutes later.
                    this.wiccanEssenceTime = 20 * 60 * 10 + this.f_19796_.m_188503_(20 * 60 * 10 + 1);
                }
            } else {
                // Passes the f_22277_ attribute value, 32.0 by default, as the reach for
                // LunarTaming's wild player preference.
                LunarTaming.prioritizeWildPlayer(this, this.m_21133_(Attributes.f_22277_));
            }

            LivingEntity target = this.m_5448_();
            if (isValidCombatTarget(target)) {
                // Turns toward a valid target every tick, even when the combat goal is not
                // running.
                faceTargetNow(target);
            }
        }

        // While idle, ease the body and yaw toward the head and cap the descent speed
        if (this.m_5448_() == null) {
            // Each tick closes at most 4.5 degrees of the gap, so a 30 degree difference between
            // f_20885_ and f_20883_ takes seven ticks: six steps of 4.5, then 3.
            float bodyDelta = Mth.m_14177_(this.f_20885_ - this.f_20883_);
            this.f_20883_ += Mth.m_14036_(bodyDelta, -4.5F, 4.5F);
            float headDelta = Mth.m_14177_(this.f_20883_ - this.m_146908_());
            this.m_146922_(this.m_146908_() + Mth.m_14036_(headDelta, -4.5F, 4.5F));
            if (!this.m_9236_().f_46443_) {
                Vec3 velocity = this.m_20184_();
                // Only a downward speed faster than 0.04 is changed; for example (0.1, −0.2, 0.3)
                // becomes (0.1, −0.04, 0.3), and horizontal motion is kept.
                if (velocity.f_82480_ < -0.04D) {
                    this.m_20334_(velocity.f_82479_, -0.04D, velocity.f_82481_);
                }
            }
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returns false for every distance and source without calling super, so the inherited
        // handling never runs for this mob.
        return false;
    }

    @Override
    protected boolean m_8028_() {
        // True only while LunarTaming reports the cat as untamed.
        return !LunarTaming.isTamed(this);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Any result other than PASS from the stay command is returned as is; otherwise PASS is
        // returned, so the inherited cat interaction is never reached.
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) {
            return command;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
        // Stored next to the pet data so that m_7378_ can restore the countdown instead of drawing
        // a new one.
        tag.m_128405_("WiccanEssenceTime", this.wiccanEssenceTime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            // The attribute is set back to 20.0, and a saved current health above the new maximum
            // is lowered to it.
            maxHealth.m_22100_(20.0D);
            if (this.m_21223_() > this.m_21233_()) {
                this.m_21153_(this.m_21233_());
            }
        }
        // A saved value is floored at 20 ticks, so a stored 0 or 5 gives a drop one second after
        // load; without the key, a fresh 12000 to 24000 tick delay is drawn.
        this.wiccanEssenceTime = tag.m_128441_("WiccanEssenceTime")
                ? Math.max(20, tag.m_128451_("WiccanEssenceTime")) : 20 * 60 * 10 + this.f_19796_.m_188503_(20 * 60 * 10 + 1);
    }

    /**
     * The one target check shared by m_8119_ and every method of the combat goal; null targets or
     * targets failing m_6084_ or m_213877_ are rejected first.
     */
    private boolean isValidCombatTarget(@javax.annotation.Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            return false;
        }
        // A tamed cat defers to the pet rules; a wild one accepts only players for whom both
        // m_7500_ and m_5833_ are false, never other mobs.
        return LunarTaming.isTamed(this)
                ? LunarTaming.isValidPetAttackTarget(this, target)
                : target instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }

    private void fireStar(LivingEntity target) {
        // Does nothing on a level that is not a ServerLevel, and returns quietly if the shard
        // cannot be created.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        StarShard shard = ModEntities.STAR_SHARD.get().m_20615_(serverLevel);
        if (shard == null) {
            return;
        }
        // The shard starts at the cat's x and z, 0.15 above the height from m_20188_, with the
        // cat's yaw and zero pitch.
        shard.m_7678_(this.m_20185_(), this.m_20188_() + 0.15D, this.m_20189_(), this.m_146908_(), 0.0F);
        shard.aim(this, target, 1, this.getLunarTier(), 1);
        serverLevel.m_7967_(shard);
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11862_, SoundSource.HOSTILE, 0.75F, 1.35F);
    }

    /**
     * Tries four throws; a null from randomHarmful skips that throw, so fewer than four potions
     * may fly, while the closing sound plays in every case.
     */
    private void throwNegativePotion(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (int index = 0; index < 4; index++) {
            MobEffectInstance chosen = WiccanPotionUtil.randomHarmful(this.f_19796_, 1.2F);
            if (chosen == null) {
                continue;
            }
            ItemStack potionStack = new ItemStack(Items.f_42736_);
            PotionUtils.m_43552_(potionStack, List.of(chosen));
            // The item colour is taken from the chosen effect, so the thrown bottle and the splash
            // particles match the effect it carries.
            potionStack.m_41784_().m_128405_("CustomPotionColor", chosen.m_19544_().m_19484_());
            ThrownPotion potion = new WitchCatPotion(serverLevel, this, chosen);
            potion.m_37446_(potionStack);
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Aims at 0.45 of the target's height and adds 0.16 of lift per block of horizontal
            // distance to form an arc, for example 1.6 extra at 10 blocks.
            double dy = target.m_20227_(0.45D) - potion.m_20186_() + horizontal * 0.16D;
            // Fan the potions out slightly around the aim direction
            double angle = (index - 1.5D) * 0.035D;
            // Index 0 to 3 gives angles of −0.0525, −0.0175, 0.0175 and 0.0525 radians, about
            // three degrees either side; rotating (dx, dz) keeps its length.
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double spreadX = dx * cos - dz * sin;
            double spreadZ = dx * sin + dz * cos;
            potion.m_6686_(spreadX, dy, spreadZ, 0.76F, 3.5F);
            serverLevel.m_7967_(potion);
        }
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12553_, SoundSource.HOSTILE, 0.9F, 1.12F);
    }

    private void faceTargetNow(LivingEntity target) {
        // Besides the look control, the yaw is also turned directly below, so the body points at
        // the target and not just the head.
        this.m_21563_().m_24960_(target, 60.0F, 50.0F);
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
        double horizontal = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        // Returns when the target is almost directly above or below, where the horizontal
        // direction for atan2 is not defined.
        if (horizontal <= 1.0E-5D) {
            return;
        }
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-toTarget.f_82479_, toTarget.f_82481_));
        // Turns at most 18 degrees per call; with yaw 0 and a target due +x, the desired yaw is
        // atan2(−1, 0) = −90 degrees, so this call turns to −18.
        float turnedYaw = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(desiredYaw - this.m_146908_()), -18.0F, 18.0F);
        this.m_146922_(turnedYaw);
        // The yaw, f_20883_ and m_5616_ get the same value so they stay aligned.
        this.f_20883_ = turnedYaw;
        this.m_5616_(turnedYaw);
    }

    private static final class WitchCatCombatGoal extends Goal {
        private final WitchCat cat;
        /**
         * Ticks until the next shot; m_8056_ replaces the starting 28 with 20 to 35.
         */
        private int attackCooldown = 28;
        /**
         * Sign, either 1 or −1, that chooses which way the tangent points, and so the direction of
         * circling.
         */
        private int orbitDirection = 1;
        /**
         * Starts false, so the first attack is a star; it is not reset in m_8056_, so the
         * alternation carries over between fights.
         */
        private boolean nextPotion;

        WitchCatCombatGoal(WitchCat cat) {
            this.cat = cat;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return this.cat.isValidCombatTarget(this.cat.m_5448_());
        }

        @Override
        public boolean m_8045_() {
            // Keeps running only while the same check passes, so the goal stops on the tick the
            // target dies, leaves or becomes invalid.
            return this.m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            this.orbitDirection = this.cat.f_19796_.m_188499_() ? 1 : -1;
            this.attackCooldown = 20 + this.cat.f_19796_.m_188503_(16);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.cat.m_5448_();
            if (!this.cat.isValidCombatTarget(target)) {
                return;
            }

            // Circle the target at a fixed range, bobbing above its eye height
            Vec3 toTarget = target.m_20182_().m_82546_(this.cat.m_20182_());
            double horizontal = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
            Vec3 radial = horizontal > 0.0001D
                    ? new Vec3(toTarget.f_82479_ / horizontal, 0.0D, toTarget.f_82481_ / horizontal)
                    : new Vec3(0.0D, 0.0D, 1.0D);
            // The tangent is the unit radial rotated 90 degrees in the horizontal plane, with
            // orbitDirection picking the side.
            Vec3 tangent = new Vec3(-radial.f_82481_ * this.orbitDirection, 0.0D, radial.f_82479_ * this.orbitDirection);
            double desiredRange = 8.0D;
            // The sine phase uses the cat's tick count plus its id, so several cats bob out of
            // step; a period of 2π / 0.1 is about 63 ticks and the swing is ±0.4.
            double desiredY = target.m_20188_() + 1.25D + Math.sin((this.cat.f_19797_ + this.cat.m_19879_()) * 0.1D) * 0.4D;
            // With the cat at (−10, 0, 0), the target at the origin and orbitDirection 1, radial
            // is (1, 0, 0), tangent (0, 0, 1) and the orbit point (−8, 0, 2.4); because that point
            // moves sideways as the cat gets near it, the cat keeps circling.
            Vec3 orbitPoint = target.m_20182_().m_82546_(radial.m_82490_(desiredRange)).m_82549_(tangent.m_82490_(2.4D));
            this.cat.m_21566_().m_6849_(orbitPoint.f_82479_, desiredY, orbitPoint.f_82481_, horizontal > 14.0D ? 1.3D : 1.08D);
            this.cat.faceTargetNow(target);

            this.attackCooldown--;
            // The cooldown can go below zero while the target is farther than 24 blocks
            // horizontally, so the cat fires on the first tick it is back in range.
            if (this.attackCooldown <= 0 && horizontal <= 24.0D) {
                if (this.nextPotion) {
                    this.cat.throwNegativePotion(target);
                    // A potion volley waits 54 to 75 ticks before the next shot, and a star 38 to
                    // 55.
                    this.attackCooldown = 54 + this.cat.f_19796_.m_188503_(22);
                } else {
                    this.cat.fireStar(target);
                    this.attackCooldown = 38 + this.cat.f_19796_.m_188503_(18);
                }
                this.nextPotion = !this.nextPotion;
                // After each attack there is a 22% chance that the cat reverses its orbit.
                if (this.cat.f_19796_.m_188501_() < 0.22F) {
                    this.orbitDirection *= -1;
                }
            }
        }
    }

    private static final class WitchCatWanderGoal extends Goal {
        private final WitchCat cat;
        private Vec3 destination = Vec3.f_82478_;
        /**
         * Starts at 0, so the first tick picks a destination straight away.
         */
        private int refreshTicks;

        WitchCatWanderGoal(WitchCat cat) {
            this.cat = cat;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Only a wild cat with no target wanders.
            return !LunarTaming.isTamed(this.cat) && this.cat.m_5448_() == null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // A new spot is picked when the refresh time runs out or when the cat is within √2,
            // about 1.41 blocks, of the destination.
            if (--this.refreshTicks <= 0 || this.cat.m_20182_().m_82557_(this.destination) < 2.0D) {
                Vec3 chosen = null;
                for (int attempt = 0; attempt < WANDER_ATTEMPTS; attempt++) {
                    double x = this.cat.m_20185_() + (this.cat.f_19796_.m_188500_() - 0.5D) * WANDER_RADIUS * 2.0D;
                    double z = this.cat.m_20189_() + (this.cat.f_19796_.m_188500_() - 0.5D) * WANDER_RADIUS * 2.0D;
                    // The height varies by ±1.5 blocks but never goes below two blocks above the
                    // value from m_141937_.
                    double y = Math.max(this.cat.m_9236_().m_141937_() + 2.0D,
                            this.cat.m_20186_() + (this.cat.f_19796_.m_188500_() - 0.5D) * 3.0D);
                    AABB candidate = this.cat.m_20191_().m_82386_(x - this.cat.m_20185_(), y - this.cat.m_20186_(), z - this.cat.m_20189_());
                    // The cat's bounding box is shifted to the candidate, and the first candidate
                    // for which m_45756_ returns true is kept.
                    if (this.cat.m_9236_().m_45756_(this.cat, candidate)) {
                        chosen = new Vec3(x, y, z);
                        break;
                    }
                }
                // If every attempt fails, the destination is the current position, so the cat
                // holds still until the next refresh in 35 to 79 ticks.
                this.destination = chosen == null ? this.cat.m_20182_() : chosen;
                this.refreshTicks = 35 + this.cat.f_19796_.m_188503_(45);
            }

            Vec3 delta = this.destination.m_82546_(this.cat.m_20182_());
            // It moves only when more than 0.1 block away, and turns at most 9 degrees per tick,
            // half the rate used in combat.
            if (delta.m_82556_() > 0.01D) {
                this.cat.m_21566_().m_6849_(this.destination.f_82479_, this.destination.f_82480_, this.destination.f_82481_, 0.82D);
                double horizontalSqr = delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_;
                if (horizontalSqr > 0.0001D) {
                    float desiredYaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
                    float yawDelta = Mth.m_14177_(desiredYaw - this.cat.m_146908_());
                    float turnedYaw = this.cat.m_146908_() + Mth.m_14036_(yawDelta, -9.0F, 9.0F);
                    this.cat.m_146922_(turnedYaw);
                    this.cat.f_20883_ = turnedYaw;
                    this.cat.m_5616_(turnedYaw);
                }
            }
        }
    }

    private static final class WitchCatPotion extends ThrownPotion {
        /**
         * Each thrown potion carries exactly one effect, the one the cat chose when throwing it.
         */
        private final MobEffectInstance effect;

        WitchCatPotion(Level level, WitchCat owner, MobEffectInstance effect) {
            super(level, owner);
            this.effect = effect;
        }

        @Override
        public boolean m_142391_() {
            return false;
        }

        // Applies the effect around the impact point, sparing the cat and, when tamed, its owner's side
        @Override
        protected void m_6532_(HitResult result) {
            // If the owner is not a WitchCat, the potion is removed without applying anything.
            if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.m_9236_().f_46443_) {
                return;
            }
            Vec3 point = result.m_82450_();
            Entity source = this.m_19749_();
            if (!(source instanceof WitchCat cat)) {
                this.m_146870_();
                return;
            }

            // The 8 × 4 × 8 box around the impact is only a coarse search; the true reach is the
            // 4-block sphere checked below.
            for (LivingEntity target : serverLevel.m_6443_(
                    LivingEntity.class,
                    new AABB(point.f_82479_ - 4.0D, point.f_82480_ - 2.0D, point.f_82481_ - 4.0D,
                            point.f_82479_ + 4.0D, point.f_82480_ + 2.0D, point.f_82481_ + 4.0D),
                    LivingEntity::m_6084_)) {
                if (target == cat || LunarTaming.isTamed(cat) && (target == LunarTaming.getOwner(cat) || LunarTaming.sharesOwner(cat, target))) {
                    continue;
                }
                double distanceSqr = point.m_82557_(target.m_20182_());
                if (distanceSqr >= 16.0D || !target.m_5801_()) {
                    continue;
                }
                // Strength falls off linearly to zero at 4 blocks: 1.0 at the point of impact, 0.5
                // at 2 blocks.
                double strength = 1.0D - Math.sqrt(distanceSqr) / 4.0D;
                if (this.effect.m_19544_().m_8093_()) {
                    // Effects for which m_8093_ is true get m_19461_ with the strength as a scale,
                    // and the cat is passed as the source.
                    this.effect.m_19544_().m_19461_(this, cat, target, this.effect.m_19564_(), strength);
                } else {
                    // Other effects keep their level, but the duration is scaled and rounded: 200
                    // ticks at 2 blocks becomes (0.5 × 200 + 0.5), which is 100.
                    int scaledDuration = (int) (strength * this.effect.m_19557_() + 0.5D);
                    // Durations of 20 ticks or less are dropped, so targets near the edge of the
                    // sphere may get nothing.
                    if (scaledDuration > 20) {
                        target.m_147207_(new MobEffectInstance(this.effect.m_19544_(), scaledDuration,
                                this.effect.m_19564_(), this.effect.m_19571_(), this.effect.m_19572_()), cat);
                    }
                }
            }

            // Level event 2002 is played at the impact with the colour read from the item, and
            // then the potion is removed.
            serverLevel.m_46796_(2002, BlockPos.m_274446_(point), PotionUtils.m_43575_(this.m_7846_()));
            this.m_146870_();
        }
    }

    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final WitchCat cat;

        WildPlayerTargetGoal(WitchCat cat) {
            // Reuses the standard nearest-player search and adds only the wild check on top.
            super(cat, Player.class, false);
            this.cat = cat;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(this.cat) && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // The tamed check is repeated here, so taming the cat also ends a player hunt that is
            // already in progress.
            return !LunarTaming.isTamed(this.cat) && super.m_8045_();
        }
    }
}

/*
 * Defines the shared behaviour of a flying star mob that hovers, spins and fires StarShard
 * projectiles, and can be tamed, upgraded or turned into a guard. The server tick (m_8119_) drives
 * everything in a fixed order: the owner-teleport check, stay handling, lifetime, Light Blessing,
 * upgrade effects, the attack cooldown, the spin countdown, and then the hover and jitter
 * corrections. StarSpinAttackGoal starts a spin through readyToAttack, markAttacked and startSpin.
 * The tick then counts the synced spin value down and summons shards partway through it. Star
 * level, upgrade slots and the hostile and guard flags are state that the goals, the save code and
 * the health modifiers all read. Loading restores the upgrades before the health modifiers are
 * reapplied.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.StarShard;
import com.pelsaria.item.ModItems;
import com.pelsaria.item.SiphonageItem;
import com.pelsaria.menu.StarbornUpgradeMenu;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Concrete tiers are created through ModEntities (Lunarborn, Galaxyborn, Stellarborn,
 * Celestialborn). The tier reported by getLunarTier sets the base star count, the star colours and
 * the shard tier.
 */
public abstract class AbstractBorn extends PathfinderMob implements LunarMob {
    /**
     * Remaining spin ticks, synced so the client can see the spin. startSpin sets it to
     * SPIN_LENGTH, and the server tick lowers it by one each tick until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> DATA_SPIN = SynchedEntityData.m_135353_(AbstractBorn.class, EntityDataSerializers.f_135028_);
    /** Star level synced to the client. */
    private static final EntityDataAccessor<Integer> DATA_STAR_LEVEL = SynchedEntityData.m_135353_(AbstractBorn.class, EntityDataSerializers.f_135028_);
    /**
     * The tick reads the spin value before lowering it, so the values 20 down to 1 are each seen
     * once. Shards fire on the tick that reads SUMMON_AT (10), which is the 11th tick of the spin,
     * or on the one that reads 12, the 9th tick, with a Comet Engine.
     */
    public static final int SPIN_LENGTH = 20;
    private static final int SUMMON_AT = 10;
    /**
     * Passed to StarShard.aim for every shard summoned.
     */
    private static final int HOVER_TICKS = 10;
    /**
     * Ticks before another spin may start: 70 normally, 50 with a Comet Engine. It is counted down
     * in the server tick.
     */
    private static final int ATTACK_COOLDOWN = 70;
    /**
     * During a spin the mob gains 0.02 upward velocity per tick only while its feet are below the
     * target's feet plus 2.5. With a target standing at y 64, it stops rising at 66.5.
     */
    private static final double MAX_ATTACK_LIFT = 2.5;
    /**
     * Hover height in blocks above the floor. Its ceiling, 2, also sets how many extra blocks
     * below the feet are searched for a floor.
     */
    private static final double MIN_FLOOR_CLEARANCE = 2.0;
    /**
     * Under a low ceiling the hover target never drops below floor plus 0.62, and it stays 0.48
     * below the ceiling when there is room.
     */
    private static final double INDOOR_MIN_FLOOR_CLEARANCE = 0.62;
    private static final double INDOOR_CEILING_CLEARANCE = 0.48;
    /**
     * The ceiling search checks the block above the head plus five more, six blocks in all.
     */
    private static final int CEILING_SCAN_BLOCKS = 5;
    /** Extra stars added on top of the tier's base star count. */
    private static final String TAG_STAR_BONUS = "StarBonus";
    /**
     * These keys live in the entity's persistent data, apart from TAG_BLESSING_COOLDOWN, which
     * m_7380_ writes straight into the save tag.
     */
    private static final String TAG_HOSTILE = "LunarHostile";
    private static final String TAG_GUARD = "LunarGuard";
    private static final String TAG_LIFETIME = "LunarLifetime";
    private static final String TAG_GUARD_PROTECTED_OWNER = "GuardProtectedOwner";
    private static final String TAG_GUARD_SUMMONER = "GuardSummoner";
    private static final String TAG_BLESSING_COOLDOWN = "LightBlessingCooldown";
    /**
     * Legacy kill counter. siphonageHealthGain moves it onto the Siphonage item and then deletes
     * it.
     */
    private static final String TAG_SIPHONAGE_HEALTH = "SiphonageHealthGain";
    /**
     * Fixed modifier ids let each health bonus be found, replaced or removed by id, so reapplying
     * a bonus never stacks it twice.
     */
    private static final UUID STARBORN_SOUL_HEALTH_ID = UUID.fromString("83f7be65-1ab1-4cd5-9a9c-f49d7e5a67c2");
    private static final UUID COSMIC_HEART_HEALTH_ID = UUID.fromString("fe191264-bc17-49f9-8621-c4b7ad0f1887");
    private static final UUID SIPHONAGE_HEALTH_ID = UUID.fromString("e397bf19-50ba-4246-9e84-21f642dfe8b1");
    /**
     * Both radii inflate the mob's own bounding box by this many blocks in every direction.
     */
    private static final double ASTRAL_MENDING_RADIUS = 12.0;
    private static final double ORBITING_AEGIS_RADIUS = 16.0;

    /**
     * The three upgrade slots. They are saved under "Upgrades" and edited directly by
     * StarbornUpgradeMenu through getUpgradeContainer.
     */
    private final SimpleContainer upgrades = new SimpleContainer(3);
    /**
     * One-shot flag: set during spawn setup and cleared by the first consumePendingSpawnEffects
     * call.
     */
    private boolean pendingSpawnEffects;
    private int attackCooldown;
    /**
     * Counts server ticks up to 20 so the heavier upgrade effects run once per 20 ticks.
     */
    private int upgradeEffectTicker;
    /**
     * Prevents a second nearest-player target goal. Goals are not saved, so this starts false
     * after a load, and m_7378_ adds the goal again for hostile mobs.
     */
    private boolean hostileGoalAdded;
    private boolean guardGoalAdded;

    /**
     * Flying movement plus disabled gravity. The tick switches gravity off again every tick.
     */
    protected AbstractBorn(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.m_20242_(true);
    }

    /**
     * The first attribute here is the same one every health modifier below changes. A four-star
     * mob with a Cosmic Heart therefore has 10 + 15 + 20 = 45, plus one per Siphonage kill.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22280_, 0.5)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new StayGoal(this));
        this.f_21345_.m_25352_(0, new StarSpinAttackGoal(this));
        this.f_21345_.m_25352_(0, new LunarGoals.WanderAroundAnchorGoal(this));
        this.f_21345_.m_25352_(1, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(8, new FollowOwnerLikeGoal(this));
        this.f_21346_.m_25352_(0, new GuardSummonerTargetGoal(this));
        this.f_21346_.m_25352_(0, new LunarGoals.WanderHostileTargetGoal(this));
        this.f_21346_.m_25352_(0, new LunarGoals.StrongestEnemyTargetGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SPIN, 0);
        this.f_19804_.m_135372_(DATA_STAR_LEVEL, 0);
    }

    public int getSpinTicks() {
        return this.f_19804_.m_135370_(DATA_SPIN);
    }

    /**
     * Star level between 1 and 4. The client reads the synced value; the server
     * computes it from the current star count.
     */
    public int getStarbornLevel() {
        // The client can only read the synced copy. The server recomputes the level, and
        // syncStarbornSoulHealth pushes it out on every server tick.
        if (this.m_9236_().f_46443_) return this.f_19804_.m_135370_(DATA_STAR_LEVEL);
        return Mth.m_14045_(this.getStarCount(), 1, 4);
    }

    private void syncStarbornLevel() {
        // Only the server writes synced data, so on the client this does nothing.
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_STAR_LEVEL, Mth.m_14045_(this.getStarCount(), 1, 4));
        }
    }

    public void startSpin() {
        // Restarts the spin at 20 even if one is running, and plays the spin sound at the mob's
        // position for everyone nearby.
        this.f_19804_.m_135381_(DATA_SPIN, SPIN_LENGTH);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.STAR_SPIN.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /**
     * Base stars come from the tier (Lunar 1, Galaxy 2, Stellar 3, Celestial 4);
     * the stored star bonus is added on top, capped at 4.
     */
    public int getStarCount() {
        // For example, a Galaxy mob with a bonus of 1 has 2 + 1 = 3 stars. A Stellar mob with a
        // bonus of 2 would reach 5 but is capped at 4.
        int base = switch (this.getLunarTier()) {
            case LUNAR -> 1;
            case GALAXY -> 2;
            case STELLAR -> 3;
            case CELESTIAL -> 4;
        };
        // A missing bonus key reads as zero.
        int bonus = this.getPersistentData().m_128451_(TAG_STAR_BONUS);
        return Math.min(4, base + bonus);
    }

    public boolean upgradeStars() {
        // A Celestial mob already has 4 stars, so it can never be upgraded.
        if (this.getStarCount() >= 4) return false;
        CompoundTag data = this.getPersistentData();
        // After the bonus is stored, the health sync runs without preserving missing health. The
        // raised maximum does not heal the mob; current health is only lowered if it now exceeds
        // the maximum.
        data.m_128405_(TAG_STAR_BONUS, data.m_128451_(TAG_STAR_BONUS) + 1);
        syncStarbornSoulHealth(false);
        return true;
    }

    /** +5 max health per star after the first. */
    private double starbornSoulHealthBonus() {
        // For example, 3 stars give (3 - 1) * 5 = 10 extra health, and 1 star gives 0.
        return Math.max(0, getStarCount() - 1) * 5.0;
    }

    private void syncStarbornSoulHealth(boolean preserveMissingHealth) {
        // Refreshing the synced level here means every path that changes stars also updates
        // clients.
        syncStarbornLevel();
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        if (health == null) return;

        double target = starbornSoulHealthBonus();
        var existing = health.m_22111_(STARBORN_SOUL_HEALTH_ID);
        // Returns early when the modifier already has the right amount, within 1e-6. That keeps
        // the per-tick call from rebuilding the modifier.
        if (existing != null && Math.abs(existing.m_22218_() - target) < 1.0E-6) return;

        // Missing health is measured before the modifier changes the maximum. With max 20 and
        // health 15, missing is 5, so when preserving, a new max of 25 gives health 20.
        float missing = Math.max(0.0f, this.m_21233_() - this.m_21223_());
        if (existing != null) health.m_22120_(STARBORN_SOUL_HEALTH_ID);
        // A target of 0 leaves the modifier removed and adds nothing back.
        if (target > 0.0) {
            health.m_22125_(new AttributeModifier(STARBORN_SOUL_HEALTH_ID, "PelsaRia Starborn Soul Health",
                    target, AttributeModifier.Operation.ADDITION));
        }
        if (preserveMissingHealth) {
            this.m_21153_(Math.max(0.0f, this.m_21233_() - missing));
        } else if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Returns the kill count stored on the Siphonage item, first moving a larger legacy
     * counter from the entity's persistent data onto the item.
     */
    private int siphonageHealthGain() {
        // With no Siphonage item this returns 0 and leaves the legacy key in place, so migration
        // waits until an item is present.
        ItemStack siphonage = getUpgradeStack(ModItems.SIPHONAGE.get());
        if (siphonage.m_41619_()) return 0;
        // The legacy value is clamped to 0 to 50 and copied only if it is larger. A legacy 30
        // against 12 kills on the item sets the item to 30.
        int migrated = Mth.m_14045_(this.getPersistentData().m_128451_(TAG_SIPHONAGE_HEALTH), 0, 50);
        int kills = SiphonageItem.getKills(siphonage);
        if (migrated > kills) {
            SiphonageItem.setKills(siphonage, migrated);
            kills = migrated;
        }
        // Deleting the key makes the migration run once, so a later item or a lower item count
        // cannot pull the old value back.
        if (this.getPersistentData().m_128441_(TAG_SIPHONAGE_HEALTH)) this.getPersistentData().m_128473_(TAG_SIPHONAGE_HEALTH);
        return kills;
    }

    private void syncSiphonageHealth(boolean preserveMissingHealth) {
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        if (health == null) return;

        // One extra max health per recorded kill. Removing the item drops the target to 0, which
        // removes the modifier.
        double target = siphonageHealthGain();
        var existing = health.m_22111_(SIPHONAGE_HEALTH_ID);
        if (existing != null && Math.abs(existing.m_22218_() - target) < 1.0E-6) return;

        // Same remove-then-add pattern as the star health bonus, including the early exit and the
        // missing-health handling.
        float missing = Math.max(0.0f, this.m_21233_() - this.m_21223_());
        if (existing != null) health.m_22120_(SIPHONAGE_HEALTH_ID);
        if (target > 0.0) {
            health.m_22125_(new AttributeModifier(SIPHONAGE_HEALTH_ID, "PelsaRia Siphonage Health",
                    target, AttributeModifier.Operation.ADDITION));
        }
        if (preserveMissingHealth) {
            this.m_21153_(Math.max(0.0f, this.m_21233_() - missing));
        } else if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Each kill up to 50 adds +1 max health and heals a quarter of the current health.
     * Once at the cap of 50, a kill fully heals and heals the owner and their allies nearby.
     */
    public void onEnemyKilledForSiphonage(LivingEntity victim) {
        // Kills are stored on the Siphonage item itself, not on the mob.
        if (this.m_9236_().f_46443_ || victim == null) return;
        ItemStack siphonage = getUpgradeStack(ModItems.SIPHONAGE.get());
        if (siphonage.m_41619_()) return;

        int kills = SiphonageItem.getKills(siphonage);
        // The kill that moves the count from 49 to 50 also falls into the cap branch below in the
        // same call. It raises the maximum and then heals fully.
        if (kills < 50) {
            kills++;
            SiphonageItem.setKills(siphonage, kills);
            // The maximum is raised before healing, so the quarter heal and the full heal both use
            // the new maximum.
            syncSiphonageHealth(false);
        }

        if (kills >= 50) {
            // At the cap: full heal, plus 10% of max health for the owner and their allies nearby.
            this.m_21153_(this.m_21233_());
            if (this.m_9236_() instanceof ServerLevel level) {
                UUID owner = LunarTaming.getOwnerUUID(this);
                if (owner != null) {
                    AABB area = this.m_20191_().m_82400_(ASTRAL_MENDING_RADIUS);
                    // The filter takes the owner player by UUID and anything LunarTaming says
                    // belongs to that owner. It leaves out this mob.
                    for (LivingEntity ally : level.m_6443_(LivingEntity.class, area, e ->
                            e != this && e.m_6084_() && (e.m_20148_().equals(owner) || LunarTaming.belongsToOwner(owner, e)))) {
                        ally.m_5634_(Math.max(0.0f, ally.m_21233_() * 0.10f));
                    }
                }
            }
        } else {
            // Below the cap the heal is a quarter of current health, not of maximum. At 8 of 20
            // health it heals 2.
            this.m_5634_(Math.max(0.0f, this.m_21223_() * 0.25f));
        }

        if (this.m_9236_() instanceof ServerLevel level) {
            // Six separate single-particle sends with spread 0.22 around 0.55 of the mob's height.
            for (int i = 0; i < 6; i++) {
                level.m_8767_(ParticleTypes.f_123798_, this.m_20185_(), this.m_20227_(0.55), this.m_20189_(), 1, 0.22, 0.22, 0.22, 0.03);
            }
        }
    }

    /**
     * Index 0 is 0.85 above the centre and 3 (or any other index) is 0.85 below it. Indices 1 and
     * 2 are 0.85 to either side, along the horizontal direction at right angles to the mob's look.
     */
    private Vec3 tipOffset(int index) {
        Vec3 look = this.m_20154_();
        // Perpendicular arm across the front so the diamond does not collapse into a vertical line.
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_().m_82490_(0.85);
        return switch (index) {
            case 0 -> new Vec3(0.0, 0.85, 0.0);
            case 1 -> side;
            case 2 -> side.m_82548_();
            default -> new Vec3(0.0, -0.85, 0.0);
        };
    }

    private void summonShards(LivingEntity target) {
        // The star count is read once, so all shards and the sound in one volley use the same
        // value.
        int stars = this.getStarCount();
        // Which tips of the diamond fire a shard depends on the star count.
        int[] slots = switch (stars) {
            case 1 -> new int[]{0};
            case 2 -> new int[]{1, 2};
            case 3 -> new int[]{0, 1, 2};
            default -> new int[]{0, 1, 2, 3};
        };

        for (int index : slots) {
            Vec3 offset = tipOffset(index);
            StarShard shard = ModEntities.STAR_SHARD.get().m_20615_(this.m_9236_());
            // A null shard ends the whole volley here, so the remaining tips and the summon sound
            // are skipped too.
            if (shard == null) return;
            // Each shard starts at 0.7 of the mob's height plus its tip offset, facing the mob's
            // yaw.
            shard.m_7678_(this.m_20185_() + offset.f_82479_,
                    this.m_20227_(0.7) + offset.f_82480_,
                    this.m_20189_() + offset.f_82481_,
                    this.m_146908_(), 0.0f);
            shard.aim(this, target, HOVER_TICKS, this.getLunarTier(), stars);
            this.m_9236_().m_7967_(shard);
        }
        // The volume drops as stars rise, from 1.1 for one shard to 0.84 for four.
        float volume = switch (stars) {
            case 1 -> 1.1f;
            case 2 -> 0.98f;
            case 3 -> 0.9f;
            default -> 0.84f;
        };
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.PROJECTILE_SUMMON.get(), SoundSource.HOSTILE, volume, 1.0f);
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        // Falling never causes damage, and m_7840_ below also discards fall distance.
        return false;
    }

    /** Fall distance is never accumulated. */
    @Override
    protected void m_7840_(double fallDistance, boolean onGround, net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.core.BlockPos pos) {
    }

    @Override
    public boolean m_142039_() {
        return true;
    }

    @Override
    public int getStarParticleChance() {
        return 3;
    }

    @Override
    public void markPendingSpawnEffects() {
        this.pendingSpawnEffects = true;
    }

    @Override
    public boolean consumePendingSpawnEffects() {
        // Read-and-clear, so whatever spawn effects the caller plays happen at most once per mark.
        boolean pending = this.pendingSpawnEffects;
        this.pendingSpawnEffects = false;
        return pending;
    }

    public SimpleContainer getUpgradeContainer() {
        // Returns the live container. Changes made through it take effect on the next server tick.
        return this.upgrades;
    }

    public boolean hasUpgrade(Item item) {
        // A linear scan over three slots, matched by item only, so stack size and item data are
        // ignored.
        for (int i = 0; i < this.upgrades.m_6643_(); i++) {
            if (this.upgrades.m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }

    /**
     * Returns the stack in the slot itself, so SiphonageItem.setKills on it changes the installed
     * item. With no match it returns the empty-stack constant.
     */
    public ItemStack getUpgradeStack(Item item) {
        for (int i = 0; i < this.upgrades.m_6643_(); i++) {
            ItemStack stack = this.upgrades.m_8020_(i);
            if (stack.m_150930_(item)) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * -1 means no wait is running, a positive value counts down one per tick, and 0 means the
     * blessing fires on this tick. Only the value in the save tag survives a reload.
     */
    private int blessingCooldown = -1;

    private void tickLightBlessing() {
        // Taking the upgrade out resets the state, so putting it back starts a fresh random wait.
        if (!hasUpgrade(ModItems.LIGHT_BLESSING.get())) {
            blessingCooldown = -1;
            return;
        }
        // The first tick with the upgrade only picks a wait of 200 to 499 ticks and does not fire.
        if (blessingCooldown < 0) {
            blessingCooldown = nextBlessingCooldown();
            return;
        }
        if (blessingCooldown > 0) {
            blessingCooldown--;
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        UUID owner = LunarTaming.getOwnerUUID(this);
        // The owner is looked up in the server's player list by UUID, so there is no distance or
        // dimension check. Any online owner receives the blessing.
        ServerPlayer player = owner == null || level.m_7654_() == null
                ? null : level.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            // Owner not online: retry shortly instead of starting a full cooldown.
            blessingCooldown = 20;
            return;
        }
        blessingCooldown = nextBlessingCooldown();
        // Calls m_6756_ on the owner with 1 to 3. The sound played below is the generate-exp one.
        player.m_6756_(1 + this.f_19796_.m_188503_(3));
        for (int i = 0; i < 8; i++) {
            level.m_8767_(new com.pelsaria.particle.StarParticleOptions(
                    this.getLunarTier().starColor(level.f_46441_), 0.42f),
                    this.m_20185_(), this.m_20227_(0.7), this.m_20189_(), 1, 0.32, 0.32, 0.32, 0.14);
        }
        level.m_8767_(ParticleTypes.f_175827_, this.m_20185_(), this.m_20227_(0.7), this.m_20189_(), 8, 0.35, 0.35, 0.35, 0.02);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.STARBORN_GENERATE_EXP.get(), SoundSource.NEUTRAL, 0.8f, 1.05f);
    }

    private int nextBlessingCooldown() {
        // nextInt(300) yields 0 to 299, so the wait is 200 to 499 ticks.
        return (200 + this.f_19796_.m_188503_(300));
    }

    private void tickStarbornUpgrades() {
        // These run every server tick without preserving missing health, so a larger maximum never
        // heals by itself.
        syncStarbornSoulHealth(false);
        syncSiphonageHealth(false);

        // Cosmic Heart adds max health as long as the item remains in the container.
        boolean cosmicHeart = hasUpgrade(ModItems.COSMIC_HEART.get());
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        if (health != null) {
            double target = cosmicHeart ? 20.0 : 0.0;
            var modifier = health.m_22111_(COSMIC_HEART_HEALTH_ID);
            boolean differentAmount = modifier != null && Math.abs(modifier.m_22218_() - target) >= 1.0E-6;
            // The old modifier is dropped when the Cosmic Heart is gone or its amount differs from
            // 20. Clearing the local variable then makes the next step add a fresh one.
            if (modifier != null && (!cosmicHeart || differentAmount)) {
                health.m_22120_(COSMIC_HEART_HEALTH_ID);
                modifier = null;
            }
            if (cosmicHeart && modifier == null) {
                health.m_22125_(new AttributeModifier(COSMIC_HEART_HEALTH_ID, "PelsaRia Cosmic Heart",
                        20.0, AttributeModifier.Operation.ADDITION));
            }
            // Clamping after any removal keeps health from exceeding a maximum that just fell.
            if (this.m_21223_() > this.m_21233_()) this.m_21153_(this.m_21233_());
        }

        // Everything below runs once every 20 server ticks.
        if (++this.upgradeEffectTicker < 20) return;
        this.upgradeEffectTicker = 0;

        if (cosmicHeart && this.m_21223_() < this.m_21233_()) this.m_5634_(1.0f);

        UUID owner = LunarTaming.getOwnerUUID(this);
        // Ally effects need a tamed mob with a known owner on a server level.
        if (!LunarTaming.isTamed(this) || owner == null || !(this.m_9236_() instanceof ServerLevel level)) return;
        if (hasUpgrade(ModItems.ASTRAL_MENDING.get())) {
            // Astral Mending checks only belongsToOwner, so the owner player is not included,
            // unlike Orbiting Aegis below.
            for (LivingEntity ally : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(ASTRAL_MENDING_RADIUS),
                    e -> e != this && e.m_6084_() && LunarTaming.belongsToOwner(owner, e))) {
                // A 60-tick effect refreshed every 20 ticks stays active without a gap while the
                // ally is in range.
                ally.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19605_, 60, 0, true, true, true));
            }
        }
        if (hasUpgrade(ModItems.ORBITING_AEGIS.get())) {
            for (LivingEntity ally : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(ORBITING_AEGIS_RADIUS),
                    e -> e != this && e.m_6084_() && (e.m_20148_().equals(owner) || LunarTaming.belongsToOwner(owner, e)))) {
                ally.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19617_, 60, 0, true, false, true));
                // Tops absorption up to 4 during the first 20 ticks of every 100.
                if (ally.m_6103_() < 4.0f && this.f_19797_ % 100 < 20) ally.m_7911_(4.0f);
                // The constant is pi / 40, so the angle makes one full turn per 80 ticks. Sampled
                // every 20 ticks it only takes four positions, a quarter turn apart, with the two
                // particles always on opposite sides.
                double angle = (this.f_19797_ % 80) * 0.07853981633974483;
                for (int i = 0; i < 2; i++) {
                    double a = angle + i * Math.PI;
                    level.m_8767_(new com.pelsaria.particle.StarParticleOptions(
                            this.getLunarTier().starColor(level.f_46441_), 0.14f),
                            ally.m_20185_() + Math.cos(a) * 0.78, ally.m_20186_() + ally.m_20206_() * 0.62,
                            ally.m_20189_() + Math.sin(a) * 0.78, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
        if (hasUpgrade(ModItems.STAR_SHEPARD.get())) {
            ServerPlayer player = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
            // Star Shepard needs the owner online, alive, in the same level and within 24 blocks;
            // 576 is 24 squared.
            if (player != null && player.m_6084_() && player.m_9236_() == this.m_9236_() && this.m_20280_(player) <= 24.0 * 24.0) {
                tickStarShepard(level, player);
            }
        }
    }

    private static final String TAG_STAR_SHEPARD_NEXT = "PelsaRiaStarShepardNext";

    /**
     * The schedule is kept on the player, so every one of the owner's mobs with Star Shepard
     * shares one timer, and whichever reaches it first reschedules it. The first call only
     * schedules, 2400 to 4800 ticks ahead.
     */
    private void tickStarShepard(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        long next = data.m_128454_(TAG_STAR_SHEPARD_NEXT);
        if (next <= 0L) {
            data.m_128356_(TAG_STAR_SHEPARD_NEXT, now + 2400L + this.f_19796_.m_188503_(2401));
            return;
        }
        if (now < next) return;
        // The time is rescheduled before the crowd check, so a skipped spawn still waits a full
        // interval.
        data.m_128356_(TAG_STAR_SHEPARD_NEXT, now + 2400L + this.f_19796_.m_188503_(2401));
        // Counts living, untamed, non-guard star mobs within 32 blocks of the player. Six or more
        // stops the spawn.
        int nearby = level.m_6443_(AbstractBorn.class, player.m_20191_().m_82400_(32.0),
                born -> born.m_6084_() && !LunarTaming.isTamed(born) && !born.isGuard()).size();
        if (nearby >= 6) return;

        // A roll of 0 to 99: 0 to 1 gives Celestial (2%), 2 to 9 Stellar (8%), 10 to 29 Galaxy
        // (20%), and the rest Lunar (70%).
        int roll = this.f_19796_.m_188503_(100);
        AbstractBorn born = roll < 2 ? ModEntities.CELESTIALBORN.get().m_20615_(level)
                : roll < 10 ? ModEntities.STELLARBORN.get().m_20615_(level)
                : roll < 30 ? ModEntities.GALAXYBORN.get().m_20615_(level)
                : ModEntities.LUNARBORN.get().m_20615_(level);
        if (born == null) return;
        // Up to 16 random spots on a ring 6 to 13 blocks from the player, at the player's height
        // plus 0.8 give or take 1.5. A spot is rejected if it is outside the world border or the
        // box collides.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double distance = 6.0 + this.f_19796_.m_188500_() * 7.0;
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double y = player.m_20186_() + 0.8 + (this.f_19796_.m_188500_() - 0.5) * 3.0;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            born.m_7678_(x, y, z, this.f_19796_.m_188501_() * 360.0f, 0.0f);
            if (!level.m_6857_().m_61937_(born.m_20183_()) || !level.m_45756_(born, born.m_20191_())) continue;
            // Runs the spawn setup overridden below, which applies health bonuses, fills health
            // and marks spawn effects. If all 16 tries fail, the mob is never added.
            born.m_6518_(level, level.m_6436_(born.m_20183_()), MobSpawnType.EVENT, null, null);
            level.m_7967_(born);
            level.m_8767_(new com.pelsaria.particle.StarParticleOptions(
                    born.getLunarTier().starColor(level.f_46441_), 0.42f), x, y + 0.4, z, 18, 0.5, 0.5, 0.5, 0.16);
            return;
        }
    }

    /** Counts down the stored lifetime and removes the mob with a burst of stars when it runs out. */
    private void tickLifetime() {
        // Only mobs given a positive lifetime by markAsGuard have the key. The counter sits in
        // persistent data, so the countdown continues across saves.
        if (!this.getPersistentData().m_128441_(TAG_LIFETIME)) return;
        int left = this.getPersistentData().m_128451_(TAG_LIFETIME) - 1;
        // A stored lifetime of 3 becomes 2, then 1, and the mob is removed on the third tick.
        if (left > 0) {
            this.getPersistentData().m_128405_(TAG_LIFETIME, left);
            return;
        }
        if (this.m_9236_() instanceof ServerLevel level) {
            for (int i = 0; i < 24; i++) {
                level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 0.6f),
                        this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 1, 0.4, 0.4, 0.4, 0.25);
            }
        }
        this.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The star bonus and the hostile, guard and lifetime flags live in persistent data, so
        // only taming data, upgrades and the blessing timer are written here.
        LunarTaming.writePetSaveData(this, tag);
        tag.m_128365_("Upgrades", this.upgrades.m_7927_());
        tag.m_128405_(TAG_BLESSING_COOLDOWN, this.blessingCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        // 10 is the NBT compound tag type, the type of each saved slot entry.
        this.upgrades.m_7797_(tag.m_128437_("Upgrades", 10));
        // A save without the key restarts the blessing wait from -1.
        this.blessingCooldown = tag.m_128441_(TAG_BLESSING_COOLDOWN) ? tag.m_128451_(TAG_BLESSING_COOLDOWN) : -1;
        // Guards give no experience.
        if (this.isGuard()) this.f_21364_ = 0;

        // The hostile flag is stored in persistent data; the target goal has to be re-added after loading.
        if (this.isHostile()) this.ensureHostileTargetGoal();
        // Reapply the health modifiers for the loaded upgrades, keeping the missing health.
        syncStarbornSoulHealth(true);
        // These run after the upgrades are loaded because the Siphonage bonus reads the item in
        // the container.
        syncSiphonageHealth(true);
    }

    @Override
    public InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        // Only a sneaking owner on the server opens the upgrade menu. The entity id is written
        // into the open packet so the client side can find this mob.
        if (!this.m_9236_().f_46443_ && player.m_6144_() && LunarTaming.isTamed(this)
                && LunarTaming.isOwner(this, player) && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (id, inv, menuPlayer) -> new StarbornUpgradeMenu(id, inv, this),
                            Component.m_237115_("container.pelsaria.starborn_upgrade")),
                    buf -> buf.writeInt(this.m_19879_()));
            return InteractionResult.CONSUME;
        }
        if (!player.m_6144_()) {
            // A non-sneaking click reports success on the client at once. The server then decides,
            // and only the owner toggles stay.
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            if (LunarTaming.isTamed(this) && LunarTaming.isOwner(this, player)) {
                LunarTaming.toggleStay(this, player);
                return InteractionResult.CONSUME;
            }
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_8119_() {
        // Always keep gravity off.
        this.m_20242_(true);
        super.m_8119_();
        com.pelsaria.entity.LunarEffects.tick(this);
        // Every 5 ticks a tamed mob whose box is obstructed tries to move next to its owner.
        if (!this.m_9236_().f_46443_ && LunarTaming.isTamed(this) && this.f_19797_ % 5 == 0
                && !this.m_9236_().m_45756_(this, this.m_20191_())) {
            Player owner = LunarTaming.getOwner(this);
            if (owner != null) {
                trySafeTeleportNearOwner(owner);
            }
        }
        // Staying mobs stop navigating, lose horizontal speed and keep 60% of vertical speed each
        // tick, the same as StayGoal does.
        if (!this.m_9236_().f_46443_ && LunarTaming.isStaying(this)) {
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, this.m_20184_().f_82480_ * 0.6, 0.0);
        }
        if (!this.m_9236_().f_46443_) {
            // Lifetime goes first, so a mob removed here still finishes the rest of this tick's
            // code.
            this.tickLifetime();
            this.tickLightBlessing();
            this.tickStarbornUpgrades();
            if (this.attackCooldown > 0) this.attackCooldown--;
            int spin = this.getSpinTicks();
            if (spin > 0) {
                this.f_19804_.m_135381_(DATA_SPIN, spin - 1);
                LivingEntity focus = this.m_5448_();
                // Without a target the limit is measured from the mob's own feet, so it is always
                // below it and rises on every spin tick.
                double ceiling = (focus != null ? focus.m_20186_() : this.m_20186_()) + MAX_ATTACK_LIFT;
                if (this.m_20186_() < ceiling) {
                    this.m_20256_(this.m_20184_().m_82520_(0.0, 0.02, 0.0));
                }
                int summonAt = hasUpgrade(ModItems.COMET_ENGINE.get()) ? 12 : SUMMON_AT;
                // If there is no target on exactly the summon tick, that spin fires no shards.
                if (spin == summonAt && this.m_5448_() != null) this.summonShards(this.m_5448_());
            }
            // Hold the hover height above the floor, then settle leftover idle motion.
            this.maintainHoverClearance();
            this.dampenIdleFlightJitter();
        }
    }

    /**
     * While idle (no spin, no living target, navigation done) small velocities are zeroed
     * and larger ones damped, so the mob does not jitter in place.
     */
    private void dampenIdleFlightJitter() {
        if (this.getSpinTicks() > 0) return;
        if (this.m_5448_() != null && this.m_5448_().m_6084_()) return;
        if (!this.m_21573_().m_26571_()) return;

        Vec3 velocity = this.m_20184_();
        double x = Math.abs(velocity.f_82479_) < 0.018 ? 0.0 : velocity.f_82479_ * 0.7;
        double y = Math.abs(velocity.f_82480_) < 0.014 ? 0.0 : velocity.f_82480_ * 0.6;
        double z = Math.abs(velocity.f_82481_) < 0.018 ? 0.0 : velocity.f_82481_ * 0.7;
        // Velocity is only set when a component actually changed.
        if (x != velocity.f_82479_ || y != velocity.f_82480_ || z != velocity.f_82481_) {
            this.m_20334_(x, y, z);
        }
    }

    /**
     * Drifts toward the requested floor clearance. A low ceiling above lowers the target
     * so the hitbox stays clear of it.
     */
    private void maintainHoverClearance() {
        int blockX = Mth.m_14107_(this.m_20185_());
        int blockZ = Mth.m_14107_(this.m_20189_());
        // Subtracting 0.01 makes a mob resting exactly on a block's top find that block, not the
        // air it is in.
        int searchStart = Mth.m_14107_(this.m_20186_() - 0.01);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // The first collision shape found below the mob defines the floor height; none means open air.
        Double floorY = null;
        for (int offset = 0; offset <= Math.ceil(MIN_FLOOR_CLEARANCE); offset++) {
            cursor.m_122178_(blockX, searchStart - offset, blockZ);
            var state = this.m_9236_().m_8055_(cursor);
            var collision = state.m_60812_(this.m_9236_(), cursor);
            if (!collision.m_83281_()) {
                floorY = cursor.m_123342_() + collision.m_83297_(net.minecraft.core.Direction.Axis.Y);
                break;
            }
        }
        if (floorY == null) return;

        Double ceilingY = null;
        int ceilingStart = Mth.m_14107_(this.m_20186_() + this.m_20206_() + 0.01);
        for (int offset = 0; offset <= CEILING_SCAN_BLOCKS; offset++) {
            cursor.m_122178_(blockX, ceilingStart + offset, blockZ);
            var state = this.m_9236_().m_8055_(cursor);
            var collision = state.m_60812_(this.m_9236_(), cursor);
            if (!collision.m_83281_()) {
                // The ceiling height is the lowest point of the first solid shape above the head.
                ceilingY = cursor.m_123342_() + collision.m_83288_(net.minecraft.core.Direction.Axis.Y);
                break;
            }
        }

        double desiredFeetY = floorY + MIN_FLOOR_CLEARANCE;
        if (ceilingY != null) {
            double highestSafeFeetY = ceilingY - this.m_20206_() - INDOOR_CEILING_CLEARANCE;
            // For a mob of height h, floor 64 and ceiling 67, the safe height is 66.52 - h. With h
            // = 1 the target is min(66, max(64.62, 65.52)) = 65.52. Under a ceiling low enough
            // that the safe height is below 64.62, the 0.62 floor gap wins.
            desiredFeetY = Math.min(desiredFeetY, Math.max(floorY + INDOOR_MIN_FLOOR_CLEARANCE, highestSafeFeetY));
        }
        double correction = desiredFeetY - this.m_20186_();
        Vec3 movement = this.m_20184_();
        // Corrections within 0.09 either way are ignored. A climb only raises the vertical speed:
        // a gap of 0.5 asks for 0.03 + 0.07 = 0.1.
        if (correction > 0.09) {
            // Ease the climb in, capped at 0.14 per tick.
            double climb = Math.min(0.14, 0.03 + correction * 0.14);
            this.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, climb), movement.f_82481_);
        } else if (ceilingY != null && correction < -0.09) {
            double descend = Math.max(-0.10, -0.03 + correction * 0.12);
            this.m_20334_(movement.f_82479_, Math.min(movement.f_82480_, descend), movement.f_82481_);
        }
    }

    private boolean trySafeTeleportNearOwner(Player owner) {
        if (owner == null || owner.m_9236_() != this.m_9236_()) return false;
        BlockPos base = owner.m_20183_();
        // Heights are tried in this order for a whole ring before moving on to the next height.
        int[] yOffsets = new int[]{1, 2, 0, 3, -1};
        for (int radius = 2; radius <= 5; radius++) {
            for (int yOffset : yOffsets) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Only cells on the ring's edge count, 8 * radius cells per ring. Radii 2
                        // to 5 give 112 cells, times 5 heights, so at most 560 box checks.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        double x = base.m_123341_() + dx + 0.5;
                        double y = base.m_123342_() + yOffset + 0.15;
                        double z = base.m_123343_() + dz + 0.5;
                        // The current box is shifted to a spot centred on the block and 0.15 above
                        // it. The first spot with no collision wins, and navigation and velocity
                        // are cleared there.
                        AABB target = this.m_20191_().m_82386_(x - this.m_20185_(), y - this.m_20186_(), z - this.m_20189_());
                        if (this.m_9236_().m_45756_(this, target)) {
                            this.m_6021_(x, y, z);
                            this.m_21573_().m_26573_();
                            this.m_20256_(Vec3.f_82478_);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_6785_(double distToPlayerSqr) {
        // Tamed mobs never despawn.
        return LunarTaming.isTamed(this) ? false : super.m_6785_(distToPlayerSqr);
    }

    public boolean readyToAttack() {
        // Both the cooldown and the spin must be finished. The 70-tick cooldown normally outlasts
        // the 20-tick spin.
        return this.attackCooldown <= 0 && this.getSpinTicks() <= 0;
    }

    public void markAttacked() {
        this.attackCooldown = hasUpgrade(ModItems.COMET_ENGINE.get()) ? 50 : ATTACK_COOLDOWN;
    }

    /** Stores the hostile flag; hostile mobs also get a player target goal. */
    public void setHostile(boolean hostile) {
        // Passing false only clears the flag; a player target goal that was already added stays.
        this.getPersistentData().m_128379_(TAG_HOSTILE, hostile);
        if (hostile) this.ensureHostileTargetGoal();
    }

    /** Adds the nearest-player target goal once, except for guards. */
    private void ensureHostileTargetGoal() {
        if (this.isGuard()) {
            // Guards get no player scanner; they take their summoner's target instead.
            this.guardGoalAdded = true;
        } else if (!this.hostileGoalAdded) {
            // The flag is set before the goal is added, so repeated calls add only one goal.
            this.hostileGoalAdded = true;
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    private boolean isValidGuardTarget(@Nullable LivingEntity target) {
        // Guard targets must be alive, must not be this mob, must not be a guard, and must not be
        // protected by this guard.
        if (target == null || !target.m_6084_() || target == this) return false;
        // Guards never fight other guards or anyone they protect.
        return !(target instanceof AbstractBorn born && born.isGuard()) && !this.isGuardProtected(target);
    }

    public boolean isHostile() {
        return this.getPersistentData().m_128471_(TAG_HOSTILE);
    }

    public void markAsGuard(int lifetimeTicks) { markAsGuard(lifetimeTicks, null, null); }

    public void markAsGuard(int lifetimeTicks, @Nullable UUID protectedOwner) {
        markAsGuard(lifetimeTicks, protectedOwner, null);
    }

    /** Marks this mob as a hostile guard with an optional lifetime, protected owner and summoner. */
    public void markAsGuard(int lifetimeTicks, @Nullable UUID protectedOwner,
            @Nullable UUID summoner) {
        // A lifetime of 0 or less leaves any earlier lifetime untouched. A null owner or summoner
        // deletes the old key, so marking again replaces the previous links.
        var data = this.getPersistentData();
        data.m_128379_(TAG_GUARD, true);
        if (lifetimeTicks > 0) data.m_128405_(TAG_LIFETIME, lifetimeTicks);
        if (protectedOwner == null) data.m_128473_(TAG_GUARD_PROTECTED_OWNER);
        else data.m_128362_(TAG_GUARD_PROTECTED_OWNER, protectedOwner);
        if (summoner == null) data.m_128473_(TAG_GUARD_SUMMONER);
        else data.m_128362_(TAG_GUARD_SUMMONER, summoner);
        // The guard flag is written first, so ensureHostileTargetGoal sees a guard and adds no
        // player target goal.
        this.setHostile(true);
        this.f_21364_ = 0;
        this.m_21530_();
    }

    /** True for the guard's summoner and for anything belonging to its protected owner. */
    public boolean isGuardProtected(net.minecraft.world.entity.Entity entity) {
        if (entity == null) return false;
        var data = this.getPersistentData();
        // The summoner matches by exact UUID, and the protected owner's side goes through
        // LunarTaming.belongsToOwner. With neither key stored, the result is false.
        if (data.m_128403_(TAG_GUARD_SUMMONER) && data.m_128342_(TAG_GUARD_SUMMONER).equals(entity.m_20148_())) {
            return true;
        }
        return data.m_128403_(TAG_GUARD_PROTECTED_OWNER)
                && LunarTaming.belongsToOwner(data.m_128342_(TAG_GUARD_PROTECTED_OWNER), entity);
    }

    @Nullable
    public UUID getGuardSummonerUUID() {
        var data = this.getPersistentData();
        return data.m_128403_(TAG_GUARD_SUMMONER) ? data.m_128342_(TAG_GUARD_SUMMONER) : null;
    }

    /** True only for the current target of this guard's summoner. */
    public boolean isCurrentSummonerTarget(@Nullable LivingEntity target) {
        // The summoner is found by UUID in this mob's own level. It must be a living Mob whose
        // current target is this exact entity and a valid guard target.
        if (!this.isGuard() || target == null || !target.m_6084_() || !(this.m_9236_() instanceof ServerLevel level)) return false;
        UUID id = this.getGuardSummonerUUID();
        net.minecraft.world.entity.Entity summoner = id == null ? null : level.m_8791_(id);
        return summoner instanceof net.minecraft.world.entity.Mob mob
                && mob.m_6084_() && mob.m_5448_() == target && this.isValidGuardTarget(target);
    }

    public boolean isGuard() {
        return this.getPersistentData().m_128471_(TAG_GUARD);
    }

    public boolean giveUpgrade(ItemStack stack) {
        // Fills the first empty slot, or returns false when all three are taken. Duplicates are
        // allowed, but hasUpgrade and the id-keyed modifiers count an upgrade only once.
        for (int i = 0; i < this.upgrades.m_6643_(); i++) {
            if (this.upgrades.m_8020_(i).m_41619_()) {
                this.upgrades.m_6836_(i, stack);
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // Health bonuses are applied before filling health, so a new spawn starts at its full
        // raised maximum.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        syncStarbornSoulHealth(false);
        syncSiphonageHealth(false);
        this.m_21153_(this.m_21233_());
        this.markPendingSpawnEffects();
        return data;
    }

    @Override
    @Nullable
    public SoundEvent m_7515_() {
        return ModSounds.STAR_TALK.get();
    }

    @Override
    public void m_8032_() {
        // The pitch varies between 0.9 and 1.1.
        this.m_5496_(ModSounds.STAR_TALK.get(), 0.9f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
    }

    @Override
    @Nullable
    public SoundEvent m_7975_(DamageSource source) {
        return ModSounds.STAR_HURT.get();
    }

    @Override
    @Nullable
    public SoundEvent m_5592_() {
        return ModSounds.STAR_DEATH.get();
    }

    @Override
    public int m_8100_() {
        return this.getLunarAmbientInterval();
    }

    /**
     * Claiming MOVE and JUMP blocks other movement goals while the mob is told to stay.
     */
    static class StayGoal extends Goal {
        private final AbstractBorn born;

        StayGoal(AbstractBorn born) {
            this.born = born;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override public boolean m_8036_() { return LunarTaming.isStaying(this.born); }

        @Override public void m_8056_() { this.born.m_21573_().m_26573_(); }

        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            // Each tick the goal removes horizontal speed and keeps 60% of vertical speed, so the
            // mob settles in place.
            this.born.m_20256_(this.born.m_20184_().m_82542_(0.0, 0.6, 0.0));
        }
    }

    /**
     * Claims only LOOK, so movement goals keep running while it aims and attacks.
     */
    static class StarSpinAttackGoal extends Goal {
        private final AbstractBorn born;

        StarSpinAttackGoal(AbstractBorn born) {
            this.born = born;
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.born.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            // Guards drop any target they are meant to protect.
            if (this.born.isGuard() && this.born.isGuardProtected(target)) {
                this.born.m_6710_(null);
                return false;
            }
            return true;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.born.m_5448_();
            if (target == null) return;
            this.born.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.born.m_146922_(this.born.m_6080_());
            // The attack needs the cooldown and spin finished, the target within 32 blocks (1024
            // squared), and the sensing check on the target to pass.
            if (this.born.readyToAttack() && this.born.m_20280_(target) < 32.0 * 32.0
                    && this.born.m_21574_().m_148306_(target)) {
                this.born.markAttacked();
                this.born.startSpin();
            }
        }
    }

    static class FollowOwnerLikeGoal extends Goal {
        /**
         * Following starts beyond 10 blocks and stops within 4. The gap keeps the goal from
         * switching on and off at one distance.
         */
        private static final double START_FOLLOW = 10.0;
        private static final double STOP_FOLLOW = 4.0;
        private static final double TELEPORT_DISTANCE = 24.0;
        private final AbstractBorn born;
        private Player owner;
        private int repathCooldown;

        FollowOwnerLikeGoal(AbstractBorn born) {
            this.born = born;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (!LunarTaming.isTamed(this.born) || LunarTaming.isStaying(this.born) || LunarTaming.isWandering(this.born)) return false;
            Player player = LunarTaming.getOwner(this.born);
            if (player == null || player.m_5833_()) return false;
            if (this.born.m_20280_(player) < START_FOLLOW * START_FOLLOW) return false;
            this.owner = player;
            return true;
        }

        @Override
        public boolean m_8045_() {
            return this.owner != null && !LunarTaming.isStaying(this.born) && !LunarTaming.isWandering(this.born)
                    && this.born.m_20280_(this.owner) > STOP_FOLLOW * STOP_FOLLOW;
        }

        @Override
        public void m_8041_() {
            this.owner = null;
            this.born.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (this.owner == null) return;
            this.born.m_21563_().m_24960_(this.owner, 10.0F, this.born.m_8132_());
            // The cooldown starts at 0, so the first tick acts at once; after that it runs every
            // 10 ticks. Beyond 24 blocks the mob tries to teleport and falls back to pathing if no
            // spot is free.
            if (--this.repathCooldown <= 0) {
                this.repathCooldown = 10;
                if (this.born.m_20280_(this.owner) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
                    if (!this.born.trySafeTeleportNearOwner(this.owner)) {
                        this.born.m_21573_().m_5624_(this.owner, 1.0);
                    }
                } else {
                    this.born.m_21573_().m_5624_(this.owner, 1.0);
                }
            }
        }
    }

    /**
     * Keeps a guard's target in line with its summoner's current target, or clears it
     * when the summoner is gone or its target is not valid.
     */
    static class GuardSummonerTargetGoal extends Goal {
        private final AbstractBorn born;

        GuardSummonerTargetGoal(AbstractBorn born) {
            this.born = born;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override public boolean m_8036_() { return this.born.isGuard() && this.born.getGuardSummonerUUID() != null; }
        @Override public boolean m_8045_() { return this.m_8036_(); }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8056_() { syncTarget(); }
        @Override public void m_8037_() { syncTarget(); }

        @Override
        public void m_8041_() {
            if (this.born.isGuard()) this.born.m_6710_(null);
        }

        private void syncTarget() {
            if (!(this.born.m_9236_() instanceof ServerLevel level)) return;
            UUID id = this.born.getGuardSummonerUUID();
            net.minecraft.world.entity.Entity entity = id == null ? null : level.m_8791_(id);
            // A missing, dead or non-Mob summoner clears the guard's target.
            if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                this.born.m_6710_(null);
                return;
            }

            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_() && this.born.isValidGuardTarget(target)) {
                // The target is only set when it changes, so the same target is not re-applied
                // every tick.
                if (this.born.m_5448_() != target) this.born.m_6710_(target);
            } else {
                this.born.m_6710_(null);
            }
        }
    }

    /**
     * A one-shot target goal. When the owner's m_21188_ entity is a living Mob that targets the
     * owner, is a valid pet target and is within 32 blocks, it becomes this mob's target and the
     * goal ends.
     */
    static class DefendOwnerGoal extends Goal {
        private final AbstractBorn born;
        private LivingEntity candidate;

        DefendOwnerGoal(AbstractBorn born) {
            this.born = born;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!LunarTaming.isTamed(this.born) || LunarTaming.isStaying(this.born) || LunarTaming.isWandering(this.born)) return false;
            Player owner = LunarTaming.getOwner(this.born);
            if (owner == null) return false;
            LivingEntity attacker = owner.m_21188_();
            this.candidate = this.valid(owner, attacker) ? attacker : null;
            return this.candidate != null;
        }

        private boolean valid(Player owner, LivingEntity target) {
            return target instanceof Mob mob && target.m_6084_() && target != owner
                    && mob.m_5448_() == owner && LunarTaming.isValidPetAttackTarget(this.born, target)
                    && this.born.m_20280_(target) < 32.0 * 32.0;
        }

        @Override
        public void m_8056_() { this.born.m_6710_(this.candidate); super.m_8056_(); }

        @Override
        public boolean m_8045_() { return false; }
    }
}

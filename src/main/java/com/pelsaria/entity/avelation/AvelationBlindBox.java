/*
 * Runs a falling mystery box that lands at a set height, bounces, plays a timed reveal and then
 * releases a random creature or a healing or harming potion for its owner. Each server tick walks
 * a stage machine (0 falling, 1 landed, 2 and 3 reveal effects, 4 opened). The stage, landing
 * height and landed age are synced entity data so clients can follow the animation. The owner
 * UUID, optional target UUID and spawned flag are server-only fields. The configure methods must
 * run before the first server tick, because a box without a live owner removes itself.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.item.HandOfElationItem;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class AvelationBlindBox extends Entity {
    /**
     * Lazily built, immutable list of low-health hostile types registered outside the minecraft
     * namespace, shared by all boxes; volatile so the unlocked read in lowHealthModdedHostiles
     * sees a fully published list.
     */
    private static volatile List<EntityType<?>> CACHED_LOW_HEALTH_MODDED_HOSTILES;
    private static final EntityDataAccessor<Float> DATA_LAND_Y = SynchedEntityData.m_135353_(AvelationBlindBox.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE = SynchedEntityData.m_135353_(AvelationBlindBox.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_STAGE = SynchedEntityData.m_135353_(AvelationBlindBox.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LANDED_AGE = SynchedEntityData.m_135353_(AvelationBlindBox.class, EntityDataSerializers.f_135028_);
    /**
     * When true, this box plays the landing, delayed-open and open sounds; boxes without the flag
     * still show every particle effect silently.
     */
    private static final EntityDataAccessor<Boolean> DATA_SOUND_LEADER = SynchedEntityData.m_135353_(AvelationBlindBox.class, EntityDataSerializers.f_135035_);
    /**
     * Set only by configure or configureRelic and never written to tags, so a reloaded box has no
     * owner and removes itself on its next server tick.
     */
    @Nullable private UUID ownerUuid;
    @Nullable private UUID targetUuid;
    /**
     * Guards reveal so the box releases at most one spawn even if landed age stays at 34.
     */
    private boolean spawned;
    /**
     * Downward speed per tick, grown by 0.014 each tick up to 0.62; from 0.21 the cap is reached
     * after 30 ticks.
     */
    private double fallVelocity = 0.21D;

    public AvelationBlindBox(EntityType<? extends AvelationBlindBox> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_LAND_Y, 0.0F);
        f_19804_.m_135372_(DATA_HOSTILE, false);
        f_19804_.m_135372_(DATA_STAGE, 0);
        f_19804_.m_135372_(DATA_LANDED_AGE, 0);
        f_19804_.m_135372_(DATA_SOUND_LEADER, false);
    }

    /**
     * Setup for a box launched by an Avelation, whose hostile flag enlarges the reveal effects;
     * the target is left null so spawned monsters take the owner mob's own target.
     */
    public void configure(Avelation owner, double landingY, boolean hostile, boolean soundLeader) {
        this.ownerUuid = owner.m_20148_();
        f_19804_.m_135381_(DATA_LAND_Y, (float)landingY);
        f_19804_.m_135381_(DATA_HOSTILE, hostile);
        f_19804_.m_135381_(DATA_SOUND_LEADER, soundLeader);
    }

    /**
     * Setup for a box launched by a player; the box is never hostile, and targetUuid, when set,
     * picks what spawned monsters attack.
     */
    public void configureRelic(Player owner, double landingY, boolean soundLeader, @Nullable UUID targetUuid) {
        this.ownerUuid = owner.m_20148_();
        this.targetUuid = targetUuid;
        f_19804_.m_135381_(DATA_LAND_Y, (float)landingY);
        f_19804_.m_135381_(DATA_HOSTILE, false);
        f_19804_.m_135381_(DATA_SOUND_LEADER, soundLeader);
    }

    public float getLandingY() { return f_19804_.m_135370_(DATA_LAND_Y); }
    public boolean isHostileBox() { return f_19804_.m_135370_(DATA_HOSTILE); }
    public int getStage() { return f_19804_.m_135370_(DATA_STAGE); }
    public int getLandedAge() { return f_19804_.m_135370_(DATA_LANDED_AGE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic is server-side; clients only read the synced stage and age.
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) { m_146870_(); return; }
        LivingEntity owner = resolveOwner(level);
        // Discards the box as soon as its owner is missing, unloaded or dead, so no reveal happens
        // without a live owner.
        if (owner == null || !owner.m_6084_()) { m_146870_(); return; }
        double landing = getLandingY();

        // Stage 0: the box falls with increasing speed until it reaches its landing height.
        if (getStage() == 0) {
            fallVelocity = Math.min(0.62D, fallVelocity + 0.014D);
            double next = m_20186_() - fallVelocity;
            // The 0.08 offset keeps the box slightly above the landing height; overshooting is
            // clamped to that point rather than falling through it.
            if (next <= landing + 0.08D) {
                m_6034_(m_20185_(), landing + 0.08D, m_20189_());
                f_19804_.m_135381_(DATA_STAGE, 1);
                f_19804_.m_135381_(DATA_LANDED_AGE, 0);
                // Switching to stage 1 and resetting landed age here makes the following ticks
                // count the landed timeline from zero.
                if (f_19804_.m_135370_(DATA_SOUND_LEADER)) level.m_6263_(null, m_20185_(), landing, m_20189_(), ModSounds.AVELATION_SFX_BLIND_BOX_HIT_GROUND.get(), soundSource(owner), 0.88F, 1.0F);
                burst(level, 8, 0.14F);
                AvelationVfx.impact(level, new Vec3(m_20185_(), landing + 0.08D, m_20189_()), 1.15D, m_19879_(), false);
            } else {
                m_6034_(m_20185_(), next, m_20189_());
                // Masking the tick count with 3 and 1 limits trails to every fourth and every
                // second tick while falling.
                if ((f_19797_ & 3) == 0) burst(level, 1, 0.08F);
                if ((f_19797_ & 1) == 0) AvelationVfx.helixTick(level, m_20182_().m_82520_(0, -0.35D, 0), f_19797_, 0.42D, 0.95D, 2, 0.085F);
            }
            return;
        }

        // Landed age is stored in synced data instead of a field so clients see the same timeline.
        int age = getLandedAge() + 1;
        f_19804_.m_135381_(DATA_LANDED_AGE, age);
        if (age <= 8) {
            double bounce = Math.sin((age / 8.0D) * Math.PI) * 0.46D;
            m_6034_(m_20185_(), landing + 0.08D + bounce, m_20189_());
            if ((age & 1) == 0) AvelationVfx.ring(level, m_20182_(), 0.62D + age * 0.045D, 10, age * 0.42D + m_19879_(), 0.09F);
        } else {
            m_6034_(m_20185_(), landing + 0.08D, m_20189_());
        }
        if (age == 12) {
            f_19804_.m_135381_(DATA_STAGE, 2);
            if (f_19804_.m_135370_(DATA_SOUND_LEADER)) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_BLIND_BOX_OPEN_DELAYED.get(), soundSource(owner), 0.28F, 1.04F);
            AvelationVfx.revealColumn(level, m_20182_(), 2.25D, 16, m_19879_());
        }
        // Between ages 12 and 33, every fourth tick adds orbit and ring effects whose radii grow
        // with age.
        if (age >= 12 && age < 34 && age % 4 == 0) {
            AvelationVfx.suitOrbit(level, m_20182_().m_82520_(0, 0.72D, 0), 0.72D + (age - 12) * 0.025D, age * 0.24D + m_19879_(), 1);
            AvelationVfx.ring(level, m_20182_().m_82520_(0, 0.08D, 0), 0.82D + (age - 12) * 0.035D, 12, -age * 0.3D, 0.095F);
        }
        if (age == 24) f_19804_.m_135381_(DATA_STAGE, 3);
        // Timeline: stage 2 at age 12, stage 3 at age 24, stage 4 with the release at age 34, then
        // removal once age passes 52, i.e. on age 53.
        if (age == 34 && !spawned) { f_19804_.m_135381_(DATA_STAGE, 4); spawned = true; reveal(level, owner); }
        if (age > 52) m_146870_();
    }

    /**
     * Plays the open effects, scaled up for hostile boxes, then chooses one outcome; every branch
     * ends in at most one spawn.
     */
    private void reveal(ServerLevel level, LivingEntity owner) {
        if (f_19804_.m_135370_(DATA_SOUND_LEADER)) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_BLIND_BOX_OPEN.get(), soundSource(owner), 1.24F, isHostileBox() ? 0.99F : 1.05F);
        burst(level, isHostileBox() ? 18 : 12, 0.20F);
        AvelationVfx.impact(level, m_20182_().m_82520_(0, 0.24D, 0), isHostileBox() ? 2.10D : 1.65D, m_19879_() + f_19797_, true);
        AvelationVfx.revealColumn(level, m_20182_(), isHostileBox() ? 4.20D : 3.20D, isHostileBox() ? 30 : 22, m_19879_());
        Avelation.emitSuitExplosion(level, m_20182_().m_82520_(0, 0.65D, 0));
        // An enraged Avelation that was not itself released by a box uses a separate table;
        // because spawnLiving marks summoned Avelations, their own boxes never take this branch.
        boolean phaseTwo = owner instanceof Avelation avelation && (avelation.isEnraged() && !avelation.isMysteryBoxSummon());
        if (phaseTwo) {
            // 42% of phase-two reveals try a potion of random kind; if the claim fails, the code
            // falls through to a 50/50 Avelation or Vampire lasting 400 ticks.
            if (f_19796_.m_188501_() < 0.42F && trySpawnPotion(level, owner, f_19796_.m_188499_())) return;
            EntityType<?> wicked = f_19796_.m_188499_() ? ModEntities.AVELATION.get() : ModEntities.VAMPIRE.get();
            spawnLiving(level, owner, wicked, false, 400L);
            return;
        }
        // Roll out of 1000 decides what the box releases.
        int roll = f_19796_.m_188503_(1000);
        // 0 to 44 (4.5%): 5% of these give a Vampire, otherwise a low-health modded hostile, or an
        // equipped fallback mob when none exists. 45 to 144 try a potion; a failed claim falls
        // into the next branch and yields a passive mob.
        if (roll < 45) {
            if (f_19796_.m_188501_() < 0.05F) spawnLiving(level, owner, ModEntities.VAMPIRE.get(), false, 300L);
            else {
                EntityType<?> modded = chooseLowHealthModdedHostile(level, 0.02F);
                if (modded != null) spawnLiving(level, owner, modded, false, 300L);
                else spawnLiving(level, owner, EntityType.f_20497_, true, 300L);
            }
        } else if (roll < 145 && trySpawnPotion(level, owner, f_19796_.m_188499_())) {
            return;
        } else if (roll < 255) {
            List<EntityType<?>> passive = List.of(EntityType.f_20557_, EntityType.f_20555_, EntityType.f_217012_, EntityType.f_20520_);
            spawnLiving(level, owner, passive.get(f_19796_.m_188503_(passive.size())), false, 300L);
        } else {
            // 255 to 664 first try a modded hostile and use the vanilla pool only when none is
            // chosen; 665 to 999 always use the pool.
            if (roll < 665) {
                EntityType<?> modded = chooseLowHealthModdedHostile(level, 0.02F);
                if (modded != null) {
                    spawnLiving(level, owner, modded, false, 300L);
                    return;
                }
            }
            List<EntityType<?>> pool = new ArrayList<>(List.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20497_, EntityType.f_20509_, EntityType.f_20458_, EntityType.f_20481_, EntityType.f_20554_, EntityType.f_20479_));
            // The mini ghast entry is looked up on every pool roll, so the pool always has nine
            // entries.
            pool.add(findMiniGhastType());
            spawnLiving(level, owner, pool.get(f_19796_.m_188503_(pool.size())), true, 300L);
        }
    }

    private boolean trySpawnPotion(ServerLevel level, LivingEntity owner, boolean healing) {
        // For an Avelation or player owner, a refused claim for the rolled kind is retried with
        // the other kind, and the method fails only when both are refused; owners of other types
        // skip the claim.
        if (owner instanceof Avelation avelation && !avelation.claimMysteryPotion(healing)) {
            healing = !healing;
            if (!avelation.claimMysteryPotion(healing)) return false;
        } else if (owner instanceof Player player && !HandOfElationItem.claimMysteryPotion(player, healing)) {
            healing = !healing;
            if (!HandOfElationItem.claimMysteryPotion(player, healing)) return false;
        }
        ThrownPotion potion = new AvelationMysteryPotion(level, owner, healing);
        ItemStack stack = new ItemStack(Items.f_42739_);
        PotionUtils.m_43549_(stack, Potions.f_43598_);
        // The effect is picked by the final healing flag, after any swap above, with duration 1
        // and amplifier 2.
        PotionUtils.m_43552_(stack, List.of(new MobEffectInstance(healing ? MobEffects.f_19601_ : MobEffects.f_19602_, 1, 2)));
        potion.m_37446_(stack);
        potion.m_7678_(m_20185_(), m_20186_() + 0.75D, m_20189_(), f_19796_.m_188501_() * 360.0F, -18.0F);
        // Random horizontal drift of up to 0.08 in each axis with a fixed 0.34 upward push.
        potion.m_20334_((f_19796_.m_188500_() - 0.5D) * 0.16D, 0.34D, (f_19796_.m_188500_() - 0.5D) * 0.16D);
        // The result of adding the potion to the level is what reveal uses to decide whether a
        // potion counts as the outcome.
        return level.m_7967_(potion);
    }

    private void spawnLiving(ServerLevel level, LivingEntity owner, EntityType<?> type, boolean equipHostile, long duration) {
        Entity created;
        // Types that throw on creation or are not living entities are skipped silently, so the
        // reveal releases nothing.
        try { created = type.m_20615_(level); } catch (Throwable ignored) { return; }
        if (!(created instanceof LivingEntity living)) return;
        living.m_7678_(m_20185_(), m_20186_() + 0.35D, m_20189_(), f_19796_.m_188501_() * 360.0F, 0.0F);
        if (living instanceof Mob mob) {
            mob.m_21553_(false);
            DifficultyInstance difficulty = level.m_6436_(BlockPos.m_274446_(living.m_20182_()));
            // Exceptions from finalizing the spawn are ignored so the mob is still placed, even if
            // partly initialized.
            try { ForgeEventFactory.onFinalizeSpawn(mob, level, difficulty, MobSpawnType.MOB_SUMMONED, null, null); } catch (Throwable ignored) { }
            if (equipHostile) equipGuaranteed(mob);
            // Target choice: an owner mob's current target; otherwise, with no target UUID, the
            // entity that the owner last hurt; otherwise the entity with that UUID if it is
            // living, else the owner's last hurt entity.
            LivingEntity target = owner instanceof Mob ownerMob ? ownerMob.m_5448_() :
                    targetUuid == null ? owner.m_21214_() :
                    level.m_8791_(targetUuid) instanceof LivingEntity selected ? selected : owner.m_21214_();
            if (mob instanceof Monster && target != null && target.m_6084_()) mob.m_6710_(target);
        }
        if (living instanceof Avelation summoned) summoned.markMysteryBoxSummon();
        // The resize applies only when the type is the vanilla fallback from findMiniGhastType, so
        // a registered mini ghast type keeps its own stats.
        if (type == EntityType.f_20453_ && living instanceof Ghast ghast) {
            AttributeInstance hp = ghast.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(10.0D);
            ghast.m_21153_(10.0F);
            ghast.m_6593_(Component.m_237113_("Mini-Ghast"));
        }
        // Expiry is absolute game time: the current time plus 300 or 400 ticks.
        AvelationEvents.markSummon(living, level.m_46467_() + duration);
        // The owner UUID is also written to the mob's persistent data under a fixed key, alongside
        // the summon expiry marked above.
        living.getPersistentData().m_128362_("PelsaRiaAvelationOwner", owner.m_20148_());
        boolean hostileEntity = living instanceof Monster || type.m_20674_() == MobCategory.MONSTER;
        // Hostile mobs pop up with 0.34 upward speed, others with 0.58.
        living.m_20334_(0.0D, hostileEntity ? 0.34D : 0.58D, 0.0D);
        // Tracking and string attachment happen only when the level accepts the entity.
        if (level.m_7967_(living)) {
            if (owner instanceof Avelation avelation) avelation.trackBlindBoxSummon(living.m_20148_());
            if (!(living instanceof Avelation)) {
                MysteryPuppetStrings strings = ModEntities.MYSTERY_PUPPET_STRINGS.get().m_20615_(level);
                if (strings != null) { strings.attach(living); level.m_7967_(strings); }
            }
        }
    }

    /**
     * Double-checked locking: the unlocked read serves later calls, and the recheck inside the
     * lock stops two threads from both scanning.
     */
    private List<EntityType<?>> lowHealthModdedHostiles(ServerLevel level) {
        List<EntityType<?>> cached = CACHED_LOW_HEALTH_MODDED_HOSTILES;
        if (cached != null) return cached;
        synchronized (AvelationBlindBox.class) {
            if (CACHED_LOW_HEALTH_MODDED_HOSTILES != null) return CACHED_LOW_HEALTH_MODDED_HOSTILES;
            List<EntityType<?>> result = new ArrayList<>();
            for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
                // Vanilla types and this mod's four boss-related types are never candidates.
                if (id == null || "minecraft".equals(id.m_135827_())) continue;
                if (type == ModEntities.AVELATION.get() || type == ModEntities.VAMPIRE.get() ||
                        type == ModEntities.AVELATION_CLONE.get() || type == ModEntities.JESTER_DECOY.get()) continue;
                try {
                    // Each type is instantiated once to inspect health and class, and the sample
                    // is discarded right after; any type that throws is left out.
                    Entity sample = type.m_20615_(level);
                    boolean celestial = id.m_135815_().contains("celestial") || sample instanceof LunarMob lunar && lunar.getLunarTier() == LunarTier.CELESTIAL;
                    // Kept only when not celestial by id path or lunar tier, living, under 25 max
                    // health, and either a Monster subclass or in the MONSTER category.
                    if (!celestial && sample instanceof LivingEntity living && living.m_21233_() < 25.0F && (sample instanceof Monster || type.m_20674_() == MobCategory.MONSTER)) result.add(type);
                    if (sample != null) sample.m_146870_();
                } catch (Throwable ignored) { }
            }
            // The copy makes the cached list immutable; it is never rebuilt, so types registered
            // after the first call are not seen.
            CACHED_LOW_HEALTH_MODDED_HOSTILES = List.copyOf(result);
            return CACHED_LOW_HEALTH_MODDED_HOSTILES;
        }
    }

    @Nullable
    private EntityType<?> chooseLowHealthModdedHostile(ServerLevel level, float lunarChance) {
        List<EntityType<?>> external = new ArrayList<>();
        List<EntityType<?>> lunar = new ArrayList<>();
        // Candidates in the pelsaria namespace go to a separate list that is used only with the
        // given chance.
        for (EntityType<?> type : lowHealthModdedHostiles(level)) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (id != null && "pelsaria".equals(id.m_135827_())) lunar.add(type);
            else external.add(type);
        }
        // With lunarChance 0.02, a float roll below 0.02 (2%) picks from the pelsaria list when it
        // is not empty; otherwise an external type is chosen.
        if (!lunar.isEmpty() && f_19796_.m_188501_() < lunarChance) return lunar.get(f_19796_.m_188503_(lunar.size()));
        // Returns null only when no external candidate exists and the pelsaria pick was not made,
        // leaving the fallback to the caller.
        return external.isEmpty() ? null : external.get(f_19796_.m_188503_(external.size()));
    }

    private EntityType<?> findMiniGhastType() {
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (id == null) continue;
            // Hyphens become underscores, so an id path written with a hyphen, such as mini-ghast,
            // still matches.
            String path = id.m_135815_().replace("-", "_");
            if (path.equals("mini_ghast") || path.equals("minighast") || path.equals("baby_ghast") || path.equals("miniature_ghast")) return type;
        }
        // First match in registry iteration order wins; with none, the vanilla type is returned
        // and resized in spawnLiving.
        return EntityType.f_20453_;
    }

    /**
     * Gives a pooled mob a weapon chosen by type plus random helmet and chestplate, with each
     * slot's drop chance set to zero so the gear is not dropped.
     */
    private void equipGuaranteed(Mob mob) {
        EntityType<?> type = mob.m_6095_();
        ItemStack weapon;
        if (type == EntityType.f_20524_ || type == EntityType.f_20481_) weapon = new ItemStack(Items.f_42411_);
        else if (type == EntityType.f_20497_) weapon = new ItemStack(Items.f_42383_);
        else weapon = new ItemStack(f_19796_.m_188499_() ? Items.f_42383_ : Items.f_42425_);
        mob.m_8061_(EquipmentSlot.MAINHAND, weapon);
        mob.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(f_19796_.m_188499_() ? Items.f_42468_ : Items.f_42464_));
        mob.m_21409_(EquipmentSlot.HEAD, 0.0F);
        mob.m_8061_(EquipmentSlot.CHEST, new ItemStack(f_19796_.m_188499_() ? Items.f_42469_ : Items.f_42465_));
        mob.m_21409_(EquipmentSlot.CHEST, 0.0F);
    }

    private void burst(ServerLevel level, int count, float scale) {
        for (int i = 0; i < count; i++) {
            // Parity of the index plus tick count alternates red and near-black particles, and
            // shifts the starting color every tick.
            boolean red = ((i + f_19797_) & 1) == 0;
            level.m_8767_(new StarParticleOptions(red ? new Vector3f(0.96F, 0.02F, 0.035F) : new Vector3f(0.025F, 0.01F, 0.015F), scale), m_20185_(), m_20186_() + 0.35D, m_20189_(), 1, 0.55D, 0.45D, 0.55D, 0.08D);
        }
    }

    /**
     * Player-launched boxes use the player sound channel; all other owners use the hostile one.
     */
    private SoundSource soundSource(LivingEntity owner) { return owner instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE; }
    @Nullable private LivingEntity resolveOwner(ServerLevel level) { if (ownerUuid == null) return null; Entity e = level.m_8791_(ownerUuid); return e instanceof LivingEntity living ? living : null; }
    @Override public boolean m_142391_() { return false; }
    /**
     * Tag reads and writes store nothing, so stage progress, owner and spawned state exist only in
     * memory.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

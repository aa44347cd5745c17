/*
 * Keeps a mob's pet state in its persistent data under the TAG_* keys: the tamed flag, the owner
 * UUID, a stay or wander mode and a wander anchor. Where the mob is a TamableAnimal or
 * AbstractHorse, the same state is mirrored into its native fields. Readers such as isTamed and
 * getOwnerUUID check the native fields first and fall back to the tags. Writers update both, then
 * call syncIfServer, which sends the state through ModNetwork for LunarMob instances.
 * writePetSaveData and readPetSaveData copy the keys to and from an external tag,
 * normalizePetState reconciles the two sources, and per-tick helpers drive wild-boss targeting and
 * tamed-boss regeneration.
 */
package com.pelsaria.entity;

import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.item.ModItems;
import com.pelsaria.menu.StarbornUpgradeMenu;
import com.pelsaria.network.ModNetwork;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.NameTagItem;
import net.minecraft.world.item.SaddleItem;
import net.minecraft.world.item.ShearsItem;

/**
 * Only static helpers; the private constructor keeps it from being instantiated.
 */
public final class LunarTaming {
    /**
     * These keys are used both in the mob's persistent data and in the tags passed to
     * writePetSaveData and readPetSaveData, so renaming one makes previously stored values
     * unreadable.
     */
    private static final String TAG_TAMED = "LunarTamed";
    private static final String TAG_OWNER = "LunarOwner";
    private static final String TAG_STAYING = "LunarStaying";
    private static final String TAG_WANDERING = "LunarWandering";
    private static final String TAG_WANDER_ANCHOR = "LunarWanderAnchor";
    /**
     * Holds a per-boss countdown, decremented once per tickTameableBossRegen call while the boss
     * is out of combat.
     */
    private static final String TAG_TAMEABLE_BOSS_REGEN_GRACE = "LunarTameableBossRegenGrace";

    private LunarTaming() {
    }

    public static boolean isTamed(Mob mob) {
        // The native path only counts when the flag is set and a native owner exists, so a native
        // tamed flag with a null owner falls through to the tag check.
        if (mob instanceof TamableAnimal tameable && tameable.m_21824_() && tameable.m_21805_() != null) return true;
        if (mob instanceof AbstractHorse horse && horse.m_30614_() && horse.m_21805_() != null) return true;
        CompoundTag tag = mob.getPersistentData();
        // The tag fallback needs both TAG_TAMED true and a TAG_OWNER entry; a tamed flag left
        // without an owner reads as untamed.
        return tag.m_128471_(TAG_TAMED) && tag.m_128403_(TAG_OWNER);
    }

    /**
     * Writes the tag flag first, then the native flag. Untaming also wipes the mode, anchor and
     * owner in both places, clears the two targets and stops navigation, so an untamed mob keeps
     * no leftover pet behaviour.
     */
    public static void setTamed(Mob mob, boolean tamed) {
        mob.getPersistentData().m_128379_(TAG_TAMED, tamed);
        if (mob instanceof TamableAnimal tameable) {
            tameable.m_7105_(tamed);
            if (!tamed) tameable.m_21839_(false);
        } else if (mob instanceof AbstractHorse horse) {
            horse.m_30651_(tamed);
        }
        if (!tamed) {
            mob.getPersistentData().m_128379_(TAG_STAYING, false);
            mob.getPersistentData().m_128379_(TAG_WANDERING, false);
            mob.getPersistentData().m_128473_(TAG_WANDER_ANCHOR);
            mob.getPersistentData().m_128473_(TAG_OWNER);
            if (mob instanceof TamableAnimal tameable) {
                tameable.m_21816_(null);
            } else if (mob instanceof AbstractHorse horse) {
                horse.m_30586_(null);
            }
            mob.m_6710_(null);
            mob.m_6703_(null);
            mob.m_21573_().m_26573_();
        }
        syncIfServer(mob);
    }

    /**
     * Returns false for an untamed mob even when an owner UUID is still stored.
     */
    public static boolean isOwner(Mob mob, Player player) {
        if (!isTamed(mob)) return false;
        UUID owner = getOwnerUUID(mob);
        return owner != null && owner.equals(player.m_20148_());
    }

    /**
     * Resolves the owner UUID through the mob's level with m_46003_; returns null when the mob is
     * untamed or has no owner UUID.
     */
    public static @Nullable Player getOwner(Mob mob) {
        if (!isTamed(mob)) return null;
        UUID owner = getOwnerUUID(mob);
        return owner == null ? null : mob.m_9236_().m_46003_(owner);
    }

    /**
     * Does not check the tamed state. A native owner wins, and the tag is only read when the
     * native owner is null; for example, a TamableAnimal with a null native owner but a TAG_OWNER
     * entry returns the tag's UUID.
     */
    public static @Nullable UUID getOwnerUUID(Mob mob) {
        if (mob instanceof TamableAnimal tameable) {
            UUID owner = tameable.m_21805_();
            if (owner != null) return owner;
        }
        if (mob instanceof AbstractHorse horse) {
            UUID owner = horse.m_21805_();
            if (owner != null) return owner;
        }
        CompoundTag tag = mob.getPersistentData();
        return tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
    }

    /**
     * Leaves the tamed flag unchanged; tameInternal calls this before setTamed so the owner is
     * already in place when the tamed state is written.
     */
    public static void setOwnerUUID(Mob mob, @Nullable UUID owner) {
        CompoundTag tag = mob.getPersistentData();
        if (owner == null) {
            tag.m_128473_(TAG_OWNER);
        } else {
            tag.m_128362_(TAG_OWNER, owner);
        }
        if (mob instanceof TamableAnimal tameable) {
            tameable.m_21816_(owner);
        } else if (mob instanceof AbstractHorse horse) {
            horse.m_30586_(owner);
        }
        syncIfServer(mob);
    }

    /**
     * Uses the derived getters rather than raw tags, so a native sit flag is saved as staying and
     * a native owner is saved as TAG_OWNER. Absent values are removed from the tag so that stale
     * entries in a reused tag do not survive.
     */
    public static void writePetSaveData(Mob mob, CompoundTag tag) {
        boolean tamed = isTamed(mob);
        UUID owner = getOwnerUUID(mob);
        boolean staying = isStaying(mob);
        boolean wandering = isWandering(mob);

        tag.m_128379_(TAG_TAMED, tamed);
        if (owner == null) {
            tag.m_128473_(TAG_OWNER);
        } else {
            tag.m_128362_(TAG_OWNER, owner);
        }
        tag.m_128379_(TAG_STAYING, staying);
        tag.m_128379_(TAG_WANDERING, wandering);
        BlockPos anchor = getWanderAnchor(mob);
        if (anchor != null) {
            tag.m_128356_(TAG_WANDER_ANCHOR, anchor.m_121878_());
        } else {
            tag.m_128473_(TAG_WANDER_ANCHOR);
        }
        PetVitality.writePetSaveData(mob, tag);
    }

    public static void readPetSaveData(Mob mob, CompoundTag tag) {
        // When none of the keys are present, the mob's current state is left untouched and
        // PetVitality is not read either.
        if (!tag.m_128441_(TAG_TAMED)
                && !tag.m_128403_(TAG_OWNER)
                && !tag.m_128441_(TAG_STAYING)
                && !tag.m_128441_(TAG_WANDERING)
                && !tag.m_128441_(TAG_WANDER_ANCHOR)) {
            return;
        }

        UUID owner = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
        // Tamed requires an owner. For example, TAG_TAMED true with no TAG_OWNER loads as untamed,
        // and staying and wandering are then forced false.
        boolean tamed = tag.m_128471_(TAG_TAMED) && owner != null;
        boolean staying = tamed && tag.m_128471_(TAG_STAYING);
        boolean wandering = tamed && tag.m_128471_(TAG_WANDERING);

        CompoundTag mobTag = mob.getPersistentData();
        mobTag.m_128379_(TAG_TAMED, tamed);
        // Wandering wins over staying, so both being true loads as wandering only.
        mobTag.m_128379_(TAG_STAYING, staying && !wandering);
        mobTag.m_128379_(TAG_WANDERING, wandering);
        // A stored anchor is kept even if the mob is not wandering. A wandering mob without one
        // gets its current position, packed into a long with m_121878_.
        if (tag.m_128441_(TAG_WANDER_ANCHOR)) {
            mobTag.m_128356_(TAG_WANDER_ANCHOR, tag.m_128454_(TAG_WANDER_ANCHOR));
        } else if (wandering) {
            mobTag.m_128356_(TAG_WANDER_ANCHOR, mob.m_20183_().m_121878_());
        } else {
            mobTag.m_128473_(TAG_WANDER_ANCHOR);
        }
        if (owner == null) {
            mobTag.m_128473_(TAG_OWNER);
        } else {
            mobTag.m_128362_(TAG_OWNER, owner);
        }

        if (mob instanceof TamableAnimal tameable) {
            tameable.m_7105_(tamed);
            tameable.m_21816_(owner);
            tameable.m_21839_(staying && !wandering);
        } else if (mob instanceof AbstractHorse horse) {
            horse.m_30651_(tamed);
            horse.m_30586_(owner);
        }

        if (tamed) {
            mob.m_21530_();
        }
        PetVitality.readPetSaveData(mob, tag);
    }

    /**
     * Does nothing when the level's f_46443_ is set. Native ownership takes precedence over the
     * tags: with a native owner A and a tag owner B, A is written back into TAG_OWNER.
     */
    public static void normalizePetState(Mob mob) {
        if (mob.m_9236_().f_46443_) return;

        CompoundTag mobTag = mob.getPersistentData();
        boolean customTamed = mobTag.m_128471_(TAG_TAMED);
        UUID customOwner = mobTag.m_128403_(TAG_OWNER) ? mobTag.m_128342_(TAG_OWNER) : null;
        boolean nativeTamed = false;
        UUID nativeOwner = null;
        if (mob instanceof TamableAnimal tameable) {
            nativeTamed = tameable.m_21824_();
            nativeOwner = tameable.m_21805_();
        } else if (mob instanceof AbstractHorse horse) {
            nativeTamed = horse.m_30614_();
            nativeOwner = horse.m_21805_();
        }

        boolean nativeOwned = nativeTamed && nativeOwner != null;
        boolean customOwned = customTamed && customOwner != null;
        boolean tamed = nativeOwned || customOwned;
        UUID owner = nativeOwned ? nativeOwner : (customOwned ? customOwner : null);

        if (tamed) {
            mob.m_21530_();
        }

        mobTag.m_128379_(TAG_TAMED, tamed);
        // When untamed, owner is null here as well, so the TAG_OWNER removal below also runs.
        if (!tamed) {
            mobTag.m_128379_(TAG_STAYING, false);
            mobTag.m_128379_(TAG_WANDERING, false);
            mobTag.m_128473_(TAG_WANDER_ANCHOR);
        } else if (mobTag.m_128471_(TAG_WANDERING) && !mobTag.m_128441_(TAG_WANDER_ANCHOR)) {
            mobTag.m_128356_(TAG_WANDER_ANCHOR, mob.m_20183_().m_121878_());
        }
        if (owner != null) {
            mobTag.m_128362_(TAG_OWNER, owner);
        } else {
            mobTag.m_128473_(TAG_OWNER);
        }

        if (mob instanceof TamableAnimal tameable) {
            tameable.m_7105_(tamed);
            tameable.m_21816_(owner);
            // The native flag is set only for a tamed, staying, non-wandering mob, matching the
            // rule that wandering overrides staying.
            tameable.m_21839_(tamed && mobTag.m_128471_(TAG_STAYING) && !mobTag.m_128471_(TAG_WANDERING));
        } else if (mob instanceof AbstractHorse horse) {
            horse.m_30651_(tamed);
            horse.m_30586_(owner);
        }
    }

    /**
     * Touches only the tag and neither native fields, the wander anchor nor the network, so
     * receiving state cannot trigger another sync.
     */
    public static void applyClientState(Mob mob, boolean tamed, @Nullable UUID owner, boolean staying, boolean wandering) {
        CompoundTag tag = mob.getPersistentData();
        tag.m_128379_(TAG_TAMED, tamed);
        tag.m_128379_(TAG_STAYING, staying && !wandering);
        tag.m_128379_(TAG_WANDERING, wandering);
        if (owner == null) {
            tag.m_128473_(TAG_OWNER);
        } else {
            tag.m_128362_(TAG_OWNER, owner);
        }
    }

    /**
     * Players match by UUID. A LunarMob must also be tamed, so a lingering owner tag on a wild one
     * does not count. Any other OwnableEntity is compared by its m_21805_ value.
     */
    public static boolean belongsToOwner(UUID owner, Entity entity) {
        if (owner == null || entity == null) return false;
        if (entity instanceof Player player) return owner.equals(player.m_20148_());
        if (entity instanceof LunarMob && entity instanceof Mob lunar) {
            return isTamed(lunar) && owner.equals(getOwnerUUID(lunar));
        }
        if (entity instanceof OwnableEntity ownable) return owner.equals(ownable.m_21805_());
        return false;
    }

    /**
     * Takes the owner UUID without checking whether lunarMob is tamed, and never treats the mob as
     * sharing an owner with itself.
     */
    public static boolean sharesOwner(Mob lunarMob, Entity other) {
        UUID owner = getOwnerUUID(lunarMob);
        if (owner == null) return false;
        if (other == lunarMob) return false;
        return belongsToOwner(owner, other);
    }

    /**
     * Only a tamed pet with a live owner present in the level passes the owner to the victim's
     * m_6598_.
     */
    public static void creditOwnerForPetDamage(Mob pet, LivingEntity victim) {
        if (!isTamed(pet) || victim == null || !victim.m_6084_()) return;
        Player owner = getOwner(pet);
        if (owner != null && owner.m_6084_()) {
            victim.m_6598_(owner);
        }
    }

    /**
     * Runs only for untamed mobs when f_46443_ is clear. Strict bosses run on every call; others
     * only when f_19797_ is a multiple of 10, for example on ticks 0, 10 and 20.
     */
    public static void prioritizeWildPlayer(Mob mob, double range) {
        if (mob.m_9236_().f_46443_ || !mob.m_6084_() || isTamed(mob)) return;
        boolean strictBoss = isStrictPlayerOnlyWildBoss(mob);
        if (!strictBoss && mob.f_19797_ % 10 != 0) return;

        LivingEntity current = mob.m_5448_();
        // A live current player target that passes the m_5833_ and m_7500_ checks and is within
        // range is kept; distances are compared squared, so a range of 16 allows 256.
        if (current instanceof Player player
                && player.m_6084_()
                && !player.m_5833_()
                && !player.m_7500_()
                && mob.m_20280_(player) <= range * range) {
            return;
        }

        // A strict boss drops a non-player target before searching, so it ends with either a
        // player target or none.
        if (strictBoss && current != null) {
            mob.m_6710_(null);
        }

        Player nearest = null;
        double nearestDistance = range * range;
        for (Player player : mob.m_9236_().m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) continue;
            double distance = mob.m_20280_(player);
            // Uses <=, so a player exactly at range qualifies, and on a tie the later player in
            // the list wins.
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }

        if (nearest != null) mob.m_6710_(nearest);
    }

    /**
     * Avelation is strict unless it came from a mystery box; Pryzene and TwilightSoothsayer are
     * always strict while untamed.
     */
    public static boolean isStrictPlayerOnlyWildBoss(Mob mob) {
        if (isTamed(mob)) return false;
        if (mob instanceof Avelation avelation) return !avelation.isMysteryBoxSummon();
        return mob instanceof Pryzene || mob instanceof TwilightSoothsayer;
    }

    /**
     * Rejects null, dead or self targets, the owner, and anything sharing the owner, such as the
     * owner's other pets.
     */
    public static boolean isValidPetAttackTarget(Mob mob, @Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || target == mob) return false;
        if (target instanceof Player player && isOwner(mob, player)) return false;
        return !sharesOwner(mob, target);
    }

    /**
     * Grace is reset to 100 whenever the boss is fighting and counts down by one per call
     * otherwise. After 100 calls without a fight, the boss heals 1.0 on each call where f_19797_
     * is a multiple of 20 and health is below maximum. An untamed boss has its counter removed.
     */
    public static void tickTameableBossRegen(Mob boss) {
        if (boss.m_9236_().f_46443_ || !boss.m_6084_()) return;
        CompoundTag tag = boss.getPersistentData();
        if (!isTamed(boss)) {
            tag.m_128473_(TAG_TAMEABLE_BOSS_REGEN_GRACE);
            return;
        }

        LivingEntity target = boss.m_5448_();
        boolean fighting = target != null && target.m_6084_() && isValidPetAttackTarget(boss, target);
        // A positive f_20916_ also counts as fighting, even without a valid target.
        if (boss.f_20916_ > 0) fighting = true;

        int grace = tag.m_128451_(TAG_TAMEABLE_BOSS_REGEN_GRACE);
        if (fighting) {
            grace = 100;
        } else if (grace > 0) {
            grace--;
        }
        tag.m_128405_(TAG_TAMEABLE_BOSS_REGEN_GRACE, grace);

        if (!fighting && grace <= 0 && boss.f_19797_ % 20 == 0 && boss.m_21223_() < boss.m_21233_()) {
            boss.m_5634_(1.0F);
        }
    }

    /**
     * Wandering overrides everything else. The native sit flag counts as staying even when
     * TAG_STAYING is false.
     */
    public static boolean isStaying(Mob mob) {
        if (isWandering(mob)) return false;
        if (mob instanceof TamableAnimal tameable && tameable.m_21827_()) return true;
        return mob.getPersistentData().m_128471_(TAG_STAYING);
    }

    public static boolean isWandering(Mob mob) {
        return isTamed(mob) && mob.getPersistentData().m_128471_(TAG_WANDERING);
    }

    public static @Nullable BlockPos getWanderAnchor(Mob mob) {
        CompoundTag tag = mob.getPersistentData();
        // Decodes the long written by m_121878_ back with BlockPos.m_122022_.
        return tag.m_128441_(TAG_WANDER_ANCHOR) ? BlockPos.m_122022_(tag.m_128454_(TAG_WANDER_ANCHOR)) : null;
    }

    /**
     * Staying clears wandering and the anchor, while setStaying(false) leaves any wander state as
     * it is.
     */
    public static void setStaying(Mob mob, boolean staying) {
        mob.getPersistentData().m_128379_(TAG_STAYING, staying);
        if (staying) {
            mob.getPersistentData().m_128379_(TAG_WANDERING, false);
            mob.getPersistentData().m_128473_(TAG_WANDER_ANCHOR);
        }
        if (mob instanceof TamableAnimal tameable) tameable.m_21839_(staying);
        syncIfServer(mob);
    }

    /**
     * Always clears staying. The anchor is the mob's position at the time of the call, so
     * re-enabling wandering moves the anchor.
     */
    public static void setWandering(Mob mob, boolean wandering) {
        CompoundTag tag = mob.getPersistentData();
        tag.m_128379_(TAG_WANDERING, wandering);
        tag.m_128379_(TAG_STAYING, false);
        if (wandering) {
            tag.m_128356_(TAG_WANDER_ANCHOR, mob.m_20183_().m_121878_());
        } else {
            tag.m_128473_(TAG_WANDER_ANCHOR);
        }
        if (mob instanceof TamableAnimal tameable) tameable.m_21839_(false);
        syncIfServer(mob);
    }

    /**
     * An empty hand counts as a command. Upgrade items, this mod's wands, nets and soul items,
     * name tags, shears, dyes, saddles, buckets, Items.f_42655_ and anything the Animal accepts
     * through m_6898_ do not count.
     */
    public static boolean isPlainCommandItem(Mob mob, ItemStack stack) {
        if (stack.m_41619_()) return true;
        if (stack.m_204117_(StarbornUpgradeMenu.UPGRADES)) return false;
        if (stack.m_150930_(ModItems.LUNAR_WAND.get())
                || stack.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())
                || stack.m_150930_(ModItems.DEBUG_WAND.get())
                || stack.m_150930_(ModItems.AGGRO_WAND.get()) || stack.m_150930_(ModItems.ANIMATION_WAND.get())
                || stack.m_150930_(ModItems.INSPECTOR_WAND.get()) || stack.m_150930_(ModItems.ATTACK_CHOREOGRAPHY_WAND.get())
                || stack.m_150930_(ModItems.BONE_ATTACHMENT_WAND.get()) || stack.m_150930_(ModItems.BOSS_BALANCE_WAND.get())
                || stack.m_150930_(ModItems.LIVE_VARIABLE_WAND.get())
                || stack.m_150930_(ModItems.STAR_NET.get())
                || stack.m_150930_(ModItems.ENCHANTED_STAR_NET.get())
                || stack.m_150930_(ModItems.STARBORN_SOUL.get())
                || stack.m_150930_(ModItems.CELESTIAL_HEARTSEED.get())) {
            return false;
        }
        Item item = stack.m_41720_();
        if (item instanceof NameTagItem || item instanceof ShearsItem || item instanceof DyeItem
                || item instanceof SaddleItem || item instanceof BucketItem
                || stack.m_150930_(Items.f_42655_)) return false;
        if (mob instanceof Animal animal && animal.m_6898_(stack)) return false;
        return true;
    }

    /**
     * Returns PASS for non-command items and SUCCESS without changing state when f_46443_ is set.
     * Only the owner toggles the mode; everyone else gets PASS.
     */
    public static InteractionResult handlePlainStayCommand(Mob mob, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!isPlainCommandItem(mob, stack)) return InteractionResult.PASS;
        if (mob.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        if (isTamed(mob) && isOwner(mob, player)) {
            toggleStay(mob, player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Works like handlePlainStayCommand but skips the item filter, so any held item can toggle the
     * mode.
     */
    public static InteractionResult handleStayAfterVanillaPass(Mob mob, Player player) {
        if (mob.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (isTamed(mob) && isOwner(mob, player)) {
            toggleStay(mob, player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // Cycles follow -> stay -> wander -> follow.
    public static void toggleStay(Mob mob, Player player) {
        String messageKey;
        if (!isStaying(mob) && !isWandering(mob)) {
            setStaying(mob, true);
            messageKey = "entity.pelsaria.born.stay";
        } else if (isStaying(mob)) {
            setWandering(mob, true);
            messageKey = "entity.pelsaria.born.wander";
        } else {
            // Both calls sync separately; clearing wandering first also removes the anchor before
            // staying is cleared.
            setWandering(mob, false);
            setStaying(mob, false);
            messageKey = "entity.pelsaria.born.follow";
        }
        // After any transition, navigation is stopped and the target is cleared so the new mode
        // starts fresh.
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        player.m_5661_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Egg-summoned mobs and guard AbstractBorn mobs never qualify; the three bosses qualify only
     * while weakened.
     */
    public static boolean canBeTamed(Mob mob) {
        if (LunarSpawner.isEggSummoned(mob)) return false;
        if (mob instanceof AbstractBorn born && born.isGuard()) return false;
        if (mob instanceof TwilightSoothsayer soothsayer) return soothsayer.isWeakenedForTaming();
        if (mob instanceof Pryzene pryzene) return pryzene.isWeakenedForTaming();
        if (mob instanceof Avelation avelation) return avelation.isWeakenedForTaming();
        return true;
    }

    public static boolean requiresEnchantedStaff(Mob mob) {
        return mob instanceof TwilightSoothsayer
                || mob instanceof Pryzene
                || mob instanceof Avelation
                || mob instanceof WitchCat
                || mob instanceof Vampire;
    }

    /**
     * Mobs that need the enchanted staff cannot be tamed through this path.
     */
    public static boolean tame(Mob mob, Player player) {
        if (requiresEnchantedStaff(mob)) return false;
        return tameInternal(mob, player);
    }

    /**
     * Any item works for mobs that do not need the enchanted staff.
     */
    public static boolean tameWithStaff(Mob mob, Player player, ItemStack staff) {
        if (requiresEnchantedStaff(mob) && !staff.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())) return false;
        return tameInternal(mob, player);
    }

    /**
     * Sets the owner, then the tamed flag, then resets to follow mode, so a new pet starts neither
     * staying nor wandering. Each setter syncs on its own. The three bosses get onTamedBy and skip
     * the sound, but still get the particles.
     */
    private static boolean tameInternal(Mob mob, Player player) {
        if (isTamed(mob) || !canBeTamed(mob)) return false;
        setOwnerUUID(mob, player.m_20148_());
        setTamed(mob, true);
        setWandering(mob, false);
        setStaying(mob, false);
        mob.m_21530_();
        mob.m_6710_(null);
        mob.m_6703_(null);
        if (mob instanceof TwilightSoothsayer soothsayer) soothsayer.onTamedBy(player);
        if (mob instanceof Pryzene pryzene) pryzene.onTamedBy(player);
        if (mob instanceof Avelation avelation) avelation.onTamedBy(player);
        if (mob.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123750_, mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 8, 0.4, 0.4, 0.4, 0.1);
            if (!(mob instanceof TwilightSoothsayer) && !(mob instanceof Pryzene) && !(mob instanceof Avelation)) {
                level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 1.0F, 1.2F);
            }
        }
        syncIfServer(mob);
        return true;
    }

    /**
     * Syncs only LunarMob instances and only when f_46443_ is clear; other mobs keep their state
     * locally.
     */
    public static void syncIfServer(Mob mob) {
        if (!mob.m_9236_().f_46443_ && mob instanceof LunarMob) {
            ModNetwork.sendPetStateToTracking(mob);
        }
    }
}

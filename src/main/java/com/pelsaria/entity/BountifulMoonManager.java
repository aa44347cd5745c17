/*
 * Grants extra item drops when an enemy dies to a player, to that player's tamed mob, or to a
 * projectile from either, as long as the owner has a tamed AbstractBorn carrying a Bountiful Moon
 * upgrade nearby. Kills arrive through the Forge death event or the onStarbornProjectileKill hook.
 * Both paths resolve a ServerPlayer and pass to tryReward. tryReward finds the best upgrade tier
 * in range, rolls whether to trigger, then drops one to three stacks. The stacks come from fixed
 * vanilla item tables or from a pool of other mods' stackable materials, built on first use.
 */
package com.pelsaria.entity;

import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "pelsaria")
public final class BountifulMoonManager {
    /**
     * Reach, in blocks, of the search around the owner for upgraded companions; a companion
     * farther out adds no tier.
     */
    private static final double ACTIVE_RANGE = 32.0;
    /**
     * Filled by moddedResourcePool on first use and never cleared; null means not yet built. It is
     * volatile so a list published on one thread is seen whole by others.
     */
    private static volatile List<Item> MODDED_RESOURCE_POOL;

    private BountifulMoonManager() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Client-side deaths and non-enemy victims are ignored, so rewards are only rolled and
        // spawned on the server.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !isEnemy(event.getEntity())) {
            return;
        }
        // Both the damage source's causing entity and its direct entity go to resolveOwner, which
        // covers melee, pet and projectile kills.
        ServerPlayer owner = resolveOwner(level, event.getSource().m_7639_(), event.getSource().m_7640_());
        if (owner != null) {
            tryReward(level, owner, event.getEntity());
        }
    }

    /**
     * Entry point for kills by a Born's projectile, where ownership comes from the Born rather
     * than the damage source. The owner UUID is looked up among the server's players, so an
     * offline owner gets no reward.
     */
    public static void onStarbornProjectileKill(AbstractBorn born, LivingEntity victim) {
        if (!(born.m_9236_() instanceof ServerLevel level) || victim == null || !isEnemy(victim)) {
            return;
        }
        UUID ownerId = LunarTaming.getOwnerUUID(born);
        if (ownerId == null || level.m_7654_() == null) {
            return;
        }
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner != null) {
            tryReward(level, owner, victim);
        }
    }

    private static boolean isEnemy(LivingEntity victim) {
        // Either test alone is enough: a type in the MONSTER category, or a victim that implements
        // Enemy.
        return victim.m_6095_().m_20674_() == MobCategory.MONSTER || victim instanceof Enemy;
    }

    /**
     * Checks run in order: a player source, then a tamed Mob source mapped to its owner, then a
     * projectile whose owner is a player or a tamed Mob. A tamed pet with an offline owner returns
     * null at once without checking the projectile. An untamed Mob source falls through to the
     * projectile check.
     */
    @Nullable
    private static ServerPlayer resolveOwner(ServerLevel level, @Nullable Entity source, @Nullable Entity direct) {
        if (source instanceof ServerPlayer player) {
            return player;
        }
        if (source instanceof Mob pet && LunarTaming.isTamed(pet)) {
            UUID id = LunarTaming.getOwnerUUID(pet);
            return id == null || level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(id);
        }
        if (direct instanceof Projectile projectile) {
            Entity projectileOwner = projectile.m_19749_();
            if (projectileOwner instanceof ServerPlayer player) {
                return player;
            }
            if (projectileOwner instanceof Mob pet && LunarTaming.isTamed(pet)) {
                UUID id = LunarTaming.getOwnerUUID(pet);
                return id == null || level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(id);
            }
        }
        return null;
    }

    /**
     * Pool for the first drop, which every tier gets once triggered; some entries also appear in
     * VALUABLE_RESOURCES.
     */
    private static final Item[] COMMON_RESOURCES = {
            Items.f_42584_, Items.f_42616_, Items.f_42588_, Items.f_42402_,
            Items.f_42592_, Items.f_42591_, Items.f_42403_, Items.f_42451_, Items.f_42525_, Items.f_42534_,
            Items.f_42692_, Items.f_151049_, Items.f_42695_, Items.f_42696_, Items.f_42518_, Items.f_42542_,
            Items.f_42585_, Items.f_42593_, Items.f_42586_, Items.f_42714_, Items.f_42648_, Items.f_42649_,
            Items.f_42454_, Items.f_42500_, Items.f_42401_, Items.f_42784_, Items.f_42730_, Items.f_220224_,
            Items.f_42715_, Items.f_42355_, Items.f_42532_, Items.f_151056_, Items.f_151052_, Items.f_42416_,
            Items.f_42417_, Items.f_42484_, Items.f_42413_, Items.f_42414_, Items.f_42461_, Items.f_42501_,
            Items.f_151079_, Items.f_42780_, Items.f_42460_, Items.f_42516_
    };
    /**
     * Fallback pool for the extra tier 2 and 3 drops when the modded roll misses.
     */
    private static final Item[] VALUABLE_RESOURCES = {
            Items.f_42415_, Items.f_42616_, Items.f_42584_, Items.f_42586_,
            Items.f_151049_, Items.f_42715_, Items.f_220224_, Items.f_42417_, Items.f_42585_, Items.f_42714_,
            Items.f_42696_, Items.f_42542_
    };

    private static void tryReward(ServerLevel level, ServerPlayer owner, LivingEntity victim) {
        // The owner must be alive and in the same level as the kill, so a player in another
        // dimension gets nothing even while online.
        if (!owner.m_6084_() || owner.m_9236_() != level) {
            return;
        }
        int tier = 0;
        // Only living, tamed AbstractBorns owned by this player count, and the best one wins: one
        // tier-3 companion among several tier-1 ones gives tier 3.
        for (AbstractBorn born : level.m_6443_(AbstractBorn.class, owner.m_20191_().m_82400_(ACTIVE_RANGE),
                b -> b.m_6084_() && LunarTaming.isTamed(b) && LunarTaming.isOwner(b, owner))) {
            tier = Math.max(tier, tierOf(born));
        }
        if (tier <= 0) {
            return;
        }

        // Example: tier 2 triggers on 72% of kills, and its second drop then lands 72% of the
        // time, so both drops appear on about 52% of kills.
        float triggerChance = tier == 1 ? 0.34F : tier == 2 ? 0.72F : 0.95F;
        if (level.f_46441_.m_188501_() >= triggerChance) {
            return;
        }

        // Each stack's size is drawn separately, and every roll draws from the level's shared
        // random source.
        dropReward(level, victim, stackForTier(randomCommonResource(level), tier, level));
        // The second drop uses the lower expanded pool, with a 36% modded chance; tier 3 rolls for
        // it at 96%.
        if (tier >= 2 && level.f_46441_.m_188501_() < (tier == 2 ? 0.72F : 0.96F)) {
            dropReward(level, victim, stackForTier(randomExpandedResource(level, false), tier, level));
        }
        // Only tier 3 gets a third drop, from the top expanded pool with a 58% modded chance and a
        // rare fixed item.
        if (tier >= 3 && level.f_46441_.m_188501_() < 0.72F) {
            dropReward(level, victim, stackForTier(randomExpandedResource(level, true), tier, level));
        }
    }

    private static int tierOf(AbstractBorn born) {
        // Checked from III down, so a Born with several upgrades reports the highest; 0 means
        // none.
        if (born.hasUpgrade(ModItems.BOUNTIFUL_MOON_III.get())) return 3;
        if (born.hasUpgrade(ModItems.BOUNTIFUL_MOON_II.get())) return 2;
        return born.hasUpgrade(ModItems.BOUNTIFUL_MOON_I.get()) ? 1 : 0;
    }

    private static void dropReward(ServerLevel level, LivingEntity victim, ItemStack reward) {
        if (reward.m_41619_()) {
            return;
        }
        // The drop spawns at the victim's position, raised 0.25 blocks, and m_32060_ is called on
        // it before it is added to the level.
        ItemEntity drop = new ItemEntity(level, victim.m_20185_(), victim.m_20186_() + 0.25, victim.m_20189_(), reward);
        drop.m_32060_();
        level.m_7967_(drop);
    }

    private static Item randomCommonResource(ServerLevel level) {
        return COMMON_RESOURCES[level.f_46441_.m_188503_(COMMON_RESOURCES.length)];
    }

    /**
     * Roll order: the modded pool first (58% at top tier, 36% otherwise, skipped when empty), then
     * at top tier a 10% roll for one fixed item, then a uniform pick from VALUABLE_RESOURCES. At
     * tier 3 with modded items present, the fixed item comes up 0.42 × 0.10 ≈ 4% of the time.
     */
    private static Item randomExpandedResource(ServerLevel level, boolean highestTier) {
        List<Item> modded = moddedResourcePool();
        float moddedChance = highestTier ? 0.58F : 0.36F;
        if (!modded.isEmpty() && level.f_46441_.m_188501_() < moddedChance) {
            return modded.get(level.f_46441_.m_188503_(modded.size()));
        }
        if (highestTier && level.f_46441_.m_188501_() < 0.10F) {
            return Items.f_42418_;
        }
        return VALUABLE_RESOURCES[level.f_46441_.m_188503_(VALUABLE_RESOURCES.length)];
    }

    /**
     * Scans the whole item registry on the first call and caches the result. Items registered
     * after that call are never added.
     */
    private static List<Item> moddedResourcePool() {
        List<Item> cached = MODDED_RESOURCE_POOL;
        if (cached != null) {
            return cached;
        }
        ArrayList<Item> result = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // Items in the vanilla and pelsaria namespaces are skipped, leaving only other mods'
            // items.
            if (id == null || "minecraft".equals(id.m_135827_()) || "pelsaria".equals(id.m_135827_())) {
                continue;
            }
            ItemStack sample = item.m_7968_();
            // Keeps only items whose default stack is non-empty and can stack above one, and skips
            // those reporting the m_41763_ flag.
            if (sample.m_41619_() || sample.m_41741_() <= 1 || sample.m_41763_()) {
                continue;
            }
            String path = id.m_135815_().toLowerCase(Locale.ROOT);
            // Exclusion words run first and win: ruby_sword is skipped even though ruby is a
            // wanted word. Matches are plain substrings, so axe also catches pickaxe.
            if (containsAny(path, "spawn_egg", "trophy", "relic", "artifact", "boss",
                    "weapon", "sword", "axe", "pickaxe", "shovel", "hoe", "bow", "crossbow",
                    "helmet", "chestplate", "leggings", "boots", "armor", "staff", "wand", "ring", "amulet", "curio")) {
                continue;
            }
            // A surviving path must contain at least one material word, so tin_ingot passes.
            if (!containsAny(path, "ingot", "nugget", "gem", "crystal", "shard", "dust", "powder", "pearl",
                    "essence", "resin", "sap", "slime", "wart", "feather", "eye", "hide", "leather", "fur",
                    "scale", "shell", "horn", "claw", "tooth", "fang", "bone", "string", "silk", "fiber",
                    "fibre", "rod", "tear", "membrane", "fragment", "piece", "core", "petal", "root", "seed",
                    "berry", "honeycomb", "coal", "charcoal", "quartz", "amber", "ruby", "sapphire", "topaz",
                    "opal", "jade", "diamond", "emerald", "amethyst", "copper", "iron", "gold", "tin", "silver",
                    "lead", "nickel", "zinc")) {
                continue;
            }
            result.add(item);
        }
        // Stored as an immutable copy, so callers cannot change the cached pool.
        cached = List.copyOf(result);
        MODDED_RESOURCE_POOL = cached;
        return cached;
    }

    /**
     * Returns true on the first needle found anywhere in value, and false when none match or none
     * are given.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count is 1 plus a random value below min(tier, max stack size), giving 1 to tier.
     * Example: tier 3 on an item stacking to 64 gives 1 to 3, while an item stacking to 1 always
     * gives 1.
     */
    private static ItemStack stackForTier(Item item, int tier, ServerLevel level) {
        ItemStack stack = new ItemStack(item);
        int max = Math.min(Math.max(1, tier), stack.m_41741_());
        stack.m_41764_(1 + level.f_46441_.m_188503_(max));
        return stack;
    }
}

package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.LunarWandItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spawns the Lunar mob families around players at night.
 *
 * Every {@link #ATTEMPT_INTERVAL_TICKS} ticks of night, each player who hasn't had a lunar spawn
 * yet this in-game night (tracked per player via the in-game night index) has an
 * {@link #ATTEMPT_CHANCE} chance to be visited by a weighted-random lunar mob, placed at one of a
 * few random spots in a ring around the player. Summons go through
 * {@link #summonAt(ServerLevel, BlockPos, String)}.
 */
@Mod.EventBusSubscriber(modid = "pelsaria")
public final class LunarSpawner {

    private LunarSpawner() {}

    /** One spawnable lunar mob: the entity, its tier, the dimension it spawns in, and its
     *  natural/summon roll weights. The short constructor uses the tier's
     *  {@link LunarTier#getSpawnWeight()} for both weights. */
    private record Entry(Supplier<? extends EntityType<? extends Mob>> type, LunarTier tier,
                         ResourceKey<Level> dimension, int naturalWeight, int summonWeight) {
        private Entry(Supplier<? extends EntityType<? extends Mob>> type, LunarTier tier,
                      ResourceKey<Level> dimension) {
            this(type, tier, dimension, tier.getSpawnWeight(), tier.getSpawnWeight());
        }
    }

    /** Celestial-tier roll weight — shared by the Twilight Soothsayer and Avelation. */
    private static final int CELESTIAL_EQUIVALENT_WEIGHT = LunarTier.CELESTIAL.getSpawnWeight();

    /**
     * Must stay below CELESTIAL_EQUIVALENT_WEIGHT. Static fields initialize in textual order, and
     * that weight comes from a method call rather than a constant, so if it were declared after
     * this list it would still read 0 here. The two summon pools stream this list and must
     * likewise stay after it.
     */
    private static final List<Entry> ENTRIES = List.of(
            // --- Lunar tier ---
            new Entry(ModEntities.LUNAR_CAT, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_COW, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_CHICKEN, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_BUNNY, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_BEE, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_FOX, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.CELESTIAL_LLAMA, LunarTier.CELESTIAL, Level.f_46428_),
            new Entry(ModEntities.LUNAR_SKELETON, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_CREEPER, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_SLIME, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNAR_SPIDER, LunarTier.LUNAR, Level.f_46428_),
            new Entry(ModEntities.LUNARBORN, LunarTier.LUNAR, Level.f_46428_),

            // --- Galaxy tier ---
            new Entry(ModEntities.GALAXY_PANDA, LunarTier.GALAXY, Level.f_46428_),
            new Entry(ModEntities.GALAXY_WOLF, LunarTier.GALAXY, Level.f_46428_),
            new Entry(ModEntities.GALAXY_ZOMBIE, LunarTier.GALAXY, Level.f_46428_),
            new Entry(ModEntities.GALAXY_GOLEM, LunarTier.GALAXY, Level.f_46428_),
            new Entry(ModEntities.GALAXY_SPIDER, LunarTier.GALAXY, Level.f_46428_),
            new Entry(ModEntities.GALAXYBORN, LunarTier.GALAXY, Level.f_46428_),

            // --- Stellar tier ---
            new Entry(ModEntities.STELLAR_ALLAY, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.STELLAR_PIG, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.STELLAR_SLIME, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.STELLARBORN, LunarTier.STELLAR, Level.f_46428_),

            // --- Celestial tier ---
            new Entry(ModEntities.CELESTIAL_FOX, LunarTier.CELESTIAL, Level.f_46428_),
            new Entry(ModEntities.CELESTIAL_SLIME, LunarTier.CELESTIAL, Level.f_46428_),
            new Entry(ModEntities.CELESTIAL_SPIDER, LunarTier.CELESTIAL, Level.f_46428_),
            new Entry(ModEntities.CELESTIALBORN, LunarTier.CELESTIAL, Level.f_46428_),

            // --- Squids ---
            new Entry(ModEntities.STELLAR_SQUID, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.GALAXY_SQUID, LunarTier.GALAXY, Level.f_46428_),

            // --- Axolotl ---
            new Entry(ModEntities.CELESTIAL_AXOLOTL, LunarTier.CELESTIAL, Level.f_46428_),

            // --- Wolves and cats ---
            new Entry(ModEntities.STELLAR_WOLF, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.STELLAR_CAT, LunarTier.STELLAR, Level.f_46428_),
            new Entry(ModEntities.CELESTIAL_CAT, LunarTier.CELESTIAL, Level.f_46428_),

            // --- Celestial panda ---
            new Entry(ModEntities.CELESTIAL_PANDA, LunarTier.CELESTIAL, Level.f_46428_),

            // --- Galaxy slime ---
            new Entry(ModEntities.GALAXY_SLIME, LunarTier.GALAXY, Level.f_46428_),

            // --- Stellar Blaze ---
            new Entry(ModEntities.STELLAR_BLAZE, LunarTier.STELLAR, Level.f_46428_),

            // --- Celestial Enderman ---
            new Entry(ModEntities.CELESTIAL_ENDERMAN, LunarTier.CELESTIAL, Level.f_46428_),

            // --- Twilight Soothsayer — Galaxy tier, rolled at the Celestial weight ---
            new Entry(ModEntities.TWILIGHT_SOOTHSAYER, LunarTier.GALAXY, Level.f_46428_,
                    CELESTIAL_EQUIVALENT_WEIGHT, CELESTIAL_EQUIVALENT_WEIGHT),

            // --- Avelation — Galaxy tier, rolled at the Celestial weight ---
            new Entry(ModEntities.AVELATION, LunarTier.GALAXY, Level.f_46428_,
                    CELESTIAL_EQUIVALENT_WEIGHT, CELESTIAL_EQUIVALENT_WEIGHT),

            // --- Vampire — Galaxy tier, rolled at the Lunar weight ---
            new Entry(ModEntities.VAMPIRE, LunarTier.GALAXY, Level.f_46428_,
                    LunarTier.LUNAR.getSpawnWeight(), LunarTier.LUNAR.getSpawnWeight()),

            // --- The Witch Cat — both natural and summon weights at the Lunar weight ---
            new Entry(ModEntities.WITCH_CAT, LunarTier.LUNAR, Level.f_46428_,
                    LunarTier.LUNAR.getSpawnWeight(), LunarTier.LUNAR.getSpawnWeight()));

    /**
     * The standard summon pool — every entry with a positive summon weight except the Twilight
     * Soothsayer and Avelation.
     */
    private static final List<Entry> STANDARD_SUMMON_ENTRIES = ENTRIES.stream()
            .filter(e -> e.type() != ModEntities.TWILIGHT_SOOTHSAYER
                    && e.type() != ModEntities.AVELATION
                    && e.summonWeight() > 0)
            .toList();

    /**
     * The enchanted staff's summon pool — every entry with a positive summon weight, the
     * Soothsayer and Avelation included. Pryzene is not in it; she only comes from her own
     * roll ({@link #PRYZENE_ENCHANTED_STAFF_ODDS}).
     */
    private static final List<Entry> ENCHANTED_SUMMON_ENTRIES = ENTRIES.stream()
            .filter(e -> e.summonWeight() > 0)
            .toList();

    /** One-in-N chance, on an enchanted-staff summon, that Pryzene is summoned instead of a
     *  weighted pick. */
    private static final int PRYZENE_ENCHANTED_STAFF_ODDS = 200;

    /** How often (in ticks) the night roll runs. */
    private static final int ATTEMPT_INTERVAL_TICKS = 300;

    /** Per-roll chance a player is visited at night. */
    private static final float ATTEMPT_CHANCE = 0.05f;

    /** Searched ring around the player for a spawn spot. */
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 32;

    /**
     * No new spawn for a player who has an untamed lunar mob (other than Pryzene) within this
     * radius.
     */
    private static final int EXCLUSION_RADIUS = 96;

    /** Tries of random column/height picks before giving up on a roll. */
    private static final int PLACEMENT_ATTEMPTS = 20;

    /**
     * NBT key (on a mob's {@code PersistentData}) recording which channel summoned it — set by
     * {@link #summonAt} with one of the {@code SOURCE_*} values below.
     */
    private static final String TAG_SUMMONED = "LunarSummonedBy";
    /** Staff summons. */
    public static final String SOURCE_STAFF = "staff";
    /** Enchanted-staff summons — they draw from the enchanted pool and may roll Pryzene. */
    public static final String SOURCE_ENCHANTED_STAFF = "enchanted_staff";
    /** Egg hatchings. */
    public static final String SOURCE_EGG = "egg";
    /** The Twilight Soothsayer's summon channel. */
    public static final String SOURCE_SOOTHSAYER = "twilight_soothsayer";
    /** Pryzene's summon channel. */
    public static final String SOURCE_PRYZENE = "pryzene";

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // The event fires at both START and END of every tick. Without this check the interval
        // test below would pass twice and roll twice.
        if (event.phase != TickEvent.Phase.END) return;
        // The event also fires for client levels, and spawning happens on the server only.
        if (!(event.level instanceof ServerLevel level)) return;
        // Only attempt at the tick-interval — keeps the night-roll overhead negligible.
        if (level.m_46467_() % ATTEMPT_INTERVAL_TICKS != 0) return;
        // Lunar encounters happen at night.
        if (!level.m_46462_()) return;
        // Every entry is tagged Overworld, so any other dimension gets an empty list and the
        // method returns at the check below.
        List<Entry> pool = poolFor(level.m_46472_());
        if (pool.isEmpty()) return;

        for (ServerPlayer player : level.m_6907_()) {
            // The cheap checks come first. The tag lookup and the random roll run before the
            // entity scan in hasLunarMobNearby. A roll passes when nextFloat is at most 0.05,
            // about 1 roll in 20.
            if (player.m_5833_()) continue;
            // One lunar spawn per player per in-game night.
            if (alreadySpawnedTonight(level, player)) continue;
            // The per-player roll.
            if (level.f_46441_.m_188501_() > ATTEMPT_CHANCE) continue;
            // Skip if this player's already got a lunar mob around them (see EXCLUSION_RADIUS).
            if (hasLunarMobNearby(level, player)) continue;
            // Only a successful spawn uses up the night; a failed one leaves later rolls open.
            if (trySpawn(level, player, pool, true)) markSpawnedTonight(level, player);
        }
    }

    // ----- once-per-night bookkeeping (keyed on the in-game night index) -----

    static final String TAG_LAST_SPAWN_NIGHT = "LunarLastSpawnNight";

    /** Has this player already had a lunar spawn in the current in-game night? */
    private static boolean alreadySpawnedTonight(ServerLevel level, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // The contains check matters because getLong yields 0 for a missing key, which would
        // otherwise match night index 0.
        return tag.m_128441_(TAG_LAST_SPAWN_NIGHT)
                && tag.m_128454_(TAG_LAST_SPAWN_NIGHT) == LunarWandItem.nightIndex(level);
    }

    private static void markSpawnedTonight(ServerLevel level, ServerPlayer player) {
        player.getPersistentData().m_128356_(TAG_LAST_SPAWN_NIGHT, LunarWandItem.nightIndex(level));
    }

    /** The spawn pool for a dimension — the full list in the Overworld; in any other dimension
     *  only the entries tagged for that dimension. */
    private static List<Entry> poolFor(ResourceKey<Level> dimension) {
        // Returns the shared immutable list. The filtered branch builds a new list on every call.
        if (Level.f_46428_.equals(dimension)) return ENTRIES;
        List<Entry> out = new java.util.ArrayList<>();
        for (Entry e : ENTRIES) {
            if (e.dimension().equals(dimension)) out.add(e);
        }
        return out;
    }

    /**
     * True if any untamed lunar mob other than Pryzene sits within {@link #EXCLUSION_RADIUS} of
     * the player.
     */
    private static boolean hasLunarMobNearby(ServerLevel level, ServerPlayer player) {
        // inflate grows the box by 96 along every axis, so this is a cube, not a sphere. Mobs up
        // to 96 blocks above or below the player count, and so do mobs diagonally farther than 96.
        AABB box = player.m_20191_().m_82400_(EXCLUSION_RADIUS);
        List<Mob> found = new java.util.ArrayList<>(1);
        // Stops collecting after the first match.
        level.m_260826_(EntityTypeTest.m_156916_(Mob.class), box,
                m -> m instanceof LunarMob && !LunarTaming.isTamed(m) && !(m instanceof Pryzene), found, 1);
        return !found.isEmpty();
    }

    // ----- public summon entry points -----

    /** Tag a mob with the channel that summoned it — see the {@code SOURCE_*} values. */
    public static void markSummonedBy(Mob mob, String source) {
        mob.getPersistentData().m_128359_(TAG_SUMMONED, source);
    }

    /** Where this mob was summoned, or "" for a randomly-spawned one. */
    public static String summonedBy(Mob mob) {
        return mob.getPersistentData().m_128461_(TAG_SUMMONED);
    }

    /** True if this mob was summoned through the Twilight Soothsayer's channel. */
    public static boolean isSoothsayerSummoned(Mob mob) {
        return SOURCE_SOOTHSAYER.equals(summonedBy(mob));
    }

    /** True if this mob was summoned through the Soothsayer's or Pryzene's channel. */
    public static boolean isBossSummoned(Mob mob) {
        String s = summonedBy(mob);
        return SOURCE_SOOTHSAYER.equals(s) || SOURCE_PRYZENE.equals(s);
    }

    /** True if this mob hatched from an egg. */
    public static boolean isEggSummoned(Mob mob) {
        return SOURCE_EGG.equals(summonedBy(mob));
    }

    /**
     * Summon a weighted-random lunar mob right at {@code pos}, tagged with {@code source}. Fails
     * if the spot has no room for the mob or the picked type isn't a {@link LunarMob}. Returns
     * true on success.
     *
     * Summoned mobs are finalized as {@code MOB_SUMMONED}. With {@code source} =
     * {@link #SOURCE_ENCHANTED_STAFF}, the enchanted pool is used and a one-in-
     * {@link #PRYZENE_ENCHANTED_STAFF_ODDS} roll summons Pryzene instead.
     */
    public static boolean summonAt(ServerLevel level, BlockPos pos, String source) {
        boolean enchanted = SOURCE_ENCHANTED_STAFF.equals(source);
        // Rolled before the table pick, and on a hit pickWeighted is skipped. One in 200 is a 0.5%
        // chance per enchanted summon.
        boolean summonPryzene = enchanted && level.f_46441_.m_188503_(PRYZENE_ENCHANTED_STAFF_ODDS) == 0;

        List<Entry> table = enchanted ? ENCHANTED_SUMMON_ENTRIES : STANDARD_SUMMON_ENTRIES;
        EntityType<? extends Mob> type;
        if (summonPryzene) {
            type = ModEntities.PRYZENE.get();
        } else {
            Entry entry = pickWeighted(table, level.f_46441_, /*natural*/ false);
            type = entry.type().get();
        }

        // Room is checked with the type's box before the mob is created, so a blocked spot creates
        // no entity. Summons skip the placement and species spawn rules; only collision is tested.
        if (!level.m_45772_(type.m_20585_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5))) {
            return false;
        }
        Mob mob = type.m_20615_(level);
        // type.create may give null. instanceof is then false, so this check also covers a failed
        // creation.
        if (!(mob instanceof LunarMob)) return false;
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0f);
        // Tagged before finalize-spawn and adding, so the source is already present when those run
        // and is stored with the entity.
        markSummonedBy(mob, source);
        ForgeEventFactory.onFinalizeSpawn(
                mob, level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        // Pryzene plays her summon animation.
        if (mob instanceof Pryzene pry) pry.beginSummonAnimation();
        // Returns false if the level refuses the entity. No other spot is tried.
        return level.m_7967_(mob);
    }

    // ----- the night sweep (ambient spawning) -----

    private static boolean trySpawn(ServerLevel level, Player player, List<Entry> pool,
                                    boolean enforceSpawnRules) {
        RandomSource rand = level.f_46441_;
        // The type is chosen once per roll, and every placement try uses this same type.
        EntityType<? extends Mob> type = pickWeighted(pool, rand, /*natural*/ true).type().get();

        for (int attempt = 0; attempt < PLACEMENT_ATTEMPTS; attempt++) {
            double angle = rand.m_188500_() * Math.PI * 2;
            // dist lies in [16, 32), so spots form a horizontal ring. MAX_DISTANCE must stay above
            // MIN_DISTANCE for that to hold.
            double dist = MIN_DISTANCE + rand.m_188500_() * (MAX_DISTANCE - MIN_DISTANCE);
            // floor rather than an int cast. A cast truncates toward zero, so -3.5 would become
            // block -3 instead of -4 and shift spots at negative coordinates.
            int x = net.minecraft.util.Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = net.minecraft.util.Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);
            // Start near the player's height and scan a short way up/down for a standable floor.
            int y = player.m_146904_() + rand.m_188503_(17) - 8;
            // y is the player's block height plus or minus 8. findStandable scans from y+8 down to
            // y-15, so floors from 16 above to 23 below the player can be found.
            BlockPos spawnPos = findStandable(level, x, y, z);
            if (spawnPos == null) continue;
            if (!canSpawnAt(level, type, spawnPos, enforceSpawnRules)) continue;

            Mob mob = type.m_20615_(level);
            // Every try uses the same type, so a type that isn't a LunarMob would fail them all.
            // The method gives up at once.
            if (!(mob instanceof LunarMob)) return false;
            mob.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
                    rand.m_188501_() * 360f, 0f);
            // NATURAL when spawn rules are enforced, which the night sweep always requests.
            // Otherwise the mob is finalized as a summon.
            net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(
                    mob, level, level.m_6436_(spawnPos),
                    enforceSpawnRules ? MobSpawnType.NATURAL : MobSpawnType.MOB_SUMMONED,
                    null, null);
            // A rejected mob is dropped and the next spot is tried.
            if (level.m_7967_(mob)) return true;
        }
        return false;
    }

    /** Weighted pick over the pool, by each entry's natural weight for the ambient sweep or its
     *  summon weight for a summon. */
    private static Entry pickWeighted(List<Entry> pool, RandomSource rand, boolean natural) {
        int total = 0;
        for (Entry e : pool) total += natural ? e.naturalWeight() : e.summonWeight();
        // nextInt needs a positive bound, so the pool must be non-empty with a positive weight
        // sum. onLevelTick checks for an empty pool before calling.
        int roll = rand.m_188503_(total);
        for (Entry e : pool) {
            // Example: weights 10, 5, 5 give a total of 20. A roll of 12 leaves 2 after the first
            // entry and -3 after the second, so the second is picked. Each entry wins exactly as
            // many roll values as its weight.
            roll -= natural ? e.naturalWeight() : e.summonWeight();
            if (roll < 0) return e;
        }
        return pool.get(pool.size() - 1); // safety net; unreachable for non-empty pool
    }

    /**
     * Scan column (x,z) downward from {@code startY + 8} to just above {@code startY - 16}
     * (clamped to the build height) and return the position directly above the first non-air
     * block, or null if there is none or the column is out of bounds.
     */
    private static BlockPos findStandable(ServerLevel level, int x, int startY, int z) {
        // Capped two below the build limit so the position returned above a hit stays inside the
        // world.
        int top = Math.min(startY + 8, level.m_151558_() - 2);
        // Exclusive bound: the loop stops before checking this height. With startY 64 and no
        // clamping, heights 72 down to 49 are checked.
        int bottom = Math.max(level.m_141937_() + 1, startY - 16);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, top, z);
        if (!level.m_46739_(cursor)) return null;
        // When top is not above bottom, as near the build limits, no block is checked and null is
        // returned.
        while (cursor.m_123342_() > bottom) {
            if (!level.m_8055_(cursor).m_60795_()) {
                // Returns a copy, so later moves of the cursor cannot change it.
                return cursor.m_7494_().m_7949_();
            }
            cursor.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /** Vanilla placement validity, the species' natural spawn rules when
     *  {@code enforceSpawnRules} is set, and room for the mob's bounding box. */
    private static boolean canSpawnAt(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos,
                                      boolean enforceSpawnRules) {
        SpawnPlacements.Type placement = SpawnPlacements.m_21752_(type);
        // Block-level placement for the type's placement kind is checked before the species rules
        // and the box test.
        if (!NaturalSpawner.m_47051_(placement, level, pos, type)) return false;
        if (enforceSpawnRules
                && !SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, level.f_46441_)) {
            return false;
        }
        // The box is centred on the block like the final moveTo, so the test matches where the mob
        // will stand.
        net.minecraft.world.phys.AABB box = type.m_20585_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return level.m_45772_(box);
    }
}

/*
 * Declares the mod's item registry entries on one DeferredRegister: spawn eggs for ModEntities
 * types, plain crafting items, upgrade items, tools, boss relics and items for ModBlocks blocks.
 * Each field initializer queues a name and a supplier with ITEMS. blockItem takes its name from
 * the block's own id instead of a literal. SPAWN_EGGS gathers all the egg handles into one list.
 * Because register(modBus) is a static method of this class, calling it first runs every static
 * initializer in textual order, so all entries are queued before ITEMS is attached to the bus.
 */
package com.pelsaria.item;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.entity.ModEntities;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every item of the "pelsaria" namespace. Each field is only a handle: the supplier passed
 * to ITEMS.register builds the item later, when the item registry fires after register(modBus) has
 * attached ITEMS. Calling get() on any field before then throws.
 */
public class ModItems {
	/**
	 * ITEMS must stay above every field that registers through it. A direct use from an earlier
	 * field would not compile as a forward reference, and a call through blockItem would find it
	 * still null and throw during class initialization. All names share the "pelsaria" namespace,
	 * and DeferredRegister rejects a name that is already queued, so each literal here must be
	 * unique.
	 */
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pelsaria");
	/**
	 * Only the block handle's id is read now, while the class initializes. block.get() sits inside
	 * the supplier and runs when the item registry fires, so the block must already be registered
	 * by then. The item gets plain Item.Properties with no rarity set, unlike most entries above.
	 */
	private static RegistryObject<Item> blockItem(RegistryObject<net.minecraft.world.level.block.Block> block) {
		// The registry name is the string block.getId().m_135815_() returns, so each block item's
		// name follows its block's id with no separate literal to keep in step. Two blocks
		// yielding the same string would collide here as a duplicate name.
		return ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
	}

// Spawn eggs
public static final RegistryObject<Item> LUNAR_CAT_SPAWN_EGG = ITEMS.register("lunar_cat_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_CAT, new Item.Properties()));
/**
 * Like the cat egg above, each egg hands its ModEntities field to LunarSpawnEggItem as is, with no
 * get() call here, and gets default Item.Properties. Only the witch cat, vampire, Pryzene and
 * Avelation eggs also pass Rarity.EPIC to m_41497_. An egg added here also has to be added to
 * SPAWN_EGGS by hand, since that list is written out name by name.
 */
public static final RegistryObject<Item> GALAXY_PANDA_SPAWN_EGG = ITEMS.register("galaxy_panda_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_PANDA, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_ALLAY_SPAWN_EGG = ITEMS.register("stellar_allay_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_ALLAY, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_FOX_SPAWN_EGG = ITEMS.register("celestial_fox_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_FOX, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_COW_SPAWN_EGG = ITEMS.register("lunar_cow_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_COW, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_WOLF_SPAWN_EGG = ITEMS.register("galaxy_wolf_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_WOLF, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_ENDERMAN_SPAWN_EGG = ITEMS.register("celestial_enderman_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_ENDERMAN, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_CHICKEN_SPAWN_EGG = ITEMS.register("lunar_chicken_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_CHICKEN, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_BUNNY_SPAWN_EGG = ITEMS.register("lunar_bunny_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_BUNNY, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_SKELETON_SPAWN_EGG = ITEMS.register("lunar_skeleton_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_SKELETON, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_PIG_SPAWN_EGG = ITEMS.register("stellar_pig_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_PIG, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_SLIME_SPAWN_EGG = ITEMS.register("celestial_slime_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_SLIME, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_BEE_SPAWN_EGG = ITEMS.register("lunar_bee_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_BEE, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_CREEPER_SPAWN_EGG = ITEMS.register("lunar_creeper_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_CREEPER, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_SLIME_SPAWN_EGG = ITEMS.register("lunar_slime_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_SLIME, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_ZOMBIE_SPAWN_EGG = ITEMS.register("galaxy_zombie_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_ZOMBIE, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_SLIME_SPAWN_EGG = ITEMS.register("stellar_slime_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_SLIME, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_FOX_SPAWN_EGG = ITEMS.register("lunar_fox_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_FOX, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_LLAMA_SPAWN_EGG = ITEMS.register("celestial_llama_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_LLAMA, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_GOLEM_SPAWN_EGG = ITEMS.register("galaxy_golem_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_GOLEM, new Item.Properties()));
public static final RegistryObject<Item> LUNAR_SPIDER_SPAWN_EGG = ITEMS.register("lunar_spider_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNAR_SPIDER, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_SPIDER_SPAWN_EGG = ITEMS.register("galaxy_spider_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_SPIDER, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_BLAZE_SPAWN_EGG = ITEMS.register("stellar_blaze_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_BLAZE, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_SPIDER_SPAWN_EGG = ITEMS.register("celestial_spider_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_SPIDER, new Item.Properties()));
/**
 * The four "born" eggs follow the same pattern. In SPAWN_EGGS each is placed last in its prefix
 * group, not in this registration order.
 */
public static final RegistryObject<Item> LUNARBORN_SPAWN_EGG = ITEMS.register("lunarborn_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.LUNARBORN, new Item.Properties()));
public static final RegistryObject<Item> GALAXYBORN_SPAWN_EGG = ITEMS.register("galaxyborn_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXYBORN, new Item.Properties()));
public static final RegistryObject<Item> STELLARBORN_SPAWN_EGG = ITEMS.register("stellarborn_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLARBORN, new Item.Properties()));
public static final RegistryObject<Item> CELESTIALBORN_SPAWN_EGG = ITEMS.register("celestialborn_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIALBORN, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_SQUID_SPAWN_EGG = ITEMS.register("stellar_squid_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_SQUID, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_SQUID_SPAWN_EGG = ITEMS.register("galaxy_squid_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_SQUID, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_AXOLOTL_SPAWN_EGG = ITEMS.register("celestial_axolotl_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_AXOLOTL, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_WOLF_SPAWN_EGG = ITEMS.register("stellar_wolf_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_WOLF, new Item.Properties()));
public static final RegistryObject<Item> STELLAR_CAT_SPAWN_EGG = ITEMS.register("stellar_cat_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.STELLAR_CAT, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_CAT_SPAWN_EGG = ITEMS.register("celestial_cat_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_CAT, new Item.Properties()));
public static final RegistryObject<Item> CELESTIAL_PANDA_SPAWN_EGG = ITEMS.register("celestial_panda_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.CELESTIAL_PANDA, new Item.Properties()));
public static final RegistryObject<Item> GALAXY_SLIME_SPAWN_EGG = ITEMS.register("galaxy_slime_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.GALAXY_SLIME, new Item.Properties()));
public static final RegistryObject<Item> TWILIGHT_SOOTHSAYER_SPAWN_EGG = ITEMS.register("twilight_soothsayer_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.TWILIGHT_SOOTHSAYER, new Item.Properties()));
/**
 * From here on the eggs add Rarity.EPIC through m_41497_, which every egg above leaves unset.
 */
public static final RegistryObject<Item> WITCH_CAT_SPAWN_EGG = ITEMS.register("witch_cat_spawn_egg", () -> new LunarSpawnEggItem(ModEntities.WITCH_CAT, new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));

public static final RegistryObject<Item> VAMPIRE_SPAWN_EGG = ITEMS.register("vampire_spawn_egg",
	() -> new LunarSpawnEggItem(ModEntities.VAMPIRE, new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC))
);
	
// Pryzene and Avelation boss spawn eggs
public static final RegistryObject<Item> PRYZENE_SPAWN_EGG = ITEMS.register("pryzene_spawn_egg",
	() -> new LunarSpawnEggItem(ModEntities.PRYZENE, new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC))
);

/**
 * Avelation's egg is the only one built as AvelationSpawnEggItem rather than LunarSpawnEggItem.
 * Its arguments keep the same order, entity field first and properties second, and its SPAWN_EGGS
 * entry is the last one.
 */
public static final RegistryObject<Item> AVELATION_SPAWN_EGG = ITEMS.register("avelation_spawn_egg",
	() -> new AvelationSpawnEggItem(ModEntities.AVELATION, new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC))
);

	

	// Items

	public static final RegistryObject<Item> COSMIC_RESIN = ITEMS.register("cosmic_resin",
			() -> new Item(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));
	/**
	 * Like cosmic resin above, these two are plain Item objects with no subclass. They differ only
	 * in name and in the Rarity passed to m_41497_: UNCOMMON for cosmic resin and RARE for these
	 * two.
	 */
	public static final RegistryObject<Item> WICKED_BLOOD = ITEMS.register("wicked_blood",
			() -> new Item(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));
	public static final RegistryObject<Item> WICCAN_ESSENCE = ITEMS.register("wiccan_essence",
			() -> new Item(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));

	// Starborn upgrade items
	public static final RegistryObject<Item> LIGHT_BLESSING = ITEMS.register("starborn_upgrade_light_blessing",
			() -> new LightBlessingItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE)));
	/**
	 * Each StarbornUpgradeItem takes a tooltip key built as "item.pelsaria." + its registry name
	 * + ".tooltip". Renaming the registry name without changing the key, or the reverse, breaks
	 * that pattern. The key is only a string here, so nothing checks it at load.
	 */
	public static final RegistryObject<Item> ASTRAL_MENDING = ITEMS.register("starborn_upgrade_astral_mending",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_astral_mending.tooltip", StarbornUpgradeItem.Category.SURVIVABILITY));
	/**
	 * The three SURVIVABILITY upgrades (astral mending, this one and orbiting aegis) share one
	 * shape: m_41487_(1), Rarity.RARE and a tooltip key built from the registry name. Light
	 * blessing and siphonage are also named starborn_upgrade_, but they are built from their own
	 * classes, and no key or Category is passed for them here.
	 */
	public static final RegistryObject<Item> COSMIC_HEART = ITEMS.register("starborn_upgrade_cosmic_heart",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_cosmic_heart.tooltip", StarbornUpgradeItem.Category.SURVIVABILITY));
	public static final RegistryObject<Item> ORBITING_AEGIS = ITEMS.register("starborn_upgrade_orbiting_aegis",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_orbiting_aegis.tooltip", StarbornUpgradeItem.Category.SURVIVABILITY));
	/**
	 * Siphonage is built as SiphonageItem with EPIC rarity. Nothing in this entry gives it a
	 * tooltip key or a StarbornUpgradeItem.Category, unlike its neighbours.
	 */
	public static final RegistryObject<Item> SIPHONAGE = ITEMS.register("starborn_upgrade_siphonage",
			() -> new SiphonageItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> COMET_ENGINE = ITEMS.register("starborn_upgrade_comet_engine",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_comet_engine.tooltip", StarbornUpgradeItem.Category.OFFENSE));
	/**
	 * Comet engine and apothecary are the two OFFENSE upgrades. For example, the name
	 * starborn_upgrade_apothecary gives the key
	 * "item.pelsaria.starborn_upgrade_apothecary.tooltip".
	 */
	public static final RegistryObject<Item> APOTHECARY = ITEMS.register("starborn_upgrade_apothecary",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_apothecary.tooltip", StarbornUpgradeItem.Category.OFFENSE));
	public static final RegistryObject<Item> BOUNTIFUL_MOON_I = ITEMS.register("starborn_upgrade_bountiful_moon_i",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.RARE),
					"item.pelsaria.starborn_upgrade_bountiful_moon_i.tooltip", StarbornUpgradeItem.Category.UTILITY));
	public static final RegistryObject<Item> BOUNTIFUL_MOON_II = ITEMS.register("starborn_upgrade_bountiful_moon_ii",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC),
					"item.pelsaria.starborn_upgrade_bountiful_moon_ii.tooltip", StarbornUpgradeItem.Category.UTILITY));
	public static final RegistryObject<Item> BOUNTIFUL_MOON_III = ITEMS.register("starborn_upgrade_bountiful_moon_iii",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC),
					"item.pelsaria.starborn_upgrade_bountiful_moon_iii.tooltip", StarbornUpgradeItem.Category.UTILITY));
	/**
	 * The spelling "shepard" appears in the field, the registry name and the tooltip key alike, so
	 * renaming one means changing the other two to match.
	 */
	public static final RegistryObject<Item> STAR_SHEPARD = ITEMS.register("starborn_upgrade_star_shepard",
			() -> new StarbornUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC),
					"item.pelsaria.starborn_upgrade_star_shepard.tooltip", StarbornUpgradeItem.Category.UTILITY));

	// Star net and its enchanted variant
	public static final RegistryObject<Item> STAR_NET = ITEMS.register("star_net",
			() -> new StarNetItem(new Item.Properties().m_41487_(1)
					.m_41497_(net.minecraft.world.item.Rarity.UNCOMMON), false));
	/**
	 * Both nets come from StarNetItem. They differ only in the boolean last argument (false for
	 * star_net, true here) and in rarity, UNCOMMON against EPIC.
	 */
	public static final RegistryObject<Item> ENCHANTED_STAR_NET = ITEMS.register("enchanted_star_net",
			() -> new StarNetItem(new Item.Properties().m_41487_(1)
					.m_41497_(net.minecraft.world.item.Rarity.EPIC), true));

	// Celestial Heartseed, Starborn Soul and Star Egg
	public static final RegistryObject<Item> CELESTIAL_HEARTSEED = ITEMS.register("celestial_heartseed",
			() -> new CelestialHeartseedItem(new Item.Properties().m_41487_(16)
					.m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	/**
	 * The heartseed above passes 16 to m_41487_, the one entry in this file that does so. The soul
	 * and the star egg make no m_41487_ call at all, so they keep whatever Item.Properties has by
	 * default.
	 */
	public static final RegistryObject<Item> STARBORN_SOUL = ITEMS.register("starborn_soul",
			() -> new StarbornSoulItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> STAR_EGG = ITEMS.register("star_egg",
			() -> new StarEggItem(new Item.Properties()
					.m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));

	// Moonlight Staff and Lunar Wand
	public static final RegistryObject<Item> ENCHANTED_MOONLIGHT_STAFF = ITEMS.register("enchanted_moonlight_staff",
			() -> new LunarWandItem(new Item.Properties().m_41487_(1)
					.m_41497_(net.minecraft.world.item.Rarity.EPIC), 2));
	/**
	 * Both entries use LunarWandItem. The staff above calls the constructor with an extra int, 2,
	 * while this wand passes only its properties, so whatever that shorter constructor does
	 * applies instead.
	 */
	public static final RegistryObject<Item> LUNAR_WAND = ITEMS.register("lunar_wand",
			() -> new LunarWandItem(new Item.Properties().m_41487_(1)
					.m_41497_(net.minecraft.world.item.Rarity.RARE)));
	
	// Debug Wands
	public static final RegistryObject<Item> DEBUG_WAND = ITEMS.register("debug_wand",
			() -> new DebugWandItem(new Item.Properties().m_41487_(1)));
	/**
	 * These wands, like DEBUG_WAND, are built from their own Item subclasses (AggroWandItem and so
	 * on), which hold the developer-tool behaviour; the properties here only cap the stack at 1.
	 */
	public static final RegistryObject<Item> AGGRO_WAND = ITEMS.register("aggro_wand",
			() -> new AggroWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> ANIMATION_WAND = ITEMS.register("animation_wand",
			() -> new AnimationWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> INSPECTOR_WAND = ITEMS.register("inspector_wand",
			() -> new InspectorWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> ATTACK_CHOREOGRAPHY_WAND = ITEMS.register("attack_choreography_wand",
			() -> new AttackChoreographyWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> BONE_ATTACHMENT_WAND = ITEMS.register("bone_attachment_wand",
			() -> new BoneAttachmentWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> BOSS_BALANCE_WAND = ITEMS.register("boss_balance_wand",
			() -> new BossBalanceWandItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> LIVE_VARIABLE_WAND = ITEMS.register("live_variable_wand",
			() -> new LiveVariableWandItem(new Item.Properties().m_41487_(1)));

	/**
	 * Ambrosia carries EPIC rarity but makes no m_41487_ call, unlike the bow and the three EPIC
	 * items after it, which each pass 1.
	 */
	public static final RegistryObject<Item> CELESTIAL_AMBROSIA = ITEMS.register("celestial_ambrosia",
			() -> new CelestialAmbrosiaItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	/**
	 * The fully qualified com.pelsaria.item names on this and several later entries refer to
	 * classes in this file's own package, so they resolve exactly as the simple names used
	 * elsewhere would.
	 */
	public static final RegistryObject<Item> PRYZENE_BOW = ITEMS.register("pryzene_bow",
			() -> new com.pelsaria.item.PryzeneBowItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	
	public static final RegistryObject<Item> AS_IVE_WRITTEN = ITEMS.register("as_ive_written",
			() -> new com.pelsaria.item.AsIveWrittenItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> ETERNAL_EARRINGS = ITEMS.register("eternal_earrings",
			() -> new com.pelsaria.item.EternalEarringsItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> PLUME_OF_LEGENDARY_BALLADS = ITEMS.register("plume_of_legendary_ballads",
			() -> new com.pelsaria.item.PlumeOfLegendaryBalladsItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));

	// Legendary boss relics
	public static final RegistryObject<Item> TWILIGHT_SHADE = ITEMS.register("twilight_shade",
			() -> new TwilightShadeItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	/**
	 * The registry name "tarot_card" and the field name differ from the class,
	 * CatheryllaTarotCardItem. Lookups by name use the string here, not the class name.
	 */
	public static final RegistryObject<Item> TAROT_CARD = ITEMS.register("tarot_card",
			() -> new CatheryllaTarotCardItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> LOOM_OF_FATES_CAPRICE = ITEMS.register("loom_of_fates_caprice",
			() -> new com.pelsaria.item.LoomOfFatesCapriceItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> VISCERAS_DISQUIET = ITEMS.register("visceras_disquiet",
			() -> new com.pelsaria.item.ViscerasDisquietItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> ILLUSORY_EPIPHANY = ITEMS.register("illusory_epiphany",
			() -> new com.pelsaria.item.IllusoryEpiphanyItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	/**
	 * The lunar dial and the puppeteer's doll below both use TamedBossRelicItem and differ only in
	 * the BossKind passed first: CATHERYLLA here and AVELATION there. Unlike the other
	 * constructors in this file, this one takes the properties as its second argument.
	 */
	public static final RegistryObject<Item> LUNAR_DIAL = ITEMS.register("lunar_dial",
			() -> new TamedBossRelicItem(TamedBossRelicItem.BossKind.CATHERYLLA,
					new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	/**
	 * Final joke and chaos energy leave m_41487_ unset, as do twilight shade and the tarot card.
	 * Every other relic in this group passes 1.
	 */
	public static final RegistryObject<Item> FINAL_JOKE = ITEMS.register("final_joke",
			() -> new FinalJokeItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> CHAOS_ENERGY = ITEMS.register("chaos_energy",
			() -> new ChaosEnergyItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> JESTERS_GARB = ITEMS.register("jesters_garb",
			() -> new JestersGarbItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> HAND_OF_ELATION = ITEMS.register("hand_of_elation",
			() -> new HandOfElationItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> UNLIMITED_JOYWORKS = ITEMS.register("unlimited_joyworks",
			() -> new UnlimitedJoyworksItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> PUPPETEERS_DOLL = ITEMS.register("puppeteers_doll",
			() -> new TamedBossRelicItem(TamedBossRelicItem.BossKind.AVELATION,
					new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
	public static final RegistryObject<Item> REVERIE_OF_YESTERBLOOM = ITEMS.register("reverie_of_yesterbloom",
			() -> new ReverieOfYesterbloomItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));

	// Block items

public static final RegistryObject<Item> STARRY_VINES = blockItem(ModBlocks.STARRY_VINES);

/**
 * Each vine colour, single or paired, is its own ModBlocks entry and so gets its own item.
 * blockItem gives them all the same plain properties.
 */
public static final RegistryObject<Item> PINK_FLOWERY_VINES =
	blockItem(ModBlocks.PINK_FLOWERY_VINES);

public static final RegistryObject<Item> BLUE_FLOWERY_VINES =
	blockItem(ModBlocks.BLUE_FLOWERY_VINES);

public static final RegistryObject<Item> YELLOW_FLOWERY_VINES =
	blockItem(ModBlocks.YELLOW_FLOWERY_VINES);

public static final RegistryObject<Item> BLUE_YELLOW_FLOWERY_VINES =
	blockItem(ModBlocks.BLUE_YELLOW_FLOWERY_VINES);

public static final RegistryObject<Item> YELLOW_PINK_FLOWERY_VINES =
	blockItem(ModBlocks.YELLOW_PINK_FLOWERY_VINES);

public static final RegistryObject<Item> PINK_BLUE_FLOWERY_VINES =
	blockItem(ModBlocks.PINK_BLUE_FLOWERY_VINES);

/**
 * The jars and the aurora set below also go through blockItem, so their names come from ModBlocks
 * ids. A block with no line in this list gets no item registered by this class.
 */
public static final RegistryObject<Item> STAR_JAR = blockItem(ModBlocks.STAR_JAR);
public static final RegistryObject<Item> NEBULA_JAR = blockItem(ModBlocks.NEBULA_JAR);
public static final RegistryObject<Item> GALAXY_JAR = blockItem(ModBlocks.GALAXY_JAR);

public static final RegistryObject<Item> AURORA_MARBLE = blockItem(ModBlocks.AURORA_MARBLE);
public static final RegistryObject<Item> RADIANT_AURORA_GLASS = blockItem(ModBlocks.RADIANT_AURORA_GLASS);
public static final RegistryObject<Item> CELESTIAL_PILLAR_CORE = blockItem(ModBlocks.CELESTIAL_PILLAR_CORE);
public static final RegistryObject<Item> AURORA_FILIGREE = blockItem(ModBlocks.AURORA_FILIGREE);
public static final RegistryObject<Item> ASTROLOGY_TABLE = blockItem(ModBlocks.ASTROLOGY_TABLE);





	/**
	 * SPAWN_EGGS holds every egg field declared above, 41 in all. They are grouped by prefix
	 * (lunar 11, galaxy 8, stellar 8, celestial 9, then the five others) rather than in
	 * registration order. List.of makes the list unmodifiable and would throw on a null element;
	 * textual order guarantees each field is already assigned when this runs. The list stores
	 * handles, so reading items through it still needs the item registry to have fired.
	 */
	public static final List<RegistryObject<Item>> SPAWN_EGGS = List.of(
LUNAR_CAT_SPAWN_EGG,
LUNAR_COW_SPAWN_EGG,
LUNAR_CHICKEN_SPAWN_EGG,
LUNAR_BUNNY_SPAWN_EGG,
LUNAR_BEE_SPAWN_EGG,
LUNAR_FOX_SPAWN_EGG,
LUNAR_SKELETON_SPAWN_EGG,
LUNAR_CREEPER_SPAWN_EGG,
LUNAR_SPIDER_SPAWN_EGG,
LUNAR_SLIME_SPAWN_EGG,
LUNARBORN_SPAWN_EGG,

GALAXY_PANDA_SPAWN_EGG,
GALAXY_WOLF_SPAWN_EGG,
GALAXY_ZOMBIE_SPAWN_EGG,
GALAXY_GOLEM_SPAWN_EGG,
GALAXY_SPIDER_SPAWN_EGG,
GALAXY_SLIME_SPAWN_EGG,
GALAXY_SQUID_SPAWN_EGG,
GALAXYBORN_SPAWN_EGG,

STELLAR_ALLAY_SPAWN_EGG,
STELLAR_PIG_SPAWN_EGG,
STELLAR_BLAZE_SPAWN_EGG,
STELLAR_SLIME_SPAWN_EGG,
STELLAR_SQUID_SPAWN_EGG,
STELLAR_WOLF_SPAWN_EGG,
STELLAR_CAT_SPAWN_EGG,
STELLARBORN_SPAWN_EGG,

CELESTIAL_FOX_SPAWN_EGG,
CELESTIAL_ENDERMAN_SPAWN_EGG,
CELESTIAL_SPIDER_SPAWN_EGG,
CELESTIAL_SLIME_SPAWN_EGG,
CELESTIAL_LLAMA_SPAWN_EGG,
CELESTIAL_AXOLOTL_SPAWN_EGG,
CELESTIAL_CAT_SPAWN_EGG,
CELESTIAL_PANDA_SPAWN_EGG,
CELESTIALBORN_SPAWN_EGG,

WITCH_CAT_SPAWN_EGG,
VAMPIRE_SPAWN_EGG,
TWILIGHT_SOOTHSAYER_SPAWN_EGG,
PRYZENE_SPAWN_EGG,
AVELATION_SPAWN_EGG
);

	
	/**
	 * Attaches ITEMS to the given mod event bus so the queued suppliers run when the item registry
	 * fires. It has to be called with the mod's own bus before that event, or none of the handles
	 * above will ever resolve.
	 */
	public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}

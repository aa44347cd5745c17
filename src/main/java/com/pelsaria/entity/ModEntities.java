/*
 * Declares the mod's entity types in one DeferredRegister under the "pelsaria" namespace, each
 * held as a RegistryObject whose builder lambda runs only when the registry is filled. The
 * register method attaches that DeferredRegister to the mod event bus, and every .get() in the
 * class depends on that having happened first. After the types exist, registerAttributes answers
 * Forge's attribute-creation event for the mob types it lists. registerSpawnPlacements has no
 * event annotation and runs only when called; it ties a placement and a spawn predicate to each
 * naturally spawning type, with registerGround and the two private predicates as its helpers.
 */
package com.pelsaria.entity;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.AvelationShockwave;
import com.pelsaria.entity.avelation.ElationRicochetBall;
import com.pelsaria.entity.avelation.JesterDecoy;
import com.pelsaria.entity.avelation.JoyworksScythe;
import com.pelsaria.entity.avelation.MysteryPuppetStrings;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.entity.custom.CelestialAxolotl;
import com.pelsaria.entity.custom.CelestialCat;
import com.pelsaria.entity.custom.CelestialEnderman;
import com.pelsaria.entity.custom.CelestialFox;
import com.pelsaria.entity.custom.CelestialLlama;
import com.pelsaria.entity.custom.CelestialPanda;
import com.pelsaria.entity.custom.CelestialSlime;
import com.pelsaria.entity.custom.CelestialSpider;
import com.pelsaria.entity.custom.Celestialborn;
import com.pelsaria.entity.custom.GalaxyGolem;
import com.pelsaria.entity.custom.GalaxyPanda;
import com.pelsaria.entity.custom.GalaxySlime;
import com.pelsaria.entity.custom.GalaxySpider;
import com.pelsaria.entity.custom.GalaxySquid;
import com.pelsaria.entity.custom.GalaxyWolf;
import com.pelsaria.entity.custom.GalaxyZombie;
import com.pelsaria.entity.custom.Galaxyborn;
import com.pelsaria.entity.custom.LunarBee;
import com.pelsaria.entity.custom.LunarBunny;
import com.pelsaria.entity.custom.LunarCat;
import com.pelsaria.entity.custom.LunarChicken;
import com.pelsaria.entity.custom.LunarCow;
import com.pelsaria.entity.custom.LunarCreeper;
import com.pelsaria.entity.custom.LunarFox;
import com.pelsaria.entity.custom.LunarSkeleton;
import com.pelsaria.entity.custom.LunarSlime;
import com.pelsaria.entity.custom.LunarSpider;
import com.pelsaria.entity.custom.Lunarborn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.StellarAllay;
import com.pelsaria.entity.custom.StellarBlaze;
import com.pelsaria.entity.custom.StellarCat;
import com.pelsaria.entity.custom.StellarPig;
import com.pelsaria.entity.custom.StellarSlime;
import com.pelsaria.entity.custom.StellarSquid;
import com.pelsaria.entity.custom.StellarWolf;
import com.pelsaria.entity.custom.Stellarborn;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.entity.vampire.BloodSlashProjectile;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "pelsaria", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
    /**
     * Collects every entry below until register hands it the mod bus. Each registry key is this
     * namespace joined to the path given in the register call, so "lunar_cat" becomes
     * pelsaria:lunar_cat. Calling the static register method makes Java initialise this class
     * first, which runs every field initialiser below in order, so all entries are already added
     * by the time the bus is attached.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "pelsaria");

    /**
     * The first argument of each register call is the registry path. Saved worlds and commands
     * refer to the entity by it. If you rename one, entities of that type already stored in a
     * world are no longer recognised when it loads. The same path is repeated in the PelsaRia.id
     * call at the end of the builder, so change both together.
     */
    public static final RegistryObject<EntityType<LunarCat>> LUNAR_CAT = ENTITY_TYPES.register(
            "lunar_cat",
            () -> EntityType.Builder.m_20704_(LunarCat::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_cat").toString())
    );

    /**
     * Shares both m_20699_ floats, 1.3f and 1.25f, with CELESTIAL_PANDA, and both take their
     * attributes from m_29157_ in registerAttributes. A change to one entry's numbers leaves the
     * other unchanged.
     */
    public static final RegistryObject<EntityType<GalaxyPanda>> GALAXY_PANDA = ENTITY_TYPES.register(
            "galaxy_panda",
            () -> EntityType.Builder.m_20704_(GalaxyPanda::new, MobCategory.CREATURE)
                    .m_20699_(1.3f, 1.25f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("galaxy_panda").toString())
    );

    /**
     * The only CREATURE entry that calls m_20717_, here with 2. Its attributes come from
     * m_218388_, a method no other type in this class uses.
     */
    public static final RegistryObject<EntityType<StellarAllay>> STELLAR_ALLAY = ENTITY_TYPES.register(
            "stellar_allay",
            () -> EntityType.Builder.m_20704_(StellarAllay::new, MobCategory.CREATURE)
                    .m_20699_(0.35f, 0.6f)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_(PelsaRia.id("stellar_allay").toString())
    );

    /**
     * Uses the same m_20699_ floats and m_20702_ value as LUNAR_FOX, and both get their attributes
     * from m_28553_, so the two entries differ here only in class and path.
     */
    public static final RegistryObject<EntityType<CelestialFox>> CELESTIAL_FOX = ENTITY_TYPES.register(
            "celestial_fox",
            () -> EntityType.Builder.m_20704_(CelestialFox::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("celestial_fox").toString())
    );

    /**
     * Placed through surfaceSpawnRules in registerSpawnPlacements, so natural spawning needs both
     * that predicate's block-tag test and its m_45527_ test to pass.
     */
    public static final RegistryObject<EntityType<LunarCow>> LUNAR_COW = ENTITY_TYPES.register(
            "lunar_cow",
            () -> EntityType.Builder.m_20704_(LunarCow::new, MobCategory.CREATURE)
                    .m_20699_(0.9f, 1.4f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("lunar_cow").toString())
    );

    /**
     * Built with the same floats and m_20702_ value as STELLAR_WOLF, and both take attributes from
     * m_30425_.
     */
    public static final RegistryObject<EntityType<GalaxyWolf>> GALAXY_WOLF = ENTITY_TYPES.register(
            "galaxy_wolf",
            () -> EntityType.Builder.m_20704_(GalaxyWolf::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.85f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("galaxy_wolf").toString())
    );

    /**
     * A MONSTER type whose spawn predicate is Monster::m_219013_, the same as the skeleton,
     * creeper, zombie and spiders, rather than darkSpawnRules, which the MONSTER slimes and
     * WITCH_CAT use.
     */
    public static final RegistryObject<EntityType<CelestialEnderman>> CELESTIAL_ENDERMAN = ENTITY_TYPES.register(
            "celestial_enderman",
            () -> EntityType.Builder.m_20704_(CelestialEnderman::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 2.9f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("celestial_enderman").toString())
    );

    /**
     * Its first m_20699_ float, 0.4f, matches LUNAR_BUNNY's; the second floats differ, 0.7f here
     * against 0.5f there.
     */
    public static final RegistryObject<EntityType<LunarChicken>> LUNAR_CHICKEN = ENTITY_TYPES.register(
            "lunar_chicken",
            () -> EntityType.Builder.m_20704_(LunarChicken::new, MobCategory.CREATURE)
                    .m_20699_(0.4f, 0.7f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("lunar_chicken").toString())
    );

    public static final RegistryObject<EntityType<LunarBunny>> LUNAR_BUNNY = ENTITY_TYPES.register(
            "lunar_bunny",
            () -> EntityType.Builder.m_20704_(LunarBunny::new, MobCategory.CREATURE)
                    .m_20699_(0.4f, 0.5f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_bunny").toString())
    );

    /**
     * Takes attributes from m_32166_ and spawns under Monster::m_219013_; neither depends on a
     * helper in this class.
     */
    public static final RegistryObject<EntityType<LunarSkeleton>> LUNAR_SKELETON = ENTITY_TYPES.register(
            "lunar_skeleton",
            () -> EntityType.Builder.m_20704_(LunarSkeleton::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.99f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_skeleton").toString())
    );

    public static final RegistryObject<EntityType<StellarPig>> STELLAR_PIG = ENTITY_TYPES.register(
            "stellar_pig",
            () -> EntityType.Builder.m_20704_(StellarPig::new, MobCategory.CREATURE)
                    .m_20699_(0.9f, 0.9f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("stellar_pig").toString())
    );

    /**
     * One of four slime entries (celestial, lunar, stellar, galaxy), all with 2.04f for both
     * m_20699_ floats and m_20702_ 10. Each gets attributes through its own class's
     * createAttributes and is placed with darkSpawnRules.
     */
    public static final RegistryObject<EntityType<CelestialSlime>> CELESTIAL_SLIME = ENTITY_TYPES.register(
            "celestial_slime",
            () -> EntityType.Builder.m_20704_(CelestialSlime::new, MobCategory.MONSTER)
                    .m_20699_(2.04f, 2.04f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("celestial_slime").toString())
    );

    public static final RegistryObject<EntityType<LunarBee>> LUNAR_BEE = ENTITY_TYPES.register(
            "lunar_bee",
            () -> EntityType.Builder.m_20704_(LunarBee::new, MobCategory.CREATURE)
                    .m_20699_(0.7f, 0.6f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_bee").toString())
    );

    /**
     * Takes attributes from m_32318_, which no other entry here calls.
     */
    public static final RegistryObject<EntityType<LunarCreeper>> LUNAR_CREEPER = ENTITY_TYPES.register(
            "lunar_creeper",
            () -> EntityType.Builder.m_20704_(LunarCreeper::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_creeper").toString())
    );

    public static final RegistryObject<EntityType<LunarSlime>> LUNAR_SLIME = ENTITY_TYPES.register(
            "lunar_slime",
            () -> EntityType.Builder.m_20704_(LunarSlime::new, MobCategory.MONSTER)
                    .m_20699_(2.04f, 2.04f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("lunar_slime").toString())
    );

    /**
     * Its second m_20699_ float, 1.95f, is shared with TWILIGHT_SOOTHSAYER and VAMPIRE, though
     * VAMPIRE's first float is 0.62f rather than 0.6f.
     */
    public static final RegistryObject<EntityType<GalaxyZombie>> GALAXY_ZOMBIE = ENTITY_TYPES.register(
            "galaxy_zombie",
            () -> EntityType.Builder.m_20704_(GalaxyZombie::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("galaxy_zombie").toString())
    );

    public static final RegistryObject<EntityType<StellarSlime>> STELLAR_SLIME = ENTITY_TYPES.register(
            "stellar_slime",
            () -> EntityType.Builder.m_20704_(StellarSlime::new, MobCategory.MONSTER)
                    .m_20699_(2.04f, 2.04f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("stellar_slime").toString())
    );

    public static final RegistryObject<EntityType<LunarFox>> LUNAR_FOX = ENTITY_TYPES.register(
            "lunar_fox",
            () -> EntityType.Builder.m_20704_(LunarFox::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_fox").toString())
    );

    /**
     * Takes attributes from m_30824_ and spawns under surfaceSpawnRules, grouped with the lunar
     * passives in registerSpawnPlacements.
     */
    public static final RegistryObject<EntityType<CelestialLlama>> CELESTIAL_LLAMA = ENTITY_TYPES.register(
            "celestial_llama",
            () -> EntityType.Builder.m_20704_(CelestialLlama::new, MobCategory.CREATURE)
                    .m_20699_(0.9f, 1.87f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("celestial_llama").toString())
    );

    /**
     * Registered as MobCategory.MISC but still receives attributes from m_28883_ and a
     * surfaceSpawnRules placement. The category passed to m_20704_ does not by itself decide
     * whether a type takes part in the attribute or spawn steps; each of those is listed by hand.
     */
    public static final RegistryObject<EntityType<GalaxyGolem>> GALAXY_GOLEM = ENTITY_TYPES.register(
            "galaxy_golem",
            () -> EntityType.Builder.m_20704_(GalaxyGolem::new, MobCategory.MISC)
                    .m_20699_(1.4f, 2.7f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("galaxy_golem").toString())
    );

    /**
     * The three spider entries share 1.4f and 0.9f, m_20702_ 8, attributes from m_33815_ and the
     * Monster::m_219013_ predicate, and differ only in class and path.
     */
    public static final RegistryObject<EntityType<LunarSpider>> LUNAR_SPIDER = ENTITY_TYPES.register(
            "lunar_spider",
            () -> EntityType.Builder.m_20704_(LunarSpider::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 0.9f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunar_spider").toString())
    );

    public static final RegistryObject<EntityType<GalaxySpider>> GALAXY_SPIDER = ENTITY_TYPES.register(
            "galaxy_spider",
            () -> EntityType.Builder.m_20704_(GalaxySpider::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 0.9f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("galaxy_spider").toString())
    );

    public static final RegistryObject<EntityType<CelestialSpider>> CELESTIAL_SPIDER = ENTITY_TYPES.register(
            "celestial_spider",
            () -> EntityType.Builder.m_20704_(CelestialSpider::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 0.9f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("celestial_spider").toString())
    );

    /**
     * Adds m_20719_, which appears elsewhere only on COSMIC_BEAM. It is also the one type whose
     * spawn predicate is Monster::m_219019_ instead of m_219013_ or a helper here.
     */
    public static final RegistryObject<EntityType<StellarBlaze>> STELLAR_BLAZE = ENTITY_TYPES.register(
            "stellar_blaze",
            () -> EntityType.Builder.m_20704_(StellarBlaze::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(8)
                    .m_20719_()
                    .m_20712_(PelsaRia.id("stellar_blaze").toString())
    );

    /**
     * The four -born entries share one chain with 0.8f for both floats and m_20702_ 8. All four
     * take AbstractBorn.createAttributes, so a change there reaches every one of them, and all
     * four spawn under surfaceSpawnRules.
     */
    public static final RegistryObject<EntityType<Lunarborn>> LUNARBORN = ENTITY_TYPES.register(
            "lunarborn",
            () -> EntityType.Builder.m_20704_(Lunarborn::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("lunarborn").toString())
    );

    public static final RegistryObject<EntityType<Galaxyborn>> GALAXYBORN = ENTITY_TYPES.register(
            "galaxyborn",
            () -> EntityType.Builder.m_20704_(Galaxyborn::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("galaxyborn").toString())
    );

    public static final RegistryObject<EntityType<Stellarborn>> STELLARBORN = ENTITY_TYPES.register(
            "stellarborn",
            () -> EntityType.Builder.m_20704_(Stellarborn::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("stellarborn").toString())
    );

    public static final RegistryObject<EntityType<Celestialborn>> CELESTIALBORN = ENTITY_TYPES.register(
            "celestialborn",
            () -> EntityType.Builder.m_20704_(Celestialborn::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("celestialborn").toString())
    );

    /**
     * A MONSTER with its own createAttributes, placed with Monster::m_219013_.
     */
    public static final RegistryObject<EntityType<TwilightSoothsayer>> TWILIGHT_SOOTHSAYER = ENTITY_TYPES.register(
            "twilight_soothsayer",
            () -> EntityType.Builder.m_20704_(TwilightSoothsayer::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("twilight_soothsayer").toString())
    );

    /**
     * The explicit <CathedralWindow> argument fixes the builder's type parameter instead of
     * leaving it to be inferred from the constructor reference; every MISC entry after this one is
     * written the same way. This entry gets neither attributes nor a spawn placement in this
     * class.
     */
    public static final RegistryObject<EntityType<CathedralWindow>> CATHEDRAL_WINDOW = ENTITY_TYPES.register(
            "cathedral_window",
            () -> EntityType.Builder.<CathedralWindow>m_20704_(CathedralWindow::new, MobCategory.MISC)
                    .m_20699_(2.8f, 5.8f)
                    .m_20702_(24)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("cathedral_window").toString())
    );

    /**
     * Passes 32 to m_20702_, between CATHEDRAL_WINDOW's 24 and FATE_DOMAIN_ANCHOR's 40, and like
     * both it calls m_20717_(1) and m_20698_.
     */
    public static final RegistryObject<EntityType<FateTarotCard>> FATE_TAROT_CARD = ENTITY_TYPES.register(
            "fate_tarot_card",
            () -> EntityType.Builder.<FateTarotCard>m_20704_(FateTarotCard::new, MobCategory.MISC)
                    .m_20699_(0.7f, 1.0f)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("fate_tarot_card").toString())
    );

    /**
     * Both m_20699_ floats are 0.2f, the same pair as AVELATION_SHOCKWAVE and AVELATION_EXECUTION.
     */
    public static final RegistryObject<EntityType<FateDomainAnchor>> FATE_DOMAIN_ANCHOR = ENTITY_TYPES.register(
            "fate_domain_anchor",
            () -> EntityType.Builder.<FateDomainAnchor>m_20704_(FateDomainAnchor::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f)
                    .m_20702_(40)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("fate_domain_anchor").toString())
    );

    /**
     * A MONSTER that takes attributes from m_28168_, the same method the CREATURE cats use, but it
     * is placed with darkSpawnRules rather than surfaceSpawnRules.
     */
    public static final RegistryObject<EntityType<WitchCat>> WITCH_CAT = ENTITY_TYPES.register("witch_cat", () -> EntityType.Builder.m_20704_(WitchCat::new, MobCategory.MONSTER).m_20699_(0.6F, 0.85F).m_20702_(10).m_20717_(2).m_20712_(PelsaRia.id("witch_cat").toString()));
    /**
     * Gets attributes in registerAttributes but has no registerGround call, and the same holds for
     * AVELATION, AVELATION_CLONE and JESTER_DECOY, so registerSpawnPlacements sets no predicate
     * for any of the four. Its floats 0.72F and 2.12F match both avelation mob entries.
     */
    public static final RegistryObject<EntityType<Pryzene>> PRYZENE = ENTITY_TYPES.register("pryzene", () -> EntityType.Builder.m_20704_(Pryzene::new, MobCategory.MONSTER).m_20699_(0.72F, 2.12F).m_20702_(16).m_20717_(1).m_20712_(PelsaRia.id("pryzene").toString()));

    /**
     * Unlike its neighbours, this passes its id as a literal string. It will not follow any change
     * to the namespace produced by PelsaRia.id. Its chain also differs from AVELATION_CLONE's in
     * one call: m_20720_ here where the clone has m_20698_.
     */
    public static final RegistryObject<EntityType<Avelation>> AVELATION = ENTITY_TYPES.register("avelation", () -> EntityType.Builder.m_20704_(Avelation::new, MobCategory.MONSTER).m_20699_(0.72F, 2.12F).m_20702_(20).m_20717_(1).m_20720_().m_20712_("pelsaria:avelation"));
    /**
     * Takes attributes from AvelationClone.createAttributes, a separate line in registerAttributes
     * from AVELATION's.
     */
    public static final RegistryObject<EntityType<AvelationClone>> AVELATION_CLONE = ENTITY_TYPES.register("avelation_clone", () -> EntityType.Builder.m_20704_(AvelationClone::new, MobCategory.MONSTER).m_20699_(0.72F, 2.12F).m_20702_(20).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_clone").toString()));
    /**
     * This entry and the nine after it are all MISC, pass 1 to m_20717_ and end with m_20698_
     * before the id; only their classes, floats and m_20702_ values differ.
     */
    public static final RegistryObject<EntityType<AvelationProjectile>> AVELATION_PROJECTILE = ENTITY_TYPES.register("avelation_projectile", () -> EntityType.Builder.<AvelationProjectile>m_20704_(AvelationProjectile::new, MobCategory.MISC).m_20699_(0.72F, 0.72F).m_20702_(24).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_projectile").toString()));
    public static final RegistryObject<EntityType<AvelationShockwave>> AVELATION_SHOCKWAVE = ENTITY_TYPES.register("avelation_shockwave", () -> EntityType.Builder.<AvelationShockwave>m_20704_(AvelationShockwave::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(32).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_shockwave").toString()));
    /**
     * Its floats, 2.8F and 0.35F, have the widest gap between first and second of the avelation
     * effect entries apart from AVELATION_SCYTHE's 5.3F and 0.45F.
     */
    public static final RegistryObject<EntityType<AvelationMouth>> AVELATION_MOUTH = ENTITY_TYPES.register("avelation_mouth", () -> EntityType.Builder.<AvelationMouth>m_20704_(AvelationMouth::new, MobCategory.MISC).m_20699_(2.8F, 0.35F).m_20702_(24).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_mouth").toString()));
    public static final RegistryObject<EntityType<AvelationBlindBox>> AVELATION_BLIND_BOX = ENTITY_TYPES.register("avelation_blind_box", () -> EntityType.Builder.<AvelationBlindBox>m_20704_(AvelationBlindBox::new, MobCategory.MISC).m_20699_(1.35F, 1.35F).m_20702_(24).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_blind_box").toString()));
    public static final RegistryObject<EntityType<AvelationScythe>> AVELATION_SCYTHE = ENTITY_TYPES.register("avelation_scythe", () -> EntityType.Builder.<AvelationScythe>m_20704_(AvelationScythe::new, MobCategory.MISC).m_20699_(5.3F, 0.45F).m_20702_(24).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_scythe").toString()));
    /**
     * Passes 64 to m_20702_, shared only with MYSTERY_PUPPET_STRINGS and the largest value given
     * to that call in this class.
     */
    public static final RegistryObject<EntityType<AvelationExecution>> AVELATION_EXECUTION = ENTITY_TYPES.register("avelation_execution", () -> EntityType.Builder.<AvelationExecution>m_20704_(AvelationExecution::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(64).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("avelation_execution").toString()));
    public static final RegistryObject<EntityType<MysteryPuppetStrings>> MYSTERY_PUPPET_STRINGS = ENTITY_TYPES.register("mystery_puppet_strings", () -> EntityType.Builder.<MysteryPuppetStrings>m_20704_(MysteryPuppetStrings::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(64).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("mystery_puppet_strings").toString()));
    /**
     * The only entry in the avelation effect group that also gets attributes, through
     * JesterDecoy.createAttributes, even though its category is MISC.
     */
    public static final RegistryObject<EntityType<JesterDecoy>> JESTER_DECOY = ENTITY_TYPES.register("jester_decoy", () -> EntityType.Builder.<JesterDecoy>m_20704_(JesterDecoy::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(16).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("jester_decoy").toString()));
    public static final RegistryObject<EntityType<JoyworksScythe>> JOYWORKS_SCYTHE = ENTITY_TYPES.register("joyworks_scythe", () -> EntityType.Builder.<JoyworksScythe>m_20704_(JoyworksScythe::new, MobCategory.MISC).m_20699_(2.8F, 0.5F).m_20702_(24).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("joyworks_scythe").toString()));
    public static final RegistryObject<EntityType<ElationRicochetBall>> ELATION_RICOCHET_BALL = ENTITY_TYPES.register("elation_ricochet_ball", () -> EntityType.Builder.<ElationRicochetBall>m_20704_(ElationRicochetBall::new, MobCategory.MISC).m_20699_(0.72F, 0.72F).m_20702_(32).m_20717_(1).m_20698_().m_20712_(PelsaRia.id("elation_ricochet_ball").toString()));

    /**
     * A MONSTER with m_20702_ 12 and m_20717_ 1; it gets attributes from its own createAttributes
     * and is placed with Monster::m_219013_.
     */
    public static final RegistryObject<EntityType<Vampire>> VAMPIRE = ENTITY_TYPES.register(
            "vampire",
            () -> EntityType.Builder.m_20704_(Vampire::new, MobCategory.MONSTER)
                    .m_20699_(0.62f, 1.95f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20712_(PelsaRia.id("vampire").toString())
    );

    /**
     * Comes from the same vampire package as Vampire but, like the other MISC effect types, is
     * given no attributes or placement here.
     */
    public static final RegistryObject<EntityType<BloodSlashProjectile>> BLOOD_SLASH_PROJECTILE = ENTITY_TYPES.register(
            "blood_slash_projectile",
            () -> EntityType.Builder.<BloodSlashProjectile>m_20704_(BloodSlashProjectile::new, MobCategory.MISC)
                    .m_20699_(1.1f, 0.62f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("blood_slash_projectile").toString())
    );

    /**
     * AuroraArrow through CosmicBeam have no import, so they resolve from this same package,
     * com.pelsaria.entity. If any of those classes moves to another package, add an import here.
     */
    public static final RegistryObject<EntityType<AuroraArrow>> AURORA_ARROW = ENTITY_TYPES.register(
            "aurora_arrow",
            () -> EntityType.Builder.<AuroraArrow>m_20704_(AuroraArrow::new, MobCategory.MISC)
                    .m_20699_(0.38f, 0.38f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_arrow").toString())
    );

    /**
     * Its second float, 5.4f, is more than seven times its first, 0.72f.
     */
    public static final RegistryObject<EntityType<AuroraArrowLightRay>> AURORA_ARROW_LIGHT_RAY = ENTITY_TYPES.register(
            "aurora_arrow_light_ray",
            () -> EntityType.Builder.<AuroraArrowLightRay>m_20704_(AuroraArrowLightRay::new, MobCategory.MISC)
                    .m_20699_(0.72f, 5.4f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_arrow_light_ray").toString())
    );

    public static final RegistryObject<EntityType<AuroraRelicGate>> AURORA_RELIC_GATE = ENTITY_TYPES.register(
            "aurora_relic_gate",
            () -> EntityType.Builder.<AuroraRelicGate>m_20704_(AuroraRelicGate::new, MobCategory.MISC)
                    .m_20699_(1.8f, 1.8f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_relic_gate").toString())
    );
    /**
     * Both floats are 2.25f, and it shares m_20702_ 16 and m_20717_ 1 with AURORA_RELIC_GATE and
     * AURORA_ARROW_LIGHT_RAY.
     */
    public static final RegistryObject<EntityType<AuroraPlanet>> AURORA_PLANET = ENTITY_TYPES.register(
            "aurora_planet",
            () -> EntityType.Builder.<AuroraPlanet>m_20704_(AuroraPlanet::new, MobCategory.MISC)
                    .m_20699_(2.25f, 2.25f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_planet").toString())
    );
    public static final RegistryObject<EntityType<AuroraLightningStrike>> AURORA_LIGHTNING = ENTITY_TYPES.register(
            "aurora_lightning",
            () -> EntityType.Builder.<AuroraLightningStrike>m_20704_(AuroraLightningStrike::new, MobCategory.MISC)
                    .m_20699_(4.6f, 0.2f)
                    .m_20702_(20)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_lightning").toString())
    );
    /**
     * Its second float, 13.0f, is the largest second float in this class, and it passes 10 to
     * m_20717_ where most MISC entries here pass 1.
     */
    public static final RegistryObject<EntityType<AuroraDomainPillar>> AURORA_DOMAIN_PILLAR = ENTITY_TYPES.register(
            "aurora_domain_pillar",
            () -> EntityType.Builder.<AuroraDomainPillar>m_20704_(AuroraDomainPillar::new, MobCategory.MISC)
                    .m_20699_(2.5f, 13.0f)
                    .m_20702_(32)
                    .m_20717_(10)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_domain_pillar").toString())
    );

    public static final RegistryObject<EntityType<AuroraCrystalHideCrystal>> AURORA_CRYSTAL_HIDE_CRYSTAL = ENTITY_TYPES.register(
            "aurora_crystal_hide_crystal",
            () -> EntityType.Builder.<AuroraCrystalHideCrystal>m_20704_(AuroraCrystalHideCrystal::new, MobCategory.MISC)
                    .m_20699_(1.25f, 2.15f)
                    .m_20702_(24)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("aurora_crystal_hide_crystal").toString())
    );

    /**
     * Passes 10 to m_20702_, less than the 16 to 32 used by the aurora entries just above it.
     */
    public static final RegistryObject<EntityType<TwilightMirror>> TWILIGHT_MIRROR = ENTITY_TYPES.register(
            "twilight_mirror",
            () -> EntityType.Builder.<TwilightMirror>m_20704_(TwilightMirror::new, MobCategory.MISC)
                    .m_20699_(2.8f, 3.25f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("twilight_mirror").toString())
    );

    /**
     * A separate type from FATE_TAROT_CARD, with its own class, path and registry key, so an
     * entity saved under one key is never loaded as the other.
     */
    public static final RegistryObject<EntityType<TarotCard>> TAROT_CARD = ENTITY_TYPES.register(
            "tarot_card",
            () -> EntityType.Builder.<TarotCard>m_20704_(TarotCard::new, MobCategory.MISC)
                    .m_20699_(0.32f, 0.48f)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("tarot_card").toString())
    );

    /**
     * Both floats are 0.1f, the same pair as MYSTERY_PUPPET_STRINGS and the smallest used in this
     * class.
     */
    public static final RegistryObject<EntityType<LoomFateCard>> LOOM_FATE_CARD = ENTITY_TYPES.register(
            "loom_fate_card",
            () -> EntityType.Builder.<LoomFateCard>m_20704_(LoomFateCard::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("loom_fate_card").toString())
    );

    /**
     * Its floats, 5.3f and 0.25f, share the first value with AVELATION_SCYTHE.
     */
    public static final RegistryObject<EntityType<ArcanaRitual>> ARCANA_RITUAL = ENTITY_TYPES.register(
            "arcana_ritual",
            () -> EntityType.Builder.<ArcanaRitual>m_20704_(ArcanaRitual::new, MobCategory.MISC)
                    .m_20699_(5.3f, 0.25f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("arcana_ritual").toString())
    );

    /**
     * Passes 4 to m_20702_, the smallest value given to that call here, and 10 to m_20717_, a
     * value only AURORA_DOMAIN_PILLAR also uses.
     */
    public static final RegistryObject<EntityType<StarBolt>> STAR_BOLT = ENTITY_TYPES.register(
            "star_bolt",
            () -> EntityType.Builder.<StarBolt>m_20704_(StarBolt::new, MobCategory.MISC)
                    .m_20699_(0.3125f, 0.3125f)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("star_bolt").toString())
    );

    /**
     * Although it sits among the MISC entries, it is a CREATURE from the custom package, gets
     * attributes from createAttributes and is placed with surfaceSpawnRules.
     */
    public static final RegistryObject<EntityType<StellarSquid>> STELLAR_SQUID = ENTITY_TYPES.register(
            "stellar_squid",
            () -> EntityType.Builder.m_20704_(StellarSquid::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("stellar_squid").toString())
    );

    public static final RegistryObject<EntityType<GalaxySquid>> GALAXY_SQUID = ENTITY_TYPES.register(
            "galaxy_squid",
            () -> EntityType.Builder.m_20704_(GalaxySquid::new, MobCategory.CREATURE)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("galaxy_squid").toString())
    );

    /**
     * Takes attributes from m_149176_, which no other entry calls, and uses surfaceSpawnRules like
     * the land creatures.
     */
    public static final RegistryObject<EntityType<CelestialAxolotl>> CELESTIAL_AXOLOTL = ENTITY_TYPES.register(
            "celestial_axolotl",
            () -> EntityType.Builder.m_20704_(CelestialAxolotl::new, MobCategory.CREATURE)
                    .m_20699_(0.75f, 0.42f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("celestial_axolotl").toString())
    );

    public static final RegistryObject<EntityType<StellarWolf>> STELLAR_WOLF = ENTITY_TYPES.register(
            "stellar_wolf",
            () -> EntityType.Builder.m_20704_(StellarWolf::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.85f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("stellar_wolf").toString())
    );

    /**
     * STELLAR_CAT and CELESTIAL_CAT repeat LUNAR_CAT's floats and m_20702_ value and share its
     * m_28168_ attribute source.
     */
    public static final RegistryObject<EntityType<StellarCat>> STELLAR_CAT = ENTITY_TYPES.register(
            "stellar_cat",
            () -> EntityType.Builder.m_20704_(StellarCat::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("stellar_cat").toString())
    );

    public static final RegistryObject<EntityType<CelestialCat>> CELESTIAL_CAT = ENTITY_TYPES.register(
            "celestial_cat",
            () -> EntityType.Builder.m_20704_(CelestialCat::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(8)
                    .m_20712_(PelsaRia.id("celestial_cat").toString())
    );

    public static final RegistryObject<EntityType<CelestialPanda>> CELESTIAL_PANDA = ENTITY_TYPES.register(
            "celestial_panda",
            () -> EntityType.Builder.m_20704_(CelestialPanda::new, MobCategory.CREATURE)
                    .m_20699_(1.3f, 1.25f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("celestial_panda").toString())
    );

    /**
     * Registered after the other slimes but built with the same 2.04f floats, m_20702_ 10 and
     * darkSpawnRules placement.
     */
    public static final RegistryObject<EntityType<GalaxySlime>> GALAXY_SLIME = ENTITY_TYPES.register(
            "galaxy_slime",
            () -> EntityType.Builder.m_20704_(GalaxySlime::new, MobCategory.MONSTER)
                    .m_20699_(2.04f, 2.04f)
                    .m_20702_(10)
                    .m_20712_(PelsaRia.id("galaxy_slime").toString())
    );

    /**
     * Passes 2 to m_20717_; only STELLAR_ALLAY and WITCH_CAT use that value as well.
     */
    public static final RegistryObject<EntityType<StarShard>> STAR_SHARD = ENTITY_TYPES.register(
            "star_shard",
            () -> EntityType.Builder.<StarShard>m_20704_(StarShard::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.2f)
                    .m_20702_(6)
                    .m_20717_(2)
                    .m_20698_()
                    .m_20712_(PelsaRia.id("star_shard").toString())
    );

    /**
     * Passes 20 to m_20717_, the largest value given to that call in this class, and is the only
     * MISC entry that also calls m_20719_.
     */
    public static final RegistryObject<EntityType<CosmicBeam>> COSMIC_BEAM = ENTITY_TYPES.register(
            "cosmic_beam",
            () -> EntityType.Builder.<CosmicBeam>m_20704_(CosmicBeam::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(16)
                    .m_20717_(20)
                    .m_20719_()
                    .m_20698_()
                    .m_20712_(PelsaRia.id("cosmic_beam").toString())
    );

    /**
     * Forge fires this on the mod bus after the entity types exist, so each .get() below returns a
     * registered type. Every line puts one type together with the result of m_22265_ called on
     * what that class's static method returns. Only the types listed here get attributes from this
     * method, each exactly once, so a new mob entry above needs its own line here.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Several lines call the same method name, for example m_28168_ for the lunar, stellar,
        // celestial and witch cats. Where a class does not declare that static method itself, Java
        // resolves the call to the one it inherits, so those types end up with the same attribute
        // set.
        event.put(LUNAR_CAT.get(),           LunarCat.m_28168_().m_22265_());
        event.put(GALAXY_PANDA.get(),        GalaxyPanda.m_29157_().m_22265_());
        event.put(STELLAR_ALLAY.get(),    StellarAllay.m_218388_().m_22265_());
        event.put(CELESTIAL_FOX.get(),       CelestialFox.m_28553_().m_22265_());
        event.put(LUNAR_COW.get(),           LunarCow.m_28307_().m_22265_());
        event.put(GALAXY_WOLF.get(),         GalaxyWolf.m_30425_().m_22265_());
        event.put(CELESTIAL_ENDERMAN.get(),  CelestialEnderman.m_32541_().m_22265_());
        // These call a method named createAttributes rather than an m_ method, so each resolves to
        // whichever createAttributes its own class declares or inherits.
        event.put(STELLAR_SQUID.get(),        StellarSquid.createAttributes().m_22265_());
        event.put(GALAXY_SQUID.get(),         GalaxySquid.createAttributes().m_22265_());
        event.put(CELESTIAL_AXOLOTL.get(),    CelestialAxolotl.m_149176_().m_22265_());
        event.put(STELLAR_WOLF.get(),         StellarWolf.m_30425_().m_22265_());
        event.put(STELLAR_CAT.get(),          StellarCat.m_28168_().m_22265_());
        event.put(CELESTIAL_CAT.get(),        CelestialCat.m_28168_().m_22265_());
        event.put(CELESTIAL_PANDA.get(),      CelestialPanda.m_29157_().m_22265_());
        event.put(GALAXY_SLIME.get(),         GalaxySlime.createAttributes().m_22265_());
        event.put(LUNAR_CHICKEN.get(),        LunarChicken.m_28263_().m_22265_());
        event.put(LUNAR_BUNNY.get(),          LunarBunny.m_29717_().m_22265_());
        event.put(LUNAR_SKELETON.get(),       LunarSkeleton.m_32166_().m_22265_());
        event.put(STELLAR_PIG.get(),       StellarPig.m_29503_().m_22265_());
        event.put(CELESTIAL_SLIME.get(),   CelestialSlime.createAttributes().m_22265_());
        event.put(LUNAR_BEE.get(),           LunarBee.m_27858_().m_22265_());
        event.put(LUNAR_CREEPER.get(),       LunarCreeper.m_32318_().m_22265_());
        event.put(LUNAR_SLIME.get(),         LunarSlime.createAttributes().m_22265_());
        event.put(GALAXY_ZOMBIE.get(),       GalaxyZombie.m_34328_().m_22265_());
        event.put(STELLAR_SLIME.get(),     StellarSlime.createAttributes().m_22265_());
        event.put(LUNAR_FOX.get(),           LunarFox.m_28553_().m_22265_());
        event.put(CELESTIAL_LLAMA.get(),     CelestialLlama.m_30824_().m_22265_());
        event.put(GALAXY_GOLEM.get(),        GalaxyGolem.m_28883_().m_22265_());
        event.put(LUNAR_SPIDER.get(),        LunarSpider.m_33815_().m_22265_());
        event.put(GALAXY_SPIDER.get(),       GalaxySpider.m_33815_().m_22265_());
        event.put(CELESTIAL_SPIDER.get(),    CelestialSpider.m_33815_().m_22265_());
        event.put(STELLAR_BLAZE.get(),    StellarBlaze.m_32238_().m_22265_());
        // The four -born types each call AbstractBorn.createAttributes and m_22265_ on their own
        // line, one call per type.
        event.put(LUNARBORN.get(),           AbstractBorn.createAttributes().m_22265_());
        event.put(GALAXYBORN.get(),          AbstractBorn.createAttributes().m_22265_());
        event.put(STELLARBORN.get(),      AbstractBorn.createAttributes().m_22265_());
        event.put(CELESTIALBORN.get(),    AbstractBorn.createAttributes().m_22265_());
        event.put(TWILIGHT_SOOTHSAYER.get(), TwilightSoothsayer.createAttributes().m_22265_());
        event.put(WITCH_CAT.get(), WitchCat.m_28168_().m_22265_());
        event.put(PRYZENE.get(), Pryzene.createAttributes().m_22265_());
        // Avelation, its clone and the decoy each get a line here even though none of them is
        // passed to registerGround later.
        event.put(AVELATION.get(), Avelation.createAttributes().m_22265_());
        event.put(AVELATION_CLONE.get(), AvelationClone.createAttributes().m_22265_());
        event.put(JESTER_DECOY.get(), JesterDecoy.createAttributes().m_22265_());

        event.put(VAMPIRE.get(), Vampire.createAttributes().m_22265_());
    }

    public static void registerSpawnPlacements() {
        // Logs AVELATION's registry key, which reads pelsaria:avelation given the namespace and
        // path used above, together with the value of m_20654_ under the label canSummon. Its
        // .get() calls are the first in this method.
        PelsaRia.LOGGER.info("Avelation EntityType registered: id={}, canSummon={}",
                ForgeRegistries.ENTITY_TYPES.getKey(AVELATION.get()),
                AVELATION.get().m_20654_());

        // Each line chooses only the predicate; the placement type and heightmap come from
        // registerGround and are the same for every type.
        registerGround(LUNAR_CAT.get(),          ModEntities::surfaceSpawnRules);
        registerGround(LUNAR_COW.get(),          ModEntities::surfaceSpawnRules);
        registerGround(LUNAR_CHICKEN.get(),      ModEntities::surfaceSpawnRules);
        registerGround(LUNAR_BUNNY.get(),        ModEntities::surfaceSpawnRules);
        registerGround(LUNAR_BEE.get(),          ModEntities::surfaceSpawnRules);
        registerGround(LUNAR_FOX.get(),          ModEntities::surfaceSpawnRules);
        registerGround(CELESTIAL_LLAMA.get(),    ModEntities::surfaceSpawnRules);

        registerGround(GALAXY_PANDA.get(),       ModEntities::surfaceSpawnRules);
        registerGround(GALAXY_WOLF.get(),          ModEntities::surfaceSpawnRules);

        registerGround(GALAXY_GOLEM.get(),       ModEntities::surfaceSpawnRules);
        registerGround(STELLAR_ALLAY.get(),      ModEntities::surfaceSpawnRules);
        registerGround(STELLAR_PIG.get(),        ModEntities::surfaceSpawnRules);
        registerGround(CELESTIAL_FOX.get(),      ModEntities::surfaceSpawnRules);

        // The two squids and the axolotl also use registerGround with surfaceSpawnRules, so they
        // get the same ON_GROUND placement and the same block-below check as the land animals.
        registerGround(STELLAR_SQUID.get(),      ModEntities::surfaceSpawnRules);
        registerGround(GALAXY_SQUID.get(),       ModEntities::surfaceSpawnRules);
        registerGround(CELESTIAL_AXOLOTL.get(),  ModEntities::surfaceSpawnRules);
        registerGround(STELLAR_WOLF.get(),       ModEntities::surfaceSpawnRules);
        registerGround(STELLAR_CAT.get(),        ModEntities::surfaceSpawnRules);
        registerGround(CELESTIAL_CAT.get(),      ModEntities::surfaceSpawnRules);
        registerGround(CELESTIAL_PANDA.get(),    ModEntities::surfaceSpawnRules);
        // Sits among the passive types but uses darkSpawnRules, like the three other slimes listed
        // further down.
        registerGround(GALAXY_SLIME.get(),       ModEntities::darkSpawnRules);

        registerGround(LUNARBORN.get(),         ModEntities::surfaceSpawnRules);
        registerGround(GALAXYBORN.get(),        ModEntities::surfaceSpawnRules);
        registerGround(STELLARBORN.get(),       ModEntities::surfaceSpawnRules);
        registerGround(CELESTIALBORN.get(),     ModEntities::surfaceSpawnRules);

        // Monster::m_219013_ is a static predicate on the platform's Monster class that fits
        // SpawnPredicate's parameters, so these types follow that rule instead of either helper in
        // this class.
        registerGround(LUNAR_SKELETON.get(),     Monster::m_219013_);
        registerGround(LUNAR_CREEPER.get(),      Monster::m_219013_);
        registerGround(LUNAR_SPIDER.get(),       Monster::m_219013_);
        registerGround(GALAXY_ZOMBIE.get(),   Monster::m_219013_);

        registerGround(GALAXY_SPIDER.get(),      Monster::m_219013_);
        registerGround(CELESTIAL_ENDERMAN.get(), Monster::m_219013_);

        registerGround(CELESTIAL_SPIDER.get(),    Monster::m_219013_);
        registerGround(TWILIGHT_SOOTHSAYER.get(), Monster::m_219013_);

        registerGround(VAMPIRE.get(), Monster::m_219013_);
        // WITCH_CAT and the three slimes after it share darkSpawnRules with GALAXY_SLIME above.
        registerGround(WITCH_CAT.get(), ModEntities::darkSpawnRules);
        registerGround(LUNAR_SLIME.get(),        ModEntities::darkSpawnRules);
        registerGround(STELLAR_SLIME.get(),      ModEntities::darkSpawnRules);
        registerGround(CELESTIAL_SLIME.get(),    ModEntities::darkSpawnRules);
        registerGround(STELLAR_BLAZE.get(),   Monster::m_219019_);
    }

    /**
     * Fits the SpawnPredicate parameter list so it can be passed as a method reference. It ignores
     * type, spawnType and random, so its answer depends only on level and pos, and it never looks
     * at difficulty.
     */
    private static <T extends Mob> boolean surfaceSpawnRules(EntityType<T> type,
                                                             ServerLevelAccessor level,
                                                             MobSpawnType spawnType,
                                                             BlockPos pos,
                                                             RandomSource random) {
        // True only when the block state at pos.m_7495_() is in BlockTags.f_184228_ and
        // level.m_45527_(pos) also holds. Because && stops at the first false, m_45527_ is not
        // evaluated when the tag test fails.
        return level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_184228_)
                && level.m_45527_(pos);
    }
    /**
     * Uses every parameter, passing all five on to the last check, and tests left to right,
     * stopping at the first false.
     */
    private static <T extends Mob> boolean darkSpawnRules(EntityType<T> type,
                                                          ServerLevelAccessor level,
                                                          MobSpawnType spawnType,
                                                          BlockPos pos,
                                                          RandomSource random) {
        // PEACEFUL rejects at once; EASY, NORMAL and HARD go on to the next test. The int from
        // level.m_6018_().m_46803_(pos) must then be at most 7, so 7 passes and 8 fails. Only
        // after both is Mob.m_217057_ asked, with the same type, level, spawnType, pos and random
        // this predicate received.
        return level.m_46791_() != Difficulty.PEACEFUL
                && level.m_6018_().m_46803_(pos) <= 7
                && Mob.m_217057_(type, level, spawnType, pos, random);
    }
    /**
     * Every type goes through here with SpawnPlacements.Type.ON_GROUND and the
     * MOTION_BLOCKING_NO_LEAVES heightmap, so only the predicate varies from call to call. The
     * shared T makes the predicate's type match the entity type, so a predicate typed for a
     * different Mob subclass is rejected at compile time.
     */
    private static <T extends Mob> void registerGround(EntityType<T> type,
                                                       SpawnPlacements.SpawnPredicate<T> predicate) {
        SpawnPlacements.m_21754_(type,
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                predicate);
    }
    /**
     * Must be given the mod event bus, since that is where the DeferredRegister receives its
     * registry event. Until that event has run, every RegistryObject in this class is empty and
     * its .get() calls fail.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}

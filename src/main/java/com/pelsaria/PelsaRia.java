/*
 * Bootstraps the mod. The constructor gives the mod event bus to each registry holder, then hooks
 * two listeners on that bus and registers the instance on the global Forge bus. Common setup then
 * sets up networking and queues spawn placement registration. The creative-tab listener adds items
 * to six vanilla tabs, one batch for each tab key. Each holder's register call has to run here in
 * the constructor, because a deferred register only joins the registry events once it is attached
 * to the bus.
 */
package com.pelsaria;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.item.ModCreativeTabs;
import com.pelsaria.item.ModItems;
import com.pelsaria.menu.ModMenus;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.sound.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PelsaRia.MOD_ID)
public class PelsaRia {
    public static final String MOD_ID = "pelsaria";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PelsaRia() {
        // This is the mod's own bus, separate from MinecraftForge.EVENT_BUS. Registry events,
        // FMLCommonSetupEvent and BuildCreativeModeTabContentsEvent are delivered here.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // These calls only attach each DeferredRegister to the bus. Entries are built later, when
        // the registry event runs their suppliers. That is why LunarTier reaches its summon sounds
        // through suppliers rather than reading them when the enum loads.
        ModSounds.register(modBus);
        ModBlocks.register(modBus);
        ModParticles.register(modBus);
        ModEffects.register(modBus);
        ModEntities.register(modBus);
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        ModMenus.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::addCreativeTabItems);
        // This registers the instance, not the class, so any @SubscribeEvent handlers on this
        // class would have to be instance methods.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Networking is registered during common setup, after all registries have been filled and
        // before any world is joined.
        ModNetwork.register();
        // Common-setup listeners can run on parallel threads. enqueueWork defers spawn placement
        // registration to run later on the main thread.
        event.enqueueWork(ModEntities::registerSpawnPlacements);
    }

    private void addCreativeTabItems(final BuildCreativeModeTabContentsEvent event) {
        // Each check is a separate if rather than else-if, so every tab key is tested. Items are
        // appended in call order after the tab's existing contents.
        if (event.getTabKey() == CreativeModeTabs.f_256776_) {
            event.accept(ModItems.STARRY_VINES);
            event.accept(ModItems.PINK_FLOWERY_VINES);
            event.accept(ModItems.BLUE_FLOWERY_VINES);
            event.accept(ModItems.YELLOW_FLOWERY_VINES);
            event.accept(ModItems.BLUE_YELLOW_FLOWERY_VINES);
            event.accept(ModItems.YELLOW_PINK_FLOWERY_VINES);
            event.accept(ModItems.PINK_BLUE_FLOWERY_VINES);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(ModItems.STAR_JAR);
            event.accept(ModItems.NEBULA_JAR);
            event.accept(ModItems.GALAXY_JAR);
            event.accept(ModItems.ASTROLOGY_TABLE);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.accept(ModItems.AURORA_MARBLE);
            event.accept(ModItems.RADIANT_AURORA_GLASS);
            event.accept(ModItems.CELESTIAL_PILLAR_CORE);
            event.accept(ModItems.AURORA_FILIGREE);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.accept(ModItems.COSMIC_RESIN);
            event.accept(ModItems.WICKED_BLOOD);
            event.accept(ModItems.WICCAN_ESSENCE);
            event.accept(ModItems.STARBORN_SOUL);
            event.accept(ModItems.CELESTIAL_HEARTSEED);
            event.accept(ModItems.LIGHT_BLESSING);
            event.accept(ModItems.ASTRAL_MENDING);
            event.accept(ModItems.COSMIC_HEART);
            event.accept(ModItems.ORBITING_AEGIS);
            event.accept(ModItems.SIPHONAGE);
            event.accept(ModItems.COMET_ENGINE);
            event.accept(ModItems.APOTHECARY);
            event.accept(ModItems.STAR_NET);
            event.accept(ModItems.ENCHANTED_STAR_NET);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ModItems.LUNAR_WAND);
            event.accept(ModItems.ENCHANTED_MOONLIGHT_STAFF);
            event.accept(ModItems.STAR_EGG);
        }
        // Eggs are grouped by tier in the same order as the LunarTier constants (Lunar, Galaxy,
        // Stellar, Celestial), followed by the creatures outside those tiers. Reordering these
        // calls reorders the tab.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            // Lunar creatures
            event.accept(ModItems.LUNAR_CAT_SPAWN_EGG);
            event.accept(ModItems.LUNAR_COW_SPAWN_EGG);
            event.accept(ModItems.LUNAR_CHICKEN_SPAWN_EGG);
            event.accept(ModItems.LUNAR_BUNNY_SPAWN_EGG);
            event.accept(ModItems.LUNAR_BEE_SPAWN_EGG);
            event.accept(ModItems.LUNAR_FOX_SPAWN_EGG);
            event.accept(ModItems.LUNAR_SKELETON_SPAWN_EGG);
            event.accept(ModItems.LUNAR_CREEPER_SPAWN_EGG);
            event.accept(ModItems.LUNAR_SPIDER_SPAWN_EGG);
            event.accept(ModItems.LUNAR_SLIME_SPAWN_EGG);
            event.accept(ModItems.LUNARBORN_SPAWN_EGG);
            // Galaxy creatures
            event.accept(ModItems.GALAXY_PANDA_SPAWN_EGG);
            event.accept(ModItems.GALAXY_WOLF_SPAWN_EGG);
            event.accept(ModItems.GALAXY_ZOMBIE_SPAWN_EGG);
            event.accept(ModItems.GALAXY_GOLEM_SPAWN_EGG);
            event.accept(ModItems.GALAXY_SPIDER_SPAWN_EGG);
            event.accept(ModItems.GALAXY_SLIME_SPAWN_EGG);
            event.accept(ModItems.GALAXY_SQUID_SPAWN_EGG);
            event.accept(ModItems.GALAXYBORN_SPAWN_EGG);
            // Stellar creatures
            event.accept(ModItems.STELLAR_ALLAY_SPAWN_EGG);
            event.accept(ModItems.STELLAR_PIG_SPAWN_EGG);
            event.accept(ModItems.STELLAR_BLAZE_SPAWN_EGG);
            event.accept(ModItems.STELLAR_SLIME_SPAWN_EGG);
            event.accept(ModItems.STELLAR_SQUID_SPAWN_EGG);
            event.accept(ModItems.STELLAR_WOLF_SPAWN_EGG);
            event.accept(ModItems.STELLAR_CAT_SPAWN_EGG);
            event.accept(ModItems.STELLARBORN_SPAWN_EGG);
            // Celestial creatures
            event.accept(ModItems.CELESTIAL_FOX_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_ENDERMAN_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_SPIDER_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_SLIME_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_LLAMA_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_AXOLOTL_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_CAT_SPAWN_EGG);
            event.accept(ModItems.CELESTIAL_PANDA_SPAWN_EGG);
            event.accept(ModItems.CELESTIALBORN_SPAWN_EGG);
            // Other creatures
            event.accept(ModItems.WITCH_CAT_SPAWN_EGG);
            event.accept(ModItems.VAMPIRE_SPAWN_EGG);
            event.accept(ModItems.TWILIGHT_SOOTHSAYER_SPAWN_EGG);
            event.accept(ModItems.PRYZENE_SPAWN_EGG);
            event.accept(ModItems.AVELATION_SPAWN_EGG);
        }
    }

    /**
     * Builds a location in this mod's namespace, e.g. id("star_jar") gives pelsaria:star_jar. The
     * path must use valid resource-location characters or the constructor throws.
     */
    public static net.minecraft.resources.ResourceLocation id(String path) {
        // Each call builds a new ResourceLocation (namespace first, then path), so callers
        // comparing ids should use equals rather than ==.
        return new net.minecraft.resources.ResourceLocation(MOD_ID, path);
    }
}

/*
 * Registers one creative-mode tab in the pelsaria namespace and fills it with the mod's items in a
 * fixed order. The tab is built lazily: its builder lambda runs only after register has attached
 * TABS to the mod event bus and the registry event fires. The icon supplier and the display lambda
 * read ModItems entries only when they are invoked. So every RegistryObject named here must hold a
 * registered item by then, or its get call fails. The entries appear in the tab in exactly the
 * order they are accepted below.
 */
package com.pelsaria.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every entry must be registered under "pelsaria". Items appear only when listed here explicitly,
 * apart from the spawn eggs.
 */
public class ModCreativeTabs {
    /**
     * Holds the tab until register hooks it to the mod bus; nothing is created before that call.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "pelsaria");

    /**
     * The builder receives the translation key itemGroup.pelsaria and a lunar wand stack from a
     * supplier, so the item is looked up only when the icon is needed. The tab is ordered relative
     * to the vanilla tab given to withTabsBefore.
     */
    public static final RegistryObject<CreativeModeTab> LUNAR_MOBS = TABS.register("lunar_mobs", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.pelsaria"))
                    .m_257737_(() -> new ItemStack(ModItems.LUNAR_WAND.get()))
                    .withTabsBefore(CreativeModeTabs.f_256731_)
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.LUNAR_WAND.get());
                        output.m_246326_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get());
                        output.m_246326_(ModItems.STAR_EGG.get());
                        output.m_246326_(ModItems.COSMIC_RESIN.get());
                        output.m_246326_(ModItems.WICKED_BLOOD.get());
                        output.m_246326_(ModItems.WICCAN_ESSENCE.get());
                        output.m_246326_(ModItems.STARBORN_SOUL.get());
                        output.m_246326_(ModItems.LIGHT_BLESSING.get());
                        output.m_246326_(ModItems.ASTRAL_MENDING.get());
                        output.m_246326_(ModItems.COSMIC_HEART.get());
                        output.m_246326_(ModItems.ORBITING_AEGIS.get());
                        output.m_246326_(ModItems.SIPHONAGE.get());
                        output.m_246326_(ModItems.COMET_ENGINE.get());
                        output.m_246326_(ModItems.APOTHECARY.get());
                        output.m_246326_(ModItems.BOUNTIFUL_MOON_I.get());
                        output.m_246326_(ModItems.BOUNTIFUL_MOON_II.get());
                        output.m_246326_(ModItems.BOUNTIFUL_MOON_III.get());
                        output.m_246326_(ModItems.STAR_SHEPARD.get());
                        output.m_246326_(ModItems.STAR_NET.get());
                        output.m_246326_(ModItems.ENCHANTED_STAR_NET.get());
                        output.m_246326_(ModItems.CELESTIAL_AMBROSIA.get());
                        output.m_246326_(ModItems.PRYZENE_BOW.get());
                        output.m_246326_(ModItems.AS_IVE_WRITTEN.get());
                        output.m_246326_(ModItems.ETERNAL_EARRINGS.get());
                        output.m_246326_(ModItems.PLUME_OF_LEGENDARY_BALLADS.get());
                        output.m_246326_(ModItems.TWILIGHT_SHADE.get());
                        output.m_246326_(ModItems.TAROT_CARD.get());
                        output.m_246326_(ModItems.LOOM_OF_FATES_CAPRICE.get());
                        output.m_246326_(ModItems.VISCERAS_DISQUIET.get());
                        output.m_246326_(ModItems.ILLUSORY_EPIPHANY.get());
                        output.m_246326_(ModItems.LUNAR_DIAL.get());
                        output.m_246326_(ModItems.FINAL_JOKE.get());
                        output.m_246326_(ModItems.CHAOS_ENERGY.get());
                        output.m_246326_(ModItems.JESTERS_GARB.get());
                        output.m_246326_(ModItems.HAND_OF_ELATION.get());
                        output.m_246326_(ModItems.UNLIMITED_JOYWORKS.get());
                        output.m_246326_(ModItems.PUPPETEERS_DOLL.get());
                        output.m_246326_(ModItems.REVERIE_OF_YESTERBLOOM.get());
                        output.m_246326_(ModItems.STAR_JAR.get());
                        output.m_246326_(ModItems.NEBULA_JAR.get());
                        output.m_246326_(ModItems.GALAXY_JAR.get());
                        output.m_246326_(ModItems.ASTROLOGY_TABLE.get());
                        output.m_246326_(ModItems.AURORA_MARBLE.get());
                        output.m_246326_(ModItems.RADIANT_AURORA_GLASS.get());
                        output.m_246326_(ModItems.CELESTIAL_PILLAR_CORE.get());
                        output.m_246326_(ModItems.AURORA_FILIGREE.get());
                        output.m_246326_(ModItems.STARRY_VINES.get());
                        output.m_246326_(ModItems.PINK_FLOWERY_VINES.get());
                        output.m_246326_(ModItems.BLUE_FLOWERY_VINES.get());
                        output.m_246326_(ModItems.YELLOW_FLOWERY_VINES.get());
                        output.m_246326_(ModItems.BLUE_YELLOW_FLOWERY_VINES.get());
                        output.m_246326_(ModItems.YELLOW_PINK_FLOWERY_VINES.get());
                        output.m_246326_(ModItems.PINK_BLUE_FLOWERY_VINES.get());
                        // Eggs are appended last, in the iteration order of SPAWN_EGGS. An egg
                        // added to that collection therefore shows up without changing this
                        // method.
                        ModItems.SPAWN_EGGS.forEach(egg -> output.m_246326_(egg.get()));
                    })
                    .m_257652_());

    public static void register(IEventBus modBus) {
        // Must be given the mod event bus during setup; until then the tab is never created.
        TABS.register(modBus);
    }
}

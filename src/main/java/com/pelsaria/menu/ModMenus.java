/*
 * Declares the mod's two menu types in one deferred register and attaches it to the mod event bus.
 * Each type is built with a factory that uses the menu's buffer-taking constructor, which the
 * client runs when the server opens the screen.
 */
package com.pelsaria.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    /**
     * Menu types in the pelsaria namespace. They only exist once register has been called with
     * the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "pelsaria");

    public static final RegistryObject<MenuType<StarbornUpgradeMenu>> STARBORN_UPGRADE =
            MENUS.register("starborn_upgrade",
                    () -> IForgeMenuType.create(StarbornUpgradeMenu::new));

    public static final RegistryObject<MenuType<AstrologyTableMenu>> ASTROLOGY_TABLE =
            MENUS.register("astrology_table",
                    () -> IForgeMenuType.create(AstrologyTableMenu::new));

    /**
     * Must run during mod setup, before either RegistryObject's get is called, or the menu
     * constructors can't find their types.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}

/** Stand-in for Minecraft's MenuScreens: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Menu type -> screen factory; the host opens the screen for a client menu through it. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    public static Map<MenuType<?>, ScreenConstructor<?, ?>> hostScreens() { return SCREENS; }

    /** Host: shows the registered screen for a client-side menu; false when none is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean hostOpen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor factory = SCREENS.get(type);
        Minecraft mc = Minecraft.m_91087_();
        if (factory == null || mc == null || mc.f_91074_ == null) return false;
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_((Screen) factory.m_96214_(menu, mc.f_91074_.m_150109_(), title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}

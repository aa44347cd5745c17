/** Stand-in for Forge's IForgeMenuType: only what this mod uses, plain behaviour. */
package net.minecraftforge.common.extensions;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        MenuType<T> type = new MenuType<>(factory);
        Factories.BY_TYPE.put(type, factory);
        return type;
    }

    /** Makes a menu of this type from the extra data, as the client side of openScreen does. */
    @SuppressWarnings("unchecked")
    static <T extends AbstractContainerMenu> T hostCreate(MenuType<T> type, int windowId, Inventory inv, FriendlyByteBuf data) {
        IContainerFactory<T> factory = (IContainerFactory<T>) Factories.BY_TYPE.get(type);
        return factory != null ? factory.create(windowId, inv, data) : type.m_39985_(windowId, inv);
    }
}

final class Factories {
    static final Map<MenuType<?>, IContainerFactory<?>> BY_TYPE = new WeakHashMap<>();
}

/** Stand-in for Minecraft's CreativeModeTabs: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla tabs the mod names; empty tabs registered in BuiltInRegistries so the host fires their contents event. */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256788_ = register("building_blocks");
    public static final ResourceKey<CreativeModeTab> f_256776_ = register("natural_blocks");
    public static final ResourceKey<CreativeModeTab> f_256791_ = register("functional_blocks");
    public static final ResourceKey<CreativeModeTab> f_256869_ = register("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> f_256968_ = register("ingredients");
    public static final ResourceKey<CreativeModeTab> f_256731_ = register("spawn_eggs");

    private static ResourceKey<CreativeModeTab> register(String path) {
        ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", path));
        BuiltInRegistries.f_279662_.hostRegister(key.m_135782_(), CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup." + path)).m_257652_());
        return key;
    }
}

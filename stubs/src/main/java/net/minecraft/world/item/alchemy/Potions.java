/** Stand-in for Minecraft's Potions: only what this mod uses, plain behaviour. */
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Only the effect-less potion the mod names, registered as minecraft:f_43598. */
public class Potions {
    public static final Potion f_43598_ = BuiltInRegistries.f_256980_.hostRegister(new ResourceLocation("minecraft", "f_43598"), new Potion());
}

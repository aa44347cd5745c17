/*
 * Builds the mod's deferred effect register and binds five effect constructors to their registry
 * ids. register must attach it to an event bus before any holder here is read.
 */
package com.pelsaria.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every effect of the mod under the "pelsaria" namespace. The RegistryObjects resolve only
 * after registration has run.
 */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "pelsaria");

    /**
     * Each id string becomes that effect's registry name. Renaming one changes what the name
     * resolves to.
     */
    public static final RegistryObject<MobEffect> ARCANA = EFFECTS.register("arcana", ArcanaEffect::new);
    public static final RegistryObject<MobEffect> AURORA_FIRE = EFFECTS.register("aurora_fire", AuroraFireEffect::new);
    public static final RegistryObject<MobEffect> TOMORROWS_WISH = EFFECTS.register("tomorrows_wish", TomorrowsWishEffect::new);
    public static final RegistryObject<MobEffect> LOOM_OF_FATES_CAPRICE = EFFECTS.register("loom_of_fates_caprice", LoomFatesCapriceEffect::new);
    public static final RegistryObject<MobEffect> OVERJOYED = EFFECTS.register("overjoyed", OverjoyedEffect::new);

    private ModEffects() {
    }

    /**
     * Only this call makes the queued entries register.
     */
    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}

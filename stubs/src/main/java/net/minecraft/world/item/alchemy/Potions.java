/** Stand-in for Minecraft's Potions: only what this mod uses, plain behaviour. */
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/** The effect-less potion the mod names, plus the vanilla potions with their effects (registry content only). */
public class Potions {
    public static final Potion f_43598_ = BuiltInRegistries.f_256980_.hostRegister(new ResourceLocation("minecraft", "f_43598"), new Potion());

    static {
        // No water potion is registered here, unlike Minecraft, which registers minecraft:water
        // next to these.
        for (String plain : new String[]{"mundane", "thick", "awkward"}) register(plain);
        register("night_vision", e("night_vision", 3600, 0));
        register("long_night_vision", e("night_vision", 9600, 0));
        register("invisibility", e("invisibility", 3600, 0));
        register("long_invisibility", e("invisibility", 9600, 0));
        register("leaping", e("jump_boost", 3600, 0));
        register("long_leaping", e("jump_boost", 9600, 0));
        register("strong_leaping", e("jump_boost", 1800, 1));
        register("fire_resistance", e("fire_resistance", 3600, 0));
        register("long_fire_resistance", e("fire_resistance", 9600, 0));
        register("swiftness", e("speed", 3600, 0));
        register("long_swiftness", e("speed", 9600, 0));
        register("strong_swiftness", e("speed", 1800, 1));
        register("slowness", e("slowness", 1800, 0));
        register("long_slowness", e("slowness", 4800, 0));
        register("strong_slowness", e("slowness", 400, 3));
        register("turtle_master", e("slowness", 400, 3), e("resistance", 400, 2));
        register("long_turtle_master", e("slowness", 800, 3), e("resistance", 800, 2));
        register("strong_turtle_master", e("slowness", 400, 5), e("resistance", 400, 3));
        register("water_breathing", e("water_breathing", 3600, 0));
        register("long_water_breathing", e("water_breathing", 9600, 0));
        register("healing", e("instant_health", 1, 0));
        register("strong_healing", e("instant_health", 1, 1));
        register("harming", e("instant_damage", 1, 0));
        register("strong_harming", e("instant_damage", 1, 1));
        register("poison", e("poison", 900, 0));
        register("long_poison", e("poison", 1800, 0));
        register("strong_poison", e("poison", 432, 1));
        register("regeneration", e("regeneration", 900, 0));
        register("long_regeneration", e("regeneration", 1800, 0));
        register("strong_regeneration", e("regeneration", 450, 1));
        register("strength", e("strength", 3600, 0));
        register("long_strength", e("strength", 9600, 0));
        register("strong_strength", e("strength", 1800, 1));
        register("weakness", e("weakness", 1800, 0));
        register("long_weakness", e("weakness", 4800, 0));
        register("luck", e("luck", 6000, 0));
        register("slow_falling", e("slow_falling", 1800, 0));
        register("long_slow_falling", e("slow_falling", 4800, 0));
    }

    private static void register(String name, MobEffectInstance... effects) {
        BuiltInRegistries.f_256980_.hostRegister(new ResourceLocation("minecraft", name), new Potion(effects));
    }

    private static MobEffectInstance e(String effect, int duration, int amplifier) {
        MobEffect type = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("minecraft", effect));
        if (type == null) throw new IllegalStateException("No effect minecraft:" + effect);
        return new MobEffectInstance(type, duration, amplifier);
    }
}

/** Stand-in for Minecraft's SoundEvents: only what this mod uses, plain behaviour. */
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod names, registered under minecraft:<field name>. */
public class SoundEvents {
    public static final SoundEvent f_276532_ = register("f_276532_");
    public static final SoundEvent f_144245_ = register("f_144245_");
    public static final SoundEvent f_11983_ = register("f_11983_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144050_ = register("f_144050_");
    public static final SoundEvent f_12520_ = register("f_12520_");
    public static final SoundEvent f_12346_ = register("f_12346_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_215762_ = register("f_215762_");
    public static final SoundEvent f_184215_ = register("f_184215_");
    public static final SoundEvent f_184214_ = register("f_184214_");
    public static final SoundEvent f_12553_ = register("f_12553_");
    public static final SoundEvent f_11862_ = register("f_11862_");
    public static final SoundEvent f_11744_ = register("f_11744_");
    public static final SoundEvent f_11739_ = register("f_11739_");
    public static final SoundEvent f_11738_ = register("f_11738_");

    private static SoundEvent register(String name) {
        // Ids take the field name as their path, such as minecraft:f_11983_, unlike the game,
        // which registers each sound under its own sound name.
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return BuiltInRegistries.f_256894_.hostRegister(id, SoundEvent.m_262824_(id));
    }
}

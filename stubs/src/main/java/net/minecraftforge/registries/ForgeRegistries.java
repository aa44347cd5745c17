/** Stand-in for Forge's ForgeRegistries: only what this mod uses, plain behaviour. */
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(BuiltInRegistries.f_256974_);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(BuiltInRegistries.f_256894_);
    public static final IForgeRegistry<Potion> POTIONS = new ForgeRegistry<>(BuiltInRegistries.f_256980_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(BuiltInRegistries.f_257034_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(BuiltInRegistries.f_256818_);

    /** Every vanilla registry of BuiltInRegistries, by its registry key, in declaration order. */
    public static Map<ResourceKey<?>, MappedRegistry<?>> hostAll() {
        // hostAll and hostVanilla have no counterpart in Forge's ForgeRegistries; registries are
        // gathered by reflection over the public fields of BuiltInRegistries, and a field whose
        // declared type is not MappedRegistry or a subtype is skipped.
        Map<ResourceKey<?>, MappedRegistry<?>> all = new LinkedHashMap<>();
        for (Field f : BuiltInRegistries.class.getFields()) {
            if (!MappedRegistry.class.isAssignableFrom(f.getType())) continue;
            try {
                MappedRegistry<?> r = (MappedRegistry<?>) f.get(null);
                all.put(r.m_123023_(), r);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    static <T> MappedRegistry<T> hostVanilla(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<?> r = hostAll().get(key);
        if (r == null) throw new IllegalArgumentException("No registry " + key);
        return (MappedRegistry<T>) r;
    }
}

/*
 * Declares this mod's particle types in a DeferredRegister. The first three types carry option
 * classes, and each of them is built as an anonymous ParticleType that takes the options'
 * deserializer in its constructor and returns the options' codec. The other types are
 * SimpleParticleType and carry no data. None of the RegistryObject fields can be resolved with
 * get() until register(modBus) has attached the register and the registry events have run.
 */
package com.pelsaria.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Particle types under the "pelsaria" namespace. Nothing here exists in the registry until
 * register(modBus) attaches the deferred register to the mod event bus.
 */
public class ModParticles {

    /**
     * Every entry below gets an id of the form pelsaria:<name>, with the namespace taken from this
     * string.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "pelsaria");

    /**
     * Each string becomes the path of the type's id under "pelsaria". Renaming one changes the id
     * that everything naming the particle must use.
     */
    public static final RegistryObject<ParticleType<StarParticleOptions>> STAR =
            PARTICLE_TYPES.register("star", () -> new ParticleType<>(false, StarParticleOptions.DESERIALIZER) {
                // The override supplies the codec that ParticleType requires, while the
                // deserializer in the constructor covers command text and network buffers. All
                // three options-carrying types follow this same pattern.
                @Override
                public Codec<StarParticleOptions> m_7652_() {
                    return StarParticleOptions.CODEC;
                }
            });

    public static final RegistryObject<ParticleType<GlowParticleOptions>> AURA_GLOW =
            PARTICLE_TYPES.register("aura_glow", () -> new ParticleType<>(false, GlowParticleOptions.DESERIALIZER) {
                @Override
                public Codec<GlowParticleOptions> m_7652_() {
                    return GlowParticleOptions.CODEC;
                }
            });

    /**
     * BrightGlowParticleOptions reports this entry as its type, so those options cannot be used
     * before registration has finished.
     */
    public static final RegistryObject<ParticleType<BrightGlowParticleOptions>> BRIGHT_AURORA_RING =
            PARTICLE_TYPES.register("bright_aurora_ring", () -> new ParticleType<>(false, BrightGlowParticleOptions.DESERIALIZER) {
                @Override
                public Codec<BrightGlowParticleOptions> m_7652_() {
                    return BrightGlowParticleOptions.CODEC;
                }
            });

    /**
     * A SimpleParticleType acts as its own options, so these types need no deserializer or codec
     * of their own.
     */
    public static final RegistryObject<SimpleParticleType> GLASS_SHARD =
            PARTICLE_TYPES.register("glass_shard", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AURORA_CRYSTAL_FRAGMENT =
            PARTICLE_TYPES.register("aurora_crystal_fragment", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> VAMPIRE_BLOOD_DROP =
            PARTICLE_TYPES.register("vampire_blood_drop", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AURORA_FLAME =
            PARTICLE_TYPES.register("aurora_flame", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> NEBULA_BURST =
            PARTICLE_TYPES.register("nebula_burst", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> CRYSTAL_NEBULA_BURST =
            PARTICLE_TYPES.register("crystal_nebula_burst", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AURORA_EXPLOSION =
            PARTICLE_TYPES.register("aurora_explosion", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> TOMORROWS_WISH_FLOWER =
            PARTICLE_TYPES.register("tomorrows_wish_flower", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_HEART =
            PARTICLE_TYPES.register("avelation_heart", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_DIAMOND =
            PARTICLE_TYPES.register("avelation_diamond", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_CLUB =
            PARTICLE_TYPES.register("avelation_club", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_SPADE =
            PARTICLE_TYPES.register("avelation_spade", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_SMILE =
            PARTICLE_TYPES.register("avelation_smile", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_STAR_SIGIL =
            PARTICLE_TYPES.register("avelation_star_sigil", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AVELATION_SUIT_EXPLOSION =
            PARTICLE_TYPES.register("avelation_suit_explosion", () -> new SimpleParticleType(false));

    /**
     * Call this once with the mod event bus. Until then none of the suppliers above run and no
     * field resolves.
     */
    public static void register(IEventBus modBus) {
        PARTICLE_TYPES.register(modBus);
    }
}

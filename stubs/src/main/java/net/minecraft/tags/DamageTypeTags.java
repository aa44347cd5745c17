/** Stand-in for Minecraft's DamageTypeTags: only what this mod uses, plain behaviour. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> f_268630_ = create("f_268630_");
    TagKey<DamageType> f_268745_ = create("f_268745_");
    TagKey<DamageType> f_268738_ = create("f_268738_");
    TagKey<DamageType> f_268490_ = create("f_268490_");
    TagKey<DamageType> f_268437_ = create("f_268437_");

    /**
     * Paths are field names here, not the game's tag names.
     */
    private static TagKey<DamageType> create(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name)); }
}

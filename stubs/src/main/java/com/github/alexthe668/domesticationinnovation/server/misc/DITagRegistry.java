/** Stand-in for Domestication Innovation's DITagRegistry: only what this mod uses, plain behaviour. */
package com.github.alexthe668.domesticationinnovation.server.misc;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class DITagRegistry {
    public static final TagKey<EntityType<?>> REFUSES_PET_BEDS =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("domesticationinnovation", "refuses_pet_beds"));
}

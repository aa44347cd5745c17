/*
 * Reuses the vanilla enderman renderer, including its model and behaviour, but returns one fixed
 * celestial texture for every enderman. The constructor also adds a CelestialGlintLayer on top of
 * whatever the parent renderer sets up.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.renderer.layer.CelestialGlintLayer;

import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialEndermanRenderer extends EndermanRenderer {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_enderman/celestial_enderman.png");

    public CelestialEndermanRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.m_115326_(new CelestialGlintLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EnderMan entity) {
        return TEXTURE;
    }
}

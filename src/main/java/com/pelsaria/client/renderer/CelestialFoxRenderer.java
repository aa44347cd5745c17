/*
 * Reuses the vanilla fox renderer and returns a single fixed celestial texture for every fox,
 * whatever its type. The constructor adds a CelestialGlintLayer so each fox drawn by this renderer
 * carries the glint.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.renderer.layer.CelestialGlintLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FoxRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialFoxRenderer extends FoxRenderer {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_fox/celestial_fox.png");

    public CelestialFoxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.m_115326_(new CelestialGlintLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(Fox entity) {
        return TEXTURE;
    }
}

/*
 * Reuses the vanilla slime renderer and returns one fixed celestial texture for every slime. Its
 * extra layer is a SlimeGlintLayer rather than CelestialGlintLayer, and it is built from this
 * renderer plus the context's m_174027_ value.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.renderer.layer.SlimeGlintLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialSlimeRenderer extends SlimeRenderer {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_slime/celestial_slime.png");

    public CelestialSlimeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer receives the context value at construction, so it is resolved once per
        // renderer, not per frame.
        this.m_115326_(new SlimeGlintLayer<>(this, context.m_174027_()));
    }

    @Override
    public ResourceLocation m_5478_(Slime entity) {
        return TEXTURE;
    }
}

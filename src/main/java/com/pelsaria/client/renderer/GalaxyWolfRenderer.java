/*
 * Keeps the inherited wolf renderer and replaces only its texture lookup, so every Wolf drawn here
 * uses the single galaxy wolf image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxyWolfRenderer extends WolfRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_wolf/galaxy_wolf.png");

    public GalaxyWolfRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is ignored, so every wolf gets the same TEXTURE whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(Wolf entity) {
        return TEXTURE;
    }
}

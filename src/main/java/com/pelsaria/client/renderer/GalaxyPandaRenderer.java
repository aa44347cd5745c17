/*
 * Keeps the inherited panda renderer's model and behaviour and swaps in a single galaxy panda
 * texture for every Panda this renderer draws.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PandaRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Panda;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxyPandaRenderer extends PandaRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_panda/galaxy_panda.png");

    public GalaxyPandaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is not read, so every panda drawn by this renderer gets the same TEXTURE
     * regardless of its state.
     */
    @Override
    public ResourceLocation m_5478_(Panda entity) {
        return TEXTURE;
    }
}

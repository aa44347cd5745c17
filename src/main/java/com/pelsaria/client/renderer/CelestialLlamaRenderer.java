/*
 * Reuses the vanilla llama renderer with the ModelLayers.f_171194_ model layer and returns one
 * fixed celestial texture for every llama. Unlike most of the celestial renderers, it adds no
 * glint layer.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LlamaRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialLlamaRenderer extends LlamaRenderer {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_llama/celestial_llama.png");

    public CelestialLlamaRenderer(EntityRendererProvider.Context context) {
        // The model layer is fixed here, so every llama drawn by this renderer uses the same baked
        // model.
        super(context, ModelLayers.f_171194_);
    }

    @Override
    public ResourceLocation m_5478_(Llama entity) {
        return TEXTURE;
    }
}

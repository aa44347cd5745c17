/*
 * Renders the stellar pig on the client via PigRenderer, overriding m_5478_ to return a single
 * fixed texture for every pig.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PigRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StellarPigRenderer extends PigRenderer {
    /**
     * Built once and returned for all pigs; the entity argument plays no part.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_pig/stellar_pig.png");

    public StellarPigRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Pig entity) {
        return TEXTURE;
    }
}

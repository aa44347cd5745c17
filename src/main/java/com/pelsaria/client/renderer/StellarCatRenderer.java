/*
 * Draws the stellar cat on the client with CatRenderer, replacing only m_5478_ so that it returns
 * one fixed texture for any cat.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.CatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StellarCatRenderer extends CatRenderer {
    /**
     * Shared by all instances; no field of the cat is consulted when this is returned.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_cat/stellar_cat.png");

    public StellarCatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Cat entity) {
        return TEXTURE;
    }
}

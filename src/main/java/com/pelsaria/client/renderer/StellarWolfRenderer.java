/*
 * Draws the stellar wolf on the client with WolfRenderer, overriding only m_5478_ so that every
 * wolf gets the same fixed texture.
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
public class StellarWolfRenderer extends WolfRenderer {
    /**
     * Built once when the class loads and shared by all instances; the wolf passed in is ignored.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_wolf/stellar_wolf.png");

    public StellarWolfRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Wolf entity) {
        return TEXTURE;
    }
}

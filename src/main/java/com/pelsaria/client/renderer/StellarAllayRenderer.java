/*
 * Draws the stellar allay on the client with the stock AllayRenderer, overriding only m_5478_ so
 * that every allay gets the same fixed texture.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.AllayRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StellarAllayRenderer extends AllayRenderer {
    /**
     * Created once and shared by all instances; the allay passed to the override is never read.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_allay/stellar_allay.png");

    public StellarAllayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Allay entity) {
        return TEXTURE;
    }
}

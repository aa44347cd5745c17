/*
 * Keeps the inherited cat renderer and overrides only the texture lookup, so every Cat drawn here
 * uses the lunar cat image.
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
public class LunarCatRenderer extends CatRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_cat/lunar_cat.png");

    public LunarCatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is never read, so every cat gets the same TEXTURE whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(Cat entity) {
        return TEXTURE;
    }
}

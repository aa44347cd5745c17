/*
 * Keeps the inherited cow renderer and swaps only the texture lookup, so every Cow drawn here uses
 * the lunar cow image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarCowRenderer extends CowRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_cow/lunar_cow.png");

    public LunarCowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is ignored, so every cow gets the same TEXTURE regardless of its state.
     */
    @Override
    public ResourceLocation m_5478_(Cow entity) {
        return TEXTURE;
    }
}

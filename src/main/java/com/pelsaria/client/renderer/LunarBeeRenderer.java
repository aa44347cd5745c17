/*
 * Keeps the inherited bee renderer and replaces only its texture lookup, so every Bee drawn here
 * uses the lunar bee image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.BeeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarBeeRenderer extends BeeRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_bee/lunar_bee.png");

    public LunarBeeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is not read, so every bee gets the same TEXTURE whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(Bee entity) {
        return TEXTURE;
    }
}

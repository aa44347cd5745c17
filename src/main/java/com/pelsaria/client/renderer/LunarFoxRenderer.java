/*
 * Keeps the inherited fox renderer and replaces only its texture, giving every Fox drawn here the
 * lunar fox image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FoxRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarFoxRenderer extends FoxRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_fox/lunar_fox.png");

    public LunarFoxRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity is not read, so every fox gets the same TEXTURE whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(Fox entity) {
        return TEXTURE;
    }
}

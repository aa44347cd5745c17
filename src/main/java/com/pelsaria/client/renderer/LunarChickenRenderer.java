/*
 * Draws chickens with the inherited chicken renderer and replaces only the texture, giving every
 * Chicken the lunar chicken image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarChickenRenderer extends ChickenRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_chicken/lunar_chicken.png");

    public LunarChickenRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for every chicken; nothing about the entity is read.
     */
    @Override
    public ResourceLocation m_5478_(Chicken entity) {
        return TEXTURE;
    }
}

/*
 * Uses the inherited rabbit renderer as is and swaps only the texture, giving every Rabbit drawn
 * here the lunar bunny image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RabbitRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarBunnyRenderer extends RabbitRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_bunny/lunar_bunny.png");

    public LunarBunnyRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for every rabbit; the entity argument is ignored.
     */
    @Override
    public ResourceLocation m_5478_(Rabbit entity) {
        return TEXTURE;
    }
}

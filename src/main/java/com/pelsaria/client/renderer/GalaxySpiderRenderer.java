/*
 * Draws the GalaxySpider entity with the inherited spider renderer, typed to GalaxySpider, and
 * overrides only the texture lookup to return one galaxy spider image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.GalaxySpider;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxySpiderRenderer extends SpiderRenderer<GalaxySpider> {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_spider/galaxy_spider.png");

    public GalaxySpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Ignores the spider passed in and always returns TEXTURE, so every GalaxySpider shares one
     * image.
     */
    @Override
    public ResourceLocation m_5478_(GalaxySpider entity) {
        return TEXTURE;
    }
}

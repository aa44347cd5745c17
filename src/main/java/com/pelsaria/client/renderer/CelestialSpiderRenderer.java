/*
 * Reuses the vanilla spider renderer typed to CelestialSpider, so it only applies to that entity
 * class. It returns one fixed celestial texture for each spider and adds a CelestialGlintLayer on
 * top at construction.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.renderer.layer.CelestialGlintLayer;
import com.pelsaria.entity.custom.CelestialSpider;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialSpiderRenderer extends SpiderRenderer<CelestialSpider> {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_spider/celestial_spider.png");

    public CelestialSpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.m_115326_(new CelestialGlintLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(CelestialSpider entity) {
        return TEXTURE;
    }
}

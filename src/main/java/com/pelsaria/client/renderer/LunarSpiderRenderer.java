/*
 * Draws LunarSpider on the client with the stock SpiderRenderer, typed to LunarSpider, and
 * overrides m_5478_ so every spider gets the same fixed texture.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.LunarSpider;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarSpiderRenderer extends SpiderRenderer<LunarSpider> {
    /**
     * Shared by all instances and built once; the entity argument is ignored when it is returned.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/lunar_spider/lunar_spider.png");

    public LunarSpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(LunarSpider entity) {
        return TEXTURE;
    }
}

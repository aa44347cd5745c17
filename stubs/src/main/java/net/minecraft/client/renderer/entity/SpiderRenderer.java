/** Stand-in for Minecraft's SpiderRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Spider;

/**
 * No eyes layer, and flip degrees stay 90 where Minecraft's spider flips 180 on death.
 */
public class SpiderRenderer<T extends Spider> extends MobRenderer<T, SpiderModel<T>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/spider/spider.png");

    public SpiderRenderer(EntityRendererProvider.Context context) {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.hostVanilla("spider"))), 0.8F);
    }

    @Override
    public ResourceLocation m_5478_(T entity) { return TEXTURE; }
}

/*
 * Renders GalaxySquid with a FloatingSquidModel built from the ModelLayers.f_171246_ layer through
 * MobRenderer, passing 0.5F as MobRenderer's float constructor argument. The texture lookup
 * returns one fixed galaxy squid image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.FloatingSquidModel;
import com.pelsaria.entity.custom.GalaxySquid;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxySquidRenderer
        extends MobRenderer<GalaxySquid, FloatingSquidModel<GalaxySquid>> {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_squid/galaxy_squid.png");

    public GalaxySquidRenderer(EntityRendererProvider.Context context) {
        // The model is created once here from the context's layer and reused for every squid this
        // renderer draws.
        super(context, new FloatingSquidModel<>(context.m_174023_(ModelLayers.f_171246_)), 0.5F);
    }

    /**
     * Returns TEXTURE for every squid; the entity argument is not read.
     */
    @Override
    public ResourceLocation m_5478_(GalaxySquid entity) {
        return TEXTURE;
    }
}

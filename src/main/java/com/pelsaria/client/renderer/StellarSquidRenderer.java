/*
 * Renders the stellar squid on the client with a FloatingSquidModel. The model is built from the
 * part that context.m_174023_ returns for ModelLayers.f_171246_, and 0.5F is passed on to
 * MobRenderer.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.FloatingSquidModel;
import com.pelsaria.entity.custom.StellarSquid;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StellarSquidRenderer extends MobRenderer<StellarSquid, FloatingSquidModel<StellarSquid>> {
    /**
     * Returned unchanged for every squid; the override never reads the entity.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_squid/stellar_squid.png");

    public StellarSquidRenderer(EntityRendererProvider.Context context) {
        super(context, new FloatingSquidModel<>(context.m_174023_(ModelLayers.f_171246_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(StellarSquid entity) {
        return TEXTURE;
    }
}

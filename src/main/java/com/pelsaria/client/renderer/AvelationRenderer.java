package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.AvelationModel;
import com.pelsaria.entity.custom.Avelation;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for the Avelation boss: the player-shaped AvelationModel with its skin, plus the
 * emissive mask, face effects, afterimages and held props as layers.
 */
public class AvelationRenderer extends MobRenderer<Avelation, AvelationModel> {
    private static final ResourceLocation SKIN = PelsaRia.id("textures/entity/avelation/avelation.png");

    public AvelationRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AvelationModel(ctx.m_174023_(ModelLayers.f_171162_)), 0.55F);
        this.m_115326_(new AvelationEmissiveLayer(this));
        this.m_115326_(new AvelationFaceEffectLayer(this));
        this.m_115326_(new AvelationAfterimageLayer(this));
        this.m_115326_(new AvelationHeldPropLayer(this, ctx.m_174027_()));
    }

    @Override
    public ResourceLocation m_5478_(Avelation entity) {
        return SKIN;
    }
}

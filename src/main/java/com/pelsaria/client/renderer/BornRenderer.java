/*
 * Renders every AbstractBorn subtype with the shared BornModel baked from ModModelLayers.BORN and
 * a size argument of 0.3. The texture path is derived from a folder name supplied by whoever
 * constructs the renderer. CelestialGlintLayer is added only when the celestialGlint flag is true.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.ModModelLayers;
import com.pelsaria.client.model.BornModel;
import com.pelsaria.client.renderer.layer.CelestialGlintLayer;
import com.pelsaria.entity.custom.AbstractBorn;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BornRenderer<T extends AbstractBorn> extends MobRenderer<T, BornModel<T>> {
    private final ResourceLocation texture;

    public BornRenderer(EntityRendererProvider.Context context, String folder, boolean celestialGlint) {
        super(context, new BornModel<>(context.m_174023_(ModModelLayers.BORN)), 0.3F);
        // A folder of "x" resolves to textures/entity/x/x.png, so the image file must share its
        // folder's name. The path is built once per renderer rather than per frame.
        this.texture = PelsaRia.id("textures/entity/" + folder + "/" + folder + ".png");
        if (celestialGlint) this.m_115326_(new CelestialGlintLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return this.texture;
    }
}

/*
 * Reuses the vanilla axolotl renderer but returns one fixed celestial texture for every axolotl it
 * draws, whatever its variant. A CelestialGlintLayer is added on top of the model at construction.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.renderer.layer.CelestialGlintLayer;

import net.minecraft.client.renderer.entity.AxolotlRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CelestialAxolotlRenderer extends AxolotlRenderer {
    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/celestial_axolotl/celestial_axolotl.png");

    public CelestialAxolotlRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The glint layer is registered once here, so every axolotl drawn by this renderer
        // instance gets it.
        this.m_115326_(new CelestialGlintLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(Axolotl entity) {
        return TEXTURE;
    }
}

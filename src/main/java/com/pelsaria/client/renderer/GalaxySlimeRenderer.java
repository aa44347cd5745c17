/*
 * Uses the inherited slime renderer as is and replaces only the texture, giving every Slime drawn
 * here the galaxy slime image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxySlimeRenderer extends SlimeRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_slime/galaxy_slime.png");

    public GalaxySlimeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for any slime; the entity argument is ignored, so the image never depends on
     * the slime's state.
     */
    @Override
    public ResourceLocation m_5478_(Slime entity) {
        return TEXTURE;
    }
}

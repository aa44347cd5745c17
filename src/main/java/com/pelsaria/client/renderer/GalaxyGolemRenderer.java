/*
 * Reuses the inherited iron golem renderer unchanged and replaces only the texture, so every
 * IronGolem handed to this renderer is drawn with the galaxy golem image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxyGolemRenderer extends IronGolemRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_golem/galaxy_golem.png");

    public GalaxyGolemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for every entity; the entity argument is never read, so no entity state
     * changes the image.
     */
    @Override
    public ResourceLocation m_5478_(IronGolem entity) {
        return TEXTURE;
    }
}

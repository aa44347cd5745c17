/*
 * Renders the stellar blaze on the client through BlazeRenderer unchanged, with the m_5478_
 * override returning one fixed texture for every blaze.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.BlazeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StellarBlazeRenderer extends BlazeRenderer {
    /**
     * Built once when the class loads; because the override ignores its argument, all blazes drawn
     * here share it.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/stellar_blaze/stellar_blaze.png");

    public StellarBlazeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Blaze entity) {
        return TEXTURE;
    }
}

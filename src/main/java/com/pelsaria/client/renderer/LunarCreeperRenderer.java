/*
 * Uses the inherited creeper renderer unchanged and overrides only its texture lookup, so every
 * Creeper drawn here uses the lunar creeper image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarCreeperRenderer extends CreeperRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/lunar_creeper/lunar_creeper.png");

    public LunarCreeperRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for every creeper; the entity argument is never read.
     */
    @Override
    public ResourceLocation m_5478_(Creeper entity) {
        return TEXTURE;
    }
}

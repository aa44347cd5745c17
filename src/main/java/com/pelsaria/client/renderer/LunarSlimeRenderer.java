/*
 * Draws the lunar slime on the client through SlimeRenderer unchanged, except that the m_5478_
 * override returns one fixed texture for any slime it is given.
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
public class LunarSlimeRenderer extends SlimeRenderer {
    /**
     * A single static location is returned for every call; the slime's own fields are never read
     * to choose it.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/lunar_slime/lunar_slime.png");

    public LunarSlimeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Slime entity) {
        return TEXTURE;
    }
}

/*
 * Draws zombies with the inherited zombie renderer and overrides only the texture lookup, giving
 * each Zombie the galaxy zombie image.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GalaxyZombieRenderer extends ZombieRenderer {

    private static final ResourceLocation TEXTURE =
            PelsaRia.id("textures/entity/galaxy_zombie/galaxy_zombie.png");

    public GalaxyZombieRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns TEXTURE for every zombie; nothing about the entity is read.
     */
    @Override
    public ResourceLocation m_5478_(Zombie entity) {
        return TEXTURE;
    }
}

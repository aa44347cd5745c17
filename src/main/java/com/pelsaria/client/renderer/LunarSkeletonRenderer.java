/*
 * Renders the lunar skeleton on the client by keeping everything SkeletonRenderer does and
 * overriding only m_5478_, which returns one fixed texture for every skeleton passed in.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LunarSkeletonRenderer extends SkeletonRenderer {
    /**
     * Built once when the class loads and shared by all instances, so the entity's state never
     * changes which texture comes back.
     */
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/lunar_skeleton/lunar_skeleton.png");

    public LunarSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return TEXTURE;
    }
}

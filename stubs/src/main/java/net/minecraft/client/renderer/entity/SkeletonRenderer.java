/** Stand-in for Minecraft's SkeletonRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

/**
 * Extends MobRenderer, so no armor or held-item layers, which Minecraft's humanoid
 * SkeletonRenderer draws.
 */
public class SkeletonRenderer extends MobRenderer<AbstractSkeleton, SkeletonModel<AbstractSkeleton>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, new SkeletonModel<>(context.m_174023_(ModelLayers.hostVanilla("skeleton"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) { return TEXTURE; }
}

/** Stand-in for Minecraft's ThrownItemRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws an entity as its item (nothing is drawn here); keeps scale and full-bright flag. */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation ITEM_ATLAS = new ResourceLocation("textures/atlas/blocks.png");
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context) { this(context, 1.0F, false); }

    @Override
    protected int m_6086_(T entity, net.minecraft.core.BlockPos pos) { return fullBright ? 15 : super.m_6086_(entity, pos); }

    @Override
    public ResourceLocation m_5478_(T entity) { return ITEM_ATLAS; }
}

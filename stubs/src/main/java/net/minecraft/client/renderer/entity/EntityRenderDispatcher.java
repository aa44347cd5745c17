/** Stand-in for Minecraft's EntityRenderDispatcher: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

/** Holds the renderers built from the registered providers (built on first use). */
public class EntityRenderDispatcher {
    private Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> renderers;
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** Host: build every registered renderer now. */
    public Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> hostBake(Minecraft mc, EntityModelSet models) {
        renderers = EntityRenderers.m_174049_(new EntityRendererProvider.Context(this, models));
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (renderers == null) hostBake(Minecraft.m_91087_(), Minecraft.m_91087_().m_167973_());
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public Quaternionf m_253208_() { return cameraOrientation; }
}

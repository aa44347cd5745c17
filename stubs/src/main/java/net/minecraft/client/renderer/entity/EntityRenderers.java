/** Stand-in for Minecraft's EntityRenderers: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Entity type -> renderer provider, filled through EntityRenderersEvent.RegisterRenderers. */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) { PROVIDERS.put(type, provider); }

    public static Map<EntityType<?>, EntityRendererProvider<?>> hostProviders() { return PROVIDERS; }

    /** Host: the entity types that have a renderer. */
    public static java.util.List<EntityType<?>> hostRegistered() { return java.util.List.copyOf(PROVIDERS.keySet()); }

    /** Builds one renderer per registered type; a failing provider is thrown with its type named. */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            try {
                out.put(type, provider.m_174009_(context));
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to create model for " + type, e);
            }
        });
        return out;
    }
}

/** Stand-in for Minecraft's ResourceManager: only what this mod uses, plain behaviour. */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** A manager without packs. */
    ResourceManager EMPTY = new ResourceManager() {
        @Override public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
        @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    };

    /** listResources under a folder, filtered by id. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}

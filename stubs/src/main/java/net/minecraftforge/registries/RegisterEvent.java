/** Stand-in for Forge's RegisterEvent: only what this mod uses, plain behaviour. */
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final MappedRegistry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, MappedRegistry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /**
     * Unlike Forge's event, this has no register methods or registry getter.
     */
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
}

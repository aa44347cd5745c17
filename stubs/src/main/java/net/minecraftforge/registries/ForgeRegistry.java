/** Stand-in for Forge's ForgeRegistry: only what this mod uses, plain behaviour. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Forge's view of one vanilla registry: the same MappedRegistry, so both see every entry. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> registry;

    public ForgeRegistry(MappedRegistry<V> registry) { this.registry = registry; }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) registry.m_123023_(); }

    @Override
    public ResourceLocation getKey(V value) { return registry.m_7981_(value); }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        registry.forEach(out::add);
        return Collections.unmodifiableCollection(out);
    }

    @Override
    public Iterator<V> iterator() { return registry.iterator(); }
}

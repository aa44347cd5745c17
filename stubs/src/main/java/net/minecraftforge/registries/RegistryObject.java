/** Stand-in for Forge's RegistryObject: only what this mod uses, plain behaviour. */
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) { this.name = name; }

    /** The registered value; throws until its registry has fired RegisterEvent. */
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    void set(T value) { this.value = value; }

    public ResourceLocation getId() { return name; }

    @Override
    public String toString() { return name.toString(); }
}

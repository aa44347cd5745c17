/** Stand-in for Minecraft's EntityDataSerializer: only what this mod uses, plain behaviour. */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}

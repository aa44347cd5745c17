/** Stand-in for Minecraft's EntityTypeTest: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override @Nullable public T m_141992_(B base) { return type.isInstance(base) ? type.cast(base) : null; }
        };
    }

    @Nullable T m_141992_(B base);
}

/** Stand-in for Minecraft's ClipContext: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** What stops the ray: the plain world has no outline shapes, so every mode stops at blocks with collision (VISUAL/OUTLINE also at any non-air block). */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    /** There is no fluid in the plain world, so every mode ignores fluids. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}

/** Stand-in for Minecraft's EntityDimensions: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        f_20377_ = width;
        f_20378_ = height;
    }

    /**
     * No fixed flag is kept, unlike the game's scalable dimensions.
     */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

    public AABB m_20384_(double x, double y, double z) {
        double r = f_20377_ / 2.0F;
        return new AABB(x - r, y, z - r, x + r, y + f_20378_, z + r);
    }

}

/** Stand-in for Minecraft's Camera: only what this mod uses, plain behaviour. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Follows the client player's eyes when one exists. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot, yRot;

    /** Host: place the camera at the entity's eyes. */
    public void hostFollow(Entity e) {
        if (e == null) return;
        this.position = e.m_146892_();
        this.xRot = e.m_146909_();
        this.yRot = e.m_146908_();
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
}

/** Stand-in for Minecraft's LookControl: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head straight to the wanted point on the next tick. */
public class LookControl {
    protected final Mob f_24937_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0;
        this.m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x; this.f_24942_ = y; this.f_24943_ = z;
        this.lookAtCooldown = 2;
    }

    /** Called by the host's Mob each server tick. */
    public void hostTick() {
        if (this.lookAtCooldown <= 0) return;
        this.lookAtCooldown--;
        Mob mob = this.f_24937_;
        double dx = this.f_24941_ - mob.m_20185_(), dy = this.f_24942_ - mob.m_20188_(), dz = this.f_24943_ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5) mob.f_20885_ = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.m_146926_((float) -(Math.atan2(dy, h) * (180.0 / Math.PI)));
    }
}

/** Stand-in for Minecraft's PathNavigation: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** No pathfinding: heads straight for the target position (or entity) through the mob's move control. */
public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    protected Vec3 target;
    protected Entity targetEntity;
    protected boolean canFloat;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.target = new Vec3(x, y, z);
        this.f_26497_ = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        this.targetEntity = entity;
        return true;
    }

    public void m_26573_() { this.target = null; this.targetEntity = null; }

    public boolean m_26571_() { return this.target == null; }

    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }

    /** How close counts as arrived; ground mobs ignore height. */
    protected double hostRemaining(Vec3 to) {
        double dx = to.f_82479_ - this.f_26494_.m_20185_(), dz = to.f_82481_ - this.f_26494_.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Called by the host's Mob each server tick. */
    public void hostTick() {
        if (this.target == null) return;
        if (this.targetEntity != null) {
            if (this.targetEntity.m_213877_()) { this.m_26573_(); return; }
            this.target = this.targetEntity.m_20182_();
        }
        double reach = Math.max(0.5, this.f_26494_.m_20205_() * 0.5);
        if (this.hostRemaining(this.target) <= reach) { this.m_26573_(); return; }
        this.f_26494_.m_21566_().m_6849_(this.target.f_82479_, this.target.f_82480_, this.target.f_82481_, this.f_26497_);
    }
}

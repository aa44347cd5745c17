/** Stand-in for Minecraft's TargetGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Keeps the mob's target while it lives and stays within follow range; clears it on stop. */
public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected LivingEntity targetMob;

    /** No line-of-sight test in the stand-in, so mustSee is not kept. */
    public TargetGoal(Mob mob, boolean mustSee) { this.f_26135_ = mob; }

    @Override
    public boolean m_8045_() {
        LivingEntity t = this.f_26135_.m_5448_();
        if (t == null) t = this.targetMob;
        if (t == null || !this.hostCanAttack(t)) return false;
        double range = this.m_7623_();
        if (this.f_26135_.m_20280_(t) > range * range) return false;
        if (this.f_26135_.m_5448_() != t) this.f_26135_.m_6710_(t);
        return true;
    }

    /** Stand-in helper: alive, attackable by the mob and not allied to it. */
    protected boolean hostCanAttack(LivingEntity t) {
        return t != this.f_26135_ && t.m_6084_() && this.f_26135_.m_6779_(t) && !this.f_26135_.m_7307_(t);
    }

    protected double m_7623_() { return this.f_26135_.m_21133_(Attributes.f_22277_); }

    @Override public void m_8056_() { }

    @Override
    public void m_8041_() {
        this.f_26135_.m_6710_(null);
        this.targetMob = null;
    }
}

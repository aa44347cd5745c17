/** Stand-in for Minecraft's MeleeAttackGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Moves toward the target and hits it (doHurtTarget) when in reach, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private int ticksUntilNextAttack;

    /**
     * followingTargetEvenIfNotSeen is ignored here. Minecraft uses it to decide whether the goal
     * goes on once the path is done.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob; this.speedModifier = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = this.f_25540_.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override public boolean m_8045_() { return this.m_8036_(); }

    @Override
    public void m_8056_() {
        this.f_25540_.m_21573_().m_5624_(this.f_25540_.m_5448_(), this.speedModifier);
        this.ticksUntilNextAttack = 0;
    }

    @Override public void m_8041_() { this.f_25540_.m_21573_().m_26573_(); }

    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity t = this.f_25540_.m_5448_();
        if (t == null) return;
        this.f_25540_.m_21563_().m_24960_(t, 30.0F, 30.0F);
        this.f_25540_.m_21573_().m_5624_(t, this.speedModifier);
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        double reach = this.f_25540_.m_20205_() * 2.0F * this.f_25540_.m_20205_() * 2.0F + t.m_20205_();
        if (this.f_25540_.m_20280_(t) <= reach && this.ticksUntilNextAttack <= 0) {
            this.ticksUntilNextAttack = 20;
            // There is no arm swing before the hit, unlike Minecraft, which swings the main hand
            // first.
            this.f_25540_.m_7327_(t);
        }
    }
}

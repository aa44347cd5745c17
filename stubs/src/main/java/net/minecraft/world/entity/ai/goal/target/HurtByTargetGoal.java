/** Stand-in for Minecraft's HurtByTargetGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets the mob that last hurt this one, once per hurt. */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = this.f_26135_.m_21188_();
        if (attacker == null || !this.hostCanAttack(attacker)) return false;
        if (this.f_26135_.m_21213_() == this.timestamp) return false;
        // This lacks Minecraft's universalAnger gamerule check, which stops the mob retaliating
        // against a player.
        for (Class<?> c : this.toIgnoreDamage) if (c.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        this.targetMob = this.f_26135_.m_21188_();
        this.f_26135_.m_6710_(this.targetMob);
        this.timestamp = this.f_26135_.m_21213_();
        super.m_8056_();
    }
}

/** Stand-in for Minecraft's NearestAttackableTargetGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Picks the nearest living entity of the class within follow range (matching the test) and sets it as target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable protected LivingEntity f_26050_;
    private final Predicate<LivingEntity> test;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }

    /**
     * mustReach is ignored here, while Minecraft then picks only targets the mob can path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, boolean mustReach) { this(mob, type, 10, mustSee, mustReach, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> test) {
        super(mob, mustSee);
        this.f_26048_ = type; this.f_26049_ = randomInterval; this.test = test;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (this.f_26049_ > 0 && this.f_26135_.m_217043_().m_188503_((this.f_26049_ + 1) / 2) != 0) return false;
        this.m_26073_();
        return this.f_26050_ != null;
    }

    protected void m_26073_() {
        double range = this.m_7623_();
        this.f_26050_ = hostNearest(this.f_26135_, this.f_26048_, range, 4.0, e -> this.hostCanAttack(e) && (this.test == null || this.test.test(e)));
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.f_26050_);
        this.targetMob = this.f_26050_;
        super.m_8056_();
    }
}

/** Stand-in for Minecraft's LookAtPlayerGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then looks at the nearest entity of the given class within range for a couple of seconds. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected Entity f_25513_;
    protected final float f_25514_;
    private int lookTime;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance) { this(mob, type, distance, 0.02F); }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance, float probability) {
        this.f_25512_ = mob; this.f_25517_ = type; this.f_25514_ = distance; this.f_25516_ = probability;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override public boolean m_183429_() { return true; }

    @Override
    public boolean m_8036_() {
        if (this.f_25512_.m_217043_().m_188501_() >= this.f_25516_) return false;
        // The game searches 3 blocks above and below the mob here, not half the look distance.
        if (this.f_25512_.m_5448_() != null) this.f_25513_ = this.f_25512_.m_5448_();
        else this.f_25513_ = hostNearest(this.f_25512_, this.f_25517_, this.f_25514_, this.f_25514_ / 2.0, null);
        return this.f_25513_ != null;
    }

    @Override
    public boolean m_8045_() {
        return this.f_25513_ != null && this.f_25513_.m_6084_() && this.lookTime > 0
                && this.f_25512_.m_20280_(this.f_25513_) <= this.f_25514_ * this.f_25514_;
    }

    @Override public void m_8056_() { this.lookTime = 40 + this.f_25512_.m_217043_().m_188503_(40); }

    @Override public void m_8041_() { this.f_25513_ = null; }

    @Override
    public void m_8037_() {
        if (this.f_25513_ == null || !this.f_25513_.m_6084_()) return;
        this.f_25512_.m_21563_().m_24960_(this.f_25513_, 10.0F, 40.0F);
        this.lookTime--;
    }
}

/** Stand-in for Minecraft's Goal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() { return this.m_8036_(); }

    public boolean m_6767_() { return true; }

    public void m_8056_() { }

    public void m_8041_() { }

    public boolean m_183429_() { return false; }

    public void m_8037_() { }

    public void m_7021_(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }

    public EnumSet<Flag> m_7684_() { return this.flags; }

    /** Stand-in helper: nearest living entity of the class (not the mob, alive, passing the test) within range. */
    protected static <T extends LivingEntity> T hostNearest(Mob mob, Class<T> type, double range, double vertical, Predicate<LivingEntity> test) {
        T best = null;
        double bestDist = range * range;
        for (T e : mob.m_9236_().m_45976_(type, mob.m_20191_().m_82377_(range, vertical, range))) {
            if (e == mob || !e.m_6084_() || (test != null && !test.test(e))) continue;
            double d = mob.m_20280_(e);
            if (d <= bestDist) { best = e; bestDist = d; }
        }
        return best;
    }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}

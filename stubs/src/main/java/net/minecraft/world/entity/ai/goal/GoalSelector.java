/** Stand-in for Minecraft's GoalSelector: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps prioritised goals; a full pass stops goals that can't go on, starts usable ones whose flags are
 *  free (or held by a lower-priority interruptible goal), then ticks the running ones. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private int calls;

    public GoalSelector() { }

    public void m_25352_(int priority, Goal goal) { this.availableGoals.add(new WrappedGoal(priority, goal)); }

    public Set<WrappedGoal> m_148105_() { return this.availableGoals; }

    /** Called by the host's Mob each server tick. As in the game, every other tick is a full pass (stop, start,
     *  tick all running goals); the ticks between only tick running goals that ask for every tick (m_183429_). */
    public void hostTick() {
        if ((this.calls++ & 1) != 0) {
            for (WrappedGoal w : new ArrayList<>(this.availableGoals)) if (w.m_7620_() && w.m_183429_()) w.m_8037_();
            return;
        }
        List<WrappedGoal> snapshot = new ArrayList<>(this.availableGoals);
        for (WrappedGoal w : snapshot) {
            if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        }
        // goals removed from the set (e.g. removeIf on m_148105_) stop and give their flags back
        this.lockedFlags.entrySet().removeIf(e -> {
            WrappedGoal w = e.getValue();
            if (!this.availableGoals.contains(w)) { w.m_8041_(); return true; }
            return !w.m_7620_();
        });
        snapshot = new ArrayList<>(this.availableGoals);
        for (WrappedGoal w : snapshot) {
            if (w.m_7620_() || !this.availableGoals.contains(w)) continue;
            boolean free = true;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = this.lockedFlags.get(f);
                if (holder != null && holder.m_7620_() && !holder.m_26002_(w)) { free = false; break; }
            }
            if (!free || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = this.lockedFlags.get(f);
                if (holder != null) holder.m_8041_();
                this.lockedFlags.put(f, w);
            }
            w.m_8056_();
        }
        for (WrappedGoal w : new ArrayList<>(this.availableGoals)) {
            if (w.m_7620_()) w.m_8037_();
        }
    }
}

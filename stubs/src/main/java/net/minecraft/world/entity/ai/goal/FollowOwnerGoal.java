/** Stand-in for Minecraft's FollowOwnerGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** Walks toward the owner when farther than the start distance, until within the stop distance;
 *  teleports next to the owner when 12 or more blocks away. */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private LivingEntity owner;
    private final double speed;
    private final float startDistance;
    private final float stopDistance;
    private final boolean canFly;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speed, float startDistance, float stopDistance, boolean canFly) {
        this.tamable = tamable; this.speed = speed; this.startDistance = startDistance; this.stopDistance = stopDistance; this.canFly = canFly;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean m_183429_() { return true; }

    @Override
    public boolean m_8036_() {
        LivingEntity o = this.tamable.m_269323_();
        // Unlike Minecraft, this does not rule out an owner who is a spectator.
        if (o == null || !o.m_6084_() || this.tamable.m_21827_()) return false;
        if (this.tamable.m_20280_(o) < this.startDistance * this.startDistance) return false;
        this.owner = o;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return this.owner != null && this.owner.m_6084_() && !this.tamable.m_21573_().m_26571_() && !this.tamable.m_21827_()
                && this.tamable.m_20280_(this.owner) > this.stopDistance * this.stopDistance;
    }

    @Override public void m_8056_() { this.timeToRecalcPath = 0; }

    @Override public void m_8041_() { this.owner = null; this.tamable.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        this.tamable.m_21563_().m_24960_(this.owner, 10.0F, this.tamable.m_8132_());
        if (--this.timeToRecalcPath > 0) return;
        this.timeToRecalcPath = 10;
        if (this.tamable.m_20280_(this.owner) >= 144.0) {
            // This teleports straight to the owner's x+1, z+1, with no check of the spot and no
            // use of canFly. Minecraft instead tries random nearby spots and lands only on safe
            // ground.
            this.tamable.m_7678_(this.owner.m_20185_() + 1.0, this.owner.m_20186_(), this.owner.m_20189_() + 1.0, this.tamable.m_146908_(), this.tamable.m_146909_());
            this.tamable.m_21573_().m_26573_();
        } else {
            this.tamable.m_21573_().m_5624_(this.owner, this.speed);
        }
    }
}

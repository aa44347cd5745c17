/** Stand-in for Minecraft's MoveControl: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks straight toward the wanted position: each tick sets the mob's horizontal motion toward it. */
public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x; this.f_24976_ = y; this.f_24977_ = z; this.f_24978_ = speed;
        this.f_24981_ = Operation.MOVE_TO;
    }

    /** Called by the host's Mob each server tick after navigation. */
    public void hostTick() {
        if (this.f_24981_ != Operation.MOVE_TO) return;
        this.f_24981_ = Operation.WAIT;
        Mob mob = this.f_24974_;
        double dx = this.f_24975_ - mob.m_20185_(), dz = this.f_24977_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        Vec3 motion = mob.m_20184_();
        if (dist < 1.0E-4) { mob.m_20256_(new Vec3(0, motion.f_82480_, 0)); return; }
        double step = Math.min(dist, this.f_24978_ * mob.m_21133_(Attributes.f_22279_));
        mob.m_20256_(new Vec3(dx / dist * step, motion.f_82480_, dz / dist * step));
        hostFace(mob, dx, dz);
    }

    static void hostFace(Mob mob, double dx, double dz) {
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}

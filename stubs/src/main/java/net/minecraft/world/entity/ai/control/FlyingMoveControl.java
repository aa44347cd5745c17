/** Stand-in for Minecraft's FlyingMoveControl: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Flies straight toward the wanted position (all three axes); gravity is off while it moves. */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void hostTick() {
        Mob mob = this.f_24974_;
        if (this.f_24981_ != Operation.MOVE_TO) {
            if (!this.hoversInPlace) mob.m_20242_(false);
            return;
        }
        this.f_24981_ = Operation.WAIT;
        mob.m_20242_(true);
        // Sets velocity at the target, capped at the distance, while Minecraft sets speed and
        // vertical input and limits pitch turns by maxTurn, which is unused here.
        double dx = this.f_24975_ - mob.m_20185_(), dy = this.f_24976_ - mob.m_20186_(), dz = this.f_24977_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 1.0E-4) { mob.m_20256_(Vec3.f_82478_); return; }
        double speed = mob.m_20096_() ? mob.m_21133_(Attributes.f_22279_) : mob.m_21133_(Attributes.f_22280_);
        double step = Math.min(dist, this.f_24978_ * speed);
        mob.m_20256_(new Vec3(dx / dist * step, dy / dist * step, dz / dist * step));
        if (dx * dx + dz * dz > 1.0E-6) hostFace(mob, dx, dz);
    }
}

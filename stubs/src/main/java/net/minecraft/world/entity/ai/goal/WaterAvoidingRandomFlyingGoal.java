/** Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Flies to a random spot within 10 blocks, 0 to 6 blocks above the ground below the mob. */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speed) { super(mob, speed); }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        RandomSource r = this.f_25725_.m_217043_();
        double x = this.f_25725_.m_20185_() + r.m_188503_(21) - 10, z = this.f_25725_.m_20189_() + r.m_188503_(21) - 10;
        int ground = this.f_25725_.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        double y = Math.max(this.f_25725_.m_20186_() - 3 + r.m_188503_(7), ground + r.m_188503_(7));
        return new Vec3(x, y, z);
    }
}

/** Stand-in for Minecraft's FlyingPathNavigation: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Straight flight to the target; arrival counts height too. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void m_26440_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    @Override
    protected double hostRemaining(Vec3 to) { return Math.sqrt(this.f_26494_.m_20275_(to.f_82479_, to.f_82480_, to.f_82481_)); }
}

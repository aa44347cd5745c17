/** Stand-in for Minecraft's Sensing: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /** Plain line of sight: same level, alive, and within 128 blocks (no block checks). */
    public boolean m_148306_(Entity target) {
        return target.m_9236_() == mob.m_9236_() && !target.m_213877_() && mob.m_20280_(target) < 128.0 * 128.0;
    }
}

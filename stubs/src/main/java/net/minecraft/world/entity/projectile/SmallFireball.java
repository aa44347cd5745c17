/** Stand-in for Minecraft's SmallFireball: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Hitting an entity sets it on fire for 5 seconds and deals 5 fireball damage; any hit removes it. */
public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }

    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.f_20527_, shooter, dx, dy, dz, level);
    }

    public SmallFireball(Level level, double x, double y, double z, double dx, double dy, double dz) {
        super(EntityType.f_20527_, x, y, z, dx, dy, dz, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (this.m_9236_().f_46443_) return;
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        int fire = target.m_20094_();
        target.m_20254_(5);
        // Minecraft also applies the owner's enchantment damage effects after a successful hit;
        // this stub does not.
        if (!target.m_6469_(this.m_269291_().m_269390_(this, owner), 5.0F)) target.m_7311_(fire);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Block hits light no fire here; Minecraft's small fireball sets fire on the struck face
        // when mob griefing is on or no mob owns it.
        if (!this.m_9236_().f_46443_) this.m_146870_();
    }

    @Override public boolean m_6087_() { return false; }
}

/** Stand-in for Minecraft's AbstractHurtingProjectile: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Flies straight: each tick it moves by its motion (see Projectile.hostMoveAndHit), then the motion
 *  gains the power and is scaled by the inertia 0.95. */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, double dx, double dy, double dz, Level level) {
        this(type, level);
        this.m_7678_(x, y, z, this.m_146908_(), this.m_146909_());
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len != 0.0) { this.f_36813_ = dx / len * 0.1; this.f_36814_ = dy / len * 0.1; this.f_36815_ = dz / len * 0.1; }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), dx, dy, dz, level);
        this.m_5602_(shooter);
        this.m_146922_(shooter.m_146908_());
        this.m_146926_(shooter.m_146909_());
    }

    @Override protected void m_8097_() { }

    protected boolean m_5931_() { return true; }

    protected ParticleOptions m_5967_() { return ParticleTypes.f_123762_; }

    protected float m_6884_() { return 0.95F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) return;
        if (this.m_5931_()) this.m_20254_(1);
        this.hostMoveAndHit();
        // Inertia stays at m_6884_ even in water, where Minecraft uses 0.8 and spawns bubbles, and
        // the trail particle from m_5967_ is never drawn.
        float inertia = this.m_6884_();
        this.m_20256_(this.m_20184_().m_82520_(this.f_36813_, this.f_36814_, this.f_36815_).m_82490_(inertia));
    }

    @Override public boolean m_6087_() { return true; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("PowerX", this.f_36813_);
        tag.m_128347_("PowerY", this.f_36814_);
        tag.m_128347_("PowerZ", this.f_36815_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36813_ = tag.m_128459_("PowerX");
        this.f_36814_ = tag.m_128459_("PowerY");
        this.f_36815_ = tag.m_128459_("PowerZ");
    }
}

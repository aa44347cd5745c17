/** Stand-in for Minecraft's ThrownPotion: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** On impact (server) gives the potion's effects to living entities within 4 blocks, duration scaled
 *  down linearly with distance, then is removed. */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity shooter) { super(EntityType.f_20486_, shooter, level); }

    public ThrownPotion(Level level, double x, double y, double z) { super(EntityType.f_20486_, x, y, z, level); }

    @Override protected Item m_7881_() { return Items.f_42736_; }

    @Override protected float m_7139_() { return 0.05F; }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_().f_46443_) return;
        Vec3 at = result.m_82450_();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, new AABB(at, at).m_82377_(4.0, 2.0, 4.0))) {
            double d = at.m_82557_(e.m_20182_());
            // The entity struck directly also loses strength with distance here; Minecraft gives
            // it full strength.
            if (d >= 16.0 || !e.m_5801_()) continue;
            double strength = 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance inst : PotionUtils.m_43547_(this.m_7846_())) {
                int duration = (int) (strength * inst.m_19557_() + 0.5);
                // Instant effects are added here as timed effects or dropped by the 20-tick cut;
                // Minecraft applies them at once, scaled by strength.
                if (duration > 20) e.m_147207_(new MobEffectInstance(inst.m_19544_(), duration, inst.m_19564_(), inst.m_19571_(), inst.m_19572_()), this.m_19749_());
            }
        }
        this.m_146870_();
    }
}

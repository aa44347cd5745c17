/** Stand-in for Minecraft's Creeper: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Fuse: each tick the swell moves by the swell direction (before the AI runs); at 30 it bursts
 *  (damage to living entities within 3 blocks, then removed). The swell goal sets the direction to 1
 *  while the target is within 3 blocks, else -1. */
public class Creeper extends Monster {
    private int swell;
    private int swellDir = -1;
    private final int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_32318_() { return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25); }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SwellGoal());
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    public void m_32283_(int dir) { this.swellDir = dir; }

    @Override
    public void m_8119_() {
        if (this.m_6084_()) {
            this.swell = Math.max(0, this.swell + this.swellDir);
            if (this.swell >= this.maxSwell && !this.m_9236_().f_46443_) {
                this.swell = this.maxSwell;
                // Minecraft's Creeper makes a real explosion whose damage falls off with distance,
                // which can break blocks and is larger when charged; this stub deals a flat 12
                // damage.
                for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, new AABB(this.m_20183_()).m_82400_(3.0))) {
                    if (e != this) e.m_6469_(this.m_269291_().m_269264_(), 12.0F);
                }
                this.m_146870_();
            }
        }
        super.m_8119_();
    }

    private final class SwellGoal extends Goal {
        SwellGoal() { this.m_7021_(java.util.EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = Creeper.this.m_5448_();
            return Creeper.this.swellDir > 0 || t != null && Creeper.this.m_20280_(t) < 9.0;
        }

        @Override public void m_8056_() { Creeper.this.m_21573_().m_26573_(); }

        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = Creeper.this.m_5448_();
            // Minecraft's Creeper keeps swelling out to 7 blocks while it can see the target; here
            // swelling stops beyond 3 blocks and sight is not checked.
            Creeper.this.m_32283_(t != null && t.m_6084_() && Creeper.this.m_20280_(t) <= 9.0 ? 1 : -1);
        }
    }
}

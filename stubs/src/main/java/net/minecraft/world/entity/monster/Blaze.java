/** Stand-in for Minecraft's Blaze: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;

public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_32238_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22281_, 6.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(4, new BlazeAttackGoal(this));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Shoots a small fireball at the target every 60 ticks while it is within follow range. */
    static class BlazeAttackGoal extends Goal {
        private final Blaze blaze;
        private int attackTime;

        BlazeAttackGoal(Blaze blaze) { this.blaze = blaze; this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = this.blaze.m_5448_();
            return t != null && t.m_6084_();
        }

        @Override public boolean m_183429_() { return true; }

        /**
         * Minecraft's Blaze charges, fires bursts of three spread fireballs, checks line of sight
         * and hits in melee up close; this one fires one aimed fireball every 60 ticks.
         */
        @Override
        public void m_8037_() {
            LivingEntity t = this.blaze.m_5448_();
            if (t == null) return;
            this.blaze.m_21563_().m_24960_(t, 10.0F, 10.0F);
            if (--this.attackTime > 0) return;
            this.attackTime = 60;
            double range = this.blaze.m_21133_(Attributes.f_22277_);
            if (this.blaze.m_20280_(t) > range * range) return;
            double dx = t.m_20185_() - this.blaze.m_20185_(), dy = t.m_20227_(0.5) - this.blaze.m_20227_(0.5), dz = t.m_20189_() - this.blaze.m_20189_();
            SmallFireball ball = new SmallFireball(this.blaze.m_9236_(), this.blaze, dx, dy, dz);
            ball.m_6034_(ball.m_20185_(), this.blaze.m_20227_(0.5) + 0.5, ball.m_20189_());
            this.blaze.m_9236_().m_7967_(ball);
        }
    }
}

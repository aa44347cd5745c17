/** Stand-in for Minecraft's Slime: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Size (1, 2 or 4 when spawned) sets health, speed and contact damage; no splitting on death here. */
public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        this.f_21364_ = 1;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SlimeAttackGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void m_7839_(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        this.m_21051_(Attributes.f_22276_).m_22100_(this.size * this.size);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.2 + 0.1 * this.size);
        this.m_21051_(Attributes.f_22281_).m_22100_(this.size);
        if (resetHealth) this.m_21153_(this.m_21233_());
        this.f_21364_ = this.size;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // Sizes 1, 2 and 4 are equally likely here; Minecraft's Slime can also raise the size by
        // one step, with a chance scaled by the regional difficulty.
        this.m_7839_(1 << this.m_217043_().m_188503_(3), true);
        return super.m_6518_(level, difficulty, spawnType, groupData, tag);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Size", this.size - 1);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.m_7839_(tag.m_128451_("Size") + 1, false);
    }

    /** Hops straight at the target and hurts it on contact, at most once every 20 ticks. */
    static class SlimeAttackGoal extends Goal {
        private final Slime slime;
        private int cooldown;

        SlimeAttackGoal(Slime slime) { this.slime = slime; this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = this.slime.m_5448_();
            return t != null && t.m_6084_();
        }

        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = this.slime.m_5448_();
            if (t == null) return;
            this.slime.m_21563_().m_24960_(t, 10.0F, 10.0F);
            this.slime.m_21566_().m_6849_(t.m_20185_(), t.m_20186_(), t.m_20189_(), 1.0);
            if (this.cooldown > 0) this.cooldown--;
            else if (this.slime.m_20191_().m_82400_(0.2).m_82381_(t.m_20191_())) {
                this.cooldown = 20;
                // Hurts the target even at size 1; in Minecraft the smallest slimes deal no
                // damage, and contact damage comes from touching rather than from a goal.
                this.slime.m_7327_(t);
            }
        }
    }
}

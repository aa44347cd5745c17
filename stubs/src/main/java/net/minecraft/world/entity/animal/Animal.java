/** Stand-in for Minecraft's Animal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Feeding its food puts an adult in love for 600 ticks; the offspring is a fresh entity of the same type. */
public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_6898_(ItemStack stack) { return stack.m_150930_(Items.f_42405_); }

    public boolean m_5957_() { return this.inLove <= 0; }

    /**
     * This only starts the timer. Minecraft also records the player as the cause and broadcasts
     * the heart event.
     */
    public void m_27595_(@Nullable Player player) { this.inLove = 600; }

    public boolean m_27593_() { return this.inLove > 0; }

    public boolean m_7848_(Animal other) {
        return other != this && other.getClass() == this.getClass() && this.m_27593_() && other.m_27593_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // This lacks Minecraft's reset of the love timer whenever age is not zero.
        if (this.inLove > 0) this.inLove--;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Food given to a baby is ignored, where Minecraft uses it up to speed the baby's growth.
        if (this.m_6898_(stack) && this.m_146764_() == 0 && this.m_5957_()) {
            if (!this.m_9236_().f_46443_) {
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                this.m_27595_(player);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Stand-in helper: the wander-and-look goals the plain vanilla animals register. */
    protected void hostPassiveGoals(double speed) {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, speed));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return this.m_6095_().m_20615_(level) instanceof AgeableMob child ? child : null;
    }
}

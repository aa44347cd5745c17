/** Stand-in for Minecraft's Llama: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse {
    public Llama(EntityType<? extends Llama> type, Level level) { super(type, level); }

    /**
     * These values are fixed here, while Minecraft's Llama rolls health and strength for each
     * llama.
     */
    public static AttributeSupplier.Builder m_30824_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 22.0).m_22268_(Attributes.f_22279_, 0.175).m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected void m_8099_() { this.hostPassiveGoals(0.7); }
}

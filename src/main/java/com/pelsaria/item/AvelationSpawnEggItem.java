/*
 * A spawn-egg variant that places an Avelation itself instead of using the LunarSpawnEggItem
 * behaviour. It refuses unless the configured type is ModEntities.AVELATION, and it consumes one
 * item only after the entity is added.
 */
package com.pelsaria.item;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Avelation spawn item. It only places Avelation and fails if configured
 *  with any other entity type. */
public final class AvelationSpawnEggItem extends LunarSpawnEggItem {
    /**
     * A separate copy of the same supplier passed to super, used here for the type check in
     * m_6225_.
     */
    private final Supplier<? extends EntityType<? extends Mob>> avelationType;

    public AvelationSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> avelationType, Properties properties) {
        super(avelationType, properties);
        this.avelationType = avelationType;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Where the level is not a ServerLevel, it returns SUCCESS without spawning anything.
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        // If the clicked block's shape is empty, the spawn happens in it; otherwise the spawn
        // moves one block out along the clicked face.
        BlockPos spawnPos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_()
                ? clicked : clicked.m_121945_(face);
        EntityType<? extends Mob> configured = this.avelationType.get();
        // Any other configured type fails here, before an entity is built or an item is used.
        if (configured != ModEntities.AVELATION.get()) return InteractionResult.FAIL;
        Avelation avelation = new Avelation(ModEntities.AVELATION.get(), level);
        float rotation = context.m_43723_() == null ? 0.0F : context.m_43723_().m_146908_();
        // Centred on X and Z; for example, block (10, 64, -3) gives (10.5, 64.0, -2.5), with yaw
        // taken from the player or 0 when there is none.
        avelation.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, rotation, 0.0F);
        avelation.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWN_EGG, null, null);
        // A custom name on the stack is carried over to the entity.
        if (context.m_43722_().m_41788_()) {
            avelation.m_6593_(context.m_43722_().m_41786_());
        }
        // If m_7967_ rejects the entity, this fails and the stack is left untouched.
        if (!level.m_7967_(avelation)) return InteractionResult.FAIL;
        // One item is used unless a player is present whose m_150110_ flag f_35937_ is set; a use
        // with no player consumes it.
        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}

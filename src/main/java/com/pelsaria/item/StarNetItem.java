/*
 * A net item that captures a Mob into its stack tag and releases it onto a block later, with an
 * enchanted variant that relaxes capture rules. Capture saves the mob with m_20223_ and drops its
 * UUID. It stores the result under CapturedEntity and the display name under CapturedName, then
 * removes the mob. isFull tests for CapturedEntity and decides the foil, the occupied refusal and
 * whether release can run. Release rebuilds the entity beside the clicked face, checks room and
 * adds it, clearing both keys only on success.
 */
package com.pelsaria.item;

import com.pelsaria.entity.LunarTaming;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.Tags;

public class StarNetItem extends Item {
    /**
     * The presence of this key alone marks the net as full.
     */
    private static final String TAG_ENTITY = "CapturedEntity";
    /**
     * This key is read only for the holding tooltip line.
     */
    private static final String TAG_NAME = "CapturedName";
    /**
     * Lets boss captures through when they are tamed and lifts the hostile ban; it also forces the
     * foil.
     */
    private final boolean enchanted;

    public StarNetItem(Properties properties, boolean enchanted) {
        super(properties);
        this.enchanted = enchanted;
    }

    /**
     * A stack with no tag counts as empty.
     */
    public static boolean isFull(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_ENTITY);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return enchanted || isFull(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Non-Mob targets pass so other interactions can handle them.
        if (!(target instanceof Mob mob)) return InteractionResult.PASS;
        // When f_46443_ is true, only m_19078_(true) is returned and nothing is captured.
        if (player.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        // A net holds one mob; a second capture is refused until release clears the key.
        if (isFull(stack)) {
            tell(player, "item.pelsaria.star_net.occupied");
            return InteractionResult.FAIL;
        }

        // A boss needs an enchanted net and a tamed mob. A non-boss hostile needs an enchanted
        // net. Any other mob can go in either net.
        boolean boss = hasBossBar(mob);
        if (boss) {
            if (!enchanted) {
                tell(player, "item.pelsaria.star_net.boss");
                return InteractionResult.FAIL;
            }
            if (!isTamedByAnySystem(mob)) {
                tell(player, "item.pelsaria.enchanted_star_net.boss");
                return InteractionResult.FAIL;
            }
        } else if (!enchanted && isHostile(mob)) {
            tell(player, "item.pelsaria.star_net.hostile");
            return InteractionResult.FAIL;
        }

        CompoundTag entityTag = new CompoundTag();
        // When m_20223_ returns false nothing is written to the stack and the mob stays.
        if (!mob.m_20223_(entityTag)) {
            tell(player, "item.pelsaria.star_net.failed");
            return InteractionResult.FAIL;
        }
        // Removing UUID keeps the rebuilt entity from reading this mob's id back from the tag.
        entityTag.m_128473_("UUID");

        CompoundTag stackTag = stack.m_41784_();
        stackTag.m_128365_(TAG_ENTITY, entityTag);
        stackTag.m_128359_(TAG_NAME, mob.m_5446_().getString());

        // The enchanted net plays the same sound at a higher pitch, 1.55 instead of 1.3.
        if (mob.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_184215_,
                    SoundSource.PLAYERS, 0.9F, enchanted ? 1.55F : 1.3F);
        }
        // The mob is removed only after its data is on the stack.
        mob.m_146870_();
        return InteractionResult.CONSUME;
    }

    private static boolean isHostile(Mob mob) {
        // Either test suffices, e.g. a MONSTER-category mob that does not implement Enemy is still
        // hostile.
        return mob instanceof Enemy || mob.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    /**
     * Checks tamed state through LunarTaming, the ownership interface and reflective
     * tame/owner accessors before falling back to NBT markers.
     */
    private static boolean isTamedByAnySystem(Mob mob) {
        if (LunarTaming.isTamed(mob)) return true;
        // A LinkageError from m_21805_ is swallowed so the reflective and NBT checks still run.
        if (mob instanceof OwnableEntity ownable) {
            try {
                if (ownable.m_21805_() != null) return true;
            } catch (LinkageError ignored) {
            }
        }
        // Only a Boolean TRUE counts; a missing method or non-boolean result falls through.
        for (String name : new String[] {"isTame", "isTamed"}) {
            if (Boolean.TRUE.equals(invokeBooleanAccessor(mob, name))) return true;
        }
        for (String name : new String[] {"getOwnerUUID", "getOwnerId", "getOwner"}) {
            if (isMeaningfulOwnerValue(invokeAccessor(mob, name))) return true;
        }
        // Last resort: the mob's saved data is written into a fresh tag and searched for tame
        // flags and owner keys.
        CompoundTag tag = new CompoundTag();
        mob.m_20240_(tag);
        // Because && binds tighter than ||, each Most/Least pair counts only when both halves
        // exist.
        return tag.m_128471_("Tame") || tag.m_128471_("Tamed") || tag.m_128471_("IsTamed")
                || hasOwnerTag(tag, "Owner") || hasOwnerTag(tag, "OwnerUUID")
                || hasOwnerTag(tag, "OwnerId") || hasOwnerTag(tag, "TameOwner")
                || tag.m_128441_("OwnerUUIDMost") && tag.m_128441_("OwnerUUIDLeast")
                || tag.m_128441_("OwnerMost") && tag.m_128441_("OwnerLeast");
    }

    private static boolean hasOwnerTag(CompoundTag tag, String key) {
        // Counts when m_128403_ is true for the key, or when the key exists with a non-blank
        // string value.
        return tag.m_128403_(key) || tag.m_128441_(key) && !tag.m_128461_(key).isBlank();
    }

    /**
     * An empty Optional, 0L and a blank string give false; a UUID, an Entity or Optional.of(uuid)
     * gives true.
     */
    private static boolean isMeaningfulOwnerValue(@Nullable Object value) {
        if (value == null) return false;
        if (value instanceof Optional<?> optional) return optional.isPresent() && isMeaningfulOwnerValue(optional.get());
        if (value instanceof UUID) return true;
        if (value instanceof Entity) return true;
        if (value instanceof CharSequence text) return !text.toString().isBlank();
        if (value instanceof Number number) return number.longValue() != 0L;
        if (value instanceof Boolean flag) return flag;
        // For other types, a public isPresent method decides. A non-Boolean result counts as an
        // owner.
        try {
            Method isPresent = value.getClass().getMethod("isPresent");
            Object present = isPresent.invoke(value);
            return !(present instanceof Boolean flag) || flag;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Any other non-null holder counts as an owner.
            return true;
        }
    }

    @Nullable
    private static Boolean invokeBooleanAccessor(Mob mob, String name) {
        Object value = invokeAccessor(mob, name);
        // Results that are not Boolean, including a null from a missing method, become null.
        return value instanceof Boolean flag ? flag : null;
    }

    @Nullable
    private static Object invokeAccessor(Mob mob, String name) {
        // Walks from the runtime class up through superclasses while they are still Entity types;
        // the first class declaring a no-arg method of that name wins.
        for (Class<?> type = mob.getClass(); type != null && Entity.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                if (method.getParameterCount() != 0) continue;
                // Private and protected accessors are opened. If the call throws, the search moves
                // on and may invoke a superclass version instead.
                method.setAccessible(true);
                return method.invoke(mob);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Keep searching the superclasses up to Entity.
            }
        }
        return null;
    }

    private static boolean hasBossBar(Mob mob) {
        // The Forge BOSSES entity-type tag decides first.
        if (mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) return true;
        // Any declared field, static or not, whose type is BossEvent or a subtype anywhere in the
        // hierarchy marks the mob as a boss.
        for (Class<?> type = mob.getClass(); type != null && Entity.class.isAssignableFrom(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (BossEvent.class.isAssignableFrom(field.getType())) return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        // An empty net or a missing player passes, leaving the block interaction to others.
        if (player == null || !isFull(stack)) return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel) {
            CompoundTag stackTag = stack.m_41784_();
            // Loading works on the result of m_6426_, and the stack keys are removed only at the
            // end.
            CompoundTag entityTag = stackTag.m_128469_(TAG_ENTITY).m_6426_();
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // The callback centers the entity on the block (x+0.5, z+0.5) at the block's floor and
            // keeps its stored yaw and pitch.
            Entity entity = EntityType.m_20645_(entityTag, serverLevel, released -> {
                released.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, released.m_146908_(),
                        released.m_146909_());
                return released;
            });
            // A null from m_20645_ refuses without touching the stored capture.
            if (entity == null) {
                tell(player, "item.pelsaria.star_net.failed");
                return InteractionResult.FAIL;
            }
            // With no room, the rebuilt entity is discarded and the capture stays on the stack.
            if (!serverLevel.m_45756_(entity, entity.m_20191_())) {
                tell(player, "item.pelsaria.star_net.no_room");
                entity.m_146870_();
                return InteractionResult.FAIL;
            }
            // If m_8860_ rejects the entity it is discarded, and the net still holds the capture.
            if (!serverLevel.m_8860_(entity)) {
                tell(player, "item.pelsaria.star_net.failed");
                entity.m_146870_();
                return InteractionResult.FAIL;
            }
            // Both keys are cleared only after a successful add, so isFull turns false only here.
            stackTag.m_128473_(TAG_ENTITY);
            stackTag.m_128473_(TAG_NAME);
            serverLevel.m_5594_(null, pos, SoundEvents.f_184214_, SoundSource.PLAYERS, 0.9F,
                    enchanted ? 1.35F : 1.1F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        // Only a full net shows the holding line, using the stored name.
        if (isFull(stack)) {
            tooltip.add(Component.m_237110_("item.pelsaria.star_net.holding", stack.m_41784_().m_128461_(TAG_NAME))
                    .m_130940_(ChatFormatting.AQUA));
        }
        // The two tooltip line pairs describe the variant's own rules: the enchanted pair covers
        // bosses, the plain pair covers hostiles.
        if (enchanted) {
            tooltip.add(Component.m_237115_("item.pelsaria.enchanted_star_net.tooltip")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237115_("item.pelsaria.enchanted_star_net.tooltip_boss")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.m_237115_("item.pelsaria.star_net.tooltip")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.pelsaria.star_net.tooltip_hostile")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Sends the translation key in gray with the flag set to true; used for every refusal.
     */
    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }
}

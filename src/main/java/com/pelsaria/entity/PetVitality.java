/*
 * Adds a bonus to the attribute Attributes.f_22276_ of owned living entities and saves it under
 * SAVE_TAG. The bonus is kept as one additive AttributeModifier with a fixed UUID, and that
 * modifier on the attribute instance is the only state shared between the methods. addOneHeartseed
 * finds the owner through getTameOwnerUUID and compares it with the player's m_20148_. It then
 * raises the modifier by HEALTH_PER_HEARTSEED through getBonus and setBonus. writePetSaveData and
 * readPetSaveData copy the amount to and from a CompoundTag so it can be restored later.
 */
package com.pelsaria.entity;

import com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;

public final class PetVitality {

    public static final double HEALTH_PER_HEARTSEED = 5.0;
    public static final String SAVE_TAG = "PelsaRiaPetVitalityBonus";

    /**
     * setBonus removes any modifier with this id before adding one, so repeated calls replace the
     * amount and never stack it.
     */
    private static final UUID MAX_HEALTH_MODIFIER_ID =
            UUID.fromString("4d6e7c43-91f8-4ddd-a2c6-54f6a5e17695");
    private static final String MAX_HEALTH_MODIFIER_NAME = "PelsaRia pet vitality";

    private PetVitality() {}

    public enum UseResult {
        SUCCESS,
        NOT_TAMED,
        NOT_OWNER,
        NO_MAX_HEALTH
    }

    /**
     * The checks run in the order tamed, owner, attribute, so a target with no owner reports
     * NOT_TAMED even if it also lacks the attribute.
     */
    public static UseResult addOneHeartseed(LivingEntity target, Player player) {
        UUID ownerId = getTameOwnerUUID(target);
        if (ownerId == null) {
            return UseResult.NOT_TAMED;
        }
        if (!ownerId.equals(player.m_20148_())) {
            return UseResult.NOT_OWNER;
        }

        AttributeInstance maxHealth = target.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return UseResult.NO_MAX_HEALTH;
        }

        // The heal uses the measured rise in m_21233_ across setBonus and is capped at the new
        // m_21233_; for example, m_21233_ going from 20 to 25 with m_21223_ at 12 sets it to 17.
        float beforeMax = target.m_21233_();
        setBonus(target, Math.max(0.0, getBonus(target)) + HEALTH_PER_HEARTSEED);
        float gained = Math.max(0.0F, target.m_21233_() - beforeMax);
        if (gained > 0.0F) {
            target.m_21153_(Math.min(target.m_21233_(), target.m_21223_() + gained));
        }
        return UseResult.SUCCESS;
    }

    public static double getBonus(LivingEntity entity) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return 0.0;
        }
        AttributeModifier modifier = maxHealth.m_22111_(MAX_HEALTH_MODIFIER_ID);
        // The amount is clamped to 0, so a negative modifier amount under this id never reads as a
        // negative bonus.
        return modifier == null ? 0.0 : Math.max(0.0, modifier.m_22218_());
    }

    public static void setBonus(LivingEntity entity, double amount) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }

        AttributeModifier existing = maxHealth.m_22111_(MAX_HEALTH_MODIFIER_ID);
        if (existing != null) {
            maxHealth.m_22130_(existing);
        }

        // An amount of 0 or less only removes the old modifier and adds nothing.
        if (amount > 0.0) {
            maxHealth.m_22125_(new AttributeModifier(
                    MAX_HEALTH_MODIFIER_ID,
                    MAX_HEALTH_MODIFIER_NAME,
                    amount,
                    AttributeModifier.Operation.ADDITION));
        }

        // When the bonus drops, m_21223_ is clamped down so it never stays above m_21233_.
        if (entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }

    public static void writePetSaveData(LivingEntity entity, CompoundTag tag) {
        double bonus = getBonus(entity);
        // A zero bonus deletes the key instead of writing 0, so a later readPetSaveData makes no
        // setBonus call for that entity.
        if (bonus > 0.0) {
            tag.m_128347_(SAVE_TAG, bonus);
        } else {
            tag.m_128473_(SAVE_TAG);
        }
    }

    public static void readPetSaveData(LivingEntity entity, CompoundTag tag) {
        // If the key is absent, any existing modifier is left as it is; a negative stored value is
        // raised to 0, which removes the modifier.
        if (tag.m_128441_(SAVE_TAG)) {
            setBonus(entity, Math.max(0.0, tag.m_128459_(SAVE_TAG)));
        }
    }

    /**
     * Returns the first match in this order; a type whose tame check fails falls through to the
     * later checks, and the OwnableEntity branch returns m_21805_ with no tame check.
     */
    @Nullable
    public static UUID getTameOwnerUUID(LivingEntity target) {
        if (target instanceof LunarMob && target instanceof Mob mob) {
            if (LunarTaming.isTamed(mob)) {
                return LunarTaming.getOwnerUUID(mob);
            }
        }
        if (target instanceof TamableAnimal tamable && tamable.m_21824_()) {
            return tamable.m_21805_();
        }
        if (target instanceof AbstractHorse horse && horse.m_30614_()) {
            return horse.m_21805_();
        }
        if (target instanceof ModifedToBeTameable modified && modified.isTame()) {
            return modified.getTameOwnerUUID();
        }
        if (target instanceof OwnableEntity ownable) {
            return ownable.m_21805_();
        }
        return null;
    }
}

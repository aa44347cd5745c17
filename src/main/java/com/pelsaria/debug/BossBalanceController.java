/*
 * Stores per-entity boss tuning in a compound under the PelsaRiaBossBalance key of the entity's
 * persistent data. Global fields and per-attack damage and cooldown multipliers return neutral
 * defaults when absent and are clamped when written. applyStats turns the HP, speed and armor
 * fields into attribute modifiers with fixed UUIDs. damage and cooldown scale values supplied by
 * attack code, with attackSlot remapping internal attack ids first. supports limits damage,
 * cooldown, applyStats and ensureApplied to four boss types; snapshot exports the current tuning
 * as JSON.
 */
package com.pelsaria.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Runtime boss-balance controller that stores per-entity tuning in the entity's persistent data.
 */
public final class BossBalanceController {
    private static final String ROOT = "PelsaRiaBossBalance";
    /**
     * Fixed UUIDs let rebuildModifier remove the previous modifier before adding a new one, so
     * each attribute carries at most one balance modifier.
     */
    private static final UUID HP_UUID = UUID.fromString("85af2589-bf6f-43ef-bf94-14fa724d934a");
    private static final UUID SPEED_UUID = UUID.fromString("9ce4bf52-75fc-45b2-ad7e-3bc3670a2057");
    private static final UUID ARMOR_UUID = UUID.fromString("edc6411b-7411-40a6-bd5b-b52536383cff");

    /**
     * Field ids for global and setGlobal. global returns 1.0 for any other id, and setGlobal
     * ignores it.
     */
    public static final int GLOBAL_HP = 0;
    public static final int GLOBAL_SPEED = 1;
    public static final int GLOBAL_ARMOR = 2;
    public static final int GLOBAL_DAMAGE = 3;
    public static final int GLOBAL_COOLDOWN = 4;

    /**
     * Field ids for setAttack. Any other value writes nothing.
     */
    public static final int ATTACK_DAMAGE = 0;
    public static final int ATTACK_COOLDOWN = 1;

    private BossBalanceController() {
    }

    public static boolean supports(LivingEntity entity) {
        return entity instanceof Avelation
                || entity instanceof Pryzene
                || entity instanceof TwilightSoothsayer
                || entity instanceof Vampire;
    }

    /**
     * Number of per-attack slots, numbered from 1. setAttack and snapshot only use ids 1 through
     * this count, and unsupported entities get 0.
     */
    public static int attackCount(LivingEntity entity) {
        if (entity instanceof Avelation) {
            return 9;
        }
        if (entity instanceof Pryzene) {
            return 8;
        }
        if (entity instanceof TwilightSoothsayer) {
            return 6;
        }
        if (entity instanceof Vampire) {
            return 4;
        }
        return 0;
    }

    public static int attackSlot(LivingEntity entity, int internalAttackId) {
        if (entity instanceof Pryzene) {
            // Pryzene's internal attack ids 6-8 map to different balance slots.
            return switch (internalAttackId) {
                case 6 -> 7;
                case 7 -> 8;
                case 8 -> 6;
                default -> internalAttackId;
            };
        }
        return internalAttackId;
    }


    private static CompoundTag root(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Tag type 10 is a compound. A missing key, or one of another type, is replaced with an
        // empty compound, so even reads create the key.
        if (!data.m_128425_(ROOT, 10)) {
            data.m_128365_(ROOT, new CompoundTag());
        }
        return data.m_128469_(ROOT);
    }

    private static String attackKey(int attackId, String suffix) {
        // Ids below 1 become 1. For example, attackKey(0, "damage_mult") gives
        // "attack_1_damage_mult", so resetAttack with 0 clears attack 1.
        return "attack_" + Math.max(1, attackId) + "_" + suffix;
    }

    public static float global(LivingEntity entity, int field) {
        CompoundTag tag = root(entity);
        return switch (field) {
            // Absent keys give 1.0 for the multipliers and 0.0 for the additive armor bonus.
            case GLOBAL_HP -> tag.m_128441_("hp_mult") ? tag.m_128457_("hp_mult") : 1.0F;
            case GLOBAL_SPEED -> tag.m_128441_("speed_mult") ? tag.m_128457_("speed_mult") : 1.0F;
            case GLOBAL_ARMOR -> tag.m_128441_("armor_bonus") ? tag.m_128457_("armor_bonus") : 0.0F;
            case GLOBAL_DAMAGE -> tag.m_128441_("damage_mult") ? tag.m_128457_("damage_mult") : 1.0F;
            case GLOBAL_COOLDOWN -> tag.m_128441_("cooldown_mult") ? tag.m_128457_("cooldown_mult") : 1.0F;
            default -> 1.0F;
        };
    }

    public static void setGlobal(LivingEntity entity, int field, float value) {
        CompoundTag tag = root(entity);
        switch (field) {
            // Example: a requested HP multiplier of 10 is stored as 6.0, and 0 is stored as 0.1.
            case GLOBAL_HP -> tag.m_128350_("hp_mult", Mth.m_14036_(value, 0.1F, 6.0F));
            case GLOBAL_SPEED -> tag.m_128350_("speed_mult", Mth.m_14036_(value, 0.1F, 3.0F));
            case GLOBAL_ARMOR -> tag.m_128350_("armor_bonus", Mth.m_14036_(value, -40.0F, 60.0F));
            case GLOBAL_DAMAGE -> tag.m_128350_("damage_mult", Mth.m_14036_(value, 0.0F, 6.0F));
            case GLOBAL_COOLDOWN -> tag.m_128350_("cooldown_mult", Mth.m_14036_(value, 0.05F, 6.0F));
            default -> {
                return;
            }
        }
        // Reapplies the modifiers and keeps the current-to-max health ratio. This also runs for
        // the damage and cooldown fields, which have no modifier.
        applyStats(entity, true);
    }

    public static float attackDamageMultiplier(LivingEntity entity, int attackId) {
        CompoundTag tag = root(entity);
        String key = attackKey(attackId, "damage_mult");
        return tag.m_128441_(key) ? tag.m_128457_(key) : 1.0F;
    }

    public static float attackCooldownMultiplier(LivingEntity entity, int attackId) {
        CompoundTag tag = root(entity);
        String key = attackKey(attackId, "cooldown_mult");
        return tag.m_128441_(key) ? tag.m_128457_(key) : 1.0F;
    }

    public static void setAttack(LivingEntity entity, int attackId, int field, float value) {
        // Out-of-range ids are ignored. Nothing is reapplied, because per-attack values only act
        // when damage or cooldown is called.
        if (attackId < 1 || attackId > attackCount(entity)) {
            return;
        }
        CompoundTag tag = root(entity);
        if (field == ATTACK_DAMAGE) {
            tag.m_128350_(attackKey(attackId, "damage_mult"), Mth.m_14036_(value, 0.0F, 6.0F));
        } else if (field == ATTACK_COOLDOWN) {
            tag.m_128350_(attackKey(attackId, "cooldown_mult"), Mth.m_14036_(value, 0.05F, 6.0F));
        }
    }

    /**
     * Unlike setAttack, there is no range check. Only the clamping in attackKey applies.
     */
    public static void resetAttack(LivingEntity entity, int attackId) {
        CompoundTag tag = root(entity);
        tag.m_128473_(attackKey(attackId, "damage_mult"));
        tag.m_128473_(attackKey(attackId, "cooldown_mult"));
    }

    public static void resetAll(LivingEntity entity) {
        // Drops the whole compound. applyStats then reads defaults, so all three balance modifiers
        // are removed.
        entity.getPersistentData().m_128473_(ROOT);
        applyStats(entity, true);
    }

    /**
     * Example: global 1.5, slot multiplier 2.0 and base 10 give 30. An attackId of 0 or less uses
     * only the global multiplier, and the result is never negative.
     */
    public static float damage(LivingEntity owner, int attackId, float baseDamage) {
        if (owner == null || !supports(owner)) {
            return baseDamage;
        }
        float multiplier = global(owner, GLOBAL_DAMAGE);
        if (attackId > 0) {
            multiplier *= attackDamageMultiplier(owner, attackSlot(owner, attackId));
        }
        return Math.max(0.0F, baseDamage * multiplier);
    }

    public static int cooldown(LivingEntity owner, int attackId, int baseTicks) {
        // Non-positive bases return 0 unchanged. Otherwise the result is at least 1 tick, so a
        // 0.05 multiplier on 20 ticks gives 1.
        if (owner == null || !supports(owner) || baseTicks <= 0) {
            return Math.max(0, baseTicks);
        }
        float multiplier = global(owner, GLOBAL_COOLDOWN);
        if (attackId > 0) {
            multiplier *= attackCooldownMultiplier(owner, attackSlot(owner, attackId));
        }
        return Math.max(1, Math.round(baseTicks * multiplier));
    }

    public static void applyStats(LivingEntity entity, boolean preserveHealthRatio) {
        if (!supports(entity)) {
            return;
        }
        // The ratio is taken before the modifiers change max health. A zero max counts as full
        // health.
        float oldMax = entity.m_21233_();
        float oldRatio = oldMax > 0.0F ? entity.m_21223_() / oldMax : 1.0F;

        // MULTIPLY_TOTAL with multiplier minus one means a stored 1.5 adds 0.5, making max health
        // 1.5 times its value.
        rebuildModifier(entity.m_21051_(Attributes.f_22276_), HP_UUID,
                "PelsaRia balance max HP", global(entity, GLOBAL_HP) - 1.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        rebuildModifier(entity.m_21051_(Attributes.f_22279_), SPEED_UUID,
                "PelsaRia balance movement", global(entity, GLOBAL_SPEED) - 1.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        // The armor bonus is added as a flat amount, so a stored -40 lowers armor by 40.
        rebuildModifier(entity.m_21051_(Attributes.f_22284_), ARMOR_UUID,
                "PelsaRia balance armor", global(entity, GLOBAL_ARMOR),
                AttributeModifier.Operation.ADDITION);

        if (preserveHealthRatio) {
            // Example: 100 of 200 health with max raised to 300 gives 150. The result never goes
            // below 1.
            entity.m_21153_(Mth.m_14036_(entity.m_21233_() * oldRatio, 1.0F, entity.m_21233_()));
        } else if (entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }

    public static void ensureApplied(LivingEntity entity) {
        if (!supports(entity)) {
            return;
        }
        AttributeInstance hp = entity.m_21051_(Attributes.f_22276_);
        // With hp_mult at 1.0 no HP modifier exists, so this reapplies stats on every call.
        if (hp == null || hp.m_22111_(HP_UUID) == null) {
            applyStats(entity, false);
        }
    }

    private static void rebuildModifier(AttributeInstance attribute, UUID uuid, String name,
                                        double amount, AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        // Removes any earlier modifier with this UUID first. A neutral amount below 1e-6 then
        // leaves the attribute with none.
        attribute.m_22120_(uuid);
        if (Math.abs(amount) > 1.0E-6D) {
            attribute.m_22118_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    public static JsonObject snapshot(LivingEntity entity) {
        // Reading through global creates the ROOT compound on the entity if it is absent. Attacks
        // are listed by slot id from 1 up to attackCount.
        JsonObject root = new JsonObject();
        root.addProperty("format", "pelsaria_boss_balance_v1");
        root.addProperty("entity_uuid", entity.m_20148_().toString());
        root.addProperty("max_health_multiplier", global(entity, GLOBAL_HP));
        root.addProperty("movement_speed_multiplier", global(entity, GLOBAL_SPEED));
        root.addProperty("armor_bonus", global(entity, GLOBAL_ARMOR));
        root.addProperty("global_damage_multiplier", global(entity, GLOBAL_DAMAGE));
        root.addProperty("global_cooldown_multiplier", global(entity, GLOBAL_COOLDOWN));
        JsonArray attacks = new JsonArray();
        for (int id = 1; id <= attackCount(entity); id++) {
            JsonObject attack = new JsonObject();
            attack.addProperty("attack_id", id);
            attack.addProperty("damage_multiplier", attackDamageMultiplier(entity, id));
            attack.addProperty("cooldown_multiplier", attackCooldownMultiplier(entity, id));
            attacks.add(attack);
        }
        root.add("attacks", attacks);
        return root;
    }
}

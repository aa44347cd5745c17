/*
 * Tracks temporary summoned creatures and the Avelation execution sequence through persistent-data
 * flags plus a weakly keyed in-memory set, and adds several combat hooks on top. markSummon stamps
 * an expiry tick and a later force-discard tick, and the tick handler expires a summon once either
 * one passes. The death of a summon, or of a victim killed by an Avelation, is cancelled when an
 * AvelationExecution takes it over. While an execution runs, the summon is left alone until its
 * controller vanishes or the force-discard deadline arrives; hardExpireSummon then kills and
 * discards it, and forgetSummon clears its markers. Other hooks stop the Avelation faction and
 * each owner's side from hurting or targeting each other, apply the Overjoyed multipliers, spawn
 * Jester decoys and strip summon loot.
 */
package com.pelsaria.event;

import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.entity.avelation.JesterDecoy;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.item.ModItems;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "pelsaria")
public final class AvelationEvents {
    /**
     * Keys stored in the entity's persistent data, so they survive unloading; onEntityJoin and the
     * tick handler re-read them.
     */
    public static final String SUMMON_TAG = "PelsaRiaAvelationSummon";
    public static final String SUMMON_EXPIRES = "PelsaRiaAvelationSummonExpires";
    public static final String SUMMON_FORCE_DISCARD = "PelsaRiaAvelationSummonForceDiscard";
    public static final String EXECUTION_ACTIVE = "PelsaRiaAvelationExecutionActive";
    public static final String EXECUTION_BYPASS = "PelsaRiaAvelationExecutionBypass";
    public static final String SUMMON_OWNER = "PelsaRiaAvelationOwner";
    private static final String JESTERS_GARB_COOLDOWN = "PelsaRiaJestersGarbCooldownUntil";
    /**
     * Weak keys let removed or unloaded entities be collected without an explicit remove.
     * SUMMON_TAG stays the durable record, and this set is refilled on join and on every summon
     * tick.
     */
    private static final Set<LivingEntity> ACTIVE_SUMMONS = Collections.newSetFromMap(new WeakHashMap<>());

    private AvelationEvents() {}

    /**
     * The force-discard deadline is 80 ticks after expiry, so expiresAt 1000 gives 1080, which
     * bounds a fade that never finishes. Clearing EXECUTION_ACTIVE makes the entity start with no
     * execution running.
     */
    public static void markSummon(LivingEntity entity, long expiresAt) {
        entity.getPersistentData().m_128379_(SUMMON_TAG, true);
        entity.getPersistentData().m_128356_(SUMMON_EXPIRES, expiresAt);
        entity.getPersistentData().m_128356_(SUMMON_FORCE_DISCARD, expiresAt + 60L + 20L);
        entity.getPersistentData().m_128473_(EXECUTION_ACTIVE);
        ACTIVE_SUMMONS.add(entity);
    }

    /**
     * Checks the set before reading persistent data; the tag still covers summons that have not
     * yet been re-added after loading.
     */
    public static boolean isSummon(LivingEntity entity) {
        return entity != null && (ACTIVE_SUMMONS.contains(entity) || entity.getPersistentData().m_128471_(SUMMON_TAG));
    }

    /**
     * Returns an owner only for summons. A non-living or unmarked entity yields null even if it
     * stores an owner UUID.
     */
    @Nullable
    public static UUID getSummonOwner(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living && isSummon(living) && living.getPersistentData().m_128403_(SUMMON_OWNER)) {
            return living.getPersistentData().m_128342_(SUMMON_OWNER);
        }

        return null;
    }

    public static boolean isOwnedSummonOf(UUID owner, @Nullable Entity entity) {
        UUID summonOwner = getSummonOwner(entity);
        return summonOwner != null && summonOwner.equals(owner);
    }

    /**
     * A true result means the summon is already handled, so the caller may cancel the vanilla
     * death. It returns false on the client, for non-summons, or when the level is not a
     * ServerLevel.
     */
    public static boolean beginSummonFade(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living) || living.m_9236_().f_46443_ || !isSummon(living)) {
            return false;
        }

        // A running execution only gets a fallback deadline of now plus 70 ticks, and only if no
        // positive deadline is set yet.
        if (living.getPersistentData().m_128471_(EXECUTION_ACTIVE)) {
            if (living.getPersistentData().m_128454_(SUMMON_FORCE_DISCARD) <= 0L) {
                living.getPersistentData().m_128356_(SUMMON_FORCE_DISCARD, living.m_9236_().m_46467_() + 60L + 10L);
            }

            return true;
        }

        // The owner is looked up by UUID in the server level and kept only if it is an Avelation;
        // otherwise the execution starts with a null owner.
        Avelation owner = null;

        if (living.getPersistentData().m_128403_(SUMMON_OWNER)
                && living.m_9236_() instanceof ServerLevel level
                && level.m_8791_(living.getPersistentData().m_128342_(SUMMON_OWNER)) instanceof Avelation avelation) {
            owner = avelation;
        }

        if (living.m_9236_() instanceof ServerLevel level) {
            AvelationExecution execution = AvelationExecution.start(level, living, owner, true);

            if (execution == null) {
                // No execution could be started, so the summon is removed right away
                forgetSummon(living);
                living.m_20331_(false);
                living.m_6842_(false);

                if (living instanceof Mob mob) {
                    mob.m_21557_(false);
                }

                living.m_146870_();
                return true;
            }

            // Zeroing the expiry stops onLivingTick from expiring the summon mid-fade. The
            // force-discard deadline of now plus 70 still caps how long the fade may run.
            living.getPersistentData().m_128356_(SUMMON_EXPIRES, 0L);
            living.getPersistentData().m_128356_(SUMMON_FORCE_DISCARD, level.m_46467_() + 60L + 10L);
            ACTIVE_SUMMONS.add(living);
            return true;
        }

        return false;
    }

    /**
     * Returns early while a positive expiry still lies ahead. An expiry of 0, a missing one, or a
     * past one expires the summon at once.
     */
    public static void forceExpireSummon(@Nullable LivingEntity living) {
        if (living == null || living.m_9236_().f_46443_ || !isSummon(living) || living.m_213877_()) {
            return;
        }

        long expires = living.getPersistentData().m_128454_(SUMMON_EXPIRES);

        if (expires > 0L && living.m_9236_().m_46467_() < expires) {
            return;
        }

        hardExpireSummon(living);
    }

    /**
     * Sets EXECUTION_BYPASS first so that onAvelationExecutionDeath lets the resulting death
     * through instead of starting another fade.
     */
    private static void hardExpireSummon(LivingEntity living) {
        if (living.m_213877_()) {
            return;
        }

        living.getPersistentData().m_128379_(EXECUTION_BYPASS, true);
        living.getPersistentData().m_128473_(EXECUTION_ACTIVE);
        living.m_6842_(false);
        living.m_20331_(false);
        living.m_20242_(false);

        if (living instanceof Mob mob) {
            mob.m_21557_(false);
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }

        // Kill the summon; fall back to forcing death and discarding if the damage did not take
        living.m_21153_(Math.max(1.0F, living.m_21223_()));
        living.m_6469_(living.m_269291_().m_287172_(), Float.MAX_VALUE);

        if (!living.m_213877_() && living.m_6084_()) {
            living.m_21153_(0.0F);
            living.m_6667_(living.m_269291_().m_287172_());
        }

        if (!living.m_213877_()) {
            living.m_146870_();
        }

        // forgetSummon runs last, so the summon tag is still present while the death above is
        // processed, and onDrops and onExperience still strip the loot.
        forgetSummon(living);
    }

    /**
     * Clears the in-memory and persistent summon markers, but leaves the owner UUID and the
     * execution flags in place.
     */
    public static void forgetSummon(LivingEntity entity) {
        ACTIVE_SUMMONS.remove(entity);
        entity.getPersistentData().m_128473_(SUMMON_TAG);
        entity.getPersistentData().m_128473_(SUMMON_EXPIRES);
        entity.getPersistentData().m_128473_(SUMMON_FORCE_DISCARD);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Runs on the server only and skips non-living entities.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }

        OverjoyedManager.restoreTracking(entity);

        // An execution interrupted by unloading is reset and the summon expires on the next tick
        if (entity.getPersistentData().m_128471_(EXECUTION_ACTIVE)) {
            entity.getPersistentData().m_128473_(EXECUTION_ACTIVE);
            entity.m_6842_(false);
            entity.m_20331_(false);
            entity.m_20242_(false);

            if (entity instanceof Mob mob) {
                mob.m_21557_(false);
            }

            // Health is raised to at least 1 so that the restored entity does not stay at zero
            // health.
            entity.m_21153_(Math.max(1.0F, entity.m_21223_()));

            // A one-tick expiry lets the tick handler expire the summon through forceExpireSummon,
            // instead of doing it during join.
            if (entity.getPersistentData().m_128471_(SUMMON_TAG)) {
                entity.getPersistentData().m_128356_(SUMMON_EXPIRES, entity.m_9236_().m_46467_() + 1L);
            }
        }

        if (entity.getPersistentData().m_128471_(SUMMON_TAG)) {
            ACTIVE_SUMMONS.add(entity);
        }
    }

    /**
     * A controller counts only if it is alive, lies within 24 blocks of the target's bounding box
     * and targets this entity's id. An execution that drifts farther away is treated as gone.
     */
    private static boolean hasExecutionController(ServerLevel level, LivingEntity target) {
        return !level.m_6443_(
                AvelationExecution.class,
                target.m_20191_().m_82400_(24.0D),
                execution -> execution.m_6084_() && execution.getTargetId() == target.m_19879_()
        ).isEmpty();
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_) {
            return;
        }

        if (OverjoyedManager.isActive(entity)) {
            OverjoyedManager.tick(entity);
        }

        if (!isSummon(entity)) {
            return;
        }

        // Re-adding the entity on every tick keeps the weak set filled for summons known only
        // through their tag.
        ACTIVE_SUMMONS.add(entity);

        if (entity.m_20094_() > 0) {
            entity.m_7311_(0);
        }

        long forceDiscard = entity.getPersistentData().m_128454_(SUMMON_FORCE_DISCARD);

        // The force-discard deadline takes priority over everything else, including an execution
        // that is still active.
        if (forceDiscard > 0L && entity.m_9236_().m_46467_() >= forceDiscard) {
            hardExpireSummon(entity);
            return;
        }

        // While a matching controller exists, the summon belongs to it and is not expired.
        if (entity.getPersistentData().m_128471_(EXECUTION_ACTIVE)) {
            if (!(entity.m_9236_() instanceof ServerLevel serverLevel) || hasExecutionController(serverLevel, entity)) {
                return;
            }

            // The execution entity is gone, so restore the summon and let it expire now
            entity.getPersistentData().m_128473_(EXECUTION_ACTIVE);
            entity.m_6842_(false);
            entity.m_20331_(false);
            entity.m_20242_(false);
            entity.m_20256_(Vec3.f_82478_);

            if (entity instanceof Mob mob) {
                mob.m_21557_(false);
                mob.m_21573_().m_26573_();
            }

            // Setting the expiry to the current tick makes the check below expire the summon in
            // this same tick.
            entity.getPersistentData().m_128356_(
                    SUMMON_EXPIRES,
                    entity.m_9236_().m_46467_()
            );
        }

        long expires = entity.getPersistentData().m_128454_(SUMMON_EXPIRES);

        if (expires > 0L && entity.m_9236_().m_46467_() >= expires) {
            forceExpireSummon(entity);
        }
    }

    /**
     * Runs after other handlers and receives cancelled events, but returns as soon as one of them
     * has already cancelled the death.
     */
    @SubscribeEvent(
            priority = EventPriority.LOWEST,
            receiveCanceled = true
    )
    public static void onAvelationExecutionDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_ || event.isCanceled()) {
            return;
        }

        // Deaths caused by hardExpireSummon, or during a running execution, pass through
        // unchanged.
        if (entity.getPersistentData().m_128471_(EXECUTION_BYPASS)
                || entity.getPersistentData().m_128471_(EXECUTION_ACTIVE)) {
            return;
        }

        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // A dying summon fades instead of dying. This always returns here, so a summon never
        // starts a victim execution.
        if (isSummon(entity)) {
            if (beginSummonFade(entity)) {
                event.setCanceled(true);
            }

            return;
        }

        // A non-summon killed by an Avelation gets an execution sequence. The death is cancelled
        // only if start actually returned one.
        if (event.getSource().m_7639_() instanceof Avelation owner) {
            AvelationExecution execution = AvelationExecution.start(
                    level,
                    entity,
                    owner,
                    false
            );

            if (execution != null) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * A second tick handler for Avelation, clones and summons in the set. It clears both the
     * attack target and the last-hurt-by entity when the target belongs to the owner's side or
     * both sides are the Avelation faction.
     */
    @SubscribeEvent
    public static void onSummonTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        LivingEntity target = mob.m_5448_();

        if (target == null) {
            return;
        }

        if (!(mob instanceof Avelation)
                && !(mob instanceof AvelationClone)
                && !ACTIVE_SUMMONS.contains(mob)) {
            return;
        }

        UUID summonOwner = getSummonOwner(mob);
        boolean targetsOwnerAlly = summonOwner != null && isProtectedByOwner(summonOwner, target);
        boolean sameBossFaction = isAvelationFaction(mob) && isAvelationFaction(target);

        if (sameBossFaction || targetsOwnerAlly) {
            mob.m_6710_(null);
            mob.m_6703_(null);
        }
    }

    @SubscribeEvent
    public static void onJestersGarbHit(LivingHurtEvent event) {
        // Ignores cancelled or zero-damage hits.
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getSource().m_7639_() instanceof LivingEntity attacker)
                || attacker == player
                || !attacker.m_6084_()) {
            return;
        }

        // The cooldown is stored as an absolute game tick, and a missing key reads as 0, so the
        // first qualifying hit always passes.
        long now = player.m_9236_().m_46467_();
        if (now < player.getPersistentData().m_128454_(JESTERS_GARB_COOLDOWN)) {
            return;
        }

        // Wearing the garb spawns two decoys beside the player; the first one draws the attacker's aggro
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            if (handler.findFirstCurio(ModItems.JESTERS_GARB.get()).isEmpty()) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            for (int i = 0; i < 2; i++) {
                JesterDecoy decoy = ModEntities.JESTER_DECOY.get().m_20615_(level);
                if (decoy == null) {
                    continue;
                }

                // Adding or subtracting 1.42 radians to the player's yaw puts the two decoys on
                // opposite sides, 1.35 blocks out.
                double angle = Math.toRadians(player.m_146908_()) + (i == 0 ? 1.42D : -1.42D);
                decoy.m_7678_(
                        player.m_20185_() + Math.cos(angle) * 1.35D,
                        player.m_20186_(),
                        player.m_20189_() + Math.sin(angle) * 1.35D,
                        player.m_146908_(),
                        0.0F
                );
                // Each decoy gets at least 12 as its value, or the player's larger one.
                decoy.configure(player, Math.max(12.0F, player.m_21233_()));
                boolean added = level.m_7967_(decoy);
                if (added) {
                    decoy.playSpawnEffects();
                }

                // Only a Mob attacker is redirected, and only onto the first decoy and only if
                // that decoy was added.
                if (added && i == 0 && attacker instanceof Mob mob) {
                    mob.m_6710_(decoy);
                }
            }

            // The 200-tick cooldown is set whenever the garb is worn, even if no decoy could be
            // added.
            player.getPersistentData().m_128356_(JESTERS_GARB_COOLDOWN, now + 200L);
        });
    }

    /**
     * Cancels the attack in three cases, checked in order: both sides are the Avelation faction, a
     * summon hits its owner's side, or the owner's side hits the summon.
     */
    @SubscribeEvent
    public static void onFriendlyFire(LivingAttackEvent event) {
        Entity source = event.getSource().m_7639_();

        if (source == null) {
            return;
        }

        if (isAvelationFaction(source) && isAvelationFaction(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        UUID sourceOwner = getSummonOwner(source);
        if (sourceOwner != null && isProtectedByOwner(sourceOwner, event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        UUID victimOwner = getSummonOwner(event.getEntity());
        if (victimOwner != null && isProtectedByOwner(victimOwner, source)) {
            event.setCanceled(true);
        }
    }

    /**
     * Applies the same owner-side rule as onFriendlyFire to target changes, in both directions,
     * without the faction check.
     */
    @SubscribeEvent
    public static void onSummonTargetChange(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        LivingEntity target = event.getNewTarget();

        if (target == null) {
            return;
        }

        UUID summonOwner = getSummonOwner(attacker);
        if (summonOwner != null && isProtectedByOwner(summonOwner, target)) {
            event.setCanceled(true);
            return;
        }

        UUID targetOwner = getSummonOwner(target);
        if (targetOwner != null && isProtectedByOwner(targetOwner, attacker)) {
            event.setCanceled(true);
        }
    }

    /**
     * The owner's side is the owner itself, a lunar mob tamed by that owner, or another summon of
     * the same owner.
     */
    private static boolean isProtectedByOwner(UUID owner, Entity entity) {
        return owner.equals(entity.m_20148_())
                || LunarTaming.belongsToOwner(owner, entity)
                || isOwnedSummonOf(owner, entity);
    }

    /**
     * The Avelation faction covers any clone, any Avelation that is not a summon, and summons
     * whose owner UUID resolves to a loaded Avelation. That last case is false outside a
     * ServerLevel.
     */
    private static boolean isAvelationFaction(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof AvelationClone) {
            return true;
        }

        if (entity instanceof Avelation avelation && !isSummon(avelation)) {
            return true;
        }

        UUID owner = getSummonOwner(entity);
        if (owner != null && entity.m_9236_() instanceof ServerLevel level) {
            return level.m_8791_(owner) instanceof Avelation;
        }

        return false;
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Scales healing only while Overjoyed is active on the healed entity.
        if (OverjoyedManager.isActive(event.getEntity())) {
            event.setAmount(event.getAmount() * OverjoyedManager.healingMultiplier(event.getEntity()));
        }
    }

    @SubscribeEvent
    public static void onOverjoyedDamageDealt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || !OverjoyedManager.isActive(attacker)) {
            return;
        }

        // Some damage sources skip the attacker's Overjoyed damage multiplier entirely.
        if (OverjoyedManager.bypassesDamageDealtReduction(event.getSource())) {
            return;
        }

        event.setAmount(event.getAmount() * OverjoyedManager.damageDealtMultiplier(attacker));
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Checks the persistent tag rather than the set, so a summon reloaded from disk also drops
        // nothing.
        if (event.getEntity().getPersistentData().m_128471_(SUMMON_TAG)) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(SUMMON_TAG)) {
            event.setDroppedExperience(0);
        }
    }
}

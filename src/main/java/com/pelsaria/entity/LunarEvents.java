/*
 * Handlers on the Forge event bus for the mod's lunar mobs, tamed pets, relic items and related
 * player state. Each static method reacts to one Forge event. Between them they cancel hits and
 * target changes between tamed pets and their owners, reshape loot, route relic-item clicks to the
 * item classes, scale damage, and let a tamed Pryzene save its dying owner. Cooldowns and the
 * fate-return backup are kept in the player's persistent data tag, which the clone, logout and
 * login handlers read, copy or clear. The rescue hooks depend on event priority: LOWEST on the
 * damage event and HIGHEST on the death event.
 */
package com.pelsaria.entity;

import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.CelestialEnderman;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.StellarBlaze;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.item.AsIveWrittenItem;
import com.pelsaria.item.CelestialHeartseedItem;
import com.pelsaria.item.ModItems;
import com.pelsaria.item.PlumeOfLegendaryBalladsItem;
import com.pelsaria.item.PryzeneRelicUtil;
import com.pelsaria.item.StarNetItem;
import com.pelsaria.item.TamedBossRelicItem;
import com.pelsaria.item.ViscerasDisquietItem;
import com.pelsaria.network.ModNetwork;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

@Mod.EventBusSubscriber(modid = "pelsaria")
public final class LunarEvents {
    /**
     * Persistent-data key holding the game time before which Eternal Earrings retaliation is
     * blocked; it is also copied to the new player on respawn.
     */
    private static final String ETERNAL_EARRINGS_COOLDOWN_KEY = "PelsaRiaEternalEarringsCooldownUntil";

    private LunarEvents() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Lunar mobs other than TwilightSoothsayer and Pryzene ignore sources in tag f_268745_;
        // cancelling the attack event stops the hit before any hurt or damage handler sees it.
        if (event.getEntity() instanceof LunarMob
                && !(event.getEntity() instanceof TwilightSoothsayer)
                && !(event.getEntity() instanceof Pryzene)
                && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            event.setCanceled(true);
            return;
        }

        // StellarBlaze and CelestialEnderman ignore DamageTypes.f_268722_ only while m_20072_ is
        // false and the level's m_46758_ check at their block position is true.
        if ((event.getEntity() instanceof com.pelsaria.entity.custom.StellarBlaze
                || event.getEntity() instanceof CelestialEnderman)
                && event.getSource().m_276093_(DamageTypes.f_268722_)
                && !event.getEntity().m_20072_()
                && event.getEntity().m_9236_().m_46758_(event.getEntity().m_20183_())) {
            event.setCanceled(true);
            return;
        }

        // When the source's m_7639_ entity is a tamed LunarMob, hits on its owner are cancelled
        // and the method returns; hits on anything sharing that owner are also cancelled.
        if (event.getSource().m_7639_() instanceof Mob shooter && shooter instanceof LunarMob && LunarTaming.isTamed(shooter)) {
            LivingEntity victim = event.getEntity();
            if (victim instanceof Player player && LunarTaming.isOwner(shooter, player)) {
                event.setCanceled(true);
                return;
            }
            if (LunarTaming.sharesOwner(shooter, victim)) {
                event.setCanceled(true);
            }
        }

        // A guard AbstractBorn never hurts a TwilightSoothsayer or any entity its isGuardProtected
        // reports.
        if (event.getSource().m_7639_() instanceof AbstractBorn guard) {
            if (guard.isGuard() && (event.getEntity() instanceof TwilightSoothsayer || guard.isGuardProtected(event.getEntity()))) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // For lunar mobs except the two bosses, any positive m_20094_ value is reset to 0 on every
        // tick.
        if (entity instanceof LunarMob && !(entity instanceof TwilightSoothsayer) && !(entity instanceof Pryzene) && entity.m_20094_() > 0) {
            entity.m_7311_(0);
        }

        // Arcana work runs only when the level flag f_46443_ is false. For example, f_19797_ of
        // 512 gives 512 & 255 = 0 and runs cleanup, while 513 gives 1 and skips it.
        if (!entity.m_9236_().f_46443_) {
            if (ArcanaManager.hasActiveState(entity)) {
                ArcanaManager.tick(entity);
            } else if ((entity.f_19797_ & 0xff) == 0) {
                // Inactive entities are cleaned up once every 256 ticks
                ArcanaManager.cleanupInactive(entity);
            }
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().f_46443_) {
            return;
        }

        // Only entity hits on a TwilightMirror are handled; every other impact keeps its default
        // result.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof TwilightMirror mirror)) {
            return;
        }

        // A projectile the mirror does not block passes through it via SKIP_ENTITY, so it can
        // still hit what lies behind.
        if (!mirror.shouldBlockProjectile(event.getProjectile())) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
            return;
        }

        // The mirror takes the projectile first, then the impact is stopped with no damage to the
        // mirror.
        mirror.interceptProjectile(event.getProjectile());
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only lunar mobs are handled; every other mob keeps its normal loot.
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof LunarMob)) {
            return;
        }

        // Summons counted by AvelationEvents drop nothing at all, default loot included.
        if (AvelationEvents.isSummon(mob)) {
            event.getDrops().clear();
            return;
        }

        // An untamed Pryzene adds ambrosia, 2 plus the value of m_188503_(3), and rolls each of
        // the four relics on its own against 0.25, so anywhere from none to all four can drop. A
        // tamed Pryzene keeps only default loot, and both return before the resin logic.
        if (mob instanceof Pryzene pryzene) {
            if (!LunarTaming.isTamed(pryzene)) {
                event.getDrops().add(new ItemEntity(
                        mob.m_9236_(),
                        mob.m_20185_(),
                        mob.m_20227_(0.5D),
                        mob.m_20189_(),
                        new ItemStack(ModItems.CELESTIAL_AMBROSIA.get(), 2 + mob.m_217043_().m_188503_(3))
                ));
                if (mob.m_217043_().m_188501_() < 0.25F) {
                    addPryzeneDrop(event, ModItems.PRYZENE_BOW.get());
                }
                if (mob.m_217043_().m_188501_() < 0.25F) {
                    addPryzeneDrop(event, ModItems.AS_IVE_WRITTEN.get());
                }
                if (mob.m_217043_().m_188501_() < 0.25F) {
                    addPryzeneDrop(event, ModItems.ETERNAL_EARRINGS.get());
                }
                if (mob.m_217043_().m_188501_() < 0.25F) {
                    addPryzeneDrop(event, ModItems.PLUME_OF_LEGENDARY_BALLADS.get());
                }
            }
            return;
        }

        // Boss-summoned mobs lose all drops; clearing the list also removes vanilla loot.
        if (LunarSpawner.isBossSummoned(mob)) {
            event.getDrops().clear();
            return;
        }

        // Boosting runs before the mod's own stacks are added, so it only sees the drops already
        // in the list.
        boostOrdinaryVariantDrops(event, mob);

        if (mob instanceof WitchCat) {
            // Looting widens the random bound; a negative level is clamped to 0. With looting 0
            // the bound is 1, so the count is fixed at 1 plus that roll.
            int essenceCount = 1 + mob.m_217043_().m_188503_(1 + Math.max(0, event.getLootingLevel()));
            event.getDrops().add(new ItemEntity(
                    mob.m_9236_(),
                    mob.m_20185_(),
                    mob.m_20227_(0.5D),
                    mob.m_20189_(),
                    new ItemStack(ModItems.WICCAN_ESSENCE.get(), essenceCount)
            ));
        }

        // Vampires drop blood instead of resin. A WitchCat reaches the else branch, so it drops
        // both essence and resin.
        if (mob instanceof Vampire) {
            int count = 1 + mob.m_217043_().m_188503_(1 + Math.max(0, event.getLootingLevel()));
            event.getDrops().add(new ItemEntity(
                    mob.m_9236_(),
                    mob.m_20185_(),
                    mob.m_20227_(0.5D),
                    mob.m_20189_(),
                    new ItemStack(ModItems.WICKED_BLOOD.get(), count)
            ));
        } else {
            // TwilightSoothsayer and Pryzene get no resin.
            if (mob instanceof TwilightSoothsayer || mob instanceof Pryzene) {
                return;
            }
            // Egg-summoned mobs keep resin only when m_188501_ falls below 0.15; otherwise the
            // method returns with no resin.
            if (LunarSpawner.isEggSummoned(mob) && mob.m_217043_().m_188501_() >= 0.15F) {
                return;
            }
            int count = 1 + mob.m_217043_().m_188503_(1 + Math.max(0, event.getLootingLevel()));
            event.getDrops().add(new ItemEntity(
                    mob.m_9236_(),
                    mob.m_20185_(),
                    mob.m_20227_(0.5D),
                    mob.m_20189_(),
                    new ItemStack(ModItems.COSMIC_RESIN.get(), count)
            ));
        }
    }

    /**
     * Adds a flat tier bonus to stackable vanilla drops of ordinary lunar mobs.
     */
    private static void boostOrdinaryVariantDrops(LivingDropsEvent event, Mob mob) {
        // Special and boss-like types keep their default stack sizes.
        if (mob instanceof AbstractBorn
                || mob instanceof Pryzene
                || mob instanceof TwilightSoothsayer
                || mob instanceof Avelation
                || mob instanceof Vampire
                || mob instanceof WitchCat) {
            return;
        }

        // The cast holds because onLivingDrops returns early for anything that is not a LunarMob.
        // The switch covers all four tiers, so it yields a bonus for every value.
        int bonus = switch (((LunarMob) mob).getLunarTier()) {
            case LUNAR -> 5;
            case GALAXY -> 8;
            case STELLAR -> 12;
            case CELESTIAL -> 16;
        };

        // Only stackable vanilla drops are enlarged, never beyond their stack limit
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.m_32055_();
            // Stacks where m_41619_ is true or m_41741_ is at most 1 are left alone.
            if (stack.m_41619_() || stack.m_41741_() <= 1) {
                continue;
            }
            // Only items whose registry key has the "minecraft" namespace are grown; keys that are
            // unregistered or from other namespaces are skipped.
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null || !"minecraft".equals(id.m_135827_())) {
                continue;
            }
            // Room is the stack limit minus the current count. With a STELLAR bonus of 12 and a
            // limit of 64, a stack of 10 grows to 22, and a stack of 60 only grows by 4, to 64.
            int room = stack.m_41741_() - stack.m_41613_();
            if (room > 0) {
                stack.m_41769_(Math.min(bonus, room));
            }
        }
    }

    /**
     * Adds one unit of the item at the mob's x and z, at the height given by m_20227_(0.5D),
     * matching the other drops.
     */
    private static void addPryzeneDrop(LivingDropsEvent event, net.minecraft.world.item.Item item) {
        LivingEntity mob = event.getEntity();
        event.getDrops().add(new ItemEntity(
                mob.m_9236_(),
                mob.m_20185_(),
                mob.m_20227_(0.5D),
                mob.m_20189_(),
                new ItemStack(item)
        ));
    }

    /**
     * Left-clicking an entity with one of these relics always cancels the attack, so the relic
     * never deals a normal hit. Its ability fires only when f_46443_ is false.
     */
    @SubscribeEvent
    public static void onRelicBookAttackEntity(AttackEntityEvent event) {
        ItemStack held = event.getEntity().m_21205_();
        if (held.m_150930_(ModItems.AS_IVE_WRITTEN.get())) {
            event.setCanceled(true);
            if (!event.getEntity().m_9236_().f_46443_) {
                AsIveWrittenItem.tryThrowPlanet(event.getEntity());
            }
        } else if (held.m_150930_(ModItems.PLUME_OF_LEGENDARY_BALLADS.get())) {
            event.setCanceled(true);
            if (!event.getEntity().m_9236_().f_46443_) {
                PlumeOfLegendaryBalladsItem.tryAscendOwnedPryzene(event.getEntity());
            }
        } else if (held.m_150930_(ModItems.LUNAR_DIAL.get())
                || held.m_150930_(ModItems.PUPPETEERS_DOLL.get())) {
            event.setCanceled(true);
            if (!event.getEntity().m_9236_().f_46443_) {
                TamedBossRelicItem.tryTransformOwnedBoss(event.getEntity());
            }
        } else if (held.m_150930_(ModItems.VISCERAS_DISQUIET.get())) {
            event.setCanceled(true);
            // Visceras Disquiet casts only for a ServerPlayer and gets the held stack, so the item
            // class can act on that exact stack.
            if (event.getEntity() instanceof ServerPlayer sp && !sp.m_9236_().f_46443_) {
                ViscerasDisquietItem.castMirror(sp, held);
            }
        }
    }

    /**
     * Mirrors the attack routing for block left-clicks, so relics fire whether the player hits
     * air, a block or an entity; Visceras Disquiet has no branch here and clicks blocks normally.
     */
    @SubscribeEvent
    public static void onRelicBookLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        ItemStack held = event.getEntity().m_21205_();
        if (held.m_150930_(ModItems.AS_IVE_WRITTEN.get())) {
            event.setCanceled(true);
            if (!event.getLevel().f_46443_) {
                AsIveWrittenItem.tryThrowPlanet(event.getEntity());
            }
        } else if (held.m_150930_(ModItems.PLUME_OF_LEGENDARY_BALLADS.get())) {
            event.setCanceled(true);
            if (!event.getLevel().f_46443_) {
                PlumeOfLegendaryBalladsItem.tryAscendOwnedPryzene(event.getEntity());
            }
        } else if (held.m_150930_(ModItems.LUNAR_DIAL.get())
                || held.m_150930_(ModItems.PUPPETEERS_DOLL.get())) {
            event.setCanceled(true);
            if (!event.getLevel().f_46443_) {
                TamedBossRelicItem.tryTransformOwnedBoss(event.getEntity());
            }
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only Mob targets are handled; interactions with other entities stay untouched.
        if (!(event.getTarget() instanceof Mob mob)) {
            return;
        }

        // The heartseed bypasses vanilla entity interaction: the event is cancelled with a result
        // built from f_46443_, and the item's m_6880_ runs directly only when that flag is false.
        if (event.getItemStack().m_150930_(ModItems.CELESTIAL_HEARTSEED.get())
                && event.getItemStack().m_41720_() instanceof CelestialHeartseedItem heartseed) {
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(event.getLevel().f_46443_));
            if (!event.getLevel().f_46443_) {
                heartseed.m_6880_(event.getItemStack(), event.getEntity(), mob, event.getHand());
            }
            return;
        }

        // && binds tighter than ||, so this block is entered when the stack is neither star net,
        // or is one but its item is not a StarNetItem. Only a real star net reaches the final code
        // with starNet bound.
        if (!event.getItemStack().m_150930_(ModItems.STAR_NET.get())
                && !event.getItemStack().m_150930_(ModItems.ENCHANTED_STAR_NET.get())
                || !(event.getItemStack().m_41720_() instanceof StarNetItem starNet)) {
            // The wand and soul branches below only apply to lunar mobs.
            if (!(mob instanceof LunarMob)) {
                return;
            }

            Player player = event.getEntity();
            ItemStack stack = event.getItemStack();
            boolean client = player.m_9236_().f_46443_;
            // The checks run in a fixed order: already tamed, then staff requirement, then the
            // actual taming attempt. A failed attempt is explained by the first matching reason
            // after it.
            if (stack.m_150930_(ModItems.LUNAR_WAND.get()) || stack.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())) {
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(client));
                if (!client) {
                    if (LunarTaming.isTamed(mob)) {
                        message(player, "item.pelsaria.lunar_wand.already_tame");
                    } else if (LunarTaming.requiresEnchantedStaff(mob)
                            && !stack.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())) {
                        // Pryzene, Avelation and TwilightSoothsayer get their own message; any
                        // other mob that needs the enchanted staff gets the generic key.
                        String key = mob instanceof Pryzene
                                ? "item.pelsaria.lunar_wand.pryzene_requires_enchanted"
                                : mob instanceof Avelation
                                ? "item.pelsaria.lunar_wand.avelation_requires_enchanted"
                                : mob instanceof TwilightSoothsayer
                                ? "item.pelsaria.lunar_wand.soothsayer_requires_enchanted"
                                : "item.pelsaria.lunar_wand.powerful_requires_enchanted";
                        message(player, key);
                    } else if (LunarTaming.tameWithStaff(mob, player, stack)) {
                        // The success message takes the mob's m_5446_ name as its argument, styled
                        // like the other wand messages.
                        player.m_5661_(Component.m_237110_("item.pelsaria.lunar_wand.tamed", mob.m_5446_())
                                .m_130940_(ChatFormatting.GRAY), true);
                    } else if (LunarTaming.canBeTamed(mob)) {
                        message(player, "item.pelsaria.lunar_wand.already_tame");
                    } else if (mob instanceof TwilightSoothsayer soothsayer && !soothsayer.isWeakenedForTaming()) {
                        message(player, "item.pelsaria.lunar_wand.soothsayer_not_weak");
                    } else if (mob instanceof Pryzene pryzene && !pryzene.isWeakenedForTaming()) {
                        message(player, "item.pelsaria.lunar_wand.pryzene_not_weak");
                    } else {
                        message(player, "item.pelsaria.lunar_wand.refuses");
                    }
                }
            } else if (stack.m_150930_(ModItems.STARBORN_SOUL.get()) && mob instanceof AbstractBorn born && player.m_6144_()) {
                // Starborn Soul only acts on an AbstractBorn while m_6144_ is true for the player;
                // otherwise the interaction goes ahead as normal.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(client));
                if (!client) {
                    // Only the owner of a tamed Born can upgrade it; when upgradeStars returns
                    // false the mob is at its limit and no soul is used.
                    if (!LunarTaming.isTamed(born) || !LunarTaming.isOwner(born, player)) {
                        message(player, "item.pelsaria.starborn_soul.not_yours");
                    } else if (!born.upgradeStars()) {
                        message(player, "item.pelsaria.starborn_soul.maxed");
                    } else {
                        // The soul is spent only after a successful upgrade, and not at all while
                        // m_150110_().f_35937_ is set.
                        if (!player.m_150110_().f_35937_) {
                            stack.m_41774_(1);
                        }
                        // Effects need a ServerLevel. Each of the 16 star particles draws its own
                        // colour from tier.starColor with the level random, so colours can differ
                        // within one burst.
                        if (born.m_9236_() instanceof ServerLevel level) {
                            com.pelsaria.LunarTier tier = born.getLunarTier();
                            for (int i = 0; i < 16; i++) {
                                level.m_8767_(new com.pelsaria.particle.StarParticleOptions(
                                                tier.starColor(level.f_46441_), 0.62F),
                                        born.m_20185_(),
                                        born.m_20227_(0.7D),
                                        born.m_20189_(),
                                        1,
                                        0.35D,
                                        0.35D,
                                        0.35D,
                                        0.22D);
                            }
                            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                                    born.m_20185_(),
                                    born.m_20188_(),
                                    born.m_20189_(),
                                    10,
                                    0.28D,
                                    0.28D,
                                    0.28D,
                                    0.05D);
                            level.m_6263_(null,
                                    born.m_20185_(),
                                    born.m_20186_(),
                                    born.m_20189_(),
                                    com.pelsaria.sound.ModSounds.STARBORN_UPGRADE.get(),
                                    SoundSource.NEUTRAL,
                                    1.0F,
                                    1.0F);
                        }
                        message(player, "item.pelsaria.starborn_soul.upgraded");
                    }
                }
            }
            // Returning here keeps every non-net item out of the star net code below.
            return;
        }

        // Star net capture follows the heartseed pattern: cancel, set the result from f_46443_,
        // and call the item's m_6880_ only when that flag is false.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(event.getLevel().f_46443_));
        if (!event.getLevel().f_46443_) {
            starNet.m_6880_(event.getItemStack(), event.getEntity(), mob, event.getHand());
        }
    }

    /**
     * Sends a gray translated message with true as the second argument, the same way the wand
     * success message is sent.
     */
    private static void message(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }

    @SubscribeEvent
    public static void onStarbornSiphonageKill(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Only a non-guard AbstractBorn gets siphonage from a kill; guard kills are credited to
        // their Pryzene summoner in the next handler.
        if (!(event.getSource().m_7639_() instanceof AbstractBorn born) || born.isGuard()) {
            return;
        }
        born.onEnemyKilledForSiphonage(event.getEntity());
    }

    @SubscribeEvent
    public static void onPryzeneKill(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Entity killer = event.getSource().m_7639_();
        if (killer instanceof Pryzene pryzene) {
            pryzene.onEnemyKilled();
        } else if (killer instanceof AbstractBorn guard && guard.isGuard()) {
            // A guard's kill counts for its summoner only if the UUID is set, the level is a
            // ServerLevel, and m_8791_ resolves it to a Pryzene; otherwise nothing is credited.
            UUID summonerId = guard.getGuardSummonerUUID();
            if (summonerId != null && guard.m_9236_() instanceof ServerLevel level
                    && level.m_8791_(summonerId) instanceof Pryzene summoner) {
                summoner.onEnemyKilled();
            }
        }
    }

    @SubscribeEvent
    public static void onOwnerKillsPryzeneTarget(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_
                || !(event.getSource().m_7639_() instanceof Player owner)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Covers tamed Pryzene owned by the killer inside the owner's box widened with
        // m_82400_(40.0D), whose m_5448_ target is this exact victim by reference.
        AABB area = owner.m_20191_().m_82400_(40.0D);
        for (Pryzene pryzene : owner.m_9236_().m_6443_(Pryzene.class, area,
                pet -> LunarTaming.isTamed(pet)
                        && LunarTaming.isOwner(pet, owner)
                        && pet.m_5448_() == victim)) {
            pryzene.onEnemyKilled();
        }
    }

    @SubscribeEvent
    public static void onOwnerKillsSoothsayerTarget(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_
                || !(event.getSource().m_7639_() instanceof Player owner)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Same owner-kill credit as for Pryzene, with the same 40-block area, applied to owned
        // TwilightSoothsayer pets.
        AABB area = owner.m_20191_().m_82400_(40.0D);
        for (TwilightSoothsayer soothsayer : owner.m_9236_().m_6443_(TwilightSoothsayer.class, area,
                pet -> LunarTaming.isTamed(pet)
                        && LunarTaming.isOwner(pet, owner)
                        && pet.m_5448_() == victim)) {
            soothsayer.onEnemyKilled();
        }
    }

    /**
     * LOWEST priority lets this run after the other hurt handlers. The pet is the m_7639_ entity
     * if that is a Mob; otherwise it is the Mob returned by m_19749_ of a projectile direct
     * source.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTamedLunarPetDamage(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        Mob pet = attacker instanceof Mob mob ? mob : null;
        if (pet == null && event.getSource().m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof Mob ownerMob) {
            pet = ownerMob;
        }
        if (pet == null || !(pet instanceof LunarMob) || !LunarTaming.isTamed(pet)) {
            return;
        }
        LunarTaming.creditOwnerForPetDamage(pet, event.getEntity());
    }

    @SubscribeEvent
    public static void onOwnerHurtsTarget(LivingHurtEvent event) {
        // When an owner hurts a victim, nearby owned bosses that are neither staying nor wandering
        // are pointed at it via m_6710_, provided isValidPetAttackTarget accepts it.
        if (event.getEntity().m_9236_().f_46443_ || !(event.getSource().m_7639_() instanceof Player owner)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // A victim for which m_6084_ is false is not offered as a target.
        if (!victim.m_6084_()) {
            return;
        }

        AABB area = owner.m_20191_().m_82400_(40.0D);
        for (TwilightSoothsayer soothsayer : owner.m_9236_().m_6443_(TwilightSoothsayer.class, area,
                pet -> LunarTaming.isTamed(pet)
                        && LunarTaming.isOwner(pet, owner)
                        && !LunarTaming.isStaying(pet)
                        && !LunarTaming.isWandering(pet)
                        && LunarTaming.isValidPetAttackTarget(pet, victim))) {
            soothsayer.m_6710_(victim);
        }

        for (Pryzene pryzene : owner.m_9236_().m_6443_(Pryzene.class, area,
                pet -> LunarTaming.isTamed(pet)
                        && LunarTaming.isOwner(pet, owner)
                        && !LunarTaming.isStaying(pet)
                        && !LunarTaming.isWandering(pet)
                        && LunarTaming.isValidPetAttackTarget(pet, victim))) {
            pryzene.m_6710_(victim);
        }
    }

    @SubscribeEvent
    public static void onEternalEarringsRetaliation(LivingHurtEvent event) {
        // Hits that are cancelled or deal no damage never trigger retaliation.
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // No retaliation on self-damage, on attackers that fail m_6084_, or on allies reported by
        // isProtectedAlly.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)
                || attacker == player
                || !attacker.m_6084_()
                || PryzeneRelicUtil.isProtectedAlly(player, attacker)) {
            return;
        }

        // The cooldown compares game time with the stored deadline. A retaliation at time 1000
        // stores 1160, so hits before 1160 return here.
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(ETERNAL_EARRINGS_COOLDOWN_KEY);
        if (now < until) {
            return;
        }

        // The earrings count only when the Curios inventory finds them, so carrying them elsewhere
        // does nothing.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElse(null);
        if (curios == null || curios.findFirstCurio(ModItems.ETERNAL_EARRINGS.get()).isEmpty()) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The cooldown is written only after the arrow rain spawns, so a failed check earlier
        // never starts it.
        PryzeneRelicUtil.spawnArrowRain(level, player, attacker);
        player.getPersistentData().m_128356_(ETERNAL_EARRINGS_COOLDOWN_KEY, now + 160L);
    }

    @SubscribeEvent
    public static void onTomorrowsWishDamage(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        float amount = event.getAmount();
        Entity sourceEntity = event.getSource().m_7639_();
        // An attacker with Tomorrow's Wish scales damage by 1.12 plus 0.06 per amplifier level;
        // amplifier 1 gives 1.18. An absent instance counts as amplifier 0.
        if (sourceEntity instanceof LivingEntity attacker && attacker != victim
                && attacker.m_21023_(ModEffects.TOMORROWS_WISH.get())) {
            MobEffectInstance wish = attacker.m_21124_(ModEffects.TOMORROWS_WISH.get());
            int amp = wish == null ? 0 : wish.m_19564_();
            amount *= 1.12F + amp * 0.06F;
        }
        // A victim with the effect takes max(0.72, 0.90 - 0.05 per amplifier), except from sources
        // in tag f_268630_. Amplifier 2 gives 0.80, and amplifier 4 would give 0.70 but is clamped
        // to 0.72. If both sides have amplifier 0, a hit of 10 becomes 10 × 1.12 × 0.90 = 10.08.
        if (victim.m_21023_(ModEffects.TOMORROWS_WISH.get())
                && !event.getSource().m_269533_(DamageTypeTags.f_268630_)) {
            MobEffectInstance wish = victim.m_21124_(ModEffects.TOMORROWS_WISH.get());
            int amp = wish == null ? 0 : wish.m_19564_();
            amount *= Math.max(0.72F, 0.90F - amp * 0.05F);
        }
        // The amount is always written back, unchanged when neither side has the effect.
        event.setAmount(amount);
    }

    /**
     * LOWEST priority sees the final damage amount after other handlers have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPryzeneOwnerEmergency(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof Player owner) || event.isCanceled()) {
            return;
        }
        float finalDamage = event.getAmount();
        // Rescue is tried only when the hit would leave m_21223_ at or below 0. With 6 health, a
        // hit of 6 qualifies, while 5.5 leaves 0.5 and does not.
        if (finalDamage <= 0.0F || owner.m_21223_() - finalDamage > 0.0F) {
            return;
        }
        if (tryPryzeneRescue(owner)) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    /**
     * HIGHEST priority runs before other death handlers as a second chance for deaths the damage
     * hook did not catch. A successful rescue sets health to m_21233_ and cancels the death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPryzeneOwnerDeathFallback(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer owner)) {
            return;
        }
        if (tryPryzeneRescue(owner)) {
            owner.m_21153_(owner.m_21233_());
            event.setCanceled(true);
        }
    }

    /**
     * Goes through owned tamed Pryzene in a 48-block area in list order and stops at the first
     * whose triggerTamedAscension returns true. Returns false when there is none or when every one
     * refuses.
     */
    private static boolean tryPryzeneRescue(Player owner) {
        AABB area = owner.m_20191_().m_82400_(48.0D);
        for (Pryzene pryzene : owner.m_9236_().m_6443_(Pryzene.class, area,
                pet -> LunarTaming.isTamed(pet) && LunarTaming.isOwner(pet, owner))) {
            if (pryzene.triggerTamedAscension(owner)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A strict wild boss may only switch to a Player that passes m_6084_ and for whom m_5833_
        // and m_7500_ are false; a null target, which clears the target, is always allowed.
        if (event.getEntity() instanceof Mob encounterBoss && LunarTaming.isStrictPlayerOnlyWildBoss(encounterBoss)) {
            LivingEntity proposed = event.getNewTarget();
            if (proposed != null) {
                if (!(proposed instanceof Player player) || !player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        if (event.getEntity() instanceof AbstractBorn guard) {
            // A guard may only take targets its summoner currently targets; clearing to null stays
            // allowed.
            if (guard.isGuard() && event.getNewTarget() != null && !guard.isCurrentSummonerTarget(event.getNewTarget())) {
                event.setCanceled(true);
                return;
            }
        }

        // Tamed lunar mobs never target their owner or a pet that shares the owner.
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof LunarMob) || !LunarTaming.isTamed(mob)) {
            return;
        }

        LivingEntity newTarget = event.getNewTarget();
        if (newTarget instanceof Player player && LunarTaming.isOwner(mob, player)) {
            event.setCanceled(true);
        } else if (newTarget != null && LunarTaming.sharesOwner(mob, newTarget)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLunarMobJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob) || !(mob instanceof LunarMob)) {
            return;
        }

        // Pet state is normalized for every lunar mob, AbstractBorn included, before AbstractBorn
        // leaves the goal rewiring below.
        LunarTaming.normalizePetState(mob);
        if (mob instanceof AbstractBorn) {
            return;
        }

        // Vanilla FollowOwnerGoal entries are removed so only the mod's version, at priority 8,
        // drives following. Lower numbers win in the goal selector, so StayGoal at 0 outranks it.
        mob.f_21345_.m_148105_().removeIf(wrapped -> wrapped.m_26015_() instanceof FollowOwnerGoal);
        mob.f_21345_.m_25352_(0, new LunarGoals.StayGoal(mob));
        mob.f_21345_.m_25352_(1, new LunarGoals.WanderAroundAnchorGoal(mob));
        mob.f_21345_.m_25352_(8, new LunarGoals.FollowOwnerGoal(mob));
        mob.f_21346_.m_25352_(0, new LunarGoals.WanderHostileTargetGoal(mob));
        // Fighters get the strongest-enemy targeting at priority 0 in f_21346_; non-fighters
        // instead get the wander melee goal at 2 in f_21345_.
        if (LunarGoals.canFight(mob)) {
            mob.f_21346_.m_25352_(0, new LunarGoals.StrongestEnemyTargetGoal(mob));
        } else {
            mob.f_21345_.m_25352_(2, new LunarGoals.WanderMeleeAttackGoal(mob));
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only respawns after death copy data; other clones are left alone.
        if (!event.isWasDeath()) {
            return;
        }

        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        // Copies each relic cooldown and the last spawn night to the new player, so dying neither
        // resets nor clears them.
        copyLongIfPresent(oldData, newData, "PelsaRiaLegendaryBalladsCooldownUntil");
        copyLongIfPresent(oldData, newData, "PelsaRiaLunarDialCooldownUntil");
        copyLongIfPresent(oldData, newData, "PelsaRiaPuppeteersDollCooldownUntil");
        copyLongIfPresent(oldData, newData, "PelsaRiaTamedUltimateCooldownUntil");
        copyLongIfPresent(oldData, newData, ETERNAL_EARRINGS_COOLDOWN_KEY);
        copyLongIfPresent(oldData, newData, "LunarLastSpawnNight");
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // Only players holding a fate-return backup compound need handling.
        if (!data.m_128425_("PelsaRiaCatheryllaFateReturn", 10)) {
            return;
        }

        CompoundTag backup = data.m_128469_("PelsaRiaCatheryllaFateReturn");
        boolean parkedByBoss = false;
        // The backup stays when the boss named by "Boss" is found in the player's level and parks
        // the player; otherwise the player is restored and the backup removed.
        if (backup.m_128403_("Boss")
                && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(backup.m_128342_("Boss")) instanceof TwilightSoothsayer catherylla) {
            parkedByBoss = catherylla.parkFateParticipantForLogout(player);
        }

        if (!parkedByBoss) {
            restoreFateReturnBackup(player, backup);
            data.m_128473_("PelsaRiaCatheryllaFateReturn");
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_("PelsaRiaCatheryllaFateReturn", 10)) {
            return;
        }

        CompoundTag backup = data.m_128469_("PelsaRiaCatheryllaFateReturn");
        // If the boss still runs its fate event and resumes the player, the backup stays for
        // later; in every other case the player is restored and the backup removed.
        if (backup.m_128403_("Boss")
                && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(backup.m_128342_("Boss")) instanceof TwilightSoothsayer catherylla) {
            if (catherylla.isChangeYourFateActive() && catherylla.resumeFateParticipant(player)) {
                return;
            }
        }

        restoreFateReturnBackup(player, backup);
        data.m_128473_("PelsaRiaCatheryllaFateReturn");
    }

    private static void restoreFateReturnBackup(ServerPlayer player, CompoundTag backup) {
        // Without all three of X, Y and Z nothing is moved, yet callers still delete the backup.
        // Yaw and Pitch are optional.
        if (!backup.m_128425_("X", 99) || !backup.m_128425_("Y", 99) || !backup.m_128425_("Z", 99)) {
            return;
        }
        player.m_6021_(backup.m_128459_("X"), backup.m_128459_("Y"), backup.m_128459_("Z"));
        if (backup.m_128425_("Yaw", 99)) {
            player.m_146922_(backup.m_128457_("Yaw"));
        }
        if (backup.m_128425_("Pitch", 99)) {
            player.m_146926_(backup.m_128457_("Pitch"));
        }
        // Motion is set to Vec3.f_82478_ and f_19789_ to 0 after the move.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    private static void copyLongIfPresent(CompoundTag from, CompoundTag to, String key) {
        // Copies only when the source has the key; otherwise the destination keeps whatever it
        // already had.
        if (from.m_128425_(key, 99)) {
            to.m_128356_(key, from.m_128454_(key));
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // A player who starts tracking a lunar mob is sent that mob's pet state.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof Mob mob
                && event.getTarget() instanceof LunarMob) {
            ModNetwork.sendPetState(player, mob);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        if (level.f_46443_) {
            return;
        }

        if (event.getEntity() instanceof LivingEntity living) {
            // Arcana tracking is restored for every living entity that joins, not only lunar mobs.
            ArcanaManager.restoreTracking(living);
        }

        // A StarBolt, including one added below, is not examined again as a fireball.
        if (event.getEntity() instanceof StarBolt) {
            return;
        }

        // Fireballs shot by a Stellar Blaze are replaced with star bolts
        if (event.getEntity() instanceof SmallFireball fireball
                && fireball.m_19749_() instanceof StellarBlaze blaze) {
            // If m_20615_ returns null, the method returns and the original fireball joins as
            // usual.
            StarBolt bolt = ModEntities.STAR_BOLT.get().m_20615_(level);
            if (bolt == null) {
                return;
            }
            // The bolt takes the blaze as owner and copies the fireball's position, rotation and
            // the f_36813_ to f_36815_ fields, then joins the level. Cancelling the event keeps
            // the fireball itself out of the world.
            bolt.m_5602_(blaze);
            bolt.m_7678_(fireball.m_20185_(), fireball.m_20186_(), fireball.m_20189_(), fireball.m_146908_(), fireball.m_146909_());
            bolt.f_36813_ = fireball.f_36813_;
            bolt.f_36814_ = fireball.f_36814_;
            bolt.f_36815_ = fireball.f_36815_;
            level.m_7967_(bolt);
            blaze.playStarShotSound();
            event.setCanceled(true);
        }
    }
}

/*
 * Adds two relic hooks on the Forge event bus. An attacker wearing the LOOM_OF_FATES_CAPRICE curio
 * adds relic arcana to each living entity it damages. Any server-side mob that starts targeting a
 * player is then targeted in turn by eligible lunar mobs near that player.
 */
package com.pelsaria.event;

import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.item.ModItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(
        modid = "pelsaria",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class CatheryllaRelicEvents {

    private CatheryllaRelicEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The attacker is the entity causing the damage, so hits from projectiles count for their
        // shooter.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }

        if (attacker.m_9236_().f_46443_) {
            return;
        }

        if (event.getAmount() <= 0.0F) {
            return;
        }

        CuriosApi.getCuriosInventory(attacker).ifPresent(handler -> {
            boolean hasLoom = handler.findFirstCurio(ModItems.LOOM_OF_FATES_CAPRICE.get())
                    .isPresent();

            // LivingHurtEvent fires before the damage is applied, and victims that are no longer
            // alive get no arcana.
            if (!hasLoom || !event.getEntity().m_6084_()) {
                return;
            }

            ArcanaManager.addRelicArcana(event.getEntity(), attacker);
        });
    }

    @SubscribeEvent
    public static void onTargetPlayer(LivingChangeTargetEvent event) {
        // Only target changes whose new target is a player matter.
        if (!(event.getNewTarget() instanceof Player player)) {
            return;
        }

        // The 24-block search box is centred on the player being targeted, not on the offender,
        // and the offender itself is excluded from the responders.
        if (!(event.getEntity() instanceof Mob offender)
                || offender.m_9236_().f_46443_) {
            return;
        }

        // Nearby lunar mobs turn on whoever targets a player; Pryzene and Twilight Soothsayer only when tamed
        player.m_9236_().m_6443_(
                        Mob.class,
                        player.m_20191_().m_82400_(24.0D),
                        mob -> mob != offender
                                && mob instanceof LunarMob
                                && (!(mob instanceof Pryzene)
                                && !(mob instanceof TwilightSoothsayer)
                                || LunarTaming.isTamed(mob))
                                && !mob.m_7307_(offender)
                )
                .forEach(mob -> mob.m_6710_(offender));
    }
}

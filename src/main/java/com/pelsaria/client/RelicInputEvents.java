/*
 * Intercepts the client's attack key and, when the held item is one of several relics, replaces
 * the normal attack with a cast request sent to the server. The held item is tested in a fixed
 * else-if order, so at most one packet is sent per press. Any other item leaves the event
 * untouched and vanilla attacking proceeds.
 */
package com.pelsaria.client;

import com.pelsaria.item.ModItems;
import com.pelsaria.network.HandOfElationBoxCastPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.network.RelicAscensionPacket;
import com.pelsaria.network.RelicPlanetCastPacket;
import com.pelsaria.network.TamedBossRelicTransformPacket;
import com.pelsaria.network.ViscerasMirrorCastPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class RelicInputEvents {
    private RelicInputEvents() {
    }

    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack presses are handled; use and pick-block presses pass through.
        if (!event.isAttack()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // No local player exists before a world is joined.
        if (minecraft.f_91074_ == null) {
            return;
        }

        ItemStack held = minecraft.f_91074_.m_21205_();
        if (held.m_150930_(ModItems.AS_IVE_WRITTEN.get())) {
            // Cancelling suppresses the vanilla attack or block hit, while setSwingHand(true)
            // still plays the arm swing as feedback.
            event.setCanceled(true);
            event.setSwingHand(true);
            ModNetwork.CHANNEL.sendToServer(new RelicPlanetCastPacket());
        } else if (held.m_150930_(ModItems.PLUME_OF_LEGENDARY_BALLADS.get())) {
            event.setCanceled(true);
            event.setSwingHand(true);
            ModNetwork.CHANNEL.sendToServer(new RelicAscensionPacket());
        } else if (held.m_150930_(ModItems.LUNAR_DIAL.get()) || held.m_150930_(ModItems.PUPPETEERS_DOLL.get())) {
            event.setCanceled(true);
            event.setSwingHand(true);
            ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        } else if (held.m_150930_(ModItems.VISCERAS_DISQUIET.get())) {
            event.setCanceled(true);
            event.setSwingHand(true);
            ModNetwork.CHANNEL.sendToServer(new ViscerasMirrorCastPacket());
        } else if (held.m_150930_(ModItems.HAND_OF_ELATION.get())) {
            event.setCanceled(true);
            event.setSwingHand(true);
            ModNetwork.CHANNEL.sendToServer(new HandOfElationBoxCastPacket());
        }
    }
}

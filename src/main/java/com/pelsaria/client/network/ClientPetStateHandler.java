/*
 * Reads a pet-state packet on the client and applies it to the matching entity. The entity is
 * found by packet.entityId() in mc.f_91073_, and all four synced values are passed to
 * LunarTaming.applyClientState in one call.
 */
package com.pelsaria.client.network;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.network.LunarPetStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side reader for {@link com.pelsaria.network.LunarPetStatePacket}.
 *
 * <p>Looks the mob up by entity id and applies the synced tamed/owner/staying/wandering
 * state.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPetStateHandler {

    private ClientPetStateHandler() {
    }

    public static void handle(LunarPetStatePacket packet) {
        // If the packet arrives while f_91073_ is null, it is dropped, not queued.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(packet.entityId());
        // An unknown id or an entity that is not both a Mob and a LunarMob is ignored without
        // error. The Mob pattern variable supplies the Mob-typed reference passed on below.
        if (e instanceof Mob mob && e instanceof LunarMob) {
            LunarTaming.applyClientState(
                    mob, packet.tamed(), packet.ownerUUID(), packet.staying(), packet.wandering());
        }
    }
}

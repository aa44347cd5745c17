/*
 * Snapshots a living entity's balance multipliers on the server and delivers them to the
 * client-side BossBalanceClientState. from reads five global values from BossBalanceController,
 * plus one damage multiplier and one cooldown multiplier per attack. encode and decode move these
 * as a fixed header followed by two float arrays of equal length.
 */
package com.pelsaria.network;

import com.pelsaria.client.debug.BossBalanceClientState;
import com.pelsaria.debug.BossBalanceController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * attackDamage and attackCooldown are parallel arrays in which index i holds attack i + 1. Both
 * must have the same length, because encode writes only one count for them.
 */
public record BossBalanceStatePacket(int entityId, float hp, float speed, float armor, float damage, float cooldown,
                                     float[] attackDamage, float[] attackCooldown) {
    public static BossBalanceStatePacket from(LivingEntity entity) {
        int attacks = BossBalanceController.attackCount(entity);
        float[] damage = new float[attacks];
        float[] cooldown = new float[attacks];
        for (int i = 0; i < attacks; i++) {
            // Attack ids start at 1, so slot 0 holds attack 1; with an attackCount of 3 the loop
            // asks for attacks 1, 2 and 3.
            damage[i] = BossBalanceController.attackDamageMultiplier(entity, i + 1);
            cooldown[i] = BossBalanceController.attackCooldownMultiplier(entity, i + 1);
        }
        return new BossBalanceStatePacket(
                entity.m_19879_(),
                BossBalanceController.global(entity, BossBalanceController.GLOBAL_HP),
                BossBalanceController.global(entity, BossBalanceController.GLOBAL_SPEED),
                BossBalanceController.global(entity, BossBalanceController.GLOBAL_ARMOR),
                BossBalanceController.global(entity, BossBalanceController.GLOBAL_DAMAGE),
                BossBalanceController.global(entity, BossBalanceController.GLOBAL_COOLDOWN),
                damage,
                cooldown
        );
    }

    public static void encode(BossBalanceStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.writeFloat(packet.hp);
        buf.writeFloat(packet.speed);
        buf.writeFloat(packet.armor);
        buf.writeFloat(packet.damage);
        buf.writeFloat(packet.cooldown);
        // One shared count precedes both arrays. For 3 attacks the wire carries 3, then three
        // damage floats, then three cooldown floats.
        buf.m_130130_(packet.attackDamage.length);
        for (float value : packet.attackDamage) {
            buf.writeFloat(value);
        }
        for (float value : packet.attackCooldown) {
            buf.writeFloat(value);
        }
    }

    public static BossBalanceStatePacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        float hp = buf.readFloat();
        float speed = buf.readFloat();
        float armor = buf.readFloat();
        float damage = buf.readFloat();
        float cooldown = buf.readFloat();
        // A zero count yields two empty arrays and no further reads.
        int attacks = buf.m_130242_();
        float[] attackDamage = new float[attacks];
        float[] attackCooldown = new float[attacks];
        for (int i = 0; i < attacks; i++) {
            attackDamage[i] = buf.readFloat();
        }
        for (int i = 0; i < attacks; i++) {
            attackCooldown[i] = buf.readFloat();
        }
        return new BossBalanceStatePacket(entityId, hp, speed, armor, damage, cooldown, attackDamage, attackCooldown);
    }

    public static void handle(BossBalanceStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The decoded snapshot is handed to BossBalanceClientState on the main thread through
        // enqueueWork.
        context.enqueueWork(() -> BossBalanceClientState.accept(packet));
        context.setPacketHandled(true);
    }
}

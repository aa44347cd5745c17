/*
 * Keeps the latest boss balance values the server sent, one Snapshot per entity id, and turns them
 * into JSON for export. accept stores each packet, replacing any earlier snapshot for that id, and
 * bumps a version counter that screens poll to notice new data; get and exportSnapshotFor only
 * read the map.
 */
package com.pelsaria.client.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsaria.network.BossBalanceStatePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class BossBalanceClientState {
    public record Snapshot(float hp, float speed, float armor, float damage, float cooldown, float[] attackDamage, float[] attackCooldown) {}
    /**
     * Keyed by the network entity id, not the UUID, so a snapshot is found only while that id
     * matches.
     */
    private static final Map<Integer, Snapshot> STATES = new ConcurrentHashMap<>();
    /**
     * Counts accepted packets; readers compare it with a value they saw before rather than
     * checking the map.
     */
    private static volatile long version;

    private BossBalanceClientState() {}

    public static void accept(BossBalanceStatePacket packet) {
        STATES.put(packet.entityId(), new Snapshot(packet.hp(), packet.speed(), packet.armor(), packet.damage(), packet.cooldown(), packet.attackDamage(), packet.attackCooldown()));
        version++;
    }

    public static long version() { return version; }
    @Nullable public static Snapshot get(int entityId) { return STATES.get(entityId); }

    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "pelsaria_boss_balance_client_v1");
        root.addProperty("entity_uuid", entity.m_20148_().toString());
        Snapshot snapshot = get(entity.m_19879_());
        // Without a snapshot the export still succeeds, carrying available=false and a reason
        // instead of values.
        if (snapshot == null) {
            root.addProperty("available", false);
            root.addProperty("reason", "No authoritative balance state received yet.");
            return root;
        }
        root.addProperty("available", true);
        root.addProperty("max_health_multiplier", snapshot.hp);
        root.addProperty("movement_speed_multiplier", snapshot.speed);
        root.addProperty("armor_bonus", snapshot.armor);
        root.addProperty("global_damage_multiplier", snapshot.damage);
        root.addProperty("global_cooldown_multiplier", snapshot.cooldown);
        JsonArray attacks = new JsonArray();
        // attack_id is one-based (index 0 becomes 1), like the ids the balance screen sends;
        // attackCooldown is read with the same index, so the two arrays are treated as parallel.
        for (int i = 0; i < snapshot.attackDamage.length; i++) {
            JsonObject attack = new JsonObject();
            attack.addProperty("attack_id", i + 1);
            attack.addProperty("damage_multiplier", snapshot.attackDamage[i]);
            attack.addProperty("cooldown_multiplier", snapshot.attackCooldown[i]);
            attacks.add(attack);
        }
        root.add("attacks", attacks);
        return root;
    }
}

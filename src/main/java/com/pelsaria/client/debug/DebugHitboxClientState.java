/*
 * Client-side cache of hitbox debug states keyed by entity id, attack slot and source key, plus
 * the current viewer selection. Entries come from server packets or from local optimistic writes,
 * and both bump a version counter that readers can compare to detect changes.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.network.DebugHitboxStatePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DebugHitboxClientState {
    private record Key(int entityId, int attackSlot, String sourceKey) {}

    private static final Map<Key, DebugHitboxController.State> STATES = new ConcurrentHashMap<>();
    private static volatile long version;

    private static volatile boolean viewerOpen;
    private static volatile int viewerEntityId = -1;
    private static volatile int viewerAttackSlot = 1;
    private static volatile String viewerSourceKey = "boss";

    private DebugHitboxClientState() {}

    public static void accept(DebugHitboxStatePacket p) {
        STATES.put(new Key(p.entityId(), p.attackSlot(), p.sourceKey()),
                new DebugHitboxController.State(p.scale(), p.x(), p.y(), p.z()));
        version++;
    }

    public static long version() {
        return version;
    }

    public static DebugHitboxController.State get(int entityId, int attackSlot, String sourceKey) {
        // Missing entries return defaults without storing them.
        return STATES.getOrDefault(new Key(entityId, attackSlot, sourceKey), DebugHitboxController.State.defaults());
    }

    public static void optimistic(int entityId, int attackSlot, String sourceKey, DebugHitboxController.State s) {
        STATES.put(new Key(entityId, attackSlot, sourceKey), s);
        version++;
    }

    public static void setViewer(boolean open, int entityId, int attackSlot, String sourceKey) {
        viewerOpen = open;
        // A negative entity id keeps the previous selection, the attack slot is at least 1, and
        // null falls back to "boss".
        if (entityId >= 0) viewerEntityId = entityId;
        viewerAttackSlot = Math.max(1, attackSlot);
        viewerSourceKey = sourceKey == null ? "boss" : sourceKey;
    }

    public static boolean viewerOpen() {
        return viewerOpen;
    }

    public static int viewerEntityId() {
        return viewerEntityId;
    }

    public static int viewerAttackSlot() {
        return viewerAttackSlot;
    }

    public static String viewerSourceKey() {
        return viewerSourceKey;
    }
}

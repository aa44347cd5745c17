/*
 * Tracks which boss entities are under debug control on the server and decides which entities a
 * server-side or client-side freeze applies to. Control lives in two static collections keyed by
 * entity UUID: an id set and an anchor map. Both are mirrored into each entity's persistent data,
 * so a boss that rejoins a level can be held again by onDebugBossLoaded or, if its session is
 * gone, have its saved m_21557_ value restored. A server freeze applies to boss-scene entities,
 * but to bosses only if they are debug-controlled. A client freeze applies to scene entities, but
 * to bosses only if their int id matches clientDebugEntityId. endAllSessions releases every
 * session and resets all flags.
 */
package com.pelsaria.debug;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class DebugFreezeController {
    private static final String CONTROLLED_TAG = "PelsaRiaDebugControlled";
    private static final String ANCHOR_X = "PelsaRiaDebugAnchorX";
    private static final String ANCHOR_Y = "PelsaRiaDebugAnchorY";
    private static final String ANCHOR_Z = "PelsaRiaDebugAnchorZ";
    private static final String PREVIOUS_NO_AI = "PelsaRiaDebugPreviousNoAI";

    /**
     * UUIDs of bosses currently in a debug session. A non-empty set is what hasActiveDebugSessions
     * reports, and the particle and sound senders test it.
     */
    private static final Set<UUID> ACTIVE_CONTROLLED = ConcurrentHashMap.newKeySet();
    /**
     * One fixed position per controlled boss. Once stored, it is not replaced while the session
     * runs, because every writer uses computeIfAbsent or checks containsKey first.
     */
    private static final Map<UUID, Vec3> ACTIVE_ANCHORS = new ConcurrentHashMap<>();
    private static volatile boolean serverFrozen;
    private static volatile boolean clientFrozen;
    private static volatile boolean clientDebugControlled = true;
    /**
     * -1 means no client target. The setters ignore negative ids, so only endAllSessions puts it
     * back to -1.
     */
    private static volatile int clientDebugEntityId = -1;

    /**
     * Matched against getSimpleName, so a class with one of these names in any package counts as a
     * scene entity.
     */
    private static final Set<String> BOSS_EFFECT_ENTITIES = Set.of(
            "AuroraArrow",
            "AuroraArrowLightRay",
            "AuroraRelicGate",
            "AuroraPlanet",
            "AuroraLightningStrike",
            "AuroraDomainPillar",
            "AuroraCrystalHideCrystal",
            "TwilightMirror",
            "TarotCard",
            "LoomFateCard",
            "ArcanaRitual",
            "CathedralWindow",
            "FateTarotCard",
            "FateDomainAnchor",
            "WitchCat",
            "AvelationClone",
            "AvelationProjectile",
            "AvelationShockwave",
            "AvelationMouth",
            "AvelationBlindBox",
            "AvelationScythe");

    private DebugFreezeController() {
    }

    public static boolean isServerFrozen() {
        return serverFrozen;
    }

    public static boolean isClientFrozen() {
        return clientFrozen;
    }

    public static boolean isClientDebugControlled() {
        return clientDebugControlled;
    }

    public static boolean hasActiveDebugSessions() {
        return !ACTIVE_CONTROLLED.isEmpty();
    }

    public static int getClientDebugEntityId() {
        return clientDebugEntityId;
    }

    public static void setServerFrozen(boolean frozen) {
        serverFrozen = frozen;
    }

    public static void setClientFrozen(boolean frozen) {
        clientFrozen = frozen;
    }

    public static void setClientDebugControlled(boolean controlled) {
        clientDebugControlled = controlled;
    }

    /**
     * A negative entityId changes only the frozen flag and leaves the previous target in place.
     */
    public static void setClientFrozen(boolean frozen, int entityId) {
        clientFrozen = frozen;
        if (entityId >= 0) {
            clientDebugEntityId = entityId;
        }
    }

    public static void setClientDebugTarget(int entityId) {
        if (entityId >= 0) {
            clientDebugEntityId = entityId;
        }
    }

    public static boolean isClientDebugTarget(Entity entity) {
        return entity != null && entity.m_19879_() == clientDebugEntityId;
    }

    public static boolean isDebugBoss(Entity entity) {
        return entity instanceof Pryzene
                || entity instanceof TwilightSoothsayer
                || entity instanceof Avelation
                || entity instanceof Vampire;
    }

    public static boolean isDebugControlled(Entity entity) {
        return isDebugBoss(entity) && ACTIVE_CONTROLLED.contains(entity.m_20148_());
    }

    /**
     * Non-boss entities are ignored. Enabling records the saved state once per session but halts
     * the mob on every call; disabling restores the saved m_21557_ value and clears the persistent
     * markers.
     */
    public static void setDebugControlled(Entity entity, boolean controlled) {
        if (!isDebugBoss(entity)) {
            return;
        }

        UUID id = entity.m_20148_();
        if (controlled) {
            // add returns true only on the first call for this UUID, so repeated enable calls skip
            // saving PREVIOUS_NO_AI and skip debugEnterControlMode. Saving again would record the
            // true value passed to m_21557_ below instead of the original.
            boolean entering = ACTIVE_CONTROLLED.add(id);
            // Repeated enable calls keep the first anchor rather than taking the entity's later
            // coordinates.
            Vec3 anchor = ACTIVE_ANCHORS.computeIfAbsent(id, ignored -> new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
            if (entering && entity instanceof Mob mob) {
                entity.getPersistentData().m_128379_(PREVIOUS_NO_AI, mob.m_21525_());
            }
            entity.getPersistentData().m_128379_(CONTROLLED_TAG, true);
            entity.getPersistentData().m_128347_(ANCHOR_X, anchor.f_82479_);
            entity.getPersistentData().m_128347_(ANCHOR_Y, anchor.f_82480_);
            entity.getPersistentData().m_128347_(ANCHOR_Z, anchor.f_82481_);
            if (entering) {
                if (entity instanceof Avelation avelation) {
                    avelation.debugEnterControlMode();
                } else if (entity instanceof Pryzene pryzene) {
                    pryzene.debugEnterControlMode();
                } else if (entity instanceof TwilightSoothsayer soothsayer) {
                    soothsayer.debugEnterControlMode();
                } else if (entity instanceof Vampire vampire) {
                    vampire.debugEnterControlMode();
                }
            }
            // Runs on every enable call, not just the first: it stops navigation, passes zeros to
            // m_20334_ and passes true to m_21557_.
            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_20334_(0.0D, 0.0D, 0.0D);
                mob.m_21557_(true);
            }
        } else {
            // Disabling goes ahead if either the in-memory set or the persistent CONTROLLED_TAG
            // says the entity was controlled. This lets a boss that was marked before a restart
            // still be released.
            boolean wasActive = ACTIVE_CONTROLLED.remove(id);
            boolean hadRecoveryMarker = entity.getPersistentData().m_128471_(CONTROLLED_TAG);
            ACTIVE_ANCHORS.remove(id);
            if (!wasActive && !hadRecoveryMarker) {
                return;
            }
            // A missing PREVIOUS_NO_AI key yields false, which covers entities for which the value
            // was never saved.
            boolean previousNoAi = entity.getPersistentData().m_128441_(PREVIOUS_NO_AI)
                    && entity.getPersistentData().m_128471_(PREVIOUS_NO_AI);
            clearPersistentDebugState(entity);
            if (entity instanceof Mob mob) {
                mob.m_21557_(previousNoAi);
            }
        }
    }

    public static void onDebugBossLoaded(Entity entity) {
        // Acts only when the level's f_46443_ flag is false, the same check DebugSessionEvents
        // makes before calling.
        if (!isDebugBoss(entity) || entity.m_9236_().f_46443_) {
            return;
        }
        UUID id = entity.m_20148_();
        // The UUID is still in the static set while the entity is loading again. The anchor is
        // taken from memory if present, else from the saved anchor, else from the entity's current
        // coordinates; then the entity is re-marked and halted.
        if (ACTIVE_CONTROLLED.contains(id)) {
            if (!ACTIVE_ANCHORS.containsKey(id)) {
                ACTIVE_ANCHORS.put(id, readAnchorOrCurrent(entity));
            }
            Vec3 anchor = ACTIVE_ANCHORS.get(id);
            entity.getPersistentData().m_128379_(CONTROLLED_TAG, true);
            entity.getPersistentData().m_128347_(ANCHOR_X, anchor.f_82479_);
            entity.getPersistentData().m_128347_(ANCHOR_Y, anchor.f_82480_);
            entity.getPersistentData().m_128347_(ANCHOR_Z, anchor.f_82481_);
            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_20256_(Vec3.f_82478_);
                mob.m_21557_(true);
            }
        } else if (entity.getPersistentData().m_128471_(CONTROLLED_TAG)) {
            // Marker left over from a session that no longer exists: restore the saved NoAI flag.
            boolean previousNoAi = entity.getPersistentData().m_128471_(PREVIOUS_NO_AI);
            clearPersistentDebugState(entity);
            if (entity instanceof Mob mob) {
                mob.m_21557_(previousNoAi);
            }
            PelsaRia.LOGGER.warn("[PELSARIA_DEBUG] Cleared stale debug-control NoAI marker from {} {}", entity.getClass().getSimpleName(), id);
        }
    }

    public static void endAllSessions(MinecraftServer server) {
        // Copied to an array first, because setDebugControlled(false) removes each id from
        // ACTIVE_CONTROLLED during the loop.
        UUID[] ids = ACTIVE_CONTROLLED.toArray(UUID[]::new);
        for (UUID id : ids) {
            Entity found = null;
            // Searches every level until the UUID is found. A boss that isn't loaded is skipped
            // here, but since the set is cleared below, the CONTROLLED_TAG in its persistent data
            // sends it through onDebugBossLoaded's stale-marker branch when it joins again.
            for (ServerLevel level : server.m_129785_()) {
                found = level.m_8791_(id);
                if (found != null) {
                    break;
                }
            }
            if (found != null) {
                setDebugControlled(found, false);
            }
        }
        ACTIVE_CONTROLLED.clear();
        ACTIVE_ANCHORS.clear();
        // Client fields are reset as well: clientDebugControlled goes back to its initial true and
        // the target to -1.
        serverFrozen = false;
        clientFrozen = false;
        clientDebugControlled = true;
        clientDebugEntityId = -1;
    }

    /**
     * The saved anchor is used only when all three components are present. A partial set falls
     * back to the values of m_20185_, m_20186_ and m_20189_.
     */
    private static Vec3 readAnchorOrCurrent(Entity entity) {
        if (entity.getPersistentData().m_128441_(ANCHOR_X)
                && entity.getPersistentData().m_128441_(ANCHOR_Y)
                && entity.getPersistentData().m_128441_(ANCHOR_Z)) {
            return new Vec3(
                    entity.getPersistentData().m_128459_(ANCHOR_X),
                    entity.getPersistentData().m_128459_(ANCHOR_Y),
                    entity.getPersistentData().m_128459_(ANCHOR_Z));
        }
        return new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    private static void clearPersistentDebugState(Entity entity) {
        entity.getPersistentData().m_128473_(CONTROLLED_TAG);
        entity.getPersistentData().m_128473_(ANCHOR_X);
        entity.getPersistentData().m_128473_(ANCHOR_Y);
        entity.getPersistentData().m_128473_(ANCHOR_Z);
        entity.getPersistentData().m_128473_(PREVIOUS_NO_AI);
    }

    /**
     * Pins a controlled boss to its anchor by passing it to m_6034_, setting motion to
     * Vec3.f_82478_ and stopping navigation. Entities that aren't controlled are left untouched.
     */
    public static void holdDebugPosition(Entity entity) {
        if (!isDebugControlled(entity)) {
            return;
        }
        UUID id = entity.m_20148_();
        // If the anchor map has lost the entry, it is rebuilt from persistent data before use.
        Vec3 anchor = ACTIVE_ANCHORS.computeIfAbsent(id, ignored -> readAnchorOrCurrent(entity));
        entity.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        entity.m_20256_(Vec3.f_82478_);
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * True for the four boss types, AbstractBorn guards, any class in three boss packages, or any
     * simple name listed in BOSS_EFFECT_ENTITIES.
     */
    public static boolean isBossSceneEntity(Entity entity) {
        if (isDebugBoss(entity)) {
            return true;
        }
        if (entity instanceof AbstractBorn born && born.isGuard()) {
            return true;
        }
        String packageName = entity.getClass().getPackageName();
        if (packageName.equals("com.pelsaria.entity.avelation")
                || packageName.equals("com.pelsaria.entity.catherylla")
                || packageName.equals("com.pelsaria.entity.vampire")) {
            return true;
        }
        return BOSS_EFFECT_ENTITIES.contains(entity.getClass().getSimpleName());
    }

    public static boolean shouldFreezeServer(Entity entity) {
        if (!serverFrozen) {
            return false;
        }
        // Bosses follow their own session state instead of the scene rule. For example, with two
        // Vampire bosses present and only one controlled, only that one freezes.
        if (isDebugBoss(entity)) {
            return isDebugControlled(entity);
        }
        return isBossSceneEntity(entity);
    }

    public static boolean shouldFreezeClient(Entity entity) {
        if (!clientFrozen) {
            return false;
        }
        // On the client, a boss freezes only if its m_19879_ value equals clientDebugEntityId,
        // while every other boss-scene entity freezes regardless of the target.
        if (isDebugBoss(entity)) {
            return isClientDebugTarget(entity);
        }
        return isBossSceneEntity(entity);
    }
}

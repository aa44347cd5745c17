/*
 * Keeps, per entity id, the latest variable values and override flags received from the server.
 * Each accepted packet replaces that entity's whole map and bumps a shared version counter.
 * Readers poll version() to notice changes and call get() for single values. exportSnapshotFor
 * walks the controller's definitions for an entity and fills each entry from this cache, using the
 * definition's default where nothing is cached.
 */
package com.pelsaria.client.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.network.LiveVariableStatePacket;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side cache of authoritative live-variable values, with JSON snapshot export.
 */
public final class LiveVariableClientState {

    /**
     * Simple cached value: current value and override status.
     */
    public record Value(float value, boolean overridden) {}

    /**
     * Keyed by entity id. Each inner map keeps packet order and is replaced rather than merged, so
     * a variable left out of a newer packet disappears from the cache.
     */
    private static final Map<Integer, Map<String, Value>> STATES = new ConcurrentHashMap<>();
    /**
     * Incremented once per accepted packet; LiveVariableScreen compares it against the last
     * version it saw to decide when to redraw its controls.
     */
    private static volatile long version;
    private LiveVariableClientState() {}

    public static void accept(LiveVariableStatePacket packet) {
        Map<String, Value> states = new LinkedHashMap<>();
        // Assumes values() and overridden() are at least as long as ids(), with index i of all
        // three describing one variable; a repeated id keeps its later entry.
        for (int index = 0; index < packet.ids().length; index++) {
            states.put(packet.ids()[index], new Value(packet.values()[index], packet.overridden()[index]));
        }
        STATES.put(packet.entityId(), states);
        version++;
    }

    public static long version() {
        return version;
    }

    @Nullable
    public static Value get(int entityId, String variableId) {
        Map<String, Value> map = STATES.get(entityId);
        // Returns null both when no packet has arrived for this entity and when that packet did
        // not list variableId.
        return map == null ? null : map.get(variableId);
    }

    /** Exports the currently cached variable values of the target to JSON format. */
    public static JsonObject exportSnapshotFor(LivingEntity target) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "pelsaria_live_variables_client_v1");
        root.addProperty("entity_uuid", target.m_20148_().toString());
        JsonArray variables = new JsonArray();
        Map<String, Value> states = STATES.get(target.m_19879_());

        // Rows come from the definitions, not the cache. Cached ids with no definition are left
        // out, and a defined id with no cached value exports its default with overridden false.
        for (LiveVariableController.Variable definition : LiveVariableController.definitions(target)) {
            Value value = states == null ? null : states.get(definition.id());
            JsonObject variable = new JsonObject();
            variable.addProperty("id", definition.id());
            variable.addProperty("label", definition.label());
            variable.addProperty("category", definition.category());
            variable.addProperty("description", definition.description());
            variable.addProperty("value", value == null ? definition.defaultValue() : value.value());
            variable.addProperty("default", definition.defaultValue());
            variable.addProperty("min", definition.min());
            variable.addProperty("max", definition.max());
            variable.addProperty("step", definition.step());
            variable.addProperty("unit", definition.unit());
            variable.addProperty("overridden", value != null && value.overridden());
            variables.add(variable);
        }

        root.add("variables", variables);
        // True once any packet for this entity id has been accepted, even one that listed no
        // variables.
        root.addProperty("authoritative_state_received", states != null);
        return root;
    }
}

/** Stand-in for Minecraft's SynchedEntityData: only what this mod uses, plain behaviour. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

/** Per-entity values by accessor id; ids are numbered per class, continuing from the superclass. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new TreeMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) { id = ID_COUNTS.get(c) + 1; break; }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return serializer.m_135021_(id);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
        accessors.put(key.m_135015_(), key);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " for " + entity.getClass().getName());
        return (T) values.get(key.m_135015_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(value, m_135370_(key))) {
            // Nothing is marked dirty here, unlike Minecraft, whose set flags the item and the
            // data so the change is packed for clients.
            values.put(key.m_135015_(), value);
            entity.m_7350_(key);
        }
    }

    /** Host side (server to client copy): takes every value of other, telling the entity what changed. */
    public void hostCopyFrom(SynchedEntityData other) {
        for (Map.Entry<Integer, Object> e : other.values.entrySet()) {
            EntityDataAccessor<?> key = other.accessors.get(e.getKey());
            if (!values.containsKey(e.getKey())) { values.put(e.getKey(), e.getValue()); accessors.put(e.getKey(), key); continue; }
            if (!Objects.equals(values.get(e.getKey()), e.getValue())) { values.put(e.getKey(), e.getValue()); entity.m_7350_(key); }
        }
    }
}

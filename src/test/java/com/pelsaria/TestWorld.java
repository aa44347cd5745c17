/*
 * Shared test set-up: listeners registered once when the class loads append to the static SOUNDS
 * and JOINED lists, and boot() starts a host and then empties both, so each test sees only its own
 * records. spawn() creates, positions and adds an entity, and joined() counts recorded joins by
 * class.
 */
package com.pelsaria;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import standin.Host;

/** Small set-ups the tests share: a fresh world, spawning an entity, and the sounds played and entities joined server-side. */
public final class TestWorld {
    public static final List<SoundEvent> SOUNDS = new ArrayList<>();
    public static final List<Entity> JOINED = new ArrayList<>();

    static {
        // These listeners live on the global bus for the rest of the run, so the lists keep
        // growing until boot() clears them.
        MinecraftForge.EVENT_BUS.addListener((PlayLevelSoundEvent e) -> SOUNDS.add(e.getSound().m_203334_()));
        // Only joins on levels whose f_46443_ flag is false are kept.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> { if (!e.getLevel().f_46443_) JOINED.add(e.getEntity()); });
    }

    private TestWorld() {}

    /** A fresh world with the recorders emptied. */
    public static Host boot() {
        Host host = Host.boot(true);
        // Clearing after Host.boot drops whatever the boot itself played or spawned.
        SOUNDS.clear();
        JOINED.clear();
        return host;
    }

    public static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(level);
        e.m_7678_(x, y, z, 0, 0);
        level.m_7967_(e);
        return e;
    }

    /**
     * isInstance also counts subclasses of the given type.
     */
    public static long joined(Class<?> type) { return JOINED.stream().filter(type::isInstance).count(); }
}

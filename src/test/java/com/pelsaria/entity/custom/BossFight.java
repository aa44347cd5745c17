package com.pelsaria.entity.custom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import standin.Host;

/** Shared arena for the boss tests: a fresh world, entities that joined it, run-until. */
class BossFight {
    static final List<Entity> JOINED = new ArrayList<>();

    static {
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> { if (!e.getLevel().f_46443_) JOINED.add(e.getEntity()); });
    }

    final Host host = Host.boot(true);

    BossFight() { JOINED.clear(); }

    <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T e = type.m_20615_(host.level);
        e.m_7678_(x, 64, z, 0, 0);
        host.level.m_7967_(e);
        return e;
    }

    /** Ticks until the condition holds; fails after max ticks. Returns the ticks taken. */
    int until(BooleanSupplier done, int max) {
        for (int i = 1; i <= max; i++) {
            host.tick(1);
            if (done.getAsBoolean()) return i;
        }
        throw new AssertionError("condition not met in " + max + " ticks");
    }

    static long joined(Class<?> type) { return JOINED.stream().filter(type::isInstance).count(); }

    int dropped(Item item) {
        int n = 0;
        for (Entity e : host.level.m_8583_())
            if (e instanceof ItemEntity drop && drop.m_32055_().m_150930_(item)) n += drop.m_32055_().m_41613_();
        return n;
    }

    /** The boss's own server bar (a private field of each boss). */
    static ServerBossEvent bar(LivingEntity boss, String field) {
        try {
            Field f = boss.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (ServerBossEvent) f.get(boss);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

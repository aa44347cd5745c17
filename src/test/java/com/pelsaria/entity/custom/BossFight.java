package com.pelsaria.entity.custom;

import com.pelsaria.TestWorld;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import standin.Host;

/** Shared arena for the boss tests: a fresh world, run-until. */
class BossFight {
    final Host host = TestWorld.boot();

    /** Ticks until the condition holds; fails after max ticks. Returns the ticks taken. */
    int until(BooleanSupplier done, int max) {
        for (int i = 1; i <= max; i++) {
            host.tick(1);
            if (done.getAsBoolean()) return i;
        }
        throw new AssertionError("condition not met in " + max + " ticks");
    }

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

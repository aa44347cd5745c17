/*
 * Keeps one ultimate deadline per player in persistent data; canUse checks it and markUsed sets it
 * after a successful ultimate. Client-side calls never block and never write.
 */
package com.pelsaria.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Shared one minute owner cooldown for Lunar Dial and Puppeteer's Doll ultimates. */
public final class TamedUltimateCooldown {

    public static final String COOLDOWN_KEY = "PelsaRiaTamedUltimateCooldownUntil";
    public static final int COOLDOWN_TICKS = 20 * 60;

    private TamedUltimateCooldown() {
    }

    public static boolean canUse(Player owner, boolean notify) {
        if (owner.m_9236_().f_46443_) {
            return true;
        }
        long remaining = owner.getPersistentData().m_128454_(COOLDOWN_KEY) - owner.m_9236_().m_46467_();
        if (remaining <= 0) {
            return true;
        }
        if (notify) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2 s,
            // and 20 ticks gives 1 s.
            long seconds = Math.max(1, (remaining + 19) / 20);
            owner.m_5661_(Component.m_237113_(
                    "Your tamed allies need " + seconds + "s before another ultimate."), true);
        }
        return false;
    }

    public static void markUsed(Player owner) {
        if (!owner.m_9236_().f_46443_) {
            owner.getPersistentData().m_128356_(COOLDOWN_KEY, owner.m_9236_().m_46467_() + COOLDOWN_TICKS);
        }
    }
}

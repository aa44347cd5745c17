/*
 * Keeps a short lockout shared by every relic that calls it, stored in the player's persistent
 * data as an end time plus the item that last cast. After a cast, any other item is refused for 20
 * ticks, while the same item is not blocked by this check. Callers check `canCast` first and call
 * `markCast` only after the effect succeeds. On the client both methods do nothing and allow the
 * cast, leaving the decision to the server.
 */
package com.pelsaria.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Shared spellcasting lockout: after a cast, a different relic item cannot cast until the
 * cooldown has passed.
 */
public final class RelicGlobalCooldown {

    /**
     * Absolute game time at which the lockout ends.
     */
    private static final String UNTIL = "PelsaRiaUniversalSpellCooldownUntil";
    /**
     * Registry id of the item that cast last.
     */
    private static final String LAST_ITEM = "PelsaRiaUniversalSpellCooldownItem";
    public static final int COOLDOWN_TICKS = 20;

    private RelicGlobalCooldown() {}

    public static boolean canCast(Player player, Item item, boolean showMessage) {
        if (player.m_9236_().f_46443_) {
            return true;
        }
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(UNTIL);
        // Items are compared by registry id text, the same form `markCast` stores.
        String current = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        String previous = player.getPersistentData().m_128461_(LAST_ITEM);
        // Example: a bow cast at time 1000 sets the end to 1020. At 1010 the plume is blocked
        // while the bow is not, and from 1020 on nothing is blocked. An empty stored id never
        // blocks.
        boolean blocked = now < until && !previous.isEmpty() && !previous.equals(current);
        if (blocked && showMessage) {
            player.m_5661_(Component.m_237113_("Your spellcasting has not recovered yet."), true);
        }
        return !blocked;
    }

    public static void markCast(Player player, Item item) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        player.getPersistentData().m_128356_(UNTIL, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        player.getPersistentData().m_128359_(LAST_ITEM,
                BuiltInRegistries.f_257033_.m_7981_(item).toString());
    }
}

/*
 * Adds Jade tooltip lines for mobs that implement LunarMob. The single Provider is registered for
 * every Mob, and appendTooltip filters by LunarMob itself. It shows health as current and max to
 * one decimal, then the starborn level for AbstractBorn mobs. For tamed mobs it also shows the
 * owner name, if an owner UUID exists, and one of three statuses.
 */
package com.pelsaria.compat.jade;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.AbstractBorn;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Optional Jade integration.
 */
@WailaPlugin
public class PelsaRiaJadePlugin implements IWailaPlugin {
    /**
     * getUid returns this id as the identifier for the provider.
     */
    private static final net.minecraft.resources.ResourceLocation UID =
            PelsaRia.id("lunar_mob");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(Provider.INSTANCE, Mob.class);
    }

    private enum Provider implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // The Mob pattern binding is needed for the calls below, and the LunarMob check
            // excludes all other mobs.
            if (!(accessor.getEntity() instanceof Mob mob) || !(mob instanceof LunarMob)) {
                return;
            }

            // Example: current 19.96 and max 40 show as "20.0" and "40.0".
            tooltip.add(Component.m_237110_("jade.pelsaria.health",
                    oneDecimal(mob.m_21223_()), oneDecimal(mob.m_21233_())));

            if (mob instanceof AbstractBorn born) {
                tooltip.add(Component.m_237110_("jade.pelsaria.starborn_level",
                        born.getStarbornLevel()));
            }

            // Untamed mobs stop here with only the health line and, if they are AbstractBorn, the
            // level line.
            if (!LunarTaming.isTamed(mob)) {
                return;
            }

            UUID ownerId = LunarTaming.getOwnerUUID(mob);
            // A tamed mob with no owner UUID gets no owner line but still gets a status line.
            if (ownerId != null) {
                Player viewer = accessor.getPlayer();
                // First looks up the owner among the level's players by UUID. If that fails and
                // the viewer has the owner's UUID, the viewer's name is used.
                Player owner = mob.m_9236_().m_46003_(ownerId);
                String ownerName;
                if (owner != null) {
                    ownerName = owner.m_7755_().getString();
                } else if (viewer != null && ownerId.equals(viewer.m_20148_())) {
                    ownerName = viewer.m_7755_().getString();
                } else {
                    // Owner name unknown here; show a UUID prefix instead.
                    ownerName = ownerId.toString().substring(0, 8);
                }
                tooltip.add(Component.m_237110_("jade.pelsaria.owner", ownerName));
            }

            // Wandering takes precedence over staying. Following is shown when neither applies.
            Component status = Component.m_237115_(
                    LunarTaming.isWandering(mob)
                            ? "jade.pelsaria.status.wandering"
                            : LunarTaming.isStaying(mob)
                            ? "jade.pelsaria.status.staying"
                            : "jade.pelsaria.status.following");
            tooltip.add(status);
        }

        /**
         * Locale.ROOT keeps the decimal separator a period whatever the system locale is.
         */
        private static String oneDecimal(float value) {
            return String.format(Locale.ROOT, "%.1f", value);
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
}

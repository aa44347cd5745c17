/** Stand-in for Jade's EntityAccessor: only what this mod uses, plain behaviour. */
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface EntityAccessor {
    Entity getEntity();

    Player getPlayer();
}

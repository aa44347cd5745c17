/*
 * Handles right-clicks on entities made with the debug wand when f_46443_ is set on the level. For
 * a boss-scene entity that is not the debug boss, an AbstractBorn or a WitchCat, and while a
 * traced entity is selected, it consumes the interaction and opens a MoveWorkspaceScreen focused
 * on the target's helper node. The node key comes from MoveWorkspaceController.childKey, built
 * from the registry id (or full class name) and the simple class name.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Wand interaction with a living boss helper opens that helper's own timeline surface. */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class MoveWorkspaceEntityInteraction {
    private MoveWorkspaceEntityInteraction() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!event.getLevel().f_46443_ || event.getItemStack().m_41720_() != ModItems.DEBUG_WAND.get()) return;
        Entity target = event.getTarget();
        // These targets fall through without cancelling, so their normal wand interaction still
        // runs.
        if (target == null || target instanceof AbstractBorn || target instanceof WitchCat || DebugFreezeController.isDebugBoss(target)) return;
        if (!DebugFreezeController.isBossSceneEntity(target)) return;
        // A negative selected id is treated as no selection, and without one the workspace has no
        // boss to anchor its root.
        if (DebugTraceController.selectedEntityId() < 0) return;
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        String entityType = type == null ? target.getClass().getName() : type.toString();
        String key = MoveWorkspaceController.childKey(entityType, target.getClass().getSimpleName());
        // Cancelling with SUCCESS stops further handling of the click, and the screen switch is
        // passed to execute rather than run inline.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        Minecraft.m_91087_().execute(() -> Minecraft.m_91087_().m_91152_(new MoveWorkspaceScreen(null, key)));
    }
}

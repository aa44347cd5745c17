/*
 * Registers the client command "lmdebug_edit <kind> <sequence>", which opens the resource event
 * editor screen for the given kind and sequence. The kind must be a single word, and Brigadier
 * rejects a negative sequence before the callback runs.
 */
package com.pelsaria.client.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class DebugResourceClientCommands {
    private DebugResourceClientCommands() {}

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("lmdebug_edit")
                .then(Commands.m_82129_("kind", StringArgumentType.word())
                .then(Commands.m_82129_("sequence", IntegerArgumentType.integer(0))
                .executes(ctx -> {
                    String kind = StringArgumentType.getString(ctx, "kind");
                    int sequence = IntegerArgumentType.getInteger(ctx, "sequence");
                    // The screen opening is passed to execute on the client object instead of
                    // running inside the command callback. Returning 1 reports one successful
                    // execution to Brigadier.
                    Minecraft.m_91087_().execute(() -> DebugResourceEventScreen.openFromPrint(kind, sequence));
                    return 1;
                }))));
    }
}

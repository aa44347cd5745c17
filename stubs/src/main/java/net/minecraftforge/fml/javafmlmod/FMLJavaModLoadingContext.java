/** Stand-in for Forge's FMLJavaModLoadingContext: only what this mod uses, plain behaviour. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    private FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    public IEventBus getModEventBus() { return modBus; }

    /** Host: sets the context for the mod being constructed (null clears it). */
    public static void hostSet(IEventBus modBus) { current = modBus == null ? null : new FMLJavaModLoadingContext(modBus); }
}

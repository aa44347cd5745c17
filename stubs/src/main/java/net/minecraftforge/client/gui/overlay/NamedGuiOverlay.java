/** Stand-in for Forge's NamedGuiOverlay: only what this mod uses, plain behaviour. */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) { }

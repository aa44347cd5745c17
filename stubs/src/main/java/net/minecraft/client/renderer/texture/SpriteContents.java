/** Stand-in for Minecraft's SpriteContents: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    public SpriteContents(ResourceLocation name) { this.name = name; }
    public ResourceLocation m_246162_() { return name; }
}

/** Stand-in for Minecraft's TextureAtlasSprite: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite. */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation name) { this.contents = new SpriteContents(name); }

    public SpriteContents m_245424_() { return contents; }
}

/** Stand-in for Minecraft's TextureAtlasSprite: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite covering the whole atlas (u, v from 0 to 1). */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) { this.atlas = atlas; this.contents = new SpriteContents(name); }

    public SpriteContents m_245424_() { return contents; }
    public float m_118409_() { return 0.0F; }
    public float m_118410_() { return 1.0F; }
    public float m_118411_() { return 0.0F; }
    public float m_118412_() { return 1.0F; }
}

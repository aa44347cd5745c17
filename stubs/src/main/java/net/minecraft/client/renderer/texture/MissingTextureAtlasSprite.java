/** Stand-in for Minecraft's MissingTextureAtlasSprite: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation NAME = new ResourceLocation("missingno");
    private MissingTextureAtlasSprite() { }
    public static ResourceLocation m_118071_() { return NAME; }
}

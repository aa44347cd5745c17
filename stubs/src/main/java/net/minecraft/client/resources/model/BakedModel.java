/** Stand-in for Minecraft's BakedModel: only what this mod uses, plain behaviour. */
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    TextureAtlasSprite m_6160_();

    /** The model used where no model was loaded: no quads, the missing sprite. */
    BakedModel MISSING = new BakedModel() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(MissingTextureAtlasSprite.m_118071_());
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return List.of(); }
        public TextureAtlasSprite m_6160_() { return sprite; }
    };
}

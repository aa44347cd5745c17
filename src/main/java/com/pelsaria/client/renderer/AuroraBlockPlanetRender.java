/*
 * Draws a decorative planet out of scaled block models: a hollow ball picked from a 5x5x5 grid,
 * plus one or two elliptical rings of smaller blocks. The two public methods map variant to a
 * layout (palette, per-axis stretch and ring settings) and hand it to renderBody and renderRing,
 * which both place each block through renderBlock. The raw variant also reaches renderBody, where
 * it shifts which palette entry each grid cell gets. Every block is drawn in the caller's pose and
 * buffer and is pushed and popped on its own, so the caller's pose comes back as it was.
 */
package com.pelsaria.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class AuroraBlockPlanetRender {
    /**
     * Light value passed with every block, so the planet gets the same lighting wherever it is
     * drawn.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Block states resolved once when the class initialises and shared by every call; the palettes
     * and rings below only reference these constants.
     */
    private static final BlockState PURPLE = Blocks.f_50500_.m_49966_();
    private static final BlockState PURPUR = Blocks.f_50492_.m_49966_();
    private static final BlockState AMETHYST = Blocks.f_152490_.m_49966_();
    private static final BlockState DARK = Blocks.f_50723_.m_49966_();
    private static final BlockState WHITE = Blocks.f_50333_.m_49966_();
    private static final BlockState LIGHT = Blocks.f_50386_.m_49966_();
    private static final BlockState CYAN = Blocks.f_50499_.m_49966_();
    private static final BlockState PRISMARINE = Blocks.f_50377_.m_49966_();
    private static final BlockState ICE = Blocks.f_50354_.m_49966_();
    private static final BlockState PINK = Blocks.f_50496_.m_49966_();
    private static final BlockState MAGENTA = Blocks.f_50544_.m_49966_();
    private static final BlockState CALCITE = Blocks.f_152497_.m_49966_();
    private static final BlockState GREEN = Blocks.f_50495_.m_49966_();
    private static final BlockState ENDSTONE = Blocks.f_50259_.m_49966_();
    private static final BlockState GLOW = Blocks.f_50141_.m_49966_();
    private static final BlockState BLUE = Blocks.f_50501_.m_49966_();
    private static final BlockState LIGHT_BLUE = Blocks.f_50545_.m_49966_();
    private static final BlockState LAPIS = Blocks.f_50060_.m_49966_();

    private AuroraBlockPlanetRender() {
    }

    /**
     * floorMod keeps negative variants in range: variant -1 selects case 3 normally and the
     * default case when ascendant. Cases 4 and default can only be reached when ascendant, since
     * the modulus is 4 otherwise.
     */
    public static void renderAttackPlanet(PoseStack pose, MultiBufferSource buffer, float blockScale, int variant, boolean ascendant) {
        switch (Math.floorMod(variant, ascendant ? 6 : 4)) {
            case 0 -> {
                // Only this layout ties ring phases to the raw variant, so variants sharing case 0
                // still start their rings at different angles; for example variant 4 (not
                // ascendant) gives phases 0.84 and 0.79 radians.
                renderBody(pose, buffer, blockScale, variant, 1.00F, 1.00F, 1.00F, new BlockState[] {PURPLE, PURPUR, AMETHYST, DARK});
                renderRing(pose, buffer, blockScale, 5.85F, 3.82F, 28, 0.58F, LIGHT, variant * 0.21F);
                renderRing(pose, buffer, blockScale, 5.02F, 3.18F, 24, 0.50F, WHITE, 0.11F + variant * 0.17F);
            }
            case 1 -> {
                renderBody(pose, buffer, blockScale, variant, 1.28F, 0.90F, 1.08F, new BlockState[] {PINK, MAGENTA, CALCITE, AMETHYST});
                renderRing(pose, buffer, blockScale, 5.62F, 3.18F, 26, 0.52F, LIGHT, 0.33F);
            }
            case 2 -> {
                renderBody(pose, buffer, blockScale, variant, 1.08F, 1.12F, 0.92F, new BlockState[] {CYAN, PRISMARINE, ICE, LIGHT});
                renderRing(pose, buffer, blockScale, 5.18F, 2.82F, 24, 0.48F, WHITE, 0.56F);
                renderRing(pose, buffer, blockScale, 4.35F, 2.28F, 20, 0.38F, CALCITE, 0.16F);
            }
            case 3 -> {
                renderBody(pose, buffer, blockScale, variant, 0.86F, 1.28F, 0.86F, new BlockState[] {GREEN, ENDSTONE, GLOW, LIGHT});
                renderRing(pose, buffer, blockScale, 4.82F, 3.34F, 22, 0.46F, GLOW, 0.22F);
            }
            case 4 -> {
                renderBody(pose, buffer, blockScale, variant, 1.42F, 0.76F, 1.15F, new BlockState[] {BLUE, LIGHT_BLUE, LAPIS, ICE});
                renderRing(pose, buffer, blockScale, 5.95F, 3.55F, 26, 0.54F, LIGHT, 0.61F);
            }
            default -> {
                renderBody(pose, buffer, blockScale, variant, 1.18F, 1.00F, 1.18F, new BlockState[] {AMETHYST, CYAN, PINK, LIGHT});
                renderRing(pose, buffer, blockScale, 5.72F, 3.02F, 26, 0.50F, WHITE, 0.41F);
            }
        }
    }

    /**
     * Same scheme as renderAttackPlanet but always six layouts, with smaller rings and fixed ring
     * phases, so beyond picking the case the variant only changes the body's palette pattern.
     */
    public static void renderDomainPlanet(PoseStack pose, MultiBufferSource buffer, float blockScale, int variant) {
        switch (Math.floorMod(variant, 6)) {
            case 0 -> {
                renderBody(pose, buffer, blockScale, variant, 1.00F, 1.00F, 1.00F, new BlockState[] {PURPLE, PURPUR, AMETHYST, DARK});
                renderRing(pose, buffer, blockScale, 5.25F, 3.42F, 22, 0.50F, WHITE, 0.24F);
                renderRing(pose, buffer, blockScale, 4.45F, 2.78F, 20, 0.42F, LIGHT, 0.08F);
            }
            case 1 -> {
                renderBody(pose, buffer, blockScale, variant, 1.32F, 0.82F, 0.96F, new BlockState[] {CYAN, PRISMARINE, ICE, LIGHT});
                renderRing(pose, buffer, blockScale, 5.05F, 2.62F, 20, 0.42F, LIGHT, 0.36F);
            }
            case 2 -> {
                renderBody(pose, buffer, blockScale, variant, 0.92F, 1.16F, 0.92F, new BlockState[] {PINK, MAGENTA, CALCITE, AMETHYST});
                renderRing(pose, buffer, blockScale, 4.82F, 2.52F, 20, 0.42F, AMETHYST, 0.42F);
            }
            case 3 -> {
                renderBody(pose, buffer, blockScale, variant, 1.08F, 1.08F, 0.78F, new BlockState[] {GREEN, ENDSTONE, GLOW, LIGHT});
                renderRing(pose, buffer, blockScale, 4.68F, 3.10F, 18, 0.44F, GLOW, 0.18F);
            }
            case 4 -> {
                renderBody(pose, buffer, blockScale, variant, 1.45F, 0.72F, 1.08F, new BlockState[] {BLUE, LIGHT_BLUE, LAPIS, ICE});
                renderRing(pose, buffer, blockScale, 5.12F, 3.02F, 22, 0.44F, LIGHT, 0.61F);
            }
            default -> {
                renderBody(pose, buffer, blockScale, variant, 0.78F, 1.38F, 0.78F, new BlockState[] {AMETHYST, CYAN, PINK, LIGHT});
                renderRing(pose, buffer, blockScale, 4.92F, 2.72F, 20, 0.40F, WHITE, 0.52F);
            }
        }
    }

    /**
     * Grid positions are stretched by sx, sy and sz, but each block keeps edge blockScale, so an
     * axis factor above 1 opens gaps between neighbours and one below 1 makes them overlap.
     */
    private static void renderBody(PoseStack pose, MultiBufferSource buffer, float blockScale, int variant, float sx, float sy, float sz, BlockState[] palette) {
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    // Values are integer sums, so the test below keeps squared distances 3, 4 and
                    // 5: (1,1,1), (2,0,0) and (2,1,0) stay, while (1,1,0) at 2 and (2,1,1) at 6
                    // are dropped, leaving 38 blocks in all.
                    double distanceSq = x * x + y * y + z * z;
                    // keep only a roughly spherical shell of the 5x5x5 grid
                    if (distanceSq > 5.15D || distanceSq < 2.15D) {
                        continue;
                    }
                    // Gives a fixed pattern per variant, and floorMod keeps the index valid for
                    // negative coordinates; at (1,1,1) with variant 0 the sum is 61, which picks
                    // palette[1] of four. An empty palette would make floorMod throw.
                    int hash = Math.floorMod(x * 31 + y * 17 + z * 13 + variant * 19, palette.length);
                    BlockState state = palette[hash];
                    renderBlock(pose, buffer, state, x * blockScale * sx, y * blockScale * sy, z * blockScale * sz, blockScale);
                }
            }
        }
    }

    /**
     * Subtracting half of size from each coordinate makes (cx, cy, cz) the centre of the block
     * rather than its corner, and the unit model is then scaled to edge size.
     */
    private static void renderBlock(PoseStack pose, MultiBufferSource buffer, BlockState state, float cx, float cy, float cz, float size) {
        pose.m_85836_();
        pose.m_252880_(cx - size * 0.5F, cy - size * 0.5F, cz - size * 0.5F);
        pose.m_85841_(size, size, size);
        Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffer, FULL_BRIGHT, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /**
     * Spaces count pieces evenly around an ellipse with semi-axes radiusX and radiusZ, measured in
     * blockScale units and turned by phase radians. Each piece bobs up to 0.08 blockScale on y,
     * following twice its angle, so the ring shows two crests and two troughs. E.g. count 24,
     * phase 0: piece 6 sits at angle pi/2, at x 0 and z radiusZ*blockScale, with y 0. A count of 0
     * draws nothing.
     */
    private static void renderRing(PoseStack pose, MultiBufferSource buffer, float blockScale, float radiusX, float radiusZ, int count, float pieceScale, BlockState state, float phase) {
        // Ring pieces are a pieceScale fraction of a body block's edge.
        float size = blockScale * pieceScale;
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2.0D * i / count + phase;
            float x = (float)(Math.cos(a) * radiusX * blockScale);
            float z = (float)(Math.sin(a) * radiusZ * blockScale);
            float y = (float)(Math.sin(a * 2.0D + phase) * 0.08D * blockScale);
            renderBlock(pose, buffer, state, x, y, z, size);
        }
    }
}

/*
 * Draws a projectile in one of several looks chosen by its kind, then, while indicator ticks
 * remain, a danger ribbon along its trajectory. Kind 5 is a spinning stack of red and black chips,
 * kinds 1 and 2 are tumbling blocks, kind 3 is a spinning creeper model, kind 0 is a
 * squash-and-stretch ball sprite and any other kind is a pulsing star sprite. The shape's
 * rotations and scales are closed off before the ribbon is drawn, so the ribbon does not spin or
 * scale with it. The creeper model is built once and reused each frame.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AvelationProjectileRenderer extends EntityRenderer<AvelationProjectile> {
    private static final ResourceLocation BALL = PelsaRia.id("textures/entity/avelation/ball.png");
    /**
     * The glow layer reuses the ball texture; only the size, alpha and flag passed at its draw
     * call differ.
     */
    private static final ResourceLocation BALL_GLOW = BALL;
    private static final ResourceLocation DANGER_LINE = PelsaRia.id("textures/entity/avelation/danger_line.png");
    private static final ResourceLocation CREEPER_TEXTURE = new ResourceLocation("minecraft", "textures/entity/creeper/creeper.png");
    private static final ResourceLocation FIREWORK = PelsaRia.id("textures/entity/avelation/wicked_star_red.png");
    private static final ResourceLocation CHIP_TOP = PelsaRia.id("textures/entity/avelation/chip_top.png");
    private static final ResourceLocation CHIP_SIDE_RED = PelsaRia.id("textures/entity/avelation/chip_side_red.png");
    private static final ResourceLocation CHIP_SIDE_BLACK = PelsaRia.id("textures/entity/avelation/chip_side_black.png");
    /**
     * Ten block states for kind 1; Math.floorMod maps any variant, negative included, to an index
     * from 0 to 9.
     */
    private static final BlockState[] BLOCKS = {
            Blocks.f_50504_.m_49966_(),
            Blocks.f_50505_.m_49966_(),
            Blocks.f_50108_.m_49966_(),
            Blocks.f_50109_.m_49966_(),
            Blocks.f_50655_.m_49966_(),
            Blocks.f_50697_.m_49966_(),
            Blocks.f_50452_.m_49966_(),
            Blocks.f_50730_.m_49966_(),
            Blocks.f_50734_.m_49966_(),
            Blocks.f_50451_.m_49966_()
    };

    private final CreeperModel<AvelationProjectile> creeperModel;

    public AvelationProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
        // Built once from the context's model layer and posed again every frame.
        this.creeperModel = new CreeperModel<>(context.m_174023_(ModelLayers.f_171285_));
    }

    @Override
    public void m_7392_(
            AvelationProjectile projectile,
            float yaw,
            float partialTicks,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight
    ) {
        float age = projectile.f_19797_ + partialTicks;
        pose.m_85836_();
        // Kind 5: chip stack, kinds 1 and 2: tumbling blocks, kind 3: creeper, otherwise a camera-facing sprite.
        if (projectile.getKind() == 5) {
            // The whole stack tumbles at 18 and 24 degrees per tick, offset by the projectile's
            // m_146909_() and m_146908_() values.
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 18.0F + projectile.m_146909_()));
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 24.0F + projectile.m_146908_()));
            int stack = projectile.getChipStackSize();
            for (int i = 0; i < stack; i++) {
                pose.m_85836_();
                // Chips are centred on the origin 0.14 apart: a stack of 3 sits at -0.14, 0 and
                // 0.14, and each chip is twisted 9 degrees more than the last. A stack size of 0
                // draws nothing.
                pose.m_85837_(0.0D, (i - (stack - 1) * 0.5D) * 0.14D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(i * 9.0F));
                // Addition binds before &, so the parity of variant + i alternates red and black
                // chips, and the variant's parity picks the first colour.
                AvelationRenderUtil.cylinder(
                        pose, buffers, CHIP_TOP,
                        (projectile.getVariant() + i & 1) == 0 ? CHIP_SIDE_RED : CHIP_SIDE_BLACK,
                        0.58F, 0.095F, 28, 250, false
                );
                pose.m_85849_();
            }
        } else if (projectile.getKind() == 1
                || projectile.getKind() == 2) {
            // Spin rates depend on the variant: variant 5 gives 10 degrees per tick on this axis
            // and 17 on the next.
            pose.m_252781_(Axis.f_252529_.m_252977_(age * (8.0F + projectile.getVariant() % 4 * 2.0F)));
            pose.m_252781_(Axis.f_252436_.m_252977_(age * (11.0F + projectile.getVariant() % 3 * 3.0F)));
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 7.0F));
            float scale = projectile.getKind() == 2 ? 0.68F : 0.58F;
            pose.m_85841_(scale, scale, scale);
            // The offset follows the scale, so it centres the unit block model on the origin at
            // its reduced size.
            pose.m_85837_(-0.5D, -0.5D, -0.5D);
            BlockState state = projectile.getKind() == 2
                    ? Blocks.f_50077_.m_49966_()
                    : BLOCKS[Math.floorMod(projectile.getVariant(), BLOCKS.length)];
            Minecraft.m_91087_().m_91289_().m_110912_(
                    state, pose, buffers, 15728880, OverlayTexture.f_118083_
            );
        } else if (projectile.getKind() == 3) {
            // The model spins 9 degrees per tick on top of the facing taken from yaw, while
            // rocking up to 11 degrees each way.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw + age * 9.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.32F) * 11.0F));
            // The negative X and Y scales turn the model over. Because the translate follows the
            // scale, its -1.5 lifts the model by 0.93 in the outer frame.
            pose.m_85841_(-0.62F, -0.62F, 0.62F);
            pose.m_85837_(0.0D, -1.5D, 0.0D);
            creeperModel.m_6973_(projectile, 0.0F, 0.0F, age, 0.0F, 0.0F);
            creeperModel.m_7695_(
                    pose,
                    buffers.m_6299_(RenderType.m_110458_(CREEPER_TEXTURE)),
                    15728880,
                    OverlayTexture.f_118083_,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } else {
            // Kind 0, kind 4 and any other unlisted kind land here; kind 0 turns at 4.8 degrees
            // per tick and the rest at 9.
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(
                    age * (projectile.getKind() == 0 ? 4.8F : 9.0F)
            ));
            float stretchX = 1.0F;
            float stretchY = 1.0F;
            if (projectile.getKind() == 0) {
                if (projectile.getBounceFlash() > 0) {
                    // A bounceFlash of 5 gives X 0.92 and Y 0.76, while a flash of 1 gives X 1.256
                    // and Y 1.096.
                    float impact = projectile.getBounceFlash() / 5.0F;
                    stretchX = 1.34F - 0.42F * impact;
                    stretchY = 0.76F + 0.42F * (1.0F - impact);
                } else {
                    // Speed stretches the ball along Y with a cap of 0.1: speed 0.5 gives 0.04, so
                    // Y is 1.04 and X is 0.982, and any speed of 1.25 or more reaches the cap.
                    float momentum = Mth.m_14036_((float) projectile.m_20184_().m_82553_() * 0.08F, 0.0F, 0.1F);
                    stretchY += momentum;
                    stretchX -= momentum * 0.45F;
                }
                pose.m_85841_(stretchX, stretchY, 1.0F);
                AvelationRenderUtil.twoSidedQuad(pose, buffers, BALL, 0.58F, 0.58F, 250, false, 0.0F);
                AvelationRenderUtil.twoSidedQuad(pose, buffers, BALL_GLOW, 0.6F, 0.6F, 180, true, 0.007F);
            } else {
                // The star's size pulses between 0.24 and 0.32.
                float firework = 0.28F + Mth.m_14031_(age * 0.7F) * 0.04F;
                AvelationRenderUtil.twoSidedQuad(pose, buffers, FIREWORK, firework, firework, 230, true, 0.0F);
            }
        }
        pose.m_85849_();
        if (projectile.getTrajectoryIndicatorTicks() > 0) {
            // The ribbon endpoints are world positions. Subtracting the position blended by
            // partialTicks from the f_19854_, f_19855_ and f_19856_ values and the current
            // coordinates makes them relative to the drawn projectile, so the line stays put in
            // the world instead of following the projectile.
            Vec3 renderedPosition = new Vec3(
                    Mth.m_14139_(partialTicks, projectile.f_19854_, projectile.m_20185_()),
                    Mth.m_14139_(partialTicks, projectile.f_19855_, projectile.m_20186_()),
                    Mth.m_14139_(partialTicks, projectile.f_19856_, projectile.m_20189_())
            );
            float alphaStrength = Mth.m_14036_(projectile.getTrajectoryIndicatorTicks() / 10.0F, 0.0F, 1.0F);
            // Alpha follows the remaining ticks: 10 or more gives 235, 5 gives 158 and 1 gives 97,
            // and it never falls below 82 while drawn.
            int alpha = (int) (235.0F * (0.35F + 0.65F * alphaStrength));
            pose.m_85836_();
            AvelationRenderUtil.ribbonSegment(
                    pose,
                    buffers,
                    DANGER_LINE,
                    projectile.getTrajectoryIndicatorFrom().m_82546_(renderedPosition),
                    projectile.getTrajectoryIndicatorTo().m_82546_(renderedPosition),
                    0.032F,
                    alpha,
                    true
            );
            pose.m_85849_();
        }
        super.m_7392_(projectile, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AvelationProjectile entity) {
        // A fixed texture; m_7392_ binds its own textures for each kind.
        return BALL;
    }
}

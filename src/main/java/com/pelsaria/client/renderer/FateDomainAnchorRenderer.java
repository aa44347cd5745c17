/*
 * Renders the Fate Domain anchor entity as camera-independent quads. Unless the anchor is
 * skull-only, it first draws sixteen mirror sheets and sixteen animated wall pictures on the four
 * walls of a 43-block square. It then always draws the floating skull, and finally threads from
 * players and their allies to it. The skull position is computed once per frame and passed to both
 * the skull and the threads, so thread ends meet the drawn skull. Thread lookups are cached per
 * anchor and rebuilt at most once per tick, and every flat quad goes through drawBoth, face and
 * vertex as a front and back pair.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.catherylla.FateSkullDescent;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client presentation for the Fate Domain: mirror sheets and small animated wall art
 * around the arena, the floating fate skull, and the fraying threads that tie players
 * and their allies to the skull.
 */
public class FateDomainAnchorRenderer extends EntityRenderer<FateDomainAnchor> {
    /**
     * All textures resolve through PelsaRia.id; MIRROR is also what the texture override at the
     * end returns.
     */
    private static final ResourceLocation MIRROR = PelsaRia.id("textures/entity/twilight_soothsayer/twilight_mirror_surface.png");
    private static final ResourceLocation SKULL = PelsaRia.id("textures/entity/twilight_soothsayer/fate_skull.png");
    private static final ResourceLocation SKULL_EMISSIVE = PelsaRia.id("textures/entity/twilight_soothsayer/fate_skull_emissive.png");
    private static final ResourceLocation THREAD = PelsaRia.id("textures/entity/twilight_soothsayer/fate_thread.png");
    private static final ResourceLocation EYE = PelsaRia.id("textures/entity/twilight_soothsayer/fate_eye.png");
    private static final ResourceLocation SMILE = PelsaRia.id("textures/entity/twilight_soothsayer/fate_smile.png");
    private static final ResourceLocation MASK = PelsaRia.id("textures/entity/twilight_soothsayer/fate_mask.png");

    /**
     * Passed as the light of every mirror, wall-art and skull quad, so the packedLight given to
     * the frame only reaches super.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * Immutable snapshot of one tick's lookups: the tick it was built on, the arena box, the card
     * count per owner UUID, the mobs found in the box, and the level's players by UUID.
     */
    private static final class FateThreadRenderCache {
        /**
         * Compared with the anchor's f_19797_ counter; a mismatch makes renderFateThreads rebuild
         * the whole snapshot.
         */
        private final int tick;
        private final AABB arena;
        private final Map<UUID, Integer> remainingCards;
        private final List<Mob> arenaAllies;
        private final Map<UUID, Player> playersById;

        private FateThreadRenderCache(int tick, AABB arena, Map<UUID, Integer> remainingCards,
                                      List<Mob> arenaAllies, Map<UUID, Player> playersById) {
            this.tick = tick;
            this.arena = arena;
            this.remainingCards = remainingCards;
            this.arenaAllies = arenaAllies;
            this.playersById = playersById;
        }
    }

    /**
     * Card and entity lookups for the threads are resolved once per client tick instead of
     * once per rendered frame.
     */
    private final Map<FateDomainAnchor, FateThreadRenderCache> fateThreadCache = new WeakHashMap<>();

    public FateDomainAnchorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zeroes the inherited f_114477_ field; the rest is the parent constructor.
        this.f_114477_ = 0.0F;
    }

    /**
     * Order matters: the skull position from skullLocalPosition is shared by renderSkull and
     * renderFateThreads, so both use the identical partialTick-based point. super runs last with
     * the unchanged arguments.
     */
    @Override
    public void m_7392_(FateDomainAnchor anchor, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        if (!anchor.isSkullOnly()) {
            renderCathedralMirrors(anchor, partialTick, pose, buffer);
            renderWallArt(anchor, partialTick, pose, buffer);
        }
        Vec3 skull = skullLocalPosition(anchor, partialTick);
        renderSkull(anchor, partialTick, skull, pose, buffer);
        if (!anchor.isSkullOnly()) {
            renderFateThreads(anchor, partialTick, skull, pose, buffer);
        }
        super.m_7392_(anchor, yaw, partialTick, pose, buffer, packedLight);
    }

    private void renderCathedralMirrors(FateDomainAnchor anchor, float partialTick, PoseStack pose,
                                        MultiBufferSource buffer) {
        // Walls lie at ±21.5 on x or z; sheets are inset 0.24 from that plane.
        float radius = 21.5F;
        float time = anchor.f_19797_ + partialTick;
        VertexConsumer mirror = buffer.m_6299_(RenderType.m_110473_(MIRROR));
        float[] xPositions = {-15.0F, -5.0F, 5.0F, 15.0F};
        for (int wall = 0; wall < 4; ++wall) {
            for (int i = 0; i < xPositions.length; ++i) {
                float x = xPositions[i];
                // (wall + i) & 1 is 0 or 1, giving heights 6.2 or 14.6, e.g. wall 0 index 1 gives
                // 14.6 while wall 1 index 1 gives 6.2, so neighbouring walls stagger.
                float y = 6.2F + (((wall + i) & 1) * 8.4F);
                pose.m_85836_();
                switch (wall) {
                    case 0 -> pose.m_252880_(x, y, -radius + 0.24F);
                    case 1 -> pose.m_252880_(x, y, radius - 0.24F);
                    // Walls 2 and 3 swap x and z for the placement and add a 90-degree turn about
                    // Axis.f_252436_.
                    case 2 -> {
                        pose.m_252880_(-radius + 0.24F, y, x);
                        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                    }
                    default -> {
                        pose.m_252880_(radius - 0.24F, y, x);
                        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                    }
                }
                // Scale stays within 1 ± 0.025; the wall * 1.7 and i terms give each sheet its own
                // phase.
                float pulse = 1.0F + Mth.m_14031_(time * 0.035F + wall * 1.7F + i) * 0.025F;
                pose.m_85841_(pulse, pulse, pulse);
                // Half-size 1.35 by 2.72 at z 0, so front and back faces share one plane; alpha
                // 178 of 255.
                drawBoth(pose, mirror, 1.35F, 2.72F, 0.0F, FULL_BRIGHT, 178);
                pose.m_85849_();
            }
        }
    }

    private void renderMirrorWalls(FateDomainAnchor anchor, float partialTick, PoseStack pose,
                                   MultiBufferSource buffer, int packedLight) {
        float radius = 21.5F;
        float height = 44.0F;
        int columns = 7;
        int rows = 3;
        float width = radius * 2.0F / columns;
        float panelHeight = height / rows;
        float time = anchor.f_19797_ + partialTick;
        VertexConsumer mirror = buffer.m_6299_(RenderType.m_110473_(MIRROR));
        for (int wall = 0; wall < 4; ++wall) {
            for (int row = 0; row < rows; ++row) {
                for (int column = 0; column < columns; ++column) {
                    int panel = wall * rows * columns + row * columns + column;
                    // Panels form one after another, each eased in.
                    float progress = smooth(Mth.m_14036_((time - panel * 0.38F) / 24.0F, 0.0F, 1.0F));
                    if (progress <= 0.001F) {
                        continue;
                    }
                    float position = -radius + width * (column + 0.5F);
                    float y = panelHeight * (row + 0.5F);
                    // Panels begin outside the wall, then settle flush.
                    float offset = (1.0F - progress) * 4.5F;
                    pose.m_85836_();
                    switch (wall) {
                        case 0 -> pose.m_252880_(position, y, -radius - offset);
                        case 1 -> pose.m_252880_(position, y, radius + offset);
                        case 2 -> {
                            pose.m_252880_(-radius - offset, y, position);
                            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                        }
                        default -> {
                            pose.m_252880_(radius + offset, y, position);
                            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                        }
                    }
                    float settle = progress < 0.82F
                            ? progress / 0.82F
                            : 1.0F + Mth.m_14031_((progress - 0.82F) / 0.18F * 3.1415927F) * 0.035F;
                    pose.m_85841_(settle, settle, settle);
                    drawBoth(pose, mirror, width * 0.505F, panelHeight * 0.505F, 0.0F, packedLight, 228);
                    int alpha = 28 + (int) (16.0F * (0.5F + 0.5F * Mth.m_14031_(time * 0.055F + panel * 0.72F)));
                    drawBoth(pose, mirror, width * 0.508F, panelHeight * 0.508F, 0.01F, FULL_BRIGHT, alpha);
                    pose.m_85849_();
                }
            }
        }
    }

    /**
     * Pieces use the same four x/z slots and height rule as the mirrors but sit 0.31 in from the
     * wall, 0.07 further in than the sheets.
     */
    private void renderWallArt(FateDomainAnchor anchor, float partialTick, PoseStack pose,
                               MultiBufferSource buffer) {
        float radius = 21.5F;
        float height = 44.0F;
        float time = anchor.f_19797_ + partialTick;
        // Seeded fresh every frame from the anchor's visual seed, so size, art and phase repeat
        // identically each frame; the three draws per piece (nextFloat, nextInt, nextFloat) must
        // keep this order or the layout changes.
        Random random = new Random(((long) anchor.getVisualSeed() << 32) ^ 0x5B8D9F1BE2220C5DL);
        for (int i = 0; i < 16; ++i) {
            // i & 3 picks the wall and i / 4 the bay, e.g. i = 5 gives wall 1, bay 1, along = -5.
            int wall = i & 3;
            int bay = i / 4;
            float along = -15.0F + bay * 10.0F;
            float y = 6.2F + (((wall + bay) & 1) * 8.4F);
            // Size ranges 0.66 to 0.94; art is 0, 1 or 2.
            float size = 0.66F + random.nextFloat() * 0.28F;
            int art = random.nextInt(3);
            float phase = random.nextFloat() * 20.0F;

            pose.m_85836_();
            switch (wall) {
                case 0 -> pose.m_252880_(along, y, -radius + 0.31F);
                case 1 -> pose.m_252880_(along, y, radius - 0.31F);
                case 2 -> {
                    pose.m_252880_(-radius + 0.31F, y, along);
                    pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                }
                default -> {
                    pose.m_252880_(radius - 0.31F, y, along);
                    pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                }
            }

            float sx = size;
            float sy = size;
            ResourceLocation texture;
            if (art == 0) {
                texture = EYE;
                // The eye closes briefly near the trough of its cycle.
                float blinkCycle = Mth.m_14031_(time * 0.035F + phase);
                // Below -0.93 the height factor drops to 0.16, e.g. size 0.8 gives height 0.384
                // open and about 0.061 closed.
                float blink = blinkCycle < -0.93F ? 0.16F : 1.0F;
                sy *= 0.48F * blink;
            } else if (art == 1) {
                texture = SMILE;
                // Width swings by up to ±24 percent around size, height fixed at 0.42 of size.
                sx *= 1.0F + Mth.m_14031_(time * 0.022F + phase) * 0.24F;
                sy *= 0.42F;
            } else {
                texture = MASK;
                // The mask keeps its square size and instead tilts up to ±8 degrees about
                // Axis.f_252403_.
                pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.018F + phase) * 8.0F));
            }

            // With the Mth term at -1 alpha is 105, at 1 it is 160.
            int alpha = 105 + (int) (55.0F * (0.5F + 0.5F * Mth.m_14031_(time * 0.041F + phase)));
            // A buffer is fetched per piece because the texture differs by art type.
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
            drawBoth(pose, consumer, sx, sy, 0.018F, FULL_BRIGHT, alpha);
            pose.m_85849_();
        }
    }

    private void renderSkull(FateDomainAnchor anchor, float partialTick, Vec3 pivot, PoseStack pose,
                             MultiBufferSource buffer) {
        float time = anchor.f_19797_ + partialTick;
        float ignition = 0.0F;
        // Ignition drives tilt, scale, glow and halo. In the trial stage it ramps over the last
        // 200 remaining ticks, e.g. 150 remaining gives (200 - 150) / 200 = 0.25, and 200 or more
        // gives 0. The descent stage uses 1; every other stage stays 0.
        if (anchor.getFateStage() == TwilightSoothsayer.FATE_STAGE_TRIAL) {
            int remaining = anchor.getRemainingTicks();
            ignition = Mth.m_14036_((200.0F - remaining) / 200.0F, 0.0F, 1.0F);
        } else if (anchor.getFateStage() == TwilightSoothsayer.FATE_STAGE_SKULL_DESCENT) {
            ignition = 1.0F;
        }
        pose.m_85836_();
        pose.m_85837_(pivot.f_82479_, pivot.f_82480_, pivot.f_82481_);
        // Applies the rotation from f_114476_ before the tilt, so the tilt acts on top of it.
        pose.m_252781_(this.f_114476_.m_253208_());
        // Tilt amplitude grows from 1.2 degrees at ignition 0 to 2.7 at ignition 1.
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.018F) * (1.2F + ignition * 1.5F)));
        // Scale rises to 1.16 with full ignition, plus a ±0.035 wobble.
        float scale = 1.0F + ignition * 0.16F + Mth.m_14031_(time * 0.055F) * 0.035F;
        pose.m_85841_(scale, scale, scale);

        VertexConsumer skull = buffer.m_6299_(RenderType.m_110473_(SKULL));
        drawBoth(pose, skull, 10.8F, 10.8F, 0.006F, FULL_BRIGHT, 242);
        // At ignition 0 this is 135; at ignition 1 it ranges from 135 + 33 = 168 to 135 + 110 =
        // 245, then the Mth call bounds it to 100..250.
        int emissive = 135 + (int) (110.0F * ignition * (0.65F + 0.35F * Mth.m_14031_(time * 0.37F)));
        VertexConsumer glow = buffer.m_6299_(RenderType.m_110473_(SKULL_EMISSIVE));
        // Slightly larger (10.86) and at z 0.052, so the glow sits outside the base skull on both
        // faces.
        drawBoth(pose, glow, 10.86F, 10.86F, 0.052F, FULL_BRIGHT, Mth.m_14045_(emissive, 100, 250));

        // The halo reuses the emissive texture, grows to 11.25 plus up to 0.7, and its alpha is 72
        // times ignition, bounded to 0..72.
        if (ignition > 0.01F) {
            float haloHalfSize = 11.25F + ignition * (0.45F + 0.25F * Mth.m_14031_(time * 0.22F));
            drawBoth(pose, glow, haloHalfSize, haloHalfSize, 0.094F, FULL_BRIGHT, Mth.m_14045_((int) (72.0F * ignition), 0, 72));
        }
        pose.m_85849_();
    }

    /**
     * Returns an offset from the anchor, not a world position; renderFateThreads adds the anchor
     * position back.
     */
    private Vec3 skullLocalPosition(FateDomainAnchor anchor, float partialTick) {
        if (anchor.getFateStage() == TwilightSoothsayer.FATE_STAGE_SKULL_DESCENT) {
            return FateSkullDescent.localPosition(anchor.getRemainingTicks(), partialTick);
        }
        float time = anchor.f_19797_ + partialTick;
        // Hovers near 31 above the anchor, within ±0.45 horizontally and ±0.42 vertically; the
        // three rates differ so the path does not close quickly.
        return new Vec3(Math.sin(time * 0.026D) * 0.45D, 31.0D + Math.sin(time * 0.031D) * 0.42D, Math.cos(time * 0.023D) * 0.45D);
    }

    @Override
    public boolean m_5523_(FateDomainAnchor anchor, Frustum frustum, double camX, double camY, double camZ) {
        // Returns true for any frustum and camera, so this check never rejects the anchor.
        return true;
    }

    private void renderFateThreads(FateDomainAnchor anchor, float partialTick, Vec3 skullLocal,
                                   PoseStack pose, MultiBufferSource buffer) {
        // Entity queries below need the ClientLevel bound here; other levels draw no threads.
        if (!(anchor.m_9236_() instanceof ClientLevel level)) {
            return;
        }
        UUID bossId = anchor.getBossUuid();
        if (bossId == null) {
            return;
        }

        FateThreadRenderCache cache = this.fateThreadCache.get(anchor);
        // Frames within one tick reuse the snapshot; only the first frame of a new tick pays for
        // the entity searches.
        if (cache == null || cache.tick != anchor.f_19797_) {
            // Search box: the domain half size plus a 3-block margin sideways, from 4 below the
            // anchor to the domain height plus 5 above.
            AABB arena = new AABB(
                    anchor.m_20185_() - TwilightSoothsayer.FATE_DOMAIN_HALF_SIZE - 3.0D,
                    anchor.m_20186_() - 4.0D,
                    anchor.m_20189_() - TwilightSoothsayer.FATE_DOMAIN_HALF_SIZE - 3.0D,
                    anchor.m_20185_() + TwilightSoothsayer.FATE_DOMAIN_HALF_SIZE + 3.0D,
                    anchor.m_20186_() + TwilightSoothsayer.FATE_DOMAIN_HEIGHT + 5.0D,
                    anchor.m_20189_() + TwilightSoothsayer.FATE_DOMAIN_HALF_SIZE + 3.0D);
            Map<UUID, Integer> remainingCards = new HashMap<>();
            // Only cards whose boss UUID equals this anchor's are counted, tallied per owner, e.g.
            // two cards owned by A give A → 2; ownerless cards are ignored.
            for (FateTarotCard card : level.m_6443_(FateTarotCard.class, arena,
                    card -> bossId.equals(card.getBossUuid()))) {
                UUID ownerId = card.getPlayerUuid();
                if (ownerId != null) {
                    remainingCards.merge(ownerId, 1, Integer::sum);
                }
            }
            // Mobs in the box that pass LivingEntity::m_6084_; ownership is checked later per
            // player.
            List<Mob> arenaAllies = level.m_6443_(Mob.class, arena, LivingEntity::m_6084_);
            Map<UUID, Player> playersById = new HashMap<>();
            for (Player player : level.m_6907_()) {
                playersById.put(player.m_20148_(), player);
            }

            // While no cards are found, the local player inside the arena is shown
            // a full six-card thread.
            Minecraft client = Minecraft.m_91087_();
            // The fallback applies only when no owner was counted at all and the local player
            // stands inside the box.
            if (client.f_91074_ != null && remainingCards.isEmpty() && arena.m_82390_(client.f_91074_.m_20182_())) {
                remainingCards.put(client.f_91074_.m_20148_(), 6);
            }
            // Copies are frozen so later frames read a consistent snapshot until the tick changes.
            cache = new FateThreadRenderCache(anchor.f_19797_, arena, Map.copyOf(remainingCards),
                    List.copyOf(arenaAllies), Map.copyOf(playersById));
            this.fateThreadCache.put(anchor, cache);
        }

        Vec3 anchorWorld = anchor.m_20182_();
        // Same anchor-relative skull point renderSkull used, converted to world space.
        Vec3 skullWorld = anchorWorld.m_82549_(skullLocal);
        for (Map.Entry<UUID, Integer> entry : cache.remainingCards.entrySet()) {
            Player player = cache.playersById.get(entry.getKey());
            // Card owners not in the level's player list, failing m_6084_, or now outside the
            // cached box get no thread.
            if (player == null || !player.m_6084_() || !cache.arena.m_82390_(player.m_20182_())) {
                continue;
            }

            // Counts are bounded to 1..6 by the Mth call, so cutProgress runs in sixths: 6 cards
            // give 0, 3 give 0.5, 1 gives about 0.833.
            int remaining = Mth.m_14045_(entry.getValue(), 1, 6);
            // Each missing card frays the thread further.
            float cutProgress = 1.0F - remaining / 6.0F;
            // Threads start at 0.82 of m_20206_ above the interpolated feet position.
            Vec3 playerStart = interpolated(player, partialTick).m_82520_(0.0D, player.m_20206_() * 0.82D, 0.0D);
            renderFrayingThread(anchorWorld, playerStart, skullWorld, cutProgress, pose, buffer, 205);

            // Allies share their owner's cutProgress but use a fainter base alpha, 145 against the
            // player's 205.
            for (Mob ally : cache.arenaAllies) {
                if (!LunarTaming.belongsToOwner(entry.getKey(), ally)) {
                    continue;
                }
                Vec3 allyStart = interpolated(ally, partialTick).m_82520_(0.0D, ally.m_20206_() * 0.82D, 0.0D);
                renderFrayingThread(anchorWorld, allyStart, skullWorld, cutProgress, pose, buffer, 145);
            }
        }
    }

    /** Draws a broken thread whose gaps widen as the cut progresses. */
    private void renderFrayingThread(Vec3 anchorWorld, Vec3 startWorld, Vec3 endWorld, float cutProgress,
                                     PoseStack pose, MultiBufferSource buffer, int baseAlpha) {
        // Both ends become anchor-relative, the same frame the skull pivot uses.
        Vec3 start = startWorld.m_82546_(anchorWorld);
        Vec3 end = endWorld.m_82546_(anchorWorld);
        Vec3 difference = end.m_82546_(start);
        double length = difference.m_82553_();
        if (length < 0.05D) {
            return;
        }
        int visibleSegments = 6;
        // The gap trimmed from each end of a segment grows from 0.010 to 0.065 of the thread
        // length.
        float frayGap = 0.010F + cutProgress * 0.055F;
        // e.g. base 205 with cutProgress 0.5 gives 205 × 0.79 = 161, inside the 55..230 bounds.
        int alpha = Mth.m_14045_((int) (baseAlpha * (1.0F - cutProgress * 0.42F)), 55, 230);
        // The thread is cut into six equal sixths; at cutProgress 1/3 segment 1 is missing, at 2/3
        // segments 1 and 4, at 5/6 segments 1, 4 and 2, leaving 0, 3 and 5.
        for (int segment = 0; segment < visibleSegments; ++segment) {
            // Fixed segments drop out as the cut progresses.
            if (cutProgress > 0.28F && segment == 1) continue;
            if (cutProgress > 0.52F && segment == 4) continue;
            if (cutProgress > 0.76F && segment == 2) continue;
            // e.g. cutProgress 0.5 gives gap 0.0375, so segment 0 spans 0.0375 to about 0.129 of
            // the length.
            float startT = segment / (float) visibleSegments + frayGap;
            float endT = (segment + 1) / (float) visibleSegments - frayGap;
            // A segment would vanish only once the gap reaches 1/12; cutProgress at most 1 keeps
            // the gap at 0.065 or less.
            if (endT <= startT) continue;
            Vec3 partialStart = start.m_165921_(end, startT);
            Vec3 partialEnd = start.m_165921_(end, endT);
            drawThreadSegment(partialStart, partialEnd, pose, buffer, alpha);
        }
    }

    /**
     * Draws one segment as strips centred on its midpoint, with half-length equal to half the
     * segment length.
     */
    private void drawThreadSegment(Vec3 start, Vec3 end, PoseStack pose, MultiBufferSource buffer,
                                   int alpha) {
        Vec3 difference = end.m_82546_(start);
        double length = difference.m_82553_();
        // Segments under 0.015 are skipped, which also keeps the normalize below away from a zero
        // vector.
        if (length < 0.015D) {
            return;
        }
        Vec3 center = start.m_82549_(end).m_82490_(0.5D);
        pose.m_85836_();
        pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        Vector3f direction = new Vector3f((float) difference.f_82479_, (float) difference.f_82480_, (float) difference.f_82481_).normalize();
        // JOML rotationTo maps +Y onto the segment direction, so the strip's vertical axis runs
        // along the segment.
        Quaternionf lookAt = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction);
        pose.m_252781_(lookAt);
        AvelationRenderUtil.twoSidedQuad(pose, buffer, THREAD, 0.032F, (float) length * 0.5F, alpha, false, 0.0F);
        // A second, narrower strip (0.026 versus 0.032) is drawn after a 90-degree turn about
        // Axis.f_252436_.
        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        AvelationRenderUtil.twoSidedQuad(pose, buffer, THREAD, 0.026F, (float) length * 0.5F, alpha, false, 0.0F);
        pose.m_85849_();
    }

    /**
     * Per axis, combines the stored f_19854_/f_19855_/f_19856_ value and the current coordinate
     * through Mth.m_14139_ with partialTick.
     */
    private static Vec3 interpolated(Entity entity, float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    /**
     * Computes 3v² − 2v³: 0 → 0, 0.25 → 0.15625, 0.5 → 0.5, 1 → 1.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Front face at +z, back face at −z, so a layer with larger z lies outside a smaller-z layer
     * on both sides.
     */
    private static void drawBoth(PoseStack pose, VertexConsumer consumer, float halfWidth, float halfHeight,
                                 float z, int light, int alpha) {
        PoseStack.Pose entry = pose.m_85850_();
        Matrix4f matrix = entry.m_252922_();
        Matrix3f normal = entry.m_252943_();
        face(consumer, matrix, normal, halfWidth, halfHeight, z, light, alpha, false);
        face(consumer, matrix, normal, halfWidth, halfHeight, -z, light, alpha, true);
    }

    /**
     * Both faces give each corner the same UV; only vertex order and normal sign differ.
     */
    private static void face(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float halfWidth,
                             float halfHeight, float z, int light, int alpha, boolean backFace) {
        if (!backFace) {
            vertex(consumer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, light, alpha, 1.0F);
            vertex(consumer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, light, alpha, 1.0F);
        } else {
            vertex(consumer, matrix, normal, -halfWidth, halfHeight, z, 0.0F, 0.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, halfWidth, halfHeight, z, 1.0F, 0.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, halfWidth, -halfHeight, z, 1.0F, 1.0F, light, alpha, -1.0F);
            vertex(consumer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, light, alpha, -1.0F);
        }
    }

    /**
     * Colour is fixed white at 255, so alpha is the only tint; the normal is (0, 0, normalZ) run
     * through the pose's normal matrix.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y,
                               float z, float u, float v, int light, int alpha, float normalZ) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FateDomainAnchor entity) {
        // Returns MIRROR for every anchor.
        return MIRROR;
    }
}

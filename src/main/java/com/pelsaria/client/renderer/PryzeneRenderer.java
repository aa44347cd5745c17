/*
 * Draws the Pryzene mob and the visual effects tied to its phase, attack, domain and taming
 * states, all as full-bright textured geometry placed relative to the entity's render origin. The
 * main render method wraps the body in pose tweaks and draws the model and its dash afterimages
 * under them. It then adds phase-two halo and ribbons and, outside that pose, world-anchored
 * effects keyed on the domain centre, attack state and tick counters. Most effects share a few
 * helpers: a ribbon segment stretches a sheet between two points, a sag curve bends chains of
 * segments between anchors, and quadAtZ emits a two-sided full-bright quad. Per-entity state lives
 * in two weak maps, a dash trail and a per-tick pillar cache, and seeded Random instances rebuilt
 * each frame keep scattered decorations in the same layout from frame to frame.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.block.ModBlocks;
import com.pelsaria.client.debug.InspectorController;
import com.pelsaria.client.model.PryzeneModel;
import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Pryzene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * State kept across frames lives only in the two weak maps below. Everything else is recomputed on
 * each call from entity accessors and the partial tick, so effects follow the entity's synced
 * counters rather than any timer of the renderer's own.
 */
public class PryzeneRenderer extends MobRenderer<Pryzene, PryzeneModel> {
  /**
   * Body skins are picked by phase. The two afterimage skins below make the same split, but from
   * the flag stored in each snapshot, so a ghost keeps the skin it had when it was recorded.
   */
  private static final ResourceLocation PHASE_ONE =
      PelsaRia.id("textures/entity/pryzene/pryzene.png");
  private static final ResourceLocation PHASE_TWO =
      PelsaRia.id("textures/entity/pryzene/pryzene_ascendant.png");
  private static final ResourceLocation AFTERIMAGE_PHASE_ONE =
      PelsaRia.id("textures/entity/pryzene/pryzene_afterimage.png");
  private static final ResourceLocation AFTERIMAGE_PHASE_TWO =
      PelsaRia.id("textures/entity/pryzene/pryzene_afterimage_ascendant.png");
  /**
   * The halo textures serve the ascendant halo, the crystal gate, the arrow gates, the gate
   * barrage, the rain star and the supernova rings alike, so changing one of them restyles all of
   * those effects.
   */
  private static final ResourceLocation HALO =
      PelsaRia.id("textures/entity/pryzene/ascendant_halo.png");
  private static final ResourceLocation HALO_CLEAN =
      PelsaRia.id("textures/entity/pryzene/ascendant_halo_v70clean.png");
  private static final ResourceLocation HALO_GLOW =
      PelsaRia.id("textures/entity/pryzene/ascendant_halo_glow.png");
  private static final ResourceLocation RIBBON =
      PelsaRia.id("textures/entity/pryzene/domain_ribbon.png");
  private static final ResourceLocation RIBBON_GLOW =
      PelsaRia.id("textures/entity/pryzene/domain_ribbon_glow.png");
  private static final ResourceLocation ARROW =
      PelsaRia.id("textures/entity/pryzene/aurora_arrow.png");
  private static final ResourceLocation ARROW_GLOW =
      PelsaRia.id("textures/entity/pryzene/aurora_arrow_glow.png");
  private static final ResourceLocation STAR =
      PelsaRia.id("textures/particle/star.png");
  private static final ResourceLocation SOFT_GLOW =
      PelsaRia.id("textures/entity/soft_glow.png");
  private static final ResourceLocation BRIGHT_LARGE_GLOW =
      PelsaRia.id("textures/entity/bright_large_glow.png");
  private static final ResourceLocation AURA_GLOW =
      PelsaRia.id("textures/particle/aura_glow.png");
  private static final ResourceLocation SOFT_GLOW_CLEAN =
      PelsaRia.id("textures/entity/soft_glow_clean.png");
  private static final ResourceLocation FLOOR =
      PelsaRia.id("textures/entity/pryzene/aurora_domain_floor.png");
  private static final ResourceLocation FLOWER =
      PelsaRia.id("textures/particle/tomorrows_wish_flower.png");
  private static final ResourceLocation FLOWER_GLOW =
      PelsaRia.id("textures/entity/pryzene/domain_flower_glow.png");
  private static final ResourceLocation PILLAR_BOW =
      PelsaRia.id("textures/entity/pryzene/domain_pillar_bow.png");
  private static final ResourceLocation PILLAR_BOW_GLOW =
      PelsaRia.id("textures/entity/pryzene/domain_pillar_bow_glow.png");
  private static final ResourceLocation SUPERNOVA_RAY =
      PelsaRia.id("textures/entity/pryzene/supernova_ray.png");

  /**
   * Packed light value passed to the model and to every vertex in this renderer, so the body and
   * its effects keep the same brightness whatever the world lighting is.
   */
  private static final int FULL_BRIGHT = 0xF000F0;
  /**
   * Minimum number of game ticks between two dash snapshots, compared against
   * DashTrail.lastSampleTick. At 1, a trail gains at most one snapshot per game tick, however many
   * frames draw in between.
   */
  private static final int DASH_GHOST_INTERVAL_TICKS = 1;
  /**
   * Age, in partial-tick time, at which a ghost is dropped. It is also the divisor that turns a
   * ghost's age into the 0..1 fade fraction.
   */
  private static final float DASH_GHOST_LIFETIME_TICKS = 9.0F;
  /**
   * Ghost tint palette as red, green and blue in 0..1, passed to the model as a tint. Its length
   * is the modulus in the colour pick, so it must never be empty.
   */
  private static final float[][] DASH_AURORA_COLORS = {
    {0.30F, 1.00F, 0.86F},
    {1.00F, 0.28F, 0.76F},
    {0.66F, 0.38F, 1.00F},
    {0.70F, 1.00F, 0.38F},
    {0.30F, 0.70F, 1.00F}
  };
  /**
   * Weak keys let an entry go once nothing else holds the entity. Each entity has at most one
   * cache, and it is replaced when the game tick moves on.
   */
  private final Map<Pryzene, PillarRenderCache> pillarRenderCache =
      new WeakHashMap<>();
  /**
   * One dash trail per entity. A trail is removed by renderDashAfterimages once it is empty and
   * the entity is no longer dashing, and it also goes away with its entity through the weak keys.
   */
  private final Map<Pryzene, DashTrail> dashTrails = new WeakHashMap<>();

  /**
   * Pairs the game tick on which the pillar list was fetched with that list. renderDomainLinks
   * compares the tick to decide whether the list can be reused.
   */
  private static final class PillarRenderCache {
    private final int tick;
    private final List<AuroraDomainPillar> pillars;

    private PillarRenderCache(int tick, List<AuroraDomainPillar> pillars) {
      this.tick = tick;
      this.pillars = pillars;
    }
  }

  /**
   * The 0.55 shadow radius given here equals the phase-one value that the render method writes
   * again on every frame.
   */
  public PryzeneRenderer(EntityRendererProvider.Context ctx) {
    super(ctx, new PryzeneModel(ctx.m_174023_(ModelLayers.f_171162_)), 0.55F);

    // Held bow layer.
    m_115326_(new PryzeneBowLayer(this));
  }

  /**
   * Phase two is drawn 1.13 times larger. renderDashAfterimages repeats the same 1.13 from each
   * snapshot's phase flag, so the two values must stay equal or ghosts will not line up with the
   * body.
   */
  @Override
  protected void m_7546_(Pryzene entity, PoseStack pose, float partialTick) {
    float scale = entity.isPhaseTwo() ? 1.13F : 1.0F;
    pose.m_85841_(scale, scale, scale);
  }

  @Override
  public ResourceLocation m_5478_(Pryzene entity) {
    return entity.isPhaseTwo() ? PHASE_TWO : PHASE_ONE;
  }

  /**
   * Phase two always reports 15, whatever the position. Otherwise the base lookup is used. The
   * model draw below passes FULL_BRIGHT explicitly in any case.
   */
  @Override
  protected int m_6086_(Pryzene entity, BlockPos pos) {
    return entity.isPhaseTwo() ? 15 : super.m_6086_(entity, pos);
  }

  /**
   * Draws everything for one frame in a fixed order. First come the body-space transforms and the
   * model, then the halo and ribbons, then the world-anchored effects, which are each gated by
   * their own state checks, so several can show at once.
   */
  @Override
  public void m_7392_(Pryzene entity, float yaw, float partialTick, PoseStack pose,
      MultiBufferSource buffer, int packedLight) {
    // Computed once because it is used twice: before the model is drawn, to sway the body, and
    // afterwards, to draw the planet being formed.
    boolean nurturingPlanet =
        entity.getAttackState() == 3 && entity.getAttackTicks() > 21;
    // The shadow radius is set per entity on every call, so the phase-two value of 0 never leaks
    // into the next render. It stays set after this returns, because the dispatcher draws the
    // shadow afterwards.
    f_114477_ = entity.isPhaseTwo() ? 0.0F : 0.55F;
    // Every transform applied from here until the matching restore (summon rise, planet sway, swim
    // poses) affects the body, the afterimages, the halo and the ribbons. The domain and attack
    // effects drawn after the restore do not get them.
    pose.m_85836_();
    if (entity.isSummoning()) {
      applySummonAnimation(entity, partialTick, pose);
    }
    if (nurturingPlanet) applyPlanetNurtureOffset(entity, partialTick, pose);
    // The three poses are exclusive, and they are checked in this order. A tamed entity in attack
    // state 8 takes the tamed swim pose even if one of the other flags is also set.
    if (LunarTaming.isTamed(entity) && entity.getAttackState() == 8) {
      applyTamedCrystalSwimPose(entity, partialTick, pose);
    } else if (entity.isBossCrystalFailureDance()) {
      applyBossCrystalFailureSwimPose(entity, partialTick, pose);
    } else if (entity.isCrystalEscapeFlourish()) {
      applyCrystalEscapeFlourishPose(entity, partialTick, pose);
    }
    ResourceLocation activeSkin = m_5478_(entity);
    // A tuning object exists only while the inspector has this entity selected. A null value means
    // default drawing, with the body shown and no extra offset.
    InspectorController.MaterialTuning baseTune = InspectorController.isSelected(entity)
        ? InspectorController.material(activeSkin) : null;
    if (baseTune != null && !baseTune.shadow) f_114477_ = 0.0F;
    // If a tuning marks the body as disabled, the afterimages are skipped as well, so the dash
    // trail is neither sampled nor aged while the body is hidden.
    if (baseTune == null || baseTune.enabled) {
      // The inner scope keeps the tuning's z offset and scale on the model alone. The afterimages
      // drawn after it still get the outer pose transforms.
      pose.m_85836_();
      if (baseTune != null) {
        pose.m_85837_(0.0D, 0.0D, baseTune.zOffset);
        pose.m_85841_(baseTune.scale, baseTune.scale, baseTune.scale);
      }
      // The packedLight argument is ignored, so the body always renders at full brightness.
      super.m_7392_(entity, yaw, partialTick, pose, buffer, FULL_BRIGHT);
      pose.m_85849_();
      renderDashAfterimages(entity, partialTick, pose, buffer);
    }
    // The halo and body ribbons are hidden while the crystal hide is active, even in phase two.
    if (entity.isPhaseTwo() && !entity.isCrystalHideActive()) {
      renderAscendantHalo(entity, partialTick, pose, buffer);
      renderAuroraRibbons(entity, partialTick, pose, buffer);
    }
    pose.m_85849_();

    // Domain effects are anchored to the domain centre, not to the body. Each one finds its offset
    // by subtracting the entity's interpolated position, because the pose origin sits at the
    // entity.
    if (entity.isPhaseTwo() && entity.isDomainActive() && !LunarTaming.isTamed(entity)) {
      renderDomainFloor(entity, partialTick, pose, buffer);
      renderFloatingDomainFlowers(entity, partialTick, pose, buffer);
      renderDomainLinks(entity, partialTick, pose, buffer);
      renderDomainOrbiters(entity, partialTick, pose, buffer);
      renderAuroraLattice(entity, partialTick, pose, buffer);
    }

    if (entity.getSupportFieldTicks() > 0 && LunarTaming.isTamed(entity)) {
      renderTamedSupportField(entity, partialTick, pose, buffer);
    }

    // The hide gate is drawn only for an untamed entity in state 8 that is not in either crystal
    // dance, so it never overlaps the poses chosen above.
    if (entity.getAttackState() == 8 && !LunarTaming.isTamed(entity)
        && !entity.isCrystalEscapeFlourish()
        && !entity.isBossCrystalFailureDance()) {
      renderCrystalHideGate(entity, partialTick, pose, buffer);
    }

    if (entity.isPhaseTwo() && entity.getAttackState() == 1) {
      renderAscendantArrowGates(entity, partialTick, pose, buffer);
    }

    if (entity.isPhaseTwo() && entity.getGateBarrageTicks() > 0) {
      renderAscendantGateBarrage(entity, partialTick, pose, buffer);
    }

    // The arrow appears once attack ticks exceed 13. renderChargingArrow divides by total minus
    // 13, so its growth reaches exactly 1 at the tick where the arrow stops drawing.
    if (entity.getAttackState() == 1 && entity.getAttackTicks() > 13) {
      renderChargingArrow(entity, partialTick, pose, buffer);
    }
    if (nurturingPlanet) renderFormingPlanet(entity, partialTick, pose, buffer);
    if (entity.getAttackState() == 2) renderRainStar(entity, partialTick, pose, buffer);
    // The supernova keeps drawing after the charge ends for as long as flash ticks remain. That is
    // its aftermath stage.
    if (entity.isChargingSupernova() || entity.getSupernovaFlashTicks() > 0) {
      renderSupernovaSpectacle(entity, partialTick, pose, buffer);
    }
  }

  /**
   * Records the entity's position while it moves fast and redraws up to eight recent positions as
   * tinted, fading copies of the model. All of this is drawn inside the caller's outer pose.
   */
  private void renderDashAfterimages(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    // The trail is created on the first frame this entity reaches here, and it is removed further
    // down once it empties while the entity is not dashing.
    DashTrail trail = dashTrails.computeIfAbsent(entity, ignored -> new DashTrail());
    // Dashing means the entity's velocity measure exceeds 0.22. The check is repeated on every
    // frame, so a dash can start or stop between two frames of the same tick.
    boolean dashing = entity.m_20184_().m_165925_() > 0.22D;
    // This is the interpolated position the pose origin sits at. New snapshots store it, and
    // existing ghosts are offset from it.
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    // Continuous time in ticks. Ghost birth times and ages are measured on this clock, not in
    // whole game ticks.
    float visualTick = entity.f_19797_ + partialTick;

    // A sample is taken when a dash begins, or when at least the interval has passed since the
    // last sample. Because lastSampleTick starts far in the past, the first dashing frame
    // qualifies either way.
    if (dashing && (!trail.wasDashing
        || entity.f_19797_ - trail.lastSampleTick >= DASH_GHOST_INTERVAL_TICKS)) {
      Vec3 position = new Vec3(ex, ey, ez);
      AfterimageSnapshot last = trail.snapshots.peekLast();
      // The distance measure from the newest ghost must exceed 0.025. A dash that stalls in place
      // therefore does not pile up duplicate ghosts.
      if (last == null || last.position.m_82557_(position) > 0.025D) {
        // The colour is picked from the id and the tick. Example: id 7 at tick 100 gives 217 +
        // 1300 = 1517, and 1517 mod 5 = 2, which selects the violet row.
        int colorIndex = Math.floorMod(
            entity.m_19879_() * 31 + entity.f_19797_ * 13,
            DASH_AURORA_COLORS.length);
        float[] color = DASH_AURORA_COLORS[colorIndex];
        // The stored yaw is the body yaw interpolated by the partial tick. Once more than eight
        // snapshots exist, the oldest are dropped.
        trail.snapshots.addLast(new AfterimageSnapshot(position,
            Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_),
            visualTick, color[0], color[1], color[2], entity.isPhaseTwo()));
        while (trail.snapshots.size() > 8) trail.snapshots.removeFirst();
      }
      // The sample tick moves on even when the distance check skipped the snapshot, so a stalled
      // dash waits a full interval before it tries again.
      trail.lastSampleTick = entity.f_19797_;
    }
    trail.wasDashing = dashing;

    // Pruning is done on visual time. A ghost born at 100.3 is removed once visualTick reaches
    // 109.3.
    Iterator<AfterimageSnapshot> iterator = trail.snapshots.iterator();
    while (iterator.hasNext()) {
      if (visualTick - iterator.next().bornTick >= DASH_GHOST_LIFETIME_TICKS) iterator.remove();
    }
    // While the entity is still dashing, an empty trail is kept so that its wasDashing flag
    // survives until the next frame.
    if (trail.snapshots.isEmpty()) {
      if (!dashing) dashTrails.remove(entity);
      return;
    }

    for (AfterimageSnapshot snapshot : trail.snapshots) {
      // Example: a ghost 4.5 ticks old has age 0.5 and fade 0.5, so alpha is 0.40 × 0.25 = 0.10.
      // Alpha falls to the 0.008 cutoff at about 7.7 ticks, before the 9-tick removal.
      float age = Mth.m_14036_((visualTick - snapshot.bornTick)
          / DASH_GHOST_LIFETIME_TICKS, 0.0F, 1.0F);
      float fade = 1.0F - age;
      float alpha = 0.40F * fade * fade;
      if (alpha <= 0.008F) continue;

      ResourceLocation texture = snapshot.phaseTwo ? AFTERIMAGE_PHASE_TWO : AFTERIMAGE_PHASE_ONE;
      // Each ghost fetches a buffer for its own skin, because snapshots taken before and after a
      // phase change can use different textures.
      VertexConsumer ghost = buffer.m_6299_(RenderType.m_234338_(texture));
      float modelScale = snapshot.phaseTwo ? 1.13F : 1.0F;
      pose.m_85836_();
      // The offset is taken from the current interpolated position, because that is where the pose
      // origin sits. A ghost recorded two blocks behind is drawn two blocks behind.
      pose.m_85837_(snapshot.position.f_82479_ - ex,
          snapshot.position.f_82480_ - ey, snapshot.position.f_82481_ - ez);
      // The yaw rotation, the negative scale and the 1.501 drop are the same transform the
      // standard mob renderer applies to its model, so the ghost stands upright where the body
      // stood.
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - snapshot.bodyYaw));
      pose.m_85841_(-modelScale, -modelScale, modelScale);
      pose.m_85837_(0.0D, -1.501D, 0.0D);
      // The model still holds the part posing from the live draw earlier in this frame. Only
      // position, yaw, tint and alpha come from the snapshot.
      f_115290_.m_7695_(pose, ghost, FULL_BRIGHT, OverlayTexture.f_118083_,
          snapshot.red, snapshot.green, snapshot.blue, alpha);
      pose.m_85849_();
    }
  }

  /**
   * Rises from below, unwinds a spin and grows over 50 ticks using a quadratic ease-out. Example:
   * with 25 ticks left, progress is 0.5 and eased is 0.75, giving a 0.54 drop, a 27.5 degree twist
   * and a scale of 0.93.
   */
  private void applySummonAnimation(Pryzene entity, float partialTick, PoseStack pose) {
    float remaining = Math.max(0.0F, entity.getSummonAnimationTicks() - partialTick);
    float progress = Mth.m_14036_(1.0F - remaining / 50.0F, 0.0F, 1.0F);
    float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
    pose.m_85837_(0.0D, -2.15D * (1.0F - eased), 0.0D);
    pose.m_252781_(Axis.f_252436_.m_252977_((1.0F - eased) * 110.0F));
    float scale = 0.72F + eased * 0.28F;
    pose.m_85841_(scale, scale, scale);
  }

  /**
   * Lifts by 1.05, rotates, then lowers by 1.05 again, so the rotations pivot around a point 1.05
   * above the feet instead of around the feet. It spins at 4 degrees per tick, with pitch and roll
   * wobbles.
   */
  private void applyTamedCrystalSwimPose(Pryzene entity, float partialTick,
      PoseStack pose) {
    float time = entity.f_19797_ + partialTick;
    pose.m_85837_(0.0D, 1.05D + Mth.m_14031_(time * 0.20F) * 0.08D, 0.0D);
    pose.m_252781_(Axis.f_252436_.m_252977_(time * 4.0F));
    pose.m_252781_(Axis.f_252529_.m_252977_(24.0F + Mth.m_14031_(time * 0.115F) * 24.0F));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.165F) * 18.0F));
    pose.m_85837_(0.0D, -1.05D, 0.0D);
  }

  /**
   * A small variant: the body is lowered by 0.10 with a slight bob, tilted 9 degrees, and given a
   * roll of up to 2.5 degrees. There is no pivot shift, so it turns about the feet.
   */
  private void applyCrystalEscapeFlourishPose(Pryzene entity, float partialTick,
      PoseStack pose) {
    float time = entity.f_19797_ + partialTick;
    pose.m_85837_(0.0D, -0.10D + Mth.m_14031_(time * 0.18F) * 0.015D, 0.0D);
    pose.m_252781_(Axis.f_252529_.m_252977_(9.0F));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.14F) * 2.5F));
  }

  /**
   * Same pivot trick as the tamed pose, but with a faster 6.2 degree spin and stronger wobbles.
   */
  private void applyBossCrystalFailureSwimPose(Pryzene entity, float partialTick,
      PoseStack pose) {
    float time = entity.f_19797_ + partialTick;
    pose.m_85837_(0.0D, 1.05D + Mth.m_14031_(time * 0.28F) * 0.07D, 0.0D);
    pose.m_252781_(Axis.f_252436_.m_252977_(time * 6.2F));
    pose.m_252781_(Axis.f_252529_.m_252977_(20.0F + Mth.m_14031_(time * 0.20F) * 22.0F));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.25F) * 20.0F));
    pose.m_85837_(0.0D, -1.05D, 0.0D);
  }

  /**
   * The halo sits at 0.72 of the entity value above the feet, faces the camera and turns slowly.
   * Two slightly larger glow sheets are placed 0.006 in front of and behind the base so that none
   * of the three layers share a depth.
   */
  private void renderAscendantHalo(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    pose.m_85836_();
    pose.m_85837_(0.0D, entity.m_20206_() * 0.72D, 0.0D);
    pose.m_252781_(f_114476_.m_253208_());
    float time = entity.f_19797_ + partialTick;
    pose.m_252781_(Axis.f_252403_.m_252977_(time * 0.28F));
    VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(HALO));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(HALO_CLEAN));
    PoseStack.Pose p = pose.m_85850_();
    // Base halo with a glow sheet slightly in front of and behind it.
    quadAtZ(base, p.m_252922_(), p.m_252943_(), 3.26F, 3.26F, 190, 0.0F);
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), 3.31F, 3.31F, 158, 0.006F);
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), 3.31F, 3.31F, 158, -0.006F);
    pose.m_85849_();
  }

  /**
   * Three strands of 12 segments each, so 36 segments per frame. Each segment is drawn as its own
   * aligned sheet between two sampled points of the strand's curve.
   */
  private void renderAuroraRibbons(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(RIBBON));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(RIBBON));
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    float time = entity.f_19797_ + partialTick;
    int strings = 3;
    int segments = 12;
    for (int string = 0; string < strings; string++) {
      // Offsets the strands by a third of a turn each, at 0, 120 and 240 degrees.
      double phase = Math.PI * 2.0D * string / strings;
      for (int s = 0; s < segments; s++) {
        double t0 = (double) s / segments;
        double t1 = (s + 1.0D) / segments;
        Vec3 p0 = bodyAuroraPoint(time, phase, t0, string);
        Vec3 p1 = bodyAuroraPoint(time, phase, t1, string);
        // The width swings between 0.07 and 0.12 along the strand and over time. The floor of
        // 0.075 trims only the thinnest part of the swing.
        float width = 0.095F + 0.025F
            * Mth.m_14031_((float) (phase + t0 * Math.PI * 2.0D + time * 0.080F));
        renderBodyRibbonSegment(pose, base, glow, soft, p0, p1,
            Math.max(0.075F, width));
      }
    }
  }

  /**
   * Maps a strand position t in 0..1 to a point on a loose helix around the body. For t from 0 to
   * 1, height rises from 0.12 to 2.64 with wobbles, the angle turns 1.10, 1.26 or 1.42 times
   * depending on the strand, and z is squashed by 0.72 and pushed back 0.05.
   */
  private static Vec3 bodyAuroraPoint(float time, double phase, double t, int string) {
    double turns = 1.10D + (string % 3) * 0.16D;
    double angle = phase + time * (0.048D + string * 0.002D)
        + t * Math.PI * 2.0D * turns;
    double radius = 0.64D + 0.18D * Math.sin(t * Math.PI * 2.0D + phase * 1.7D);
    double x = Math.cos(angle) * radius;
    double z = Math.sin(angle) * radius * 0.72D - 0.05D;
    double y = 0.12D + t * 2.52D
        + Math.sin(angle * 1.55D + time * 0.035D) * 0.13D
        + Math.sin(t * Math.PI * 3.0D + phase) * 0.08D;
    return new Vec3(x, y, z);
  }

  /**
   * Stretches a quad along one segment. The half-height is len × 0.58, which is longer than the
   * half-length, so neighbouring segments overlap and no gaps appear where the curve bends.
   */
  private static void renderBodyRibbonSegment(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, Vec3 start, Vec3 end, float halfWidth) {
    double dx = end.f_82479_ - start.f_82479_;
    double dy = end.f_82480_ - start.f_82480_;
    double dz = end.f_82481_ - start.f_82481_;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    // A segment of zero length has no direction to align to, so it is skipped before the normalize
    // step.
    if (len <= 0.001F) return;
    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    // Turns local +Y onto the segment's direction, so the quad's height axis runs along the
    // segment.
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);
    pose.m_85836_();
    pose.m_85837_((start.f_82479_ + end.f_82479_) * 0.5D,
        (start.f_82480_ + end.f_82480_) * 0.5D,
        (start.f_82481_ + end.f_82481_) * 0.5D);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    glowSheetTwoSided(soft, base, glow, null, p.m_252922_(), p.m_252943_(), halfWidth,
        len * 0.58F, 44, 118, 220, 0);
    pose.m_85849_();
  }

  /**
   * Shown only for the first 38 ticks of the hide. Elapsed time is counted from a start of 440
   * ticks in phase two or 300 in phase one. Growth is clamped to 0.15..1 over 22 ticks; example:
   * 11 ticks in gives 0.5.
   */
  private void renderCrystalHideGate(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    float time = entity.f_19797_ + partialTick;
    float total = entity.isPhaseTwo() ? 440.0F : 300.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    if (elapsed > 38.0F) return;
    float grow = Mth.m_14036_(elapsed / 22.0F, 0.15F, 1.0F);
    pose.m_85836_();
    pose.m_85837_(0.0D, 1.05D, -0.24D);
    pose.m_252781_(f_114476_.m_253208_());
    pose.m_252781_(Axis.f_252403_.m_252977_(time * 1.60F));
    PoseStack.Pose p = pose.m_85850_();
    VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(HALO));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(HALO_GLOW));
    VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON_GLOW));
    // The glow is slightly larger than the base and sits 0.008 in front of it. The three thin
    // ribbon bars below sit further forward, at 0.012.
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), 1.82F * grow, 2.38F * grow, 180, 0.008F);
    quadAtZ(base, p.m_252922_(), p.m_252943_(), 1.64F * grow, 2.20F * grow, 158, 0.0F);
    for (int i = 0; i < 3; i++) {
      pose.m_85836_();
      // The three bars start 60 degrees apart, and each spins at a slightly different rate, so
      // their crossing pattern keeps changing.
      pose.m_252781_(Axis.f_252403_.m_252977_(i * 60.0F + time * (0.90F + i * 0.15F)));
      p = pose.m_85850_();
      quadAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), 1.95F * grow, 0.18F * grow, 122, 0.012F);
      pose.m_85849_();
    }
    pose.m_85849_();
  }

  private void renderAuroraLattice(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    // Seeded from the domain seed on every frame, so the 12 bars keep the same layout. The five
    // draws per bar must stay in the same order and number, or every later bar moves.
    Random seeded = new Random(entity.getDomainSeed() ^ 0xA17A5EEDL);
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    VertexConsumer base = buffer.m_6299_(RenderType.m_110488_(RIBBON));
    VertexConsumer obstacleStars = buffer.m_6299_(RenderType.m_110488_(STAR));
    float time = entity.f_19797_ + partialTick;
    for (int i = 0; i < 12; i++) {
      double angle = seeded.nextDouble() * Math.PI * 2.0D;
      double radius = 5.5D + seeded.nextDouble() * 19.0D;
      double baseHeight = 4.4D + seeded.nextDouble() * 3.6D;
      double halfLen = 2.2D + seeded.nextDouble() * 2.4D;
      double phase = seeded.nextDouble() * Math.PI * 2.0D;
      // Slides the bar toward and away from the centre by up to 1.55 over time. It shifts the
      // radius rather than the direction.
      double sideways = Math.sin(time * 0.045D + phase) * 1.55D;
      double radialX = Math.cos(angle);
      double radialZ = Math.sin(angle);
      // The tangent is the radial direction turned a quarter turn in the horizontal plane, so each
      // bar lies across its radius like an arc piece.
      double tangentX = -radialZ;
      double tangentZ = radialX;
      double centerX = entity.getDomainX() + radialX * (radius + sideways);
      double centerZ = entity.getDomainZ() + radialZ * (radius + sideways);
      double centerY = entity.getDomainY() + baseHeight + Math.sin(time * 0.018D + phase) * 0.18D;

      // Both ends are converted from world coordinates to entity-relative ones. The bar has a
      // fixed half-width of 0.34 and full alpha.
      renderFullbrightRibbonSegment(pose, base,
          centerX - tangentX * halfLen - ex, centerY - ey, centerZ - tangentZ * halfLen - ez,
          centerX + tangentX * halfLen - ex, centerY - ey, centerZ + tangentZ * halfLen - ez,
          0.34F, 255);

      for (int starIndex = 0; starIndex < 3; starIndex++) {
        // Places the stars at -0.62, 0 and +0.62 of the half length along the bar. Each one bobs
        // on its own phase and grows slightly with its index.
        double along = (starIndex - 1) * halfLen * 0.62D;
        double starX = centerX + tangentX * along - ex;
        double starY = centerY + Math.sin(time * 0.070D + phase + starIndex * 1.8D) * 0.18D - ey;
        double starZ = centerZ + tangentZ * along - ez;
        float starSize = 0.20F + starIndex * 0.035F;
        pose.m_85836_();
        pose.m_85837_(starX, starY, starZ);
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252977_(time * (0.90F + starIndex * 0.20F) + i * 31.0F));
        PoseStack.Pose sp = pose.m_85850_();
        quadAtZ(obstacleStars, sp.m_252922_(), sp.m_252943_(), starSize, starSize, 238, 0.0F);
        pose.m_85849_();
      }
    }
  }

  /**
   * Draws a field around the tamed entity's owner: a floor disc, four block pillars with bows,
   * ribbons hung between the pillar tops, and floating flowers. All of it fades and grows with a
   * shared alpha and size.
   */
  private void renderTamedSupportField(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    Player owner = LunarTaming.getOwner(entity);
    // Without an owner the field is drawn nowhere, not even around the entity itself.
    if (owner == null) return;

    float time = entity.f_19797_ + partialTick;
    int ticks = entity.getSupportFieldTicks();
    int age = entity.getSupportFieldAge();
    // The edge fade is full while support ticks are 24 or more. Below that it drops along a
    // smoothstep; example: 12 ticks gives 0.5, which smoothsteps to 0.5.
    float edge = Mth.m_14036_((ticks + partialTick) / 24.0F, 0.0F, 1.0F);
    float edgeEased = edge * edge * (3.0F - 2.0F * edge);
    boolean ascendant = entity.isTamedAscendant() || entity.isPhaseTwo();
    float fieldRadius = ascendant ? 7.75F : 6.60F;
    float alphaEnvelope;
    // The age envelope fades in to 0.72 over 28 ticks, falls to 0.075 by age 76, then pulses
    // between 0.055 and 0.17. Example: at age 52, t is 0.5 and the envelope is about 0.40.
    if (age < 28) {
      float t = Mth.m_14036_((age + partialTick) / 28.0F, 0.0F, 1.0F);
      t = t * t * (3.0F - 2.0F * t);
      alphaEnvelope = 0.72F * t;
    } else if (age < 76) {
      float t = Mth.m_14036_((age - 28 + partialTick) / 48.0F, 0.0F, 1.0F);
      t = t * t * (3.0F - 2.0F * t);
      alphaEnvelope = Mth.m_14179_(t, 0.72F, 0.075F);
    } else {
      float pulse = 0.5F + 0.5F * Mth.m_14031_((age + partialTick) * 0.038F);
      pulse *= pulse;
      alphaEnvelope = 0.055F + 0.115F * pulse;
    }
    float visualAlpha = Mth.m_14036_(edgeEased * alphaEnvelope, 0.0F, 1.0F);
    // Lets the whole field shrink to 84 percent as the edge fades, using the same eased edge
    // value.
    float sizeScale = 0.84F + 0.16F * edgeEased;
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
    double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_());
    double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

    pose.m_85836_();
    // Everything after this point is placed relative to the owner's interpolated position, and the
    // field turns slowly at 0.45 degrees per tick.
    pose.m_85837_(ox - ex, oy - ey, oz - ez);
    pose.m_252781_(Axis.f_252436_.m_252977_(time * 0.45F));

    int floorAlpha = (int) (116.0F * visualAlpha);
    int haloAlpha = (int) (42.0F * visualAlpha);
    pose.m_85836_();
    pose.m_85837_(0.0D, 0.095D, 0.0D);
    // A 90 degree turn about X lays the quads flat. The 0.095 lift keeps the disc just above the
    // ground.
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    PoseStack.Pose floorPose = pose.m_85850_();
    VertexConsumer floor = buffer.m_6299_(RenderType.m_110488_(FLOOR));
    VertexConsumer halo = buffer.m_6299_(RenderType.m_110488_(HALO_GLOW));
    quadAtZ(floor, floorPose.m_252922_(), floorPose.m_252943_(), fieldRadius, fieldRadius,
        floorAlpha, 0.0F);
    quadAtZ(halo, floorPose.m_252922_(), floorPose.m_252943_(), fieldRadius * 1.025F,
        fieldRadius * 1.025F, haloAlpha, 0.012F);
    pose.m_85849_();

    VertexConsumer ribbonBase = buffer.m_6299_(RenderType.m_110473_(RIBBON));
    VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON_GLOW));
    VertexConsumer ribbonSoft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    VertexConsumer bowBase = buffer.m_6299_(RenderType.m_110473_(PILLAR_BOW));
    VertexConsumer bowGlow = buffer.m_6299_(RenderType.m_110488_(PILLAR_BOW_GLOW));
    Vec3[] tops = new Vec3[4];
    float pillarRadius = ascendant ? 6.15F : 5.25F;
    // The four pillars sit at 0, 90, 180 and 270 degrees on a radius of 6.15 when ascendant and
    // 5.25 otherwise. Their bows use the same angle, so each bow turns with its place on the ring.
    for (int i = 0; i < 4; i++) {
      double a = Math.PI * 2.0D * i / 4.0D;
      double x = Math.cos(a) * pillarRadius;
      double z = Math.sin(a) * pillarRadius;
      renderSupportPillar(pose, buffer, x, z, sizeScale, visualAlpha);

      // Ribbon anchors sit just below each pillar's bow.
      tops[i] = new Vec3(x, 6.02D * sizeScale, z);
      renderMiniSupportBow(pose, bowBase, bowGlow, x, 6.16D * sizeScale, z,
          (float) a, time, visualAlpha);
    }
    // Each top is joined to the next one, and the last wraps back to the first, so the four swags
    // close a loop.
    for (int i = 0; i < 4; i++) {
      Vec3 a = tops[i];
      Vec3 b = tops[(i + 1) % 4];
      renderSupportRibbonSwag(pose, ribbonBase, ribbonGlow, ribbonSoft, a, b, 1.55D, 0.46D,
          0.28F, time, i * 1.35F, visualAlpha);
    }

    // Seeded by entity id on every frame, so the nine flowers keep their places and only drift
    // with time.
    Random flowers = new Random(entity.m_19879_() * 4079L + 29093L);
    VertexConsumer flowerFullbright = buffer.m_6299_(RenderType.m_110488_(FLOWER));
    int flowerAlpha = (int) (235.0F * visualAlpha);
    for (int i = 0; i < 9; i++) {
      double a = flowers.nextDouble() * Math.PI * 2.0D + time * 0.0015D;
      double radius = 1.4D + flowers.nextDouble() * (ascendant ? 5.15D : 4.30D);
      double y = 0.55D + flowers.nextDouble() * 2.45D + Math.sin(time * 0.025D + i * 0.9D) * 0.16D;
      float size = 0.11F + flowers.nextFloat() * 0.08F;
      pose.m_85836_();
      pose.m_85837_(Math.cos(a) * radius, y, Math.sin(a) * radius);
      pose.m_252781_(f_114476_.m_253208_());
      pose.m_252781_(Axis.f_252403_.m_252977_(time * 0.18F + i * 37.0F));
      PoseStack.Pose fp = pose.m_85850_();
      quadAtZ(flowerFullbright, fp.m_252922_(), fp.m_252943_(), size, size, flowerAlpha, 0.0F);
      pose.m_85849_();
    }
    pose.m_85849_();
  }

  /**
   * Stacks six blocks with centres from 0.5 to 5.5, making a column from 0 to 6 that is scaled
   * about its base by sizeScale. Every block is drawn through the alpha wrapper, so the column
   * fades together with the field.
   */
  private static void renderSupportPillar(PoseStack pose, MultiBufferSource buffer, double x, double z,
      float sizeScale, float alpha) {
    pose.m_85836_();
    pose.m_85837_(x, 0.0D, z);
    pose.m_85841_(sizeScale, sizeScale, sizeScale);
    MultiBufferSource alphaBuffer = new AlphaBlockBufferSource(buffer, alpha);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.AURORA_FILIGREE.get().m_49966_(), 0.5D);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.AURORA_MARBLE.get().m_49966_(), 1.5D);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.RADIANT_AURORA_GLASS.get().m_49966_(), 2.5D);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.CELESTIAL_PILLAR_CORE.get().m_49966_(), 3.5D);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.AURORA_MARBLE.get().m_49966_(), 4.5D);
    renderSupportBlock(pose, alphaBuffer, ModBlocks.AURORA_FILIGREE.get().m_49966_(), 5.5D);
    pose.m_85849_();
  }

  /**
   * The -0.5 shifts centre the unit block on the pillar's axis, so it spans y - 0.5 to y + 0.5.
   */
  private static void renderSupportBlock(PoseStack pose, MultiBufferSource buffer,
      BlockState state, double y) {
    pose.m_85836_();
    pose.m_85837_(-0.5D, y - 0.5D, -0.5D);
    Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffer, FULL_BRIGHT,
        OverlayTexture.f_118083_);
    pose.m_85849_();
  }

  /**
   * A small bow sprite at a pillar top. It is turned by the pillar's ring angle, given a roll
   * wobble of up to 3 degrees, and edged by glow sheets 0.018 in front and behind. Its alpha
   * scales with the field fade.
   */
  private static void renderMiniSupportBow(PoseStack pose, VertexConsumer bowBase,
      VertexConsumer bowGlow, double x, double y, double z, float angle, float time,
      float fade) {
    pose.m_85836_();
    pose.m_85837_(x, y, z);
    pose.m_252781_(Axis.f_252436_.m_252961_(-angle + (float) Math.PI / 2.0F));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.040F + angle * 2.0F) * 3.0F));
    PoseStack.Pose p = pose.m_85850_();
    int baseAlpha = (int) (210.0F * fade);
    int glowAlpha = (int) (238.0F * fade);
    // Smaller copy of the domain pillar bow art.
    quadAtZ(bowBase, p.m_252922_(), p.m_252943_(), 0.78F, 0.58F, baseAlpha, 0.0F);
    quadAtZ(bowGlow, p.m_252922_(), p.m_252943_(), 0.81F, 0.60F, glowAlpha, 0.018F);
    quadAtZ(bowGlow, p.m_252922_(), p.m_252943_(), 0.81F, 0.60F, glowAlpha, -0.018F);
    pose.m_85849_();
  }

  /**
   * Hangs 11 segments between two tops along the sag curve. The width runs from 0.82 at the ends
   * to 1.10 in the middle. Alphas scale with fade; example: fade 0.5 gives 17, 51 and 111.
   */
  private static void renderSupportRibbonSwag(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, Vec3 start, Vec3 end, double sag,
      double sway, float width, float time, float phase, float fade) {
    int segments = 11;
    for (int s = 0; s < segments; s++) {
      double t0 = (double) s / segments;
      double t1 = (s + 1.0D) / segments;
      Vec3 p0 = flowingSagPoint(start, end, t0, sag, sway, time, phase);
      Vec3 p1 = flowingSagPoint(start, end, t1, sag, sway, time, phase);
      float localWidth = width * (0.82F + 0.28F * Mth.m_14031_((float) (t0 * Math.PI)));
      renderOverlappingRibbonSegment(pose, base, glow, soft, p0.f_82479_, p0.f_82480_, p0.f_82481_,
          p1.f_82479_, p1.f_82480_, p1.f_82481_, localWidth,
          (int) (34.0F * fade), (int) (102.0F * fade), (int) (222.0F * fade));
    }
  }
  /**
   * Lays one flat quad, 66 blocks across, at the domain centre and 0.035 above its floor. It is
   * placed by subtracting the entity's interpolated position, because the pose origin is at the
   * entity.
   */
  private void renderDomainFloor(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    double centerDx = entity.getDomainX() - ex;
    double centerDy = entity.getDomainY() - ey;
    double centerDz = entity.getDomainZ() - ez;

    pose.m_85836_();
    pose.m_85837_(centerDx, centerDy + 0.035D, centerDz);
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    PoseStack.Pose p = pose.m_85850_();
    float radius = 33.0F;
    // One flat quad centered on the domain, slightly above its floor.
    VertexConsumer floor = buffer.m_6299_(RenderType.m_110446_(FLOOR));
    quadAtZ(floor, p.m_252922_(), p.m_252943_(), radius, radius, 255, 0.0F);
    pose.m_85849_();
  }


  private void renderDomainFlowers(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    // Draws nothing.
  }

  private void renderFloatingDomainFlowers(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    if (LunarTaming.isTamed(entity)) return;

    // Seeded from the domain seed on every frame. Each flower uses a fixed ten random draws, so
    // the 22 flowers keep a stable layout as long as the order of the draws is unchanged.
    Random random = new Random(entity.getDomainSeed() ^ 0x0F10A7E5L);
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    double centerDx = entity.getDomainX() - ex;
    double centerDy = entity.getDomainY() - ey;
    double centerDz = entity.getDomainZ() - ez;
    float time = entity.f_19797_ + partialTick;

    // Small flowers slowly orbit the domain center at varying heights.
    VertexConsumer flowerFullbright = buffer.m_6299_(RenderType.m_110488_(FLOWER));
    for (int i = 0; i < 22; i++) {
      double baseAngle = random.nextDouble() * Math.PI * 2.0D;
      double radius = 3.0D + random.nextDouble() * 24.0D;
      // The radius breathes by up to 0.55 and the orbit advances very slowly. Both rates are drawn
      // per flower, so the flowers drift out of step.
      double drift = Math.sin(time * (0.005D + random.nextDouble() * 0.004D) + i * 0.71D) * 0.55D;
      double angle = baseAngle + time * (0.0007D + random.nextDouble() * 0.0005D);
      double x = centerDx + Math.cos(angle) * (radius + drift);
      double z = centerDz + Math.sin(angle) * (radius + drift);
      double y = centerDy + 0.75D + random.nextDouble() * 7.5D
          + Math.sin(time * (0.018D + random.nextDouble() * 0.009D) + i) * 0.35D;
      float size = 0.13F + random.nextFloat() * 0.14F;
      // The size pulses between 82 and 100 percent at a rate drawn per flower.
      float pulse = 0.82F + 0.18F * Mth.m_14031_(
          time * (0.08F + random.nextFloat() * 0.05F) + i * 1.37F);
      pose.m_85836_();
      pose.m_85837_(x, y, z);
      pose.m_252781_(f_114476_.m_253208_());
      pose.m_252781_(Axis.f_252403_.m_252977_(random.nextFloat() * 360.0F
          + time * (0.12F + random.nextFloat() * 0.09F)));
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(flowerFullbright, p.m_252922_(), p.m_252943_(), size * pulse, size * pulse, 255, 0.0F);
      pose.m_85849_();
    }
  }

  private void renderDomainOrbiters(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    float time = entity.f_19797_ + partialTick;
    // Seeded directly by the domain seed. Each planet's eleven draws fix its orbit, size, variant
    // and tumble, so the layout repeats on every frame.
    Random random = new Random(entity.getDomainSeed());
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    double centerDx = entity.getDomainX() - ex;
    double centerDy = entity.getDomainY() - ey;
    double centerDz = entity.getDomainZ() - ez;
    if (LunarTaming.isTamed(entity)) return;
    // Six tumbling planets orbit the domain center, alternating direction.
    for (int i = 0; i < 6; i++) {
      double baseAngle = random.nextDouble() * Math.PI * 2.0D;
      double radius = 5.8D + random.nextDouble() * 20.0D;
      double y = (2.4D + random.nextDouble() * 10.6D);
      float size = 0.22F + random.nextFloat() * 0.19F;
      int variant = random.nextInt(6);
      float rotX = random.nextFloat() * 360.0F;
      float rotY = random.nextFloat() * 360.0F;
      float rotZ = random.nextFloat() * 360.0F;
      float spin = 0.018F + random.nextFloat() * 0.035F;
      double orbitSpeed = 0.0018D + random.nextDouble() * 0.0024D;
      // Odd-numbered planets orbit the other way.
      if ((i & 1) != 0) orbitSpeed *= -1.0D;
      double angle = baseAngle + time * orbitSpeed;
      double bob = Math.sin(time * (0.010D + i * 0.0012D) + baseAngle) * 0.22D;

      pose.m_85836_();
      pose.m_85837_(centerDx + Math.cos(angle) * radius,
          centerDy + y + bob,
          centerDz + Math.sin(angle) * radius);
      pose.m_252781_(Axis.f_252529_.m_252977_(rotX + time * spin));
      pose.m_252781_(Axis.f_252436_.m_252977_(rotY + time * spin * 1.15F));
      pose.m_252781_(Axis.f_252403_.m_252977_(rotZ));
      // The variant comes from nextInt(6), so it is always between 0 and 5.
      AuroraBlockPlanetRender.renderDomainPlanet(pose, buffer, size, variant);
      pose.m_85849_();
    }
  }

  /**
   * Puts a bow on each nearby pillar and hangs two flowing ribbons between each pair of
   * neighbouring pillars around the domain. The pillar list is cached for the duration of one game
   * tick.
   */
  private void renderDomainLinks(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    PillarRenderCache cache = pillarRenderCache.get(entity);
    // The list is fetched at most once per game tick. Frames that fall within the same tick reuse
    // it, which keeps the world query out of the per-frame cost.
    if (cache == null || cache.tick != entity.f_19797_) {
      // Searches a box reaching 35 blocks horizontally from the domain centre, from 4 below it to
      // 24 above.
      List<AuroraDomainPillar> pillars = entity.m_9236_().m_45976_(AuroraDomainPillar.class,
          new AABB(entity.getDomainX() - 29.0D - 6.0D, entity.getDomainY() - 4.0D,
              entity.getDomainZ() - 29.0D - 6.0D,
              entity.getDomainX() + 29.0D + 6.0D, entity.getDomainY() + 24.0D,
              entity.getDomainZ() + 29.0D + 6.0D));
      // Sorts the pillars by their angle around the domain centre, from -π to π, so consecutive
      // list entries are neighbours on the ring and the wrap-around link closes the loop.
      pillars.sort(Comparator.comparingDouble(p ->
          Math.atan2(p.m_20189_() - entity.getDomainZ(), p.m_20185_() - entity.getDomainX())));
      cache = new PillarRenderCache(entity.f_19797_, List.copyOf(pillars));
      pillarRenderCache.put(entity, cache);
    }
    List<AuroraDomainPillar> pillars = cache.pillars;
    // With fewer than two pillars nothing is drawn, not even the bows.
    if (pillars.size() < 2) return;
    VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(RIBBON));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(RIBBON));
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    VertexConsumer bowBase = buffer.m_6299_(RenderType.m_110473_(PILLAR_BOW));
    VertexConsumer bowGlow = buffer.m_6299_(RenderType.m_110488_(PILLAR_BOW));
    float time = entity.f_19797_ + partialTick;

    // A bow on top of each pillar.
    for (AuroraDomainPillar pillar : pillars) {
      // Each bow is anchored 14.02 above the pillar's interpolated position. The bow method adds
      // another 0.18.
      Vec3 top = new Vec3(
          Mth.m_14139_(partialTick, pillar.f_19854_, pillar.m_20185_()),
          Mth.m_14139_(partialTick, pillar.f_19855_, pillar.m_20186_()) + 14.02D,
          Mth.m_14139_(partialTick, pillar.f_19856_, pillar.m_20189_()));
      renderDomainPillarBow(pose, bowBase, bowGlow, soft, top.f_82479_ - ex, top.f_82480_ - ey,
          top.f_82481_ - ez,
          (float) Math.atan2(pillar.m_20189_() - entity.getDomainZ(),
              pillar.m_20185_() - entity.getDomainX()), time);
    }
    // The last pillar links back to the first. With exactly two pillars, the pair is linked twice,
    // once in each direction.
    for (int i = 0; i < pillars.size(); i++) {
      AuroraDomainPillar a = pillars.get(i);
      AuroraDomainPillar b = pillars.get((i + 1) % pillars.size());
      Vec3 start = new Vec3(
          Mth.m_14139_(partialTick, a.f_19854_, a.m_20185_()),
          Mth.m_14139_(partialTick, a.f_19855_, a.m_20186_()) + 14.05D,
          Mth.m_14139_(partialTick, a.f_19856_, a.m_20189_()));
      Vec3 end = new Vec3(
          Mth.m_14139_(partialTick, b.f_19854_, b.m_20185_()),
          Mth.m_14139_(partialTick, b.f_19855_, b.m_20186_()) + 14.05D,
          Mth.m_14139_(partialTick, b.f_19856_, b.m_20189_()));
      // Two flowing ribbons between neighbouring pillars.
      renderDomainRibbonSwag(pose, base, glow, soft, start, end, ex, ey, ez,
          2.55D, 3.85D, 1.04F, time, i * 0.75F);
      renderDomainRibbonSwag(pose, base, glow, soft,
          start.m_82520_(0.0D, -0.62D, 0.0D), end.m_82520_(0.0D, -0.62D, 0.0D),
          ex, ey, ez, 5.25D, 3.35D, 0.66F, time, i * 0.75F + 1.95F);
    }
  }

  /**
   * Samples 13 segments along the sag curve in world space, then subtracts the entity position
   * from each end. Widths taper toward the ends as in the support swag, and the alphas are fixed
   * at 34, 106 and 192.
   */
  private static void renderDomainRibbonSwag(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, Vec3 start, Vec3 end,
      double ex, double ey, double ez, double sag, double sway, float width,
      float time, float phase) {
    int segments = 13;
    for (int s = 0; s < segments; s++) {
      double t0 = (double) s / segments;
      double t1 = (s + 1.0D) / segments;
      Vec3 p0 = flowingSagPoint(start, end, t0, sag, sway, time, phase);
      Vec3 p1 = flowingSagPoint(start, end, t1, sag, sway, time, phase);
      float localWidth = width * (0.82F + 0.28F * Mth.m_14031_((float) (t0 * Math.PI)));
      renderOverlappingRibbonSegment(pose, base, glow, soft,
          p0.f_82479_ - ex, p0.f_82480_ - ey, p0.f_82481_ - ez,
          p1.f_82479_ - ex, p1.f_82480_ - ey, p1.f_82481_ - ez,
          localWidth, 34, 106, 192);
    }
  }

  private static void renderRibbonSwag(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, Vec3 start, Vec3 end,
      double ex, double ey, double ez, double sag, double sway, float width, float time,
      float phase) {
    int segments = 13;
    for (int s = 0; s < segments; s++) {
      double t0 = (double) s / segments;
      double t1 = (s + 1.0D) / segments;
      Vec3 p0 = flowingSagPoint(start, end, t0, sag, sway, time, phase);
      Vec3 p1 = flowingSagPoint(start, end, t1, sag, sway, time, phase);
      float localWidth = width * (0.82F + 0.28F * Mth.m_14031_((float) (t0 * Math.PI)));
      renderOverlappingRibbonSegment(pose, base, glow, soft,
          p0.f_82479_ - ex, p0.f_82480_ - ey, p0.f_82481_ - ez,
          p1.f_82479_ - ex, p1.f_82480_ - ey, p1.f_82481_ - ez,
          localWidth, 54, 112, 224);
    }
  }

  /**
   * Example: at t = 0.5 the point is the midpoint of the straight line dropped by the full sag.
   * The sideways wave is also scaled by sin(πt), so both ends stay pinned to their anchors
   * whatever the time or phase.
   */
  private static Vec3 flowingSagPoint(Vec3 start, Vec3 end, double t, double sag,
      double sway, float time, float phase) {
    Vec3 line = end.m_82546_(start);
    Vec3 horizontal = new Vec3(line.f_82479_, 0.0D, line.f_82481_);
    // If the two ends are almost vertically aligned, there is no horizontal direction to turn, so
    // the sway falls back to the world X axis.
    Vec3 side = horizontal.m_82556_() < 1.0E-4D
        ? new Vec3(1.0D, 0.0D, 0.0D)
        : horizontal.m_82541_().m_82524_((float) Math.PI / 2.0F);
    double x = Mth.m_14139_(t, start.f_82479_, end.f_82479_);
    double y = Mth.m_14139_(t, start.f_82480_, end.f_82480_) - Math.sin(Math.PI * t) * sag;
    double z = Mth.m_14139_(t, start.f_82481_, end.f_82481_);
    double wave = Math.sin(t * Math.PI * 2.0D + time * 0.055D + phase)
        * sway * Math.sin(Math.PI * t);
    return new Vec3(x + side.f_82479_ * wave, y, z + side.f_82481_ * wave);
  }

  /**
   * A larger version of the mini support bow (2.35 by 1.68). It rolls by up to 3.5 degrees and has
   * the same pair of glow sheets at ±0.018.
   */
  private static void renderDomainPillarBow(PoseStack pose, VertexConsumer bowBase,
      VertexConsumer bowGlow, VertexConsumer soft, double x, double y, double z, float angle,
      float time) {
    pose.m_85836_();
    pose.m_85837_(x, y + 0.18D, z);
    pose.m_252781_(Axis.f_252436_.m_252961_(-angle + (float) Math.PI / 2.0F));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.035F + angle * 2.0F) * 3.5F));
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(bowBase, p.m_252922_(), p.m_252943_(), 2.35F, 1.68F, 220, 0.0F);
    quadAtZ(bowGlow, p.m_252922_(), p.m_252943_(), 2.39F, 1.72F, 238, 0.018F);
    quadAtZ(bowGlow, p.m_252922_(), p.m_252943_(), 2.39F, 1.72F, 238, -0.018F);
    pose.m_85849_();
  }
  /**
   * A single two-sided sheet along the segment, with no glow layers. Its half-height of len × 0.55
   * overlaps the neighbouring bars.
   */
  private static void renderFullbrightRibbonSegment(PoseStack pose, VertexConsumer fullbright,
      double x0, double y0, double z0, double x1, double y1, double z1,
      float halfWidth, int alpha) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double dz = z1 - z0;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len <= 0.001F) return;

    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);

    pose.m_85836_();
    pose.m_85837_((x0 + x1) * 0.5D, (y0 + y1) * 0.5D, (z0 + z1) * 0.5D);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(fullbright, p.m_252922_(), p.m_252943_(), halfWidth, len * 0.55F, alpha, 0.0F);
    pose.m_85849_();
  }

  private static void renderDomainRibbonSegment(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, double x0, double y0, double z0, double x1, double y1, double z1,
      float halfWidth, int baseAlpha, int glowAlpha) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double dz = z1 - z0;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len <= 0.001F) return;

    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);

    pose.m_85836_();
    pose.m_85837_((x0 + x1) * 0.5D, (y0 + y1) * 0.5D, (z0 + z1) * 0.5D);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(base, p.m_252922_(), p.m_252943_(), halfWidth, len * 0.55F, baseAlpha, 0.0F);
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), halfWidth * 1.09F, len * 0.58F, glowAlpha, 0.028F);
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), halfWidth * 1.09F, len * 0.58F, glowAlpha, -0.028F);
    pose.m_85849_();
  }

  /**
   * Same alignment as the body ribbon segment, but with an overlap of 0.55 and all three alphas
   * chosen by the caller. It is shared by the domain swags and the support swags.
   */
  private static void renderOverlappingRibbonSegment(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, double x0, double y0, double z0,
      double x1, double y1, double z1, float halfWidth, int softAlpha, int baseAlpha,
      int glowAlpha) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double dz = z1 - z0;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len <= 0.001F) return;

    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);
    float midX = (float) ((x0 + x1) * 0.5D);
    float midY = (float) ((y0 + y1) * 0.5D);
    float midZ = (float) ((z0 + z1) * 0.5D);

    pose.m_85836_();
    pose.m_252880_(midX, midY, midZ);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    glowSheetTwoSided(soft, base, glow, null, p.m_252922_(), p.m_252943_(), halfWidth,
        len * 0.55F, softAlpha, baseAlpha, glowAlpha, 0);
    pose.m_85849_();
  }

  private static void renderRibbonSegment(PoseStack pose, VertexConsumer base,
      VertexConsumer glow, VertexConsumer soft, double x0, double y0, double z0,
      double x1, double y1, double z1, float halfWidth, int softAlpha, int baseAlpha,
      int glowAlpha) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double dz = z1 - z0;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len <= 0.001F) return;

    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);
    float midX = (float) ((x0 + x1) * 0.5D);
    float midY = (float) ((y0 + y1) * 0.5D);
    float midZ = (float) ((z0 + z1) * 0.5D);

    pose.m_85836_();
    pose.m_252880_(midX, midY, midZ);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    glowSheet(soft, base, glow, null, p.m_252922_(), p.m_252943_(), halfWidth,
        len * 0.55F, softAlpha, baseAlpha, glowAlpha, 0);
    pose.m_85849_();
  }

  /**
   * Three gates, two at the sides and one overhead, grow in over 8 ticks of a 28-tick attack and
   * fade out during the last 6 ticks. If the faded glow alpha drops to 2 or less, nothing is
   * drawn.
   */
  private void renderAscendantArrowGates(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    float total = 28.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    float grow = Mth.m_14036_(elapsed / 8.0F, 0.0F, 1.0F);
    float releaseFade = entity.getAttackTicks() < 6
        ? Mth.m_14036_(entity.getAttackTicks() / 6.0F, 0.0F, 1.0F) : 1.0F;
    float pulse = 0.94F + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.28F) * 0.06F;
    int baseAlpha = (int) (136.0F * grow * releaseFade);
    int glowAlpha = (int) (236.0F * grow * releaseFade);
    // Example: with 3 attack ticks left, the release fade is 0.5, so glowAlpha is 118. The floors
    // of 196 and 242 below keep the base and glow solid, so the fade mostly shows as shrinking
    // size.
    if (glowAlpha <= 2) return;

    Vec3 look = entity.m_20154_();
    // The right vector is the look direction turned flat by a quarter turn. When looking straight
    // up or down it is too small to normalize, so it falls back to the world X axis.
    Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
    if (right.m_82556_() < 0.00001D) right = new Vec3(1.0D, 0.0D, 0.0D);
    else right = right.m_82541_();
    Vec3 forward = look.m_82556_() < 0.00001D ? new Vec3(0.0D, 0.0D, 1.0D) : look.m_82541_();
    // The side gates sit 1.72 up and 2.05 to each side, a little forward. The third sits 3.28 up.
    Vec3[] gates = {
        new Vec3(0.0D, 1.72D, 0.0D).m_82549_(right.m_82490_(-2.05D)).m_82549_(forward.m_82490_(0.20D)),
        new Vec3(0.0D, 1.72D, 0.0D).m_82549_(right.m_82490_(2.05D)).m_82549_(forward.m_82490_(0.20D)),
        new Vec3(0.0D, 3.28D, 0.0D).m_82549_(forward.m_82490_(0.10D))
    };
    VertexConsumer base = buffer.m_6299_(RenderType.m_110488_(HALO));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(HALO_GLOW));
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
    float time = entity.f_19797_ + partialTick;
    for (int i = 0; i < gates.length; i++) {
      Vec3 gate = gates[i];
      pose.m_85836_();
      pose.m_85837_(gate.f_82479_, gate.f_82480_, gate.f_82481_);
      pose.m_252781_(f_114476_.m_253208_());
      pose.m_252781_(Axis.f_252403_.m_252977_(time * (0.72F + i * 0.11F) + i * 48.0F));
      PoseStack.Pose p = pose.m_85850_();
      // The radius scales with growth and pulses by ±6 percent. Each gate is also slightly larger
      // than the one before it.
      float radius = (0.72F + i * 0.04F) * grow * pulse;
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), radius * 1.34F, radius * 1.34F,
          Math.min(104, glowAlpha / 2), 0.018F);
      quadAtZ(base, p.m_252922_(), p.m_252943_(), radius, radius, Math.max(baseAlpha, 196), 0.0F);
      quadAtZ(glow, p.m_252922_(), p.m_252943_(), radius * 1.06F, radius * 1.06F,
          Math.max(glowAlpha, 242), 0.010F);
      quadAtZ(star, p.m_252922_(), p.m_252943_(), radius * 0.20F, radius * 0.20F,
          Math.min(220, glowAlpha), 0.018F);
      pose.m_85849_();
    }
  }

  /**
   * Counts 120 ticks down in cycles of 18. Each of the first seven cycles shows one gate at that
   * cycle's offset for phases 0 to 13. Example: with 80 ticks left, elapsed is 40, so cycle 2,
   * phase 4, appear 0.8.
   */
  private void renderAscendantGateBarrage(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    int ticks = entity.getGateBarrageTicks();
    int elapsed = 120 - ticks;
    int cycle = Math.max(0, elapsed / 18);
    int phase = Math.floorMod(elapsed, 18);
    // Each 18-tick cycle shows one gate for its first 14 ticks.
    if (cycle >= 7 || phase > 13) return;

    Vec3 offset = entity.getGateBarrageOffset(cycle);
    float appear = Mth.m_14036_((phase + partialTick) / 5.0F, 0.0F, 1.0F);
    // The fade covers phases 10 to 13. Example: phase 13 with no partial tick gives (14 - 13) / 5
    // = 0.2.
    float fade = phase > 9 ? Mth.m_14036_((14.0F - phase - partialTick) / 5.0F, 0.0F, 1.0F) : 1.0F;
    float intensity = appear * fade;
    if (intensity <= 0.01F) return;

    pose.m_85836_();
    pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    pose.m_252781_(f_114476_.m_253208_());
    pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 1.65F + cycle * 41.0F));
    PoseStack.Pose p = pose.m_85850_();
    float radius = 0.88F * (0.88F + 0.12F * Mth.m_14031_((entity.f_19797_ + partialTick) * 0.38F)) * intensity;
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    VertexConsumer base = buffer.m_6299_(RenderType.m_110488_(HALO));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(HALO_GLOW));
    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
    quadAtZ(soft, p.m_252922_(), p.m_252943_(), radius * 1.42F, radius * 1.42F,
        (int) (104.0F * intensity), 0.020F);
    quadAtZ(base, p.m_252922_(), p.m_252943_(), radius, radius, (int) (220.0F * intensity), 0.0F);
    quadAtZ(glow, p.m_252922_(), p.m_252943_(), radius * 1.07F, radius * 1.07F, (int) (255.0F * intensity), 0.010F);
    quadAtZ(star, p.m_252922_(), p.m_252943_(), radius * 0.18F, radius * 0.18F, (int) (220.0F * intensity), 0.018F);
    pose.m_85849_();
  }

  /**
   * An arrow sprite placed 1.42 up and 0.88 along -z before the camera turn. It grows from 0.12 to
   * full over total minus 13 ticks; example: in phase one with 25 ticks left, growth is 11 / 23 ≈
   * 0.48.
   */
  private void renderChargingArrow(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    float total = entity.isPhaseTwo() ? 28.0F : 36.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    float grow = Mth.m_14036_(elapsed / Math.max(1.0F, total - 13.0F), 0.12F, 1.0F);
    pose.m_85836_();
    pose.m_85837_(0.0D, 1.42D, -0.88D);
    pose.m_252781_(f_114476_.m_253208_());
    PoseStack.Pose p = pose.m_85850_();
    float halfW = (entity.isPhaseTwo() ? 0.88F : 0.72F) * grow;
    float halfH = 0.18F + 0.03F * Mth.m_14031_((entity.f_19797_ + partialTick) * 0.8F);
    VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(ARROW));
    VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(ARROW_GLOW));
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW_CLEAN));
    // The layers are drawn from widest and faintest to narrowest: a soft halo, an outer glow, the
    // arrow, then a smaller inner glow on top.
    quad(soft, p.m_252922_(), p.m_252943_(), halfW * 1.42F, halfH * 1.62F, 96);
    quad(glow, p.m_252922_(), p.m_252943_(), halfW * 1.20F, halfH * 1.30F, 255);
    quad(base, p.m_252922_(), p.m_252943_(), halfW, halfH, 228);
    quad(glow, p.m_252922_(), p.m_252943_(), halfW * 0.82F, halfH * 0.94F, 255);
    pose.m_85849_();
  }

  /**
   * A tumbling planet that grows from 8 percent to full over 30 ticks, surrounded by camera-facing
   * ribbons and a star, all at the planet's charge centre.
   */
  private void renderFormingPlanet(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    float total = entity.isPhaseTwo() ? 60.0F : 72.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    float grow = Mth.m_14036_(elapsed / 30.0F, 0.08F, 1.0F);
    float time = entity.f_19797_ + partialTick;
    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    Vec3 center = entity.getPlanetChargeCenter();
    // A centre almost at the world origin counts as unset. The planet then appears 1.34 along the
    // look direction and 1.66 up from the entity.
    if (center.m_82556_() < 0.001D) {
      center = entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(1.34D)).m_82520_(0.0D, 1.66D, 0.0D);
    }
    double dx = center.f_82479_ - ex;
    double dy = center.f_82480_ - ey;
    double dz = center.f_82481_ - ez;

    pose.m_85836_();
    pose.m_85837_(dx, dy, dz);
    pose.m_252781_(Axis.f_252529_.m_252977_(time * 1.35F));
    pose.m_252781_(Axis.f_252436_.m_252977_(time * 2.65F));
    pose.m_252781_(Axis.f_252403_.m_252977_(time * 1.85F));
    pose.m_85841_(grow, grow, grow);
    float planetScale = entity.isPhaseTwo() ? 0.92F : 0.58F;
    AuroraBlockPlanetRender.renderAttackPlanet(pose, buffer, planetScale,
        entity.getPlanetChargeVariant(), entity.isPhaseTwo());
    pose.m_85849_();

    // Camera-facing aurora ribbons and a star around the forming planet.
    pose.m_85836_();
    pose.m_85837_(dx, dy, dz);
    pose.m_252781_(f_114476_.m_253208_());
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW_CLEAN));
    VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON_GLOW));
    VertexConsumer ribbon = buffer.m_6299_(RenderType.m_110473_(RIBBON));
    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
    for (int i = 0; i < 4; i++) {
      pose.m_85836_();
      pose.m_252781_(Axis.f_252403_.m_252977_(time * (1.15F + i * 0.17F) + i * 55.0F));
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), 1.26F * grow, 0.46F * grow, 40, 0.016F);
      quadAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), 1.04F * grow, 0.22F * grow, 226, 0.006F);
      quadAtZ(ribbon, p.m_252922_(), p.m_252943_(), 0.86F * grow, 0.13F * grow, 138, 0.0F);
      pose.m_85849_();
    }
    // The star uses the camera-facing pose without any spin and sits 0.008 in front.
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(star, p.m_252922_(), p.m_252943_(), 0.62F * grow, 0.62F * grow, 92, 0.008F);
    pose.m_85849_();
  }

  /**
   * A rotating halo with ribbons and a star above the head. It is drawn only during the first 42
   * ticks of the rain attack and grows from 15 percent to full over 26 ticks. Phase two raises it
   * to 5.15 and enlarges every layer.
   */
  private void renderRainStar(Pryzene entity, float partialTick, PoseStack pose,
      MultiBufferSource buffer) {
    float total = entity.isPhaseTwo() ? 108.0F : 96.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    if (elapsed > 42.0F) return;
    float grow = Mth.m_14036_(elapsed / 26.0F, 0.15F, 1.0F);
    float time = entity.f_19797_ + partialTick;
    boolean ascendant = entity.isPhaseTwo();
    float yOffset = ascendant ? 5.15F : 3.24F;
    float softSize = (ascendant ? 2.05F : 1.32F) * grow;
    float haloGlowSize = (ascendant ? 1.76F : 1.08F) * grow;
    float haloCoreSize = (ascendant ? 1.48F : 0.92F) * grow;

    pose.m_85836_();
    pose.m_85837_(0.0D, yOffset, 0.0D);
    pose.m_252781_(f_114476_.m_253208_());
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(AURA_GLOW));
    VertexConsumer glowHalo = buffer.m_6299_(RenderType.m_110488_(HALO_CLEAN));
    VertexConsumer baseHalo = buffer.m_6299_(RenderType.m_110473_(HALO));
    VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON));
    VertexConsumer ribbon = buffer.m_6299_(RenderType.m_110473_(RIBBON));
    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));

    pose.m_85836_();
    pose.m_252781_(Axis.f_252403_.m_252977_(time * (ascendant ? 1.15F : 0.90F)));
    PoseStack.Pose p = pose.m_85850_();
    quad(soft, p.m_252922_(), p.m_252943_(), softSize, softSize, ascendant ? 78 : 88);
    quad(glowHalo, p.m_252922_(), p.m_252943_(), haloGlowSize, haloGlowSize, ascendant ? 168 : 180);
    quad(baseHalo, p.m_252922_(), p.m_252943_(), haloCoreSize, haloCoreSize, 242);
    pose.m_85849_();

    int ribbons = ascendant ? 6 : 4;
    for (int i = 0; i < ribbons; i++) {
      pose.m_85836_();
      // Ribbons are spaced evenly around the full turn, 90 degrees apart for four and 60 degrees
      // for six, and each turns a little faster than the last.
      pose.m_252781_(Axis.f_252403_.m_252977_(time * (1.20F + i * 0.18F) + i * (360.0F / ribbons)));
      p = pose.m_85850_();
      float glowW = (ascendant ? 1.95F : 1.30F) * grow;
      float glowH = (ascendant ? 0.34F : 0.26F) * grow;
      float baseW = (ascendant ? 1.58F : 1.08F) * grow;
      float baseH = (ascendant ? 0.22F : 0.16F) * grow;
      quad(ribbonGlow, p.m_252922_(), p.m_252943_(), glowW, glowH, ascendant ? 150 : 138);
      quad(ribbon, p.m_252922_(), p.m_252943_(), baseW, baseH, 178);
      pose.m_85849_();
    }

    pose.m_85836_();
    // The star spins against the halo's direction.
    pose.m_252781_(Axis.f_252403_.m_252977_(-time * (ascendant ? 2.40F : 1.80F)));
    p = pose.m_85850_();
    quad(star, p.m_252922_(), p.m_252943_(), (ascendant ? 0.68F : 0.46F) * grow, (ascendant ? 0.68F : 0.46F) * grow, ascendant ? 164 : 155);
    pose.m_85849_();
    pose.m_85849_();
  }

  /**
   * Adds a bob of up to 0.03 and a roll of up to 7.5 degrees to the body, both scaled by how far
   * the charge has gone. They reach full strength 34 ticks in.
   */
  private void applyPlanetNurtureOffset(Pryzene entity, float partialTick, PoseStack pose) {
    float total = entity.isPhaseTwo() ? 60.0F : 72.0F;
    float elapsed = total - entity.getAttackTicks() + partialTick;
    float progress = Mth.m_14036_(elapsed / 34.0F, 0.0F, 1.0F);
    float time = entity.f_19797_ + partialTick;
    pose.m_85837_(0.0D, Mth.m_14031_(time * 0.22F) * 0.03F * progress, 0.0D);
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.35F) * 7.5F * progress));
  }
  /**
   * Layers a base sheet with glow sheets at ±0.006, optional soft sheets at ±0.012 when softAlpha
   * is above 0, and optional star sheets at ±0.014. Each call to quadAtZ is itself two-sided, so
   * each layer emits eight vertices.
   */
  private static void glowSheetTwoSided(VertexConsumer soft, VertexConsumer base, VertexConsumer glow,
      VertexConsumer star, Matrix4f matrix, Matrix3f normal, float halfW, float halfH,
      int softAlpha, int baseAlpha, int glowAlpha, int starAlpha) {
    quadAtZ(base, matrix, normal, halfW, halfH, baseAlpha, 0.0F);
    quadAtZ(glow, matrix, normal, halfW * 1.10F, halfH * 1.06F, glowAlpha, 0.006F);
    quadAtZ(glow, matrix, normal, halfW * 1.10F, halfH * 1.06F, glowAlpha, -0.006F);
    if (softAlpha > 0) {
      quadAtZ(soft, matrix, normal, halfW * 1.30F, halfH * 1.12F, softAlpha, 0.012F);
      quadAtZ(soft, matrix, normal, halfW * 1.30F, halfH * 1.12F, softAlpha, -0.012F);
    }
    if (star != null && starAlpha > 0) {
      quadAtZ(star, matrix, normal, halfW * 0.28F, halfH * 0.28F, starAlpha, 0.014F);
      quadAtZ(star, matrix, normal, halfW * 0.28F, halfH * 0.28F, starAlpha, -0.014F);
    }
  }

  private static void glowSheet(VertexConsumer soft, VertexConsumer base, VertexConsumer glow,
      VertexConsumer star, Matrix4f matrix, Matrix3f normal, float halfW, float halfH,
      int softAlpha, int baseAlpha, int glowAlpha, int starAlpha) {
    quadAtZ(base, matrix, normal, halfW, halfH, baseAlpha, 0.0F);
    quadAtZ(glow, matrix, normal, halfW * 1.08F, halfH * 1.05F, glowAlpha, 0.006F);
    if (softAlpha > 0) quadAtZ(soft, matrix, normal, halfW * 1.24F, halfH * 1.10F, softAlpha, 0.012F);
    if (star != null && starAlpha > 0) {
      quadAtZ(star, matrix, normal, halfW * 0.28F, halfH * 0.28F, starAlpha, 0.014F);
    }
  }

  /**
   * During the charge, a growing sun, inward streams, a central column, light pillars, converging
   * rings, curtains and stars fill the domain. Once the flash starts, the sun and streams stop and
   * the other parts switch to an outward burst that fades with the flash.
   */
  private void renderSupernovaSpectacle(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer) {
    float time = entity.f_19797_ + partialTick;
    boolean charging = entity.isChargingSupernova();
    // Charge progress assumes a 150-tick charge and is clamped to 0..1. Outside the charge it is
    // fixed at 1.
    float elapsed = charging
        ? 150 - entity.getUltimateTicks() + partialTick
        : 150.0F;
    float t = Mth.m_14036_(elapsed / 150.0F, 0.0F, 1.0F);
    // Example: 13 flash ticks left gives flash 0.5 and aftermath 0.5, so the column is 26 high and
    // 3.6 wide, and the rings spread outward as aftermath rises.
    float flash = entity.getSupernovaFlashTicks() > 0
        ? Mth.m_14036_(entity.getSupernovaFlashTicks() / 26.0F, 0.0F, 1.0F) : 0.0F;
    float aftermath = entity.getSupernovaFlashTicks() > 0 ? 1.0F - flash : 0.0F;

    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(BRIGHT_LARGE_GLOW));
    VertexConsumer haloGlow = buffer.m_6299_(RenderType.m_110488_(HALO));
    VertexConsumer haloBase = buffer.m_6299_(RenderType.m_110473_(HALO));
    VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON));
    VertexConsumer ribbonBase = buffer.m_6299_(RenderType.m_110473_(RIBBON));

    double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
    double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
    double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
    // The column, pillars, rings, curtains and stars are centred 0.34 above the domain centre. The
    // sun and streams are placed relative to the entity itself.
    double cx = entity.getDomainX() - ex;
    double cy = entity.getDomainY() + 0.34D - ey;
    double cz = entity.getDomainZ() - ez;

    // The sun's extent is returned so the streams can end at its surface. While not charging, no
    // sun is drawn and the extent is zero.
    float starExtent = charging ? renderSupernovaSun(pose, buffer, soft, t, time) : 0.0F;
    if (charging) {
      renderSupernovaInwardStreams(entity, partialTick, pose, buffer, time, t, starExtent,
          ex, ey, ez);
    }

    float columnHeight = charging ? 9.5F + 20.0F * t : 16.0F + aftermath * 20.0F;
    float columnWidth = charging ? 1.6F + 1.9F * t : 2.8F + aftermath * 1.6F;
    int columnSoftAlpha = charging ? 46 + (int) (54.0F * t) : (int) (96.0F * flash);
    int columnGlowAlpha = charging ? 108 + (int) (92.0F * t) : (int) (188.0F * flash);
    // Four vertical planes 45 degrees apart form a crossed column, so it looks solid from any
    // side.
    for (int i = 0; i < 4; i++) {
      pose.m_85836_();
      pose.m_85837_(cx, cy + columnHeight * 0.5D, cz);
      pose.m_252781_(Axis.f_252436_.m_252977_(i * 45.0F + time * 0.18F));
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), columnWidth * 1.30F, columnHeight * 0.54F,
          columnSoftAlpha, 0.016F);
      quadAtZ(ribbonBase, p.m_252922_(), p.m_252943_(), columnWidth * 0.68F, columnHeight * 0.52F,
          Math.min(132, columnGlowAlpha), 0.0F);
      quadAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), columnWidth, columnHeight * 0.54F,
          columnGlowAlpha, 0.010F);
      pose.m_85849_();
    }

    // Seeded by entity id. Each pillar makes four draws in both branches, so the charging layout
    // of nine is also the start of the fourteen-pillar burst layout.
    Random lightSeed = new Random(entity.m_19879_() * 171L + 41L);
    int lightPillars = charging ? 9 : 14;
    for (int i = 0; i < lightPillars; i++) {
      double angle = lightSeed.nextDouble() * Math.PI * 2.0D + time * 0.004D;
      double radius = 4.0D + lightSeed.nextDouble() * 23.0D;
      double px = cx + Math.cos(angle) * radius;
      double pz = cz + Math.sin(angle) * radius;
      float height = charging ? 4.8F + t * (7.0F + lightSeed.nextFloat() * 6.0F)
          : 9.5F + flash * (6.5F + lightSeed.nextFloat() * 6.0F);
      float width = 0.34F + lightSeed.nextFloat() * 0.22F;
      int softAlpha = charging ? 52 + (int) (48.0F * t) : (int) (92.0F * flash);
      int glowAlpha = charging ? 88 + (int) (66.0F * t) : (int) (156.0F * flash);
      pose.m_85836_();
      pose.m_85837_(px, entity.getDomainY() - ey + height * 0.5D, pz);
      pose.m_252781_(f_114476_.m_253208_());
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), width * 2.75F, height * 0.56F, softAlpha, 0.012F);
      quadAtZ(haloGlow, p.m_252922_(), p.m_252943_(), width * 1.28F, height * 0.54F, glowAlpha, 0.007F);
      quadAtZ(star, p.m_252922_(), p.m_252943_(), width * 0.24F, height * 0.52F, Math.min(255, glowAlpha + 44), 0.020F);
      pose.m_85849_();
    }

    int waveCount = charging ? 4 : 6;
    for (int i = 0; i < waveCount; i++) {
      float phase = i / (float) waveCount;
      float radius;
      float alpha;
      if (charging) {
        // While charging, each ring cycles inward every 100 ticks. Example: at t = 0.5 the inner
        // limit is 5.2, so a ring half way through its cycle has radius 16.23 and alpha of about
        // 60.
        float cycle = (time * 0.010F + phase) % 1.0F;
        radius = Mth.m_14179_(cycle, 27.26F, 3.2F + 4.0F * (1.0F - t));
        alpha = (42.0F + 72.0F * t) * (0.55F + 0.45F * (1.0F - cycle));
      } else {
        // In the aftermath, each ring starts a little later than the one before and expands from 2
        // to 29.5 as aftermath rises, while its alpha drops with the flash.
        float cycle = Mth.m_14036_(aftermath * 1.25F - phase * 0.18F, 0.0F, 1.0F);
        radius = 2.0F + cycle * 27.5F;
        alpha = (1.0F - cycle * 0.42F) * 132.0F * flash;
      }
      // Rings smaller than radius 1 or fainter than alpha 2 are skipped.
      if (radius < 1.0F || alpha < 2.0F) continue;
      pose.m_85836_();
      pose.m_85837_(cx, cy + i * 0.055D, cz);
      pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      pose.m_252781_(Axis.f_252403_.m_252977_(time * (0.12F + i * 0.025F) + i * 31.0F));
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(haloBase, p.m_252922_(), p.m_252943_(), radius, radius, (int) (alpha * 0.64F), 0.0F);
      quadAtZ(haloGlow, p.m_252922_(), p.m_252943_(), radius * 1.012F, radius * 1.012F, (int) alpha, 0.008F);
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), radius * 1.025F, radius * 1.025F, (int) (alpha * 0.20F), -0.012F);
      pose.m_85849_();
    }

    int curtains = charging ? 6 : 10;
    float curtainReach = charging ? 4.5F + 10.0F * t : 8.0F + aftermath * 20.0F;
    for (int i = 0; i < curtains; i++) {
      pose.m_85836_();
      pose.m_85837_(cx, cy + 4.2D, cz);
      // Curtains are spread over 180 degrees only, because every quad is two-sided and a half turn
      // already covers all directions.
      pose.m_252781_(Axis.f_252436_.m_252977_(i * (180.0F / curtains) + time * (0.08F + i * 0.004F)));
      pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.035F + i) * 9.0F));
      PoseStack.Pose p = pose.m_85850_();
      int baseAlpha = charging ? 44 + (int) (48.0F * t) : (int) (90.0F * flash);
      int bloomAlpha = charging ? 38 + (int) (54.0F * t) : (int) (96.0F * flash);
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), curtainReach * 0.48F, curtainReach * 1.10F, bloomAlpha, 0.018F);
      quadAtZ(ribbonBase, p.m_252922_(), p.m_252943_(), curtainReach * 0.34F, curtainReach, baseAlpha, 0.0F);
      quadAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), curtainReach * 0.37F, curtainReach * 1.02F, Math.min(150, baseAlpha + 34), 0.008F);
      pose.m_85849_();
    }

    // The seed differs by 17 between charging and the aftermath, so the stars take a new layout
    // when the flash starts.
    Random random = new Random(entity.m_19879_() * 109L + (charging ? 0L : 17L));
    int starCount = charging ? 22 : 46;
    for (int i = 0; i < starCount; i++) {
      float a = random.nextFloat() * (float) (Math.PI * 2.0D) + time * (0.006F + (i % 4) * 0.001F);
      float baseRadius = charging
          ? 3.0F + random.nextFloat() * (3.5F + 10.0F * t)
          : 4.0F + random.nextFloat() * Math.max(3.0F, aftermath * 29.0F);
      float y = 1.4F + random.nextFloat() * (charging ? 7.0F : 11.0F);
      float s = (0.16F + random.nextFloat() * 0.34F) * (charging ? 0.65F + t * 0.55F : 0.75F + flash * 0.55F);
      pose.m_85836_();
      pose.m_85837_(cx + Mth.m_14089_(a) * baseRadius, cy + y, cz + Mth.m_14031_(a) * baseRadius);
      pose.m_252781_(f_114476_.m_253208_());
      pose.m_252781_(Axis.f_252403_.m_252977_(time * (0.75F + (i % 5) * 0.11F) + i * 21.0F));
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), s * 1.9F, s * 1.9F, charging ? 22 : (int) (36.0F * flash), -0.008F);
      quadAtZ(star, p.m_252922_(), p.m_252943_(), s, s, charging ? 170 : (int) (225.0F * flash), 0.008F);
      pose.m_85849_();
    }
  }

  /**
   * Draws the sun, camera-facing, 2.18 above the entity, and returns its extent. The extent
   * follows a smoothstep from 0.72 to 13.92; example: t = 0.5 gives 7.32.
   */
  private float renderSupernovaSun(PoseStack pose, MultiBufferSource buffer,
      VertexConsumer soft, float t, float time) {
    // Smoothstep growth of the sun's extent over the charge.
    float eased = t * t * (3.0F - 2.0F * t);
    float extent = 0.72F + 13.20F * eased;
    double centerY = 2.18D;
    VertexConsumer sun = buffer.m_6299_(RenderType.m_110488_(BRIGHT_LARGE_GLOW));

    pose.m_85836_();
    pose.m_85837_(0.0D, centerY, 0.0D);
    pose.m_252781_(f_114476_.m_253208_());
    pose.m_252781_(Axis.f_252403_.m_252977_(time * 0.10F));
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(soft, p.m_252922_(), p.m_252943_(), extent * 1.08F, extent * 1.08F,
        52 + (int) (72.0F * t), -0.018F);
    quadAtZ(sun, p.m_252922_(), p.m_252943_(), extent, extent, 226 + (int) (29.0F * t), 0.0F);
    quadAtZ(sun, p.m_252922_(), p.m_252943_(), extent * 0.86F, extent * 0.86F, 255, 0.012F);
    pose.m_85849_();
    return extent;
  }

  /**
   * Draws light streams that run from points on the domain floor, 9 to 28 blocks from the domain
   * centre, toward the sun. Each stream carries two moving packets with a star at their head.
   */
  private void renderSupernovaInwardStreams(Pryzene entity, float partialTick,
      PoseStack pose, MultiBufferSource buffer, float time, float t, float starExtent,
      double ex, double ey, double ez) {
    VertexConsumer ray = buffer.m_6299_(RenderType.m_110488_(SUPERNOVA_RAY));
    VertexConsumer raySoft = buffer.m_6299_(RenderType.m_110488_(BRIGHT_LARGE_GLOW));
    VertexConsumer headStar = buffer.m_6299_(RenderType.m_110488_(STAR));
    Random random = new Random(entity.m_19879_() * 11939L + 334455L);
    // The stream count rises from 30 to 44 with charge progress. Each stream uses a fixed number
    // of random draws, so added streams are appended and the existing ones keep their layout.
    int streamCount = 30 + (int) (t * 14.0F);
    double floorY = entity.getDomainY() - ey + 0.08D;
    double centerX = entity.getDomainX() - ex;
    double centerZ = entity.getDomainZ() - ez;
    double starY = 2.18D;
    for (int i = 0; i < streamCount; i++) {
      double angle = random.nextDouble() * Math.PI * 2.0D;
      double radius = 9.0D + random.nextDouble() * 19.0D;
      double sx = centerX + Math.cos(angle) * radius;
      double sz = centerZ + Math.sin(angle) * radius;
      Vec3 start = new Vec3(sx, floorY + random.nextDouble() * 0.24D, sz);
      // Measures the start's horizontal distance from the entity, which is the pose origin and
      // also where the sun is drawn.
      double horizontal = Math.sqrt(sx * sx + sz * sz);
      // End each stream near the sun's surface, on the side facing its start.
      double surface = Math.min(starExtent * 0.78D, horizontal * 0.72D);
      double tx = horizontal > 0.0001D ? sx / horizontal * surface : 0.0D;
      double tz = horizontal > 0.0001D ? sz / horizontal * surface : 0.0D;
      // The end height is scattered around the sun centre by up to half of 0.34 times the extent.
      // With a tiny sun, a minimum of 0.35 is used.
      double ty = starY + (random.nextDouble() - 0.5D) * Math.max(0.35D, starExtent * 0.34D);
      Vec3 end = new Vec3(tx, ty, tz);
      float phase = random.nextFloat();
      float speed = 0.016F + random.nextFloat() * 0.010F;
      float width = 0.14F + random.nextFloat() * 0.12F + t * 0.08F;

      // Two packets travel along each stream.
      for (int packet = 0; packet < 2; packet++) {
        // Each packet loops along its stream at its own speed. The second packet runs 0.49 of a
        // loop behind the first.
        float cycle = (time * speed + phase + packet * 0.49F) % 1.0F;
        float tail = 0.18F + t * 0.08F;
        float t1 = cycle;
        // The tail trails 0.18 to 0.26 behind the head and is clamped at the stream's start. Heads
        // still within the first 0.015 are skipped.
        float t0 = Math.max(0.0F, t1 - tail);
        if (t1 <= 0.015F) continue;
        Vec3 p0 = supernovaStreamPoint(start, end, t0, time, phase + packet * 1.7F);
        Vec3 p1 = supernovaStreamPoint(start, end, t1, time, phase + packet * 1.7F);
        renderSupernovaRaySegment(pose, raySoft, ray, p0.f_82479_, p0.f_82480_, p0.f_82481_,
            p1.f_82479_, p1.f_82480_, p1.f_82481_, width, 78, 255);
        pose.m_85836_();
        pose.m_85837_(p1.f_82479_, p1.f_82480_, p1.f_82481_);
        pose.m_252781_(f_114476_.m_253208_());
        PoseStack.Pose hp = pose.m_85850_();
        float head = width * (1.25F + t * 0.55F);
        quadAtZ(headStar, hp.m_252922_(), hp.m_252943_(), head, head, 230, 0.014F);
        pose.m_85849_();
      }
    }
  }

  /**
   * A soft sheet twice the ray's width with a ray sheet over it, aligned along the segment with
   * the same 0.55 overlap as the ribbons.
   */
  private static void renderSupernovaRaySegment(PoseStack pose, VertexConsumer soft,
      VertexConsumer ray, double x0, double y0, double z0, double x1, double y1,
      double z1, float halfWidth, int softAlpha, int rayAlpha) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    double dz = z1 - z0;
    float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len <= 0.001F) return;
    Vector3f dir = new Vector3f((float) dx, (float) dy, (float) dz).normalize();
    Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), dir);
    pose.m_85836_();
    pose.m_85837_((x0 + x1) * 0.5D, (y0 + y1) * 0.5D, (z0 + z1) * 0.5D);
    pose.m_252781_(align);
    PoseStack.Pose p = pose.m_85850_();
    quadAtZ(soft, p.m_252922_(), p.m_252943_(), halfWidth * 2.0F, len * 0.54F, softAlpha, 0.008F);
    quadAtZ(ray, p.m_252922_(), p.m_252943_(), halfWidth, len * 0.55F, rayAlpha, 0.016F);
    pose.m_85849_();
  }

  /**
   * Moves along the line with smoothstep easing. Both the sideways sway and the upward lift are
   * scaled by sin(πp), so each stream starts and ends on its anchors and bows most in the middle.
   */
  private static Vec3 supernovaStreamPoint(Vec3 start, Vec3 end, float progress,
      float time, float phase) {
    double p = Mth.m_14036_(progress, 0.0F, 1.0F);
    double eased = p * p * (3.0D - 2.0D * p);
    Vec3 line = end.m_82546_(start);
    Vec3 horizontal = new Vec3(line.f_82479_, 0.0D, line.f_82481_);
    Vec3 side = horizontal.m_82556_() < 0.00001D
        ? new Vec3(1.0D, 0.0D, 0.0D)
        : horizontal.m_82541_().m_82524_((float) Math.PI / 2.0F);
    double envelope = Math.sin(Math.PI * p);
    double sway = Math.sin(time * 0.100D + p * 8.5D + phase * 9.0D)
        * (0.42D + envelope * 0.72D);
    double lift = envelope * (0.70D + 0.65D * Math.sin(time * 0.045D + phase * 6.0D));
    return start.m_82549_(line.m_82490_(eased))
        .m_82549_(side.m_82490_(sway * envelope))
        .m_82520_(0.0D, lift, 0.0D);
  }

  private void renderRadianceRays(PoseStack pose, MultiBufferSource buffer, float time,
      float intensity, int rayCount, float length, float width, double centerY,
      long seed) {
    if (intensity <= 0.02F) return;
    VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
    VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
    Random random = new Random(seed);
    for (int i = 0; i < rayCount; i++) {
      float yaw = random.nextFloat() * 360.0F + time * (0.35F + (i % 5) * 0.06F);
      float pitch = -68.0F + random.nextFloat() * 136.0F;
      float roll = random.nextFloat() * 360.0F + time * (0.70F + (i % 3) * 0.08F);
      float rayLength = length * (0.72F + random.nextFloat() * 0.75F) * intensity;
      float rayWidth = width * (0.82F + random.nextFloat() * 0.55F) * (0.70F + intensity * 0.38F);
      int softAlpha = Math.min(255, (int) (42.0F + 88.0F * intensity));
      int coreAlpha = Math.min(255, (int) (118.0F + 120.0F * intensity));

      pose.m_85836_();
      pose.m_85837_(0.0D, centerY, 0.0D);
      pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
      pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
      pose.m_252781_(Axis.f_252403_.m_252977_(roll));
      pose.m_85837_(0.0D, rayLength * 0.5D, 0.0D);
      PoseStack.Pose p = pose.m_85850_();
      quadAtZ(soft, p.m_252922_(), p.m_252943_(), rayWidth * 2.6F, rayLength, softAlpha, 0.010F);
      quadAtZ(star, p.m_252922_(), p.m_252943_(), rayWidth, rayLength * 0.96F, coreAlpha, 0.016F);
      pose.m_85849_();
    }
  }

  /**
   * A quad centred on the pose origin at z = 0, spanning ±halfW by ±halfH.
   */
  private static void quad(VertexConsumer c, Matrix4f matrix, Matrix3f normal,
      float halfW, float halfH, int alpha) {
    quadAtZ(c, matrix, normal, halfW, halfH, alpha, 0.0F);
  }

  /**
   * Emits front and back faces at the given depth. Every quad in this renderer is therefore
   * visible from both sides, and each costs eight vertices.
   */
  private static void quadAtZ(VertexConsumer c, Matrix4f matrix, Matrix3f normal,
      float halfW, float halfH, int alpha, float z) {
    quadOneSide(c, matrix, normal, halfW, halfH, alpha, z, false);
    // Emit a back face as well so the sheet is visible from both sides.
    quadOneSide(c, matrix, normal, halfW, halfH, alpha, z, true);
  }

  /**
   * On the front face, v = 1 is at the bottom edge, so textures appear upright along +Y. The back
   * face uses the same UVs in reverse order, so it is textured the same way seen from behind.
   */
  private static void quadOneSide(VertexConsumer c, Matrix4f matrix, Matrix3f normal,
      float halfW, float halfH, int alpha, float z, boolean backFace) {
    if (!backFace) {
      vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, 1.0F);
      vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, 1.0F);
      vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, 1.0F);
      vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, 1.0F);
    } else {
      // Reverse winding with a flipped normal for the back face.
      vertex(c, matrix, normal, -halfW, halfH, z, 0.0F, 0.0F, alpha, -1.0F);
      vertex(c, matrix, normal, halfW, halfH, z, 1.0F, 0.0F, alpha, -1.0F);
      vertex(c, matrix, normal, halfW, -halfH, z, 1.0F, 1.0F, alpha, -1.0F);
      vertex(c, matrix, normal, -halfW, -halfH, z, 0.0F, 1.0F, alpha, -1.0F);
    }
  }

  /**
   * Writes one vertex in the order position, colour, UV, overlay, light, normal. The colour is
   * always white with only the alpha varying, and the normal is along ±Z in the pose's normal
   * matrix.
   */
  private static void vertex(VertexConsumer c, Matrix4f matrix, Matrix3f normal,
      float x, float y, float z, float u, float v, int alpha, float normalZ) {
    c.m_252986_(matrix, x, y, z)
        .m_6122_(255, 255, 255, alpha)
        .m_7421_(u, v)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(FULL_BRIGHT)
        .m_252939_(normal, 0.0F, 0.0F, normalZ)
        .m_5752_();
  }

  /**
   * Wraps a buffer source for block rendering so that support pillars can fade. The alpha is
   * clamped to 0..1 on construction.
   */
  private static final class AlphaBlockBufferSource implements MultiBufferSource {
    private final MultiBufferSource delegate;
    private final float alpha;

    private AlphaBlockBufferSource(MultiBufferSource delegate, float alpha) {
      this.delegate = delegate;
      this.alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
    }

    @Override
    public VertexConsumer m_6299_(RenderType ignored) {
      // Whatever render type the block renderer asks for, it is served from one fixed render type
      // of the delegate, so every face of every block goes through a single alpha-scaled buffer.
      return new AlphaVertexConsumer(delegate.m_6299_(RenderType.m_110466_()), alpha);
    }
  }

  /**
   * Passes each vertex element through unchanged except the colour. On both colour calls that take
   * four ints, the alpha is multiplied by the factor and clamped to 0..255.
   */
  private static final class AlphaVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float alpha;

    private AlphaVertexConsumer(VertexConsumer delegate, float alpha) {
      this.delegate = delegate;
      this.alpha = alpha;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
    /**
     * Example: an alpha of 200 with a factor of 0.5 becomes 100. Red, green and blue pass through
     * unchanged.
     */
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, Mth.m_14045_((int) (a * alpha), 0, 255)); return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
    @Override public void m_5752_() { delegate.m_5752_(); }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
      delegate.m_7404_(r, g, b, Mth.m_14045_((int) (a * alpha), 0, 255));
    }

    @Override
    public void m_141991_() { delegate.m_141991_(); }
  }

  /**
   * Holds one ghost: where it was, which way the body faced, and when it was born on the
   * partial-tick clock. It also stores its tint and which skin and scale to use.
   */
  private static final class AfterimageSnapshot {
    final Vec3 position;
    final float bodyYaw;
    final float bornTick;
    final float red;
    final float green;
    final float blue;
    final boolean phaseTwo;

    AfterimageSnapshot(Vec3 position, float bodyYaw, float bornTick, float red,
        float green, float blue, boolean phaseTwo) {
      this.position = position;
      this.bodyYaw = bodyYaw;
      this.bornTick = bornTick;
      this.red = red;
      this.green = green;
      this.blue = blue;
      this.phaseTwo = phaseTwo;
    }
  }

  /**
   * Per-entity trail state. The snapshots are kept oldest first, so the cap removes from the
   * front.
   */
  private static final class DashTrail {
    final Deque<AfterimageSnapshot> snapshots = new ArrayDeque<>();
    /**
     * Starting at half the minimum int lets the first subtraction from a tick count of zero or
     * more stay within int range and always pass the interval check.
     */
    int lastSampleTick = Integer.MIN_VALUE / 2;
    boolean wasDashing;
  }
}

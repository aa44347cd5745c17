/*
 * Builds textured geometry for effect renderers: flat two-sided quads (plain or tinted), a flat
 * ring, a crossed ribbon between two points, and a capped cylinder, all written into a vertex
 * consumer taken from the buffer source. Each public entry point first reports its texture to
 * DebugTraceController. Only while InspectorController is open and has a tuning for that texture
 * does it apply that tuning: skip the draw, scale, multiply alpha, force emissive, or add an
 * offset. It then picks one of two render types by the emissive flag. The private vertex helpers
 * give every vertex the same overlay value and FULL_BRIGHT as its light.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.client.debug.DebugTraceController;
import com.pelsaria.client.debug.InspectorController;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Small quad helpers with two-sided faces. */
public final class AvelationRenderUtil {
    /**
     * Light value given to every vertex this class emits, regardless of the light the calling
     * renderer received.
     */
    public static final int FULL_BRIGHT = 15728880;

    private AvelationRenderUtil() {
    }

    /**
     * Draws a 2*halfW by 2*halfH quad centered on the pose origin in its XY plane, as a front face
     * at +depth facing +Z and a back face at -depth facing -Z, so it shows from both sides; a
     * nonzero depth keeps the two faces apart.
     */
    public static void twoSidedQuad(PoseStack pose, MultiBufferSource buffer, ResourceLocation texture,
                                    float halfW, float halfH, int alpha, boolean emissive, float depth) {
        DebugTraceController.onTexture(texture);
        InspectorController.MaterialTuning tune = InspectorController.material(texture);
        // Tuning applies only while the inspector is open; a tuning with enabled false suppresses
        // the draw entirely.
        if (InspectorController.isOpen() && tune != null) {
            if (!tune.enabled) return;
            halfW *= tune.scale;
            halfH *= tune.scale;
            // Alpha is scaled, then clamped to 0..255; for example, 220 times 1.5 is 330, which
            // clamps to 255.
            alpha = Math.max(0, Math.min(255, Math.round(alpha * tune.alpha)));
            // Tuning can force emissive on but cannot turn off an emissive request from the
            // caller.
            emissive = emissive || tune.fullbright;
            depth += tune.zOffset;
        }
        // A true emissive flag picks the first render type, otherwise the second, both built for
        // this texture.
        VertexConsumer c = buffer.m_6299_(emissive
                ? RenderType.m_110488_(texture)
                : RenderType.m_110473_(texture));
        PoseStack.Pose p = pose.m_85850_();
        face(c, p.m_252922_(), p.m_252943_(), halfW, halfH, alpha, depth, false);
        // The back face uses the negated depth, so a positive zOffset moves both faces outward by
        // the same amount.
        face(c, p.m_252922_(), p.m_252943_(), halfW, halfH, alpha, -depth, true);
    }

    /**
     * Same tuning and two-face layout as twoSidedQuad, but the red, green and blue values go into
     * each vertex color instead of white, tinting the texture.
     */
    public static void twoSidedQuadTint(PoseStack pose, MultiBufferSource buffer, ResourceLocation texture,
                                        float halfW, float halfH, int alpha, boolean emissive, float depth,
                                        int red, int green, int blue) {
        DebugTraceController.onTexture(texture);
        InspectorController.MaterialTuning tune = InspectorController.material(texture);
        if (InspectorController.isOpen() && tune != null) {
            if (!tune.enabled) return;
            halfW *= tune.scale;
            halfH *= tune.scale;
            alpha = Math.max(0, Math.min(255, Math.round(alpha * tune.alpha)));
            emissive = emissive || tune.fullbright;
            depth += tune.zOffset;
        }
        VertexConsumer c = buffer.m_6299_(emissive
                ? RenderType.m_110488_(texture)
                : RenderType.m_110473_(texture));
        PoseStack.Pose p = pose.m_85850_();
        faceTint(c, p.m_252922_(), p.m_252943_(), halfW, halfH, alpha, depth, false, red, green, blue);
        faceTint(c, p.m_252922_(), p.m_252943_(), halfW, halfH, alpha, -depth, true, red, green, blue);
    }

    /**
     * Emits one four-vertex quad at depth z with normal (0,0,1) for the front or (0,0,-1) for the
     * back. The back lists the corners in reverse order, so its winding faces the other way. Each
     * corner keeps the same UV on both faces, with v=1 along the -hh edge and v=0 along +hh.
     */
    public static void face(VertexConsumer c, Matrix4f m, Matrix3f n,
                             float hw, float hh, int a, float z, boolean back) {
        if (!back) {
            v(c, m, n, -hw, -hh, z, 0, 1, a, 1);
            v(c, m, n, hw, -hh, z, 1, 1, a, 1);
            v(c, m, n, hw, hh, z, 1, 0, a, 1);
            v(c, m, n, -hw, hh, z, 0, 0, a, 1);
        } else {
            v(c, m, n, -hw, hh, z, 0, 0, a, -1);
            v(c, m, n, hw, hh, z, 1, 0, a, -1);
            v(c, m, n, hw, -hh, z, 1, 1, a, -1);
            v(c, m, n, -hw, -hh, z, 0, 1, a, -1);
        }
    }

    /**
     * Tinted twin of face with the same corner order and UVs, routed through vt.
     */
    private static void faceTint(VertexConsumer c, Matrix4f m, Matrix3f n,
                                 float hw, float hh, int a, float z, boolean back,
                                 int red, int green, int blue) {
        if (!back) {
            vt(c, m, n, -hw, -hh, z, 0, 1, a, 1, red, green, blue);
            vt(c, m, n, hw, -hh, z, 1, 1, a, 1, red, green, blue);
            vt(c, m, n, hw, hh, z, 1, 0, a, 1, red, green, blue);
            vt(c, m, n, -hw, hh, z, 0, 0, a, 1, red, green, blue);
        } else {
            vt(c, m, n, -hw, hh, z, 0, 0, a, -1, red, green, blue);
            vt(c, m, n, hw, hh, z, 1, 0, a, -1, red, green, blue);
            vt(c, m, n, hw, -hh, z, 1, 1, a, -1, red, green, blue);
            vt(c, m, n, -hw, -hh, z, 0, 1, a, -1, red, green, blue);
        }
    }

    /**
     * Draws a flat annulus in the XZ plane at height yOffset as 64 quads. u runs from 0 to 1
     * around the circle and v from 1 on the inner edge to 0 on the outer edge; every vertex has an
     * upward normal.
     */
    public static void ring(PoseStack pose, MultiBufferSource buffer, ResourceLocation texture,
                             float radius, float width, int alpha, float yOffset) {
        DebugTraceController.onTexture(texture);
        InspectorController.MaterialTuning tune = InspectorController.material(texture);
        // Callers cannot request emissive here; only an inspector tuning with fullbright set
        // switches the render type.
        boolean emissive = false;
        if (InspectorController.isOpen() && tune != null) {
            if (!tune.enabled) return;
            radius *= tune.scale;
            width *= tune.scale;
            alpha = Math.max(0, Math.min(255, Math.round(alpha * tune.alpha)));
            // The tuning's zOffset moves the ring along Y here.
            yOffset += tune.zOffset;
            emissive = tune.fullbright;
        }
        VertexConsumer c = buffer.m_6299_(emissive
                ? RenderType.m_110488_(texture)
                : RenderType.m_110473_(texture));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        int segments = 64;
        // The inner edge stays at least 0.02 from the center. For example, radius 0.1 with width
        // 0.22 gives 0.1-0.11=-0.01, so inner becomes 0.02 and outer 0.21.
        float inner = Math.max(0.02f, radius - width * 0.5f);
        float outer = radius + width * 0.5f;
        for (int i = 0; i < segments; i++) {
            // Segment i spans angles 2*pi*i/64 to 2*pi*(i+1)/64, so the last segment ends at 2*pi
            // and closes the ring on its first edge.
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float x0i = (float) Math.cos(a0) * inner;
            float z0i = (float) Math.sin(a0) * inner;
            float x0o = (float) Math.cos(a0) * outer;
            float z0o = (float) Math.sin(a0) * outer;
            float x1i = (float) Math.cos(a1) * inner;
            float z1i = (float) Math.sin(a1) * inner;
            float x1o = (float) Math.cos(a1) * outer;
            float z1o = (float) Math.sin(a1) * outer;
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            vh(c, m, n, x0i, yOffset, z0i, u0, 1, alpha);
            vh(c, m, n, x0o, yOffset, z0o, u0, 0, alpha);
            vh(c, m, n, x1o, yOffset, z1o, u1, 0, alpha);
            vh(c, m, n, x1i, yOffset, z1i, u1, 1, alpha);
        }
    }


    /**
     * Draws a beam between two points relative to the pose as two perpendicular strips crossing
     * along the segment. One strip is 2*halfWidth wide and the other 1.56*halfWidth; each is
     * emitted twice with opposite corner order so both sides show.
     */
    public static void ribbonSegment(PoseStack pose, MultiBufferSource buffer, ResourceLocation texture,
                                     Vec3 from, Vec3 to, float halfWidth, int alpha, boolean emissive) {
        DebugTraceController.onTexture(texture);
        InspectorController.MaterialTuning tune = InspectorController.material(texture);
        if (InspectorController.isOpen() && tune != null) {
            if (!tune.enabled) return;
            halfWidth *= tune.scale;
            alpha = Math.max(0, Math.min(255, Math.round(alpha * tune.alpha)));
            emissive = emissive || tune.fullbright;
            if (tune.zOffset != 0.0F) {
                // Reuse the Z rail as a vertical debug nudge for world-space ribbons.
                from = from.m_82520_(0.0D, tune.zOffset, 0.0D);
                to = to.m_82520_(0.0D, tune.zOffset, 0.0D);
            }
        }
        Vec3 dir = to.m_82546_(from);
        // A segment whose squared length is below 1e-8 has no direction to build strips on, so
        // nothing is drawn.
        if (dir.m_82556_() < 1e-08D) return;
        Vec3 unit = dir.m_82541_();
        // Pick a stable perpendicular instead of chasing the camera.
        Vec3 ref = Math.abs(unit.f_82480_) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        // side is perpendicular to the direction and to the reference axis. Switching the
        // reference from Y to X once the direction's Y part exceeds 0.92 in size keeps the cross
        // product's length at least about 0.39 before normalizing.
        Vec3 side = unit.m_82537_(ref).m_82541_().m_82490_(halfWidth);
        // cross is perpendicular to both the direction and side, scaled to 0.78 of halfWidth,
        // which gives the narrower second strip.
        Vec3 cross = unit.m_82537_(side).m_82541_().m_82490_(halfWidth * 0.78D);
        VertexConsumer c = buffer.m_6299_(emissive
                ? RenderType.m_110488_(texture)
                : RenderType.m_110473_(texture));
        PoseStack.Pose p = pose.m_85850_();
        ribbonFace(c, p.m_252922_(), p.m_252943_(), from, to, side, alpha);
        // Negating the offset yields the same quad with its corners in reverse order, which forms
        // the other side of the first strip.
        ribbonFace(c, p.m_252922_(), p.m_252943_(), from, to, side.m_82490_(-1), alpha);
        ribbonFace(c, p.m_252922_(), p.m_252943_(), from, to, cross, alpha);
        ribbonFace(c, p.m_252922_(), p.m_252943_(), from, to, cross.m_82490_(-1), alpha);
    }

    /**
     * Emits the quad from+side, to+side, to-side, from-side, so it spans twice the offset's length
     * across, with u along the segment and v across it; the normal is (0,1,0) whatever the strip's
     * orientation.
     */
    private static void ribbonFace(VertexConsumer c, Matrix4f m, Matrix3f n,
                                   Vec3 from, Vec3 to, Vec3 side, int alpha) {
        Vec3 a = from.m_82549_(side);
        Vec3 b = to.m_82549_(side);
        Vec3 c0 = to.m_82546_(side);
        Vec3 d = from.m_82546_(side);
        c.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_6122_(255, 255, 255, alpha)
                .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_6122_(255, 255, 255, alpha)
                .m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, (float) c0.f_82479_, (float) c0.f_82480_, (float) c0.f_82481_).m_6122_(255, 255, 255, alpha)
                .m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_6122_(255, 255, 255, alpha)
                .m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0, 1, 0).m_5752_();
    }

    /**
     * Draws a cylinder centered on the pose origin along Y, from -halfHeight to +halfHeight.
     * sideTexture wraps once around the wall and topTexture covers both end caps, which disc draws
     * into their own render type.
     */
    public static void cylinder(PoseStack pose, MultiBufferSource buffer, ResourceLocation topTexture,
                                ResourceLocation sideTexture, float radius, float halfHeight, int segments,
                                int alpha, boolean emissive) {
        DebugTraceController.onTexture(topTexture);
        DebugTraceController.onTexture(sideTexture);
        // Only the side texture's tuning is looked up; the tuned radius, height, alpha and
        // emissive flag also shape both caps.
        InspectorController.MaterialTuning sideTune = InspectorController.material(sideTexture);
        if (InspectorController.isOpen() && sideTune != null) {
            if (!sideTune.enabled) return;
            radius *= sideTune.scale;
            halfHeight *= sideTune.scale;
            alpha = Math.max(0, Math.min(255, Math.round(alpha * sideTune.alpha)));
            emissive = emissive || sideTune.fullbright;
        }
        VertexConsumer sides = buffer.m_6299_(emissive
                ? RenderType.m_110488_(sideTexture)
                : RenderType.m_110473_(sideTexture));
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        // Fewer than 8 segments, including zero or negative counts, becomes 8, which also keeps
        // the angle division from dividing by zero.
        segments = Math.max(8, segments);
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float x0 = (float) Math.cos(a0) * radius;
            float z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            side(sides, m, n, x0, -halfHeight, z0, x1, -halfHeight, z1, x1, halfHeight, z1, x0, halfHeight, z0, u0, u1, alpha);
            // The second quad repeats the same four corners in reverse order with swapped u
            // values, so the wall shows from inside and outside with the texture lined up; its
            // normal still points outward.
            side(sides, m, n, x1, -halfHeight, z1, x0, -halfHeight, z0, x0, halfHeight, z0, x1, halfHeight, z1, u1, u0, alpha);
        }
        // The cap at +halfHeight faces up and the one at -halfHeight faces down.
        disc(pose, buffer, topTexture, radius, halfHeight, segments, alpha, emissive, true);
        disc(pose, buffer, topTexture, radius, -halfHeight, segments, alpha, emissive, false);
    }

    /**
     * Emits three vertices per segment: the center with UV (0.5,0.5), then two rim points whose
     * UVs map the circle's bounding square onto 0..1. For example, a rim point at x=radius gets
     * u=1.
     */
    private static void disc(PoseStack pose, MultiBufferSource buffer, ResourceLocation texture,
                             float radius, float y, int segments, int alpha, boolean emissive, boolean top) {
        VertexConsumer c = buffer.m_6299_(emissive
                ? RenderType.m_110488_(texture)
                : RenderType.m_110473_(texture));
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float x0 = (float) Math.cos(a0) * radius;
            float z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            // The top cap lists rim points in angle order with normal +Y; the bottom swaps them
            // and uses -Y, reversing the winding to face downward.
            if (top) {
                c.m_252986_(m, 0, y, 0).m_6122_(255, 255, 255, alpha).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
                c.m_252986_(m, x0, y, z0).m_6122_(255, 255, 255, alpha).m_7421_(x0 / (radius * 2) + 0.5f, z0 / (radius * 2) + 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
                c.m_252986_(m, x1, y, z1).m_6122_(255, 255, 255, alpha).m_7421_(x1 / (radius * 2) + 0.5f, z1 / (radius * 2) + 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
            } else {
                c.m_252986_(m, 0, y, 0).m_6122_(255, 255, 255, alpha).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, -1, 0).m_5752_();
                c.m_252986_(m, x1, y, z1).m_6122_(255, 255, 255, alpha).m_7421_(x1 / (radius * 2) + 0.5f, z1 / (radius * 2) + 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, -1, 0).m_5752_();
                c.m_252986_(m, x0, y, z0).m_6122_(255, 255, 255, alpha).m_7421_(x0 / (radius * 2) + 0.5f, z0 / (radius * 2) + 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, -1, 0).m_5752_();
            }
        }
    }

    /**
     * Emits one wall quad from four given corners, all sharing a horizontal normal that points
     * through the midpoint of the first two corners. u0 and u1 go to the first and second corners
     * and are repeated on the fourth and third; v is 1 on the first pair and 0 on the second.
     */
    private static void side(VertexConsumer c, Matrix4f m, Matrix3f n,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float u0, float u1, int alpha) {
        float nx = x0 + x1;
        float nz = z0 + z1;
        float len = (float) Math.sqrt(nx * nx + nz * nz);
        // Guards the division when the two points sum to nearly zero, as with a radius near zero.
        if (len < 0.0001f) len = 1.0f;
        nx /= len;
        nz /= len;
        c.m_252986_(m, x0, y0, z0).m_6122_(255, 255, 255, alpha).m_7421_(u0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, nx, 0, nz).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_6122_(255, 255, 255, alpha).m_7421_(u1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, nx, 0, nz).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_6122_(255, 255, 255, alpha).m_7421_(u1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, nx, 0, nz).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_6122_(255, 255, 255, alpha).m_7421_(u0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, nx, 0, nz).m_5752_();
    }

    /**
     * Writes one white vertex with alpha a and a normal along Z with sign nz, the only normal
     * direction the flat quads use.
     */
    private static void v(VertexConsumer c, Matrix4f m, Matrix3f n,
                           float x, float y, float z, float u, float vv, int a, float nz) {
        c.m_252986_(m, x, y, z).m_6122_(255, 255, 255, a).m_7421_(u, vv)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 0, nz).m_5752_();
    }

    /**
     * Same as v, but the vertex color carries the caller's tint.
     */
    private static void vt(VertexConsumer c, Matrix4f m, Matrix3f n,
                           float x, float y, float z, float u, float vv, int a, float nz,
                           int red, int green, int blue) {
        c.m_252986_(m, x, y, z).m_6122_(red, green, blue, a).m_7421_(u, vv)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 0, nz).m_5752_();
    }

    /**
     * Ring vertex: white with alpha a and a fixed upward normal.
     */
    private static void vh(VertexConsumer c, Matrix4f m, Matrix3f n,
                           float x, float y, float z, float u, float vv, int a) {
        c.m_252986_(m, x, y, z).m_6122_(255, 255, 255, a).m_7421_(u, vv)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
    }
}

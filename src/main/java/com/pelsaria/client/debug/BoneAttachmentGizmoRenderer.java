/*
 * Draws a three-axis gizmo at the world anchor of the selected entity's chosen bone, and matches
 * screen clicks to one of its axes. During the after-entities render stage, render reads the
 * controller's open state, entity, session and current prop. It then draws three arrows or three
 * rings as colored segments through arrow, ring and line. pickAxis rebuilds the same shapes in
 * world space from the shared LEN and R constants, projects them with project, and picks the axis
 * whose projected segment lies nearest the mouse according to dist.
 */
package com.pelsaria.client.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class BoneAttachmentGizmoRenderer {

    /**
     * Arrow length in world units; render and pickAxis both read it, so the drawn arrows and the
     * clickable arrows stay aligned.
     */
    private static final float LEN = 0.64F;
    /**
     * Ring radius in world units, shared by the drawing and the picking code in the same way as
     * LEN.
     */
    private static final float R = 0.52F;

    private BoneAttachmentGizmoRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Every other stage returns early, so the gizmo is drawn only at the after-entities stage.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        if (!BoneAttachmentController.isOpen()) {
            return;
        }

        LivingEntity l = BoneAttachmentController.selectedEntity();
        BoneAttachmentController.Session s = BoneAttachmentController.session();
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();

        if (l == null || s == null || p == null) {
            return;
        }

        // The attachment is looked up by prop key with the prop's default bone passed in; its bone
        // decides which world anchor the gizmo sits on.
        BoneAttachmentController.Attachment a = BoneAttachmentController.attachment(p.key(), p.defaultBone());
        Vec3 anchor = BoneAttachmentController.worldAnchor(l, a.bone);
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 cp = cam.m_90583_();

        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        // The offset given here is the anchor minus the camera position, the same camera-relative
        // frame that project uses.
        pose.m_85837_(anchor.f_82479_ - cp.f_82479_, anchor.f_82480_ - cp.f_82480_, anchor.f_82481_ - cp.f_82481_);
        MultiBufferSource.BufferSource src = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer vc = src.m_6299_(RenderType.m_110504_());
        PoseStack.Pose q = pose.m_85850_();

        // Axis index 0, 1 and 2 map to red, green and blue in both modes; any mode other than
        // TRANSLATE draws rings.
        if (s.gizmoMode == BoneAttachmentController.GizmoMode.TRANSLATE) {
            arrow(vc, q.m_252922_(), q.m_252943_(), 0, 1.0F, 0.15F, 0.15F);
            arrow(vc, q.m_252922_(), q.m_252943_(), 1, 0.2F, 1.0F, 0.2F);
            arrow(vc, q.m_252922_(), q.m_252943_(), 2, 0.25F, 0.48F, 1.0F);
        } else {
            ring(vc, q.m_252922_(), q.m_252943_(), 0, 1.0F, 0.15F, 0.15F);
            ring(vc, q.m_252922_(), q.m_252943_(), 1, 0.2F, 1.0F, 0.2F);
            ring(vc, q.m_252922_(), q.m_252943_(), 2, 0.25F, 0.48F, 1.0F);
        }

        src.m_109912_(RenderType.m_110504_());
        pose.m_85849_();
    }

    private static void arrow(
            VertexConsumer v,
            Matrix4f m,
            Matrix3f n,
            int axis,
            float r,
            float g,
            float b) {
        // Only the chosen axis gets LEN, so the tip is (0.64,0,0), (0,0.64,0) or (0,0,0.64).
        float x = axis == 0 ? LEN : 0.0F;
        float y = axis == 1 ? LEN : 0.0F;
        float z = axis == 2 ? LEN : 0.0F;

        line(v, m, n, 0, 0, 0, x, y, z, r, g, b);

        // Each head stroke runs back h from the tip and out by h/2; for axis 0 they end at (0.52,
        // ±0.06, 0). X and Y heads spread in the XY plane, the Z head in the XZ plane.
        float h = 0.12F;

        if (axis == 0) {
            line(v, m, n, x, y, z, x - h, h * 0.5F, 0, r, g, b);
            line(v, m, n, x, y, z, x - h, -h * 0.5F, 0, r, g, b);
        } else if (axis == 1) {
            line(v, m, n, x, y, z, h * 0.5F, y - h, 0, r, g, b);
            line(v, m, n, x, y, z, -h * 0.5F, y - h, 0, r, g, b);
        } else {
            line(v, m, n, x, y, z, h * 0.5F, 0, z - h, r, g, b);
            line(v, m, n, x, y, z, -h * 0.5F, 0, z - h, r, g, b);
        }
    }

    private static void ring(
            VertexConsumer v,
            Matrix4f m,
            Matrix3f n,
            int axis,
            float r,
            float g,
            float b) {
        // 48 segments of 7.5 degrees each; segment 47 ends at angle 2π, which closes the loop onto
        // the starting point.
        int segs = 48;

        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2.0 * i / segs;
            double a1 = Math.PI * 2.0 * (i + 1) / segs;
            float c0 = (float) Math.cos(a0) * R;
            float s0 = (float) Math.sin(a0) * R;
            float c1 = (float) Math.cos(a1) * R;
            float s1 = (float) Math.sin(a1) * R;

            // Each ring lies in the plane perpendicular to its axis (axis 0 in YZ, 1 in XZ, 2 in
            // XY), matching the circles pickAxis rebuilds.
            if (axis == 0) {
                line(v, m, n, 0, c0, s0, 0, c1, s1, r, g, b);
            } else if (axis == 1) {
                line(v, m, n, c0, 0, s0, c1, 0, s1, r, g, b);
            } else {
                line(v, m, n, c0, s0, 0, c1, s1, 0, r, g, b);
            }
        }
    }

    private static void line(
            VertexConsumer v,
            Matrix4f m,
            Matrix3f n,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float r,
            float g,
            float b) {
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;
        // The segment direction serves as the normal for both vertices. It is normalized only
        // above length 0.0001, so a near-zero segment keeps its raw tiny vector instead of
        // dividing by almost nothing.
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len > 0.0001) {
            nx /= len;
            ny /= len;
            nz /= len;
        }

        v.m_252986_(m, x1, y1, z1)
         .m_85950_(r, g, b, 1.0F)
         .m_252939_(n, nx, ny, nz)
         .m_5752_();
        v.m_252986_(m, x2, y2, z2)
         .m_85950_(r, g, b, 1.0F)
         .m_252939_(n, nx, ny, nz)
         .m_5752_();
    }

    /**
     * Returns 0, 1 or 2 for the nearest axis, or -1 when no entity, prop or session exists, or
     * when no projected shape falls within the threshold. mx and my must share the coordinate
     * space of w and h.
     */
    public static int pickAxis(double mx, double my, int w, int h) {
        LivingEntity l = BoneAttachmentController.selectedEntity();
        BoneAttachmentController.PropDefinition p = BoneAttachmentController.currentProp();

        if (l == null || p == null) {
            return -1;
        }

        BoneAttachmentController.Session s = BoneAttachmentController.session();
        BoneAttachmentController.Attachment a = BoneAttachmentController.attachment(p.key(), p.defaultBone());
        Vec3 c = BoneAttachmentController.worldAnchor(l, a.bone);

        if (s == null) {
            return -1;
        }

        if (s.gizmoMode == BoneAttachmentController.GizmoMode.TRANSLATE) {
            Point pc = project(c, w, h);
            if (pc == null) {
                return -1;
            }

            // Only arrows within 11 units of the mouse qualify, and the strict comparison keeps
            // the lower axis on a tie. Only the shaft from the anchor to the tip is tested, not
            // the head strokes.
            double best = 11.0;
            int pick = -1;

            for (int i = 0; i < 3; i++) {
                Vec3 e = c.m_82520_(
                        i == 0 ? LEN : 0.0,
                        i == 1 ? LEN : 0.0,
                        i == 2 ? LEN : 0.0);
                Point pe = project(e, w, h);

                // An arrow whose tip is behind the camera is skipped, while the other arrows still
                // compete.
                if (pe == null) {
                    continue;
                }

                double d = dist(mx, my, pc.x, pc.y, pe.x, pe.y);

                if (d < best) {
                    best = d;
                    pick = i;
                }
            }

            return pick;
        }

        // Rings use a slightly tighter 10-unit threshold.
        double best = 10.0;
        int pick = -1;

        for (int i = 0; i < 3; i++) {
            Point prev = null;

            // j runs to 48 inclusive, so 49 points form 48 segments around the full circle. A
            // segment is tested only when both ends project, because a point behind the camera
            // sets prev to null.
            for (int j = 0; j <= 48; j++) {
                double ang = Math.PI * 2.0 * j / 48.0;
                double co = Math.cos(ang) * R;
                double si = Math.sin(ang) * R;
                Vec3 v = i == 0
                        ? c.m_82520_(0, co, si)
                        : i == 1
                        ? c.m_82520_(co, 0, si)
                        : c.m_82520_(co, si, 0);

                Point now = project(v, w, h);

                if (prev != null && now != null) {
                    double d = dist(mx, my, prev.x, prev.y, now.x, now.y);
                    if (d < best) {
                        best = d;
                        pick = i;
                    }
                }

                prev = now;
            }
        }

        return pick;
    }

    private record Point(double x, double y) {
    }

    // Projects a world position to screen coordinates; null when behind the camera.
    private static Point project(Vec3 world, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = mc.f_91063_.m_109153_();
        Vec3 cp = cam.m_90583_();
        Vector3f v = new Vector3f(
                (float) (world.f_82479_ - cp.f_82479_),
                (float) (world.f_82480_ - cp.f_82480_),
                (float) (world.f_82481_ - cp.f_82481_));
        // Rotating by the conjugate undoes the camera rotation, which turns the camera-relative
        // offset into camera-local coordinates.
        new Quaternionf(cam.m_253121_()).conjugate().transform(v);

        // In camera-local space the camera looks down positive z and +x points left, so depth is z.
        // Anything closer than 0.02 counts as behind, which avoids huge or flipped screen coordinates.
        float dep = v.z;
        if (dep <= 0.02F) {
            return null;
        }

        // f is the focal length in pixels, taken from the option value as a vertical angle in
        // degrees. With h=1080 and 70 degrees, tan(35°)≈0.700 gives f≈771, so a point at local
        // (0,0,2) lands at the screen center.
        double f = h / (2.0
                * Math.tan(Math.toRadians(
                        mc.f_91066_.m_231837_().m_231551_().intValue()) * 0.5));

        // Subtracting turns local +x (left) and +y (up) into screen coordinates whose origin is
        // the top-left corner.
        return new Point(
                w * 0.5 - v.x / dep * f,
                h * 0.5 - v.y / dep * f);
    }

    // Distance from a point to a line segment in screen space.
    private static double dist(
            double px,
            double py,
            double x1,
            double y1,
            double x2,
            double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double l = dx * dx + dy * dy;
        // A segment with squared length under 1e-8 is treated as a point, which avoids dividing by
        // a near-zero length.
        if (l < 1.0E-8) {
            return Math.hypot(px - x1, py - y1);
        }

        // t is the mouse's position along the segment, clamped to [0,1], so points past either end
        // measure to that endpoint. For example, (5,5) against (0,0)-(10,0) gives t=0.5 and a
        // distance of 5.
        double t = Math.max(0.0, Math.min(1.0, ((px - x1) * dx + (py - y1) * dy) / l));
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }
}

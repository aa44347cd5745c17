/*
 * Draws a transform gizmo in the world for the entity being edited, and turns mouse positions and
 * drags on the editor screen into an axis pick and a signed drag amount. render and pickAxis place
 * gizmos the same way: one unrotated gizmo at the right arm in held mode, one unrotated gizmo at
 * the averaged selection center in global space, and otherwise one gizmo per selected part,
 * rotated by the entity's f_20883_ angle and that part's pose rotation. dragAmount follows the
 * same choice but uses only the first selected part in local space. Drawing emits colored line
 * segments for each axis. Picking projects the same arrow or ring geometry to screen coordinates
 * with a pinhole projection and measures the mouse's distance to each projected segment. All three
 * read the current selection and pose snapshot from AnimationEditorController at the moment they
 * are called.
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

import org.joml.Quaternionf;

/** Colored transform gizmo: X red, Y green, Z blue. Arrows for translation, rings for rotation. */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class AnimationGizmoRenderer {
    /**
     * Arrow length in world units from the anchor; drawing and picking both use it, so the
     * clickable shaft matches the drawn one.
     */
    private static final float LENGTH = 0.62F;
    /**
     * Ring radius in world units, shared by ring() and the ring branch of pickAtDetailed so the
     * picked circle matches the drawn one.
     */
    private static final float RADIUS = 0.50F;

    private AnimationGizmoRenderer() {}

    /**
     * Handles every level render stage, but draws only at AFTER_ENTITIES while the editor is open
     * and both a selected entity and a session exist.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !AnimationEditorController.isEditorOpen()) return;
        LivingEntity entity = AnimationEditorController.selectedEntity();
        AnimationEditorController.Session session = AnimationEditorController.session();
        if (entity == null || session == null) return;

        // The pattern match is false for any other screen or for no screen, so held mode needs the
        // editor screen to report its held tab; in held mode nothing is drawn while there is no
        // held prop.
        boolean held = Minecraft.m_91087_().f_91080_ instanceof AnimationEditorScreen screen && screenIsHeldTab(screen);
        if (held && AnimationEditorController.currentHeldProp() == null) return;

        // Every gizmo this frame is written into one line consumer, and the same render type is
        // passed to the call at the end once all of them are emitted.
        MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer vc = source.m_6299_(RenderType.m_110504_());
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();

        if (held) {
            // Held mode draws a single world-aligned gizmo at the right-arm anchor, whichever
            // parts are selected.
            renderOne(pose, vc, cam, anchorForPart(entity, "right_arm"), null, session.gizmoMode);
        } else if (session.transformSpace == AnimationEditorController.TransformSpace.GLOBAL) {
            // Global space draws one world-aligned gizmo at the average of the selected parts'
            // anchors.
            renderOne(pose, vc, cam, selectionCenterAnchor(entity), null, session.gizmoMode);
        } else {
            // The snapshot may be null; each part's gizmo is then rotated only by the entity's
            // f_20883_ angle.
            AnimationEditorController.PoseSnapshot snapshot = AnimationEditorController.currentPoseForGizmo();
            for (Integer index : AnimationEditorController.selectedPartIndices()) {
                String part = AnimationEditorController.PARTS[index];
                AnimationEditorController.PartTransform transform = snapshot == null ? null : snapshot.parts.get(part);
                renderOne(pose, vc, cam, anchorForPart(entity, part), localRotation(entity, transform), session.gizmoMode);
            }
        }
        source.m_109912_(RenderType.m_110504_());
    }

    /**
     * Offsets the pose by the anchor minus the camera position, so the gizmo is placed
     * camera-relative, then draws three axes. The pose calls at the start and end bracket the
     * offset and rotation so the event's shared pose stack is unchanged afterwards. A null
     * rotation leaves the axes aligned to the world.
     */
    private static void renderOne(PoseStack pose, VertexConsumer vc, Vec3 cam, Vec3 anchor, Quaternionf localRotation, AnimationEditorController.GizmoMode mode) {
        pose.m_85836_();
        pose.m_85837_(anchor.f_82479_ - cam.f_82479_, anchor.f_82480_ - cam.f_82480_, anchor.f_82481_ - cam.f_82481_);
        if (localRotation != null) pose.m_252781_(localRotation);
        PoseStack.Pose last = pose.m_85850_();
        // Any mode other than TRANSLATE draws rings, which matches how pickAtDetailed and
        // dragAmount treat modes.
        if (mode == AnimationEditorController.GizmoMode.TRANSLATE) {
            arrow(vc, last.m_252922_(), last.m_252943_(), 0, 1F, 0.15F, 0.15F, 1F);
            arrow(vc, last.m_252922_(), last.m_252943_(), 1, 0.20F, 1F, 0.20F, 1F);
            arrow(vc, last.m_252922_(), last.m_252943_(), 2, 0.25F, 0.48F, 1F, 1F);
        } else {
            ring(vc, last.m_252922_(), last.m_252943_(), 0, 1F, 0.15F, 0.15F, 1F);
            ring(vc, last.m_252922_(), last.m_252943_(), 1, 0.20F, 1F, 0.20F, 1F);
            ring(vc, last.m_252922_(), last.m_252943_(), 2, 0.25F, 0.48F, 1F, 1F);
        }
        pose.m_85849_();
    }

    private static boolean screenIsHeldTab(AnimationEditorScreen screen) {
        return screen.isHeldTabForGizmo();
    }

    /**
     * Draws a shaft from the origin to LENGTH along the axis, plus four head strokes from the tip
     * back 0.12 along the axis and out 0.066 (0.12 × 0.55) on each of the other two axes. For X
     * the tip is (0.62, 0, 0) and the strokes end at (0.50, ±0.066, 0) and (0.50, 0, ±0.066).
     */
    private static void arrow(VertexConsumer vc, org.joml.Matrix4f m, org.joml.Matrix3f n, int axis, float r, float g, float b, float a) {
        float x = axis == 0 ? LENGTH : 0F;
        float y = axis == 1 ? LENGTH : 0F;
        float z = axis == 2 ? LENGTH : 0F;
        line(vc, m, n, 0F, 0F, 0F, x, y, z, r, g, b, a);
        float h = 0.12F;
        if (axis == 0) {
            line(vc, m, n, x, y, z, x - h, h * 0.55F, 0F, r, g, b, a);
            line(vc, m, n, x, y, z, x - h, -h * 0.55F, 0F, r, g, b, a);
            line(vc, m, n, x, y, z, x - h, 0F, h * 0.55F, r, g, b, a);
            line(vc, m, n, x, y, z, x - h, 0F, -h * 0.55F, r, g, b, a);
        } else if (axis == 1) {
            line(vc, m, n, x, y, z, h * 0.55F, y - h, 0F, r, g, b, a);
            line(vc, m, n, x, y, z, -h * 0.55F, y - h, 0F, r, g, b, a);
            line(vc, m, n, x, y, z, 0F, y - h, h * 0.55F, r, g, b, a);
            line(vc, m, n, x, y, z, 0F, y - h, -h * 0.55F, r, g, b, a);
        } else {
            line(vc, m, n, x, y, z, h * 0.55F, 0F, z - h, r, g, b, a);
            line(vc, m, n, x, y, z, -h * 0.55F, 0F, z - h, r, g, b, a);
            line(vc, m, n, x, y, z, 0F, h * 0.55F, z - h, r, g, b, a);
            line(vc, m, n, x, y, z, 0F, -h * 0.55F, z - h, r, g, b, a);
        }
    }

    /**
     * Approximates a circle of RADIUS around the origin with 48 chords of 7.5 degrees each. Chord
     * i joins angles i and i+1, so the last chord ends at 2π and closes the ring. Axis 0 draws in
     * the YZ plane, axis 1 in XZ and axis 2 in XY, the plane perpendicular to the axis.
     */
    private static void ring(VertexConsumer vc, org.joml.Matrix4f m, org.joml.Matrix3f n, int axis, float r, float g, float b, float a) {
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;
            float c0 = (float) Math.cos(a0) * RADIUS;
            float s0 = (float) Math.sin(a0) * RADIUS;
            float c1 = (float) Math.cos(a1) * RADIUS;
            float s1 = (float) Math.sin(a1) * RADIUS;
            if (axis == 0) {
                line(vc, m, n, 0F, c0, s0, 0F, c1, s1, r, g, b, a);
            } else if (axis == 1) {
                line(vc, m, n, c0, 0F, s0, c1, 0F, s1, r, g, b, a);
            } else {
                line(vc, m, n, c0, s0, 0F, c1, s1, 0F, r, g, b, a);
            }
        }
    }

    /**
     * Emits one segment as two vertices that carry the same color and the segment's unit direction
     * as their normal.
     */
    private static void line(VertexConsumer vc, org.joml.Matrix4f m, org.joml.Matrix3f n, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A segment shorter than 0.0001 keeps its raw direction instead of dividing by a near-zero
        // length.
        if (len > 0.0001F) {
            nx /= len;
            ny /= len;
            nz /= len;
        }
        vc.m_252986_(m, x1, y1, z1).m_85950_(r, g, b, a).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_85950_(r, g, b, a).m_252939_(n, nx, ny, nz).m_5752_();
    }

    /**
     * Returns 0, 1 or 2 for the axis whose projected arrow or ring passes nearest the mouse within
     * the pixel threshold. It returns -1 on a miss or when there is no entity or session. Unlike
     * render, held mode here does not check for a held prop.
     */
    public static int pickAxis(double mouseX, double mouseY, int width, int height, AnimationEditorController.GizmoMode mode, boolean held) {
        LivingEntity entity = AnimationEditorController.selectedEntity();
        AnimationEditorController.Session s = AnimationEditorController.session();
        if (entity == null || s == null) return -1;
        if (held || s.transformSpace == AnimationEditorController.TransformSpace.GLOBAL) {
            Vec3 center = held ? anchorForPart(entity, "right_arm") : selectionCenterAnchor(entity);
            return pickAt(mouseX, mouseY, width, height, mode, center, null);
        }
        // In local space every selected part's gizmo is tested and the closest hit wins, but only
        // the axis index is returned, not which part it came from. Because the comparison is
        // strict, a tie keeps the earlier part.
        int picked = -1;
        double best = Double.MAX_VALUE;
        AnimationEditorController.PoseSnapshot snapshot = AnimationEditorController.currentPoseForGizmo();
        for (Integer index : AnimationEditorController.selectedPartIndices()) {
            String part = AnimationEditorController.PARTS[index];
            AnimationEditorController.PartTransform t = snapshot == null ? null : snapshot.parts.get(part);
            Pick result = pickAtDetailed(mouseX, mouseY, width, height, mode, anchorForPart(entity, part), localRotation(entity, t));
            if (result.axis >= 0 && result.distance < best) {
                best = result.distance;
                picked = result.axis;
            }
        }
        return picked;
    }

    private static int pickAt(double mouseX, double mouseY, int width, int height, AnimationEditorController.GizmoMode mode, Vec3 center, Quaternionf rot) {
        return pickAtDetailed(mouseX, mouseY, width, height, mode, center, rot).axis;
    }

    /**
     * The starting best distance is the hit threshold, 14 screen units for arrows and 13 for
     * rings, so a segment counts only if the mouse is strictly closer than that. A miss returns
     * axis -1 with distance MAX_VALUE, so callers comparing distances never prefer a miss.
     */
    private static Pick pickAtDetailed(double mouseX, double mouseY, int width, int height, AnimationEditorController.GizmoMode mode, Vec3 center, Quaternionf rot) {
        double best = mode == AnimationEditorController.GizmoMode.TRANSLATE ? 14.0D : 13.0D;
        int picked = -1;
        if (mode == AnimationEditorController.GizmoMode.TRANSLATE) {
            ScreenPoint c = project(center, width, height);
            // If the anchor is behind or within 0.02 of the camera, no arrow can be picked for
            // this gizmo.
            if (c == null) return new Pick(-1, Double.MAX_VALUE);
            for (int axis = 0; axis < 3; axis++) {
                // Uses the same arrow tip as drawing, rotated by the part rotation, so the tested
                // segment runs from the projected anchor to the projected tip.
                Vec3 dir = rotateVector(rot, axis == 0 ? LENGTH : 0.0D, axis == 1 ? LENGTH : 0.0D, axis == 2 ? LENGTH : 0.0D);
                ScreenPoint e = project(center.m_82549_(dir), width, height);
                if (e == null) continue;
                double d = distanceToSegment(mouseX, mouseY, c.x, c.y, e.x, e.y);
                if (d < best) { best = d; picked = axis; }
            }
        } else {
            for (int axis = 0; axis < 3; axis++) {
                ScreenPoint prev = null;
                // i runs through 48 inclusive so the closing chord is tested. A point that fails
                // to project resets the chain, so both chords touching a point behind the camera
                // are skipped.
                for (int i = 0; i <= 48; i++) {
                    double angle = Math.PI * 2.0D * i / 48.0D;
                    double c = Math.cos(angle) * RADIUS;
                    double si = Math.sin(angle) * RADIUS;
                    // Uses the same plane per axis as ring(): YZ for X, XZ for Y and XY for Z.
                    Vec3 local = axis == 0 ? new Vec3(0.0D, c, si) : axis == 1 ? new Vec3(c, 0.0D, si) : new Vec3(c, si, 0.0D);
                    ScreenPoint now = project(center.m_82549_(rotateVector(rot, local.f_82479_, local.f_82480_, local.f_82481_)), width, height);
                    if (prev != null && now != null) {
                        double d = distanceToSegment(mouseX, mouseY, prev.x, prev.y, now.x, now.y);
                        if (d < best) { best = d; picked = axis; }
                    }
                    prev = now;
                }
            }
        }
        return new Pick(picked, picked < 0 ? Double.MAX_VALUE : best);
    }

    /**
     * Converts a mouse drag into a signed scalar along the picked axis. For arrows it is the drag
     * projected onto the axis's unit screen direction: a projected axis of (3, 4) with drag (10,
     * 0) gives 10 × 0.6 = 6. For rings it is the drag component tangent to the circle around the
     * projected center, using the tangent (-ry, rx) / len. With the mouse 10 to the right of the
     * center, the tangent is (0, 1), so dragging down counts as positive.
     */
    public static double dragAmount(int axis, double mouseX, double mouseY, double dragX, double dragY, int width, int height, AnimationEditorController.GizmoMode mode, boolean held) {
        LivingEntity entity = AnimationEditorController.selectedEntity();
        AnimationEditorController.Session s = AnimationEditorController.session();
        // Whenever the geometry can't be used, the fallback is dragX - 0.75 × dragY. A drag of 10
        // right and 4 up (dragY = -4) gives 10 + 3 = 13.
        if (entity == null || s == null || axis < 0 || axis > 2) return dragX - dragY * 0.75D;
        Vec3 center;
        Quaternionf rot = null;
        if (held) center = anchorForPart(entity, "right_arm");
        else if (s.transformSpace == AnimationEditorController.TransformSpace.GLOBAL) center = selectionCenterAnchor(entity);
        else {
            java.util.List<Integer> parts = AnimationEditorController.selectedPartIndices();
            // With an empty local selection it falls back to the unrotated selection center.
            // Otherwise only the first selected part's anchor and rotation are used, even if
            // several parts are selected.
            if (parts.isEmpty()) center = selectionCenterAnchor(entity);
            else {
                String part = AnimationEditorController.PARTS[parts.get(0)];
                center = anchorForPart(entity, part);
                AnimationEditorController.PoseSnapshot snap = AnimationEditorController.currentPoseForGizmo();
                AnimationEditorController.PartTransform t = snap == null ? null : snap.parts.get(part);
                rot = localRotation(entity, t);
            }
        }
        ScreenPoint c = project(center, width, height);
        if (c == null) return dragX - dragY * 0.75D;
        if (mode == AnimationEditorController.GizmoMode.TRANSLATE) {
            Vec3 dir = rotateVector(rot, axis == 0 ? LENGTH : 0.0D, axis == 1 ? LENGTH : 0.0D, axis == 2 ? LENGTH : 0.0D);
            ScreenPoint e = project(center.m_82549_(dir), width, height);
            if (e == null) return dragX - dragY * 0.75D;
            double vx = e.x - c.x;
            double vy = e.y - c.y;
            double len = Math.hypot(vx, vy);
            // An axis pointing almost straight at the camera projects to near-zero length, which
            // gives no usable direction.
            if (len < 0.001D) return dragX - dragY * 0.75D;
            return dragX * (vx / len) + dragY * (vy / len);
        }
        double rx = mouseX - c.x;
        double ry = mouseY - c.y;
        double len = Math.hypot(rx, ry);
        // Within one screen unit of the projected center the tangent is unstable, so the fallback
        // is used.
        if (len < 1.0D) return dragX - dragY * 0.75D;
        return dragX * (-ry / len) + dragY * (rx / len);
    }

    /**
     * Starts with a rotation about Y by the negated f_20883_ angle, treated as degrees. It then
     * applies the part's rz, ry and rx in that order, passed as radians without conversion. A null
     * transform gives the yaw rotation alone.
     */
    private static Quaternionf localRotation(LivingEntity entity, AnimationEditorController.PartTransform p) {
        Quaternionf q = new Quaternionf().rotationY((float) Math.toRadians(-entity.f_20883_));
        if (p != null) q.rotateZ(p.rz).rotateY(p.ry).rotateX(p.rx);
        return q;
    }

    /**
     * A null quaternion means no rotation. Otherwise the vector goes through float precision.
     */
    private static Vec3 rotateVector(Quaternionf q, double x, double y, double z) {
        if (q == null) return new Vec3(x, y, z);
        org.joml.Vector3f v = new org.joml.Vector3f((float) x, (float) y, (float) z);
        q.transform(v);
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * Averages the world anchors of the selected parts. With nothing selected it uses the single
     * part from selectedPart().
     */
    private static Vec3 selectionCenterAnchor(LivingEntity entity) {
        java.util.List<Integer> parts = AnimationEditorController.selectedPartIndices();
        if (parts.isEmpty()) return anchorForPart(entity, AnimationEditorController.selectedPart());
        double x = 0, y = 0, z = 0;
        for (Integer i : parts) {
            Vec3 a = anchorForPart(entity, AnimationEditorController.PARTS[i]);
            x += a.f_82479_; y += a.f_82480_; z += a.f_82481_;
        }
        return new Vec3(x / parts.size(), y / parts.size(), z / parts.size());
    }

    /**
     * Starts from a fixed model offset in world units for the part, with unknown names using (0,
     * 1.2, 0). It shifts the offset by the snapshot's pivot minus the nominal pivot, divided by 16
     * with y negated. It then rotates about Y and adds the result to the entity position. For
     * example, right_arm with pose y 0 gets -(0 - 2) / 16 = 0.125 added, giving y 1.485.
     */
    private static Vec3 anchorForPart(LivingEntity entity, String part) {
        Vec3 base = switch (part) {
            case "head" -> new Vec3(0.0D, 1.72D, 0.0D);
            case "body" -> new Vec3(0.0D, 1.22D, 0.0D);
            case "right_arm" -> new Vec3(-0.43D, 1.36D, 0.0D);
            case "left_arm" -> new Vec3(0.43D, 1.36D, 0.0D);
            case "right_leg" -> new Vec3(-0.18D, 0.66D, 0.0D);
            case "left_leg" -> new Vec3(0.18D, 0.66D, 0.0D);
            default -> new Vec3(0.0D, 1.2D, 0.0D);
        };
        AnimationEditorController.PoseSnapshot snapshot = AnimationEditorController.currentPoseForGizmo();
        AnimationEditorController.PartTransform p = snapshot == null ? null : snapshot.parts.get(part);
        float[] nominal = nominalPivot(part);
        if (p != null) base = base.m_82520_((p.x - nominal[0]) / 16.0D, -(p.y - nominal[1]) / 16.0D, (p.z - nominal[2]) / 16.0D);
        double yaw = Math.toRadians(-entity.f_20883_);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // This is the same Y rotation as rotationY in localRotation, so anchors and rotated gizmo
        // axes stay consistent.
        double x = base.f_82479_ * cos + base.f_82481_ * sin;
        double z = -base.f_82479_ * sin + base.f_82481_ * cos;
        return entity.m_20182_().m_82520_(x, base.f_82480_, z);
    }

    /**
     * Nominal pivots are subtracted in anchorForPart, so a pose pivot equal to these values leaves
     * the base offset unchanged. Parts not listed here, such as head and body, use zero.
     */
    private static float[] nominalPivot(String part) {
        return switch (part) {
            case "right_arm" -> new float[] { -5.0F, 2.0F, 0.0F };
            case "left_arm" -> new float[] { 5.0F, 2.0F, 0.0F };
            case "right_leg" -> new float[] { -1.9F, 12.0F, 0.0F };
            case "left_leg" -> new float[] { 1.9F, 12.0F, 0.0F };
            default -> new float[] { 0.0F, 0.0F, 0.0F };
        };
    }

    /**
     * Screen coordinates in the caller's width and height units, with x growing right and y
     * growing down from the top-left.
     */
    private record ScreenPoint(double x, double y) {}

    /**
     * The distance is MAX_VALUE whenever axis is -1.
     */
    private record Pick(int axis, double distance) {}

    /**
     * Projects a world point to screen coordinates with a pinhole model that uses a vertical field
     * of view. It returns null for points at depth 0.02 or less. For example, with height 480 and
     * a 90° field of view, focal is 240, and a view-space point (0, 1, 2) maps to y = 240 - 0.5 ×
     * 240 = 120.
     */
    private static ScreenPoint project(Vec3 world, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cam = camera.m_90583_();
        org.joml.Vector3f v = new org.joml.Vector3f((float) (world.f_82479_ - cam.f_82479_), (float) (world.f_82480_ - cam.f_82480_), (float) (world.f_82481_ - cam.f_82481_));
        // For a unit quaternion the conjugate is its inverse. The camera rotation is copied first
        // so that the camera's own quaternion is not modified.
        new Quaternionf(camera.m_253121_()).conjugate().transform(v);
        // After the inverse camera rotation, points in front have positive z and +x points left.
        float depth = v.z;
        if (depth <= 0.02F) return null;
        double fov = Math.toRadians(mc.f_91066_.m_231837_().m_231551_());
        double focal = height / (2.0D * Math.tan(fov * 0.5D));
        return new ScreenPoint(width * 0.5D - (v.x / depth) * focal, height * 0.5D - (v.y / depth) * focal);
    }

    /**
     * Distance from a point to a segment: the projection parameter t is clamped to [0, 1], so
     * points beyond an end measure to that endpoint. Segment (0, 0) to (10, 0) with point (15, 3)
     * gives t = 1.5, clamped to 1, and a distance of hypot(5, 3) ≈ 5.83. A segment of near-zero
     * length measures to its first point.
     */
    private static double distanceToSegment(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        if (len2 < 0.000001D) return Math.hypot(px - x1, py - y1);
        double t = ((px - x1) * dx + (py - y1) * dy) / len2;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }
}

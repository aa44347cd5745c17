/*
 * Draws a wireframe preview of the particle painter session's emitter into the world once per
 * frame. It draws three coloured axes from the settings origin, then an outline picked by
 * settings.shape. Every shape is built in local coordinates, passed through
 * ParticlePainterController.rotate, offset by the origin and made relative to the camera before
 * vertices are written. All geometry goes into one consumer from the client buffer source, and
 * that render type is flushed once at the end of render.
 */
package com.pelsaria.client.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ParticlePainterRenderer
{
	/**
	 * RGBA colours in the 0 to 1 range, read as color[0] to color[3]: mostly red for X, green for
	 * Y, blue for Z, and SHAPE for the outline of whichever shape is selected.
	 */
	private static final float[] X = {1.0F, 0.25F, 0.25F, 1.0F};
	private static final float[] Y = {0.25F, 1.0F, 0.35F, 1.0F};
	private static final float[] Z = {0.30F, 0.55F, 1.0F, 1.0F};
	private static final float[] SHAPE = {0.92F, 0.45F, 1.0F, 0.95F};
	
	private ParticlePainterRenderer()
	{
	}
	
	@SubscribeEvent
	public static void render(final RenderLevelStageEvent event)
	{
		// The event fires for several stages each frame, so without the stage check the preview
		// would be drawn more than once per frame.
		if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
			|| !ParticlePainterController.isOpen())
			return;
		
		// The controller can report open while holding no session; in that case nothing is drawn
		// and no buffer is touched.
		final ParticlePainterController.Session session = ParticlePainterController.session();
		if(session == null)
			return;
			
		final ParticlePainterController.Settings settings = session.settings;
		final Minecraft mc = Minecraft.m_91087_();
		final Camera camera = mc.f_91063_.m_109153_();
		final Vec3 cameraPos = camera.m_90583_();
		final PoseStack pose = event.getPoseStack();
		final MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
		final VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());
		final Vec3 origin = new Vec3(settings.x, settings.y, settings.z);
		
		// Each axis is 1.15 blocks long and is rotated with the settings, so the gizmo shows the
		// emitter's orientation rather than the world axes.
		axis(pose, consumer, origin, ParticlePainterController.rotate(new Vec3(1.15, 0, 0), settings),
			cameraPos, X);
		axis(pose, consumer, origin, ParticlePainterController.rotate(new Vec3(0, 1.15, 0), settings),
			cameraPos, Y);
		axis(pose, consumer, origin, ParticlePainterController.rotate(new Vec3(0, 0, 1.15), settings),
			cameraPos, Z);
			
		// SPHERE and BURST share the same outline; any other shape value draws only the axes.
		switch(settings.shape)
		{
			case POINT ->
			{
				// Half-size of the marker cube, giving a cube 0.16 blocks across centred on the
				// origin.
				final double s = 0.08;
				drawBox(pose, consumer, new AABB(
					origin.f_82479_ - s, origin.f_82480_ - s, origin.f_82481_ - s,
					origin.f_82479_ + s, origin.f_82480_ + s, origin.f_82481_ + s), cameraPos,
					SHAPE);
			}
			case LINE ->
			{
				// The segment is centred on the origin along the local X axis: a length of 4 gives
				// endpoints at local x -2 and +2 before rotation.
				final Vec3 a = origin.m_82549_(ParticlePainterController.rotate(
					new Vec3(-settings.length * 0.5, 0, 0), settings));
				final Vec3 b = origin.m_82549_(ParticlePainterController.rotate(
					new Vec3(settings.length * 0.5, 0, 0), settings));
				line(pose, consumer, a, b, cameraPos, SHAPE);
			}
			case RING ->
				ring(pose, consumer, origin, settings.radius, settings, cameraPos,
					SHAPE);
			case SPHERE, BURST ->
				sphere(pose, consumer, origin, settings.radius, settings, cameraPos,
					SHAPE);
			case CONE ->
				cone(pose, consumer, origin, settings, cameraPos, SHAPE);
			default ->
			{
			}
		}
		
		// Flushes the shared render type so the vertices queued above are drawn in this stage; it
		// must run after every shape has been written.
		buffer.m_109912_(RenderType.m_110504_());
	}
	
	private static void axis(final PoseStack pose, final VertexConsumer consumer,
		final Vec3 origin, final Vec3 direction, final Vec3 cameraPos,
		final float[] color)
	{
		line(pose, consumer, origin, origin.m_82549_(direction), cameraPos, color);
	}
	
	private static void cone(final PoseStack pose, final VertexConsumer consumer,
		final Vec3 origin,
		final ParticlePainterController.Settings settings, final Vec3 cameraPos,
		final float[] color)
	{
		// The rim radius follows from the half-angle: a 45 degree angle gives tan 1, so with
		// length 2 the rim radius is 2; angles near 90 degrees make it grow without bound.
		final double rimRadius =
			Math.tan(Math.toRadians(settings.coneAngle)) * settings.length;
		// This point lies on the local Y axis at the rim's height, i.e. the centre of the rim
		// circle, while the spokes meet at the origin.
		final Vec3 tip = origin.m_82549_(ParticlePainterController.rotate(
			new Vec3(0, settings.length, 0), settings));
		ringAtLocalY(pose, consumer, origin, settings.length, rimRadius,
			settings, cameraPos, color);
		// Eight spokes at 45 degree steps join the origin to the rim.
		final int segments = 8;
		for(int i = 0; i < segments; i++)
		{
			final double angle = Math.PI * 2 * i / segments;
			final Vec3 rim = origin.m_82549_(ParticlePainterController.rotate(new Vec3(
				Math.cos(angle) * rimRadius, settings.length,
				Math.sin(angle) * rimRadius), settings));
			line(pose, consumer, origin, rim, cameraPos, color);
		}
		
		final double s = 0.04;
		drawBox(pose, consumer, new AABB(
			tip.f_82479_ - s, tip.f_82480_ - s, tip.f_82481_ - s,
			tip.f_82479_ + s, tip.f_82480_ + s, tip.f_82481_ + s),
			cameraPos, color);
	}
	
	private static void sphere(final PoseStack pose, final VertexConsumer consumer,
		final Vec3 origin, final double radius,
		final ParticlePainterController.Settings settings, final Vec3 cameraPos,
		final float[] color)
	{
		ring(pose, consumer, origin, radius, settings, cameraPos, color);
		// Two extra circles in the local XY and YZ planes, added to the XZ circle from ring, give
		// three orthogonal great circles.
		final int sides = 32;
		for(int plane = 0; plane < 2; plane++)
		{
			Vec3 previous = null;
			// Looping up to sides inclusive repeats the first point at angle 2π, closing the
			// circle; the null check skips a segment before the first point exists.
			for(int i = 0; i <= sides; i++)
			{
				final double angle = Math.PI * 2 * i / sides;
				final Vec3 local = plane == 0
					? new Vec3(Math.cos(angle) * radius,
						Math.sin(angle) * radius, 0)
					: new Vec3(0, Math.sin(angle) * radius,
						Math.cos(angle) * radius);
				final Vec3 point = origin.m_82549_(
					ParticlePainterController.rotate(local, settings));
				if(previous != null)
					line(pose, consumer, previous, point, cameraPos, color);
				previous = point;
			}
		}
	}
	
	private static void ring(final PoseStack pose, final VertexConsumer consumer,
		final Vec3 origin, final double radius,
		final ParticlePainterController.Settings settings, final Vec3 cameraPos,
		final float[] color)
	{
		// A flat ring is the local-Y offset case at height zero, lying in the local XZ plane
		// through the origin.
		ringAtLocalY(pose, consumer, origin, 0,
			radius, settings, cameraPos, color);
	}
	
	private static void ringAtLocalY(final PoseStack pose,
		final VertexConsumer consumer, final Vec3 origin,
		final double localY, final double radius,
		final ParticlePainterController.Settings settings, final Vec3 cameraPos,
		final float[] color)
	{
		// 32 sides gives segments of 11.25 degrees each.
		final int sides = 32;
		Vec3 previous = null;
		for(int i = 0; i <= sides; i++)
		{
			final double angle = Math.PI * 2 * i / sides;
			final Vec3 local = new Vec3(Math.cos(angle) * radius, localY,
				Math.sin(angle) * radius);
			final Vec3 point = origin.m_82549_(ParticlePainterController.rotate(
				local, settings));
			if(previous != null)
				line(pose, consumer, previous, point, cameraPos, color);
			previous = point;
		}
	}
	
	private static void drawBox(final PoseStack pose,
		final VertexConsumer consumer, final AABB box, final Vec3 cameraPos,
		final float[] color)
	{
		// The box is shifted by the negated camera position so its corners share the
		// camera-relative space used by line.
		final AABB relative = box.m_82386_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
		LevelRenderer.m_109646_(pose, consumer, relative,
			color[0], color[1], color[2], color[3]);
	}
	
	private static void line(final PoseStack pose, final VertexConsumer consumer,
		final Vec3 start, final Vec3 end, final Vec3 cameraPos,
		final float[] color)
	{
		// Both matrices come from the top entry of the pose stack passed in by the event.
		final Matrix4f matrix = pose.m_85850_().m_252922_();
		final Matrix3f normal = pose.m_85850_().m_252943_();
		final float sx = (float)(start.f_82479_ - cameraPos.f_82479_);
		final float sy = (float)(start.f_82480_ - cameraPos.f_82480_);
		final float sz = (float)(start.f_82481_ - cameraPos.f_82481_);
		final float ex = (float)(end.f_82479_ - cameraPos.f_82479_);
		final float ey = (float)(end.f_82480_ - cameraPos.f_82480_);
		final float ez = (float)(end.f_82481_ - cameraPos.f_82481_);
		// The direction from start to end is written as the normal of both vertices.
		float dx = ex - sx;
		float dy = ey - sy;
		float dz = ez - sz;
		// When start and end coincide the length is near zero, and the direction is left
		// unnormalized as a zero vector instead of dividing by zero.
		final float length = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Normalize the line direction unless the segment is degenerate
		if(length > 1.0E-5F)
		{
			dx /= length;
			dy /= length;
			dz /= length;
		}
		
		// Each segment writes its own two vertices with the same colour and normal, so no vertices
		// are shared between adjacent segments.
		consumer.m_252986_(matrix, sx, sy, sz)
			.m_85950_(color[0], color[1], color[2], color[3])
			.m_252939_(normal, dx, dy, dz).m_5752_();
		consumer.m_252986_(matrix, ex, ey, ez)
			.m_85950_(color[0], color[1], color[2], color[3])
			.m_252939_(normal, dx, dy, dz).m_5752_();
	}
}

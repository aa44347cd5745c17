/*
 * Builds a seeded ring of card-shaped planes around a center point and bounces moving things off
 * them. generate places the cards on a circle at stacked heights, then uses bounceOrder to point
 * each card toward the next card on a fixed route, and basis to turn that aim into a normal, right
 * and up frame. reflect tests a movement segment against those frames and the half-size constants,
 * and mirrors the velocity off the first card it crosses. A given seed and set of arguments always
 * produces the same layout.
 */
package com.pelsaria.entity.avelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class AvelationCardField {
	public static final int DEFAULT_CARD_COUNT = 8;
	/**
	 * Half-extents of the hit rectangle in reflect, measured along each card's right and up axes.
	 */
	public static final double CARD_HALF_WIDTH = 0.72;
	public static final double CARD_HALF_HEIGHT = 1.02;
	/**
	 * Each radius sits beyond the farthest card generate can place: 6.2 + 0.35 = 6.55 for normal
	 * and 11.15 + 0.525 = 11.675 for ultimate.
	 */
	public static final double NORMAL_BOUNDARY_RADIUS = 7.45;
	public static final double ULTIMATE_BOUNDARY_RADIUS = 12.2;

	private AvelationCardField() {
	}

	public enum Suit {
		HEART,
		DIAMOND,
		CLUB,
		SPADE;

		public static Suit byIndex(int index) {
			// floorMod wraps any int, so index 5 gives DIAMOND and index -1 gives SPADE.
			return Suit.values()[Math.floorMod(index, Suit.values().length)];
		}
	}

	public record CardPlane(int index, Suit suit, Vec3 center, Vec3 normal, Vec3 right, Vec3 up, float yaw, float pitch, float roll, int fallDelay, float fallSpeed) {
	}

	public record Reflection(CardPlane card, Vec3 point, Vec3 velocity) {
	}

	public static List<CardPlane> generate(int seed, Vec3 center, int count) {
		return generate(seed, center, count, false, false);
	}

	public static List<CardPlane> generate(int seed, Vec3 center, int count, boolean ultimate) {
		return generate(seed, center, count, ultimate, false);
	}

	public static List<CardPlane> generate(int seed, Vec3 center, int count, boolean ultimate, boolean phaseTwo) {
		// The seed is widened to long before mixing, so the product does not overflow int.
		Random random = new Random(seed * 341873128712L + 132897987541L);
		// Zero or negative counts still produce four cards.
		count = Math.max(4, count);
		List<Vec3> positions = new ArrayList<>(count);
		double baseRadius = ultimate ? 11.15 : 6.2;
		double radiusVariance = ultimate ? 1.05 : 0.7;
		for (int i = 0; i < count; i++) {
			// Evenly spaced angles with small jitter; with count 8, card 2 sits near π/2, within
			// ±0.04 (±0.08 for ultimate).
			double angle = Math.PI * 2.0 * i / count + (random.nextDouble() - 0.5) * (ultimate ? 0.16 : 0.08);
			double localRadius = baseRadius + (random.nextDouble() - 0.5) * radiusVariance;
			double y;
			if (ultimate) {
				// band steps 0, 0.25, 0.5, 0.75, 1 over each run of five cards, so ultimate
				// heights span about 1.10 to 10.75 above center.
				double band = (i % 5) / 4.0;
				y = center.f_82480_ + 1.10 + band * 9.65 + (random.nextDouble() - 0.5) * 0.34;
			} else if (phaseTwo) {
				double band = (i % 5) / 4.0;
				y = center.f_82480_ - 2.10 + band * 6.25 + (random.nextDouble() - 0.5) * 0.90;
			} else {
				// Offsetting by seed changes which card in each group of five sits highest.
				double band = Math.floorMod(i + seed, 5) / 4.0;
				y = center.f_82480_ - 1.65 + band * 4.45 + (random.nextDouble() - 0.5) * 0.72;
			}
			positions.add(new Vec3(center.f_82479_ + Math.cos(angle) * localRadius, y, center.f_82481_ + Math.sin(angle) * localRadius));
		}

		int[] route = bounceOrder(count);
		// routePosition inverts route: for each card, where it stands in the bounce order.
		int[] routePosition = new int[count];
		for (int i = 0; i < route.length; i++) {
			routePosition[route[i]] = i;
		}

		List<CardPlane> cards = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			Vec3 pos = positions.get(i);
			int routePos = routePosition[i];
			// Each card faces the next card on the route, and the last wraps to the first.
			Vec3 next = positions.get(route[(routePos + 1) % route.length]);
			if (phaseTwo && !ultimate && pos.f_82480_ > center.f_82480_ + 2.30) {
				// In phase two, cards more than 2.30 above center aim no higher than 1.35 above
				// center.
				next = new Vec3(next.f_82479_, Math.min(next.f_82480_, center.f_82480_ + 1.35), next.f_82481_);
			}
			Vec3 facing = next.m_82546_(pos).m_82541_();
			// Coinciding positions give a zero-length facing, so the card aims at a point 3 above
			// center instead.
			if (facing.m_82556_() < 0.000001) {
				facing = center.m_82520_(0.0, 3.0, 0.0).m_82546_(pos).m_82541_();
			}
			float yaw = (float) Math.toDegrees(Math.atan2(-facing.f_82479_, facing.f_82481_));
			// Pitch is capped at ±58 degrees, so steep aims are flattened.
			float pitch = Mth.m_14036_((float) -Math.toDegrees(Math.asin(Mth.m_14008_(facing.f_82480_, -1.0, 1.0))), -58.0F, 58.0F);
			float roll = (random.nextFloat() - 0.5F) * 14.0F;
			Basis basis = basis(yaw, pitch, roll);
			// fallDelay is 0 to 7 plus the card index; fallSpeed ranges from 0.21 up to 0.31.
			cards.add(new CardPlane(i, Suit.byIndex(i), pos, basis.normal, basis.right, basis.up, yaw, pitch, roll, random.nextInt(8) + i, 0.21F + random.nextFloat() * 0.10F));
		}
		return cards;
	}

	public static CardPlane withPose(CardPlane card, Vec3 center, float yaw, float pitch, float roll) {
		Basis basis = basis(yaw, pitch, roll);
		return new CardPlane(card.index(), card.suit(), center, basis.normal, basis.right, basis.up, yaw, pitch, roll, card.fallDelay(), card.fallSpeed());
	}

	public static double boundaryRadius(boolean ultimate) {
		return ultimate ? ULTIMATE_BOUNDARY_RADIUS : NORMAL_BOUNDARY_RADIUS;
	}

	/**
	 * With count 8 the step is 5, giving order 0, 5, 2, 7, 4, 1, 6, 3; count 1 gives [0].
	 */
	public static int[] bounceOrder(int count) {
		count = Math.max(1, count);
		// A step coprime with count visits every card exactly once.
		int step = Math.max(2, count / 2 + 1);
		while (gcd(step, count) != 1) {
			step++;
		}
		int[] order = new int[count];
		int current = 0;
		for (int i = 0; i < count; i++) {
			order[i] = current;
			current = Math.floorMod(current + step, count);
		}
		return order;
	}

	private static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		// Returning at least 1 makes gcd(0, 0) report 1.
		return Math.max(1, a);
	}

	@Nullable
	public static Reflection reflect(List<CardPlane> cards, Vec3 from, Vec3 to, Vec3 velocity) {
		double nearestT = Double.MAX_VALUE;
		CardPlane nearest = null;
		Vec3 nearestPoint = null;
		Vec3 segment = to.m_82546_(from);
		for (CardPlane card : cards) {
			double d0 = from.m_82546_(card.center).m_82526_(card.normal);
			double d1 = to.m_82546_(card.center).m_82526_(card.normal);
			// A segment lying within the plane has no single crossing point.
			if (d0 == 0.0 && d1 == 0.0) {
				continue;
			}
			// Both ends on the same side means no crossing; an end exactly on the plane still
			// counts.
			if (d0 * d1 > 0.0) {
				continue;
			}
			double denom = d0 - d1;
			if (Math.abs(denom) < 0.0000001) {
				continue;
			}
			// t is the fraction along the segment; d0 = 0.3 and d1 = -0.1 give t = 0.75.
			double t = d0 / denom;
			if (t < 0.0 || t > 1.0 || t >= nearestT) {
				continue;
			}
			Vec3 point = from.m_82549_(segment.m_82490_(t));
			Vec3 local = point.m_82546_(card.center);
			double x = local.m_82526_(card.right);
			double y = local.m_82526_(card.up);
			if (Math.abs(x) > CARD_HALF_WIDTH || Math.abs(y) > CARD_HALF_HEIGHT) {
				continue;
			}
			nearestT = t;
			nearest = card;
			nearestPoint = point;
		}
		if (nearest == null || nearestPoint == null) {
			return null;
		}
		Vec3 n = nearest.normal;
		if (velocity.m_82526_(n) > 0.0) {
			n = n.m_82490_(-1.0);
		}
		// Keeps the velocity's in-plane part and negates its part along the normal.
		Vec3 reflected = velocity.m_82546_(n.m_82490_(2.0 * velocity.m_82526_(n)));
		return new Reflection(nearest, nearestPoint, reflected);
	}

	private static Basis basis(float yawDegrees, float pitchDegrees, float rollDegrees) {
		double yaw = Math.toRadians(yawDegrees);
		double pitch = Math.toRadians(pitchDegrees);
		Vec3 normal = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).m_82541_();
		// A near-vertical normal is almost parallel to world up, so the x axis is used for the
		// cross product instead.
		Vec3 worldUp = Math.abs(normal.f_82480_) > 0.96 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
		Vec3 right = worldUp.m_82537_(normal).m_82541_();
		Vec3 up = normal.m_82537_(right).m_82541_();
		double roll = Math.toRadians(rollDegrees);
		// Rotates right and up within the card plane by the roll angle.
		Vec3 rolledRight = right.m_82490_(Math.cos(roll)).m_82549_(up.m_82490_(Math.sin(roll)));
		Vec3 rolledUp = up.m_82490_(Math.cos(roll)).m_82546_(right.m_82490_(Math.sin(roll)));
		return new Basis(normal, rolledRight.m_82541_(), rolledUp.m_82541_());
	}

	private record Basis(Vec3 normal, Vec3 right, Vec3 up) {
	}
}

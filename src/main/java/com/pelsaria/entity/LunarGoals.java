/*
 * Supplies the AI goals for tamed Lunar mobs, plus static helpers for ground clearance and for
 * deciding who may be fought. Most goals read tame, staying, wandering, owner and wander-anchor
 * state from LunarTaming on every check, so changing a mode there flips their start and continue
 * tests on the next check. The follow, strongest-enemy and defend-owner goals run only when the
 * mob is neither staying nor wandering. The wander goals roam around the anchor and fight hostiles
 * that pass isValidWanderHostile. The hover goal and nudgeAboveGround both measure height with
 * clearanceToGround.
 */
package com.pelsaria.entity;

import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared movement helpers and tame-state goals for Lunar mobs.
 */
public final class LunarGoals {

    private LunarGoals() {}

    /**
     * Horizontal radius around the wander anchor. It bounds the wander destinations and the wander
     * target search, and isValidWanderHostile applies it as a circle.
     */
    public static final double WANDER_RADIUS = 16.0;
    /**
     * Vertical half-height of the wander target search box, and the largest Y difference from the
     * anchor that isValidWanderHostile allows.
     */
    private static final double WANDER_TARGET_VERTICAL = 10.0;

    /**
     * True for Enemy or AbstractBorn mobs, or for any mob that has an instance of the attribute
     * Attributes.f_22281_. StrongestEnemyTargetGoal will not start for a mob that fails this
     * check.
     */
    public static boolean canFight(Mob mob) {
        return mob instanceof Enemy
                || mob instanceof AbstractBorn
                || mob.m_21051_(Attributes.f_22281_) != null;
    }

    /**
     * Measures from the bottom of the bounding box down to the top of the first non-empty block
     * shape in the mob's x/z column, trying maxDrop + 1 positions. The 0.01 offset makes a mob
     * standing exactly on a block sample that block and not the one its feet are in. Example: feet
     * at 66.5 over a full block at y 64; samples at 66.49 and 65.49 are empty, 64.49 hits, so
     * groundY is 65 and the result is 1.5.
     */
    public static double clearanceToGround(Mob mob, int maxDrop) {
        double feetY = mob.m_20191_().f_82289_;
        for (int i = 0; i <= maxDrop; i++) {
            BlockPos pos = BlockPos.m_274561_(mob.m_20185_(), feetY - 0.01 - i, mob.m_20189_());
            VoxelShape shape = mob.m_9236_().m_8055_(pos).m_60812_(mob.m_9236_(), pos);
            if (!shape.m_83281_()) {
                double groundY = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                // Clamped so that feet inside a partial shape, such as feet at 64.3 in a shape
                // topping out at 64.5, give 0 and never a negative value.
                return Math.max(0, feetY - groundY);
            }
        }
        // No ground within range. The infinite result is never below a threshold, so both
        // nudgeAboveGround and the hover goal leave such a mob alone.
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Scans 4 blocks down. When closer to the ground than the requested clearance, it sets
     * vertical speed to at least 0.075 upward, keeps horizontal speed, and keeps any faster upward
     * speed already present.
     */
    public static void nudgeAboveGround(Mob mob, double clearance) {
        if (clearanceToGround(mob, 4) < clearance) {
            Vec3 motion = mob.m_20184_();
            mob.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, 0.075), motion.f_82481_);
        }
    }

    // ---- Generic owner-driven behaviours ---------------------------------

    /** Keeps the mob in place while staying. */
    public static class StayGoal extends Goal {
        private final Mob mob;

        public StayGoal(Mob mob) {
            this.mob = mob;
            // Claims MOVE and JUMP so that lower-priority goals using those flags are blocked
            // while the mob stays.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // Continuing also relies on this check, since Goal's default continue test calls it.
            return LunarTaming.isTamed(mob) && LunarTaming.isStaying(mob);
        }

        @Override
        public void m_8056_() {
            mob.m_21573_().m_26573_();
        }

        /**
         * Asks the goal selector to tick this goal every game tick.
         */
        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            mob.m_21573_().m_26573_();
            Vec3 motion = mob.m_20184_();
            // Zeroes only horizontal velocity, so pushes stop drifting the mob while falling still
            // works.
            mob.m_20334_(0, motion.f_82480_, 0);
        }
    }

    /**
     * Lifts the mob whenever it sits too near the ground, with no tame check. It starts below 1.85
     * blocks of clearance and keeps rising until 2.35; the gap between the two stops it from
     * toggling on every tick.
     */
    public static class HoverAboveGroundGoal extends Goal {
        private static final int SCAN_DEPTH = 6;
        private static final double START_RISING_BELOW = 1.85;
        private static final double STOP_RISING_ABOVE = 2.35;
        private static final double DESIRED_CLEARANCE = 2.7;

        private final Mob mob;

        public HoverAboveGroundGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return LunarGoals.clearanceToGround(mob, SCAN_DEPTH) < START_RISING_BELOW;
        }

        @Override
        public boolean m_8045_() {
            return LunarGoals.clearanceToGround(mob, SCAN_DEPTH) < STOP_RISING_ABOVE;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            rise();
        }

        @Override
        public void m_8037_() {
            rise();
        }

        private void rise() {
            double clearance = LunarGoals.clearanceToGround(mob, SCAN_DEPTH);
            if (!Double.isFinite(clearance)) return;
            // Always climbs at least 0.65 blocks. Example: clearance 1.0 gives 1.7, while
            // clearance 2.3 gives 0.4, which is raised to 0.65.
            double ascent = Math.max(0.65, DESIRED_CLEARANCE - clearance);
            // Navigation is stopped so that a path does not override the move-control target set
            // next.
            mob.m_21573_().m_26573_();
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_() + ascent, mob.m_20189_(), 1.0);
        }
    }

    /** Follows the owner, teleporting next to them when left too far behind. */
    public static class FollowOwnerGoal extends Goal {
        /**
         * Following starts at 10 blocks from the owner and stops at 4 or closer. Beyond 20 blocks
         * the mob teleports instead of pathing.
         */
        private static final double START_FOLLOW = 10.0;
        private static final double STOP_FOLLOW = 4.0;
        private static final double TELEPORT_AT = 20.0;

        private final Mob mob;
        private Player owner;
        /**
         * Not reset on start. A new run can therefore wait up to 9 ticks before its first path
         * request.
         */
        private int repathCooldown;

        public FollowOwnerGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!LunarTaming.isTamed(mob) || LunarTaming.isStaying(mob) || LunarTaming.isWandering(mob)) {
                return false;
            }
            // A Pryzene whose movement is locked never follows.
            if (mob instanceof Pryzene pryzene && pryzene.isMovementLocked()) {
                return false;
            }
            Player ownerPlayer = LunarTaming.getOwner(mob);
            if (ownerPlayer == null || ownerPlayer.m_5833_()) {
                return false;
            }
            // Squared distance is compared with 10², so an owner nearer than 10 blocks does not
            // start the goal.
            if (mob.m_20280_(ownerPlayer) < START_FOLLOW * START_FOLLOW) return false;
            // The owner is cached here for the continue check and tick, and cleared on stop.
            owner = ownerPlayer;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Re-checks the modes, so switching to staying or wandering ends following. Following
            // also ends once within 4 blocks, or when the owner is dead or a spectator.
            return LunarTaming.isTamed(mob)
                    && owner != null && owner.m_6084_() && !owner.m_5833_()
                    && !LunarTaming.isStaying(mob)
                    && !LunarTaming.isWandering(mob)
                    && (!(mob instanceof Pryzene pryzene) || !pryzene.isMovementLocked())
                    && mob.m_20280_(owner) > STOP_FOLLOW * STOP_FOLLOW;
        }

        @Override
        public void m_8041_() {
            owner = null;
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (owner == null) return;
            // Turns the head toward the owner at up to 10 degrees of yaw per tick, using the mob's
            // own pitch limit.
            mob.m_21563_().m_24960_(owner, 10.0F, mob.m_8132_());

            // Beyond 20 blocks, the mob teleports and skips pathing for this tick.
            if (mob.m_20280_(owner) > TELEPORT_AT * TELEPORT_AT) {
                teleportNear();
                return;
            }

            // Repaths only every 10 ticks instead of every tick.
            if (--repathCooldown <= 0) {
                repathCooldown = 10;
                mob.m_21573_().m_5624_(owner, 1.0);
            }
        }

        /**
         * Makes up to 10 random tries in a 7×3×7 box around the owner's block (x and z offsets
         * −3..3, y offset −1..1). It takes the first spot where the mob's box has no collision. If
         * every try fails nothing moves, and the next tick tries again because the owner is still
         * beyond 20 blocks.
         */
        private void teleportNear() {
            BlockPos origin = owner.m_20183_();
            for (int i = 0; i < 10; i++) {
                int x = origin.m_123341_() + mob.m_217043_().m_188503_(7) - 3;
                int y = origin.m_123342_() + mob.m_217043_().m_188503_(3) - 1;
                int z = origin.m_123343_() + mob.m_217043_().m_188503_(7) - 3;
                if (mob.m_9236_().m_45772_(mob.m_6095_().m_20585_(x + 0.5, y, z + 0.5))) {
                    mob.m_7678_(x + 0.5, y, z + 0.5, mob.m_146908_(), mob.m_146909_());
                    mob.m_21573_().m_26573_();
                    return;
                }
            }
        }
    }

    /** Wanders randomly around the wander anchor. */
    public static class WanderAroundAnchorGoal extends Goal {
        private final Mob mob;

        public WanderAroundAnchorGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // A live target blocks this goal, which leaves MOVE free for WanderMeleeAttackGoal.
            return LunarTaming.isTamed(mob) && LunarTaming.isWandering(mob)
                    && (mob.m_5448_() == null || !mob.m_5448_().m_6084_())
                    && LunarTaming.getWanderAnchor(mob) != null;
        }

        @Override
        public boolean m_8045_() {
            // A destination is chosen only on start, so the goal ends when navigation finishes and
            // a later restart chooses a new one.
            return m_8036_() && !mob.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            pickDestination();
        }

        private void pickDestination() {
            BlockPos anchor = LunarTaming.getWanderAnchor(mob);
            if (anchor == null) return;
            double ax = anchor.m_123341_() + 0.5;
            double ay = anchor.m_123342_();
            double az = anchor.m_123343_() + 0.5;
            double wx;
            double wz;
            double wy;
            // Beyond 14 blocks from the anchor, head straight back to it
            if (mob.m_20275_(ax, ay, az) > 196.0) {
                wx = ax;
                wz = az;
                // Keeps the current height while returning, so a floating or swimming mob does not
                // dive toward the anchor's Y.
                wy = mob.m_20186_();
            } else {
                double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
                // Gives a distance from 2 to 14 blocks. Example: a random value of 0.5 gives 2 +
                // 0.5 × 12 = 8.
                double distance = 2 + mob.m_217043_().m_188500_() * (WANDER_RADIUS - 4);
                wx = ax + Math.cos(angle) * distance;
                wz = az + Math.sin(angle) * distance;
                // Swimming or airborne mobs pick a height from anchor Y − 3 to + 3. Grounded mobs
                // aim at the anchor's Y.
                wy = (mob instanceof WaterAnimal || !mob.m_20096_())
                        ? ay + mob.m_217043_().m_188503_(7) - 3
                        : ay;
            }
            mob.m_21573_().m_26519_(wx, wy, wz, 0.85);
        }
    }

    /** Acquires nearby hostiles around the wander anchor. */
    public static class WanderHostileTargetGoal extends Goal {
        private static final int RETARGET_INTERVAL = 10;

        private final Mob mob;
        private int cooldown;

        public WanderHostileTargetGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            return LunarTaming.isTamed(mob) && LunarTaming.isWandering(mob);
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        /**
         * Zeroing the cooldown makes the first check happen at once instead of after an interval.
         */
        @Override
        public void m_8056_() {
            cooldown = 0;
            retarget();
        }

        @Override
        public void m_8037_() {
            // After the first check, it searches again every 10 ticks.
            if (--cooldown > 0) return;
            cooldown = RETARGET_INTERVAL;
            retarget();
        }

        @Override
        public void m_8041_() {
            cooldown = 0;
            // The target is cleared only while still wandering. When wandering has been turned
            // off, the current target is left for the other goals.
            if (LunarTaming.isWandering(mob)) mob.m_6710_(null);
        }

        private void retarget() {
            BlockPos anchor = LunarTaming.getWanderAnchor(mob);
            if (anchor == null) {
                mob.m_6710_(null);
                return;
            }
            LivingEntity existing = mob.m_5448_();
            // A target that is still valid is kept, even if a closer hostile appears.
            if (existing != null && isValidWanderHostile(mob, existing)) return;

            // A square box around the anchor block; isValidWanderHostile then trims it to a
            // 16-block circle and ±10 in height.
            AABB box = new AABB(anchor).m_82377_(WANDER_RADIUS, WANDER_TARGET_VERTICAL, WANDER_RADIUS);
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : mob.m_9236_().m_6443_(LivingEntity.class, box,
                    entity -> isValidWanderHostile(mob, entity))) {
                // The nearest candidate is measured from the mob, not from the anchor.
                double dist = mob.m_20280_(candidate);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = candidate;
                }
            }
            // With no candidate, best is null, which clears any stale target.
            mob.m_6710_(best);
        }
    }

    /** Melee attacks the current target while wandering. */
    public static class WanderMeleeAttackGoal extends Goal {
        private static final float DAMAGE = 2.0F;
        private static final int ATTACK_INTERVAL = 20;
        private static final int RETARGET_INTERVAL = 10;

        private final Mob mob;
        private int attackCooldown;
        private int repathCooldown;

        public WanderMeleeAttackGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            return LunarTaming.isTamed(mob) && LunarTaming.isWandering(mob)
                    && target != null && isValidWanderHostile(mob, target);
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;

            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (--repathCooldown <= 0) {
                repathCooldown = RETARGET_INTERVAL;
                mob.m_21573_().m_5624_(target, 1.05);
            }
            // The cooldown counts down only while this goal ticks. It is not reset on start, so a
            // fresh run may still be waiting.
            if (attackCooldown > 0) attackCooldown--;

            // Reach is the sum of both widths plus 1.2, compared squared. Example: two mobs of
            // width 0.6 give 2.4 blocks, or 5.76 squared.
            double reach = mob.m_20205_() + target.m_20205_() + 1.2;
            if (attackCooldown <= 0 && mob.m_20280_(target) <= reach * reach) {
                // The cooldown restarts even if the target ignores the damage.
                attackCooldown = ATTACK_INTERVAL;
                target.m_6469_(mob.m_269291_().m_269333_(mob), DAMAGE);
            }
        }
    }

    /**
     * Shared filter for wander targeting and melee. It requires a live Enemy that is not the pet,
     * passes LunarTaming.isValidPetAttackTarget, lies within 16 blocks horizontally of the anchor
     * block's centre and within 10 blocks of the anchor's Y. Example: anchor (0,64,0) and entity
     * (12,70,10) give dx 11.5, dz 9.5, 132.25 + 90.25 = 222.5 ≤ 256, dy 6, so it is valid.
     */
    public static boolean isValidWanderHostile(Mob pet, LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == pet || !LunarTaming.isValidPetAttackTarget(pet, entity)) {
            return false;
        }
        if (!(entity instanceof Enemy)) return false;
        BlockPos anchor = LunarTaming.getWanderAnchor(pet);
        if (anchor == null) return false;
        double dx = entity.m_20185_() - (anchor.m_123341_() + 0.5);
        double dz = entity.m_20189_() - (anchor.m_123343_() + 0.5);
        return dx * dx + dz * dz <= WANDER_RADIUS * WANDER_RADIUS
                && Math.abs(entity.m_20186_() - anchor.m_123342_()) <= WANDER_TARGET_VERTICAL;
    }

    /**
     * Targets the strongest hostile around the owner (highest max health, then
     * current health, then closest to the owner), rechecking periodically.
     */
    public static class StrongestEnemyTargetGoal extends Goal {
        private static final double SEARCH_RANGE = 40.0;
        private static final int RETARGET_INTERVAL = 10;

        private final Mob mob;
        private int retargetCooldown;

        public StrongestEnemyTargetGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            return LunarTaming.isTamed(mob)
                    && !LunarTaming.isStaying(mob)
                    && !LunarTaming.isWandering(mob)
                    && LunarGoals.canFight(mob)
                    && LunarTaming.getOwner(mob) != null;
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            retargetCooldown = 0;
            retarget();
        }

        @Override
        public void m_8037_() {
            if (--retargetCooldown > 0) return;
            retargetCooldown = RETARGET_INTERVAL;
            retarget();
        }

        @Override
        public void m_8041_() {
            retargetCooldown = 0;
        }

        private void retarget() {
            Player owner = LunarTaming.getOwner(mob);
            // A dead or missing owner leaves the current target as it is.
            if (owner == null || !owner.m_6084_()) return;

            // Searches a box reaching 40 blocks on every axis from the owner's bounding box.
            AABB box = owner.m_20191_().m_82400_(SEARCH_RANGE);
            List<LivingEntity> hostiles = owner.m_9236_().m_6443_(LivingEntity.class, box,
                    entity -> isHostileCandidate(owner, entity));
            if (hostiles.isEmpty()) {
                LivingEntity current = mob.m_5448_();
                // With no candidates, a current target that still qualifies is kept, for example
                // one within 40 blocks of the pet but outside the owner's box.
                if (current != null && !isHostileCandidate(owner, current)) mob.m_6710_(null);
                return;
            }

            LivingEntity best = null;
            for (LivingEntity candidate : hostiles) {
                // Only a strictly higher priority replaces best, so on a full tie the first entity
                // in the list wins.
                if (best == null || compareTargetPriority(owner, candidate, best) > 0) {
                    best = candidate;
                }
            }

            // Switches even from a valid target when a stronger one appears. It only calls the
            // setter when the choice changes.
            if (best != null && mob.m_5448_() != best) mob.m_6710_(best);
        }

        /** Higher = should attack first. */
        private static int compareTargetPriority(Player owner, LivingEntity a, LivingEntity b) {
            // Positive means a should be attacked before b. Example: at equal max health, current
            // health 20 beats 12. At equal health, squared distances 9 and 25 are negated, so the
            // nearer a wins.
            int byHealth = Double.compare(a.m_21233_(), b.m_21233_());
            if (byHealth != 0) return byHealth;
            int byCurrentHealth = Double.compare(a.m_21223_(), b.m_21223_());
            if (byCurrentHealth != 0) return byCurrentHealth;
            return Double.compare(-owner.m_20280_(a), -owner.m_20280_(b));
        }

        private boolean isHostileCandidate(Player owner, LivingEntity entity) {
            if (entity == null || !entity.m_6084_() || entity == owner || entity == mob) return false;
            if (!LunarTaming.isValidPetAttackTarget(mob, entity)) return false;
            // Out of range only when more than 40 blocks from both the pet and the owner.
            if (mob.m_20280_(entity) > SEARCH_RANGE * SEARCH_RANGE
                    && owner.m_20280_(entity) > SEARCH_RANGE * SEARCH_RANGE) {
                return false;
            }
            LivingEntity ownerTarget = owner.m_21214_();
            if (entity == ownerTarget && entity.m_6084_()) return true;
            // Qualifies when it is the owner's own target (ownerTarget) or a mob currently
            // targeting the owner.
            return entity instanceof Mob hostile
                    && hostile.m_5448_() == owner;
        }
    }

    /** Targets the mob that last hurt the owner while it is still after the owner. */
    public static class DefendOwnerGoal extends Goal {
        private final Mob mob;
        /**
         * Set by the start check and read by start, so the two must run in that order.
         */
        private LivingEntity candidate;

        public DefendOwnerGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!LunarTaming.isTamed(mob) || LunarTaming.isStaying(mob) || LunarTaming.isWandering(mob)) {
                return false;
            }
            Player owner = LunarTaming.getOwner(mob);
            if (owner == null) return false;
            LivingEntity attacker = owner.m_21188_();
            candidate = valid(owner, attacker) ? attacker : null;
            return candidate != null;
        }

        private boolean valid(Player owner, LivingEntity entity) {
            // Requires a live mob that currently targets the owner, passes the pet-target rule,
            // and is within 32 blocks (1024 squared).
            return entity instanceof Mob attacker
                    && entity.m_6084_()
                    && entity != owner
                    && attacker.m_5448_() == owner
                    && LunarTaming.isValidPetAttackTarget(mob, entity)
                    && mob.m_20280_(entity) < 32 * 32;
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(candidate);
            super.m_8056_();
        }

        @Override
        public boolean m_8045_() {
            // One-shot: start sets the target and the goal ends at once. The target stays on the
            // mob afterward.
            return false;
        }
    }
}

/*
 * A timed area attack that descends onto a target and cuts a thin flat disc around it. configure
 * records the owner and primary-target UUIDs and syncs a blade centre (target X/Z plus an offset)
 * and a blade height taken from the target. m_8119_ then runs a fixed server-side timeline keyed
 * on f_19797_: spawn and windup effects, shrinking guide rings, a descent from 3.2 blocks up, a
 * damage window, and a fade. nextHitTick throttles repeat hits, and primaryDodged and primaryHit
 * decide whether owner.onScytheDodged() is called at 58.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class AvelationScythe extends Entity {
    /**
     * The damage window is inclusive at both ends: f_19797_ values 43 through 54, twelve checks in
     * all.
     */
    public static final int DAMAGE_START = 43;
    public static final int DAMAGE_END = 54;
    /**
     * Horizontal radius of the hit disc before DebugHitboxController.adjustRadius is applied.
     */
    public static final double BLADE_RADIUS = 4.65;

    private static final EntityDataAccessor<Float> DATA_BLADE_Y = SynchedEntityData.m_135353_(AvelationScythe.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_X = SynchedEntityData.m_135353_(AvelationScythe.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_Z = SynchedEntityData.m_135353_(AvelationScythe.class, EntityDataSerializers.f_135029_);

    @Nullable
    private UUID ownerUuid;
    @Nullable
    private UUID primaryTargetUuid;
    /**
     * Earliest f_19797_ at which each target UUID may be hit again; an absent entry reads as 0, so
     * a target's first hit is allowed anywhere in the window.
     */
    private final Map<UUID, Integer> nextHitTick = new HashMap<>();
    /**
     * Set when the primary target escapes by crouching under the blade; primaryHit records a
     * landed hit, and only a dodge without any hit counts at 58.
     */
    private boolean primaryDodged;
    private boolean primaryHit;

    public AvelationScythe(EntityType<? extends AvelationScythe> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(DATA_BLADE_Y, 0.0F);
        f_19804_.m_135372_(DATA_TARGET_X, 0.0F);
        f_19804_.m_135372_(DATA_TARGET_Z, 0.0F);
    }

    public void configure(Avelation owner, LivingEntity target) {
        configure(owner, target, 0.0, 0.0);
    }

    /**
     * The blade height is target Y plus min(1.68, height × 0.88): a 1.8-tall target gives 1.584,
     * while a 2.0-tall one would give 1.76 and is capped at 1.68. The offset moves only the disc
     * centre, not who is the primary target. The entity starts 3.2 above the blade, where the
     * descent begins.
     */
    public void configure(Avelation owner, LivingEntity target, double offsetX, double offsetZ) {
        this.ownerUuid = owner.m_20148_();
        this.primaryTargetUuid = target.m_20148_();
        double x = target.m_20185_() + offsetX;
        double z = target.m_20189_() + offsetZ;
        f_19804_.m_135381_(DATA_TARGET_X, (float) x);
        f_19804_.m_135381_(DATA_TARGET_Z, (float) z);
        f_19804_.m_135381_(DATA_BLADE_Y, (float) (target.m_20186_() + Math.min(1.68, target.m_20206_() * 0.88)));
        this.m_6034_(x, getBladeY() + 3.2, z);
    }

    public float getBladeY() { return f_19804_.m_135370_(DATA_BLADE_Y); }
    public float getTargetX() { return f_19804_.m_135370_(DATA_TARGET_X); }
    public float getTargetZ() { return f_19804_.m_135370_(DATA_TARGET_Z); }

    /**
     * Quadratic ramp up to t = 36, then linear at 82 degrees per tick. 2721.6 equals 36² × 2.1, so
     * the angle is continuous at the switch; at t = 10 it is 210 degrees.
     */
    public float getSpinDegrees(float partial) {
        float t = f_19797_ + partial;
        return t < 36.0F ? (t * t) * 2.1F : 2721.6F + (t - 36.0F) * 82.0F;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) { m_146870_(); return; }
        Avelation owner = resolveOwner(level);
        if (owner == null || !owner.m_6084_()) { m_146870_(); return; }

        // On f_19797_ == 1 the spawn sound and the crown and column effects play at the blade
        // centre, not at the entity's raised position.
        if (f_19797_ == 1) {
            level.m_6263_(null, getTargetX(), getBladeY(), getTargetZ(), ModSounds.AVELATION_SFX_SCYTHE_SPAWN.get(), SoundSource.HOSTILE, 0.92F, 1.0F);
            Vec3 center = new Vec3(getTargetX(), getBladeY(), getTargetZ());
            AvelationVfx.casinoCrown(level, center, 4.371, m_19879_() * 0.13, 0.14F);
            AvelationVfx.revealColumn(level, center, 3.35, 26, m_19879_());
        }
        if (f_19797_ == 24) {
            level.m_6263_(null, getTargetX(), getBladeY(), getTargetZ(), ModSounds.AVELATION_SFX_SCYTHE_WINDUP.get(), SoundSource.HOSTILE, 0.88F, 1.0F);
            Avelation.emitStarSigil(level, owner.m_20182_().m_82520_(0, 1.35, 0));
        }
        // Every third tick from 8 to 42 a ring closes in on the blade: at 9 the radius is 1.05 +
        // 34 × 0.095 = 4.28, and at 42 it is 1.145.
        if (f_19797_ >= 8 && f_19797_ < DAMAGE_START && f_19797_ % 3 == 0) {
            double radius = 1.05 + (DAMAGE_START - f_19797_) * 0.095;
            AvelationVfx.ring(level, new Vec3(getTargetX(), getBladeY(), getTargetZ()), radius, 20, f_19797_ * 0.31 + m_19879_(), 0.11F);
        }

        // Smoothstep descent of the blade from 3.2 blocks above down to blade height
        double progress = Math.min(1.0, Math.max(0.0, (f_19797_ - 27.0) / 16.0));
        // progress is 0 up to tick 27 and 1 from tick 43, so the blade reaches its height exactly
        // at DAMAGE_START. At tick 35, progress is 0.5 and smooth is 0.5, so the entity sits 1.6
        // above the blade.
        double smooth = progress * progress * (3.0 - 2.0 * progress);
        this.m_6034_(getTargetX(), getBladeY() + (1.0 - smooth) * 3.2, getTargetZ());
        boolean damaged = false;
        if (f_19797_ >= DAMAGE_START && f_19797_ <= DAMAGE_END) {
            // The centre, radius and slab thickness may all be altered per attack slot by
            // DebugHitboxController. The half height is 0.22 times the scale, with a floor of
            // 0.02.
            int attackSlot = BossBalanceController.attackSlot(owner, Avelation.ATTACK_SCYTHE);
            DebugHitboxController.State hitbox = DebugHitboxController.get(owner, attackSlot, DebugHitboxController.sourceKey(this));
            Vec3 center = DebugHitboxController.adjustCenter(new Vec3(getTargetX(), getBladeY(), getTargetZ()), hitbox);
            double radius = DebugHitboxController.adjustRadius(BLADE_RADIUS, hitbox);
            double bladeHalfHeight = Math.max(0.02, 0.22 * hitbox.scale());
            double bladeY = center.f_82480_;
            AABB box = new AABB(center.f_82479_ - radius, bladeY - bladeHalfHeight, center.f_82481_ - radius, center.f_82479_ + radius, bladeY + bladeHalfHeight, center.f_82481_ + radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != owner && !AvelationEvents.isSummon(e) && owner.m_6779_(e));
            for (LivingEntity target : targets) {
                // Skips targets still inside their 4-tick cooldown.
                if (f_19797_ < nextHitTick.getOrDefault(target.m_20148_(), 0)) continue;
                double dx = target.m_20185_() - center.f_82479_;
                double dz = target.m_20189_() - center.f_82481_;
                // The query box is square, so this trims its corners to a true circle of the
                // radius.
                if (dx * dx + dz * dz > radius * radius) continue;
                // Crouching players whose top is below the blade dodge it
                boolean bodyUnderBlade = target.m_20191_().f_82292_ < bladeY - 0.015;
                boolean crouchUnder = target instanceof Player player && player.m_6047_() && bodyUnderBlade;
                if (crouchUnder) {
                    if (target.m_20148_().equals(primaryTargetUuid)) primaryDodged = true;
                    continue;
                }
                // The target must vertically overlap the slab bladeY ± bladeHalfHeight; anything
                // fully above or below is passed over.
                if (target.m_20191_().f_82289_ > bladeY + bladeHalfHeight
                        || target.m_20191_().f_82292_ < bladeY - bladeHalfHeight) continue;
                target.f_19802_ = 0;
                // The cooldown, the hit flags and Overjoyed (155) are applied only when m_6469_
                // returns true. A rejected hit therefore leaves the target eligible again on the
                // next tick.
                if (target.m_6469_(m_269291_().m_269104_(this, owner), BossBalanceController.damage(owner, Avelation.ATTACK_SCYTHE, 5.0F))) {
                    // With the +4 cooldown, a target inside the disc the whole time is hit at 43,
                    // 47 and 51, at most three times.
                    nextHitTick.put(target.m_20148_(), f_19797_ + 4);
                    damaged = true;
                    if (target.m_20148_().equals(primaryTargetUuid)) primaryHit = true;
                    OverjoyedManager.apply(target, 155);
                }
            }
            // Ten points circle the disc while it spins. Even indices sit at 0.96 × radius and
            // slightly above, odd ones at 0.87 × radius and below; indices 0, 3, 6 and 9 also emit
            // a suit particle.
            double phase = f_19797_ * 0.58 + m_19879_() * 0.17;
            for (int i = 0; i < 10; i++) {
                double a = phase + Math.PI * 2.0 * i / 10.0;
                double wobble = 0.9 + ((i & 1) == 0 ? 0.06 : -0.03);
                level.m_8767_(new StarParticleOptions(AvelationVfx.color(i + f_19797_), 0.145F),
                    center.f_82479_ + Math.cos(a) * (radius * wobble), bladeY + ((i & 1) == 0 ? 0.08 : -0.06), center.f_82481_ + Math.sin(a) * (radius * wobble),
                    1, 0.015, 0.012, 0.015, 0.0);
                if (i % 3 == 0) {
                    level.m_8767_(AvelationVfx.suit(i), center.f_82479_ + Math.cos(a) * (radius * wobble), bladeY, center.f_82481_ + Math.sin(a) * (radius * wobble), 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
        // A one-time burst at the first damaging tick: the spin sound, 20 alternating-colour
        // stars, an impact and a slash arc.
        if (f_19797_ == DAMAGE_START) {
            level.m_6263_(null, getTargetX(), getBladeY(), getTargetZ(), ModSounds.AVELATION_SFX_SCYTHE_SPIN.get(), SoundSource.HOSTILE, 0.9F, 1.0F);
            for (int i = 0; i < 20; i++) {
                level.m_8767_(new StarParticleOptions((i & 1) == 0 ? new Vector3f(0.97F, 0.015F, 0.025F) : new Vector3f(0.02F, 0.01F, 0.015F), 0.16F),
                    getTargetX(), getBladeY(), getTargetZ(), 1, 1.8, 0.12, 1.8, 0.08);
            }
            AvelationVfx.impact(level, new Vec3(getTargetX(), getBladeY(), getTargetZ()), BLADE_RADIUS, m_19879_(), true);
            AvelationVfx.slashArc(level, new Vec3(getTargetX(), getBladeY(), getTargetZ()), m_146908_(), BLADE_RADIUS, 0.0, false, 0.15F);
        }
        // The hit sound plays at most once per tick, however many targets were damaged.
        if (damaged) {
            level.m_6263_(null, getTargetX(), getBladeY(), getTargetZ(), ModSounds.AVELATION_SFX_SCYTHE_HIT.get(), SoundSource.HOSTILE, 0.88F, 1.0F);
        }
        // Checked after the window ends at 54, so hits from every damaging tick are already known.
        if (f_19797_ == 58 && primaryDodged && !primaryHit) owner.onScytheDodged();
        if (f_19797_ == 64) {
            level.m_6263_(null, getTargetX(), getBladeY(), getTargetZ(), ModSounds.AVELATION_SFX_PROP_FADE.get(), SoundSource.HOSTILE, 0.7F, 1.0F);
            AvelationVfx.revealColumn(level, new Vec3(getTargetX(), getBladeY() - 0.7, getTargetZ()), 2.6, 22, m_19879_() + 11);
            AvelationVfx.radialBurst(level, new Vec3(getTargetX(), getBladeY(), getTargetZ()), 18, 0.28, 0.13F, m_19879_());
        }
        // The entity is removed on tick 68, after the fade effects at 64.
        if (f_19797_ > 67) m_146870_();
    }

    /**
     * Returns null when configure never set ownerUuid, or when the UUID does not resolve to an
     * Avelation; m_8119_ then calls m_146870_.
     */
    @Nullable private Avelation resolveOwner(ServerLevel level) {
        if (ownerUuid == null) return null;
        Entity entity = level.m_8791_(ownerUuid);
        return entity instanceof Avelation avelation ? avelation : null;
    }

    public boolean isOwnedBy(@Nullable Entity entity) { return entity != null && ownerUuid != null && ownerUuid.equals(entity.m_20148_()); }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

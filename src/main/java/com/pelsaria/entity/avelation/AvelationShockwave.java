/*
 * An expanding ground ring that damages each grounded target once as its edge passes. configure
 * stores the owner UUID and syncs style, speed and maximum radius. It also takes the damage and
 * the debug attack slot from BossBalanceController, using the owner's current attack state. The
 * radius grows linearly with f_19797_; once it reaches the maximum, m_8119_ calls m_146870_.
 * Otherwise m_8119_ draws ring particles every third tick and every tick checks targets within a
 * band of the ring edge.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class AvelationShockwave extends Entity {
    /**
     * Style affects only visuals: CHIP reverses the particle rotation, while WHIP uses 10 points,
     * larger stars and a larger impact.
     */
    public static final int CARD = 0;
    public static final int CHIP = 1;
    public static final int WHIP = 2;

    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(AvelationShockwave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAX_RADIUS = SynchedEntityData.m_135353_(AvelationShockwave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(AvelationShockwave.class, EntityDataSerializers.f_135028_);

    @Nullable
    private UUID ownerUuid;
    /**
     * Defaults of 5.0 damage and slot 1 stay in effect until configure runs.
     */
    private float damage = 5.0F;
    private int debugAttackSlot = 1;
    /**
     * UUIDs already attempted. They are added before damage is tried, so a target whose m_6469_
     * returns false is not retried either.
     */
    private final Set<UUID> hit = new HashSet<>();

    public AvelationShockwave(EntityType<? extends AvelationShockwave> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_SPEED, 0.22F);
        f_19804_.m_135372_(DATA_MAX_RADIUS, 8.0F);
        f_19804_.m_135372_(DATA_STYLE, CARD);
    }

    public void configure(Avelation owner, int style, float speed, float maxRadius, float damage) {
        this.ownerUuid = owner.m_20148_();
        f_19804_.m_135381_(DATA_STYLE, style);
        f_19804_.m_135381_(DATA_SPEED, speed);
        f_19804_.m_135381_(DATA_MAX_RADIUS, maxRadius);
        this.damage = BossBalanceController.damage(owner, owner.getAttackState(), damage);
        this.debugAttackSlot = BossBalanceController.attackSlot(owner, owner.getAttackState());
    }

    /**
     * For example, at speed 0.22, tick 10 gives 2.2. With a max of 8, tick 36 gives 7.92 and tick
     * 37 is capped at 8, which triggers removal.
     */
    public float getRadius(float partial) { return Math.min(getMaxRadius(), (f_19797_ + partial) * getSpeed()); }
    public float getSpeed() { return f_19804_.m_135370_(DATA_SPEED); }
    public float getMaxRadius() { return f_19804_.m_135370_(DATA_MAX_RADIUS); }
    public int getStyle() { return f_19804_.m_135370_(DATA_STYLE); }

    @Override
    public boolean m_6783_(double distanceSq) { return true; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) { m_146870_(); return; }
        Avelation owner = resolveOwner(level);
        if (owner == null || !owner.m_6084_()) { m_146870_(); return; }

        float radius = getRadius(0.0F);
        // The removal check uses the unadjusted radius, not the one edited by
        // DebugHitboxController.
        if (radius >= getMaxRadius()) { m_146870_(); return; }

        if (f_19797_ % 3 == 0) {
            int points = getStyle() == WHIP ? 10 : 7;
            // The particle ring rotates 0.19 rad per tick, or −0.24 for CHIP. The entity-id term
            // varies the starting angle between shockwaves.
            double offset = f_19797_ * (getStyle() == CHIP ? -0.24 : 0.19) + m_19879_() * 0.07;
            for (int i = 0; i < points; i++) {
                double a = offset + Math.PI * 2.0 * i / points;
                level.m_8767_(new StarParticleOptions(AvelationVfx.color(i + getStyle() * 2 + f_19797_), getStyle() == WHIP ? 0.13F : 0.105F),
                    m_20185_() + Math.cos(a) * radius, m_20186_() + 0.1, m_20189_() + Math.sin(a) * radius, 1, 0.015, 0.025, 0.015, 0.0);
            }
            if (f_19797_ % 6 == 0) AvelationVfx.suitOrbit(level, m_20182_().m_82520_(0, 0.13, 0), radius, offset, 1);
        }

        DebugHitboxController.State hitboxState = DebugHitboxController.get(owner, debugAttackSlot, DebugHitboxController.sourceKey(this));
        double editedRadius = DebugHitboxController.adjustRadius(radius, hitboxState);
        // The hit band is max(0.34, speed × 1.55) scaled by the hitbox scale: speed 0.22 gives
        // 0.341, while 0.15 falls back to 0.34.
        double band = Math.max(0.34, getSpeed() * 1.55) * hitboxState.scale();
        Vec3 center = DebugHitboxController.adjustCenter(m_20182_(), hitboxState);
        // The query box pads the ring by the band plus 0.35 horizontally and spans from 0.08 below
        // to 0.72 × scale above the centre.
        AABB scan = new AABB(center.f_82479_ - editedRadius - band - 0.35, center.f_82480_ - 0.08, center.f_82481_ - editedRadius - band - 0.35,
            center.f_82479_ + editedRadius + band + 0.35, center.f_82480_ + 0.72 * hitboxState.scale(), center.f_82481_ + editedRadius + band + 0.35);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, scan,
            e -> e.m_6084_() && e != owner && !(e instanceof AvelationClone) && !AvelationEvents.isSummon(e) && owner.m_6779_(e));
        for (LivingEntity target : targets) {
            if (hit.contains(target.m_20148_())) continue;
            double dx = target.m_20185_() - center.f_82479_;
            double dz = target.m_20189_() - center.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Only grounded targets standing on the expanding ring's edge are hit
            if (!target.m_20096_() || Math.abs(dist - editedRadius) > band) continue;
            // The target's box must reach above centre + 0.02 and start no higher than centre +
            // 0.6 × scale.
            if (target.m_20191_().f_82289_ > center.f_82480_ + 0.6 * hitboxState.scale() || target.m_20191_().f_82292_ < center.f_82480_ + 0.02) continue;
            hit.add(target.m_20148_());
            target.f_19802_ = 0;
            if (target.m_6469_(m_269291_().m_269104_(this, owner), damage)) {
                // Overjoyed is applied for 90, and the sound and impact play only when m_6469_
                // returns true.
                OverjoyedManager.apply(target, 90);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.AVELATION_SFX_SHOCKWAVE_HIT.get(), SoundSource.HOSTILE, 0.78F, 1.0F);
                AvelationVfx.impact(level, target.m_20182_().m_82520_(0, 0.18, 0), getStyle() == WHIP ? 1.15 : 0.82, f_19797_ + getStyle(), false);
            }
        }
    }

    @Nullable private Avelation resolveOwner(ServerLevel level) {
        if (ownerUuid == null) return null;
        Entity entity = level.m_8791_(ownerUuid);
        return entity instanceof Avelation avelation ? avelation : null;
    }

    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

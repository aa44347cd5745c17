/** Stand-in for Minecraft's AreaEffectCloud: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Only waits, resizes and expires: unlike Minecraft's cloud it carries no potion, applies no
 * effects to entities in its radius and shows no particles.
 */
public class AreaEffectCloud extends Entity {
    private float radius = 3.0F, radiusPerTick;
    private int duration = 600, waitTime = 20, color = -1;
    @Nullable private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.f_20476_, level);
        this.m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_19712_(float radius) { this.radius = radius; }

    public float m_19743_() { return radius; }

    public void m_19738_(float perTick) { this.radiusPerTick = perTick; }

    public void m_19734_(int duration) { this.duration = duration; }

    public void m_19740_(int waitTime) { this.waitTime = waitTime; }

    public int m_146790_() { return waitTime; }

    public void m_19714_(int color) { this.color = color; }

    public void m_19718_(@Nullable LivingEntity owner) { this.ownerUUID = owner == null ? null : owner.m_20148_(); }

    /** Plain tick: waits, then grows/shrinks by radiusPerTick and ends after its duration or when too small. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration) {
            m_146870_();
            return;
        }
        if (f_19797_ >= waitTime && radiusPerTick != 0.0F) {
            radius += radiusPerTick;
            if (radius < 0.5F) m_146870_();
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_19797_ = tag.m_128451_("Age");
        duration = tag.m_128451_("Duration");
        waitTime = tag.m_128451_("WaitTime");
        radius = tag.m_128457_("Radius");
        radiusPerTick = tag.m_128457_("RadiusPerTick");
        color = tag.m_128451_("Color");
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", f_19797_);
        tag.m_128405_("Duration", duration);
        tag.m_128405_("WaitTime", waitTime);
        tag.m_128350_("Radius", radius);
        tag.m_128350_("RadiusPerTick", radiusPerTick);
        tag.m_128405_("Color", color);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }
}

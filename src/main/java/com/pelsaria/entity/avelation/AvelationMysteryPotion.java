/*
 * Thrown potion whose impact, on the server and with a living owner, spawns a healing or harming
 * cloud at the hit point, tinted with the potion's colour, and fires a level event at that block
 * carrying the colour. The projectile is discarded on every hit, including on clients and when no
 * cloud is made.
 */
package com.pelsaria.entity.avelation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AvelationMysteryPotion extends ThrownPotion {
    /**
     * Passed on to the cloud, where it picks healing over harming.
     */
    private final boolean healing;

    public AvelationMysteryPotion(Level level, LivingEntity owner, boolean healing) {
        super(level, owner);
        this.healing = healing;
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level
                && this.m_19749_() instanceof LivingEntity owner) {
            Vec3 point = result.m_82450_();
            int color = PotionUtils.m_43575_(this.m_7846_());
            AvelationMysteryCloud cloud = new AvelationMysteryCloud(level, point, owner, healing, color);
            level.m_7967_(cloud);
            level.m_46796_(2007, BlockPos.m_274446_(point), color);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_142391_() { return false; }
}

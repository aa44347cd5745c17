/*
 * A SmallFireball subclass that refuses to hit its own shooter or any LunarMob. When the shooter
 * is a Mob that LunarTaming reports as tamed, it also spares that mob's owner and any entity
 * sharing its owner, and all other targets go to the superclass check. It reports false for
 * m_5931_ and m_6060_, shows an Items.f_42686_ stack and trails StarParticleOptions coloured by
 * LunarTier.STELLAR.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.particle.StarParticleOptions;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class StarBolt extends SmallFireball {

    public StarBolt(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (target == m_19749_() || target instanceof LunarMob) {
            return false;
        }
        if (m_19749_() instanceof Mob shooter
                && LunarTaming.isTamed(shooter)
                && (target == LunarTaming.getOwner(shooter) || LunarTaming.sharesOwner(shooter, target))) {
            return false;
        }
        return super.m_5603_(target);
    }

    @Override protected boolean m_5931_() { return false; }
    @Override public boolean m_6060_() { return false; }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(Items.f_42686_);
    }

    @Override
    protected ParticleOptions m_5967_() {
        return new StarParticleOptions(LunarTier.STELLAR.starColor(this.f_19796_), 0.17F);
    }
}

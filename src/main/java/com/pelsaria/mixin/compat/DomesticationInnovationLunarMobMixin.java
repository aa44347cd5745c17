/*
 * Gives each listed entity class the ModifedToBeTameable interface so Domestication Innovation can
 * read and change its taming state. Every method casts the entity to Mob and hands the work to
 * LunarTaming, so the tame flag, owner and stay or wander modes are kept in one place that both
 * the mod's own code and this interface use. Remapping is off, so member names are used exactly as
 * written.
 */
package com.pelsaria.mixin.compat;

import com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable;
import com.pelsaria.entity.LunarTaming;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.EntityGetter;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Registers every Lunar Mob as a Domestication Innovation tameable by
 * implementing its {@code ModifedToBeTameable} hook, delegating to
 * {@link LunarTaming}.
 */
@Mixin(targets = {
        "com.pelsaria.entity.custom.AbstractBorn",
        "com.pelsaria.entity.custom.CelestialAxolotl",
        "com.pelsaria.entity.custom.CelestialCat",
        "com.pelsaria.entity.custom.CelestialEnderman",
        "com.pelsaria.entity.custom.CelestialFox",
        "com.pelsaria.entity.custom.CelestialLlama",
        "com.pelsaria.entity.custom.CelestialPanda",
        "com.pelsaria.entity.custom.CelestialSlime",
        "com.pelsaria.entity.custom.CelestialSpider",
        "com.pelsaria.entity.custom.GalaxyGolem",
        "com.pelsaria.entity.custom.GalaxyPanda",
        "com.pelsaria.entity.custom.GalaxySlime",
        "com.pelsaria.entity.custom.GalaxySpider",
        "com.pelsaria.entity.custom.GalaxySquid",
        "com.pelsaria.entity.custom.GalaxyWolf",
        "com.pelsaria.entity.custom.GalaxyZombie",
        "com.pelsaria.entity.custom.LunarBee",
        "com.pelsaria.entity.custom.LunarBunny",
        "com.pelsaria.entity.custom.LunarCat",
        "com.pelsaria.entity.custom.LunarChicken",
        "com.pelsaria.entity.custom.LunarCow",
        "com.pelsaria.entity.custom.LunarCreeper",
        "com.pelsaria.entity.custom.LunarFox",
        "com.pelsaria.entity.custom.LunarSkeleton",
        "com.pelsaria.entity.custom.LunarSlime",
        "com.pelsaria.entity.custom.LunarSpider",
        "com.pelsaria.entity.custom.StellarAllay",
        "com.pelsaria.entity.custom.StellarBlaze",
        "com.pelsaria.entity.custom.StellarCat",
        "com.pelsaria.entity.custom.StellarPig",
        "com.pelsaria.entity.custom.StellarSlime",
        "com.pelsaria.entity.custom.StellarSquid",
        "com.pelsaria.entity.custom.StellarWolf",
        "com.pelsaria.entity.custom.TwilightSoothsayer" }, remap = false)
public abstract class DomesticationInnovationLunarMobMixin implements ModifedToBeTameable {

    // The cast goes through Object because the mixin class doesn't extend Mob, but at runtime this
    // is the target entity.
    private Mob lunar$self() {
        return (Mob) (Object) this;
    }

    // Forwards to the Mob's own level getter so the interface's getter resolves on these classes.
    public EntityGetter m_9236_() {
        return lunar$self().m_9236_();
    }

    @Override
    public boolean isTame() {
        // Reads the tame flag from LunarTaming rather than any state the entity might keep for DI.
        return LunarTaming.isTamed(lunar$self());
    }

    public void setTame(boolean flag) {
        LunarTaming.setTamed(lunar$self(), flag);
    }

    @Override
    @Nullable
    public UUID getTameOwnerUUID() {
        return LunarTaming.getOwnerUUID(lunar$self());
    }

    // A null uuid is passed on to LunarTaming unchanged.
    public void setTameOwnerUUID(@Nullable UUID uuid) {
        LunarTaming.setOwnerUUID(lunar$self(), uuid);
    }

    @Nullable
    public LivingEntity getTameOwner() {
        // Owner lookup is left to LunarTaming, so a null result is possible when no owner is set
        // or loaded.
        return LunarTaming.getOwner(lunar$self());
    }

    public boolean isStayingStill() {
        return LunarTaming.isStaying(lunar$self());
    }

    /** Tamed and neither staying nor wandering. */
    public boolean isFollowingOwner() {
        Mob self = lunar$self();
        return LunarTaming.isTamed(self) && !LunarTaming.isStaying(self) && !LunarTaming.isWandering(self);
    }

    // Whether a pet may attack a target is decided entirely by LunarTaming, given this mob and the
    // target.
    public boolean isValidAttackTarget(LivingEntity target) {
        return LunarTaming.isValidPetAttackTarget(lunar$self(), target);
    }
}

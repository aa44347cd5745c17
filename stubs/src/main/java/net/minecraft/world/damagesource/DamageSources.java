/** Stand-in for Minecraft's DamageSources: only what this mod uses, plain behaviour. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Built with no registry access, unlike Minecraft's, which is constructed from a RegistryAccess
 * and resolves each damage type there; here each source just holds a key.
 */
public class DamageSources {
    private static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name)); }

    private final DamageSource generic = new DamageSource(key("generic"), null, null);
    private final DamageSource magic = new DamageSource(key("magic"), null, null);
    private final DamageSource genericKill = new DamageSource(key("generic_kill"), null, null);

    public DamageSource m_269264_() { return generic; }

    public DamageSource m_269425_() { return magic; }

    public DamageSource m_287172_() { return genericKill; }

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) { return new DamageSource(key("indirect_magic"), direct, causing); }

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(key("mob_attack"), mob, mob); }

    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268464_, player, player); }

    public DamageSource m_269299_(Entity fireball, @Nullable Entity owner) { return new DamageSource(key(owner == null ? "unattributed_fireball" : "fireball"), fireball, owner); }

    public DamageSource m_269390_(Entity thrown, @Nullable Entity owner) { return new DamageSource(key("thrown"), thrown, owner); }
}

/** Stand-in for Minecraft's DamageSource: only what this mod uses, plain behaviour. */
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Takes a ResourceKey where Minecraft takes a Holder<DamageType>, and answers tag checks from the
 * fixed TAGS sets rather than data-pack tags, so only the listed types count as tagged.
 */
public class DamageSource {
    /** Tag membership by damage type id path (tags of the stand-in's damage types). */
    private static final Map<TagKey<DamageType>, Set<String>> TAGS = Map.of(
            DamageTypeTags.f_268738_, Set.of("generic_kill", "out_of_world"),
            DamageTypeTags.f_268490_, Set.of("magic", "indirect_magic", "generic_kill", "out_of_world", "drown"),
            DamageTypeTags.f_268630_, Set.of("generic_kill", "out_of_world"),
            DamageTypeTags.f_268437_, Set.of("generic_kill", "out_of_world"),
            DamageTypeTags.f_268745_, Set.of("fireball"));

    private final ResourceKey<DamageType> key;
    @Nullable private final Entity causing;
    @Nullable private final Entity direct;

    public DamageSource(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        this.key = key;
        this.direct = direct;
        this.causing = causing;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) { return this.key.equals(key); }

    public boolean m_269533_(TagKey<DamageType> tag) {
        Set<String> members = TAGS.get(tag);
        return members != null && members.contains(key.m_135782_().m_135815_());
    }

    @Nullable public Entity m_7639_() { return causing; }

    @Nullable public Entity m_7640_() { return direct; }

    /** Host side: sources that ignore invulnerability and armour. */
    public boolean hostBypassesInvulnerability() { return m_269533_(DamageTypeTags.f_268738_); }

    public boolean hostBypassesArmor() { return m_269533_(DamageTypeTags.f_268490_); }

    @Override
    public String toString() { return "DamageSource (" + key.m_135782_() + ")"; }
}

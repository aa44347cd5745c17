/** Stand-in for Minecraft's MobEffects: only what this mod uses, plain behaviour. */
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81) { }
            .m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19599_ = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217) { }
            .m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19601_ = register("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, false));
    public static final MobEffect f_19602_ = register("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0x430A09, true));
    public static final MobEffect f_19605_ = register("regeneration", new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23) { });
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48) { }
            .m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19614_ = register("poison", new Periodic(MobEffectCategory.HARMFUL, 0x4E9331, 25));
    public static final MobEffect f_19615_ = register("wither", new Periodic(MobEffectCategory.HARMFUL, 0x352A27, 40));
    public static final MobEffect f_19617_ = register("absorption", new Absorption());
    public static final MobEffect f_19620_ = register("levitation", new Periodic(MobEffectCategory.HARMFUL, 0xCEFFFF, 1));

    // Effects only the vanilla potions carry (the mod names none of them); plain, no attribute changes.
    static {
        // None of these get attribute modifiers here, whereas Minecraft's speed and strength raise
        // movement speed and attack damage.
        for (Object[] e : new Object[][]{{"night_vision", 0x1F1FA1}, {"invisibility", 0x7F8392}, {"jump_boost", 0x22FF4C},
                {"fire_resistance", 0xE49A3A}, {"speed", 0x7CAFC6}, {"resistance", 0x99453A}, {"water_breathing", 0x2E5299},
                {"strength", 0x932423}, {"luck", 0x339900}, {"slow_falling", 0xFFEFD1}})
            register((String) e[0], new MobEffect(MobEffectCategory.BENEFICIAL, (Integer) e[1]) { });
    }

    private static MobEffect register(String name, MobEffect effect) {
        return BuiltInRegistries.f_256974_.hostRegister(new ResourceLocation("minecraft", name), effect);
    }

    /** Heal / harm: 4 << amplifier health, applied once. */
    private static final class Instant extends MobEffect {
        private final boolean harm;

        Instant(MobEffectCategory category, int color, boolean harm) {
            super(category, color);
            this.harm = harm;
        }

        @Override public boolean m_8093_() { return true; }

        @Override public boolean m_6584_(int duration, int amplifier) { return duration >= 1; }

        /**
         * Undead are not special-cased here or below; Minecraft inverts instant health and instant
         * damage for them, so healing hurts and harm heals.
         */
        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            if (harm) entity.m_6469_(entity.m_269291_().m_269425_(), 6 << amplifier);
            else entity.m_5634_(Math.max(4 << amplifier, 0));
        }

        @Override public void m_19461_(Entity source, Entity indirect, LivingEntity target, int amplifier, double strength) {
            if (harm) {
                int dmg = (int) (strength * (6 << amplifier) + 0.5);
                target.m_6469_(source == null ? target.m_269291_().m_269425_() : target.m_269291_().m_269104_(source, indirect), dmg);
            } else {
                target.m_5634_((float) (int) (strength * (4 << amplifier) + 0.5));
            }
        }
    }

    /** Regeneration, poison, wither, levitation: act every (interval >> amplifier) ticks. */
    private static final class Periodic extends MobEffect {
        private final int interval;

        Periodic(MobEffectCategory category, int color, int interval) {
            super(category, color);
            this.interval = interval;
        }

        @Override public boolean m_6584_(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            if (this == f_19605_) {
                if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
            } else if (this == f_19614_) {
                if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
            } else if (this == f_19615_) {
                // Wither hurts through the magic source here; Minecraft uses its own wither damage
                // source.
                entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
            } else if (this == f_19620_) {
                // Levitation lift runs as an effect tick here; Minecraft applies the same formula
                // inside the entity's movement step.
                net.minecraft.world.phys.Vec3 m = entity.m_20184_();
                entity.m_20334_(m.f_82479_, m.f_82480_ + (0.05 * (amplifier + 1) - m.f_82480_) * 0.2, m.f_82481_);
            }
        }
    }

    /** Absorption: 4 per level while active. */
    private static final class Absorption extends MobEffect {
        Absorption() {
            super(MobEffectCategory.BENEFICIAL, 0x2552A5);
        }

        @Override public void m_6385_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
            entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
        }

        @Override public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
            entity.m_7911_(Math.max(0.0F, entity.m_6103_() - 4 * (amplifier + 1)));
        }
    }
}

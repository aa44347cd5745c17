/** Stand-in for Minecraft's PotionUtils: only what this mod uses, plain behaviour. */
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** The potion id lives in the stack tag under "Potion", extra effects under "CustomPotionEffects". */
public class PotionUtils {
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation key = BuiltInRegistries.f_256980_.m_7981_(potion);
        if (key == null) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", key.toString());
        return stack;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_("CustomPotionEffects", 10);
        for (MobEffectInstance effect : effects) list.add(effect.m_19555_(new CompoundTag()));
        tag.m_128365_("CustomPotionEffects", list);
        return stack;
    }

    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("Potion", 8)) return Potions.f_43598_;
        Potion potion = BuiltInRegistries.f_256980_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Potion")));
        return potion == null ? Potions.f_43598_ : potion;
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("CustomPotionEffects", 9)) {
            ListTag list = tag.m_128437_("CustomPotionEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (effect != null) out.add(effect);
            }
        }
        return out;
    }

    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>(m_43579_(stack).m_43488_());
        out.addAll(m_43571_(stack));
        return out;
    }

    /** A custom colour if set, else the plain average of the effects' colours (water blue without effects). */
    public static int m_43575_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("CustomPotionColor", 99)) return tag.m_128451_("CustomPotionColor");
        // A stack without a custom colour gets the effects' average even for the effect-less
        // potion f_43598_, unlike Minecraft, which gives that potion a fixed colour of its own.
        return m_43564_(m_43547_(stack));
    }

    /**
     * Each effect counts once here, unlike Minecraft, which weights each colour by amplifier plus
     * one and skips effects without visible particles.
     */
    public static int m_43564_(Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return 0x385DC6;
        int r = 0, g = 0, b = 0;
        for (MobEffectInstance e : effects) {
            int c = e.m_19544_().m_19484_();
            r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255;
        }
        int n = effects.size();
        return (r / n) << 16 | (g / n) << 8 | (b / n);
    }
}

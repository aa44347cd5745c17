/*
 * Carries one float scale for the particle type BRIGHT_AURORA_RING and supplies every form it
 * travels in: a codec with a "scale" field, a reader for command text, and a matching network
 * write and read of one float.
 */
package com.pelsaria.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Particle options carrying only a scale value for the bright aurora ring particle.
 */
public final class BrightGlowParticleOptions implements ParticleOptions {

    public static final Codec<BrightGlowParticleOptions> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale)
    ).apply(inst, BrightGlowParticleOptions::new));

    public static final ParticleOptions.Deserializer<BrightGlowParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public BrightGlowParticleOptions m_5739_(ParticleType<BrightGlowParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            // Command text has the form type id, one space, then the float, and expect throws
            // CommandSyntaxException when the space is missing.
            reader.expect(' ');
            return new BrightGlowParticleOptions(reader.readFloat());
        }

        @Override
        public BrightGlowParticleOptions m_6507_(ParticleType<BrightGlowParticleOptions> type, FriendlyByteBuf buf) {
            // Reads exactly the single float that m_7711_ writes, so the two must change together.
            return new BrightGlowParticleOptions(buf.readFloat());
        }
    };

    private final float scale;

    public BrightGlowParticleOptions(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public ParticleType<BrightGlowParticleOptions> m_6012_() {
        return ModParticles.BRIGHT_AURORA_RING.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(this.scale);
    }

    @Override
    public String m_5942_() {
        // Prints the type's registry key followed by the scale rounded to two decimals under
        // Locale.ROOT, so 1.5 becomes "1.50" in every locale, and digits past the second decimal
        // are lost.
        return String.format(Locale.ROOT, "%s %.2f", BuiltInRegistries.f_257034_.m_7981_(this.m_6012_()), this.scale);
    }
}

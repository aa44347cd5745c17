/*
 * Holds the colour and size of the aura glow particle and converts them among three forms: the
 * codec's named fields, the four-float buffer layout that m_7711_ writes and m_6507_ reads, and
 * the text that m_5739_ parses and m_5942_ produces. Each form orders the values red, green, blue,
 * then scale. m_6012_ ties every instance to ModParticles.AURA_GLOW.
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
import net.minecraft.util.ExtraCodecs;

import org.joml.Vector3f;

/**
 * Particle options carrying an RGB colour (0..1) and a scale for the aura glow particle.
 */
public final class GlowParticleOptions implements ParticleOptions {

    /**
     * The codec, the buffer deserializer and m_7711_ must stay in step: colour as three floats,
     * then the scale.
     */
    public static final Codec<GlowParticleOptions> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ExtraCodecs.f_252432_.fieldOf("color").forGetter(o -> o.color),
            Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale)
    ).apply(inst, GlowParticleOptions::new));

    public static final ParticleOptions.Deserializer<GlowParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public GlowParticleOptions m_5739_(ParticleType<GlowParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            // Text form is four space-separated floats: red, green, blue, scale.
            reader.expect(' ');
            // Each expect(' ') comes before its number, so the reader must stand just past the
            // type id. Input " 1.0 0.5 0.2 0.8" gives colour (1.0, 0.5, 0.2) and scale 0.8. A
            // missing space or a non-number throws CommandSyntaxException.
            float r = reader.readFloat();
            reader.expect(' ');
            float g = reader.readFloat();
            reader.expect(' ');
            float b = reader.readFloat();
            reader.expect(' ');
            return new GlowParticleOptions(new Vector3f(r, g, b), reader.readFloat());
        }

        @Override
        public GlowParticleOptions m_6507_(ParticleType<GlowParticleOptions> type, FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the four readFloat calls take red, green,
            // blue and scale in the same order m_7711_ writes them.
            return new GlowParticleOptions(new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat());
        }
    };

    /**
     * The vector is stored as passed, not copied, and getColor returns this same mutable Vector3f.
     * A change made through either reference shows up in later buffer writes and text output.
     */
    private final Vector3f color;
    private final float scale;

    public GlowParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f getColor() {
        return this.color;
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public ParticleType<GlowParticleOptions> m_6012_() {
        return ModParticles.AURA_GLOW.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // Exactly four floats are written with no prefix, so a reader cannot detect a mismatch. A
        // float added here must be read back at the same position in m_6507_.
        buf.writeFloat(this.color.x());
        buf.writeFloat(this.color.y());
        buf.writeFloat(this.color.z());
        buf.writeFloat(this.scale);
    }

    /**
     * Each value is printed with two decimals, so precision is lost: a channel of 0.123 prints as
     * 0.12. The text after the id has the space-separated shape that m_5739_ reads.
     */
    @Override
    public String m_5942_() {
        // Locale.ROOT keeps '.' as the decimal separator under any default locale.
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", BuiltInRegistries.f_257034_.m_7981_(this.m_6012_()),
                this.color.x(), this.color.y(), this.color.z(), this.scale);
    }
}

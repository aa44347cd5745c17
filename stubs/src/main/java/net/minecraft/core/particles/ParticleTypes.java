/** Stand-in for Minecraft's ParticleTypes: only what this mod uses, plain behaviour. */
package net.minecraft.core.particles;

import com.google.gson.JsonElement;
import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types the mod names, registered under minecraft:<field name>. */
public class ParticleTypes {
    /**
     * Each id path is the field name itself, not the particle name Minecraft registers.
     */
    public static final SimpleParticleType f_123747_ = simple("f_123747_");
    public static final SimpleParticleType f_123810_ = simple("f_123810_");
    public static final SimpleParticleType f_123809_ = simple("f_123809_");
    public static final SimpleParticleType f_123750_ = simple("f_123750_");
    public static final SimpleParticleType f_123796_ = simple("f_123796_");
    public static final SimpleParticleType f_235902_ = simple("f_235902_");
    public static final SimpleParticleType f_123813_ = simple("f_123813_");
    public static final SimpleParticleType f_123789_ = simple("f_123789_");
    public static final SimpleParticleType f_123815_ = simple("f_123815_");
    public static final SimpleParticleType f_123812_ = simple("f_123812_");
    public static final SimpleParticleType f_123799_ = simple("f_123799_");
    public static final SimpleParticleType f_123759_ = simple("f_123759_");
    public static final SimpleParticleType f_123755_ = simple("f_123755_");
    public static final SimpleParticleType f_123745_ = simple("f_123745_");
    public static final SimpleParticleType f_235898_ = simple("f_235898_");
    public static final SimpleParticleType f_175830_ = simple("f_175830_");
    public static final SimpleParticleType f_175827_ = simple("f_175827_");
    public static final SimpleParticleType f_123798_ = simple("f_123798_");
    public static final SimpleParticleType f_123766_ = simple("f_123766_");
    public static final SimpleParticleType f_123762_ = simple("f_123762_");
    public static final SimpleParticleType f_123760_ = simple("f_123760_");
    public static final SimpleParticleType f_123748_ = simple("f_123748_");
    public static final SimpleParticleType f_123744_ = simple("f_123744_");
    /**
     * Has a null deserializer and a codec that throws, unlike Minecraft, where this type reads
     * text, network and codec forms.
     */
    public static final ParticleType<BlockParticleOption> f_123794_ = typed("f_123794_", null);
    public static final ParticleType<DustParticleOptions> f_123811_ = typed("f_123811_", new ParticleOptions.Deserializer<>() {
        @Override public DustParticleOptions m_5739_(ParticleType<DustParticleOptions> type, StringReader reader) {
            // Throws, whereas Minecraft parses the colour and scale from the command text.
            throw new UnsupportedOperationException("dust text form is not read by the stand-in");
        }
        @Override public DustParticleOptions m_6507_(ParticleType<DustParticleOptions> type, FriendlyByteBuf buf) {
            return new DustParticleOptions(new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat());
        }
    });

    private static SimpleParticleType simple(String name) {
        return BuiltInRegistries.f_257034_.hostRegister(new ResourceLocation("minecraft", name), new SimpleParticleType(false));
    }

    private static <T extends ParticleOptions> ParticleType<T> typed(String name, ParticleOptions.Deserializer<T> deserializer) {
        ParticleType<T> type = new ParticleType<>(false, deserializer) {
            private final Codec<T> codec = new Codec<>() {
                // Both directions throw, where Minecraft's typed particles have working codecs.
                @Override public JsonElement hostEncode(T value) { throw new UnsupportedOperationException(name + " has no codec in the stand-in"); }
                @Override public T hostDecode(JsonElement json) { throw new UnsupportedOperationException(name + " has no codec in the stand-in"); }
            };
            @Override public Codec<T> m_7652_() { return codec; }
        };
        return BuiltInRegistries.f_257034_.hostRegister(new ResourceLocation("minecraft", name), type);
    }
}

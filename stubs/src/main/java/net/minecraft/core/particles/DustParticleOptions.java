/** Stand-in for Minecraft's DustParticleOptions: only what this mod uses, plain behaviour. */
package net.minecraft.core.particles;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(4.0F, scale)); }


    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.writeFloat(color.x()); buf.writeFloat(color.y()); buf.writeFloat(color.z()); buf.writeFloat(scale); }
    @Override public String m_5942_() {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", BuiltInRegistries.f_257034_.m_7981_(m_6012_()), color.x(), color.y(), color.z(), scale);
    }
}

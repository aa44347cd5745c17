/** Stand-in for Minecraft's ParticleEngine: only what this mod uses, plain behaviour. */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Particle type -> provider; makes particles for the client level and ticks them until they die. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public void m_107342_(ClientLevel level) { this.level = level; particles.clear(); }

    public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.m_107419_(new HostSpriteSet(BuiltInRegistries.f_257034_.m_7981_(type))));
    }

    public Map<ParticleType<?>, ParticleProvider<?>> hostProviders() { return providers; }
    public List<Particle> hostParticles() { return particles; }

    /** Makes the particle through the type's provider and adds it; null when no provider is registered. */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (provider == null || level == null) return null;
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    /**
     * The particle joins the list at once, where Minecraft queues it until the next tick.
     */
    public void m_107344_(Particle particle) { particles.add(particle); }

    /**
     * There is no cap on how many particles of a render type are kept, unlike Minecraft.
     */
    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) m_107393_(p);
        particles.removeIf(p -> !p.m_107276_());
    }

    /**
     * A failing tick throws straight out, where Minecraft wraps it in a crash report.
     */
    private void m_107393_(Particle particle) { particle.m_5989_(); }


    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** One sprite named after the particle type (no atlas is loaded). */
    private static final class HostSpriteSet implements SpriteSet {
        private final TextureAtlasSprite sprite;
        HostSpriteSet(ResourceLocation name) { this.sprite = new TextureAtlasSprite(name); }
        @Override public TextureAtlasSprite m_5819_(int age, int lifetime) { return sprite; }
        @Override public TextureAtlasSprite m_213979_(RandomSource random) { return sprite; }
    }
}

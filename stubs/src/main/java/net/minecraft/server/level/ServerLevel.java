/** Stand-in for Minecraft's ServerLevel: only what this mod uses, plain behaviour. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerLevel m_6018_() { return this; }

    @Override public List<ServerPlayer> m_6907_() { return Collections.unmodifiableList(players); }

    /** Stand-in only: adds the player like a joining player (EntityJoinLevelEvent included). */
    public boolean hostAddPlayer(ServerPlayer player) { return m_7967_(player); }

    @Override protected void hostOnAdded(Entity entity) { if (entity instanceof ServerPlayer p) players.add(p); }

    @Override protected void hostOnRemoved(Entity entity) { players.remove(entity); }

    @Nullable public Entity m_8791_(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.m_213877_() ? null : e;
    }

    public Iterable<Entity> m_8583_() { return hostEntities(); }

    /** Adds the entity and its passengers unless one of their UUIDs is already in the level. */
    public boolean m_8860_(Entity entity) {
        if (entitiesByUuid.containsKey(entity.m_20148_())) return false;
        for (Entity e : entity.m_20197_()) if (entitiesByUuid.containsKey(e.m_20148_())) return false;
        if (!m_7967_(entity)) return false;
        for (Entity passenger : entity.m_20197_()) m_7967_(passenger);
        return true;
    }

    public void m_8615_(long dayTime) { hostSetDayTime(dayTime); }

    /** Nothing is drawn; answers how many players are near enough to have seen it (32 blocks). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : players) if (p.m_20275_(x, y, z) < 32.0 * 32.0) seen++;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        if (seen > 0 && client != null && client.f_91073_ != null) client.f_91073_.hostServerParticles(particle, x, y, z, count, dx, dy, dz, speed);
        return seen;
    }

    /** Posts Forge's event, then the booted client hears the sound when its player is in range (16 blocks, farther when louder) and did not make it. */
    @Override
    public void m_6263_(@Nullable net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        super.m_6263_(player, x, y, z, sound, source, volume, pitch);
        ServerPlayer listener = net.minecraftforge.network.simple.SimpleChannel.hostClientPlayer;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        if (sound == null || listener == null || listener == player || !players.contains(listener) || client == null || client.f_91073_ == null) return;
        double range = 16.0 * Math.max(1.0F, volume);
        if (listener.m_20275_(x, y, z) < range * range) client.f_91073_.m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}

/** Stand-in for Minecraft's ClientLevel: only what this mod uses, plain behaviour. */
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

/**
 * The client's copy of the world: mirrors the server level's entities as client instances of the
 * same type (same id and UUID), copying position, rotation, motion and synched data each tick.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension, long seed) {
        super(dimension, true, seed);
        this.minecraft = minecraft;
    }

    @Override public List<AbstractClientPlayer> m_6907_() { return players; }

    @Override protected void hostOnAdded(Entity entity) { if (entity instanceof AbstractClientPlayer p) players.add(p); }

    @Override protected void hostOnRemoved(Entity entity) { players.remove(entity); }

    public Iterable<Entity> m_104735_() { return hostEntities(); }


    /** Host start: joins the server player's level as the client (see Minecraft.hostJoin). */
    public static ClientLevel hostBoot(Minecraft minecraft, ServerLevel server, net.minecraft.server.level.ServerPlayer player) {
        return minecraft.hostJoin(server, player);
    }

    /** One client tick: mirror the server level, tick the client entities and particles, then the rest of the client. */
    public void hostSyncFrom(ServerLevel server) {
        hostMirrorFrom(server);
        for (Entity mirror : new ArrayList<>(hostEntities())) if (!mirror.m_213877_()) mirror.m_8119_();
        hostDropRemoved();
        minecraft.f_91061_.m_107388_();
        minecraft.hostTickRest();
    }

    /** Mirrors the server level once: adds new entities, copies state, removes the gone ones. */
    public void hostMirrorFrom(ServerLevel server) {
        hostSetGameTime(server.m_46467_());
        hostSetDayTime(server.m_46468_());
        Set<Integer> seen = new HashSet<>();
        for (Entity source : new ArrayList<>(server.hostEntities())) {
            if (source.m_213877_()) continue;
            seen.add(source.m_19879_());
            Entity mirror = m_6815_(source.m_19879_());
            if (mirror == null) {
                mirror = hostMirror(source);
                if (mirror == null) continue;
            }
            hostCopy(source, mirror);
        }
        for (Entity mirror : new ArrayList<>(hostEntities())) {
            if (!seen.contains(mirror.m_19879_()) && mirror != minecraft.f_91074_) mirror.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        hostDropRemoved();
    }

    private Entity hostMirror(Entity source) {
        Entity mirror;
        if (source instanceof Player && minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(source.m_20148_())) {
            mirror = minecraft.f_91074_;
        } else if (source instanceof Player) {
            return null;
        } else {
            mirror = source.m_6095_().m_20615_(this);
            if (mirror == null) return null;
        }
        mirror.m_20234_(source.m_19879_());
        mirror.m_20084_(source.m_20148_());
        mirror.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
        mirror.m_20088_().hostCopyFrom(source.m_20088_());
        if (source instanceof IEntityAdditionalSpawnData out && mirror instanceof IEntityAdditionalSpawnData in) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            out.writeSpawnData(buf);
            in.readSpawnData(buf);
        }
        return m_7967_(mirror) ? mirror : null;
    }

    private static void hostCopy(Entity source, Entity mirror) {
        mirror.f_19854_ = mirror.m_20185_(); mirror.f_19855_ = mirror.m_20186_(); mirror.f_19856_ = mirror.m_20189_();
        mirror.f_19859_ = mirror.m_146908_(); mirror.f_19860_ = mirror.m_146909_();
        mirror.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
        mirror.m_146922_(source.m_146908_());
        mirror.m_146926_(source.m_146909_());
        mirror.m_20256_(source.m_20184_());
        if (source instanceof LivingEntity from && mirror instanceof LivingEntity to) {
            to.m_5616_(from.m_6080_());
            to.m_5618_(from.f_20883_);
        }
        // slot updates: the own player's inventory and selected slot, other mobs' equipment
        if (source instanceof Player from && mirror instanceof Player to) {
            to.m_150109_().f_35977_ = from.m_150109_().f_35977_;
            for (int i = 0; i < from.m_150109_().m_6643_(); i++)
                if (!hostSame(from.m_150109_().m_8020_(i), to.m_150109_().m_8020_(i))) to.m_150109_().m_6836_(i, from.m_150109_().m_8020_(i).m_41777_());
        } else if (source instanceof LivingEntity from && mirror instanceof LivingEntity to) {
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values())
                if (!hostSame(from.m_6844_(slot), to.m_6844_(slot))) to.m_8061_(slot, from.m_6844_(slot).m_41777_());
        }
        mirror.m_20088_().hostCopyFrom(source.m_20088_());
    }

    private static boolean hostSame(net.minecraft.world.item.ItemStack a, net.minecraft.world.item.ItemStack b) {
        return net.minecraft.world.item.ItemStack.m_150942_(a, b) && a.m_41613_() == b.m_41613_();
    }

    /** The client's own particles: made by the type's registered provider. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        minecraft.f_91061_.m_107370_(particle, x, y, z, xd, yd, zd);
    }

    /**
     * Host: particles the server sent to this client. Count 0 makes one particle moving by the
     * deltas times speed; otherwise count particles spread by the deltas (gaussian) with random
     * motion scaled by speed.
     */
    public void hostServerParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (count == 0) { m_7106_(particle, x, y, z, dx * speed, dy * speed, dz * speed); return; }
        for (int i = 0; i < count; i++) {
            m_7106_(particle, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy, z + f_46441_.m_188583_() * dz,
                    f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
        }
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }
}

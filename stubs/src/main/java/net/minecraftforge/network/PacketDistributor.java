/** Stand-in for Forge's PacketDistributor: only what this mod uses, plain behaviour. */
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    /** Whether a message sent with this argument reaches the given player's client. */
    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((p, to) -> p == to);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((tp, to) -> {
        if (tp.excluded == to || to.m_9236_().m_46472_() != tp.dim) return false;
        double dx = tp.x - to.m_20185_(), dy = tp.y - to.m_20186_(), dz = tp.z - to.m_20189_();
        return dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2;
    });
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((v, to) -> true);
    /** Tracking is plain here: every other player in the entity's level tracks it. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((e, to) -> e != to && e.m_9236_() == to.m_9236_());

    /**
     * Calls the supplier at once, while Forge's target calls it only when a message is sent.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input.get()); }

    public PacketTarget noArg() { return new PacketTarget(this, null); }

    public static final class PacketTarget {
        private final PacketDistributor<Object> distributor;
        private final Object arg;

        @SuppressWarnings("unchecked")
        private PacketTarget(PacketDistributor<?> distributor, Object arg) {
            this.distributor = (PacketDistributor<Object>) distributor;
            this.arg = arg;
        }

        /** Whether the message reaches the client of this server player. */
        public boolean hostReaches(ServerPlayer player) { return player != null && distributor.reaches.test(arg, player); }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) { this(null, x, y, z, r2, dim); }
    }
}

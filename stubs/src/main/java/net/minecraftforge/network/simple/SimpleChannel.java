/** Stand-in for Forge's SimpleChannel: only what this mod uses, plain behaviour. */
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Loopback over one integrated server/client pair: a message is encoded into a FriendlyByteBuf,
 * decoded again and handled on the other side.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /** Set by the host: the server player whose client is booted (null with no client). */
    public static ServerPlayer hostClientPlayer;
    /** Set by the host: the server player that sends client-to-server messages. */
    public static ServerPlayer hostServerPlayer;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byId = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index) || byClass.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message " + index + " / " + messageType.getName() + " on " + name);
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byId.put(index, m);
        byClass.put(messageType, m);
    }

    public <M> void sendToServer(M message) {
        if (hostServerPlayer == null) throw new IllegalStateException("No server player to receive " + message);
        handle(encode(message), NetworkDirection.PLAY_TO_SERVER, hostServerPlayer);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buf = encode(message); // encoded even when no client listens
        if (target.hostReaches(hostClientPlayer)) handle(buf, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(m.id());
        m.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) byId.get(buf.readInt());
        M decoded = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(decoded, () -> context);
    }

    /** The registered message classes, by id. */
    public Map<Integer, Class<?>> hostMessages() {
        Map<Integer, Class<?>> out = new LinkedHashMap<>();
        byId.forEach((id, m) -> out.put(id, m.type()));
        return out;
    }
}

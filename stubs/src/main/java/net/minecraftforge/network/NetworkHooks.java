/** Stand-in for Forge's NetworkHooks: only what this mod uses, plain behaviour. */
package net.minecraftforge.network;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
    /** The client side of a menu opened by openScreen: type, window id, extra data, title. */
    public interface ClientMenuOpener {
        void open(MenuType<?> type, int windowId, FriendlyByteBuf extraData, Component title);
    }

    /** Set by the host when a client is booted. */
    public static ClientMenuOpener hostClientMenuOpener;

    /** Spawn packet of an entity: carries its additional spawn data to the client copy. */
    public static final class SpawnEntityPacket implements Packet<ClientGamePacketListener> {
        private final Entity entity;
        private final ByteBuf spawnData;

        SpawnEntityPacket(Entity entity) {
            this.entity = entity;
            spawnData = entity instanceof IEntityAdditionalSpawnData ? Unpooled.buffer() : null;
            if (spawnData != null) ((IEntityAdditionalSpawnData) entity).writeSpawnData(new FriendlyByteBuf(spawnData));
        }

        public Entity getEntity() { return entity; }

        /** Reads the carried spawn data into the client copy of the entity. */
        public void hostApply(Entity clientCopy) {
            if (spawnData != null && clientCopy instanceof IEntityAdditionalSpawnData data)
                data.readSpawnData(new FriendlyByteBuf(spawnData.copy()));
        }
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntityPacket(entity);
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> {});
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        OptionalInt windowId = player.m_5893_(containerSupplier);
        if (windowId.isEmpty()) return;
        AbstractContainerMenu menu = player.f_36096_;
        if (hostClientMenuOpener != null && SimpleChannel.hostClientPlayer == player)
            hostClientMenuOpener.open(menu.m_6772_(), windowId.getAsInt(), extraData, containerSupplier.m_5446_());
    }
}

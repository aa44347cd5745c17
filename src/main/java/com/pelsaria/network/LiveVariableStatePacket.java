/*
 * Snapshots every live variable defined for an entity, with its current value and whether it is
 * overridden, and delivers the list to LiveVariableClientState on the client. The three arrays are
 * parallel and follow the order returned by LiveVariableController.definitions.
 */
package com.pelsaria.network;

import com.pelsaria.client.debug.LiveVariableClientState;
import com.pelsaria.debug.LiveVariableController;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * ids, values and overridden must share one length, since encode writes only ids.length and reads
 * the other two arrays by the same index.
 */
public record LiveVariableStatePacket(int entityId, String[] ids, float[] values, boolean[] overridden) {
    public static LiveVariableStatePacket from(LivingEntity entity) {
        List<LiveVariableController.Variable> definitions = LiveVariableController.definitions(entity);
        String[] ids = new String[definitions.size()];
        float[] values = new float[definitions.size()];
        boolean[] overridden = new boolean[definitions.size()];
        for (int i = 0; i < definitions.size(); i++) {
            ids[i] = definitions.get(i).id();
            // The value and the override flag are looked up by id string rather than through the
            // definition object.
            values[i] = LiveVariableController.get(entity, ids[i]);
            overridden[i] = LiveVariableController.overridden(entity, ids[i]);
        }
        return new LiveVariableStatePacket(entity.m_19879_(), ids, values, overridden);
    }

    public static void encode(LiveVariableStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.ids.length);
        // Entries are interleaved: for two variables the wire carries the entity id and 2, then an
        // id, float and boolean for the first variable, then the same for the second.
        for (int i = 0; i < packet.ids.length; i++) {
            buf.m_130072_(packet.ids[i], 96);
            buf.writeFloat(packet.values[i]);
            buf.writeBoolean(packet.overridden[i]);
        }
    }

    public static LiveVariableStatePacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        // A zero count gives three empty arrays.
        int count = buf.m_130242_();
        String[] ids = new String[count];
        float[] values = new float[count];
        boolean[] overridden = new boolean[count];
        for (int i = 0; i < count; i++) {
            ids[i] = buf.m_130136_(96);
            values[i] = buf.readFloat();
            overridden[i] = buf.readBoolean();
        }
        return new LiveVariableStatePacket(entityId, ids, values, overridden);
    }

    public static void handle(LiveVariableStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The snapshot is applied on the main thread through enqueueWork.
        context.enqueueWork(() -> LiveVariableClientState.accept(packet));
        context.setPacketHandled(true);
    }
}

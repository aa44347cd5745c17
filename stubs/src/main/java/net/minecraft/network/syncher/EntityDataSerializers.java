/** Stand-in for Minecraft's EntityDataSerializers: only what this mod uses, plain behaviour. */
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/** Values are immutable, so the stand-in copies them across as they are. */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() {};
}

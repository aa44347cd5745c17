/** Stand-in for Minecraft's TamableAnimal: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private static final EntityDataAccessor<Boolean> DATA_TAME = SynchedEntityData.m_135353_(TamableAnimal.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.m_135353_(TamableAnimal.class, EntityDataSerializers.f_135041_);
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TAME, false);
        this.f_19804_.m_135372_(DATA_OWNERUUID_ID, Optional.empty());
    }

    @Nullable
    @Override
    public UUID m_21805_() { return this.f_19804_.m_135370_(DATA_OWNERUUID_ID).orElse(null); }

    public void m_21816_(@Nullable UUID owner) { this.f_19804_.m_135381_(DATA_OWNERUUID_ID, Optional.ofNullable(owner)); }

    public boolean m_21824_() { return this.f_19804_.m_135370_(DATA_TAME); }

    public void m_7105_(boolean tame) { this.f_19804_.m_135381_(DATA_TAME, tame); }

    public boolean m_21827_() { return orderedToSit; }

    public void m_21839_(boolean sit) { orderedToSit = sit; }

    @Override
    public boolean m_7307_(Entity other) {
        if (m_21824_()) {
            LivingEntity owner = m_269323_();
            if (other == owner) return true;
            if (owner != null) return owner.m_7307_(other);
        }
        return super.m_7307_(other);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (m_21805_() != null) tag.m_128362_("Owner", m_21805_());
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // With no "Owner" UUID the stub clears owner and tame status, while Minecraft converts a
        // legacy name string and otherwise leaves both as they were.
        if (tag.m_128403_("Owner")) {
            m_21816_(tag.m_128342_("Owner"));
            m_7105_(true);
        } else {
            m_21816_(null);
            m_7105_(false);
        }
        // Minecraft also puts the mob into its sitting pose here, while this stub only stores the
        // flag.
        orderedToSit = tag.m_128471_("Sitting");
    }
}

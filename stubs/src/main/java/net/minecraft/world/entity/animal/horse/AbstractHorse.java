/** Stand-in for Minecraft's AbstractHorse: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.animal.horse;

import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** Keeps tamed flag and owner (synched, saved as "Tame" and "Owner"). */
public abstract class AbstractHorse extends Animal implements OwnableEntity {
    /**
     * Minecraft's AbstractHorse packs the tamed state into a byte of flags; here it is a boolean
     * of its own.
     */
    private static final EntityDataAccessor<Boolean> DATA_TAME = SynchedEntityData.m_135353_(AbstractHorse.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.m_135353_(AbstractHorse.class, EntityDataSerializers.f_135041_);

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TAME, false);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    public boolean m_30614_() { return this.f_19804_.m_135370_(DATA_TAME); }

    public void m_30651_(boolean tamed) { this.f_19804_.m_135381_(DATA_TAME, tamed); }

    @Nullable
    @Override
    public UUID m_21805_() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    public void m_30586_(@Nullable UUID owner) { this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner)); }

    /**
     * Minecraft's AbstractHorse also saves temper, saddle and breeding data; only Tame and Owner
     * are saved here.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", this.m_30614_());
        if (this.m_21805_() != null) tag.m_128362_("Owner", this.m_21805_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.m_30651_(tag.m_128471_("Tame"));
        this.m_30586_(tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null);
    }
}

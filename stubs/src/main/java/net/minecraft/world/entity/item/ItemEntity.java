/** Stand-in for Minecraft's ItemEntity: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Holds a stack; falls (gravity 0.04, drag 0.98) and, once its pickup delay is over, goes into the
 *  inventory of a player it touches; despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_20334_(dx, dy, dz);
        this.item = stack;
    }

    @Override protected void m_8097_() { }

    public ItemStack m_32055_() { return this.item; }

    public void m_32060_() { this.pickupDelay = 0; }

    @Override
    public void m_8119_() {
        if (this.item.m_41619_() && !this.m_9236_().f_46443_) { this.m_146870_(); return; }
        super.m_8119_();
        if (this.pickupDelay > 0) this.pickupDelay--;
        if (!this.m_20068_()) this.m_20256_(this.m_20184_().m_82520_(0.0, -0.04, 0.0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Minecraft's ItemEntity scales sliding on the ground by the block's friction and bounces;
        // this stub uses a flat 0.5.
        this.m_20256_(this.m_20184_().m_82490_(this.m_20096_() ? 0.5 : 0.98));
        if (this.m_9236_().f_46443_) return;
        // Age counts only on the server and has no never-despawn value, unlike Minecraft's
        // ItemEntity.
        if (++this.age >= 6000) { this.m_146870_(); return; }
        for (Player p : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82377_(1.0, 0.5, 1.0))) this.m_6123_(p);
    }

    @Override
    public void m_6123_(Player player) {
        // Pickup here skips the owner or target-player check and the stats that Minecraft's
        // ItemEntity applies.
        if (this.m_9236_().f_46443_ || this.pickupDelay > 0 || this.m_213877_()) return;
        player.m_150109_().m_36054_(this.item);
        if (this.item.m_41619_()) this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) this.age);
        tag.m_128376_("PickupDelay", (short) this.pickupDelay);
        if (!this.item.m_41619_()) tag.m_128365_("Item", this.item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) this.pickupDelay = tag.m_128448_("PickupDelay");
        this.item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (this.item.m_41619_()) this.m_146870_();
    }
}

/** Stand-in for Minecraft's Inventory: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player f_35978_;
    public int f_35977_;
    /** 0-35 main (0-8 hotbar), 36-39 armour (feet..head), 40 offhand. */
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.f_41583_));

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public Component m_5446_() { return Component.m_237115_("container.inventory"); }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? slots.get(f_35977_) : ItemStack.f_41583_; }

    public int m_36050_() {
        for (int i = 0; i < 36; i++) if (slots.get(i).m_41619_()) return i;
        return -1;
    }

    /** add: merges into matching stacks, then empty slots; shrinks the given stack by what fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack s = slots.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41753_()) {
                int move = Math.min(stack.m_41613_(), Math.min(s.m_41741_(), m_6893_()) - s.m_41613_());
                if (move > 0) {
                    s.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36050_();
            if (free < 0) return false;
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            slots.set(free, stack.m_255036_(move));
            stack.m_41774_(move);
        }
        return true;
    }

    @Override public int m_6643_() { return slots.size(); }

    @Override public boolean m_7983_() {
        for (ItemStack s : slots) if (!s.m_41619_()) return false;
        return true;
    }

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.f_41583_; }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(count);
        if (s.m_41619_()) slots.set(slot, ItemStack.f_41583_);
        return out;
    }

    @Override public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (slot >= 0 && slot < slots.size()) slots.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < slots.size()) slots.set(slot, stack); }

    @Override public void m_6596_() {
    }

    /**
     * Minecraft checks only that the owner is not removed and the viewer is within 8 blocks; this
     * stub asks for the owner itself, alive.
     */
    @Override public boolean m_6542_(Player player) { return player == f_35978_ && f_35978_.m_6084_(); }

    @Override public void m_6211_() { Collections.fill(slots, ItemStack.f_41583_); }

    ListTag hostSave() {
        ListTag list = new ListTag();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            // Stores the flat index 0-40 as an int; Minecraft writes a byte with armour at 100-103
            // and offhand at 150, so tags do not carry over.
            t.m_128405_("Slot", i);
            list.add(slots.get(i).m_41739_(t));
        }
        return list;
    }

    void hostLoad(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            m_6836_(t.m_128451_("Slot"), ItemStack.m_41712_(t));
        }
    }
}

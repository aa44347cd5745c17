/** Stand-in for Minecraft's SimpleContainer: only what this mod uses, plain behaviour. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final List<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.f_41583_));
    }

    public void m_19164_(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    /** Saves the non-empty stacks with their slot index. */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag tag = items.get(i).m_41739_(new CompoundTag());
            // The Slot byte differs from the game's SimpleContainer, whose createTag saves stacks
            // without slots and whose fromTag adds them back with addItem.
            tag.m_128344_("Slot", (byte) i);
            list.add(tag);
        }
        return list;
    }

    /** Clears, then loads stacks back into their saved slots. */
    public void m_7797_(ListTag list) {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (slot < size && !stack.m_41619_()) items.set(slot, stack);
        }
        m_6596_();
    }

    @Override public int m_6643_() { return size; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.f_41583_; }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(count);
        if (s.m_41619_()) items.set(slot, ItemStack.f_41583_);
        m_6596_();
        return out;
    }

    @Override public ItemStack m_8016_(int slot) {
        // An out-of-range slot gives EMPTY here through m_8020_, where the game indexes the list
        // directly and throws.
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override public void m_6596_() {
        if (listeners != null) for (ContainerListener l : new ArrayList<>(listeners)) l.m_5757_(this);
    }

    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_); m_6596_(); }
}

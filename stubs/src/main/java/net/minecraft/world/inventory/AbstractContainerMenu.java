/** Stand-in for Minecraft's AbstractContainerMenu: only what this mod uses, plain behaviour. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /**
     * The server player's open menu sends its changed data slots to the client menu of the same container id, as
     * the game's container data packet does; slot contents are not sent.
     */
    public void m_38946_() {
        Player owner = net.minecraftforge.network.simple.SimpleChannel.hostClientPlayer;
        Minecraft mc = Minecraft.m_91087_();
        if (owner == null || owner.f_36096_ != this || mc == null || mc.f_91074_ == null) return;
        AbstractContainerMenu remote = mc.f_91074_.f_36096_;
        if (remote == null || remote == this || remote.f_38840_ != f_38840_) return;
        for (int i = 0; i < Math.min(dataSlots.size(), remote.dataSlots.size()); i++) {
            int value = dataSlots.get(i).m_6501_();
            if (remote.dataSlots.get(i).m_6501_() != value) remote.dataSlots.get(i).m_6422_(value);
        }
    }

    public boolean m_6366_(Player player, int id) { return false; }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /** Closing the menu; the base menu holds nothing of its own. */
    public void m_6877_(Player player) { }

    protected void m_150411_(Player player, Container container) {
        // Items always go to the player's inventory first here; Minecraft drops them when the
        // player is dead or disconnected, and gives nothing back on the client side.
        for (int i = 0; i < container.m_6643_(); i++) giveBack(player, container.m_8016_(i));
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (stack.m_41619_()) return;
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack));
    }

    /** Merges into matching stacks in [start, end), then fills empty slots; true when anything moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int max = slot.m_5866_(there);
                    int move = Math.min(stack.m_41613_(), max - there.m_41613_());
                    if (move > 0) {
                        there.m_41769_(move);
                        stack.m_41774_(move);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // This pass keeps filling further empty slots while any of the stack is left, unlike
        // Minecraft, which stops after placing into the first empty slot that accepts it.
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int move = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                slot.m_269060_(stack.m_41620_(move));
                moved = true;
            }
        }
        return moved;
    }
}

/*
 * Runs the astrology table's one-input screen: essence in slot 0 makes slot 1 show a potion picked
 * from WiccanPotionUtil.maxTierPotions, and taking that potion uses up one essence. updateResult
 * is the one place the result is rebuilt, and it runs on input changes, button clicks, data-slot
 * syncs and after each take. selectedIndex is wrapped into the list's range with floorMod wherever
 * it is read, so it may briefly hold any value. On the client the table position comes from the
 * opening buffer, and closing the menu gives the input back to the player.
 */
package com.pelsaria.menu;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.item.ModItems;
import com.pelsaria.potion.WiccanPotionUtil;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;

public class AstrologyTableMenu extends AbstractContainerMenu {
    private final SimpleContainer input = new SimpleContainer(1);
    private final ResultContainer result = new ResultContainer();
    private final ContainerLevelAccess access;
    /**
     * Index into availablePotions, synced to the client by the data slot added in the constructor
     * and wrapped to the list size before use, so a list that changes length cannot push it out of
     * range.
     */
    private int selectedIndex;

    public AstrologyTableMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        // Client-side constructor: the table position read from the buffer is paired with the
        // player's level so that stillValid has a block to check.
        this(id, inventory, ContainerLevelAccess.m_39289_(inventory.f_35978_.m_9236_(), data.m_130135_()));
    }

    public AstrologyTableMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.ASTROLOGY_TABLE.get(), id);
        this.access = access;
        // Rebuilds the result whenever the input container changes, so adding or removing essence
        // updates slot 1 at once.
        this.input.m_19164_(container -> this.updateResult());
        m_38897_(new Slot(this.input, 0, 44, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ModItems.WICCAN_ESSENCE.get());
            }
        });
        m_38897_(new Slot(this.result, 0, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player player) {
                // Taking is refused when the input is empty, so a leftover result can't be pulled
                // out without paying an essence.
                return !AstrologyTableMenu.this.input.m_8020_(0).m_41619_() && m_6657_();
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                ItemStack essence = AstrologyTableMenu.this.input.m_8020_(0);
                if (!essence.m_41619_()) {
                    // Uses exactly one essence per potion taken, and the rebuild after it empties
                    // the result once the last essence is gone.
                    essence.m_41774_(1);
                }
                AstrologyTableMenu.this.input.m_6596_();
                AstrologyTableMenu.this.updateResult();
                super.m_142406_(player, stack);
            }
        });
        // Slots 2–28 are the main inventory (inventory indices 9–35) and 29–37 the hotbar; the
        // shift-click ranges below rely on slots 0 and 1 being added first.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return AstrologyTableMenu.this.selectedIndex;
            }

            @Override
            public void m_6422_(int value) {
                // Negative synced values are clamped to 0, and updateResult's floorMod handles
                // values past the end of the list.
                AstrologyTableMenu.this.selectedIndex = Math.max(0, value);
                AstrologyTableMenu.this.updateResult();
            }
        });
        updateResult();
    }

    public List<Potion> availablePotions() {
        return WiccanPotionUtil.maxTierPotions();
    }

    public Component selectedPotionName() {
        List<Potion> potions = availablePotions();
        if (potions.isEmpty()) {
            return Component.m_237115_("container.pelsaria.astrology_table.none");
        }
        // floorMod keeps the lookup in range even when the index was never normalised: index 5
        // with 3 potions names potion 2.
        Potion potion = potions.get(Math.floorMod(selectedIndex, potions.size()));
        return WiccanPotionUtil.potionStack(potion).m_41786_();
    }

    private void updateResult() {
        List<Potion> potions = availablePotions();
        if (!input.m_8020_(0).m_150930_(ModItems.WICCAN_ESSENCE.get()) || potions.isEmpty()) {
            result.m_6836_(0, ItemStack.f_41583_);
        } else {
            // Stores the wrapped index, so 4 with 3 potions becomes 1 and the data slot then syncs
            // an in-range value.
            selectedIndex = Math.floorMod(selectedIndex, potions.size());
            result.m_6836_(0, WiccanPotionUtil.potionStack(potions.get(selectedIndex)));
        }
        m_38946_();
    }

    /**
     * Button 0 steps back and button 1 steps forward, wrapping at both ends: from index 0 with 4
     * potions, button 0 gives 3. Other ids, or an empty list, change nothing and return false.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        List<Potion> potions = availablePotions();
        if (potions.isEmpty()) {
            return false;
        }
        if (id == 0) {
            selectedIndex = Math.floorMod(selectedIndex - 1, potions.size());
        } else if (id == 1) {
            selectedIndex = Math.floorMod(selectedIndex + 1, potions.size());
        } else {
            return false;
        }
        updateResult();
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(this.access, player, ModBlocks.ASTROLOGY_TABLE.get());
    }

    /**
     * Shift-click: the result goes into the player inventory filled from the end, the input goes
     * back to the player, and only essence moves from the player into the input; anything else
     * stays where it is.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack resultStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return resultStack;
        }
        ItemStack stack = slot.m_7993_();
        resultStack = stack.m_41777_();
        if (index == 1) {
            if (!this.m_38903_(stack, 2, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (index == 0) {
            if (!this.m_38903_(stack, 2, this.f_38839_.size(), false)) {
                return ItemStack.f_41583_;
            }
        } else if (stack.m_150930_(ModItems.WICCAN_ESSENCE.get())) {
            if (!this.m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returning empty when nothing moved stops the transfer from repeating; otherwise onTake
        // runs, so shift-clicking the result also uses up an essence.
        if (stack.m_41613_() == resultStack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        return resultStack;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Gives any essence left in the input back to the player when the menu closes, if the
        // access holds a level and position.
        this.access.m_39292_((level, pos) -> this.m_150411_(player, this.input));
    }
}

/*
 * Builds the upgrade screen for one born: three single-item slots backed by the born's own upgrade
 * container, then the player inventory. If the born can't be found, a new SimpleContainer of three
 * slots is used and stillValid returns false, so the screen closes. The placement rules live in
 * the anonymous slot class, shift-click applies the same tag check, and the container's startOpen
 * and stopOpen calls mark when the menu opens and closes.
 */
package com.pelsaria.menu;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.item.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Starborn upgrade screen: three slots bound to a born's upgrade
 * {@link net.minecraft.world.Container}. Only items tagged
 * {@code pelsaria:starborn_upgrades} fit, and a single Bountiful Moon is
 * allowed per born.
 */
public class StarbornUpgradeMenu extends AbstractContainerMenu {

    public static final int SLOT_COUNT = 3;
    public static final TagKey<Item> UPGRADES = TagKey.m_203882_(Registries.f_256913_,
            PelsaRia.id("starborn_upgrades"));

    private final Container upgrades;
    @Nullable
    private final AbstractBorn born;

    /** Client side: resolve the born from the entity id sent by the server. */
    public StarbornUpgradeMenu(int windowId, Inventory playerInventory, FriendlyByteBuf data) {
        this(windowId, playerInventory, resolve(playerInventory, data.readInt()));
    }

    /** Server side. */
    public StarbornUpgradeMenu(int windowId, Inventory playerInventory, @Nullable AbstractBorn born) {
        super(ModMenus.STARBORN_UPGRADE.get(), windowId);
        this.born = born;
        this.upgrades = born != null ? born.getUpgradeContainer() : new SimpleContainer(SLOT_COUNT);
        this.upgrades.m_5856_(playerInventory.f_35978_); // tell the container the player opened it

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Captured so that each slot skips itself when looking for an existing moon, which
            // means a moon can still be swapped into the slot that already holds one.
            int slot = i;
            m_38897_(new Slot(this.upgrades, i, 62 + i * 18, 35) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    if (!stack.m_204117_(UPGRADES)) {
                        return false;
                    }
                    // one Bountiful Moon per born, whichever slot it is dropped in
                    if (isBountifulMoon(stack)) {
                        // Scans the container's full size rather than SLOT_COUNT, so a moon in any
                        // slot of a larger container also blocks another.
                        for (int s = 0; s < upgrades.m_6643_(); s++) {
                            if (s != slot && isBountifulMoon(upgrades.m_8020_(s))) {
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public int m_6641_() {
                    return 1; // upgrades are individual items, not stacks
                }
            });
        }

        // Slots 3–29 are the main inventory and 30–38 the hotbar; SLOT_COUNT marks where
        // quick-move splits upgrade slots from player slots.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    private static boolean isBountifulMoon(ItemStack stack) {
        return stack.m_150930_(ModItems.BOUNTIFUL_MOON_I.get())
                || stack.m_150930_(ModItems.BOUNTIFUL_MOON_II.get())
                || stack.m_150930_(ModItems.BOUNTIFUL_MOON_III.get());
    }

    @Nullable
    private static AbstractBorn resolve(Inventory inventory, int entityId) {
        // Returns null when the id matches no entity in the client level, or matches an entity
        // that is not a born.
        Entity entity = inventory.f_35978_.m_9236_().m_6815_(entityId);
        return entity instanceof AbstractBorn born ? born : null;
    }

    @Nullable
    public AbstractBorn getBorn() {
        return born;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Needs a living born within 8 blocks, because 64 is compared against the squared
        // distance.
        return born != null && born.m_6084_() && born.m_20280_(player) < 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return result;
        }
        ItemStack stack = slot.m_7993_();
        result = stack.m_41777_();
        // Upgrade slots empty into the player inventory filled from the end; player items go into
        // the upgrade slots only when they are tagged, and moveItemStackTo also checks each slot's
        // placement rule and its limit of 1.
        if (index < SLOT_COUNT) {
            if (!m_38903_(stack, SLOT_COUNT, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!stack.m_204117_(UPGRADES) || !m_38903_(stack, 0, SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returns the copy made before the move, even when only part of the stack moved.
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Matches the startOpen call made in the constructor.
        this.upgrades.m_5785_(player);
    }
}

package com.pelsaria.item;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsaria.entity.LunarTaming;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** A fresh world for one test, with the small set-ups the item tests share. */
final class ItemWorld {
    final Host host = Host.boot(true);

    /** A boss loaded from a save in its weakened taming window, then tamed with the enchanted staff. */
    <T extends Mob> T tamedBoss(EntityType<T> type, String weakenedKey, double x) {
        T boss = spawn(host.level, type, x, 64, 6);
        CompoundTag tag = new CompoundTag();
        boss.m_20240_(tag);
        tag.m_128405_(weakenedKey, 100);
        boss.m_20258_(tag);
        boss.m_21153_(1.0F);
        assertTrue(LunarTaming.tameWithStaff(boss, host.player, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())));
        return boss;
    }

    ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        host.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    /** Right click held for the given ticks, then released. */
    void draw(int ticks) {
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.tick(ticks);
        host.player.m_5810_();
    }

    <T extends Entity> List<T> live(Class<T> type) {
        return host.level.hostEntities().stream().filter(type::isInstance).map(type::cast).filter(e -> !e.m_213877_()).toList();
    }

    List<String> messages() {
        return host.minecraft.f_91074_.hostMessages;
    }

    String lastMessage() {
        List<String> m = messages();
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }
}

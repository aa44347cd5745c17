/*
 * Boots the mod in a Host and checks what it registered and how its creative tabs are laid out.
 * The first test compares each holder class's static RegistryObject fields with the registry's ids
 * in the mod's namespace. It then scans the compiled network package for message classes and
 * matches them against ModNetwork.CHANNEL. The second test reads Host.TAB_CONTENTS to check
 * ordering in the mod tab, which mod items sit in no tab, and which vanilla tabs hold mod items.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.item.ModCreativeTabs;
import com.pelsaria.item.ModItems;
import com.pelsaria.menu.ModMenus;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.sound.ModSounds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Boots the mod through the stand-in host and checks what it registered (Build/CI issue; job 19). */
class BootTest {

    /** Every RegistryObject field of the holder, resolved, sits in the registry under its id, and nothing else of the mod does. */
    private static void assertRegistered(Class<?> holder, MappedRegistry<?> registry) throws Exception {
        Set<ResourceLocation> ids = new HashSet<>();
        for (Field f : holder.getDeclaredFields()) {
            // Only fields whose declared type is exactly RegistryObject are counted; the != check
            // skips subclasses and plain values.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != RegistryObject.class) continue;
            f.setAccessible(true);
            RegistryObject<?> ro = (RegistryObject<?>) f.get(null);
            // Looks up the registry key of the resolved value. A field whose value sits under a
            // different id fails, labelled with the holder and field name.
            assertEquals(ro.getId(), key(registry, ro.get()), holder.getSimpleName() + "." + f.getName());
            ids.add(ro.getId());
        }
        Set<ResourceLocation> registered = registry.m_6566_().stream()
                .filter(id -> id.m_135827_().equals(PelsaRia.MOD_ID)).collect(Collectors.toSet());
        // Keeps a holder with no matching fields from passing trivially, since two empty sets
        // would compare equal.
        assertFalse(ids.isEmpty(), holder.getSimpleName());
        // Equality runs both ways: a mod-namespace registry entry with no field here fails, and so
        // does a field id missing from that filter.
        assertEquals(ids, registered, holder.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceLocation key(MappedRegistry<T> registry, Object value) { return registry.m_7981_((T) value); }

    @Test
    void bootRegistersEverythingTheModDeclares() throws Exception {
        Host host = Host.boot(true);
        assertNotNull(host.level);
        assertRegistered(ModItems.class, BuiltInRegistries.f_257033_);
        assertRegistered(ModBlocks.class, BuiltInRegistries.f_256975_);
        assertRegistered(ModEntities.class, BuiltInRegistries.f_256780_);
        assertRegistered(ModEffects.class, BuiltInRegistries.f_256974_);
        assertRegistered(ModParticles.class, BuiltInRegistries.f_257034_);
        assertRegistered(ModSounds.class, BuiltInRegistries.f_256894_);
        assertRegistered(ModMenus.class, BuiltInRegistries.f_256818_);
        assertRegistered(ModCreativeTabs.class, BuiltInRegistries.f_279662_);

        // Every message class of the network package is on the channel, with ids 0..n-1.
        List<Class<?>> packets = new ArrayList<>();
        // The code source must be a directory of class files for Files.list to walk it.
        Path dir = Path.of(PelsaRia.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/pelsaria/network");
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                // Skips resources and nested or anonymous classes (names containing '$'). The
                // substring drops the six characters of ".class", so "RelicPlanetCastPacket.class"
                // becomes "RelicPlanetCastPacket".
                if (!name.endsWith(".class") || name.contains("$")) continue;
                Class<?> c = Class.forName("com.pelsaria.network." + name.substring(0, name.length() - 6));
                // A class counts as a message only if it declares a static decode that takes
                // exactly one FriendlyByteBuf.
                for (Method m : c.getDeclaredMethods())
                    if (m.getName().equals("decode") && Modifier.isStatic(m.getModifiers())
                            && List.of(m.getParameterTypes()).equals(List.of(FriendlyByteBuf.class))) packets.add(c);
            }
        }
        Map<Integer, Class<?>> messages = ModNetwork.CHANNEL.hostMessages();
        assertEquals(Set.copyOf(packets), Set.copyOf(messages.values()));
        // Sizes are compared as well, because a class registered under two ids would leave the
        // sets equal while the map grows.
        assertEquals(packets.size(), messages.size());
        // With n entries and every key 0..n-1 present, the ids have no gaps. For example, ids {0,
        // 1, 3} for three classes fail at 2.
        for (int i = 0; i < messages.size(); i++) assertTrue(messages.containsKey(i), "message id " + i);
    }

    private static List<Item> tab(ResourceKey<CreativeModeTab> key) {
        return Host.TAB_CONTENTS.get(key).stream().map(ItemStack::m_41720_).toList();
    }

    private static boolean ours(Item item) { return BuiltInRegistries.f_257033_.m_7981_(item).m_135827_().equals(PelsaRia.MOD_ID); }

    @Test
    void creativeTabsHoldTheModItemsWithEggsLastAndNoDebugWands() {
        Host.boot(true);
        List<Item> eggs = ModItems.SPAWN_EGGS.stream().map(RegistryObject::get).toList();
        List<Item> modTab = tab(ResourceKey.m_135785_(Registries.f_279569_, ModCreativeTabs.LUNAR_MOBS.getId()));
        // The subList takes the last eggs.size() entries, so the eggs must close the mod tab in
        // ModItems.SPAWN_EGGS order.
        assertEquals(ModItems.LUNAR_WAND.get(), modTab.get(0));
        assertEquals(eggs, modTab.subList(modTab.size() - eggs.size(), modTab.size()));
        assertEquals(modTab.size(), new HashSet<>(modTab).size(), "no item twice");
        // The developer wands, and only they, are in no tab at all.
        List<Item> noTab = BuiltInRegistries.f_257033_.m_6566_().stream().filter(id -> id.m_135827_().equals(PelsaRia.MOD_ID))
                .map(BuiltInRegistries.f_257033_::m_7745_)
                .filter(i -> Host.TAB_CONTENTS.values().stream().allMatch(stacks -> stacks.stream().noneMatch(s -> s.m_41720_() == i)))
                .toList();
        // Adding a ninth untabbed mod item, or putting a wand into any tab, changes this count.
        assertEquals(8, noTab.size(), noTab.toString());
        noTab.forEach(wand -> assertTrue(wand.getClass().getSimpleName().endsWith("WandItem"), wand.toString()));
        // The vanilla spawn-egg tab gets the eggs in the mod's tier order; every block item lands in a vanilla tab.
        assertEquals(eggs, tab(CreativeModeTabs.f_256731_).stream().filter(BootTest::ours).toList());
        assertEquals(List.of(ModItems.LUNAR_WAND.get(), ModItems.ENCHANTED_MOONLIGHT_STAFF.get(), ModItems.STAR_EGG.get()),
                tab(CreativeModeTabs.f_256869_).stream().filter(BootTest::ours).toList());
        Set<Item> inVanillaTabs = new HashSet<>();
        // Only tabs whose key's m_135782_().m_135827_() equals "minecraft" are gathered, so the
        // block items of the mod tab are checked against vanilla tabs alone.
        Host.TAB_CONTENTS.forEach((key, stacks) -> {
            if (key.m_135782_().m_135827_().equals("minecraft")) stacks.forEach(s -> inVanillaTabs.add(s.m_41720_()));
        });
        modTab.stream().filter(i -> i instanceof BlockItem).forEach(i -> assertTrue(inVanillaTabs.contains(i), i.toString()));
    }
}

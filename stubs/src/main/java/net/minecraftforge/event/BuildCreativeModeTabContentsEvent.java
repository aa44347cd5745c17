/** Stand-in for Forge's BuildCreativeModeTabContentsEvent: only what this mod uses, plain behaviour. */
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    /**
     * A plain list here, without the per-stack tab visibility that Forge keeps in a linked map.
     */
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /** The stacks accepted so far, in order. */
    public List<ItemStack> getEntries() { return entries; }

    public void accept(ItemStack stack) { entries.add(stack); }

    public void accept(ItemLike item) { accept(new ItemStack(item)); }

    public void accept(Supplier<? extends ItemLike> item) { accept(item.get()); }
}

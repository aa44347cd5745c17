/** Stand-in for Minecraft's Block: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A state is made on first request for a value map and cached, so any property is accepted.
 * Minecraft instead fixes each block's states in a state definition built when the block is
 * constructed.
 */
public class Block extends BlockBehaviour implements ItemLike {
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = hostState(Map.of());
    }

    public final BlockState m_49966_() { return defaultBlockState; }

    protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

    /** Stand-in only: the canonical state for a value set. */
    public BlockState hostState(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    /** Stand-in only: the properties this block was made with. */
    public BlockBehaviour.Properties hostProperties() { return f_60439_; }

    /** Stand-in only: set by BlockItem so asItem answers. */
    public void hostSetItem(Item item) { this.item = item; }

    @Override public Item m_5456_() { return item == null ? Items.f_41852_ : item; }

    public String m_49954_() {
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(this);
        return key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    @Override public String toString() {
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (key == null ? "unregistered" : key) + "}";
    }
}

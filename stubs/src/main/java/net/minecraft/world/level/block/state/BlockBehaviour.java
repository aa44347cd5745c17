/** Stand-in for Minecraft's BlockBehaviour: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Properties are kept on the block, and each state reads them again on every call, where Minecraft
 * caches them per state. Setting a value on a state adds any property and returns the canonical
 * state for the new map. Minecraft throws for a property the block does not declare.
 */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    /** Using (right-clicking) the block; plain blocks do nothing. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.f_154654_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean air;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }

        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }

        public Properties m_60955_() { this.canOcclude = false; return this; }

        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties m_278183_() { this.replaceable = true; return this; }

        /** Stand-in only: the air block. */
        public Properties hostAir() { this.air = true; return m_60910_().m_278183_(); }
    }

    /** A block with property values; one canonical instance per block and value set. */
    public abstract static class BlockStateBase {
        protected final Block f_60589_;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.f_60589_ = owner;
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        public Block m_60734_() { return f_60589_; }

        public boolean m_60713_(Block block) { return f_60589_ == block; }

        public boolean m_60795_() { return f_60589_.hostProperties().air; }

        public int m_60791_() { return f_60589_.hostProperties().lightEmission.applyAsInt((BlockState) this); }

        public boolean m_247087_() { return f_60589_.hostProperties().replaceable; }

        /** Host: the destroy time; below 0 the block cannot be mined. */
        public float hostDestroyTime() { return f_60589_.hostProperties().destroyTime; }

        /** Plain collision: a full block, or nothing for air and no-collision blocks. */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return f_60589_.hostProperties().hasCollision ? Shapes.m_83144_() : Shapes.m_83040_();
        }

        public boolean m_204336_(TagKey<Block> tag) { return BuiltInRegistries.f_256975_.hostTag(tag).contains(f_60589_); }

        /** Plain: every face of a block with collision is sturdy. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return f_60589_.hostProperties().hasCollision; }

        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(property, value);
            return f_60589_.hostState(next);
        }

        @Override public String toString() { return f_60589_ + (values.isEmpty() ? "" : values.toString()); }
    }
}

/** Stand-in for Minecraft's Level: only what this mod uses, plain behaviour. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A plain world: flat ground (grass at y 63, stone below, air above) with placed blocks kept in a map,
 * entities kept in insertion order by id and UUID, game and day time, a seeded random.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    private static final int GROUND_Y = 63;

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType = new DimensionType(true);
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;
    private long dayTime;
    private final Difficulty difficulty = Difficulty.NORMAL;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> placedColumns = new HashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public DimensionType m_6042_() { return dimensionType; }

    public WorldBorder m_6857_() { return worldBorder; }

    @Nullable public MinecraftServer m_7654_() { return null; }

    @Override public boolean m_5776_() { return f_46443_; }

    @Override public RandomSource m_213780_() { return f_46441_; }

    // --- time, difficulty ---
    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    protected void hostSetGameTime(long time) { this.gameTime = time; }

    protected void hostSetDayTime(long time) { this.dayTime = time; }

    /** Day while the time of day is before dusk (plain: 0..12999). */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 13000L; }

    public boolean m_46462_() { return !m_46461_(); }

    /** There is no weather in the plain world. */
    public boolean m_46758_(BlockPos pos) { return false; }

    @Override public Difficulty m_46791_() { return difficulty; }

    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(difficulty, dayTime, 0L, 1.0F); }

    // --- blocks ---
    @Override public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) return Blocks.f_50016_.m_49966_();
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        return (y == GROUND_Y ? Blocks.f_50440_ : y < GROUND_Y ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /** Sets the block; false when out of the build height or unchanged. Neighbour updates do not exist here. */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_() || m_8055_(pos) == state) return false;
        BlockPos key = pos.m_7949_();
        blocks.put(key, state);
        placedColumns.computeIfAbsent(column(key.m_123341_(), key.m_123343_()), k -> new TreeSet<>()).add(y);
        return true;
    }

    public boolean m_46739_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** One above the highest block that counts for the type (any non-air block, or blocks with collision for MOTION_BLOCKING*). */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        boolean motion = type == Heightmap.Types.MOTION_BLOCKING || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        TreeSet<Integer> placed = placedColumns.get(column(x, z));
        int top = Math.max(GROUND_Y, placed == null ? GROUND_Y : placed.last());
        for (int y = top; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (motion ? !state.m_60812_(this, pos).m_83281_() : !state.m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    @Override public boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }

    /** Plain light: sky light (15 by day, 4 by night) where the sky is seen, and placed glowing blocks fading by 1 per block. */
    public int m_46803_(BlockPos pos) {
        int light = m_45527_(pos) ? (m_46461_() ? 15 : 4) : 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int emit = e.getValue().m_60791_();
            if (emit <= light) continue;
            BlockPos p = e.getKey();
            int dist = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
            light = Math.max(light, emit - dist);
        }
        return light;
    }

    /** True when no block with collision overlaps the box (the room check of summons and teleports). */
    public boolean m_45772_(AABB box) { return m_45756_(null, box); }

    /** True when no block with collision and no other collidable entity overlaps the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), y0 = (int) Math.floor(box.f_82289_), z0 = (int) Math.floor(box.f_82290_);
        int x1 = (int) Math.ceil(box.f_82291_) - 1, y1 = (int) Math.ceil(box.f_82292_) - 1, z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return false;
        }
        return true;
    }

    /** Walks the blocks along the ray and stops at the first one the mode counts as solid. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        double t = 0.0;
        Direction face = nearest(-dx, -dy, -dz);
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            boolean stops = context.block == ClipContext.Block.OUTLINE || context.block == ClipContext.Block.VISUAL
                    ? !state.m_60795_() : !state.m_60812_(this, pos).m_83281_();
            if (stops) return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, pos, false);
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1.0) break; t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { if (ty > 1.0) break; t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { if (tz > 1.0) break; t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz), BlockPos.m_274446_(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x < 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return y < 0 ? Direction.DOWN : Direction.UP;
        return z < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    // --- entities ---
    /** Posts EntityJoinLevelEvent (canceled: not added), then stores the entity. */
    @Override public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.hostSetLevel(this);
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        hostOnAdded(entity);
        return true;
    }

    /** Stand-in only: a subclass hook after an entity was stored (players list). */
    protected void hostOnAdded(Entity entity) { }

    /** Stand-in only: a subclass hook after an entity was dropped. */
    protected void hostOnRemoved(Entity entity) { }

    /** Removed entities are no longer found, even before the level drops them at the end of the tick. */
    @Nullable public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** Stand-in only: every stored entity in insertion order. */
    public Collection<Entity> hostEntities() { return java.util.Collections.unmodifiableCollection(entitiesById.values()); }

    /** Stand-in only: one tick: times advance, every entity ticks (snapshot), then removed entities are dropped. */
    public void hostTick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        hostDropRemoved();
    }

    /** Stand-in only: drops removed entities and posts EntityLeaveLevelEvent for each. */
    public void hostDropRemoved() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.m_213877_()) {
                entitiesById.remove(entity.m_19879_());
                entitiesByUuid.remove(entity.m_20148_());
                hostOnRemoved(entity);
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            }
        }
    }

    @Override public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        m_260826_(test, box, filter, out, Integer.MAX_VALUE);
        return out;
    }

    public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int max) {
        for (Entity e : entitiesById.values()) {
            if (out.size() >= max) return;
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
    }

    // --- sounds, particles, level events: nothing is heard or drawn; sounds post Forge's event ---
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (sound != null) MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.m_205709_(sound), source, volume, pitch));
    }

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) { }

    public void m_46796_(int type, BlockPos pos, int data) { }
}

/** Stand-in for Minecraft's Entity: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Custom name, pose, no-gravity and invisibility live in plain fields here, whereas Minecraft
 * keeps them in synced entity data so clients see changes.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final java.util.Random UUID_RANDOM = new java.util.Random();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19864_;
    public int f_19802_;
    private boolean onGround;
    private boolean noGravity, invulnerable, invisible;
    private int remainingFireTicks;
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private CompoundTag persistentData;
    @Nullable private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(UUID_RANDOM.nextLong(), UUID_RANDOM.nextLong());
        this.dimensions = type.m_20680_();
        this.bb = dimensions.m_20384_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /**
     * Gives null here; Minecraft entities send a spawn packet to clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData m_20088_() { return f_19804_; }

    // ---- identity ----
    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public void hostSetLevel(Level level) { this.level = level; }

    public RandomSource m_217043_() { return f_19796_; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, rotation, motion ----
    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public double m_20227_(double scale) { return position.f_82480_ + dimensions.f_20378_ * scale; }

    public double m_20187_() { return m_20227_(f_19796_.m_188500_()); }

    public Vec3 m_20182_() { return position; }

    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }

    public int m_146904_() { return (int) Math.floor(position.f_82480_); }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.m_20384_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }

    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F)); }

    public float m_6080_() { return 0.0F; }

    public void m_5616_(float rot) {
    }

    public void m_5618_(float rot) {
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    /** Plain move: no block collision, only the flat ground is not sunk into by entities with physics. */
    public void m_6478_(MoverType type, Vec3 motion) {
        double x = m_20185_() + motion.f_82479_, y = m_20186_() + motion.f_82480_, z = m_20189_() + motion.f_82481_;
        onGround = false;
        if (!f_19794_ && level != null) {
            double ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
            if (ground > m_20186_() + 1.0E-4) ground = floorUnder((int) Math.floor(x), m_20186_(), (int) Math.floor(z));
            if (y <= ground && motion.f_82480_ <= 0.0) {
                y = ground;
                onGround = true;
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            }
        }
        m_6034_(x, y, z);
    }

    /** Under an overhang: the top of the first block with collision at or below the feet. */
    private double floorUnder(int x, double feet, int z) {
        for (int y = (int) Math.floor(feet); y > level.m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return y + 1;
        }
        return level.m_141937_();
    }

    public boolean m_20096_() { return onGround; }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /**
     * Rotation is not blended by partialTick here or in m_20299_; Minecraft interpolates from the
     * previous tick's values when partialTick is below one.
     */
    public Vec3 m_20252_(float partialTick) {
        double xr = Math.toRadians(xRot), yr = Math.toRadians(-yRot);
        double c = Math.cos(xr);
        return new Vec3(Math.sin(yr) * c, -Math.sin(xr), Math.cos(yr) * c);
    }

    /** pick: block hit along the view direction. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_20299_(partialTick);
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- size ----
    public AABB m_20191_() { return bb; }

    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    public void m_6210_() {
        dimensions = m_6972_(pose);
        bb = dimensions.m_20384_(m_20185_(), m_20186_(), m_20189_());
    }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }

    public float m_20192_() { return m_6431_(pose, dimensions); }

    public double m_20188_() { return m_20186_() + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public Pose m_20089_() { return pose; }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        m_6210_();
    }

    // ---- distance ----
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- tick ----
    public void m_8119_() { m_6075_(); }

    /**
     * Only stores old values, counts fire down and ages the entity; Minecraft's base tick also
     * deals burn damage and handles fluids and the void, and its tick count rises in the level
     * loop.
     */
    public void m_6075_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
        f_19797_++;
    }

    // ---- removal ----
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /**
     * The level is not told of removal here, unlike Minecraft, where setRemoved notifies its level
     * callback.
     */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean m_213877_() { return removalReason != null; }

    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_142391_() { return true; }

    public boolean m_142039_() { return false; }

    public boolean m_20151_() { return true; }

    public boolean m_271807_() { return false; }

    // ---- flags ----
    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean v) { noGravity = v; }

    public boolean m_20145_() { return invisible; }

    public void m_6842_(boolean v) { invisible = v; }

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean v) { invulnerable = v; }

    /**
     * Minecraft also lets a creative player's damage past the invulnerable flag and shields
     * fire-immune entities from fire and fall-immune types from falls.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable && !source.hostBypassesInvulnerability(); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_5829_() { return false; }

    public boolean m_5833_() { return false; }

    public boolean m_6144_() { return shiftKeyDown; }

    private boolean shiftKeyDown;

    /** Host: the sneak key pressed or released (players only). */
    public void hostSetShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean m_6047_() { return pose == Pose.CROUCHING; }

    /**
     * Always false here, since no fluid contact is tracked, unlike Minecraft.
     */
    public boolean m_20069_() { return false; }

    public boolean m_20072_() { return false; }

    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }

    public boolean m_5825_() { return type.m_20672_(); }

    public int m_20094_() { return remainingFireTicks; }

    public void m_7311_(int ticks) { remainingFireTicks = ticks; }

    /**
     * Fire Protection does not shorten burning here, unlike Minecraft for living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    public void m_20095_() { remainingFireTicks = 0; }

    public boolean m_7307_(Entity other) { return false; }

    public boolean m_6783_(double distSqr) { return true; }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    /**
     * Landing only clears the distance here; Minecraft first passes it to the landed-on block's
     * fallOn, which is where fall damage comes from.
     */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) f_19789_ = 0.0F;
        else if (y < 0.0) f_19789_ -= (float) y;
    }

    public boolean m_20310_(int level) { return false; }

    public void m_6123_(Player player) {
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void m_6452_(ServerPlayer player) {
    }

    public void m_6457_(ServerPlayer player) {
    }

    /**
     * One static set is shared by all entities, where Minecraft asks the entity's level for its
     * damage sources.
     */
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    // ---- naming ----
    public boolean m_8077_() { return customName != null; }

    public void m_6593_(@Nullable Component name) { customName = name; }

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    public Component m_5446_() { return m_7755_(); }

    public void m_213846_(Component message) {
    }

    // ---- sound / drops ----
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (level != null) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    @Nullable
    public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) { return m_19984_(stack, 0.0F); }

    @Nullable
    public ItemEntity m_19984_(ItemStack stack, float yOffset) {
        // No pickup delay is set on the dropped item here, unlike Minecraft's default of ten
        // ticks.
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.m_7967_(item);
        return item;
    }

    /** Host side: while set, spawnAtLocation collects items here (Forge's drop capture). */
    protected void hostCaptureDrops(@Nullable java.util.Collection<ItemEntity> into) { capturedDrops = into; }

    // ---- riding (none in the stand-in) ----
    public boolean m_20160_() { return false; }

    public List<Entity> m_20197_() { return List.of(); }

    // ---- save / load ----
    public boolean m_20223_(CompoundTag tag) {
        if (m_213877_() && !removalReason.m_146966_() || !type.m_20584_()) return false;
        String id = hostTypeId();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }

    @Nullable
    protected String hostTypeId() {
        ResourceLocation key = EntityType.m_20613_(type);
        return key == null ? null : key.toString();
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rot = new ListTag();
        CompoundTag t = new CompoundTag();
        t.m_128350_("y", yRot);
        t.m_128350_("x", xRot);
        rot.add(t.m_128423_("y"));
        rot.add(t.m_128423_("x"));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // The name is stored as plain text where Minecraft writes JSON component text, so styling
        // is lost; fields such as Air, Silent, Glowing and Tags are not saved here.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rot = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) deltaMovement = new Vec3(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        if (pos.size() == 3) m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2), yRot, xRot);
        if (rot.size() == 2) {
            m_146922_(rot.m_128775_(0));
            m_146926_(rot.m_128775_(1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        CompoundTag t = new CompoundTag();
        for (double v : values) {
            t.m_128347_("v", v);
            list.add(t.m_128423_("v"));
        }
        return list;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), m_7755_().getString(), id, m_20185_(), m_20186_(), m_20189_());
    }

    public enum RemovalReason {
        KILLED(false), DISCARDED(false), UNLOADED_TO_CHUNK(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean save;
        RemovalReason(boolean save) { this.save = save; }
        public boolean m_146966_() { return save; }
    }
}

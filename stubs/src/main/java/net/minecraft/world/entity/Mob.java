/** Stand-in for Minecraft's Mob: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    protected int f_21364_;
    @Nullable private LivingEntity target;
    private boolean noAi, persistenceRequired, leftHanded;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = this.m_6037_(level);
        this.sensing = new Sensing(this);
        java.util.Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    /**
     * Minecraft also adds attack knockback here; this stub adds only follow range 16.
     */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D);
    }

    protected void m_8099_() {
    }

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return navigation; }

    public LookControl m_21563_() { return lookControl; }

    public MoveControl m_21566_() { return f_21342_; }

    public Sensing m_21574_() { return sensing; }

    @Nullable
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_21525_() { return noAi; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public void m_21530_() { persistenceRequired = true; }

    public void m_21553_(boolean leftHanded) { this.leftHanded = leftHanded; }

    @Override
    public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }

    public int m_8100_() { return 80; }

    @Nullable
    protected SoundEvent m_7515_() { return null; }

    public void m_8032_() {
        SoundEvent s = m_7515_();
        if (s != null) m_5496_(s, m_6121_(), m_6100_());
    }

    public int m_8132_() { return 40; }

    protected boolean m_21527_() { return false; }

    protected boolean m_8028_() { return false; }

    public boolean m_6785_(double distSqr) { return true; }

    public boolean m_5545_(LevelAccessor level, MobSpawnType spawnType) { return true; }

    public boolean m_6914_(LevelReader level) { return true; }

    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only asks that the block below is not air, while Minecraft asks whether that block is a
        // valid spawn for the type.
        return spawnType == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        return groupData;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public int m_213860_() { return f_21364_; }

    @Override
    public boolean m_7327_(Entity target) {
        // No knockback, enchantment bonus or fire here, and a missing damage attribute gives 0
        // where Minecraft would throw.
        float damage = m_21204_().m_22171_(Attributes.f_22281_) ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit) m_21335_(target);
        return hit;
    }

    @Override
    protected void m_6140_() {
        if (noAi) return;
        f_21346_.hostTick();
        f_21345_.hostTick();
        navigation.hostTick();
        f_21342_.hostTick();
        lookControl.hostTick();
    }

    /** A mob without AI does not move at all. */
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (!noAi) super.m_7023_(input);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (m_6084_() && f_19796_.m_188503_(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            m_8032_();
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Ignores looting and the vanishing curse and drops items undamaged, unlike Minecraft.
        super.m_7472_(source, looting, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = m_6844_(slot);
            float chance = dropChances[slot.ordinal()];
            if (!stack.m_41619_() && (chance > 1.0F || recentlyHit && f_19796_.m_188501_() < chance)) {
                m_19983_(stack);
                m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        noAi = tag.m_128471_("NoAI");
    }
}

/** Stand-in for Minecraft's LivingEntity: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_, f_20884_, f_20885_;
    public int f_20916_, f_20919_;
    private boolean dead;
    private float lastHurt, absorption;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    @Nullable private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
        this.f_20885_ = this.f_20883_ = this.m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes and health ----
    public AttributeMap m_21204_() { return attributes; }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return this.f_19804_.m_135370_(DATA_HEALTH_ID); }

    public void m_21153_(float health) { this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, m_21233_()))); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public boolean m_21224_() { return m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        float h = m_21223_();
        if (h > 0.0F) m_21153_(h + amount);
    }

    public float m_6103_() { return absorption; }

    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }

    public float m_6121_() { return 1.0F; }

    /**
     * Pitch is fixed at 1.0 in this stub, unlike Minecraft, which varies it at random around 1.0,
     * or around 1.5 for babies.
     */
    public float m_6100_() { return 1.0F; }

    /**
     * No hurt sound in this stub, unlike Minecraft, which plays the generic hurt sound by default.
     */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) { return null; }

    /**
     * No death sound in this stub, unlike Minecraft, which plays the generic death sound by
     * default.
     */
    @Nullable
    protected SoundEvent m_5592_() { return null; }

    public boolean m_6040_() { return false; }

    public boolean m_5801_() { return true; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && p.m_150110_().f_35934_); }

    public boolean m_21254_() { return false; }

    // ---- rotation ----
    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float rot) { f_20885_ = rot; }

    @Override
    public void m_5618_(float rot) { f_20883_ = rot; }

    // ---- combat memory ----
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    public void m_6598_(@Nullable Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = f_19797_;
    }

    @Nullable
    public LivingEntity m_21214_() { return lastHurtMob; }

    public void m_21335_(Entity target) {
        lastHurtMob = target instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = f_19797_;
    }

    public boolean m_214076_(ServerLevel level, LivingEntity victim) { return true; }

    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    // ---- damage and death ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // No knockback, shield blocking or fire-resistance check in this stub, unlike Minecraft's
        // hurt.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean full = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity l && l != this) {
            m_6703_(l);
            l.m_21335_(this);
            if (attacker instanceof Player p) m_6598_(p);
        }
        if (full) f_19864_ = true;
        if (m_21224_()) {
            SoundEvent death = m_5592_();
            if (full && death != null) m_5496_(death, m_6121_(), m_6100_());
            m_6667_(source);
        } else if (full) {
            SoundEvent hurtSound = m_7975_(source);
            if (hurtSound != null) m_5496_(hurtSound, m_6121_(), m_6100_());
        }
        return true;
    }

    /** actuallyHurt: Forge hurt and damage events, armour, absorption, then health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Armour is not worn down, and neither the Resistance effect nor protection enchantments
        // cut damage in this stub, unlike Minecraft.
        if (!source.hostBypassesArmor()) {
            float armor = (float) m_21133_(Attributes.f_22284_), tough = (float) m_21133_(Attributes.f_22285_);
            float f = Math.max(0.0F, Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + tough / 4.0F))));
            amount = amount * (1.0F - f / 25.0F);
        }
        float absorbed = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - absorbed);
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Entity killer = source.m_7639_();
        // No kill score, death entity event or wither rose in this stub, unlike Minecraft's die.
        if (m_9236_() instanceof ServerLevel server) {
            if (killer instanceof LivingEntity l) l.m_214076_(server, this);
            hostDropAll(source);
        }
        m_20124_(Pose.DYING);
    }

    private void hostDropAll(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        hostCaptureDrops(drops);
        boolean recentlyHit = lastHurtByPlayer != null && f_19797_ - lastHurtByPlayerTime < 100;
        // Looting is always 0 and only m_7472_ adds drops in this stub, unlike Minecraft, which
        // also drops the loot table and equipment.
        m_7472_(source, 0, recentlyHit);
        hostCaptureDrops(null);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
        if (lastHurtByPlayer != null) {
            int xp = m_213860_();
            LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, xp);
            // Experience goes straight to the last player who hit the entity in this stub, unlike
            // Minecraft, which spawns experience orbs at the body.
            if (!MinecraftForge.EVENT_BUS.post(event) && event.getDroppedExperience() > 0) lastHurtByPlayer.m_6756_(event.getDroppedExperience());
        }
    }

    public int m_213860_() { return 0; }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    /**
     * Falls never hurt in this stub, unlike Minecraft, which deals damage for distance beyond
     * three blocks.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // ---- effects ----
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    /**
     * No canBeAffected check or Forge effect events in this stub, unlike Minecraft.
     */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        int oldAmp = old.m_19564_();
        if (old.m_19558_(instance)) {
            old.m_19544_().m_6386_(this, attributes, oldAmp);
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    public void m_147215_(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(instance.m_19544_(), instance);
        if (old != null) old.m_19544_().m_6386_(this, attributes, old.m_19564_());
        instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        effect.m_6386_(this, attributes, old.m_19564_());
        return true;
    }

    protected void m_21217_() {
        Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator();
        while (it.hasNext()) {
            MobEffectInstance inst = it.next();
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            if (!inst.m_19552_(this, () -> { })) m_21195_(inst.m_19544_());
        }
    }

    // ---- equipment and hands ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // ---- using items ----
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    public void m_5810_() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        hostStopUsing();
    }

    private void hostStopUsing() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    private void hostUpdateUsingItem() {
        if (!m_6117_()) return;
        // Any other stack object stops use in this stub, even one holding the same item, unlike
        // Minecraft, which compares items.
        if (m_21120_(usedHand) != useItem) {
            hostStopUsing();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && m_6117_()) {
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            if (result != useItem) m_8061_(usedHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, result);
            hostStopUsing();
        }
    }

    // ---- tick ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        hostUpdateUsingItem();
        if (!m_213877_()) m_8107_();
        f_20884_ = f_20883_;
    }

    @Override
    public void m_6075_() {
        // No air supply, drowning or suffocation in this stub, unlike Minecraft's baseTick.
        super.m_6075_();
        if (f_20916_ > 0) --f_20916_;
        if (f_19802_ > 0) --f_19802_;
        if (m_21224_()) m_6153_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
        if (lastHurtByPlayer != null && f_19797_ - lastHurtByPlayerTime > 100) lastHurtByPlayer = null;
        if (!m_9236_().f_46443_) m_21217_();
    }

    /** aiStep: server AI, then plain travel (on the client only players travel; mobs take the server's position). */
    public void m_8107_() {
        if (!m_21224_() && !m_9236_().f_46443_) m_6140_();
        if (!m_9236_().f_46443_ || this instanceof net.minecraft.world.entity.player.Player) m_7023_(Vec3.f_82478_);
    }

    protected void m_6140_() {
    }

    /** Plain travel: the motion set by controls and pushes, gravity, simple drag (no movement input). */
    public void m_7023_(Vec3 input) {
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 m = m_20184_();
        double y = m.f_82480_;
        if (!m_20068_() && !m_20096_()) y -= 0.08;
        // Ground drag is fixed at 0.6 × 0.91 = 0.546 in this stub, unlike Minecraft, which uses
        // the friction of the block below (ice gives 0.98 × 0.91).
        float drag = m_20096_() ? 0.546F : 0.91F;
        m_20256_(new Vec3(m.f_82479_ * drag, y * 0.98, m.f_82481_ * drag));
    }

    // ---- save ----
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128376_("DeathTime", (short) f_20919_);
        ListTag attrs = new ListTag();
        // Only these eight attributes are saved in this stub, unlike Minecraft, which saves every
        // attribute the entity has.
        for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22278_, Attributes.f_22279_, Attributes.f_22280_, Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_}) {
            AttributeInstance inst = attributes.m_22146_(a);
            if (inst == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", a.m_22087_());
            t.m_128347_("Base", inst.m_22115_());
            t.m_128365_("Modifiers", inst.hostSaveModifiers());
            attrs.add(t);
        }
        tag.m_128365_("Attributes", attrs);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) effects.add(inst.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag t = attrs.m_128728_(i);
            for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22278_, Attributes.f_22279_, Attributes.f_22280_, Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_}) {
                AttributeInstance inst = a.m_22087_().equals(t.m_128461_("Name")) ? attributes.m_22146_(a) : null;
                if (inst == null) continue;
                inst.m_22100_(t.m_128459_("Base"));
                inst.hostLoadModifiers(t.m_128437_("Modifiers", 10));
            }
        }
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance inst = MobEffectInstance.m_19560_(effects.m_128728_(i));
            // Loaded effects go through m_147215_ and so apply their attribute modifiers in this
            // stub, unlike Minecraft, which puts them into the effect map directly.
            if (inst != null) m_147215_(inst, null);
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
        f_20919_ = tag.m_128448_("DeathTime");
    }
}

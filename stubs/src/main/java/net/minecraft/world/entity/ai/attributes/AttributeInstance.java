/** Stand-in for Minecraft's AttributeInstance: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    /** Modifiers added as permanent: the ones a save keeps. */
    private final Set<UUID> permanent = new HashSet<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() { return baseValue; }

    public void m_22100_(double value) { baseValue = value; }

    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        permanent.add(modifier.m_22209_());
    }

    public void m_22130_(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    /** Host: the permanent modifiers as a save keeps them (id, name, amount, operation). */
    public ListTag hostSaveModifiers() {
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values()) {
            if (!permanent.contains(m.m_22209_())) continue;
            CompoundTag t = new CompoundTag();
            t.m_128362_("UUID", m.m_22209_());
            t.m_128359_("Name", m.name);
            t.m_128347_("Amount", m.m_22218_());
            t.m_128405_("Operation", m.m_22217_().ordinal());
            list.add(t);
        }
        return list;
    }

    /** Host: puts saved modifiers back as permanent ones, replacing any with the same id. */
    public void hostLoadModifiers(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            UUID id = t.m_128342_("UUID");
            m_22120_(id);
            m_22125_(new AttributeModifier(id, t.m_128461_("Name"), t.m_128459_("Amount"), AttributeModifier.Operation.values()[t.m_128451_("Operation")]));
        }
    }

    /**
     * Recomputed on every call, while Minecraft caches the value and marks it dirty on each change
     * so it can sync, which this stub never does.
     */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }
}

/** Stand-in for Minecraft's AttributeMap: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        // No change listener is attached here, unlike the game, so later changes to the instance
        // are not reported to this map.
        if (i == null && supplier.m_22258_(attribute)) instances.put(attribute, i = new AttributeInstance(attribute, supplier.m_22247_(attribute)));
        return i;
    }

    public boolean m_22171_(Attribute attribute) { return supplier.m_22258_(attribute); }

    public double m_22181_(Attribute attribute) {
        AttributeInstance i = m_22146_(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return i.m_22135_();
    }

}

/** Stand-in for Minecraft's EntityModelSet: only what this mod uses, plain behaviour. */
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Bakes registered layer definitions; a vanilla (minecraft:) layer bakes to an open part tree; others throw. */
public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new LinkedHashMap<>();

    /** Host: a layer definition registered through EntityRenderersEvent.RegisterLayerDefinitions. */
    public static void hostRegister(ModelLayerLocation location, Supplier<LayerDefinition> definition) { LAYERS.put(location, definition); }
    public static Map<ModelLayerLocation, Supplier<LayerDefinition>> hostLayers() { return LAYERS; }

    public ModelPart m_171103_(ModelLayerLocation location) {
        Supplier<LayerDefinition> def = LAYERS.get(location);
        if (def != null) return def.get().m_171564_();
        if ("minecraft".equals(location.m_171123_().m_135827_())) return ModelPart.hostOpenTree();
        throw new IllegalArgumentException("No model for layer " + location);
    }
}

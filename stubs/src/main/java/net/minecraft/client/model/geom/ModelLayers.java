/** Stand-in for Minecraft's ModelLayers: only what this mod uses, plain behaviour. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = main("player");
    public static final ModelLayerLocation f_171194_ = main("llama");
    public static final ModelLayerLocation f_171242_ = new ModelLayerLocation(new ResourceLocation("minecraft", "slime"), "outer");
    public static final ModelLayerLocation f_171246_ = main("squid");
    public static final ModelLayerLocation f_171272_ = main("cat");
    public static final ModelLayerLocation f_171285_ = main("creeper");

    /** A vanilla entity's main layer (bakes to an open part tree). */
    public static ModelLayerLocation hostVanilla(String name) { return main(name); }

    private static ModelLayerLocation main(String name) { return new ModelLayerLocation(new ResourceLocation("minecraft", name), "main"); }
}

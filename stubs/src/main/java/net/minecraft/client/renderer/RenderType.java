/** Stand-in for Minecraft's RenderType: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named render type (with its texture when it has one); nothing is drawn with it. */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public String hostName() { return name; }
    public ResourceLocation hostTexture() { return texture; }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }

    private static final RenderType SOLID = new RenderType("solid", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType ENTITY_GLINT = new RenderType("entity_glint_direct", null);

    public static RenderType m_110451_() { return SOLID; }
    public static RenderType m_110463_() { return CUTOUT; }
    public static RenderType m_110466_() { return TRANSLUCENT; }
    public static RenderType m_110504_() { return LINES; }
    public static RenderType m_110499_() { return ENTITY_GLINT; }
    /**
     * Each call makes a new instance, so one texture gives unequal types; Minecraft caches one per
     * texture.
     */
    public static RenderType m_110458_(ResourceLocation t) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType m_110473_(ResourceLocation t) { return new RenderType("entity_translucent", t); }
    public static RenderType m_110488_(ResourceLocation t) { return new RenderType("eyes", t); }
    public static RenderType m_110446_(ResourceLocation t) { return new RenderType("entity_solid", t); }
    public static RenderType m_234338_(ResourceLocation t) { return new RenderType("entity_translucent_emissive", t); }
    /**
     * The u and v offsets are ignored here, unlike Minecraft, which scrolls the texture by them.
     */
    public static RenderType m_110436_(ResourceLocation t, float u, float v) { return new RenderType("energy_swirl", t); }
}

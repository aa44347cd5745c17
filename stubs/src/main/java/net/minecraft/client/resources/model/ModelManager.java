/** Stand-in for Minecraft's ModelManager: only what this mod uses, plain behaviour. */
package net.minecraft.client.resources.model;

public class ModelManager {
    public BakedModel m_119409_() { return BakedModel.MISSING; }
}

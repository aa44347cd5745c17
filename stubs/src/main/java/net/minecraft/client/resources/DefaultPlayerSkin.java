/** Stand-in for Minecraft's DefaultPlayerSkin: only what this mod uses, plain behaviour. */
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    /** The id's hash picks one of the two default skins. */
    public static ResourceLocation m_118627_(UUID id) { return (id.hashCode() & 1) == 0 ? STEVE : ALEX; }
}

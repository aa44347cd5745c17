/** Stand-in for Minecraft's SoundType: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.block;

/** Block sounds are never played here; the constants only tell the sets apart. */
public class SoundType {
    public static final SoundType f_56744_ = new SoundType();
    public static final SoundType f_56760_ = new SoundType();
    public static final SoundType f_154654_ = new SoundType();
    public static final SoundType f_154660_ = new SoundType();
}

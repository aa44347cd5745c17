/** Stand-in for Forge's FMLEnvironment: only what this mod uses, plain behaviour. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host: CLIENT when a client is booted, else DEDICATED_SERVER. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}

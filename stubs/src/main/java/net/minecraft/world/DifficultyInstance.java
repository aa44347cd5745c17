/** Stand-in for Minecraft's DifficultyInstance: only what this mod uses, plain behaviour. */
package net.minecraft.world;

/** Only handed to finalizeSpawn; the mod reads nothing from it. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) { }
}

/** Stand-in for Minecraft's DamageType: only what this mod uses, plain behaviour. */
package net.minecraft.world.damagesource;

/** Only named as a type: damage sources are told apart by their ResourceKey<DamageType>. */
public final class DamageType {
    private DamageType() {
    }
}

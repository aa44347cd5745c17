/** Stand-in for Minecraft's Stat: only what this mod uses, plain behaviour. */
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }

}

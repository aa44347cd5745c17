/** Stand-in for Forge's EventPriority: only what this mod uses, plain behaviour. */
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }

/** Stand-in for Minecraft's CameraType: only what this mod uses, plain behaviour. */
package net.minecraft.client;

public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT }

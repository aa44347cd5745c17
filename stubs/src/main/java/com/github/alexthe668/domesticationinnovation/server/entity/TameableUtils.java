/** Stand-in for Domestication Innovation's TameableUtils: only what this mod uses, plain behaviour. */
package com.github.alexthe668.domesticationinnovation.server.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public class TameableUtils {
    private record PetBed(BlockPos pos, String dimension) {}

    private static final Map<LivingEntity, PetBed> PET_BEDS = new WeakHashMap<>();

    public static BlockPos getPetBedPos(LivingEntity entity) {
        PetBed bed = PET_BEDS.get(entity);
        return bed == null ? null : bed.pos();
    }

    public static void setPetBedPos(LivingEntity entity, BlockPos pos) {
        PetBed bed = PET_BEDS.get(entity);
        PET_BEDS.put(entity, new PetBed(pos, bed == null ? null : bed.dimension()));
    }

    public static void setPetBedDimension(LivingEntity entity, String dimension) {
        PetBed bed = PET_BEDS.get(entity);
        PET_BEDS.put(entity, new PetBed(bed == null ? null : bed.pos(), dimension));
    }

    /** Whether a pet leaving the world goes into a Wayward Lantern: plain rule, every tame pet. */
    public static boolean shouldUnloadToLantern(LivingEntity entity) {
        return entity instanceof ModifedToBeTameable t && t.isTame();
    }
}

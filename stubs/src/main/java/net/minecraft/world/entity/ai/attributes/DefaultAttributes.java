/** Stand-in for Minecraft's DefaultAttributes: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaLoaded;

    private static synchronized void vanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        SUPPLIERS.putIfAbsent(EntityType.f_20532_, Player.m_36340_().m_22265_());
        for (EntityType<?> t : new EntityType<?>[] {EntityType.f_20501_, EntityType.f_20458_}) SUPPLIERS.putIfAbsent(t, Zombie.m_34328_().m_22265_());
        for (EntityType<?> t : new EntityType<?>[] {EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20497_}) SUPPLIERS.putIfAbsent(t, AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20479_, Spider.m_33815_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20554_, Spider.m_33815_().m_22268_(Attributes.f_22276_, 12.0).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20453_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22277_, 100.0).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20557_, Cow.m_28307_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20555_, Chicken.m_28263_().m_22265_());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        vanilla();
        AttributeSupplier s = SUPPLIERS.get(type);
        // Unknown types get plain living-entity attributes here, while Minecraft with Forge
        // returns null for them.
        return s != null ? s : LivingEntity.m_21183_().m_22265_();
    }

    /** Host side: filled from EntityAttributeCreationEvent. */
    public static void hostPut(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        vanilla();
        SUPPLIERS.put(type, supplier);
    }
}

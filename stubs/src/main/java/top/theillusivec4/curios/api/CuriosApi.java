/** Stand-in for Curios' CuriosApi: only what this mod uses, plain behaviour. */
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    /** Every living entity has a plain curio slot store, kept for as long as the entity lives. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (livingEntity == null) return LazyOptional.empty();
        ICuriosItemHandler handler;
        synchronized (INVENTORIES) { handler = INVENTORIES.computeIfAbsent(livingEntity, Store::new); }
        return LazyOptional.of(() -> handler);
    }

    private static final class Store implements ICuriosItemHandler {
        private final LivingEntity entity;
        /**
         * Unlike Curios, slot identifiers need no registered slot type. A search goes through
         * identifiers in alphabetical order, then by index, and reports every match as a visible,
         * non-cosmetic slot.
         */
        private final Map<String, Map<Integer, ItemStack>> slots = new TreeMap<>();

        Store(LivingEntity entity) { this.entity = entity; }

        @Override
        public Optional<SlotResult> findFirstCurio(Item item) {
            for (Map.Entry<String, Map<Integer, ItemStack>> type : slots.entrySet())
                for (Map.Entry<Integer, ItemStack> slot : type.getValue().entrySet())
                    if (!slot.getValue().m_41619_() && slot.getValue().m_41720_() == item)
                        return Optional.of(new SlotResult(new SlotContext(type.getKey(), entity, slot.getKey(), false, true), slot.getValue()));
            return Optional.empty();
        }

        @Override
        public void hostSetStack(String identifier, int index, ItemStack stack) {
            Map<Integer, ItemStack> type = slots.computeIfAbsent(identifier, k -> new TreeMap<>());
            if (stack == null || stack.m_41619_()) type.remove(index);
            else type.put(index, stack);
        }
    }
}

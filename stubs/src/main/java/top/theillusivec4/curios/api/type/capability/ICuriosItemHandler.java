/** Stand-in for Curios' ICuriosItemHandler: only what this mod uses, plain behaviour. */
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    Optional<SlotResult> findFirstCurio(Item item);

    /** Host/tests: puts a stack into the slot (identifier, index); an empty stack clears it. */
    void hostSetStack(String identifier, int index, ItemStack stack);
}

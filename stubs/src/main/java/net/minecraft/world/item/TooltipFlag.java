/** Stand-in for Minecraft's TooltipFlag: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public interface TooltipFlag {
    Default f_256752_ = new Default(false, false);

    boolean m_7050_();

    boolean m_257552_();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override public boolean m_7050_() { return advanced; }
        @Override public boolean m_257552_() { return creative; }
    }
}

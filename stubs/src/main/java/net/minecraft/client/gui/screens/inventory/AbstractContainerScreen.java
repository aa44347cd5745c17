/** Stand-in for Minecraft's AbstractContainerScreen: only what this mod uses, plain behaviour. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a menu: centres its image and draws background, widgets and labels (all no-ops). */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = inventory.m_5446_();
        this.f_97731_ = this.f_97727_ - 94;
    }

    public T m_6262_() { return f_97732_; }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        // Slots, the hovered-slot highlight and the carried item are not drawn here, unlike
        // Minecraft, which draws them along with the labels.
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) { }
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) { }
    /** Closing the screen closes its menu on the server and on the client, as the game's close packet does. */
    @Override
    public void m_7379_() {
        net.minecraft.server.level.ServerPlayer owner = net.minecraftforge.network.simple.SimpleChannel.hostClientPlayer;
        if (owner != null && owner.f_36096_ != null && owner.f_36096_.f_38840_ == f_97732_.f_38840_) owner.hostCloseContainer();
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36096_ == f_97732_) f_96541_.f_91074_.hostCloseContainer();
        super.m_7379_();
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * Removal leaves the menu alone here; Minecraft calls the menu's removed hook for the player.
     */
    @Override public void m_7861_() { }
}

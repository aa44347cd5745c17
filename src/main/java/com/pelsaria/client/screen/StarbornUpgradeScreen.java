/*
 * Container screen for the starborn upgrade menu that draws one texture as its panel and adds a
 * level line under the default labels. The level comes from the menu's getBorn() result and is
 * shown as 0 when that is null.
 */
package com.pelsaria.client.screen;

import com.pelsaria.PelsaRia;
import com.pelsaria.menu.StarbornUpgradeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StarbornUpgradeScreen extends AbstractContainerScreen<StarbornUpgradeMenu> {
    private static final ResourceLocation BACKGROUND =
            PelsaRia.id("textures/gui/starborn_upgrade.png");

    public StarbornUpgradeScreen(StarbornUpgradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // 166 - 94 gives 72.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        // The null check comes first, so an empty getBorn() shows level 0 rather than failing. The
        // value fills the translated starborn_level line.
        int level = this.f_97732_.getBorn() == null ? 0 : this.f_97732_.getBorn().getStarbornLevel();
        graphics.m_280614_(this.f_96547_, Component.m_237110_("container.pelsaria.starborn_level", level), 8, 18, 0xA785FF, false);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        // The panel is centred in the f_96543_ by f_96544_ area: a width of 480 gives (480 - 176)
        // / 2 = 152. The texture is read from its top-left corner at panel size.
        int left = (this.f_96543_ - this.f_97726_) / 2;
        int top = (this.f_96544_ - this.f_97727_) / 2;
        graphics.m_280218_(BACKGROUND, left, top, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // As in the astrology screen, m_280273_ runs before the parent pass and m_280072_ runs
        // after it.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}

/*
 * Client screen for the astrology table menu, drawn with plain colour fills instead of a texture.
 * Initialisation adds two buttons that send choice 0 or 1 for the menu's f_38840_ through the
 * client's f_91072_. The background pass paints the panel, the two menu slots and the 36 inventory
 * slots. The label pass writes the title, a wrapped tip, the menu's selected potion name centred,
 * and the inventory label.
 */
package com.pelsaria.client.screen;

import com.pelsaria.menu.AstrologyTableMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AstrologyTableScreen extends AbstractContainerScreen<AstrologyTableMenu> {
    public AstrologyTableScreen(AstrologyTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The fills below use the first two values as the panel's width and height, and 72 is the
        // y at which the inventory label is drawn.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97731_ = 72;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = this.f_97735_;
        int top = this.f_97736_;

        // The two 18 by 18 buttons sit between the slots at x 43 and x 115: "<" spans 72 to 90,
        // and ">" spans 92 to 110. Both do nothing when either client field is still null.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
            }
        }).m_252987_(left + 72, top + 34, 18, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 1);
            }
        }).m_252987_(left + 92, top + 34, 18, 18).m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        graphics.m_280509_(left, top, left + this.f_97726_, top + this.f_97727_, 0xEE171321);
        graphics.m_280509_(left + 4, top + 4, left + this.f_97726_ - 4, top + 68, 0xFF2E2440);
        drawSlot(graphics, left + 43, top + 34);
        drawSlot(graphics, left + 115, top + 34);

        // Three rows of nine start at y 83 and step 18, giving rows at 83, 101 and 119. The last
        // column starts at 7 + 8 * 18 = 151 and ends at 169, inside the 176 width.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, left + 7 + col * 18, top + 83 + row * 18);
            }
        }
        // This separate row at 141 leaves a gap below the third row, which ends at 137.
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, left + 7 + col * 18, top + 141);
        }
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        // A 1-pixel border comes from filling the full 18 square and then a 16 square inset by
        // one.
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF78698C);
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF312A3B);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0xF2D6FF, false);
        Component tip = Component.m_237115_("container.pelsaria.astrology_table.tip");
        int tipY = 18;
        // Lines wrap to the width less 16, for an 8-pixel margin each side, and each line advances
        // 9. The check after drawing stops after the line at 45, so at most four lines are drawn,
        // at 18, 27, 36 and 45, clear of the potion name at 57.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(tip, this.f_97726_ - 16)) {
            graphics.m_280649_(this.f_96547_, line, 8, tipY, 0xB7D6FF, false);
            tipY += 9;
            if (tipY > 45) {
                break;
            }
        }
        Component potion = this.f_97732_.selectedPotionName();
        int potionWidth = this.f_96547_.m_92852_(potion);
        // The name is centred in the panel but clamped to 8. A width of 60 gives x 58, while a
        // width of 170 would give 3 and is raised to 8.
        graphics.m_280614_(this.f_96547_, potion, Math.max(8, (this.f_97726_ - potionWidth) / 2), 57, 0xE7B7FF, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xC9BFD2, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is drawn before the parent pass so it sits underneath the panel, while
        // m_280072_ runs last so its output lands on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}

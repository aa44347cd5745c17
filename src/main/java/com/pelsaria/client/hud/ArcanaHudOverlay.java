/*
 * Shows a pulsing card texture with a bold red message at the screen centre while
 * ClientArcanaHandler reports popup ticks above zero. onClientTick advances the handler's
 * countdown once per client tick, in the END phase only, and render reads the remaining ticks
 * every frame. render adds the partial tick so the motion stays smooth between ticks. Card and
 * text share one age value, which is zero when 32 ticks remain.
 */
package com.pelsaria.client.hud;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.network.ClientArcanaHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ArcanaHudOverlay {
    private static final ResourceLocation CARD = PelsaRia.id("textures/gui/arcana_detonation_card.png");

    private ArcanaHudOverlay() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !Minecraft.m_91087_().m_91104_()) {
            ClientArcanaHandler.tick();
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        int ticks = ClientArcanaHandler.getPopupTicks();
        if (ticks <= 0) return;
        // Example: with 30 ticks left and a partial tick of 0.5, age is 2.5, enter is 0.5 and exit
        // is 1.
        float age = 32.0F - ticks + event.getPartialTick();
        float enter = Math.min(1F, age / 5F);
        float exit = Math.min(1F, ticks / 7F);
        float pulse = 1F + (float) Math.sin(age * 0.48F) * 0.045F;
        // Scale grows from 0.45 to 1.17 over the first five ticks of age and shrinks toward zero
        // in the last seven ticks, and the sine pulse varies it by 4.5 percent.
        float scale = (0.45F + enter * 0.72F) * exit * pulse;
        // Returning here also skips the message text, so the card and text vanish together at the
        // very end.
        if (scale <= 0.01F) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int cx = graphics.m_280182_() / 2;
        int cy = graphics.m_280206_() / 2;
        graphics.m_280168_().m_85836_();
        // The pose is moved to the centre and pushed forward to depth 300 before scaling.
        graphics.m_280168_().m_252880_(cx, cy, 300F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        // The card is shifted back by half its 64x96 size after scaling, so it grows and shrinks
        // around its own centre.
        graphics.m_280168_().m_252880_(-32F, -48F, 0F);
        graphics.m_280163_(CARD, 0, 0, 0.0F, 0.0F, 64, 96, 64, 96);
        // Popping the pose before the text is drawn keeps the message unscaled.
        graphics.m_280168_().m_85849_();

        float textEnter = Math.min(1F, age / 4F);
        float textExit = Math.min(1F, ticks / 6F);
        // The text fades in over four ticks of age and out over the last six ticks; with 3 ticks
        // left, textExit is 0.5 and alpha is 127.
        int alpha = Math.max(0, Math.min(255, (int) (255F * textEnter * textExit)));
        int argb = (alpha << 24) | 0xFF3535;
        Component loom = Component.m_237115_("message.pelsaria.arcana_loom")
                .m_130940_(ChatFormatting.BOLD);
        // The text sits 72 pixels above the centre, clear of the card, whose top reaches at most
        // about 56 pixels above the centre at full scale.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, loom, cx, cy - 72, argb);
    }
}

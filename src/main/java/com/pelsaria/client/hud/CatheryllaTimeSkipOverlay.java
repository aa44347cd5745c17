/*
 * Greys the screen and draws a spinning dial texture at the centre while
 * ClientCatheryllaTimeSkipHandler reports ticks left. tick advances the handler once per client
 * tick in the END phase. render derives an age that is zero when 8 ticks remain and reads the
 * handler's variant to pick the spin direction.
 */
package com.pelsaria.client.hud;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.network.ClientCatheryllaTimeSkipHandler;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class CatheryllaTimeSkipOverlay {
    private static final ResourceLocation DIAL =
            PelsaRia.id("textures/entity/twilight_soothsayer/arcana_ring.png");

    private CatheryllaTimeSkipOverlay() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !Minecraft.m_91087_().m_91104_()) {
            ClientCatheryllaTimeSkipHandler.tick();
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        int ticks = ClientCatheryllaTimeSkipHandler.getTicks();
        if (ticks <= 0) return;
        float age = 8 - ticks + event.getPartialTick();
        // age / 1.5 and ticks / 2.5 each go through Mth.m_14036_ with bounds 0 and 1. Example:
        // with 2 ticks left, the exit ratio is 0.8.
        float enter = Mth.m_14036_(age / 1.5F, 0F, 1F);
        float exit = Mth.m_14036_(ticks / 2.5F, 0F, 1F);
        float alpha = enter * exit;
        // Returning here also skips the gray fill, so the dial and the tint disappear together.
        if (alpha <= 0.01F) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        int cx = w / 2;
        int cy = h / 2;
        // The gray tint's alpha is 92 times the fade, with bounds 0 and 108.
        int grayAlpha = Mth.m_14045_((int) (92F * alpha), 0, 108);
        graphics.m_280509_(0, 0, w, h, (grayAlpha << 24) | 0x6E6E6E);

        // The dial grows from 0.88 to 0.98 as enter rises and shrinks with exit as it fades.
        float scale = (0.88F + enter * 0.10F) * exit;
        // Variant 1 spins one way, and every other value spins the other way.
        float spinDirection = ClientCatheryllaTimeSkipHandler.getVariant() == 1 ? -1F : 1F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy, 390F);
        // The angle grows by 18 per tick of age, and its sign follows spinDirection.
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(spinDirection * age * 18F));
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        // Offsetting by half of the 128-pixel dial after the rotate and scale makes both pivot on
        // the dial's centre.
        graphics.m_280168_().m_252880_(-64F, -64F, 0F);
        graphics.m_280163_(DIAL, 0, 0, 0.0F, 0.0F, 128, 128, 128, 128);
        graphics.m_280168_().m_85849_();
    }
}

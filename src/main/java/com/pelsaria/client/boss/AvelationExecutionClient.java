/*
 * Finds an AvelationExecution entity within 96 blocks whose target is the local player, and while
 * one exists applies three effects. These are a forced third-person camera during part of its
 * life, a red screen veil, and camera shake. All three derive their timing from the execution's
 * tick age. The camera mode the player had is saved once when forcing begins and restored when it
 * ends.
 */
package com.pelsaria.client.boss;

import com.pelsaria.entity.avelation.AvelationExecution;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class AvelationExecutionClient {
    private static CameraType previousCamera;
    private static boolean forcedThirdPerson;

    private AvelationExecutionClient() {
    }

    @SubscribeEvent
    public static void tickExecutionCamera(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        AvelationExecution execution = localExecution();
        // The camera is forced for execution ages 13 through 56; age 57 and later, or no
        // execution, ends forcing.
        boolean shouldForce = execution != null && execution.f_19797_ >= 13 && execution.f_19797_ < 57;
        if (shouldForce) {
            // The prior mode is saved only on the first forced tick, so the restored view is the
            // player's own rather than the forced one.
            if (!forcedThirdPerson) {
                previousCamera = minecraft.f_91066_.m_92176_();
                forcedThirdPerson = true;
            }
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        } else if (forcedThirdPerson) {
            // Falls back to first person if no mode was saved.
            minecraft.f_91066_.m_92157_(previousCamera == null ? CameraType.FIRST_PERSON : previousCamera);
            previousCamera = null;
            forcedThirdPerson = false;
        }
    }

    @SubscribeEvent
    public static void renderExecutionVeil(RenderGuiEvent.Post event) {
        AvelationExecution execution = localExecution();
        if (execution == null) {
            return;
        }
        float age = execution.f_19797_ + event.getPartialTick();
        // rise ramps from 0 to 1 over ages 9 to 25, and tear over ages 49 to 57.
        float rise = Mth.m_14036_((age - 9.0F) / 16.0F, 0.0F, 1.0F);
        float tear = Mth.m_14036_((age - 49.0F) / 8.0F, 0.0F, 1.0F);
        float pulse = 0.82F + Mth.m_14031_(age * 0.78F) * 0.18F;
        // Example: with both ramps complete the base is 0.12 + 0.16 + 0.24 = 0.52, and at peak
        // pulse (1.0) the alpha is 132.
        int alpha = (int)(255.0F * Mth.m_14036_((0.12F + rise * 0.16F + tear * 0.24F) * pulse, 0.0F, 0.58F));
        event.getGuiGraphics().m_280509_(0, 0, event.getGuiGraphics().m_280182_(), event.getGuiGraphics().m_280206_(), (alpha << 24) | 0xC00008);
    }

    @SubscribeEvent
    public static void shakeExecutionCamera(ViewportEvent.ComputeCameraAngles event) {
        AvelationExecution execution = localExecution();
        if (execution == null) {
            return;
        }
        double age = execution.f_19797_ + event.getPartialTick();
        // Strength grows from 0.32 to 1.04 over ages 9 to 33 and jumps by 2.15 from age 49 onward.
        float strength = 0.32F + Mth.m_14036_((float)(age - 9.0) / 24.0F, 0.0F, 1.0F) * 0.72F;
        if (age >= 49.0) {
            strength += 2.15F;
        }
        // Different frequencies on yaw, pitch and roll keep the three axes from shaking in
        // lockstep.
        event.setYaw((float)(event.getYaw() + Math.sin(age * 2.37) * strength));
        event.setPitch((float)(event.getPitch() + Math.cos(age * 2.91) * strength * 0.72));
        event.setRoll((float)(event.getRoll() + Math.sin(age * 1.73) * strength * 0.64));
    }

    @Nullable
    private static AvelationExecution localExecution() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }
        // Matches on the execution's target id equal to the player's entity id and uses only the
        // first match found.
        return minecraft.f_91073_.m_6443_(AvelationExecution.class,
                        player.m_20191_().m_82400_(96.0),
                        execution -> execution.getTargetId() == player.m_19879_())
                .stream()
                .findFirst()
                .orElse(null);
    }
}

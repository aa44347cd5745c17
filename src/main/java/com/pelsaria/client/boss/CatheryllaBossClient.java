/*
 * Drives the client-side presentation of the Catherylla boss. Each client tick it scans nearby
 * TwilightSoothsayer entities and picks three of them: the nearest one for visuals, the nearest
 * untamed one with boss music active for the theme, and the first one in its fate attack for
 * stereo cues. The static fields carry these picks from the tick handler to the camera-shake and
 * boss-bar handlers, which therefore use the last tick's results. While music is suppressed, other
 * MUSIC-source sounds are dropped when they try to play. Fate cues fire on edges, found by
 * comparing this tick's stage and remaining ticks with the values stored on the previous tick.
 */
package com.pelsaria.client.boss;

import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class CatheryllaBossClient {
    private static final ResourceLocation FRAME =
        PelsaRia.id("textures/gui/catherylla_boss_bar.png");
    private static final String BOSS_NAME_KEY = "bossbar.pelsaria.catherylla";
    private static final String BOSS_PHASE_TWO_NAME_KEY = "bossbar.pelsaria.catherylla_phase_two";
    private static final double MUSIC_RANGE = 72.0D;
    /**
     * Recomputed every tick as whether the theme should play; CatheryllaBossSound reads it through
     * isEncounterActive to decide between fading in and fading out.
     */
    private static boolean encounterActive = false;
    private static CatheryllaBossSound activeSound = null;
    private static TwilightSoothsayer visualBoss = null;
    private static TwilightSoothsayer fateVisualBoss = null;
    /**
     * The three fate fields describe the boss the stored values belong to; stage 0 with remaining
     * -1 means no fate sequence is being tracked.
     */
    private static UUID fateSoundBossId = null;
    private static int lastFateStage = 0;
    private static int lastFateRemaining = -1;

    private CatheryllaBossClient() {}

    static boolean isEncounterActive() {
        return encounterActive;
    }

    private static boolean isSuppressingOtherMusic() {
        // Because && binds tighter than ||, suppression also lasts while a held track reports
        // m_7801_ false, so other music stays blocked after the encounter flag drops.
        return encounterActive || activeSound != null && !activeSound.m_7801_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the scan happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        boolean shouldPlay = false;
        TwilightSoothsayer musicBoss = null;
        // Both are cleared before the scan, so when paused or out of a world the render handlers
        // see null rather than a boss from an earlier tick.
        visualBoss = null;
        fateVisualBoss = null;
        if (!minecraft.m_91104_() && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            double visualBest = Double.MAX_VALUE;
            double musicBest = Double.MAX_VALUE;
            // Searches a box grown 96 blocks around the player's bounding box, keeping entities
            // that pass m_6084_. Squared distances are enough to order by nearness.
            for (TwilightSoothsayer catherylla : minecraft.f_91073_.m_6443_(
                TwilightSoothsayer.class,
                minecraft.f_91074_.m_20191_().m_82400_(96.0D),
                LivingEntity::m_6084_)) {
                double distanceSq = catherylla.m_20280_(minecraft.f_91074_);
                if (distanceSq < visualBest) {
                    visualBest = distanceSq;
                    visualBoss = catherylla;
                }
                // The first match in iteration order wins, not the nearest one.
                if (fateVisualBoss == null && catherylla.isChangeYourFateActive()) {
                    fateVisualBoss = catherylla;
                }
                if (catherylla.isBossMusicActive()
                    && !LunarTaming.isTamed(catherylla)) {
                    shouldPlay = true;
                    if (distanceSq < musicBest) {
                        musicBest = distanceSq;
                        musicBoss = catherylla;
                    }
                }
            }
            // A Pryzene encounter takes priority and silences this theme, but musicBoss is still
            // chosen.
            if (PryzeneBossClient.isEncounterActive()) shouldPlay = false;
        }
        // Also runs with no world, where a null boss resets the fate state.
        if (!minecraft.m_91104_()) tickFateStereo(minecraft, fateVisualBoss);
        encounterActive = shouldPlay;
        boolean desiredPhaseTwo = musicBoss != null && musicBoss.isPhaseTwoBoss();
        float musicVolume = minecraft.f_91066_.m_92147_(SoundSource.MUSIC);
        // A near-zero music volume counts as muted. Muting stops and drops the track, then returns
        // before any restart logic.
        boolean musicEnabled = musicVolume > 0.0001F;
        boolean streamActuallyActive = activeSound != null && !activeSound.m_7801_()
            && minecraft.m_91106_().m_120403_(activeSound);
        boolean wrongPhaseTrack = shouldPlay && activeSound != null && activeSound.isPhaseTwoTrack() != desiredPhaseTwo;
        if (!musicEnabled) {
            if (activeSound != null) {
                minecraft.m_91106_().m_120399_(activeSound);
                activeSound = null;
            }
            return;
        }
        // On a phase change the old track is stopped and streamActuallyActive is cleared, so the
        // branch below starts the matching track in the same tick.
        if (wrongPhaseTrack) {
            minecraft.m_91106_().m_120399_(activeSound);
            activeSound = null;
            streamActuallyActive = false;
        }
        // This also restarts the theme whenever the held track has ended or is no longer playing
        // in the sound manager. Before playing, it calls m_120186_ on m_91397_() and calls
        // m_120386_ for the MUSIC source.
        if (shouldPlay && !streamActuallyActive) {
            activeSound = null;
            minecraft.m_91397_().m_120186_();
            minecraft.m_91106_().m_120386_(null, SoundSource.MUSIC);
            activeSound = new CatheryllaBossSound(desiredPhaseTwo);
            minecraft.m_91106_().m_120367_(activeSound);
        } else if (!shouldPlay && activeSound != null
            && (activeSound.m_7801_() || !minecraft.m_91106_().m_120403_(activeSound))) {
            activeSound = null;
            if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
                minecraft.m_91397_().m_120184_(minecraft.m_91107_());
            }
        }
    }

    private static void tickFateStereo(Minecraft minecraft, TwilightSoothsayer boss) {
        // Leaving the fate sequence straight from stage 2 plays both explosion sounds once,
        // because lastFateStage is reset right after.
        if (boss == null || !boss.m_6084_() || !boss.isChangeYourFateActive()) {
            if (lastFateStage == 2) {
                playStereo(minecraft, ModSounds.CATHERYLLA_FATE_EXPLOSION_1.get(), 1.0F, 0.90F);
                playStereo(minecraft, ModSounds.CATHERYLLA_FATE_EXPLOSION_2.get(), 1.0F, 0.90F);
            }
            fateSoundBossId = null;
            lastFateStage = 0;
            lastFateRemaining = -1;
            return;
        }
        boolean newBoss = !boss.m_20148_().equals(fateSoundBossId);
        int stage = boss.getFateStage();
        int remaining = boss.getFateTicksRemaining();
        // Setting the previous count one above the current one makes this tick look like a fresh
        // arrival. For example, a boss first seen at 600 has a previous value of 601, so the
        // windup fires once and the != guards pass.
        if (newBoss) {
            fateSoundBossId = boss.m_20148_();
            lastFateStage = 0;
            lastFateRemaining = remaining + 1;
        }

        // Every fate sound below is sent directly to both ears, without positional attenuation.
        if (stage == 1) {
            // Fires once as the counter crosses 600 going down.
            if (lastFateRemaining > 600 && remaining <= 600) {
                playStereo(minecraft, ModSounds.ARCANA_BURST_WINDUP.get(), 0.78F, 0.68F);
            }
            // Plays every 40 ticks from 600 down to 240, rising in pitch: 600 gives 0.80, 400
            // gives urgency 0.5 and pitch 0.86, and 240 gives 0.908. The != check stops a repeat
            // when the counter has not moved between client ticks.
            if (remaining > 200 && remaining <= 600 && remaining % 40 == 0 && remaining != lastFateRemaining) {
                float urgency = 1.0F - Mth.m_14036_((remaining - 200) / 400.0F, 0.0F, 1.0F);
                playStereo(minecraft, SoundEvents.f_215762_, 0.80F + urgency * 0.12F, 0.56F);
            }
            // Plays every 20 ticks from 200 down to 20: step = 10 - remaining/20, so 200 gives
            // pitch 0.90 and 20 gives step 9 and pitch 1.125.
            if (remaining > 0 && remaining <= 200 && remaining % 20 == 0 && remaining != lastFateRemaining) {
                int step = 10 - remaining / 20;
                playStereo(minecraft, ModSounds.CATHERYLLA_FATE_COUNTDOWN.get(),
                    0.90F + step * 0.025F, 0.84F);
            }
        } else if (stage == 2) {
            // The charge-up plays once, on the first tick seen in stage 2.
            if (lastFateStage != 2) {
                playStereo(minecraft, ModSounds.CATHERYLLA_FATE_SKULL_CHARGEUP.get(), 1.0F, 0.92F);
            }
            int descentStartsAt = 130 - 4;
            // Fires once as the counter crosses 126.
            if (lastFateRemaining > descentStartsAt && remaining <= descentStartsAt) {
                playStereo(minecraft, ModSounds.CATHERYLLA_FATE_DESCENSION.get(), 1.0F, 0.96F);
            }
        }
        // These values are stored for the next tick's crossing checks.
        lastFateStage = stage;
        lastFateRemaining = remaining;
    }

    private static void playStereo(Minecraft minecraft, SoundEvent sound, float pitch, float volume) {
        // The sound is placed at the origin in relative mode with no attenuation, so it plays at
        // the same level wherever the listener is. playStereo takes pitch before volume, while the
        // constructor takes volume first.
        SimpleSoundInstance instance = new SimpleSoundInstance(
            sound.m_11660_(),
            SoundSource.HOSTILE,
            volume,
            pitch,
            RandomSource.m_216327_(),
            false,
            0,
            SoundInstance.Attenuation.NONE,
            0.0D,
            0.0D,
            0.0D,
            true);
        minecraft.m_91106_().m_120367_(instance);
    }

    @SubscribeEvent
    public static void preventMusicOverlap(PlaySoundEvent event) {
        // Sounds pass through untouched unless suppression is on.
        if (!isSuppressingOtherMusic()) return;
        SoundInstance original = event.getOriginalSound();
        // Any MUSIC-source sound except the two Catherylla and three Pryzene themes is replaced
        // with null, so the Pryzene boss music is never blocked here.
        if (original.m_8070_() == SoundSource.MUSIC
            && !original.m_7904_().equals(ModSounds.CATHERYLLA_BOSS_THEME.get().m_11660_())
            && !original.m_7904_().equals(ModSounds.CATHERYLLA_PHASE2_THEME.get().m_11660_())
            && !original.m_7904_().equals(ModSounds.PRYZENE_BOSS_THEME.get().m_11660_())
            && !original.m_7904_().equals(ModSounds.PRYZENE_PHASE1_THEME.get().m_11660_())
            && !original.m_7904_().equals(ModSounds.PRYZENE_PHASE2_THEME.get().m_11660_())) {
            event.setSound(null);
        }
    }

    @SubscribeEvent
    public static void shakeFateTrialCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        TwilightSoothsayer fateBoss = fateVisualBoss;
        // Uses the fate boss chosen on the last client tick.
        if (fateBoss == null || !fateBoss.m_6084_() || !fateBoss.isChangeYourFateActive()) return;

        float strength = 0.0F;
        // In stage 1 the shake is zero above 200 remaining ticks and then grows with the square of
        // urgency: at 100 ticks urgency is 0.5 and strength 0.105, and at 0 ticks strength is
        // 0.42. Stage 2 starts at 0.42 and reaches 3.07 at zero; at 98 ticks, progress 0.5 gives
        // 1.0825.
        if (fateBoss.getFateStage() == 1) {
            float remaining = fateBoss.getFateTicksRemaining();
            float urgency = 1.0F - Mth.m_14036_(remaining / 200.0F, 0.0F, 1.0F);
            strength = urgency * urgency * 0.42F;
        } else if (fateBoss.getFateStage() == 2) {
            float progress = 1.0F - Mth.m_14036_(fateBoss.getFateTicksRemaining() / 196.0F, 0.0F, 1.0F);
            strength = 0.42F + progress * progress * 2.65F;
        }
        if (strength <= 0.001F) return;

        // The partial tick smooths motion between ticks. It is left out when DebugFreezeController
        // freezes the boss, so the offset holds still while tick counts stop.
        double time = fateBoss.f_19797_
            + (DebugFreezeController.shouldFreezeClient(fateBoss) ? 0.0D : event.getPartialTick());
        // Three different frequencies keep yaw, pitch and roll out of step, and pitch and roll get
        // smaller amplitudes.
        event.setYaw((float)(event.getYaw() + Math.sin(time * 2.05D) * strength));
        event.setPitch((float)(event.getPitch() + Math.cos(time * 2.53D) * strength * 0.68D));
        event.setRoll((float)(event.getRoll() + Math.sin(time * 1.61D) * strength * 0.42D));
    }

    @SubscribeEvent
    public static void renderBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // The bar is recognised by comparing its resolved title text with the translations of both
        // keys.
        String title = event.getBossEvent().m_18861_().getString();
        if (!title.equals(Component.m_237115_(BOSS_NAME_KEY).getString())
            && !title.equals(Component.m_237115_(BOSS_PHASE_TWO_NAME_KEY).getString())) return;
        // Cancelling stops the default bar from drawing; the increment is the vertical space this
        // bar takes, larger in phase two to fit the dial row.
        event.setCanceled(true);
        boolean phaseTwo = title.equals(Component.m_237115_(BOSS_PHASE_TWO_NAME_KEY).getString());
        event.setIncrement(phaseTwo ? 32 : 26);
        int x = event.getX();
        int y = event.getY();
        int width = 182;
        // Progress is scaled to the 182-pixel width and clamped, so 0.5 fills 91 pixels.
        int filled = Mth.m_14045_((int)(event.getBossEvent().m_142717_() * width), 0, width);
        GuiGraphics graphics = event.getGuiGraphics();
        // The dark background is drawn first. Three fills follow, each shorter from the top and
        // lighter, giving a highlight at the top edge.
        graphics.m_280509_(x, y - 1, x + width, y + 6, 0xFF12051E);
        if (filled > 0) {
            graphics.m_280509_(x, y - 1, x + filled, y + 6, 0xFF6B1B91);
            graphics.m_280509_(x, y - 1, x + filled, y + 3, 0xFFE052E8);
            graphics.m_280509_(x, y - 1, x + filled, y + 1, 0xFFFFB8F6);
        }
        // The 226x28 frame sits 22 pixels left and 11 up, framing the 182-wide bar.
        graphics.m_280163_(FRAME, x - 22, y - 11, 0.0F, 0.0F, 226, 28, 226, 28);
        if (phaseTwo) {
            // Phase two adds an extra trim around the bar and a row of blinking dial marks below it.
            graphics.m_280509_(x - 5, y - 4, x + width + 5, y - 2, 0xFF7A28C8);
            graphics.m_280509_(x - 5, y + 7, x + width + 5, y + 9, 0xFF3B0B6E);
            graphics.m_280509_(x - 7, y - 4, x - 5, y + 9, 0xFFE783FF);
            graphics.m_280509_(x + width + 5, y - 4, x + width + 7, y + 9, 0xFFE783FF);
            // The dial advances every 90 ms. A mark is taller when (mark + dial) % 4 == 0, so
            // every fourth mark is tall and the pattern walks along.
            long dial = System.currentTimeMillis() / 90L;
            for (int mark = 0; mark < 12; mark++) {
                int mx = x + 3 + mark * 16;
                int mh = ((mark + dial) % 4L == 0L) ? 4 : 2;
                graphics.m_280509_(mx, y + 11, mx + 2, y + 11 + mh, 0xFFCF75FF);
            }
        }
        // Sparkles step every 140 ms, or every third boss tick when frozen, so they stop along
        // with the boss. Only indices where (i + phase) % 3 == 0 draw, so phase 0 shows 0, 3 and
        // 6; odd indices sit 3 pixels lower, and each sparkle is a plus sign made of two
        // rectangles.
        long phase = ((visualBoss != null && DebugFreezeController.shouldFreezeClient(visualBoss))
            ? visualBoss.f_19797_ / 3L : System.currentTimeMillis() / 140L) % 8L;
        for (int i = 0; i < 8; i++) {
            if ((i + phase) % 3L == 0L) {
                int sx = x + 7 + i * 24;
                int sy = y + 10 + (i & 1) * 3;
                graphics.m_280509_(sx, sy, sx + 1, sy + 3, 0xFFFFE5A8);
                graphics.m_280509_(sx - 1, sy + 1, sx + 2, sy + 2, 0xFFFFE5A8);
            }
        }
        Font font = Minecraft.m_91087_().f_91062_;
        Component name = event.getBossEvent().m_18861_();
        // Centres the name over the bar's width, 10 pixels above it.
        int textX = x + (width - font.m_92852_(name)) / 2;
        graphics.m_280614_(font, name, textX, y - 10, phaseTwo ? 0xFFFFC7FF : 0xFFFFE9FF, true);
    }
}

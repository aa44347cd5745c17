/*
 * Client-side handlers for the Pryzene boss encounter. At the end of each client tick, living
 * Pryzene within MUSIC_RANGE of the player are scanned. The nearest one becomes visualBoss, which
 * drives the screen overlays and the camera shake. The nearest one with boss music active picks
 * the track: phase one, or phase two while that boss is in phase two or transforming as tamed. A
 * single PryzeneBossSound is kept in activeSound, and encounterActive tells that sound whether to
 * fade in or out. The music-blocking, boss-bar, overlay and camera handlers only read these static
 * fields as the tick handler last left them.
 */
package com.pelsaria.client.boss;

import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class PryzeneBossClient {
    private static final ResourceLocation FRAME = PelsaRia.id("textures/gui/pryzene_boss_bar.png");
    private static final String PHASE_ONE_NAME = "bossbar.pelsaria.pryzene";
    private static final String PHASE_TWO_NAME = "bossbar.pelsaria.pryzene_ascendant";
    private static final double MUSIC_RANGE = 108.0D;
    /**
     * True only when the last tick found a music boss; PryzeneBossSound polls it every tick to
     * pick its fade direction.
     */
    private static boolean encounterActive;
    private static PryzeneBossSound activeSound;
    /**
     * Cleared at the start of every END tick, so rendering and shake stop as soon as no boss is
     * found or the scan is skipped.
     */
    private static Pryzene visualBoss;

    private PryzeneBossClient() {
    }

    static boolean isEncounterActive() {
        return encounterActive;
    }

    /** Tracks the nearest Pryzene for visuals and owns the single boss music track. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick; the START phase is ignored.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Reset before the guarded scan, so a skipped scan (m_91104_ true, or no level or player)
        // leaves both bosses null.
        visualBoss = null;
        Pryzene musicBoss = null;
        double visualBest = Double.MAX_VALUE;
        double musicBest = Double.MAX_VALUE;
        if (!mc.m_91104_() && mc.f_91073_ != null && mc.f_91074_ != null) {
            for (Pryzene boss : mc.f_91073_.m_6443_(Pryzene.class, mc.f_91074_.m_20191_().m_82400_(MUSIC_RANGE),
                    LivingEntity::m_6084_)) {
                // Both picks keep the smallest d2, but they can differ: a nearer boss without
                // music can be visualBoss while a farther one supplies the track.
                double d2 = boss.m_20280_(mc.f_91074_);
                if (d2 < visualBest) {
                    visualBest = d2;
                    visualBoss = boss;
                }
                if (boss.isBossMusicActive() && d2 < musicBest) {
                    musicBest = d2;
                    musicBoss = boss;
                }
            }
        }
        boolean shouldPlay = musicBoss != null;
        boolean desiredPhaseTwo = musicBoss != null && (musicBoss.isPhaseTwo() || musicBoss.isTamedTransforming());
        encounterActive = shouldPlay;

        float musicVolume = mc.f_91066_.m_92147_(SoundSource.MUSIC);
        // Near-zero music volume counts as off, and the track is then stopped at once instead of
        // faded.
        boolean musicEnabled = musicVolume > 0.0001F;
        boolean actuallyActive = activeSound != null && !activeSound.m_7801_()
                && mc.m_91106_().m_120403_(activeSound);
        // Only checked while music should play; with no boss the old track is left alone so it can
        // fade out.
        boolean wrongPhaseTrack = shouldPlay && activeSound != null
                && activeSound.isPhaseTwoTrack() != desiredPhaseTwo;
        if (!musicEnabled) {
            if (activeSound != null) mc.m_91106_().m_120399_(activeSound);
            activeSound = null;
            return;
        }

        // A phase change cuts the old track at once, and clearing actuallyActive lets the branch
        // below start the matching track in this same tick.
        if (wrongPhaseTrack) {
            mc.m_91106_().m_120399_(activeSound);
            activeSound = null;
            actuallyActive = false;
        }
        // Before queuing a new track, the music handler and the MUSIC source are reset through
        // m_91397_ and m_120386_.
        if (shouldPlay && !actuallyActive) {
            activeSound = null;
            mc.m_91397_().m_120186_();
            mc.m_91106_().m_120386_(null, SoundSource.MUSIC);
            activeSound = new PryzeneBossSound(desiredPhaseTwo);
            mc.m_91106_().m_120367_(activeSound);
        } else if (!shouldPlay && activeSound != null
                && (activeSound.m_7801_() || !mc.m_91106_().m_120403_(activeSound))) {
            // With no music boss, the reference is dropped only once the track reports m_7801_ or
            // the sound manager no longer holds it, which happens after its own fade-out.
            activeSound = null;
            if (mc.f_91073_ != null && mc.f_91074_ != null) mc.m_91397_().m_120184_(mc.m_91107_());
        }
    }

    /** Blocks any other music while the boss track is active or fading out. */
    @SubscribeEvent
    public static void preventMusicOverlap(PlaySoundEvent event) {
        // A track still fading after the encounter ends keeps blocking until m_7801_ reports it
        // finished.
        if (!encounterActive && (activeSound == null || activeSound.m_7801_())) return;
        SoundInstance original = event.getOriginalSound();
        // Only MUSIC-source sounds are replaced, and only if their location matches neither
        // Pryzene theme; all other sources pass through.
        if (original.m_8070_() == SoundSource.MUSIC
                && !original.m_7904_().equals(ModSounds.PRYZENE_PHASE1_THEME.get().m_11660_())
                && !original.m_7904_().equals(ModSounds.PRYZENE_PHASE2_THEME.get().m_11660_())) {
            event.setSound(null);
        }
    }

    @SubscribeEvent
    public static void renderBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        String name = event.getBossEvent().m_18861_().getString();
        // Bars are recognised only by resolved title text matching one of the two translated
        // names; every other bar keeps vanilla drawing.
        boolean phaseOne = name.equals(Component.m_237115_(PHASE_ONE_NAME).getString());
        boolean phaseTwo = name.equals(Component.m_237115_(PHASE_TWO_NAME).getString());
        if (!phaseOne && !phaseTwo) return;

        event.setCanceled(true);
        // Vanilla drawing is cancelled, and the increment of 29 leaves room below for the taller
        // framed bar.
        event.setIncrement(29);
        int x = event.getX();
        int y = event.getY();
        int width = 182;
        // Progress times 182, clamped; for example, progress 0.5 fills 91 columns.
        int filled = Mth.m_14045_((int) (event.getBossEvent().m_142717_() * width), 0, width);
        GuiGraphics g = event.getGuiGraphics();
        g.m_280509_(x, y - 1, x + width, y + 6, 0xff120d25);
        // Each column's colour comes from its position across the full 182 width, so a half bar
        // shows only the first half of the gradient.
        for (int i = 0; i < filled; i++) {
            float t = i / (float) Math.max(1, width - 1);
            int rgb = auroraGradient(t, phaseTwo ? 1.16F : 1.0F);
            g.m_280509_(x + i, y - 1, x + i + 1, y + 6, 0xff000000 | rgb);
        }
        if (filled > 0) g.m_280509_(x, y - 1, x + filled, y + 1, 0xaaffffff);
        g.m_280163_(FRAME, x - 22, y - 12, 0.0F, 0.0F, 226, 32, 226, 32);
        // Sparkle phase cycles 0..11: every 110 ms normally, or from boss ticks halved when the
        // debug freeze applies, so it holds still then.
        long phase = (visualBoss != null && DebugFreezeController.shouldFreezeClient(visualBoss)
                ? visualBoss.f_19797_ / 2L : System.currentTimeMillis() / 110L) % 12L;
        for (int i = 0; i < 10; i++) {
            // For example, phase 3 lights i = 1, 5 and 9; odd indices sit 3 pixels lower.
            if ((i + phase) % 4L != 0L) continue;
            int sx = x + 5 + i * 19;
            int sy = y + 11 + (i & 1) * 3;
            g.m_280509_(sx, sy - 2, sx + 1, sy + 3, 0xfff5fff0);
            g.m_280509_(sx - 2, sy, sx + 3, sy + 1, 0xfff5fff0);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        Component title = event.getBossEvent().m_18861_();
        g.m_280614_(font, title, x + (width - font.m_92852_(title)) / 2, y - 11,
                phaseTwo ? 0xffeffff0 : 0xffffe8f7, true);
    }

    @SubscribeEvent
    public static void renderScreenEffects(RenderGuiEvent.Post event) {
        Pryzene boss = visualBoss;
        if (boss == null) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();
        // A frozen boss uses partial tick 0, so the effects don't creep between ticks.
        float debugPartial = DebugFreezeController.shouldFreezeClient(boss) ? 0.0F : event.getPartialTick();

        int transform = boss.getTransformationTicks();
        if (transform > 0) {
            float elapsed = boss.getTransformationVisualElapsed(debugPartial);
            float alpha;
            if (boss.isTamedTransforming()) {
                // Tamed transformation is a 32-tick sine pulse; at transform 16 progress is 0.5
                // and alpha peaks at 0.78.
                float progress = Mth.m_14036_((32 - transform + debugPartial) / 32.0F, 0.0F, 1.0F);
                alpha = Mth.m_14031_(progress * 3.1415927F) * 0.78F;
            } else if (elapsed < 35.0F) {
                alpha = 0.0F;
            } else if (elapsed < 92.0F) {
                alpha = Mth.m_14036_((elapsed - 35.0F) / 57.0F, 0.0F, 1.0F) * 0.96F;
            } else {
                alpha = Mth.m_14036_((126.0F - elapsed) / 34.0F, 0.0F, 1.0F) * 0.96F;
            }
            if (alpha > 0.01F) g.m_280509_(0, 0, w, h, ((int) (alpha * 255.0F) << 24) | 0xfffdf8);
        }

        int ultimate = boss.getUltimateTicks();
        if (ultimate > 0) {
            // t runs from 0 to 1 as ultimate ticks fall from 150; at 75 ticks t is 0.5 and alpha
            // is 0.055, giving 14 out of 255.
            float t = 1.0F - ultimate / 150.0F;
            int a = (int) (Mth.m_14036_(t * t * 0.22F, 0.0F, 0.22F) * 255.0F);
            g.m_280509_(0, 0, w, h, (a << 24) | 0xf8e8ff);
        }

        int flash = boss.getSupernovaFlashTicks();
        if (flash > 0) {
            // The white flash fades linearly over 26 ticks; above 16 ticks a pink layer is added,
            // going from 90 at 26 ticks down to 0 at 16.
            float t = flash / 26.0F;
            int a = (int) (Mth.m_14036_(t, 0.0F, 1.0F) * 255.0F);
            g.m_280509_(0, 0, w, h, (a << 24) | 0xffffff);
            if (flash > 16) {
                int auroraA = (int) (90 * (flash - 16) / 10.0F);
                g.m_280509_(0, 0, w, h, (auroraA << 24) | 0xffd0ef);
            }
        }
    }

    @SubscribeEvent
    public static void shakeCamera(ViewportEvent.ComputeCameraAngles event) {
        Pryzene boss = visualBoss;
        if (boss == null) return;
        float strength = 0.0F;
        if (boss.getTransformationTicks() > 0) {
            // Elapsed here is 126 minus remaining ticks, not getTransformationVisualElapsed;
            // strength rises from 0 at elapsed 28 to 2.6 at 100.
            float elapsed = 126 - boss.getTransformationTicks();
            strength = Mth.m_14036_((elapsed - 28.0F) / 72.0F, 0.0F, 1.0F) * 2.6F;
        }
        if (boss.getUltimateTicks() > 0) {
            float t = 1.0F - boss.getUltimateTicks() / 150.0F;
            strength = Math.max(strength, t * t * 1.8F);
        }
        if (boss.getSupernovaFlashTicks() > 0) {
            // Sources are combined by max, not summed.
            strength = Math.max(strength, 3.4F * boss.getSupernovaFlashTicks() / 26.0F);
        }
        if (strength <= 0.0F) return;
        // Yaw, pitch and roll use different frequencies and scales of one time value.
        double time = boss.f_19797_ + (DebugFreezeController.shouldFreezeClient(boss) ? 0.0D : event.getPartialTick());
        event.setYaw((float) (event.getYaw() + Math.sin(time * 1.83D) * strength));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 2.17D) * strength * 0.72D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 1.31D) * strength * 0.46D));
    }

    private static int auroraGradient(float t, float bright) {
        // There are three colour stops. p in [0,1) uses stops 0 to 1, and anything else uses stops
        // 1 to 2. For example, t = 0.75 gives p = 1.5, idx 1 and f = 0.5, while t = 1 gives idx 1
        // and f = 1, so idx + 1 stays in range. The bright factor can exceed 255, so each channel
        // is clamped.
        int[][] c = {{255, 91, 202}, {70, 239, 228}, {190, 255, 196}};
        float p = t * 2.0F;
        int idx = p < 1.0F ? 0 : 1;
        float f = p - idx;
        int r = (int) (Mth.m_14179_(f, c[idx][0], c[idx + 1][0]) * bright);
        int g = (int) (Mth.m_14179_(f, c[idx][1], c[idx + 1][1]) * bright);
        int b = (int) (Mth.m_14179_(f, c[idx][2], c[idx + 1][2]) * bright);
        return (Mth.m_14045_(r, 0, 255) << 16) | (Mth.m_14045_(g, 0, 255) << 8) | Mth.m_14045_(b, 0, 255);
    }
}

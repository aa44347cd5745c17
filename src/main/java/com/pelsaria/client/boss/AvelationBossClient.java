/*
 * Each client tick, scans living Avelation bosses near the player and picks the nearest one to
 * draw the boss bar. It picks the nearest one with its music flag set to drive a single looping
 * theme track. encounterActive is shared state: AvelationBossSound reads it to fade in or out, and
 * preventMusicOverlap reads it to block other music. render replaces the vanilla boss bar for
 * events whose title matches either Avelation name, using the selected boss's live health and
 * state when available.
 */
package com.pelsaria.client.boss;

import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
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
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class AvelationBossClient {
    /**
     * Titles are matched in render by comparing the translated strings, so both phase names must
     * translate to different text from any other boss.
     */
    private static final String NAME = "bossbar.pelsaria.avelation";
    private static final String NAME_PHASE_TWO = "bossbar.pelsaria.avelation_phase_two";
    private static final ResourceLocation FRAME = PelsaRia.id("textures/gui/avelation_boss_bar.png");
    private static final ResourceLocation FRAME_ENRAGED = PelsaRia.id("textures/gui/avelation_boss_bar_enraged.png");
    /**
     * The search box is grown by this amount on every side, so the range is a cube around the
     * player rather than a sphere.
     */
    private static final double MUSIC_RANGE = 108.0D;
    private static boolean encounterActive;
    // Nearest living Avelation (mystery-box summons excluded), used to draw the boss bar.
    private static Avelation visualBoss;
    private static AvelationBossSound activeSound;

    private AvelationBossClient() {
    }

    static boolean isEncounterActive() {
        return encounterActive;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Cleared every tick so a boss that leaves range or dies stops styling the bar at once.
        visualBoss = null;
        Avelation musicBoss = null;
        double visualBest = Double.MAX_VALUE;
        double musicBest = Double.MAX_VALUE;
        // When this guard fails, both bosses stay null, so no music is requested and the bar falls
        // back to the event's own progress.
        if (!mc.m_91104_() && mc.f_91073_ != null && mc.f_91074_ != null) {
            for (Avelation boss : mc.f_91073_.m_6443_(Avelation.class,
                    mc.f_91074_.m_20191_().m_82400_(MUSIC_RANGE), LivingEntity::m_6084_)) {
                if (boss.isMysteryBoxSummon()) {
                    continue;
                }
                // Squared distances are compared directly; ordering is unchanged and no square
                // root is needed.
                double distanceSq = boss.m_20280_(mc.f_91074_);
                if (distanceSq < visualBest) {
                    visualBest = distanceSq;
                    visualBoss = boss;
                }
                // The music boss can differ from the visual boss: a closer boss without music
                // active draws the bar while a farther one drives the theme.
                if (boss.isBossMusicActive() && distanceSq < musicBest) {
                    musicBest = distanceSq;
                    musicBoss = boss;
                }
            }
        }

        boolean shouldPlay = musicBoss != null;
        boolean desiredPhaseTwo = musicBoss != null && musicBoss.isEnraged();
        // Two boss tracks must never compete for the shared music source; Avelation
        // yields while the Pryzene or Catherylla encounter music is active.
        if (PryzeneBossClient.isEncounterActive() || CatheryllaBossClient.isEncounterActive()) {
            shouldPlay = false;
        }

        encounterActive = shouldPlay;
        float musicVolume = mc.f_91066_.m_92147_(SoundSource.MUSIC);
        // A near-zero slider position counts as muted.
        boolean musicEnabled = musicVolume > 0.0001F;
        // While music is muted the encounter flag above is still updated; only the
        // sound handle is dropped, so playback can resume after unmuting.
        boolean actuallyActive = activeSound != null && !activeSound.m_7801_() && mc.m_91106_().m_120403_(activeSound);
        boolean wrongPhase = shouldPlay && activeSound != null && activeSound.isPhaseTwoTrack() != desiredPhaseTwo;

        if (!musicEnabled) {
            if (activeSound != null) {
                // Stop without fading.
                mc.m_91106_().m_120399_(activeSound);
            }
            activeSound = null;
            return;
        }

        if (wrongPhase) {
            // Stop the old phase's track immediately so the other phase's theme
            // can take the music slot this tick.
            mc.m_91106_().m_120399_(activeSound);
            activeSound = null;
            actuallyActive = false;
        }
        // Before starting, the music manager's current track and every sound on the MUSIC source
        // are stopped. The new track then fades in from its low starting volume.
        if (shouldPlay && !actuallyActive) {
            activeSound = null;
            mc.m_91397_().m_120186_();
            mc.m_91106_().m_120386_(null, SoundSource.MUSIC);
            activeSound = new AvelationBossSound(desiredPhaseTwo);
            mc.m_91106_().m_120367_(activeSound);
        } else if (!shouldPlay && activeSound != null && (activeSound.m_7801_() || !mc.m_91106_().m_120403_(activeSound))) {
            activeSound = null;
            if (mc.f_91073_ != null && mc.f_91074_ != null) {
                mc.m_91397_().m_120184_(mc.m_91107_());
            }
        }
    }

    @SubscribeEvent
    public static void preventMusicOverlap(PlaySoundEvent event) {
        // The guard also covers the fade-out period, while the old track is still alive after
        // encounterActive turned false.
        if (encounterActive || (activeSound != null && !activeSound.m_7801_())) {
            SoundInstance original = event.getOriginalSound();
            // Any other MUSIC-source sound is replaced with nothing; only the two Avelation
            // themes, matched by sound location, get through.
            if (original.m_8070_() == SoundSource.MUSIC
                    && !original.m_7904_().equals(ModSounds.AVELATION_PHASE1_THEME.get().m_11660_())
                    && !original.m_7904_().equals(ModSounds.AVELATION_PHASE2_THEME.get().m_11660_())) {
                event.setSound(null);
            }
        }
    }

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        String eventTitle = event.getBossEvent().m_18861_().getString();
        if (!eventTitle.equals(Component.m_237115_(NAME).getString())
                && !eventTitle.equals(Component.m_237115_(NAME_PHASE_TWO).getString())) return;
        // The vanilla bar is not drawn, and 31 pixels of vertical space are reserved for this
        // taller frame.
        event.setCanceled(true);
        event.setIncrement(31);
        int x = event.getX(), y = event.getY(), w = 182;
        float health = event.getBossEvent().m_142717_();
        // Live entity health is preferred over the synced progress, with max health floored at 1
        // to avoid dividing by zero. Example: 150 of 600 gives 0.25, and round(0.25 × 182) = 46
        // filled columns.
        if (visualBoss != null && visualBoss.m_6084_()) {
            float max = Math.max(1.0F, visualBoss.m_21233_());
            health = Mth.m_14036_(visualBoss.m_21223_() / max, 0.0F, 1.0F);
        }
        int filled = Mth.m_14045_(Math.round(health * w), 0, w);
        GuiGraphics g = event.getGuiGraphics();
        boolean enraged = visualBoss != null && visualBoss.isEnraged();
        boolean ultimate = visualBoss != null && visualBoss.isUltimateActive();
        // While the ultimate is active, a red glow behind the frame pulses its alpha between 28
        // and 53 with the boss's tick count.
        int pulse = ultimate ? (int) (28 + 25 * (0.5 + 0.5 * Math.sin(visualBoss.f_19797_ * 0.52))) : 0;
        if (pulse > 0) g.m_280509_(x - 3, y - 3, x + w + 3, y + 9, (pulse << 24) | 0xFF1018);
        // The 226×34 frame is drawn offset by 22 and 12 pixels so it surrounds the 182-pixel bar.
        g.m_280163_(enraged ? FRAME_ENRAGED : FRAME, x - 22, y - 12, 0.0F, 0.0F, 226, 34, 226, 34);
        g.m_280509_(x, y + 1, x + w, y + 9, 0xFF090607);
        for (int i = 0; i < filled; i++) {
            // The gradient is laid over the full 182 columns. A partly filled bar therefore shows
            // only the darker left part, with column 0 at 0x73/0x05/0x0C and column 181 at
            // 0xFF/0x19/0x22.
            float p = (float) i / Math.max(1, w - 1);
            int r = (int) Mth.m_14179_(p, 0x73, 0xFF), gg = (int) Mth.m_14179_(p, 0x05, 0x19), b = (int) Mth.m_14179_(p, 0x0C, 0x22);
            g.m_280509_(x + i, y + 1, x + i + 1, y + 9, 0xFF000000 | (r << 16) | (gg << 8) | b);
        }
        // A bright edge column marks the boundary only when the bar is partly filled.
        if (filled > 0 && filled < w) {
            int edge = x + filled - 1;
            g.m_280509_(edge, y + 1, edge + 1, y + 9, enraged ? 0xFFFF9FA7 : 0xFFFF6570);
        }
        // Marquee phase follows the boss's tick count while it is debug-frozen,
        // otherwise wall-clock time.
        long phase = ((visualBoss != null && DebugFreezeController.shouldFreezeClient(visualBoss)
                ? visualBoss.f_19797_ / 3L : System.currentTimeMillis() / 150L) % 9L);
        int eyeColor = enraged ? 0xFFFFEDED : 0xFFD9B7B7;
        // Seven eyes sit 25 pixels apart, and every third one is lit. Because 9 is a multiple of
        // 3, the lit set shifts one place per step and repeats every three steps, or every 150 ms
        // in wall-clock mode.
        for (int i = 0; i < 7; i++) if ((i + phase) % 3 == 0) {
            int ex = x + 13 + i * 25;
            g.m_280509_(ex, y + 11, ex + 4, y + 13, eyeColor);
            g.m_280509_(ex + 1, y + 10, ex + 3, y + 14, eyeColor);
        }
        Font font = Minecraft.m_91087_().f_91062_;
        Component title = event.getBossEvent().m_18861_();
        // The title is centred over the 182-pixel bar and drawn with a shadow.
        g.m_280614_(font, title, x + (w - font.m_92852_(title)) / 2, y - 11, enraged ? 0xFFFFE8E8 : 0xFFFFD1D1, true);
    }
}

/*
 * Drives the Catherylla boss (a TwilightSoothsayer) through a test world, with debug-forced
 * abilities and lethal hits from the player. The helpers build on one another: catherylla raises
 * the player's health and spawns her, toPhaseTwo lands the first lethal hit, and startFate lands
 * the second one that opens the Change Your Fate trial. cards finds the live trial cards and
 * collect picks one up by teleporting the player. Several checks clear the shared JOINED
 * collection first, so that joined counts cover only the entities added after that point.
 */
package com.pelsaria.entity.custom;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.network.ClientCatheryllaTimeSkipHandler;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.item.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Jobs 48-51: the Catherylla encounter, phase 2 and her windows, Change Your Fate, weakening, taming, drops. */
class CatheryllaTest {
    private final BossFight f = new BossFight();
    private final ServerPlayer player = f.host.player;

    /**
     * The health value is applied to the player before she spawns, so her opening attacks cannot
     * kill them. She spawns 6 blocks along X, and one tick lets her pick a target.
     */
    private TwilightSoothsayer catherylla(double maxHealth) {
        player.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        player.m_21153_((float) maxHealth);
        TwilightSoothsayer c = spawn(f.host.level, ModEntities.TWILIGHT_SOOTHSAYER.get(), 6, 64, 0);
        f.host.tick(1);
        return c;
    }

    private DamageSource hit(TwilightSoothsayer c) { return c.m_269291_().m_269075_(player); }

    private void toPhaseTwo(TwilightSoothsayer c) {
        // The hit returns true but does not kill her. It starts the transformation that
        // isPhaseTwoBoss waits on, for up to 80 ticks.
        assertTrue(c.m_6469_(hit(c), 1000.0F));
        f.until(c::isPhaseTwoBoss, 80);
    }

    /** Second lethal hit: Change Your Fate, until the trial (stage 1) starts. */
    private void startFate(TwilightSoothsayer c) {
        toPhaseTwo(c);
        // Refills the player before the second lethal hit, which is the one that starts the fate
        // trial.
        player.m_21153_(player.m_21233_());
        assertTrue(c.m_6469_(hit(c), 1000.0F));
        assertTrue(c.isChangeYourFateActive());
        // The second hit puts the trial in stage 3 first, as changeYourFateMazeCardsAndReturn
        // shows. Stage 1, the trial proper, follows within 40 ticks.
        f.until(() -> c.getFateStage() == 1, 40);
    }

    private List<FateTarotCard> cards(TwilightSoothsayer c) {
        // Only cards within 80 blocks of her box that belong to this boss and are not yet removed.
        // Collected cards therefore drop out of later calls.
        return f.host.level.m_6443_(FateTarotCard.class, c.m_20191_().m_82400_(80), card -> card.belongsTo(c) && !card.m_213877_());
    }

    private void collect(FateTarotCard card) {
        // Moves the player onto the card's column, slightly below it. The card must then be
        // removed within 3 ticks.
        player.m_6021_(card.m_20185_(), card.m_20186_() - 0.78, card.m_20189_());
        f.until(card::m_213877_, 3);
    }

    @Test
    void encounterCastsHerMovesAndTheTimeSkipCueReachesTheClient() {
        TwilightSoothsayer c = catherylla(1000.0D);
        ServerBossEvent bar = BossFight.bar(c, "bossEvent");
        assertTrue(bar.m_8324_().contains(player) && bar.m_8323_());
        assertEquals(player, c.m_5448_());
        // Within 200 ticks she must cast at least one of her phase-one summons on her own.
        f.until(() -> JOINED.stream().anyMatch(e -> e instanceof TwilightMirror || e instanceof TarotCard || e instanceof ArcanaRitual), 200);

        JOINED.clear();
        c.debugForceAbility(0, player);
        // Ability 0 adds exactly one mirror within 12 ticks. Ability 1's tarot card is checked at
        // once, without ticking. Ability 2's Lunarborn may take up to 120 ticks.
        f.until(() -> joined(TwilightMirror.class) == 1, 12);
        c.debugForceAbility(1, player);
        assertTrue(joined(TarotCard.class) >= 1);
        c.debugForceAbility(2, player);
        f.until(() -> joined(Lunarborn.class) > 0, 120);
        c.debugForceAbility(3, player);
        assertTrue(joined(ArcanaRitual.class) >= 1);

        // Phase 2: the tarot throw becomes a time skip; each cast cues the client, wave then rain.
        c.debugForceAbility(4, player);
        // Ability 4 switches her to the phase-two form directly, with no lethal hit.
        assertTrue(c.isPhaseTwoForm());
        Vec3 before = c.m_20182_();
        JOINED.clear();
        c.debugForceAbility(1, player);
        assertEquals(ClientCatheryllaTimeSkipHandler.DURATION, ClientCatheryllaTimeSkipHandler.getTicks());
        assertEquals(0, ClientCatheryllaTimeSkipHandler.getVariant());
        // The time skip moves her, and this cast throws more than one card where phase one threw
        // at least one.
        assertNotEquals(before, c.m_20182_());
        assertTrue(joined(TarotCard.class) > 1);
        c.debugForceAbility(1, player);
        assertEquals(1, ClientCatheryllaTimeSkipHandler.getVariant());
    }

    @Test
    void firstLethalHitTransformsAndRaisesCathedralWindows() {
        TwilightSoothsayer c = catherylla(1000.0D);
        ServerBossEvent bar = BossFight.bar(c, "bossEvent");
        assertTrue(c.m_6469_(hit(c), 1000.0F));
        // The lethal hit leaves her alive at 1 health with 72 ticks of transformation. During
        // those ticks, a 5-point hit is refused.
        assertTrue(c.m_6084_() && c.getPhaseTransformTicks() == 72);
        assertEquals(1.0F, c.m_21223_());
        assertFalse(c.m_6469_(hit(c), 5.0F));
        f.until(c::isPhaseTwoBoss, 80);
        // Phase two resets her to 200 health and changes the boss bar to the phase-two title.
        assertEquals(200.0F, c.m_21223_());
        assertEquals("bossbar.pelsaria.catherylla_phase_two", bar.m_18861_().getString());

        f.until(() -> joined(CathedralWindow.class) == 3, 5);
        List<CathedralWindow> windows = f.host.level.m_6443_(CathedralWindow.class, c.m_20191_().m_82400_(80), w -> w.belongsTo(c));
        // Exactly three windows appear within 5 ticks, indexed 0, 1 and 2.
        assertEquals(List.of(0, 1, 2), windows.stream().map(CathedralWindow::getWindowIndex).sorted().toList());
        f.until(() -> windows.stream().anyMatch(w -> w.getStage() == CathedralWindow.STAGE_HAND_LATCH), 300);
        // A window reaching its hand-latch stage within 300 ticks must lead to Arcana stacks on
        // the player within 20 more ticks.
        f.until(() -> ArcanaManager.getStacks(player) > 0, 20);

        CathedralWindow gone = windows.get(0);
        gone.m_146870_();
        JOINED.clear();
        // A window of the discarded one's index must join again within 25 ticks, so a lost window
        // is raised again in its slot.
        f.until(() -> JOINED.stream().anyMatch(e -> e instanceof CathedralWindow w && w.getWindowIndex() == gone.getWindowIndex()), 25);
    }

    @Test
    void changeYourFateMazeCardsAndReturn() {
        TwilightSoothsayer c = catherylla(100.0D);
        Vec3 start = player.m_20182_();
        toPhaseTwo(c);
        c.m_6469_(hit(c), 1000.0F);
        // The second lethal hit puts the trial straight into stage 3, and she refuses damage while
        // it runs.
        assertTrue(c.isChangeYourFateActive() && c.getFateStage() == 3);
        assertFalse(c.m_6469_(hit(c), 5.0F));
        // The distortion packet starts the client's fate prelude: the view narrows.
        f.host.tick(12);
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(f.host.minecraft.f_91063_, f.host.minecraft.f_91063_.m_109153_(), 0.0, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fov);
        // The base view of 70 must come out below 60 after the 12 ticks.
        assertTrue(fov.getFOV() < 60.0, "fov " + fov.getFOV());

        f.until(() -> c.getFateStage() == 1, 25);
        // During the trial the day time sits at 18000 modulo 24000, and the block under the fate
        // point fails the m_60795_ check.
        assertEquals(18000L, f.host.level.m_46468_() % 24000L);
        assertFalse(f.host.level.m_8055_(BlockPos.m_274561_(c.getFateX(), c.getFateY() - 1, c.getFateZ())).m_60795_());
        // The player is moved into the maze: within 23.5 of the fate point on X and within 8 on Y.
        assertTrue(Math.abs(player.m_20185_() - c.getFateX()) < 23.5 && Math.abs(player.m_20186_() - c.getFateY()) < 8);
        ServerBossEvent fateBar = BossFight.bar(c, "fateBossEvent");
        assertTrue(fateBar.m_8324_().contains(player) && fateBar.m_8323_());
        List<FateTarotCard> cards = cards(c);
        assertEquals(6, cards.size());
        // Every card stands on its route landing: laying the route keeps the cells it already laid.
        for (FateTarotCard card : cards)
            assertFalse(f.host.level.m_8055_(BlockPos.m_274561_(card.m_20185_(), card.m_20186_() - 1.78, card.m_20189_())).m_60795_());

        // Logging out parks the player at the start; logging in puts them back in the maze.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Logging out restores the exact start position, with all three coordinates compared.
        assertEquals(start, player.m_20182_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertTrue(Math.abs(player.m_20186_() - c.getFateY()) < 8);

        // Five collected cards leave the trial running; the sixth ends it.
        for (FateTarotCard card : cards.subList(0, 5)) collect(card);
        assertTrue(c.isChangeYourFateActive());
        collect(cards.get(5));
        f.host.tick(1);
        // After the return only X and Z are compared with the start, within 1e-6.
        assertEquals(start.f_82479_, player.m_20185_(), 1e-6);
        assertEquals(start.f_82481_, player.m_20189_(), 1e-6);
        assertFalse(c.isChangeYourFateActive());
        assertTrue(c.isWeakenedForTaming());
        assertNotEquals(18000L, f.host.level.m_46468_() % 24000L);
        // Ending the trial changes the day time away from 18000 and makes the block under the fate
        // point pass the m_60795_ check again.
        assertTrue(f.host.level.m_8055_(BlockPos.m_274561_(c.getFateX(), c.getFateY() - 1, c.getFateZ())).m_60795_());
    }

    @Test
    void fateRunsOutAndTheSkullFallsOnThePlayer() {
        TwilightSoothsayer c = catherylla(100.0D);
        startFate(c);
        int ticks = f.until(() -> c.getFateStage() == 2, 1201);
        // The trial must run for 1195 to 1201 ticks with no card collected before stage 2 begins.
        assertTrue(ticks >= 1195, "trial lasted " + ticks);
        assertTrue(cards(c).isEmpty() && player.m_6084_());
        f.until(() -> !c.isChangeYourFateActive(), 200);
        assertFalse(player.m_6084_());
        // A failed trial kills the player within 200 ticks. She stays a phase-two boss at 200
        // health and is not weakened, and the maze is taken down.
        assertTrue(c.isPhaseTwoBoss() && c.m_6084_() && !c.isWeakenedForTaming());
        assertEquals(200.0F, c.m_21223_());
        assertTrue(f.host.level.m_8055_(BlockPos.m_274561_(c.getFateX(), c.getFateY() - 1, c.getFateZ())).m_60795_());
    }

    @Test
    void weakenedCatheryllaIsTamedWithTheStaffOrDiesWithHerDrops() {
        TwilightSoothsayer c = catherylla(100.0D);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get()));
        player.hostInteract(c, InteractionHand.MAIN_HAND);
        // The staff does nothing before she is weakened.
        assertFalse(LunarTaming.isTamed(c));
        startFate(c);
        cards(c).forEach(this::collect);
        f.host.tick(1);
        assertTrue(c.isWeakenedForTaming());
        // Weakening hides her boss bar. The staff then tames her to this player, ends her
        // phase-two state and leaves her at 150 health.
        assertFalse(BossFight.bar(c, "bossEvent").m_8323_());
        player.hostInteract(c, InteractionHand.MAIN_HAND);
        assertTrue(LunarTaming.isTamed(c) && LunarTaming.isOwner(c, player));
        assertFalse(c.isPhaseTwoBoss());
        assertEquals(150.0F, c.m_21223_());

        // A second boss, 6 blocks the other way, is left untamed so that her death and drops can
        // be checked.
        TwilightSoothsayer d = spawn(f.host.level, ModEntities.TWILIGHT_SOOTHSAYER.get(), -6, 64, 0);
        f.host.tick(1);
        startFate(d);
        cards(d).forEach(this::collect);
        int ticks = f.until(() -> !d.m_6084_(), 110);
        // Once weakened and left alone, she dies within 95 to 110 ticks.
        assertTrue(ticks >= 95, "weakened for " + ticks);
        // dropped counts item stacks across the whole level. She yields exactly one Twilight
        // Shade, 2 to 4 Tarot Cards and at most one of each relic.
        assertEquals(1, f.dropped(ModItems.TWILIGHT_SHADE.get()));
        int tarot = f.dropped(ModItems.TAROT_CARD.get());
        assertTrue(tarot >= 2 && tarot <= 4, "tarot " + tarot);
        for (Item relic : List.of(ModItems.LOOM_OF_FATES_CAPRICE.get(), ModItems.VISCERAS_DISQUIET.get(), ModItems.ILLUSORY_EPIPHANY.get(), ModItems.LUNAR_DIAL.get()))
            assertTrue(f.dropped(relic) <= 1);
    }
}

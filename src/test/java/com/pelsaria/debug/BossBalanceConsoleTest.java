/*
 * Opens the Boss Balance console on a Pryzene and changes her multipliers through its buttons,
 * checking the server-side boss, the mirrored BossBalanceClientState and the screen labels after
 * each step. The second test checks which entities the wand accepts, how plain and sneak use pick
 * the stored boss, and how BossBalanceController clamps values and maps attack slots. Buttons are
 * found by label through the shared button helper or nth.
 */
package com.pelsaria.debug;

import static com.pelsaria.debug.BossDebugWandTest.button;
import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.debug.BossBalanceClientState;
import com.pelsaria.client.debug.BossBalanceScreen;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.ModItems;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 76: the Boss Balance console edits a boss's multipliers live through the server. */
class BossBalanceConsoleTest {
    private final Host host = Host.boot(true);

    @AfterEach
    void close() { host.minecraft.m_91152_(null); }

    /**
     * Shift is held only around this one interaction and released right after, so each use is
     * plain unless asked otherwise.
     */
    private void use(LivingEntity target, boolean sneak) {
        host.minecraft.f_91074_.hostSetShiftKeyDown(sneak);
        host.minecraft.f_91072_.hostInteract(target, InteractionHand.MAIN_HAND);
        host.minecraft.f_91074_.hostSetShiftKeyDown(false);
    }

    /** The n-th button (from 0) with this label. */
    private Button nth(String label, int n) {
        // Widgets are taken in the screen's own order; orElseThrow fails the test when fewer than
        // n + 1 buttons carry the label.
        return host.minecraft.f_91080_.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label))
                .map(Button.class::cast).skip(n).findFirst().orElseThrow();
    }

    @Test
    void consoleChangesMaxHealthAndOneAttacksDamageLive() {
        Pryzene boss = spawn(host.level, ModEntities.PRYZENE.get(), 6, 64, 6);
        host.player.m_150110_().f_35937_ = true;
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BOSS_BALANCE_WAND.get()));
        host.tick(1);
        use(boss, false);
        BossBalanceScreen screen = assertInstanceOf(BossBalanceScreen.class, host.minecraft.f_91080_);
        // A hp multiplier of 1.0 in the client state right after opening shows the console fetched
        // the server's values.
        assertEquals(1.0F, BossBalanceClientState.get(boss.m_19879_()).hp(), "the console asked for the server's values");
        float max = boss.m_21233_();

        button(screen, "Stats").m_5691_();
        nth("+", 0).m_5691_();  // Max HP, one step
        // One + step multiplies max health by 1.1, e.g. 300 becomes 330, and current health
        // follows so the ratio stays at full.
        assertEquals(max * 1.1F, boss.m_21233_(), 1e-2);
        assertEquals(boss.m_21233_(), boss.m_21223_(), 1e-2, "the health ratio is kept");
        assertEquals(1.1F, BossBalanceClientState.get(boss.m_19879_()).hp(), 1e-4);

        button(screen, "Abilities").m_5691_();
        nth("+", 0).m_5691_();  // Aurora Arrow damage
        // On the Abilities page one step adds 0.05, stored in the boss's persistent data; damage()
        // applies it, so 10.0 becomes 10.5.
        assertEquals(1.05F, boss.getPersistentData().m_128469_("PelsaRiaBossBalance").m_128457_("attack_1_damage_mult"), 1e-4);
        assertEquals(10.5F, BossBalanceController.damage(boss, 1, 10.0F), 1e-4);
        assertEquals(1.05F, BossBalanceClientState.get(boss.m_19879_()).attackDamage()[0], 1e-4);
        // One tick lets the server's reply reach the open screen and relabel the button.
        host.tick(1);
        assertEquals("Damage: 1.05x", nth("Damage: 1.05x", 0).m_6035_().getString(), "the screen shows the reply");

        // Reset ALL needs a confirming second press.
        button(host.minecraft.f_91080_, "Reset ALL").m_5691_();
        // The first press only arms the reset: max health is still raised.
        assertEquals(max * 1.1F, boss.m_21233_(), 1e-2);
        button(host.minecraft.f_91080_, "CONFIRM RESET").m_5691_();
        assertEquals(max, boss.m_21233_(), 1e-2);
        assertEquals(10.0F, BossBalanceController.damage(boss, 1, 10.0F), 1e-4);
    }

    @Test
    void targetRulesAndValueLimits() {
        Pryzene first = spawn(host.level, ModEntities.PRYZENE.get(), 6, 64, 6);
        Pryzene second = spawn(host.level, ModEntities.PRYZENE.get(), -6, 64, 6);
        LivingEntity zombie = spawn(host.level, EntityType.f_20501_, 0, 64, 6);
        host.player.m_150110_().f_35937_ = true;
        ItemStack wand = new ItemStack(ModItems.BOSS_BALANCE_WAND.get());
        host.player.m_8061_(EquipmentSlot.MAINHAND, wand);
        host.tick(1);
        List<String> messages = host.minecraft.f_91074_.hostMessages;
        use(zombie, false);
        // A non-boss opens no screen and gets only the action-bar notice.
        assertNull(host.minecraft.f_91080_);
        assertEquals("[action bar] Boss Balance Wand supports Avelation, Pryzene, and Catherylla.", messages.get(messages.size() - 1));
        use(first, false);
        use(second, false);
        // A plain use on another boss keeps the entity id already stored in the wand's tag; only a
        // sneak-use replaces it.
        assertEquals(first.m_19879_(), wand.m_41783_().m_128451_("PelsaRiaBalanceEntityId"), "a plain use keeps the saved boss");
        use(second, true);
        assertEquals(second.m_19879_(), wand.m_41783_().m_128451_("PelsaRiaBalanceEntityId"));

        BossBalanceController.setGlobal(second, BossBalanceController.GLOBAL_HP, 10.0F);
        BossBalanceController.setAttack(second, 9, BossBalanceController.ATTACK_DAMAGE, 2.0F);
        // A global HP request of 10.0 is clamped to 6.0.
        assertEquals(6.0F, BossBalanceController.global(second, BossBalanceController.GLOBAL_HP));
        // Pryzene has 8 attack slots, so slot 9 is ignored and reads back the default 1.0.
        assertEquals(1.0F, BossBalanceController.attackDamageMultiplier(second, 9), "Pryzene has 8 attack slots");
        // Pryzene's internal attack 6 is balance slot 7.
        BossBalanceController.setAttack(second, 7, BossBalanceController.ATTACK_COOLDOWN, 0.5F);
        // With slot 7 at 0.5, the 40-tick cooldown of internal attack 6 halves to 20.
        assertEquals(20, BossBalanceController.cooldown(second, 6, 40));
    }
}

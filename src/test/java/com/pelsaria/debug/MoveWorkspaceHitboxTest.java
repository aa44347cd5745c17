/*
 * Drives Avelation's ability workspace through its on-screen buttons on a booted host and checks
 * that the edits take effect in play. openWorkspace must run first. It arms a survival operator
 * with the Boss Debug Wand, selects the boss with a sneaking interaction and opens the workspace.
 * Every later step finds its button by label on whatever screen is current. whipStrikesHurtPlayer
 * replays the Whip from the overview, compares the player's health before and after, and waits for
 * the attack state to return to 0 so the next preview starts from idle. One test shrinks the Whip
 * hitbox and sees the strikes miss; the other edits a helper projectile pose and reads back the
 * saved JSON.
 */
package com.pelsaria.debug;

import static com.pelsaria.debug.BossDebugWandTest.button;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.debug.DebugHitboxClientState;
import com.pelsaria.client.debug.MoveHitboxScreen;
import com.pelsaria.client.debug.MoveWorkspaceScreen;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.item.ModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.client.debug.HelperAnimationScreen;
import com.pelsaria.client.debug.MoveEventScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 78: the Move Workspace edits an ability's hitbox on the server (the boss's attack uses it) and helper poses (saved as JSON). */
class MoveWorkspaceHitboxTest {
    /**
     * JUnit makes a new instance for each test by default, so every test gets its own host. stop()
     * clears the current screen before it stops the host.
     */
    private final Host host = Host.boot(true);

    @AfterEach
    void stop() { host.minecraft.m_91152_(null); host.stop(); }

    /**
     * This is the screen shown on the client right now. It is read again on every lookup, because
     * a button press can replace it.
     */
    private Screen screen() { return host.minecraft.f_91080_; }

    /**
     * Returns the n-th button, counting from zero, whose label is exactly the given text, in
     * widget order. It is for screens with several buttons of the same label, such as the minus
     * buttons. It throws AssertionError when there are fewer than n+1 of them.
     */
    private Button nth(String label, int n) {
        return screen().m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label))
                .map(Button.class::cast).skip(n).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    /** Previews the Whip from the workspace overview and answers whether its two strikes (ticks 31 and 44; the grab follows) hurt the player. */
    private boolean whipStrikesHurtPlayer(Avelation boss) {
        button(screen(), "Overview").m_5691_();
        host.player.m_6021_(0.5, 64, 0.5);  // two blocks in front of her, wherever the last whip threw the player
        // Health is read after the teleport and before the preview, so any drop comes from the
        // preview alone.
        float health = host.player.m_21223_();
        button(screen(), "Preview").m_5691_();
        // Fifty ticks go past tick 44, the second strike, so both strikes have landed or missed
        // before health is compared.
        host.tick(50);
        boolean hurt = host.player.m_21223_() < health;
        // Waits at most 200 more ticks for the rest of the move, the grab, to finish. The assert
        // below fails the test if she never gets back to state 0.
        for (int i = 0; i < 200 && boss.getAttackState() != 0; i++) host.tick(1);
        assertEquals(0, boss.getAttackState());
        return hurt;
    }

    /** An operator (survival) selects Avelation, two blocks from the player, with the Boss Debug Wand and opens her Ability Workspace. */
    private Avelation openWorkspace() {
        // Level 2 makes the survival player an operator. Health and max health of 1000 keep the
        // player alive through repeated whip previews.
        host.player.hostPermissionLevel = 2;
        host.player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        host.player.m_21153_(1000.0F);
        Avelation boss = ModEntities.AVELATION.get().m_20615_(host.level);
        // Placed at x 2.5, facing yaw 90, two blocks from a player standing at x 0.5.
        boss.m_7678_(2.5, 64, 0, 90, 0);
        host.level.m_7967_(boss);
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.DEBUG_WAND.get()));
        // One tick lets the new boss reach the client before the client interacts with it.
        host.tick(1);
        // Shift is held only for the wand interaction and released right after, so later input is
        // plain.
        host.minecraft.f_91074_.hostSetShiftKeyDown(true);
        host.minecraft.f_91072_.hostInteract(boss, InteractionHand.MAIN_HAND);
        host.minecraft.f_91074_.hostSetShiftKeyDown(false);
        host.tick(1);
        button(screen(), "Open Current Ability Workspace").m_5691_();
        return boss;
    }

    @Test
    void shrinkingTheWhipHitboxInTheEditorMakesTheWhipMiss() {
        Avelation boss = openWorkspace();
        MoveWorkspaceScreen workspace = assertInstanceOf(MoveWorkspaceScreen.class, screen());
        button(screen(), "  Whip").m_5691_();
        assertTrue(whipStrikesHurtPlayer(boss), "the default whip reaches the player");

        button(screen(), "Hitbox").m_5691_();
        button(screen(), "Open Hitbox Editor").m_5691_();
        assertInstanceOf(MoveHitboxScreen.class, screen());
        // Presses Step at most six times until its label reads Step 0.50, so each size button then
        // moves the value by 0.5.
        for (int i = 0; i < 6 && !button(screen(), "Step").m_6035_().getString().equals("Step 0.50"); i++) button(screen(), "Step").m_5691_();
        nth("-", 3).m_5691_();  // Size 1.0 -> 0.5
        nth("-", 3).m_5691_();  // -> 0.1 at least
        // The server keys the hitbox by the boss entity, index 4 and the name "boss". Size 1.0
        // minus two steps of 0.5 would reach 0.0, but the scale stops at 0.1.
        DebugHitboxController.State state = DebugHitboxController.get(boss, 4, "boss");
        assertEquals(0.1F, state.scale(), 1e-6F);
        // The client keeps its copy under the entity's network id, not the entity, so equal states
        // show the server's reply was applied.
        assertEquals(state, DebugHitboxClientState.get(boss.m_19879_(), 4, "boss"), "the server's reply reached the client");

        button(screen(), "← Ability Panel").m_5691_();
        // Going back returns the same workspace instance, so the Whip stays selected for the next
        // preview.
        assertSame(workspace, screen());
        assertFalse(whipStrikesHurtPlayer(boss), "the shrunken whip misses");
        button(screen(), "Hitbox").m_5691_();
        button(screen(), "Open Hitbox Editor").m_5691_();
        // Reset puts the server state for this hitbox back to State.defaults().
        button(screen(), "Reset this hitbox").m_5691_();
        assertEquals(DebugHitboxController.State.defaults(), DebugHitboxController.get(boss, 4, "boss"));
    }

    @Test
    void aHelperEntityPoseEditIsSavedAsJsonUnderTheGameFolder() throws Exception {
        Avelation boss = openWorkspace();
        button(screen(), "  Chaos Barrage").m_5691_();
        button(screen(), "Overview").m_5691_();
        button(screen(), "Preview").m_5691_();
        host.tick(60);  // her first card leaves at tick 57 of the trace
        button(screen(), "Events").m_5691_();
        // Pages through the event list with Later, at most 13 times, until a button whose label
        // starts with the particle event's name is shown.
        for (int i = 0; i < 13 && screen().m_6702_().stream().noneMatch(w -> w instanceof Button b && b.m_6035_().getString().startsWith("Chaos Barrage Ability Particles")); i++)
            button(screen(), "Later").m_5691_();
        button(screen(), "Chaos Barrage Ability Particles").m_5691_();
        assertInstanceOf(MoveEventScreen.class, screen());
        button(screen(), "Entity 1").m_5691_();
        button(screen(), "Avelationprojectile").m_5691_();
        assertInstanceOf(HelperAnimationScreen.class, screen());
        // Reset first, so the scale starts from the base 1.0 that the assertion below assumes.
        button(screen(), "Reset").m_5691_();
        button(screen(), "Scale +").m_5691_();
        // The file sits under the game folder. The Scale + press must already have written it, or
        // the read below fails.
        Path file = host.minecraft.f_91069_.toPath().resolve("pelsaria_debug_exports/helper_animation_projects/helper_animation_tracks.json");
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject base = saved.getAsJsonObject("tracks").getAsJsonObject("pelsaria:avelation_projectile|AvelationProjectile").getAsJsonObject("base");
        // One Scale + step adds edit_step percent. With an edit_step of 5, for example, 1.0
        // becomes 1.05.
        assertEquals(1.0F + saved.get("edit_step").getAsFloat() / 100.0F, base.get("scale").getAsFloat(), 1e-6F);
        // Lets the Chaos Barrage preview run out, for up to 300 ticks, before the host stops.
        for (int i = 0; i < 300 && boss.getAttackState() != 0; i++) host.tick(1);
    }
}

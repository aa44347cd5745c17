/*
 * Debug console screen for tuning one boss's balance overrides. Its buttons send
 * BossBalanceActionPacket requests and change nothing locally; labels come from
 * BossBalanceClientState, and the tick rebuilds every widget whenever that state's version moves,
 * so values shown after a click are the server's reply. Three tabs share the layout built in
 * m_7856_: stat rows, per-ability rows with a selector, and a test page that previews an ability
 * or releases debug control. The selected ability index is also stored per boss UUID in
 * BossBalanceWandClient, so reopening returns to it.
 */
package com.pelsaria.client.debug;

import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.BossBalanceActionPacket;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.lwjgl.glfw.GLFW;

public final class BossBalanceScreen extends Screen {
    private enum Tab { STATS, ATTACKS, TEST }

    /**
     * Static, so the last tab and the step scale carry over to the next time the console is
     * opened.
     */
    private static Tab lastTab = Tab.STATS;
    private static int stepScaleIndex = 1; // 0.25 / 1 / 5

    private static final String[] AVELATION = {"Ricochet Ball","Chaos Barrage","House Always Wins","Whip","Clone Gamble","Blind Box","Scythe","Enrage","Chaos Theater"};
    private static final String[] PRYZENE = {"Aurora Arrow","Arrow Rain","Planetary Crush","Aurora Lightning","Celestialborn Summon","Crystal Hide","Transformation","Supernova"};
    private static final String[] CATH = {"Twilight Mirror","Tarot Throw","Lunarborn Summon","Crystal Hand / Arcana Ritual","Enter Phase Two","Change Your Fate"};
    private static final String[] VAMPIRE = {"Bat Approach","Scythe Combo","Blood Hunt","Blood Reaper"};

    private final int entityId;
    private final UUID entityUuid;
    private Tab tab = lastTab;
    private int attackIndex = 0;
    /**
     * The counter starts at 0, so -1 never matches it and the first tick always rebuilds with
     * whatever state is present.
     */
    private long seenStateVersion = -1L;
    /**
     * Armed by the first Reset ALL press; cleared on tab changes but kept across rebuilds.
     */
    private boolean confirmResetAll;
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    public BossBalanceScreen(int entityId, UUID uuid) {
        super(Component.m_237113_("PelsaRia Boss Balance Console"));
        this.entityId = entityId;
        this.entityUuid = uuid;
        this.attackIndex = BossBalanceWandClient.rememberedAttack(uuid);
    }

    /**
     * Looks up the boss by entity id first, then scans loaded entities for the stored UUID;
     * returns null when no world is loaded or neither lookup matches.
     */
    private Entity selected() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        Entity e = f_96541_.f_91073_.m_6815_(entityId);
        if (e != null) return e;
        for (Entity other : f_96541_.f_91073_.m_104735_()) if (entityUuid.equals(other.m_20148_())) return other;
        return null;
    }
    private BossBalanceClientState.Snapshot state() { return BossBalanceClientState.get(entityId); }
    /**
     * Caps the centre at 169 so the 322-wide panel (cx ± 161) keeps an 8-pixel left margin on wide
     * windows; a 300-wide window gives 150, anything wider than 338 gives 169.
     */
    private int panelCenter() { return Math.min(f_96543_ / 2, 169); }

    /**
     * Picks ability names by the boss's class; an unloaded or unknown entity gives an empty array,
     * and then the ability and test tabs build no controls.
     */
    private String[] attacks() {
        Entity e = selected();
        if (e instanceof Avelation) return AVELATION;
        if (e instanceof Pryzene) return PRYZENE;
        if (e instanceof TwilightSoothsayer) return CATH;
        if (e instanceof Vampire) return VAMPIRE;
        return new String[0];
    }

    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        // Clears the previous widgets and tooltip entries first, since this runs again on every
        // rebuild.
        m_169413_(); tooltips.clear();
        int cx = panelCenter();
        // Centres a 304-high layout vertically but never starts above y=12; height 400 gives 48,
        // height 300 gives 12.
        int top = Math.max(12, (f_96544_ - 304) / 2);
        // The button for the tab already shown is made inactive.
        m_142416_(Button.m_253074_(Component.m_237113_("Stats"), b -> { tab = lastTab = Tab.STATS; confirmResetAll = false; m_232761_(); }).m_252987_(cx - 153, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.STATS;
        m_142416_(Button.m_253074_(Component.m_237113_("Abilities"), b -> { tab = lastTab = Tab.ATTACKS; confirmResetAll = false; m_232761_(); }).m_252987_(cx - 49, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.ATTACKS;
        m_142416_(Button.m_253074_(Component.m_237113_("Test"), b -> { tab = lastTab = Tab.TEST; confirmResetAll = false; m_232761_(); }).m_252987_(cx + 55, top + 32, 98, 20).m_253136_()).f_93623_ = tab != Tab.TEST;
        switch (tab) { case STATS -> buildStats(cx, top + 62); case ATTACKS -> buildAttacks(cx, top + 62); case TEST -> buildTest(cx, top + 62); }
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> request()).m_252987_(cx - 153, top + 224, 92, 20).m_253136_());
        // Cycles the scale 1 → 5 → 0.25 → 1; every - and + button multiplies its base step by it.
        m_142416_(Button.m_253074_(Component.m_237113_("Step ×" + stepScaleLabel()), b -> { stepScaleIndex = (stepScaleIndex + 1) % 3; m_232761_(); }).m_252987_(cx - 57, top + 224, 104, 20).m_253136_());
        // The first press only arms the confirmation; RESET_ALL is sent only on the second press.
        m_142416_(Button.m_253074_(Component.m_237113_(confirmResetAll ? "CONFIRM RESET" : "Reset ALL"), b -> { if (confirmResetAll) { confirmResetAll = false; send(BossBalanceActionPacket.RESET_ALL, 0, 0, 0); } else { confirmResetAll = true; m_232761_(); } }).m_252987_(cx + 51, top + 224, 102, 20).m_253136_());
        // Goes to the debug hub for the same boss without sending anything to the server.
        m_142416_(Button.m_253074_(Component.m_237113_("← Back to Debug Hub"), b -> DebugWandClient.openHub(entityId, entityUuid)).m_252987_(cx - 153, top + 250, 306, 20).m_253136_());
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    private void buildStats(int cx, int y) {
        BossBalanceClientState.Snapshot st = state();
        // With no snapshot, multipliers show 1 and armor shows 0, the same defaults valueOfGlobal
        // uses.
        float hp = st == null ? 1 : st.hp();
        float sp = st == null ? 1 : st.speed();
        float ar = st == null ? 0 : st.armor();
        float dm = st == null ? 1 : st.damage();
        float cd = st == null ? 1 : st.cooldown();
        // Arguments are min, max, base step and the field index sent to the server; each index
        // must match its case in valueOfGlobal.
        row(cx, y, "Max HP", hp, 0.1F, 6, 0.1F, 0);
        row(cx, y + 30, "Move Speed", sp, 0.1F, 3, 0.05F, 1);
        row(cx, y + 60, "Armor Bonus", ar, -40, 60, 1, 2);
        row(cx, y + 90, "Global Damage", dm, 0, 6, 0.05F, 3);
        row(cx, y + 120, "Global Cooldown", cd, 0.05F, 6, 0.05F, 4);
    }

    private void row(int cx, int y, String name, float value, float min, float max, float step, int field) {
        // The new value is computed at click time from the latest snapshot, not from the value
        // captured for the label, then clamped: Move Speed at 1.00 with scale 5 sends 1.00 + 0.05
        // × 5 = 1.25, and at 2.90 it sends 3 instead of 3.15.
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> send(BossBalanceActionPacket.SET_GLOBAL, field, 0, Math.max(min, valueOfGlobal(field) - step * stepScale()))).m_252987_(cx - 153, y, 30, 20).m_253136_());
        Button display = m_142416_(Button.m_253074_(Component.m_237113_(label(name, value)), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_());
        display.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> send(BossBalanceActionPacket.SET_GLOBAL, field, 0, Math.min(max, valueOfGlobal(field) + step * stepScale()))).m_252987_(cx + 123, y, 30, 20).m_253136_());
    }
    /**
     * Armor is an additive bonus shown with a sign and one decimal (+5.0); the other rows are
     * multipliers shown like 1.25x.
     */
    private String label(String name, float v) { return name + ": " + (name.equals("Armor Bonus") ? String.format(Locale.ROOT, "%+.1f", v) : String.format(Locale.ROOT, "%.2fx", v)); }
    private float valueOfGlobal(int field) {
        BossBalanceClientState.Snapshot s = state(); if (s == null) return field == 2 ? 0 : 1;
        return switch(field) { case 0 -> s.hp(); case 1 -> s.speed(); case 2 -> s.armor(); case 3 -> s.damage(); case 4 -> s.cooldown(); default -> 1; };
    }

    private void buildAttacks(int cx, int y) {
        // floorMod pulls a remembered index back into range when this boss has fewer abilities,
        // e.g. 7 with 4 names becomes 3.
        String[] names = attacks(); if (names.length == 0) return; attackIndex = Math.floorMod(attackIndex, names.length);
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { attackIndex = Math.floorMod(attackIndex - 1, names.length); BossBalanceWandClient.rememberAttack(entityUuid, attackIndex); m_232761_(); }).m_252987_(cx - 153, y, 30, 20).m_253136_());
        Button nameButton = m_142416_(Button.m_253074_(Component.m_237113_(names[attackIndex]), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_());
        nameButton.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { attackIndex = Math.floorMod(attackIndex + 1, names.length); BossBalanceWandClient.rememberAttack(entityUuid, attackIndex); m_232761_(); }).m_252987_(cx + 123, y, 30, 20).m_253136_());
        // Balance packets and the snapshot arrays use one-based ids, so the first ability is id 1.
        int attackId = attackIndex + 1;
        float d = attackValue(attackId, true), c = attackValue(attackId, false);
        attackRow(cx, y+40, "Damage", d, true, attackId);
        attackRow(cx, y+75, "Cooldown", c, false, attackId);
        m_142416_(Button.m_253074_(Component.m_237113_("Reset Selected Ability"), b -> send(BossBalanceActionPacket.RESET_ATTACK, 0, attackId, 0)).m_252987_(cx - 153, y + 115, 306, 22).m_253136_());
    }
    /**
     * Reads index attackId - 1 from the chosen array and falls back to 1 when there is no snapshot
     * or the id is outside the array.
     */
    private float attackValue(int attackId, boolean damage) { BossBalanceClientState.Snapshot s = state(); if (s == null) return 1; float[] arr = damage ? s.attackDamage() : s.attackCooldown(); return attackId > 0 && attackId <= arr.length ? arr[attackId-1] : 1; }
    private void attackRow(int cx, int y, String label, float value, boolean damage, int attackId) {
        // Field 0 is damage and 1 is cooldown; damage may reach 0, cooldown stops at 0.05, and
        // both cap at 6.
        int field = damage ? 0 : 1; float min = damage ? 0 : 0.05F, max = 6, step = 0.05F;
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> send(BossBalanceActionPacket.SET_ATTACK, field, attackId, Math.max(min, attackValue(attackId, damage) - step * stepScale()))).m_252987_(cx - 153, y, 30, 20).m_253136_());
        Button display = m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + String.format(Locale.ROOT, "%.2fx", value)), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_()); display.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> send(BossBalanceActionPacket.SET_ATTACK, field, attackId, Math.min(max, attackValue(attackId, damage) + step * stepScale()))).m_252987_(cx + 123, y, 30, 20).m_253136_());
    }

    private void buildTest(int cx, int y) {
        String[] names = attacks(); if (names.length == 0) return; attackIndex = Math.floorMod(attackIndex, names.length);
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { attackIndex = Math.floorMod(attackIndex - 1, names.length); BossBalanceWandClient.rememberAttack(entityUuid, attackIndex); m_232761_(); }).m_252987_(cx - 153, y, 30, 20).m_253136_());
        Button nameButton = m_142416_(Button.m_253074_(Component.m_237113_(names[attackIndex]), b -> {}).m_252987_(cx - 117, y, 234, 20).m_253136_());
        nameButton.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { attackIndex = Math.floorMod(attackIndex + 1, names.length); BossBalanceWandClient.rememberAttack(entityUuid, attackIndex); m_232761_(); }).m_252987_(cx + 123, y, 30, 20).m_253136_());
        // The preview packet carries the zero-based attackIndex, unlike the one-based attackId in
        // the balance packets.
        m_142416_(Button.m_253074_(Component.m_237113_("Preview Selected Ability"), b -> ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(entityId, DebugBossActionPacket.ACTION_ABILITY, attackIndex, 0))).m_252987_(cx - 153, y + 42, 306, 22).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Release Debug Control / Resume AI"), b -> send(BossBalanceActionPacket.RELEASE_DEBUG_CONTROL, 0, 0, 0)).m_252987_(cx - 153, y + 72, 306, 22).m_253136_());
    }

    /**
     * Any index other than 0 or 2 is treated as the ×1 scale.
     */
    private static float stepScale() { return switch (stepScaleIndex) { case 0 -> 0.25F; case 2 -> 5.0F; default -> 1.0F; }; }
    private static String stepScaleLabel() { return stepScaleIndex == 0 ? "0.25" : stepScaleIndex == 2 ? "5" : "1"; }
    private void request() { send(BossBalanceActionPacket.REQUEST, 0, 0, 0); }
    private void send(int action, int field, int attackId, float value) { ModNetwork.CHANNEL.sendToServer(new BossBalanceActionPacket(entityId, action, field, attackId, value)); }
    /**
     * Polling the version each tick is how server replies reach the screen: a change rebuilds the
     * widgets so their labels show the new values.
     */
    @Override public void m_86600_() { super.m_86600_(); long v = BossBalanceClientState.version(); if (v != seenStateVersion) { seenStateVersion = v; m_232761_(); } }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        int cx = panelCenter();
        int top = Math.max(12, (f_96544_ - 304) / 2);
        // On short windows the panel bottom stays six pixels above the window edge.
        DevUiStyle.panel(g, cx - 161, top - 6, cx + 161, Math.min(f_96544_ - 6, top + 278));
        g.m_280653_(f_96547_, f_96539_, cx, top, 0xFFF2F3F7);
        Entity e = selected();
        if (e instanceof LivingEntity living) {
            g.m_280653_(f_96547_, living.m_5446_(), cx, top + 15, 0xFFBFE7FF);
            BossBalanceClientState.Snapshot s = state();
            // Without a snapshot an amber waiting notice shows until the server's state arrives.
            g.m_280056_(f_96547_, s == null ? "Waiting for server values..." : "LIVE OVERRIDES • changes apply immediately to this boss", cx - 153, top + 204, s == null ? 0xFFFFC66D : 0xFF80FF9C, false);
        } else g.m_280137_(f_96547_, "Stored boss is not loaded", cx, top + 15, 0xFFFF7777);
        int footerY = Math.min(f_96544_ - 22, top + 272);
        DevUiStyle.footer(g, cx - 153, footerY - 3, cx + 153, footerY + 15);
        g.m_280137_(f_96547_, "1 Stats • 2 Abilities • 3 Test • ←/→ ability • P preview • R refresh", cx, footerY + 3, 0xFF9DA4AF);
        // Widgets draw after the panel so they sit on top of it, and tooltips draw last so they
        // cover the widgets.
        super.m_88315_(g, mx, my, partial);
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mx, my, tooltips);
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Number keys switch tabs the same way the tab buttons do, including disarming the reset
        // confirmation.
        if (key == GLFW.GLFW_KEY_1) { tab = lastTab = Tab.STATS; confirmResetAll = false; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_2) { tab = lastTab = Tab.ATTACKS; confirmResetAll = false; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_3) { tab = lastTab = Tab.TEST; confirmResetAll = false; m_232761_(); return true; }
        if (key == GLFW.GLFW_KEY_R) { request(); return true; }
        String[] names = attacks();
        // Arrow keys wrap around the ability list and store the new index for this boss; they are
        // ignored when the boss has no ability list.
        if (names.length > 0 && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT)) { attackIndex = Math.floorMod(attackIndex + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1), names.length); BossBalanceWandClient.rememberAttack(entityUuid, attackIndex); m_232761_(); return true; }
        // P previews without a rebuild, clamping the index first so a stale value cannot fall out
        // of range.
        if (key == GLFW.GLFW_KEY_P && names.length > 0) { attackIndex = Math.floorMod(attackIndex, names.length); ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(entityId, DebugBossActionPacket.ACTION_ABILITY, attackIndex, 0)); return true; }
        return super.m_7933_(key, scan, mods);
    }
    @Override public void m_7379_() {
        // Stores the wand's current target UUID rather than this screen's own.
        DebugWandClient.rememberScreen(this, DebugWandClient.currentTargetUuid());
        super.m_7379_();
    }
    /**
     * Returning false keeps the game running while the console is open.
     */
    @Override public boolean m_7043_() { return false; }
}

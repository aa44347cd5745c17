/*
 * Shows a debug hub for one boss target, kept as an entity id plus UUID, and lets the user pick,
 * force, freeze and AI-lock that boss. Each build lays out either the control page or the tools
 * page, and static fields keep the page and hidden state so a new instance reopens as the last one
 * left. The ability index is stored per UUID through DebugWandClient. Actions resolve the target
 * with selected(), send a DebugBossActionPacket and mirror the new freeze or control state into
 * DebugFreezeController. Key events matching the seven movement bindings are passed to those
 * bindings, and tooltips gathered during the build are drawn last in m_88315_.
 */
package com.pelsaria.client.debug;

import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

public final class DebugWandScreen extends Screen {
    private enum Page { CONTROL, TOOLS }
    /**
     * Static, so every new screen opens on the page last chosen by a tab button or Tab.
     */
    private static Page lastPage = Page.CONTROL;
    /**
     * Static like lastPage, so the hidden state also carries over to the next screen instance.
     */
    private static boolean guiHidden = false;

    /**
     * A name's position in its array is the index sent with ACTION_ABILITY, so reordering a list
     * changes which ability each entry forces.
     */
    private static final String[] AVELATION = {
            "Ricochet Ball", "Chaos Barrage", "House Always Wins",
            "Whip", "Clone Gamble", "Blind Box",
            "Scythe", "Enrage", "Chaos Theater", "Devouring Mouth"
    };
    private static final String[] PRYZENE = {
            "Aurora Arrow", "Arrow Rain", "Planetary Crush", "Aurora Lightning",
            "Celestialborn Summon", "Crystal Hide", "Transformation", "Supernova"
    };
    private static final String[] CATHERYLLA = {
            "Twilight Mirror", "Tarot Throw", "Lunarborn Summon", "Crystal Hand / Arcana Ritual",
            "Enter Phase Two", "Change Your Fate"
    };
    private static final String[] VAMPIRE = {"Bat Approach","Scythe Combo","Blood Hunt","Blood Reaper"};

    private final UUID entityUuid;
    /**
     * Not final: selected() replaces it when the UUID is found under a different id. A negative
     * value skips the id lookup.
     */
    private int resolvedEntityId;
    private int abilityIndex;
    private Page page = lastPage;
    private int panelW;
    private final List<DevScreenTooltipHelper.Entry> tooltips = new ArrayList<>();

    /**
     * The remembered ability index is taken from DebugWandClient, so the previous choice for this
     * UUID returns. The id is registered as the debug target before any lookup.
     */
    public DebugWandScreen(int entityId, UUID entityUuid) {
        super(Component.m_237113_("PelsaRia Boss Debug Hub"));
        this.resolvedEntityId = entityId;
        this.entityUuid = entityUuid;
        this.abilityIndex = DebugWandClient.rememberedAbility(entityUuid);
        DebugFreezeController.setClientDebugTarget(entityId);
    }

    /**
     * Tries the id first and accepts it when the UUIDs agree, or when no UUID is known. Otherwise
     * it scans m_104735_() for the UUID. For example, if the stored id is 12 but the boss now has
     * id 57, the scan caches 57 and re-registers it. Returns null when there is no level or no
     * match.
     */
    private Entity selected() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        Entity byId = resolvedEntityId >= 0 ? f_96541_.f_91073_.m_6815_(resolvedEntityId) : null;
        if (byId != null && (entityUuid == null || entityUuid.equals(byId.m_20148_()))) return byId;
        if (entityUuid != null) {
            for (Entity e : f_96541_.f_91073_.m_104735_()) {
                if (entityUuid.equals(e.m_20148_())) {
                    resolvedEntityId = e.m_19879_();
                    DebugFreezeController.setClientDebugTarget(resolvedEntityId);
                    return e;
                }
            }
        }
        return null;
    }
    /**
     * Falls back to the stored id when the target is missing, which may be negative; send() then
     * does nothing.
     */
    private int currentEntityId() { Entity e=selected(); return e == null ? resolvedEntityId : e.m_19879_(); }
    /**
     * The list is chosen by the runtime type of the target. Any other entity, or null, gets a
     * one-entry placeholder, so index 0 stays valid.
     */
    private String[] abilities() {
        Entity e = selected();
        if (e instanceof Avelation) return AVELATION;
        if (e instanceof Pryzene) return PRYZENE;
        if (e instanceof TwilightSoothsayer) return CATHERYLLA;
        if (e instanceof Vampire) return VAMPIRE;
        return new String[]{"No valid boss selected"};
    }

    /**
     * Records the tooltip, then adds the button through m_142416_ and returns it for further use.
     */
    private Button addTip(Button button, String action, String effect) { return m_142416_(DevScreenTooltipHelper.add(tooltips, button, action, effect)); }

    @Override protected void m_7856_() {
        DebugWandClient.rememberScreen(this, entityUuid);
        m_169413_();
        // Cleared alongside m_169413_ so that no entry keeps pointing at a button from the
        // previous build.
        tooltips.clear();
        // Clamped to 210..390. A width of 300 gives 280 and 600 gives 390. A width of 150 still
        // gives 210, which makes left negative (-30).
        panelW = Math.max(210, Math.min(390, f_96543_ - 20));
        int left = (f_96543_ - panelW) / 2, top = 10;
        // When hidden, only the show button exists, and the early return skips the tabs, the page
        // and the auto tooltips.
        if (guiHidden) {
            addTip(Button.m_253074_(Component.m_237113_("Show Debug GUI"), b -> { guiHidden = false; m_232761_(); })
                    .m_252987_((f_96543_ - 126) / 2, 4, 126, 20).m_253136_(), "Show debug GUI", "Restores the exact debug hub page and selected ability without leaving control mode.");
            return;
        }
        addTip(Button.m_253074_(Component.m_237113_("Hide GUI"), b -> { guiHidden = true; m_232761_(); }).m_252987_(left + panelW - 70, 4, 70, 18).m_253136_(), "Hide debug GUI", "Hides the panels while keeping the non-pausing debug screen active so movement input can pass through.");

        // Two tabs with a 4 px gap. A panel of 390 gives tabs 193 wide, the second starting at
        // left + 197.
        int pageW = (panelW - 4) / 2;
        for (int i = 0; i < Page.values().length; i++) {
            Page p = Page.values()[i];
            // The lambda captures its own p and writes both the instance page and the static
            // lastPage.
            Button b = Button.m_253074_(Component.m_237113_(p == Page.CONTROL ? "Boss Control" : "Ability Workspace"), btn -> { page = p; lastPage = p; m_232761_(); })
                    .m_252987_(left + i * (pageW + 4), top, pageW, 20).m_253136_();
            // The tab for the page already shown gets false and the other tab true; auto() also
            // skips buttons with this flag false.
            b.f_93623_ = p != page;
            addTip(b, "Switch debug page", p == Page.CONTROL
                    ? "Force an ability, freeze the scene, and enable or disable boss AI."
                    : "Open the centralized ability and event-hook editor.");
        }

        int y = top + 34;
        if (page == Page.CONTROL) buildControl(left, y); else buildTools(left, y);
        // Runs after every authored tip is added, so authored entries take priority over generated
        // ones.
        DevScreenTooltipHelper.auto(tooltips, m_6702_());
    }

    /**
     * Lays out four rows: the ability picker, the freeze and AI pair, the workspace button and an
     * inert note.
     */
    private void buildControl(int left, int y) {
        String[] list = abilities();
        // The remembered index is wrapped into the current list. Index 9 saved for the ten
        // Avelation names becomes 1 when the target is a Vampire.
        abilityIndex = Math.floorMod(abilityIndex, Math.max(1, list.length));
        DebugWandClient.rememberAbility(entityUuid, abilityIndex);
        // The current name is pushed to DebugTraceController on every build, not only on change.
        DebugTraceController.selectAbility(list[abilityIndex]);
        addTip(Button.m_253074_(Component.m_237113_("<"), b -> { cycle(-1); m_232761_(); }).m_252987_(left, y, 28, 20).m_253136_(), "Previous ability", "Selects the previous boss ability without triggering it.");
        // For a 390 panel, the row is "<" at 0..28, the name at 32..322, ">" at 326..354 and GO at
        // 358..390, all 4 px apart.
        addTip(Button.m_253074_(Component.m_237113_(trim(list[abilityIndex], 34)), b -> activateAbility()).m_252987_(left + 32, y, panelW - 100, 20).m_253136_(), "Preview selected ability", "Performs this ability. Its editor content is already available without running it.");
        addTip(Button.m_253074_(Component.m_237113_(">"), b -> { cycle(1); m_232761_(); }).m_252987_(left + panelW - 64, y, 28, 20).m_253136_(), "Next ability", "Selects the next boss ability without triggering it.");
        addTip(Button.m_253074_(Component.m_237113_("GO"), b -> activateAbility()).m_252987_(left + panelW - 32, y, 32, 20).m_253136_(), "Preview selected ability", "Forces the selected ability for visual positioning and runtime preview.");
        y += 28;
        int half = (panelW - 4) / 2;
        addTip(Button.m_253074_(freezeLabel(), b -> toggleFreeze()).m_252987_(left, y, half, 22).m_253136_(), "Perfect Freeze / Resume", "Freezes the boss and current ability helper entities at their exact frame. The state survives editor navigation.");
        // The label reads the client-side control flag, so it updates only when a rebuild follows
        // a toggle.
        addTip(Button.m_253074_(Component.m_237113_(DebugFreezeController.isClientDebugControlled() ? "AI: DISABLED" : "AI: ENABLED"), b -> toggleAiControl()).m_252987_(left + half + 4, y, panelW - half - 4, 22).m_253136_(), "Toggle boss AI", "AI DISABLED keeps the boss under debug control so only forced abilities run. AI ENABLED releases normal behavior.");
        y += 28;
        addTip(Button.m_253074_(Component.m_237113_("Open Current Ability Workspace"), b -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveWorkspaceScreen(this)); })
                .m_252987_(left, y, panelW, 22).m_253136_(), "Open ability editor", "Everything is available immediately, grouped by ability and logical event hook. Live preview is optional.");
        y += 28;
        // An empty lambda plus a false f_93623_ make this a display-only row with its own tip.
        Button ready = Button.m_253074_(Component.m_237113_("All ability assets available now"), b -> {}).m_252987_(left, y, panelW, 20).m_253136_();
        ready.f_93623_ = false;
        addTip(ready, "Immediate ability catalog", "Browse animations, sounds, voicelines, particles, effects and event hooks immediately from the Ability Workspace.");
    }

    private void buildTools(int left, int y) {
        Entity e = selected();
        // Without a living target, this page shows only the tabs and the hide button.
        if (!(e instanceof LivingEntity)) return;
        addTip(Button.m_253074_(Component.m_237113_("OPEN ABILITY WORKSPACE"), b -> { if (f_96541_ != null) f_96541_.m_91152_(new MoveWorkspaceScreen(this)); })
                .m_252987_(left, y, panelW, 30).m_253136_(), "Open centralized editor", "Edit animations, sounds, voicelines, particles, effects, event hooks, hitboxes and damage from one ability-first hierarchy.");
        y += 40;
        Button hierarchy = Button.m_253074_(Component.m_237113_("Ability → Event Hooks → Resources"), b -> {}).m_252987_(left, y, panelW, 20).m_253136_();
        hierarchy.f_93623_ = false;
        addTip(hierarchy, "How the workspace is organized", "Choose an ability first, then its named event hooks and attached animations/sounds/voices/particles/effects.");
        y += 24;
        Button live = Button.m_253074_(Component.m_237113_("All ability assets loaded immediately"), b -> {}).m_252987_(left, y, panelW, 20).m_253136_();
        live.f_93623_ = false;
        addTip(live, "Immediate ability catalog", "The full catalog is available from the start. Running an ability is only for preview and runtime positioning.");
    }

    private void cycle(int direction) {
        String[] list = abilities();
        // Wraps in both directions: index 0 stepping -1 over the four Vampire names gives 3.
        abilityIndex = Math.floorMod(abilityIndex + direction, Math.max(1, list.length));
        DebugWandClient.rememberAbility(entityUuid, abilityIndex);
        DebugTraceController.selectAbility(list[abilityIndex]);
    }
    private void activateAbility() {
        // Ignored while the scene is frozen on the client.
        if (DebugFreezeController.isClientFrozen()) return;
        Entity e = selected(); if (!(e instanceof LivingEntity)) return;
        // Re-wraps the index in case the target type changed since the last build, then calls
        // beginAbility rather than selectAbility before sending.
        String[] list = abilities(); abilityIndex = Math.floorMod(abilityIndex, Math.max(1, list.length));
        DebugWandClient.rememberAbility(entityUuid, abilityIndex);
        DebugTraceController.beginAbility(list[abilityIndex]);
        // Forces the selected ability.
        send(DebugBossActionPacket.ACTION_ABILITY, abilityIndex, 0);
    }
    private void toggleFreeze() {
        Entity e = selected(); if (!(e instanceof LivingEntity)) return;
        // The packet goes out first, then the client flag is set with the entity id, and the
        // rebuild makes freezeLabel show the opposite action.
        boolean next = !DebugFreezeController.isClientFrozen();
        // Freeze (1) or resume (0).
        send(DebugBossActionPacket.ACTION_FREEZE_SET, next ? 1 : 0, 0); DebugFreezeController.setClientFrozen(next, e.m_19879_()); m_232761_();
    }
    private void toggleAiControl() {
        Entity e = selected(); if (!(e instanceof LivingEntity)) return;
        // The rebuild at the end relabels the AI button from the updated flag.
        boolean next = !DebugFreezeController.isClientDebugControlled();
        // Before debug control is released, any freeze is lifted first (freeze off, then control off), so the
        // boss is never left frozen with AI handed back.
        if (!next && DebugFreezeController.isClientFrozen()) { send(DebugBossActionPacket.ACTION_FREEZE_SET, 0, 0); DebugFreezeController.setClientFrozen(false, e.m_19879_()); }
        // Debug control on (1) or off (0).
        send(DebugBossActionPacket.ACTION_DEBUG_CONTROL_SET, next ? 1 : 0, 0); DebugFreezeController.setClientDebugControlled(next); m_232761_();
    }
    private void send(int action, int arg, float value) {
        // The id is resolved again on each send, so a renumbered target still gets the packet; a
        // negative id sends nothing.
        int id = currentEntityId();
        if (id >= 0) ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(id, action, arg, value));
    }
    private Component freezeLabel() { return Component.m_237113_(DebugFreezeController.isClientFrozen() ? "Resume Frozen Scene" : "Perfect Freeze Current Frame"); }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = (f_96543_ - panelW) / 2, top = 10;
        if (guiHidden) { super.m_88315_(g, mouseX, mouseY, partialTick); DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tooltips); return; }
        // The panel ends 247 px below top, or 8 px above the screen bottom on short screens.
        int bottom = Math.min(f_96544_ - 8, top + 247);
        // Translucent fill with a 1 px accent line on each side.
        g.m_280509_(left - 6, 4, left + panelW + 6, bottom, 0xF014141A);
        g.m_280509_(left - 6, 4, left - 5, bottom, 0xFF765583); g.m_280509_(left + panelW + 5, 4, left + panelW + 6, bottom, 0xFF765583);
        // A non-living entity also shows "Target unavailable", but in the pink colour, because the
        // red one is used only for null.
        Entity e = selected(); String name = e instanceof LivingEntity living ? living.m_5446_().getString() : "Target unavailable";
        // 165 normally. A height of 200 gives 142, keeping the five text rows (offsets 0 to 49)
        // above the bottom.
        int infoY = Math.min(f_96544_ - 58, 165);
        g.m_280056_(f_96547_, trim(name, 42), left, infoY, e == null ? 0xFFFF7777 : 0xFFFFC6FF, false);
        if (e instanceof LivingEntity living) g.m_280056_(f_96547_, String.format(Locale.ROOT, "HP %.1f / %.1f", living.m_21223_(), living.m_21233_()), left, infoY + 12, 0xFFDADADA, false);
        // Counts come from MoveWorkspaceController for "boss". S and V are the sounds() list with
        // false and true respectively.
        g.m_280056_(f_96547_, "Ability: " + trim(DebugTraceController.currentAbility(), 28)
                        + "   S " + MoveWorkspaceController.sounds("boss", false).size()
                        + " / V " + MoveWorkspaceController.sounds("boss", true).size()
                        + " / P " + MoveWorkspaceController.particles("boss").size()
                        + " / FX " + MoveWorkspaceController.effects("boss").size(),
                left, infoY + 25, 0xFFBFE7FF, false);
        g.m_280056_(f_96547_, "Target stays saved. Sneak-right-click another boss only when you want to change it.", left, infoY + 37, 0xFFAAAAB3, false);
        g.m_280056_(f_96547_, "←/→ ability • Enter preview • Tab page • H hide/show", left, infoY + 49, 0xFF8E95A1, false);
        // Widgets are drawn over the panel, and tooltips after them so they sit on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        DevScreenTooltipHelper.render(g, f_96547_, f_96543_, f_96544_, mouseX, mouseY, tooltips);
    }
    /**
     * Null gives "". Longer text is cut to n - 1 characters plus "…", so 40 characters with n = 28
     * become 27 characters plus "…". The max(1, …) keeps one character when n is 1 or less.
     */
    private static String trim(String s,int n){ if(s==null)return ""; return s.length()<=n?s:s.substring(0,Math.max(1,n-1))+"…"; }

    /**
     * Every one of the seven bindings that matches the key takes the down state, so one key bound
     * twice sets both. Returns whether any matched.
     */
    private boolean forwardMovementKey(int keyCode, int scanCode, boolean down) {
        if (f_96541_ == null) return false;
        KeyMapping[] movement = {
                f_96541_.f_91066_.f_92085_,
                f_96541_.f_91066_.f_92087_,
                f_96541_.f_91066_.f_92086_,
                f_96541_.f_91066_.f_92088_,
                f_96541_.f_91066_.f_92089_,
                f_96541_.f_91066_.f_92090_,
                f_96541_.f_91066_.f_92091_
        };
        boolean matched = false;
        for (KeyMapping mapping : movement) {
            if (mapping.m_90832_(keyCode, scanCode)) {
                mapping.m_7249_(down);
                matched = true;
            }
        }
        return matched;
    }

    /**
     * Sets all seven bindings to false, covering any still held through forwardMovementKey when
     * m_7861_ runs.
     */
    private void releaseForwardedMovementKeys() {
        if (f_96541_ == null) return;
        f_96541_.f_91066_.f_92085_.m_7249_(false);
        f_96541_.f_91066_.f_92087_.m_7249_(false);
        f_96541_.f_91066_.f_92086_.m_7249_(false);
        f_96541_.f_91066_.f_92088_.m_7249_(false);
        f_96541_.f_91066_.f_92089_.m_7249_(false);
        f_96541_.f_91066_.f_92090_.m_7249_(false);
        f_96541_.f_91066_.f_92091_.m_7249_(false);
    }

    @Override public boolean m_7933_(int keyCode,int scanCode,int modifiers){
        // Movement is checked first, so a key bound to movement never reaches the H, arrow, Enter
        // or Tab handling below.
        if (forwardMovementKey(keyCode, scanCode, true)) return true;
        // H toggles even while hidden; the remaining shortcuts work only while the panels are
        // shown.
        if (keyCode == GLFW.GLFW_KEY_H) { guiHidden = !guiHidden; m_232761_(); return true; }
        if (!guiHidden && keyCode==GLFW.GLFW_KEY_LEFT){cycle(-1);m_232761_();return true;}
        if (!guiHidden && keyCode==GLFW.GLFW_KEY_RIGHT){cycle(1);m_232761_();return true;}
        if (!guiHidden && (keyCode==GLFW.GLFW_KEY_ENTER || keyCode==GLFW.GLFW_KEY_KP_ENTER)){activateAbility();return true;}
        // Tab flips the page and stores it in lastPage, the same as the tab buttons.
        if (!guiHidden && keyCode==GLFW.GLFW_KEY_TAB){page = page==Page.CONTROL?Page.TOOLS:Page.CONTROL;lastPage=page;m_232761_();return true;}
        return super.m_7933_(keyCode,scanCode,modifiers);
    }
    @Override public boolean m_7920_(int keyCode,int scanCode,int modifiers){
        // Releases are forwarded the same way, so a forwarded press and its release reach the same
        // bindings.
        return forwardMovementKey(keyCode, scanCode, false) || super.m_7920_(keyCode,scanCode,modifiers);
    }
    @Override public void m_7861_() {
        releaseForwardedMovementKeys();
        super.m_7861_();
    }
    @Override public void m_7379_() {
        // Closing the debug GUI keeps Perfect Freeze and the debug AI-control lock in place.
        DebugWandClient.rememberScreen(this, entityUuid);
        super.m_7379_();
    }
}

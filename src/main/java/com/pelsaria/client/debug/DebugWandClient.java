/*
 * Keeps the client's Boss Debug Wand memory and opens a debug screen for the chosen boss. The
 * target's UUID and entity id are written to a text file under the game directory, and read back
 * lazily the first time they are asked for. Every open goes through openInternal: it finds the
 * entity, tells the server and the freeze, trace and resource controllers about it, then shows the
 * hub screen or restores the last screen kept for that boss. A newly wanded boss is opened one
 * client tick later by onClientTick. While a screen from this package is open, onClientTick also
 * drives the movement keys from the physical keyboard and mouse.
 */
package com.pelsaria.client.debug;

import com.pelsaria.PelsaRia;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state of the Boss Debug Wand: the remembered target boss, its
 * last debug screen and the per-boss selected ability.
 */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class DebugWandClient {
    /**
     * Ability index chosen per boss UUID; values are clamped to zero or more on the way in and
     * out.
     */
    private static final Map<UUID, Integer> SELECTED_ABILITY_BY_BOSS = new HashMap<>();
    /**
     * Set before the first read, so a missing or unreadable file is never read again in this
     * session.
     */
    private static boolean targetMemoryLoaded;
    @Nullable private static UUID rememberedTargetUuid;
    /**
     * -1 means no entity id is known.
     */
    private static int rememberedTargetEntityId = -1;
    @Nullable private static Screen rememberedScreen;
    /**
     * UUID of the boss that rememberedScreen belongs to; the screen is reused only for this boss.
     */
    @Nullable private static UUID rememberedScreenTarget;
    /**
     * Deferred hub open set by selectNewTarget and consumed by onClientTick; -1 and null mean
     * nothing is pending.
     */
    private static int pendingOpenEntityId = -1;
    @Nullable private static UUID pendingOpenUuid;
    private static int pendingOpenTicks;

    private DebugWandClient() {
    }

    public static int rememberedAbility(@Nullable UUID bossUuid) {
        // A boss with no stored entry gets ability 0.
        return bossUuid == null ? 0 : Math.max(0, SELECTED_ABILITY_BY_BOSS.getOrDefault(bossUuid, 0));
    }

    public static void rememberAbility(@Nullable UUID bossUuid, int abilityIndex) {
        if (bossUuid != null) SELECTED_ABILITY_BY_BOSS.put(bossUuid, Math.max(0, abilityIndex));
    }

    public static void rememberScreen(@Nullable Screen screen, @Nullable UUID bossUuid) {
        // Both values are needed, so a null argument leaves the previous pair in place.
        if (screen == null || bossUuid == null) return;
        rememberedScreen = screen;
        rememberedScreenTarget = bossUuid;
    }

    @Nullable
    public static UUID currentTargetUuid() {
        loadTargetMemory();
        return rememberedTargetUuid;
    }

    public static boolean hasRememberedTarget() {
        loadTargetMemory();
        // Either half is enough, because openInternal can find the entity by id alone or by UUID
        // alone.
        return rememberedTargetUuid != null || rememberedTargetEntityId >= 0;
    }

    /**
     * Reopens the remembered boss, restoring its last debug screen when one
     * was remembered for it.
     */
    public static void openRemembered() {
        loadTargetMemory();
        if (rememberedTargetUuid == null && rememberedTargetEntityId < 0) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null)
                mc.f_91074_.m_5661_(Component.m_237113_("No Boss Debug Wand target is saved yet. Sneak-right-click a boss once to choose it."), true);
            return;
        }
        openInternal(rememberedTargetEntityId, rememberedTargetUuid, true);
    }

    /** Selects a newly wanded boss; its hub opens on the next client tick. */
    public static void selectNewTarget(int entityId, UUID uuid) {
        // Dropping the remembered screen makes the new boss open at its hub instead of at another
        // boss's screen.
        rememberedScreen = null;
        rememberedScreenTarget = null;
        rememberTarget(entityId, uuid);
        DebugFreezeController.setClientFrozen(false, entityId);
        DebugFreezeController.setClientDebugControlled(true);
        pendingOpenEntityId = entityId;
        pendingOpenUuid = uuid;
        // One tick, so the first START tick counts it down to 0 and opens the hub.
        pendingOpenTicks = 1;
    }

    /**
     * Saves each open editor before closing it, so switching screens loses no edits.
     */
    private static void closeFocusedEditors() {
        if (AnimationEditorController.isEditorOpen()) {
            AnimationEditorController.saveProjectNow();
            AnimationEditorController.setEditorOpen(false);
        }
        if (InspectorController.isOpen()) {
            InspectorController.saveNow();
            InspectorController.setOpen(false);
        }
        if (BoneAttachmentController.isOpen()) {
            BoneAttachmentController.saveNow();
            BoneAttachmentController.setOpen(false);
        }
        if (AttackChoreographyController.isOpen()) {
            AttackChoreographyController.saveNow();
            AttackChoreographyController.setOpen(false);
        }
        if (ParticlePainterController.isOpen()) {
            ParticlePainterController.saveNow();
            ParticlePainterController.setOpen(false);
        }
    }

    public static void open(int entityId) {
        open(entityId, null);
    }

    public static void open(int entityId, @Nullable UUID uuid) {
        openInternal(entityId, uuid, true);
    }

    public static void openHub(int entityId, @Nullable UUID uuid) {
        openInternal(entityId, uuid, false);
    }

    /**
     * The id is tried first and kept only if its entity has the given UUID. Otherwise the loaded
     * entities are scanned by UUID, and the id is replaced with the current one; for example, a
     * saved id of 57 that now belongs to a different entity becomes the id of the boss with the
     * saved UUID.
     */
    private static void openInternal(int entityId, @Nullable UUID uuid, boolean restoreRememberedScreen) {
        Minecraft mc = Minecraft.m_91087_();
        int resolved = entityId;
        Entity selected = null;
        if (mc.f_91073_ != null && resolved >= 0) {
            Entity byId = mc.f_91073_.m_6815_(resolved);
            if (byId != null && (uuid == null || uuid.equals(byId.m_20148_()))) selected = byId;
        }
        if (selected == null && mc.f_91073_ != null && uuid != null) {
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (uuid.equals(entity.m_20148_())) {
                    selected = entity;
                    resolved = entity.m_19879_();
                    break;
                }
            }
        }
        // Leaves the stored target untouched, so it can be opened again once the boss is loaded.
        if (selected == null) {
            if (mc.f_91074_ != null)
                mc.f_91074_.m_5661_(Component.m_237113_("The saved debug boss is not currently loaded. The target is still remembered."), true);
            return;
        }
        UUID selectedUuid = selected.m_20148_();
        // The screen is restored only when the caller allows it and the screen was kept for this
        // same boss UUID.
        boolean restore = restoreRememberedScreen && rememberedScreen != null
                && selectedUuid.equals(rememberedScreenTarget);
        // Only a fresh hub closes the focused editors; a restored screen keeps its editor state.
        if (!restore) closeFocusedEditors();
        // Stores the re-resolved id, so later opens start from the current entity id.
        rememberTarget(resolved, selectedUuid);
        // Reopening the boss that is already traced does not restart its trace selection.
        boolean changedTraceTarget = DebugTraceController.selectedEntityId() != resolved;
        DebugFreezeController.setClientDebugTarget(resolved);
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(resolved, DebugBossActionPacket.ACTION_DEBUG_CONTROL_SET, 1, 0.0F));
        DebugFreezeController.setClientDebugControlled(true);
        if (changedTraceTarget) DebugTraceController.beginSelection(resolved);
        if (selected instanceof LivingEntity living) {
            DebugResourceEditController.select(living);
            // A restored animation editor is pointed at this living entity again before it is
            // shown.
            if (restore && rememberedScreen instanceof AnimationEditorScreen) {
                AnimationEditorController.select(living);
            }
        }
        if (restore) mc.m_91152_(rememberedScreen);
        else mc.m_91152_(new DebugWandScreen(resolved, selectedUuid));
    }

    private static void rememberTarget(int entityId, @Nullable UUID uuid) {
        // Without a UUID nothing is changed, neither in memory nor on disk.
        if (uuid == null) return;
        rememberedTargetUuid = uuid;
        rememberedTargetEntityId = entityId;
        // Marks memory as loaded, so a later loadTargetMemory cannot overwrite this target with
        // older file contents.
        targetMemoryLoaded = true;
        Path path = targetMemoryPath();
        try {
            Files.createDirectories(path.getParent());
            // File layout: the UUID on the first line, the entity id on the second.
            Files.write(path, List.of(uuid.toString(), Integer.toString(entityId)), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            PelsaRia.LOGGER.warn("Could not save Boss Debug Wand target memory", ex);
        }
    }

    private static void loadTargetMemory() {
        if (targetMemoryLoaded) return;
        targetMemoryLoaded = true;
        Path path = targetMemoryPath();
        if (!Files.isRegularFile(path)) return;
        try {
            List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
            if (!lines.isEmpty() && !lines.get(0).isBlank()) {
                // A malformed UUID throws here and is handled by the outer catch, which clears
                // both values.
                rememberedTargetUuid = UUID.fromString(lines.get(0).trim());
            }
            if (lines.size() > 1) {
                // A bad id line resets only the id and keeps the UUID that was read.
                try { rememberedTargetEntityId = Integer.parseInt(lines.get(1).trim()); }
                catch (NumberFormatException ignored) { rememberedTargetEntityId = -1; }
            }
        } catch (Exception ex) {
            rememberedTargetUuid = null;
            rememberedTargetEntityId = -1;
            PelsaRia.LOGGER.warn("Could not load Boss Debug Wand target memory", ex);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the START phase only.
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        // The pending fields are cleared before openHub runs, so the open happens only once.
        if (pendingOpenUuid != null && pendingOpenEntityId >= 0 && --pendingOpenTicks <= 0) {
            int id = pendingOpenEntityId;
            UUID uuid = pendingOpenUuid;
            pendingOpenEntityId = -1;
            pendingOpenUuid = null;
            pendingOpenTicks = 0;
            openHub(id, uuid);
        }
        // Key handling runs only while f_91074_ and f_91080_ are set and the screen class is in
        // this mod's debug package.
        if (mc.f_91074_ == null || mc.f_91080_ == null) return;
        Package p = mc.f_91080_.getClass().getPackage();
        if (p == null || !"com.pelsaria.client.debug".equals(p.getName())) return;

        // While a debug screen is open, movement keys follow the physical
        // keyboard; a focused text field releases them all instead.
        long window = mc.m_91268_().m_85439_();
        KeyMapping[] movement = {
                mc.f_91066_.f_92085_, mc.f_91066_.f_92087_, mc.f_91066_.f_92086_,
                mc.f_91066_.f_92088_, mc.f_91066_.f_92089_, mc.f_91066_.f_92090_, mc.f_91066_.f_92091_
        };
        // Releases all seven bindings while a text field has focus, so typing does not move the
        // player.
        if (mc.f_91080_.m_7222_() instanceof EditBox) {
            for (KeyMapping km : movement) km.m_7249_(false);
            return;
        }
        for (KeyMapping km : movement) {
            InputConstants.Key input = km.getKey();
            int key = input.m_84873_();
            // A key value below zero is treated as unbound and released; mouse bindings are polled
            // as GLFW mouse buttons.
            if (key < 0) km.m_7249_(false);
            else if (input.m_84868_() == InputConstants.Type.MOUSE)
                km.m_7249_(GLFW.glfwGetMouseButton(window, key) == GLFW.GLFW_PRESS);
            else km.m_7249_(InputConstants.m_84830_(window, key));
        }
        // Runs after the loop, so it reads the key states just set.
        mc.f_91074_.f_108618_.m_214106_(false, 1.0F);
    }

    private static Path targetMemoryPath() {
        // Kept under the game directory's config folder, which rememberTarget creates when it is
        // missing.
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("pelsaria_debug_wand_target.txt");
    }
}

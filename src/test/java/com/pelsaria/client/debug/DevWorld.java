package com.pelsaria.client.debug;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** A fresh world with a creative player, the client-side clicks the developer tools need, and cleanup of their files. */
final class DevWorld {
    final Host host = Host.boot(true);
    final Path gameDir = host.minecraft.f_91069_.toPath();
    /** Files the test may write: their bytes before (null when absent), put back by cleanUp. */
    private final Map<Path, byte[]> guarded = new LinkedHashMap<>();
    /** Folders whose new entries the test made and cleanUp removes. */
    private final Map<Path, List<Path>> guardedDirs = new LinkedHashMap<>();
    /** Folders that did not exist before the test: removed again when left empty. */
    private final List<Path> madeDirs = new ArrayList<>();

    DevWorld() {
        host.player.m_150110_().f_35937_ = true;
        host.tick(1);
    }

    LocalPlayer local() { return host.minecraft.f_91074_; }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    <T extends Entity> T client(T server) {
        Entity e = host.clientLevel.m_6815_(server.m_19879_());
        assertNotNull(e, "not on the client: " + server);
        return (T) e;
    }

    void hold(Item item) {
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
        host.tick(1);
    }

    /** Sneak-right-click with the held item on the entity, client and server as the game does. */
    void sneakUseOn(Entity server) {
        local().hostSetShiftKeyDown(true);
        host.minecraft.f_91072_.hostInteract(server, InteractionHand.MAIN_HAND);
        local().hostSetShiftKeyDown(false);
    }

    void useInAir() { host.minecraft.f_91072_.hostUseItem(InteractionHand.MAIN_HAND); }

    <S extends Screen> S screen(Class<S> type) { return assertInstanceOf(type, host.minecraft.f_91080_); }

    /** Clicks the enabled button whose label is exactly the given text. */
    void press(String label) {
        Screen screen = host.minecraft.f_91080_;
        assertNotNull(screen, "no screen open");
        for (GuiEventListener child : new ArrayList<>(screen.m_6702_())) {
            if (child instanceof Button b && b.f_93623_ && b.m_6035_().getString().equals(label)) { b.m_5691_(); return; }
        }
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) if (child instanceof Button b) labels.add(b.m_6035_().getString() + (b.f_93623_ ? "" : " (off)"));
        throw new AssertionError("no button '" + label + "' on " + screen.getClass().getSimpleName() + ": " + labels);
    }

    /** Whether the open screen shows an enabled button with exactly this label. */
    boolean shows(String label) {
        for (GuiEventListener child : host.minecraft.f_91080_.m_6702_())
            if (child instanceof Button b && b.f_93623_ && b.m_6035_().getString().equals(label)) return true;
        return false;
    }

    List<String> messages() { return local().hostMessages; }

    /** Moves a file the test may write out of the way (remembering it and its missing folders) so cleanUp can put things back. */
    Path guard(String relative) {
        Path p = gameDir.resolve(relative);
        try {
            if (!guarded.containsKey(p)) guarded.put(p, Files.isRegularFile(p) ? Files.readAllBytes(p) : null);
            // the test starts without it
            Files.deleteIfExists(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path dir = p.getParent(); dir != null && !dir.equals(gameDir) && !Files.exists(dir); dir = dir.getParent()) madeDirs.add(dir);
        return p;
    }

    /** Remembers a folder's entries so cleanUp removes the ones the test adds (the folder too when it is new). */
    Path guardDir(String relative) {
        Path p = gameDir.resolve(relative);
        guardedDirs.putIfAbsent(p, list(p));
        for (Path dir = p; dir != null && !dir.equals(gameDir) && !Files.exists(dir); dir = dir.getParent()) madeDirs.add(dir);
        return p;
    }

    String read(Path p) {
        assertTrue(Files.isRegularFile(p), "missing " + p);
        try {
            return Files.readString(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Puts guarded files back, removes what the test added to guarded folders and ends the debug session. */
    void cleanUp() {
        if (host.minecraft.f_91080_ != null) host.minecraft.m_91152_(null);
        host.stop();
        // a scene left frozen would refuse the next test's previews
        com.pelsaria.debug.DebugFreezeController.setClientFrozen(false);
        try {
            for (Map.Entry<Path, byte[]> e : guarded.entrySet()) {
                if (e.getValue() == null) Files.deleteIfExists(e.getKey());
                else Files.write(e.getKey(), e.getValue());
            }
            for (Map.Entry<Path, List<Path>> e : guardedDirs.entrySet()) {
                for (Path added : list(e.getKey())) if (!e.getValue().contains(added)) deleteTree(added);
            }
            madeDirs.sort(Comparator.comparingInt(Path::getNameCount).reversed());
            for (Path dir : madeDirs) if (Files.isDirectory(dir) && list(dir).isEmpty()) Files.delete(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(x);
        }
    }
}

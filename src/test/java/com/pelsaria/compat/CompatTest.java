/*
 * Covers two integration points: Jade tooltip lines for lunar mobs, and the mixin config JSON
 * against the mixin sources. The tooltip helper calls each provider in Host.JADE_ENTITY_PROVIDERS
 * whose registered class matches the entity and turns each appended line into text, adding any
 * host arguments. The mixin test reads every source file under the mixin package, sorts it into a
 * client or common set by whether any @Mixin target lies under net.minecraft.client, and compares
 * both sets with the config's mixins and client arrays.
 */
package com.pelsaria.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.LunarCat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.config.IPluginConfig;
import standin.Host;

/** Job 72 (the Jade tooltip) and the mixin config (jobs 88-90 rest on it; the stand-in applies no mixin). */
class CompatTest {

    /** Jade's part: every provider registered for a class of the entity adds its lines. */
    private static List<String> tooltip(Entity entity, Player viewer) {
        List<String> lines = new ArrayList<>();
        // The accessor exposes only the entity and the viewer, and each provider gets an empty
        // IPluginConfig.
        EntityAccessor accessor = new EntityAccessor() {
            @Override public Entity getEntity() { return entity; }
            @Override public Player getPlayer() { return viewer; }
        };
        for (Map.Entry<Class<? extends Entity>, List<IEntityComponentProvider>> e : Host.JADE_ENTITY_PROVIDERS.entrySet()) {
            // The registered key is tested with isInstance, so a provider registered for a base
            // class also serves its subclasses.
            if (!e.getKey().isInstance(entity)) continue;
            for (IEntityComponentProvider provider : e.getValue())
                provider.appendTooltip(line -> lines.add(text(line)), accessor, new IPluginConfig() {});
        }
        return lines;
    }

    private static String text(Component line) {
        // A MutableComponent with host arguments gets the argument list appended, so the owner key
        // with argument Player reads "jade.pelsaria.owner[Player]".
        return line instanceof MutableComponent m && !m.hostArgs().isEmpty() ? line.getString() + m.hostArgs() : line.getString();
    }

    @Test
    void jadeShowsHealthOwnerAndCommandOfALunarMobOnTheClient() {
        Host host = Host.boot(true);
        LunarCat tamed = ModEntities.LUNAR_CAT.get().m_20615_(host.level);
        tamed.m_6034_(2.5, 64, 2.5);
        host.level.m_7967_(tamed);
        LunarCat wild = ModEntities.LUNAR_CAT.get().m_20615_(host.level);
        wild.m_6034_(-2.5, 64, 2.5);
        host.level.m_7967_(wild);
        AbstractBorn born = (AbstractBorn) ModEntities.LUNARBORN.get().m_20615_(host.level);
        born.m_6034_(0.5, 64, 5.5);
        host.level.m_7967_(born);
        Mob cow = EntityType.f_20557_.m_20615_(host.level);
        host.level.m_7967_(cow);
        host.tick(1);
        // Only the first cat is tamed and set to stay; the second stays wild, so its tooltip has
        // the health line alone.
        assertTrue(LunarTaming.tame(tamed, host.player));
        LunarTaming.setStaying(tamed, true);
        host.tick(1);

        Player viewer = host.minecraft.f_91074_;
        // Both values from m_21223_ and m_21233_ are formatted with one decimal under Locale.ROOT,
        // so the separator is a dot on any machine, e.g. 20 and 20 give
        // "jade.pelsaria.health[20.0, 20.0]".
        String health = "jade.pelsaria.health[" + String.format(java.util.Locale.ROOT, "%.1f, %.1f", tamed.m_21223_(), tamed.m_21233_()) + "]";
        assertEquals(List.of(health, "jade.pelsaria.owner[Player]", "jade.pelsaria.status.staying"),
                tooltip(host.clientLevel.m_6815_(tamed.m_19879_()), viewer));
        assertEquals(List.of(health), tooltip(host.clientLevel.m_6815_(wild.m_19879_()), viewer));
        List<String> bornLines = tooltip(host.clientLevel.m_6815_(born.m_19879_()), viewer);
        // Only the second Lunarborn line is pinned: it carries the starborn level.
        assertEquals(List.of("jade.pelsaria.starborn_level[" + born.getStarbornLevel() + "]"), bornLines.subList(1, 2));
        // A vanilla mob with no matching registered provider gets no lines at all.
        assertEquals(List.of(), tooltip(host.clientLevel.m_6815_(cow.m_19879_()), viewer));
    }

    private static final Pattern MIXIN = Pattern.compile("@Mixin\\((.*?)\\)\\s*public", Pattern.DOTALL);

    @Test
    void theMixinConfigListsEveryMixinOnItsSide() throws IOException {
        JsonObject config;
        try (InputStreamReader in = new InputStreamReader(
                CompatTest.class.getClassLoader().getResourceAsStream("pelsaria.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals("com.pelsaria.mixin", config.get("package").getAsString());
        Set<String> common = new TreeSet<>();
        Set<String> client = new TreeSet<>();
        // The path is relative, so the test expects the project root as its working directory.
        Path root = Path.of("src/main/java/com/pelsaria/mixin");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                String src = Files.readString(file);
                Matcher m = MIXIN.matcher(src);
                // Every .java file under the package must have a @Mixin annotation; the failure
                // names the file.
                assertTrue(m.find(), file.toString());
                // a mixin whose target is a client class belongs to the client list
                boolean clientSide = false;
                // Targets are written either as quoted class names (group 1) or as Name.class
                // literals (group 2).
                Matcher target = Pattern.compile("\"([\\w.$]+)\"|(\\w+)\\.class").matcher(m.group(1));
                while (target.find()) {
                    String name = target.group(1);
                    if (name == null) {
                        // A class literal is resolved through its import; without one the bare
                        // simple name stays, and it never counts as a client target.
                        Matcher imp = Pattern.compile("import ([\\w.]+\\." + target.group(2) + ");").matcher(src);
                        name = imp.find() ? imp.group(1) : target.group(2);
                    }
                    // One client target is enough to put the whole mixin on the client list.
                    clientSide |= name.startsWith("net.minecraft.client.");
                }
                // The id is the path below the mixin root with slashes turned to dots and .java
                // dropped, e.g. client/FooMixin.java becomes client.FooMixin, matching the
                // package-relative config entries.
                String id = root.relativize(file).toString().replace('/', '.').replace(".java", "");
                (clientSide ? client : common).add(id);
            }
        }
        // Fifteen mixin source files are expected in total across both sides.
        assertEquals(15, common.size() + client.size());
        assertEquals(common, names(config.getAsJsonArray("mixins")));
        assertEquals(client, names(config.getAsJsonArray("client")));
    }

    private static Set<String> names(JsonArray array) {
        Set<String> out = new TreeSet<>();
        array.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}

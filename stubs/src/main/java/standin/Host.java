/** Stand-in for Forge's mod loader and the game's start: only what this mod uses, plain behaviour. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Loads the mod as Forge does, makes one integrated server (and client) and ticks them. */
public final class Host {
    /** Registration order of the registries the mod fills; the other registries follow. */
    private static final List<ResourceKey<?>> REGISTRY_ORDER = List.of(Registries.f_256840_, Registries.f_256747_,
            Registries.f_256890_, Registries.f_256929_, Registries.f_256939_, Registries.f_256913_, Registries.f_279569_,
            Registries.f_256798_);
    private static Dist loadedDist;
    private static final List<Object> MODS = new ArrayList<>();
    private static final IEventBus MOD_BUS = new EventBus();
    /** Creative tab contents given by BuildCreativeModeTabContentsEvent, per tab. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    /** Jade entity providers registered by @WailaPlugin classes (client only). */
    public static final Map<Class<? extends Entity>, List<IEntityComponentProvider>> JADE_ENTITY_PROVIDERS = new LinkedHashMap<>();

    public final boolean client;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    /** Client commands registered through RegisterClientCommandsEvent (client only). */
    public final CommandDispatcher<CommandSourceStack> clientCommands;
    private final Set<Entity> tracked = Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private Host(boolean client) {
        this.client = client;
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.f_46428_, 0L);
        server.hostAddLevel(level);
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        server.m_6846_().hostAdd(player);
        level.hostAddPlayer(player);
        SimpleChannel.hostServerPlayer = player;
        SimpleChannel.hostClientPlayer = client ? player : null;
        if (client) {
            minecraft = Minecraft.m_91087_();
            clientLevel = ClientLevel.hostBoot(minecraft, level, player);
            clientCommands = minecraft.hostClientCommands();
        } else {
            minecraft = null;
            clientLevel = null;
            clientCommands = null;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Loads the mod once per JVM (for one dist), then makes a fresh world. */
    public static synchronized Host boot(boolean client) {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The mod is loaded once per JVM and tied to this dist. Later boots reuse the same
        // registries, mod instances and buses, and only the world objects are new.
        if (loadedDist == null) {
            loadedDist = dist;
            FMLEnvironment.dist = dist;
            if (client) Minecraft.hostBoot(new File(System.getProperty("standin.gameDir", "run")));
            load(dist);
        } else if (loadedDist != dist) {
            throw new IllegalStateException("The mod is already loaded for " + loadedDist + " in this JVM");
        }
        return new Host(client);
    }

    private static void load(Dist dist) {
        Class<?> entry;
        try {
            // Unlike FML, which finds mods from their metadata, this starts from one fixed entry
            // class and treats every loadable class beside it as part of the mod.
            entry = Class.forName("com.pelsaria.PelsaRia");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The mod is not on the class path", e);
        }
        List<Class<?>> classes = scan(entry);
        // These ids are reported as loaded whether or not those mods are on the class path.
        for (String id : List.of("minecraft", "forge", "curios", "domesticationinnovation", "jade")) ModList.get().hostAdd(id);
        List<String> modIds = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            modIds.add(mod.value());
            ModList.get().hostAdd(mod.value());
            FMLJavaModLoadingContext.hostSet(MOD_BUS);
            try {
                MODS.add(c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + c.getName(), e.getCause() != null ? e.getCause() : e);
            } finally {
                FMLJavaModLoadingContext.hostSet(null);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !modIds.contains(sub.modid())) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
        }
        Map<ResourceKey<?>, MappedRegistry<?>> registries = new LinkedHashMap<>();
        Map<ResourceKey<?>, MappedRegistry<?>> all = ForgeRegistries.hostAll();
        for (ResourceKey<?> key : REGISTRY_ORDER) registries.put(key, all.get(key));
        registries.putAll(all);
        registries.forEach((key, registry) -> MOD_BUS.post(new RegisterEvent(cast(key), registry)));
        loadItemTags(entry.getClassLoader());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        MOD_BUS.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::hostPut);
        MOD_BUS.post(new FMLCommonSetupEvent());
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, BuiltInRegistries.f_279662_.m_7981_(tab));
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key);
            MOD_BUS.post(event);
            List<ItemStack> contents = tab.hostBuildContents();
            contents.addAll(event.getEntries());
            TAB_CONTENTS.put(key, contents);
        }
        if (dist == Dist.CLIENT) {
            MOD_BUS.post(new FMLClientSetupEvent());
            MOD_BUS.post(new RegisterParticleProvidersEvent(Minecraft.m_91087_().f_91061_));
            MOD_BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions());
            MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers());
            Minecraft.m_91087_().hostFinishClientSetup();
            for (Class<?> c : classes) {
                // Jade plugins are found by their annotation among the scanned classes. Only
                // registerClient is called, never Jade's common registration.
                if (!c.isAnnotationPresent(WailaPlugin.class) || !IWailaPlugin.class.isAssignableFrom(c)) continue;
                try {
                    ((IWailaPlugin) c.getDeclaredConstructor().newInstance()).registerClient((provider, entityClass) ->
                            JADE_ENTITY_PROVIDERS.computeIfAbsent(entityClass, k -> new ArrayList<>()).add(provider));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot load Jade plugin " + c.getName(), e);
                }
            }
        }
    }

    /** Item tags from data/<ns>/tags/items/*.json in the class path's folders and jars: ids, "#tag" references, "replace". */
    private static void loadItemTags(ClassLoader loader) {
        // Only item tags are read, from data folders on the class path rather than from datapacks
        // at server start. An id missing from the item registry is dropped silently, where the
        // game fails the tag over a missing required entry.
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        try {
            for (java.net.URL url : Collections.list(loader.getResources("data"))) {
                Map<String, String> files = new LinkedHashMap<>();
                if (url.openConnection() instanceof java.net.JarURLConnection jar) {
                    jar.setUseCaches(false);
                    try (JarFile file = jar.getJarFile()) {
                        for (var e : Collections.list(file.entries()))
                            if (e.getName().startsWith("data/") && e.getName().endsWith(".json"))
                                files.put(e.getName().substring(5), new String(file.getInputStream(e).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path p : (Iterable<Path>) walk::iterator)
                            if (p.toString().endsWith(".json")) files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readString(p));
                    }
                }
                files.forEach((path, text) -> {
                    String[] part = path.split("/", 4);
                    if (part.length < 4 || !part[1].equals("tags") || !part[2].equals("items")) return;
                    ResourceLocation id = new ResourceLocation(part[0], part[3].substring(0, part[3].length() - 5));
                    com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
                    List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    // Object entries keep only their id, and their required flag is not read.
                    for (com.google.gson.JsonElement v : json.getAsJsonArray("values"))
                        values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                });
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read item tags", e);
        }
        for (ResourceLocation id : raw.keySet())
            BuiltInRegistries.f_257033_.hostTag(TagKey.m_203882_(Registries.f_256913_, id)).addAll(resolveTag(id, raw, new java.util.HashSet<>()));
    }

    private static Set<Item> resolveTag(ResourceLocation id, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> seen) {
        Set<Item> items = new java.util.LinkedHashSet<>();
        if (!seen.add(id)) return items;
        for (String value : raw.getOrDefault(id, List.of())) {
            if (value.startsWith("#")) items.addAll(resolveTag(new ResourceLocation(value.substring(1)), raw, seen));
            else if (BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation(value))) items.add(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(value)));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<? extends Registry<?>> cast(ResourceKey<?> key) { return (ResourceKey<? extends Registry<?>>) key; }

    /** Every class next to the given one (same code source) that can be loaded, in name order. */
    private static List<Class<?>> scan(Class<?> anchor) {
        List<String> names = new ArrayList<>();
        try {
            Path root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().forEach(e -> names.add(e.getName()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        // Unlike FML's scan, which reads annotations from class files, each class is loaded here
        // without initialisation, and one that fails to load is dropped along with its
        // annotations.
        names.stream().filter(n -> n.endsWith(".class") && !n.endsWith("module-info.class")).sorted().forEach(n -> {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, anchor.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be loaded here carries no annotation the loader needs
            }
        });
        return classes;
    }

    /** Runs n game ticks: server, its level and player, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The supplier always answers true, so handlers never see the server running short of
            // time.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.hostTick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            List<Entity> seen = new ArrayList<>();
            // Tracking ignores distance: every live entity other than the player starts being
            // tracked on the first tick it appears, and only once.
            for (Entity e : level.m_8583_()) if (e != player && !e.m_213877_() && !tracked.contains(e)) seen.add(e);
            // As the game sends the spawn packet before StartTracking, the client has the entity first.
            if (client && !seen.isEmpty()) clientLevel.hostMirrorFrom(level);
            for (Entity e : seen)
                if (tracked.add(e)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
                    e.m_6457_(player);
                }
            // Removal ends tracking with a direct call on the entity but posts no
            // PlayerEvent.StopTracking, which Forge fires.
            for (Entity e : new ArrayList<>(tracked))
                if (e.m_213877_() && tracked.remove(e)) e.m_6452_(player);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            if (client) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                clientLevel.hostSyncFrom(level);
                minecraft.hostSetBossBars(net.minecraft.server.level.ServerBossEvent.hostSeenBy(player));
                minecraft.hostRenderFrame(1.0F);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            }
        }
    }

    /** Logs the player out and stops the server. */
    public void stop() {
        // Only ServerStoppingEvent follows; no ServerStoppedEvent or level unload event is posted.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().hostRemove(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void main(String[] args) {
        // A first argument made only of digits sets the tick count, otherwise 20. A --server
        // argument anywhere selects the dedicated-server dist.
        int ticks = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 20;
        Host host = boot(!Arrays.asList(args).contains("--server"));
        host.tick(ticks);
        System.out.println("Items: " + BuiltInRegistries.f_257033_.m_6566_().stream().filter(id -> !id.m_135827_().equals("minecraft")).toList());
        System.out.println("Blocks: " + BuiltInRegistries.f_256975_.m_6566_().stream().filter(id -> !id.m_135827_().equals("minecraft")).toList());
        System.out.println("Entity types: " + BuiltInRegistries.f_256780_.m_6566_().stream().filter(id -> !id.m_135827_().equals("minecraft")).toList());
        ForgeRegistries.hostAll().forEach((key, registry) -> {
            long mine = registry.m_6566_().stream().filter(id -> !id.m_135827_().equals("minecraft")).count();
            if (mine > 0) System.out.println("Registry " + key.m_135782_() + ": " + mine + " mod entries");
        });
        NetworkRegistry.hostChannels().forEach((name, channel) -> System.out.println("Packets on " + name + ": " + channel.hostMessages()));
        if (host.client) {
            System.out.println("Renderers: " + EntityRenderers.hostRegistered().stream().map(BuiltInRegistries.f_256780_::m_7981_).toList());
            System.out.println("Client counts: " + EntityRenderers.hostRegistered().size() + " renderers, "
                    + net.minecraft.client.model.geom.EntityModelSet.hostLayers().size() + " layer definitions, "
                    + host.minecraft.f_91061_.hostProviders().size() + " particle providers, "
                    + net.minecraft.client.gui.screens.MenuScreens.hostScreens().size() + " menu screens, "
                    + host.clientCommands.getRoot().getChildren().size() + " client commands");
        }
        System.out.println("Jade entity providers: " + JADE_ENTITY_PROVIDERS);
        System.out.println("World after " + ticks + " ticks (day time " + host.level.m_46468_() + "):");
        for (Entity e : host.level.m_8583_()) System.out.println("  " + e);
        host.stop();
    }
}

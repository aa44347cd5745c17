/** Stand-in for Minecraft's Minecraft: only what this mod uses, plain behaviour. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import org.joml.Matrix4f;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

/** The one client: keeps player, level, options, font, game directory and the open screen. */
public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ClientPacketListener connection = new ClientPacketListener();
    private ResourceManager resourceManager = new ClasspathResources();
    private boolean paused;
    private final List<LerpingBossEvent> bossBars = new ArrayList<>();
    private int renderTick;
    private final com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> clientCommands = new com.mojang.brigadier.CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    protected Minecraft(File gameDir) { this.f_91069_ = gameDir; }

    /** Host start: makes the one client over the given game directory. */
    public static Minecraft hostBoot(File gameDir) {
        gameDir.mkdirs();
        instance = new Minecraft(gameDir);
        return instance;
    }

    /** Host: after the client registration events: posts RegisterClientCommandsEvent on the Forge bus and builds every entity renderer. */
    public void hostFinishClientSetup() {
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        entityRenderDispatcher.hostBake(this, entityModels);
    }

    /** Host: the client-side command tree (filled by RegisterClientCommandsEvent). */
    public com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> hostClientCommands() { return clientCommands; }

    /** Host: joins the server player's level: makes the ClientLevel and the LocalPlayer (same id and UUID) and mirrors the world once. */
    public ClientLevel hostJoin(ServerLevel server, ServerPlayer serverPlayer) {
        ClientLevel level = new ClientLevel(this, server.m_46472_(), 0L);
        this.f_91073_ = level;
        this.f_91061_.m_107342_(level);
        this.f_91072_ = new MultiPlayerGameMode();
        this.f_91072_.hostBind(serverPlayer);
        this.connection.hostAddPlayer(new PlayerInfo(serverPlayer.m_36316_()));
        LocalPlayer player = new LocalPlayer(this, level, serverPlayer.m_36316_());
        player.m_20234_(serverPlayer.m_19879_());
        player.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), serverPlayer.m_146908_(), serverPlayer.m_146909_());
        this.f_91074_ = player;
        level.hostMirrorFrom(server);
        return level;
    }

    /** Host: the parts of a client tick after the level (queued tasks, screen, sounds, camera); ClientLevel.hostSyncFrom calls it. */
    public void hostTickRest() {
        // Tasks run only here, one tick later, while Minecraft's execute runs a task at once when
        // called on the client thread outside another task.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.hostTick(paused);
        f_91063_.m_109153_().hostFollow(f_91074_);
    }

    /** Runs the task on the client thread: queued for the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: the boss bars this client shows (name and progress copied from the server's bars the player sees). */
    public void hostSetBossBars(Collection<? extends BossEvent> visible) {
        bossBars.clear();
        // Color and overlay are always WHITE and PROGRESS and the UUID is new on each call, while
        // Minecraft's client bar takes the server bar's id, color, overlay and flags.
        for (BossEvent e : visible) bossBars.add(new LerpingBossEvent(java.util.UUID.randomUUID(), e.m_18861_(), e.m_142717_(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS, false, false, false));
    }

    /**
     * Host: one frame. Posts the camera and level-stage events, runs every client entity's renderer,
     * then the GUI events (boss bars, overlays, HUD) and the open screen. Nothing is drawn.
     */
    public void hostRenderFrame(float partialTick) {
        if (f_91073_ == null || f_91074_ == null) return;
        renderTick++;
        Camera camera = f_91063_.m_109153_();
        camera.hostFollow(f_91074_);
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(f_91063_, camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F));
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(f_91063_, camera, partialTick, f_91066_.m_231837_().m_231551_(), true));
        Frustum frustum = new Frustum();
        HostEntityPass.render(this, camera, frustum, partialTick);
        Matrix4f projection = new Matrix4f();
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, f_91060_, new PoseStack(), projection, renderTick, partialTick, camera, frustum));
        }
        GuiGraphics g = new GuiGraphics(this, renderBuffers.m_110104_());
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) {
            int y = 12;
            // No cutoff here; Minecraft's boss overlay stops once y reaches a third of the scaled
            // screen height.
            for (LerpingBossEvent bar : bossBars) {
                CustomizeGuiOverlayEvent.BossEventProgress event = new CustomizeGuiOverlayEvent.BossEventProgress(window, g, partialTick, bar, window.m_85445_() / 2 - 91, y, 19);
                MinecraftForge.EVENT_BUS.post(event);
                y += event.getIncrement();
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation("boss_event_progress"))));
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, 0, 0, partialTick);
    }

    /** Runs each client entity's renderer (those that want to render) into buffers that keep nothing. */
    private static final class HostEntityPass {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static void render(Minecraft mc, Camera camera, Frustum frustum, float partialTick) {
            net.minecraft.world.phys.Vec3 cam = camera.m_90583_();
            for (Entity e : mc.f_91073_.m_104735_()) {
                EntityRenderer renderer = mc.entityRenderDispatcher.m_114382_(e);
                if (renderer == null || (e == mc.f_91074_ && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON)) continue;
                if (!renderer.m_5523_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
                PoseStack pose = new PoseStack();
                // Position and yaw are the current ones; Minecraft interpolates both from the
                // previous tick by partialTick.
                pose.m_85837_(e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_);
                renderer.m_7392_(e, e.m_146908_(), partialTick, pose, mc.renderBuffers.m_110104_(), renderer.m_114505_(e, partialTick));
            }
        }
    }

    /** Host: the attack key was pressed; posts Forge's interaction event and answers whether a listener canceled it. */
    public boolean hostPressAttack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        // a canceled input still swings the hand when the listener asks for it
        if (canceled && event.shouldSwingHand() && f_91074_ != null) f_91074_.hostSwings++;
        return canceled;
    }

    /** Host: lets the client read its resources (textures, sounds) from the given manager instead of the class path. */
    public void hostSetResourceManager(ResourceManager manager) { this.resourceManager = manager; }

    /** Host: pause state as a single-player pause menu would set it. */
    public void hostSetPaused(boolean paused) { this.paused = paused; }

    public static Minecraft m_91087_() { return instance; }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        // A null screen simply closes here; Minecraft opens the title screen when no level is
        // loaded and the death screen for a dead player.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public boolean m_91104_() { return paused; }
    public Window m_91268_() { return window; }
    public SoundManager m_91106_() { return soundManager; }
    public MusicManager m_91397_() { return musicManager; }
    /**
     * Always the default music here; Minecraft picks it from the open screen, the dimension and
     * the biome.
     */
    public Music m_91107_() { return Music.hostDefault(); }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public ModelManager m_91304_() { return modelManager; }
    public EntityModelSet m_167973_() { return entityModels; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ResourceManager m_91098_() { return resourceManager; }
    public ClientPacketListener m_91403_() { return f_91073_ == null ? null : connection; }
    /**
     * Always 0 here; Minecraft returns the current frame's partial tick.
     */
    public float m_91296_() { return 0.0F; }
    /** Reloads the resource packs (nothing is cached here to reload); hostReloads counts the reloads. */
    public CompletableFuture<Void> m_91391_() { hostReloads++; return CompletableFuture.completedFuture(null); }
    public int hostReloads;

    /** The client's resources: files under assets/<namespace>/ on the class path (directories and jars). */
    private static final class ClasspathResources implements ResourceManager {
        @Override
        public java.util.Optional<net.minecraft.server.packs.resources.Resource> m_213713_(net.minecraft.resources.ResourceLocation id) {
            String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
            java.net.URL url = Minecraft.class.getClassLoader().getResource(path);
            return url == null ? java.util.Optional.empty() : java.util.Optional.of(new net.minecraft.server.packs.resources.Resource("classpath", url::openStream));
        }

        @Override
        public java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.server.packs.resources.Resource> m_214159_(String folder, java.util.function.Predicate<net.minecraft.resources.ResourceLocation> filter) {
            // Sorted by the namespace:path text here, while ResourceLocation's own order, used by
            // Minecraft's resource map, compares paths before namespaces.
            java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.server.packs.resources.Resource> out = new java.util.TreeMap<>(java.util.Comparator.comparing(Object::toString));
            try {
                java.util.Enumeration<java.net.URL> roots = Minecraft.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    java.net.URI uri = roots.nextElement().toURI();
                    java.nio.file.FileSystem jar = "jar".equals(uri.getScheme()) ? java.nio.file.FileSystems.newFileSystem(uri, java.util.Map.of()) : null;
                    try (jar) {
                        java.nio.file.Path assets = java.nio.file.Path.of(uri);
                        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(assets)) {
                            files.filter(java.nio.file.Files::isRegularFile).forEach(file -> {
                                java.nio.file.Path rel = assets.relativize(file);
                                if (rel.getNameCount() < 2) return;
                                String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                                if (!path.startsWith(folder + "/")) return;
                                net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(rel.getName(0).toString(), path);
                                if (filter.test(id)) out.putIfAbsent(id, m_213713_(id).orElseThrow());
                            });
                        }
                    }
                }
            } catch (java.io.IOException | java.net.URISyntaxException | RuntimeException e) {
                return out;
            }
            return out;
        }
    }
}

/*
 * Keeps one particle animation timeline per selected living entity, made of layers that each wrap
 * a ParticlePainterController.Settings and play over a tick window, and stores each timeline as
 * JSON under the game's config folder, one file per entity type. select creates or reuses the
 * session for an entity's UUID, loads its file once, ensures a layer exists and opens it; the
 * public editing methods act on whichever session selectedUuid points to. Edits go through
 * markDirty, which resets the autosave countdown and clamps values. The client tick handler counts
 * down to saveNow and, while playing, advances the shared playhead and asks each layer to spawn
 * preview particles.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.PelsaRia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the client event bus, so the static tick method below runs every client tick for
 * as long as the mod is loaded.
 */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ParticleAnimatorController
{
    /**
     * Pretty printing makes the saved files readable and hand-editable; load accepts any JSON
     * layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Sessions stay in memory for the whole client run, so switching back to an earlier entity
     * keeps its unsaved edits and does not reload its file.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * Only this UUID decides which session every public method acts on; it is null until the first
     * select.
     */
    private static UUID selectedUuid;

    private ParticleAnimatorController() {}

    public static final class Layer
    {
        public String id = UUID.randomUUID().toString();
        public String name = "Particle Layer";
        /**
         * Tick on the session playhead where this layer's window opens; sanitize clamps it to 0 or
         * more.
         */
        public int startTick;
        public int durationTicks = 40;
        public final ParticlePainterController.Settings settings = new ParticlePainterController.Settings();

        /**
         * Fractional particles carried between ticks by spawnLayerAt; toJson does not write it, so
         * it starts at zero after loading.
         */
        transient double accumulator;
        /**
         * Holds the layer's startTick once its burst has fired in the current pass; the MIN_VALUE
         * marker can never equal a clamped startTick, so it means not yet fired.
         */
        transient int lastBurstLoop = Integer.MIN_VALUE;
    }

    public static final class Session
    {
        /**
         * Network id used by selectedEntity to find the live entity in the client world.
         */
        public int entityId;
        public UUID entityUuid;
        /**
         * Registry name of the entity type, which picks the save file, so every entity of one type
         * shares the same file.
         */
        public String entityType = "unknown";
        public final List<Layer> layers = new ArrayList<>();
        public int selectedLayer;
        public int playhead;
        /**
         * Last playhead value of a pass; playback covers ticks 0 to length inclusive, so 120 gives
         * 121 ticks per pass.
         */
        public int length = 120;
        public boolean playing = false;
        public boolean loop = true;
        /**
         * The tick handler does nothing at all, autosave included, while this is false.
         */
        public boolean open;
        public float valueStep = 0.05F;
        public int tickStep = 1;
        /**
         * Set after the first load attempt, whether it succeeded or not, so the file is read at
         * most once per session.
         */
        public boolean loaded;
        public boolean dirty;
        /**
         * Client ticks since the last edit or save attempt; tick saves once this reaches 40.
         */
        public int autosaveTicks;
    }

    /**
     * The order matters: the type must be known before load picks the file, and the default layer
     * is only added when the file yielded none.
     */
    public static void select(LivingEntity e)
    {
        selectedUuid = e.m_20148_();
        Session s = SESSIONS.computeIfAbsent(e.m_20148_(), u -> new Session());
        s.entityId = e.m_19879_();
        s.entityUuid = e.m_20148_();
        ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        s.entityType = type == null ? e.m_6095_().toString() : type.toString();

        if (!s.loaded)
        {
            load(s, e);
            s.loaded = true;
        }

        if (s.layers.isEmpty())
        {
            addLayerInternal(s, e, "Layer 1");
        }

        s.open = true;
    }

    public static @Nullable Session session()
    {
        return selectedUuid == null ? null : SESSIONS.get(selectedUuid);
    }

    public static void setOpen(boolean open)
    {
        Session s = session();
        if (s != null) s.open = open;
    }

    public static Layer layer()
    {
        Session s = session();
        if (s == null || s.layers.isEmpty()) return null;
        // floorMod wraps an out-of-range selection, so with 3 layers an index of 5 becomes 2 and
        // -1 becomes 2, and stores it back.
        s.selectedLayer = Math.floorMod(s.selectedLayer, s.layers.size());
        return s.layers.get(s.selectedLayer);
    }

    public static void cycleLayer(int d)
    {
        Session s = session();
        if (s == null || s.layers.isEmpty()) return;
        s.selectedLayer = Math.floorMod(s.selectedLayer + d, s.layers.size());
        // Also restarts the autosave countdown, although toJson does not write the selection.
        markDirty();
    }

    public static void addLayer()
    {
        Session s = session();
        // A missing entity is allowed; the new layer then keeps the default position from
        // Settings.
        LivingEntity e = selectedEntity();
        if (s == null) return;
        addLayerInternal(s, e, "Layer " + (s.layers.size() + 1));
        s.selectedLayer = s.layers.size() - 1;
        markDirty();
    }

    private static void addLayerInternal(Session s, @Nullable LivingEntity e, String name)
    {
        Layer l = new Layer();
        l.name = name;
        l.settings.loop = false;
        l.settings.delayTicks = 0;
        // Keeps the painter's duration in step with the layer window, as sanitize(Layer) does
        // later.
        l.settings.durationTicks = l.durationTicks;
        if (e != null)
        {
            l.settings.x = e.m_20185_();
            // Places the emitter 0.55 of the entity's height above its feet, for example 0.99
            // blocks up for a 1.8-block-tall entity.
            l.settings.y = e.m_20186_() + e.m_20206_() * 0.55D;
            l.settings.z = e.m_20189_();
        }
        s.layers.add(l);
    }

    public static void duplicateLayer()
    {
        Session s = session();
        Layer source = layer();
        if (s == null || source == null) return;
        Layer copy = copyLayer(source);
        copy.id = UUID.randomUUID().toString();
        copy.name = source.name + " Copy";
        // Shifts the copy one tick step later so it does not sit exactly on the source, for
        // example start 10 with step 5 gives 15.
        copy.startTick += s.tickStep;
        s.layers.add(copy);
        s.selectedLayer = s.layers.size() - 1;
        markDirty();
    }

    public static void removeLayer()
    {
        Session s = session();
        if (s == null || s.layers.isEmpty()) return;
        s.layers.remove(Math.floorMod(s.selectedLayer, s.layers.size()));
        // Removing the last layer puts a fresh "Layer 1" back, so the list is never left empty
        // here.
        if (s.layers.isEmpty()) addLayerInternal(s, selectedEntity(), "Layer 1");
        // Pulls the selection back onto the list, for example selection 2 of 3 becomes 1 after a
        // removal leaves 2 layers.
        s.selectedLayer = Math.min(s.selectedLayer, s.layers.size() - 1);
        markDirty();
    }

    public static void markDirty()
    {
        Session s = session();
        if (s == null) return;
        s.dirty = true;
        // Resetting the counter means autosave fires 40 ticks after the most recent edit, not the
        // first one.
        s.autosaveTicks = 0;
        sanitize(s);
    }

    public static void cycleValueStep()
    {
        Session s = session();
        if (s == null) return;
        float[] steps = {0.01F, 0.05F, 0.1F, 0.25F, 0.5F, 1.0F};
        int i = 0;
        // The tolerance copes with float rounding; if no step matches, i stays 0 and the next
        // value is 0.05.
        for (int n = 0; n < steps.length; n++) if (Math.abs(steps[n] - s.valueStep) < 0.0001F) i = n;
        // Wraps at the end, so 1.0 cycles back to 0.01.
        s.valueStep = steps[(i + 1) % steps.length];
        markDirty();
    }

    public static void cycleTickStep()
    {
        Session s = session();
        if (s == null) return;
        int[] steps = {1, 2, 5, 10, 20};
        int i = 0;
        // An unlisted step such as 3 leaves i at 0, so the next value is 2; 20 wraps back to 1.
        for (int n = 0; n < steps.length; n++) if (steps[n] == s.tickStep) i = n;
        s.tickStep = steps[(i + 1) % steps.length];
        markDirty();
    }

    public static void snapLayer()
    {
        Layer l = layer();
        LivingEntity e = selectedEntity();
        if (l == null || e == null) return;
        l.settings.x = e.m_20185_();
        l.settings.y = e.m_20186_() + e.m_20206_() * 0.55D;
        l.settings.z = e.m_20189_();
        markDirty();
    }

    public static void setPlayhead(int tick)
    {
        Session s = session();
        // Clamped to 0 through length, the same range the tick handler uses.
        if (s != null) s.playhead = Math.max(0, Math.min(s.length, tick));
    }

    public static void togglePlaying()
    {
        Session s = session();
        if (s != null) s.playing = !s.playing;
    }

    public static void previewBurst()
    {
        Layer l = layer();
        if (l == null) return;
        sanitize(l);
        // At least one particle is spawned even when burstCount is 0 or negative.
        ParticlePainterController.spawnPreview(l.settings, Math.max(1, l.settings.burstCount));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e)
    {
        if (e.phase != TickEvent.Phase.END) return;
        Session s = session();
        Minecraft mc = Minecraft.m_91087_();
        if (s == null || !s.open) return;

        // autosave once the session has stayed dirty for 40 ticks
        if (s.dirty)
        {
            s.autosaveTicks++;
            if (s.autosaveTicks >= 40) saveNow();
        }

        // Playback needs mc.f_91073_ to be present and mc.m_91104_() to be false; otherwise the
        // playhead holds still.
        if (!s.playing || mc.f_91073_ == null || mc.m_91104_()) return;
        sanitize(s);

        int tick = s.playhead;
        // Every layer is offered the current tick; spawnLayerAt itself skips layers whose window
        // does not cover it.
        for (Layer l : s.layers) spawnLayerAt(l, tick);

        s.playhead++;
        if (s.playhead > s.length)
        {
            // Both branches clear each layer's accumulator and burst marker so the next pass
            // starts without carried-over particles and bursts can fire again.
            if (s.loop)
            {
                s.playhead = 0;
                for (Layer l : s.layers)
                {
                    l.accumulator = 0.0D;
                    l.lastBurstLoop = Integer.MIN_VALUE;
                }
            }
            else
            {
                // Without looping the playhead parks on the final tick and playback stops.
                s.playhead = s.length;
                s.playing = false;
                for (Layer l : s.layers)
                {
                    l.accumulator = 0.0D;
                    l.lastBurstLoop = Integer.MIN_VALUE;
                }
            }
        }
    }

    private static void spawnLayerAt(Layer l, int playhead)
    {
        sanitize(l);
        if (!l.settings.enabled) return;
        // Window is startTick inclusive to startTick plus duration exclusive, so start 10 and
        // duration 40 covers ticks 10 to 49.
        int local = playhead - l.startTick;
        if (local < 0 || local >= Math.max(1, l.durationTicks)) return;

        l.settings.durationTicks = Math.max(1, l.durationTicks);

        // bursts fire once per loop pass
        if (l.settings.shape == ParticlePainterController.Shape.BURST)
        {
            // startTick stays the same across a pass, so once the marker equals it the burst is
            // skipped until the tick handler resets the marker at the end of the pass.
            if (l.lastBurstLoop != l.startTick)
            {
                l.lastBurstLoop = l.startTick;
                ParticlePainterController.spawnPreview(l.settings, l.settings.burstCount);
            }
            return;
        }

        // Adds the per-tick share of the rate, capped at 500 per second: 30 per second adds 1.5,
        // giving 1 particle then 2 on the next tick.
        l.accumulator += Math.min(l.settings.particlesPerSecond, 500F) / 20.0D;
        // At most 64 per tick are spawned; any remainder stays in the accumulator for later ticks.
        int count = Math.min(64, (int)Math.floor(l.accumulator));
        if (count > 0)
        {
            l.accumulator -= count;
            ParticlePainterController.spawnPreview(l.settings, count);
        }
    }

    private static @Nullable LivingEntity selectedEntity()
    {
        Minecraft mc = Minecraft.m_91087_();
        Session s = session();
        if (s == null || mc.f_91073_ == null) return null;
        Entity e = mc.f_91073_.m_6815_(s.entityId);
        // Null when the entity is not loaded or the id now belongs to an entity that is not
        // living.
        return e instanceof LivingEntity l ? l : null;
    }

    public static void saveNow()
    {
        Session s = session();
        if (s == null) return;
        sanitize(s);
        try
        {
            Path p = path(s.entityType);
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(toJson(s)), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            s.dirty = false;
            s.autosaveTicks = 0;
        }
        catch (Exception ex)
        {
            // The session stays dirty, so a failed save is retried after another 40 ticks.
            s.autosaveTicks = 0;
            PelsaRia.LOGGER.warn("Could not save particle animator", ex);
        }
    }

    /**
     * Values missing from the file keep their defaults; loaded layers are appended to whatever the
     * session already holds.
     */
    private static void load(Session s, LivingEntity e)
    {
        Path p = path(s.entityType);
        if (!Files.isRegularFile(p)) return;
        try
        {
            JsonObject root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            // format and entity_type are written by toJson but never read back here.
            if (root.has("length")) s.length = root.get("length").getAsInt();
            if (root.has("loop")) s.loop = root.get("loop").getAsBoolean();
            if (root.has("value_step")) s.valueStep = root.get("value_step").getAsFloat();
            if (root.has("tick_step")) s.tickStep = root.get("tick_step").getAsInt();
            if (root.has("layers"))
            {
                for (JsonElement el : root.getAsJsonArray("layers"))
                {
                    JsonObject o = el.getAsJsonObject();
                    Layer l = new Layer();
                    if (o.has("id")) l.id = o.get("id").getAsString();
                    if (o.has("name")) l.name = o.get("name").getAsString();
                    if (o.has("start_tick")) l.startTick = o.get("start_tick").getAsInt();
                    if (o.has("duration_ticks")) l.durationTicks = o.get("duration_ticks").getAsInt();
                    // readSettings clamps the settings, but startTick and durationTicks stay as
                    // read until the next sanitize.
                    if (o.has("settings")) readSettings(o.getAsJsonObject("settings"), l.settings);
                    s.layers.add(l);
                }
            }
        }
        catch (Exception ex)
        {
            // Values and layers read before the failure are kept, and the unread file is copied
            // aside so the next save cannot lose it.
            PelsaRia.LOGGER.warn("Could not load particle animator {}", p, ex);
            DevelopmentExportController.keepUnreadableCopy(p);
        }
    }

    private static JsonObject toJson(Session s)
    {
        JsonObject root = new JsonObject();
        // Playhead, playing state and selected layer are not written, so they start fresh after a
        // reload.
        root.addProperty("format", "pelsaria_particle_animator_v1");
        root.addProperty("entity_type", s.entityType);
        root.addProperty("length", s.length);
        root.addProperty("loop", s.loop);
        root.addProperty("value_step", s.valueStep);
        root.addProperty("tick_step", s.tickStep);
        JsonArray arr = new JsonArray();
        for (Layer l : s.layers)
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("name", l.name);
            o.addProperty("start_tick", l.startTick);
            o.addProperty("duration_ticks", l.durationTicks);
            o.add("settings", settings(l.settings));
            arr.add(o);
        }
        root.add("layers", arr);
        return root;
    }

    private static JsonObject settings(ParticlePainterController.Settings s)
    {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled);
        o.addProperty("particle_id", s.particleId);
        o.addProperty("shape", s.shape.name());
        o.addProperty("x", s.x);
        o.addProperty("y", s.y);
        o.addProperty("z", s.z);
        o.addProperty("rot_x", s.rotX);
        o.addProperty("rot_y", s.rotY);
        o.addProperty("rot_z", s.rotZ);
        o.addProperty("radius", s.radius);
        o.addProperty("length", s.length);
        o.addProperty("cone_angle", s.coneAngle);
        o.addProperty("pps", s.particlesPerSecond);
        o.addProperty("burst", s.burstCount);
        o.addProperty("speed", s.speed);
        o.addProperty("spread", s.velocitySpread);
        o.addProperty("gravity", s.gravity);
        o.addProperty("drag", s.drag);
        o.addProperty("turbulence", s.turbulence);
        o.addProperty("start_alpha", s.startAlpha);
        o.addProperty("end_alpha", s.endAlpha);
        o.addProperty("start_glow", s.startGlow);
        o.addProperty("end_glow", s.endGlow);
        o.addProperty("start_size", s.startSize);
        o.addProperty("end_size", s.endSize);
        return o;
    }

    private static void readSettings(JsonObject o, ParticlePainterController.Settings s)
    {
        if (o.has("enabled")) s.enabled = o.get("enabled").getAsBoolean();
        if (o.has("particle_id")) s.particleId = o.get("particle_id").getAsString();
        if (o.has("shape"))
        {
            // An unknown or malformed shape name keeps the shape the settings already had.
            try { s.shape = ParticlePainterController.Shape.valueOf(o.get("shape").getAsString()); } catch (Exception ignored) {}
        }
        if (o.has("x")) s.x = o.get("x").getAsDouble();
        if (o.has("y")) s.y = o.get("y").getAsDouble();
        if (o.has("z")) s.z = o.get("z").getAsDouble();
        if (o.has("rot_x")) s.rotX = o.get("rot_x").getAsFloat();
        if (o.has("rot_y")) s.rotY = o.get("rot_y").getAsFloat();
        if (o.has("rot_z")) s.rotZ = o.get("rot_z").getAsFloat();
        if (o.has("radius")) s.radius = o.get("radius").getAsFloat();
        if (o.has("length")) s.length = o.get("length").getAsFloat();
        if (o.has("cone_angle")) s.coneAngle = o.get("cone_angle").getAsFloat();
        if (o.has("pps")) s.particlesPerSecond = o.get("pps").getAsFloat();
        if (o.has("burst")) s.burstCount = o.get("burst").getAsInt();
        if (o.has("speed")) s.speed = o.get("speed").getAsFloat();
        if (o.has("spread")) s.velocitySpread = o.get("spread").getAsFloat();
        if (o.has("gravity")) s.gravity = o.get("gravity").getAsFloat();
        if (o.has("drag")) s.drag = o.get("drag").getAsFloat();
        if (o.has("turbulence")) s.turbulence = o.get("turbulence").getAsFloat();
        if (o.has("start_alpha")) s.startAlpha = o.get("start_alpha").getAsFloat();
        if (o.has("end_alpha")) s.endAlpha = o.get("end_alpha").getAsFloat();
        if (o.has("start_glow")) s.startGlow = o.get("start_glow").getAsFloat();
        if (o.has("end_glow")) s.endGlow = o.get("end_glow").getAsFloat();
        if (o.has("start_size")) s.startSize = o.get("start_size").getAsFloat();
        if (o.has("end_size")) s.endSize = o.get("end_size").getAsFloat();
        // Runs the Settings clamp after every field is read, so values from a file go through the
        // same limits as edited ones.
        s.sanitize();
    }

    // settings are deep-copied by round-tripping them through JSON
    private static Layer copyLayer(Layer source)
    {
        // The new Layer gets its own random id and zeroed playback state; only name, timing and
        // settings come from the source.
        Layer copy = new Layer();
        copy.name = source.name;
        copy.startTick = source.startTick;
        copy.durationTicks = source.durationTicks;
        readSettings(settings(source.settings), copy.settings);
        return copy;
    }

    private static void sanitize(Session s)
    {
        if (s == null) return;
        s.length = Math.max(1, s.length);
        s.tickStep = Math.max(1, s.tickStep);
        // Stops the value step reaching zero or going negative.
        s.valueStep = Math.max(0.001F, s.valueStep);
        // Playhead stays within 0 to length, including after length shrinks.
        s.playhead = Math.max(0, Math.min(s.length, s.playhead));
        for (Layer l : s.layers) sanitize(l);
    }

    private static void sanitize(Layer l)
    {
        if (l == null) return;
        l.startTick = Math.max(0, l.startTick);
        l.durationTicks = Math.max(1, l.durationTicks);
        // The painter's duration always follows the layer duration, so the settings never carry a
        // separate value.
        l.settings.durationTicks = l.durationTicks;
        l.settings.sanitize();
    }

    private static Path path(String type)
    {
        // Lowercases the type and turns each run of characters outside a-z, 0-9, dot, underscore
        // and hyphen into one underscore, so "pelsaria:fire_imp" becomes "pelsaria_fire_imp".
        String safe = type.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        return Minecraft.m_91087_().f_91069_.toPath()
            .resolve("config").resolve("pelsaria_particle_animator").resolve(safe + ".json");
    }
}

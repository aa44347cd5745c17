/*
 * Runs a client-side particle editor for one selected living entity at a time. It keeps one
 * Session of emitter Settings per entity UUID, previews emissions on each client tick, and saves
 * each project as JSON in config/pelsaria_particle_painter, one file per entity type. select()
 * makes a session current and loads its file once; the editor edits Settings and calls changed(),
 * and onClientTick autosaves after 40 quiet ticks. onClientTick and emitBurstNow both go through
 * spawnMany, which samples a shape point, rotates it, offsets it by the emitter position and hands
 * it to the level.
 */
package com.pelsaria.client.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsaria.particle.BrightGlowParticleOptions;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ParticlePainterController {
    /**
     * Written as the "format" property of every project saved by toJson, so exported files can be
     * recognised.
     */
    public static final String FORMAT = "pelsaria_particle_painter_v1";
    /**
     * Sanitized rate ceiling. At the 20-per-second tick cadence assumed in onClientTick, 500
     * particles per second means 25 particles per tick.
     */
    public static final int MAX_PREVIEW_PPS = 500;
    /**
     * Upper bound for burstCount in sanitize, and the per-call cap used by spawnPreview,
     * emitBurstNow and burst ticks.
     */
    public static final int MAX_BURST_COUNT = 512;

    /**
     * next() and previous() wrap around the enum order, so POINT.previous() returns BURST and
     * BURST.next() returns POINT.
     */
    public enum Shape { POINT, LINE, RING, SPHERE, CONE, BURST;
        public Shape next(){ return values()[(ordinal()+1)%values().length]; }
        public Shape previous(){ return values()[Math.floorMod(ordinal()-1,values().length)]; }
    }

    public enum Curve { LINEAR, SMOOTH, EASE_IN, EASE_OUT;
        public Curve next(){ return values()[(ordinal()+1)%values().length]; }
        public Curve previous(){ return values()[Math.floorMod(ordinal()-1,values().length)]; }
    }

    /**
     * Mutable emitter parameters that the editor writes directly. sanitize() is what pulls them
     * back into range, so edits should be followed by changed() before the next spawn or save.
     */
    public static final class Settings {
        public boolean enabled = true;
        public String particleId = "pelsaria:aurora_flame";
        public Shape shape = Shape.POINT;

        public double x, y, z;
        public float rotX, rotY, rotZ;
        public float radius = 1.5F;
        public float length = 3.0F;
        public float coneAngle = 28.0F;
        public float particlesPerSecond = 40.0F;
        public int burstCount = 48;
        public float speed = 0.12F;
        public float velocitySpread = 12.0F;
        public float gravity = 0.0F;
        public float drag = 0.02F;
        public float turbulence = 0.0F;
        public int delayTicks = 0;
        public int durationTicks = 60;
        public int loopDelayTicks = 10;
        public boolean loop = true;
        public Curve curve = Curve.SMOOTH;

        public float startR = 1.0F, startG = 1.0F, startB = 1.0F;
        public float endR = 1.0F, endG = 1.0F, endB = 1.0F;
        public float startAlpha = 1.0F, endAlpha = 0.0F;
        public float startGlow = 1.0F, endGlow = 0.25F;
        public float startSize = 1.0F, endSize = 0.25F;

        /**
         * Runs after every editor change, after load, and at the start of spawnPreview. The tick
         * fields only get lower bounds: delay and loop delay become at least 0, and duration
         * becomes at least 1, so a cycle is never shorter than one tick.
         */
        public void sanitize() {
            radius = Mth.m_14036_(radius, 0.01F, 64.0F);
            length = Mth.m_14036_(length, 0.01F, 128.0F);
            coneAngle = Mth.m_14036_(coneAngle, 1.0F, 89.0F);
            particlesPerSecond = Mth.m_14036_(particlesPerSecond, 0.0F, MAX_PREVIEW_PPS);
            burstCount = Mth.m_14045_(burstCount, 1, MAX_BURST_COUNT);
            speed = Mth.m_14036_(speed, 0.0F, 16.0F);
            velocitySpread = Mth.m_14036_(velocitySpread, 0.0F, 180.0F);
            gravity = Mth.m_14036_(gravity, -4.0F, 4.0F);
            drag = Mth.m_14036_(drag, 0.0F, 1.0F);
            turbulence = Mth.m_14036_(turbulence, 0.0F, 2.0F);
            delayTicks = Math.max(0, delayTicks);
            durationTicks = Math.max(1, durationTicks);
            loopDelayTicks = Math.max(0, loopDelayTicks);
            startR = Mth.m_14036_(startR, 0.0F, 1.0F); startG = Mth.m_14036_(startG, 0.0F, 1.0F); startB = Mth.m_14036_(startB, 0.0F, 1.0F);
            endR = Mth.m_14036_(endR, 0.0F, 1.0F); endG = Mth.m_14036_(endG, 0.0F, 1.0F); endB = Mth.m_14036_(endB, 0.0F, 1.0F);
            startAlpha = Mth.m_14036_(startAlpha, 0.0F, 1.0F); endAlpha = Mth.m_14036_(endAlpha, 0.0F, 1.0F);
            startGlow = Mth.m_14036_(startGlow, 0.0F, 1.0F); endGlow = Mth.m_14036_(endGlow, 0.0F, 1.0F);
            startSize = Mth.m_14036_(startSize, 0.01F, 16.0F); endSize = Mth.m_14036_(endSize, 0.01F, 16.0F);
            // A missing or blank id falls back to minecraft:end_rod. Null enum values, which can
            // come from hand-edited JSON, fall back to the field defaults.
            if (particleId == null || particleId.isBlank()) particleId = "minecraft:end_rod";
            if (shape == null) shape = Shape.POINT;
            if (curve == null) curve = Curve.SMOOTH;
        }
    }

    /**
     * Per-entity editor state plus the preview clock. The counters below are reset together by
     * restartPreview.
     */
    public static final class Session {
        public int entityId;
        public java.util.UUID entityUuid;
        public String entityType = "unknown";
        public String entityName = "entity";
        public final Settings settings = new Settings();
        public boolean loaded;
        public boolean open;
        public boolean preview = true;
        public boolean dirty;
        public int autosaveTicks;
        public int previewTick;
        /**
         * Sentinel value that cannot equal a real cycle index, so the first active tick after a
         * restart always fires a burst.
         */
        public int lastBurstCycle = Integer.MIN_VALUE;
        /**
         * Carries fractional particles between ticks; for example, 30 particles per second adds
         * 1.5 per tick, which spawns alternately 1 and 2 particles.
         */
        public double emissionAccumulator;
        public String warning = "";
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by entity UUID. Entries are only ever added (in select), so reselecting an entity
     * restores its earlier unsaved state.
     */
    private static final Map<java.util.UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * Set only for the duration of a spawn loop, so code on the same thread that calls
     * currentSpawnProfile() while a particle is being added can read the emitter that produced it.
     */
    private static final ThreadLocal<Settings> SPAWN_PROFILE = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> EDITOR_PREVIEW_SPAWN = ThreadLocal.withInitial(() -> false);
    /**
     * Lazily built and then cached for the life of the class; registry entries added after the
     * first call are not listed.
     */
    private static java.util.List<String> supportedParticleIds;
    private static int selectedEntityId = -1;
    private static java.util.UUID selectedEntityUuid;
    /**
     * lastResolveLevel and lastUuidResolveTick throttle the UUID scan in selectedEntity. select()
     * clears both so the next lookup may scan at once.
     */
    private static ClientLevel lastResolveLevel;
    private static long lastUuidResolveTick = Long.MIN_VALUE;

    private ParticlePainterController() {}

    /**
     * Makes the entity current, creating its session on first use and reading its saved project
     * only once per session. Reselecting the same entity while its editor is open keeps the
     * running preview; any other case restarts it.
     */
    public static void select(LivingEntity entity) {
        boolean sameSelection = entity.m_20148_().equals(selectedEntityUuid);
        selectedEntityId = entity.m_19879_();
        selectedEntityUuid = entity.m_20148_();
        lastResolveLevel = null;
        lastUuidResolveTick = Long.MIN_VALUE;
        // New sessions start with the emitter placed on the entity. The descriptive fields are
        // still refreshed below, because the id and name can differ from when the session was
        // created.
        Session s = SESSIONS.computeIfAbsent(entity.m_20148_(), id -> createSession(entity));
        boolean wasOpen = s.open;
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        var type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        s.entityName = entity.m_5446_().getString();
        // loaded is set even when load fails or no file exists, so a broken file is not re-read on
        // every select.
        if (!s.loaded) { load(s); s.loaded = true; }
        s.open = true;
        if (!sameSelection || !wasOpen) restartPreview();
    }

    /**
     * Seeds the emitter at the entity's x and z, with y raised by 0.55 times m_20206_.
     * exportSnapshotFor also uses this to produce defaults without registering a session.
     */
    private static Session createSession(LivingEntity entity) {
        Session s = new Session();
        s.entityId = entity.m_19879_();
        s.entityUuid = entity.m_20148_();
        var type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        s.entityType = type == null ? entity.m_6095_().toString() : type.toString();
        s.entityName = entity.m_5446_().getString();
        s.settings.x = entity.m_20185_();
        s.settings.y = entity.m_20186_() + entity.m_20206_() * 0.55;
        s.settings.z = entity.m_20189_();
        return s;
    }

    /**
     * Returns null until something has been selected. Most public actions below return silently in
     * that case.
     */
    @Nullable public static Session session() {
        return selectedEntityUuid == null ? null : SESSIONS.get(selectedEntityUuid);
    }
    public static boolean isOpen() { Session s = session(); return s != null && s.open; }
    public static void setOpen(boolean open) { Session s = session(); if (s != null) s.open = open; }
    @Nullable public static Settings currentSpawnProfile() { return SPAWN_PROFILE.get(); }
    public static boolean isEditorPreviewSpawn() { return EDITOR_PREVIEW_SPAWN.get(); }

    /**
     * Fast path: the stored int id resolves to a LivingEntity whose UUID still matches. Otherwise
     * the UUID scan runs, and on a hit it writes the new id into both the static field and the
     * session, so later calls take the fast path again.
     */
    @Nullable public static LivingEntity selectedEntity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        var e = selectedEntityId < 0 ? null : mc.f_91073_.m_6815_(selectedEntityId);
        if (e instanceof LivingEntity living && (selectedEntityUuid == null || selectedEntityUuid.equals(living.m_20148_()))) return living;
        if (selectedEntityUuid != null) {
            long tick = mc.f_91073_.m_46467_();
            // Scan by UUID at most once per level and game tick
            if (lastResolveLevel != mc.f_91073_ || lastUuidResolveTick != tick) {
                lastResolveLevel = mc.f_91073_;
                lastUuidResolveTick = tick;
                // A miss returns null and does not rescan until the level or the m_46467_ value
                // changes.
                for (var candidate : mc.f_91073_.m_104735_()) {
                    if (selectedEntityUuid.equals(candidate.m_20148_()) && candidate instanceof LivingEntity living) {
                        selectedEntityId = living.m_19879_();
                        Session s = session(); if (s != null) s.entityId = selectedEntityId;
                        return living;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the emitter back onto the entity using the same 0.55 offset as createSession. It
     * passes false so the running preview cycle continues.
     */
    public static void snapToEntity() {
        Session s = session(); LivingEntity e = selectedEntity();
        if (s == null || e == null) return;
        s.settings.x = e.m_20185_(); s.settings.y = e.m_20186_() + e.m_20206_() * .55; s.settings.z = e.m_20189_();
        changed(false);
    }

    /**
     * Every edit resets autosaveTicks, so saving waits for 40 consecutive end-phase ticks without
     * changes. sanitize runs before the restart so the new cycle uses in-range values.
     */
    public static void changed(boolean restart) {
        Session s = session(); if (s == null) return; s.settings.sanitize(); if (restart) restartPreview(); s.dirty = true; s.autosaveTicks = 0;
    }
    /**
     * Restarts the cycle clock at tick 0, re-arms the burst sentinel, and drops any carried
     * fractional emission.
     */
    public static void restartPreview() { Session s=session(); if(s==null)return; s.previewTick=0; s.lastBurstCycle=Integer.MIN_VALUE; s.emissionAccumulator=0.0; }
    public static void togglePreview() { Session s=session(); if(s==null)return; s.preview=!s.preview; restartPreview(); }
    /**
     * Fires one burst right away, whatever the shape, timing or preview toggle.
     */
    public static void emitBurstNow() { Session s=session(); if(s==null)return; spawnMany(s, Math.min(s.settings.burstCount, MAX_BURST_COUNT)); }

    /**
     * Spawns from caller-owned settings without a session. Unlike spawnMany, it sets no warning
     * when the particle id cannot be turned into options; it simply returns.
     */
    public static void spawnPreview(Settings settings, int count) {
        if (settings == null || count <= 0) return;
        // Sanitizes the caller's object in place, so the caller sees the bounded values
        // afterwards.
        settings.sanitize();
        Minecraft mc = Minecraft.m_91087_(); ClientLevel level = mc.f_91073_; if (level == null) return;
        ParticleOptions options = createOptions(settings); if (options == null) return;
        Rotation rotation = Rotation.of(settings);
        // Both thread-locals are cleared in finally, so an exception from the level call cannot
        // leak the profile into unrelated spawns on this thread.
        SPAWN_PROFILE.set(settings); EDITOR_PREVIEW_SPAWN.set(true);
        try {
            // Count is capped at MAX_BURST_COUNT here; spawnMany relies on its callers to cap
            // instead.
            for (int i=0;i<Math.min(count,MAX_BURST_COUNT);i++) {
                Sample sample = sample(settings); Vec3 pos = rotation.apply(sample.position).m_82520_(settings.x,settings.y,settings.z); Vec3 velocity = rotation.apply(sample.velocity);
                level.m_7106_(options,pos.f_82479_,pos.f_82480_,pos.f_82481_,velocity.f_82479_,velocity.f_82480_,velocity.f_82481_);
            }
        } finally { SPAWN_PROFILE.remove(); EDITOR_PREVIEW_SPAWN.remove(); }
    }

    /**
     * Builds options from a throwaway Settings object, so the typed particles get the default
     * white start colour (1, 1, 1).
     */
    @Nullable public static ParticleOptions createOptionsForId(String particleId) {
        Settings settings = new Settings(); settings.particleId = particleId == null ? "minecraft:end_rod" : particleId; return createOptions(settings);
    }

    /**
     * Lists every SimpleParticleType plus the three typed ids that createOptions knows how to
     * build, sorted as plain strings. Every listed id therefore gets non-null options.
     */
    public static java.util.List<String> supportedParticleIds() {
        if (supportedParticleIds != null) return supportedParticleIds;
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_257034_.m_6566_()) {
            ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(id);
            if (type instanceof SimpleParticleType || isSupportedTypedParticle(id)) ids.add(id.toString());
        }
        ids.sort(Comparator.naturalOrder());
        supportedParticleIds = java.util.List.copyOf(ids);
        return supportedParticleIds;
    }

    public static boolean supportsParticle(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id); if (rl == null) return false;
        ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(rl);
        return type instanceof SimpleParticleType || isSupportedTypedParticle(rl);
    }

    /**
     * These ids must match the branches in createOptions. An id added here but not there would be
     * listed as supported yet produce null options and a warning.
     */
    private static boolean isSupportedTypedParticle(ResourceLocation id) {
        String key = id.toString();
        return key.equals("pelsaria:star") || key.equals("pelsaria:aura_glow") || key.equals("pelsaria:bright_aurora_ring");
    }

    /**
     * Does its work only in the END phase and only while the selected session is open. Autosave is
     * checked before the preview guards, so saving still happens while the preview is off or the
     * game reports m_91104_.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Session s = session(); Minecraft mc = Minecraft.m_91087_();
        if (s == null || !s.open) return;
        if (s.dirty && ++s.autosaveTicks >= 40) saveNow();
        if (!s.preview || !s.settings.enabled || mc.f_91073_ == null || mc.m_91104_()) return;

        // Post-increment: the first preview tick after a restart is tick 0.
        int tick = s.previewTick++;
        // Example: delay 0, duration 60 and loop delay 10 give a cycle of 70 ticks. Tick 65 has
        // local 65 and is idle, because it is at or past 60. Tick 75 is in cycle 1 with local 5
        // and is active.
        int cycleLength = s.settings.delayTicks + s.settings.durationTicks + s.settings.loopDelayTicks;
        cycleLength = Math.max(1, cycleLength);
        // Without loop, the emitter plays one cycle and then stays silent until restartPreview
        // resets previewTick.
        if (!s.settings.loop && tick >= cycleLength) return;
        int cycle = tick / cycleLength;
        int local = s.settings.loop ? Math.floorMod(tick, cycleLength) : tick;
        // Active window is from delayTicks inclusive to delayTicks + durationTicks exclusive. The
        // trailing loopDelayTicks are always silent.
        boolean active = local >= s.settings.delayTicks && local < s.settings.delayTicks + s.settings.durationTicks;
        if (!active) return;

        // Bursts spawn once per cycle, on the first active tick, and ignore particlesPerSecond.
        if (s.settings.shape == Shape.BURST) {
            if (s.lastBurstCycle != cycle) { s.lastBurstCycle = cycle; spawnMany(s, Math.min(s.settings.burstCount, MAX_BURST_COUNT)); }
            return;
        }

        float pps = Math.min(s.settings.particlesPerSecond, MAX_PREVIEW_PPS);
        // Divides by 20 because particles per second is measured against 20 preview ticks per
        // second.
        s.emissionAccumulator += pps / 20.0;
        // At most 64 particles per tick. Anything above that stays in the accumulator for later
        // ticks.
        int count = Math.min(64, (int) Math.floor(s.emissionAccumulator));
        if (count > 0) { s.emissionAccumulator -= count; spawnMany(s,count); }
    }

    /**
     * Spawns count particles for the session's settings. An id with no options records a warning
     * and spawns nothing; a successful call clears the warning.
     */
    private static void spawnMany(Session s, int count) {
        Minecraft mc=Minecraft.m_91087_(); ClientLevel level=mc.f_91073_; if(level==null||count<=0)return;
        ParticleOptions options = createOptions(s.settings); if (options == null) { s.warning="Unsupported particle options: " + s.settings.particleId; return; }
        s.warning="";
        Rotation rotation=Rotation.of(s.settings);
        SPAWN_PROFILE.set(s.settings); EDITOR_PREVIEW_SPAWN.set(true);
        try {
            for(int i=0;i<count;i++){
                Sample sample=sample(s.settings); Vec3 pos=rotation.apply(sample.position).m_82520_(s.settings.x,s.settings.y,s.settings.z); Vec3 v=rotation.apply(sample.velocity);
                level.m_7106_(options,pos.f_82479_,pos.f_82480_,pos.f_82481_,v.f_82479_,v.f_82480_,v.f_82481_);
            }
        } finally { SPAWN_PROFILE.remove(); EDITOR_PREVIEW_SPAWN.remove(); }
    }

    private record Sample(Vec3 position, Vec3 velocity) {}

    /**
     * Returns an unrotated offset from the emitter and a velocity with magnitude speed. spawnMany
     * and spawnPreview then rotate both and translate only the position.
     */
    private static Sample sample(Settings s) {
        ThreadLocalRandom r=ThreadLocalRandom.current();
        Vec3 pos; Vec3 direction;
        switch(s.shape){
            case LINE -> { pos=new Vec3((r.nextDouble()-.5)*s.length,0,0); direction=jitter(new Vec3(0,1,0), s.velocitySpread, r); }
            case RING -> { double a=r.nextDouble()*Math.PI*2; pos=new Vec3(Math.cos(a)*s.radius,0,Math.sin(a)*s.radius); direction=jitter(pos.m_82541_(), s.velocitySpread, r); }
            // Picking z uniformly in [-1, 1] with a uniform angle gives a unit normal spread
            // evenly over the sphere. It is scaled by radius for the position and used unscaled as
            // the outward direction.
            case SPHERE -> { double z=r.nextDouble(-1,1), a=r.nextDouble()*Math.PI*2, xy=Math.sqrt(Math.max(0,1-z*z)); Vec3 normal=new Vec3(xy*Math.cos(a),z,xy*Math.sin(a)); pos=normal.m_82490_(s.radius); direction=jitter(normal, s.velocitySpread, r); }
            // Height is uniform along length, and the radius limit grows as tan(coneAngle) times
            // height; for example, 28 degrees at h = 3 gives about 1.595. Taking the square root
            // of the random fraction spreads points evenly over each disc. Points near the axis
            // fall back to straight up.
            case CONE -> { double h=r.nextDouble()*s.length, maxR=Math.tan(Math.toRadians(s.coneAngle))*h, rr=Math.sqrt(r.nextDouble())*maxR, a=r.nextDouble()*Math.PI*2; pos=new Vec3(Math.cos(a)*rr,h,Math.sin(a)*rr); Vec3 base=pos.m_82556_()<.00000001?new Vec3(0,1,0):pos.m_82541_(); direction=jitter(base, s.velocitySpread, r); }
            // Emits from the origin in a uniformly random direction and skips jitter, so
            // velocitySpread has no effect on bursts.
            case BURST -> { double z=r.nextDouble(-1,1), a=r.nextDouble()*Math.PI*2, xy=Math.sqrt(Math.max(0,1-z*z)); direction=new Vec3(xy*Math.cos(a),z,xy*Math.sin(a)); pos=Vec3.f_82478_; }
            default -> { pos=Vec3.f_82478_; direction=jitter(new Vec3(0,1,0), s.velocitySpread, r); }
        }
        // Scaling by speed means a speed of 0 spawns motionless particles for every shape.
        return new Sample(pos,direction.m_82490_(s.speed));
    }

    /**
     * Perturbs a direction by adding uniform noise to each axis. Spreads up to 0.001 degrees are
     * treated as none.
     */
    private static Vec3 jitter(Vec3 base, float spreadDeg, ThreadLocalRandom random) {
        if (spreadDeg <= .001F) return base.m_82541_();
        // The spread is capped at 89 degrees to keep tan finite. For example, 12 degrees gives
        // tan(12°) × 0.55 ≈ 0.117 of noise per axis.
        double amount = Math.tan(Math.toRadians(Math.min(89.0F, spreadDeg))) * .55;
        Vec3 noisy = base.m_82520_(random.nextDouble(-amount,amount), random.nextDouble(-amount,amount), random.nextDouble(-amount,amount));
        // If the noise nearly cancels the base, so m_82556_ drops below 1e-8, the base direction
        // is returned instead.
        return noisy.m_82556_()<.00000001 ? base.m_82541_() : noisy.m_82541_();
    }

    // Rotates about the X axis, then Y, then Z
    private record Rotation(double cx,double sx,double cy,double sy,double cz,double sz){
        /**
         * Cosines and sines are computed once per spawn call and shared by every particle in it.
         * For example, rotX = 90 maps (0, 1, 0) to (0, 0, 1).
         */
        static Rotation of(Settings s){ double rx=Math.toRadians(s.rotX), ry=Math.toRadians(s.rotY), rz=Math.toRadians(s.rotZ); return new Rotation(Math.cos(rx),Math.sin(rx),Math.cos(ry),Math.sin(ry),Math.cos(rz),Math.sin(rz)); }
        Vec3 apply(Vec3 v){ double x=v.f_82479_, y=v.f_82480_*cx-v.f_82481_*sx, z=v.f_82480_*sx+v.f_82481_*cx; double x2=x*cy+z*sy, y2=y, z2=-x*sy+z*cy; return new Vec3(x2*cz-y2*sz,x2*sz+y2*cz,z2); }
    }

    /**
     * Applies the same rotation as the spawn paths, using the current rotX, rotY and rotZ of s.
     */
    public static Vec3 rotate(Vec3 v, Settings s) { return Rotation.of(s).apply(v); }

    /**
     * Returns options only for simple types and the three typed ids, with the typed ones tinted by
     * the start colour. Any other registered type yields null, which spawnMany reports as a
     * warning. An id that m_135820_ rejects instead falls back to ParticleTypes.f_123810_.
     */
    @Nullable private static ParticleOptions createOptions(Settings s) {
        ResourceLocation id=ResourceLocation.m_135820_(s.particleId); if(id==null)return ParticleTypes.f_123810_;
        ParticleType<?> type=BuiltInRegistries.f_257034_.m_7745_(id);
        if(type instanceof SimpleParticleType simple)return simple;
        if(id.toString().equals("pelsaria:star"))return new StarParticleOptions(new Vector3f(s.startR,s.startG,s.startB),1.0F);
        if(id.toString().equals("pelsaria:aura_glow"))return new GlowParticleOptions(new Vector3f(s.startR,s.startG,s.startB),1.0F);
        if(id.toString().equals("pelsaria:bright_aurora_ring"))return new BrightGlowParticleOptions(1.0F);
        return null;
    }

    /**
     * Writes the current session only, creating folders and overwriting any earlier file for its
     * entity type. dirty stays set on failure and the counter restarts, so autosave retries 40
     * ticks later.
     */
    public static void saveNow() {
        Session s=session(); if(s==null)return;
        try { Path path=projectPathForType(s.entityType); Files.createDirectories(path.getParent()); Files.writeString(path,GSON.toJson(toJson(s)),StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE); s.dirty=false; s.autosaveTicks=0; }
        catch(Exception ex){ s.autosaveTicks=0; com.pelsaria.PelsaRia.LOGGER.warn("Could not save Particle Painter project",ex); }
    }

    /**
     * Accepts either a full project with a "settings" object or a bare settings object. Fields are
     * applied one at a time, so an error midway leaves the earlier values applied and skips
     * sanitize. The path is then handed to DevelopmentExportController.keepUnreadableCopy.
     */
    private static void load(Session s) {
        Path path=projectPathForType(s.entityType); if(!Files.isRegularFile(path))return;
        try { JsonObject root=JsonParser.parseString(Files.readString(path,StandardCharsets.UTF_8)).getAsJsonObject(); readSettings(root.has("settings")?root.getAsJsonObject("settings"):root,s.settings); s.settings.sanitize(); }
        catch(Exception ex){ com.pelsaria.PelsaRia.LOGGER.warn("Could not load Particle Painter project {}", path, ex); DevelopmentExportController.keepUnreadableCopy(path); }
    }

    /**
     * Prefers the entity's in-memory session, even when it is not the selected one, then the saved
     * file as stored, then fresh defaults from createSession. Each result is tagged with
     * snapshot_source; a null entity gets an object with available set to false.
     */
    public static JsonObject exportSnapshotFor(LivingEntity entity) {
        if (entity == null) {
            JsonObject missing = new JsonObject();
            missing.addProperty("available", false);
            missing.addProperty("reason", "no target entity");
            return missing;
        }
        Session live = SESSIONS.get(entity.m_20148_());
        if (live != null) {
            JsonObject out = toJson(live);
            out.addProperty("snapshot_source", "live_particle_painter_session");
            return out;
        }
        var type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        String entityType = type == null ? entity.m_6095_().toString() : type.toString();
        Path path = projectPathForType(entityType);
        if (Files.isRegularFile(path)) {
            try {
                // The file content is returned without readSettings or sanitize, so it reflects
                // exactly what is on disk.
                JsonObject out = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                out.addProperty("snapshot_source", "persisted_particle_painter_project");
                return out;
            } catch (Exception ex) {
                com.pelsaria.PelsaRia.LOGGER.warn("Could not read persisted Particle Painter snapshot", ex);
            }
        }
        // This session is built only for the export and is never added to SESSIONS.
        JsonObject out = toJson(createSession(entity));
        out.addProperty("snapshot_source", "defaults_no_saved_particle_painter_project");
        return out;
    }

    /**
     * The coordinate_space and timing_units strings are descriptive metadata for readers of the
     * file; load ignores them, and readSettings reads only the nested settings.
     */
    private static JsonObject toJson(Session s) {
        JsonObject root=new JsonObject(); root.addProperty("format",FORMAT); root.addProperty("entity_type",s.entityType); root.addProperty("entity_name",s.entityName); root.addProperty("entity_uuid", s.entityUuid==null?"":s.entityUuid.toString());
        root.addProperty("coordinate_space","world_xyz_blocks; rotation_xyz_degrees");
        root.addProperty("timing_units","ticks; particles_per_second is particles/real-second at 20 TPS preview cadence");
        root.add("settings",settingsJson(s.settings));
        return root;
    }

    /**
     * Enum names are written in lower case; readSettings upper-cases them back, so the two methods
     * must keep the same key names.
     */
    private static JsonObject settingsJson(Settings s){
        JsonObject o=new JsonObject(); o.addProperty("enabled",s.enabled); o.addProperty("particle_id",s.particleId); o.addProperty("shape",s.shape.name().toLowerCase(Locale.ROOT));
        JsonObject transform=new JsonObject(); transform.addProperty("x",s.x); transform.addProperty("y",s.y); transform.addProperty("z",s.z); transform.addProperty("rot_x_deg",s.rotX); transform.addProperty("rot_y_deg",s.rotY); transform.addProperty("rot_z_deg",s.rotZ); o.add("world_transform",transform);
        o.addProperty("radius",s.radius); o.addProperty("length",s.length); o.addProperty("cone_angle_deg",s.coneAngle); o.addProperty("particles_per_second",s.particlesPerSecond); o.addProperty("burst_count",s.burstCount); o.addProperty("speed",s.speed); o.addProperty("velocity_spread_deg",s.velocitySpread); o.addProperty("gravity",s.gravity); o.addProperty("drag",s.drag); o.addProperty("turbulence",s.turbulence); o.addProperty("delay_ticks",s.delayTicks); o.addProperty("duration_ticks",s.durationTicks); o.addProperty("loop_delay_ticks",s.loopDelayTicks); o.addProperty("loop",s.loop); o.addProperty("curve",s.curve.name().toLowerCase(Locale.ROOT));
        JsonObject color=new JsonObject(); color.addProperty("start_r",s.startR); color.addProperty("start_g",s.startG); color.addProperty("start_b",s.startB); color.addProperty("end_r",s.endR); color.addProperty("end_g",s.endG); color.addProperty("end_b",s.endB); o.add("color_over_life",color);
        JsonObject alpha=new JsonObject(); alpha.addProperty("start",s.startAlpha); alpha.addProperty("end",s.endAlpha); o.add("alpha_over_life",alpha);
        JsonObject glow=new JsonObject(); glow.addProperty("start",s.startGlow); glow.addProperty("end",s.endGlow); o.add("glow_over_life",glow);
        JsonObject size=new JsonObject(); size.addProperty("start",s.startSize); size.addProperty("end",s.endSize); o.add("size_over_life",size);
        return o;
    }

    /**
     * Only keys that are present overwrite fields, so missing keys keep their current values. An
     * unknown shape or curve name is ignored, but a wrongly typed value for any other key throws
     * to the caller.
     */
    private static void readSettings(JsonObject o, Settings s){
        if(o.has("enabled"))s.enabled=o.get("enabled").getAsBoolean(); if(o.has("particle_id"))s.particleId=o.get("particle_id").getAsString(); if(o.has("shape"))try{s.shape=Shape.valueOf(o.get("shape").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){}
        if(o.has("world_transform")){JsonObject t=o.getAsJsonObject("world_transform"); if(t.has("x"))s.x=t.get("x").getAsDouble(); if(t.has("y"))s.y=t.get("y").getAsDouble(); if(t.has("z"))s.z=t.get("z").getAsDouble(); if(t.has("rot_x_deg"))s.rotX=t.get("rot_x_deg").getAsFloat(); if(t.has("rot_y_deg"))s.rotY=t.get("rot_y_deg").getAsFloat(); if(t.has("rot_z_deg"))s.rotZ=t.get("rot_z_deg").getAsFloat();}
        if(o.has("radius"))s.radius=o.get("radius").getAsFloat(); if(o.has("length"))s.length=o.get("length").getAsFloat(); if(o.has("cone_angle_deg"))s.coneAngle=o.get("cone_angle_deg").getAsFloat(); if(o.has("particles_per_second"))s.particlesPerSecond=o.get("particles_per_second").getAsFloat(); if(o.has("burst_count"))s.burstCount=o.get("burst_count").getAsInt(); if(o.has("speed"))s.speed=o.get("speed").getAsFloat(); if(o.has("velocity_spread_deg"))s.velocitySpread=o.get("velocity_spread_deg").getAsFloat(); if(o.has("gravity"))s.gravity=o.get("gravity").getAsFloat(); if(o.has("drag"))s.drag=o.get("drag").getAsFloat(); if(o.has("turbulence"))s.turbulence=o.get("turbulence").getAsFloat(); if(o.has("delay_ticks"))s.delayTicks=o.get("delay_ticks").getAsInt(); if(o.has("duration_ticks"))s.durationTicks=o.get("duration_ticks").getAsInt(); if(o.has("loop_delay_ticks"))s.loopDelayTicks=o.get("loop_delay_ticks").getAsInt(); if(o.has("loop"))s.loop=o.get("loop").getAsBoolean(); if(o.has("curve"))try{s.curve=Curve.valueOf(o.get("curve").getAsString().toUpperCase(Locale.ROOT));}catch(Exception ignored){}
        if(o.has("color_over_life")){JsonObject c=o.getAsJsonObject("color_over_life"); if(c.has("start_r"))s.startR=c.get("start_r").getAsFloat(); if(c.has("start_g"))s.startG=c.get("start_g").getAsFloat(); if(c.has("start_b"))s.startB=c.get("start_b").getAsFloat(); if(c.has("end_r"))s.endR=c.get("end_r").getAsFloat(); if(c.has("end_g"))s.endG=c.get("end_g").getAsFloat(); if(c.has("end_b"))s.endB=c.get("end_b").getAsFloat();}
        if(o.has("alpha_over_life")){JsonObject a=o.getAsJsonObject("alpha_over_life"); if(a.has("start"))s.startAlpha=a.get("start").getAsFloat(); if(a.has("end"))s.endAlpha=a.get("end").getAsFloat();}
        if(o.has("glow_over_life")){JsonObject g=o.getAsJsonObject("glow_over_life"); if(g.has("start"))s.startGlow=g.get("start").getAsFloat(); if(g.has("end"))s.endGlow=g.get("end").getAsFloat();}
        if(o.has("size_over_life")){JsonObject z=o.getAsJsonObject("size_over_life"); if(z.has("start"))s.startSize=z.get("start").getAsFloat(); if(z.has("end"))s.endSize=z.get("end").getAsFloat();}
    }

    /**
     * Runs of characters outside [a-z0-9._-] become "_". For example, "minecraft:zombie" maps to
     * "minecraft_zombie.json" under config/pelsaria_particle_painter.
     */
    private static Path projectPathForType(String entityType) { String safe=entityType==null?"unknown":entityType.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+","_"); return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("pelsaria_particle_painter").resolve(safe+".json"); }
    /**
     * saveNow does not call this, so callers that want feedback after a save must call it
     * themselves. It does nothing when f_91074_ is null.
     */
    public static void notifySaved(){ Minecraft mc=Minecraft.m_91087_(); if(mc.f_91074_!=null)mc.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237113_("Particle Painter project saved."),true); }
}

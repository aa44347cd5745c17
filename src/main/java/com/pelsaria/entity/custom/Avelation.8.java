package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.AvelationCardField;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.entity.avelation.AvelationShockwave;
import com.pelsaria.entity.avelation.AvelationVfx;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Avelation extends Monster implements LunarMob {
    private static final EntityDataAccessor<Boolean> DATA_CARDS_ACTIVE = SynchedEntityData
            .m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CARD_COLLAPSE_AGE = SynchedEntityData
            .m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DOMAIN_ACTIVE = SynchedEntityData
            .m_135353_(Avelation.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS = SynchedEntityData
            .m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_SERIAL = SynchedEntityData
            .m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    private int activeAttackProjectiles;
    private final Set<UUID> projectileUuids = new HashSet<>();
    private final Set<UUID> blindBoxSummons = new HashSet<>();
    private final Set<UUID> cloneUuids = new HashSet<>();

    private final Set<UUID> cardFieldPlayers = new HashSet<>();

    private final Set<UUID> domainPlayers = new HashSet<>();
    private final Map<BlockPos, BlockState> domainFloorRestores = new HashMap<>();
    private final Map<BlockPos, BlockState> cardFieldFloorRestores = new HashMap<>();

    private final Set<Integer> collapsedCardImpacts = new HashSet<>();
    @Nullable
    private UUID attackTargetUuid;
    @Nullable
    private UUID whipVictimUuid;
    private int voiceCooldownTicks;
    @Nullable
    private SoundEvent queuedVoice;
    private void tickCardCollapse(ServerLevel level) {
        if (!isCardFieldVisible()) {
            return;
        }
        int age = getCardCollapseAge();
        // An age of 0 means no collapse is in progress.
        if (age <= 0) {
            return;
        }
        // The fall sound plays once, on the first collapse tick.
        if (age == 1) {
            playAt(level, getCardCenter().m_82520_(0.0, 1.4, 0.0), ModSounds.AVELATION_SFX_CARD_FALL.get(), 0.82F, 1.0F);
        }

        List<AvelationCardField.CardPlane> cards = getCardPlanes();
        int latestFallTicks = 0;
        for (AvelationCardField.CardPlane card : cards) {
            double terrain = getCardGroundY(card);
            // This is how far the tilted card reaches vertically from its center. A card with no
            // vertical component in right or up has its center at terrain + 0.04 when it lands.
            double verticalExtent = Math.abs(card.right().f_82480_) * 0.72
                    + Math.abs(card.up().f_82480_) * 1.02;
            double contactCenterY = terrain + verticalExtent + 0.04;
            // A card lands after its own fallDelay plus the ticks needed to drop to its contact
            // height, at least 3. The speed floor of 0.12 keeps a zero or tiny fallSpeed from
            // dividing by zero. Example: center 5.0 above contact, speed 0.5, delay 4 gives 4 +
            // ceil(10) = 14 ticks.
            int fallTicks = card.fallDelay() + Math.max(3, (int) Math.ceil(Math.max(0.0, card.center().f_82480_ - contactCenterY)
                    / Math.max(0.12F, card.fallSpeed())));
            latestFallTicks = Math.max(latestFallTicks, fallTicks);
            // add() fails for an index already recorded, so each card fires its impact effects and
            // shockwave exactly once, on the first tick at or after its landing.
            if (age < fallTicks || !collapsedCardImpacts.add(card.index())) continue;
            Vec3 impact = new Vec3(card.center().f_82479_, terrain + 0.035, card.center().f_82481_);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    ModSounds.AVELATION_SFX_CARD_HIT_GROUND.get(), SoundSource.HOSTILE, 0.62F,
                    0.96F + (card.index() % 3) * 0.03F);
            burstAt(level, impact, 8, 0.12F);
            AvelationVfx.ring(level, impact, isUltimateActive() ? 1.05 : 0.78,
                    isUltimateActive() ? 12 : 9, card.index() * 0.41, 0.11F);
            AvelationVfx.radialBurst(level, impact.m_82520_(0.0, 0.12, 0.0),
                    isUltimateActive() ? 10 : 7, isUltimateActive() ? 0.23 : 0.17, 0.105F, card.index());
            if (isUltimateActive() && (card.index() & 1) == 0) {
                emitSuitExplosion(level, impact.m_82520_(0.0, 0.22, 0.0));
            }
            spawnShockwave(level, impact, 0, 0.19F, 4.35F, 2.75F);
        }
        // Age advances only after the impact checks, so a card with fallTicks N lands on the tick
        // where age equals N.
        age++;
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, age);
        // With no cards the field is cleared at once. Otherwise it waits until every card has
        // landed and 18 more ticks have passed after the slowest one.
        if (cards.isEmpty() || (collapsedCardImpacts.size() >= cards.size() && age > latestFallTicks + 18)) {
            clearCardField();
        }
    }
    private void clearCardField() {
        // Floor blocks can only be restored on the server. The synced flags are reset on either
        // side.
        if (m_9236_() instanceof ServerLevel level) {
            restoreCardFieldFloor(level);
        }
        f_19804_.m_135381_(DATA_CARDS_ACTIVE, false);
        f_19804_.m_135381_(DATA_CARD_COLLAPSE_AGE, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, 0);
        f_19804_.m_135381_(DATA_CARD_SHUFFLE_SERIAL, 0);
        invalidateCardCache();
        collapsedCardImpacts.clear();
        cardFieldPlayers.clear();
    }
    private void containCardFieldPlayers(ServerLevel level) {
        if (!hasActiveCardField()) return;
        Vec3 center = getCardCenter();
        double boundary = AvelationCardField.boundaryRadius(isUltimateActive());
        double boundarySq = boundary * boundary;
        AABB inside = new AABB(center.f_82479_ - boundary, center.f_82480_ - 8.0,
                center.f_82481_ - boundary, center.f_82479_ + boundary, center.f_82480_ + 28.0,
                center.f_82481_ + boundary);
        // Any qualifying living entity inside the horizontal circle is enrolled. Once enrolled, it
        // stays held by the loop below even after it is pushed or moves outside. When tamed, only
        // entities passing the m_6779_ check are enrolled.
        for (LivingEntity participant : level.m_6443_(LivingEntity.class, inside,
                candidate -> candidate.m_6084_()
                        && candidate != this
                        && !isOwnedTemporary(candidate)
                        && !(candidate instanceof ServerPlayer serverPlayer && serverPlayer.m_5833_())
                        && (!LunarTaming.isTamed(this) || m_6779_(candidate)))) {
            double dx = participant.m_20185_() - center.f_82479_;
            double dz = participant.m_20189_() - center.f_82481_;
            if (dx * dx + dz * dz <= boundarySq) {
                cardFieldPlayers.add(participant.m_20148_());
            }
        }
        Iterator<UUID> iterator = cardFieldPlayers.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);
            // Entries are dropped once the entity is unloaded, no longer living or dead. This is
            // the only way anyone leaves the set before the field is cleared.
            if (!(entity instanceof LivingEntity participant) || !participant.m_6084_()) {
                iterator.remove();
                continue;
            }
            double dx = participant.m_20185_() - center.f_82479_;
            double dz = participant.m_20189_() - center.f_82481_;
            double horizontalSq = dx * dx + dz * dz;
            double clampedX = participant.m_20185_();
            double clampedZ = participant.m_20189_();
            // Clamping is skipped for an entity exactly on the center axis, so the division by
            // length never sees zero. Boundary 10 puts a clamped entity at radius 9.62, just
            // inside the edge.
            if (horizontalSq > boundarySq && horizontalSq > 1.0e-6) {
                double length = Math.sqrt(horizontalSq);
                double radius = Math.max(0.5, boundary - 0.38);
                clampedX = center.f_82479_ + dx / length * radius;
                clampedZ = center.f_82481_ + dz / length * radius;
            }
            double minimumY = center.f_82480_ - 0.28;
            double maximumY = center.f_82480_ + (isUltimateActive() ? 11.35 : 10.5);
            double clampedY = Mth.m_14008_(participant.m_20186_(), minimumY, maximumY);
            // An entity already within bounds keeps its position and motion untouched.
            if (clampedX == participant.m_20185_() && clampedY == participant.m_20186_()
                    && clampedZ == participant.m_20189_()) {
                continue;
            }

            if (participant instanceof ServerPlayer player) {
                player.f_8906_.m_9774_(clampedX, clampedY, clampedZ, player.m_146908_(), player.m_146909_());
            } else {
                participant.m_6021_(clampedX, clampedY, clampedZ);
            }
            Vec3 inward = new Vec3(center.f_82479_ - clampedX, 0.0, center.f_82481_ - clampedZ);
            inward = inward.m_82556_() < 1.0e-6 ? Vec3.f_82478_
                    : inward.m_82541_().m_82490_(isUltimateActive() ? 0.72 : 0.58);
            // An entity pressed against the ceiling is driven down. Otherwise it keeps a small
            // upward component of at least 0.04 while being pushed toward the center.
            participant.m_20256_(inward.m_82520_(0.0,
                    clampedY >= maximumY ? -0.52 : Math.max(0.04, participant.m_20184_().f_82480_ * 0.18),
                    0.0));
            participant.f_19864_ = true;
            participant.f_19789_ = 0.0F;
            // Particles are emitted only on every fourth tick of the participant's own tick
            // counter.
            if ((participant.f_19797_ & 3) == 0) {
                level.m_8767_(new StarParticleOptions(red(), 0.13F), participant.m_20185_(),
                        participant.m_20186_() + 0.90, participant.m_20189_(), 5, 0.16, 0.35, 0.16, 0.04);
            }
        }
    }
    private void spawnShockwave(ServerLevel level, Vec3 point, int style, float speed, float maxRadius,
                                float damage) {
        AvelationShockwave wave = ModEntities.AVELATION_SHOCKWAVE.get().m_20615_(level);
        // Spawning is abandoned when the entity type yields no instance.
        if (wave == null) return;
        wave.m_7678_(point.f_82479_, point.f_82480_ + 0.025, point.f_82481_, 0.0F, 0.0F);
        wave.configure(this, style, speed, maxRadius, damage);
        level.m_7967_(wave);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_,
                ModSounds.AVELATION_SFX_SHOCKWAVE.get(), SoundSource.HOSTILE, 0.82F,
                style == 1 ? 0.94F : 1.0F);
    }
    private void trackProjectile(AvelationProjectile projectile) {
        projectileUuids.add(projectile.m_20148_());
        // The counter and the UUID set are reset together in cleanupUltimateProjectilesAndSummons.
        activeAttackProjectiles++;
    }
    private void radialDamage(ServerLevel level, Vec3 center, double radius, float damage, int overjoyedTicks) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != this && !isOwnedTemporary(e) && m_6779_(e))) {
            // The box query is narrowed to a sphere, measured from each target's vertical
            // midpoint.
            if (target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82557_(center) > radius * radius) continue;
            target.f_19802_ = 0;
            // Overjoyed is applied only when the hit is accepted.
            if (target.m_6469_(m_269291_().m_269104_(this, this), BossBalanceController.damage(this, getAttackState(), damage))) {
                OverjoyedManager.apply(target, overjoyedTicks);
            }
        }
    }
    private boolean isOwnedTemporary(LivingEntity entity) {
        return entity instanceof AvelationClone || AvelationEvents.isSummon(entity);
    }
    private void tickSummonCleanup(ServerLevel level) {
        // A summon past its recorded game-time expiry is force-expired, but it stays tracked until
        // it is actually gone or dead. An expiry of 0 or less means no timeout.
        blindBoxSummons.removeIf(uuid -> {
            Entity e = level.m_8791_(uuid);
            if (e instanceof LivingEntity living && living.m_6084_() && AvelationEvents.isSummon(living)) {
                long expires = living.getPersistentData().m_128454_("PelsaRiaAvelationSummonExpires");
                if (expires > 0 && level.m_46467_() >= expires) {
                    AvelationEvents.forceExpireSummon(living);
                }
            }
            return e == null || e.m_213877_()
                    || e instanceof LivingEntity other && !other.m_6084_();
        });
    }
    private void cleanupUltimateProjectilesAndSummons(ServerLevel level) {
        // The sets are copied before iterating. UUIDs of entities not currently loaded are
        // forgotten without being removed.
        for (UUID uuid : new ArrayList<>(projectileUuids)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) e.m_146870_();
        }
        projectileUuids.clear();
        activeAttackProjectiles = 0;
        // Blind box summons are faded rather than discarded outright.
        for (UUID uuid : new ArrayList<>(blindBoxSummons)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) AvelationEvents.beginSummonFade(e);
        }
        blindBoxSummons.clear();
    }
    private void cleanupClones(ServerLevel level) {
        for (UUID uuid : new ArrayList<>(cloneUuids)) {
            Entity e = level.m_8791_(uuid);
            if (e != null) e.m_146870_();
        }
        cloneUuids.clear();
    }
    private void cleanupEncounter(ServerLevel level) {
        m_6842_(false);
        cleanupUltimateProjectilesAndSummons(level);
        cleanupClones(level);
        // Shockwaves, mouths, blind boxes and scythes are not tracked by UUID, so they are swept
        // from a 48-block box around the boss instead.
        AABB area = m_20191_().m_82400_(48.0);
        for (Entity e : level.m_6249_(this, area,
                candidate -> candidate instanceof AvelationShockwave
                        || candidate instanceof AvelationMouth
                        || candidate instanceof AvelationBlindBox
                        || candidate instanceof AvelationScythe)) {
            e.m_146870_();
        }
        // Both floors are restored last, after every spawned entity has been removed.
        clearCardField();
        deactivateDomain();
    }
    private void deactivateDomain() {
        if (m_9236_() instanceof ServerLevel level) restoreDomainFloor(level);
        f_19804_.m_135381_(DATA_DOMAIN_ACTIVE, false);
        domainPlayers.clear();
    }
    // Replaces the solid blocks under the circular field with a temporary floor, remembering the originals.
    private void buildCardFieldFloor(ServerLevel level, double centerX, double floorY, double centerZ, double radius) {
        // The previous card floor is restored first, so a rebuild never records a temporary block
        // as an original state.
        restoreCardFieldFloor(level);
        int y = Mth.m_14107_(floorY) - 1;
        int minX = Mth.m_14107_(centerX - radius);
        int maxX = Mth.m_14107_(centerX + radius);
        int minZ = Mth.m_14107_(centerZ - radius);
        int maxZ = Mth.m_14107_(centerZ + radius);
        // Columns are tested by block center against radius minus 0.25, never below 1. Radius 6
        // admits centers within 5.75.
        double r2 = Math.max(1.0, radius - 0.25);
        r2 *= r2;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            double dx = x + 0.5 - centerX, dz = z + 0.5 - centerZ;
            if (dx * dx + dz * dz > r2) continue;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            // Positions already holding Blocks.f_50375_ are skipped, so a later restore never sets
            // a position back to the floor block itself.
            if (state.m_60713_(Blocks.f_50375_) || !state.m_60812_(level, pos).m_83281_()) continue;
            cardFieldFloorRestores.put(pos.m_7949_(), state);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 3);
        }
    }
    private void restoreCardFieldFloor(ServerLevel level) {
        for (Map.Entry<BlockPos, BlockState> entry : cardFieldFloorRestores.entrySet()) {
            // Only positions still holding Blocks.f_50375_ are reverted. Any block placed there
            // since is left as it is.
            if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50375_)) level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        cardFieldFloorRestores.clear();
    }
    /**
     * This covers a square from center - 12 to center + 12. Center x 100.3 spans columns 88 to
     * 112, which is 25 columns. Earlier records are kept, and converted positions are skipped, so
     * their originals survive repeated builds.
     */
    private void buildDomainFloor(ServerLevel level, double centerX, double floorY, double centerZ) {
        int y = Mth.m_14107_(floorY) - 1;
        int minX = Mth.m_14107_(centerX - 13.0 + 1.0);
        int maxX = Mth.m_14107_(centerX + 13.0 - 1.0);
        int minZ = Mth.m_14107_(centerZ - 13.0 + 1.0);
        int maxZ = Mth.m_14107_(centerZ + 13.0 - 1.0);
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50375_) || !state.m_60812_(level, pos).m_83281_()) continue;
            domainFloorRestores.put(pos.m_7949_(), state);
            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 3);
        }
    }
    private void restoreDomainFloor(ServerLevel level) {
        for (Map.Entry<BlockPos, BlockState> entry : domainFloorRestores.entrySet()) {
            if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50375_)) level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        domainFloorRestores.clear();
    }
    /**
     * Returns null when no UUID is stored, the entity is not loaded, is not living, or is dead.
     */
    @Nullable private LivingEntity resolveAttackTarget(ServerLevel level) {
        if (attackTargetUuid == null) return null;
        Entity e = level.m_8791_(attackTargetUuid);
        return e instanceof LivingEntity living && living.m_6084_() ? living : null;
    }
    @Nullable private LivingEntity resolveWhipVictim(ServerLevel level) {
        if (whipVictimUuid == null) return null;
        Entity e = level.m_8791_(whipVictimUuid);
        return e instanceof LivingEntity living && living.m_6084_() ? living : null;
    }
    private Vec3 chipImpactPoint(ServerLevel level, int seed, int index, Vec3 center) {
        // A fixed seed makes the same seed and index always produce the same point. The long
        // constants keep the products from overflowing int. The radius falls between 2 and 12
        // blocks.
        Random random = new Random(seed * 19_260_817L + index * 71_191L);
        double angle = random.nextDouble() * Math.PI * 2.0;
        double radius = 2.0 + random.nextDouble() * 10.0;
        double x = center.f_82479_ + Math.cos(angle) * radius;
        double z = center.f_82481_ + Math.sin(angle) * radius;
        return new Vec3(x, groundY(level, x, z) + 0.03, z);
    }
    /**
     * This is the surface height of the block column, ignoring leaves.
     */
    private static double groundY(ServerLevel level, double x, double z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(x), Mth.m_14107_(z));
    }
    private void emitCombatSparkles(ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            // Red and black alternate per particle, and the pattern flips every four ticks.
            boolean useRed = ((f_19797_ >> 2) + i) % 2 == 0;
            double ox = (f_19796_.m_188500_() - 0.5) * 1.15;
            double oy = 0.35 + f_19796_.m_188500_() * 1.75;
            double oz = (f_19796_.m_188500_() - 0.5) * 0.72;
            level.m_8767_(new StarParticleOptions(useRed ? red() : black(), 0.085F + f_19796_.m_188501_() * 0.035F),
                    m_20185_() + ox, m_20186_() + oy, m_20189_() + oz, 1, 0.015, 0.025, 0.015, 0.0);
        }
    }
    private void burstAt(ServerLevel level, Vec3 point, int count, float scale) {
        for (int i = 0; i < count; i++) {
            level.m_8767_(new StarParticleOptions((i & 1) == 0 ? red() : black(), scale),
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.46, 0.46, 0.46, 0.11);
        }
    }

    public static void emitStarSigil(ServerLevel level, Vec3 point) {
        // A null level or point is ignored rather than thrown on.
        if (level == null || point == null) return;
        level.m_8767_(ModParticles.AVELATION_STAR_SIGIL.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private Vec3 visualPointInFront(double height, double distance) {
        // Only yaw is used, so the point stays level regardless of pitch.
        Vec3 forward = Vec3.m_82498_(0.0F, m_146908_()).m_82490_(distance);
        return m_20182_().m_82549_(forward).m_82520_(0.0, height, 0.0);
    }

    public static void emitSuitExplosion(ServerLevel level, Vec3 point) {
        if (level == null || point == null) return;
        level.m_8767_(ModParticles.AVELATION_SUIT_EXPLOSION.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }
    private boolean playVoice(SoundEvent sound, int cooldownTicks) {
        // A voice is refused while a cooldown runs, while another voice is queued, or off the
        // server. The caller can tell from the result.
        if (voiceCooldownTicks > 0 || queuedVoice != null || !(m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // 12 ticks are added on top of the requested cooldown before another voice may play.
        voiceCooldownTicks = cooldownTicks + 12;
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, 3.0F, 1.0F);
        return true;
    }
}

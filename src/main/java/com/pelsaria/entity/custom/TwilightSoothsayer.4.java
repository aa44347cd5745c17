/*
 * Builds and runs a fate-domain challenge around a stored origin (fateX, fateY, fateZ): it places
 * maze walls, pillars, a chandelier and a platform route as world blocks, then clears them by
 * scanning for the block types it owns. Nearby players, plus the killer and the last attacker, are
 * recorded as participants in fatePlayers, with their position, rotation and owned mobs. Each
 * participant is teleported to the start of the route and given six tarot cards placed at fixed
 * route points. Collecting a card sets a bit in the player's cardMask. When all six bits are set,
 * the player's run is completed and they are returned. Card spawning and collection only happen
 * while fateStage is 1, so the domain must be set up before cards matter.
 */
package com.pelsaria.entity.custom;
import com.pelsaria.block.ModBlocks;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.network.CatheryllaFateDistortionPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class TwilightSoothsayer extends Monster implements LunarMob {
    /**
     * Maps card index 0..5 to a route point index, so card 3 sits on route point 10; its length of
     * 6 matches the six-bit cardMask and the fixed 6 in the card loops.
     */
    private static final int[] FATE_CARD_ROUTE_INDICES = new int[]{2, 4, 7, 10, 13, 15};

    private boolean fateUltimateActive;
    private boolean fateAnySuccess;
    /**
     * Card spawning and card collection both refuse to act unless this is exactly 1.
     */
    private int fateStage;
    /**
     * Domain origin; every block offset below is added to its floored value, and the block layer
     * at floor(fateY) is offset 1 from baseY.
     */
    private double fateX;
    private double fateY;
    private double fateZ;
    /**
     * Passed unchanged to the anchor's initialize or initializeRelicSkull.
     */
    private int fateSeed;
    private boolean relicFateSkull;
    @Nullable
    private UUID fateAnchorUuid;
    /**
     * Keyed by player UUID; a second capture of the same player replaces the earlier state.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();
    private final ServerBossEvent fateBossEvent = new ServerBossEvent(Component.m_237110_("bossbar.pelsaria.change_your_fate", 60), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Walls are axis-aligned: equal x ends make a wall that runs along z, otherwise it runs along
     * x; equal ends on both axes give a single column because length and step are both 0.
     */
    private void placeFateMazeWall(ServerLevel level, int x0, int z0, int x1, int z1, int... doors) {
        boolean xWall = x0 == x1;
        int length = xWall ? Math.abs(z1 - z0) : Math.abs(x1 - x0);
        int step = xWall ? Integer.signum(z1 - z0) : Integer.signum(x1 - x0);
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= length; i++) {
            int x = xWall ? x0 : x0 + i * step;
            int z = xWall ? z0 + i * step : z0;
            int axial = xWall ? z : x;
            boolean door = false;
            // A door value opens a 3-block gap centred on it, so doors = {4} skips offsets 3, 4
            // and 5 along the wall's axis.
            for (int d : doors) {
                if (Math.abs(axial - d) <= 1) {
                    door = true;
                    break;
                }
            }
            if (door) {
                continue;
            }
            // Five layers, from floor(fateY) up; the bottom layer and every sixth column (i = 0,
            // 6, 12...) use the trim blocks, and the rest alternate by (i + y) & 1, since + binds
            // tighter than &, which gives a checkerboard.
            for (int y = 1; y <= 5; y++) {
                BlockState state = y == 1 || i % 6 == 0
                        ? (y == 1 ? Blocks.f_50723_ : Blocks.f_50080_).m_49966_()
                        : ((i + y & 1) == 0 ? Blocks.f_50210_ : Blocks.f_50211_).m_49966_();
                level.m_7731_(pos.m_122178_(Mth.m_14107_(this.fateX) + x, baseY + y, Mth.m_14107_(this.fateZ) + z),
                        state, 2);
            }
        }
    }

    /**
     * Stacks height blocks from floor(fateY) upward, switching block type on every fifth layer (5,
     * 10, ...).
     */
    private void placeFatePillar(ServerLevel level, int offX, int offZ, int height) {
        int x = Mth.m_14107_(this.fateX) + offX;
        int z = Mth.m_14107_(this.fateZ) + offZ;
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 1; y <= height; y++) {
            BlockState state = y % 5 == 0 ? Blocks.f_50723_.m_49966_()
                    : Blocks.f_50080_.m_49966_();
            level.m_7731_(pos.m_122178_(x, baseY + y, z), state, 2);
        }
    }

    /**
     * Builds an 11-wide bar along x at 18 above baseY, with different blocks at both ends and the
     * centre, a chain of blocks from 14 to 17 below the centre, and a lantern at 13 with its
     * LanternBlock property set true.
     */
    private void placeFateChandelier(ServerLevel level, int offZ) {
        int cx = Mth.m_14107_(this.fateX);
        int cz = Mth.m_14107_(this.fateZ) + offZ;
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -5; x <= 5; x++) {
            BlockState state = Math.abs(x) == 5 || x == 0
                    ? Blocks.f_50723_.m_49966_()
                    : Blocks.f_50080_.m_49966_();
            level.m_7731_(pos.m_122178_(cx + x, baseY + 18, cz), state, 2);
        }
        for (int y = 14; y <= 17; y++) {
            level.m_7731_(pos.m_122178_(cx, baseY + y, cz), Blocks.f_50184_.m_49966_(), 2);
        }
        level.m_7731_(pos.m_122178_(cx, baseY + 13, cz),
                Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true), 2);
    }

    /**
     * Walks each consecutive pair of route points, laying a 3x3 platform at every step between
     * them, then a landing on the later point, so the first point gets no landing of its own.
     */
    private void placeFateParkourRoute(ServerLevel level) {
        int baseY = Mth.m_14107_(this.fateY) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int originX = Mth.m_14107_(this.fateX);
        int originZ = Mth.m_14107_(this.fateZ);

        for (int i = 1; i < FATE_ROUTE.length; i++) {
            int[] a = FATE_ROUTE[i - 1];
            int[] b = FATE_ROUTE[i];
            // The step count is the larger of the x and z gaps (Chebyshev distance), so steps
            // along the longer axis are one block apart; y is interpolated but does not add steps.
            int span = Math.max(Math.abs(b[0] - a[0]), Math.abs(b[2] - a[2]));
            for (int step = 0; step <= span; step++) {
                double t = span == 0 ? 1.0D : (double) step / (double) span;
                // Adding 0.5 before flooring rounds to the nearest block. For a = (0,1,0) and b =
                // (4,3,2), span is 4 and step 2 gives t = 0.5, so x = 2, y = 2 and z = 1.
                int x = Mth.m_14107_(Mth.m_14139_(t, a[0], b[0]) + 0.5D);
                int z = Mth.m_14107_(Mth.m_14139_(t, a[2], b[2]) + 0.5D);
                int y = Mth.m_14107_(Mth.m_14139_(t, a[1], b[1]) + 0.5D);

                // Clear earlier domain blocks around the path so the jump stays open
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        // Only block types this class owns are removed, from 1 up to at least 13
                        // or 4 above the platform, so walls and the chandelier cannot block the
                        // jump while other terrain is kept.
                        for (int dy = 1; dy <= Math.max(13, y + 4); dy++) {
                            BlockPos clearPos = pos.m_122178_(originX + x + dx, baseY + dy, originZ + z + dz);
                            if (this.isFateOwnedBlock(level.m_8055_(clearPos))) {
                                level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 2);
                            }
                        }
                    }
                }

                // Centre and corners get their own blocks, and the four edge cells get
                // FATE_PLATFORM.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        boolean center = dx == 0 && dz == 0;
                        boolean corner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                        BlockState state = center
                                ? Blocks.f_50723_.m_49966_()
                                : corner
                                ? Blocks.f_50080_.m_49966_()
                                : ModBlocks.FATE_PLATFORM.get().m_49966_();
                        level.m_7731_(pos.m_122178_(originX + x + dx, baseY + y, originZ + z + dz), state, 2);
                    }
                }
            }

            this.placeFateRouteLanding(level, b[0], b[1], b[2]);
        }
    }

    /**
     * Unlike the path platforms, every non-centre cell, corners included, becomes FATE_PLATFORM,
     * so it overwrites the path's corner blocks at that point.
     */
    private void placeFateRouteLanding(ServerLevel level, int offX, int offY, int offZ) {
        int baseY = Mth.m_14107_(this.fateY) - 1;
        int cx = Mth.m_14107_(this.fateX) + offX;
        int cz = Mth.m_14107_(this.fateZ) + offZ;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockState state = dx == 0 && dz == 0
                        ? Blocks.f_50723_.m_49966_()
                        : ModBlocks.FATE_PLATFORM.get().m_49966_();
                level.m_7731_(pos.m_122178_(cx + dx, baseY + offY, cz + dz), state, 2);
            }
        }
    }

    private void clearFateDomainBlocks(ServerLevel level) {
        // A fateY of exactly 0 is treated as no origin recorded, and nothing is cleared.
        if (this.fateY == 0.0D) {
            return;
        }

        int originX = Mth.m_14107_(this.fateX);
        int originZ = Mth.m_14107_(this.fateZ);
        int baseY = Mth.m_14107_(this.fateY) - 1;
        // Ceil gives a radius of 22 (a 45x45 area) and a top of baseY + 45, scanned from baseY -
        // 2, so every structure above fits inside; only owned block types are removed.
        int radius = Mth.m_14165_(21.5D);
        int maxY = baseY + Mth.m_14165_(44.0D) + 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = baseY - 2; y <= maxY; y++) {
                    this.clearFateOwnedBlock(level, pos.m_122178_(originX + x, y, originZ + z));
                }
            }
        }
    }

    /**
     * Defines which block types the domain counts as its own; clearing relies on this list, so any
     * block type added to the builders must also be added here or it will stay in the world.
     */
    private boolean isFateOwnedBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50080_)
                || state.m_60713_(Blocks.f_50723_)
                || state.m_60713_(Blocks.f_50210_)
                || state.m_60713_(Blocks.f_50211_)
                || state.m_60713_(Blocks.f_50184_)
                || state.m_60713_(Blocks.f_50682_)
                || state.m_60713_(ModBlocks.FATE_PLATFORM.get());
    }

    private void clearFateOwnedBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (this.isFateOwnedBlock(state)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Participants must be alive and neither spectators nor creative players; a Set removes
     * duplicates when the killer or last attacker is also in the 34x18x34 box.
     */
    private void captureFateParticipants(ServerLevel level, DamageSource source, boolean enterImmediately) {
        Set<ServerPlayer> participants = new HashSet<>();
        AABB box = this.m_20191_().m_82377_(34.0D, 18.0D, 34.0D);
        participants.addAll(level.m_6443_(ServerPlayer.class, box, player ->
                player.m_6084_() && !player.m_5833_() && !player.m_7500_()));

        Player killer = null;
        if (source != null && source.m_7639_() instanceof Player player) {
            killer = player;
        } else if (source != null && source.m_7639_() instanceof Mob mob) {
            killer = LunarTaming.getOwner(mob);
        }
        if (killer instanceof ServerPlayer sp && sp.m_9236_() == level && sp.m_6084_()
                && !sp.m_5833_() && !sp.m_7500_()) {
            participants.add(sp);
        }

        if (this.m_21188_() instanceof ServerPlayer last && last.m_9236_() == level && last.m_6084_()
                && !last.m_5833_() && !last.m_7500_()) {
            participants.add(last);
        }

        int group = 0;
        for (ServerPlayer player : participants) {
            FatePlayerState state = new FatePlayerState(player.m_20148_(), player.m_20182_(),
                    player.m_146908_(), player.m_146909_());
            state.allies.addAll(this.findFateAllies(level, player));
            this.fatePlayers.put(player.m_20148_(), state);
            // The return backup is written before any teleport, so it holds the pre-domain
            // position stored in state.
            this.writeFateReturnBackup(player, state);
            this.fateBossEvent.m_6543_(player);

            // Without immediate entry, players are only registered and sent the distortion packet;
            // no teleport and no cards happen, and group is not advanced.
            if (!enterImmediately) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new CatheryllaFateDistortionPacket());
                continue;
            }

            // group counts only players who actually enter, so the first enters at the route start
            // and later ones spiral out from it.
            Vec3 start = this.fateRoutePosition(0).m_82549_(this.participantStartOffset(group++));
            player.m_6021_(start.f_82479_, start.f_82480_ + 0.12D, start.f_82481_);
            // Velocity and fall distance are reset so the teleport does not carry motion or build
            // into fall damage.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            this.sendFateTitle(player, Component.m_237113_("CHANGE YOUR FATE."),
                    Component.m_237113_("Collect all the tarots of fate!"), 70);
            level.m_6263_(null, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(),
                    ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.PLAYERS, 0.62F, 1.18F);
            this.moveFateAlliesToDomain(level, state, start);
            this.ensureFateCardsFor(level, state);
        }
    }

    /**
     * Collects mobs in a 44x24x44 box that LunarTaming says belong to this player, excluding the
     * soothsayer itself; only UUIDs are kept, and they are looked up again later.
     */
    private List<UUID> findFateAllies(ServerLevel level, ServerPlayer player) {
        List<UUID> result = new ArrayList<>();
        AABB box = this.m_20191_().m_82377_(44.0D, 24.0D, 44.0D);
        for (Mob mob : level.m_6443_(Mob.class, box, entity ->
                entity != this && LunarTaming.belongsToOwner(player.m_20148_(), entity))) {
            result.add(mob.m_20148_());
        }
        return result;
    }

    private Vec3 participantStartOffset(int index) {
        // Index 0 stays on the route start; later radii grow by 0.22 up to a cap of 2.0, for
        // example 0.87 at index 1 and 2.0 from index 7 on.
        if (index <= 0) {
            return Vec3.f_82478_;
        }
        // Golden-angle spiral keeps participants from overlapping
        double angle = index * 2.399963229728653D;
        double radius = Math.min(2.0D, 0.65D + index * 0.22D);
        return new Vec3(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }

    private void moveFateAlliesToDomain(ServerLevel level, FatePlayerState state, Vec3 playerPos) {
        int index = 0;
        // Allies that are not found or are dead are skipped without using up a spiral slot; the
        // rest are placed on a 1.4-block ring and have their target cleared so they arrive idle.
        for (UUID allyId : state.allies) {
            Entity entity = level.m_8791_(allyId);
            if (entity instanceof Mob mob && mob.m_6084_()) {
                double angle = index++ * 2.399963229728653D;
                Vec3 offset = new Vec3(Math.cos(angle) * 1.4D, 0.0D, Math.sin(angle) * 1.4D);
                mob.m_6021_(playerPos.f_82479_ + offset.f_82479_, playerPos.f_82480_ + 0.12D,
                        playerPos.f_82481_ + offset.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                mob.f_19789_ = 0.0F;
                mob.m_6710_(null);
            }
        }
    }

    private void spawnFateDomainAnchor(ServerLevel level) {
        // Returns early while the tracked anchor still exists and is alive, so repeated calls do
        // not stack anchors.
        if (this.fateAnchorUuid != null) {
            Entity existing = level.m_8791_(this.fateAnchorUuid);
            if (existing instanceof FateDomainAnchor && existing.m_6084_()) {
                return;
            }
        }

        FateDomainAnchor anchor = ModEntities.FATE_DOMAIN_ANCHOR.get().m_20615_(level);
        if (anchor == null) {
            return;
        }
        anchor.m_7678_(this.fateX, this.fateY, this.fateZ, 0.0F, 0.0F);
        if (this.relicFateSkull) {
            anchor.initializeRelicSkull(this, this.fateSeed);
        } else {
            anchor.initialize(this, this.fateSeed);
        }
        // The UUID is updated only when the anchor was added, so after a failed add the next call
        // checks the old UUID and tries again.
        if (level.m_7967_(anchor)) {
            this.fateAnchorUuid = anchor.m_20148_();
        }
    }

    /**
     * Safe to call more than once: existing cards for this player inside the domain box, grown by
     * 5, are found first, and only cards neither collected nor present are spawned.
     */
    private void ensureFateCardsFor(ServerLevel level, FatePlayerState state) {
        if (state.success || this.fateStage != 1) {
            return;
        }

        boolean[] present = new boolean[6];
        AABB box = this.fateDomainAabb(5.0D);
        for (FateTarotCard card : level.m_6443_(FateTarotCard.class, box, entity ->
                entity.belongsTo(this) && state.playerUuid.equals(entity.getPlayerUuid()))) {
            int index = card.getCardIndex();
            if (index >= 0 && index < present.length) {
                present[index] = true;
            }
        }

        for (int index = 0; index < 6; index++) {
            // For cardMask 0b000101, cards 0 and 2 are collected and skipped, and the other four
            // are spawned unless already found.
            if ((state.cardMask & 1 << index) != 0 || present[index]) {
                continue;
            }
            // Cards float 0.78 above their route point, looked up through FATE_CARD_ROUTE_INDICES.
            Vec3 pos = this.fateRoutePosition(FATE_CARD_ROUTE_INDICES[index]).m_82520_(0.0D, 0.78D, 0.0D);
            FateTarotCard card = ModEntities.FATE_TAROT_CARD.get().m_20615_(level);
            if (card == null) {
                continue;
            }
            card.initialize(this.m_20148_(), state.playerUuid, index);
            card.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
            level.m_7967_(card);
        }
    }

    /**
     * Returns false without side effects when the domain is not active, not at stage 1, the index
     * is outside 0..5, the player is not a participant or is already finished, or the card was
     * already taken; true means the bit was newly set.
     */
    public boolean collectFateTarotCard(ServerPlayer player, int cardIndex) {
        if (!this.fateUltimateActive || this.fateStage != 1
                || cardIndex < 0 || cardIndex >= 6) {
            return false;
        }

        FatePlayerState state = this.fatePlayers.get(player.m_20148_());
        if (state == null || state.success) {
            return false;
        }

        int bit = 1 << cardIndex;
        if ((state.cardMask & bit) != 0) {
            return false;
        }

        state.cardMask |= bit;
        // The collected card's route point becomes the player's checkpoint, so later cards move
        // the checkpoint further along the route.
        state.checkpointRouteIndex = FATE_CARD_ROUTE_INDICES[cardIndex];
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.ARCANA_DOT_TICK.get(), SoundSource.PLAYERS, 0.92F, 1.35F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.SOOTHSAYER_MIRROR_SFX.get(), SoundSource.PLAYERS, 0.48F, 1.42F);
            for (int i = 0; i < 18; i++) {
                level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 0.27F),
                        player.m_20185_(), player.m_20227_(0.55D), player.m_20189_(), 1,
                        0.38D, 0.62D, 0.38D, 0.10D);

            }
        }

        // Only the low six bits are counted. A mask of 0b011111 plus card 5 becomes 0b111111, a
        // count of 6, which completes the run.
        int count = Integer.bitCount(state.cardMask & 0x3F);
        player.m_5661_(Component.m_237110_("message.pelsaria.fate_progress", count, 6), true);
        if (count >= 6) {
            this.completeFateForPlayer(player, state);
        }
        return true;
    }

    /**
     * The success check makes completion happen only once per player, even if it is reached twice.
     */
    private void completeFateForPlayer(ServerPlayer player, FatePlayerState state) {
        if (!(this.m_9236_() instanceof ServerLevel level) || state.success) {
            return;
        }

        state.success = true;
        this.fateAnySuccess = true;

        AABB box = this.fateDomainAabb(5.0D);
        // The player's cards still in the world are discarded so they cannot be picked up after
        // completion.
        for (FateTarotCard card : level.m_6443_(FateTarotCard.class, box, entity ->
                entity.belongsTo(this) && state.playerUuid.equals(entity.getPlayerUuid()))) {
            card.m_146870_();
        }

        level.m_6263_(null, player.m_20185_(), player.m_20227_(0.5D), player.m_20189_(),
                ModSounds.ARCANA_BURST.get(), SoundSource.PLAYERS, 0.9F, 1.28F);
        level.m_6263_(null, player.m_20185_(), player.m_20227_(0.5D), player.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.1F, 1.45F);
        level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(),
                2, 0.0D, 0.0D, 0.0D, 0.0D);
        for (int i = 0; i < 42; i++) {
            level.m_8767_(new StarParticleOptions(this.getLunarTier().starColor(level.f_46441_), 0.38F),
                    player.m_20185_(), player.m_20227_(0.55D), player.m_20189_(),
                    1, 0.65D, 0.95D, 0.65D, 0.18D);

        }

        // Draws 24 particles from the player's upper body to 31 above the origin, growing from
        // 0.18 to 0.28 in size along the way.
        Vec3 cutStart = new Vec3(player.m_20185_(), player.m_20227_(0.82D), player.m_20189_());
        Vec3 cutEnd = new Vec3(this.fateX, this.fateY + 31.0D, this.fateZ);
        for (int i = 1; i <= 24; i++) {
            double t = i / 24.0D;
            Vec3 pos = cutStart.m_165921_(cutEnd, t);
            level.m_8767_(new StarParticleOptions(
                            this.getLunarTier().starColor(level.f_46441_), 0.18F + (float) t * 0.10F),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.012D);
        }

        player.m_5661_(Component.m_237115_("message.pelsaria.fate_cut"), false);
        this.sendFateTitle(player, Component.m_237113_("You changed your fate!"), Component.m_237119_(), 54);
        // The player is returned first and then removed from the boss bar, so the bar stays
        // visible until the return has happened.
        this.returnFateParticipant(level, player, state);
        this.fateBossEvent.m_6539_(player);
    }
}

/*
 * Checks client registration through a booted host. Every mod entity type must get a renderer from
 * the dispatcher and be drawn in one frame. Each mod particle spawned on the server level must
 * yield exactly one client particle of its provider's class, and all of them must later expire.
 * Menus opened on the server must reach their client screens, and the lmdebug_edit client command
 * must accept and reject its argument as shown.
 */
package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelsaria.block.ModBlocks;
import com.pelsaria.client.particle.AuraGlowParticle;
import com.pelsaria.client.particle.AuroraCrystalFragmentParticle;
import com.pelsaria.client.particle.AuroraExplosionParticle;
import com.pelsaria.client.particle.AuroraFlameParticle;
import com.pelsaria.client.particle.AvelationStarSigilParticle;
import com.pelsaria.client.particle.AvelationSuitExplosionParticle;
import com.pelsaria.client.particle.BrightAuraRingParticle;
import com.pelsaria.client.particle.CrystalNebulaBurstParticle;
import com.pelsaria.client.particle.GlassShardParticle;
import com.pelsaria.client.particle.NebulaBurstParticle;
import com.pelsaria.client.particle.StarParticle;
import com.pelsaria.client.particle.TomorrowsWishFlowerParticle;
import com.pelsaria.client.particle.VampireBloodDropParticle;
import com.pelsaria.client.screen.AstrologyTableScreen;
import com.pelsaria.client.screen.StarbornUpgradeScreen;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.particle.BrightGlowParticleOptions;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.Particle;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ClientModEvents: renderers, particle providers, menu screens; the client command. */
class ClientRegistrationTest {

    @Test
    void everyEntityTypeHasARendererThatDraws() {
        Host host = Host.boot(true);
        List<Entity> shown = new ArrayList<>();
        int i = 0;
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            // Only types in the pelsaria namespace are shown.
            if (!"pelsaria".equals(BuiltInRegistries.f_256780_.m_7981_(type).m_135827_())) continue;
            Entity e = type.m_20615_(host.clientLevel);
            assertNotNull(e, type.toString());
            // Types are laid out ten per row, 3 blocks apart; e.g. i = 13 gives x = -15 + 3*3 = -6
            // and z = 6 + 1*3 = 9.
            e.m_6034_(-15 + (i % 10) * 3, 64, 6 + (i / 10) * 3);
            i++;
            // Each type must have a renderer before it is added to the client level.
            assertNotNull(host.minecraft.m_91290_().m_114382_(e), "no renderer for " + type);
            host.clientLevel.m_7967_(e);
            shown.add(e);
        }
        // 70 mod entity types must have been placed.
        assertEquals(70, shown.size());
        // one frame draws every entity in view through its renderer
        host.minecraft.hostRenderFrame(0.5F);
    }

    @Test
    void modParticlesSpawnedOnTheClientBecomeTheirParticleAndTick() {
        Host host = Host.boot(true);
        // Insertion order is kept so each spawn is checked in turn; equal keys would collapse,
        // which the size check of 18 rules out.
        Map<ParticleOptions, Class<? extends Particle>> expected = new LinkedHashMap<>();
        expected.put(new StarParticleOptions(new Vector3f(1F, 0.5F, 1F), 0.3F), StarParticle.class);
        expected.put(new GlowParticleOptions(new Vector3f(0.5F, 1F, 1F), 1.2F), AuraGlowParticle.class);
        expected.put(new BrightGlowParticleOptions(1.1F), BrightAuraRingParticle.class);
        expected.put(ModParticles.GLASS_SHARD.get(), GlassShardParticle.class);
        expected.put(ModParticles.AURORA_CRYSTAL_FRAGMENT.get(), AuroraCrystalFragmentParticle.class);
        expected.put(ModParticles.VAMPIRE_BLOOD_DROP.get(), VampireBloodDropParticle.class);
        expected.put(ModParticles.AURORA_FLAME.get(), AuroraFlameParticle.class);
        expected.put(ModParticles.NEBULA_BURST.get(), NebulaBurstParticle.class);
        expected.put(ModParticles.CRYSTAL_NEBULA_BURST.get(), CrystalNebulaBurstParticle.class);
        expected.put(ModParticles.AURORA_EXPLOSION.get(), AuroraExplosionParticle.class);
        expected.put(ModParticles.TOMORROWS_WISH_FLOWER.get(), TomorrowsWishFlowerParticle.class);
        expected.put(ModParticles.AVELATION_STAR_SIGIL.get(), AvelationStarSigilParticle.class);
        expected.put(ModParticles.AVELATION_SUIT_EXPLOSION.get(), AvelationSuitExplosionParticle.class);
        // the card suits borrow the flower's provider
        expected.put(ModParticles.AVELATION_HEART.get(), TomorrowsWishFlowerParticle.class);
        expected.put(ModParticles.AVELATION_DIAMOND.get(), TomorrowsWishFlowerParticle.class);
        expected.put(ModParticles.AVELATION_CLUB.get(), TomorrowsWishFlowerParticle.class);
        expected.put(ModParticles.AVELATION_SPADE.get(), TomorrowsWishFlowerParticle.class);
        expected.put(ModParticles.AVELATION_SMILE.get(), TomorrowsWishFlowerParticle.class);
        assertEquals(18, expected.size());

        // The engine's particle list is read live: it must grow by one for each spawn and shrink
        // as particles expire.
        List<Particle> live = host.minecraft.f_91061_.hostParticles();
        for (Map.Entry<ParticleOptions, Class<? extends Particle>> e : expected.entrySet()) {
            int before = live.size();
            host.level.m_8767_(e.getKey(), 2.0, 65.0, 2.0, 0, 0.0, 0.05, 0.0, 1.0);
            assertEquals(before + 1, live.size(), "no particle for " + e.getKey().m_6012_());
            // assertSame on the class means a subclass of the expected particle fails; the new
            // particle is read at index before.
            assertSame(e.getValue(), live.get(before).getClass(), e.getKey().m_6012_().toString());
        }
        host.tick(1);
        // One tick later all 18 particles must still be alive.
        assertEquals(18, live.size());
        // every one ages out within its lifetime
        host.tick(90);
        // After 90 more ticks the list must be empty.
        assertTrue(live.isEmpty(), () -> "still alive: " + live);
    }

    @Test
    void menusOpenedOnTheServerOpenTheirScreens() {
        Host host = Host.boot(true);
        AbstractBorn born = (AbstractBorn) ModEntities.LUNARBORN.get().m_20615_(host.level);
        born.m_6034_(1.5, 64, 2.5);
        host.level.m_7967_(born);
        // The server-side Lunarborn is tamed to the player, and one tick lets the client learn of
        // it before the interaction.
        LunarTaming.tame(born, host.player);
        host.tick(1);
        host.player.hostSetShiftKeyDown(true);
        host.player.hostInteract(born, InteractionHand.MAIN_HAND);
        StarbornUpgradeScreen upgrades = assertInstanceOf(StarbornUpgradeScreen.class, host.minecraft.f_91080_);
        // The screen's menu must carry a client-level Born with the server entity's id, so the
        // menu's reference resolves on the client.
        AbstractBorn clientBorn = upgrades.m_6262_().getBorn();
        assertNotNull(clientBorn);
        assertTrue(clientBorn.m_9236_().f_46443_);
        assertEquals(born.m_19879_(), clientBorn.m_19879_());

        // Shift is released before the table click, and the block is placed with flag 3.
        host.player.hostSetShiftKeyDown(false);
        BlockPos table = new BlockPos(3, 64, 0);
        host.level.m_7731_(table, ModBlocks.ASTROLOGY_TABLE.get().m_49966_(), 3);
        host.player.hostUseItemOn(InteractionHand.MAIN_HAND, table, Direction.UP);
        assertInstanceOf(AstrologyTableScreen.class, host.minecraft.f_91080_);
    }

    @Test
    void lmdebugEditIsAClientCommandAndRejectsANegativeSequence() throws CommandSyntaxException {
        Host host = Host.boot(true);
        // "lmdebug_edit sound 0" must run as a client command and return 1.
        assertEquals(1, host.clientCommands.execute("lmdebug_edit sound 0", new CommandSourceStack()));
        // the screen opens on the next client tick; no trace was printed, so the hook is unknown
        host.tick(1);
        // After one tick the player's hostMessages must include "no longer available".
        assertTrue(host.minecraft.f_91074_.hostMessages.stream().anyMatch(m -> m.contains("no longer available")),
                host.minecraft.f_91074_.hostMessages::toString);
        // A sequence of -1 must be rejected with CommandSyntaxException.
        assertThrows(CommandSyntaxException.class,
                () -> host.clientCommands.execute("lmdebug_edit particle -1", new CommandSourceStack()));
    }
}

/*
 * Checks traits shared by lunar mobs and each creature's special behaviour. Each test spawns mobs
 * into one Host, ticks it, and inspects client particles, JOINED, SOUNDS and health. The tick
 * counts are exact: each wait marks the point at which a burst, volley or drop is asserted to have
 * appeared. The creative helper sets two flags of the player's m_150110_() to the same value,
 * which lets the Witch Cat test switch between a creative and a normal player.
 */
package com.pelsaria.entity;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.custom.GalaxySquid;
import com.pelsaria.entity.custom.LunarCow;
import com.pelsaria.entity.custom.LunarCreeper;
import com.pelsaria.entity.custom.StellarBlaze;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.item.ModItems;
import com.pelsaria.client.particle.StarParticle;
import com.pelsaria.sound.ModSounds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 28-30: shared lunar-mob traits, creature specials, the Witch Cat. */
class LunarCreaturesTest {
    private final Host host = boot();

    private void creative(boolean on) {
        host.player.m_150110_().f_35937_ = on;
        host.player.m_150110_().f_35934_ = on;
    }

    @Test
    void lunarMobsSummonWithStarsShrugOffFireAndHum() {
        // Idle stars are drawn on the client, only near a player.
        StellarBlaze far = spawn(host.level, ModEntities.STELLAR_BLAZE.get(), 60, 66, 0);
        // At x 60 the blaze shows no StarParticle. Moved to x -4, near the player, it shows
        // particles within 3 ticks.
        host.tick(3);
        assertFalse(host.minecraft.f_91061_.hostParticles().stream().anyMatch(p -> p instanceof StarParticle));
        far.m_6021_(-4, 66, 0);
        host.tick(3);
        assertTrue(host.minecraft.f_91061_.hostParticles().stream().anyMatch(p -> p instanceof StarParticle));

        // The cow goes through m_6518_ with MobSpawnType.NATURAL before m_7967_ adds it to the
        // level. That path must produce exactly one CosmicBeam and one summon sound.
        LunarCow cow = ModEntities.LUNAR_COW.get().m_20615_(host.level);
        cow.m_7678_(3, 64, 0, 0, 0);
        cow.m_6518_(host.level, host.level.m_6436_(cow.m_20183_()), MobSpawnType.NATURAL, null, null);
        host.level.m_7967_(cow);
        host.tick(2);
        // The summon plays once: one beam, one summon sound.
        assertEquals(1, joined(CosmicBeam.class));
        // The summon sound comes from LunarTier.LUNAR and is matched by identity.
        assertEquals(1, SOUNDS.stream().filter(s -> s == LunarTier.LUNAR.getSummonSound()).count());

        // Calling m_8032_ directly must record COSMIC_AMBIENT.
        cow.m_8032_();
        assertTrue(SOUNDS.contains(ModSounds.COSMIC_AMBIENT.get()));

        // Fire goes out at once and fire damage is ignored; a vanilla zombie is burnt.
        cow.m_20254_(5);
        // Given 5 through m_20254_, the cow reads 0 from m_20094_ one tick later. The cow rejects
        // the fireball source, returning false and keeping full health. A vanilla zombie accepts
        // the same source, so the immunity belongs to the lunar mob alone.
        host.tick(1);
        assertEquals(0, cow.m_20094_());
        SmallFireball fireball = EntityType.f_20527_.m_20615_(host.level);
        assertFalse(cow.m_6469_(cow.m_269291_().m_269299_(fireball, host.player), 4.0F));
        assertEquals(cow.m_21233_(), cow.m_21223_());
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 6, 64, 6);
        assertTrue(zombie.m_6469_(zombie.m_269291_().m_269299_(fireball, host.player), 4.0F));
    }

    @Test
    void lunarCreeperStarBurstsInsteadOfExploding() {
        // The neighbouring cow stands 2 blocks from the creeper and must keep full health after
        // the burst.
        LunarCow neighbour = spawn(host.level, ModEntities.LUNAR_COW.get(), 0.5, 64, 2);
        LunarCreeper creeper = spawn(host.level, ModEntities.LUNAR_CREEPER.get(), 2.5, 64, 0.5);
        creeper.m_6710_(host.player);
        host.tick(1);
        // One tick after targeting, the player drops from the default 20 to 12, so the burst costs
        // 8.
        assertEquals(12.0F, host.player.m_21223_(), 1.0E-4);
        assertEquals(neighbour.m_21233_(), neighbour.m_21223_());
        assertTrue(SOUNDS.contains(ModSounds.PROJECTILE_EXPLODE.get()));
        // Fuse held back, 140-tick cooldown before the next burst.
        host.tick(120);
        // At tick 121 the creeper is still present and no second burst has landed. By tick 146
        // health is 4, another 8-point burst, consistent with a 140-tick cooldown after the first
        // burst at tick 1.
        assertTrue(creeper.m_6084_());
        assertEquals(12.0F, host.player.m_21223_(), 1.0E-4);
        host.tick(25);
        assertEquals(4.0F, host.player.m_21223_(), 1.0E-4);
    }

    @Test
    void stellarBlazeFiresStarBoltVolleysAndItsFireballsBecomeStarBolts() {
        StellarBlaze blaze = spawn(host.level, ModEntities.STELLAR_BLAZE.get(), 10.5, 64, 0.5);
        blaze.m_6710_(host.player);
        // No StarBolt exists at tick 60. Three appear by tick 62, and a second volley of three
        // makes six by tick 68.
        host.tick(60);
        assertEquals(0, joined(StarBolt.class));
        host.tick(2);
        assertEquals(3, joined(StarBolt.class));
        host.tick(6);
        assertEquals(6, joined(StarBolt.class));

        // A SmallFireball owned by the blaze is refused by m_7967_. A StarBolt owned by the blaze
        // becomes the last JOINED entry in its place.
        SmallFireball fireball = EntityType.f_20527_.m_20615_(host.level);
        fireball.m_5602_(blaze);
        fireball.m_6034_(10.5, 65, 0.5);
        assertFalse(host.level.m_7967_(fireball));
        assertTrue(JOINED.get(JOINED.size() - 1) instanceof StarBolt bolt && bolt.m_19749_() == blaze);
    }

    @Test
    void galaxySquidsHoverOffTheGround() {
        // Spawned at y 64, the squid must be above 65.8 after 40 ticks, and the failure message
        // prints its height.
        GalaxySquid squid = spawn(host.level, ModEntities.GALAXY_SQUID.get(), 5.5, 64, 5.5);
        host.tick(40);
        assertTrue(squid.m_20186_() > 65.8, "rises off the ground: " + squid.m_20186_());
    }

    @Test
    void wildWitchCatHuntsPlayersWithShardsThenPotionVolleys() {
        // With both creative flags on, the cat has no target after 20 ticks. With them off, within
        // 80 ticks it targets the player and has fired at least one StarShard. After 80 more ticks
        // exactly four ThrownPotion entries exist.
        creative(true);
        WitchCat cat = spawn(host.level, ModEntities.WITCH_CAT.get(), 6.5, 66, 0.5);
        host.tick(20);
        assertNull(cat.m_5448_(), "a creative player is not hunted");

        creative(false);
        host.tick(80);
        assertSame(host.player, cat.m_5448_());
        assertTrue(JOINED.stream().anyMatch(e -> e instanceof StarShard s && s.m_19749_() == cat));
        host.tick(80);
        assertEquals(4, joined(ThrownPotion.class));
    }

    @Test
    void tamedWitchCatLeavesWiccanEssence() {
        WitchCat cat = spawn(host.level, ModEntities.WITCH_CAT.get(), 3.5, 66, 0.5);
        assertTrue(LunarTaming.tameWithStaff(cat, host.player, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())));
        // WiccanEssenceTime is set to 20 through a save-and-load round trip. After 19 ticks there
        // is no item; on the 20th a Wiccan Essence ItemEntity appears, so the timer drops one per
        // tick and pays out when it runs out.
        CompoundTag tag = cat.m_20240_(new CompoundTag());
        tag.m_128405_("WiccanEssenceTime", 20);
        cat.m_20258_(tag);
        host.tick(19);
        assertEquals(0, joined(ItemEntity.class));
        host.tick(1);
        assertTrue(JOINED.stream().anyMatch(e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(ModItems.WICCAN_ESSENCE.get())));
    }
}

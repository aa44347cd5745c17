/*
 * Drives Born pets through a booted Host. Each test spawns creatures with TestWorld.spawn,
 * advances the host by exact tick counts and checks what has built up in JOINED and SOUNDS, plus
 * health values. Three helpers do the shared setup: pet tames a Born to the host player, sets it
 * staying and hands it upgrades; shardsOf counts star shards by owner; killWith passes 1000.0F to
 * the victim with a source built from the killer. Most assertions are pinned to a specific tick,
 * so the waits below are part of what is tested.
 */
package com.pelsaria.entity;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Celestialborn;
import com.pelsaria.entity.custom.Galaxyborn;
import com.pelsaria.entity.custom.Lunarborn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.ModItems;
import com.pelsaria.item.SiphonageItem;
import com.pelsaria.sound.ModSounds;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 32-36: Born combat, Born as boss guards, Starborn upgrades, Siphonage, Bountiful Moon. */
class BornTest {
    /**
     * JUnit builds a new test instance for each test method by default, so every test gets its own
     * Host from boot().
     */
    private final Host host = boot();

    /**
     * Spawns at y 66 and tames with the plain Lunar Wand, asserting success so a failed tame stops
     * the test here. It then sets the pet staying and calls giveUpgrade once per item, in the
     * order given. Passing no items leaves a pet with no upgrades.
     */
    private <T extends AbstractBorn> T pet(EntityType<T> type, double x, double z, net.minecraft.world.item.Item... upgrades) {
        T born = spawn(host.level, type, x, 66, z);
        assertTrue(LunarTaming.tameWithStaff(born, host.player, new ItemStack(ModItems.LUNAR_WAND.get())));
        LunarTaming.setStaying(born, true);
        for (net.minecraft.world.item.Item upgrade : upgrades) born.giveUpgrade(new ItemStack(upgrade));
        return born;
    }

    /**
     * Counts StarShard entries of JOINED whose m_19749_() is the given owner, compared by
     * identity. Entries of any other type are skipped.
     */
    private long shardsOf(Entity owner) {
        return JOINED.stream().filter(e -> e instanceof StarShard s && s.m_19749_() == owner).count();
    }

    /**
     * A Player killer takes the m_269075_ source branch. Any other killer is cast to LivingEntity,
     * so passing a non-living Entity throws ClassCastException.
     */
    private void killWith(Entity killer, Zombie victim) {
        victim.m_6469_(killer instanceof Player player ? victim.m_269291_().m_269075_(player)
                : victim.m_269291_().m_269333_((LivingEntity) killer), 1000.0F);
    }

    @Test
    void bornSpinsAndFiresOneShardPerStar() {
        // One zombie is the shared target. Each Born spawns exactly 6 blocks from it: the
        // Lunarborn along z, the Celestialborn along x and the Galaxyborn on the far side along x.
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 6.5, 64, 6.5);
        zombie.m_21557_(true);
        Lunarborn lunar = spawn(host.level, ModEntities.LUNARBORN.get(), 6.5, 66, 0.5);
        Celestialborn celestial = spawn(host.level, ModEntities.CELESTIALBORN.get(), 0.5, 66, 6.5);
        Galaxyborn comet = spawn(host.level, ModEntities.GALAXYBORN.get(), 12.5, 66, 6.5);
        // Only the Galaxyborn gets the Comet Engine, which gives it the earlier timing named in
        // the message below.
        comet.giveUpgrade(new ItemStack(ModItems.COMET_ENGINE.get()));
        lunar.m_6710_(zombie);
        celestial.m_6710_(zombie);
        comet.m_6710_(zombie);
        // Timeline traced by the asserts: after 8 ticks nothing has fired. At tick 9 the comet's
        // two shards appear. At tick 10 the Lunarborn is spinning but has not fired. At tick 11
        // its single shard and the Celestialborn's four appear. Two ticks sooner than 11 gives the
        // comet's 9.
        host.tick(8);
        assertEquals(0, shardsOf(comet));
        host.tick(1);
        assertEquals(2, shardsOf(comet), "the Comet Engine fires two ticks sooner");
        host.tick(1);
        assertTrue(lunar.getSpinTicks() > 0);
        assertEquals(0, shardsOf(lunar));
        host.tick(1);
        assertEquals(1, shardsOf(lunar));
        assertEquals(4, shardsOf(celestial));
        // Forty more ticks give the shards time to cover the 6 blocks to the zombie.
        host.tick(40);
        assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the shards hit the target");
    }

    @Test
    void pryzeneGuardsCopyItsTargetRefuseTamingAndCreditKillsToIt() {
        // Sets the same m_150110_() field that LunarCreaturesTest's creative helper toggles,
        // before the Pryzene spawns.
        host.player.m_150110_().f_35934_ = true;
        Pryzene pryzene = spawn(host.level, ModEntities.PRYZENE.get(), 4.5, 64, 0.5);
        // A guard's kill is credited to its summoner (a kill voice line), and the guard lives
        // only as long as it was given.
        Lunarborn shortLived = spawn(host.level, ModEntities.LUNARBORN.get(), -3.5, 66, 0.5);
        // Lifetime 5, a null second argument, and the Pryzene's m_20148_() as the summoner the
        // kill is credited to. The two tick checks below show removal comes between tick 4 and
        // tick 5.
        shortLived.markAsGuard(5, null, pryzene.m_20148_());
        killWith(shortLived, spawn(host.level, EntityType.f_20501_, -5.5, 64, 0.5));
        // Either of two kill voice lines is accepted.
        assertTrue(SOUNDS.contains(ModSounds.PRYZENE_VOICE_KILL1.get()) || SOUNDS.contains(ModSounds.PRYZENE_VOICE_KILL5.get()));
        host.tick(4);
        assertFalse(shortLived.m_213877_());
        host.tick(1);
        assertTrue(shortLived.m_213877_());

        // Forces ability 4 on the player. After 40 ticks exactly two Celestialborn guards must be
        // within 8 of the Pryzene's box; the isGuard filter keeps ordinary Borns out of the count.
        pryzene.debugForceAbility(4, host.player);
        host.tick(40);
        List<Celestialborn> guards = host.level.m_6443_(Celestialborn.class, pryzene.m_20191_().m_82400_(8), AbstractBorn::isGuard);
        assertEquals(2, guards.size());
        Celestialborn guard = guards.get(0);
        // A guard starts on its summoner's target. A later m_6710_ with another zombie is ignored.
        assertSame(host.player, guard.m_5448_());
        guard.m_6710_(spawn(host.level, EntityType.f_20501_, 8.5, 64, 8.5));
        assertSame(host.player, guard.m_5448_(), "a guard takes only its summoner's target");

        // The enchanted staff, which does tame a Witch Cat in PetTest, is still refused for a
        // guard, and the last chat line carries the refusal key.
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get()));
        host.player.hostInteract(guard, InteractionHand.MAIN_HAND);
        assertFalse(LunarTaming.isTamed(guard));
        List<String> messages = host.minecraft.f_91074_.hostMessages;
        assertTrue(messages.get(messages.size() - 1).contains("item.pelsaria.lunar_wand.refuses"));
    }

    @Test
    void cosmicHeartAndLightBlessing() {
        // With both upgrades, max health reads 30 after one tick. Health set to 10 then reads 11
        // after 20 more ticks.
        Lunarborn born = pet(ModEntities.LUNARBORN.get(), 3.5, 0.5, ModItems.COSMIC_HEART.get(), ModItems.LIGHT_BLESSING.get());
        host.tick(1);
        assertEquals(30.0F, born.m_21233_());
        born.m_21153_(10.0F);
        host.tick(20);
        assertEquals(11.0F, born.m_21223_());

        // Round-trips the pet through its save tag to set LightBlessingCooldown to 1, so the
        // blessing comes due within the next two ticks.
        CompoundTag tag = born.m_20240_(new CompoundTag());
        tag.m_128405_("LightBlessingCooldown", 1);
        born.m_20258_(tag);
        host.tick(2);
        assertTrue(host.player.f_36080_ > 0.0F, "1-3 XP for the owner");
    }

    @Test
    void mendingAegisAndStarShepardCareForTheOwnerSide() {
        // The first pet has no upgrades; the second carries all three care upgrades. The effects
        // are then checked on the first pet and on the player, not on the upgraded pet.
        Lunarborn other = pet(ModEntities.LUNARBORN.get(), -3.5, 0.5);
        pet(ModEntities.LUNARBORN.get(), 3.5, 0.5, ModItems.ASTRAL_MENDING.get(), ModItems.ORBITING_AEGIS.get(), ModItems.STAR_SHEPARD.get());
        // Sets the Star Shepard's next-time value in the player's persistent data to 1, so it is
        // expected to act within the 20 ticks.
        host.player.getPersistentData().m_128356_("PelsaRiaStarShepardNext", 1L);
        host.tick(20);
        assertTrue(other.m_21023_(MobEffects.f_19605_));
        assertTrue(host.player.m_21023_(MobEffects.f_19617_));
        // Both pets were tamed by the pet helper, so the single untamed AbstractBorn in JOINED
        // must have been added during the 20 ticks.
        assertEquals(1, JOINED.stream().filter(e -> e instanceof AbstractBorn b && !LunarTaming.isTamed(b)).count());
    }

    @Test
    void siphonageGrowsWithKillsUpToFifty() {
        // Worked numbers: one kill sets the kill count to 1 and max health to 11, and health set
        // to 8 ends at 10.
        Lunarborn born = pet(ModEntities.LUNARBORN.get(), 3.5, 0.5, ModItems.SIPHONAGE.get());
        born.m_21153_(8.0F);
        killWith(born, spawn(host.level, EntityType.f_20501_, 5.5, 64, 0.5));
        ItemStack siphonage = born.getUpgradeStack(ModItems.SIPHONAGE.get());
        assertEquals(1, SiphonageItem.getKills(siphonage));
        assertEquals(11.0F, born.m_21233_());
        assertEquals(10.0F, born.m_21223_());

        // Jumping to 49 kills, two more kills stop the count at 50. Max health of 60 matches the
        // one-per-kill step from 11 at one kill, and health ends full. The owner goes from 10 to
        // 14, which is two heals of 2 each, as the message states; 2 is 10% of the player's
        // default max of 20.
        SiphonageItem.setKills(siphonage, 49);
        host.player.m_21153_(10.0F);
        killWith(born, spawn(host.level, EntityType.f_20501_, 5.5, 64, 0.5));
        killWith(born, spawn(host.level, EntityType.f_20501_, 5.5, 64, 0.5));
        assertEquals(50, SiphonageItem.getKills(siphonage));
        assertEquals(60.0F, born.m_21233_());
        assertEquals(60.0F, born.m_21223_());
        assertEquals(14.0F, host.player.m_21223_(), 1.0E-4, "the owner is healed 10% twice");

        // A guard's kill grows nothing.
        Lunarborn guard = pet(ModEntities.LUNARBORN.get(), 3.5, 3.5, ModItems.SIPHONAGE.get());
        // This is the one-argument markAsGuard form. The guard's Siphonage stays at 0 kills.
        guard.markAsGuard(0);
        killWith(guard, spawn(host.level, EntityType.f_20501_, 5.5, 64, 3.5));
        assertEquals(0, SiphonageItem.getKills(guard.getUpgradeStack(ModItems.SIPHONAGE.get())));
    }

    @Test
    void bountifulMoonRewardsTheOwnersKillsNearTheBorn() {
        // The first pet has no upgrade, and five player kills near it produce no ItemEntity at
        // all. So any item in the second round comes from the upgrade.
        pet(ModEntities.LUNARBORN.get(), 3.5, 0.5);
        for (int i = 0; i < 5; i++) killWith(host.player, spawn(host.level, EntityType.f_20501_, 5.5, 64, 0.5));
        assertEquals(0, JOINED.stream().filter(e -> e instanceof ItemEntity).count());

        // A Bountiful Moon III pet now stands 2 blocks from the first one. JOINED is not cleared,
        // but the first round added no items, so every item counted here comes from these five
        // kills.
        pet(ModEntities.LUNARBORN.get(), 3.5, 2.5, ModItems.BOUNTIFUL_MOON_III.get());
        for (int i = 0; i < 5; i++) killWith(host.player, spawn(host.level, EntityType.f_20501_, 5.5, 64, 0.5));
        assertTrue(JOINED.stream().filter(e -> e instanceof ItemEntity).count() >= 4);
    }
}

/*
 * Checks the Star Net, its enchanted form, the Starborn Soul and the Celestial Heartseed, each on
 * a fresh ItemWorld. A test spawns mobs into the host level, puts the item in the main hand
 * through ItemWorld.hold, triggers it with the host's interact or use-on-block calls, then checks
 * entity removal, stack counts, the stack's NBT and the chat messages received. Refusals are
 * matched by the translation key in the last or second-to-last message, so the order of the
 * interactions within a test matters.
 */
package com.pelsaria.item;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.PetVitality;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.LunarCow;
import com.pelsaria.entity.custom.Pryzene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 5-7: Star Net capture and release, Starborn Soul, Celestial Heartseed. */
class PetItemsTest {
    /**
     * JUnit makes a new test instance for each test method by default, so every test gets its own
     * ItemWorld and freshly booted host.
     */
    private final ItemWorld w = new ItemWorld();
    private final Host host = w.host;

    @Test
    void starNetCapturesMobAndReleasesItOnABlock() {
        LunarCow cow = spawn(w.host.level, ModEntities.LUNAR_COW.get(), 3, 64, 0);
        cow.m_21153_(4.0F);
        ItemStack net = w.hold(ModItems.STAR_NET.get());
        // Capturing is expected to remove the cow and store it under CapturedEntity on the stack
        // without a UUID entry, which is why the released cow's UUID differs further down.
        host.player.hostInteract(cow, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertTrue(cow.m_213877_());
        assertTrue(StarNetItem.isFull(net));
        assertFalse(net.m_41783_().m_128469_("CapturedEntity").m_128441_("UUID"));

        // The release lands on top of the clicked block at (5, 63, 7): the asserted 5.5 and 64.0
        // are the block's x plus half and the y one above it.
        host.player.hostUseItemOn(InteractionHand.MAIN_HAND, new BlockPos(5, 63, 7), Direction.UP);
        LunarCow released = w.live(LunarCow.class).get(0);
        // The 4.0 passed to m_21153_ before capture is what m_21223_ reads back, so the stored
        // state survives the round trip.
        assertEquals(4.0F, released.m_21223_());
        assertEquals(5.5, released.m_20185_());
        assertEquals(64.0, released.m_20186_());
        assertNotEquals(cow.m_20148_(), released.m_20148_());
        assertFalse(StarNetItem.isFull(net));
    }

    @Test
    void starNetRefusesHostilesBossesSecondCapturesAndBlockedReleases() {
        Entity creeper = spawn(w.host.level, ModEntities.LUNAR_CREEPER.get(), 3, 64, 0);
        ItemStack net = w.hold(ModItems.STAR_NET.get());
        host.player.hostInteract(creeper, InteractionHand.MAIN_HAND);
        assertFalse(creeper.m_213877_());
        assertFalse(StarNetItem.isFull(net));

        Pryzene pryzene = spawn(w.host.level, ModEntities.PRYZENE.get(), -4, 64, 0);
        // hold replaces the main-hand stack, so from here on only the enchanted net is in play.
        ItemStack enchanted = w.hold(ModItems.ENCHANTED_STAR_NET.get());
        host.player.hostInteract(pryzene, InteractionHand.MAIN_HAND);
        assertFalse(pryzene.m_213877_(), "an untamed boss stays out of the net");
        host.player.hostInteract(creeper, InteractionHand.MAIN_HAND);
        assertTrue(creeper.m_213877_(), "the enchanted net takes hostiles");
        // The enchanted net already holds the creeper at this point, which is what makes the cow
        // the second-capture case.
        LunarCow cow = spawn(w.host.level, ModEntities.LUNAR_COW.get(), 0, 64, 3);
        host.player.hostInteract(cow, InteractionHand.MAIN_HAND);
        assertFalse(cow.m_213877_(), "a full net refuses a second capture");

        // A one-block gap under a low ceiling has no room for the released creeper.
        host.level.m_7731_(new BlockPos(8, 65, 8), Blocks.f_50069_.m_49966_(), 3);
        // The mob would land at y 64, under the stone placed just above, so the release must fail:
        // the net stays full, no creeper appears and the player gets the no_room key.
        host.player.hostUseItemOn(InteractionHand.MAIN_HAND, new BlockPos(8, 63, 8), Direction.UP);
        host.tick(1);
        assertTrue(StarNetItem.isFull(enchanted));
        assertTrue(w.live(com.pelsaria.entity.custom.LunarCreeper.class).isEmpty());
        assertTrue(w.messages().stream().anyMatch(m -> m.contains("star_net.no_room")));

        Pryzene pet = w.tamedBoss(ModEntities.PRYZENE.get(), "PryzeneWeakenedTicks", 6);
        // A fresh enchanted net is needed because the one held before still carries the creeper
        // and would refuse any capture.
        w.hold(ModItems.ENCHANTED_STAR_NET.get());
        host.player.hostInteract(pet, InteractionHand.MAIN_HAND);
        assertTrue(pet.m_213877_(), "a tamed boss fits the enchanted net");
    }

    @Test
    void starbornSoulAddsAStarToTheOwnersBorn() {
        AbstractBorn born = spawn(w.host.level, ModEntities.LUNARBORN.get(), 2, 64, 0);
        assertTrue(LunarTaming.tame(born, host.player));
        float before = born.m_21233_();
        ItemStack soul = w.hold(ModItems.STARBORN_SOUL.get());
        // Both soul tests set sneaking before interacting, the state in which the soul is applied
        // to a born.
        host.player.hostSetShiftKeyDown(true);
        host.player.hostInteract(born, InteractionHand.MAIN_HAND);
        // A freshly spawned Lunarborn starts at one star, so one soul takes it to two and raises
        // m_21233_ by 5.0; the stack held a single soul and ends empty.
        assertEquals(2, born.getStarCount());
        assertEquals(before + 5.0F, born.m_21233_());
        assertTrue(soul.m_41619_());
    }

    @Test
    void starbornSoulRefusesAnotherOwnersBornAndAMaxedOne() {
        AbstractBorn wild = spawn(w.host.level, ModEntities.LUNARBORN.get(), 2, 64, 0);
        // The Celestialborn is tamed by the player, so its refusal comes from being at the star
        // cap, not from ownership.
        AbstractBorn maxed = spawn(w.host.level, ModEntities.CELESTIALBORN.get(), -2, 64, 0);
        LunarTaming.tame(maxed, host.player);
        ItemStack soul = w.hold(ModItems.STARBORN_SOUL.get());
        host.player.hostSetShiftKeyDown(true);
        host.player.hostInteract(wild, InteractionHand.MAIN_HAND);
        host.player.hostInteract(maxed, InteractionHand.MAIN_HAND);
        assertEquals(1, wild.getStarCount());
        // The one soul must survive both refusals.
        assertEquals(1, soul.m_41613_());
        // The wild born was tried first, so its message is second to last and the maxed one's is
        // last.
        assertTrue(w.messages().get(w.messages().size() - 2).contains("starborn_soul.not_yours"));
        assertTrue(w.messages().get(w.messages().size() - 1).contains("starborn_soul.maxed"));
    }

    @Test
    void heartseedAddsFiveMaxHealthThatSurvivesASave() {
        LunarCow cow = spawn(w.host.level, ModEntities.LUNAR_COW.get(), 2, 64, 0);
        LunarTaming.tame(cow, host.player);
        float before = cow.m_21233_();
        ItemStack seeds = w.hold(ModItems.CELESTIAL_HEARTSEED.get());
        // Three seeds let the test see that one use takes exactly one, leaving two.
        seeds.m_41764_(3);
        host.player.hostInteract(cow, InteractionHand.MAIN_HAND);
        // The bonus raises both the maximum and the current value by 5.0, so the pet is filled up
        // to its new cap.
        assertEquals(before + 5.0F, cow.m_21233_());
        assertEquals(before + 5.0F, cow.m_21223_());
        assertEquals(2, seeds.m_41613_());

        // Round trip through a save: write into a new tag and load it into a cow made from the
        // entity type. The current value above the old cap only survives if the bonus is restored
        // before health is read back.
        CompoundTag saved = new CompoundTag();
        cow.m_20240_(saved);
        LunarCow loaded = ModEntities.LUNAR_COW.get().m_20615_(host.level);
        loaded.m_20258_(saved);
        assertEquals(before + 5.0F, loaded.m_21233_());
        assertEquals(before + 5.0F, loaded.m_21223_(), "health is loaded after the bonus is back");
        // PetVitality keeps the bonus as its own number, read back from the loaded cow as 5.0.
        assertEquals(5.0, PetVitality.getBonus(loaded));
    }

    @Test
    void heartseedRefusesWildAndForeignPets() {
        LunarCow wild = spawn(w.host.level, ModEntities.LUNAR_COW.get(), 2, 64, 0);
        LunarCow foreign = spawn(w.host.level, ModEntities.LUNAR_COW.get(), -2, 64, 0);
        // The foreign cow is marked tamed with a random owner UUID, unlike the player's; the wild
        // cow is not tamed at all.
        LunarTaming.setOwnerUUID(foreign, java.util.UUID.randomUUID());
        LunarTaming.setTamed(foreign, true);
        ItemStack seeds = w.hold(ModItems.CELESTIAL_HEARTSEED.get());
        float max = wild.m_21233_();
        host.player.hostInteract(wild, InteractionHand.MAIN_HAND);
        host.player.hostInteract(foreign, InteractionHand.MAIN_HAND);
        assertEquals(max, wild.m_21233_());
        assertEquals(max, foreign.m_21233_());
        // A single seed must survive both refusals; wild is refused second to last and foreign
        // last, matching the order of the interactions.
        assertEquals(1, seeds.m_41613_());
        assertTrue(w.messages().get(w.messages().size() - 2).contains("celestial_heartseed.not_tamed"));
        assertTrue(w.messages().get(w.messages().size() - 1).contains("celestial_heartseed.not_yours"));
    }
}

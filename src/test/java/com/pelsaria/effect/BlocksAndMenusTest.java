/*
 * Tests three pieces of block and menu content, and each test boots its own host. The Astrology
 * Table test places the table and opens it by use. It checks the potion list, moves essence in by
 * quick-move, pages the choice on the screen and takes the result, then closes with Escape and
 * checks the refund. The Starborn test tames a Lunarborn, opens its upgrade menu by a sneaking
 * interaction, checks which items the slots accept, and checks that the upgrades are saved. The
 * last test measures the light of placed decorative blocks and checks that the fate platform has
 * no item and survives a break attempt.
 */
package com.pelsaria.effect;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.client.screen.AstrologyTableScreen;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Lunarborn;
import com.pelsaria.item.ModItems;
import com.pelsaria.menu.AstrologyTableMenu;
import com.pelsaria.menu.StarbornUpgradeMenu;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Jobs 23 (Astrology Table), 24 (Starborn Upgrade menu), 25 (decorative blocks). */
class BlocksAndMenusTest {
    /**
     * Returns the potion's registry path without the namespace, such as strong_swiftness, so the
     * lists below can compare plain names.
     */
    static String id(Potion potion) {
        return BuiltInRegistries.f_256980_.m_7981_(potion).m_135815_();
    }

    @Test
    void astrologyTableTradesOneEssenceForTheChosenStrongestPotion() {
        Host host = Host.boot(true);
        ServerPlayer player = host.player;
        BlockPos table = new BlockPos(1, 64, 0);
        // Flag 3 is the usual block-set flag that updates neighbours and sends the change to
        // clients.
        host.level.m_7731_(table, ModBlocks.ASTROLOGY_TABLE.get().m_49966_(), 3);
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.WICCAN_ESSENCE.get(), 2));
        // Potion item in hotbar slot 1. It is used below to show that the menu won't take it.
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42589_));

        // Using the top face of the table opens the server menu and, through the host, the client
        // screen.
        player.hostUseItemOn(InteractionHand.MAIN_HAND, table, Direction.UP);
        AstrologyTableMenu menu = assertInstanceOf(AstrologyTableMenu.class, player.f_36096_);
        AstrologyTableScreen screen = assertInstanceOf(AstrologyTableScreen.class, host.minecraft.f_91080_);

        List<Potion> potions = menu.availablePotions();
        List<String> ids = potions.stream().map(BlocksAndMenusTest::id).toList();
        // Sixteen potions, each in its strongest form. The strong or long variant replaces the
        // plain one, and mundane is left out.
        assertEquals(16, ids.size(), ids.toString());
        assertTrue(ids.containsAll(List.of("strong_swiftness", "long_night_vision", "strong_turtle_master", "strong_harming", "luck")), ids.toString());
        assertFalse(ids.contains("swiftness") || ids.contains("long_swiftness") || ids.contains("mundane"), ids.toString());

        // Hotbar 0 is menu slot 29, so slot 30 is hotbar 1. Quick-moving the bottle from there
        // moves nothing and returns the empty stack.
        assertSame(ItemStack.f_41583_, menu.m_7648_(player, 29 + 1), "a plain bottle does not go in");
        menu.m_7648_(player, 29);  // hotbar 0: the essence moves into the input
        // Both essences move in, and result slot 1 at once shows the first listed potion.
        assertEquals(2, menu.f_38839_.get(0).m_7993_().m_41613_());
        assertSame(potions.get(0), PotionUtils.m_43579_(menu.f_38839_.get(1).m_7993_()));

        // Widget 1 is the next-choice button. Two presses move the choice from index 0 to index 2.
        Button next = (Button) screen.m_6702_().get(1);
        next.m_5691_();
        next.m_5691_();
        assertSame(potions.get(2), PotionUtils.m_43579_(menu.f_38839_.get(1).m_7993_()));
        assertEquals(menu.selectedPotionName().getString(), screen.m_6262_().selectedPotionName().getString(), "the screen names the server's choice");
        // The server menu accepts button id 0 and refuses id 7. After id 0 the expected potion is
        // index 1, so the choice has moved back by one.
        assertTrue(menu.m_6366_(player, 0));
        assertFalse(menu.m_6366_(player, 7));
        Potion chosen = potions.get(1);

        menu.m_7648_(player, 1);  // take the result
        assertEquals(1, menu.f_38839_.get(0).m_7993_().m_41613_(), "the trade costs one essence");
        boolean got = false;
        // Scans all 36 main inventory slots, because the test does not fix where the taken potion
        // lands.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            got |= stack.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(stack) == chosen;
        }
        assertTrue(got, "the chosen potion is in the inventory");

        // Escape on the client screen closes the menu on the server too. The essence left in the
        // input goes back to hotbar slot 0, leaving 1 there.
        screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(player.f_36096_, "Escape closes the server menu");
        assertTrue(menu.f_38839_.get(0).m_7993_().m_41619_(), "closing hands the essence back");
        assertEquals(1, player.m_150109_().m_8020_(0).m_41613_());
    }

    @Test
    void starbornUpgradeMenuTakesOnlyTaggedUpgradesAndOneBountifulMoon() {
        Host host = Host.boot(true);
        ServerPlayer player = host.player;
        Lunarborn born = spawn(host.level, ModEntities.LUNARBORN.get(), 2, 64, 0);
        host.tick(1);

        // With shift held, the first interaction opens nothing because the Born is untamed. After
        // taming, the same interaction opens the menu.
        player.hostSetShiftKeyDown(true);
        player.hostInteract(born, InteractionHand.MAIN_HAND);
        assertFalse(player.f_36096_ instanceof StarbornUpgradeMenu, "an untamed Born opens nothing");
        LunarTaming.tame(born, player);
        player.hostInteract(born, InteractionHand.MAIN_HAND);
        StarbornUpgradeMenu menu = assertInstanceOf(StarbornUpgradeMenu.class, player.f_36096_);
        assertSame(born, menu.getBorn());
        // The client builds its own menu, which has to find the same Born from the entity id sent
        // with it.
        StarbornUpgradeMenu client = assertInstanceOf(StarbornUpgradeMenu.class, host.minecraft.f_91074_.f_36096_);
        assertEquals(born.m_19879_(), client.getBorn().m_19879_(), "the client menu finds the Born by id");

        player.m_150109_().m_6836_(0, new ItemStack(ModItems.WICCAN_ESSENCE.get()));
        player.m_150109_().m_6836_(1, new ItemStack(ModItems.BOUNTIFUL_MOON_I.get()));
        player.m_150109_().m_6836_(2, new ItemStack(ModItems.BOUNTIFUL_MOON_III.get()));
        player.m_150109_().m_6836_(3, new ItemStack(ModItems.COSMIC_HEART.get(), 2));
        // In this menu hotbar 0 is slot 30, not 29 as in the table menu, so this moves all four
        // hotbar stacks.
        for (int hotbar = 0; hotbar < 4; hotbar++) menu.m_7648_(player, 30 + hotbar);

        assertEquals(1, player.m_150109_().m_8020_(0).m_41613_(), "untagged items stay out");
        assertEquals(1, player.m_150109_().m_8020_(2).m_41613_(), "a second Bountiful Moon stays out");
        assertTrue(born.getUpgradeContainer().m_8020_(0).m_150930_(ModItems.BOUNTIFUL_MOON_I.get()));
        assertTrue(born.getUpgradeContainer().m_8020_(1).m_150930_(ModItems.COSMIC_HEART.get()));
        // The two Cosmic Hearts split one per slot across slots 1 and 2, which makes three
        // upgrades in all.
        assertEquals(1, born.getUpgradeContainer().m_8020_(2).m_41613_(), "upgrades sit one to a slot");

        CompoundTag saved = new CompoundTag();
        born.m_7380_(saved);
        // Tag type 10 asks for a list of compound tags, one for each filled upgrade slot.
        assertEquals(3, saved.m_128437_("Upgrades", 10).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void decorativeBlocksGlowAndTheFatePlatformStays() {
        Host host = Host.boot(true);
        ServerPlayer player = host.player;
        host.level.m_8615_(18000L);  // night: the open sky gives 4
        // Each block goes 40 blocks further east, so one block's light cannot reach the next.
        int x = 0;
        for (Object[] c : new Object[][]{{ModItems.RADIANT_AURORA_GLASS, 12}, {ModItems.CELESTIAL_PILLAR_CORE, 15},
                {ModItems.GALAXY_JAR, 13}, {ModItems.NEBULA_JAR, 11}, {ModItems.STAR_JAR, 8}}) {
            x += 40;
            BlockPos ground = new BlockPos(x, 63, 0);
            // The item goes into the selected hotbar slot so that the main-hand use places it.
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, new ItemStack(((RegistryObject<Item>) c[0]).get()));
            player.hostUseItemOn(InteractionHand.MAIN_HAND, ground, Direction.UP);
            // The light at the placed block equals its glow, such as 12 for the aurora glass,
            // which is above the sky's 4.
            assertEquals((int) c[1], host.level.m_46803_(ground.m_7494_()), c[0].toString());
            assertTrue(player.hostDestroyBlock(ground.m_7494_()));
            // Once the block is broken, only the night sky's 4 is left.
            assertEquals(4, host.level.m_46803_(ground.m_7494_()));
        }

        Block platform = ModBlocks.FATE_PLATFORM.get();
        assertSame(Items.f_41852_, platform.m_5456_(), "the fate platform has no item");
        assertFalse(BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation("pelsaria", "fate_platform")));
        BlockPos pos = new BlockPos(0, 70, 8);
        host.level.m_7731_(pos, platform.m_49966_(), 3);
        // The player's break attempt fails, the block stays, and its light reads 5, one above the
        // night sky's 4.
        assertFalse(player.hostDestroyBlock(pos));
        assertSame(platform, host.level.m_8055_(pos).m_60734_());
        assertEquals(5, host.level.m_46803_(pos));
    }
}

/*
 * Checks the names, rarities and tooltip lines of upgrade, relic and material items, with each
 * line's colour checked. tooltip calls the item's m_7373_ on a client level from a booted Host
 * with an empty TooltipFlag and returns the lines it collects. assertColour compares the text's
 * style with an empty style given only the expected colour. The comparison is done through their
 * string forms, with the text itself as the failure message.
 */
package com.pelsaria.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 18: hovering the upgrade, relic and material items shows coloured names and tooltips. */
class ItemTooltipTest {
    private final Host host = Host.boot(true);

    private List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The anonymous TooltipFlag overrides nothing, so items see the interface's defaults.
        stack.m_41720_().m_7373_(stack, host.clientLevel, lines, new TooltipFlag() { });
        return lines;
    }

    private static void assertColour(ChatFormatting expected, Component text) {
        // Only the colour may differ from the empty style. Any other formatting on the text fails
        // the match.
        assertEquals(Style.f_131099_.m_131140_(expected).toString(), text.m_7383_().toString(), text.getString());
    }

    @Test
    void upgradeItemsColourTheirNameAndTooltipByCategory() {
        ItemStack blessing = new ItemStack(ModItems.LIGHT_BLESSING.get());
        assertEquals("item.pelsaria.starborn_upgrade_light_blessing", blessing.m_41786_().getString());
        assertColour(ChatFormatting.BLUE, blessing.m_41786_());
        List<Component> lines = tooltip(blessing);
        // The upgrade shows exactly one tooltip line, its own tooltip key, coloured the same blue
        // as its name.
        assertEquals(List.of("item.pelsaria.starborn_upgrade_light_blessing.tooltip"), lines.stream().map(Component::getString).toList());
        assertColour(ChatFormatting.BLUE, lines.get(0));
        // Siphonage is an upgrade too, but its name is red rather than blue.
        assertColour(ChatFormatting.RED, new ItemStack(ModItems.SIPHONAGE.get()).m_41786_());
    }

    @Test
    void siphonageTooltipShowsTheKillCountAndTheChargeOnlyAtFifty() {
        ItemStack siphonage = new ItemStack(ModItems.SIPHONAGE.get());
        siphonage.m_41784_().m_128405_(SiphonageItem.TAG_KILLS, 12);
        List<Component> lines = tooltip(siphonage);
        // At 12 kills the tooltip has two lines, with a grey kill count second.
        assertEquals(2, lines.size());
        assertEquals("item.pelsaria.starborn_upgrade_siphonage.kills", lines.get(1).getString());
        assertColour(ChatFormatting.GRAY, lines.get(1));
        siphonage.m_41784_().m_128405_(SiphonageItem.TAG_KILLS, 75);
        lines = tooltip(siphonage);
        // At 75 kills a third, red charged line appears and the kill line turns gold. These two
        // counts are the only ones checked.
        assertEquals(3, lines.size());
        assertColour(ChatFormatting.GOLD, lines.get(1));
        assertEquals("item.pelsaria.starborn_upgrade_siphonage.charged", lines.get(2).getString());
        assertColour(ChatFormatting.RED, lines.get(2));
    }

    @Test
    void relicTooltipsListTheirLinesInColour() {
        List<Component> earrings = tooltip(new ItemStack(ModItems.ETERNAL_EARRINGS.get()));
        assertEquals(3, earrings.size());
        assertColour(ChatFormatting.LIGHT_PURPLE, earrings.get(0));
        assertColour(ChatFormatting.GRAY, earrings.get(2));
        List<Component> garb = tooltip(new ItemStack(ModItems.JESTERS_GARB.get()));
        // The first line of these relics is plain text rather than a key, and Jester's Garb
        // colours it gold.
        assertEquals("Curios: Inscription slot.", garb.get(0).getString());
        assertColour(ChatFormatting.GOLD, garb.get(0));
        assertEquals(4, garb.size());
        List<Component> loom = tooltip(new ItemStack(ModItems.LOOM_OF_FATES_CAPRICE.get()));
        assertEquals("Curios: Inscription slot.", loom.get(0).getString());
        // Loom of Fate's Caprice shares that first line, and its second line is dark aqua.
        assertColour(ChatFormatting.DARK_AQUA, loom.get(1));
        List<Component> bow = tooltip(new ItemStack(ModItems.PRYZENE_BOW.get()));
        // The bow's third line is its numbered key 3, in dark purple.
        assertEquals("tooltip.pelsaria.pryzene_bow.3", bow.get(2).getString());
        assertColour(ChatFormatting.DARK_PURPLE, bow.get(2));
    }

    @Test
    void materialsShowTheirRarityColourAndNoTooltip() {
        assertRarity(Rarity.UNCOMMON, ModItems.COSMIC_RESIN::get, "cosmic_resin");
        assertRarity(Rarity.RARE, ModItems.WICKED_BLOOD::get, "wicked_blood");
        assertRarity(Rarity.RARE, ModItems.WICCAN_ESSENCE::get, "wiccan_essence");
        assertRarity(Rarity.EPIC, ModItems.CELESTIAL_AMBROSIA::get, "celestial_ambrosia");
        assertRarity(Rarity.EPIC, ModItems.TWILIGHT_SHADE::get, "twilight_shade");
        assertRarity(Rarity.EPIC, ModItems.TAROT_CARD::get, "tarot_card");
        assertRarity(Rarity.EPIC, ModItems.FINAL_JOKE::get, "final_joke");
        assertRarity(Rarity.EPIC, ModItems.CHAOS_ENERGY::get, "chaos_energy");
    }

    /**
     * The Supplier is resolved only inside the helper, and name serves as both the key suffix and
     * the failure message.
     */
    private void assertRarity(Rarity rarity, Supplier<Item> item, String name) {
        ItemStack stack = new ItemStack(item.get());
        assertEquals(rarity, stack.m_41720_().m_41460_(stack), name);
        assertEquals("item.pelsaria." + name, stack.m_41786_().getString());
        // Materials give no tooltip lines, only the rarity-coloured name.
        assertTrue(tooltip(stack).isEmpty(), name);
    }
}

/*
 * Tests relics worn in the Curios relic slot against zombie melee hits on a booted host. wear puts
 * a relic in slot 0 of the relic slot type. all collects the level's entities of one type. hit
 * makes a zombie strike after clearing the victim's hurt cooldown, so hits made back to back all
 * land. Each test checks the relic's effect on the first hit that triggers it, and where the relic
 * has a cooldown, that an immediate second hit adds nothing.
 */
package com.pelsaria.effect;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.avelation.JesterDecoy;
import com.pelsaria.item.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs 20-22 and 56: relics worn in a Curios slot. */
class CurioRelicsTest {
    static void wear(LivingEntity entity, Item item) {
        // Expects the entity to have a Curios inventory and puts the item in slot 0 of its relic
        // slots.
        CuriosApi.getCuriosInventory(entity).orElse(null).hostSetStack("relic", 0, new ItemStack(item));
    }

    static <T extends Entity> List<T> all(ServerLevel level, Class<T> type) {
        return level.hostEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The attacker's own melee hit, with the victim's hurt cooldown cleared. */
    static void hit(Zombie attacker, LivingEntity victim) {
        // Without zeroing this timer, a repeat hit within the hurt window would be ignored.
        victim.f_19802_ = 0;
        attacker.m_7327_(victim);
    }

    @Test
    void eternalEarringsRainElevenArrowsOnTheAttackerThenCoolDown() {
        Host host = Host.boot(true);
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 4, 64, 0);
        hit(zombie, host.player);
        assertEquals(0, all(host.level, AuroraArrow.class).size(), "no earrings worn, no rain");

        wear(host.player, ModItems.ETERNAL_EARRINGS.get());
        hit(zombie, host.player);
        List<AuroraArrow> arrows = all(host.level, AuroraArrow.class);
        // Each of the eleven arrows is owned by the wearer and starts more than 7 blocks above the
        // zombie.
        assertEquals(11, arrows.size());
        for (AuroraArrow arrow : arrows) {
            assertSame(host.player, arrow.m_19749_());
            assertTrue(arrow.m_20186_() > zombie.m_20186_() + 7, "arrows fall from above the attacker");
        }
        hit(zombie, host.player);
        // The second hit comes at once, inside the cooldown, so no new arrows appear.
        assertEquals(11, all(host.level, AuroraArrow.class).size(), "160-tick cooldown");
    }

    @Test
    void jestersGarbSpawnsTwoDecoysAndTheFirstDrawsTheAttacker() {
        Host host = Host.boot(true);
        wear(host.player, ModItems.JESTERS_GARB.get());
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 4, 64, 0);
        // The zombie targets the player first, so its switch to a decoy shows up in its target.
        zombie.m_6710_(host.player);
        hit(zombie, host.player);

        List<JesterDecoy> decoys = all(host.level, JesterDecoy.class);
        assertEquals(2, decoys.size());
        assertSame(decoys.get(0), zombie.m_5448_(), "the first decoy takes the aggro");
        for (JesterDecoy decoy : decoys) {
            assertEquals(host.player.m_20148_(), decoy.getOwnerUuid());
            // Each decoy takes the player's 20 max health, which is above the floor of 12.
            assertEquals(20.0F, decoy.m_21233_(), "as much health as the player, at least 12");
            // Each decoy stands 1.35 blocks from the player, measured on the horizontal plane.
            assertEquals(1.35, Math.hypot(decoy.m_20185_() - host.player.m_20185_(), decoy.m_20189_() - host.player.m_20189_()), 1e-6);
        }
        hit(zombie, host.player);
        assertEquals(2, all(host.level, JesterDecoy.class).size(), "200-tick cooldown");
    }

    @Test
    void loomOfFatesCapriceStacksRelicArcanaThatBurstsAtFive() {
        Host host = Host.boot(true);
        Zombie plain = spawn(host.level, EntityType.f_20501_, 3, 64, 3);
        Zombie wearer = spawn(host.level, EntityType.f_20501_, 3, 64, -3);
        wear(wearer, ModItems.LOOM_OF_FATES_CAPRICE.get());
        Cow victim = spawn(host.level, EntityType.f_20557_, 3, 64, 0);
        // The cow gets 100 health so that the hits and the burst can be measured without killing
        // it.
        victim.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        victim.m_21153_(100.0F);

        hit(plain, victim);
        assertEquals(0, ArcanaManager.getStacks(victim), "no Loom, no Arcana");
        hit(wearer, victim);
        assertEquals(1, ArcanaManager.getStacks(victim));
        // The effect's amplifier is the stack count minus one: 1 stack shows as 0, and 5 as 4.
        assertEquals(0, victim.m_21124_(ModEffects.LOOM_OF_FATES_CAPRICE.get()).m_19564_());
        for (int i = 0; i < 4; i++) hit(wearer, victim);
        assertEquals(5, ArcanaManager.getStacks(victim));
        assertEquals(4, victim.m_21124_(ModEffects.LOOM_OF_FATES_CAPRICE.get()).m_19564_());

        float armed = victim.m_21223_();
        hit(wearer, victim);
        // At five stacks the Arcana is armed. This hit still deals the zombie's 3 damage but adds
        // no stack.
        assertEquals(armed, victim.m_21223_() + 3.0F, 1e-4, "hits still land, but add nothing while armed");
        armed = victim.m_21223_();
        host.tick(ArcanaManager.DETONATION_WARNING_TICKS);
        // After the warning delay the burst deals 16 and clears the stacks and both effects.
        assertEquals(armed - 16.0F, victim.m_21223_(), 1e-4, "the relic burst deals 2 x 8");
        assertEquals(0, ArcanaManager.getStacks(victim));
        assertFalse(victim.m_21023_(ModEffects.ARCANA.get()) || victim.m_21023_(ModEffects.LOOM_OF_FATES_CAPRICE.get()));
    }
}

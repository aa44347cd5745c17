/*
 * Covers taming with the two lunar staffs, the owner's click cycle, the goals lunar mobs receive
 * on joining, loyalty between pets and owner, and how pet state is saved and mirrored to the
 * client level. Interaction goes through click, which puts an item in the player's main hand (or
 * an empty stack for null) and calls hostInteract. Results are read from LunarTaming flags and
 * from translation keys in the client player's hostMessages.
 */
package com.pelsaria.entity;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.pelsaria.entity.custom.LunarCat;
import com.pelsaria.entity.custom.LunarCow;
import com.pelsaria.entity.custom.Lunarborn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.item.ModItems;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 37-41: staff taming, the pet command cycle, pet goals, loyalty, pet state sync and saves. */
class PetTest {
    private Host host;

    @BeforeEach
    void boot() {
        // Boots with Host.boot(true), unlike the no-argument boot() used by the other test
        // classes.
        host = Host.boot(true);
    }

    /**
     * Replaces whatever the main hand held, so each click depends only on the item passed in.
     */
    private void click(ServerPlayer player, Mob mob, Item held) {
        player.m_8061_(EquipmentSlot.MAINHAND, held == null ? ItemStack.f_41583_ : new ItemStack(held));
        player.hostInteract(mob, InteractionHand.MAIN_HAND);
    }

    private List<String> messages() {
        return host.minecraft.f_91074_.hostMessages;
    }

    /**
     * Throws IndexOutOfBoundsException if no message has been sent yet.
     */
    private String lastMessage() {
        return messages().get(messages().size() - 1);
    }

    /**
     * Tames with the enchanted staff, which also works for the Witch Cat that the plain wand
     * refuses.
     */
    private <T extends Mob> T tamedPet(EntityType<T> type, double x, double z) {
        T pet = spawn(host.level, type, x, 64, z);
        assertTrue(LunarTaming.tameWithStaff(pet, host.player, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())));
        return pet;
    }

    /**
     * Creates a second ServerPlayer with a random UUID and adds it through hostAddPlayer, so it
     * can click pets it does not own.
     */
    private ServerPlayer stranger() {
        ServerPlayer other = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Stranger"));
        host.level.hostAddPlayer(other);
        return other;
    }

    @Test
    void theWandTamesALunarMobIntoFollowMode() {
        LunarCat cat = spawn(host.level, ModEntities.LUNAR_CAT.get(), 2.5, 64, 0.5);
        // The first wand click tames the cat into follow mode, neither staying nor wandering. A
        // second click only answers with already_tame.
        click(host.player, cat, ModItems.LUNAR_WAND.get());
        assertTrue(LunarTaming.isOwner(cat, host.player));
        assertFalse(LunarTaming.isStaying(cat) || LunarTaming.isWandering(cat));
        assertTrue(lastMessage().contains("item.pelsaria.lunar_wand.tamed"));
        click(host.player, cat, ModItems.LUNAR_WAND.get());
        assertTrue(lastMessage().contains("item.pelsaria.lunar_wand.already_tame"));
    }

    @Test
    void witchCatsAndBossesNeedTheEnchantedStaff() {
        WitchCat witchCat = spawn(host.level, ModEntities.WITCH_CAT.get(), 2.5, 64, 0.5);
        // The plain wand on a Witch Cat is refused with powerful_requires_enchanted; the enchanted
        // staff then tames it. A Pryzene also needs the staff, and even with the staff it is
        // refused while not weakened.
        click(host.player, witchCat, ModItems.LUNAR_WAND.get());
        assertFalse(LunarTaming.isTamed(witchCat));
        assertTrue(lastMessage().contains("item.pelsaria.lunar_wand.powerful_requires_enchanted"));
        click(host.player, witchCat, ModItems.ENCHANTED_MOONLIGHT_STAFF.get());
        assertTrue(LunarTaming.isOwner(witchCat, host.player));

        Pryzene pryzene = spawn(host.level, ModEntities.PRYZENE.get(), -4.5, 64, 0.5);
        click(host.player, pryzene, ModItems.LUNAR_WAND.get());
        assertTrue(lastMessage().contains("item.pelsaria.lunar_wand.pryzene_requires_enchanted"));
        click(host.player, pryzene, ModItems.ENCHANTED_MOONLIGHT_STAFF.get());
        assertTrue(lastMessage().contains("item.pelsaria.lunar_wand.pryzene_not_weak"));
        assertFalse(LunarTaming.isTamed(pryzene));
    }

    @Test
    void theOwnersPlainClickCyclesFollowStayWander() {
        LunarCat cat = tamedPet(ModEntities.LUNAR_CAT.get(), 2.5, 0.5);
        // Cycle traced: an empty hand gives stay, and the vanilla m_21827_ flag is also set. A
        // click holding Items.f_42416_ gives wander, anchored at the cat's block position. An
        // empty hand again gives follow.
        click(host.player, cat, null);
        assertTrue(LunarTaming.isStaying(cat));
        assertTrue(cat.m_21827_(), "the vanilla sit flag follows");
        assertTrue(lastMessage().contains("entity.pelsaria.born.stay"));
        click(host.player, cat, Items.f_42416_);
        assertTrue(LunarTaming.isWandering(cat));
        assertEquals(cat.m_20183_(), LunarTaming.getWanderAnchor(cat));
        click(host.player, cat, null);
        assertFalse(LunarTaming.isStaying(cat) || LunarTaming.isWandering(cat));
        assertTrue(lastMessage().contains("entity.pelsaria.born.follow"));

        // A Lunarborn takes the same first step to stay.
        Lunarborn born = tamedPet(ModEntities.LUNARBORN.get(), -2.5, 0.5);
        click(host.player, born, null);
        assertTrue(LunarTaming.isStaying(born));
    }

    @Test
    void strangersAndToolItemsGiveNoCommand() {
        WitchCat witchCat = tamedPet(ModEntities.WITCH_CAT.get(), 2.5, 0.5);
        // Neither a stranger's empty-hand click nor the owner's click holding Items.f_42655_
        // changes the cat's mode.
        click(stranger(), witchCat, null);
        click(host.player, witchCat, Items.f_42655_);
        assertFalse(LunarTaming.isStaying(witchCat) || LunarTaming.isWandering(witchCat));
    }

    @Test
    void joiningLunarMobsGetThePetGoals() {
        LunarCat cat = spawn(host.level, ModEntities.LUNAR_CAT.get(), 2.5, 64, 0.5);
        // Goal classes are read from f_21345_ and target goals from f_21346_. The vanilla
        // FollowOwnerGoal must be absent and the LunarGoals version present.
        List<Class<?>> goals = cat.f_21345_.m_148105_().stream().<Class<?>>map(w -> w.m_26015_().getClass()).toList();
        assertFalse(goals.contains(FollowOwnerGoal.class));
        assertTrue(goals.containsAll(List.of(LunarGoals.StayGoal.class, LunarGoals.WanderAroundAnchorGoal.class, LunarGoals.FollowOwnerGoal.class)));
        assertTrue(cat.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof LunarGoals.StrongestEnemyTargetGoal));

        // A wandering cow (no attack of its own) fights hostiles near its anchor.
        LunarCow cow = tamedPet(ModEntities.LUNAR_COW.get(), 6.5, 6.5);
        // The zombie stands about 1.4 blocks from the cow's anchor. Within 30 ticks the cow must
        // target it and the zombie must have lost health.
        LunarTaming.setWandering(cow, true);
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 7.5, 64, 7.5);
        zombie.m_21557_(true);
        host.tick(30);
        assertSame(zombie, cow.m_5448_());
        assertTrue(zombie.m_21223_() < zombie.m_21233_());

        // A save with native tame data but no pet tags is normalised on joining.
        LunarCat loaded = ModEntities.LUNAR_CAT.get().m_20615_(host.level);
        // The tag carries only Owner, and LunarTamed is forced to false in persistent data before
        // m_7967_. Joining must set LunarTamed back to true and recognise the owner.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Owner", host.player.m_20148_());
        loaded.m_20258_(tag);
        loaded.getPersistentData().m_128379_("LunarTamed", false);
        host.level.m_7967_(loaded);
        assertTrue(loaded.getPersistentData().m_128471_("LunarTamed"));
        assertTrue(LunarTaming.isOwner(loaded, host.player));
    }

    @Test
    void petsNeverTurnOnTheirSideAndDefendTheOwner() {
        LunarCat cat = tamedPet(ModEntities.LUNAR_CAT.get(), 2.5, 0.5);
        LunarCow cow = tamedPet(ModEntities.LUNAR_COW.get(), -2.5, 0.5);
        // A source from the pet returns false both on the owner and on a fellow pet. m_6710_ with
        // the owner or with the cow leaves the cat with no target.
        assertFalse(host.player.m_6469_(cat.m_269291_().m_269333_(cat), 3.0F));
        assertFalse(cow.m_6469_(cat.m_269291_().m_269333_(cat), 3.0F));
        cat.m_6710_(host.player);
        cat.m_6710_(cow);
        assertNull(cat.m_5448_());

        // A pet's kill is credited to its owner.
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 4.5, 64, 4.5);
        // A 100.0F hit from the cat's source raises the owner's f_36080_ above 0, which credits
        // the kill to the owner.
        zombie.m_6469_(cat.m_269291_().m_269333_(cat), 100.0F);
        assertTrue(host.player.f_36080_ > 0.0F);

        // Lunar mobs turn on whatever targets a player; a wild Pryzene targets players only.
        LunarCow wild = spawn(host.level, ModEntities.LUNAR_COW.get(), 0.5, 64, 4.5);
        // The wild cow takes attacker as its target as soon as attacker targets the player, with
        // no tick in between. The wild Pryzene ignores the same zombie.
        Zombie attacker = spawn(host.level, EntityType.f_20501_, 8.5, 64, 0.5);
        attacker.m_6710_(host.player);
        assertSame(attacker, wild.m_5448_());
        Pryzene pryzene = spawn(host.level, ModEntities.PRYZENE.get(), -6.5, 64, 0.5);
        pryzene.m_6710_(attacker);
        assertNull(pryzene.m_5448_());

        // A tamed Pryzene joins its owner's fight.
        LunarTaming.setOwnerUUID(pryzene, host.player.m_20148_());
        // Once its owner UUID and tamed flag are set, a single hit from the player on attacker is
        // enough for the Pryzene to target it.
        LunarTaming.setTamed(pryzene, true);
        attacker.m_6469_(attacker.m_269291_().m_269075_(host.player), 1.0F);
        assertSame(attacker, pryzene.m_5448_());
    }

    @Test
    void petStateIsSavedAndSentToTrackingClients() {
        LunarCat cat = tamedPet(ModEntities.LUNAR_CAT.get(), 2.5, 0.5);
        LunarTaming.setStaying(cat, true);
        // A save-tag round trip into a fresh cat must keep the owner, the stay flag, the
        // PetVitality bonus of 5.0 and the same max health.
        PetVitality.setBonus(cat, 5.0);
        CompoundTag saved = cat.m_20240_(new CompoundTag());
        LunarCat copy = ModEntities.LUNAR_CAT.get().m_20615_(host.level);
        copy.m_20258_(saved);
        assertTrue(LunarTaming.isOwner(copy, host.player));
        assertTrue(LunarTaming.isStaying(copy));
        assertEquals(cat.m_21233_(), copy.m_21233_());
        assertEquals(5.0, PetVitality.getBonus(copy));

        // After one tick, the client mirror, found by id in clientLevel, is tamed and staying. The
        // later setWandering reaches it with no tick in between.
        host.tick(1);
        Mob mirror = (Mob) host.clientLevel.m_6815_(cat.m_19879_());
        assertTrue(LunarTaming.isTamed(mirror) && LunarTaming.isStaying(mirror));
        LunarTaming.setWandering(cat, true);
        assertTrue(LunarTaming.isWandering(mirror));
        assertEquals(host.player.m_20148_(), LunarTaming.getOwnerUUID(mirror));
        // A player who starts tracking the pet is sent its state.
        LunarTaming.applyClientState(mirror, false, null, false, false);
        // Clears the mirror's state locally, then posts StartTracking, which must send the
        // wandering flag again.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(host.player, cat));
        assertTrue(LunarTaming.isWandering(mirror));
    }
}

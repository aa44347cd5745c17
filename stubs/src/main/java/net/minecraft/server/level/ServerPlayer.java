/** Stand-in for Minecraft's ServerPlayer: only what this mod uses, plain behaviour. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_;
    private int containerCounter;

    /** Stands on the flat ground at 0, 64, 0. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** Host: the operator permission level the server gives this player (0: none). */
    public int hostPermissionLevel;

    @Override public boolean m_20310_(int level) { return hostPermissionLevel >= level; }

    /** Goes to this player's client, when it is the booted one (its LocalPlayer shows it). */
    @Override public void m_5661_(Component message, boolean actionBar) {
        if (SimpleChannel.hostClientPlayer == this && Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(message, actionBar);
    }

    /** Host: uses a block, as the game does: the block's use first (unless sneaking with an item), then the held item's useOn. */
    public InteractionResult hostUseItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = m_21120_(hand);
        Vec3 hit = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5, pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
        BlockHitResult blockHit = new BlockHitResult(hit, face, pos, false);
        if (!m_6144_() || stack.m_41619_()) {
            net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(pos);
            InteractionResult used = state.m_60734_().m_6227_(state, m_9236_(), pos, this, hand, blockHit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(this, hand, blockHit));
    }

    /** Host: mines a block out: a survival player cannot mine blocks with a negative destroy time. Drops come from loot tables, which this world has none of. */
    public boolean hostDestroyBlock(BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60795_() || !m_7500_() && state.hostDestroyTime() < 0.0F) return false;
        return m_9236_().m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    /** Host: right click on an entity: EntityInteract (cancel ends it), the entity's interact, then the held item's interactLivingEntity. */
    public InteractionResult hostInteract(net.minecraft.world.entity.Entity target, InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        InteractionResult result = target.m_6096_(this, hand);
        if (result.m_19077_() || stack.m_41619_() || !(target instanceof net.minecraft.world.entity.LivingEntity living)) return result;
        // A creative player's item works on a copy, as in the game.
        if (m_150110_().f_35937_) stack = stack.m_41777_();
        return stack.m_41720_().m_6880_(stack, this, living, hand);
    }

    /** Host: right click in the air: the held item's use (not while it cools down); its result stack goes back in the hand. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> hostUseItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        var result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        if (result.hostObject() != stack) m_8061_(hand == InteractionHand.MAIN_HAND ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND, result.hostObject());
        return result;
    }

    /** Host: left click on an entity: AttackEntityEvent (cancel ends it), then the attack. */
    public void hostAttack(net.minecraft.world.entity.Entity target) {
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) m_5706_(target);
    }

    /** Host: starts a left click on a block; true when the LeftClickBlock event was canceled. */
    public boolean hostLeftClickBlock(BlockPos pos, Direction face) {
        return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(this, pos, face, net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    /** Host: respawn after death: a new player for the same profile, Clone (wasDeath), then it takes this one's place. */
    public ServerPlayer hostRespawn() {
        ServerLevel level = (ServerLevel) m_9236_();
        ServerPlayer respawned = new ServerPlayer(f_8924_, level, m_36316_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(respawned, this, true));
        m_142687_(RemovalReason.DISCARDED);
        level.hostDropRemoved();
        f_8924_.m_6846_().hostRemove(this);
        f_8924_.m_6846_().hostAdd(respawned);
        level.hostAddPlayer(respawned);
        if (SimpleChannel.hostServerPlayer == this) SimpleChannel.hostServerPlayer = respawned;
        if (SimpleChannel.hostClientPlayer == this) SimpleChannel.hostClientPlayer = respawned;
        return respawned;
    }

    /** Closes the open menu, makes the provider's menu with the next window id (1..100) and keeps it open. */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        hostCloseContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Also closes the open menu once it is no longer valid for this player. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != null && !f_36096_.m_6875_(this)) hostCloseContainer();
    }
}

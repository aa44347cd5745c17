/*
 * Checks once per entered level, after a short settle delay, whether the mod's resources and item
 * models loaded, and triggers at most one full client resource reload per game session.
 * onClientTick tracks the current level by reference in static fields and resets the per-level
 * tick counter and check flag whenever the level changes or is left. Once the delay passes, it
 * runs the two helper audits in turn. Their results, together with whether the lightspeed mod is
 * loaded, decide on the reload. The session flag is never cleared here, so after one recovery no
 * further audits run until the game restarts.
 */
package com.pelsaria.client;

import com.pelsaria.PelsaRia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only guard that performs one automatic resource reload per game session
 * when PelsaRia resources are not visible or its item models bake to the
 * missing-texture model after joining a world (or always when LightSpeed is loaded).
 */
@Mod.EventBusSubscriber(modid = "pelsaria", value = Dist.CLIENT)
public final class ClientTextureRepair {
    /**
     * Delays in client ticks: at 20 ticks per second, 50 ticks is 2.5 s and 80 ticks is 4 s after
     * the level appears.
     */
    private static final int NORMAL_AUDIT_DELAY_TICKS = 50;
    private static final int LIGHTSPEED_RECOVERY_DELAY_TICKS = 80;
    /**
     * One item model, a spawn egg model, a block state and a block model. If any one is absent
     * from the resource manager, the packaged resources are treated as not visible.
     */
    private static final ResourceLocation[] SENTINEL_RESOURCES = {
            new ResourceLocation("pelsaria", "models/item/pryzene_bow.json"),
            new ResourceLocation("pelsaria", "models/item/avelation_spawn_egg.json"),
            new ResourceLocation("pelsaria", "blockstates/astrology_table.json"),
            new ResourceLocation("pelsaria", "models/block/aurora_marble.json")
    };

    /**
     * Compared by reference, so any new level instance (rejoin or dimension change) restarts the
     * count.
     */
    private static ClientLevel observedLevel;
    private static int ticksInLevel;
    private static boolean checkedThisLevel;
    /**
     * Set only when a reload is started and never reset in this class, so it lasts for the rest of
     * the game session.
     */
    private static boolean recoveryAttemptedThisSession;

    private ClientTextureRepair() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the counter advances once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Leaving the world resets the per-level state so the next join starts a fresh count; the
        // session flag is deliberately left alone.
        if (minecraft.f_91073_ == null) {
            observedLevel = null;
            ticksInLevel = 0;
            checkedThisLevel = false;
            return;
        }
        // The tick on which a new level is first seen only records it. Counting starts on the next
        // tick, so with the 50-tick delay the audit runs on the 51st tick after the change.
        if (minecraft.f_91073_ != observedLevel) {
            observedLevel = minecraft.f_91073_;
            ticksInLevel = 0;
            checkedThisLevel = false;
            return;
        }
        if (checkedThisLevel || recoveryAttemptedThisSession) {
            return;
        }

        ticksInLevel++;
        boolean lightspeedLoaded = ModList.get().isLoaded("lightspeed");
        int delay = lightspeedLoaded ? LIGHTSPEED_RECOVERY_DELAY_TICKS : NORMAL_AUDIT_DELAY_TICKS;
        if (ticksInLevel < delay) {
            return;
        }
        // Set before the audits run, so each level is audited once even when nothing is found.
        checkedThisLevel = true;

        boolean missingResources = hasMissingSentinelResource(minecraft);
        boolean brokenBakedModel = hasMissingLunarItemTexture(minecraft);
        // With lightspeed loaded the reload happens whatever the audits found. The logged reason
        // follows the priority lightspeed, then missing resources, then the broken baked model.
        if (lightspeedLoaded || missingResources || brokenBakedModel) {
            recoveryAttemptedThisSession = true;
            String reason = lightspeedLoaded
                    ? "LightSpeedRe high-concurrency startup compatibility"
                    : missingResources ? "missing packaged resource visibility" : "missing baked item texture";
            PelsaRia.LOGGER.warn("PelsaRia client resource recovery triggered ({}); performing one automatic resource reload for this game session.", reason);
            // The reload completes asynchronously and the callback only logs. The flags are not
            // rolled back on failure, so a failed reload is never retried this session.
            minecraft.m_91391_().whenComplete((ignored, throwable) -> {
                if (throwable != null) {
                    PelsaRia.LOGGER.error("Automatic PelsaRia resource recovery reload failed.", throwable);
                } else {
                    PelsaRia.LOGGER.info("Automatic PelsaRia resource recovery reload completed.");
                }
            });
        }
    }

    /**
     * Stops at the first absent sentinel and logs only that one.
     */
    private static boolean hasMissingSentinelResource(Minecraft minecraft) {
        for (ResourceLocation resource : SENTINEL_RESOURCES) {
            if (minecraft.m_91098_().m_213713_(resource).isEmpty()) {
                PelsaRia.LOGGER.warn("PelsaRia resource is not visible after startup: {}", resource);
                return true;
            }
        }
        return false;
    }

    /**
     * Flags a mod item as broken if its resolved model is the missing model itself, or if any of
     * its quads uses the missing sprite (compared by sprite name).
     */
    private static boolean hasMissingLunarItemTexture(Minecraft minecraft) {
        BakedModel missingModel = minecraft.m_91304_().m_119409_();
        ResourceLocation missingSprite = missingModel.m_6160_()
                .m_245424_()
                .m_246162_();
        // A fixed seed makes any randomised model variants resolve the same way on every audit.
        RandomSource random = RandomSource.m_216335_(5500388562363567938L);

        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // Only items in the "pelsaria" namespace are checked, and a null id is skipped.
            if (id == null || !"pelsaria".equals(id.m_135827_())) {
                continue;
            }
            // The current level and player are passed so item model overrides resolve as they
            // would in play.
            BakedModel model = minecraft.m_91291_().m_174264_(new ItemStack(item), minecraft.f_91073_, minecraft.f_91074_, 0);
            if (model == missingModel) {
                return true;
            }
            // Only quads with no cull face are read (null state and null side); face-specific
            // quads are not inspected.
            for (BakedQuad quad : model.m_213637_(null, null, random)) {
                if (missingSprite.equals(quad.m_173410_().m_245424_().m_246162_())) {
                    return true;
                }
            }
        }
        return false;
    }
}

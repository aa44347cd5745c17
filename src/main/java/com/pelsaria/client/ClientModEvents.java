/*
 * Registers the mod's client-side visuals on Forge's mod event bus, and only on the physical
 * client, because the annotation names Dist.CLIENT. Forge calls each static handler when its event
 * fires. Renderer factories and model layer definitions arrive during entity-renderer setup,
 * sprite-set providers during particle registration, and menu screens and block render layers
 * during client setup. Every handler reads RegistryObjects through get(), so these events must
 * fire after the mod's registries are filled. None of the handlers keeps state of its own; each
 * one only fills lookup tables that the game owns.
 */
package com.pelsaria.client;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.client.model.BornModel;
import com.pelsaria.client.model.WitchCatAccessoryModel;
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
import com.pelsaria.client.renderer.ArcanaRitualRenderer;
import com.pelsaria.client.renderer.AuroraArrowLightRayRenderer;
import com.pelsaria.client.renderer.AuroraArrowRenderer;
import com.pelsaria.client.renderer.AuroraCrystalHideCrystalRenderer;
import com.pelsaria.client.renderer.AuroraDomainPillarRenderer;
import com.pelsaria.client.renderer.AuroraLightningRenderer;
import com.pelsaria.client.renderer.AuroraPlanetRenderer;
import com.pelsaria.client.renderer.AuroraRelicGateRenderer;
import com.pelsaria.client.renderer.AvelationBlindBoxRenderer;
import com.pelsaria.client.renderer.AvelationCloneRenderer;
import com.pelsaria.client.renderer.AvelationExecutionRenderer;
import com.pelsaria.client.renderer.AvelationMouthRenderer;
import com.pelsaria.client.renderer.AvelationProjectileRenderer;
import com.pelsaria.client.renderer.AvelationRenderer;
import com.pelsaria.client.renderer.AvelationScytheRenderer;
import com.pelsaria.client.renderer.AvelationShockwaveRenderer;
import com.pelsaria.client.renderer.BloodSlashProjectileRenderer;
import com.pelsaria.client.renderer.BornRenderer;
import com.pelsaria.client.renderer.CathedralWindowRenderer;
import com.pelsaria.client.renderer.CelestialAxolotlRenderer;
import com.pelsaria.client.renderer.CelestialCatRenderer;
import com.pelsaria.client.renderer.CelestialEndermanRenderer;
import com.pelsaria.client.renderer.CelestialFoxRenderer;
import com.pelsaria.client.renderer.CelestialLlamaRenderer;
import com.pelsaria.client.renderer.CelestialPandaRenderer;
import com.pelsaria.client.renderer.CelestialSlimeRenderer;
import com.pelsaria.client.renderer.CelestialSpiderRenderer;
import com.pelsaria.client.renderer.CosmicBeamRenderer;
import com.pelsaria.client.renderer.ElationRicochetBallRenderer;
import com.pelsaria.client.renderer.FateDomainAnchorRenderer;
import com.pelsaria.client.renderer.FateTarotCardRenderer;
import com.pelsaria.client.renderer.GalaxyGolemRenderer;
import com.pelsaria.client.renderer.GalaxyPandaRenderer;
import com.pelsaria.client.renderer.GalaxySlimeRenderer;
import com.pelsaria.client.renderer.GalaxySpiderRenderer;
import com.pelsaria.client.renderer.GalaxySquidRenderer;
import com.pelsaria.client.renderer.GalaxyWolfRenderer;
import com.pelsaria.client.renderer.GalaxyZombieRenderer;
import com.pelsaria.client.renderer.JesterDecoyRenderer;
import com.pelsaria.client.renderer.JoyworksScytheRenderer;
import com.pelsaria.client.renderer.LoomFateCardRenderer;
import com.pelsaria.client.renderer.LunarBeeRenderer;
import com.pelsaria.client.renderer.LunarBunnyRenderer;
import com.pelsaria.client.renderer.LunarCatRenderer;
import com.pelsaria.client.renderer.LunarChickenRenderer;
import com.pelsaria.client.renderer.LunarCowRenderer;
import com.pelsaria.client.renderer.LunarCreeperRenderer;
import com.pelsaria.client.renderer.LunarFoxRenderer;
import com.pelsaria.client.renderer.LunarSkeletonRenderer;
import com.pelsaria.client.renderer.LunarSlimeRenderer;
import com.pelsaria.client.renderer.LunarSpiderRenderer;
import com.pelsaria.client.renderer.MysteryPuppetStringsRenderer;
import com.pelsaria.client.renderer.PryzeneRenderer;
import com.pelsaria.client.renderer.StarShardRenderer;
import com.pelsaria.client.renderer.StellarAllayRenderer;
import com.pelsaria.client.renderer.StellarBlazeRenderer;
import com.pelsaria.client.renderer.StellarCatRenderer;
import com.pelsaria.client.renderer.StellarPigRenderer;
import com.pelsaria.client.renderer.StellarSlimeRenderer;
import com.pelsaria.client.renderer.StellarSquidRenderer;
import com.pelsaria.client.renderer.StellarWolfRenderer;
import com.pelsaria.client.renderer.TarotCardRenderer;
import com.pelsaria.client.renderer.TwilightMirrorRenderer;
import com.pelsaria.client.renderer.TwilightSoothsayerRenderer;
import com.pelsaria.client.renderer.VampireRenderer;
import com.pelsaria.client.renderer.WitchCatRenderer;
import com.pelsaria.client.screen.AstrologyTableScreen;
import com.pelsaria.client.screen.StarbornUpgradeScreen;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.menu.ModMenus;
import com.pelsaria.particle.ModParticles;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Client-only registration on the mod bus: entity renderers, the two model layers the mod bakes
 * itself, particle providers, menu screens and block render layers.
 */
@Mod.EventBusSubscriber(modid = "pelsaria", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * The constructor is private and empty. The class only holds static event handlers, which
     * Forge finds through the annotation without ever creating an instance.
     */
    private ClientModEvents() {
    }

    /**
     * Every entity type needs a renderer; the dispatcher has none for a missing one and the client
     * crashes when such an entity comes into view.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Lunar creatures
        event.registerEntityRenderer(ModEntities.LUNAR_CAT.get(), LunarCatRenderer::new);
        // Each Renderer::new reference fits the event's provider type, a function from the
        // renderer context to a renderer. The game calls it later, when it builds its renderers,
        // so errors in a renderer's constructor show up then rather than here.
        event.registerEntityRenderer(ModEntities.GALAXY_PANDA.get(), GalaxyPandaRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_ALLAY.get(), StellarAllayRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_FOX.get(), CelestialFoxRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_COW.get(), LunarCowRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_WOLF.get(), GalaxyWolfRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_ENDERMAN.get(), CelestialEndermanRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_CHICKEN.get(), LunarChickenRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_BUNNY.get(), LunarBunnyRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_SKELETON.get(), LunarSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_PIG.get(), StellarPigRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_SLIME.get(), CelestialSlimeRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_BEE.get(), LunarBeeRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_CREEPER.get(), LunarCreeperRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_SLIME.get(), LunarSlimeRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_ZOMBIE.get(), GalaxyZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_SLIME.get(), StellarSlimeRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_FOX.get(), LunarFoxRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_LLAMA.get(), CelestialLlamaRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_GOLEM.get(), GalaxyGolemRenderer::new);
        event.registerEntityRenderer(ModEntities.LUNAR_SPIDER.get(), LunarSpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_SPIDER.get(), GalaxySpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_SPIDER.get(), CelestialSpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_BLAZE.get(), StellarBlazeRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_SQUID.get(), StellarSquidRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_SQUID.get(), GalaxySquidRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_AXOLOTL.get(), CelestialAxolotlRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_WOLF.get(), StellarWolfRenderer::new);
        event.registerEntityRenderer(ModEntities.STELLAR_CAT.get(), StellarCatRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_CAT.get(), CelestialCatRenderer::new);
        event.registerEntityRenderer(ModEntities.CELESTIAL_PANDA.get(), CelestialPandaRenderer::new);
        event.registerEntityRenderer(ModEntities.GALAXY_SLIME.get(), GalaxySlimeRenderer::new);
        // Order within this method has no effect. Each type should appear once, because
        // registering a second provider for the same type replaces the first.
        event.registerEntityRenderer(ModEntities.WITCH_CAT.get(), WitchCatRenderer::new);

        // Borns share one renderer; the folder names textures/entity/<folder>/<folder>.png and
        // only the Celestial one gets the glint.
        event.registerEntityRenderer(ModEntities.LUNARBORN.get(), c -> new BornRenderer<>(c, "lunarborn", false));
        // The diamond lets BornRenderer take its entity type from the registry object, so one
        // class serves four types. The string must match the texture folder letter for letter. The
        // boolean is the glint switch, and it is true for the celestialborn entry alone.
        event.registerEntityRenderer(ModEntities.GALAXYBORN.get(), c -> new BornRenderer<>(c, "galaxyborn", false));
        event.registerEntityRenderer(ModEntities.STELLARBORN.get(), c -> new BornRenderer<>(c, "stellarborn", false));
        event.registerEntityRenderer(ModEntities.CELESTIALBORN.get(), c -> new BornRenderer<>(c, "celestialborn", true));

        // Catherylla
        event.registerEntityRenderer(ModEntities.TWILIGHT_SOOTHSAYER.get(), TwilightSoothsayerRenderer::new);
        event.registerEntityRenderer(ModEntities.CATHEDRAL_WINDOW.get(), CathedralWindowRenderer::new);
        event.registerEntityRenderer(ModEntities.FATE_TAROT_CARD.get(), FateTarotCardRenderer::new);
        event.registerEntityRenderer(ModEntities.FATE_DOMAIN_ANCHOR.get(), FateDomainAnchorRenderer::new);
        event.registerEntityRenderer(ModEntities.TWILIGHT_MIRROR.get(), TwilightMirrorRenderer::new);
        event.registerEntityRenderer(ModEntities.TAROT_CARD.get(), TarotCardRenderer::new);
        event.registerEntityRenderer(ModEntities.LOOM_FATE_CARD.get(), LoomFateCardRenderer::new);
        event.registerEntityRenderer(ModEntities.ARCANA_RITUAL.get(), ArcanaRitualRenderer::new);

        // Pryzene
        event.registerEntityRenderer(ModEntities.PRYZENE.get(), PryzeneRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_ARROW.get(), AuroraArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_ARROW_LIGHT_RAY.get(), AuroraArrowLightRayRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_RELIC_GATE.get(), AuroraRelicGateRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_PLANET.get(), AuroraPlanetRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_LIGHTNING.get(), AuroraLightningRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_DOMAIN_PILLAR.get(), AuroraDomainPillarRenderer::new);
        event.registerEntityRenderer(ModEntities.AURORA_CRYSTAL_HIDE_CRYSTAL.get(), AuroraCrystalHideCrystalRenderer::new);

        // Avelation
        event.registerEntityRenderer(ModEntities.AVELATION.get(), AvelationRenderer::new);
        // Each summoned helper is an entity type of its own, not just the boss, so each one needs
        // its own line here.
        event.registerEntityRenderer(ModEntities.AVELATION_CLONE.get(), AvelationCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_PROJECTILE.get(), AvelationProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_SHOCKWAVE.get(), AvelationShockwaveRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_MOUTH.get(), AvelationMouthRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_BLIND_BOX.get(), AvelationBlindBoxRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_SCYTHE.get(), AvelationScytheRenderer::new);
        event.registerEntityRenderer(ModEntities.AVELATION_EXECUTION.get(), AvelationExecutionRenderer::new);
        event.registerEntityRenderer(ModEntities.MYSTERY_PUPPET_STRINGS.get(), MysteryPuppetStringsRenderer::new);
        event.registerEntityRenderer(ModEntities.JESTER_DECOY.get(), JesterDecoyRenderer::new);
        event.registerEntityRenderer(ModEntities.JOYWORKS_SCYTHE.get(), JoyworksScytheRenderer::new);
        event.registerEntityRenderer(ModEntities.ELATION_RICOCHET_BALL.get(), ElationRicochetBallRenderer::new);

        // Vampire
        event.registerEntityRenderer(ModEntities.VAMPIRE.get(), VampireRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_SLASH_PROJECTILE.get(), BloodSlashProjectileRenderer::new);

        // Projectiles. StarBolt is a SmallFireball, drawn as vanilla draws small fireballs.
        event.registerEntityRenderer(ModEntities.STAR_BOLT.get(), c -> new ThrownItemRenderer<>(c, 0.75F, true));
        event.registerEntityRenderer(ModEntities.STAR_SHARD.get(), StarShardRenderer::new);
        event.registerEntityRenderer(ModEntities.COSMIC_BEAM.get(), CosmicBeamRenderer::new);
    }

    /**
     * Only the layers the mod defines itself; the other renderers bake vanilla layers. Baking an
     * unregistered layer throws.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The method references are LayerDefinition suppliers that the game calls when it bakes
        // model layers, not at this point. The key given here is the one a later bake must be
        // passed to find the layer.
        event.registerLayerDefinition(ModModelLayers.BORN, BornModel::createBodyLayer);
        event.registerLayerDefinition(ModModelLayers.WITCH_CAT_ACCESSORIES, WitchCatAccessoryModel::createBodyLayer);
    }

    /**
     * A particle type spawned without a provider has nothing to build it on the client, so the
     * spawn produces no particle.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet gives each Provider constructor the SpriteSet the game loads for that
        // type from its particle description under the mod's particles folder. The provider is
        // then called every time a particle of that type is spawned.
        event.registerSpriteSet(ModParticles.STAR.get(), StarParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AURA_GLOW.get(), AuraGlowParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BRIGHT_AURORA_RING.get(), BrightAuraRingParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GLASS_SHARD.get(), GlassShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AURORA_CRYSTAL_FRAGMENT.get(), AuroraCrystalFragmentParticle.Provider::new);
        event.registerSpriteSet(ModParticles.VAMPIRE_BLOOD_DROP.get(), VampireBloodDropParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AURORA_FLAME.get(), AuroraFlameParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NEBULA_BURST.get(), NebulaBurstParticle.Provider::new);
        event.registerSpriteSet(ModParticles.CRYSTAL_NEBULA_BURST.get(), CrystalNebulaBurstParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AURORA_EXPLOSION.get(), AuroraExplosionParticle.Provider::new);
        event.registerSpriteSet(ModParticles.TOMORROWS_WISH_FLOWER.get(), TomorrowsWishFlowerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_STAR_SIGIL.get(), AvelationStarSigilParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_SUIT_EXPLOSION.get(), AvelationSuitExplosionParticle.Provider::new);
        // The suits have no provider of their own. The flower draws its sprite small, untinted and
        // full-bright, drifting and fading slowly: a floating symbol the size of the stars beside it.
        event.registerSpriteSet(ModParticles.AVELATION_HEART.get(), TomorrowsWishFlowerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_DIAMOND.get(), TomorrowsWishFlowerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_CLUB.get(), TomorrowsWishFlowerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_SPADE.get(), TomorrowsWishFlowerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AVELATION_SMILE.get(), TomorrowsWishFlowerParticle.Provider::new);
    }

    /**
     * This runs once during client mod loading. Only the work queued below touches the screen and
     * render-layer tables.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Client setup runs in parallel across mods, so the screen and render-layer tables are
        // written on the main thread.
        event.enqueueWork(() -> {
            // m_96206_ pairs a menu type with a screen constructor. When the server opens a menu
            // of that type, as AstrologyTableBlock does, the client builds the matching screen
            // from this table. A menu type with no entry opens no screen.
            MenuScreens.m_96206_(ModMenus.STARBORN_UPGRADE.get(), StarbornUpgradeScreen::new);
            MenuScreens.m_96206_(ModMenus.ASTROLOGY_TABLE.get(), AstrologyTableScreen::new);
            // Vines are cut out; the aurora glass and the jars are see-through.
            for (RegistryObject<Block> vine : ModBlocks.ALL_VINES) {
                // Cutout draws each texel either fully or not at all. The gaps in the vine texture
                // stay open without needing a blended, sorted pass.
                ItemBlockRenderTypes.setRenderLayer(vine.get(), RenderType.m_110463_());
            }
            for (RegistryObject<Block> glass : ModBlocks.TRANSLUCENT_AURORA_BLOCKS) {
                // Translucent blends partial alpha, so these blocks let what lies behind them show
                // through. They are drawn in a later pass than solid and cutout blocks.
                ItemBlockRenderTypes.setRenderLayer(glass.get(), RenderType.m_110466_());
            }
            for (RegistryObject<Block> jar : ModBlocks.ALL_JARS) {
                // The jars take the same translucent layer as the aurora glass. A jar left on the
                // default solid layer would show its transparent texels as opaque.
                ItemBlockRenderTypes.setRenderLayer(jar.get(), RenderType.m_110466_());
            }
        });
    }
}

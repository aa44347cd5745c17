package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 68: a client that cannot see the mod's packaged resources reloads them once per run. */
class ClientTextureRepairTest {

    /** A resource manager without the mod's assets that remembers what was looked up. */
    private static final class Missing implements ResourceManager {
        final List<ResourceLocation> asked = new ArrayList<>();

        @Override
        public Optional<Resource> m_213713_(ResourceLocation id) {
            asked.add(id);
            return Optional.empty();
        }

        @Override
        public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
            return Map.of();
        }
    }

    @Test
    void missingSentinelAssetsTriggerOneReloadPerClientRun() {
        Host host = Host.boot(true);
        ResourceManager original = host.minecraft.m_91098_();
        Missing resources = new Missing();
        host.minecraft.hostSetResourceManager(resources);
        try {
            if (host.minecraft.hostReloads == 0) {
                // first world of this run: the probe waits 50 ticks after the level is first seen
                host.tick(50);
                assertTrue(resources.asked.isEmpty());
                host.tick(1);
                assertEquals(List.of(new ResourceLocation("pelsaria", "models/item/pryzene_bow.json")), resources.asked);
                assertEquals(1, host.minecraft.hostReloads);
            }
            // once this run has reloaded, no later world probes or reloads again
            resources.asked.clear();
            Host next = Host.boot(true);
            next.tick(60);
            assertTrue(resources.asked.isEmpty());
            assertEquals(1, host.minecraft.hostReloads);
        } finally {
            host.minecraft.hostSetResourceManager(original);
        }
    }
}

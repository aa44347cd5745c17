/*
 * Builds a debug catalog of the assets that belong to one ability of a boss entity, and sorts them
 * into named hooks. `assets` collects one synthetic animation entry and the ids from the sound,
 * voice and particle catalogs of `DebugResourceEditController`. It adds the cached texture list
 * and a few hand-picked vanilla ids, keeps only the ids that pass per-boss substring rules, and
 * tags each with a hook id of the form `catalog:boss:ability:hook`. `hooks` groups those assets by
 * hook id and gives each group a display name and sort order, while `catalogHookId` maps a runtime
 * resource back onto the same id scheme. Ability names that a boss does not know fall back to its
 * first ability. The only shared state is the texture list, which is filled lazily.
 */
package com.pelsaria.client.debug;

import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.Vampire;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Debug ability asset catalog.
 *
 * For the ability being edited, groups the sounds, voices, particles and textures that belong to it
 * into logical hooks, so a hook lists only the assets matched to that ability.
 */
public final class AbilityAssetCatalog {
    /**
     * EFFECT is used for texture assets. ANIMATION appears only on the single synthetic entry that
     * `assets` adds for the ability itself.
     */
    public enum Kind { ANIMATION, SOUND, VOICE, PARTICLE, EFFECT }

    /**
     * `hookId` is the slugged `catalog:` id and `hookName` the raw inferred hook label, before any
     * display renaming. `order` is the insertion counter from `assets`, which is the primary sort
     * key.
     */
    public record Asset(String hookId, String hookName, Kind kind, String resourceId, String displayName, int order) {}
    /**
     * `name` is the final display name produced by `displayHookBase` and `detailedHookName`.
     * `order` comes from `hookOrder` applied to the raw hook label, so renaming a hook for display
     * never moves it.
     */
    public record Hook(String id, String name, int order, List<Asset> assets) {}
    /**
     * Collects assets while `hooks` groups them, before they are frozen into an immutable `Hook`
     * with `List.copyOf`.
     */
    private static final class MutableHook { final String id; final String name; final int order; final List<Asset> assets = new ArrayList<>(); MutableHook(String id, String name, int order){this.id=id;this.name=name;this.order=order;} }

    /**
     * Index 0 of each array is the fallback ability in `normalizedAbility`. The strings must equal
     * the case labels in the matcher switches exactly, since a name with no case label matches
     * nothing and gets only its animation entry and any external assets.
     */
    private static final String[] AVELATION = {
            "Ricochet Ball", "Chaos Barrage", "House Always Wins", "Whip", "Clone Gamble", "Blind Box",
            "Scythe", "Enrage", "Chaos Theater", "Devouring Mouth"
    };
    private static final String[] PRYZENE = {
            "Aurora Arrow", "Arrow Rain", "Planetary Crush", "Aurora Lightning", "Celestialborn Summon",
            "Crystal Hide", "Transformation", "Supernova"
    };
    /**
     * This array and the boss key "catherylla" are both used for `TwilightSoothsayer` entities.
     */
    private static final String[] CATHERYLLA = {
            "Twilight Mirror", "Tarot Throw", "Lunarborn Summon", "Crystal Hand / Arcana Ritual",
            "Enter Phase Two", "Change Your Fate"
    };
    private static final String[] VAMPIRE = {
            "Bat Approach", "Scythe Combo", "Blood Hunt", "Blood Reaper"
    };

    /**
     * A vanilla resource attached to an ability by hand in `externalAssets`, which bypasses the
     * substring matching.
     */
    private record ExternalAsset(Kind kind, String resourceId) {}

    /**
     * Filled by the first `textureCatalog` call and never reset afterwards. It is read and written
     * with no locking.
     */
    private static List<String> cachedTextures;

    private AbilityAssetCatalog() {}

    /**
     * Returns a clone so that callers cannot change the shared static arrays. An entity that
     * matches none of the four types gets an empty array.
     */
    public static String[] abilityNames(LivingEntity boss) {
        if (boss instanceof Avelation) return AVELATION.clone();
        if (boss instanceof Pryzene) return PRYZENE.clone();
        if (boss instanceof TwilightSoothsayer) return CATHERYLLA.clone();
        if (boss instanceof Vampire) return VAMPIRE.clone();
        return new String[0];
    }

    /**
     * A missing ability also returns 0, so callers cannot tell a miss from the first ability; for
     * example, a `Vampire` asked for "Whip" gives 0, the same as for "Bat Approach".
     */
    public static int abilityIndex(LivingEntity boss, String ability) {
        String[] names = abilityNames(boss);
        for (int i = 0; i < names.length; i++) if (names[i].equals(ability)) return i;
        return 0;
    }

    /**
     * For example, a `Vampire` given "Whip" or null resolves to "Bat Approach". A boss with no
     * list returns the request as given, or "Ability" when it is null.
     */
    public static String normalizedAbility(LivingEntity boss, String requested) {
        String[] names = abilityNames(boss);
        if (names.length == 0) return requested == null ? "Ability" : requested;
        if (requested != null) {
            for (String name : names) if (name.equals(requested)) return name;
        }
        return names[0];
    }

    /** All known assets this ability can use. */
    public static List<Asset> assets(LivingEntity boss, String requestedAbility) {
        // Every helper below assumes a non-null boss; `bossKey`, for instance, calls `getClass` on
        // it.
        if (boss == null) return List.of();
        String ability = normalizedAbility(boss, requestedAbility);
        String bossKey = bossKey(boss);
        ArrayList<Asset> out = new ArrayList<>();
        int order = 0;
        // The animation entry is added first with order 0, even for a boss with no ability list,
        // so this method never returns an empty list for a non-null boss.
        out.add(asset(bossKey, ability, Kind.ANIMATION, ability, ability + " Animation", order++));

        // `order` is incremented only for accepted ids. The final order is therefore the order of
        // insertion: animation, then sounds, voices, particles, textures and external assets, each
        // in its catalog's own order.
        for (String id : DebugResourceEditController.soundCatalog()) {
            if (resourceBelongsToAbility(boss, ability, Kind.SOUND, id)) out.add(asset(bossKey, ability, Kind.SOUND, id, friendlyResourceName(id), order++));
        }
        for (String id : DebugResourceEditController.voiceCatalog()) {
            if (resourceBelongsToAbility(boss, ability, Kind.VOICE, id)) out.add(asset(bossKey, ability, Kind.VOICE, id, friendlyResourceName(id), order++));
        }
        for (String id : DebugResourceEditController.particleCatalog()) {
            if (resourceBelongsToAbility(boss, ability, Kind.PARTICLE, id)) out.add(asset(bossKey, ability, Kind.PARTICLE, id, friendlyResourceName(id), order++));
        }
        for (String id : textureCatalog()) {
            if (resourceBelongsToAbility(boss, ability, Kind.EFFECT, id)) out.add(asset(bossKey, ability, Kind.EFFECT, id, friendlyResourceName(id), order++));
        }
        // External assets are added without any matching and take the next order values after
        // every catalog match.
        for (ExternalAsset external : externalAssets(boss, ability)) {
            out.add(asset(bossKey, ability, external.kind(), external.resourceId(), friendlyResourceName(external.resourceId()), order++));
        }
        // Every asset gets a distinct order value, so the `displayName` tiebreaker never decides
        // the order here.
        out.sort(Comparator.comparingInt(Asset::order).thenComparing(Asset::displayName));
        return List.copyOf(out);
    }

    /**
     * Calls `assets` once. The `LinkedHashMap` keeps the groups in the order their first asset
     * appeared, and each group's assets stay in asset order.
     */
    public static List<Hook> hooks(LivingEntity boss, String ability) {
        LinkedHashMap<String, MutableHook> grouped = new LinkedHashMap<>();
        for (Asset asset : assets(boss, ability)) {
            // A group's `hookName` and order come from its first asset. All assets with the same
            // id share one name, because the id is built from that name.
            MutableHook hook = grouped.computeIfAbsent(asset.hookId(), ignored -> new MutableHook(asset.hookId(), asset.hookName(), hookOrder(asset.hookName())));
            hook.assets.add(asset);
        }
        ArrayList<Hook> out = new ArrayList<>();
        for (MutableHook h : grouped.values()) {
            List<Asset> assets = List.copyOf(h.assets);
            // This may replace the raw label with an ability-specific name, for example "Ability
            // Voice" for "Enrage" becomes "Phase Two Voice".
            String displayBase = displayHookBase(ability, h.name, assets);
            out.add(new Hook(h.id, detailedHookName(displayBase, assets), h.order, assets));
        }
        // Hooks with equal order are sorted alphabetically by final name. "Telegraph" and
        // "Telegraph Particles" both sort at 40, for example.
        out.sort(Comparator.comparingInt(Hook::order).thenComparing(Hook::name));
        return List.copyOf(out);
    }

    /**
     * Rebuilds the whole hook list on every call. A null, blank or unknown id all give "Event
     * Hook".
     */
    public static String hookDisplayName(LivingEntity boss, String ability, String hookId) {
        if (hookId == null || hookId.isBlank()) return "Event Hook";
        for (Hook hook : hooks(boss, ability)) if (hook.id().equals(hookId)) return hook.name();
        return "Event Hook";
    }

    /**
     * For example, a voice-only hook with three lines becomes "Whip Voice • 3 lines", while one
     * line keeps the plain base. Mixed names ["Whip Crack", "Whip Swing", "Prop Fade"] give base +
     * " — Whip Crack + Whip Swing + 1 more".
     */
    private static String detailedHookName(String base, List<Asset> assets) {
        if (assets == null || assets.isEmpty()) return base;
        if (assets.stream().allMatch(a -> a.kind() == Kind.VOICE)) return assets.size() == 1 ? base : base + " • " + assets.size() + " lines";
        // An animation-only hook keeps the plain base name, because its single detail would only
        // repeat the ability name.
        if (assets.stream().allMatch(a -> a.kind() == Kind.ANIMATION)) return base;
        // The `LinkedHashSet` drops repeated display names while keeping first-seen order, so the
        // "N more" count is the number of distinct names beyond the first two.
        LinkedHashSet<String> details = new LinkedHashSet<>();
        for (Asset asset : assets) {
            String name = asset.displayName();
            if (name == null || name.isBlank()) continue;
            if (asset.kind() == Kind.ANIMATION && name.endsWith(" Animation")) details.add(name.substring(0, name.length() - " Animation".length()));
            else details.add(name);
        }
        if (details.isEmpty()) return base;
        ArrayList<String> names = new ArrayList<>(details);
        String detail;
        if (names.size() == 1) detail = names.get(0);
        else if (names.size() == 2) detail = names.get(0) + " + " + names.get(1);
        else detail = names.get(0) + " + " + names.get(1) + " + " + (names.size() - 2) + " more";
        return base + " — " + detail;
    }

    /**
     * The sigil and suit-explosion checks run before `base` is looked at, so any hook holding such
     * a particle is renamed. For example, "Suit Explosion Particles" under "Whip" becomes "Whip
     * Suit Explosion".
     */
    private static String displayHookBase(String ability, String base, List<Asset> assets) {
        boolean starSigil = assets.stream().anyMatch(a -> leaf(a.resourceId()).contains("avelation_star_sigil"));
        boolean suitExplosion = assets.stream().anyMatch(a -> leaf(a.resourceId()).contains("avelation_suit_explosion"));
        if (starSigil) return ability + " Cast Sigil";
        if (suitExplosion) return ability + " Suit Explosion";
        // Voice hooks get ability-specific names. An ability without a case, such as "Blood Hunt",
        // falls to the default and becomes "Blood Hunt Voice".
        if ("Ability Voice".equals(base)) {
            return switch (ability) {
                case "Ricochet Ball" -> "Ricochet Throw Voice";
                case "Chaos Barrage" -> "Chaos Barrage Voice";
                case "House Always Wins" -> "Coin Rain Voice";
                case "Whip" -> "Whip Voice";
                case "Clone Gamble" -> "Clone Gamble Voice";
                case "Blind Box" -> "Blind Box Voice";
                case "Scythe" -> "Scythe Voice";
                case "Enrage" -> "Phase Two Voice";
                case "Chaos Theater" -> "Chaos Theater Voice";
                case "Aurora Arrow" -> "Aurora Arrow Voice";
                case "Arrow Rain" -> "Arrow Rain Voice";
                case "Planetary Crush" -> "Planetary Crush Voice";
                case "Aurora Lightning" -> "Aurora Lightning Voice";
                case "Celestialborn Summon" -> "Celestialborn Summon Voice";
                case "Crystal Hide" -> "Crystal Hide Voice";
                case "Transformation" -> "Transformation Voice";
                case "Supernova" -> "Supernova Voice";
                case "Twilight Mirror" -> "Twilight Mirror Voice";
                case "Lunarborn Summon" -> "Lunarborn Summon Voice";
                default -> ability + " Voice";
            };
        }
        // Generic labels get the ability as a prefix, for example "Windup / Charge" under "Scythe"
        // becomes "Scythe Windup / Charge". Labels without a case, such as "Result Voice" or
        // "Waiting Voice", pass through unchanged.
        return switch (base) {
            case "Start", "Windup / Charge", "Telegraph", "Release / Summon", "Travel / Sustain", "Attack Pulse", "Impact / Result", "Open", "Delayed Open", "Cleanup", "Pulse" -> ability + " " + base;
            case "Ability Sound", "Telegraph Particles", "Impact Particles", "Persistent Particles", "Ability Particles", "Telegraph Visuals", "Arena / Field Visuals", "Impact Visuals", "Glow / Emissive Visuals", "Animated Visuals", "Ability Visuals", "Animation" -> ability + " " + base;
            default -> base;
        };
    }

    /**
     * Rebuilds the full asset list and filters it by exact hook id. A null or unknown id gives an
     * empty list.
     */
    public static List<Asset> assetsForHook(LivingEntity boss, String ability, String hookId) {
        ArrayList<Asset> out = new ArrayList<>();
        for (Asset a : assets(boss, ability)) if (a.hookId().equals(hookId)) out.add(a);
        return List.copyOf(out);
    }

    /** Maps a runtime resource id to the catalog hook that sorts it. */
    public static String catalogHookId(LivingEntity boss, String ability, DebugResourceEditController.Kind kind, String resourceId) {
        // The switch below has no default branch, so it must cover every constant of the
        // controller's `Kind`. Adding a constant there stops this from compiling until a case is
        // added.
        if (boss == null || resourceId == null) return "";
        Kind targetKind = switch (kind) {
            case SOUND -> Kind.SOUND;
            case VOICE -> Kind.VOICE;
            case PARTICLE -> Kind.PARTICLE;
        };
        // Normalizing here makes the fallback id below use the same ability name that `assets`
        // uses internally.
        ability = normalizedAbility(boss, ability);
        for (Asset asset : assets(boss, ability)) {
            if (asset.kind() == targetKind && asset.resourceId().equals(resourceId)) return asset.hookId();
        }
        // Fallback for resources not matched by the catalog: build the hook id with the same scheme.
        String hookName = inferHookName(ability, targetKind, resourceId);
        // For example, an `Avelation` with "Whip" and an unlisted SOUND id whose leaf contains
        // "hit" infers "Impact / Result". That gives the id
        // "catalog:avelation:whip:impact_result".
        return logicalHookId(bossKey(boss), ability, hookName);
    }

    /**
     * Example: "pelsaria:avelation_sfx_whip_crack" loses the namespace and the "avelation_sfx_"
     * prefix and becomes "Whip Crack". "minecraft:block.amethyst_block.resonate" loses "block."
     * and becomes "Amethyst Block Resonate". Null or blank gives "Unnamed Resource".
     */
    public static String friendlyResourceName(String id) {
        if (id == null || id.isBlank()) return "Unnamed Resource";
        // Only the first colon counts, so everything before it is treated as the namespace.
        String s = id.toLowerCase(Locale.ROOT);
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(colon + 1);
        if (s.startsWith("textures/")) s = s.substring("textures/".length());
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        int slash = s.lastIndexOf('/');
        if (slash >= 0) s = s.substring(slash + 1);
        // At most one vanilla category prefix and one boss prefix are removed, because each loop
        // stops at its first match. The longer boss prefixes are listed before "avelation_" and
        // "pryzene_" so that they win.
        for (String prefix : new String[]{"block.", "entity.", "item.", "ambient.", "music.", "weather.", "ui."}) {
            if (s.startsWith(prefix)) { s = s.substring(prefix.length()); break; }
        }
        for (String prefix : new String[]{"avelation_sfx_", "avelation_voice_", "avelation_", "pryzene_voice_", "pryzene_", "soothsayer_", "catherylla_"}) {
            if (s.startsWith(prefix)) { s = s.substring(prefix.length()); break; }
        }
        // Every "sfx_" is removed, not only a leading one. For example, "vampire_sfx_bat_travel"
        // becomes "vampire bat travel" and then "Vampire Bat Travel".
        s = s.replace("sfx_", "").replace('_', ' ').replace('-', ' ').replace('.', ' ');
        StringBuilder out = new StringBuilder();
        boolean cap = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Runs of whitespace collapse to a single space, and leading whitespace is never
            // written because `out` is still empty at that point.
            if (Character.isWhitespace(c)) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') out.append(' ');
                cap = true;
                continue;
            }
            // Only the first letter of each word is uppercased. The rest keep their
            // already-lowercased form.
            out.append(cap ? Character.toUpperCase(c) : c);
            cap = false;
        }
        return out.toString().trim();
    }

    /**
     * The hook label depends only on the kind and the id's leaf. The id combines boss key, ability
     * and label, so assets of any kind that infer the same label share one hook.
     */
    private static Asset asset(String bossKey, String ability, Kind kind, String resourceId, String displayName, int order) {
        String hookName = inferHookName(ability, kind, resourceId);
        return new Asset(logicalHookId(bossKey, ability, hookName), hookName, kind, resourceId, displayName, order);
    }

    private static boolean resourceBelongsToAbility(LivingEntity boss, String ability, Kind kind, String id) {
        // Effect rules get the full lowercased id because they test folder paths. Particle, sound
        // and voice rules get the `leaf` form only.
        String full = id == null ? "" : id.toLowerCase(Locale.ROOT);
        String s = leaf(id);
        if (kind == Kind.PARTICLE) return particleBelongs(boss, ability, s);
        if (kind == Kind.EFFECT) return effectBelongs(boss, ability, full);
        if (boss instanceof Avelation) return avelationSoundBelongs(ability, s, kind == Kind.VOICE);
        if (boss instanceof Pryzene) return pryzeneSoundBelongs(ability, s, kind == Kind.VOICE);
        if (boss instanceof TwilightSoothsayer) return catheryllaSoundBelongs(ability, s, kind == Kind.VOICE);
        if (boss instanceof Vampire) return vampireSoundBelongs(ability, s, kind == Kind.VOICE);
        // An entity that is none of the four types matches nothing here, so its list holds only
        // the animation entry.
        return false;
    }

    private static boolean avelationSoundBelongs(String ability, String s, boolean voice) {
        // "Ricochet Ball" and "Chaos Barrage" share the card-throw voice lines. "Devouring Mouth"
        // has no voice case, so it never lists voices.
        if (voice) {
            return switch (ability) {
                case "Ricochet Ball", "Chaos Barrage" -> s.contains("avelation_voice_card_throw");
                case "House Always Wins" -> s.contains("avelation_voice_chip_rain");
                case "Whip" -> s.contains("avelation_voice_whip");
                case "Clone Gamble" -> s.contains("avelation_voice_clone_");
                case "Blind Box" -> s.contains("avelation_voice_mystery_box");
                case "Scythe" -> s.contains("avelation_voice_scythe");
                case "Enrage" -> s.contains("avelation_voice_enter_phase2");
                case "Chaos Theater" -> s.contains("avelation_voice_ultimate");
                default -> false;
            };
        }
        return switch (ability) {
            // `any` tests plain substrings, so generic needles such as "throw_object", "line_fade"
            // or "shockwave" can place one sound under several abilities at once.
            case "Ricochet Ball" -> any(s, "ricochet_throw", "ricochet_hit", "ricochet_move", "ball_bounce", "line_indicator", "line_fade", "throw_object");
            case "Chaos Barrage" -> any(s, "card_throw", "card_fall", "card_hit_ground", "all_bounce", "throw_object", "ricochet_move", "ricochet_hit", "line_indicator", "line_fade", "snap", "shockwave");
            case "House Always Wins" -> s.contains("avelation_sfx_coin_") || any(s, "card_hit_ground", "shockwave");
            case "Whip" -> s.contains("avelation_sfx_whip_") || s.contains("avelation_sfx_prop_fade");
            case "Clone Gamble" -> s.contains("avelation_sfx_clone") || s.contains("avelation_sfx_clones");
            case "Blind Box" -> s.contains("avelation_sfx_blind_box_");
            case "Scythe" -> s.contains("avelation_sfx_scythe_") || s.contains("avelation_sfx_shockwave");
            case "Enrage" -> s.contains("avelation_sfx_phase2_start");
            case "Chaos Theater" -> s.contains("avelation_sfx_ultimate_") || any(s, "line_indicator", "line_fade", "shockwave");
            case "Devouring Mouth" -> s.contains("avelation_sfx_mouth_");
            default -> false;
        };
    }

    private static boolean vampireSoundBelongs(String ability, String s, boolean voice) {
        if (voice) {
            return switch (ability) {
                case "Bat Approach" -> s.contains("vampire_voice_male_bat_transform");
                // Scythe Combo takes any vampire voice with "_attack_" or "_hurt_" in it, or any
                // that ends in "_death".
                case "Scythe Combo" -> s.contains("vampire_voice_") && (s.contains("_attack_") || s.contains("_hurt_") || s.endsWith("_death"));
                case "Blood Hunt" -> s.contains("vampire_voice_") && s.contains("blood_slash_throw");
                case "Blood Reaper" -> s.contains("vampire_voice_") && s.contains("spin_slash");
                default -> false;
            };
        }
        return switch (ability) {
            case "Bat Approach" -> any(s, "vampire_sfx_bat_transform", "vampire_sfx_bat_travel");
            case "Scythe Combo" -> any(s, "vampire_sfx_scythe_slash", "vampire_sfx_scythe_hit", "vampire_sfx_death_explosion_1", "vampire_sfx_death_explosion_2", "vampire_sfx_death_explosion_3");
            case "Blood Hunt" -> any(s, "vampire_sfx_bat_transform", "vampire_sfx_bat_travel", "vampire_sfx_blood_slash_windup", "vampire_sfx_blood_slash_created", "vampire_sfx_blood_slash_hit");
            case "Blood Reaper" -> any(s, "vampire_sfx_spin_slash_start", "vampire_sfx_spinning_slashes", "vampire_sfx_spinning_slashes_hit");
            default -> false;
        };
    }

    private static boolean pryzeneSoundBelongs(String ability, String s, boolean voice) {
        if (voice) {
            return switch (ability) {
                // These voice needles carry no boss prefix. "lightning", for example, accepts any
                // voice id whose leaf contains it.
                case "Aurora Arrow" -> s.contains("arrow_shot");
                case "Arrow Rain" -> s.contains("arrow_rain");
                case "Planetary Crush" -> s.contains("planet_throw");
                case "Aurora Lightning" -> s.contains("lightning");
                // Ids containing "crystal" are excluded, which leaves crystal summon lines to
                // "Crystal Hide" through its "pryzene_voice_crystal" check.
                case "Celestialborn Summon" -> (s.contains("pryzene_voice_summon") || s.contains("pryzene_voice_ascendant_summon")) && !s.contains("crystal");
                case "Crystal Hide" -> s.contains("pryzene_voice_crystal") || s.contains("idle6_crystal");
                case "Transformation" -> s.contains("pryzene_voice_enter_phase2");
                case "Supernova" -> s.contains("pryzene_voice_supernova");
                default -> false;
            };
        }
        return switch (ability) {
            case "Aurora Arrow" -> any(s, "pryzene_bow_charge", "pryzene_bow_release", "pryzene_arrow_hit", "pryzene_one_arrow_trail", "pryzene_dash", "pryzene_gate_open");
            case "Arrow Rain" -> s.contains("pryzene_arrow_rain") || s.contains("pryzene_dash");
            case "Planetary Crush" -> s.contains("pryzene_planet_") || s.contains("pryzene_explosion_twinkle");
            case "Aurora Lightning" -> any(s, "pryzene_lightning", "pryzene_thunder_rain_start", "pryzene_explosion_twinkle");
            case "Celestialborn Summon" -> s.contains("summon_celestial");
            case "Crystal Hide" -> s.contains("pryzene_crystal_") || s.contains("amethyst_block_resonate");
            case "Transformation" -> any(s, "pryzene_transform", "pryzene_phase2_start_accent", "pryzene_domain");
            case "Supernova" -> s.contains("pryzene_supernova") || s.contains("pryzene_domain");
            default -> false;
        };
    }

    private static boolean catheryllaSoundBelongs(String ability, String s, boolean voice) {
        if (voice) {
            return switch (ability) {
                case "Twilight Mirror" -> s.contains("soothsayer_mirror_summon_line");
                // `matches` must fit the whole leaf, so it must end in "soothsayer_star_summon"
                // followed by 1, 2 or 3. "soothsayer_star_summon2" passes, but
                // "soothsayer_star_summon_loop" does not.
                case "Lunarborn Summon" -> s.matches(".*soothsayer_star_summon[123]$");
                case "Crystal Hand / Arcana Ritual" -> s.contains("soothsayer_arcana_burst_windup_voice");
                case "Change Your Fate" -> s.contains("soothsayer_ultimate_line");
                default -> false;
            };
        }
        return switch (ability) {
            case "Twilight Mirror" -> s.contains("soothsayer_mirror_");
            // "magic_shoot" must be the entire leaf here, while "projectile_explode" may appear
            // anywhere in it.
            case "Tarot Throw" -> s.equals("magic_shoot") || s.contains("projectile_explode");
            case "Lunarborn Summon" -> any(s, "soothsayer_star_chargeup", "soothsayer_star_summon", "projectile_summon");
            case "Crystal Hand / Arcana Ritual" -> s.contains("arcana_") || any(s, "crystal_hands_emerge", "danger_ring");
            case "Enter Phase Two" -> any(s, "arcana_burst_windup", "soothsayer_mirror_sfx", "soothsayer_mirror_summon", "crystal_hands_emerge", "magic_shoot");
            // This rule also accepts two Pryzene supernova sound needles, so those sounds appear
            // under this ability when the sound catalog contains them.
            case "Change Your Fate" -> s.contains("arcana_") || any(s, "soothsayer_mirror_summon", "soothsayer_mirror_sfx", "soothsayer_mirror_explosion", "pryzene_supernova_charge", "pryzene_supernova");
            default -> false;
        };
    }

    /**
     * These fixed vanilla ids are added whatever the catalogs hold. Every `Vampire` ability gets
     * "minecraft:dust", and an ability with no case gets nothing extra.
     */
    private static List<ExternalAsset> externalAssets(LivingEntity boss, String ability) {
        ArrayList<ExternalAsset> out = new ArrayList<>();
        if (boss instanceof Avelation) {
            if (ability.equals("Ricochet Ball") || ability.equals("Chaos Barrage")) {
                out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:dust"));
                out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:firework"));
            }
        } else if (boss instanceof Pryzene) {
            switch (ability) {
                case "Aurora Arrow", "Arrow Rain" -> out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                case "Planetary Crush" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:cloud"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:explosion"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_cluster.break"));
                }
                case "Crystal Hide" -> {
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_block.resonate"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_cluster.break"));
                }
                case "Transformation" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                }
                case "Supernova" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                }
                default -> {}
            }
        } else if (boss instanceof TwilightSoothsayer) {
            switch (ability) {
                case "Twilight Mirror" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:enchant"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:item.trident.throw"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_block.hit"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.glass.break"));
                }
                case "Tarot Throw" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:enchant"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_block.hit"));
                }
                case "Crystal Hand / Arcana Ritual" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.glass.break"));
                }
                case "Enter Phase Two" -> {
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.glass.hit"));
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.glass.break"));
                }
                case "Change Your Fate" -> {
                    out.add(new ExternalAsset(Kind.SOUND, "minecraft:block.amethyst_block.resonate"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:flash"));
                    out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:end_rod"));
                }
                default -> {}
            }
        } else if (boss instanceof Vampire) {
            out.add(new ExternalAsset(Kind.PARTICLE, "minecraft:dust"));
        }
        return out;
    }

    private static boolean particleBelongs(LivingEntity boss, String ability, String s) {
        // "star" and "aura_glow" are broad substrings, so any particle whose leaf contains "star"
        // passes for every ability that lists it. This includes "avelation_star_sigil".
        if (boss instanceof Avelation) return switch (ability) {
            case "Ricochet Ball", "Chaos Barrage", "House Always Wins" -> any(s, "star", "aura_glow", "avelation_heart", "avelation_diamond", "avelation_club", "avelation_spade", "avelation_star_sigil", "avelation_suit_explosion");
            case "Whip", "Clone Gamble", "Blind Box" -> any(s, "star", "aura_glow", "avelation_star_sigil", "avelation_suit_explosion");
            case "Scythe" -> any(s, "star", "aura_glow", "avelation_star_sigil");
            case "Enrage", "Chaos Theater" -> any(s, "star", "aura_glow", "avelation_smile", "avelation_star_sigil", "avelation_suit_explosion");
            case "Devouring Mouth" -> any(s, "star", "aura_glow");
            default -> false;
        };
        if (boss instanceof Pryzene) return switch (ability) {
            case "Aurora Arrow" -> any(s, "star", "aura_glow", "bright_aurora_ring", "aurora_flame");
            case "Arrow Rain" -> any(s, "star", "aura_glow", "bright_aurora_ring", "aurora_flame");
            case "Planetary Crush" -> any(s, "star", "aura_glow", "nebula_burst", "aurora_explosion");
            case "Aurora Lightning" -> any(s, "star", "aura_glow", "bright_aurora_ring", "aurora_explosion");
            case "Celestialborn Summon" -> any(s, "star", "aura_glow", "bright_aurora_ring");
            case "Crystal Hide" -> any(s, "star", "aura_glow", "nebula_burst", "aurora_crystal_fragment", "aurora_explosion", "crystal_nebula_burst");
            case "Transformation" -> any(s, "star", "aura_glow", "nebula_burst", "bright_aurora_ring", "tomorrows_wish_flower");
            case "Supernova" -> any(s, "star", "aura_glow", "bright_aurora_ring", "nebula_burst", "aurora_explosion", "tomorrows_wish_flower");
            default -> false;
        };
        if (boss instanceof TwilightSoothsayer) return switch (ability) {
            case "Twilight Mirror" -> any(s, "glass_shard", "star", "crystal_nebula_burst", "aura_glow");
            case "Tarot Throw" -> any(s, "star", "aura_glow");
            case "Lunarborn Summon" -> any(s, "star", "aura_glow", "bright_aurora_ring");
            case "Crystal Hand / Arcana Ritual" -> any(s, "star", "crystal_nebula_burst", "glass_shard", "aura_glow");
            case "Enter Phase Two", "Change Your Fate" -> any(s, "star", "aura_glow", "crystal_nebula_burst", "glass_shard");
            default -> false;
        };
        // `Vampire` checks for an exact "star" leaf but only a substring for "aura_glow", and the
        // result is the same for all of its abilities.
        if (boss instanceof Vampire) return s.equals("star") || s.contains("aura_glow");
        return false;
    }

    private static boolean effectBelongs(LivingEntity boss, String ability, String s) {
        if (boss instanceof Avelation) {
            // Each boss first limits textures to its own folders or mob-effect icons, and only
            // then applies the ability needles to the full path.
            if (!(s.contains("textures/entity/avelation/") || s.contains("textures/mob_effect/overjoyed"))) return false;
            return switch (ability) {
                case "Ricochet Ball" -> any(s, "ball", "card_heart", "card_spade", "card_club", "danger_line");
                case "Chaos Barrage" -> any(s, "card_heart", "card_spade", "card_club", "creeper_projectile", "tnt_projectile", "danger_line", "shockwave");
                case "House Always Wins" -> s.contains("chip_") || s.contains("shockwave");
                case "Whip" -> s.contains("whip");
                case "Clone Gamble" -> s.contains("clone_variant");
                case "Blind Box" -> s.contains("blind_box") || s.contains("landing_indicator");
                case "Scythe" -> any(s, "scythe", "shockwave", "danger_line");
                case "Enrage" -> any(s, "overjoyed", "wicked_star", "smile", "avelation_emissive");
                // Needles such as "eye" and "smile" match anywhere in the path, so short needles
                // catch every texture under the avelation folder that contains those letters.
                case "Chaos Theater" -> any(s, "arena_wall", "theater_mask", "wicked_ray", "wicked_star", "eye", "smile");
                case "Devouring Mouth" -> s.contains("mouth") || s.contains("tongue");
                default -> false;
            };
        }
        if (boss instanceof Pryzene) {
            if (!(s.contains("textures/entity/pryzene/") || s.contains("textures/entity/celestialborn/") || s.contains("textures/entity/star_celestial") || s.contains("textures/mob_effect/tomorrows_wish"))) return false;
            return switch (ability) {
                case "Aurora Arrow", "Arrow Rain" -> any(s, "aurora_arrow", "aurora_bow", "aurora_indicator");
                case "Planetary Crush" -> s.contains("aurora_planet") || s.contains("aurora_indicator");
                case "Aurora Lightning" -> s.contains("aurora_lightning") || s.contains("aurora_indicator");
                // "/celestialborn/" and "star_celestial" match the folder part of the path. That
                // works here only because `s` holds the full id rather than the leaf.
                case "Celestialborn Summon" -> any(s, "aurora_indicator", "domain_pillar", "domain_ribbon", "/celestialborn/", "star_celestial");
                case "Crystal Hide" -> s.contains("aurora_crystal_shard");
                case "Transformation" -> any(s, "ascendant_halo", "pryzene_ascendant", "aurora_domain_floor", "domain_flower", "domain_pillar", "domain_ribbon", "tomorrows_wish");
                case "Supernova" -> any(s, "supernova_ray", "aurora_domain_floor", "domain_flower", "domain_pillar", "domain_ribbon", "ascendant_halo");
                default -> false;
            };
        }
        if (boss instanceof TwilightSoothsayer) {
            if (!(s.contains("textures/entity/twilight_soothsayer/") || s.contains("textures/entity/lunarborn/") || s.contains("textures/mob_effect/arcana") || s.contains("textures/mob_effect/loom_of_fates_caprice"))) return false;
            return switch (ability) {
                case "Twilight Mirror" -> s.contains("twilight_mirror_surface");
                case "Tarot Throw" -> s.contains("tarot_card");
                case "Lunarborn Summon" -> s.contains("/lunarborn/");
                // "mob_effect/arcana" also works only because `s` holds the full id.
                case "Crystal Hand / Arcana Ritual" -> any(s, "arcana_crystal", "arcana_crystal_hand", "arcana_ring", "loom_fates_caprice_popup", "mob_effect/arcana");
                case "Enter Phase Two" -> s.contains("cathedral_window");
                case "Change Your Fate" -> s.contains("fate_") || s.contains("loom_fates_caprice_popup") || s.contains("mob_effect/loom_of_fates_caprice");
                default -> false;
            };
        }
        if (boss instanceof Vampire) {
            if (!s.contains("textures/entity/vampire/")) return false;
            return switch (ability) {
                case "Bat Approach" -> any(s, "bat_body", "bat_wing");
                case "Scythe Combo" -> any(s, "scythe", "blood_drop");
                case "Blood Hunt" -> any(s, "scythe", "blood_slash", "blood_drop", "bat_body", "bat_wing");
                case "Blood Reaper" -> any(s, "scythe", "blood_slash", "blood_drop");
                default -> false;
            };
        }
        return false;
    }

    /**
     * The first matching rule wins, so rule order decides the hook. For example,
     * "vampire_sfx_spinning_slashes_hit" hits "spin" and becomes "Travel / Sustain" before the
     * "hit" rule is reached.
     */
    private static String inferHookName(String ability, Kind kind, String resourceId) {
        if (kind == Kind.ANIMATION) return "Animation";
        String s = leaf(resourceId);
        // Only clone-gamble win, lose and wait lines get their own voice hooks. Every other voice
        // becomes "Ability Voice".
        if (kind == Kind.VOICE) {
            if (s.contains("clone_win") || s.contains("clone_lose")) return "Result Voice";
            if (s.contains("clone_wait")) return "Waiting Voice";
            return "Ability Voice";
        }
        if (kind == Kind.PARTICLE) {
            if (s.contains("avelation_star_sigil")) return "Cast Sigil Particles";
            if (s.contains("avelation_suit_explosion")) return "Suit Explosion Particles";
            // "ring" also catches names like "bright_aurora_ring", which become "Telegraph
            // Particles".
            if (any(s, "indicator", "ring")) return "Telegraph Particles";
            if (any(s, "explosion", "nebula", "glass_shard", "crystal_fragment")) return "Impact Particles";
            if (any(s, "flower", "flame")) return "Persistent Particles";
            return "Ability Particles";
        }
        if (kind == Kind.EFFECT) {
            if (any(s, "indicator", "danger_line", "arcana_ring")) return "Telegraph Visuals";
            if (any(s, "arena_wall", "domain_", "cathedral_window")) return "Arena / Field Visuals";
            if (any(s, "shockwave", "wicked_ray", "supernova_ray")) return "Impact Visuals";
            if (any(s, "emissive", "glow")) return "Glow / Emissive Visuals";
            if (any(s, "mouth_chew", "fate_", "theater_mask")) return "Animated Visuals";
            return "Ability Visuals";
        }
        // Sound rules run on the dotted leaf of vanilla ids too. "block.glass.break" passes the
        // earlier rules and lands on "break", giving "Impact / Result".
        if (any(s, "indicator", "danger_ring")) return "Telegraph";
        if (any(s, "windup", "charge", "gather")) return "Windup / Charge";
        if (any(s, "phase2_start", "rain_start", "ultimate_start", "game_start", "blind_box_start", "fire_start")) return "Start";
        if (any(s, "fade", "disappear", "rain_end") || s.endsWith("_end") || s.endsWith(".end")) return "Cleanup";
        // "open_delayed" must be checked before "open", or delayed ids would become "Open".
        if (any(s, "open_delayed")) return "Delayed Open";
        if (any(s, "open")) return "Open";
        if (any(s, "summon", "spawn", "appear", "throw", "release", "magic_shoot")) return "Release / Summon";
        if (any(s, "falling", "fall_ambience", "ambience", "trail", "move", "spin")) return "Travel / Sustain";
        // A slash or shockwave sound that also contains "hit" skips "Attack Pulse" and falls to
        // "Impact / Result". "vampire_sfx_blood_slash_hit" is one example.
        if (any(s, "slash", "shockwave") && !s.contains("hit")) return "Attack Pulse";
        if (any(s, "hit", "impact", "explode", "explosion", "break", "bite", "grab", "correct", "wrong", "success")) return "Impact / Result";
        if (any(s, "snap", "dot_tick")) return "Pulse";
        return "Ability Sound";
    }

    /**
     * Lower numbers sort first in `hooks`. Labels without a case, including "Ability Sound", get
     * 75, which places them between the pulse hooks at 70 and the impact hooks at 80.
     */
    private static int hookOrder(String name) {
        return switch (name) {
            case "Animation" -> 0;
            case "Ability Voice", "Waiting Voice" -> 10;
            case "Start" -> 20;
            case "Windup / Charge" -> 30;
            case "Telegraph", "Telegraph Visuals", "Telegraph Particles", "Cast Sigil Particles" -> 40;
            case "Release / Summon" -> 50;
            case "Ability Visuals", "Glow / Emissive Visuals", "Ability Particles" -> 55;
            case "Travel / Sustain", "Persistent Particles", "Arena / Field Visuals" -> 60;
            case "Attack Pulse", "Pulse" -> 70;
            case "Impact / Result", "Impact Particles", "Suit Explosion Particles", "Impact Visuals", "Result Voice" -> 80;
            case "Open" -> 90;
            case "Delayed Open" -> 91;
            case "Animated Visuals" -> 95;
            case "Cleanup" -> 100;
            default -> 75;
        };
    }

    /**
     * This is the single id builder for both `asset` and the fallback in `catalogHookId`, which
     * keeps the two consistent. For example, "catherylla" with "Crystal Hand / Arcana Ritual" and
     * "Telegraph" gives "catalog:catherylla:crystal_hand_arcana_ritual:telegraph".
     */
    private static String logicalHookId(String bossKey, String ability, String hookName) {
        return "catalog:" + slug(bossKey) + ":" + slug(ability) + ":" + slug(hookName);
    }

    private static String bossKey(LivingEntity boss) {
        if (boss instanceof Avelation) return "avelation";
        if (boss instanceof Pryzene) return "pryzene";
        if (boss instanceof TwilightSoothsayer) return "catherylla";
        if (boss instanceof Vampire) return "vampire";
        // Other entities use their simple class name, which `slug` then lowercases.
        return boss.getClass().getSimpleName();
    }

    private static List<String> textureCatalog() {
        // The first result is cached even when it is empty. If the listing throws, or no manager
        // is returned, that empty list stays for the rest of the run.
        if (cachedTextures != null) return cachedTextures;
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91098_() != null) {
                // The filter admits only pelsaria .png textures under textures/entity/ or
                // textures/mob_effect/. Ids are kept as "pelsaria:textures/...png" strings and
                // sorted so the listing is stable.
                ids.addAll(mc.m_91098_().m_214159_("textures", rl -> "pelsaria".equals(rl.m_135827_()) && rl.m_135815_().endsWith(".png")
                        && (rl.m_135815_().startsWith("textures/entity/") || rl.m_135815_().startsWith("textures/mob_effect/"))).keySet().stream().map(ResourceLocation::toString).toList());
            }
        } catch (Exception ignored) {}
        // Natural string order sorts the texture ids lexicographically, which fixes the order of
        // EFFECT matches in `assets`.
        ArrayList<String> out = new ArrayList<>(ids);
        out.sort(Comparator.naturalOrder());
        cachedTextures = List.copyOf(out);
        return cachedTextures;
    }

    /**
     * Reduces an id to its lowercased last path segment, without the namespace or ".png".
     * "pelsaria:textures/entity/vampire/bat_wing.png" gives "bat_wing". Sound ids use dots, not
     * slashes, so "minecraft:block.glass.break" keeps "block.glass.break". Null gives "".
     */
    private static String leaf(String id) {
        if (id == null) return "";
        String s = id.toLowerCase(Locale.ROOT);
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(colon + 1);
        // Only ".png" is stripped, so other extensions stay in the leaf.
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        int slash = s.lastIndexOf('/');
        if (slash >= 0) s = s.substring(slash + 1);
        return s;
    }

    /**
     * The match is case-sensitive, so callers pass lowercased text. With no needles the result is
     * false.
     */
    private static boolean any(String s, String... needles) {
        for (String n : needles) if (s.contains(n)) return true;
        return false;
    }

    /**
     * Each run of characters other than a-z and 0-9 becomes one underscore, and underscores at
     * either end are trimmed. "Windup / Charge" becomes "windup_charge". Null input, or input with
     * no letters or digits, gives "resource".
     */
    private static String slug(String raw) {
        if (raw == null) return "resource";
        String s = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        return s.isBlank() ? "resource" : s;
    }
}

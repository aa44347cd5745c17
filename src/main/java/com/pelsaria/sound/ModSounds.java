/*
 * Declares every custom sound event as a static handle and queues each one on a single Forge
 * deferred register, then hooks that register onto the mod event bus. Each field initializer
 * passes a name string to the private register(String) helper. The helper queues a supplier that
 * builds the SoundEvent only when Forge fires its registry event. When that supplier runs,
 * usesBossCombatRange decides from the name alone whether the event gets the fixed 96-block range
 * or the default range. The public register(IEventBus) must be called on the mod bus during mod
 * setup; the fields can only be resolved after that registry event has run.
 */
package com.pelsaria.sound;

import com.pelsaria.PelsaRia;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state and is never instantiated. The first touch of the class, normally the
 * call to register(IEventBus), runs every field initializer top to bottom. Each initializer
 * appends one pending entry to SOUND_EVENTS and keeps the returned RegistryObject, a handle whose
 * SoundEvent exists only after Forge processes the register. Callers elsewhere use these fields to
 * play sounds, so the field name is what Java code sees. The string passed to register(String) is
 * what becomes the registry path and the resource location.
 */
public class ModSounds {

    /**
     * Must stay the first static field. Static initializers run in textual order, and every field
     * below calls register(String), which uses SOUND_EVENTS. If this were moved lower,
     * SOUND_EVENTS would still be null and class initialization would throw. The namespace here
     * only names the registry entries. The location stored inside each SoundEvent comes separately
     * from PelsaRia.id(name), so the two are set in different places.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "pelsaria");

    // Summon sounds
    public static final RegistryObject<SoundEvent> SUMMON_LUNAR = register("summon_lunar");
    /**
     * The summon_* names match no prefix or exact name in usesBossCombatRange, so they take the
     * variable-range branch. For example, "summon_galaxy" does not end with "_theme" and starts
     * with none of the listed prefixes, so the check returns false.
     */
    public static final RegistryObject<SoundEvent> SUMMON_GALAXY = register("summon_galaxy");
    public static final RegistryObject<SoundEvent> SUMMON_STELLAR = register("summon_stellar");
    public static final RegistryObject<SoundEvent> SUMMON_CELESTIAL = register("summon_celestial");

    // Ambient / combat sounds
    public static final RegistryObject<SoundEvent> COSMIC_AMBIENT = register("cosmic_ambient");
    /**
     * "star_" is not one of the prefixes in usesBossCombatRange, so "magic_shoot" and each star_*
     * entry, such as "star_hurt" and "star_death", get the default range. Only the name decides,
     * not which creature plays the sound.
     */
    public static final RegistryObject<SoundEvent> MAGIC_SHOOT = register("magic_shoot");
    public static final RegistryObject<SoundEvent> STAR_TALK = register("star_talk");
    public static final RegistryObject<SoundEvent> STAR_HURT = register("star_hurt");
    public static final RegistryObject<SoundEvent> STAR_DEATH = register("star_death");
    public static final RegistryObject<SoundEvent> STAR_SPIN = register("star_spin");

    // Projectile sounds
    public static final RegistryObject<SoundEvent> PROJECTILE_SUMMON = register("projectile_summon");
    /**
     * "projectile_explode" matches neither a prefix nor an exact name, so it uses the default
     * range like the other projectile entry above it.
     */
    public static final RegistryObject<SoundEvent> PROJECTILE_EXPLODE = register("projectile_explode");

    // Starborn sounds
    public static final RegistryObject<SoundEvent> STARBORN_UPGRADE = register("starborn_upgrade");
    /**
     * The string, not the field name, fixes the registry path. Here the constant is
     * STARBORN_GENERATE_EXP but the registered path is "starborngenerateexp" with no underscores.
     * Renaming the field is harmless, but changing the string changes the location the client
     * looks up.
     */
    public static final RegistryObject<SoundEvent> STARBORN_GENERATE_EXP = register("starborngenerateexp");
    /**
     * Every soothsayer_* name below starts with "soothsayer_" and none ends with "_theme". Each of
     * these entries therefore gets the fixed 96-block range. Traced for "soothsayer_idle": the
     * "_theme" test is false, then startsWith("soothsayer_") is true, so usesBossCombatRange
     * returns true.
     */
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE = register("soothsayer_idle");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED_IDLE = register("soothsayer_tamed_idle");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_HURT = register("soothsayer_hurt");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_STAR_CHARGEUP = register("soothsayer_star_chargeup");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_STAR_SUMMON = register("soothsayer_star_summon");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_MIRROR_SUMMON = register("soothsayer_mirror_summon");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_MIRROR_SFX = register("soothsayer_mirror_sfx");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_MIRROR_EXPLOSION = register("soothsayer_mirror_explosion");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED = register("soothsayer_tamed");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED = register("soothsayer_enemy_killed");
    /**
     * SOOTHSAYER_IDLE_1 through _5 are separate registry entries from SOOTHSAYER_IDLE.
     * register(String) uses each string literally and never derives one name from another, so
     * every variant needs its own unique string. Its matching sound definition is looked up under
     * that string too.
     */
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_1 = register("soothsayer_idle1");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_2 = register("soothsayer_idle2");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_3 = register("soothsayer_idle3");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_4 = register("soothsayer_idle4");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_5 = register("soothsayer_idle5");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED_IDLE_LINE = register("soothsayer_tamed_idle_line");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_HURT_1 = register("soothsayer_hurt1");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_HURT_2 = register("soothsayer_hurt2");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_STAR_SUMMON_1 = register("soothsayer_star_summon1");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_STAR_SUMMON_2 = register("soothsayer_star_summon2");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_STAR_SUMMON_3 = register("soothsayer_star_summon3");
    /**
     * The field suffix _1 maps to the path "soothsayer_mirror_summon_line1", not
     * "soothsayer_mirror_summon_1". Code that wants this line must use the field, and asset names
     * must follow the string.
     */
    public static final RegistryObject<SoundEvent> SOOTHSAYER_MIRROR_SUMMON_1 = register("soothsayer_mirror_summon_line1");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_MIRROR_SUMMON_2 = register("soothsayer_mirror_summon_line2");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED_LINE = register("soothsayer_tamed_line");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED_1 = register("soothsayer_enemy_killed_line1");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED_2 = register("soothsayer_enemy_killed_line2");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED_3 = register("soothsayer_enemy_killed_line3");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED_4 = register("soothsayer_enemy_killed_line4");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_DEATH_LINE = register("soothsayer_death_line");
    /**
     * The *_new entries sit alongside the older idle and kill entries rather than replacing them.
     * Both sets stay registered, and each name must stay distinct or the deferred register sees a
     * duplicate path.
     */
    public static final RegistryObject<SoundEvent> SOOTHSAYER_IDLE_NEW = register("soothsayer_idle_new");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED_IDLE_NEW = register("soothsayer_tamed_idle_new");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ENEMY_KILLED_NEW = register("soothsayer_enemy_killed_new");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_TAMED_ENEMY_KILLED_NEW = register("soothsayer_tamed_enemy_killed_new");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_COMBAT_INITIATES = register("soothsayer_combat_initiates");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ARCANA_BURST_WINDUP_VOICE = register("soothsayer_arcana_burst_windup_voice");
    public static final RegistryObject<SoundEvent> SOOTHSAYER_ULTIMATE_LINE = register("soothsayer_ultimate_line");
    /**
     * "arcana_" is listed as its own prefix in usesBossCombatRange. "arcana_dot_tick" and both
     * arcana_burst entries therefore get 96 blocks, although they carry no boss-name prefix.
     */
    public static final RegistryObject<SoundEvent> ARCANA_DOT_TICK = register("arcana_dot_tick");
    public static final RegistryObject<SoundEvent> ARCANA_BURST_WINDUP = register("arcana_burst_windup");
    public static final RegistryObject<SoundEvent> ARCANA_BURST = register("arcana_burst");

    /**
     * "crystal_hands_emerge" is matched by exact equality, not by prefix. Any other
     * crystal_hands_* name added later would fall through to the default range unless it is also
     * listed.
     */
    public static final RegistryObject<SoundEvent> CRYSTAL_HANDS_EMERGE = register("crystal_hands_emerge");
    /**
     * "danger_ring" is also an exact-name match in usesBossCombatRange. It gets the 96-block range
     * despite having no boss prefix.
     */
    public static final RegistryObject<SoundEvent> DANGER_RING = register("danger_ring");
    /**
     * "catherylla_" is not in the prefix list. This theme returns false on two counts: it ends
     * with "_theme" and it is named in the explicit equality test.
     */
    public static final RegistryObject<SoundEvent> CATHERYLLA_BOSS_THEME = register("catherylla_boss_theme");
    public static final RegistryObject<SoundEvent> CATHERYLLA_PHASE2_THEME = register("catherylla_phase2_theme");
    /**
     * The catherylla_fate_* entries match no listed prefix or exact name. For example,
     * "catherylla_fate_countdown" reaches the final expression, where every startsWith and equals
     * test is false, so these use the default range.
     */
    public static final RegistryObject<SoundEvent> CATHERYLLA_FATE_COUNTDOWN = register("catherylla_fate_countdown");
    public static final RegistryObject<SoundEvent> CATHERYLLA_FATE_SKULL_CHARGEUP = register("catherylla_fate_skull_chargeup");
    public static final RegistryObject<SoundEvent> CATHERYLLA_FATE_DESCENSION = register("catherylla_fate_descension");
    public static final RegistryObject<SoundEvent> CATHERYLLA_FATE_EXPLOSION_1 = register("catherylla_fate_explosion_1");
    public static final RegistryObject<SoundEvent> CATHERYLLA_FATE_EXPLOSION_2 = register("catherylla_fate_explosion_2");

    /**
     * From here to the last pryzene_ entry, every name starts with "pryzene_". All of them get the
     * fixed 96-block range except the names ending in "_theme".
     */
    public static final RegistryObject<SoundEvent> PRYZENE_BOW_CHARGE = register("pryzene_bow_charge");
    public static final RegistryObject<SoundEvent> PRYZENE_BOW_RELEASE = register("pryzene_bow_release");
    public static final RegistryObject<SoundEvent> PRYZENE_ARROW_RAIN = register("pryzene_arrow_rain");
    public static final RegistryObject<SoundEvent> PRYZENE_ARROW_RAIN_START_ACCENT = register("pryzene_arrow_rain_start_accent");
    public static final RegistryObject<SoundEvent> PRYZENE_PLANET_CHARGE = register("pryzene_planet_charge");
    public static final RegistryObject<SoundEvent> PRYZENE_PLANET_CREATION_ACCENT = register("pryzene_planet_creation_accent");
    public static final RegistryObject<SoundEvent> PRYZENE_PLANET_IMPACT = register("pryzene_planet_impact");
    public static final RegistryObject<SoundEvent> PRYZENE_LIGHTNING = register("pryzene_lightning");
    public static final RegistryObject<SoundEvent> PRYZENE_EXPLOSION_TWINKLE = register("pryzene_explosion_twinkle");
    public static final RegistryObject<SoundEvent> PRYZENE_TRANSFORM = register("pryzene_transform");
    public static final RegistryObject<SoundEvent> PRYZENE_PHASE2_START_ACCENT = register("pryzene_phase2_start_accent");
    public static final RegistryObject<SoundEvent> PRYZENE_DOMAIN = register("pryzene_domain");
    public static final RegistryObject<SoundEvent> PRYZENE_SUPERNOVA_CHARGE = register("pryzene_supernova_charge");
    public static final RegistryObject<SoundEvent> PRYZENE_SUPERNOVA = register("pryzene_supernova");
    /**
     * "pryzene_boss_theme" starts with "pryzene_", but the "_theme" test runs first and returns
     * false. The early return outranks the prefix rule, so this music keeps the default range.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_BOSS_THEME = register("pryzene_boss_theme");
    /**
     * Both phase themes end with "_theme", so they are caught by the same early return as the boss
     * theme above.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_PHASE1_THEME = register("pryzene_phase1_theme");
    public static final RegistryObject<SoundEvent> PRYZENE_PHASE2_THEME = register("pryzene_phase2_theme");
    public static final RegistryObject<SoundEvent> PRYZENE_AURORA_FIRE_DAMAGE = register("pryzene_aurora_fire_damage");
    public static final RegistryObject<SoundEvent> PRYZENE_AURORA_FIRE_START = register("pryzene_aurora_fire_start");
    public static final RegistryObject<SoundEvent> PRYZENE_ARROW_HIT = register("pryzene_arrow_hit");
    public static final RegistryObject<SoundEvent> PRYZENE_ARROW_RAIN_TRAIL = register("pryzene_arrow_rain_trail");
    public static final RegistryObject<SoundEvent> PRYZENE_PLANET_PERIODIC_EXPLODE = register("pryzene_planet_periodic_explode");
    public static final RegistryObject<SoundEvent> PRYZENE_THUNDER_RAIN_START = register("pryzene_thunder_rain_start");
    public static final RegistryObject<SoundEvent> PRYZENE_ONE_ARROW_TRAIL = register("pryzene_one_arrow_trail");
    public static final RegistryObject<SoundEvent> PRYZENE_DASH = register("pryzene_dash");
    public static final RegistryObject<SoundEvent> PRYZENE_PLANET_THROW = register("pryzene_planet_throw");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_SUMMON1 = register("pryzene_crystal_summon1");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_SUMMON2 = register("pryzene_crystal_summon2");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_SUMMON3 = register("pryzene_crystal_summon3");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_SUMMON4 = register("pryzene_crystal_summon4");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_EXPLOSION = register("pryzene_crystal_explosion");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_SUCCESS = register("pryzene_crystal_success");
    public static final RegistryObject<SoundEvent> PRYZENE_CRYSTAL_MOVE_START2 = register("pryzene_crystal_move_start2");
    public static final RegistryObject<SoundEvent> PRYZENE_GATE_OPEN = register("pryzene_gate_open");
    /**
     * Voice lines use the same "pryzene_" prefix as the sound effects, so each voice entry gets
     * the 96-block range too. Traced for "pryzene_voice_idle1": not "_theme", prefix matches,
     * result true.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE1 = register("pryzene_voice_idle1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE2 = register("pryzene_voice_idle2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE3 = register("pryzene_voice_idle3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_HURT1 = register("pryzene_voice_hurt1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_HURT2 = register("pryzene_voice_hurt2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_HURT_ASCENDANT = register("pryzene_voice_hurt_ascendant");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_DEATH = register("pryzene_voice_death");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_DEATH = register("pryzene_voice_tamed_death");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_KILL1 = register("pryzene_voice_kill1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_KILL1 = register("pryzene_voice_tamed_kill1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_KILL2 = register("pryzene_voice_tamed_kill2");
    /**
     * The numbers in these strings are literal text. Nothing iterates over them or builds names
     * from a counter, so gaps such as kill1, kill2 and then kill6 have no effect on registration.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_KILL6 = register("pryzene_voice_tamed_kill6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE1 = register("pryzene_voice_tamed_idle1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE2 = register("pryzene_voice_tamed_idle2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE3 = register("pryzene_voice_tamed_idle3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE4 = register("pryzene_voice_tamed_idle4");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE5 = register("pryzene_voice_tamed_idle5");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE6 = register("pryzene_voice_tamed_idle6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_SHOT1 = register("pryzene_voice_arrow_shot1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_SHOT3 = register("pryzene_voice_arrow_shot3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_ARROW_SHOT2 = register("pryzene_voice_ascendant_arrow_shot2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_RAIN1 = register("pryzene_voice_arrow_rain1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_RAIN3 = register("pryzene_voice_arrow_rain3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_RAIN4 = register("pryzene_voice_arrow_rain4");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_ARROW_RAIN1 = register("pryzene_voice_ascendant_arrow_rain1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_ARROW_RAIN2 = register("pryzene_voice_ascendant_arrow_rain2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_PLANET_THROW1 = register("pryzene_voice_planet_throw1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_PLANET_THROW2 = register("pryzene_voice_planet_throw2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_PLANET_THROW3 = register("pryzene_voice_ascendant_planet_throw3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_LIGHTNING1 = register("pryzene_voice_lightning1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_LIGHTNING2 = register("pryzene_voice_ascendant_lightning2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON1 = register("pryzene_voice_summon1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON2 = register("pryzene_voice_summon2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON3 = register("pryzene_voice_summon3");
    /**
     * The "_shared" suffix has no special handling. Only the "_theme" suffix is checked, so this
     * name follows the normal "pryzene_" rule and gets 96 blocks.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON5_SHARED = register("pryzene_voice_summon5_shared");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_IDLE_SHARED = register("pryzene_voice_tamed_idle_shared");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_KILL_SHARED = register("pryzene_voice_tamed_kill_shared");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON1 = register("pryzene_voice_ascendant_summon1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON2 = register("pryzene_voice_ascendant_summon2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON3 = register("pryzene_voice_ascendant_summon3");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON4 = register("pryzene_voice_ascendant_summon4");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ENTER_PHASE2 = register("pryzene_voice_enter_phase2");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUPERNOVA = register("pryzene_voice_supernova");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_SUPERNOVA = register("pryzene_voice_tamed_supernova");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_RAIN7 = register("pryzene_voice_arrow_rain7");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_ARROW_RAIN4 = register("pryzene_voice_ascendant_arrow_rain4");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_PLANET_THROW7 = register("pryzene_voice_planet_throw7");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_PLANET_THROW6 = register("pryzene_voice_ascendant_planet_throw6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_LIGHTNING5 = register("pryzene_voice_lightning5");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_LIGHTNING5 = register("pryzene_voice_ascendant_lightning5");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_LIGHTNING6 = register("pryzene_voice_ascendant_lightning6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON8 = register("pryzene_voice_summon8");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON6 = register("pryzene_voice_ascendant_summon6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_SUMMON7 = register("pryzene_voice_ascendant_summon7");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_KILL5 = register("pryzene_voice_kill5");
    /**
     * "pryzene_voice_arrow_shot_any_form" and the any6/any7 entries are ordinary distinct paths.
     * They take the boss range through the "pryzene_" prefix.
     */
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_SHOT_ANY_FORM = register("pryzene_voice_arrow_shot_any_form");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_SHOT_ANY6 = register("pryzene_voice_arrow_shot_any6");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ARROW_SHOT_ANY7 = register("pryzene_voice_arrow_shot_any7");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_CRYSTAL1 = register("pryzene_voice_crystal1");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED = register("pryzene_voice_idle6_crystal_shared");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_CRYSTAL1_TAMED = register("pryzene_voice_crystal1_tamed");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE6_CRYSTAL_TAMED = register("pryzene_voice_idle6_crystal_tamed");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_IDLE7 = register("pryzene_voice_idle7");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_TAMED_KILL8 = register("pryzene_voice_tamed_kill8");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_SUMMON_ANY = register("pryzene_voice_summon_any");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_LIGHTNING_ANY_WISH = register("pryzene_voice_lightning_any_wish");
    public static final RegistryObject<SoundEvent> PRYZENE_VOICE_ASCENDANT_LIGHTNING_NEW = register("pryzene_voice_ascendant_lightning_new");

    /**
     * Both avelation phase themes end with "_theme" and return false before the "avelation_"
     * prefix test is reached.
     */
    public static final RegistryObject<SoundEvent> AVELATION_PHASE1_THEME = register("avelation_phase1_theme");
    public static final RegistryObject<SoundEvent> AVELATION_PHASE2_THEME = register("avelation_phase2_theme");
    /**
     * Every avelation_sfx_* and avelation_voice_* entry below starts with "avelation_" and does
     * not end with "_theme", so each gets 96 blocks. "avelation_sfx_ricochet_throw" is one
     * example: prefix true, result true.
     */
    public static final RegistryObject<SoundEvent> AVELATION_SFX_RICOCHET_THROW = register("avelation_sfx_ricochet_throw");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_RICOCHET_HIT = register("avelation_sfx_ricochet_hit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_RICOCHET_MOVE = register("avelation_sfx_ricochet_move");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BALL_BOUNCE = register("avelation_sfx_ball_bounce");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_ALL_BOUNCE = register("avelation_sfx_all_bounce");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_LINE_INDICATOR = register("avelation_sfx_line_indicator");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_LINE_FADE = register("avelation_sfx_line_fade");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CARD_THROW = register("avelation_sfx_card_throw");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CARD_FALL = register("avelation_sfx_card_fall");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CARD_HIT_GROUND = register("avelation_sfx_card_hit_ground");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_COIN_CHARGE = register("avelation_sfx_coin_charge");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_COIN_RAIN_START = register("avelation_sfx_coin_rain_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_COIN_FALLING = register("avelation_sfx_coin_falling");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_COIN_RAIN_AMBIENCE = register("avelation_sfx_coin_rain_ambience");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_COIN_RAIN_END = register("avelation_sfx_coin_rain_end");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_WHIP_START = register("avelation_sfx_whip_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_WHIP_AIR_THROW = register("avelation_sfx_whip_air_throw");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_WHIP_SLASH = register("avelation_sfx_whip_slash");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_WHIP_HIT = register("avelation_sfx_whip_hit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_WHIP_SLAM_HIT = register("avelation_sfx_whip_slam_hit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_PROP_FADE = register("avelation_sfx_prop_fade");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_GAME_START = register("avelation_sfx_clone_game_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_GAME_START_2 = register("avelation_sfx_clone_game_start_2");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_GAME_START_5 = register("avelation_sfx_clone_game_start_5");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONES_APPEAR = register("avelation_sfx_clones_appear");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_WARNING = register("avelation_sfx_clone_warning");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_WRONG = register("avelation_sfx_clone_wrong");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_CLONE_CORRECT = register("avelation_sfx_clone_correct");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_START = register("avelation_sfx_blind_box_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_WINDUP = register("avelation_sfx_blind_box_windup");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_THROW = register("avelation_sfx_blind_box_throw");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_FALL_AMBIENCE = register("avelation_sfx_blind_box_fall_ambience");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_HIT_GROUND = register("avelation_sfx_blind_box_hit_ground");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_INDICATORS = register("avelation_sfx_blind_box_indicators");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_OPEN = register("avelation_sfx_blind_box_open");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_OPEN_DELAYED = register("avelation_sfx_blind_box_open_delayed");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_BLIND_BOX_ENTITIES_DISAPPEAR = register("avelation_sfx_blind_box_entities_disappear");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_MOUTH_SUMMON = register("avelation_sfx_mouth_summon");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_MOUTH_BITE = register("avelation_sfx_mouth_bite");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_MOUTH_GRAB = register("avelation_sfx_mouth_grab");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_MOUTH_SPIT = register("avelation_sfx_mouth_spit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_MOUTH_FADE = register("avelation_sfx_mouth_fade");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SCYTHE_SPAWN = register("avelation_sfx_scythe_spawn");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SCYTHE_WINDUP = register("avelation_sfx_scythe_windup");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SCYTHE_SPIN = register("avelation_sfx_scythe_spin");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SCYTHE_HIT = register("avelation_sfx_scythe_hit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SHOCKWAVE = register("avelation_sfx_shockwave");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SHOCKWAVE_HIT = register("avelation_sfx_shockwave_hit");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_THROW_OBJECT = register("avelation_sfx_throw_object");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_SNAP = register("avelation_sfx_snap");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_PHASE2_START = register("avelation_sfx_phase2_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_ULTIMATE_START = register("avelation_sfx_ultimate_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_ULTIMATE_GATHER = register("avelation_sfx_ultimate_gather");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_ULTIMATE_AMBIENCE = register("avelation_sfx_ultimate_ambience");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_PLACEHOLDER_SPAWN_START = register("avelation_sfx_placeholder_spawn_start");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_PLACEHOLDER_SPAWN_END = register("avelation_sfx_placeholder_spawn_end");
    public static final RegistryObject<SoundEvent> AVELATION_SFX_PLACEHOLDER_DASH = register("avelation_sfx_placeholder_dash");
    /**
     * The _p1 and _p2 voice variants are separate entries with separate paths. The name test
     * ignores the suffix, so both phases get the same 96-block range.
     */
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_IDLE_P1 = register("avelation_voice_idle_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CARD_THROW_P1 = register("avelation_voice_card_throw_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CHIP_RAIN_P1 = register("avelation_voice_chip_rain_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_WHIP_P1 = register("avelation_voice_whip_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_START_P1 = register("avelation_voice_clone_start_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_WAIT_P1 = register("avelation_voice_clone_wait_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_LOSE_P1 = register("avelation_voice_clone_lose_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_WIN_P1 = register("avelation_voice_clone_win_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_MYSTERY_BOX_P1 = register("avelation_voice_mystery_box_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_SCYTHE_P1 = register("avelation_voice_scythe_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_HURT_P1 = register("avelation_voice_hurt_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_KILL_P1 = register("avelation_voice_kill_p1");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_DEATH = register("avelation_voice_death");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_ENTER_PHASE2 = register("avelation_voice_enter_phase2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_ULTIMATE = register("avelation_voice_ultimate");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CARD_THROW_P2 = register("avelation_voice_card_throw_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CHIP_RAIN_P2 = register("avelation_voice_chip_rain_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_WHIP_P2 = register("avelation_voice_whip_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_START_P2 = register("avelation_voice_clone_start_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_WAIT_P2 = register("avelation_voice_clone_wait_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_LOSE_P2 = register("avelation_voice_clone_lose_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_CLONE_WIN_P2 = register("avelation_voice_clone_win_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_MYSTERY_BOX_P2 = register("avelation_voice_mystery_box_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_SCYTHE_P2 = register("avelation_voice_scythe_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_HURT_P2 = register("avelation_voice_hurt_p2");
    public static final RegistryObject<SoundEvent> AVELATION_VOICE_KILL_P2 = register("avelation_voice_kill_p2");

    /**
     * Placement in the file has no effect on range. "catherylla_timestop" sits among the vampire
     * entries but matches no prefix, so it uses the default range.
     */
    public static final RegistryObject<SoundEvent> CATHERYLLA_TIMESTOP = register("catherylla_timestop");
    /**
     * Each vampire_* name below passes startsWith("vampire_"), so these effects get the 96-block
     * range. The check does not look at which creature plays them.
     */
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_SCYTHE_SLASH = register("vampire_sfx_scythe_slash");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_SCYTHE_HIT = register("vampire_sfx_scythe_hit");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_BAT_TRANSFORM = register("vampire_sfx_bat_transform");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_BAT_TRAVEL = register("vampire_sfx_bat_travel");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_DEATH_EXPLOSION_1 = register("vampire_sfx_death_explosion_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_DEATH_EXPLOSION_2 = register("vampire_sfx_death_explosion_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_DEATH_EXPLOSION_3 = register("vampire_sfx_death_explosion_3");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_SPIN_SLASH_START = register("vampire_sfx_spin_slash_start");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_SPINNING_SLASHES = register("vampire_sfx_spinning_slashes");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_SPINNING_SLASHES_HIT = register("vampire_sfx_spinning_slashes_hit");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_BLOOD_SLASH_HIT = register("vampire_sfx_blood_slash_hit");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_BLOOD_SLASH_WINDUP = register("vampire_sfx_blood_slash_windup");
    public static final RegistryObject<SoundEvent> VAMPIRE_SFX_BLOOD_SLASH_CREATED = register("vampire_sfx_blood_slash_created");
    /**
     * The male and female voice variants are distinct paths under the same "vampire_" prefix. All
     * of them resolve to the fixed range.
     */
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_ATTACK_1 = register("vampire_voice_male_attack_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_ATTACK_2 = register("vampire_voice_male_attack_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_ATTACK_3 = register("vampire_voice_male_attack_3");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_BAT_TRANSFORM = register("vampire_voice_male_bat_transform");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_BLOOD_SLASH_THROW_1 = register("vampire_voice_male_blood_slash_throw_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_BLOOD_SLASH_THROW_2 = register("vampire_voice_male_blood_slash_throw_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_DEATH = register("vampire_voice_male_death");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_SPIN_SLASH_1 = register("vampire_voice_male_spin_slash_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_SPIN_SLASH_2 = register("vampire_voice_male_spin_slash_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_HURT_1 = register("vampire_voice_male_hurt_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_MALE_HURT_2 = register("vampire_voice_male_hurt_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_SPIN_SLASH = register("vampire_voice_female_spin_slash");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_HURT_1 = register("vampire_voice_female_hurt_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_HURT_2 = register("vampire_voice_female_hurt_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_ATTACK_1 = register("vampire_voice_female_attack_1");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_ATTACK_2 = register("vampire_voice_female_attack_2");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_BAT_TRANSFORM = register("vampire_voice_female_bat_transform");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_BLOOD_SLASH_THROW = register("vampire_voice_female_blood_slash_throw");
    public static final RegistryObject<SoundEvent> VAMPIRE_VOICE_FEMALE_DEATH = register("vampire_voice_female_death");

    /**
     * Distance in blocks used for names that pass usesBossCombatRange. It is a compile-time
     * constant, so it is usable inside the suppliers even though it is declared after the fields.
     * Those suppliers also run only later, at registry time. For comparison, a default-range event
     * at volume 1.0 is heard to 16 blocks, and at volume 2.0 to 32. A fixed 96 holds at any
     * volume.
     */
    private static final float BOSS_COMBAT_SOUND_RANGE = 96.0F;

    /**
     * Decides the range kind from the registry path alone, as a pure string test with no state.
     * Themes are excluded first; then five prefixes and two exact names qualify. Examples:
     * "pryzene_dash" gives true, "pryzene_phase1_theme" gives false, "summon_lunar" gives false,
     * and "danger_ring" gives true. It runs only inside the suppliers, so it is evaluated once per
     * entry when Forge builds the events.
     */
    private static boolean usesBossCombatRange(String name) {
        // This test must come before the prefix checks, or boss music with a boss prefix would get
        // the fixed range. Any name ending in "_theme" satisfies the first operand, so the two
        // equality checks never change the result.
        if (name.endsWith("_theme") || name.equals("pryzene_boss_theme") || name.equals("catherylla_boss_theme")) {
            return false;
        }
        // The startsWith and equals checks are case-sensitive and compare the exact registry
        // string. "pryzene_x" matches but "Pryzene_x" would not, though registry paths must be
        // lowercase anyway.
        return name.startsWith("avelation_")
                || name.startsWith("pryzene_")
                || name.startsWith("soothsayer_")
                || name.startsWith("arcana_")
                || name.startsWith("vampire_")
                || name.equals("crystal_hands_emerge")
                || name.equals("danger_ring");
    }

    /**
     * The lambda captures name and is stored by the deferred register rather than run here. Both
     * usesBossCombatRange and the SoundEvent construction happen only when Forge fires the sound
     * registry event. The first factory receives the location and the 96-block range; the second
     * receives only the location. Both build the location with PelsaRia.id(name), so it pairs that
     * helper's namespace with this path. The returned RegistryObject is what the static fields
     * keep.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // Boss combat sounds get a fixed extended range; everything else uses variable range.
        return SOUND_EVENTS.register(name, () -> usesBossCombatRange(name)
                ? SoundEvent.m_262856_(PelsaRia.id(name), BOSS_COMBAT_SOUND_RANGE)
                : SoundEvent.m_262824_(PelsaRia.id(name)));
    }

    /**
     * Calling this static method first initializes the class, so every field's register(String)
     * call has queued its entry before the register is attached here. It must receive the mod
     * event bus, not the game bus, and run during mod construction. Otherwise the registry event
     * never reaches SOUND_EVENTS and the fields stay unresolved.
     */
    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }
}

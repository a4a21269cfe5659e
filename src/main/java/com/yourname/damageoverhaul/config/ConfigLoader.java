/*
 * Loads the mod's JSON configuration from its own config folder, one file per table, and serves
 * lookups from static volatile fields that are replaced wholesale and never edited in place. FILES
 * lists each file's name, default content and apply function. The static initializer applies every
 * default first; loadAllConfigs then walks FILES in order, reading each file, filling missing
 * top-level keys and applying it independently of the others. Auto-learn methods add single
 * entries and append them to disk, and applySyncedConfig overwrites the tables a client receives
 * from the server. Writers are synchronized on the class; readers take no lock and see whichever
 * snapshot is current.
 */
package com.yourname.damageoverhaul.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置核心：读取 config/damageoverhaul/ 下的全部 JSON。
 * 每张表一个文件（文件名即表名，如 weapons.json → "weapons"），通用开关在 general.json，
 * 内部属性在 internal_attributes.json，伤害类型在 damage_types.json。
 *
 * 缺失的文件写入默认值；文件缺少的顶层键以默认值补齐并回写；
 * 损坏的文件记录日志后跳过（该文件的表使用内置默认值，文件不被改写），其余文件照常加载。
 *
 * 所有表均为不可变快照，经 volatile 引用发布；写入（加载、自动学习、客户端同步）统一持有类锁。
 */
public final class ConfigLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Config");
    /**
     * Pretty printing keeps the written files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 默认的八种伤害类型（ModEnchantments 读不到 damage_types.json 时也取此表）。 */
    public static final List<String> DEFAULT_DAMAGE_TYPES = List.of(
            "slashing", "blunt", "piercing", "magic", "fire", "lightning", "dark", "holy");
    /** 默认的六个内部属性（同时是默认的补正属性）。 */
    private static final List<String> DEFAULT_ATTRIBUTES = List.of(
            "strength", "agility", "vitality", "endurance", "intelligence", "faith");
    /** 显示开关（general.json 中的键，也是同步包中的键）。 */
    private static final List<String> DISPLAY_KEYS = List.of(
            "show_ammo_distribution", "show_weapon_distribution", "show_projectile_distribution",
            "show_armor_resistance", "show_mana_repair", "show_external_charm_bonus",
            "show_equipment_scaling", "show_weapon_guard_break", "show_armor_toughness");

    private ConfigLoader() {}

    // ========== 表条目类型 ==========

    /** 武器（或实体空手）伤害分布：类型 → 占比（小数，0.8 = 80%）。 */
    public static final class WeaponDistribution {
        /**
         * Non-final because weaponDistribution and addLearnedWeapon fill these fields after
         * construction. displayName is null when the key is absent or empty.
         */
        public String displayName;
        public Map<String, Float> damageDistribution;
    }

    /** 护甲抗性：类型 → 百分比。 */
    public static final class ArmorResistance {
        /**
         * Filled after construction by the armors apply function. displayName is null when omitted
         * or empty, through stringOrNull.
         */
        public String displayName;
        public Map<String, Float> resistances;
    }

    /** 射弹配置；followDefault 为 true 时射弹没有自己的分布，命中按默认路径结算。 */
    public static final class ProjectileConfig {
        /**
         * When followDefault is true, the parser stores an empty distribution regardless of the
         * file, and getProjectileDistribution returns null for the entry.
         */
        public final boolean followDefault;
        public final Map<String, Float> damageDistribution;

        public ProjectileConfig(boolean followDefault, Map<String, Float> damageDistribution) {
            this.followDefault = followDefault;
            this.damageDistribution = damageDistribution;
        }
    }

    /** 法力修复条目：每点耐久消耗的法力值。 */
    public static final class ManaRepairEntry {
        /**
         * enabled defaults to true and manaPerDurability to 0 when the file omits them.
         */
        public final boolean enabled;
        public final int manaPerDurability;

        public ManaRepairEntry(boolean enabled, int manaPerDurability) {
            this.enabled = enabled;
            this.manaPerDurability = manaPerDurability;
        }
    }

    /** 弹药物品 → 射弹实体映射；replaceEntity 为 true 时（且允许危险替换）生成映射实体代替原射弹。 */
    public static final class ProjectileItemMapping {
        /**
         * Both the key item id and the entity id are parsed as resource locations, so a malformed
         * id makes the whole projectile_item_mappings file fall back to defaults.
         */
        public final ResourceLocation entityId;
        public final boolean replaceEntity;

        public ProjectileItemMapping(ResourceLocation entityId, boolean replaceEntity) {
            this.entityId = entityId;
            this.replaceEntity = replaceEntity;
        }
    }

    /** 外部饰品：攻击加成与类型抗性均为小数（0.25 = 25%）。 */
    public static final class ExternalCharmConfig {
        /**
         * itemId is a plain string key, not a resource location, matching the string-keyed lookup
         * in getExternalCharmConfig. toughness defaults to 0 and either map may be empty.
         */
        public final String itemId;
        public final Map<String, Float> attackBonuses;
        public final Map<String, Float> defenseResistances;
        public final float toughness;

        public ExternalCharmConfig(String itemId, Map<String, Float> attackBonuses,
                                   Map<String, Float> defenseResistances, float toughness) {
            this.itemId = itemId;
            this.attackBonuses = attackBonuses;
            this.defenseResistances = defenseResistances;
            this.toughness = toughness;
        }
    }

    /** 单个伤害类型的药水效果数值（每级）：抗性为百分比，增伤为小数，均为正的幅度。 */
    public static final class MobEffectValues {
        /**
         * Each field defaults to 0 when missing from the entry.
         */
        public final float resistUpPerLevel;
        public final float resistDownPerLevel;
        public final float damageUpPerLevel;
        public final float damageDownPerLevel;

        public MobEffectValues(float resistUpPerLevel, float resistDownPerLevel,
                               float damageUpPerLevel, float damageDownPerLevel) {
            this.resistUpPerLevel = resistUpPerLevel;
            this.resistDownPerLevel = resistDownPerLevel;
            this.damageUpPerLevel = damageUpPerLevel;
            this.damageDownPerLevel = damageDownPerLevel;
        }
    }

    /** 属性补正行：伤害类型 → (补正属性 → 每点倍率)。 */
    public static final class ScalingRow {
        public final String itemId;
        /**
         * The outer key is a damage type and the inner key a scaling attribute; both levels are
         * read-only. A row without "multipliers" has an empty outer map.
         */
        public final Map<String, Map<String, Float>> multipliers;

        public ScalingRow(String itemId, Map<String, Map<String, Float>> multipliers) {
            this.itemId = itemId;
            this.multipliers = multipliers;
        }
    }

    /** 武器削韧值与命中时的冲击效果 id（可为 null）。 */
    public static final class WeaponGuardBreak {
        public final String itemId;
        public final float guardBreak;
        /**
         * null when absent or empty; otherwise it is an id meant for getImpactEffect.
         */
        public final String impactEffect;

        public WeaponGuardBreak(String itemId, float guardBreak, String impactEffect) {
            this.itemId = itemId;
            this.guardBreak = guardBreak;
            this.impactEffect = impactEffect;
        }
    }

    /** 护甲韧性。 */
    public static final class ArmorToughness {
        public final String itemId;
        public final float toughness;

        public ArmorToughness(String itemId, float toughness) {
            this.itemId = itemId;
            this.toughness = toughness;
        }
    }

    /** 冲击效果：击退方向分量、距离、硬直时长与 AI 暂停时长（tick）。 */
    public static final class ImpactEffect {
        public final String id;
        public final float upDown;
        public final float leftRight;
        public final float forwardBackward;
        public final float distance;
        /**
         * Durations are in ticks. Every numeric field defaults to 0 when absent.
         */
        public final int durationTick;
        public final int aiPauseTick;

        public ImpactEffect(String id, float upDown, float leftRight, float forwardBackward,
                            float distance, int durationTick, int aiPauseTick) {
            this.id = id;
            this.upDown = upDown;
            this.leftRight = leftRight;
            this.forwardBackward = forwardBackward;
            this.distance = distance;
            this.durationTick = durationTick;
            this.aiPauseTick = aiPauseTick;
        }
    }

    /** 实体自身抗性：类型 → 百分比（负值为弱点）。 */
    public static final class EntityResistance {
        public final Map<String, Float> modifiers;

        /**
         * Private constructor: only this loader builds these entries.
         */
        private EntityResistance(Map<String, Float> modifiers) {
            this.modifiers = modifiers;
        }
    }

    /** 方块源伤害条目；useDefault 为 true 时只记录、不接管伤害。 */
    public static final class BlockDistEntry {
        /**
         * use_default defaults to true when omitted. Auto-learned blocks are stored with true and
         * an empty distribution.
         */
        public final boolean useDefault;
        public final Map<String, Float> damageDistribution;

        private BlockDistEntry(boolean useDefault, Map<String, Float> damageDistribution) {
            this.useDefault = useDefault;
            this.damageDistribution = damageDistribution;
        }
    }

    /** 可格挡物品：减伤比例与体力消耗比例（小数），可按类型覆盖。 */
    public static final class WeaponBlock {
        public final boolean enabled;
        /**
         * The per-type maps override the flat values; types they don't list fall back to the flat
         * value.
         */
        private final float reduction;
        private final Map<String, Float> reductionByType;
        private final float staminaRatio;
        private final Map<String, Float> staminaRatioByType;

        private WeaponBlock(boolean enabled, float reduction, Map<String, Float> reductionByType,
                            float staminaRatio, Map<String, Float> staminaRatioByType) {
            this.enabled = enabled;
            this.reduction = reduction;
            this.reductionByType = reductionByType;
            this.staminaRatio = staminaRatio;
            this.staminaRatioByType = staminaRatioByType;
        }

        /** 该类型被格挡时减去的比例（1.0 = 全部挡下）。 */
        public float reductionFor(String type) {
            // With the default shield, reduction is 0.8 and magic is overridden to 0.3, so
            // reductionFor("magic") is 0.3 and reductionFor("fire") is 0.8.
            return reductionByType.getOrDefault(type, reduction);
        }

        /** 该类型每点（格挡前）伤害消耗的体力。 */
        public float staminaRatioFor(String type) {
            // With the default shield the by-type map is empty, so every type gives 0.5.
            return staminaRatioByType.getOrDefault(type, staminaRatio);
        }
    }

    // ========== 通用开关与内部属性（不可变快照） ==========

    /** general.json 的内容。发布后不再修改；同步时复制一份再替换。 */
    private static final class Settings implements Cloneable {
        boolean debugLogging;
        String rangedDamageSource;
        boolean allowDangerousReplace;
        boolean autoLearnRangedWeapons;
        boolean autoLearnBlockDamage;
        float weaponTwineDefenseRatio;
        Map<String, Float> projectileStrikeBonusLevels;
        boolean ammoEnabled;
        boolean autoLearnAmmo;
        Map<String, Float> ammoFallback;
        boolean deflectionEnabled;
        float deflectionX;
        float deflectionZ;
        Set<String> deflectionAffectedTypes;
        boolean weaponBlockingEnabled;
        float blockAngleDegrees;
        boolean blockEnvironmentalDamage;
        boolean shieldReplacesVanilla;
        boolean staminaEnabled;
        boolean staminaUseParCool;
        float staminaMax;
        float staminaRegenPerTick;
        int staminaRegenDelayTicks;
        int staminaGuardBreakCooldownTicks;
        boolean mobEffectsEnabled;
        boolean externalCharmsEnabled;
        boolean weaponScalingEnabled;
        boolean armorScalingEnabled;
        List<String> scalingAttributes;
        Map<String, Boolean> display;

        /**
         * Every key is read through get(...).getAs..., so a missing or wrong-typed key throws.
         * loadFile fills missing keys from defaultGeneral before this runs, which leaves only
         * wrong types as a cause of failure.
         */
        Settings(JsonObject r) {
            debugLogging = r.get("debug_logging").getAsBoolean();
            rangedDamageSource = r.get("ranged_damage_source").getAsString();
            allowDangerousReplace = r.get("allow_dangerous_replace").getAsBoolean();
            autoLearnRangedWeapons = r.get("auto_learn_ranged_weapons").getAsBoolean();
            autoLearnBlockDamage = r.get("auto_learn_block_damage").getAsBoolean();
            weaponTwineDefenseRatio = r.get("weapon_twine_defense_ratio").getAsFloat();
            projectileStrikeBonusLevels = floatMap(r.get("projectile_strike_bonus_levels"));
            ammoEnabled = r.get("ammo_enabled").getAsBoolean();
            autoLearnAmmo = r.get("auto_learn_ammo").getAsBoolean();
            ammoFallback = floatMap(r.get("ammo_fallback_distribution"));
            deflectionEnabled = r.get("deflection_enabled").getAsBoolean();
            deflectionX = r.get("deflection_x").getAsFloat();
            deflectionZ = r.get("deflection_z").getAsFloat();
            // Stored as a set for membership tests. File order is kept and duplicates collapse.
            deflectionAffectedTypes = Collections.unmodifiableSet(
                    new LinkedHashSet<>(stringList(r.get("deflection_affected_types"))));
            weaponBlockingEnabled = r.get("weapon_blocking_enabled").getAsBoolean();
            blockAngleDegrees = r.get("block_angle_degrees").getAsFloat();
            blockEnvironmentalDamage = r.get("block_environmental_damage").getAsBoolean();
            shieldReplacesVanilla = r.get("shield_replaces_vanilla").getAsBoolean();
            staminaEnabled = r.get("stamina_enabled").getAsBoolean();
            staminaUseParCool = r.get("stamina_use_parcool").getAsBoolean();
            staminaMax = r.get("stamina_max").getAsFloat();
            staminaRegenPerTick = r.get("stamina_regen_per_tick").getAsFloat();
            staminaRegenDelayTicks = r.get("stamina_regen_delay_ticks").getAsInt();
            staminaGuardBreakCooldownTicks = r.get("stamina_guard_break_cooldown_ticks").getAsInt();
            mobEffectsEnabled = r.get("mob_effects_enabled").getAsBoolean();
            externalCharmsEnabled = r.get("external_charms_enabled").getAsBoolean();
            weaponScalingEnabled = r.get("weapon_scaling_enabled").getAsBoolean();
            armorScalingEnabled = r.get("armor_scaling_enabled").getAsBoolean();
            // Immutable list; its order sets the order of getAbilityGrades' output.
            scalingAttributes = stringList(r.get("scaling_attributes"));
            Map<String, Boolean> d = new LinkedHashMap<>();
            // Every display key must be present, and the map keeps DISPLAY_KEYS order.
            for (String key : DISPLAY_KEYS) d.put(key, r.get(key).getAsBoolean());
            display = Collections.unmodifiableMap(d);
        }

        /**
         * Shallow clone: collection fields are shared with the original. All of them are
         * read-only, and applySyncedConfig replaces them on the clone rather than mutating them.
         */
        Settings copy() {
            try {
                return (Settings) clone();
            } catch (CloneNotSupportedException e) {
                // Cannot be reached, since Settings implements Cloneable.
                throw new AssertionError(e);
            }
        }
    }

    /** internal_attributes.json 的内容。 */
    private static final class Internal {
        final boolean enabled;
        final double levelBaseXp;
        final double levelExponent;
        final double killHealthDivisor;
        /** 属性名 → [基础等级, 最高等级]，保持文件顺序。 */
        final Map<String, int[]> levels;
        final List<String> names;
        /** XP 来源 → (属性名 → 数量)。 */
        final Map<String, Map<String, Double>> xpSources;

        /**
         * The four scalar keys plus "attributes" and "xp_sources" must exist, and loadFile fills
         * them from defaults when the file lacks them.
         */
        Internal(JsonObject r) {
            enabled = r.get("enabled").getAsBoolean();
            levelBaseXp = r.get("level_base_xp").getAsDouble();
            levelExponent = r.get("level_exponent").getAsDouble();
            killHealthDivisor = r.get("kill_health_divisor").getAsDouble();
            Map<String, int[]> lv = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("attributes").entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                // A missing base_level or max_level inside one attribute is applied as 1 or 99 in
                // memory only. loadFile fills only top-level keys, so it is not written back.
                lv.put(e.getKey(), new int[]{intOr(a, "base_level", 1), intOr(a, "max_level", 99)});
            }
            levels = Collections.unmodifiableMap(lv);
            // names mirrors the key order of levels, so it follows the file's attribute order.
            names = List.copyOf(lv.keySet());
            Map<String, Map<String, Double>> xp = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("xp_sources").entrySet()) {
                Map<String, Double> amounts = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> a : e.getValue().getAsJsonObject().entrySet()) {
                    amounts.put(a.getKey(), a.getValue().getAsDouble());
                }
                // With defaults, xpSources.get("kill") is {strength 2.0, vitality 1.0}. An empty
                // source object yields an empty read-only map.
                xp.put(e.getKey(), Collections.unmodifiableMap(amounts));
            }
            xpSources = Collections.unmodifiableMap(xp);
        }
    }

    // ========== 内存表（volatile 不可变快照） ==========

    private static volatile List<String> DAMAGE_TYPES;
    /**
     * SETTINGS and INTERNAL bundle many values into one object, so a reader that holds one
     * instance sees values from a single load.
     */
    private static volatile Settings SETTINGS;
    private static volatile Internal INTERNAL;
    /**
     * The tables keyed by resource location are looked up with parsed ids. The string-keyed tables
     * further down (charms, mob effects, scaling, guard break, toughness, impact effects, weapon
     * blocks) take raw strings.
     */
    private static volatile Map<ResourceLocation, WeaponDistribution> WEAPONS;
    private static volatile Map<ResourceLocation, WeaponDistribution> UNARMED;
    private static volatile Map<ResourceLocation, ArmorResistance> ARMORS;
    private static volatile Map<ResourceLocation, EntityResistance> ENTITY_RESISTANCES;
    private static volatile Map<ResourceLocation, ProjectileConfig> PROJECTILES;
    private static volatile Map<ResourceLocation, ProjectileItemMapping> PROJ_ITEM_MAP;
    private static volatile Map<ResourceLocation, String> RANGED_SOURCES;
    /**
     * Keyed by the damage source's message id, not by a resource location.
     */
    private static volatile Map<String, Map<String, Float>> TYPE_MAPPINGS;
    private static volatile Map<ResourceLocation, BlockDistEntry> BLOCK_DAMAGE;
    private static volatile Map<ResourceLocation, Map<String, Float>> AMMO;
    private static volatile Map<ResourceLocation, ManaRepairEntry> MANA_REPAIR;
    private static volatile Map<String, ExternalCharmConfig> EXTERNAL_CHARMS;
    private static volatile Map<String, MobEffectValues> MOB_EFFECTS;
    private static volatile Map<String, ScalingRow> WEAPON_SCALING;
    private static volatile Map<String, ScalingRow> ARMOR_SCALING;
    private static volatile Map<String, WeaponGuardBreak> GUARD_BREAK;
    private static volatile Map<String, ArmorToughness> TOUGHNESS;
    private static volatile Map<String, ImpactEffect> IMPACT_EFFECTS;
    private static volatile Map<String, WeaponBlock> WEAPON_BLOCKS;

    // ========== 文件清单 ==========

    /** 一个配置文件：文件名（不含 .json，亦为表的顶层键）、默认内容、应用函数。 */
    private record FileSpec(String name, Supplier<JsonObject> defaults, Consumer<JsonObject> apply) {}

    /** 按此顺序加载；damage_types 在前，mob_effects 的默认值取自已加载的伤害类型。 */
    private static final List<FileSpec> FILES = List.of(
            new FileSpec("damage_types",
                    () -> obj("damage_types", strings(DEFAULT_DAMAGE_TYPES), "max_enchant_level", 255),
                    r -> DAMAGE_TYPES = stringList(r.get("damage_types"))),
            new FileSpec("general", ConfigLoader::defaultGeneral, r -> SETTINGS = new Settings(r)),
            new FileSpec("internal_attributes", ConfigLoader::defaultInternal, r -> INTERNAL = new Internal(r)),
            new FileSpec("weapons",
                    () -> table("weapons", obj("minecraft:iron_sword",
                            obj("damage_distribution", obj("slashing", 0.8f, "piercing", 0.2f)))),
                    r -> WEAPONS = byLocation(r, "weapons", ConfigLoader::weaponDistribution)),
            new FileSpec("unarmed_distributions",
                    () -> table("unarmed_distributions", new JsonObject()),
                    r -> UNARMED = byLocation(r, "unarmed_distributions", ConfigLoader::weaponDistribution)),
            new FileSpec("armors",
                    () -> table("armors", obj("minecraft:iron_chestplate",
                            obj("resistances", obj("slashing", 15.0f, "piercing", 10.0f, "blunt", 5.0f)))),
                    r -> ARMORS = byLocation(r, "armors", e -> {
                        // Each armor entry must be a JSON object; display_name and resistances are
                        // optional.
                        JsonObject o = e.getAsJsonObject();
                        ArmorResistance ar = new ArmorResistance();
                        ar.displayName = stringOrNull(o, "display_name");
                        ar.resistances = floatMap(o.get("resistances"));
                        return ar;
                    })),
            new FileSpec("entity_resistances",
                    () -> table("entity_resistances", obj("minecraft:zombie",
                            obj("piercing", 10.0f, "holy", -50.0f))),
                    r -> ENTITY_RESISTANCES = byLocation(r, "entity_resistances",
                            e -> new EntityResistance(floatMap(e)))),
            new FileSpec("projectiles",
                    () -> table("projectiles", new JsonObject()),
                    r -> PROJECTILES = byLocation(r, "projectiles", e -> {
                        JsonObject o = e.getAsJsonObject();
                        // follow_default 时射弹没有自己的分布（忽略文件里写的分布）
                        boolean followDefault = boolOr(o, "follow_default", false);
                        return new ProjectileConfig(followDefault, followDefault
                                ? Collections.emptyMap() : floatMap(o.get("damage_distribution")));
                    })),
            new FileSpec("projectile_item_mappings",
                    () -> table("projectile_item_mappings", new JsonArray()),
                    r -> {
                        // Mappings are stored as a JSON array, not an object, so this table is
                        // built inline instead of through byLocation. A repeated item_id keeps the
                        // later mapping.
                        Map<ResourceLocation, ProjectileItemMapping> m = new LinkedHashMap<>();
                        for (JsonElement e : r.getAsJsonArray("projectile_item_mappings")) {
                            JsonObject o = e.getAsJsonObject();
                            // item_id and entity_id are required. A missing one throws, and
                            // loadFile then applies the defaults for this whole file.
                            m.put(new ResourceLocation(o.get("item_id").getAsString()),
                                    new ProjectileItemMapping(new ResourceLocation(o.get("entity_id").getAsString()),
                                            boolOr(o, "replace_entity", false)));
                        }
                        PROJ_ITEM_MAP = Collections.unmodifiableMap(m);
                    }),
            new FileSpec("ranged_damage_sources",
                    () -> table("ranged_damage_sources", new JsonObject()),
                    r -> RANGED_SOURCES = byLocation(r, "ranged_damage_sources", JsonElement::getAsString)),
            new FileSpec("damage_type_mappings",
                    () -> table("damage_type_mappings", obj(
                            "lava", obj("fire", 1.0f),
                            "inFire", obj("fire", 1.0f),
                            "onFire", obj("fire", 1.0f),
                            "lightningBolt", obj("lightning", 1.0f),
                            "magic", obj("magic", 1.0f))),
                    r -> TYPE_MAPPINGS = byName(r, "damage_type_mappings", ConfigLoader::floatMap)),
            new FileSpec("block_damage",
                    () -> table("block_damage", new JsonObject()),
                    r -> BLOCK_DAMAGE = byLocation(r, "block_damage", e -> {
                        JsonObject o = e.getAsJsonObject();
                        // use_default defaults to true when omitted, and a missing distribution
                        // becomes an empty map.
                        return new BlockDistEntry(boolOr(o, "use_default", true),
                                floatMap(o.get("damage_distribution")));
                    })),
            new FileSpec("ammo",
                    () -> table("ammo", new JsonObject()),
                    r -> AMMO = byLocation(r, "ammo", ConfigLoader::floatMap)),
            new FileSpec("mana_repair",
                    () -> table("mana_repair", new JsonObject()),
                    r -> MANA_REPAIR = byLocation(r, "mana_repair", e -> {
                        JsonObject o = e.getAsJsonObject();
                        // A missing enabled means enabled; a missing mana_per_durability means 0.
                        return new ManaRepairEntry(boolOr(o, "enabled", true), intOr(o, "mana_per_durability", 0));
                    })),
            new FileSpec("external_charms",
                    () -> table("external_charms", new JsonArray()),
                    r -> EXTERNAL_CHARMS = byIdField(r, "external_charms", "item_id",
                            (id, o) -> new ExternalCharmConfig(id, floatMap(o.get("attack_bonuses")),
                                    floatMap(o.get("defense_resistances")), floatOr(o, "toughness", 0f)))),
            new FileSpec("mob_effects", ConfigLoader::defaultMobEffects,
                    r -> MOB_EFFECTS = byName(r, "mob_effects", e -> {
                        // Keys are damage type names, and each value left out of an entry reads as
                        // 0.
                        JsonObject o = e.getAsJsonObject();
                        return new MobEffectValues(floatOr(o, "resist_up_per_level", 0f),
                                floatOr(o, "resist_down_per_level", 0f),
                                floatOr(o, "damage_up_per_level", 0f),
                                floatOr(o, "damage_down_per_level", 0f));
                    })),
            new FileSpec("weapon_scaling",
                    () -> table("weapon_scaling", new JsonArray()),
                    r -> WEAPON_SCALING = byIdField(r, "weapon_scaling", "item_id", ConfigLoader::scalingRow)),
            new FileSpec("armor_scaling",
                    () -> table("armor_scaling", new JsonArray()),
                    r -> ARMOR_SCALING = byIdField(r, "armor_scaling", "item_id", ConfigLoader::scalingRow)),
            new FileSpec("weapon_guard_break",
                    () -> table("weapon_guard_break", new JsonArray()),
                    r -> GUARD_BREAK = byIdField(r, "weapon_guard_break", "item_id",
                            (id, o) -> new WeaponGuardBreak(id, floatOr(o, "guard_break", 0f),
                                    stringOrNull(o, "impact_effect")))),
            new FileSpec("armor_toughness",
                    () -> table("armor_toughness", new JsonArray()),
                    r -> TOUGHNESS = byIdField(r, "armor_toughness", "item_id",
                            (id, o) -> new ArmorToughness(id, floatOr(o, "toughness", 0f)))),
            new FileSpec("impact_effects",
                    () -> table("impact_effects", new JsonArray()),
                    r -> IMPACT_EFFECTS = byIdField(r, "impact_effects", "id",
                            (id, o) -> new ImpactEffect(id, floatOr(o, "up_down", 0f), floatOr(o, "left_right", 0f),
                                    floatOr(o, "forward_backward", 0f), floatOr(o, "distance", 0f),
                                    intOr(o, "duration_tick", 0), intOr(o, "ai_pause_tick", 0)))),
            new FileSpec("weapon_blocks",
                    () -> table("weapon_blocks", obj("minecraft:shield", obj(
                            "enabled", true,
                            "reduction", 0.8f,
                            "reduction_by_type", obj("magic", 0.3f),
                            "stamina_ratio", 0.5f,
                            "stamina_ratio_by_type", new JsonObject()))),
                    r -> WEAPON_BLOCKS = byName(r, "weapon_blocks", e -> {
                        // The entry key is the item id string, such as "minecraft:shield". A
                        // missing "enabled" means enabled.
                        JsonObject o = e.getAsJsonObject();
                        return new WeaponBlock(boolOr(o, "enabled", true),
                                floatOr(o, "reduction", 0f), floatMap(o.get("reduction_by_type")),
                                floatOr(o, "stamina_ratio", 0f), floatMap(o.get("stamina_ratio_by_type")));
                    })));

    static {
        // 首次加载前（以及未连接服务器的客户端）各表先持有内置默认值
        for (FileSpec spec : FILES) spec.apply().accept(spec.defaults().get());
    }

    // ========== 默认内容 ==========

    private static JsonObject defaultGeneral() {
        // Every key the Settings constructor reads appears here, which lets loadFile restore any
        // key a user deletes.
        JsonObject o = obj(
                "debug_logging", false,
                "ranged_damage_source", "projectile",
                "allow_dangerous_replace", false,
                "auto_learn_ranged_weapons", true,
                "auto_learn_block_damage", true,
                "weapon_twine_defense_ratio", 0.5f,
                "projectile_strike_bonus_levels", obj("1", 0.1f, "2", 0.2f, "3", 0.3f, "4", 0.4f, "5", 0.5f),
                "ammo_enabled", true,
                "auto_learn_ammo", true,
                "ammo_fallback_distribution", obj("piercing", 1.0f),
                "deflection_enabled", false,
                "deflection_x", 2.0f,
                "deflection_z", 0.5f,
                "deflection_affected_types", strings(List.of("slashing", "blunt", "piercing")),
                "weapon_blocking_enabled", true,
                "block_angle_degrees", 90.0f,
                "block_environmental_damage", false,
                "shield_replaces_vanilla", false,
                "stamina_enabled", true,
                "stamina_use_parcool", true,
                "stamina_max", 100.0f,
                "stamina_regen_per_tick", 0.5f,
                "stamina_regen_delay_ticks", 40,
                "stamina_guard_break_cooldown_ticks", 60,
                "mob_effects_enabled", true,
                "external_charms_enabled", true,
                "weapon_scaling_enabled", true,
                "armor_scaling_enabled", true,
                "scaling_attributes", strings(DEFAULT_ATTRIBUTES));
        // All display toggles default to true, one for each DISPLAY_KEYS entry.
        for (String key : DISPLAY_KEYS) o.addProperty(key, true);
        return o;
    }

    private static JsonObject defaultInternal() {
        JsonObject attributes = new JsonObject();
        // Each default attribute starts at level 1 with a cap of 99.
        for (String name : DEFAULT_ATTRIBUTES) attributes.add(name, obj("base_level", 1, "max_level", 99));
        JsonObject xp = obj(
                "kill", obj("strength", 2.0, "vitality", 1.0),
                "deal_damage", obj("strength", 0.5),
                "take_damage", obj("vitality", 0.5, "endurance", 0.5),
                "mine_block", obj("strength", 1.0, "endurance", 0.5),
                "sprint_second", obj("agility", 1.0, "endurance", 1.0),
                "jump", obj("agility", 1.0),
                "craft_item", obj("intelligence", 1.0),
                "fish", obj("faith", 2.0),
                "trade", obj("intelligence", 2.0, "faith", 1.0),
                "breed_animal", obj("faith", 2.0, "vitality", 1.0),
                "eat_food", obj("vitality", 1.0));
        // With base 20 and exponent 1.5, going from level 1 to 2 costs 20 xp and from level 4 to 5
        // costs 160 xp.
        return obj("enabled", true,
                "level_base_xp", 20.0,
                "level_exponent", 1.5,
                "kill_health_divisor", 20.0,
                "attributes", attributes,
                "xp_sources", xp);
    }

    /**
     * Reads DAMAGE_TYPES when called, so it relies on damage_types having been applied earlier in
     * FILES. That holds both in the static initializer and in loadAllConfigs. Extra types listed
     * in damage_types.json therefore also get generated mob_effects defaults.
     */
    private static JsonObject defaultMobEffects() {
        JsonObject types = new JsonObject();
        for (String type : DAMAGE_TYPES) {
            types.add(type, obj("resist_up_per_level", 10.0f, "resist_down_per_level", 10.0f,
                    "damage_up_per_level", 0.1f, "damage_down_per_level", 0.1f));
        }
        return table("mob_effects", types);
    }

    // ========== 加载入口 ==========

    /** 加载全部配置（缺失写默认、损坏跳过），随后加载种族配置。可重复调用。 */
    public static synchronized void loadAllConfigs() {
        // A directory failure is only logged. Each file then fails on its own in loadFile and
        // falls back to its defaults.
        Path dir = configDir();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("[Config] 配置目录创建失败: {} ({})", dir, e.toString());
        }
        // Sequential in FILES order, so mob_effects' generated defaults see the damage type list
        // that was just loaded.
        for (FileSpec spec : FILES) loadFile(dir, spec);
        LOGGER.info("[Config] 配置加载完成: 伤害类型{} 武器({}) 护甲({}) 实体抗性({}) 射弹({}) 射弹映射({}) 弹药({}) 方块({}) 格挡物品({})",
                DAMAGE_TYPES, WEAPONS.size(), ARMORS.size(), ENTITY_RESISTANCES.size(), PROJECTILES.size(),
                PROJ_ITEM_MAP.size(), AMMO.size(), BLOCK_DAMAGE.size(), WEAPON_BLOCKS.size());
        // Race configuration loads after the main tables, still inside the class lock.
        RaceConfigLoader.loadAll();
    }

    /**
     * Applies one file with three outcomes. A missing file has its defaults applied and then
     * written. A present file gets missing top-level keys copied from defaults, is applied, and is
     * rewritten only if a key was added. Any exception applies the defaults and leaves the file as
     * it is. Filling is top-level only: a missing nested key, such as one attribute's max_level,
     * is not added to the file.
     */
    private static void loadFile(Path dir, FileSpec spec) {
        String fileName = spec.name() + ".json";
        Path file = dir.resolve(fileName);
        // Generated fresh for each call. For mob_effects this uses the damage types applied just
        // before.
        JsonObject defaults = spec.defaults().get();
        try {
            // Defaults are applied before writing, so a failed write still leaves the table set,
            // and the catch applies them once more.
            if (!Files.exists(file)) {
                spec.apply().accept(defaults);
                writeJson(file, defaults);
                LOGGER.info("[Config] 配置文件 {} 不存在，已写入默认值", fileName);
                return;
            }
            JsonObject root = readJson(file);
            boolean filled = false;
            for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
                if (!root.has(e.getKey())) {
                    // A deep copy keeps root from sharing elements with the defaults object, which
                    // the catch may still apply.
                    root.add(e.getKey(), e.getValue().deepCopy());
                    filled = true;
                }
            }
            // 先解析成功再回写，解析失败的文件不会被改写
            spec.apply().accept(root);
            if (filled) {
                writeJson(file, root);
                LOGGER.info("[Config] 配置文件 {} 缺少字段，已补齐默认值并回写", fileName);
            }
        } catch (Exception e) {
            // Catching Exception covers unreadable files, JSON syntax errors, a non-object root,
            // wrong value types and malformed ids alike.
            LOGGER.error("[Config] 配置文件 {} 处理失败，已跳过（该表使用内置默认值）: {}", fileName, e.toString());
            // Each apply assigns its field only after the whole table is built, so a failed apply
            // changed nothing. Re-applying defaults here also drops any table this file produced
            // on an earlier load.
            spec.apply().accept(defaults);
        }
    }

    /** 服务器启动时重新加载全部配置。 */
    public static void onServerStarting(ServerStartingEvent event) {
        // A full reload on each server start picks up file edits made since the last load.
        LOGGER.info("[Config] 服务器启动，重新加载配置");
        loadAllConfigs();
    }

    /** 注册 /damageoverhaul 命令（其下为 race 子命令）。 */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The race subcommands are attached under the root literal built here.
        event.getDispatcher().register(
                Commands.m_82127_("damageoverhaul").then(RaceConfigLoader.buildRaceCommand()));
    }

    // ========== 伤害类型 ==========

    public static List<String> getDamageTypes() {
        // Read-only list, replaced wholesale on reload or sync.
        return DAMAGE_TYPES;
    }

    /** 抗性百分比合成：100 × (1 − (1 − a/100)(1 − b/100))。 */
    public static float combineResistancePercent(float a, float b) {
        // Example: 50 and 50 combine to 100 × (1 − 0.5 × 0.5) = 75, not 100. A negative value
        // lowers the total: 50 and −50 give 100 × (1 − 0.5 × 1.5) = 25.
        return 100f * (1f - (1f - a / 100f) * (1f - b / 100f));
    }

    // ========== 分布查询 ==========

    public static WeaponDistribution getWeaponDistribution(ResourceLocation id) {
        // Returns null for a weapon with no entry.
        return WEAPONS.get(id);
    }

    public static WeaponDistribution getUnarmedDistribution(ResourceLocation entityId) {
        return UNARMED.get(entityId);
    }

    public static ArmorResistance getArmorResistance(ResourceLocation id) {
        return ARMORS.get(id);
    }

    public static EntityResistance getResistance(ResourceLocation entityId) {
        return ENTITY_RESISTANCES.get(entityId);
    }

    /** 射弹自身分布；未配置或 follow_default 时返回 null（命中走默认路径）。 */
    public static Map<String, Float> getProjectileDistribution(ResourceLocation entityId) {
        ProjectileConfig cfg = PROJECTILES.get(entityId);
        return (cfg == null || cfg.followDefault) ? null : cfg.damageDistribution;
    }

    public static Map<ResourceLocation, ProjectileConfig> getAllProjectileConfigs() {
        return PROJECTILES;
    }

    public static ProjectileItemMapping getProjectileMappingForItem(ResourceLocation itemId) {
        return PROJ_ITEM_MAP.get(itemId);
    }

    /** 射弹缠绕附魔：等级（字符串）→ 追加占比。 */
    public static Map<String, Float> getProjectileStrikeBonusLevels() {
        return SETTINGS.projectileStrikeBonusLevels;
    }

    public static String getRangedDamageSource() {
        return SETTINGS.rangedDamageSource;
    }

    /** 远程命中取 "projectile" 还是 "weapon"：先查 ranged_damage_sources，否则取全局值。 */
    public static String getRangedDamageSourceForProjectile(ResourceLocation projectileId) {
        String source = RANGED_SOURCES.get(projectileId);
        // Example: a projectile listed as "weapon" returns "weapon" even when general.json says
        // "projectile"; an unlisted projectile gets the general value.
        return source != null ? source : getRangedDamageSource();
    }

    /** 按伤害来源的消息 id（如 lava、inFire、fall）查 damage_type_mappings；未配置返回 null。 */
    public static Map<String, Float> getMappedDamageDistribution(DamageSource source) {
        return TYPE_MAPPINGS.get(source.m_19385_());
    }

    public static BlockDistEntry getBlockDistEntry(ResourceLocation blockId) {
        return BLOCK_DAMAGE.get(blockId);
    }

    public static Map<String, Float> getAmmoDistribution(ResourceLocation ammoId) {
        return AMMO.get(ammoId);
    }

    public static Map<String, Float> getAmmoFallbackDistribution() {
        return SETTINGS.ammoFallback;
    }

    // ========== 自动学习（写回文件） ==========

    /** 新的远程武器：默认穿刺 100%，写回 weapons.json。仅对新 id 返回 true。 */
    public static synchronized boolean addLearnedWeapon(ResourceLocation id) {
        // A null id, or an id already known from the file or learned earlier this run, returns
        // false without touching the file.
        if (id == null || WEAPONS.containsKey(id)) return false;
        WeaponDistribution wd = new WeaponDistribution();
        // Built as an unmodifiable map to match entries parsed from the file.
        wd.damageDistribution = Collections.unmodifiableMap(new LinkedHashMap<>(Map.of("piercing", 1.0f)));
        // Copy-on-write: the live map is never mutated, so readers holding the old reference keep
        // a consistent table.
        WEAPONS = with(WEAPONS, id, wd);
        // The file is written after the in-memory update, so a failed write still keeps the weapon
        // for this run.
        appendEntry("weapons", id, obj("damage_distribution", toJson(wd.damageDistribution)));
        LOGGER.info("[Config] 自动学习远程武器 {}：穿刺 100%", id);
        return true;
    }

    /** 新的弹药：取弹药兜底分布，写回 ammo.json。仅对新 id 返回 true。 */
    public static synchronized boolean addLearnedAmmo(ResourceLocation id) {
        if (id == null || AMMO.containsKey(id)) return false;
        // The fallback map is already read-only, so it is stored and shared as is. A later change
        // to the fallback arrives as a new map and does not alter this entry.
        Map<String, Float> dist = SETTINGS.ammoFallback;
        AMMO = with(AMMO, id, dist);
        appendEntry("ammo", id, toJson(dist));
        LOGGER.info("[Config] 自动学习弹药 {}：{}", id, dist);
        return true;
    }

    /** 新的方块：use_default=true、空分布，写回 block_damage.json。仅对新 id 返回 true。 */
    public static synchronized boolean addLearnedBlock(ResourceLocation id) {
        if (id == null || BLOCK_DAMAGE.containsKey(id)) return false;
        BLOCK_DAMAGE = with(BLOCK_DAMAGE, id, new BlockDistEntry(true, Collections.emptyMap()));
        appendEntry("block_damage", id, obj("use_default", true, "damage_distribution", new JsonObject()));
        return true;
    }

    /**
     * Returns a new read-only copy with one entry added or replaced. Each learned id copies the
     * whole table.
     */
    private static <K, V> Map<K, V> with(Map<K, V> table, K key, V value) {
        Map<K, V> next = new LinkedHashMap<>(table);
        next.put(key, value);
        return Collections.unmodifiableMap(next);
    }

    /** 把一个条目写入文件中的表；文件无法解析时不改写（条目仅本次运行有效）。 */
    private static void appendEntry(String name, ResourceLocation id, JsonElement entry) {
        // Reads the file's current content so that hand edits and other top-level keys are kept,
        // and only the named table gains the new key. A file deleted since load is recreated
        // holding just this table.
        Path file = configDir().resolve(name + ".json");
        try {
            JsonObject root = Files.exists(file) ? readJson(file) : new JsonObject();
            // A missing table starts empty. A table value that is not an object throws, and the
            // file is left unchanged.
            JsonObject table = root.has(name) ? root.getAsJsonObject(name) : new JsonObject();
            table.add(id.toString(), entry);
            root.add(name, table);
            writeJson(file, root);
        } catch (Exception e) {
            LOGGER.warn("[Config] 自动学习条目 {} 回写 {}.json 失败（仅本次运行有效）: {}", id, name, e.toString());
        }
    }

    // ========== 格挡与体力 ==========

    public static boolean isWeaponBlockingEnabled() {
        return SETTINGS.weaponBlockingEnabled;
    }

    public static WeaponBlock getWeaponBlock(String itemId) {
        // Keyed by item id string; returns null for an item with no entry.
        return WEAPON_BLOCKS.get(itemId);
    }

    public static float getBlockAngleDegrees() {
        return SETTINGS.blockAngleDegrees;
    }

    public static boolean isBlockEnvironmentalDamage() {
        return SETTINGS.blockEnvironmentalDamage;
    }

    public static boolean isShieldReplacesVanilla() {
        return SETTINGS.shieldReplacesVanilla;
    }

    public static boolean isStaminaEnabled() {
        return SETTINGS.staminaEnabled;
    }

    public static boolean isStaminaUseParCool() {
        return SETTINGS.staminaUseParCool;
    }

    public static float getStaminaMax() {
        return SETTINGS.staminaMax;
    }

    public static float getStaminaRegenPerTick() {
        return SETTINGS.staminaRegenPerTick;
    }

    public static int getStaminaRegenDelayTicks() {
        return SETTINGS.staminaRegenDelayTicks;
    }

    public static int getStaminaGuardBreakCooldownTicks() {
        return SETTINGS.staminaGuardBreakCooldownTicks;
    }

    // ========== 削韧 / 韧性 / 冲击 ==========

    public static WeaponGuardBreak getWeaponGuardBreak(String itemId) {
        return GUARD_BREAK.get(itemId);
    }

    public static ArmorToughness getArmorToughness(String itemId) {
        return TOUGHNESS.get(itemId);
    }

    public static ImpactEffect getImpactEffect(String id) {
        return IMPACT_EFFECTS.get(id);
    }

    // ========== 其他开关 ==========

    public static boolean isDebugLogging() {
        return SETTINGS.debugLogging;
    }

    public static boolean isAllowDangerousReplace() {
        return SETTINGS.allowDangerousReplace;
    }

    public static boolean isAutoLearnRangedWeapons() {
        return SETTINGS.autoLearnRangedWeapons;
    }

    public static boolean isAutoLearnBlockDamage() {
        return SETTINGS.autoLearnBlockDamage;
    }

    public static boolean isAmmoEnabled() {
        return SETTINGS.ammoEnabled;
    }

    public static boolean isAutoLearnAmmo() {
        return SETTINGS.autoLearnAmmo;
    }

    public static float getWeaponTwineDefenseRatio() {
        return SETTINGS.weaponTwineDefenseRatio;
    }

    public static boolean isDeflectionEnabled() {
        return SETTINGS.deflectionEnabled;
    }

    public static boolean isDeflectionAffected(String type) {
        return SETTINGS.deflectionAffectedTypes.contains(type);
    }

    /** 弹开阈值：护甲值 / 该类型伤害 至少达到 X 才判定。 */
    public static float getDeflectionX() {
        return SETTINGS.deflectionX;
    }

    /** 弹开几率系数：几率 = (X / 护甲伤害比) × Z。 */
    public static float getDeflectionZ() {
        // Example: X 2 and Z 0.5 with an armor-to-damage ratio of 4 give (2 / 4) × 0.5 = 0.25.
        return SETTINGS.deflectionZ;
    }

    public static boolean isMobEffectsEnabled() {
        return SETTINGS.mobEffectsEnabled;
    }

    /** 某伤害类型的药水效果数值；未配置返回 null。 */
    public static MobEffectValues getMobEffectValues(String type) {
        return MOB_EFFECTS.get(type);
    }

    public static boolean isExternalCharmsEnabled() {
        return SETTINGS.externalCharmsEnabled;
    }

    public static ExternalCharmConfig getExternalCharmConfig(String itemId) {
        return EXTERNAL_CHARMS.get(itemId);
    }

    public static ManaRepairEntry getManaRepairEntry(ResourceLocation itemId) {
        return MANA_REPAIR.get(itemId);
    }

    // ========== 显示开关 ==========

    private static boolean display(String key) {
        // A key missing from the map reads as true. After a sync the map still holds every key the
        // local settings had, because applySyncedConfig merges into it.
        return SETTINGS.display.getOrDefault(key, true);
    }

    public static boolean showAmmoDistribution() { return display("show_ammo_distribution"); }
    public static boolean showWeaponDistribution() { return display("show_weapon_distribution"); }
    public static boolean showProjectileDistribution() { return display("show_projectile_distribution"); }
    public static boolean showArmorResistance() { return display("show_armor_resistance"); }
    public static boolean showManaRepair() { return display("show_mana_repair"); }
    public static boolean showExternalCharmBonus() { return display("show_external_charm_bonus"); }
    public static boolean showEquipmentScaling() { return display("show_equipment_scaling"); }
    public static boolean showWeaponGuardBreak() { return display("show_weapon_guard_break"); }
    public static boolean showArmorToughness() { return display("show_armor_toughness"); }

    // ========== 内部属性 ==========

    public static boolean isInternalAttributesEnabled() {
        return INTERNAL.enabled;
    }

    /** 属性名列表（文件顺序）。 */
    public static List<String> getInternalAttributeNames() {
        // Immutable list in the file's attribute order.
        return INTERNAL.names;
    }

    /** 基础等级；未定义的属性为 0。 */
    public static int getInternalBaseLevel(String attr) {
        int[] lv = INTERNAL.levels.get(attr);
        // An attribute not defined in the file gets base level 0, which is also what
        // InternalAttributes.getLevel returns for it before any level is set.
        return lv == null ? 0 : lv[0];
    }

    /** 最高等级；未定义的属性为 0（不会获得经验）。 */
    public static int getInternalMaxLevel(String attr) {
        int[] lv = INTERNAL.levels.get(attr);
        return lv == null ? 0 : lv[1];
    }

    public static double getInternalLevelBaseXp() {
        return INTERNAL.levelBaseXp;
    }

    public static double getInternalLevelExponent() {
        return INTERNAL.levelExponent;
    }

    /** 击杀经验倍率的生命值除数。 */
    public static double getKillHealthDivisor() {
        return INTERNAL.killHealthDivisor;
    }

    /** 某 XP 来源给各属性的经验；未配置时为空表（不为 null）。 */
    public static Map<String, Double> getInternalXpSource(String sourceKey) {
        return INTERNAL.xpSources.getOrDefault(sourceKey, Collections.emptyMap());
    }

    /** 从 level 升到 level+1 所需经验 = level_base_xp × level^level_exponent（各属性共用）。 */
    public static double internalXpRequired(String attr, int level) {
        // Reads INTERNAL once so that the base and the exponent come from the same snapshot even
        // if a reload swaps it mid-call. Example: base 20, exponent 1.5 and level 9 give 20 × 27 =
        // 540.
        Internal in = INTERNAL;
        return in.levelBaseXp * Math.pow(level, in.levelExponent);
    }

    // ========== 属性补正 ==========

    public static boolean isWeaponScalingEnabled() {
        return SETTINGS.weaponScalingEnabled;
    }

    public static boolean isArmorScalingEnabled() {
        return SETTINGS.armorScalingEnabled;
    }

    public static ScalingRow getWeaponScalingRow(String itemId) {
        return WEAPON_SCALING.get(itemId);
    }

    public static ScalingRow getArmorScalingRow(String itemId) {
        return ARMOR_SCALING.get(itemId);
    }

    public static List<String> getScalingAttributes() {
        return SETTINGS.scalingAttributes;
    }

    /** 各伤害类型的补正 = Σ(属性倍率 × 该属性点数)（小数）。 */
    public static Map<String, Float> computeCorrections(ScalingRow row, Map<String, Integer> points) {
        // Example: a row with slashing {strength 0.02, agility 0.01} and points strength 10,
        // agility 5 gives slashing 0.2 + 0.05 = 0.25. Attributes with no points count as 0, and
        // every type in the row appears in the result even when its sum is 0.
        Map<String, Float> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Float>> typeEntry : row.multipliers.entrySet()) {
            float sum = 0f;
            for (Map.Entry<String, Float> attr : typeEntry.getValue().entrySet()) {
                sum += attr.getValue() * points.getOrDefault(attr.getKey(), 0);
            }
            result.put(typeEntry.getKey(), sum);
        }
        return result;
    }

    /**
     * 补正等级：行中用到的每个补正属性，按其倍率绝对值之和（跨所有类型）评级，
     * ≥0.04 S、≥0.03 A、≥0.02 B、≥0.01 C，其余 D；按 getScalingAttributes() 顺序。
     * 武器与护甲共用同一套阈值。
     */
    public static LinkedHashMap<String, String> getAbilityGrades(ScalingRow row, boolean weapon) {
        // The epsilon absorbs float rounding, so a sum that should equal a threshold exactly, such
        // as 0.01 + 0.02, still reaches that grade.
        final float eps = 1e-5f;
        LinkedHashMap<String, String> grades = new LinkedHashMap<>();
        for (String attr : getScalingAttributes()) {
            float size = 0f;
            for (Map<String, Float> perAttr : row.multipliers.values()) {
                // Absolute values, so a negative multiplier counts toward the grade as much as a
                // positive one. Example: slashing strength 0.02 plus blunt strength −0.015 gives
                // 0.035, which is grade A.
                size += Math.abs(perAttr.getOrDefault(attr, 0f));
            }
            // Attributes absent from every type are left out of the result entirely rather than
            // graded D.
            if (size <= 0f) continue;
            String grade = size + eps >= 0.04f ? "S"
                    : size + eps >= 0.03f ? "A"
                    : size + eps >= 0.02f ? "B"
                    : size + eps >= 0.01f ? "C" : "D";
            grades.put(attr, grade);
        }
        return grades;
    }

    // ========== 同步快照（服务端 → 客户端） ==========

    public static Map<ResourceLocation, WeaponDistribution> getWeaponCacheSnapshot() { return new LinkedHashMap<>(WEAPONS); }
    /**
     * Each snapshot is a mutable shallow copy: the caller may change the map, but the entries
     * inside are the same objects as in the live table.
     */
    public static Map<ResourceLocation, ArmorResistance> getArmorCacheSnapshot() { return new LinkedHashMap<>(ARMORS); }
    public static Map<ResourceLocation, ProjectileConfig> getProjectileCacheSnapshot() { return new LinkedHashMap<>(PROJECTILES); }
    public static Map<ResourceLocation, ManaRepairEntry> getManaRepairCacheSnapshot() { return new LinkedHashMap<>(MANA_REPAIR); }
    public static Map<String, Boolean> getDisplayConfigSnapshot() { return new LinkedHashMap<>(SETTINGS.display); }
    public static Map<ResourceLocation, ProjectileItemMapping> getProjItemMapSnapshot() { return new LinkedHashMap<>(PROJ_ITEM_MAP); }
    public static Map<String, ExternalCharmConfig> getExternalCharmCacheSnapshot() { return new LinkedHashMap<>(EXTERNAL_CHARMS); }
    public static Map<String, MobEffectValues> getMobEffectCacheSnapshot() { return new LinkedHashMap<>(MOB_EFFECTS); }
    public static Map<String, ScalingRow> getWeaponScalingSnapshot() { return new LinkedHashMap<>(WEAPON_SCALING); }
    public static Map<String, ScalingRow> getArmorScalingSnapshot() { return new LinkedHashMap<>(ARMOR_SCALING); }
    public static Map<String, WeaponGuardBreak> getWeaponGuardBreakSnapshot() { return new LinkedHashMap<>(GUARD_BREAK); }
    public static Map<String, ArmorToughness> getArmorToughnessSnapshot() { return new LinkedHashMap<>(TOUGHNESS); }
    public static Map<String, ImpactEffect> getImpactEffectsSnapshot() { return new LinkedHashMap<>(IMPACT_EFFECTS); }
    public static Map<ResourceLocation, Map<String, Float>> getAmmoCacheSnapshot() { return new LinkedHashMap<>(AMMO); }
    public static Map<String, Float> getAmmoFallbackSnapshot() { return new LinkedHashMap<>(SETTINGS.ammoFallback); }

    /** 客户端：用服务端下发的配置替换本地表（参数顺序同 ConfigSyncPacket）。不写文件。 */
    public static synchronized void applySyncedConfig(
            List<String> damageTypes,
            Map<ResourceLocation, WeaponDistribution> weapons,
            Map<ResourceLocation, ArmorResistance> armors,
            Map<ResourceLocation, ProjectileConfig> projectiles,
            Map<ResourceLocation, ManaRepairEntry> manaRepairs,
            String rangedDamageSource,
            Map<String, Boolean> displayConfig,
            Map<ResourceLocation, ProjectileItemMapping> projItemMap,
            boolean allowDangerousReplace,
            boolean externalCharmsEnabled,
            Map<String, ExternalCharmConfig> externalCharms,
            boolean mobEffectsEnabled,
            Map<String, MobEffectValues> mobEffects,
            boolean weaponScalingEnabled,
            Map<String, ScalingRow> weaponScaling,
            boolean armorScalingEnabled,
            Map<String, ScalingRow> armorScaling,
            List<String> scalingAttributes,
            Map<String, WeaponGuardBreak> weaponGuardBreak,
            Map<String, ArmorToughness> armorToughness,
            Map<String, ImpactEffect> impactEffects,
            boolean ammoEnabled,
            boolean autoLearnAmmo,
            Map<ResourceLocation, Map<String, Float>> ammoDistributions,
            Map<String, Float> ammoFallback) {
        // Each map is copied and frozen, so later changes to the packet's maps don't reach these
        // tables. Unarmed, entity resistances, ranged sources, type mappings, block damage, weapon
        // blocks and the internal attribute data have no parameters here and keep their local
        // values.
        DAMAGE_TYPES = List.copyOf(damageTypes);
        WEAPONS = frozen(weapons);
        ARMORS = frozen(armors);
        PROJECTILES = frozen(projectiles);
        MANA_REPAIR = frozen(manaRepairs);
        PROJ_ITEM_MAP = frozen(projItemMap);
        EXTERNAL_CHARMS = frozen(externalCharms);
        MOB_EFFECTS = frozen(mobEffects);
        WEAPON_SCALING = frozen(weaponScaling);
        ARMOR_SCALING = frozen(armorScaling);
        GUARD_BREAK = frozen(weaponGuardBreak);
        TOUGHNESS = frozen(armorToughness);
        IMPACT_EFFECTS = frozen(impactEffects);
        AMMO = frozen(ammoDistributions);

        // Settings are cloned, patched and published by a single assignment, so readers never see
        // a half-updated mix. Fields absent from the packet, such as stamina, deflection and
        // blocking, keep their local values.
        Settings s = SETTINGS.copy();
        s.rangedDamageSource = rangedDamageSource;
        // Merged rather than replaced: display keys the server leaves out keep their local value.
        Map<String, Boolean> display = new LinkedHashMap<>(s.display);
        display.putAll(displayConfig);
        s.display = Collections.unmodifiableMap(display);
        s.allowDangerousReplace = allowDangerousReplace;
        s.externalCharmsEnabled = externalCharmsEnabled;
        s.mobEffectsEnabled = mobEffectsEnabled;
        s.weaponScalingEnabled = weaponScalingEnabled;
        s.armorScalingEnabled = armorScalingEnabled;
        s.scalingAttributes = List.copyOf(scalingAttributes);
        s.ammoEnabled = ammoEnabled;
        s.autoLearnAmmo = autoLearnAmmo;
        s.ammoFallback = frozen(ammoFallback);
        SETTINGS = s;
    }

    /**
     * Copying into a new LinkedHashMap keeps the source order and detaches the result from the
     * argument.
     */
    private static <K, V> Map<K, V> frozen(Map<K, V> map) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    // ========== JSON 工具 ==========

    private static Path configDir() {
        // Resolved again on every call, under the game's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("damageoverhaul");
    }

    private static JsonObject readJson(Path file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            // A file whose root is not an object throws here, and loadFile treats that as a broken
            // file.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void writeJson(Path file, JsonElement root) throws IOException {
        // Creates the parent folders first so that appendEntry can still write after the directory
        // was removed. The whole file is rewritten each time.
        Files.createDirectories(file.getParent());
        Files.write(file, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    /** 按 键, 值, 键, 值… 构造 JSON 对象（值可为 JsonElement、数字、布尔或字符串）。 */
    private static JsonObject obj(Object... kv) {
        // Arguments must alternate a String key and a value. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. Values
        // that are not a JsonElement, Number or Boolean are cast to String.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement je) o.add(key, je);
            else if (v instanceof Number n) o.addProperty(key, n);
            else if (v instanceof Boolean b) o.addProperty(key, b);
            else o.addProperty(key, (String) v);
        }
        return o;
    }

    /**
     * Wraps content under its own key, matching the file layout where the file name is also the
     * top-level key.
     */
    private static JsonObject table(String key, JsonElement content) {
        JsonObject o = new JsonObject();
        o.add(key, content);
        return o;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static JsonObject toJson(Map<String, Float> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Float> e : map.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** JSON 对象 → 有序只读的 类型 → 数值 表；缺失或 null 为空表。 */
    private static Map<String, Float> floatMap(JsonElement e) {
        // A missing element or JSON null gives an empty map. A non-object element throws, as does
        // any value that getAsFloat cannot convert.
        Map<String, Float> m = new LinkedHashMap<>();
        if (e != null && !e.isJsonNull()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), x.getValue().getAsFloat());
            }
        }
        return Collections.unmodifiableMap(m);
    }

    /**
     * Unlike floatMap there is no null check: a missing or non-array element throws.
     */
    private static List<String> stringList(JsonElement e) {
        List<String> list = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
        return List.copyOf(list);
    }

    private static WeaponDistribution weaponDistribution(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        WeaponDistribution wd = new WeaponDistribution();
        wd.displayName = stringOrNull(o, "display_name");
        wd.damageDistribution = floatMap(o.get("damage_distribution"));
        return wd;
    }

    private static ScalingRow scalingRow(String itemId, JsonObject o) {
        Map<String, Map<String, Float>> multipliers = new LinkedHashMap<>();
        // A missing "multipliers" key gives an empty row, which computeCorrections turns into an
        // empty map and getAbilityGrades into no grades.
        if (o.has("multipliers")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("multipliers").entrySet()) {
                multipliers.put(e.getKey(), floatMap(e.getValue()));
            }
        }
        return new ScalingRow(itemId, Collections.unmodifiableMap(multipliers));
    }

    /** { "命名空间:路径": 条目 } → 只读有序表。 */
    private static <V> Map<ResourceLocation, V> byLocation(JsonObject root, String key, Function<JsonElement, V> parse) {
        Map<ResourceLocation, V> m = new LinkedHashMap<>();
        // Keys must be valid resource locations. An invalid key throws, and the whole file falls
        // back to defaults.
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(key).entrySet()) {
            m.put(new ResourceLocation(e.getKey()), parse.apply(e.getValue()));
        }
        return Collections.unmodifiableMap(m);
    }

    /** { "名称": 条目 } → 只读有序表。 */
    private static <V> Map<String, V> byName(JsonObject root, String key, Function<JsonElement, V> parse) {
        Map<String, V> m = new LinkedHashMap<>();
        // Keys stay plain strings, so no id validation happens here.
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(key).entrySet()) {
            m.put(e.getKey(), parse.apply(e.getValue()));
        }
        return Collections.unmodifiableMap(m);
    }

    /** [ { idKey: "...", ... } ] → 以 id 为键的只读有序表（重复 id 后者覆盖）。 */
    private static <V> Map<String, V> byIdField(JsonObject root, String key, String idKey,
                                                BiFunction<String, JsonObject, V> parse) {
        Map<String, V> m = new LinkedHashMap<>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            // The id field is required, and a missing one throws. A repeated id keeps the later
            // entry's values at the first entry's position.
            String id = o.get(idKey).getAsString();
            m.put(id, parse.apply(id, o));
        }
        return Collections.unmodifiableMap(m);
    }

    private static String stringOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        // An empty string counts as absent, so "display_name": "" behaves like no name at all.
        return s.isEmpty() ? null : s;
    }

    private static boolean boolOr(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        // An explicit JSON null falls back to the default just like a missing key; the same holds
        // for floatOr and intOr.
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    private static float floatOr(JsonObject o, String key, float def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsFloat();
    }

    private static int intOr(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }
}

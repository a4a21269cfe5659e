/*
 * Tests ConfigLoader on the shared host through the files under TestHost.CONFIG_DIR. It checks the
 * built-in defaults after a rewrite, and the fallback to defaults for an unparsable file while
 * other files still load. It checks the write-back of learned weapons, ammo and blocks, and the
 * login sync packet replacing the shared tables with decoded copies. It also checks a player hit
 * computed from the weapon and resistance tables, with a reload on server start. Several direct
 * calculations are tested too: resistance combining, the XP curve, the per-projectile ranged
 * route, and scaling corrections with grades. Files each test writes are deleted and reloaded in
 * finally.
 */
package com.yourname.damageoverhaul.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 配置核心：默认值、损坏文件、自动学习写回、登录同步包、按表结算的命中与服务器启动重载，及几条计算规则。 */
class ConfigLoaderTest {

    /**
     * Lookup keys for the weapon and entity resistance tables.
     */
    private static final ResourceLocation IRON_SWORD = new ResourceLocation("minecraft:iron_sword");
    private static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft:zombie");

    /** 只写文件，不重载。 */
    private static void write(String file, String json) throws IOException {
        // Neither creates directories nor reloads. Callers run after TestHost.get() has booted and
        // written the config folder, and they need loadAllConfigs or withConfig before the change
        // takes effect.
        Files.writeString(TestHost.CONFIG_DIR.resolve(file), json, StandardCharsets.UTF_8);
    }

    private static JsonObject readFile(String file) throws IOException {
        return JsonParser.parseString(Files.readString(TestHost.CONFIG_DIR.resolve(file))).getAsJsonObject();
    }

    @Test
    void defaultsWrittenToConfigFolderAndReadBack() {
        TestHost.get();
        String[] files = {"weapons.json", "entity_resistances.json", "damage_type_mappings.json",
                "internal_attributes.json", "weapon_blocks.json"};
        // Deleting and reloading makes the loader write these five files fresh from built-in
        // defaults.
        TestHost.resetConfig(files);
        for (String f : files) assertTrue(Files.exists(TestHost.CONFIG_DIR.resolve(f)), f);
        ConfigLoader.loadAllConfigs(); // 这次从刚写出的文件读回

        // Default iron sword split: 80% slashing, 20% piercing.
        assertEquals(Map.of("slashing", 0.8f, "piercing", 0.2f),
                ConfigLoader.getWeaponDistribution(IRON_SWORD).damageDistribution);
        // Zombie resistances are percentages: +10 against piercing, −50 against holy.
        assertEquals(Map.of("piercing", 10f, "holy", -50f), ConfigLoader.getResistance(ZOMBIE).modifiers);
        // A lava damage source with no entities maps to pure fire through the type mapping table.
        assertEquals(Map.of("fire", 1.0f),
                ConfigLoader.getMappedDamageDistribution(new DamageSource("lava", null, null)));
        assertEquals(List.of("strength", "agility", "vitality", "endurance", "intelligence", "faith"),
                ConfigLoader.getInternalAttributeNames());
        assertEquals(Map.of("strength", 2.0, "vitality", 1.0), ConfigLoader.getInternalXpSource("kill"));
        ConfigLoader.WeaponBlock shield = ConfigLoader.getWeaponBlock("minecraft:shield");
        // The shield's block entry has per-type reductions, 0.8 for slashing and 0.3 for magic,
        // and a stamina ratio of 0.5 for fire.
        assertEquals(0.8f, shield.reductionFor("slashing"));
        assertEquals(0.3f, shield.reductionFor("magic"));
        assertEquals(0.5f, shield.staminaRatioFor("fire"));
    }

    @Test
    void brokenFileSkippedOthersStillLoad() throws IOException {
        TestHost.get();
        try {
            // Loading a valid edit first means the later check proves the broken file falls back
            // past this blunt entry rather than keeping it.
            TestHost.withConfig("weapons.json",
                    "{\"weapons\":{\"minecraft:iron_sword\":{\"damage_distribution\":{\"blunt\":1.0}}}}");
            assertEquals(Map.of("blunt", 1.0f), ConfigLoader.getWeaponDistribution(IRON_SWORD).damageDistribution);

            String broken = "{\"weapons\": {";
            write("weapons.json", broken);
            // general.json holds a single key, so every other setting has to come from defaults.
            write("general.json", "{\"block_angle_degrees\": 45.0}");
            ConfigLoader.loadAllConfigs();

            // 损坏的表回到内置默认值（不是上一次的内容），文件原样保留
            assertEquals(Map.of("slashing", 0.8f, "piercing", 0.2f),
                    ConfigLoader.getWeaponDistribution(IRON_SWORD).damageDistribution);
            // A file that fails to parse is not overwritten; its text stays exactly as written.
            assertEquals(broken, Files.readString(TestHost.CONFIG_DIR.resolve("weapons.json")));
            // 另一个编辑过的文件照常加载，缺少的键以默认值补齐并回写
            assertEquals(45f, ConfigLoader.getBlockAngleDegrees());
            // stamina_max was absent from the written file and has been added to it with its
            // default of 100.
            assertEquals(100f, readFile("general.json").get("stamina_max").getAsFloat());
        } finally {
            TestHost.resetConfig("weapons.json", "general.json");
        }
    }

    @Test
    void learnedEntriesWrittenBackAndKeptAfterReload() throws IOException {
        TestHost.get();
        ResourceLocation crossbow = new ResourceLocation("minecraft:crossbow");
        ResourceLocation ammo = new ResourceLocation("tacz:learned_ammo");
        ResourceLocation magma = new ResourceLocation("minecraft:magma_block");
        try {
            // Each add returns true only for a new entry; a repeated call with the same id returns
            // false.
            assertTrue(ConfigLoader.addLearnedWeapon(crossbow));
            assertFalse(ConfigLoader.addLearnedWeapon(crossbow));
            assertTrue(ConfigLoader.addLearnedAmmo(ammo));
            assertFalse(ConfigLoader.addLearnedAmmo(ammo));
            assertTrue(ConfigLoader.addLearnedBlock(magma));
            assertFalse(ConfigLoader.addLearnedBlock(magma));

            // The files are read right after the adds with no reload, so each add writes its file
            // at once and keeps the existing entries.
            JsonObject weapons = readFile("weapons.json").getAsJsonObject("weapons");
            assertTrue(weapons.has("minecraft:crossbow"));
            assertTrue(weapons.has("minecraft:iron_sword"), "已有条目保留");
            assertTrue(readFile("ammo.json").getAsJsonObject("ammo").has("tacz:learned_ammo"));
            assertTrue(readFile("block_damage.json").getAsJsonObject("block_damage").has("minecraft:magma_block"));

            ConfigLoader.loadAllConfigs();
            // After a reload, the learned crossbow has piercing 100% and the default sword entry
            // is unchanged.
            assertEquals(Map.of("piercing", 1.0f), ConfigLoader.getWeaponDistribution(crossbow).damageDistribution);
            assertEquals(Map.of("slashing", 0.8f, "piercing", 0.2f),
                    ConfigLoader.getWeaponDistribution(IRON_SWORD).damageDistribution);
            // Learned ammo stores the fallback distribution, and the learned block entry is
            // flagged useDefault.
            assertEquals(ConfigLoader.getAmmoFallbackDistribution(), ConfigLoader.getAmmoDistribution(ammo));
            assertTrue(ConfigLoader.getBlockDistEntry(magma).useDefault);
        } finally {
            TestHost.resetConfig("weapons.json", "ammo.json", "block_damage.json");
        }
    }

    @Test
    void loginSyncPacketGivesClientTheServerTables() throws IOException {
        SingleplayerHost host = TestHost.get();
        ResourceLocation ammo = new ResourceLocation("tacz:sync_ammo");
        try {
            // These writes are loaded together by the single loadAllConfigs below.
            write("weapons.json", "{\"weapons\":{\"minecraft:iron_sword\":"
                    + "{\"display_name\":\"Club\",\"damage_distribution\":{\"blunt\":1.0}}}}");
            // 开关交替取值，相邻字段读错位置即可看出
            write("general.json", "{\"allow_dangerous_replace\":true,\"external_charms_enabled\":false,"
                    + "\"weapon_scaling_enabled\":false,\"ammo_enabled\":false,\"show_weapon_distribution\":false,"
                    + "\"ranged_damage_source\":\"weapon\",\"ammo_fallback_distribution\":{\"fire\":1.0}}");
            write("ammo.json", "{\"ammo\":{\"tacz:sync_ammo\":{\"piercing\":0.5,\"fire\":0.5}}}");
            write("mob_effects.json", "{\"mob_effects\":{\"holy\":{\"resist_up_per_level\":1,"
                    + "\"resist_down_per_level\":2,\"damage_up_per_level\":0.3,\"damage_down_per_level\":0.4}}}");
            ConfigLoader.loadAllConfigs();
            // Kept to check that the sync leaves the damage type list unchanged.
            List<String> serverTypes = ConfigLoader.getDamageTypes();
            // 单人游戏中客户端与服务端共用这些静态表，发送方读的就是它们：
            // 包经通道解码后装入的是新对象，以此证明走了同步路径，再比对内容
            ConfigLoader.WeaponDistribution loaded = ConfigLoader.getWeaponDistribution(IRON_SWORD);
            ConfigLoader.MobEffectValues loadedHoly = ConfigLoader.getMobEffectValues("holy");

            ModMessages.sendConfigToPlayer(host.serverPlayer());

            // assertNotSame on both objects shows the tables were swapped for decoded copies; the
            // checks that follow show the copies kept every value.
            assertNotSame(loaded, ConfigLoader.getWeaponDistribution(IRON_SWORD));
            assertNotSame(loadedHoly, ConfigLoader.getMobEffectValues("holy"));
            assertEquals(serverTypes, ConfigLoader.getDamageTypes());
            ConfigLoader.WeaponDistribution sword = ConfigLoader.getWeaponDistribution(IRON_SWORD);
            assertEquals(Map.of("blunt", 1.0f), sword.damageDistribution);
            assertEquals("Club", sword.displayName);
            // No armor file is written, so these chestplate values come from the default armor
            // table, showing untouched tables travel in the packet too.
            assertEquals(Map.of("slashing", 15f, "piercing", 10f, "blunt", 5f),
                    ConfigLoader.getArmorResistance(new ResourceLocation("minecraft:iron_chestplate")).resistances);
            assertEquals("weapon", ConfigLoader.getRangedDamageSource());
            assertFalse(ConfigLoader.showWeaponDistribution());
            assertTrue(ConfigLoader.isAllowDangerousReplace());
            assertFalse(ConfigLoader.isExternalCharmsEnabled());
            // Mob effects, armor scaling and auto-learn ammo weren't set in general.json, so their
            // values show defaults surviving the round trip.
            assertTrue(ConfigLoader.isMobEffectsEnabled());
            ConfigLoader.MobEffectValues holy = ConfigLoader.getMobEffectValues("holy");
            assertEquals(List.of(1f, 2f, 0.3f, 0.4f), List.of(holy.resistUpPerLevel, holy.resistDownPerLevel,
                    holy.damageUpPerLevel, holy.damageDownPerLevel));
            assertFalse(ConfigLoader.isWeaponScalingEnabled());
            assertTrue(ConfigLoader.isArmorScalingEnabled());
            // All six default scaling attributes are carried across.
            assertEquals(6, ConfigLoader.getScalingAttributes().size());
            assertFalse(ConfigLoader.isAmmoEnabled());
            assertTrue(ConfigLoader.isAutoLearnAmmo());
            assertEquals(Map.of("piercing", 0.5f, "fire", 0.5f), ConfigLoader.getAmmoDistribution(ammo));
            assertEquals(Map.of("fire", 1.0f), ConfigLoader.getAmmoFallbackDistribution());
        } finally {
            TestHost.resetConfig("weapons.json", "general.json", "ammo.json", "mob_effects.json");
        }
    }

    @Test
    void playerHitOnZombieDealsTableDamageAndEditTakesEffectAfterServerStart() throws IOException {
        SingleplayerHost host = TestHost.get();
        ServerPlayer hitter = new ServerPlayer(host.serverLevel(), "Hitter");
        hitter.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        try {
            // Written without a reload; the withConfig call just below reloads both files.
            write("weapons.json", "{\"weapons\":{\"minecraft:iron_sword\":"
                    + "{\"damage_distribution\":{\"slashing\":0.6,\"blunt\":0.4}}}}");
            TestHost.withConfig("entity_resistances.json",
                    "{\"entity_resistances\":{\"minecraft:zombie\":{\"slashing\":25.0,\"blunt\":-50.0}}}");

            Zombie zombie = new Zombie(host.serverLevel());
            float before = zombie.m_21223_();
            zombie.m_6469_(new DamageSource("player", hitter, hitter), 10f);
            // 10×0.6×(1−0.25) + 10×0.4×(1+0.5) = 4.5 + 6 = 10.5（僵尸无护甲抗性）
            assertEquals(10.5f, before - zombie.m_21223_(), 1e-4f);

            // 编辑条目，经服务器启动事件重载后再打一次
            write("weapons.json", "{\"weapons\":{\"minecraft:iron_sword\":"
                    + "{\"damage_distribution\":{\"slashing\":1.0}}}}");
            // Posting ServerStartingEvent on the Forge bus is the only reload between the edit and
            // the second hit.
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            Zombie second = new Zombie(host.serverLevel());
            before = second.m_21223_();
            second.m_6469_(new DamageSource("player", hitter, hitter), 10f);
            // Slashing 100% against 25% resistance: 10 × 0.75 = 7.5.
            assertEquals(7.5f, before - second.m_21223_(), 1e-4f);
        } finally {
            TestHost.resetConfig("weapons.json", "entity_resistances.json");
        }
    }

    @Test
    void resistanceCombineRangedSourceFallbackAndXpCurve() {
        TestHost.get();
        // Resistances combine multiplicatively: 1 − 0.85 × 0.9 = 0.235, or 23.5%.
        assertEquals(23.5f, ConfigLoader.combineResistancePercent(15f, 10f), 1e-4f);
        // 1 − 0.5 × 1.5 = 0.25, so a 50% resistance and a −50% weakness leave 25%, not zero.
        assertEquals(25f, ConfigLoader.combineResistancePercent(50f, -50f), 1e-4f);

        // Both points fit 20 × level^1.5: 20 at level 1 and about 56.57 at level 2.
        assertEquals(20.0, ConfigLoader.internalXpRequired("strength", 1), 1e-9);
        assertEquals(20.0 * Math.pow(2, 1.5), ConfigLoader.internalXpRequired("strength", 2), 1e-9);

        ResourceLocation arrow = new ResourceLocation("minecraft:arrow");
        ResourceLocation trident = new ResourceLocation("minecraft:trident");
        try {
            TestHost.withConfig("ranged_damage_sources.json",
                    "{\"ranged_damage_sources\":{\"minecraft:arrow\":\"weapon\"}}");
            assertEquals("weapon", ConfigLoader.getRangedDamageSourceForProjectile(arrow));
            // The trident isn't listed in the file, so it falls back to "projectile".
            assertEquals("projectile", ConfigLoader.getRangedDamageSourceForProjectile(trident));
        } finally {
            TestHost.resetConfig("ranged_damage_sources.json");
        }
    }

    @Test
    void scalingCorrectionsAndGrades() {
        TestHost.get();
        // The row includes negative multipliers and an attribute with no level (intelligence) on
        // purpose.
        ConfigLoader.ScalingRow row = new ConfigLoader.ScalingRow("minecraft:iron_sword", Map.of(
                "slashing", Map.of("strength", 0.02f, "agility", 0.01f, "faith", -0.01f),
                "blunt", Map.of("strength", 0.01f, "faith", -0.01f),
                "fire", Map.of("intelligence", 0.05f)));
        // Levels are used as given: slashing is 0.02×3 + 0.01×2 − 0.01×1 = 0.07, and blunt is 0.03
        // − 0.01 = 0.02.
        Map<String, Float> c = ConfigLoader.computeCorrections(row, Map.of("strength", 3, "agility", 2, "faith", 1));
        assertEquals(0.06f + 0.02f - 0.01f, c.get("slashing"), 1e-5f);
        assertEquals(0.03f - 0.01f, c.get("blunt"), 1e-5f);
        // Intelligence has no entry in the level map, so it counts as zero and fire gets no
        // correction.
        assertEquals(0f, c.get("fire"), 1e-5f);

        // 按 scaling_attributes 顺序；负倍率按大小计；未用到的属性不出现
        Map<String, String> grades = ConfigLoader.getAbilityGrades(row, true);
        assertEquals(List.of("strength", "agility", "intelligence", "faith"), List.copyOf(grades.keySet()));
        // Grades rank each attribute's summed magnitude. Strength is 0.02 + 0.01 = 0.03 → A,
        // agility 0.01 → C, intelligence 0.05 → S, and faith |−0.01| + |−0.01| = 0.02 → B.
        assertEquals("A", grades.get("strength"));
        assertEquals("C", grades.get("agility"));
        assertEquals("S", grades.get("intelligence"));
        assertEquals("B", grades.get("faith"));
    }
}

/*
 * Exercises tooltips and projectile damage through config files. configureSword gives the iron
 * sword an entry in every table a tooltip section reads, and gives the stick only mana repair and
 * charm entries. The tooltip tests then check each section header, each show_ switch and the sync
 * packet. The projectile tests cover replacing a spawned snowball with a mapped arrow, and
 * learning a bow's distribution on first use. They also check that TaCZ and ScGuns bullets take
 * their ammo distributions, with unknown ammo written to file only while auto-learning is on.
 * Every test resets the files it touched in finally.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.entity.EntityKineticBullet;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

import top.ribs.scguns.entity.projectile.ProjectileEntity;

/** 第 8 项（部分）：提示各区段、显示开关与配置同步；射弹替换、远程武器自动学习、TaCZ 弹药分布。 */
class TooltipAndProjectileTest {

    /** 显示开关 → 该区段标题（铁剑按下面的配置在每个区段都有内容）。 */
    private static final String[][] SECTIONS = {
            {"show_ammo_distribution", "Ammo damage:"},
            {"show_weapon_distribution", "Damage types:"},
            {"show_projectile_distribution", "Projectile damage:"},
            {"show_armor_resistance", "Twine defense:"},
            {"show_mana_repair", "Mana repair: enabled"},
            {"show_external_charm_bonus", "Charm effects:"},
            {"show_equipment_scaling", "Weapon scaling:"},
            {"show_weapon_guard_break", "Guard break:"},
            {"show_armor_toughness", "Toughness:"}};
    /**
     * Every file configureSword writes, plus ranged_damage_sources.json from the replacement test.
     * Resetting all of them costs nothing for files a test never wrote, since missing ones are
     * skipped.
     */
    private static final String[] FILES = {"ammo.json", "projectile_item_mappings.json", "projectiles.json", "armors.json",
            "mana_repair.json", "external_charms.json", "weapon_scaling.json", "armor_scaling.json",
            "weapon_guard_break.json", "armor_toughness.json", "general.json", "ranged_damage_sources.json"};

    /**
     * Each withConfig reloads everything, so the tables load one at a time and only the eleventh
     * reload sees them all. The general argument is pasted after allow_dangerous_replace, so it
     * must be empty or start with a comma.
     */
    private static void configureSword(String general) {
        String sword = "\"minecraft:iron_sword\"";
        TestHost.withConfig("ammo.json", "{\"ammo\": {" + sword + ": {\"fire\": 1.0}}}");
        // The mapping makes the sword fire arrows, which gives the tooltip a "Fired as" line and,
        // through projectiles.json, a projectile distribution.
        TestHost.withConfig("projectile_item_mappings.json", "{\"projectile_item_mappings\": [{\"item_id\": " + sword
                + ", \"entity_id\": \"minecraft:arrow\", \"replace_entity\": true}]}");
        TestHost.withConfig("projectiles.json", "{\"projectiles\": {\"minecraft:arrow\": {\"damage_distribution\": {\"piercing\": 1.0}}}}");
        TestHost.withConfig("armors.json", "{\"armors\": {" + sword + ": {\"resistances\": {\"fire\": 10}}}}");
        // The stick gets only mana repair and charm entries, for the blank-line check in the first
        // test.
        TestHost.withConfig("mana_repair.json", "{\"mana_repair\": {" + sword + ": {\"mana_per_durability\": 5},"
                + " \"minecraft:stick\": {\"mana_per_durability\": 5}}}");
        TestHost.withConfig("external_charms.json", "{\"external_charms\": [{\"item_id\": " + sword + ", \"attack_bonuses\": {\"fire\": 0.1}},"
                + " {\"item_id\": \"minecraft:stick\", \"attack_bonuses\": {\"fire\": 0.1}}]}");
        TestHost.withConfig("weapon_scaling.json", "{\"weapon_scaling\": [{\"item_id\": " + sword + ", \"multipliers\": {\"slashing\": {\"strength\": 0.02}}}]}");
        TestHost.withConfig("armor_scaling.json", "{\"armor_scaling\": [{\"item_id\": " + sword + ", \"multipliers\": {\"fire\": {\"faith\": 0.01}}}]}");
        TestHost.withConfig("weapon_guard_break.json", "{\"weapon_guard_break\": [{\"item_id\": " + sword + ", \"guard_break\": 2}]}");
        TestHost.withConfig("armor_toughness.json", "{\"armor_toughness\": [{\"item_id\": " + sword + ", \"toughness\": 3}]}");
        TestHost.withConfig("general.json", "{\"allow_dangerous_replace\": true" + general + "}");
    }

    private static List<String> swordTooltip() {
        return tooltip(Items.IRON_SWORD);
    }

    private static List<String> tooltip(Item item) {
        return new ItemStack(item).m_41651_(TestHost.get().localPlayer(), TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    void everySectionShowsForAConfiguredItem() {
        try {
            configureSword("");
            List<String> lines = swordTooltip();
            // Every header in SECTIONS must appear, and a failure prints the full tooltip.
            for (String[] s : SECTIONS) assertTrue(lines.contains(s[1]), s[1] + " in " + lines);
            // Beyond headers, this checks some bodies: the ammo fire share, the sword's slashing
            // value and share, and the replacement projectile with its piercing share. It also
            // checks the armor scaling header, which has no switch in SECTIONS, and the mana cost
            // line.
            assertTrue(lines.containsAll(List.of("  Fire 100%", "  Slashing 4.8 (80%)", "Fired as minecraft:arrow",
                    "  Piercing 100%", "Armor scaling:", "  5 mana per durability point")), lines.toString());
            // 只有法力修复与饰品两个区段的物品：两者之间恰好一个空行
            List<String> stick = tooltip(Items.STICK);
            // Sections are separated by one blank line: the line right before "Charm effects:" is
            // empty and the one before that is the mana cost.
            int charm = stick.indexOf("Charm effects:");
            assertEquals(List.of("  5 mana per durability point", ""), stick.subList(charm - 2, charm));
        } finally {
            TestHost.resetConfig(FILES);
        }
    }

    @Test
    void eachSwitchHidesItsSection() {
        try {
            configureSword("");
            // Each pass rewrites general.json with one switch off. The file is replaced whole, so
            // allow_dangerous_replace has to be repeated.
            for (String[] off : SECTIONS) {
                TestHost.withConfig("general.json", "{\"allow_dangerous_replace\": true, \"" + off[0] + "\": false}");
                List<String> lines = swordTooltip();
                // s != off compares array identity, so exactly the current switch's section must
                // be gone and every other one still shown.
                for (String[] s : SECTIONS) assertEquals(s != off, lines.contains(s[1]), off[0] + " / " + s[1]);
            }
        } finally {
            TestHost.resetConfig(FILES);
        }
    }

    @Test
    void clientTooltipShowsTheConfigTheServerSynced() {
        try {
            // 单机下服务端与客户端共用一份表：同步包经编码 → 字节 → 解码后整体替换它，提示须保持服务端的内容
            configureSword(", \"show_armor_toughness\": false, \"armor_scaling_enabled\": false");
            List<String> server = swordTooltip();
            assertTrue(server.contains("Weapon scaling:") && server.contains("Mana repair: enabled"), server.toString());
            assertFalse(server.contains("Armor scaling:") || server.contains("Toughness:"), server.toString());
            // The decoded packet replaces the shared tables, so the second tooltip is built from
            // synced data and must match the server's line for line.
            ModMessages.sendConfigToPlayer(TestHost.get().serverPlayer());
            assertEquals(server, swordTooltip());
        } finally {
            TestHost.resetConfig(FILES);
        }
    }

    @Test
    void replaceEntitySwapsTheProjectileOnlyWhenAllowedAndTheHitTakesTheMappedDistribution() {
        ServerLevel level = TestHost.get().serverLevel();
        // The shooter zombie is never added to the level; it only serves as owner of the
        // projectiles.
        Zombie shooter = new Zombie(level);
        try {
            TestHost.withConfig("projectile_item_mappings.json", "{\"projectile_item_mappings\": [{\"item_id\": \"minecraft:snowball\","
                    + " \"entity_id\": \"minecraft:arrow\", \"replace_entity\": true}]}");
            TestHost.withConfig("projectiles.json", "{\"projectiles\": {\"minecraft:arrow\": {\"damage_distribution\": {\"holy\": 1.0}}}}");
            // 普通远程路由对箭取射手武器（僵尸空手 → 无分布，原伤害）；只有替换标记才给出箭的分布
            TestHost.withConfig("ranged_damage_sources.json", "{\"ranged_damage_sources\": {\"minecraft:arrow\": \"weapon\"}}");

            Snowball kept = new Snowball(level, shooter);
            // With general.json at defaults, the snowball spawns as itself (m_7967_ returns true)
            // and no arrow owned by the shooter appears.
            assertTrue(level.m_7967_(kept));
            assertTrue(arrowsOf(shooter).isEmpty());
            kept.m_146870_();

            TestHost.withConfig("general.json", "{\"allow_dangerous_replace\": true}");
            // Once replacement is allowed, m_7967_ returns false for the snowball and exactly one
            // arrow owned by the shooter is found in its place.
            assertFalse(level.m_7967_(new Snowball(level, shooter)));
            List<Entity> arrows = arrowsOf(shooter);
            assertEquals(1, arrows.size());
            Zombie target = new Zombie(level);
            // Holy 100% against the zombie's −50% holy gives 10 × 1.5 = 15, leaving 5.
            target.m_6469_(new DamageSource("arrow", arrows.get(0), shooter), 10f);
            assertEquals(20f - 15f, target.m_21223_(), 1e-4f); // 神圣 100%，僵尸神圣 −50%
            arrows.get(0).m_146870_();
        } finally {
            TestHost.resetConfig(FILES);
        }
    }

    /**
     * Scans every entity in the server level for arrows whose m_19749_ is the given shooter,
     * compared by identity.
     */
    private static List<Entity> arrowsOf(Entity shooter) {
        return TestHost.get().serverLevel().entities().stream()
                .filter(e -> e instanceof Arrow a && a.m_19749_() == shooter).toList();
    }

    @Test
    void rangedWeaponWithoutDistributionIsLearnedOnce() throws IOException {
        ServerLevel level = TestHost.get().serverLevel();
        // The bow has no entry in the default weapons table, so its first hit uses the piercing
        // 100% fallback and writes that to weapons.json.
        ServerPlayer archer = new ServerPlayer(level, "Archer");
        archer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        try {
            for (int shot = 0; shot < 2; shot++) {
                Arrow arrow = new Arrow(level, archer);
                level.m_7967_(arrow);
                Zombie target = new Zombie(level);
                target.m_6469_(new DamageSource("arrow", arrow, archer), 10f);
                // Both shots must deal 10 × 0.9 = 9, the first through the fallback and the second
                // through the learned entry, so learning doesn't change the result.
                assertEquals(20f - 9f, target.m_21223_(), 1e-4f, "shot " + shot); // 穿刺 100%，僵尸穿刺 10%
                arrow.m_146870_();
            }
            // Reads the file on disk, so this checks what was written back, not only the in-memory
            // table.
            JsonObject weapons = readTable("weapons.json", "weapons");
            assertEquals(2, weapons.size()); // 默认的铁剑 + 学到的弓
            assertEquals(1.0f, weapons.getAsJsonObject("minecraft:bow").getAsJsonObject("damage_distribution")
                    .get("piercing").getAsFloat());
        } finally {
            TestHost.resetConfig("weapons.json");
        }
    }

    @Test
    void taczBulletTakesItsAmmoDistributionAndUnknownAmmoIsLearned() throws IOException {
        Zombie shooter = new Zombie(TestHost.get().serverLevel());
        try {
            // The stick entry serves the ScGuns bullet below, whose ammo is an item rather than an
            // ammo id.
            TestHost.withConfig("ammo.json", "{\"ammo\": {\"tacz:holy_round\": {\"holy\": 1.0}, \"minecraft:stick\": {\"holy\": 1.0}}}");
            // 10 × 1.5 = 15 is lost, so hitByBullet returns the remaining 5.
            assertEquals(20f - 15f, hitByBullet(shooter, "tacz:holy_round"), 1e-4f);
            // ScGuns：弹药是射弹数据里的物品
            ProjectileEntity scBullet = new ProjectileEntity(ProjectileEntity.TYPE, shooter.m_9236_());
            scBullet.setAmmoItem(Items.STICK);
            scBullet.m_5602_(shooter);
            Zombie scTarget = new Zombie(shooter.m_9236_());
            scTarget.m_6469_(new DamageSource("arrow", scBullet, shooter), 10f);
            assertEquals(20f - 15f, scTarget.m_21223_(), 1e-4f);
            // 未知弹药：写入 ammo.json（兜底分布 穿刺 100%）并按兜底结算
            assertEquals(20f - 9f, hitByBullet(shooter, "tacz:new_round"), 1e-4f);
            assertEquals(1.0f, readTable("ammo.json", "ammo").getAsJsonObject("tacz:new_round").get("piercing").getAsFloat());
            // 关闭自动学习：仍用兜底分布，但不写入
            TestHost.withConfig("general.json", "{\"auto_learn_ammo\": false}");
            // The fallback still gives 10 × 0.9 = 9 lost, but ammo.json must not gain this id.
            assertEquals(20f - 9f, hitByBullet(shooter, "tacz:other_round"), 1e-4f);
            assertFalse(readTable("ammo.json", "ammo").has("tacz:other_round"));
        } finally {
            // ammo.json picked up a learned entry and general.json was replaced, so both go back
            // to defaults.
            TestHost.resetConfig("ammo.json", "general.json");
        }
    }

    /**
     * Unlike TestHost.hit, this returns the target's remaining m_21223_ value rather than the
     * loss, so callers compare it with 20 minus the expected damage.
     */
    private static float hitByBullet(Zombie shooter, String ammo) {
        EntityKineticBullet bullet = new EntityKineticBullet(EntityKineticBullet.TYPE, shooter.m_9236_());
        // The bullet carries only an ammo id and the owner set through m_5602_. The bullet and
        // then the shooter are passed to the damage source.
        bullet.setAmmoId(new ResourceLocation(ammo));
        bullet.m_5602_(shooter);
        Zombie target = new Zombie(shooter.m_9236_());
        target.m_6469_(new DamageSource("arrow", bullet, shooter), 10f);
        return target.m_21223_();
    }

    /**
     * Parses the file on disk and returns the object under the given top-level key.
     */
    private static JsonObject readTable(String file, String key) throws IOException {
        return JsonParser.parseString(Files.readString(TestHost.CONFIG_DIR.resolve(file))).getAsJsonObject().getAsJsonObject(key);
    }
}

/*
 * Checks that an arrow joining the level picks up a distribution override. The override is built
 * from the projectiles.json entry plus any twine enchantment on the owner's ammunition, and a
 * later hit by that arrow must use it. BridgedArrow supplies the two accessor methods the handler
 * calls on the projectile, so the test can read back what was written. The second test puts twine
 * on a sword and leaves the ammo plain, and then expects no override at all.
 */
package com.yourname.damageoverhaul.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

/**
 * 射弹缠绕覆盖：射弹加入世界时写入“基础分布 + 弹药附魔加成”，命中时读回。
 * 宿主替身不应用 mixin，这里的箭带上 ProjectileMixin 注入的两个桥接方法（与 mixin 加到 Projectile 上的相同）。
 */
class ProjectileTwineTest {

    /** 带 mixin 桥接方法的箭 */
    public static class BridgedArrow extends Arrow {
        /**
         * Stays null until the join handler writes a map; the second test relies on null meaning
         * no override.
         */
        private Map<String, Float> override;
        BridgedArrow(ServerLevel level) { super(EntityType.ARROW, level); }
        public Map<String, Float> damageoverhaul$getDamageDistributionOverride() { return override; }
        public void damageoverhaul$setDamageDistributionOverride(Map<String, Float> map) { override = map; }
    }

    @Test
    void twineAmmoOverrideIsWrittenOnJoinAndUsedOnHit() {
        ServerLevel level = TestHost.get().serverLevel();
        TestHost.withConfig("projectiles.json", "{\"projectiles\":{\"minecraft:arrow\":{\"damage_distribution\":{\"piercing\":1.0}}}}");
        try {
            // The bow and ammo go into the inventory because the override comes from the owner's
            // ammo stack; the arrow entity itself carries no enchantment.
            ServerPlayer archer = new ServerPlayer(level, "TwineArcher");
            archer.m_150109_().add(new ItemStack(Items.BOW));
            ItemStack ammo = new ItemStack(Items.ARROW, 16);
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.TWINE_ENCHANTMENTS.get("fire").get(), 2), ammo);
            archer.m_150109_().add(ammo);

            BridgedArrow arrow = new BridgedArrow(level);
            // The archer is attached before m_7967_ adds the arrow, since the override is written
            // when the arrow joins.
            arrow.m_5602_(archer);
            level.m_7967_(arrow);
            // 基础 piercing 1.0 + 2 级缠绕的射弹加成 0.2（general.json 默认表）
            assertEquals(Map.of("piercing", 1.0f, "fire", 0.2f), arrow.damageoverhaul$getDamageDistributionOverride());

            Zombie zombie = new Zombie(level);
            // The source names the arrow as the direct entity and the archer as the cause, so the
            // handler can reach the override stored on the arrow.
            zombie.m_6469_(new DamageSource("arrow", arrow, archer), 10f);
            // 穿刺 10 × 1.0 × (1 − 僵尸穿刺抗性 10%) + 火焰 10 × 0.2
            assertEquals(20f - 11f, zombie.m_21223_(), 1e-4);
            // Removes the arrow so it does not linger in the shared level.
            arrow.m_146870_();
        } finally {
            TestHost.resetConfig("projectiles.json");
        }
    }

    @Test
    void twineOnANonAmmoItemInTheInventoryGivesAPlainArrowNoOverride() {
        ServerLevel level = TestHost.get().serverLevel();
        ServerPlayer archer = new ServerPlayer(level, "SwordArcher");
        archer.m_150109_().add(new ItemStack(Items.BOW));
        archer.m_150109_().add(new ItemStack(Items.ARROW, 16));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        EnchantmentHelper.m_44865_(Map.of(ModEnchantments.TWINE_ENCHANTMENTS.get("fire").get(), 2), sword);
        // The twine sits only on the sword, which is not ammunition, so nothing is taken from it
        // for the arrow.
        archer.m_150109_().add(sword);

        BridgedArrow arrow = new BridgedArrow(level);
        arrow.m_5602_(archer);
        level.m_7967_(arrow);
        assertNull(arrow.damageoverhaul$getDamageDistributionOverride());
        arrow.m_146870_();
    }
}

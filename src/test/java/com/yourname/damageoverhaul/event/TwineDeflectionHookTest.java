/*
 * Covers twine enchantments as seen through hits, the anvil event and the creative tab builder,
 * plus the deflection roll and DamageHandler's static distribution override. Hits go through
 * TestHost.hit with a striker holding the item, so each expected number is the handler's result
 * for a given amount against a plain zombie. Tests that change general.json or begin an override
 * undo it in finally, since both persist on the shared host.
 */
package com.yourname.damageoverhaul.event;

import static com.yourname.damageoverhaul.TestHost.hit;
import static com.yourname.damageoverhaul.TestHost.striker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 缠绕附魔（攻击加成、护甲防护、铁砧合并、创造栏隐藏）、弹开判定与 Hook 分布通道。 */
class TwineDeflectionHookTest {

    final SingleplayerHost host = TestHost.get();


    /**
     * Puts one twine enchantment of the given type and level on a new stack of the item. On an
     * enchanted book, the anvil test expects it under StoredEnchantments.
     */
    static ItemStack twine(Item item, String type, int level) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.m_44865_(Map.of(ModEnchantments.TWINE_ENCHANTMENTS.get(type).get(), level), stack);
        return stack;
    }

    @Test
    void twineOnWeaponAddsStrikeShare() {
        // 铁剑 斩击8 + 穿刺2×0.9；缠绕神圣 2 级加 0.2 份神圣：10×0.2×1.5 = 3
        assertEquals(12.8f, hit(new Zombie(host.serverLevel()), striker(twine(Items.IRON_SWORD, "holy", 2)), 10f), 1e-4);
    }

    @Test
    void twineOnArmourAndHeldItemLowersThatType() {
        ServerPlayer attacker = striker(ItemStack.f_41583_); // 钝击
        Zombie zombie = new Zombie(host.serverLevel());
        zombie.m_8061_(EquipmentSlot.HEAD, twine(Items.IRON_HELMET, "blunt", 2)); // 护甲 5%/级
        // Two levels at 5 percent each turn 10 blunt into 9.
        assertEquals(9f, hit(zombie, attacker, 10f), 1e-4);
        // Sets the value back to 20 before the second hit so both results start from the same
        // point.
        zombie.m_21153_(20f);
        zombie.m_8061_(EquipmentSlot.MAINHAND, twine(Items.IRON_SWORD, "blunt", 2)); // 手持 0.1×100×0.5 = 5%/级
        // Helmet 10 percent and held sword 10 percent give 10 × 0.9 × 0.9 = 8.1. The two sources
        // multiply; adding them to 20 percent would give 8.
        assertEquals(8.1f, hit(zombie, attacker, 10f), 1e-4);
    }

    @Test
    void anvilMergesTwineBookOntoPureProjectile() {
        ItemStack book = twine(Items.ENCHANTED_BOOK, "fire", 3);
        // NBT tag type 9 is a list, so the enchantment landed among the book's stored
        // enchantments.
        assertTrue(book.m_41783_().m_128425_("StoredEnchantments", 9));
        AnvilUpdateEvent event = new AnvilUpdateEvent(new ItemStack(Items.ARROW), book, "", 0, host.serverPlayer());
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(3, ModEnchantments.getTwineLevel(event.getOutput(), "fire"));
        assertSame(Items.ARROW, event.getOutput().m_41720_());
        assertEquals(12, event.getCost()); // RARE ×4 × 3 级
        // Only one book is consumed by the merge.
        assertEquals(1, event.getMaterialCost());

        // 同等级再合并 +1
        event = new AnvilUpdateEvent(twine(Items.ARROW, "fire", 3), book, "", 0, host.serverPlayer());
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(4, ModEnchantments.getTwineLevel(event.getOutput(), "fire"));

        // 非纯投射物交回原版流程
        event = new AnvilUpdateEvent(new ItemStack(Items.IRON_SWORD), book, "", 0, host.serverPlayer());
        MinecraftForge.EVENT_BUS.post(event);
        // The output stays empty because the handler leaves items that are not pure projectiles
        // alone.
        assertTrue(event.getOutput().m_41619_());
    }

    @Test
    void creativeTabDropsTwineBooksAboveLevel4() {
        ItemStack book5 = twine(Items.ENCHANTED_BOOK, "fire", 5);
        ItemStack book4 = twine(Items.ENCHANTED_BOOK, "fire", 4);
        ItemStack sword5 = twine(Items.IRON_SWORD, "fire", 5);
        ItemStack plain = new ItemStack(Items.STICK);
        // Only the level-5 book is dropped. A level-5 sword and an item without twine stay, and
        // their order is kept.
        assertEquals(List.of(book4, sword5, plain), host.loader().buildCreativeTab(List.of(book5, book4, sword5, plain)));
    }

    @Test
    void deflectionMissesSmallHitOfAffectedType() {
        try {
            // X = 2，Z = 1：护甲 2 / 该类型伤害 1 = 2 时几率 (2/2)×1 = 1
            TestHost.withConfig("general.json", "{\"deflection_enabled\":true,\"deflection_x\":2.0,\"deflection_z\":1.0}");
            ItemStack weapon = new ItemStack(Items.STICK);
            CompoundTag dist = new CompoundTag();
            dist.m_128350_("blunt", 0.5f);
            dist.m_128350_("fire", 0.5f);
            weapon.m_41784_().m_128365_("DamageDistribution", dist);
            ServerPlayer attacker = striker(weapon);
            Zombie zombie = new Zombie(host.serverLevel()); // 护甲 2
            assertEquals(2, zombie.m_21230_());
            // 2 damage split evenly gives 1 blunt and 1 fire. Armour 2 divided by blunt 1 is 2,
            // which reaches X, so the chance is 1 and only the fire point lands.
            assertEquals(1f, hit(zombie, attacker, 2f), 1e-4);   // 钝击被弹开，火焰不受影响
            // 10 split evenly gives 5 blunt, and 2 / 5 is 0.4, below X, so no roll is made and all
            // 10 land.
            assertEquals(10f, hit(new Zombie(host.serverLevel()), attacker, 10f), 1e-4); // 比值 0.4 < X，不判定
        } finally {
            TestHost.resetConfig("general.json");
        }
    }

    @Test
    void hookOverrideDecidesHitsUntilEnded() {
        ServerPlayer attacker = striker(new ItemStack(Items.IRON_SWORD));
        try {
            // The override stays active across hits until endDistributionOverride; the second hit
            // shows the first did not use it up.
            DamageHandler.beginDistributionOverride(Map.of("holy", 1f));
            assertEquals(6f, hit(new Zombie(host.serverLevel()), attacker, 4f), 1e-4);
            assertEquals(6f, hit(new Zombie(host.serverLevel()), attacker, 4f), 1e-4);
        } finally {
            // Ended in finally so a failed assertion cannot leave the override on for other tests.
            DamageHandler.endDistributionOverride();
        }
        // Back to the sword's configured split: 4 × (0.8 + 0.2 × 0.9) = 3.92.
        assertEquals(3.92f, hit(new Zombie(host.serverLevel()), attacker, 4f), 1e-4);
    }
}

/*
 * Two tests run on the shared host from TestHost. The first gives the iron sword a scaling row and
 * raises the attacker's internal levels. It then checks the corrected damage of one hit on a
 * zombie and the attribute grades shown in the sword's tooltip. The second turns on the Botania
 * bridge through reflection and ModList, then advances the server clock to check that repair
 * spends mana only when enough is held and the entry is enabled. Each test restores its config
 * file and any global state in finally, so later tests on the same host see defaults.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.event.ManaRepairHandler;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;
import vazkii.botania.api.mana.ManaItemHandler;

/** 第 6 项：属性补正（命中时的补正与提示中的等级）和法力修复。 */
class ScalingAndManaTest {

    @Test
    void weaponScalingCorrectsTheHitAndTooltipShowsGrades() {
        SingleplayerHost host = TestHost.get();
        ServerPlayer attacker = new ServerPlayer(host.serverLevel(), "Scaler");
        try {
            // The magic row adds no term to the damage check below, because the sword's default
            // distribution has no magic share. It still counts toward the tooltip grades.
            TestHost.withConfig("weapon_scaling.json", """
                    {"weapon_scaling": [{"item_id": "minecraft:iron_sword", "multipliers": {
                      "slashing": {"strength": 0.02},
                      "piercing": {"strength": 0.02, "agility": 0.01},
                      "magic": {"vitality": 0.03, "endurance": 0.02, "faith": 0.005}}}]}""");
            InternalAttributes cap = attacker.getCapability(InternalAttributesCapability.INTERNAL).resolve().orElseThrow();
            cap.setLevel("strength", 6); // 基础 1 → 5 点
            cap.setLevel("agility", 3);  // 2 点
            attacker.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            Zombie target = new Zombie(host.serverLevel());
            // Working the expected value: 10×0.8×1.1 = 8.8, plus 10×0.2×1.12×0.9 = 2.016, gives
            // 10.816 lost. That leaves 20 − 10.816 = 9.184, checked within 1e-3.
            target.m_6469_(new DamageSource("player", attacker, attacker), 10f);
            // 铁剑 斩击 0.8 / 穿刺 0.2；补正 斩击 0.02×5 = 0.1，穿刺 0.02×5 + 0.01×2 = 0.12；僵尸穿刺抗性 10%
            assertEquals(20f - (10f * 0.8f * 1.1f + 10f * 0.2f * 1.12f * 0.9f), target.m_21223_(), 1e-3f);

            // Grades depend only on the row's multipliers, so a fresh stack rendered for the
            // host's local player is enough. Lines are flattened to plain strings for comparison.
            List<String> lines = new ItemStack(Items.IRON_SWORD).m_41651_(host.localPlayer(), TooltipFlag.NORMAL)
                    .stream().map(Component::getString).toList();
            // The three lines after the header are compared after strip(), so indentation is
            // ignored. If the header is missing, indexOf gives −1, the slice starts at the top,
            // and the failure message prints the whole tooltip.
            int title = lines.indexOf("Weapon scaling:");
            // 每属性各类型倍率之和：力量 0.04 S、敏捷 0.01 C、活力 0.03 A、耐力 0.02 B、信仰 0.005 D；220 像素换行
            assertEquals(List.of("Strength: S   Agility: C", "Vitality: A   Endurance: B", "Faith: D"),
                    lines.subList(title + 1, title + 4).stream().map(String::strip).toList(), lines.toString());
        } finally {
            // Deleting the file and reloading brings back default scaling for later tests. The
            // levels set above stay on this throwaway player.
            TestHost.resetConfig("weapon_scaling.json");
        }
    }

    @Test
    void manaRepairSpendsManaOnlyWhenEnoughAndEnabled() throws Exception {
        SingleplayerHost host = TestHost.get();
        // 桥接只检测一次 Botania 是否加载；别的测试可能已在未加载时检测过，这里保存并在结束时还原
        Field initialized = ManaRepairHandler.class.getDeclaredField("initialized");
        Field available = ManaRepairHandler.class.getDeclaredField("available");
        initialized.setAccessible(true);
        available.setAccessible(true);
        // Both static flags and Botania's ModList state are read before anything changes, so the
        // finally block can put back exactly what earlier tests left.
        boolean wasInitialized = initialized.getBoolean(null);
        boolean wasAvailable = available.getBoolean(null);
        boolean wasLoaded = ModList.get().isLoaded("botania");
        ServerPlayer player = new ServerPlayer(host.serverLevel(), "Mender");
        try {
            ModList.get().setLoaded("botania", true);
            // Clearing initialized makes the bridge check again, and this time it sees Botania as
            // loaded.
            initialized.setBoolean(null, false);
            // Only the cost is given; enabled is omitted, and the checks below rely on the entry
            // being active without it.
            TestHost.withConfig("mana_repair.json", "{\"mana_repair\": {\"minecraft:iron_sword\": {\"mana_per_durability\": 5}}}");
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            sword.m_41721_(10);
            player.m_150109_().m_6836_(7, sword);
            // The player is handed to the level's m_7967_ before any ticks run, and the finally
            // block pairs this with m_146870_.
            host.serverLevel().m_7967_(player);
            ManaItemHandler.setMana(player, 12);

            host.tick(40); // 每 20 tick 修 1 点，每点 5 法力
            // Two repair intervals fit in 40 ticks, so the value set to 10 above falls to 8 and
            // mana falls from 12 to 12 − 2×5 = 2.
            assertEquals(8, sword.m_41773_());
            assertEquals(2, ManaItemHandler.getMana(player));

            host.tick(20); // 法力不足
            // The 2 mana left is below the 5-per-point cost, so neither value moves.
            assertEquals(8, sword.m_41773_());
            assertEquals(2, ManaItemHandler.getMana(player));

            TestHost.withConfig("mana_repair.json",
                    "{\"mana_repair\": {\"minecraft:iron_sword\": {\"enabled\": false, \"mana_per_durability\": 5}}}");
            // Mana is raised to 100, so a skipped repair here can only come from the disabled
            // entry.
            ManaItemHandler.setMana(player, 100);
            host.tick(20); // 条目关闭
            assertEquals(8, sword.m_41773_());
            assertEquals(100, ManaItemHandler.getMana(player));
        } finally {
            // The player is removed first. Then Botania's loaded flag and both reflected fields
            // return to their saved values, and the mana file is deleted and defaults reloaded.
            player.m_146870_();
            ModList.get().setLoaded("botania", wasLoaded);
            initialized.setBoolean(null, wasInitialized);
            available.setBoolean(null, wasAvailable);
            TestHost.resetConfig("mana_repair.json");
        }
    }
}

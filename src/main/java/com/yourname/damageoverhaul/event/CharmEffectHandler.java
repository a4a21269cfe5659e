/*
 * Sums per-type attack bonuses, combines per-type resistances and totals toughness from the
 * configured charms a player carries. All three public queries go through getCarriedCharms, which
 * walks every inventory slot and keeps one config per item ID. Each query first checks the
 * external-charm switch in ConfigLoader and returns an empty map or zero when it is off, so
 * callers need no separate check.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 第三方饰品效果：玩家携带（背包、护甲栏、副手）的配置饰品提供的类型增伤、类型抗性与韧性。
 * 同一物品 ID 只计一次。
 */
public class CharmEffectHandler {

    /** 所问类型的饰品增伤之和（小数）；第三方饰品功能关闭时为空 */
    public static Map<String, Float> getAttackBonuses(Player player, Set<String> types) {
        if (!ConfigLoader.isExternalCharmsEnabled()) return Collections.emptyMap();
        Map<String, Float> result = new HashMap<>();
        for (ConfigLoader.ExternalCharmConfig charm : getCarriedCharms(player)) {
            // A charm whose attack map is null is skipped; a type that no charm lists is left out
            // of the result rather than mapped to zero.
            if (charm.attackBonuses == null) continue;
            for (String type : types) {
                Float bonus = charm.attackBonuses.get(type);
                // Float::sum adds the fractions, so two charms giving 0.1 and 0.2 fire bonus yield
                // 0.3.
                if (bonus != null) result.merge(type, bonus, Float::sum);
            }
        }
        return result;
    }

    /** 所问类型的饰品抗性（小数），多件按 1-(1-a)(1-b) 合并；第三方饰品功能关闭时为空 */
    public static Map<String, Float> getDefenseResistances(Player player, Set<String> types) {
        if (!ConfigLoader.isExternalCharmsEnabled()) return Collections.emptyMap();
        Map<String, Float> result = new HashMap<>();
        for (ConfigLoader.ExternalCharmConfig charm : getCarriedCharms(player)) {
            if (charm.defenseResistances == null) continue;
            for (String type : types) {
                Float resist = charm.defenseResistances.get(type);
                // Multiplicative combining keeps the total below 1 while each part is below 1: 0.2
                // and 0.5 give 1 - 0.8 × 0.5 = 0.6, not 0.7.
                if (resist != null) result.merge(type, resist, (a, b) -> 1f - (1f - a) * (1f - b));
            }
        }
        return result;
    }

    /** 携带饰品的韧性之和；第三方饰品功能关闭时为 0 */
    public static float getToughness(Player player) {
        if (!ConfigLoader.isExternalCharmsEnabled()) return 0f;
        float total = 0f;
        for (ConfigLoader.ExternalCharmConfig charm : getCarriedCharms(player)) {
            total += charm.toughness;
        }
        return total;
    }

    /** 玩家携带的已配置饰品（整个物品栏，含护甲栏与副手），每个物品 ID 只取一次 */
    private static List<ConfigLoader.ExternalCharmConfig> getCarriedCharms(Player player) {
        List<ConfigLoader.ExternalCharmConfig> charms = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Inventory inv = player.m_150109_();
        // The slot loop covers the main inventory, armor slots and offhand, so a charm counts
        // wherever it is carried.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack == null || stack.m_41619_()) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            // seen.add returns false for an ID already met, so two stacks of the same charm in
            // different slots count once; the ID is recorded before the config lookup, so items
            // that are not charms are recorded too.
            if (id == null || !seen.add(id.toString())) continue;
            ConfigLoader.ExternalCharmConfig charm = ConfigLoader.getExternalCharmConfig(id.toString());
            if (charm != null) charms.add(charm);
        }
        return charms;
    }
}

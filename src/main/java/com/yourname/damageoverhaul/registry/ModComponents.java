/*
 * Reads a damage distribution from the stack's NBT compound under DamageDistribution, mapping each
 * key to its float ratio in the order the tag yields its keys. It returns null when the stack is
 * null or empty, the tag is missing or not a compound, or the compound has no entries.
 */
package com.yourname.damageoverhaul.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * 物品自带数据：读取写在物品 NBT 上的伤害分布（优先于配置表）。
 */
public class ModComponents {

    /** 物品 NBT 中伤害分布的键：类型 → 占比（float） */
    private static final String DAMAGE_DISTRIBUTION_KEY = "DamageDistribution";

    /** 读取物品自带的伤害分布；没有或为空时返回 null */
    public static Map<String, Float> getDamageDistribution(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        // 10 = 复合标签
        if (tag == null || !tag.m_128425_(DAMAGE_DISTRIBUTION_KEY, 10)) return null;
        CompoundTag dist = tag.m_128469_(DAMAGE_DISTRIBUTION_KEY);
        Map<String, Float> result = new LinkedHashMap<>();
        for (String type : dist.m_128431_()) {
            result.put(type, dist.m_128457_(type));
        }
        // An empty compound collapses to null so callers handle one no-data case.
        return result.isEmpty() ? null : result;
    }
}

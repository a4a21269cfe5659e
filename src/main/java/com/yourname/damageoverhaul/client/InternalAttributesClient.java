/*
 * Client-side cache of the internal attribute data sent by the server, read by the attributes
 * screen. set replaces every field with a fresh read-only snapshot in a single call. Readers fall
 * back to the base level, 0 xp, or 0 for unknown attributes. xpRequired repeats the server's
 * level-cost formula using the synced base and exponent.
 */
package com.yourname.damageoverhaul.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端：保存服务端同步来的内在属性数据，供 {@link AttributesScreen} 读取。
 * <p>
 * 数据字段使用 volatile 引用，每次同步整体替换为不可变快照，从不原地修改。
 */
public class InternalAttributesClient {

    /** 0 = 未启用 / 1 = 内置模块 / 2 = 外部接管；同步前为 0 */
    private static volatile int state = 0;
    private static volatile double baseXp = 0.0;
    private static volatile double exponent = 0.0;
    /** 属性名（按配置顺序） */
    private static volatile List<String> names = Collections.emptyList();
    /** 属性名 -> [基础等级, 最高等级] */
    private static volatile Map<String, int[]> meta = Collections.emptyMap();
    private static volatile Map<String, Integer> levels = Collections.emptyMap();
    private static volatile Map<String, Double> xp = Collections.emptyMap();

    private InternalAttributesClient() {}

    /** 由 InternalAttributeSyncPacket 在客户端主线程调用，整体刷新数据 */
    public static void set(int newState, double newBaseXp, double newExponent,
                           Map<String, int[]> newMeta,
                           Map<String, Integer> newLevels,
                           Map<String, Double> newXp) {
        // A null meta leaves both names and meta empty, so getBaseLevel and getMaxLevel then
        // return 0 for every attribute.
        Map<String, int[]> metaCopy = new LinkedHashMap<>();
        if (newMeta != null) {
            // 复制数组，保持快照不可变；LinkedHashMap 保留配置顺序
            for (Map.Entry<String, int[]> e : newMeta.entrySet()) metaCopy.put(e.getKey(), e.getValue().clone());
        }
        state = newState;
        baseXp = newBaseXp;
        exponent = newExponent;
        // Names are derived from meta's key order, so the screen lists attributes in the order the
        // server sent them.
        names = List.copyOf(metaCopy.keySet());
        meta = Collections.unmodifiableMap(metaCopy);
        levels = newLevels == null ? Collections.emptyMap() : Map.copyOf(newLevels);
        xp = newXp == null ? Collections.emptyMap() : Map.copyOf(newXp);
    }

    public static int getState() { return state; }

    public static List<String> getNames() { return names; }

    /** 未同步过等级的属性读作基础等级，与服务端一致 */
    public static int getLevel(String name) {
        Integer level = levels.get(name);
        return level != null ? level : getBaseLevel(name);
    }

    /** 未知属性返回 0 */
    public static int getBaseLevel(String name) {
        int[] m = meta.get(name);
        return m != null ? m[0] : 0;
    }

    /** 未知属性返回 0 */
    public static int getMaxLevel(String name) {
        int[] m = meta.get(name);
        return m != null ? m[1] : 0;
    }

    public static double getXp(String name) { return xp.getOrDefault(name, 0.0); }

    /** 从 level 升到 level+1 所需经验 = baseXp × level^exponent（与 ConfigLoader.internalXpRequired 同一公式） */
    public static double xpRequired(String name, int level) {
        // Example: baseXp 20, exponent 1.5 and level 4 give 20 × 8 = 160. Before any sync baseXp
        // is 0, so every level reports 0.
        return baseXp * Math.pow(level, exponent);
    }
}

/*
 * Connects to ParCool's Stamina API through reflection, resolving its class and five public
 * methods lazily on the first isPresent call. Getters return 0 and setters do nothing when no
 * Stamina object can be obtained. Any failure in staminaOf clears the available flag, so later
 * shouldUse calls report false for the rest of the session.
 */
package com.yourname.damageoverhaul.integration;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ParCool ↔ 本模组 精力条桥接。完全通过反射调用 ParCool 的 Stamina API。
 *
 * <p>仅在 {@link #shouldUse()} 为 true 时才调用联动方法。</p>
 */
public class ParCoolBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|ParCool");
    private static final String MOD_ID = "parcool";
    private static final String STAMINA_CLASS = "com.alrex.parcool.api.Stamina";

    /**
     * Set before the lookup is attempted, so a failed init is never retried.
     */
    private static boolean initialized = false;
    private static boolean available = false;

    private static Method mGet;          // static Stamina Stamina.get(Player)
    private static Method mGetMaxValue;  // int Stamina.getMaxValue()
    private static Method mGetValue;     // int Stamina.getValue()
    private static Method mSetValue;     // void Stamina.setValue(int)
    private static Method mConsume;      // void Stamina.consume(int)

    private static synchronized void init() {
        if (initialized) return;
        initialized = true;
        // Skipping Class.forName when the mod is absent avoids a ClassNotFoundException on every
        // install without ParCool.
        if (!ModList.get().isLoaded(MOD_ID)) return;
        try {
            Class<?> cls = Class.forName(STAMINA_CLASS);
            mGet         = cls.getMethod("get", Player.class);
            mGetMaxValue = cls.getMethod("getMaxValue");
            mGetValue    = cls.getMethod("getValue");
            mSetValue    = cls.getMethod("setValue", int.class);
            mConsume     = cls.getMethod("consume", int.class);
            // Reached only after all five methods resolved.
            available = true;
            LOGGER.info("[ParCool] 已连接 ParCool 精力条（Stamina API 可用）");
        } catch (Throwable t) {
            available = false;
            LOGGER.warn("[ParCool] 反射初始化失败，回退到本模组精力值: {}", t.toString());
        }
    }

    /** 是否安装并成功连接 ParCool。 */
    public static boolean isPresent() { init(); return available; }

    /** 当前是否应使用 ParCool 精力条（安装 + 配置开关）。 */
    public static boolean shouldUse() {
        // The config check comes first, so init never runs while the option is off.
        return ConfigLoader.isStaminaUseParCool() && isPresent();
    }

    private static Object staminaOf(Player player) {
        try {
            // mGet is static, so the receiver is null; if init never succeeded mGet is null and
            // the resulting exception lands in the catch.
            return mGet.invoke(null, player);
        } catch (Throwable t) {
            available = false;
            LOGGER.warn("[ParCool] 获取 Stamina 失败，禁用桥接: {}", t.toString());
            return null;
        }
    }

    /** ParCool 当前最大精力值，取不到返回 0。 */
    public static int getMax(Player player) {
        Object s = staminaOf(player); if (s == null) return 0;
        // The cast unboxes an Integer; any other return type throws and yields 0.
        try { return (int) mGetMaxValue.invoke(s); } catch (Throwable t) { return 0; }
    }

    /** ParCool 当前精力值，取不到返回 0。 */
    public static int getValue(Player player) {
        Object s = staminaOf(player); if (s == null) return 0;
        try { return (int) mGetValue.invoke(s); } catch (Throwable t) { return 0; }
    }

    /** 设置 ParCool 精力值。 */
    public static void setValue(Player player, int value) {
        Object s = staminaOf(player); if (s == null) return;
        try { mSetValue.invoke(s, value); } catch (Throwable ignored) { }
    }

    /** 消耗 ParCool 精力，负值按 0 处理。 */
    public static void consume(Player player, int value) {
        Object s = staminaOf(player); if (s == null) return;
        // Negative amounts are clamped, so -5 consumes 0.
        try { mConsume.invoke(s, Math.max(0, value)); } catch (Throwable ignored) { }
    }
}

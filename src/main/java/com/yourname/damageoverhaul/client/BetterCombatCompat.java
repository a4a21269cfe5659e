/*
 * Looks up Better Combat hooks at runtime by reflection, then uses them to cancel the local
 * player's swing. resolve scans the Minecraft client class for an int field and a no-argument
 * method ending in fixed suffixes, and scans AbstractClientPlayer for a single-float method.
 * interruptSwing calls resolve first, then invokes or zeroes whichever targets were found. Both
 * methods share the static cache.
 */
package com.yourname.damageoverhaul.client;

import com.yourname.damageoverhaul.DamageOverhaulMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Better Combat 模组客户端兼容：击晕时主动中断本地玩家挥砍。
 * <p>
 * 按运行时字段/方法签名 + 名称后缀匹配反射目标，无需硬编码完整名称。
 */
public final class BetterCombatCompat {

    private BetterCombatCompat() {}

    private static final String UPSWING_TICKS_SUFFIX = "upswingTicks";
    private static final String CANCEL_UPSWING_SUFFIX = "cancelUpswing";
    private static final String STOP_ATTACK_ANIMATION_SUFFIX = "stopAttackAnimation";

    /**
     * Once true, the search is never repeated, whether or not any target was found.
     */
    private static boolean resolved = false;
    /** Minecraft 类（含父类）中名称以 upswingTicks 结尾的 int 字段（首个命中项） */
    private static Field upswingTicksField;
    /** Minecraft 类中名称以 cancelUpswing 结尾的无参公共方法 */
    private static Method cancelUpswingMethod;
    /** 玩家类（AbstractClientPlayer）中名称以 stopAttackAnimation 结尾、参数为 float 的方法 */
    private static Method stopAttackAnimationMethod;
    /** 失败日志只记录一次，避免反复刷屏 */
    private static boolean failureLogged = false;

    private static void resolve() {
        if (resolved) return;
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Returns without setting resolved, so a later call retries once the client instance
            // exists.
            if (mc == null) return;
            Class<?> cls = mc.getClass();
            // 1. 向上遍历父类查字段
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == int.class && f.getName().endsWith(UPSWING_TICKS_SUFFIX)) {
                        f.setAccessible(true);
                        upswingTicksField = f;
                        break;
                    }
                }
                if (upswingTicksField != null) break;
            }
            // 2. 方法用 getMethods（公共方法，含继承）
            for (Method m : cls.getMethods()) {
                if (m.getParameterCount() == 0 && m.getName().endsWith(CANCEL_UPSWING_SUFFIX)) {
                    cancelUpswingMethod = m;
                    break;
                }
            }
            for (Method m : AbstractClientPlayer.class.getMethods()) {
                if (m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == float.class
                        && m.getName().endsWith(STOP_ATTACK_ANIMATION_SUFFIX)) {
                    stopAttackAnimationMethod = m;
                    break;
                }
            }
            resolved = true;
            DamageOverhaulMod.LOGGER.info(
                    "[BC兼容] Better Combat 反射解析完成：upswingTicks={}, cancelUpswing={}, stopAttackAnimation={}",
                    upswingTicksField != null, cancelUpswingMethod != null, stopAttackAnimationMethod != null);
        } catch (Throwable t) {
            // Any failure clears all three targets and marks the search resolved, which turns the
            // compat logic off for the session.
            upswingTicksField = null;
            cancelUpswingMethod = null;
            stopAttackAnimationMethod = null;
            resolved = true;
            DamageOverhaulMod.LOGGER.warn("[BC兼容] Better Combat 反射解析失败，兼容逻辑停用", t);
        }
    }

    /**
     * 中断本地玩家当前挥砍动画。
     * 任何步骤失败仅记录一次日志，不影响主流程。
     */
    public static void interruptSwing() {
        resolve();
        if (!resolved) return;
        // Nothing to do when no target was found, for example when Better Combat is absent.
        if (upswingTicksField == null && cancelUpswingMethod == null && stopAttackAnimationMethod == null) return;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91074_ == null) return;
            // 1. BC 自定义挥砍取消
            if (cancelUpswingMethod != null) cancelUpswingMethod.invoke(mc);
            // 2. BC 挥砍 ticks 归零
            if (upswingTicksField != null) upswingTicksField.setInt(mc, 0);
            // 3. 玩家侧渲染动画复位
            if (stopAttackAnimationMethod != null) stopAttackAnimationMethod.invoke(mc.f_91074_, 1.0f);
        } catch (Throwable t) {
            // Later failures are swallowed silently once the first failure has been logged.
            if (!failureLogged) {
                failureLogged = true;
                DamageOverhaulMod.LOGGER.warn("[BC兼容] 中断 Better Combat 挥砍失败（仅记录一次）", t);
            }
        }
    }
}

/*
 * Caches the last stamina values passed to apply for StaminaHudOverlay to read each frame; clear
 * zeroes them, and the bar counts as visible only when the flag is set and max is positive.
 */
package com.yourname.damageoverhaul.client;

/**
 * 客户端体力状态缓存，供 HUD 显示使用。
 */
public class StaminaClientState {

    private static float current = 0f;
    private static float max = 0f;
    private static boolean visible = false;

    public static void apply(float cur, float maxValue, boolean show) {
        current = cur;
        max = maxValue;
        visible = show;
    }

    public static void clear() {
        current = 0f;
        max = 0f;
        visible = false;
    }

    public static float getCurrent() {
        return current;
    }

    public static float getMax() {
        return max;
    }

    public static boolean isVisible() {
        return visible && max > 0f;
    }

    public static float getFraction() {
        // A max of zero or less yields 0 instead of dividing; otherwise the ratio is clamped, so
        // 150/100 gives 1.
        if (max <= 0f) return 0f;
        return Math.max(0f, Math.min(1f, current / max));
    }
}

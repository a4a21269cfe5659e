// Stand-in for ParCool: com.alrex.parcool.api.Stamina (one stamina bar per player)
package com.alrex.parcool.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public class Stamina {
    private static final Map<Player, Stamina> BY_PLAYER = new WeakHashMap<>();

    private int max = 100;
    private int value = 100;

    public static Stamina get(Player player) {
        synchronized (BY_PLAYER) {
            return BY_PLAYER.computeIfAbsent(player, p -> new Stamina());
        }
    }

    public int getMaxValue() { return max; }

    public int getValue() { return value; }

    /** Kept within 0..max. */
    public void setValue(int value) { this.value = Math.max(0, Math.min(max, value)); }

    public void consume(int amount) { setValue(value - amount); }

    // stand-in helper
    public void setMaxValue(int max) {
        this.max = Math.max(0, max);
        setValue(value);
    }
}

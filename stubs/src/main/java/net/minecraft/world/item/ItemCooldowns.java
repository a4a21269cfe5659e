// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ItemCooldowns (per-item cooldowns in game ticks)
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

public class ItemCooldowns {
    private final Map<Item, long[]> cooldowns = new ConcurrentHashMap<>(); // item -> {start, end}
    private final LongSupplier gameTime;

    // stand-in ctor: cooldowns count in the game time given (the player's level)
    public ItemCooldowns(LongSupplier gameTime) { this.gameTime = gameTime; }

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return m_41521_(item, 0f) > 0f; }

    /** getCooldownPercent: 1 just started .. 0 over */
    public float m_41521_(Item item, float partialTick) {
        long[] c = cooldowns.get(item);
        if (c == null) return 0f;
        float left = c[1] - (gameTime.getAsLong() + partialTick);
        return left <= 0 ? 0f : Math.min(1f, left / (c[1] - c[0]));
    }

    /** addCooldown */
    public void m_41524_(Item item, int ticks) {
        long now = gameTime.getAsLong();
        if (ticks > 0) cooldowns.put(item, new long[]{now, now + ticks});
    }

    /** removeCooldown */
    public void m_41527_(Item item) { cooldowns.remove(item); }
}

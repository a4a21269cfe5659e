// Stand-in for Botania: vazkii.botania.api.mana.ManaItemHandler (a player's mana is one stored number here)
package vazkii.botania.api.mana;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ManaItemHandler {
    private static final ManaItemHandler INSTANCE = new ManaItemHandler();

    private final Map<Player, Integer> mana = new WeakHashMap<>();

    public static ManaItemHandler instance() { return INSTANCE; }

    /** Grants only when the player holds at least manaToGet; takes it away when remove is true. */
    public synchronized boolean requestManaExactForTool(ItemStack stack, Player player, int manaToGet, boolean remove) {
        int stored = mana.getOrDefault(player, 0);
        if (stored < manaToGet) return false;
        if (remove) mana.put(player, stored - manaToGet);
        return true;
    }

    // stand-in helper
    public static void setMana(Player player, int amount) {
        synchronized (INSTANCE) { INSTANCE.mana.put(player, amount); }
    }

    // stand-in helper
    public static int getMana(Player player) {
        synchronized (INSTANCE) { return INSTANCE.mana.getOrDefault(player, 0); }
    }
}

// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.CrossbowItem
package net.minecraft.world.item;

import java.util.function.Predicate;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) { super(properties); }

    /**
     * Held fireworks are not accepted, unlike the game's crossbow, which allows them from a hand.
     */
    @Override public Predicate<ItemStack> m_6437_() { return f_43005_; }
}

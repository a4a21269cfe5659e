// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.BowItem
package net.minecraft.world.item;

import java.util.function.Predicate;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) { super(properties); }

    /**
     * This predicate accepts only the plain arrow, not every item in the game's arrows tag.
     */
    @Override public Predicate<ItemStack> m_6437_() { return f_43005_; }
}

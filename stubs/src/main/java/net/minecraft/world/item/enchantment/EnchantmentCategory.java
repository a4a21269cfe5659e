// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.EnchantmentCategory (which items an enchantment fits)
// (an enum in the game that Forge extends at run time; a class with constants here)
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public class EnchantmentCategory {
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", i -> i instanceof ArmorItem);
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory("WEAPON", i -> i instanceof SwordItem);

    private final String name;
    private final Predicate<Item> predicate;

    private EnchantmentCategory(String name, Predicate<Item> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    /** Forge: a new category testing items with the predicate */
    public static EnchantmentCategory create(String name, Predicate<Item> predicate) {
        return new EnchantmentCategory(name, predicate);
    }

    /** canEnchant */
    public boolean m_7454_(Item item) { return predicate.test(item); }

    @Override public String toString() { return name; }
}

// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.EnchantmentCategory (which items an enchantment fits)
// (an enum in the game that Forge extends at run time; a class with constants here)
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public class EnchantmentCategory {
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", i -> i instanceof ArmorItem);
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory("WEAPON", i -> i instanceof SwordItem);
    public static final EnchantmentCategory DIGGER = new EnchantmentCategory("DIGGER", i -> i instanceof DiggerItem);
    public static final EnchantmentCategory TRIDENT = new EnchantmentCategory("TRIDENT", i -> i instanceof TridentItem);
    public static final EnchantmentCategory BREAKABLE = new EnchantmentCategory("BREAKABLE", Item::m_41465_);
    public static final EnchantmentCategory BOW = new EnchantmentCategory("BOW", i -> i instanceof BowItem);
    public static final EnchantmentCategory CROSSBOW = new EnchantmentCategory("CROSSBOW", i -> i instanceof CrossbowItem);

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

    public String name() { return name; }

    @Override public String toString() { return name; }
}

// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.EnchantedBookItem (a book holding stored enchantments)
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Item.Properties properties) { super(properties); }
}

// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.HoeItem (the hoe)
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(float attackDamage, Item.Properties properties) { super(attackDamage, properties); }
}

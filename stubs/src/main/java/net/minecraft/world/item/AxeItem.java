// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.AxeItem (the axe)
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(float attackDamage, Item.Properties properties) { super(attackDamage, properties); }
}

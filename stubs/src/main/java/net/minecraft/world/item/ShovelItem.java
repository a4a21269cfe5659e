// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ShovelItem (the shovel)
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(float attackDamage, Item.Properties properties) { super(attackDamage, properties); }
}

// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.PickaxeItem (the pickaxe)
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(float attackDamage, Item.Properties properties) { super(attackDamage, properties); }
}

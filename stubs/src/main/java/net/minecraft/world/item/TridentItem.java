// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.TridentItem
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }
}

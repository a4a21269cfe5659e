// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.CreativeModeTab (only the visibility enum is used)
package net.minecraft.world.item;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }
}

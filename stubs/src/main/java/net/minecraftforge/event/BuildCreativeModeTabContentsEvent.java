// Stand-in for Forge 47: event.BuildCreativeModeTabContentsEvent (fired on the mod bus)
package net.minecraftforge.event;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also exposes getTab and accept; only entries exist here.
 */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries;

    public BuildCreativeModeTabContentsEvent(MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries) {
        this.entries = entries;
    }

    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() { return entries; }
}

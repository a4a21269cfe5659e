// Stand-in for Forge 47: event.entity.player.ItemFishedEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    /**
     * Holds no drops, unlike Forge's.
     */
    public ItemFishedEvent(Player player) { super(player); }
}

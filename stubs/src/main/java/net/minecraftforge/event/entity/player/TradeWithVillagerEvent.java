// Stand-in for Forge 47: event.entity.player.TradeWithVillagerEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class TradeWithVillagerEvent extends PlayerEvent {
    /**
     * Carries no trade offer.
     */
    public TradeWithVillagerEvent(Player player) { super(player); }
}
